package app.core.policy;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.ScoreRange;
import app.policy.TestConfig;
import app.policy.TestParams;
import app.policy.XmlParserBase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The connection profile of the provisioned profile (ConnectionProfile.xml): the speed test's
 * servers and the quality profile that rates a test.
 *
 * <pre>
 * &lt;ConnectionProfile&gt;
 *   &lt;SpeedTestServers&gt;
 *     &lt;DownloadServer&gt;http://host/speedtest&lt;/DownloadServer&gt;  (also the latency servers)
 *     &lt;UploadServer&gt;http://host/speedtest/upload&lt;/UploadServer&gt;
 *   &lt;/SpeedTestServers&gt;
 *   &lt;QualityProfile&gt;
 *     &lt;TestParams Type="Full|Mini|Manual" DownloadResource="..." DownloadTimeout="ms"
 *                 UploadTimeout="ms" DownloadSize="bytes" UploadSize="bytes"/&gt;
 *     &lt;Metric Type="DOWNLOAD|UPLOAD|LATENCY|PACKETLOSS" Weight="1"&gt;
 *       &lt;Grade MinThreshold="2" Unit="MEGABITSPERSEC|BYTESPERSEC" Score="100"/&gt;
 *     &lt;/Metric&gt;
 *     &lt;Range Value="Excellent" MinScore="80"/&gt;
 *     &lt;Application Type="VIDEO" MaxLatency="ms" MinDownload="bytes/s" MinUpload="bytes/s"
 *                  PacketLoss="%"/&gt;  (an absent attribute is UNSET)
 *   &lt;/QualityProfile&gt;
 * &lt;/ConnectionProfile&gt;
 * </pre>
 */
public class ConnectionProfile extends XmlParserBase {
    private static final String TAG = "OM.ConnectionProfile";
    public static final DiagnosticTag profileTag = new DiagnosticTag("ConnectionProfile", "XML");

    /**
     * The unit of a grade's threshold; thresholds in BYTESPERSEC (or of latency and packet loss)
     * are compared as stored.
     */
    public enum RateUnit {
        BYTESPERSEC, MEGABITSPERSEC
    }

    /**
     * The kinds of application whose needs the profile states.
     */
    public enum QualityType {
        NONE, VIDEO, VOICE, WEBBROWSING, EMAIL
    }

    private static final String[] downloadServerPath = { "ConnectionProfile", "SpeedTestServers", "DownloadServer" };
    private static final String[] uploadServerPath = { "ConnectionProfile", "SpeedTestServers", "UploadServer" };
    private static final String[] testParamsPath = { "ConnectionProfile", "QualityProfile", "TestParams" };
    private static final String[] metricPath = { "ConnectionProfile", "QualityProfile", "Metric" };
    private static final String[] gradePath = { "ConnectionProfile", "QualityProfile", "Metric", "Grade" };
    private static final String[] rangePath = { "ConnectionProfile", "QualityProfile", "Range" };
    private static final String[] applicationPath = { "ConnectionProfile", "QualityProfile", "Application" };

    private final ArrayList<URL> downloadServers = new ArrayList<URL>();
    private final ArrayList<URL> uploadServers = new ArrayList<URL>();
    private final QualityProfile qualityProfile = new QualityProfile();
    private final EnumMap<ConnectionMetrics.MetricType, ConnectionMetrics> parameters =
            new EnumMap<ConnectionMetrics.MetricType, ConnectionMetrics>(ConnectionMetrics.MetricType.class);
    private ConnectionMetrics currentMetric;

    /**
     * The quality profile; its test parameters are set only by this reader.
     */
    private static class QualityProfile extends TestConfig {
        void setTestParams(String type, TestParams params) {
            if ("Full".equalsIgnoreCase(type)) {
                fullTestParams = params;
            } else if ("Mini".equalsIgnoreCase(type)) {
                miniTestParams = params;
            } else if ("Manual".equalsIgnoreCase(type)) {
                manualTestParams = params;
            }
        }
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        if (event == XmlPullParser.END_TAG) {
            if (isCurrentPath(downloadServerPath)) {
                addUrl(downloadServers, getText());
            } else if (isCurrentPath(uploadServerPath)) {
                addUrl(uploadServers, getText());
            } else if (isCurrentPath(metricPath)) {
                currentMetric = null;
            }
        } else if (event == XmlPullParser.START_TAG) {
            if (isCurrentPath(testParamsPath)) {
                TestParams params = new TestParams(null, longOf(parser, "DownloadTimeout", 0), longOf(parser, "UploadTimeout", 0),
                        (int) longOf(parser, "DownloadSize", 0), (int) longOf(parser, "UploadSize", 0));
                params.setDownloadResource(parser.getAttributeValue(null, "DownloadResource"));
                qualityProfile.setTestParams(parser.getAttributeValue(null, "Type"), params);
            } else if (isCurrentPath(metricPath)) {
                ConnectionMetrics.MetricType type = ConnectionMetrics.MetricType.valueOf(parser.getAttributeValue(null, "Type"));
                currentMetric = new ConnectionMetrics(Float.parseFloat(parser.getAttributeValue(null, "Weight")));
                parameters.put(type, currentMetric);
            } else if (isCurrentPath(gradePath) && currentMetric != null) {
                String unit = parser.getAttributeValue(null, "Unit");
                currentMetric.getGradeList().add(new GradeEntry(Float.parseFloat(parser.getAttributeValue(null, "MinThreshold")),
                        unit != null ? RateUnit.valueOf(unit) : RateUnit.BYTESPERSEC, (int) longOf(parser, "Score", 0)));
            } else if (isCurrentPath(rangePath)) {
                qualityProfile.getRangeList().add(new ScoreRange(parser.getAttributeValue(null, "Value"), (int) longOf(parser, "MinScore", 0)));
            } else if (isCurrentPath(applicationPath)) {
                AppQualityRequirement requirement = new AppQualityRequirement(QualityType.valueOf(parser.getAttributeValue(null, "Type")),
                        (int) longOf(parser, "MaxLatency", AppQualityRequirement.UNSET),
                        longOf(parser, "MinDownload", AppQualityRequirement.UNSET),
                        longOf(parser, "MinUpload", AppQualityRequirement.UNSET),
                        (int) longOf(parser, "PacketLoss", AppQualityRequirement.UNSET));
                qualityProfile.getApplicationList().add(requirement);
            }
        }
        return true;
    }

    private static long longOf(XmlPullParser parser, String name, long absent) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? Long.parseLong(value.trim()) : absent;
    }

    private static void addUrl(List<URL> list, String text) {
        try {
            list.add(new URL(text.trim()));
        } catch (MalformedURLException e) {
            Logger2.e(TAG, "bad server URL: ", text);
        }
    }

    /**
     * The servers the latency and download tests use, in the order listed.
     */
    public ArrayList<URL> getDownloadServerList() {
        return downloadServers;
    }

    public ArrayList<URL> getUploadServerList() {
        return uploadServers;
    }

    public TestConfig getQualityProfile() {
        return qualityProfile;
    }

    /**
     * How the metric is scored; a metric the profile does not name weighs 0 and has no grades.
     */
    public ConnectionMetrics getParameter(ConnectionMetrics.MetricType type) {
        ConnectionMetrics metric = parameters.get(type);
        return metric != null ? metric : new ConnectionMetrics(0f);
    }
}
