/*
 * Mutable x, y, z integer point, all 0 when created.
 */
package unnamed;

public final class Point2
{
    int x;
    int y;
    int z;

    public Point2()
    {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }
}
