package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.torvetra.virtual.helper.utils.WhiteListCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The sandbox sync jobs against the stand-in server (XphoneApiServer), reached by JVM settings only.
 * TLS runs on the JDK's providers: Robolectric's Conscrypt cannot set up the JDK's TLS curves.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SandboxSyncTest {

    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
    private static XphoneApiServer server;
    private static HostnameVerifier jdkVerifier;
    private static SSLSocketFactory jdkFactory;

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = XphoneApiServer.start(0);
        String[] values = {"127.0.0.1", String.valueOf(server.getPort()), server.getTrustStore(), server.getTrustStorePassword()};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        // Android's default verifier checks the certificate's names; the plain JDK's refuses every host.
        jdkVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        jdkFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        HttpsURLConnection.setDefaultHostnameVerifier(jdkVerifier);
        HttpsURLConnection.setDefaultSSLSocketFactory(jdkFactory); // RequestUtil.init replaced it
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostCore.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        WhiteListCache.whiteList.clear();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private int broadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += "com.torvetra.whitelist".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private JsonObject lastBody(String host, String path) {
        List<XphoneApiServer.Received> received = server.received();
        XphoneApiServer.Received last = received.get(received.size() - 1);
        assertEquals(host, last.host);
        assertEquals(path, last.path);
        return last.json();
    }

    @Test
    public void syncWhiteListStoresListAndVersionThenSendsItAndKeepsThemOnOtherCodes() {
        server.setWhiteList("7", Arrays.asList("com.a", "com.b"));
        ServerSync.syncWhiteList();

        JsonObject request = lastBody("api.example", XphoneApiServer.GET_WHITE_LIST);
        assertEquals("0", request.get("version_code").getAsString());
        assertEquals("device-1", request.get("client_id").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), prefs("whitelist").getAll().keySet());
        assertEquals("7", prefs("whitelistVersion").getString("version_code", null));
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), WhiteListCache.whiteList);
        assertEquals(1, broadcasts());

        // "113120" (no list on the server): nothing stored or removed, no broadcast
        server.setWhiteList("8", new ArrayList<String>());
        ServerSync.syncWhiteList();
        assertEquals("7", lastBody("api.example", XphoneApiServer.GET_WHITE_LIST).get("version_code").getAsString());
        assertEquals(2, prefs("whitelist").getAll().size());
        assertEquals("7", prefs("whitelistVersion").getString("version_code", null));
        assertEquals(1, broadcasts());
    }

    @Test
    public void uploadStatisticsPostsTheUse() {
        ServerSync.uploadStatistics("com.torvetra.xphonecontacts", "com.torvetra.xphonecontacts.Main");

        JsonObject body = lastBody("api.example", XphoneApiServer.UPLOAD_STATISTICS);
        assertEquals("device-1", body.get("client_id").getAsString());
        assertEquals("com.torvetra.xphonecontacts", body.get("package_name").getAsString());
        assertEquals("com.torvetra.xphonecontacts.Main", body.get("class_name").getAsString());
    }

    @Test
    public void uploadVersionCarriesInstalledPluginVersions() {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.torvetra.xphonesettings";
        settings.versionName = "2.3";
        shadowOf(app.getPackageManager()).installPackage(settings);

        ServerSync.uploadVersion();

        JsonObject body = lastBody("api.example", XphoneApiServer.UPLOAD_VERSION);
        assertEquals("device-1", body.get("client_id").getAsString());
        assertEquals("1.0", body.get("client_version").getAsString());
        assertEquals("2.3", body.get("settings_version").getAsString());
        assertFalse(body.has("launcher_version"));
    }

    @Test
    public void whiteListManagerRequestsThroughItsOwnClient() {
        prefs("whitelist").edit().putBoolean("com.old", true).commit();
        server.setWhiteList("9", Arrays.asList("com.c"));
        WhiteListManager.getInstance().requestWhiteList();

        assertEquals("0", lastBody("whitelist-service.example", XphoneApiServer.GET_WHITE_LIST).get("version_code").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("com.c")), prefs("whitelist").getAll().keySet());
        assertEquals("9", AppPreferences.getPreferences().getString(ConfigKey.WHITE_LIST_CODE, null));
        assertEquals(new HashSet<>(Arrays.asList("com.c")), WhiteListCache.whiteList);
        assertEquals(1, broadcasts());
    }

    static class Status implements PushStatus {
        String code;
        String msg;

        public String getAppType() {
            return "xphone";
        }

        public String getWhitelistCode() {
            return "3";
        }

        public void setStatusCode(String statusCode) {
            code = statusCode;
        }

        public void setStatusMsg(String statusMsg) {
            msg = statusMsg;
        }

        public String getStatusCode() {
            return code;
        }
    }

    @Test
    public void whiteListLoaderReplacesTheListAndEmptiesItOn113120() throws Exception {
        prefs("whitelist").edit().putBoolean("com.old", true).commit();
        server.setWhiteList("11", Arrays.asList("com.d", "com.e"));
        Status status = new Status();
        WhiteListLoader loader = new WhiteListLoader(app, status);
        loader.start();
        loader.join(20000);

        JsonObject request = lastBody("whitelist-service.example", XphoneApiServer.WHITE_LIST);
        assertEquals("xphone", request.get("app_type").getAsString());
        assertEquals("3", request.get("whitelist_code").getAsString());
        assertEquals("000000", status.code);
        assertEquals(new HashSet<>(Arrays.asList("com.d", "com.e")), prefs("whitelist").getAll().keySet());
        assertEquals("11", AppPreferences.getPreferences().getString("whitelist_code", null));
        assertEquals(new HashSet<>(Arrays.asList("com.d", "com.e")), WhiteListCache.whiteList);

        server.setWhiteList("12", new ArrayList<String>());
        status = new Status();
        loader = new WhiteListLoader(app, status);
        loader.start();
        loader.join(20000);

        assertEquals("113120", status.code);
        assertTrue(prefs("whitelist").getAll().isEmpty());
        assertTrue(WhiteListCache.whiteList.isEmpty());
        assertEquals(2, broadcasts());
    }
}
