/*
 * Stand-in for the RDP core library's session screen, which no registry serves and which this
 * project can't rebuild: it shows the host and port of the bookmark named by its "conRef" extra.
 */
package com.freerdp.freerdpcore.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.domain.ManualBookmark;

public class SessionActivity extends Activity {
	protected ManualBookmark bookmark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long id = ConnectionReference.getManualBookmarkId(getIntent().getStringExtra("conRef"));
		bookmark = (ManualBookmark) GlobalApp.getManualBookmarkGateway().findById(id);
		TextView text = new TextView(this);
		text.setText(bookmark.getHostname() + ":" + bookmark.getPort());
		setContentView(text);
	}
}
