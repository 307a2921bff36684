/*
 * Posts and updates the system notification for one download, keyed by its taskId. The constructor
 * registers a low-importance channel on API 26 and up. updateNotification builds a custom
 * RemoteViews progress row for statuses 190 to 196, or a plain completion or error notification
 * for status 200 or 400, and records in the database that completion was announced. Both kinds use
 * taskId as the notification id and as the PendingIntent request code, so each newer post replaces
 * the older one for the same download. A marked bean has its notification removed at the end of
 * the call.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadReceiver;
import com.mobile.downloader.DownloadSpeedTextView;
import com.mobile.downloader.R;

public class DownloadNotifier {

    public NotificationManager notificationManager;

    /**
     * Used only to record has_notify_complete. The completion update locks on this helper object,
     * so it is kept apart only from code that synchronizes on the same instance.
     */
    public DownloadDatabaseHelper dbHelper;

    public Context context;

    public DownloadNotifier(Context context, DownloadDatabaseHelper dbHelper) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.dbHelper = dbHelper;
        // The channel id here must match the one passed to setChannelId below, or nothing is shown
        // on API 26 and up. IMPORTANCE_LOW posts without sound. Creating a channel that already
        // exists is allowed, so constructing another notifier does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_download_channel", context.getResources().getString(R.string.download_status_downloading),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Can be called again and again for the same bean. Each call builds a new RemoteViews from the
     * layout, so no text or image set by an earlier call carries over.
     */
    public void updateNotification(DownloadBean bean) {
        // With notifications switched off, the method returns before doing anything else. It then
        // neither records completion in the database nor cancels a marked bean's notification.
        if (!DownloadManager.getInstance().config.notificationEnabled)
            return;

        Notification.Builder builder = new Notification.Builder(context);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
        String sizeText;
        int percent;
        // An unknown or zero total shows only the downloaded amount and an empty bar. Otherwise
        // percent uses integer division: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
        if (bean.totalBytes <= 0) {
            sizeText = DownloadHelpers.formatFileSize(bean.downloadedBytes);
            percent = 0;
            contentView.setTextViewText(R.id.download_size, sizeText);
            contentView.setProgressBar(R.id.download_progress, 100, percent, false);
        } else {
            sizeText = DownloadHelpers.formatFileSize(bean.downloadedBytes) + "/" + DownloadHelpers.formatFileSize(bean.totalBytes);
            percent = bean.totalBytes <= 0 ? 0 : (int) (bean.downloadedBytes * 100 / bean.totalBytes);
            contentView.setTextViewText(R.id.download_size, sizeText);
            contentView.setProgressBar(R.id.download_progress, 100, percent, false);
        }

        int iconResId = android.R.drawable.stat_sys_download;
        // only the statuses handled below get the progress notification
        boolean showProgress = true;
        Log.i("DownloadNotification", "update bean notification status=" + bean.status);
        switch (bean.status) {
            // 195 is the status the download thread sets on network errors (code 1). It shows the
            // waiting text, with the done icon in the status bar.
            case 195:
                contentView.setTextViewText(R.id.download_speed, context.getString(R.string.download_status_waiting));
                iconResId = android.R.drawable.stat_sys_download_done;
                break;
            case 193:
                builder.setContentText(context.getString(R.string.download_status_pause));
                contentView.setImageViewResource(R.id.download_status, R.drawable.download_pause);
                contentView.setTextViewText(R.id.download_speed, context.getString(R.string.download_status_pause));
                iconResId = android.R.drawable.stat_sys_download_done;
                break;
            // The thread sets 194 while waiting between retries and 196 when the screen is off on
            // Wi-Fi. Both show the fixed downloading text rather than a speed.
            case 191:
            case 194:
            case 196:
                contentView.setTextViewText(R.id.download_speed, this.context.getString(R.string.download_status_downloading));
                contentView.setImageViewResource(R.id.download_status, R.drawable.download_processing);
                iconResId = android.R.drawable.stat_sys_download;
                break;
            // The thread sets 192 once a response is accepted. The speed is read from the manager
            // for this taskId. When it is zero or less, no speed text is set, so the field keeps
            // the layout's default text.
            case 190:
            case 192:
                long bytesPerMillis = DownloadManager.getInstance().getSpeed(bean.taskId);
                if (bytesPerMillis > 0) {
                    SpannableStringBuilder buffer = DownloadSpeedTextView.formatSpeed(context.getApplicationContext(), bytesPerMillis);
                    contentView.setTextViewText(R.id.download_speed, buffer);
                }
                contentView.setImageViewResource(R.id.download_status, R.drawable.download_processing);
                iconResId = android.R.drawable.stat_sys_download;
                break;
            // Statuses 200 and 400 land here, so they get only the completion notification below.
            default:
                showProgress = false;
                break;
        }

        if (showProgress) {
            builder.setSmallIcon(iconResId);
            // Ongoing keeps the user from swiping the notification away, while FLAG_AUTO_CANCEL,
            // set below, still removes it when tapped.
            builder.setOngoing(true);
            // The shown time is the bean's lastModified, not the moment of posting.
            builder.setWhen(bean.lastModified);
            String fileName = bean.fileName;
            if (TextUtils.isEmpty(fileName)) {
                fileName = this.context.getResources().getString(R.string.download_missing_title);
            }
            builder.setContentTitle(fileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId("my_download_channel");

            contentView.setTextViewText(R.id.download_title, fileName);

            // Tapping sends a broadcast to DownloadReceiver, with action 1 and the bean as extras.
            Intent intent = new Intent(context, DownloadReceiver.class);
            intent.putExtra("action", 1);
            intent.putExtra("download_item", bean);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there; FLAG_UPDATE_CURRENT replaces the extras with the current bean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//android 12
                pendingIntent = PendingIntent.getBroadcast(context, bean.taskId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, bean.taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            Notification n = builder.build();
            n.contentView = contentView;
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting with the same id as earlier calls updates the existing notification in
            // place.
            notificationManager.notify(bean.taskId, n);
        }

        // 200 = completed, 400 = failed
        if (bean.status == 200 || bean.status == 400) {
            // bean.completionNotified is the "completion already announced" marker: it is set to
            // true after the notification is posted, so a repeated 200 or 400 update does not post
            // again.
            if (!bean.completionNotified) {
                NotificationCompat.Builder bd = new NotificationCompat.Builder(context);
                bd.setSmallIcon(android.R.drawable.stat_sys_download_done);
                String title = bean.fileName;
                if (title == null || title.length() == 0) {
                    title = this.context.getResources().getString(R.string.download_missing_title);
                }
                Intent intent2 = new Intent(context, DownloadReceiver.class);
                String text;
                // A failed download uses action 1, like the progress tap, and a completed one uses
                // action 2. DownloadReceiver decides what each action does.
                if (bean.status == 400) {
                    text = this.context.getResources().getString(R.string.download_error);
                    intent2.putExtra("action", 1);
                } else {
                    text = this.context.getResources().getString(R.string.download_complete);
                    intent2.putExtra("action", 2);
                }
                intent2.putExtra("download_item", bean);
                bd.setWhen(bean.lastModified);
                bd.setContentTitle(title);
                bd.setContentText(text);
                PendingIntent pendingIntent2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//android 12
                    // The request code is taskId, the same one used for the progress
                    // PendingIntent, so FLAG_UPDATE_CURRENT puts this action and bean in its place.
                    pendingIntent2 = PendingIntent.getBroadcast(context, bean.taskId, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent2 = PendingIntent.getBroadcast(context, bean.taskId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                bd.setContentIntent(pendingIntent2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bd.setChannelId("my_download_channel");
                }
                Notification notification = bd.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Uses the same id as the progress notification, so this one replaces it.
                notificationManager.notify(bean.taskId, notification);
                bean.completionNotified = true;
                // A failed database write is only logged. The bean's flag stays true in memory, so
                // later calls with this bean object do not post again.
                synchronized (dbHelper) {
                    try {
                        // The flag value is always 1 here, because bean.completionNotified was set to true
                        // just above.
                        dbHelper.getWritableDatabase().execSQL("UPDATE downloads SET has_notify_complete=" + (bean.completionNotified ? 1 : 0)
                                + " WHERE _id=" + bean.taskId);
                    } catch (Exception e) {
                        Log.e("DownloadDBHelper", "update download header error", e);
                    }
                }
            }

        }
        // This cancel runs after any notify above, so a marked bean ends with no
        // notification shown, even one posted in this same call.
        if (bean.marked) {
            notificationManager.cancel(bean.taskId);
        }
    }
}
