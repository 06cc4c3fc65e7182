package mirror.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.Set;

/** android.content.pm.PackageParser as bound from API 23 on, to the framework that runs. */
public class PackageParserMarshmallow {
    private static final String CLASS = "android.content.pm.PackageParser";

    public static RefConstructor<PackageParser> ctor = RefConstructor.of(CLASS);
    public static RefMethod<PackageParser.Package> parsePackage = RefMethod.of(CLASS, "parsePackage", File.class, int.class);
    /** The instance form (Package, int flags); where the framework has only the static (Package, boolean skipVerify), that one. */
    public static RefMethod<Void> collectCertificates = RefMethod.of(CLASS, "collectCertificates", PackageParser.Package.class, int.class) != null
            ? RefMethod.<Void>of(CLASS, "collectCertificates", PackageParser.Package.class, int.class)
            : RefMethod.<Void>of(CLASS, "collectCertificates", PackageParser.Package.class, boolean.class);
    public static RefStaticMethod<ActivityInfo> generateActivityInfo = RefStaticMethod.of(CLASS, "generateActivityInfo", PackageParser.Activity.class, int.class, PackageUserState.TYPE, int.class);
    public static RefStaticMethod<ApplicationInfo> generateApplicationInfo = RefStaticMethod.of(CLASS, "generateApplicationInfo", PackageParser.Package.class, int.class, PackageUserState.TYPE);
    public static RefStaticMethod<PackageInfo> generatePackageInfo = RefStaticMethod.of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, Set.class, PackageUserState.TYPE) != null
            ? RefStaticMethod.<PackageInfo>of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, Set.class, PackageUserState.TYPE)
            : RefStaticMethod.<PackageInfo>of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, android.util.ArraySet.class, PackageUserState.TYPE);
    public static RefStaticMethod<ProviderInfo> generateProviderInfo = RefStaticMethod.of(CLASS, "generateProviderInfo", PackageParser.Provider.class, int.class, PackageUserState.TYPE, int.class);
    public static RefStaticMethod<ServiceInfo> generateServiceInfo = RefStaticMethod.of(CLASS, "generateServiceInfo", PackageParser.Service.class, int.class, PackageUserState.TYPE, int.class);
}
