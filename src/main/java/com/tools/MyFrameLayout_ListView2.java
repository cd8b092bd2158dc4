package com.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetor.apc.R;

import velbetor.lib.Velbetor_UI;

/**
 * A row of MAX_INFO_NUM titled list columns. The selected column is drawn full width, and the
 * others shrink to narrow strips stacked at the left and right edges. Tapping a strip selects it,
 * and the lists scroll together.
 */
public class MyFrameLayout_ListView2 extends FrameLayout {
	Velbetor_UI ui;
	/**
	 * These are static, so every instance shares them, holding whatever the most recent
	 * constructor set.
	 */
	static Integer MAX_INFO_NUM ;
	static int TOTAL_LAYOUT_W=0,INFO_LAYOUT_W=0,BIGWIDTH=0,INFO_LAYOUT_SMALL_W=0,INFO_LAYOUT_H=0,TOP_HEIGHT=0;
	static int INFO_LEFT_INTERVAL=0,INFO_RIGHT_INTERVAL=0;
	int sel_pos=0;
	FrameLayout[] l,fl,fl2,touchLayout;
	int[] top_icon={R.drawable.info_top_bg_shadow,
					R.drawable.info_top_bg_shadow,
					R.drawable.info_top_bg_shadow,
					R.drawable.info_top_bg_shadow};
	TextView[] tv;
	String[] subject={"Client Name","SSID","Rate / RSSI","Association Time"};
	ListView[] lv;
	/**
	 * InfoNum must be 4, since subject holds four titles and createInfoLayout links lv[0] to lv[3]
	 * by index.
	 */
	public MyFrameLayout_ListView2(Context context,Velbetor_UI ui,Integer InfoNum,int width,int height) {
		super(context);
		this.ui=ui;
		this.MAX_INFO_NUM=InfoNum;
		opts_info_top_bg = ui.getImageWH(R.drawable.info_top_bg_shadow, false);
		this.TOTAL_LAYOUT_W=width;
		// Column width and title height come from the decoded size of the title background, so
		// opts_info_top_bg must be read first.
		this.INFO_LAYOUT_W=opts_info_top_bg.outWidth;
		BIGWIDTH=(int) (INFO_LAYOUT_W*ui.scaleW);
		//漂移空间
		INFO_LAYOUT_SMALL_W =(TOTAL_LAYOUT_W-INFO_LAYOUT_W)/(MAX_INFO_NUM-1)+2;
		this.INFO_LAYOUT_H=height;
		TOP_HEIGHT=opts_info_top_bg.outHeight;
		// Strips are spaced by their own width. Example: width 800, title image 500 and 4 columns
		// give (800-500)/3+2 = 102.
		INFO_LEFT_INTERVAL=INFO_RIGHT_INTERVAL=INFO_LAYOUT_SMALL_W;
		info_top_shadow=ui.readBitmapDrawableForWR(R.drawable.info_top_bg_shadow);
		info_top_bg_shadow_small=ui.readBitmapDrawableForWR(R.drawable.info_top_bg_shadow_small);
		// The columns must exist before adjustLayoutPosition resizes them.
		createInfoLayout();
		adjustLayoutPosition(sel_pos);
	}
	/**
	 * Builds each column as l[i], holding the title fl[i] with tv[i] and the list area fl2[i] with
	 * lv[i], plus an empty touchLayout[i] of the same size.
	 */
	void createInfoLayout(){
		l=new FrameLayout[MAX_INFO_NUM];
		fl=new FrameLayout[MAX_INFO_NUM];
		tv=new TextView[MAX_INFO_NUM];
		fl2=new FrameLayout[MAX_INFO_NUM];
		lv=new ListView[MAX_INFO_NUM];
		touchLayout=new FrameLayout[MAX_INFO_NUM];
		touch=new touch();
		for(int i=0;i<MAX_INFO_NUM;i++){
			 l[i] = ui.createFrameLayout(this, 0,INFO_LAYOUT_W,INFO_LAYOUT_H, Gravity.LEFT, 0, 0, 0, 0);
	         fl[i] = ui.createFrameLayout(l[i], 0, INFO_LAYOUT_W, TOP_HEIGHT, Gravity.LEFT, 0, 0, 0, 0);
	         tv[i] = ui.createTextView(fl[i], 0, subject[i], 26, INFO_LAYOUT_W, TOP_HEIGHT, Color.WHITE, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.LEFT, 20, 0, 0, 0);
	         tv[i].setSingleLine(true);
	         fl2[i] = ui.createFrameLayout(l[i], 0, INFO_LAYOUT_W, INFO_LAYOUT_H-TOP_HEIGHT, Gravity.LEFT, 0, TOP_HEIGHT, 0, 0);
	         lv[i] = ui.createListView(fl2[i], null, null, 1, null, INFO_LAYOUT_W, INFO_LAYOUT_H-TOP_HEIGHT, 0, null, 0, -1, Gravity.LEFT, 0, 0, 0, 0, null, null);
	         lv[i].setScrollingCacheEnabled(false);
	         lv[i].setAnimationCacheEnabled(false);
	         lv[i].setDivider(new ColorDrawable(0xff000000));
	         lv[i].setDividerHeight((int) (2.0 * ui.scaleH));
	         lv[i].setVerticalScrollBarEnabled(false);
	         lv[i].setFadingEdgeLength(0);
	         // setOverScrollMode exists only from API level 9.
	         if(android.os. Build.VERSION.SDK_INT>8)   
	         lv[i].setOverScrollMode(View.OVER_SCROLL_NEVER);
	         // Added right after l[i], so it lies above that column and receives its touches
	         // first.
	         touchLayout[i]= ui.createFrameLayout(this, 0,INFO_LAYOUT_W,INFO_LAYOUT_H, Gravity.LEFT, 0, 0, 0, 0);
	         touchLayout[i].setOnTouchListener(touch);
	         
		}
		// Each call links a pair of columns. lv[0] and lv[2] push their offset to all four lists,
		// while lv[1] and lv[3] push theirs only after drifting from their reference.
		setListViewOnTouchAndScrollListener(lv[0],lv[1],lv[2],lv[3]);
        setListViewOnTouchAndScrollListener(lv[2],lv[3],lv[0],lv[1]);
	}
	/**
	 * The selected column gets full width. Columns before it sit as strips from the left edge at
	 * INFO_LEFT_INTERVAL*i, and columns after it sit from the right edge. With 800, 102, 4 columns
	 * and sel_pos 1, the left offsets are 0, 102, 596 and 698. A sel_pos out of range is stored
	 * but moves nothing.
	 */
	void adjustLayoutPosition(int sel_pos){
		this.sel_pos=sel_pos;
		int i=0;
		while(sel_pos<MAX_INFO_NUM&&i<MAX_INFO_NUM){
			if(i==sel_pos){
				ui.reSetUiPosition_scale(l[i], 0,INFO_LAYOUT_W, 0,35, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
				ui.reSetUiPosition_scale(touchLayout[i], 0,INFO_LAYOUT_W, 0,35, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
			}else if(i<sel_pos){
				ui.reSetUiPosition_scale(l[i], 0,INFO_LAYOUT_SMALL_W, 0,35, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
				ui.reSetUiPosition_scale(touchLayout[i], 0,INFO_LAYOUT_SMALL_W, 0,35, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
			}else{
				ui.reSetUiPosition_scale(l[i], 0,INFO_LAYOUT_SMALL_W, 0,35, Gravity.LEFT, TOTAL_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i), 0, 0, 0);
				ui.reSetUiPosition_scale(touchLayout[i], 0,INFO_LAYOUT_SMALL_W, 0,35, Gravity.LEFT, TOTAL_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i), 0, 0, 0);
			}
			ui.reSetUiPosition_scale(fl[i], 0,i==sel_pos?INFO_LAYOUT_W:INFO_LAYOUT_SMALL_W, 0,32, 0, 0, 0, 0, 0);
			ui.reSetUiPosition_scale(tv[i], 0,i==sel_pos?INFO_LAYOUT_W:INFO_LAYOUT_SMALL_W, 0,32, 0, 0, 0, 0, 0);
			ui.reSetUiPosition_scale(fl2[i], 0,i==sel_pos?INFO_LAYOUT_W:INFO_LAYOUT_SMALL_W, 0,32, 0, 0, 0, 0, 0);
			ui.reSetUiPosition_scale(lv[i], 0,i==sel_pos?INFO_LAYOUT_W:INFO_LAYOUT_SMALL_W, 0,32, 0, 0, 0, 0, 0);
			fl[i].setBackgroundDrawable(i==sel_pos?info_top_shadow:info_top_bg_shadow_small);
			i++;
		}
	}
	public void setAdapter(int pos,BaseAdapter adapter) {
		// A pos at or beyond the column count is ignored.
		if(pos<lv.length)
		lv[pos].setAdapter(adapter);
	}
	Drawable info_top_shadow;
	Drawable info_top_bg_shadow_small;
	BitmapFactory.Options opts_info_top_bg;
	touch touch;
	/**
	 * Selects the column whose overlay was pressed, applying the change on release.
	 */
	class touch implements OnTouchListener{
	final	int xThreadhold=50,yThreadhold=40;
		int action;
		int down_x,down_y,x,y;
		/**
		 * This is separate from the outer sel_pos and keeps the pressed column between DOWN and
		 * UP.
		 */
		int sel_pos;
		@Override
		public boolean onTouch(View v,MotionEvent e){
			action=e.getAction();
			x=(int)e.getX();y=(int)e.getY();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				FrameLayout vv=(FrameLayout)v;
				down_x = x;down_y=y;
				for(int i=0;i<touchLayout.length;i++)
					if(vv==touchLayout[i])//record what you press
					if(i!=sel_pos)sel_pos=i;
				break;
			case MotionEvent.ACTION_UP:
				adjustLayoutPosition(sel_pos);
			
				break;
			}
			// The column under the overlay gets the gesture too, so its list scrolls.
			for(int i=0;i<touchLayout.length;i++)
				if(v==touchLayout[i])l[i].dispatchTouchEvent(e);
			// Consuming ACTION_DOWN is what makes this view receive the matching ACTION_UP.
			return true;
		}
	}
	/**
	 * list0 is the reference, and scrolling it copies its first visible row and pixel offset to
	 * all four lists. The columns stay aligned row for row, so their adapters are expected to hold
	 * the same rows.
	 */
	public void setListViewOnTouchAndScrollListener(final ListView list0,final ListView list1,final ListView list2,
			final ListView list3) {
		list1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					View subView = view.getChildAt(0);
					if (subView != null) {
						int top = subView.getTop();
						int top1 = list0.getChildAt(0).getTop();
    					int pos = view.getFirstVisiblePosition();
    					if (top != top1 ) {
    						list0.setSelectionFromTop(pos, top);
        					list1.setSelectionFromTop(pos, top);
        					list2.setSelectionFromTop(pos, top);
        					list3.setSelectionFromTop(pos, top);
    					}
					}
					break;
					default:
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View subView = view.getChildAt(0);
				if (subView != null) {
					int top = subView.getTop();
					int top1 = list0.getChildAt(0).getTop();
					// For ints this holds only when top equals top1, so an offset already matching
					// list0 is not pushed back.
					if(   !(top1 - 1<top&&top<top1+1)){
					list0.setSelectionFromTop(firstVisibleItem, top);
					list1.setSelectionFromTop(firstVisibleItem, top);
					list2.setSelectionFromTop(firstVisibleItem, top);
					list3.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}
		});

		// main
		list0.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					View subView = view.getChildAt(0);
					if (subView != null) {
						int top = subView.getTop();
						int top1 = list1.getChildAt(0).getTop();
						int top2 = list2.getChildAt(0).getTop();
						int top3 = list3.getChildAt(0).getTop();
						int pos = view.getFirstVisiblePosition();
						// On settling or starting a drag, this realigns all four lists if any of
						// them differs from this one.
						if (top != top1 || top!=top2||top!=top3) {
							list0.setSelectionFromTop(pos, top);
							list1.setSelectionFromTop(pos, top);
							list2.setSelectionFromTop(pos, top);
							list3.setSelectionFromTop(pos, top);
						}
					}
					break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View subView = view.getChildAt(0);
				if (subView != null) {
					int top = subView.getTop();
					list0.setSelectionFromTop(firstVisibleItem, top);
					list1.setSelectionFromTop(firstVisibleItem, top);
					list2.setSelectionFromTop(firstVisibleItem, top);
					list3.setSelectionFromTop(firstVisibleItem, top);
				}
			}
		});
		
	}
}
