/*
 * Tests the news screen: the first load, pull-to-refresh against a news.json rewritten in the test
 * server's data directory, row binding, opening the details and the unread counter in the main
 * screen. The first test adds two news items to the served file, refreshes, checks the rows, then
 * opens the details. It builds NewsDetailsActivity from the captured intent and checks that
 * reading marks the item and lowers the counter. The second test leaves the screen while a refresh
 * is outstanding and expects the spinner to stop anyway.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.solsano.cepe.appactivities.NewsDetailsActivity;
import pl.solsano.cepe.objects.News;

/** News and news details, with the date filter and the unread counter. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestServer {

    @Test
    public void listRefreshDetailsAndReadMarker() throws Exception {
        TestServer.loadConference();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.displayView(R.id.item_ogloszenia);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView list = screen.findViewById(R.id.newsListView);
        // The server starts with two news items; waitUntil polls because the list is filled
        // asynchronously.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 2);

        // The server adds one news running now, without an image, and one already ended; pulling to
        // refresh fetches them.
        File file = new File(TestServer.data, TestServer.CODE + "/news.json");
        // The served file is one JSON array; trimming makes its last character the closing
        // bracket, which is cut off so two objects can be appended before the array is closed
        // again.
        String news = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        news = news.substring(0, news.length() - 1)
                + ",{\"id\":3,\"title\":\"Zmiana sali\",\"image\":\"\",\"description\":\"Opis\","
                + "\"date_start\":\"2021-01-01T08:00:00+0100\",\"date_end\":\"2098-01-01T08:00:00+0100\"}"
                + ",{\"id\":4,\"title\":\"Minione\",\"image\":\"/KONF2030/images/news_1.png\",\"description\":\"Opis\","
                + "\"date_start\":\"2021-01-01T08:00:00+0100\",\"date_end\":\"2021-01-02T08:00:00+0100\"}]";
        Files.write(file.toPath(), news.getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefresh);
        // setRefreshing(true) does not notify the listener, so the private mListener is read by
        // reflection and onRefresh is called directly after the spinner is turned on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestServer.waitUntil(() -> !swipe.isRefreshing());
        // Three rows from four stored items: the news that ended in 2021 (id 4) is not listed. The
        // counter reads 2 here and falls to 1 once a news item is read.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2", MainScreenTest.counter(main).getText().toString());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Witamy na konferencji", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewNowe).getVisibility());
        // Each row shows its start and end as dd.MM.yyyy HH:mm separated by a dash.
        assertTrue(((TextView) row.findViewById(R.id.textViewTime)).getText().toString()
                .matches("\\d\\d\\.\\d\\d\\.2020 \\d\\d:\\d\\d - \\d\\d\\.\\d\\d\\.2099 \\d\\d:\\d\\d"));

        // A row recycled for the news without an image shows none.
        ImageView image = row.findViewById(R.id.imageView6);
        // The first row's image arrives asynchronously; binding that same row view to position 2,
        // the news with an empty image, must clear the drawable rather than leave the old one.
        TestServer.waitUntil(() -> image.getDrawable() != null);
        list.getAdapter().getView(2, row, list);
        assertNull(image.getDrawable());

        // The click only records the start of NewsDetailsActivity; the main activity is paused as
        // if left, and the details screen is built from that intent.
        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        assertEquals("Witamy na konferencji", ((TextView) details.findViewById(R.id.textViewTitle)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.textViewDesc)).getText().toString().startsWith("Rejestracja"));
        assertNotNull(((ImageView) details.findViewById(R.id.imageViewImage)).getDrawable());
        // Opening the details sets the read flag of news 1 in the database.
        assertTrue(News.find(News.class, "news_id = ?", "1").get(0).isWyswietlone());

        // On resume the counter drops to 1 and row 0 hides its new label as INVISIBLE.
        controller.resume();
        TestServer.waitUntil(() -> "1".contentEquals(MainScreenTest.counter(main).getText()));
        View read = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, read.findViewById(R.id.textViewNowe).getVisibility());
    }

    @Test
    public void newsAnsweredAfterTheScreenWasLeftIsDropped() throws Exception {
        TestServer.loadConference();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen asks for the news and is left before the answer is handled.
        main.displayView(R.id.item_ogloszenia);
        // Running the transaction at once creates the news fragment and its view before it is
        // replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        SwipeRefreshLayout swipe = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        main.displayView(R.id.item_agenda);
        main.getSupportFragmentManager().executePendingTransactions();
        // The test ends only when the spinner stops, so the answer that comes after the fragment
        // is replaced must still be handled.
        TestServer.waitUntil(() -> !swipe.isRefreshing());
    }
}
