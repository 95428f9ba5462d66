/*
 * Runs registered process observers once per Application, on the first HostActivity created in it;
 * later activities skip them. Registration is static and ignores duplicates, and both registration
 * and the created-in check take the class lock.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity type all the app's activities share. Observers added with observeProcess get
 * onCreate when the first activity of the process (its Application) is created.
 */
public class HostActivity extends Activity implements LifecycleHost {
    private static final List<LifecycleCallbacks> processObservers = new ArrayList<>();

    /**
     * The Application whose first activity already notified the observers; it is compared by
     * identity.
     */
    private static Application createdIn;

    public static synchronized void observeProcess(LifecycleCallbacks observer) {
        // Adding the same observer twice keeps one entry, so a repeated static registration does
        // not double the calls.
        if (!processObservers.contains(observer)) processObservers.add(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (HostActivity.class) {
            // The first activity in an Application sets createdIn. Any later one, such as a second
            // MainActivity, returns here without notifying observers.
            if (createdIn == getApplication()) return;
            createdIn = getApplication();
        }
        // Observers are called after super.onCreate, outside the lock, with this activity as the
        // owner.
        for (LifecycleCallbacks observer : processObservers) observer.onCreate(this);
    }
}
