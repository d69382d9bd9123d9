/*
 * Loads a photo file for editing and builds the stickers placed on it. decodeScaled reads the EXIF
 * orientation, decodes in RGB_565, rotates the bitmap upright and then scales it to fit
 * screenWidth and a height limit, recycling each bitmap it replaces. createTextSticker and
 * createImageSticker turn a location code and offset into a point inside the edit view and attach
 * the rotate and delete icons. screenWidth is read from the display in the constructor and used by
 * decodeScaled's fit calculation.
 */
package in.fenravo.ui.photoedit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.orhanobut.logger.Logger;

import in.fenravo.R;

import java.io.IOException;

public class PhotoLoader {

    private Activity activity;

    /**
     * Reads the default display's pixel size when no width is stored.
     */
    public PhotoLoader(Activity activity) {
        this.activity = activity;
        if (screenWidth == 0) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels; // 屏幕宽度（像素）
            screenHeight = metric.widthPixels;
        }
    }

    /**
     * Maps EXIF orientation to a clockwise rotation of 90, 180 or 270; any other value, and a file
     * that can't be read, gives 0.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.d((Object) ("readPictureDegree orientation:" + orientation));
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * On success the input bitmap is recycled and the caller must use only the returned one; if
     * createBitmap throws, the input comes back unchanged.
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Bitmap returnBm = bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Logger.e(e, "");
            return returnBm;
        }
        try {
            bitmap.recycle();
        } catch (Exception e) {
            Logger.e(e, "");
        }
        return returnBm;
    }

    /**
     * Returns null when the file can't be decoded, else an upright bitmap scaled so it touches
     * either screenWidth across or maxsize down, whichever limits first; smaller images are
     * enlarged.
     */
    public Bitmap decodeScaled(String imageFilePath, int maxsize) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 降低色彩来降低内存消耗

        options.inPurgeable = true; // 及时回收内存
        options.inInputShareable = true;
        // Orientation comes from the file's EXIF data, read before decoding the pixels.
        int degree = readPictureDegree(imageFilePath);
        bitmap = BitmapFactory.decodeFile(imageFilePath, options);
        Logger.d((Object) ("compressionFiller bitmap:" + bitmap));

        if (bitmap == null) {
            return null;
        } else {
            if (degree > 0) {
                bitmap = rotateBitmap(degree, bitmap);
                Logger.d((Object) ("rotaingImageView bitmap:" + bitmap));
            }


            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();

            float scale;
            // True when the limiting side already has the target size, so no scaled copy is made.
            boolean notCompressionFiller;
            // Compares aspect ratios without division; e.g. screenWidth 1080, maxsize 1200 and a
            // 4000x3000 photo gives 4.8M > 3.24M, so width limits and scale 0.27 yields 1080x810.
            if (bitmapWidth * maxsize > screenWidth * bitmapHeight) {
                scale = screenWidth / (bitmapWidth * 1.0f);
                notCompressionFiller = (screenWidth == bitmapWidth);
            } else {
                scale = maxsize / (bitmapHeight * 1.0f);
                notCompressionFiller = (maxsize == bitmapHeight);
            }

            Logger.d((Object) ("compressionFiller bitmapHeight:" + bitmapHeight + " bitmapWidth:" + bitmapWidth + " scale:" + scale));


            if (scale > 0 && !notCompressionFiller) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                // 释放原始图片占用的内存，防止out of memory异常发生
                bitmap.recycle();
                return newBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Needs a laid-out view, since its width and height place the sticker. Codes 1 to 4 treat (x,
     * y) as offsets from the top-left, top-right, bottom-left and bottom-right corner; 5 centres;
     * others keep x and y as given. E.g. in a 1080x1920 view, code 4 with (100, 200) gives (980,
     * 1720).
     */
    public TextBitmap createTextSticker(String text, PhotoEditView photoEditView, final int stickerLocationType, int x, int y) {
        int previewWidth = photoEditView.getWidth();
        int previewHeight = photoEditView.getHeight();
        switch (stickerLocationType) {
            case 1: // top left
                break;
            case 2: // top right
                x = previewWidth - x;
                break;
            case 3: // bottom left
                y = previewHeight - y;
                break;
            case 4: // bottom right
                x = previewWidth - x;
                y = previewHeight - y;
                break;
            case 5: // center
                x = previewWidth / 2;
                y = previewHeight / 2;
                break;
        }
        // Both icons are decoded anew for each sticker.
        Bitmap rotateIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rotate);
        Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete_yellow);

        TextBitmap textBitmap = new TextBitmap(activity, text, x,  y, previewWidth, rotateIcon, deleteIcon);
        // Text mode makes the edit view keep the sticker's own scale when adding it, scale it
        // through renderAtScale and report its deletion.
        textBitmap.setTextMode(true);
        return textBitmap;
    }
    
    /**
     * Uses the same location codes as createTextSticker.
     */
    public Sticker createImageSticker(Bitmap bitmap, PhotoEditView photoEditView, final int stickerLocationType, int x, int y) {
        Bitmap rotateIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rotate);
        Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete_yellow);
        int previewWidth = photoEditView.getWidth();
        int previewHeight = photoEditView.getHeight();
        switch (stickerLocationType) {
            case 1: // top left
                break;
            case 2: // top right
                x = previewWidth - x;
                break;
            case 3: // bottom left
                y = previewHeight - y;
                break;
            case 4: // bottom right
                x = previewWidth - x;
                y = previewHeight - y;
                break;
            case 5: // center
                x = previewWidth / 2;
                y = previewHeight / 2;
                break;
        }
        Sticker sticker = new Sticker(bitmap, x, y, rotateIcon, deleteIcon);
        // Computes the radius and corner angle that hit tests need; until then every corner sits
        // on the centre.
        sticker.refreshBounds(new Point(20, 20));
        return sticker;
    }

    private int screenWidth;
    private int screenHeight;
}
