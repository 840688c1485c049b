/*
 * Shows a full-screen agreement prompt that needs an answer. Accepting dismisses it and calls
 * onAccept, while the back button calls onRefuse and then ends the whole process. Two more buttons
 * open the privacy and user-agreement dialogs, and the shared canOpenDialog flag lets only one of
 * them be created until its dismiss listener sets the flag back. The hardware back key is not
 * handled, so there is no default way out. Theme, layout and view ids come from
 * ResourceHelper.getResourceId, using names and the context's package name.
 */
package app.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.account.manage.GameConfig;
import app.account.manage.listener.AccountListener;
import app.dialog.FullscreenDialog;

import com.lanvadex.means.ResourceHelper;

public class AgreementDialog extends FullscreenDialog {
    private Button backButton;
    private Button submitButton;
    private Button privacyButton;
    private Button userAgreementButton;

    private PrivacyAgreementDialog privacyDialog;
    private AgreementWebDialog userAgreementDialog;
    public boolean canOpenDialog = true;

    private Context context2;
    private AgreementListener listener;
    private GameConfig info;

    public AgreementDialog(Context context, AgreementListener listener,
                           GameConfig info) {
        super(context);
        this.context2 = context;
        this.listener = listener;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the inflated layout uses it.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_privacyDialog", "style", context2.getPackageName(),
                context2));

        setContentView(ResourceHelper.getResourceId("miya_agreement_dialog", "layout", context2.getPackageName(),
                context2));

        backButton = findViewById(ResourceHelper.getResourceId("btn_back", "id", context2.getPackageName(),
                context2));
        submitButton = findViewById(ResourceHelper.getResourceId("btn_submit", "id", context2.getPackageName(),
                context2));
        privacyButton = findViewById(ResourceHelper.getResourceId("btn_privacy", "id", context2.getPackageName(),
                context2));
        userAgreementButton = findViewById(ResourceHelper.getResourceId("btn_user_agreement", "id", context2.getPackageName(),
                context2));

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the flag is clear a new dialog is built on each tap. While the other child
                // holds the flag, the existing privacyDialog is reused, and if none exists yet
                // nothing opens.
                if (canOpenDialog) {
                    canOpenDialog = false;
                    // Its AccountListener callbacks are empty, so results from that dialog are
                    // ignored here.
                    privacyDialog = new PrivacyAgreementDialog(context2, new AccountListener() {
                        @Override
                        public void onSuccess(Bundle extra) {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    }, info);

                    privacyDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            canOpenDialog = true;
                        }
                    });
                }

                // The current instance is shown again only if hidden, so repeated taps don't stack
                // show calls.
                if (privacyDialog != null && !privacyDialog.isShowing()) {
                    privacyDialog.show();
                }
            }
        });

        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the privacy button, but for the user agreement web dialog.
                if (canOpenDialog) {
                    canOpenDialog = false;
                    userAgreementDialog = new AgreementWebDialog(context2, new AccountListener() {
                        @Override
                        public void onSuccess(Bundle extra) {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    }, info);

                    userAgreementDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            canOpenDialog = true;
                        }
                    });
                }

                if (userAgreementDialog != null && !userAgreementDialog.isShowing()) {
                    userAgreementDialog.show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the refusal before the process ends, because nothing runs
                // after a successful System.exit.
                dismiss();
                listener.onRefuse();
                System.exit(0);
                Process.killProcess(Process.myPid());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then hands control to the listener's onAccept.
                dismiss();
                listener.onAccept();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returns false without calling super, so the dialog's default back handling, which would
        // close it, never starts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void show() {
        super.show();
    }

}
