package app.provision;

/**
 * Outcome of the resource download that DownloadRunnable reports to
 * ProvisionManager.onDownloadStatusNotify.
 */
public enum DownloadStatus {
    DOWNLOAD_SUCCESSFUL, DOWNLOAD_FAILED
}
