/*
 * Lets the user choose a photo for each of ten slots (0–9) and switches the photo lock on or off.
 * Tapping a slot opens a gallery pick whose request code is the slot digit. onActivityResult sends
 * the picked URI to a square crop activity under a second code: 11..99, or 100 for slot 0. The
 * cropped bitmap is saved as Constant.PICTUREPATH plus that code and shown in the slot's round
 * view. On create, showContent reloads saved slot images or falls back to a shared default
 * picture, while onResume redraws the toggle and reset button from the stored "plock" and "pass"
 * values.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.ImageTool;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.view.RoundImageView2;

import java.io.File;
import java.io.IOException;

/**
 * 相片锁设置
 */
public class PhotoLockStyleSettingActivity extends GestureActivity implements View.OnClickListener {
	/**
	 * Placeholder images, one per slot with the same digit; getImageToView hides one once a photo
	 * is set, and ivBg shows it again when no saved file exists.
	 */
	private ImageView plss_iv0,plss_iv1,plss_iv2,plss_iv3,plss_iv4,plss_iv5,plss_iv6,plss_iv7,plss_iv8,plss_iv9;
	/**
	 * Round photo views per slot; slot n (1–9) pairs with crop code n*11, slot 0 with code 100.
	 */
	private RoundImageView2 plss_rv0,plss_rv1,plss_rv2,plss_rv3,plss_rv4,plss_rv5,plss_rv6,plss_rv7,plss_rv8,plss_rv9;
	private Button reset;
	private ImageButton plockToggle;
	private Context mCxt;
	/**
	 * Static, so the width is measured by the first instance only and reused afterwards;
	 * startPhotoZoom uses it to choose the crop output size.
	 */
	private static int widthPix = 0;
	/**
	 * Stored password, refreshed in onResume; empty means none is set, which hides reset and makes
	 * the toggle open PassSettingLockActivity instead of storing "1".
	 */
	private String pw = "";
	/**
	 * Default bitmap loaded by showContent for slots that have no saved photo.
	 */
	private Bitmap bmp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolockstylesetting);
		mCxt=this.getApplicationContext();
		init();
		
		// Measured here, before any slot can be tapped, so startPhotoZoom never sees a width of 0
		// and wrongly picks the smaller size.
		if(widthPix==0){
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		    widthPix= metric.widthPixels;
		}
		// Must run after init, because it writes into the views that init looks up.
		showContent();
	
	}
	
	
	private void init() {
		ImageButton plss_back=(ImageButton) this.findViewById(R.id.photolockstyleset_back);
		plss_back.setOnClickListener(this);
		RelativeLayout plss_rl1 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl1);
		RelativeLayout plss_rl2 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl2);
		RelativeLayout plss_rl3 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl3);
		RelativeLayout plss_rl4 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl4);
		RelativeLayout plss_rl5 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl5);
		RelativeLayout plss_rl6 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl6);
		RelativeLayout plss_rl7 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl7);
		RelativeLayout plss_rl8 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl8);
		RelativeLayout plss_rl9 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl9);
		RelativeLayout plss_rl0 = (RelativeLayout) this.findViewById(R.id.photolockstyleset_rl0);
		
		plss_rl1.setOnClickListener(this);
		plss_rl2.setOnClickListener(this);
		plss_rl3.setOnClickListener(this);
		plss_rl4.setOnClickListener(this);
		plss_rl5.setOnClickListener(this);
		plss_rl6.setOnClickListener(this);
		plss_rl7.setOnClickListener(this);
		plss_rl8.setOnClickListener(this);
		plss_rl9.setOnClickListener(this);
		plss_rl0.setOnClickListener(this);
		
		plss_rv1=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv1);
		plss_rv2=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv2);
		plss_rv3=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv3);
		plss_rv4=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv4);
		plss_rv5=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv5);
		plss_rv6=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv6);
		plss_rv7=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv7);
		plss_rv8=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv8);
		plss_rv9=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv9);
		plss_rv0=(RoundImageView2) this.findViewById(R.id.photolockstyleset_rv0);
		
		plss_iv1=(ImageView) this.findViewById(R.id.photolockstyleset_iv1);
		plss_iv2=(ImageView) this.findViewById(R.id.photolockstyleset_iv2);
		plss_iv3=(ImageView) this.findViewById(R.id.photolockstyleset_iv3);
		plss_iv4=(ImageView) this.findViewById(R.id.photolockstyleset_iv4);
		plss_iv5=(ImageView) this.findViewById(R.id.photolockstyleset_iv5);
		plss_iv6=(ImageView) this.findViewById(R.id.photolockstyleset_iv6);
		plss_iv7=(ImageView) this.findViewById(R.id.photolockstyleset_iv7);
		plss_iv8=(ImageView) this.findViewById(R.id.photolockstyleset_iv8);
		plss_iv9=(ImageView) this.findViewById(R.id.photolockstyleset_iv9);
		plss_iv0=(ImageView) this.findViewById(R.id.photolockstyleset_iv0);
		
		plockToggle = (ImageButton)findViewById(R.id.plock_toggle_ib);
		plockToggle.setOnClickListener(this);
		reset = (Button)findViewById(R.id.photolockstyleset_reset);
		reset.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so coming back from PassSettingLockActivity shows whatever
		// value it stored; empty and "0" both count as off.
		String plock = UILApplication.cfg.getStringShareData("plock");
		if(TextUtils.isEmpty(plock)||plock.equals("0")){
			plockToggle.setBackgroundResource(R.drawable.set_toggle_close);
		}else{
			plockToggle.setBackgroundResource(R.drawable.set_toggle_open);
		}
		pw = UILApplication.cfg.getStringShareData("pass");
		if(TextUtils.isEmpty(pw)){
			reset.setVisibility(View.GONE);
		}else{
			reset.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Left empty on purpose, so the back key is handled only by onKeyDown through getExit, which
	 * adds the closing animation.
	 */
	@Override
	public void onBackPressed() {
	}
	  
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){
	   // The back key finishes with the reverse animation, and the event is still passed to super
	   // afterwards.
	   if(keyCode == KeyEvent.KEYCODE_BACK) {  
		   getExit();
	   }  
	    return super.onKeyDown(keyCode, event);  
	 }

	private void getExit(){
		this.finish();
	    overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}
	   
	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.photolockstyleset_back:
			getExit();
			break;
		case R.id.photolockstyleset_reset:
			startActivity(new Intent(mCxt, PassSettingLockActivity.class));
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		// The state is read from storage, not from the button. If the lock is off and no password
		// exists, the icon turns on but "1" is not stored; the password screen opens, and onResume
		// later redraws the icon from the stored value. If a password exists, "1" is stored. If
		// the lock is on, "0" is stored.
		case R.id.plock_toggle_ib:
			String plock = UILApplication.cfg.getStringShareData("plock");
			if(TextUtils.isEmpty(plock)||plock.equals("0")){
				plockToggle.setBackgroundResource(R.drawable.set_toggle_open);
				if(TextUtils.isEmpty(pw)){
					startActivity(new Intent(mCxt, PassSettingLockActivity.class));
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}else{
					UILApplication.cfg.storeShareDataWithCommit("plock", "1");
					UILApplication.cfg.commit();
				}
			}else{
				plockToggle.setBackgroundResource(R.drawable.set_toggle_close);
				UILApplication.cfg.storeShareDataWithCommit("plock", "0");
				UILApplication.cfg.commit();
			}
			break;
		case R.id.photolockstyleset_rl1:
			getIntentImages(1);
			break;
		case R.id.photolockstyleset_rl2:
			getIntentImages(2);
			break;
		case R.id.photolockstyleset_rl3:
			getIntentImages(3);
			break;
		case R.id.photolockstyleset_rl4:
			getIntentImages(4);
			break;
		case R.id.photolockstyleset_rl5:
			getIntentImages(5);
			break;
		case R.id.photolockstyleset_rl6:
			getIntentImages(6);
			break;
		case R.id.photolockstyleset_rl7:
			getIntentImages(7);
			break;
		case R.id.photolockstyleset_rl8:
			getIntentImages(8);
			break;
		case R.id.photolockstyleset_rl9:
			getIntentImages(9);
			break;
		case R.id.photolockstyleset_rl0:
			getIntentImages(0);
			break;
		default:
			break;
		}
	}


	/**
	 * 拿到图片
	 * @param code 回调码
	 */
	private void getIntentImages(int code){
		// Asks for an image from external media; the request code is the slot digit (0–9), which
		// onActivityResult turns into a crop request.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);  
	    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	            "image/*"); // 设置文件类型  
		startActivityForResult(intentFromGallery, code);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_CANCELED data may be null. Returning here keeps data.getData() and
		// getExtras() from being called on it.
		if (resultCode==RESULT_CANCELED) {
			return;
		}

		// Codes arrive in two stages: 0–9 come back from the gallery pick and start a crop, while
		// 11..99 and 100 come back from the crop. For example, slot 3 gives pick code 3, then crop
		// code 33, then file PICTUREPATH+"33" shown in plss_rv3. Slot 0 uses 100, because 0*11
		// would clash with pick code 0.
		switch (requestCode) {
		case 0:
			startPhotoZoom(data.getData(),100);
			break;
		case 1:
			startPhotoZoom(data.getData(),11);
			break;
		case 2:
			startPhotoZoom(data.getData(),22);
			break;
		case 3:
			startPhotoZoom(data.getData(),33);
			break;
		case 4:
			startPhotoZoom(data.getData(),44);
			break;
		case 5:
			startPhotoZoom(data.getData(),55);
			break;
		case 6:
			startPhotoZoom(data.getData(),66);
			break;
		case 7:
			startPhotoZoom(data.getData(),77);
			break;
		case 8:
			startPhotoZoom(data.getData(),88);
			break;
		case 9:
			startPhotoZoom(data.getData(),99);
			break;
			
		case 11:
			getImageToView(data,11);
			break;
		case 22:
			getImageToView(data,22);
			break;
		case 33:
			getImageToView(data,33);
			break;
		case 44:
			getImageToView(data,44);
			break;
		case 55:
			getImageToView(data,55);
			break;
		case 66:
			getImageToView(data,66);
			break;
		case 77:
			getImageToView(data,77);
			break;
		case 88:
			getImageToView(data,88);
			break;
		case 99:
			getImageToView(data,99);
			break;
		case 100:
			getImageToView(data,100);
			break;
		default:
			break;
		}
	}

	/**
	 * 剪裁图片
	 */
	private void startPhotoZoom(Uri uri,int code) {
		int size,size2;
		// The output is square and depends on the cached width: 1080 gives 200×200, while 480
		// gives 160×160.
		if(widthPix>=720){
			size=200;
			size2=200;
		}else{
			size=160;
			size2=160;
		}
		// Crop request whose result is handled by getImageToView under the given code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例  
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX",size );// 输出图片大小  
		intent.putExtra("outputY", size2);  
		intent.putExtra("return-data", true);// 直接返回图片数据
		startActivityForResult(intent,code);
	}
	
	private void getImageToView(Intent data,int code){
		// With no extras, nothing is saved or shown and the slot keeps its previous image.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// 保存图片到Constant.PICTUREPATH
			try {
				// Any old file for the code is deleted first so the new crop replaces it. When
				// storage is not mounted the photo is only displayed, so showContent will not find
				// it next time.
				if (hasSdcard()) {
					String filePath = Constant.PICTUREPATH + code;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					FileUtils.saveImage(filePath, photo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//set图
			switch (code) {
			case 11:
				plss_rv1.setImageBitmap(photo);
				plss_iv1.setVisibility(View.GONE);
				break;
			case 22:
				plss_rv2.setImageBitmap(photo);
				plss_iv2.setVisibility(View.GONE);
				break;
			case 33:
				plss_rv3.setImageBitmap(photo);
				plss_iv3.setVisibility(View.GONE);
				break;
			case 44:
				plss_rv4.setImageBitmap(photo);
				plss_iv4.setVisibility(View.GONE);
				break;
			case 55:
				plss_rv5.setImageBitmap(photo);
				plss_iv5.setVisibility(View.GONE);
				break;
			case 66:
				plss_rv6.setImageBitmap(photo);
				plss_iv6.setVisibility(View.GONE);
				break;
			case 77:
				plss_rv7.setImageBitmap(photo);
				plss_iv7.setVisibility(View.GONE);
				break;
			case 88:
				plss_rv8.setImageBitmap(photo);
				plss_iv8.setVisibility(View.GONE);
				break;
			case 99:
				plss_rv9.setImageBitmap(photo);
				plss_iv9.setVisibility(View.GONE);
				break;
			case 100:
				plss_rv0.setImageBitmap(photo);
				plss_iv0.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * 检查SDCard状态
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts as usable; a read-only or removed card returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	
	
	
	/**
	 * 设置ImageView背景
	 */
	@SuppressWarnings("deprecation")
	private void showContent(){
		// Shared default picture at PICTUREPATH plus LoadPicture.getPicture(). When it is null,
		// slots without a saved file keep whatever the layout gives them.
		bmp = ImageTool.getImage(Constant.PICTUREPATH+LoadPicture.getPicture());
		//1
		if(isFileIsExists("11",1)){
			plss_rv1.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+11));
		}else{
			if(bmp!=null){
				plss_rv1.setImageBitmap(bmp);
			}
		}
		//2
		if(isFileIsExists("22",2)){
			plss_rv2.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+22));
		}else{
			if(bmp!=null){
				plss_rv2.setImageBitmap(bmp);
			}
		}
		//3
		if(isFileIsExists("33",3)){
			plss_rv3.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+33));
		}else{
			if(bmp!=null){
				plss_rv3.setImageBitmap(bmp);
			}
		}
		//4
		if(isFileIsExists("44",4)){
			plss_rv4.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+44));
		}else{
			if(bmp!=null){
				plss_rv4.setImageBitmap(bmp);
			}
		}
		//5
		if(isFileIsExists("55",5)){
			plss_rv5.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+55));
		}else{
			if(bmp!=null){
				plss_rv5.setImageBitmap(bmp);
			}
		}
		//6
		if(isFileIsExists("66",6)){
			plss_rv6.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+66));
		}else{
			if(bmp!=null){
				plss_rv6.setImageBitmap(bmp);
			}
		}
		//7
		if(isFileIsExists("77",7)){
			plss_rv7.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+77));
		}else{
			if(bmp!=null){
				plss_rv7.setImageBitmap(bmp);
			}
		}
		//8
		if(isFileIsExists("88",8)){
			plss_rv8.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+88));
		}else{
			if(bmp!=null){
				plss_rv8.setImageBitmap(bmp);
			}
		}
		//9
		if(isFileIsExists("99",9)){
			plss_rv9.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+99));
		}else{
			if(bmp!=null){
				plss_rv9.setImageBitmap(bmp);
			}
		}
		//100
		if(isFileIsExists("100",0)){
			plss_rv0.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH+100));
		}else{
			if(bmp!=null){
				plss_rv0.setImageBitmap(bmp);
			}
		}
		
	}
	
	
	/**
	 * 检查文件是否存在
	 */
	private boolean isFileIsExists(String string, int id) {
		// Starts true, so when storage is not mounted the caller still tries to load
		// PICTUREPATH+string, and ivBg is not called.
		boolean isExists=true;
		if (hasSdcard()) {
			try{
				File file = new File(Constant.PICTUREPATH +string);  
				// Both a missing file and an exception while checking make the slot's placeholder
				// visible and report the file as absent.
				if (!file.exists()){
					ivBg(id);
					isExists = false;
				}
			}catch(Exception e){
				ivBg(id);
				isExists = false;
				}
		}
		return isExists;
	}

	/**
	 * 设置ImageView背景
	 */
	private void ivBg(int id) {
		// Expects the slot digit (0–9), not the crop code; any other value is ignored.
		switch (id) {
		case 1:
			plss_iv1.setVisibility(View.VISIBLE);
			break;
		case 2:
			plss_iv2.setVisibility(View.VISIBLE);
			break;
		case 3:
			plss_iv3.setVisibility(View.VISIBLE);
			break;
		case 4:
			plss_iv4.setVisibility(View.VISIBLE);
			break;
		case 5:
			plss_iv5.setVisibility(View.VISIBLE);
			break;
		case 6:
			plss_iv6.setVisibility(View.VISIBLE);
			break;
		case 7:
			plss_iv7.setVisibility(View.VISIBLE);
			break;
		case 8:
			plss_iv8.setVisibility(View.VISIBLE);
			break;
		case 9:
			plss_iv9.setVisibility(View.VISIBLE);
			break;
		case 0:
			plss_iv0.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}


	@Override
	public void showPre() {
		this.finish();
	    overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}


	@Override
	public void showNext() {
		
	}



}
