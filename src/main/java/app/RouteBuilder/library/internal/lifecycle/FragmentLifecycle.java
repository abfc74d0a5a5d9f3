/*
 * Lifecycle events a fragment passes on to a listener: start, stop, view teardown and destroy.
 */
package app.RouteBuilder.library.internal.lifecycle;

public interface FragmentLifecycle {
    void onStart();
    void onStop();
    void onDestroyView();
    void onDestroy();
}
