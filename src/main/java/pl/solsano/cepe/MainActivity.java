/*
 * Main screen after login: a navigation drawer whose items swap fragments into content_frame
 * through displayView, starting on the agenda. savedInstanceFragmentId and viewIsAtHome record the
 * fragment displayView last shown; they drive state restore and the Back behaviour, which returns
 * to the agenda before leaving. Each onResume asks the server for news and recounts unread news
 * that is currently active for the drawer badge. On the first run it resets the hourly
 * SynchronizeIntent alarm, and the logout item clears app data and returns to CodeActivity.
 */
package pl.solsano.cepe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.solsano.cepe.api.RestClientFacade;
import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.menuactivities.AgendaFragment;
import pl.solsano.cepe.menuactivities.FavoriteFragment;
import pl.solsano.cepe.menuactivities.LecturersFragment;
import pl.solsano.cepe.menuactivities.MapaObiektuFragment;
import pl.solsano.cepe.menuactivities.NewsFragment;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.StaticValues;
import pl.solsano.cepe.utils.Utils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private MyApplication app;
    /**
     * Menu id of the fragment last shown, saved across recreation; the logout item never changes
     * it.
     */
    private int savedInstanceFragmentId;
    private TextView countDownTextView;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private RestClientFacade restClient;
    /**
     * True only while the agenda is shown, so Back knows whether to go home or leave.
     */
    private boolean viewIsAtHome;

    private static final int MY_PERMISSIONS_REQUEST_SDCARD = 1003;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1010;
    private List<String> listPermissionsNeeded;
    int permissionCheckSdCardWrite;
    int permissionCheckSdCardRead;
    int permissionCheckPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        app = (MyApplication)getApplication();
        pref = getSharedPreferences(getPackageName(), 0);
        editor = pref.edit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //DOMYŚLNY EKRAN
        displayView(R.id.item_agenda);
        // displayView does not update the drawer's highlight itself, so the checked item is set
        // separately.
        navigationView.setCheckedItem(R.id.item_agenda);

        // The boolean result is ignored here; at most it shows the explanation dialog.
        checkSdCardPermissions();
        deleteOldAlarmManagerAndSetNew();
    }

    /**
     * Runs only while the "firstRun" preference is missing or true; it cancels any alarm matching
     * the same service intent and request code 0, schedules a fresh one and then stores false, so
     * later launches skip it.
     */
    private void deleteOldAlarmManagerAndSetNew(){
        if(pref.getBoolean("firstRun", true)){
            Intent intent = new Intent(app.getApplicationContext(), SynchronizeIntent.class);
            PendingIntent pendingIntent = PendingIntent.getService(app.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) app.getApplicationContext().getSystemService(ALARM_SERVICE);
            // The PendingIntent matches LoadingDataActivity's alarm because intent equality
            // ignores which context built it, so this removes that alarm before the new one is
            // set.
            alarmManager.cancel(pendingIntent);
            setTimerForApiUpdate();
            // commit writes synchronously, so the flag is stored before onCreate continues.
            editor.putBoolean("firstRun", false).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new facade is created on every resume; passing null as the callback means the news
        // check reports back to no listener here.
        restClient = new RestClientFacade(this, app);
        restClient.checkNews(app.getLoadedAgendaCode(), null);
        // Counts what is in local storage at this moment, which can be before the news check just
        // started has stored anything.
        setMenuUnreadNewsCounter();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the menu id is saved; the fragment is rebuilt from it on restore.
        savedInstanceState.putInt("FragmentMenuId", savedInstanceFragmentId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null)
        {
            // A missing key yields 0, which matches no case, so only the title is reset to the app
            // name; otherwise the saved fragment replaces the agenda shown in onCreate.
            displayView(savedInstanceState.getInt("FragmentMenuId"));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back is handled in three stages: close the open drawer, otherwise return to the agenda,
        // otherwise leave.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(!viewIsAtHome){
            displayView(R.id.item_agenda);
            navigationView.setCheckedItem(R.id.item_agenda);
        } else {
            // The task goes to the background and this activity finishes, so returning to the app
            // starts a new main screen.
            moveTaskToBack(true);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        displayView(item.getItemId());
        return true;
    }

    /**
     * Creates a new fragment for the chosen item and replaces the content with it, updating
     * savedInstanceFragmentId, viewIsAtHome and the toolbar title. The logout item only opens the
     * confirmation dialog, and any unknown id shows no fragment. In both cases the title falls
     * back to the app name.
     */
    public void displayView(int viewId) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        switch (viewId) {
            case R.id.item_agenda:
                fragment = new AgendaFragment();
                savedInstanceFragmentId = R.id.item_agenda;
                title = "Agenda";
                viewIsAtHome = true;
                break;
            case R.id.item_ogloszenia:
                fragment = new NewsFragment();
                savedInstanceFragmentId = R.id.item_ogloszenia;
                title = "Ogłoszenia";
                viewIsAtHome = false;
                break;
            case R.id.item_ulubione:
                fragment = new FavoriteFragment();
                savedInstanceFragmentId = R.id.item_ulubione;
                title = "Ulubione";
                viewIsAtHome = false;
                break;
            case R.id.item_mapa:
                fragment = new MapaObiektuFragment();
                savedInstanceFragmentId = R.id.item_mapa;
                title = "Mapa obiektu";
                viewIsAtHome = false;
                break;
            case R.id.item_prelegenci:
                fragment = new LecturersFragment();
                savedInstanceFragmentId = R.id.item_prelegenci;
                title = "Prelegenci";
                viewIsAtHome = false;
                break;
            // No fragment is created here, so the current content stays while the dialog is shown.
            case R.id.item_wyjscie:
                wylogujDialog();
                break;
        }

        // A replace rather than an add, so only one menu fragment is attached at a time.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);

        // The drawer is closed on every call, including the logout case and the calls from
        // onCreate and Back.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Counts news whose flag column equals "0" and whose start and end dates surround the current
     * time, and puts that count on the announcements menu item.
     */
    public void setMenuUnreadNewsCounter()
    {
        List<News> newsList = News.find(News.class, "wyswietlone = ?", "0");
        List<News> liczba = new ArrayList<News>();

        Calendar cal = Calendar.getInstance();

        for(News n: newsList)
        {
            Calendar startNews = Utils.convertStringToDate(n.getDateStart());
            Calendar endNews = Utils.convertStringToDate(n.getDateEnd());

            // Both comparisons are strict: for a notice running 10:00–12:00, 11:00 counts, but
            // exactly 10:00 or 12:00 does not.
            if(cal.after(startNews) && cal.before(endNews))
                liczba.add(n);
        }

        setMenuCounter(R.id.item_ogloszenia, liczba.size());
    }

    /**
     * Expects the menu item to have an action view containing a TextView with id counter.
     */
    public void setMenuCounter(@IdRes int itemId, int count) {
        TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView().findViewById(R.id.counter);
        // For example, 3 shows "3"; 0 or a negative count clears the text and hides the view but
        // keeps its layout space.
        view.setText(count > 0 ? String.valueOf(count) : null);
        if(count > 0) {
            view.setVisibility(View.VISIBLE);
        }
        else
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Logout happens only on the positive button; cancel or dismissal leaves everything as it was.
     */
    protected void wylogujDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wyloguj")
                .setMessage("Czy na pewno chcesz się wylogować?\nWszystkie dane zostaną wyczyszczone.")
                .setCancelable(true)
                .setPositiveButton("Wyloguj", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Data is cleared before CodeActivity starts, so the code screen opens
                        // with no stored login.
                        Utils.clearApplicationData(app);
                        Intent i = new Intent(MainActivity.this, CodeActivity.class);
                        finish();
                        startActivity(i);
                        Toast.makeText(MainActivity.this, "Poprawnie wylogowano", Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same rule as in CodeActivity: true when permissionCheckPhone equals PERMISSION_GRANTED;
     * otherwise it queues READ_PHONE_STATE, shows the dialog and returns false.
     */
    private boolean checkSdCardPermissions(){
        listPermissionsNeeded = new ArrayList<>();

        if(permissionCheckPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            showInformationDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 101 starts anything, and that opens the scanner for a result.
        if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            if(101==requestCode){
                Intent i = new Intent(MainActivity.this, CodeScannerActivity.class);
                startActivityForResult(i, StaticValues.SCANNER_CODE);
            }
        }
    }

    private void showInformationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Zaakceptuj dostęp");
        builder.setMessage("Pozwolenie dostępu do pamięci urządzenia wymagane jest do przechowywania zdjęć i obrazków.");
        builder.setPositiveButton("Rozumiem", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request uses REQUEST_ID_MULTIPLE_PERMISSIONS with the list built by the last
                // check.
                ActivityCompat.requestPermissions(MainActivity.this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same service intent and request code as in deleteOldAlarmManagerAndSetNew, so this alarm is
     * the one a later cancel there would match.
     */
    private void setTimerForApiUpdate() {
        AlarmManager manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent myIntent = new Intent(this, SynchronizeIntent.class);
        PendingIntent pending = PendingIntent.getService(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pending);
    }
}
