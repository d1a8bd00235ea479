/*
 * Replacement for the RDP core library's bookmark of a host and port, which no registry serves.
 */
package com.freerdp.freerdpcore.domain;

public class ManualBookmark extends BookmarkBase {
	String hostname;
	int port;

	public ManualBookmark() {
		type = 1;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
