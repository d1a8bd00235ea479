/*
 * Stand-in for the push SDK, which no registry serves and whose push service can't be had here:
 * it keeps the tags that the app registers in the app's preferences "push" and answers success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_TITLE = "push.notification_title";
	public static final String EXTRA_ALERT = "push.alert";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		context.getSharedPreferences("push", Context.MODE_PRIVATE).edit()
				.putStringSet("tags", new HashSet<String>(tags)).commit();
		callback.gotResult(0, alias, tags);
	}
}
