/*
 * Static helpers for whole-file string writes and reads in the platform default charset. Also
 * checks for at least 10 MB free in the app's internal files directory, and builds a fixed list of
 * default tabs.
 */
package in.fenravo.data.util;

import android.content.Context;
import android.os.StatFs;

import in.fenravo.App;
import in.fenravo.data.network.entity.Tab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * FileOutputStream replaces any existing contents. The finally block closes the stream even
     * when write throws.
     */
    public static void writeFile(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes());
        } finally {
            out.close();
        }
    }

    public static String readFile(File file) throws IOException {
        // The byte array is sized from the file length and filled in one readFully. It is decoded
        // with the default charset, which matches writeFile.
        RandomAccessFile reader = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) reader.length()];
        reader.readFully(bytes);
        reader.close();
        return new String(bytes);
    }

    public static boolean hasFreeInternalSpace() {
        return hasFreeSpace(App.getInstance().getFilesDir());
    }

    // True when at least 10 MB are available on the file's volume.
    private static boolean hasFreeSpace(File file) {
        if (file == null || file.getPath() == null) {
            return false;
        }
        StatFs statFs = new StatFs(file.getPath());
        int blockSize = statFs.getBlockSize();
        // Sizes are in MB after two integer divisions. Example: 2,000 blocks of 4,096 bytes is
        // 8,192,000 bytes, which becomes 7 MB, so the result is false. The long cast keeps the
        // product from overflowing int.
        long size = ((long) statFs.getAvailableBlocks() * blockSize) / 1024 / 1024;
        if ((int) size < 10) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the built-in default tabs.
     */
    public static List<Tab> getDefaultTabs(Context context) {
        List<Tab> tabs = new ArrayList<>();

        // The order is fixed, FOR U first and then HOT, with ids -1 and -110.
        Tab forYouTab = new Tab(-1, "FOR U");
        Tab hotTab = new Tab(-110, "HOT");

        tabs.add(forYouTab);
        tabs.add(hotTab);
        return tabs;
    }

}
