/*
 * Base activity that turns horizontal flings into page changes. onTouchEvent feeds every touch to
 * a GestureDetector built in onCreate, and subclasses supply showNext and showPre.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class GestureActivity extends Activity {
	private GestureDetector gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gesture = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// 纵向位移过大时不翻页
				if (Math.abs(e2.getRawY() - e1.getRawY()) > 200) {
					return true; 
				}
				if ((e1.getRawX() - e2.getRawX()) > 100) {
					// 左滑
					next();
				} else if ((e2.getRawX() - e1.getRawX()) > 100) {
					// 右滑
					pre();
				} else {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored; the return value comes from super.
		gesture.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public void next() {
		showNext();
	}

	public void pre() {
		showPre();
	}

	public abstract void showNext();

	public abstract void showPre();

}
