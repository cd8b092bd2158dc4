/*
 * Stand-in for the GCM client library's GCMRegistrar, which no registry serves. The push service
 * behind it can't be had either: register() hands out this install's registration id itself, as
 * the service would, and tells the app's <package>.GCMIntentService through a registration intent.
 * Delivering a push message is the host's part (a test or a run starts the service with it).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Pushes need Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		// Unlike the GCM library, which also throws when the Google services framework package is
		// missing, only the API level is checked here.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The manifest must declare the package's C2D_MESSAGE permission and its GCMIntentService. */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + pkg + ".permission.C2D_MESSAGE");
		}
		// The library looks for receivers of the GCM intents, while this stub looks for the
		// service.
		try {
			pm.getServiceInfo(new android.content.ComponentName(pkg, pkg + ".GCMIntentService"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + pkg + ".GCMIntentService in the manifest");
		}
	}

	/** "" until registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		// senderIds are ignored, and the id is made and saved at once; the library asks the GCM
		// service and saves the id only on its reply.
		String id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString("regId", id).commit();
		String pkg = context.getPackageName();
		context.startService(new Intent(REGISTRATION).setClassName(pkg, pkg + ".GCMIntentService")
				.putExtra("registration_id", id));
	}

	/** The library holds no receiver or connection here, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}
}
