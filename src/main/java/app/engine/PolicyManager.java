package app.engine;

/**
 * Entry point of the engine's provider policies. The policies are read from the installed
 * profile each time they are asked for, so after a new profile is installed reinit has nothing
 * cached to drop.
 */
public class PolicyManager {
    private static PolicyManager instance;

    public static synchronized PolicyManager getInstance() {
        if (instance == null) {
            instance = new PolicyManager();
        }
        return instance;
    }

    public void reinit() {
    }
}
