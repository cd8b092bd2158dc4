/*
 * Shows details of the clients of the chosen access point as several lists hosted by
 * MyFrameLayout_ListView3, one info_list_adapter_v per index from 0 to MAX_INFO_NUM - 1. Each
 * adapter's index picks which client field it lists: name with vendor, signal and rate, SSID or
 * association time. The layout's callback reports the client count and lets the user rename a
 * client: mod_name stores the tapped row, opens a dialog and on confirmation starts
 * modifyClientName with all adapters. A rename tip image exists only when a preference flag is set
 * and is hidden once a dialog closes. An orientation change rebuilds the view.
 */
package com.velbetor.apc;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tools.Globals;
import com.tools.MyFrameLayout_ListView3;

import java.util.ArrayList;
import java.util.List;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A3_ClientInfoList_Activity extends KeyEventActivity {
	private MyFrameLayout_ListView3 listLayout;
	info_list_adapter_v[] adapter_v = null;
	ListView[] lv = null;
	private ImageView tip;
	BitmapFactory.Options  opts_top, opts_info_top;
	int position;

	void mySetOrientationBeforeCreateView() {
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}

	void myCreateView() {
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
		ui.top_left.setVisibility(View.GONE);
		position = my.chooseApPos;
		opts_top = ui.getImageWH(Globals.DEDAULT_TOP_BG_ICON, false);
		opts_info_top = ui.getImageWH(R.drawable.info_top_bg, false);
		// Only the top bar is subtracted because this screen has no bottom bar.
		int w = ui.SOURCE_IMAGE_WIDTH, h = ui.SOURCE_IMAGE_HEIGHT - opts_top.outHeight;		
		
		listLayout = new MyFrameLayout_ListView3(activity, context, ui, Globals.MAX_INFO_NUM, w, h, isPhone);
		adapter_v = new info_list_adapter_v[Globals.MAX_INFO_NUM];
		// The index passed to each adapter selects its field in setData.
		for(int i=0; i<Globals.MAX_INFO_NUM; i++){
			adapter_v[i] = new info_list_adapter_v( i);
			listLayout.setAdapter(i, adapter_v[i]);
		}
		listLayout.adjustLayoutPosition2( 100);
		
		ui.ViewAddToFrameLayout(main, listLayout, 0, 0, w, h,
				Gravity.CENTER | Gravity.TOP, 0, opts_top.outHeight, 0, 0,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);		

		listLayout.setCallback(new MyFrameLayout_ListView3.do_action() {
			 public void mod_name(int pos){
				my.chooseClientPos  = pos;
				// The tapped row is stored in my.chooseClientPos before the dialog opens.
				showModifyDialog(new KeyEventActivity.callback() {
					public void refreshUI(int status) {
						// On every close the tip is hidden and preferences reloaded, whatever the
						// status; the rename itself runs only on status 1.
						if(tip!=null){
							tip.setVisibility(View.GONE);
							my.restorePref(context);
						}
					if (status == 1) 
						new modifyClientName(pos, adapter_v, null);
					}
				});
			}
			
			// The client count is taken from the name list's length.
			public int getClientNum() {
				return my.xml.clientInfo.client_name.getLength();
			}
			
			// The tip is toggled only if it was created and the flag is still set.
			public void show_dialog(boolean show_f) {
				if (tip != null && my.showMoDifyClientTipDialog) 
					tip.setVisibility(show_f ? View.VISIBLE : View.GONE);
			}

			public String getClinetName() {
				return my.xml.clientInfo.client_name.getData(0);
			}
		  });
		
		// Without the flag tip stays null, and the null checks in the callback skip it.
		if (my.showMoDifyClientTipDialog) {
			tip = ui.createImageView(main, 1, R.drawable.rename_tip, 0, 0, 0, 0,
					Gravity.BOTTOM | Gravity.LEFT, 10, 0, 0, 10, null, false);
		}	
	}

	void myChangeView(boolean is_land) {	
		reCreateView();
	}

	void myStart() {}

	void myRestart() {}

	void myResume() {}

	void myPause() {}

	void myStop() {}

	void myDestroy() {
	}

	/**
	 * Supplies rows for one field's list, padded with blank rows up to a minimum count.
	 */
	public class info_list_adapter_v extends MyBaseAdapter {
		
		/**
		 * Indexed by the adapter's pos, so the first list is flush left and the rest are indented
		 * 20.
		 */
		int[] tv_leftMargin = {0, 20, 20, 20};
		private int realCount = 0, count = 5, pos;
		private List<String> data = new ArrayList<String>(), data2 = new ArrayList<String>(), data3 = new ArrayList<String>();
		private Drawable info_form1, info_form2, wifi_0,wifi_1,wifi_2,wifi_3, signal;
		private BitmapFactory.Options  opts_wifi0, opts_info_form;
		
		public info_list_adapter_v(int pos) {
			super(context, R.layout.velbetor, R.id.velbetor_layout);
			setData(pos);
			opts_info_form =  ui.getImageWH(R.drawable.info_form1, false);
			info_form1 = ui.readBitmapDrawableForWR(R.drawable.info_form1_f);
			info_form2 = ui.readBitmapDrawableForWR(R.drawable.info_form2_f);
			
			opts_wifi0 = ui.getImageWH(R.drawable.wifi_0, false);
			wifi_0 = ui.readBitmapDrawableForWR(R.drawable.wifi_0,false);
			wifi_1 = ui.readBitmapDrawableForWR(R.drawable.wifi_1,false);
			wifi_2 = ui.readBitmapDrawableForWR(R.drawable.wifi_2,false);
			wifi_3 = ui.readBitmapDrawableForWR(R.drawable.wifi_3,false);
		}

		/**
		 * realCount is the number of real entries; count becomes at least 10, so 3 entries give 10
		 * rows with 7 blank and 12 give 12.
		 */
		public void setData(int pos) {			
			this.pos = pos;
			switch(pos){
			case Globals.INFO_SSID: // ssid
				realCount = my.xml.clientInfo.ssid.getLength();
				data = my.xml.clientInfo.ssid.getObj();
				break;
			// Each row reads " rssi dB / rate", e.g. rssi 40 and rate 54 give " 40 dB / 54"; data3
			// keeps the raw rssi strings for icon choice.
			case Globals.INFO_RR: // signal / rate
				realCount = my.xml.clientInfo.rate.getLength();
				data.clear();
				for( int j = 0; j < my.xml.clientInfo.rate.getLength();j++){
					data.add(" "+my.xml.clientInfo.rssi.getData(j) + " dB / " + my.xml.clientInfo.rate.getData(j));

				}
				data3 = my.xml.clientInfo.rssi.getObj();
				break;
			case Globals.INFO_ASS_TIME:
				realCount = my.xml.clientInfo.dStime.getLength();
				data = my.xml.clientInfo.dStime.getObj();
				break;
			default: // name
				realCount = my.xml.clientInfo.client_name.getLength();
				data = my.xml.clientInfo.client_name.getObj();
				data2= my.xml.clientInfo.client_vendor.getObj();				
				break;
			}
			// always show at least 10 rows
			count = realCount >= 10 ? realCount : 10;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create( ViewHolder holder, int position) {
			// Each row holds a frame, a main text, a signal icon and a second text used for the
			// vendor.
			holder.v = new View[4];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, ViewGroup.LayoutParams.MATCH_PARENT, opts_info_form.outHeight,  Gravity.LEFT, 0, 0, 0, 0);
			// In the name list the two texts are half height and stacked top and bottom; elsewhere
			// the text is full height and vertically centred.
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 24, ViewGroup.LayoutParams.WRAP_CONTENT, 
					pos == Globals.INFO_CLIENT_NAME ? (opts_info_form.outHeight - 5)/2 : opts_info_form.outHeight - 5, Color.BLACK, Gravity.CENTER,
					pos == Globals.INFO_CLIENT_NAME ? Gravity.TOP|Gravity.LEFT : Gravity.CENTER | Gravity.LEFT, 
					tv_leftMargin[pos], 0, 0, 0);
			// In the signal list the main text is invisible but still takes its space, and the
			// icon is placed relative to it.
			if(pos == Globals.INFO_RR)
				holder.v[1].setVisibility(View.INVISIBLE);
			((TextView)holder.v[1]).setSingleLine(true);			
			
			holder.v[2] = ui.createImageView(0,  0, 0, 0, 0, null);
			// The icon width is rescaled by scaleH/scaleW so the icon keeps its proportions.
			ui.ViewAddToFrameLayout((FrameLayout) holder.v[0], holder.v[2], 2, 0, (int)(opts_wifi0.outWidth/ui.scaleW*ui.scaleH), opts_wifi0.outHeight, 
										 Gravity.CENTER|Gravity.LEFT, 40, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
			if(pos == Globals.INFO_RR)
				ui.relativeView(holder.v[2], holder.v[1], 0, 0, 5, 0);
			
			holder.v[3] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 24, ViewGroup.LayoutParams.WRAP_CONTENT, 
					pos == Globals.INFO_CLIENT_NAME ? (opts_info_form.outHeight - 5)/2 : opts_info_form.outHeight - 5, Color.BLACK, Gravity.CENTER,
					pos == Globals.INFO_CLIENT_NAME ? Gravity.BOTTOM|Gravity.LEFT : Gravity.CENTER | Gravity.LEFT, tv_leftMargin[pos], 0, 0, 5);
			((TextView)holder.v[3]).setSingleLine(true);			
		}

		@Override
		public void myView_setting( ViewHolder holder, int position) {
			final TextView tv = (TextView)holder.v[1];
			final ImageView iv = (ImageView)holder.v[2];
			final TextView vendor = (TextView)holder.v[3];
			
			// Rows alternate between two backgrounds by even and odd position.
			if(position % 2 == 0) holder.v[0].setBackgroundDrawable(info_form1);
			else holder.v[0].setBackgroundDrawable(info_form2);
					
			// Rows at or past realCount are padding and are blanked.
			if(position < realCount ){	
				// data2 is filled only for the name list, so an empty or null data2 marks the
				// other lists.
				if(data2 == null || data2.size() == 0){
					if(pos == Globals.INFO_RR){	
						signal =  getSignalIcon(position);					
						signal.setBounds(0, 0, (int)(opts_wifi0.outWidth*ui.scaleH), (int)(opts_wifi0.outHeight*ui.scaleH));
						tv.setText(data.get(position));
						iv.setBackgroundDrawable(signal);
					}else{
						tv.setText(data.get(position));
						iv.setBackgroundColor(0);
					}
					vendor.setText("");
				}else{
					iv.setBackgroundColor(0);
					tv.setText(Html.fromHtml("<font color='#000000'>"+data.get(position)+"</font>"));
					// A vendor of "---" is shown as "unknown".
					if(data2.get(position).equals("---"))
						vendor.setText(Html.fromHtml("<font color='#CCCCCC'>unknown</font>"));
					else
						vendor.setText(Html.fromHtml("<font color='#CCCCCC'>"+data2.get(position)+"</font>"));
					
				}
			}else {
				tv.setText("");
				iv.setBackgroundColor(0);
				vendor.setText("");
			}
		}
		/**
		 * Thresholds are tested from highest down: an rssi of at least SIGNAL_3 gives wifi_3,
		 * below SIGNAL_1 gives wifi_0; a non-numeric string makes Integer.valueOf throw
		 * NumberFormatException.
		 */
		Drawable getSignalIcon(int position) {
			int int_data = Integer.valueOf(data3.get(position)).intValue();
			return (int_data >= Globals.SIGNAL_3 ? wifi_3 :
					int_data >= Globals.SIGNAL_2 ? wifi_2 :
					int_data >= Globals.SIGNAL_1 ? wifi_1 : wifi_0);	
		}
	}
}
