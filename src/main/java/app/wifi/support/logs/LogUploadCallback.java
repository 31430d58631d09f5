package app.wifi.support.logs;

/**
 * Told the outcome of a log upload: how many log files were sent, and whether all were.
 */
public interface LogUploadCallback {

    void onLogUploadComplete(int uploadedFiles, boolean success);
}
