/*
 * An abstract base Activity that every screen extends. onCreate wires up the shared MyData
 * application object and the Velbetor_UI helper, inflates the main FrameLayout, and measures the
 * usable screen area for the current orientation. Only then does it call the subclass's
 * myCreateView once and myChangeView. Each lifecycle callback forwards to its abstract my* hook
 * before calling super. The class also builds CGI request URLs that carry the stored credentials,
 * shows the confirm, alert and rename dialogs, and builds the title bar for the concrete class.
 * Its two LoadUrl subclasses send rename and reboot requests and then reload the list data kept in
 * MyData.
 */
package com.velbetor.apc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.Globals;
import com.tools.ListView_PullDownRefresh;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import velbetor.lib.LoadUrl;
import velbetor.lib.MyGCM;
import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

import org.apache.commons.codec.binary.Base64;

public abstract class KeyEventActivity extends Activity
{
	abstract void myCreateView();
	abstract void myChangeView(boolean land);
	abstract void myStart();
	abstract void myRestart();
	abstract void myResume();
	abstract void myPause();
	abstract void myStop();
	abstract void myDestroy();
	
	/**
	 * Two-press Back state: 1 means the next Back press only arms exit; 0 means a Back press
	 * within the following 2 seconds exits. The UI thread sets it to 0 and a background thread
	 * sets it back to 1.
	 */
	private int isFinish=1;
	private static final int UI_CLOSE = 0;
	private static final int UI_START = 1;
	/**
	 * Read once in onCreate. It must already be set when that code runs, for example by a field
	 * initializer. When it is greater than zero, all views under main stay disabled for that many
	 * milliseconds.
	 */
	public int time = 0;//延遲時間
	public FrameLayout main;
	/**
	 * Guards resetUiParams so that myCreateView runs only on the first measurement. reCreateView
	 * calls myCreateView directly and does not consult this flag.
	 */
	public boolean myCreateView_f = false;
	public boolean isLandscape_f = false;
	/**
	 * When true, every resetUiParams call runs myChangeView, including the first one from
	 * onCreate. When false, myChangeView runs only on configuration changes.
	 */
	public boolean myChangeDefault = true;//創建畫面後先調用1次myChangeView()
	public boolean disableChangeView = false;
	public MyData my;
	public Activity activity;
	public Context context;
	public Velbetor_UI ui;
	/**
	 * Starts as a screen-size test against Globals.DEFIND_PAD_SIZE. It selects phone or pad base
	 * sizes, text sizes, login screen class and orientation mode.
	 */
	public boolean isPhone = true;
	String classname;
	/////////////////////////////////////////////////////////////////////////
	/*Callback function*/
	/////////////////////////////////////////////////////////////////////////
	public interface callback
	{
		/**
		 * The dialogs in this class call it with 1 when the confirm button is pressed and 0 when
		 * cancel is pressed.
		 */
		public void refreshUI(int type);
	}
	/////////////////////////////////////////////////////////////////////////
		
	/*
	 * 為求可讓disable在setview動畫時，使用者無法有其他動作
	 */
	private void setViewDisabled(View view,boolean chickable)
	{
		// Walks the tree recursively and enables or disables every descendant, but never the root
		// view itself. A null view or a leaf view returns without doing anything.
		if(view==null||(!(view instanceof ViewGroup)))
			return;
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		{
			View child = ((ViewGroup) view).getChildAt(i);
			if(child != null)
			{
				child.setEnabled(chickable);
				setViewDisabled(child,chickable);
			}
		}
	}
	
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 // The order below matters: ui must exist before isPhone reads its screenSize, the
		 // orientation hook runs before setContentView, and main must be found before
		 // getRealWH_FromOrientation posts a Runnable to it.
		 super.onCreate(savedInstanceState);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 activity = this;
		 context = this;
		 my = (MyData)getApplicationContext();
		 ui = my.setVelbetorUI(activity, context);
		 my.gcm_flag = true;
		 isPhone = (ui.screenSize < Globals.DEFIND_PAD_SIZE);
		 //檢查是否提前決定勢橫裝,因只針對手機者else-->pad(DEFIND_PAD_SIZE)者,run原本的程式碼
		 if(Globals.DISPLAY_ORIENTATION_FLAG>0)
			 isPhone = (Globals.DISPLAY_ORIENTATION_FLAG==1) ? true:false;
		 
		 mySetOrientationBeforeCreateView();
		 
		 setContentView(R.layout.main);
		 
		 main = (FrameLayout) activity.findViewById(R.id.mainlayout);
		 
		 // Measured once and kept in MyData. setTextSize(10) is in sp while getTextSize returns
		 // pixels, so the ratio is pixels per sp. For example, a scaled density of 1.5 gives 15 /
		 // 10 = 1.5.
		 if(my.font_scale<=0)
		 {
			 TextView aaa = ui.createTextView(main, 0, "", 30, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Color.WHITE, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT|Gravity.TOP, 0,105,0,0);
			 aaa.setTextSize(10);
			 my.font_scale = aaa.getTextSize()/10;
		 }
		 
		 //要先呼叫一次，等融合完底層“跑一堆”資料才叫到正確的值
		 getRealWH_FromOrientation(-1,false);
		
		 if(time>0)
		 {
			 // The UI_CLOSE message disables the children on the UI thread. The background thread
			 // then sleeps for time ms and sends UI_START to enable them again. An interrupt only
			 // ends the wait early.
			 h.sendEmptyMessage(UI_CLOSE);
			 
			 new Thread()
				{
					public void run()
					{
						super.run();
						try									
						 {
							 Thread.sleep(time);
						 } 
						 catch (InterruptedException e)
						 {
						 }
						 h.sendEmptyMessage(UI_START);
					}
				}.start();
		 }
	 }
	 
	 //置換螢幕
	 public void onConfigurationChanged(Configuration newConfig) 
	 {
		 // Level 0 matches no android.util.Log constant, so this message goes to System.out.
		 log(0,"onConfigurationChanged newConfig = "+newConfig.orientation);
		 // Passes true so that myChangeView always runs after a rotation, whatever myChangeDefault
		 // says.
		 getRealWH_FromOrientation(newConfig.orientation,true);
		 super.onConfigurationChanged(newConfig);
	 }

	 private void getRealWH_FromOrientation(int setOrientation,boolean changeView_f)
	 {
		 // A negative argument means the orientation is read from the current resources.
		 final int orientation = (setOrientation<0)?(getResources().getConfiguration().orientation):setOrientation;
		 // Measures only if no size is cached for this orientation, or if both cached heights are
		 // equal. Otherwise it lays out at once from the cached values.
		 if((orientation == Configuration.ORIENTATION_LANDSCAPE && my.realHeight<=0) ||
	           (orientation == Configuration.ORIENTATION_PORTRAIT && my.realHeight_v<=0) ||
	           (my.realHeight==my.realHeight_v))
		 {
			 Runnable r = new Runnable() 
			 {
				 public void run() 
				 {
					 // Width is the visible frame width. Height is the full display height minus
					 // the frame top, which leaves out the area above the window. Landscape values
					 // go to realWidth/realHeight and portrait values to realWidth_v/realHeight_v.
					 // The orientation is read again here because it may have changed since the
					 // post.
					 DisplayMetrics dm = getResources().getDisplayMetrics();
					 Rect rect = new Rect();
					 Window window = getWindow();
					 window.getDecorView().getWindowVisibleDisplayFrame(rect);
					 
					int orientation = getResources().getConfiguration().orientation;
					int width = rect.right - rect.left;// 应用的宽度
					int height = dm.heightPixels - rect.top;
					
					if(orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						my.realWidth = width;
						my.realHeight = height;
					}
					else if(orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						my.realWidth_v = width;
						my.realHeight_v = height;
					}
					
					// Waits until both dimensions differ between orientations. For example, right
					// after a rotation the frame can still report the old width, so portrait would
					// equal landscape and the check repeats every 20 ms until the layout catches
					// up.
					if((orientation == Configuration.ORIENTATION_LANDSCAPE && my.realHeight<=0) ||
					   (orientation == Configuration.ORIENTATION_PORTRAIT && my.realHeight_v<=0) ||
					   //先檢察高應該不同
					   //但在某些手機的某些orientation時會有出現高一樣的問題
					   //在強制檢察寬也不能一樣，就不是在切換的情況了
					   (my.realWidth==my.realWidth_v||my.realHeight==my.realHeight_v))
					{
						// Removes any pending copy before reposting, so that only one retry is
						// queued on h at a time.
						h.removeCallbacks(this);
						h.postDelayed(this, 20);
					}
					else
						resetUiParams(orientation,changeView_f);
				 }
			 };
			 main.post(r);
		 }
		 else
			 resetUiParams(orientation,changeView_f);
	 }
	 /**
	  * Swaps the phone or pad base width and height in landscape before handing them to
	  * ui.param_app_need_when_calculate, and does this before any view is built. For example, a
	  * base of W×H is passed as H×W in landscape.
	  */
	 private void resetUiParams(int orientation,boolean changeView_f)
	 {
		 isLandscape_f = (orientation == Configuration.ORIENTATION_LANDSCAPE)?true:false;
		 int w = isPhone?MyData.UI_BASE_WIDTH:MyData.UI_BASE_WIDTH_pad;
		 int h = isPhone?MyData.UI_BASE_HEIGHT:MyData.UI_BASE_HEIGHT_pad;
		 
		 if(isLandscape_f)
			 ui.param_app_need_when_calculate(my, h, w);
		 else
			 ui.param_app_need_when_calculate(my, w, h);
		 
		 if(!myCreateView_f)
		 {
			 myCreateView_f = true;
			 myCreateView();
		 }
		 
		 if(isLandscape_f)
		 {
			 if(changeView_f||myChangeDefault)
				 myChangeView(true);
		 }
		 else
		 {
			 if(changeView_f||myChangeDefault)
				 myChangeView(false);
		 }
	 }
	 
	 /**
	  * Created during construction on the UI thread, so handleMessage and the retry Runnables run
	  * there. UI_CLOSE disables the views under mainlayout and any other message enables them.
	  */
	 private Handler h = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg) 
		 {
			 super.handleMessage(msg);
			 setViewDisabled(activity.findViewById(R.id.mainlayout),((msg.what==UI_CLOSE)?false:true));
		 }
	 };
	
	 /**
	  * Subclass hook that runs after isPhone is known and before the layout is inflated. It does
	  * nothing by default.
	  */
	 void mySetOrientationBeforeCreateView(){}
	
	 protected void onStart()
	 {
		 myStart();
		 super.onStart();
	 }
	 
	 protected void onRestart()
 	 {
		 myRestart();
		 super.onRestart();
	 }
	
	 protected void onResume() 
	 {
		 // The default Activity toString starts with the class name, so this skips any class whose
		 // name contains index_Activity_push_notification. It adds the turn-screen-on and
		 // keep-screen-on flags only when my.gcm_msgArray is empty.
		 if(!toString().contains("index_Activity_push_notification")&&my.gcm_msgArray.size()<=0)
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 myResume();
		 super.onResume();
	 }
 
	 protected void onPause() {
		 if(!toString().contains("index_Activity_push_notification")&&my.gcm_msgArray.size()<=0)
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 myPause();
		 super.onPause();
	 }
	
	 protected void onStop()
	 {
		 myStop();
		 super.onStop();
	 }

	 protected void onDestroy()
	 {
		 myDestroy();
		 //呼叫myDestroy()函式後，底下ui.recycleBitmap(0)會將圖片回收，如果myDestroy()函式中有再連接網路，再做Activity介面更新
		 //完成後渲染的圖片將會被recycle的圖片衝掉，而造成圖片消失的問題
		  if(ui!=null)
			  ui.recycleBitmap(0);
		  super.onDestroy();
	 }
 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent msg) 
	 {
		 // The first Back press shows a toast, sets isFinish to 0 and starts a 2-second timer that
		 // sets it back to 1. A second press before the timer ends saves preferences, finishes and
		 // kills the process. Returning true stops the default Back handling on the first press.
		 if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			 if(isFinish==0)
			 {
				my.restorePref(this);
				finish();
				exit();
			 } 
			 else 
			 {
				isFinish=0;
				 
				Toast.makeText(this,getResources().getString(R.string.Press_again_to_exit), Toast.LENGTH_SHORT).show();
				new Thread()
				{
					public void run() 
					{
						try 
						{
							sleep(2000);
							isFinish=1;
						}
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
				}.start();
			 }
			 return true;
		}
        else if(keyCode==KeyEvent.KEYCODE_HOME)
        {
        	// Saves preferences, finishes and ends the VM, so super.onKeyDown is not reached on
        	// this path.
        	my.restorePref(this);
			finish();
			System.exit(0);
        }
		return super.onKeyDown(keyCode, msg);
	 }
	
	 public void exit()
	 {
		 // Kills this app's own process, so no code after this call runs.
		 android.os.Process.killProcess(android.os.Process.myPid());
	 }
  
	 public void log(int level,String message)
	 {
		 // Frame [1] is the caller of log, so the tag names the calling class, method and line.
		 // Levels 2–7 (the android.util.Log constants) go to logcat. Any other level, such as the
		 // 0 used in this class, is printed to System.out with the tag in brackets.
		 StackTraceElement ste = new Throwable().getStackTrace()[1];
		 String msg = "class:"+ste.getClassName()+" method:"+ste.getMethodName()+" line:"+ste.getLineNumber()+" ";
	 
		 switch(level)
		 {
		 	case Log.VERBOSE:
		 		Log.v(msg, message);
		 		break;
		 	case Log.DEBUG:
		 		Log.d(msg, message);
		 		break;
		 	case Log.INFO:
		 		Log.i(msg, message);
		 		break;
		 	case Log.WARN:
		 		Log.w(msg, message);
		 		break;
		 	case Log.ERROR:
		 		Log.e(msg, message);
		 		break;
		 	case Log.ASSERT:
		 		Log.wtf(msg, message);
		 		break;
		 	default:
		 		System.out.println("["+msg+"] "+message);
		 		break;
		 }
	}
   
	 //~ Method 物件類別自動縮放二(for:setBackgroundDrawable)................................
     public void set_object_width_height_gravity_position	( View v,//物件
	    														  int drawType,//圖片及背景用適應那個畫面用的,畫面用的類型資訊
	    														  int width,//物件寬度(-1:不固定FF:包含邊框)
	    														  int height,//物件高度(-1:不固定FF:包含邊框)
	    														  int gravity,//重心
	    														  int left,
	    														  int top,
	    														  int right,
	    														  int bottom,
	    														  Drawable background,//要加的Drawable
	    														  int flag )//0:FrameLayout.LayoutParams似4顆bt,1:LinearLayout.LayoutParams似imageview,2:AbsListView.LayoutParams似ListView
	{
		// Sizes scale by ui.scaleW and ui.scaleH, and margins scale the same way. Non-positive
		// sizes such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unscaled. The flag
		// picks the LayoutParams type that the parent expects. For example, width 100 with scaleW
		// 1.5 becomes 150.
		FrameLayout.LayoutParams fl_params0 = new FrameLayout.LayoutParams(width,height);
		LinearLayout.LayoutParams fl_params1 = new LinearLayout.LayoutParams(width,height);
		AbsListView.LayoutParams fl_params2 = new AbsListView.LayoutParams(width,height);
		
		int modifyWidth,modifyHeight;
		
		
		// drawType 2 scales width by scaleH and drawType 1 scales height by scaleW, so a single
		// factor applies to both sides. With scaleW 1.5 and scaleH 2, a 100×100 drawType 2 view
		// becomes 200×200.
		switch(drawType)
		{
			case 2:
				modifyWidth = width>0?(int)(width*ui.scaleH):width;
				break;
			default:
				modifyWidth = width>0?(int)(width*ui.scaleW):width;
				break;
		}
		
		switch(drawType)
		{
			case 1:
				modifyHeight = height>0?(int)(height*ui.scaleW):height;
				break;
			default:
				modifyHeight = height>0?(int)(height*ui.scaleH):height;
				break;
		}
		
		if(flag==0)
		{
			if (width>0)
				fl_params0.width = modifyWidth;
			
			if (height>0)
				fl_params0.height = modifyHeight;
			
			if (background!=null)
				v.setBackgroundDrawable(background);
			// When gravity is -1, only the background is applied. The view keeps its existing
			// LayoutParams, and the new size and margins are not set.
			if(gravity!=-1)
			{
				fl_params0.gravity = gravity;
				fl_params0.leftMargin = (int)(left*ui.scaleW);
				fl_params0.topMargin = (int)(top*ui.scaleH);
				fl_params0.rightMargin = (int)(right*ui.scaleW);
				fl_params0.bottomMargin = (int)(bottom*ui.scaleH);
				v.setLayoutParams(fl_params0);
			}
		}
		else if(flag==1)
		{
			if (width>0)
				fl_params1.width = modifyWidth;
			
			if (height>0)
				fl_params1.height = modifyHeight;
			
			if (background!=null)
				v.setBackgroundDrawable(background);
			if(gravity!=-1)
			{
				fl_params1.gravity = gravity;
				fl_params1.leftMargin = (int)(left*ui.scaleW);
				fl_params1.topMargin = (int)(top*ui.scaleH);
				fl_params1.rightMargin = (int)(right*ui.scaleW);
				fl_params1.bottomMargin = (int)(bottom*ui.scaleH);
				v.setLayoutParams(fl_params1);
			}
		}
		else if(flag==2)
		{
			if (width>0)
				fl_params2.width = modifyWidth;
			
			if (height>0)
				fl_params2.height = modifyHeight;
			
			if (background!=null)
				v.setBackgroundDrawable(background);
			
			// List rows always receive the new params. AbsListView params have no gravity or
			// margins.
			v.setLayoutParams(fl_params2);
		}
	}
	
	public enum URL
	{
		/**
		 * Chooses which CGI request getUrl builds. GCM has no branch in getUrl and yields an empty
		 * string.
		 */
		AP_LIST,CLIENT_INFO,EMAP_INFO,REBOOT,GCM,MODIFY_CNAME,LOG_DATE,LOG_DATA
	}
	
	public String getUrl(URL url_type)
	{
		// Uses the chosen AP's sn and mac when chooseApPos is 0 or more, and otherwise uses 0 and
		// "". MODIFY_CNAME and LOG_DATA read the chosen client and log-date positions, so those
		// must be set first.
		String url="";
		String base_str;
		
		if(my.encrypted_connection_flag)
			base_str = "https://"+my.userDomain+":"+my.port+"/cgi-bin";
		else
			base_str = "http://"+my.userDomain+":"+my.port+"/cgi-bin";
		
		int sn=0;
		String mac = "";
		if(my.chooseApPos>=0)
		{
			sn = my.xml.aplist.sn.getData(my.chooseApPos);
			mac = my.xml.aplist.mac.getData(my.chooseApPos);
		}
		
		if(url_type == URL.AP_LIST)
		{
			url=base_str+"/ap_host.cgi?q=7";
		}
		else if(url_type == URL.CLIENT_INFO)
		{
			url=base_str+"/ap_client_info.cgi?q=2&sn="+sn;
		}
		else if(url_type == URL.EMAP_INFO)
		{
			url=base_str+"/ap_emap.cgi?q=4&sn="+sn + "&MULTI_LANG=" + Unity.getSystemLang() +"&no_drag=1";
		}
		else if(url_type == URL.REBOOT)
		{
			url=base_str+"/ap_host.cgi?q=8&mac="+mac;
		}
		else if(url_type == URL.MODIFY_CNAME)
		{
			mac = my.xml.clientInfo.client_mac.getData(my.chooseClientPos);
			// modify_clientName is already Base64 and URL-encoded by showModifyDialog.
			url=base_str+"/ap_client_info.cgi?q=3&cmac="+mac+"&cname="+my.modify_clientName;
		}
		else if(url_type == URL.LOG_DATE)
		{
			url=base_str+"/connectionlog.cgi?q=3";
		}
		else if(url_type == URL.LOG_DATA)
		{
			String dt = my.xml.connectionlogDate.date.getData(my.chooseLogDatePos);
			url=base_str+"/connectionlog.cgi?q=4&dt="+dt;
		}
		
		// Credentials are added only when a URL was built. Each one is Base64-encoded from the
		// platform default charset and then URL-encoded, so '+', '/' and '=' become %2B, %2F and
		// %3D.
		if(!url.equals(""))
		{
			String B64name = new String(Base64.encodeBase64(my.username.getBytes()));
			String B64passwd = new String(Base64.encodeBase64(my.passwd.getBytes()));
			try
			{
				url += "&username="+URLEncoder.encode(B64name, "UTF-8")+"&password="+URLEncoder.encode(B64passwd, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		// Clears all WebView cookies on every call, including when the result is empty.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		return url;
	}
	
	public String getPushUrl(boolean login)
	{
		// true builds the q=7&type=1 request with the numeric system language; false builds q=9.
		// Both end in "&id=", so the caller must append an id. The method returns "" only if the
		// UTF-8 encoding fails.
		if(login)
		{
			try 
			{
				return my.encrypted_connection_flag?
					   "https://"+my.userDomain+":"+my.port+"/cgi-bin/ap_host.cgi?q=7&type=1&lang="+Unity.getSystemLangInt()+"&username="+URLEncoder.encode(new String(Base64.encodeBase64(my.username.getBytes())), "UTF-8")+"&password="+URLEncoder.encode(new String(Base64.encodeBase64(my.passwd.getBytes())), "UTF-8")+"&id=":
					   "http://"+my.userDomain+":"+my.port+"/cgi-bin/ap_host.cgi?q=7&type=1&lang="+Unity.getSystemLangInt()+"&username="+URLEncoder.encode(new String(Base64.encodeBase64(my.username.getBytes())), "UTF-8")+"&password="+URLEncoder.encode(new String(Base64.encodeBase64(my.passwd.getBytes())), "UTF-8")+"&id=";
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				return my.encrypted_connection_flag?
					   "https://"+my.userDomain+":"+my.port+"/cgi-bin/ap_host.cgi?q=9&username="+URLEncoder.encode(new String(Base64.encodeBase64(my.username.getBytes())), "UTF-8")+"&password="+URLEncoder.encode(new String(Base64.encodeBase64(my.passwd.getBytes())), "UTF-8")+"&id=":
					   "http://"+my.userDomain+":"+my.port+"/cgi-bin/ap_host.cgi?q=9&username="+URLEncoder.encode(new String(Base64.encodeBase64(my.username.getBytes())), "UTF-8")+"&password="+URLEncoder.encode(new String(Base64.encodeBase64(my.passwd.getBytes())), "UTF-8")+"&id=";
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		return "";
	}

	public void LogoutAction()
	{
		showMsgAlert(return_msg_string(MSG_TYPE.MSG_TYPE_LOGOUT,-1),new callback()
		{
			@Override
			public void refreshUI(int type) {
				if(type==1)
				{
					// Unregisters push while my.passwd still holds the password, because
					// getPushUrl reads it. The password is cleared only after this call.
					if(MyData.GCM_Switch)
						MyGCM.setRegistered(context, getPushUrl(false), false, my.username, my.passwd);
					
					my.passwd="";
					
					// Returns to the login screen for the current phone or pad mode.
					Velbetor_UI.changeUi(activity,context,isPhone?A0_Login_Activity.class:PAD_A0_Login_Activity.class,Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
				}
			}
			
		});
	}
	
	/**
	 * Holds the title bar setup: 8 image ids, 4 touch types (max_num) and 8 new-touch ids. Entries
	 * that are not set stay 0.
	 */
	public class icon_family
	{
		static final int max_num = 4;
		int[] id;
		int[] touchType;
		int[] newTouchId;
	}
	
	public void createTopLayout()
	{
		// The title setup is chosen by the runtime class name of this Activity.
		classname = getClass().getName();
		
		icon_family icon = null;
		String title_name = "";
		FrameLayout.LayoutParams params = null;
		
		if(classname.equals(A0_Login_Activity.class.getName()))
		{
			//~ 新增頭重寫在else if上,如都相同寫在下面即可
		}else if(classname.equals(A1_List_Activity.class.getName())){
		    icon = new icon_family();
			icon.id = new int[8];
			icon.id[0] = R.drawable.logout_btn1;
			icon.id[1] = R.drawable.logout_btn2;
			icon.id[4] = R.drawable.log_btn1;
			icon.id[5] = R.drawable.log_btn2;
			icon.touchType = new int[icon_family.max_num];
			icon.touchType[0] = 1;
			icon.touchType[3] = 1;
			icon.newTouchId = new int[8];
		
			title_name = getString(R.string.a1_subject);
			// Title text width is a fraction of the screen width. For example, 720 × 0.65 gives
			// 468 px here.
			params = new FrameLayout.LayoutParams((int)(ui.screenWidth*0.65), LinearLayout.LayoutParams.WRAP_CONTENT);
		}else if(classname.equals(A2_EmapInfo_Activity.class.getName())||classname.equals(A3_ClientInfoList_Activity.class.getName())){
			icon = new icon_family();
			icon.id = new int[8];
			icon.id[4] = R.drawable.back_btn1;
			icon.id[5] = R.drawable.back_btn2;
			icon.touchType = new int[icon_family.max_num];
			icon.touchType[3] = 1;
			icon.newTouchId = new int[8];
			
			// Uses the selected AP's name as the title, so chooseApPos must be set before these
			// screens open.
			title_name = my.xml.aplist.name.getData(my.chooseApPos);
			params = new FrameLayout.LayoutParams((int)(ui.screenWidth*0.56), LinearLayout.LayoutParams.WRAP_CONTENT);
			
		}else if(classname.equals(A4_LogInfo_Activity.class.getName())){
			icon = new icon_family();
			icon.id = new int[8];
			icon.id[4] = R.drawable.back_btn1;
			icon.id[5] = R.drawable.back_btn2;
			icon.touchType = new int[icon_family.max_num];
			icon.touchType[3] = 1;
			icon.newTouchId = new int[8];
			
			title_name = getString(R.string.log_title);
			params = new FrameLayout.LayoutParams((int)(ui.screenWidth*0.60), LinearLayout.LayoutParams.WRAP_CONTENT);
			
		}else if(classname.equals(A4_LogInfoDetail_Activity.class.getName())){
			icon = new icon_family();
			icon.id = new int[8];
			icon.id[4] = R.drawable.log_btn1;
			icon.id[5] = R.drawable.log_btn2;
			icon.touchType = new int[icon_family.max_num];
			icon.touchType[3] = 1;
			icon.newTouchId = new int[8];
			
			title_name = "";
			params = new FrameLayout.LayoutParams((int)(ui.screenWidth*0.60), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		if(icon!=null)
		{
			ui.titleCreate(main,Globals.DEDAULT_TOP_BG_ICON,30,10);
			
			ui.titleSetText(title_name, Color.BLACK);
			ui.titleSetImage(	icon.id[0],
								icon.id[1],
								icon.id[2],
								icon.id[3],
								icon.id[4],
								icon.id[5],
								icon.id[6],
								icon.id[7]
							);
			
			ui.titleSetTouchType(	icon.touchType[0],
									icon.touchType[1],
									icon.touchType[2],
									icon.touchType[3]
								);
			
			ui.titleSetNewTouchID(	icon.newTouchId[0],
									icon.newTouchId[1],
									icon.newTouchId[2],
									icon.newTouchId[3],
									icon.newTouchId[4],
									icon.newTouchId[5],
									icon.newTouchId[6],
									icon.newTouchId[7]
								);
		}
		
		params.gravity = Gravity.CENTER;
		
		ui.top_name.setLayoutParams(params);
		// The base size 40 is scaled by scaleFont and truncated. For example, scaleFont 0.75 gives
		// 30.
		ui.top_name.setTextSize((int)(40.0*ui.scaleFont));
	}
	
	public WebViewClient myWebViewClient = new WebViewClient()
	{		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Always returns true, so a link tapped inside the WebView is not loaded by it.
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Any certificate error stops the load.
			handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.e("aaa", "onPageFinished");
	    	// Frees the drawing cache and memory, then runs a script. On Android 2 user agents,
	    	// the script adds touch handlers to element "cmap". These scroll the element by the
	    	// finger offset and block the page's own scroll while the element can still move more
	    	// than 5 px that way.
	    	view.destroyDrawingCache();
	    	view.freeMemory();
	    	
			String js_string =
	    		"javascript: " + 
	    		"if((navigator.userAgent.match(/android 2/i))) {" +
	    			"var id='cmap';" +
			    	"var el=document.getElementById(id);" +
			    	"var scrollStartPosY=0;" +
			    	"var scrollStartPosX=0;" +
			    	"document.getElementById(id).addEventListener(\"touchstart\", function(event) {" +
			    		"scrollStartPosY=this.scrollTop+event.touches[0].pageY;" +
			    		"scrollStartPosX=this.scrollLeft+event.touches[0].pageX;" +
			    	"},false);" +
			    	"document.getElementById(id).addEventListener(\"touchmove\", function(event) {" +
		    		"if ((this.scrollTop < this.scrollHeight-this.offsetHeight " +
		    			"&&this.scrollTop+event.touches[0].pageY < scrollStartPosY-5) " +
			    			"||(this.scrollTop != 0 " +
			    			"&& this.scrollTop+event.touches[0].pageY > scrollStartPosY+5))" +
			    		"event.preventDefault();" +
			    	"\tif ((this.scrollLeft < this.scrollWidth-this.offsetWidth " +
		    			"&&this.scrollLeft+event.touches[0].pageX < scrollStartPosX-5) " +
			    			"||(this.scrollLeft != 0 " +
			    			"&& this.scrollLeft+event.touches[0].pageX > scrollStartPosX+5))" +
			    		"event.preventDefault();" +
			    	"\tthis.scrollTop=scrollStartPosY-event.touches[0].pageY;" +
			    	"this.scrollLeft=scrollStartPosX-event.touches[0].pageX;" +
			    	"}," +
			    	"false);" +
	    		"}" 
	    		;
			view.loadUrl(js_string);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Log.e("aaa", "onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
		{
			Log.e("aaa", "onReceivedHttpAuthRequest");
			// Answers server HTTP auth challenges with the stored username and password.
			handler.proceed(my.username, my.passwd);
		}
	};
	
	public void showMsgAlert(String msg,final callback c)
	{
		// The message text is 90% of the background image width. Confirm sits bottom-left and
		// calls refreshUI(1); cancel sits bottom-right and calls refreshUI(0). Each dismisses the
		// dialog first. Because the dialog is not cancelable, one of the two buttons always closes
		// it, so c must be non-null.
		BitmapFactory.Options opts_msgalert = ui.getImageWH(R.drawable.msgbox_bg,false);
		FrameLayout msgalertLayout = ui.createFrameLayout(0);
		
		TextView tv_msgName = ui.createTextView(msgalertLayout,0, "", isPhone?40:30, (int)(opts_msgalert.outWidth*0.9), 285, Color.rgb(18, 125, 253), Gravity.CENTER, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0,10,0,0);
		
		final AlertDialog msg_alert = ui.createAlertDialog(R.drawable.msgbox_bg, 0, 0, Gravity.CENTER, 0, msgalertLayout);
		
		tv_msgName.setText(msg);
		
		ui.createImageView(msgalertLayout,0,R.drawable.confirm1,R.drawable.confirm2,0,0,1,Gravity.BOTTOM|Gravity.LEFT,11,0,0,10,new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				msg_alert.dismiss();
				c.refreshUI(1);
			}
		});
		
		ui.createImageView(msgalertLayout,0,R.drawable.cancel1,R.drawable.cancel2,0,0,1,Gravity.BOTTOM|Gravity.RIGHT,0,0,11,10,new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				msg_alert.dismiss();
				c.refreshUI(0);
			}
		});
		msg_alert.setCancelable(false);
		msg_alert.show();
	}
	public void ShowMsgDialog2(final String Msg)
	{
		// Shows a single close button with no callback. Back or a touch outside the dialog also
		// dismisses it.
		BitmapFactory.Options opts_alertbox = ui.getImageWH(R.drawable.alertbox_bg,false);
		//~ FRAMELAYOUT create
		FrameLayout msgalertLayout = ui.createFrameLayout(0);
		//~ TEXTVIEW create
		ui.createTextView(msgalertLayout,0, Msg, isPhone?40:30, (int)(opts_alertbox.outWidth*0.9), 285, Color.rgb(18, 125, 253), Gravity.CENTER, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0,10,0,0);
		
		ImageView close = ui.createImageView(msgalertLayout,0,R.drawable.close1,R.drawable.close2,0,0,1,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0,0,10,null);
		final AlertDialog msg_alert = ui.createAlertDialog(R.drawable.alertbox_bg, 0, 0, Gravity.CENTER, 0, msgalertLayout);
		msg_alert.setCancelable(true);
		msg_alert.setCanceledOnTouchOutside(true);
		msg_alert.show();
		
		close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					msg_alert.dismiss();
				}
			});
	}
	
	public enum MSG_TYPE
	{
		MSG_TYPE_REBOOT,
		MSG_TYPE_LOGOUT
	}
	/**
	 * pos is read only for reboot, which puts the AP name in quotes on a new line. Logout ignores
	 * it, and callers pass -1.
	 */
	public String return_msg_string(MSG_TYPE t,int pos)
	{
		String s="";
		
		switch(t)
		{
			case MSG_TYPE_REBOOT:
				s = context.getResources().getString(R.string.reboot_Confirm)+"\r\n\""+my.xml.aplist.name.getData(pos)+"\" ?";
				break;
			case MSG_TYPE_LOGOUT:
				s = context.getResources().getString(R.string.logout_alert);
				break;
			
		}
		
		return s;
	}
	
	public void showModifyDialog(final callback c)
	{
		// my.isOpenMC_Dialog allows only one rename dialog at a time. It is set after show and
		// cleared by either button.
		if(my.isOpenMC_Dialog==false)
		{
			BitmapFactory.Options opts_msgalert = ui.getImageWH(R.drawable.rename_box,false);
			BitmapFactory.Options opts_bt = ui.getImageWH(R.drawable.cancel1,false);
			BitmapFactory.Options opts_login_typebox = ui.getImageWH(R.drawable.login_typebox,false);
			final String orig_name = my.xml.clientInfo.client_name.getData(my.chooseClientPos);
			FrameLayout msgalertLayout = ui.createFrameLayout(0);
			// Centres the edit box vertically against the button height. For example, a 400 px box
			// with 100 px buttons gives top = 150.
			int top = (opts_msgalert.outHeight-opts_bt.outHeight)/2;
			
			ui.createTextView(msgalertLayout,0, getString(R.string.mod_name), isPhone?42:30, opts_msgalert.outWidth, LinearLayout.LayoutParams.WRAP_CONTENT, Color.WHITE, Gravity.CENTER, Gravity.TOP, 0,15,0,0);
			final EditText et_name = ui.createEditText(msgalertLayout, R.drawable.login_typebox, orig_name, 0, "", 30, (int)(opts_msgalert.outWidth*0.7), opts_login_typebox.outHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, top, 0, 0, 30, 30, false, EditorInfo.IME_FLAG_NO_EXTRACT_UI, null);
			InputFilter[] filterArray = new InputFilter[1];
			// The name is limited to 20 characters. The hint shows the client MAC, and the field
			// starts with the current name.
			filterArray[0] = new InputFilter.LengthFilter(20);
			et_name.setFilters(filterArray);
			et_name.setHint(my.xml.clientInfo.client_mac.getData(my.chooseClientPos));
			et_name.setSingleLine();
			
			final Dialog msg_alert = ui.createDialog(msgalertLayout, "", false, true, R.drawable.rename_box, 0, 0, Gravity.CENTER, 0);
			msg_alert.getWindow().setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.rename_box)); 
			
			ui.createImageView(msgalertLayout,0,R.drawable.confirm1,R.drawable.confirm2,0,0,1,Gravity.BOTTOM|Gravity.LEFT,11,0,0,10,new View.OnClickListener()
			{
				public void onClick(View v)
				{
					//名稱空白時改用MAC
					if(et_name.getText().toString().length()<=0)
					{
						my.isOpenMC_Dialog = false;
						et_name.setText(my.xml.clientInfo.client_mac.getData(my.chooseClientPos));
					}
					
					try
					{
						my.modify_clientName = URLEncoder.encode(new String(Base64.encodeBase64(et_name.getText().toString().getBytes())), "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
					// Hides the keyboard while et_name still has a window token, before the dialog
					// is dismissed.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);
					msg_alert.dismiss();
					c.refreshUI(1);
					my.isOpenMC_Dialog = false;
				}
			});
			
			ui.createImageView(msgalertLayout,0,R.drawable.cancel1,R.drawable.cancel2,0,0,1,Gravity.BOTTOM|Gravity.RIGHT,0,0,11,10,new View.OnClickListener()
			{
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);
					msg_alert.dismiss();
					c.refreshUI(0);
					my.isOpenMC_Dialog = false;
				}
			});
            msg_alert.setCancelable(false);
			msg_alert.show();
			
			my.isOpenMC_Dialog = true;
			// Sets showMoDifyClientTipDialog to false each time the dialog opens.
			my.showMoDifyClientTipDialog = false;
		}
	}
	
	public class modifyClientName extends LoadUrl
	{
		int pos;
		int result;
		A3_ClientInfoList_Activity.info_list_adapter_v[] info_adapter;
		PAD_integrate_Activity.info_list_adapter_v[] info_adapter_v;
		
		public modifyClientName(int pos,A3_ClientInfoList_Activity.info_list_adapter_v[] adapter,PAD_integrate_Activity.info_list_adapter_v[] padAdapter)
		{
			// Runs the rename request and then refreshes the phone and/or pad client adapters that
			// were passed in. Either adapter array may be null.
			super(context, null, true, true,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
			info_adapter = adapter;
			info_adapter_v = padAdapter;
		}
		
		public int modifyCname(int retry,String uri,String user,String passwd)
		{
			// Sends a GET with a Basic Authorization header. Any IOException leaves the status at
			// -1. A non-200 result recurses with retry-1, so retry 3 allows up to 4 attempts in
			// total.
			int status=-1;
			HttpURLConnection conn = null;
			try
		    {
			    java.net.URL url = new java.net.URL(uri);
			    conn = (HttpURLConnection)url.openConnection();
			    conn.setDoOutput(false);
			    conn.setUseCaches(false);
			    conn.setRequestMethod("GET");
			    conn.setConnectTimeout(Globals.REBOOT_TIMEOUT);
			    
			    String auth_str = user+":"+passwd;
			    String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
			    
			    for(int i=0,k=base64_auth_str.length()%4;i<k;i++)
			    	base64_auth_str+="=";
			   
			    conn.setRequestProperty ("Authorization", "Basic "+base64_auth_str);
			    
			    status = conn.getResponseCode();
			    
		    }
		    catch (IOException e) 
		    {
		    }
		    finally
		    {
		       if(conn!=null)
		    	   conn.disconnect();
		    }
			
		    if(status!=HttpURLConnection.HTTP_OK)
		    	if(retry>0)
		    		status = modifyCname(retry-1,uri,user,passwd);
		   
		   return status;
		}
		
		@Override
		public int callLoading()
		{
			// Each step runs only if the previous one returned 200: rename, then reload the AP
			// list, then reload the client info. The first non-200 status is returned.
			result = modifyCname(3,getUrl(URL.MODIFY_CNAME),my.username,my.passwd);
			if(result==HttpURLConnection.HTTP_OK)
			{
				result = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd,"ap_list",isPhone,my.encrypted_connection_flag);

				if(result==HttpURLConnection.HTTP_OK)
				{
					result = my.xml.parseClientInfo(getUrl(URL.CLIENT_INFO), my.username, my.passwd,"ap_clients",my.encrypted_connection_flag);
				}
			}
			
			return result;
		}
		@Override
		public void callBack()
		{
			if(info_adapter!=null)
			{
				for(int i=0;i<info_adapter.length;i++)
				{
					// Each adapter is refreshed with its own array index.
					info_adapter[i].setData(i);
					info_adapter[i].notifyDataSetChanged();
				}
			}
			if(info_adapter_v!=null)
			{
				for(int i=0;i<info_adapter_v.length;i++)
				{
					info_adapter_v[i].setData(i);
					info_adapter_v[i].notifyDataSetChanged();
				}
			}
		}

		@Override
		public void callStatus(int result)
		{
			
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------------
	public class reboot extends LoadUrl
	{
		/**
		 * Sends a reboot request for one AP and reloads the AP list. It then restores either the
		 * list (through the adapter and pull-down refresh) or the row's status icon and progress
		 * bar.
		 */
		int pos = 0;
		int result = -1;
		ImageView iv_status;
		ProgressBar pb;
		A1_List_Activity.list_adapter adapter;
		ListView_PullDownRefresh p;
		
		public reboot(int pos,ImageView iv,ProgressBar pb,A1_List_Activity.list_adapter adapter,PAD_integrate_Activity.pad_list_adapter pad_adapter,ListView_PullDownRefresh p)
		{
			super(context, null, true, false,MyData.PROGRESS_DIALOG_MESSAGE_TEXTSIZE);
			this.pos = pos;
			this.iv_status = iv;
			this.pb = pb;
			this.adapter = adapter;
			this.p = p;
		}
		
		public int setReboot(int retry,String uri,String user,String passwd)
		{
			// Works the same way as modifyCname: GET with Basic auth, -1 on IOException, and up to
			// retry extra attempts while the status is not 200.
			int status=-1;
			HttpURLConnection conn = null;
			try
		    {
			    java.net.URL url = new java.net.URL(uri);
			    conn = (HttpURLConnection)url.openConnection();
			    conn.setDoOutput(false);
			    conn.setUseCaches(false);
			    conn.setRequestMethod("GET");
			    conn.setConnectTimeout(Globals.REBOOT_TIMEOUT);
			    
			    String auth_str = user+":"+passwd;
			    String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
			    
			    for(int i=0,k=base64_auth_str.length()%4;i<k;i++)
			    	base64_auth_str+="=";
			   
			    conn.setRequestProperty ("Authorization", "Basic "+base64_auth_str);
			    
			    status = conn.getResponseCode();
			    
		    }
		    catch (IOException e) 
		    {
		    }
		    finally
		    {
		       if(conn!=null)
		    	   conn.disconnect();
		    }
			
		    if(status!=HttpURLConnection.HTTP_OK)
		    	if(retry>0)
		    		status = setReboot(retry-1,uri,user,passwd);
		   
		   return status;
		}
		@Override
		public int callLoading()
		{
			// Selects the AP first, because getUrl(REBOOT) reads its mac from chooseApPos.
			my.chooseApPos = pos;
			result = setReboot(3,getUrl(URL.REBOOT),my.username,my.passwd);
			if(result==HttpURLConnection.HTTP_OK)
			{
				result = my.xml.parseAplist(getUrl(URL.AP_LIST), my.username, my.passwd,"ap_list",isPhone,my.encrypted_connection_flag);
			}
			
			return result;
		}
		@Override
		public void callBack()
		{
			// With an adapter, the data is reloaded and the pull-down refresh is closed. Without
			// one, the single row's icon is shown and its progress bar hidden.
			if(adapter!=null)
			{
				adapter.setData();
				p.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}
			else
			{
				iv_status.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void callStatus(int result)
		{
			// Restores the icon only when an adapter was given. Any status other than these three
			// leaves the views unchanged.
			if(result==NO_ACCOUNT||result==HTTP_BAD_REQUEST)
			{
				if(adapter!=null)
				{
					iv_status.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
				}
			}
			else if(result==CONNECT_TIMEOUT)
			{
				if(adapter!=null)
				{
					iv_status.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	public void setRebootBt(int pos,ImageView iv,ProgressBar pb)
	{
		// The reboot icon shows when uptime is "---" or parses as an integer, for example "3600".
		// Any other text shows the progress bar instead.
		String uptime = my.xml.aplist.uptime.getData(pos);
		if(!uptime.equals("---"))
		{
			try{
				Integer.parseInt(uptime);
				iv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			}
			catch(NumberFormatException e)
			{
				iv.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			iv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		}
	}
	
	public void setOrientation()
	{
		//手機用7,平板用6
		Velbetor_UI.setFullScreen(activity,isPhone?7:6);
	}
	
	public void reCreateView()
	{
		log(0,"reCreateView");
		// Clears the layout and runs myDestroy and the bitmap recycle in the same order as
		// onDestroy, then rebuilds with myCreateView. myChangeView is not called here.
		main.setBackgroundDrawable(null);
		main.removeAllViews();
		myDestroy();
		if(ui!=null)
			 ui.recycleBitmap(0);
		myCreateView();
	}
	
	void setListViewParam(ListView lv)
	{
		lv.setScrollingCacheEnabled(false);
		lv.setAnimationCacheEnabled(false);
		lv.setVerticalScrollBarEnabled(false);
		lv.setFadingEdgeLength(0);
		// setOverScrollMode exists only from API 9, so it is called only when SDK_INT is greater
		// than 8.
		if(android.os.Build.VERSION.SDK_INT>8) 
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
