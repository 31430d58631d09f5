package app.speedtest;

/***
 * Something that can take upload results. Pass this to UploadTest implementations.
 */
interface UploadCallback {
  /**
   * Times are in nanoseconds, since TestRunner adds them to uploadTimeNanos.
   */
  void onUploadProgress(long dataUploaded, long uploadTime, int progressPercentage);
  void onUploadTestComplete(long dataUploaded, long uploadTime, boolean success);

}
