/*
 * Growable byte array used as a text buffer of one byte per char. Each char is stored as its low 8
 * bits and read back as 0-255, so only ISO-8859-1 text comes back unchanged. Appends grow the
 * backing array through ensure, and slice and copy return buffers with their own arrays.
 */
package unnamed;

final class ByteBuffer {
    private byte[] data;
    private int count;

    ByteBuffer(int capacity) {
        data = new byte[capacity > 0 ? capacity : 16];
    }

    ByteBuffer(String text) {
        this(text.length());
        append(text);
    }

    /**
     * Grows to at least size, or to double the current array when that is larger, so repeated
     * appends stay cheap; only the first count bytes are carried over.
     */
    private void ensure(int size) {
        if (size > data.length) {
            byte[] grown = new byte[Math.max(size, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, count);
            data = grown;
        }
    }

    final void append(ByteBuffer other) {
        ensure(count + other.count);
        System.arraycopy(other.data, 0, data, count, other.count);
        count += other.count;
    }

    final void append(String text) {
        int len = text.length();
        ensure(count + len);
        for (int i = 0; i < len; i++) {
            data[count++] = (byte) text.charAt(i);
        }
    }

    final void append(int value) {
        append(Integer.toString(value));
    }

    final char charAt(int index) {
        // An index out of range gives 0 instead of throwing, and the mask turns negative bytes
        // into 128-255.
        return index >= 0 && index < count ? (char) (data[index] & 255) : 0;
    }

    final int length() {
        return count;
    }

    final void setLength(int length) {
        // Growing zero-fills the new tail; shrinking only lowers count and leaves the old bytes in
        // the array.
        ensure(length);
        for (int i = count; i < length; i++) {
            data[i] = 0;
        }
        count = length;
    }

    final void setCharAt(int index, char c) {
        data[index] = (byte) c;
    }

    final ByteBuffer slice(int from, int to) {
        ByteBuffer part = new ByteBuffer(to - from);
        System.arraycopy(data, from, part.data, 0, to - from);
        part.count = to - from;
        return part;
    }

    final ByteBuffer copy() {
        return slice(0, count);
    }
}
