/*
 * Builds a TasksManager through CorrelyceModule.provideTasksManager from a CatalogueService and
 * the String base URL, both taken from providers on each get() call. Caching comes from the
 * DoubleCheck wrapper that DaggerCorrelyceAppComponent puts around this factory, not from the
 * factory itself.
 */
package fr.dalrolix.lec;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.dalrolix.lec.downloadmanager.TasksManager;
import fr.dalrolix.lec.network.CatalogueService;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CorrelyceModule_ProvideTasksManagerFactory implements Factory<TasksManager> {
  private final CorrelyceModule module;

  private final Provider<CatalogueService> catalogueServiceProvider;

  private final Provider<String> baseUrlProvider;

  public CorrelyceModule_ProvideTasksManagerFactory(CorrelyceModule module,
      Provider<CatalogueService> catalogueServiceProvider, Provider<String> baseUrlProvider) {
    this.module = module;
    this.catalogueServiceProvider = catalogueServiceProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public TasksManager get() {
    return provideTasksManager(module, catalogueServiceProvider.get(), baseUrlProvider.get());
  }

  public static CorrelyceModule_ProvideTasksManagerFactory create(CorrelyceModule module,
      Provider<CatalogueService> catalogueServiceProvider, Provider<String> baseUrlProvider) {
    return new CorrelyceModule_ProvideTasksManagerFactory(module, catalogueServiceProvider, baseUrlProvider);
  }

  // Static path usable without a factory instance; a null return from the module throws
  // NullPointerException with the given message instead of being passed on.
  public static TasksManager provideTasksManager(CorrelyceModule instance,
      CatalogueService catalogueService, String baseUrl) {
    return Preconditions.checkNotNull(instance.provideTasksManager(catalogueService, baseUrl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
