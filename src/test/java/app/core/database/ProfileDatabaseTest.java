package app.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.policy.AuthConfig;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;
import passpoint.realm.CredentialSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDatabaseTest {
    static final String DIRECTORY = "<NetworkDirectory id=\"5\" version=\"3\"><AuthProcedureList>"
            + "<AuthProcedure Name=\"EAP-PROC\"><Protocol><EAP-TTLS><AuthMode><User>"
            + "<CredentialSource><Account>acct</Account></CredentialSource>"
            + "<OuterTunnel><DefinedCredentialSource><Format>anonymous@Domain</Format></DefinedCredentialSource></OuterTunnel>"
            + "<InnerTunnel><DefinedCredentialSource><Format>Username@Domain</Format></DefinedCredentialSource></InnerTunnel>"
            + "</User></AuthMode><ServerCertificate ValidateCertificate=\"false\"><TrustedCAList><CA>Root A</CA><CA>Root B</CA>"
            + "</TrustedCAList><ServerNameList><Name>aaa.example</Name></ServerNameList></ServerCertificate>"
            + "</EAP-TTLS></Protocol></AuthProcedure></AuthProcedureList>"
            + "<WifiEntryPoint ssid=\"Secure\"><AuthenticationMethod>EAP-PROC</AuthenticationMethod><Security>WPA2</Security>"
            + "<Broadcast>false</Broadcast></WifiEntryPoint>"
            + "<WifiEntryPoint ssid=\"Open Hotspot\"><AuthenticationMethod>GIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint>"
            + "<WifiEntryPoint ssid=\"any\"><SSIDMatchRegExp><WildCardPattern> Cafe-* </WildCardPattern></SSIDMatchRegExp>"
            + "<AuthenticationMethod>GIS-W</AuthenticationMethod></WifiEntryPoint>"
            + "<PasspointEntryPoint fqdn=\"hs20.example\"><AuthenticationMethod>EAP-PROC</AuthenticationMethod>"
            + "<NAIRealmList><NAIRealm>r.example</NAIRealm></NAIRealmList></PasspointEntryPoint>";

    private ProfileDatabase db;

    @Before
    public void setUp() throws Exception {
        ProfileFolder.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        db = ProfileDatabase.getInstance(context);
    }

    private void load(String xml) throws Exception {
        WifiDirectoryParser parser = new WifiDirectoryParser(db);
        parser.setDirectoryID("5");
        parser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void directoryRowsAnswerLookupsBySsidPatternAndFqdn() throws Exception {
        load(DIRECTORY + "</NetworkDirectory>");
        assertEquals(4, db.getRecordCount());

        AuthConfig secure = db.lookup("Secure");
        assertEquals("5", secure.getDirectoryId());
        assertEquals("8021X", secure.getAuthMethod());
        assertFalse(secure.getBroadcast());
        assertTrue(secure.is8021X());
        AuthConfig.EapConfig eap = secure.getEapConfig();
        assertEquals("EAP-TTLS", eap.getProtocol());
        assertEquals("acct", eap.getAccount());
        assertEquals("Root A|Root B", eap.getConcatenatedTrustedCAs());
        assertEquals("aaa.example", eap.getConcatenatedServerNames());
        assertEquals("%u@%d", eap.getInnerTunnelFormat().getValue());
        assertEquals("anonymous@%d", eap.getOuterTunnelFormat().getValue());
        assertEquals(CredentialSource.DEFINED_SOURCE, eap.getOuterTunnelFormat().getCredentialType());
        assertFalse(eap.getIsValidateServerCertificate());
        assertEquals(AuthConfig.NwPasswordMode.Static, secure.getPasswordMode());

        AuthConfig open = db.lookup("Open Hotspot");
        assertEquals("GIS", open.getAuthMethod());
        assertTrue(open.getBroadcast());
        assertFalse(open.is8021X());

        assertEquals("GIS-W", db.lookup("Cafe-12").getAuthMethod());
        assertNull(db.lookup("Cafe"));
        assertTrue(db.lookup("hs20.example").is8021X());
        assertNull(db.lookup("Elsewhere"));

        assertEquals(1, db.getNonBroadcastNetworks().size());
        assertEquals("Secure", db.getNonBroadcastNetworks().get(0).getSSID());
        assertEquals(Collections.singleton("Secure"), db.getEAPNetworks().keySet());
        assertEquals(1, db.getPasspointEntries().size());
    }

    @Test
    public void malformedDirectoryKeepsTheEntriesReadBeforeTheBreak() throws Exception {
        load("<NetworkDirectory id=\"5\" version=\"3\"><WifiEntryPoint ssid=\"First\"><AuthenticationMethod>GIS</AuthenticationMethod>"
                + "</WifiEntryPoint><WifiEntryPoint ssid=\"Second\"></NetworkDirectory>");
        assertEquals(1, db.getRecordCount());
        assertEquals("GIS", db.lookup("First").getAuthMethod());
        assertNull(db.lookup("Second"));
        db.handleDeactivation();
        assertEquals(0, db.getRecordCount());
    }
}
