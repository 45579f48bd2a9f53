/*
 * Binds a list of Parse projects to RecyclerView cards, each showing a flipper of the project's
 * images that a seek bar, next and previous buttons and swipes step through, with a description
 * per image, author details and a favorite toggle. Binding fetches the project's image list if it
 * is absent, loads the first image, and only after it finishes loads the rest, counting loaded
 * images on a progress bar. A first-run walkthrough runs as a chain of hints: drag the bar, tap
 * forward, tap back, tap an image, zoom, close, favorite, share. Integer status fields guard each
 * step, and the seek, click and dialog listeners advance them in that order. The tutorial view
 * fields are reassigned on every bind, so they point at the card bound most recently, while the
 * touch coordinates and status fields are shared by all cards.
 */
package com.calbevan.lapz.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.BaseActivity;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ActivitySwipeDetector;
import com.calbevan.lapz.customclasses.CustomGestureDetector;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.LapzViewFlipper;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Holds one ParseProject per position in the public list field; getItemCount reads that list
 * directly, so code that changes it must notify the adapter as usual for RecyclerView.
 */
public class AdapterLapzDefault extends RecyclerView.Adapter<AdapterLapzDefault.ViewHolder> {

    /**
     * Gates the seek-bar steps made by buttons and swipes; it starts true, and the loading
     * callbacks set it true again once all of a card's images have loaded.
     */
    private boolean enableNextPreviousButtons = true;
    private ImageView mTutRoll = null;
    /**
     * Object ids gathered by getFavorites and read by isFavorite; it stays null until the query
     * callback runs, and isFavorite answers false meanwhile.
     */
    private List<String> favProjectsList = null;
    /**
     * Finger position at ACTION_DOWN and ACTION_UP, shared by every image's touch listener; the
     * horizontal difference decides between a swipe and a tap.
     */
    private float downX, upX;
    private float downY, upY;
    /**
     * Hosting activity: it supplies the inflater, preferences, resources and window, and the back
     * buttons finish it.
     */
    private BaseActivity activity;
    /**
     * Projects shown, one card per entry; it is also handed to the overflow popup menu together
     * with this adapter.
     */
    public List<ParseProject> list;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private SharedPreferences sp;
    /**
     * Private preference file holding the isTutorialViewed flag; isTutorialSeen caches the value
     * read when the adapter was built and is not reassigned afterwards, so later writes to the
     * file do not change this adapter's walkthrough.
     */
    private SharedPreferences tutorialSp;
    private boolean isTutorialSeen;
    /**
     * Layout containers of the card bound most recently; landscape image loading resizes them to
     * the width of the shown image.
     */
    private RelativeLayout mModuleContainer;
    private RelativeLayout mTutorialContainer;
    /**
     * Hand icon's translationX saved at bind, restored when the roller step ends so the hand is
     * put back in place before it fades.
     */
    float mTutRollTranslationX;

    private boolean seekBarFocused;
    /**
     * Hint icons and captions of the walkthrough, copied from the holder on every bind, so they
     * refer to the card bound last; the start*Tutorial methods fade them in and out.
     */
    ImageView mTapBack;
    ImageView mTapBackTxt;
    ImageView mTapForward;
    ImageView mTapForwardTxt;
    ImageView mTapExpand;
    ImageView mTapExpandTxt;
    ImageView mTapFavorite;
    ImageView mTapFavoriteTxt;
    ImageView mTapShare;
    ImageView mTapShareTxt;
    /**
     * Favorite and overflow icons of the card bound last; the favorite and share steps put a
     * highlight circle behind them and clear it again.
     */
    ImageView favoriteImg;
    ImageView shareImg;
    /**
     * Zoom hint inside the fullscreen image dialog opened most recently.
     */
    private RelativeLayout mExpandTut;

    /**
     * Walkthrough flags, 0 until a step is done and then 1; expandTutStatus also takes 2 between
     * zooming in the dialog and closing it. Each listener checks the previous step's flag, so the
     * steps can finish only in order: roller, forward, back, tap image, zoom, close, favorite,
     * share.
     */
    private int rollerTutStatus = 0;
    private int tapBackTutStatus = 0;
    private int tapForwardTutStatus = 0;
    private int expandTutStatus = 0;
    private int favoriteTutStatus = 0;
    private int shareTutStatus = 0;
    private int expandInitialTutStatus = 0;
    /**
     * Set to 1 by the first drag of any card's seek bar; the roller step needs it before it can
     * finish.
     */
    private int focusNum = 0;
    /**
     * Makes changeRollerTutorialIcon act once per adapter.
     */
    private int handIconChanged = 0;
    /**
     * Hand view of the first card that showed it; once set, the delayed show in onBindViewHolder
     * shows no further hand.
     */
    private View handView;

    public AdapterLapzDefault(BaseActivity activity, List<ParseProject> projects, RecyclerView recyclerView,
                              boolean openShareDialog, boolean showHandTopViewHolder) {

        // getFavorites only builds a query and hands it to the Parse background fetch, so this
        // thread ends quickly; favProjectsList is filled later by the query's callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFavorites();
            }
        }).start();
        // The list reference is kept as given, so later changes by the caller are seen by
        // getItemCount and by binds.
        this.list = projects;
        this.activity = activity;
        this.recyclerView = recyclerView;

        inflater = activity.getLayoutInflater();
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        tutorialSp = activity.getSharedPreferences("tutorialsPref", Context.MODE_PRIVATE);
        // The flag is read before it is written below, so the walkthrough runs for the first
        // adapter created while the preference is false; adapters created afterwards read true.
        isTutorialSeen = tutorialSp.getBoolean("isTutorialViewed", false);
        // A false showHandTopViewHolder skips the walkthrough for this adapter whatever the
        // preference says.
        if(!showHandTopViewHolder){
            isTutorialSeen = true;
        }
        Log.d(AdapterLapzDefault.class.getSimpleName(), "Tutorial viewed: "+isTutorialSeen);
        // Records the walkthrough as seen at once, so leaving before finishing it does not bring
        // it back for the next adapter.
        tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();


        // The cards carry their own header and back buttons, so the activity's action bar is
        // hidden when the adapter is built.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Inflates with the RecyclerView as parent so the layout params are resolved, but without
        // attaching; RecyclerView attaches the view itself.
        final View view = inflater.inflate(R.layout.adapter_lapz_layout_default, recyclerView, false);
        // Applies the named font asset to the whole inflated tree before any text is set.
        Utilities.overrideFonts(recyclerView.getContext(), view, "MuseoSans_500.otf");
        ImageView imgAvatar = view.findViewById(R.id.image_avatar);
        // In landscape the card header is hidden, and the layout's separate back_btn finishes the
        // activity instead.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.findViewById(R.id.module_header_container).setVisibility(View.GONE);
        }
        final ViewFlipper imageFlipper = view.findViewById(R.id.view_flipper);

        // Swipes on the card's root view go to ActivitySwipeDetector, which is given this card's
        // flipper.
        ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(activity, imageFlipper);
        view.setOnTouchListener(activitySwipeDetector);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // With a single project the end_line divider is hidden; the check runs when the holder is
        // created, not at bind time.
        if (list.size() == 1) {
            view.findViewById(R.id.end_line).setVisibility(View.GONE);
        }
        // FLAG_SECURE makes the system treat the window's content as secure, blocking screenshots
        // and display on non-secure screens; it is set again for each holder created.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the holder's tutorial views into adapter fields, sizes the flipper for the screen and
     * the project's orientation, fills the texts and avatar, wires the clicks, and starts image
     * loading for this position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        View view = viewHolder.view;

        // From here on the tutorial fields point at this card until the next bind.
        mTutRoll = viewHolder.hand;

        mTapBack = viewHolder.mTapBack;
        mTapBackTxt = viewHolder.mTapBackTxt;
        mTapExpand = viewHolder.mTapExpand;
        mTapExpandTxt = viewHolder.mTapExpandTxt;
        mTapForward = viewHolder.mTapForward;
        mTapForwardTxt = viewHolder.mTapForwardTxt;
        mTapFavorite = viewHolder.mTapFavorite;
        mTapFavoriteTxt = viewHolder.mTapFavoriteTxt;
        mTapShare = viewHolder.mTapShare;
        mTapShareTxt = viewHolder.mTapShareTxt;
        favoriteImg = viewHolder.imgFavourite;
        shareImg = viewHolder.view.findViewById(R.id.image_more);
        mModuleContainer = viewHolder.mModuleContainer;
        mTutorialContainer = viewHolder.mTutorialContainer;
        RelativeLayout mFlipperContainer = viewHolder.mFlipperContainer;
        AppCompatSeekBar seekBar = viewHolder.seekBar;

        viewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "Annotation clicked", Toast.LENGTH_SHORT).show();
            }
        });

        //Allow scrolling of annotations
        viewHolder.descriptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Annotations", "Inside onTouch");
                // Stops parent views from taking over the gesture, so the description ScrollView
                // can scroll inside the card; the event then goes to the view's own handler.
                if (v.getId() == viewHolder.descriptionView.getId()) {
                    viewHolder.descriptionView.getParent().requestDisallowInterceptTouchEvent(true);
                    Log.d("Annotations", "Disallow intercept touch events");
                }
                return v.onTouchEvent(event);
            }
        });

        // The header back arrow finishes the activity, as the landscape back_btn does.
        viewHolder.mBackBtn.setOnClickListener(view1 -> activity.finish());

        //To adjust margin/padding based on screen aspect ratio
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Raw pixel height and density feed the flipper growth check below; density is a scale
        // factor, so 2.625 passes the strictly-between-2-and-3 test while 2.0 and 3.0 do not.
        float heightPixels = metrics.heightPixels;
        float density = metrics.density;

        // The tag marks a container already grown, since a recycled holder keeps its params.
        if (mFlipperContainer != null && mFlipperContainer.getTag() == null) {
            // Screens taller than 1920 px, or with density strictly between 2 and 3, get 105 px
            // more flipper height, once per holder.
            // This assumes the layout gives the container a fixed pixel height.
            if (heightPixels > 1920 || (density < 3 && density > 2)) {
                float relLayoutHeight = mFlipperContainer.getLayoutParams().height;
                int relLayoutWidth = mFlipperContainer.getLayoutParams().width;

                mFlipperContainer.setLayoutParams(new RelativeLayout.LayoutParams(relLayoutWidth, (int) relLayoutHeight + 105));
                mFlipperContainer.setTag(Boolean.TRUE);
            }
        }

        // Resets the avatar first: the loader below runs only for a non-null file, so without this
        // a recycled holder would keep the previous project's picture.
        viewHolder.imgAvatar.setImageResource(R.drawable.ic_profile);

        // Saved before any roller animation moves the hand, so the stop-tracking handler can put
        // it back.
        mTutRollTranslationX = mTutRoll.getTranslationX();
        // Portrait shows the hand and starts the roller half a second later; landscape hides it
        // here, and the landscape image-load callback shows and animates it once the containers
        // are sized.
        if (!isTutorialSeen && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTutRoll.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateRoller(mTutRoll);
                }
            }, 500);
        } else if(!isTutorialSeen && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Tut roller", "Tutorial not seen on landscape");
            mTutRoll.setVisibility(View.GONE);
        }

        // The position indexes the list directly; the same index is passed on as pos for the
        // stale-holder checks during image loading.
        final ParseProject object = list.get(position);
        // The icon comes from the project's own flag, which the favorite click updates, not from
        // favProjectsList.
        if (object.isFavourite()) {
            viewHolder.imgFavourite.setImageResource(R.drawable.ic_favorite_yes);
        } else {
            viewHolder.imgFavourite.setImageResource(R.drawable.ic_favorite_no);
        }
        // The landscape avatar gets a fixed square size from Constants.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewHolder.imgAvatar.setLayoutParams(new LinearLayout.LayoutParams(Constants.LAPZ_AVATAR_HEIGHT,
                    Constants.LAPZ_AVATAR_HEIGHT));
        }
        try {
            // In portrait, landscape projects get the base image height and portrait projects 1.5
            // times it, so a base of 600 px gives 900 px; in landscape the flipper keeps its
            // layout size.
            if (object.isLandscape() && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                viewHolder.viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constants.LAPZ_IMAGE_HEIGHT));
            } else if (!object.isLandscape() && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                viewHolder.viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Constants.LAPZ_IMAGE_HEIGHT * 1.5)));
            }
        } catch(ClassCastException e) {
            // A ClassCastException in this block is only logged, and the flipper keeps its
            // previous params.
            Log.d("projectLandscape-224", "onCreateViewHolder: exception occured " + e.getMessage());
        }

        // The creator's username wins; without it the institution string is shown, and with
        // neither the view keeps the text it had.
        String uname = null;
        if (object.getCreatedByUsername() != null) {
            uname = object.getCreatedByUsername();
            viewHolder.textUsername.setText(uname);
        } else if (object.getString("institution") != null) {
            viewHolder.textUsername.setText(object.getString("institution"));

        }
        // A missing name is written as empty so a recycled card does not show the previous
        // project's name.
        String projectName = object.getProjectName();
        if (projectName != null) {
            viewHolder.textProjectName.setText(projectName);
        } else {
            viewHolder.textProjectName.setText("");
        }
        // The author line is hidden when no author is set and shown again, with the "By: " prefix,
        // when one is.
        String authorName = object.getAuthorName();
        if (authorName != null) {
            viewHolder.textAuthorName.setText("By: " + authorName);
            viewHolder.textAuthorName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textAuthorName.setVisibility(View.GONE);
        }

        // createdBy arrives either as a plain Map, which is wrapped in a ParseUserLapz and stored
        // back on the project, or as a ParseUserLapz whose profilePicture entry is copied into its
        // profile-picture property; any other value leaves the default avatar.
        if (list.get(position).get("createdBy") instanceof Map) {
            Map createdBy = (Map) list.get(position).get("createdBy");
            ParseUserLapz parseUserLapz = new ParseUserLapz(createdBy);

            object.setCreatedByRelation(parseUserLapz);
            getAvatarRelation(viewHolder.imgAvatar, parseUserLapz.getProfilePicture());
        } else if (list.get(position).get("createdBy") instanceof ParseUserLapz) {
            ParseUserLapz parseUserLapz = (ParseUserLapz) list.get(position).get("createdBy");
            parseUserLapz.setProfilePicture((ParseFile) parseUserLapz.get("profilePicture"));
            getAvatarRelation(viewHolder.imgAvatar, parseUserLapz.getProfilePicture());
        }

        // Handlers are set again on each bind and capture this project and position, replacing
        // those left by the holder's previous item.
        setClicks(viewHolder, object, position);
        handleOverFlowIcon(view, object, viewHolder);
        // Exceptions from starting the image load are printed, and the card stays without images.
        try {

            getImagesList(seekBar, viewHolder.viewFlipper, object, position, viewHolder, viewHolder.progressBar, viewHolder.descriptionView, viewHolder.countTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first card shows the hand, and only while no card has claimed handView. The
        // hand is hidden now and shown 100 ms later, after the posted runnable checks handView
        // again; in landscape it is hidden again straight after.
        if(position == 0 && !isTutorialSeen && handView == null) {
            viewHolder.hand.setVisibility(View.GONE);
            viewHolder.seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handView == null) {
                        viewHolder.hand.setVisibility(View.VISIBLE);
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            viewHolder.hand.setVisibility(View.GONE);
                        }
                        handView = viewHolder.hand;
                    }
                }
            }, 100);
        } else if (isTutorialSeen) {
            // Once the walkthrough counts as seen, the hand is hidden on every bind, recycled
            // holders included.
            viewHolder.hand.setVisibility(View.GONE);
        }

    }


    /**
     * Hides the hand and, in portrait, divides its layout height by 1.3, for example 130 px to 100
     * px; handIconChanged limits this to once per adapter.
     */
    private void changeRollerTutorialIcon(ImageView mTutRoll) {
        if (handIconChanged == 0) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTutRoll.setVisibility(View.GONE);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mTutRoll.setVisibility(View.GONE);
                int imageHeight = mTutRoll.getLayoutParams().height;

                mTutRoll.getLayoutParams().height = (int)(imageHeight/1.3);
                mTutRoll.requestLayout();
            }
            handIconChanged = 1;
        }


    }


    /**
     * True only after the favorites query has filled the list and the list holds the given id;
     * false while the list is still null.
     */
    private boolean isFavorite(String objectId) {
        if (favProjectsList != null) {
            if (favProjectsList.contains(objectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries FavoriteProjects rows whose forUser points at the current user, including the linked
     * project. It needs a logged-in user, because getObjectId is called on the current user.
     */
    private void getFavorites() {
        ParseQuery<ParseObject> query = new ParseQuery("FavoriteProjects");
        query.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
        query.include("favoriteProject");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A result of two or more rows is turned into the id list; a null result, an error
                // or fewer rows leaves an empty list.
                if (list != null && list.size() > 1) {
                    createFavList(list);
                } else {
                    favProjectsList = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Collects the object id of each returned row and assigns the finished list in one step, so
     * isFavorite never sees it half built.
     */
    private void createFavList(List<ParseObject> list) {
        List<String> favList = new ArrayList<>();
        for (ParseObject fav : list) {
            favList.add(fav.getObjectId());
        }
        favProjectsList = favList;
    }


    //Animates the rolling ball on scroll bar
    private void animateRoller(final ImageView mTutRoll) {
        // Moves the hand 300 px right over 1.5 s, then 300 px back over another 1.5 s, ending
        // where it started; each call plays the round trip once.
        mTutRoll.animate().translationXBy(300f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTutRoll.animate().translationXBy(-300f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }


    private void handleOverFlowIcon(View view, final ParseProject parseProject, final ViewHolder holder) {
        // The overflow icon opens the shared popup menu with this project, this adapter, the list
        // and the flipper's first child, which is the first image once loading has added it.
        final ImageView imgOverFlow = view.findViewById(R.id.image_more);

        imgOverFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(AdapterLapzDefault.class.getSimpleName(), parseProject.getObjectId());
                Utilities.showPopupMenu(activity, imgOverFlow, parseProject, AdapterLapzDefault.this, list, (ImageView) holder.viewFlipper.getChildAt(0));
                // Tapping the overflow after the favorite step finishes the walkthrough.
                if(!isTutorialSeen && shareTutStatus == 0 && favoriteTutStatus == 1) {
                    shareTutStatus = 1;
                    tutorialComplete();
                }
            }
        });

    }

    /**
     * Wires the card's buttons, flipper gestures and favorite toggle; onBindViewHolder calls it
     * with the current project each time.
     */
    private void setClicks(final ViewHolder viewHolder, final ParseProject parseProject, final int position) {

        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next adds 200 to the seek bar progress, one image, animated over 300 ms, and the
                // progress listener then switches the flipper. ProgressBar clamps progress to its
                // max, so on the last image the bar stays where it is.
                if (enableNextPreviousButtons) {
                    int currentProgress = viewHolder.seekBar.getProgress();
                    int targetProgress = currentProgress + 200;

                    ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }

                // The forward step counts only after the roller step, and only once.
                if (!isTutorialSeen && rollerTutStatus == 1 && tapForwardTutStatus == 0) {
                    tapForwardTutStatus = 1;
                    startTapBackTutorial();
                }
            }
        });
        viewHolder.previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous subtracts 200; from 150 the target is -50, which ProgressBar clamps to
                // 0, showing the first image.
                if (enableNextPreviousButtons) {
                    int currentProgress = viewHolder.seekBar.getProgress();
                    int targetProgress = currentProgress - 200;

                    ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
                // The back step needs the forward step first.
                if (!isTutorialSeen && tapForwardTutStatus == 1 && tapBackTutStatus == 0) {
                    tapBackTutStatus = 1;
                    startExpandTutorial();
                }
            }
        });

        // A GestureDetector fed by CustomGestureDetector watches touches that reach the flipper
        // itself; returning false leaves the event to the flipper's own handling.
        CustomGestureDetector customGestureDetector = new CustomGestureDetector(viewHolder.viewFlipper);
        final GestureDetector gestureDetector = new GestureDetector(activity, customGestureDetector);
        viewHolder.viewFlipper.setOnTouchListener((v, event) -> {
            Log.d("AdapterLapzDef::501", "Touch event");
            gestureDetector.onTouchEvent(event);
            return false;
        });
        Log.d("AdapterLapzDef::504", "Swipe Listener set");


        viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a favorite creates a FavoriteProjects row with user and project pointers
                // and saves it in the background; the project flag and icon change at once,
                // without waiting for the save.
                if (!parseProject.isFavourite()) {
                    ParseObject favObject = new ParseObject("FavoriteProjects");
                    favObject.put("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUser.getCurrentUser().getObjectId()));
                    favObject.put("favoriteProject", parseProject);
                    // The favorite row keeps lowercase copies of the name and keywords, where the
                    // project has them.
                    if (parseProject.getProjectName() != null)
                        favObject.put("projectName", parseProject.getProjectName().toLowerCase());
                    if (parseProject.get("searchKeywords") != null)
                        favObject.put("searchKeywords", parseProject.getString("searchKeywords").toLowerCase());
                    favObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.d("Saving to favorites", e == null ? "saved" : e.getMessage());
                        }
                    });
                    parseProject.setFavourite(true);
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_favorite_yes);
                } else {
                    // Removing one looks up the first row that matches this user and this project.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("FavoriteProjects");
                    query.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUser.getCurrentUser().getObjectId()));
                    query.whereEqualTo("favoriteProject", ParseProject.createWithoutData(ParseProject.class, parseProject.getObjectId()));
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject fav, ParseException e) {
                            // Only a found row is deleted and clears the project's flag; a failed
                            // lookup shows the Parse error, passed through
                            // ParseUtils.transformError, as a toast.
                            if (fav != null && e == null) {
                                try {
                                    // delete() blocks the calling thread until the server answers;
                                    // a ParseException from it is printed and the flag stays set.
                                    fav.delete();
                                    fav.saveInBackground();
                                    parseProject.setFavourite(false);
                                } catch (ParseException pE) {
                                    pE.printStackTrace();
                                }
                            } else {
                                Toast.makeText(activity,
                                        ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // The icon turns off straight away, before the lookup finishes.
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_favorite_no);
                }
                // The favorite step needs the close step, expandTutStatus 1, first; adding and
                // removing both count.
                if(!isTutorialSeen && expandTutStatus == 1 && favoriteTutStatus==0) {
                    favoriteTutStatus = 1;
                    startShareTutorial();
                }
            }
        });
    }

    /**
     * Clears the flipper, then makes sure the project's image list is present: if it is absent,
     * the owns object is fetched and its Images array stored on the project before loading. The
     * position check skips loading when the holder has been rebound to another item in the
     * meantime.
     */
    private void getImagesList(final SeekBar seekBar, final LapzViewFlipper viewFlipper, final ParseProject parseProject, final int pos, final ViewHolder viewHolder, final ProgressBar progressBar, final ScrollView descriptionView, final TextView countTextView) {
        viewFlipper.removeAllViews();
        if (parseProject.getImagesList() == null) {
            // Assumes the project has an owns pointer; the fetch runs in the background, and a
            // failed fetch leaves the card without images.
            ParseObject object = parseProject.getParseObject("owns");
            object.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // Stored on the project so later binds of the same item skip the fetch.
                        parseProject.setImagesList(object.getJSONArray("Images"));
                        // check adapterPosition = position
                        if (viewHolder.getAdapterPosition() == pos)
                            addImagesToLapzZero(seekBar, viewFlipper, parseProject, pos, progressBar, descriptionView, countTextView, viewHolder);
                    }
                }
            });
        } else {
            // check adapterPosition = position
            if (viewHolder.getAdapterPosition() == pos) {
                viewFlipper.removeAllViews();
                addImagesToLapzZero(seekBar, viewFlipper, parseProject, pos, progressBar, descriptionView, countTextView, viewHolder);
            }
        }
    }

    /**
     * Loads only image 0 into the flipper, with the tap-to-expand listener that drives the
     * tap-image step, and hands the rest to addImagesToLapz once that image finishes. Example:
     * with 4 images the bar's max is 4, image 0 brings progress to 1, and the next three
     * completions bring it to 4, which hides the bar.
     */
    private void addImagesToLapzZero(final SeekBar seekBar, final LapzViewFlipper viewFlipper, final ParseProject parseProject, final int pos, final ProgressBar progressBar, final ScrollView descriptionView, final TextView countTextView, ViewHolder viewHolder) {

        // Progress counts this card's loaded images, starting from none.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        final JSONArray array = parseProject.getImagesList();

        final int imagesCount = array.length();
        progressBar.setMax(imagesCount);

        if (imagesCount > 0) {
            // The loop runs for index 0 only.
            for (int i = 0; i < 1; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    final ImageView imageView = new ImageView(activity);
                    // Wrap content keeps the image's own size in portrait; in landscape it fills
                    // the flipper's height and adjustViewBounds sets the width.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);

                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView.setAdjustViewBounds(true);
                    }
                    params.setMargins(0, 0, 0, 0);
                    imageView.setLayoutParams(params);

                    // Handles swipes and taps on the image itself, sharing downX and downY with
                    // every other image's listener.
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();
                                    // Consuming DOWN is what makes this listener receive the
                                    // matching UP.
                                    return true;
                                }

                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    // deltaX is positive when the finger moved left. Example: down
                                    // at 300 and up at 150 give 150, which passes the 10 px test
                                    // and steps forward by 200.
                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    // swipe horizontal?
                                    if (Math.abs(deltaX) > 10) {
                                        // left or right
                                        if (deltaX < 0) {
                                            Log.d("ALD", "LeftToRight");
                                            if (enableNextPreviousButtons) {
                                                int currentProgress = viewHolder.seekBar.getProgress();
                                                // Moving right goes back one image, with a 50 ms
                                                // animation, faster than the buttons' 300 ms.
                                                int targetProgress = currentProgress - 200;

                                                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                                                animation.setDuration(50);
                                                animation.setInterpolator(new DecelerateInterpolator());
                                                animation.start();
                                            }
                                            return true;
                                        }
                                        if (deltaX > 0) {
                                            Log.d("ALD", "RightToLeft");
                                            if (enableNextPreviousButtons) {
                                                int currentProgress = viewHolder.seekBar.getProgress();
                                                int targetProgress = currentProgress + 200;

                                                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                                                animation.setDuration(50);
                                                animation.setInterpolator(new DecelerateInterpolator());
                                                animation.start();
                                            }
                                            return true;
                                        }
                                    }
                                    // short swipe or tap: show the image fullscreen
                                    else {
                                        Log.i("ALD", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + 100);

                                        // A tap of 10 px or less opens this image in a dialog; the
                                        // dialog reuses the loaded drawable instead of loading it
                                        // again, and PhotoViewAttacher adds pinch zoom.
                                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        View fullscreen = inflater.inflate(R.layout.activity_fullscreen, null);


                                        // mExpandTut must point at this dialog's hint before
                                        // setScaleChangeListener and startZoomTutorial run,
                                        // because both read the field.
                                        mExpandTut = fullscreen.findViewById(R.id.expandTut);
                                        final ImageView imgView = fullscreen.findViewById(R.id.imageView);
                                        imgView.setImageDrawable(imageView.getDrawable());
                                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imgView);

                                        setScaleChangeListener(photoViewAttacher);
                                        alert.setView(fullscreen);
                                        // The dismiss listener is set on the builder before
                                        // create(), so it reaches this dialog and advances the
                                        // tutorial however the dialog goes away, not only through
                                        // the close button.
                                        setDismissListener(alert);
                                        final AlertDialog alertDialog = alert.create();
                                        alert.setCancelable(true);
                                        alertDialog.show();
                                        LinearLayout close = fullscreen.findViewById(R.id.close_fullscreen);
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // Either this check or the dismiss listener moves
                                                // from the zoom step to the favorite step; whichever
                                                // runs first sets expandTutStatus to 1, so the other
                                                // finds its condition false.
                                                if (!isTutorialSeen && expandTutStatus == 2 && expandInitialTutStatus == 1) {
                                                    expandTutStatus = 1;
                                                    startFavoriteTutorial();
                                                }
                                            }
                                        });

                                        // Tapping the first image after the back step starts the
                                        // zoom hint; of the image listeners, only the first
                                        // image's can take this step.
                                        if (!isTutorialSeen && expandInitialTutStatus == 0 && tapBackTutStatus == 1) {
                                            expandInitialTutStatus = 1;
                                            startZoomTutorial();
                                        }
                                    }

                                    return true;
                                }

                            }
                            // Other actions, such as MOVE, are not consumed.
                            return false;
                        }
                    });

                    // The view is added before its load starts, so the completion callback can
                    // check that it is still in this flipper.
                    viewFlipper.addView(imageView);
                    // Loads the entry's url field with the app-wide display options; the listener
                    // below runs once the bitmap is set.
                    Utilities.imageLoader.displayImage(obj.getString("url"), imageView, LapzApplication.displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A holder rebound meanwhile has dropped this image: its project's
                            // other images must not join the new project's flipper.
                            if (imageView.getParent() != viewFlipper) {
                                return;
                            }
                            // In landscape the card width follows the image, so the containers are
                            // resized once the first image's real size is known.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                int h = imageView.getMeasuredHeight();
                                int w = imageView.getMeasuredWidth();
                                int imgH = imageView.getDrawable().getIntrinsicHeight();
                                int imgW = imageView.getDrawable().getIntrinsicWidth();
                                Log.d("Dimensions", "ih = " + h + " iw = " + w + " iH = " + imgH + " iW = " +imgW);
                                // The smaller scale decides. Example: a view 1000 wide and 600 high
                                // showing a 1200x800 image gives 600/800 = 0.75 and 1000/1200 =
                                // 0.83. The height branch runs and the width becomes 1200*600/800 =
                                // 900, with height 600. A 3000x800 image gives 0.75 and 0.33, so
                                // the width is the view's 1000.
                                if((float) h / imgH <= (float) w / imgW) {
                                    imgW = (imgW * h) / imgH;
                                    imgH = h;
                                }else{
                                    imgW = w;
                                }

                                // The module_land_factor dimension is added to the fitted width; a
                                // fitted width of 900 and a factor of 40 px give containers 940 px
                                // wide, centred.
                                int adWidth = imgW + (int) activity.getResources().getDimension(R.dimen.module_land_factor);
                                Log.d("Factor", "" + (int) activity.getResources().getDimension(R.dimen.module_land_factor));
                                RelativeLayout.LayoutParams adModuleParams = new RelativeLayout.LayoutParams(adWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                                adModuleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                RelativeLayout.LayoutParams tutorialParams = new RelativeLayout.LayoutParams(adWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                                tutorialParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                mModuleContainer.setLayoutParams(adModuleParams);
                                mTutorialContainer.setLayoutParams(tutorialParams);
                                // The hand, hidden at bind time in landscape, is shown and
                                // animated here once the containers are sized.
                                if (!isTutorialSeen) {
                                    mTutRoll.setVisibility(View.VISIBLE);
                                }

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateRoller(mTutRoll);
                                    }
                                }, 500);
                            }

                            // A single-image project finishes here: progress 1 equals the count of
                            // 1, so the bar hides and no second pass runs.
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            if (progressBar.getProgress() == imagesCount) {
                                progressBar.setVisibility(View.GONE);
                                enableNextPreviousButtons = true;
                            } else {
                                // More images remain, so the second pass loads indexes 1 and up.
                                addImagesToLapz(seekBar, viewFlipper, parseProject, pos, progressBar, descriptionView, countTextView, viewHolder);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.d("", "onLoadingCancelled imageUri= " + imageUri);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With or without images, the card starts on the first child, with its description and a
        // freshly set seek bar.
        viewFlipper.setDisplayedChild(0);
        addDescription(descriptionView, parseProject, countTextView, 0, imagesCount);
        // addImagesToLapz runs this setup again, which sets progress back to 0, so a card moved
        // before its first image loaded returns to image 1.
        setSeekBar(seekBar, viewFlipper, imagesCount, pos, descriptionView, parseProject, countTextView);
    }

    /**
     * Adds images 1 through count-1 after the first has loaded. Each gets a touch listener like
     * the first image's, but with a 100 px swipe threshold, no tap-image step, and a reset of that
     * step when the dialog closes early.
     */
    private void addImagesToLapz(final SeekBar seekBar, final LapzViewFlipper viewFlipper, final ParseProject parseProject, final int pos, final ProgressBar progressBar, final ScrollView descriptionView, final TextView countTextView, final ViewHolder viewHolder) {
        // Starts at 1 because image 0 has already loaded; with the max equal to the count, the bar
        // hides when the last of the remaining images arrives.
        progressBar.setProgress(1);
        progressBar.setVisibility(View.VISIBLE);
        final JSONArray array = parseProject.getImagesList();

        final int imagesCount = array.length();
        progressBar.setMax(imagesCount);

        if (imagesCount > 0) {
            for (int i = 1; i < imagesCount; i++) {

                try {
                    JSONObject obj = array.getJSONObject(i);
                    final ImageView imageView = new ImageView(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    // In landscape the image fills the height and is centred in the flipper.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        params.gravity = Gravity.CENTER;
                    }


                    activity.getResources().getDimension(R.dimen.margin_negative_xxx_large);
                    activity.getResources().getDimension(R.dimen.margin_negative_xx_large);
                    params.setMargins(0, 0, 0, 0);
                    imageView.setLayoutParams(params);

                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Stops parent views from intercepting from the first event on, so the
                            // swipe or tap is judged here.
                            v.getParent().requestDisallowInterceptTouchEvent(true);

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();
                                    return true;
                                }

                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    float deltaX = downX - upX;
                                    float deltaY = downY - upY;

                                    // swipe horizontal?
                                    if (Math.abs(deltaX) > 100) {
                                        // left or right
                                        if (deltaX < 0) {
                                            Log.d("ALD", "LeftToRight");
                                            if (enableNextPreviousButtons) {
                                                int currentProgress = viewHolder.seekBar.getProgress();
                                                // Swipes here must exceed 100 px and step the bar
                                                // with a 10 ms animation.
                                                int targetProgress = currentProgress - 200;

                                                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                                                animation.setDuration(10);
                                                animation.setInterpolator(new DecelerateInterpolator());
                                                animation.start();
                                            }
                                            return true;
                                        }
                                        if (deltaX > 0) {
                                            Log.d("ALD", "RightToLeft");
                                            if (enableNextPreviousButtons) {
                                                int currentProgress = viewHolder.seekBar.getProgress();
                                                int targetProgress = currentProgress + 200;

                                                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", currentProgress, targetProgress);
                                                animation.setDuration(10);
                                                animation.setInterpolator(new DecelerateInterpolator());
                                                animation.start();
                                            }
                                            return true;
                                        }
                                    }
                                    // short swipe or tap: show the image fullscreen
                                    else {
                                        Log.i("ALD", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + 100);


                                        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                        View fullscreen = inflater.inflate(R.layout.activity_fullscreen, null);

                                        // Points the zoom hint at this dialog for
                                        // setScaleChangeListener.
                                        mExpandTut = fullscreen.findViewById(R.id.expandTut);

                                        final ImageView imgView = fullscreen.findViewById(R.id.imageView);
                                        imgView.setImageDrawable(imageView.getDrawable());
                                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imgView);
                                        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                        setScaleChangeListener(photoViewAttacher);

                                        alert.setView(fullscreen);
                                        alert.setCancelable(true);
                                        setDismissListener(alert);

                                        final AlertDialog alertDialog = alert.create();
                                        alertDialog.show();

                                        LinearLayout close = fullscreen.findViewById(R.id.close_fullscreen);

                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // An early close, before zooming, resets
                                                // expandInitialTutStatus to 0, so the tap-image step
                                                // has to be done again on the first image.
                                                if (!isTutorialSeen && expandTutStatus == 2 && expandInitialTutStatus == 1) {
                                                    expandTutStatus = 1;
                                                    startFavoriteTutorial();
                                                } else {
                                                    expandInitialTutStatus = 0;
                                                }

                                            }
                                        });
                                    }

                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    viewFlipper.addView(imageView);
                    Utilities.imageLoader.displayImage(obj.getString("url"), imageView, LapzApplication.displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Nor does a dropped image count toward the new project's progress.
                            if (imageView.getParent() != viewFlipper) {
                                return;
                            }
                            // Each loaded image adds one; reaching the count hides the bar and
                            // enables stepping.
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            if (progressBar.getProgress() == imagesCount) {
                                progressBar.setVisibility(View.GONE);
                                enableNextPreviousButtons = true;
                            }

                            // In landscape, images after the first get a grey rounded background.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                imageView.setBackground(activity.getResources().getDrawable(R.drawable.bg_round_rect_gray_filled));
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.d("", "onLoadingCancelled imageUri= " + imageUri);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Running the setup again shows the first image and sets the bar's max and progress for
        // the full count.
        viewFlipper.setDisplayedChild(0);
        addDescription(descriptionView, parseProject, countTextView, 0, imagesCount);
        setSeekBar(seekBar, viewFlipper, imagesCount, pos, descriptionView, parseProject, countTextView);

    }

    /**
     * Shared dismiss handler for both image dialogs: it moves from the zoom step to the favorite
     * step, and otherwise sets expandInitialTutStatus back to 0, as it also does on every later
     * dismissal once that step has passed.
     */
    private void setDismissListener(AlertDialog.Builder alert) {
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isTutorialSeen && expandTutStatus == 2 && expandInitialTutStatus == 1) {
                    expandTutStatus = 1;
                    startFavoriteTutorial();
                } else {
                    expandInitialTutStatus = 0;
                }
            }
        });
    }

    /**
     * Any zoom change while the zoom hint is up (tap-image step done, zoom step not yet) sets
     * expandTutStatus to 2 and fades the hint out, doubling its size as it goes.
     */
    private void setScaleChangeListener(PhotoViewAttacher photoViewAttacher) {
        photoViewAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                if (!isTutorialSeen && expandTutStatus == 0 && expandInitialTutStatus == 1) {
                    expandTutStatus = 2;
                    mExpandTut.animate().alpha(0.0f).scaleX(2.0f).scaleY(2.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mExpandTut.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Gives the bar 200 steps per image, and a listener that turns progress into the flipper child
     * and description. Example: 5 images give a max of 800, and progress 450 maps to child 2 and
     * the text 3/5. Secondary progress is filled up to the max.
     */
    private void setSeekBar(final SeekBar seekBar, final LapzViewFlipper viewFlipper, final int imagesCount, final int position, final ScrollView descriptionView, final ParseProject parseProject, final TextView countTextView) {
        // each image takes 200 steps of the seek bar
        int seekBarMaxValue = (imagesCount - 1) * 200;
        seekBar.setMax(seekBarMaxValue);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(seekBarMaxValue);
        seekBar.setInterpolator(new LinearInterpolator());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarItem, int progress, boolean fromUser) {
                // Integer division picks the image: any progress from 400 to 599 shows child 2, so
                // an animated step switches the image only when it reaches the next multiple of
                // 200.
                int currentImagePosition = progress / 200;
                viewFlipper.setDisplayedChild(currentImagePosition);
                addDescription(descriptionView, parseProject, countTextView, currentImagePosition, imagesCount);
                // Before KitKat the flipper is laid out and redrawn by hand after each change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    viewFlipper.requestLayout();
                    viewFlipper.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first drag on any bar sets focusNum; the roller step waits for it.
                if (focusNum == 0) {
                    focusNum = 1;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger after that first drag ends the roller step: the hand goes
                // back to its saved position, shrinks and fades, and the forward hint starts once
                // the fade ends.
                if (focusNum == 1 && rollerTutStatus == 0 && !isTutorialSeen) {
                    rollerTutStatus = 1;
                    mTutRoll.clearAnimation();
                    mTutRoll.setTranslationX(mTutRollTranslationX);
                    mTutRoll.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f)
                            .setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTutRoll.setVisibility(View.GONE);
                            startTapForwardTutorial();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fades and shrinks the forward hint, then fades in the back hint unless the back step has
     * already run.
     */
    private void startTapBackTutorial() {
        mTapForward.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapForward.setVisibility(View.GONE);
            }
        });
        mTapForwardTxt.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapForwardTxt.setVisibility(View.GONE);
            }
        });
        if (tapBackTutStatus == 0) {
            // Starting at alpha 0 before turning visible lets the hint fade in instead of
            // appearing all at once.
            mTapBack.setAlpha(0.0f);
            mTapBackTxt.setAlpha(0.0f);
            mTapBack.setVisibility(View.VISIBLE);
            mTapBackTxt.setVisibility(View.VISIBLE);
            mTapBack.animate().alpha(1.0f).setDuration(500);
            mTapBackTxt.animate().alpha(1.0f).setDuration(500);
        }
    }

    /**
     * Fades in the forward hint unless the forward step is already done; the roller hand's
     * fade-out calls it.
     */
    private void startTapForwardTutorial() {
        if (tapForwardTutStatus == 0) {
            mTapForward.setAlpha(0.0f);
            mTapForwardTxt.setAlpha(0.0f);
            mTapForward.setVisibility(View.VISIBLE);
            mTapForwardTxt.setVisibility(View.VISIBLE);
            mTapForward.animate().alpha(1.0f).setDuration(500);
            mTapForwardTxt.animate().alpha(1.0f).setDuration(500);
        }
    }

    /**
     * Replaces the back hint with the expand hint; only the expand icon is faded in here, and its
     * caption is not touched.
     */
    private void startExpandTutorial() {
        mTapBack.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapBack.setVisibility(View.GONE);
            }
        });
        mTapBackTxt.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapBackTxt.setVisibility(View.GONE);
            }
        });
        if (expandInitialTutStatus == 0) {
            mTapExpand.setAlpha(0.0f);
            mTapExpand.setVisibility(View.VISIBLE);
            mTapExpand.animate().alpha(1.0f).setDuration(500);
        }
    }

    /**
     * Hides the expand hint and its caption and shows the zoom hint in the dialog just opened,
     * which is why mExpandTut has to be set before this runs.
     */
    private void startZoomTutorial() {
        mTapExpand.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapExpand.setVisibility(View.GONE);
            }
        });
        mTapExpandTxt.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapExpandTxt.setVisibility(View.GONE);
            }
        });
        if (expandTutStatus == 0) {
            mExpandTut.setAlpha(0.0f);
            mExpandTut.setVisibility(View.VISIBLE);
            mExpandTut.animate().alpha(1.0f).setDuration(500);
        }
    }

    private void startFavoriteTutorial() {
        // In landscape this only records the walkthrough as seen and shows no favorite hint; in
        // portrait it hides the zoom hint and, unless the favorite step is done, shows the
        // favorite hint.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();
        }else {
            mExpandTut.setVisibility(View.GONE);
            if (favoriteTutStatus == 0) {
                mTapFavorite.setAlpha(0.0f);
                mTapFavoriteTxt.setAlpha(0.0f);
                mTapFavorite.setVisibility(View.VISIBLE);
                mTapFavoriteTxt.setVisibility(View.VISIBLE);
                mTapFavorite.animate().alpha(1.0f).setDuration(500);
                mTapFavoriteTxt.animate().alpha(1.0f).setDuration(500);
                // The highlight circle marks the favorite icon until startShareTutorial clears it.
                favoriteImg.setBackground(activity.getResources().getDrawable(R.drawable.highlight_circle));
            }
        }
    }

    private void startShareTutorial() {
        // Resource 0 removes the background that the favorite step set.
        favoriteImg.setBackgroundResource(0);
        mTapFavorite.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapFavorite.setVisibility(View.GONE);
            }
        });
        mTapFavoriteTxt.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapFavoriteTxt.setVisibility(View.GONE);
            }
        });
        // The share hint and the overflow icon's highlight appear only while the share step is
        // undone.
        if(shareTutStatus == 0) {
            mTapShare.setAlpha(0.0f);
            mTapShareTxt.setAlpha(0.0f);
            mTapShare.setVisibility(View.VISIBLE);
            mTapShareTxt.setVisibility(View.VISIBLE);
            mTapShare.animate().alpha(1.0f).setDuration(500);
            mTapShareTxt.animate().alpha(1.0f).setDuration(500);
            shareImg.setBackground(activity.getResources().getDrawable(R.drawable.highlight_circle));
        }

    }

    /**
     * Last step: clears the share highlight, fades the share hint out and records the walkthrough
     * as seen.
     */
    private void tutorialComplete() {
        shareImg.setBackgroundResource(0);
        mTapShare.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapShare.setVisibility(View.GONE);
            }
        });
        mTapShareTxt.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTapShareTxt.setVisibility(View.GONE);
            }
        });

        tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();
    }

    /**
     * Add descriptions.
     *
     * @param descriptionView ScrollView to which the texts are added
     * @param parseProject    The project object to which the text belongs
     * @param countTextView   TextView containing the image position
     * @param pos             The index of current image
     * @param total           Total number of Images
     */
    private void addDescription(ScrollView descriptionView, ParseProject parseProject, TextView countTextView, int pos, int total) {
        // Example: pos 2 of 5 shows 3/5.
        countTextView.setText((pos + 1) + "/" + total); //update the current position
        String desc = "";
        TextView tv = new TextView(activity);
        // The text stays empty when the list is missing, shorter than pos+1, or holds null at pos;
        // two descriptions with pos 2 give an empty text.
        if (parseProject.getDescriptionList() != null && parseProject.getDescriptionList().size() >= 0
                && parseProject.getDescriptionList().size() > pos) {
            if (parseProject.getDescriptionList().get(pos) != null) {
                desc = parseProject.getDescriptionList().get(pos).getString("description");
                tv.setText(desc);
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
        tv.setTextColor(activity.getResources().getColor(R.color.accent_color_normal));
        tv.setMaxLines(5);

        // Only the desc_text view inside the ScrollView receives the text.
        TextView descView = descriptionView.findViewById(R.id.desc_text);
        descView.setText(desc);
    }

    /**
     * Passes straight to the loader; a null file leaves the avatar as it is.
     */
    private void getAvatarRelation(ImageView imgAvatar, ParseFile pf) {
        getAvatarImageFromParse(imgAvatar, pf);

    }

    /**
     * Loads the file's URL with the round display options, and does nothing for a null file.
     */
    private void getAvatarImageFromParse(final ImageView imgAvatar, final ParseFile pf) {
        if (pf != null) {
            Utilities.imageLoader.displayImage(pf.getUrl(), imgAvatar, LapzApplication.displayImageOptionsRound);
        }
    }

    /**
     * Looks up every view of the card once, at creation, so binds reuse the references;
     * onBindViewHolder copies the walkthrough views into adapter fields on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        ImageView imgAvatar;
        TextView textUsername;
        TextView textProjectName;
        TextView textAuthorName;
        ProgressBar progressBar;
        ImageView imgFavourite;
        ImageView hand;
        LapzViewFlipper viewFlipper;
        ScrollView descriptionView;
        AppCompatSeekBar seekBar;
        TextView countTextView;
        private Button nextButton, previousButton;

        ImageView mTapBack;
        ImageView mTapBackTxt;
        ImageView mTapForward;
        ImageView mTapForwardTxt;
        ImageView mTapExpand;
        ImageView mTapExpandTxt;
        ImageView mTapFavorite;
        ImageView mTapFavoriteTxt;
        ImageView mTapShare;
        ImageView mTapShareTxt;

        RelativeLayout mFlipperContainer;
        RelativeLayout mModuleContainer;
        RelativeLayout mTutorialContainer;

        ImageView mBackBtn;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgAvatar = view.findViewById(R.id.image_avatar);
            this.textUsername = this.view.findViewById(R.id.text_user_name);
            this.textProjectName = this.view.findViewById(R.id.text_project_name);
            this.textAuthorName = this.view.findViewById(R.id.text_author_name);
            this.progressBar = this.view.findViewById(R.id.progressBar);
            this.imgFavourite = this.view.findViewById(R.id.image_favourite);
            this.hand = this.view.findViewById(R.id.hand_iv);
            this.viewFlipper = this.view.findViewById(R.id.view_flipper);
            this.descriptionView = this.view.findViewById(R.id.desc);
            this.seekBar = this.view.findViewById(R.id.seek_bar);
            this.countTextView = this.view.findViewById(R.id.image_count);
            this.nextButton = view.findViewById(R.id.next_button);
            this.previousButton = view.findViewById(R.id.previous_button);
            this.mTapBack = view.findViewById(R.id.hand_touch_back);
            this.mTapBackTxt = view.findViewById(R.id.tut_text_back);
            this.mTapForward = view.findViewById(R.id.hand_touch_forward);
            this.mTapForwardTxt = view.findViewById(R.id.tut_text_forward);
            this.mTapExpand = view.findViewById(R.id.tut_expand);
            this.mTapExpandTxt = view.findViewById(R.id.tut_text_expand);
            this.mTapFavorite = view.findViewById(R.id.tut_icon_favorite_touch);
            this.mTapFavoriteTxt = view.findViewById(R.id.tut_text_favorite);
            this.mTapShare = view.findViewById(R.id.tut_share);
            this.mTapShareTxt = view.findViewById(R.id.tut_text_share);
            this.mFlipperContainer = view.findViewById(R.id.flipper_container);
            this.mModuleContainer = view.findViewById(R.id.module_info_container);
            this.mTutorialContainer = view.findViewById(R.id.tut_container);
            this.mBackBtn = view.findViewById(R.id.module_header_btn_back);
        }
    }
}
