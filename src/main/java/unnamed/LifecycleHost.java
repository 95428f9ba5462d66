package unnamed;

/**
 * What owns a lifecycle: the owner handed to each LifecycleCallbacks method.
 */
public interface LifecycleHost {
}
