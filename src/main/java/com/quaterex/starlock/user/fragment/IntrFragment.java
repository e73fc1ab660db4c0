/*
 * Builds one page of the intro flow, chosen by an index. Only index 0 has a layout; any other
 * index returns a null view. Outside IntroActivity, the page's button just finishes the host.
 * Inside it, the button either opens idol choice when IntroActivity.data is non-empty, or starts
 * the background and picture loaders, stores an empty "mb" value and opens the lock screen. In
 * both of those cases the intro activity is then finished.
 */
package com.quaterex.starlock.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.ChooseIdolActivity;
import com.quaterex.starlock.activity.IntroActivity;
import com.quaterex.starlock.activity.LockScreenActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;

/**
 * 用户引导页
 */
@SuppressLint("ValidFragment")
public class IntrFragment extends Fragment {

	/**
	 * Set only when the host is an IntroActivity. Whether it is null decides which path the button
	 * takes.
	 */
	private IntroActivity mInActivity;
	/**
	 * Page number. It is 0 by default and is overwritten from the arguments in onCreateView.
	 */
	int index = 0;

	/**
	 * No-argument constructor, which the system uses when re-creating the fragment. Without
	 * arguments the index stays 0.
	 */
	public IntrFragment() {
	}

	@SuppressLint("ValidFragment")
	public IntrFragment(int index) {
		// Index is also put into the arguments, which a fragment re-created by the system gets back.
		this.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments take priority over the field, so a re-created fragment shows the same page.
		if (getArguments() != null) {
			index = getArguments().getInt("index");
		}
		if (getActivity() instanceof IntroActivity) {
			mInActivity = (IntroActivity) getActivity();
		}
		View view = null;
		switch (index) {
		case 0:
			view = inflater.inflate(R.layout.fragment_intr, container, false);
			ImageButton b = (ImageButton) view.findViewById(R.id.intr_button);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInActivity == null) {
						getActivity().finish();
					} else {
					//IntroActivity中的data不为空时跳转到选择偶像界面，否则跳转到锁屏界面
						if (!TextUtils.isEmpty(IntroActivity.data)) {
							startActivity(new Intent(getActivity(),
									ChooseIdolActivity.class));
						} else {
							LoadBackground.start(getActivity());
							LoadPicture.start(getActivity());
							UILApplication.cfg.storeShareDataWithCommit(
									"mb", "");
							UILApplication.cfg.commit();
							Intent intent = new Intent(getActivity(),LockScreenActivity.class);
							// NEW_TASK with CLEAR_TOP launches the lock screen in a task and drops
							// any activities above an existing instance of it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						// Runs after either branch, so the intro closes whether idol choice or the
						// lock screen was opened.
						mInActivity.finish();
					}
				}
			});
			break;
		default:
			break;
		}
		return view;
	}
}
