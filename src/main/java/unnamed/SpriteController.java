package unnamed;

public final class SpriteController
{
    private static GameImage[] frames = null;

    private int side;

    // Current action slot (-1 = none).
    private int action;

    // Countdown timer in ticks (-1 = off).
    private int timer;

    boolean active;

    // Sprite visual component.
    Camera view;

    public SpriteController(int side)
    {
        this.side = side;

        if (frames == null)
        {
            frames = new GameImage[8];

            byte[] bytes = new byte[Resources.sizeOf(37)];
            Resources.readBytes(37, bytes, 0);

            frames[0] = Resources.loadPngPalette(42, bytes, 0);
            frames[1] = Resources.loadPngPalette(42, bytes, 15);
            frames[2] = Resources.loadPngPalette(42, bytes, 30);
            frames[4] = Resources.loadPngPalette(42, bytes, 0);
            frames[5] = Resources.loadPngPalette(42, bytes, 15);
            frames[6] = Resources.loadPngPalette(42, bytes, 30);
        }

        view = new Camera(frames[0]);
        view.dirty = true;
    }

    final void start()
    {
        active = true;
        timer = -1;
        action = -1;
        applyFrame(0);
        view.visible = false;
    }

    private final void applyFrame(int index)
    {
        view.image = frames[side + index];

        byte byte0 = 0;
        byte byte1 = 0;
        int j = view.image.image.getWidth();
        int k = view.image.image.getHeight();
        view.bounds.setBounds(byte0, byte1, j, k);
        view.origin.x = j / 2;
        view.origin.y = k / 2;
    }

    final void update()
    {
        int target;

        if (side == 0)
        {
            target = -1;

            if (active)
            {
                if (BattleEngine.hasTargetOrActive())
                {
                    target = BattleEngine.activeIndex();
                }
                else if (GameState.mode == 0 && CameraDirector.mode == 2)
                {
                    target = CameraDirector.targetIndex;
                }
            }
        }
        else
        {
            target = -1;

            if (active && GameState.mode == 1 && BattleEngine.hasSelection)
            {
                target = BattleEngine.selectedIndex;
            }
        }

        if (BattleEngine.phaseCode == 5)
        {
            target = action;
        }

        if (action == -1 && target != -1)
        {
            view.visible = true;
        }
        else if (action != -1 && target == -1)
        {
            view.visible = false;
        }

        if (action != target)
        {
            timer = 0;
        }

        action = target;

        if (action != -1)
        {
            Actor slot = BattleEngine.units[action];
            timer = -1;

            if (timer == 0 && slot.index == BattleEngine.selectedIndex)
            {
                timer = 10;
            }

            int frame = 3;

            if (timer > 0)
            {
                if (side == 0)
                {
                    if (timer > 3 && timer > 6 && timer > 8)
                    {
                    }
                }
                else if (timer > 4 && timer > 7)
                {
                }
            }
            else
            {
                frame = slot.threatLevel();
            }

            applyFrame(frame);
            view.offset.x = slot.pos.x;
            view.offset.y = 0;
            view.offset.angle = slot.pos.angle;

            if (timer > 0 && --timer == 0)
            {
                timer = -1;
            }
        }
        else
        {
            timer = -1;
        }
    }
}
