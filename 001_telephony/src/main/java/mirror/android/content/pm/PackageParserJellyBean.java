package mirror.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashSet;

/** android.content.pm.PackageParser with its API 16 signatures (stopped, enabled state and user id in place of a user state). */
public class PackageParserJellyBean {
    private static final String CLASS = "android.content.pm.PackageParser";

    public static RefConstructor<PackageParser> ctor = RefConstructor.of(CLASS, String.class);
    public static RefMethod<PackageParser.Package> parsePackage = RefMethod.of(CLASS, "parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
    public static RefMethod<Void> collectCertificates = RefMethod.of(CLASS, "collectCertificates", PackageParser.Package.class, int.class);
    public static RefStaticMethod<ActivityInfo> generateActivityInfo = RefStaticMethod.of(CLASS, "generateActivityInfo", PackageParser.Activity.class, int.class, boolean.class, int.class, int.class);
    public static RefStaticMethod<ApplicationInfo> generateApplicationInfo = RefStaticMethod.of(CLASS, "generateApplicationInfo", PackageParser.Package.class, int.class, boolean.class, int.class);
    public static RefStaticMethod<PackageInfo> generatePackageInfo = RefStaticMethod.of(CLASS, "generatePackageInfo", PackageParser.Package.class, int[].class, int.class, long.class, long.class, HashSet.class);
    public static RefStaticMethod<ProviderInfo> generateProviderInfo = RefStaticMethod.of(CLASS, "generateProviderInfo", PackageParser.Provider.class, int.class, boolean.class, int.class, int.class);
    public static RefStaticMethod<ServiceInfo> generateServiceInfo = RefStaticMethod.of(CLASS, "generateServiceInfo", PackageParser.Service.class, int.class, boolean.class, int.class, int.class);
}
