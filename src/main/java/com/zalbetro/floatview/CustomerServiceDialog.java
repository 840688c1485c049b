/*
 * Shows customer-service contacts. Each show fetches the "all" contact list through a new
 * ApiClient and builds one "contact_way:number" line per entry, then puts the text in the title
 * view. A network failure opens an ActionDialog with a timeout message. The contact arrays are
 * static, so every instance shares them and they keep their values between fetches.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ActionDialog;
import app.dialog.FullscreenDialog;
import app.net.ApiClient;
import app.net.RequestCallback;
import com.lanvadex.means.ResourceHelper;

public class CustomerServiceDialog extends FullscreenDialog {
    /**
     * Both arrays start at length 4 and are replaced by arrays of length count when count is
     * larger; they never shrink. Slots past count can keep values from an earlier response, but
     * the loop reads only up to count.
     */
    private static String[] phoneNumbers={"","","",""};
    private static String[] contactWays={"","","",""};

    private ImageView closeButton;
    private TextView titleText;

    private Context context;

    public CustomerServiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceDialog.this.dismiss();
            }
        });
    }

    private void bindViews() {
        titleText = (TextView) findViewById(ResourceHelper.getResourceId("tv_service_title", "id", context.getPackageName(), context));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));

    }

    public void loadServiceContacts(){
        ApiClient appConfig=new ApiClient(context);
        appConfig.fetchSupportContact("all", new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // optBoolean returns false when "status" is missing, and then the title is
                    // left unchanged.
                    boolean status=responseObject.optBoolean("status");
                    String title_str="";
                    if(status){
                        JSONObject requestData = new JSONObject(response);
                        JSONObject info = requestData.optJSONObject("info");
                        // count controls the loop. Each data entry is read as a string and parsed
                        // as an object, so fewer entries than count raises JSONException, which
                        // the catch below handles without setting the title.
                        int count = info.optInt("count");
                        JSONArray data = info.optJSONArray("data");
                        if (count > phoneNumbers.length) {
                            phoneNumbers = new String[count];
                            contactWays = new String[count];
                        }

                        for (int i = 0; i < count; i++) {
                            JSONObject userArray = new JSONObject(data.getString(i));
                            phoneNumbers[i]=userArray.optString("number");
                            contactWays[i]=userArray.optString("contact_way");

                            // Entries with an empty contact_way are stored but left out of the
                            // text:
                            // [{"contact_way":"Phone","number":"123"},{"contact_way":"","number":"456"}]
                            // gives "Phone:123\n".
                            if(!contactWays[i].equals("")){
                                title_str+=contactWays[i]+":"+phoneNumbers[i]+"\n";
                            }

                        }
                        System.out.println(title_str);
                        titleText.setText(title_str);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg, IOException e) {
                // The same timeout message is shown whatever errMsg holds.
                showMessage("网络超时");
            }
        },true);
    }

    public void showMessage(String message){
        // The ActionDialog is shown before its message is set.
        ActionDialog mainDialog=new ActionDialog(context);
        mainDialog.show();
        mainDialog.setMessage(message);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_customer_service_dialog","layout", context.getPackageName(), context));
        bindViews();
        bindListeners();

    }

    @Override
    public void show() {
        super.show();
        // The fetch follows super.show so that onCreate has already bound titleText by the time
        // the reply sets it.
        loadServiceContacts();

    }

}
