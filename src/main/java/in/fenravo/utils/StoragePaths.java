/*
 * Static path constants built once at class load from the external storage root and the public
 * Pictures directory, plus helpers to configure CenterConfig, create cache directories and hand
 * out fresh cache files. ImageLoader's saveGif and saveVideo write into publicFenravoDir.
 */
package in.fenravo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import com.alsatec.center.CenterConfig;

/**
 * 存储路径定义和管理
 */
public class StoragePaths {

    /**
     * Evaluated once when the class loads; every path below is built from it or from the public
     * Pictures directory.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String fenravoDir = externalStorageDir + File.separatorChar + "Fenravo";
    public static final String cacheDir = fenravoDir + File.separatorChar + ".cache";
    public static final String pictureDir = fenravoDir + File.separatorChar + ".picture";
    public static final String videoDir = fenravoDir + File.separatorChar + ".video";
    public static final String iconDir = fenravoDir + File.separatorChar + ".icon";
    public static final String stickerDir = fenravoDir + File.separatorChar + ".sticker";
    /**
     * An alias of cacheDir.
     */
    public static final String defaultCacheDir = cacheDir;

    /**
     * Lists three directories: cache, picture and video. The icon, sticker and font directories
     * are not in it.
     */
    public static final String[] dataDirs = {cacheDir, pictureDir, videoDir};

    public static final String publicPictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * The public gallery folder that ImageLoader's saveGif and saveVideo write into.
     */
    public static final String publicFenravoDir = publicPictureDir + File.separatorChar + "Fenravo";

    public static final String fontDir = fenravoDir + File.separatorChar + "Font";

    public static long lastClearTime = 0;

    /**
     * Leaves the SDK disabled and without debug; the token is the fenravoDir path.
     */
    public static void initSdk(Context context) {
        CenterConfig.setDebug(false);
        CenterConfig.setEnabled(false);
        // Also sets a channel, a service endpoint and a whitelist of two Android permissions. None
        // of it changes the paths in this class.
        CenterConfig.setChannel("Xender_in");
        CenterConfig.setUrl("http://www.service.example:8080/");
        CenterConfig.setToken(fenravoDir);
        CenterConfig.setWhitelist(new String[]{"android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE"});
    }

    public static void ensureCacheDirs() {
        // Leaves directory creation to AppActions.createCacheDirs.
        AppActions.createCacheDirs();
    }

    public static File getCacheFile(String name) {
        // Deletes any existing file of that name first, so the caller starts with no file; the
        // returned File itself is not created here. Example: getCacheFile("a.tmp") gives
        // externalStorageDir/Fenravo/.cache/a.tmp.
        File file = new File(cacheDir, name);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
