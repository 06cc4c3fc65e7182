package mirror.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;

/** android.content.pm.PackageParser with its signatures below API 16. */
public class PackageParser {
    private static final String CLASS = "android.content.pm.PackageParser";

    public static RefConstructor<android.content.pm.PackageParser> ctor = RefConstructor.of(CLASS, String.class);
    public static RefMethod<android.content.pm.PackageParser.Package> parsePackage = RefMethod.of(CLASS, "parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
    public static RefMethod<Void> collectCertificates = RefMethod.of(CLASS, "collectCertificates", android.content.pm.PackageParser.Package.class, int.class);
    public static RefStaticMethod<ActivityInfo> generateActivityInfo = RefStaticMethod.of(CLASS, "generateActivityInfo", android.content.pm.PackageParser.Activity.class, int.class);
    public static RefStaticMethod<ApplicationInfo> generateApplicationInfo = RefStaticMethod.of(CLASS, "generateApplicationInfo", android.content.pm.PackageParser.Package.class, int.class);
    public static RefStaticMethod<PackageInfo> generatePackageInfo = RefStaticMethod.of(CLASS, "generatePackageInfo", android.content.pm.PackageParser.Package.class, int[].class, int.class, long.class, long.class);
    public static RefStaticMethod<ProviderInfo> generateProviderInfo = RefStaticMethod.of(CLASS, "generateProviderInfo", android.content.pm.PackageParser.Provider.class, int.class);
    public static RefStaticMethod<ServiceInfo> generateServiceInfo = RefStaticMethod.of(CLASS, "generateServiceInfo", android.content.pm.PackageParser.Service.class, int.class);
}
