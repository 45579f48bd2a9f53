/*
 * Asks for the external-storage write permission in a window half the screen high, and closes
 * itself once that permission is held. updateButtons checks the grant and updates the button, and
 * it runs on create, on every resume and after the permission result. If the request is denied or
 * interrupted, a dialog offers the app's system settings page, and onResume rechecks when the user
 * comes back.
 */
package com.calbevan.lapz.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevan.lapz.R;

public class PermissionsActivity extends BaseActivity {

    Button cameraButton;

    /**
     * Only REQUEST_CAMERA is used, as the code for the storage request; explainPermission picks
     * its message by that code.
     */
    public final static int REQUEST_EXTERNAL = 36;
    public final static int REQUEST_CAMERA = 37;
    private int requestCode;

    private static final String TAG = "permissions activity";

    @Override
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);

        double factorHeight = 0.5;

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;

        // The window height is half the screen's pixel height, so a 1920 px screen gives a 960 px
        // tall window at full width.
        double newHeight = screenHeight * factorHeight;

        setContentView(R.layout.alert_permissions);

        // setLayout is applied after setContentView so that the size sticks to the inflated
        // window.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) newHeight );

        this.requestCode = REQUEST_CAMERA;
        String[] permissions = new String[1];

        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The answer arrives asynchronously in onRequestPermissionsResult under this code. If the
        // permission is already held, the system answers without showing a prompt.
        ActivityCompat.requestPermissions(this, permissions, requestCode);

        this.cameraButton = findViewById(R.id.permissions_button_cam);
        this.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // If the permission is already held, this call finishes the activity straight away.
        this.updateButtons();
    }

    // Also refreshed on return from the app's settings page, where the permission may be given.
    @Override
    protected void onResume() {
        super.onResume();
        this.updateButtons();
    }

    //check if the necessary permissions have been set by the user
    public void updateButtons() {
        // Any state other than PERMISSION_DENIED counts as granted.
        boolean cameraPermissionGiven = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
        boolean permissionsAllGiven = false;

        if (cameraPermissionGiven) {
            permissionsAllGiven = true;
            this.cameraButton.setEnabled(false);
            this.cameraButton.setText("access granted");
        } else {
            this.cameraButton.setEnabled(true);
            this.cameraButton.setText("give access");
        }

        if (permissionsAllGiven) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] permissions, int[] grantResults) {

        // This runs first and may finish the activity. The dialog checks below still run after it.
        this.updateButtons();

        if (_requestCode != this.requestCode) {
            Log.d(TAG, "Wrong results code");
        } else {
            // An empty grantResults array means the request was interrupted, for example when the
            // prompt was dismissed, so it is treated as a denial.
            if (grantResults.length == 0) {
                //if the interaction is interrupted, nothing is given in input
                explainPermission(_requestCode);
            } else {
                // The first denied entry shows the dialog once and stops the loop.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        explainPermission(_requestCode);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a Dialog explaining the necessity to enable a specific permission to be able to use some functionalities of the application
     * @param _requestCode is used to select a particular permission from the Permission Dialog
     */
    public void explainPermission(int _requestCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsActivity.this);

        String message = "";

        // An unknown request code leaves the message empty, so the dialog shows only the Settings
        // button.
        switch(_requestCode) {
            case REQUEST_CAMERA :
                message = "Thumbroll needs the storage permission to share modules. Enable permissions in the settings.";
                break;
            default:
                break;
        }
        builder.setMessage(message);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package string must equal this app's package name, or the settings page
                // opened will belong to another app or fail to open.
                i.setData(Uri.parse("package:" + "com.calbevan.lapz"));
                startActivity(i);
            }
        });
        // Dismissing the dialog without opening settings leaves the activity open with the "give
        // access" button enabled.
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
