/*
 * Stand-in for the advertising-id client library (its ContextProvider), which cannot be had
 * here: hands the client the Android context to work with.
 */
package base.ads.identifier.client;

public interface ContextProvider {
    Object getContext();
}
