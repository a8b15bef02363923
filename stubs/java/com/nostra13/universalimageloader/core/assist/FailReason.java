// Stand-in for Universal Image Loader's FailReason (com.nostra13.universalimageloader): why an image did not load.
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	/** The URI could not be read. */
	IO_ERROR,
	/** The data read is not an image. */
	DECODING_ERROR,
	OUT_OF_MEMORY
}
