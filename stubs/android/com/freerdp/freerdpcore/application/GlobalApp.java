/*
 * Stand-in for the RDP core library's application class, which no registry serves: it opens the
 * bookmark store that the app's screens share.
 */
package com.freerdp.freerdpcore.application;

import android.app.Application;

import com.freerdp.freerdpcore.services.BookmarkBaseGateway;

public class GlobalApp extends Application {
	private static BookmarkBaseGateway manualBookmarkGateway;

	@Override
	public void onCreate() {
		super.onCreate();
		manualBookmarkGateway = new BookmarkBaseGateway(this);
	}

	public static BookmarkBaseGateway getManualBookmarkGateway() {
		return manualBookmarkGateway;
	}
}
