package com.galdetix.android.tntplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.utils.ssh.ISSHListener;
import com.galdetix.android.tntplugin.utils.ssh.SSHConfigChecker;
import com.galdetix.android.tntplugin.utils.ssh.SSHResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.ethz.ssh2.Connection;

@RunWith(RobolectricTestRunner.class)
public class SSHRulesTest extends BoardTestBase {

    /**
     * Holds each listener call as "methodName [args]", in the order the checks made them.
     */
    private final List<String> heard = new ArrayList<>();
    private final ISSHListener listener = (ISSHListener) Proxy.newProxyInstance(ISSHListener.class.getClassLoader(),
            new Class<?>[]{ISSHListener.class}, (proxy, method, args) -> {
                // A call with no arguments is recorded as the name plus a trailing space.
                heard.add(method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                // Returning null fits void listener methods; a listener method with a primitive
                // return type would throw NullPointerException here.
                return null;
            });

    @Test
    public void parserReadsRangesGatewaysNetworksAndAddresses() {
        TNTConfs confs = new TNTConfs();
        SSHResponseParser parser = new SSHResponseParser(host.prefs, confs);
        assertEquals("192.168.1", parser.parseGetRangeResponse("  range 192.168.1.50 192.168.1.75;\n"));
        assertEquals("192.168.1", parser.parseGetRangeResponse("  #range 192.168.1.50 192.168.1.75;\n"));
        // End addresses with different prefixes (192.168.1 and 192.168.2) give "mismatch".
        assertEquals("mismatch", parser.parseGetRangeResponse("  range 192.168.1.50 192.168.2.75;\n"));

        // A commented gateway returns false but still stores its address in the confs; an active
        // one returns true.
        assertFalse(parser.parseGetGateway("\t#gateway 192.168.1.1\n"));
        assertEquals("192.168.1.1", confs.getGateway());
        assertTrue(parser.parseGetGateway("\tgateway 192.168.1.1\n"));

        // A commented network line still yields its address and marks the network disabled in the
        // confs.
        assertEquals("192.168.1.0", parser.parseGetNetworkResponse("\t#network 192.168.1.0\n"));
        assertFalse(confs.isNetworkEnabled());

        confs.setNetmask("255.255.255.0");
        assertEquals("192.168.1.0", parser.parseGetSubnetResponse("subnet 192.168.1.0 netmask 255.255.255.0 {\n"));
        // A commented "authoritative;" reads as "Disabled".
        assertEquals("Disabled", parser.parseGetAuthDHCPResponse("#authoritative;\n"));
        // Lines that are not addresses are dropped, and the order of the rest is kept.
        assertEquals(Arrays.asList("127.0.0.20", "127.0.0.21"), parser.parseTCPIpAddresses("127.0.0.20\nnot an address\n127.0.0.21\n"));
    }

    /**
     * Writes the given dhcpd.conf and builds fresh confs and a fresh checker. It then runs the
     * four checks over one connection in a fixed order, which is the order expected in heard. The
     * connection is closed even if a check throws.
     */
    private void check(Path dhcpd, String content) throws Exception {
        Files.writeString(dhcpd, content);
        TNTConfs confs = new TNTConfs();
        SSHConfigChecker checker = new SSHConfigChecker(host.prefs, confs, new SSHResponseParser(host.prefs, confs), listener);
        Connection conn = new Connection("127.0.0.1", 62628);
        conn.connect();
        conn.authenticateWithPassword("5rftp", "YOUR_TNT_PASSWORD");
        try {
            checker.checkAuthDHCP(conn);
            checker.checkNetmask(conn);
            checker.checkIpAddress(conn);
            checker.checkLTEMode(conn);
        } finally {
            conn.close();
        }
    }

    @Test
    public void checkerReportsMismatchedWhenTheBoardsFilesDisagree() throws Exception {
        Path dhcpd = board.getSandbox().resolve("etc/dhcp/dhcpd.conf");
        String good = Files.readString(dhcpd);
        check(dhcpd, good);
        // With the board's own file, each check reports the board's value.
        assertEquals(Arrays.asList("onGetAuthoritativeDHCPValue [Enabled]", "onGetNetmaskValue [255.255.255.0]",
                "onGetNetworkIpValue [192.168.1.10]", "onGetLTEValue [true]"), heard);
        assertEquals("255.255.255.0", host.prefs.getString("tnt_netmask", null));

        heard.clear();
        // Three edits, to authoritative, netmask and the routers address, each make their check
        // report "mismatched". The LTE check does not read these and stays true.
        check(dhcpd, good.replace("authoritative;", "#authoritative;").replace("255.255.255.0", "255.255.0.0")
                .replace("routers 192.168.1.10", "routers 192.168.1.11"));
        assertEquals(Arrays.asList("onGetAuthoritativeDHCPValue [mismatched]", "onGetNetmaskValue [mismatched]",
                "onGetNetworkIpValue [mismatched]", "onGetLTEValue [true]"), heard);
        // Mismatches are also stored in the shared preferences.
        assertEquals("mismatched", host.prefs.getString("tnt_authoritative_dhcp", null));
        assertEquals("mismatched", host.prefs.getString("tnt_netmask", null));

        heard.clear();
        Path interfaces = board.getSandbox().resolve("etc/network/interfaces");
        // Only the gateway in the interfaces file is commented out, and dhcpd.conf is restored, so
        // only the fourth callback, LTE, changes to false.
        Files.writeString(interfaces, Files.readString(interfaces).replace("\tgateway", "\t#gateway"));
        check(dhcpd, good);
        assertEquals("onGetLTEValue [false]", heard.get(3));
    }
}
