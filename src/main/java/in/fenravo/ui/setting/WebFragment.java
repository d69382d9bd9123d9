package in.fenravo.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.widget.ProgressDialogHelper;

public class WebFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Milliseconds, counted from each onPageStarted.
     */
    private static final int WEB_TIMEOUT = 20000;
    private static final int MSG_WEB_TIMEOUT = 1000;
    private static final int MSG_HANDLE_SHARE = 1001;
    private WebView webView;
    private ProgressDialogHelper loadingView;
    private Button retryButton;
    private String contentUrl;
    /**
     * The last page that started loading; retry reloads this one.
     */
    private String currentUrl;
    /**
     * Cleared at each page start and set when a page finishes; the timeout shows the error state
     * only while it is false.
     */
    private boolean pageLoaded = false;
    /**
     * Set by handleBackPressed and cleared by the next page start, unless that page is the start
     * page.
     */
    private boolean goingBack = false;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(WebActivity.PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentUrl = getArguments().getString(WebActivity.PARAM_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        initWebView(rootView);
        // loadUrl uses the retry button, loading dialog and WebView, so initWebView must run
        // first.
        loadUrl(contentUrl);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.web_view);
        loadingView = new ProgressDialogHelper(getActivity());
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // Pages rely on JavaScript and DOM storage, and they use wide viewports scaled to fit the
        // screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        // Setting web client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("onPageStarted: url : " + url + " goingBack:" + goingBack);
                super.onPageStarted(view, url, favicon);
                // Going back onto a URL that contains "startpage=true" closes the activity instead
                // of staying on the first page.
                if (goingBack && url.contains("startpage=true")) {
                    getActivity().finish();
                } else {
                    goingBack = false;
                    currentUrl = url;
                    pageLoaded = false;
                    // Removing any pending timeout first keeps only one queued, so each new page
                    // gets a fresh 20 seconds.
                    handler.removeMessages(MSG_WEB_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_WEB_TIMEOUT, WEB_TIMEOUT);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("onPageFinished: url : " + url);
                loadingView.dismiss();
                pageLoaded = true;
                // This also brings the WebView back after showErrorState hid it.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only hides the loading dialog; the retry state comes from the timeout or from
                // having no network.
                loadingView.dismiss();
                Logger.i("onReceivedError:");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                Logger.i("shouldOverrideUrlLoading 111, url:" + url);
                if (url.startsWith("share")) {
                    // The share runs later through the handler, and a still-pending share is
                    // replaced by the newest one.
                    handler.removeMessages(MSG_HANDLE_SHARE);
                    Message msg = new Message();
                    msg.what = MSG_HANDLE_SHARE;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    result = true;
                } else if (url.startsWith("fenravo://")) {
                    Uri uri = Uri.parse(url);
                    // The result from FenravoUtils decides whether the WebView also tries to load
                    // the link.
                    result = FenravoUtils.launchFenravoUri(getContext(), uri);
                } else if (url.startsWith("applogin://")) {
                    // 打开登陆界面
                    if (!SocialManager2.getInstance().isThirdPartyLogin()) {
                        LoginDialog loginDialog = new LoginDialog(getContext(), false);
                        loginDialog.setOpenSettingsOnLogin(false);
                        loginDialog.show();
                        result = true;
                    }
                } else if (url.startsWith("webexit://")) {
                    getActivity().finish();
                    result = true;
                }

                return result;
            }
        });

        // Show JS alerts in a native dialog
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext()).setTitle(R.string.fenravo_alert).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
                // Confirmed at once, before the user taps the button, so the page script goes on
                // while the dialog is open.
                result.confirm();
                return true;
            }
        });
    }

    /**
     * Handle social share
     */
    private void doShare(String url) {
        int plat = 1;
        int shareIndex = -1;
        String appUrl = null;
        String shareTitle = "";
        if (url != null && url.contains("://")) {
            shareIndex = url.indexOf("://");
            String head = url.substring(0, shareIndex);
            appUrl = url.substring(shareIndex + "://".length());
            if (appUrl.startsWith("title=")) {
                int linkIndex = appUrl.indexOf("http://");
                if (linkIndex < 0) {
                    linkIndex = appUrl.indexOf("https://");
                }
                if (linkIndex >= 0) {
                    shareTitle = appUrl.substring("title=".length(), linkIndex);
                    appUrl = appUrl.substring(linkIndex);
                }
            }
            switch (head) {
                case "sharefacebook":
                    plat = 1;
                    break;
                case "sharewhatsapp":
                    plat = 4;
                    break;
                case "sharegoogleplus":
                    plat = 2;
                    break;
                default:
                    plat = 6;
                    break;
            }
            ShareInfo info = new ShareInfo();
            info.setUrl(appUrl);
            // The title is passed as share content only when it is not empty.
            if (shareTitle != null && shareTitle.length() > 0) {
                info.setContent(shareTitle);
            }
            Logger.i("doShare, url:" + appUrl + ", plat:" + plat + ", " + shareTitle);
            SocialManager2.getInstance().share(getActivity(), plat, info);
        }
    }

    private void showErrorState() {
        // Shows the retry button in place of the page, after stopping any load in progress.
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        loadingView.dismiss();
    }

    /**
     * Bound to the main looper, so timeouts and shares run on the UI thread even when sent from
     * WebView callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEB_TIMEOUT: {
                    // A timeout may arrive after the fragment has left or the activity is
                    // finishing; it is ignored then.
                    if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
                        if (!pageLoaded) {
                            // Page not loaded yet
                            showErrorState();
                        }
                    }
                    break;
                }
                case MSG_HANDLE_SHARE: {
                    doShare((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry: {
                // Retries the last page that started, which can differ from contentUrl. If no page
                // has ever started, for example when offline on the first load, the button does
                // nothing.
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadUrl(currentUrl);
                }
                break;
            }
            case R.id.toolbar_title:
                getActivity().finish();
                break;
        }
    }

    public void loadUrl(String url) {
        // When offline the error state is shown at once, without waiting for the timeout.
        if (AppUtils.isNetworkConnected(getActivity())) {
            retryButton.setVisibility(View.GONE);
            loadingView.show();
            // FenravoUtils adds app parameters to the URL before it is loaded; WebActivity also
            // calls this after a login.
            webView.loadUrl(FenravoUtils.appendWebParams(getActivity(), url));
        } else {
            showErrorState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        // Removing the timeout keeps the handler from calling showErrorState on a destroyed
        // WebView.
        handler.removeMessages(MSG_WEB_TIMEOUT);
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's pause and resume on to the WebView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Returns true when the WebView stepped back in its history, which tells WebActivity to
     * consume the back key. The goingBack flag lets onPageStarted spot a return to the start page.
     */
    public boolean handleBackPressed() {
        Logger.d("onBackPressed canGoBack:" + webView.canGoBack());
        boolean handled = true;
        if (webView.canGoBack()) {
            // If page can go back
            webView.goBack();
            goingBack = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
