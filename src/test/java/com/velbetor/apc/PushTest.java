/*
 * Drives the app's push path under Robolectric and checks what it leaves behind: the registration
 * requests the controller records, the message history in my()'s gcm fields, notifications, window
 * views and the widget's RemoteViews. registered() sets up everything a push is judged by: a
 * registration id, a stored login, the screen state through the PowerManager shadow and the top
 * task through the ActivityManager shadow. push() then delivers a RECEIVE intent straight to
 * GCMIntentService. Timed behaviour such as the banner's removal or the delayed launch after
 * unlocking is checked by advancing the main looper with idleFor, not by sleeping.
 */
package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.MyUpdateAppWidgetProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import velbetor.lib.MyGCM;

/** Push registration, push messages, the push screen, the lock-screen receiver and the widget. */
public class PushTest extends AppTestBase {
	Application app() {
		return RuntimeEnvironment.getApplication();
	}

	NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void loginRegistersThePushIdKeepsItAndUnregistersOlderOnes() throws Exception {
		// An id left in this file by an earlier install is expected to be unregistered with q=9 at
		// login, while the new id is appended below it, as the last assert of this block shows.
		File kept = new File(Environment.getExternalStorageDirectory(), "com.velbetor.apc");
		Files.writeString(kept.toPath(), "APA91bOLD\n");
		A1_List_Activity list = loginPhone();
		String id = MyGCM.getRegId(app());
		// Exactly one registration (q=7 with type=1) and one unregistration must reach the
		// controller; they arrive off the test thread, hence waitFor.
		waitFor("registration", () -> count("/cgi-bin/ap_host.cgi?q=7&type=1&lang=0&") == 1 && count("/cgi-bin/ap_host.cgi?q=9&") == 1);
		// The registered id is the one getRegId returns, sent as the last query parameter.
		assertTrue(controller.requests().stream().anyMatch(r -> r.endsWith("&id=" + id) && r.startsWith("/cgi-bin/ap_host.cgi?q=7&type=1")));
		assertTrue(controller.requests().stream().anyMatch(r -> r.endsWith("&id=APA91bOLD") && r.startsWith("/cgi-bin/ap_host.cgi?q=9&")));
		assertEquals("APA91bOLD\n" + id + "\n", Files.readString(kept.toPath()));

		// logging out while the controller is busy: its four tries fail, so the id stays registered there
		android.content.SharedPreferences gcm = app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
		// Waiting for onServer first makes the assert below prove that the failed logout leaves it
		// set, not merely that it was never set.
		waitFor("registered on the server", () -> gcm.getBoolean("onServer", false));
		controller.setBusy(4);
		list.ui.top_left.performClick();
		pressDialog(0);
		// Five q=9 requests in all: the one from login for the old id plus the logout's four
		// tries.
		waitFor("four tries", () -> count("/cgi-bin/ap_host.cgi?q=9&") == 5);
		// Gives a late change of onServer after the last try time to land before it is checked.
		Thread.sleep(500);
		assertTrue(gcm.getBoolean("onServer", false));
	}

	/** Registers this install and puts the app in the state a push finds: logged in, screen on. */
	String registered(String topPackage) {
		new MyGCM(app(), null);
		my().username = "admin";
		my().passwd = "admin123";
		PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsScreenOn(true);
		// The top task's package decides whether a push arrives over this app or over another one;
		// the tests pass this app's package or com.other.app.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(topPackage, topPackage + ".Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		return MyGCM.getRegId(app());
	}

	void push(String message, String id) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app(), GCMIntentService.class)
				.putExtra("message", message).putExtra("id", id);
		// handleIntent runs the service's work on the test thread, so the push has been handled by
		// the time this line returns.
		Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
		idle();
	}

	@Test
	public void pushOverAnotherAppShowsABannerANotificationAndTheWidgetCount() {
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(MyUpdateAppWidgetProvider.class, R.layout.update_appwidget);
		String id = registered("com.other.app");
		// An id other than this install's own is ignored: nothing is stored and nothing is
		// notified.
		push("AP Lobby is down", "APA91bSOMEONE_ELSE");
		assertTrue(my().gcm_msgArray.isEmpty());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		push("AP Lobby is down", id);
		assertEquals(List.of("AP Lobby is down"), my().gcm_msgArray);
		assertEquals("AP Lobby is down", shadowOf(notifications()).getNotification(0).tickerText.toString());
		// The banner is expected as the newest window view.
		View banner = windowViews().get(windowViews().size() - 1);
		assertTrue(texts(banner).contains("AP Lobby is down"));
		// The widget shows the history's size, 1 after one push.
		assertEquals("1", texts(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget)));
		// After five seconds of main-looper time the banner must be gone.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertTrue(!windowViews().contains(banner));

		// Five more pushes make six in all; the history keeps only the last five, so the first
		// message drops out and the dates list stays at five too.
		for (int i = 2; i <= 6; i++)
			push("message " + i, id);
		assertEquals(List.of("message 2", "message 3", "message 4", "message 5", "message 6"), my().gcm_msgArray);
		assertEquals(5, my().gcm_msgDateArray.size());
	}

	@Test
	public void pushWithTheScreenOffOpensThePushScreenAndInFrontOfTheAppDoesNothing() {
		// With this app on top and the screen on, a push leaves no trace.
		String id = registered("com.velbetor.apc");
		push("AP rebooted", id);
		assertTrue(my().gcm_msgArray.isEmpty());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// With the screen off, the same push notifies and opens the push screen.
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		push("AP rebooted", id);
		assertNotNull(shadowOf(notifications()).getNotification(0));
		Intent screen = shadowOf(app()).getNextStartedActivity();
		assertEquals(index_Activity_push_notification.class.getName(), screen.getComponent().getClassName());
	}

	/**
	 * A tap made of raw touch events, down and then up 50 ms later at (5, 5), so the buttons'
	 * touch handling runs.
	 */
	static void touch(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void pushScreenListsTheMessagesAndItsButtons() {
		// Messages and their dates are kept in two lists by index; the screen shows each message's
		// date after it.
		my().gcm_msgArray.addAll(List.of("AP Lobby is down", "AP Lobby is up"));
		my().gcm_msgDateArray.add(new java.sql.Date(1781172000000L));
		my().gcm_msgDateArray.add(new java.sql.Date(1781175600000L));
		index_Activity_push_notification screen = start(index_Activity_push_notification.class, null);
		String shown = texts(screen.main);
		// The text runs title, first message, its time as two digits, slash, two digits, hour and
		// minute, then the second message; what follows is left open.
		assertTrue(shown, shown.matches("AP Controller \\| AP Lobby is down \\| \\d\\d/\\d\\d \\d\\d:\\d\\d \\| AP Lobby is up \\| .*"));
		ViewGroup box = views(screen.main, LinearLayout.class).get(0);
		// The button row is the box's last child: index 0 closes, index 1 confirms.
		ViewGroup buttons = (ViewGroup) box.getChildAt(box.getChildCount() - 1);
		for (View v : views(box, View.class)) // the box, its title, rows and buttons fit the screen
			assertTrue(v.toString(), whole(v));

		touch(buttons.getChildAt(1)); // confirm
		assertTrue(my().gcm_msgArray.isEmpty());
		assertTrue(screen.isFinishing());
		// Confirm empties the history, finishes and, in this case, opens index_Activity_first.
		assertEquals(index_Activity_first.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		my().gcm_msgArray.add("AP Lobby is down");
		my().gcm_msgDateArray.add(new java.sql.Date(1781172000000L));
		// With gcm_isRunMLS_f set, confirm opens no screen but still clears the notifications.
		my().gcm_isRunMLS_f = true;
		notifications().notify(0, new android.app.Notification());
		index_Activity_push_notification again = start(index_Activity_push_notification.class, null);
		box = views(again.main, LinearLayout.class).get(0);
		touch(((ViewGroup) box.getChildAt(box.getChildCount() - 1)).getChildAt(1));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		my().gcm_msgArray.add("AP Lobby is down");
		my().gcm_msgDateArray.add(new java.sql.Date(1781172000000L));
		index_Activity_push_notification third = start(index_Activity_push_notification.class, null);
		box = views(third.main, LinearLayout.class).get(0);
		// Close also empties the history, finishes and clears gcm_pushActivity.
		touch(((ViewGroup) box.getChildAt(box.getChildCount() - 1)).getChildAt(0)); // close
		assertTrue(my().gcm_msgArray.isEmpty());
		assertTrue(third.isFinishing());
		assertNull(my().gcm_pushActivity);
	}

	@Test
	public void unlockingDropsTheOverlayAndOpensTheApp() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		View overlay = new View(app());
		// The overlay is really added to the window manager so that its removal shows in
		// windowViews.
		wm.addView(overlay, new WindowManager.LayoutParams());
		my().gcm_msgView = overlay;
		my().gcm_msgArray.add("AP Lobby is down");
		my().gcm_msgDateArray.add(new java.sql.Date(0));
		notifications().notify(0, new android.app.Notification());

		// The unlock broadcast must drop the overlay, the history and the notifications at once,
		// and open index_Activity_first only after up to 200 ms of main-looper time.
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(!windowViews().contains(overlay));
		assertNull(my().gcm_msgView);
		assertTrue(my().gcm_msgArray.isEmpty());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(index_Activity_first.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetBadgeTakesItsImageByDigitCountAndHidesAtZero() {
		AppWidgetManager awm = AppWidgetManager.getInstance(app());
		int widget = shadowOf(awm).createWidget(MyUpdateAppWidgetProvider.class, R.layout.update_appwidget);
		// Counts of 1, 2, 4 and 6 digits map to the four badge images in order; other digit counts
		// are not pinned here.
		int[] counts = { 7, 42, 1000, 123456 };
		int[] badges = { R.drawable.mls_newmsg_circle, R.drawable.mls_newmsg_circle2, R.drawable.mls_newmsg_circle3, R.drawable.mls_newmsg_circle4 };
		for (int i = 0; i < counts.length; i++) {
			GCMIntentService.updateWidget(app(), counts[i]);
			idle();
			View badge = shadowOf(awm).getViewFor(widget).findViewById(R.id.ll_mail_count);
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("" + counts[i], ((TextView) badge.findViewById(R.id.tv_mail_count)).getText().toString());
			assertEquals(badges[i], shadowOf(badge.getBackground()).getCreatedFromResId());
		}
		// Zero hides the badge as INVISIBLE, not GONE.
		GCMIntentService.updateWidget(app(), 0);
		idle();
		assertEquals(View.INVISIBLE, shadowOf(awm).getViewFor(widget).findViewById(R.id.ll_mail_count).getVisibility());

		// the system's own update, which carries no count, shows the push history's
		my().gcm_msgArray.addAll(List.of("AP Lobby is down", "AP Lobby is up"));
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), MyUpdateAppWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
		idle();
		assertEquals("2", texts(shadowOf(awm).getViewFor(widget)));

		// A tap on the widget's main layout starts index_Activity_first.
		shadowOf(awm).getViewFor(widget).findViewById(R.id.mainWidgetlayout).performClick();
		assertEquals(index_Activity_first.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
