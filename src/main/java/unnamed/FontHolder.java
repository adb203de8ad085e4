package unnamed;

import javax.microedition.lcdui.Font;

final class FontHolder
{
    private Object font;

    public FontHolder(int resId, byte[] data)
    {
        font = GraphicsPlatform.createFont(Resources.loadPngTinted(11, resId), data);
    }

    public FontHolder(int size)
    {
        this.font = Font.getFont(64, 0, size);
    }

    public final int measure()
    {
        GraphicsPlatform.setFont(this.font);
        return GraphicsPlatform.measureFont();
    }

    public final void drawText(ByteBuffer buf, int x, int y, int width, int height, int flags)
    {
        GraphicsPlatform.setFont(this.font);
        GraphicsPlatform.drawText(buf, x, y, width, height, flags);
    }
}
