/*
 * Base fragment that applies the current skin to its views once they exist and pads a view clear
 * of the system bars. The padding is delegated to BaseActivity when the fragment is hosted by one.
 */
package in.fenravo.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zhy.changeskin.SkinManager;

import in.fenravo.utils.AppUtils;

public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment's views are made after the activity was skinned; its tagged views take the
        // current skin here.
        SkinManager.getInstance().injectSkin(view);
    }

    /**
     * The padding matches BaseActivity.setViewPaddingForBars, and the inline branch covers hosts
     * that are not a BaseActivity. Left and right padding become 0, and below KitKat the view is
     * left unchanged.
     */
    protected void applyBarPadding(View v, boolean needStatusBarHeight, boolean needNavigationBarHeight) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setViewPaddingForBars(v, needStatusBarHeight, needNavigationBarHeight);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int top = needStatusBarHeight ? AppUtils.getStatusBarHeight() : 0;
                int bottom = needNavigationBarHeight ? AppUtils.getNavigationBarHeight() : 0;
                v.setPadding(0, top, 0, bottom);
            }
        }
    }

}
