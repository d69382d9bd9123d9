/*
 * Hosts the comment detail screen, which can be opened in two ways: with a full comment and item
 * for a result, or with only a comment id. onCreate places one CommentDetailFragment into the
 * container. When the user goes back, the comment state held by the fragment is returned to the
 * caller as the activity result.
 */
package in.fenravo.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.utils.SoftKeyboardFixer;

public class CommentDetailActivity extends BaseActivity {
    private CommentDetailFragment fragment;

    /**
     * Sets no enter_mode extra, so the fragment falls back to its default mode and reads the
     * comment_info and fenravo_item parcelables. The caller later gets the counts in
     * onActivityResult for this requestCode.
     */
    public static void startForResultWithComment(Fragment callerFragment, FenravoComment comment,
                                                 FenravoItem item, int requestCode) {
        Intent intent = new Intent(callerFragment.getActivity(), CommentDetailActivity.class);
        intent.putExtra("comment_info", comment);
        intent.putExtra("fenravo_item", item);
        callerFragment.startActivityForResult(intent, requestCode);
    }

    public static void startWithCommentId(Context context, int commentId, int from) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        // The from value is stored as enter_mode. The fragment loads the comment by id only when
        // it is 2.
        intent.putExtra("enter_mode",  from);
        intent.putExtra("comment_id", commentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports lifecycle timestamps to the Firebase Performance app start trace. onStart and
        // onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime(CommentDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The keyboard fixer is attached only from API 20 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SoftKeyboardFixer.attachTo(this);
        }

        initViews();
        // After recreation the fragment manager restores the existing fragment. A new one is added
        // only when none is found, so two copies never stack.
        fragment = (CommentDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = CommentDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private void initViews() {
        CoordinatorLayout root = (CoordinatorLayout) findViewById(R.id.fenravo_root);

        setSkinBars("statusbar_bg", "navigationbar_bg");

        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);

        toolbar.setTitle(R.string.comment_detail);
        pauseVideo(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        FenravoComment comment = fragment.getComment();
        // When no comment was loaded, no result is set and the caller sees the default
        // RESULT_CANCELED.
        if (comment != null) {
            // Hand the updated like and reply counts back to the caller
            Intent intent = new Intent();
            intent.putExtra("comment_id", comment.commentId);
            intent.putExtra("comment_like_count", comment.likeCount);
            intent.putExtra("reply_count", fragment.getReplyCount());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(CommentDetailActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(CommentDetailActivity.class.getName());
        super.onResume();
    }
}
