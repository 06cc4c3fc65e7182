package app.telephony;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Request helpers of WhiteListLoader's HttpsURLConnection.
 */
public class RequestUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * A JSON object of the keys and values, in order; null values are left out.
     */
    public static String buildRequestBody(String[] keys, Object[] values) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keys.length; i++) {
            body.put(keys[i], values[i]);
        }
        return new Gson().toJson(body);
    }

    /**
     * Gives HttpsURLConnection a TLS context with the platform's default trust managers.
     */
    public static void init() throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Makes the connection a JSON POST of exactly the given body.
     */
    public static void configureConnection(HttpsURLConnection conn, byte[] entry) throws java.net.ProtocolException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setFixedLengthStreamingMode(entry.length);
    }
}
