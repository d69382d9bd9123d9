// Stand-in for the unserved changeskin library (com.zhy.changeskin): looks the app's resources up
// by name for the current skin, name_<skin> first (e.g. card_action_icon_night), then name itself.
package com.zhy.changeskin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ResourceManager {
    private final Resources resources;
    private final String packageName;
    private final String suffix;

    ResourceManager(Context context, String skin) {
        resources = context.getResources();
        packageName = context.getPackageName();
        suffix = "_" + skin;
    }

    /**
     * The colour value, or 0 when no colour has this name.
     */
    public int getColor(String name) {
        int id = identifier(name, "color");
        return id == 0 ? 0 : resources.getColor(id);
    }

    ColorStateList getColorStateList(String name) {
        int id = identifier(name, "color");
        return id == 0 ? null : resources.getColorStateList(id);
    }

    /**
     * A drawable or mipmap of this name, else its colour as a drawable, else null.
     */
    Drawable getDrawable(String name) {
        int id = identifier(name, "drawable");
        if (id == 0) {
            id = identifier(name, "mipmap");
        }
        if (id != 0) {
            return resources.getDrawable(id);
        }
        id = identifier(name, "color");
        return id == 0 ? null : new ColorDrawable(resources.getColor(id));
    }

    private int identifier(String name, String type) {
        int id = resources.getIdentifier(name + suffix, type, packageName);
        if (id == 0) {
            id = resources.getIdentifier(name, type, packageName);
        }
        return id;
    }
}
