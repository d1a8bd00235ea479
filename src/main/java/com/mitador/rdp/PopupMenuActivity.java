/*
 * Shows a small menu for one stored bookmark, picked by the intent's type extra. The session menu
 * starts an RDP or VNC client on a port mapped by the server, and the power menu sends a power-off
 * or power-on request. onCreate looks up the bookmark from the reference string and keeps the part
 * of its label before '/' as computerId, which every server call uses. Server calls run on new
 * threads, and their outcome returns to the UI thread through the inherited handler. The activity
 * finishes after launching a client or after showing a power Toast.
 */
package com.mitador.rdp;

import android.androidVNC.COLORMODEL;
import android.androidVNC.ConnectionBean;
import android.androidVNC.VncCanvasActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.domain.ManualBookmark;
import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.mitador.rdp.http.HttpRequestException;
import com.mitador.rdp.service.SPService;
import com.mitador.rdp.service.result.ResponseResult;

public class PopupMenuActivity extends AbstractActivity 
{
	public static final String INTENT_PARAM = "refStr";
	
	public static final String INTENT_TYPE = "intentType";
	public static final String INTENT_TYPE_SESSION = "session";
	public static final String INTENT_TYPE_POWER = "power";
	
	private static final String TAG = "PopupMenuActivity";
	
	SPService spService;
	
	String computerId;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	Log.d(TAG, "onCreate");
    	
    	spService = SPService.getInstance();

        final Intent intent = getIntent();
        if (intent != null)
        {
        	Bundle extras = getIntent().getExtras();
        	final String type = extras.getString(INTENT_TYPE);
        	final String refStr = extras.getString(INTENT_PARAM);
        	
        	Log.d(TAG, "refStr: " + refStr + ", type:" + type);
        	
        	// The reference string is turned into a manual bookmark id. If no bookmark has that
        	// id, computerId stays null and the title is left unchanged.
        	long boodmarkId = ConnectionReference.getManualBookmarkId(refStr);
        	final BookmarkBase bookmark = GlobalApp.getManualBookmarkGateway().findById(boodmarkId);
        	if (bookmark != null)
        	{
        		String label = bookmark.getLabel();
        		// Labels have the form id/ip made by SPSettings.convertValues2Label, so values[0]
        		// is the computer id; for example the label "42/None" gives "42".
        		String[] values = SPSettings.convertLabel2values(label);
        		computerId = values[0];
        		setTitle(bookmark.getDomain());
        	}
        	
        	// Any type other than session or power sets no layout and adds no buttons.
        	if (INTENT_TYPE_SESSION.equals(type))
        	{
            	setContentView(R.layout.session_menu_dialog);

            	Button rdpBtn = (Button)findViewById(R.id.btn_computer_session_rdp);
            	Button vncBtn = (Button)findViewById(R.id.btn_computer_session_vnc);
            	
            	rdpBtn.setOnClickListener
            	(
            		new OnClickListener() 
            		{
						@Override
						public void onClick(View v) 
						{
							// The port lookup is a network call, so it runs off the UI thread, and
							// handleStartRDP posts back to it.
							new Thread
							(
								new Runnable()
								{
									@Override
									public void run()
									{
										// Asks the server which port maps to the computer's RDP
										// port 3389. A result of 0 means the lookup failed and
										// getMappingPort has already shown the error, so nothing
										// starts.
										int mpPort = getMappingPort(computerId, 3389);
								    	if (mpPort > 0)
								    	{
								    		// The session intent carries only refStr, so the
								    		// mapped port is written into the stored bookmark
								    		// before the session starts.
								    		ManualBookmark mb = (ManualBookmark)bookmark.get();
								    		mb.setPort(mpPort);
								    		GlobalApp.getManualBookmarkGateway().update(bookmark);
								    		
								    		handleStartRDP(bookmark, refStr);
								    	}
									}
								}
							).start();
						}
            		}	
            	);
            	
            	vncBtn.setOnClickListener
            	(
            		new OnClickListener() 
            		{
						@Override
						public void onClick(View v) 
						{
							new Thread
							(
								new Runnable()
								{
									@Override
									public void run()
									{
										//start vnc client...
								    	String host = ((ManualBookmark)bookmark.get()).getHostname();
								    	
										// For VNC the mapped port for 5900 goes straight to the
										// client along with the bookmark's hostname, and the
										// stored bookmark is not updated.
										int mpPort = getMappingPort(computerId, 5900);
								    	if (mpPort > 0)
								    	{
								    		handleStartVNC(host, mpPort);
								    	}
									}
								}
							).start();
						}
            		}	
            	);
        	}
        	else if (INTENT_TYPE_POWER.equals(type))
        	{
            	setContentView(R.layout.power_menu_dialog);
            	
            	Button offBtn = (Button)findViewById(R.id.computer_power_off);
            	Button onBtn = (Button)findViewById(R.id.computer_power_on);
            	
            	offBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// If no bookmark resolved computerId, this button only closes the dialog.
						// Otherwise the dialog stays until the request's answer is shown.
						if (computerId != null)
						{
							handlePowerRequest(computerId, 0);
						}
						else
						{
							finish();
						}
					}});
            	onBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if (computerId != null)
						{
							handlePowerRequest(computerId, 1);
						}
						else
						{
							finish();
						}
					}});
        	}
        }
        else
        {
        	finish();
        }
    }
    
    /**
     * Runs on a worker thread and returns the server's mapped port for the given computer and
     * port, or 0 if the call threw. A network failure shows the network error message, and any
     * other exception shows the unknown-error message.
     */
    int getMappingPort(String cid, int port)
    {
    	int mpPort = 0;
    	
    	// Stays 0 while no error has occurred. A real string resource id is never 0, so the
    	// finally block can test it.
    	int erroMsg = 0;
    	try
    	{
    		mpPort = spService.getMappingPort(cid, port);
    	}
    	catch(HttpRequestException e)
    	{
    		erroMsg = R.string.error_network_failed;
    		Log.e(TAG, e.getMessage(), e);
    	}
    	catch(Exception e)
    	{
    		erroMsg = R.string.error_unknow;
    		Log.e(TAG, e.getMessage(), e);
    	}
    	finally
    	{
    		if (erroMsg > 0)
    		{
    			showError(erroMsg);
    		}
    	}
    	
    	return mpPort;
    }
    
    /**
     * Called from a worker thread, so the launch is posted to the UI thread. SessionActivity gets
     * the bookmark reference under the key conRef, and this popup finishes so it does not stay
     * behind the session.
     */
    void handleStartRDP(final BookmarkBase bookmark, final String refStr)
    {
    	handler.post(new Runnable(){
			@Override
			public void run() {
		    	Bundle bundle = new Bundle();
		    	
				bundle.putString("conRef", refStr);
				
				final Intent sessionIntent = new Intent(getApplicationContext(), SessionActivity.class);
				sessionIntent.putExtras(bundle);
				startActivity(sessionIntent);
				finish();
			}});
    }
    
    /**
     * Posted to the UI thread because the password dialog must be built there. The VNC password is
     * asked for here and is used only if the user confirms.
     */
    void handleStartVNC(final String hostname, final int port)
    {
    	handler.post(new Runnable()
    	{
			@Override
			public void run() 
			{
				final EditText passwordInput = new EditText(getApplicationContext());
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				passwordInput.setTextColor(0xff545454);
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(PopupMenuActivity.this);
		        builder.setTitle(R.string.dlg_vnc_password_title)
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setView(passwordInput)
		        .setNegativeButton(R.string.dlg_cancel, null);
		        // Cancel only closes the dialog and leaves this popup open. Confirm builds the
		        // connection with a 24-bit color model, passes its values to VncCanvasActivity and
		        // finishes.
		        builder.setPositiveButton(R.string.dlg_confirm, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	ConnectionBean selected = new ConnectionBean();
		                
		                selected.setAddress(hostname);
		                selected.setPort(port);
		                selected.setPassword(passwordInput.getText().toString());
		                selected.setForceFull(1L);
		                selected.setColorModel(COLORMODEL.C24bit.nameString());
		                
		        		Intent intent = new Intent(getApplicationContext(), VncCanvasActivity.class);
		                intent.putExtra("android.androidVNC.CONNECTION", selected.Gen_getValues());
		                startActivity(intent);
		                finish();
		            }
		        });
		        builder.show();
			}
    	});
    }
    
    /**
     * Status 0 sends power-off and any other value sends power-on. Each request runs on its own
     * thread because the server calls block, and the result goes to handlePowerResult on that same
     * thread.
     */
    void handlePowerRequest(final String comptuerId, final int status)
    {
		new Thread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
			    	if (status == 0)
			    	{
							ResponseResult result = spService.poweroff(comptuerId);
							handlePowerResult(result, status);
			    	}
			    	else
			    	{
						ResponseResult result = spService.poweron(comptuerId);
						handlePowerResult(result, status);
			    	}
				}
			}
		).start();
    }
    
    /**
     * Maps the response's error code to one message: 0 gives the sent message for the chosen
     * status, -10 the network error, 1002 the session timeout, and any other value the unknown
     * error. For example, error 1002 leads to a dialog and then logout in handleSendPowerMsg.
     */
    void handlePowerResult(ResponseResult result, int status)
    {
		int error = result.getError();
		if(error == 0)
		{
			if (status == 0)
			{
				handleSendPowerMsg(R.string.poweroff_cmd_sent);
			}
			else
			{
				handleSendPowerMsg(R.string.poweron_cmd_sent);
			}
		}
		else if(error == -10)
		{
			handleSendPowerMsg(R.string.error_network_failed);
		}
		else if(error == -10)
		{
			handleSendPowerMsg(R.string.error_unknow);
		}
		else if (error == 1002)
		{
			handleSendPowerMsg(R.string.error_session_timeout);
		}
		else //unknow error
		{
			handleSendPowerMsg(R.string.error_unknow);
		}
    }
    
    void handleSendPowerMsg(final int msg)
    {
    	// Posted because handlePowerResult runs on a worker thread, while Toasts and dialogs must
    	// be shown from the UI thread.
    	handler.post(new Runnable(){
			@Override
			public void run() 
			{
				// An expired session shows a dialog and then logs out. Every other message is a
				// short Toast, and the dialog closes.
				if (msg == R.string.error_session_timeout)
				{
					showError(msg, new Runnable(){
						@Override
						public void run() 
						{
							logout();
						}});
				}
				else
				{
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					finish();
				}
			}});
    }
    
	@Override
	public void onBackPressed() 
	{
		finish();
	}
}
