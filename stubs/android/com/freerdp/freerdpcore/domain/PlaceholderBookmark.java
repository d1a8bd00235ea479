/*
 * Replacement for the RDP core library's placeholder row, which no registry serves.
 */
package com.freerdp.freerdpcore.domain;

public class PlaceholderBookmark extends BookmarkBase {
	String name;

	public PlaceholderBookmark() {
		type = 3;
	}

	public String getName() {
		return name;
	}
}
