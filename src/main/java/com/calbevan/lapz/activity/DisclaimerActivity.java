/*
 * Shows a disclaimer screen that can be left only through its Close or OK button, both of which
 * finish the activity.
 */
package com.calbevan.lapz.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calbevan.lapz.R;

public class DisclaimerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        findViewById(R.id.disclaimer_btn_Close).setOnClickListener(this);
        findViewById(R.id.disclaimer_btn_ok).setOnClickListener(this);
    }


    /**
     * Left empty so that the system Back button cannot dismiss the disclaimer.
     */
    @Override
    public void onBackPressed() {

    }

    public void close() {
        finish();
    }

    /**
     * Both buttons end the same way.
     */
    @Override
    public void onClick(View v) {
        close();
    }
}
