/*
 * Supplies the app's network singletons to Dagger: an OkHttp client with logging and JWT
 * interceptors, and a Gson converter with a custom Date adapter. It also supplies a Retrofit whose
 * requests follow the current ChangeableBaseUrl, the CatalogueService built from that Retrofit,
 * and the user database controller. The Retrofit client is derived from the shared OkHttp client,
 * with one URL-rewriting interceptor placed in front.
 */
package fr.dalrolix.lec.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.LoggingEventListener;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NetworkModule {

    @Inject
    public ChangeableBaseUrl changeableBaseUrl;

    @Provides
    @Singleton
    OkHttpClient provideOkHttp() {

        // definition of the logging interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies. The logging interceptor is added before the
        // JWT one, so it logs each request before the JWT headers are added. Redaction hides any
        // Authorization header present at logging time.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        JWTAuthorizationInterceptor authorizationInterceptor = new JWTAuthorizationInterceptor(); 
        LoggingEventListener.Factory eventListenterFactory = new LoggingEventListener.Factory();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(authorizationInterceptor);
        httpClient.eventListenerFactory(eventListenterFactory);
        return httpClient.build();
    }

    @Provides
    @Singleton
    GsonConverterFactory provideGsonConverterFactory() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every Date field is serialized and deserialized through RetrofitDateSerializer instead
        // of Gson's default date handling.
        gsonBuilder.registerTypeAdapter(Date.class, new RetrofitDateSerializer());
        Gson myGson = gsonBuilder.create();
        return GsonConverterFactory.create(myGson);
    }

    @Provides
    @Singleton
    Retrofit provideClient(OkHttpClient okHttpClient, GsonConverterFactory factory, ChangeableBaseUrl url) {
        // Requests are built on the URL given here; each is sent to the URL current at that time.
        String builtWith = url.url();
        // newBuilder leaves the shared singleton client unchanged. The copy keeps the existing
        // interceptors and gains one more.
        OkHttpClient.Builder httpClient = okHttpClient.newBuilder();
        // Inserted at index 0, so the rewrite runs before the logging and JWT interceptors, and
        // their path checks see the rewritten URL. It cuts the builtWith prefix off the request
        // URL and prepends the current URL. For example, with base B, a request for B +
        // api/stats/importManuel becomes current + api/stats/importManuel. This relies on the
        // request URL string starting exactly with builtWith, and on the current URL ending the
        // same way, such as with a slash.
        httpClient.interceptors().add(0, chain -> chain.proceed(chain.request().newBuilder()
                .url(url.url() + chain.request().url().toString().substring(builtWith.length()))
                .build()));
        return new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(builtWith)
                .addConverterFactory(factory)
                .build();
    }

    @Provides
    @Singleton
    CatalogueService provideCatalogueService(Retrofit retrofit) {
        return retrofit.create(CatalogueService.class);
    }

    @Provides
    @Singleton
    UserManagerDBController provideUserManagerDBController() {
        return new UserManagerDBController();
    }

}
