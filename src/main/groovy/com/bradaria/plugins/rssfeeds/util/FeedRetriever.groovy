/*
 * Declares how feed text is fetched from a URL as a String.
 */
package com.bradaria.plugins.rssfeeds.util

public interface FeedRetriever {
    public String getRssFeed(String retrieveUrl)
}
