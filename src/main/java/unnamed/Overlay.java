/*
 * Keeps registered sprites sorted by world depth and draws them in two passes. update projects
 * each sprite's world position to the screen through GameHud and sorts in the same loop. render
 * then draws underlay sprites before the rest and resets the clip to the map size.
 */
package unnamed;

public final class Overlay
{
    static Rect screen = new Rect();

    private static Camera[] sprites = new Camera[32];

    private static int count;

    static final void register(Camera sprite)
    {
        // The list doubles when full; sprites are never removed.
        if (count == sprites.length)
        {
            Camera[] grown = new Camera[count * 2];
            System.arraycopy(sprites, 0, grown, 0, count);
            sprites = grown;
        }
        sprites[count++] = sprite;
    }

    static final void update()
    {
        for (int i = 0; i < count; i++)
        {
            Camera sprite = sprites[i];
            GameHud.toScreenPos(sprite.worldPos, sprite.position);
            // keep back-to-front order by depth (downfield)
            for (int j = i; j > 0 && sprites[j - 1].worldPos.z > sprite.worldPos.z; j--)
            {
                sprites[j] = sprites[j - 1];
                sprites[j - 1] = sprite;
            }
        }
    }

    static final void render(GraphicsWrapper g)
    {
        screen.setBounds(0, 0, GameHud.mapRect.width, GameHud.mapRect.height);
        for (int i = 0; i < count; i++)
        {
            if (sprites[i].underlay)
            {
                sprites[i].draw(g);
            }
        }
        for (int i = 0; i < count; i++)
        {
            if (!sprites[i].underlay)
            {
                sprites[i].draw(g);
            }
        }
        g.setClip(0, 0, screen.width, screen.height);
    }
}
