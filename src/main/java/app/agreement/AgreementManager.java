/*
 * Process-wide access point that holds an AgreementListener and opens a new AgreementDialog with
 * it on each show call.
 */
package app.agreement;

import android.content.Context;

import app.account.manage.GameConfig;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AgreementManager {

    private AgreementListener listener;

    private static AgreementManager instance;

    private static final Lock lock = new ReentrantLock();

    public static AgreementManager getInstance(){
        // The lock ensures the single instance is created only once, even with concurrent callers.
        lock.lock();
        try {
            if(instance == null){
                instance = new AgreementManager();
            }
            return instance;
        }finally {
            lock.unlock();
        }
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public void show(Context context, GameConfig info) {
        // The listener is read at this point, so setListener must come first, and touching outside
        // the dialog does not close it.
        AgreementDialog dialog = new AgreementDialog(context, listener, info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
