/*
 * Registers a per-service injector. The subcomponent's Factory is bound into Dagger's map under
 * the key CorrelyceFirebaseMessagingService.class. AndroidInjection.inject looks up that key when
 * the service calls it in onCreate. The subcomponent extends AndroidInjector for that service, so
 * the factory builds an injector for each service instance.
 */
package fr.dalrolix.lec.service;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
    subcomponents =
        ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService
            .CorrelyceFirebaseMessagingServiceSubcomponent.class)
public abstract class ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService {
  /**
   * The module holds only abstract bindings, so it is never instantiated.
   */
  private ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService() {}

  @Binds
  @IntoMap
  @ClassKey(CorrelyceFirebaseMessagingService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CorrelyceFirebaseMessagingServiceSubcomponent.Factory builder);

  @Subcomponent
  public interface CorrelyceFirebaseMessagingServiceSubcomponent
      extends AndroidInjector<CorrelyceFirebaseMessagingService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CorrelyceFirebaseMessagingService> {}
  }
}
