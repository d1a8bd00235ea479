/*
 * Maps numeric error codes to Android string resource ids; -15 and -14 have their own messages,
 * and every other code falls back to R.string.error_unknow.
 */
package com.mitador.rdp.service;

import com.mitador.rdp.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "serial" })
public class SPErrorMsg {
	@SuppressWarnings("serial")
	private static final Map<Integer, Integer> msg = new HashMap<Integer, Integer>() {
		{
			put(-15, R.string.error_boxid_not_exists);
			put(-14, R.string.error_ssh_connect_failed);
		}
	};

	public static Integer getMsg(int errCode) {
		Integer msgId = msg.get(errCode);
		if (msgId == null) {
			msgId =  R.string.error_unknow;
		}
		return msgId;
	}
}
