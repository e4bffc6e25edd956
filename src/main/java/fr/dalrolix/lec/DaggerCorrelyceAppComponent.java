/*
 * Builds the app's object graph from three bound values (Application, ChangeableBaseUrl and a
 * String base URL) and two modules. It injects CorrelyceApplication, CorrelyceLauncherActivity,
 * UpgradeActivity and CorrelyceFirebaseMessagingService. initialize wires providers once, in
 * dependency order: OkHttp client and Gson converter, then the Retrofit client, then
 * CatalogueService, then FirebaseComponent and TasksManager, each wrapped in DoubleCheck so one
 * instance is shared for the component's lifetime. Activities and the service reach the graph
 * through a class-keyed map of subcomponent factories held by a DispatchingAndroidInjector. Their
 * subcomponents are inner classes that read the outer providers directly.
 */
package fr.dalrolix.lec;

import android.app.Application;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import fr.dalrolix.lec.downloadmanager.TasksManager;
import fr.dalrolix.lec.firebase.FirebaseComponent;
import fr.dalrolix.lec.network.CatalogueService;
import fr.dalrolix.lec.network.ChangeableBaseUrl;
import fr.dalrolix.lec.network.NetworkModule;
import fr.dalrolix.lec.network.NetworkModule_ProvideCatalogueServiceFactory;
import fr.dalrolix.lec.network.NetworkModule_ProvideClientFactory;
import fr.dalrolix.lec.network.NetworkModule_ProvideGsonConverterFactoryFactory;
import fr.dalrolix.lec.network.NetworkModule_ProvideOkHttpFactory;
import fr.dalrolix.lec.service.CorrelyceFirebaseMessagingService;
import fr.dalrolix.lec.service.CorrelyceFirebaseMessagingService_MembersInjector;
import fr.dalrolix.lec.service.ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerCorrelyceAppComponent implements CorrelyceAppComponent {
  // Same object that changeableBaseUrlProvider holds; the launcher activity reads this field
  // directly rather than going through the provider.
  private final ChangeableBaseUrl changeableBaseUrl;

  // Returns a new subcomponent factory on every get(); this provider and the next two are the
  // values of the injector map.
  private Provider<ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent.Factory> correlyceLauncherActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent.Factory> upgradeActivitySubcomponentFactoryProvider;

  private Provider<ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent.Factory> correlyceFirebaseMessagingServiceSubcomponentFactoryProvider;

  private Provider<OkHttpClient> provideOkHttpProvider;

  private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

  private Provider<ChangeableBaseUrl> changeableBaseUrlProvider;

  private Provider<CatalogueService> provideCatalogueServiceProvider;

  private Provider<FirebaseComponent> provideFirebaseComponentProvider;

  // Wraps the String passed to downloadManagerBaseUrl; only TasksManager consumes it, separate
  // from the ChangeableBaseUrl fed to Retrofit and FirebaseComponent.
  private Provider<String> baseUrlProvider;

  private Provider<TasksManager> provideTasksManagerProvider;

  private Provider<Retrofit> provideClientProvider;

  private DaggerCorrelyceAppComponent(NetworkModule networkModuleParam,
      CorrelyceModule correlyceModuleParam, Application applicationParam,
      ChangeableBaseUrl changeableBaseUrlParam, String baseUrlParam) {
    this.changeableBaseUrl = changeableBaseUrlParam;
    initialize(networkModuleParam, correlyceModuleParam, applicationParam, changeableBaseUrlParam, baseUrlParam);

  }

  // The only way to obtain a component; all three builder values must be set before build().
  public static CorrelyceAppComponent.Builder builder() {
    return new Builder();
  }

  // Three entries, sized up front with newMapBuilder(3); the raw Provider casts let the specific
  // subcomponent factory types fit the wildcard value type.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(3).put(CorrelyceLauncherActivity.class, (Provider) correlyceLauncherActivitySubcomponentFactoryProvider).put(UpgradeActivity.class, (Provider) upgradeActivitySubcomponentFactoryProvider).put(CorrelyceFirebaseMessagingService.class, (Provider) correlyceFirebaseMessagingServiceSubcomponentFactoryProvider).build();
  }

  // Builds a new map and a new DispatchingAndroidInjector on each call, with an empty string-keyed
  // map alongside the class-keyed one. Each caller therefore gets its own injector instance,
  // though all share the same factory providers.
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  // Order matters: each create(...) captures the provider fields as they are at that moment, so a
  // provider must be assigned before any line that passes it on, or the dependent factory would
  // hold null. For example, provideClientProvider needs provideOkHttpProvider,
  // provideGsonConverterFactoryProvider and changeableBaseUrlProvider already set.
  @SuppressWarnings("unchecked")
  private void initialize(final NetworkModule networkModuleParam,
      final CorrelyceModule correlyceModuleParam, final Application applicationParam,
      final ChangeableBaseUrl changeableBaseUrlParam, final String baseUrlParam) {
    // Anonymous providers rather than DoubleCheck: each get() creates a fresh factory, which has
    // no fields of its own to share.
    this.correlyceLauncherActivitySubcomponentFactoryProvider = new Provider<ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent.Factory>() {
      @Override
      public ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent.Factory get(
          ) {
        return new CorrelyceLauncherActivitySubcomponentFactory();
      }
    };
    this.upgradeActivitySubcomponentFactoryProvider = new Provider<ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent.Factory>() {
      @Override
      public ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent.Factory get(
          ) {
        return new UpgradeActivitySubcomponentFactory();
      }
    };
    this.correlyceFirebaseMessagingServiceSubcomponentFactoryProvider = new Provider<ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent.Factory>() {
      @Override
      public ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent.Factory get(
          ) {
        return new CorrelyceFirebaseMessagingServiceSubcomponentFactory();
      }
    };
    // DoubleCheck makes the first get() build the object and later calls return that same one,
    // with locking so that concurrent first callers also share it.
    this.provideOkHttpProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpFactory.create(networkModuleParam));
    this.provideGsonConverterFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideGsonConverterFactoryFactory.create(networkModuleParam));
    // InstanceFactory just returns the bound builder value, so no caching wrapper is needed.
    this.changeableBaseUrlProvider = InstanceFactory.create(changeableBaseUrlParam);
    this.provideClientProvider = DoubleCheck.provider(NetworkModule_ProvideClientFactory.create(networkModuleParam, provideOkHttpProvider, provideGsonConverterFactoryProvider, changeableBaseUrlProvider));
    this.provideCatalogueServiceProvider = DoubleCheck.provider(NetworkModule_ProvideCatalogueServiceFactory.create(networkModuleParam, provideClientProvider));
    // FirebaseComponent and TasksManager share the same cached CatalogueService, which in turn is
    // built on the one cached Retrofit client.
    this.provideFirebaseComponentProvider = DoubleCheck.provider(CorrelyceModule_ProvideFirebaseComponentFactory.create(correlyceModuleParam, provideCatalogueServiceProvider, changeableBaseUrlProvider));
    this.baseUrlProvider = InstanceFactory.create(baseUrlParam);
    this.provideTasksManagerProvider = DoubleCheck.provider(CorrelyceModule_ProvideTasksManagerFactory.create(correlyceModuleParam, provideCatalogueServiceProvider, baseUrlProvider));
  }

  @Override
  public void inject(CorrelyceApplication correlyceaApplication) {
    injectCorrelyceApplication(correlyceaApplication);
  }

  // The same CorrelyceApplication gets two separately built dispatching injectors, one for the
  // DaggerApplication base field and one for applicationInjector.
  private CorrelyceApplication injectCorrelyceApplication(CorrelyceApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    CorrelyceApplication_MembersInjector.injectApplicationInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  // Collects the three bound values; each setter rejects null immediately with
  // NullPointerException, and a later call overwrites an earlier one.
  private static final class Builder implements CorrelyceAppComponent.Builder {
    private Application application;

    private ChangeableBaseUrl changeableBaseUrl;

    private String baseUrl;

    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public Builder changeableBaseUrl(ChangeableBaseUrl changeableBaseUrl) {
      this.changeableBaseUrl = Preconditions.checkNotNull(changeableBaseUrl);
      return this;
    }

    @Override
    public Builder downloadManagerBaseUrl(String baseUrl) {
      this.baseUrl = Preconditions.checkNotNull(baseUrl);
      return this;
    }

    /**
     * Throws IllegalStateException naming the type of the first value never set, checked in the
     * order Application, ChangeableBaseUrl, String; new module instances are created on each
     * build.
     */
    @Override
    public CorrelyceAppComponent build() {
      Preconditions.checkBuilderRequirement(application, Application.class);
      Preconditions.checkBuilderRequirement(changeableBaseUrl, ChangeableBaseUrl.class);
      Preconditions.checkBuilderRequirement(baseUrl, String.class);
      return new DaggerCorrelyceAppComponent(new NetworkModule(), new CorrelyceModule(), application, changeableBaseUrl, baseUrl);
    }
  }

  // Inner (non-static) so that the subcomponents it creates can read the outer component's
  // providers; a null activity is rejected before anything is built.
  private final class CorrelyceLauncherActivitySubcomponentFactory implements ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent create(
        CorrelyceLauncherActivity activity) {
      Preconditions.checkNotNull(activity);
      return new CorrelyceLauncherActivitySubcomponentImpl(activity);
    }
  }

  private final class CorrelyceLauncherActivitySubcomponentImpl implements ActivityBindingModule_ContributeCorrelyceLauncherActivity.CorrelyceLauncherActivitySubcomponent {
    private CorrelyceLauncherActivitySubcomponentImpl(CorrelyceLauncherActivity activity) {

    }

    @Override
    public void inject(CorrelyceLauncherActivity activity) {
      injectCorrelyceLauncherActivity(activity);
    }

    /**
     * Uses the static setters of CorrelyceLauncherActivity_MembersInjector with the outer
     * singletons, so FirebaseComponent and TasksManager are the component-wide instances rather
     * than new ones per activity; the dispatching injector is built fresh for each injection.
     */
    private CorrelyceLauncherActivity injectCorrelyceLauncherActivity(
        CorrelyceLauncherActivity instance) {
      CorrelyceLauncherActivity_MembersInjector.injectAndroidInjector(instance, DaggerCorrelyceAppComponent.this.getDispatchingAndroidInjectorOfObject());
      CorrelyceLauncherActivity_MembersInjector.injectFirebaseComponent(instance, provideFirebaseComponentProvider.get());
      CorrelyceLauncherActivity_MembersInjector.injectChangeableBaseUrl(instance, changeableBaseUrl);
      CorrelyceLauncherActivity_MembersInjector.injectTasksManager(instance, provideTasksManagerProvider.get());
      return instance;
    }
  }

  private final class UpgradeActivitySubcomponentFactory implements ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent create(
        UpgradeActivity activity) {
      Preconditions.checkNotNull(activity);
      return new UpgradeActivitySubcomponentImpl(activity);
    }
  }

  private final class UpgradeActivitySubcomponentImpl implements ActivityBindingModule_ContributeUpgradeActivity.UpgradeActivitySubcomponent {
    private UpgradeActivitySubcomponentImpl(UpgradeActivity activity) {

    }

    /**
     * Injects nothing: UpgradeActivity gets no members from this component, but the subcomponent
     * still backs its entry in the injector map.
     */
    @Override
    public void inject(UpgradeActivity activity) {
    }
  }

  private final class CorrelyceFirebaseMessagingServiceSubcomponentFactory implements ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent.Factory {
    @Override
    public ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent create(
        CorrelyceFirebaseMessagingService service) {
      Preconditions.checkNotNull(service);
      return new CorrelyceFirebaseMessagingServiceSubcomponentImpl(service);
    }
  }

  private final class CorrelyceFirebaseMessagingServiceSubcomponentImpl implements ServiceBindingModule_ContributeCorrelyceFirebaseMessagingService.CorrelyceFirebaseMessagingServiceSubcomponent {
    private CorrelyceFirebaseMessagingServiceSubcomponentImpl(CorrelyceFirebaseMessagingService service) {

    }

    @Override
    public void inject(CorrelyceFirebaseMessagingService service) {
      injectCorrelyceFirebaseMessagingService(service);
    }

    /**
     * The messaging service receives only the shared CatalogueService singleton.
     */
    private CorrelyceFirebaseMessagingService injectCorrelyceFirebaseMessagingService(
        CorrelyceFirebaseMessagingService instance) {
      CorrelyceFirebaseMessagingService_MembersInjector.injectCatalogueService(instance, provideCatalogueServiceProvider.get());
      return instance;
    }
  }
}
