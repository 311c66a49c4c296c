package android.arch.lifecycle;

/**
 * m.dispatch(event) falls back to this interface when the activity is not a LifecycleRegistryOwner.
 */
public interface e {
    Lifecycle getLifecycle();
}
