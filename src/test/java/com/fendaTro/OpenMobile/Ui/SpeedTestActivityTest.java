package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import app.device.StringUtils;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.speedtest.DataRateConverter;
import com.fendaTro.OpenMobile.speedtest.DataRateFormatter;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.SpeedTestServer;

/**
 * The speed test screen runs a test against the speed-test stand-in and shows its figures.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    private Context context;
    private SpeedTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new SpeedTestServer();
        server.start();
        String base = server.baseUrl() + "/speedtest";
        // the profile names the stand-in as the speed test server; the app has started already, so
        // it reads its installed configuration again, as after a profile update
        ProfileFolder.write(context, "Profile", "ConnectionProfile.xml", "<ConnectionProfile>"
                + "<SpeedTestServers><DownloadServer>" + base + "</DownloadServer>"
                + "<UploadServer>" + base + "/upload</UploadServer></SpeedTestServers>"
                + "<QualityProfile>"
                + "<TestParams Type=\"Full\" DownloadResource=\"download?bytes=65536\" DownloadTimeout=\"10000\""
                + " UploadTimeout=\"1000\" UploadSize=\"16384\"/>"
                + "<Metric Type=\"DOWNLOAD\" Weight=\"1\"><Grade MinThreshold=\"1\" Unit=\"BYTESPERSEC\" Score=\"100\"/></Metric>"
                + "<Range Value=\"Excellent\" MinScore=\"80\"/><Range Value=\"Fair\" MinScore=\"0\"/>"
                + "</QualityProfile></ConnectionProfile>");
        DirectoryManager.getInstance(context).loadConfig(false, false);
        ActivationState.getInstance(context).setFirstLaunchDone();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String rate(double bitsPerSecond) {
        DataRateFormatter formatter = new DataRateFormatter(DataRateConverter.convert(bitsPerSecond));
        return StringUtils.getDecimalString(formatter.getDataRate()) + "\n" + formatter.getUnit();
    }

    private static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresOfARun() throws Exception {
        SpeedTestActivity activity = Robolectric.setupActivity(SpeedTestActivity.class);

        activity.findViewById(R.id.button_speedTest).performClick();
        long end = System.currentTimeMillis() + 30000;
        // until the upload's figures are shown: the thread that ends the upload records its event
        // before it posts them
        while (activity.testRunning && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // the quality is shown 3 s after the upload's figures
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue("the test did not end", activity.completedEvents.contains("com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED"));
        assertEquals(server.getBytesSent(), activity.lastResult.getDownloadDataBytes());
        // the average, or a live rate that SpeedTest's progress task posted after it (first commit)
        String download = text(activity, R.id.text_metric_download);
        assertTrue(download, download.equals(rate(activity.lastResult.getAverageDownloadRate()))
                || download.equals(rate(activity.lastResult.getDownloadRate())));
        assertEquals(rate(activity.lastResult.getAverageUploadRate()), text(activity, R.id.text_metric_upload));
        assertEquals(StringUtils.getDecimalString(activity.lastResult.getAverageRttTime()) + "\nms",
                text(activity, R.id.text_metric_latency));
        assertEquals(context.getString(R.string.speedtest_completed_status), text(activity, R.id.text_status));
        assertEquals(context.getString(R.string.excellent).toUpperCase(java.util.Locale.ENGLISH),
                text(activity, R.id.text_quality_value));
        // the bar draws its indicator on the platform's progress drawable
        activity.findViewById(R.id.progressBarEx).draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
    }
}
