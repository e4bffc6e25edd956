/*
 * Produces the Retrofit for Dagger by pulling the OkHttp client, the Gson converter factory and
 * the ChangeableBaseUrl from three providers. It passes them to the module's provideClient.
 * Nothing is cached here, so each get() builds a new Retrofit with another derived client and
 * another rewriting interceptor.
 */
package fr.dalrolix.lec.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideClientFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  // The holder given here is the one whose later setBaseUrl calls redirect the built Retrofit's
  // requests.
  private final Provider<ChangeableBaseUrl> changeableBaseUrlProvider;

  public NetworkModule_ProvideClientFactory(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<ChangeableBaseUrl> changeableBaseUrlProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
    this.changeableBaseUrlProvider = changeableBaseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments go in the module method's order: client, converter, then the base URL holder.
    // provideClient captures the holder's value at this moment as the prefix it strips later.
    return provideClient(module, httpClientProvider.get(), gsonConverterFactoryProvider.get(), changeableBaseUrlProvider.get());
  }

  public static NetworkModule_ProvideClientFactory create(NetworkModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<ChangeableBaseUrl> changeableBaseUrlProvider) {
    return new NetworkModule_ProvideClientFactory(module, httpClientProvider, gsonConverterFactoryProvider, changeableBaseUrlProvider);
  }

  public static Retrofit provideClient(NetworkModule instance, OkHttpClient okHttpClient,
      GsonConverterFactory factory, ChangeableBaseUrl url) {
    // Rejects a null Retrofit with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideClient(okHttpClient, factory, url),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
