/*
 * Produces CatalogueService for Dagger by passing the Retrofit from its provider to the module's
 * provideCatalogueService. Nothing is cached here: each get() asks the provider again and calls
 * the module method again. Single-instance behavior has to come from whatever wraps this factory.
 */
package fr.dalrolix.lec.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideCatalogueServiceFactory implements Factory<CatalogueService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideCatalogueServiceFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CatalogueService get() {
    return provideCatalogueService(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideCatalogueServiceFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCatalogueServiceFactory(module, retrofitProvider);
  }

  public static CatalogueService provideCatalogueService(NetworkModule instance,
      Retrofit retrofit) {
    // A null result throws NullPointerException with this message instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(instance.provideCatalogueService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
