/*
 * Holds the built-in feed choices and converts a time range in hours or days to milliseconds.
 */
package com.bradaria.plugins.rssfeeds.util

// Helper class for the Retrieve Events plugin class.
public class RetrieveEventsPluginHelper {


    /**
     * Maps each feed URL to its display name, and the LinkedHashMap keeps the listed order.
     */
    public static LinkedHashMap<String, String> RSS_FEEDS_BUILTIN = new LinkedHashMap<String, String>([
        'https://status.aws.amazon.com/rss/all.rss': 'AWS Status',
        'https://www.githubstatus.com/history.rss': 'GitHub Status',
        'https://status.pagerduty.com/history.rss': 'PagerDuty Status'
    ])

    /**
     * Copies the URLs once, in map order.
     */
    public static List<String> RSS_FEEDS_BUILTIN_VALUES = new ArrayList<String>(RSS_FEEDS_BUILTIN.keySet())


    // Convert specified time range to milliseconds.
    public static long timeRangeToMilliseconds(int timeRange, String timeUnit) {
        switch ( timeUnit ) {
            case "Hours":
                // The long literal keeps the product from overflowing int, so 2 Hours gives
                // 7200000.
                return timeRange * 3600000L
            case "Days":
                return timeRange * 86400000L
        }
        return null
    }
}
