package app.speedtest;

import static org.junit.Assert.*;

import android.content.Context;
import java.net.URL;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.AppState;
import standin.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTh9Test {
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    @Test
    public void transfers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpeedTestServer server = new SpeedTestServer();
        server.start();
        URL base = new URL(server.baseUrl() + "/speedtest");
        new LatencyTask(new TestCallback() {
            public void onLatencyProgress(float l) { log.add("lp " + l); }
            public void onLatencyTestComplete(URL s, String m, boolean ok) { log.add("lc " + ok + " " + m); }
        }).executeOnExecutor(base);
        assertTrue(AppState.waitFor(() -> log.stream().anyMatch(x -> x.startsWith("lc")), 10000));
        TransferListener tl = new TransferListener() {
            public void onDownloadProgress(long b, long n, int p) { log.add("dp " + b); }
            public void onDownloadTestComplete(long b, long n, boolean ok) { log.add("dc " + b + " " + n + " " + ok); }
        };
        new SdkStore(tl, 10).executeOnExecutor(new URL(base + "/download?bytes=100000"));
        new SdkStore(tl, 10).executeOnExecutor(new URL(base + "/download"));
        assertTrue(AppState.waitFor(() -> log.stream().filter(x -> x.startsWith("dc")).count() == 2, 10000));
        UploadTest up = new UploadTest(context, 16384, 1, new UploadCallback() {
            public void onUploadProgress(long b, long t, int p) { log.add("up " + b + " " + p); }
            public void onUploadTestComplete(long b, long t, boolean ok) { log.add("uc " + b + " " + t + " " + ok); }
        });
        up.testStart(new URL(base + "/upload"));
        assertTrue(AppState.waitFor(() -> log.stream().anyMatch(x -> x.startsWith("uc")), 10000));
        Thread.sleep(500);
        log.add("server sent " + server.getBytesSent() + " recv " + server.getBytesReceived() + " pings " + server.getPings());
        for (String l : log) System.out.println("SCRATCH " + l);
        server.stop();
    }
}
