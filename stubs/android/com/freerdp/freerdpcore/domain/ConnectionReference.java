/*
 * Replacement for the RDP core library's connection references, which no registry serves: the
 * strings that the bookmark list and the menus pass on to name a connection.
 */
package com.freerdp.freerdpcore.domain;

public class ConnectionReference {
	private static final String MANUAL_BOOKMARK = "bookmark:";
	private static final String HOSTNAME = "host:";
	private static final String PLACEHOLDER = "placeholder:";

	public static String getManualBookmarkReference(long bookmarkId) {
		return MANUAL_BOOKMARK + bookmarkId;
	}

	public static boolean isManualBookmarkReference(String refStr) {
		return refStr.startsWith(MANUAL_BOOKMARK);
	}

	public static long getManualBookmarkId(String refStr) {
		return Long.parseLong(refStr.substring(MANUAL_BOOKMARK.length()));
	}

	public static String getHostnameReference(String hostname) {
		return HOSTNAME + hostname;
	}

	public static boolean isHostnameReference(String refStr) {
		return refStr.startsWith(HOSTNAME);
	}

	public static String getPlaceholderReference(String name) {
		return PLACEHOLDER + name;
	}

	public static boolean isPlaceholderReference(String refStr) {
		return refStr.startsWith(PLACEHOLDER);
	}
}
