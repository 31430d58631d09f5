package com.sollevel.cnc.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CncPrefsTest {

    @Test
    public void pollTimeKeepsTheLastPositiveValueAndClearWipesTheState() {
        Context context = RuntimeEnvironment.getApplication();
        CncPrefs prefs = CncPrefs.getInstance(context);

        prefs.setNextCncHelloPollTimeInMs(5000L);
        prefs.setNextCncHelloPollTimeInMs(0L);
        prefs.setNextCncHelloPollTimeInMs(-1L);
        assertEquals(5000L, prefs.getNextCncHelloPollTimeInMs());

        prefs.setCncToken("token-1");
        prefs.setCncExponentialRetryCount(3);
        assertEquals(3L, prefs.getCncExponentialRetryCount());
        assertEquals("token-1", prefs.getCncToken());

        prefs.clearPref();
        assertEquals("", prefs.getCncToken());
        assertEquals(0L, prefs.getNextCncHelloPollTimeInMs());
    }
}
