/*
 * Builds two screens straight from intents, with no login or box. The push dialog takes its title
 * and text from the push extras and must finish on both its OK button and back; back is checked on
 * a fresh activity because the first one is already finishing. The VNC screen must load the
 * bundled noVNC page and, once the page has finished loading, pass it the host and port from its
 * extras through a javascript: URL. It must also resend them when the page calls setVNC on the
 * "androidVnc" bridge.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

/**
 * Jobs 12 and 13: the push message dialog and the noVNC viewer page.
 */
public class ScreensTest extends AppTest {
    @Test
    public void pushDialogShowsTheNotificationAndClosesOnOkOrBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDialogActivity.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Power")
                .putExtra(JPushInterface.EXTRA_ALERT, "Office PC is on");
        PushDialogActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
        assertEquals("Power", dialog.getTitle().toString());
        assertEquals("Office PC is on", ((TextView) dialog.findViewById(R.id.push_msg_content)).getText().toString());
        dialog.findViewById(R.id.push_msg_ok_btn).performClick();
        assertTrue(dialog.isFinishing());

        PushDialogActivity again = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void vncPageGetsHostAndPortOnLoadAndWhenItAsks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VncActivity.class)
                .putExtra(VncActivity.INTENT_PARAM_HOST, "127.0.0.1").putExtra(VncActivity.INTENT_PARAM_PORT, "5901");
        VncActivity vnc = Robolectric.buildActivity(VncActivity.class, intent).setup().get();
        // The WebView is the first child of the content frame, which shows the screen sets it as
        // its content view.
        WebView page = (WebView) ((ViewGroup) vnc.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/no_vnc/vnc.html", shadowOf(page).getLastLoadedUrl());
        // Also checks that the page and its script are shipped as assets, since the loaded URL
        // alone would not prove that.
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().getAssets().list("no_vnc"))
                .containsAll(Arrays.asList("vnc.html", "novnc.js")));

        String setVnc = "javascript:setVNC('127.0.0.1', '5901')";
        // The page finishing is fired by hand, since no real page loads here.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(setVnc, shadowOf(page).getLastLoadedUrl());

        // A different URL is loaded first, so the final check proves that the bridge call loaded
        // the script again rather than the old value staying in place.
        page.loadUrl("about:blank");
        Object bridge = shadowOf(page).getJavascriptInterface("androidVnc");
        // setVNC must be public and carry @JavascriptInterface, or page scripts could not call it.
        Method ask = bridge.getClass().getMethod("setVNC");
        assertTrue(ask.isAnnotationPresent(JavascriptInterface.class));
        ask.setAccessible(true);
        ask.invoke(bridge);
        // Idling the main looper lets any work the bridge posts to the UI thread run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setVnc, shadowOf(page).getLastLoadedUrl());
    }
}
