/*
 * Relays the platform fragment's start, stop, destroy-view and destroy callbacks to one
 * FragmentLifecycle listener, logging start and destroy.
 */
package app.RouteBuilder.library.internal.lifecycle;

import android.app.Fragment;
import app.RouteBuilder.library.internal.log.Logger;

public class LifecycleFragment extends Fragment {

    /**
     * Must be set before the fragment starts, since every override calls through it.
     */
    public FragmentLifecycle callbacks;

    @Override
    public void onDestroy() {
        // Each override runs the platform's handling before notifying the listener.
        super.onDestroy();
        Logger.log("onDestroy: ");
        callbacks.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        callbacks.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart: ");
        callbacks.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        callbacks.onStop();
    }


    public void setCallbacks(FragmentLifecycle callbacks) {
        this.callbacks = callbacks;
    }
}
