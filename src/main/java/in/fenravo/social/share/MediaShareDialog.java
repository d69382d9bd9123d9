/*
 * Dialog showing a preview of a file saved under the public app directory, named by fileName. When
 * canShare is true it offers two actions: sharing the file with share code 4 through
 * SocialUtil.shareFile, and opening the viewer's own user-center screen. When canShare is false it
 * shows a failure text and hides both. The close button works in either case, and the file path is
 * built the same way in initView and onClick.
 */
package in.fenravo.social.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;

public class MediaShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String fileName;
    private boolean canShare;

    /**
     * fileName is relative to StoragePaths.publicFenravoDir; canShare decides which controls are
     * live.
     */
    public MediaShareDialog(Context context, String fileName, boolean canShare) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.fileName = fileName;
        this.canShare = canShare;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_download_share);
        ImageView mediaPreview = findViewById(R.id.media_preview);
        String path = StoragePaths.publicFenravoDir + "/" + fileName;
        File file = new File(path);
        Logger.d((Object) ("initView file:" + file));
        ImageLoader.loadFile(context, mediaPreview, file);
        TextView contentText = findViewById(R.id.content_text);
        View whatsappShare = findViewById(R.id.whatsapp_share);
        View seeIt = findViewById(R.id.see_it);
        if (canShare) {
            whatsappShare.setOnClickListener(this);
            seeIt.setOnClickListener(this);
        } else {
            contentText.setText(R.string.photo_saved_fail);
            whatsappShare.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps this view's space in the layout.
            seeIt.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.whatsapp_share:
                String path = StoragePaths.publicFenravoDir + "/" + fileName;
                SocialUtil.shareFile(v.getContext(), path, null, 4);
                dismiss();
                break;
            case R.id.see_it:
                int accountId = SocialManager2.getInstance().getAccountId();
                // Empty strings are used for the name and photo when no user info is held.
                String nickName = "";
                String photoUrl = "";
                UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
                if (userInfo != null) {
                    nickName = userInfo.getNickName();
                    photoUrl = userInfo.getUserImage();
                }
                UserCenterActivity.start(v.getContext(), accountId, nickName,
                        photoUrl, true, 1);
                dismiss();
                break;
            default:
                break;
        }
    }
}
