/*
 * Stand-in for the RDP core library's bookmark editor, which no registry serves: it shows the
 * bookmark named by its "conRef" extra, its computer as title.
 */
package com.freerdp.freerdpcore.presentation;

import android.os.Bundle;

public class BookmarkActivity extends SessionActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(bookmark.getDomain());
	}
}
