/*
 * Removes the message-list overlay that GCMIntentService stored in MyData.gcm_msgView. If messages
 * were pending, it clears the shared history, calls Unity.setNotification and opens
 * index_Activity_first 200 ms later, repeating the steps of the overlay's confirm button.
 */
package com.velbetor.apc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import velbetor.lib.Unity;

public class LockScreenReceiver extends BroadcastReceiver {
	private MyData my;
	
    @Override
    public void onReceive(final Context context, Intent i) {
    	
    	my = (MyData)context.getApplicationContext();
    	
    	// Without a registered overlay the broadcast does nothing, and clearing the field
    	// afterwards keeps a repeated broadcast from removing the view twice.
    	if(my.gcm_msgView != null){
    		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		    wm.removeView(my.gcm_msgView);
		    my.gcm_msgView = null;
		    if(my.gcm_msgArray.size() > 0){
		    	my.gcm_msgArray.clear();
		    	my.gcm_msgDateArray.clear();
		    	Unity.setNotification(context, LockScreenReceiver.class, 0, 0, "", "", 0, true);
		    		// The launch is posted on a handler with a 200 ms delay instead of starting
		    		// immediately after the removal.
		    		Handler h = new Handler();
		    		h.postDelayed(new Runnable(){
							@Override
							public void run() {
		           			Intent it = new Intent();
		           			it.setClass(context, index_Activity_first.class);
		           			it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		           			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           			context.startActivity(it);
							}}, 200);
		    	}
	}
    }
   
}
