package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PhoneScreensTest extends AppTestBase {

	@Test
	public void launchDropsPendingPushAndOpensPhoneLogin() {
		Context app = RuntimeEnvironment.getApplication();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View overlay = new View(app);
		wm.addView(overlay, new WindowManager.LayoutParams());
		my().gcm_msgView = overlay;
		my().gcm_msgArray.add("AP down");
		my().gcm_msgDateArray.add(new java.sql.Date(0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new android.app.Notification());

		index_Activity_first first = start(index_Activity_first.class, null);

		assertNull(my().gcm_msgView);
		assertTrue(my().gcm_msgArray.isEmpty() && my().gcm_msgDateArray.isEmpty());
		assertFalse(windowViews().contains(overlay));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(first.isFinishing());
		next(first, A0_Login_Activity.class);
	}

	@Test
	public void loginSavesFieldsRegistersAndOpensTheApList() {
		A1_List_Activity list = loginPhone();

		assertEquals("admin", my().settings.getString("username", ""));
		assertEquals("" + controller.httpPort(), my().settings.getString("port", ""));
		assertTrue(controller.requests().get(0).startsWith("/cgi-bin/ap_host.cgi?q=7&username="));
		waitFor("push id", () -> controller.pushIds().size() == 1);
		List<String> rows = rows(views(list.main, ListView.class).get(0));
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("Lobby AP \\| Up since .* \\| \\(3\\)"));
		assertTrue(rows.get(2), rows.get(2).matches("Warehouse \\| Down since .*"));
		assertEquals("AP List", list.ui.top_name.getText().toString());
	}

	@Test
	public void loginFieldsComeFromSettingsAndEmptyOnesWarn() {
		my().username = "admin";
		my().userDomain = "10.0.0.9";
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		assertEquals("admin", login.et_username.getText().toString());
		assertEquals("10.0.0.9", login.et_ip.getText().toString());
		assertEquals("80", login.et_port.getText().toString());

		String[] warnings = { "Please enter the username.", "Please enter the password.", "Please enter the controller address.", "Please enter the port." };
		EditText[] fields = { login.et_username, login.et_passwd, login.et_ip, login.et_port };
		for (int i = 0; i < fields.length; i++) {
			fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
			fields[i].setText("");
			login.ib_login.performClick();
			assertEquals(warnings[i], dialogText());
			pressDialog(0);
		}
		assertTrue(controller.requests().isEmpty());
	}

	@Test
	public void httpsBoxFlipsThePort() {
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		CheckBox https = views(login.main, CheckBox.class).get(0);
		https.performClick();
		assertTrue(my().encrypted_connection_flag);
		assertEquals("443", login.et_port.getText().toString());
		https.performClick();
		assertEquals("80", login.et_port.getText().toString());
	}

	@Test
	public void failedLoginRollsTheFieldsBack() {
		my().username = "old";
		my().passwd = "";
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "wrong");
		login.ib_login.performClick();
		assertEquals(View.VISIBLE, login.animLayout.getVisibility());
		waitFor("warning", () -> login.animLayout.getVisibility() == View.GONE);
		assertEquals("Wrong username or password.", dialogText());
		assertEquals("old", my().username);
		assertEquals("old", my().settings.getString("username", ""));

		controller.stop();
		login.et_passwd.setText("admin123");
		login.ib_login.performClick();
		waitFor("warning", () -> login.animLayout.getVisibility() == View.GONE);
		assertEquals("The controller did not answer in time.", dialogText());
		assertEquals("old", my().username);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInByItself() {
		my().username = "admin";
		my().passwd = "admin123";
		my().userDomain = "127.0.0.1";
		my().port = "" + controller.httpPort();
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		awaitNext(login, A1_List_Activity.class);
	}

	@Test
	public void apListRowButtons() {
		A1_List_Activity list = loginPhone();
		ListView lv = views(list.main, ListView.class).get(0);
		// the offline AP's info and the client-less AP's info give their dialogs
		list.adapter.new info_listener(2).onClick(new View(list));
		assertTrue(dialogText().startsWith("This AP is offline"));
		list.adapter.new info_listener(1).onClick(new View(list));
		assertEquals("This AP has no clients.", dialogText());
		list.adapter.new emap_listener(1).onClick(new View(list));
		assertEquals("This AP has no map.", dialogText());
		assertNull(shadowOf(list).getNextStartedActivity());

		ImageView info = (ImageView) ((velbetor.lib.MyBaseAdapter.ViewHolder) lv.getChildAt(0).getTag()).v[2];
		info.performClick();
		A3_ClientInfoList_Activity clients = awaitNext(list, A3_ClientInfoList_Activity.class);
		assertEquals("Lobby AP", clients.ui.top_name.getText().toString());
	}
}
