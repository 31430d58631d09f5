package app.device;

/**
 * A thread with a name of its own, so the app's threads can be told apart in logs and traces.
 * Without a name, the thread is named after the class of its task.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
    }

    public NamedThread(Runnable task) {
        super(task, nameOf(task));
    }

    /**
     * For subclasses that override run().
     */
    public NamedThread(String name) {
        super(name);
    }

    private static String nameOf(Runnable task) {
        String name = task.getClass().getSimpleName();
        // Anonymous classes have no simple name.
        return name.length() > 0 ? name : task.getClass().getName();
    }
}
