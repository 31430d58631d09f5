package inflight.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AuthServicePolicyTest {

    @Test
    public void categoriesMatchIgnoringCase() {
        assertSame(PolicyKey.FlightInformation, PolicyKey.searchEnum("flightinformation"));
        assertSame(PolicyKey.CaptchaURL, PolicyKey.searchEnum("CAPTCHAURL"));
        assertNull(PolicyKey.searchEnum("NoSuchCategory"));
    }

    @Test
    public void cloneCopiesApisAndSharesPortals() {
        AuthServicePolicy policy = new AuthServicePolicy("GIS");
        AuthServicePolicy.Api api = new AuthServicePolicy.Api();
        api.url = "http://127.0.0.1/status";
        api.retryInterval = 30;
        policy.apis.put(PolicyKey.PortalStatus, api);
        AuthServicePolicy.Portal portal = new AuthServicePolicy.Portal();
        policy.portals.put("LH", portal);

        AuthServicePolicy copy = policy.clone();
        api.url = "changed";

        assertEquals("GIS", copy.authMethod);
        assertEquals("http://127.0.0.1/status", copy.getApi(PolicyKey.PortalStatus).url);
        assertEquals(30, copy.getApi(PolicyKey.PortalStatus).retryInterval);
        assertNotSame(api, copy.getApi(PolicyKey.PortalStatus));
        assertSame(portal, copy.portals.get("LH"));
    }
}
