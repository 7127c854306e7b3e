/*
 * Turns an alarm intent carrying a "lectureDataId" or a "newsId" extra into a notification.
 * onStartCommand loads the matching row with SugarRecord's findById and builds a title, a message
 * and an HH:mm time range from it. It posts the notification with a tap action that opens
 * SplashScreen. A lecture id takes precedence over a news id. A missing or zero id, or a row that
 * cannot be found, ends in a log line and no notification. Instance fields carry the loaded row
 * and the texts from the loading step to the building step.
 */
package pl.solsano.cepe.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import pl.solsano.cepe.R;
import pl.solsano.cepe.SplashScreen;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.News;

/**
 * Started by the alarms set in Utils.setReminder. Shows one reminder notification for the lecture
 * or news item whose id is in the extras.
 */
public class StarterService extends Service {

    private static final String TAG = "ServiceHandler";
    String ticker;
    String message;
    String time;
    Long lectureId;
    LectureData lectureData;
    News news;
    Long newsId;
    NotificationManager nm;
    AlarmManager am;
    Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The whole work is done before this returns, so the service stops after each start.
        stopSelf(startId);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                Log.d("Krko cepe", "Nie udało się wczytać powiadomienia");
                return START_STICKY;
            }

            // getLong returns 0 for an absent key, so an intent that has only "newsId" yields a
            // lectureId of 0, not null.
            lectureId = bundle.getLong("lectureDataId");
            newsId = bundle.getLong("newsId");

            // The lecture id wins; the news row is loaded only when the lecture id is 0.
            if (lectureId == null || lectureId == 0) {
                if (newsId != null && newsId != 0) {
                    news = News.findById(News.class, newsId);
                } else {
                    Log.d("Krko cepe", "Nie udało się wczytać powiadomienia");
                    return START_STICKY;
                }
            } else {
                lectureData = LectureData.findById(LectureData.class, lectureId);
            }

            ticker = "Masz nadchodzące wydarzenie!";

            if (lectureData != null && lectureId != 0) {
                message = "Nie zapomnij o " + lectureData.getTopic() + "\nPlanowana godzina: ";
                // For a timestamp in the form yyyy-MM-ddTHH:mm:ss…, characters 11 to 15 are HH:mm.
                // A shorter string throws and is handled by the catch below.
                time = lectureData.getStart().substring(11, 16) + " - " + lectureData.getEnd().substring(11, 16);
            } else if (news != null && newsId != 0) {
                message = "Nie zapomnij o " + news.getTittle();
                // Here the label and line break sit in the time text, while for lectures they end
                // the message, so message + time reads the same for both kinds.
                time = "\nPlanowana godzina: " + news.getDateStart().substring(11, 16) + " - " + news.getDateEnd().substring(11, 16);
            } else {
                Log.d("Krko cepe", "Nie udało się wczytać powiadomienia");
                return START_STICKY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return START_STICKY;
        }


        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext());
        notif.setDefaults(Notification.DEFAULT_ALL);

        Intent i = new Intent(this, SplashScreen.class);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(ticker);
        bigTextStyle.setSummaryText(message);
        notif.setStyle(bigTextStyle);

        // Request code 0 and no flags, so every reminder shares one PendingIntent that only opens
        // the splash screen.
        PendingIntent pending = PendingIntent.getActivity(this, 0,
                i, 0);

        notif.setContentIntent(pending);

        notif.setSmallIcon(R.drawable.calendar_white);
        notif.setAutoCancel(true);
        notif.setWhen(System.currentTimeMillis());
        notif.setTicker(ticker);
        notif.setContentText(message + time);
        notif.setContentTitle(ticker);
        notif.setOnlyAlertOnce(true);
        notif.setPriority(Notification.PRIORITY_DEFAULT);

        // Android 8 and later require a channel for each notification, so a channel with this
        // fixed id is created before posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "event_redminder";
            String channelTitle = "Przypomnienia o nadchodzących wydarzeniach";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);
            notif.setChannelId(channelId);
        }

        Notification notification;

        // build() exists from API 16; older versions fall back to getNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = notif.build();
        } else {
            notification = notif.getNotification();
        }
        // The record id is the notification id, negated for news as in Utils.setReminder, so a
        // second reminder for the same record replaces the first.
        if (lectureData != null && lectureId != 0) {
            nm.notify(lectureId.intValue(), notification);
        } else {
            nm.notify(newsId.intValue() * -1, notification);
        }


        // START_STICKY is returned on every path, even though stopSelf was already requested for
        // this start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

    }
}
