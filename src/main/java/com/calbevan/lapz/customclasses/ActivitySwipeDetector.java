/*
 * Turns a raw touch sequence on a view into one of four swipe callbacks. onTouch records where the
 * finger goes down, compares that with where it lifts, and calls the matching callback once the
 * move exceeds MIN_DISTANCE. Horizontal swipes move the ViewFlipper forward or back, while
 * vertical swipes only log.
 */
package com.calbevan.lapz.customclasses;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

public class ActivitySwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 100;
	/**
	 * The down point is kept between events so the later up event can measure the move against it.
	 */
	private float downX, downY, upX, upY;
	private Activity activity;
	private ViewFlipper viewFlipper;
	static final String logTag = "ActivitySwipeDetector";

	public ActivitySwipeDetector(Activity activity, ViewFlipper viewFlipper){
		this.activity = activity;
		this.viewFlipper = viewFlipper;
	}

	public void onRightToLeftSwipe(){
		Log.i(logTag, "RightToLeftSwipe!");
		viewFlipper.showNext();
	}

	public void onLeftToRightSwipe(){
		Log.i(logTag, "LeftToRightSwipe!");
		viewFlipper.showPrevious();
	}

	public void onTopToBottomSwipe(){
		Log.i(logTag, "onTopToBottomSwipe!");
	}

	public void onBottomToTopSwipe(){
		Log.i(logTag, "onBottomToTopSwipe!");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("ActivitySwipeDtctr::51", "Swipe action");
		// Runs on every event so that a scrolling ancestor cannot take the gesture away in the
		// middle of a swipe.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				// Returning true on down is what lets this view receive the later up event.
				return true;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				// A positive delta means the finger moved left or up. For example, down at x 300
				// and up at x 150 gives 150, which is above 100, so the next child is shown.
				// Horizontal is tested first, so a diagonal move that is long on both axes counts
				// only as horizontal. A move of exactly 100 is too short.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// horizontal swipe detection
				if (Math.abs(deltaX) > MIN_DISTANCE){
					// left or right
					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						return true;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						return true;
					}
				}
				else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
				}

				// vertical swipe detection
				if (Math.abs(deltaY) > MIN_DISTANCE){
					// top or down
					if (deltaY < 0) {
						this.onTopToBottomSwipe();
						return true;
					}
					if (deltaY > 0) {
						this.onBottomToTopSwipe();
						return true;
					}
				}
				else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
				}
				return true;
			}
		}
		// Any other action, such as a move, is reported as unhandled.
		return false;
	}
}
