/*
 * Host that collects tasks and lifecycle listeners and can clear its callbacks.
 */
package in.fenravo.base;

public interface CallbackHost {
    void addTask(Task task);
    void addListener(LifecycleListener listener);
    void clearCallbacks();
}
