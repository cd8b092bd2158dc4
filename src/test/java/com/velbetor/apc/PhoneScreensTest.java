/*
 * Walks through the phone screens: launch, login, AP list, map, client list, connection log,
 * reboot, rename, logout and exit. The app talks to the controller over HTTP throughout. Most
 * tests start with loginPhone and then move on by clicking views found in a row's ViewHolder or in
 * the title bar. slot, titleButtons, tapClientName and editing are also used by the tablet tests.
 * The checks cover what the screen shows, what my() holds, what settings saved and which requests
 * the controller logged. waitFor is used wherever a result comes from a background thread or a
 * posted timer.
 */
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
		// The state that launch must clear is set up first: an overlay in the window manager, a
		// pending push message with its date and a posted notification.
		Context app = RuntimeEnvironment.getApplication();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View overlay = new View(app);
		wm.addView(overlay, new WindowManager.LayoutParams());
		// The overlay is really added to the window, so its removal shows up in windowViews().
		my().gcm_msgView = overlay;
		my().gcm_msgArray.add("AP down");
		my().gcm_msgDateArray.add(new java.sql.Date(0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new android.app.Notification());

		// Opening the first activity clears all of this, finishes that activity and forwards to
		// the phone login.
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
		// The saved port is the controller's real HTTP port, so the login stored what was typed in
		// the field.
		assertEquals("" + controller.httpPort(), my().settings.getString("port", ""));
		// The first request login makes is the AP list read, with the user name in the query.
		assertTrue(controller.requests().get(0).startsWith("/cgi-bin/ap_host.cgi?q=7&username="));
		// Push registration completes later than the list read, so it is waited for rather than
		// checked at once.
		waitFor("push id", () -> controller.pushIds().size() == 1);
		List<String> rows = rows(views(list.main, ListView.class).get(0));
		assertEquals(3, rows.size());
		// An up AP's row ends with its client count in brackets, while a down AP's row below shows
		// only when it went down.
		assertTrue(rows.get(0), rows.get(0).matches("Lobby AP \\| Up since .* \\| \\(3\\)"));
		assertTrue(rows.get(2), rows.get(2).matches("Warehouse \\| Down since .*"));
		assertEquals("AP List", list.ui.top_name.getText().toString());
	}

	@Test
	public void loginFieldsComeFromSettingsAndEmptyOnesWarn() {
		// Values held in my() fill the fields when the login screen opens; with no port set the
		// field shows 80.
		my().username = "admin";
		my().userDomain = "10.0.0.9";
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		assertEquals("admin", login.et_username.getText().toString());
		assertEquals("10.0.0.9", login.et_ip.getText().toString());
		assertEquals("80", login.et_port.getText().toString());

		String[] warnings = { "Please enter the username.", "Please enter the password.", "Please enter the controller address.", "Please enter the port." };
		EditText[] fields = { login.et_username, login.et_passwd, login.et_ip, login.et_port };
		// Each round fills every field and then empties just one, so the warning must be the one
		// for that field, in the order of the fields array.
		for (int i = 0; i < fields.length; i++) {
			fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
			fields[i].setText("");
			login.ib_login.performClick();
			assertEquals(warnings[i], dialogText());
			pressDialog(0);
		}
		// No round reached the controller: empty fields are caught before any request is made.
		assertTrue(controller.requests().isEmpty());
	}

	@Test
	public void httpsBoxFlipsThePort() {
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		// The HTTPS box is the only CheckBox on the login screen.
		CheckBox https = views(login.main, CheckBox.class).get(0);
		https.performClick();
		// Checking the box sets the encrypted flag and the port to 443; unchecking it puts 80
		// back.
		assertTrue(my().encrypted_connection_flag);
		assertEquals("443", login.et_port.getText().toString());
		https.performClick();
		assertEquals("80", login.et_port.getText().toString());
	}

	@Test
	public void failedLoginRollsTheFieldsBack() {
		// With no password saved the screen does not log in by itself, unlike
		// savedLoginLogsInByItself.
		my().username = "old";
		my().passwd = "";
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "wrong");
		login.ib_login.performClick();
		// The animation layer shows while the request is out and hides once an answer or a timeout
		// comes back.
		assertEquals(View.VISIBLE, login.animLayout.getVisibility());
		waitFor("warning", () -> login.animLayout.getVisibility() == View.GONE);
		assertEquals("Wrong username or password.", dialogText());
		// After the rejection both my() and the settings still hold the old name, so the typed
		// name was not kept.
		assertEquals("old", my().username);
		assertEquals("old", my().settings.getString("username", ""));

		// With the controller stopped, the second try times out, gives its own warning and still
		// opens no screen.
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
		// With all four values present the login starts on its own, without a click.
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

		// Slot 2 of a row's ViewHolder is the info ImageView; row 0 has clients, so clicking it
		// opens the client list.
		ImageView info = (ImageView) ((velbetor.lib.MyBaseAdapter.ViewHolder) lv.getChildAt(0).getTag()).v[2];
		info.performClick();
		A3_ClientInfoList_Activity clients = awaitNext(list, A3_ClientInfoList_Activity.class);
		assertEquals("Lobby AP", clients.ui.top_name.getText().toString());
	}

	/**
	 * Rows keep their child views in the ViewHolder stored as the row's tag; n indexes its v
	 * array, so an untagged row or an index out of range throws.
	 */
	static View slot(android.view.View row, int n) {
		return ((velbetor.lib.MyBaseAdapter.ViewHolder) row.getTag()).v[n];
	}

	/** The title bar's buttons, left to right in slot order. */
	static List<ImageView> titleButtons(KeyEventActivity a) {
		// The ImageViews under the title name's parent are the title bar's buttons.
		return buttons((View) a.ui.top_name.getParent());
	}

	@Test
	public void rebootShowsTheSpinnerWhileTheApRestarts() {
		A1_List_Activity list = loginPhone();
		waitFor("push id", () -> controller.pushIds().size() == 1);
		ListView lv = views(list.main, ListView.class).get(0);
		// Slot 4 is the reboot button, which asks in a dialog first.
		slot(lv.getChildAt(0), 4).performClick();
		assertTrue(dialogText().startsWith("Reboot the AP"));
		controller.setBusy(1); // the first try finds the controller busy, the retry gets through
		pressDialog(0);
		// Two reboot requests mean the busy answer was followed by exactly one retry.
		waitFor("reboot retry", () -> count("/cgi-bin/ap_host.cgi?q=8&mac=00:1a:2b:3c:4d:01&") == 2);
		// after the list is read again the row shows the spinner in the status icon's place
		waitFor("spinner", () -> slot(lv.getChildAt(0), 9).getVisibility() == View.VISIBLE && slot(lv.getChildAt(0), 1).getVisibility() == View.GONE);
		// Exactly two list reads: the one at login and the one after the reboot.
		assertEquals(2, count("/cgi-bin/ap_host.cgi?q=7&username"));
		// Only the rebooted row shows the spinner, so the second row keeps slot 9 hidden.
		assertEquals(View.GONE, slot(lv.getChildAt(1), 9).getVisibility());
	}

	@Test
	public void emapShowsTheApsMapPageWithABottomBar() {
		A1_List_Activity list = loginPhone();
		slot(views(list.main, ListView.class).get(0).getChildAt(0), 5).performClick();
		A2_EmapInfo_Activity emap = next(list, A2_EmapInfo_Activity.class);
		android.webkit.WebView web = views(emap.main, android.webkit.WebView.class).get(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL joins the controller address and port, the AP's sn, the language and no-drag
		// options and the credentials in encoded form, then adds the map size.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + controller.httpPort() + "/cgi-bin/ap_emap.cgi?q=4&sn=1&MULTI_LANG=en&no_drag=1&username=YWRtaW4%3D&password=YWRtaW4xMjM%3D&w="));
		// Width and height come last as whole numbers; they vary with the display, so only their
		// form is checked.
		assertTrue(url, url.matches(".*&w=\\d+&h=\\d+"));
		assertEquals("Lobby AP", emap.ui.top_name.getText().toString());
		assertEquals(View.GONE, emap.ui.top_left.getVisibility());

		boolean[] cancelled = { false };
		// The handler only records cancel, so the assert requires the client to cancel on an
		// untrusted certificate rather than go on.
		emap.myWebViewClient.onReceivedSslError(web, new android.webkit.SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, url));
		assertTrue("a page with a certificate error is not shown", cancelled[0]);

		List<ImageView> bar = buttons(emap.main);
		// A blank page is loaded first, so the refresh can only pass by loading the map URL again.
		web.loadUrl("about:blank");
		// The bottom bar ends with refresh, with reboot just before it.
		bar.get(bar.size() - 1).performClick(); // refresh
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		bar.get(bar.size() - 2).performClick(); // reboot
		pressDialog(0);
		// The reboot request is sent off the main thread, so it is waited for.
		waitFor("reboot request", () -> controller.requests().stream().anyMatch(r -> r.contains("q=8&mac=00:1a:2b:3c:4d:01")));
		titleButtons(emap).get(0).performClick(); // back
		next(emap, A1_List_Activity.class);
	}

	@Test
	public void clientListShowsFourColumnsPaddedToTenRows() {
		A1_List_Activity list = loginPhone();
		slot(views(list.main, ListView.class).get(0).getChildAt(0), 2).performClick();
		A3_ClientInfoList_Activity a3 = awaitNext(list, A3_ClientInfoList_Activity.class);
		// Queued main-looper work runs here so the four adapters fill before they are read.
		idle();
		List<ListView> columns = views(a3.main, ListView.class);
		assertEquals(4, columns.size());
		// The first column has 10 items for the three clients, and the rows past the clients are
		// empty padding, as row 3's empty text shows.
		assertEquals(10, columns.get(0).getAdapter().getCount());
		assertEquals("phone-1 | Apple", texts(columns.get(0).getChildAt(0)));
		assertEquals("laptop-3 | unknown", texts(columns.get(0).getChildAt(2)));
		assertEquals("", texts(columns.get(0).getChildAt(3)));
		assertEquals("Office-WiFi", texts(columns.get(1).getChildAt(0)));
		// Slot 1 of a column 2 row holds signal and rate; the leading space is part of the shown
		// text.
		assertEquals(" 30 dB / 54", ((TextView) slot(columns.get(2).getChildAt(0), 1)).getText().toString());
		// Column 3 shows month/day and a time, which depend on when the client connected, so only
		// their form is checked.
		assertTrue(texts(columns.get(3).getChildAt(0)).matches("\\d\\d/\\d\\d +\\d\\d:\\d\\d"));
		// At least one ImageView placed directly in main must have a positive height and not be
		// clickable.
		assertTrue(views(a3.main, ImageView.class).stream().anyMatch(iv -> iv.getLayoutParams().height > 0 && !iv.isClickable() && iv.getParent() == a3.main));
		assertEquals(View.GONE, a3.ui.top_left.getVisibility());
		titleButtons(a3).get(0).performClick(); // back
		next(a3, A1_List_Activity.class);
	}

	A3_ClientInfoList_Activity openClients(A1_List_Activity list) {
		slot(views(list.main, ListView.class).get(0).getChildAt(0), 2).performClick();
		return awaitNext(list, A3_ClientInfoList_Activity.class);
	}

	/** Taps the client name in row n of the client list's first column. */
	static void tapClientName(View columns, int row) {
		settle(); // the columns take their places 100 ms after they are built
		// Child 4 of the control is the view that takes the touches and passes them on to the
		// columns.
		View touch = ((android.view.ViewGroup) columns).getChildAt(4);
		// The row height comes from the first row of the first list, so all rows are taken to be
		// the same height.
		int rowHeight = views(columns, ListView.class).get(0).getChildAt(0).getHeight();
		// With 50-pixel rows, row 0 gives y 75; the lists then see 25, the middle of their first
		// row.
		int y = rowHeight * (row + 1) + rowHeight / 2; // the lists get y less one row
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN and UP 50 ms apart at the same point make a tap, not a drag.
		touch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
		touch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, y, 0));
	}

	/** The name field of the rename dialog on screen, if any. */
	static EditText editing() {
		// Only the latest dialog counts, and only while it is showing, so a dismissed rename
		// dialog gives null.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		List<EditText> f = d != null && d.isShowing() ? views(d.getWindow().getDecorView(), EditText.class) : List.of();
		return f.isEmpty() ? null : f.get(0);
	}

	@Test
	public void renameAClientSendsTheNameAndReadsTheListsAgain() {
		A3_ClientInfoList_Activity a3 = openClients(loginPhone());
		View columns = views(a3.main, com.tools.MyFrameLayout_ListView3.class).get(0);
		tapClientName(columns, 0);
		waitFor("rename dialog", () -> editing() != null);
		EditText name = views(dialog().getWindow().getDecorView(), EditText.class).get(0);
		View box = dialog().getWindow().getDecorView(), content = ((android.view.ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(content.getWidth() + "x" + content.getHeight(), box.getWidth() + "x" + box.getHeight()); // the box just holds them
		assertTrue(views(box, View.class).stream().allMatch(AppTestBase::whole));
		assertEquals("phone-1", name.getText().toString());
		// The field starts with the client's current name, and its hint is the client's MAC.
		assertEquals("aa:bb:cc:dd:ee:01", name.getHint().toString());
		name.setText("Kitchen phone with a long name");
		// The field holds at most 20 characters: the 30-character text is cut to 20.
		assertEquals(20, name.getText().length());
		name.setText("Kitchen phone");
		controller.setBusy(1); // the first try finds the controller busy, the retry gets through
		pressDialog(0);
		waitFor("renamed", () -> texts(views(a3.main, ListView.class).get(0).getChildAt(0)).startsWith("Kitchen phone"));
		// The rename request carries the client's MAC and the new name in encoded form.
		assertTrue(controller.requests().stream().anyMatch(r -> r.startsWith("/cgi-bin/ap_client_info.cgi?q=3&cmac=aa:bb:cc:dd:ee:01&cname=S2l0Y2hlbiBwaG9uZQ%3D%3D&")));
		assertFalse(my().showMoDifyClientTipDialog);

		tapClientName(columns, 1);
		waitFor("rename dialog", () -> editing() != null);
		// An empty name is sent as well, and the row then shows the client's MAC in place of a
		// name.
		views(dialog().getWindow().getDecorView(), EditText.class).get(0).setText("");
		pressDialog(0);
		waitFor("renamed to its MAC", () -> texts(views(a3.main, ListView.class).get(0).getChildAt(1)).startsWith("aa:bb:cc:dd:ee:02"));
	}

	@Test
	public void connectionLogShowsADatesEntriesAndPicksAnotherDate() {
		A1_List_Activity list = loginPhone();
		// Title button 1 on the AP list opens the connection log for the newest date.
		titleButtons(list).get(1).performClick();
		A4_LogInfo_Activity log = awaitNext(list, A4_LogInfo_Activity.class);
		assertEquals("Connection Log", log.ui.top_name.getText().toString());
		assertEquals("2025-06-12 (4 records)", log.tv_date.getText().toString());
		ListView entries = views(log.main, ListView.class).get(0);
		// The entries adapter has 9 items, though the date has 4 records.
		assertEquals(9, entries.getAdapter().getCount());
		assertEquals("09:02:11 | Client phone-1 (aa:bb:cc:dd:ee:01) connected.", texts(entries.getChildAt(0)));
		// Slot 2 of an entry row holds styled text; the first ForegroundColorSpan of a connected
		// event and of a disconnected one must each have its own fixed color.
		android.text.Spanned connected = (android.text.Spanned) ((TextView) slot(entries.getChildAt(0), 2)).getText();
		android.text.Spanned disconnected = (android.text.Spanned) ((TextView) slot(entries.getChildAt(2), 2)).getText();
		assertEquals(0xff059008, connected.getSpans(0, connected.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(0xffd30000, disconnected.getSpans(0, disconnected.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());

		// The last button on the log screen opens the date list.
		buttons(log.main).get(buttons(log.main).size() - 1).performClick(); // the date button
		A4_LogInfoDetail_Activity dates = next(log, A4_LogInfoDetail_Activity.class);
		ListView lv = views(dates.main, ListView.class).get(0);
		// In the date list the count has a leading space inside the brackets, unlike the log's
		// date line.
		assertEquals("2025-06-12 ( 4 records)", texts(lv.getChildAt(0)));
		// Slot 3 marks the date now shown, so it is visible on the first row only.
		assertEquals(View.VISIBLE, slot(lv.getChildAt(0), 3).getVisibility());
		assertEquals(View.GONE, slot(lv.getChildAt(1), 3).getVisibility());
		// Slot 2 of the second row opens that date in a new log screen, which asks for q=4 with
		// the date as dt.
		slot(lv.getChildAt(1), 2).performClick();
		A4_LogInfo_Activity other = awaitNext(dates, A4_LogInfo_Activity.class);
		assertEquals("2025-06-11 (2 records)", other.tv_date.getText().toString());
		assertTrue(controller.requests().stream().anyMatch(r -> r.startsWith("/cgi-bin/connectionlog.cgi?q=4&dt=20250611&")));

		buttons(other.main).get(buttons(other.main).size() - 1).performClick();
		A4_LogInfoDetail_Activity again = next(other, A4_LogInfoDetail_Activity.class);
		titleButtons(again).get(0).performClick(); // back to the log
		next(again, A4_LogInfo_Activity.class);
		titleButtons(other).get(0).performClick();
		next(other, A1_List_Activity.class);
	}

	@Test
	public void logoutUnregistersClearsThePasswordAndOpensLogin() {
		A1_List_Activity list = loginPhone();
		// The push id is kept so the unregister request can be matched against it.
		waitFor("push id", () -> controller.pushIds().size() == 1);
		String id = controller.pushIds().get(0);
		list.ui.top_left.performClick();
		assertEquals("Log out?", dialogText());
		// Button 1 cancels and leaves the password, while button 0 confirms the logout.
		pressDialog(1);
		assertEquals("admin123", my().passwd);
		list.ui.top_left.performClick();
		pressDialog(0);
		assertEquals("", my().passwd);
		next(list, A0_Login_Activity.class);
		// Unregistering finishes after the login screen opens, so it is waited for, and the q=9
		// request must end with the same id.
		waitFor("unregister", () -> controller.pushIds().isEmpty());
		assertTrue(controller.requests().stream().anyMatch(r -> r.startsWith("/cgi-bin/ap_host.cgi?q=9&") && r.endsWith("&id=" + id)));
	}

	@Test
	public void backPressedTwiceSavesTheSettingsAndExits() {
		A1_List_Activity list = loginPhone();
		my().userDomain = "10.1.1.1";
		// The first Back only shows a toast and leaves the activity open.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		// The second Back finishes the activity and writes my().userDomain to settings, so the
		// value set after login is the one saved.
		assertEquals("10.1.1.1", my().settings.getString("userDomain", ""));
	}

	@Test
	public void apListPullsDownToRefreshAndReloadsEvery30Seconds() throws Exception {
		A1_List_Activity list = loginPhone();
		ListView lv = views(list.main, ListView.class).get(0);
		// The list's parent takes the pull-down drag.
		pullDown((View) lv.getParent());
		// A count of 2 is the login read plus the one pull-down.
		waitFor("pull-down refresh", () -> count("/cgi-bin/ap_host.cgi?q=7&username") == 2);
		waitFor("mask gone", () -> list.maskLayout.getVisibility() == View.GONE);

		// The controller is given a 60000 ms reboot time, and the reboot request is sent straight
		// to it, not through the app.
		controller.setRebootMillis(60000);
		assertEquals(200, send("ap_host.cgi?q=8&mac=00:1a:2b:3c:4d:01"));
		// The first AP's uptime is kept from before any timed reload, to compare after the next
		// list read.
		String uptime = list.my.xml.aplist.uptime.getData(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the timed reloads start
		// Polls up to 1400 times 30 ms, 42 seconds, for the third list read while the main looper
		// does not advance.
		for (int i = 0; i < 1400 && count("/cgi-bin/ap_host.cgi?q=7&username") < 3; i++)
			Thread.sleep(30); // the main loop stands still meanwhile
		// The extra second lets the reload finish on its own thread, so the next check shows the
		// rows are still untouched after it.
		Thread.sleep(1000);
		assertEquals(uptime, list.my.xml.aplist.uptime.getData(0)); // the rows' data changes only on the UI thread
		// Only when waitFor lets the looper run does the row change and show the spinner in slot
		// 9, within 40 seconds.
		waitFor("timed reload", 40000, () -> slot(lv.getChildAt(0), 9).getVisibility() == View.VISIBLE);
		// Exactly three reads: login, pull-down and one timed reload.
		assertEquals(3, count("/cgi-bin/ap_host.cgi?q=7&username"));
	}

	@Test
	public void anEmptyApListShowsTheNoApRow() throws Exception {
		// The controller file gives a user and a password but lists no APs.
		java.io.File empty = java.io.File.createTempFile("controller", ".txt");
		java.nio.file.Files.writeString(empty.toPath(), "user admin\npassword admin123\n");
		controller.stop();
		// controller is replaced, not only stopped, so loginPhone and count work against the new
		// one.
		controller = standin.controller.ApController.start(empty, 0, -1);
		A1_List_Activity list = loginPhone();
		ListView lv = views(list.main, ListView.class).get(0);
		assertEquals(1, lv.getChildCount());
		assertEquals("No AP", texts(lv.getChildAt(0)));
		// The No AP row is the list's only row, and slot 0 is hidden on it.
		assertEquals(View.GONE, slot(lv.getChildAt(0), 0).getVisibility());
	}
}
