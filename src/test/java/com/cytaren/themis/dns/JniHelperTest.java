package com.cytaren.themis.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The query names the DNS handler sends: built under the profile's suffix, within DNS limits, and
 * refused (code 2) when the access points do not fit, so that the handler splits them.
 */
public class JniHelperTest {

    private static JniHelper.ThemisMessageHeader header() {
        JniHelper.ThemisMessageHeader header = new JniHelper.ThemisMessageHeader();
        header.UUID = "k1";
        header.encryptionKey = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
        header.iv = "0011223344556677";
        return header;
    }

    private static JniHelper.AccessPoint[] accessPoints(int count, int bssids) {
        JniHelper.AccessPoint[] aps = new JniHelper.AccessPoint[count];
        for (int i = 0; i < count; i++) {
            aps[i] = new JniHelper.AccessPoint();
            aps[i].setSSID("Hotspot " + i);
            ArrayList<JniHelper.BSSID> list = new ArrayList<>();
            for (int j = 0; j < bssids; j++) {
                list.add(new JniHelper.BSSID(String.format("00:11:22:33:%02x:%02x", i, j)));
            }
            aps[i].setBssidList(list);
        }
        return aps;
    }

    private static int build(JniHelper.ThemisMessageHeader header, JniHelper.AccessPoint[] aps, JniHelper.PreparedQuery query) {
        JniHelper.CellularNetwork[] cns = { new JniHelper.CellularNetwork(262, 1, 100, 2000, -1, -1, -1) };
        return new JniHelper(null).JniCreateThemisMsgAPQuery(header, 1, "abc.V2", "client", aps.length, aps, cns.length, cns,
                null, "dns.example.test", query);
    }

    @Test
    public void buildsNameUnderSuffixOrAsksToSplit() {
        JniHelper.PreparedQuery query = new JniHelper.PreparedQuery();
        assertEquals(0, build(header(), accessPoints(1, 2), query));
        assertTrue(query.query, query.query.endsWith(".0011223344556677.k1.dns.example.test"));
        assertTrue(query.query.length() <= 253);
        for (String label : query.query.split("\\.")) {
            assertTrue(label, label.length() > 0 && label.length() <= 63);
        }

        assertEquals(2, build(header(), accessPoints(15, 18), new JniHelper.PreparedQuery()));

        JniHelper.ThemisMessageHeader noKey = header();
        noKey.encryptionKey = null;
        assertEquals(1, build(noKey, accessPoints(1, 1), new JniHelper.PreparedQuery()));
    }
}
