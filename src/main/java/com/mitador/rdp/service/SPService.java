/*
 * Calls the box's JSON web service by posting form parameters plus a method name, either straight
 * to the box's IP or to the proxy host on a port the proxy maps from the box's web port. One of
 * the two init methods must run first, because each sets the server and port that request builds
 * its URL from. login then stores the session id that the later calls send. Answers are turned
 * from JSON into Maps, Lists and plain values and wrapped in a ResponseResult with the box's error
 * code.
 */
package com.mitador.rdp.service;

import android.util.Log;

import com.mitador.rdp.SPSettings;
import com.mitador.rdp.http.HttpRequest;
import com.mitador.rdp.http.HttpRequestException;
import com.mitador.rdp.service.param.LoginParam;
import com.mitador.rdp.service.result.Computer;
import com.mitador.rdp.service.result.ResponseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The box's web services, reached on the LAN by the box's IP or through the cloud proxy by its
 * box id. One instance is shared by the screens; it keeps the session id of the last login.
 */
public class SPService {
	private static final String TAG = "SPService";
	static final String SERVICE_URL = "/wolservices/wolservices.php";

	private static SPService instance;

	HttpRequest httpRequest = new HttpRequest();
	ProxyServerService proxyServerService = new ProxyServerService(httpRequest, null, false);
	boolean useProxy = false;
	String server;
	int port;
	String boxid;
	String sessionId;

	/**
	 * Creates the shared instance lazily; after destroyInstance the next call builds a fresh one
	 * with no session and no server.
	 */
	public static synchronized SPService getInstance() {
		if (instance == null) {
			instance = new SPService();
		}
		return instance;
	}

	public static synchronized void destroyInstance() {
		instance = null;
	}

	public void setUseSsl(boolean useSsl) {
		proxyServerService.setUseSsl(useSsl);
	}

	/**
	 * Takes the https or the http port from proxyServerService, so setUseSsl must run before the
	 * init methods for the port to match the scheme that request uses.
	 */
	int getWebPort() {
		return proxyServerService.isUseSsl() ? proxyServerService.getHttpsPort() : proxyServerService.getHttpPort();
	}

	/**
	 * The box on the LAN, at its own IP.
	 */
	public void initBoxServerConfig(String serverIp) {
		useProxy = false;
		server = serverIp;
		port = getWebPort();
	}

	/**
	 * The box behind the cloud proxy: it is reached on the proxy's host, at the port that the
	 * proxy gives for the box's web port.
	 */
	public void initServerConfig(String boxid) throws Exception {
		proxyServerService.setProxyServer(SPSettings.getProxyServer());
		// The proxy port is looked up before useProxy and server change, so a failed lookup throws
		// and leaves those two fields as they were.
		port = getProxyPort(boxid, getWebPort());
		useProxy = true;
		server = proxyServerService.getProxyServer();
		this.boxid = boxid;
	}

	int getProxyPort(String boxid, int boxport) throws Exception {
		int proxyPort = proxyServerService.getProxyPort(boxid, boxport);
		// A negative port from the proxy means it has no mapping for this box, which becomes an
		// SPServiceException with code -15.
		if (proxyPort < 0) {
			throw new SPServiceException(-15, "no proxy port for box " + boxid);
		}
		return proxyPort;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public String getBoxid() {
		return boxid;
	}

	/**
	 * The host that bookmarks connect to: the box's IP, or the proxy's host.
	 */
	public String getServer() {
		return server;
	}

	public ResponseResult login(LoginParam param) throws HttpRequestException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", param.getUsername());
		params.put("password", param.getPassword());
		ResponseResult result = request("login", params);
		// Only a successful login replaces sessionId; after a failed one the earlier id stays.
		if (result.getError() == 0) {
			sessionId = (String) ((Map<?, ?>) result.getData()).get("sessionid");
		}
		return result;
	}

	public List<Computer> getComputers() throws Exception {
		ResponseResult result = request("getcomputers", sessionParams());
		if (result.getError() != 0) {
			throw new SPServiceException(result.getError(), "getcomputers failed");
		}
		List<Computer> computers = new ArrayList<Computer>();
		// Each item needs a name, an ip and a numeric port, and String.valueOf takes an id that is
		// either a number or text; a missing port throws.
		for (Object obj : (List<?>) result.getData()) {
			Map<?, ?> item = (Map<?, ?>) obj;
			computers.add(new Computer(String.valueOf(item.get("id")), (String) item.get("name"),
					(String) item.get("ip"), ((Number) item.get("port")).intValue()));
		}
		return computers;
	}

	public ResponseResult checkSession() throws HttpRequestException {
		return request("checksession", sessionParams());
	}

	/**
	 * The port that leads to the given port of the computer: the box's, or behind the proxy the
	 * proxy's for the box's.
	 */
	public int getMappingPort(String cid, int port) throws Exception {
		Map<String, String> params = sessionParams();
		params.put("cid", cid);
		params.put("port", String.valueOf(port));
		ResponseResult result = request("getmappingport", params);
		if (result.getError() != 0) {
			throw new SPServiceException(result.getError(), "getmappingport failed");
		}
		int mappingPort = ((Number) ((Map<?, ?>) result.getData()).get("port")).intValue();
		// Behind the proxy the box's port is mapped once more, so the box's 3389 becomes whatever
		// port the proxy gave for this box id.
		return useProxy ? getProxyPort(boxid, mappingPort) : mappingPort;
	}

	public ResponseResult poweron(String cid) {
		return power("poweron", cid);
	}

	public ResponseResult poweroff(String cid) {
		return power("poweroff", cid);
	}

	ResponseResult power(String method, String cid) {
		Map<String, String> params = sessionParams();
		params.put("cid", cid);
		try {
			return request(method, params);
		} catch (HttpRequestException e) {
			// Network failures become error -10 rather than an exception, so callers of poweron
			// and poweroff only check the result code.
			Log.e(TAG, e.getMessage(), e);
			return new ResponseResult(-10, null);
		}
	}

	Map<String, String> sessionParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sessionId);
		return params;
	}

	ResponseResult request(String method, Map<String, String> params) throws HttpRequestException {
		// Puts method into the caller's map, so the map that is passed in is changed.
		params.put("method", method);
		String url = (proxyServerService.isUseSsl() ? "https://" : "http://") + server + ":" + port + SERVICE_URL;
		String rt = httpRequest.post(url, params, ProxyServerService.HTTP_CHARSET);
		try {
			// The cast fails for an answer that is a JSON array or a plain value, and getInt fails
			// when there is no error field; in both cases the catch returns -1 with the raw text.
			JSONObject json = (JSONObject) new JSONTokener(rt).nextValue();
			return new ResponseResult(json.getInt("error"), toJava(json.opt("data")));
		} catch (Exception e) {
			Log.e(TAG, "unreadable answer: " + rt, e);
			return new ResponseResult(-1, rt);
		}
	}

	/**
	 * Converts nested JSON recursively: objects become HashMaps, arrays become ArrayLists,
	 * JSONObject.NULL becomes null, and other values pass through unchanged, so
	 * {"data":[{"port":3389}]} yields a List holding a Map with a numeric port.
	 */
	static Object toJava(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		} else if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return json == JSONObject.NULL ? null : json;
	}
}
