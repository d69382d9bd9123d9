/*
 * Shows a daily collection card: a poster sized to the screen width, a summary line and a title
 * line, each of which opens the daily collection screen when tapped. Child views are found and
 * given click handlers in onFinishInflate, so inflation must finish before onCardShown runs.
 * onCardShown refreshes the two texts on every call but resizes the media box and reloads the
 * poster only when the item differs from the stored one. startDailyActivity builds its launch
 * intent from the stored item and the signed-in user's info.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;

public class FenravoItemDailyLayout extends LinearLayout implements View.OnClickListener, CardActionListener{

    private RelativeLayout mediaGroup;
    private ImageView poster;
    private TextView message;
    private TextView dailyAction;

    /**
     * The item last bound by onCardShown; the equality check, the size and poster methods and the
     * launch all read it.
     */
    private FenravoItem item;
    /**
     * Reused across binds to hold the media's natural size as a rectangle starting at 0,0.
     */
    private Rect mediaRect;

    private ItemActionListener listener;

    public FenravoItemDailyLayout(Context context) {
        this(context, null);
    }

    public FenravoItemDailyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemDailyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        message.setText(item.summary);
        dailyAction.setText(item.title);

        // A repeat bind of an equal item stops here, so the poster is not reloaded and the box
        // size is not reset, while the texts above are still refreshed. On the first bind the
        // stored item is null, so equals returns false.
        if (item.equals(this.item)) {
            Logger.d((Object) "same injoyitem");
            return;
        }

        this.item = item;
        updateMediaSize();
        loadPoster();

    }

    @Override
    public void onCardDataLoaded(ItemActionListener listener) {
        this.listener = listener;

    }

    @Override
    public void onCardAttached() {

    }

    @Override
    public void onCardDetached(boolean loading) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mediaGroup = (RelativeLayout) findViewById(R.id.injoyitem_media_group);
        poster = (ImageView)findViewById(R.id.injoyitem_poster);
        poster.setOnClickListener(this);

        message = (TextView)findViewById(R.id.injoyitem_msg);
        message.setOnClickListener(this);

        dailyAction = (TextView)findViewById(R.id.injoyitem_daily_action);
        dailyAction.setOnClickListener(this);

        setOnClickListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {

        // Whichever id is tapped, the card itself included, the same launch runs.
        switch (v.getId()) {
            case R.id.injoyitem_poster:
            case R.id.injoyitem_daily_action:
                startDailyActivity();
                break;
            default:
                startDailyActivity();
                break;

        }
    }

    /**
     * Scales the media box to the display width while keeping the item's aspect ratio.
     */
    private void updateMediaSize() {

        if (mediaRect == null) {
            mediaRect = new Rect();
        }
        mediaRect.set(0, 0, item.mediaWidth, item.mediaHeight);
        Logger.d(mediaRect);
        ViewGroup.LayoutParams mediaLayoutParams = mediaGroup.getLayoutParams();
        int mediaWidth = AppUtils.getDisplayWidth();
        // Example: 640x360 media on a 1080-pixel-wide display gives 1080 * 360 / 640 = 607 pixels
        // high.
        int mediaHeight = (int)(mediaWidth * 1.f * mediaRect.height() / mediaRect.width());

        mediaLayoutParams.width = mediaWidth;
        // Very tall media is capped at 10000 pixels high.
        mediaLayoutParams.height = Math.min(mediaHeight, 10000);
        mediaGroup.setLayoutParams(mediaLayoutParams);
    }

    void loadPoster() {

        ImageLoader.loadThumBitmap(getContext(), poster, item.mediaPreviewUrl, null, 0, R.drawable.mediapreview_fail, Priority.NORMAL);

    }

    void startDailyActivity() {

        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // The launch is skipped, leaving only a log line, when the item has no duration text or no
        // user info is available.
        if (TextUtils.isEmpty(item.duration) || userInfo == null) {
            Logger.e("startDailyActivity error daily url!");
            return;
        }
        Intent intent = new Intent("android.intent.action.FENRAVO_DAILY_COLLECTION");
        intent.putExtra("fenravo_id", item.fenravoId);
        intent.putExtra("fenravo_daily_name", item.title);
        // The duration field serves as the base URL and the account id is appended as a query
        // parameter; for example, 'page?a=1' with account 42 becomes 'page?a=1&account_id=42'.
        intent.putExtra("fenravo_daily_url", (item.duration+"&account_id="+userInfo.getAccountId()));
        intent.putExtra("fenravo_daily_summary", item.summary);
        intent.putExtra("fenravo_daily_imageurl", item.previewUrlExcludingBpg);
        intent.putExtra("enter_mode", 0);
        getContext().startActivity(intent);

    }
}
