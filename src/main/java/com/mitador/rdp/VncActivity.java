/*
 * Loads a bundled noVNC page into a full-window WebView and hands it the host and port from the
 * intent. The values reach the page in two ways. Once the page finishes loading, its setVNC
 * function is called with them, and the page can also ask again at any time by calling setVNC on
 * the bridge object androidVnc. Both paths quote the values with jsString before placing them in
 * script.
 */
package com.mitador.rdp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VncActivity extends Activity
{
	public static final String INTENT_PARAM_HOST = "host";
	public static final String INTENT_PARAM_PORT = "port";
	
	private static final String TAG = "VncActivity";
	
	private Handler handler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	final WebView webview = new WebView(this);
    	setContentView(webview);

    	webview.getSettings().setJavaScriptEnabled(true);  
    	webview.getSettings().setSupportZoom(true);
    	webview.getSettings().setPluginState(WebSettings.PluginState.ON); //默认禁止 
    	webview.getSettings().setAllowFileAccess(true);
    	webview.getSettings().setDomStorageEnabled(true);
    	webview.getSettings().setAppCacheEnabled(true);
        
    	final Intent intent = getIntent();
        // Created on the UI thread, so the bridge method, which the WebView calls on another
        // thread, can post its loadUrl back to the UI thread.
        handler = new Handler();
        if (intent != null)
        {
        	Bundle extras = getIntent().getExtras();
        	final String host = extras.getString(INTENT_PARAM_HOST);
        	// Both extras are read as strings. A missing one reaches the page as the text null,
        	// because jsString uses String.valueOf.
        	final String port = extras.getString(INTENT_PARAM_PORT);
        	
        	webview.loadUrl("file:///android_asset/no_vnc/vnc.html");
        	webview.setWebViewClient(new WebViewClient(){
                     @Override
                     public void onPageFinished(WebView view, String url) {
                             //当加载完页面时，页面调用
                     	String js = "javascript:setVNC(" + jsString(host) + ", " + jsString(port) + ")";
                     	webview.loadUrl(js);
                     }
             });
        	
        	webview.addJavascriptInterface(new Object() 
        	{ 
        		@JavascriptInterface
        		public void setVNC()
        		{
        			handler.post(new Runnable(){
						@Override
						public void run() {
							String js = "javascript:setVNC(" + jsString(host) + ", " + jsString(port) + ")";
	                     	webview.loadUrl(js);
						}});
        		}
        	}, 
        	"androidVnc");
        }
    }

    private static String jsString(String value)
    {
    	String text = String.valueOf(value);
    	StringBuilder sb = new StringBuilder("'");
    	for (int i = 0; i < text.length(); i++)
    	{
    		char c = text.charAt(i);
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
    				|| c == '.' || c == ':' || c == '-' || c == '_')
    		{
    			sb.append(c);
    		}
    		else
    		{
    			sb.append(String.format("\\u%04x", (int) c));
    		}
    	}
    	return sb.append('\'').toString();
    }
}
