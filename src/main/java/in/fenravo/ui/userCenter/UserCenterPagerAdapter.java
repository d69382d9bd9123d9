/*
 * Builds one page fragment for each recognized tab of an author's user center and serves those
 * fragments to a ViewPager through FragmentPagerAdapter, using each tab's name as the page title.
 * setPageTabs must run before the pager asks for pages. fragments and pageTags stay index-aligned
 * because a tab is added to both only when it gets a fragment.
 */
package in.fenravo.ui.userCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.ui.userCollect.UserCollectionFragment;
import in.fenravo.ui.userComment.UserCommentFragment;
import in.fenravo.ui.userSave.UserSavedFragment;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPagerAdapter extends FragmentPagerAdapter
{

    private List<Fragment> fragments = new ArrayList<>();
    private List<Tab> pageTags;

    private int authorId;
    private boolean isSelf;

    public UserCenterPagerAdapter(FragmentManager fm, int authorId, boolean isSelf)
    {
        super(fm);
        this.authorId = authorId;
        this.isSelf = isSelf;
    }

    /**
     * A tab whose id matches no case gets no fragment and is left out of both lists, so the
     * positions after it move down by one.
     */
    public void setPageTabs(List<Tab> pageTabs) {
        pageTags = new ArrayList<>();
        Logger.i("setPageTabs, pageTags:" + pageTabs);
        for(Tab pageTab : pageTabs) {
            BaseFragment fragment = null;
            switch (pageTab.getTabId()) {
                case 121:
                    // The third argument is 0 when the user is viewing their own center and 1
                    // otherwise.
                    fragment = UserCenterFragment.newInstance(-100, authorId, isSelf ? 0 : 1);
                    break;
                case 122: //评论
                    fragment = UserCommentFragment.newInstance(authorId, isSelf);
                    break;
                case 123: //收藏
                    fragment = UserCollectionFragment.newInstance(authorId, isSelf);
                    break;
                case 124: //保存
                    fragment = UserSavedFragment.newInstance(authorId);
                    break;
            }
            if(fragment != null) {
                fragments.add(fragment);
                pageTags.add(pageTab);
            }
        }

    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    public List<Fragment> getFragments(){
        return fragments;
    }

    /**
     * Only fragments created by later setPageTabs calls see the new id.
     */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return pageTags.get(position).getTabName();
    }
}
