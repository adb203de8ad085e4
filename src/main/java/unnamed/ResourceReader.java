/*
 * Loads a whole classpath resource into memory when constructed, then serves it like a stream:
 * read copies from the current position, skip moves that position, and close drops the data.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Reads one numbered resource ("/<id>" on the classpath).
final class ResourceReader {
    private byte[] data;
    private int pos;

    ResourceReader(int id) throws IOException {
        InputStream in = getClass().getResourceAsStream("/" + id);
        if (in == null) {
            throw new IOException("resource " + id);
        }
        // The buffer doubles whenever it is full, so read always has room; afterwards the data is
        // trimmed to the bytes actually read.
        byte[] buf = new byte[4096];
        int len = 0;
        try {
            int n;
            while ((n = in.read(buf, len, buf.length - len)) >= 0) {
                len += n;
                if (len == buf.length) {
                    byte[] grown = new byte[buf.length * 2];
                    System.arraycopy(buf, 0, grown, 0, len);
                    buf = grown;
                }
            }
        } finally {
            in.close();
        }
        data = new byte[len];
        System.arraycopy(buf, 0, data, 0, len);
    }

    final int length() {
        return data.length;
    }

    final int read(byte[] target, int offset, int length) {
        int n = Math.min(length, data.length - pos);
        if (n <= 0) {
            // At the end it returns -1 as an InputStream does, except that a zero-length request
            // still gives 0.
            return length == 0 ? 0 : -1;
        }
        System.arraycopy(data, pos, target, offset, n);
        pos += n;
        return n;
    }

    final void skip(long n) {
        // Negative counts are ignored and the position is clamped to the end of the data.
        pos = (int) Math.min(data.length, pos + Math.max(0L, n));
    }

    final void close() {
        data = new byte[0];
        pos = 0;
    }
}
