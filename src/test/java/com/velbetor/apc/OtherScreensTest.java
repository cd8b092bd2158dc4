/*
 * Tests the three multi-column list controls directly, then the older tablet screen. The first
 * test gives each control four adapters and lays it out full-size in the login activity's main
 * frame. It then checks that every column got its own ListView with its own adapter's rows. After
 * that it checks that a touch on the second control reaches a column's list. The second test logs
 * in on the tablet path, then starts the older screen directly and tries its map button.
 */
package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tools.MyFrameLayout_ListView;
import com.tools.MyFrameLayout_ListView2;
import com.tools.backupMyFrameLayout_ListView3;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import velbetor.lib.Velbetor_UI;

/** The column controls no screen uses now, and the older PAD screen. */
public class OtherScreensTest extends AppTestBase {

	@Test
	public void columnControlsBuildTheirColumnsFromAdapters() {
		// The login activity only serves as a host here: the controls take its context and its
		// Velbetor_UI, and its main frame gives them a window to lay out in.
		A0_Login_Activity host = start(A0_Login_Activity.class, null);
		Velbetor_UI ui = host.ui;
		// All three take the same four and the 640 and 800 later given to ViewAddToFrameLayout;
		// the four matches the four ListViews asserted below, and the third also takes a boolean.
		FrameLayout[] controls = { new MyFrameLayout_ListView(host, ui, 4, 640, 800), new MyFrameLayout_ListView2(host, ui, 4, 640, 800),
				new backupMyFrameLayout_ListView3(host, ui, 4, 640, 800, true) };
		for (FrameLayout c : controls) {
			for (int i = 0; i < 4; i++) {
				ArrayAdapter<String> a = new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, List.of("column " + i + " row 0", "column " + i + " row 1"));
				// The controls share no setter type, so each adapter goes through a cast to the
				// concrete class.
				if (c instanceof MyFrameLayout_ListView)
					((MyFrameLayout_ListView) c).setAdapter(i, a);
				else if (c instanceof MyFrameLayout_ListView2)
					((MyFrameLayout_ListView2) c).setAdapter(i, a);
				else
					((backupMyFrameLayout_ListView3) c).setAdapter(i, a);
			}
			// Only one control is attached at a time, so the one being checked is the only thing
			// laid out in the frame.
			host.main.removeAllViews();
			ui.ViewAddToFrameLayout(host.main, c, 0, 0, 640, 800, Gravity.TOP, 0, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
			// Layout must run before ListView creates its row views; without it getChildAt(1)
			// would find no row.
			settle();
			List<ListView> lists = views(c, ListView.class);
			assertEquals(c.getClass().getSimpleName(), 4, lists.size());
			// Column i must show row 1 of adapter i, which shows each column kept the adapter
			// given for its own index.
			for (int i = 0; i < 4; i++)
				assertEquals(c.getClass().getSimpleName(), "column " + i + " row 1", texts(lists.get(i).getChildAt(1)));
		}

		// a finger on the shown column of MyFrameLayout_ListView2 reaches that column's list
		FrameLayout two = controls[1];
		host.main.removeAllViews();
		ui.ViewAddToFrameLayout(host.main, two, 0, 0, 640, 800, Gravity.TOP, 0, 0, 0, 0, Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		settle();
		List<Integer> seen = new java.util.ArrayList<Integer>();
		// add returns true, so the expression is always false: the listener records each action
		// but never consumes it, and the list's own handling goes on.
		views(two, ListView.class).get(0).setOnTouchListener((v, e) -> seen.add(e.getActionMasked()) && false);
		long t = android.os.SystemClock.uptimeMillis();
		// The finger goes down at x 20, in the first column, moves 40 pixels up and is then
		// cancelled.
		two.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 100, 0));
		two.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 20, 60, 0));
		two.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_CANCEL, 20, 60, 0));
		// All three actions must reach the list in order, so the control must not take over the
		// stream after the move.
		assertEquals(List.of(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_CANCEL), seen);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void olderPadScreenOpensWithTheApList() {
		index_Activity_first first = start(index_Activity_first.class, null);
		// Under the xlarge-land qualifier the first activity is expected to open the tablet login,
		// not the phone one.
		PAD_A0_Login_Activity login = next(first, PAD_A0_Login_Activity.class);
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
		login.ib_login.performClick();
		awaitNext(login, PAD_integrate_Activity.class);
		// The older screen is started directly, after the login has finished, rather than reached
		// from it.
		BackupPAD_integrate_Activity old = start(BackupPAD_integrate_Activity.class, null);
		ListView aps = views(old.main, ListView.class).get(0);
		assertTrue(texts(aps.getChildAt(0)), texts(aps.getChildAt(0)).startsWith("Lobby AP"));
		assertEquals(View.VISIBLE, old.main.getVisibility());

		// Slot 5 of the first AP row is its map button, the same slot the newer tablet screen
		// uses.
		PhoneScreensTest.slot(aps.getChildAt(0), 5).performClick();
		PadScreensTest.sleep(400); // the map's timer fires; the WebView is only used on the UI thread, which stands still
		// The main looper has not run during the sleep, so the load the timer posted cannot have
		// happened yet; only waitFor lets it through.
		assertFalse(String.valueOf(shadowOf(old.w).getLastLoadedUrl()).contains("ap_emap.cgi"));
		waitFor("map page", () -> String.valueOf(shadowOf(old.w).getLastLoadedUrl()).contains("ap_emap.cgi?q=4&sn=1&"));
	}
}
