/*
 * On each FCM token refresh, reads the token last stored under "fcm_token" in "fenravo_prefs" and
 * reports the new one to the server. It calls registerToken when nothing is stored, and
 * updateToken with the old and new token otherwise. Responses are observed on the main thread. The
 * new token is written back to prefs only when the server reports success, so the stored value is
 * the token the server last accepted through this service.
 */
package in.fenravo.social.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.utils.PrefsUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Keeps the server's copy of this device's FCM token in step with "fcm_token" in "fenravo_prefs".
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Log the refresh without the token itself
        Logger.i("FCM Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String refreshedToken) {
        // The empty default makes a missing key and an empty stored string take the same path:
        // both register instead of update.
        String oldToken = PrefsUtils.getString(this, "fenravo_prefs", "fcm_token", "");
        if (TextUtils.isEmpty(oldToken)) {
            // No token stored yet.
            App.getInstance().getDataStore()
                    .registerToken(refreshedToken)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are dropped, so prefs keep their earlier value, and the next
                        // refresh registers again or sends the same old token.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ServerResponse s) {
                            handleResponse(s);
                        }

                        public void handleResponse(ServerResponse s) {
                            if (s.getSuccess()) {
                                PrefsUtils.putString(getApplicationContext(), "fenravo_prefs", "fcm_token", refreshedToken);
                            }
                        }
                    });
        } else {
            // The stored token goes as the old value so the server can replace it with
            // refreshedToken.
            App.getInstance().getDataStore()
                    .updateToken(oldToken, refreshedToken)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ServerResponse s) {
                            handleResponse(s);
                        }

                        public void handleResponse(ServerResponse s) {
                            // Saving only on success keeps prefs and server in step: after a
                            // failed update, the next refresh still sends the token the server
                            // knows.
                            if (s.getSuccess()) {
                                PrefsUtils.putString(getApplicationContext(), "fenravo_prefs", "fcm_token", refreshedToken);
                            }
                        }
                    });
        }
    }
}
