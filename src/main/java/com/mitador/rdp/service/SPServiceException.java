package com.mitador.rdp.service;

/**
 * A service call that the box or the proxy refused. The code is one of the box's error codes or
 * one of SPService's own, as SPErrorMsg maps them to messages.
 */
public class SPServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	int errCode;

	public SPServiceException(int errCode, String detailMessage) {
		super(detailMessage);
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
