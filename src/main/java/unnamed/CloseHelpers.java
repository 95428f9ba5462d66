/*
 * Closes a resource after an error without letting the close replace that error.
 */
package unnamed;

import java.io.Closeable;

public final class CloseHelpers {
    /** Closes quietly on behalf of a failure, keeping a close failure as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable e) {
            // With a null cause, a close failure is dropped, and nothing is ever thrown from here.
            if (cause != null) cause.addSuppressed(e);
        }
    }
}
