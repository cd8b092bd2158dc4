/*
 * Shows the AP list held in my.xml.aplist as a pull-down-refresh list whose rows offer
 * client-info, e-map and reboot actions, plus title buttons for logout and the connection log. The
 * list is reloaded in two ways. A pull-down runs getApList, which parses straight into my.xml
 * while a touch-eating mask covers the list. refresh_thread polls into a fresh XmlParser, and a
 * Handler copies that data into my.xml. Both paths call adapter.setData before
 * notifyDataSetChanged so the row count matches the new data. The poller starts when the view is
 * built and on resume and stops on pause and destroy, with refresh_f gating its loop.
 */
package com.velbetor.apc;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.Globals;
import com.tools.ListView_PullDownRefresh;
import com.tools.XmlParser;

import velbetor.lib.LoadUrl;
import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A1_List_Activity extends KeyEventActivity {
	BitmapFactory.Options opts_top;
	BitmapFactory.Options opts_list;
	BitmapFactory.Options opts_msgalert;
	AlertDialog msg_alert;
	FrameLayout maskLayout;
	list_adapter adapter;
	private ListView_PullDownRefresh p;
	FrameLayout listLayout;
	static int LIST_ITEM_HEIGHT = 35;
	/**
	 * The single polling thread, or null when none runs; createRefreshThread relies on the null to
	 * avoid starting a second one.
	 */
	refresh_thread thread = null;
	/**
	 * Shared between the UI thread and refresh_thread: the loop fetches only while it is true, the
	 * Handler clears it while applying a result, and destroyRefreshThread clears it before
	 * interrupting.
	 */
	boolean refresh_f = false;

	@Override
	void mySetOrientationBeforeCreateView() {
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}

	@Override
	void myCreateView() {

		main.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.bg));
		createTopLayout();
		// Of the four title slots, the first listener logs out and the third loads the connection
		// log; the other two are null.
		ui.titleSetOnClick(new OnClickListener() {
			public void onClick(View v) {
				LogoutAction();
			}
		}, null, new OnClickListener() {
			public void onClick(View v) {
				new getConnectionLogData();
			}
		}, null);

		// The adapter is built before the list view that takes it; its constructor already reads
		// the current row count from my.xml.
		adapter = new list_adapter();
		opts_top = ui.getImageWH(Globals.DEDAULT_TOP_BG_ICON, false);
		opts_list = ui.getImageWH(R.drawable.list_on, false);
		int lv_width = opts_list.outWidth;
		// The list fills the source-image height left under the top bar, e.g. a 1280 source height
		// and a 150-high top image leave 1130 for the list.
		int lv_height = ui.SOURCE_IMAGE_HEIGHT - opts_top.outHeight;

		p = new ListView_PullDownRefresh(context, ui,
				lv_width,
				lv_height,
				isPhone, adapter);
		// maskLayout is assigned below this listener, which works because onRefresh runs only on a
		// later pull; the mask is shown before getApList starts so the list cannot be touched
		// mid-reload.
		p.setRefreshListioner(new ListView_PullDownRefresh.OnRefreshListioner() {
			public void onRefresh() {
				maskLayout.setVisibility(View.VISIBLE);
				new getApList();
			}
		});

		ui.ViewAddToFrameLayout(main, p, 0, 0, lv_width,
				lv_height, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
				opts_top.outHeight, 0, 10, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);

		// The mask has the list's size and offsets and is added after it, so it lies on top of the
		// list in the frame.
		maskLayout = ui.createFrameLayout(main, 0, lv_width,
				lv_height, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
				opts_top.outHeight, 0, 10);

		// Returning true consumes every touch, so while the mask is visible nothing reaches the
		// list beneath it.
		maskLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// Hidden until a pull-down reload; getApList's callBack and its listed failure statuses
		// hide it again.
		maskLayout.setVisibility(View.GONE);

		// Stops any thread left from an earlier build before starting one, so the field refers to
		// a single poller.
		reCreateRefreshThread();

	}

	@Override
	void myChangeView(boolean isLandscape) {
		reCreateView();
	}

	@Override
	void myStart() {

	}

	@Override
	void myRestart() {

	}

	@Override
	void myResume() {
		// Polling runs between resume and pause; if the thread started in myCreateView is still
		// held, this call does nothing.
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
		destroyRefreshThread();
	}

	void createRefreshThread() {
		if (thread == null) {
			log(Log.INFO, "createRefreshThread");
			thread = new refresh_thread();
			thread.start();
		}
	}

	void destroyRefreshThread() {
		if (thread != null) {
			// refresh_f is cleared before the interrupt so an idling loop stops fetching; the
			// interrupt ends run through the InterruptedException thrown by sleep.
			refresh_f = false;
			log(Log.INFO, "destroyRefreshThread");
			thread.interrupt();
			// Cleared so the next createRefreshThread builds a new thread, since a Java Thread
			// cannot be started twice.
			thread = null;
		}
	}

	void reCreateRefreshThread() {
		destroyRefreshThread();
		createRefreshThread();
	}

	// Reloads the AP list every 30 seconds while refresh_f is set
	class refresh_thread extends Thread {
		/**
		 * Taken from Globals; the loop sleeps this long before every fetch.
		 */
		static final int timeout = Globals.REFRESH_LIST_TIMEOUT;
		/**
		 * Status of the latest parse, written on the worker and read in the Handler; -1 until the
		 * first poll finishes.
		 */
		int ret = -1;

		/**
		 * Built in a field initializer, so the Handler binds to the looper of the thread
		 * constructing refresh_thread, the one calling createRefreshThread from the lifecycle
		 * methods; handleMessage and the delayed runnable run there.
		 */
		Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// refresh_f is held false while the result is applied and set true again
				// afterwards, so polling resumes after both a 200 and any other status.
				refresh_f = false;
				// The list and mask change only on a 200 result; any other result keeps the old
				// rows. The list read on the worker reaches my.xml here, on the thread the rows
				// are drawn on.
				if (ret == 200) {
					my.xml.aplist.copyData(((XmlParser) msg.obj).aplist);
					adapter.setData();
					p.onRefreshComplete();
					adapter.notifyDataSetChanged();
					maskLayout.setVisibility(View.GONE);
				}
				refresh_f = true;
			};
		};

		public void run() {
			// Polling is switched on one second after the thread starts, through the Handler;
			// until then the loop idles in one-second sleeps.
			h.postDelayed(new Runnable() {
				public void run() {
					refresh_f = true;
				}
			}, 1000);
			try {
				for (;;) {
					// While refresh_f is false the loop only sleeps a second and checks again, so
					// clearing the flag pauses fetching without ending the thread.
					if (refresh_f) {
						sleep(timeout);
						// Each poll parses into its own XmlParser rather than my.xml, so the shown
						// list changes only when the Handler copies a 200 result over.
						XmlParser read = new XmlParser();
						ret = read.parseAplist(getUrl(URL.AP_LIST),
								my.username, my.passwd, "ap_list",
								isPhone, my.encrypted_connection_flag);
						// The parser travels as msg.obj, while the status goes through the shared
						// ret field.
						h.sendMessage(h.obtainMessage(0, read));
					} else {
						sleep(1000);
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}

		}
	}

	/**
	 * Pull-down reload run through LoadUrl; unlike the poller it parses directly into
	 * my.xml.aplist.
	 */
	class getApList extends LoadUrl {
		public getApList() {
			super(context, null, true, false, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}

		public int callLoading() {
			return my.xml.parseAplist(getUrl(URL.AP_LIST), my.username,
					my.passwd, "ap_list", isPhone,
					my.encrypted_connection_flag);
		}

		/**
		 * Runs after a successful load and also undoes what onRefresh set up: the mask is hidden
		 * and the pull-down state ended.
		 */
		public void callBack() {
			adapter.setData();
			p.onRefreshComplete();
			adapter.notifyDataSetChanged();
			maskLayout.setVisibility(View.GONE);
		}

		@Override
		public void callStatus(int status) {
			// Only NO_ACCOUNT, HTTP_BAD_REQUEST or CONNECT_TIMEOUT hides the mask and ends the
			// pull-down state; any other status leaves both as they are.
			if (status == NO_ACCOUNT
					|| status == HTTP_BAD_REQUEST) {
				maskLayout.setVisibility(View.GONE);
				p.onRefreshComplete();
			} else if (status == CONNECT_TIMEOUT) {
				maskLayout.setVisibility(View.GONE);
				p.onRefreshComplete();
			}
		}

	}

	/**
	 * Fetches the client list of one AP, then opens the client-info screen; v is the info button
	 * that info_listener disabled.
	 */
	class getClientInfo extends LoadUrl {

		int pos;
		View v;

		public getClientInfo(int pos, View v) {
			super(context, null, true, true, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
			this.v = v;
		}

		public int callLoading() {
			// The tapped row is stored in my.chooseApPos before parsing, as info_listener also
			// does.
			my.chooseApPos = pos;
			return my.xml.parseClientInfo(getUrl(URL.CLIENT_INFO),
					my.username, my.passwd, "ap_clients",
					my.encrypted_connection_flag);
		}

		public void callBack() {
			v.setEnabled(true);
			Velbetor_UI.changeUi(activity, context,
					A3_ClientInfoList_Activity.class,
					Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
		}

		@Override
		public void callStatus(int status) {
			// The info view was disabled on tap; it is re-enabled here on NO_ACCOUNT,
			// HTTP_BAD_REQUEST or CONNECT_TIMEOUT and in callBack, and stays disabled for other statuses.
			if (status == NO_ACCOUNT
					|| status == HTTP_BAD_REQUEST) {
				v.setEnabled(true);
			} else if (status == CONNECT_TIMEOUT) {
				v.setEnabled(true);
			}
		}
	}

	/**
	 * Loads the connection log behind the title button in two requests, then opens the log screen.
	 */
	class getConnectionLogData extends LoadUrl {

		int ret = -1;

		public getConnectionLogData() {
			super(context, null, true, true, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}

		public int callLoading() {
			// Dates are fetched first and the chosen date index is reset to 0; the data request is
			// sent only on a 200, so a failed date request returns its own status and a successful
			// one returns the data request's status.
			ret = my.xml.parseLogDate(getUrl(URL.LOG_DATE),
					my.username, my.passwd, "connectionlog",
					my.encrypted_connection_flag);
			my.chooseLogDatePos = 0;
			if (ret == 200) {
				ret = my.xml.parseLogData(getUrl(URL.LOG_DATA),
						my.username, my.passwd,
						"connectionlog",
						my.encrypted_connection_flag, isPhone);
			}
			return ret;
		}

		public void callBack() {
			Velbetor_UI.changeUi(activity, context,
					A4_LogInfo_Activity.class,
					Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
		}

		/**
		 * A failed status changes nothing on screen; only callBack acts.
		 */
		@Override
		public void callStatus(int status) {

		}
	}

	/**
	 * Builds each row from the parallel arrays in my.xml.aplist (mac, name, status, client,
	 * dStime, dEtime, map, sn), indexed by list position.
	 */
	public class list_adapter extends MyBaseAdapter {

		/**
		 * count starts at 5, but the constructor's setData replaces both values with the length of
		 * the mac array.
		 */
		private int realCount = 0, count = 5;
		private BitmapFactory.Options opts_status;
		private BitmapFactory.Options opts_info;
		private android.graphics.drawable.Drawable list_emap1, list_emap2,
				list_emap3;
		private android.graphics.drawable.Drawable list_info1, list_info2,
				list_info3;
		private android.graphics.drawable.Drawable list_reboot1, list_reboot2,
				list_reboot3;
		private android.graphics.drawable.Drawable list_on, list_off;
		private android.graphics.drawable.Drawable icon_wifion, icon_wifioff;

		public list_adapter() {
			super(context,R.layout.velbetor,R.id.velbetor_layout);
			setData();

			// Every row drawable is read once here and shared by all rows, rather than loaded on
			// each bind.
			list_on = ui.readBitmapDrawableForWR(R.drawable.list_on);
			list_off = ui.readBitmapDrawableForWR(R.drawable.list_off);

			// opts_status and opts_info supply the sizes used to place the status icon, progress
			// bar, name, time and client views.
			opts_status = ui.getImageWH(R.drawable.icon_wifioff, false);
			icon_wifioff = ui.readBitmapDrawableForWR(R.drawable.icon_wifioff);
			icon_wifion = ui.readBitmapDrawableForWR(R.drawable.icon_wifion);

			opts_info = ui.getImageWH(R.drawable.list_info1, false);
			list_info1 = ui.readBitmapDrawableForWR(R.drawable.list_info1);
			list_info2 = ui.readBitmapDrawableForWR(R.drawable.list_info2);
			list_info3 = ui.readBitmapDrawableForWR(R.drawable.list_info3);

			list_reboot1 = ui.readBitmapDrawableForWR(R.drawable.list_reboot1);
			list_reboot2 = ui.readBitmapDrawableForWR(R.drawable.list_reboot2);
			list_reboot3 = ui.readBitmapDrawableForWR(R.drawable.list_reboot3);

			list_emap1 = ui.readBitmapDrawableForWR(R.drawable.list_emap1);
			list_emap2 = ui.readBitmapDrawableForWR(R.drawable.list_emap2);
			list_emap3 = ui.readBitmapDrawableForWR(R.drawable.list_emap3);

		}

		public void setData() {
			// mac's length is the row count; myView_setting reads the other arrays at positions
			// below it.
			realCount = my.xml.aplist.mac.getLength();
			count = realCount;
		}

		public int getCount() {
			return count;
		}

		public void myView_create(ViewHolder holder, final int position) {
			// Twelve slots filled in a fixed order; myView_setting reads them back by the same
			// indexes, so an index change must be made in both methods.
			holder.v = new View[12];
			// list_on
			holder.v[0] = ui
					.createFrameLayout(
							holder.main,
							0,
							opts_list.outWidth,
							opts_list.outHeight,
							Gravity.LEFT,
							0,
							0,
							0,
							0);

			holder.v[0].setBackgroundColor(Color.WHITE);

			// list_wifion
			holder.v[1] = ui
					.createImageView(0, 0, 0, 0, 0,
							null);
			// The status icon sits at offsets 50, 30 inside the row frame; v[8] uses the same
			// offsets from the same origin, so its progress bar covers the icon's spot.
			ui.ViewAddToFrameLayout(
					(FrameLayout) holder.v[0],
					holder.v[1],
					2,
					0,
					opts_status.outWidth,
					opts_status.outHeight,
					Gravity.LEFT,
					50, 30, 0, 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);

			// list_info
			holder.v[2] = ui
					.createImageView((FrameLayout) holder.v[0], 0,
							R.drawable.list_info1, R.drawable.list_info2, 0, 0,
							1, Gravity.LEFT
									| Gravity.BOTTOM, 0, 0, 0, 0, null);

			// name
			holder.v[3] = ui
					.createTextView(
							(FrameLayout) holder.v[0],
							0,
							"",
							36,
							430,
							(opts_list.outHeight - opts_info.outHeight) / 2 + 5,
							Color.BLACK,
							Gravity.CENTER,
							Gravity.LEFT | Gravity.TOP, 190, 5, 0, 0);
			((TextView) holder.v[3]).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) holder.v[3]).setSingleLine(true);

			// list_reboot
			holder.v[4] = ui
					.createImageView((FrameLayout) holder.v[0], 0,
							R.drawable.list_reboot1,
							R.drawable.list_reboot2, 0, 0,
							1, Gravity.RIGHT
									| Gravity.BOTTOM, 0, 0, 0, 0, null);

			// list_emap
			holder.v[5] = ui
					.createImageView((FrameLayout) holder.v[0], 0,
							R.drawable.list_emap1,
							R.drawable.list_emap2, 0, 0,
							1, Gravity.LEFT
									| Gravity.BOTTOM, opts_info.outWidth, 0, 0,
							0, null);

			// time
			holder.v[6] = ui
					.createTextView(
							(FrameLayout) holder.v[0],
							0,
							"",
							30,
							460,
							(opts_list.outHeight - opts_info.outHeight) / 2 + 5,
							Color.GRAY,
							Gravity.CENTER,
							Gravity.RIGHT | Gravity.TOP,
							0,
							(opts_list.outHeight - opts_info.outHeight) / 2 + 5,
							0, 0);

			((TextView) holder.v[6]).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) holder.v[6]).setSingleLine(true);

			// client
			holder.v[7] = ui.createTextView((FrameLayout) holder.v[0], 0, "",
					28, opts_info.outWidth / 2 - 25, opts_info.outHeight,
					Color.rgb(245, 93, 1), Gravity.LEFT
							| Gravity.CENTER_VERTICAL, Gravity.LEFT
							| Gravity.BOTTOM, opts_info.outWidth / 2 + 25, 0, 0, 0);
			((TextView) holder.v[7]).setSingleLine(true);

			// Holds the progress bar; its height is the status icon width rescaled by scaleW over
			// scaleH.
			holder.v[8] = ui
					.createFrameLayout(
							holder.main,
							0,
							opts_status.outWidth,
							(int) ((opts_status.outWidth / ui.scaleH) * ui.scaleW),
							Gravity.LEFT, 50, 30, 0,
							0);

			holder.v[9] = ui.createProgressBar((FrameLayout) holder.v[8],
					android.R.attr.progressBarStyle);
			// Hidden until a reboot is started from the confirmation, which shows it in place of
			// the status icon.
			holder.v[9].setVisibility(View.GONE);

			// Overlay for rows whose sn is negative: row-sized, consuming every touch and showing
			// the no_ap text instead of the row.
			holder.v[10] = ui
					.createFrameLayout(holder.main, 0, opts_list.outWidth,
							opts_list.outHeight,
							Gravity.LEFT, 0, 0, 0, 0);
			holder.v[10].setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
			holder.v[10].setBackgroundColor(Color.TRANSPARENT);

			holder.v[11] = ui.createTextView((FrameLayout) holder.v[10], 0,
					getString(R.string.no_ap), 24, FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Color.rgb(231, 239, 241), Gravity.CENTER,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0,
					0, 0);

		}

		public void myView_setting(ViewHolder holder, final int position) {
			FrameLayout m = ((FrameLayout) holder.v[0]);
			ImageView status = ((ImageView) holder.v[1]);
			ImageView info = ((ImageView) holder.v[2]);
			TextView name = ((TextView) holder.v[3]);
			ImageView reboot = ((ImageView) holder.v[4]);
			ImageView emap = ((ImageView) holder.v[5]);
			TextView time = ((TextView) holder.v[6]);
			TextView client = ((TextView) holder.v[7]);
			ProgressBar pb =((ProgressBar) holder.v[9]);
			FrameLayout subject_layout=((FrameLayout) holder.v[10]);
			// Rows below realCount are filled from my.xml; any other position is blanked with its
			// listeners removed, so a reused row view keeps nothing from its last AP.
			if (position < realCount) {
				name.setText(my.xml.aplist.name.getData(position));
				// New listeners are set on each bind because row views are reused; each one
				// captures this position.
				info.setOnClickListener(new info_listener(position));
				info.setVisibility(View.VISIBLE);
				reboot.setOnClickListener(new reboot_listener(position, info,reboot,emap,status,pb));
				reboot.setVisibility(View.VISIBLE);
				emap.setOnClickListener(new emap_listener(position));
				emap.setVisibility(View.VISIBLE);
				// Status 0 selects the off images and the end time and hides the client count; any
				// other status selects the on images, the start time and the count in parentheses,
				// e.g. 3 clients show as (3).
				if (my.xml.aplist.status.getData(position)
						.intValue() == 0) {
					m.setBackgroundDrawable(list_off);
					status.setBackgroundDrawable(icon_wifioff);
					client.setText("");
					time.setText(getString(R.string.etime) + " "
							+ my.xml.aplist.dEtime.getData(position));
				} else {
					m.setBackgroundDrawable(list_on);
					status.setBackgroundDrawable(icon_wifion);
					client.setText("("
							+ my.xml.aplist.client.getData(
									position) + ")");
					time.setText(getString(R.string.stime) + " "
							+ my.xml.aplist.dStime.getData(position));
				}
				m.setVisibility(View.VISIBLE);
				ui.changeTouchIcon(emap,
						list_emap1, null, list_emap2, null);
				if (my.xml.aplist.status.getData(position)
						.intValue() == 0) {
					// For status 0, info and reboot get the third image for both states, so they
					// show no press change.
					ui.changeTouchIcon(info, list_info3,
							null, list_info3, null);
					ui.changeTouchIcon(reboot, list_reboot3,
							null, list_reboot3, null);
					client.setVisibility(View.GONE);
				}else{
					ui.changeTouchIcon(info, list_info1,
							null, list_info2, null);
					ui.changeTouchIcon(reboot, list_reboot1,
							null, list_reboot2, null);
					client.setTextColor(Color.WHITE);
					client.setVisibility(View.VISIBLE);
				}
				setRebootBt(position,status,pb);
				// A negative sn swaps the row for the overlay; this runs last, so it overrides the
				// VISIBLE set on m above.
				if (my.xml.aplist.sn.getData(position).intValue()<0) {
					subject_layout.setVisibility(View.VISIBLE);
					m.setVisibility(View.GONE);
				}else{
					subject_layout.setVisibility(View.GONE);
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
				reboot.setVisibility(View.GONE);

				ui.changeTouchIcon(emap, null, null, null, null);
				emap.setOnClickListener(null);
				emap.setVisibility(View.GONE);

				time.setText("");
				client.setText("");
			}
		}

		class info_listener implements OnClickListener {
			int pos;

			info_listener(int position) {
				pos = position;
			}

			public void onClick(View v) {
				// Disabled first so a second tap cannot start another request; the branches that
				// do not fetch re-enable it at once, and on the fetch path getClientInfo does.
				v.setEnabled(false);
				if (my.xml.aplist.status.getData(pos)
						.intValue() == 0) {
					ShowMsgDialog2(getString(R.string.status_alert) + " :\r\n\""
							+ my.xml.aplist.name.getData(pos) + "\"");
					v.setEnabled(true);
				} else {
					// A client count of 0 leaves nothing to list, so no request is made.
					if (my.xml.aplist.client.getData(pos)
							.intValue() == 0) {
						ShowMsgDialog2(getString(R.string.no_client));
						v.setEnabled(true);
					} else {
						my.chooseApPos = pos;
						new getClientInfo(pos, v);
					}
				}
			}
		}

		class emap_listener implements OnClickListener {
			int pos;

			emap_listener(int position) {
				pos = position;
			}

			public void onClick(View v) {
				// Stored even when the map alert is shown; the e-map screen opens only when map is
				// non-zero.
				my.chooseApPos = pos;
				v.setEnabled(false);
				if (my.xml.aplist.map.getData(pos)
						.intValue() == 0) {
					ShowMsgDialog2(getString(R.string.map_alert));
					v.setEnabled(true);
				} else {
					Velbetor_UI.changeUi(activity, context,
							A2_EmapInfo_Activity.class,
							Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
				}

			}
		}

		class reboot_listener implements OnClickListener {
			int pos;
			ImageView info,reboot,emap,iv_status;
			ProgressBar pb;
			reboot_listener(int position,ImageView info,ImageView reboot,ImageView emap,ImageView iv_status,ProgressBar pb) {
				pos = position;
				this.info = info;
				this.reboot = reboot;
				this.emap = emap;
				this.iv_status = iv_status;
				this.pb = pb;
			}

			public void onClick(final View v) {
				// Disabled while the status alert or the confirmation is open; the status 0 path
				// and both callback outcomes re-enable it.
				v.setEnabled(false);
				if (my.xml.aplist.status.getData(pos)
						.intValue() == 0) {
					ShowMsgDialog2(getString(R.string.status_alert) + " :\r\n\""
							+ my.xml.aplist.name.getData(pos) + "\"");
					v.setEnabled(true);
				} else {
					showMsgAlert(return_msg_string(MSG_TYPE.MSG_TYPE_REBOOT, pos),new callback() {
						
						@Override
						public void refreshUI(int refresh_type) {
							// On refresh_type 1 the status icon is hidden and the progress bar
							// shown in its place before reboot starts with the adapter and list
							// view; any other value only re-enables the button.
							if(refresh_type==1){
								iv_status.setVisibility(View.INVISIBLE);
							    pb.setVisibility(View.VISIBLE);
							    v.setEnabled(true);
							    new reboot(pos,iv_status,pb,adapter,null,p);
							}else{
								v.setEnabled(true);
							}
						}
					});
				}
			}
		}

	}
}
