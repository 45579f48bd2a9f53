/*
 * Static access to the "lapz_shared_pref" preferences: a first-login flag, a counter that decides
 * when the rating dialog is due, and the signed-in user's name. initializeSharedPref must run
 * before the preference methods, since they all read the static pref field.
 */
package com.calbevan.lapz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseUserLapz;

public class LapzSharedPreferences {

	private static SharedPreferences pref;
	private static final String PREF_NAME_LAPZ = "lapz_shared_pref";
    private static final String PREF_KEY_IS_FIRST_LOGIN = "first_login";
    private static final String PREF_KEY_RATING_COUNTER = "rating_counter";

	public static void initializeSharedPref(Context context) {
		// The application context is used, so the static field never holds on to an activity.
		pref = context.getApplicationContext().getSharedPreferences(PREF_NAME_LAPZ, Context.MODE_PRIVATE);
	}

	public static boolean isFirstLogin(){
        return pref.getBoolean(PREF_KEY_IS_FIRST_LOGIN, true);
    }

    public static void firstLoginComplete(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_IS_FIRST_LOGIN, false);
        editor.apply();
    }

    public static boolean incrementRatingCounter(){
        int counter = pref.getInt(PREF_KEY_RATING_COUNTER, 0);
        SharedPreferences.Editor editor = pref.edit();
        // The counter cycles from 0 up to the constant minus one. With a constant of 5, a stored 4
        // becomes 5, is reset to 0, and the call returns true.
        if(++counter == Constants.RATING_DIALOG_DELAY_COUNT) {
            editor.putInt(PREF_KEY_RATING_COUNTER, 0);
            editor.apply();
            return true;
        }else{
            editor.putInt(PREF_KEY_RATING_COUNTER, counter);
            editor.apply();
        }
        return false;
    }

	public static String getUserName() {
		return ((ParseUserLapz) ParseUserLapz.getCurrentUser()).getUsername();
	}

}
