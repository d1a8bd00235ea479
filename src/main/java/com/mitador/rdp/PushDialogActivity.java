/*
 * Shows a pushed notification's title and alert text in a dialog layout that closes on its button
 * or on Back. onCreate binds the views once, and onResume fills them from the launching intent's
 * JPush extras.
 */
package com.mitador.rdp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class PushDialogActivity extends Activity   
{	
	private static final String TAG =  "PushDialogActivity";	
	
	Button okButton;
	TextView contentTextView;
	
	@Override   
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);   
		
		setContentView(R.layout.push_msg_dialog);
		
		Log.d(TAG, "onCreate");
		
		okButton = (Button)findViewById(R.id.push_msg_ok_btn);
		contentTextView = (TextView)findViewById(R.id.push_msg_content);
		
		okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}  
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
    	Log.d(TAG, "onResume");
    	
    	// Filling the text here rather than in onCreate repeats it each time the activity returns
    	// to the foreground, using whatever intent getIntent returns.
    	final Intent intent = getIntent();
    	if (intent != null)
    	{
    		Bundle extras = getIntent().getExtras();   
    		String title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE); 
    		String content = extras.getString(JPushInterface.EXTRA_ALERT);
    		setTitle(title);
    		
    		Log.d(TAG, "content: " + content);
    		
    		contentTextView.setText(content);
    	}
	}

	@Override
	public void onBackPressed() 
	{
		finish();
	}
}
