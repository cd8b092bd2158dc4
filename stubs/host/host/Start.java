/*
 * Stand-in for the Android host (a device's launcher and activity manager) for local runs, with
 * Robolectric as the host: brings up the AP controller stand-in, creates the app (MyData) from its
 * manifest and its launcher activity from the launcher intent, follows each activity the app starts
 * and prints the screen it rests on and what that screen shows. Given "user password", it types
 * them with the stand-in's address and port into the login screen and presses Login.
 *   mvn -q test-compile exec:java [-Dexec.args="admin admin123"]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.controller.ApController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScroller.class)
public class Start {
	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader: hand the arguments on as a property
		System.setProperty("start.login", String.join(" ", args));
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ApController controller = ApController.start(new File(System.getProperty("controller.data", "stubs/controller/controller-data.txt")),
				Integer.getInteger("controller.http.port", 8080), -1);
		System.out.println("controller stand-in on http://127.0.0.1:" + controller.httpPort() + ", user and password in its data file");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity screen = follow(launcher.setClassName(ri.activityInfo.packageName, ri.activityInfo.name));
		String[] login = System.getProperty("start.login", "").trim().split(" +");
		if (login.length >= 2) {
			List<EditText> fields = new ArrayList<EditText>();
			List<View> buttons = new ArrayList<View>();
			collect(screen.getWindow().getDecorView(), fields, buttons);
			String[] values = { login[0], login[1], "127.0.0.1", "" + controller.httpPort() };
			for (int i = 0; i < fields.size() && i < values.length; i++)
				fields.get(i).setText(values[i]);
			System.out.println("typed the login, pressing Login");
			buttons.get(buttons.size() - 1).performClick();
			screen = follow(null);
		}
		controller.stop();
	}

	private ActivityController<? extends Activity> current;

	/** Starts intent (when given) and each activity started after it, until the app rests. */
	private Activity follow(Intent intent) throws Exception {
		long quiet = System.currentTimeMillis();
		// The app counts as resting after 3 seconds of wall time with no new activity, not on any
		// signal from the app.
		while (System.currentTimeMillis() - quiet < 3000) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = intent != null ? intent : current == null ? null : shadowOf(current.get()).getNextStartedActivity();
			intent = null;
			if (next != null && next.getComponent() != null) {
				// Unlike Android, which pauses and stops the previous activity when another
				// starts, an activity that is not finishing stays resumed here.
				if (current != null && current.get().isFinishing())
					current.pause().stop().destroy();
				// Intent flags and launch modes are ignored, so each start builds a new instance,
				// and results for startActivityForResult are never delivered back.
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Activity a = current.get();
		System.out.println("screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("dialog:");
			print(d.getWindow().getDecorView(), "  ");
		}
		return a;
	}

	private static void collect(View v, List<EditText> fields, List<View> buttons) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			fields.add((EditText) v);
		else if (v instanceof ImageView && v.hasOnClickListeners())
			buttons.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), fields, buttons);
	}

	/** The visible texts, a list's rows one a line. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			boolean secret = (tv.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
			String text = secret ? tv.getText().toString().replaceAll(".", "*") : tv.getText().toString();
			if (text.trim().length() > 0)
				System.out.println(indent + (v instanceof EditText ? "[" + text + "]" : text));
		} else if (v instanceof AbsListView) {
			AbsListView lv = (AbsListView) v;
			for (int i = 0; i < lv.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(lv.getChildAt(i), row);
				if (row.length() > 0)
					System.out.println(indent + "- " + row.substring(3));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	private static void texts(View v, StringBuilder row) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			row.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), row);
	}
}
