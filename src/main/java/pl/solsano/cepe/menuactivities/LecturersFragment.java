/*
 * Shows the lecturers kept in the local store as an alphabetical list, with a search box that
 * narrows it and a row tap that opens a details screen. The full sorted list is built once when
 * the fragment object is created, and the instance is retained across configuration changes, so
 * only the views are rebuilt. Each view creation wraps the working copy tmpLecturersList in a new
 * adapter. Typing cancels any running SearchLecturersTask and starts a new one for non-empty text,
 * while an empty box restores the full list. In portrait an ad WebView is filled, and later
 * rotations hide or show it.
 */
package pl.solsano.cepe.menuactivities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.LecturerListAdapter;
import pl.solsano.cepe.appactivities.LecturerDetailsActivity;
import pl.solsano.cepe.asynctask.SearchLecturersTask;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.Utils;

public class LecturersFragment extends Fragment {

    public LecturerListAdapter lecturerAdapter;
    //widoki ekranowe
    public ImageView imageRemoveSearch;
    public ListView prelegenciListView;
    public SearchLecturersTask search;
    private EditText editTextSearch;
    //listy prelegentów
    public ArrayList<Lecturer> allLecturersList = new ArrayList<>(Lecturer.listAll(Lecturer.class));
    /**
     * Working list given to the adapter; clearing the search replaces it with a fresh copy of
     * allLecturersList.
     */
    public ArrayList<Lecturer> tmpLecturersList;

    //webview reklama
    private WebView adWebView;
    //cepe
    private MyApplication app;

    public LecturersFragment() {
        //porządek alfabetyczny
        Utils.lecturerAlphabeticalComparator lecturerComparator
                = new Utils.lecturerAlphabeticalComparator();

        Collections.sort(allLecturersList, lecturerComparator);
        // A copy rather than the same list, so changes made through the working list leave
        // allLecturersList as loaded.
        tmpLecturersList = new ArrayList<>(allLecturersList);
        Log.d("Tolek cepe", "Ilosc prelegentow: " + allLecturersList.size());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and with it both lists and any running search task, when the activity
        // is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_prelegenci, container, false);

        app = (MyApplication) getActivity().getApplication();

        prelegenciListView = (ListView) view.findViewById(R.id.prelegenciListView);
        editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
        imageRemoveSearch = (ImageView) view.findViewById(R.id.imageView3);

        setAds(view);

        Utils.lecturerAlphabeticalComparator lecturerComparator
                = new Utils.lecturerAlphabeticalComparator();
        // Keeps the adapter's starting order alphabetical, whatever list tmpLecturersList holds at
        // this point.
        Collections.sort(tmpLecturersList, lecturerComparator);

        // A new adapter is bound on each inflation, so lecturerAdapter always refers to the one on
        // the current ListView.
        lecturerAdapter = new LecturerListAdapter(getActivity(), tmpLecturersList);

        prelegenciListView.setAdapter(lecturerAdapter);

        //listeners
        initListeners();

        return view;
    }

    private void setAds(View view) {
        // Only portrait assigns and fills adWebView; in any other orientation it stays null, which
        // the null checks in onConfigurationChanged allow for.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                adWebView = (WebView) view.findViewById(R.id.webView);
                adWebView.getSettings().setJavaScriptEnabled(true);
                adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                adWebView.getSettings().setLoadWithOverviewMode(true);
                adWebView.getSettings().setUseWideViewPort(true);
                // The page wraps the ad script string resource in a centered block with a
                // device-width viewport, and is loaded with no base URL.
                String adserverScript = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>" +
                        "<center>" + getString(R.string.adserwerscript) +
                        "</script><center>";
                adWebView.loadDataWithBaseURL(null, adserverScript, "text/html", "utf-8", null);
                break;
            default:
                break;
        }
    }

    public void showNoLecturersFromSearch() {


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records under "FragmentMenuId" which menu item this fragment belongs to, before the
        // superclass saves its own state.
        outState.putInt("FragmentMenuId", R.id.item_prelegenci);
        super.onSaveInstanceState(outState);
    }

    //ustawienie listenerow
    private void initListeners() {

        imageRemoveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    clearSearch();
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The previous task is cancelled first, so only the task for the newest text is
                // left running.
                if (search != null) {
                    search.cancel(true);
                }
                // Empty text starts no task and restores the full list; the icon switches back to
                // search, and to remove for any other text.
                if (s.toString().equals("")) {
                    setAllLecturer();
                    imageRemoveSearch.setImageResource(R.drawable.ic_action_search);
                } else {
                    search = new SearchLecturersTask(LecturersFragment.this);
                    search.execute(s.toString());
                    imageRemoveSearch.setImageResource(R.drawable.ic_action_remove);
                }
            }
        });

        prelegenciListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lecturerDetailsIntent = new Intent(getActivity(), LecturerDetailsActivity.class);
                // position indexes the adapter, so the id sent is that of the lecturer shown in
                // the tapped row, also while the list is narrowed.
                lecturerDetailsIntent.putExtra("LecturerId", lecturerAdapter.getItem(position).getId());
                startActivity(lecturerDetailsIntent);
            }
        });
    }

    //czyścimy wyszukiwanie
    public void clearSearch() {
        // Setting empty text also fires afterTextChanged, which already restores the list and
        // resets the icon, so setAllLecturer runs a second time here.
        editTextSearch.setText("");
        setAllLecturer();
    }

    public void setAllLecturer() {
        // Takes a new copy of the full sorted list and passes it to the adapter's addAll.
        tmpLecturersList = new ArrayList<>(allLecturersList);
        lecturerAdapter.addAll(tmpLecturersList);
    }

    //ustawiamy wyniki wyszukiwania
    public void backFromSearch(List<Lecturer> searchResult) {
        // Passes the given list unchanged to the adapter's addAll.
        lecturerAdapter.addAll(searchResult);
    }

    public void onPause() {
        super.onPause();
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // Hides the soft keyboard of whichever view holds focus when the screen is paused; with no
        // focused view there is nothing to hide.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Called only when the host activity handles orientation changes itself. The null check
        // covers a view first created in landscape, where adWebView was never assigned.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Tolek cepe", "poziomo");
            if (adWebView != null)
                adWebView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("Tolek cepe", "pionowo");
            if (adWebView != null)
                adWebView.setVisibility(View.VISIBLE);
        }
    }



}
