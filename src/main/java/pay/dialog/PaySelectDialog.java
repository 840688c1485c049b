/*
 * Payment method picker that turns a chosen Alipay or WeChat button into a payment request. The
 * constructor stores the order parameters, result callback, client and channel; onCreate inflates
 * the layout and initViews wires the radio buttons, close icon and submit button. On submit, the
 * config's payment_subject picks the payType and payName codes added to params, and the
 * presenter's payByAlipay or payByWechat is called only if the matching app is installed.
 * Cancelling goes through a confirmation dialog that reports result code 2. show and dismiss set
 * and clear DialogManager.showing.
 */
package pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.account.manage.LoginInfo;
import app.account.manage.callback.ActionListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.dialog.PayWebDialog;
import app.dialog.variant.TypeChoiceDialog;
import app.handler.PaymentHandler;
import app.listener.MainCallback;
import app.net.ApiClient;
import app.sdk.DialogManager;
import app.sdk.SdkBase;
import app.sdk.SdkImpl;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import java.util.HashMap;
import java.util.Properties;

/**
 * Payment method picker. Every way out of it goes through dismiss, which calls showFloatView() and
 * clears DialogManager.showing.
 */
public class PaySelectDialog extends PayBaseDialog<MainCallback,PaymentHandler> implements MainCallback{

	//根据支付渠道打开不同的dialog 0表示默认  1代表仅微信 2代表仅支付宝
	private int channel=0;
	/**
	 * Same object as the base class presenter, stored in createPresenter so the click handlers can
	 * call the payment methods.
	 */
	private PaymentHandler payPresenter;
	/**
	 * Order data: money and goodName are read for display, and payType and payName are written
	 * into it on submit.
	 */
	HashMap<String, Object> params;
	Context context;
	LoginCallbackInfo callback;
    ApiClient payRequest;
	/**
	 * Replaced in initViews by the config's payment_subject, which also defaults to "1" when the
	 * key is absent.
	 */
	private String paymentSubject="1";

	public PaySelectDialog(Context context, ApiClient payRequest, HashMap<String, Object> params, LoginCallbackInfo callback,int channel) {
			super(context);
	        this.context=context;
	        this.params=params;
	        this.callback=callback;
	        this.payRequest=payRequest;
	        this.channel=channel;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The presenter is already detached by super.dismiss() before showFloatView() runs. This
		// happens on cancel and on both submit branches.
		SdkImpl.getInstance().showFloatView();
		DialogManager.showing=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before content is set, which is why it precedes super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//设置对话框样式为miya_sdk_style_PayDialog
		getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_PayDialog", "style", context.getPackageName(), context));
		//设置dialog显示界面为miya_pay_select
		setContentView(LayoutInflater.from(context).inflate(ResourceHelper.getResourceId("miya_pay_select", "layout", context.getPackageName(), context),null));
		//让对话框不可以点击外面取消
		setCancelable(false);
		//初始化各个控件
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding back shows the confirmation once, not on every
		// repeat. Any other key falls through to PayBaseDialog, which returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 拦截系统回退键操作，跳出提示框
            if(cancelDialog==null){
            	// Created lazily and shared with the close icon, so both paths reuse one
            	// confirmation dialog.
            	cancelDialog=new TypeChoiceDialog(context, cancelListener, "未成功支付，是否取消此次充值？", "取消", "确定");
            }
			cancelDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	TypeChoiceDialog cancelDialog;
	public ActionListener cancelListener = new ActionListener() {

		@Override
		public void onAction(int type, Bundle bundle) {
			// Only type 2 is handled: it closes the confirmation, reports code 2 with an
			// errorMessage, then dismisses this dialog. Any other type leaves the picker open.
			switch (type) {
			case 2:
				cancelDialog.dismiss();
				bundle.putString("errorMessage", "支付取消");
				callback.notifyPayResult(2, bundle);
				PaySelectDialog.this.dismiss();
				break;
			}
		}
	};


	@Override
	protected PaymentHandler createPresenter() {
		payPresenter=new PaymentHandler(this, context);
		return payPresenter;
	}


	public void initViews() {
		TextView tv_pay_select_balance = findViewById(ResourceHelper.getResourceId("pay_select_balance", "id", context.getPackageName(), context));
		TextView tv_pay_select_account = findViewById(ResourceHelper.getResourceId("pay_select_account", "id", context.getPackageName(), context));
		View view_magin = findViewById(ResourceHelper.getResourceId("view_magin", "id", context.getPackageName(), context));
		final RadioGroup formGroup = findViewById(ResourceHelper.getResourceId("pay_form_select_rg", "id", context.getPackageName(), context));
		RadioButton aliPay = findViewById(ResourceHelper.getResourceId("pay_ali_rb", "id", context.getPackageName(), context));
		RadioButton wxPay = findViewById(ResourceHelper.getResourceId("pay_wechat_rb", "id", context.getPackageName(), context));
		//根据不同的支付类型显示不同的payUI
		if(channel==1){
			aliPay.setVisibility(View.GONE);
			view_magin.setVisibility(View.GONE);
			wxPay.setVisibility(View.VISIBLE);

			wxPay.setChecked(true);

		}else if(channel==2){
			wxPay.setVisibility(View.GONE);
			view_magin.setVisibility(View.GONE);
			aliPay.setVisibility(View.VISIBLE);
			aliPay.setChecked(true);
		}else{
			wxPay.setVisibility(View.VISIBLE);
			view_magin.setVisibility(View.VISIBLE);
	        aliPay.setVisibility(View.VISIBLE);
	        wxPay.setChecked(true);
		}

		Button btn_submit = findViewById(ResourceHelper.getResourceId("pay_select_btn_submit", "id", context.getPackageName(), context));
		ImageView img_close = findViewById(ResourceHelper.getResourceId("img_close", "id", context.getPackageName(), context));

		// String concatenation, so money 6 and goodName "Gems" display "6(Gems)", and a missing
		// key shows as "null".
		tv_pay_select_balance.setText(params.get("money")+"("+params.get("goodName")+")");
		tv_pay_select_account.setText(LoginInfo.account);
		Properties prop = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE);
		paymentSubject = prop.getProperty("payment_subject","1");

		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelDialog==null){
	            	cancelDialog=new TypeChoiceDialog(context, cancelListener, "未成功支付，是否取消此次充值？", "取消", "确定");
	            }
				cancelDialog.show();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("OnClickListenerOnClickListenerOnClickListener");

				// Compares resource ids, so the branch taken depends on which radio button is
				// checked; with neither checked, nothing happens and the dialog stays open.
				if (ResourceHelper.getResourceId("pay_ali_rb", "id", context.getPackageName(), context) == formGroup.getCheckedRadioButtonId()) {
					// Dismissing first means showFloatView() and showing=false run before payment starts.
					PaySelectDialog.this.dismiss();
					SdkBase.logDebug("调用单平台支付支付宝");
					SdkBase.logDebug("调用单平台支付支付宝");
					// Only logs. An empty or unmatched subject falls through the chain below, so
					// params gets no payType or payName from this dialog.
					if(paymentSubject==null||paymentSubject.isEmpty()||paymentSubject.equals("")){
						System.out.println("请在zsmultil文件配置payment_subject");
					}
					// Example: payment_subject "2" with Alipay sends payType "12" and payName
					// "12"; with "1" it sends "22" and "8".
					if(paymentSubject.equals("1")){
						params.put("payType", "22");
						params.put("payName", "8");	
					}else if(paymentSubject.equals("2")){
						params.put("payType", "12");
						params.put("payName", "12");	
					}else if(paymentSubject.equals("3")){
						params.put("payType", "21");
						params.put("payName", "21");	
					}else if(paymentSubject.equals("4")){
						params.put("payType", "23");
						params.put("payName", "23");	
					}else if(paymentSubject.equals("5")){
						params.put("payType", "24");
						params.put("payName", "24");
					}
			    	if(PayWebDialog.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
			    		payPresenter.payByAlipay(context, params, callback, payRequest);
		        	} else {
			    		// The dialog is already dismissed here, so the caller only receives code 2
			    		// with an empty bundle.
			    		ResourceHelper.showToast(context, "需要安装支付宝");
		                callback.notifyPayResult(2, new Bundle());
		        	}
				}else if(ResourceHelper.getResourceId("pay_wechat_rb", "id", context.getPackageName(), context) == formGroup.getCheckedRadioButtonId()) {
					PaySelectDialog.this.dismiss();
	                SdkBase.logDebug("调用单平台支付微信");
	                // Same subjects map to different WeChat codes; for example, "1" sends payType
	                // "30" with payName "weixin".
	                if(paymentSubject.equals("1")){

	            		params.put("payType", "30");
	            		params.put("payName", "weixin");
	                }else if(paymentSubject.equals("2")){
	            		params.put("payType", "11");
	            		params.put("payName", "11");	
	                }else if(paymentSubject.equals("3")){
	            		params.put("payType", "20");
	            		params.put("payName", "20");	
	                }else if(paymentSubject.equals("4")){
	            		params.put("payType", "22");
	            		params.put("payName", "22");	
	                }else if(paymentSubject.equals("5")){
	            		params.put("payType", "25");
	            		params.put("payName", "25");	
	                }
			    	// Mirrors the Alipay branch: if WeChat is missing, a toast is shown and code 2
			    	// is reported with an empty bundle.
			    	if(PayWebDialog.isPackageInstalled(context, "com.tencent.mm")) {
			    		payPresenter.payByWechat(context, params, callback, payRequest);
		        	} else {
			    		ResourceHelper.showToast(context, "需要安装微信");
		                callback.notifyPayResult(2, new Bundle());
		        	}
				}

			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show(); dismiss clears it, so the flag tracks whether this picker is on
		// screen.
		DialogManager.showing=true;
	}
}
