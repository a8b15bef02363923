package com.zenbevio.secure.customize.tc58.download;

public class DensityUtils {

	/** Converts a pixel size to sp for TextView.setTextSize. */
	public static float pxToSp(float px, float scaledDensity) {
		return px / scaledDensity;
	}
}
