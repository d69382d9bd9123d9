/*
 * Renders a recommendation card in one of two forms chosen by the view type: 0 is a label card
 * with a join button, 2 is a user card with a follow button. bind stores the data and view type,
 * and onClick hands them to the RecommendClickListener for card, join and follow taps. Both forms
 * pick their button text and color from the status value, treating any positive status as joined
 * or followed. Other view types fill nothing.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.ui.home.RecommendClickListener;
import in.fenravo.ui.home.RecommendItemView;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;

public class RecommendItemCardLayout extends RelativeLayout implements View.OnClickListener, RecommendItemView {
    private View itemRoot;
    private RecommendData recommendData;

    private ImageView labelImage;
    private CircleImageView userImage;
    private ImageView verifiedIcon;

    private View contentView;
    private TextView nameText;
    private TextView descriptionText;
    private TextView joinText;
    private TextView followText;
    private RecommendClickListener clickListener;
    /**
     * Only 0 and 2 are bound; the value is passed back to the listener with each card or join tap.
     */
    private int viewType;

    public RecommendItemCardLayout(Context context) {
        this(context, null);
    }

    public RecommendItemCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        itemRoot = findViewById(R.id.recommend_item);
        itemRoot.setOnClickListener(this);

        labelImage = (ImageView) findViewById(R.id.label_image);
        userImage = (CircleImageView) findViewById(R.id.user_image);
        verifiedIcon = (ImageView) findViewById(R.id.user_verified);

        contentView = findViewById(R.id.recommend_content);
        nameText = (TextView) findViewById(R.id.recommend_name);
        descriptionText = (TextView) findViewById(R.id.recommend_description);
        joinText = (TextView) findViewById(R.id.card_join_text);
        joinText.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.card_follow_text);
        followText.setOnClickListener(this);
    }

    @Override
    public void bind(int position, int viewType, RecommendData recommendData, int measureWidth) {
        Logger.d("onBindViewHolder position:" + position + " recommendData:" + this.recommendData);
        this.recommendData = recommendData;
        this.viewType = viewType;
        // Each branch only makes its own button visible and sets its own background; neither
        // branch resets what the other one sets.
        switch (viewType) {
            case 0:
                bindLabelCard(this.recommendData);
                joinText.setVisibility(VISIBLE);
                contentView.setBackgroundResource(R.drawable.ic_daily_mask);
                break;
            case 2:
                bindUserCard(this.recommendData);
                followText.setVisibility(VISIBLE);
                itemRoot.setBackgroundResource(R.drawable.shape_grey_rect_bg);
                break;
        }
    }

    @Override
    public void setListener(RecommendClickListener listener) {
        this.clickListener = listener;
    }

    private void bindLabelCard(RecommendData recommendData) {
        loadImage(labelImage, recommendData.getLabelImage());
        labelImage.setVisibility(VISIBLE);
        // A joined label shows the following text in the title color; otherwise the follow text is
        // white.
        if (recommendData.getStatus() > 0) { //status > 0 means user joined it
            int textColor = getResources().getColor(R.color.card_title_text_day);
            joinText.setTextColor(textColor);
            joinText.setText(R.string.label_following);
        } else {
            joinText.setTextColor(0xffffffff);
            joinText.setText(R.string.label_follow);
        }
        descriptionText.setText(recommendData.getLabelContent());
        nameText.setText(recommendData.getLabelName());
    }

    private void bindUserCard(RecommendData recommendData) {
        String userUrl = recommendData.getUserImage();
        Logger.i("bindUserView, " + userUrl);
        // With no user image URL the launcher icon is shown and nothing is loaded.
        if (!TextUtils.isEmpty(userUrl)) {
            loadImage(userImage, userUrl);
        } else {
            userImage.setImageResource(R.mipmap.ic_launcher);
        }
        userImage.setVisibility(VISIBLE);
        int followColor;
        int followResId;
        // Followed users get a following button in the title color, others a follow button in the
        // primary color; the same color then tints the button background.
        if (recommendData.getStatus() > 0) {
            followColor = getResources().getColor(R.color.card_title_text_day);
            followResId = R.string.following;
        } else {
            followColor = getResources().getColor(R.color.colorPrimary);
            followResId = R.string.follow;
        }
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        nameText.setTextColor(getResources().getColor(isNightMode ? R.color.card_summary_text_night : R.color.card_summary_text_day));
        descriptionText.setTextColor(getResources().getColor(isNightMode ? R.color.author_name_text_night : R.color.author_name_text_day));

        followText.setTextColor(followColor);
        followText.setText(followResId);
        // On API 21 the platform method is called directly; every other level goes through
        // ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            followText.setBackgroundTintList(ColorStateList.valueOf(followColor));
        } else {
            ViewCompat.setBackgroundTintList(followText, ColorStateList.valueOf(followColor));
        }

        if (AppConstants.isVerified(recommendData.isVerified())) {
            verifiedIcon.setVisibility(VISIBLE);
        } else {
            verifiedIcon.setVisibility(GONE);
        }

        String description = recommendData.getSignature();
        if (TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setText(description);
            descriptionText.setVisibility(VISIBLE);
        }

        nameText.setText(recommendData.getNickName());
        int gender = recommendData.getGender();
        // Gender 1 shows the male icon, 0 or below the female icon, and any value above 1 clears
        // the icon. setCompoundDrawables draws with the drawable's own bounds, so the icon is
        // first given 20dp by 20dp.
        if (gender <= 1) {
            Drawable genderDrawable = getResources().getDrawable(gender == 1 ? R.drawable.ic_male : R.drawable.ic_female);
            genderDrawable.setBounds(0, 0, AppUtils.dpToPx(20f), AppUtils.dpToPx(20f));
            nameText.setCompoundDrawables(genderDrawable, null, null, null);
            nameText.setCompoundDrawablePadding(AppUtils.dpToPx(4f));
        } else {
            nameText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Used by both card forms whatever the parameter name says; loads a thumbnail with a
     * placeholder color from AppUtils.nextPlaceHolderColor and the launcher icon resource.
     */
    private void loadImage(ImageView labelImage, String url) {
        ImageLoader.loadThumBitmap(getContext(), labelImage, url, null, AppUtils.nextPlaceHolderColor(), R.mipmap.ic_launcher, Priority.NORMAL);
    }

    @Override
    public void onClick(View v) {
        Logger.d("onClick: " + v.getId());
        switch (v.getId()) {
            case R.id.recommend_item:
                if (clickListener != null) {
                    clickListener.onItemClick(viewType, recommendData);
                }
                break;
            case R.id.card_join_text:
                if (clickListener != null) {
                    // The tapped TextView goes to the listener along with the view type and data;
                    // no status check applies to joining.
                    clickListener.onJoinClick((TextView) v, viewType, recommendData);
                }
                break;
            case R.id.card_follow_text:
                // Taps are ignored only when status is exactly 1. Any other status reaches
                // onFollowClick, including other positive values that are shown as following.
                if (recommendData.getStatus() != 1) {
                    if (clickListener != null) {
                        clickListener.onFollowClick((TextView) v, recommendData);
                    }
                }

                break;
        }
    }
}
