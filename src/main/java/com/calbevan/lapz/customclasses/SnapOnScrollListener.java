package com.calbevan.lapz.customclasses;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Reports the snapped adapter position only when it differs from the last one reported.
 */
public class SnapOnScrollListener extends RecyclerView.OnScrollListener {
	public interface OnSnapPositionChangeListener {
		public void onSnapPositionChange(int position);

		public int getSnapPosition();
	}

	public enum Behaviour {
		NOTIFY_ON_SCROLL, // you touch to scroll the screen and move it a litle bit
		NOTIFY_ON_SCROLL_STATE_IDLE  // you touch to scroll and move to next screen itself
	}

	private OnSnapPositionChangeListener mListener;
	private SnapHelper snapHelper;
	private Behaviour behaviour = Behaviour.NOTIFY_ON_SCROLL;
	/**
	 * Starts at NO_POSITION, so the first valid snap always triggers a notification.
	 */
	private int snapPosition = RecyclerView.NO_POSITION;


	/**
	 * @param snapHelper The SnapHelper which you have attached to your RecyclerView
	 * @param behaviour  Note that, either (or both) behaviour will not work
	 *                   if you set your Snap alignment to none
	 * @param listener   The listener to be notified of when snap position changes
	 */
	public SnapOnScrollListener(final SnapHelper snapHelper
			, final Behaviour behaviour
			, final OnSnapPositionChangeListener listener) {
		super();
		this.snapHelper = snapHelper;
		// Passing null here means neither callback ever notifies.
		this.behaviour = behaviour;
		// Must not be null; it is called without a check.
		this.mListener = listener;
	}

	@Override
	public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		// Runs on every scroll frame; the change check keeps duplicate positions from reaching the
		// listener.
		if (behaviour == Behaviour.NOTIFY_ON_SCROLL) {
			maybeNotifySnapPositionChange(recyclerView);
		}
	}

	@Override
	public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
		if (behaviour == Behaviour.NOTIFY_ON_SCROLL_STATE_IDLE
				&& newState == RecyclerView.SCROLL_STATE_IDLE) {
			maybeNotifySnapPositionChange(recyclerView);
		}
	}

	private void maybeNotifySnapPositionChange(final RecyclerView recyclerView) {
		final int snapPosition = getSnapPosition(recyclerView);
		final boolean snapPositionChanged = this.snapPosition != snapPosition;
		if (snapPositionChanged) {
			mListener.onSnapPositionChange(snapPosition);
			// Stored after the callback, so a listener that calls getSnapPosition on this object
			// gets the live value, not this field.
			this.snapPosition = snapPosition;
		}
	}

	/**
	 * Returns NO_POSITION when the RecyclerView has no layout manager or no view to snap to.
	 */
	public int getSnapPosition(final RecyclerView recyclerView) {
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		final View snapView = layoutManager != null ? snapHelper.findSnapView(layoutManager) : null;
		return snapView != null ? layoutManager.getPosition(snapView) : RecyclerView.NO_POSITION;
	}
}
