package app.core.accumulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccumulatorTest {

    /**
     * The tree the login states build: a state's node with child traces, read back by name from
     * the top as Demeter and the later states do.
     */
    private Accumulator connectionTree() {
        Accumulator connection = new Accumulator("ConnectionInfo");
        connection.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", "2024/01/01 10:00:00"));
        Accumulator authentication = new Accumulator("Authentication");
        connection.addAccumulator(authentication);
        Accumulator dot1x = new Accumulator("X8021");
        authentication.addAccumulator(dot1x);
        dot1x.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", "2024/01/01 10:00:05"));
        Accumulator pollTrace = new Accumulator("AuthLoginPollTrace");
        pollTrace.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", "1"));
        connection.addAccumulator(pollTrace);
        return connection;
    }

    @Test
    public void valuesAndNodesAreFoundBelowTheTop() {
        Accumulator connection = connectionTree();

        assertSame(connection.getAccumulator("Authentication").getAccumulator("X8021"),
                connection.getAccumulator("X8021"));
        assertNull(connection.getAccumulator("Missing"));
        // The node's own value comes before the same name further down.
        assertEquals("2024/01/01 10:00:00", connection.getValue("ConnectionEndTime"));
        assertEquals("2024/01/01 10:00:05", connection.getAccumulator("X8021").getValue("ConnectionEndTime"));
        assertEquals("1", connection.getValue("GISRedirectCount"));
        assertNull(connection.getValue("ProbeEndTime"));
    }

    /**
     * CaptchaPollingState updates the redirect count its trace holds; a value of no node is added
     * to the top; a value added again replaces the first.
     */
    @Test
    public void updatesReplaceWhereTheValueIs() {
        Accumulator connection = connectionTree();

        connection.updateValue("GISRedirectCount", "3");
        assertEquals("3", connection.getAccumulator("AuthLoginPollTrace").getValue("GISRedirectCount"));

        connection.updateValue("ProbeEndTime", "1700000000000");
        assertEquals("1700000000000", connection.getValue("ProbeEndTime"));

        connection.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", "2024/01/01 10:01:00"));
        assertEquals("2024/01/01 10:01:00", connection.getValue("ConnectionEndTime"));
    }

    /**
     * What log upload sends as the connection's metrics: JSON, with repeated traces as an array,
     * numbers as numbers and JSONObject.NULL as null.
     */
    @Test
    public void serializesTheTreeAsJson() throws Exception {
        Accumulator login = new Accumulator("LoginInfo");
        Accumulator response = new Accumulator("auth");
        response.addLeafAccumulator(new LeafAccumulator("httpResponseCode", 200));
        response.addLeafAccumulator(new LeafAccumulator("response", JSONObject.NULL));
        login.addAccumulator(response);
        for (String code : new String[]{"17303", "17304"}) {
            Accumulator errorTrace = new Accumulator("ErrorTrace");
            errorTrace.addLeafAccumulator(new LeafAccumulator("Code", code));
            login.addAccumulator(errorTrace);
        }

        JSONObject json = new JSONObject(login.toString()).getJSONObject("LoginInfo");
        assertEquals(200, json.getJSONObject("auth").getInt("httpResponseCode"));
        assertSame(JSONObject.NULL, json.getJSONObject("auth").get("response"));
        assertEquals("17304", json.getJSONArray("ErrorTrace").getJSONObject(1).getString("Code"));
        assertEquals("200", login.getValue("httpResponseCode"));
        assertNull(login.getValue("response"));
    }
}
