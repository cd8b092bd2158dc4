/*
 * Builds and drives a tablet screen for managing access points: a pull-to-refresh AP list on the
 * left, and on the right a pane that switches between a table of client details, a web-view map,
 * or a connection log, plus a reboot overlay. Data lives in the shared my.xml model. Background
 * tasks (LoadUrl subclasses and a polling thread) fill it through the parse* calls, then hand
 * control back to refreshUi. refreshUi switches which layouts are visible, re-reads every adapter
 * from my.xml and updates the right-hand title. The selected AP, client and log date are shared
 * through my.chooseApPos, my.chooseClientPos and my.chooseLogDatePos, and the visible pane is kept
 * in FIRST_SHOW_UI.
 */
package com.velbetor.apc;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.Globals;
import com.tools.ListView_PullDownRefresh;
import com.tools.MyFrameLayout_ListView3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velbetor.lib.LoadUrl;
import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

import org.apache.commons.codec.binary.Base64;

/**
 * ui, main, my, context, activity and isPhone are not declared here and come from KeyEventActivity
 * or its ancestors. The my* hooks below are its lifecycle points for building, rebuilding and
 * tearing down this screen.
 */
public class BackupPAD_integrate_Activity extends KeyEventActivity {
	
	/**
	 * Extra height added to each AP row beyond the list background image. It feeds the row frame
	 * height and the topheight split used for the name and time texts.
	 */
	static int LIST_ITEM_HEIGHT = 35;

	pad_connectionLog_adapter log_adapter;
	log_info_list_adapter_v log_info_adapter;
	/**
	 * Holds one adapter per client-info column, Globals.MAX_INFO_NUM long. The index is also the
	 * column id that is passed to setData.
	 */
	info_list_adapter_v[] info_adapter;
	pad_list_adapter adapter;
	
	/**
	 * clientInfoLayout, eMapLayout, rebootLayout and logListLayout all occupy the same rectangle
	 * under the right title, so only refreshUi and showRebootUi decide which one shows. f and ff
	 * are the two divider lines.
	 */
	FrameLayout logListLayout,right_titleLayout,clientInfoLayout,eMapLayout,rebootLayout,pbLayout,left_titleLayout,fl_nomap,f,ff;
	
	/**
	 * Map web view. It is null after myChangeView or myDestroy, which is why every use checks it
	 * first.
	 */
	WebView w;
	/**
	 * Timer for the delayed map load. refreshUi cancels the previous one before scheduling, so
	 * only the latest pending load runs.
	 */
	private Timer t;
	private ImageView connection_log,back_ap_list;
	ListView lv,lv_log_list,lv_log_info;
	TextView right_titleName;
	private MyFrameLayout_ListView3 m;
	/**
	 * Last map URL built by refreshUi. The timer task reads it 150 ms later on the UI thread.
	 */
	String url = "";
	
	/**
	 * The AP list and the log-date list sit at the same left position. refreshUi keeps exactly one
	 * of them visible, depending on the pane.
	 */
	ListView_PullDownRefresh connectionlogLayout,aplistLayout;
	
	/**
	 * Width of the date column in the log table. The message column header and the row text both
	 * start at this offset.
	 */
	final int leftlv_width = 138;
	
	BitmapFactory.Options opts_list,opts_top_right_bg_for_pad,opts_title;
	
	enum SHOW_UI {
		CLIENT_INFO, EMAP, CONNECTION_LOG
	}
	/**
	 * The pane currently shown on the right. Task callbacks read it to decide what to reload, so
	 * it must be set before such a task runs.
	 */
	SHOW_UI FIRST_SHOW_UI = SHOW_UI.CLIENT_INFO;
	/**
	 * Pane to return to when leaving the connection log. The log button saves it before switching.
	 */
	SHOW_UI LAST_SHOW_UI = SHOW_UI.CLIENT_INFO;

	@Override
	void mySetOrientationBeforeCreateView() {
		// Orientation is applied before the base class builds the view.
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}

	/**
	 * Height of the right pane below its title image, i.e. the source image height minus the title
	 * image height.
	 */
	int rightBottomHeight;

	@Override
	void myCreateView() {

		// Only the outWidth/outHeight of these options are used, as layout sizes for the lists and
		// the right pane.
		opts_list = ui.getImageWH(R.drawable.list1_for_pad, false);
		opts_top_right_bg_for_pad = ui.getImageWH(R.drawable.top_right_bg_for_pad,false);
		rightBottomHeight = ui.SOURCE_IMAGE_HEIGHT - opts_top_right_bg_for_pad.outHeight;

		opts_title = ui.getImageWH(R.drawable.top_left_bg_for_pad,false);

		main.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.bg));

		createLeftTitle();
		createLogUI();
		createLeftList();
		createRightTitle();
		createEmapUI();
		createClientInfoUI();
		createRebootUI();
		createLogListUI();
		createDivider();

		refreshUi(FIRST_SHOW_UI,true);

	}

	/**
	 * Null-safe helper, because views may not exist yet or may have been dropped by myChangeView.
	 */
	void setVisibility(View v, int visibility){
		if(v!=null){
			v.setVisibility(visibility);
		}
	}

	void createLeftTitle() {
		left_titleLayout = ui.createFrameLayout(main, R.drawable.top_left_bg_for_pad,0,0, Gravity.LEFT | Gravity.TOP, 0, 0,0,0);

		// Saves the current pane, asks for the progress dialog, restarts at the first log date and
		// fetches the log. The task's callBack then swaps this button for back_ap_list.
		connection_log = ui.createImageView(left_titleLayout, 1, R.drawable.log_btn1_for_pad,R.drawable.log_btn2_for_pad, 0, 0, 1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0,0,0,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LAST_SHOW_UI = FIRST_SHOW_UI;
				SHOW_ALERTDAILOG = true;
				my.chooseLogDatePos = 0;
				new getConnectionLogData();
			}
		});

		// Restores the pane saved in LAST_SHOW_UI with reload false, so the map web view is not
		// reloaded when returning to the map.
		back_ap_list = ui.createImageView(left_titleLayout, 1, R.drawable.backtolist_btn1_for_pad,R.drawable.backtolist_btn2_for_pad, 0, 0, 1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0,0,0,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(connection_log,View.VISIBLE);
				setVisibility(back_ap_list,View.GONE);
				refreshUi(LAST_SHOW_UI,false);
			}
		});	
		// Hidden at start; only the log task's callBack shows it.
		setVisibility(back_ap_list,View.GONE);

		ui.createImageView(left_titleLayout, 1, R.drawable.logout_btn1_for_pad,R.drawable.logout_btn2_for_pad, 0, 0, 1, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0,0,0,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoutAction();
			}
		});
		ui.createTextView(left_titleLayout, 0, getString(R.string.a1_subject), Globals.DEDAULT_PAD_TEXT_SIZE, 0,0, Color.BLACK, Gravity.CENTER, Gravity.CENTER, 0,0,0,0x3);
	}

	/**
	 * The list takes the width of the row background image and the height below the left title.
	 * Pull-down triggers a full reload via getApList, and a tap selects the AP and fetches its
	 * details.
	 */
	void createLeftList() {

		int lv_width = opts_list.outWidth;
		int lv_height = ui.SOURCE_IMAGE_HEIGHT-opts_title.outHeight;
		adapter = new pad_list_adapter();
		aplistLayout = new ListView_PullDownRefresh(context,ui,lv_width,lv_height,isPhone,adapter);

		aplistLayout.setRefreshListioner(new ListView_PullDownRefresh.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				new getApList();
			}
		});
		ui.ViewAddToFrameLayout(main, aplistLayout, 0,0,lv_width, lv_height, Gravity.LEFT|Gravity.TOP, 0, opts_title.outHeight, 0, 0,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);

		lv = aplistLayout.getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				my.chooseApPos = position;
				new getClientInfo(my.chooseApPos);
			}
		});
		
		// Guarded by a null check, so this call and the one in myResume start at most one polling
		// thread while one is held.
		createRefreshThread();
	}
	/**
	 * Builds the log-date list in the same spot as the AP list.
	 */
	void createLogUI(){
		
		int lv_width = opts_list.outWidth;
		int lv_height = ui.SOURCE_IMAGE_HEIGHT-opts_title.outHeight;
		log_adapter = new pad_connectionLog_adapter();
		connectionlogLayout = new ListView_PullDownRefresh(context,ui,lv_width,lv_height,isPhone,log_adapter);
		
		connectionlogLayout.setRefreshListioner(new ListView_PullDownRefresh.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// Must be set before constructing the task, because its constructor reads
				// SHOW_ALERTDAILOG. A pull-down refresh therefore runs without the progress
				// dialog.
				SHOW_ALERTDAILOG = false;
				new getConnectionLogData();
			}
		});
		ui.ViewAddToFrameLayout(main, connectionlogLayout, 0,0,lv_width, lv_height, Gravity.LEFT|Gravity.TOP, 0, opts_title.outHeight, 0, 0,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		
		lv_log_list = connectionlogLayout.getListView();
		lv_log_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				my.chooseLogDatePos = position;
				// A tap on a date refetches that date's log with the progress dialog.
				SHOW_ALERTDAILOG = true;
				new getConnectionLogData();
			}
		});
	}
	void createRightTitle() { 
		right_titleLayout = ui.createFrameLayout(main, R.drawable.top_right_bg_for_pad,0,0, Gravity.RIGHT | Gravity.TOP, 0, 0,0,0);
		// Starts empty; refreshUi fills it with the AP name or the chosen log date.
		right_titleName = ui.createTextView(right_titleLayout, 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, 0, 0, Color.BLACK, Gravity.CENTER, Gravity.CENTER, 0, 0,0,0);
	}
	
	/**
	 * The placeholder fl_nomap is offset down by the right title height and shows a no-map
	 * message. The web view is added over it and is hidden by refreshUi when the selected AP has
	 * no map, so the placeholder shows through.
	 */
	void createEmapUI(){
		int width = opts_top_right_bg_for_pad.outWidth;
		int height = rightBottomHeight;
		eMapLayout = ui.createFrameLayout(main,0,width,height, Gravity.RIGHT|Gravity.BOTTOM, 0, 0,0,0);
		fl_nomap = ui.createFrameLayout(R.drawable.no_map_for_pad);
		ui.ViewAddToFrameLayout(eMapLayout, fl_nomap, 1, R.drawable.no_map_for_pad, 0, 0,Gravity.CENTER, 0, 0, 0, opts_top_right_bg_for_pad.outHeight,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		
		ui.createTextView(fl_nomap, 0, getString(R.string.nomap_alert), 24, 250, 65, Color.BLACK, Gravity.CENTER, Gravity.CENTER|Gravity.BOTTOM, 0, 0,0,10);
		
		w=ui.createWebView(eMapLayout, 0, true, true, false, false, false, true, myWebViewClient, null,null,null, 0, width, height, Gravity.TOP, 0, 0,0,0);
		w.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		w.setHorizontalScrollBarEnabled(false);
		w.setVerticalScrollBarEnabled(false);
		w.setFadingEdgeLength(0);
		w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT > 8) {
			w.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消webview中滚动或拖动到顶部或底部时的阴影
		}
		
		// setLayerType exists only from API 11. The catch keeps layout going if the method is
		// still missing at run time.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// render in software instead of hardware acceleration
				eMapLayout.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				w.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * One MyFrameLayout_ListView3 holds MAX_INFO_NUM lists, each bound to the column adapter with
	 * the same index. The callback lets it rename a client, read the client count and the first
	 * name, and show or hide the rename tip.
	 */
	void createClientInfoUI() {

		clientInfoLayout = ui.createFrameLayout(main,0,opts_top_right_bg_for_pad.outWidth,rightBottomHeight,Gravity.RIGHT|Gravity.TOP, 0, opts_top_right_bg_for_pad.outHeight, 0, 0);
		info_adapter = new info_list_adapter_v[Globals.MAX_INFO_NUM];

		m = new MyFrameLayout_ListView3(activity,context,ui,Globals.MAX_INFO_NUM,opts_top_right_bg_for_pad.outWidth,rightBottomHeight,isPhone);

		for (int i = 0; i < Globals.MAX_INFO_NUM; i++) {
			info_adapter[i] = new info_list_adapter_v(i);
			m.setAdapter(i, info_adapter[i]);
		}
		
		ui.ViewAddToFrameLayout(clientInfoLayout, m, 0, 0, opts_top_right_bg_for_pad.outWidth, rightBottomHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0, 0, 0,Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		m.setCallback(new MyFrameLayout_ListView3.do_action() {

			@Override
			public void mod_name(int pos) {
				// chooseClientPos must be set before the dialog opens. Its callback hides the tip
				// and reloads preferences once it closes.
				my.chooseClientPos = pos;
				showModifyDialog(new KeyEventActivity.callback() {
					@Override
					public void refreshUI(int status) {
						if(tip!=null){
							tip.setVisibility(View.GONE);
							my.restorePref(context);
						}
					}
				});
			}

			@Override
			public int getClientNum() {
				return my.xml.clientInfo.client_name.getLength();
			}

			@Override
			public String getClinetName() {
				return my.xml.clientInfo.client_name.getData(0);
			}

			@Override
			public void show_dialog(boolean show_f) {
				if(tip!=null && my.showMoDifyClientTipDialog){
					// The tip is shown only if requested and at least one client MAC exists.
					// Otherwise it is hidden.
					tip.setVisibility((show_f && my.xml.clientInfo.client_mac.getLength() > 0)? View.VISIBLE : View.GONE);
				}
			}
		});	

		// tip exists only when this flag is on. refreshUi checks the same flag before touching it,
		// so a null tip is never dereferenced.
		if(my.showMoDifyClientTipDialog){
			tip = ui.createImageView(clientInfoLayout, 1, R.drawable.rename_tip,0, 0, 0, 0,Gravity.LEFT|Gravity.BOTTOM, 10, 0, 0,10,null,false);
		}

	}
	private ImageView tip;
	
	/**
	 * Reboot overlay sharing the right-pane rectangle, hidden until showRebootUi(true). The
	 * spinner frame is 50 wide and (50/scaleH)*scaleW tall, e.g. scaleW 1.5 and scaleH 1.25 give
	 * 60, and it sits 40% of the pane height from the top. The text is placed relative to the
	 * spinner, 20 below it.
	 */
	void createRebootUI(){
		 rebootLayout = ui.createFrameLayout(main,0,opts_top_right_bg_for_pad.outWidth,rightBottomHeight,Gravity.RIGHT|Gravity.TOP, 0, opts_top_right_bg_for_pad.outHeight, 0, 0); 
		 rebootLayout.setBackgroundColor(Color.TRANSPARENT);
		 rebootLayout.setVisibility(View.GONE);
		 pbLayout = ui.createFrameLayout(rebootLayout,0,50,(int)((50/ui.scaleH)*ui.scaleW), Gravity.CENTER_HORIZONTAL|Gravity.TOP,0,(int)(rightBottomHeight*0.4),0,0);
		 ui.createProgressBar(pbLayout, android.R.attr.progressBarStyle);
		 TextView tv_reboot = ui.createTextView(rebootLayout, 0, getString(R.string.rebooting), 30, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Color.BLACK, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		 ui.relativeView(pbLayout,tv_reboot, 0, 0, 0, 20);
	}
	/**
	 * Log table: a header strip the height of info_top_f with a date title of width leftlv_width
	 * and a message title filling the rest from that offset. The list fills the pane below the
	 * header.
	 */
	void createLogListUI(){
		BitmapFactory.Options opts_info_top_f = ui.getImageWH(R.drawable.info_top_f, false);

		logListLayout= ui.createFrameLayout(main, 0,opts_top_right_bg_for_pad.outWidth,rightBottomHeight,
				Gravity.RIGHT|Gravity.TOP,0,opts_top_right_bg_for_pad.outHeight,0,0);
		FrameLayout subject = ui.createFrameLayout(logListLayout, 0,opts_top_right_bg_for_pad.outWidth,opts_info_top_f.outHeight,
				Gravity.LEFT,0,0, 0, 0);
		subject.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.log_top_f_for_pad));

		ui.createTextView(logListLayout, 0, getString(R.string.log_date_title_str), Globals.DEDAULT_PAD_TEXT_SIZE,leftlv_width, opts_info_top_f.outHeight,
				Color.WHITE, Gravity.CENTER, Gravity.LEFT, 0,0, 0, 0);

		ui.createTextView(logListLayout, 0, getString(R.string.log_msg_title_str), Globals.DEDAULT_PAD_TEXT_SIZE,opts_top_right_bg_for_pad.outWidth-leftlv_width, opts_info_top_f.outHeight,
				Color.WHITE, Gravity.CENTER, Gravity.LEFT, leftlv_width,0, 0, 0);
		log_info_adapter = new log_info_list_adapter_v();
		lv_log_info = ui.createListView(logListLayout, null, null, 1, log_info_adapter, opts_top_right_bg_for_pad.outWidth,rightBottomHeight-opts_info_top_f.outHeight, 0, null, 0, Color.WHITE,Gravity.LEFT,0,opts_info_top_f.outHeight, 0, 0, null,null);
		setListViewParam(lv_log_info);
		
	}
	/**
	 * Two 3-pixel black lines: a horizontal one at the left title's bottom edge and a vertical one
	 * at its right edge.
	 */
	void createDivider(){
		f= ui.createFrameLayout(main, 0, LayoutParams.FILL_PARENT, 3, Gravity.TOP, 0, opts_title.outHeight, 0, 0);
		f.setBackgroundColor(Color.BLACK);
		ff= ui.createFrameLayout(main, 0, 3, LayoutParams.FILL_PARENT, Gravity.LEFT, opts_title.outWidth, 0, 0, 0);
		ff.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Central redraw. It records the pane, sets layout visibility, loads the map when needed,
	 * rebinds every adapter from my.xml, then sets the title, the reboot overlay and the rename
	 * tip. Callers pass reload false when the map must not be reloaded, as from the polling thread
	 * and the back button.
	 */
	void refreshUi(SHOW_UI show,boolean reload) {
		
		FIRST_SHOW_UI = show;
		if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
			setVisibility(clientInfoLayout,View.VISIBLE);
			setVisibility(eMapLayout,View.GONE);
			setVisibility(logListLayout,View.GONE);
			
			setVisibility(aplistLayout,View.VISIBLE);
			setVisibility(connectionlogLayout,View.GONE);
		} else if (FIRST_SHOW_UI == SHOW_UI.EMAP) {
			setVisibility(eMapLayout,View.VISIBLE);
			setVisibility(clientInfoLayout,View.GONE);
			setVisibility(logListLayout,View.GONE);
			
			setVisibility(aplistLayout,View.VISIBLE);
			setVisibility(connectionlogLayout,View.GONE);
			
			if(w!=null){
				// A map flag of 0 for the selected AP blanks and hides the web view, leaving the
				// no-map placeholder visible.
				if(my.xml.aplist.map.getData(my.chooseApPos)==0){
					w.loadUrl("about:blank;");
					w.setVisibility(View.GONE);
				}else{
					w.clearCache(true);
					w.clearHistory();
					
					// Converts the pane size to density-independent units for the URL, e.g.
					// outWidth 600 at scaleW 1.0 and density 1.5 gives w=400.
					int width = (int)((opts_top_right_bg_for_pad.outWidth*ui.scaleW)/ui.density);
					int height = (int)((rightBottomHeight*ui.scaleH)/ui.density);
					url = getUrl(URL.EMAP_INFO)+"&w="+width+"&h="+height;
					// Timer callbacks run on the timer's own thread, so the load is posted back
					// with runOnUiThread. With reload false the timer still fires but loads
					// nothing.
					if(t!=null){
						t.cancel();
					}
					t = new Timer();
					t.schedule (new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(reload&&w!=null){
										w.loadUrl(url);
									}
								}
							});
						}
					}, 150);
					w.setVisibility(View.VISIBLE);
				}
			}
		}else if (FIRST_SHOW_UI == SHOW_UI.CONNECTION_LOG) {
			setVisibility(eMapLayout,View.GONE);
			setVisibility(clientInfoLayout,View.GONE);
			setVisibility(logListLayout,View.VISIBLE);
			
			setVisibility(aplistLayout,View.GONE);
			setVisibility(connectionlogLayout,View.VISIBLE);
		}

		// onRefreshComplete ends the pull-down state of each list, so any reload that reaches here
		// also clears the spinner.
		if (adapter != null) {
			adapter.setData();
			aplistLayout.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
		if (info_adapter != null) {
			for (int i = 0; i < Globals.MAX_INFO_NUM; i++) {

				// Each column re-reads its own slice of clientInfo by index before the list is
				// told to redraw.
				info_adapter[i].setData(i);
				info_adapter[i].notifyDataSetChanged();
				info_adapter[i].notifyDataSetInvalidated();
			}
		}
		if (log_adapter != null) {
			log_adapter.setData();
			connectionlogLayout.onRefreshComplete();
			log_adapter.notifyDataSetChanged();
		}
		if (log_info_adapter != null) {
			log_info_adapter.setData();
			log_info_adapter.notifyDataSetChanged();
		}
		// The log pane shows the chosen date with its record count, in the same format as the date
		// list rows. The other panes show the selected AP name.
		if(show==SHOW_UI.CONNECTION_LOG){
			right_titleName.setText(my.xml.connectionlogDate.uiDate.getData(my.chooseLogDatePos)+" "+"("+my.xml.connectionlogDate.num.getData(my.chooseLogDatePos)+" recorders)");
		}else{
			right_titleName.setText(my.xml.aplist.name.getData(my.chooseApPos));
		}
		
		if(rebootLayout!=null){
			// Uptime "---" or an integer hides the overlay. Any other text, e.g. "rebooting" or an
			// empty string, fails parseInt and shows it.
			String uptime = my.xml.aplist.uptime.getData(my.chooseApPos);
			if(!uptime.equals("---")){
				try {
					Integer.parseInt(uptime);
					showRebootUi(false);
				} catch (NumberFormatException e) {
					showRebootUi(true);
				}
			}else{
				showRebootUi(false);
			}
		}
		
		// Uses the same rule as show_dialog, applied only while m.sel_pos is 0.
		if(my.showMoDifyClientTipDialog && m.sel_pos == 0){
			tip.setVisibility((my.xml.clientInfo.client_mac.getLength() > 0)? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Showing the overlay hides both client info and the map. Hiding it restores whichever of them
	 * FIRST_SHOW_UI names. In the connection-log case both are left as they are.
	 */
	void showRebootUi(boolean show_f) {
		if (show_f) {
			rebootLayout.setVisibility(View.VISIBLE);
			clientInfoLayout.setVisibility(View.GONE);
			eMapLayout.setVisibility(View.GONE);
		} else {
			rebootLayout.setVisibility(View.GONE);
			if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
				clientInfoLayout.setVisibility(View.VISIBLE);
				eMapLayout.setVisibility(View.GONE);
			} else if (FIRST_SHOW_UI == SHOW_UI.EMAP) {
				clientInfoLayout.setVisibility(View.GONE);
				eMapLayout.setVisibility(View.VISIBLE);
			} else if (FIRST_SHOW_UI == SHOW_UI.CONNECTION_LOG) {
				
			}
		}
	}
	void recycleView(FrameLayout v){
		if(v!=null){
			v.removeAllViews();
		}
	}
	/**
	 * On orientation change, the children of the rebuilt layouts are removed and the references
	 * refreshUi checks are nulled. The web view is destroyed, then reCreateView builds the screen
	 * again. The thread field is not cleared, so createRefreshThread in the rebuild does not start
	 * a second poller.
	 */
	@Override
	void myChangeView(boolean landscape) {

		recycleView(right_titleLayout);
		recycleView(clientInfoLayout);
		recycleView(eMapLayout);
		recycleView(rebootLayout);
		recycleView(left_titleLayout);
		recycleView(fl_nomap);
		recycleView(pbLayout);
		recycleView(f);
		recycleView(ff);
		
		url = "";
		opts_list = null;
		opts_top_right_bg_for_pad = null;
		opts_title = null;
		aplistLayout = null;
		lv = null;
		lv_log_list = null;
		right_titleName = null;
		if(w!=null)
			w.destroy();
		w = null;
		info_adapter = null;
		adapter = null;
		
		log(0, "");
		
		System.gc();
		reCreateView();
		System.gc();
		
		log(0, "");
	}

	@Override
	void myStart() {

	}

	@Override
	void myRestart() {

	}

	@Override
	void myResume() {
		// Paired with myPause: polling runs only between resume and pause.
		createRefreshThread();
	}

	@Override
	void myPause() {
		destroyRefreshThread();
	}

	@Override
	void myStop() {

	}

	/**
	 * Cancels the pending map load and stops polling before the web view is torn down and
	 * released.
	 */
	@Override
	void myDestroy() {
		if (t != null) {
			t.cancel();
			t = null;
		}
		destroyRefreshThread();
		
		if(w!=null){
			w.destroyDrawingCache();
			w.stopLoading();
			w.clearCache(true);
			w.clearHistory();
			w.freeMemory();
			w.destroy();
			w=null;
			System.gc();
		}
	}

	/**
	 * Reloads the AP list, the selected AP's clients and the connection log into my.xml, keeping
	 * the same AP selected by MAC. It runs on the polling thread and inside task callLoading
	 * methods. The return value is the status of the last request made; a non-200 status stops the
	 * chain there.
	 */
	int callParseXml(){
		
		// Read before parsing, because the new list may reorder rows and the old index could then
		// point to a different AP.
		String mac = my.xml.aplist.mac.getData(my.chooseApPos);
		int ret = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd,"ap_list",isPhone,my.encrypted_connection_flag);
		// Client info is fetched only when the list is non-empty and its first sn is positive.
		// Otherwise ret stays 200 from the list fetch.
		if (ret == 200 && my.xml.aplist.sn.getLength()>0 && my.xml.aplist.sn.getData(0) > 0) {
			ret = my.xml.parseClientInfo(getUrl(URL.CLIENT_INFO), my.username, my.passwd,"ap_clients",my.encrypted_connection_flag);
		}
		int count = 0;
		boolean limit_f = false;
		// Finds the previous MAC in the new list, e.g. MACs [A,B,C] with mac B leave chooseApPos
		// 1. A MAC of D runs to 3 and sets limit_f.
		while (true) {
			my.chooseApPos = count;
			if(my.chooseApPos>=my.xml.aplist.mac.getLength()){
				limit_f = true;
				break;
			}
			String value = my.xml.aplist.mac.getData(my.chooseApPos);
			if(value.equals(mac)){
				break;
			}
			count++;
		}
		
		//previous mac not found, fall back to the first entry with an empty mac
		if(limit_f){
			// If no entry has an empty MAC, chooseApPos ends equal to the list length, e.g. 3 for
			// three rows.
			count = 0;
			while (true) {
				my.chooseApPos = count;
				if(my.chooseApPos>=my.xml.aplist.mac.getLength() || my.xml.aplist.mac.getData(my.chooseApPos).equals("")){
					break;
				}
				count++;
			}
		}
		if (ret == 200) {
			ret = my.xml.parseLogDate(getUrl(URL.LOG_DATE), my.username, my.passwd,"connectionlog",my.encrypted_connection_flag);
		}
		if (ret == 200) {
			ret = my.xml.parseLogData(getUrl(URL.LOG_DATA), my.username, my.passwd,"connectionlog",my.encrypted_connection_flag,isPhone);
		}
		return ret;
	}
	void callParseClientInfo(){
		
	}
	/**
	 * One row per AP in my.xml.aplist, with status icon, name, time, client count and
	 * info/reboot/map buttons. Rows whose sn is negative show a header strip instead.
	 */
	public class pad_list_adapter extends MyBaseAdapter {
		private int realCount = 0;
		/**
		 * The starting 5 is always overwritten, because the constructor calls setData.
		 */
		private int count = 5;// to show view
		private int topheight = 0;
		private Drawable list_on, list_off,list_on_choose,list_off_choose,
				icon_wifioff,icon_wifion,
				list_info1,list_info2,list_info3,
				list_reboot1,list_reboot2,list_reboot3,
				list_emap1,list_emap2,list_emap3,
				listtitle_bg_for_pad;
		private BitmapFactory.Options opts_status,opts_info,opts_listtitle_bg_for_pad,opts_list_reboot1_for_pad;

		public pad_list_adapter() {
			super(BackupPAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			setData();
			list_on = ui.readBitmapDrawableForWR(R.drawable.list1_for_pad);
			list_off = ui.readBitmapDrawableForWR(R.drawable.list1_offline_for_pad);
			list_on_choose = ui.readBitmapDrawableForWR(R.drawable.list2_for_pad);
			list_off_choose = ui.readBitmapDrawableForWR(R.drawable.list2_offline_for_pad);
			
			opts_status = ui.getImageWH(R.drawable.icon_wifioff_for_pad, false);
			icon_wifioff = ui.readBitmapDrawableForWR(R.drawable.icon_wifioff_for_pad);
			icon_wifion = ui.readBitmapDrawableForWR(R.drawable.icon_wifion_for_pad);
			opts_info = ui.getImageWH(R.drawable.list_info1_for_pad, false);
			list_info1 = ui.readBitmapDrawableForWR(R.drawable.list_info1_for_pad);
			list_info2 = ui.readBitmapDrawableForWR(R.drawable.list_info2_for_pad);
			list_info3 = ui.readBitmapDrawableForWR(R.drawable.list_info3_for_pad);
			list_reboot1 = ui.readBitmapDrawableForWR(R.drawable.list_reboot1_for_pad);
			list_reboot2 = ui.readBitmapDrawableForWR(R.drawable.list_reboot2_for_pad);
			list_reboot3 = ui.readBitmapDrawableForWR(R.drawable.list_reboot3_for_pad);
			list_emap1 = ui.readBitmapDrawableForWR(R.drawable.list_emap1_for_pad);
			list_emap2 = ui.readBitmapDrawableForWR(R.drawable.list_emap2_for_pad);
			list_emap3 = ui.readBitmapDrawableForWR(R.drawable.list_emap3_for_pad);
			opts_listtitle_bg_for_pad = ui.getImageWH(R.drawable.listtitle_bg_for_pad, false);
			opts_list_reboot1_for_pad = ui.getImageWH(R.drawable.list_reboot1_for_pad, false);
			listtitle_bg_for_pad = ui.readBitmapDrawableForWR(R.drawable.listtitle_bg_for_pad);
			// Height of the band for the name text, with the time text placed one band lower, e.g.
			// row image 80 + 35 - info image 45 = 70, halved to 35.
			topheight = (opts_list.outHeight+LIST_ITEM_HEIGHT-opts_info.outHeight)/2;

		}

		public void setData() {
			realCount = my.xml.aplist.mac.getLength();
			count = realCount;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {
			
			// Slot layout that myView_setting depends on: 0 row frame, 1 status icon, 2 info, 3
			// name, 4 reboot, 5 map, 6 time, 7 client count, 8–9 spinner frame and spinner, 10–11
			// header strip and its text.
			holder.v = new View[12];
			
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_list.outWidth, opts_list.outHeight+LIST_ITEM_HEIGHT, Gravity.LEFT, 0, 0,0,0);
			holder.v[0].setBackgroundColor(Color.WHITE);
			
			holder.v[1] = ui.createImageView(0, 0, 0, 0, 0, null);
			ui.ViewAddToFrameLayout((FrameLayout) holder.v[0], holder.v[1], 2, 0, opts_status.outWidth, opts_status.outHeight,
					Gravity.LEFT, 0, (opts_list.outHeight-opts_info.outHeight)/2, 0, 0,Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
			
			holder.v[2] = ui.createImageView((FrameLayout) holder.v[0], 0,R.drawable.list_info1_for_pad, R.drawable.list_info2_for_pad, 0, 0, 1,
					Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 0, null);
			
			holder.v[3] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, 220, topheight,
					Color.BLACK, Gravity.CENTER, Gravity.RIGHT | Gravity.TOP, 0, 0, 0, 0);
			((TextView) holder.v[3]).setEllipsize(TruncateAt.END);
			((TextView) holder.v[3]).setSingleLine(true);
			
			holder.v[4] = ui.createImageView((FrameLayout) holder.v[0], 0, R.drawable.list_reboot1_for_pad, R.drawable.list_reboot2_for_pad, 0, 0, 1,
					Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 0, 0, null);
			
			holder.v[5] = ui.createImageView((FrameLayout) holder.v[0], 0,R.drawable.list_emap1_for_pad, R.drawable.list_emap2_for_pad, 0, 0, 1,
					Gravity.LEFT | Gravity.BOTTOM, opts_info.outWidth, 0, 0, 0, null);
			
			holder.v[6] = ui.createTextView((FrameLayout) holder.v[0], 0, "",18, 220, topheight,
					Color.GRAY, Gravity.CENTER, Gravity.RIGHT | Gravity.TOP, 0, topheight, 0, 0);
			((TextView) holder.v[6]).setEllipsize(TruncateAt.END);
			((TextView) holder.v[6]).setSingleLine(true);
			
			
			holder.v[7]= ui.createTextView((FrameLayout) holder.v[0], 0, "", 20, opts_info.outWidth/2-10, opts_info.outHeight,
					Color.rgb(245, 93, 1), Gravity.CENTER_VERTICAL|Gravity.LEFT, Gravity.LEFT | Gravity.BOTTOM, opts_info.outWidth/2+13, 0, 0, 0);
			((TextView) holder.v[7]).setSingleLine(true);
			
			// The spinner frame and the header strip are added to holder.main, not inside the row
			// frame, so hiding the row frame leaves them in place.
			holder.v[8] = ui.createFrameLayout(holder.main, 0,opts_status.outWidth,(int)((opts_status.outHeight/ui.scaleH)*ui.scaleW),
					Gravity.CENTER_VERTICAL|Gravity.LEFT, 8, 0,0,0);
			
 			holder.v[9] = ui.createProgressBar((FrameLayout) holder.v[8], android.R.attr.progressBarStyle);
 			holder.v[9].setVisibility(View.GONE);
 			holder.v[10] = ui.createFrameLayout(holder.main, 0,opts_listtitle_bg_for_pad.outWidth,opts_listtitle_bg_for_pad.outHeight+15, Gravity.LEFT, 0, 0,0,0);
			holder.v[10].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;// consume touches so they don't reach the views below
				}
			});
 			holder.v[11] =  ui.createTextView((FrameLayout) holder.v[10], 0,getString(R.string.no_ap), 24, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Color.rgb(231, 239, 241), Gravity.CENTER, Gravity.CENTER, 0,0,0,0);

			adjustButtonHeight(holder.v[2]);//info button
			adjustButtonHeight(holder.v[4]);//reboot button
			adjustButtonHeight(holder.v[5]);//emap button
			adjustButtonHeight(holder.v[7]);//client count text

		}
 		/**
 		 * The same reSetUiPosition arguments, based on the reboot image height plus 12, go to all
 		 * four views, so they share one size.
 		 */
 		void adjustButtonHeight(View v){
 			ui.reSetUiPosition(v, 0,0, opts_list_reboot1_for_pad.outHeight+12, 64, 0, 0, 0,0,0);

 		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {
			FrameLayout m = (FrameLayout) holder.v[0];
			ImageView status = (ImageView) holder.v[1];
			ImageView info = (ImageView) holder.v[2];
			TextView name = (TextView) holder.v[3];
			ImageView reboot = (ImageView) holder.v[4];
			ImageView emap = (ImageView) holder.v[5];
			TextView time = (TextView) holder.v[6];
			TextView client = (TextView) holder.v[7];

			ProgressBar pb = (ProgressBar) holder.v[9];
			FrameLayout subjectLayout = (FrameLayout) holder.v[10];

			// Listeners are rebuilt on every bind because rows are recycled and each listener must
			// capture the current position. Positions at or past realCount are cleared and their
			// listeners removed.
			if (position < realCount) {
				name.setText(my.xml.aplist.name.getData(position));
				info.setOnClickListener(new info_listener(position));
				info.setVisibility(View.VISIBLE);
				reboot.setOnClickListener(new reboot_listener(position,info,reboot,emap,status,pb));
				reboot.setVisibility(View.VISIBLE);
				emap.setOnClickListener(new emap_listener(position));
				emap.setVisibility(View.VISIBLE);
				client.setText("("+my.xml.aplist.client.getData(position)+")");
				// Status 0 gets the wifi-off icon and the end time. Any other status gets the
				// wifi-on icon and the start time.
				if (my.xml.aplist.status.getData(position) == 0) {
					status.setBackgroundDrawable(icon_wifioff);
					time.setText(getString(R.string.etime)+" "+my.xml.aplist.dEtime.getData(position));
				} else {
					status.setBackgroundDrawable(icon_wifion);
					time.setText(getString(R.string.stime)+" "+my.xml.aplist.dStime.getData(position));
				}
				m.setVisibility(View.VISIBLE);
				ui.changeTouchIcon(emap, list_emap1, null, list_emap2, null);
				
				// For status 0 the same greyed drawable goes in both slots of changeTouchIcon, and
				// the client count is hidden.
				if (my.xml.aplist.status.getData(position) == 0) {
					ui.changeTouchIcon(info, list_info3, null, list_info3, null);
					ui.changeTouchIcon(reboot, list_reboot3, null, list_reboot3, null);

					client.setVisibility(client.GONE);
				} else {
					ui.changeTouchIcon(info, list_info1, null, list_info2, null);
					ui.changeTouchIcon(reboot, list_reboot1, null, list_reboot2, null);

					client.setTextColor(Color.WHITE);
					client.setVisibility(client.VISIBLE);
				}
				// The selected AP uses the *_choose backgrounds, in the variant matching the
				// status.
				if (my.xml.aplist.status.getData(position) == 0
						) {
					if(my.chooseApPos == position){
						m.setBackgroundDrawable(list_off_choose);
					}else{
						m.setBackgroundDrawable(list_off);
					}
				} else {
					if(my.chooseApPos == position){
						m.setBackgroundDrawable(list_on_choose);
					}else{
						m.setBackgroundDrawable(list_on);
					}
				}

				// A negative sn turns the row into the header strip with the no-AP message, hiding
				// the normal row.
				if (my.xml.aplist.sn.getData(position) < 0) {
					subjectLayout.setVisibility(View.VISIBLE);
					m.setVisibility(View.GONE);
				} else {
					subjectLayout.setVisibility(View.GONE);
					m.setVisibility(View.VISIBLE);
				}

			} else {

				m.setBackgroundColor(Color.WHITE);
				m.setVisibility(View.GONE);
				status.setBackgroundDrawable(null);
				ui.changeTouchIcon(info, null, null, null, null);
				info.setOnClickListener(null);
				info.setVisibility(View.GONE);
				
				name.setText("");
				ui.changeTouchIcon(reboot, null, null, null, null);
				reboot.setOnClickListener(null);
				reboot.setVisibility(reboot.GONE);
				ui.changeTouchIcon(emap, null, null, null, null);
				emap.setOnClickListener(null);
				emap.setVisibility(emap.GONE);

				time.setText("");
				client.setText("");
				subjectLayout.setVisibility(View.GONE);
			}

		}
		
		class emap_listener implements OnClickListener {

			int pos;
			emap_listener(int pos) {
				this.pos = pos;
			}
			@Override
			public void onClick(View v) {
			
				// Selects the AP, then opens the map pane with a fresh load.
				my.chooseApPos = pos;
				refreshUi(SHOW_UI.EMAP,true);
			}
			
		}
		
		class info_listener implements OnClickListener {

			int pos;

			info_listener(int pos) {
				this.pos = pos;

			}

			@Override
			public void onClick(View v) {
				
				// A status-0 AP only gets a message dialog naming it; nothing is fetched.
				if (my.xml.aplist.status.getData(pos) == 0) {
					
					ShowMsgDialog2(getString(R.string.status_alert)+" :\r\n\""+my.xml.aplist.name.getData(pos)+"\"");
					v.setEnabled(true);
				}else{
					my.chooseApPos = pos;
					// Set before the task is built, because getClientInfo.callLoading branches on
					// FIRST_SHOW_UI.
					FIRST_SHOW_UI = SHOW_UI.CLIENT_INFO;
					new getClientInfo(my.chooseApPos);
				}
			}
		}
		
		class reboot_listener implements OnClickListener {

			int pos;
			ImageView info;
			ImageView reboot;
			ImageView emap;
			ImageView iv_status;
			ProgressBar pb;
			reboot_listener(int pos,ImageView info,ImageView reboot,ImageView emap,ImageView iv_status,ProgressBar pb) {
				this.pos = pos;
				this.info = info;
				this.reboot = reboot;
				this.emap = emap;
				this.iv_status = iv_status;
				this.pb = pb;
			}
			
			@Override
			public void onClick(final View v) {
				
				// Disabled first to block repeated taps. It is re-enabled on status 0, on a
				// declined confirmation, or by the reboot task's callBack or callStatus.
				v.setEnabled(false);
				if (my.xml.aplist.status.getData(pos) == 0) {
					ShowMsgDialog2(getString(R.string.status_alert)+" :\r\n\""+my.xml.aplist.name.getData(pos)+"\"");
					v.setEnabled(true);
				}else{
					showMsgAlert(return_msg_string(MSG_TYPE.MSG_TYPE_REBOOT,pos),new KeyEventActivity.callback() {
						
						@Override
						public void refreshUI(int status) {
							// Status 1 from the confirmation starts the reboot: the overlay is
							// shown and the task receives the button so it can re-enable it.
							if(status==1){
								showRebootUi(true);
								new reboot(pos,reboot);
							}else{
								v.setEnabled(true);
							}
						}
					});
				}
	
			}
		}

	}

	/**
	 * Full reload of the list and related data, started by pull-down. callBack redraws the current
	 * pane with reload true. callStatus ends the pull-down state for the listed failures only.
	 */
	class getApList extends LoadUrl {

		int ret = 0;

		public getApList() {
			super(BackupPAD_integrate_Activity.this.context,null,true,false,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}

		@Override
		public int callLoading() {
			ret = callParseXml();
			return ret;
		}

		@Override
		public void callBack() {
			refreshUi(FIRST_SHOW_UI,true);
		}

		@Override
		public void callStatus(int status) {
			if(status == NO_ACCOUNT || status == HTTP_BAD_REQUEST){
				aplistLayout.onRefreshComplete();
			}else if(status == CONNECT_TIMEOUT){
				aplistLayout.onRefreshComplete();
			}
		}
	}

	/**
	 * Work depends on FIRST_SHOW_UI when callLoading runs. For client info it selects pos and does
	 * a full reload. For the map it posts to h, which redraws the map for the already selected AP,
	 * then waits 3 s and reports 200. For the log it just reports 200. Only the client-info case
	 * redraws in callBack.
	 */
	class getClientInfo extends LoadUrl{
		
		int ret = 0,pos;

		public getClientInfo(int pos) {
			super(BackupPAD_integrate_Activity.this.context,null,true,true,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
		}

		@Override
		public int callLoading() {
			if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
				my.chooseApPos = pos;
				ret = callParseXml();
				return ret;
			} else if (FIRST_SHOW_UI == SHOW_UI.EMAP) {
				h.sendMessage(h.obtainMessage(0));
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (FIRST_SHOW_UI == SHOW_UI.CONNECTION_LOG) {
				
			}
			return 200;
		}
		
		@Override
		public void callBack() {

			if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
				refreshUi(FIRST_SHOW_UI,true);
			}else if (FIRST_SHOW_UI == SHOW_UI.EMAP) {
			
			}else if (FIRST_SHOW_UI == SHOW_UI.CONNECTION_LOG) {
			
			}
		}

		@Override
		public void callStatus(int status) {
			
		}
		
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Every message
	 * redraws the current pane with reload true.
	 */
	Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refreshUi(FIRST_SHOW_UI,true);
			}
		};
		
	/**
	 * Read once, by the getConnectionLogData constructor. Set it before each new task to choose
	 * whether the progress dialog shows.
	 */
	boolean SHOW_ALERTDAILOG = true;
	/**
	 * Fetches the log dates, then the entries for my.chooseLogDatePos if that succeeded. callBack
	 * swaps the title buttons, shows the log pane without reloading the map, and scrolls to the
	 * chosen date and the first entry. callStatus always ends the pull-down state.
	 */
	class getConnectionLogData extends LoadUrl {
		int ret = -1;
		public getConnectionLogData() {
			super(BackupPAD_integrate_Activity.this.context,null,true,SHOW_ALERTDAILOG,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}
		@Override
		public int callLoading() {
			ret = my.xml.parseLogDate(getUrl(URL.LOG_DATE),my.username, my.passwd,"connectionlog",my.encrypted_connection_flag);
			if (ret == 200)
				ret = my.xml.parseLogData(getUrl(URL.LOG_DATA), my.username,my.passwd,"connectionlog",my.encrypted_connection_flag,isPhone);
			return ret;
		}

		@Override
		public void callBack() {

			setVisibility(connection_log,View.GONE);
			setVisibility(back_ap_list,View.VISIBLE);
			refreshUi(SHOW_UI.CONNECTION_LOG,false);
			lv_log_list.setSelection(my.chooseLogDatePos);
			lv_log_info.setSelection(0);

		}

		@Override
		public void callStatus(int status) {
			connectionlogLayout.onRefreshComplete();
		}
	}
	/**
	 * One client-info column. pos picks which clientInfo lists back it, and the row count is
	 * padded to at least 10, e.g. 3 clients give 10 rows with 7 blank and 15 give 15.
	 */
	public class info_list_adapter_v extends MyBaseAdapter {

		private int pos;
		private Drawable signal;
		private Spanned xx;
		private int realCount = 0;
		private int count = 5;// to show view
		private List<String> data = new ArrayList<String>();
		private List<String> data2 = new ArrayList<String>();
		private List<String> data3 = new ArrayList<String>();
		private BitmapFactory.Options opts_info_form,opts_wifi0;
		private Drawable info_form1,info_form2,wifi_0,wifi_1,wifi_2,wifi_3;

		public info_list_adapter_v(int pos) {
			super(BackupPAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			setData(pos);
			opts_info_form = ui.getImageWH(R.drawable.info_form1, false);
			info_form1 = ui.readBitmapDrawableForWR(R.drawable.info_form1_f);
			info_form2 = ui.readBitmapDrawableForWR(R.drawable.info_form2_f);
			opts_wifi0 = ui.getImageWH(R.drawable.wifi_0, false);
			wifi_0 = ui.readBitmapDrawableForWR(R.drawable.wifi_0, false);
			wifi_1 = ui.readBitmapDrawableForWR(R.drawable.wifi_1, false);
			wifi_2 = ui.readBitmapDrawableForWR(R.drawable.wifi_2, false);
			wifi_3 = ui.readBitmapDrawableForWR(R.drawable.wifi_3, false);
		}

		// pos selects the column: 0 client name/vendor, 1 ssid, 2 rssi/rate, 3 connected time
		public void setData(int pos) {
			this.pos = pos;
			switch (pos) {
			case Globals.INFO_SSID:
				realCount = my.xml.clientInfo.ssid.getLength();
				data = my.xml.clientInfo.ssid.getObj();
				break;
			case Globals.INFO_RR:
				realCount = my.xml.clientInfo.rate.getLength();
				// The rssi/rate column builds its own text list instead of sharing a model list,
				// e.g. rssi -60 with rate 54M gives " -60 dB / 54M". data3 keeps the raw rssi
				// values for the signal icon.
				data.clear();
				for (int i = 0; i < my.xml.clientInfo.rate.getLength(); i++) {
					data.add(" "+my.xml.clientInfo.rssi.getData(i)+" dB / "+my.xml.clientInfo.rate.getData(i));
				}
				data3 = my.xml.clientInfo.rssi.getObj();
				break;
			case Globals.INFO_ASS_TIME:
				realCount = my.xml.clientInfo.dStime.getLength();
				data = my.xml.clientInfo.dStime.getObj();
				break;
			default:
				// Only this column fills data2. The other columns keep it empty, which is what
				// sends them down the one-line path in myView_setting.
				realCount = my.xml.clientInfo.client_name.getLength();
				data = my.xml.clientInfo.client_name.getObj();
				data2 = my.xml.clientInfo.client_vendor.getObj();
				break;
			}
			count = realCount >= 10 ? realCount : 10;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {

			holder.v = new View[3];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, LayoutParams.FILL_PARENT, opts_info_form.outHeight, Gravity.LEFT, 0, 0,0,0);
			// The client-name column indents its text by 12, the others by 30.
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, LayoutParams.WRAP_CONTENT, opts_info_form.outHeight-5, Color.BLACK, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT|Gravity.CENTER_VERTICAL, pos==Globals.INFO_CLIENT_NAME ? 12 : 30,0,0,0);
			if(pos==Globals.INFO_RR){
				holder.v[1].setVisibility(View.INVISIBLE);
			}
			holder.v[2] = ui.createImageView(0, 0, 0, 0, 0, null);
			ui.ViewAddToFrameLayout((FrameLayout) holder.v[0], holder.v[2], 2, 0, opts_wifi0.outWidth, opts_wifi0.outHeight,
					Gravity.LEFT|Gravity.CENTER_VERTICAL, 40, 0, 0, 0,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
			if(pos==Globals.INFO_RR){
				ui.relativeView(holder.v[2], holder.v[1], 0, 0, 5, 0);
			}
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {

			TextView tv = (TextView) holder.v[1];
			ImageView iv = (ImageView) holder.v[2];
			// Even and odd rows alternate backgrounds, including padding rows.
			if (position % 2 == 0) {
				holder.v[0].setBackgroundDrawable(info_form1);
			} else {
				holder.v[0].setBackgroundDrawable(info_form2);
			}

			if (position < realCount) {
				// Name above vendor in grey, two lines high. A vendor of "---" is shown as
				// unknown.
				if(data2!=null && data2.size()!=0){
					if(data2.get(position).equals("---")){
						xx = Html.fromHtml("<font color='#000000'>"+data.get(position)+"</font><br><font color='#CCCCCC'>unknown</font>");
						tv.setText(xx);
					}else{
						xx = Html.fromHtml("<font color='#000000'>"+data.get(position)+"</font><br><font color='#CCCCCC'>"+data2.get(position)+"</font>");
						tv.setText(xx);
					}
					tv.setMinLines(2);
					iv.setBackgroundColor(Color.TRANSPARENT);
				}else{
					if(pos==Globals.INFO_RR){
						signal = getSignalIcon(position);
						// Both bounds are scaled by scaleW, so the icon keeps the wifi_0 image's
						// proportions.
						signal.setBounds(0, 0, (int)(opts_wifi0.outWidth*ui.scaleW), (int)(opts_wifi0.outHeight*ui.scaleW));
						tv.setText(data.get(position));
						iv.setBackgroundDrawable(signal);
					}else{
						tv.setText(data.get(position));
						iv.setBackgroundColor(Color.TRANSPARENT);
					}
					tv.setMinLines(1);
				}
			} else {
				// Position 0 past realCount only happens when the column is empty, so an empty
				// table shows "---" in its first row.
				if(position==0){
					tv.setText("---");
				}else{
					tv.setText("");
				}
				tv.setMinLines(1);
				iv.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		/**
		 * Parses the stored rssi and picks the first threshold it meets, checked from SIGNAL_3
		 * down, e.g. a value below SIGNAL_1 gets wifi_0. A non-numeric value makes Integer.valueOf
		 * throw NumberFormatException.
		 */
		Drawable getSignalIcon(int position){
			int val = Integer.valueOf(data3.get(position));
			return val >= Globals.SIGNAL_3 ? wifi_3 : val >= Globals.SIGNAL_2 ? wifi_2 : val >= Globals.SIGNAL_1 ? wifi_1 : wifi_0;
		}
	}
	/**
	 * One row per log date. The row matching my.chooseLogDatePos gets the highlighted background.
	 */
	public class pad_connectionLog_adapter extends MyBaseAdapter {

		int count = 0;
		int realCount = 0;

		private List<String> uiDate = new ArrayList<String>();
		private List<Integer> num = new ArrayList<Integer>();
		BitmapFactory.Options opts_log_list1_for_pad;
		Drawable log_list1_for_pad,log_list2_for_pad;
		
		public pad_connectionLog_adapter() {
			super(BackupPAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			setData();
			opts_log_list1_for_pad = ui.getImageWH(R.drawable.log_list1_for_pad, false);
			
			log_list1_for_pad = ui.readBitmapDrawableForWR(R.drawable.log_list1_for_pad);
			log_list2_for_pad = ui.readBitmapDrawableForWR(R.drawable.log_list2_for_pad);
		}
		
		public void setData() {
			// The row count is taken from the uiDate length, so num is expected to be at least as
			// long.
			count = my.xml.connectionlogDate.uiDate.getLength();
			uiDate = my.xml.connectionlogDate.uiDate.getObj();
			num = my.xml.connectionlogDate.num.getObj();
			
		}

		@Override
		public int getCount() {
			return count;
		}
		@Override
		public void myView_create(ViewHolder holder, int position) {

			holder.v = new View[12];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_log_list1_for_pad.outWidth, opts_log_list1_for_pad.outHeight, Gravity.LEFT, 0, 0,0,0);
			
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Color.BLACK, Gravity.CENTER, Gravity.CENTER, 0,0,0,0);
			
			
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {

			FrameLayout m = (FrameLayout) holder.v[0];
 			TextView tv = (TextView) holder.v[1];
 			
 			if(my.chooseLogDatePos == position){
 				m.setBackgroundDrawable(log_list2_for_pad);
 			}else{
 				m.setBackgroundDrawable(log_list1_for_pad);
 			}

			tv.setText(uiDate.get(position)+" "+"("+num.get(position)+" recorders)");
 			
		}
	}
	/**
	 * Log entries for the chosen date in two columns, time and message, padded to at least 12
	 * rows.
	 */
	public class log_info_list_adapter_v extends MyBaseAdapter {

		private Spanned xx;
		private int realCount = 0;
		private int count = 5;// to show view
		private BitmapFactory.Options opts_info_form;
		private Drawable info_form1,info_form2;
		
		public log_info_list_adapter_v() {
			super(BackupPAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			setData();
			opts_info_form = ui.getImageWH(R.drawable.log_form1_f_for_pad, false);
			info_form1 = ui.readBitmapDrawableForWR(R.drawable.log_form1_f_for_pad);
			info_form2 = ui.readBitmapDrawableForWR(R.drawable.log_form2_f_for_pad);
		}

		public void setData() {
			
			// The count comes from the first element of total, not from the length of the time or
			// message lists.
			realCount = my.xml.connectionlogData.total.getData(0);
			count = realCount >= 12 ? realCount : 12;

		}

		@Override
		public int getCount() {
			return count;
		}
		@Override
		public void myView_create(ViewHolder holder, int position) {

			holder.v = new View[3];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_top_right_bg_for_pad.outWidth, opts_info_form.outHeight, Gravity.LEFT, 0, 0,0,0);
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, leftlv_width, opts_info_form.outHeight-5, Color.BLACK, Gravity.CENTER, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0,0,0,0);
			holder.v[2] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, opts_top_right_bg_for_pad.outWidth-leftlv_width-30, opts_info_form.outHeight-5, Color.BLACK, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, leftlv_width+30,0,0,0);

		}
		@Override
		public void myView_setting(ViewHolder holder, int position) {

			TextView tv_time = (TextView) holder.v[1];
			TextView tv_msg = (TextView) holder.v[2];
			if (position % 2 == 0) {
				holder.v[0].setBackgroundDrawable(info_form1);
			} else {
				holder.v[0].setBackgroundDrawable(info_form2);
			}

			if (position < realCount) {
								
				tv_time.setText(my.xml.connectionlogData.time.getData(position));
				// Messages are parsed as HTML, so markup in the entry is rendered instead of shown
				// as text.
				xx = Html.fromHtml(my.xml.connectionlogData.message.getData(position));
				tv_msg.setText(xx);
				
			} else {
				tv_time.setText("");
				tv_msg.setText("");
			}

		}
	}
	
	/**
	 * Polling loop. Nothing runs until refresh_f turns true timeout ms after start. After that
	 * each pass reloads via callParseXml, posts to h and sleeps timeout ms, while a false
	 * refresh_f is rechecked every 500 ms. interrupt() from destroyRefreshThread ends the loop
	 * through InterruptedException. If it arrives while a reload is running, the next sleep throws
	 * at once.
	 */
	class refresh_thread extends Thread{
		final static int timeout = Globals.REFRESH_LIST_TIMEOUT;
		int ret = -1;
		String mac = "";
		@Override
		public void run() {
			
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh_f = true;
				}
			}, timeout);
			
			try {
				while (true) {
					if(refresh_f){
						ret = callParseXml();
						h.sendMessage(h.obtainMessage(0));
						sleep(timeout);
					}else{
						sleep(500);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Built when the thread object is constructed, which happens in createRefreshThread on the
		 * main thread, so this handler runs there. refresh_f is held false while the redraw runs.
		 */
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_f = false;
				if(ret==200){
					// Only a 200 reload redraws, and with reload false, so polling never reloads
					// the map page.
					refreshUi(FIRST_SHOW_UI,false);
				}
				refresh_f = true;
			}
		};
	}
	/**
	 * Shared between the polling thread, which reads it, and main-thread handlers, which write it.
	 * It starts false so the first poll waits.
	 */
	boolean refresh_f = false;
	refresh_thread thread = null;
	
	void createRefreshThread(){
		if(thread==null){
			log(Log.INFO, "createRefreshThread");
			thread = new refresh_thread();
			thread.start();
		}
	}
	void destroyRefreshThread(){
		if(thread!=null){
			log(Log.INFO, "destroyRefreshThread");
			thread.interrupt();
			thread = null;
		}
	}
	/**
	 * Sends the reboot request, waits 3 s, reloads the AP list and reselects the AP by MAC.
	 * callBack and callStatus hide the overlay and re-enable the button.
	 */
	public class reboot extends LoadUrl{

		int pos = 0;
		int result = -1;
		String mac = "";
		ImageView reboot;
		
		public reboot(int pos,ImageView reboot) {
			super(BackupPAD_integrate_Activity.this.context,null,true,false,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
			this.reboot = reboot;
		}
		/**
		 * Returns the HTTP status, or -1 when an IOException occurs. Any non-200 result retries
		 * while retry is above 0, so retry 3 allows up to 4 attempts. For example, two failures
		 * followed by a 200 return 200.
		 */
		public int setReboot(int retry,String uri,String username,String passwd){
			int status = -1;
			HttpURLConnection conn = null;
			try {
				java.net.URL url = new java.net.URL(uri);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(Globals.REBOOT_TIMEOUT);
				
				String auth_str = username + ":" + passwd;
				String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
				int k = base64_auth_str.length() % 4;
				for (int i = 0; i < k; i++) {
					base64_auth_str = base64_auth_str + "=";
				}
				// HTTP Basic authentication from the base64 of "username:passwd".
				conn.setRequestProperty("Authorization", "Basic "+ base64_auth_str);//USER:PASSWORD
				status = conn.getResponseCode();
			} catch (IOException e) {
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if(status!=200){
				if(retry > 0){
					retry--;
					status = setReboot(retry,uri,username, passwd);
				}
			}
			return status;
		}
		@Override
		public int callLoading() {
			
			my.chooseApPos = pos;
			// The MAC is read before the list is reparsed, so the same AP can be found again
			// afterwards.
			mac = my.xml.aplist.mac.getData(my.chooseApPos);
			
			result = setReboot(3, getUrl(URL.REBOOT), my.username, my.passwd);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The list is reparsed only after a 200 reboot. Otherwise the reboot status is
			// returned and the reselect below runs on the old list.
			if(result==200){
				result = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd,"ap_list",isPhone,my.encrypted_connection_flag);
			}
			
			int count = 0;
			boolean limit_f = false;
			// Leaves chooseApPos on the matching row, or equal to the list length with limit_f set
			// when the mac is no longer listed.
			while (true) {
				my.chooseApPos = count;
				if(my.chooseApPos>=my.xml.aplist.mac.getLength()){
					limit_f = true;
					break;
				}
				String value = my.xml.aplist.mac.getData(my.chooseApPos);
				if(value.equals(mac)){
					break;
				}
				count++;
			}
			
			//previous mac not found, fall back to the first entry with an empty mac
			if(limit_f){
				count = 0;
				while (true) {
					my.chooseApPos = count;
					if(my.chooseApPos>=my.xml.aplist.mac.getLength() || my.xml.aplist.mac.getData(my.chooseApPos).equals("")){
						break;
					}
					count++;
				}
			}
			
			return result;
		}
		@Override
		public void callBack() {
			// The overlay and button are reset here and in callStatus for NO_ACCOUNT,
			// HTTP_BAD_REQUEST and CONNECT_TIMEOUT, so neither stays locked after the task ends.
			showRebootUi(false);
			reboot.setEnabled(true);
			refreshUi(FIRST_SHOW_UI,true);
		}
		@Override
		public void callStatus(int status) {
			if(status == NO_ACCOUNT || status == HTTP_BAD_REQUEST){
				showRebootUi(false);
				reboot.setEnabled(true);
			}else if(status == CONNECT_TIMEOUT){
				showRebootUi(false);
				reboot.setEnabled(true);
			}			
		}
	}	
}
