/*
 * Shared lifecycle listener whose only work happens on create. There it calls two native Rust
 * entry points in a fixed order. All other callbacks do nothing.
 */
package com.rennorel.summit;

import unnamed.LifecycleCallbacks;
import unnamed.LifecycleHost;

public final class WryLifecycleObserver implements LifecycleCallbacks {
    /**
     * Holds no state, so this single instance can be shared by every lifecycle it observes.
     */
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    @Override
    public final void onStart(LifecycleHost owner) {}

    @Override
    public final void onResume(LifecycleHost owner) {}

    @Override
    public final void onPause(LifecycleHost owner) {}

    @Override
    public final void onStop(LifecycleHost owner) {}

    @Override
    public final void onDestroy(LifecycleHost owner) {}

    @Override
    public final void onCreate(LifecycleHost owner) {
        // This call runs before the Wry-specific one, in that order.
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }
}
