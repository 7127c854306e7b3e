/*
 * Covers the lecturer list with its search box and clear button, and LecturerDetailsActivity,
 * against the loaded conference. The list test reads Lecturer items from the adapter directly,
 * since this list has no header wrapper. The details tests start the activity with a LecturerId
 * extra holding a Sugar row id, then read its views. Its lecture list is a HeaderViewListAdapter,
 * unwrapped as in the agenda.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.appactivities.LecturerDetailsActivity;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;

/** Lecturers with their search and lecturer details. */
@RunWith(RobolectricTestRunner.class)
public class LecturersTest extends TestServer {

    @Test
    public void alphabeticalListSearchClearAndTapOpensDetails() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(R.id.item_prelegenci);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView list = screen.findViewById(R.id.prelegenciListView);
        // Lecturers are sorted by surname, whatever their JSON order.
        assertEquals(List.of("Fikcyjny", "Próbna", "Testowy", "Wzorcowa"), surnames(list));
        View first = list.getAdapter().getView(1, null, list);
        // Position 1 is Zofia Próbna, who has no title, so the title view is hidden and only name
        // and surname show.
        assertEquals(View.GONE, first.findViewById(R.id.textViewTittle).getVisibility());
        assertEquals("Zofia Próbna", ((TextView) first.findViewById(R.id.textViewTittleName)).getText().toString());

        EditText search = screen.findViewById(R.id.editTextSearch);
        // Upper-case AN matches Testowy and Wzorcowa, so matching ignores case. Neither surname
        // contains "an", so the filter looks beyond the surname.
        search.setText("AN");
        // The filtered count changes only after setText returns, so the test polls instead of
        // asserting at once.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Testowy", "Wzorcowa"), surnames(list));
        search.setText("fikc");
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        screen.findViewById(R.id.imageView3).performClick();
        // Clearing the box restores all 4 lecturers with no wait, unlike typing.
        assertEquals("", search.getText().toString());
        assertEquals(4, list.getAdapter().getCount());

        // Position 2 in the unfiltered alphabetical list is Testowy.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LecturerDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Testowy", Lecturer.findById(Lecturer.class, details.getLongExtra("LecturerId", 0)).getSurname());
    }

    @Test
    public void detailsShowTheLecturerAndTheirLecturesByDay() throws Exception {
        TestServer.loadConference();
        AgendaTest.workshopOfLecture12();
        Lecturer jan = Lecturer.find(Lecturer.class, "surname = ?", "Testowy").get(0);
        LecturerDetailsActivity details = Robolectric.buildActivity(LecturerDetailsActivity.class,
                new Intent().putExtra("LecturerId", jan.getId())).setup().get();
        // The heading joins the title, name and surname with spaces.
        assertEquals("prof. dr hab. Jan Testowy", text(details, R.id.textViewTittle));
        assertEquals(jan.getDescription(), text(details, R.id.textViewDescription));
        assertEquals("jan.testowy@example.com", text(details, R.id.textViewKontakt));
        // The lecturer image arrives later than setup, so the test polls for a drawable.
        TestServer.waitUntil(() -> ((ImageView) details.findViewById(R.id.lecturerImageView)).getDrawable() != null);

        ListView lectures = details.findViewById(R.id.lecturerAgendaList);
        LinearLayout days = details.findViewById(R.id.dateLayout);
        assertEquals(List.of("20.05.30", "21.05.30"), AgendaTest.texts(days));
        // Only the lecturer's lectures on the first day, 1 and 2, appear out of the day's 1 to 4.
        assertEquals(List.of(1, 2), lectureIds(lectures));
        View row = adapter(lectures).getView(0, null, lectures);
        // With Warsztaty also saved, the row still names the section that actually lists lecture
        // 1.
        assertEquals("Sesja plenarna", ((TextView) row.findViewById(R.id.textViewSessions)).getText().toString());
        assertEquals("Powitanie uczestników i omówienie programu.", ((TextView) row.findViewById(R.id.textViewDescription)).getText().toString());
        assertEquals(List.of("Sala A"), AgendaTest.rowTexts(row.findViewById(R.id.layoutSale)));
        // The star always gets a drawable, whether or not the lecture is a favourite.
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewFavorite)).getDrawable());

        days.getChildAt(1).performClick();
        // The second day keeps only lecture 7 of that day's 5, 6 and 7.
        assertEquals(List.of(7), lectureIds(lectures));
    }

    @Test
    public void detailsOfALecturerWithoutLectures() throws Exception {
        TestServer.loadConference();
        Lecturer zofia = Lecturer.find(Lecturer.class, "surname = ?", "Próbna").get(0);
        // The empty string models a lecturer without lectures. It is saved before the activity
        // reads the row.
        zofia.setLectureIdStringList("");
        zofia.save();
        LecturerDetailsActivity details = Robolectric.buildActivity(LecturerDetailsActivity.class,
                new Intent().putExtra("LecturerId", zofia.getId())).setup().get();
        // With no lectures, the screen must stay open and still show the lecturer.
        assertFalse(details.isFinishing());
        assertEquals("Zofia Próbna", text(details, R.id.textViewTittle));
        // Zero day buttons: an empty id list yields no days.
        assertEquals(0, ((LinearLayout) details.findViewById(R.id.dateLayout)).getChildCount());
    }

    private static String text(LecturerDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter adapter(ListView list) {
        // Calls getAdapter twice in lectureIds per item. Each call unwraps the same adapter anew.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<Integer> lectureIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            ids.add(((LectureData) adapter(list).getItem(i)).getLectureId());
        }
        return ids;
    }

    private static List<String> surnames(ListView list) {
        List<String> surnames = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be a Lecturer, or the cast throws.
            surnames.add(((Lecturer) list.getAdapter().getItem(i)).getSurname());
        }
        return surnames;
    }
}
