/*
 * A unit of work that runs through a single no-argument execute method.
 */
package in.fenravo.base;

public interface Task {
    void execute();
}
