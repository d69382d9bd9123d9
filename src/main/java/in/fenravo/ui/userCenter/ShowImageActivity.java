/*
 * Shows one image in a zoomable PhotoView: start passes the URL as the "image_url" extra, and
 * onCreate loads it, using the visitor icon when the extra is missing or empty.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.utils.ImageLoader;

public class ShowImageActivity extends BaseActivity {

    private PhotoView photoView;
    private String imageUrl;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("image_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate for the Firebase Performance start-up trace.
        AppStartTrace.setLauncherActivityOnCreateTime(ShowImageActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        setSkinBars("", "");
        photoView = (PhotoView) findViewById(R.id.show_image);
        imageUrl = getIntent().getStringExtra("image_url");
        // TextUtils.isEmpty covers both a missing (null) extra and an empty string.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The visitor icon shown in the empty case is also passed to the loader here, with
            // normal priority.
            ImageLoader.loadThumBitmap(this, photoView, imageUrl, null, 0, R.drawable.ic_visitor_user_icon,
                    Priority.NORMAL);
        } else {
            photoView.setImageResource(R.drawable.ic_visitor_user_icon);
        }
    }

    @Override
    protected void onResume() {
        // Resume and start times are likewise recorded before the super calls.
        AppStartTrace.setLauncherActivityOnResumeTime(ShowImageActivity.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ShowImageActivity.class.getCanonicalName());
        super.onStart();
    }
}
