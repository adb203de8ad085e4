/*
 * Draws one image, or the part of it given by bounds, at a screen point. The constructor registers
 * each instance with Overlay, and draw places the image so that origin lands on position, clipped
 * to Overlay.screen.
 */
package unnamed;

public final class Camera
{
    static
    {
        new Point();
    }

    Point position;
    Point origin;
    Point2 worldPos;
    GameImage image;
    Rect bounds;
    boolean visible = true;
    boolean enabled = true;
    boolean underlay = false;

    private Rect clip;

    public Camera(GameImage img)
    {
        // With no image given, a 10 by 10 image is created so that bounds below has a size to
        // take.
        this.image = img == null ? Resources.createImage(10, 10) : img;
        this.clip = new Rect();
        this.worldPos = new Point2();
        this.position = new Point();
        this.bounds = new Rect();
        this.origin = new Point();
        this.bounds.setBounds(0, 0, this.image.image.getWidth(), this.image.image.getHeight());
        Overlay.register(this);
    }

    final void draw(GraphicsWrapper g)
    {
        if (!this.visible || this.image == null)
        {
            return;
        }

        // The clip starts at position minus origin with the size of bounds. If it overlaps the
        // screen, intersect shrinks it in place to the visible part; if not, draw outputs nothing.
        this.clip.setBounds(this.position.x - this.origin.x, this.position.y - this.origin.y, this.bounds.width, this.bounds.height);

        if (this.clip.intersect(Overlay.screen))
        {
            g.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
            // Subtracting bounds.x and bounds.y shifts the full image so only its bounds region
            // falls inside the clip; 20 is TOP|LEFT in MIDP.
            g.drawImage(this.image, this.position.x - this.origin.x - this.bounds.x, this.position.y - this.origin.y - this.bounds.y, 20);
        }
    }

    final void setImage(GameImage img)
    {
        this.image = img;
    }
}
