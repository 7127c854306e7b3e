/*
 * Supplies five pager pages titled with weekday names, starting at today and moving one day
 * forward per page, in the default locale. Each page is a new empty Fragment.
 */
package pl.solsano.cepe.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String[] daysName;

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // getWeekdays returns an array indexed by the Calendar.DAY_OF_WEEK values 1 (Sunday) to 7
        // (Saturday), with index 0 empty, so a DAY_OF_WEEK value can index it directly.
        daysName = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Calendar calendar = Calendar.getInstance();
        switch (position) {
            case 0: {
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 1: {
                // Adding to DAY_OF_WEEK moves the date forward by days and wraps across the week.
                // For example, on a Saturday (7) this gives Sunday (1), and the title is
                // daysName[1].
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 2: {
                calendar.add(Calendar.DAY_OF_WEEK, 2);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 3: {
                calendar.add(Calendar.DAY_OF_WEEK, 3);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 4: {
                calendar.add(Calendar.DAY_OF_WEEK, 4);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 5: {
                calendar.add(Calendar.DAY_OF_WEEK, 5);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            case 6: {
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                return daysName[dayOfWeek];
            }
            default:
                return null;
        }
    }
}
