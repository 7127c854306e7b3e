/*
 * Shows the stored news items whose end date lies after the current time, with a placeholder when
 * none qualify, and asks the server for news when the view is created and on each
 * swipe-to-refresh. The list is built from the local News table in onCreateView and again in
 * setListView. setListView runs on every resume and after each successful GET_NEWS result in
 * onApiTaskDone, and each rebuild replaces both the filtered list and the adapter. onApiTaskDone
 * also stops the refresh indicator. In portrait a WebView shows an ad page, which
 * onConfigurationChanged hides in landscape and shows again in portrait.
 */
package pl.solsano.cepe.menuactivities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.solsano.cepe.MainActivity;
import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.NewsListAdapter;
import pl.solsano.cepe.api.RestCallback;
import pl.solsano.cepe.api.RestClientFacade;
import pl.solsano.cepe.appactivities.NewsDetailsActivity;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.Utils;

public class NewsFragment extends Fragment implements RestCallback {

    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsListAdapter adapter;
    private ListView listView;
    private MyApplication app;
    private RestClientFacade restClient;

    /**
     * Every stored News row as last read, rebuilt from the database on each pass rather than
     * updated in place.
     */
    private List<News> allNews;
    /**
     * The subset handed to the adapter; each rebuild makes a new list and a new adapter instead of
     * clearing this one.
     */
    private List<News> filteredByDateNews;
    private LinearLayout favoritesPlaceholderLinearLayout;
    /**
     * Null unless the current view was created in portrait; onConfigurationChanged reads it.
     */
    private WebView adWebView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and with it restClient and the lists, survives activity
        // recreation. onCreateView still runs for each new view and rebinds every view field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container,
                false);

        app = (MyApplication) getActivity().getApplication();

        listView = (ListView) rootView.findViewById(R.id.newsListView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        favoritesPlaceholderLinearLayout = (LinearLayout) rootView.findViewById(R.id.favoritesPlaceholderLinearLayout);

        setAds(rootView);


        restClient = new RestClientFacade(getActivity(), app);
        // Passes this fragment as the callback, so the outcome arrives in onApiTaskDone; the list
        // below is built from whatever the database already holds.
        restClient.checkNews(app.getLoadedAgendaCode(), this);


        allNews = News.listAll(News.class);

        // Only news whose end date is still in the future are shown
        filteredByDateNews = new ArrayList<News>();
        Calendar dateNOW = Calendar.getInstance();
        Calendar newsDate;
        for (News singleNews : allNews) {
            newsDate = Utils.convertStringToDate(singleNews.getDateEnd());
            // Calendar.before is strict and returns false for a null argument, so an item ending
            // exactly now, or whose date converts to null, is left out. Example: with an end of
            // 18:00 the item is kept at 17:59 and dropped at 18:00.
            if (dateNOW.before(newsDate)) {
                filteredByDateNews.add(singleNews);
            }
        }

        // With no current items only the placeholder layout is shown.
        if (filteredByDateNews.size() == 0) {
            favoritesPlaceholderLinearLayout.setVisibility(View.VISIBLE);
        } else {
            favoritesPlaceholderLinearLayout.setVisibility(View.GONE);
        }


        adapter = new NewsListAdapter(getActivity(),
                filteredByDateNews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        NewsDetailsActivity.class);
                // Passes the database row id rather than the position, so the details screen loads
                // the record itself. The listener reads the adapter field, so it uses the newest
                // adapter after setListView replaces it.
                intent.putExtra("newsDbId",
                        adapter.getItem(position).getId());
                startActivity(intent);

            }
        });



        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("AsyncHttpClient", "onRefresh called from SwipeRefreshLayout");
                        // Sends the same request as onCreateView; onApiTaskDone turns the spinner
                        // off whatever the result.
                        restClient.checkNews(app.getLoadedAgendaCode(), NewsFragment.this);
                    }
                }
        );


        return rootView;
    }

    private void setAds(View rootView) {
        // The ad is set up only when the view is created in portrait. Otherwise adWebView is null,
        // so no earlier view's WebView is kept, and onConfigurationChanged checks for that.
        adWebView = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            adWebView = (WebView) rootView.findViewById(R.id.webView);
            // The page inserts the adserwerscript string resource and then closes a script
            // element, so JavaScript must be on for the ad to run.
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setUseWideViewPort(true);

            String adHtml = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                    "</head><center>" + getString(R.string.adserwerscript) + "</script><center>";

            adWebView.loadDataWithBaseURL("http://www.test.pl/acard", adHtml, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the menu item id for this screen under FragmentMenuId before the base class saves
        // its own state.
        outState.putInt("FragmentMenuId", R.id.item_ogloszenia);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onApiTaskDone(RestCallback.ApiTask apiTask, Boolean success, String result) {
        // Other task types skip the rebuild and only stop the refresh indicator below.
        if (apiTask == RestCallback.ApiTask.GET_NEWS) {
            // A fragment that has left its activity has no list to rebuild.
            if (success && getActivity() != null) {
                setListView();
            }
        }
        // Runs for every task and on failure too, so a swipe never leaves the spinner running.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Repeats the filter from onCreateView, installs a fresh adapter, then asks the host to update
     * its unread news counter; the cast requires the host activity to be MainActivity.
     */
    private void setListView() {
        allNews = News.listAll(News.class);

        filteredByDateNews = new ArrayList<News>();
        Calendar dateNOW = Calendar.getInstance();
        Calendar newsDate;
        for (News singleNews : allNews) {
            newsDate = Utils.convertStringToDate(singleNews.getDateEnd());
            if (dateNOW.before(newsDate)) {
                filteredByDateNews.add(singleNews);
            }
        }

        if (filteredByDateNews.size() == 0) {
            favoritesPlaceholderLinearLayout.setVisibility(View.VISIBLE);
        } else {
            favoritesPlaceholderLinearLayout.setVisibility(View.GONE);
        }

        adapter = new NewsListAdapter(getActivity(),
                filteredByDateNews);
        listView.setAdapter(adapter);

        ((MainActivity) getActivity()).setMenuUnreadNewsCounter();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on each resume makes the list match the database every time the fragment
        // comes back to the front, for example after NewsDetailsActivity closes.
        setListView();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the visibility changes. A view created in landscape has no adWebView, so turning to
        // portrait shows no ad until the view is created again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Krko cepe", "poziomo");
            if (adWebView != null) {
                adWebView.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("Krko cepe", "pionowo");
            if (adWebView != null) {
                adWebView.setVisibility(View.VISIBLE);
            }
        }
    }



}
