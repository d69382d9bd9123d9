package in.fenravo.bean;

/**
 * One row of the "recommends" table. Each field starts at 0 and accepts any value without checks.
 */
public class Counters {

    private int recommendType;
    private int fenravoId;
    private int tabId;
    private int validTime;

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getFenravoId() {
        return fenravoId;
    }

    public void setFenravoId(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

}
