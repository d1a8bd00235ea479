package com.mitador.rdp.service;

/**
 * Wraps what JSch throws while PortForwardingL connects or forwards.
 */
public class SSHException extends Exception {
	private static final long serialVersionUID = 1L;

	public SSHException(Throwable throwable) {
		super(throwable);
	}
}
