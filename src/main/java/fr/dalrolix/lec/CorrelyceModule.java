/*
 * Declares how the app-wide FirebaseComponent and TasksManager are built, each as a singleton
 * sharing the same CatalogueService. FirebaseComponent gets the ChangeableBaseUrl object, while
 * TasksManager gets the plain String base URL bound in the component builder.
 */
package fr.dalrolix.lec;

import dagger.Module;
import dagger.Provides;

import fr.dalrolix.lec.downloadmanager.TasksManager;
import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.network.CatalogueService;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import javax.inject.Singleton;

@Module
public class CorrelyceModule {

    @Provides
    @Singleton
    FirebaseComponent provideFirebaseComponent(CatalogueService catalogueService, ChangeableBaseUrl baseUrl) {
        return new FirebaseComponent(catalogueService, baseUrl);
    }

    @Provides
    @Singleton
    TasksManager provideTasksManager(CatalogueService catalogueService, String baseUrl) {
        return new TasksManager(catalogueService, baseUrl);
    }

}
