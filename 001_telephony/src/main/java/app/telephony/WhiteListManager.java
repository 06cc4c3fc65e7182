/*
 * Fetches an app white list from a remote service and saves it on the device, through one lazily
 * created shared instance. The constructor builds an HTTP client whose TLS context uses default
 * managers and whose hostname check accepts only names containing the API host that also pass the
 * platform verifier, then wraps it in Retrofit with a Gson converter. requestWhiteList sends a
 * device-identified request synchronously and, on an accepted response, replaces the stored
 * package set, saves the list version, refreshes the cache and broadcasts an intent.
 */
package app.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppWhiteListRequestBean;
import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppwhiteListResponseBean;
import com.torvetra.virtual.helper.utils.DeviceUtils;
import com.torvetra.virtual.helper.utils.Logger;
import com.torvetra.virtual.helper.utils.WhiteListCache;

import java.io.IOException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import app.telephony.WhiteListRequest.WhiteListApi;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class WhiteListManager {

    private static final String PREF_NAME = "whitelist";
    private static WhiteListManager instance;
    private static final String TAG = WhiteListManager.class.getSimpleName();
    /**
     * Built once in the constructor with the client below; requestWhiteList creates its API proxy
     * from it on every call.
     */
    private Retrofit retrofit;
    private Gson gson = new Gson();
    /**
     * Stays null if TLS setup in the constructor throws, since that exception is only logged.
     */
    private HttpClientBuilder httpClient;

    private WhiteListManager() {

        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null key and trust managers makes the context fall back to the platform
            // defaults.
            sslContext.init(null, null, new java.security.SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClient = new HttpClientBuilder()
                    .newBuilder()
                    .sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            // Only the API host is accepted, and its certificate must match it
                            return s.contains(ApiHost.getHost(false))
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    })
                    .build();
        } catch (Exception e) {
            Logger.info(TAG, "%s", e.getMessage());
        }
        retrofit = new Retrofit.RetrofitBuilder()
                .baseUrl("https://whitelist-service.example")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static WhiteListManager getInstance() {
        if (null == instance) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    /**
     * Fetches the app white list and stores it.
     */
    public void requestWhiteList() {
        Logger.debug(TAG, "getWhiteList");
        try {
            WhiteListApi whiteListApi = retrofit.create(WhiteListApi.class);
            //request
            AppWhiteListRequestBean requestBean = new AppWhiteListRequestBean("0", DeviceUtils.getDeviceId(), "1.0.1");
            final Call<ResponseBody> request = whiteListApi.getWhiteList(requestBean);
            Logger.info(TAG, "request gson=" + gson.toJson(requestBean));
            //response
            final Response<ResponseBody> response = request.execute();
            Logger.info(TAG, "response=" + response);
            //analytic
            if (null != response) {
                Logger.debug(TAG, "response code=" + response.code());
                switch (response.code()) {
                    case 200:
                        // The body is read fully as text and parsed with Gson; a null bean is
                        // tolerated by the checks that follow.
                        AppwhiteListResponseBean bean = gson.fromJson(response.body().string(), AppwhiteListResponseBean.class);
                        Logger.verbose(TAG, "Response -> %s", Arrays.toString(new Object[]{bean, bean != null && bean.getHead() != null ? bean.getHead().getStatuscode() : null, bean != null && bean.getHead() != null ? bean.getHead().getStatusmsg() : null, bean != null && bean.getBody() != null ? bean.getBody().getPackage_name() : null, bean != null && bean.getBody() != null ? bean.getBody().getVersion_code() : null}));
                        if (null != bean && null != bean.getBody() && null != bean.getHead()) {
                            // Only status "000000" with a non-null package list replaces the
                            // stored list; "000005" is just logged as invalid JSON and any other
                            // status does nothing.
                            if ("000000".equals(bean.getHead().getStatuscode()) && null != bean.getBody().getPackage_name()) {
                                //save
                                SharedPreferences.Editor edit = HostCore.get().getContext()
                                        .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
                                // Old keys are cleared first, so the stored set is exactly the
                                // latest list received.
                                edit.clear();
                                // Each package name becomes a key with value true, so a name
                                // listed twice yields one entry.
                                for (int i = 0; i < bean.getBody().getPackage_name().size(); i++) {
                                    edit.putBoolean(bean.getBody().getPackage_name().get(i), true);
                                }
                                // apply updates the in-memory preferences at once and writes them
                                // to disk in the background.
                                edit.apply();
                                //save white list version
                                AppPreferences.put(ConfigKey.WHITE_LIST_CODE, bean.getBody().getVersion_code(), true);
                                // Refreshes the cache, then broadcasts the
                                // "com.torvetra.whitelist" action so other components learn that
                                // the list changed.
                                WhiteListCache.refresh();
                                Intent intent = new Intent();
                                intent.setAction("com.torvetra.whitelist");
                                HostCore.get().getContext().sendBroadcast(intent);
                            } else if ("000005".equals(bean.getHead().getStatuscode())) {
                                Logger.debug(TAG, "app white list json invalid");
                            }
                        }
                        break;
                    // Any non-200 code is logged and leaves the stored list unchanged.
                    default:
                        Logger.debug(TAG, "网络错误");
                        break;
                }
            }
        } catch (IOException e) {
            Logger.info(TAG, "connect internet is wrong. the reason is %s", e.getMessage());
        }
    }
}
