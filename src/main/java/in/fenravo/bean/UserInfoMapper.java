/*
 * Builds a UserInfo from sign-in data, with account type 1 for an FbProfile and 2 for a Google
 * account; other fields keep UserInfo's defaults. The FbProfile path also turns a numeric hour
 * offset into a GMT zone name through toTimeZone.
 */
package in.fenravo.bean;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import in.fenravo.social.entities.FbProfile;

import java.util.Locale;
import java.util.TimeZone;

public class UserInfoMapper {

    public static UserInfo fromFbProfile(final FbProfile profile) {
        final TimeZone zone = toTimeZone(String.valueOf(profile.getTimezone()));
        final UserInfo userInfo = new UserInfo();
        userInfo.setThirdAccountId(profile.getId());
        userInfo.setNickName(profile.getName());
        userInfo.setUserImage(profile.getPicture().getData().getUrl());
        // Only the exact string "male" gives 1; any other text or null gives 0.
        userInfo.setGender(TextUtils.equals(profile.getGender(), "male") ? 1 : 0);
        userInfo.setTimeZone(zone.getDisplayName());
        userInfo.setAccountType(1);
        userInfo.setEmail(profile.getEmail());
        if (profile.getAgeRange() != null) {
            // Stored as "min,max", e.g. 18 and 20 give "18,20"; with no age range the field stays
            // "".
            userInfo.setAgeRange(String.valueOf(profile.getAgeRange().getMin()) + "," + String.valueOf(profile.getAgeRange().getMax()));
        }
        userInfo.setLocation(profile.getLocale());
        userInfo.setSocialLink(profile.getLink());
        return userInfo;
    }

    private static TimeZone toTimeZone(final String text) {
        try {
            // Reads the text as hours, possibly fractional: "5.5" gives 330 minutes and GMT+05:30,
            // and "-3.5" gives -210 and GMT-03:30.
            final int minutes = Math.round(Float.parseFloat(text) * 60);
            final int abs = Math.abs(minutes);
            return TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                    minutes < 0 ? "-" : "+", abs / 60, abs % 60));
        } catch (NumberFormatException e) {
            // Non-numeric text, including "null" from a missing timezone, is tried as a zone ID;
            // TimeZone returns GMT for an unknown ID.
            return TimeZone.getTimeZone(text);
        }
    }

    public static UserInfo fromGoogleAccount(final GoogleSignInAccount account) {
        final UserInfo userInfo = new UserInfo();
        userInfo.setNickName(account.getDisplayName());
        userInfo.setThirdAccountId(account.getId());
        userInfo.setAccountType(2);
        // Without a photo URL the image stays "".
        if (account.getPhotoUrl() != null) {
            userInfo.setUserImage(String.valueOf(account.getPhotoUrl()));
        }
        userInfo.setEmail(account.getEmail());
        return userInfo;
    }
}
