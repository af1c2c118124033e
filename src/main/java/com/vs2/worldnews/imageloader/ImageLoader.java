/*
 * Loads remote icons into SmartImageViews from three tiers: a process-wide LruCache, files under
 * cacheDir/images named by the URL's hashCode, and the network. DisplayImage runs on the UI thread
 * and answers from memory at once. Otherwise it queues work on a shared pool of three daemon
 * threads. That work reads or downloads the file, decodes it subsampled, caches the bitmap and
 * posts it back to the main thread. mViews records the latest URL for each view, and a posted
 * result is applied only if it still matches that URL.
 */
package com.vs2.worldnews.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads list icons off the UI thread, keeping them in memory and as files in the app's cache
 * directory. An empty, "null" or missing URL leaves the view's own image.
 */
public class ImageLoader {
	/** Icons are decoded down to about this size in pixels. */
	private static final int REQUIRED_SIZE = 128;

	/**
	 * Budget in bytes: an eighth of the heap, capped at 8 MiB; e.g. a 64 MiB heap gives 8 MiB and
	 * a 32 MiB heap gives 4 MiB.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each bitmap by its pixel bytes to match the byte budget; e.g. a 128x128
			// ARGB_8888 bitmap has 512-byte rows, so it counts 65536.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** Shared by every loader, as each adapter makes its own. */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					// Marked as daemons, so these workers never keep the VM running on their own.
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Results are posted here because views may only be touched on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final File mCacheDir;
	/** The URL each view was last asked to show, so a recycled row never gets an old image. */
	private final Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
		// Each loader points at the same images directory, so files written by one loader are
		// found by all of them.
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	/** Called on the UI thread. */
	public void DisplayImage(final String url, final SmartImageView imageView) {
		// Removing the view's entry also means any pending load for it is dropped on arrival,
		// because url.equals(null) is false.
		if (url == null || url.length() == 0 || url.equals("null")) {
			mViews.remove(imageView);
			return;
		}
		// Recorded before the cache check, so a load still pending for an older URL no longer
		// matches and is ignored.
		mViews.put(imageView, url);
		Bitmap cached = sMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has since moved on, so the next request for this URL is
				// answered from memory.
				sMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread, where DisplayImage also writes mViews, so
						// the check sees the latest request.
						if (url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the memory cache shared by every loader, then deletes the cached files; if listFiles
	 * returns null, the deletion is skipped.
	 */
	public void clearCache() {
		sMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** From the file cache, else downloaded into it. Null when it can't be had or decoded. */
	private Bitmap getBitmap(String url) {
		// The file name is the URL's hashCode in decimal; e.g. a hash of -12345 names the file
		// "-12345".
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				con.disconnect();
			} catch (Exception e) {
				// A failed or partial download deletes its file, so a later call retries instead
				// of decoding a broken file.
				file.delete();
				return null;
			}
		}
		// An existing file, even one from an earlier run, is decoded without a new download.
		return decodeFile(file);
	}

	private static Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// Doubles the scale while both sides stay at least REQUIRED_SIZE after the next halving;
		// e.g. 1000x600 stops at scale 4, which decodes to 250x150. An unreadable file reports -1
		// sizes, so the loop is skipped and the decode returns null.
		while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE
				&& bounds.outHeight / (scale * 2) >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
