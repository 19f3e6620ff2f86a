/*
 * Builds one Retrofit ApiService for the whole process and lets a system property send every
 * request to another server. An OkHttp interceptor runs each outgoing request through redirect,
 * which replaces scheme, host and port but keeps path and query; the public string overload does
 * the same for URLs built elsewhere.
 */
package com.symezo.subjectone.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for ApiService. Every call carries its own absolute URL; when the system property
 * "api.server" is set (e.g. "http://127.0.0.1:8080"), their scheme, host and port are replaced by it.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final ApiService apiService;

    private RetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = redirect(request.url());
                // redirect returns the very same HttpUrl object when no server is set, so the
                // identity check passes the request on untouched and only rebuilds it when the URL
                // really changed.
                return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
            }
        }).build();
        // This base URL is never reached by the calls, since each one passes a full URL.
        apiService = new Retrofit.Builder()
                .baseUrl("http://api.exam.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so concurrent first calls still build a single client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) instance = new RetrofitClient();
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /** The URL pointed at the "api.server" setting, or unchanged when it is unset. */
    public static String redirect(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // A string that cannot be parsed as an HTTP URL is returned unchanged.
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        // Read on every request, so changing the property takes effect without rebuilding the
        // client; an unparseable value is ignored.
        String server = System.getProperty("api.server");
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) return url;
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
