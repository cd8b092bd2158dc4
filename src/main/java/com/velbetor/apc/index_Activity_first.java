/*
 * Clears any leftover message overlay and stored messages, then opens the phone or tablet login
 * screen, chosen by isPhone, and finishes itself.
 */
package com.velbetor.apc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import velbetor.lib.Unity;

public class index_Activity_first extends KeyEventActivity {

	void mySetOrientationBeforeCreateView() {

		// 隐藏标题
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕保留
		activity.getWindow().setFlags(
				-1,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	void myCreateView() {

		if (my.gcm_msgView != null) {
			// 刪除系統內的view
			WindowManager wm = (WindowManager) this
					.getSystemService(Service.WINDOW_SERVICE);
			wm.removeView(my.gcm_msgView);
			// Nulling the field after removal stops a later pass from removing the same view
			// again.
			my.gcm_msgView = null;

		}

		my.gcm_msgArray.clear();
		my.gcm_msgDateArray.clear();

		Unity.setNotification(this, index_Activity_first.class, 0, 0, "", "",
				0, true);

		Intent i = new Intent();
		i.setClass(this, isPhone ? A0_Login_Activity.class
				: PAD_A0_Login_Activity.class);
		startActivity(i);

		// Finishing removes this screen, so Back from login does not return here.
		finish();

	}

	void myChangeView(boolean landscape) {

	}

	void myStart() {
	}

	void myRestart() {

	}

	void myResume() {

	}

	void myPause() {

	}

	void myStop() {
	}

	void myDestroy() {

	}
}
