/*
 * Plain JUnit checks, with no activity or box, of the bookmark label codec in SPSettings and the
 * error code table in SPErrorMsg.
 */
package com.mitador.rdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mitador.rdp.service.SPErrorMsg;

import org.junit.Test;

/**
 * The rules under the jobs: bookmark labels ("id/ip") that the login's sync and the list read, and
 * the messages of SPService's error codes.
 */
public class RulesTest {
    @Test
    public void labelsJoinIdAndIpAndAMissingIpReadsAsNone() {
        // A null ip, an empty ip and the text "null" are all written as "None".
        assertEquals("1/192.168.1.21", SPSettings.convertValues2Label("1", "192.168.1.21"));
        assertEquals("2/None", SPSettings.convertValues2Label("2", null));
        assertEquals("3/None", SPSettings.convertValues2Label("3", ""));
        assertEquals("4/None", SPSettings.convertValues2Label("4", "null"));

        // Only the first slash splits the label, so the ip may itself hold slashes. With no slash
        // at all, the ip is empty. "None" is read back as given, not turned into an empty ip.
        assertArrayEquals(new String[] { "1", "192.168.1.21" }, SPSettings.convertLabel2values("1/192.168.1.21"));
        assertArrayEquals(new String[] { "2", "None" }, SPSettings.convertLabel2values("2/None"));
        assertArrayEquals(new String[] { "5", "" }, SPSettings.convertLabel2values("5/"));
        assertArrayEquals(new String[] { "6", "" }, SPSettings.convertLabel2values("6"));
        assertArrayEquals(new String[] { "7", "10.0.0.1/24" }, SPSettings.convertLabel2values("7/10.0.0.1/24"));
    }

    @Test
    public void errorCodesMapToTheirMessagesAndOthersToUnknown() {
        assertEquals(R.string.error_boxid_not_exists, (int) SPErrorMsg.getMsg(-15));
        assertEquals(R.string.error_ssh_connect_failed, (int) SPErrorMsg.getMsg(-14));
        // Any code outside the table falls back to error_unknow; 1002 is also what BoxStandIn
        // answers for an unknown session.
        assertEquals(R.string.error_unknow, (int) SPErrorMsg.getMsg(1002));
    }
}
