/*
 * Feed item model. fromJokeEntity turns a Joke entity into an item: it drops unsupported types,
 * trims and copies fields, deep-copies the god comment, media and labels, parses the numeric
 * strings, and then derives duration from the parsed type. Static factories build sample,
 * placeholder and loading rows. setVoteState keeps the up and down counters in step with the
 * user's vote. The Parcel code carries only scalar and string fields: godComment, mediaList,
 * labelList, selected and isFlagged are not written, so a copy rebuilt from a Parcel has null
 * objects and false flags.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.JMedia;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable feed item. The same type also serves as placeholder and loading rows, told apart by
 * fenravoType and fenravoId.
 */
public class FenravoItem implements Parcelable {
    /**
     * Special values: -1 marks a placeholder, and 0 or 1 on a loading row carries the loading
     * flag.
     */
    public int fenravoId = 0;
    /**
     * Parsed from the entity's type string. Negative values select special rows: -2 for loading,
     * and -4 to -6 for RecommendItem layouts.
     */
    public int fenravoType = -1;
    public int authorId = 0;
    public String authorName = "";
    public String authorIcon = "";
    public String title = "";
    public String summary = "";
    public String mediaUrl = "";
    public String mediaUrlExcludingBpg = "";
    public String mediaPreviewUrl = "";
    public String previewUrlExcludingBpg = "";
    public String mediaUrlMp4 = "";
    public String duration = "";
    public int commentCount = 0;
    public int upCount = 0;
    public int downCount = 0;
    /**
     * -1 means no vote. Change it through setVoteState so the counters stay consistent.
     */
    public int voteState = -1;//0 up, 1 down
    public String shareUrl = "";
    /**
     * The 400x300 default survives when the width or height string fails to parse.
     */
    public int mediaWidth = 400;
    public int mediaHeight = 300;

    public int status;
    public boolean isVerified;
    public boolean isAnonymous;

    public int viewCount;
    public int favoriteCount;
    public int yesterdayRankFlag;
    public int lastWeekRankFlag;

    public long createTime = 0;
    public long publishTime = 0;

    public String userCityName;
    public String userCountryName;

    public boolean isFollow = false;
    public boolean isFlagged = false;
    /**
     * Whether the item is checked in the edit mode of the collection and user center lists.
     */
    public boolean selected = false;

    /**
     * fromJokeEntity always sets this to a non-null object. Items made by the factories or read
     * from a Parcel leave it null.
     */
    public GodComment godComment;

    public ArrayList<JMedia> mediaList;
    public List<Label2> labelList;

    public FenravoItem() {

    }

    @Override
    public String toString() {
        return "FenravoItem{" +
                "fenravoId=" + fenravoId +
                ", fenravoType=" + fenravoType +
                ", mediaPreviewUrl='" + mediaPreviewUrl +
                "', mediaUrl='" + mediaUrl +
                "', title='" + title +
                "', summary='" + summary +
                "', lableId='" + labelList +
                "', status='" + status +
                "', isAnonymous='" + isAnonymous +
                "'}";
    }

    public static FenravoItem createSampleItem() {
        FenravoItem item = new FenravoItem();
        // The millisecond clock is cut to an int, so the id can be negative.
        item.fenravoId = (int) System.currentTimeMillis();
        // title starts empty, so it becomes " - " followed by the id, for example " - 12345".
        item.title = item.title + " - " + item.fenravoId;
        item.mediaPreviewUrl = "http://media.example:8080/res/gif/sample.gif";
        item.mediaUrl = "http://media.example:8080/res/gif/sample.gif";
        item.fenravoType = 3;
        return item;
    }

    public static FenravoItem createPlaceholderItem() {
        FenravoItem item = new FenravoItem();
        item.fenravoId = -1;
        item.mediaWidth = 200;
        item.mediaHeight = 200;
        item.authorIcon = "test";
        item.authorName = "   ";
        item.mediaPreviewUrl = "test";
        item.mediaUrl = "test";
        // Type 2 with id -1 tells this placeholder row apart from real items.
        item.fenravoType = 2;
        return item;
    }

    /**
     * Loading row of type -2. fenravoId carries the flag: 1 while loading, 0 otherwise.
     */
    public static FenravoItem createLoadingItem(boolean isLoading) {
        FenravoItem item = new FenravoItem();
        item.fenravoId = isLoading ? 1 : 0;
        item.mediaWidth = 460;
        item.mediaHeight = 30;
        item.fenravoType = -2;
        return item;
    }

    /**
     * Examples: from -1 to 0, upCount goes up by 1. From 0 to -1, upCount goes down by 1. From 0
     * to 1, upCount goes down and downCount up. Setting the same value again changes no counter.
     */
    public void setVoteState(int value) {
        // Clearing decrements only the counter of the previous vote. Clearing when voteState is
        // already -1 changes nothing.
        if (value == -1) {
            if (voteState == 0) {
                upCount--;
            } else if (voteState == 1) {
                downCount--;
            }
        } else {
            // Any value other than -1, 0 or 1, for example 2, changes no counter but is still
            // stored in voteState.
            if (voteState != value) {
                if (value == 0) {
                    upCount++;
                    if (voteState == 1) downCount--;
                } else if (value == 1) {
                    downCount++;
                    if (voteState == 0) upCount--;
                }
            }
        }
        voteState = value;
    }

    public static boolean isUnsupportedType(String type) {
        // True for null, for an empty string, and for any code not listed in
        // AppConstants.typeCodes.
        return type == null || type.equals("") || !AppConstants.typeCodes.contains(type);
    }

    public static FenravoItem fromJokeEntity(Joke entity) {
        FenravoItem item = null;
        // Both rejection branches return null, so every caller must check for null.
        if (isUnsupportedType(entity.getFenravoType())) {
            Logger.d("Unsupport joke Type! joke:" + entity);
        } else if (Integer.valueOf(entity.getFenravoType()) == 9 && !AppUtils.hasYoutube) {
            Logger.d("No install Youtube App! joke:" + entity);
        } else {
            item = new FenravoItem();
            item.fenravoId = entity.getFenravoIdValue();

            // trim() here and below needs these getters to return non-null strings.
            item.title = entity.getTitle().trim();
            // A malformed value leaves authorId at 0.
            try {
                item.authorId = Integer.valueOf(entity.getAuthorId());
            } catch (NumberFormatException e) {
                // keep the default on a malformed value
            }

            item.authorName = entity.getAuthorName();
            item.authorIcon = entity.getDisplayAuthorIcon();
            item.summary = entity.getSummary().trim();
            item.mediaUrl = entity.getBestMediaUrl().trim();
            item.mediaUrlExcludingBpg = entity.getMediaUrlExcludingBpg().trim();
            item.mediaPreviewUrl = entity.getPreviewUrlWithFallback().trim();
            item.previewUrlExcludingBpg = entity.getPreviewUrlExcludingBpg();
            item.mediaUrlMp4 = entity.getMediaUrlMp4();
            item.shareUrl = entity.getShareUrl();

            item.createTime = entity.getCreateTime();
            item.publishTime = entity.getPublishTime();
            item.status = entity.getStatus();

            // Anonymous and follow are true only for exactly 1, while the verified flag is decided
            // by AppConstants.isVerified.
            item.isVerified = AppConstants.isVerified(entity.isVerified());
            item.isAnonymous = entity.isAnonymous() == 1;
            item.isFollow = entity.isFollow() == 1;

            // viewCount comes from the play count and favoriteCount from getInjoys.
            item.viewCount = entity.getPlayCount();
            item.favoriteCount = entity.getInjoys();
            item.yesterdayRankFlag = entity.getYesterdayRankFlag();
            item.lastWeekRankFlag = entity.getLastWeekRankFlag();

            item.userCityName = entity.getUserCityName();
            item.userCountryName = entity.getUserCountryName();

            //copy the god comment
            item.godComment = new GodComment();
            // godComment is always non-null after this point. It is filled only when the entity
            // has a god comment.
            if (entity.getGodComment() != null) {
                item.godComment.setCommentId(entity.getGodComment().getCommentId());
                item.godComment.setAccountId(entity.getGodComment().getAccountId());
                item.godComment.setNickName(entity.getGodComment().getNickName());
                item.godComment.setUserImage(entity.getGodComment().getUserImage());
                item.godComment.setUserImageNew(entity.getGodComment().getUserImageNew());
                item.godComment.setFenravoId(entity.getGodComment().getFenravoId());
                item.godComment.setContent(entity.getGodComment().getContent());
                item.godComment.setStatus(entity.getGodComment().getStatus());
                item.godComment.setLikeCount(entity.getGodComment().getLikeCount());
                item.godComment.setReplyCount(entity.getGodComment().getReplyCount());
                item.godComment.setGod(entity.getGodComment().isGod());
                item.godComment.setDeleted(entity.getGodComment().isDeleted());
            }

            //copy mediaList
            item.mediaList = new ArrayList<>();
            // Each JMedia is copied into a new object, so the item shares no media object with the
            // entity. A null or empty source leaves an empty list, not null.
            if (entity.getFenravoResources() != null && entity.getFenravoResources().size() > 0) {
                for (JMedia resEntity : entity.getFenravoResources()) {
                    JMedia media = new JMedia();
                    media.setId(resEntity.getId());
                    media.setSubType(resEntity.getSubType());
                    media.setSubTitle(resEntity.getSubTitle());
                    media.setMediaUrl(resEntity.getMediaUrl());
                    // The New setters get the preferred-URL getters rather than their plain
                    // counterparts.
                    media.setMediaUrlNew(resEntity.getPreferredMediaUrl());
                    media.setMediaPreviewUrl(resEntity.getMediaPreviewUrl());
                    media.setMediaPreviewUrlNew(resEntity.getPreferredPreviewUrl());
                    media.setMediaUrlMp4(resEntity.getMediaUrlMp4());
                    item.mediaList.add(media);
                }
            }

            //copy labeList
            item.labelList = new ArrayList<>();
            // Labels are copied the same way: a null or empty source still leaves an empty,
            // non-null list.
            if (entity.getLabels() != null && entity.getLabels().size() > 0) {
                for (Label2 labelEntity : entity.getLabels()) {
                    Label2 label = new Label2();
                    label.setLabelId(labelEntity.getLabelId());
                    label.setLabelName(labelEntity.getLabelName());
                    label.setWeight(labelEntity.getWeight());
                    item.labelList.add(label);
                }
            }

            // One try covers every parse, so the first failure skips the rest. Example: a bad
            // width leaves the size at 400x300, the counts at 0 and voteState at -1, while
            // fenravoType is already set.
            try {
                item.fenravoType = Integer.parseInt(entity.getFenravoType());
                item.mediaWidth = Integer.parseInt(entity.getWidth());
                item.mediaHeight = Integer.parseInt(entity.getHeight());
                item.commentCount = Integer.parseInt(entity.getCommentCount());
                item.upCount = Integer.parseInt(entity.getUpCount());
                item.downCount = Integer.parseInt(entity.getDownCount());
                item.voteState = Integer.parseInt(entity.getUserAction());
            } catch (Exception e) {
                Logger.d(e.getLocalizedMessage());
            }
            // Runs after fenravoType is parsed, because parseDuration branches on it.
            item.duration = item.parseDuration(entity.getParam());
            // For type 1, duration does not hold a time: parseDuration returned null, and the
            // field is replaced with a random entry from bgColorRes as text.
            if (item.fenravoType == 1) {
                // Math.random() is in [0, 1), so the index stays in range. For example, a length
                // of 4 and a random value of 0.6 give index 2.
                int index = (int) (Math.random() * AppConstants.bgColorRes.length);
                item.duration = String.valueOf(AppConstants.bgColorRes[index]);
            }
        }
        return item;
    }

    /**
     * For type 5, reads the duration from JSON and drops the fraction and a leading "00:".
     * Examples: "00:03:25.40" becomes "03:25", "00:03:25" too, and "01:02:03.5" becomes
     * "01:02:03". Types 6 and -2 return param unchanged; every other type returns null.
     */
    private String parseDuration(String param) {
        String result = null;
        if (fenravoType == 5) {
            // A null param makes Gson return null, which leaves the result null.
            VideoParams videoParams = new GsonBuilder().create().fromJson(param, VideoParams.class);
            if (videoParams != null && videoParams.getDuration() != null) {
                String temp = videoParams.getDuration();
                // end is the position of the first dot, or the whole length when there is no dot.
                // For "00:03:25.40", end is 8, and substring(3, 8) gives "03:25".
                int end = temp.indexOf(".") < 0 ? temp.length() : temp.indexOf(".");
                if (temp.startsWith("00:")) {
                    result = temp.substring(3, end);
                } else {
                    result = temp.substring(0, end);
                }
            }
        } else if (fenravoType == 6 || fenravoType == -2) {
            result = param;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when fenravoId and summary both match. For example, two
        // createLoadingItem(true) rows are equal, because both have id 1 and an empty summary.
        return !(o == null || !(o instanceof FenravoItem)) &&
                fenravoId == ((FenravoItem) o).fenravoId && summary.equals(((FenravoItem) o).summary);
    }

    /**
     * The field order must stay identical to writeToParcel.
     */
    protected FenravoItem(Parcel in) {
        fenravoId = in.readInt();
        fenravoType = in.readInt();
        authorId = in.readInt();
        authorName = in.readString();
        authorIcon = in.readString();
        title = in.readString();
        summary = in.readString();
        mediaUrl = in.readString();
        mediaUrlExcludingBpg = in.readString();
        mediaPreviewUrl = in.readString();
        previewUrlExcludingBpg = in.readString();
        mediaUrlMp4 = in.readString();
        duration = in.readString();
        commentCount = in.readInt();
        upCount = in.readInt();
        downCount = in.readInt();
        voteState = in.readInt();
        shareUrl = in.readString();
        mediaWidth = in.readInt();
        mediaHeight = in.readInt();

        createTime = in.readLong();
        publishTime = in.readLong();
        status = in.readInt();
        // The writer always writes 1 or 0, so masking the low four bits keeps the same boolean.
        isVerified = (in.readInt() & 0xF) > 0;
        isAnonymous = in.readInt() > 0;
        isFollow = in.readInt() > 0;

        viewCount = in.readInt();
        favoriteCount = in.readInt();
        yesterdayRankFlag = in.readInt();
        lastWeekRankFlag = in.readInt();
        userCityName = in.readString();
        userCountryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor as well.
        dest.writeInt(fenravoId);
        dest.writeInt(fenravoType);
        dest.writeInt(authorId);
        dest.writeString(authorName);
        dest.writeString(authorIcon);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(mediaUrl);
        dest.writeString(mediaUrlExcludingBpg);
        dest.writeString(mediaPreviewUrl);
        dest.writeString(previewUrlExcludingBpg);
        dest.writeString(mediaUrlMp4);
        dest.writeString(duration);
        dest.writeInt(commentCount);
        dest.writeInt(upCount);
        dest.writeInt(downCount);
        dest.writeInt(voteState);
        dest.writeString(shareUrl);
        dest.writeInt(mediaWidth);
        dest.writeInt(mediaHeight);
        dest.writeLong(createTime);
        dest.writeLong(publishTime);
        dest.writeInt(status);
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeInt(isAnonymous ? 1 : 0);
        dest.writeInt(isFollow ? 1 : 0);

        dest.writeInt(viewCount);
        dest.writeInt(favoriteCount);
        dest.writeInt(yesterdayRankFlag);
        dest.writeInt(lastWeekRankFlag);
        dest.writeString(userCityName);
        dest.writeString(userCountryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FenravoItem> CREATOR = new Creator<FenravoItem>() {
        @Override
        public FenravoItem createFromParcel(Parcel in) {
            return new FenravoItem(in);
        }

        @Override
        public FenravoItem[] newArray(int size) {
            return new FenravoItem[size];
        }
    };
}
