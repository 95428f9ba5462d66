/*
 * Observer of a lifecycle host's stages. The shown HostActivity invokes only onCreate and passes
 * the activity itself as the owner.
 */
package unnamed;

/**
 * Lifecycle observer; HostActivity calls onCreate once for the process's first activity.
 */
public interface LifecycleCallbacks {
    void onCreate(LifecycleHost owner);

    void onStart(LifecycleHost owner);

    void onResume(LifecycleHost owner);

    void onPause(LifecycleHost owner);

    void onStop(LifecycleHost owner);

    void onDestroy(LifecycleHost owner);
}
