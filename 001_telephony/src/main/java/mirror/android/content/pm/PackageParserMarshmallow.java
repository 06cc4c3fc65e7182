package mirror.android.content.pm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;

import java.util.Set;

/** android.content.pm.PackageParser as bound from API 23 on, to the framework that runs: as on API 21-22 but for these two. */
public class PackageParserMarshmallow extends PackageParserLollipop {
    private static final String CLASS = "android.content.pm.PackageParser";

    /** The instance form (Package, int flags); where the framework has only the static (Package, boolean skipVerify), that one. */
    public static RefMethod<Void> collectCertificates = RefMethod.of(CLASS, "collectCertificates", PackageParser.Package.class, int.class) != null
            ? RefMethod.<Void>of(CLASS, "collectCertificates", PackageParser.Package.class, int.class)
            : RefMethod.<Void>of(CLASS, "collectCertificates", PackageParser.Package.class, boolean.class);
    public static RefStaticMethod<PackageInfo> generatePackageInfo = RefStaticMethod.of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, Set.class, PackageUserState.TYPE) != null
            ? RefStaticMethod.<PackageInfo>of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, Set.class, PackageUserState.TYPE)
            : RefStaticMethod.<PackageInfo>of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, android.util.ArraySet.class, PackageUserState.TYPE);
}
