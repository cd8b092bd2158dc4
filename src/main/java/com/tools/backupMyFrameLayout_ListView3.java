/*
 * Lays out several column panels, each a header strip above a ListView, that overlap like stacked
 * tabs: the selected panel and those before it sit at fixed steps from the left, and later panels
 * are pushed toward the right edge. A transparent full-size touch layer picks the column under the
 * finger, drags panels by the horizontal offset, and on release either commits that column or
 * snaps back, both through adjustLayoutPosition. Touches not taken as drags are passed on to every
 * list, shifted up by offsetY. The do_action callback hears whether the first column is selected
 * and handles taps on rows of the first list. The sizing fields are static, so the last instance
 * built sets them for all.
 */
package com.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetor.apc.R;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class backupMyFrameLayout_ListView3 extends FrameLayout {
	static Integer MAX_INFO_NUM;
	static int INFO_LAYOUT_W = 0, INFO_LAYOUT_H = 0;
	static int INFO_LEFT_INTERVAL = 0, INFO_LEFT_INTERVAL_SCALE = 0, INFO_RIGHT_INTERVAL = 0, TOP_HEIGHT = 0;
	
	/**
	 * Null until setCallback runs, so the constructor's own adjustLayoutPosition call never
	 * reaches show_dialog.
	 */
	public do_action do_action;
	public int sel_pos = 0;
	int[] top_icon = { R.drawable.info_top_f, R.drawable.info_top_f, R.drawable.info_top_f, R.drawable.info_top_f };
	int[] testColor = {  0xff00ff00, 0xff0000ff, 0xffff0000, 0xffffff00 };
	String[] subject;
	BitmapFactory.Options opts_info_top_bg, opts_info_form;
	Velbetor_UI ui;
	FrameLayout[] l;
	private FrameLayout[] shadowLayout;
	FrameLayout touchLayout;
	ListView[] lv;
	
	scroll scroll;
	touch touch;
	/**
	 * mScrollState is written by the scroll listener shared by all lists and read on ACTION_UP, so
	 * a finger-scroll of a list is not treated as a tap.
	 */
	int mScrollState, mLastItem;
	/**
	 * offsetY is the scaled height of the form image; it is the top band where a release on the
	 * first column is not passed on, and the amount subtracted from y before events reach the
	 * lists.
	 */
	int clientNamePos=-1, offsetY = 0;
	boolean isPhone = true;
	public backupMyFrameLayout_ListView3(Context context, Velbetor_UI ui, Integer num, int w, int h, boolean isPhone) {
		super(context);
		this.ui = ui;
		this.isPhone = isPhone;
		MAX_INFO_NUM = num;
		INFO_LAYOUT_W = w;
		INFO_LAYOUT_H = h;
		INFO_RIGHT_INTERVAL = 140;
		INFO_LEFT_INTERVAL = 120;
		// Drag code compares against laid-out margins, so it uses this value multiplied by
		// ui.scaleW; adjustLayoutPosition passes the unscaled constants.
		INFO_LEFT_INTERVAL_SCALE = (int)(INFO_LEFT_INTERVAL * ui.scaleW);
		// Indices 0 to 3 are filled here and top_icon has four entries, so num must be at least 4.
		subject = new String[MAX_INFO_NUM];
		subject[0] = context.getResources().getString(R.string.client_name);
		subject[1] = context.getResources().getString(R.string.ssid);
		subject[2] = context.getResources().getString(R.string.signal);
		subject[3] = context.getResources().getString(R.string.ass_time);
		
		// On a tablet only the right step differs (165 instead of 140); the other values are set
		// again to the same results.
		if(!isPhone){
			INFO_LAYOUT_W = w;
			INFO_LAYOUT_H = h;
			INFO_RIGHT_INTERVAL = 165;
			INFO_LEFT_INTERVAL = 120;
			INFO_LEFT_INTERVAL_SCALE = (int)(INFO_LEFT_INTERVAL * ui.scaleW);
		}
		
		opts_info_top_bg = ui.getImageWH(R.drawable.info_top_bg, false);
		opts_info_form = ui.getImageWH(R.drawable.info_form1, false);
		offsetY = (int)(opts_info_form.outHeight*ui.scaleH);
		TOP_HEIGHT = opts_info_top_bg.outHeight;
		
		createInfoLayout();
		adjustLayoutPosition(sel_pos);
	}
	
	public void setCallback(do_action c){
		do_action = c;
	}

	/**
	 * Passes this as parent in the order panels, touch layer, shadows, so the touch layer lies
	 * over every panel.
	 */
	void createInfoLayout(){
		int i;
		l = new FrameLayout[MAX_INFO_NUM];
		FrameLayout[] fl = new FrameLayout[MAX_INFO_NUM];
		TextView[] tv = new TextView[MAX_INFO_NUM];
		FrameLayout[] fl2 = new FrameLayout[MAX_INFO_NUM];
		shadowLayout = new FrameLayout[MAX_INFO_NUM-1];
		lv = new ListView[MAX_INFO_NUM];
		
		scroll = new scroll();
		touch = new touch();
		
		for (i=0; i<MAX_INFO_NUM; i++) {
			l[i] = ui.createFrameLayout(this, 0, INFO_LAYOUT_W, INFO_LAYOUT_H-0, Gravity.LEFT, 0, 0, 0, 0);
			fl[i] = ui.createFrameLayout(l[i], top_icon[i], INFO_LAYOUT_W, TOP_HEIGHT, Gravity.LEFT, 0, 0, 0, 0);
			// Header text is indented 15 for the first column and 30 for the rest.
			tv[i] = ui.createTextView(fl[i], 0, subject[i], isPhone?30:Globals.DEDAULT_PAD_TEXT_SIZE, INFO_LAYOUT_W, TOP_HEIGHT, Color.WHITE, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.LEFT, (i==0)?15:30, 0, 0, 0);
			// The list area starts TOP_HEIGHT down, under the header, and fills the remaining
			// height.
			fl2[i] = ui.createFrameLayout(l[i], 0, INFO_LAYOUT_W, INFO_LAYOUT_H-TOP_HEIGHT, Gravity.LEFT, 0, TOP_HEIGHT, 0, 0);
			
			lv[i] = ui.createListView(fl2[i], null, null, 
					1, 
					null, 
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					0x00000000, null, AbsListView.SCROLLBARS_INSIDE_OVERLAY, 
					-1, Gravity.LEFT, 0, 0, 0, 0, null, null);

			lv[i].setScrollingCacheEnabled(false);
			lv[i].setAnimationCacheEnabled(false);
			lv[i].setOnScrollListener(scroll);
			lv[i].setVerticalScrollBarEnabled(false);
			lv[i].setFadingEdgeLength(0);
			// setOverScrollMode only exists from API level 9 upward, hence the check.
			if(Build.VERSION.SDK_INT > 8)
				lv[i].setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		// Only the first list reacts to row taps; isOpenClientName is set in ACTION_UP before that
		// up event is passed on to the lists.
		lv[0].setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clientNamePos = position;
				if(isOpenClientName){
					// With no callback the bound is 0, so every tap is ignored.
					if(clientNamePos>=0 && clientNamePos<((do_action!=null)?do_action.getClientNum():0)){
						do_action.mod_name(clientNamePos);
					}
				}
			}
		});
		
		//touch to enable drag
		touchLayout = ui.createFrameLayout(this, 0, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER, 0, 0, 0, 0);
		touchLayout.setOnTouchListener(touch);
		
		// One shadow per boundary between panels: shadow i-1 follows panel i.
		for(i=0; i<MAX_INFO_NUM-1; i++){
			shadowLayout[i] = ui.createFrameLayout(this, R.drawable.info_shadow_f, 0, 0, Gravity.LEFT, 0, 0, 0, 0);
		}
	}
	
	boolean isOpenClientName = false;
	/**
	 * Panel 0 never moves. Example with four columns, width W, pos 1: panel 1 at 120, panel 2 at
	 * W-280, panel 3 at W-140; with pos 3 they sit at 120, 240, 360. Panels move only while pos is
	 * below MAX_INFO_NUM.
	 */
	void adjustLayoutPosition(int pos){
		int i;
		sel_pos = pos;
		for (i = 1; pos < MAX_INFO_NUM &&i<MAX_INFO_NUM; i++) {
			if(i<=pos){
				ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
			}else{
				ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i), 0, 0, 0);	
			}
		}	
		for (i = 1; i < MAX_INFO_NUM; i++) {
			if(i<=pos){
				ui.reSetUiPosition_scale(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LEFT_INTERVAL*i, 0, 0, 0);
			}else{
				ui.reSetUiPosition_scale(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i), 0, 0, 0);	
			}
		}
		// show_dialog gets true only when the first column is selected.
		if(do_action!=null) do_action.show_dialog((pos==0)?true:false);
	}
	
	/**
	 * Its sel_pos is the column under the finger and hides the outer field; orig_sel_pos holds the
	 * outer selection from when the finger went down.
	 */
	class touch implements OnTouchListener {
		int xThreshold = 50, yThreshold=40;
		TextView tv;
		
		static final int HANDLER_RESET_PAGE = 0, HANDLER_CHANGE_PAGE = 1;
		int down_x, down_y,
		x, y,
		action,
		diff_x,
		diff_y,
		currentLeftMargin,
		sel_pos, orig_sel_pos,
		limit;
		boolean move_f = false;
		VelocityTracker mVelocityTracker01;
		
		/**
		 * Passes a message's what code, HANDLER_RESET_PAGE or HANDLER_CHANGE_PAGE, to showRRtv2 on
		 * the thread the handler belongs to.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				showRRtv2(msg.what);
			}
		};
		
		/**
		 * lp_l holds current panel params, refreshed on each event; the _orig arrays are read in
		 * checkPos on ACTION_DOWN and are the origin of a drag.
		 */
		FrameLayout.LayoutParams lp_l[] = new FrameLayout.LayoutParams[MAX_INFO_NUM], 
																lp_l_orig[] = new FrameLayout.LayoutParams[MAX_INFO_NUM],
																lp_shadowLayout[] = new FrameLayout.LayoutParams[MAX_INFO_NUM-1],
																lp_shadowLayout_orig[] = new FrameLayout.LayoutParams[MAX_INFO_NUM-1];
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Reset on every event: a drag starts after more than 10 px sideways with under 40 px
			// vertical travel.
			xThreshold = 10;
			yThreshold = 40;
			action = e.getAction();
			x = (int)e.getX();
			y = (int)e.getY(); 
			
			if(mVelocityTracker01==null) mVelocityTracker01 = VelocityTracker.obtain();
			mVelocityTracker01.addMovement(e);
			
			for (int i = 0; i < l.length; i++) {
				lp_l[i] = (FrameLayout.LayoutParams) l[i].getLayoutParams();
			}
			for (int i = 0; i < shadowLayout.length; i++) {
				lp_shadowLayout[i] = (FrameLayout.LayoutParams) shadowLayout[i].getLayoutParams();
			}
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				down_x = x;
				down_y = y;
				move_f = false;
				currentLeftMargin = 0;
				
				checkPos();
				// Subtitles in the third list are shown while that column is touched or already
				// selected.
				if(sel_pos==2 || orig_sel_pos==2) showRRtv(true);
				else showRRtv(false);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Dragging only happens when the finger lands on a column other than the current
				// selection.
				if(sel_pos!=orig_sel_pos){
					diff_x = Math.abs(x-down_x); diff_y = Math.abs(y-down_y);
					if(move_f){
						// down_x was moved to where the drag started, so this offset begins at
						// zero and panels don't jump.
						currentLeftMargin = x-down_x;
						for(int ii=1; ii<MAX_INFO_NUM; ii++){
								int pass=1;
								int move_limit_l = lp_l_orig[ii].leftMargin + currentLeftMargin;
								int move_limit_shadowLayout = lp_shadowLayout_orig[ii-1].leftMargin + currentLeftMargin;
								
								// Panels up to the touched column can slide left only down to
								// their resting step (ii times the scaled step, e.g. 2*180 = 360
								// at scale 1.5) and cannot go right of where they started.
								if(ii<=sel_pos) {
									if(currentLeftMargin<0){
										if(move_limit_l <= ii*INFO_LEFT_INTERVAL_SCALE) {
											ui.reSetUiPosition(l[ii], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LEFT_INTERVAL_SCALE*ii, 0, 0, 0);
											pass=0;
										}
										if(move_limit_shadowLayout <=ii* INFO_LEFT_INTERVAL_SCALE) {
											ui.reSetUiPosition(shadowLayout[ii-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, INFO_LEFT_INTERVAL_SCALE*ii, 0, 0, 0);
											pass=0;
										}
									}else{
										if(move_limit_l >= lp_l_orig[ii].leftMargin) {
											ui.reSetUiPosition(l[ii], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_l_orig[ii].leftMargin, 0, 0, 0);
											pass=0;
										}
										if(move_limit_shadowLayout >= lp_shadowLayout_orig[ii-1].leftMargin) {
											ui.reSetUiPosition(shadowLayout[ii-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_shadowLayout_orig[ii-1].leftMargin, 0, 0, 0);
											pass=0;
										}
									}
									
								}else{
									// Right-hand resting spot: with W 720, step 140, four columns,
									// ii 3, that is (720-140)*scaleW = 580*scaleW.
									limit = (int) ((INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-ii))*ui.scaleW);
									if(currentLeftMargin<0){
										if(move_limit_l <= lp_l_orig[ii].leftMargin) {
											ui.reSetUiPosition(l[ii], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_l_orig[ii].leftMargin, 0, 0, 0);
											pass=0;
										}
										if(move_limit_shadowLayout <= lp_shadowLayout_orig[ii-1].leftMargin) {
											ui.reSetUiPosition(shadowLayout[ii-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_shadowLayout_orig[ii-1].leftMargin, 0, 0, 0);
											pass=0;
										}
									}else{
										if(move_limit_l >= limit) {
											ui.reSetUiPosition(l[ii], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, limit, 0, 0, 0);
											pass=0;
										}
										if(move_limit_shadowLayout >= limit) {
											ui.reSetUiPosition(shadowLayout[ii-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, limit, 0, 0, 0);
											pass=0;
										}
									}
								}
								
								// pass stays 1 only when neither panel nor shadow was clamped;
								// both then follow the finger.
								if(pass==1){
									ui.reSetUiPosition(l[ii], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_l_orig[ii].leftMargin + currentLeftMargin, 0, 0, 0);
									ui.reSetUiPosition(shadowLayout[ii-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT, lp_shadowLayout_orig[ii-1].leftMargin + currentLeftMargin, 0, 0, 0);
								}
							}
								
					}else{
						if(diff_y<yThreshold &&diff_x>xThreshold) {
							down_x += x - down_x;
							move_f = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release on the already-selected first column allows renaming; in its top band
				// the event is dropped before reaching the lists.
				if(sel_pos==0 && sel_pos==orig_sel_pos ){
					isOpenClientName = true;
					if(y<offsetY){
						return false;	
					}
				}
				else isOpenClientName=false;
				
				// A tap (no drag, small movement, no list scroll in progress) commits the touched
				// column.
				if(!move_f && Math.abs(x-down_x)<xThreshold && mScrollState!=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					showRRtv2(HANDLER_CHANGE_PAGE);
					break;
				}
				
				int xVelocity = 0;
				VelocityTracker velocityTracker = mVelocityTracker01;
				velocityTracker.computeCurrentVelocity(1000);
				xVelocity = (int) velocityTracker.getXVelocity();
				// Speeds under 500 px/s count as no fling.
				if(Math.abs(xVelocity)<500){
					xVelocity = 0;
				}
				mVelocityTracker01.clear();
				if(!move_f && xVelocity==0){
					showRRtv2(HANDLER_RESET_PAGE);
					break;
				}
					
				if(Math.abs(x-down_x)<=xThreshold && xVelocity==0){
					showRRtv2(HANDLER_RESET_PAGE);
				}else{
					int diff_tmp = x-down_x, direction = 0;
					// Direction is the sign of the displacement, or of the velocity when
					// displacement is 0.
					direction = (diff_tmp!=0)?diff_tmp:(xVelocity>0)?1:-1;
					
					// A fling against the drag direction snaps back.
					if((xVelocity>0 && direction<0) || (xVelocity<0 && direction>0) ){
						showRRtv2(HANDLER_RESET_PAGE);	
					}
					else{
						// Commits when the drag heads toward the touched column: rightward for a
						// column left of the selection, leftward for one to its right; otherwise
						// only column 2 snaps back.
						if((currentLeftMargin>0 && sel_pos<orig_sel_pos) || (currentLeftMargin<0 && sel_pos>orig_sel_pos)) showRRtv2(HANDLER_CHANGE_PAGE);
						else{
							if(sel_pos==2)showRRtv2(HANDLER_RESET_PAGE);
						}
					}
				}
				
				break;
			}

			if(!move_f){
				for(int i=0; i < lv.length; i++){
					MotionEvent ee = e;
					// ee is the same object as e, so e itself is shifted by offsetY before each
					// list receives it.
					ee.setLocation(x, y-offsetY);
					lv[i].onTouchEvent(ee);
				}
			}
			return true;
		}
		
		/**
		 * Finds the column whose left margin is the last one below down_x; with margins 0, 180,
		 * 600, 810 a down_x of 700 gives 2, and 0 or less gives 0.
		 */
		void checkPos(){
			for (int i = 0; i < lp_l.length; i++) {
				lp_l_orig[i] = (FrameLayout.LayoutParams) l[i].getLayoutParams();
			}
			for (int i = 0; i < shadowLayout.length; i++) {
				lp_shadowLayout_orig[i] = (FrameLayout.LayoutParams) shadowLayout[i].getLayoutParams();
			}
			
			//check if down on which column
			int k;
			for(k=0; k<lp_l.length; k++){
				if (k == 0 && down_x <= lp_l[k].leftMargin)
					break;
				if (k == (lp_l.length-1) &&down_x > lp_l[k].leftMargin )
					break;
				if (down_x > lp_l[k].leftMargin && down_x <= lp_l[k + 1].leftMargin)
					break;
			}
			
			sel_pos =  k;
			orig_sel_pos = backupMyFrameLayout_ListView3.this.sel_pos;
		}
		
		/**
		 * A reset returns to the selection from before the touch; a change moves to the touched
		 * column. Subtitle visibility then follows whether column 2 ends up selected.
		 */
		void showRRtv2(int what){
			adjustLayoutPosition((what==HANDLER_RESET_PAGE)?orig_sel_pos:sel_pos);
			if(what==HANDLER_RESET_PAGE){
				if(sel_pos==2)showRRtv(false); 
				if(orig_sel_pos==2)showRRtv(true);
			}
			else showRRtv(sel_pos==2); 
		}
		
		/**
		 * Toggles index 1 of the view holder in each row currently attached to the third list;
		 * rows bound later are not changed.
		 */
		void showRRtv(boolean f){
			for(int i=0; i<lv[2].getChildCount(); i++){
				View vv = lv[2].getChildAt(i);
				if(vv!=null){
					MyBaseAdapter.ViewHolder viewHolder = (MyBaseAdapter.ViewHolder)vv.getTag();
					if(viewHolder!=null) {
						tv = (TextView) viewHolder.v[1]; //sub_title is at index 1
						tv.setVisibility(f?View.VISIBLE:View.INVISIBLE);
					}
				}
			}
		}
	};
	
	public void setAdapter(int pos, BaseAdapter adapter){
		// Positions beyond the column count are ignored.
		if(pos < lv.length)
			lv[pos].setAdapter(adapter);
	}
	
	/**
	 * Records only the scroll state, for the tap check on ACTION_UP.
	 */
	class scroll implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	
	public interface do_action{
		public void show_dialog(boolean f);
		public void mod_name(int pos);
		public int getClientNum();
	}
}
