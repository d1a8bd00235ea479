/*
 * Replacement for the VNC viewer library's colour models, which no registry serves.
 */
package android.androidVNC;

public enum COLORMODEL {
	C24bit;

	public String nameString() {
		return name();
	}
}
