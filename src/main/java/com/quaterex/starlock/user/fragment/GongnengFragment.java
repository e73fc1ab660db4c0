/*
 * Builds a settings screen whose rows open other setting activities and whose three image-button
 * switches show and flip string flags held in UILApplication.cfg. onCreateView inflates the
 * layout, sends every clickable view to this fragment's onClick, and paints each switch from its
 * stored flag. onClick then rewrites the flag and the button image together, so a rebuilt view
 * shows the same state. The danmo switch turns on only after a network check, and on one network
 * result only after a positive click in the confirmation dialog. A MIUI hint appears when the
 * getprop lookup returns a non-empty value, and the Umeng session follows onResume and onPause.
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
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.BubbleStyleActivity;
import com.quaterex.starlock.activity.FintSetActivity;
import com.quaterex.starlock.activity.InitSettingActivity;
import com.quaterex.starlock.activity.PhotoLockStyleSettingActivity;
import com.quaterex.starlock.activity.XiaoguoActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.DialogUtil;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 功能设置
 */
public class GongnengFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * These switches are fields because onClick and the dialog listener repaint them after the
	 * view is built. They are assigned only in onCreateView.
	 */
	private ImageButton fullScreenIb, danmo,bubbleToggle;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_gongneng, null);
		 LinearLayout ll1 =view.findViewById(R.id.gongneng_init_ll);
		 LinearLayout ll2 =view.findViewById(R.id.gongneng_qiehuan_ll);
		 LinearLayout ll3 =view.findViewById(R.id.gongneng_shizhong_ll);
		 Button qipaoBtn = view.findViewById(R.id.gn_qipao_btn); //气泡
		 LinearLayout ll5 =view.findViewById(R.id.gongneng_pstyle_ll);
		                   
		 // All five rows and buttons share this fragment as their listener, and onClick tells them
		 // apart by view id.
		 ll1.setOnClickListener(this);
		 ll2.setOnClickListener(this);
		 ll3.setOnClickListener(this);
		 qipaoBtn.setOnClickListener(this);
		 ll5.setOnClickListener(this);
		 
		 fullScreenIb = view.findViewById(R.id.set_fullScreen);
		 danmo = view.findViewById(R.id.set_danmo);
		 bubbleToggle = view.findViewById(R.id.bubbleset_toggle_ib);
		 
		 fullScreenIb.setOnClickListener(this);
		 danmo.setOnClickListener(this);
		 bubbleToggle.setOnClickListener(this);
		 
		 // A missing or empty flag counts as on. The switch shows closed only for a non-empty
		 // value other than "1": "0" gives closed, while "" or "1" gives open.
		 String toggle = UILApplication.cfg.getStringShareData("fullScreenToggle");
		 if (!TextUtils.isEmpty(toggle) && !toggle.equals("1")) {
			 fullScreenIb.setBackgroundResource(R.drawable.set_toggle_close);
		 } else {
			 fullScreenIb.setBackgroundResource(R.drawable.set_toggle_open);
		 }
		 // The danmo flag defaults the other way. Only a non-empty value other than "0" shows
		 // open, so "" or "0" gives closed and "1" gives open.
		 String toggleDanmo = UILApplication.cfg.getStringShareData("danmo");
		 if (!TextUtils.isEmpty(toggleDanmo) && !toggleDanmo.equals("0")) {
			 danmo.setBackgroundResource(R.drawable.set_toggle_open);
		 } else {
			 danmo.setBackgroundResource(R.drawable.set_toggle_close);
		 }
		 
		 // Same reading as fullScreenToggle: an empty value means on.
		 String bubbletoggle = UILApplication.cfg.getStringShareData("bubbletoggle");
		 if (!TextUtils.isEmpty(bubbletoggle) && !bubbletoggle.equals("1")) {
			 bubbleToggle.setBackgroundResource(R.drawable.set_toggle_close);
		 } else {
			 bubbleToggle.setBackgroundResource(R.drawable.set_toggle_open);
		 }
		 
		 TextView xmhint = view.findViewById(R.id.gongneng_xm_hint);
		 // A non-empty answer for this MIUI property reveals the hint. A null result from a failed
		 // lookup leaves the hint at its layout visibility.
		 if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
			 xmhint.setVisibility(View.VISIBLE);
		 }
		 return view;
	 }
	 
	 /**
	     * 获取系统属性值
	     */
	    private String getSystemProperty(String propName) {
	    	// Runs getprop as a shell command and returns only the first output line. readLine
	    	// gives null at end of stream, and an IOException from exec or reading also yields
	    	// null.
	    	BufferedReader input = null;    
	    	try {    
	    	Process p = Runtime.getRuntime().exec("getprop " + propName);    
	    	input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);    
	    	String line = input.readLine();
	    	input.close();    
	    	return  line;  
	    	} catch (IOException ex) {    
	    	return null;    
	    	} finally {    
	    		// Closes the reader on every exit path, including when exec succeeded but readLine
	    		// threw.
	    		if (input != null) {
					try {
		    			input.close();
					} catch (IOException e) {
					}
				}
	    	}  
	}
	/**
	 * 移动网络下开启弹幕的确认对话框监听
	 */
	
	  private DialogUtil.DialogClickListener danmoClickListener = new DialogUtil.DialogClickListener() {
      
      @Override
      public void doPositiveClick() {
          // Applies the same open state as the direct branch in onClick: the image first, then the
          // flag "1" with commit.
          danmo.setBackgroundResource(R.drawable.set_toggle_open);
          UILApplication.cfg.storeShareDataWithCommit("danmo", "1");   //open
          UILApplication.cfg.commit();
      }
      
      // A negative click changes nothing, so the switch and its flag stay closed.
      @Override
      public void doNegativeClick() {
      }
  };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gongneng_init_ll:
			MobclickAgent.onEvent(getActivity(), "chushishezhi");
			startActivity(new Intent(getActivity(),InitSettingActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		// This row opens its activity without logging an analytics event first.
		case R.id.gongneng_pstyle_ll:
			Intent plsintent = new Intent(getActivity(), PhotoLockStyleSettingActivity.class);
			startActivity(plsintent);
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
			//全屏设置
		case R.id.set_fullScreen:
			// Uses the same reading as onCreateView. A non-empty value other than "1" is off, so
			// the click turns it on and stores "1". An empty value or "1" turns it off and stores
			// "0".
			String toggle = UILApplication.cfg.getStringShareData("fullScreenToggle");
			if (!TextUtils.isEmpty(toggle) && !toggle.equals("1")) {
				ToastUtils.getToast(getActivity(), "已开启，您隐藏了顶部状态栏");
				fullScreenIb.setBackgroundResource(R.drawable.set_toggle_open);
				UILApplication.cfg.storeShareDataWithCommit("fullScreenToggle", "1");
				UILApplication.cfg.commit();
			} else {
				ToastUtils.getToast(getActivity(), "已关闭，锁屏不再全屏显示了");
				fullScreenIb.setBackgroundResource(R.drawable.set_toggle_close);
				UILApplication.cfg.storeShareDataWithCommit("fullScreenToggle", "0");
				UILApplication.cfg.commit();
			}
			break;
		case R.id.set_danmo:
			String toggleDanmo = UILApplication.cfg.getStringShareData("danmo");
			// Turning off needs no check. Turning on depends on the network result below.
			if (!TextUtils.isEmpty(toggleDanmo) && !toggleDanmo.equals("0")) {
				danmo.setBackgroundResource(R.drawable.set_toggle_close);
				UILApplication.cfg.storeShareDataWithCommit("danmo", "0");   //close
				UILApplication.cfg.commit();
			} else {
				// hasNetWay can be queried up to twice. A result of 2 goes through
				// danmoClickListener, so "1" is stored only if the user confirms.
				if(MobInfoManagement.hasNetWay(getActivity()) == 2)
                {
                    //连接到移动网络的提示
                    DialogUtil.newInstance(getActivity(), "友情提示", "检测到您正在使用移动网络，开启后将会消耗部分数据流量，确定开启么？", 
                            danmoClickListener, true);
                }
				else if(MobInfoManagement.hasNetWay(getActivity()) == 0)
				{
					// On a result of 0 the dialog gets no listener and nothing is stored, so the
					// switch stays closed.
					DialogUtil.newInstance(getActivity(), "友情提示", "当前没有网络，无法开启弹幕", 
							null, true);
				}
				else
                {
					// Any other result turns danmo on without asking.
					danmo.setBackgroundResource(R.drawable.set_toggle_open);
					UILApplication.cfg.storeShareDataWithCommit("danmo", "1");   //open
					UILApplication.cfg.commit();
                }
			}
			break;
		// This entry and the bubble entry open their activities without the custom open/close
		// transition.
		case R.id.gongneng_qiehuan_ll:
			MobclickAgent.onEvent(getActivity(), "qiehuanxiaoguo");
			startActivity(new Intent(getActivity(),XiaoguoActivity.class));
			break;
		case R.id.gongneng_shizhong_ll:
			MobclickAgent.onEvent(getActivity(), "shizhonyangshi");
			startActivity(new Intent(getActivity(),FintSetActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.gn_qipao_btn:
			MobclickAgent.onEvent(getActivity(), "duocaiqipao");
			startActivity(new Intent(getActivity(),BubbleStyleActivity.class));
			break;
		case R.id.bubbleset_toggle_ib:
			String togglebubbleset = UILApplication.cfg.getStringShareData("bubbletoggle");
			// Same empty-means-on reading as at view creation. A click from a non-empty value
			// other than "1" shows bubbles; otherwise it stores "0".
			if (!TextUtils.isEmpty(togglebubbleset) && !togglebubbleset.equals("1")) {
				ToastUtils.getToast(getActivity(), "已开启，小气泡已经出现在您的锁屏上");
				bubbleToggle.setBackgroundResource(R.drawable.set_toggle_open);
				UILApplication.cfg.storeShareDataWithCommit("bubbletoggle", "1");
				UILApplication.cfg.commit();
			} else {
				ToastUtils.getToast(getActivity(), "已关闭，小气泡已经被您隐藏起来了");
				bubbleToggle.setBackgroundResource(R.drawable.set_toggle_close);
				UILApplication.cfg.storeShareDataWithCommit("bubbletoggle", "0");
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
		// Paired with onPause, so Umeng records the host activity's session only while this
		// fragment is resumed.
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
