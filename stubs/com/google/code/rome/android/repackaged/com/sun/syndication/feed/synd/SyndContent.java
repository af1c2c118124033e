/*
 * Stand-in for the SyndContent of ROME for Android (com.google.code.rome.android.repackaged...,
 * not the real library, which is not available here). Wraps rome:rome:1.0 content.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public final class SyndContent {

	private final com.sun.syndication.feed.synd.SyndContent mContent;

	SyndContent(com.sun.syndication.feed.synd.SyndContent content) {
		mContent = content;
	}

	public String getValue() {
		return mContent.getValue();
	}
}
