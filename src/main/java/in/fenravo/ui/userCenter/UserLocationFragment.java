/*
 * Lets the user pick a home city and saves it to their profile. The host passes the profile
 * through setUserInfo before the view is created. initView lists a fixed set of cities with the
 * user's current city placed first. Typing in the box swaps that list for matches from a local
 * city database, which is opened in onCreate and closed in onDestroy. saveCity sends the selected
 * city with the whole profile and restores the old city if the request fails. On success it
 * records the choice in preferences, updates SocialManager2 and leaves the screen.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.db.city.CityDatabase;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.ProgressDialogHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserLocationFragment extends BaseFragment
{
    private UserProfile userInfo;
    private ProgressDialogHelper loadingDialog;
    private Subscription saveSubscription;

    private Toolbar toolbar;
    private EditText cityEdit;
    private RecyclerView recyclerView;
    private TextView emptyText;

    private CityListAdapter cityAdapter;
    /**
     * Opened in onCreate and closed in onDestroy; filterCities queries it on every non-empty text
     * change.
     */
    private CityDatabase citySearcher;

    /**
     * List shown while the search box is empty; initView may insert the user's city at its front.
     */
    private List<String> defaultCities = new ArrayList<>(Arrays.asList("Port Blair", "Amaravati", "Itanagar", "Dispur", "Patna",
            "Chandigarh", "Naya Raipur", "Silvassa", "Daman", "New Delhi", "Panaji", "Gandhinagar", "Chandigarh",
            "Shimla", "Srinagar", "Jammu", "Ranchi", "Bengaluru", "Thiruvananthapuram", "Kavaratti", "Bhopal", "Mumbai",
            "Imphal", "Shillong", "Aizawl", "Kohima", "Bhubaneswar", "Puducherry", "Chandigarh", "Jaipur", "Gangtok",
            "Chennai", "Hyderabad", "Agartala", "Lucknow", "Dehradun", "Kolkata"));
    /**
     * Holds the latest database matches and is replaced on each non-empty search.
     */
    private List<String> searchResults = new ArrayList<>();

    public static UserLocationFragment newInstance()
    {
        return new UserLocationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        citySearcher = new CityDatabase(getContext());
        citySearcher.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_location, container, false);
        initView(view);

        return view;
    }

    private void initView(View view)
    {
        toolbar = (Toolbar) view.findViewById(R.id.fenravo_toolbar);
        BaseActivity.setFitsSystemWindowsCompat(toolbar);

        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            getActivity().onBackPressed();
        });
        toolbar.setTitle(R.string.location);

        View saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(v -> {
            saveCity();
        });

        cityEdit = (EditText) view.findViewById(R.id.city_edit);
        // The search action only closes the keyboard, since filtering already happens on each
        // edit. Returning true consumes that action, and any other action falls to default
        // handling.
        cityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        cityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                Logger.d((Object) ("afterTextChanged: " + s.toString()));
                // Each edit filters at once, with no delay between keystrokes.
                filterCities(s.toString());
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        cityAdapter = new CityListAdapter(getContext());
        recyclerView.setAdapter(cityAdapter);

        // 设置默认的城市列表, 将当前用户的城市添加到首位
        if (!userInfo.getCity().isEmpty() && !defaultCities.contains(userInfo.getCity())) {
            try {
                defaultCities.add(0, userInfo.getCity());
            } catch (Exception exception) {
                Logger.e(exception, "");
            }
        }
        cityAdapter.setCities(defaultCities);
        cityAdapter.setSelectedCity(userInfo.getCity());

        emptyText = (TextView) view.findViewById(R.id.empty_text);

        applyNightTheme(view);
    }

    /**
     * Day mode keeps the layout colors; night mode recolors only the toolbar and the page
     * background.
     */
    private void applyNightTheme(View root)
    {
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        if (!isNightMode) {
            return;
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
        root.findViewById(R.id.user_location_layout).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
    }

    /**
     * Must be called before onCreateView, because initView reads the city from this profile.
     */
    public void setUserInfo(UserProfile account)
    {
        Logger.d((Object) ("updateUserInfo account:" + account));
        userInfo = account;
    }

    public void saveCity()
    {
        String city = cityAdapter.getSelectedCity();

        // Choosing the current city again only shows a toast; no dialog opens and no request is
        // sent.
        if (city.equals(userInfo.getCity())) {
            Toast.makeText(getContext(), "same city!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getContext());
        }
        loadingDialog.show();

        Logger.d((Object) ("saveUserData city:" + city));
        // The country is set to India on every save, alongside the new city.
        userInfo.setCountry("India");
        // The old city is kept so onError can put it back, leaving userInfo as it was before the
        // attempt. Example: moving from Patna to Jaipur and failing leaves the city as Patna.
        final String previousCity = userInfo.getCity();
        userInfo.setCity(city);
        // Callbacks run on the main thread so they can dismiss the dialog and show toasts.
        saveSubscription = App.getInstance().getDataStore().updateUserProfile(userInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object account) {
                        onSaveSuccess();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "");
                        userInfo.setCity(previousCity);
                        loadingDialog.dismiss();
                        Toast.makeText(getContext(), R.string.photo_saved_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onSaveSuccess()
    {
        Toast.makeText(getContext(), R.string.photo_saved_success, Toast.LENGTH_SHORT).show();

        hideKeyboard();
        // 更新设置缓存, 并更新本地存储
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "set_location_way", 1);
        SocialManager2.getInstance().updateUserInfoByBaseAccount(getContext(), userInfo, true);

        // Leaves the screen only after the preference and SocialManager2 hold the new city.
        getActivity().onBackPressed();
    }

    /**
     * Drops the city box's focus and asks the input method manager to hide the soft keyboard for
     * its window.
     */
    public void hideKeyboard() {
        cityEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cityEdit.getWindowToken(), 0);
    }

    private void filterCities(String key)
    {
        // An empty key restores the default list and hides the empty text.
        if (key.isEmpty()) {
            cityAdapter.setCities(defaultCities);

            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            searchResults.clear();
            // When the returned list has entries it becomes the adapter's list. With no matches
            // the list is hidden and the empty text shown, while the adapter keeps its previous
            // cities.
            searchResults = citySearcher.searchCities(key);

            if (searchResults.size() > 0) {
                cityAdapter.setCities(searchResults);

                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any save still in progress, then dismisses the dialog and closes the database
        // opened in onCreate. The database stays open until here because filterCities can run for
        // as long as the view lives.
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        citySearcher.close();
        super.onDestroy();
    }
}
