/*
 * Produces the OkHttp client for Dagger from the module's dependency-free provideOkHttp. Each
 * get() builds a new client, and a null result throws NullPointerException with the given message.
 */
package fr.dalrolix.lec.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public NetworkModule_ProvideOkHttpFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttp(module);
  }

  public static NetworkModule_ProvideOkHttpFactory create(NetworkModule module) {
    return new NetworkModule_ProvideOkHttpFactory(module);
  }

  public static OkHttpClient provideOkHttp(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttp(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
