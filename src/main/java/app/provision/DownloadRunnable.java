package app.provision;

import app.device.Logger2;
import app.device.ZipUtils;
import app.policy.ProfileResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Body of the provisioning download thread. Fetches every resource of the validated resource list
 * into the profile update folder, unpacks the zip archives there, and reports the result to the
 * manager. An interrupt (abortDownloadIfInProgress) stops it between two resources.
 */
class DownloadRunnable implements Runnable {
    private static final String TAG = "SMC.ProvisionDownload";
    final ProvisionManager manager;

    DownloadRunnable(ProvisionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        DownloadStatus status = DownloadStatus.DOWNLOAD_SUCCESSFUL;
        try {
            File updateDir = ProvisionManager.getProfileUpdateDir();
            for (ProfileResources.Resource resource : manager.resourceBundle.getResourceList()) {
                if (Thread.currentThread().isInterrupted()) {
                    Logger2.i(TAG, "download aborted");
                    status = DownloadStatus.DOWNLOAD_FAILED;
                    break;
                }
                File target = new File(updateDir, resource.getFileName());
                if (!fetch(resource.getUrl(), target)) {
                    status = DownloadStatus.DOWNLOAD_FAILED;
                    break;
                }
                if (target.getName().endsWith(".zip")) {
                    ZipUtils.unzip(target.getAbsolutePath(), updateDir.getAbsolutePath());
                    target.delete();
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "download failed: " + e.getMessage());
            status = DownloadStatus.DOWNLOAD_FAILED;
        }
        manager.onDownloadStatusNotify(status);
    }

    private boolean fetch(String url, File target) throws IOException {
        Logger2.i(TAG, "downloading " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        try {
            int code = connection.getResponseCode();
            if (code != 200) {
                Logger2.e(TAG, "download of " + url + " failed with " + code);
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
