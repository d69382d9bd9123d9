/*
 * Static helpers around feed items: age and hotness checks, building share data, copying picked
 * media into the app picture directory, appending session parameters to web URLs and routing
 * deep-link URIs to screens. Sharing flows from shareItem through toShareInfo into SocialManager2,
 * and both toShareInfo and appendWebParams read the current login from that singleton. Two static
 * fields hold process-wide state: firstLoginShown lets the first-login dialog appear once per
 * process, and currentItem holds one item that setCurrentItem must fill before setCurrentItemId
 * can change it.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.center.device.DeviceUtils;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.social.IntegralDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FenravoUtils {

    /**
     * Set by showFirstLoginAlert and never reset here, so the reward dialog shows at most once per
     * process.
     */
    public static boolean firstLoginShown = false;
    // item kept as the current one
    public static FenravoItem currentItem;

    /**
     * Returns false for a null or empty list. Each label id is compared in decimal string form, so
     * id 42 matches an age-18 entry "42".
     */
    public static boolean containsAge18Label(List<Label2> labels) {
        if (labels == null || labels.size() == 0)
            return false;

        for (Label2 label : labels) {
            if (AppConstants.age18LabelIds.contains(String.valueOf(label.getLabelId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hot means up + down + comment counts above 600 and more than 5 comments. Example: 500 up, 90
     * down and 11 comments score 601, which is hot. 589 up with the same others scores exactly 600,
     * which is not.
     */
    public static boolean isHotItem(FenravoItem item) {
        int hotPointThreshold = 600;
        int score = 1 * item.upCount + 1 * item.downCount + 1 * item.commentCount;
        if (score > hotPointThreshold && item.commentCount > 5)
            return true;
        else
            return false;
    }

    public static void shareItem(Context context, FenravoItem item, int type) {
        // The network check comes first, so an offline user sees a toast even from a non-Activity
        // context. With a working network, a non-Activity context returns silently.
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        ShareInfo shareInfo = toShareInfo(item);
        SocialManager2.getInstance().share(activity, type, shareInfo);

    }

    /**
     * Media items keep only the first entry of their comma-separated lists, so "a.jpg,b.jpg"
     * shares "a.jpg". On that path previewUrlExcludingBpg and mediaUrlExcludingBpg must be
     * non-null. Type 1 gets no image, and other non-media types pass both strings whole.
     */
    public static ShareInfo toShareInfo(FenravoItem item) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setFenravoID(item.fenravoId);
        shareInfo.setContent(item.summary);
        //get the first item of multi pictures for sharing
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            String shareImageUrl = item.previewUrlExcludingBpg.split(",")[0];
            shareInfo.setImageUrl(shareImageUrl);
            String saveImageUrl = item.mediaUrlExcludingBpg.split(",")[0];
            shareInfo.setSaveImageUrl(saveImageUrl);
        } else {
            if (item.fenravoType != 1) {
                shareInfo.setImageUrl(item.previewUrlExcludingBpg);
                shareInfo.setSaveImageUrl(item.mediaUrlExcludingBpg);
            }
        }
        shareInfo.setFenravoType(item.fenravoType);
        shareInfo.setTitle(item.title);
        shareInfo.setLabels(item.labelList);
        shareInfo.setAuthorId(item.authorId);
        // The invite page link replaces shareUrl only under a third-party login whose account id
        // equals the stored author id.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            int accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
            if (shareInfo.getAuthorId() == accountId) {
                shareInfo.setUrl("http://www.share.example/invite.html?fenravo_id=" + shareInfo.getFenravoID());
            } else {
                shareInfo.setUrl(item.shareUrl);
            }
        } else {
            shareInfo.setUrl(item.shareUrl);
        }
        return shareInfo;
    }

    /**
     * True only when voteState is neither 0 nor 1 and status is not -1. For example, voteState 2
     * with status 0 gives true, while voteState 2 with status -1 gives false.
     */
    public static boolean hasCustomStatus(FenravoItem item) {
        return item.voteState != 0 && item.voteState != 1 && item.status != -1;
    }

    /**
     * Reads the file path from the MediaStore DATA column of the first row. Returns null when the
     * query gives no cursor or anything throws, and an empty result also ends as null because
     * getString then throws into the catch. The cursor is closed in finally on every path.
     */
    public static String getPathFromUri(Context mContext, Uri uri) {
        String filePath = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Logger.e(e, "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }


    /**
     * Copies the content into pictureDir under the URI's last path segment, overwriting any file
     * of that name. Returns null when getFileName gives null or empty, for example for a path
     * ending in '/'. Otherwise it returns the target path even if the copy failed, since
     * writeUriToFile only logs errors.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        String targetPath = null;
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(StoragePaths.pictureDir + File.separator + fileName);
            writeUriToFile(context, uri, file);
            targetPath = file.getAbsolutePath();
        }
        return targetPath;
    }


    /**
     * Returns the text after the last '/' of the URI path: "/images/media/photo.jpg" gives
     * "photo.jpg", "/images/" gives "", and a null URI gives null.
     */
    public static String getFileName(Uri uri) {
        String result = null;
        if (uri != null) {
            String path = uri.getPath();
            int cut = path.lastIndexOf('/');
            if (cut != -1) {
                result = path.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Copies all bytes from the content URI into the file, truncating it first. IOExceptions are
     * printed and not rethrown, and nothing is written when the resolver gives no stream.
     */
    public static void writeUriToFile(Context context, Uri uri, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                outputStream = new FileOutputStream(file);
                com.google.api.client.util.IOUtils.copy(inputStream, outputStream);
                // Closing here and again in closeQuietly is harmless, since a second close on
                // these streams has no effect. The finally block covers the paths where the copy
                // throws.
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void showFirstLoginAlert(final Context context, final UserInfo userInfo) {
        Logger.d("checkShowFirstLoginAlert: " + userInfo + " firstLogin:" + firstLoginShown);
        // Shows the dialog only for an account type above 0 with a positive first-login point
        // count. The flag is set before the dialog is shown, so a second call cannot open it
        // again.
        if (!firstLoginShown && userInfo != null && userInfo.getAccountType() > 0 && userInfo.getFirstPoint() > 0) {
            firstLoginShown = true;
            IntegralDialog dlg = new IntegralDialog(context, userInfo.getFirstPoint());
            dlg.show();
        }
    }

    /**
     * URLs containing "html" get webview=true, appVersion 10 and the current account id, account
     * type and device uuid appended; any other URL comes back unchanged. The separator is '?' only
     * when the URL ends in "html": "a.html" becomes "a.html?webview=true&...", while "a.html?x=1"
     * becomes "a.html?x=1&webview=true&...".
     */
    public static String appendWebParams(Context context, String url) {
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("html")) {
            builder.append(url.endsWith("html") ? "?" : "&");
            builder.append("webview=true");
            builder.append("&appVersion=").append(String.valueOf(10));
            builder.append("&accountId=").append(String.valueOf(SocialManager2.getInstance().getAccountId()));
            builder.append("&accountType=").append(String.valueOf(SocialManager2.getInstance().getAccountType()));
            builder.append("&uuid=").append(DeviceUtils.getUuid(context));
        }
        String simpleParams = builder.toString();
        Logger.d("appendWebUrl:" + builder);
        return simpleParams;
    }

    /**
     * Launches the first target whose query parameter parses to a positive int, checked in the
     * order labelId, accountId, templet_id, fenravo_id. Missing, unparseable or non-positive values
     * stay 0 and are skipped. Returns false without launching anything for a null URI or when no
     * id is usable.
     */
    public static boolean launchFenravoUri(Context context, Uri uri) {
        //check fenravo launch params
        int labelId = 0;
        int fenravoId = 0;
        int userId = 0;
        int templetId = 0;
        String labelName = null;
        if (uri != null) {
            String uriTk = uri.getQueryParameter("templet_id");
            if (!TextUtils.isEmpty(uriTk)) {
                try {
                    templetId = Integer.valueOf(uriTk);
                } catch (NumberFormatException e) {
                    Logger.e(e, "");
                }
            }
            String uriLabelId = uri.getQueryParameter("labelId");
            if (!TextUtils.isEmpty(uriLabelId)) {
                try {
                    labelId = Integer.valueOf(uriLabelId);
                } catch (NumberFormatException e) {
                    Logger.e(e, "");
                }
                // labelName is set only when a labelId parameter is present, and it defaults to
                // "". A labelId above 0 implies this branch ran, so the Label built below never
                // gets a null name.
                labelName = uri.getQueryParameter("labelName");
                if (labelName == null)
                    labelName = "";
            }
            String uriUserId = uri.getQueryParameter("accountId");
            if (!TextUtils.isEmpty(uriUserId)) {
                try {
                    userId = Integer.valueOf(uriUserId);
                } catch (NumberFormatException e) {
                    Logger.e(e, "");
                }
            }

            String fenravoIdStr = uri.getQueryParameter("fenravo_id");
            if (!TextUtils.isEmpty(fenravoIdStr)) {
                try {
                    fenravoId = Integer.valueOf(fenravoIdStr);
                } catch (NumberFormatException e) {
                    Logger.e(e, "");
                }
            }
        }
        Logger.d("launchFenravoUriIntent labelId:" + labelId + " labelName:" + labelName);
        if (labelId > 0) {
            Intent contributeIntent = new Intent(context, ContributeActivity.class);
            contributeIntent.putExtra("fenravo_label", new Label(labelId, labelName));
            context.startActivity(contributeIntent);
        } else if (userId > 0) {
            UserCenterActivity.start(context, userId, "", "", false);
        } else if (templetId > 0) {
            FakeTempletActivity.start(context, templetId, "");
        } else if (fenravoId > 0) {
            FenravoDetailActivity.start(context, 2, fenravoId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * When following, shows the following text in the card title color; otherwise shows the follow
     * text in the primary color. The same resolved color value also tints the background.
     */
    public static void setFollowState(Context context, TextView tvFollow, boolean isFollowing) {
        int colorId;
        if (isFollowing) {
            tvFollow.setText(R.string.following);
            colorId = context.getResources().getColor(R.color.card_title_text_day);
        } else {
            tvFollow.setText(R.string.follow);
            colorId = context.getResources().getColor(R.color.colorPrimary);
        }
        tvFollow.setTextColor(colorId);

        // On API 21 exactly, the platform setter is called directly; every other level goes
        // through ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            tvFollow.setBackgroundTintList(ColorStateList.valueOf(colorId));
        } else {
            ViewCompat.setBackgroundTintList(tvFollow, ColorStateList.valueOf(colorId));
        }
    }


    public static void setCurrentItem(Joke joke) {
        // Replaces the shared item with one converted from the entity; later setCurrentItemId
        // calls change this object.
        currentItem = FenravoItem.fromJokeEntity(joke);
    }

    public static void setCurrentItemId(int fenravoId) {
        // Without a prior setCurrentItem there is no item, and the id is dropped.
        if (currentItem != null) {
            currentItem.fenravoId = fenravoId;
        }
    }

    public static FenravoItem getCurrentItem() {
        return currentItem;
    }
}
