/*
 * Filters the lecturers held by a LecturersFragment on a background thread, keeping those whose
 * surname or first name contains the query regardless of case, and hands the sorted matches back
 * on the UI thread. doInBackground fills tempListView from ctx.allLecturersList and returns 1
 * after a full pass, or 0 when cancelled or on an exception. onPostExecute reads that list, so the
 * task must be started through execute with the query as its first parameter.
 */
package pl.solsano.cepe.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.solsano.cepe.menuactivities.LecturersFragment;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.utils.Utils;

/**
 * Klasa wyszukiwania wykladowcow
 */

public class SearchLecturersTask extends AsyncTask<String, Integer, Integer> {

    List<Lecturer> tempListView;
    List<Lecturer> tempListView2;
    LecturersFragment ctx;


    /**
     * ctx supplies allLecturersList and receives the result through backFromSearch or
     * showNoLecturersFromSearch.
     */
    public SearchLecturersTask(LecturersFragment ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Integer doInBackground(String... param) {

        tempListView = new ArrayList<>();

        if (tempListView != null)
            tempListView.clear();

        for (int x = 0; x < ctx.allLecturersList.size(); x++) {

            try {
                if (isCancelled()) {
                    return 0;
                }

                Lecturer lecturer = ctx.allLecturersList.get(x);
                // Both sides are lower-cased, so query "kow" matches surname "Kowalski"; an empty
                // query matches every lecturer.
                if (lecturer.getSurname().toLowerCase().contains(param[0].toLowerCase()) || lecturer.getName().toLowerCase().contains(param[0].toLowerCase())) {
                    tempListView.add(ctx.allLecturersList.get(x));
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // An empty result triggers the no-results view; if the result is also 1, the empty list is
        // still passed to backFromSearch below.
        if (tempListView.size() == 0) {
            if (ctx instanceof LecturersFragment) {
                ctx.showNoLecturersFromSearch();
            } else
                showInfoSnackBar();
        }


        if (result == 0) {
            Log.e("Krko dawki", "Nie udało się ukończyć wyyszukiwania");
        } else {
            Utils.lecturerAlphabeticalComparator s = new Utils.lecturerAlphabeticalComparator();
            // Matches are sorted with the Utils comparator only on success, just before being
            // handed back.
            Collections.sort(tempListView, s);
            ctx.backFromSearch(tempListView);
        }
    }


    private void showInfoSnackBar() {
    }

}
