/*
 * Checks under Robolectric that the TabsPagerAdapter of a set-up CodeActivity titles each page
 * with the full weekday name of the day that lies as many days after today as the page's position.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.solsano.cepe.adapters.TabsPagerAdapter;

/** The five tab titles. */
@RunWith(RobolectricTestRunner.class)
public class TabsPagerAdapterTest {

    @Test
    public void titlesAreTheWeekdaysFromToday() {
        AppCompatActivity activity = Robolectric.buildActivity(CodeActivity.class).setup().get();
        TabsPagerAdapter adapter = new TabsPagerAdapter(activity.getSupportFragmentManager(), activity);
        Calendar day = Calendar.getInstance();
        for (int position = 0; position < adapter.getCount(); position++) {
            // EEEE gives the full weekday name in the default locale.
            assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()), adapter.getPageTitle(position));
            // Calendar carries over month and year ends, so the day after 31 January is 1
            // February.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
