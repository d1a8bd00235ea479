/*
 * Replacement for the RDP core library's bookmark, which no registry serves. Types: 1 manual,
 * 2 hostname, 3 placeholder.
 */
package com.freerdp.freerdpcore.domain;

public class BookmarkBase {
	long id = -1;
	int type;
	String label;
	String domain;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public BookmarkBase get() {
		return this;
	}
}
