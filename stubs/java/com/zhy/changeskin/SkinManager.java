// Stand-in for the unserved changeskin library (com.zhy.changeskin): switches between the "day"
// and "night" skins, keeps the choice in prefs and re-skins the views of the registered activities.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A view takes part in skinning through its tag: "skin:&lt;name&gt;:&lt;attr&gt;", several joined
 * with '|', where attr is background, textColor or src, e.g. "skin:card_bg:background". The
 * resource is looked up as name_&lt;skin&gt; (card_bg_night), else as name.
 */
public class SkinManager {
    private static final String PREFS_NAME = "skin_plugin_pref";
    private static final String KEY_SKIN = "skin_name";
    private static final String TAG_PREFIX = "skin:";

    private static SkinManager instance;

    private Context context;
    private String defaultSkin = "day";
    private String skin = "day";
    private ResourceManager resourceManager;
    private final List<Activity> activities = new ArrayList<>();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * Sets the skin used when none was chosen, and restores the one chosen last.
     */
    public void init(Context context, String defaultSkin) {
        this.context = context.getApplicationContext();
        this.defaultSkin = defaultSkin;
        skin = prefs().getString(KEY_SKIN, defaultSkin);
        resourceManager = new ResourceManager(this.context, skin);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * True while a skin other than the default one is in use.
     */
    public boolean needChangeSkin() {
        return !defaultSkin.equals(skin);
    }

    public boolean isNightMode() {
        return "night".equals(skin);
    }

    /**
     * The activity's views are skinned once its content is set, and again on every change.
     */
    public void register(final Activity activity) {
        activities.add(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activities.contains(activity)) {
                    injectSkin(activity.getWindow().getDecorView());
                }
            }
        });
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void changeSkin(String name) {
        if (name == null || name.equals(skin)) {
            return;
        }
        skin = name;
        prefs().edit().putString(KEY_SKIN, name).apply();
        resourceManager = new ResourceManager(context, name);
        for (Activity activity : new ArrayList<>(activities)) {
            injectSkin(activity.getWindow().getDecorView());
        }
    }

    /**
     * Applies the current skin to the view and every tagged view below it.
     */
    public void injectSkin(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            for (String entry : ((String) tag).split("\\|")) {
                String[] parts = entry.split(":");
                if (parts.length == 3 && parts[0].equals("skin")) {
                    apply(view, parts[1], parts[2]);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }

    private void apply(View view, String name, String attr) {
        if ("background".equals(attr)) {
            Drawable drawable = resourceManager.getDrawable(name);
            if (drawable != null) {
                view.setBackground(drawable);
            }
        } else if ("textColor".equals(attr) && view instanceof TextView) {
            ColorStateList colors = resourceManager.getColorStateList(name);
            if (colors != null) {
                ((TextView) view).setTextColor(colors);
            }
        } else if ("src".equals(attr) && view instanceof ImageView) {
            Drawable drawable = resourceManager.getDrawable(name);
            if (drawable != null) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
