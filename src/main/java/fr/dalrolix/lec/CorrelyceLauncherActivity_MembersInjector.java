/*
 * Sets the four injected fields of a CorrelyceLauncherActivity: the dispatching Android injector,
 * FirebaseComponent, ChangeableBaseUrl and TasksManager. injectMembers resolves each value from
 * its stored Provider at call time. The static inject methods take values that are already
 * resolved, and DaggerCorrelyceAppComponent uses them to fill the activity with its own
 * singletons. Each write is a plain field assignment, so the target fields must stay non-private
 * and in this package.
 */
package fr.dalrolix.lec;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import fr.dalrolix.lec.downloadmanager.TasksManager;
import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.network.ChangeableBaseUrl;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CorrelyceLauncherActivity_MembersInjector implements MembersInjector<CorrelyceLauncherActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<FirebaseComponent> firebaseComponentProvider;

  private final Provider<ChangeableBaseUrl> changeableBaseUrlProvider;

  private final Provider<TasksManager> tasksManagerProvider;

  public CorrelyceLauncherActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<FirebaseComponent> firebaseComponentProvider,
      Provider<ChangeableBaseUrl> changeableBaseUrlProvider,
      Provider<TasksManager> tasksManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.firebaseComponentProvider = firebaseComponentProvider;
    this.changeableBaseUrlProvider = changeableBaseUrlProvider;
    this.tasksManagerProvider = tasksManagerProvider;
  }

  // Static entry point equivalent to the constructor; it stores the providers without resolving
  // any of them.
  public static MembersInjector<CorrelyceLauncherActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<FirebaseComponent> firebaseComponentProvider,
      Provider<ChangeableBaseUrl> changeableBaseUrlProvider,
      Provider<TasksManager> tasksManagerProvider) {
    return new CorrelyceLauncherActivity_MembersInjector(androidInjectorProvider, firebaseComponentProvider, changeableBaseUrlProvider, tasksManagerProvider);
  }

  // Calls get() on every provider each time, so an unscoped provider yields a new object per
  // injection; the four writes run in a fixed order but none reads another.
  @Override
  public void injectMembers(CorrelyceLauncherActivity instance) {
    injectAndroidInjector(instance, androidInjectorProvider.get());
    injectFirebaseComponent(instance, firebaseComponentProvider.get());
    injectChangeableBaseUrl(instance, changeableBaseUrlProvider.get());
    injectTasksManager(instance, tasksManagerProvider.get());
  }

  // No null check is made, so whatever is passed, including null, is stored as is.
  public static void injectAndroidInjector(CorrelyceLauncherActivity instance,
      DispatchingAndroidInjector<Object> androidInjector) {
    instance.androidInjector = androidInjector;
  }

  public static void injectFirebaseComponent(CorrelyceLauncherActivity instance,
      FirebaseComponent firebaseComponent) {
    instance.firebaseComponent = firebaseComponent;
  }

  public static void injectChangeableBaseUrl(CorrelyceLauncherActivity instance,
      ChangeableBaseUrl changeableBaseUrl) {
    instance.changeableBaseUrl = changeableBaseUrl;
  }

  public static void injectTasksManager(CorrelyceLauncherActivity instance,
      TasksManager tasksManager) {
    instance.tasksManager = tasksManager;
  }
}
