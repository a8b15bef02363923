// Stand-in for Universal Image Loader's ImageLoaderConfiguration (com.nostra13.universalimageloader): loader threads and queue order.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class ImageLoaderConfiguration {
	final int threadPriority;
	final int threadPoolSize;
	final QueueProcessingType processingType;

	private ImageLoaderConfiguration(Builder b) {
		threadPriority = b.threadPriority;
		threadPoolSize = b.threadPoolSize;
		processingType = b.processingType;
	}

	public static class Builder {
		private int threadPriority = Thread.NORM_PRIORITY - 1;
		private int threadPoolSize = 3;
		private QueueProcessingType processingType = QueueProcessingType.FIFO;

		public Builder(Context context) {
		}

		public Builder threadPriority(int priority) {
			threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
			return this;
		}

		public Builder threadPoolSize(int size) {
			threadPoolSize = Math.max(1, size);
			return this;
		}

		/** Stored only: this stand-in keeps no disc cache. */
		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			processingType = type;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
