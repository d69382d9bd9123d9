/*
 * Maps a Facebook profile JSON object onto fields through Gson's @SerializedName keys, and builds
 * the request Bundle that names which fields to fetch. Properties.Builder collects field names
 * into a set, and build() passes the builder to the Properties constructor, which writes the
 * joined names once into its Bundle under "fields". AgeRange, Picture, PictureData and Location
 * are nested parts of the profile. Location has no annotations, so Gson reads its keys by field
 * name: id and name.
 */
package in.fenravo.social.entities;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.JsonUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Public profile of a Facebook user.
 * The fields to request are collected with {@link FbProfile.Properties.Builder}
 */
public class FbProfile {

    @SerializedName("verified")
    private boolean verified;

    @SerializedName("link")
    private String link;

    @SerializedName("id")
    private String id;

    /**
     * "age_range" maps to an AgeRange holding int min and max; when the key is absent the field
     * stays null.
     */
    @SerializedName("age_range")
    private AgeRange ageRange;

    @SerializedName("locale")
    private String locale;

    /**
     * The picture is nested two levels deep: Picture holds "data", and its PictureData holds "url"
     * and "is_silhouette".
     */
    @SerializedName("picture")
    private Picture picture;

    @SerializedName("name")
    private String name;

    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("email")
    private String email;

    @SerializedName("location")
    private Location location;

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getEmail() {
        return email;
    }

    public Picture getPicture() {
        return picture;
    }

    public static class Properties {

        /**
         * The Bundle is filled once, in the constructor, so later addField calls on the builder do
         * not change a Properties that is already built.
         */
        private final Bundle bundle = new Bundle();

        private Properties(Builder builder) {
            // The set's iterator is joined with "," as separator. Because the set is a HashSet,
            // names come out in hash order, not in the order addField was called.
            bundle.putString("fields", JsonUtils.joinIterator(builder.fields.iterator(), ","));
        }

        /**
         * @return Bundle holding the requested fields, joined by commas under the key "fields"
         */
        public Bundle getBundle() {
            return bundle;
        }

        public static class Builder {
            /**
             * A HashSet drops duplicates: addField("id"), addField("name"), addField("id") leaves
             * two names, so "id" is requested once.
             */
            Set<String> fields;

            public Builder() {
                fields = new HashSet<>();
            }

            /**
             * Returns the same builder so calls can be chained.
             */
            public Builder addField(String field) {
                fields.add(field);
                return this;
            }

            /**
             * Each build() makes a new Properties from the current set, so the builder can be
             * reused after further addField calls.
             */
            public Properties build() {
                return new FbProfile.Properties(this);
            }
        }
    }

    public static class AgeRange {
        @SerializedName("min")
        private int min;

        @SerializedName("max")
        private int max;

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        @Override
        public String toString() {
            return "AgeRange{" +
                    "min=" + min +
                    ", max=" + max +
                    '}';
        }
    }

    public class Location {
        private String id;
        private String name;

        @Override
        public String toString() {
            return "Location{" +
                    "mId='" + id + '\'' +
                    ", mName='" + name + '\'' +
                    '}';
        }
    }

    public class Picture {
        @SerializedName("data")
        private PictureData data;

        public PictureData getData() {
            return data;
        }

        @Override
        public String toString() {
            return "picture{" +
                    "data='" + data + '}';
        }
    }

    public class PictureData {

        @SerializedName("is_silhouette")
        private String isSilhouette;

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "data{" +
                    "is_silhouette='" + isSilhouette + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "FbProfile{" +
                "verified=" + verified +
                ", link='" + link + '\'' +
                ", id='" + id + '\'' +
                ", ageRange=" + ageRange +
                ", locale='" + locale + '\'' +
                ", picture=" + picture +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", timezone=" + timezone +
                ", email='" + email + '\'' +
                ", location=" + location +
                '}';
    }
}
