/*
 * Lists the dates that have connection-log entries, each with its record count, and lets the user
 * pick one. The adapter reads parallel date and count lists from my.xml.connectionlogDate. Tapping
 * a row stores its position in my.chooseLogDatePos, rebuilds the rows so the check mark moves, and
 * creates a getConnectionLogData loader. That loader's callLoading parses connection-log data, and
 * its callBack returns to A4_LogInfo_Activity. The title bar's back action returns to the same
 * screen without loading anything.
 */
package com.velbetor.apc;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tools.Globals;

import java.util.ArrayList;
import java.util.List;

import velbetor.lib.LoadUrl;
import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A4_LogInfoDetail_Activity extends KeyEventActivity 
{	
	log_info_list_adapter_v adapter;
	private ListView lv_time;
	
	private BitmapFactory.Options opts_top_title;

	@Override 
	void myStart()
	{
		
	}

	@Override 
	void myRestart()
	{
		
	}

	@Override 
	void myResume()
	{
		
	}

	@Override 
	void myPause()
	{
		
	}

	@Override 
	void myStop()
	{
		
	}

	@Override
	void mySetOrientationBeforeCreateView()
	{
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}
	
	@Override 
	void myCreateView()
	{
		opts_top_title=ui.getImageWH(Globals.DEDAULT_TOP_BG_ICON, false);
		
		main.setBackgroundColor(Color.WHITE);
		
		createTopLayout();
		
		ui.titleSetOnClick(null , null , new OnClickListener(){
			public void onClick(View v) 
			{
				Velbetor_UI.changeUi(activity, context, A4_LogInfo_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
			}}, null);
	
		
		
		adapter=new log_info_list_adapter_v();
		// The list's height is the source image height minus the title image height, and the title
		// height is passed again as an offset, so the list fills the space under the title bar.
		lv_time=ui.createListView(main, null , null , 1 , adapter , ui.SOURCE_IMAGE_WIDTH , ui.SOURCE_IMAGE_HEIGHT-opts_top_title.outHeight  , 0, null , 0 , -1, Gravity.LEFT,0,opts_top_title.outHeight, 0, 0, null , null);
		lv_time.setDivider(new ColorDrawable(Color.argb(128, 88, 88, 88)));
		lv_time.setDividerHeight((int)(1*ui.scaleH));
		
		setListViewParam(lv_time);
		
		// when the touch ends, restore the original background of every row
		lv_time.setOnTouchListener(new ListView.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					// getCount is the adapter's row count and can exceed the number of attached
					// rows; getChildAt returns null past the attached ones, which the null check
					// skips.
					for(int i=0;i<lv_time.getCount();i++)
					{
						v=lv_time.getChildAt(i);
						if(v!=null)
						{
							MyBaseAdapter.ViewHolder vh=(MyBaseAdapter.ViewHolder)v.getTag();
							if(vh!=null)
							{
								// Slot 2 is the row's touch image built in myView_create, the same
								// view the row click listener is attached to.
								ImageView iv=(ImageView)vh.v[2];
								ui.setOrigBackground(iv);
							}
						}
					}
				}
				return false;
			}});
		// Scrolls so the currently chosen date row is visible when the screen opens.
		lv_time.setSelection(my.chooseLogDatePos);
	}
	
	@Override void myChangeView(boolean landscape) 
	{
		reCreateView();
	}
	
	@Override 
	void myDestroy()
	{
		
	}
	
	class getConnectionLogData extends LoadUrl
	{
		int ret = -1 ;
		public getConnectionLogData()
		{
			super(context, null , true, true , MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE); 
		}
		public int callLoading()
		{
			// Sends the stored username, password, encryption flag and the "connectionlog" type to
			// the URL.LOG_DATA address, and keeps the parser's status as the loader result.
			ret = my.xml.parseLogData(getUrl(URL.LOG_DATA), my.username , my.passwd , "connectionlog" ,my.encrypted_connection_flag , isPhone ); 
			return ret;
		}
		public void callBack()
		{
			Velbetor_UI.changeUi(activity, context, A4_LogInfo_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
		}
		public void callStatus(int status)
		{
			
		}
	}	
	
	
	
	public class log_info_list_adapter_v extends MyBaseAdapter 
	{
		/**
		 * setData sets both counts from the same length, so the else branch in myView_setting is
		 * reached only if a position beyond that length is bound; the initial 5 is overwritten in
		 * the constructor.
		 */
		private int realCount=0;
		private int count=5;
		private List<String> uiDate = new ArrayList<String>();
		private List<Integer> num = new ArrayList<Integer>();
		
		private BitmapFactory.Options opts_log_date_list;
		Drawable log_date_list1 ;
		Drawable log_date_list2 ;
		
		public log_info_list_adapter_v() 
		{	
			super(context, R.layout.velbetor , R.id.velbetor_layout );
			
			setData();
			opts_log_date_list=ui.getImageWH(R.drawable.log_date_list1, false);
			log_date_list1 = ui.readBitmapDrawableForWR(R.drawable.log_date_list1);
			log_date_list2 = ui.readBitmapDrawableForWR(R.drawable.log_date_list2);
		}
		
		public void setData()
		{
			count=my.xml.connectionlogDate.uiDate.getLength();
			// uiDate and num are parallel lists: index i gives the date text and its record count
			// for row i.
			uiDate = my.xml.connectionlogDate.uiDate.getObj();
			num = my.xml.connectionlogDate.num.getObj();
			realCount=count;
		}
	
		public int getCount(){return count;}
		
		public void myView_create(ViewHolder holder , int position) 
		{
			
			// Slots are the row frame, the date label, the touch image and the check mark;
			// myView_setting and the touch listener rely on this order.
			holder.v =new View[4];
			holder.v[0] = ui.createFrameLayout( holder.main  , 0 , opts_log_date_list.outWidth , opts_log_date_list.outHeight , Gravity.LEFT , 0 , 0 ,0 ,0);
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0] , 0 ,"", 30 ,ViewGroup.LayoutParams.WRAP_CONTENT , opts_log_date_list.outHeight-5, Color.BLACK , Gravity.LEFT|Gravity.CENTER , Gravity.CENTER_VERTICAL|Gravity.LEFT , 40, 0, 0, 0); 
			holder.v[2] = ui.createImageView((FrameLayout) holder.v[0] , 0 , R.drawable.log_date_list1 , R.drawable.log_date_list2, 0 , 0 , 1 , Gravity.LEFT, 0 , 0, 0 , 0 , null);
			holder.v[3] = ui.createImageView((FrameLayout) holder.v[0]  , 0 , R.drawable.log_date_check , 0 , 0 , 0 , 1 , Gravity.CENTER|Gravity.RIGHT, 0 , 0, 30 , 0 , null);
	
		}
		
		public void myView_setting(ViewHolder holder , int position) 
		{
			ImageView iv = 	((ImageView)holder.v[2]);
			TextView tv = (TextView) holder.v[1];
			ImageView cb = (ImageView) holder.v[3];
			
			if(position<realCount)
			{
				// For example, a uiDate entry "Mon" with a num entry of 12 shows "Mon ( 12
				// records)".
				tv.setText(uiDate.get(position)+" "+"( "+num.get(position)+" records)");
				ui.changeTouchIcon(iv, log_date_list1 , null , log_date_list2 , null);
				
				if(my.chooseLogDatePos==position)
					cb.setVisibility(View.VISIBLE);
				else
					cb.setVisibility(View.GONE);
				
				// A fresh listener is set on every bind because recycled rows must report their
				// current position, not the one they were first built for.
				iv.setOnClickListener(new log_listener(position));
			}
			else
			{
				ui.changeTouchIcon(iv, null , null , null , null);
				cb.setVisibility(View.GONE);
			}
		}
		class log_listener implements OnClickListener
		{
			int pos;
			log_listener(int pos)
			{
				this.pos = pos;
			}
			
			public void onClick(View v)
			{
				// Order matters: the choice is stored first so that the rebuild below draws the
				// check mark on the newly chosen row.
				my.chooseLogDatePos=pos;
				adapter.setData();
				adapter.notifyDataSetInvalidated();
				new getConnectionLogData();
			}
		}
	}
}
