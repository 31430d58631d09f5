package app.wifi.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.net.wifi.hotspot2.PasspointConfiguration;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.sollevel.events.OMProvisionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;

/**
 * Once provisioned, with auto-connect on and checked credentials, the app saves the directory's
 * Passpoint entry on the device with its NAI realms and roaming consortium OIs (its credentials
 * built through the dynamic-password library's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PasspointProfilesTest {

    @Test
    public void passpointEntryIsSavedWithItsRealmsAndRcois() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device's Wi-Fi service keeps the Passpoint profiles it is given
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        final Object service = ReflectionHelpers.getField(wifi, "mService");
        final List<PasspointConfiguration> saved = new CopyOnWriteArrayList<>();
        ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[] { IWifiManager.class }, (proxy, method, args) -> method.getName().equals("addOrUpdatePasspointConfiguration")
                        ? saved.add((PasspointConfiguration) args[0]) : method.invoke(service, args)));
        ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
        profile.setAutoconnect(true);
        profile.setCredentials("", "alice", "example.net", true);
        profile.setPassword("secret");
        profile.setAuthCheckResult("AUTHENTICATED");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><PasspointEntryPoint fqdn=\"hs20.example\">"
                + "<AuthenticationMethod>EAP-TTLS</AuthenticationMethod><NAIRealmList><NAIRealm>home.example</NAIRealm>"
                + "<NAIRealm>partner.example</NAIRealm></NAIRealmList><RCOIList><RCOI>001BC50460</RCOI><RCOI>5A03BA0000</RCOI>"
                + "</RCOIList></PasspointEntryPoint></NetworkDirectory>").getBytes(StandardCharsets.UTF_8)));

        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        assertTrue("no Passpoint profile saved", AppState.waitFor(() -> !saved.isEmpty(), 10000));
        PasspointConfiguration config = saved.get(0);
        assertEquals("hs20.example", config.getHomeSp().getFqdn());
        assertEquals("home.example", config.getCredential().getRealm());
        assertArrayEquals(new String[] { "partner.example" }, config.getHomeSp().getOtherHomePartners());
        assertArrayEquals(new long[] { 0x001BC50460L, 0x5A03BA0000L }, config.getHomeSp().getRoamingConsortiumOis());
    }
}
