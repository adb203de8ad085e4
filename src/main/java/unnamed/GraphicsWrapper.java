/*
 * Forwards drawing calls to the MIDP Graphics supplied by setGraphics. The field starts null, so
 * setGraphics must run before any other method; GameCanvas.paint sets it on each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsWrapper
{
    public Graphics graphics;

    // Wraps native MIDP graphics for custom drawing.
    GraphicsWrapper()
    {
    }

    /**
     * Any object that is not a MIDP Graphics makes this cast throw ClassCastException.
     */
    public final void setGraphics(Object g)
    {
        this.graphics = (Graphics) g;
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        this.graphics.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
    {
        this.graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public final void setClip(int x, int y, int w, int h)
    {
        this.graphics.setClip(x, y, w, h);
    }

    public final void setColor(int color)
    {
        this.graphics.setColor(color);
    }

    public final void translate(int x, int y)
    {
        this.graphics.translate(x, y);
    }

    public final void drawImage(GameImage img, int x, int y, int anchor)
    {
        // Draws the MIDP Image held inside the GameImage; anchor takes MIDP Graphics anchor bits.
        this.graphics.drawImage(img.image, x, y, anchor);
    }
}
