/*
 * A Robolectric shadow for WebView. It keeps the real saveWebArchive call and then writes an XML
 * archive of the shown page to the given file. It also makes getUrl fail off the main thread. The
 * file holds only a main resource, which WebArchiveReader reads back with no subresources.
 */
package com.vs2.worldnews.news;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The renderer's part of WebView.saveWebArchive, which Robolectric's WebView lacks (there the
 * call checks its thread and writes nothing): after the host's own call it writes the page it
 * shows as a legacy XML web archive. getUrl, too, throws off the WebView's thread, as on a device.
 */
@Implements(WebView.class)
public class ArchivingWebView extends ShadowWebView {

	@RealObject
	private WebView real;

	@Implementation
	protected String getUrl() {
		// Code that reads the URL from a worker thread therefore fails in tests too.
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException("A WebView method was called on thread " + Thread.currentThread().getName());
		return super.getUrl();
	}

	@Implementation
	protected void saveWebArchive(String filename) {
		// The direct reflector runs WebView's own method instead of this shadow, which would
		// otherwise call itself.
		reflector(WebViewReflector.class, real).saveWebArchive(filename);
		try {
			writeArchive(filename, getUrl(), "<html><body><p>Saved copy of " + getUrl() + "</p></body></html>");
		} catch (IOException e) {
			// Wrapped because saveWebArchive declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/** A web archive with one main resource, the form utils/WebArchiveReader reads. */
	static void writeArchive(String filename, String url, String html) throws IOException {
		// java.util.Base64 writes no line breaks, a form the reader's Android decoder accepts.
		String data = Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Archive><mainResource><ArchiveResource><url>"
				+ url + "</url><mimeType>text/html</mimeType><textEncoding>UTF-8</textEncoding><data>"
				+ data + "</data></ArchiveResource></mainResource></Archive>";
		try (FileOutputStream out = new FileOutputStream(filename)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	@ForType(WebView.class)
	interface WebViewReflector {
		@Direct
		void saveWebArchive(String filename);
	}
}
