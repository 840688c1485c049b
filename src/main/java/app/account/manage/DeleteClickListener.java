/*
 * Opens a cancel/delete confirmation for the account at one row position, but only while the
 * shared clickEnabled flag is set.
 */
package app.account.manage;

import android.view.View;

import app.dialog.variant.TypeChoiceDialog;

class  DeleteClickListener implements View.OnClickListener {
    final AccountListAdapter adapter;
    final int position;
    DeleteClickListener(AccountListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {

        if(AccountListAdapter.clickEnabled){
            AccountListAdapter.clickEnabled = false;
            adapter.dialog = new TypeChoiceDialog(adapter.context,new DeleteResultListener(this) ,
                    "确定要删除此账号在本设备上的登录记录吗？","取消","删除");

            if(adapter.dialog != null){
                adapter.dialog.show();
            }
            // Dismissal resets the flag, so closing the dialog in any way re-enables delete taps.
            adapter.dialog.setOnDismissListener(new DismissResetListener(this));
        }

    }

}
