package app.telephony;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client the Retrofit requests go through; build() returns this builder holding
 * the client, which Retrofit.RetrofitBuilder.client takes.
 */
public class HttpClientBuilder {

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;

    /** A builder with OkHttp's default settings. */
    public HttpClientBuilder defaults() {
        return this;
    }

    /** A builder with OkHttp's default settings. */
    public HttpClientBuilder newBuilder() {
        return this;
    }

    /**
     * The factory goes with the platform's default trust manager, which is what a context initialised
     * with null trust managers uses.
     */
    public HttpClientBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) factory.getTrustManagers()[0]);
        return this;
    }

    public HttpClientBuilder hostnameVerifier(HostnameVerifier hostnameVerifier) {
        builder.hostnameVerifier(hostnameVerifier);
        return this;
    }

    public HttpClientBuilder build() {
        client = builder.build();
        return this;
    }

    OkHttpClient getClient() {
        return client;
    }
}
