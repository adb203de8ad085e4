/*
 * Integer 2D point: move either sets it or offsets it, copyFrom does the same with another point's
 * coordinates, and dot returns the integer dot product.
 */
package unnamed;

public final class Point
{
    int x;
    int y;

    public Point()
    {
        this.x = 0;
        this.y = 0;
    }

    final void move(int x, int y, boolean abs)
    {
        if (abs)
        {
            this.x = x;
            this.y = y;
        }
        else
        {
            this.x += x;
            this.y += y;
        }
    }

    final void copyFrom(Point p, boolean abs)
    {
        move(p.x, p.y, abs);
    }

    final int dot(Point p)
    {
        return this.x * p.x + this.y * p.y;
    }
}
