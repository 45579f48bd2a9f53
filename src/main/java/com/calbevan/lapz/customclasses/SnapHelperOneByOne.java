/*
 * Customises LinearSnapHelper so a fling lands on the item that is currently nearest the snap
 * point instead of on a position projected from the velocity. The optional listener is told the
 * chosen position on every call, including RecyclerView.NO_POSITION when no target can be found.
 */
package com.calbevan.lapz.customclasses;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapHelperOneByOne extends LinearSnapHelper {

	public SnapHelperOneByOne(final SnapHelperListener mListener) {
		super();
		this.mListener = mListener;
	}

	public SnapHelperOneByOne() {
		super();
	}

	public interface SnapHelperListener {
		public void onChange(int position);
	}

	/**
	 * Null when the no-argument constructor is used; every callback site checks for this.
	 */
	private SnapHelperListener mListener;

	@Override
	public int findTargetSnapPosition(final RecyclerView.LayoutManager layoutManager, final int velocityX, final int velocityY) {
		// Layout managers that cannot supply scroll vectors get NO_POSITION, which tells
		// RecyclerView to fall back to its default fling.
		if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
			if (mListener != null) {
				mListener.onChange(RecyclerView.NO_POSITION);
			}
			return RecyclerView.NO_POSITION;
		}

		final View currentView = findSnapView(layoutManager);

		if (currentView == null) {
			if (mListener != null) {
				mListener.onChange(RecyclerView.NO_POSITION);
			}
			return RecyclerView.NO_POSITION;
		}

		final int currentPosition = layoutManager.getPosition(currentView);

		// A snap view whose position is not yet known, for example one still being laid out, is
		// also reported as NO_POSITION.
		if (currentPosition == RecyclerView.NO_POSITION) {
			if (mListener != null) {
				mListener.onChange(RecyclerView.NO_POSITION);
			}
			return RecyclerView.NO_POSITION;
		}
		if (mListener != null) {
			mListener.onChange(currentPosition);
		}
		return currentPosition;
	}
}
