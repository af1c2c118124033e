/*
 * Stand-in for the SyndEnclosure of ROME for Android (com.google.code.rome.android.repackaged...,
 * not the real library, which is not available here). Wraps a rome:rome:1.0 enclosure.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public final class SyndEnclosure {

	private final com.sun.syndication.feed.synd.SyndEnclosure mEnclosure;

	SyndEnclosure(com.sun.syndication.feed.synd.SyndEnclosure enclosure) {
		mEnclosure = enclosure;
	}

	public String getUrl() {
		return mEnclosure.getUrl();
	}
}
