/*
 * Builds the login screen, with fields for username, password, domain and port plus an HTTPS
 * checkbox, all filled from the shared `my` object. It then runs the inner `login` loader, which
 * copies the typed fields into `my`, fetches the AP list and, on success, registers for push
 * messages before moving to `A1_List_Activity`. A full-screen animation overlay blocks input while
 * the loader runs. The failure statuses handled in `callStatus` hide the overlay again and put the
 * previous field values back into `my`. When all four stored values are non-empty, login starts on
 * its own as soon as the view is built.
 */
package com.velbetor.apc;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

public class A0_Login_Activity extends KeyEventActivity {
	EditText et_username;
	EditText et_passwd;
	EditText et_ip;
	EditText et_port;
	
	/**
	 * Always true in the shown code, so `callBack` sends a request for every other registration id
	 * found in the id file.
	 */
	boolean manual_connect_f = true;
	
	ImageView ib_login;
	FrameLayout animLayout;

	AnimationDrawable ad;
	/**
	 * Frames of the loading animation, each shown for 250 ms and looped while the overlay is
	 * visible.
	 */
	final int[] ANIMATION_ICON = {
		R.drawable.start1,
		R.drawable.start2,
		R.drawable.start3,
		R.drawable.start4};
	
	/**
	 * Value of `my.encrypted_connection_flag` when the screen opened; the HTTPS checkbox compares
	 * against it to decide whether to bring back the saved port.
	 */
	boolean encrypted_connection_flag = false;
	
	@Override
	void mySetOrientationBeforeCreateView() {
		setOrientation();
		super.mySetOrientationBeforeCreateView();
	}
	
	@Override
	void myCreateView() {
		// Removes any floating push-message view and clears the queued messages and their dates
		// before the login screen is shown.
		if (my.gcm_msgView != null) {
			WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(my.gcm_msgView);
			my.gcm_msgView = null;
		}
		my.gcm_msgArray.clear();
		my.gcm_msgDateArray.clear();
		
		WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String mac = info.getMacAddress();
		// With no MAC address, push is switched off, so both `callLoading` and `callBack` skip all
		// `MyGCM` work.
		if (mac == null) {
			MyData.GCM_Switch = false;
		}
		// Progress text scales with the font factor; for example, `scaleFont` 1.5 gives 30 × 1.5 =
		// 45.
		MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE = (int) (30.0*ui.scaleFont);
		
		Unity.setNotification(this, A0_Login_Activity.class, 0, 0, "", "", 0, true);
		if (my.gcm_pushActivity != null && !my.gcm_pushActivity.isFinishing()) {
			my.gcm_pushActivity.finish();
		}
		GCMIntentService.updateWidget(context, 0);
		main.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.index_bg));
		
		// The scroll view is pushed down by `top_height/scaleH`, and the frame inside it gets the
		// negative of that margin, so the two offsets cancel for the scrolled content.
		ScrollView sv = ui.createScrollView(main, 0, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, (int)(ui.top_height/ui.scaleH), 0, 0);
		sv.setVerticalScrollBarEnabled(false);
		// On finger-up this resets the login button to its normal image, so a press that turned
		// into a scroll does not leave it highlighted. Returning false lets scrolling go on.
		sv.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				 switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					ui.setOrigBackground(ib_login);
					break;
				 }
				return false;
			}
		});
		// `setOverScrollMode` only exists from API level 9.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		LinearLayout linearLayout = ui.createLinearLayoutForSV(sv);
		FrameLayout scrollFrameLayout = ui.createFrameLayoutForSVLL(linearLayout, 0, MATCH_PARENT, (int)(ui.SOURCE_IMAGE_HEIGHT*1.5), Gravity.TOP | Gravity.LEFT, 0, (int)(-ui.top_height/ui.scaleH), 0, 0, null, null);
		
		ImageView iv_logo = ui.createImageView(scrollFrameLayout, 2, R.drawable.velbetor_logo, 0, 0, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0, null);
		FrameLayout loginLayout = ui.createFrameLayout(scrollFrameLayout, R.drawable.login_bg, 0, 0, Gravity.LEFT, 0, 0, 0, 0);
		ui.relativeView(iv_logo, loginLayout, 0, 0, 0, 5);
		
		TextView tv_username = ui.createTextView(loginLayout, 0, getString(R.string.username), 30, 0, 0, Globals.LOGIN_STR_COLOR, Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100, 0, 0);
		et_username = ui.createEditText(loginLayout, R.drawable.login_typebox, my.username, 0, "", 30, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 33, 33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI, null);
		ui.relativeView(tv_username, et_username, 0, 0, 0, 50);
		
		TextView tv_passwd = ui.createTextView(loginLayout, 0, getString(R.string.passwd), 30, 0, 0, Globals.LOGIN_STR_COLOR, Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100, 0, 0);
		et_passwd = ui.createEditText(loginLayout, R.drawable.login_typebox, my.passwd, 0, "", 30, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 33, 33, true, EditorInfo.IME_FLAG_NO_EXTRACT_UI, null);
		ui.relativeView(et_username, tv_passwd, 0, 0, 0, 10);
		ui.relativeView(tv_passwd, et_passwd, 0, 0, 0, 50);
		
		TextView tv_ip = ui.createTextView(loginLayout, 0, getString(R.string.domain), 30, 0, 0, Globals.LOGIN_STR_COLOR, Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100, 0, 0);
		et_ip = ui.createEditText(loginLayout, R.drawable.login_typebox, my.userDomain, 0, "", 30, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 33, 33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI, null);
		ui.relativeView(et_passwd, tv_ip, 0, 0, 0, 10);
		ui.relativeView(tv_ip, et_ip, 0, 0, 0, 50);
		
		
		// The natural size of the input box image sizes the port field to 55% of its width. For
		// example, a 400 px wide box gives a 220 px port field, leaving room for the HTTPS label
		// and checkbox.
		BitmapFactory.Options opts_login_typebox = ui.getImageWH(R.drawable.login_typebox, false);
		int obj_width = opts_login_typebox.outWidth;
		int obj_height = opts_login_typebox.outHeight;
		TextView tv_port = ui.createTextView(loginLayout, 0, getString(R.string.port), 30, 0, 0, Globals.LOGIN_STR_COLOR, Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100, 0, 0);
		et_port = ui.createEditText(loginLayout, R.drawable.login_typebox, my.port, 0, "", 30, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, 33, 33, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI, null);
		ui.relativeView(et_ip, tv_port, 0, 0, 0, 10);
		ui.relativeView(tv_port, et_port, 0, 0, 0, 50);
		ui.reSetUiPosition_scale(et_port, 0, 0, 0, Gravity.LEFT, Gravity.TOP | Gravity.LEFT, 57, 0, 0, 0);
		ui.reSetUiPosition_scale(et_port, 0, (int)(obj_width*0.55f), obj_height, 104, 0, 0, 0, 70, 0);
		
		TextView tv_https = ui.createTextView(loginLayout, 0, "HTTPS", 28, 100, obj_height, Color.BLACK, Gravity.CENTER, 0, 0, 0, 0, 0);
		ui.relativeView(et_port, tv_https, 0, 0, 5, 0);
		ui.reSetUiPosition_scale(tv_https, 0, 0, 0, 4, 0, 0, 525, 0, 0);
		
		encrypted_connection_flag = my.encrypted_connection_flag;
		BitmapFactory.Options opts_checkbox = ui.getImageWH(R.drawable.checkbox2, false);
		// Each click flips `my.encrypted_connection_flag` and rewrites the port box. If no port is
		// saved, it shows the default port for the new scheme. If the flag is back to its value at
		// screen open, it shows the saved port; otherwise it shows the default. For example, with
		// saved port 8080 and HTTPS off, ticking shows the default HTTPS port and unticking brings
		// back 8080.
		CheckBox cb_https = ui.createCheckBox(loginLayout, R.drawable.checkbox1, R.drawable.checkbox2, my.encrypted_connection_flag, true, true, opts_checkbox.outWidth, opts_checkbox.outHeight, 0, 0, 0, 0, 0, new View.OnClickListener() {
			public void onClick(View v) {
				my.encrypted_connection_flag = !my.encrypted_connection_flag;
				if (my.port.equals("") == true || my.port.length() == 0) {
					if (my.encrypted_connection_flag == true) {
						et_port.setText(Globals.DEFAULT_HTTPS_PORT);
					} else {
						et_port.setText(Globals.DEFAULT_HTTP_PORT);
					}
				} else {
					if (my.encrypted_connection_flag == encrypted_connection_flag) {
						et_port.setText(my.port);
					} else {
						if (my.encrypted_connection_flag == true) {
							et_port.setText(Globals.DEFAULT_HTTPS_PORT);
						} else {
							et_port.setText(Globals.DEFAULT_HTTP_PORT);
						}
					}
				}
			}
		});
		ui.relativeView(et_port, cb_https, 0, 0, 105, 0);
		ui.reSetUiPosition_scale(cb_https, 0, 0, 0, 4, 0, 0, 535, 0, 0);
		
		ib_login = ui.createImageView(loginLayout, 0, R.drawable.login_btn1, R.drawable.login_btn2, 0, 0, Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 20, new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		
		// Full-screen overlay that swallows every touch, so nothing can be edited while the loader
		// runs; it stays hidden until `login` passes validation.
		animLayout = ui.createFrameLayout(main, 0, MATCH_PARENT, MATCH_PARENT, Gravity.CENTER, 0, 0, 0, 0);
		animLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		animLayout.setBackgroundColor(Color.rgb(209, 238, 241));
		animLayout.setVisibility(View.GONE);
		
		ad = new AnimationDrawable();
		for (int i = 0; i < ANIMATION_ICON.length; i++) {
			ad.addFrame(ui.readBitmapDrawableForWR(ANIMATION_ICON[i]), 250);
		}
		ad.setOneShot(false);
		
		final BitmapFactory.Options opts_anim = ui.getImageWH(ANIMATION_ICON[0], false);
		ImageView iv_anim = new ImageView(context);
		ui.ViewAddToFrameLayout(animLayout, iv_anim, 0, 0, opts_anim.outWidth, opts_anim.outHeight, Gravity.CENTER, 0, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		iv_anim.setBackgroundDrawable(ad);
		// The animation is started through `post` so it runs once the view is attached to a
		// window.
		iv_anim.post(new Runnable() {
			public void run() {
				ad.start();
			}
		});
		
		// Auto-login uses the stored values; the edit texts were filled from the same fields, so
		// `login` validation passes unless a stored value changed.
		if (my.userDomain.length() != 0 && my.port.length() != 0 && my.username.length() != 0 && my.passwd.length() != 0) {
			login();
		}
	}
	
	/**
	 * Checks the fields in order (username, password, domain, port), and only the first empty one
	 * gets an alert and focus. When all are filled, it hides the keyboard, shows the blocking
	 * overlay and creates the loader.
	 */
	void login() {
		if (et_username.getText().toString().length() == 0) {
			ShowMsgDialog2(getString(R.string.ALM_ACCOUNT_INVALID));
			et_username.requestFocus();
		} else if (et_passwd.getText().toString().length() == 0) {
			ShowMsgDialog2(getString(R.string.ALM_PASSWORD_INVALID));
			et_passwd.requestFocus();
		} else if (et_ip.getText().toString().length() == 0) {
			ShowMsgDialog2(getString(R.string.ALM_ADDRESS_INVALID));
			et_ip.requestFocus();
		} else if (et_port.getText().toString().length() == 0) {
			ShowMsgDialog2(getString(R.string.ALM_PORT_INVALID));
			et_port.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_port.getWindowToken(), 0);
			animLayout.setVisibility(View.VISIBLE);
			new login();
		}
	}

	@Override
	void myChangeView(boolean landscape) {

	}
	
	@Override
	void myStart() {}
	
	@Override
	void myRestart() {}
	
	@Override
	void myResume() {}
	
	@Override
	void myPause() {}
	
	@Override
	void myStop() {}
	
	@Override
	void myDestroy() {
		// `ad` is null if the view was never built, so the animation is stopped only when it
		// exists.
		if (ad != null) {
			ad.stop();
		}
	}
	
	class login extends LoadUrl {
		int ret = 0;
		
		/**
		 * Previous `my` values, saved by `rememberField` so that `restoreConf` can undo a failed
		 * login.
		 */
		String tmpIp = "";
		String tmpPort = "";
		String tmpAccount = "";
		String tmpPasswd = "";
		
		public login() {
			super(context, null, true, false, MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
		}

		/**
		 * Swaps the typed values into `my` and keeps the old ones in the temp fields, then calls
		 * `restorePref` with the new values in place.
		 */
		void rememberField() {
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
		
		void restoreConf() {
			my.userDomain = tmpIp;
			my.port = tmpPort;
			my.username = tmpAccount;
			my.passwd = tmpPasswd;
			my.restorePref(context);
		}
		
		@Override
		public int callLoading() {
			// A failing push registration is logged and turns push off for the rest of the run, so
			// `callBack` skips it.
			if (MyData.GCM_Switch == true) {
				try {
					new MyGCM(context, null);
				} catch (Exception e) {
					MyData.GCM_Switch = false;
					e.printStackTrace();
				}
			}
			my.initVar();
			// Runs after `initVar`, so the values left in `my` for the request are the ones just
			// typed.
			rememberField();
			// The parse result is returned as this loader's result, with the typed credentials and
			// the chosen HTTPS flag.
			return my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd, "ap_list", isPhone, my.encrypted_connection_flag);
		}
		
		@Override
		public void callBack() {
			// After registering, this keeps a file named after the package on external storage,
			// holding one push registration id per line. A line equal to the current id stops it
			// being appended again. Every other non-empty line is URL-encoded and sent to the push
			// URL with the current credentials. For example, with file lines A and B and current
			// id C, requests go out for A and B, and then C is appended.
			if (MyData.GCM_Switch == true) {
				MyGCM.setRegistered(context, getPushUrl(true), true, my.username, my.passwd);
				
				{
					String regId = MyGCM.getRegId(context);
					if (regId.equals("") == false) {
						try {
							String line = null;
							boolean write_f = true;
							File sd = Environment.getExternalStorageDirectory();
							File file  = new File(sd, "/" + context.getPackageName());
							if (file.isDirectory() == true) {
								file.delete();
								file.createNewFile();
							}
							if (file.exists() == true) {
								BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
								try {
									while ((line = br.readLine()) != null) {
										if (line.equals(regId) == true) {
											write_f = false;
											continue;
										} else {
											if (manual_connect_f == true && line.equals("") == false) {
												String url = getPushUrl(false) + URLEncoder.encode(line, "UTF-8");
												MyGCM.sendHTTP(url, my.username, my.passwd);
											}
										}
									}
								} finally {
									br.close();
								}
							}
							if (write_f == true) {
								FileWriter fw = new FileWriter(file, true);
								fw.append(regId + "\n");
								fw.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reached whether or not push is enabled, so a successful AP list load always opens
			// the list screen.
			Velbetor_UI.changeUi(activity, context, A1_List_Activity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT);
		}
		
		@Override
		public void callStatus(int status) {
			// on these failures hide the loading animation and roll back the saved login fields
			switch (status) {
			case NO_ACCOUNT:
			case HTTP_BAD_REQUEST:
				animLayout.setVisibility(View.GONE);
				restoreConf();
				break;
			// A timeout gets the same rollback as the account errors; any other status leaves the
			// overlay shown and the typed values in `my`.
			case CONNECT_TIMEOUT:
				animLayout.setVisibility(View.GONE);
				restoreConf();
				break;
			}
		}
	}
}
