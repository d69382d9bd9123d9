/*
 * Binds one FenravoItem to a feed card: the author row, the summary, a media area sized and loaded
 * by item type, the vote and comment counters, and sub-views inflated from stubs only when needed
 * (comment box, god comment, video player, photo grid). The host drives it through the
 * CardActionListener callbacks. onCardDataLoaded supplies the ItemActionListener, and onCardShown
 * binds an item, fully only when it differs from the previous one. onCardAttached and
 * onCardDetached retry loading or report YouTube detach. onClick turns taps into listener calls or
 * local count changes, or into an age prompt for items where FenravoUtils.containsAge18Label is
 * true. previewLoad is written by the image callbacks and read by onMediaClick, onCardShown and
 * onCardAttached to decide whether to wait, retry or open the item.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.IntegralDialog;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DislikeDialog;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;

/**
 * @Description: This layout display all types of fenravo items. Default type is image type.
 * contains a collection of small widgets. like title, author bar, content display and action bar.
 */
public class FenravoItemLayout extends LinearLayout implements View.OnClickListener, CardActionListener {
    public RelativeLayout titleGroup;
    public RelativeLayout subTitleGroup;
    public ImageView authorIcon;
    protected TextView summaryView;
    protected View summaryGroup;
    protected TextView videoSummaryView;
    private ImageView summaryBlur;   //blur button
    private ImageView dayRankIcon;  //the user ranking at day
    private ImageView weekRankIcon;   //the user ranking at week
    protected ImageView closeButton;
    public TextView authorNameView;
    protected RelativeLayout mediaGroup;
    protected ImageView posterView;
    protected ImageView mediaTypeIcon;
    private View errorGroup;
    private TextView longImageTips;
    private boolean youtubeIdAssigned;
    protected RelativeLayout actionGroup;
    private TextView upButton;     //up
    private TextView downButton;     //down
    private TextView commentButton;     //comment
    private ImageView whatsappButton;
    private TextView msgView;   //video info
    ImageView hotIcon;
    private ImageView verifiedIcon;    //Verified
    protected ViewStub videoPlayerStub; //ViewStub video
    protected JCVideoPlayerStandard videoPlayer;
    private ViewStub multiPhotoStub; //ViewStub MulitPhoto
    private MulitPhotoGridView multiPhotoGrid;
    private SmoothProgressBar loadingBar;
    private ViewStub godCommentStub; //ViewStub GodComment
    private GodCommentView godCommentView;
    private ViewStub commentStub; //ViewStub Comment
    private FenravoCommentView commentView;
    protected ImageView shareMenu; //more
    protected FrameLayout youtubeContainer; //youtube
    /**
     * Holds the item's raw mediaWidth x mediaHeight at origin 0,0; created lazily in
     * bindMediaSize, reused for every later item, and handed to the listener by openItemDetail.
     */
    protected Rect mediaRect;

    /**
     * The currently bound item, replaced only in onCardShown when a different item arrives. Click
     * handlers and the attach/detach callbacks read it without a null check, so onCardShown must
     * have bound a non-null item before they run.
     */
    protected FenravoItem fenravoItem;
    /**
     * Adapter position passed with listener calls; onCardShown updates it even when the item it
     * receives is null.
     */
    protected int position = 0;
    private int itemLocation = 0;
    /**
     * Records whether the last onCardShown bound a new item (true) or showed the same one again
     * (false).
     */
    protected boolean itemChanged = true;
    protected int previewLoad = 0; //0-default, 1-preview loadFail, 2-preview loaded
    /**
     * True while the bound item needs the age prompt; set from the item's labels when a new item
     * is bound and cleared in reviewContent once the stored age is 1. While true, media, type-icon
     * and blur taps route to reviewContent, and shares go through checkShareAllowed.
     */
    protected boolean needReview = false;
    private boolean countChanged; //vote or play count changed
    protected Context context;
    /**
     * Supplied by onCardDataLoaded; every call on it is null-checked, so a card used before that
     * call simply skips the callbacks.
     */
    protected ItemActionListener listener;
    private Target<com.bumptech.glide.load.resource.gif.GifDrawable> gifPreloadTarget; //preload for gif
    private int closeState; //close button mode

    public FenravoItemLayout(Context context) {
        this(context, null);
    }

    public FenravoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so context is stored before initView looks up the child
     * views.
     */
    public FenravoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates the card layout and caches each child view used later, wiring the clickable ones to
     * onClick. removeAllViews runs first, so an overriding subclass that calls this again does not
     * stack a second copy of the layout.
     */
    protected void initView() {
        setOrientation(VERTICAL);
        removeAllViews();
        // attachToRoot is true, so the inflated children become direct children of this vertical
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.injoyitem_layout_detail, this, true);
        //Username and age
        titleGroup = (RelativeLayout) findViewById(R.id.injoyitem_title_group);
        subTitleGroup = (RelativeLayout) findViewById(R.id.sub_title_group);
        authorIcon = (ImageView) findViewById(R.id.injoyitem_author_icon);
        authorIcon.setOnClickListener(this);
        dayRankIcon = (ImageView) findViewById(R.id.user_day_rank);
        weekRankIcon = (ImageView) findViewById(R.id.user_week_rank);
        authorNameView = (TextView) findViewById(R.id.injoyitem_authorname);
        authorNameView.setOnClickListener(this);
        summaryView = (TextView) findViewById(R.id.injoyitem_summary);
        summaryBlur = (ImageView) findViewById(R.id.summary_blur);
        summaryBlur.setOnClickListener(this);
        summaryGroup = findViewById(R.id.injoyitem_summary_group);
        videoSummaryView = (TextView) findViewById(R.id.video_summary);
        closeButton = (ImageView) findViewById(R.id.injoyitem_close);
        closeButton.setOnClickListener(this);
        //MediaLayout
        mediaGroup = (RelativeLayout) findViewById(R.id.injoyitem_media_group);
        posterView = (ImageView) findViewById(R.id.injoyitem_poster);
        posterView.setOnClickListener(this);
        // The video and photo-grid stubs are inflated on demand by bindVideoLayout, bindGifLayout
        // and bindMultiPhoto, so those views exist only after an item needs them.
        videoPlayerStub = (ViewStub) findViewById(R.id.injoyitem_viewstub_videoplayer);
        youtubeContainer = (FrameLayout) findViewById(R.id.injoyitem_youtube);
        multiPhotoStub = (ViewStub) findViewById(R.id.injoyitem_viewstub_mulit_photo);
        loadingBar = (SmoothProgressBar) findViewById(R.id.fenravo_item_loadingBar);
        // Hidden until bindGifLayout starts a load; the gif callbacks or the player's onStartPlay
        // hide it again.
        loadingBar.setVisibility(GONE);
        mediaTypeIcon = (ImageView) findViewById(R.id.fenravo_item_type);
        mediaTypeIcon.setOnClickListener(this);
        longImageTips = (TextView) findViewById(R.id.fenravo_long_image_tips);
        longImageTips.setOnClickListener(this);
        //Preload error layer
        errorGroup = findViewById(R.id.injoyitem_error_group);
        //Action: up, down, comment, more
        actionGroup = (RelativeLayout) findViewById(R.id.injoyitem_action_group);
        upButton = (TextView) findViewById(R.id.injoyitem_up);
        upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_default, 0, 0, 0);
        upButton.setOnClickListener(this);
        downButton = (TextView) findViewById(R.id.injoyitem_down);
        downButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_grey, 0, 0, 0);
        downButton.setOnClickListener(this);
        commentButton = (TextView) findViewById(R.id.injoyitem_comment);
        commentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment, 0, 0, 0);
        commentButton.setOnClickListener(this);
        shareMenu = (ImageView) findViewById(R.id.share_menu);
        shareMenu.setOnClickListener(this);
        shareMenu.setVisibility(VISIBLE);
        whatsappButton = (ImageView) findViewById(R.id.share_whatsapp);
        whatsappButton.setOnClickListener(this);
        msgView = (TextView) findViewById(R.id.injoyitem_msg);
        hotIcon = (ImageView) findViewById(R.id.injoyitem_hot);
        verifiedIcon = (ImageView) findViewById(R.id.injoyitem_author_verified);
        //ViewStub comment
        commentStub = (ViewStub) findViewById(R.id.injoyitem_comment_group);
        // Once a ViewStub has been inflated, setVisibility on the stub is forwarded to the
        // inflated view, which is why later code toggles commentStub and godCommentStub instead of
        // the inflated views. GONE on a stub that was never inflated just keeps it empty.
        godCommentStub = (ViewStub) findViewById(R.id.injoyitem_god_comment_group);
        // The root is a click target too, so taps that hit no wired child reach the default branch
        // of onClick and open the item without comments.
        setOnClickListener(this);
    }

    /**
     * Single dispatcher for every wired view, keyed by view id. isClickBlocked is checked first,
     * so a subclass can turn off all taps at once.
     */
    @Override
    public void onClick(View view) {
        if (isClickBlocked()) return;
        switch (view.getId()) {
            // Views with ids review_pass and review_fail send user actions 7 and 8 to reviewItem.
            case R.id.review_pass:
                reviewItem(7);
                break;
            case R.id.review_fail:
                reviewItem(8);
                break;
            case R.id.injoyitem_author_icon:
            case R.id.injoyitem_authorname:
                onAuthorClick();
                break;
            case R.id.injoyitem_close:
                // Dislike needs both a network and a logged-in user. When either is missing,
                // checkLogin shows its own toast or login dialog, and this branch does nothing
                // else.
                if(checkLogin()) {
                    // An anonymous item whose labelList is null skips DislikeDialog entirely and
                    // is removed at once through the listener, with the same success toast.
                    if (fenravoItem.isAnonymous && null == fenravoItem.labelList) {
                        if (null != listener) {
                            listener.onItemRemoved(fenravoItem);
                        }
                        Toast.makeText(context, "Has removed this Fenravo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DislikeDialog dislikeDialog = new DislikeDialog(getContext(), fenravoItem);
                    dislikeDialog.setListener(new DislikeDialog.DislikeListener() {
                        @Override
                        public void onDisliked(boolean succ) {
                            // The item is removed only when the dialog reports success; a toast
                            // reports the result either way.
                            if (succ && null != listener) {
                                listener.onItemRemoved(fenravoItem);
                            }
                            Toast.makeText(context, succ ? "Has removed this Fenravo" : "Send dislike action failed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dislikeDialog.show();
                }
                break;
            case R.id.share_menu:
                onShareClick(view);
                break;
            case R.id.share_whatsapp:
                // Calls FenravoUtils.shareItem with 4 directly; unlike share_menu, this path does
                // not go through checkShareAllowed or the status check.
                FenravoUtils.shareItem(context, fenravoItem, 4);
                break;
            case R.id.injoyitem_up:
                onUpClick();
                break;
            case R.id.injoyitem_down:
                onDownClick();
                break;
            case R.id.injoyitem_comment:
                onCommentClick();
                break;
            case R.id.fenravo_item_type:
                onTypeClick();
                break;
            case R.id.injoyitem_poster:
                onMediaClick();
                break;
            case R.id.summary_blur:
                // The blur overlay reacts only while review is pending; once needReview is false,
                // a tap here does nothing.
                if (needReview) {
                    reviewContent();
                }
                break;
            case R.id.fenravo_long_image_tips:
                if (needReview) {
                    reviewContent();
                    return;
                } else {
                    openItemDetail();
                }
                break;
            default:
                notifyItemOpen(false);
                break;
        }
    }

    /**
     * Anonymous authors only produce a toast. Otherwise the listener receives the author's id,
     * name and icon, and the click is tracked even when no listener is set.
     */
    protected void onAuthorClick() {
        if (!isAnonymous(fenravoItem)) {
            if (null != listener) {
                //authorId, authorName, authorIcon
                listener.onAuthorClick(fenravoItem.authorId, fenravoItem.authorName, fenravoItem.authorIcon);
            }
            StatisticsHelper.trackAuthorClick(context, fenravoItem.authorName, fenravoItem.authorId);
        } else {
            Toast.makeText(context, R.string.author_anonymous_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards a review action with the current position. Action 8 is dropped and logged when the
     * item status is -1; action 7 always reaches the listener if one is set.
     */
    private void reviewItem(int userAction) {
        Logger.i("reviewFenravoItem, userAction:" + userAction);
        if (fenravoItem.status == -1 && userAction == 8) {
            Logger.w("reviewFenravoItem, bad status! status:" + fenravoItem.status);
            return;
        }
        if (null != listener) {
            listener.onItemReview(position, fenravoItem, userAction);
        }
    }

    protected void onCommentClick() {
        notifyItemOpen(true);
    }

    protected void onUpClick() {
        // Ignored unless FenravoUtils.hasCustomStatus accepts the item; counts and listener are then
        // left untouched.
        if (!FenravoUtils.hasCustomStatus(fenravoItem)) {
            return;
        }

        // voteState and upCount change locally and are redrawn before the listener is told. With
        // voteState 0 and upCount now at least 1, bindActionCounts chooses the selected up color
        // and icon.
        fenravoItem.voteState = 0;
        fenravoItem.upCount++;
        countChanged = true;
        bindActionCounts(fenravoItem);
        // On API 22 and above, the static up icon set by bindActionCounts is replaced with an
        // animated drawable; lower levels keep the static icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_anim, 0, 0, 0);
            AppUtils.startDrawableAnimations(upButton);
        }
        // Replaces the skin color that bindActionCounts just applied with the fixed day color
        // resource.
        int color = getContext().getResources().getColor(R.color.card_action_icon_select_up_day);
        upButton.setTextColor(color);

        if (null != listener) {
            listener.onItemAction(position, fenravoItem, 0);
        }

        // Every accepted up vote also opens the inline comment box.
        showCommentView();
        // The first-point dialog appears once, and only for users who are not logged in. The flag
        // in fenravo_prefs is then set to false, so later up votes skip it.
        if (!SocialManager2.getInstance().isLoggedIn(getContext()) && PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "first_point", true)) {
            new IntegralDialog(getContext(), 1, false).show();
            PrefsUtils.putBoolean(getContext(), "fenravo_prefs", "first_point", false);
        }
        EventTracker.logLike(fenravoItem.fenravoId);
    }

    /**
     * Down-vote counterpart of onUpClick, reporting action 1. It uses the same hasCustomStatus
     * gate and sets voteState 1, so bindActionCounts highlights the down icon. It adds no
     * animation, comment box or first-point dialog.
     */
    protected void onDownClick() {
        if (!FenravoUtils.hasCustomStatus(fenravoItem))
            return;

        fenravoItem.voteState = 1;
        fenravoItem.downCount++;
        countChanged = true;
        bindActionCounts(fenravoItem);
        if (null != listener) {
            listener.onItemAction(position, fenravoItem, 1);
        }
        EventTracker.logDislike(fenravoItem.fenravoId);
    }

    /**
     * Returns true only when the network is connected and the user is logged in. Each failure
     * shows its own feedback (a toast or a LoginDialog) and returns false, so callers just stop.
     */
    protected boolean checkLogin() {
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!SocialManager2.getInstance().isLoggedIn(getContext())) {
            new LoginDialog(context, false).show();
            return false;
        }
        return true;
    }

    /**
     * Inflates the comment view on first use and applies the night-mode backgrounds and colors
     * only at that moment. Later calls just rebind the current item and show the box.
     */
    private void showCommentView() {
        if (null == commentView) {
            commentView = (FenravoCommentView) commentStub.inflate();
            if(com.zhy.changeskin.SkinManager.getInstance().isNightMode()){
                commentView.setBackgroundResource(R.drawable.base_list_item_bg_night);
                commentView.findViewById(R.id.comment_divider).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
                TextView commentText =  (TextView) commentView.findViewById(R.id.comment_text);
                commentText.setBackgroundResource(R.drawable.comment_edittext_bg_night);
                commentText.setTextColor(ContextCompat.getColor(getContext(), R.color.base_edit_hint_night));
            }
            commentView.setFenravoCommentListener(new FenravoCommentView.CommentListener() {
                @Override
                public void onCommentChanged(String comment) {
                    // When a comment is submitted, the view supplies the new text for the comment
                    // button, and the box is hidden again.
                    commentButton.setText(comment);
                    commentStub.setVisibility(GONE);
                }
            });
        }
        commentView.setFenravoItem(fenravoItem);
        commentStub.setVisibility(VISIBLE);
    }

    protected void onShareClick(View view) {
        // A true result from checkShareAllowed means the share is blocked or waiting on the age
        // dialog. Only on false, and only when the item status is not -1, is the share menu handed
        // to the listener.
        if (!checkShareAllowed(view)) {
            if (null != listener && fenravoItem.status != -1) {
                listener.onItemShareClick(view, position, fenravoItem);
            }
        }
    }

    /**
     * @return true if sharing must wait for the age check.
     */
    protected boolean checkShareAllowed(final View shareView) {
        // Items with no pending review are never blocked. With review pending, the stored age
        // decides: 0 asks, 1 allows, and any other value blocks and logs.
        if (needReview) {
            int age = SocialManager2.getInstance().getUserAge(getContext());
            if (age == 0) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.age_ask).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answering yes stores age 1 and re-enters onShareClick, which now passes
                        // because getUserAge returns 1. Answering no stores 0, so the question
                        // comes back on the next share.
                        SocialManager2.getInstance().setUserAge(getContext(), 1);
                        onShareClick(shareView);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SocialManager2.getInstance().setUserAge(getContext(), 0);
                    }
                }).create().show();
                return true;
            } else if (age == 1) {
                return false;
            } else {
                Logger.e("reviewFenravoShare bad! not age 18. ");
                return true;
            }
        }
        return false;
    }

    /**
     * Reveals age-gated content once the stored age permits it. Type 5 binds the video player,
     * type 1 removes the summary blur and sets the text, the photo type opens the detail page, and
     * any other type reloads the unblurred preview through loadMediaPreview with big images
     * allowed.
     */
    private void reviewContent() {
        int age = SocialManager2.getInstance().getUserAge(getContext());
        Logger.i("reviewContent, age:" + age + ", previewLoad:" + previewLoad);
        if (age == 0) {
            //age not set.
            new AlertDialog.Builder(getContext()).setMessage(R.string.age_ask).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This yes branch reveals the content but leaves needReview true. The next
                    // gated tap therefore calls reviewContent again, takes the age 1 branch,
                    // repeats the reveal and then clears the flag.
                    SocialManager2.getInstance().setUserAge(getContext(), 1);
                    if (fenravoItem.fenravoType == 5) {
                        bindVideoLayout();
                    } else if (fenravoItem.fenravoType == 1) {
                        summaryBlur.setVisibility(GONE);
                        summaryView.setText(fenravoItem.summary);
                    } else if (isPhotoType()) {
                        openItemDetail();
                    } else {
                        loadMediaPreview(true);
                    }
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SocialManager2.getInstance().setUserAge(getContext(), 0);
                }
            }).create().show();
        } else if (age == 1) {
            //age is 18+, show the content.
            if (fenravoItem.fenravoType == 5) {
                bindVideoLayout();
            } else if (fenravoItem.fenravoType == 1) {
                summaryBlur.setVisibility(GONE);
                summaryView.setText(fenravoItem.summary);
            } else if (isPhotoType()) {
                openItemDetail();
            } else {
                loadMediaPreview(true);
            }
            // Only this branch clears needReview; a later onCardShown with a different item sets
            // it again from that item's labels.
            needReview = false;
        } else {
            // A stored age other than 0 or 1 leaves the content hidden and only logs.
            Logger.e("reviewContent bad! not age 18. ");
        }
    }

    /**
     * Photo-type items skip the review check here and go on to the load-state checks; their age
     * check is reached from the long-image tips view. After that, previewLoad decides: 1 retries
     * the load with big images allowed, 0 ignores the tap while loading, and 2 dispatches by type.
     */
    protected void onMediaClick() {
        if (needReview && !isPhotoType()) {
            reviewContent();
            return;
        }

        if (previewLoad == 1) {
            //load preview fail, try to reload
            loadMediaPreview(true);
            return;
        } else if (previewLoad == 0) {
            //preview not loaded, waitting or loading
            return;
        }

        //previewLoad == 2, preview loaded
        switch (fenravoItem.fenravoType) {
            // With the preview loaded, type 2 opens the detail page. Type 3 plays the gif when its
            // type icon is showing and otherwise opens the item. Type 4 opens the item. Any other
            // type acts only through onTypeClick, and only when the type icon is visible.
            case 2:
                openItemDetail();
                break;
            case 3:
                if (mediaTypeIcon.getVisibility() == VISIBLE) {
                    onTypeClick();
                } else {
                    notifyItemOpen(false);
                }
                break;
            case 4:
                notifyItemOpen(false);
                break;
            default:
                if (mediaTypeIcon.getVisibility() == VISIBLE) {
                    onTypeClick();
                }
                break;
        }
    }

    /**
     * Gives the listener the poster view and the raw media-size rect, then records the view with
     * StatisticsHelper whether or not a listener is set.
     */
    protected void openItemDetail() {
        if (null != listener) {
            listener.onItemMediaClick(position, fenravoItem, posterView, mediaRect);
        }
        StatisticsHelper.trackScanJoke(context, fenravoItem.fenravoId);
    }

    protected void notifyPhotoClick(int photoIndex, View photoView) {
        if (null != listener) {
            listener.onItemImageClick(fenravoItem, photoIndex, photoView);
        }
    }

    protected void onEnterFullscreen() {
        if (null != listener) {
            listener.onEnterFullscreen();
        }
    }

    protected void onQuitFullscreen() {
        if (null != listener) {
            listener.onQuitFullscreen();
        }
    }

    /**
     * Pending review takes priority over the type icon. Type 3 then binds the gif in place and
     * tracks a view, type 9 asks the listener to play YouTube in the container, and other types do
     * nothing.
     */
    protected void onTypeClick() {
        if (needReview) {
            reviewContent();
            return;
        }
        switch (fenravoItem.fenravoType) {
            case 3:
                bindGifLayout();
                StatisticsHelper.trackScanJoke(context, fenravoItem.fenravoId);
                break;
            case 9:
                onYoutubeClick();
                break;
            default:
                break;
        }
    }

    protected void notifyItemOpen(boolean needComment) {
        if (null != listener) {
            listener.onItemOpen(position, fenravoItem, needComment);
        }
    }

    /**
     * Whether clicks on this item are ignored.
     */
    protected boolean isClickBlocked() {
        // The base class handles every tap; a subclass can return true here to make onClick ignore
        // them.
        return false;
    }

    /**
     * content display and control area in card.
     */
    @Override
    public void onCardShown(int pos, FenravoItem item, boolean canLoadBigImg, boolean hot, int closeState) {
        // position and closeState are stored before the null check, so a null item still updates
        // them but binds nothing.
        position = pos;
        this.closeState = closeState;
        if (null == item) {
            return;
        }

        // The title, god comment and counts are rebound on every call, even for the same item, so
        // changes to those fields appear when the card is shown again.
        bindTitle(item);
        bindGodComment(item);
        // voteState is reloaded from preferences, keyed by fenravoId, every time the card is shown.
        // This replaces whatever the item held, and gives -1 when nothing is stored.
        item.voteState = PrefsUtils.getInt(getContext(), "joke_user_action_table", String.valueOf(item.fenravoId), -1);
        bindActionCounts(item);
        Logger.d("bindFenravoItem injoyitem: " + item);

        // Uses FenravoItem.equals. On a match, only the media is retried, and only when
        // previewLoad has not reached 2; the rest of the binding is skipped.
        if (item.equals(fenravoItem)) {
            //same injoyitem, need check preview
            Logger.d("same injoyitem, id:" + fenravoItem.fenravoId + ", previewLoad:" + previewLoad);
            itemChanged = false;
            if (previewLoad != 2) {
                loadMedia(canLoadBigImg);
            }
            return;
        }

        //diff fenravoItem, need bind all type widget
        fenravoItem = item;
        itemChanged = true;
        // needReview must be set before bindSummary and loadMedia below, because both read it to
        // choose between blurred and plain content.
        needReview = FenravoUtils.containsAge18Label(item.labelList); //need age
        // The comment box and long-image tips belong to the previous item, so they are hidden
        // before rebinding.
        commentStub.setVisibility(GONE);
        longImageTips.setVisibility(GONE);
        bindAuthorIcon();
        bindRankIcons();
        // bindMediaSize runs before any media load, so the media group already has its final
        // height when images arrive.
        bindMediaSize();
        bindMediaTypeIcon();
        bindHotIcon(hot);
        bindSummary(item);
        // assignViewId acts only for type 9 items.
        assignViewId();
        updateCloseButton(closeState);
        // A type 5 item without review binds its player at once. With review pending, it gets a
        // blurred preview through loadMedia until reviewContent binds the player. Other types go
        // through loadMedia.
        if (fenravoItem.fenravoType == 5 && !needReview) {
            bindMediaByType();
        } else {
            loadMedia(canLoadBigImg);
        }
    }

    /**
     * Close states 0, 1 and 2 show the button unless the item is anonymous and has no labels (a
     * null or empty list); any other state hides it.
     */
    private void updateCloseButton(int closeState) {
        if(closeState == 0
                ||closeState == 2
                ||closeState == 1){
            if (fenravoItem.isAnonymous && (null == fenravoItem.labelList || fenravoItem.labelList.isEmpty())){
                closeButton.setVisibility(GONE);
            } else {
                closeButton.setVisibility(VISIBLE);
            }
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * True only for type 4. This drives the 4:3 media height, the cropped bitmap preview and the
     * review bypass in onMediaClick.
     */
    public boolean isPhotoType() {
        return fenravoItem.fenravoType == 4;
    }

    /**
     * A null item counts as not anonymous.
     */
    public boolean isAnonymous(FenravoItem fenravoItem) {
        return null != fenravoItem ? fenravoItem.isAnonymous : false;
    }

    /**
     * God comment, shown only when the item has god comments.
     *
     * @param fenravoItem
     */
    private void bindGodComment(FenravoItem fenravoItem) {
        Logger.d("properGodComment: " + fenravoItem.godComment);
        // Shown only when a god comment exists and its isGod() is above 0. The view is inflated on
        // first need, and its author taps are forwarded to the listener with the values the view
        // supplies.
        if (null != fenravoItem.godComment && fenravoItem.godComment.isGod() > 0) {
            if (null == godCommentView) {
                godCommentView = (GodCommentView) godCommentStub.inflate();
                godCommentView.setGodCommentClickListener(new GodCommentView.GodCommentClickListener() {
                    @Override
                    public void onAuthorClick(int injoytype, String anyId, String authorIcon) {
                        if (null != listener) {
                            listener.onAuthorClick(injoytype, anyId, authorIcon);
                        }
                    }
                });
            }
            godCommentView.setFenravoItem(fenravoItem);
            godCommentStub.setVisibility(VISIBLE);
        } else {
            godCommentStub.setVisibility(GONE);
        }
    }

    private void bindTitle(FenravoItem fenravoItem) {
        //user avatar and userName
        Logger.d("properTitle authorName:" + fenravoItem.authorName);
        // The title row is hidden only when both the icon and the name are empty; either one is
        // enough to show it.
        if (TextUtils.isEmpty(fenravoItem.authorIcon) && TextUtils.isEmpty(fenravoItem.authorName)) {
            titleGroup.setVisibility(GONE);
        } else {
            titleGroup.setVisibility(VISIBLE);
        }

        if (isAnonymous(fenravoItem)) {
            // For anonymous items, the localized anonymous label is written into the item's own
            // authorName, so later readers of the item see it too. The name gets a 16dp left
            // margin because the icon is hidden.
            fenravoItem.authorName = getResources().getString(R.string.author_anonymous);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorNameView.getLayoutParams();
            params.leftMargin = AppUtils.dpToPx(16.0F);
            authorIcon.setVisibility(GONE);
            verifiedIcon.setVisibility(GONE);
        } else {
            if (fenravoItem.isVerified)
                verifiedIcon.setVisibility(VISIBLE);
            else
                verifiedIcon.setVisibility(GONE);
        }
        authorNameView.setText(fenravoItem.authorName);
    }

    /**
     * Anonymous items hide the icon, and a missing URL shows the visitor placeholder. Otherwise
     * the URL is loaded through ImageLoader with ic_author_default passed along.
     */
    private void bindAuthorIcon() {
        if (isAnonymous(fenravoItem)) {
            authorIcon.setVisibility(GONE);
        } else if (TextUtils.isEmpty(fenravoItem.authorIcon)) {
            authorIcon.setImageResource(R.drawable.ic_visitor_user_icon);
            authorIcon.setVisibility(VISIBLE);
        } else {
            ImageLoader.loadBitmap(getContext(), authorIcon, fenravoItem.authorIcon, null, R.drawable.ic_author_default);
            authorIcon.setVisibility(VISIBLE);
        }
    }

    private void bindRankIcons() {
        //The week ranking takes precedence over the day ranking
        if (fenravoItem.lastWeekRankFlag > 0) {
            // Flags 1 and 2 have their own icons; any larger positive flag uses the third. For
            // example, a week flag of 5 shows ic_week_icon3.
            if (fenravoItem.lastWeekRankFlag == 1) {
                weekRankIcon.setImageResource(R.drawable.ic_week_icon1);
            } else if (fenravoItem.lastWeekRankFlag == 2) {
                weekRankIcon.setImageResource(R.drawable.ic_week_icon2);
            } else {
                weekRankIcon.setImageResource(R.drawable.ic_week_icon3);
            }
            weekRankIcon.setVisibility(VISIBLE);
            dayRankIcon.setVisibility(GONE);
        } else if (fenravoItem.yesterdayRankFlag > 0) {
            if (fenravoItem.yesterdayRankFlag == 1) {
                dayRankIcon.setImageResource(R.drawable.ic_day_icon1);
            } else if (fenravoItem.yesterdayRankFlag == 2) {
                dayRankIcon.setImageResource(R.drawable.ic_day_icon2);
            } else {
                dayRankIcon.setImageResource(R.drawable.ic_day_icon3);
            }
            dayRankIcon.setVisibility(VISIBLE);
            weekRankIcon.setVisibility(GONE);
            // The day rank hides the hot icon here. bindHotIcon, which onCardShown calls
            // afterwards, then sets it to INVISIBLE because yesterdayRankFlag is not 0.
            hotIcon.setVisibility(GONE);
        } else {
            weekRankIcon.setVisibility(GONE);
            dayRankIcon.setVisibility(GONE);
        }
    }

    /**
     * The hot badge needs both FenravoUtils.isHotItem and a yesterdayRankFlag of 0. Otherwise it
     * is INVISIBLE rather than GONE, so it keeps its space in the row.
     */
    protected void bindHotIcon(boolean needStatistics) {
        if (FenravoUtils.isHotItem(fenravoItem) && fenravoItem.yesterdayRankFlag == 0) {
            hotIcon.setVisibility(VISIBLE);
        } else {
            hotIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Types 3, 9 and 5 get an overlay icon; every other type clears the image and hides the view.
     * The load callbacks may change its visibility later.
     */
    protected void bindMediaTypeIcon() {
        switch (fenravoItem.fenravoType) {
            case 3:
                mediaTypeIcon.setVisibility(VISIBLE);
                mediaTypeIcon.setImageResource(R.drawable.media_type_gif);
                break;
            case 9:
                mediaTypeIcon.setVisibility(VISIBLE);
                mediaTypeIcon.setImageResource(R.drawable.ic_youtube_icon);
                break;
            case 5:
                mediaTypeIcon.setVisibility(VISIBLE);
                mediaTypeIcon.setImageResource(R.drawable.media_type_video);
                break;
            default:
                mediaTypeIcon.setImageResource(0);
                mediaTypeIcon.setVisibility(GONE);
                break;
        }
    }

    /**
     * Picks the full-media binder by type: 7, 8, 10 and 11 use the photo grid, 2 and 4 the big
     * image, 5 the player and 3 the gif, while -2 hides the card content. Other types bind
     * nothing. onCardShown calls this for type 5 items without review.
     */
    protected void bindMediaByType() {
        switch (fenravoItem.fenravoType) {
            case 7:
            case 8:
            case 10:
            case 11:
                bindMultiPhoto();
                break;
            case 2:
            case 4:
                bindImageLayout();
                break;
            case 5:
                bindVideoLayout();
                break;
            case 3:
                bindGifLayout();
                break;
            case -2:
                hideContent();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the title, action and media groups; the summary and comment views keep their state.
     */
    protected void hideContent() {
        titleGroup.setVisibility(GONE);
        actionGroup.setVisibility(GONE);
        mediaGroup.setVisibility(GONE);
    }

    private int getSummaryMaxWidth() {
        return AppUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.fenravo_item_summary_offset) * 2;
    }

    /**
     * An empty summary hides both summary views and the blur. Otherwise types 3 and 5 show the
     * text in videoSummaryView, and other types use summaryView. Type 1 leaves the text unset here
     * while review is pending; bindJokeSummary fills it on the next pre-draw, behind the blur.
     */
    private void bindSummary(FenravoItem fenravoItem) {
        if (!TextUtils.isEmpty(fenravoItem.summary)) {
            bindJokeSummary();
            switch (fenravoItem.fenravoType) {
                case 3:
                case 5:
                    videoSummaryView.setText(fenravoItem.summary);
                    summaryView.setVisibility(GONE);
                    videoSummaryView.setVisibility(VISIBLE);
                    break;
                case 1:
                    if (!needReview)
                        summaryView.setText(fenravoItem.summary);
                    summaryView.setVisibility(VISIBLE);
                    videoSummaryView.setVisibility(GONE);
                    break;
                default:
                    summaryView.setText(fenravoItem.summary);
                    summaryView.setVisibility(VISIBLE);
                    videoSummaryView.setVisibility(GONE);
                    break;
            }
        } else {
            summaryView.setVisibility(GONE);
            videoSummaryView.setVisibility(GONE);
            summaryBlur.setVisibility(GONE);
        }
    }

    /**
     * For type 1, the duration field is parsed as an integer and used as a color resource id for
     * the group background. A non-numeric duration makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void bindJokeSummary() {
        if (fenravoItem.fenravoType == 1) {
            //set jokeColor
            int color = ContextCompat.getColor(getContext(), Integer.valueOf(fenravoItem.duration));
            Logger.d("properJokeSummary color:" + color + " param:" + fenravoItem.duration);
            summaryView.setBackgroundResource(R.drawable.background_joke);
            summaryView.setTag(null);
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.summary_joke_color));
            summaryGroup.setBackgroundColor(color);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
            // Adds 6dp top and bottom margins around the joke text. The else branch resets them to
            // 0 because this view is reused for every item this layout binds.
            params.setMargins(0, AppUtils.dpToPx(6.0F), 0, AppUtils.dpToPx(6.0F));

            //set blur state
            Logger.d("properJokeSummary needReview:" + needReview);
            if (needReview) {
                summaryBlur.setVisibility(VISIBLE);
                // The pre-draw listener removes itself on its first run and then sets the text, so
                // the summary is filled once the blur overlay is visible for that frame.
                summaryBlur.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        summaryBlur.getViewTreeObserver().removeOnPreDrawListener(this);
                        summaryView.setText(fenravoItem.summary);
                        return true;
                    }
                });
            } else {
                summaryBlur.setVisibility(GONE);
            }
        } else {
            // Non-joke types undo every joke style: day text color, zero margins, and no
            // background on the text or the group.
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_summary_text_day));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            summaryView.setBackgroundResource(0);
            summaryGroup.setBackgroundColor(0);
            summaryBlur.setVisibility(GONE);
        }
    }

    int getMediaPreviewPlaceHolderImageId() {
        return R.drawable.mediapreview_default;
    }

    int getMediaPreviewErrorImageId() {
        return R.drawable.mediapreview_fail;
    }

    private void onPreviewLoadFail() {
        Logger.e("properMediaPreview loadFail");
        mediaTypeIcon.setVisibility(GONE);
        // previewLoad 1 makes the next media tap, or onCardAttached, retry the load.
        errorGroup.setVisibility(VISIBLE);
        previewLoad = 1;
    }

    /**
     * A successful load hides the error layer and sets state 2, which stops onCardAttached and
     * onCardShown from reloading. For type 5 the type icon is left as it is.
     */
    private void onPreviewLoaded() {
        errorGroup.setVisibility(GONE);
        if (fenravoItem.fenravoType != 5) {
            mediaTypeIcon.setVisibility(VISIBLE);
        }
        previewLoad = 2;
    }

    /**
     * Pending review selects the blurred loader; otherwise the normal preview loader runs.
     */
    protected void loadMedia(boolean canLoadBigImg) {
        if (!needReview) {
            loadMediaPreview(canLoadBigImg);
        } else {
            loadBlurPreview(canLoadBigImg);
        }
    }

    /**
     * Multi-photo types go straight to the grid and leave previewLoad unchanged, and an empty
     * preview URL hides the media group. Otherwise previewLoad is reset to 0 and the error layer
     * cleared, and the asynchronous callbacks later set it to 1 or 2.
     */
    protected void loadMediaPreview(boolean canLoadBigImg){
        if (AppConstants.isMultiPhotoType(fenravoItem.fenravoType)) {
            bindMultiPhoto();
        } else if (TextUtils.isEmpty(fenravoItem.mediaPreviewUrl)) {
            //There is no data related to picture. Hide the appearance of image
            mediaGroup.setVisibility(GONE);
        } else {
            //Start loading picture data
            previewLoad = 0;
            errorGroup.setVisibility(GONE);
            // The photo type fetches the source bitmap and crops it in showBitmapPreview, rather
            // than loading into posterView directly.
            if (isPhotoType()) {
                ImageLoader.preloadSourceBitmap(getContext(), fenravoItem.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                onPreviewLoadFail();
                            }

                            @Override
                            public void onImageReady(Rect targetSize, Object source) {
                                onPreviewLoaded();
                                if (source instanceof Bitmap) {
                                    showBitmapPreview((Bitmap) source);
                                }
                            }
                        },
                        Priority.NORMAL);
            } else {
                Logger.d("properMediaPreview loadThumBitmap ");
                // Other types load a thumbnail straight into posterView; on success,
                // preloadSourceMedia starts fetching the full media. canLoadBigImg only lowers the
                // request priority to LOW; the load starts either way.
                ImageLoader.loadThumBitmap(getContext(), posterView, fenravoItem.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                Logger.d("loadFail");
                                onPreviewLoadFail();
                            }

                            @Override
                            public void onImageReady(Rect targetSize, Object source) {
                                Logger.e("properMediaPreview loadSucessed");
                                onPreviewLoaded();
                                preloadSourceMedia();
                            }
                        },
                        AppUtils.nextPlaceHolderColor(), 0,
                        canLoadBigImg ? Priority.NORMAL : Priority.LOW);
            }
            // The type icon is shown as soon as the load starts; onPreviewLoadFail hides it again
            // if the load fails.
            mediaTypeIcon.setVisibility(VISIBLE);
            mediaGroup.setVisibility(VISIBLE);
            posterView.setVisibility(VISIBLE);
        }
    }

    /**
     * Blurred counterpart of loadMediaPreview, with the same previewLoad and error-layer handling.
     * It has no multi-photo branch, and it starts with the type icon hidden; onPreviewLoaded shows
     * the icon again for types other than 5.
     */
    protected void loadBlurPreview(boolean canLoadBigImg) {
        if (TextUtils.isEmpty(fenravoItem.mediaPreviewUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            Logger.d("properBlurMediaPreview");
            previewLoad = 0;
            errorGroup.setVisibility(GONE);
            if (isPhotoType()) {
                ImageLoader.preloadThumbBitmap(getContext(), fenravoItem.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                onPreviewLoadFail();
                            }

                            @Override
                            public void onImageReady(Rect targetSize, Object source) {
                                onPreviewLoaded();
                                if (source instanceof Bitmap) {
                                    showBitmapPreview((Bitmap) source);
                                }
                            }
                        },
                        0, 0);
            } else {
                ImageLoader.loadBlurThumBitmap(getContext(), posterView, fenravoItem.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                onPreviewLoadFail();
                            }

                            @Override
                            public void onImageReady(Rect targetSize, Object source) {
                                onPreviewLoaded();
                            }
                        },
                        AppUtils.nextPlaceHolderColor(), 0,
                        canLoadBigImg ? Priority.NORMAL : Priority.LOW);
            }
            mediaGroup.setVisibility(VISIBLE);
            posterView.setVisibility(VISIBLE);
            mediaTypeIcon.setVisibility(GONE);
        }
    }

    /**
     * Keeps only the top width * 3 / 4 rows of the source, or all rows if it has fewer. For
     * example, a 1000 x 3000 image gives
     * a 1000 x 750 preview. Tapping the tips view then opens the detail page, or the age check
     * while review is pending.
     */
    private void showBitmapPreview(Bitmap source) {
        //crop to a 4:3 area at the top of the image
        int height = Math.min(source.getHeight(), (int) (source.getWidth() * 3f / 4f));
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), height);
        posterView.setImageBitmap(bitmap);
        longImageTips.setVisibility(VISIBLE);
    }

    private void assignViewId() {
        // The container gets an id only once per layout, taken from View.generateViewId(). It
        // keeps that id for later YouTube items, and onYoutubeClick passes it to the listener.
        if (fenravoItem.fenravoType == 9 && !youtubeIdAssigned) {
            int viewId = View.generateViewId();
            youtubeContainer.setId(viewId);
            youtubeIdAssigned = true;
        }
    }

    /**
     * Gives the listener the container id (the generated one once a type 9 item has been bound)
     * together with the poster and type icon views.
     */
    protected void onYoutubeClick() {
        if (null != listener)
            listener.onYoutubeClick(youtubeContainer.getId(), fenravoItem, posterView, mediaTypeIcon);
    }

    /**
     * bind big image display, not thumb size.
     */
    protected void bindImageLayout() {
        // Loads mediaUrl into posterView with placeholder and error drawables and no callback, so
        // previewLoad is not updated here.
        Logger.d("properImageLayout: " + fenravoItem.mediaUrl);
        if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            ImageLoader.loadThumBitmap(context, posterView, fenravoItem.mediaUrl, null,
                    R.drawable.mediapreview_default, R.drawable.mediapreview_fail, Priority.NORMAL);
        }
    }

    /**
     * Plays the gif as mp4 in the video player when available, otherwise loads the source gif.
     */
    protected void bindGifLayout() {
        // An empty mediaUrl hides the media even when mediaUrlMp4 is set, because this check runs
        // first.
        if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
            return;
        }

        //clear preload
        if (null != gifPreloadTarget) {
            // Cancels a gif preloaded by preloadSourceMedia before the real load starts.
            ImageLoader.clearTarget(getContext(), gifPreloadTarget);
            Logger.e("properGifLayout, clear preload, id:" + fenravoItem.fenravoId);
        }

        loadingBar.setVisibility(VISIBLE);
        mediaGroup.setVisibility(View.VISIBLE);
        mediaTypeIcon.setVisibility(GONE);

        Logger.d("properGifLayout mediaUrlMp4:" + fenravoItem.mediaUrlMp4);
        // A non-empty mp4 URL takes precedence. The player is inflated on first use, the gif plays
        // as video from the URL returned by the video cache's getProxyUrl, and the poster is
        // hidden.
        if (fenravoItem.mediaUrlMp4 != null && fenravoItem.mediaUrlMp4.length() > 0) {
            if (videoPlayer == null) {
                try {
                    videoPlayer = (JCVideoPlayerStandard) videoPlayerStub.inflate();
                } catch (Exception e) {
                    Logger.e(e, "");
                    // If the stub cannot be inflated, the method returns here, which skips the
                    // listener action and the tracking below.
                    return;
                }
            }
            // The listener is set on every gif bind, so one left by bindVideoLayout is replaced.
            // Here only the callback that hides the loading bar does any work.
                videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {
                    @Override
                    public void onEnterFullscreen() {
                        Logger.d("enterFullscreen");
                    }

                    @Override
                    public void onQuitFullscreen() {
                    }

                    @Override
                    public void onStartPlay() {
                        Logger.d("startPlayVideo");
                        loadingBar.setVisibility(GONE);
                    }

                    @Override
                    public void onClickPlay() {
                    }

                    @Override
                    public void onShare(int position) {
                    }

                    @Override
                    public View createAdView(ViewGroup parentView) {
                        return null;
                    }
                });
            // The player receives the media width and height as its ratio values.
            videoPlayer.widthRatio = fenravoItem.mediaWidth;
            videoPlayer.heightRatio = fenravoItem.mediaHeight;
            videoPlayer.setUp(App.getVideoCache(getContext()).getProxyUrl(fenravoItem.mediaUrlMp4), true, 0, fenravoItem.title);
            videoPlayer.startVideo();
            ImageLoader.loadThumBitmap(getContext(), videoPlayer.thumbImageView, fenravoItem.mediaPreviewUrl, null, AppUtils.nextPlaceHolderColor(), 0, Priority.NORMAL);
            posterView.setVisibility(GONE);
        } else if (fenravoItem.mediaUrl.length() > 0) {
            Logger.d("properGifLayout mediaUrl:" + fenravoItem.mediaUrl);
            // Without an mp4 URL, the source gif loads into the visible posterView. A failure
            // brings back the type icon, and tapping it runs onTypeClick and bindGifLayout again.
            posterView.setVisibility(VISIBLE);
            ImageLoader.loadSourceGif(context, posterView, null, fenravoItem.mediaUrl, new ImageLoader.ImageCallback() {
                @Override
                public void onImageFailed() {
                    loadingBar.setVisibility(GONE);
                    mediaTypeIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onImageReady(Rect targetSize, Object source) {
                    loadingBar.setVisibility(GONE);
                }
            });
        }

        // Each gif bind reports action 17 to the listener and logs a gif play event.
        if (null != listener) {
            listener.onItemAction(position, fenravoItem, 17);
        }
        EventTracker.logPlayGif(fenravoItem.fenravoId);
    }

    /**
     * Shows the duration and formatted view count, reuses or inflates the player, routes its
     * callbacks back to this layout, and loads the preview into the player's thumbnail.
     * previewLoad is reset to 0 and becomes 2 only when that thumbnail loads; a thumbnail failure
     * only logs.
     */
    protected void bindVideoLayout() {
        if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            previewLoad = 0;
            errorGroup.setVisibility(GONE);
            msgView.setVisibility(VISIBLE);
            String views = AppUtils.formatCount(fenravoItem.viewCount) + " views";
            // With a duration of "3:20", the line reads "3:20, " followed by formatCount's text
            // and " views".
            msgView.setText(fenravoItem.duration + ", " + views);
            Logger.d("properVideoLayout mediaUrl:" + fenravoItem.mediaUrl);
            if (videoPlayer == null) {
                try {
                    videoPlayer = (JCVideoPlayerStandard) videoPlayerStub.inflate();
                } catch (Exception e) {
                    Logger.e(e, "");
                    return;
                }
            }
            // The listener is set on every video bind, so one left by bindGifLayout is replaced.
                videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {
                    @Override
                    public void onEnterFullscreen() {
                        // Fullscreen changes are forwarded to the listener through this layout's
                        // protected hooks, so subclasses can intercept them.
                        FenravoItemLayout.this.onEnterFullscreen();
                    }

                    @Override
                    public void onQuitFullscreen() {
                        FenravoItemLayout.this.onQuitFullscreen();
                    }

                    @Override
                    public void onStartPlay() {
                        Logger.d("startPlayVideo");
                    }

                    @Override
                    public void onClickPlay() {
                        Logger.d("clickPlayVideo");
                        // Each play tap raises the local view count, flags countChanged, hides the
                        // duration line and reports action 13.
                        fenravoItem.viewCount++;
                        countChanged = true;
                        StatisticsHelper.trackScanJoke(context, fenravoItem.fenravoId);
                        EventTracker.logPlayVideo(fenravoItem.fenravoId);
                        msgView.setVisibility(View.INVISIBLE);
                        if (null != listener) {
                            listener.onItemAction(position, fenravoItem, 13);
                        }
                    }

                    @Override
                    public void onShare(int position) {
                        FenravoUtils.shareItem(context, fenravoItem, position);
                    }

                    @Override
                    public View createAdView(ViewGroup parentView) {
                        View view = null;
                        // An ad is offered only when mediaWidth*3 <= mediaHeight*4, meaning the
                        // video is no wider than 4:3. 640x480 gives 1920 <= 1920 and gets an ad;
                        // 1280x720 gives 3840 > 2880 and gets none. A null return means no ad
                        // view.
                        if (fenravoItem.mediaWidth * 3 <= fenravoItem.mediaHeight * 4) {
                            view = createVideoAdView(parentView);
                        }
                        return view;
                    }
                });
            videoPlayer.widthRatio = fenravoItem.mediaWidth;
            videoPlayer.heightRatio = fenravoItem.mediaHeight;
            videoPlayer.setUp(App.getVideoCache(getContext()).getProxyUrl(fenravoItem.mediaUrl), false, 0, fenravoItem.title);
            ImageLoader.loadThumBitmap(getContext(), videoPlayer.thumbImageView, fenravoItem.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                @Override
                public void onImageFailed() {
                    Logger.e("properVideoLayout loadFail");
                }

                @Override
                public void onImageReady(Rect targetSize, Object source) {
                    Logger.d("properVideoLayout loadSucessed");
                    onPreviewLoaded();
                }
            }, AppUtils.nextPlaceHolderColor(), 0, Priority.NORMAL);
        }

        // The poster and type icon are hidden on every call, including when mediaUrl is empty.
        posterView.setVisibility(GONE);
        mediaTypeIcon.setVisibility(GONE);
    }

    /**
     * Builds an ad view for the player from the ad manager's entry, or returns null when the
     * manager has none. The view is inflated without attaching it to parentView, so the caller
     * decides where it goes.
     */
    public View createVideoAdView(ViewGroup parentView) {
        FineAdEntity adEntity = App.getInstance().getAdManager().getAd("0211", true);
        Logger.d("initVideoAdView adEntity:" + adEntity);
        if (adEntity != null) {
            final View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_video_item_layout, parentView, false);
            final View adRoot = adView.findViewById(R.id.ad_root);
            final ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
            ImageLoader.loadUserIcon(getContext(), adIcon, adEntity.logoUrl, null);
            TextView adTitle = (TextView) adView.findViewById(R.id.ad_title);
            adTitle.setText(adEntity.title);
            TextView adBody = (TextView) adView.findViewById(R.id.ad_body);
            adBody.setText(adEntity.describe);

            final ImageView adCoverImage = (ImageView) adView.findViewById(R.id.ad_cover_image);
            ImageLoader.loadBitmap(getContext(), adCoverImage, adEntity.posterUrl, null, 0);
            // The close button hides only this ad view.
            adView.findViewById(R.id.ad_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adView.setVisibility(GONE);
                }
            });

            final FrameLayout adAdChoiceGroup = (FrameLayout) adView.findViewById(R.id.ad_choice_group);
            // AdBinder ties the ad root and the choice group to the entity's underlying ad object.
            AdBinder.bindAdView(adRoot, adAdChoiceGroup, adEntity.oriEntity, null);
            return adView;
        }
        return null;
    }

    /**
     * Multi picture view
     */
    protected void bindMultiPhoto() {
        Logger.d("properMulitPhoto:" + fenravoItem);
        // Type 11 is bound even with an empty mediaUrl, since bindMediaSize counts its photos from
        // mediaList; other grid types need a mediaUrl. The grid is inflated once, and photo taps
        // are forwarded with index and view through notifyPhotoClick.
        if (TextUtils.isEmpty(fenravoItem.mediaUrl) && fenravoItem.fenravoType != 11) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            if (null == multiPhotoGrid) {
                multiPhotoGrid = (MulitPhotoGridView) multiPhotoStub.inflate();
                multiPhotoGrid.setMulitPhotoClickListener(new MulitPhotoGridView.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int imageIndex, View imageView) {
                        notifyPhotoClick(imageIndex, imageView);
                    }
                });
            }
            multiPhotoGrid.setFenravoItem(fenravoItem);
            posterView.setVisibility(GONE);
            mediaTypeIcon.setVisibility(GONE);
        }
    }

    /**
     * Sets the media group to display width and a type-dependent height capped by getMaxHeight,
     * and stores the raw media size in mediaRect.
     */
    private void bindMediaSize() {
        if (mediaRect == null) {
            mediaRect = new Rect();
        }
        mediaRect.set(0, 0, fenravoItem.mediaWidth, fenravoItem.mediaHeight);
        Logger.d(mediaRect);

        int height;
        if (AppConstants.isMultiPhotoType(fenravoItem.fenravoType)) {
            int mulitPhotoCount = 1;
            if (fenravoItem.fenravoType == 11) {
                if (fenravoItem.mediaList != null && fenravoItem.mediaList.size() > 0) {
                    mulitPhotoCount = fenravoItem.mediaList.size();
                }
            } else {
                // Grid types other than 11 count photos as the comma-separated entries of
                // mediaPreviewUrl, so "a,b,c" gives 3.
                mulitPhotoCount = fenravoItem.mediaPreviewUrl.split(",").length;
            }

            // Two or four photos use two columns: at display width 1080, 2 photos give 2*540/2 =
            // 540 and 4 give 1080. Other counts use rows of width/3, rounded up with integer
            // division and capped at 9 photos. So 5 photos give (5+2)/3 = 2 rows = 720, and 12
            // give 3 rows = 1080.
            if (mulitPhotoCount == 2 || mulitPhotoCount == 4) {
                height = (int) (mulitPhotoCount * (AppUtils.getDisplayWidth() * 1f / 2f) / 2f);
            } else {
                height = (int) ((Math.min(mulitPhotoCount, 9) + 2) / 3 * (AppUtils.getDisplayWidth() * 1f / 3f));
            }
        } else {
            if (fenravoItem.fenravoType == 5) {
                // Portrait video gets a square area. Otherwise the height keeps the video's
                // aspect, so 1920x1080 at width 1080 gives 607.
                if (fenravoItem.mediaHeight > fenravoItem.mediaWidth) {
                    //elongated? crop image height.
                    height = AppUtils.getDisplayWidth();
                } else {
                    height = (int) (AppUtils.getDisplayWidth() * 1f * mediaRect.height() / mediaRect.width());
                }
            } else if (isPhotoType()) {
                // The photo type uses a 4:3 box, 810 at width 1080, matching the crop in
                // showBitmapPreview.
                height = (int) (AppUtils.getDisplayWidth() * 3f / 4f);
            } else {
                // This is float division. A zero mediaWidth gives Infinity, which the int cast
                // turns into Integer.MAX_VALUE before getMaxHeight caps it; zero width and height
                // give NaN, which casts to 0.
                height = (int) (AppUtils.getDisplayWidth() * 1f * mediaRect.height() / mediaRect.width());
            }
        }
        ViewGroup.LayoutParams params = mediaGroup.getLayoutParams();
        params.width = AppUtils.getDisplayWidth();
        params.height = Math.min(height, getMaxHeight());
        mediaGroup.setLayoutParams(params);
    }

    /**
     * The base cap is large enough to leave normal heights untouched; subclasses can override it
     * to limit the media area.
     */
    protected int getMaxHeight() {
        return 100000;
    }

    /**
     * Writes the three formatted counts and picks icons from voteState. 1 highlights the down
     * icon; 0 with a positive upCount gives the up button the skin's select color and icon. Any
     * other value, such as the -1 read from preferences when nothing is stored, leaves both in
     * their default look.
     */
    protected void bindActionCounts(FenravoItem fenravoItem) {
        upButton.setText(AppUtils.formatCount(fenravoItem.upCount));
        downButton.setText(AppUtils.formatCount(fenravoItem.downCount));
        commentButton.setText(AppUtils.formatCount(fenravoItem.commentCount));
        com.zhy.changeskin.ResourceManager helper = com.zhy.changeskin.SkinManager.getInstance().getResourceManager();
        int iconColor = helper.getColor("card_action_icon");
        int selectColor = helper.getColor("card_action_icon_select_up");
        downButton.setCompoundDrawablesWithIntrinsicBounds(fenravoItem.voteState == 1 ? R.drawable.ic_dowm : R.drawable.ic_down_grey, 0, 0, 0);
        AppUtils.tintCompoundDrawables(commentButton, iconColor);
        if (fenravoItem.voteState == 0 && fenravoItem.upCount > 0) {
            upButton.setTextColor(selectColor);
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
        } else {
            upButton.setTextColor(iconColor);
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_default, 0, 0, 0);
        }
    }

    @Override
    public void onCardDataLoaded(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Retries the preview with big images allowed, unless it has already loaded or the item is
     * type 5, whose player loads its own thumbnail.
     */
    @Override
    public void onCardAttached() {
        Logger.i("onViewAttachedToWindow, fenravoType:" + fenravoItem.fenravoType + ", previewLoad:" + previewLoad);
        if (previewLoad == 2 || fenravoItem.fenravoType == 5) {
            return;
        }
        loadMedia(true);
    }

    /**
     * When the host activity is destroyed, only an error is logged; otherwise a type 9 item tells
     * the listener its YouTube view is detached.
     */
    @Override
    public void onCardDetached(boolean flag) {
        Logger.i("onViewDetachedFromWindow, id:" + fenravoItem.fenravoId + " countChanged:" + countChanged);
        if (null != posterView && getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            Logger.e("onViewDetachedFromWindow Activity Destroyed!");
        } else {
            if (fenravoItem.fenravoType == 9) {
                if (null != listener) {
                    listener.onYoutubeDetached();
                }
                return;
            }
        }
    }

    /**
     * The skin is injected on every attach, so the current skin is applied each time the card
     * enters the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.i("onDetachedFromWindow, id:" + fenravoItem.fenravoId);
        if (fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer() != null) {
            // Acts only when this layout's player is the current one: its progress is logged
            // first, then the static JCVideoPlayer.releaseAllVideos is called.
            if (videoPlayer != null && videoPlayer.isCurrentPlay()) {
                EventTracker.logPlayVideoProgress(videoPlayer.getCollectProgress(), fenravoItem.fenravoId);
                fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Preload original media on wifi or 4G.
     */
    public void preloadSourceMedia() {
        int networkType = App.getInstance().getNetworkType();
        Logger.i("preloadSourceMedia url:" + fenravoItem.mediaUrl + " network:" + networkType);
        // Only network types 1 and 4 preload; any other type returns without work.
        if (networkType != 1 && networkType != 4) {
            return;
        }

        switch (fenravoItem.fenravoType) {
            case 2:
            case 4:
                // Types 2 and 4 fetch the full image at LOW priority with no callback.
                ImageLoader.preloadSourceBitmap(getContext(), fenravoItem.mediaUrl, null, Priority.LOW);
                break;
            case 3:
                // Gifs that have an mp4 URL are not preloaded, since bindGifLayout plays the mp4.
                // The returned target is kept so bindGifLayout can cancel it.
                if (fenravoItem.mediaUrlMp4 == null || fenravoItem.mediaUrlMp4.length() == 0) {
                    gifPreloadTarget = ImageLoader.preloadSourceGif(getContext(), fenravoItem.mediaUrl, (ImageLoader.ImageCallback) null);
                }
                break;
            default:
                break;
        }
    }

    protected void setFenravoItemLocation(int location){
        itemLocation = location;
    }
}
