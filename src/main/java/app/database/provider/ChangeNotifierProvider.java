/*
 * Factory contract for obtaining a UriNotifier; ChangeNotifierFactory supplies the batching
 * implementation.
 */
package app.database.provider;

public interface ChangeNotifierProvider {
    UriNotifier createNotifier();
}
