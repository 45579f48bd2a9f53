/*
 * Activity that only performs the base onCreate and sets no layout of its own.
 */
package com.calbevan.lapz.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
