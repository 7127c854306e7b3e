/*
 * Shows a launch screen that first asks the user to accept a consent notice, then moves on to the
 * next screen. onCreate opens the private "Kardiometr" preferences and calls showRodoDialog. That
 * method either shows a dialog that cannot be cancelled or, when acceptance is already stored,
 * goes straight to runApp. runApp starts one of two one-shot threads; each waits a second, opens
 * MainActivity or CodeActivity and finishes this activity. setTimerForApiUpdate schedules an
 * hourly synchronization service through AlarmManager.
 */
package pl.solsano.cepe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.utils.MyApplication;

public class SplashScreen extends Activity {

    private MyApplication app;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Preference key that records whether the consent dialog was accepted; once it is true, later
     * launches skip the dialog.
     */
    private static final String RODO_ACCEPTED = "RODO_ACCEPTED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        app = (MyApplication) getApplication();

        prefs = getSharedPreferences("Kardiometr", MODE_PRIVATE);
        // The editor is kept in a field so the dialog's click handler can commit the acceptance
        // flag.
        editor = prefs.edit();

        showRodoDialog();
    }

    /**
     * Goes to MainActivity only when the user is logged in and at least one Header row is stored;
     * with no login or zero headers it goes to CodeActivity. Each Thread can be started only once,
     * so this must run at most once per activity instance.
     */
    private void runApp() {
        List<Header> headers = Header.listAll(Header.class);

        if (app.isUserLoggedToAgendaCorrectly() && headers.size()>0) {
            timerApp.start();
        } else {
            timerCepeCode.start();
        }
    }

    /**
     * Waits one second off the main thread, then opens CodeActivity. The navigation sits in
     * finally, so it still happens if the sleep is interrupted, and finish drops the splash from
     * the back stack.
     */
    private Thread timerCepeCode = new Thread() {
        public void run() {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                Intent intent = new Intent(SplashScreen.this, CodeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };


    private Thread timerApp = new Thread() {
        public void run() {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Runs SynchronizeIntent every hour, starting now. RTC alarms do not wake the device. Request
     * code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent, so a repeated call replaces
     * the earlier alarm rather than adding a second one.
     */
    private void setTimerForApiUpdate() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intentSynchronize = new Intent(this, SynchronizeIntent.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentSynchronize, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    private void showRodoDialog() {
        if(!prefs.getBoolean(RODO_ACCEPTED, false)) {

            View rodoLayout = getLayoutInflater().inflate(R.layout.dialog_rodo_perm, null);
            final TextView textViewMessage = (TextView) rodoLayout.findViewById(R.id.textViewMessage);
            textViewMessage.setText(Html.fromHtml(getString(R.string.rodo_information)));


            final CheckBox checkBox = (CheckBox) rodoLayout.findViewById(R.id.checkBox);

            // The positive button gets a null listener here and a real one after show, because
            // getButton returns the button only once the dialog is shown. The custom listener
            // keeps the dialog open while the box is unchecked.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Powiadomienie")
                    .setView(rodoLayout)
                    .setPositiveButton("Rozumiem", null)
                    .show();

            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());

            // The accept button stays enabled until the box first changes, which is why the click
            // handler checks the box again.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                    } else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.6f);
                    }
                }
            });

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()) {
                        alertDialog.dismiss();
                        // commit writes synchronously, so the flag is stored before runApp
                        // navigates away.
                        editor.putBoolean(RODO_ACCEPTED, true).commit();
                        runApp();

                    } else {
                        Toast.makeText(SplashScreen.this, "Zaakceptowaniue warunków jest wymagane", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else {
            runApp();
        }
    }
}
