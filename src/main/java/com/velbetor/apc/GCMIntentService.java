/*
 * Handles incoming GCM push messages and alerts the user about them. onMessage accepts a message
 * only if its "id" extra equals the stored registration id. It records the text and arrival time
 * in a history of at most five entries kept on the shared MyData application object, then reads
 * screen state, keyguard state and the top running task to choose an alert. Depending on those, it
 * clears the history and stops, posts an overlay banner through handler h, shows a status-bar
 * notification, or also starts the push-notification activity. The handler builds system-overlay
 * windows on the main thread, and MyData fields such as gcm_msgView and gcm_pushActivity are
 * shared with other components, including LockScreenReceiver.
 */
package com.velbetor.apc;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.tools.Globals;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import velbetor.lib.MyGCM;
import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Small icon and title resource used for the status-bar notification built in onMessage.
	 */
	private static int icon = R.drawable.ic_launcher;
	private static int title = R.string.APP_NAME;
	/**
	 * Activity opened when the status-bar notification is tapped; className2 is the activity that
	 * lockScreen starts.
	 */
	private static Class<?> className = index_Activity_first.class;
	private static Class<?> className2 = index_Activity_push_notification.class;
	
	private MyData my;
	private Context context;
	/**
	 * Reset to false for each message and set true when the screen is off, the keyguard is up, or
	 * a push view or activity is already in front; it then decides whether lockScreen runs.
	 */
	private boolean showWin_f = false;
	private LinearLayout ll;
	private TextView subject, date;
	private Toast t;
	/**
	 * Flips on every controlShowOrHide call, so calls alternate show, hide, show.
	 */
	private boolean show_f = false;
	/**
	 * Worker that shows the current toast, waits 5 seconds and hides it; createToast replaces it.
	 */
	private Thread myThread = null;
	/**
	 * Reflection handles set by reflectionTN: the Toast's internal mTN object and its show and
	 * hide methods.
	 */
	private Field field;
	private Method showMethod, hideMethod;
	private Object obj;
	private DisplayMetrics displayMetrics;
	
	
    public GCMIntentService() {
        super(MyGCM.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.e("aaa", "[onMessage] new letter is coming");
        // All cross-component state (message history, flags, cached drawables, overlay view) lives
        // on the MyData application object, so this cast requires the manifest to declare MyData
        // as the application class.
        my = (MyData)getApplicationContext();
        this.context = context;
        // Cached here because unitTranslated converts dp with it, so it has to be set before any
        // toast layout is built.
        displayMetrics = context.getResources().getDisplayMetrics();
        Bundle bundle = intent.getExtras();
        String message = bundle.getString("message");
        String id = bundle.getString("id");
        
        //要確認一下註冊id與目的id是否一致
        if(checkID(id))
        {
    		//標記有新郵件(未看)
        	if(!my.gcm_c1onPause)
        		my.gcm_new_message_f = true;
       		//以最後一次通知為主，不管是否有點開過windows
    		my.gcm_new_message_f_backup = true;
    		
   			// Foreground classification flags are recomputed from scratch for every message,
   			// below, from the top task.
   			my.gcm_isRunMLS_f = false;
   			my.gcm_isRunDesktop = false;
   			my.gcm_isRunOtherAPP = false;
   			my.gcm_isRunPushNotification = false;
    		
   			my.gcm_new_letter_num = 0;
   			
   			my.gcm_message = message;
			
			// The two history lists are kept in step: index i in both refers to the same message.
			my.gcm_msgArray.add(my.gcm_message);
			my.gcm_msgDateArray.add(new Date(System.currentTimeMillis()));
			// Caps the history at five: a sixth add makes the size 6, and index 0 is then removed
			// from both lists, leaving 5.
			if(my.gcm_msgArray.size() >= 6){
				my.gcm_msgArray.remove(0);
				my.gcm_msgDateArray.remove(0);
			}
    		
    		my.gcm_new_message_f = true;
    		showWin_f = false;
    		
			KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			boolean isLocked = km.inKeyguardRestrictedInputMode();//false 表示解锁，true表示锁住了

			// Refreshes screenOn from PowerManager before the decision below reads it.
			light_up_monitor(false);

			// work out what is currently on top of the screen
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Asks for one task, the one in front, and reads its top activity's package.
			List<ActivityManager.RunningTaskInfo> Info = am.getRunningTasks(1);
			ComponentName topActivity = Info.get(0).topActivity;
			String name = topActivity.getPackageName();
			// A live overlay list or push activity counts as the push UI. The app itself counts
			// only when no push activity exists. A package containing "launcher" counts as the
			// desktop, and "other app" applies only when none of those matched.
			if(my.gcm_msgView != null)
				my.gcm_isRunPushNotification = true;
			if(my.gcm_pushActivity != null)
				my.gcm_isRunPushNotification = true;
			if(my.gcm_pushActivity == null && name.equals(context.getPackageName()))
				my.gcm_isRunMLS_f = true;
			if(name.contains("launcher"))
				my.gcm_isRunDesktop = true;
			if(!my.gcm_isRunPushNotification && !my.gcm_isRunDesktop && !my.gcm_isRunMLS_f)
				my.gcm_isRunOtherAPP = true;
	    	Log.v("aaa", "pushUI = "+my.gcm_isRunPushNotification +", mlsUI = "+my.gcm_isRunMLS_f+", deskUI = "+my.gcm_isRunDesktop+", otherAPP = "+my.gcm_isRunOtherAPP+", top activity name = " + name);
			
			// A dark or locked screen always selects the push activity, whatever is in front.
			if(!screenOn || isLocked)
				showWin_f = true;
			else{
				// another app on top: show the floating banner
				if(my.gcm_isRunOtherAPP || my.gcm_isRunDesktop){
					// Only another app in front gets the banner (handler case 1). The desktop gets
					// no banner and no push activity, only the notification below.
					if(my.gcm_isRunOtherAPP) h.sendMessage(h.obtainMessage(1,context));
				}
				else{
					// The app itself in front with the screen on drops the whole history and
					// returns, so no widget update, notification or activity follows.
					if(my.gcm_isRunMLS_f && screenOn){
						my.gcm_msgArray.clear();
						my.gcm_msgDateArray.clear();
						return;
					}
					else
						showWin_f = true;
				}
			}	    	
    	
			//new-mail sticker
			if(!my.gcm_isRunMLS_f)
				updateWidget(context, my.gcm_msgArray.size());
			
			
			// With an empty username or password, processing stops after the widget update, so
			// neither the notification nor the push activity appears.
			if(my.passwd.equals("") || my.username.equals(""))
			{
				return;
			}
			
			light_up_monitor(true);

	        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Intent intent2 = new Intent(context,className);
	        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 and
	        // creates a new one.
	        PendingIntent appIntent = PendingIntent.getActivity(context, 1, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
	        Notification notification = new Notification();
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.icon = icon;
	        notification.tickerText = message;
	        notification.defaults = 0;
	        notification.setLatestEventInfo(context, context.getResources().getString(title), message, appIntent);
	        // Always notification id 0, so each message replaces the previous notification instead
	        // of adding another.
	        notifyManager.notify(0, notification);

        	Log.e("aaa", "showWin_f = "+showWin_f);

	        if(showWin_f)
	        	lockScreen(context);
			
        }
    }


	private void lockScreen(Context context){
		
		// An open push activity is finished first and then given 500 ms before the new one starts.
		// The sleep blocks only the intent service's worker thread, not the UI.
		if(my.gcm_pushActivity != null && !my.gcm_pushActivity.isFinishing()){
			my.gcm_pushActivity.finish();
			my.gcm_pushActivity = null;
			
			SystemClock.sleep(500);
		}
		else{
			Log.e("velbetor", "my.gcm_pushActivity = null");
		}
		
		Intent i = new Intent(context, className2);
		// NEW_TASK is needed because the activity is started from a service context rather than
		// from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//用來保證重新開啟的activity不重複
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	

    /**
     * Compares the id against the registration id stored by MyGCM; a null or different id both
     * return false, even though the log only mentions null.
     */
    private boolean checkID(String id) {

    	String realId = MyGCM.getRegId(context);
        if(id != null && id.equals(realId)){
            return true;
        }
        else{
        	Log.e("velbetor", "[checkID] id is null");
            return false;
        }

    }
	

    /**
     * Method called on Error
     * */
    @Override
    protected void onError(Context context, String errorId) {
    }


    
    /**
     * Broadcasts the count under "new_mail_counts" for whatever receiver handles
     * Globals.ACTION_APP_WIDGET_UPDATE.
     */
    public static void updateWidget(Context context, int n) {
    	Intent i = new Intent(Globals.ACTION_APP_WIDGET_UPDATE);
        i.putExtra("new_mail_counts", n);
        context.sendBroadcast(i);
	}
    
    private boolean screenOn = false;
    
    public void light_up_monitor(boolean light_f)
    {
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	screenOn = pm.isScreenOn();
    }
    
    
    
	/**
	 * Converts dp to pixels with the metrics cached in onMessage; for example, 15 dp at density
	 * 2.0 gives 30 px.
	 */
	private float unitTranslated(float f){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, displayMetrics);
	}
    
    private void showToast(){
    	// The layout and its two text views are built once and reused, while a new Toast wraps
    	// them on each call.
    	if(ll == null){
    		ll = new LinearLayout(context);
    		LinearLayout.LayoutParams param = 
    			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    					ViewGroup.LayoutParams.WRAP_CONTENT);
    		param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    		param.leftMargin = (int)unitTranslated(15);
    		ll.setOrientation(LinearLayout.HORIZONTAL);
    		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
			    Color.argb(128, 88, 88, 88),
			    Color.argb(128, 88, 88, 88),
			    Color.argb(128, 88, 88, 88),
			});
    		gd.setCornerRadius(10f);
    		gd.setStroke(2, Color.WHITE, 0f, 0f);
    		ll.setBackgroundDrawable(gd);
    		ll.setPadding((int)unitTranslated(10),
    					  (int)unitTranslated(10),
    					  (int)unitTranslated(10),
    					  (int)unitTranslated(10));
    		ll.setLayoutParams(param);
    		ImageView icon = new ImageView(context);
    		icon.setBackgroundResource(R.drawable.ic_launcher);
    		ll.addView(icon);
    		
    		subject = new TextView(context);
    		subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    		ll.addView(subject, param);
    		date = new TextView(context);
    		date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    		ll.addView(date, param);
    	}
    	subject.setText(my.gcm_message);
    	String mDateTime  = new SimpleDateFormat("MM/dd kk:mm").format(new Date(System.currentTimeMillis())); 
        date.setText(mDateTime);
        
    	t = new Toast(context);
    	t.setView(ll);
    	t.setDuration(Toast.LENGTH_LONG);
    	t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int)unitTranslated(80));
    	// show and hide through the toast's internal TN object
    	reflectionTN();
    	createToast();
    }
    
    private void reflectionTN(){
    	
    	try {
			field = t.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			obj = field.get(t);
			showMethod = obj.getClass().getDeclaredMethod("show");
	    	hideMethod = obj.getClass().getDeclaredMethod("hide");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void controlShowOrHide(){
    	
    	try { 
    		// Every call flips the state before acting, so the first call after construction shows
    		// the toast and the next one hides it.
    		show_f = show_f ? false : true;
    		if(show_f)
    			showMethod.invoke(obj);
    		else
    			hideMethod.invoke(obj);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    private void createToast(){
    	// If a previous worker is still running, the interrupt ends its sleep through
    	// InterruptedException, so it never makes its second call. The extra toggle here returns
    	// show_f to false, so the new worker's first toggle is a show again.
    	if(myThread != null && myThread.isAlive()){
    		myThread.interrupt();
    		myThread = null;
    		controlShowOrHide();
    	}
    	myThread = new Thread(){
    		public void run(){
    			try {
					controlShowOrHide();
					sleep(5000);
	    			controlShowOrHide();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    		}
    	};
    	myThread.start();
    }
    
    /**
     * The handler is created with the service, on the main thread, so handleMessage adds and
     * removes overlay windows on that thread.
     */
    Handler h = new Handler(){
    	private Velbetor_UI ui;
    	private WindowManager wm;
    	private int sec = 1;
    	private int min = sec*60;
    	private int hour = min*60;
    	private int day = hour*24;
    	private int week = day*7;
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Removes a banner passed as obj. wm is already set here because case 0 is only posted
			// after case 1 or 2 has fetched it.
			case 0: 
				{
				View view = (View)msg.obj;
				wm.removeView(view);
				break;
				}
			case 1:
			case 2:
			{
				final Context context = (Context)msg.obj;
				
            	int image_w, image_h;
            	BitmapFactory.Options opts, opts_line, opts_confirm;
            	TextView tv_tmp = new TextView(context);
            	// 10 sp measured in pixels and divided by 10 gives pixels per sp; for example,
            	// density 2 with normal font scale gives 20 / 10 = 2.0.
            	tv_tmp.setTextSize(10);  // 10sp
            	my.font_scale = tv_tmp.getTextSize() / 10;
            	
        		////先看是pad還是phone////
        		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics(); 
        		// Diagonal in inches at 160 dp per inch: 360 × 640 dp gives sqrt(539200) ≈ 734 dp,
        		// or about 4.6 inches, which is then compared with the pad threshold.
        		double dpi_x = displayMetrics.widthPixels / displayMetrics.density;//px to dp
        		double dpi_y = displayMetrics.heightPixels / displayMetrics.density;//px to dp
        		double screenInches = Math.sqrt(dpi_x*dpi_x + dpi_y*dpi_y) / 160.0;
        		boolean isPhone;
        		isPhone = screenInches < Globals.DEFIND_PAD_SIZE ? true : false;
        		int w = isPhone ? MyData.UI_BASE_WIDTH : MyData.UI_BASE_WIDTH_pad;
        		int h = isPhone ? MyData.UI_BASE_HEIGHT : MyData.UI_BASE_HEIGHT_pad;
        		
        		// Portrait passes the base size as width by height; landscape swaps the two.
        		if(displayMetrics.widthPixels < displayMetrics.heightPixels) //直立模式
        		{
                	ui = new Velbetor_UI(null, context, w, h);
                	ui.param_app_need_when_calculate(my, w, h);
        		}
        		else
        		{
                	ui = new Velbetor_UI(null, context, h, w);
                	ui.param_app_need_when_calculate(my, h, w);
        		}
            	opts = ui.getImageWH(R.drawable.ic_launcher, false);
        		// The icon and the nine-patch background are decoded once and cached on MyData, so
        		// later banners reuse them.
        		if(my.gcm_icon == null){
        	        SoftReference<Bitmap> SoftRef = new SoftReference<Bitmap>(ui.readBitmapForWR(R.drawable.ic_launcher));
        	        my.gcm_icon = new BitmapDrawable(SoftRef.get());
        		}
        		
        		if(my.gcm_background == null){
	        		SoftReference<Bitmap> SoftRef = new SoftReference<Bitmap>(ui.readBitmapForWR(R.drawable.notice_box));
        			byte chunk[] = SoftRef.get().getNinePatchChunk();
        			my.gcm_background = new NinePatchDrawable(SoftRef.get(), chunk, new Rect(), null);
        		}
        		
        		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        		localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        		localLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        		localLayoutParams.format = PixelFormat.TRANSPARENT;
        		localLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
        		// A system overlay flagged not focusable and not touchable appears above other
        		// apps without taking key or touch input.
        		localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        		localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        								  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        								  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        								  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        								  | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        								  | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        		LinearLayout ll = ui.createLinearLayout(0, true);
        		ll.setBackgroundDrawable(my.gcm_background);
        		// The launcher icon size is corrected along the axis with the larger scale. For
        		// example, 100×100 with scaleW 1.0 and scaleH 1.5 gives image_w 100 and image_h
        		// 100 / 1.5 × 1.0 ≈ 66.
        		if(ui.scaleW < ui.scaleH){
    				image_w = opts.outWidth;
    				image_h = (int)(opts.outHeight/ui.scaleH*ui.scaleW);
        		}
    			else{
    				image_w = (int)(opts.outWidth/ui.scaleW*ui.scaleH);
    				image_h = opts.outHeight;
    			}
        		if(msg.what == 2){
            		opts_line = ui.getImageWH(R.drawable.notice_line);
            		opts_confirm = ui.getImageWH(R.drawable.notice_confirm1);
            		int num = my.gcm_msgArray.size();
            		// A new list replaces an earlier one, which has to be removed from the window
            		// manager first.
            		if(num >= 2 && my.gcm_msgView != null){ //同時到多封時先把前一個清除
	           			 wm.removeView(my.gcm_msgView);
            		}
            		localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            		// The height sums, per message, the icon height plus 10, then the 45-high
            		// title plus 10, all scaled by scaleH. It adds one separator per message, a
            		// trailing separator, 5 scaled px and the confirm button. With icon 72, two
            		// messages, scale 1, separator 2 and button 60, that is 219 + 4 + 67 = 290.
            		localLayoutParams.height = (int)(((opts.outHeight + 10)*num + 45 + 10) * ui.scaleH) + (opts_line.outHeight * num) +( opts_line.outHeight + (int)(5.0*ui.scaleH) + opts_confirm.outHeight);
            		localLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            		localLayoutParams.gravity = Gravity.LEFT+Gravity.CENTER_VERTICAL;
            		Date now=new Date(System.currentTimeMillis());
            		ui.createTextView(ll, 0, getString(R.string.APP_NAME), 28, WindowManager.LayoutParams.WRAP_CONTENT, 45, Color.WHITE, Gravity.BOTTOM, Gravity.CENTER, 0, 0, 0, 0);
            		for(int i=0; i<num; i++){
            			ui.createImageView(ll, 0, R.drawable.notice_line, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
						FrameLayout fl= ui.createFrameLayout(ll, 0, WindowManager.LayoutParams.FILL_PARENT, opts.outHeight + 10, Gravity.TOP, 0, 0, 0, 0);
	            		ImageView iv = new ImageView(context);
	            		iv.setBackgroundDrawable(my.gcm_icon);
						ui.ViewAddToFrameLayout(fl, iv, 1, 0, (int)(image_w/1.5), (int)(image_h/1.5), Gravity.LEFT+Gravity.CENTER_VERTICAL, 10, 0, 0 , 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
	            		TextView tv_tmp2 = ui.createTextView(fl, 0, my.gcm_msgArray.get(i) , 28, 0, 0, Color.WHITE, Gravity.LEFT, Gravity.TOP|Gravity.LEFT, image_w+20, 0, 0, 0);
	            		tv_tmp2.setEllipsize(TextUtils.TruncateAt.END);
	            		tv_tmp2.setSingleLine();
	        			ui.createTextView(fl, 0, retTimeStr(num, i ,now) , 20, 0, 0, Color.WHITE, Gravity.CENTER, Gravity.RIGHT|Gravity.BOTTOM, 0, 0, 10, 0);
	            		
	        			// Only the newest message, the last index, gets the pulsing icon.
	        			if(i+1 == num){
	        				AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1f);
	        		        alphaAnimation1.setDuration(1000);
	        		        alphaAnimation1.setRepeatCount(Animation.INFINITE);
	        		        alphaAnimation1.setRepeatMode(Animation.REVERSE);
	        		        iv.startAnimation(alphaAnimation1);
	        			}
            		}
            		ui.createImageView(ll, 0, R.drawable.notice_line, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
            		// Confirming removes the overlay and clears the history, then calls
            		// Unity.setNotification and opens the first activity, the same steps
            		// LockScreenReceiver takes.
            		ui.createButton(ll, 2, R.drawable.notice_confirm1, R.drawable.notice_confirm2, 0, 0, "", 25, Gravity.CENTER, 0, 5, 0, 0, new View.OnClickListener(){
            			@Override
            			public void onClick(View v) {
            				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	           			    wm.removeView(my.gcm_msgView);
	           			    my.gcm_msgView = null;
	           			    if(my.gcm_msgArray.size() > 0){
	           			    	my.gcm_msgArray.clear();
	           			    	my.gcm_msgDateArray.clear();
	           			    	Unity.setNotification(context, LockScreenReceiver.class, 0, 0, "", "", 0, true);
	           			    	Intent it = new Intent();
	           			    	it.setClass(context, index_Activity_first.class);
	           			    	it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	           			    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           			    	context.startActivity(it);
	           			    }
            			}});
            		
            		wm.addView(ll, localLayoutParams);
            		// Stored so the next list, the confirm button and LockScreenReceiver can
            		// remove this same view.
            		my.gcm_msgView = ll;
        		}
        		else{
        			localLayoutParams.height = (int)((opts.outHeight + 20)*ui.scaleH);
        			localLayoutParams.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
        			
        			FrameLayout fl= ui.createFrameLayout(ll, 0, WindowManager.LayoutParams.FILL_PARENT, opts.outHeight + 20, Gravity.CENTER, 0, 0, 0, 0);
            		ImageView iv = new ImageView(context);
            		iv.setBackgroundDrawable(my.gcm_icon);
					ui.ViewAddToFrameLayout(fl, iv, 1, 0, (int)(image_w/1.5), (int)(image_h/1.5), Gravity.LEFT+Gravity.CENTER_VERTICAL, 10, 0, 0 , 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
            		ui.createTextView(fl, 0, my.gcm_message , 30, 0, 0, Color.WHITE, Gravity.LEFT, Gravity.LEFT+Gravity.CENTER_VERTICAL, image_w+20, 0, 0, 0);
            		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1f);
        	        alphaAnimation1.setDuration(500);
        	        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        	        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        	        iv.startAnimation(alphaAnimation1);
            		
            		wm.addView(ll, localLayoutParams);
            		//一定時間後自動銷毀
            		sendMessageDelayed(Message.obtain(this, 0, ll), 5000);
        		}
				break;
			}
			}
		}
		
		// Formats the stored arrival time at index i. "kk" is the 1–24 hour clock, so a message at
		// midnight shows as 24:00.
		private String retTimeStr(int s, int i, Date now) {
			SimpleDateFormat sdf=new SimpleDateFormat("MM/dd kk:mm");
			return sdf.format(my.gcm_msgDateArray.get(i));
		}
	};
}
