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
        gsonBuilder.registerTypeAdapter(Date.class, new RetrofitDateSerializer());
        Gson myGson = gsonBuilder.create();
        return GsonConverterFactory.create(myGson);
    }

    @Provides
    @Singleton
    Retrofit provideClient(OkHttpClient okHttpClient, GsonConverterFactory factory, ChangeableBaseUrl url) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(url.url())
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
