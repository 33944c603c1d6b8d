package in.garritra;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host gap, tests only: the device's media store as this app (targetSdk 28, legacy storage) sees
 * it: rows name their file by _data. Robolectric's FakeMediaProvider refuses _data (the rule for
 * apps on scoped storage), so the app's Download and Share could not register their files.
 */
public class LegacyMediaStore extends ContentProvider {

    /**
     * An in-memory database, so each install starts with an empty table and no rows carry over
     * from an earlier test.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static void install() {
        LegacyMediaStore store = new LegacyMediaStore();
        store.db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, description TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER)");
        // Every media Uri under MediaStore's authority reaches this one table. Query, update and
        // delete ignore the Uri's path and go by the selection alone.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's _id is appended to the given Uri. A failed insert makes
        // SQLiteDatabase.insert return -1, which is then appended.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
