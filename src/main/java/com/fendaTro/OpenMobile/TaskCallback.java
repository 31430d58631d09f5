package com.fendaTro.OpenMobile;

/**
 * Told the result of a background task, on the UI thread, when the task has finished.
 *
 * @param <T> the type of the result
 */
public interface TaskCallback<T> {
    void onTaskComplete(T result);
}
