/*
 * Small stream helpers: quiet closing that ignores null and close errors, and a buffered copy that
 * reports the number of bytes moved.
 */
package com.zenbevio.secure.customize.tc58.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Close {@link InputStream}.
     * 
     * @param is
     */
    public static void closeQuietly(InputStream is) {
        closeQuietly((Closeable) is);
    }

    public static void closeQuietly(OutputStream os) {
        closeQuietly((Closeable) os);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            ;
        }

    }

    public static int copy(InputStream input, OutputStream output)
        throws IOException {
        long count = copyLarge(input, output);
        // A copy larger than Integer.MAX_VALUE bytes, such as 3 GiB, still completes but is
        // reported as -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output)
        throws IOException {
        // Reads in 4096-byte chunks until end of stream; a 10,000-byte file stream typically
        // yields reads of 4096, 4096 and 1808. Neither stream is closed here.
        byte[] buffer = new byte[1024 * 4];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
