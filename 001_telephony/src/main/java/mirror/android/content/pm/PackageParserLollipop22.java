package mirror.android.content.pm;

/** android.content.pm.PackageParser with its API 22 signatures, which are those of API 21. */
public class PackageParserLollipop22 extends PackageParserLollipop {
}
