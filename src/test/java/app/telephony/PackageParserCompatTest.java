package app.telephony;

import android.content.pm.PackageParser;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageParserCompatTest {
    @Test
    public void probe() throws Throwable {
        Properties p = new Properties();
        p.load(getClass().getResourceAsStream("aapt.properties"));
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.probe\">"
                + "<uses-sdk android:minSdkVersion=\"16\" android:targetSdkVersion=\"29\"/><application android:label=\"probe\">"
                + "<activity android:name=\".Main\"/><service android:name=\".Sync\"/>"
                + "<provider android:name=\".Store\" android:authorities=\"probe.store\"/></application></manifest>").getBytes("UTF-8"));
        File apk = new File(dir, "app.apk");
        String bin = System.getProperty("java.home") + "/bin/";
        run(p.getProperty("aapt"), "package", "-f", "-M", manifest.getPath(), "-I", p.getProperty("frameworkRes"), "-F", apk.getPath());
        run(bin + "keytool", "-genkeypair", "-keystore", dir + "/ks", "-storepass", "secret", "-keypass", "secret", "-alias", "a", "-keyalg", "RSA", "-dname", "CN=test", "-validity", "1");
        run(bin + "jarsigner", "-keystore", dir + "/ks", "-storepass", "secret", apk.getPath(), "a");
        PackageParser parser = new PackageParser();
        PackageParser.Package pkg = parser.parsePackage(apk, 0);
        System.out.println("PKG " + pkg.packageName + " " + pkg.activities);
        PackageParser.collectCertificates(pkg, false);
        System.out.println("SIG " + pkg.mSigningDetails);
    }
    static void run(String... cmd) throws Exception {
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new AssertionError(String.join(" ", cmd));
    }
}
