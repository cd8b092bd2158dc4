/*
 * Holds process-wide state that every screen shares: login settings, push-message state, font and
 * screen metrics, and the Velbetor_UI helper. onCreate sets the preference file name to the
 * package name and calls the init hook. It then opens private SharedPreferences under that name
 * and loads the stored login fields through readPref. Activities change the public fields directly
 * and call restorePref to write them back, so the fields and the stored values match only after
 * that call.
 */
package com.velbetor.apc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tools.XmlParser;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import velbetor.lib.Velbetor_UI;

public class MyData extends Application {

	public static final String THUMBNAIL_PREFIX = ".icon_";
	public static final String PDF_THUMBNAIL_EXTENSION = ".jpg";
	public static final String IMG_THUMBNAIL_EXTENSION = ".jpg";
	public static final int THUMBNAIL_SIZE = 200;
	/**
	 * Static, so it covers the whole process; the code here only ever sets it to false (no MAC
	 * address, or a push setup failure), after which push steps are skipped until the process
	 * restarts.
	 */
	public static boolean GCM_Switch = true;
	public static int UI_BASE_WIDTH = 640; 		//手機的螢幕尺寸，我使用 640x 924
	public static int UI_BASE_HEIGHT = 924;
	public static int UI_BASE_WIDTH_pad = 768; 	//ipad的螢幕尺寸，我使用 768x 1024
	public static int UI_BASE_HEIGHT_pad = 1024;
	/**
	 * The login screen overwrites this with 30 times ui.scaleFont, so every later progress dialog
	 * uses the scaled size.
	 */
	public static int PROGRESS_DIALOG_MESSAGE_TEXTSIZE = 30;
	public String CONF_NAME;
	public String username="";
	public String passwd="";
	public String userDomain="";
	/**
	 * Starts empty, but readPref replaces it with "80" when no port has been stored.
	 */
	public String port="";
	public boolean encrypted_connection_flag = false;
	public boolean showMoDifyClientTipDialog = true;
	/**
	 * Reset to 0 by initVar and then moved by the login task to the first usable access point.
	 */
	public int chooseApPos = 0;
	public XmlParser xml = new XmlParser();	
	public String modify_clientName="";
	public int chooseClientPos = 0;
	public boolean isOpenMC_Dialog = false;
	public int chooseLogDatePos = 0;
	
	public boolean isMounted;
	public SharedPreferences settings;	
	
	/*GCM*/
	public boolean gcm_flag = false;
	public String gcm_message = null;
	public List<String> gcm_msgArray = new ArrayList<String>();
	public List<Date> gcm_msgDateArray = new ArrayList<Date>();
	public int gcm_new_letter_num = 0;
	public boolean gcm_new_message_f = false;
	public boolean gcm_new_message_f_backup = false;
	public boolean gcm_isRunPushNotification = false;
	public boolean gcm_isRunMLS_f = false;
	public boolean gcm_isRunDesktop = false;
	public boolean gcm_isRunOtherAPP = false;
    public boolean gcm_c1onPause = false;
    public Drawable gcm_icon;
    public Drawable gcm_background;
    public View gcm_msgView;
    public Activity gcm_pushActivity;
    
    public Typeface font_face;
    public int font_color;
    public float font_scale;
    public int realWidth;
    public int realHeight;
    public int realWidth_v;
    public int realHeight_v;
    
    public void initVar(){
    	chooseApPos = 0;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initSharedPref or restorePref runs, because both use it as the
		// preference file name.
		CONF_NAME = getApplicationInfo().packageName;
		// Runs before the preferences are opened, so an override sees default field values and a
		// null settings field.
		init();
        
		//save/read username, passwd, userDomain...
		initSharedPref(getApplicationContext(), Context.MODE_PRIVATE);
		// Needs settings to be non-null, so it must follow initSharedPref.
		readPref();
	}
	
	private Velbetor_UI ui;
	/**
	 * Each call builds a new helper sized to the 640x924 phone base and replaces the cached one;
	 * getVelbetorUI returns null until this has been called.
	 */
	public Velbetor_UI setVelbetorUI(Activity activity, Context context){
		ui = new Velbetor_UI(activity, context, UI_BASE_WIDTH, UI_BASE_HEIGHT);
		return ui;
	}
	
	public Velbetor_UI getVelbetorUI(){
		return ui;
	}
	
	/**
	 * override init() for initialize variables.
	 */
	public void init(){
	}
	
	private void initSharedPref(Context context, int mode){
		settings = context.getSharedPreferences(CONF_NAME, mode);
	}
	
	/**
	 * Writes the current field values, not the stored ones, reopening the file from the given
	 * context; commit writes synchronously before returning.
	 */
	public void restorePref(Context _context){
		//save/read username, passwd, userDomain...
		settings = _context.getSharedPreferences(CONF_NAME, Activity.MODE_PRIVATE);
        if (settings != null){
        	SharedPreferences.Editor edit = settings.edit();
        	edit.putString("username", username);
        	edit.putString("passwd", passwd);
        	edit.putString("userDomain", userDomain);
        	edit.putString("port", port);
        	edit.putBoolean("encrypted_connection_flag", encrypted_connection_flag);
        	edit.putBoolean("showMoDifyClientTipDialog", showMoDifyClientTipDialog);
        	edit.commit();
        }
	}
	
	/**
	 * Each missing key keeps the field's current value, except port, which becomes "80"; on a
	 * first run username is "" and port is "80".
	 */
	public void readPref(){
		username = settings.getString("username", username);
		passwd = settings.getString("passwd", passwd);
		userDomain = settings.getString("userDomain", userDomain);
		port = settings.getString("port", "80");
		encrypted_connection_flag = settings.getBoolean("encrypted_connection_flag", encrypted_connection_flag);
		showMoDifyClientTipDialog = settings.getBoolean("showMoDifyClientTipDialog", showMoDifyClientTipDialog);
	}
	
}
