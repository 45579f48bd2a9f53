/*
 * Robolectric test for PermissionsActivity. It checks that the activity requests storage access,
 * that a denial shows an explaining dialog whose button opens the app's settings page, that a
 * grant finishes the activity, and that a new instance opened with the permission already held
 * finishes at once.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PermissionsActivityTest extends BackendTest {
    /**
     * The single permission the activity is expected to request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void asksForStorageExplainsADenialAndFinishesOnceGranted() {
        PermissionsActivity a = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        Button button = a.findViewById(R.id.permissions_button_cam);
        assertEquals("give access", button.getText().toString());

        // Clears earlier starts so the next started activity read below is the one the dialog's
        // button opens.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogMessage().contains("needs the storage permission to share modules"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's click handler run before the started activity is read.
        idle(10);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the settings screen at this app's own details page.
        assertEquals("package:com.calbevan.lapz", settings.getDataString());
        assertFalse(a.isFinishing());

        // Granting on the shadow application as well means a later permission check reports it as
        // held.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("access granted", button.getText().toString());
        assertTrue(a.isFinishing());

        // Already granted: it finishes as it opens.
        assertTrue(Robolectric.buildActivity(PermissionsActivity.class).setup().get().isFinishing());
    }
}
