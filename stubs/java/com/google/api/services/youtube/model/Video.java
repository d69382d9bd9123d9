// Stand-in for the unserved YouTube Data API v3 client: one video of a videos.list answer.
package com.google.api.services.youtube.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Video extends GenericJson {
    @Key
    private VideoSnippet snippet;

    public VideoSnippet getSnippet() {
        return snippet;
    }
}
