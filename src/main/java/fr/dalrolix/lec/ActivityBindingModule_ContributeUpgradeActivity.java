/*
 * Uses the same pattern for the upgrade activity. Its subcomponent factory is bound into the
 * class-keyed injector map, so injecting an UpgradeActivity goes through this factory.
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
        ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeUpgradeActivity {
  private ActivityBindingModule_ContributeUpgradeActivity() {}

  /**
   * The ClassKey must match the injected class exactly, because lookup uses the instance's own
   * class and a subclass would find no factory.
   */
  @Binds
  @IntoMap
  @ClassKey(UpgradeActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      UpgradeActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface UpgradeActivitySubcomponent extends AndroidInjector<UpgradeActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<UpgradeActivity> {}
  }
}
