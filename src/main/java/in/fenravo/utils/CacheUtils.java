package in.fenravo.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The app's cache directories: Glide's disk cache and the video proxy's cache, both under the
 * app's cache directory, and the .video data directory under the Fenravo folder.
 */
public class CacheUtils {

    /**
     * Glide's disk cache; Glide owns the whole directory and empties it when its cache is cleared.
     */
    public static File getImageCacheDir(Context context) {
        return new File(context.getCacheDir(), "image_cache");
    }

    public static File getVideoCacheDir(Context context) {
        return new File(context.getCacheDir(), "video_cache");
    }

    /**
     * Bytes held by Glide's disk cache.
     */
    public static long getImageCacheSize(Context context) {
        return sizeOf(getImageCacheDir(context));
    }

    public static long getVideoCacheSize(Context context) {
        return sizeOf(getVideoCacheDir(context)) + sizeOf(new File(StoragePaths.videoDir));
    }

    public static void clearVideoCache(Context context) throws IOException {
        deleteContents(getVideoCacheDir(context));
    }

    /**
     * Empties the Fenravo/.video data directory; its .nomedia marker stays.
     */
    public static void clearVideoFiles(Context context) throws IOException {
        deleteContents(new File(StoragePaths.videoDir));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals(".nomedia")) {
                delete(file);
            }
        }
    }

    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }
}
