package in.fenravo.base;

/**
 * Listener added through CallbackHost.addListener, giving callbacks-cleared and readiness hooks. Each view
 * contract names its own callback for a request made while not ready.
 */
public interface LifecycleListener {

    void onCallbacksCleared();

    boolean isReady();
}
