/*
 * Shows the feedback conversation and lets the user send new feedback. onCreate starts
 * MyAsyncTaskQ once; it posts UILApplication.json to the feed address, parses the answer with
 * JsonUtils.getFeedback into list, binds MyAdapter and scrolls to the end. The commit button
 * checks for non-empty text and runs MyTask, which closes the screen once the server answers. As a
 * GestureActivity, the backward gesture closes the screen like the back button, and the forward
 * gesture does nothing. Each row shows a server-reply bubble, a user bubble, both or neither,
 * depending on which texts are present.
 */
package com.quaterex.starlock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Feedback;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.JsonUtils;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线反馈
 * @ClassName FeedbackActivity
 */
public class FeedbackActivity extends GestureActivity implements View.OnClickListener {
	
	private Context mContext;
	private EditText feedbackInfo;
	private ArrayList<Feedback> list;
	private ListView feedbackLv;
	private ProgressBar feedbackPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = getApplicationContext();
		ImageButton back = (ImageButton) findViewById(R.id.feedback_back);
		back.setOnClickListener(this);
		feedbackInfo = (EditText) findViewById(R.id.feedback_info);
		Button commitBtn = (Button) findViewById(R.id.feedback_commit);
		commitBtn.setOnClickListener(this);
		feedbackLv = (ListView) findViewById(R.id.feedback_lv);
		feedbackPb = (ProgressBar) findViewById(R.id.feedback_pb);
		// The conversation is loaded only here; it is not reloaded on resume.
		new MyAsyncTaskQ().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			getFinish();
			break;
			
		case R.id.feedback_commit:
			String commitContent = feedbackInfo.getText().toString().trim();
			if (TextUtils.isEmpty(commitContent)) {
				ToastUtils.getToast(mContext, "您还没输入反馈内容呢~");
				// Returning before the task is started leaves the screen and its text as they are.
				return;
			}
			new MyTask().execute(commitContent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	@Override
	public void showNext() {	
	}

	@Override
	public void showPre() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sends the entered text with the device uuid. No answer from the server (network or HTTP
	 * error, or a JSONException) is shown as a failure and keeps the screen open with the text.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pb;
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("uuid", UILApplication.uuid);
				json.put("context", params[0]);
				return MobInfoManagement.submitJSONData(json, "http://www.lockapp.example:8088/yhfk_log.jsp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(pb != null && pb.isShowing()) {
				pb.cancel();
				pb = null;
			}
			if (result == null) {
				ToastUtils.getToast(mContext, "提交失败，请检查网络后重试~");
				return;
			}
			// The success toast and the close follow the server's answer.
			ToastUtils.getToast(mContext, " 提交成功!");
			getFinish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = new ProgressDialog(FeedbackActivity.this);
			pb.setTitle("请稍候……");
			pb.show();
		}
		
	}
	
	class MyAsyncTaskQ extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url = "http://www.lockapp.example/hkp/json/yhfk.json";
			// A null answer leaves the list unbound and empty.
			return MobInfoManagement.submitJSONData(UILApplication.json, url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			feedbackPb.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden before the result is checked, so it also disappears when the
			// load fails.
			feedbackPb.setVisibility(View.GONE);
			if (result != null) {
				list = JsonUtils.getFeedback(result);
				MyAdapter adapter = new MyAdapter();
				feedbackLv.setAdapter(adapter);
				// Selecting the position after the last row scrolls the list to its end.
				feedbackLv.setSelection(list.size());
			}
		}	
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count is null-safe, so an adapter bound before list is set shows no rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feedback_item, null);
				viewHolder = new ViewHolder();
				viewHolder.feedbackSerRl = (RelativeLayout) convertView.findViewById(R.id.feedback_item_ser_rl);
				viewHolder.feedbackSerTv = (TextView) convertView.findViewById(R.id.feedback_item_ser_tv);
				viewHolder.feedbackUserRl = (RelativeLayout) convertView.findViewById(R.id.feedback_item_user_rl);
				viewHolder.feedbackUserTv = (TextView) convertView.findViewById(R.id.feedback_item_user_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Da fills the server bubble; an empty value or the literal text "null" hides the
			// bubble instead. Both visibility branches run on every bind because rows are
			// recycled.
			if (!TextUtils.isEmpty(list.get(position).getDa()) && !list.get(position).getDa().equals("null")) {
				viewHolder.feedbackSerRl.setVisibility(View.VISIBLE);
				viewHolder.feedbackSerTv.setText(list.get(position)
						.getDa());
			} else {
				viewHolder.feedbackSerRl.setVisibility(View.GONE);
			}

			// Wen fills the user bubble under the same rule, so a row may show both bubbles, one,
			// or none.
			if (!TextUtils.isEmpty(list.get(position).getWen()) && !list.get(position).getWen().equals("null")) {
				viewHolder.feedbackUserRl.setVisibility(View.VISIBLE);
				viewHolder.feedbackUserTv.setText(list.get(position)
						.getWen());
			} else {
				viewHolder.feedbackUserRl.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * The holder is stored in the row's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private RelativeLayout feedbackSerRl, feedbackUserRl;
			private TextView feedbackSerTv, feedbackUserTv;
		}
	}


}
