// Stand-in for the unserved YouTube Data API v3 client: one thumbnail image and its size.
package com.google.api.services.youtube.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Thumbnail extends GenericJson {
    @Key
    private String url;

    @Key
    private Long height;

    @Key
    private Long width;

    public String getUrl() {
        return url;
    }

    public Long getHeight() {
        return height;
    }

    public Long getWidth() {
        return width;
    }
}
