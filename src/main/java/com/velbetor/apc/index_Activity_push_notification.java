/*
 * Shows a box over the lock screen, set up by window flags, that lists received messages in rows
 * and offers close and confirm buttons. myCreateView measures the images and builds the title, one
 * row per entry of my.gcm_msgArray (at most MAX_EVENTS) and the button row, then sizes the box
 * with calTotalHeight. onNewIntent rebuilds the rows the same way when a new intent arrives with
 * messages. Each build restarts a timed cycle: a worker thread waits 5 s and posts to handler h,
 * which turns on wake and keyguard flags and clears them 10 s later.
 */
package com.velbetor.apc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import velbetor.lib.Unity;

public class index_Activity_push_notification extends KeyEventActivity {

	
	/**
	 * Index of the last row built; createNewEvent clamps it to MAX_EVENTS-1 (4), and
	 * calTotalHeight counts nowIndex+1 rows.
	 */
	private int nowIndex=0;
	/**
	 * Timestamps kept alongside msgList; updateVal drops the oldest and appends the current time.
	 */
	private List<Date> last_time = new ArrayList<Date>(MAX_EVENTS);
	private Calendar now_cal = new GregorianCalendar(); //一定要先new出來否則null
	private Calendar last_cal = new GregorianCalendar();
	private String now_msg = "";						//用來儲存收到的訊息
	private List<String> msgList = new ArrayList<String>(MAX_EVENTS);		//用來記錄收到的訊息
	private Date now_time;
	
	/**
	 * One slot per row, indexed like my.gcm_msgArray; onNewIntent overwrites the slots when it
	 * rebuilds the rows.
	 */
	private FrameLayout[] top = new FrameLayout[MAX_EVENTS];
	private TextView[] msg = new TextView[MAX_EVENTS];
	private TextView[] time  = new TextView[MAX_EVENTS];
	private ImageView[] icon = new ImageView[MAX_EVENTS];
	/**
	 * Only outWidth and outHeight of these options are read, as image sizes for the layout and the
	 * height sum.
	 */
	private BitmapFactory.Options opts_appicon;
	private BitmapFactory.Options opts_line;
	private BitmapFactory.Options opts_confirm;
	
	private TextView app_name;
	private Drawable dr_close1;
	private Drawable dr_close2;
	private Drawable dr_confirm1;
	private Drawable dr_confirm2;
	private Drawable app_icon;
	/**
	 * A single animation shared by every row icon, so all icons that hold it fade together.
	 */
	private AlphaAnimation alphaAnimation1;
	private ImageView app_name_line;
	private LinearLayout ll ;
	private FrameLayout fl_close;
	private FrameLayout fl_confirm;
	
	/**
	 * Static fields initialise before instance fields, so the arrays and lists above get size 5
	 * even though this line comes later.
	 */
	private static int MAX_EVENTS = 5; //最大通知數量
	
	/**
	 * Seconds per unit: min = 60, hour = 3600, day = 86400, week = 604800.
	 */
	private static int sec = 1;
	private static int min = 60*sec;
	private static int hour = 60*min;
	private static int day = 24*hour;
	private static int week = 7*day;
	
	
	
	//----------------更新通知-------------------
	
	private void createNewEvent(int i){	
	
		// An index of 5 or more becomes 4 and builds no row, so at most five rows show and later
		// entries stay off screen.
		nowIndex = i; //紀錄最後一個通知數量
		
		if (nowIndex >= MAX_EVENTS){
			nowIndex = MAX_EVENTS-1;
		}else{
			
			// Row height is the icon height plus 10, and the row width matches the divider image,
			// which also sets the box width.
			top[nowIndex]= ui.createFrameLayout(ll, 0, 
					opts_line.outWidth,opts_appicon.outHeight + 10, 
					Gravity.CENTER_VERTICAL|Gravity.LEFT, 0,0,0,0);
			
			icon[nowIndex]= ui.createImageView(top[nowIndex], 
					2, R.drawable.ic_launcher, 0,0,0,0, 
					Gravity.CENTER_VERTICAL|Gravity.LEFT, 10,0,0,0,null);
			
			icon[nowIndex].setBackgroundDrawable(app_icon);
			
			icon[nowIndex].setAnimation(alphaAnimation1);
			alphaAnimation1.start();
			
			// The text width leaves room for the icon: a 480 px line and a 72 px icon give 480 -
			// 122 = 358 px, starting 92 px from the left.
			msg[nowIndex] = 
					ui.createTextView(top[nowIndex], 0, my.gcm_msgArray.get(nowIndex), 28, 
					opts_line.outWidth - (opts_appicon.outWidth + 50),
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0xffffffff, Gravity.LEFT, Gravity.TOP |Gravity.LEFT , 
					(opts_appicon.outWidth + 20) ,0,0,0);
			
			// Ellipsis plus a single line keep a long message to one row, so the fixed row height
			// in calTotalHeight holds.
			msg[nowIndex].setEllipsize(TextUtils.TruncateAt.END);
			msg[nowIndex].setSingleLine();
			
			time[nowIndex] = 
					ui.createTextView(top[nowIndex], 0, 
					retTimeStr(nowIndex,0), 20, 
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0xffffffff, Gravity.CENTER, Gravity.BOTTOM|Gravity.RIGHT, 0, 0,10,0);
				
			// A divider goes under each row; calTotalHeight counts one line height per row for it.
			ui.createImageView(ll, 0, R.drawable.notice_line, 0,0,0,0, 
					Gravity.CENTER, 0,0,0,0,null);
		
		}
	}
	
	private String retTimeStr(int i,long nowTime){
		
		String time_str ="";
		
		// kk prints hours 1 to 24, so 5 March at 14:07 gives "03/05 14:07" and a time just after
		// midnight shows hour 24.
		SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd kk:mm");

		// createNewEvent reads both lists at the same index, so my.gcm_msgDateArray needs an entry
		// for every row built, or get throws IndexOutOfBoundsException.
		time_str = sdf.format(my.gcm_msgDateArray.get(i));

		return time_str;
	}
	
	
	
	private void updateEventTime(int j){
		
		now_cal.setTime(now_time);
		// Needs now_time set by updateTimeArray and an entry j in last_time; the difference in
		// seconds is handed to retTimeStr.
		last_cal.setTime(last_time.get(j));
		
		long sec = (now_cal.getTimeInMillis() - last_cal.getTimeInMillis())/1000;
		
		time[j].setText(retTimeStr(j,sec));	
	}	
	
	private void updateEventMsg(int j){
		
		// Rows past the end of msgList keep their current text.
		if(j < msgList.size()){
			msg[j].setText(msgList.get(j));	
		}
		
	}
	
	private void updateEventTime(){
		for (int i=0; i<nowIndex; i++){
			updateEventTime(i);
		}
	}
	
	private void updateAllEvent(){
		// Calls updateEventTime for all five slots, so every time view and every last_time entry
		// must exist first.
		for (int i=0; i<MAX_EVENTS; i++){
			updateEventTime(i);
			updateEventMsg(i);
		}
	}
	
	private void updateMsgArray(){
		now_msg = my.gcm_message;
		msgList.add(now_msg);
	}
	
	private void updateTimeArray(){
		now_time =  new Date(System.currentTimeMillis());
		last_time.add(now_time);
	}
	
	
	private void updateVal(){
		// Each list shifts only when it already has entries: the oldest goes and the newest is
		// appended, so the size stays the same and an empty list stays empty.
		if (last_time.size()>0){
			last_time.remove(0);
			updateTimeArray();
		}
		if (msgList.size()>0){
			msgList.remove(0);
			updateMsgArray();
		}
	}
	
	private void updateIconAnimation(){
		for (int i=0; i<MAX_EVENTS; i++){
			// Only the newest row keeps the blinking animation and the others lose it;
			// icon[nowIndex] must already be built.
			if (i==nowIndex){
				icon[i].setAnimation(alphaAnimation1);
				alphaAnimation1.start();	
			}else {
				if (icon[i]!=null){
					icon[i].setAnimation(null);						
				}
			}
				
		}			
	}
	
	public  void light_up_monitor(){
 	}

	@Override
	protected void onNewIntent(Intent t){
		super.onNewIntent(t);
		
		Log.e("aaa","onNewIntent");
		light_up_monitor();
		
		Log.e("velbetor[onNewIntent]","gcm_msgArray size = " + my.gcm_msgArray.size());
		
		// With no pending messages the box is left as it is.
		if(my.gcm_msgArray.size()>0){
			// removeAllViews also detaches the button row, which is what lets it be added back
			// later; addView of a view that still has a parent would throw.
			ll.removeAllViews();
			ll.addView(app_name);
			ll.addView(app_name_line);
	
			for (int i=0; i < my.gcm_msgArray.size(); i++){
			   	createNewEvent(i);	
			}
			
			// The button row, with close and confirm, goes back under the rows.
			ll.addView((View) fl_confirm.getParent());
			
			// The height is recomputed from the new nowIndex, so the box grows or shrinks with the
			// row count.
			ui.reSetUiPosition(ll, 0, opts_line.outWidth, 
			calTotalHeight(), 96, 0, 0, 0, 0, 0);
			
			addOrDelWindowFlag(true);
	
			my.gcm_pushActivity = activity;
		}
	}
	
	/**
	 * Created while the activity's fields initialise on the main thread, so it runs on that looper
	 * and changes the window on the UI thread even though the worker thread sends message 1.
	 */
	private Handler h = new Handler(){
		@Override
    	public void handleMessage(Message msg){
    		log(0, "");
    		// what 1 comes from the worker thread after 5 s and what 0 is this handler's own
    		// follow-up 10 s later, so one cycle keeps the screen awake from about 5 s to 15 s.
    		if (msg.what == 1){
    			
    			log(0, "");
    			getWindow().addFlags(
    					  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    			        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    			        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    			        );
    			
    			log(0, "");
    			sendEmptyMessageDelayed(0,10000);
    			log(0, "");
    		}else{
    			log(0, "");
    			// This also clears the three flags that mySetOrientationBeforeCreateView set at
    			// launch.
    			getWindow().clearFlags(
    					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    			        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON	
    				 	| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	
    					);
    			log(0, "");
    			// Marks the cycle as finished, so the next addOrDelWindowFlag call skips removing
    			// messages.
    			thread_f = false;
    			log(0, "");
    		}
    		log(0, "");
    	}
    };	
	
	
	/**
	 * True from the thread start until message 0 is handled or the cycle is cancelled.
	 */
	private boolean thread_f = false;
	private Thread thread = null;
	private void addOrDelWindowFlag(boolean run_f){
		log(0, "");
		// Cancels any earlier cycle first: the interrupt makes its sleep throw, so that thread
		// returns without posting, and pending messages are dropped. If a pending 0 is dropped,
		// the flags stay set until the new cycle's own 0 clears them.
		if (thread != null){
			log(0, "");
			if (thread.isAlive()){
				log(0, "");
				thread.interrupt();
				log(0, "");
			}
			log(0, "");
			if (thread_f == true){
				log(0, "");
				thread_f = false;
				log(0, "");
				h.removeMessages(1);
				log(0, "");
				h.removeMessages(0);
				log(0, "");
			}
			log(0, "");
			thread = null;
			log(0, "");
		}
		log(0, "");
		// With run_f false the call only cancels.
		if (run_f){
			log(0, "");

			thread = new Thread(){
				@Override
				public void run() {
					try {
		    			log(0, "");
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// A cancelled cycle posts nothing.
						return;
					}
	    			log(0, "");
					h.sendEmptyMessage(1);
	    			log(0, "");
				}
			};
			log(0, "");
			// After the cleanup above, thread_f is false on every shown path, so the new thread
			// starts.
			if (thread_f == false){
				log(0, "");
				thread_f = true;
				log(0, "");
				thread.start();
				log(0, "");
			}
			log(0, "");
		}
		log(0, "");
	}
	
	@Override
	void mySetOrientationBeforeCreateView(){
	

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
		             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		    
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// Set before the view exists; onNewIntent sets it again and both buttons reset it to null.
		my.gcm_pushActivity = activity;
			
		super.mySetOrientationBeforeCreateView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	void myCreateView() {
		
		opts_appicon = ui.getImageWH(R.drawable.ic_launcher,false);
		opts_line = ui.getImageWH(R.drawable.notice_line,false);
		opts_confirm = ui.getImageWH(R.drawable.notice_confirm1,false);

		dr_close1 = ui.readBitmapDrawableForWR(R.drawable.notice_close1);
		dr_close2 = ui.readBitmapDrawableForWR(R.drawable.notice_close2);

		dr_confirm1 = ui.readBitmapDrawableForWR(R.drawable.notice_confirm1);
		dr_confirm2 = ui.readBitmapDrawableForWR(R.drawable.notice_confirm2);
		
		BitmapFactory.Options opts_bt = ui.getImageWH(R.drawable.notice_close1,false);
		
		app_icon = ui.readBitmapDrawableForWR(R.drawable.ic_launcher);
		
		// Fades from 10% to full opacity over 1000 ms and back again, repeating without end.
		alphaAnimation1 = new AlphaAnimation(0.1f,1.0f);
			
		alphaAnimation1.setDuration(1000);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
				
		// Holds the title, divider, rows and button row in that order, which onNewIntent rebuilds.
		ll = ui.createLinearLayout(main, 0, true, 
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER, 0,0,0,0);
		
		ll.setBackgroundDrawable(ui.readNinePatchDrawableForWR(R.drawable.notice_box));
		
		app_name = ui.createTextView(ll, 0, getString(R.string.APP_NAME), 28, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				45, 
				0xffffffff, Gravity.BOTTOM, Gravity.CENTER,
				0,0,0,0);
		
		
		app_name_line = ui.createImageView(ll, 0, R.drawable.notice_line, 0,0,0,0, 
				Gravity.CENTER, 0,0,0,0,null);
		
		Log.e("velbetor[myCreateView]","gcm_msgArray size = " + my.gcm_msgArray.size());
		
		// nowIndex ends at the last row index, clamped to 4, and calTotalHeight then uses it.
		for (int i=0; i < my.gcm_msgArray.size(); i++){
			   	createNewEvent(i);	
		}

		LinearLayout ll_bt = ui.createLinearLayout(ll, 0, false, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0,0,0,0);
		
		
		// Each button is 0.8 of the close image size, truncated: a 100 x 50 image gives 80 x 40.
		fl_close = ui.createFrameLayout(ll_bt, 0 
				,(int)(opts_bt.outWidth*0.8), (int)(opts_bt.outHeight*0.8),
				Gravity.TOP|Gravity.CENTER_HORIZONTAL,
				0,15,40,0);
		
		fl_close.setBackgroundDrawable(dr_close1);
		
    	fl_close.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(final View v, final MotionEvent event) {
				
    		if ((event.getAction()) == MotionEvent.ACTION_DOWN){
				 fl_close.setBackgroundDrawable(dr_close2);	
    		}

    		// Any ACTION_UP from a touch that began here counts, even if the finger has left the
    		// frame.
    		if ((event.getAction()) == MotionEvent.ACTION_UP){
    			
				 fl_close.setBackgroundDrawable(dr_close1);	
				 my.gcm_msgArray.clear();
				 my.gcm_msgDateArray.clear();
				 finish();
				 my.gcm_pushActivity = null;
    		}
			// Returning true for ACTION_DOWN is what makes the listener receive the later
			// ACTION_UP.
			return true;
	}});
		
		
		
		fl_confirm = ui.createFrameLayout(ll_bt , 0,
				(int)(opts_bt.outWidth*0.8), (int)(opts_bt.outHeight*0.8),
				Gravity.TOP|Gravity.CENTER_HORIZONTAL,
				40,15,0,0);
		fl_confirm.setBackgroundDrawable(dr_confirm1);
		
		
		fl_confirm.setOnTouchListener(new View.OnTouchListener(){
			@Override
    		public boolean onTouch(final View v, final MotionEvent event) {
    		
    		if ((event.getAction()) == MotionEvent.ACTION_DOWN){
				fl_confirm.setBackgroundDrawable(dr_confirm2);	
				
    		}
    		
    		if ((event.getAction()) == MotionEvent.ACTION_UP){
				 fl_confirm.setBackgroundDrawable(dr_confirm1);
				 my.gcm_msgArray.clear();
				 my.gcm_msgDateArray.clear();
				 
				 // When my.gcm_isRunMLS_f is false, index_Activity_first opens without a
				 // transition; when it is true, Unity.setNotification and
				 // GCMIntentService.updateWidget are called with zero values instead.
				 if(!my.gcm_isRunMLS_f){
					 Intent intent = new Intent();
					 intent.setClass(index_Activity_push_notification.this,index_Activity_first.class);
					 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					 startActivity(intent);
				 }else{
					 Unity.setNotification(context, index_Activity_push_notification.class, 0, 0, "", "", 0, true);
					 GCMIntentService.updateWidget(context, 0);
					 
				 }
				 
				 finish();
				 my.gcm_pushActivity = null;
    		}
			return true;
	}});
		
		
		
		
		ui.reSetUiPosition(ll, 0, opts_line.outWidth, 
				calTotalHeight(), 96, 0, 0, 0, 0, 0);
		
		
		addOrDelWindowFlag(true);
	}
	
	int calTotalHeight(){
		
		//app_name(題名)
		//app_name_line (底線) 
		//n * top		
		
		int totalHeight =  opts_line.outHeight + 45 
						+  (opts_appicon.outHeight + 10) * (nowIndex + 1) + 10
						+  opts_line.outHeight*(nowIndex+1) + (opts_line.outHeight+opts_confirm.outHeight);
		
		return totalHeight;
		
	}
	
	
	@Override
	void myChangeView(boolean landscape) {
	}

	@Override
	void myStart() {
	}
	@Override
	void myRestart() {
	}
	@Override
	void myResume() {
	}
	@Override
	void myPause() {
	}
	@Override
	void myStop() {
	}
	@Override
	void myDestroy() {
	}
	
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
    	// Back and Search are consumed, so only the two buttons close the box; other keys go to
    	// the base class.
    	if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_SEARCH){
    	}else
    		return super.onKeyDown(keyCode, msg);
    	
    	return true;
	}
}
