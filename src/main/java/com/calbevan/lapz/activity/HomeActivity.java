/*
 * Hosts the main screen: a four-page pager whose own touch handling is switched off, so pages
 * change only through a custom tab strip and the fragment callbacks handled here. Explore,
 * carousel and search selections all end in openModule, which starts ModuleActivity with a project
 * name. Category and topic picks start TopicCategoryListActivity. Back presses step the pager down
 * one page at a time until page 0, where a second press within three seconds leaves. A popup
 * counter kept in the tutorialsPref preferences is logged on start and set to -1 once the
 * subscription popup is touched.
 */
package com.calbevan.lapz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.HomePagerAdapter;
import com.calbevan.lapz.customclasses.NonSwipeViewPager;
import com.calbevan.lapz.customclasses.ParseSliderModuleList;
import com.calbevan.lapz.fragments.BookmarkFragment;
import com.calbevan.lapz.fragments.ExploreCarouselFragment;
import com.calbevan.lapz.fragments.ExploreFragment;
import com.calbevan.lapz.fragments.ProfileFragment;
import com.calbevan.lapz.fragments.SearchFragment;
import com.calbevan.lapz.utils.Utilities;

public class HomeActivity extends BaseFragmentActivity implements ExploreCarouselFragment.OnExploreCarouselFragmentInteractionListener,
        ExploreFragment.OnExploreFragmentInteractionListener, SearchFragment.OnSearchFragmentInteractionListener,
        ProfileFragment.OnProfileFragmentInteractionListener, BookmarkFragment.OnBookmarkFragmentListener {

    /**
     * Assigned in init(), so every callback that moves pages relies on onCreate having run first.
     */
    private NonSwipeViewPager viewPager = null;
    /**
     * Tab titles shown under each icon; the bookmark tab uses its own literal text instead of
     * TAB_BOOKMARK.
     */
    private static final String TAB_EXPLORE = "explore";
    private static final String TAB_SEARCH = "search";
    private static final String TAB_PROFILE = "profile";
    private static final String TAB_BOOKMARK = "bookmark";
    /**
     * Double-back-to-exit flag: 0 means the next back press on page 0 only warns, 1 means it
     * exits; it falls back to 0 three seconds after being set.
     */
    private int shouldExit = 0;
    /**
     * Preference key shared by onStart, which reads it with a default of 0, and showPopup, which
     * writes -1.
     */
    private static final String POPUP_COUNT = "popup_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Send screen name to the tracker
        super.sendTracker("Home Page");

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated into a local view rather than by resource id so the same root can be passed to
        // the font override below.
        View view = inflater.inflate(R.layout.activity_home, null, false);
        setContentView(view);

        Utilities.overrideFonts(this, view, "MuseoSans_500.otf");

        init();
    }

    private void init() {
        //Pager for the dashboard
        viewPager = findViewById(R.id.home_layout_pager);
        // Pages are indexed 0 to 3 in the order the tabs are added in initTab: explore, search,
        // bookmarks, profile.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), this));
        viewPager.setCurrentItem(0, true);
        // Returning true consumes every touch on the pager, so swipes never reach it and only
        // setCurrentItem calls change the page.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //View does not change on touch
                return true;
            }
        });

        //Tab for the dashboard
        TabLayout tabLayout = findViewById(R.id.home_layout_tab);
        // Links tab selection to pager paging; initTab then replaces the tabs this call creates
        // with custom views, keeping the same order.
        tabLayout.setupWithViewPager(viewPager);
        initTab(tabLayout, viewPager);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only read and logged here; a value of -1 means the popup has been touched at least once.
        long popupCount = getSharedPreferences("tutorialsPref", MODE_PRIVATE).getLong(POPUP_COUNT, 0);
        Log.d("HomeActivity", "Popup count: " + popupCount);
    }

    private void initTab(TabLayout tabLayout, final ViewPager viewPager) {
        // Clears the tabs that setupWithViewPager added, so the four custom tabs below are the
        // only ones and their positions match the pager pages.
        tabLayout.removeAllTabs();
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.teal));
        tabLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.teal));
        tabLayout.setSelectedTabIndicator(null);

        //Explore
        View layoutExplore = getLayoutInflater().inflate(R.layout.home_tab_model, null);
        ImageButton btnExplore = layoutExplore.findViewById(R.id.icon);
        btnExplore.setBackgroundResource(R.drawable.home_tab_explore_bg);
        TextView titleExplore = layoutExplore.findViewById(R.id.tab_id);
        titleExplore.setText(TAB_EXPLORE);
        // Only Explore starts teal, because tab 0 is the page shown first and the listener below
        // recolors titles only on later selection changes.
        titleExplore.setTextColor(getResources().getColor(R.color.teal));
        tabLayout.addTab(tabLayout.newTab().setCustomView(layoutExplore));

        //Let the thread sleep for some time
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Search
        View layoutSearch = getLayoutInflater().inflate(R.layout.home_tab_model, null);
        ImageButton btnSearch = layoutSearch.findViewById(R.id.icon);
        btnSearch.setBackgroundResource(R.drawable.home_tab_search_bg);
        TextView titleSearch = layoutSearch.findViewById(R.id.tab_id);
        titleSearch.setText(TAB_SEARCH);
        tabLayout.addTab(tabLayout.newTab().setCustomView(layoutSearch));

        //Let the thread sleep for some time
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Bookmarks
        View layoutBookmark = getLayoutInflater().inflate(R.layout.home_tab_model, null);
        ImageButton btnBookmark = layoutBookmark.findViewById(R.id.icon);
        btnBookmark.setBackgroundResource(R.drawable.home_tab_bookmark_bg);
        TextView titleBookmark = layoutBookmark.findViewById(R.id.tab_id);
        titleBookmark.setText("bookmarks");
        tabLayout.addTab(tabLayout.newTab().setCustomView(layoutBookmark));

        //Let the thread sleep for some time
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Profile
        View layoutProfile = getLayoutInflater().inflate(R.layout.home_tab_model, null);
        ImageButton btnProfile = layoutProfile.findViewById(R.id.icon);
        btnProfile.setBackgroundResource(R.drawable.home_tab_profile_bg);
        TextView titleProfile = layoutProfile.findViewById(R.id.tab_id);
        titleProfile.setText(TAB_PROFILE);
        tabLayout.addTab(tabLayout.newTab().setCustomView(layoutProfile));

        // Recolors the custom title views, since their colors are set by hand rather than through
        // the tab text color states.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //When tab is selected
                TextView title = tab.getCustomView().findViewById(R.id.tab_id);
                title.setTextColor(getResources().getColor(R.color.teal));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //When tab is unselected
                TextView title = tab.getCustomView().findViewById(R.id.tab_id);
                title.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //When tab is reselected
            }
        });
    }

    @Override
    public void onExploreFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCategorySelected(String exploreCategoryName, String exploreTopicName) {
        //Start Category or Topic Activity
        Intent intent = new Intent(HomeActivity.this, TopicCategoryListActivity.class);
        intent.putExtra("isTopicOrCategory", "Category");
        intent.putExtra("exploreCategoryName", exploreCategoryName);
        intent.putExtra("exploreTopicName", exploreTopicName);
        startActivity(intent);
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    @Override
    public void onTopicSeeAllSelected(String exploreTopicName) {
        //Start Category or Topic Activity
        Intent intent = new Intent(HomeActivity.this, TopicCategoryListActivity.class);
        intent.putExtra("isTopicOrCategory", "Topics");
        intent.putExtra("exploreTopicName", exploreTopicName);
        startActivity(intent);
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    @Override
    public void onCarouselItemSelected(int id, ParseSliderModuleList item) {
        // The carousel item's module reference carries the project name under "projectName"; the
        // click then opens the module the same way as a search or image selection.
        String projectName = item.getModuleRef().get("projectName").toString();
        openModule(projectName);
    }

    @Override
    public void onProfileFragmentBackPressed() {
        // From profile (3) this goes to bookmarks (2). From page 0 the index becomes -1, which
        // ViewPager clamps to 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    @Override
    public void onProfileFragmentProfileUpdated() {
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onRequestAnotherModule() {
        Intent intent = new Intent(this, SayHelloActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    @Override
    public void onBackPressed() {
        // Each of pages 1 to 3 goes back one page, for example profile (3) then bookmarks (2); the
        // activity itself is only closed from page 0.
        switch (viewPager.getCurrentItem()) {
            case 3:
                viewPager.setCurrentItem(2);
                break;
            case 2:
                viewPager.setCurrentItem(1);
                break;
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 0:
                if (shouldExit == 0) {
                    Toast.makeText(this, "Press again to exit", Toast.LENGTH_LONG).show();
                    shouldExit = 1;
                    // Example: a press at 0 s shows the toast, a press at 2 s exits, but a press
                    // at 4 s finds the flag already reset and shows the toast again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldExit = 0;
                        }
                    }, 3000);
                } else {
                    super.onBackPressed();
                }

        }
    }

    @Override
    public void onImageClicked(String projectName) {
        Log.d("HomeActivity", "Project Name: " + projectName);
        openModule(projectName);
    }

    @Override
    public void onImageLoaded(int id) {
        Log.d("HomeActivity", "Loaded image: " + id);
    }

    private void openModule(String projectName) {
        //Opening project

        Log.d("HomeActivity::166", "Opening project: " + projectName);
        // Every module-opening path in this class goes through here, so ModuleActivity always
        // receives the project under the "projectName" extra.
        Intent intent = new Intent(this, ModuleActivity.class);
        intent.putExtra("projectName", projectName);
        startActivity(intent);
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    @Override
    public void onSearchProjectSelected(String projectName) {
        openModule(projectName);
    }

    @Override
    public void onExploreContentClick() {
        viewPager.setCurrentItem(0);
    }

    public void showPopup(final View anchorView) {

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.activity_subscription_popup, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Sized to 90% of the screen in each direction; on a 1080x1920 display that is 1080-108 =
        // 972 by 1920-192 = 1728. The final true makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, width - (width / 10), height - (height / 10), true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // A touch that the popup's child views do not handle closes it and marks the popup as seen
        // by storing -1 under POPUP_COUNT.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                getSharedPreferences("tutorialsPref", MODE_PRIVATE).edit().putLong(POPUP_COUNT, -1).apply();
                return true;
            }
        });

        // The thanks button only closes the popup and, unlike the touch path above, leaves the
        // stored count unchanged.
        popupView.findViewById(R.id.subscription_popup_btn_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
}
