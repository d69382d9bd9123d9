/*
 * Shows one category of edit templates as a tabbed pager nested inside PhotoEditFragment. It reads
 * the category type and photo path from its arguments and asks the app's data store for template
 * groups. On a non-empty result it builds one pager page per group and gives each tab an icon from
 * the group's image, cached under the sticker directory. Template taps and sticker bitmaps from
 * its pages go to the parent PhotoEditFragment.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.EditTemplateGroup;
import in.fenravo.data.network.entity.MediaItem;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class PhotoTempletFragment extends BaseFragment {
    private String photoPath;
    private PhotoPagerAdapter templetPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int templetType = 0;
    private PhotoEditFragment editFragment;
    /**
     * Kept so onDestroyView can unsubscribe, which keeps a late result from building a pager on
     * views that are gone.
     */
    private Subscription templetSubscription;

    public PhotoTempletFragment() {
    }

    public static PhotoTempletFragment newInstance(int type, String path) {
        PhotoTempletFragment fragment = new PhotoTempletFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("templet_type", type);
        bundle.putString("photo_path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default of 1 applies only when the bundle lacks the key; with no bundle at all
            // templetType stays 0.
            templetType = bundle.getInt("templet_type", 1);
            photoPath = bundle.getString("photo_path");
        }
        // Must be nested in a PhotoEditFragment; under any other parent the cast throws.
        editFragment = (PhotoEditFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_mode, container, false);
        initViews(rootView);
        // Starts loading after initViews, so setupPager can use tabLayout and viewPager when the
        // data arrives.
        loadTemplets(templetType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (templetSubscription != null) {
            templetSubscription.unsubscribe();
            templetSubscription = null;
        }
        super.onDestroyView();
    }

    private void initViews(View contentView) {
        tabLayout = (TabLayout) contentView.findViewById(R.id.photo_tab);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
    }

    /**
     * Tab i is paired with group i of the same list the adapter was built from, so the list must
     * have at least tabCount entries. A cached file is loaded from disk; otherwise the URL is
     * loaded and the bitmap saved under its last path segment for next time.
     */
    private void updateTabLayout(final List<EditTemplateGroup> templets) {
        int tabCount = tabLayout.getTabCount();
        Logger.d((Object) ("updateTabLayout tabCount:" + tabCount + " templetType:" + templetType));
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View cus = LayoutInflater.from(getContext()).inflate(R.layout.custom_stick_tab, null);
            ImageView tabImage = (ImageView) cus.findViewById(R.id.tab_image);
            final String fileName = AppUtils.getLastPathSegment(templets.get(i).getImageUrl());
            File f = new File(StoragePaths.stickerDir + "/" + fileName);
            if (f.exists()) {
                ImageLoader.loadFile(getContext(), tabImage, f);
            } else {
                ImageLoader.loadBitmap(getContext(), tabImage, templets.get(i).getImageUrl(), new ImageLoader.ImageCallback() {
                    @Override
                    public void onImageReady(Rect cor, Object object) {
                        if (object instanceof Bitmap) {
                            AppUtils.saveBitmapToSdcard(StoragePaths.stickerDir, fileName, (Bitmap) object);
                        }
                    }

                    @Override
                    public void onImageFailed() {
                    }
                }, 0);
            }
            if (tab != null) {
                tab.setCustomView(cus);
            }
        }
    }

    private void loadTemplets(int type) {
        // Type 1 requests "1,2", so text templates come with type 1 ones; type 3 requests just
        // "3".
        String types = type == 1 ? String.valueOf(type) + "," + String.valueOf(2)
                : String.valueOf(type);
        templetSubscription = App.getInstance().getDataStore().getEditTemplates(types).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "");
                    }

                    @Override
                    public void onNext(Object o) {
                        onTemplatesLoaded((List<EditTemplateGroup>) o);
                    }

                    public void onTemplatesLoaded(List<EditTemplateGroup> templates) {
                        Logger.d((Object) "onNext:");
                        // A null or empty result leaves the pager without pages.
                        if (templates != null && templates.size() > 0) {
                            setupPager(templates);
                        }
                    }
                });
    }

    private void setupPager(List<EditTemplateGroup> templets) {
        templetPagerAdapter = new PhotoPagerAdapter(getChildFragmentManager());
        templetPagerAdapter.addFragments(templets, photoPath);
        viewPager.setAdapter(templetPagerAdapter);
        // setupWithViewPager creates tabs from the adapter, so updateTabLayout has to run after it
        // to put custom views on those tabs.
        tabLayout.setupWithViewPager(viewPager);
        templetPagerAdapter.notifyDataSetChanged();
        updateTabLayout(templets);
    }

    void onTempletClick(MediaItem templet) {
        editFragment.onTempletClick(templet);
    }

    public void onStickerSelect(Bitmap bitmap) {
        // Null bitmaps are dropped here, so PhotoEditFragment.onStickerSelect only receives real
        // images.
        if (bitmap != null) {
            editFragment.onStickerSelect(bitmap);
        }
    }
}
