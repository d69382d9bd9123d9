package in.fenravo.bpg;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class BpgGlide {
    /**
     * Returns the Glide singleton instance for the given context.
     *
     * @param context any valid Android context
     */
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }


    /**
     * Returns a {@link GlideRequestManager} for the given context.
     *
     * @see #getGlide(Context)
     */
    public static GlideRequestManager getGlideRequests(Context context) {
        // The cast fails with ClassCastException if Glide.with(context) returns anything else.
        return (GlideRequestManager) Glide.with(context);
    }
}
