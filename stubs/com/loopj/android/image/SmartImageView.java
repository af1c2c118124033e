/*
 * Stand-in for com.loopj.android.image.SmartImageView (not the real library, which is not
 * available here). An ImageView whose setImageUrl loads the image off the UI thread.
 */
package com.loopj.android.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "SmartImageView");
		t.setDaemon(true);
		return t;
	});

	/** The last url asked for; a load finishing for an older one is dropped. */
	private volatile String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Downloads and shows the image at url; null or empty is ignored, failures keep the current image. */
	public void setImageUrl(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		mUrl = url;
		// No cache is kept, so every call downloads again, unlike the library's SmartImageView,
		// which caches loaded images in memory and on disk.
		LOADER.execute(() -> {
			final Bitmap bitmap = download(url);
			if (bitmap != null) {
				new Handler(Looper.getMainLooper()).post(() -> {
					if (url.equals(mUrl)) {
						setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
