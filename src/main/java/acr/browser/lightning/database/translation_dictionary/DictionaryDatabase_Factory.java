/*
 * Supplies DictionaryDatabase instances through a Factory that holds a Provider of the
 * Application. Construction only stores the provider.
 */
package acr.browser.lightning.database.translation_dictionary;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DictionaryDatabase_Factory implements Factory<DictionaryDatabase> {
  private final Provider<Application> applicationProvider;

  public DictionaryDatabase_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DictionaryDatabase get() {
    // The Application is requested from the provider on every call rather than once at
    // construction, so whatever the provider returns at that moment is used for the new database.
    return newInstance(applicationProvider.get());
  }

  public static DictionaryDatabase_Factory create(Provider<Application> applicationProvider) {
    return new DictionaryDatabase_Factory(applicationProvider);
  }

  public static DictionaryDatabase newInstance(Application application) {
    return new DictionaryDatabase(application);
  }
}
