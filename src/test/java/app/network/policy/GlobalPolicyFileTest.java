package app.network.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.network.policy.ManufacturerPolicy.ManufacturerRule;
import app.network.policy.TimeoutPolicy.TimeoutConfig;
import app.network.policy.TimeoutPolicy.TimeoutType;
import app.policy.ProfileFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;

/**
 * The SSL-error, timeout and manufacturer policies all read GlobalCMPolicy.xml of the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalPolicyFileTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ProfileFolder.resetSingletons();
        ProfileFolder.write(context, "Profile", "GlobalCMPolicy.XML", "<CMPolicy>"
                + "<SslErrorPolicy><SslError ssid=\"portal.example\" error=\"expired\" ignore=\"YES\"/>"
                + "<SslError ssid=\"portal.example\" error=\"bogus\"/></SslErrorPolicy>"
                + "<TimeoutPolicy><Timeout type=\"am_i_on\" default=\"10000\"><Retry timeout=\"5000\"/><Retry timeout=\"7000\"/></Timeout>"
                + "<Network ssid=\"Cafe\"><Timeout type=\"AM_I_ON\" default=\"20000\"/></Network>"
                + "<Timeout type=\"unknown\" default=\"1\"/></TimeoutPolicy>"
                + "<ProbeConfig><ExcludeModels><Manufacturers><Manufacturer name=\"Acme\" excludeAll=\"false\">"
                + "<Models><Model name=\"X1\" minOSVersion=\"21\" maxOSVersion=\"28\"/></Models></Manufacturer>"
                + "<Manufacturer name=\"Other\" excludeAll=\"TRUE\"/></Manufacturers></ExcludeModels></ProbeConfig>"
                + "</CMPolicy>");
    }

    @Test
    public void sslErrorsAreGroupedByDomain() {
        SslPolicy policy = new SslPolicy();
        policy.initialize(context);
        List<SslPolicy.SslErrorEntry> entries = policy.getSslConfig("portal.example");
        assertEquals(2, entries.size());
        assertEquals(SslPolicy.SslErrorType.EXPIRED, entries.get(0).getErrorType());
        assertTrue(entries.get(0).shouldIgnore());
        assertEquals(SslPolicy.SslErrorType.NONE, entries.get(1).getErrorType());
        assertFalse(entries.get(1).shouldIgnore());
        assertNull(policy.getSslConfig("other.example"));
    }

    @Test
    public void networkTimeoutWinsOverTheDefault() {
        TimeoutPolicy policy = new TimeoutPolicy();
        policy.initialize(context);
        TimeoutConfig fallback = policy.getTimeout("Home", TimeoutType.AM_I_ON);
        assertEquals(10000, fallback.getDefaultTimeout());
        Iterator<Integer> retries = fallback.getRetryAttemptsIterator();
        assertEquals(5000, retries.next().intValue());
        assertEquals(7000, retries.next().intValue());
        assertFalse(retries.hasNext());
        assertEquals(20000, policy.getTimeout("Cafe", TimeoutType.AM_I_ON).getDefaultTimeout());
        assertNull(policy.getTimeout("Cafe", TimeoutType.AUTH_POST_CRED));
    }

    @Test
    public void manufacturersToExcludeFromProbing() {
        ManufacturerPolicy policy = new ManufacturerPolicy(context);
        policy.initialize();
        List<ManufacturerRule> rules = policy.getProbeExcludedManufacturers();
        assertEquals(2, rules.size());
        assertEquals("Acme", rules.get(0).getName());
        assertFalse(rules.get(0).isExcludeAll());
        assertEquals("X1", rules.get(0).getModels().get(0).getName());
        assertEquals(21, rules.get(0).getModels().get(0).getMinOsVersion());
        assertEquals(28, rules.get(0).getModels().get(0).getMaxOsVersion());
        assertTrue(rules.get(1).isExcludeAll());
    }
}
