/*
 * Gson model of one post in a feed: ids and type, author details, text, several media and preview
 * URLs, counts, flags, a featured comment, attached media and labels. Many numbers arrive and stay
 * as strings (the counts, width, height and user action), while the flags are ints. Where the
 * server sends both an older and a newer URL, getDisplayAuthorIcon, the two preview getters and
 * getBestMediaUrl and getMediaUrlExcludingBpg choose between them. They fall back to the older
 * field when the newer one is empty or fails their checks.
 */
package in.fenravo.data.network.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Joke {
    /**
     * A boxed Integer, read and written through getFenravoIdValue and setFenravoIdValue.
     */
    @SerializedName("fenravoId")
    private Integer fenravoId;

    @SerializedName("fenravoType")
    private String fenravoType;

    @SerializedName("authorId")
    private String authorId;

    @SerializedName("authorName")
    private String authorName;

    @SerializedName("authorIcon")
    private String authorIcon;

    @SerializedName("authorIconNew")
    private String authorIconNew;

    @SerializedName("title")
    private String title;

    @SerializedName("summary")
    private String summary;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl;

    /**
     * Newer counterpart of mediaUrl; getBestMediaUrl and getMediaUrlExcludingBpg prefer it when it
     * passes their checks.
     */
    @SerializedName("mediaUrlNew")
    private String mediaUrlNew;

    /**
     * Newer counterpart of mediaPreviewUrl; both preview getters prefer it when it is not empty,
     * and one also requires that it not end in bpg.
     */
    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrlNew;

    @SerializedName("mediaUrlMp4")
    private String mediaUrlMp4;

    @SerializedName("param")
    private String param;

    /**
     * The three counts are kept as strings, so any arithmetic on them needs a parse first, and a
     * non-numeric value from the server is stored unchanged.
     */
    @SerializedName("commentCount")
    private String commentCount;

    @SerializedName("upCount")
    private String upCount;

    @SerializedName("downCount")
    private String downCount;

    @SerializedName("userAction")
    private String userAction;

    @SerializedName("shareUrl")
    private String shareUrl;

    /**
     * Kept as strings like the counts, so a value such as "400" must be parsed before it can be
     * used as a size.
     */
    @SerializedName("width")
    private String width;

    @SerializedName("height")
    private String height;

    @SerializedName("status")
    private int status;

    @SerializedName("tabId")
    private String tabId;

    @SerializedName("isVerified")
    private int isVerified;

    @SerializedName("isAnonymous")
    private int isAnonymous;

    @SerializedName("isFollow")
    private int isFollow;

    @SerializedName("playCount")
    private int playCount;

    /**
     * Has a getter but no setter, so it changes only through deserialization.
     */
    @SerializedName("injoys")
    private int injoys;

    @SerializedName("yesterdayRankFlag")
    private int yesterdayRankFlag;

    @SerializedName("lastWeekRankFlag")
    private int lastWeekRankFlag;

    @SerializedName("godComment")
    private GodComment godComment;

    @SerializedName("fenravoResources")
    private List<JMedia> fenravoResources;

    @SerializedName("userCityName")
    private String userCityName;

    @SerializedName("userCountryName")
    private String userCountryName;

    @SerializedName("labels")
    private List<Label2> labels;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("publishTime")
    private long publishTime;

    {
        // Defaults kept when Gson fills the object through the no-arg constructor and a field is
        // missing: counts "0", size 400 x 300, userAction "-1". labels, fenravoResources and
        // godComment are not set here, so they stay null when absent. The int flags stay 0.
        fenravoId = 0;
        fenravoType = "0";
        authorId = "";
        authorName = "";
        authorIcon = "";
        authorIconNew = "";
        title = "";
        summary = "";
        mediaUrl = "";
        mediaPreviewUrl = "";
        mediaUrlNew = "";
        mediaPreviewUrlNew = "";
        mediaUrlMp4 = "";
        param = "";
        commentCount = "0";
        upCount = "0";
        downCount = "0";
        userAction = "-1";
        shareUrl = "";
        width = "400";
        height = "300";
        tabId = "";
        createTime = 0;
        publishTime = 0;
        status = 0;
        userCityName = "";
        userCountryName = "";
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Takes a boxed Long and unboxes it into the long field, so passing null throws
     * NullPointerException.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setLabels(List<Label2> labels) {
        this.labels = labels;
    }

    public List<Label2> getLabels() {
        return labels;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Returns authorIconNew when TextUtils.isEmpty finds text in it, else authorIcon; there is no
     * getAuthorIcon, so this is the only way to read the older field.
     */
    public String getDisplayAuthorIcon() {
        return TextUtils.isEmpty(authorIconNew) ? authorIcon : authorIconNew;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getAuthorIconNew() {
        return authorIconNew;
    }

    public void setAuthorIconNew(String authorIconNew) {
        this.authorIconNew = authorIconNew;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDownCount() {
        return downCount;
    }

    public void setDownCount(String downCount) {
        this.downCount = downCount;
    }

    /**
     * Returns fenravoId unboxed to an int. The initializer sets it to 0, so an id absent from the
     * JSON reads as 0.
     */
    public int getFenravoIdValue() {
        return fenravoId;
    }

    public void setFenravoIdValue(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    public String getFenravoType() {
        return fenravoType;
    }

    public void setFenravoType(String fenravoType) {
        this.fenravoType = fenravoType;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    /**
     * mediaPreviewUrlNew that is null or "" gives mediaPreviewUrl; any other value is returned as
     * is, whatever its format.
     */
    public String getPreviewUrlWithFallback() {
        return TextUtils.isEmpty(mediaPreviewUrlNew) ? mediaPreviewUrl : mediaPreviewUrlNew;
    }

    /**
     * Also falls back when mediaPreviewUrlNew ends with "bpg": a new preview ending in .bpg
     * returns mediaPreviewUrl, while one ending in .jpg returns the new URL. The emptiness test
     * runs first, so endsWith is never called on null.
     */
    public String getPreviewUrlExcludingBpg() {
        return TextUtils.isEmpty(mediaPreviewUrlNew) || mediaPreviewUrlNew.endsWith("bpg") ?
                mediaPreviewUrl : mediaPreviewUrlNew;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Prefers mediaUrlNew whenever it is non-empty, with no format or scheme check; compare
     * getMediaUrlExcludingBpg.
     */
    public String getBestMediaUrl() {
        return TextUtils.isEmpty(mediaUrlNew) ? mediaUrl : mediaUrlNew;
    }

    /**
     * Uses mediaUrlNew only when all three hold: it is not empty, it does not end in "bpg", and it
     * starts with "http", which also lets "https" through. A new URL ending in .bpg, or a relative
     * path with no scheme, falls back to mediaUrl. The null test comes first, so the string calls
     * never see null.
     */
    public String getMediaUrlExcludingBpg() {
        return TextUtils.isEmpty(mediaUrlNew) || mediaUrlNew.endsWith("bpg")
                || !mediaUrlNew.startsWith("http") ? mediaUrl : mediaUrlNew;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrlNew() {
        return mediaUrlNew;
    }

    public void setMediaUrlNew(String mediaUrlNew) {
        this.mediaUrlNew = mediaUrlNew;
    }

    public String getMediaPreviewUrlNew() {
        return mediaPreviewUrlNew;
    }

    public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
        this.mediaPreviewUrlNew = mediaPreviewUrlNew;
    }

    public String getMediaUrlMp4() {
        return mediaUrlMp4;
    }

    public void setMediaUrlMp4(String mediaUrlMp4) {
        this.mediaUrlMp4 = mediaUrlMp4;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpCount() {
        return upCount;
    }

    public void setUpCount(String upCount) {
        this.upCount = upCount;
    }

    public String getUserAction() {
        return userAction;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * isVerified, isAnonymous and isFollow return the raw int flags rather than booleans, so
     * values other than 0 and 1 reach callers unchanged.
     */
    public int isVerified() {
        return isVerified;
    }

    public void setVerified(int verified) {
        isVerified = verified;
    }

    public int isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(int anonymous) {
        isAnonymous = anonymous;
    }

    public int isFollow() {
        return isFollow;
    }

    public void setFollow(int follow) {
        isFollow = follow;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getInjoys() {
        return injoys;
    }

    /**
     * May return null, so check it before reading its fields.
     */
    public GodComment getGodComment() {
        return godComment;
    }

    public void setGodComment(GodComment godComment) {
        this.godComment = godComment;
    }

    /**
     * Like labels, this may be null rather than an empty list.
     */
    public List<JMedia> getFenravoResources() {
        return fenravoResources;
    }

    public void setFenravoResources(List<JMedia> fenravoResources) {
        this.fenravoResources = fenravoResources;
    }

    public void setYesterdayRankFlag(int yesterdayRankFlag) {
        this.yesterdayRankFlag = yesterdayRankFlag;
    }

    public int getYesterdayRankFlag() {
        return yesterdayRankFlag;
    }

    public void setLastWeekRankFlag(int lastWeekRankFlag) {
        this.lastWeekRankFlag = lastWeekRankFlag;
    }

    public int getLastWeekRankFlag() {
        return lastWeekRankFlag;
    }

    public void setUserCityName(String userCityName) {
        this.userCityName = userCityName;
    }

    public String getUserCityName() {
        return userCityName;
    }

    public void setUserCountryName(String userCountryName) {
        this.userCountryName = userCountryName;
    }

    public String getUserCountryName() {
        return userCountryName;
    }

    @Override
    public String toString() {
        // Prints a short summary: tab, id, type, summary, title and the anonymous flag; URLs,
        // counts and author fields are left out.
        return "Joke{" +
                "tabId=" + tabId +
                ", fenravoId=" + fenravoId +
                ", fenravoType='" + fenravoType + '\'' +
                ", summary='" + summary + '\'' +
                ", title='" + title + '\'' +
                ", isAnonymous='" + isAnonymous + '\'' +
                '}';
    }

}
