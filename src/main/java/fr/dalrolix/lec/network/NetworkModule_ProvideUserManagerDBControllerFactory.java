/*
 * Produces UserManagerDBController for Dagger from the module's provider method. Every get()
 * constructs a new controller, and each construction asks DatabaseManagerDBOpenHelper for the
 * writable database, so the database is opened at injection time. A null result throws
 * NullPointerException.
 */
package fr.dalrolix.lec.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideUserManagerDBControllerFactory implements Factory<UserManagerDBController> {
  private final NetworkModule module;

  public NetworkModule_ProvideUserManagerDBControllerFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public UserManagerDBController get() {
    return provideUserManagerDBController(module);
  }

  public static NetworkModule_ProvideUserManagerDBControllerFactory create(NetworkModule module) {
    return new NetworkModule_ProvideUserManagerDBControllerFactory(module);
  }

  public static UserManagerDBController provideUserManagerDBController(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideUserManagerDBController(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
