/*
 * Wraps an HttpRequestProvider so that each GET and POST is logged before and after the call, and
 * any failure reaches the caller as an HttpRequestException. The provider is fixed at
 * construction, and the no-argument constructor uses DefaultHttpRequestProvider.
 */
package com.mitador.rdp.http;

import android.util.Log;

import java.util.Map;

public class HttpRequest {
	private static final String TAG = "HttpRequest";
	
	HttpRequestProvider httpRequestProvider;
	public HttpRequest(HttpRequestProvider httpRequestProvider) {
		this.httpRequestProvider = httpRequestProvider;
	}
	public HttpRequest() {
		httpRequestProvider = new DefaultHttpRequestProvider();
	}
	public String get(String url, Map<String, String> params, String charset) throws HttpRequestException {
		Log.d(TAG, "GET request: " + url + ", params: " + params);
		try {
			String rt = httpRequestProvider.get(url, params, charset);
			Log.d(TAG, "GET result = " + rt);
			return rt;
		} catch (HttpRequestException e) {
			Log.d(TAG, e.getMessage(), e);
			// This is already the declared type, so it is logged and rethrown unchanged rather
			// than wrapped a second time.
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			// Any other provider failure, runtime exceptions included, is wrapped with the
			// original kept as its cause.
			throw new HttpRequestException(e);
		}		
	}
	public String post(String url, Map<String, String> params, String charset) throws HttpRequestException {
		Log.d(TAG, "POST request: " + url + ", params: " + params);
		try {
			String rt = httpRequestProvider.post(url, params, charset);
			Log.d(TAG, "POST result = " + rt);
			return rt;
		} catch (HttpRequestException e) {
			Log.d(TAG, e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpRequestException(e);
		}	
	}

}
