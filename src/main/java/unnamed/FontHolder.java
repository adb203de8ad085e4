/*
 * Holds one font and selects it on GraphicsPlatform before every measure or draw. The font is
 * either a bitmap font built from image 11, tinted with the given colour, plus a metrics table, or
 * a native MIDP font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

final class FontHolder
{
    private Object font;

    public FontHolder(int tint, byte[] metrics)
    {
        font = GraphicsPlatform.createFont(Resources.loadPngTinted(11, tint), metrics);
    }

    public FontHolder(int size)
    {
        // 64 is FACE_PROPORTIONAL and 0 is STYLE_PLAIN in MIDP Font.
        this.font = Font.getFont(64, 0, size);
    }

    public final int lineHeight()
    {
        GraphicsPlatform.setFont(this.font);
        return GraphicsPlatform.currentFontHeight();
    }

    public final void drawText(ByteBuffer buf, int offset, int length, int x, int y, int anchor)
    {
        GraphicsPlatform.setFont(this.font);
        GraphicsPlatform.drawText(buf, offset, length, x, y, anchor);
    }
}
