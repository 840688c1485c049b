/*
 * Shows the privacy agreement page in a WebView inside a dialog, switching between loading,
 * failure and page layouts as the load progresses. initViews reads the agreement subject and
 * register type from the config properties and picks the matching privacy URL. It adds the game's
 * app, ad, channel and sub-channel ids as query parameters. onReceivedError sets loadFailed, which
 * onProgressChanged reads when progress reaches 100, and the reload button clears it before
 * reloading. Closing by the back key or the return image calls the listener's onError, and every
 * dismiss destroys the WebView.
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
import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

public class PrivacyAgreementDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {

    private AccountHandler presenter3;

    private Context context4;
    private FrameLayout loadingLayout;
    private FrameLayout failLayout;
    private FrameLayout webLayout;
    private View contentView;
    // 判断是否加载失败
    private boolean loadFailed = false;
    /**
     * Chooses which privacy URL initViews loads; it is read from the config properties, with "1"
     * when the key is missing.
     */
    private String agreementSubject = "1";
    //协议页面相关
    private TextView titleView;
    WebView webView;
    Button reloadButton;
    private GameConfig info;
    private AccountListener callback;

    public PrivacyAgreementDialog(Context context, AccountListener callback, GameConfig info) {
        super(context);
        this.context4 = context;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void onCodeSent(int requestType, Bundle data) {

    }



    /**
     * Each of the three layout helpers shows exactly one layout and hides the other two.
     */
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    private void showWebLayout() {
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);
    }

    private void showFailLayout() {
        loadingLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {

    }

    @Override
    public void dismiss() {
        // The WebView is released on every close, so this instance's page is not used after
        // dismiss.
        webView.removeAllViews();
        webView.destroy();
        super.dismiss();
    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo response, Bundle bundle) {

    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo response, Bundle bundle) {

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context4.getPackageName(), context4));
        contentView = View.inflate(context4, ResourceHelper.getResourceId("miya_register_agreemment_text", "layout", context4.getPackageName(),context4), null);
        setContentView(contentView);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so holding the key does not close the dialog
        // and call onError repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回键关闭对话框
            if (isShowing()) {
                dismiss();
            }
            // onError is called even when the dialog was not showing, and returning true consumes
            // the key, so the default back handling does not also run.
            callback.onError("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected AccountHandler createPresenter() {
        presenter3 = new AccountHandler(this);
        return presenter3;
    }
    public void initViews() {
        ImageView returnImageView = findViewById(ResourceHelper.getResourceId("img_return", "id", context4.getPackageName(),context4));
        reloadButton = findViewById(ResourceHelper.getResourceId("regist_agreement_load_again", "id", context4.getPackageName(),context4));
        webView = findViewById(ResourceHelper.getResourceId("zspaywebView", "id", context4.getPackageName(),context4));
        loadingLayout = findViewById(ResourceHelper.getResourceId("zapaywebView_loadingLinear", "id", context4.getPackageName(),context4));
        failLayout = findViewById(ResourceHelper.getResourceId("register_agreement_load_fail", "id", context4.getPackageName(),context4));
        webLayout = findViewById(ResourceHelper.getResourceId("zapaywebView_layout", "id", context4.getPackageName(),context4));
        titleView = findViewById(ResourceHelper.getResourceId("tv_agreement_title", "id", context4.getPackageName(),context4));

        titleView.setText("隐私协议");

        Properties properties = ResourceHelper.loadProperties(context4, ConfigKeys.CONFIG_FILE);
        agreementSubject = properties.getProperty("agreement_subject", "1");

        returnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onError("");
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before reloading, so a reload that succeeds shows the page
                // at 100% instead of the old failure layout.
                loadFailed = false;
                webView.reload();
            }
        });

        //首先显示加载布局
        showLoadingLayout();

        webView.getSettings().setJavaScriptEnabled(true);
        //允许webView支持缩放
        webView.getSettings().setSupportZoom(true);
        //启用内置缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(false);
        //设置页面内容适应webview大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Both JavaScript dialog handlers answer the page at once with confirm, so no
                // prompt waits on the user.
                result.confirm();
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {
                // Every progress update below 100 shows the loading layout; at 100 the failure
                // flag decides between the page and the failure layout. For example, an error at
                // 40% sets loadFailed, and the 100% update then shows the failure layout.
                if (progress == 100) {
                    if (!loadFailed) {
                        showWebLayout();
                    } else {
                        showFailLayout();
                    }
                } else {
                    showLoadingLayout();
                }

                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "http", which includes https, load inside this WebView; any
                // other scheme is blocked by returning true.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // registerType is "2" only when the property is exactly "2"; a missing or any other value
        // gives "1".
        String registerType = "2".equals(ResourceHelper.loadProperties(context4, ConfigKeys.CONFIG_FILE).getProperty("registerType", "1")) ? "2" : "1";

        // Subjects 1 and 2 share the default privacy URL, while 3, 4 and 5 each have their own;
        // any other value loads nothing, and the loading layout stays. osid is always 1, and the
        // app id is sent twice as gid.
        if (agreementSubject.equals("1")) {
            webView.loadUrl(ConfigKeys.PRIVACY_URL + "?gid="+ info.getAppId() + "&gid="+ info.getAppId() + "&aid="+ info.getAdId() + "&cid="+ info.getChannelId() + "&osid="+1 + "&pid="+ info.getSubChannelId() +"&agreement_type=" + registerType);
        } else if (agreementSubject.equals("2")) {
            webView.loadUrl(ConfigKeys.PRIVACY_URL + "?gid="+ info.getAppId() + "&gid="+ info.getAppId() + "&aid="+ info.getAdId() + "&cid="+ info.getChannelId() + "&osid="+1 + "&pid="+ info.getSubChannelId() +"&agreement_type=" + registerType);
        }else if(agreementSubject.equals("3")){
            webView.loadUrl(ConfigKeys.PRIVACY_URL_SUBJECT3+"?gid="+ info.getAppId()+"&gid="+ info.getAppId()+ "&aid="+info.getAdId()+"&cid="+info.getChannelId()+"&osid="+1+"&pid="+info.getSubChannelId()+"&agreement_type=" + registerType);
        }else if(agreementSubject.equals("4")){
            webView.loadUrl(ConfigKeys.PRIVACY_URL_SUBJECT4+"?gid="+ info.getAppId()+"&gid="+ info.getAppId()+ "&aid="+info.getAdId()+"&cid="+info.getChannelId()+"&osid="+1+"&pid="+info.getSubChannelId()+"&agreement_type=" + registerType);
        }else if(agreementSubject.equals("5")){
            webView.loadUrl(ConfigKeys.PRIVACY_URL_SUBJECT5+"?gid="+ info.getAppId()+"&gid="+ info.getAppId()+ "&aid="+info.getAdId()+"&cid="+info.getChannelId()+"&osid="+1+"&pid="+info.getSubChannelId()+"&agreement_type=" + registerType);
        }

    }

}
