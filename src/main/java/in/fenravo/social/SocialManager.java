/*
 * Turns Facebook and Google sign-in outcomes into app user registration, and passes login, logout
 * and profile events to the registered SocialLoginCallback listeners. On a Facebook success it
 * asks the Graph API for the profile, maps it to a UserInfo, looks up the device address off the
 * main thread and hands the user to SocialManager2 for registration. A Google success joins the
 * same path directly. Failures become SocialError values with a code and a message, go to every
 * listener and usually show a toast. The listener list is created on the first register or
 * unregister and dropped by release(), which also clears the context.
 */
package in.fenravo.social;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.FacebookCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.UserInfoMapper;
import in.fenravo.social.entities.FbProfile;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SocialManager implements FacebookCallback<com.facebook.login.LoginResult> {

    private Context context;
    private List<SocialLoginCallback> callbacks;

    public SocialManager(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(final com.facebook.login.LoginResult loginResult) {
        Logger.t("SocialCallBack").d("facebook login onSuccess user id: " + loginResult.getAccessToken().getUserId());
        // The requested field names are gathered into a Bundle, which the Graph request sends as
        // its parameters; the request path is the logged-in user's id.
        Bundle parameters = new FbProfile.Properties.Builder()
                .addField("id")
                .addField("name")
                .addField("picture")
                .addField("gender")
                .addField("locale")
                .addField("link")
                .addField("age_range")
                .addField("timezone")
                .addField("verified")
                .addField("email")
                .addField("cover")
                .build().getBundle();
        // Fetches the listed profile fields. An error reply, an empty response or a parse failure is
        // reported as error code 100, and no user is registered.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), loginResult.getAccessToken().getUserId(), parameters, HttpMethod.GET, response -> {
            if (response.getError() != null) {
                onError(new FacebookException(response.getError().getErrorMessage()));
                return;
            }
            // The raw response text is what gets parsed, not the SDK's parsed JSON object.
            String jsonString = response.getRawResponse();
            Logger.d("onCompleted json : " + jsonString);
            if (TextUtils.isEmpty(jsonString)){
                onError(new FacebookException("server json is null"));
                return;
            }
            FbProfile fbProfile = null;
            try {
                fbProfile = JsonUtils.fromJson(jsonString, FbProfile.class);
            } catch (Exception e) {
                onError(new FacebookException("parse json failed"));
                e.printStackTrace();
            }
            if (fbProfile != null){
                // UserInfoMapper turns the profile into the app's user model before the address
                // lookup.
                saveUserWithAddress(UserInfoMapper.fromFbProfile(fbProfile));
            }
        });
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Logger.t("SocialCallBack").d("facebook login onCancel ");
        SocialError error = new SocialError();
        error.setErrorMsg("Login facebook error, user cancel");
        // Codes: 100 for Facebook errors, 101 for a logout failure and 102 for a cancel; Google
        // failures pass their own status code.
        error.setErrorCode(102);
        notifyLoginFailed(error);
    }

    @Override
    public void onError(FacebookException exception) {
        Logger.t("SocialCallBack").d("facebook login onError " + exception);
        SocialError error = new SocialError();
        error.setErrorMsg(exception.getMessage());
        error.setErrorCode(100);
        notifyLoginFailed(error);
    }

    public void onGoogleSuccess(GoogleSignInResult result) {
        Logger.v("Google+ login onSuccess: " + result.getStatus());
        // A Google account skips the profile request and goes straight to the address lookup and
        // registration.
        saveUserWithAddress(UserInfoMapper.fromGoogleAccount(result.getSignInAccount()));
    }

    public void onGoogleFailure(Status status) {
        Logger.v("Google+ login failed: " + status);
        SocialError socialError = new SocialError();
        socialError.setErrorMsg(status.getStatusMessage());
        socialError.setErrorCode(status.getStatusCode());
        notifyLoginFailed(socialError);
    }

    /**
     * Registration waits for the address lookup. A failure in the lookup is printed and the user
     * is registered without an address.
     */
    private void saveUserWithAddress(final UserInfo userInfo) {
        Observable.just("getAddress")
                .subscribeOn(Schedulers.io())
                .map(s -> AppUtils.getAddress(context))
                .subscribe(
                        address -> {
                            // Nothing moves the result back to the main thread, so both branches
                            // run on the io thread and registerUser is called off the main thread.
                            userInfo.setRealArea(address);
                            SocialManager2.getInstance().registerUser(context, userInfo);
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            SocialManager2.getInstance().registerUser(context, userInfo);
                        }
                );
    }

    public void notifyLoginFailed(SocialError error) {
        // The list is null until a callback is registered and again after release(), so both
        // checks guard the loop.
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialLoginCallback callback : callbacks) {
                    callback.onLoginFailed(error);
                }
            }
        }
        // After release() the context is null, so the toast is skipped.
        if (context != null && context.getResources() != null) {
            Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onLogoutSuccess() {
        // Stored user data is cleared first, so each listener's onLoginSuccess receives whatever
        // SocialManager2 reports once the user has been set to null.
        SocialUtil.clearUserInfo(context);
        SocialManager2.getInstance().setUserInfo(context, (UserInfo) null);
        if (callbacks != null && !callbacks.isEmpty()) {
            for (SocialLoginCallback callback : callbacks) {
                callback.onLoginSuccess(SocialManager2.getInstance().getUserInfo());
            }
        }
        Toast.makeText(context, R.string.user_logout_success, Toast.LENGTH_SHORT).show();
    }

    public void onLogoutFailed() {
        if (callbacks != null && !callbacks.isEmpty()) {
            SocialError error = new SocialError();
            error.setErrorMsg("logout failed, unkown error");
            error.setErrorCode(101);
            for (SocialLoginCallback callback : callbacks) {
                callback.onLoginFailed(error);
            }
        }
        Toast.makeText(context, R.string.user_logout_failed, Toast.LENGTH_SHORT).show();
    }

    public void onUserInfoChanged(UserInfo userInfo) {
        if (callbacks != null && !callbacks.isEmpty()) {
            for (SocialLoginCallback callback : callbacks) {
                callback.onUserInfoChanged(userInfo);
            }
        }
    }

    public void onLoginSuccess() {
        if (callbacks != null && !callbacks.isEmpty()) {
            for (SocialLoginCallback callback : callbacks) {
                callback.onLoginSuccess(SocialManager2.getInstance().getUserInfo());
            }
        }
        // The success toast appears only for a user with a third-party account id, and the current
        // user must be non-null here.
        if (!TextUtils.isEmpty(SocialManager2.getInstance().getUserInfo().getThirdAccountId())) {
            Toast.makeText(context, R.string.user_login_success, Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginFailed(SocialError error, UserInfo userInfo) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialLoginCallback callback : callbacks) {
                    callback.onLoginFailed(error);
                }
            }
        }
        // userInfo must not be null, and the failure toast is shown only when it carries a
        // third-party account id.
        if (!TextUtils.isEmpty(userInfo.getThirdAccountId())) {
            Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerCallback(SocialLoginCallback callback) {
        ensureCallbacks();
        // Duplicates, judged by equals, are ignored, so a listener registered twice is still
        // notified once.
        if (!callbacks.contains(callback)) {
            Logger.d("registerCallback: " + callback);
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(SocialLoginCallback callback) {
        ensureCallbacks();
        synchronized (callbacks) {
            // Removing a callback that was never registered does nothing.
            if (callbacks.contains(callback)) {
                Logger.d("unregisterCallback " + callback);
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Synchronized on the manager, so two first registrations cannot each create a list; it runs
     * before register and unregister touch the list.
     */
    private synchronized void ensureCallbacks() {
        Logger.d("checkCallbacksNotNull " + callbacks);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
    }

    public void release() {
        // After release(), a later registerCallback builds a new, empty list.
        context = null;
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
    }

}
