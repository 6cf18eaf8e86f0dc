package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/** Whether the device has a connected network. */
public class NetworkStatus {
    /** Any network (3), or one of ConnectivityManager's types (TYPE_MOBILE 0, TYPE_WIFI 1). */
    public static final int ANY = 3;

    public static boolean isNetworkAvailable(int type) {
        Context context = KonyMain.getAppContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return type == ANY || info.getType() == type;
    }
}
