/*
 * Runs on its own thread to fetch a package list over HTTPS and mirror it into a private
 * SharedPreferences file. The constructor builds the request body from the callback's app type and
 * code, and run posts it. On HTTP 200, run streams the reply through parseResponse, which finds a
 * Response object and hands its head and body to parseHead and parseBody. parseHead pushes status
 * code and message into the callback, while parseBody fills packageNames and saves any returned
 * whitelist_code. run then passes the callback's status to handleResult, which rewrites the prefs
 * file and cache and sends a broadcast.
 */
package app.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.JsonReader;

import com.torvetra.virtual.helper.utils.Logger;
import com.torvetra.virtual.helper.utils.WhiteListCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * 白名单加载器
 */
public class WhiteListLoader extends Thread {

    public static final String TAG = "LoadWhiteList";
    private static final String WHITELIST_PREFS = "whitelist";
    /**
     * Thread.start works only once per instance, so each fetch uses a fresh loader and therefore
     * an empty list.
     */
    private List<String> packageNames = new ArrayList<String>();
    private SharedPreferences prefs;
    private PushStatus callback;
    private String requestBody;

    /**
     * Written by parseHead, but run reads the status back from the callback rather than from this
     * field.
     */
    private String statusCode;
    private String statusMsg;
    private Context context;
    public static final String RESPONSE_KEY = "Response";

    /**
     * The request body is built here, so the app type and code are read at construction, not when
     * run starts.
     */
    public WhiteListLoader(Context context, PushStatus intentService) {
        this.prefs = AppPreferences.getPreferences();
        this.callback = intentService;
        this.context = context;
        requestBody = RequestUtil.buildRequestBody(new String[]{"app_type","whitelist_code"}, new Object[]{intentService.getAppType(), intentService.getWhitelistCode()});

    }


    /**
     * Only two status strings change stored state. With "000000" and a non-empty list, the prefs
     * file is cleared, one true entry is written per package, and the cache reloads; an empty list
     * changes nothing. With "113120" the file and cache are emptied. Any status that reaches this
     * method still triggers the broadcast.
     */
    private void handleResult(String statuscode) {
        Logger.debug(TAG, "load white list handleResult statuscode:"
                + statuscode);
        if ("000000".equals(statuscode)) {
            if (packageNames != null && packageNames.size() > 0) {
                WhiteListCache.whiteList.clear();
                SharedPreferences sp = context.getSharedPreferences(WHITELIST_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                for (int i = 0; i < packageNames.size(); i++) {
                    editor.putBoolean(packageNames.get(i), true);
                }
                // commit writes synchronously, so the write is finished before WhiteListCache.load
                // is called.
                editor.commit();
                WhiteListCache.load();
            }
        } else if ("113120".equals(statuscode)) {
            WhiteListCache.whiteList.clear();
            SharedPreferences sp = context.getSharedPreferences(WHITELIST_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            WhiteListCache.load();
        }
        Intent intent = new Intent();
        intent.setAction("com.torvetra.whitelist");
        context.sendBroadcast(intent);
    }

    /**
     * Unknown keys are skipped. An IOException propagates to parseResponse's catch, which abandons
     * the rest of the response.
     */
    private void parseHead(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if ("statuscode".equals(nextName)) {
                statusCode = reader.nextString();
                callback.setStatusCode(statusCode);
            } else if ("statusmsg".equals(nextName)) {
                statusMsg = reader.nextString();
                callback.setStatusMsg(statusMsg);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

    }

    /**
     * An IOException is printed and empties packageNames, so a partial list is not stored. A whitelist_code in
     * the body is saved even if the status turns out to be a failure.
     */
    public void parseBody(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("package_name".equals(nextName)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        packageNames.add(reader.nextString());
                    }
                    reader.endArray();
                } else if ("whitelist_code".equals(nextName)) {
                    String whitelist_code = reader.nextString();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("whitelist_code", whitelist_code);
                    edit.apply();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            packageNames.clear();
        }

    }

    /**
     * Head and body may arrive in either order. The wrapper key is accepted in its exact or
     * lowercased spelling. A parse error is printed and ends parsing, leaving whatever the
     * callback and list already received.
     */
    public void parseResponse(BufferedReader reader) {
        JsonReader jsonReader = new JsonReader(reader);
        Logger.debug(TAG, "jsonParse");
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if (RESPONSE_KEY.equals(nextName) || RESPONSE_KEY.toLowerCase().equals(nextName)) {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String nextName2 = jsonReader.nextName();
                        if ("body".equals(nextName2)) {
                            parseBody(jsonReader);
                        } else if ("head".equals(nextName2)) {
                            parseHead(jsonReader);
                        } else {
                            jsonReader.skipValue();
                        }
                    }

                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        HttpsURLConnection conn = null;
        try {
            InputStream in;
            Logger.debug(TAG, "HttpsURLConnection");
            URL url = new URL(ApiHost.getWhiteListUrl());
            RequestUtil.init();
            conn = (HttpsURLConnection) url.openConnection();
            // Encoded once so that configureConnection and the write use the same bytes.
            byte[] entry = requestBody.getBytes("UTF-8");
            RequestUtil.configureConnection(conn, entry);
            conn.connect();
            Logger.debug(TAG, "connect");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(entry);
            } finally {
                out.close();
            }
            int responseCode = conn.getResponseCode();
            Logger.debug(TAG, "responseCode   ..." + responseCode);
            // Any other response code is only logged: nothing is parsed, and neither handleResult
            // nor the broadcast runs.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                        in, "UTF-8"));
                try {
                    parseResponse(bufferReader);
                    // parseHead stored the status in the callback. A null status skips
                    // handleResult, and with it the broadcast.
                    if (callback != null
                            && callback.getStatusCode() != null) {
                        handleResult(callback.getStatusCode());
                    }
                } finally {
                    bufferReader.close();
                }
            }
        } catch (Exception e) {
            // Every exception, including network and URL errors, is logged and swallowed; the
            // finally block still disconnects any opened connection.
            Logger.debug(TAG, "connect wrong :" + e);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


}
