/*
 * Builds a FavouritesDatabase from an Application taken from a stored Provider. get() reads the
 * provider on each call and passes the result to newInstance, which constructs a new database
 * every time.
 */
package acr.browser.lightning.database.favourites;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavouritesDatabase_Factory implements Factory<FavouritesDatabase> {
  private final Provider<Application> applicationProvider;

  public FavouritesDatabase_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FavouritesDatabase get() {
    return newInstance(applicationProvider.get());
  }

  public static FavouritesDatabase_Factory create(Provider<Application> applicationProvider) {
    return new FavouritesDatabase_Factory(applicationProvider);
  }

  /**
   * Constructs the database straight from an Application already in hand, touching no provider;
   * get() delegates here.
   */
  public static FavouritesDatabase newInstance(Application application) {
    return new FavouritesDatabase(application);
  }
}
