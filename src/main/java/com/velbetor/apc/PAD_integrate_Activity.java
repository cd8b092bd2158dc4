/*
 * Runs a tablet screen with a left column and a right panel. The left column shows either a
 * pull-to-refresh list of access points or a list of connection-log dates. The right panel shows
 * one of four views: client-info columns, an e-map WebView, a reboot overlay, or a table of log
 * entries. Fetches go through LoadUrl subclasses and through refresh_thread, which polls
 * callParseXml while the screen is resumed. Each result ends in refreshUi, which uses
 * FIRST_SHOW_UI to choose the visible panels and then rebinds every adapter. Selections live in
 * my.chooseApPos, my.chooseLogDatePos and my.chooseClientPos, which the fetch code and the row
 * binding both read.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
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

public class PAD_integrate_Activity extends KeyEventActivity {
	/**
	 * Panel containers. f and ff are the black divider strips built in createDivider. The other
	 * layouts are recreated from scratch after myChangeView.
	 */
	FrameLayout right_titleLayout, clientInfoLayout, rebootLayout, eMapLayout, logListLayout, left_titleLayout, pbLayout,
			f, ff;
	ListView_PullDownRefresh aplistLayout, connectionlogLayout;
	log_info_list_adapter_v log_info_adapter;
	info_list_adapter_v[] info_adapter;
	pad_list_adapter adapter;
	pad_connectionLog_adapter log_adapter;
	ListView lv, lv_log_list, lv_log_info;
	BitmapFactory.Options opts_list, opts_title, opts_top_right_bg_for_pad;
	WebView w;
	TextView right_titleName;
	private MyFrameLayout_ListView3 m;
	private ImageView connection_log, back_ap_list, tip;
	FrameLayout fl_nomap;
	/**
	 * Extra pixels added to every access-point row on top of the list1_for_pad image height.
	 * pad_list_adapter also uses it to split the row into two text lines.
	 */
	static int LIST_ITEM_HEIGHT = 35;
	/**
	 * Width of the date column in the log table. The message column starts at this x offset and
	 * takes the rest of the panel width.
	 */
	final int leftlv_width = 138;
	/**
	 * Height left for the right-hand panels below the right title image, set in myCreateView. For
	 * example, a source height of 800 and a title height of 80 give 720.
	 */
	int rightBottomHeight;
	enum SHOW_UI {
		CLIENT_INFO, EMAP, CONNECTION_LOG
	};
	/**
	 * FIRST_SHOW_UI is the panel refreshUi last switched to. LAST_SHOW_UI saves it when log mode
	 * is entered, so the back button can return to it.
	 */
	SHOW_UI FIRST_SHOW_UI = SHOW_UI.CLIENT_INFO, LAST_SHOW_UI = SHOW_UI.CLIENT_INFO;
	String url = "";
	/**
	 * Passed to the getConnectionLogData constructor. Pull-to-refresh on the date list sets it
	 * false; a button tap or a row tap sets it true.
	 */
	boolean SHOW_ALERTDAILOG = true;
	private Timer t;
	/**
	 * Every message redraws the current panel with reload true. getClientInfo posts here while the
	 * e-map is showing, so the map page is loaded again.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			refreshUi(FIRST_SHOW_UI,true);
		}
	};

	/**
	 * Polls callParseXml every timeout milliseconds while refresh_f is true. The status goes to
	 * its own handler so the UI is updated away from run().
	 */
	class refresh_thread extends Thread {
		final static int timeout = Globals.REFRESH_LIST_TIMEOUT;
		int ret = -1;
		String mac = "";
		/**
		 * Built when refresh_thread is constructed, so it binds to the looper of the thread
		 * calling createRefreshThread, not to run(). refresh_f is false during refreshUi, so the
		 * poll loop starts no fetch while views are rebound. Only status 200 redraws, and reload
		 * false keeps an open e-map from loading again on every poll.
		 */
		Handler h = new Handler() {
			public void handleMessage(Message msg) {

				refresh_f = false;
				if (ret == 200) {
					refreshUi(FIRST_SHOW_UI,false);
				}
				refresh_f = true;
			};
		};

		refresh_thread() {

		}

		@Override
		public void run() {
			// refresh_f starts false, so the first poll waits: the loop sleeps in 500 ms steps
			// until this delayed task sets the flag after timeout milliseconds.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh_f = true;
				}
			}, timeout);
			// The only way out is InterruptedException from destroyRefreshThread. If the interrupt
			// arrives during callParseXml, the next sleep throws at once, but that fetch's result
			// is still posted.
			while (true) {
				try {
					if (refresh_f) {
						ret = callParseXml();
						h.sendMessage(h.obtainMessage(0));
						sleep(timeout);
					} else {
						sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	refresh_thread thread = null;
	/**
	 * Gate read by the poll loop and written by both handlers. It starts false so no fetch runs
	 * before the first delay.
	 */
	boolean refresh_f = false;

	@Override
	void mySetOrientationBeforeCreateView() {
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}

	@Override
	void myCreateView() {
		// Image sizes are measured first because every create method below positions views from
		// opts_list, opts_title and opts_top_right_bg_for_pad.
		opts_list = ui.getImageWH(R.drawable.list1_for_pad, false);
		opts_top_right_bg_for_pad = ui.getImageWH(R.drawable.top_right_bg_for_pad, false);
		rightBottomHeight = ui.SOURCE_IMAGE_HEIGHT - opts_top_right_bg_for_pad.outHeight;

		opts_title = ui.getImageWH(R.drawable.top_left_bg_for_pad, false);
		main.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.bg));
		// createLogUI runs before createLeftList, so the AP list is added to main after the log
		// list and sits above it. refreshUi decides which of the two is visible.
		createLeftTitle();
		createLogUI();
		createLeftList();

		createRightTitle();
		createEmapUI();
		createClientInfoUI();
		createRebootUI();
		createLogListUI();
		createDivider();
		// Every panel is visible when created. This first call hides the ones that do not belong
		// to CLIENT_INFO and binds the adapters.
		refreshUi(FIRST_SHOW_UI,true);
	}

	/**
	 * Null-tolerant because several views are null before createXxx runs, and again after
	 * myChangeView clears them.
	 */
	void setVisibility(View v, int visibility) {
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * connection_log and back_ap_list share the same spot at the left of the title, and only one
	 * is visible at a time. getConnectionLogData.callBack swaps them on entering log mode, and
	 * back_ap_list's click swaps them back.
	 */
	void createLeftTitle() {
		left_titleLayout = ui.createFrameLayout(main, R.drawable.top_left_bg_for_pad, 0, 0, Gravity.LEFT
				| Gravity.TOP, 0, 0, 0, 0);
		connection_log = ui.createImageView(left_titleLayout, 1, R.drawable.log_btn1_for_pad,
				R.drawable.log_btn2_for_pad, 0, 0, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves the current panel for the back button, asks for the alert dialog,
						// and starts from the first log date.
						LAST_SHOW_UI = FIRST_SHOW_UI;
						SHOW_ALERTDAILOG = true;
						my.chooseLogDatePos = 0;
						// No method is called on the instance. Constructing it is the whole
						// request, as with every LoadUrl subclass in this file.
						new getConnectionLogData();
					}
				});
		back_ap_list = ui.createImageView(left_titleLayout, 1, R.drawable.backtolist_btn1_for_pad,
				R.drawable.backtolist_btn2_for_pad, 0, 0, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setVisibility(connection_log, View.VISIBLE);
						setVisibility(back_ap_list, View.GONE);
						// reload false, so coming back to the e-map does not queue a new page
						// load.
						refreshUi(LAST_SHOW_UI,false);
					}
				});
		setVisibility(back_ap_list, View.GONE);
		ui.createImageView(left_titleLayout, 1, R.drawable.logout_btn1_for_pad, R.drawable.logout_btn2_for_pad, 0, 0,
				1, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 10, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogoutAction();
					}
				});
		ui.createTextView(left_titleLayout, 0, getString(R.string.a1_subject),
				Globals.DEDAULT_PAD_TEXT_SIZE, 0, 0, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, Gravity.CENTER, 0, 0,
				0, 3);
	}

	/**
	 * The list fills the left column below the title. Its height is the source image height minus
	 * the left title height, and it is placed at that title height.
	 */
	void createLeftList() {
		int lv_width = opts_list.outWidth;
		int lv_height = ui.SOURCE_IMAGE_HEIGHT - opts_title.outHeight;
		adapter = new pad_list_adapter();
		aplistLayout = new ListView_PullDownRefresh(context, ui, lv_width, lv_height, isPhone, adapter);
		aplistLayout.setRefreshListioner(new ListView_PullDownRefresh.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				new getApList();
			}
		});
		ui.ViewAddToFrameLayout(main, aplistLayout, 0, 0, lv_width, lv_height, Gravity.LEFT | Gravity.TOP, 0,
				opts_title.outHeight, 0, 0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		lv = aplistLayout.getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row becomes the selected AP before the fetch. getClientInfo only
				// refetches when FIRST_SHOW_UI is CLIENT_INFO.
				my.chooseApPos = position;
				new getClientInfo(my.chooseApPos);
			}
		});
		// Starts polling as soon as the list exists. createRefreshThread ignores the later call
		// from myResume while a thread is already running.
		createRefreshThread();
	}

	/**
	 * Takes the same rectangle as the AP list. refreshUi shows this one only in CONNECTION_LOG
	 * mode.
	 */
	void createLogUI() {
		int lv_width = opts_list.outWidth;
		int lv_height = ui.SOURCE_IMAGE_HEIGHT - opts_title.outHeight;

		log_adapter = new pad_connectionLog_adapter();
		connectionlogLayout = new ListView_PullDownRefresh(context, ui, lv_width, lv_height, isPhone, log_adapter);
		connectionlogLayout.setRefreshListioner(new ListView_PullDownRefresh.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// A pull refresh asks for no alert dialog. Taps on a date row set the flag back to
				// true.
				SHOW_ALERTDAILOG = false;
				new getConnectionLogData();

			}
		});
		ui.ViewAddToFrameLayout(main, connectionlogLayout, 0, 0, lv_width, lv_height, Gravity.LEFT | Gravity.TOP, 0,
				opts_title.outHeight, 0, 0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		lv_log_list = connectionlogLayout.getListView();
		lv_log_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped date index is used both to highlight the row in
				// pad_connectionLog_adapter and to build the right title in refreshUi.
				my.chooseLogDatePos = position;
				SHOW_ALERTDAILOG = true;
				new getConnectionLogData();
			}
		});
	}

	void createRightTitle() {
		right_titleLayout = ui.createFrameLayout(main, R.drawable.top_right_bg_for_pad, 0, 0, Gravity.RIGHT
				| Gravity.TOP, 0, 0, 0, 0);
		right_titleName = ui.createTextView(right_titleLayout, 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, 0, 0,
				Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, Gravity.CENTER, 0, 0, 0, 0);

	}

	/**
	 * fl_nomap is added first and the WebView after it. When refreshUi hides w for an AP without a
	 * map, the no-map message underneath shows through.
	 */
	void createEmapUI() {
		int width = opts_top_right_bg_for_pad.outWidth;
		int height = rightBottomHeight;
		eMapLayout = ui.createFrameLayout(main, 0, width, height, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 0, 0);
		fl_nomap = ui.createFrameLayout(R.drawable.no_map_for_pad);
		ui.ViewAddToFrameLayout(eMapLayout, fl_nomap, 1, R.drawable.no_map_for_pad, 0, 0, Gravity.CENTER, 0, 0, 0,
				opts_top_right_bg_for_pad.outHeight, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);

		ui.createTextView(fl_nomap, 0, getString(R.string.nomap_alert), 24, 250, 65, Color.BLACK, Gravity.CENTER,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 10);
		w = ui.createWebView(eMapLayout, 0, true, true, false, false, false, true, myWebViewClient, null, null, null,
				0, width, height, Gravity.TOP, 0, 0, 0, 0);
		w.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		w.setHorizontalScrollBarEnabled(false);
		w.setVerticalScrollBarEnabled(false);

		w.setFadingEdgeLength(0);
		// Cached pages are preferred, but refreshUi clears the cache before each map load, so in
		// practice each map is fetched again.
		w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// setOverScrollMode exists only above API 8 and setLayerType only from API 11. The
		// NoSuchMethodError catch keeps view creation going if setLayerType cannot be resolved.
		if (Build.VERSION.SDK_INT > 8) {
			w.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				eMapLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One info_list_adapter_v per column. The index passed to each one selects which client field
	 * it shows. The callback below connects the column view to the rename dialog and the rename
	 * tip.
	 */
	void createClientInfoUI() {
		clientInfoLayout = ui.createFrameLayout(main, 0, opts_top_right_bg_for_pad.outWidth, rightBottomHeight,
				Gravity.RIGHT | Gravity.TOP, 0, opts_top_right_bg_for_pad.outHeight, 0, 0);
		info_adapter = new info_list_adapter_v[Globals.MAX_INFO_NUM];
		m = new MyFrameLayout_ListView3(activity, context, ui, Globals.MAX_INFO_NUM, opts_top_right_bg_for_pad.outWidth,
				rightBottomHeight, isPhone);
		for (int i = 0; i < Globals.MAX_INFO_NUM; i++) {
			info_adapter[i] = new info_list_adapter_v(i);
			m.setAdapter(i, info_adapter[i]);
		}
		m.adjustLayoutPosition2(100);
		ui.ViewAddToFrameLayout(clientInfoLayout, m, 0, 0, opts_top_right_bg_for_pad.outWidth, rightBottomHeight,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		m.setCallback(new MyFrameLayout_ListView3.do_action() {
			@Override
			public void mod_name(final int pos) {
				my.chooseClientPos = pos;
				// The first dialog result hides the tip for good and calls my.restorePref. Only
				// status 1 sends the new name, through modifyClientName.
				showModifyDialog(new callback() {

					@Override
					public void refreshUI(int status) {
						if (tip != null) {
							tip.setVisibility(View.GONE);
							my.restorePref(context);
						}
						if (status == 1)
							new modifyClientName(pos,null, info_adapter);
					}
				});
			}

			@Override
			public int getClientNum() {
				return my.xml.clientInfo.client_name.getLength();
			}

			@Override
			public void show_dialog(boolean show_f) {
				if (tip != null) {
					if (my.showMoDifyClientTipDialog) {
						// The tip shows only when the column view asks for it and at least one
						// client MAC is present.
						tip.setVisibility((show_f && my.xml.clientInfo.client_mac.getLength() > 0) ? View.VISIBLE : View.GONE);
					}
				}
			}

			@Override
			public String getClinetName() {
				return my.xml.clientInfo.client_name.getData(0);
			}
		});

		if (my.showMoDifyClientTipDialog) {
			// tip exists only when this flag is set. refreshUi dereferences tip under the same
			// flag.
			tip = ui.createImageView(clientInfoLayout, 1, R.drawable.rename_tip, 0, 0, 0, 0, Gravity.LEFT
					| Gravity.BOTTOM, 10, 0, 0, 10, null, false);
		}
	}

	/**
	 * Starts hidden. showRebootUi swaps it in place of the client-info and e-map panels. The
	 * spinner sits at 40 percent of the panel height.
	 */
	void createRebootUI() {
		rebootLayout = ui.createFrameLayout(main, 0, opts_top_right_bg_for_pad.outWidth, rightBottomHeight,
				Gravity.RIGHT | Gravity.TOP, 0, opts_top_right_bg_for_pad.outHeight, 0, 0);
		rebootLayout.setBackgroundColor(0);
		rebootLayout.setVisibility(View.GONE);
		pbLayout = ui.createFrameLayout(rebootLayout, 0, 50, (int) (50.0 / ui.scaleH * ui.scaleW),
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) (rightBottomHeight * 0.4), 0, 0);
		ui.createProgressBar(pbLayout, android.R.attr.progressBarStyle);
		TextView tv_reboot = ui.createTextView(rebootLayout, 0, getString(R.string.rebooting), 30,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Color.BLACK, Gravity.CENTER,
				Gravity.CENTER, 0, 0, 0, 0);
		ui.relativeView(pbLayout, tv_reboot, 0, 0, 0, 20);
	}

	/**
	 * A header strip with two column titles sits above the list. The date column is leftlv_width
	 * wide and the message column fills the rest; for a 600 px panel that is 138 and 462 px.
	 */
	void createLogListUI() {
		BitmapFactory.Options opts_info_top_f = ui.getImageWH(R.drawable.info_top_f, false);
		logListLayout = ui.createFrameLayout(main, 0, opts_top_right_bg_for_pad.outWidth, rightBottomHeight,
				Gravity.RIGHT | Gravity.TOP, 0, opts_top_right_bg_for_pad.outHeight, 0, 0);
		FrameLayout subject = ui.createFrameLayout(logListLayout, 0, opts_top_right_bg_for_pad.outWidth,
				opts_info_top_f.outHeight, Gravity.LEFT, 0, 0, 0, 0);
		subject.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.log_top_f_for_pad));
		ui.createTextView(logListLayout, 0, getString(R.string.log_date_title_str), Globals.DEDAULT_PAD_TEXT_SIZE,
				leftlv_width, opts_info_top_f.outHeight, Color.WHITE, Gravity.CENTER, Gravity.LEFT, 0, 0,
				0, 0);
		ui.createTextView(logListLayout, 0, getString(R.string.log_msg_title_str), Globals.DEDAULT_PAD_TEXT_SIZE,
				opts_top_right_bg_for_pad.outWidth - leftlv_width, opts_info_top_f.outHeight, Color.WHITE,
				Gravity.CENTER, Gravity.LEFT, leftlv_width, 0, 0, 0);
		log_info_adapter = new log_info_list_adapter_v();
		// The list height is the panel height minus the header height, and it is placed at that
		// header height so it starts right under the titles.
		lv_log_info = ui.createListView(logListLayout, null, null, 1, log_info_adapter,
				opts_top_right_bg_for_pad.outWidth, rightBottomHeight - opts_info_top_f.outHeight, 0, null,
				View.SCROLLBARS_INSIDE_OVERLAY, -1, Gravity.LEFT, 0, opts_info_top_f.outHeight, 0, 0, null, null);
		setListViewParam(lv_log_info);
	}

	void createDivider() {
		// f is a 3 px horizontal line under the title row. ff is a 3 px vertical line at the left
		// title width, between the two columns.
		f = ui.createFrameLayout(main, 0, ViewGroup.LayoutParams.MATCH_PARENT, 3, Gravity.TOP, 0, opts_title.outHeight,
				0, 0);
		f.setBackgroundColor(Color.BLACK);
		ff = ui.createFrameLayout(main, 0, 3, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT, opts_title.outWidth,
				0, 0, 0);
		ff.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Called after every fetch and every mode switch. It records the mode, sets the five panels'
	 * visibility, rebinds all four adapters, updates the right title, and shows or hides the
	 * reboot overlay. reload matters only for the e-map: false keeps the WebView visible without
	 * queuing a new load.
	 */
	void refreshUi(SHOW_UI show,boolean reload) {
		FIRST_SHOW_UI = show;

		if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
			setVisibility(clientInfoLayout, View.VISIBLE);
			setVisibility(eMapLayout, View.GONE);
			setVisibility(logListLayout, View.GONE);
			setVisibility(aplistLayout, View.VISIBLE);
			setVisibility(connectionlogLayout, View.GONE);

		} else if (FIRST_SHOW_UI == SHOW_UI.EMAP) {
			setVisibility(eMapLayout, View.VISIBLE);
			setVisibility(clientInfoLayout, View.GONE);
			setVisibility(logListLayout, View.GONE);
			setVisibility(aplistLayout, View.VISIBLE);
			setVisibility(connectionlogLayout, View.GONE);
			if (w != null) {

				// A map flag of 0 for the selected AP blanks and hides the WebView, which exposes
				// the no-map placeholder.
				if (my.xml.aplist.map.getData(my.chooseApPos)==0) {
					w.loadUrl("about:blank;");
					w.setVisibility(View.GONE);

				}// load emap

				else {
					// Cookies, cache and history are cleared so each map request goes out with no
					// stored cookies or cached copy.
					CookieSyncManager.createInstance(PAD_integrate_Activity.this);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					w.clearCache(true);
					w.clearHistory();
					int width = (int) (opts_top_right_bg_for_pad.outWidth * ui.scaleW / ui.density);
					int height = (int) (rightBottomHeight * ui.scaleH / ui.density);
					// The panel size is sent to the map page as the w and h query parameters.
					url = getUrl(URL.EMAP_INFO) + "&w=" + width + "&h=" + height;
					// Cancelling the previous Timer drops any load still pending, so only the
					// newest call queues one. The TimerTask runs on the Timer's own thread, so the
					// load is handed to the UI thread.
					if (t != null)
						t.cancel();
					t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							if(reload){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (w != null)
										w.loadUrl(url);
								}
							});
							}
						}
					}, 150);
					w.setVisibility(View.VISIBLE);
				}
			}
		} else if (FIRST_SHOW_UI == SHOW_UI.CONNECTION_LOG) {
			setVisibility(eMapLayout, View.GONE);
			setVisibility(clientInfoLayout, View.GONE);
			setVisibility(logListLayout, View.VISIBLE);
			setVisibility(aplistLayout, View.GONE);
			setVisibility(connectionlogLayout, View.VISIBLE);
		}

		// These adapters are null between myChangeView and the rebuild, so each block is skipped
		// then. onRefreshComplete also stops a pull spinner left running by getApList.
		if (adapter != null) {
			adapter.setData();
			aplistLayout.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
		if (info_adapter != null) {
			// Every column rereads its data, not only the visible one, because all columns share
			// the latest client fetch.
			for (int i = 0; i < Globals.MAX_INFO_NUM; i++) {
				info_adapter[i].setData(i);
				info_adapter[i].notifyDataSetChanged();
				info_adapter[i].notifyDataSetInvalidated();
			}
			m.adjustLayoutPosition2(0);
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
		// Log mode shows the selected date and its record count, for example "<date> (12
		// records)". Every other mode shows the selected AP's name.
		if (show == SHOW_UI.CONNECTION_LOG) {
			right_titleName.setText(my.xml.connectionlogDate.uiDate.getData(my.chooseLogDatePos) + " "
					+ "(" + my.xml.connectionlogDate.num.getData(my.chooseLogDatePos) + " records)");
		} else
			right_titleName.setText(my.xml.aplist.name.getData(my.chooseApPos));
		if (rebootLayout != null) {
			String uptime = my.xml.aplist.uptime.getData(my.chooseApPos);
			// "---" is excluded first because it is non-numeric but must not count as rebooting.
			// For example, "3600" hides the overlay, as does "---".
			if (!uptime.equals("---")) {
				// a non-numeric uptime means the AP is rebooting
				try {
					Integer.parseInt(uptime);
					showRebootUi(false);

				} catch (NumberFormatException e) {
					showRebootUi(true);
				}
			} else
				showRebootUi(false);
		}
		// The tip is shown again only while the first client column is selected, and only if there
		// are client MACs.
		if (my.showMoDifyClientTipDialog)
			if(m.sel_pos==0)tip.setVisibility(my.xml.clientInfo.client_mac.getLength()>0?View.VISIBLE:View.GONE);
	}

	/**
	 * Showing the overlay hides both client info and e-map. Hiding it restores whichever of the
	 * two matches FIRST_SHOW_UI. In CONNECTION_LOG mode neither is touched, because refreshUi has
	 * already hidden both. No null checks, so the three layouts must exist.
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

	void recycleView(FrameLayout v) {
		if (v != null) {
			v.removeAllViews();
		}
	}

	/**
	 * Clears child views and drops the references to views, adapters and measured sizes, and
	 * destroys the WebView, before reCreateView is called. Any null checks elsewhere exist because
	 * these fields are null for this stretch.
	 */
	@Override
	void myChangeView(boolean orientationLandscape) {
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
		if (w != null)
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

	/**
	 * Sends a reboot request for one AP, then reloads the list and finds that AP again. The
	 * ImageView is the row's reboot button, disabled by reboot_listener and re-enabled here once
	 * the request ends.
	 */
	public class reboot extends LoadUrl {
		int pos = 0;
		int result = -1;
		String mac = "";
		ImageView reboot;

		public reboot(int pos, ImageView reboot) {
			super(PAD_integrate_Activity.this.context, null, true, false, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
			this.reboot = reboot;
		}

		/**
		 * Sends a GET with Basic authentication and returns the HTTP status, or -1 on an
		 * IOException. Any status other than 200 is retried through recursion until retry reaches
		 * 0.
		 */
		public int setReboot(int retry, String uri, String username, String passwd) {
			java.net.URL url;
			int status = -1;
			HttpURLConnection conn = null;
			try {
				url = new java.net.URL(uri);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");

				conn.setConnectTimeout(Globals.REBOOT_TIMEOUT);

				String auth_str = username + ":" + passwd;
				// getBytes() uses the platform default charset, so non-ASCII credentials depend on
				// the device.
				String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
				// Appends one '=' per remainder of the encoded length modulo 4
				int k = base64_auth_str.length() % 4;
				for (int i = 0; i < k; i++)
					base64_auth_str += "=";
				conn.setRequestProperty("Authorization", "Basic " + base64_auth_str);
				status = conn.getResponseCode();
			} catch (IOException e) {
				// status stays -1
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			// With retry 3 the calls run with 3, 2, 1 and 0, so there are at most four attempts.
			// The first 200 stops the chain.
			if (status != 200 && retry > 0) {
				status = setReboot(--retry, uri, username, passwd);
			}
			return status;
		}

		@Override
		public int callLoading() {
			// The MAC is read before the list is reloaded, because the AP's position may change in
			// the new list.
			my.chooseApPos = pos;
			mac = my.xml.aplist.mac.getData(my.chooseApPos);
			// The 3 second pause comes before the list is reloaded. The list is reloaded only on
			// 200, and its status then becomes the result.
			result = setReboot(3, getUrl(URL.REBOOT), my.username, my.passwd);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (result == 200)
				result = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd, "ap_list",
						isPhone, my.encrypted_connection_flag);
			// Finds the rebooted AP again by MAC. If it is missing, chooseApPos ends at the list
			// length and limit_f is set.
			for (my.chooseApPos = 0; my.chooseApPos < my.xml.aplist.mac.getLength(); my.chooseApPos++) {
				String value = my.xml.aplist.mac.getData(my.chooseApPos);
				if (value.equals(mac))
					break;
			}
			boolean limit_f = my.chooseApPos >= my.xml.aplist.mac.getLength();
			if (limit_f)
				for (my.chooseApPos = 0; my.chooseApPos < my.xml.aplist.mac.getLength(); my.chooseApPos++) {
					String value = my.xml.aplist.mac.getData(my.chooseApPos);
					if (value.equals(""))
						break;
				}
			return result;

		}

		@Override
		public void callBack() {
			showRebootUi(false);
			reboot.setEnabled(true);
			refreshUi(FIRST_SHOW_UI,true);
		}

		@Override
		public void callStatus(int status) {
			// NO_ACCOUNT, HTTP_BAD_REQUEST and CONNECT_TIMEOUT drop the overlay and re-enable the
			// button. Any other status leaves both unchanged.
			if (status == NO_ACCOUNT || status == HTTP_BAD_REQUEST) {
				showRebootUi(false);
				reboot.setEnabled(true);
			} else if (status == CONNECT_TIMEOUT) {
				showRebootUi(false);
				reboot.setEnabled(true);
			}
		}

	}

	/**
	 * Loads the log dates and then the log entries. The second request is made only if the first
	 * returned 200, and the first non-200 status is returned.
	 */
	class getConnectionLogData extends LoadUrl {
		int ret = -1;

		public getConnectionLogData() {
			super(PAD_integrate_Activity.this.context, null, true, SHOW_ALERTDAILOG, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}

		@Override
		public int callLoading() {
			ret = my.xml.parseLogDate(getUrl(URL.LOG_DATE), my.username, my.passwd, "connectionlog", my.encrypted_connection_flag);
			if (ret == 200)
				ret = my.xml.parseLogData(getUrl(URL.LOG_DATA), my.username, my.passwd, "connectionlog", my.encrypted_connection_flag,isPhone);
			return ret;
		}

		@Override
		public void callBack() {
			setVisibility(connection_log, View.GONE);
			setVisibility(back_ap_list, View.VISIBLE);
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
	 * Binds one row per log date, showing "<date> (<n> records)" and highlighting
	 * my.chooseLogDatePos. setData keeps the lists returned by getObj and does not copy them.
	 */
	public class pad_connectionLog_adapter extends MyBaseAdapter {
		int count = 0, realCount = 0;
		private List<String> uiDate = new ArrayList<String>();
		private List<Integer> num = new ArrayList<Integer>();
		BitmapFactory.Options opts_log_list1_for_pad;
		Drawable log_list1_for_pad, log_list2_for_pad;

		public pad_connectionLog_adapter() {
			super(PAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			// setData runs before the drawables load. That works because it only reads counts and
			// lists, and rows are not bound during construction.
			setData();
			opts_log_list1_for_pad = ui.getImageWH(R.drawable.log_list1_for_pad, false);
			log_list1_for_pad = ui.readBitmapDrawableForWR(R.drawable.log_list1_for_pad);
			log_list2_for_pad = ui.readBitmapDrawableForWR(R.drawable.log_list2_for_pad);

		}

		public void setData() {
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
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_log_list1_for_pad.outWidth,
					opts_log_list1_for_pad.outHeight, Gravity.LEFT, 0, 0, 0, 0);
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Color.BLACK,
					Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {
			FrameLayout m = (FrameLayout) holder.v[0];
			TextView tv = (TextView) holder.v[1];
			if (my.chooseLogDatePos == position)
				m.setBackgroundDrawable(log_list2_for_pad);
			else
				m.setBackgroundDrawable(log_list1_for_pad);
			tv.setText(uiDate.get(position) + " " + "(" + num.get(position) + " records)");
		}
	}

	/**
	 * Binds one row per access point. Each row has a status icon, name, time, client count and
	 * three buttons (info, reboot, e-map). A header overlay replaces the row when the entry's sn
	 * is negative.
	 */
	public class pad_list_adapter extends MyBaseAdapter {
		private Drawable list_on, list_off, list_on_choose, list_off_choose;
		private int realCount = 0, count = 5, topheight = 0;
		private BitmapFactory.Options opts_status;
		private Drawable icon_wifioff, icon_wifion;
		private BitmapFactory.Options opts_info;
		private Drawable list_info1, list_info2, list_info3;
		private Drawable list_reboot1, list_reboot2, list_reboot3;
		private Drawable list_emap1, list_emap2, list_emap3;
		private BitmapFactory.Options opts_listtitle_bg_for_pad, opts_list_reboot1_for_pad;
		private Drawable listtitle_bg_for_pad;

		public pad_list_adapter() {
			super(PAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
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
			// Half of what is left of the row once the info button height is taken off. Both text
			// lines use it as their height, and the second line is offset by it. For example, 100
			// + 35 - 45 gives 90, and then 45.
			topheight = (opts_list.outHeight + LIST_ITEM_HEIGHT - opts_info.outHeight) / 2;

		}

		public void setData() {

			realCount = my.xml.aplist.mac.getLength();

			// count always equals realCount, so the list has exactly one row per MAC entry.
			count = realCount;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {
			holder.v = new View[12];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_list.outWidth, opts_list.outHeight
					+ LIST_ITEM_HEIGHT, Gravity.LEFT, 0, 0, 0, 0);
			holder.v[0].setBackgroundColor(Color.WHITE);
			holder.v[1] = ui.createImageView(0, 0, 0, 0, 0, null);
			ui.ViewAddToFrameLayout((FrameLayout) holder.v[0], holder.v[1], 2, 0, opts_status.outWidth,
					opts_status.outHeight, Gravity.LEFT, 0, (opts_list.outHeight - opts_info.outHeight) / 2,
					0, 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
			holder.v[2] = ui.createImageView((FrameLayout) holder.v[0], 0, R.drawable.list_info1_for_pad,
					R.drawable.list_info2_for_pad, 0, 0, 1, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 0, null);
			holder.v[3] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, 220,
					topheight, Color.BLACK, Gravity.CENTER, Gravity.RIGHT | Gravity.TOP, 0, 0, 0, 0);
			((TextView) holder.v[3]).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) holder.v[3]).setSingleLine(true);
			holder.v[4] = ui.createImageView((FrameLayout) holder.v[0], 0, R.drawable.list_reboot1_for_pad,
					R.drawable.list_reboot2_for_pad, 0, 0, 1, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 0, 0, null);
			holder.v[5] = ui.createImageView((FrameLayout) holder.v[0], 0, R.drawable.list_emap1_for_pad,
					R.drawable.list_emap2_for_pad, 0, 0, 1, Gravity.LEFT | Gravity.BOTTOM, opts_info.outWidth, 0, 0,
					0, null);
			holder.v[6] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 18, 220, topheight, Color.GRAY,
					Gravity.CENTER, Gravity.RIGHT | Gravity.TOP, 0, topheight, 0, 0);
			((TextView) holder.v[6]).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) holder.v[6]).setSingleLine(true);
			holder.v[7] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 20, opts_info.outWidth / 2 - 10,
					opts_info.outHeight, Color.rgb(245, 93, 1), Gravity.LEFT | Gravity.CENTER_VERTICAL,
					Gravity.LEFT | Gravity.BOTTOM, opts_info.outWidth / 2 + 13, 0, 0, 0);
			((TextView) holder.v[7]).setSingleLine(true);
			// v[8] holds a spinner that starts hidden. reboot_listener receives it together with
			// the row's buttons.
			holder.v[8] = ui.createFrameLayout(holder.main, 0, opts_status.outWidth,
					(int) (opts_status.outHeight / ui.scaleH * ui.scaleW), Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0,
					0, 0);
			holder.v[9] = ui.createProgressBar((FrameLayout) holder.v[8], android.R.attr.progressBarStyle);
			holder.v[9].setVisibility(View.GONE);

			holder.v[10] = ui.createFrameLayout(holder.main, 0, opts_listtitle_bg_for_pad.outWidth,
					opts_listtitle_bg_for_pad.outHeight + 15, Gravity.LEFT, 0, 0,
					0, 0);
			// Returning true consumes every touch on the header overlay, so taps on it do not
			// reach the row views beneath.
			holder.v[10].setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}

			});
			holder.v[11] = ui.createTextView((FrameLayout) holder.v[10], 0, getString(R.string.no_ap),
					24, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Color.rgb(231, 239, 241), Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
			adjustButtonHeight(holder.v[2]);
			adjustButtonHeight(holder.v[4]);
			adjustButtonHeight(holder.v[5]);
			adjustButtonHeight(holder.v[7]);
		}

		void adjustButtonHeight(View v) {
			ui.reSetUiPosition(v, 0, 0, opts_list_reboot1_for_pad.outHeight + 12, 64, 0, 0, 0, 0, 0);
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

			// Views are recycled, so each bind resets every field. Listeners are rebuilt each time
			// because a view may now stand for a different position.
			if (position < realCount) {
				name.setText(my.xml.aplist.name.getData(position));
				info.setOnClickListener(new info_listener(position));
				info.setVisibility(View.VISIBLE);
				reboot.setOnClickListener(new reboot_listener(position, info, reboot, emap, status, pb));
				reboot.setVisibility(View.VISIBLE);
				emap.setOnClickListener(new emap_listener(position));
				emap.setVisibility(View.VISIBLE);
				client.setText("(" + my.xml.aplist.client.getData(position) + ")");
				// Status 0 selects the wifi-off icon and the end time; any other value selects the
				// wifi-on icon and the start time.
				if (my.xml.aplist.status.getData(position) == 0) {
					status.setBackgroundDrawable(icon_wifioff);
					time.setText(getString(R.string.etime) + " " + my.xml.aplist.dEtime.getData(position));
				} else {
					status.setBackgroundDrawable(icon_wifion);
					time.setText(getString(R.string.stime) + " " + my.xml.aplist.dStime.getData(position));
				}
				m.setVisibility(View.VISIBLE);
				ui.changeTouchIcon(emap, list_emap1, null, list_emap2, null);
				// For status 0, info and reboot use the third image for both touch states and the
				// client count is hidden. Their clicks then only show the status alert.
				if (my.xml.aplist.status.getData(position) == 0) {
					ui.changeTouchIcon(info, list_info3, null, list_info3, null);
					ui.changeTouchIcon(reboot, list_reboot3, null, list_reboot3, null);
					client.setVisibility(View.GONE);
				} else {
					ui.changeTouchIcon(info, list_info1, null, list_info2, null);
					ui.changeTouchIcon(reboot, list_reboot1, null, list_reboot2, null);
					client.setTextColor(Color.WHITE);
					client.setVisibility(View.VISIBLE);
				}
				// The four backgrounds cross status 0 or not with selected or not. For example, an
				// offline row that is selected gets list_off_choose.
				if (my.xml.aplist.status.getData(position) == 0) {
					if (my.chooseApPos == position)
						m.setBackgroundDrawable(list_off_choose);
					else
						m.setBackgroundDrawable(list_off);
				} else if (my.chooseApPos == position)
					m.setBackgroundDrawable(list_on_choose);
				else
					m.setBackgroundDrawable(list_on);
				// A negative sn turns the row into the header overlay with the no-AP text and
				// hides the content layout.
				if (my.xml.aplist.sn.getData(position) < 0) {
					subjectLayout.setVisibility(View.VISIBLE);
					m.setVisibility(View.GONE);
				} else {
					subjectLayout.setVisibility(View.GONE);
					m.setVisibility(View.VISIBLE);
				}
			} else {
				// Positions at or beyond realCount get all content, listeners and icons cleared,
				// so a recycled view shows nothing from its old position.
				m.setBackgroundColor(Color.WHITE);
				m.setVisibility(View.GONE);
				status.setBackgroundDrawable(null);
				ui.changeTouchIcon(info, null, null, null, null);
				info.setOnClickListener(null);
				info.setVisibility(View.GONE);
				name.setText("");
				ui.changeTouchIcon(reboot, null, null, null, null);
				reboot.setOnClickListener(null);
				reboot.setVisibility(View.GONE);
				ui.changeTouchIcon(emap, null, null, null, null);
				emap.setOnClickListener(null);
				emap.setVisibility(View.GONE);
				time.setText("");
				client.setText("");
				subjectLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Selects the AP and switches to the e-map with reload true, which queues a fresh page
		 * load.
		 */
		class emap_listener implements View.OnClickListener {
			int pos;

			emap_listener(int pos) {
				this.pos = pos;
			}

			@Override
			public void onClick(View v) {
				my.chooseApPos = pos;
				refreshUi(SHOW_UI.EMAP, true);
			}
		}

		class info_listener implements View.OnClickListener {
			int pos;

			info_listener(int pos) {
				this.pos = pos;
			}

			@Override
			public void onClick(View v) {
				// Offline APs only get an alert naming them. Otherwise FIRST_SHOW_UI is set to
				// CLIENT_INFO before getClientInfo is constructed, so that its callLoading does a
				// full fetch.
				if (my.xml.aplist.status.getData(pos) == 0) {
					ShowMsgDialog2(getString(R.string.status_alert) + " :\r\n" + "\""
							+ my.xml.aplist.name.getData(pos) + "\"");
					v.setEnabled(true);
				} else {
					my.chooseApPos = pos;
					FIRST_SHOW_UI = SHOW_UI.CLIENT_INFO;
					new getClientInfo(my.chooseApPos);
				}
			}
		}

		class reboot_listener implements View.OnClickListener {
			int pos = 0;
			ImageView info, reboot, emap, iv_status;
			ProgressBar pb;

			reboot_listener(int pos, ImageView info, ImageView reboot, ImageView emap, ImageView status,
					ProgressBar pb) {
				this.pos = pos;
				this.info = info;
				this.reboot = reboot;
				this.emap = emap;
				this.iv_status = status;
				this.pb = pb;
			}

			@Override
			public void onClick(final View v) {
				// The button is disabled first, so a second tap cannot start another reboot. It is
				// re-enabled on the offline path, on a cancelled dialog, or by reboot's callBack
				// or callStatus.
				v.setEnabled(false);
				if (my.xml.aplist.status.getData(pos) == 0) {
					ShowMsgDialog2(getString(R.string.status_alert) + " :\r\n" + "\""
							+ my.xml.aplist.name.getData(pos) + "\"");
					v.setEnabled(true);
					return;
				} else
					showMsgAlert(return_msg_string(MSG_TYPE.MSG_TYPE_REBOOT, pos), new callback() {

						@Override
						public void refreshUI(int status) {
							// On confirmation (status 1) the overlay is shown before the request
							// starts, so the panel is covered while the reboot runs.
							if (status == 1) {
								showRebootUi(true);
								new reboot(pos, reboot);
							} else
								v.setEnabled(true);
						}
					});
			}
		}
	}

	/**
	 * Adapter for one client-info column. pos picks the data source in setData. There are always
	 * at least 10 rows so the striped table fills the panel.
	 */
	public class info_list_adapter_v extends MyBaseAdapter {
		private int realCount = 0, count = 5, pos;
		private List<String> data = new ArrayList<String>(), data2 = new ArrayList<String>(),
				data3 = new ArrayList<String>();
		private BitmapFactory.Options opts_info_form, opts_wifi0;
		private Drawable info_form1, info_form2, wifi_0, wifi_1, wifi_2, wifi_3, signal;
		/**
		 * Indexed by the column's pos for both text views' left margins, so pos must be below 4.
		 */
		int[] tv_leftMargin = new int[4];

		public info_list_adapter_v(int pos) {
			super(PAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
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

		/**
		 * For INFO_RR, data is rebuilt as strings like " -60 dB / <rate>" from the parallel rssi
		 * and rate lists, and data3 keeps the raw rssi values for the signal icon. Only the
		 * default case assigns data2, which is how myView_setting recognises the name column.
		 */
		public void setData(int pos) {
			this.pos = pos;
			switch (pos) {
			case Globals.INFO_SSID:
				realCount = my.xml.clientInfo.ssid.getLength();
				data = my.xml.clientInfo.ssid.getObj();
				break;
			case Globals.INFO_RR:

				realCount = my.xml.clientInfo.rate.getLength();
				data.clear();
				for (int j = 0; j < my.xml.clientInfo.rate.getLength(); j++) {
					data.add(" " + my.xml.clientInfo.rssi.getData(j) + " dB / " + my.xml.clientInfo.rate.getData(j));
				}
				data3 = my.xml.clientInfo.rssi.getObj();
				break;
			case Globals.INFO_ASS_TIME:
				realCount = my.xml.clientInfo.dStime.getLength();
				data = my.xml.clientInfo.dStime.getObj();
				break;
			default:
				realCount = my.xml.clientInfo.client_name.getLength();
				data = my.xml.clientInfo.client_name.getObj();
				data2 = my.xml.clientInfo.client_vendor.getObj();
				break;
			}
			// Pads short columns with empty rows. For example, 3 clients give 10 rows and 14
			// clients give 14.
			count = realCount >= 2*5 ? realCount : 2*5;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {
			holder.v = new View[4];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, ViewGroup.LayoutParams.MATCH_PARENT,
					opts_info_form.outHeight, Gravity.LEFT, 0, 0, 0, 0);
			// The client-name column splits the row into two half-height lines, name at the top
			// and vendor at the bottom. Other columns use one vertically centred line.
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					pos == Globals.INFO_CLIENT_NAME ? (opts_info_form.outHeight - 5) / 2 : opts_info_form.outHeight - 5, Color.BLACK,
					Gravity.CENTER, pos == Globals.INFO_CLIENT_NAME ? Gravity.LEFT | Gravity.TOP : Gravity.LEFT
							| Gravity.CENTER_VERTICAL, tv_leftMargin[pos], 0, 0, 0);
			// Text in the rate/rssi column is INVISIBLE, not GONE, so it keeps its space; only the
			// signal icon is seen.
			if (pos == Globals.INFO_RR)
				holder.v[1].setVisibility(View.INVISIBLE);
			((TextView) holder.v[1]).setSingleLine(true);
			holder.v[2] = ui.createImageView(0, 0, 0, 0, 0, null);
			ui.ViewAddToFrameLayout((FrameLayout) holder.v[0], holder.v[2], 2, 0, (int) (opts_wifi0.outWidth
					/ ui.scaleW * ui.scaleH), opts_wifi0.outHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL, 42, 0, 0,
					0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
			if (pos == Globals.INFO_RR)
				ui.relativeView(holder.v[2], holder.v[1], 0, 0, 5, 0);
			holder.v[3] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 24, ViewGroup.LayoutParams.WRAP_CONTENT,
					pos == Globals.INFO_CLIENT_NAME ? (opts_info_form.outHeight - 5) / 2 : opts_info_form.outHeight - 5, Color.BLACK,
					Gravity.CENTER, pos == Globals.INFO_CLIENT_NAME ? Gravity.LEFT | Gravity.BOTTOM : Gravity.LEFT
							| Gravity.CENTER_VERTICAL, tv_leftMargin[pos], 0, 0, 5);
			((TextView) holder.v[3]).setSingleLine(true);
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {

			TextView tv = (TextView) holder.v[1];
			ImageView iv = (ImageView) holder.v[2];
			TextView vendor = (TextView) holder.v[3];
			// Even and odd rows alternate between the two form backgrounds, including the padding
			// rows.
			if (position % 2 == 0)
				holder.v[0].setBackgroundDrawable(info_form1);
			else
				holder.v[0].setBackgroundDrawable(info_form2);
			if (position < realCount) {

				// Only the name column has a non-empty data2. Its vendor line shows "unknown" in
				// grey when the vendor is "---".
				if (data2 != null && data2.size() != 0) {
					iv.setBackgroundColor(Color.TRANSPARENT);
					tv.setText(Html.fromHtml("<font color='#000000'>" + data.get(position) + "</font>"));
					if (data2.get(position).equals("---"))
						vendor.setText(Html.fromHtml("<font color='#CCCCCC'>unknown</font>"));
					else
						vendor.setText(Html.fromHtml("<font color='#CCCCCC'>" + data2.get(position) + "</font>"));
				} else if (pos == Globals.INFO_RR) {
					signal = getSignalIcon(position);
					// The icon's bounds are set from wifi_0's size for every level.
					signal.setBounds(0, 0, (int) (opts_wifi0.outWidth * ui.scaleH), (int) (opts_wifi0.outHeight * ui.scaleH));
					tv.setText(data.get(position));
					iv.setBackgroundDrawable(signal);
				} else {
					tv.setText(data.get(position));
					iv.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				iv.setBackgroundColor(Color.TRANSPARENT);
				// When a column has no data, the first row shows "---" and the padding rows stay
				// blank.
				if (position == 0)
					tv.setText("---");
				else
					tv.setText("");
				vendor.setText("");
			}
		}

		Drawable getSignalIcon(int position) {
			// Integer.valueOf throws NumberFormatException if the rssi text is not a number.
			// Thresholds are tried from SIGNAL_3 down, and values below SIGNAL_1 get wifi_0.
			int val = Integer.valueOf(data3.get(position));
			return val >= Globals.SIGNAL_3 ? wifi_3 : val >= Globals.SIGNAL_2 ? wifi_2 : val >= Globals.SIGNAL_1 ? wifi_1 : wifi_0;
		}

	}

	/**
	 * Binds the log-entry table. The entry count comes from the first value of
	 * connectionlogData.total, and there are always at least 12 rows so the panel is filled.
	 */
	public class log_info_list_adapter_v extends MyBaseAdapter {
		private int realCount = 0, count = 5;
		private BitmapFactory.Options opts_info_form;
		private Drawable info_form1, info_form2;
		private Spanned xx;

		public log_info_list_adapter_v() {
			super(PAD_integrate_Activity.this.context, R.layout.velbetor, R.id.velbetor_layout);
			setData();
			opts_info_form = ui.getImageWH(R.drawable.log_form1_f_for_pad, false);
			info_form1 = ui.readBitmapDrawableForWR(R.drawable.log_form1_f_for_pad);
			info_form2 = ui.readBitmapDrawableForWR(R.drawable.log_form2_f_for_pad);
		}

		public void setData() {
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
			holder.v[0] = ui.createFrameLayout(holder.main, 0, opts_top_right_bg_for_pad.outWidth,
					opts_info_form.outHeight, Gravity.LEFT, 0, 0, 0, 0);
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE, leftlv_width,
					opts_info_form.outHeight - 5, Color.BLACK, Gravity.CENTER, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, 0, 0, 0, 0);
			holder.v[2] = ui.createTextView((FrameLayout) holder.v[0], 0, "", Globals.DEDAULT_PAD_TEXT_SIZE,
					opts_top_right_bg_for_pad.outWidth - leftlv_width - 30, opts_info_form.outHeight - 5, Color.BLACK,
					Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, leftlv_width + 30,
					0, 0, 0);
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {
			TextView tv_time = (TextView) holder.v[1];
			TextView tv_msg = (TextView) holder.v[2];
			if (position % 2 == 0)
				holder.v[0].setBackgroundDrawable(info_form1);
			else
				holder.v[0].setBackgroundDrawable(info_form2);
			if (position < realCount) {
				tv_time.setText(my.xml.connectionlogData.time.getData(position));
				// Messages are parsed as HTML, so markup in a log message is rendered, not shown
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
	 * At most one poll thread exists at a time. It is called from createLeftList and from
	 * myResume.
	 */
	void createRefreshThread() {
		if (thread == null) {
			log(Log.INFO, "createRefreshThread");
			thread = new refresh_thread();
			thread.start();
		}
	}

	void destroyRefreshThread() {
		if (thread != null) {
			log(Log.INFO, "destroyRefreshThread");
			// interrupt ends the loop at its next sleep. The reference is dropped at once, so the
			// next createRefreshThread starts a new thread even if the old one is still finishing.
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	void myStart() {
	}

	@Override
	void myRestart() {

	}

	@Override
	void myResume() {
		// Polling runs only between resume and pause.
		createRefreshThread();
	}

	@Override
	void myPause() {
		destroyRefreshThread();
	}

	@Override
	void myStop() {
	}

	@Override
	void myDestroy() {
		// The pending map-load timer is cancelled first so it cannot load into a destroyed
		// WebView, then polling stops and the WebView is torn down.
		if (t != null) {
			t.cancel();
			t = null;
		}

		destroyRefreshThread();
		if (w != null) {
			w.destroyDrawingCache();
			w.stopLoading();
			w.clearCache(true);
			w.clearHistory();
			w.freeMemory();
			w.destroy();
			w = null;
			System.gc();
		}

	}

	/**
	 * Pull-to-refresh for the AP list. It uses the same callParseXml as the poll thread and
	 * redraws with reload true on success.
	 */
	class getApList extends LoadUrl {
		int ret = 0;

		public getApList() {
			super(PAD_integrate_Activity.this.context, null, true, false, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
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
			// Only these three statuses end the pull spinner here. The success path ends it
			// through refreshUi's onRefreshComplete.
			if (status == NO_ACCOUNT || status == HTTP_BAD_REQUEST) {
				aplistLayout.onRefreshComplete();
			} else if (status == CONNECT_TIMEOUT) {
				aplistLayout.onRefreshComplete();
			}
		}
	}

	/**
	 * Reloads the AP list, the client info, the log dates and the log entries, in that order. Each
	 * step after the list runs only while the status is still 200, and the first non-200 status is
	 * returned. For example, a client-info 404 skips both log requests and returns 404.
	 */
	int callParseXml() {
		// Read before parseAplist replaces the list, so the same AP can be found again by MAC
		// afterwards.
		String mac = my.xml.aplist.mac.getData(my.chooseApPos);
		int	status = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd, "ap_list", isPhone,
					my.encrypted_connection_flag);
		// Client info is fetched only when the list has entries and the first entry's sn is
		// positive. Otherwise status stays 200 and the log steps still run.
		if (status == 200&&my.xml.aplist.sn.getLength()>0&&my.xml.aplist.sn.getData(0)>0) status = my.xml.parseClientInfo(getUrl(URL.CLIENT_INFO), my.username, my.passwd, "ap_clients",
					my.encrypted_connection_flag);

		// keep the previously chosen AP selected, otherwise fall back to the first empty entry
		boolean found_f = false;
		for (my.chooseApPos = 0; my.chooseApPos < my.xml.aplist.mac.getLength(); my.chooseApPos++) {
			String value = my.xml.aplist.mac.getData(my.chooseApPos);
			if (value.equals(mac)) {
				found_f = true;
				break;
			} else
				continue;

		}
		// If the old MAC is gone, the first empty MAC is chosen. If there is none, chooseApPos
		// ends at the list length.
		if (!found_f)
			for (my.chooseApPos = 0; my.chooseApPos < my.xml.aplist.mac.getLength(); my.chooseApPos++) {
				String value = my.xml.aplist.mac.getData(my.chooseApPos);
				if (value.equals(""))
					break;
			}
		if (status == 200)
			status = my.xml.parseLogDate(getUrl(URL.LOG_DATE), my.username, my.passwd, "connectionlog",
					my.encrypted_connection_flag);
		if (status == 200)
			status = my.xml.parseLogData(getUrl(URL.LOG_DATA), my.username, my.passwd, "connectionlog",
					my.encrypted_connection_flag, isPhone);
		return status;

	}

	void callParseClientInfo() {

	}

	/**
	 * Behaviour depends on FIRST_SHOW_UI. In CLIENT_INFO mode it selects pos and runs the full
	 * callParseXml. In EMAP mode it posts to the activity handler h (a redraw with reload true),
	 * waits 3 seconds, and reports 200 without fetching. Any other mode reports 200 at once.
	 */
	class getClientInfo extends LoadUrl {
		int ret = 0, pos = 0;

		public getClientInfo(int pos) {
			super(PAD_integrate_Activity.this.context, null, true, true, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
		}

		@Override
		public int callLoading() {
			if(FIRST_SHOW_UI ==SHOW_UI.CLIENT_INFO){
			my.chooseApPos = pos;
			ret = callParseXml();
			}
			else
			{
				if(FIRST_SHOW_UI ==SHOW_UI.EMAP)
				{
					h.sendMessage(h.obtainMessage(0));
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				ret = 200;
			}
			return ret;
		}

		@Override
		public void callBack() {
			// Only client-info mode redraws here. In e-map mode the redraw was already posted
			// through h from callLoading.
			if (FIRST_SHOW_UI == SHOW_UI.CLIENT_INFO) {
				refreshUi(FIRST_SHOW_UI,true);

			}

		}

		@Override
		public void callStatus(int status) {

		}
	}

}
