package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.StarterService;

/** J5 main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Test
    public void resumeFetchesNewsSchedulesRemindersAndCountsUnreadRunningNews() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitUntil(() -> News.count(News.class) == 2);
        TestServer.waitUntil(() -> counter(main).getVisibility() == View.VISIBLE);

        assertEquals("1", counter(main).getText().toString());
        // Only the news that starts later gets a reminder, 15 minutes before it starts.
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(StarterService.class.getName())) {
                reminders.add(alarm);
            }
        }
        assertEquals(1, reminders.size());
        News later = News.find(News.class, "news_id = ?", "2").get(0);
        assertEquals((long) later.getId(), shadowOf(reminders.get(0).operation).getSavedIntent().getLongExtra("newsId", 0));
        assertEquals(pl.solsano.cepe.utils.Utils.convertStringToDate("2030-05-20T11:45:00+0200").getTimeInMillis(),
                reminders.get(0).triggerAtTime);
    }

    static TextView counter(MainActivity main) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        return (TextView) navigation.getMenu().findItem(R.id.item_ogloszenia).getActionView();
    }
}
