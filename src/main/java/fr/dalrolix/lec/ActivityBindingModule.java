/*
 * Declares Dagger Android injectors for two activities, so each can be injected from the
 * application graph.
 */
package fr.dalrolix.lec;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ActivityBindingModule {

    @ContributesAndroidInjector
    abstract CorrelyceLauncherActivity contributeCorrelyceLauncherActivity();

    @ContributesAndroidInjector
    abstract UpgradeActivity contributeUpgradeActivity();
}
