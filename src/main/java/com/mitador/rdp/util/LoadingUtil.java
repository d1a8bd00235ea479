/*
 * Holds an Android Handler and ProgressDialog reference, both null initially.
 */
package com.mitador.rdp.util;

import android.app.ProgressDialog;
import android.os.Handler;

public class LoadingUtil {

	private Handler handler;
	
	ProgressDialog dialog;

}
