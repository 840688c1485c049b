/*
 * Shows a payment web page in a WebView and reports back through a LoginCallbackInfo when the page
 * or user closes it. While the dialog is visible, show() hides the SDK floating view and sets
 * DialogManager.showing; dismiss() reverses both. Every close path (the three JavaScript bridges,
 * the injected cancel handler and the back key) goes through finishWithResult, which notifies the
 * callback and posts to closeHandler. That handler destroys the WebView and dismisses the dialog
 * on the handler's thread. A result of "1" from the page also reports the payment through
 * PayManager.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import app.account.manage.callback.LoginCallbackInfo;
import app.net.ApiClient;
import app.pay.PayManager;
import app.sdk.DialogManager;
import app.sdk.SdkImpl;
import com.lanvadex.means.ResourceHelper;

/**
 * 支付  html的dialog
 * 
 */
@SuppressLint("JavascriptInterface")
public class PayWebDialog extends FullscreenDialog {
	private Context context;
	private String url;
	private WebView webView;
	LinearLayout loadingLayout;
	ApiClient apiClient;
	private String postData;
	String orderId = "";
	boolean finished = false;
	/**
	 * 支付结果
	 */
	String payResult = "0";

	private LoginCallbackInfo callback;
	private PayManager payManager;
	private HashMap<String, Object> params;

	public PayWebDialog(Context context,String url,String orderId,String postData,LoginCallbackInfo callback,HashMap<String, Object> params) {
		super(context);
		this.context=context;
		this.url=url;
		this.orderId = orderId;
		this.postData = postData;
		this.callback=callback;
		payManager = new PayManager(context);
		this.params = params;
	}
	// 判断是否安装目标应用
	public static boolean isPackageInstalled(Context context, String packageName) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	private void showLoadingView(){
		loadingLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}
	private void showWebView(){
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		SdkImpl.getInstance().showFloatView();
		DialogManager.showing=false;
	}
/**
 * 关闭返回结果
 */
	public void finishWithResult(){
		callback.notifyPayResult(1,new Bundle());
		this.sendCloseMessage(1);
	}
	
	public void sendCloseMessage(int flag){
		closeHandler.sendEmptyMessage(flag);
	}
	 
	/**
	 * JavascriptInterface methods run on a WebView background thread, so closing is posted here to
	 * run destroy and dismiss on the thread this Handler was created on. The message value is
	 * ignored; the isShowing check stops a second close request from dismissing twice.
	 */
	private Handler closeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webView.destroy();
			
			if (isShowing()) {
				dismiss();
			}
		}

	};
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_loading", "style", context.getPackageName(),context));
        setContentView(ResourceHelper.getResourceId("miya_pay_dialog", "layout", context.getPackageName(), context));
    	webView=(WebView)findViewById(ResourceHelper.getResourceId("zspaywebView", "id", context.getPackageName(), context));
    	loadingLayout=(LinearLayout) findViewById(ResourceHelper.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
    	final ProgressBar progressBar=(ProgressBar) findViewById(ResourceHelper.getResourceId("myProgressBar", "id", context.getPackageName(), context));
    	apiClient = new ApiClient(context);
    	// The loading layout stays in front until onProgressChanged reaches 100.
    	showLoadingView();
    	webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// 示警方法的回调
				result.confirm();
				// The alert is confirmed at once, so the page never waits on a native alert box.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// confirm方法的回调
				result.confirm();
				// Returning true after confirm() makes every page confirm() resolve as accepted
				// without showing a dialog.
				return true;
			}
				@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// For example, progress 40 shows the bar at 40; progress 100 swaps the loading
				// layout for the page and hides the bar.
				if (newProgress == 100) {
					showWebView();
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url1) {
				//通过执行JS代码来设置关闭按钮的回调函数
				webView.loadUrl("javascript:function testapi(){PAGE.finish()}$('#cancel').bind('click',function(){testapi()})");
			}

			// 非 http(s) 链接交由外部应用（微信、支付宝）打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Web links stay inside the WebView.
				 if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				} else if (url.contains("weixin")) {
					// When the required app is missing, a toast is shown and false lets the
					// WebView handle the link itself; any other scheme goes straight to the
					// external intent.
					if (!isPackageInstalled(context, "com.tencent.mm")) {
						ResourceHelper.showToast(context, "需要安装微信");
						return false;
					}
				} else if (url.contains("alipay")) {
					if (!isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
						ResourceHelper.showToast(context, "需要安装支付宝");
						return false;
					}
				}
				Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
				context.startActivity(intent);
				return true;
			}
		});
		 
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLightTouchEnabled(true);
			// 1024 * 1024 * 5 = 5,242,880 bytes of app cache.
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
			String appCachePath = context.getApplicationContext().getCacheDir()
					.getAbsolutePath();
			webView.getSettings().setAppCachePath(appCachePath);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			
            webView.getSettings().setSupportZoom(true);
			WebSettings webSettings = webView.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(false);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不用缓存
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// false clears only the in-memory cache, not files on disk.
			webView.clearCache(false);
			// URLs containing this marker receive postData as the POST body; all others are loaded
			// with a plain GET.
			if(url.contains("pay.sdk.example")) {//POST 方式提交支付参数
				webView.postUrl(url, EncodingUtils.getBytes(postData,"BASE64")); 	
			}else{
				webView.loadUrl(url);
			}

			// Page scripts reach native code through three names: android, AndroidFunction and
			// PAGE.
			webView.addJavascriptInterface(new PayJsInterface(context), "android");
			webView.addJavascriptInterface(new Object(){
				/**返回 键监听*/
				@JavascriptInterface//仍然必不可少
				public void backKeydown(){
					finishWithResult();
					System.out.println("返回商家1");
				}
				/**返回 商家*/
				@JavascriptInterface//仍然必不可少
				public void back_mtch(){
					finishWithResult();
					System.out.println("返回商家");
				}
			}, "AndroidFunction");
				webView.addJavascriptInterface(new Object(){
				/***
				 * 点击返回商家
				 */
				@JavascriptInterface//仍然必不可少
				public void finish(){
					finishWithResult();
				}
			}, "PAGE");
    }
    
    public class PayJsInterface{

		private Context context;

		public PayJsInterface(Context context){
			this.context = context;
		}

		@JavascriptInterface
		public void jsToAndroidPayResult(final String result) {
			payResult = result;
			finishWithResult();
 			System.out.println("调用andorid");
 			if (payResult.equals("1")) {// 支付成功
 				payManager.reportPay(params, true);
			}
		}
		
		@JavascriptInterface
		public void payClose() {

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	System.out.println(">>>>>>>..."+webView.getUrl());
		// Back closes with a result, and the event is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishWithResult();
		}
 		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void show() {
		super.show();
		// Must pair with dismiss(), which undoes both changes.
		SdkImpl.getInstance().hideFloatView();
		DialogManager.showing=true;
	}
}
