/*
 * Shows one of four dialog layouts, chosen by the "XF" string extra being "1" to "4". Each layout
 * has an OK button that only finishes the activity.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaterex.starlock.R;

//悬浮窗
public class XuanFuDialogActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, since equals is called on it. Any value other than the four
		// sets no content view.
		String ctn=getIntent().getStringExtra("XF");
		// The four branches differ only in layout and button id.
		if(ctn.equals("1")){
			setContentView(R.layout.activity_xuanfudialog);
			Button btn=(Button)findViewById(R.id.xuanfu_1_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(ctn.equals("2")){
			setContentView(R.layout.activity_xuanfudialog2);
			Button btn=(Button)findViewById(R.id.xuanfu_2_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(ctn.equals("3")){
			setContentView(R.layout.activity_xuanfudialog3);
			Button btn=(Button)findViewById(R.id.xuanfu_3_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(ctn.equals("4")){
			setContentView(R.layout.activity_xuanfudialog4);
			Button btn=(Button)findViewById(R.id.xuanfu_4_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
