package android.arch.lifecycle;

/**
 * m.a(event) falls back to this interface when the activity is not a g.
 */
public interface e {
    c n_();
}
