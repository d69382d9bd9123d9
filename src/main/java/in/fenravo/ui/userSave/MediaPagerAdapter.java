/*
 * Pages a list of saved file paths for a ViewPager. Each page is built from a layout holding a
 * zoomable photo view and a stub for a video player. instantiateItem resolves each path's media
 * type. Types 2 and 3 load the file into the photo view, with 3 going through the GIF loader. Type
 * 5 inflates the stub and hands the path to playVideo, which configures the player through the
 * shared videoPlayer field. New paths come in through setMediaPaths and take effect on the next
 * notifyDataSetChanged, and pauseVideo releases playback.
 */
package in.fenravo.ui.userSave;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.github.chrisbanes.photoview.PhotoView;
import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JcPlayerManager;

import in.fenravo.R;
import in.fenravo.bean.MediaFile;
import in.fenravo.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passes to setMediaPaths, not a copy, so the
     * activity's removals change it directly. If a null list is set, getCount treats it as zero
     * pages.
     */
    private List<String> mediaPaths = new ArrayList<>();

    /**
     * Holds the player of the most recently inflated video page. Each type 5 page overwrites it,
     * so playVideo configures only that latest player.
     */
    private JCVideoPlayerStandard videoPlayer;

    public MediaPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMediaPaths(List<String> mediaPaths) {
        this.mediaPaths = mediaPaths;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.media_page_item, container, false);
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(view);

        PhotoView imageView = view.findViewById(R.id.view_photo);
        ViewStub viewStub = view.findViewById(R.id.viewstub_video);
        String filePath = mediaPaths.get(position);
        int mediaType = MediaFile.resolveMediaType(filePath, -1);
        File file = new File(filePath);
        Logger.d((Object) ("instantiateItem mediaPath:" + filePath + " mediaType:" + mediaType + " position:" + position));

        // Any other type leaves both views at their layout defaults and loads nothing.
        switch (mediaType) {
            case 2:
                ImageLoader.loadFile(context, imageView, file);
                imageView.setVisibility(View.VISIBLE);
                viewStub.setVisibility(View.GONE);
                break;
            case 3:
                ImageLoader.loadLocalGif(context, imageView, file);
                imageView.setVisibility(View.VISIBLE);
                viewStub.setVisibility(View.GONE);
                break;
            case 5:
                // Must run before playVideo, which does nothing while videoPlayer is still null.
                videoPlayer = (JCVideoPlayerStandard) viewStub.inflate();
                playVideo(filePath);
                imageView.setVisibility(View.GONE);
                viewStub.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        container.addView(view);
        return view;
    }

    public void playVideo(String filePath) {
        File file = new File(filePath);
        Logger.d((Object) ("playVideo: " + file + " mVideoPlayer:" + videoPlayer));
        // Without a video page having been inflated first, the call only logs.
        if (videoPlayer != null) {
            videoPlayer.setShowReplayShare(false);
            int[] wightAndHeight = MediaFile.getVideoSize(filePath);
            // When getVideoSize yields null, the player keeps the ratio values it already has.
            if(null != wightAndHeight ){
                videoPlayer.widthRatio = wightAndHeight[0];
                videoPlayer.heightRatio = wightAndHeight[1];
            }
            Logger.d((Object) ("playVideo widthRatio: " + videoPlayer.widthRatio + " heightRatio:" + videoPlayer.heightRatio));
            videoPlayer.setUp(filePath, false, 0, "");
            // The thumbnail view is loaded from the video file itself.
            ImageLoader.loadFile(context, videoPlayer.thumbImageView, file);
        }
    }

    /**
     * The path is only logged. releaseAllVideos stops whichever player is current, regardless of
     * which page it belongs to.
     */
    public void pauseVideo(String videoUrl) {
        Logger.d((Object) ("pauseVideo: " + videoUrl));
        if (JcPlayerManager.getCurrentPlayer() != null) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Only detaches the page view. A video player inside it is stopped by pauseVideo or the
        // activity's back handling, not here.
        container.removeView(view);
    }

    public int getCount() {
        return mediaPaths == null ? 0 : mediaPaths.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // recreate every page on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        // After a delete, the remaining paths shift down one index, so a kept page would otherwise
        // go on showing the removed file at its old position.
        return POSITION_NONE;
    }
}
