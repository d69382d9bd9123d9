/*
 * Rebuilds a Joke from one row of the jokes table, reading the same column names JokePutResolver
 * writes. Plain columns are copied straight onto the Joke, while the two label slots, the god
 * comment and the numbered sub-media slots are reassembled into nested objects. Labels are set
 * only when a slot has a positive id and a non-null name, and a media list is built only when the
 * stored sub_media_count is positive.
 */
package in.fenravo.data.db.joke;

import android.database.Cursor;

import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.JMedia;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label2;

import java.util.ArrayList;
import java.util.List;

/**
 * StorIO calls mapFromCursor once for each row of a get result, and the returned object is the
 * Joke built by toJoke.
 */
public class JokeGetResolver extends DefaultGetResolver {

    @Override
    public Object mapFromCursor(Cursor cursor) {
        Joke joke = toJoke(cursor);
        return joke;
    }


    /**
     * Expects the cursor to sit on a row that has every column named here; getColumnIndex returns
     * -1 for an absent column, and reading that index fails.
     */
    public Joke toJoke(Cursor cursor) {
        Joke item = new Joke();
        item.setFenravoIdValue(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        item.setTabId(cursor.getString(cursor.getColumnIndex("tab_id")));
        item.setFenravoType(cursor.getString(cursor.getColumnIndex("fenravo_type")));
        item.setAuthorId(cursor.getString(cursor.getColumnIndex("author_id")));
        item.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        item.setAuthorIcon(cursor.getString(cursor.getColumnIndex("author_icon")));
        item.setAuthorIconNew(cursor.getString(cursor.getColumnIndex("author_icon_new")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        item.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
        item.setMediaUrlNew(cursor.getString(cursor.getColumnIndex("media_url_new")));
        // The stored preview columns are spelled "prew"; these names must match the ones
        // JokePutResolver writes, or the column lookup fails.
        item.setMediaPreviewUrl(cursor.getString(cursor.getColumnIndex("media_prew_url")));
        item.setMediaPreviewUrlNew(cursor.getString(cursor.getColumnIndex("media_prew_url_new")));
        item.setMediaUrlMp4(cursor.getString(cursor.getColumnIndex("media_url_mp4")));
        item.setParam(cursor.getString(cursor.getColumnIndex("param")));
        item.setCommentCount(cursor.getString(cursor.getColumnIndex("comment_count")));
        item.setUpCount(cursor.getString(cursor.getColumnIndex("up_count")));
        item.setDownCount(cursor.getString(cursor.getColumnIndex("down_count")));
        item.setUserAction(cursor.getString(cursor.getColumnIndex("user_action")));
        item.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
        item.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        item.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        item.setVerified(cursor.getInt(cursor.getColumnIndex("is_verified")));
        item.setAnonymous(cursor.getInt(cursor.getColumnIndex("is_anonymous")));
        item.setFollow(cursor.getInt(cursor.getColumnIndex("is_follow")));
        item.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
        item.setYesterdayRankFlag(cursor.getInt(cursor.getColumnIndex("last_day_rank")));
        item.setLastWeekRankFlag(cursor.getInt(cursor.getColumnIndex("last_week_rank")));
        item.setUserCityName(cursor.getString(cursor.getColumnIndex("user_city_name")));
        item.setUserCountryName(cursor.getString(cursor.getColumnIndex("user_country_name")));


        // When neither label slot qualifies, parseLabels returns null and setLabels is not called
        // at all.
        List<Label2> labelList = parseLabels(cursor, item);
        if (null != labelList) {
            item.setLabels(labelList);
        }

        // A GodComment is attached to every joke, even when has_god_comment is 0, in which case
        // JokePutResolver stored zeros and empty strings; callers must check the flag, not null.
        GodComment godComment = new GodComment();
        int hasGodComment = cursor.getInt(cursor.getColumnIndex("has_god_comment"));
        godComment.setGod(hasGodComment);
        godComment.setCommentId(cursor.getInt(cursor.getColumnIndex("god_comment_id")));
        godComment.setAccountId(cursor.getInt(cursor.getColumnIndex("god_comment_user_id")));
        godComment.setNickName(cursor.getString(cursor.getColumnIndex("god_comment_user_name")));
        // This column is written from getDisplayImage on put and read back here into the new-image
        // field.
        godComment.setUserImageNew(cursor.getString(cursor.getColumnIndex("god_comment_user_image")));
        godComment.setContent(cursor.getString(cursor.getColumnIndex("god_comment_content")));
        godComment.setLikeCount(cursor.getInt(cursor.getColumnIndex("god_comment_like_count")));
        item.setGodComment(godComment);


        // Slots are numbered from 1: a count of 3 reads the sub_media columns ending in _1, _2 and
        // _3. JokePutResolver caps the count at 9, the number of slots it writes.
        int subMediaCount = cursor.getInt(cursor.getColumnIndex("sub_media_count"));
        if (subMediaCount > 0) {
            try {
                List<JMedia> fenravoResources = new ArrayList<JMedia>();
                for (int i = 0; i < subMediaCount; i++) {
                    JMedia resource = new JMedia();
                    resource.setId(cursor.getInt(cursor.getColumnIndex("sub_media_id_" + String.valueOf(i + 1))));
                    resource.setSubType(cursor.getInt(cursor.getColumnIndex("sub_media_type_" + String.valueOf(i + 1))));
                    resource.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_media_title_" + String.valueOf(i + 1))));
                    resource.setMediaUrl(cursor.getString(cursor.getColumnIndex("sub_media_url_" + String.valueOf(i + 1))));
                    resource.setMediaPreviewUrl(cursor.getString(cursor.getColumnIndex("sub_media_preurl_" + String.valueOf(i + 1))));
                    resource.setMediaUrlNew(cursor.getString(cursor.getColumnIndex("sub_media_url_new_" + String.valueOf(i + 1))));
                    resource.setMediaPreviewUrlNew(cursor.getString(cursor.getColumnIndex("sub_media_preurl_new_" + String.valueOf(i + 1))));
                    resource.setMediaUrlMp4(cursor.getString(cursor.getColumnIndex("sub_media_url_mp4_" + String.valueOf(i + 1))));
                    fenravoResources.add(resource);
                }
                item.setFenravoResources(fenravoResources);
            } catch (Exception e) {
                Logger.e(e, "");
            }
        }
        return item;
    }

    /**
     * Each slot is accepted only with a positive id and a non-null name. JokePutResolver writes id
     * 0 into slot 2 for a one-label joke, so ids 4 and 0 give a one-element list. When neither
     * slot qualifies the method returns null rather than an empty list; the item argument is not
     * read.
     */
    private List<Label2> parseLabels(Cursor cursor, Joke item) {
        List<Label2> labelList = new ArrayList<>();
        final Label2 label1 = new Label2();
        final Label2 label2 = new Label2();
        int labelId1 = cursor.getInt(cursor.getColumnIndex("label_id_1"));
        String labelName1 = cursor.getString(cursor.getColumnIndex("label_name_1"));
        if (labelId1 > 0 && null != labelName1) {
            label1.setLabelId(labelId1);
            label1.setLabelName(labelName1);
            labelList.add(label1);
        }

        int labelId2 = cursor.getInt(cursor.getColumnIndex("label_id_2"));
        String labelName2 = cursor.getString(cursor.getColumnIndex("label_name_2"));

        if (labelId2 > 0 && null != labelName2) {
            // Re-reads the same columns already held in labelId2 and labelName2, so the stored
            // values equal the ones just checked.
            label2.setLabelId(cursor.getInt(cursor.getColumnIndex("label_id_2")));
            label2.setLabelName(cursor.getString(cursor.getColumnIndex("label_name_2")));
            labelList.add(label2);
        }

        if ((labelId1 > 0 && null != labelName1) || (labelId2 > 0 && null != labelName2)) {
            return labelList;
        }
        return null;
    }
}
