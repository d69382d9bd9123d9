/*
 * Shows one item under review as a two-row RecyclerView built by ReviewAdapter and receives that
 * item's card callbacks. Review actions are forwarded to the host FenravoReviewActivity together
 * with this fragment's page index. A tap on a YouTube cover hides the cover and action views and
 * adds a YoutubeVideoFragment into the tapped container; restoreCover undoes this. A non-zero
 * videoContainerId marks that a player is present. The activity calls pauseVideo and
 * handleBackPress on the fragments of the previous or current page.
 */
package in.fenravo.ui.review;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.widget.CustomLinearLayoutManager;

public class FenravoReviewFragment extends BaseFragment implements ItemActionListener {

    private RecyclerView recyclerView;
    private FenravoReviewActivity activity;
    private ReviewAdapter adapter;
    private FenravoItem item;
    /**
     * The pager page index from the arguments. It is reported with actions instead of the adapter
     * row position.
     */
    private int fragPosition;
    private YoutubeVideoFragment videoFragment;
    private View coverView;
    private View actionView;
    private int videoContainerId;

    public static FenravoReviewFragment newInstance(FenravoItem item, int pagePosition) {
        FenravoReviewFragment reviewFragment = new FenravoReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("fenravo_item", item);
        bundle.putInt("frag_position", pagePosition);
        reviewFragment.setArguments(bundle);
        return reviewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The item and page index come only from the arguments set in newInstance; a fragment
        // created any other way has a null item.
        if (getArguments() != null) {
            item = getArguments().getParcelable("fenravo_item");
            fragPosition = getArguments().getInt("frag_position");
        }
        // The host is kept only when it is the review activity, because onItemAction calls
        // postUserAction on it.
        if (getActivity() instanceof FenravoReviewActivity) {
            activity = (FenravoReviewActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the pager rebuilds this fragment's view, the existing view is returned, which keeps
        // its adapter and any shown player instead of inflating a new one.
        if (recyclerView != null) {
            return recyclerView;
        }

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fenravo_review_fragment,
                container, false);

        adapter = new ReviewAdapter(this, item);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int userAction) {
        Logger.d("onPostUserAction userAction:" + userAction + " mFragPosition:" + fragPosition);
        // For example, page 3 passes 3, so after action 7 or 8 the presenter calls
        // showNextPage(4).
        activity.postUserAction(fragPosition, item.fenravoId, userAction);
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int reviewAction) {

    }

    @Override
    public void onItemOpen(int position, FenravoItem item, boolean openComment) {

    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem fenravoItem) {

    }

    @Override
    public void onYoutubeClick(int resId, FenravoItem data, View v, View item) {
        String videoId = data.mediaUrl.substring("https://youtu.be/".length());
        Logger.d("onYoutubePlayerClick resId:" + resId);
        // Removes any earlier player and shows its covers again, so this fragment never holds more
        // than one player.
        restoreCover(true);

        // Hide the cover views and play the video inside the given container
        v.setVisibility(View.GONE);
        item.setVisibility(View.GONE);
        videoFragment = YoutubeVideoFragment.newInstance();
        // commit only schedules the add, so the video id and pause listener are set on the new
        // fragment object before it is attached.
        getChildFragmentManager().beginTransaction().add(resId, videoFragment).commit();
        videoFragment.setVideoId(videoId);
        videoFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
            @Override
            public void onPlayerPaused() {
                // Pausing removes the player and brings the cover and action views back.
                restoreCover(true);
            }
        });

        // These three fields are what restoreCover uses to find the player and undo it.
        videoContainerId = resId;
        coverView = v;
        actionView = item;
    }

    @Override
    public void onItemSelectChanged(FenravoItem fenravoItem, boolean selected) {

    }

    @Override
    public void onItemRemoved(FenravoItem fenravoItem) {

    }

    @Override
    public void onYoutubeDetached() {
        // A detach while the player is fullscreen keeps it; otherwise the card returns to its
        // cover.
        if (videoFragment == null || !videoFragment.isFullscreen()) {
            restoreCover(true);
        }
    }

    @Override
    public void onEnterFullscreen() {

    }

    @Override
    public void onQuitFullscreen() {

    }

    @Override
    public void onItemMediaClick(int position, FenravoItem data, View posterView, Rect mediaRect) {

    }

    @Override
    public void onItemImageClick(FenravoItem fenravoItem, int position, View imageView) {
        // Opens the card viewer at the tapped image index, passing the same -107 value the adapter
        // gives its cards.
        ShowFenravoCardActivty.startWithIndex(getContext(), fenravoItem, position, -107);
    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {

    }

    private void restoreCover(boolean removeFragment) {
        // 0 means no player is shown, so repeated calls do nothing.
        if (videoContainerId != 0) {
            if (removeFragment) {
                Fragment fragment = getChildFragmentManager().findFragmentById(videoContainerId);
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }

            coverView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.VISIBLE);
            videoContainerId = 0;
            // Clearing the player reference makes pauseVideo and handleBackPress do nothing until
            // the next cover tap.
            videoFragment = null;
        }
    }

    public void pauseVideo() {
        if (videoFragment != null) {
            videoFragment.pausePlayer();
        }
    }

    /**
     * Returns true only when the back press was used to leave fullscreen; in that case the
     * activity does not close.
     */
    public boolean handleBackPress() {
        boolean inscreen = false;
        if (videoFragment != null && videoFragment.isFullscreen()) {
            videoFragment.setFullscreen(false);
            inscreen = true;
        }

        return inscreen;
    }
}
