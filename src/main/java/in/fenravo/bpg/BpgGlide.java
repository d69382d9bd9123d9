package in.fenravo.bpg;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class BpgGlide {
    /**
     * Returns the Glide singleton instance for the given context.
     *
     * @param context any valid Android context
     */
    public static e_2 getGlide(Context context) {
        return e_2.a(context);
    }


    /**
     * Returns a {@link GlideRequestManager} for the given context.
     *
     * @see #getGlide(Context)
     */
    public static GlideRequestManager getGlideRequests(Context context) {
        // The cast fails with ClassCastException if e_2.b(context) returns anything else.
        return (GlideRequestManager) e_2.b(context);
    }
}
