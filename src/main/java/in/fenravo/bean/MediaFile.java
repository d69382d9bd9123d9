/*
 * Wraps a local file with its name, path and a numeric media type worked out from the path's
 * extension. It can also read a video's pixel size from its metadata. The fields have no setters,
 * so fromFile is the only way shown to fill them; it calls resolveMediaType with -1 as the
 * fallback. getVideoSize needs no instance and works on a bare path.
 */
package in.fenravo.bean;

import android.media.MediaMetadataRetriever;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Local media file bean.
 */

public class MediaFile {

    /**
     * Image file extension constants.
     */
    public static final List<String> IMAGE_EXTENSIONS = Arrays.asList(".bmp", ".jpg", ".png", ".jpeg", ".webp");

    /**
     * Movie file extension constants.
     */
    public static final List<String> VIDEO_EXTENSIONS = Arrays.asList(".mp4", ".avi", ".3gp", ".rmvb", ".mpg", ".flv");

    private String fileName;
    private String filePath;
    private File file;
    private int fileType;

    public static MediaFile fromFile(final File file) {
        final MediaFile mediaFile = new MediaFile();
        mediaFile.fileName = file.getName();
        mediaFile.filePath = file.getPath();
        mediaFile.file = file;
        // An extension outside the gif, image and video lists leaves the type at -1, e.g.
        // notes.txt gives -1.
        mediaFile.fileType = resolveMediaType(mediaFile.filePath, -1);
        return mediaFile;
    }

    // Media type codes: 3 = gif, 2 = image, 5 = video; otherwise the given default.
    public static int resolveMediaType(final String filePath, int defaultMediaType) {
        // The last dot anywhere in the path is used, so /a.b/file yields ".b/file", which matches
        // nothing and keeps the default.
        final int extensionPoi = filePath.lastIndexOf(".");
        // Requiring an index of at least 1 means a path whose only dot is its first character,
        // such as .mp4, counts as having no extension.
        if (extensionPoi >= 1) {
            // Lower-casing makes the match case-insensitive: /sdcard/IMG.JPG gives .jpg and so
            // type 2.
            final String fileExtension = filePath.substring(extensionPoi).toLowerCase();
            if (fileExtension.equals(".gif")) {
                defaultMediaType = 3;
            } else if (IMAGE_EXTENSIONS.contains(fileExtension)) {
                defaultMediaType = 2;
            } else if (VIDEO_EXTENSIONS.contains(fileExtension)) {
                defaultMediaType = 5;
            }
        }
        return defaultMediaType;
    }

    public String getFilePath() {
        return filePath;
    }

    public File getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Returns {width, height}, width first, or null if the source cannot be opened or either value
     * is missing or not a number; Integer.valueOf on a null string throws into the catch.
     */
    public static int[] getVideoSize(String path) {
        int[] size = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            size = new int[]{Integer.valueOf(width), Integer.valueOf(height)};
        } catch (Exception e) {
            Logger.e("getVideoSize Exception! " + e.getLocalizedMessage());
        } finally {
            try {
                // Runs in finally so the retriever is freed on success and failure alike; its own
                // exception is only logged so the method still returns.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Logger.e("getVideoSize release Exception! " + e.getLocalizedMessage());
            }
        }
        return size;
    }

}
