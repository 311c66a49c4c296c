/*
 * Gives access to a ViewModelStore through getViewModelStore.
 */
package android.arch.lifecycle;

public interface q {
    ViewModelStore getViewModelStore();
}
