package app.policy;

import static app.policy.XmlParsersTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.policy.EngineConfigParser.AutoConnectMode;

import com.sollevel.entitlements.data.StoredEntitlement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileSectionParsersTest {

    @Test
    public void engineConfigReadsDirectoriesAndEngineSettings() throws Exception {
        EngineConfigParser p = new EngineConfigParser();
        read(p, "<Engine><NetworkDirectory>"
                + "<Directory><DirectoryID>5</DirectoryID><DirectoryFileName>dir5.xml</DirectoryFileName><Media>WiFi</Media>"
                + "<Account AuthFormat=\"%u@%d\">ACME/</Account><Icon>logo.png</Icon><USID Enabled=\"no\"/>"
                + "<ForcedAutoConnect>Yes</ForcedAutoConnect><AutoConnectEligible>No</AutoConnectEligible></Directory>"
                + "<Directory><DirectoryID>6</DirectoryID><DirectoryFileName>dir6.xml</DirectoryFileName></Directory>"
                + "</NetworkDirectory>"
                + "<Connectivity><AmIOn><UrlList><UrlEntry Url=\"http://127.0.0.1:1/amion\" ResponseSubstring=\"OK\" UserAgent=\"ua\"/>"
                + "</UrlList></AmIOn><AutoConnect><Network Media=\"WiFi\" ProvisionerType=\"Provisioned\" Enabled=\"Yes\"/></AutoConnect>"
                + "</Connectivity><HotspotFinderURL>http://127.0.0.1:1/finder</HotspotFinderURL>"
                + "<PolicyList><Policy File=\"a.xml\"/><Policy/></PolicyList>"
                + "<Misc><SendLogs><EmailTo>help@provider.example</EmailTo><EmailText ResourceID=\"mail\" ResourceFile=\"r.xml\"/></SendLogs></Misc>"
                + "<Authentication><ISEEL Supported=\"YES\"><KeyVersion>2</KeyVersion><Algorithm>ECC</Algorithm></ISEEL></Authentication>"
                + "<CredentialsCheck Enabled=\"yes\"/></Engine>");

        DirectoryEntry d5 = p.getDirInfo("5");
        assertEquals("dir5.xml", d5.getDirFileName());
        assertEquals("WiFi", d5.getMedia());
        assertEquals("ACME/", d5.getAccount());
        assertEquals("%u@%d", d5.getAuthFormat());
        assertEquals("logo.png", d5.getIcon());
        assertFalse(d5.isUsidEnabled());
        assertTrue(d5.getForcedAutoConnect());
        assertEquals(AutoConnectMode.DIR_AC_DISABLED, d5.getAutoConnectMode());
        // per-directory values do not leak into the next directory
        DirectoryEntry d6 = p.getDirInfo("6");
        assertNull(d6.getAccount());
        assertTrue(d6.isUsidEnabled());
        assertNull(p.getDirInfo("7"));

        assertEquals("http://127.0.0.1:1/amion", p.getAmIOnList().get(0).getUrl());
        assertEquals("OK", p.getAmIOnList().get(0).getResponse());
        assertTrue(p.isAutoConnectAdminCotrolled());
        assertTrue(p.isWifiAutoConnectEnabled());
        assertTrue(p.showAutoConnectForWiFi());
        assertEquals("http://127.0.0.1:1/finder", p.getHotspotFinderUrl());
        assertEquals(Arrays.asList("a.xml"), p.getPolicyFiles());
        assertEquals("help@provider.example", p.getEmailSendTo());
        assertEquals("mail", p.getEmailTextResourceId());
        assertFalse(p.isAllowDefaultEmailText());
        assertTrue(p.getProfileISEELSupported());
        assertEquals("2", p.getISEELKeyVersion());
        assertEquals("ECC", p.getISEELAlgorithm());
        assertTrue(p.getCredentialsCheck());

        // a Network without Media leaves Wi-Fi auto-connect off, and the rest of the file is read
        EngineConfigParser noMedia = new EngineConfigParser();
        read(noMedia, "<Engine><Connectivity><AutoConnect><Network ProvisionerType=\"Provisioned\" Enabled=\"Yes\"/>"
                + "</AutoConnect></Connectivity><HotspotFinderURL>http://127.0.0.1:1/finder</HotspotFinderURL></Engine>");
        assertFalse(noMedia.isWifiAutoConnectEnabled());
        assertEquals("http://127.0.0.1:1/finder", noMedia.getHotspotFinderUrl());
    }

    @Test
    public void entitlementsAreCollectedPerEntitlementElement() throws Exception {
        EntitlementsParser p = new EntitlementsParser();
        read(p, "<ActivationData><Result><Entitlements><Entitlement><UserEntitlementId>u1</UserEntitlementId>"
                + "<title>Day pass</title><description>24h</description><networkPacksValue>3</networkPacksValue>"
                + "<token>t</token><duration>86400</duration><validityType>days</validityType>"
                + "<startedAt>2024-01-01</startedAt><expireOn>2024-01-02</expireOn></Entitlement>"
                + "<Entitlement><UserEntitlementId>u2</UserEntitlementId></Entitlement></Entitlements></Result></ActivationData>");
        assertEquals(2, p.getEntitlements().size());
        StoredEntitlement e = p.getEntitlements().get(0);
        assertEquals("u1", e.getUserEntitlementId());
        assertEquals("Day pass", e.getTitle());
        assertEquals("24h", e.getDescription());
        assertEquals(3, e.getNetworkPacksValue());
        assertEquals("t", e.getToken());
        assertEquals(86400, e.getDuration());
        assertEquals("days", e.getValidityType());
        assertEquals("2024-01-01", e.getStartedAt());
        assertEquals("2024-01-02", e.getExpireOn());
        assertNull(p.getEntitlements().get(1).getTitle());

        EntitlementsParser profileSwitch = new EntitlementsParser();
        read(profileSwitch, "<Entitlements enabled=\"true\" companyId=\"1\"/>");
        assertEquals("true", profileSwitch.getEnabled());
    }
}
