/*
 * Receives countdown progress as remaining and total seconds, the label and a finished flag.
 */
package unnamed;

/**
 * IslandController's listener: called each second with the seconds left, and once finished.
 */
public interface CountdownListener {
    void onUpdate(int remainingSeconds, int totalSeconds, String label, Boolean finished);
}
