/*
 * Builds a table of four titled columns whose titles come from string resources. The columns
 * overlap: one is expanded, those before it are collapsed at the left and those after it are
 * stacked at the right. A touch layer on top reads every gesture. Taps and vertical moves go to
 * all four lists at once so they scroll in step. A horizontal drag slides the column edges and, on
 * release, either expands the touched column or snaps back. adjustLayoutPosition applies the final
 * layout from sel_pos, restyles the visible rows and reports through the do_action callback when
 * one is set.
 */
package com.tools;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetor.apc.R;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

/**
 * Columns are indexed 0..MAX_INFO_NUM-1. l, fl, tv and lv are parallel arrays indexed by column,
 * and shadowLayout[i-1] moves together with column i.
 */
public class MyFrameLayout_ListView3 extends FrameLayout{
	
	/**
	 * Host callback. mod_name receives a tapped row of the first list, and show_dialog is told
	 * whether column 0 is now expanded. getClientNum and getClinetName steer the row range and
	 * text visibility.
	 */
	public interface do_action{
		public void mod_name(int pos);
		public void show_dialog(boolean show);
		public String getClinetName();
		public int getClientNum();
	}
	
	/**
	 * Each use in this class checks for null first, so without a callback row taps on column 0 are
	 * ignored and the reports are skipped.
	 */
	public do_action do_action;
	
	public void setCallback(do_action act){
		this.do_action=act;
	}
	
	/**
	 * These are static, so they are shared by all instances, and constructing another one
	 * overwrites them. The constructor fills subject[0..3] and createInfoLayout reads four-entry
	 * arrays, so allSize must be exactly 4.
	 */
	static Integer MAX_INFO_NUM;
	static int INFO_LAYOUT_W=0;
	static int INFO_LAYOUT_H=0;
	FrameLayout [] l,fl;
	FrameLayout [] shadowLayout;
	/**
	 * Index of the expanded column. adjustLayoutPosition sets it, and each gesture reads it as its
	 * starting column.
	 */
	public int sel_pos=0;
	/**
	 * Expanded column at the start of the latest gesture, copied in by touch.checkPos.
	 */
	int orig_sel_pos=0;
	private TextView [] tv;
	Activity act;
	Velbetor_UI ui;
	String[] subject;
	ListView []lv;
	FrameLayout touchLayout;
	
	/**
	 * Column i collapsed at the left sits at INFO_LEFT_INTERVAL*i, and stacked at the right it
	 * sits at width-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i), both unscaled. The _SCALE value is
	 * multiplied by ui.scaleW for the drag clamps.
	 */
	static int INFO_LEFT_INTERVAL=0,INFO_LEFT_INTERVAL_SCALE=0,INFO_RIGHT_INTERVAL=0;
	static int TOP_HEIGHT=0;	
	/**
	 * All columns use the same header background.
	 */
	int []top_icon={R.drawable.info_top_f,R.drawable.info_top_f,R.drawable.info_top_f,R.drawable.info_top_f};
	int []testColor={Color.GREEN,Color.BLUE,Color.RED,Color.YELLOW};
	BitmapFactory.Options opts_info_top_bg;
	BitmapFactory.Options opts_info_form;
	public MyFrameLayout_ListView3(Activity act,Context con,Velbetor_UI ui,Integer allSize,int width,int height,boolean isPhone){
		super(con);
		this.act=act;
		this.ui=ui;
		this.isPhone=isPhone;
		MAX_INFO_NUM=allSize;
		INFO_LAYOUT_W=width;
		INFO_LAYOUT_H=height;
		INFO_RIGHT_INTERVAL=140;
		INFO_LEFT_INTERVAL=120;
		INFO_LEFT_INTERVAL_SCALE=(int)(INFO_LEFT_INTERVAL*ui.scaleW);
		// Array length is MAX_INFO_NUM, so an allSize below 4 throws on these writes.
		subject=new String[MAX_INFO_NUM];
		subject[0]=con.getResources().getString(R.string.client_name);
		subject[1]=con.getResources().getString(R.string.ssid);
		subject[2]=con.getResources().getString(R.string.signal);
		subject[3]=con.getResources().getString(R.string.ass_time);
		
		// On tablets only the right spacing changes, from 140 to 165; the other assignments repeat
		// the values above.
		if(!isPhone){
			INFO_LAYOUT_W=width;
			INFO_LAYOUT_H=height;
			INFO_RIGHT_INTERVAL=165;
			INFO_LEFT_INTERVAL=120;
			INFO_LEFT_INTERVAL_SCALE=(int)(INFO_LEFT_INTERVAL*ui.scaleW);
		}
		
		opts_info_top_bg=ui.getImageWH(R.drawable.info_top_bg,false);
		opts_info_form=ui.getImageWH(R.drawable.info_form1,false);
		// offsetY is the scaled height of the form image. It is the vertical shift for touches
		// forwarded to the lists and the top band where releases on an already expanded column 0
		// are not consumed.
		offsetY=(int)(opts_info_form.outHeight*ui.scaleH);
		// Unlike offsetY, TOP_HEIGHT is left unscaled.
		TOP_HEIGHT=opts_info_top_bg.outHeight;
		// This must run last, because it uses the sizes, titles and image heights set above.
		createInfoLayout();
	}
	
	boolean isPhone=true;
	scroll scroll;
	touch touch;
	void createInfoLayout(){
		l=new FrameLayout[MAX_INFO_NUM];
		fl=new FrameLayout[MAX_INFO_NUM];
		tv=new TextView[MAX_INFO_NUM];
		FrameLayout []fl2=new FrameLayout[MAX_INFO_NUM];
		// One shadow per boundary between adjacent columns.
		shadowLayout=new FrameLayout[MAX_INFO_NUM-1];
		lv=new ListView[MAX_INFO_NUM];
		scroll=new scroll();
		touch=new touch();
		// Title insets per column; with four entries they limit the loop to four columns.
		int[] tv_leftMargin={0,15,20,20};
		for(int i=0;i<MAX_INFO_NUM;i++){
			// Every column fills the whole area at left margin 0 until adjustLayoutPosition moves
			// it. Later children draw over earlier ones, so each column hides the part of the one
			// before it.
			l[i]=ui.createFrameLayout(this,0, INFO_LAYOUT_W, INFO_LAYOUT_H, Gravity.LEFT, 0, 0, 0, 0);
			fl[i]=ui.createFrameLayout(l[i],top_icon[i], INFO_LAYOUT_W, TOP_HEIGHT, Gravity.LEFT, 0, 0, 0, 0);
			tv[i]=ui.createTextView(fl[i], 0, subject[i], isPhone?30:Globals.DEDAULT_PAD_TEXT_SIZE, INFO_LAYOUT_W, TOP_HEIGHT, Color.WHITE, Gravity.CENTER, Gravity.LEFT,tv_leftMargin[i],0,0,0);
			tv[i].setSingleLine(true);
			// The list body starts TOP_HEIGHT below the header.
			fl2[i]=ui.createFrameLayout(l[i],0, INFO_LAYOUT_W, INFO_LAYOUT_H-TOP_HEIGHT, Gravity.LEFT, 0, TOP_HEIGHT, 0, 0);
			lv[i]= ui.createListView(fl2[i],null, null,1, null, -1, -1, 0,null,0,-1,Gravity.LEFT,0,0, 0, 0,null,null);
			lv[i].setScrollingCacheEnabled(false);
			lv[i].setAnimationCacheEnabled(false);
			lv[i].setOnScrollListener(scroll);
			lv[i].setVerticalScrollBarEnabled(false);
			lv[i].setFadingEdgeLength(0);
			// setOverScrollMode exists only from API level 9, hence the version check.
			if(Build.VERSION.SDK_INT>8)
				lv[i].setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// Only the first list reacts to row taps. A tap reaches mod_name only when the release set
		// isOpenClientName and the row is below getClientNum; with no callback the bound is 0, so
		// nothing is called.
		lv[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				clientNamePos=position;
				if(isOpenClientName && clientNamePos>=0 && clientNamePos<((do_action!=null)?do_action.getClientNum():0))
					do_action.mod_name(clientNamePos);
			}
		});

		
		// touchLayout is added after all columns, so it lies above the lists and its listener
		// receives the gestures.
		touchLayout=ui.createFrameLayout(this,0, -1, -1, Gravity.CENTER, 0, 0, 0, 0);
		touchLayout.setOnTouchListener(touch);
		// Shadows are added last and stay at margin 0 until positioned.
		for(int i=0;i<MAX_INFO_NUM-1;i++)
			shadowLayout[i]=ui.createFrameLayout(this,R.drawable.info_shadow_f,0,0, Gravity.LEFT, 0, 0, 0, 0);
	}
	
	int mLastItem, mScrollState;		
	/**
	 * Only records the scroll state; onScroll does nothing.
	 */
	class scroll implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {		
			mScrollState=scrollState;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	}
	
	/**
	 * Handles all gestures over the columns and keeps its per-gesture state in these fields
	 * between events.
	 */
	class touch implements View.OnTouchListener{
		/**
		 * onTouch resets both thresholds to 10 and 40 on every event, so these initial values
		 * never apply.
		 */
		int xThreshold=50;
		int yThreshold=40;
		boolean move_f=false;
		/**
		 * lp_l holds each column's current params, refreshed on every event. lp_l_orig is the
		 * snapshot taken at ACTION_DOWN, the baseline for drag offsets.
		 */
		FrameLayout.LayoutParams [] lp_l=new FrameLayout.LayoutParams[MAX_INFO_NUM];
		FrameLayout.LayoutParams [] lp_l_orig=new FrameLayout.LayoutParams[MAX_INFO_NUM];
		TextView[] subject_tv;
		TextView tv;
		FrameLayout.LayoutParams [] lp_shadowLayout=new FrameLayout.LayoutParams[MAX_INFO_NUM-1];
		FrameLayout.LayoutParams [] lp_shadowLayout_orig=new FrameLayout.LayoutParams[MAX_INFO_NUM-1];
		int down_x,down_y;
		int diff_x,diff_y,action,x,y;
		/**
		 * Here orig_sel_pos is the expanded column at gesture start and sel_pos is the column
		 * under the finger at ACTION_DOWN.
		 */
		int orig_sel_pos;
		int sel_pos;
		boolean move_end=true;
		boolean onclick=false;
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			xThreshold=10;
			yThreshold=40;
			action=e.getAction();
			x=(int)e.getX();
			y=(int)e.getY();
			subject_tv=MyFrameLayout_ListView3.this.tv;			
			// The tracker is created once, reused for later gestures and cleared on each
			// ACTION_UP.
			if (mVelocityTracker01 == null) 
            	mVelocityTracker01 = VelocityTracker.obtain();
			mVelocityTracker01.addMovement(e);
			
			for(int i=0;i<l.length;i++)
				lp_l[i]=(FrameLayout.LayoutParams)l[i].getLayoutParams();
			for(int i=0;i<shadowLayout.length;i++)
				lp_shadowLayout[i]=(FrameLayout.LayoutParams)shadowLayout[i].getLayoutParams();
			switch(action){
				// down_x must be stored before checkPos, which finds the column from it.
				case MotionEvent.ACTION_DOWN:
					down_x=x;
					down_y=y;
					move_f=false;
					currentLeftMargin=0;
					checkPos();
					// The signal column's row text is shown for the gesture if either column
					// involved is column 2.
					if(sel_pos==2 || orig_sel_pos==2)
						showRRtv(true);
					else
						showRRtv(false);
				break;
					
				case MotionEvent.ACTION_MOVE:	
					// Touching the expanded column never starts a drag; the move falls through to
					// the forwarding below and only scrolls the lists.
					if(sel_pos==orig_sel_pos)
						break;
					
					diff_x=Math.abs(x-down_x);
					diff_y=Math.abs(y-down_y);
					if(!move_f){
						// A drag starts once horizontal travel passes xThreshold while vertical
						// travel stays under yThreshold. down_x is then rebased to x, so offsets
						// count from this point.
						if(diff_y<yThreshold && diff_x>xThreshold){
							move_f=true;
							down_x+=x-down_x;
						}
					}else{
	    				int left_current = x-down_x;		
	    				move_end=false;
	    				currentLeftMargin=left_current;
	    				// drag the columns, clamped between their collapsed and expanded positions
	    				for(int i=1;i<MAX_INFO_NUM;i++){		    					
	    					boolean pass=true;
	    					// Each view goes to its ACTION_DOWN margin plus the offset unless that
	    					// crosses its clamp.
	    					int move_limit_l=lp_l_orig[i].leftMargin+currentLeftMargin;
	    					int move_limit_shadowLayout=lp_shadowLayout_orig[i-1].leftMargin+currentLeftMargin;
	    					// Columns at or left of the touched one move left as far as
	    					// INFO_LEFT_INTERVAL_SCALE*i and right back to their start. Columns to
	    					// its right move right as far as limit and left back to their start.
	    					// With scaleW 1 and width 720, column 2 clamps at 720-140*2=440.
	    					if(i<=sel_pos){
	    						if(currentLeftMargin<0){	    								    						
	    								if(move_limit_l<=INFO_LEFT_INTERVAL_SCALE*i){
	    									ui.reSetUiPosition(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,INFO_LEFT_INTERVAL_SCALE*i,0,0,0);
		    								pass=false;
	    								}
	    								
	    								if(move_limit_shadowLayout<=INFO_LEFT_INTERVAL_SCALE*i){
	    									ui.reSetUiPosition(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,INFO_LEFT_INTERVAL_SCALE*i,0,0,0);
		    								pass=false;
		    								if(i==sel_pos)
		    									move_end=true;
	    								}
	    						}else{
	    								if(move_limit_l>=lp_l_orig[i].leftMargin){
	    									ui.reSetUiPosition(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_l_orig[i].leftMargin,0,0,0);
		    								pass=false;
	    								}
	    								if(move_limit_shadowLayout>=lp_shadowLayout_orig[i-1].leftMargin){
	    									ui.reSetUiPosition(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_shadowLayout_orig[i-1].leftMargin,0,0,0);
		    								pass=false;
	    								}
	    						}
	    					}else{
	    						limit=(int)((INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i))*ui.scaleW);
	    						if(currentLeftMargin<0){
									if(move_limit_l<=lp_l_orig[i].leftMargin){
										ui.reSetUiPosition(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_l_orig[i].leftMargin,0,0,0);
										pass=false;
									}
										
									if(move_limit_shadowLayout<=lp_shadowLayout_orig[i-1].leftMargin){
										ui.reSetUiPosition(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_shadowLayout_orig[i-1].leftMargin,0,0,0);
	    								pass=false;
	    							}
	    						}else{
	    								if(move_limit_l>=limit){
									ui.reSetUiPosition(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,limit,0,0,0);
									pass=false;
	    								}
    								if(move_limit_shadowLayout>=limit){
									ui.reSetUiPosition(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,limit,0,0,0);
									pass=false;
    								}
	    						}
	    					}
	    					
	    					// pass stays true only when neither view hit a clamp. Otherwise the
	    					// view that did not clamp keeps its previous position for this event.
	    					if(pass){
    							ui.reSetUiPosition(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_l_orig[i].leftMargin+currentLeftMargin,0,0,0);
    							ui.reSetUiPosition(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,lp_shadowLayout_orig[i-1].leftMargin+currentLeftMargin,0,0,0);
	    					}	
	    				}
					}
				break;
					
				case MotionEvent.ACTION_UP:
					// A release on column 0 while it is already expanded enables row taps;
					// anywhere else disables them. The flag is set before the forwarding below, so
					// the click listener sees it. A release in the top offsetY band then returns
					// false without snapping or forwarding.
					if(sel_pos==0 && sel_pos==orig_sel_pos){
						isOpenClientName=true;											
						if(y<offsetY)
							return false;
					}					
					else
						isOpenClientName=false;
					// Tap case: a tap on a different column expands it, and break still forwards
					// the release to the lists.
					if(!move_f)
						if(Math.abs(x-down_x)<xThreshold){
							if(sel_pos!=orig_sel_pos)
								showRRtv2(HANDLER_CHANGE_PAGE);
							break;
						}
					final VelocityTracker velocityTracker = mVelocityTracker01;
					// Velocity is in pixels per second, and under 500 counts as no fling.
					velocityTracker.computeCurrentVelocity(1000);
					int xvelocity = (int)velocityTracker.getXVelocity();
					if(Math.abs(xvelocity)<500)
						xvelocity=0;
					
					mVelocityTracker01.clear();
					
					// Reached only after a drag or at least xThreshold of travel. A fling against
					// the travel snaps back. Otherwise the touched column opens if the drag went
					// toward it. Example: expanded 1, touched 3, final offset -80, velocity -900
					// gives HANDLER_CHANGE_PAGE.
					if(move_f || xvelocity!=0){
						if(Math.abs(x-down_x)>xThreshold || xvelocity!=0){
							int x_diff=x-down_x;
							// With zero travel the direction is taken from the fling's sign.
							if(x_diff==0){
								if(xvelocity>0)
									x_diff=1;
								else
									x_diff=-1;
							}
							if((xvelocity>0 && x_diff<0) || (xvelocity<0 && x_diff>0))
								showRRtv2(HANDLER_RESET_PAGE);
							else if((currentLeftMargin>0 && sel_pos<orig_sel_pos) || (currentLeftMargin<0 && sel_pos>orig_sel_pos))
								showRRtv2(HANDLER_CHANGE_PAGE);
							else if(sel_pos==2)
								showRRtv2(HANDLER_RESET_PAGE);
						}else
							showRRtv2(HANDLER_RESET_PAGE);
					}else
						showRRtv2(HANDLER_RESET_PAGE);
				break;
			}
			
			// Lists receive events only while no drag is active, so dragging freezes their
			// scrolling.
			if(!move_f)
				for(int i=0;i<lv.length;i++){
					// The shift moves e itself. Each call sets the same absolute location, so every
					// list gets y-offsetY.
					e.setLocation(x, y-offsetY);			
					MyFrameLayout_ListView3.this.lv[i].onTouchEvent(e);
				}

			// Every event is consumed except the header release above.
			return true;
		}
		
		// remember the current layout and find the column under the touch point
		void checkPos(){
			for(int i=0;i<lp_l.length;i++)
				lp_l_orig[i]=(FrameLayout.LayoutParams)l[i].getLayoutParams();
			for(int i=0;i<shadowLayout.length;i++)
				lp_shadowLayout_orig[i]=(FrameLayout.LayoutParams)shadowLayout[i].getLayoutParams();
			
			int k;
			// With margins 0, 120, 440, 580, a down_x of 200 gives k=1 (120 < 200 <= 440), and a
			// down_x past 580 gives the last column. Points in (margin0, margin1] give column 0.
			for(k=0;k<lp_l.length;k++)
				if((k==0 && down_x<=lp_l[k].leftMargin) || (k==(lp_l.length-1) && down_x>lp_l[k].leftMargin) || (down_x>lp_l[k].leftMargin && down_x<=lp_l[k+1].leftMargin ) )
					break;
			sel_pos=k;
			// The expanded column is copied into both the touch state and the outer field.
			orig_sel_pos=MyFrameLayout_ListView3.this.sel_pos;
			MyFrameLayout_ListView3.this.orig_sel_pos=orig_sel_pos;
		}
		
		int limit;
				
		// shows or hides the text of the signal column rows
		void showRRtv(boolean show){
			for(int i=0;i<lv[2].getChildCount();i++){
				View vv=lv[2].getChildAt(i);
				if(vv!=null && ((MyBaseAdapter.ViewHolder)(vv.getTag()))!=null){					
					tv=(TextView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[1]);
					// With zero clients the text stays visible whatever show is.
					if(do_action!=null && do_action.getClientNum()==0)
						tv.setVisibility(View.VISIBLE);
					else
						tv.setVisibility(show?View.VISIBLE:View.INVISIBLE);
				}
			}
		}
		
		VelocityTracker mVelocityTracker01;
		
		/**
		 * Turns a message code into a showRRtv2 call.
		 */
		Handler handler = new Handler() {
	          public void handleMessage(Message msg) {
              		showRRtv2(msg.what);
	            }
	        };
	    static final int HANDLER_RESET_PAGE=0;
	    static final int HANDLER_CHANGE_PAGE=1;
	    int currentLeftMargin;
	        
	    void showRRtv2(int page_f){
	    	// Reset returns to the gesture's starting column; change expands the touched one.
	    	adjustLayoutPosition(page_f==HANDLER_RESET_PAGE?orig_sel_pos:sel_pos);
	    	if(page_f==HANDLER_RESET_PAGE){
	    		// Hiding runs before showing, so if both columns are 2 the text ends up visible.
	    		if(sel_pos==2)
					showRRtv(false);
				if(orig_sel_pos==2)
					showRRtv(true);
	    	}else
	    		showRRtv(sel_pos==2);
	    	
	    }


	}
	
	/**
	 * Applies textview_width to the content and vendor views of visible rows only; rows created
	 * later keep their adapter styling. In column 2 the content and signal image are placed
	 * relative to each other, in opposite order on phone and tablet.
	 */
	void adjustListViewWdith(int listview_id,int textview_width){
		int s=lv[listview_id].getChildCount();
		for(int i=0;i<s;i++){
			View vv=lv[listview_id].getChildAt(i);
			if(vv!=null && ((MyBaseAdapter.ViewHolder)(vv.getTag()))!=null){					
				TextView content=(TextView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[1]);
				ImageView signal=(ImageView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[2]);
				TextView vendor=(TextView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[3]);
				ui.reSetUiPosition_scale(content, 0, textview_width, 0, 32, 0, 0,0,0,0);
				if(listview_id==2){
					if(isPhone)
						ui.relativeView(content,signal,5,0,0, 0);
					else
						ui.relativeView(signal,content,0,0,5, 0);							
					content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}else
					content.setGravity(Gravity.CENTER);
				
				ui.reSetUiPosition_scale(vendor, 0, textview_width, 0, 32, 0, 0,0,0,0);
				// This later check decides the final gravity: centered only for the selected
				// column when it is not column 2.
				if(sel_pos==listview_id && sel_pos!=2)
					content.setGravity(Gravity.CENTER);
				else
					content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		}

	}
	
	/**
	 * Applies textview_width to the signal image of each visible row.
	 */
	void adjustListViewSignalMargin(int listview_id,int textview_width){

		int s=lv[listview_id].getChildCount();
		for(int i=0;i<s;i++){
			View vv=lv[listview_id].getChildAt(i);
			if(vv!=null && ((MyBaseAdapter.ViewHolder)(vv.getTag()))!=null){					
			
				ImageView signal=(ImageView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[2]);
				ui.reSetUiPosition_scale(signal, 0, 0, 0, 2, 0, textview_width,0,0,0);
			}
		}
	}
	
	/**
	 * Applies textview_width to the content text of each visible row.
	 */
	void adjustListViewContentMargin(int listview_id,int textview_width){
		int s=lv[listview_id].getChildCount();
		for(int i=0;i<s;i++){
			View vv=lv[listview_id].getChildAt(i);
			if(vv!=null && ((MyBaseAdapter.ViewHolder)(vv.getTag()))!=null){					
				TextView content=(TextView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[1]);
				ui.reSetUiPosition_scale(content, 0, 0, 0, 2, 0, textview_width,0,0,0);
			}
		}
	}
	
	/**
	 * Tablet per-selection margins for columns 0, 1 and 3. Column 0 always gets 0; column 1 or 3
	 * gets 20 when selected and 40 otherwise. Cases 0 and 2 match, and any other value changes
	 * nothing.
	 */
	void adjustListViewPostion(int sel_pos){
		switch(sel_pos){
			case 0:
				adjustListViewContentMargin(0,0);
				adjustListViewContentMargin(1,40);
				adjustListViewContentMargin(3,40);
			break;
			
			case 1:
				
				adjustListViewContentMargin(0,0);
				adjustListViewContentMargin(1,20);
				adjustListViewContentMargin(3,40);
			break;

			
			case 2://signal
				adjustListViewContentMargin(0,0);
				adjustListViewContentMargin(1,40);
				adjustListViewContentMargin(3,40);
			break;

			case 3:
				
				adjustListViewContentMargin(0,0);
				adjustListViewContentMargin(1,40);
				adjustListViewContentMargin(3,20);
			break;
		}
	}
	
	public void setAdapter(int pos,BaseAdapter adapter){
		// A pos at or beyond the column count is ignored.
		if(pos<lv.length)
			lv[pos].setAdapter(adapter);
	}

	void adjustLayoutPosition(int sel_pos){
		this.sel_pos=sel_pos;
		// Columns up to sel_pos collapse left and the rest stack right. On a phone 720 wide with
		// sel_pos 1, columns 1, 2 and 3 sit at 120, 440 and 580, so column 1 shows 320 wide.
		for(int i=1;sel_pos<MAX_INFO_NUM && i<MAX_INFO_NUM;i++)
			if(i<=sel_pos)
				ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,INFO_LEFT_INTERVAL*i,0,0,0);
			else
				ui.reSetUiPosition_scale(l[i], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i))*1,0,0,0);

		// Shadows follow the same rule as their columns.
		for(int i=1;i<MAX_INFO_NUM;i++){
			if(i<=sel_pos)
				ui.reSetUiPosition_scale(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,INFO_LEFT_INTERVAL*i,0,0,0);
			else
				ui.reSetUiPosition_scale(shadowLayout[i-1], 0, 0, 0, Gravity.LEFT, Gravity.LEFT,(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*(MAX_INFO_NUM-i))*1,0,0,0);
		}
		
		// The selected title is offset by width-3*INFO_RIGHT_INTERVAL plus a per-column extra;
		// column 3 on a 720 phone gives 346. Other titles sit near INFO_LEFT_INTERVAL.
		for(int i=0;i<MAX_INFO_NUM;i++){
			if(i==sel_pos){
				int subject_leftMargin=0;
				if(i==0){
					if(isPhone)
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3);
					else
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3);
				}else if(i==1){
					if(isPhone)
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3);
					else
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3)+30;
				}else if(i==2){
					if(isPhone)
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3)+25;
					else
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3)+65;
				}else if(i==3){
					if(isPhone)
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3)+46;
					else
						subject_leftMargin=(INFO_LAYOUT_W-INFO_RIGHT_INTERVAL*3)+110;
					
				}
				ui.reSetUiPosition_scale(tv[i], 0, subject_leftMargin, 0, 32, 0, 0,0,0,0);
					
				// On tablets only column 2 gets a margin here, on its signal image. On phones,
				// column 2's content gets 70 when selected and 100 otherwise, column 0 gets 0 and
				// the rest get 20.
				if(!isPhone){
					if(i==2){
						if(sel_pos<=2)
							adjustListViewSignalMargin(i,80);
						else
							adjustListViewSignalMargin(i,40);
					}
				}else	if(i==2)
						adjustListViewContentMargin(i,70);
				else{
					adjustListViewContentMargin(i,i==0?0:20);
				}
				adjustListViewWdith(i,subject_leftMargin);
				
				if(!isPhone)
					adjustListViewPostion(sel_pos);
			}else{                      
				int subject_leftMargin=0;
				if(i>sel_pos){
					if(isPhone)
						subject_leftMargin=INFO_LEFT_INTERVAL;
					else
						subject_leftMargin=INFO_LEFT_INTERVAL+25;
				}else{
					if(isPhone)
						subject_leftMargin=INFO_LEFT_INTERVAL;
					else
						subject_leftMargin=INFO_LEFT_INTERVAL-(i==0?0:20);
				}
				ui.reSetUiPosition_scale(tv[i], 0, subject_leftMargin, 0, 32, 0, 0,0,0,0);
				
				
				if(!isPhone){
					if(i==2){
						if(sel_pos<=2)
							adjustListViewSignalMargin(i,80);
						else
							adjustListViewSignalMargin(i,50);
					}
				}else	if(i==2)
						adjustListViewContentMargin(i,100);
				else{
					adjustListViewContentMargin(i,i==0?0:20);
				}
				adjustListViewWdith(i,subject_leftMargin);				
				if(!isPhone)
					adjustListViewPostion(sel_pos);
			}

		}
	
		// Tablet pass over visible rows: column 2's text shows only when it is selected or the
		// name is "---". With zero clients content is centered.
		if(!isPhone && do_action!=null){
			int []tv_leftMargin={0,20,20,20};
			for(int i=0;i<MAX_INFO_NUM;i++){
				for(int j=0;j<lv[i].getChildCount();j++){
					View vv=lv[i].getChildAt(j);
					if(vv!=null && ((MyBaseAdapter.ViewHolder)(vv.getTag()))!=null){					
						
						TextView content=(TextView)(((MyBaseAdapter.ViewHolder)(vv.getTag())).v[1]);
							if(i==2){
								if(do_action.getClinetName().equals("---"))
									content.setVisibility(View.VISIBLE);
								else
									content.setVisibility(sel_pos==2?View.VISIBLE:View.GONE);
							}
							else
								content.setVisibility(View.VISIBLE);
							if(do_action.getClientNum()==0){
								content.setGravity(Gravity.CENTER);
								ui.reSetUiPosition_scale(content,
									0, 0, opts_info_form.outHeight,0x42, 0,
									tv_leftMargin[i],0, 0,0);
							}else{
								ui.reSetUiPosition_scale(content,
									0, 0, (opts_info_form.outHeight-5)/2,0x40, 0,
									0,0, 0,0);
							}
					}
				}
			}
		}
		// Reports whether column 0 is now expanded.
		if(do_action!=null)
			do_action.show_dialog(sel_pos==0);
	}
	
	/**
	 * Re-applies the layout after delay milliseconds, reading sel_pos when the runnable runs, not
	 * when it is posted. The Handler binds to the calling thread's Looper.
	 */
	public void adjustLayoutPosition2(int delay){
		Handler h=new Handler();
		h.postDelayed(new Runnable(){
			public void run() {
				adjustLayoutPosition(sel_pos);
			}},delay);
	}
	
	/**
	 * Stays -1 until a row of the first list is tapped.
	 */
	int clientNamePos=-1;
	
	int offsetY=0;
	boolean isOpenClientName=false;
}
