// Stand-in for the unserved YouTube Data API v3 client: a video's thumbnails by size.
package com.google.api.services.youtube.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ThumbnailDetails extends GenericJson {
    @Key
    private Thumbnail medium;

    public Thumbnail getMedium() {
        return medium;
    }
}
