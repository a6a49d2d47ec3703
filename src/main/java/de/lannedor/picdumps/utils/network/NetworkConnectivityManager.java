/*
 * Wraps the system ConnectivityManager to answer whether an active network exists and is
 * connected.
 */
package de.lannedor.picdumps.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityManager {
    private ConnectivityManager mConnectivityManager;

    public NetworkConnectivityManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network yields a null NetworkInfo, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
