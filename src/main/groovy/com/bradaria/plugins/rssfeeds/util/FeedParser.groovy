/*
 * Declares the contract for turning a feed URL into log entries limited by a cutoff date and an
 * event count.
 */
package com.bradaria.plugins.rssfeeds.util

import java.text.ParseException

import javax.xml.parsers.ParserConfigurationException

import org.xml.sax.SAXException

public interface FeedParser {

    public List<String> parseRss(String url, Date timeframe, int limitEvents)
            throws ParserConfigurationException, MalformedURLException, IOException, SAXException, ParseException
}
