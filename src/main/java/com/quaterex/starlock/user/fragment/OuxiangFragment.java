/*
 * Builds an idol settings screen. Four rows and a button open further activities, and one
 * image-button switch shows and flips the "dialogtoggl" flag in UILApplication.cfg. onCreateView
 * paints the switch from the stored flag and sends all clicks to this fragment. onClick changes
 * the image and the flag together and shows a toast for the new state. Umeng events are logged for
 * most entries, and the session is forwarded in onResume and onPause.
 */
package com.quaterex.starlock.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.ClassifyActivity;
import com.quaterex.starlock.activity.DialogueActivity;
import com.quaterex.starlock.activity.NickNameActivity;
import com.quaterex.starlock.activity.PictureActivity;
import com.quaterex.starlock.activity.WallpaperActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 偶像设置
 */
public class OuxiangFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Kept as a field so onClick can repaint it. It is assigned in onCreateView.
	 */
	private ImageButton dialogToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ouxiang, null);
		LinearLayout ll1 =view.findViewById(R.id.ouxiang_bizhi_ll);
		LinearLayout ll2 =view.findViewById(R.id.ouxiang_jiesuo_ll);
		LinearLayout ll3 =view.findViewById(R.id.ouxiang_nick_ll);
		LinearLayout ll4 =view.findViewById(R.id.ouxiang_dowox_ll);
		Button ll5 = view.findViewById(R.id.ouxiang_dlg_set);
		
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		ll5.setOnClickListener(this);
		
		dialogToggle = view.findViewById(R.id.dialogtoggle_ib);
		dialogToggle.setOnClickListener(this);
		// The key must match the one used in onClick. An empty value or "0" shows closed; any
		// other non-empty value shows open.
		String mToggle = UILApplication.cfg.getStringShareData("dialogtoggl");
		 if (!TextUtils.isEmpty(mToggle) && !mToggle.equals("0")) {
			 dialogToggle.setBackgroundResource(R.drawable.set_toggle_open);
		 } else {
			 dialogToggle.setBackgroundResource(R.drawable.set_toggle_close);
		 }
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ouxiang_dowox_ll:
			MobclickAgent.onEvent(getActivity(), "xuanzeouxiang");
			// Opened without the custom transition, as is the nickname entry below.
			startActivity(new Intent(getActivity(),ClassifyActivity.class));
			break;
		case R.id.ouxiang_bizhi_ll:
			MobclickAgent.onEvent(getActivity(), "bizhishezhi");
			startActivity(new Intent(getActivity(),WallpaperActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.ouxiang_jiesuo_ll:
			MobclickAgent.onEvent(getActivity(), "jiesuotoxiang");
			startActivity(new Intent(getActivity(),PictureActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.ouxiang_nick_ll:
			MobclickAgent.onEvent(getActivity(), "nichengshezhi");
			startActivity(new Intent(getActivity(),NickNameActivity.class));
			break;
		// This entry and the switch below are the only ones here that log no analytics event.
		case R.id.ouxiang_dlg_set:
			startActivity(new Intent(getActivity(),DialogueActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.dialogtoggle_ib:
			String mToggle = UILApplication.cfg.getStringShareData("dialogtoggl");
			// Mirrors the read in onCreateView. A non-empty value other than "0" counts as on, so
			// the click turns it off and stores "0". An empty value or "0" turns it on and stores
			// "1".
			if (!TextUtils.isEmpty(mToggle) && !mToggle.equals("0")) {
				ToastUtils.getToast(getActivity(), "已关闭，不再显示自己设定的对话");
				dialogToggle.setBackgroundResource(R.drawable.set_toggle_close);
				UILApplication.cfg.storeShareDataWithCommit("dialogtoggl", "0");
				// Commit follows the write, so the next view creation reads the new state.
				UILApplication.cfg.commit();
			} else {
				ToastUtils.getToast(getActivity(), "已开启，你将看到自己设定的对话");
				dialogToggle.setBackgroundResource(R.drawable.set_toggle_open);
				UILApplication.cfg.storeShareDataWithCommit("dialogtoggl", "1");
				UILApplication.cfg.commit();
			}
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause to keep the Umeng session for the host activity balanced.
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

}
