package com.mitador.rdp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The about screen, from the login and the computer list menus.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about);
        TextView message = new TextView(this);
        message.setText(R.string.dlg_msg_about);
        setContentView(message);
    }
}
