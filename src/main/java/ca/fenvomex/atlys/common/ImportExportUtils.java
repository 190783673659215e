/*
 * Holds the context and activity it was built with: the activity's window is drawn for
 * screenshots, and the context's content resolver answers path lookups. The one-argument
 * takeScreenshot only chooses the folder and delegates to the two-argument one.
 */
package ca.fenvomex.atlys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screenshots of the current screen, written as PNG files that can be shared or kept.
 */
public class ImportExportUtils {

    public Context context;
    public Activity activity;
    public String TAG = "ImportExportUtils";

    public ImportExportUtils(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Saves the screen to the public Pictures folder and returns a file Uri for sharing, or null
     * when the file could not be written.
     */
    public Uri takeScreenshot(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return takeScreenshot(name, dir.getPath());
    }

    /**
     * Saves the screen as name_yyyyMMdd_HHmmss.png in the folder path.
     */
    public Uri takeScreenshot(String name, String path) {
        try {
            View view = activity.getWindow().getDecorView().getRootView();
            // A window not yet laid out has zero width or height, so createBitmap throws and null
            // is returned.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the root view copies what the window shows right now into the bitmap.
            view.draw(new Canvas(bitmap));

            File dir = new File(path);
            // If the folder can't be made, opening the stream below throws and null is returned.
            dir.mkdirs();
            // Locale.US keeps the stamp in ASCII digits whatever the device language; stamps have
            // one-second resolution.
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(dir, name + "_" + stamp + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG, "Screenshot saved: " + file.getPath());
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file-system path of a picked file or folder: the path of a file Uri, otherwise the
     * media store's data column, otherwise the Uri's own path.
     */
    public String getRealPath(Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no data column, which the
                // catch turns into the fallback below.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }
}
