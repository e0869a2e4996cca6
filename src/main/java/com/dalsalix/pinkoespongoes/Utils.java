/*
 * Opens a URL with a view intent and shows centered toasts through one shared static Toast.
 */
package com.dalsalix.pinkoespongoes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

public class Utils {
	
	private static final String TAG = "Utils";
    /**
     * Shared by both toast methods, so a new message replaces the current toast's text instead of
     * queueing another toast.
     */
    private static Toast mToast;
    
	
	public static void openLink(Context context, String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	context.startActivity(intent);
	}
	
	public static void makeToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		if (mToast == null) {
			// Made only once, with the first non-null context, and reused on every later call.
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
		

	public static void makeLongToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		}
		// The duration is reset on each call because makeToast may have created the shared toast
		// or last changed its duration.
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setText(msg);
		mToast.show();
	}
}
