/*
 * Appends timestamped, tagged log lines, plus any stack trace, to a text file at the external
 * storage root, only while a static switch is on. Both log overloads funnel into one writer that
 * opens, appends and closes the file on each call.
 */
package com.mitador.rdp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWFile {

	private static String MYLOG_PATH_SDCARD_DIR = Environment
			.getExternalStorageDirectory().getPath();
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Starts false, so every log call does nothing unless this is changed.
	 */
	private static Boolean MYLOG_SWITCH = false;

	private static String MYLOGFILEName = "rl_log.txt";

	public static void log(String tag, String msg) {
		log(tag, msg, null);
	}

	public static void log(String tag, String msg, Throwable e) {
		if (MYLOG_SWITCH) {
			writeLogtoFile(tag, msg, e);
		}

	}

	private static void writeLogtoFile(String tag, String text, Throwable t) {
		Date nowtime = new Date();
		// Eight spaces separate the time from the tag, then four separate tag and text.
		String needWriteMessage = myLogSdf.format(nowtime) + "    " + "    "
				+ tag + "    " + text;
		File file = new File(MYLOG_PATH_SDCARD_DIR, MYLOGFILEName);
		try {
			// Append mode keeps earlier entries; FileWriter creates the file if absent.
			FileWriter filerWriter = new FileWriter(file, true);
			PrintWriter printWriter = new PrintWriter(filerWriter);
			printWriter.println(needWriteMessage);
			if (t != null) {
				t.printStackTrace(printWriter);
			}
			printWriter.close();
			filerWriter.close();

		} catch (IOException e) {
			// Write failures go to standard error and are swallowed, so callers never see them.
			e.printStackTrace();
		}

	}

}
