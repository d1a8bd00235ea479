/*
 * Keeps the app's settings in the default SharedPreferences through static getters and setters,
 * and converts bookmark labels to and from an id/ip pair. init must run before any getter or
 * setter, because settings is null until then. Each setter commits at once, and each getter falls
 * back to a default: true for saving the account, SSL and proxy, and empty text for server, user,
 * password and box id.
 */
package com.mitador.rdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本类用于记录一些系统的设置参数.
 * 结合了 SharedPreferences 的技术.
 * 
 */
public class SPSettings 
{
	static final char LABEL_SPERATOR = '/';

	private static SharedPreferences settings; 
	
	private static final String IS_SAVE_ACCOUNT = "login.is_save_account";
	private static final String IS_USE_SSL = "is_use_ssl";
	private static final String IS_USE_PROXY = "is_use_proxy";

	private static final String SERVER_IP = "server_ip";
	private static final String USERNAME = "login.username";
	/**
	 * The stored key is spelled exactly as shown; changing it would hide passwords already saved
	 * under this key.
	 */
	private static final String PASSWORD = "login.passowrd";
	private static final String BOXID = "boxid";
	private static final String PROXY_SERVER = "proxy_server";
	private static final String DISCOVERY_ADDRESS = "discovery_address";

	/**
	 * A placeholder: the cloud proxy's real host is not known here, so it is a setting.
	 */
	static final String DEFAULT_PROXY_SERVER = "proxy.example.com";
	
	public static void init(Context context)
	{
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static String[] convertLabel2values(String label)
	{
		int speIndex = label.indexOf(LABEL_SPERATOR);
		String rt[] = new String[2];
		if (speIndex != -1)
    	{
    		rt[0] = label.substring(0, speIndex);
    		if (speIndex + 1 < label.length())
    		{
    			rt[1] = label.substring(speIndex + 1);
    		}
    		else
    		{
    			rt[1] = "";
    		}
    	}
    	else
    	{
    		rt[0] = label;
    		rt[1] = "";
    	}
		
		return rt;
	}
	
	/**
	 * Joins id and ip with '/', putting None in place of a null, empty or "null" ip. So ("42",
	 * null) gives "42/None", which convertLabel2values reads back as 42 and "None", not "".
	 */
	public static String convertValues2Label(String id, String ip)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(id).append(LABEL_SPERATOR);
		
		if(ip == null || ip.length() <= 0 || ip.equals("null"))
		{
			sb.append("None");
		}
		else
		{
			sb.append(ip);
		}
		
		return sb.toString();
	}
	
    public static void setIsSaveAccount(boolean isSave){
    	// commit writes synchronously on the calling thread, and its boolean result is ignored
    	// here.
    	settings.edit().putBoolean(IS_SAVE_ACCOUNT, isSave).commit();
    }
    
    public static boolean isSaveAccount(){
    	return settings.getBoolean(IS_SAVE_ACCOUNT, true);
    }
    
    public static void setIsUseSsl(boolean useSsl){
    	settings.edit().putBoolean(IS_USE_SSL, useSsl).commit();
    }
    
    /**
     * 是否使用 SSL 连接.
     * 默认使用 SSL 
     */
    public static boolean isUseSsl(){
    	return settings.getBoolean(IS_USE_SSL, true);
    }
    
    public static String getServerIp(){
    	return settings.getString(SERVER_IP, "");
    }
    
    public static void setServerIp(String serverIp){
    	settings.edit().putString(SERVER_IP, serverIp).commit();
    }
    
    public static String getUsername(){
    	return settings.getString(USERNAME, "");
    }
    
    public static void setUsername(String username){
    	settings.edit().putString(USERNAME, username).commit();
    }
    
    public static String getPassword(){
    	return settings.getString(PASSWORD, "");
    }
    
    public static void setPassword(String value){
    	settings.edit().putString(PASSWORD, value).commit();
    }
    
    public static String getBoxid(){
    	return settings.getString(BOXID, "");
    }
    
    public static void setBoxid(String value){
    	settings.edit().putString(BOXID, value).commit();
    }
    
    public static void setIsUseProxy(boolean useProxy)
    {
    	settings.edit().putBoolean(IS_USE_PROXY, useProxy).commit();
    }
    
    public static boolean isUseProxy()
    {
    	return settings.getBoolean(IS_USE_PROXY, true);
    }
    
    public static String getProxyServer()
    {
    	// An unset proxy server falls back to DEFAULT_PROXY_SERVER.
    	return settings.getString(PROXY_SERVER, DEFAULT_PROXY_SERVER);
    }
    
    public static void setProxyServer(String value)
    {
    	settings.edit().putString(PROXY_SERVER, value).commit();
    }
    
    /**
     * Where the discovery packet goes: every box on the LAN unless set otherwise.
     */
    public static String getDiscoveryAddress()
    {
    	return settings.getString(DISCOVERY_ADDRESS, "255.255.255.255");
    }
    
    public static void setDiscoveryAddress(String value)
    {
    	settings.edit().putString(DISCOVERY_ADDRESS, value).commit();
    }
}
