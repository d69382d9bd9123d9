package in.fenravo.ui.message;

import in.fenravo.data.network.entity.Message2;

/**
 * Binds a message and its position to an item view.
 */
public interface MessageItemBinder {

  /**
   * Position lets implementations vary per-row styling, such as summary colors.
   */
  void bindMessageItem(int position, Message2 message);
}
