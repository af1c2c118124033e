/*
 * Stand-in for the SyndFeedInput of ROME for Android (com.google.code.rome.android.repackaged...,
 * not the real library, which is not available here). Hands the parsing on to rome:rome:1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;

/**
 * Only an XmlReader is accepted here; ROME's SyndFeedInput also builds from any Reader, a File or
 * a DOM document.
 */
public final class SyndFeedInput {

	/** Parses an RSS or Atom feed. */
	public SyndFeed build(XmlReader reader) throws IllegalArgumentException, FeedException {
		try {
			return new SyndFeed(new com.sun.syndication.io.SyndFeedInput().build(reader));
		} catch (com.sun.syndication.io.FeedException e) {
			throw new FeedException(e.getMessage(), e);
		}
	}
}
