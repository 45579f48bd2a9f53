/*
 * A ViewFlipper that tells a single listener which child is shown after every change, with a flag
 * for the direction. Direct jumps through setDisplayedChild report as forward. showNext and
 * showPrevious suppress the report their base step would make and send their own with the right
 * direction. Both constructors also read a tutorial flag from the "tutorialsPref" preferences.
 */
package com.calbevan.lapz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class LapzViewFlipper extends ViewFlipper {
    private boolean isTutorialViewed=false;
    SharedPreferences sp=null;
    public LapzViewFlipper(Context context){
        super(context);
        sp=context.getSharedPreferences("tutorialsPref",Context.MODE_PRIVATE);
        isTutorialViewed=sp.getBoolean("isTutorialViewed",false);

    }
    public LapzViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        sp=context.getSharedPreferences("tutorialsPref",Context.MODE_PRIVATE);
        isTutorialViewed=sp.getBoolean("isTutorialViewed",false);

    }




    private OnChangeViewListener mOnChangeViewListener;
    /**
     * Set while showNext or showPrevious runs: the base class steps through setDisplayedChild,
     * which then leaves the report to them.
     */
    private boolean isStepping=false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
    }

    public void setOnChangeViewListener(OnChangeViewListener listener) {
        mOnChangeViewListener = listener;
    }

    public void removeOnChangeViewListener() {
        mOnChangeViewListener = null;
    }

    /**
     * The base class wraps out-of-range indexes, so the reported position is read back with
     * getDisplayedChild rather than taken from whichChild.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if(mOnChangeViewListener != null && !isStepping)
            mOnChangeViewListener.onChange(getDisplayedChild(), true);
    }

    @Override
    public void showNext() {
        isStepping=true;
        super.showNext();
        isStepping=false;
        if(mOnChangeViewListener != null)
            mOnChangeViewListener.onChange(getDisplayedChild(), true);
    }

    /**
     * With three children at index 0, stepping back wraps to index 2, and the listener gets (2,
     * false).
     */
    @Override
    public void showPrevious() {
        isStepping=true;
        super.showPrevious();
        isStepping=false;
        if(mOnChangeViewListener != null)
            mOnChangeViewListener.onChange(getDisplayedChild(), false);
    }

    public interface OnChangeViewListener {
        void onChange(int position, boolean isNext);
    }
}
