/*
 * Asks the app's own update server for the latest version. checkUpdate starts an UpdateCheckTask,
 * which serializes device and app details from AppInfoCollector to JSON. The task sends the JSON
 * through the Retrofit UpdateApi synchronously on the background thread and delivers the parsed
 * UpdateInfo to the listener on the main thread. A failed request or an empty body becomes the
 * empty info from createEmptyInfo.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.alsatec.center.CenterConfig;
import com.alsatec.center.device.AppInfoCollector;
import com.alsatec.center.payload.AppInfo;
import com.alsatec.center.update.UpdateSource.UpdateResultListener;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUpdateSource implements UpdateSource {
    private static final String TAG = "Update.FineUpdateSource";
    private final UpdateApi api;
    private Retrofit retrofit;
    private Context context;
    private UpdateResultListener listener;

    public RetrofitUpdateSource(Context context, UpdateResultListener listener) {
        this.context = context.getApplicationContext();
        // The base URL is read from CenterConfig once, at construction, and Gson converts the
        // response body into UpdateInfo.
        retrofit = new Retrofit.Builder()
                .baseUrl(CenterConfig.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(UpdateApi.class);

        setListener(listener);
    }

    @Override
    public void checkUpdate() {
        // execute() uses AsyncTask's default serial executor, so checks queue behind one another
        // instead of replacing each other.
        new UpdateCheckTask().execute();
    }

    @Override
    public void setListener(UpdateResultListener listener) {
        this.listener = listener;
    }

    public UpdateInfo createEmptyInfo() {
        UpdateInfo info = new UpdateInfo();
        info.setDownloadUrl("");
        info.setPackageName("");
        info.setChangelog("");
        info.setVersionCode(0);
        info.setVersionName("");

        return info;
    }

    private class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(Void... params) {
            AppInfo info = AppInfoCollector.collect(context);
            String json = new Gson().toJson(info);
            UpdateInfo result;
            try {
                Logger.t(TAG).e("doInBackground: segit nd request for update: " + json);
                // body() is null for a non-success HTTP response; onPostExecute replaces that with
                // empty info.
                result = api.checkUpdate(json).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.t(TAG).e("doInBackground: request update failed: " + e.getMessage());
                result = createEmptyInfo();
            }

            return result;
        }

        @Override
        protected void onPostExecute(UpdateInfo updateInfo) {
            Logger.t(TAG).e("onPostExecute: result: " + updateInfo);
            if (updateInfo == null) {
                updateInfo = createEmptyInfo();
            }
            
            // With no listener set, the result is dropped.
            if (listener != null) {
                listener.onResult(updateInfo);
            }
        }
    }
}
