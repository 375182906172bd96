/*
 * Fetches a feed's raw text by reading the whole content at the given URL.
 */
package com.bradaria.plugins.rssfeeds.util

// Retrieve RSS data from URL.
public class RetrieveRssFeed implements FeedRetriever {
    @Override
    String getRssFeed(String userRssUrl) {
        URL rssUrl = new URL(userRssUrl)
        return rssUrl.text
    }
}
