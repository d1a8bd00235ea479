/*
 * Base for the app's Robolectric tests. Before each test it points the proxy and discovery
 * settings at BoxStandIn.HOST. After each test it stops the box, cancels the session-check timer
 * of every computer list opened through loggedIn, and drops the shared SPService. Subclasses start
 * the box with startBox, drive the login screen with login or loggedIn, and use waitFor to run the
 * main looper until a background answer arrives.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.mitador.rdp.service.SPService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BoxStandIn;

/**
 * The app under Robolectric, with its settings pointed at the box stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Null until startBox runs, so stopBox stops only a box that the test started.
     */
    BoxStandIn box;
    /**
     * Each list opened by loggedIn is kept here so that its timer can be cancelled after the test.
     */
    final List<ComputerListActivity> lists = new ArrayList<ComputerListActivity>();

    @Before
    public void pointAtThisMachine() {
        SPSettings.setProxyServer(BoxStandIn.HOST);
        SPSettings.setDiscoveryAddress(BoxStandIn.HOST);
    }

    @After
    public void stopBox() {
        if (box != null) {
            box.stop();
        }
        for (ComputerListActivity list : lists) {
            list.cancelCheckSessionTimer();
        }
        // Drops the singleton so the next test starts with no session, server or proxy setting.
        SPService.destroyInstance();
    }

    void startBox() throws Exception {
        box = new BoxStandIn(Paths.get("stubs/box/box.properties"));
        box.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 10 seconds, idling the main looper on each round so that
        // work posted from background threads is delivered; once the deadline passes the assertion
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog that the screen shows, once no progress dialog is the latest. */
    static AlertDialog latestDialog() throws InterruptedException {
        // Waits until the latest dialog is no longer a progress dialog, because the progress one
        // stays latest while the request is still running.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() throws InterruptedException {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** The computer list's rows, laid out. */
    static ListView rows(ComputerListActivity list) {
        ListView rows = list.findViewById(R.id.computerList);
        shadowOf(rows).populateItems();
        return rows;
    }

    /** The class of the screen that the activity started last. */
    static String started(Activity activity) {
        // Consumes the recorded intent, unlike peekNextStartedActivity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Fills the login screen and taps log in; it answers the login screen. */
    static LoginActivity login(boolean proxy, String serverOrBox, String password) {
        // setup takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.is_use_proxy)).setChecked(proxy);
        ((EditText) login.findViewById(proxy ? R.id.boxid : R.id.server_ip)).setText(serverOrBox);
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in by IP and answers the computer list that the login opens. */
    ActivityController<ComputerListActivity> loggedIn() throws Exception {
        LoginActivity login = login(false, BoxStandIn.HOST, "secret");
        // The login answer arrives in the background, so this waits until the login screen has
        // started its next screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent list = shadowOf(login).getNextStartedActivity();
        // Builds the computer list from the login's own intent, so it gets whatever extras the
        // login put there.
        ActivityController<ComputerListActivity> controller = Robolectric.buildActivity(ComputerListActivity.class, list).setup();
        lists.add(controller.get());
        return controller;
    }
}
