/*
 * Runs a network speed test as a chain of phases: latency probes against each URL in the profile's
 * download server list, then parallel download tasks against the first server whose probe
 * succeeds, then one upload; a latency-only variant stops after the first phase. A handler,
 * LatencyTestHandler or FullTestHandler, owns a TestRunner, which launches worker tasks, folds
 * their callbacks into one shared TestStats and reports each state change back to the handler
 * through onNotify. FullTestHandler reads the state string to start the next phase, so phases run
 * in that order and each later phase needs the latency server found by the first. Worker progress
 * is posted to the main looper, and completion and failure states are published on the EventBus
 * with result code 1 or 0.
 */
package app.speedtest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.device.Logger2;
import app.device.NumberUtils;
import app.device.StringUtils;
import app.core.events.EventBus;
import app.core.policy.ConnectionProfile;
import app.policy.DirectoryManager;
import app.policy.TestParams;
import app.wifi.core.SpeedTestMode;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import connection.ConnectionManager;
import connection.ConnectionRecord;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SpeedTest {

  /**
   * The handlers implement this too, so the runner reports to a handler, which filters states and
   * forwards them to the caller's listener.
   */
  public interface TestListener {
    void onNotify(TestStats testStats);
  }

  /**
   * Receives the same TestStats object, typed as its ConnectionQuality base.
   */
  public interface LatencyOnlyListener {
    void onNotify(ConnectionQuality testStats);
  }

  /**
   * Bound to the main looper, so every progress task posted through it runs on the main thread in
   * posting order.
   */
  private final static Handler mainHandler = new Handler(Looper.getMainLooper());
  static String logTag = "OM.SMCSpeedTest";
  /**
   * Holds every worker task launched in any phase so cancel can reach it; after construction
   * entries are only added, so finished tasks stay listed.
   */
  private ArrayList<AsyncTaskBase<URL, Integer, UploadResult>> tasks = new ArrayList<>();
  private Context context;
  private long startTimeMillis;
  /**
   * In mini mode the full-test params are chosen, and a failed upload after a good download is
   * reported as a failure instead of as completed.
   */
  private boolean miniMode = false;
  private URL downloadUrl;
  /**
   * Download tasks launched and not yet completed; when it returns to zero, onDownloadTestComplete
   * finalises the download phase.
   */
  private int activeTaskCount = 0;
  private int succeededTaskCount = 0;
  /**
   * Download phase length in seconds, read by each new download task and by the check that
   * launches extra tasks.
   */
  private long testDuration = 0;
  private ConnectionManager networkManager;
  private ConnectionRecord activeNetwork;
  private SpeedTestMode testType;
  /**
   * The most recent upload task, or null if testStart could not create one.
   */
  AsyncTaskBase<URL, Integer, UploadResult> uploadTask;

  public SpeedTest(Context ctx, boolean miniMode) {
    this.context = ctx;
    this.miniMode = miniMode;
    this.networkManager = ConnectionManager.getInstance(ctx);
    tasks.clear();
  }

  // Broadcast Test Result
  private void broadcastResult(TestStats testStats, SpeedTestMode mode, int result) {

    EventBus eb = EventBus.getInstance();
    // The start time comes from the handler's startTest and the end time is taken now, so the
    // event spans the test up to this call.
    OMSpeedTestCompleteEvent event =
        new OMSpeedTestCompleteEvent(testStats, miniMode, mode, activeNetwork, startTimeMillis,
            System.currentTimeMillis(), result);
    eb.broadcast(event);

  }

  /**
   * Cancel running tasks
   */
  public void cancel() {

    // Only tasks with status RUNNING are cancelled and cleaned up; pending or finished tasks are
    // left alone.
    for (AsyncTaskBase<URL, Integer, UploadResult> taskref : tasks) {
      if (taskref != null && taskref.getStatus().equals(AsyncTask.Status.RUNNING)) {
        taskref.cancel(true);
        taskref.doCleanUp();
      }
    }
  }

  public void startLatencyTest(LatencyOnlyListener listener) {
    testType = SpeedTestMode.LATENCY_ONLY;
    // The network active at start is stored so the completion event carries it; each start builds
    // a new handler with its own runner and TestStats.
    activeNetwork = networkManager.getActiveNetwork();
    new LatencyTestHandler(listener).startTest();
  }

  public void startTest(TestListener listener) {
    testType = SpeedTestMode.FULL_TEST;
    activeNetwork = networkManager.getActiveNetwork();
    new FullTestHandler(listener, testType).startTest();
  }

  public void startTest(TestListener listener, SpeedTestMode testMode) {
    testType = testMode;
    activeNetwork = networkManager.getActiveNetwork();
    new FullTestHandler(listener, testMode).startTest();
  }

  /***
   * Does the work of the speed test. Receives callbacks from the individual worker tasks and
   * communicates the result up to the outer test handler.
   */
  class TestRunner implements TestCallback, TransferListener, UploadCallback {
    TestListener listener;
    /**
     * One object is mutated through every phase and passed with each notification, so a listener
     * that keeps it sees later changes.
     */
    TestStats stats = new TestStats("com.fendaTro.OpenMobile.START_CONNECTION_TEST_STARTED");
    /**
     * Sum of the durations of successful downloads since the last full group of eight.
     */
    private long downloadTimeSum;
    /**
     * System.nanoTime at download phase start, used to stop launching extra tasks once the phase
     * has run testDuration seconds.
     */
    private long startNanos;
    /**
     * Completed download tasks, successful or not; compared with downloadFailed to detect a phase
     * where every task failed.
     */
    private int downloadTasksDone;
    private int downloadSucceeded;
    private int downloadFailed;
    /**
     * Read by LatencyProgressTask, which drops updates once this is true.
     */
    boolean latencyDone;
    /**
     * Probes still expected to report; failures only end the phase when this reaches zero.
     */
    private int latencyProbesLeft;

    TestRunner(TestListener callback) {
      this.listener = callback;
      downloadTimeSum = 0;
      startNanos = 0;
      downloadTasksDone = 0;
      downloadSucceeded = 0;
      downloadFailed = 0;
    }

    /**
     * Parse CLI output for Stats
     */
    private void parseLatencyOutput(String latency) {
      // Empty output returns before touching the stats, so the rttMin check in
      // onLatencyTestComplete sees whatever value was there before.
      if (StringUtils.isNullOrEmpty(latency)) {
        Logger2.e(logTag, "output cannot be empty");
        return;
      }
      String[] latencyArr = latency.split("\n");
      if (latencyArr != null && latencyArr.length > 0)
      /*
       * Check the length of split string to handle floating point assertion when the exact
       * regex string are not found. When not found we try to find whether float conversion is
       * still successful.
       */
      {
        // A single line is taken as one bare value: brackets and "ms" are stripped, so "[23.5ms]"
        // becomes "23.5", and that number fills min, avg and max.
        if (latencyArr.length == 1) {
          String latencyValue = "";
          try {
            latencyValue = latencyArr[0].replaceAll("\\[|\\]", "");
            if (latencyValue != null && latencyValue.contains("ms")) {
              latencyValue = latencyValue.replace("ms", "");
            }
          } catch (Exception e) {
            Logger2.e(logTag, "exception:", e.getMessage());
          }
          stats.rttMin = stats.rttAvg = stats.rttMax = NumberUtils.getFloat(latencyValue);
        } else {
          // Otherwise the first line must have at least four comma-separated parts. For "4 packets
          // transmitted, 4 received, 0% packet loss, time 3004ms", the first words of parts 0 to 2
          // give 4, 4 and 0, and the second word of part 3 gives 3004.
          String arrData[] = latencyArr[0].split(", ");
          // The second line, cut from character 23 up to its last two characters, must split on
          // "/" into at least three values: min, avg and max.
          String arrStat[] = latencyArr[1].substring(23, latencyArr[1].length() - 2).split("/");

          stats.packetsTransmitted = NumberUtils.getInteger(arrData[0].split(" ")[0]);
          stats.packetsReceived = NumberUtils.getInteger(arrData[1].split(" ")[0]);
          stats.packetLossPercent =
              NumberUtils.getInteger(arrData[2].split(" ")[0].replace("%", ""));
          stats.rttTimeMs =
              NumberUtils.getInteger(arrData[3].split(" ")[1].replace("ms", ""));

          stats.rttMin = NumberUtils.getFloat(arrStat[0]);
          stats.rttAvg = NumberUtils.getFloat(arrStat[1]);
          stats.rttMax = NumberUtils.getFloat(arrStat[2]);
        }
      }
    }

    /**
     * Starts Latency Test
     */
    private void startLatencyProbes(ArrayList<URL> latencyUrls) {

      Logger2.i(logTag, "testLatency");

      // Reset before launching so the guards in onLatencyTestComplete and LatencyProgressTask
      // accept this run's results.
      latencyDone = false;
      // Set to the full count before any launch; launches that return null and failed probes each
      // take one off.
      latencyProbesLeft = latencyUrls.size();
      stats.startTimeMillis = System.currentTimeMillis();

      // With no servers the phase fails at once, after the start time is recorded but before any
      // start state is sent.
      if (latencyUrls.isEmpty()) {
        Logger2.w(logTag, "no urls configured");
        stats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED";
        listener.onNotify(stats);
        return;
      }

      stats.state = "com.fendaTro.OpenMobile.LATENCY_TEST_STARTED";
      listener.onNotify(stats);

      for (URL latencyUrl : latencyUrls) {
        LatencyTask task = new LatencyTask(this);
        LatencyTask taskBase = (LatencyTask) task.executeOnExecutor(latencyUrl);

        // A probe that could not be started counts as already finished, so the remaining count
        // reflects only probes that can still report.
        if (null == taskBase) {
          Logger2.e(logTag, "latency task cannot be created");
          latencyProbesLeft--;
          continue;
        }

        tasks.add(taskBase);
      }
    }

    /**
     * Starts Upload Test
     */
    void startUploadTest(URL url, int postDataBytes, int timeoutSec) {

      Logger2.i(logTag, "testUpload");

      stats.uploadServer = url;
      stats.state = "com.fendaTro.OpenMobile.UPLOAD_TEST_STARTED";
      listener.onNotify(stats);

      // Upload url provided by latencyserver
      UploadTest uploadTestTask = new UploadTest(context, postDataBytes, timeoutSec, this);
      // testStart returns the started task or null; on null the task is not added to tasks, so
      // cancel cannot reach it.
      uploadTask = uploadTestTask.testStart(url);
      if (null == uploadTask) {
        Logger2.e(logTag, "upload task cannot be created");
        return;
      }

      tasks.add(uploadTask);
    }

    /**
     * Starts Download Test
     */
    void startDownloadTest(URL url, long durationSeconds) {

      Logger2.i(logTag, "testDownload");
      stats.state = "com.fendaTro.OpenMobile.DOWNLOAD_TEST_STARTED";
      listener.onNotify(stats);

      // Both the start time and the duration are stored before any task starts, because completion
      // callbacks read them to decide on extra tasks.
      startNanos = System.nanoTime();
      testDuration = durationSeconds;
      downloadUrl = url;
      // Eight tasks start at once; activeTaskCount is raised before each launch and lowered if the
      // launch returns null, so it counts only launched tasks.
      for (int taskCounter = 0; taskCounter < 8; taskCounter++) {
        activeTaskCount++;
        SdkStore downLoadTask = new SdkStore(this, testDuration);
        SdkStore taskBase = (SdkStore) downLoadTask.executeOnExecutor(downloadUrl);
        if (null == taskBase) {
          Logger2.e(logTag, "download task cannot be created");
          activeTaskCount--;
          continue;
        }
        tasks.add(taskBase);
      }
    }

    /** DOWNLOAD PROGRESS CALLBACKS FROM WORKER THREADS */

    @Override
    public synchronized void onDownloadProgress(final long downloadBytes, final long downloadNanos,
        final int progress) {
      // Callers on worker threads only post here; the totals are changed later on the main thread
      // by DownloadProgressTask.
      mainHandler.post(new DownloadProgressTask(this, downloadBytes, downloadNanos, progress));
    }

    @Override
    public void onDownloadTestComplete(long downloadBytes, long downloadNanos, boolean success) {
      // Every completion, successful or not, lowers the active count and raises the done count
      // before the outcome is examined.
      activeTaskCount--;
      downloadTasksDone++;

      if (success) {
        downloadSucceeded++;
        stats.downloadDataBytes += downloadBytes;
        downloadTimeSum += downloadNanos;
        // Successes are grouped by eight, and each group adds its mean duration to
        // downloadTimeNanos, counting parallel transfers as one interval. For example, eight
        // durations summing to 20 s add 2.5 s.
        if (downloadSucceeded % 8 == 0) {
          stats.downloadTimeNanos += downloadTimeSum / 8;
          stats.averageDownloadBytesPerSecond =
              RateCalculator.calculate(stats.downloadDataBytes, stats.downloadTimeNanos);
          downloadTimeSum = 0;
        }

        // add dynamic download task
        if ((downloadTasksDone < 12)
            && (TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - startNanos) < testDuration)
            && ((testDuration - TimeUnit.NANOSECONDS.toSeconds(downloadNanos * 2)) >= 0)) {
          // Reached only while fewer than 12 tasks have completed, the phase has run under
          // testDuration seconds, and twice the finished task's whole seconds still fit in
          // testDuration. With testDuration 10, a 4 s task starts a replacement (10 − 8 ≥ 0) but a
          // 6 s task does not.
          activeTaskCount++;
          SdkStore taskBase = null;
          SdkStore downLoadTask = new SdkStore(this, testDuration);
          taskBase = (SdkStore) downLoadTask.executeOnExecutor(downloadUrl);
          if (null == taskBase) {
            Logger2.e(logTag, "download task cannot be created");
            activeTaskCount--;
          } else {
            tasks.add(taskBase);
          }
        }
      } else {
        downloadFailed++;
        // A failure ends the phase here only when nothing is still running and every completed
        // task failed.
        if (activeTaskCount == 0 && downloadFailed == downloadTasksDone) {
          Logger2.e(logTag, "Failed to download");
          stats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED";
          listener.onNotify(stats);
        }
      }

      if (activeTaskCount == 0) {

        // add remaining download time
        int balanceDownloadTasks = downloadSucceeded % 8;
        // Successes after the last full group of eight are averaged over their own count. For
        // example, 11 successes leave 3, so the remaining sum is divided by 3 before it is added.
        if (downloadTimeSum != 0 && balanceDownloadTasks != 0) {
          stats.downloadTimeNanos += downloadTimeSum / balanceDownloadTasks;
        }

        Logger2.i(logTag, "Download task finished ", Integer.toString(downloadTasksDone),
            " succeed task ", Integer.toString(downloadSucceeded), " download bytes ",
            Long.toString(stats.downloadDataBytes), " timeTaken ",
            Long.toString(stats.downloadTimeNanos));

        // The download phase counts as completed only if more than 1024 bytes arrived in total;
        // otherwise the phase reports failure.
        if (stats.downloadDataBytes > 1024) {
          stats.averageDownloadBytesPerSecond =
              RateCalculator.calculate(stats.downloadDataBytes, stats.downloadTimeNanos);
          stats.state = "com.fendaTro.OpenMobile.DOWNLOAD_TEST_COMPLETED";
        } else {
          Logger2.e(logTag, "Download byte is too low failing the test");
          stats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED";
        }
        listener.onNotify(stats);
      }
    }

    /** LATENCY PROGRESS CALLBACKS FROM WORKER THREADS */

    @Override
    public void onLatencyProgress(float latency) {
      // Only posts to the main thread; LatencyProgressTask applies the value and checks
      // latencyDone when it runs.
      mainHandler.post(new LatencyProgressTask(this, latency));
    }

    @Override
    public void onLatencyTestComplete(URL server, String message, boolean success) {

        /*
         * onLatencyTestComplete may be called more than once; only the first
         * completion is reported to the listener.
         */

      if (latencyDone) {
        // Once a probe has closed the phase, completions from the remaining probes are ignored and
        // do not change the count.
        return;
      }
      latencyProbesLeft--;

      // Only a success whose output parses to rttMin above zero completes the phase. A failure
      // leaves latencyDone false, so a later probe can still succeed; CONNECTION_TEST_FAILED is
      // notified only when no probe is left.
      if (success) {
        // latencyDone is set before parsing, so a success whose rttMin is not above zero still
        // closes the phase: it falls through to the failure report and later probes are ignored.
        latencyDone = true;
        stats.state = "com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED";
        // FullTestHandler reads this server to build the download URL and to pick the upload
        // server by host.
        stats.latencyServer = server;
        parseLatencyOutput(message);
        if (stats.rttMin > 0) {
          listener.onNotify(stats);
          return;
        }
      } else if (latencyProbesLeft > 0) {
        return;
      }

      Logger2.e(logTag, "Latency test failed");
      stats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED";
      listener.onNotify(stats);
    }

    /** UPLOAD PROGRESS CALLBACKS FROM WORKER THREADS */

    @Override
    public synchronized void onUploadProgress(final long uploadedBytes, final long uploadTime,
        final int progress) {
      // Only posts to the main thread; UploadProgressTask computes the rate when it runs.
      mainHandler.post(new UploadProgressTask(this, uploadedBytes, uploadTime, progress));
    }

    @Override
    public void onUploadTestComplete(long uploadedBytes, long uploadTime, boolean success) {
      if (!success) {
        Logger2.e(logTag, "Failed to upload");
        // Outside mini mode, a failed upload after more than 1024 downloaded bytes is still
        // reported as completed, so the full test can finish with a download result only.
        if (!miniMode && stats.downloadDataBytes > 1024) {
          stats.state = "com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED";
        } else {
          stats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED";
        }
      } else {
        // The totals accumulate, but the average is only recomputed when both bytes and time are
        // positive, so a zero-length report keeps the previous average.
        stats.uploadDataBytes += uploadedBytes;
        stats.uploadTimeNanos += uploadTime;
        Logger2.i(logTag, "Upload bytes " + Long.toString(uploadedBytes), " timeTaken "
            + Long.toString(uploadTime));
        if (stats.uploadDataBytes > 0 && stats.uploadTimeNanos > 0) {
          stats.averageUploadBytesPerSecond =
              RateCalculator.calculate(stats.uploadDataBytes, stats.uploadTimeNanos);
        }
        stats.state = "com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED";
      }
      listener.onNotify(stats);
    }
  }

  // Latency Test
  private class LatencyTestHandler implements TestListener {
    private TestRunner runner;
    private ConnectionProfile profiler;
    private LatencyOnlyListener listener;

    LatencyTestHandler(LatencyOnlyListener callback) {
      listener = callback;
      profiler = DirectoryManager.getInstance(context).getConnectionProfiler();
      runner = new TestRunner(this);
    }

    @Override
    public void onNotify(TestStats testStats) {
      // Start, update, completion and failure states are acted on, and others are dropped.
      // Completion is forwarded and broadcast with code 1. Failure is broadcast with code 0 and
      // not forwarded.
      String broadCastString = testStats.getState();
      if (broadCastString.equals("com.fendaTro.OpenMobile.LATENCY_TEST_STARTED")
          || broadCastString.equals("com.fendaTro.OpenMobile.LATENCY_UPDATE")) {
        listener.onNotify(testStats);
      } else if (broadCastString.equals("com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED")) {
        Logger2.i(logTag, "Latency test completed");
        listener.onNotify(testStats);
        broadcastResult(testStats, SpeedTestMode.LATENCY_ONLY, 1);
      } else if (broadCastString.equals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED")) {
        broadcastResult(testStats, SpeedTestMode.LATENCY_ONLY, 0);
      }
    }

    public void startTest() {
      // Recorded before probes start so the broadcast event covers the whole run.
      startTimeMillis = System.currentTimeMillis();
      ArrayList<URL> latencyUrls = profiler.getDownloadServerList();
      runner.startLatencyProbes(latencyUrls);
    }
  }

  private class FullTestHandler implements TestListener {
    private TestRunner runner;
    private ConnectionProfile profiler;
    private TestListener callback;
    private SpeedTestMode testType;
    private URL latencyServer;
    private QualityRater qualityRater;

    FullTestHandler(TestListener callback, SpeedTestMode mode) {
      this.callback = callback;
      profiler = DirectoryManager.getInstance(context).getConnectionProfiler();
      runner = new TestRunner(this);
      testType = mode;
      qualityRater = new QualityRater(profiler);
    }

    /**
     * Does nothing but log if the latency phase has not set latencyServer. The URL is the server's
     * string, a "/" and the configured download resource.
     */
    private void startDownloadPhase() {
      if (null != latencyServer) {
        TestParams testParams = null;
        // Full-test params apply in mini mode or for a FULL_TEST, and mini params apply otherwise;
        // if the chosen set is null, the manual params are used.
        if (miniMode || (testType == SpeedTestMode.FULL_TEST)) {
          testParams = profiler.getQualityProfile().getFullTestParams();
        } else {
          testParams = profiler.getQualityProfile().getMiniTestParams();
        }
        if (testParams == null) {
          Logger2.w(logTag,
              "Configured Params for Mini/Full is null, falling back to manual test params");
          testParams = profiler.getQualityProfile().getManualTestParams();
        }
        String downloadResource = testParams.getDownloadResource();
        long downloadTimeout = testParams.getDownloadTimeout();
        String url = latencyServer.toString() + "/" + downloadResource;
        try {
          // The timeout is in milliseconds and is cut to whole seconds, so 15500 becomes 15.
          runner.startDownloadTest(new URL(url), (int) (downloadTimeout / 1000L));
        } catch (MalformedURLException e) {
          Logger2.i(logTag, "MalformedURLException: ", e.getMessage());
        }
      } else {
        Logger2.w(logTag, "Latency test doesn't performed yet");
      }
    }

    private void startUploadPhase() {
      if (latencyServer != null) {
        TestParams testParams = null;
        if (miniMode || (testType == SpeedTestMode.FULL_TEST)) {
          testParams = profiler.getQualityProfile().getFullTestParams();
        } else {
          testParams = profiler.getQualityProfile().getMiniTestParams();
        }
        if (testParams == null) {
          Logger2.w(logTag,
              "Configured Params for Mini/Full is null, falling back to manual test params");
          testParams = profiler.getQualityProfile().getManualTestParams();
        }
        int uploadSize = testParams.getUploadSize();
        // A configured size of zero is replaced by a fixed 1048576 bytes.
        if (uploadSize == 0) {
          Logger2.w(logTag, "Configuration have uploadSize as zero");
          uploadSize = 1048576;
        }
        long uploadTimeout = testParams.getUploadTimeout();
        ArrayList<URL> urls = profiler.getUploadServerList();
        // With no upload servers, a failed upload is reported through the runner, which may still
        // mark it completed after a good download.
        if (urls.isEmpty()) {
          Logger2.w(logTag, "no upload urls configured");
          runner.onUploadTestComplete(0, 0, false);
          return;
        }

        URL url = null;
        // The last URL whose host matches the latency server wins; with no match, the first URL is
        // used.
        for (URL tempUrl : urls) {
          if (tempUrl.getHost().equals(latencyServer.getHost())) {
            url = tempUrl;
          }
        }
        if (url == null) {
          url = urls.get(0);
        }
        Logger2.i(logTag, "upload Url: ", url.toString());
        runner.startUploadTest(url, uploadSize, (int) (uploadTimeout / 1000L));
      } else {
        Logger2.w(logTag, "Latency test doesn't performed yet");
      }
    }

    @Override
    public synchronized void onNotify(TestStats testStats) {
      // Each state is forwarded before the next phase starts, so the caller sees a completion
      // before the next start state. The lock is reentrant, so notifications sent from within a
      // phase started here do not block.
      callback.onNotify(testStats);
      // Began next test when previous completed
      String broadCastString = testStats.getState();
      if (broadCastString.equals("com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED")) {
        Logger2.i(logTag, "Latency test completed");
        latencyServer = testStats.getLatencyServer();
        startDownloadPhase();
      } else if (broadCastString.equals("com.fendaTro.OpenMobile.DOWNLOAD_TEST_COMPLETED")) {
        Logger2.i(logTag, "Download test completed");
        startUploadPhase();
      } else if (broadCastString.equals("com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED")) {
        Logger2.i(logTag, "Upload test completed");
        // The same object is rated and relabelled after UPLOAD_TEST_COMPLETED has been forwarded,
        // so the caller then receives CONNECTION_TEST_COMPLETED on that instance.
        testStats.quality = qualityRater.getQualityType(testStats);
        testStats.state = "com.fendaTro.OpenMobile.CONNECTION_TEST_COMPLETED";
        callback.onNotify(testStats);
        broadcastResult(testStats, testType, 1);
      } else if (broadCastString.equals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED")) {
        broadcastResult(testStats, testType, 0);
      }
    }

    public void startTest() {
      startTimeMillis = System.currentTimeMillis();
      ArrayList<URL> latencyUrls = profiler.getDownloadServerList();
      runner.startLatencyProbes(latencyUrls);
    }
  }
}
