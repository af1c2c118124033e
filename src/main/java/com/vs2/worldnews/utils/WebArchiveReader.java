/*
 * Turns an XML web archive into a page shown in a WebView. readWebArchive parses the stream once
 * into the main resource's fields and a map of subresources keyed by URL. loadToWebView then
 * serves that data, so it must follow a successful read.
 */
package com.vs2.worldnews.utils;

import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a page saved by WebView.saveWebArchive in the XML web archive form:
 * an Archive root with mainResource and subresources, each ArchiveResource holding url,
 * mimeType, textEncoding and base64 data. loadToWebView shows the main resource and answers the
 * page's requests for saved subresources; onFinished is called when the page has loaded.
 */
public abstract class WebArchiveReader {
	private String mUrl, mMimeType, mEncoding;
	private byte[] mData;
	/**
	 * Keyed by each resource's url text. A repeated url keeps the last resource, and a resource
	 * without a url is stored under the empty string.
	 */
	private HashMap<String, Resource> mSubresources = new HashMap<String, Resource>();

	private static class Resource {
		String mimeType, encoding;
		byte[] data;
	}

	/** Called with the view once the archived page has finished loading. */
	public abstract void onFinished(WebView webView);

	/** Parses the archive and closes the stream. False when it has no readable main resource. */
	public boolean readWebArchive(InputStream is) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			Element main = firstResource(doc.getElementsByTagName("mainResource"));
			if (main == null) {
				return false;
			}
			mUrl = text(main, "url");
			mMimeType = text(main, "mimeType");
			mEncoding = text(main, "textEncoding");
			// Invalid base64 throws IllegalArgumentException, which the catch below turns into
			// false.
			mData = Base64.decode(text(main, "data"), Base64.DEFAULT);
			NodeList subs = doc.getElementsByTagName("subresources");
			if (subs.getLength() > 0) {
				NodeList list = ((Element) subs.item(0)).getElementsByTagName("ArchiveResource");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					Resource r = new Resource();
					r.mimeType = text(e, "mimeType");
					r.encoding = text(e, "textEncoding");
					r.data = Base64.decode(text(e, "data"), Base64.DEFAULT);
					mSubresources.put(text(e, "url"), r);
				}
			}
			// An archive whose main resource lacks a url counts as unreadable, even when its data
			// decoded.
			return mUrl.length() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// The stream is closed here on every path, so callers must not read from it
				// afterwards.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** Shows the main resource in webView; onFinished follows when it has loaded. */
	public void loadToWebView(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Resource r = mSubresources.get(url);
				if (r == null) {
					// Null lets the WebView load the request itself; only exact URL matches
					// against the archive are served from memory.
					return null;
				}
				// An empty textEncoding is passed as null rather than as an empty charset name.
				return new WebResourceResponse(r.mimeType, r.encoding.length() > 0 ? r.encoding : null,
						new ByteArrayInputStream(r.data));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onFinished(view);
			}
		});
		// The defaults cover archives that leave these fields empty. A charset name the platform
		// does not know makes new String throw, and the bytes are then read in the default
		// charset.
		String encoding = mEncoding.length() > 0 ? mEncoding : "UTF-8";
		String mime = mMimeType.length() > 0 ? mMimeType : "text/html";
		String html;
		try {
			html = new String(mData, encoding);
		} catch (Exception e) {
			html = new String(mData);
		}
		// The archive's own URL is both the base URL and the history URL, so relative references
		// in the page resolve to the absolute URLs stored as subresource keys.
		webView.loadDataWithBaseURL(mUrl, html, mime, encoding, mUrl);
	}

	private static Element firstResource(NodeList parents) {
		if (parents.getLength() == 0) {
			return null;
		}
		NodeList list = ((Element) parents.item(0)).getElementsByTagName("ArchiveResource");
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** Text of the first child element called name, or "" when there is none. */
	private static String text(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}
}
