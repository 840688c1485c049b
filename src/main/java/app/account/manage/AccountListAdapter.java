/*
 * Backs a list of saved accounts shown inside a popup. Each row shows an account's user name;
 * tapping the row passes that account's name, password and temporary flag to the AccountListener
 * and closes the popup. Tapping the row's delete view hands off to DeleteClickListener, which asks
 * for confirmation and lets DeleteResultListener remove the account. The fields are
 * package-visible because those listeners read and change them.
 */
package app.account.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import app.account.manage.listener.AccountListener;
import app.dialog.variant.TypeChoiceDialog;

import com.lanvadex.means.ResourceHelper;

public class AccountListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Must be a mutable list, because a confirmed delete removes from it in place and then saves
	 * it.
	 */
	List<AccountRecord> accounts; 
	AccountListener callback;
	Context context ;
	PopupWindow popup;

	public AccountListAdapter(Context context,PopupWindow popup,
			LayoutInflater inflater, List<AccountRecord> accounts,
			AccountListener callback) {
		this.context = context;
		this.popup = popup;
		this.inflater = inflater;
		this.accounts = accounts;
		this.callback = callback;
	}

	@Override
	public int getCount() {

		// A null list shows as empty, so getView is never asked for rows it could not fill.
		return accounts != null ? accounts.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return accounts != null ? accounts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The context must be an Activity, or this cast throws ClassCastException.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	
		ViewHolder holder = null;
		// Each row is inflated once. Its views are cached in a ViewHolder stored as the row's tag
		// and reused when the list recycles the row.
		if (convertView == null) {
			convertView = inflater.inflate(
					ResourceHelper.getResourceId("miya_account_item", "layout", context.getPackageName(),context),
					null);
			holder = new ViewHolder();
			holder.accountLayout = convertView.findViewById(ResourceHelper.getResourceId("tg_account", "id", context.getPackageName(), context));
			holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getResourceId("zs_name", "id", context.getPackageName(), context));
			holder.deleteView = convertView.findViewById(ResourceHelper.getResourceId("zs_delete", "id", context.getPackageName(), context));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setFocusable(false);
		holder.nameView.setText(accounts.get(position).getUserName());
		
		holder.accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null ) {
					Bundle bundle = new Bundle();
					// The account is looked up when the tap happens, so it is whatever sits at
					// this position at that moment.
					bundle.putString("uname", accounts.get(position)
							.getUserName());
					bundle.putString("upwd", accounts.get(position)
							.getPassword());
					bundle.putBoolean("istemp",accounts.get(position).isTemporary());
					callback.onSuccess(bundle);
					if (popup != null) {
						popup.dismiss();
					}
				}

			}
		});

		holder.deleteView.setFocusable(false);
		holder.deleteView.setOnClickListener(new DeleteClickListener(this, position));

		return convertView;
	}

	public class ViewHolder {
		private View accountLayout;
		public TextView nameView;
		private View deleteView;
	}

	/**
	 * Shared by every adapter. It is cleared when a delete dialog opens and set again on its
	 * result or dismissal, so only one delete dialog opens at a time.
	 */
	public static boolean clickEnabled = true;
	TypeChoiceDialog dialog;

}
