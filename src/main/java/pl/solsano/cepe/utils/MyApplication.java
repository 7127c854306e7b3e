/*
 * Holds app-wide state and is reachable through a static instance that onCreate sets, after
 * starting Crashlytics and opening a private SharedPreferences file named after the package. The
 * room list, selected agenda, selected room and sync flag live only in memory and are lost when
 * the process ends. The login flag and loaded agenda code are written to preferences and read back
 * from there. getInstance returns null, and the preference methods cannot work, until onCreate has
 * run.
 */
package pl.solsano.cepe.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.orm.SugarApp;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import pl.solsano.cepe.objects.Agenda;
import pl.solsano.cepe.objects.Room;

public class MyApplication extends SugarApp {

    /**
     * Assigned in onCreate, so it is null before the platform creates the application.
     */
    private static MyApplication instance;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private List<Room> roomsList;
    private Agenda selectedAgenda;
    private boolean userLoggedToAgendaCorrectly = false;
    private String loadedAgendaCode;
    /**
     * -1 means no room has been selected yet.
     */
    private Integer selectedRoomId = -1;
    private boolean apiSynchronizeRun = false;

    public MyApplication(){
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Log.i("PIFA","onCreate MyApplication.java");
        instance = this;
        pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        editor = pref.edit();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Removes every key in the preference file, including the login flag and the loaded agenda
     * code; does nothing if onCreate has not yet created the editor.
     */
    public void clearAllPreferences() {
        if (editor != null)
        editor.clear().commit();
    }

    public Integer getSelectedRoomId() {
        return selectedRoomId;
    }

    public void setSelectedRoomId(Integer selectedRoomId) {
        this.selectedRoomId = selectedRoomId;
    }

    public List<Room> getRoomsList() {
        return roomsList;
    }

    public void setRoomsList(List<Room> roomsList) {
        this.roomsList = roomsList;
    }

    public Agenda getSelectedAgenda() {
        return selectedAgenda;
    }

    public void setSelectedAgenda(Agenda selectedAgenda) {
        this.selectedAgenda = selectedAgenda;
    }

    public boolean isApiSynchronizeRun() {
        return apiSynchronizeRun;
    }

    public void setApiSynchronizeRun(boolean apiSynchronizeRun) {
        this.apiSynchronizeRun = apiSynchronizeRun;
    }

    /**
     * Reads the stored value rather than the field, so the answer survives a restart; false when
     * never set or after clearAllPreferences.
     */
    public boolean isUserLoggedToAgendaCorrectly() {
        return pref.getBoolean("userLoggedToAgendaCorrectly", false);
    }

    /**
     * Stores the flag and the code together, each with its own synchronous commit.
     */
    public void setUserLoggedToAgendaCorrectly(boolean userLoggedToAgendaCorrectly,String code) {
        this.userLoggedToAgendaCorrectly = userLoggedToAgendaCorrectly;
        editor.putBoolean("userLoggedToAgendaCorrectly", userLoggedToAgendaCorrectly).commit();
        setLoadedAgendaCode(code);
    }

    /**
     * Returns an empty string when no code has been stored.
     */
    public String getLoadedAgendaCode() {
        return pref.getString("loadedAgendaCode", "");
    }

    public void setLoadedAgendaCode(String loadedAgendaCode) {
        this.loadedAgendaCode = loadedAgendaCode;
        editor.putString("loadedAgendaCode",loadedAgendaCode).commit();
    }
}
