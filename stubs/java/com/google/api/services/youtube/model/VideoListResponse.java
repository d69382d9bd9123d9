// Stand-in for the unserved YouTube Data API v3 client: the answer of videos.list.
package com.google.api.services.youtube.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class VideoListResponse extends GenericJson {
    @Key
    private List<Video> items;

    public List<Video> getItems() {
        return items;
    }
}
