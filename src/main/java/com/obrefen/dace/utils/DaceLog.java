/*
 * Thin wrappers over Android logging and a plain text dialog, all doing nothing unless the public
 * isDebug flag is set to true, which it is not by default.
 */
package com.obrefen.dace.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

public class DaceLog {
	public static boolean isDebug = false;

	public static void i (String tag, String v) {
		if(isDebug){
			Log.i(tag, v);
		}
	}
	
	/**
	 * Puts msg in a padded TextView inside a bare Dialog. Cancelling the dialog, for example with
	 * the back key, dismisses it.
	 */
	public static void showDialog (String msg, Context ctx) {
		if(isDebug){
			final Dialog dialog = new Dialog(ctx);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
				});
			TextView view = new TextView(ctx);
			view.setText(msg);
			view.setPadding(15, 15, 15, 15);
			dialog.setContentView(view);
			dialog.show();
		}
	}

	public static void e (String tag, String v) {
		if(isDebug){
			Log.e(tag, v);
		}
	}
	public static void e (String tag, String msg, Throwable t) {
		if(isDebug){
			Log.e(tag, msg, t);
		}
	}
}
