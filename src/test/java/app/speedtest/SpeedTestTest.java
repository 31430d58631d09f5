package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ProfileFolder;

import com.sollevel.events.OMSpeedTestCompleteEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AppState;
import standin.SpeedTestServer;

/**
 * A full speed test against the speed-test stand-in, its servers named by the profile's
 * ConnectionProfile.xml: the figures come from what was moved.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private Context context;
    private SpeedTestServer server;
    private final List<String> states = new ArrayList<>();
    private final List<OMSpeedTestCompleteEvent> completions = new ArrayList<>();
    private TestStats last;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        server = new SpeedTestServer();
        server.start();
        EventBus.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new EventSubscriber<OMSpeedTestCompleteEvent>() {
            @Override
            public void onEvent(OMSpeedTestCompleteEvent event) {
                synchronized (completions) {
                    completions.add(event);
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void writeProfile(String downloadResource) throws Exception {
        String base = server.baseUrl() + "/speedtest";
        writeProfile("<DownloadServer>" + base + "</DownloadServer><UploadServer>" + base + "/upload</UploadServer>",
                downloadResource);
    }

    private void writeProfile(String servers, String downloadResource) throws Exception {
        ProfileFolder.write(context, "Profile", "ConnectionProfile.xml", "<ConnectionProfile>"
                + "<SpeedTestServers>" + servers + "</SpeedTestServers>"
                + "<QualityProfile>"
                + "<TestParams Type=\"Full\" DownloadResource=\"" + downloadResource + "\" DownloadTimeout=\"10000\""
                + " UploadTimeout=\"1000\" UploadSize=\"16384\"/>"
                + "<Metric Type=\"DOWNLOAD\" Weight=\"1\"><Grade MinThreshold=\"1\" Unit=\"BYTESPERSEC\" Score=\"100\"/></Metric>"
                + "<Range Value=\"Excellent\" MinScore=\"80\"/><Range Value=\"Fair\" MinScore=\"0\"/>"
                + "</QualityProfile></ConnectionProfile>");
    }

    private boolean run() throws Exception {
        new SpeedTest(context, true).startTest(new SpeedTest.TestListener() {
            @Override
            public void onNotify(TestStats testStats) {
                synchronized (states) {
                    states.add(testStats.getState());
                    last = testStats;
                }
            }
        });
        return AppState.waitFor(() -> {
            synchronized (completions) {
                return !completions.isEmpty();
            }
        }, 30000);
    }

    @Test
    public void figuresComeFromTheBytesMoved() throws Exception {
        writeProfile("download?bytes=65536");
        assertTrue("test did not end", run());

        assertEquals(1, completions.get(0).getStatusCode());
        assertTrue(states.contains("com.fendaTro.OpenMobile.CONNECTION_TEST_COMPLETED"));
        // latency: the four pings the server answered, parsed from the summary
        assertEquals(4, server.getPings());
        assertEquals(4, last.packetsReceived);
        assertEquals(0, last.getPacketLossPercentage());
        assertTrue(last.rttMin > 0 && last.rttMin <= last.rttAvg && last.rttAvg <= last.rttMax);
        assertEquals(server.baseUrl() + "/speedtest", last.getLatencyServer().toString());
        // download: every byte the server streamed, whole 64 KiB resources
        assertEquals(server.getBytesSent(), last.getDownloadDataBytes());
        assertEquals(0, last.getDownloadDataBytes() % 65536);
        assertEquals(RateCalculator.calculate(last.downloadDataBytes, last.downloadTimeNanos) * 8, last.getAverageDownloadRate(), 1e-6);
        // upload: the body the server counted
        assertTrue(AppState.waitFor(() -> server.getBytesReceived() == last.getUploadDataBytes(), 5000));
        assertTrue(last.getUploadDataBytes() > 16384);
        assertEquals(RateCalculator.calculate(last.uploadDataBytes, last.uploadTimeNanos) * 8, last.getAverageUploadRate(), 1e-6);
        assertEquals(TestStats.Quality.EXCELLENT, last.quality);
    }

    @Test
    public void failedDownloadFailsTheTest() throws Exception {
        writeProfile("download");
        assertTrue("test did not end", run());

        assertEquals(0, completions.get(0).getStatusCode());
        assertEquals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED", last.getState());
        assertTrue(states.contains("com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED"));
        assertTrue(!states.contains("com.fendaTro.OpenMobile.UPLOAD_TEST_STARTED"));
        assertEquals(0, last.getDownloadDataBytes());
        assertEquals(0, server.getBytesReceived());
    }

    @Test
    public void withoutUploadServerTheTestEndsAfterTheDownload() throws Exception {
        writeProfile("<DownloadServer>" + server.baseUrl() + "/speedtest</DownloadServer>", "download?bytes=65536");
        assertTrue("test did not end", run());

        assertTrue(states.contains("com.fendaTro.OpenMobile.DOWNLOAD_TEST_COMPLETED"));
        assertTrue(!states.contains("com.fendaTro.OpenMobile.UPLOAD_TEST_STARTED"));
        assertEquals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED", last.getState());
        assertEquals(0, completions.get(0).getStatusCode());
    }

    @Test
    public void aDeadLatencyServerDoesNotFailTheTestWhileAnotherAnswers() throws Exception {
        // the first server refuses at once; the second answers each ping later, with 8 MiB
        writeProfile("<DownloadServer>http://127.0.0.1:1/speedtest</DownloadServer><DownloadServer>"
                + server.baseUrl() + "/speedtest/download?bytes=8388608</DownloadServer>", "download");
        new SpeedTest(context, true).startLatencyTest(quality -> { });
        assertTrue("test did not end", AppState.waitFor(() -> {
            synchronized (completions) {
                return !completions.isEmpty();
            }
        }, 30000));

        assertEquals(1, completions.size());
        assertEquals(1, completions.get(0).getStatusCode());
    }
}
