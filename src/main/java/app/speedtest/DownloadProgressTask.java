/*
 * Moves one download progress report from a worker onto the main thread. There, run adds the
 * report's bytes and nanoseconds to the owning runner's running totals and recomputes the current
 * download rate from those totals. It also raises the stored progress and notifies the runner's
 * listener with the shared stats object. TestRunner.onDownloadProgress creates instances and posts
 * them to the main-looper handler, so these updates run one at a time in posting order.
 */
package app.speedtest;

import app.device.Logger2;

class DownloadProgressTask implements Runnable {

  final long downloadBytes;
  final long downloadNanos;
  final int progress;
  final SpeedTest.TestRunner owner;

  DownloadProgressTask(SpeedTest.TestRunner speedTestRunner, long downloadBytes, long downloadNanos,
      int progress) {
    owner = speedTestRunner;
    this.downloadBytes = downloadBytes;
    this.downloadNanos = downloadNanos;
    this.progress = progress;
  }

  @Override
  public void run() {

    owner.stats.downloadBytesSoFar += downloadBytes;
    owner.stats.downloadTimeSoFar += downloadNanos;

    Logger2.d(SpeedTest.logTag, "Download bytes ", Long.toString(owner.stats.downloadBytesSoFar),
        " timeTaken ", Long.toString(owner.stats.downloadTimeSoFar), " progress ",
        Integer.toString(progress));
    long timeTaken = owner.stats.downloadTimeSoFar / 8;

    // Using the overall progress of all the download task block
    // divide by 8 - to represent the time took by single unit, without this result
    // may not be correct
    if ((owner.stats.downloadBytesSoFar > 0) && (owner.stats.downloadTimeSoFar > 0)) {
      owner.stats.downloadBytesPerSecond =
          RateCalculator.calculate(owner.stats.downloadBytesSoFar, timeTaken);
    }

    owner.stats.state = "com.fendaTro.OpenMobile.DOWNLOAD_STATISTICS";
    // Progress only moves forward: a late report of 40 arriving after 55 leaves 55 in place, and
    // the stats are still sent.
    if (progress > owner.stats.downloadProgress) {
      owner.stats.downloadProgress = progress;
    }

    owner.listener.onNotify(owner.stats);
  }
}
