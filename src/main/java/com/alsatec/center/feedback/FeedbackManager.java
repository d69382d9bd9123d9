package com.alsatec.center.feedback;

import android.content.Context;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.device.AppInfoCollector;
import com.alsatec.center.push.prefs.SharedPrefsHelper;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the user's feedback to the center host. The logged-in account goes with it, so replies
 * can come back as message notifications.
 */
public class FeedbackManager {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends in the background; the callback, when given, hears the result. A null title or
     * contact is left out.
     */
    public static void sendFeedback(Context context, String title, String content, String contact, Callback callback) {
        FormBody.Builder form = new FormBody.Builder()
                .add("accountId", String.valueOf(SharedPrefsHelper.getInt2(context, "fenravo_prefs", "login_account_id", 0)))
                .add("content", content);
        if (title != null) {
            form.add("title", title);
        }
        if (contact != null) {
            form.add("contact", contact);
        }
        Request request = new Request.Builder()
                .url(HttpUrl.get(CenterConfig.getUrl()).resolve("feedback/create"))
                .header("head_info", new Gson().toJson(AppInfoCollector.collect(context)))
                .post(form.build())
                .build();
        client.newCall(request).enqueue(callback != null ? callback : new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("sendFeedback failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.d("sendFeedback: " + response.code());
                response.close();
            }
        });
    }
}
