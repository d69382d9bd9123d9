package com.alsatec.center.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

public class FPushDaemonService extends Service {
    private static final String TAG = "FP.DaemonService";

    public class DaemonBinder extends Binder {
        public FPushDaemonService getService() {
            return FPushDaemonService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log("FPushDaemonService: onBind()");
        return new DaemonBinder();
    }

    @Override
    public void onDestroy() {
        log("FPushDaemonService: onDestroy()");
        super.onDestroy();
    }

    private static void log(String msg) {
        Logger.t(TAG).i(msg);
    }

}
