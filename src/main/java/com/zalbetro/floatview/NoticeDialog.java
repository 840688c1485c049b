/*
 * Shows a notice in a scrollable text view, fetched on each show through fetchAgreementContent
 * with the given GameConfig and the argument "3". If the response's "state" is true, data.content
 * is shown; otherwise the response's "message" is shown. Parse errors are only logged, and a
 * network failure shows the client's error text in an ActionDialog.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.manage.GameConfig;
import app.dialog.ActionDialog;
import app.dialog.FullscreenDialog;
import app.net.ApiClient;
import app.net.RequestCallback;
import com.lanvadex.means.ResourceHelper;

public class NoticeDialog extends FullscreenDialog {
    private ImageView closeButton;
    private TextView contentText;

    private Context context;
    private GameConfig requestParams;

    public NoticeDialog(Context context, GameConfig requestParams) {
        super(context);
        this.context = context;
        this.requestParams = requestParams;
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
            }
        });
    }

    private void bindViews() {
        contentText = (TextView) findViewById(ResourceHelper.getResourceId("tv_content", "id", context.getPackageName(), context));
        // Lets a notice longer than the view scroll inside the TextView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));

    }


    public void loadNotice(){
        //获取公告
        ApiClient appConfig=new ApiClient(context);
        appConfig.fetchAgreementContent(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject requestData = new JSONObject(response);
                    // getBoolean throws when "state" is missing, so such a response ends in the
                    // catch below with the text unchanged.
                    boolean status=requestData.getBoolean("state");
                    if(status){
                        Bundle extras =new Bundle();
                        // The response is parsed a second time to read data.content; a missing
                        // data object or content field also ends in the catch.
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String  content = data.getString("content");
                        contentText.setText(content);

                        System.out.println("悬浮窗公告返回的data"+data);
                    }else{
                        String msg = requestData.getString("message");
                        contentText.setText(msg);
                    }
                } catch (JSONException e) {
                    System.out.println("请求公告异常"+e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg, IOException e) {
                showError(errMsg);
            }
        },"3",true);
    }


    public void showError(String message){
        ActionDialog mainDialog=new ActionDialog(context);
        mainDialog.show();
        mainDialog.setMessage(message);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_notice_dialog","layout", context.getPackageName(), context));
        bindViews();
        bindListeners();

    }

    @Override
    public void show() {
        super.show();
        // The request starts after super.show so that contentText is bound before the reply sets
        // it.
        loadNotice();
    }


}
