package mirror.android.content.pm;

/**
 * The per-user package state that the PackageParser.generate* methods take. Bound to
 * android.content.pm.PackageUserState where the framework has it, else to the framework's
 * android.content.pm.pkg.FrameworkPackageUserState and its default implementation.
 */
public class PackageUserState {
    public static Class<?> TYPE = load("android.content.pm.PackageUserState", "android.content.pm.pkg.FrameworkPackageUserState");
    public static RefConstructor<Object> ctor = RefConstructor.of("android.content.pm.PackageUserState") != null
            ? RefConstructor.<Object>of("android.content.pm.PackageUserState")
            : RefConstructor.<Object>of("android.content.pm.pkg.FrameworkPackageUserStateDefault");

    static Class<?> load(String... classNames) {
        for (String className : classNames) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }
}
