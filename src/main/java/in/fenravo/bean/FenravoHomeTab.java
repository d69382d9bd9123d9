/*
 * Parcelable home tab that pairs a display name with a numeric tab id, built from a network Tab
 * entity by fromEntity. Equality and hashing both use the name and the id, so two tabs match only
 * when both agree. The Parcel form writes the id first and then the name.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import in.fenravo.data.network.entity.Tab;

public class FenravoHomeTab implements Parcelable {
    /**
     * Both constructors assign both fields, so these defaults are always overwritten.
     */
    public String name = "For U";
    public int tabId = -1;

    public FenravoHomeTab(String name, int tab) {
        this.name = name;
        tabId = tab;
    }

    @Override
    public String toString() {
        return "FenravoHomeTab{" +
                "name='" + name + "\'" +
                ", tab=" + tabId +
                "}";
    }

    public static FenravoHomeTab fromEntity(Tab tab) {
        return new FenravoHomeTab(tab.getTabName(), tab.getTabId());
    }

    /**
     * Reads tabId before name, the same order writeToParcel uses.
     */
    protected FenravoHomeTab(Parcel in) {
        tabId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tabId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // instanceof is already false for null, and a match needs both the name and the tabId to
        // be equal.
        if (o != null && o instanceof FenravoHomeTab) {
            boolean isNameMaching = name.equals(((FenravoHomeTab) o).name);
            boolean isTabIdMaching = tabId == ((FenravoHomeTab) o).tabId;
            result = isNameMaching && isTabIdMaching;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null name contributes 0, so a tab with a null name and tabId 2 hashes to 2. Equal tabs
        // always give equal hashes.
        int result = name != null ? name.hashCode() : 0;
        return 31 * result + tabId;
    }

    public static final Creator<FenravoHomeTab> CREATOR = new Creator<FenravoHomeTab>() {
        @Override
        public FenravoHomeTab createFromParcel(Parcel in) {
            return new FenravoHomeTab(in);
        }

        @Override
        public FenravoHomeTab[] newArray(int size) {
            return new FenravoHomeTab[size];
        }
    };
}
