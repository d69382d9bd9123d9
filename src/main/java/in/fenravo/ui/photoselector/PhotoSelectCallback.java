package in.fenravo.ui.photoselector;

/**
 * Receiver of the photo selector's picks, shared through PhotoSelectorHolder and handed to
 * PhotoGridAdapter.
 */
public interface PhotoSelectCallback {
}
