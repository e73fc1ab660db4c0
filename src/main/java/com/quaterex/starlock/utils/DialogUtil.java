/*
 * Builds a titled AlertDialog from the given context, wires its positive and negative buttons to a
 * DialogClickListener and shows it before returning. The anonymous click handlers capture the
 * listener, so it is the only way the caller learns which button was pressed; each handler checks
 * it for null on its own.
 */
package com.quaterex.starlock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a two-button question dialog. "确定" calls doPositiveClick and "取消" calls
 * doNegativeClick; both buttons close the dialog. A null listener is allowed and makes the
 * buttons only close it.
 */
public class DialogUtil {

	/**
	 * The dialog is shown at once; the returned object holds no reference to it.
	 * 
	 * @param cancelable
	 *            true lets Back close the dialog with no listener call; false leaves only the two
	 *            buttons
	 */
	public static DialogUtil newInstance(Context context, String title,
			String message, final DialogClickListener listener,
			boolean cancelable) {
		DialogUtil frag = new DialogUtil();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.doPositiveClick();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.doNegativeClick();
				}
			}
		});
		// The builder is not kept, so each call builds and shows a separate dialog, and two calls
		// stack two dialogs.
		builder.create().show();
		return frag;
	}

	public interface DialogClickListener {
		void doPositiveClick();
		void doNegativeClick();
	}
}
