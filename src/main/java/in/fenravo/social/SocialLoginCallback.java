/*
 * Receives login results, login failures and later changes to the signed-in user.
 */
package in.fenravo.social;

import in.fenravo.bean.UserInfo;
import in.fenravo.social.entities.SocialError;

public interface SocialLoginCallback {
    void onLoginSuccess(UserInfo user);
    void onLoginFailed(SocialError error);
    void onUserInfoChanged(UserInfo user);
}
