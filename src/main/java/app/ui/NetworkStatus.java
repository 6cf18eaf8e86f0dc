/*
 * Answers connectivity questions from the app context's ConnectivityManager, and reports no
 * connection whenever that context or manager is missing.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/** Connectivity of the device. */
public class NetworkStatus {
    /** Wi-Fi (1), mobile (2) or either (3): whether such a network is connected. */
    public static boolean isNetworkAvailable(int types) {
        ConnectivityManager cm = manager();
        if (cm == null) {
            return false;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return false;
        }
        int type = active.getType();
        // Ethernet shares the Wi-Fi bit; every other type is tested against bit 2. So types 1 on a
        // mobile network gives false, and types 3 gives true on any connected network.
        boolean wifi = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
        return wifi ? (types & 1) != 0 : (types & 2) != 0;
    }

    /** Whether a network of the ConnectivityManager type is connected. */
    public static boolean isConnected(int type) {
        ConnectivityManager cm = manager();
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private static ConnectivityManager manager() {
        Context context = KonyMain.getAppContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
