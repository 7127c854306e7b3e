/*
 * Lists the lectures stored with is_favorite equal to "1", with an ad banner in portrait and a
 * placeholder when there are no favorites. Favorites are queried when the fragment is created and
 * again in refreshListView, which rebuilds the adapter. The adapter receives this fragment along
 * with the list.
 */
package pl.solsano.cepe.menuactivities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.FavoriteListAdapter;
import pl.solsano.cepe.objects.LectureData;

/**
 * Klasa Fragmentu z ulubionymi wykladami
 */


public class FavoriteFragment extends Fragment {

    /**
     * The query runs once per instance at construction; because the instance is retained,
     * onCreateView reuses this list until refreshListView reloads it.
     */
    private ArrayList<LectureData> allFavoriteLectures = new ArrayList<>(LectureData.find(LectureData.class, "is_favorite = ?", "1"));

    private LinearLayout favoritesPlaceholderLinearLayout;

    private ListView listView;
    private FavoriteListAdapter adapter;

    private WebView adWebView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the instance, and so allFavoriteLectures, across configuration changes.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);


        listView = (ListView) view.findViewById(R.id.lecturesListView);
        favoritesPlaceholderLinearLayout = (LinearLayout) view.findViewById(R.id.favoritesPlaceholderLinearLayout);
        setAds(view);

        // An empty result hides the list and shows the placeholder; otherwise the list gets a new
        // adapter over the loaded lectures.
        if(allFavoriteLectures.size() == 0){
            listView.setVisibility(View.GONE);
            favoritesPlaceholderLinearLayout.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.VISIBLE);
            favoritesPlaceholderLinearLayout.setVisibility(View.GONE);
            adapter = new FavoriteListAdapter(getActivity(), allFavoriteLectures, this);
            listView.setAdapter(adapter);
        }

        return view;
    }

    // Reklama
    private void setAds(View view){

        // Ad setup runs only when the view is created in portrait; in landscape adWebView stays
        // null.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {

            adWebView = (WebView) view.findViewById(R.id.webView);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setUseWideViewPort(true);
            String htmlStringForWebView = "<head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                    "</head>" +
                    "<center>" + getString(R.string.adserwerscript) + "</script><center>";

            // The page is loaded with no base URL and rendered as UTF-8 HTML.
            adWebView.loadDataWithBaseURL(null, htmlStringForWebView, "text/html", "utf-8", null);
        }
    }


    //Zachowanie stanu fragmentu podczas zmiany orientacji (przejscie miedzy menu)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores this screen's menu item under FragmentMenuId so the host can restore the same
        // screen.
        outState.putInt("FragmentMenuId", R.id.item_ulubione);
        super.onSaveInstanceState(outState);
    }


    //Odswierzenie listy
    public void refreshListView() {

        // Requires listView from onCreateView. Reloads favorites from the database and shows the
        // placeholder instead of an empty list.
        allFavoriteLectures = new ArrayList<>(LectureData.find(LectureData.class, "is_favorite = ?", "1"));
        listView.setVisibility(allFavoriteLectures.size() == 0 ? View.GONE : View.VISIBLE);
        favoritesPlaceholderLinearLayout.setVisibility(allFavoriteLectures.size() == 0 ? View.VISIBLE : View.GONE);
        // A new adapter is built even when the list is hidden, so the list is ready with current
        // data as soon as it becomes visible.
        adapter = new FavoriteListAdapter(getActivity(), allFavoriteLectures, this);
        listView.setAdapter(adapter);

    }


    // Zmiana orientacji
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only toggles the visibility of an ad created in portrait; the null checks cover views
        // created in landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d("Krko cepe", "poziomo");
            if (adWebView != null)
                adWebView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d("Krko cepe", "pionowo");
            if (adWebView != null)
                adWebView.setVisibility(View.VISIBLE);
        }
    }
}
