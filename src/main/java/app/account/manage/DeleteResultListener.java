/*
 * Acts on the confirmation dialog's answer: code 2 deletes the row's account, code 1 cancels, and
 * both set clickEnabled again.
 */
package app.account.manage;

import android.os.Bundle;

import app.account.manage.callback.ActionListener;
import app.account.storage.AccountStorage;

class DeleteResultListener implements ActionListener {
    final DeleteClickListener clickListener;
    DeleteResultListener(DeleteClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onAction(int code,  Bundle data) {
        // 2: deletion confirmed
        if(code == 2 ){
            // Nothing is removed or saved when the adapter has no callback.
            if (clickListener.adapter.callback != null ) {
                clickListener.adapter.accounts.remove(clickListener.position);
                AccountStorage.saveAccounts(clickListener.adapter.context,clickListener.adapter.accounts);
                // With 3 accounts, deleting position 0 leaves 2, and 2 >= 1 holds, so the first
                // account is reported through onSuccess. Deleting position 2 also leaves 2, but 2
                // >= 3 fails, so no callback runs unless the list became empty.
                if(clickListener.adapter.accounts.size() >= clickListener.position+1){
                    Bundle bundle = new Bundle();
                    bundle.putString("uname", clickListener.adapter.accounts.get(0).getUserName());
                    bundle.putString("upwd", clickListener.adapter.accounts.get(0).getPassword());
                    bundle.putBoolean("istemp",clickListener.adapter.accounts.get(0).isTemporary());
                    clickListener.adapter.callback.onSuccess(bundle);
                }else if(clickListener.adapter.accounts.size() == 0 ){
                    clickListener.adapter.callback.onError("");
                    if (clickListener.adapter.popup != null) {
                        clickListener.adapter.popup.dismiss();
                    }
                }

                clickListener.adapter.notifyDataSetChanged();

            }
            AccountListAdapter.clickEnabled = true;
        }else if(code == 1){
            AccountListAdapter.clickEnabled = true;
        }

    }
}
