/*
 * Sets the catalogueService field of a CorrelyceFirebaseMessagingService. injectMembers takes a
 * value from the provider on each call and hands it to the static injectCatalogueService. That
 * method assigns the package-private field directly, which only works because this class is in the
 * service's package.
 */
package fr.dalrolix.lec.service;

import dagger.MembersInjector;

import fr.dalrolix.lec.network.CatalogueService;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CorrelyceFirebaseMessagingService_MembersInjector implements MembersInjector<CorrelyceFirebaseMessagingService> {
  private final Provider<CatalogueService> catalogueServiceProvider;

  public CorrelyceFirebaseMessagingService_MembersInjector(
      Provider<CatalogueService> catalogueServiceProvider) {
    this.catalogueServiceProvider = catalogueServiceProvider;
  }

  public static MembersInjector<CorrelyceFirebaseMessagingService> create(
      Provider<CatalogueService> catalogueServiceProvider) {
    return new CorrelyceFirebaseMessagingService_MembersInjector(catalogueServiceProvider);
  }

  @Override
  public void injectMembers(CorrelyceFirebaseMessagingService instance) {
    // The provider is asked on each injection, so whether instances share one CatalogueService
    // depends on the provider's scoping.
    injectCatalogueService(instance, catalogueServiceProvider.get());
  }

  public static void injectCatalogueService(CorrelyceFirebaseMessagingService instance,
      CatalogueService catalogueService) {
    // A second injection overwrites the earlier value.
    instance.catalogueService = catalogueService;
  }
}
