package unnamed;

public final class Rect
{
    int left;
    int top;
    int right;
    int bottom;
    int width;
    int height;

    public Rect()
    {
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.right = 0;
        this.bottom = 0;
    }

    final void setBounds(int x, int y, int w, int h)
    {
        this.left = y;
        this.top = x;
        this.width = w;
        this.height = h;
        this.right = this.left + this.height;
        this.bottom = this.top + this.width;
    }

    final void copyFrom(Rect other)
    {
        setBounds(other.top, other.left, other.width, other.height);
    }

    final void move(int x, int y, boolean abs)
    {
        if (abs)
        {
            this.left = y;
            this.top = x;
        }
        else
        {
            this.left += y;
            this.top += x;
        }

        this.right = this.left + this.height;
        this.bottom = this.top + this.width;
    }

    final boolean intersect(Rect other)
    {
        boolean xOverlap = this.bottom >= other.top && this.top <= other.bottom;
        boolean yOverlap = this.right >= other.left && this.left <= other.right;

        if (xOverlap && yOverlap)
        {
            this.left = this.left > other.left ? this.left : other.left;
            this.top = this.top > other.top ? this.top : other.top;
            this.right = this.right < other.right ? this.right : other.right;
            this.bottom = this.bottom < other.bottom ? this.bottom : other.bottom;
            this.width = this.bottom - this.top;
            this.height = this.right - this.left;
            return true;
        }
        else
        {
            return false;
        }
    }
}
