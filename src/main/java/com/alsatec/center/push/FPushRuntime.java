package com.alsatec.center.push;

import android.content.Context;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.push.api.PushApi;
import com.alsatec.center.push.api.repository.PushRepository;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the push server client on the center host and hands it to PushManager.
 */
public class FPushRuntime {

    public static synchronized void initialize(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CenterConfig.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        PushManager.init(context, new PushRepository(retrofit.create(PushApi.class)));
    }
}
