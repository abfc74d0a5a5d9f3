package app.RouteBuilder.library.internal.lifecycle;

// Empty defaults for the lifecycle callbacks; onDestroyView is left to subclasses.
public abstract class FragmentLifecycleAdapter implements FragmentLifecycle{


    /**
     * Overrides need not call super, since these bodies do nothing.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }

}
