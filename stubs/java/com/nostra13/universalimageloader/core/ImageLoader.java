// Stand-in for the project's customised Universal Image Loader (com.nostra13.universalimageloader): loads image URIs into ImageViews off the main thread.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoader {
	private static ImageLoader instance;

	private ExecutorService executor;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The URI each view waits for; a load whose view has moved on is dropped. Used on the main thread. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** The first configuration wins; later calls are ignored. */
	public synchronized void init(ImageLoaderConfiguration config) {
		if (executor != null) {
			return;
		}
		final int priority = config.threadPriority;
		BlockingQueue<Runnable> queue = config.processingType == QueueProcessingType.LIFO
				? new LinkedBlockingDeque<Runnable>() {
					@Override
					public boolean offer(Runnable r) {
						return offerFirst(r);
					}
				}
				: new LinkedBlockingQueue<Runnable>();
		executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize, 0L, TimeUnit.MILLISECONDS,
				queue, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "uil-stand-in");
						t.setPriority(priority);
						t.setDaemon(true);
						return t;
					}
				});
	}

	/**
	 * Shows the image at uri in view: the empty-URI image for a missing uri, the memory-cached
	 * bitmap, or the loading image until the bitmap is read off the main thread (the fail image if
	 * it cannot be). The listener gets position back with the bitmap.
	 */
	public void displayImage(final String uri, final ImageView view, final DisplayImageOptions options,
			final ImageLoadingListener listener, final int position) {
		if (executor == null) {
			init(new ImageLoaderConfiguration.Builder(view.getContext()).build());
		}
		pending.remove(view);
		if (listener != null) {
			listener.onLoadingStarted(uri, view);
		}
		if (uri == null || uri.length() == 0) {
			if (options.imageForEmptyUri != 0) {
				view.setImageResource(options.imageForEmptyUri);
			}
			if (listener != null) {
				listener.onLoadingComplete(uri, view, null, position);
			}
			return;
		}
		Bitmap cached = options.cacheInMemory ? memoryCache.get(uri) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoadingComplete(uri, view, cached, position);
			}
			return;
		}
		if (options.imageOnLoading != 0) {
			view.setImageResource(options.imageOnLoading);
		}
		pending.put(view, uri);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				FailReason reason = null;
				try {
					bitmap = load(uri);
					if (bitmap == null) {
						reason = FailReason.DECODING_ERROR;
					}
				} catch (IOException e) {
					reason = FailReason.IO_ERROR;
				} catch (OutOfMemoryError e) {
					reason = FailReason.OUT_OF_MEMORY;
				}
				final Bitmap result = bitmap;
				final FailReason failReason = reason;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(view))) {
							if (listener != null) {
								listener.onLoadingCancelled(uri, view);
							}
							return;
						}
						pending.remove(view);
						if (result != null) {
							if (options.cacheInMemory) {
								memoryCache.put(uri, result);
							}
							view.setImageBitmap(result);
							if (listener != null) {
								listener.onLoadingComplete(uri, view, result, position);
							}
						} else {
							if (options.imageOnFail != 0) {
								view.setImageResource(options.imageOnFail);
							}
							if (listener != null) {
								listener.onLoadingFailed(uri, view, failReason);
							}
						}
					}
				});
			}
		});
	}

	/** Drops the pending load of that view, so it will not be set. */
	public void CancelDisplay(ImageView view) {
		pending.remove(view);
	}

	private static Bitmap load(String uri) throws IOException {
		URLConnection conn = new URL(uri).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
