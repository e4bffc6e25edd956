package fr.dalrolix.lec.viewmodel;

import dagger.Module;

/**
 * Holds the view-model bindings; the app has none yet.
 */
@Module
public abstract class ViewModelFactoryModule {
}
