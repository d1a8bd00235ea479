/*
 * Sends GET and POST requests with form-encoded parameters over HttpURLConnection and returns the
 * answer's body as a string. Both paths go through open, which sets the timeouts and, for https,
 * installs one socket factory that is built lazily and shared by every request of the instance.
 * read then drains the answer and disconnects. GET appends the encoded pairs to the URL's query,
 * while POST writes them as the request body.
 */
package com.mitador.rdp.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HttpURLConnection with form parameters. A box answers https on its LAN address with a
 * certificate of its own, so https accepts the box's self-signed certificate and its IP as host
 * name.
 */
public class DefaultHttpRequestProvider implements HttpRequestProvider {
	/**
	 * Built on the first https request by getSslSocketFactory and reused after that; it is guarded
	 * by that method's lock.
	 */
	private SSLSocketFactory sslSocketFactory;

	public String get(String url, Map<String, String> params, String charset) throws Exception {
		String query = encode(params, charset);
		if (query.length() > 0) {
			// Uses & when the URL already has a query, so "/s?a=1" with {b: 2} becomes
			// "/s?a=1&b=2"; a null or empty map leaves the URL as it was.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return read(open(url), charset);
	}

	public String post(String url, Map<String, String> params, String charset) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = conn.getOutputStream();
		// The body is written and the stream closed before read asks for the response code; a null
		// or empty map sends an empty body.
		out.write(encode(params, charset).getBytes(charset));
		out.close();
		return read(conn, charset);
	}

	/**
	 * Joins key=value pairs in the map's iteration order, and URLEncoder turns spaces into +, so
	 * {name: "Office PC", ip: null} gives "name=Office+PC&ip=".
	 */
	static String encode(Map<String, String> params, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getKey(), charset)).append('=');
				sb.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset));
			}
		}
		return sb.toString();
	}

	HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(SO_TIMEOUT);
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(getSslSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return conn;
	}

	/**
	 * Made once rather than for every request.
	 */
	synchronized SSLSocketFactory getSslSocketFactory() throws Exception {
		// The check runs inside the synchronized method, so concurrent first calls still build
		// only one context.
		if (sslSocketFactory == null) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			sslSocketFactory = context.getSocketFactory();
		}
		return sslSocketFactory;
	}

	/**
	 * The body of a 2xx answer; any other answer is an HttpRequestException with its code and body.
	 */
	static String read(HttpURLConnection conn, String charset) throws Exception {
		try {
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			// Non-2xx answers are read from the error stream, which can be null when the server
			// sent no body; the body then stays empty.
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				// Copies 4096-byte chunks until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			if (!ok) {
				// The error body is decoded with the request charset so that callers can show the
				// server's text.
				throw new HttpRequestException(code, body.toString(charset));
			}
			return body.toString(charset);
		} finally {
			// Runs on success and on every throw, so each connection from open is released once
			// its answer has been read.
			conn.disconnect();
		}
	}
}
