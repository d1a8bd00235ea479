/*
 * Stand-in for the VNC viewer library's remote screen, which no registry serves and which this
 * project can't rebuild: it shows the address and port of its "android.androidVNC.CONNECTION"
 * extra.
 */
package android.androidVNC;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.TextView;

public class VncCanvasActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContentValues connection = getIntent().getParcelableExtra("android.androidVNC.CONNECTION");
		TextView text = new TextView(this);
		text.setText(connection.getAsString("address") + ":" + connection.getAsInteger("port"));
		setContentView(text);
	}
}
