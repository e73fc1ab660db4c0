/*
 * Lets the user preview and save the typeface and text color used for the clock, date and weekday
 * labels. On creation it restores the saved font index and color from the app's shared config and
 * applies them to three preview text views. It also fills a list that draws each font's name in
 * that font. Tapping a list row or one of sixteen color buttons updates the preview and the
 * selection fields selePos and fintColor. Nothing is stored until the confirm button writes both
 * values, and every exit path finishes with the same custom transition.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 字体设置
 *
 */
public class FintSetActivity extends GestureActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;

    private TextView time, date, week;

    private ListView fintLv;

    /**
     * Static, so the font table is built once and shared by every instance of this screen for the
     * life of the process; initView fills it only when it is null or empty. Each entry pairs a
     * display name with a file name under the assets fonts folder.
     */
    private static ArrayList<FintClass> fintList;

    private MyBaseAdapter adapter;

    /**
     * Index into fintList of the font being previewed and marked in the list. With fourteen
     * entries the valid range is 0 to 13, and initView uses the stored value as an index without a
     * range check.
     */
    private int selePos = 0;

    /**
     * The sixteen color swatches, numbered 1 to 16 in the same order that getColorId returns and
     * setImbSrcColor expects.
     */
    private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
            btn10, btn11, btn12, btn13, btn14, btn15, btn16;

    /**
     * The chosen color int itself, not a button number. 0 means no color was ever chosen, so the
     * layout's default text color and button images are left alone.
     */
    private int fintColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fintset);

        initView();
    }

    /**
     * Order matters here. The text views and all sixteen buttons must be found before any font or
     * color is applied, since those calls touch them. mContext must also be set before the adapter
     * is built, because the adapter's inflater comes from it.
     */
    private void initView() {

        // Application context, used later by the adapter's inflater and by the success toast.
        mContext = getApplicationContext();

        // The guard stops the static list from being filled again, with duplicate entries, when
        // the screen is reopened in the same process.
        if (null == fintList || fintList.size() == 0) {
            fintList = new ArrayList<FintClass>();
            fintList.add(new FintClass("FUTURED", "Futured.TTF"));
            fintList.add(new FintClass("MINIS", "MINIS___.TTF"));
            fintList.add(new FintClass("BYTE", "BYTE.TTF"));
            fintList.add(new FintClass("MODGRAT", "modgrat.ttf"));
            fintList.add(new FintClass("FINALNEW", "finalnew.ttf"));
            fintList.add(new FintClass("KINGRICH", "kingrich.ttf"));

            fintList.add(new FintClass("DENMARK", "DENMARK.TTF"));
            fintList.add(new FintClass("MARKET", "MARKET.TTF"));
            fintList.add(new FintClass("MNKCHUNK", "mnkchunk.ttf"));
            fintList.add(new FintClass("OVERLOAD", "OVERLOAD.TTF"));
            fintList.add(new FintClass("SCRIBBLE", "SCRIBBLE.TTF"));
            fintList.add(new FintClass("SLICKER", "SLICKER.TTF"));
            fintList.add(new FintClass("ARCHITXT", "ARCHITXT.TTF"));
            fintList.add(new FintClass("JESTER", "JESTER.TTF"));
        }

        // 字体样式列表
        fintLv = (ListView) findViewById(R.id.fintset_lv);
        fintLv.setOnItemClickListener(this);

        // 时钟
        time = (TextView) findViewById(R.id.fintset_time);
        // 日期
        date = (TextView) findViewById(R.id.fintset_date);
        // 星期
        week = (TextView) findViewById(R.id.fintset_week);

        // 字体颜色
        btn1 = (ImageButton) findViewById(R.id.fint_set_btn1);
        btn2 = (ImageButton) findViewById(R.id.fint_set_btn2);
        btn3 = (ImageButton) findViewById(R.id.fint_set_btn3);
        btn4 = (ImageButton) findViewById(R.id.fint_set_btn4);
        btn5 = (ImageButton) findViewById(R.id.fint_set_btn5);
        btn6 = (ImageButton) findViewById(R.id.fint_set_btn6);
        btn7 = (ImageButton) findViewById(R.id.fint_set_btn7);
        btn8 = (ImageButton) findViewById(R.id.fint_set_btn8);

        btn9 = (ImageButton) findViewById(R.id.fint_set_btn9);
        btn10 = (ImageButton) findViewById(R.id.fint_set_btn10);
        btn11 = (ImageButton) findViewById(R.id.fint_set_btn11);
        btn12 = (ImageButton) findViewById(R.id.fint_set_btn12);
        btn13 = (ImageButton) findViewById(R.id.fint_set_btn13);
        btn14 = (ImageButton) findViewById(R.id.fint_set_btn14);
        btn15 = (ImageButton) findViewById(R.id.fint_set_btn15);
        btn16 = (ImageButton) findViewById(R.id.fint_set_btn16);

        // Both keys default to 0 when nothing was saved. That selects the first font and, through
        // the check below, leaves the layout's colors untouched. The fintcolorpos key holds the
        // color int itself, not a button position.
        selePos = UILApplication.cfg.getIntShareData("fintstylepos", 0);
        fintColor = UILApplication.cfg.getIntShareData("fintcolorpos", 0);

        if (0 != fintColor) {
            getFintColor(fintColor);
        }

        // Must run after time, date and week are found, since setFintStyle sets their typeface. A
        // saved index past the end of the list would throw here.
        setFintStyle(fintList.get(selePos).getFilename());

        // Built last so its first getView sees the restored selePos and marks the right row.
        adapter = new MyBaseAdapter();
        fintLv.setAdapter(adapter);
    }

    /**
     * Left empty so the default back handling does nothing; the back key is handled in onKeyDown,
     * which leaves through getExit and its custom transition.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the custom animation, then still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit path. overridePendingTransition is called right after finish so the given open
     * and close animations are used for leaving this screen.
     */
    private void getExit() {
        finish();

        overridePendingTransition(R.anim.activity_open2,
                R.anim.activity_close2);
    }

    /**
     * Each color case updates the preview through getFintColor, records the color int in fintColor
     * for saving, and marks its own swatch. The back and confirm ids are handled here too, and any
     * other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fintset_back:
                getExit();
                break;
            case R.id.fint_set_btn1:
                getFintColor(Color.WHITE);
                fintColor = Color.WHITE;
                setImbSrcColor(1);
                break;
            case R.id.fint_set_btn2:
                getFintColor(0xFF45C3C5);
                fintColor = 0xFF45C3C5;
                setImbSrcColor(2);
                break;
            case R.id.fint_set_btn3:
                getFintColor(0xFF8CDA12);
                fintColor = 0xFF8CDA12;
                setImbSrcColor(3);
                break;
            case R.id.fint_set_btn4:
                getFintColor(0xFFEC87BF);
                fintColor = 0xFFEC87BF;
                setImbSrcColor(4);
                break;
            case R.id.fint_set_btn5:
                getFintColor(0xFFFFAE32);
                fintColor = 0xFFFFAE32;
                setImbSrcColor(5);
                break;
            case R.id.fint_set_btn6:
                getFintColor(0xFFA08BCD);
                fintColor = 0xFFA08BCD;
                setImbSrcColor(6);
                break;
            case R.id.fint_set_btn7:
                getFintColor(0xFFB15E6E);
                fintColor = 0xFFB15E6E;
                setImbSrcColor(7);
                break;
            case R.id.fint_set_btn8:
                getFintColor(0xFFFFAB89);
                fintColor = 0xFFFFAB89;
                setImbSrcColor(8);
                break;
            case R.id.fint_set_btn9:
                getFintColor(Color.BLACK);
                fintColor = Color.BLACK;
                setImbSrcColor(9);
                break;
            case R.id.fint_set_btn10:
                getFintColor(0xFF3B5999);
                fintColor = 0xFF3B5999;
                setImbSrcColor(10);
                break;
            case R.id.fint_set_btn11:
                getFintColor(0xFF4BB369);
                fintColor = 0xFF4BB369;
                setImbSrcColor(11);
                break;
            case R.id.fint_set_btn12:
                getFintColor(0xFFFF4875);
                fintColor = 0xFFFF4875;
                setImbSrcColor(12);
                break;
            case R.id.fint_set_btn13:
                getFintColor(0xFFA47C62);
                fintColor = 0xFFA47C62;
                setImbSrcColor(13);
                break;
            case R.id.fint_set_btn14:
                getFintColor(0xFF912BC6);
                fintColor = 0xFF912BC6;
                setImbSrcColor(14);
                break;
            case R.id.fint_set_btn15:
                getFintColor(0xFF562D57);
                fintColor = 0xFF562D57;
                setImbSrcColor(15);
                break;
            case R.id.fint_set_btn16:
                getFintColor(0xFFFF8A55);
                fintColor = 0xFFFF8A55;
                setImbSrcColor(16);
                break;
            // The only place the choices are stored: the font index and the raw color int go into
            // the shared config, and then commit is called. Leaving any other way drops the
            // previewed changes.
            case R.id.fint_set_ok:
                UILApplication.cfg.storeIntShareData("fintstylepos", selePos);
                UILApplication.cfg.storeIntShareData("fintcolorpos", fintColor);
                UILApplication.cfg.commit();

                ToastUtils.getToast(mContext, "设置成功");
                getExit();
                break;
            default:
                break;
        }
    }

    /**
     * Maps a color int back to its swatch number so that a saved color can mark its button again
     * on startup. For example, 0xFF8CDA12 gives 3. A color that is not listed falls through and
     * keeps the default of 1, the first swatch.
     */
    private int getColorId(int color) {

        int id = 1;
        switch (color) {
            case Color.BLACK:
                id = 9;
                break;
            case 0xFF45C3C5:
                id = 2;
                break;
            case 0xFF3B5999:
                id = 10;
                break;
            case 0xFF4BB369:
                id = 11;
                break;
            case 0xFF8CDA12:
                id = 3;
                break;
            case 0xFFB15E6E:
                id = 7;
                break;
            case 0xFFA08BCD:
                id = 6;
                break;
            case 0xFFFFAB89:
                id = 8;
                break;
            case Color.WHITE:
                id = 1;
                break;
            case 0xFFEC87BF:
                id = 4;
                break;
            case 0xFFFF4875:
                id = 12;
                break;
            case 0xFFA47C62:
                id = 13;
                break;
            case 0xFF912BC6:
                id = 14;
                break;
            case 0xFFFFAE32:
                id = 5;
                break;
            case 0xFF562D57:
                id = 15;
                break;
            case 0xFFFF8A55:
                id = 16;
                break;
        }

        return id;
    }

    /**
     * Sets every swatch to the unselected image first, so at most one check mark shows. An id
     * outside 1 to 16 leaves all sixteen unchecked.
     */
    private void setImbSrcColor(int id) {
        btn1.setImageResource(R.drawable.fintset_color_tr);
        btn2.setImageResource(R.drawable.fintset_color_tr);
        btn3.setImageResource(R.drawable.fintset_color_tr);
        btn4.setImageResource(R.drawable.fintset_color_tr);
        btn5.setImageResource(R.drawable.fintset_color_tr);
        btn6.setImageResource(R.drawable.fintset_color_tr);
        btn7.setImageResource(R.drawable.fintset_color_tr);
        btn8.setImageResource(R.drawable.fintset_color_tr);

        btn9.setImageResource(R.drawable.fintset_color_tr);
        btn10.setImageResource(R.drawable.fintset_color_tr);
        btn11.setImageResource(R.drawable.fintset_color_tr);
        btn12.setImageResource(R.drawable.fintset_color_tr);
        btn13.setImageResource(R.drawable.fintset_color_tr);
        btn14.setImageResource(R.drawable.fintset_color_tr);
        btn15.setImageResource(R.drawable.fintset_color_tr);
        btn16.setImageResource(R.drawable.fintset_color_tr);
        switch (id) {
            case 1:
                btn1.setImageResource(R.drawable.fintset_color_check);
                break;
            case 2:
                btn2.setImageResource(R.drawable.fintset_color_check);
                break;
            case 3:
                btn3.setImageResource(R.drawable.fintset_color_check);
                break;
            case 4:
                btn4.setImageResource(R.drawable.fintset_color_check);
                break;
            case 5:
                btn5.setImageResource(R.drawable.fintset_color_check);
                break;
            case 6:
                btn6.setImageResource(R.drawable.fintset_color_check);
                break;
            case 7:
                btn7.setImageResource(R.drawable.fintset_color_check);
                break;
            case 8:
                btn8.setImageResource(R.drawable.fintset_color_check);
                break;
            case 9:
                btn9.setImageResource(R.drawable.fintset_color_check);
                break;
            case 10:
                btn10.setImageResource(R.drawable.fintset_color_check);
                break;
            case 11:
                btn11.setImageResource(R.drawable.fintset_color_check);
                break;
            case 12:
                btn12.setImageResource(R.drawable.fintset_color_check);
                break;
            case 13:
                btn13.setImageResource(R.drawable.fintset_color_check);
                break;
            case 14:
                btn14.setImageResource(R.drawable.fintset_color_check);
                break;
            case 15:
                btn15.setImageResource(R.drawable.fintset_color_check);
                break;
            case 16:
                btn16.setImageResource(R.drawable.fintset_color_check);
                break;
        }
    }

    /**
     * The list shows fintList in order, so the clicked position indexes it directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        setFintStyle(fintList.get(position).getFilename());
        selePos = position;
        // Redraws the rows so that getView moves the check marker to the new selePos.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads a new Typeface from assets on every call, for example fonts/Futured.TTF for the first
     * entry, and applies it to the three preview labels.
     */
    private void setFintStyle(String fintFileName) {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/"
                + fintFileName);
        time.setTypeface(typeFace);
        date.setTypeface(typeFace);
        week.setTypeface(typeFace);
    }

    /**
     * Colors the three labels and then marks the swatch found by getColorId. This is how a
     * restored color gets its check mark in initView.
     */
    private void getFintColor(int color) {
        time.setTextColor(color);
        date.setTextColor(color);
        week.setTextColor(color);

        setImbSrcColor(getColorId(color));
    }

    /**
     * One list entry: the label shown in the list and the asset file name passed to setFintStyle.
     */
    static class FintClass {

        /**
         * 字体名字
         */
        private String name;
        /**
         * 字体文件名
         */
        private String filename;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public FintClass(String name, String filename) {
            this.name = name;
            this.filename = filename;
        }

    }

    /**
     * Binds fintList to the font list, drawing each row's name in its own font and showing the
     * check image only on the row at selePos. It reads both from the enclosing activity, so
     * changes to them appear after notifyDataSetChanged.
     */
    private class MyBaseAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyBaseAdapter() {
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {

            return fintList.size();
        }

        @Override
        public Object getItem(int position) {
            return fintList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is supplied, and caches its two child
            // views in a ViewHolder tag so that recycled rows skip findViewById.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.fint_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView
                        .findViewById(R.id.fint_item_tv);
                viewHolder.iv = (ImageView) convertView
                        .findViewById(R.id.fint_item_iv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches are needed because a recycled row may still carry the marker from its
            // earlier position.
            if (position == selePos) {
                viewHolder.iv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv.setVisibility(View.GONE);
            }

            // A new Typeface is created from assets for every row that is bound, using the same
            // fonts/ path as setFintStyle.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/"
                    + fintList.get(position).getFilename());
            viewHolder.tv.setTypeface(typeFace);
            viewHolder.tv.setText(fintList.get(position).getName());

            return convertView;
        }

        class ViewHolder {
            private TextView tv;

            private ImageView iv;
        }

    }

    /**
     * GestureActivity callback that does nothing on this screen.
     */
    @Override
    public void showNext() {
    }

    /**
     * The other GestureActivity callback, which leaves the screen as getExit does, without saving.
     */
    @Override
    public void showPre() {
        finish();

        overridePendingTransition(R.anim.activity_open2,
                R.anim.activity_close2);
    }

    /**
     * Analytics reporting is paired, onResume here and onPause below, and each runs after the
     * superclass call.
     */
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

}
