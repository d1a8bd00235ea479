/*
 * Exception for failed HTTP calls that carries either an ordinary message and cause, or a status
 * code with a response body; the code stays -1 unless the (int, String) constructor set it.
 */
package com.mitador.rdp.http;

public class HttpRequestException extends Exception {
	private static final long serialVersionUID = 5351855231270663134L;
	int httpCode = -1;
	String content;

	public HttpRequestException() {
		super();
	}

	public HttpRequestException(int httpCode, String content) {
		this.httpCode = httpCode;
		this.content = content;
	}

	public HttpRequestException(String detailMessage) {
		super(detailMessage);
	}

	public HttpRequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpRequestException(Throwable throwable) {
		super(throwable);
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getMessage() {
		// With a code set, the message is built from the code and body, e.g. 404 and "missing"
		// give "httpCode: 404\r\ncontent: missing".
		if (httpCode == -1) {
			return super.getMessage();
		} else {
			return "httpCode: " + httpCode + "\r\ncontent: " + content;
		}
	}

}
