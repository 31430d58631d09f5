package app.device;

/**
 * Measures the time between start and stop; while running, the time up to now.
 */
public class ElapsedTimer {

    private long startTime;
    private long stopTime;
    private boolean running;

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    public long getElapsedTimeSecs() {
        long end = running ? System.currentTimeMillis() : stopTime;
        return (end - startTime) / 1000;
    }
}
