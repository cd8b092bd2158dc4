package velbetor.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.codec.binary.Base64;

public class MyGCM {
	public static String SENDER_ID="YOUR_GCM_SENDER_ID";
	public MyGCM(Context context,String ProjectID) {
		// A null project id falls back to SENDER_ID.
		if(ProjectID==null)ProjectID=SENDER_ID;
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);// 抓Device的Reg ID
		System.out.println("gcm regId="+regId);
		// The registration id arrives later through the GCM callback, so right after register this
		// may still be empty.
		if (regId.equals("")) {
			GCMRegistrar.register(context, ProjectID);// 註冊
		}
		GCMRegistrar.onDestroy(context);// 關閉註冊服務 
	}
	/**
	 * 取得GCM ID
	 * @param context
	 * @return
	 */
	public static String getRegId(Context context){
		String regId = GCMRegistrar.getRegistrationId(context);
		GCMRegistrar.onDestroy(context);// 關閉註冊服務
		return regId;
	}
	/**
	 * 啟動緒程，發送RegId報表至server
	 * @param context
	 * @param uri
	 * @param isRegistered
	 * @param username
	 * @param password
	 * @return
	 */
	public static AsyncTask<Void, Void, Void> setRegistered(final Context context,final String uri,final boolean isRegistered,final String username,final String password){
		final String regId = GCMRegistrar.getRegistrationId(context);
		AsyncTask<Void, Void, Void> mRegisterTask;
		// With no stored registration id, no task starts and null is returned, so callers must
		// check for null.
		if (regId.equals("")) {
			mRegisterTask=null;
		} else {
			mRegisterTask =new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// regId is appended directly to uri, so uri must already end where the id
					// belongs.
					// The server's state is recorded only once it has taken the id.
					if(post(3,uri+regId,username,password))// 將regId寄出
						GCMRegistrar.setRegisteredOnServer(context,isRegistered);
					return null;
				}
			};
			mRegisterTask.execute(null, null, null);
			GCMRegistrar.onDestroy(context);// 關閉註冊服務 
		}
		return mRegisterTask;
	}
	/**
	 * 啟動緒程，發送HTTP
	 * @param uri
	 * @param username
	 * @param passwd
	 * @return
	 */
	public static AsyncTask<Void, Void, Void> sendHTTP(final String uri,final String username,final String passwd){
		AsyncTask<Void, Void, Void> mRegisterTask =new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				post(3,uri,username,passwd);
				return null;
			}
		};
		mRegisterTask.execute(null, null, null);
		return mRegisterTask;
	}
	/**
	 * 執行Web Server連線，並以GET方式送至Server，失敗時重試
	 * @param retry 剩餘重試次數
	 * @param uri server URI
	 * @return whether an attempt got 200
	 */
	private static boolean post(int retry, String uri,String username,String passwd) {
		boolean failFlag=false;
		HttpURLConnection conn=null;
		try {
			URL url=new URL(uri);
			conn=(HttpURLConnection) url.openConnection();
		    conn.setDoOutput(false); 
		    conn.setUseCaches(false); 
		    conn.setRequestMethod("GET");
		    // The Authorization header is added only for a non-empty username; a null passwd
		    // becomes the text "null".
		    if(username!=null&&!username.equals("")){
		    	String auth_str=username+":"+passwd;
		    	String base64_auth_str=new String(Base64.encodeBase64(auth_str.getBytes()));
		    	int k=base64_auth_str.length()%4;
		    	for(int j=0;j<k;j++)base64_auth_str+="=";
		    	conn.setRequestProperty("Authorization", "Basic " + base64_auth_str);
		    }
		    int status=conn.getResponseCode();
			// Any status other than 200, redirects included, is thrown here so that it counts as a
			// failure and triggers a retry.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} catch (IOException e) {// 連接失敗
			failFlag=true;
		} finally{
			if(conn!=null)conn.disconnect(); 
		}
		// The retry starts only after finally has disconnected. The callers pass 3, so there are
		// at most four attempts; the result is the last attempt's.
		if(failFlag&&retry>0)return post(retry-1,uri,username,passwd);
		return !failFlag;
	}
}
