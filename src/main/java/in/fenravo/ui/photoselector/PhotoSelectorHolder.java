/*
 * Static access point that returns a PhotoSelectCallback kept in a private field.
 */
package in.fenravo.ui.photoselector;

public class PhotoSelectorHolder {
    private static PhotoSelectCallback selector;

    public static PhotoSelectCallback getSelector() {
        return selector;
    }
}
