/*
 * Fills TasksManager's catalogueService and downloadManagerBaseUrl fields from Dagger providers.
 * Each injectMembers call asks both providers for a value, so what it gets depends on how those
 * providers are scoped. The static inject methods write the package-private fields directly, which
 * is why this class shares TasksManager's package.
 */
package fr.dalrolix.lec.downloadmanager;

import dagger.MembersInjector;

import fr.dalrolix.lec.network.CatalogueService;

import javax.inject.Provider;

public final class TasksManager_MembersInjector implements MembersInjector<TasksManager> {
  private final Provider<CatalogueService> catalogueServiceProvider;

  private final Provider<String> downloadManagerBaseUrlProvider;

  public TasksManager_MembersInjector(Provider<CatalogueService> catalogueServiceProvider,
      Provider<String> downloadManagerBaseUrlProvider) {
    this.catalogueServiceProvider = catalogueServiceProvider;
    this.downloadManagerBaseUrlProvider = downloadManagerBaseUrlProvider;
  }

  public static MembersInjector<TasksManager> create(
      Provider<CatalogueService> catalogueServiceProvider,
      Provider<String> downloadManagerBaseUrlProvider) {
    return new TasksManager_MembersInjector(catalogueServiceProvider, downloadManagerBaseUrlProvider);
  }

  @Override
  public void injectMembers(TasksManager instance) {
    // Field values injected here replace the ones passed to the TasksManager constructor.
    injectCatalogueService(instance, catalogueServiceProvider.get());
    injectDownloadManagerBaseUrl(instance, downloadManagerBaseUrlProvider.get());
  }

  public static void injectCatalogueService(TasksManager instance,
      CatalogueService catalogueService) {
    instance.catalogueService = catalogueService;
  }

  public static void injectDownloadManagerBaseUrl(TasksManager instance,
      String downloadManagerBaseUrl) {
    instance.downloadManagerBaseUrl = downloadManagerBaseUrl;
  }
}
