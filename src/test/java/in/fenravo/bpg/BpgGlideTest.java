package in.fenravo.bpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BpgGlideTest {

    @Before
    public void loadDecoder() {
        // App loads the decoder library when it starts; this test runs without App.
        System.loadLibrary("bpg_decoder");
    }

    @Test
    public void bpgDecodesThroughTheNativeDecoderAndPngLoadsAsUsual() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // "BPG\xfb", format bytes (4:2:0, 8 bits, YCbCr), width 37 and height 200 in ue7, length 0.
        File bpg = new File(context.getCacheDir(), "picture.bpg");
        try (FileOutputStream out = new FileOutputStream(bpg)) {
            out.write(new byte[]{'B', 'P', 'G', (byte) 0xfb, 0x20, 0x00, 37, (byte) 0x81, 0x48, 0x00});
        }
        Bitmap fromBpg = loadInto(context, bpg);
        assertEquals(37, fromBpg.getWidth());
        assertEquals(200, fromBpg.getHeight());

        File png = new File(context.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap fromPng = loadInto(context, png);
        assertEquals(3, fromPng.getWidth());
        assertEquals(5, fromPng.getHeight());
    }

    /**
     * Loads the file by path, as the app loads its image addresses, at the picture's own size.
     */
    private static Bitmap loadInto(Context context, File file) throws InterruptedException {
        ImageView view = new ImageView(context);
        BpgGlide.getGlideRequests(context)
                .asBitmap()
                .load(file.getPath())
                .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                .into(view);
        // Glide decodes on its own threads and hands the bitmap over on the main looper.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no bitmap for " + file.getName(), view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
