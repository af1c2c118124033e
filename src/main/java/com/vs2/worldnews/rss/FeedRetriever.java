/*
 * Turns a feed URL into a parsed ROME SyndFeed in one call, folding every failure into a null
 * result.
 */
package com.vs2.worldnews.rss;

import java.net.URL;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.SyndFeedInput;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.XmlReader;

/**
 * Fetches and parses an RSS or Atom feed.
 */
public class FeedRetriever {

    /**
     * The feed at url, or null when it can't be fetched or parsed.
     */
    public SyndFeed getMostRecentNews(String url) {
        // try-with-resources closes the reader whether the parse succeeds or throws.
        try (XmlReader reader = new XmlReader(new URL(url))) {
            return new SyndFeedInput().build(reader);
        } catch (Exception e) {
            // A malformed URL, a network failure and a parse error all end here without
            // distinction.
            return null;
        }
    }
}
