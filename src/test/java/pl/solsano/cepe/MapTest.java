/*
 * Drives the venue map screen against the conference that TestServer loads, and checks the
 * javascript: URLs sent to the map's WebView. Each test loads the conference, builds an activity
 * and calls openedPage. That helper idles the main looper, checks that the fragment loaded its
 * copied HTML file and fires onPageFinished so the page starts receiving loadImage calls. The
 * tests then read the last loaded URL, the floor buttons in dataLayout with their text colours,
 * and the room search list. The last test edits the stored Header to change the floor labels and
 * then to remove the map.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.droidparts.widget.ClearableEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.Room;

/** The venue map: floors, room search, a room's link, no map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends TestServer {

    @Test
    public void floorsAndRoomSearchAskThePageForTheirFloorAndMarker() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(R.id.item_mapa);
        View map = openedPage(main);
        LinearLayout floors = map.findViewById(R.id.dataLayout);
        WebView page = map.findViewById(R.id.mapaWebView);
        // Before any floor or room is picked, the page gets floor index 0 with coordinates -100,
        // -100; AgendaTest.texts returns the labels of the floor buttons, two here.
        assertEquals("javascript:loadImage(0, -100, -100)", shadowOf(page).getLastLoadedUrl());
        assertEquals(List.of("1", "2"), AgendaTest.texts(floors));

        // Clicking the second button sends floor index 1 and recolours the buttons: the chosen one
        // white, the other colorPrimary.
        floors.getChildAt(1).performClick();
        assertEquals("javascript:loadImage(1, -100, -100)", shadowOf(page).getLastLoadedUrl());
        assertEquals(Color.WHITE, ((TextView) floors.getChildAt(1)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((TextView) floors.getChildAt(0)).getCurrentTextColor());

        // Going back to floor 0 first means the later room pick must switch the floor by itself
        // for the final check to prove anything.
        floors.getChildAt(0).performClick();
        map.findViewById(R.id.searchImageView).performClick();
        // Idling the main looper 600 ms ahead runs work posted after the search click before the
        // list and page visibility are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView rooms = map.findViewById(R.id.roomsListView);
        assertEquals(View.VISIBLE, rooms.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        ((ClearableEditText) map.findViewById(R.id.searchClearableEditText)).setText("sala c");
        // The typed text filters the list asynchronously, so the test polls until the single
        // matching room is left.
        TestServer.waitUntil(() -> rooms.getAdapter().getCount() == 1);
        // Picking the room brings the page back on that room's floor, index 1, at 235, 880, and
        // highlights that floor's button.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("javascript:loadImage(1, 235, 880)", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(Color.WHITE, ((TextView) floors.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void roomLinkOpensTheMapWithThatRoomMarked() throws Exception {
        TestServer.loadConference();
        Room room = Room.find(Room.class, "name = ?", "Sala D").get(0);
        // The database id of Sala D is passed in the intent; the room is marked on floor 1 at 705,
        // 880 with no click at all.
        MapaObiektuActivity activity = Robolectric.buildActivity(MapaObiektuActivity.class,
                new Intent().putExtra("room_db_id", room.getId())).setup().get();
        View map = openedPage(activity);
        assertEquals("javascript:loadImage(1, 705, 880)", shadowOf((WebView) map.findViewById(R.id.mapaWebView)).getLastLoadedUrl());
        assertEquals(Color.WHITE, ((TextView) ((LinearLayout) map.findViewById(R.id.dataLayout)).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void floorLabelsAndTheConferenceWithoutAMap() throws Exception {
        TestServer.loadConference();
        Header header = Header.listAll(Header.class).get(0);
        header.setHotelName("Hotel Warszawianka");
        header.setHotelMapFloors(4);
        header.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(R.id.item_mapa);
        View map = openedPage(main);
        // With the floor count raised to four, the labels read 0A, 0B, 1, 2, so the two added
        // floors come before floor 1.
        assertEquals(List.of("0A", "0B", "1", "2"), AgendaTest.texts(map.findViewById(R.id.dataLayout)));

        // An empty map string makes the screen show plugLinearLayout and hide contentLinearLayout;
        // openedPage is not used because no page is expected.
        header.setHotelMap("");
        header.save();
        main.displayView(R.id.item_mapa);
        shadowOf(Looper.getMainLooper()).idle();
        // displayView puts a new fragment in content_frame, so the view is looked up again after
        // idling.
        View plug = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, plug.findViewById(R.id.plugLinearLayout).getVisibility());
        assertEquals(View.GONE, plug.findViewById(R.id.contentLinearLayout).getVisibility());

        // No header stored at all: the placeholder too.
        Header.deleteAll(Header.class);
        main.displayView(R.id.item_mapa);
        shadowOf(Looper.getMainLooper()).idle();
        View none = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.plugLinearLayout).getVisibility());
    }

    /** The map fragment's view once its WebView has loaded files/map/mapa.html, which the fragment copied there. */
    private static View openedPage(AppCompatActivity activity) {
        // Idling finishes the pending fragment transaction so the fragment has a view to look up.
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity holds the map in content_frame, and the room activity holds it in
        // mapaObiektuFragment.
        View map = activity.getSupportFragmentManager().findFragmentById(
                activity instanceof MainActivity ? R.id.content_frame : R.id.mapaObiektuFragment).getView();
        WebView page = map.findViewById(R.id.mapaWebView);
        File html = new File(activity.getFilesDir(), "map/mapa.html");
        assertTrue(html.exists());
        String url = "file://" + html.getAbsolutePath();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView does not run the page, so onPageFinished is called by hand; the
        // loadImage URLs checked afterwards follow this call.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return map;
    }
}
