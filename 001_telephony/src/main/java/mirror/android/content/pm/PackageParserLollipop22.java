package mirror.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.HashSet;

/** android.content.pm.PackageParser with its API 22 signatures. */
public class PackageParserLollipop22 {
    private static final String CLASS = "android.content.pm.PackageParser";

    public static RefConstructor<PackageParser> ctor = RefConstructor.of(CLASS);
    public static RefMethod<PackageParser.Package> parsePackage = RefMethod.of(CLASS, "parsePackage", File.class, int.class);
    public static RefMethod<Void> collectCertificates = RefMethod.of(CLASS, "collectCertificates", PackageParser.Package.class, int.class);
    public static RefStaticMethod<ActivityInfo> generateActivityInfo = RefStaticMethod.of(CLASS, "generateActivityInfo", PackageParser.Activity.class, int.class, PackageUserState.TYPE, int.class);
    public static RefStaticMethod<ApplicationInfo> generateApplicationInfo = RefStaticMethod.of(CLASS, "generateApplicationInfo", PackageParser.Package.class, int.class, PackageUserState.TYPE);
    public static RefStaticMethod<PackageInfo> generatePackageInfo = RefStaticMethod.of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, HashSet.class, PackageUserState.TYPE);
    public static RefStaticMethod<ProviderInfo> generateProviderInfo = RefStaticMethod.of(CLASS, "generateProviderInfo", PackageParser.Provider.class, int.class, PackageUserState.TYPE, int.class);
    public static RefStaticMethod<ServiceInfo> generateServiceInfo = RefStaticMethod.of(CLASS, "generateServiceInfo", PackageParser.Service.class, int.class, PackageUserState.TYPE, int.class);
}
