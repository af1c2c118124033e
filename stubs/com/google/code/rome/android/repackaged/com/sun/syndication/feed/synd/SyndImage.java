/*
 * Stand-in for the SyndImage of ROME for Android (com.google.code.rome.android.repackaged..., not
 * the real library, which is not available here). Wraps a rome:rome:1.0 feed image.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public final class SyndImage {

	private final com.sun.syndication.feed.synd.SyndImage mImage;

	SyndImage(com.sun.syndication.feed.synd.SyndImage image) {
		mImage = image;
	}

	public String getUrl() {
		return mImage.getUrl();
	}
}
