/*
 * Builds the root singleton Dagger graph that injects the application object itself. It combines
 * the Android injection, service, activity, network, app and view-model modules, and takes three
 * runtime values through the builder rather than from a module.
 */
package fr.dalrolix.lec;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

import fr.dalrolix.lec.network.ChangeableBaseUrl;
import fr.dalrolix.lec.network.NetworkModule;
import fr.dalrolix.lec.service.ServiceBindingModule;
import fr.dalrolix.lec.viewmodel.ViewModelFactoryModule;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AndroidInjectionModule.class,
        AndroidSupportInjectionModule.class,
        ServiceBindingModule.class,
        ActivityBindingModule.class,
        NetworkModule.class,
        CorrelyceModule.class,
        ViewModelFactoryModule.class
})
public interface CorrelyceAppComponent extends AndroidInjector<CorrelyceApplication> {

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        @BindsInstance
        Builder changeableBaseUrl(ChangeableBaseUrl baseUrl);

        /**
         * This is a bare String binding with no qualifier, so every unqualified String injection
         * point in the graph receives this value.
         */
        @BindsInstance
        Builder downloadManagerBaseUrl(String baseUrl);

        CorrelyceAppComponent build();
    }
}
