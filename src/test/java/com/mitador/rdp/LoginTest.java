/*
 * Logs in to the box by IP and by box id, then checks the saved login settings, the manual
 * bookmarks after the sync and the push tags. The last test steps through the error dialogs for
 * empty fields, no running box, a wrong password and an unknown box id. Bookmarks are inserted
 * directly through the bookmark gateway beforehand and read back as "id label domain host:port"
 * lines.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.freerdp.freerdpcore.application.GlobalApp;
import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ManualBookmark;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.BoxStandIn;

/**
 * Jobs 2 and 3: logging in by IP and through the proxy, with the bookmark sync and the errors.
 */
public class LoginTest extends AppTest {
    /**
     * Stores a manual bookmark on port 3389 whose label takes the form computer-id/ip and whose
     * domain holds the computer name.
     */
    static void bookmark(String label, String computer, String host) {
        ManualBookmark bookmark = new ManualBookmark();
        bookmark.setLabel(label);
        bookmark.setDomain(computer);
        bookmark.setHostname(host);
        bookmark.setPort(3389);
        GlobalApp.getManualBookmarkGateway().insert(bookmark);
    }

    static List<String> bookmarks() {
        List<String> rows = new ArrayList<String>();
        for (BookmarkBase bookmark : GlobalApp.getManualBookmarkGateway().findAll()) {
            // Writes one line per bookmark as "id label computer host:port", so a whole list
            // compares in one assertEquals.
            rows.add(bookmark.getId() + " " + bookmark.getLabel() + " " + bookmark.getDomain() + " "
                    + ((ManualBookmark) bookmark).getHostname() + ":" + ((ManualBookmark) bookmark).getPort());
        }
        return rows;
    }

    void loginAndWait(boolean proxy, String serverOrBox) throws InterruptedException {
        LoginActivity login = login(proxy, serverOrBox, "secret");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ComputerListActivity.class.getName(), started(login));
    }

    @Test
    public void loginByIpSavesTheLoginSyncsBookmarksAndRegistersPushTags() throws Exception {
        startBox();
        SPSettings.setServerIp(BoxStandIn.HOST);
        SPSettings.setIsUseProxy(false);
        // Bookmark 1 matches a computer the box lists and bookmark 2 does not; after login the
        // second is gone, and new ids 3 and 4 hold the other computers.
        bookmark("1/192.168.1.21", "Office PC", BoxStandIn.HOST);
        bookmark("7/192.168.1.77", "Gone PC", BoxStandIn.HOST);

        loginAndWait(false, BoxStandIn.HOST);

        assertEquals(Arrays.asList("1 1/192.168.1.21 Office PC 127.0.0.1:3389",
                "3 2/192.168.1.22 Reception 127.0.0.1:3389", "4 3/None Meeting room 127.0.0.1:3389"), bookmarks());
        assertEquals(BoxStandIn.HOST, SPSettings.getServerIp());
        assertEquals(false, SPSettings.isUseProxy());
        assertEquals("admin", SPSettings.getUsername());
        assertEquals("secret", SPSettings.getPassword());
        assertEquals(new HashSet<String>(Arrays.asList("rongli", "DEV0001")), RuntimeEnvironment.getApplication()
                .getSharedPreferences("push", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void loginByBoxIdPointsBookmarksAtTheProxyAndClearsTheOtherModesOnes() throws Exception {
        startBox();
        SPSettings.setServerIp(BoxStandIn.HOST);
        SPSettings.setIsUseProxy(false);
        // This bookmark points at another host; after the proxy login it is replaced by id 2,
        // which points at the proxy host.
        bookmark("1/192.168.1.21", "Office PC", "10.0.0.5");

        loginAndWait(true, "BOX0001");

        assertEquals(Arrays.asList("2 1/192.168.1.21 Office PC 127.0.0.1:3389",
                "3 2/192.168.1.22 Reception 127.0.0.1:3389", "4 3/None Meeting room 127.0.0.1:3389"), bookmarks());
        assertEquals("BOX0001", SPSettings.getBoxid());
        assertEquals(true, SPSettings.isUseProxy());
    }

    @Test
    public void loginErrorsShowTheirDialogs() throws Exception {
        // Each call builds a new login screen, and dialogMessage reads the latest dialog, which
        // belongs to this attempt.
        login(false, "", "secret");
        assertEquals(string(R.string.login_server_ip_empty), dialogMessage());
        login(true, "", "secret");
        assertEquals(string(R.string.login_boxid_empty), dialogMessage());
        // The box has not been started yet, so this login fails on the network.
        login(false, BoxStandIn.HOST, "secret");
        assertEquals(string(R.string.error_network_failed), dialogMessage());

        startBox();
        login(false, BoxStandIn.HOST, "wrong");
        assertEquals(string(R.string.login_account_error), dialogMessage());
        login(true, "NOSUCHBOX", "secret");
        assertEquals(string(R.string.error_boxid_not_exists), dialogMessage());
        // Failed logins leave no bookmarks behind.
        assertEquals(0, GlobalApp.getManualBookmarkGateway().findAll().size());
    }
}
