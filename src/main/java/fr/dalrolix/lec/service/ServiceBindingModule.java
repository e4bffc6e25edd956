package fr.dalrolix.lec.service;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Each method makes Dagger build an injector subcomponent for that service.
 */
@Module
public abstract class ServiceBindingModule {

    @ContributesAndroidInjector
    abstract CorrelyceFirebaseMessagingService contributeCorrelyceFirebaseMessagingService();
}
