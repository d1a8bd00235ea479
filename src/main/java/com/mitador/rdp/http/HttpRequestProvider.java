/*
 * Contract for the transport behind HttpRequest: GET and POST take a URL, a parameter map and a
 * charset, and return the response as a string.
 */
package com.mitador.rdp.http;

import java.util.Map;

public interface HttpRequestProvider {
	/**
	 * 设置连接主机超时（单位：毫秒）
	 */
	int CONNECTION_TIMEOUT = 10000;

	/**
	 * 设置从主机读取数据超时（单位：毫秒）
	 */
	int SO_TIMEOUT = 10000;

	public String get(String url, Map<String, String> params, String charset)
			throws Exception;

	public String post(String url, Map<String, String> params, String charset)
			throws Exception;
}
