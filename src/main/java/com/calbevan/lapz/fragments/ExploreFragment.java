/*
 * Shows an explore screen with a horizontal, auto-scrolling carousel of "Slider" objects above a
 * vertical list of "Topics", both loaded from Parse. Creating the view starts the slider query,
 * and its callback starts the topic query. The topic callback hides the loader, shows both lists
 * and starts the scroll loop. A single Handler carries the scroll steps, so stopping, restarting
 * or selecting an item first clears it. Topic, category and carousel events are forwarded to the
 * host activity, which must implement the nested listener interface.
 */
package com.calbevan.lapz.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.CarouselAdapter;
import com.calbevan.lapz.adapter.TopicAdapter;
import com.calbevan.lapz.customclasses.CirclePagerIndicatorDecoration;
import com.calbevan.lapz.customclasses.CustomLinearLayoutManager;
import com.calbevan.lapz.customclasses.ParseCategoryList;
import com.calbevan.lapz.customclasses.ParseSliderModuleList;
import com.calbevan.lapz.customclasses.ParseTopicList;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

/**
 * The type Explore fragment.
 * Activities that contain this fragment must implement the
 * {@link ExploreFragment.OnExploreFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ExploreFragment extends Fragment implements TopicAdapter.OnTopicAdapterInteraction,
		ExploreCarouselFragment.OnExploreCarouselFragmentInteractionListener,CarouselAdapter.CarouselEventListener {

	/**
	 * Host activity, set in onAttach and cleared in onDetach; the forwarding callbacks below call
	 * it.
	 */
	private OnExploreFragmentInteractionListener mListener;

	int currentPage = 0;
	Timer timer;
	final long DELAY_MS = 500;
	final long PERIOD_MS = 3500;
	private RecyclerView mCarouselPager = null;
	private RecyclerView mTopicList = null;
	private int NUM_PAGES = 0;
	private List<ParseCategoryList> mParseCategoryList;
	private List<ParseTopicList> mParseTopicList;
	private float recyclerX = 0;
	private RelativeLayout mLoader;
	/**
	 * Every carousel scroll step is posted here. Clearing it before each new post keeps at most
	 * one scroll chain alive.
	 */
	final Handler handler = new Handler();
	/**
	 * Stays null until the slider query succeeds; the scroll runnable checks for null and stops
	 * when it finds it.
	 */
	private CarouselAdapter adapter;
	/**
	 * Position of the last carousel item the user selected; the next scroll chain counts on from
	 * here.
	 */
	private int carouselCount = 0;


	public ExploreFragment() {
		//Empty Constructor
	}


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ExploreFragment.
	 */
	public static ExploreFragment newInstance(String param1, String param2) {
		// Parameters travel in the arguments Bundle, so onCreate can read them back after the
		// system recreates the fragment.
		ExploreFragment fragment = new ExploreFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	private List<ParseTopicList> getTopicList() {
		return new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_explore, container, false);
		initComponents(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the auto-scroll that onStop cancelled, once this view's carousel has loaded.
		if (mCarouselPager.getAdapter() != null) {
			initCarouselHandler(0);
		}
	}

	/**
	 * Must run before onStart, because onStart reads mCarouselPager.
	 */
	private void initComponents(View view) {
		Log.d("ExploreFragment", "Initializing Fragment");
		mCarouselPager = view.findViewById(R.id.explore_layout_carousel);
		mTopicList = view.findViewById(R.id.explore_recyler_topic);
		mLoader = view.findViewById(R.id.loader);
		initializeCarousel();
	}

	private void initializeTopicAndCategories() {

		Log.d("Getting category", "Fetching categories from Parse");
		// Topics are ordered by their "orderBy" column, so the list shows them in that order.
		ParseQuery<ParseTopicList> query = ParseQuery.getQuery("Topics");
		query.orderByAscending("orderBy");
		query.findInBackground(new FindCallback<ParseTopicList>() {
			@Override
			public void done(List<ParseTopicList> objects, ParseException e) {
				if (e != null) {
					e.printStackTrace();
				} else {
					Log.d("Topics", "Total: " + objects.size());
					// Drops topics whose name is null; for example, 5 fetched with 1 unnamed gives
					// an adapter of 4.
					List<ParseTopicList> sanitizedList = new LinkedList<>();
					for (ParseTopicList topic : objects) {
						if (topic.getTopic_name() != null) {
							sanitizedList.add(topic);
						}
					}
					Log.d("Topics", "Sanitized Total: " + sanitizedList.size());
					TopicAdapter topicAdapter = new TopicAdapter(sanitizedList, getActivity(), ExploreFragment.this);
					mTopicList.setLayoutManager(new LinearLayoutManager(getActivity()));
					mTopicList.setAdapter(topicAdapter);
				}
				// Runs on success and on error alike, so a failed query still hides the loader and
				// shows the (possibly empty) views.
				mLoader.setVisibility(View.GONE);
				mTopicList.setVisibility(View.VISIBLE);
				mCarouselPager.setVisibility(View.VISIBLE);
				// Auto-scrolling starts here, once the slider and topic queries have both
				// returned, unless the fragment has stopped meanwhile; onStart starts it then.
				if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
					initCarouselHandler(0);
				}

			}
		});

	}


	private void initializeCarousel() {
		ParseQuery<ParseSliderModuleList> query = ParseQuery.getQuery("Slider");
		// Fetches each slider's "moduleRef" object in the same query, so onCarouselItemSelected
		// can read its "projectName" field.
		query.include("moduleRef");
		query.orderByAscending("orderBy");
		query.findInBackground(new FindCallback<ParseSliderModuleList>() {
			@Override
			public void done(List<ParseSliderModuleList> objects, ParseException e) {
				// Starts the topic query first, whatever the result, so the loader is always
				// hidden once both queries have run.
				initializeTopicAndCategories();
				if (e == null) {
					NUM_PAGES = objects.size();
					Log.d("ExploreFragment", "Total Sliders: " + objects.size());
					adapter = new CarouselAdapter(getContext(), ExploreFragment.this, objects);
					mCarouselPager.setLayoutManager(new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
					mCarouselPager.setAdapter(adapter);
					mCarouselPager.addItemDecoration(new CirclePagerIndicatorDecoration());
					mCarouselPager.setItemAnimator(new DefaultItemAnimator());
					// Snaps each fling to a single item, so the horizontal list behaves like
					// pages.
					PagerSnapHelper helper = new PagerSnapHelper();
					helper.attachToRecyclerView(mCarouselPager);


				} else {
					e.printStackTrace();
				}
			}
		});
	}


	private void initCarouselHandler(int indexCount) {

		// Cancels any earlier chain, so repeated calls never double the scroll speed.
		handler.removeCallbacksAndMessages(null);
		// Auto-scrolls the carousel every 5 seconds, bouncing back at the last item
		final Runnable update = new Runnable() {
			// Taken from carouselCount when the runnable is built, so a selection made later only
			// takes effect through a new call.
			int currentIndex = carouselCount;
			boolean runForward = true;

			public void run() {
				if (adapter != null && currentIndex < adapter.getItemCount()) {
					// With 4 items, the steps from 0 go 1, 2, 3. At 3 the index is set to 1 and
					// decremented to 0, a jump to the start. From 0 it runs forward again.
					if (currentIndex == adapter.getItemCount() - 1) {
						runForward = false;
						currentIndex = 1;
					} else if (currentIndex == 0) {
						runForward = true;
					}
					if (runForward) {
						currentIndex++;
					} else {
						currentIndex--;
					}
					// The return to position 0 uses an instant scroll rather than an animated pass
					// back across every item.
					if (currentIndex != 0) {
						mCarouselPager.smoothScrollToPosition(currentIndex);
					} else {
						Objects.requireNonNull(mCarouselPager.getLayoutManager()).scrollToPosition(currentIndex);
					}
					// Reposts itself, so the chain continues until the handler is cleared. An
					// empty adapter, or a start index past the end, skips this line and ends the
					// chain.
					handler.postDelayed(this, 5000);
				}
			}
		};

		// The first step comes only after a full delay, not right away.
		handler.postDelayed(update, 5000);


	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onExploreFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time if the host cannot take the forwarded events, rather than later.
		if (context instanceof OnExploreFragmentInteractionListener) {
			mListener = (OnExploreFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnExploreFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	@Override
	public void onCategorySelected(String categoryName, String topicName) {
		// Passes topic list taps straight to the host activity.
		mListener.onCategorySelected(categoryName, topicName);
	}

	@Override
	public void onTopicSeeAllSelected(String topicName) {
		mListener.onTopicSeeAllSelected(topicName);
	}

	@Override
	public void onImageClicked(String moduleRef) {

	}

	@Override
	public void onImageLoaded(int position) {
		Log.d("ExploreFragment", "Loaded: " + position);
	}

	@Override
	public void onCarouselItemSelected(int position, ParseSliderModuleList item) {
		// Reads the included "moduleRef" object's "projectName" for the log.
		Log.d("ExploreFragment::268", "Position: " + position + " item: " + item.getModuleRef().get("projectName").toString());
		mListener.onCarouselItemSelected(position, item);
		carouselCount = position;
		// Restarts the loop from the selected item; for example, selecting 2 of 4 makes the next
		// step scroll to 3.
		initCarouselHandler(0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending scroll steps once the fragment is stopped; onStart restarts them.
		handler.removeCallbacksAndMessages(null);


	}

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	/**
	 * Events the host activity receives from this fragment and its adapters.
	 */
	public interface OnExploreFragmentInteractionListener {
		void onExploreFragmentInteraction(Uri uri);

		void onCategorySelected(String categoryName, String topicName);

		void onTopicSeeAllSelected(String topicName);

		void onCarouselItemSelected(int position, ParseSliderModuleList item);
	}
}
