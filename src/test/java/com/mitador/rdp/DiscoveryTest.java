/*
 * Runs LAN discovery from the login screen. With the box running, it expects one found box listed
 * by address and id, and expects that picking it returns RESULT_OK and fills the login's server IP
 * field. With no box running, it expects the not-found dialog.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.BoxStandIn;

/**
 * Job 4: finding boxes on the LAN.
 */
public class DiscoveryTest extends AppTest {
    @Test
    public void foundBoxesAreListedAndThePickedOneFillsTheServerIp() throws Exception {
        startBox();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.discovery_btn).performClick();
        // Discovery answers in the background, so this waits for the login to start the screen
        // that lists the found boxes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent found = shadowOf(login).getNextStartedActivity();
        assertEquals(DiscoveryBoxAcitvity.class.getName(), found.getComponent().getClassName());

        ActivityController<DiscoveryBoxAcitvity> boxes = Robolectric.buildActivity(DiscoveryBoxAcitvity.class, found).setup();
        ListView list = boxes.get().findViewById(R.id.boxList);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals(BoxStandIn.HOST, ((TextView) list.getChildAt(0).findViewById(R.id.box_ip)).getText().toString());
        assertEquals("BOX0001", ((TextView) list.getChildAt(0).findViewById(R.id.box_id)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(boxes.get()).getResultCode());
        // Robolectric does not deliver the result on its own, so the picked box's intent is passed
        // back to the login by hand.
        shadowOf(login).receiveResult(found, Activity.RESULT_OK, shadowOf(boxes.get()).getResultIntent());
        assertEquals(BoxStandIn.HOST, ((EditText) login.findViewById(R.id.server_ip)).getText().toString());
    }

    @Test
    public void noAnswerShowsNotFound() throws Exception {
        // No startBox here, so nothing answers the discovery request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.discovery_btn).performClick();
        assertEquals(string(R.string.discovery_not_found), dialogMessage());
    }
}
