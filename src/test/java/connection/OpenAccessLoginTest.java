package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.NetworkInfo;

import com.sollevel.auth.fhis.data.FhisDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import standin.AppState;

/**
 * The service configuration names the provider's open access service (the captive portal
 * stand-in's): once the engine has logged in to a network, the service gets the session's auth
 * request with the user's NAI and password and accepts it; when the link goes down, it gets the
 * session's stop record. Both carry their time, UTC on a 24-hour clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FhisLoginTest.FhisApp.class)
public class OpenAccessLoginTest {

    @After
    public void tearDown() {
        AuthenticatorFactory.closeAuthenticators();
        FhisDataStore.getInstance(RuntimeEnvironment.getApplication()).close();
        FhisLoginTest.portal.stop();
    }

    @Test
    public void loggedInSessionIsAuthorizedAndItsEndReported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppState.setServiceUrl(app, "oaa_auth_Request_url", FhisLoginTest.portal.baseUrl() + "/oaa/auth");
        AppState.setServiceUrl(app, "oaa_session_stop_url", FhisLoginTest.portal.baseUrl() + "/oaa/stop");
        FhisLoginTest.fhisNetwork(app);

        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTING);
        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTED);
        // the FHIS login, then the open access request, each with the account
        assertTrue("no open access request", AppState.waitFor(() -> FhisLoginTest.portal.getLoginAttempts() == 2
                && FhisLoginTest.portal.isLoggedIn(), 20000));

        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.DISCONNECTED);
        assertTrue("no stop record", AppState.waitFor(() -> !FhisLoginTest.portal.isLoggedIn(), 20000));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(2, FhisLoginTest.portal.getOaaTimestamps().size());
        for (String time : FhisLoginTest.portal.getOaaTimestamps()) {
            assertTrue(time, Math.abs(utc.parse(time).getTime() - System.currentTimeMillis()) < 120000);
        }
    }
}
