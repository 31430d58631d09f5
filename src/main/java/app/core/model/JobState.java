package app.core.model;

/**
 * Progress of a remote (CNC) job: registered, running, done.
 */
public enum JobState {
    ASSIGNED,
    IN_PROGRESS,
    COMPLETED
}
