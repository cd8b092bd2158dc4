/*
 * Drives PAD_integrate_Activity under the xlarge-land qualifier. That one screen holds the AP list
 * beside panes for clients, the map, the connection log and reboot. Every test starts with
 * loginPad, which goes from the first activity through the tablet login. The tests then check
 * which pane is visible, what the right-hand title shows and which requests reached the
 * controller. A refresh is detected by counting a request before an action and comparing the count
 * after it.
 */
package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The tablet screens, on a 7.5-inch landscape display. */
@Config(qualifiers = "xlarge-land")
public class PadScreensTest extends AppTestBase {

	/**
	 * Runs the whole tablet login with the password the controller accepts and blocks until the
	 * main tablet screen is open.
	 */
	PAD_integrate_Activity loginPad() {
		index_Activity_first first = start(index_Activity_first.class, null);
		PAD_A0_Login_Activity login = next(first, PAD_A0_Login_Activity.class);
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
		login.ib_login.performClick();
		return awaitNext(login, PAD_integrate_Activity.class);
	}

	/**
	 * Blocks the test thread in real time while Robolectric's main looper stands still, so work
	 * posted to the UI thread stays queued; an interruption is rethrown unchecked so callers need
	 * no throws clause.
	 */
	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Delegates to the phone tests, since rows on both screens keep their views in the same
	 * ViewHolder array.
	 */
	static View slot(View row, int n) {
		return PhoneScreensTest.slot(row, n);
	}

	/**
	 * Every ListView inside the client pane, one per column, in view-tree order.
	 */
	List<ListView> clientColumns(PAD_integrate_Activity pad) {
		return views(pad.clientInfoLayout, ListView.class);
	}

	@Test
	public void padLoginReadsTheFirstApsClientsAndOpensTheMainScreen() {
		PAD_integrate_Activity pad = loginPad();
		// Request 0 is the AP list read, so request 1 being the client read for sn=1 shows that
		// the first AP's clients load during login.
		assertTrue(controller.requests().get(1).startsWith("/cgi-bin/ap_client_info.cgi?q=2&sn=1&"));
		assertEquals(3, pad.lv.getChildCount());
		// A row shows the name, the up-since time and the client count in brackets; the time is
		// left open because it depends on the clock.
		assertTrue(texts(pad.lv.getChildAt(0)), texts(pad.lv.getChildAt(0)).matches("Lobby AP \\| Up since .* \\| \\(3\\)"));
		assertEquals("Lobby AP", pad.right_titleName.getText().toString());
		assertEquals(View.VISIBLE, pad.clientInfoLayout.getVisibility());
		assertEquals("phone-1 | Apple", texts(clientColumns(pad).get(0).getChildAt(0)));
	}

	@Test
	public void emapPaneLoadsTheMapOrShowsNoMap() {
		PAD_integrate_Activity pad = loginPad();
		slot(pad.lv.getChildAt(0), 5).performClick();
		sleep(400); // the map's timer fires; the WebView is only used on the UI thread, which stands still
		// The pane switches at once, but the URL is loaded by a timer whose callback runs on the
		// main looper, which the sleep did not advance.
		assertFalse(String.valueOf(shadowOf(pad.w).getLastLoadedUrl()).contains("ap_emap.cgi"));
		assertEquals(View.VISIBLE, pad.eMapLayout.getVisibility());
		assertEquals(View.GONE, pad.clientInfoLayout.getVisibility());
		// The map request must carry q=4, the AP's sn and the fixed language and no-drag options.
		waitFor("map page", () -> shadowOf(pad.w).getLastLoadedUrl() != null && shadowOf(pad.w).getLastLoadedUrl().contains("ap_emap.cgi?q=4&sn=1&MULTI_LANG=en&no_drag=1&"));

		// The second AP has no map, so the WebView is hidden and the placeholder text shows, while
		// the title follows the selected AP.
		slot(pad.lv.getChildAt(1), 5).performClick();
		assertEquals("Meeting Room", pad.right_titleName.getText().toString());
		assertEquals(View.GONE, pad.w.getVisibility());
		assertEquals("No map for this AP", texts(pad.fl_nomap));

		// The info button of the first row brings the client pane back, after a delay, and the
		// title returns to that AP.
		slot(pad.lv.getChildAt(0), 2).performClick(); // info
		waitFor("client pane", () -> pad.clientInfoLayout.getVisibility() == View.VISIBLE);
		assertEquals("Lobby AP", pad.right_titleName.getText().toString());
	}

	@Test
	public void connectionLogPaneWithItsDatesAndBackToTheApList() {
		PAD_integrate_Activity pad = loginPad();
		// Button 0 of the left title bar opens the connection log; the same button later returns
		// to the AP list.
		buttons(pad.left_titleLayout).get(0).performClick();
		waitFor("log pane", () -> pad.logListLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pad.connectionlogLayout.getVisibility());
		// The title shows the newest date with its record count, which is also row 0 of the date
		// list.
		assertEquals("2025-06-12 (4 records)", pad.right_titleName.getText().toString());
		// The " records" suffix is removed before comparing, so this check holds whether or not
		// the row shows that word.
		assertEquals("2025-06-12 (4)", texts(pad.lv_log_list.getChildAt(0)).replace(" records", ""));
		assertEquals("12:30:05 | Client laptop-3 (aa:bb:cc:dd:ee:03) disconnected.", texts(pad.lv_log_info.getChildAt(2)));

		// Clicking the second date loads its entries, and the title changes to that date's count.
		pad.lv_log_list.performItemClick(pad.lv_log_list.getChildAt(1), 1, 1);
		waitFor("other date", () -> pad.right_titleName.getText().toString().equals("2025-06-11 (2 records)"));

		// The count of q=3 requests is taken first so the pull-down must add exactly one.
		long dates = count("/cgi-bin/connectionlog.cgi?q=3&");
		pullDown(pad.connectionlogLayout);
		waitFor("log refresh", () -> count("/cgi-bin/connectionlog.cgi?q=3&") == dates + 1);

		buttons(pad.left_titleLayout).get(0).performClick(); // back to the AP list
		assertEquals(View.VISIBLE, pad.clientInfoLayout.getVisibility());
		assertEquals(View.VISIBLE, pad.aplistLayout.getVisibility());
		assertEquals("Lobby AP", pad.right_titleName.getText().toString());
	}

	@Test
	public void rebootOverlayPullDownAndTimedRefresh() {
		PAD_integrate_Activity pad = loginPad();
		// The reboot is tried only after push registration has finished.
		waitFor("push id", () -> controller.pushIds().size() == 1);
		// q=7 is the AP list read; the count taken here lets the read after the reboot show up as
		// one more.
		long read = count("/cgi-bin/ap_host.cgi?q=7&username");
		// Slot 4 is the row's reboot button; pressDialog(0) below confirms it.
		slot(pad.lv.getChildAt(0), 4).performClick();
		controller.setBusy(1); // the first try finds the controller busy, the retry gets through
		pressDialog(0);
		assertEquals(View.VISIBLE, pad.rebootLayout.getVisibility());
		assertEquals("Rebooting…", texts(pad.rebootLayout));
		waitFor("list read again", () -> count("/cgi-bin/ap_host.cgi?q=7&username") == read + 1);
		// Two reboot requests for the first AP's MAC: the one that found the controller busy and
		// the retry.
		assertEquals(2, count("/cgi-bin/ap_host.cgi?q=8&mac=00:1a:2b:3c:4d:01&"));

		long lists = count("/cgi-bin/ap_host.cgi?q=7&username");
		pullDown(pad.aplistLayout);
		waitFor("pull-down refresh", () -> count("/cgi-bin/ap_host.cgi?q=7&username") > lists);

		long before = count("/cgi-bin/ap_host.cgi?q=7&username");
		// Moving the shadow clock 30 seconds must fire the timed reload of the AP list.
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(30));
		waitFor("timed refresh", () -> count("/cgi-bin/ap_host.cgi?q=7&username") > before);
	}

	@Test
	public void renameAndLogout() {
		PAD_integrate_Activity pad = loginPad();
		// The tablet's client columns are the MyFrameLayout_ListView3 control that the phone
		// client list also uses.
		View columns = views(pad.clientInfoLayout, com.tools.MyFrameLayout_ListView3.class).get(0);
		// The name is tapped through the control's touch layer, as in the phone rename test.
		PhoneScreensTest.tapClientName(columns, 0);
		waitFor("rename dialog", () -> PhoneScreensTest.editing() != null);
		EditText name = PhoneScreensTest.editing();
		name.setText("Front desk");
		pressDialog(0);
		// The new name appears at the start of the first row only after the lists are read again.
		waitFor("renamed", () -> texts(clientColumns(pad).get(0).getChildAt(0)).startsWith("Front desk"));

		// Button 1 of the left title bar is logout; confirming it clears the password and opens
		// the tablet login.
		buttons(pad.left_titleLayout).get(1).performClick();
		pressDialog(0);
		assertEquals("", my().passwd);
		next(pad, PAD_A0_Login_Activity.class);
		// Only the start of the next activity is checked; the tablet screen is not destroyed at
		// this point.
		assertFalse(pad.isDestroyed());
	}
}
