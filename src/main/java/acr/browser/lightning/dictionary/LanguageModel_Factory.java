/*
 * Creates LanguageModel instances from two injected providers, one for UserPreferences and one for
 * the Application. The constructor and create() only store the providers, and get() reads both on
 * each call before handing them to newInstance, which builds a new model.
 */
package acr.browser.lightning.dictionary;

import acr.browser.lightning.preference.UserPreferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageModel_Factory implements Factory<LanguageModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<Application> applicationProvider;

  public LanguageModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<Application> applicationProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LanguageModel get() {
    // Arguments go in constructor order, preferences first and application second, and Java
    // evaluates them left to right, so the preferences provider is read before the application
    // provider.
    return newInstance(userPreferencesProvider.get(), applicationProvider.get());
  }

  public static LanguageModel_Factory create(Provider<UserPreferences> userPreferencesProvider,
      Provider<Application> applicationProvider) {
    return new LanguageModel_Factory(userPreferencesProvider, applicationProvider);
  }

  public static LanguageModel newInstance(UserPreferences userPreferences, Application application) {
    return new LanguageModel(userPreferences, application);
  }
}
