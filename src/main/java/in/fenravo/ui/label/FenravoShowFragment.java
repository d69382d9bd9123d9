/*
 * Shows a screen that embeds one child list fragment, a toolbar user icon and a floating menu with
 * two actions: capture through the host activity, or pick a video from storage. onCreateView
 * builds the views, adds the child fragment only if the child manager holds none, and logs the tab
 * view. Picking checks storage permissions and opens the system picker. onActivityResult then
 * turns the returned Uri into a file path, which startContribute hands to ContributeActivity. The
 * floating menu is collapsed on every resume.
 */
package in.fenravo.ui.label;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import pub.devrel.easypermissions.EasyPermissions;

import com.orhanobut.logger.Logger;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Label;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.CircleImageView;

import java.io.File;

public class FenravoShowFragment extends BaseFragment {

    /**
     * Set in initViews, so collapseMenu and onResume rely on onCreateView having run first.
     */
    private FloatingActionsMenu floatingMenu;

    public static FenravoShowFragment newInstance() {
        return new FenravoShowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fenravo_show, container, false);
        initViews(view);
        // The child manager restores its children after recreation, so it is looked up first and a
        // new child is added only when none is found; otherwise a second list would be stacked in
        // the container.
        FenravoBeautyFragment fragment = (FenravoBeautyFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = FenravoBeautyFragment.newInstance(new Label(18001, ""), false, -110);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        // Applied to both a new and a restored child, so the flag holds after every view creation.
        fragment.setRefreshRandom(true);
        EventTracker.logViewTab("show");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the picker or the capture screen leaves the menu closed instead of still
        // expanded.
        collapseMenu();
    }

    private void initViews(View root) {
        CircleImageView userIcon = (CircleImageView) root.findViewById(R.id.toolbar_user_icon);
        // This cast and the ones below assume the host activity is an FenravoActivity; any other
        // host throws ClassCastException on click or during setup.
        userIcon.setOnClickListener(view -> ((FenravoActivity) getActivity()).startUserCenter());
        ImageLoader.loadUserIcon(getContext(), userIcon, ((FenravoActivity) getActivity()).getUserAvatar(), null);
        floatingMenu = (FloatingActionsMenu) root.findViewById(R.id.float_menu);
        root.findViewById(R.id.go_video).setOnClickListener(view -> ((FenravoActivity) getActivity()).captureMedia(1));
        root.findViewById(R.id.go_contribute).setOnClickListener(view -> chooseMedia());
        if (SkinManager.getInstance().needChangeSkin()) {
            root.findViewById(R.id.fenravo_toolbar).setBackgroundResource(R.color.toolbar_bg_night);
            root.findViewById(R.id.fragment_container).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }
    }

    /**
     * Without storage permission this only asks for it, with request code 104, and does not open
     * the picker in the same call.
     */
    public void chooseMedia() {
        Logger.d((Object) "chooseMedia request:");
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            try {
                // The request code 1012 is the one onActivityResult matches. The catch covers
                // devices with no app that can handle ACTION_PICK for video, which get a toast
                // instead of a crash.
                startActivityForResult(intent, 1012);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg),
                    104, AppConstants.storagePermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with code 1012 is handled here. Any other code, and any
        // cancelled or failed result including one for 1012, goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1012) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        //convert to local path
                        String videoPath = UriUtils.getPath(getContext(), uri);
                        // An empty or null path from UriUtils.getPath ends the flow silently, with
                        // no contribute screen.
                        if (!TextUtils.isEmpty(videoPath)) {
                            Logger.d((Object) videoPath);
                            startContribute(videoPath);
                        }
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startContribute(String videoPath) {
        Intent contributeIntent = new Intent(getContext(), ContributeActivity.class);
        contributeIntent.putExtra("fenravo_label", new Label(18001, "Injoyer Show"));
        contributeIntent.setAction(Intent.ACTION_SEND);
        contributeIntent.setType("video/*");
        contributeIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        startActivity(contributeIntent);
    }

    public void collapseMenu() {
        // Collapsing only when expanded avoids a redundant collapse call on a menu already closed.
        if (floatingMenu.isExpanded()) {
            floatingMenu.collapse();
        }
    }
}
