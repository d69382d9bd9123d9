/*
 * Maps a Joke to a row of the jokes table for StorIO puts: toContentValues flattens the joke into
 * fixed columns, and the update query finds an existing row by fenravo_id and tab_id.
 * DefaultPutResolver uses that where clause to choose between updating the row and inserting a new
 * one with the same values. Nested data is spread over numbered columns, two for labels and nine
 * for sub media. Unused god-comment and media slots are overwritten with zeros and empty strings,
 * so an update leaves nothing behind from what the row held before.
 */
package in.fenravo.data.db.joke;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.Joke;

public class JokePutResolver extends DefaultPutResolver {

    /**
     * StorIO hands the object over as Object; it must be a Joke, or the cast here and in the other
     * two mappers throws ClassCastException.
     */
    @Override
    protected ContentValues mapToContentValues(Object o) {
        return toContentValues((Joke) o);
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Object o) {
        return updateQuery((Joke) o);
    }

    @Override
    protected InsertQuery mapToInsertQuery(Object o) {
        return insertQuery((Joke) o);
    }


    /**
     * The insert needs no where clause, because the row content comes entirely from
     * toContentValues.
     */
    protected InsertQuery insertQuery(Joke joke) {
        return InsertQuery.builder()
                .table("jokes")
                .build();
    }

    /**
     * Rows are keyed by fenravo_id and tab_id together, so the same joke saved for two tabs stays as
     * two rows.
     */
    protected UpdateQuery updateQuery(Joke joke) {
        return UpdateQuery.builder()
                .table("jokes")
                .where("fenravo_id = ? AND tab_id = ? ")
                .whereArgs(joke.getFenravoIdValue(), joke.getTabId())
                .build();
    }

    /**
     * Builds the full column set used for both insert and update, and JokeGetResolver reads back
     * the same names.
     */
    protected ContentValues toContentValues(Joke joke) {
        ContentValues values = new ContentValues();
        values.put("fenravo_id", joke.getFenravoIdValue());
        values.put("tab_id", joke.getTabId());
        values.put("fenravo_type", joke.getFenravoType());
        values.put("author_id", joke.getAuthorId());
        values.put("author_name", joke.getAuthorName());
        // The display icon is stored here, not the raw field, and on read it is set as the author
        // icon.
        values.put("author_icon", joke.getDisplayAuthorIcon());
        values.put("author_icon_new", joke.getAuthorIconNew());
        values.put("title", joke.getTitle());
        values.put("summary", joke.getSummary());
        values.put("media_url", joke.getMediaUrl());
        values.put("media_url_new", joke.getMediaUrlNew());
        values.put("media_prew_url", joke.getMediaPreviewUrl());
        values.put("media_prew_url_new", joke.getMediaPreviewUrlNew());
        values.put("media_url_mp4", joke.getMediaUrlMp4());
        values.put("param", joke.getParam());
        values.put("comment_count", joke.getCommentCount());
        values.put("up_count", joke.getUpCount());
        values.put("down_count", joke.getDownCount());
        values.put("user_action", joke.getUserAction());
        values.put("share_url", joke.getShareUrl());
        values.put("width", joke.getWidth());
        values.put("height", joke.getHeight());
        values.put("create_time", joke.getCreateTime());
        values.put("publish_time", joke.getPublishTime());
        values.put("status", joke.getStatus());
        values.put("is_verified", joke.isVerified());
        values.put("is_anonymous", joke.isAnonymous());
        values.put("is_follow", joke.isFollow());
        values.put("play_count", joke.getPlayCount());
        values.put("last_day_rank", joke.getYesterdayRankFlag());
        values.put("last_week_rank", joke.getLastWeekRankFlag());
        values.put("user_city_name", joke.getUserCityName());
        values.put("user_country_name", joke.getUserCountryName());

        // With null or empty labels no label columns are put, so an update keeps the row's
        // previous labels and an insert gets the column defaults; beyond two, extra labels are not
        // stored.
        if (null != joke.getLabels()) {
            int size = joke.getLabels().size();
            if (size == 1) {
                values.put("label_id_1", joke.getLabels().get(0).getLabelId());
                values.put("label_name_1", joke.getLabels().get(0).getLabelName());
                // Slot 2 is cleared with id 0, which JokeGetResolver treats as no label.
                values.put("label_id_2", 0);
                values.put("label_name_2", "");
            } else if (size >= 2) {
                values.put("label_id_1", joke.getLabels().get(0).getLabelId());
                values.put("label_name_1", joke.getLabels().get(0).getLabelName());
                values.put("label_id_2", joke.getLabels().get(1).getLabelId());
                values.put("label_name_2", joke.getLabels().get(1).getLabelName());
            }
        }
        GodComment godComment = joke.getGodComment();
        // God-comment columns carry real values only when the flag is positive; otherwise all of
        // them are reset, so a joke that lost its god comment does not keep the old one on update.
        if (null != godComment && godComment.isGod() > 0) {
            values.put("has_god_comment", godComment.isGod());
            values.put("god_comment_id", godComment.getCommentId());
            values.put("god_comment_user_id", godComment.getAccountId());
            values.put("god_comment_user_name", godComment.getNickName());
            // Stores the display image, which JokeGetResolver reads back into the new-image field.
            values.put("god_comment_user_image", godComment.getDisplayImage());
            values.put("god_comment_content", godComment.getContent());
            values.put("god_comment_like_count", godComment.getLikeCount());
        } else {
            values.put("has_god_comment", 0);
            values.put("god_comment_id", 0);
            values.put("god_comment_user_id", 0);
            values.put("god_comment_user_name", "");
            values.put("god_comment_user_image", "");
            values.put("god_comment_content", "");
            values.put("god_comment_like_count", 0);
        }

        int count = 0;
        if (joke.getFenravoResources() != null && joke.getFenravoResources().size() > 0) {
            // Only nine media slots exist: 12 resources store a count of 9 and fill slots 1 to 9,
            // and the other three are not stored.
            count = Math.min(joke.getFenravoResources().size(), 9);
            values.put("sub_media_count", count);
            // An exception inside this loop is caught and ignored; columns already put stay in
            // values, and sub_media_count keeps the capped count.
            try {
                for (int i = 0; i < count; i++) {
                    values.put("sub_media_id_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getId());
                    values.put("sub_media_type_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getSubType());
                    values.put("sub_media_title_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getSubTitle());
                    values.put("sub_media_url_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getMediaUrl());
                    values.put("sub_media_preurl_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getMediaPreviewUrl());
                    values.put("sub_media_url_new_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getMediaUrlNew());
                    values.put("sub_media_preurl_new_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getMediaPreviewUrlNew());
                    values.put("sub_media_url_mp4_" + String.valueOf(i + 1), joke.getFenravoResources().get(i).getMediaUrlMp4());
                }
            } catch (Exception e) {
            }
        } else {
            values.put("sub_media_count", 0);
        }
        // clear the remaining sub media slots
        for (int i = count; i < 9; i++) {
            // Starting at count blanks only the unused slots: 3 resources fill slots 1 to 3 and
            // this loop blanks slots 4 to 9, while with no resources count stays 0 and all nine
            // are blanked.
            values.put("sub_media_id_" + String.valueOf(i + 1), 0);
            values.put("sub_media_type_" + String.valueOf(i + 1), 0);
            values.put("sub_media_title_" + String.valueOf(i + 1), "");
            values.put("sub_media_url_" + String.valueOf(i + 1), "");
            values.put("sub_media_preurl_" + String.valueOf(i + 1), "");
            values.put("sub_media_url_new_" + String.valueOf(i + 1), "");
            values.put("sub_media_preurl_new_" + String.valueOf(i + 1), "");
            values.put("sub_media_url_mp4_" + String.valueOf(i + 1), "");
        }
        return values;
    }
}
