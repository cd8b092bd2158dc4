package com.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velbetor.apc.R;
import com.velbetor.apc.index_Activity_first;

/**
 * Home-screen widget showing a new-mail count badge and opening index_Activity_first on tap.
 */
public class MyUpdateAppWidgetProvider extends AppWidgetProvider {
	private int newMailCount = 0;
	private int[] counts_icon = { R.drawable.mls_newmsg_circle,
			R.drawable.mls_newmsg_circle2, R.drawable.mls_newmsg_circle3,
			R.drawable.mls_newmsg_circle4 };
	private static Configuration conf;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Widget",
				"onReceive " + intent.getAction() + " count: "
						+ intent.getIntExtra("new_mail_counts", 0));
		// A broadcast without the extra, such as the system's own widget update, shows the count
		// of the push history.
		newMailCount = intent.getIntExtra("new_mail_counts",
				((com.velbetor.apc.MyData) context.getApplicationContext()).gcm_msgArray.size());

		if (intent.getAction().equals(Globals.ACTION_APP_WIDGET_UPDATE)) {
			// handle intent here
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							MyUpdateAppWidgetProvider.class));
			// super.onReceive does not dispatch this custom action, so onUpdate is called
			// directly.
			onUpdate(context, appWidgetManager, appWidgetIds);
		} else if (intent.getAction().equals(
				Globals.ACTION_APP_WIDGET_REMOVE)) {
			Log.e("widget", "widget remove");
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.e("Widget", "onUpdate " + String.valueOf(newMailCount));

		// Get all ids
		ComponentName thisWidget = new ComponentName(context,
				MyUpdateAppWidgetProvider.class);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.update_appwidget);

		// Cached once per process, so the xlarge check keeps using the first configuration seen.
		if (conf == null)
			conf = context.getResources().getConfiguration();

		// Updates every instance of this widget, not only the ids passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				remoteViews.setImageViewResource(R.id.iv_widget_icon,
						R.drawable.ic_launcher_h);
			}
			if (newMailCount > 0) {
				remoteViews.setViewVisibility(R.id.ll_mail_count,
						View.VISIBLE);
				remoteViews
						.setTextViewText(R.id.tv_mail_count, newMailCount + "");
				remoteViews.setInt(R.id.ll_mail_count,
						"setBackgroundResource",
						counts_icon[getIconIndex(newMailCount)]);
			} else {
				remoteViews.setViewVisibility(R.id.ll_mail_count,
						View.INVISIBLE);
			}

			Intent intent = new Intent(context,
					index_Activity_first.class);

			// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent for all
			// instances.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			remoteViews.setOnClickPendingIntent(R.id.mainWidgetlayout,
					pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	/**
	 * Picks the badge by digit count: 1 digit gives 0, 2 to 3 give 1, 4 to 5 give 2, and 6 or more
	 * give 3. For example 7 gives 0, 42 gives 1 and 1000 gives 2.
	 */
	private int getIconIndex(int count) {
		int len = (count + "").length();
		return len >= 8 ? 3 : len / 2;
	}

}
