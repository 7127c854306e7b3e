/*
 * Shows the conference agenda as a row of day buttons, then a row of buttons for the chosen day's
 * sections, above a list of that section's lectures. Lectures and sections are loaded from the
 * database when the fragment is constructed. addLecturesToDateHashMap groups the lectures by day,
 * and getSectionByDateHashMap regroups the chosen day's lectures by section. setDataView,
 * setListView, setSectionsHeader and setAdapterToListView then rebuild the views in that order.
 * Day and section choices are kept as 1-based positions matching the button tags, and each click
 * updates them and redraws.
 */
package pl.solsano.cepe.menuactivities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.AgendaListAdapter;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Section;
import pl.solsano.cepe.utils.Utils;

/**
 * Klasa Fragmentu z planem zjazdu
 */


public class AgendaFragment extends Fragment {

    private ListView listView;
    private AgendaListAdapter adapter;

    private WebView adWebView;

    private LinearLayout dataLayout;
    private LinearLayout headerSectionLayout;

    private LinearLayout favoritesPlaceholderLinearLayout;

    private View header;

    /**
     * 1-based index into daysList after sorting; 1 selects the first day.
     */
    private int selectedDayPosition = 1;
    /**
     * 1-based index into sectionsAtDayList, reset to 1 whenever a day is clicked.
     */
    private int selectedSectionPosition = 1;


    // Mapy wykladow: wedlug daty oraz (dla wybranego dnia) wedlug nazwy sekcji
    private HashMap<String, ArrayList<LectureData>> lecturesByDateHashMap = new HashMap<>();
    private HashMap<String, ArrayList<LectureData>> lecturesBySectionHashMap = new HashMap<>();

    private ArrayList<String> daysList = new ArrayList<>();
    private ArrayList<Section> sectionsAtDayList = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so both lists are already loaded when
     * addLecturesToDateHashMap runs.
     */
    private ArrayList<LectureData> allLectures = new ArrayList<LectureData>(LectureData.listAll(LectureData.class));
    private ArrayList<Section> allSections = new ArrayList<Section>(Section.listAll(Section.class));



    public AgendaFragment() {
        // The day grouping is built once per fragment instance, not on each onCreateView.
        addLecturesToDateHashMap();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the maps and selected positions, across configuration
        // changes; onCreateView then rebuilds the views from that state.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);

        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        listView = (ListView) view.findViewById(R.id.lecturesListView);
        favoritesPlaceholderLinearLayout = (LinearLayout) view.findViewById(R.id.favoritesPlaceholderLinearLayout);

        // Inflated without a parent; it is attached to the list in setListView and holds the
        // section buttons.
        header = inflater.inflate(R.layout.header_lectures_listview, null);
        headerSectionLayout = (LinearLayout) header.findViewById(R.id.dateLayout);

        setAds(view);
        setDataView();

        return view;
    }


    //Reklama
    private void setAds(View view){

        // The ad is configured only when the view is created in portrait; in landscape adWebView
        // stays null, which onConfigurationChanged checks.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT){
            adWebView = (WebView) view.findViewById(R.id.webView);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setUseWideViewPort(true);
            // The ad text from resources is placed in a page with a device-width viewport, with a
            // closing script tag appended after the resource text.
            String htmlStringForWebView = "<head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                    "</head>" +
                    "<center>" + getString(R.string.adserwerscript) + "</script><center>";

            // No base or history URL is given; the content is rendered as UTF-8 HTML.
            adWebView.loadDataWithBaseURL(null, htmlStringForWebView, "text/html", "utf-8", null);
        }
    }


    //Zachowanie stanu fragmentu podczas zmiany orientacji(przejscie miedzy menu)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records which menu item this screen belongs to, under FragmentMenuId, so the host can
        // reopen the same screen.
        outState.putInt("FragmentMenuId", R.id.item_agenda);
        super.onSaveInstanceState(outState);
    }




    // Ustawienia widoku
    private void setDataView() {
        Utils.lecturersDetailDateComparator s = new Utils.lecturersDetailDateComparator();
        // Days are sorted before the buttons are built, so button i+1 and selectedDayPosition
        // refer to the sorted order. Keys are dd.MM.yy strings, so their order comes from the
        // Utils comparator, not plain string order.
        Collections.sort(daysList, s);

        // Clearing first keeps each redraw from adding a second row of day buttons.
        dataLayout.removeAllViews();


        for (int i = 0; i < daysList.size(); i++) {

            TextView textView = new TextView(getActivity());
            textView.setText(daysList.get(i));
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            // Width 0 with weight 1/size gives each day an equal share; with 4 days each weight is
            // 0.25.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 / (float)daysList.size());

            textView.setPadding(3, 7, 3, 7);

            // A single day gets a fully rounded button; two days get left and right rounded ends;
            // three or more get rounded ends with bordered buttons between them. Blue with white
            // text marks the selected day, and white with primary-coloured text marks the others.
            if (daysList.size()==1){
                textView.setBackgroundResource(R.drawable.rounded_button_blue);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }else if (daysList.size()==2){
                if (i == 0) {
                    if (selectedDayPosition == 1) {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }else{
                    if(selectedDayPosition == 2) {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }else {
                if (i == 0) {
                    if (selectedDayPosition == 1) {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                else if (i == daysList.size()-1) {
                    if (selectedDayPosition == daysList.size()) {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                else {
                    // Middle buttons compare against i+1 because positions are 1-based; for i = 2
                    // the third day is highlighted when selectedDayPosition is 3.
                    if(selectedDayPosition == i+1) {
                        textView.setBackgroundResource(R.drawable.border_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.border_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }

            // The tag carries the 1-based position that textViewDayClickListener reads back.
            textView.setTag(new Integer(i + 1));
            textView.setOnClickListener(textViewDayClickListener);

            textView.setLayoutParams(layoutParams);

                dataLayout.addView(textView);
        }

        // Zbieranie wszystkich sekcji przypisanych do wypełnionych dat
        if ((daysList.size()) >= 1)
            getSectionByDateHashMap(lecturesByDateHashMap.get(daysList.get(selectedDayPosition - 1)));
        else
            getSectionByDateHashMap(new ArrayList<>());

        // By this point sectionsAtDayList matches the selected day, or is empty when there are no
        // days, so the list below shows the placeholder.
        setListView();
    }


    //Ustawienia listy
    private void setListView() {

        // Old buttons are cleared and the header is removed before being added again, so repeated
        // redraws leave exactly one header on the list.
        headerSectionLayout.removeAllViews();
        listView.removeHeaderView(header);
        // Passing false makes the header row unselectable, so taps on it are not list item clicks.
        listView.addHeaderView(header, null, false);
        // Drops the previous day's adapter; setSectionsHeader sets a new one only when the day has
        // sections.
        listView.setAdapter(null);

        setSectionsHeader(headerSectionLayout);

    }

    // Ustawienia widoku listy
    private void setSectionsHeader(LinearLayout layout) {

        // The section click listener also calls this method directly, so it clears its own buttons
        // rather than relying on setListView to do it.
        layout.removeAllViews();

        for (int i = 0; i < sectionsAtDayList.size(); i++) {

            TextView textView = new TextView(getActivity());
            textView.setText(sectionsAtDayList.get(i).getName());
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 / (float) sectionsAtDayList.size());
            textView.setPadding(3, 7, 3, 7);


            // The same styling rules as the day buttons, driven by selectedSectionPosition.
            if (sectionsAtDayList.size()==1){
                textView.setBackgroundResource(R.drawable.rounded_button_blue);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }else if (sectionsAtDayList.size()==2){
                if (i == 0) {
                    if (selectedSectionPosition == 1) {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                else {
                    if(selectedSectionPosition == 2) {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }else {
                    if (i == 0) {
                        if (selectedSectionPosition == 1) {
                            textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    } else if (i == sectionsAtDayList.size() - 1) {
                        if (selectedSectionPosition == sectionsAtDayList.size()) {
                            textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    } else {
                        if (selectedSectionPosition == i + 1) {
                            textView.setBackgroundResource(R.drawable.border_button_blue);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            textView.setBackgroundResource(R.drawable.border_button_white);
                            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }

            }

            // The 1-based position that textViewSectionClickListener reads back.
            textView.setTag(new Integer(i + 1));
            textView.setOnClickListener(textViewSectionClickListener);
            textView.setLayoutParams(layoutParams);
            layout.addView(textView);
        }

        listView.setAdapter(null);

        // With no sections the placeholder is shown and the list keeps no adapter; otherwise the
        // selected section's lectures are loaded.
        if (sectionsAtDayList.size() > 0) {
            favoritesPlaceholderLinearLayout.setVisibility(View.GONE);
            setAdapterToListView(sectionsAtDayList.get(selectedSectionPosition - 1).getName());
        } else
            favoritesPlaceholderLinearLayout.setVisibility(View.VISIBLE);

    }


    // Metoda ustawijaca      adapter do ListView
    private void setAdapterToListView(String sectionName) {

        // The name comes from sectionsAtDayList, which holds only sections that received at least
        // one lecture, so the map has a list for it.
        ArrayList<LectureData> lectureList = lecturesBySectionHashMap.get(sectionName);
        Utils.lectureDetailDateComparator s = new Utils.lectureDetailDateComparator();
        // Sorts the map's own list in place, so the order carries over to later visits to the same
        // section.
        Collections.sort(lectureList, s);

        adapter = new AgendaListAdapter(getActivity(), lectureList);
        listView.setAdapter(adapter);
    }

    // klik na dzien
    private View.OnClickListener textViewDayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag was stored as an Integer, so the cast unboxes it.
            selectedDayPosition = (int) v.getTag();
            // A newly chosen day may have fewer sections, so the section choice returns to the
            // first one before the redraw.
            selectedSectionPosition = 1;
            setDataView();
        }
    };

    // klik na sekcje
    private View.OnClickListener textViewSectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            selectedSectionPosition = (int) v.getTag();
            // Only the section buttons and the list are rebuilt; the day row and the section map
            // stay as they are.
            setSectionsHeader(headerSectionLayout);
        }
    };


    // Metoda wypelniajaca Mape wykladów
    private void addLecturesToDateHashMap() {

        // Fresh containers let the method run again without duplicating days.
        daysList = new ArrayList<>();
        lecturesByDateHashMap = new HashMap<>();

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

        for (LectureData lecture : allLectures) {

            // Each lecture's day string is parsed by Utils and reformatted as dd.MM.yy, so
            // lectures at different times on the same date share one key.
            String key = sdf.format(Utils.convertStringToDate(lecture.getLectureDayString()).getTime());

            // The first lecture of a date creates its list and adds the key to daysList, so
            // daysList holds each date once, in first-seen order until setDataView sorts it.
            if (lecturesByDateHashMap.get(key) == null) {
                ArrayList<LectureData> list = new ArrayList<>();
                list.add(lecture);
                daysList.add(key);
                lecturesByDateHashMap.put(key, list);
            } else {
                lecturesByDateHashMap.get(key).add(lecture);
            }
        }
    }

    // Metoda wypelniajaca mape sekcji
    private void getSectionByDateHashMap(ArrayList<LectureData> list) {

        // A null list leaves sectionsAtDayList and lecturesBySectionHashMap from the previous call
        // unchanged.
        if (list == null)   return;

        // Replaced rather than cleared on each call with a non-null list.
        sectionsAtDayList = new ArrayList<>();
        lecturesBySectionHashMap = new HashMap<>();

        // Sections are checked in allSections order, and each joins sectionsAtDayList at its first
        // matching lecture, so button order follows allSections rather than the lectures.
        for (Section section : allSections) {

            for (LectureData lecture : list) {

                // The lecture id is compared as its decimal string with each of the section's ids.
                if (Arrays.asList(section.getLectureIds().split(", ")).contains("" + lecture.getLectureId())) {

                    // With lecture ids "3, 7, 12", lecture 7 matches the element "7" while lecture
                    // 17 matches none, because whole elements are compared; a section's first
                    // match creates its list.
                    if (lecturesBySectionHashMap.get(section.getName()) == null) {
                        ArrayList<LectureData> list2 = new ArrayList<>();
                        list2.add(lecture);
                        sectionsAtDayList.add(section);
                        lecturesBySectionHashMap.put(section.getName(), list2);
                    } else {
                        lecturesBySectionHashMap.get(section.getName()).add(lecture);
                    }
                }
            }
        }
    }


    // Zmiana orientacji
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only hides or shows the ad view; nothing else is rebuilt here.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d("Krko cepe", "poziomo");
            // adWebView is null when the view was created in landscape, so there is then nothing
            // to hide or show.
            if (adWebView != null)
                adWebView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d("Krko cepe", "pionowo");
            if (adWebView != null)
                adWebView.setVisibility(View.VISIBLE);
        }
    }
}
