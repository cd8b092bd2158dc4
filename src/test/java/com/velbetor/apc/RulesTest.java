/*
 * Checks the rules the screens depend on: the XML feed parsers, LoadUrl's mapping of results to
 * callbacks and dialogs, login over HTTPS, and Velbetor_UI's scaled layout. Feeds are either built
 * inline, with b64 for the fields the parsers decode, or served by the test controller and by a
 * throwaway HttpServer that sends cut-off XML. The layout test works in design units: every
 * expected size or margin is the given number times scaleW or scaleH, truncated to an int.
 */
package com.velbetor.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tools.XmlParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import velbetor.lib.LoadUrl;
import velbetor.lib.Velbetor_UI;

/** The parsers', LoadUrl's and Velbetor_UI's rules that the screens rest on, and HTTPS. */
public class RulesTest extends AppTestBase {

	/**
	 * Returns 0 rather than a negative port, so the controller also serves HTTPS on whatever free
	 * port it gets; loginOverHttps reads that port back with controller.httpsPort().
	 */
	@Override
	int httpsPort() {
		return 0;
	}

	/**
	 * Uses the platform charset; the test strings are ASCII, so their bytes do not depend on it.
	 */
	static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes());
	}

	@Test
	public void apListParserDecodesNamesAndTimes() {
		XmlParser.parseAplist p = new XmlParser().new parseAplist(false);
		// The sn after the closing ap_list tag lies outside the element and must not add a second
		// entry.
		p.parse("<ap_list><sn>4</sn><status>0</status><name>" + b64("Hall AP") + "</name><mac>m</mac><uptime>12</uptime>"
				+ "<stime>0</stime><etime>86400</etime><clients>2</clients></ap_list><sn>9</sn>", "ap_list");
		assertEquals("Hall AP", p.name.getData(0));
		// stime 0 is shown as ---, while etime 86400 seconds is expected as month and day, then
		// three spaces, then the time.
		assertEquals("---", p.dStime.getData(0));
		assertEquals("01/02   00:00", p.dEtime.getData(0));
		assertEquals(2, (int) p.client.getData(0));
		assertEquals(1, p.sn.getLength());
	}

	@Test
	public void logParsersFormatDatesAndMarkConnections() {
		XmlParser x = new XmlParser();
		XmlParser.parseLogDate dates = x.new parseLogDate(false);
		// The date inside data/entry and the one directly in the root are both read; an
		// eight-digit date is shown with two dashes, a four-digit one with one.
		dates.parse("<connectionlog><total>2</total><data><entry><date>20250612</date><num>4</num></entry></data><date>0611</date><num>1</num></connectionlog>", "connectionlog");
		assertEquals(List.of("2025-06-12", "06-11"), dates.uiDate.getObj());
		assertEquals(List.of("20250612", "0611"), dates.date.getObj());
		assertEquals(List.of(4, 1), dates.num.getObj());

		XmlParser.parseLogData entries = x.new parseLogData(false, true);
		entries.parse("<connectionlog><total>2</total><time>t1</time><message>" + b64("Client a disconnected.") + "</message>"
				+ "<time>t2</time><message>" + b64("Client b connected.") + "</message></connectionlog>", "connectionlog");
		// Decoded messages get the word disconnected or connected wrapped in a coloured font tag,
		// and isConnected records 0 or 1 for each message.
		assertEquals("Client a <font color='#d30000'>disconnected</font>.", entries.message.getData(0));
		assertEquals("Client b <font color='#059008'>connected</font>.", entries.message.getData(1));
		assertEquals(List.of(0, 1), entries.isConnected.getObj());
	}

	@Test
	public void feedParserReportsBrokenXmlAndKeepsTheLastList() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", e -> {
			// The body breaks off inside a tag, so it cannot be parsed.
			byte[] body = "<ap_list><sn>1</sn><name>QQ==</name><mac>x</mac><sta".getBytes();
			e.sendResponseHeaders(200, body.length);
			e.getResponseBody().write(body);
			e.close();
		});
		broken.start();
		try {
			XmlParser x = new XmlParser();
			// A good feed from the controller returns 200 and fills aplist with its three APs.
			assertEquals(200, x.parseAplist("http://127.0.0.1:" + controller.httpPort() + "/cgi-bin/ap_host.cgi?q=7&username=YWRtaW4%3D&password=YWRtaW4xMjM%3D",
					"admin", "admin123", "ap_list", true, false));
			assertEquals(3, x.aplist.mac.getLength());
			// The cut-off feed returns 304 and leaves the list from the first call in place.
			assertEquals(304, x.parseAplist("http://127.0.0.1:" + broken.getAddress().getPort() + "/", "admin", "admin123", "ap_list", true, false));
			assertEquals("Lobby AP", x.aplist.name.getData(0));
			// A wrong password to the client-info feed gives 401.
			assertEquals(401, x.parseClientInfo("http://127.0.0.1:" + controller.httpPort() + "/cgi-bin/ap_client_info.cgi?q=2&sn=1", "admin", "bad", "ap_clients", false));
		} finally {
			broken.stop(0);
		}
	}

	/**
	 * Records which thread callLoading runs on and which callback follows it, so a test can wait
	 * for exactly two entries.
	 */
	class Request extends LoadUrl {
		final int result;
		final List<String> seen = new ArrayList<String>();

		Request(android.app.Activity screen, int result, boolean showWarning) {
			super(screen, null, showWarning, true, 15);
			this.result = result;
		}

		public int callLoading() {
			seen.add("loading on " + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "main" : "worker"));
			return result;
		}

		public void callBack() {
			seen.add("callBack");
		}

		public void callStatus(int status) {
			seen.add("status " + status);
		}
	}

	@Test
	public void loadUrlTurnsResultsIntoMessages() {
		A0_Login_Activity screen = start(A0_Login_Activity.class, null);
		// Each result code with the callback it should cause: 200 goes to callBack, the rest to
		// callStatus with a number, and 408, 204 and -1 all share status 7.
		int[] results = { 200, 401, 404, 400, 408, 204, -1, 304, 0, 500 };
		String[] seen = { "callBack", "status 4", "status 5", "status 6", "status 7", "status 7", "status 7", "status 2", "status 3", "status 1" };
		for (int i = 0; i < results.length; i++) {
			Request r = new Request(screen, results[i], false);
			// Creating the Request is enough to run it; nothing else is called before waiting for
			// its two entries.
			waitFor("request " + results[i], () -> r.seen.size() == 2);
			assertEquals(List.of("loading on worker", seen[i]), r.seen);
		}
		// With showWarning set, a 404 also shows its message in a dialog.
		Request warned = new Request(screen, 404, true);
		waitFor("warning", () -> warned.seen.size() == 2);
		assertEquals("The controller page was not found.", dialogText());
	}

	@Test
	public void loginOverHttps() throws Exception {
		A0_Login_Activity login = start(A0_Login_Activity.class, null);
		// The first checkbox turns on the encrypted connection, as encrypted_connection_flag
		// confirms at the end.
		views(login.main, android.widget.CheckBox.class).get(0).performClick();
		fillLogin(login.et_username, login.et_passwd, login.et_ip, login.et_port, "admin123");
		login.et_port.setText("" + controller.httpsPort());
		for (String p : new String[] { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" })
			System.clearProperty(p); // a device that doesn't trust the controller's certificate
		// Without trust in the certificate no request reaches the controller, and the user is told
		// it did not answer in time.
		login.ib_login.performClick();
		waitFor("warning", () -> login.animLayout.getVisibility() == android.view.View.GONE);
		assertEquals("The controller did not answer in time.", dialogText());
		assertTrue(controller.requests().isEmpty());
		// Once the certificate is trusted, a wrong password gets the credentials message and the
		// right one opens the list.
		trust(controller.certificate());
		login.et_passwd.setText("wrong");
		login.ib_login.performClick();
		waitFor("warning", () -> login.animLayout.getVisibility() == android.view.View.GONE);
		assertEquals("Wrong username or password.", dialogText());
		login.et_passwd.setText("admin123");
		login.ib_login.performClick();
		A1_List_Activity list = awaitNext(login, A1_List_Activity.class);
		assertTrue(my().encrypted_connection_flag);
		// The list shows the controller's three APs, and its URL uses https with the HTTPS port.
		assertEquals(3, views(list.main, android.widget.ListView.class).get(0).getChildCount());
		assertTrue(list.getUrl(KeyEventActivity.URL.AP_LIST).startsWith("https://127.0.0.1:" + controller.httpsPort() + "/cgi-bin/ap_host.cgi?q=7&"));
	}

	@Test
	public void layoutScalesPlacesAndPresses() {
		A0_Login_Activity a = start(A0_Login_Activity.class, null);
		Velbetor_UI ui = a.ui;
		assertEquals(0.5f, ui.scaleW, 0.001);
		assertEquals(470f / 924, ui.scaleH, 0.001);
		FrameLayout box = ui.createFrameLayout(a.main, 0, 400, 400, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
		// 0 takes the image's size: drawType 2 keeps its aspect by the height's scale
		ImageView image = ui.createImageView(box, 2, R.drawable.ic_launcher, 0, 0, 0, 0, Gravity.LEFT, 10, 20, 0, 0, null);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) image.getLayoutParams();
		// The image counts as 72 wide, so its width is 72 × scaleH; the left margin 10 uses scaleW
		// (10 × 0.5 = 5) and the top margin 20 uses scaleH.
		assertEquals((int) (72 * ui.scaleH), p.width);
		assertEquals(5, p.leftMargin);
		assertEquals((int) (20 * ui.scaleH), p.topMargin);
		TextView below = ui.createTextView(box, 0, "b", 30, 100, 40, 0, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
		ui.relativeView(image, below, 0, 0, 0, 10);
		FrameLayout.LayoutParams q = (FrameLayout.LayoutParams) below.getLayoutParams();
		// A last argument of 10 puts below under image: its top is image's top plus its height
		// plus 10 × scaleH, and its gravity becomes LEFT|TOP.
		assertEquals(p.topMargin + p.height + (int) (10 * ui.scaleH), q.topMargin);
		assertEquals(Gravity.LEFT | Gravity.TOP, q.gravity);
		ui.relativeView(image, below, 0, 0, 4, 0);
		q = (FrameLayout.LayoutParams) below.getLayoutParams();
		// With 4 in the third place it goes to the right instead: its left is image's left plus
		// width plus 4 × 0.5 = 2, and its top is image's top.
		assertEquals(p.leftMargin + p.width + 2, q.leftMargin);
		assertEquals(p.topMargin, q.topMargin);
		ui.reSetUiPosition_scale(below, 0, 200, 0, 32 | 8, 0, 0, 0, 20, 0);
		FrameLayout.LayoutParams r = (FrameLayout.LayoutParams) below.getLayoutParams();
		// 200 × scaleW gives 100 wide and 20 × 0.5 gives a right margin of 10, while the left
		// margin set by relativeView is kept.
		assertEquals(100, r.width);
		assertEquals(10, r.rightMargin);
		assertEquals(q.leftMargin, r.leftMargin);
		assertEquals(50, q.width); // the earlier LayoutParams stay as they were

		ImageView button = ui.createImageView(box, 0, R.drawable.confirm1, R.drawable.confirm2, 0, 0, 1, Gravity.LEFT, 0, 0, 0, 0, null);
		long t = android.os.SystemClock.uptimeMillis();
		// ACTION_DOWN swaps in the second drawable as the pressed image, and setOrigBackground
		// restores the first.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.confirm2, shadowOf(((android.graphics.drawable.BitmapDrawable) button.getBackground()).getBitmap()).getCreatedFromResId());
		ui.setOrigBackground(button);
		assertEquals(R.drawable.confirm1, shadowOf(((android.graphics.drawable.BitmapDrawable) button.getBackground()).getBitmap()).getCreatedFromResId());
	}
}
