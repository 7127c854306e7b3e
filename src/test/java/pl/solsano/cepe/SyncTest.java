/*
 * Checks the background sync and the cleanup of old rows. The first test rewrites the served
 * agenda.json with Jackson, renaming lecture 1 and dropping lecture 7 and the third section. It
 * then sends the next scheduled alarm and runs SynchronizeIntent by hand, since Robolectric only
 * records the service start, and checks the changed topic, the kept favourite flag and the deleted
 * rows. The other tests check that a failed sync clears the running flag and that
 * Utils.removeOldElements deletes only rows flagged as no longer in the database. The last test
 * checks that a boot broadcast schedules the hourly sync.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.Utils;

/** Hourly sync and its schedule after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TestServer {

    @Test
    public void alarmSyncUpdatesChangedRowsDeletesGoneOnesAndKeepsFavourites() throws Exception {
        TestServer.loadConference();
        // The favourite flag is set only locally before the sync, so the check afterwards shows
        // the update keeps it.
        LectureData favourite = lecture(1);
        favourite.setFavorite(true);
        favourite.save();

        // The server's agenda changes: lecture 1 is renamed, lecture 7 and section 3 are dropped.
        File file = new File(TestServer.data, TestServer.CODE + "/agenda.json");
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode agenda = (ObjectNode) mapper.readTree(file);
        ArrayNode secondDay = (ArrayNode) agenda.path("lecture").path("day").get(1).path("lectures");
        // Removing from the end keeps the indices of the entries not yet visited unchanged while
        // entries are dropped.
        for (int i = secondDay.size() - 1; i >= 0; i--) {
            if (secondDay.get(i).path("id").asInt() == 7) secondDay.remove(i);
        }
        ((ArrayNode) agenda.path("section")).remove(2);
        // Every day is searched, so each copy of lecture 1 gets the new topic.
        for (com.fasterxml.jackson.databind.JsonNode day : agenda.path("lecture").path("day")) {
            for (com.fasterxml.jackson.databind.JsonNode lecture : day.path("lectures")) {
                if (lecture.path("id").asInt() == 1) ((ObjectNode) lecture).put("topic", "Nowy temat");
            }
        }
        mapper.writeValue(file, agenda);

        Application app = RuntimeEnvironment.getApplication();
        // The alarm's intent must name SynchronizeIntent; that service is then created and started
        // by hand.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SynchronizeIntent.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(SynchronizeIntent.class, started).create().startCommand(0, 1);
        // The count drops from seven lectures to six when lecture 7 is deleted; the test polls
        // until it settles there.
        TestServer.waitUntil(() -> LectureData.count(LectureData.class) == 6);

        assertEquals("Nowy temat", lecture(1).getTopic());
        assertTrue(lecture(1).isFavorite());
        assertEquals(0, LectureData.find(LectureData.class, "lecture_id = ?", "7").size());
        assertEquals(2, Section.count(Section.class));
    }

    @Test
    public void failedSyncClearsTheRunningFlag() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The flag is set as if a sync were running, so clearing it proves the failure path resets
        // it.
        app.setApiSynchronizeRun(true);
        // No conference is loaded, so the server answers 404 to the stored (empty) code.
        Robolectric.buildIntentService(SynchronizeIntent.class, new Intent()).create().startCommand(0, 1);
        TestServer.waitUntil(() -> !app.isApiSynchronizeRun());
    }

    @Test
    public void cleanupDeletesTheRowsThatTheLastSyncDidNotMark() throws Exception {
        TestServer.loadConference();
        Room stale = Room.find(Room.class, "name = ?", "Sala A").get(0);
        // Only Sala A and lecture 7 are flagged; the counts below show exactly those go: rooms 4
        // to 3, lectures 7 to 6, with sections and lecturers untouched.
        stale.setStillInDaataBase(false);
        stale.save();
        LectureData gone = lecture(7);
        gone.setStillInDaataBase(false);
        gone.save();

        Utils.removeOldElements();
        assertEquals(0, Room.find(Room.class, "name = ?", "Sala A").size());
        assertEquals(3, Room.count(Room.class));
        assertEquals(0, LectureData.find(LectureData.class, "lecture_id = ?", "7").size());
        assertEquals(6, LectureData.count(LectureData.class));
        assertEquals(3, Section.count(Section.class));
        assertEquals(4, Lecturer.count(Lecturer.class));
    }

    @Test
    public void bootSchedulesTheHourlySync() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast, which registers the repeating alarm.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(SynchronizeIntent.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static LectureData lecture(int id) {
        // The id is turned into the string argument of the query; get(0) throws when no row
        // matches, failing the test.
        List<LectureData> found = LectureData.find(LectureData.class, "lecture_id = ?", "" + id);
        return found.get(0);
    }
}
