/*
 * Options screen with four rows, each opening another activity through one shared click handler.
 * On creation it inflates the layout, applies the font, wires the rows, sets the action bar, and
 * requests the unread count. It stops the Utilities scheduler when destroyed.
 */
package com.calbevan.lapz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.Utilities;

public class SearchMainActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.sendTracker("Options");

        View view = LayoutInflater.from(this).inflate(R.layout.activity_search_main, null, false);
        setContentView(view);
        Utilities.overrideFonts(this, view, "MuseoSans_500.otf");

        initializeScreen();

        initializeActionBar();
        Utilities.getUnreadCount(this);
    }


    private void initializeActionBar() {
        Utilities.setActionBarDefaultProperties(this, "options");
    }

    private void initializeScreen() {
        RelativeLayout rel_featured = findViewById(R.id.rel_featured);
        RelativeLayout rel_institutions = findViewById(R.id.rel_institutions);
        RelativeLayout rel_say_hello = findViewById(R.id.rel_say_hello);
        RelativeLayout rel_more = findViewById(R.id.rel_more);

        rel_featured.setOnClickListener(this);
        rel_institutions.setOnClickListener(this);
        rel_say_hello.setOnClickListener(this);
        rel_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_featured:
                startActivity(new Intent(this, SearchFeaturedModulesActivity.class));
                break;
            case R.id.rel_institutions:
                startActivity(new Intent(this, SearchInstituteActivity.class));
                break;
            case R.id.rel_say_hello:
                // Only this row finishes the options screen first, so it is not left under
                // SayHelloActivity; the other rows keep it in the back stack.
                finish();
                startActivity(new Intent(this, SayHelloActivity.class));
                break;
            case R.id.rel_more:
                startActivity(new Intent(this, DashBoardMyProfileActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction of this screen, including the finish() from the say-hello row.
        Utilities.shutDownScheduler();
    }

}
