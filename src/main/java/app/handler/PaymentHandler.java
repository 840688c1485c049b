/*
 * Starts a payment order and hands it to a web dialog. Each pay method first returns code 2 when
 * the shared login token is empty, then requires the INTERNET permission. It records the order
 * with the tracker, adds the package name to the caller's map and uploads it. An accepted reply
 * becomes a PayWebDialog built from the post URL, an order id and the non-empty data fields. A
 * rejected reply shows a dialog and reports code 2 once it is acted on. Every result this class
 * reports itself uses code 2; callbackInfo is passed on to PayWebDialog.
 */
package app.handler;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.manage.LoginInfo;
import app.account.manage.callback.ActionListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.dialog.PayWebDialog;
import app.dialog.variant.LogoutDialog;
import app.listener.MainCallback;
import app.net.ApiClient;
import app.net.RequestCallback;
import app.sdk.SdkBase;
import app.sdk2.ReYunTracker;
import com.lanvadex.means.ResourceHelper;

/**
 * 支付操作相关
 */
public class PaymentHandler extends BaseHandler<MainCallback> {

    private MainCallback listener;
    private ReYunTracker helper;

    public PaymentHandler(MainCallback listener, Context ctx) {
        this.listener = listener;
        this.helper = new ReYunTracker(ctx);
    }

    /**
     * Every outcome this method reports goes to callbackInfo.notifyPayResult with code 2, with an
     * errorMessage where one is known. An accepted reply reports nothing here; callbackInfo is
     * handed to the dialog instead.
     */
    public void payByAlipay(final Context context, HashMap<String, Object> map,
                                   final LoginCallbackInfo callbackInfo, ApiClient request) {
        // An empty token means no login, since AccountHandler resets it on rejection. The check
        // is skipped when callbackInfo is null.
        if ("".equals(LoginInfo.token) && callbackInfo != null) {
            Bundle b = new Bundle();
            b.putString("errorMessage", "未登录");
            callbackInfo.notifyPayResult(2, b);
            return;
        }
        // When the permission is missing, this shows a toast, reports code 2 with an empty bundle
        // and sends no request.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("请添加网络访问权限");
            ResourceHelper.showToast(context, "请确保网络链接正常");
            callbackInfo.notifyPayResult(2, new Bundle());
        } else {
            // trackOrder gets the caller's map before packname is added. The same map object, now
            // with packname, is then uploaded and later passed to PayWebDialog.
            ReYunTracker.trackOrder(map);
            map.put("packname", context.getPackageName());
            request.uploadPayRequest(map,
                    new RequestCallback() {

                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject object = new JSONObject(content);
                                boolean status = object.getBoolean("status");
                                if (status) {
                                    Bundle b = new Bundle();
                                    JSONObject obj2 = new JSONObject(content)
                                            .getJSONObject("info");
                                    // Only non-empty data values are copied: data {"a":"1","b":""}
                                    // yields a bundle with just a=1. That bundle is what
                                    // encodePostData turns into the dialog's post data.
                                    JSONObject obj3 = obj2.getJSONObject("data");
                                    @SuppressWarnings("unchecked")
                                    Iterator<String> it = obj3.keys();
                                    while (it.hasNext()) {
                                        String str = it.next();
                                        String value = obj3.getString(str);
                                        if (!value.equals("")) {
                                            b.putString(str, value);
                                        }
                                    }
                                    // postURL is required; without it the catch reports code 2
                                    // with the fixed error text.
                                    String url = obj2.getString("postURL");
                                    // orderId 可能不存在的处理
                                    String orderId = "";
                                    if (obj2.has("orderID")) {
                                        orderId = obj2.getString("orderID");
                                    }
                                    String orderId2 = "";
                                    if (obj3.has("agent_bill_id")) {
                                        orderId2 = obj3.getString("agent_bill_id");
                                    }
                                    // Only a JSON null orderID, which getString reads as the text
                                    // 'null', falls back to agent_bill_id. For example, orderID
                                    // null with agent_bill_id 'A1' gives 'A1'. An absent orderID
                                    // leaves '' even when agent_bill_id exists.
                                    if (orderId == null || "null".equals(orderId)) {
                                        orderId = orderId2;
                                    }
                                    // The dialog receives the resolved order id, the encoded post
                                    // data, callbackInfo and the caller's map; this class keeps no
                                    // reference to it.
                                    PayWebDialog wd = new PayWebDialog(context, url, orderId,
                                            ResourceHelper.encodePostData(b), callbackInfo, map);
                                    // The dismiss listener is empty, so closing the dialog
                                    // triggers no report from this class.
                                    wd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                        }
                                    });
                                    if (!wd.isShowing()) {
                                        wd.show();
                                    }
                                } else {
                                    // A rejection needs info. Code 2, with info as errorMessage,
                                    // is reported only when the dialog's action fires. A rejection
                                    // without info goes to the catch.
                                    final String info = object.getString("info");
                                    LogoutDialog log = new LogoutDialog(context, new ActionListener() {
                                        @Override
                                        public void onAction(int code, Bundle data) {
                                            SdkBase.logDebug(info + "");
                                            Bundle b = new Bundle();
                                            b.putString("errorMessage", info);
                                            callbackInfo.notifyPayResult(2, b);
                                        }
                                    }, true, "充值限制", info, "确定");
                                    if (!log.isShowing()) {
                                        log.show();
                                    }
                                }
                            } catch (JSONException e) {
                                // Any JSON error in an accepted or rejected reply ends here,
                                // before any dialog is shown.
                                Bundle b = new Bundle();
                                b.putString("errorMessage", "支付失败");
                                callbackInfo.notifyPayResult(2, b);
                            }
                        }

                        @Override
                        public void onFailure(String url,
                                              IOException e) {
                            // A network failure shows a toast and reports code 2 with an empty
                            // bundle.
                            ResourceHelper.showToast(context, "网络请求超时");
                            callbackInfo.notifyPayResult(2, new Bundle());
                        }
                    }, true);
        }

    }

    /**
     * Same flow as payByAlipay. Only the network-failure toast differs.
     */
    public void payByWechat(final Context context, HashMap<String, Object> map,
                              final LoginCallbackInfo callbackInfo, ApiClient request) {
        // This is the same login check as payByAlipay; the only shared state it reads is the
        // static LoginInfo.token.
        if ("".equals(LoginInfo.token) && callbackInfo != null) {
            Bundle b = new Bundle();
            b.putString("errorMessage", "未登录");
            callbackInfo.notifyPayResult(2, b);
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("请添加网络访问权限");
            ResourceHelper.showToast(context, "请确保网络链接正常");
            callbackInfo.notifyPayResult(2, new Bundle());
        } else {
            ReYunTracker.trackOrder(map);
            map.put("packname", context.getPackageName());
            // The upload call is identical to payByAlipay's, so anything that tells the two
            // payment kinds apart has to travel in the caller's map.
            request.uploadPayRequest(map,
                    new RequestCallback() {

                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject object = new JSONObject(content);
                                boolean status = object.getBoolean("status");
                                if (status) {
                                    Bundle b = new Bundle();
                                    JSONObject obj2 = new JSONObject(content)
                                            .getJSONObject("info");
                                    JSONObject obj3 = obj2.getJSONObject("data");
                                    @SuppressWarnings("unchecked")
                                    Iterator<String> it = obj3.keys();
                                    // The same filtering applies: empty data values are dropped
                                    // before encodePostData.
                                    while (it.hasNext()) {
                                        String str = it.next();
                                        String value = obj3.getString(str);
                                        if (!value.equals("")) {
                                            b.putString(str, value);
                                        }
                                    }
                                    String url = obj2.getString("postURL");
                                    // orderId 可能不存在的处理
                                    String orderId = "";
                                    if (obj2.has("orderID")) {
                                        orderId = obj2.getString("orderID");
                                    }
                                    String orderId2 = "";
                                    if (obj3.has("agent_bill_id")) {
                                        orderId2 = obj3.getString("agent_bill_id");
                                    }
                                    // The same fallback applies: a JSON null orderID takes data's
                                    // agent_bill_id, while an absent one stays ''.
                                    if (orderId == null || "null".equals(orderId)) {
                                        orderId = orderId2;
                                    }
                                    PayWebDialog wd = new PayWebDialog(context, url, orderId,
                                            ResourceHelper.encodePostData(b), callbackInfo, map);
                                    wd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                        }
                                    });
                                    if (!wd.isShowing()) {
                                        wd.show();
                                    }
                                } else {
                                    // Rejected replies are shown the same way, with code 2
                                    // reported from the dialog's action.
                                    final String info = object.getString("info");
                                    LogoutDialog log = new LogoutDialog(context, new ActionListener() {
                                        @Override
                                        public void onAction(int code, Bundle data) {
                                            SdkBase.logDebug(info + "");
                                            Bundle b = new Bundle();
                                            b.putString("errorMessage", info);
                                            callbackInfo.notifyPayResult(2, b);
                                        }
                                    }, true, "充值限制", info, "确定");
                                    if (!log.isShowing()) {
                                        log.show();
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failures report code 2 with the fixed error text, as in
                                // payByAlipay.
                                Bundle b = new Bundle();
                                b.putString("errorMessage", "支付失败");
                                callbackInfo.notifyPayResult(2, b);
                            }
                        }

                        @Override
                        public void onFailure(String url,
                                              IOException e) {
                            // The only difference from payByAlipay is this toast text.
                            ResourceHelper.showToast(context, "网络请求错误");
                            // The bundle is empty here, unlike the parse-failure path, which
                            // carries an errorMessage.
                            callbackInfo.notifyPayResult(2, new Bundle());
                        }
                    }, true);
        }

    }

}
