/*
 * Posted to the main thread by TestRunner.onUploadProgress, run turns one upload report into a
 * rate on the shared stats. It marks the state as upload statistics, keeps the highest progress
 * seen and notifies the runner's listener. Unlike the download path, it uses the report's own
 * counts with no running totals.
 */
package app.speedtest;

import app.device.Logger2;

class UploadProgressTask implements Runnable {

  final long uploadBytes;
  final long uploadNanos;
  final int progress;
  final SpeedTest.TestRunner owner;

  UploadProgressTask(SpeedTest.TestRunner speedTestRunner, long uploadBytes, long uploadNanos,
      int progress) {
    owner = speedTestRunner;
    this.uploadBytes = uploadBytes;
    this.uploadNanos = uploadNanos;
    this.progress = progress;
  }

  @Override
  public void run() {

    Logger2.d(
        SpeedTest.logTag,
        "Upload bytes ", Long.toString(uploadBytes), " timeTaken ",
            Long.toString(uploadNanos), " progress ", Integer.toString(progress));
    // A zero or negative duration leaves the previous rate unchanged.
    if (uploadNanos > 0) {
      owner.stats.uploadBytesPerSecond =
          RateCalculator.calculate(uploadBytes, uploadNanos);
      }
    owner.stats.state = "com.fendaTro.OpenMobile.UPLOAD_STATISTICS";
    if (progress > owner.stats.uploadProgress) {
      owner.stats.uploadProgress = progress;
    }
    owner.listener.onNotify(owner.stats);
  }
}
