/*
 * Shows one module, a Parse "Project" found by name, as a horizontally paged list of images with a
 * seek bar, an image counter, a description line, a favourite toggle, a share menu and a first-run
 * tutorial. onCreate reads the stored tutorial flag and runs initView, init and loadModule.
 * loadModule chains three background queries, for the project, its descriptions and the user's
 * favourite record, and only then calls loadImages and setDetails. The seek bar and the snap
 * listener drive each other: seek changes scroll the list, a snap steps the bar by one band, and
 * shouldUpdate stops a drag from feeding back. Tutorial progress lives in int status fields, and
 * each step checks the values left by earlier steps.
 */
package com.calbevan.lapz.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.ModuleImageAdapter;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.customclasses.PreCachingLayoutManager;
import com.calbevan.lapz.customclasses.SnapHelperOneByOne;
import com.calbevan.lapz.customclasses.SnapOnScrollListener;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Receives image-loaded and image-tapped callbacks from ModuleImageAdapter and snap callbacks from
 * the snap helper classes, all of which act on the same project, recycler and seek bar state.
 */
public class ModuleActivity extends BaseActivity implements ModuleImageAdapter.OnModuleImageAdapterInteraction, SnapHelperOneByOne.SnapHelperListener, SnapOnScrollListener.OnSnapPositionChangeListener {
    private static final String TAG = "ModActvty";
    private String moduleName;
    private ImageView mBackBtn;
    private ImageView mBookmarkBtn, mShareBtn;
    private TextView mModuleTitle;
    private TextView mInstitutionName;
    private TextView mAuthor;
    private TextView mImageCounter;
    private SeekBar mModuleImgSeekBar;
    private RecyclerView mImageListRecycler;
    private ParseProject mActiveProject;
    /**
     * Positions reported by onImageLoaded, in arrival order; created in init before any image can
     * load.
     */
    private List<Integer> mloadedImageList;
    private ProgressBar mImageLoadProgressBar;
    private TextView mAnnotation;
    /**
     * Last snapped position, compared with each new one in onSnapPositionChange to tell forward
     * from back.
     */
    private int previousSnapPosition = 0;
    private int updatedDirection = -1;
    /**
     * Created in loadImages and cancelled either when the progress bar is full or in onStop.
     */
    private Timer timer;
    private int[] seekbarPosition = new int[2];
    /**
     * Image count taken from the project's image array in setImages; it stays 0 until that array
     * is known.
     */
    private int totalImageNum = 0;
    /**
     * False while the user drags the seek bar, so a snap during the drag only records its position
     * and leaves the bar alone.
     */
    private boolean shouldUpdate = true;
    private RecyclerView.LayoutManager mRecyclerLayoutManager = null;
    private View snapView = null;
    private boolean shouldUpdateFromSeekChange = true;
    private SnapHelper snapHelper;
    /**
     * Seek-bar units per image; initSeekBar replaces the starting 200 with the screen width in
     * pixels.
     */
    private int smoothnessFactor = 200;
    /**
     * Becomes 1 on the first touch of the seek bar, and the roller tutorial step waits for it.
     */
    private int focusNum = 0;

    private SharedPreferences tutorialSp;
    private boolean isTutorialSeen;
    /**
     * Steps run roller, swipe, tap-to-expand, pinch, favourite, then share; each status is 0 until
     * its step is done, and expandTutStatus is 2 after the pinch and 1 after the dialog is closed.
     */
    private int rollerTutStatus = 0, swipeTutStatus = 0, expandTutStatus = 0, favoriteTutStatus = 0, shareTutStatus = 0, expandInitialTutStatus = 0;
    private ImageView mTutRoll = null;
    /**
     * Starting translation of the roller hand, restored before it fades so the fade plays from its
     * rest place.
     */
    float mTutRollTranslationX;
    private SnapHelperOneByOne snap;
    ImageView mTapExpand, mTapExpandTxt, mTapFavorite, mTapShare, mTutSwipe;
    LinearLayout mTopTutorialContainer;
    TextView mRollText, mSwipeText, mBookMarkText, mShareText;
    RelativeLayout mExpandTut;
    ImageView favoriteImg, shareImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        // Prevents screenshots and screen recording of the module content
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().hide();

        // The flag becomes true in tutorialComplete, or in startFavoriteTutorial in landscape;
        // once it is true, every tutorial step check fails and no hint is shown.
        tutorialSp = getSharedPreferences("tutorialsPref", MODE_PRIVATE);
        isTutorialSeen = tutorialSp.getBoolean("isTutorialViewed", false);

        Log.d("ModuleActvty", "isTutorialSeen: " + isTutorialSeen);

        // The views must be looked up before anything loads, because the query callbacks write to
        // them.
        initView();
    }

    private void initView() {
        mModuleTitle = findViewById(R.id.activity_module_text_mod_title);
        mInstitutionName = findViewById(R.id.activity_module_text_institution_title);
        mAuthor = findViewById(R.id.activity_module_text_author);
        mAnnotation = findViewById(R.id.activity_module_text_annotation);
        mImageCounter = findViewById(R.id.activity_module_text_counter);
        mBackBtn = findViewById(R.id.activity_module_btn_back);
        mBookmarkBtn = findViewById(R.id.activity_module_btn_bookmark);
        mShareBtn = findViewById(R.id.activity_module_btn_share);
        mImageListRecycler = findViewById(R.id.activity_module_container_rv_image);
        mImageListRecycler.setHasFixedSize(true);
        mImageLoadProgressBar = findViewById(R.id.activity_module_download_progress_bar);
        mModuleImgSeekBar = findViewById(R.id.activity_module_widget_seek_bar);

        // Pauses the shared image loader before finishing, and plays the same exit animation as
        // onBackPressed.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.pauseImageLoader();
                finish();
                overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
            }
        });

        mTutRoll = findViewById(R.id.activity_module_hand_iv);
        mTapExpand = findViewById(R.id.tut_expand);
        mTapExpandTxt = findViewById(R.id.tut_text_expand);
        mTapFavorite = findViewById(R.id.activity_module_btn_bookmark_tut);
        mTapShare = findViewById(R.id.activity_module_btn_share_tut);
        mTutSwipe = findViewById(R.id.activity_module_img_swipe);
        mTopTutorialContainer = findViewById(R.id.activity_module_top_tut_container);
        mRollText = findViewById(R.id.activity_module_tut_text_roll);
        mSwipeText = findViewById(R.id.activity_module_tut_text_swipe);
        mBookMarkText = findViewById(R.id.activity_module_tut_text_bookmark);
        mShareText = findViewById(R.id.activity_module_tut_text_share);

        // Runs after every view is found, since init may start the tutorial, which reads mTutRoll
        // and mRollText.
        init();
    }

    private void init() {
        // Without extras nothing is loaded and the tutorial is not started, so the screen keeps
        // its layout defaults.
        if (getIntent().getExtras() != null) {
            moduleName = getIntent().getExtras().getString("projectName");
            mloadedImageList = new ArrayList<>();
            seekbarPosition[0] = 0;
            seekbarPosition[1] = 0;
            loadModule(moduleName);
            Log.d("ModuleAct::init(59)", "Opening for module: " + moduleName);
            sendTracker();
            initTutorial();
        }
    }

    private void initTutorial() {
        // Records the hand's translation before any animation changes it.
        mTutRollTranslationX = mTutRoll.getTranslationX();
        Log.d("ModuleActvty", "Showing 1st tutorial TranslX: " + mTutRollTranslationX);
        // Only portrait shows the roller hint; in landscape the hand is hidden and its text is
        // left as laid out.
        if (!isTutorialSeen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("ModuleActvty", "Showing 1st tutorial from init");
            mTutRoll.setVisibility(View.VISIBLE);
            mRollText.setVisibility(View.VISIBLE);
        } else if (!isTutorialSeen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Tut roller", "Tutorial not seen on landscape");
            mTutRoll.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns null; the project arrives later in mActiveProject through the nested
     * callbacks below.
     */
    private ParseProject loadModule(String projectName) {
        ParseQuery<ParseProject> projectParseQuery = ParseQuery.getQuery("Project");
        projectParseQuery.whereEqualTo("projectName", projectName);
        projectParseQuery.include("createdBy");
        // Takes the first Project whose name matches, with its createdBy pointer included so
        // setDetails can read the author.
        projectParseQuery.getFirstInBackground((project, parseException) -> {
            if (parseException == null) {
                if (project != null) {
                    Log.d("ModuleAct::loadModule", "Project exists");
                    mActiveProject = project;
                    // Sets the icon from the flag the project already carries; the favourite query
                    // below settles the real value.
                    if (mActiveProject.isFavourite()) {
                        mBookmarkBtn.setImageResource(R.drawable.ic_favorite_yes);
                    } else {
                        mBookmarkBtn.setImageResource(R.drawable.ic_favorite_no);
                    }
                    ParseQuery<ParseObject> descriptionQuery = ParseQuery.getQuery("FileMetaDataForProcedures");
                    // Descriptions must match both the project's version and its name, and are
                    // sorted by fileIndex because onProgressChanged reads this list by image
                    // position.
                    descriptionQuery.whereEqualTo("version", mActiveProject.get("version"));
                    descriptionQuery.whereEqualTo("procedureName", mActiveProject.getProjectName());
                    descriptionQuery.addAscendingOrder("fileIndex");
                    descriptionQuery.selectKeys(Collections.singletonList("description"));
                    descriptionQuery.setLimit(1000);
                    descriptionQuery.findInBackground((objects, e) -> {
                        // On an error or an empty result the description list is left unchanged
                        // and loading still goes on.
                        if (e == null) {
                            if (objects != null && objects.size() > 0) {
                                mActiveProject.setDescriptionList(objects);
                            }
                        }
                        ParseQuery<ParseObject> fav = ParseQuery.getQuery("FavoriteProjects");
                        // Looks for a FavoriteProjects row that links the current user to this
                        // project.
                        fav.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
                        fav.whereEqualTo("favoriteProject", mActiveProject);
                        fav.getFirstInBackground((object1, e1) -> {
                            // The project counts as a favourite only when a row comes back without
                            // an error; "not found" and failures both give false.
                            mActiveProject.setFavourite(!(object1 == null || e1 != null));
                            // Images and details are set only after all three queries have
                            // answered, so both can rely on the flag and the descriptions.
                            loadImages();
                            setDetails();
                        });
                    });
                } else {
                    // Nothing further happens: no images, no timer and no button listeners.
                    Log.d("ModuleAct::loadModule", "No project found");
                }
            } else {
                parseException.printStackTrace();
                Log.e("ModuleAct::loadModule", "Error while getting module", parseException);
            }
        });
        return null;
    }

    private void setDetails() {
        // Only switches the icon to "yes"; a "no" icon was already set in loadModule when needed.
        if (mActiveProject.isFavourite()) {
            mBookmarkBtn.setImageResource(R.drawable.ic_favorite_yes);
        }
        mInstitutionName.setText(mActiveProject.getString("institution"));
        String projectName = mActiveProject.getProjectName();
        if (projectName != null) {
            mModuleTitle.setText(projectName);
        }
        String authorName = mActiveProject.getAuthorName();
        if (authorName != null) {
            // A missing author hides the view but keeps its space, since INVISIBLE still takes
            // part in layout.
            mAuthor.setText("By: " + authorName);
        } else {
            mAuthor.setVisibility(View.INVISIBLE);
        }
        // The bookmark and share actions are wired up once the project is loaded
                mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding creates a FavoriteProjects row with a lowercased name and
                        // keywords, then sets the flag and icon at once without waiting; a failed
                        // save is only logged.
                        if (!mActiveProject.isFavourite()) {
                            ParseObject favorite = new ParseObject("FavoriteProjects");
                            favorite.put("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUser.getCurrentUser().getObjectId()));
                            favorite.put("favoriteProject", mActiveProject);
                            favorite.put("projectName", mActiveProject.getProjectName().toLowerCase());
                            if (mActiveProject.get("searchKeywords") != null) {
                                favorite.put("searchKeywords", mActiveProject.getString("searchKeywords").toLowerCase());
                            }
                            favorite.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    Log.d("Saving to favorites", (e == null ? "saved" : e.getMessage()));
                                }
                            });
                            mActiveProject.setFavourite(true);
                            mBookmarkBtn.setImageResource(R.drawable.ic_favorite_yes);
                        } else {
                            // Removing first looks up the row by the user pointer and a project
                            // pointer built from its object id, and deletes it only if found.
                            ParseQuery<ParseObject> fav = ParseQuery.getQuery("FavoriteProjects");
                            fav.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUser.getCurrentUser().getObjectId()));
                            fav.whereEqualTo("favoriteProject", ParseProject.createWithoutData(ParseProject.class, mActiveProject.getObjectId()));
                            fav.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if (object != null && e == null) {
                                        mActiveProject.setFavourite(false);
                                        object.deleteInBackground(e1 -> {
                                            if (e1 != null) {
                                                mActiveProject.setFavourite(true);
                                                mBookmarkBtn.setImageResource(R.drawable.ic_favorite_yes);
                                                Toast.makeText(ModuleActivity.this, ParseUtils.transformError(e1.getMessage()), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(ModuleActivity.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // The icon switches immediately, but the favourite flag is cleared
                            // only once the record is found; a failed delete puts both back.
                            mBookmarkBtn.setImageResource(R.drawable.ic_favorite_no);
                        }

                        // Bookmarking advances the tutorial only after the dialog step has set
                        // expandTutStatus to 1, and only once.
                        if (!isTutorialSeen && expandTutStatus == 1 && favoriteTutStatus == 0) {
                            favoriteTutStatus = 1;
                            startShareTutorial();
                        }
                    }
                });

                mShareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the first child currently laid out by the layout manager as the
                        // image view, or none while the fetched images are not set yet.
                        RecyclerView.LayoutManager layoutManager = mImageListRecycler.getLayoutManager();
                        Utilities.showPopupMenu(ModuleActivity.this, mShareBtn, mActiveProject, null, null, layoutManager == null ? null : (ImageView) layoutManager.getChildAt(0));
                        // The share step finishes the tutorial only after the favourite step, and
                        // only once.
                        if (!isTutorialSeen && shareTutStatus == 0 && favoriteTutStatus == 1) {
                            shareTutStatus = 1;
                            tutorialComplete();
                        }
                    }
                });
        // createdBy may come back as a raw Map or as a user object; a Map is wrapped in a new
        // ParseUserLapz and stored as the relation, while a user object gets its profile picture
        // set from its own field.
        if (mActiveProject.get("createdBy") instanceof Map) {
            Map<String, Object> user = ((Map<String, Object>) mActiveProject.get("createdBy"));
            ParseUserLapz createdBy = new ParseUserLapz(user);
            mActiveProject.setCreatedByRelation(createdBy);
        } else if (mActiveProject.get("createdBy") instanceof ParseUserLapz) {
            ParseUserLapz createdBy = (ParseUserLapz) mActiveProject.get("createdBy");
            createdBy.setProfilePicture((ParseFile) createdBy.get("profilePicture"));
        }
        // Shows the first description, when loadModule found any.
        if (mActiveProject.getDescriptionList() != null && !mActiveProject.getDescriptionList().isEmpty()) {
            mAnnotation.setText(mActiveProject.getDescriptionList().get(0).getString("description"));
        }
    }

    private void sendTracker() {
        ParseUserLapz currentUser = (ParseUserLapz) ParseUserLapz.getCurrentUser();

        if (currentUser != null) {
            String profession = currentUser.getString("professionName");
            String institution = currentUser.getString("institutionName");
            String info = "@" + currentUser.getString("username") + " -> " + "Android" + " -> " +
                    ((institution != null && !institution.isEmpty()) ? institution + " -> " : "") +
                    ((profession != null && !profession.isEmpty()) ? profession + " -> " : "") + moduleName;
            super.sendTracker(info);
        }
    }

    /**
     * The image list is read once from the "Images" array of the fetched "owns" object and cached
     * on the project; a failed fetch leaves it null and nothing is shown.
     */
    private void loadImages() {
        if (mActiveProject.getImagesList() == null) {
            ParseObject imagesObject = mActiveProject.getParseObject("owns");
            imagesObject.fetchInBackground((response, e) -> {
                if (e == null) {
                    JSONArray array = response.getJSONArray("Images");
                    mActiveProject.setImagesList(array);
                    setImages();
                }
            });
        } else {
            setImages();
        }

        // The progress bar is advanced by this timer, 2 steps every 500 ms on the UI thread. With
        // 20 images (max 20) it reaches 19 or more after 10 ticks, about 5 seconds, and then hides
        // and cancels itself. While the image list is still being fetched the total is not known
        // and the bar stays; with 0 or 1 images the first tick after setImages meets the limit.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    mImageLoadProgressBar.setProgress(mImageLoadProgressBar.getProgress() + 2);
                    Log.d(TAG, "onImageLoaded:: Progress: " + mImageLoadProgressBar.getProgress() + " Total: " + totalImageNum);
                    // The null check holds the bar during the fetch, since totalImageNum is still
                    // 0 then and the limit of -1 would be met at once.
                    if (mActiveProject.getImagesList() != null && mImageLoadProgressBar.getProgress() >= totalImageNum - 1) {
                        mImageLoadProgressBar.setVisibility(View.GONE);
                        timer.cancel();
                    }
                });

            }
        };
        // Starts at once and repeats every 500 ms until cancelled.
        timer.schedule(timerTask, 0, 500);
    }

    private void setImages() {
        JSONArray imgArray = mActiveProject.getImagesList();
        // An empty array gives 0 here, a seek-bar max of negative one band and a counter of "1/0".
        totalImageNum = (imgArray.length());
        mImageLoadProgressBar.setVisibility(View.VISIBLE);
        mImageLoadProgressBar.setProgress(0);
        // The bar counts images, so onImageLoaded and the timer both add to the same progress.
        mImageLoadProgressBar.setMax(totalImageNum);
        mImageCounter.setText(1 + "/" + totalImageNum);

        ModuleImageAdapter imageAdapter = new ModuleImageAdapter(imgArray,
                this, ModuleActivity.this);
        // This layout manager is configured here, while the recycler below is given a plain
        // LinearLayoutManager.
        PreCachingLayoutManager preCachingLayoutManager = new PreCachingLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        preCachingLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        preCachingLayoutManager.setExtraLayoutSpace(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ModuleActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mImageListRecycler.setLayoutManager(layoutManager);
        mImageListRecycler.setAdapter(imageAdapter);
        mImageListRecycler.setItemAnimator(new DefaultItemAnimator());
        // PagerSnapHelper settles the list on one image per fling, and the listener is told to
        // report the snapped position once scrolling is idle, which reaches onSnapPositionChange.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mImageListRecycler);
        SnapOnScrollListener snapOnScrollListener = new SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behaviour.NOTIFY_ON_SCROLL_STATE_IDLE, ModuleActivity.this);
        mImageListRecycler.addOnScrollListener(snapOnScrollListener);

        // Must run after totalImageNum is set, because the seek-bar max is derived from it.
        initSeekBar();
    }

    private void initSeekBar() {
        // With a 1080-pixel width and 5 images, the max below is 4 × 1080 = 4320, one band of 1080
        // per step between images.
        smoothnessFactor = getResources().getDisplayMetrics().widthPixels;

        Log.d(TAG, "SmothnessFactor: " + smoothnessFactor);
        int seekBarMax = (totalImageNum - 1) * smoothnessFactor;
        mModuleImgSeekBar.setMax(seekBarMax);
        // The secondary progress fills the whole track.
        mModuleImgSeekBar.setSecondaryProgress(seekBarMax);
        mModuleImgSeekBar.setInterpolator(new LinearInterpolator());

        // setNestedScrollingEnabled exists on views only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mModuleImgSeekBar.setNestedScrollingEnabled(false);
        }

        setSeekBarListener(smoothnessFactor);
    }

    private void setSeekBarListener(final int smoothnessFactor) {
        mModuleImgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division maps a band of progress to one image. With a factor of 1080,
                // progress 0–1079 is image 0 and 3240–4319 is image 3, and the full max maps to
                // the last index. A position without a description entry shows no description.
                int pos = progress / smoothnessFactor;
                // Calls from setSeekBar land here too, so a snap also updates the description and
                // the counter.
                List<ParseObject> descriptions = mActiveProject.getDescriptionList();
                mAnnotation.setText(descriptions != null && pos < descriptions.size() ? descriptions.get(pos).getString("description") : "");
                // Jumps without animation; during a drag shouldUpdate is false, so any snap this
                // causes does not move the bar.
                ModuleActivity.this.mImageListRecycler.getLayoutManager().scrollToPosition(pos);
                ModuleActivity.this.mImageCounter.setText(pos + 1 + "/" + ModuleActivity.this.totalImageNum);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stays false until the touch ends or until the next snap event sets it back to
                // true.
                shouldUpdate = false;
                // Only the very first touch marks the bar as used; later touches leave focusNum at
                // 1.
                if (focusNum == 0) {
                    focusNum = 1;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shouldUpdateFromSeekChange = true;
                shouldUpdate = true;
                if (focusNum == 1) {
                    Log.d("ModuleActvty", "Tutorial focusNum = 1");
                    // The first release after touching ends the roller step: the hand is reset,
                    // faded and shrunk over 500 ms, and only when that ends are its text hidden
                    // and the swipe hint shown.
                    if (rollerTutStatus == 0 && !isTutorialSeen) {
                        Log.d("ModuleActvty", "Showing 1st tutorial");
                        rollerTutStatus = 1;
                        mTutRoll.clearAnimation();
                        mTutRoll.setTranslationX(mTutRollTranslationX);
                        mTutRoll.animate()
                                .alpha(0f)
                                .scaleX(0.5f)
                                .scaleY(0.5f)
                                .setDuration(500)
                                .setInterpolator(new LinearInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mTutRoll.setVisibility(View.GONE);
                                        mRollText.setVisibility(View.GONE);
                                        startSwipeTutorial();
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    public void onImageLoaded(int position) {
        if (mImageLoadProgressBar.getProgress() < totalImageNum) {
            Log.d(TAG, "onImageLoaded:: Progress: " + mImageLoadProgressBar.getProgress() + " Total: " + totalImageNum);
            mImageLoadProgressBar.setProgress(mImageLoadProgressBar.getProgress() + 1);
            mloadedImageList.add(position);
            // Hides the bar when the last position reports, even if earlier images have not
            // reported yet.
            if (position == totalImageNum - 1) {
                mImageLoadProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onImageSelected(int position) {
        JSONObject imageEntry = null;
        try {
            imageEntry = (JSONObject) (mActiveProject.getImagesList()).get(position);
            String imgPath = imageEntry.getString("url");
            zoomImage(imgPath);
            Log.d("ModuleActvty", "Image selected for zoom: " + position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mExpandTut is replaced with the pinch hint from each new dialog, so the tutorial methods act
     * on the dialog that is open now.
     */
    private void zoomImage(String imageUrl) {
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.activity_fullscreen, null);
        mExpandTut = layout.findViewById(R.id.expandTut);
        ImageView image = layout.findViewById(R.id.imageView);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(image);
        // Listeners are set before the dialog is created; the dialog is then shown, and the image
        // loads into it with a placeholder.
        setScaleChangeListener(mAttacher);
        imageDialog.setView(layout);
        setDismissListener(imageDialog);
        AlertDialog alertDialog = imageDialog.create();
        setDialogContents(imageDialog, image, layout, alertDialog);
        // Both callbacks return false, which leaves Glide to set the placeholder and the loaded
        // image itself.
        Glide.with(this).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).placeholder(R.drawable.module_loading).into(image);
        // The first zoom after the swipe step starts the pinch step; later zooms do not.
        if (!isTutorialSeen && expandInitialTutStatus == 0 && swipeTutStatus == 1) {
            expandInitialTutStatus = 1;
            startZoomTutorial();
        }
    }

    private void setDialogContents(AlertDialog.Builder imageDialog, ImageView image, View layout, AlertDialog alertDialog) {
        imageDialog.setCancelable(true);
        // The dialog is shown before the image load begins.
        alertDialog.show();
        LinearLayout closePopUp = layout.findViewById(R.id.close_fullscreen);
        closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Only this close control moves on from the pinch step, setting expandTutStatus to
                // 1; the dismiss listener is empty, so closing the dialog another way leaves the
                // tutorial at 2.
                if (!isTutorialSeen && expandTutStatus == 2 && expandInitialTutStatus == 1) {
                    expandTutStatus = 1;
                    startFavoriteTutorial();
                }
            }
        });
    }

    private void setScaleChangeListener(PhotoViewAttacher mAttacher) {
        mAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The first scale change after the pinch hint appears marks the pinch done, and
                // the hint grows to twice its size while fading, then is removed.
                if (!isTutorialSeen && expandTutStatus == 0 && expandInitialTutStatus == 1) {
                    expandTutStatus = 2;
                    mExpandTut.animate()
                            .alpha(0f)
                            .scaleX(2f)
                            .scaleY(2f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mExpandTut.setVisibility(View.GONE);
                                }
                            });
                }
            }
        });
    }

    private void setDismissListener(AlertDialog.Builder imageDialog) {
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    @Override
    public void onChange(int position) {

    }

    /**
     * Steps the bar one band, 0 meaning back and any other value forward. With a factor of 1080,
     * progress 2160 moves to 3240 going forward as long as it is below the max of 4320; the guards
     * keep progress inside 0 to max.
     */
    private void setSeekBar(int scrollDir) {
        shouldUpdateFromSeekChange = false;
        Log.d(TAG, "setSeekBar::CurrentProgress: " + mModuleImgSeekBar.getProgress());
        if (scrollDir == 0) {
            if (mModuleImgSeekBar.getProgress() > 0) {
                mModuleImgSeekBar.setProgress(mModuleImgSeekBar.getProgress() - smoothnessFactor);
            }
        } else if (mModuleImgSeekBar.getProgress() < (totalImageNum - 1) * smoothnessFactor) {
            mModuleImgSeekBar.setProgress(mModuleImgSeekBar.getProgress() + smoothnessFactor);
        }
        Log.d(TAG, "setSeekBar::UpdateProgress: " + mModuleImgSeekBar.getProgress());
    }

    @Override
    public void onSnapPositionChange(int position) {
        // While a drag is running only the position is recorded, so the bar is not moved twice.
        if (shouldUpdate) {
            updatedDirection = position;
            // A snap to the same position does not move the bar.
            if (position > previousSnapPosition) {
                setSeekBar(1);
            } else if (position < previousSnapPosition) {
                setSeekBar(0);
            }
            // The first snap after the roller step ends the swipe hint and shows the tap-to-expand
            // hint.
            if (!isTutorialSeen && rollerTutStatus == 1 && swipeTutStatus == 0) {
                swipeTutStatus = 1;
                mTutSwipe.setVisibility(View.GONE);
                mSwipeText.setVisibility(View.GONE);
                startExpandTutorial();
            }
        } else {
            Log.d(TAG, "Inside OnChange ; direction = " + position + " previousSnapPosition: " + previousSnapPosition);
        }
        // Re-enabling here means a drag stops bar updates for at most one snap event.
        previousSnapPosition = position;
        shouldUpdate = true;
    }

    @Override
    public int getSnapPosition() {
        // Stores the layout manager and the current snap view in fields on each call.
        mRecyclerLayoutManager = mImageListRecycler.getLayoutManager();
        snapView = snapHelper.findSnapView(mRecyclerLayoutManager);
        // Returns NO_POSITION only when the recycler has no layout manager.
        return mRecyclerLayoutManager != null ? mRecyclerLayoutManager.getPosition(snapView) : RecyclerView.NO_POSITION;
    }

    @Override
    public void onBackPressed() {
        // Plays the same exit animation as the back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
    }

    private void animateRoller(ImageView mTutRoll) {
        Log.d("ModuleActvty", "AnimateRoller called");
        // translationXBy uses pixels: the view moves 300 px right over 1.5 s, then 300 px back,
        // and ends where it started; it does not repeat.
        mTutRoll.animate().translationXBy(300).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTutRoll.animate().translationXBy(-300).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            }
        });
    }

    private void startSwipeTutorial() {
        // Shown after the roller hint's fade ends and hidden on the first snap that follows.
        mTutSwipe.setVisibility(View.VISIBLE);
        mSwipeText.setVisibility(View.VISIBLE);
    }

    private void startExpandTutorial() {
        // The tap hint fades in only if the zoom step has not started yet.
        if (expandInitialTutStatus == 0) {
            mTapExpand.setAlpha(0.0f);
            mTapExpand.setVisibility(View.VISIBLE);
            mTapExpand.animate()
                    .alpha(1f)
                    .setDuration(500);
        }
    }

    private void startZoomTutorial() {
        // Fades and shrinks both tap hints, then removes them once their animations end.
        mTapExpand.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapExpand.setVisibility(View.GONE);
                    }
                });

        mTapExpandTxt.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapExpandTxt.setVisibility(View.GONE);
                    }
                });

        // Shows the pinch hint in the dialog just opened, unless a pinch has already been seen.
        if (expandTutStatus == 0) {
            mExpandTut.setAlpha(0.0f);
            mExpandTut.setVisibility(View.VISIBLE);
            mExpandTut.animate()
                    .alpha(1f)
                    .setDuration(500);
        }
    }

    private void startFavoriteTutorial() {
        mTopTutorialContainer.setVisibility(View.VISIBLE);

        // In landscape the flag is stored at once, so later launches skip the tutorial, and no
        // favourite hint is shown; isTutorialSeen in memory stays false.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();
        } else {
            mExpandTut.setVisibility(View.GONE);
            if (favoriteTutStatus == 0) {
                mTapFavorite.setAlpha(0.0f);
                mTapFavorite.setVisibility(View.VISIBLE);
                mBookMarkText.setVisibility(View.VISIBLE);
                mTapFavorite.animate()
                        .alpha(1f)
                        .setDuration(500);
                // Puts a highlight ring behind the bookmark button, which startShareTutorial
                // removes.
                mBookmarkBtn.setBackground(getResources().getDrawable(R.drawable.highlight_circle));
            }
        }
    }

    private void startShareTutorial() {
        // Resource 0 clears the bookmark button's background, taking away the highlight ring.
        mBookmarkBtn.setBackgroundResource(0);
        mTapFavorite.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapFavorite.setVisibility(View.GONE);
                        mBookMarkText.setVisibility(View.GONE);
                    }
                });
        // The share hint and its highlight appear only if sharing has not already ended the
        // tutorial.
        if (shareTutStatus == 0) {
            mTapShare.setAlpha(0.0f);
            mTapShare.setVisibility(View.VISIBLE);
            mShareText.setVisibility(View.VISIBLE);
            mTapShare.animate()
                    .alpha(1f)
                    .setDuration(500);
            mShareBtn.setBackground(getResources().getDrawable(R.drawable.highlight_circle));
        }
    }

    private void tutorialComplete() {
        mTopTutorialContainer.setVisibility(View.GONE);
        mShareBtn.setBackgroundResource(0);
        mTapShare.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapShare.setVisibility(View.GONE);
                        mShareText.setVisibility(View.GONE);
                    }
                });
        // Stored so later launches skip the tutorial; the shareTutStatus of 1 keeps the steps from
        // running again in this session.
        tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer only exists once the project has finished loading
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, and loadImages is the only place that
            // creates a new one.
            timer.cancel();
        }
    }

}
