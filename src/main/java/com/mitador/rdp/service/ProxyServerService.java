/*
 * Asks a proxy server, through HttpRequest, which port it has opened for a given box and box port.
 * The URL is rebuilt on each call from the current server name, SSL flag and matching port, so the
 * setters take effect on the next request. The ports default to 80 for HTTP and 443 for HTTPS.
 */
package com.mitador.rdp.service;

import com.mitador.rdp.http.HttpRequest;
import com.mitador.rdp.http.HttpRequestException;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接proxyServer相关服务
 * 
 */
public class ProxyServerService {
	@SuppressWarnings("unused")
	private static final String TAG = "ProxyServerService";
	static final String HTTP_CHARSET = "utf-8";
	HttpRequest httpRequest;
	String proxyServer;
	boolean useSsl = false;
	int httpPort = 80;
	int httpsPort = 443;
	
	public ProxyServerService(HttpRequest httpRequest, String proxyServer, boolean useSsl) {
		this.httpRequest = httpRequest;
		this.useSsl = useSsl;
		this.proxyServer = proxyServer;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String server) {
		this.proxyServer = server;
	}

	public boolean isUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}
	
	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
	}

	String getFullUrl(String url) {
		if (useSsl) {
			return "https://" + proxyServer +  ":"  + httpsPort + url;
		} else {
			return "http://" + proxyServer + ":" + httpPort + url;
		}
	}

	/**
	 * Posts boxid, boxport and method=getport as parameters and reads the reply body as the port.
	 * Only a whole body of one to five digits is parsed, so "5900" gives 5900, while an empty
	 * body, a trailing newline or any text gives -1.
	 */
	public int getProxyPort(String boxid, int boxport) throws Exception {
		int port = -1;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("boxid", boxid);
			map.put("boxport", "" + boxport);
			map.put("method", "getport");
			String url = getFullUrl("/wolservices/wolservices.php");
			String rt = httpRequest.post(url, map, HTTP_CHARSET);
			if(rt != null && rt.matches("\\d{1,5}")) {
				port = Integer.parseInt(rt);
			}
		} catch (HttpRequestException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return port;
	}
}
