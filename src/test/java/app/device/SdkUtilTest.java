package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    /**
     * Private values (user names, MAC addresses) reach the log masked.
     */
    @Test
    public void privateValuesAreMaskedForTheLog() {
        assertEquals("jo*****th", SdkUtil.getLogFilteredString("johnsmith", 2));
        assertEquals("****", SdkUtil.getLogFilteredString("anna", 2));
        assertEquals("SSID: x, MAC: 0***************f",
                SdkUtil.obfuscateParam("SSID: x, MAC: 02:00:00:00:00:0f", "02:00:00:00:00:0f", 1, true));
        assertEquals("user@realm", SdkUtil.obfuscateUsername("user@realm", 2, false, null));
    }
}
