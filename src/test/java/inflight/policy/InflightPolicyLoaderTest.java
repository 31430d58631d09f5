package inflight.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.policy.ProfileFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InflightPolicyLoaderTest {

    @Test
    public void servicesOfTheSsidComeFromTheGlobalPolicy() throws Exception {
        ProfileFolder.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        ProfileFolder.write(context, "Profile", "GlobalCMPolicy.xml", "<CMPolicy><InflightPolicyV2>"
                + "<StoreInfo ssid=\"AirNet\" priority=\"5\"/>"
                + "<Networks><Network ssid=\"AirNet\"><SupportedServices><Service>GIS</Service></SupportedServices>"
                + "<Failover><AuthMethod refid=\"r1\">PRP1</AuthMethod></Failover></Network></Networks>"
                + "<AuthServices><Service authMethod=\"GIS\"><API category=\"portalstatus\" retryInterval=\"30\">"
                + "<UrlEntry url=\"http://127.0.0.1:1/status\" useragent=\"ua\"/></API>"
                + "<Portal referalID=\"LH\" airlineCode=\"LH\"><UrlEntry url=\"http://127.0.0.1:1/portal\"/></Portal>"
                + "</Service></AuthServices></InflightPolicyV2></CMPolicy>");

        InflightPolicyLoader loader = new InflightPolicyLoader();
        loader.initialize(context);
        List<AuthServicePolicy> services = loader.getAuthServices("AirNet");
        assertEquals(1, services.size());
        AuthServicePolicy.Api api = services.get(0).getApi(PolicyKey.PortalStatus);
        assertEquals("http://127.0.0.1:1/status", api.url);
        assertEquals("ua", api.userAgent);
        assertEquals(30, api.retryInterval);
        assertEquals("http://127.0.0.1:1/portal", services.get(0).portals.get("LH").url);
        assertEquals("PRP1", loader.failoversBySsid.get("AirNet").get(0).authMethod);
        assertTrue(loader.getAuthServices("Elsewhere").isEmpty());
    }
}
