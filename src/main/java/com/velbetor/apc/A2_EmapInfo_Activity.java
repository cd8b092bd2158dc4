/*
 * Shows the selected access point's map page in a WebView that fills the gap between the top bar
 * and a bottom bar; the bottom bar holds a status icon, a reboot button and a refresh button.
 * myCreateView measures the top and bottom bar bitmaps, builds the page URL from the remaining
 * size, builds the bottom bar and then creates and loads the WebView. Confirming a reboot swaps
 * the status icon for a spinner and passes both views, with the access point position, to a new
 * reboot object. An orientation change rebuilds the whole view, and myDestroy tears down the
 * WebView and any timer.
 */
package com.velbetor.apc;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tools.Globals;

import java.util.Timer;

import velbetor.lib.Velbetor_UI;

public class A2_EmapInfo_Activity extends KeyEventActivity {		

	private WebView webView;
	private String url = "";
	private ImageView iv_status;
	private BitmapFactory.Options  opts_top, opts_status, opts_bottom;
	private Timer timer;
	private ProgressBar progressBar;
	private int position;	
		
	
	/**
	 * Orientation is set before the base hook runs, so views are built for the final orientation.
	 */
	void mySetOrientationBeforeCreateView(){
		setOrientation();
		super.mySetOrientationBeforeCreateView();		
	}
	
	void myCreateView() {
		main.setBackgroundColor(Globals.BACKGROUND_COLOR);	
		createTopLayout();
		ui.titleSetOnClick(new View.OnClickListener() {
			public void onClick(View v) {
				LogoutAction();
			}
		}, null, new View.OnClickListener() {
			public void onClick(View v) {
				Velbetor_UI.changeUi(activity, context, A1_List_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
			}
		}, null);
		// The first title handler logs out and the third returns to the list screen; the top-left
		// control is then hidden.
		ui.top_left.setVisibility(View.GONE);
		opts_top = ui.getImageWH(Globals.DEDAULT_TOP_BG_ICON, false);
		opts_bottom = ui.getImageWH(R.drawable.bottom_bg, false);
		opts_status = ui.getImageWH(R.drawable.icon_wifion, false);
		
		// The height is the source height minus both bar bitmaps, so the WebView fits exactly
		// between the bars; a source height of 800 with bars of 80 and 100 gives 620.
		int w = ui.SOURCE_IMAGE_WIDTH, 
			h = ui.SOURCE_IMAGE_HEIGHT - opts_top.outHeight - opts_bottom.outHeight;
		position = my.chooseApPos;
		
		// map size is passed to the page in density-independent pixels
		url = getUrl(URL.EMAP_INFO)+"&w="+ (int)(w * ui.scaleW / ui.density) + "&h="+ (int)(h * ui.scaleH  / ui.density);
		// createBottom reads opts_bottom and position, so it must run after both are set above.
		createBottom();				
		WebChromeClient	myWebChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};
		
		DownloadListener myDownloadListener = new DownloadListener() {			
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		};
	
		// The WebView is placed w by h at the top, pushed down by the top bar's height.
		webView = ui.createWebView(main, 0, true, true, false, 
				false, false, true, 
				myWebViewClient, myWebChromeClient, myDownloadListener, null, 0, 
				w, h, Gravity.TOP, 0, opts_top.outHeight, 0, 0);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);		
		webView.setHorizontalScrollBarEnabled(false);		
		webView.setVerticalScrollBarEnabled(false);		
		webView.setFadingEdgeLength(0);				
		// A cached copy is used whenever one exists, so only the refresh button, which clears the
		// cache, forces a fresh network load.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT > 8) {
			 webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		}
		webView.loadUrl(url);					
	}
	
	
	void createBottom(){
		FrameLayout fl = ui.createFrameLayout(main, R.drawable.bottom_bg, 
				ui.SOURCE_IMAGE_WIDTH, opts_bottom.outHeight,
				Gravity.CENTER | Gravity.BOTTOM
				,0, 0, 0, 0); 
		
		// The off icon is shown both when no access point is chosen (negative position) and when
		// its status is 0.
		iv_status = ui.createImageView(fl, 2, 
				position >= 0 ? 
						(my.xml.aplist.status.getData(position) == 0 ? R.drawable.icon_wifioff_emap : R.drawable.icon_wifion_emap)
						: R.drawable.icon_wifioff_emap, 
						0, 0, 0, 0, 
				Gravity.CENTER, 0, 0, 0, 0, null);

		// The spinner frame takes the status icon's width, and its height rescaled by
		// scaleW/scaleH.
		FrameLayout fl_Process = ui.createFrameLayout(fl, 0, 
				opts_status.outWidth,  (int)(opts_status.outHeight/ui.scaleH * ui.scaleW) , Gravity.CENTER, 0, 0, 0, 0); 		
		progressBar = ui.createProgressBar(fl_Process, android.R.attr.progressBarStyle);
		progressBar.setVisibility(View.INVISIBLE);
				
		ImageView  iv_reboot = ui.createImageView(fl, 0, R.drawable.emap_reboot1, R.drawable.emap_reboot2,
				 0, 0, 1, 
				Gravity.CENTER | Gravity.LEFT, 10, 0, 0, 0, 
				new View.OnClickListener() {

					public void onClick(View v) {
						// Rebooting needs a chosen access point; status 1 from the alert means the
						// user confirmed.
						if(position > -1) {
							showMsgAlert(return_msg_string(MSG_TYPE.MSG_TYPE_REBOOT, position),
								 new KeyEventActivity.callback() {
									public void refreshUI(int status) {
										if (status == 1) {	
											iv_status.setVisibility(View.INVISIBLE);
											progressBar.setVisibility(View.VISIBLE);
											new reboot(position, iv_status, progressBar , null, null, null);
										}
								 }});
							}
					}
				});
		
		// The reboot button is hidden under the same status-0 condition that selects the off icon.
		if(my.xml.aplist.status.getData(position) == 0)
			iv_reboot.setVisibility(View.GONE);
		
		ui.createImageView(fl, 0, R.drawable.emap_refresh1, R.drawable.emap_refresh2,
				 0, 0, 1, 
				Gravity.CENTER | Gravity.RIGHT, 0, 0, 10, 0, 
				new View.OnClickListener() {
					public void onClick(View v) {
									
						// Cookies, cache and history are all cleared before reloading the same
						// URL, so the page is fetched fresh.
						CookieSyncManager.createInstance(context);	
					    CookieManager cookieManager = CookieManager.getInstance();	
					    cookieManager.removeAllCookie();	
					    webView.clearCache(true);
					    webView.clearHistory();					    
					    webView.loadUrl(url);					   
					}
				});
	}
	
	/**
	 * Rebuilding recomputes the map size and URL for the new orientation.
	 */
	void myChangeView(boolean is_land) {			
		reCreateView();
	}
	void myStart(){}
	void myRestart() {}
	void myResume(){}	
	void myPause() {}	
	void myStop(){}

	/**
	 * The WebView stops loading and is detached from main before destroy, then nulled so a
	 * repeated call does nothing.
	 */
	void myDestroy() {
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearHistory();			
			webView.freeMemory();			
			if(main!=null){
				main.removeView(webView);
				webView.removeAllViews();
			}
			webView.destroy();
			webView = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}		
	}
}
