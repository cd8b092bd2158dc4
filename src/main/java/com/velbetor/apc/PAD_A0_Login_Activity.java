/*
 * Tablet login screen. myCreateView clears leftover push notification state and builds a scaled
 * form filled in from MyData, with an HTTPS checkbox that switches the default port. It also adds
 * a hidden full-screen loading animation, then logs in at once if all four stored fields are
 * non-empty. login checks the fields, shows the animation and creates the nested task. That task
 * copies the form into MyData and saves it, fetches the access point list and client info, then
 * registers for push and opens PAD_integrate_Activity. On the failure statuses it handled, it
 * hides the animation and restores the previous values.
 */
package com.velbetor.apc;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tools.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import velbetor.lib.LoadUrl;
import velbetor.lib.MyGCM;
import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

public class PAD_A0_Login_Activity extends KeyEventActivity{

	EditText et_username;
	EditText et_passwd;
	EditText et_ip;
	EditText et_port;
	ImageView ib_login;
	FrameLayout animLayout;
	AnimationDrawable ad;
	/**
	 * Never changed in the code shown, so stored registration ids other than the current one are
	 * always sent in callBack.
	 */
	boolean manual_connect_f = true;
	/**
	 * Frames of the looping loading animation, each shown for 250 ms.
	 */
	final int ANIMATION_ICON[] = {
		R.drawable.start1,
		R.drawable.start2,
		R.drawable.start3,
		R.drawable.start4
	};
	/**
	 * Snapshot of the HTTPS setting taken when the view is built; the checkbox listener compares
	 * against it to decide whether to bring back the stored port.
	 */
	boolean encrypted_connection_flag = false;

	void mySetOrientationBeforeCreateView(){
		super.setOrientation();
		super.mySetOrientationBeforeCreateView();
	}
	
	void myCreateView(){
		int obj_width = 300;
		int obj_height = 55;
		int idcount = 1;
		//remove GCM message view
		if (my.gcm_msgView != null){
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
			wm.removeView(my.gcm_msgView);
			my.gcm_msgView = null;
		}
		my.gcm_msgArray.clear();
		my.gcm_msgDateArray.clear();
		//turn GCM off when there is no MAC address
		WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String mac = info.getMacAddress();
		// No MAC address turns push off for the whole process, because GCM_Switch is static.
		if (mac == null){
			MyData.GCM_Switch = false;
		}
		// Example: a scaleFont of 1.5 gives (int)(30.0 * 1.5) = 45.
		MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE = (int)(30.0 * ui.scaleFont);
		Unity.setNotification(this, PAD_A0_Login_Activity.class, 0, 0, "", "", 0, true);
        if (my.gcm_pushActivity != null){
        	if (my.gcm_pushActivity.isFinishing() == false)
        		my.gcm_pushActivity.finish();
        }
        GCMIntentService.updateWidget(context, 0);
        
		main.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.index_bg_for_pad));
		// The top margin of top_height/scaleH is cancelled by the negative margin given to the
		// inner frame below, so the content starts at the top of the scroll area.
		ScrollView sv = ui.createScrollView(main, 0, MATCH_PARENT, MATCH_PARENT, Gravity.TOP|Gravity.LEFT, 0, (int)(ui.top_height/ui.scaleH), 0, 0);
		sv.setVerticalScrollBarEnabled(false);
		// Lifting a finger anywhere in the scroll view resets the login button's pressed image;
		// returning false lets scrolling go on normally.
		sv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP ){
					ui.setOrigBackground(ib_login);
	            }
				return false;
			}
		});
		// setOverScrollMode exists only from API level 9, hence the check for greater than 8.
		if (Build.VERSION.SDK_INT > 8)
			sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LinearLayout linearLayout = ui.createLinearLayoutForSV(sv);
		FrameLayout scrollFrameLayout = ui.createFrameLayoutForSVLL(linearLayout, 0, MATCH_PARENT, (int)(ui.SOURCE_IMAGE_HEIGHT*1.5), Gravity.TOP|Gravity.LEFT, 0, 
			(int)(-ui.top_height/ui.scaleH), 0, 0, 
			null, null);

		ImageView iv_logo = ui.createImageView(
			scrollFrameLayout, 2, R.drawable.velbetor_logo, 0, 0, 0, 0, 
			Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,
			90, 0, 0, 
			null);
		FrameLayout loginLayout = ui.createFrameLayout(
			scrollFrameLayout, R.drawable.login_bg_for_pad, 0, 0, Gravity.LEFT, 0, 0, 0, 0);
		ui.relativeView(iv_logo, loginLayout, 0, 0, 0, 20);
		
		TextView tv_username = ui.createTextView(
			loginLayout, 0, getString(R.string.username), 30, obj_width, obj_height, Globals.LOGIN_STR_COLOR, 
			Gravity.CENTER, Gravity.TOP|Gravity.LEFT, 50, 50, 										
			0, 0);
 		et_username = ui.createEditText(
			loginLayout, R.drawable.login_typebox, my.username, 0, "", 30, obj_width, obj_height, 
			Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0,
			33,
            33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI,
            null);
		// The ids 1 to 4 are given in order so that the focus chain set at the end of myCreateView
		// can link the fields; they must be set before that.
		et_username.setId(idcount++);
		ui.relativeView(tv_username, et_username, 0, 0, 0, 1);
		
		TextView tv_passwd = ui.createTextView(
			loginLayout, 0, getString(R.string.passwd), 30, obj_width, obj_height, Globals.LOGIN_STR_COLOR, 
			Gravity.CENTER, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100, 										
			0, 0);
		et_passwd = ui.createEditText(
			loginLayout, R.drawable.login_typebox, my.passwd, 0, "", 30, obj_width, obj_height, 
			Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0,
			33,
            33, true, EditorInfo.IME_FLAG_NO_EXTRACT_UI,
            null);
		et_passwd.setId(idcount++);
		ui.relativeView(et_username, tv_passwd, 0, 0, 0, 10);
		ui.relativeView(tv_passwd, et_passwd, 0, 0, 0, 1);

		TextView tv_ip = ui.createTextView(
			loginLayout, 0, getString(R.string.domain), 30, obj_width, obj_height, Globals.LOGIN_STR_COLOR, 
			Gravity.CENTER, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100, 										
			0, 0);
		et_ip = ui.createEditText(
			loginLayout, R.drawable.login_typebox, my.userDomain, 0, "", 30, obj_width, obj_height,
			Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 
			33,
            33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI,
            null);
		et_ip.setId(idcount++);
		ui.relativeView(tv_username, tv_ip, 0, 0, 20, 0);
		ui.relativeView(tv_ip, et_ip, 0, 0, 0, 1);
		
		TextView tv_port = ui.createTextView(
			loginLayout, 0, getString(R.string.port), 30, obj_width, obj_height, Globals.LOGIN_STR_COLOR, 
			Gravity.CENTER, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100, 										
			0, 0);
		et_port = ui.createEditText(
			loginLayout, R.drawable.login_typebox, my.port, 0, "", 30, obj_width, obj_height, 
			Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 
			33,
			33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI,
			null);
		et_port.setId(idcount++);
		ui.relativeView(et_ip, tv_port, 0, 0, 0, 10);
		ui.relativeView(tv_port, et_port, 0, 0, 0, 1);
		// The port field is narrowed to 60% width: 300 * 0.6 = 180.
		ui.reSetUiPosition_scale(et_port, 0, (int)(obj_width*0.6f), obj_height, 96, 0, 0, 0, 0, 0);
		
		TextView tv_https = ui.createTextView(
			loginLayout, 0, "HTTPS", 28, 90, obj_height, Color.BLACK, 
			Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0, 0, 										
			0, 0);
		ui.relativeView(et_port, tv_https, 0, 0, 5, 0);
		ui.reSetUiPosition_scale(tv_https, 0, 0, 0, 4, 0, 0, 222, 0, 0);

		encrypted_connection_flag = my.encrypted_connection_flag;
		BitmapFactory.Options opts_checkbox = ui.getImageWH(R.drawable.checkbox2_for_pad, false);
		CheckBox cb_https = ui.createCheckBox(
			loginLayout, R.drawable.checkbox1_for_pad, R.drawable.checkbox2_for_pad,
			my.encrypted_connection_flag, true, true, 
			opts_checkbox.outWidth, opts_checkbox.outHeight, 0, 0, 0, 0,
			0, 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the shared flag at once, so the choice is stored at the next login
					// even if the port text is not touched.
					my.encrypted_connection_flag = !my.encrypted_connection_flag;
					//if port is null or "", then encrypted ? et_port set Globals.DEFAULT_HTTPS_PORT : et_port set Globals.DEFAULT_HTTP_PORT
					if (my.port.equals("") || my.port.length() == 0){
						if (my.encrypted_connection_flag)
							et_port.setText(Globals.DEFAULT_HTTPS_PORT);
						else
							et_port.setText(Globals.DEFAULT_HTTP_PORT);
					}else{
						//restore memory port.
						if (my.encrypted_connection_flag == encrypted_connection_flag)
							et_port.setText(my.port);
						else{
							if (my.encrypted_connection_flag)
								et_port.setText(Globals.DEFAULT_HTTPS_PORT);
							else
								et_port.setText(Globals.DEFAULT_HTTP_PORT);
						}
					}
				}
			});
		ui.relativeView(et_port, cb_https, 0, 0, 80, 0);
		ui.reSetUiPosition_scale(cb_https, 0, 0, 0, 4, 0, 0, 235, 0, 0);
		
		//loginlayout
		ib_login = ui.createImageView(
			loginLayout, 0, R.drawable.login_btn1, R.drawable.login_btn2, 0, 0, 1, 
			Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 
			0, 0, 5, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login();
					}
				});
		BitmapFactory.Options opts_login_btn = ui.getImageWH(R.drawable.login_btn1, false);
		// The button is scaled to 70% of its image width at full image height.
		ui.reSetUiPosition_scale(ib_login, 0, (int)(opts_login_btn.outWidth*0.7), opts_login_btn.outHeight, 96, 0,  0, 0, 0, 0);

		//main layout
		animLayout = ui.createFrameLayout(main, 0, MATCH_PARENT, MATCH_PARENT, Gravity.CENTER, 0, 0, 0, 0);
		animLayout.setBackgroundColor(Color.rgb(209, 238, 241));
		animLayout.setVisibility(View.GONE);

		//animation
		ad = new AnimationDrawable();
		for (int frameIndex = 0; frameIndex < ANIMATION_ICON.length; ++frameIndex)
			ad.addFrame(ui.readBitmapDrawableForWR(ANIMATION_ICON[frameIndex]), 250);
		ad.setOneShot(false);
		BitmapFactory.Options opts_anim = ui.getImageWH(ANIMATION_ICON[0], false);
		ImageView iv_anim = new ImageView(context);
		ui.ViewAddToFrameLayout(animLayout, iv_anim, 0, 0, opts_anim.outWidth, opts_anim.outHeight, 
			Gravity.CENTER, 0, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		iv_anim.setBackgroundDrawable(ad);
		// Starting is posted so that it runs after the view is attached; started earlier, the
		// animation would not run.
		iv_anim.post(new Runnable() {
			@Override
			public void run() {
				ad.start();
			}
		});
		
		//auto login when all fields are stored
		if ((my.userDomain.length() != 0 
		&& my.port.length() != 0 
		&& my.username.length() != 0 
		&& my.passwd.length() != 0)){
			login();
		}
		
		//IME button
		et_username.setNextFocusDownId(et_passwd.getId());
		et_passwd.setNextFocusDownId(et_ip.getId());
		et_ip.setNextFocusDownId(et_port.getId());
	}

	/**
	 * Stops at the first empty field in the order username, password, address, port, shows its
	 * message and focuses it, and starts no request.
	 */
	void login(){
		if(et_username.getText().toString().length() == 0){
			ShowMsgDialog2(getString(R.string.ALM_ACCOUNT_INVALID));
			et_username.requestFocus();
		}else if(et_passwd.getText().toString().length() == 0){
			ShowMsgDialog2(getString(R.string.ALM_PASSWORD_INVALID));
			et_passwd.requestFocus();
		}else if(et_ip.getText().toString().length() == 0){
			ShowMsgDialog2(getString(R.string.ALM_ADDRESS_INVALID));
			et_ip.requestFocus();
		}else if(et_port.getText().toString().length() == 0){
			ShowMsgDialog2(getString(R.string.ALM_PORT_INVALID));
			et_port.requestFocus();
		}else{
			InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so that it does not cover the loading animation.
			imm.hideSoftInputFromWindow(et_port.getWindowToken(), 0);
			
			animLayout.setVisibility(View.VISIBLE);
			new login();
		}
	}
	
	class login extends LoadUrl{		
		int ret = 0;
		String tmpIp="";
		String tmpPort="";
		String tmpAccount="";
		String tmpPasswd="";
		
		public login() {
			super(context, null, true, false, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}
		
		/**
		 * Saves the previous values so restoreConf can roll back. It then copies the form into
		 * MyData and saves it before the server has answered, so a failure needs restoreConf to
		 * undo the save.
		 */
		void rememberField(){
			tmpIp = my.userDomain;
			tmpPort = my.port;
			tmpAccount = my.username;
			tmpPasswd = my.passwd;
			
			my.userDomain = et_ip.getText().toString();
			my.port = et_port.getText().toString();
			my.username = et_username.getText().toString();
			my.passwd = et_passwd.getText().toString();
			
			my.restorePref(context);
		}
		
		/**
		 * Puts back the values saved by rememberField and writes them to preferences again.
		 */
		void restoreConf(){
			my.userDomain = tmpIp;
			my.port = tmpPort;
			my.username = tmpAccount;
			my.passwd = tmpPasswd;
			
			my.restorePref(context);
		}
		
		/**
		 * Picks the first entry whose position is not -1, -2 or -3. Positions [-1, -2, 5] give 2;
		 * if none qualifies, chooseApPos ends equal to the list length.
		 */
		void checkListPos(){
			my.chooseApPos = 0;
			for(my.chooseApPos=0;
			my.chooseApPos<my.xml.aplist.status.getLength();
			my.chooseApPos++){
				int value = my.xml.aplist.position.getData(my.chooseApPos);
				if (value!=-1 && 
					  value!=-2 && 
					  value!=-3)		{
					break;
				}
			}
		}
		
		@Override
		public int callLoading() {
			// Any exception while setting up push turns push off for the rest of the process, and
			// the login still goes ahead.
			if (MyData.GCM_Switch){
				try{
					new MyGCM(context, null);
				}catch(Exception e){
					MyData.GCM_Switch = false;
					e.printStackTrace();
				}
			}
			my.initVar();

			rememberField();
			ret = my.xml.parseAplist(
				getUrl(KeyEventActivity.URL.AP_LIST), my.username, my.passwd, "ap_list",
				isPhone, my.encrypted_connection_flag);
			// Client info is fetched only on 200 with a first sn value above 0. A 200 with an
			// empty sn list returns 200 without fetching it, and any other status is returned
			// unchanged.
			if (ret == 200){
				if (my.xml.aplist.sn.getLength()>0){
					if( my.xml.aplist.sn.getData(0) > 0){
						//check position is ok, or not ok then find out suit list pos.
						checkListPos();
						ret = my.xml.parseClientInfo(getUrl(KeyEventActivity.URL.CLIENT_INFO), my.username, my.passwd, "ap_clients", my.encrypted_connection_flag);
					}
				}
			}
			return ret;
		}
		
		/**
		 * Push errors are caught, so this always ends by switching to PAD_integrate_Activity.
		 */
		public void callBack()	{		
			if (MyData.GCM_Switch){
				MyGCM.setRegistered(context, getPushUrl(true), true, my.username, my.passwd);
				String regId = MyGCM.getRegId(context);
				if (regId.equals("") == false){
					try{
						boolean write_f = true;
						String line;
						// A file named after the package at the external storage root, holding one
						// registration id per line.
						File GCMFile = new File(Environment.getExternalStorageDirectory(), "/"+context.getPackageName());
						if (GCMFile.isDirectory()){
							GCMFile.delete();
							GCMFile.createNewFile();
						}
						if (GCMFile.exists()){
							BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(GCMFile)));
							try{
								// A line equal to the current id stops it being appended again;
								// every other line is URL-encoded and sent to the push URL built
								// with false. Example: file "A\nB" with current id "B" sends A and
								// appends nothing.
								while ((line = br.readLine()) != null){
									if (line.equals(regId)){
										write_f = false;
										continue;
									}
									if (manual_connect_f){
										MyGCM.sendHTTP(getPushUrl(false)+URLEncoder.encode(line, "UTF-8"), my.username, my.passwd);
									}
								}
							}finally{
								br.close();
							}
						}
						if (write_f){
							// Append mode keeps the ids already in the file.
							FileWriter fw = new FileWriter(GCMFile, true);
							fw.append(regId+"\n");
							fw.close();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			Velbetor_UI.changeUi(activity, context, PAD_integrate_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
		}
		
		/**
		 * Only these statuses hide the animation and undo the saved fields; any other status
		 * leaves both as they are here.
		 */
		public void callStatus(int status)	{
			switch(status){
			case NO_ACCOUNT:
			case HTTP_BAD_REQUEST:
				animLayout.setVisibility(View.GONE);
				restoreConf();
				break;
			case CONNECT_TIMEOUT:
				animLayout.setVisibility(View.GONE);
				restoreConf();
				break;
			}
		}
	}
	
	void myChangeView(boolean is_landscape){
	}
	
	void myStart(){
	}

	void myRestart(){
	}

	void myResume(){
	}

	void myPause(){
	}

	void myStop(){
	}

	/**
	 * The animation was set to loop, so it must be stopped explicitly when the screen is
	 * destroyed.
	 */
	void myDestroy(){
		if (ad != null)
			ad.stop();
	}
}
