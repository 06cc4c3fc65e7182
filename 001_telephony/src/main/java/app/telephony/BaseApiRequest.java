/*
 * Runs one synchronous JSON POST through a retrofit2 Call and turns a 200 reply into an object of
 * type RS. A subclass names the API interface, the response class and how to build the call from
 * the stored request. Callers set the request with setRequest and then call execute, which goes
 * through sendRequest, createCall, checkResponse and Gson parsing. A missing request, a missing
 * call, a failed check or a non-200 code each yield null, while I/O errors propagate to the
 * caller.
 */
package app.telephony;

import com.google.gson.Gson;
import com.torvetra.virtual.helper.utils.Logger;

import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * T is the API interface, RE the request body type and RS the parsed response type.
 */
public abstract class BaseApiRequest<T , RE, RS> {
    
    private static String TAG = BaseApiRequest.class.getSimpleName();
    RE request;
    RS result;
    private Retrofit retrofit;
    private HttpClientBuilder client;
    private Gson gson  = new Gson();
    
    public BaseApiRequest() {
        initClient();
    }
    
    private void initClient() {
        // The HTTP client is built once per instance; if building it throws, the error is only
        // logged and client stays null.
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // null trust managers: the platform's default certificate checks apply
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            client = new HttpClientBuilder()
                    .defaults()
                    .sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build();
        } catch (Exception e) {
            Logger.error(TAG, "%s", e.getMessage());
        }

    }
    
    abstract Call createCall(T api);
    
    public abstract Class<T> getApiClass();
    
    /**
     * Hook run before the status test; this version accepts every response, and none of the
     * subclasses shown override it.
     */
    boolean checkResponse(Response<ResponseBody> response) {
        return true;
    }
    
    public abstract Class<RS> getResponseClass();
    
    public void setRequest(RE request) {
        this.request = request;
    }
    
    Response<ResponseBody> sendRequest() throws IOException {
        Response<ResponseBody> resp = null;
        // Without a request no call is made and null is returned, so setRequest must come first. A
        // new Retrofit object is built on every send, using the client from the constructor.
        if (getRequest() != null) {
            retrofit = new Retrofit.RetrofitBuilder()
                    .baseUrl("https://api.example")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // createCall only runs with a non-null request, so subclasses may pass getRequest()
            // straight to their API method.
            Call<ResponseBody> call = createCall(retrofit.create(getApiClass()));
            if (call != null) {
                resp = call.execute();
            }
        }
        return resp;
    }
    
    RS execute() throws IOException {
        Response<ResponseBody> originResponse = sendRequest();
        RS response = null;
        // Both the hook and the code test must pass: a 404, or a 200 rejected by the hook, gives
        // null.
        if (originResponse != null && checkResponse(originResponse) && originResponse.code() == 200) {
            // The whole body is read as one string and mapped onto the subclass's response class.
            response = gson.fromJson(originResponse.body().string(), getResponseClass());
        }
        return response;
    }
    
    public RE getRequest() {
        return request;
    }
}
