/*
 * Builds a BooksDatabase from an Application supplied by a Provider. The provider is stored at
 * construction and read only inside get(), so each get() call fetches the Application then and
 * constructs a new database through newInstance.
 */
package acr.browser.lightning.database.books;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BooksDatabase_Factory implements Factory<BooksDatabase> {
  private final Provider<Application> applicationProvider;

  public BooksDatabase_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BooksDatabase get() {
    return newInstance(applicationProvider.get());
  }

  public static BooksDatabase_Factory create(Provider<Application> applicationProvider) {
    return new BooksDatabase_Factory(applicationProvider);
  }

  public static BooksDatabase newInstance(Application application) {
    return new BooksDatabase(application);
  }
}
