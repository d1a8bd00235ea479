/*
 * Replacement for the push SDK's notification settings, which no registry serves: it holds what
 * the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
