package app.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.util.Pair;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * PackageParserCompat on the running framework (SDK 35) against a small APK that the test makes with
 * the build's aapt and signs (scheme v2/v3) with apksig.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageParserCompatTest.ShadowIncrementalManager.class)
public class PackageParserCompatTest {

    /** The APK verifier maps the file unless the fd is "incremental"; the JVM can't map it the Android way, so it reads it. */
    @Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
    public static class ShadowIncrementalManager {
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            return true;
        }
    }

    @Test
    public void parsesApkIntoInfosAndCollectsItsCertificate() throws Throwable {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.probe\"><application android:label=\"probe\">"
                + "<activity android:name=\".Main\"/><service android:name=\".Sync\"/>"
                + "<provider android:name=\".Store\" android:authorities=\"probe.store\"/>"
                + "</application></manifest>").getBytes("UTF-8"));
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("aapt.properties"));
        File unsigned = new File(dir, "unsigned.apk");
        File apk = new File(dir, "probe.apk");
        run(build.getProperty("aapt"), "package", "-f", "-M", manifest.getPath(),
                "-I", build.getProperty("frameworkRes"), "-F", unsigned.getPath());
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", dir + "/ks",
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", "a", "-keyalg", "RSA",
                "-dname", "CN=probe", "-validity", "1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(dir + "/ks"), "secret".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("a");
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("a",
                (PrivateKey) ks.getKey("a", "secret".toCharArray()), Collections.singletonList(cert)).build();
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(unsigned).setOutputApk(apk)
                .setMinSdkVersion(24).build().sign();

        Pair<PackageParser, PackageParser.Package> pair = PackageParserCompat.parsePackage(apk, 0);
        PackageParser.Package pkg = pair.second;
        PackageInfo info = PackageParserCompat.generatePackageInfo(pkg, 0, 1000L, 2000L);
        assertEquals("com.example.probe", info.packageName);
        assertEquals(2000L, info.lastUpdateTime);
        assertEquals("probe", PackageParserCompat.generateApplicationInfo(pkg, 0).nonLocalizedLabel);
        assertEquals("com.example.probe.Main", PackageParserCompat.generateActivityInfo(pkg.activities.get(0), 0).name);
        assertEquals("com.example.probe.Sync", PackageParserCompat.generateServiceInfo(pkg.services.get(0), 0).name);
        assertEquals("probe.store", PackageParserCompat.generateProviderInfo(pkg.providers.get(0), 0).authority);

        PackageParserCompat.collectCertificates(pair.first, pkg, 0);
        assertArrayEquals(cert.getEncoded(), pkg.mSigningDetails.signatures[0].toByteArray());

        // A file that is no APK: the parser's own error reaches the caller.
        File broken = new File(dir, "broken.apk");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        try {
            PackageParserCompat.parsePackage(broken, 0);
            fail();
        } catch (PackageParser.PackageParserException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("broken.apk"));
        }
    }

    private static void run(String... cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        process.getInputStream().transferTo(System.out);
        assertEquals(String.join(" ", cmd), 0, process.waitFor());
    }
}
