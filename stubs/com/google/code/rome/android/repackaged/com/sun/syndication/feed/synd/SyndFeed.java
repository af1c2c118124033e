/*
 * Stand-in for the SyndFeed of ROME for Android (com.google.code.rome.android.repackaged..., not
 * the real library, which is not available here). Wraps a feed parsed by rome:rome:1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyndFeed {

	private final com.sun.syndication.feed.synd.SyndFeed mFeed;
	private final List<SyndEntry> mEntries;

	public SyndFeed(com.sun.syndication.feed.synd.SyndFeed feed) {
		mFeed = feed;
		List<SyndEntry> entries = new ArrayList<SyndEntry>();
		for (Object entry : feed.getEntries()) {
			entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
		}
		// The list is read-only and wrapped once, unlike ROME, whose getEntries list can be
		// changed in place.
		mEntries = Collections.unmodifiableList(entries);
	}

	public String getTitle() {
		return mFeed.getTitle();
	}

	public String getDescription() {
		return mFeed.getDescription();
	}

	/** The feed's image, or null when it has none. */
	public SyndImage getImage() {
		com.sun.syndication.feed.synd.SyndImage image = mFeed.getImage();
		return image == null ? null : new SyndImage(image);
	}

	public List<SyndEntry> getEntries() {
		return mEntries;
	}
}
