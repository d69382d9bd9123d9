/*
 * Lists the templates of one group in a horizontal RecyclerView inside PhotoTempletFragment.
 * setTemplet must be called before the view is created, since initRecycler reads the group's
 * template list. Each selection is tracked with the account id and sent to the parent: plain
 * selections as template clicks, selections with a bitmap as sticker picks.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.EditTemplateGroup;
import in.fenravo.data.network.entity.MediaItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

public class PhotoTempletSubFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PhotoEditAdapter templetAdapter;
    private EditTemplateGroup templet;
    private String photoPath;
    private PhotoTempletFragment parentFragment;
    public PhotoTempletSubFragment() {
    }

    public static PhotoTempletSubFragment newInstance(String path) {
        PhotoTempletSubFragment fragment = new PhotoTempletSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photo_path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments come only from newInstance; a fragment made with the bare constructor has no
        // bundle and fails here.
        photoPath = bundle.getString("photo_path");
        // Must be nested in a PhotoTempletFragment; under any other parent the cast throws.
        parentFragment = (PhotoTempletFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_templet, container, false);
        initRecycler(rootView);
        return rootView;
    }

    public void setTemplet(EditTemplateGroup templet) {
        this.templet = templet;
    }

    private void initRecycler(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.sub_recycler);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        templetAdapter = new PhotoEditAdapter(getContext(), photoPath);
        // Needs setTemplet to have been called first; a null group fails here.
        templetAdapter.setItems(templet.getImageEditTemplateList());
        templetAdapter.setListener(new PhotoEditAdapter.SelectListener() {
            @Override
            public void onItemSelected(MediaItem templet) {
                // Both callbacks record the click with the template id before forwarding it, and
                // do nothing when there is no parent.
                if (parentFragment != null) {
                    StatisticsHelper.trackPhotoTempletClick(getContext(),
                            SocialManager2.getInstance().getAccountId(), templet.getId());
                    parentFragment.onTempletClick(templet);
                }
            }

            @Override
            public void onItemSelected(MediaItem templet, Bitmap bitmap) {
                if (parentFragment != null) {
                    StatisticsHelper.trackPhotoTempletClick(getContext(),
                            SocialManager2.getInstance().getAccountId(), templet.getId());
                    parentFragment.onStickerSelect(bitmap);
                }
            }
        });
        recyclerView.setAdapter(templetAdapter);
    }
}
