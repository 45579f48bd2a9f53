/*
 * Moves a ViewFlipper on a fling: a fling that ends left of its start shows the next child, one
 * that ends to the right shows the previous child, and one with equal x does neither; fling speed
 * is ignored.
 */
package com.calbevan.lapz.customclasses;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener{
	private ViewFlipper mViewFlipper;

	public CustomGestureDetector(ViewFlipper viewFlipper){
		super();
		mViewFlipper = viewFlipper;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {

		if (e1.getX() > e2.getX()) {
			mViewFlipper.showNext();
		}

		if (e1.getX() < e2.getX()) {
			mViewFlipper.showPrevious();
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
