/*
 * Shows the connection-log entries for the chosen date as a two-column table of time and message.
 * The screen is stacked top to bottom: title bar, a date button showing the chosen date and its
 * record count, a header bar with column titles, then the list. Each part's top offset is the sum
 * of the image heights above it. Tapping the date button opens A4_LogInfoDetail_Activity to pick
 * another date, and the title bar's back action goes to A1_List_Activity.
 */
package com.velbetor.apc;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.Globals;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A4_LogInfo_Activity extends KeyEventActivity 
{	
	log_info_list_adapter_v adapter;
	private Velbetor_UI.CustomListView lv;
	BitmapFactory.Options opts_info_top_f ;
	
	BitmapFactory.Options opts_top_title;

	BitmapFactory.Options opts_log_date;
	TextView tv_date;
	
	/**
	 * Width in source-image units of the time column; the header labels and the row text views all
	 * use it to line up the two columns.
	 */
	int left_width=158;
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
		opts_log_date=ui.getImageWH(R.drawable.log_date_btn1, false);
		opts_info_top_f=ui.getImageWH(R.drawable.log_top_f, false);
		
		createTopLayout();
		
		ui.titleSetOnClick(null , null , new OnClickListener(){
			public void onClick(View v) 
			{
				Velbetor_UI.changeUi(activity, context, A1_List_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
			}}, null);
		
		main.setBackgroundColor(Color.WHITE);		
		
		ImageView iv_date = ui.createImageView( R.drawable.log_date_btn1, R.drawable.log_date_btn2 , 0 , 0 ,1 , new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Velbetor_UI.changeUi(activity, context,A4_LogInfoDetail_Activity.class , Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
			}});	
		ui.ViewAddToFrameLayout(main , iv_date ,  0 ,0 ,opts_log_date.outWidth,opts_log_date.outHeight,Gravity.TOP,0,opts_top_title.outHeight,0,0 ,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH );
		
		tv_date = ui.createTextView(main , 0,  "" , 30 , opts_log_date.outWidth , opts_log_date.outHeight , Color.BLACK , Gravity.CENTER , Gravity.TOP , 0,opts_top_title.outHeight,0,0);
		// Reads the date and count at my.chooseLogDatePos from the same lists the detail screen
		// lists, e.g. "Mon (12 records)".
		tv_date.setText(my.xml.connectionlogDate.uiDate.getData(my.chooseLogDatePos)+" ("+my.xml.connectionlogDate.num.getData(my.chooseLogDatePos)+" records)");

		ui.createFrameLayout( main  , R.drawable.log_top_f , 0 , 0 , Gravity.TOP , 0 , opts_top_title.outHeight + opts_log_date.outHeight ,0 ,0);

		ui.createTextView(main, 0, getString(R.string.log_date_title_str), 30, left_width-0, opts_info_top_f.outHeight , Color.WHITE , Gravity.CENTER , Gravity.LEFT , 0 , opts_top_title.outHeight + opts_log_date.outHeight , 0 , 0 );
		ui.createTextView(main , 0 ,  getString(R.string.log_msg_title_str), 30, ui.SOURCE_IMAGE_WIDTH-left_width-0, opts_info_top_f.outHeight , Color.WHITE , Gravity.CENTER , Gravity.LEFT , left_width , opts_top_title.outHeight + opts_log_date.outHeight , 0 , 0 );
		
		adapter=new log_info_list_adapter_v();
		// Height is what remains below the three stacked images; for example, with a source height
		// of 1280 and image heights 100, 80 and 60, the list is 1040 tall and starts at offset
		// 240.
		lv=ui.createListView(main, null , null , 1 , adapter , ui.SOURCE_IMAGE_WIDTH , ui.SOURCE_IMAGE_HEIGHT-(opts_top_title.outHeight + opts_log_date.outHeight + opts_info_top_f.outHeight)  , 0, null , 0 , -1, Gravity.LEFT,0,
				opts_top_title.outHeight + opts_log_date.outHeight + opts_info_top_f.outHeight,0, 0, null , null);
		
		setListViewParam(lv);
	}
	
	@Override void myChangeView(boolean landscape) 
	{
		reCreateView();
	}
	
	@Override 
	void myDestroy()
	{
		
	}

	
	public class log_info_list_adapter_v extends MyBaseAdapter 
	{
		private Spanned xx;
		private int realCount=0;

		private int count=5;
		
		private BitmapFactory.Options opts_info_form ;
		private Drawable info_form1 ;
		private Drawable info_form2 ;
		
		public log_info_list_adapter_v() 
		{	
			super(context, R.layout.velbetor, R.id.velbetor_layout );
			
			setData();
			opts_info_form=ui.getImageWH(R.drawable.log_form1_big, false);
			
			info_form1 = ui.readBitmapDrawableForWR(R.drawable.log_form1_big);
			info_form2 = ui.readBitmapDrawableForWR(R.drawable.log_form2_big);
		}
		
		public void setData()
		{
			// The entry count is the first element of connectionlogData.total. For example, a
			// total of 4 gives 9 rows, of which rows 4 to 8 are blank.
			realCount=my.xml.connectionlogData.total.getData(0);
			// always show at least 9 rows, padding with empty ones
			count=realCount>=9?realCount:9;
		}
	
		public int getCount(){return count;}
		
		public void myView_create(ViewHolder holder , int position) 
		{
			
			holder.v =new View[3];
			
			holder.v[0] = ui.createFrameLayout( holder.main  , 0 , ViewGroup.LayoutParams.MATCH_PARENT , opts_info_form.outHeight , Gravity.LEFT , 0 , 0 ,0 ,0);
			holder.v[1] = ui.createTextView((FrameLayout) holder.v[0] , 0 ,"", 25 ,left_width , opts_info_form.outHeight-5, Color.BLACK , Gravity.CENTER , Gravity.LEFT|Gravity.CENTER , 0, 0, 0, 0); 
			// The message column starts 50 units past the time column, so its width subtracts both
			// left_width and that gap: with left_width 158, it starts at 208.
			holder.v[2] = ui.createTextView((FrameLayout) holder.v[0] , 0 ,"", 25 ,ui.SOURCE_IMAGE_WIDTH-left_width - 50, opts_info_form.outHeight-5, Color.BLACK , Gravity.LEFT | Gravity.CENTER , Gravity.LEFT|Gravity.CENTER , left_width + 50, 0, 0, 0); 
			
		}
		
		public void myView_setting(ViewHolder holder , int position) 
		{
			TextView tv_time = ((TextView)holder.v[1]);
			TextView tv_msg = ((TextView) holder.v[2]);
			
			// Even rows use info_form1 and odd rows info_form2. This also applies to padding rows,
			// so the stripes continue past the real entries.
			if(position%2==0)
				holder.v[0].setBackgroundDrawable(info_form1);
			else
				holder.v[0].setBackgroundDrawable(info_form2);			
			
			if(position<realCount)
			{
				tv_time.setText(my.xml.connectionlogData.time.getData(position));
				// Messages are treated as HTML, so their markup is rendered as styled text instead
				// of shown literally.
				xx=Html.fromHtml(my.xml.connectionlogData.message.getData(position));
				tv_msg.setText(xx);
			}
			else
			{
				// Holders are reused, so padding rows must clear their text or they would keep a
				// previous entry's time and message.
				tv_time.setText("");		
				tv_msg.setText("");		

			}
		}
	}
}
