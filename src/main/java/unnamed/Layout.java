/*
 * Static layout tables shared by screens; isActive reports whether slot ids have been set.
 */
package unnamed;

public final class Layout
{
    static int[] slotIds;
    static Rect[] slotRects;
    static Rect[] barRects;
    static FontHolder layoutFont;
    static int barHeight;

    static final boolean isActive()
    {
        return slotIds != null;
    }
}
