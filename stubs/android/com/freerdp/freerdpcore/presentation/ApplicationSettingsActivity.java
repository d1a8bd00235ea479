/*
 * Stand-in for the RDP core library's settings screen, which no registry serves: an empty screen
 * under the title that the manifest gives it.
 */
package com.freerdp.freerdpcore.presentation;

import android.app.Activity;

public class ApplicationSettingsActivity extends Activity {
}
