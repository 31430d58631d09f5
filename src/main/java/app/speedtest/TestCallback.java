package app.speedtest;

import java.net.URL;

/***
 * Takes the progress and the end of each latency task.
 */
interface TestCallback {
  /**
   * One round trip, in ms.
   */
  void onLatencyProgress(float latency);

  /**
   * message is the summary in ping's form: counts on the first line, then
   * "rtt min/avg/max/mdev = a/b/c/d ms".
   */
  void onLatencyTestComplete(URL server, String message, boolean success);
}
