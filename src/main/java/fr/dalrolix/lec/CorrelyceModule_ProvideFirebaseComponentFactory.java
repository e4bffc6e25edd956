/*
 * Builds a FirebaseComponent by resolving a CatalogueService and a ChangeableBaseUrl from their
 * providers and handing them to CorrelyceModule.provideFirebaseComponent. get() does this afresh
 * on each call. DaggerCorrelyceAppComponent wraps this factory in DoubleCheck, so the result is
 * made once per component. The static provideFirebaseComponent rejects a null result from the
 * module with a NullPointerException carrying the given message.
 */
package fr.dalrolix.lec;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.network.CatalogueService;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CorrelyceModule_ProvideFirebaseComponentFactory implements Factory<FirebaseComponent> {
  private final CorrelyceModule module;

  private final Provider<CatalogueService> catalogueServiceProvider;

  private final Provider<ChangeableBaseUrl> baseUrlProvider;

  public CorrelyceModule_ProvideFirebaseComponentFactory(CorrelyceModule module,
      Provider<CatalogueService> catalogueServiceProvider,
      Provider<ChangeableBaseUrl> baseUrlProvider) {
    this.module = module;
    this.catalogueServiceProvider = catalogueServiceProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  // Both dependencies are resolved before the module method runs, so a failure in either provider
  // surfaces here before any FirebaseComponent is built.
  @Override
  public FirebaseComponent get() {
    return provideFirebaseComponent(module, catalogueServiceProvider.get(), baseUrlProvider.get());
  }

  public static CorrelyceModule_ProvideFirebaseComponentFactory create(CorrelyceModule module,
      Provider<CatalogueService> catalogueServiceProvider,
      Provider<ChangeableBaseUrl> baseUrlProvider) {
    return new CorrelyceModule_ProvideFirebaseComponentFactory(module, catalogueServiceProvider, baseUrlProvider);
  }

  public static FirebaseComponent provideFirebaseComponent(CorrelyceModule instance,
      CatalogueService catalogueService, ChangeableBaseUrl baseUrl) {
    return Preconditions.checkNotNull(instance.provideFirebaseComponent(catalogueService, baseUrl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
