package app.speedtest;

import app.device.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * One download task of the speed test: reads the resource at the URL to its end, or until the
 * test's duration is used up or the task is cancelled, and counts the bytes. Progress (the bytes
 * and time since the last report, and the share of the duration used) is reported about every
 * 500 ms from the worker thread; the end is reported on the main thread.
 */
class SdkStore extends AsyncTaskBase<URL, Integer, UploadResult> {
  private static final String logTag = "OM.DownloadTask";

  private final TransferListener listener;
  private final long durationSeconds;

  SdkStore(TransferListener listener, long durationSeconds) {
    this.listener = listener;
    this.durationSeconds = durationSeconds;
  }

  @Override
  protected UploadResult doInBackground(URL... urls) {
    HttpURLConnection connection = null;
    long bytes = 0;
    long start = System.nanoTime();
    long reportedBytes = 0;
    long reportedNanos = 0;
    boolean success = false;
    try {
      connection = (HttpURLConnection) urls[0].openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setUseCaches(false);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Logger2.e(logTag, "download answered with ", Integer.toString(connection.getResponseCode()));
        return new UploadResult(0, System.nanoTime() - start, false);
      }
      InputStream in = connection.getInputStream();
      byte[] buffer = new byte[16 * 1024];
      long limitNanos = TimeUnit.SECONDS.toNanos(durationSeconds);
      int read;
      while (!isCancelled() && (read = in.read(buffer)) != -1) {
        bytes += read;
        long elapsed = System.nanoTime() - start;
        if (elapsed - reportedNanos >= TimeUnit.MILLISECONDS.toNanos(500)) {
          int progress = limitNanos > 0 ? (int) Math.min(100, elapsed * 100 / limitNanos) : 0;
          listener.onDownloadProgress(bytes - reportedBytes, elapsed - reportedNanos, progress);
          reportedBytes = bytes;
          reportedNanos = elapsed;
        }
        if (limitNanos > 0 && elapsed >= limitNanos) {
          break;
        }
      }
      in.close();
      success = true;
    } catch (IOException e) {
      Logger2.e(logTag, "IOException: ", e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return new UploadResult(bytes, System.nanoTime() - start, success);
  }

  @Override
  protected void onPostExecute(UploadResult result) {
    listener.onDownloadTestComplete(result.getDataBytes(), result.getTimeTaken(), result.getStatus());
  }
}
