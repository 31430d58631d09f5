package app.speedtest;

/***
 * Takes the progress and the end of each download task. Times are in nanoseconds.
 */
interface TransferListener {
  void onDownloadProgress(long downloadBytes, long downloadNanos, int progress);
  void onDownloadTestComplete(long downloadBytes, long downloadNanos, boolean success);
}
