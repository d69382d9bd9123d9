/*
 * Dialog that lets the user share an item either as downloaded media or as a link, for a shareType
 * picked by the caller. The download row hands the ShareInfo and shareType to
 * SocialUtil.shareWithPermissionCheck. The link row calls doShareByFacebook when shareType is 1
 * and doShareByWhatsApp for any other value. Every row then dismisses the dialog.
 */
package in.fenravo.social.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.entities.ShareInfo;

public class ShareSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ShareInfo shareInfo;
    private int shareType;

    public ShareSelectDialog(Context context, ShareInfo shareInfo, int shareType) {
        this(context, shareInfo, shareType, R.style.Dialog_white);
    }

    /**
     * shareInfo must be non-null, since initView reads its type right away.
     */
    public ShareSelectDialog(Context context, ShareInfo shareInfo, int shareType, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.shareInfo = shareInfo;
        this.shareType = shareType;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_share_select);
        ImageView downloadTypeIcon = findViewById(R.id.download_type);
        TextView downloadText = findViewById(R.id.download_text);
        TextView linkText = findViewById(R.id.link_text);
        // Type 5 swaps the icon and both texts to the video variants; every other type keeps the
        // layout's defaults.
        if (shareInfo.getFenravoType() == 5) {
            downloadTypeIcon.setImageResource(R.drawable.ic_share_video);
            downloadText.setText(R.string.share_video);
            linkText.setText(R.string.share_video_link);
        }
        findViewById(R.id.share_download).setOnClickListener(this);
        findViewById(R.id.share_link).setOnClickListener(this);
        findViewById(R.id.cancel_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_download:
                // shareType is passed through unchanged.
                SocialUtil.shareWithPermissionCheck(context, shareInfo, shareType);
                dismiss();
                break;
            case R.id.share_link:
                // Any shareType other than 1, including unexpected values, takes the WhatsApp
                // path.
                if (shareType == 1) {
                    SocialUtil.doShareByFacebook(context, shareInfo, null);
                } else {
                    SocialUtil.doShareByWhatsApp(context, shareInfo, null);
                }
                dismiss();
                break;
            case R.id.cancel_share:
                dismiss();
                break;
        }
    }
}
