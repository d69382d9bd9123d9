/*
 * Keeps the app's recorded network type current by reading the active network on each connectivity
 * broadcast and passing its type to App.updateNetworkType.
 */
package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orhanobut.logger.Logger;

import in.fenravo.App;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        //check network changes, update network type and state
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            App.getInstance().updateNetworkType(networkInfo.getType());

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.t("NetworkStateReceiver").d("Have Wifi Connection");
            } else {
                Logger.t("NetworkStateReceiver").d("Don't have Wifi Connection");
            }
        } else {
            // When there is no active network, or one that is neither connected nor connecting,
            // -100 is recorded instead of a real type. The Wi-Fi check above only affects logging.
            App.getInstance().updateNetworkType(-100);
        }
    }
}
