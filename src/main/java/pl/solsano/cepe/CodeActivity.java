/*
 * Entry screen where the user either types an agenda code or scans one, and both paths hand the
 * code to LoadingDataActivity under the "code" extra and then close this screen. The typed path is
 * gated by checkSdCardPermissions, which may show a dialog that requests permissions with
 * REQUEST_ID_MULTIPLE_PERMISSIONS. The scan path is gated by checkCameraPermission, which requests
 * the camera with code 101, and then launches CodeScannerActivity for a result. When a permission
 * is granted, onRequestPermissionsResult resumes the step that was blocked, so the user does not
 * have to tap again.
 */
package pl.solsano.cepe;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.api.RestCallback;
import pl.solsano.cepe.utils.MyApplication;
import pl.solsano.cepe.utils.StaticValues;

public class CodeActivity extends AppCompatActivity implements RestCallback{
    private MyApplication app;
    private SharedPreferences pref;
    private Context context;
    private ActionBar actionBar;
    private EditText edit;
    public RelativeLayout spinnerLayout;

    private TextView version;
    private PackageInfo pInfo = null;

    private Button btNext;
    private Button btSkanujKod;

    private static final int MY_PERMISSIONS_REQUEST_SDCARD = 1003;
    /**
     * Request code that ties the dialog's permission request to onRequestPermissionsResult, which
     * then replays the btNext click.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1010;

    /**
     * Rebuilt on each checkSdCardPermissions call; the dialog button reads it later, so it
     * requests whatever the latest check collected.
     */
    private List<String> listPermissionsNeeded;
    int permissionCheckSdCardWrite;
    int permissionCheckSdCardRead;
    int permissionCheckPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        context = this;
        app = (MyApplication) getApplication();
        // Mode 0 is private mode; the file is named after the package, the same name MainActivity
        // opens.
        pref = getSharedPreferences(getPackageName(), 0);
        spinnerLayout = (RelativeLayout) findViewById(R.id.progrsslayout);
        version = (TextView) findViewById(R.id.versionText);
        // Must run after the version view is looked up above, since setVersion writes into it.
        setVersion();
        setListeners();
    }

    /**
     * Shows "v " plus the installed versionName, e.g. "1.3.1" becomes "v 1.3.1"; if the lookup
     * throws, the label keeps whatever text the layout gave it.
     */
    private void setVersion() {
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            version.setText("v " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds both buttons and the code field; the click handlers read the field only when clicked,
     * so it is not read while the listeners are set up.
     */
    private void setListeners() {
        btNext = (Button) findViewById(R.id.buttonWejdz);
        btSkanujKod = (Button) findViewById(R.id.buttonZeskanujKod);
        edit = (EditText) findViewById(R.id.editText);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check returns false, a permission dialog is pending, and a later grant
                // re-triggers this click through performClick.
                if(checkSdCardPermissions()){
                    Intent i = new Intent(CodeActivity.this, LoadingDataActivity.class);
                    // The text is passed exactly as typed, including an empty string;
                    // LoadingDataActivity sends it to the server check.
                    i.putExtra("code", edit.getText().toString());
                    startActivity(i);
                    // Finishing here keeps Back on the next screen from returning to code entry.
                    finish();
                }
            }
        });

        btSkanujKod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkCameraPermission()){
                    Intent i = new Intent(CodeActivity.this, CodeScannerActivity.class);
                    // SCANNER_CODE lets onActivityResult tell the scanner's reply apart from other
                    // results.
                    startActivityForResult(i, StaticValues.SCANNER_CODE);
                }
            }
        });
    }

    private void initHandlers() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code is ignored, leaving the user on this screen.
        if (requestCode == StaticValues.SCANNER_CODE && resultCode == Activity.RESULT_OK)
        {
            String result=data.getStringExtra("ReturnedCode");
            Log.d("Zenek cepe", result + "");
            Intent i = new Intent(CodeActivity.this, LoadingDataActivity.class);
            // Uses the same "code" key as the typed path, so LoadingDataActivity treats scanned
            // and typed codes alike.
            i.putExtra("code", result);
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns true only when the camera is already granted; otherwise it requests it and returns
     * false, and the grant arrives in onRequestPermissionsResult under code 101.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(CodeActivity.this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {

                Log.d("Zenek maxigrago", "checkPermissionAndStart - we should show some explanation for user here");

                // The literal 101 must match the check in onRequestPermissionsResult, or a grant
                // would not open the scanner.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        101);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        101);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns true when permissionCheckPhone equals PERMISSION_GRANTED; otherwise it queues
     * READ_PHONE_STATE, shows the explanation dialog and returns false so the caller waits.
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
        // Only the first grant result is inspected; a denial does nothing, so the user stays on
        // this screen.
        if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            if(101==requestCode){
                Intent i = new Intent(CodeActivity.this, CodeScannerActivity.class);
                startActivityForResult(i, StaticValues.SCANNER_CODE);
            }else if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS){
                // Replaying the click re-runs checkSdCardPermissions before LoadingDataActivity is
                // started.
                btNext.performClick();
            }
        }
    }

    /**
     * The request is sent only when the user taps the positive button; cancelling the dialog
     * leaves nothing requested.
     */
    private void showInformationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Zaakceptuj dostęp");
        builder.setMessage("Pozwolenie dostępu do pamięci urządzenia wymagane jest do przechowywania zdjęć i obrazków");
        builder.setPositiveButton("Rozumiem", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the current list to an array at tap time, using the list built by the
                // most recent check.
                ActivityCompat.requestPermissions(CodeActivity.this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onApiTaskDone(ApiTask task, Boolean result, String message) {

    }
}
