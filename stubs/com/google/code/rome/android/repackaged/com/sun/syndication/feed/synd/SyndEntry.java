/*
 * Stand-in for the SyndEntry of ROME for Android (com.google.code.rome.android.repackaged..., not
 * the real library, which is not available here). Wraps an entry parsed by rome:rome:1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SyndEntry {

	private final com.sun.syndication.feed.synd.SyndEntry mEntry;

	SyndEntry(com.sun.syndication.feed.synd.SyndEntry entry) {
		mEntry = entry;
	}

	public String getTitle() {
		return mEntry.getTitle();
	}

	public String getLink() {
		return mEntry.getLink();
	}

	/** Null when the item has no date. */
	public Date getPublishedDate() {
		return mEntry.getPublishedDate();
	}

	/** Null when the item has no description. */
	public SyndContent getDescription() {
		com.sun.syndication.feed.synd.SyndContent content = mEntry.getDescription();
		return content == null ? null : new SyndContent(content);
	}

	/** The enclosures in feed order; empty when there are none. */
	public List<SyndEnclosure> getEnclosures() {
		// A new list is built on each call, so adding to it does not change the entry, unlike
		// ROME, whose getEnclosures list can be changed in place.
		List<SyndEnclosure> enclosures = new ArrayList<SyndEnclosure>();
		for (Object enclosure : mEntry.getEnclosures()) {
			enclosures.add(new SyndEnclosure((com.sun.syndication.feed.synd.SyndEnclosure) enclosure));
		}
		return enclosures;
	}
}
