/*
 * Checks MainActivity's resume work, drawer navigation with Back, and logout against the loaded
 * conference. Alarms are told apart by the component and extras of their saved intents:
 * StarterService for reminders, SynchronizeIntent for the hourly sync. The drawer test walks every
 * content item and ends on the agenda, so the Back checks start from a known screen. Logout is
 * tried with cancel first, then confirmed, on the same activity.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.menuactivities.AgendaFragment;
import pl.solsano.cepe.menuactivities.FavoriteFragment;
import pl.solsano.cepe.menuactivities.LecturersFragment;
import pl.solsano.cepe.menuactivities.MapaObiektuFragment;
import pl.solsano.cepe.menuactivities.NewsFragment;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.StarterService;

/** Main screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestServer {

    @Test
    public void resumeFetchesNewsSchedulesRemindersAndCountsUnreadRunningNews() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // News are fetched after setup returns, so the test polls for both rows and then for the
        // counter to appear.
        TestServer.waitUntil(() -> News.count(News.class) == 2);
        TestServer.waitUntil(() -> counter(main).getVisibility() == View.VISIBLE);

        // Two news are stored, but the counter shows 1, so the news that starts later is not
        // counted.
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
        // The newsId extra carries the Sugar row id, found here through the news_id column holding
        // the server id 2.
        assertEquals((long) later.getId(), shadowOf(reminders.get(0).operation).getSavedIntent().getLongExtra("newsId", 0));
        // A trigger at 11:45 puts the later news's start at 12:00.
        assertEquals(pl.solsano.cepe.utils.Utils.convertStringToDate("2030-05-20T11:45:00+0200").getTimeInMillis(),
                reminders.get(0).triggerAtTime);
    }

    @Test
    public void drawerItemsShowTheirScreensAndBackReturnsToAgendaThenLeaves() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        Object[][] items = {
                {R.id.item_ogloszenia, "Ogłoszenia", NewsFragment.class},
                {R.id.item_ulubione, "Ulubione", FavoriteFragment.class},
                {R.id.item_mapa, "Mapa obiektu", MapaObiektuFragment.class},
                {R.id.item_prelegenci, "Prelegenci", LecturersFragment.class},
                {R.id.item_agenda, "Agenda", AgendaFragment.class}};
        // Each selection is followed by idling the main looper, so the fragment transaction has
        // run before the title and fragment are read.
        for (Object[] item : items) {
            main.onNavigationItemSelected(navigation.getMenu().findItem((Integer) item[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item[1], main.getSupportActionBar().getTitle());
            assertEquals(item[2], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }

        // Opens a non-agenda screen first, so the first Back has somewhere to return from.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.item_prelegenci));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agenda", main.getSupportActionBar().getTitle());
        assertEquals(AgendaFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertFalse(main.isFinishing());
        // Back on the agenda leaves the activity instead of switching screens.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsDataLoginAndSyncOrKeepsAllOnCancel() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        AlarmManager alarms = main.getSystemService(AlarmManager.class);

        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.item_wyjscie));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must keep the login, the 7 lectures and the current activity, and start nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(app.isUserLoggedToAgendaCorrectly());
        assertEquals(7, LectureData.count(LectureData.class));
        // getNextStartedActivity returns null here, so neither setup nor cancel started any
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.item_wyjscie));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isUserLoggedToAgendaCorrectly());
        assertEquals("", app.getLoadedAgendaCode());
        // Counts are never negative, so a zero sum means all three tables are empty.
        assertEquals(0, LectureData.count(LectureData.class) + Header.count(Header.class) + Lecturer.count(Lecturer.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // No remaining alarm may target SynchronizeIntent, so logout must cancel the sync
            // alarm.
            assertNotEquals(SynchronizeIntent.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(CodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Poprawnie wylogowano", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    static TextView counter(MainActivity main) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The item_ogloszenia menu item's action view is the unread counter and must be a
        // TextView.
        return (TextView) navigation.getMenu().findItem(R.id.item_ogloszenia).getActionView();
    }
}
