/*
 * Lists the files of the public app folder as a four-column grid, newest first, and opens the
 * tapped one in ShowMediaActivity. The view is built once and kept in rootView. Every onResume
 * reads the folder again, so files deleted in the viewer are gone on return. loadMedia sorts the
 * files, wraps each in a MediaFile for the adapter, and switches between the grid and the empty
 * text.
 */
package in.fenravo.ui.userSave;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MediaFile;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FixGridLayoutManager;
import in.fenravo.widget.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserSavedFragment extends BaseFragment {

    private View rootView;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private UserSavedAdapter adapter;


    /**
     * Stores the account id in the argument bundle under account_id.
     */
    public static UserSavedFragment newInstance(int accountId) {
        UserSavedFragment fragment = new UserSavedFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the kept view when the fragment's view is requested again, so initViews and its
        // listener setup run only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_user_saved, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMedia();
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.user_saved_empty);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new UserSavedAdapter(getActivity());
        // The tag set in bindItem is the item's index, which openMedia passes on as the starting
        // page.
        adapter.setClickListener(v ->{
            int position = (int) v.getTag();
            openMedia(position);
        });

        int spanCount = 4;
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getActivity(), spanCount);
        int spacing = getResources().getDimensionPixelSize(R.dimen.image_item_spacing);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setAdapter(adapter);
    }

    private void loadMedia() {
        List<File> files = AppUtils.listFiles(StoragePaths.publicFenravoDir);
        // A null or empty listing shows the empty text. The adapter keeps its previous items, but
        // the grid is hidden.
        if (files != null && files.size() > 0) {
            try {
                // Collections.sort can throw IllegalArgumentException when comparisons look
                // inconsistent, for example if a file's modification time changes mid-sort. The
                // files are then shown in whatever order the list holds.
                Collections.sort(files, new NewestFirstComparator());
            } catch (IllegalArgumentException e) {
                Logger.e("sort IllegalArgumentException! ");
            }

            List<MediaFile> mediaList = new ArrayList<>();
            for (File file : files) {
                mediaList.add(MediaFile.fromFile(file));
            }
            adapter.setItems(mediaList);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void openMedia(int position) {
        // Paths are collected in the adapter's order so the tapped index points at the same file
        // in the viewer.
        ArrayList<String> mediaPathList = new ArrayList<>();
        for (MediaFile media : adapter.getItems()) {
            mediaPathList.add(media.getFilePath());
        }
        ShowMediaActivity.start(getContext(), mediaPathList, position);
    }

    public class NewestFirstComparator implements Comparator {
        @Override
        public int compare(Object file1, Object file2) {
            return compareByTime((File) file1, (File) file2);
        }

        public int compareByTime(File file1, File file2) {
            // The arguments are swapped to sort descending. A file modified at 200 against one at
            // 100 gives Long.compare(100, 200) = -1, so the newer file comes first. A file whose
            // time cannot be read reports 0 and sorts last.
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }

}
