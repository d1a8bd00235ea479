/*
 * Drives the login screen: it reads either a box id (proxy mode) or a server address, configures
 * SPService, logs in on a worker thread, syncs the returned computer list into the FreeRDP manual
 * bookmark store, then registers push tags and opens ComputerListActivity. A second flow
 * broadcasts a UDP discovery request, collects replies until the socket times out, and hands them
 * to DiscoveryBoxAcitvity, whose result fills the server field. Worker threads post UI work
 * through the inherited handler, and the shared progressDialog is dismissed and cleared by
 * handleProgressDialog at the end of either flow. Settings are saved here only after a login
 * returns error 0.
 */
package com.mitador.rdp;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ManualBookmark;
import com.freerdp.freerdpcore.services.BookmarkBaseGateway;
import com.mitador.rdp.http.HttpRequestException;
import com.mitador.rdp.service.SPErrorMsg;
import com.mitador.rdp.service.SPService;
import com.mitador.rdp.service.SPServiceException;
import com.mitador.rdp.service.param.LoginParam;
import com.mitador.rdp.service.result.Computer;
import com.mitador.rdp.service.result.ResponseResult;
import com.mitador.rdp.util.LogWFile;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends AbstractActivity {
	private static final String TAG = "LoginActivity";
	
	private CheckBox isSaveAccountCheckBox,isUseProxyCheckBox;
	private EditText serverIpEditText,boxidEditText,usernameEditText,passwordEditText;
	private LinearLayout serverLinear,boxLinear;
	private Button loginButton;
	private Button discoveryButton;
	/**
	 * Acquired only around each blocking receive in discovery, so broadcast replies reach the app
	 * over Wi-Fi, and released in a finally block after every attempt.
	 */
	private WifiManager.MulticastLock lock;
	/**
	 * Shared by the login and discovery flows; handleProgressDialog dismisses it and sets it to
	 * null, so a second dismissal does nothing.
	 */
	ProgressDialog progressDialog;
	SPService spService;
    /**
     * Only logs the push registration outcome: 0 is success, 6002 is a timeout, anything else is
     * logged as an error; no retry is made here.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
	        switch (code) {
            case 0:
                String logs = "Set tag and alias success";
                Log.i(TAG, logs);
                
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
        }
			
		}
    };

	public static String GetSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		
		setContentView(R.layout.main_login);
		WifiManager wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE); 								 
		lock=wifi.createMulticastLock("UDPwifi");
		
		// The same service instance is configured by login and later queried by loadComputerList
		// for the proxy mode, box id and server.
		spService = SPService.getInstance();	
		
		loginButton = (Button)findViewById(R.id.login_btn);
		serverIpEditText = (EditText) findViewById(R.id.server_ip);
		boxidEditText = (EditText)findViewById(R.id.boxid);
		usernameEditText = (EditText)findViewById(R.id.username);
		passwordEditText = (EditText)findViewById(R.id.password);
		isSaveAccountCheckBox = (CheckBox)findViewById(R.id.is_save_account);
		isUseProxyCheckBox = (CheckBox)findViewById(R.id.is_use_proxy);
		serverLinear = (LinearLayout)findViewById(R.id.server_linear);
		boxLinear = (LinearLayout)findViewById(R.id.box_linear);
		discoveryButton = (Button)findViewById(R.id.discovery_btn);
		
		isUseProxyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				setProxyCheckBox(isChecked);				
			}});

		// 保存用户名、密码
		if(SPSettings.isSaveAccount()){
			isSaveAccountCheckBox.setChecked(true);
			usernameEditText.setText(SPSettings.getUsername());
			passwordEditText.setText(SPSettings.getPassword());
		}
		isUseProxyCheckBox.setChecked(SPSettings.isUseProxy());
		// Called directly because setChecked fires the listener only when the state changes, so a
		// saved value of false would otherwise leave the layout unset.
		setProxyCheckBox(SPSettings.isUseProxy());
		
		loginButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				login();
				
			}});
		
		discoveryButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				discovery();				
			}});
	}
	/**
	 * Switches between box-id input (proxy) and server-address input (direct), refilling the shown
	 * field from saved settings, so text typed but not saved is replaced on each toggle; discovery
	 * is offered only in direct mode.
	 */
	void setProxyCheckBox(boolean isChecked){
		if(isChecked){
			serverLinear.setVisibility(View.GONE);
			boxLinear.setVisibility(View.VISIBLE);
			boxidEditText.setText(SPSettings.getBoxid());
			discoveryButton.setVisibility(View.GONE);
		}else{
			serverLinear.setVisibility(View.VISIBLE);
			boxLinear.setVisibility(View.GONE);
			serverIpEditText.setText(SPSettings.getServerIp());
			discoveryButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The network work runs on a new thread; erroMsg stays 0 on success, and any nonzero string
	 * resource id set on the way is shown after the dialog is dismissed in finally.
	 */
	void login(){
		Log.d(TAG,"login");
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_login), true, false);

		new Thread(new Runnable(){
			public void run() {
				int erroMsg = 0;
				try {
					spService.setUseSsl(true);
					String serverIp = serverIpEditText.getText().toString();
					String boxid = boxidEditText.getText().toString();
					// Proxy mode initialises the service from the box id, direct mode from the
					// server address; the early returns still pass through finally, which
					// dismisses the dialog and shows the empty-field message.
					if(isUseProxyCheckBox.isChecked()){					
						if(boxid==null || boxid.length()==0){
							erroMsg = R.string.login_boxid_empty;
							return;
						}
						spService.initServerConfig(boxid);
					}else{
						if(serverIp==null || serverIp.length()==0){
							erroMsg = R.string.login_server_ip_empty;
							return;
						}
						spService.initBoxServerConfig(serverIp);
					}

					LoginParam param = new LoginParam();
					param.setUsername(usernameEditText.getText().toString());
					param.setPassword(passwordEditText.getText().toString());
					ResponseResult result = spService.login(param);

					int error = result.getError();
					if(error == 0){
						SPSettings.setIsSaveAccount(isSaveAccountCheckBox.isChecked());
						if(isSaveAccountCheckBox.isChecked()){
							SPSettings.setUsername(param.getUsername());
							SPSettings.setPassword(param.getPassword());
						}
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>)result.getData();
						String deviceId=(String) data.get("deviceId");

						// Must run before the box id or server address is saved below, because
						// loadComputerList compares the service's current values with the saved
						// ones to decide whether to wipe the old bookmarks.
						loadComputerList();
						handleLoginResult(deviceId);

						// 保存wifi连接类型
						if(isUseProxyCheckBox.isChecked()){					
							SPSettings.setBoxid(boxid);
						}else{
							SPSettings.setServerIp(serverIp);
						}
						SPSettings.setIsUseProxy(isUseProxyCheckBox.isChecked());
					}else if(error == 1001){// 用户名或密码错误
						erroMsg = R.string.login_account_error;
					}else if(error == -10){
						erroMsg = R.string.error_network_failed;
					}else if(error == -1){
						erroMsg = R.string.error_unknow;
					}else{
						erroMsg = R.string.error_unknow;
					}
				} catch (HttpRequestException e) {
					erroMsg = R.string.error_network_failed;
					Log.e(TAG, e.getMessage(), e);
					LogWFile.log(TAG, e.getMessage(), e);
				}catch(SPServiceException e){
					// The service error code is mapped to a string resource; if the mapping yields
					// 0, nothing is shown.
					erroMsg = SPErrorMsg.getMsg(e.getErrCode());
					Log.e(TAG, e.getMessage(), e);
					LogWFile.log(TAG, e.getMessage(), e);
				}
				catch (Exception e) {
					erroMsg = R.string.error_unknow;
					Log.e(TAG, e.getMessage(), e);
					LogWFile.log(TAG, e.getMessage(), e);
				}finally{
					handleProgressDialog();
					if(erroMsg>0){
						showError(erroMsg);
					}
				}				
			}}).start();
	}
	
	void loadComputerList() throws Exception{
		Log.d(TAG,"loadComputerList");
		List<Computer> computers = spService.getComputers();
		BookmarkBaseGateway bookmarkGateway = GlobalApp.getManualBookmarkGateway();
		ArrayList<BookmarkBase> bookmarkList = GlobalApp.getManualBookmarkGateway().findAll();
		
		boolean isNew=false;
		// 判断是否使用代理，切换代理或不同的box，则清空原有记录
		if(spService.isUseProxy() != SPSettings.isUseProxy()){
			isNew=true;
		}
		else if(spService.isUseProxy()){
			if(!SPSettings.getBoxid().equalsIgnoreCase(spService.getBoxid())){
				isNew=true;
			}
		}else{
			if(!SPSettings.getServerIp().equalsIgnoreCase(spService.getServer())){
				isNew=true;
			}
		}
		if(isNew){
			for(BookmarkBase bookmark : bookmarkList){
				GlobalApp.getManualBookmarkGateway().delete(bookmark.getId());
			}
			bookmarkList = new ArrayList<BookmarkBase>();
		}
		
		for(Computer computer : computers){	
			// Blank or literal "null" addresses become "None" before matching, so the label
			// written below and later comparisons use the same text.
			String ip = computer.getIp();
			if(ip==null || ip.length()==0 || ip.equals("null")){
				computer.setIp("None");
			}
			boolean newBookmark = true;
			for(BookmarkBase bookmark : bookmarkList){
				// The label decodes to an array whose index 0 is compared with the computer id and
				// index 1 with its ip.
				String[] rt = SPSettings.convertLabel2values(bookmark.getLabel());
				
				if(bookmark.getDomain().equals(computer.getName())
						&& rt[1].equals(computer.getIp())
						&& rt[0].equals(computer.getId())){
					newBookmark = false;
					break;
				}
			}
			
			if(newBookmark){
				ManualBookmark bookmark = new ManualBookmark();
				String label = SPSettings.convertValues2Label(computer.getId(), computer.getIp());
				bookmark.setLabel(label);
				bookmark.setDomain(computer.getName());
				// The connection host is the service's server; the computer's own ip is kept only
				// inside the label.
				bookmark.setHostname(spService.getServer());
				bookmark.setPort(computer.getPort());
				
				bookmarkGateway.insert(bookmark);
			}
		}	
		
		// 去除已经不存在的Computer
		for(BookmarkBase bookmark : bookmarkList){
			boolean exists = false;
			String rt[] = SPSettings.convertLabel2values(bookmark.getLabel());
			for(Computer computer : computers){				
				if(bookmark.getDomain().equals(computer.getName())
						&& rt[1].equals(computer.getIp())
						&& rt[0].equals(computer.getId())){
					exists = true;
					break;
				}
			}
			
			if(!exists){
				GlobalApp.getManualBookmarkGateway().delete(bookmark.getId());
			}
		}
	}
	
	/**
	 * Posted to the UI thread; clearing the field makes repeated calls harmless.
	 */
	private void handleProgressDialog(){
		Log.d(TAG,"handleProgressDialog");
		handler.post(new Runnable(){
			public void run() {
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}});
	}
	
	/**
	 * On the UI thread this sets up push notifications that auto-cancel with vibration and lights,
	 * registers a fixed tag plus the device id with no alias, then opens the computer list and
	 * finishes so Back does not return to login.
	 */
	private void handleLoginResult(final String deviceId){
		Log.d(TAG,"handleLoginResult");
		handler.post(new Runnable(){
			public void run() {
				
JPushInterface.setDebugMode(false);
JPushInterface.init(getApplicationContext());
final BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
builder.statusBarDrawable = R.drawable.jpush_notification_icon;
builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为震动（ Notification.DEFAULT_VIBRATE）和指示灯（ Notification.DEFAULT_LIGHTS）
JPushInterface.setDefaultPushNotificationBuilder(builder);
Set<String> tags = new HashSet<String>();
tags.add("rongli");
tags.add(deviceId);
JPushInterface.setAliasAndTags(getApplicationContext(), null, tags, mAliasCallback);
				
				Intent computerListIntent = new Intent(getApplicationContext(), ComputerListActivity.class);														
				startActivity(computerListIntent);
				
				finish();
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && data!=null){
			serverIpEditText.setText(data.getStringExtra("box_ip"));
		}
	}
	
	void discovery(){
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.discovery_seaching), true, false);

		new Thread(new Runnable(){
			public void run() {
				DatagramSocket ds_send = null;
				
				try {
					byte[] message = "<discoverybox/>".getBytes();
					
					ds_send = new DatagramSocket();
					ds_send.setBroadcast(true);					
					ds_send.setSoTimeout(3000);
					
					DatagramPacket dp_send = new DatagramPacket(message, message.length, InetAddress.getByName(SPSettings.getDiscoveryAddress()), 60889);
					ds_send.send(dp_send);
					Log.d(TAG,"send packet: <discoverybox/>");
					
					// Receive the broadcasted reply
		            byte[] buf1 = new byte[100];
		            // Each reply is read into a 100-byte buffer, and only getLength() bytes of it
		            // are turned into text.
		            DatagramPacket dp_receive = new DatagramPacket(buf1, buf1.length);
		            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		            while(true){
			            try {
			            	lock.acquire();
			            	
							ds_send.receive(dp_receive);
							
							// 放入队列
							
							Map<String, String> map = new HashMap<String, String>();		            
				            String data = new String(dp_receive.getData(), 0, dp_receive.getLength());
				            Log.d(TAG,"receive packet: "+data);
				            data = data.replace("<boxid>", "").replace("</boxid>", "");
				            
				            map.put("box_id", data);
				            map.put("box_ip", dp_receive.getAddress().getHostAddress());
					                
							list.add(map);
						} catch (Exception e) {
							e.printStackTrace();
							// Ending the loop on any exception is how the timeout finishes
							// collecting; replies gathered so far are still passed on.
							break;
						}finally{
			            	lock.release();
			            }
		            }
		            Log.d(TAG, "receive box list: "+list);
					handleDiscoveryResult(list);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					// Reached when creating or sending on the socket fails; finally still closes
					// the socket and dismisses the dialog.
					showError(R.string.error_network_failed);
				} finally{
					if(ds_send != null)
						ds_send.close();
					handleProgressDialog();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread: an empty list shows a not-found message with a no-op callback,
	 * otherwise the list is passed as a serializable extra to the chooser, started with request
	 * code 0.
	 */
	void handleDiscoveryResult(final ArrayList<Map<String, String>> list){
		handler.post(new Runnable(){
			public void run() {
				if(list.isEmpty()){
					showError(R.string.discovery_not_found, new Runnable(){
						public void run() {
							
						}});
				}else{
					Intent intent = new Intent(getApplicationContext(), DiscoveryBoxAcitvity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("discoveryList", list);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the about item opens a screen, but true is returned for every item.
		if(item.getItemId() == R.id.about){
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);			
		}
		return true;
    }
}
