package com.calbevan.lapz.application;

import android.app.Application;

import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.InstitutionsModel;
import com.calbevan.lapz.customclasses.ParseCategoryList;
import com.calbevan.lapz.customclasses.ParseLike;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseSliderModuleList;
import com.calbevan.lapz.customclasses.ParseTopicList;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.customclasses.ProfessionsModel;
import com.calbevan.lapz.utils.LapzSharedPreferences;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.facebook.ParseFacebookUtils;

/**
 * Process-wide setup: Parse (subclasses, local datastore, server), the image loader and its
 * display options, shared preferences and the analytics tracker.
 */
public class LapzApplication extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private static LapzApplication instance;
    private static Tracker tracker;

    /**
     * Full module images. The simple displayer sets a BitmapDrawable, which the flipper reads
     * back once loading completes.
     */
    public static DisplayImageOptions displayImageOptions;
    /**
     * Avatars and thumbnails, drawn with rounded corners.
     */
    public static DisplayImageOptions displayImageOptionsRound;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Subclasses must be registered before Parse is initialized.
        ParseObject.registerSubclass(ParseProject.class);
        ParseObject.registerSubclass(ParseUserLapz.class);
        ParseObject.registerSubclass(ParseLike.class);
        ParseObject.registerSubclass(ParseSliderModuleList.class);
        ParseObject.registerSubclass(ParseCategoryList.class);
        ParseObject.registerSubclass(ParseTopicList.class);
        ParseObject.registerSubclass(ProfessionsModel.class);
        ParseObject.registerSubclass(InstitutionsModel.class);

        // The offline projects are pinned under "offline_projects", so the datastore is needed.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .enableLocalDataStore()
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        FacebookSdk.sdkInitialize(this);
        ParseFacebookUtils.initialize(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        displayImageOptionsRound = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        LapzSharedPreferences.initializeSharedPref(this);
    }

    /**
     * Returns the app's tracker, creating it on first use. Never null: BaseActivity re-enters
     * sendTracker until it gets one.
     */
    public static synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(GA_TRACKING_ID);
        }
        return tracker;
    }
}
