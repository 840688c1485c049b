/*
 * Sets the shared clickEnabled flag again whenever the delete confirmation dialog is dismissed,
 * however it closes.
 */
package app.account.manage;

import android.content.DialogInterface;

class DismissResetListener implements DialogInterface.OnDismissListener{
    final DeleteClickListener clickListener;
    DismissResetListener(DeleteClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AccountListAdapter.clickEnabled = true;
    }
}
