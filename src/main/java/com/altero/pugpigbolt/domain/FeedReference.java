/*
 * Holds the immutable id, title and cost of one entry in feeds.json, as App.loadFeeds reads them;
 * App.getFeedByFeedId matches on id.
 */
package com.altero.pugpigbolt.domain;

/**
 * A feed that the app ships
 */
public class FeedReference {

    public final String id;
    public final String title;
    public final String cost;

    public FeedReference(String id, String title, String cost) {
        this.id = id;
        this.title = title;
        this.cost = cost;
    }
}
