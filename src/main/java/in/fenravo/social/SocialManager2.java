/*
 * A process-wide singleton that holds the current user and routes social login, logout, sharing
 * and profile updates. init must run first: it creates the SocialManager callback wrapper from the
 * application context and loads the stored user. When no stored user is logged in, it falls back
 * to a second store and then to a new guest that is registered with the server. Login and logout
 * go through SocialUtil with the wrapper, and provider results come back through onActivityResult.
 * Profile setters change the shared userInfo, persist it, and may notify listeners through the
 * wrapper. Several methods use userInfo without a null check, so they need init to have loaded a
 * user.
 */
package in.fenravo.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.facebook.CallbackManager;
import com.alsatec.center.device.DeviceUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SocialManager2 {
    private static SocialManager2 instance;

    /**
     * Null until loadUserInfo or setUserInfo runs. An account id of 0 counts as not logged in.
     */
    private UserInfo userInfo;
    /**
     * Set while a registration request is in flight, so a second registerUser call is dropped.
     * Both result handlers clear it.
     */
    private boolean registering = false;
    private Subscription userSubscription;

    /**
     * Created lazily with the first context that reaches ensureCallbackWrapper. Listeners can
     * register only after it exists.
     */
    private SocialManager callbackWrapper;
    private CallbackManager facebookManager;

    private SocialManager2() {
    }

    public static SocialManager2 getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls create only one
        // instance.
        synchronized (SocialManager2.class) {
            if (instance == null) {
                instance = new SocialManager2();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used so the long-lived wrapper keeps no Activity alive.
        Context appContext = context.getApplicationContext();
        ensureCallbackWrapper(appContext);
        loadUserInfo(appContext);
    }

    private void loadUserInfo(Context context) {
        // The first store is read only when no user is in memory. An in-memory user with id 0 goes
        // straight to the fallback path below.
        if (userInfo == null) {
            userInfo = SocialUtil.loadUserInfo(context, false);
        }

        if (isLoggedIn(context)) {
            SocialUtil.initSocialSession(context, userInfo);
        } else {
            // Not logged in: try the other stored user, else create and register a new one.
            userInfo = SocialUtil.loadUserInfo(context, true);

            if (!isLoggedIn(context)) {
                userInfo = SocialUtil.createGuestUserInfo(context);
                registerUser(context, userInfo);
            }
        }
    }

    public void loginWithType(Context context, int type) {
        // With no network, listeners get a failure with a null error. That lets an open
        // LoginDialog dismiss itself.
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            ensureCallbackWrapper(context);
            callbackWrapper.notifyLoginFailed((SocialError) null);
            return;
        }

        // An existing third-party login makes this return silently, and no callback fires.
        if (isThirdPartyLogin()) {
            return;
        }

        ensureCallbackWrapper(context);
        // Types other than 1 and 2 start nothing and fire no callback.
        switch (type) {
            case 1:
                SocialUtil.loginWithFacebook(context, callbackWrapper);
                break;
            case 2:
                SocialUtil.loginWithGoogle(context, callbackWrapper);
                break;
        }
    }

    /**
     * Account type 0 returns without logging out. Types 1 and 2 log out of the saved provider and
     * reset firstLoginShown, so the first-login alert can appear again.
     */
    public void logout(Context context) {
        if (!AppUtils.isNetworkConnected(context)) {
            // With no network the wrapper reports a logout failure instead of a login failure.
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            ensureCallbackWrapper(context);
            callbackWrapper.onLogoutFailed();
            return;
        } else {
            final int type = userInfo.getAccountType();
            if (type == 0) {
                // Type 0 returns with no callback and leaves firstLoginShown unchanged.
                return;
            } else {
                FenravoUtils.firstLoginShown = false;
            }

            ensureCallbackWrapper(context);
            // A type other than 1 or 2 still resets the first-login flag but starts no logout and
            // fires no callback.
            switch (type) {
                case 1:
                    SocialUtil.logoutFacebook(context, callbackWrapper);
                    break;
                case 2:
                    SocialUtil.logoutGooglePlus(context, callbackWrapper);
                    break;
            }
        }
    }

    public void share(Activity activity, int shareTo, ShareInfo shareInfo) {
        // Null input returns before any tracking, so nothing is reported.
        if (activity == null || shareInfo == null)
            return;

        String shareChannel = "Unknown";
        // An unknown shareTo shares nothing but is still reported, under the channel "Unknown",
        // and logged.
        switch (shareTo) {
            case 1:
                shareChannel = "Facebook";
                SocialUtil.shareByFacebook(activity, shareInfo, facebookManager);
                break;
            case 2:
                shareChannel = "Google+";
                SocialUtil.shareToGooglePlus(activity, shareInfo);
                break;
            case 4:
                shareChannel = "Whatsapp";
                SocialUtil.shareByWhatsApp(activity, shareInfo);
                break;
            case 5:
                shareChannel = "Other";
                SocialUtil.shareToOtherApps(activity, shareInfo);
                break;
            case 6:
                shareChannel = "All";
                SocialUtil.shareToAllApps(activity, shareInfo);
                break;
        }
        reportShare(activity, shareChannel, shareInfo);
        EventTracker.logShare(shareInfo.getFenravoID());
    }

    /**
     * Comment shares are tracked by comment id and all others by Fenravo id. The server report uses
     * action code 3 and is sent only when a user is loaded. Its result and errors are ignored.
     */
    private void reportShare(Context context, String shareChannel, ShareInfo shareInfo) {
        if (shareInfo instanceof CommentShareInfo) {
            StatisticsHelper.trackShareComment(context, ((CommentShareInfo) shareInfo).getCommentId(), shareChannel);
        } else {
            StatisticsHelper.trackShareFenravo(context, shareInfo.getFenravoID(), shareChannel);
        }

        // Report the share action to the server
        if (userInfo != null) {
            // The subscription isn't stored, so release() doesn't cancel a report that is in
            // flight.
            App.getInstance().getDataStore()
                    .postFenravoAction(userInfo.getAccountId(), shareInfo.getFenravoID(), 3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ServerResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(ServerResponse response) {
                        }
                    });
        }
    }

    // UserInfo management
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getUserInfoOrFetch(Context context) {
        // With no user in memory this runs the full load, which may create and register a guest.
        // The returned user can still have account id 0 until that registration completes.
        if (userInfo == null) {
            Logger.e("getUserInfo, not register User!");
            loadUserInfo(context);
        }
        return userInfo;
    }

    public int getAccountId() {
        // 0 when no user is loaded, which matches the not-logged-in value used by isLoggedIn.
        return userInfo == null ? 0 : userInfo.getAccountId();
    }

    public int getAccountType() {
        return userInfo == null ? 0 : userInfo.getAccountType();
    }

    public void setUserInfo(Context context, UserInfo userInfo) {
        // Passing null reloads the user from the second store. If that user isn't logged in, a
        // guest is created, listeners are notified, and the guest is registered. In both branches
        // the reloaded user isn't saved here.
        if (userInfo == null) {
            this.userInfo = SocialUtil.loadUserInfo(context, true);

            if (!isLoggedIn(context)) {
                this.userInfo = SocialUtil.createGuestUserInfo(context);

                if (callbackWrapper != null) {
                    callbackWrapper.onUserInfoChanged(this.userInfo);
                }

                registerUser(context, this.userInfo);
            } else {
                if (callbackWrapper != null) {
                    callbackWrapper.onUserInfoChanged(this.userInfo);
                }
            }
        } else {
            // A non-null user is adopted, saved, and announced to listeners.
            this.userInfo = userInfo;
            SocialUtil.saveUserInfo(context, userInfo);

            if (callbackWrapper != null) {
                callbackWrapper.onUserInfoChanged(userInfo);
            }
        }
    }

    public void setInviteUrl(Context context, String inviteUrl) {
        // Saved at once, so InviteDialog reads the new URL on its next share.
        userInfo.setInviteUrl(inviteUrl);
        SocialUtil.saveUserInfo(context, userInfo);
    }

    /**
     * Only the ten display and location fields are copied. Account id, account type and
     * third-party id stay as they were. Listeners are told only when notify is true and the
     * wrapper exists.
     */
    public void updateUserInfoByAccount(Context context, Account account, boolean notify) {
        Logger.d((Object) ("updateUserInfoByAccount:" + account));
        userInfo.setNickName(account.getNickName());
        userInfo.setUserImage(account.getUserImage());
        userInfo.setUserImageNew(account.getUserImageNew());
        userInfo.setUserImageOriginal(account.getUserImageOriginal());
        userInfo.setSignature(account.getSignature());
        userInfo.setCoverUrl(account.getCoverUrl());
        userInfo.setCoverUrlOriginal(account.getCoverUrlOriginal());
        userInfo.setGender(account.getGender());
        userInfo.setCountry(account.getCountry());
        userInfo.setCity(account.getCity());
        SocialUtil.saveUserInfo(context, userInfo);
        if (notify && callbackWrapper != null) {
            callbackWrapper.onUserInfoChanged(userInfo);
        }
    }

    /**
     * Copies the same ten fields as updateUserInfoByAccount, but from a UserProfile.
     */
    public void updateUserInfoByBaseAccount(Context context, UserProfile account, boolean notify) {
        Logger.d((Object) ("updateUserInfoByBaseAccount:" + account));
        userInfo.setNickName(account.getNickName());
        userInfo.setUserImage(account.getUserImage());
        userInfo.setUserImageNew(account.getUserImageNew());
        userInfo.setUserImageOriginal(account.getUserImageOriginal());
        userInfo.setSignature(account.getSignature());
        userInfo.setCoverUrl(account.getCoverUrl());
        userInfo.setCoverUrlOriginal(account.getCoverUrlOriginal());
        userInfo.setGender(account.getGender());
        userInfo.setCountry(account.getCountry());
        userInfo.setCity(account.getCity());
        SocialUtil.saveUserInfo(context, userInfo);
        if (notify && callbackWrapper != null) {
            callbackWrapper.onUserInfoChanged(userInfo);
        }
    }

    public void registerUser(Context context, UserInfo localUser) {
        Logger.d((Object) ("registerUser registering:" + registering + " localUser:" + localUser));
        // A null user, or a request already in flight, returns without any callback.
        if (localUser == null || registering) {
            return;
        }
        registering = true;
        userSubscription = App.getInstance().getDataStore().registerUser(UserInfo.transferToUser(localUser))
                .observeOn(AndroidSchedulers.mainThread())
                .retry(1L)
                .subscribe(user -> {
                    Logger.d((Object) ("uploadUserInfoToServer success , user:" + user));
                    // The server's user replaces the local guest, which gives userInfo its
                    // server-assigned account id.
                    userInfo = UserInfo.readFromUser(user);
                    SocialUtil.saveUserInfo(context, userInfo);
                    // The flag is cleared before listeners are called, so a listener may start
                    // another registration.
                    registering = false;
                    if (callbackWrapper != null) {
                        callbackWrapper.onLoginSuccess();
                    }
                    logFirstOpen(context, userInfo);
                }, throwable -> {
                    Logger.d((Object) ("uploadUserInfoToServer failed " + throwable));
                    registering = false;
                    if (callbackWrapper != null) {
                        SocialError error = new SocialError();
                        error.setErrorMsg(throwable.getMessage());
                        // The failure callback also gets the local user that failed to register.
                        callbackWrapper.onLoginFailed(error, localUser);
                    }
                });
    }

    private void logFirstOpen(Context context, UserInfo userInfo) {
        // The flag defaults to true and is set false after logging, so the event is sent once
        // until the stored flag is cleared.
        boolean firstOpen = PrefsUtils.getBoolean(context, "common_config", "first_open", true);
        if (firstOpen) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", DeviceUtils.getUuid(context));
            bundle.putString("accountId", String.valueOf(userInfo.getAccountId()));
            bundle.putString("versionCode", "V0.1");
            // The time is in epoch seconds, not milliseconds.
            bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppFirstOpen");
            FirebaseAnalytics.getInstance(context).logEvent("AppFirstOpen", bundle);
            PrefsUtils.putBoolean(context, "common_config", "first_open", false);
        }
    }

    public void updateUserAddress(Context context, final double latitude, final double longitude, final String country, final String city) {
        Logger.d((Object) ("updateUserAddress mUserInfo:" + userInfo + " city:" + city));
        // Users who aren't logged in are skipped entirely: no local change and no request.
        if (isLoggedIn(context)) {
            userInfo.setLat(String.valueOf(latitude));
            userInfo.setLon(String.valueOf(longitude));
            userInfo.setCountry(country);
            userInfo.setCity(city);

            // The request is retried once. Errors are only logged, and the success response is
            // ignored.
            App.getInstance().getDataStore().updateUserAddress(latitude, longitude, country, city, getAccountId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(1L)
                    .subscribe(new rx.Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "");
                        }

                        @Override
                        public void onNext(ServerResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(ServerResponse response) {
                        }
                    });
        }
    }

    public int getUserAge(Context context) {
        // Stored in preferences, apart from userInfo. Returns 0 when never set.
        return PrefsUtils.getInt(context, "social_prefs", "user_age", 0);
    }

    public void setUserAge(Context context, int age) {
        PrefsUtils.putInt(context, "social_prefs", "user_age", age);
    }

    public boolean isThirdPartyLogin() {
        UserInfo info = getUserInfo();
        // A third-party login needs both a non-empty third-party id and a non-zero account id. A
        // registered guest without a third-party id fails this check.
        return info != null && !TextUtils.isEmpty(info.getThirdAccountId()) && info.getAccountId() != 0;
    }

    public boolean isLoggedIn(Context context) {
        UserInfo info = getUserInfo();
        return info != null && info.getAccountId() != 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to SocialUtil even when the wrapper is null. The Facebook manager gets
        // it only if it exists.
        SocialUtil.handleActivityResult(requestCode, resultCode, data, callbackWrapper);
        if (facebookManager != null) {
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private synchronized void ensureCallbackWrapper(Context context) {
        // Only the first context ever used is kept. Later contexts are ignored while the wrapper
        // exists.
        if (callbackWrapper == null) {
            callbackWrapper = new SocialManager(context);
        }
    }

    public void registerCallback(SocialLoginCallback callback) {
        if (callbackWrapper != null) {
            callbackWrapper.registerCallback(callback);
        } else {
            Logger.d((Object) "registerCallback error mCallBackWrapper is null");
        }
    }

    public void unregisterCallback(SocialLoginCallback callback) {
        if (callbackWrapper != null) {
            callbackWrapper.unregisterCallback(callback);
        } else {
            // The log text says register, but it is written on a failed unregister.
            Logger.d((Object) "registerCallback error mCallBackWrapper is null");
        }
    }

    public static void release() {
        if (instance != null) {
            // This cancels a pending registration, so its handlers won't run after release.
            if (instance.userSubscription != null && !instance.userSubscription.isUnsubscribed()) {
                instance.userSubscription.unsubscribe();
            }

            if (instance.callbackWrapper != null) {
                instance.callbackWrapper.release();
                instance.callbackWrapper = null;
            }

            // Dropping the instance makes the next getInstance build a fresh manager. That manager
            // has no user and no wrapper until init runs again.
            instance = null;
        }
    }
}
