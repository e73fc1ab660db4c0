/*
 * Shows the forum screen, whose content sits in a SliderLayout with a left menu. The menu button
 * toggles the menu open or closed. The back key closes an open menu first and finishes the screen
 * only when the menu is already closed. Leaving by the back key or the exit button always goes
 * through getFinish and its custom transition.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.view.SliderLayout;

/**
 * 论坛
 *
 */
public class ForumActivity extends Activity implements
        SliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener {

    private SliderLayout mSliderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        mSliderLayout = (SliderLayout) findViewById(R.id.forum_slider_layout);
        // This activity is registered as the slider's listener, and both of its callbacks below do
        // nothing.
        mSliderLayout.setOnLeftSliderLayoutListener(this);

        ImageButton menu = (ImageButton) findViewById(R.id.forum_menu_ib);
        menu.setOnClickListener(this);

        LinearLayout forumHome = (LinearLayout) findViewById(R.id.forum_home);
        LinearLayout forumXinqu = (LinearLayout) findViewById(R.id.forum_xinqu);
        LinearLayout forumGuanzhu = (LinearLayout) findViewById(R.id.forum_guanzhu);
        LinearLayout forumDinyue = (LinearLayout) findViewById(R.id.forum_dinyue);

        // Taps on these four entries reach onClick, whose switch has no case for their ids, so
        // they end in the default branch.
        forumHome.setOnClickListener(this);
        forumXinqu.setOnClickListener(this);
        forumGuanzhu.setOnClickListener(this);
        forumDinyue.setOnClickListener(this);

        Button exit = (Button) findViewById(R.id.forum_exit);
        exit.setOnClickListener(this);
    }

    @Override
    public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
    }

    @Override
    public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forum_menu_ib:
                if (mSliderLayout.isOpen()) {
                    mSliderLayout.close();
                } else {
                    mSliderLayout.open();
                }
                break;
            case R.id.forum_exit:
                getFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is handled here rather than in onBackPressed, which is empty, so a first press
            // can close an open menu without leaving the screen.
            if (mSliderLayout.isOpen()) {
                mSliderLayout.close();
            } else {
                getFinish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * overridePendingTransition is called right after finish so the given animations are used when
     * this screen closes.
     */
    private void getFinish() {

        finish();

        overridePendingTransition(R.anim.activity_open2,
                R.anim.activity_close2);
    }

}
