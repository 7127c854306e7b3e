/*
 * Marks a lecture as favourite, then fires every scheduled alarm by hand and checks the
 * notifications that result. Robolectric records the service a sent PendingIntent starts without
 * running it. So each StarterService intent is built into a service and given a start command,
 * while other services are passed over. Every notification must have the same title and open
 * SplashScreen, and the sorted texts must be exactly the two expected reminders.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.StarterService;

/** Reminders of favourite lectures and news. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends TestServer {

    @Test
    public void alarmsPostTheReminderThatOpensTheApp() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two stored news items show the startup fetch has finished before the lecture list is
        // used.
        TestServer.waitUntil(() -> News.count(News.class) == 2);
        ListView lectures = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.lecturesListView);
        // The lecture list carries header views, so position 1 is taken from the wrapped adapter
        // to reach the second lecture row.
        View row = ((HeaderViewListAdapter) lectures.getAdapter()).getWrappedAdapter().getView(1, null, lectures);
        row.findViewById(R.id.imageViewFavorite).performClick();

        Application app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarm.operation.send();
            Intent started = shadowOf(app).getNextStartedService();
            if (started.getComponent().getClassName().equals(StarterService.class.getName())) {
                Robolectric.buildService(StarterService.class, started).create().startCommand(0, 1);
            }
        }

        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertEquals("Masz nadchodzące wydarzenie!", shadowOf(notification).getContentTitle().toString());
            assertEquals(SplashScreen.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            texts.add(shadowOf(notification).getContentText().toString());
        }
        // The texts are sorted because their order follows the alarm order, which the test does
        // not fix.
        texts.sort(null);
        assertEquals(List.of("Nie zapomnij o Kawa i ciasto w foyer\nPlanowana godzina: 12:00 - 13:00",
                "Nie zapomnij o " + AgendaTest.lecture(2).getTopic() + "\nPlanowana godzina: 09:30 - 10:30"), texts);
    }
}
