/*
 * Shows the saved accounts as a full-width popup list that sizes itself to its rows. The
 * constructor inflates the layout, optionally applies immersive system UI flags, sets up the
 * window and hands the records to an AccountListAdapter. The adapter reports back through an
 * AccountListener; both of its results first re-measure the list with adjustHeight and then
 * forward to the AccountCallback. setCallback must be called before the user can pick or remove an
 * account.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.account.manage.AccountListAdapter;
import app.account.manage.AccountRecord;
import app.account.manage.listener.AccountListener;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import java.util.List;
import java.util.Properties;

public class AccountPopup extends PopupWindow {
	Context context;
	ListView listView;
	/**
	 * Held here and passed straight to the adapter, which renders the rows and builds the result
	 * bundles.
	 */
	List<AccountRecord> items;	
	AccountListAdapter adapter;
	/**
	 * Used without a null check inside the adapter listener, so a selection made before
	 * setCallback throws a NullPointerException.
	 */
	private AccountCallback callback;
	private boolean enabled=true;
    /**
     * The context is cast to Activity for the display size and the layout inflater, so any other
     * Context type fails with ClassCastException.
     */
    @SuppressLint("NewApi")
    public AccountPopup(Context context,
            List<AccountRecord> items){
        super(context);
        this.context=context;
        this.items=items;
        View popupView = View.inflate(context, ResourceHelper.getResourceId("miya_add_popup_dialog", "layout", context.getPackageName(), this.context), null);  
        int screenHeight = ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
		Properties properties = ResourceHelper.loadProperties(this.context,ConfigKeys.CONFIG_FILE);
		// Immersive flags are applied when isFullscreen is "0" or missing from the config file;
		// any other value leaves the system bars alone.
		if("0".equals(properties.getProperty("isFullscreen", "0"))){
			int osVersion=0;
			try {
				osVersion = Build.VERSION.SDK_INT;
			} catch (NumberFormatException e) {
			}
			if (osVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 版本号
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE;
				popupView.setSystemUiVisibility(flags);
			}
		}
        this.setContentView(popupView);
        System.out.println(screenWidth);
        // Width comes from the display in pixels, so the popup spans the screen; height follows
        // the content, which adjustHeight caps.
        this.setWidth(screenWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A background drawable is set, here a fully transparent colour, so the popup has a
        // background for outside touches to act on.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(ResourceHelper.getResourceId("miya_sdk_style_AnimationPreview", "style", this.context.getPackageName(), this.context));
        listView = (ListView) popupView.findViewById(ResourceHelper.getResourceId("listaccuont", "id", this.context.getPackageName(), this.context));
        // Both callbacks re-measure the list before notifying, because the adapter may have
        // changed its row count.
        adapter=new AccountListAdapter(this.context,this,((Activity)this.context).getLayoutInflater(),items,new AccountListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				String username=bundle.getString("uname");
				String password=bundle.getString("upwd");
				boolean istemp=bundle.getBoolean("istemp");
				adjustHeight(listView, adapter);
				callback.onAccountSelected(username, password, istemp);
			}
			@Override
			public void onError(String message) {
				adjustHeight(listView, adapter);
				callback.onAccountsEmpty();
			}
		});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();  
        // Sizes the list once at creation; later changes are re-sized only through the listener
        // above.
        adjustHeight(listView, adapter);
    }
    
    public void setEnabled(boolean enabled){
    	this.enabled=enabled;
    }
    
   // 列表高度最多按前三项计算
   public void adjustHeight(ListView listView,AccountListAdapter adapter){
       // The null check and the loop count use the list's own adapter, while rows are built from
       // the adapter argument. Only the first three rows count; each adds its measured height plus
       // the divider minus one pixel. Example: five 50 px rows with a 1 px divider give 3 × (50 +
       // 1 − 1) = 150 px. An empty list gets height 0.
       ListAdapter listAdapter = listView.getAdapter();   
       if (listAdapter == null) {   
           return;   
       }   
       int totalHeight = 0;   
       for (int i = 0; i < listAdapter.getCount(); i++) {
           View listItem = adapter.getView(i, null, listView); 
           // Measuring with 0, 0 means UNSPECIFIED in both dimensions, so each row reports its
           // natural height.
           listItem.measure(0, 0);  
           if(i<3){
               int itemHeight=listItem.getMeasuredHeight();
        	   totalHeight += itemHeight + listView.getDividerHeight()-1;  
           }
       }

       ViewGroup.LayoutParams params = listView.getLayoutParams();   
       params.height = totalHeight;   
       listView.setLayoutParams(params);
   }
    
    public void setCallback(AccountCallback callback){
    	this.callback=callback;
    }
    /**
     * Implemented by the caller: onAccountSelected receives the name, password and temporary flag
     * from the adapter's bundle; onAccountsEmpty runs on the adapter's error path.
     */
    public interface AccountCallback{
    	public void onAccountSelected(String username,String password,boolean isTemp);
    	public void onAccountsEmpty();
    }
}
