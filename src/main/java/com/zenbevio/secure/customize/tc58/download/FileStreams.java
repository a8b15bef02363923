package com.zenbevio.secure.customize.tc58.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStreams {

	/** Copies the stream into the file, replacing its content. The input stream is left open. */
	public static void writeToFile(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			StreamUtils.copyLarge(in, out);
			out.flush();
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
