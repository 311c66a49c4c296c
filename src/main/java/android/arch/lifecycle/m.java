package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class m extends Fragment {
    private a_2 a;

    public m() {
    }

    /**
     * Only one instance per activity is added, found by its tag. executePendingTransactions
     * attaches it at once, so a second call sees it and adds no duplicate.
     */
    public static void a(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new m(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            manager.executePendingTransactions();
        }

    }

    private void a(a_2 callback) {
        if (callback != null) {
            callback.a();
        }

    }

    private void b(a_2 callback) {
        if (callback != null) {
            callback.b();
        }

    }

    private void c(a_2 callback) {
        if (callback != null) {
            callback.c();
        }

    }

    /**
     * On create, start and resume the callback runs before the event is sent. Pause, stop and
     * destroy send only the event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.a(this.a);
        this.a(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.b(this.a);
        this.a(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.c(this.a);
        this.a(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.a(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.a(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.a(Lifecycle.Event.ON_DESTROY);
        // The callback is dropped after ON_DESTROY has been sent.
        this.a = null;
    }

    /**
     * LifecycleRegistryOwner is checked before e, so an activity implementing both uses it. Without
     * either, or when n_ returns something other than a LifecycleRegistry, the event is dropped.
     */
    private void a(Lifecycle.Event event) {
        Activity activity = this.getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof e) {
            Lifecycle lifecycle = ((e) activity).n_();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }

    }

    interface a_2 {
        void a();

        void b();

        void c();
    }
}
