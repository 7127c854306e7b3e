package pl.solsano.cepe.asynctask;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import pl.solsano.cepe.api.SynchronizeIntent;

/**
 * Klasa BootReceiver star uslugi synchronizujacej dane z serterem po ponownym uruchomieniu telefonu.
 */

public class BootReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Krko cepe", "BootReceiver started...");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent in = new Intent(context, SynchronizeIntent.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every boot, so
        // setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
        // Wall-clock RTC alarm, first run immediately, then every hour; RTC does not wake the
        // device, so a run due during sleep waits until the device wakes.
        am.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pi);
    }
}
