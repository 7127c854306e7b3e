/*
 * Drives the agenda and item_ulubione screens of MainActivity under Robolectric on a loaded
 * conference. Results are read through the list adapters and the Sugar ORM tables. Each test
 * clicks day, section, lecturer, room and star views, then checks the adapter contents, the next
 * started activity and the scheduled alarms. The helpers unwrap the HeaderViewListAdapter, read
 * lecture ids from adapter items and collect TextView texts. LecturersTest reuses texts, rowTexts
 * and workshopOfLecture12.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.appactivities.LecturerDetailsActivity;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.StarterService;
import pl.solsano.cepe.utils.Utils;

/** Agenda and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends TestServer {

    @Test
    public void daysSectionsAndLecturesByStartTimeWithLecturersAndRooms() throws Exception {
        TestServer.loadConference();
        workshopOfLecture12();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View agenda = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        LinearLayout days = agenda.findViewById(R.id.dataLayout);
        // One button per conference day, in date order. The extra Warsztaty section never shows
        // among the section buttons below, since the only lecture it lists does not exist among
        // the 7 loaded ones.
        assertEquals(List.of("20.05.30", "21.05.30"), texts(days));
        assertEquals(List.of("Sesja plenarna", "Sekcja technologiczna"), texts(agenda.findViewById(R.id.dateLayout)));
        // With no click yet, the first day and its first section are selected.
        assertEquals(List.of(1, 2), lectureIds(agenda));

        ((LinearLayout) agenda.findViewById(R.id.dateLayout)).getChildAt(1).performClick();
        // Clicking a section button replaces the adapter content with that section's lectures for
        // the current day.
        assertEquals(List.of(3, 4), lectureIds(agenda));

        days.getChildAt(1).performClick();
        // Changing the day rebuilds the section buttons from that day's lectures, so each day can
        // list different sections.
        assertEquals(List.of("Sesja plenarna", "Sekcja zdrowia"), texts(agenda.findViewById(R.id.dateLayout)));
        assertEquals(List.of(5), lectureIds(agenda));
        ((LinearLayout) agenda.findViewById(R.id.dateLayout)).getChildAt(1).performClick();
        assertEquals(List.of(6, 7), lectureIds(agenda));

        // Lecture 2: two lecturers and two rooms, each a link.
        days.getChildAt(0).performClick();
        ListView list = agenda.findViewById(R.id.lecturesListView);
        // Builds a fresh row with no view to recycle. Position 1 is lecture 2 because positions
        // here count only the wrapped adapter's rows, not the list's header views.
        View row = adapter(agenda).getView(1, null, list);
        assertEquals("09:30 - 10:30", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());
        assertEquals(List.of("dr Anna Wzorcowa", "prof. dr hab. Jan Testowy"), rowTexts(row.findViewById(R.id.layoutPrelegenci)));
        assertEquals(List.of("Sala A", "Sala B"), rowTexts(row.findViewById(R.id.layoutSale)));

        ((ViewGroup) row.findViewById(R.id.layoutPrelegenci)).getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call returns the room
        // link's intent and not this one again.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LecturerDetailsActivity.class.getName(), details.getComponent().getClassName());
        // LecturerId carries the Sugar row id, not the JSON lecturer id, so findById must find the
        // lecturer by it.
        assertEquals("Testowy", Lecturer.findById(Lecturer.class, details.getLongExtra("LecturerId", 0)).getSurname());
        ((ViewGroup) row.findViewById(R.id.layoutSale)).getChildAt(1).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapaObiektuActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Sala B", Room.findById(Room.class, map.getLongExtra("room_db_id", 0)).getName());
    }

    @Test
    public void starTogglesTheFavouriteAndItsReminderAndFavouritesShowThemByDay() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(R.id.item_ulubione);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.favoritesPlaceholderLinearLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.lecturesListView).getVisibility());
        main.displayView(R.id.item_agenda);
        shadowOf(Looper.getMainLooper()).idle();
        View agenda = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView list = agenda.findViewById(R.id.lecturesListView);
        AlarmManager alarms = main.getSystemService(AlarmManager.class);

        // The same star view is clicked twice, so the toggle must read the lecture's stored state
        // and not a copy held at row creation.
        View star = adapter(agenda).getView(1, null, list).findViewById(R.id.imageViewFavorite);
        star.performClick();
        // lecture() queries the table again on each call, so this checks the saved value rather
        // than the row's object.
        assertTrue(lecture(2).isFavorite());
        ShadowAlarmManager.ScheduledAlarm reminder = reminders(alarms).get(0);
        assertEquals(lecture(2).getId().longValue(), shadowOf(reminder.operation).getSavedIntent().getLongExtra("lectureDataId", 0));
        // Lecture 2 runs 09:30 - 10:30, so a trigger at 09:15 means the reminder fires 15 minutes
        // before the start.
        assertEquals(Utils.convertStringToDate("2030-05-20T09:15:00+0200").getTimeInMillis(), reminder.triggerAtTime);
        star.performClick();
        assertFalse(lecture(2).isFavorite());
        // Unstarring must cancel the alarm through a matching PendingIntent, not only clear the
        // flag.
        assertTrue(reminders(alarms).isEmpty());

        // These favourites are saved straight to the table with no star click, so no reminders
        // exist for them. Only the list's content is under test here.
        for (int id : new int[]{2, 4, 5}) {
            LectureData lecture = lecture(id);
            lecture.setFavorite(true);
            lecture.save();
        }
        main.displayView(R.id.item_ulubione);
        shadowOf(Looper.getMainLooper()).idle();
        View favourites = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView favouriteList = favourites.findViewById(R.id.lecturesListView);
        assertEquals(View.GONE, favourites.findViewById(R.id.favoritesPlaceholderLinearLayout).getVisibility());
        List<Integer> headers = new ArrayList<>();
        for (int i = 0; i < favouriteList.getAdapter().getCount(); i++) {
            TextView date = favouriteList.getAdapter().getView(i, null, favouriteList).findViewById(R.id.textViewDate);
            // The date header is visible only on the first row of each day; later rows record 0.
            headers.add(date.getVisibility() == View.VISIBLE ? ((LectureData) favouriteList.getAdapter().getItem(i)).getLectureId() : 0);
        }
        // Lecture 4 comes before lecture 2 on the first day, so the list is not ordered by lecture
        // id. Lecture 5 heads the second day.
        assertEquals(List.of(4, 0, 5), headers);
    }

    /** The lectures' reminder alarms. */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminders(AlarmManager alarms) {
        // Keeps only StarterService intents that carry lectureDataId, leaving out other alarms
        // such as the synchronization one.
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(StarterService.class.getName()) && intent.hasExtra("lectureDataId")) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** A section that lists lecture 12 alone, which no lecture 1 belongs to. */
    static void workshopOfLecture12() {
        // Saved after the conference is loaded, so it sits beside the loaded sections. Its single
        // id matches no stored lecture.
        Section workshop = new Section();
        workshop.setName("Warsztaty");
        workshop.setLectureIds("12");
        workshop.save();
    }

    static LectureData lecture(int id) {
        // Looks a lecture up by its JSON id in the lecture_id column. get(0) throws when no row
        // matches.
        return LectureData.find(LectureData.class, "lecture_id = ?", "" + id).get(0);
    }

    private static ListAdapter adapter(View agenda) {
        ListView list = agenda.findViewById(R.id.lecturesListView);
        // The cast fails if the list has no header or footer views. The wrapped adapter's
        // positions start at the first lecture row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<Integer> lectureIds(View agenda) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = adapter(agenda);
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((LectureData) adapter.getItem(i)).getLectureId());
        }
        return ids;
    }

    static List<String> texts(ViewGroup layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child of the layout must be a TextView, or the cast throws.
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static List<String> rowTexts(ViewGroup layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child is a row layout whose text sits in textView6, unlike the plain TextViews
            // that texts() reads.
            texts.add(((TextView) layout.getChildAt(i).findViewById(R.id.textView6)).getText().toString());
        }
        return texts;
    }
}
