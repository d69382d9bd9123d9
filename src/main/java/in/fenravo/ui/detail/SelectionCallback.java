package in.fenravo.ui.detail;

/**
 * Reports the position the user selected.
 */
public interface SelectionCallback {
    void onSelected(int position);
}
