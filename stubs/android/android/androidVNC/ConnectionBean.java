/*
 * Replacement for the VNC viewer library's connection record, which no registry serves: the
 * values set become the ContentValues that VncCanvasActivity reads.
 */
package android.androidVNC;

import android.content.ContentValues;

public class ConnectionBean {
	private final ContentValues values = new ContentValues();

	public void setAddress(String address) {
		values.put("address", address);
	}

	public void setPort(int port) {
		values.put("port", port);
	}

	public void setPassword(String password) {
		values.put("password", password);
	}

	public void setForceFull(long forceFull) {
		values.put("forceFull", forceFull);
	}

	public void setColorModel(String colorModel) {
		values.put("colorModel", colorModel);
	}

	public ContentValues Gen_getValues() {
		return new ContentValues(values);
	}
}
