/*
 * Registers the launcher activity's injector. A subcomponent's factory is bound into a map keyed
 * by the activity class, and the dispatching injector looks that factory up when the activity asks
 * to be injected.
 */
package fr.dalrolix.lec;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
    subcomponents =
        ActivityBindingModule_ContributeCorrelyceLauncherActivity
            .CorrelyceLauncherActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeCorrelyceLauncherActivity {
  /**
   * The constructor is private because the module is only read through its annotations and
   * abstract bindings.
   */
  private ActivityBindingModule_ContributeCorrelyceLauncherActivity() {}

  @Binds
  @IntoMap
  @ClassKey(CorrelyceLauncherActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CorrelyceLauncherActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface CorrelyceLauncherActivitySubcomponent
      extends AndroidInjector<CorrelyceLauncherActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CorrelyceLauncherActivity> {}
  }
}
