/*
 * Builds a BookInitializer from four providers: three supplying Strings for the book type, title
 * and URI, and one supplying the open-book callback. Construction only stores the providers, and
 * each get() call reads all four and constructs a new initializer through newInstance.
 */
package acr.browser.lightning.view;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookInitializer_Factory implements Factory<BookInitializer> {
  private final Provider<String> bookTypeProvider;

  private final Provider<String> bookTitleProvider;

  private final Provider<String> uriProvider;

  private final Provider<BookInitializer.OpenBookCallback> openBookCallbackProvider;

  /**
   * The three String providers share one type, so only their position tells them apart; swapping
   * any two here or in create() still compiles but silently mixes up type, title and URI.
   */
  public BookInitializer_Factory(Provider<String> bookTypeProvider,
      Provider<String> bookTitleProvider, Provider<String> uriProvider,
      Provider<BookInitializer.OpenBookCallback> openBookCallbackProvider) {
    this.bookTypeProvider = bookTypeProvider;
    this.bookTitleProvider = bookTitleProvider;
    this.uriProvider = uriProvider;
    this.openBookCallbackProvider = openBookCallbackProvider;
  }

  @Override
  public BookInitializer get() {
    // Providers are read left to right in type, title, URI, callback order, matching the parameter
    // order of the BookInitializer constructor.
    return newInstance(bookTypeProvider.get(), bookTitleProvider.get(), uriProvider.get(), openBookCallbackProvider.get());
  }

  public static BookInitializer_Factory create(Provider<String> bookTypeProvider,
      Provider<String> bookTitleProvider, Provider<String> uriProvider,
      Provider<BookInitializer.OpenBookCallback> openBookCallbackProvider) {
    return new BookInitializer_Factory(bookTypeProvider, bookTitleProvider, uriProvider, openBookCallbackProvider);
  }

  public static BookInitializer newInstance(String bookType, String bookTitle, String uri,
      BookInitializer.OpenBookCallback openBookCallback) {
    return new BookInitializer(bookType, bookTitle, uri, openBookCallback);
  }
}
