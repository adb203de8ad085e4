/*
 * Platform layer over MIDP: it parses a numbered text table into byte arrays, wraps images, draws
 * text with a system Font or a bitmap font sheet, word-wraps text into line offsets, and keeps one
 * record store per numeric id. createGraphics must run before drawText, which draws on the wrapper
 * it stores. setFont chooses the font path that charWidth, wrapText and drawText all follow. Text
 * moves between the table and ByteBuffers one byte per char.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Platform layer: images, text table, fonts and text drawing, record store.
public final class GraphicsPlatform {
    private static SDKMIDlet midlet;
    private static GraphicsWrapper target;
    private static byte[][] texts = new byte[0][];
    private static Font systemFont;
    private static Image fontSheet;
    private static int fontHeight;
    private static byte[] glyphWidths;
    private static short[] glyphX;
    private static char[] chars = new char[256];

    public static void initialize(SDKMIDlet app) {
        midlet = app;
    }

    static GraphicsWrapper createGraphics() {
        target = new GraphicsWrapper();
        return target;
    }

    // Text table: lines "<id>\t<text>" (ISO-8859-1, '\n' ends a line, '\r' ignored, other lines skipped).
    static void setup(byte[] data) {
        // The table starts with 256 slots and grows to id + 1 for a larger id, so ids index it
        // directly. Example: the line "12\tHello\r\n" stores the 5 bytes of Hello at index 12.
        // Lines without leading digits and a tab are skipped, and a repeated id replaces the
        // earlier text.
        texts = new byte[256][];
        int pos = 0;
        while (pos < data.length) {
            int end = pos;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            // next is fixed before the '\r' is dropped, so the following line begins after the
            // '\n'.
            int next = end + 1;
            if (end > pos && data[end - 1] == '\r') {
                end--;
            }
            int id = 0;
            int i = pos;
            while (i < end && data[i] >= '0' && data[i] <= '9') {
                id = id * 10 + data[i++] - '0';
            }
            if (i > pos && i < end && data[i] == '\t') {
                if (id >= texts.length) {
                    byte[][] grown = new byte[id + 1][];
                    System.arraycopy(texts, 0, grown, 0, texts.length);
                    texts = grown;
                }
                texts[id] = new byte[end - i - 1];
                System.arraycopy(data, i + 1, texts[id], 0, end - i - 1);
            }
            pos = next;
        }
    }

    // The whole table is loaded by setup(byte[]); sections need no work.
    static void setup(int section) {
    }

    static void beginSection(int section) {
    }

    static void endSection(int section) {
    }

    static ByteBuffer load(int textId, ByteBuffer dst) {
        // Unknown or out-of-range ids give null, which leaves dst empty; dst is reused and its old
        // contents are overwritten.
        byte[] text = textId >= 0 && textId < texts.length ? texts[textId] : null;
        if (dst == null) {
            dst = new ByteBuffer(text != null ? text.length : 16);
        }
        dst.setLength(0);
        if (text != null) {
            dst.setLength(text.length);
            for (int i = 0; i < text.length; i++) {
                dst.setCharAt(i, (char) (text[i] & 255));
            }
        }
        return dst;
    }

    static GameImage createImage(byte[] data, int offset, int length) {
        return new GameImage(Image.createImage(data, offset, length));
    }

    static GameImage createImage(int width, int height) {
        return new GameImage(Image.createImage(width, height));
    }

    static GameImage createImage(int[] argb, int width, int height, int flags) {
        return new GameImage(Image.createRGBImage(argb, width, height, (flags & 256) != 0));
    }

    // Bitmap font: sheet = one row of glyphs for chars 0x20 upward, metrics = [height, width of each glyph].
    static Object createFont(GameImage sheet, byte[] metrics) {
        // x[i] is the left edge of glyph i on the sheet, the sum of the widths before it. Example:
        // metrics {10, 4, 6, 5} gives x {0, 4, 10}.
        short[] x = new short[metrics.length - 1];
        for (int i = 1; i < x.length; i++) {
            x[i] = (short) (x[i - 1] + (metrics[i] & 255));
        }
        return new Object[] {sheet.image, metrics, x};
    }

    static void setFont(Object font) {
        if (font instanceof Font) {
            systemFont = (Font) font;
        } else {
            Object[] parts = (Object[]) font;
            systemFont = null;
            fontSheet = (Image) parts[0];
            glyphWidths = (byte[]) parts[1];
            glyphX = (short[]) parts[2];
            fontHeight = glyphWidths[0] & 255;
        }
    }

    static int currentFontHeight() {
        return systemFont != null ? systemFont.getHeight() : fontHeight;
    }

    private static int charWidth(char c) {
        if (systemFont != null) {
            return systemFont.charWidth(c);
        }
        int index = c - 32;
        // Characters outside the sheet take the width of glyph 0, the space.
        return index >= 0 && index < glyphX.length ? glyphWidths[index + 1] & 255 : glyphWidths[1] & 255;
    }

    static void drawText(ByteBuffer text, int offset, int length, int x, int y, int anchor) {
        Graphics g = target.graphics;
        if (chars.length < length) {
            chars = new char[length];
        }
        for (int i = 0; i < length; i++) {
            chars[i] = text.charAt(offset + i);
        }
        if (systemFont != null) {
            g.setFont(systemFont);
            g.drawChars(chars, 0, length, x, y, anchor);
            return;
        }
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += charWidth(chars[i]);
        }
        // The bitmap path applies the anchor by hand from the width measured above; BOTTOM and
        // BASELINE both lift the text by the full font height.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= fontHeight;
        }
        for (int i = 0; i < length; i++) {
            int index = chars[i] - 32;
            int w = charWidth(chars[i]);
            // Index 0 (space) and characters past the sheet draw nothing but still move x on by
            // their width.
            if (index > 0 && index < glyphX.length) {
                g.drawRegion(fontSheet, glyphX[index], 0, w, fontHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += w;
        }
    }

    // Word-wraps text to maxWidth: lines[0] = line count, lines[1..] = line start offsets; sep = hard break.
    static void wrapText(ByteBuffer text, short[] lines, int maxWidth, short sep) {
        // Each pass records where a line starts and scans to a hard break, a width overflow or the
        // end of the text; once lines is full, the rest of the text is not recorded.
        int length = text.length();
        int count = 0;
        int pos = 0;
        while (pos < length && count < lines.length - 1) {
            lines[++count] = (short) pos;
            int width = 0;
            int lastBreak = -1;
            int i = pos;
            while (i < length) {
                char c = text.charAt(i);
                // A hard break ends the line after the separator and skips the spaces after it;
                // the separator stays in this line's range for drawLines to trim.
                if (c == sep) {
                    for (i++; i < length && text.charAt(i) == ' '; i++) {
                    }
                    break;
                }
                int w = charWidth(c);
                // i > pos forces at least one character onto each line, so a glyph wider than
                // maxWidth cannot stall the loop.
                if (width + w > maxWidth && i > pos) {
                    if (c == ' ') {
                        i++;
                    } else if (lastBreak > pos) {
                        i = lastBreak;
                    }
                    break;
                }
                if (c == ' ') {
                    lastBreak = i + 1;
                }
                width += w;
                i++;
            }
            pos = i;
        }
        lines[0] = (short) count;
    }

    // Draws wrapped lines firstLine..firstLine+count-1 (1-based), one font height apart.
    static void drawLines(ByteBuffer text, short[] lines, int firstLine, int count, int x, int y, int anchor) {
        int height = currentFontHeight();
        // Lines before 1 or past lines[0] are skipped, yet y still counts from firstLine, so the
        // lines shown keep their rows.
        for (int line = Math.max(firstLine, 1); line < firstLine + count && line <= lines[0]; line++) {
            int start = lines[line];
            int end = line < lines[0] ? lines[line + 1] : text.length();
            // Trailing '|' and spaces are trimmed so break markers and padding are not drawn.
            while (end > start && (text.charAt(end - 1) == '|' || text.charAt(end - 1) == ' ')) {
                end--;
            }
            drawText(text, start, end - start, x, y + (line - firstLine) * height, anchor);
        }
    }

    static void store(int id, byte[] data) throws RecordStoreException {
        // Each id has its own store, named "r" plus the id, holding one record that is overwritten
        // in place or added when the store is empty.
        RecordStore rs = RecordStore.openRecordStore("r" + id, true);
        try {
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    static byte[] read(int id) {
        // A missing store gives null without opening it; any store error also gives null.
        if (!isPresent(id)) {
            return null;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("r" + id, false);
            try {
                return rs.getNumRecords() > 0 ? rs.enumerateRecords(null, null, false).nextRecord() : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    static void delete(int id) throws RecordStoreException {
        if (isPresent(id)) {
            RecordStore.deleteRecordStore("r" + id);
        }
    }

    static boolean isPresent(int id) {
        // listRecordStores returns null when the suite has no stores, which counts as absent.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("r" + id)) {
                return true;
            }
        }
        return false;
    }
}
