package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.controller.ApController;

/** Runs the app's screens under Robolectric against the AP controller stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.ShadowScroller.class)
public abstract class AppTestBase {
	static final File DATA = new File("stubs/controller/controller-data.txt");
	ApController controller;
	final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startController() throws Exception {
		controller = ApController.start(DATA, 0, httpsPort());
		if (controller.httpsPort() >= 0)
			trust(controller.certificate());
		MyData.GCM_Switch = true;
	}

	/** The device trusts the controller's certificate, as if a CA it knows had signed it. */
	static void trust(java.security.cert.Certificate certificate) throws Exception {
		java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setCertificateEntry("controller", certificate);
		File file = File.createTempFile("trusted", ".p12");
		file.deleteOnExit();
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			store.store(out, "trusted".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	int httpsPort() {
		return -1;
	}

	@After
	public void stopAll() {
		for (ActivityController<? extends Activity> c : screens)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		idle();
		controller.stop();
	}

	MyData my() {
		return (MyData) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a user's moment (300 ms) pass on the main loop's clock. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	/** Runs the main loop until the condition holds (the app's requests run on other threads). */
	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 9000, condition);
	}

	/** The main loop's clock moves on with the real time waited. */
	static void waitFor(String what, int millis, BooleanSupplier condition) {
		for (int i = 0; i < millis / 30 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** The screen that from has started, built from its intent. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Waits until from starts another screen, and builds it. */
	<T extends Activity> T awaitNext(Activity from, Class<T> cls) {
		Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName(), () -> found[0] != null || (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return start(cls, found[0]);
	}

	void fillLogin(TextView user, TextView pass, TextView ip, TextView port, String password) {
		user.setText("admin");
		pass.setText(password);
		ip.setText("127.0.0.1");
		port.setText("" + controller.httpPort());
	}

	/** Logs in on the phone login screen and returns the AP list it opens. */
	A1_List_Activity loginPhone() {
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
		login.ib_login.performClick();
		return awaitNext(login, A1_List_Activity.class);
	}

	/** Drags a finger down the view from its top, as to pull a list down. */
	static void pullDown(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 50, 5 + i * 12, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 50, 245, 0));
	}

	/** A GET to the controller stand-in as its user, as another client of the controller would send. */
	int send(String path) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + controller.httpPort() + "/cgi-bin/" + path
				+ "&username=YWRtaW4%3D&password=YWRtaW4xMjM%3D").openConnection();
		c.setRequestProperty("Authorization", "Basic YWRtaW46YWRtaW4xMjM=");
		return c.getResponseCode();
	}

	long count(String prefix) {
		return controller.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	/** Every visible view of the type under root, in drawing order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	/** Whether the view shows whole, cut neither by its parents nor by the window. */
	static boolean whole(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		return v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
	}

	/** The visible texts under root joined by " | ". */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView tv : views(root, TextView.class))
			if (tv.getText().length() > 0)
				sb.append(sb.length() > 0 ? " | " : "").append(tv.getText());
		return sb.toString();
	}

	/** The texts of each row the list shows. */
	static List<String> rows(AbsListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			out.add(texts(lv.getChildAt(i)));
		return out;
	}

	/** The visible image buttons (image views that answer clicks) under root. */
	static List<ImageView> buttons(View root) {
		List<ImageView> out = new ArrayList<ImageView>();
		for (ImageView iv : views(root, ImageView.class))
			if (iv.hasOnClickListeners())
				out.add(iv);
		return out;
	}

	/** The views added straight to the window manager (the push overlays). */
	static List<View> windowViews() {
		Object wm = RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue("dialog not showing", d.isShowing());
		return d;
	}

	static String dialogText() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		if (a != null && a == ShadowDialog.getLatestDialog() && shadowOf(a).getMessage() != null && shadowOf(a).getMessage().length() > 0)
			return shadowOf(a).getMessage().toString();
		return texts(dialog().getWindow().getDecorView());
	}

	/** Presses the n-th image button of the dialog on screen (the box's OK is 0, Cancel 1). */
	static void pressDialog(int n) {
		buttons(dialog().getWindow().getDecorView()).get(n).performClick();
		idle();
	}
}
