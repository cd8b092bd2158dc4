package velbetor.lib;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Locale;

public class Unity {

	/**
	 * With clear set, removes the app's status-bar notification number id (GCMIntentService posts
	 * id 0); the callers only clear, so the other arguments are not read.
	 */
	public static void setNotification(Context context, Class<?> cls, int icon, int number, String title, String text, int id, boolean clear) {
		if (clear)
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** The device's language as the e-map page takes it: en, zh_TW or zh_CN. */
	public static String getSystemLang() {
		Locale l = Locale.getDefault();
		if (!l.getLanguage().equals("zh"))
			return "en";
		return l.getCountry().equals("TW") || l.getCountry().equals("HK") ? "zh_TW" : "zh_CN";
	}

	/** The same language as the number a push registration sends: 0 en, 1 zh_TW, 2 zh_CN. */
	public static int getSystemLangInt() {
		String lang = getSystemLang();
		return lang.equals("zh_TW") ? 1 : lang.equals("zh_CN") ? 2 : 0;
	}
}
