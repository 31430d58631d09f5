package com.fendaTro.OpenMobile.Ui;

/**
 * Interface to notify a class that a task has completed.
 * @param <T> type of the task's result
 */
public interface TaskCompleteListener<T> {
    void onTaskComplete(T result);
}
