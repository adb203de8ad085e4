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

    final void setBounds(int y, int x, int w, int h)
    {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.right = this.left + this.height;
        this.bottom = this.top + this.width;
    }

    final void copyFrom(Rect other)
    {
        setBounds(other.top, other.left, other.width, other.height);
    }

    final void move(int y, int x, boolean abs)
    {
        if (abs)
        {
            this.left = x;
            this.top = y;
        }
        else
        {
            this.left += x;
            this.top += y;
        }

        this.right = this.left + this.height;
        this.bottom = this.top + this.width;
    }

    final boolean intersect(Rect other)
    {
        boolean yOverlap = this.bottom >= other.top && this.top <= other.bottom;
        boolean xOverlap = this.right >= other.left && this.left <= other.right;

        if (yOverlap && xOverlap)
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
