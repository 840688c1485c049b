/*
 * Tests the login dialog's saved-account list and the picture saved when an easy register
 * succeeds, on SDK 35. Each test calls start itself, which opens the register dialog. Logins go
 * through the login helper, which waits for the dialog to close. Switching account reopens
 * LoginDialog, and the test reads which account is filled in and how the keep-password and
 * auto-login boxes were left. The list is read by building each adapter row and pressing views
 * inside it; the register test catches the PNG the card writes through a shadowed content
 * resolver.
 */
package testing;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import account.dialog.LoginDialog;
import account.dialog.RegisterDialog;
import account.dialog.RegisterSucceedDialog;
import app.account.storage.AccountStorage;
import app.dialog.variant.TypeChoiceDialog;
import app.sdk.SdkImpl;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.text;

/** The saved-account list of the login dialog, its two boxes, and the card a register saves. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SavedAccountsTest {

    /**
     * initSdk comes before login. With no saved account, login then opens RegisterDialog, which
     * both tests expect next.
     */
    private Activity start() throws Exception {
        AppHost.prepare();
        AppHost.consent();
        Activity activity = AppHost.launch().get();
        CallNative.initSdk();
        CallNative.login();
        return activity;
    }

    private static boolean checked(Dialog d, String id) {
        return AppHost.<CheckBox>view(d, id).isChecked();
    }

    /**
     * The dialog closing is the only signal waited for that the login went through.
     */
    private static void login(final LoginDialog d, String user, String password) throws Exception {
        AppHost.type(d, "et_user", user);
        AppHost.type(d, "et_password", password);
        // Without the agreement box checked the login is not sent.
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_login");
        AppHost.waitUntil(() -> !d.isShowing());
    }

    /** The account switch the SDK offers the game: always the login dialog. */
    private static LoginDialog switchAccount(Activity activity) throws Exception {
        SdkImpl.getInstance().switchAccount(activity);
        return AppHost.waitForDialog(LoginDialog.class);
    }

    /**
     * This is the popup most recently shown by the application, which is the account list's once
     * it has opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the account list; the rows as its ListView binds them. */
    private static List<View> openList(LoginDialog d) {
        // Checking cb_userList opens the list. idle lets the popup show before it is read.
        AppHost.<CheckBox>view(d, "cb_userList").setChecked(true);
        AppHost.idle();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView list = content.findViewById(content.getResources().getIdentifier("listaccuont", "id",
                d.getContext().getPackageName()));
        List<View> rows = new ArrayList<View>();
        // The rows are built by the adapter with no view to reuse, so they reflect the list at the
        // moment it opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier("zs_name", "id",
                row.getContext().getPackageName()))).getText().toString();
    }

    private static void press(View row, String id) {
        row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())).performClick();
        AppHost.idle();
    }

    @Test
    public void savedAccountsAreListedChosenAndDeleted() throws Exception {
        Activity activity = start();
        PlatformServer.addAccount("alpha001", ResourceHelper.encrypt("pass001"), "");
        PlatformServer.addAccount("beta0002", ResourceHelper.encrypt("pass002"), "");
        AppHost.click(AppHost.waitForDialog(RegisterDialog.class), "tv_existing_account");
        LoginDialog d = AppHost.waitForDialog(LoginDialog.class);
        // On the first open both boxes start checked.
        assertTrue(checked(d, "cb_keep_password") && checked(d, "cb_auto_login"));
        login(d, "alpha001", "pass001");

        d = switchAccount(activity);
        // The kept password comes back because keep-password was still checked at alpha001's
        // login.
        assertEquals("alpha001", text(d, "et_user"));
        assertEquals("pass001", text(d, "et_password"));
        AppHost.<CheckBox>view(d, "cb_keep_password").setChecked(false);
        AppHost.<CheckBox>view(d, "cb_auto_login").setChecked(false);
        login(d, "beta0002", "pass002");

        // Next open: the boxes as left, so the newest account comes without its password.
        d = switchAccount(activity);
        // The boxes keep their last state. beta0002 logged in with keep-password off, so its
        // password field is empty.
        assertFalse(checked(d, "cb_keep_password") || checked(d, "cb_auto_login"));
        assertEquals("beta0002", text(d, "et_user"));
        assertEquals("", text(d, "et_password"));
        List<View> rows = openList(d);
        assertEquals(2, rows.size());
        // The most recent login is listed first.
        assertEquals("beta0002", name(rows.get(0)));
        assertEquals("alpha001", name(rows.get(1)));

        // Choosing alpha001 fills in its stored password and closes the list.
        press(rows.get(1), "tg_account");
        assertEquals("alpha001", text(d, "et_user"));
        assertEquals("pass001", text(d, "et_password"));
        assertFalse(popup().isShowing());

        // Deleting asks first; cancel keeps the account, delete removes it.
        rows = openList(d);
        press(rows.get(0), "zs_delete");
        TypeChoiceDialog confirm = AppHost.waitForDialog(TypeChoiceDialog.class);
        // button1 is the cancel, so reopening still shows two rows.
        AppHost.click(confirm, "button1");
        assertEquals(2, openList(d).size());
        press(rows.get(0), "zs_delete");
        // button2 deletes. Here it removes beta0002, the first row.
        AppHost.click(AppHost.waitForDialog(TypeChoiceDialog.class), "button2");
        rows = openList(d);
        assertEquals(1, rows.size());
        assertEquals("alpha001", name(rows.get(0)));

        // Deleting the last closes the list and the login dialog and offers a register.
        press(rows.get(0), "zs_delete");
        AppHost.click(AppHost.waitForDialog(TypeChoiceDialog.class), "button2");
        assertFalse(popup().isShowing());
        assertFalse(d.isShowing());
        AppHost.waitForDialog(RegisterDialog.class);
        // Nothing is left in storage after the last delete.
        assertTrue(AccountStorage.loadAccounts(activity).isEmpty());
    }

    @Test
    public void registerSavesTheCardAsAPictureNamedAfterTheAccount() throws Exception {
        Activity activity = start();
        final RegisterDialog reg = AppHost.waitForDialog(RegisterDialog.class);
        // The test waits until the user field no longer starts with "my", then takes its text as
        // the account name.
        AppHost.waitUntil(() -> !text(reg, "et_user").startsWith("my"));
        String account = text(reg, "et_user");
        AppHost.<CheckBox>view(reg, "cb_register_tip").setChecked(true);
        AppHost.click(reg, "btn_easy_register");
        RegisterSucceedDialog card = AppHost.waitForDialog(RegisterSucceedDialog.class);

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Setting the next insert ID to 1 makes the inserted row's URI EXTERNAL_CONTENT_URI/1.
        // That is the URI the output stream is registered for, so the written bytes land in
        // picture.
        resolver.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        AppHost.click(card, "btn_register_succeed_enter_game");

        assertEquals(1, resolver.getInsertStatements().size());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(account + ".png", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        byte[] png = picture.toByteArray();
        // Bytes 1 to 3 of a PNG file's signature are the letters P, N and G.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }
}
