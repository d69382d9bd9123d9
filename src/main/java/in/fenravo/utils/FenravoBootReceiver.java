/*
 * Starts the push service through PushController when the device finishes booting or the user
 * unlocks the screen. Both actions trigger the same start call, and any other action is only
 * logged.
 */
package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.alsatec.center.push.PushController;

public class FenravoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d("onReceive action = " + action);
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 开机启动完成后，要做的事情
            PushController.start(context);

        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // 解锁后，要做的事情
            PushController.start(context);
        }
    }
}
