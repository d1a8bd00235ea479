/*
 * Base activity that gives subclasses a Handler for posting UI work from other threads: a modal
 * error dialog whose confirm button can run a callback, and a logout that returns to the login
 * screen. The handler is created in onCreate, so these helpers must not be called before it.
 */
package com.mitador.rdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public abstract class AbstractActivity extends Activity {
    /**
     * Created in onCreate on the UI thread, so runnables posted to it run there.
     */
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    protected void showError(int msg) {
        showError(msg, null);
    }

    /**
     * Posting lets timer or worker threads call this; the dialog is not cancelable, so the confirm
     * button is the only way out, and it runs callBack only when one was given.
     */
    protected void showError(final int msg, final Runnable callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.this);
                builder.setTitle(R.string.login_error_title);
                builder.setMessage(getResources().getString(msg));
                builder.setPositiveButton(R.string.dlg_confirm, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null)
                            callBack.run();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Posted so a background task can trigger it; finish() drops this activity after the login
     * activity is started.
     */
    public void logout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
