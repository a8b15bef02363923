// Stand-in for Universal Image Loader's QueueProcessingType (com.nostra13.universalimageloader): order of pending loads.
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
	FIFO, LIFO
}
