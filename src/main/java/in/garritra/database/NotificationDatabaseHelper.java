package in.garritra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.models.NotificationItem;
import in.garritra.utils.Utils;

/**
 * Holds the notifications table in the "Garritra" database at schema version 1, and bumps the
 * stored unread count on each insert.
 */
public class NotificationDatabaseHelper extends SQLiteOpenHelper {
    private final String tag = "GamesDatabaseHelper";
    PreferenceHelper notifier;

    public NotificationDatabaseHelper(Context context) {
        super(context, "Garritra", null, 1);
        notifier = new PreferenceHelper();
    }


    /**
     * The cursor comes back already moved to its first row, so callers read that row before
     * calling moveToNext. The caller must close it.
     */
    public Cursor getNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM notifications", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Closes the database after the insert. The count is bumped and the menu reloaded even if the
     * insert did not add a row.
     */
    public void insertNotification(NotificationItem notification) {
        Utils.log(tag, "adding Notification to db " + notification.getTitle());
        Log.e("INSIDE_ADDNOTI",notification.getTitle());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", notification.title);
        contentValues.put("notificationcontent", notification.content);
        contentValues.put("Date", notification.date);
        contentValues.put("notificationtype", notification.type);
        db.insert("notifications", null, contentValues);
        db.close();
        if (notifier != null) {
            // update the stored count and refresh the menu of a running MainActivity
            notifier.incrementNotificationCount();

            // MainActivity.instance is checked at both levels because the activity may not exist
            // or may already be collected.
            if (MainActivity.instance != null && MainActivity.instance.get() != null) {
                MainActivity.instance.get().loadNavigationMenu();
            }
        }
    }

    public void deleteNotification(NotificationItem notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on notificationId, which a new NotificationItem leaves at 0, so such an object
        // deletes nothing. SQLite column names ignore case, so "notificationid" matches the
        // declared notificationID.
        db.delete("notifications", "notificationid = ?", new String[]{String.valueOf(notification.notificationId)});
        db.close();
    }


    /**
     * notificationID is AUTOINCREMENT, so ids are never reused after a delete.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("ORVIN", "CREATING TABLE");
        db.execSQL(
                "CREATE TABLE notifications(title TEXT, notificationcontent TEXT, notificationID INTEGER PRIMARY KEY AUTOINCREMENT, notificationtype TEXT, Date TEXT )"
        );
    }

    /**
     * Any version change drops the table and builds it again, so every stored notification is
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }

}
