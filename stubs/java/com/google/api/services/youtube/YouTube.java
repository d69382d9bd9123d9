// Stand-in for the unserved YouTube Data API v3 client (com.google.api.services.youtube), on the
// served google-api-client: videos().list(part) with key and id, a GET of youtube/v3/videos.
// The root URL is https://www.googleapis.com/ unless the system property fenravo.youtube.url
// names another.
package com.google.api.services.youtube;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.youtube.model.VideoListResponse;

public class YouTube extends AbstractGoogleJsonClient {
    public static final String DEFAULT_ROOT_URL = "https://www.googleapis.com/";
    public static final String SERVICE_PATH = "youtube/v3/";

    YouTube(Builder builder) {
        super(builder);
    }

    public Videos videos() {
        return new Videos();
    }

    public class Videos {

        public List list(String part) {
            return new List(part);
        }

        public class List extends AbstractGoogleJsonClientRequest<VideoListResponse> {
            @Key
            private String part;

            @Key
            private String id;

            @Key
            private String key;

            List(String part) {
                super(YouTube.this, "GET", "videos", null, VideoListResponse.class);
                this.part = part;
            }

            public List setId(String id) {
                this.id = id;
                return this;
            }

            public List setKey(String key) {
                this.key = key;
                return this;
            }
        }
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            super(transport, jsonFactory, System.getProperty("fenravo.youtube.url", DEFAULT_ROOT_URL),
                    SERVICE_PATH, initializer, false);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public YouTube build() {
            return new YouTube(this);
        }
    }
}
