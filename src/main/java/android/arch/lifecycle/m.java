/*
 * Forwards an activity's lifecycle to its Lifecycle by attaching to that activity as a fragment:
 * injectIfNeededIn adds one instance, and each fragment callback then turns into the matching
 * Lifecycle.Event passed to dispatch. For create, start and resume, processListener is told first,
 * before the registry gets the event, while pause, stop and destroy go only to the registry.
 * ON_CREATE is sent from onActivityCreated, so it fires after the host activity's onCreate has
 * finished.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class m extends Fragment {
    /**
     * Optional receiver of the create, start and resume steps; each dispatch helper skips it when
     * null, and onDestroy clears it.
     */
    private ActivityInitializationListener processListener;

    public m() {
    }

    /**
     * The tag lookup keeps this to one fragment per activity, so repeated calls add nothing after
     * the first.
     */
    public static void injectIfNeededIn(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new m(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // commit only schedules the add; running pending transactions at once means a second
            // call right after this finds the tag instead of adding a duplicate.
            manager.executePendingTransactions();
        }

    }

    private void dispatchCreate(ActivityInitializationListener callback) {
        if (callback != null) {
            callback.onCreate();
        }

    }

    private void dispatchStart(ActivityInitializationListener callback) {
        if (callback != null) {
            callback.onStart();
        }

    }

    private void dispatchResume(ActivityInitializationListener callback) {
        if (callback != null) {
            callback.onResume();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.dispatchCreate(this.processListener);
        this.dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.dispatchStart(this.processListener);
        this.dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.dispatchResume(this.processListener);
        this.dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.dispatch(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dispatch(Lifecycle.Event.ON_DESTROY);
        // Cleared after ON_DESTROY is sent so the fragment stops referencing the listener once its
        // lifecycle ends.
        this.processListener = null;
    }

    /**
     * LifecycleRegistryOwner is checked before e, so an activity implementing both uses it. Without
     * either, or when getLifecycle returns no LifecycleRegistry, the event is dropped.
     */
    private void dispatch(Lifecycle.Event event) {
        Activity activity = this.getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof e) {
            Lifecycle lifecycle = ((e) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }

    }

    interface ActivityInitializationListener {
        void onCreate();

        void onStart();

        void onResume();
    }
}
