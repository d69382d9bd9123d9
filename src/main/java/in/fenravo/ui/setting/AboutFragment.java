/*
 * About screen fragment. It inflates its layout, fills the version text from the package manager
 * and underlines both policy links. Tapping a link opens it in WebActivity, titled with a string
 * resource.
 */
package in.fenravo.ui.setting;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
    private TextView versionView, privacyView, contributeView;

    public static AboutFragment newInstance() {
    return new AboutFragment();
}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_about, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        versionView = (TextView) root.findViewById(R.id.about_app_version);
        // Any failure while reading package info is only printed, and the version view keeps its
        // layout text.
        try {
            String versionName=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
            versionView.setText(versionName);
        }  catch(Exception e){
            e.printStackTrace();
        }

        //加下画线
        privacyView = (TextView) root.findViewById(R.id.privacy_policy);
        // OR-ing keeps the existing paint flags and adds the underline.
        privacyView.setPaintFlags(privacyView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(this);

        contributeView = (TextView) root.findViewById(R.id.contribute_policy);
        contributeView.setPaintFlags(contributeView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        contributeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through without action.
        switch (view.getId()) {
            case R.id.privacy_policy:
                WebActivity.start(getActivity(), "http://www.jokesite.example/privacy_policy.html", getString(R.string.privacy_policy));
                break;
            case R.id.contribute_policy:
                WebActivity.start(getActivity(), "http://www.jokesite.example/agreement.html", getString(R.string.contribute_policy));
                break;
        }
    }
}
