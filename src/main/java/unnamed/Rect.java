/*
 * Axis-aligned rectangle that keeps endX = x + width and endY = y + height in step with every
 * change, so overlap tests compare edges without adding.
 */
package unnamed;

public final class Rect
{
    int y;
    int x;
    int endY;
    int endX;
    int width;
    int height;

    public Rect()
    {
        this.y = 0;
        this.x = 0;
        this.width = 0;
        this.height = 0;
        this.endY = 0;
        this.endX = 0;
    }

    final void setBounds(int x, int y, int w, int h)
    {
        this.y = y;
        this.x = x;
        this.width = w;
        this.height = h;
        this.endY = this.y + this.height;
        this.endX = this.x + this.width;
    }

    final void copyFrom(Rect other)
    {
        setBounds(other.x, other.y, other.width, other.height);
    }

    /**
     * abs true places the corner at x, y and false moves it by x, y; width and height stay the
     * same.
     */
    final void move(int x, int y, boolean abs)
    {
        if (abs)
        {
            this.y = y;
            this.x = x;
        }
        else
        {
            this.y += y;
            this.x += x;
        }

        this.endY = this.y + this.height;
        this.endX = this.x + this.width;
    }

    final boolean intersect(Rect other)
    {
        // Using >= makes touching edges count: x ranges 0 to 10 and 10 to 20 overlap with width 0.
        boolean xOverlap = this.endX >= other.x && this.x <= other.endX;
        boolean yOverlap = this.endY >= other.y && this.y <= other.endY;

        // On overlap this rectangle becomes the intersection; with no overlap it is left
        // unchanged.
        if (xOverlap && yOverlap)
        {
            this.y = this.y > other.y ? this.y : other.y;
            this.x = this.x > other.x ? this.x : other.x;
            this.endY = this.endY < other.endY ? this.endY : other.endY;
            this.endX = this.endX < other.endX ? this.endX : other.endX;
            this.width = this.endX - this.x;
            this.height = this.endY - this.y;
            return true;
        }
        else
        {
            return false;
        }
    }
}
