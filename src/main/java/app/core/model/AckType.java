package app.core.model;

/**
 * Kind of acknowledgement sent to the CNC server: of a hello message, or of completed jobs.
 */
public enum AckType {
    message, job
}
