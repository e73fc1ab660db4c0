/*
 * Shows an about menu of four rows. Each row logs a Umeng event, then opens its own activity with
 * the shared open/close transition. onCreateView wires every row to this fragment's onClick, which
 * picks the event name and target activity by view id. onResume and onPause forward the session to
 * Umeng.
 */
package com.quaterex.starlock.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.AboutUsActivity;
import com.quaterex.starlock.activity.FeedbackActivity;
import com.quaterex.starlock.activity.InfoActivity;
import com.quaterex.starlock.activity.IntroActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于设置
 */
public class GuanyuFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guanyu, null);
		LinearLayout ll1 =view.findViewById(R.id.guanyu_shiyong_ll);
		LinearLayout ll2 =view.findViewById(R.id.guanyu_tucao_ll);
		LinearLayout ll3 =view.findViewById(R.id.guanyuwomen_ll);
		LinearLayout ll4 =view.findViewById(R.id.tuandui_ll);
		
		// The four rows share this fragment as their listener. A new row needs its id both here
		// and as a case in onClick.
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with MobclickAgent.onPause, or Umeng sees an unbalanced session for the
		// host activity.
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Every entry logs its analytics event first.
		switch (v.getId()) {
		case R.id.guanyu_shiyong_ll://使用指南
			MobclickAgent.onEvent(getActivity(), "shiyongzhinan");
			startActivity(new Intent(getActivity(),IntroActivity.class));
			// Called right after startActivity, so the animation applies to the launch just made.
			// The same holds for each case below.
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.guanyu_tucao_ll://意见反馈
			MobclickAgent.onEvent(getActivity(), "yijianfankui");
			startActivity(new Intent(getActivity(),FeedbackActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.guanyuwomen_ll://关于我们
			MobclickAgent.onEvent(getActivity(), "guanyuwomen");
			startActivity(new Intent(getActivity(),AboutUsActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.tuandui_ll://团队信息
			MobclickAgent.onEvent(getActivity(), "tuanduixinxi");
			startActivity(new Intent(getActivity(),InfoActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
