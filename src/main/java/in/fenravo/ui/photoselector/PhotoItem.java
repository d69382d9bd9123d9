package in.fenravo.ui.photoselector;

/**
 * One image of the photo grid, identified by its file path.
 */
public class PhotoItem {
    public String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path != null && path.equalsIgnoreCase(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
