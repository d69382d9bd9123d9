package in.fenravo.ui.detail;

/**
 * Reports the fenravoId of the item the user selected.
 */
public interface SelectionCallback {
    void onSelected(int fenravoId);
}
