/*
 * Clears a finished countdown's leftovers after a delay, but leaves a newer running countdown
 * alone.
 */
package unnamed;

import com.rennorel.summit.IslandController;

/**
 * The wrap-up posted 5 s after a countdown finishes: releases the controller as stop does, unless
 * a countdown was started since.
 */
public final class FinishRunnable implements Runnable {
    @Override
    public void run() {
        // running is read when the task runs, not when it was posted, so a restart within the 5 s
        // gap keeps the controller.
        if (!IslandController.running) IslandController.release();
    }
}
