/*
 * Shows a fading splash layout, then starts the background loaders, creates the cache directory,
 * adds a home-screen shortcut once and queues a registration task on the shared thread pool. The
 * task compares UILApplication.uuid with the id stored in UU.dat and posts the registration JSON
 * when the file is new or the id has changed. It reports SUCCESS or NET_FAILED to a main-thread
 * handler. The handler then either routes onward by the stored intro step or shows a blocking
 * error dialog. The static isBack flag, set by the Back key, stops a late result from opening
 * anything after the user has left.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.DialogHint;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.ThreadPoolManager;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginActivity extends Activity{
	
	/**
	 * Static, so one pool reference is shared by every instance of this screen; it is fetched
	 * lazily in initSet.
	 */
	private static ThreadPoolManager mThreadPoolManager;
	private Context mContext;
	/**
	 * Assigned in initSet, which runs only when the splash animation ends, so onKeyDown can still
	 * see it as null and checks for that.
	 */
	private File uuidFile;
	private static final int SUCCESS = 1;
	private static final int NET_FAILED = 2;
	/**
	 * Static, so it is reset to false in every initSet run; once true, BaseHandler ignores both
	 * result types.
	 */
	private static boolean isBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = getApplicationContext();
		init();
	}
	private void init() {
		// 启动闪屏
		Animation Alp = AnimationUtils.loadAnimation(this, R.anim.alpha);
		RelativeLayout welcomeActivityLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		welcomeActivityLayout.startAnimation(Alp);
		Alp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// A missing connection only shows a warning; initSet still runs and the task's
				// result decides the route.
				if(!MobInfoManagement.IsHaveInternet(mContext)){
					ToastUtils.getToast(mContext, "网络连接错误~~");
				}
				initSet();
			}
		});
	}
	
	/**
	 * 初始化赋值
	 */
	private void initSet() {
		LoadBackground.start(mContext);
        LoadPicture.start(mContext);
        new DialogHint().getLocation(mContext);
        DialogHint.start(mContext);//提示对话框

		if (mThreadPoolManager == null) {
			mThreadPoolManager = ThreadPoolManager.getInstance();
		}
		
		// Constant.FILECACHE is joined to the file name with no separator, so it must already end
		// with one.
		File cacheDir = new File(Constant.FILECACHE);
		uuidFile = new File(Constant.FILECACHE + "UU.dat");
		// The directory must exist before BaseTask calls createNewFile on a file inside it.
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}

        // Cleared because the static flag may still be true from an earlier instance that was
        // closed with Back.
        isBack = false;
        addShortcut();//添加快捷方式
        // Finishes a LockScreenActivity instance that is still open, if there is one, before this
        // flow picks the next screen.
        if (LockScreenActivity.instance !=null){
            LockScreenActivity.instance.finish();
        }

		// Created here on the main thread, so handleMessage runs on the UI thread even though
		// BaseTask posts from a pool thread.
		BaseHandler mHandler = new BaseHandler();
		BaseTask mTask= new BaseTask(mHandler);
		mThreadPoolManager.addTask(mTask);
	}
	
	/**
	 * Three cases. With no UU.dat file, the device registers with an empty uuid_old and the id is
	 * written only if the reply is "1". If the stored id differs from UILApplication.uuid, the
	 * file is overwritten at once and the old id is sent as uuid_old. If the ids are equal,
	 * SUCCESS is reported with no registration call.
	 */
	private class BaseTask implements Runnable{
		private BaseHandler mH;
		public BaseTask(BaseHandler mHandler) {
			this.mH = mHandler;
		}
		@Override
		public void run() {
			Message msg = new Message();
			try {
				if(!uuidFile.exists()){
					// The empty file is created before the request; on NET_FAILED the dialog
					// deletes it, so the next launch takes this first-registration branch again.
					uuidFile.createNewFile();
					UILApplication.json.put("uuid_old", "");
					String success = MobInfoManagement.submitJSONData(UILApplication.json, "http://api.lockapp.example/hkp/newuserreg.jsp").trim();
					// The reply is trimmed first, so "1\n" counts as success; if the call returns
					// null, trim throws and the catch reports NET_FAILED.
					if(!TextUtils.isEmpty(success) && success.equals("1")){
						FileUtils.writeFile(UILApplication.uuid, uuidFile);
						msg.what = SUCCESS;
						mH.sendMessage(msg);
					}else{
						msg.what = NET_FAILED;
						mH.sendMessage(msg);
					}
				}else{
					String uuid_read = FileUtils.readUUIDFile(uuidFile);
					if(!UILApplication.uuid.equals(uuid_read)){
						FileUtils.writeFile(UILApplication.uuid, uuidFile);
						UILApplication.json.put("uuid_old", uuid_read);
						String success = MobInfoManagement.submitJSONData(UILApplication.json, "http://api.lockapp.example/hkp/newuserreg.jsp").trim();
						if(!TextUtils.isEmpty(success) && success.equals("1")){
							msg.what = SUCCESS;
							mH.sendMessage(msg);
						}else{
							msg.what = NET_FAILED;
							mH.sendMessage(msg);
						}
					}else{
						msg.what = SUCCESS;
						mH.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any exception, including a failed file create or JSON put, becomes NET_FAILED,
				// so the handler gets a message on every path.
				e.printStackTrace();
				msg.what = NET_FAILED;
				mH.sendMessage(msg);
			}finally{
				// Runs on every path after the result is already posted, so the screen may move on
				// while this log request is still in progress.
				MobInfoManagement.submitJSONData(UILApplication.json, "http://api.lockapp.example:8088/mobinfo_log.jsp");
			}
		}
	}
	@SuppressLint("HandlerLeak")
	class BaseHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Both cases check isBack, so a result that arrives after Back closed the screen
				// neither launches the next step nor shows a dialog.
				if(!isBack){
					getStartActivity();
					finish();
					// Called after finish so these animations apply to this screen's exit.
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}
				break;
			case NET_FAILED:
				if(!isBack){
					new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage("网络错误！请确保网络正常后重试~")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Deleting the id file makes the next launch treat the device as new
							// and register again.
							if(uuidFile.exists()){uuidFile.delete();}
							finish();
						}
					}).setCancelable(false).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 根据intro状态值判断是否为第一次进入系统
	 */
	private void getStartActivity() {
		// intro is a stored step marker: "2" opens ChooseIdolActivity, "3" opens NickNameActivity,
		// and "4" starts the lock service and opens HomeActivity. An empty value or "1" counts as
		// a first run and is raised to "2" before ChooseIdolActivity opens. Any other value opens
		// nothing, though the caller still finishes this screen.
		String intro = UILApplication.cfg.getStringShareData("intro");
		if(!TextUtils.isEmpty(intro) && !intro.equals("1")){
			if(intro.equals("2")){ // 信息采集
				startActivity(new Intent(mContext,ChooseIdolActivity.class));
			}else if(intro.equals("3")){ // 昵称设置
				startActivity(new Intent(mContext,NickNameActivity.class));
			}else if(intro.equals("4")){ // 进入首页
                //启动锁屏服务
                startService(new Intent("com.quaterex.starlock.service.LockScreenService"));
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
            }
		}else{ // 进入角色选择页
			UILApplication.cfg.storeShareDataWithCommit("intro", "2");
			UILApplication.cfg.commit();
			startActivity(new Intent(mContext,ChooseIdolActivity.class));
		}
	}
	@Override
	public void onBackPressed() {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// An interrupted registration is cleared, so the next launch retries it from scratch;
			// the null check covers Back pressed before initSet has run.
			if(uuidFile!=null && uuidFile.exists()){uuidFile.delete();}
			isBack = true;
			finish();
		}      
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 添加快捷方式
     */
    private void addShortcut(){
        // Set to true once the install broadcast has been sent, so later launches never send it
        // again, whatever the launcher did with it.
        boolean isAdd=UILApplication.cfg.getBooleanShareData("islaunchlock",false);
        if(!isAdd){//只有第一次需要添加
            Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式的名称
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addShortCutIntent.putExtra("duplicate", false);// 不允许重复创建
            Intent myIntent = this.getPackageManager().getLaunchIntentForPackage("com.quaterex.starlock");// 封装的标识作用的意图
            // 快捷方式的启动意图
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
            // 快捷方式的图标
            Intent.ShortcutIconResource iconRes=Intent.ShortcutIconResource.fromContext(this,R.drawable.hipin);
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            this.sendBroadcast(addShortCutIntent); // 发送广播
            UILApplication.cfg.storeBooleanShareData("islaunchlock",true);
            UILApplication.cfg.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can track this screen's visible
        // time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
