package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The param JSON of a video item (type 5), for example {"duration":"00:03:25.40"}.
 */
public class VideoParams {

    @SerializedName("duration")
    private String duration;

    public String getDuration() {
        return duration;
    }
}
