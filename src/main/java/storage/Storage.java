/*
 * Keeps ad state in two places. A private SharedPreferences file holds a data-collection flag and
 * a saved list position. PNG files named by the caller sit under the cache directory. getBitmap
 * and putBitmap pair by file name, and a missing file gives null, so callers must be ready to
 * fetch again.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ad preferences plus a bitmap cache kept as PNG files in the app cache directory.
 */
public class Storage {

    private static final String PREFS_NAME = "interstitial_storage";
    private static final String KEY_ALLOW_COLLECT_DATA = "allow_collect_data";
    private static final String KEY_PACKAGE_LAST_SEEN = "package_last_seen";

    private Context context;
    private SharedPreferences preferences;

    public Storage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean userAllowCollectData() {
        // This defaults to true until saveUserAllowCollectData stores otherwise.
        return preferences.getBoolean(KEY_ALLOW_COLLECT_DATA, true);
    }

    public void saveUserAllowCollectData(boolean allow) {
        preferences.edit().putBoolean(KEY_ALLOW_COLLECT_DATA, allow).apply();
    }

    public int getPackageLastSeenByUser() {
        // This gives 0 when nothing was saved, the same as a saved first position.
        return preferences.getInt(KEY_PACKAGE_LAST_SEEN, 0);
    }

    public void savePackageLastSeenByUser(int position) {
        preferences.edit().putInt(KEY_PACKAGE_LAST_SEEN, position).apply();
    }

    /**
     * @return the cached bitmap, or null when no file of that name exists
     */
    public Bitmap getBitmap(String name) {
        File file = new File(context.getCacheDir(), name);
        if (!file.exists()) {
            return null;
        }
        // decodeFile also returns null for a file it cannot decode, so null covers both a missing
        // and an unreadable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Write errors are ignored.
     */
    public void putBitmap(String name, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Any existing file of that name is overwritten.
            out = new FileOutputStream(new File(context.getCacheDir(), name));
            // PNG is lossless, so the quality argument 100 has no effect. A null bitmap throws
            // NullPointerException, which the IOException catch does not cover.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
        } finally {
            // out stays null when opening the file failed, so only a stream that was actually
            // opened is closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
