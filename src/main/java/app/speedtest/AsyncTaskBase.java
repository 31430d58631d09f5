package app.speedtest;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

/**
 * A worker of the speed test: an AsyncTask that runs on the shared thread pool, so the tasks of a
 * test run side by side, and that can be cleaned up after it was cancelled.
 */
abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Starts the task on the thread pool; null when it could not be started.
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> executeOnExecutor(Params... params) {
        try {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            return this;
        } catch (IllegalStateException e) {
            return null;
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    /**
     * Releases what the task holds after it was cancelled.
     */
    public void doCleanUp() {
    }
}
