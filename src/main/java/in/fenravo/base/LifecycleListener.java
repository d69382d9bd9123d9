package in.fenravo.base;

/**
 * Listener added through CallbackHost.addListener, giving start, stop and readiness hooks.
 */
public interface LifecycleListener {

    void onStart2();

    void onStop();

    boolean isReady();
}
