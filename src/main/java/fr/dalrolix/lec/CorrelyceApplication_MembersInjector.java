/*
 * Fills both injector fields of the application. injectMembers first sets the base class's
 * injector field, then the subclass's own applicationInjector field, and each value comes from its
 * own provider at injection time.
 */
package fr.dalrolix.lec;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CorrelyceApplication_MembersInjector
    implements MembersInjector<CorrelyceApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Object>> applicationInjectorProvider;

  public CorrelyceApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DispatchingAndroidInjector<Object>> applicationInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.applicationInjectorProvider = applicationInjectorProvider;
  }

  /**
   * This static factory mirrors the constructor.
   */
  public static MembersInjector<CorrelyceApplication> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DispatchingAndroidInjector<Object>> applicationInjectorProvider) {
    return new CorrelyceApplication_MembersInjector(
        androidInjectorProvider, applicationInjectorProvider);
  }

  @Override
  public void injectMembers(CorrelyceApplication instance) {
    // The base-class field is set before the subclass field.
    DaggerApplication_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectApplicationInjector(instance, applicationInjectorProvider.get());
  }

  /**
   * This writes the package-private field directly, so it only compiles from the same package as
   * CorrelyceApplication. Being static, it can be called without an instance of this injector.
   */
  public static void injectApplicationInjector(
      CorrelyceApplication instance, DispatchingAndroidInjector<Object> applicationInjector) {
    instance.applicationInjector = applicationInjector;
  }
}
