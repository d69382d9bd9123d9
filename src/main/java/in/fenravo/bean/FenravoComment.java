/*
 * Parcelable view model for one comment. bindEntity fills it from a network Comment entity,
 * turning integer flags into booleans and the creation time into display text. The Parcel
 * constructor and writeToParcel move the same eleven fields in the same order, and CREATOR
 * rebuilds instances from a Parcel through that constructor.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import in.fenravo.data.network.entity.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FenravoComment implements Parcelable {

    public int commentId;
    public int fenravoId;
    public int accountId;
    /**
     * The empty-string defaults hold only for a bare new instance; bindEntity and the Parcel
     * constructor overwrite them with whatever the entity or the Parcel holds.
     */
    public String nickName = "";
    public String comment = "";
    public String avatarUrl = "";
    public String displayTime = "";
    public int likeCount;
    public int replyCount;
    public boolean isGod;
    public boolean isDeleted;

    public FenravoComment() {

    }

    public void bindEntity(Comment entity) {
        commentId = entity.getCommentId();
        fenravoId = entity.getFenravoId();
        comment = entity.getContent();
        accountId = entity.getAccountId();

        nickName = entity.getNickName();
        avatarUrl = entity.getUserImage();
        likeCount = entity.getLikeCount();
        replyCount = entity.getReplyCount();
        // Any positive value counts as true, so 2 is also true, while 0 or a negative value is
        // false.
        isGod = entity.getIsGod() > 0;
        isDeleted = entity.getIsDeleted() > 0;

        // Pattern is hour:minute day/month/year in the default locale and time zone, for example
        // 14:05 03/07/2021. A new formatter is built on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // new Date(long) reads createTime as milliseconds since the epoch, so a value in seconds
        // would show a date in early 1970.
        displayTime = sdf.format(new Date(entity.getCreateTime()));
    }

    @Override
    public String toString() {
        return "FenravoComment{" +
                "commentId=" + commentId +
                ", nickName='" + nickName +
                ", comment=" + comment +
                ", likeCount=" + likeCount +
                ", replyCount=" + replyCount +
                ", isGod='" + isGod +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field in one method
     * needs the same change in the other.
     */
    protected FenravoComment(Parcel in) {
        commentId = in.readInt();
        fenravoId = in.readInt();
        accountId = in.readInt();
        nickName = in.readString();
        comment = in.readString();
        avatarUrl = in.readString();
        displayTime = in.readString();
        likeCount = in.readInt();
        replyCount = in.readInt();
        // The two booleans travel as 1 or 0 ints, and anything above 0 reads back as true.
        isGod = in.readInt() > 0;
        isDeleted = in.readInt() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(fenravoId);
        dest.writeInt(accountId);
        dest.writeString(nickName);
        dest.writeString(comment);
        dest.writeString(avatarUrl);
        dest.writeString(displayTime);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        dest.writeInt(isGod ? 1 : 0);
        dest.writeInt(isDeleted ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FenravoComment> CREATOR = new Creator<FenravoComment>() {
        @Override
        public FenravoComment createFromParcel(Parcel in) {
            return new FenravoComment(in);
        }

        @Override
        public FenravoComment[] newArray(int size) {
            return new FenravoComment[size];
        }
    };
}
