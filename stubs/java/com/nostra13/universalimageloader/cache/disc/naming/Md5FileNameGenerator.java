// Stand-in for Universal Image Loader's Md5FileNameGenerator (com.nostra13.universalimageloader): cache file names from image URIs.
package com.nostra13.universalimageloader.cache.disc.naming;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {
	/** The MD5 of the URI as a base-36 number. */
	public String generate(String imageUri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(Charset.forName("UTF-8")));
			return new BigInteger(1, md5).toString(36);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
