/*
 * Fills NetworkModule's injected changeableBaseUrl field. injectMembers pulls a value from the
 * provider, while injectChangeableBaseUrl sets a given value directly. The field stays null until
 * one of them runs.
 */
package fr.dalrolix.lec.network;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_MembersInjector implements MembersInjector<NetworkModule> {
  private final Provider<ChangeableBaseUrl> changeableBaseUrlProvider;

  public NetworkModule_MembersInjector(Provider<ChangeableBaseUrl> changeableBaseUrlProvider) {
    this.changeableBaseUrlProvider = changeableBaseUrlProvider;
  }

  public static MembersInjector<NetworkModule> create(
      Provider<ChangeableBaseUrl> changeableBaseUrlProvider) {
    return new NetworkModule_MembersInjector(changeableBaseUrlProvider);
  }

  @Override
  public void injectMembers(NetworkModule instance) {
    // Whether each call yields the same ChangeableBaseUrl depends on the provider's scope, not on
    // this class.
    injectChangeableBaseUrl(instance, changeableBaseUrlProvider.get());
  }

  public static void injectChangeableBaseUrl(NetworkModule instance,
      ChangeableBaseUrl changeableBaseUrl) {
    instance.changeableBaseUrl = changeableBaseUrl;
  }
}
