/*
 * Waits on the Timer thread for the upload task's result and sends the test's completion callback.
 * It blocks in get for the test length plus two seconds and forwards a returned result's counts.
 * On a timeout it stops progress updates, reports 100 percent with the bytes counted so far and
 * passes status true. The finally block calls reportComplete in every case, which also cancels the
 * timer.
 */
package app.speedtest;

import app.device.Logger2;

import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class UploadTestTimerTask extends TimerTask {
    final UploadTest uploadTest;

    UploadTestTimerTask(UploadTest uploadTest)
    {
        this.uploadTest = uploadTest;
    }

    /**
     * Use the callback to return data.
     */
    @Override
    public void run() {
        long upCount = 0;
        long upTime = 0;
        // Extra seconds of wait beyond the test length; with timeoutSeconds 10, get waits 12
        // seconds.
        long timeOut = 2;
        boolean result = false;
        // Measured from the start of waiting, so on timeout upTime is the wait length, about
        // timeoutSeconds plus two seconds.
        long startTime = System.nanoTime();
        try {
            UploadResult uRes = uploadTest.uploadTask.get(uploadTest.timeoutSeconds + timeOut, TimeUnit.SECONDS);
            if (uRes != null) {
                upCount = uRes.getDataBytes();
                upTime = uRes.getTimeTaken();
                result = uRes.getStatus();
                Logger2.i(uploadTest.logTag,
                        "upload date: ", Long.toString(upCount), "time Taken", Long.toString(upTime), "result: ",Boolean.toString(result));
            }
        } catch (InterruptedException ie) {
            // In this and the next two handlers, upCount and upTime stay 0 and result stays false,
            // and the finally block reports those values.
            Logger2.e(uploadTest.logTag, "InterruptedException " + ie.toString());
        } catch (ExecutionException ee) {
            Logger2.e(uploadTest.logTag, "ExecutionException " + ee.toString());
        } catch (CancellationException ce) {
            Logger2.e(uploadTest.logTag, "CancellationException " + ce.toString());
        } catch (TimeoutException te) {
            Logger2.e(uploadTest.logTag, "TimeoutException " + te.toString());
            upTime = System.nanoTime() - startTime;
            uploadTest.stopProgressUpdates();
            // The bytes counted so far are read straight from the volatile field, because the task
            // produced no result.
            uploadTest.reportProgress(uploadTest.dataBytes, upTime, 100);
            result = true;
            upCount = uploadTest.dataBytes;
        } finally {
            // Runs after every outcome, so completion is reported once per timer run and the timer
            // is cancelled.
            uploadTest.reportComplete(upCount, upTime, result);
        }
    }

}
