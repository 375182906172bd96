/*
 * Fetches a feed's raw text through a FeedRetriever, defaulting to RetrieveRssFeed, parses it with
 * XmlSlurper and keeps the channel items published after the cutoff. Each kept item becomes a map
 * of title, publication date and a plain-text description, with HTML descriptions stripped by
 * Jsoup. Two summary strings are then inserted at the front, so the returned list holds strings
 * followed by maps.
 */
package com.bradaria.plugins.rssfeeds.util

import groovy.xml.XmlSlurper
import groovy.xml.slurpersupport.GPathResult

import java.text.ParseException
import java.text.SimpleDateFormat

import javax.xml.parsers.ParserConfigurationException

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Safelist
import org.xml.sax.SAXException

public class ParseRssFeed implements FeedParser{
    FeedRetriever feedRetriever
    @Override
    public List parseRss (String url, Date timeframe, int limitEvents)
            throws ParserConfigurationException, MalformedURLException, IOException, SAXException, ParseException{

        //initialise parameters
        List eventLog = new ArrayList()
        // Every item's pubDate is parsed with this pattern, and a mismatch throws ParseException
        // out of parseRss. Day and month names are English, whatever the JVM's default locale.
        SimpleDateFormat rssDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)

        //format for Jsoup HTML cleaner
        Document.OutputSettings jsoupOutputSettings = new Document.OutputSettings()
        jsoupOutputSettings.prettyPrint(false) //makes html() preserve linebreaks and spacing

        // The retriever is created only when unset, so one assigned beforehand is used.
        if(!feedRetriever) {
            feedRetriever = new RetrieveRssFeed()
        }
        String rawRssFeed =  feedRetriever.getRssFeed(url)
        GPathResult parsedFeed = new XmlSlurper()
                .parseText(rawRssFeed)

        // Take the count of the ones we want from the beginning.
        // Limit applies only to the events in the Time Range:
        def relevantEntries = parsedFeed.channel.item.findAll {rssDateFormat.parse(it.pubDate.text()).after(timeframe)}
        // This is counted before the limit, so the header reports all matches: with 7 items in
        // range and a limit of 3, three maps are returned but the count says 7.
        int totalEntries = relevantEntries.size()
        if (limitEvents != 0) { //zero = no limit
            relevantEntries = relevantEntries.take(limitEvents)
        }

        //create a Map for each event, put data into log String
        relevantEntries.each { def entry ->

            //create a map with fields for this entry
            Map events = new HashMap()

            String parsedDesc = null

            events.put("Event Title", entry.title.text().trim())
            events.put("Published Date", entry.pubDate.text().trim())

            // <small> and <p> headers within 'description' require some cleaning:
            String descText = entry.description.text().trim()
            // Remove spaces after carriage return, and then remove carriage returns.
            descText = descText.replaceAll(/\n\s+/, "").replaceAll(/\n/, "")

            //process HTML
            if(descText.startsWith("<p>") || descText.startsWith("<small>")){
                // Only descriptions starting with <p> or <small> go through Jsoup; other text is
                // kept as it is apart from trimming.
                Document descTextHtml = Jsoup.parse(descText)
                descTextHtml.outputSettings(jsoupOutputSettings)
                //replace components we want as linebreaks with "\n":
                descTextHtml.select("p").before("\\n")
                // A literal backslash-n marker is inserted rather than a newline; it survives
                // html() and is turned into a real newline afterwards.
                descTextHtml.select("br").before("\\n")
                descTextHtml.select("small").before("\\n")

                //parse from HTML into String, then make \n into linebreaks:
                String descTextString = descTextHtml.html().replaceAll(/\\n/, "\n")

                //Removes HTML tags and fixes HTML entities, e.g. converts '&#39;' to apostrophes.
                parsedDesc = Jsoup.clean(descTextString, "", Safelist.none(), jsoupOutputSettings)

            } else { parsedDesc = descText }

            //return Description value to normal
            parsedDesc = parsedDesc.trim()

            events.put("Event Description", parsedDesc)

            //add it to the execution log:
            eventLog.add(events)

        }

        //add url and timeframe info:
        eventLog.add(0, "Fetched from $url".toString())
        // Inserting at 0 and then at 1 places the URL line first and the count line second, ahead
        // of every event map.
        eventLog.add(1, "Events found in specified time range: $totalEntries".toString())

        return eventLog
    }

}
