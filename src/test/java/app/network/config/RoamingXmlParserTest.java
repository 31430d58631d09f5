package app.network.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoamingXmlParserTest {

    @Test
    public void alertsAndTheirExclusionsReachTheCallbackInOrder() throws Exception {
        final List<String> calls = new ArrayList<String>();
        RoamingXmlParser parser = new RoamingXmlParser(new RoamingXmlParser.RoamingCallback() {
            public void addAlert(String network, String title) { calls.add("alert " + network + " " + title); }
            public void enableAlerts(boolean enabled) { calls.add("enabled " + enabled); }
            public void exludeNetwork(String authMethod, String networkName, String bssid) {
                calls.add("exclude " + authMethod + " " + networkName + " " + bssid);
            }
        });
        String xml = "<CMPolicy><RoamingAlerts enabled=\"yes\">"
                + "<Alert authMethod=\"GIS-P\" title=\"Roaming\"><Exclude ssid=\"Cafe\" bssid=\"00:11\"/></Alert>"
                + "<Alert title=\"no method\"><Exclude ssid=\"Lost\"/></Alert>"
                + "</RoamingAlerts></CMPolicy>";
        parser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("[enabled true, alert GIS-P Roaming, exclude GIS-P Cafe 00:11]", calls.toString());
    }
}
