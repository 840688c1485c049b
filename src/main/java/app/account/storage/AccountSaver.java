/*
 * Renders a dialog's window into a bitmap and adds it to the shared image collection as a PNG
 * whose title and file name come from name.
 */
package app.account.storage;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * 把对话框截图保存到相册，标题为账号名。A zero-size view or any error is swallowed.
 */
public final class AccountSaver {

    private AccountSaver() {
    }

    public static void save(Context context, Dialog dialog, String name) {
        try {
            View view = dialog.getWindow().getDecorView();
            // A view not yet laid out has zero size, and createBitmap would throw for it.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // A null uri means the store refused the entry, so nothing is written.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            try {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the stream is released even if compress throws.
                out.close();
            }
        } catch (Exception e) {
            // Errors such as a missing window or a refused write are only printed; the caller
            // learns nothing.
            e.printStackTrace();
        }
    }
}
