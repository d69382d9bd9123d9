/*
 * Wraps Facebook and Google sign-in, sharing to Facebook, WhatsApp, Google+ and the system
 * chooser, and storage of the user's info in preferences. One static sessionClient holds either a
 * Facebook CallbackManager (account type 1) or a GoogleApiClient (account type 2). The login
 * methods create that client and initSocialSession restores it; the host activity must pass its
 * results to handleActivityResult so a pending login completes. A media share runs from
 * shareByFacebook or shareByWhatsApp through getMediaUrl, shareWithOptions, a storage permission
 * check, downloadAndShare and shareDownloadedMedia, and ends in doShareByFacebook or
 * doShareByWhatsApp. Share types are plain ints, with 1 for Facebook and 4 for WhatsApp.
 */
package in.fenravo.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.image.MessageDispatcher;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.social.share.ShareSelectDialog;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.HorizontalProgressDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialUtil {
    // facebook, google etc
    private static Object sessionClient;

    /**
     * Requires c to be an Activity and asks for public_profile and email. The result comes back
     * through the activity's onActivityResult, which must call handleActivityResult so the stored
     * CallbackManager can pass it on to listener.
     */
    public static void loginWithFacebook(Context c, SocialManager listener) {
        if (sessionClient == null || !(sessionClient instanceof LoginManager)) {
            sessionClient = CallbackManager.Factory.create();
        }
        List<String> accessList = Arrays.asList("public_profile", "email");
        LoginManager loginManager = LoginManager.getInstance();
        // The listener is registered on the instance kept in sessionClient rather than a local.
        // handleActivityResult later forwards results to that same instance, so the callback
        // reaches this listener.
        loginManager.registerCallback((CallbackManager) sessionClient, listener);
        loginManager.logInWithReadPermissions(((Activity) c), accessList);
    }

    /**
     * Requires c to be an AppCompatActivity. A GoogleApiClient already in sessionClient is reused;
     * otherwise one asking only for the basic profile is built and stored. The sign-in screen
     * returns with request code 100, and its data must reach handleActivityResult, which connects
     * the client and reports to the listener.
     */
    public static void loginWithGoogle(Context c, SocialManager listener) {
        AppCompatActivity activity = ((AppCompatActivity) c);
        if (sessionClient == null || !(sessionClient instanceof GoogleApiClient)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .build();
            sessionClient = new GoogleApiClient.Builder(c)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        GoogleApiClient googleApiClient = ((GoogleApiClient) sessionClient);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, 100);
    }

    /**
     * Deleting /me/permissions/ revokes the app's grants. Local logout and onLogoutSuccess happen
     * only when response.getError() is null.
     */
    public static void logoutFacebook(Context c, SocialManager listener) {
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/",
                null, HttpMethod.DELETE, response -> {
            if (response.getError() == null) {
                LoginManager.getInstance().logOut();
                listener.onLogoutSuccess();
            } else {
                listener.onLogoutFailed();
            }
        }).executeAsync();
    }

    /**
     * Reports success as soon as sessionClient holds a GoogleApiClient, before any sign-out
     * happens. signOut and revokeAccess run only if that client is already connected, so a
     * disconnected client is left as it is. With no Google client held, onLogoutFailed is the only
     * callback.
     */
    public static void logoutGooglePlus(Context c, SocialManager listener) {
        if (sessionClient instanceof GoogleApiClient) {
            GoogleApiClient googleApiClient = ((GoogleApiClient) sessionClient);
            listener.onLogoutSuccess();
            if (googleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(googleApiClient);
                Auth.GoogleSignInApi.revokeAccess(googleApiClient);
                Logger.t("SocialUtil").d("logOutGooglePlus");
            }
            return;
        }
        listener.onLogoutFailed();
    }

    /**
     * Rebuilds the session for a stored user. initSessionForType creates a client if none is held,
     * and a Google user (type 2) then gets reconnect() so the client connects again. A Facebook
     * user (type 1) needs nothing more, and any other type, such as the guest type 0, is ignored.
     */
    public static void initSocialSession(Context context, UserInfo userInfo) {
        int accountType = userInfo.getAccountType();
        initSessionForType(context, accountType);
        switch (accountType) {
            case 1:
                break;
            case 2:
                if (sessionClient instanceof GoogleApiClient) {
                    ((GoogleApiClient) sessionClient).reconnect();
                }
                break;
        }
    }

    /**
     * Acts only when sessionClient is null, so a client already held is kept, even one of the
     * other type. Type 1 gets a CallbackManager and type 2 gets a GoogleApiClient built the same
     * way as in loginWithGoogle. Any other type leaves the field null.
     */
    public static void initSessionForType(Context context, int accountType) {
        if (sessionClient == null) {
            switch (accountType) {
                case 1:
                    sessionClient = CallbackManager.Factory.create();
                    break;
                case 2:
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestProfile()
                            .build();
                    sessionClient = new GoogleApiClient.Builder(context)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                    break;
            }
        }
    }

    /**
     * Builds a text/plain share for the Google+ app, adding the content and the URL only when each
     * is non-empty.
     */
    public static void shareToGooglePlus(Context context, ShareInfo shareInfo) {
        PlusShare.Builder builder = new PlusShare.Builder(context);
        builder.setType("text/plain");
        if (!TextUtils.isEmpty(shareInfo.getContent())) {
            builder.setText(shareInfo.getContent());
        }
        if (!TextUtils.isEmpty(shareInfo.getUrl())) {
            builder.setContentUrl(Uri.parse(shareInfo.getUrl()));
        }

        // Any failure while building or starting the intent, such as no app able to handle it, is
        // printed and the share is dropped without telling the user.
        try {
            Intent shareIntent = builder.getIntent();
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing shareType 1 makes getMediaUrl turn a .gif address into its .mp4 form. A share with
     * media that is not a comment share goes through shareWithOptions and the download path.
     * Comment shares and shares without media post only the link.
     */
    public static void shareByFacebook(Activity activity, ShareInfo shareInfo, CallbackManager callbackManager) {
        String mediaPath = getMediaUrl(activity, shareInfo, 1);
        Logger.d("shareByFacebook mediaUrl:" + mediaPath);
        if (!TextUtils.isEmpty(mediaPath)
                && !(shareInfo instanceof CommentShareInfo)) {
            shareWithOptions(activity, shareInfo, 1);
        } else {
            doShareByFacebook(activity, shareInfo, null);
        }
    }

    /**
     * Does nothing unless the context is an Activity, since ShareDialog is built from one. A null
     * mediaPath posts a link share, and a path ending in .mp4 or .gif posts a video from the local
     * file. Any other path is decoded as a bitmap and posted as a photo; if decoding returns null,
     * nothing is shown. Exceptions from building or showing the content are only logged.
     */
    public static void doShareByFacebook(Context activity, ShareInfo shareInfo, String mediaPath) {
        if (activity instanceof Activity) {
            Activity act = ((Activity) activity);
            ShareDialog shareDialog = new ShareDialog(act);
            Logger.d("doShareByFacebook mediaPath:" + mediaPath);

            try {
                if (mediaPath == null) {
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    if (!TextUtils.isEmpty(shareInfo.getUrl())) {
                        builder.setContentUrl(Uri.parse(shareInfo.getUrl()));
                    }
                    shareDialog.show(builder.build());
                } else {
                    if (mediaPath.endsWith(".mp4") || mediaPath.endsWith(".gif")) {
                        Uri videoFileUri = Uri.fromFile(new File(mediaPath));
                        ShareVideo video = new ShareVideo.Builder()
                                .setLocalUrl(videoFileUri)
                                .build();
                        ShareVideoContent content = new ShareVideoContent.Builder()
                                .setVideo(video)
                                .build();
                        shareDialog.show(content);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                        if (bitmap != null) {
                            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                            SharePhotoContent content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                            shareDialog.show(content);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e, "");
            }
        }
    }

    /**
     * When storage permission is missing, the share is cached through setPermissionCache if the
     * host is a BaseActivity. The permission request is then made with code 100, and nothing is
     * downloaded in this call. The request casts context to Activity, so it must be one.
     */
    public static void shareWithPermissionCheck(Context context, ShareInfo shareInfo, int shareType) {
        if (!EasyPermissions.hasPermissions(context, AppConstants.storagePermissions)) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setPermissionCache(shareInfo, shareType);
            }
            String rationale = context.getResources().getString(R.string.permisison_request_msg);
            EasyPermissions.requestPermissions((Activity) context, rationale,
                    100, AppConstants.storagePermissions);
            return;
        }
        downloadAndShare(context, shareInfo, shareType);
    }

    /**
     * Loads the media through Glide into a local file off the main thread, then shares it on the
     * main thread. A progress dialog tracks it, and its cancel button unsubscribes. If
     * future.get() throws, the subscriber gets the error and the dialog is dismissed.
     */
    public static void downloadAndShare(Context context, ShareInfo shareInfo, int shareType) {
        HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(context);
        progressDialog.setCancelVisible(true);
        progressDialog.setProgressTitle(context.getResources().getString(R.string.sharing));
        progressDialog.setCanceledOnTouchOutside(false);
        // Resolved on the caller's thread before subscribing, so the Glide load on the io thread
        // uses this value. For type 1 that includes the gif-to-mp4 change.
        String mediaPath = getMediaUrl(context, shareInfo, shareType);
        Observable downloadObservable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                downloadFile((Subscriber) o);

            }

            // Runs on the io scheduler, where future.get() blocks the thread until Glide has the
            // original-size source file on disk.
            public void downloadFile(Subscriber<? super File> subscriber) {
                // 这里干耗时操作
                FutureTarget<File> future = BpgGlide.getGlideRequests(context)
                        .load(mediaPath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                // Both callbacks prepend the OkHttp loader for GlideUrl to the
                                // registry of this Glide instance, so later network loads through
                                // it use OkHttp. Returning false lets Glide go on with its own
                                // handling of the result.
                                BpgGlide.getGlide(context).getRegistry().prepend(GlideUrl.class, InputStream.class,
                                        new OkHttpUrlLoader.Factory());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                BpgGlide.getGlide(context).getRegistry().prepend(GlideUrl.class, InputStream.class,
                                        new OkHttpUrlLoader.Factory());
                                return false;
                            }
                        })
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                try {
                    File response = future.get();
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (InterruptedException ex) {
                    Logger.e("InterruptedException:" + ex);
                    subscriber.onError(ex);
                } catch (ExecutionException ex) {
                    Logger.e("ExecutionException:" + ex);
                    subscriber.onError(ex);
                }
            }

        });
        // The returned Subscription is what the dialog's cancel button ends. After unsubscribing,
        // no file is delivered to onNext, so no share starts after a cancel.
        Subscription subscription = downloadObservable.subscribeOn(Schedulers.io())//数据处理在子线程进行
                .observeOn(AndroidSchedulers.mainThread())//显示结果在主线程进行
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs and closes the dialog; the user gets neither a share nor a
                        // message.
                        Logger.e("onError:" + e);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onFileReady(((File) o));
                    }

                    // Closes the dialog before handing the file on, so shareDownloadedMedia and
                    // the intent it starts run on the main thread with no dialog left open.
                    public void onFileReady(File response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        shareDownloadedMedia(context, shareInfo, response, shareType);
                    }
                });
        // Registered after subscribe because it needs the Subscription. A cancel also records this
        // shareType with the statistics helper.
        progressDialog.setCancelListener(new HorizontalProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                Logger.d("onCancelProgress");
                StatisticsHelper.trackCancelShare(context, shareType);
                subscription.unsubscribe();
            }
        });
        progressDialog.show();
        // The dispatcher's handler copies arg1 into the dialog's progress and arg2 into its
        // maximum. new Handler() binds to the Looper of the calling thread, so this method must
        // run on a thread that has one, normally the main thread.
        MessageDispatcher.getInstance(context).setHandler((new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null) {
                    progressDialog.setProgress(msg.arg1);
                    progressDialog.setMax(msg.arg2);
                }
            }
        }));
    }

    /**
     * Runs on the caller's thread because no scheduler is set. The file is copied into
     * PUBLIC_FENRAVO_DIR under the last path segment of saveImageUrl, e.g. "a/b/clip.mp4" gives
     * "clip.mp4"; a value with no '/' is used whole. A null response gives a null destFile, which
     * makes the share text-only for WhatsApp and a link share for Facebook. Only types 4 and 1
     * share; any other type does nothing.
     */
    public static void shareDownloadedMedia(Context context, ShareInfo shareInfo, File response, int shareType) {
        Observable
                .just("share_by_download")
                .map(data -> {
                    String destFile = null;
                    if (response != null) {
                        String imageUrl = shareInfo.getSaveImageUrl();
                        int index = imageUrl.lastIndexOf('/');
                        if (index > -1) {
                            imageUrl = imageUrl.substring(index + 1);
                        }
                        destFile = StoragePaths.publicFenravoDir + File.separator + imageUrl;
                        Logger.d("doShareByDownloadMedia destPath:" + destFile);
                        // The public folder is not there until something was saved to it.
                        new File(StoragePaths.publicFenravoDir).mkdirs();
                        // Only the public copy at destFile is shared; the file Glide returned
                        // stays where it was.
                        AppUtils.copyFile(response.getPath(), destFile);
                        // The scan broadcast lets gallery and media apps see the copied file.
                        Uri contentUri = Uri.fromFile(new File(destFile));
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                    return destFile;
                })
                .subscribe(destFile -> {
                    if (shareType == 4) {
                        doShareByWhatsApp(context, shareInfo, destFile);
                    } else if (shareType == 1) {
                        doShareByFacebook(context, shareInfo, destFile);
                    }
                }, error -> {
                    // Any exception thrown in the map step, for example from the copy or from
                    // building the file name, ends here with a toast and no share.
                    Toast.makeText(context, "Share failed", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Checks that WhatsApp is installed, then finds an invite URL before sharing. It uses the
     * cached URL from the user info when that is non-empty, and otherwise fetches one from the
     * data store, with the result delivered on the main thread.
     */
    public static void shareByWhatsApp(Context context, ShareInfo shareInfo) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException starts a text-only WhatsApp share at once. info stays
            // null, so the not-installed toast below is shown as well.
            doShareByWhatsApp(context, shareInfo, null);
            ex.printStackTrace();
        }

        if (info == null) {
            Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
        } else {
            // A null user info falls through to the network fetch, just like an empty invite URL.
            UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(context);
            if (userInfo != null && !userInfo.getInviteUrl().isEmpty()) {
                shareByWhatsAppWithInvite(context, shareInfo, userInfo.getInviteUrl());
            } else {
                App.getInstance().getDataStore().fetchInviteInfo(SocialManager2.getInstance().getAccountId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<InviteInfo>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e("onError:" + e);
                                // A failed fetch still shares, passing an empty invite URL, which
                                // makes shareByWhatsAppWithInvite use the Play Store link.
                                shareByWhatsAppWithInvite(context, shareInfo, "");
                            }

                            @Override
                            public void onNext(InviteInfo inviteInfo) {
                                // The fetched URL is cached through setInviteUrl so later shares
                                // can skip the fetch. A null InviteInfo leads to no share at all.
                                if (inviteInfo != null) {
                                    Logger.e("onNext:" + inviteInfo.getInviteUrl());
                                    SocialManager2.getInstance().setInviteUrl(context, inviteInfo.getInviteUrl());
                                    shareByWhatsAppWithInvite(context, shareInfo, inviteInfo.getInviteUrl());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Rewrites shareInfo's URL in place as the old URL, the app slogan and an invite link, so
     * calling this twice on one ShareInfo adds the text twice. An empty inviteUrl gives a Play
     * Store link whose referrer ends with the account id: for package p and account 42, the link
     * ends in details?id=p&referrer=utm_source%3Duid42.
     */
    public static void shareByWhatsAppWithInvite(Context context, ShareInfo shareInfo, String inviteUrl) {
        StringBuilder builder = new StringBuilder(shareInfo.getUrl());
        builder.append(" - Funbox More Fun, Get More Money. Funbox-Funniest Indian App: ");
        if (inviteUrl.isEmpty()) {
            builder.append("https://play.google.com/store/apps/details?id=");
            builder.append(context.getPackageName());
            builder.append("&referrer=utm_source%3Duid");
            builder.append(String.valueOf(SocialManager2.getInstance().getAccountId()));
        } else {
            builder.append(inviteUrl);
        }
        shareInfo.setUrl(builder.toString());
        // Type 4 leaves gif addresses unchanged. As in shareByFacebook, a media share goes through
        // shareWithOptions, while comment shares and shares without media go straight to a text
        // share.
        String mediaUrl = SocialUtil.getMediaUrl(context, shareInfo, 4);
        Logger.d("shareByWhatsAppWithInvite inviteUrl:" + inviteUrl);
        if (!TextUtils.isEmpty(mediaUrl)
                && !(shareInfo instanceof CommentShareInfo)) {
            shareWithOptions(context, shareInfo, 4);
        } else {
            doShareByWhatsApp(context, shareInfo, null);
        }
    }

    /**
     * Every fenravo type other than 3 and 5 goes straight to the storage check and download. What
     * the dialog offers is up to ShareSelectDialog.
     */
    public static void shareWithOptions(Context context, ShareInfo shareInfo, int shareType) {
        // 3 and 5 let the user choose in a dialog first
        if (shareInfo.getFenravoType() == 5
                || shareInfo.getFenravoType() == 3) {
            new ShareSelectDialog(context, shareInfo, shareType).show();
        } else {
            shareWithPermissionCheck(context, shareInfo, shareType);
        }
    }

    public static void doShareByWhatsApp(Context context, ShareInfo shareInfo, String mediaPath) {
        shareInfo.setImageUrl(mediaPath);
        Intent shareIntent = SocialUtil.buildShareIntent(shareInfo);
        if (!TextUtils.isEmpty(mediaPath)) {
            // Replaces the Uri.parse(path) stream that buildShareIntent set. On Android 7.0 and
            // later, file URIs given to other apps fail, so a FileProvider content URI is used,
            // under the authority of the package name plus .fileProvider; that authority must
            // match the app's declared provider. Earlier versions take a plain file URI.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(mediaPath))
                    : Uri.fromFile(new File(mediaPath)));
        }
        shareIntent.setPackage("com.whatsapp");
        context.startActivity(shareIntent);
    }

    /**
     * Picks the media address by fenravo type: 3 and 11 use saveImageUrl, 5 uses the video cache's
     * proxy URL for saveImageUrl, and every other type uses imageUrl. Callers treat a null or
     * empty result as having no media.
     */
    public static String getMediaUrl(Context context, ShareInfo shareInfo, int shareType) {
        String mediaUrl;
        if (shareInfo.getFenravoType() == 3
                || shareInfo.getFenravoType() == 11) {
            mediaUrl = shareInfo.getSaveImageUrl();
        } else if (shareInfo.getFenravoType() == 5) {
            mediaUrl = App.getVideoCache(context).getProxyUrl(shareInfo.getSaveImageUrl());
        } else {
            mediaUrl = shareInfo.getImageUrl();
        }

        Logger.d("getMediaUrlFromShareInfo mediaUrl:" + mediaUrl);
        // Facebook gets the mp4 version of a gif
        if (shareType == 1 && mediaUrl != null && mediaUrl.endsWith(".gif")) {
            String gifMP4Url = mediaUrl;
            gifMP4Url = gifMP4Url.replace(".gif", ".mp4");
            gifMP4Url = gifMP4Url.replace("/gif/", "/gif_mp4/");
            mediaUrl = gifMP4Url;
        }

        return mediaUrl;
    }

    /**
     * Clears the image on the caller's ShareInfo so the chooser shares text only. With filtering
     * on, WhatsApp is always dropped, and the Facebook app is dropped unless isAge18() is true.
     */
    public static void shareToOtherApps(Context context, ShareInfo shareInfo) {
        shareInfo.setImageUrl(null);
        context.startActivity(buildChooserIntent(context, shareInfo, true));
    }

    /**
     * The same text-only share, with no target filtered out.
     */
    public static void shareToAllApps(Context context, ShareInfo shareInfo) {
        shareInfo.setImageUrl(null);
        context.startActivity(buildChooserIntent(context, shareInfo, false));
    }

    public static Intent buildShareIntent(ShareInfo shareInfo) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder builder = new StringBuilder();

        if (shareInfo instanceof CommentShareInfo) {
            if (!TextUtils.isEmpty(((CommentShareInfo) shareInfo).getComment())) {
                builder.append(((CommentShareInfo) shareInfo).getComment());
                builder.append(": ");
            }
        }

        if (!TextUtils.isEmpty(shareInfo.getContent())) {
            builder.append(shareInfo.getContent());
        }
        // Only a null URL is skipped, so an empty URL after the content still adds the newline.
        if (shareInfo.getUrl() != null) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(shareInfo.getUrl());
        }
        if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareInfo.getImageUrl()));
        } else {
            intent.setType("text/plain");
        }
        // The read grant is added in every case, text-only intents included.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        return intent;
    }

    /**
     * Lists every activity that can take the share intent and wraps each one in a LabeledIntent
     * aimed at its exact class, with its icon. The first wrapped intent becomes the chooser's main
     * intent and the rest go in EXTRA_INITIAL_INTENTS. When the query finds nothing, the plain
     * share intent is returned unwrapped.
     */
    public static Intent buildChooserIntent(Context context, ShareInfo shareInfo, boolean filter) {
        Intent intent = buildShareIntent(shareInfo);
        List<ResolveInfo> resInfos = context.getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfos != null && !resInfos.isEmpty()) {
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();//LabeledIntent 存在快捷名字
            for (ResolveInfo resInfo : resInfos) {
                ActivityInfo activityInfo = resInfo.activityInfo;
                if (filter && ((!shareInfo.isAge18() && activityInfo.packageName.contains("com.facebook.katana"))
                        || activityInfo.packageName.contains("com.whatsapp"))) {
                    continue;
                }
                // Each target gets its own copy, so setting its package and class leaves the base
                // intent unchanged for the next one.
                Intent targetIntent = new Intent(intent);
                targetIntent.setPackage(activityInfo.packageName);
                targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                intentList.add(new LabeledIntent(targetIntent, activityInfo.packageName,
                        resInfo.loadLabel(context.getPackageManager()), resInfo.icon));
            }

            intent = Intent.createChooser(intentList.remove(0), context.getString(R.string.setting_share_title));
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        }
        return intent;
    }


    public static void shareFile(Context context, String filePath, String title, int shareType) {
        Uri screenshotUri = Uri.fromFile(new File(filePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // android 7.0 的文件访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any earlier flags with the read grant the receiving app needs to
            // open the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(filePath)));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }

        shareIntent.setType("image/*");
        StringBuilder builder = new StringBuilder();
        if (title != null && !title.isEmpty()) {
            // This EXTRA_TEXT is overwritten below by the full text, which starts with the same
            // title.
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
            builder.append(title);
            builder.append(" - ");
        }

        builder.append("Funbox More Fun, Get More Money. Funbox-Funniest Indian App: ");

        UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(context);

        if (userInfo == null || userInfo.getInviteUrl().isEmpty()) {
            App.getInstance().getDataStore().fetchInviteInfo(SocialManager2.getInstance().getAccountId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<InviteInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(InviteInfo inviteInfo) {
                            if (inviteInfo != null) {
                                Logger.e("onNext:" + inviteInfo.getInviteUrl());
                                SocialManager2.getInstance().setInviteUrl(context, inviteInfo.getInviteUrl());
                            }
                        }
                    });

            builder.append("https://play.google.com/store/apps/details?id=");
            builder.append(context.getPackageName());
            builder.append("&referrer=utm_source%3Duid");
            builder.append(String.valueOf(SocialManager2.getInstance().getAccountId()));
        } else {
            builder.append(userInfo.getInviteUrl());
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        String channelName;
        switch (shareType) {
            case 1:
                channelName = "Facebook";
                String facebookPackage = "com.facebook.katana";
                // The package is set before the install check. If the app is absent, only a toast
                // is shown, but the share is still tracked in statistics at the end.
                shareIntent.setPackage(facebookPackage);
                if (!AppUtils.isPackageInstalled(context, facebookPackage)) {
                    Toast.makeText(context, R.string.facebook_no_install, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        context.startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        Logger.e("No Activity found to handle Intent");
                    }
                }
                break;
            case 4:
                channelName = "Whatsapp";
                String whatsappPackage = "com.whatsapp";
                shareIntent.setPackage(whatsappPackage);
                if (!AppUtils.isPackageInstalled(context, whatsappPackage)) {
                    Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        context.startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        Logger.e("No Activity found to handle Intent");
                    }
                }
                break;
            default:
                channelName = "Other";
                context.startActivity(Intent.createChooser(shareIntent,
                        context.getResources().getString(R.string.share)));
                break;
        }

        StatisticsHelper.trackSharePicture(context, filePath, channelName);
    }

    // Receive intent for facebook and google login
    public static void handleActivityResult(int requestCode, int responseCode, Intent data, SocialManager listener) {
        // Routes by the type of sessionClient, not by requestCode, and does nothing when no client
        // is held. On the Google path every result passed in is parsed as a sign-in result. A null
        // result calls neither listener method.
        if (sessionClient != null) {
            if (sessionClient instanceof CallbackManager) {
                ((CallbackManager) sessionClient).onActivityResult(requestCode, responseCode, data);
            } else if (sessionClient instanceof GoogleApiClient) {
                GoogleApiClient googleApiClient = ((GoogleApiClient) sessionClient);
                // Connects an idle client so that logoutGooglePlus, which signs out only a
                // connected client, can act on it later.
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }

                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null) {
                    if (result.isSuccess()) {
                        listener.onGoogleSuccess(result);
                    } else {
                        Status status = result.getStatus();
                        listener.onGoogleFailure(status);
                    }
                }
            }
        }
    }

    /**
     * Account type 0 marks a guest; no other field is set.
     */
    public static UserInfo createGuestUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccountType(0);
        return userInfo;
    }

    /**
     * Reads the JSON stored in social_prefs under visitor_user_info or user_info. A missing entry
     * or bad JSON gives a fresh UserInfo, so the result is never null.
     */
    public static UserInfo loadUserInfo(Context context, boolean visitor) {
        UserInfo userInfo = null;
        String userInfoKey = visitor ? "visitor_user_info" : "user_info";
        try {
            String userInfoString = PrefsUtils.getString(context,
                    "social_prefs", userInfoKey, "");
            userInfo = new Gson().fromJson(userInfoString, UserInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * if userInfo has thirdAccountId, save with key "user_info"
     * else save with key "visitor_user_info"
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        // A null userInfo is ignored, and serialisation or write errors are only printed, so
        // callers get no sign of failure.
        if (userInfo != null) {
            String userInfoKey;
            if (!TextUtils.isEmpty(userInfo.getThirdAccountId())) {
                userInfoKey = "user_info";
            } else {
                userInfoKey = "visitor_user_info";
            }
            try {
                PrefsUtils.putString(context, "social_prefs", userInfoKey,
                        new Gson().toJson(userInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the signed-in entry; the visitor_user_info entry written by saveUserInfo stays.
     */
    public static void clearUserInfo(Context context) {
        PrefsUtils.remove(context, "social_prefs", "user_info");
    }
}
