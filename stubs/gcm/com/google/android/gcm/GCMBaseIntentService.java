/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves: it hands
 * a registration intent to onRegistered (an unregistration to onUnregistered, an error to onError)
 * and a received push message (extras "message" and "id") to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Unlike the GCM library, an error goes straight to onError with no onRecoverableError
		// retry, and a deleted-messages notice is not singled out.
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null)
				onError(context, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(context, intent.getStringExtra("unregistered"));
			else
				onRegistered(context, intent.getStringExtra("registration_id"));
		} else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
