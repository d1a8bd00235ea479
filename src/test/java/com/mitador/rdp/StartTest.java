/*
 * Checks the manifest's start: the application object is GlobalApp, and the launcher intent for
 * the package opens LoginActivity. Login settings are saved through SPSettings before the screen
 * is built, so the fields must come up already filled. The proxy checkbox then swaps the server ip
 * group and discovery button for the box id group and back. The field dump in the middle only
 * prints and asserts nothing.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BoxStandIn;

/**
 * Job 1, and the README's start: the manifest's application and launcher activity.
 */
public class StartTest extends AppTest {
    @Test
    public void launcherShowsTheSavedLoginAndSwapsRowsWithTheProxy() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApp);
        // These are written before the activity is built, because the screen reads them while it
        // is created.
        SPSettings.setUsername("admin");
        SPSettings.setPassword("secret");
        SPSettings.setServerIp(BoxStandIn.HOST);
        SPSettings.setBoxid("BOX0001");
        SPSettings.setIsUseProxy(false);

        // The launcher is looked up through the package manager, so the test follows the
        // manifest's launcher entry instead of naming a class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mitador.rdp");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoginActivity.class, login.getClass());

        System.out.println("Login screen: " + login.getTitle());
        for (int id : new int[] { R.id.server_ip, R.id.boxid, R.id.username, R.id.password, R.id.is_use_proxy,
                R.id.is_save_account, R.id.login_btn, R.id.discovery_btn }) {
            // Only shown views are printed. Edit texts print hint and text, other views print
            // their text, and checkboxes also print whether they are ticked; the cast to TextView
            // holds for the checkbox and button ids listed.
            View view = login.findViewById(id);
            if (view.isShown()) {
                System.out.println("  " + view.getClass().getSimpleName() + " " + (view instanceof EditText
                        ? ((EditText) view).getHint() + ": " + ((EditText) view).getText()
                        : ((android.widget.TextView) view).getText() + (view instanceof CheckBox ? ": " + ((CheckBox) view).isChecked() : "")));
            }
        }

        assertEquals("admin", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertEquals(BoxStandIn.HOST, ((EditText) login.findViewById(R.id.server_ip)).getText().toString());
        // With the proxy off, the server ip group is shown and the box id group is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.server_linear).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.box_linear).getVisibility());

        ((CheckBox) login.findViewById(R.id.is_use_proxy)).setChecked(true);
        // setChecked calls the checked change listener at once, so the swap can be checked on the
        // next line without idling.
        assertEquals(View.GONE, login.findViewById(R.id.server_linear).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.discovery_btn).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.box_linear).getVisibility());
        // The box id field is filled from the saved value once its group appears.
        assertEquals("BOX0001", ((EditText) login.findViewById(R.id.boxid)).getText().toString());

        ((CheckBox) login.findViewById(R.id.is_use_proxy)).setChecked(false);
        // Unticking brings back both the server group and the discovery button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.server_linear).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.discovery_btn).getVisibility());
    }
}
