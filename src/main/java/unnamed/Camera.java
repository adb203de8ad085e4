package unnamed;

public final class Camera
{
    private static Rect sharedRect = new Rect();

    static
    {
        new Point();
    }

    Point position;
    Point origin;
    Point2 offset;
    SpriteFrame image;
    Rect bounds;
    boolean visible = true;
    boolean enabled = true;
    boolean dirty = false;

    private Rect clip;

    public Camera(SpriteFrame img)
    {
        this.image = img == null ? ResourceReader.loadImage(10, 10) : img;
        this.clip = new Rect();
        this.offset = new Point2();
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

        this.clip.setBounds(this.origin.x, this.origin.y, this.bounds.width, this.bounds.height);

        if (sharedRect.intersect(Overlay.screen))
        {
            g.setClip(this.position.x - this.clip.top, this.position.y - this.clip.left, this.bounds.width, this.bounds.height);
            g.drawImage(this.image, this.position.x - this.origin.x - this.bounds.top, this.position.y - this.origin.y - this.bounds.left, 20);
        }
    }

    final void setImage(SpriteFrame img)
    {
        this.image = img;
    }
}
