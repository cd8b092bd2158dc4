package velbetor.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.velbetor.apc.R;

/**
 * A request to the controller. Constructing a subclass starts it: callLoading() runs off the main
 * thread and returns an HTTP status; back on the main thread callBack() follows a 200, anything else
 * is turned into one of the messages (the numbers below, R.string.warning + n) that is shown when
 * showWarning is set and handed to callStatus().
 */
public abstract class LoadUrl {
	public static final int SERVER_ERROR = 1, TRANSMITTING = 2, NO_NETWORK = 3, NO_ACCOUNT = 4,
			HTTP_NOT_FOUND = 5, HTTP_BAD_REQUEST = 6, CONNECT_TIMEOUT = 7;

	private final Context context;
	private final boolean showWarning;
	private final Handler main = new Handler(Looper.getMainLooper());
	private ProgressDialog progress;

	public abstract int callLoading();

	public abstract void callBack();

	public abstract void callStatus(int status);

	/**
	 * @param message the progress dialog's text (null: "Loading")
	 * @param showWarning show a warning dialog when the request fails
	 * @param showProgress show a progress dialog while it runs
	 * @param textSize the progress dialog's text size
	 */
	public LoadUrl(Context context, String message, boolean showWarning, boolean showProgress, int textSize) {
		this.context = context;
		this.showWarning = showWarning;
		if (showProgress) {
			progress = ProgressDialog.show(context, null, message != null ? message : context.getString(R.string.LOADING), true, false);
			TextView tv = (TextView) progress.findViewById(android.R.id.message);
			if (tv != null)
				tv.setTextSize(textSize);
		}
		// started from the main loop, so that the subclass has set its own fields first
		main.post(new Runnable() {
			public void run() {
				new Thread() {
					public void run() {
						final int result = callLoading();
						main.post(new Runnable() {
							public void run() {
								finish(result);
							}
						});
					}
				}.start();
			}
		});
	}

	/** The message number of a failed request's status. */
	public static int statusMessage(int result) {
		switch (result) {
		case 401:
			return NO_ACCOUNT;
		case 404:
			return HTTP_NOT_FOUND;
		case 400:
			return HTTP_BAD_REQUEST;
		case 408:
		case 204:
		case -1:
			return CONNECT_TIMEOUT;
		case 304:
			return TRANSMITTING;
		case 0:
			return NO_NETWORK;
		default:
			return SERVER_ERROR;
		}
	}

	private void finish(int result) {
		if (progress != null && progress.isShowing())
			progress.dismiss();
		if (result == 200) {
			callBack();
			return;
		}
		int status = statusMessage(result);
		if (showWarning)
			new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.warning + status)
					.setPositiveButton(R.string.confirm, null).show();
		callStatus(status);
	}
}
