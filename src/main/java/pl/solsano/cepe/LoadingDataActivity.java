/*
 * Validates an agenda code received in the "code" extra by calling
 * RestClientFacade.checkAgendaCode, and then routes the user according to the callback. A
 * successful GET_JSON schedules an hourly SynchronizeIntent alarm, records the login in
 * MyApplication and opens MainActivity. A RETURN_CONFERENCE_IMAGE with a non-empty message shows
 * that image, taken from a cached file if one exists and otherwise loaded from the path with
 * Picasso. Any other failure shows the message and sends the user back to CodeActivity.
 */
package pl.solsano.cepe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;

import pl.solsano.cepe.api.RestCallback;
import pl.solsano.cepe.api.RestClientFacade;
import pl.solsano.cepe.api.SynchronizeIntent;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.Utils;

public class LoadingDataActivity extends AppCompatActivity implements RestCallback {
    private MyApplication app;
    private String code;

    RestClientFacade restClient;
    private ImageView imageViewConferenceImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_data);
        app = (MyApplication) getApplication();
        Bundle extras = getIntent().getExtras();
        // Without extras no check is started, so the screen stays on the loading layout.
        if (extras != null) {
            code = extras.getString("code");
            restClient = new RestClientFacade(this, app);
            restClient.checkAgendaCode(code, this);
        }
        imageViewConferenceImage = (ImageView)findViewById(R.id.imageViewConferenceImage);
    }

    @Override
    public void onApiTaskDone(ApiTask task, Boolean result, String message) {
        // Branch order matters: a RETURN_CONFERENCE_IMAGE with a non-empty message always reaches
        // the image branch, even when result is false.
        if (task == ApiTask.GET_JSON && result) {
            setTimerForApiUpdate();
            app.setUserLoggedToAgendaCorrectly(true, code);

            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else if (task == ApiTask.RETURN_CONFERENCE_IMAGE && (message != null && !message.isEmpty())){
            setConferenceImageResource(imageViewConferenceImage, message);
        }
        else if(!result){
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, CodeActivity.class);
            startActivity(i);
            finish();
        }
    }
    /**
     * Looks in filesDir/image/ for a file with the name Utils.getNameFromFile derives from
     * photoPath, and decodes it if it exists; otherwise photoPath itself is handed to Picasso.
     */
    public void setConferenceImageResource(final ImageView img, String photoPath){
        File parentFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/image/");
        String finame = Utils.getNameFromFile(photoPath);
        String metaModelName = parentFile.getPath() + "/" + finame;
        File myFile = new File(metaModelName);
        if (myFile.exists()){
            img.setImageBitmap(BitmapFactory.decodeFile(myFile.getAbsolutePath()));
        }
        else{
            Picasso.with(this).load(photoPath).into(img);
        }

    }

    private void setTimerForApiUpdate() {
        AlarmManager manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent myIntent = new Intent(this, SynchronizeIntent.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent as MainActivity
        // builds, so registering it again replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pending = PendingIntent.getService(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run is due immediately, and later runs follow about every hour; RTC_WAKEUP
        // wakes the device for each one.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pending);

    }
}
