package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.core.sqm.ConnectionTypeCondition;
import app.core.sqm.FilterRecord;
import app.core.sqm.FilterRule;
import app.core.sqm.MediaTypeCondition;
import app.core.sqm.NativeElement;
import app.core.sqm.rules.ActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParsersTest {

    static void read(XmlParserBase parser, String xml) throws Exception {
        parser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void profileParserReadsIdAttributeAndElementTexts() throws Exception {
        ProfileParser p = new ProfileParser();
        read(p, "<Profile id=\"42\"><AccountID>acme</AccountID><Version>3.1</Version><Status>TEST</Status>"
                + "<TargetBundle><Platform>Android</Platform><Version>9</Version></TargetBundle>"
                + "<ReplaceProfile>no</ReplaceProfile></Profile>");
        assertEquals("42", p.getProfileId());
        assertEquals("acme", p.getAccountId());
        // the TargetBundle version is kept apart from the profile's own
        assertEquals("3.1", p.getVersion());
        assertEquals("Android", p.getPlatform());
        assertTrue(p.isTestProfile());
        assertFalse(p.isReplaceProfileEnabled());
    }

    @Test
    public void serverConfigTakesOnlyDirectChildrenOfTheRoot() throws Exception {
        ServerConfigParser p = new ServerConfigParser();
        read(p, "<ServerConfig><DefaultProfileID>7</DefaultProfileID><DefaultCompanyID>8</DefaultCompanyID>"
                + "<CncHelloURL>http://127.0.0.1:1/hello</CncHelloURL><CncAckURL>http://127.0.0.1:1/ack</CncAckURL>"
                + "<Nested><LogServiceURL>ignored</LogServiceURL></Nested></ServerConfig>");
        assertEquals("7", p.getDefaultProfileID());
        assertEquals("8", p.getDefaultCompanyID());
        assertEquals("http://127.0.0.1:1/hello", p.getCncHelloURL());
        assertEquals("http://127.0.0.1:1/ack", p.getCncAckURL());
        assertNull(p.getLogServiceURL());
    }

    @Test
    public void sqmFiltersBuildRecordsRulesConditionsAndNativeElements() throws Exception {
        SqmFiltersParser p = new SqmFiltersParser();
        read(p, "<SQMFilters><Records><Record type=\"conn\" collect=\"yes\">"
                + "<Rules><Rule type=\"REPLACE\" visibility=\"hidden\" dataSource=\"ds\">"
                + "<Conditions><ConnectionType value=\"wifi\"/></Conditions><Value>x</Value></Rule></Rules>"
                + "<NativeElements><Element xpath=\"/a/b\"><Rules><Rule type=\"discard\">"
                + "<Conditions><MediaType value=\"3G\"/></Conditions></Rule></Rules></Element></NativeElements>"
                + "</Record></Records></SQMFilters>");
        assertEquals(1, p.getFilterRecords().size());
        FilterRecord record = p.getFilterRecords().get(0);
        assertEquals("conn", record.getType());
        assertEquals("yes", record.getCollect());
        FilterRule rule = record.getRules().get(0);
        assertEquals(ActionType.replace, rule.getType());
        assertEquals("hidden", rule.getVisibility());
        assertEquals("ds", rule.getDataSource());
        assertEquals("x", rule.getValue());
        assertTrue(rule.getConditions().get(0) instanceof ConnectionTypeCondition);
        assertEquals("wifi", rule.getConditions().get(0).getConditionValue());
        NativeElement element = record.getNativeElements().get(0);
        assertEquals("/a/b", element.getXpath());
        FilterRule nativeRule = element.getRules().get(0);
        assertEquals(ActionType.discard, nativeRule.getType());
        assertTrue(nativeRule.getConditions().get(0) instanceof MediaTypeCondition);
        assertEquals("3G", nativeRule.getConditions().get(0).getConditionValue());
    }

    @Test
    public void malformedDocumentThrowsAndKeepsWhatWasReadBefore() throws Exception {
        ProfileParser p = new ProfileParser();
        try {
            read(p, "<Profile id=\"1\"><Version>2</Version><Name>x</Profile>");
            fail("malformed document accepted");
        } catch (XmlPullParserException expected) {
            assertEquals("1", p.getProfileId());
            assertEquals("2", p.getVersion());
        }
    }
}
