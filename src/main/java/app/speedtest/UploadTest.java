/*
 * Runs a timed HTTP upload measurement. testStart launches UploadTask on an executor and schedules
 * an UploadTestTimerTask on the Timer, which waits for the task's result and sends the completion
 * callback. The upload loop streams a multipart POST body in chunked mode, sending zero-filled
 * buffers of bufferSize bytes until timeoutSeconds have passed or the task is cancelled. The byte
 * count and elapsed time sit in volatile fields that the upload thread writes. ProgressRunnable
 * reads them on the main looper every 500 ms, starting once the upload has run for a second.
 */
package app.speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import app.device.Logger2;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * This class will run an upload task on a background thread.
 */

class UploadTest {
    static String logTag = "OM.UploadTest";

    private int bufferSize = 0;
    /**
     * Sets the length of the upload loop and is the divisor in ProgressRunnable.run, so it must be
     * positive or that integer division throws.
     */
    final int timeoutSeconds;

    UploadTask uploadTask;
    private ProgressRunnable progressTask;
    private final Handler handler;

    /**
     * Written by the upload thread and read by ProgressRunnable and the timer task; volatile makes
     * those threads see the latest count.
     */
    volatile long dataBytes;
    private volatile long timeTakenNanos;
    private volatile int progress;


    /**
     * Runs one UploadTestTimerTask and is cancelled in reportComplete, which ends its thread.
     */
    private Timer timer;


    private UploadCallback listener;


    public UploadTest(Context context, int bytes, int seconds, UploadCallback listener2)
    {
        // Binding the handler to the main looper makes every progress callback run on the UI
        // thread.
        this.handler = new Handler(context.getMainLooper());

        listener = listener2;
        bufferSize = bytes;
        timeoutSeconds = seconds;
        uploadTask = new UploadTask();
        progressTask = new ProgressRunnable();

        timer = new Timer();

        progress = 0;
        timeTakenNanos = 0;
        dataBytes = 0;
    }



    /**
     * Reposts itself through the handler until progress reaches 100 or stop is called.
     */
    private class ProgressRunnable implements Runnable {
        boolean scheduled = false;
        volatile boolean stopped = false;

        public ProgressRunnable() {

        }

        /**
         * The upload loop calls this for every piece after the first second, and the scheduled
         * flag makes only the first call post. The flag is never reset, so a stopped runnable is
         * not posted again.
         */
        private void schedulePost() {
            if (!scheduled) {
                scheduled = true;
                handler.post(this);
                Logger2.i(logTag, "schedule upload runnable");
            }
        }

        @Override
        public void run() {
            // Example: timeTakenNanos of 4.7 s truncates to 4 seconds, and with timeoutSeconds 10
            // progress becomes 4 * 100 / 10 = 40.
            int elapsedSeconds = (int) TimeUnit.NANOSECONDS.toSeconds(timeTakenNanos);

            progress = elapsedSeconds * 100 / timeoutSeconds;

            reportProgress(dataBytes, timeTakenNanos, progress++);

            // Reaching 100 clears pending posts and does not repost, which ends the updates.
            if (progress >= 100) {
                handler.removeCallbacks(this);
            } else {
                // stopped is checked so that a run already executing when stopProgressUpdates
                // removes callbacks does not post itself again.
                if (!stopped) {
                    handler.postDelayed(this, 500);
                }
            }
        }

        void stop() {
            stopped = true;
        }
    }

    void reportProgress(long bytes, long timeTaken, int progress) {
        if(listener != null) {
            listener.onUploadProgress(bytes, timeTaken, progress);

        }
    }

    /**
     * Called from the timer task's finally block, so the timer is cancelled after every outcome.
     */
    void reportComplete(long bytes, long timeTaken, boolean timeOut) {
        timer.cancel();
        if(listener != null) {
            listener.onUploadTestComplete(bytes, timeTaken, timeOut);

        } else {
            Logger2.i(logTag, "Callback interface is null");
        }
    }

    final void stopProgressUpdates() {
        // The flag is set before removing callbacks, so a run that is executing at that moment
        // sees it and does not repost.
        progressTask.stop();
        handler.removeCallbacks(progressTask);
    }


    /**
     * Execute the background task.
     */
    public AsyncTaskBase<URL, Integer, UploadResult> testStart(URL URL) {
        // The task is started before the timer task is scheduled, so the zero-delay timer task
        // always has a task to block on in get.
        uploadTask.executeOnExecutor(URL);
        timer.schedule(new UploadTestTimerTask(this), 0);

        return uploadTask;
    }

    /**
     * Async Task to make a connection to the server and upload generated
     * data to it.
     */
    class UploadTask extends AsyncTaskBase<URL, Integer, UploadResult> {
        private String taskLogTag = "OM.UploadTestAsyncTask";

        private UploadTask() {}


        @Override
        protected UploadResult doInBackground(URL... url) {
            return executeUpload(url[0]);
        }

        /**
         * Posts generated data until the test time is used up or the task is cancelled.
         *
         * @param uploadUrl address the data is posted to.
         * @return the uploaded byte count, the time taken and the status.
         */

        private UploadResult executeUpload(URL uploadUrl) {
            ByteArrayInputStream bis = null;
            DataOutputStream dos = null;
            boolean result = false;

            String filename = "File" + System.currentTimeMillis() + ".bin";
            String boundary = "---------------------------" + Long.toHexString(SystemClock.elapsedRealtime());
            HttpURLConnection urlConnection = null;


            // Reset so that progress reads during connection setup report zero.
            timeTakenNanos = 0;
            dataBytes = 0;

            try {
                urlConnection = (HttpURLConnection) uploadUrl.openConnection();
                int connectionTimeout = 5000;
                urlConnection.setConnectTimeout(connectionTimeout);
                urlConnection.setReadTimeout(1000);
                int limit = 0;
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                final String CRLF = "\r\n";
                final String TWOHYPENS = "--";
                String header = "Content-Disposition: form-data; name=\"media\";filename=\"" + filename + "\"" + CRLF;
                String footer = TWOHYPENS + boundary + TWOHYPENS + CRLF;

                // A chunk length of 0 selects HttpURLConnection's default chunk size, so the body
                // is streamed without a known total length.
                urlConnection.setChunkedStreamingMode(limit);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                // The clock starts before getOutputStream, so connection setup and the multipart
                // preamble count toward the measured time.
                long startTime = System.nanoTime();
                dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.writeBytes(TWOHYPENS + boundary + CRLF);
                dos.writeBytes(header);
                timeTakenNanos = System.nanoTime() - startTime;

                // post a fresh buffer of generated data until the test time is used up
                while (!isCancelled() && timeTakenNanos < TimeUnit.SECONDS.toNanos(timeoutSeconds)) {
                    // Each pass of the outer loop builds a fresh stream of bufferSize zero bytes.
                    // If bufferSize is 0, the inner loop never runs and the outer loop only
                    // advances time.
                    bis = new ByteArrayInputStream(new byte[bufferSize]);

                    // create a buffer of maximum size
                    int bytesAvailable = Math.min(bis.available(), 1024 * 16);
                    byte[] buffer = new byte[bytesAvailable];

                    // Example: bufferSize 40000 is read as 16384, 16384 and 7232 bytes. The next
                    // read returns a non-positive count and ends the inner loop.
                    int bytesRead = bis.read(buffer, 0, bytesAvailable);


                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                        timeTakenNanos = System.nanoTime() - startTime;
                        long sec1 = TimeUnit.NANOSECONDS.toSeconds(timeTakenNanos);

                        // Progress updates begin only after one second of upload.
                        if (sec1 >= 1) {
                            progressTask.schedulePost();
                        }

                        // On cancellation the body is closed with CRLF and the closing boundary,
                        // the count is recorded and the result carries status true.
                        if (isCancelled()) {
                            dos.writeBytes(CRLF);
                            dos.writeBytes(footer);
                            dos.flush();
                            // DataOutputStream.size counts header and boundary bytes too. It
                            // saturates at Integer.MAX_VALUE, and at that cap dataBytes keeps its
                            // previous value.
                            int distance = dos.size();
                            Logger2.i(taskLogTag, "Task Cancelled uploadCount ", Integer.toString(distance));
                            if (distance != Integer.MAX_VALUE) {
                                dataBytes = distance;
                            }
                            closeStream(bis);
                            closeStream(dos);
                            stopProgressUpdates();
                            Logger2.w(taskLogTag, "Upload time " + Long.toString(timeTakenNanos));

                            UploadResult uResult = new UploadResult(dataBytes, timeTakenNanos, true);
                            return uResult;
                        }
                        // Flushing after each piece pushes it onto the connection, so size and
                        // timing track bytes actually handed to the stream.
                        dos.flush();
                        int distance = dos.size();
                        Logger2.d(taskLogTag, "upload a chunk ", Integer.toString(distance));
                        if (distance != Integer.MAX_VALUE) {
                            dataBytes = distance;
                        }

                        // create a buffer of maximum size
                        bytesAvailable = Math.min(bis.available(), 1024 * 16);
                        buffer = new byte[bytesAvailable];
                        bytesRead = bis.read(buffer, 0, bytesAvailable);

                    }
                    // Refreshing the time after each pass lets the outer loop end on time even
                    // when the inner loop wrote nothing.
                    timeTakenNanos = System.nanoTime() - startTime;
                }
                // Writes the closing boundary when the time limit is reached, then marks the
                // result successful.
                dos.writeBytes(CRLF);
                dos.writeBytes(footer);
                dos.flush();
                result = true;
            } catch (IOException ioe) {
                result = false;
                Logger2.e(taskLogTag, "IOException: " + ioe.getMessage());
            } catch (OutOfMemoryError oome) {
                // result keeps its initial false here.
                Logger2.e(taskLogTag, "OutOfMemoryError: ", oome.getMessage());
            } catch (Exception e) {
                Logger2.e(taskLogTag, "Exception:", e.getMessage());
                result = false;
            } finally {

                // The finally block also runs on the cancellation return above, so the count is
                // read again and the connection is disconnected on every path.
                int distance = 0;
                if (dos != null) {
                    distance = dos.size();
                }
                Logger2.i(taskLogTag, "Task completed uploadCount ", Integer.toString(distance));
                if (distance != Integer.MAX_VALUE) {
                    dataBytes = distance;
                }
                closeStream(bis);
                closeStream(dos);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }


            }
            Logger2.i(taskLogTag, "Exiting upload task");
            // Stops the progress runnable before the result is returned, so no update follows
            // completion.
            stopProgressUpdates();

            UploadResult uResult = new UploadResult(dataBytes, timeTakenNanos, result);
            return uResult;
        }


        /**
         * Close failures are logged and not rethrown, so cleanup in finally continues.
         */
        private void closeStream(ByteArrayInputStream bis) {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Logger2.e(taskLogTag, "Exception:", e.getMessage());
                }
            }
        }

        private void closeStream(DataOutputStream dos) {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    Logger2.e(taskLogTag, "Exception:", e.getMessage());
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            super.onPostExecute(uploadResult);
            // Only logs the result. The completion callback comes from the timer task.
            if (uploadResult != null) {
                long upCount = uploadResult.getDataBytes();
                long upTime = uploadResult.getTimeTaken();
                boolean result = uploadResult.getStatus();
                Logger2.i(taskLogTag,
                        "onPostExecute upload date: ", Long.toString(upCount), "time Taken", Long.toString(upTime), "result: ", Boolean.toString(result));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void doCleanUp(){
            // Stops progress updates when the base class cleans up the task.
            super.doCleanUp();
            Logger2.d(taskLogTag,"doCleanUp");
            stopProgressUpdates();
        }

    }



}
