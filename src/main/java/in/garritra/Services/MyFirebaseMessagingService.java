/*
 * Receives push messages, stores each one as a NotificationItem in the notification database, and
 * posts a system notification. onMessageReceived first opens a database helper. It then passes a
 * notification payload to saveNotification, and a data payload, turned into a JSONObject, to
 * handleDataPayload. A message that carries both payloads is stored once by each path. An image
 * URL is kept by appending it to the stored title after "_". onNewToken saves a new push token to
 * preferences and marks the user as not registered.
 */
package in.garritra.Services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.garritra.Helpers.NotificationHelper;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.database.NotificationDatabaseHelper;
import in.garritra.models.NotificationItem;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    NotificationDatabaseHelper database;
    /**
     * Reset to null at the start of each handleDataPayload call. It then holds that payload's
     * image URL, if any.
     */
    private String imageUrl;

    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {

        NotificationHelper notificationHelper = new NotificationHelper(context);

        // Starts the activity in a new task and clears any task it already has, which launching
        // from a service context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle b=new Bundle();
        // The same open_fragment extra is added in showNotificationWithImage, so both display
        // paths from handleDataPayload carry it. The helper calls in saveNotification pass their
        // intent without it.
        b.putString("open_fragment", "NOTIFICATION");
        intent.putExtras(b);


        notificationHelper.showNotification(title, message, timeStamp, intent);
    }

    private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {

        NotificationHelper notificationHelper = new NotificationHelper(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle b=new Bundle();
        b.putString("open_fragment", "NOTIFICATION");
        intent.putExtras(b);

        notificationHelper.showNotificationWithImage(title, message, timeStamp, intent, imageUrl);
    }

    private void saveNotification(String title, String message, String imageUrl) {

        // A system notification is shown only when isAppInBackground returns false. The item below
        // is stored in either case.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

            Intent intent = new Intent("games.ienjoy.mgpapp.MainActivity");

            Utils.log(TAG, "notification");
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            if(imageUrl == null) {
                notificationHelper.showNotification(title, message, String.valueOf(System.currentTimeMillis()), intent);
            } else {
                notificationHelper.showNotificationWithImage(title, message, String.valueOf(System.currentTimeMillis()), intent, imageUrl);
            }
        }

        // Creating new notification
        NotificationItem notification = new NotificationItem();
        // A title "Sale" with image "img.png" is stored as "Sale_img.png". Without an image, the
        // title is stored as it is.
        notification.setTitle(imageUrl != null? title + "_" + imageUrl : title);
        notification.setContent(message);
        notification.setType(10);
        // Formats as day/month/year and 24-hour time in the device's default time zone.
        notification.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()));

        // Insert new notification
        database.insertNotification(notification);

    }

    private void handleDataPayload(JSONObject data, String timeStamp) {
        Utils.log(TAG, "push json: " + data.toString());

        try {
            // Cleared first so an image from an earlier message does not carry over to this one.
            imageUrl = null;
            String title = data.getString("title");
            // A missing title, or a payload with neither message nor body, throws JSONException.
            // It is caught below, so nothing is stored or shown.
            String message = data.has("message") ? data.getString("message") : data.getString("body");
            // isNull is true for an absent key as well as for a JSON null, so imageUrl is set only
            // when an image entry exists.
            if(!data.isNull("image")) {
                imageUrl = data.getString("image");
                Utils.log(TAG, "imageUrl: " + imageUrl);
            }

            // Creating new notification
            NotificationItem notification = new NotificationItem();
            notification.setTitle(imageUrl != null? title + "_" + imageUrl : title);
            notification.setContent(message);
            notification.setType(10);
            notification.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()));

            // Insert new notification
            database.insertNotification(notification);

            Utils.log(TAG, "title: " + title);
            Utils.log(TAG, "message: " + message);

            Intent intent = new Intent("games.ienjoy.mgpapp.MainActivity");
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            // An empty image string still adds "_" to the stored title above, but it counts as no
            // image here and gets the plain notification.
            if (TextUtils.isEmpty(imageUrl)) {
                showNotification(getApplicationContext(), title, message, timeStamp, intent);
            } else {
                showNotificationWithImage(getApplicationContext(), title, message, timeStamp, intent, imageUrl);
            }

        } catch (JSONException e) {
            Utils.log(TAG, "Json Exception : " + e.getMessage());
        } catch (Exception e) {
            Utils.log(TAG, "Exception : " + e.getMessage());
        }
    }


    public static void sendRegistrationToServer(String token) {
        Utils.log(TAG, "sendRegistrationToServer : " + token);
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // The token is kept in Settings2.pushToken and persisted from that field.
        Settings2.pushToken = token;
        preferenceHelper.setToken(Settings2.pushToken);
        // Called for each new token, so a token change leaves the user marked as not registered.
        preferenceHelper.setRegisterUser(false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try
        {
            // A new helper is made for each message. If construction throws, the field keeps the
            // helper from an earlier message, or null.
            database = new NotificationDatabaseHelper(this);
        } catch (Exception e)
        {

        }

        Utils.log(TAG, "From: " + remoteMessage.getFrom());
        Utils.log(TAG, "Id: " + remoteMessage.getMessageId());
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Utils.log(TAG, "Id: " + remoteMessage.getMessageId());
            Utils.log(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());

            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            saveNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), imageUrl != null ? imageUrl.toString() : null);
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utils.log(TAG, "Data Payload: " + remoteMessage.getData().toString());

            Utils.log(TAG, "image " + remoteMessage.getData().get("title"));
            try {
                Map<String, String> data = remoteMessage.getData();
                // Every map value is a string, so in handleDataPayload isNull("image") is true
                // only when the key is missing.
                JSONObject json = new JSONObject(data);
                handleDataPayload(json, String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                Utils.log(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN",s);
        sendRegistrationToServer(s);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Utils.log(TAG, "created");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Utils.log(TAG, "Removed");
        super.onTaskRemoved(rootIntent);
    }
}
