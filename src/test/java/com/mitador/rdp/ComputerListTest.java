/*
 * Checks the computer list against the box from startBox. It covers the rows and power icons, the
 * status update on a recycled row, the return to login after the box restarts, and the row menu's
 * connect, edit and delete actions. It also covers the menus of both screens, pressing back twice
 * to exit, and the exit item that drops the shared SPService.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.presentation.ApplicationSettingsActivity;
import com.freerdp.freerdpcore.presentation.BookmarkActivity;
import com.freerdp.freerdpcore.presentation.HelpActivity;
import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.mitador.rdp.service.SPService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5, 9, 10 and 11: the computer list, its row menu, its menu and back, and the login menu.
 */
public class ComputerListTest extends AppTest {
    /**
     * Returns the resource id that the row's status icon was created from, which tells power-on
     * apart from power-off.
     */
    static int statusIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.bookmark_icon1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheComputersAndTheirPowerUntilTheSessionExpires() throws Exception {
        startBox();
        ActivityController<ComputerListActivity> controller = loggedIn();
        ComputerListActivity list = controller.get();
        // The list fills computersState in the background, so this waits for the three computers
        // that the assertions expect.
        waitFor(() -> list.computersState.size() == 3);
        ListView rows = rows(list);
        assertEquals(3, rows.getChildCount());
        View office = rows.getChildAt(0);
        assertEquals("Office PC", ((TextView) office.findViewById(R.id.bookmark_text1)).getText().toString());
        assertEquals("192.168.1.21", ((TextView) office.findViewById(R.id.bookmark_text2)).getText().toString());
        // The third computer shows None on its second line in place of an address.
        assertEquals("None", ((TextView) rows.getChildAt(2).findViewById(R.id.bookmark_text2)).getText().toString());
        assertEquals(R.drawable.poweron, shadowOf(((ImageView) office.findViewById(R.id.bookmark_icon2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.status_poweron, statusIcon(office));
        assertEquals(R.drawable.status_poweroff, statusIcon(rows.getChildAt(1)));
        // A row recycled from the first computer to the second no longer takes the first one's status.
        ComputerArrayAdapter adapter = (ComputerArrayAdapter) rows.getAdapter();
        // Builds row 0, then passes that view back as convertView for row 1, the way ListView
        // recycling would.
        View recycled = adapter.getView(1, adapter.getView(0, null, rows), rows);
        // A status update for id "1" must leave the recycled view, which now shows the second
        // computer, at power-off.
        adapter.updateStatusIcon("1", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.status_poweroff, statusIcon(recycled));

        // After the box restarts, pausing and resuming the list runs the session check, which is
        // expected to send the user back to the login screen and finish the list.
        box.stop();
        startBox();
        controller.pause().resume();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started(list));
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowMenuConnectsEditsAndDeletes() throws Exception {
        startBox();
        ComputerListActivity list = loggedIn().get();
        ListView rows = rows(list);
        // Context menu info for the second row at position 1; each menu item below reads it.
        final AdapterView.AdapterContextMenuInfo second = new AdapterView.AdapterContextMenuInfo(rows.getChildAt(1), 1, 0);
        // The row's tag is the bookmark reference that connect and edit pass on as the conRef
        // extra.
        String refStr = second.targetView.getTag().toString();

        // Delete starts no screen, so its entry is null and no start is checked.
        String[] screens = { SessionActivity.class.getName(), BookmarkActivity.class.getName(), null };
        int[] items = { R.id.bookmark_connect, R.id.bookmark_edit, R.id.bookmark_delete };
        for (int i = 0; i < items.length; i++) {
            list.onContextItemSelected(new RoboMenuItem(items[i]) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return second;
                }
            });
            if (screens[i] != null) {
                assertEquals(screens[i], shadowOf(list).peekNextStartedActivity().getComponent().getClassName());
                // This call consumes the intent, so the next item's check sees only its own start.
                assertEquals(refStr, shadowOf(list).getNextStartedActivity().getStringExtra("conRef"));
            }
        }
        // After the delete, two bookmarks and two rows remain, and Meeting room moves up to
        // position 1.
        assertEquals(2, GlobalApp.getManualBookmarkGateway().findAll().size());
        assertEquals(2, rows(list).getChildCount());
        assertEquals("Meeting room", ((TextView) rows.getChildAt(1).findViewById(R.id.bookmark_text1)).getText().toString());
    }

    @Test
    public void menusOpenTheirScreensAndBackTwiceExits() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), started(login));

        startBox();
        ComputerListActivity list = loggedIn().get();
        shadowOf(list).clickMenuItem(R.id.appSettings);
        assertEquals(ApplicationSettingsActivity.class.getName(), started(list));
        shadowOf(list).clickMenuItem(R.id.help);
        assertEquals(HelpActivity.class.getName(), started(list));
        shadowOf(list).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), started(list));

        // The first back press only shows the exit hint toast; the second one finishes the list.
        list.onBackPressed();
        assertEquals(string(R.string.exit_twice_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(!list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());

        ComputerListActivity again = loggedIn().get();
        SPService service = SPService.getInstance();
        shadowOf(again).clickMenuItem(R.id.exit);
        assertTrue(again.isFinishing());
        // Exit destroys the shared service, so getInstance builds a new one, and no login screen
        // is started.
        assertNotSame(service, SPService.getInstance());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
