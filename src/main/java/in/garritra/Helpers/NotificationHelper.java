/*
 * Builds and posts system notifications using the context given at construction.
 * showNotificationWithImage is the main entry. It ignores empty messages, uses a picture style
 * when largeIconUrl looks like a web URL and its image downloads, and otherwise uses a text style.
 * On Android O and later it uses Notification.Builder on channel "128" with notification id 0.
 * Before O it uses NotificationCompat with id 100 for text and id 101 for pictures.
 * isAppInBackground is a standalone static check on the running processes.
 */
package in.garritra.Helpers;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import in.garritra.Activities.MainActivity;
import in.garritra.Activities.SplashActivity;
import in.garritra.R;
import in.garritra.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class NotificationHelper {
    private static String tag = "";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses a big-picture layout whose summary is the message with HTML tags stripped. Later setter
     * calls on the builder override earlier ones, so the shown small icon is noti_icon and the
     * time is now. The large icon is decoded from the smallIcon resource id.
     */
    private void showBitmapNotification(Bitmap bitmap, NotificationCompat.Builder builder, int smallIcon, String title, String message, String timeStamp, PendingIntent pendingIntent, Uri defaultSoundUri) {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(Html.fromHtml(message).toString());
        style.bigPicture(bitmap);
        // Id 101 means each picture notification replaces the previous one, while the text
        // notification under id 100 stays.
        Notification notification = builder.setSmallIcon(smallIcon).setTicker(title).setWhen(0L).setAutoCancel(true).setContentTitle(title).setContentIntent(pendingIntent).setSound(defaultSoundUri).setStyle(style).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.noti_icon).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon)).setContentText(message).build();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, notification);
    }

    /**
     * Inbox style with the message as its single line, posted under id 100, so each call replaces
     * the previous text notification.
     */
    private void showBasicNotification(NotificationCompat.Builder builder, int smallIcon, String title, String message, String timeStamp, PendingIntent pendingIntent, Uri defaultSoundUri) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.addLine(message);
        Notification notification = builder.setSmallIcon(smallIcon).setTicker(title).setWhen(0L).setAutoCancel(true).setContentTitle(title).setContentIntent(pendingIntent).setSound(defaultSoundUri).setStyle(style).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.noti_icon).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon)).setContentText(message).build();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(100, notification);
    }

    /**
     * Starts from true and turns false only when this package is found in the foreground.
     * KITKAT_WATCH is API 20, so API 21 and later scan the running processes.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = am.getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo runningAppProcess = it.next();
                // Only IMPORTANCE_FOREGROUND counts. A process that is merely visible or running a
                // service leaves the result as true.
                if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] packageNames = runningAppProcess.pkgList;
                    int length = packageNames.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        if (packageNames[i].equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                        i++;
                    }
                }
            }
        } else if (am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            isInBackground = false;
        }
        return isInBackground;
    }

    /**
     * Blocking network call that returns the decoded bitmap, or null on IOException. decodeStream
     * also returns null when the data is not an image. It must run off the main thread, where
     * Android throws NetworkOnMainThreadException, which this catch does not handle.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void showChannelNotification(String title, String message) {
        // Opens MainActivity when its static isForeground flag is set, and otherwise starts from
        // SplashActivity.
        Intent notificationIntent = new Intent(this.context, MainActivity.isForeground ? MainActivity.class : SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification");
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // setSound is called twice and DEFAULT_NOTIFICATION_URI wins. On O and later, the
        // channel's settings decide the sound and importance anyway.
        builder.setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(sound).setStyle(inboxStyle).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.noti_icon).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon)).setContentText(message).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(intent);
        NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel("128", "Garritra", NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        assert mNotificationManager != null;
        builder.setChannelId("128");
        // The channel must exist before notify, or the system drops the notification on O and
        // later. Creating it again with the same id does not reset its importance.
        mNotificationManager.createNotificationChannel(mChannel);
        assert mNotificationManager != null;
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * Same flow as showChannelNotification but with a big-picture style. It also needs SDK O or
     * later because of NotificationChannel. The intent gets only FLAG_ACTIVITY_NEW_TASK instead of
     * CLEAR_TOP and SINGLE_TOP.
     */
    public void showBigPictureNotification(String title, String message, Bitmap largeBitmap) {
        Utils.log(tag, "BIG NOTIFICATION");
        Intent notificationIntent = new Intent(this.context, MainActivity.isForeground ? MainActivity.class : SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification");
        Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle();
        pictureStyle.setBigContentTitle(title);
        pictureStyle.setSummaryText(Html.fromHtml(message).toString());
        pictureStyle.bigPicture(largeBitmap);
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(sound).setStyle(pictureStyle).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.noti_icon).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon)).setContentText(message).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(intent);
        NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel("128", "Garritra", NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        assert mNotificationManager != null;
        builder.setChannelId("128");
        mNotificationManager.createNotificationChannel(mChannel);
        assert mNotificationManager != null;
        mNotificationManager.notify(0, builder.build());
    }

    public void showNotification(String title, String message, String timeStamp, Intent intent) {
        Utils.log(tag, "title" + title + " , message " + message);
        // A null URL always takes the text-only branch below.
        showNotificationWithImage(title, message, timeStamp, intent, null);
    }

    public void showNotificationWithImage(String title, String message, String timeStamp, Intent intent, String largeIconUrl) {
        if (!TextUtils.isEmpty(message)) {
            // On O and later this intent and pendingIntent are never used, because the channel
            // methods build their own intent to MainActivity or SplashActivity.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 that
            // matches this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
            Uri defaultSoundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification");
            if (TextUtils.isEmpty(largeIconUrl) || largeIconUrl.length() <= 4 || !Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showChannelNotification(title, message);
                } else {
                    showBasicNotification(builder, R.drawable.icon, title, message, timeStamp, pendingIntent, defaultSoundUri);
                }
            } else if (largeIconUrl != null && largeIconUrl.length() > 4 && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
                // Downloads on the calling thread before anything is posted.
                Bitmap largeIcon = downloadBitmap(largeIconUrl);
                if (largeIcon != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showBigPictureNotification(title, message, largeIcon);
                    } else {
                        showBitmapNotification(largeIcon, builder, R.drawable.icon, title, message, timeStamp, pendingIntent, defaultSoundUri);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showChannelNotification(title, message);
                } else {
                    showBasicNotification(builder, R.drawable.icon, title, message, timeStamp, pendingIntent, defaultSoundUri);
                }
            }
        }
    }
}
