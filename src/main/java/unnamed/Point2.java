package unnamed;

public final class Point2
{
    int x;
    int y;
    int angle;

    public Point2()
    {
        this.x = 0;
        this.y = 0;
        this.angle = 0;
    }
}
