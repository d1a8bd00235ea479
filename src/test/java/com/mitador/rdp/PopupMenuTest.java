/*
 * Tests the menu screen that opens from the first row of the computer list, run against the box
 * server that startBox brings up and that the test reaches through box. The helper menu logs in,
 * clicks either the row or its power icon, checks that the list asked for PopupMenuActivity, and
 * builds that activity from the same intent. Each test then clicks a button, waits for the result
 * that arrives asynchronously (a started screen or a toast), and checks both the screen and the
 * state the box recorded. Stopping the box shows the network failure path.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.androidVNC.VncCanvasActivity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.domain.ManualBookmark;
import com.freerdp.freerdpcore.presentation.SessionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BoxStandIn;

/**
 * Jobs 6, 7 and 8: the session menu (RDP, VNC) and the power menu of a row.
 */
public class PopupMenuTest extends AppTest {
    /** Logs in, taps the first row (or its power button) and opens the menu that it asks for. */
    PopupMenuActivity menu(boolean power) throws Exception {
        // The power flag picks which of the two entry points is clicked: the row's power icon, or
        // the row itself.
        ComputerListActivity list = loggedIn().get();
        ListView rows = rows(list);
        if (power) {
            rows.getChildAt(0).findViewById(R.id.bookmark_icon2).performClick();
        } else {
            shadowOf(rows).performItemClick(0);
        }
        // The menu must be built from this exact intent, so that it receives whatever extras the
        // list put on it for the row.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PopupMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PopupMenuActivity.class, intent).setup().get();
    }

    @Test
    public void rdpStoresTheMappedPortAndOpensTheSession() throws Exception {
        startBox();
        PopupMenuActivity menu = menu(false);
        menu.findViewById(R.id.btn_computer_session_rdp).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent session = shadowOf(menu).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());

        // BoxStandIn keys its mapping by "cid:port", so this is the box port it handed out for
        // computer 1's RDP port 3389; the counter behind it is shared with proxy ports, so the
        // number is read rather than fixed.
        int mapped = box.mappingPorts.get("1:3389");
        // conRef has the form "bookmark:<id>", so the session's bookmark can be fetched and its
        // port checked against the mapping before the screen would connect.
        long id = ConnectionReference.getManualBookmarkId(session.getStringExtra("conRef"));
        assertEquals(mapped, ((ManualBookmark) GlobalApp.getManualBookmarkGateway().findById(id)).getPort());

        // With the box stopped, the same click must show the network failure dialog and start
        // nothing.
        box.stop();
        menu.findViewById(R.id.btn_computer_session_rdp).performClick();
        assertEquals(string(R.string.error_network_failed), dialogMessage());
        assertNull(shadowOf(menu).peekNextStartedActivity());
    }

    @Test
    public void vncAsksThePasswordAndOpensTheViewer() throws Exception {
        startBox();
        PopupMenuActivity menu = menu(false);
        menu.findViewById(R.id.btn_computer_session_vnc).performClick();
        AlertDialog password = latestDialog();
        assertEquals(string(R.string.dlg_vnc_password_title), shadowOf(password).getTitle().toString());
        ((EditText) shadowOf(password).getView()).setText("vncpass");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(menu).getNextStartedActivity();
        assertEquals(VncCanvasActivity.class.getName(), viewer.getComponent().getClassName());
        ContentValues connection = viewer.getParcelableExtra("android.androidVNC.CONNECTION");
        assertEquals(BoxStandIn.HOST, connection.getAsString("address"));
        assertEquals(box.mappingPorts.get("1:5900"), connection.getAsInteger("port"));
        assertEquals("vncpass", connection.getAsString("password"));
        // The viewer is asked for a full update and 24-bit colour, which is what these two values
        // check.
        assertEquals(Long.valueOf(1), connection.getAsLong("forceFull"));
        assertEquals("C24bit", connection.getAsString("colorModel"));
    }

    @Test
    public void powerTellsTheBoxAndReportsFailures() throws Exception {
        startBox();
        PopupMenuActivity menu = menu(true);
        menu.findViewById(R.id.computer_power_off).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.poweroff_cmd_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        // Index 3 of a computer's entry is its power status, which poweroff sets to "0" and
        // poweron sets to "1".
        assertEquals("0", box.computers.get("1")[3]);
        menu.findViewById(R.id.computer_power_on).performClick();
        // Waiting on the toast count, not on a non-null toast, because the first toast is still
        // there.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(string(R.string.poweron_cmd_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("1", box.computers.get("1")[3]);

        box.stop();
        menu.findViewById(R.id.computer_power_on).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(string(R.string.error_network_failed), ShadowToast.getTextOfLatestToast());

        // This second menu is opened under the session from before the restart, and BoxStandIn
        // answers a session it does not know with error 1002.
        startBox();
        PopupMenuActivity expired = menu(true);
        box.stop();
        startBox();
        expired.findViewById(R.id.computer_power_on).performClick();
        assertEquals(string(R.string.error_session_timeout), dialogMessage());
        // The dialog's screen stays open until it is confirmed.
        assertFalse(expired.isFinishing());
        // Confirming the dialog sends the user back to the login screen instead of keeping the
        // menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started(expired));
    }
}
