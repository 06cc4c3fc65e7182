package app.telephony;

import retrofit2.Converter;

/**
 * The code's Retrofit: hands on to retrofit2.Retrofit, built by RetrofitBuilder with the OkHttp
 * client of an HttpClientBuilder.
 */
public final class Retrofit {

    private final retrofit2.Retrofit retrofit;

    private Retrofit(retrofit2.Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public static final class RetrofitBuilder {
        private final retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();

        public RetrofitBuilder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public RetrofitBuilder client(HttpClientBuilder client) {
            builder.client(client.getClient());
            return this;
        }

        public RetrofitBuilder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public Retrofit build() {
            return new Retrofit(builder.build());
        }
    }
}
