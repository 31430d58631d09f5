/*
 * Receives the Network that NetworkTransport reports once it is available.
 */
package net.renvanix;

import android.net.Network;

public interface NetworkAvailableListener {
    void OnNetworkAvailable(final Network network);
}
