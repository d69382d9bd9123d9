/*
 * Gson model of a tab with an id and a name; Gson builds it through the empty constructor, and
 * code can also create one directly with both values.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Tab {

    @SerializedName("tabId")
    private Integer tabId;

    @SerializedName("tabName")
    private String tabName;

    public Tab() {}

    /**
     * The int tabId is boxed into the Integer field, so a tab built this way always has a non-null
     * id.
     */
    public Tab(int tabId, String tabName) {
        this.tabId = tabId;
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    public Integer getTabId() {
        return tabId;
    }
}
