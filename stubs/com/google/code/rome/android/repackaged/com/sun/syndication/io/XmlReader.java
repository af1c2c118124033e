/*
 * Stand-in for the XmlReader of ROME for Android (com.google.code.rome.android.repackaged..., not
 * the real library, which is not available here). It is rome:rome:1.0's XmlReader: reads a URL
 * with the encoding its HTTP headers and XML prolog give.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import java.io.IOException;
import java.net.URL;

public class XmlReader extends com.sun.syndication.io.XmlReader {

	/**
	 * Only the URL constructor of ROME's XmlReader exists here.
	 */
	public XmlReader(URL url) throws IOException {
		super(url);
	}
}
