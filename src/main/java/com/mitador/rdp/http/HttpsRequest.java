/*
 * Adds nothing to HttpRequest; its implicit constructor uses the default provider.
 */
package com.mitador.rdp.http;

@Deprecated
public class HttpsRequest extends HttpRequest {
	@SuppressWarnings("unused")
	private static final String TAG = "HttpsRequest";

}
