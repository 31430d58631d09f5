package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    private static final String page = "<html><body><form action=\"/login\"><input name=\"email\"/>"
            + "<input type=\"submit\" value=\"Connect\"/></form><p>Welcome to the hotspot</p></body></html>";

    /**
     * FHIS2 treats 1.0 as the same page, above 0.7 as a page to compare element by element, and
     * anything else as a new page.
     */
    @Test
    public void similarityTellsSamePageChangedPageAndNewPage() {
        assertEquals(1.0, StringUtils.getSimilarityPercentage(page, new String(page)), 0.0);

        double changed = StringUtils.getSimilarityPercentage(page, page.replace("Welcome", "Hello"));
        assertTrue(changed > 0.7 && changed < 1.0);

        String other = "<html><head><title>Terms</title></head><body>Accept our terms first</body></html>";
        assertTrue(StringUtils.getSimilarityPercentage(page, other) < 0.7);
        assertEquals(0.0, StringUtils.getSimilarityPercentage(page, ""), 0.0);
        assertEquals(0.0, StringUtils.getSimilarityPercentage(null, page), 0.0);
    }

    /**
     * What goes to servers and files: the CDATA of GIS responses, the UTF-8 hex SSID of OAA, the
     * escaped device names of activation, the FHIS page dump's file name.
     */
    @Test
    public void encodingsKeepTheirFormats() {
        assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", StringUtils.encloseWithinCData("a]]>b"));
        assertEquals("<![CDATA[]]>", StringUtils.encloseWithinCData(null));
        assertEquals("436166c3a9", StringUtils.stringToUTF8Hex("Caf\u00e9"));
        assertEquals("A&amp;B &lt;x&gt; &quot;q&quot; &apos;s&apos;", StringUtils.XmlEscape("A&B <x> \"q\" 's'"));
        assertEquals("My_Wifi_a_b__page_1.txt", StringUtils.removeInvalidCharsOfFile("My/Wifi_a*b?_page_1.txt"));
    }

    /**
     * HtmlFormScanner reads style and class attributes that may be missing.
     */
    @Test
    public void containsIgnoreCaseTakesMissingText() {
        assertTrue(StringUtils.containsIgnoreCase("Display: NONE;", "none"));
        assertFalse(StringUtils.containsIgnoreCase(null, "none"));
        assertFalse(StringUtils.containsIgnoreCase("display", null));
    }

    /**
     * The FHIS2 form filler's made-up users: letters and digits only, passwords with all three
     * kinds of character.
     */
    @Test
    public void randomValuesFitLoginForms() {
        for (int i = 0; i < 50; i++) {
            String name = StringUtils.randomString(11);
            assertTrue(name, name.matches("[a-z][a-z0-9]{10}"));
            String password = StringUtils.randomPassword(10);
            assertTrue(password, password.matches("[a-zA-Z0-9]{10}") && password.matches(".*[a-z].*")
                    && password.matches(".*[A-Z].*") && password.matches(".*[0-9].*"));
        }
    }
}
