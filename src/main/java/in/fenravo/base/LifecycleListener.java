package in.fenravo.base;

/**
 * Listener added through CallbackHost.addListener, giving start and readiness hooks. Each view
 * contract names its own callback for a request made while not ready.
 */
public interface LifecycleListener {

    void onStart2();

    boolean isReady();
}
