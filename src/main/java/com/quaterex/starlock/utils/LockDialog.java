/*
 * Builds and shows a dialog with three image buttons inflated from a layout, and reports which
 * button was tapped through a listener kept in a static field. Each button dismisses the dialog
 * first and then calls its own listener method. If no listener is set, a tap only dismisses.
 */
package com.quaterex.starlock.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.quaterex.starlock.R;

public class LockDialog {

	/**
	 * Shared by every dialog this class shows, and the click handlers read it at click time. A
	 * later newInstance call therefore changes which listener an earlier, still-open dialog calls.
	 */
	static DialogClickListener mListener = null;

	/**
	 * The dialog is already showing when this returns; the returned object is created apart from
	 * it.
	 */
	public static DialogUtil newInstance(Context context,
			DialogClickListener listener) {
		DialogUtil frag = new DialogUtil();
		mListener = listener;
		onCreateDialog(context);
		return frag;
	}

	private static void onCreateDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle2);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.talk_pk_layout, null, false);

		final ImageButton pk = (ImageButton) view
				.findViewById(R.id.talk_pk_layout_pk_ib);
		final ImageButton talk = (ImageButton) view
				.findViewById(R.id.talk_pk_layout_talk_ib);
		final ImageButton close = (ImageButton) view
				.findViewById(R.id.talk_pk_layout_talk_close);

		pk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null) {
					mListener.doPKClick();
				}
			}
		});
		
		talk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null) {
					mListener.doTalkClick();
				}
			}

		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null) {
					mListener.doClose();
				}
			}

		});

		dialog.setContentView(view);
		dialog.show();
	}

	public interface DialogClickListener {
		void doClose();
		void doPKClick();
		void doTalkClick();
	}
}
