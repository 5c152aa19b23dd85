/*
 * Reads each field from the story's JSON only when asked, using optString, so an absent key gives
 * an empty string instead of throwing. getFeedId is the one exception and returns null when the
 * key is absent.
 */
package com.altero.pugpigbolt.domain;

import org.json.JSONObject;

/**
 * A story in a feed; missing fields are empty
 */
public class Story {

    private final JSONObject json;

    /**
     * The story's position in its timeline, when it has one
     */
    public Integer indexInTimeline;

    public Story(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getFeedId() {
        // The null default lets callers tell an absent feed id apart from an empty one.
        return json.optString("feedId", null);
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSection() {
        return json.optString("section");
    }

    public String getAuthor() {
        return json.optString("author");
    }

    public String getLayout() {
        return json.optString("layout");
    }

    public String getOriginId() {
        return json.optString("originId");
    }
}
