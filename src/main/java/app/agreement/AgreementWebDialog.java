/*
 * Displays an agreement page in a WebView inside a dialog, switching among loading, content and
 * error panels as the page loads. setupViews runs from onCreate: it finds the views, wires the
 * buttons and WebView callbacks, then builds the URL from configuration properties and GameConfig
 * values. The WebView error callback sets loadFailed, the progress callback reads it at 100
 * percent to pick a panel, and reload clears it. The ThirdPartyListener callbacks are empty, and
 * createPresenter supplies an AccountHandler bound to this dialog.
 */
package app.agreement;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Properties;

import app.account.manage.GameConfig;
import app.account.manage.listener.AccountListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import pay.dialog.PayBaseDialog;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

public class AgreementWebDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {

    private AccountListener listener;
    private Context context3;
    private AccountHandler presenter2;
    private View rootView;
    Button reloadButton;
    WebView webView;
    private FrameLayout loadingView, errorView, contentView;
    private boolean loadFailed = false;
    private GameConfig info;
    /**
     * Chooses which agreement URL setupViews loads; it is replaced from the agreement_subject
     * property and defaults to "1".
     */
    private String subject = "1";
    private TextView titleView;

    public AgreementWebDialog(Context context, AccountListener listener, GameConfig info) {
        super(context);
        this.context3 = context;
        this.listener = listener;
        this.info = info;
    }

    /**
     * Each panel helper shows exactly one of the loading, content and error views and hides the
     * other two.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCodeSent(int i, Bundle extra) {

    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {

    }

    @Override
    public void dismiss() {
        // The WebView is emptied and destroyed before dismissal, so it must not be used after this
        // call.
        webView.removeAllViews();
        webView.destroy();
        super.dismiss();
    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo callbackInfo, Bundle bundle) {

    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo callbackInfo, Bundle bundle) {

    }

    @Override
    public void onFailed(int i, String message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs first, and the theme is set before the layout is inflated so the layout
        // picks it up.
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context3.getPackageName(), context3));
        rootView = View.inflate(context3, ResourceHelper.getResourceId("miya_register_agreemment_text", "layout", context3.getPackageName(), context3), null);
        setContentView(rootView);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not key repeats. It closes the dialog and reports onError
        // with an empty message, even if the dialog was already hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowing()) {
                this.dismiss();
            }
            listener.onError("");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected AccountHandler createPresenter() {
        // The handler is kept in presenter2 as well as returned to the base class.
        presenter2 = new AccountHandler(this);
        return presenter2;
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    public void setupViews() {
        ImageView back;
        back = (ImageView) findViewById(ResourceHelper.getResourceId("img_return", "id", context3.getPackageName(), context3));
        reloadButton = (Button) findViewById(ResourceHelper.getResourceId("regist_agreement_load_again", "id", context3.getPackageName(), context3));
        webView = (WebView) findViewById(ResourceHelper.getResourceId("zspaywebView", "id", context3.getPackageName(), context3));
        loadingView = (FrameLayout) findViewById(ResourceHelper.getResourceId("zapaywebView_loadingLinear", "id", context3.getPackageName(), context3));
        errorView = (FrameLayout) findViewById(ResourceHelper.getResourceId("register_agreement_load_fail", "id", context3.getPackageName(), context3));
        contentView = (FrameLayout) findViewById(ResourceHelper.getResourceId("zapaywebView_layout", "id", context3.getPackageName(), context3));
        titleView = (TextView) findViewById(ResourceHelper.getResourceId("tv_agreement_title", "id", context3.getPackageName(), context3));

        titleView.setText("用户协议");
        // The file is loaded again below for registerType, and each lookup falls back to "1" when
        // its key is absent.
        Properties properties = ResourceHelper.loadProperties(context3, ConfigKeys.CONFIG_FILE);
        subject = properties.getProperty("agreement_subject", "1");

        // Same outcome as the back key: close, then onError with an empty message.
        back.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onError("");
            }
        });

        reloadButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before reload lets a successful retry end on the content
                // panel.
                loadFailed = false;
                webView.reload();
            }
        });
        // The loading panel comes first, and the progress callback moves it on once a URL loads.
        showLoading();

        // JavaScript is on, and pages get zoom controls and a single-column layout with the
        // default cache mode.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {

            // Alerts are confirmed at once, so page scripts carry on without user input.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return super.onJsConfirm(view, url, message, result);
            }

            // Confirms are accepted automatically, and returning true tells the WebView the dialog
            // was handled, so none is shown.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: an error sets loadFailed mid-load, so reaching 100 shows the error
                // panel, while any lower progress, as after reload, shows loading.
                if (newProgress == 100) {
                    if (!loadFailed) {
                        showContent();
                    } else {
                        showError();
                    }
                } else {
                    showLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // onPageFinished is empty, so panel changes come only from the progress callback.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links not starting with "http", such as custom schemes, return true and are not
                // loaded, while http and https pages load in this WebView.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                return false;
            }

        });

        String registerType = ResourceHelper.loadProperties(context3, ConfigKeys.CONFIG_FILE).getProperty
                ("registerType", "1");

        String type;
        // Only "2" maps to type 2; any other value, a missing one included, gives agreement type
        // 1.
        if ("2".equals(registerType)) {
            type = "2";
        } else {
            type = "1";
        }

        // Subjects 1 and 2 share the same base URL, and 3 to 5 each have their own. The query
        // carries getAppId, getAdId, getChannelId and getSubChannelId values, osid=1 and the
        // agreement type. Any other subject loads nothing, which leaves the loading panel up.
        if (subject.equals("1")) {
            webView.loadUrl(ConfigKeys.USER_AGREEMENT_URL + "?gid=" + info.getAppId() + "&gid=" + info.getAppId() + "&aid=" + info.getAdId()
                    + "&cid=" + info.getChannelId() + "&osid=1&pid=" + info.getSubChannelId() + "&agreement_type=" + type);
        } else if (subject.equals("2")) {
            webView.loadUrl(ConfigKeys.USER_AGREEMENT_URL + "?gid=" + info.getAppId() + "&gid=" + info.getAppId() + "&aid=" + info.getAdId()
                    + "&cid=" + info.getChannelId() + "&osid=1&pid=" + info.getSubChannelId() + "&agreement_type=" + type);
        } else if (subject.equals("3")) {
            webView.loadUrl(ConfigKeys.SUBJECT_3_AGREEMENT_URL + "?gid=" + info.getAppId() + "&gid=" + info.getAppId() + "&aid=" + info.getAdId()
                    + "&cid=" + info.getChannelId() + "&osid=1&pid=" + info.getSubChannelId() + "&agreement_type=" + type);
        } else if (subject.equals("4")) {
            webView.loadUrl(ConfigKeys.SUBJECT_4_AGREEMENT_URL + "?gid=" + info.getAppId() + "&gid=" + info.getAppId() + "&aid=" + info.getAdId()
                    + "&cid=" + info.getChannelId() + "&osid=1&pid=" + info.getSubChannelId() + "&agreement_type=" + type);
        } else if (subject.equals("5")) {
            webView.loadUrl(ConfigKeys.SUBJECT_5_AGREEMENT_URL + "?gid=" + info.getAppId() + "&gid=" + info.getAppId() + "&aid=" + info.getAdId()
                    + "&cid=" + info.getChannelId() + "&osid=1&pid=" + info.getSubChannelId() + "&agreement_type=" + type);
        }

    }
}
