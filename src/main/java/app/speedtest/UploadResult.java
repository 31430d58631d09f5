package app.speedtest;

/**
 * What a transfer task moved: the bytes, the time in nanoseconds and whether it succeeded.
 */
class UploadResult {
    private final long dataBytes;
    private final long timeTaken;
    private final boolean status;

    UploadResult(long dataBytes, long timeTaken, boolean status) {
        this.dataBytes = dataBytes;
        this.timeTaken = timeTaken;
        this.status = status;
    }

    long getDataBytes() {
        return dataBytes;
    }

    long getTimeTaken() {
        return timeTaken;
    }

    boolean getStatus() {
        return status;
    }
}
