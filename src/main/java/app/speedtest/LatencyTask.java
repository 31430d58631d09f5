package app.speedtest;

import app.device.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Measures the round trip to one latency server: four HTTP requests in a row, each timed from
 * sending to the end of the answer. A request that fails or is not answered with 200 counts as a
 * lost packet. The summary goes to the callback in ping's form.
 */
class LatencyTask extends AsyncTaskBase<URL, Integer, UploadResult> {
  private static final String logTag = "OM.LatencyTask";
  private static final int PINGS = 4;
  private static final int TIMEOUT_MS = 2000;

  private final TestCallback callback;
  private URL server;
  private String summary;

  LatencyTask(TestCallback callback) {
    this.callback = callback;
  }

  @Override
  protected UploadResult doInBackground(URL... urls) {
    server = urls[0];
    long start = System.nanoTime();
    int received = 0;
    float min = Float.MAX_VALUE, max = 0, sum = 0, sumSquares = 0;
    for (int i = 0; i < PINGS && !isCancelled(); i++) {
      long sent = System.nanoTime();
      if (!ping(server)) {
        continue;
      }
      float rtt = (System.nanoTime() - sent) / 1000000f;
      received++;
      min = Math.min(min, rtt);
      max = Math.max(max, rtt);
      sum += rtt;
      sumSquares += rtt * rtt;
      callback.onLatencyProgress(rtt);
    }
    long elapsedNanos = System.nanoTime() - start;
    if (received > 0) {
      float avg = sum / received;
      float mdev = (float) Math.sqrt(Math.max(0, sumSquares / received - avg * avg));
      summary = String.format(Locale.US, "%d packets transmitted, %d received, %d%% packet loss, time %dms\n"
              + "rtt min/avg/max/mdev = %.3f/%.3f/%.3f/%.3f ms", PINGS, received, (PINGS - received) * 100 / PINGS,
          elapsedNanos / 1000000, min, avg, max, mdev);
    }
    return new UploadResult(received, elapsedNanos, received > 0);
  }

  private boolean ping(URL url) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setUseCaches(false);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return false;
      }
      InputStream in = connection.getInputStream();
      byte[] buffer = new byte[1024];
      while (in.read(buffer) != -1) {
        // the answer is read to its end
      }
      in.close();
      return true;
    } catch (IOException e) {
      Logger2.w(logTag, "ping failed: ", e.getMessage());
      return false;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  @Override
  protected void onPostExecute(UploadResult result) {
    callback.onLatencyTestComplete(server, summary, result.getStatus());
  }
}
