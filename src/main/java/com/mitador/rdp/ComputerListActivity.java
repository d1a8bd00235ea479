/*
 * Shows the manual bookmarks as a computer list, opens a popup for session or power actions on
 * tap, and offers connect, edit and delete through a context menu. While the activity is resumed,
 * a Timer asks the service every 60 seconds for per-computer power status, stores it in
 * computersState and pushes each value to the adapter; error 1002 stops polling and logs out.
 * onResume starts the timer and onPause cancels it, so polling runs only in the foreground.
 * Exiting takes two back presses within two seconds, or the exit menu item, and tears down the
 * service instance.
 */
package com.mitador.rdp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.presentation.ApplicationSettingsActivity;
import com.freerdp.freerdpcore.presentation.BookmarkActivity;
import com.freerdp.freerdpcore.presentation.HelpActivity;
import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.mitador.rdp.service.SPService;
import com.mitador.rdp.service.result.ResponseResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ComputerListActivity extends AbstractActivity {
    private static final String TAG = "ComputerListActivity";
    private ListView computerListView;
    SPService spService;
    /**
     * Null while not polling; a new Timer is made on each resume because a cancelled Timer cannot
     * schedule again.
     */
    private Timer checkSessionTimer = null;
    /**
     * Maps computer id to power status; synchronized because the timer thread writes it while
     * getView reads it on the UI thread.
     */
    Map<String,Integer> computersState;
    private ComputerArrayAdapter computerListAdapter;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.computer_list);

        spService = SPService.getInstance();

        computerListView = (ListView) findViewById(R.id.computerList);
        computersState = Collections.synchronizedMap(new HashMap<String,Integer>());

        computerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the connection reference set by the adapter; only manual and hostname
                // rows open the popup, so placeholder taps do nothing.
                String refStr = view.getTag().toString();

                if (ConnectionReference.isManualBookmarkReference(refStr) || ConnectionReference.isHostnameReference(refStr)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("refStr", refStr);
                    bundle.putString("intentType", "session");
                    Intent bookmarkIntent = new Intent(view.getContext(), PopupMenuActivity.class);
                    bookmarkIntent.putExtras(bundle);
                    startActivity(bookmarkIntent);
                }
            }
        });

        computerListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                View itemView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;

                String s = (itemView.getTag() != null) ? itemView.getTag().toString() : null;
                // The menu is inflated only for tagged rows that are neither hostname nor
                // placeholder references, which leaves manual bookmarks.
                if (s != null && !ConnectionReference.isHostnameReference(s) && !ConnectionReference.isPlaceholderReference(s)) {
                    getMenuInflater().inflate(R.menu.bookmark_context_menu, menu);
                    menu.setHeaderTitle(getResources().getString(R.string.menu_title_bookmark));
                }
            }
        });

        setComputerArrayAdapter();
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        // Items exist only when the menu was inflated, which required a non-null tag on this row.
        String refStr = menuInfo.targetView.getTag().toString();
        boolean handled = true;

        switch (aItem.getItemId()) {
            case R.id.bookmark_connect:
                Bundle bundle = new Bundle();
                // SessionActivity and BookmarkActivity take the reference under "conRef", unlike
                // the popup, which reads "refStr".
                bundle.putString("conRef", refStr);
                Intent sessionIntent = new Intent(this, SessionActivity.class);
                sessionIntent.putExtras(bundle);
                startActivity(sessionIntent);
                break;

            case R.id.bookmark_edit:
                bundle = new Bundle();
                bundle.putString("conRef", refStr);
                Intent bookmarkIntent = new Intent(getApplicationContext(), BookmarkActivity.class);
                bookmarkIntent.putExtras(bundle);
                startActivity(bookmarkIntent);
                break;

            case R.id.bookmark_delete:
                if (ConnectionReference.isManualBookmarkReference(refStr)) {
                    // Deleted from storage first, then from the adapter, so the row disappears
                    // without reloading the whole list.
                    long id = ConnectionReference.getManualBookmarkId(refStr);
                    com.freerdp.freerdpcore.application.GlobalApp.getManualBookmarkGateway().delete(id);
                    computerListAdapter.remove(id);
                } else {
                    assert false;
                }
                break;

            default:
                // Returning false leaves unknown items to other handlers.
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Runs on the Timer's own thread; every exception, including a response of the wrong shape, is
     * caught and logged so the timer keeps running.
     */
    private class CheckSessionTask extends TimerTask {
        @Override
        public void run() {
            try {
                Log.v("CheckSessionTask","Doing action");

                ResponseResult result = spService.checkSession();

                if (result.getError() == 0) {
                    // Expects data to be a map whose "powerstatus" entry is a list of maps with
                    // string "cid" and "powerstatus"; for example cid "A1" with powerstatus "1"
                    // stores A1 to 1 and lights that row's icon.
                    List list = (List) ((Map) result.getData()).get("powerstatus");
                    // Clearing first drops computers absent from this reply, so their rows show
                    // power-off when next bound.
                    computersState.clear();
                    for (Object obj : list) {
                        Map item = (Map) obj;
                        String cid = (String) item.get("cid");

                        int powerstatus = Integer.parseInt((String) item.get("powerstatus"));
                        computersState.put(cid, powerstatus);

                        // The first check can answer before the posted adapter exists; its rows
                        // then bind from computersState.
                        if (computerListAdapter != null)
                            computerListAdapter.updateStatusIcon(cid, powerstatus);
                    }
                } else if (result.getError() == 1002) {
                    // Polling is cancelled before logout; cancelling a Timer from inside its own
                    // task stops later runs.
                    cancelCheckSessionTimer();
                    ComputerListActivity.this.logout();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void startCheckSessionTimer() {
        Log.d("CheckSessionTask", "startCheckSessionTimer");
        checkSessionTimer = new Timer();
        // A delay of 0 runs the first check at once, then every 60000 ms; fixed-rate scheduling
        // runs late checks in quick succession to catch up.
        checkSessionTimer.scheduleAtFixedRate(new CheckSessionTask(), 0, 60000);
    }

    public void cancelCheckSessionTimer() {
        if (checkSessionTimer != null) {
            checkSessionTimer.cancel();
            // purge removes the cancelled tasks from the queue, and clearing the field lets the
            // null check above skip repeat calls.
            checkSessionTimer.purge();
            checkSessionTimer = null;
        }
        Log.d("CheckSessionTask", "cancelCheckSessionTimer");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        startCheckSessionTimer();
    }

    void setComputerArrayAdapter() {
        Log.v(TAG, "setComputerArrayAdapter");
        // Posted, so the adapter exists only after onCreate returns and this message runs; code
        // reading computerListAdapter earlier must allow for null, as CheckSessionTask does.
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             computerListView.setAdapter(null);
                             computerListAdapter = null;
                             computerListAdapter = new ComputerArrayAdapter(ComputerListActivity.this,
                                     R.layout.bookmark_list_item, com.freerdp.freerdpcore.application.GlobalApp.getManualBookmarkGateway().findAll());
                             computerListView.setAdapter(computerListAdapter);
                         }
                     }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        cancelCheckSessionTimer();
    }

    @Override
    public void onBackPressed() {
        long currTime = System.currentTimeMillis();
        // Example: a press at 10000 ms after the hint at 9000 ms is within 2000 ms and exits; one
        // at 12500 ms shows the hint again and restarts the window.
        if (currTime - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.exit_twice_tips, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.appSettings) {
            Intent settingsIntent = new Intent(this, ApplicationSettingsActivity.class);
            startActivity(settingsIntent);
        } else if (itemId == R.id.help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        } else if (itemId == R.id.exit) {
            exit();
        } else if (itemId == R.id.about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        }
        // Returns true even for ids none of the branches handle.
        return true;
    }

    public void exit() {
        cancelCheckSessionTimer();
        // Polling is cancelled before the service instance is destroyed and the field cleared, so
        // no further scheduled run uses them.
        SPService.destroyInstance();
        spService = null;
        finish();
    }
}
