/*
 * Pages two PhotoTempletFragment instances in a ViewPager, both built for the same photoPath: page
 * 0 with type code 1, titled Memes, and page 1 with type code 3, titled Stickers.
 */
package in.fenravo.ui.photoedit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class PhotoTempletPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PhotoTempletPagerAdapter(FragmentManager fm, String photoPath) {
        super(fm);
        fragments = new ArrayList<>();
        Logger.i("create, this:" + this);
        loadFragments(photoPath);
    }

    /**
     * Clears the list before adding, so repeated calls keep exactly two pages, and getCount
     * follows the list size.
     */
    public void loadFragments(String photoPath) {
        fragments.clear();
        fragments.add(PhotoTempletFragment.newInstance(1, photoPath));
        fragments.add(PhotoTempletFragment.newInstance(3, photoPath));
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 is titled Stickers.
        return position == 0 ? "Memes" : "Stickers";
    }
}
