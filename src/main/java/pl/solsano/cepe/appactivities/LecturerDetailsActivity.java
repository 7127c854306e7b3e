/*
 * Shows one lecturer's details: the record is loaded by the id passed in the launching intent,
 * then name, photo, description, e-mail and an agenda list are filled from it. The lecturer's
 * lecture ids are looked up as LectureData rows and grouped by day label in lecturesHashMap, and
 * the sorted labels in daysStringList become a row of tappable day tabs in the list header.
 * Tapping a tab stores its position in selectedDayPosition, swaps the list adapter to that day's
 * lectures and redraws the tabs to move the highlight. An ad web view is set up only when the
 * screen starts in portrait.
 */
package pl.solsano.cepe.appactivities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pl.solsano.cepe.R;
import pl.solsano.cepe.adapters.LecturerDetailsListAdapter;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.utils.Utils;

public class LecturerDetailsActivity extends AppCompatActivity {
    private Lecturer lecturer;
    private long lecturerId = -1;
    private TextView tittle;
    private TextView description;
    private TextView txtEmail;
    private CircleImageView lecturerImageView;
    private TextView txtEmailLabel;
    private ListView lecturerAgendaList;
    private List<LectureData> lectureList;
    private View header;
    private LinearLayout dateLayout;
    private List<String> daysStringList;
    /**
     * Keys are day labels built in getData. Each key also appears exactly once in daysStringList,
     * so a tab position always maps back to a list here.
     */
    private HashMap<String, List<LectureData>> lecturesHashMap;
    /**
     * 1-based position in daysStringList of the highlighted tab. Starting at 1 matches getData,
     * which first shows the lectures of the first day after sorting.
     */
    private int selectedDayPosition = 1;
    private LecturerDetailsListAdapter lecturerDetailsListAdapter;
    private WebView adWebView;

    /**
     * Bundle.getLong returns 0 for a missing key, not -1, so only an explicit -1 skips the lookup.
     * Any exception while loading or building the views, including a non-numeric lecture id parsed
     * in getData, ends the screen with the same error toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lecturer_details);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                lecturerId = extras.getLong("LecturerId");
                if (lecturerId != -1) {
                    lecturer = Lecturer.findById(Lecturer.class, lecturerId);
                }
                // Null here means either the id was -1 or no row matched. The return keeps
                // initViews from reading fields of a missing lecturer.
                if (lecturer == null) {
                    Toast.makeText(this, "Nie udało się wczytać szczegółów prowadzącego.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                initViews();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Nie udało się wczytać szczegółów prowadzącego.", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void initViews() {
        tittle = (TextView) findViewById(R.id.textViewTittle);
        description = (TextView) findViewById(R.id.textViewDescription);
        txtEmail = (TextView) findViewById(R.id.textViewKontakt);
        txtEmailLabel = (TextView) findViewById(R.id.textView14);
        lecturerAgendaList = (ListView) findViewById(R.id.lecturerAgendaList);
        // adWebView stays null when the activity starts in landscape, which is why
        // onConfigurationChanged checks it before use.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adWebView = (WebView) findViewById(R.id.webView);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            adWebView.getSettings().setUseWideViewPort(true);
            String html = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><center>" + getString(R.string.adserwerscript) + "</script><center>";
            adWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        lecturerImageView = (CircleImageView) findViewById(R.id.lecturerImageView);
        setImageResource(lecturerImageView, lecturer.getImage());
        // The title prefix is added only when non-empty, e.g. title T, name N and surname S give
        // "T N S", otherwise "N S".
        if (lecturer.getTitle() != null && !lecturer.getTitle().isEmpty()) {
            tittle.setText(lecturer.getTitle() + " " + lecturer.getName() + " " + lecturer.getSurname());
        }else {
            tittle.setText(lecturer.getName() + " " + lecturer.getSurname());
        }
        // GONE rather than INVISIBLE, so an empty description or e-mail takes no space in the
        // layout.
        if (lecturer.getDescription() != null && !lecturer.getDescription().isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(lecturer.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        if (lecturer.getEmail() != null && !lecturer.getEmail().isEmpty()) {
            txtEmail.setVisibility(View.VISIBLE);
            txtEmailLabel.setVisibility(View.VISIBLE);
            txtEmail.setText(lecturer.getEmail());
        } else {
            txtEmail.setVisibility(View.GONE);
            txtEmailLabel.setVisibility(View.GONE);
        }

        // Order matters: setListView builds one tab per entry of daysStringList, which getData
        // fills.
        getData();
        setListView();
    }

    private void getData() {
        daysStringList = new ArrayList<>();
        // Ids are comma-separated and trimmed. An empty string splits into one empty entry, which
        // is skipped.
        List<String> lectureIdStringList = Arrays.asList(lecturer.getLectureIdStringList().split(","));
        lecturesHashMap = new HashMap<>();
        for (String string : lectureIdStringList) {
            if (string.trim().isEmpty()) continue;
            int lectureId = Integer.parseInt(string.trim());
            // Only the first matching row is used, and ids with no row are skipped without a tab
            // or list entry.
            List<LectureData> lectureDataList = LectureData.find(LectureData.class, " lecture_id = ?", "" + lectureId);
            if (lectureDataList.size() > 0) {
                LectureData lectureData = lectureDataList.get(0);
                Calendar calendar = Utils.convertStringToDate(lectureData.getLectureDayString());
                // The label is the lecture day as two-digit day, month and year joined by dots, so
                // lectures on the same calendar day share one key whatever their time.
                String dayString = new SimpleDateFormat("dd.MM.yy").format(calendar.getTime());
                // The first lecture of a day creates its list and adds the label once, so
                // daysStringList holds no duplicates. Later lectures of that day are appended to
                // the existing list.
                if (lecturesHashMap.get(dayString) == null) {
                    List<LectureData> list = new ArrayList<>();
                    list.add(lectureData);
                    lecturesHashMap.put(dayString, list);
                    daysStringList.add(dayString);
                } else {
                    lecturesHashMap.get(dayString).add(lectureData);
                }

            }

        }
        Log.d("", "");
        // With no lectures found, no adapter is set and setHeader adds no tabs.
        if (daysStringList.size() > 0) {
            Utils.lecturersDetailDateComparator dateComparator = new Utils.lecturersDetailDateComparator();
            Collections.sort(daysStringList, dateComparator);

            List<LectureData> firstLectureList = lecturesHashMap.get(daysStringList.get(0));
            // Sorts the stored list in place, so the map keeps the sorted order for later clicks.
            Collections.sort(firstLectureList, new Utils.lectureDetailDateComparator());
            lecturerDetailsListAdapter = new LecturerDetailsListAdapter(this, firstLectureList);
            lecturerAgendaList.setAdapter(lecturerDetailsListAdapter);

        }
    }


    private void setListView() {
        header = getLayoutInflater().inflate(R.layout.header_lecturer_details, null);
        dateLayout = (LinearLayout) header.findViewById(R.id.dateLayout);
        setHeader(dateLayout);
        // Passing false for isSelectable keeps the tab row from acting as a clickable list item.
        lecturerAgendaList.addHeaderView(header, null, false);
    }

    private void setHeader(LinearLayout dateLayout) {
        // Called again after every tab click; without clearing, each redraw would append a second
        // set of tabs.
        dateLayout.removeAllViews();
        int count = daysStringList.size();
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(this);
            textView.setText(daysStringList.get(i));
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Zero width with weight 1/count splits the row evenly, e.g. 4 days give each tab
            // weight 0.25.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f / count);
            textView.setPadding(10, 7, 10, 7);
            // A single day gets a fully rounded blue tab, always drawn as selected.
            if (count == 1) {
                textView.setBackgroundResource(R.drawable.rounded_button_blue);
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else if (count == 2) {
                if (i == 0) {
                    if (selectedDayPosition == 1) {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    if (selectedDayPosition == 2) {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            } else {
                if (i == 0) {
                    if (selectedDayPosition == 1) {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        textView.setBackgroundResource(R.drawable.rounded_left_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                } else if (i == count - 1) {
                    if (selectedDayPosition == count) {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        textView.setBackgroundResource(R.drawable.rounded_right_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    if (selectedDayPosition == i + 1) {
                        textView.setBackgroundResource(R.drawable.border_button_blue);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        textView.setBackgroundResource(R.drawable.border_button_white);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }

            }
            // tag holds the 1-based day position
            textView.setTag(new Integer(i + 1));
            textView.setOnClickListener(textViewClickListener);

            textView.setLayoutParams(params);
            dateLayout.addView(textView);
        }
    }

    private View.OnClickListener textViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in setHeader is 1-based, so subtracting 1 gives the index into
            // daysStringList.
            selectedDayPosition = (int) v.getTag();

            List<LectureData> lecturesOfDay = lecturesHashMap.get(daysStringList.get(selectedDayPosition - 1));
            Collections.sort(lecturesOfDay, new Utils.lectureDetailDateComparator());
            // A new adapter is built on each click. The header added once in setListView stays on
            // the list.
            lecturerDetailsListAdapter = new LecturerDetailsListAdapter(LecturerDetailsActivity.this, lecturesOfDay);
            lecturerAgendaList.setAdapter(lecturerDetailsListAdapter);
            // Redrawn so the highlight follows the new selectedDayPosition.
            setHeader(dateLayout);


        }

    };

    /**
     * Looks first for a cached copy in the app's image directory under the file name taken from
     * imgUrl. Otherwise it loads apiurl plus imgUrl through Picasso with a grey placeholder, or
     * shows the placeholder alone when imgUrl is null or empty. Both Picasso paths resize to
     * 150x150 and centre-crop.
     */
    public void setImageResource(ImageView itemImage, final String imgUrl) {
        File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/image/");
        String name = Utils.getNameFromFile(imgUrl);
        File image = new File(file.getPath() + "/" + name);
        // With an empty name the path points at the image directory itself, which can exist, so
        // the name check keeps that directory from being loaded as a picture.
        if (image.exists() && !name.equals("")) {
            Picasso picasso = Picasso.with(this);
            picasso.load(image).resize(150, 150).centerCrop().into(itemImage);
        } else {
            String newImg = getString(R.string.apiurl) + imgUrl;
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Picasso picasso = Picasso.with(this);
                picasso.load(newImg).placeholder(R.drawable.human_grey).resize(150, 150).centerCrop().into(itemImage);
            } else {
                itemImage.setImageResource(R.drawable.human_grey);
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Android calls this instead of recreating the activity only for changes the activity declares
     * it handles. The ad is hidden in landscape and shown in portrait. If the screen started in
     * landscape, adWebView is null and nothing appears after rotating.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Dev cepe", "poziomo");
            if (adWebView != null) {
                adWebView.setVisibility(View.GONE);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("Dev cepe", "pionowo");
            if (adWebView != null) {
                adWebView.setVisibility(View.VISIBLE);
            }
        }
    }
}
