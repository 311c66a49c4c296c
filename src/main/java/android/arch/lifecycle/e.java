package android.arch.lifecycle;

/**
 * m.a(event) falls back to this interface when the activity is not a LifecycleRegistryOwner.
 */
public interface e {
    Lifecycle n_();
}
