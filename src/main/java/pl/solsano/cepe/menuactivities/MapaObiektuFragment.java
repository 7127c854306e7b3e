/*
 * Shows a floor-by-floor venue map in a WebView together with a searchable room list, and can open
 * with one room already marked. On view creation it reads the first stored Header: if a map is
 * available it builds the floor buttons, wires the room search, copies the map assets into app
 * storage and loads the local map page; otherwise a placeholder layout is shown. The page is
 * driven by calling its loadImage JavaScript function with a floor index and two coordinates,
 * whether from a floor button, a chosen room, or the preselected room once the page finishes
 * loading. The search icon toggles between the floor header with the map and the search field with
 * the room list, fading one out before swapping visibility. selectedMenuElement is the current
 * floor shared by loading and button highlighting.
 */
package pl.solsano.cepe.menuactivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.droidparts.widget.ClearableEditText;

import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.RoomsListAdapter;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.Room;

public class MapaObiektuFragment extends Fragment {

    /**
     * Last requested header state; set at once by switchHeader, although the visibility swap waits
     * for the fade to end. The toggle treats null like SEARCH.
     */
    private HeaderType currentHeaderType;
    public enum HeaderType {SEARCH, LEVELS}

    private Header dataHeader;
    /**
     * Database id of the room to mark when the map page finishes loading; stays null when there
     * are no arguments.
     */
    private Long preMarkRoom;
    //views
    private LinearLayout menuLinerLayout , searchLinearLayout, levelSelectorLinerLayout, contentLinearLayout, plugLinearLayout;
    private WebView mapaWebView;
    private RoomsListAdapter roomsListAdapter;

    //header
    private ImageView searchImageView;
    private ListView roomsListView;
    private ClearableEditText searchClearableEditText;

    //reklama
    private WebView adWebView;
    /**
     * Index of the floor last loaded and of the highlighted button; starts at the first floor and
     * is read each time the buttons are rebuilt.
     */
    private int selectedMenuElement = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_mapa_obiektu, container, false);

        try {
            // Bundle.getLong returns 0 for a missing key, so preMarkRoom is only left null when
            // getArguments() is null and the thrown exception is caught here.
            preMarkRoom = getArguments().getLong("room_db_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("FragmentMenuId", R.id.item_mapa);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {


        menuLinerLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        searchLinearLayout = (LinearLayout) view.findViewById(R.id.searchLinearLayout);
        levelSelectorLinerLayout = (LinearLayout) view.findViewById(R.id.levelSelectorLinearLayout);
        contentLinearLayout = (LinearLayout) view.findViewById(R.id.contentLinearLayout);
        plugLinearLayout = (LinearLayout) view.findViewById(R.id.plugLinearLayout);
        mapaWebView = (WebView) view.findViewById(R.id.mapaWebView);
        searchImageView = (ImageView) view.findViewById(R.id.searchImageView);
        roomsListView = (ListView) view.findViewById(R.id.roomsListView);
        searchClearableEditText = (ClearableEditText) view.findViewById(R.id.searchClearableEditText);
        adWebView = (WebView) view.findViewById(R.id.webView);

        try {
            // With no stored header get(0) throws; the exception is caught and dataHeader stays
            // null, which leads to the placeholder below.
            dataHeader = Header.listAll(Header.class).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prepareAds();

        // A map page is only set up when a header is stored and says a map is available;
        // otherwise the placeholder layout is shown.
        if (dataHeader != null && dataHeader.isMapAvailable()) {
            // Starts in the floor header state: the map fades to full opacity and is then shown
            // with the floor buttons.
            switchHeader(HeaderType.LEVELS, false);
            displayMap();
        } else {
            displayContentPlug();
        }
    }

    private void displayMap() {
            contentLinearLayout.setVisibility(View.VISIBLE);
        plugLinearLayout.setVisibility(View.GONE);

        // Menu and search setup share one guarded block and the asset copy has another, so a
        // failure in either still lets prepareWebView load the page.
        try {
            prepareMenuView();
            prepareSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            copyAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        prepareWebView();
    }

    private void displayContentPlug() {
        contentLinearLayout.setVisibility(View.GONE);
        plugLinearLayout.setVisibility(View.VISIBLE);
    }

    private void prepareAds() {
        // adWebView is found in every orientation but is only filled in portrait.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                adWebView.getSettings().setJavaScriptEnabled(true);
                adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                adWebView.getSettings().setLoadWithOverviewMode(true);
                adWebView.getSettings().setUseWideViewPort(true);
                String adserverScript = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>" +
                        "<center><script src=\"https://adserver.example/cdn/app\u2013android.js\"></script><center>";
                adWebView.loadDataWithBaseURL(null, adserverScript, "text/html", "utf-8", null);
                break;
            default:
                break;
        }
    }

    private void prepareSearch() {

        List<Room> roomsDBList = Room.listAll(Room.class);
        // Sorted by Room's natural ordering, then copied into a new list for the adapter.
        Collections.sort(roomsDBList);

        roomsListAdapter = new RoomsListAdapter(getActivity(), new ArrayList<>(roomsDBList));

        roomsListView.setAdapter(roomsListAdapter);

        roomsListView.setOnItemClickListener(roomsListViewOnItemClickListener);
        // Each text change filters the adapter, and item clicks read rooms back from that filtered
        // adapter.
        searchClearableEditText.addTextChangedListener(searchClearableEditTextTextChangedListener);

        searchImageView.setOnClickListener(searchImageViewClickListener);
    }

    private void prepareWebView() {

        WebSettings webSettings = mapaWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Lets text on the map page render down to size 1 instead of being held at the default
        // minimum.
        webSettings.setMinimumFontSize(1);


        mapaWebView.setPadding(0, 0, 0, 0);

        if (Build.VERSION.SDK_INT >= 16) {
            // From API 16 onward scripts in the local file page may read other file URLs, such as
            // the copied SVG; older versions skip this call.
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }


        mapaWebView.setWebChromeClient(new WebChromeClient());
        mapaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Work is done only when the local map page itself finishes; any other finished
                // URL is ignored. The path is built the same way as mapHtmlFile below.
                String mapFilePath = "file://" + new File(getContext().getFilesDir().getAbsolutePath() + "/map/mapa.html").getAbsolutePath();
                if (url.equals(mapFilePath)) {
                    // With a preselected room, setMarker loads that room's floor and marks it;
                    // otherwise floor 0 is loaded with -100 for both coordinates, as a floor
                    // button does.
                    if (preMarkRoom != null) {
                        Room pointerRoom = Room.findById(Room.class, preMarkRoom);
                        setMarker(pointerRoom);
                    } else {
                        mapaWebView.loadUrl("javascript:loadImage(0, -100, -100)");
                    }

                }
            }
        });

        File mapHtmlFile = new File(getContext().getFilesDir().getAbsolutePath() + "/map/mapa.html");
        File mapSvgFile = new File(getContext().getFilesDir().getAbsolutePath() + "/map/map.svg");

        // Only logs whether both map files are present; the page is loaded either way.
        if (mapSvgFile.exists() && mapHtmlFile.exists()) {
            Log.d("agendaCEPE", "Obraz mapy na dysku");
        } else {
            Log.d("agendaCEPE", "Obraz mapy niedost\u0119pny");
        }

        mapaWebView.loadUrl("file://" + mapHtmlFile.getAbsolutePath());

    }

    private void copyAssets() throws IOException {
        AssetManager assetManager = getContext().getAssets();

        // Each entry of the "map" asset folder is copied into filesDir/map, creating the folder
        // first when needed. A file that already exists is skipped, so once copied it is never
        // replaced by later asset contents.
        String[] files = assetManager.list("map");
        File dstFile;
        InputStream inputStream;
        OutputStream outputStream;
        for (String filename : files) {
            String dirPath = getContext().getFilesDir().getAbsolutePath() + "/map/";
            File file = new File(dirPath);
            dstFile = new File(dirPath,filename);
            if (!dstFile.exists()) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                inputStream = assetManager.open("map/"+filename);
                outputStream = new FileOutputStream(dstFile);
                copyFile(inputStream, outputStream);
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream; closing both streams
        // is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private void prepareMenuView() {

        // The buttons are rebuilt from scratch each time so the highlight follows
        // selectedMenuElement.
        menuLinerLayout.removeAllViews();
        List<Header> headers = Header.listAll(Header.class);

        // The floor count of the first stored header sets how many buttons are made; zero leaves
        // the row empty.
        int hotelFloors = headers.get(0).getHotelMapFloors();

        for (int i = 0; i< hotelFloors; i++) {

            // Width 0 with weight 1/hotelFloors gives each button an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f/ hotelFloors);
            final TextView tw = new TextView(getActivity());
            String hotelName = headers.get(0).getHotelName();
            // Example with 4 floors: a hotel name containing that word gives labels 0A, 0B, 1, 2,
            // any other name gives 1, 2, 3, 4. The tag always holds the plain index i, which is
            // the floor passed to loadImage.
            if (hotelName.toLowerCase().contains("warszawianka")) {
                if (i == 0) {
                    tw.setText("0A");
                } else if (i == 1) {
                    tw.setText("0B");
                } else {
                    tw.setText(String.format(Locale.getDefault(), "%d",i - 1));
                }
            } else {
                tw.setText(String.format(Locale.getDefault(), "%d",i+1));
            }
            tw.setTextColor(getResources().getColor(android.R.color.white));
            tw.setGravity(Gravity.CENTER_HORIZONTAL);
            tw.setPadding(10, 7, 10, 7);
            tw.setTag(i);
            tw.setOnClickListener(textViewDayClickListener);
            tw.setLayoutParams(lp);

            if (selectedMenuElement == i) {
                tw.setTextColor(getResources().getColor(android.R.color.white));
                tw.setBackgroundResource(R.drawable.border_button_blue);
            } else {
                tw.setTextColor(getResources().getColor(R.color.colorPrimary));
                tw.setBackgroundResource(R.drawable.border_button_white);
            }

            // First and last buttons get rounded ends in place of the plain border; with a single
            // floor the right-rounded background is set last and wins.
            if (i == 0) {
                if (selectedMenuElement == i) {
                    tw.setBackgroundResource(R.drawable.rounded_left_button_blue);
                } else {
                    tw.setBackgroundResource(R.drawable.rounded_left_button_white);
                }
            }

            if (i + 1 == hotelFloors) {
                if (selectedMenuElement == i) {
                    tw.setBackgroundResource(R.drawable.rounded_right_button_blue);
                } else {
                    tw.setBackgroundResource(R.drawable.rounded_right_button_white);
                }
            }

            menuLinerLayout.addView(tw);
        }
    }

    private void switchHeader(HeaderType type, boolean animated) {
        if (type == HeaderType.LEVELS) {

            // Fades the visible list rows out while the map fades in; the layouts swap only when
            // the map animation ends.
            if (roomsListView.getChildCount() != 0) {
                for (int i=0;i<roomsListView.getChildCount();i++) {
                    View rowView = roomsListView.getChildAt(i);
                    rowView.animate().alpha(0.0f).setDuration(500);
                }
            }
            // The listener stays on the map's animator and runs _showHeader when this fade
            // finishes.
            mapaWebView.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    _showHeader();
                    super.onAnimationEnd(animation);
                }
            });

            searchImageView.setImageResource(R.drawable.ic_search_white);
        }


        if (type == HeaderType.SEARCH) {
            // Mirror of the case above: rows fade in, the map fades out, then _showSearch swaps
            // the layouts.
            if (roomsListView.getChildCount() != 0) {
                for (int i=0;i<roomsListView.getChildCount();i++) {
                    View rowView = roomsListView.getChildAt(i);
                    rowView.animate().alpha(1.0f).setDuration(500);
                }
            }
            mapaWebView.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    
                    _showSearch();
                    super.onAnimationEnd(animation);
                }
            });
            searchImageView.setImageResource(R.drawable.ic_search_white_filled);

        }
        // Stored before either fade finishes, so a quick second tap toggles from the new state.
        currentHeaderType = type;
    }

    private void _showSearch() {
        searchLinearLayout.setVisibility(View.VISIBLE);
        levelSelectorLinerLayout.setVisibility(View.GONE);
        mapaWebView.setVisibility(View.GONE);
        roomsListView.setVisibility(View.VISIBLE);
    }

    private void _showHeader() {
        searchLinearLayout.setVisibility(View.GONE);
        levelSelectorLinerLayout.setVisibility(View.VISIBLE);
        mapaWebView.setVisibility(View.VISIBLE);
        roomsListView.setVisibility(View.GONE);
    }

    private void switchHeader(boolean animated) {
        // From LEVELS the search side is shown, the field gets focus and the keyboard is
        // requested; from SEARCH or no state yet, the floor side is shown.
        if (currentHeaderType == HeaderType.LEVELS) {
            switchHeader(HeaderType.SEARCH, animated);
            searchClearableEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchClearableEditText, InputMethodManager.SHOW_IMPLICIT);


        } else if (currentHeaderType == HeaderType.SEARCH || currentHeaderType == null) {
            switchHeader(HeaderType.LEVELS, animated);
        }
    }

    private void resetZoom() {
        // From API 21 one zoomBy call with a small factor zooms far out; older versions step out
        // with zoomOut up to 100 times instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mapaWebView.zoomBy(0.02f);
        } else {
            for (int i = 0; i < 100; i++) {
                mapaWebView.zoomOut();
            }
        }
    }


    private void setMarker(Room pointerRoom) {
        // map pages are stacked vertically, 650 units per floor
        Long loadMapPageNumber = Math.round(Math.floor(Integer.parseInt(pointerRoom.getY()) / 650));
        String json =
                "javascript:loadImage(" + loadMapPageNumber + ", " +
                        ((Integer.parseInt(pointerRoom.getX())) - 25) + ", " +
                        ((Integer.parseInt(pointerRoom.getY())) - 50) + ")";
        mapaWebView.loadUrl(json);
        resetZoom();
        // The room's floor becomes the selected floor, the floor side is shown and the buttons are
        // rebuilt so the highlight matches the loaded floor.
        selectedMenuElement = loadMapPageNumber.intValue();
        switchHeader(HeaderType.LEVELS, true);
        prepareMenuView();
    }

    private void enableDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    private TextWatcher searchClearableEditTextTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters the room list on every keystroke; an empty text is passed to the filter like
            // any other.
            roomsListAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    AdapterView.OnItemClickListener roomsListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the filtered adapter, so this is the room shown in the tapped row.
            final Room pointerRoom = roomsListAdapter.getItem(position);

            setMarker(pointerRoom);

            // Check if no view has focus:
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    };

    private View.OnClickListener searchImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchHeader(true);
        }
    };

    private View.OnClickListener textViewDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the floor index set in prepareMenuView; it is stored before the rebuild
            // so the tapped button comes out highlighted.
            selectedMenuElement = (int) v.getTag();
            mapaWebView.loadUrl("javascript:loadImage(" + selectedMenuElement +", -100, -100)");
            resetZoom();
            prepareMenuView();
        }
    };


    public void onPause() {
        super.onPause();
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // Hides the soft keyboard of the focused view when the screen is paused; with no focused
        // view nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only reached when the host activity handles orientation changes itself; the ad view is
        // then hidden in landscape and shown in portrait.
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
