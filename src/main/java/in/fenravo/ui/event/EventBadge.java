/*
 * Shows an event's unread badge at most once. With show area 1 on page 0 or 2, the first call
 * finds "fenravo_event_unread" true (its default), shows the badge and clears the flag. Later
 * calls then hide it, as do all other areas and pages.
 */
package in.fenravo.ui.event;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import in.fenravo.data.network.entity.Event;
import in.fenravo.utils.PrefsUtils;

public class EventBadge {
    public static void updateBadge(Context context, TextView badge, Event event, int whichPage) {
        if (event.getShowArea() == 1 && (whichPage == 0 || whichPage == 2)) {
            boolean unread = PrefsUtils.getBoolean(context, "fenravo_prefs", "fenravo_event_unread", true);
            if (unread) {
                badge.setVisibility(View.VISIBLE);
                PrefsUtils.putBoolean(context, "fenravo_prefs", "fenravo_event_unread", false);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
