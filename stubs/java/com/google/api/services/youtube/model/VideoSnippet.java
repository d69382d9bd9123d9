// Stand-in for the unserved YouTube Data API v3 client: a video's title and thumbnails.
package com.google.api.services.youtube.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class VideoSnippet extends GenericJson {
    @Key
    private String title;

    @Key
    private ThumbnailDetails thumbnails;

    public String getTitle() {
        return title;
    }

    public ThumbnailDetails getThumbnails() {
        return thumbnails;
    }
}
