/*
 * Feeds a view pager one page fragment per template group, each built by addFragments with the
 * shared image path and its own group and returned by position. Calling addFragments again appends
 * further pages after the existing ones.
 */
package in.fenravo.ui.photoedit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.fenravo.data.network.entity.EditTemplateGroup;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();


    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    public void addFragments(List<EditTemplateGroup> templets, String imagePath) {
        for (EditTemplateGroup templet : templets) {
            PhotoTempletSubFragment fragment = PhotoTempletSubFragment.newInstance(imagePath);
            fragment.setTemplet(templet);
            fragments.add(fragment);
        }
    }
}
