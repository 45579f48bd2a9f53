package com.calbevan.lapz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Static helpers for short toasts. The context must be able to show UI.
 */
public class AlertUtils {
	/**
	 * Shows the given message to the user as a short toast.
	 */
	public static void showToastS(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the given string resource to the user as a short toast.
	 */
	public static void showToastS(Context context, int messageId) {
		// messageId must be a string resource id. Toast resolves the id itself.
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

}
