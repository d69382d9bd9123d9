/*
 * Static helpers that build Glide requests through BpgGlide to show bitmaps and GIFs in
 * ImageViews, to preload them without a view, and to save images, GIFs and videos to storage as
 * RxJava Observables. Most url-based loads first pass the url through convertToImageLevelUrl,
 * which calls getImageLevel (screen width and App network type) to rewrite .bpg urls to a size
 * variant; loadHighLevelBitmap and the save methods use the url as given. Results reach callers
 * through ImageCallback, and listeners return false so Glide still applies the resource or error
 * drawable to its target. loadSourceGif also routes MessageDispatcher messages into a
 * LoadingDrawable to show progress.
 */
package in.fenravo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.image.LoadingDrawable;
import in.fenravo.image.MessageDispatcher;
import in.fenravo.image.transform.BlurTransformation;
import in.fenravo.bpg.BpgGlide;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

/**
 * 图片加载
 */
public class ImageLoader {

    /**
     * Callback contract for the load methods: onImageReady gets either the full bounds of the
     * result or null, depending on the method, plus the resource as a Bitmap or GifDrawable.
     */
    public interface ImageCallback {

        void onImageReady(Rect rect, Object imgObj);

        void onImageFailed();
    }

    private static Drawable cachedDrawable = null;

    public static void clearCachedDrawable() {
        cachedDrawable = null;
    }

    /**
     * Loads url exactly as given, with no .bpg level rewrite, so the unsuffixed variant is
     * requested. Glide shows placeholder and error resources in view. The callback gets a Rect
     * spanning the bitmap's own size, for example 0,0,1080,1920 for a 1080x1920 image.
     */
    public static void loadHighLevelBitmap(final Context context, final ImageView view,
                                           String url, final ImageCallback callback, int placeholderId, int errResId) {
        Logger.d("loadHighLevel" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId)
                        .error(errResId))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        // Returning false leaves failure handling to Glide, which then shows
                        // errResId in view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                        if (callback != null) {
                            callback.onImageReady(rect, resource);
                        }
                        // Returning false lets Glide go on to set the bitmap into view; returning
                        // true would leave the view untouched.
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Same flow as loadHighLevelBitmap, except that the url goes through convertToImageLevelUrl
     * and no error resource is set.
     */
    public static void loadBitmap(final Context context, final ImageView view, String url, final ImageCallback callback, int placeholderId) {
        Logger.d("load" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                        if (callback != null) {
                            callback.onImageReady(rect, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Uses a SimpleTarget instead of the view, so Glide decodes at original size rather than view
     * size, and the code sets the bitmap on view itself. The placeholder goes to the target and is
     * not drawn in view. Only the success path reaches callback, and it gets a null Rect.
     */
    public static void loadOrigBitmap(final Context context, final ImageView view, String url, final ImageCallback callback, int placeholderId) {
        Logger.d("loadOrigBitmap" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            view.setImageBitmap(resource);
                            if (callback != null) {
                                callback.onImageReady(null, resource);
                            }
                        }
                    }
                });
    }

    /**
     * Thumbnail variant that adds a caller-chosen priority among queued Glide requests, an error
     * drawable and a cross-fade from placeholder to bitmap.
     */
    public static void loadThumBitmap(final Context context, final ImageView view, String url, final ImageCallback callback, int placeholderId, int errResId, Priority priority) {
        Logger.d("loadThumBitmap" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId)
                        .priority(priority)
                        .error(errResId))
                .transition(BitmapTransitionOptions.withCrossFade())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The Rect is only built when there is a callback to receive it.
                        if (callback != null) {
                            Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                            callback.onImageReady(rect, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Same as loadThumBitmap, but the decoded bitmap runs through BlurTransformation and there is
     * no cross-fade. With DiskCacheStrategy.ALL, the blurred result is cached as well as the
     * source data.
     */
    public static void loadBlurThumBitmap(final Context context, final ImageView view, String url, final ImageCallback callback, int placeholderId, int errResId, Priority priority) {
        Logger.d("loadBlurThumBitmap" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId)
                        .priority(priority)
                        .error(errResId)
                        .transform(new BlurTransformation(context)))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                            callback.onImageReady(rect, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Shows an animated GIF in view. When drawable is given, it tracks progress messages from
     * MessageDispatcher. Whatever view shows now stays on screen as the placeholder and on error.
     */
    public static void loadSourceGif(final Context context, final ImageView view, final LoadingDrawable drawable, String url, final ImageCallback callback) {
        Logger.d("loadSourceGif" + " url:" + url);
        // Captured before the request starts, because into(view) replaces the view's drawable with
        // the placeholder.
        final Drawable batGamePlay = view.getDrawable();

        if (drawable != null) {
            // new Handler() binds to the calling thread's Looper and throws if there is none, so
            // this method must run on a Looper thread such as the main thread.
            MessageDispatcher.getInstance(context).setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (drawable != null) {
                        // A message's arg1 becomes the drawable's level and arg2 its duration.
                        drawable.setLevel(msg.arg1);
                        drawable.setDuration(msg.arg2);
                    }
                }
            });
        }

        BpgGlide.getGlideRequests(context)
                .asGif()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                        .placeholder(batGamePlay)
                        .error(batGamePlay))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Logger.d("onLoadFailed GlideException:" + e);
                        // 重新注册 OkHttp 的 GlideUrl 加载器
                        BpgGlide.getGlide(context)
                                .getRegistry().prepend(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Same registration as on failure, so it happens once per finished
                        // request, whichever way it ends.
                        BpgGlide.getGlide(context)
                                .getRegistry().prepend(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                        if (callback != null) {
                            // copyBounds returns a new Rect holding the GIF drawable's current
                            // bounds.
                            callback.onImageReady(resource.copyBounds(), resource);
                        }
                        return false;
                    }
                })
                .into(view);

        if (drawable != null) {
            // Sets the drawable's starting state right after the request is queued; later
            // dispatcher messages overwrite level and duration.
            drawable.setLevel(3);
            drawable.setDuration(100);
        }
    }

    /**
     * Avatar loader that uses a fixed visitor icon for both placeholder and error; the callback
     * gets a null Rect.
     */
    public static void loadUserIcon(final Context context, final ImageView view, String url, final ImageCallback callback) {
        Logger.d("loadUserIcon" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_visitor_user_icon)
                        .error(R.drawable.ic_visitor_user_icon))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageReady(null, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Loads a local file with Glide's default cache strategy, no placeholder and no callback. Both
     * listener methods return false, so Glide handles the view as if no listener were set.
     */
    public static void loadFile(final Context context, final ImageView view, File imageFile) {
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(imageFile)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Local-file form of loadOrigBitmap: decodes at original size, sets the bitmap on view by hand
     * and has no failure callback.
     */
    public static void loadFileOrigBitmap(final Context context, final ImageView view, File imageFile, final ImageCallback callback) {
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(imageFile)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            view.setImageBitmap(resource);
                            if (callback != null) {
                                callback.onImageReady(null, resource);
                            }
                        }
                    }
                });
    }

    /**
     * Plays a GIF from a local file with Glide defaults and no callback.
     */
    public static void loadLocalGif(final Context context, final ImageView view, File imageFile) {
        Logger.d("loadLocalGif" + " imageFile:" + imageFile);
        BpgGlide.getGlideRequests(context)
                .asGif()
                .load(imageFile)
                .into(view);
    }

    /**
     * Fetches and decodes without a view. preload() asks for the original size, and RESOURCE
     * caches only the decoded result. A later load therefore hits that cache entry only with
     * matching size and options.
     */
    public static void preloadSourceBitmap(final Context context, String url, final ImageCallback callback, Priority priority) {
        Logger.d("preloadSourceBitmap" + " url:" + url);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .priority(priority))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageReady(null, resource);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Warms the cache with a blurred bitmap. With no view, placeholder and error resources have
     * nowhere to appear, and the callback gets the blurred bitmap's bounds.
     */
    public static void preloadThumbBitmap(final Context context, String url, final ImageCallback callback, int placeholderId, int errResId) {
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId)
                        .error(errResId)
                        .transform(new BlurTransformation(context)))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                            callback.onImageReady(rect, resource);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Low-priority GIF preload; the returned Target lets the caller cancel it or release it
     * through clearTarget.
     */
    public static Target<GifDrawable> preloadSourceGif(final Context context, String url, final ImageCallback callback) {
        Logger.d("preloadSourceGif" + " url:" + url);
        return BpgGlide.getGlideRequests(context)
                .asGif()
                .load(convertToImageLevelUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                        .priority(Priority.LOW))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageReady(resource.copyBounds(), resource);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * 根据屏幕宽度和网络类型计算图片等级
     */
    public static int getImageLevel() {
        // Results range from 0 to 3. Width 720 gives 1, and network types 2 and 3 give 1 at any
        // width. Width 1080 with type 1 or 4 keeps the default 2. Width 1440 with type 1 or 4
        // gives 3. Width 1080 or more with any other type, such as 0, gives 0.
        int level = 2;
        int networkType = App.getInstance().getNetworkType();
        if (AppUtils.getScreenWidth() >= 1080 && networkType != 2 && networkType != 3) {
            if (AppUtils.getScreenWidth() != 1080 || networkType != 4 && networkType != 1) {
                level = AppUtils.getScreenWidth() > 1080 && (networkType == 4 || networkType == 1) ? 3 : 0;
            }
        } else {
            level = 1;
        }
        return level;
    }

    /**
     * 把 bpg 地址换成对应图片等级的地址
     */
    public static String convertToImageLevelUrl(String url) {
        // url must not be null, since endsWith is called on it; urls not ending in .bpg come back
        // unchanged.
        if (url.endsWith(".bpg")) {
            // Read on every call, so the result follows the current network type. Level 1 maps to
            // the _l variant and level 2 to _m; levels 0 and 3 leave the url alone. Example: at
            // level 2, x/image_bpg/a.bpg becomes x/image_bpg_m/a.bpg.
            int imageLevel = getImageLevel();
            if (imageLevel == 1) {
                // Only the first of image_bpg, gif_bpg or video_bpg found in this order is
                // rewritten, and String.replace changes every occurrence of it.
                if (url.contains("image_bpg")) {
                    url = url.replace("image_bpg", "image_bpg_l");
                } else if (url.contains("gif_bpg")) {
                    url = url.replace("gif_bpg", "gif_bpg_l");
                } else if (url.contains("video_bpg")) {
                    url = url.replace("video_bpg", "video_bpg_l");
                }
            } else if (imageLevel == 2) {
                if (url.contains("image_bpg")) {
                    url = url.replace("image_bpg", "image_bpg_m");
                } else if (url.contains("gif_bpg")) {
                    url = url.replace("gif_bpg", "gif_bpg_m");
                } else if (url.contains("video_bpg")) {
                    url = url.replace("video_bpg", "video_bpg_m");
                }
            }
            Logger.d("convertToImageLevelUrl imageLevel:" + imageLevel + " url:" + url);
        }
        return url;
    }

    /**
     * Cancels the request bound to target and frees its resource, such as the target returned by
     * preloadSourceGif.
     */
    public static void clearTarget(Context context, Target<GifDrawable> target) {
        BpgGlide.getGlideRequests(context).clear(target);
    }

    public static Observable<File> saveImage(Context context, String url, String directory, String filename) {
        // Nothing runs until subscription. The work then runs on a new thread, where get() blocks
        // until Glide delivers the decoded bitmap.
        return Observable.<File>create(
                subscriber -> {
                    try {
                        Bitmap bitmap = BpgGlide.getGlideRequests(context)
                                .asBitmap()
                                .load(url)
                                .submit()
                                .get();
                        // Stays null when there is no bitmap, and saveBitmapToSdcard may also
                        // return null, so subscribers can receive a null File.
                        File saveFile = null;
                        if (bitmap != null) {
                            saveFile = AppUtils.saveBitmapToSdcard(directory, filename, bitmap);
                            if (saveFile != null) {
                                // Lets the media scanner index the saved file so gallery apps can
                                // list it.
                                AppUtils.notifyMediaScanner(context, saveFile);
                            }
                        }
                        subscriber.onNext(saveFile);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.e(e, "");
                        subscriber.onError(e);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Logger.e(e, "");
                        subscriber.onError(e);
                    }
                    // Reached after both the success path and the error path.
                    subscriber.onCompleted();
                }
        ).subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Always writes into StoragePaths.publicFenravoDir, under filename.
     */
    public static Observable<File> saveGif(Context context, String url, String filename) {
        return Observable.<File>create(
                subscriber -> {
                    File saveFile = null;
                    try {
                        // download() fetches the source bytes into Glide's cache, and get() blocks
                        // until that cached file exists. The file is then passed to
                        // saveFileToSdcard for the public folder.
                        FutureTarget<File> futureTarget = BpgGlide.getGlideRequests(context)
                                .download(url)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        if (futureTarget != null) {
                            File imageFile = futureTarget.get();
                            saveFile = AppUtils.saveFileToSdcard(StoragePaths.publicFenravoDir, filename, imageFile);
                            Logger.d("saveGif saveFile:" + saveFile);
                            if (saveFile != null) {
                                AppUtils.notifyMediaScanner(context, saveFile);
                            }
                        }
                        subscriber.onNext(saveFile);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.e(e, "");
                        subscriber.onError(e);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Logger.e(e, "");
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
        ).subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Writes to StoragePaths.publicFenravoDir under filename; an existing file of that name is
     * emitted as is, without downloading.
     */
    public static Observable<File> saveVideo(Context context, String url, String filename) {
        return Observable.<File>create(
                subscriber -> {
                    File saveFile = new File(StoragePaths.publicFenravoDir, filename);
                    if (saveFile.exists()) {
                        subscriber.onNext(saveFile);
                        subscriber.onCompleted();
                    } else {
                        try {
                            // Each call builds its own client and runs the request synchronously
                            // on the subscription's new thread. FirebasePerfOkHttpClient wraps the
                            // call so Firebase Performance Monitoring records it.
                            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                            Request request = new Request.Builder().url(url).build();
                            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
                            // A non-successful status closes the body and becomes an IOException,
                            // which ends in onError.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("saveVideo http code:" + response.code());
                            }
                            FileOutputStream fos = null;
                            try {
                                InputStream is = response.body().byteStream();
                                // Opened in append mode; the file did not exist at the check
                                // above, so writing starts a new file.
                                fos = new FileOutputStream(saveFile, true);
                                // Copies in 2048-byte chunks until read returns -1 at the end of
                                // the stream.
                                byte[] buffer = new byte[2048];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.flush();
                            } catch (Exception e) {
                                Logger.e(e, "");
                                // Deletes the partial file so a later call's exists check does not
                                // treat it as a finished download. The failure is then rethrown as
                                // an IOException for the outer handler.
                                saveFile.delete();
                                throw new IOException(e);
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                response.body().close();
                            }
                            Logger.d("saveVideo saveFile:" + saveFile);
                            if (saveFile != null) {
                                AppUtils.notifyMediaScanner(context, saveFile);
                            }
                            subscriber.onNext(saveFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.e(e, "");
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                }
        ).subscribeOn(rx.schedulers.Schedulers.newThread());
    }
}
