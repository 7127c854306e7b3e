/*
 * Starts LoadingDataActivity with a code extra and waits for it to finish, checking what each
 * outcome leaves behind. A valid code must store one header with its lecturers, rooms, sections
 * and lectures, save the image and map files, set the login state and schedule the hourly
 * synchronization. An unknown or empty code must show a toast, return to CodeActivity and leave
 * the database, login and synchronization untouched.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.MyApplication;

/** Loading a conference by its code. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest extends TestServer {

    @Test
    public void validCodeStoresTheConferenceAndOpensMain() throws Exception {
        LoadingDataActivity activity = Robolectric.buildActivity(LoadingDataActivity.class,
                new Intent().putExtra("code", TestServer.CODE)).setup().get();
        // Loading continues after setup returns, so the test polls until the activity finishes
        // itself.
        TestServer.waitUntil(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // These counts must match the loaded conference exactly, so a second load adding rows
        // would fail them.
        assertEquals(1, Header.count(Header.class));
        assertEquals(4, Lecturer.count(Lecturer.class));
        assertEquals(4, Room.count(Room.class));
        assertEquals(3, Section.count(Section.class));
        assertEquals(7, LectureData.count(LectureData.class));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "image/conference.png").exists());
        // One lecturer image with the conference image and the map shows the downloads finished
        // before the activity ended.
        assertTrue(new File(files, "image/lecturer_3.png").exists());
        assertTrue(new File(files, "map/map.svg").exists());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewConferenceImage)).getDrawable());
        MyApplication app = (MyApplication) activity.getApplication();
        assertTrue(app.isUserLoggedToAgendaCorrectly());
        assertEquals(TestServer.CODE, app.getLoadedAgendaCode());
        // Assumes the synchronization alarm is the next one scheduled. An interval of
        // INTERVAL_HOUR marks it as repeating hourly.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(SynchronizeIntent.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unknownOrEmptyCodeReturnsToCodeEntry() throws Exception {
        // Both codes run in one test and one database. The second iteration also shows the first
        // left no header behind.
        for (String code : new String[]{"NIEMA", ""}) {
            LoadingDataActivity activity = Robolectric.buildActivity(LoadingDataActivity.class,
                    new Intent().putExtra("code", code)).setup().get();
            TestServer.waitUntil(activity::isFinishing);
            assertEquals("Nie udało się pobrać wydarzenia. Sprawdź kod.", ShadowToast.getTextOfLatestToast());
            assertEquals(CodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A failed load stores no header at all, not even a partial one.
            assertEquals(0, Header.count(Header.class));
            assertTrue(!((MyApplication) activity.getApplication()).isUserLoggedToAgendaCorrectly());
            assertTrue(!((MyApplication) activity.getApplication()).isApiSynchronizeRun());
        }
    }
}
