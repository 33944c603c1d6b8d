/*
 * Notification data read from JSON. NotificationDatabaseHelper writes its title, content, date and
 * type into the notifications table, and the table assigns the row id.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationItem implements Serializable {

    @SerializedName("title")
    public String title;
    @SerializedName("notificationContent")
    public String content;
    /**
     * type is an int here, but the notificationtype column is declared TEXT, so SQLite stores the
     * value under that column's text affinity.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("notificationID")
    public int notificationId;

    @SerializedName("date")
    public String date;

    public String getTitle() {
        return title;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
