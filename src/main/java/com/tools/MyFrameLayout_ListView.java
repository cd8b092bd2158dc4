/*
 * Lays out MAX_INFO_NUM overlapping columns in one FrameLayout, each a titled header bar over its
 * own ListView. Tapping a header calls adjustLayoutPosition, which moves the columns up to the
 * tapped one toward the left edge and the rest toward the right. One shared touch listener replays
 * each list's events on the other lists.
 */
package com.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetor.apc.R;

import velbetor.lib.Velbetor_UI;

public class MyFrameLayout_ListView extends FrameLayout {

    Velbetor_UI ui;
    FrameLayout[] l;
    int sel_pos = 0;
    /**
     * These statics are rewritten by every constructor, so the newest instance's sizes apply to
     * all instances.
     */
    static int INFO_LAYOUT_W = 0;
    static int INFO_LAYOUT_H = 0;
    static int INFO_LEFT_INTERVAL = 0;
    static int INFO_RIGHT_INTERVAL = 0;
    static int TOP_HEIGHT = 0;

    static Integer MAX_INFO_NUM;

    ListView[] lv;

    /**
     * top_icon and subject are indexed per column, so MAX_INFO_NUM must not exceed their four
     * entries.
     */
    int[] top_icon = new int[]{
            R.drawable.info_top_bg,
            R.drawable.info_top_bg_shadow,
            R.drawable.info_top_bg_shadow,
            R.drawable.info_top_bg_shadow,
    };
    String[] subject = new String[]{
            "Client Name",
            "SSID",
            "Rate / RSSI",
            "Association Time",
    };

    public MyFrameLayout_ListView(Context context, Velbetor_UI _ui, Integer info_num, int w, int h) {
        super(context);
        ui = _ui;
        // A null info_num fails when it is unboxed as an array length in createInfoLayout.
        MAX_INFO_NUM = info_num;
        INFO_LAYOUT_W = w;
        INFO_LAYOUT_H = h;
        INFO_RIGHT_INTERVAL = 150;
        INFO_LEFT_INTERVAL = 120;
        // The header bar height is taken from the info_top_bg image.
        TOP_HEIGHT = ui.getImageWH(R.drawable.info_top_bg, false).outHeight;
        createInfoLayout();
        adjustLayoutPosition(sel_pos);
    }

    void createInfoLayout() {
        l = new FrameLayout[MAX_INFO_NUM];
        FrameLayout[] fl = new FrameLayout[MAX_INFO_NUM];
        TextView[] tv = new TextView[MAX_INFO_NUM];
        FrameLayout[] fl2 = new FrameLayout[MAX_INFO_NUM];
        lv = new ListView[MAX_INFO_NUM];
        touch = new touch();
        for (int i = 0; i < MAX_INFO_NUM; i++) {
            final int index = i;
            l[i] = ui.createFrameLayout(this, 0, INFO_LAYOUT_W, INFO_LAYOUT_H, Gravity.LEFT, 0, 0, 0, 0);

            fl[i] = ui.createFrameLayout(l[i], top_icon[i], INFO_LAYOUT_W, TOP_HEIGHT, Gravity.LEFT, 0, 0, 0, 0);
            fl[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adjustLayoutPosition(index);

                }
            });
            // The first title is inset 20, the others 80.
            tv[i] = ui.createTextView(fl[i], 0, subject[i], 26, INFO_LAYOUT_W, TOP_HEIGHT, Color.WHITE, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.LEFT, (i == 0) ? 20 : 80, 0, 0, 0);

            // The list frame starts TOP_HEIGHT down, below the header, and is that much shorter.
            fl2[i] = ui.createFrameLayout(l[i], 0, INFO_LAYOUT_W, INFO_LAYOUT_H - TOP_HEIGHT, Gravity.LEFT, 0, TOP_HEIGHT, 0, 0);
            lv[i] = ui.createListView(fl2[i], null, null, 1, null, -1, -1, 0, null, 0, -1, Gravity.LEFT, 0, 0, 0, 0, null, null);
            lv[i].setScrollingCacheEnabled(false);
            lv[i].setAnimationCacheEnabled(false);
            lv[i].setOnTouchListener(touch);
            lv[i].setDivider(new ColorDrawable(Color.BLACK));
            lv[i].setDividerHeight((int) (2.0 * ui.scaleH));
            lv[i].setVerticalScrollBarEnabled(false);
            if (android.os.Build.VERSION.SDK_INT > 8)
                lv[i].setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Column 0 never moves. Columns 1 to sel_pos go to 120 * i from the left; later ones go to
     * INFO_LAYOUT_W - 150 * (MAX_INFO_NUM - i). For example, with four columns, width 600 and
     * sel_pos 1, column 1 sits at 120, column 2 at 300 and column 3 at 450. A sel_pos of
     * MAX_INFO_NUM or more leaves every column where it is.
     */
    void adjustLayoutPosition(int sel_pos) {
        this.sel_pos = sel_pos;
        for (int i = 1; sel_pos < MAX_INFO_NUM && i < MAX_INFO_NUM; i++) {
            if (i <= sel_pos) {
                ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, (INFO_LEFT_INTERVAL * i), 0, 0, 0);

            } else {
                ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LAYOUT_W - (INFO_RIGHT_INTERVAL * (MAX_INFO_NUM - i)), 0, 0, 0);

            }
        }

    }

    public void setAdapter(int pos, BaseAdapter adapter) {

        // A pos past the last list is ignored.
        if (pos < lv.length)
            lv[pos].setAdapter(adapter);

    }

    touch touch;

    // Forwards touch events to the other lists so they scroll together
    class touch implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Because of this cast, the listener may only be set on ListViews.
            ListView vv = (ListView) v;
            for (int i = 0; i < lv.length; i++) {
                if (vv != lv[i]) {
                    lv[i].onTouchEvent(event);
                }
            }
            // Returning false leaves the touched list to handle the event itself.
            return false;
        }

    }
}
