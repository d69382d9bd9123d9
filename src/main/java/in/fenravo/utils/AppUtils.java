/*
 * Static helpers for an Android app that cover device metrics, unit conversion, number and size
 * formatting, file copying and saving, bitmap blurring, media downloads and view-count reporting.
 * init reads the display metrics, system bar sizes and navigation-bar presence once into static
 * fields. The getters and the one-argument dpToPx return those cached values, so init must run
 * before they reflect the device; until then density is 1 and the screen is taken as 720 by 1280.
 * The three save methods follow one path: getLastPathSegment derives a file name, ImageLoader
 * produces the file, and showSaveResultDialog reports the outcome on the main thread.
 * downloadFileToSdcard and the blur methods do not use the cached metrics.
 */
package in.fenravo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.alsatec.center.analytics.EventReporter;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.orhanobut.logger.Logger;
import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.share.MediaShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUtils {

    /**
     * Both densities stay at 1 until init copies them from the display metrics, so dpToPx(float)
     * returns plain rounded dp values before then.
     */
    private static float density = 1;
    private static float scaledDensity = 1;
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    private static int statusBarHeight = 0;
    private static int navigationBarHeight = 0;
    private static boolean hasNavigationBar = false;
    private static int actionBarSize = 0;

    /**
     * These defaults hold until init overwrites them; panelHeight is computed from the default
     * height at class load, giving 640.
     */
    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    private static int panelHeight = screenHeight / 2;
    private static int displayWidth = 0;

    private static int itemHeight = 0;
    private static int placeHolderIndex = 0;

    public static long sessionStartSeconds = 0;
    public static boolean pauseTimeoutPending = false;
    public static boolean fontsRequested = false;
    public static boolean hasYoutube;
    public static List<Integer> viewedFenravoIds = new ArrayList<>();

    /**
     * Everything is read from the context's resources and theme, so the theme's actionBarSize
     * decides the cached value; calling it again recomputes every field and repeats the YouTube
     * probe.
     */
    public static void init(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        scaledDensity = dm.scaledDensity;
        density = dm.density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The panel takes three fifths of the screen height, so 1280 becomes 768. Because
        // displayWidth equals screenWidth here, itemHeight reduces to 0.6 of the screen height,
        // which is also 768 for a 1280-pixel screen.
        panelHeight = (int)(screenHeight * 3.0f / 5);
        displayWidth = screenWidth;
        itemHeight = (int)(screenHeight * displayWidth * 0.6f / screenWidth);

        Logger.d("initDeviceInfo screenWidth:" + screenWidth);

        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform lacks a dimension with this name, and the
        // cached height then stays 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId>0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }

        resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }

        // When the theme does not define actionBarSize, the value falls back to 48dp, which is 126
        // px at density 2.625. recycle returns the TypedArray to the pool and must come after the
        // read.
        int[] textSizeAttr = new int[] { android.R.attr.actionBarSize };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(textSizeAttr);
        actionBarSize = (int) typedArray.getDimension(0, 48 * density);
        typedArray.recycle();

        // The platform boolean gives the baseline answer. On KitKat and later, the
        // qemu.hw.mainkeys system property overrides it; the property is read through reflection
        // because SystemProperties is hidden. A value of "0" forces a navigation bar, "1" forces
        // none, and any other value keeps the resource value. Any reflection failure is swallowed
        // and also keeps the resource value.
        resourceId = res.getIdentifier("config_showNavigationBar", "boolean", "android");
        if(resourceId > 0){
            hasNavigationBar = res.getBoolean(resourceId);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                try {
                    Class sp = Class.forName("android.os.SystemProperties");
                    Method get = sp.getDeclaredMethod("get", String.class);
                    get.setAccessible(true);
                    String deviceKeys = (String) get.invoke(null, "qemu.hw.mainkeys");
                    if("0".equals(deviceKeys)){
                        hasNavigationBar = true;
                    }else if("1".equals(deviceKeys)){
                        hasNavigationBar = false;
                    }
                } catch (Throwable e) {

                }
            }
        }else{
            // Without the platform resource, presence is inferred by comparing the real display
            // size with the usable size.
            hasNavigationBar = hasNavigationBarFromMetrics(context);
        }

        hasYoutube = isYoutubeInstalled(context);
        Logger.i(String.format("info : statusbar %s navigationbar %s hasNav %s ", statusBarHeight, navigationBarHeight, hasNavigationBar));
    }

    /**
     * Any width or height missing from the usable area is counted as space taken by a navigation
     * bar. For example, real 1080x2340 against usable 1080x2208 returns true, while equal sizes
     * return false. The local displayWidth shadows the static field and leaves it unchanged.
     */
    public static boolean hasNavigationBarFromMetrics(Context cxt) {
        Display display = ((WindowManager)cxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = cxt.getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Reports 0 when init decided there is no navigation bar, even if the platform dimension
     * exists, so layouts reserve no space for a bar that is absent.
     */
    public static int getNavigationBarHeight(){
        return hasNavigationBar ? navigationBarHeight : 0;
    }

    public static int getStatusBarHeight(){
        return statusBarHeight;
    }

    public static int getActionBarSize() {
        return actionBarSize;
    }

    public static int getScreenWidth(){
        return screenWidth;
    }

    public static int getScreenHeight(){
        return screenHeight;
    }

    public static int getPanelHeight() {
        return panelHeight;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26. The cached density is used, so results
     * assume density 1 until init runs.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Uses the same rounding as dpToPx(float) but reads density from the given context, so it
     * works before init.
     */
    public static int dpToPx(Context context, float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmail(String email) {
        return EMAIL_PATTERN.matcher(email).find();
    }

    /**
     * Returns false for a null context or for no active network; a network that is still
     * connecting counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -100 when no network
     * is connected or connecting. Unlike isNetworkConnected, this method needs a non-null context.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            return ni.getType();
        }
        return -100;
    }

    /**
     * SRC_IN keeps each drawable's alpha shape and replaces its color with tintColor. Null slots
     * among the left, top, right and bottom drawables are skipped.
     */
    public static void tintCompoundDrawables(TextView textView, int tintColor){
        Drawable[] drawables = textView.getCompoundDrawables();
        for(int i = 0; i < drawables.length; i++){
            if(drawables[i] != null){
                drawables[i].setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Only AnimatedVectorDrawable instances are started, and only from API 22; other drawables and
     * older versions are left untouched.
     */
    public static void startDrawableAnimations(TextView textView){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            Drawable[] drawables = textView.getCompoundDrawables();
            for(int i = 0; i < drawables.length; i++){
                Drawable drawable = drawables[i];
                if(drawable != null){
                    if(drawable instanceof AnimatedVectorDrawable){
                        ((AnimatedVectorDrawable)drawable).start();
                    }
                }
            }
        }
    }

    /**
     * The thresholds are binary multiples, and the pattern keeps one or two decimals: 500 gives
     * "500.0B", 1536 gives "1.5K" and 1048576 gives "1.0M". The largest literal, 1024*1024*1024,
     * still fits in an int.
     */
    public static String formatFileSize(long size) {
        double s;
        String c;
        if (size < 1024) {
            s = size;
            c = "B";
        } else if (size < (1024 * 1024)) {
            s = size * 1.0 / 1024;
            c = "K";
        } else if (size < (1024 * 1024 * 1024)) {
            s = size * 1.0 / (1024 * 1024);
            c = "M";
        } else {
            s = size * 1.0 / (1024 * 1024 * 1024);
            c = "G";
        }
        DecimalFormat df = new DecimalFormat("0.0#");
        return df.format(s) + c;
    }

    // Clears the input method manager's view references that still point at this context
    public static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // The hidden InputMethodManager fields are read through reflection, in this order.
        String[] arr = new String[]{
                "mCurRootView",
                "mServedView",
                "mNextServedView"
        };
        Field field;
        Object filedObj;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                field = inputMethodManager.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                filedObj = field.get(inputMethodManager);
                // A field is cleared only when it holds a view from this context. Null or non-view
                // values are skipped, and the first view that belongs to another context ends the
                // loop, leaving later fields untouched.
                if (filedObj != null && filedObj instanceof View) {
                    View fieldView = (View) filedObj;
                    if (fieldView.getContext() == context) {
                        field.set(inputMethodManager, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                // A missing field or denied access is printed, and the loop moves on to the next
                // name.
                t.printStackTrace();
            }
        }
    }

    public static String getAddress(Context context){
        String address = "";
        Logger.i("getAddress " + address);
        return address;
    }

    /**
     * 复制单个文件
     * @param fromPath String 原文件路径
     * @param toPath String 复制后路径
     */
    public static String copyFile(String fromPath, String toPath) {
        // Nothing is copied when the source does not exist, and toPath is returned in every case,
        // so the return value does not show whether the copy succeeded.
        try {
            File oldFile = new File(fromPath);
            if(oldFile.exists()){
                try (InputStream inStream = new FileInputStream(fromPath)) {
                    try (FileOutputStream fs = new FileOutputStream(toPath)) {
                        int byteread;
                        byte[] buffer = new byte[1024];
                        while ( (byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } catch (IOException e) {
                        // A failed write deletes the partial target before rethrowing. The outer
                        // catch then only logs, so the exception never reaches the caller.
                        new File(toPath).delete();
                        throw e;
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return toPath;
    }

    /**
     * Creates the directory if needed. An existing file with the same name is returned as it is,
     * without being overwritten. Returns null when opening or closing the output stream fails.
     */
    public static File saveBitmapToSdcard(String imagePath, String imageName, Bitmap bitmap) {
        File mediaFile = new File(imagePath);
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        mediaFile = new File(imagePath, imageName);
        Logger.i("saveImageToSdcard imageName: " + imageName);
        if (!mediaFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mediaFile);
                // Names ending in "png" are written as PNG; every other name is written as JPEG at
                // quality 100.
                bitmap.compress(imageName.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return mediaFile;
    }

    /**
     * Copies through copyFile, and only when the target name is free. The target File is returned
     * even if no copy happened, so callers should check exists() before using it.
     */
    public static File saveFileToSdcard(String filePath, String fileName, File file) {
        File mediaFile = new File(filePath);
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        mediaFile = new File(filePath, fileName);
        Logger.i("saveImageToSdcard imageName: " + fileName);
        if (!mediaFile.exists()) {
            copyFile(file.getPath(), mediaFile.getPath());
        }

        return mediaFile;
    }

    /**
     * Returns null for a missing path, for a plain file (listFiles gives null) or for an empty
     * directory, and never returns an empty list. The list is a fixed-size view over the array, so
     * add and remove throw.
     */
    public static List<File> listFiles(String path) {
        File myPath = new File(path);
        if(myPath.exists()) {
            File[] files = myPath.listFiles();
            if (files != null && files.length > 0) {
                return Arrays.asList(files);
            }
        }

        return null;
    }

    /**
     * Splits on "/" and keeps the last piece: "a/b/c.jpg" gives "c.jpg", and "a/b/" gives "b"
     * because split drops trailing empty strings. For "/" split yields an empty array, so the
     * input comes back unchanged; null returns null.
     */
    public static String getLastPathSegment(String path) {
        String lastPathSegment = path;
        if(path != null) {
            String[] arr = path.split("/");
            if (arr.length >= 1) {
                lastPathSegment = arr[arr.length - 1];
            }
        }

        return lastPathSegment;
    }

    /**
     * Broadcasts a scan request for this file so media apps can index the newly saved file.
     */
    public static void notifyMediaScanner(Context context, File file) {
        Logger.i("notifyUpdateMediaFile mediaFile:" + file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Does nothing below API 17 or when either argument is null. The bitmap is shrunk to a fifth
     * and blurred with radius 14, so 1080x1920 becomes a 216x384 blurred bitmap stretched over the
     * view background.
     */
    public static void setBlurredBackground(View targetView, Bitmap blurredBitmap) {
        if (blurredBitmap != null && targetView != null && android.os.Build.VERSION.SDK_INT >= 17) {
            Context context = targetView.getContext();
            blurredBitmap = blurBitmap(context, blurredBitmap, 14, 0.2f);
            if(blurredBitmap != null){
                targetView.setBackground(new BitmapDrawable(targetView.getResources(), blurredBitmap));
            }
        }
    }

    /**
     * Scales first, then blurs. A smaller scaleFactor therefore makes the blur cheaper and widens
     * its visible radius once the result is stretched back up. The result keeps the scaled size,
     * not the source size. The source bitmap is left alone and only the scaled copy is recycled.
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    public static Bitmap blurBitmap(Context context,
                                    Bitmap bitmap,
                                    int radius,
                                    float scaleFactor) {

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor),
                Math.round(bitmap.getHeight() * scaleFactor),
                false);
        // The output starts as a copy of the scaled input so both allocations share the same size
        // and config.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        blurScript.setRadius(radius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);

        // Pixels are copied back from the output allocation before the RenderScript context is
        // destroyed.
        tmpOut.copyTo(outputBitmap);
        inputBitmap.recycle();
        rs.destroy();

        // An RSInvalidStateException while destroying the allocations is only logged, and the
        // blurred bitmap is still returned.
        try {
            tmpIn.destroy();
            tmpOut.destroy();
        } catch (RSInvalidStateException ex) {
            Logger.d("RSInvalidStateException" + ex.getLocalizedMessage());
        }

        return outputBitmap;
    }

    /**
     * Treats comment's left and top as bitmap coordinates and redraws that region at one eighth
     * resolution. Translating by the scaled negative offset and then scaling by 1/8 puts bitmap
     * pixel (left, top) at the origin. For example, an 800x200 view at left 40 and top 1000 gives
     * a 100x25 bitmap. blurBitmap with scaleFactor 8 enlarges it to 800x200 before a radius-1
     * blur. The view must already be measured with both sides at least 8 pixels, since
     * createBitmap rejects a zero dimension.
     */
    public static void setBlurBackgroundFromBitmap(Context context, Bitmap bitmap, TextView comment, ImageView background) {
        final float playHeadColor = 1.0f/ 8.0f;
        Bitmap scaledBitmap = Bitmap.createBitmap((int)(comment.getMeasuredWidth() * playHeadColor), (int)(comment.getMeasuredHeight() *  playHeadColor), AppConstants.bitmapConfig);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.translate(-comment.getLeft() * playHeadColor, -comment.getTop() * playHeadColor);
        canvas.scale(playHeadColor, playHeadColor);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        Bitmap blurredBitmap = AppUtils.blurBitmap(context, scaledBitmap, 1, 8);
        background.setBackground(new BitmapDrawable(context.getResources(), scaleBitmap(blurredBitmap, comment.getMeasuredWidth(), comment.getMeasuredHeight())));
    }

    /**
     * Stretches the bitmap to exactly newWidth by newHeight with separate x and y factors, so the
     * aspect ratio is not kept; filtering is on. Going from 100x25 to 800x200 uses a factor of 8
     * on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = null;
        // Get The Current Dimensions Of The Bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Calculate The Scaling Factor
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        // Calculate Matrix Operations Using Scale Values
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        scaledBitmap = Bitmap.createBitmap( bitmap , 0 , 0 , width , height , matrix , true );
        return scaledBitmap;
    }

    /**
     * photoName is null only when photoUrl is null. The download event is logged as soon as the
     * save starts, not when it finishes. The error handler is empty, so a failed save shows no
     * dialog.
     */
    public static void savePhoto(View view, String photoUrl, int type) {
        final String photoName = getLastPathSegment(photoUrl);
        if(photoName == null){
            Logger.d("saveFenravoPhoto error, photoName null, url:" + photoUrl);
        }else{
            String name = photoName;
            // Names ending in ".bpg" are saved with a jpg extension, so "pic.bpg" becomes
            // "pic.jpg".
            if(name.endsWith(".bpg")){
                name = name.substring(0, name.length() - 3) + "jpg";
            }
            final String savedName = name;
            ImageLoader.saveImage(App.getInstance().getApplicationContext(), photoUrl,
                    StoragePaths.publicFenravoDir, name)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        showSaveResultDialog(view, file.exists(), savedName);
                     }
                        , e -> {
                    });
            EventTracker.logDownloadImage(type);
        }
    }

    /**
     * Unlike savePhoto, no target folder is passed, and a downloading toast appears right away.
     * The result dialog appears only on success because the error handler is empty.
     */
    public static void saveGif(View view, String photoUrl, int type) {
        final String videoName = getLastPathSegment(photoUrl);
        ImageLoader.saveGif(App.getInstance().getApplicationContext(), photoUrl, videoName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> showSaveResultDialog(view, file.exists(), videoName)
                        , e -> {
                        });
        Toast.makeText(App.getInstance().getApplicationContext(), R.string.gif_downloading, Toast.LENGTH_LONG).show();
        EventTracker.logDownloadGif(type);
    }

    /**
     * Unlike the photo and GIF paths, an error here shows the result dialog with a failure.
     */
    public static void saveVideo(View view, String videoUrl, int type) {
        final String videoName = getLastPathSegment(videoUrl);
        Logger.i("saveVideo mediaUrl:" + videoUrl);
        Context context = App.getInstance().getApplicationContext();
        HttpProxyCacheServer cache = App.getVideoCache(context);
        // Downloads through the local proxy URL of HttpProxyCacheServer instead of the original
        // URL, so bytes already cached for playback can be reused.
        final String url = cache.getProxyUrl(videoUrl);
        ImageLoader.saveVideo(context, url, videoName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError: " + e);
                        showSaveResultDialog(view, false, videoName);
                    }

                    @Override
                    public void onNext(File file) {
                        onSaved(file);
                    }

                    public void onSaved(File file){
                        Logger.i("saveFenravoVideo onNext:" + file);
                        showSaveResultDialog(view, true, videoName);
                    }
                });
        Toast.makeText(App.getInstance().getApplicationContext(), R.string.video_downloading, Toast.LENGTH_LONG).show();
        EventTracker.logDownloadVideo(type);
    }

    /**
     * The dialog is shown only while the view is attached, since a detached view's context may no
     * longer host a window.
     */
    public static void showSaveResultDialog(View view, boolean success, String filename) {
        if(view.isAttachedToWindow()){
            new MediaShareDialog(view.getContext(), filename, success).show();
        }
    }

    /**
     * Each positive id is reported at most once per process, because viewedFenravoIds is static and
     * never cleared. view_time is in seconds.
     */
    public static void countFenravoView(Context context, FenravoItem fenravoItem) {
        if (fenravoItem != null && fenravoItem.fenravoId > 0 && !viewedFenravoIds.contains(fenravoItem.fenravoId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("fenravo_id", String.valueOf(fenravoItem.fenravoId));
            params.put("view_time", String.valueOf(System.currentTimeMillis() / 1000));
            EventReporter.reportEvent(context, "fenravo_view", params);
            Logger.i("onScrolled countFenravoView fenravoId:" + fenravoItem.fenravoId);
            // The id is recorded only after the event is sent. contains scans the list linearly,
            // so each check costs more as more items are viewed.
            viewedFenravoIds.add(fenravoItem.fenravoId);
        }
    }

    /**
     * Returns true as soon as the download is scheduled, not when it completes. False means the
     * storage permission is missing, the folder could not be created, or there is no network. Any
     * existing file with the same name is deleted first. The listener receives the saved path on
     * the main thread only on success; on failure the partial file is removed and nothing is
     * reported.
     */
    public static boolean downloadFileToSdcard(Context context, String url,
                                               String downloadFolder, String filename,
                                               DownloadListener listener) {
        if (!EasyPermissions.hasPermissions(context, AppConstants.storagePermissions)) {
            Logger.d("downloadFileToSdcard no storage permission.");
        } else {
            File fileDir = new File(downloadFolder);
            if (fileDir.exists() || fileDir.mkdirs()) {
                // Connectivity is checked with the application context, not the context passed in.
                if (isNetworkConnected(App.getInstance().getApplicationContext())) {
                    final File downFile = new File(downloadFolder + "/" + filename);
                    if (downFile.exists()) {
                        Logger.i("downloadFileToSdcard delete downFile");
                        downFile.delete();
                    }
                    Logger.i("downloadFileToSdcard downFile:" + downFile);
                    Observable.create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(Subscriber<? super String> subscriber) {
                            try {
                                URL myFileUrl = new URL(url);
                                // Wraps the connection with Firebase Performance instrumentation
                                // so the request is measured; the cast keeps the URLConnection
                                // type for the reads below.
                                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(myFileUrl.openConnection());
                                try (InputStream is = conn.getInputStream();
                                     OutputStream fos = new FileOutputStream(downFile)) {
                                    byte[] buffer = new byte[1024];
                                    int length = 0;
                                    while ((length = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, length);
                                    }
                                }
                                // onNext fires only after try-with-resources has closed both
                                // streams, so the listener sees a complete file.
                                subscriber.onNext(downFile.getPath());
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                Logger.d(e);
                                // Removes the partial file so a failed download leaves nothing
                                // behind under that name.
                                downFile.delete();
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(String file) {
                                    onFileDownloaded(file);
                                }

                                public void onFileDownloaded(String file) {
                                    if (listener != null) {
                                        listener.onDownloaded(file);
                                    }
                                }
                            });

                    return true;
                }
            } else {
                Logger.d("downloadFileToSdcard create file dir failed");
            }
        }
        return false;
    }

    /**
     * Uses decimal thresholds with one decimal place: 999 stays "999", 1500 gives "1.5K" and
     * 2500000 gives "2.5M".
     */
    public static String formatCount(int count) {
        String countStr;
        if (count < 1000) {
            countStr = String.valueOf(count);
        } else if (count < 1000000) {
            countStr = String.format("%.1fK", count/1000.0);
        } else {
            countStr = String.format("%.1fM", count/1000000.0);
        }

        return countStr;
    }

    /**
     * Any lookup failure, including an unknown package, is logged and reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Logger.d(e);
        }
        return applicationInfo != null;
    }

    /**
     * The index cycles through 1, 2, 0, which map to color1, color2 and color3. The first call
     * returns color1, and every fourth call repeats it.
     */
    public static int nextPlaceHolderColor() {
        placeHolderIndex = (placeHolderIndex + 1) % 3;
        return placeHolderIndex == 1 ? R.color.place_holder_color1 : placeHolderIndex == 2 ?
                R.color.place_holder_color2 : R.color.place_holder_color3;
    }

    /**
     * Performs the same check as isPackageInstalled for the YouTube package, but catches only
     * NameNotFoundException and IllegalArgumentException.
     */
    public static boolean isYoutubeInstalled(Context context) {
        ApplicationInfo app = null;
        try {
            app = context.getPackageManager().getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return app != null;
    }

    /**
     * Receives the path built from downloadFolder and filename, on the main thread, after the file
     * has been fully written.
     */
    public interface DownloadListener {
        public void onDownloaded(String file);
    }
}
