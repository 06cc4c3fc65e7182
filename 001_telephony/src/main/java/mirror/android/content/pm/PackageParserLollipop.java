package mirror.android.content.pm;

import android.content.pm.PackageParser;

import java.io.File;

/** android.content.pm.PackageParser with its API 21 signatures: as on API 17-20 but built without arguments and parsing (File, flags). */
public class PackageParserLollipop extends PackageParserJellyBean17 {
    private static final String CLASS = "android.content.pm.PackageParser";

    public static RefConstructor<PackageParser> ctor = RefConstructor.of(CLASS);
    public static RefMethod<PackageParser.Package> parsePackage = RefMethod.of(CLASS, "parsePackage", File.class, int.class);
}
