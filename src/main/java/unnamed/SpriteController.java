/*
 * Shows a marker image over one unit. The frames array is loaded once and shared by all instances,
 * and start resets and hides the marker. update picks a target unit from BattleEngine and
 * CameraDirector state, and shows or hides the marker as a target appears or goes. It then selects
 * the marker's image and copies the unit's x and z into the view's world position.
 */
package unnamed;

public final class SpriteController
{
    /**
     * Shared by all instances; slots 0 to 2 and 4 to 6 are filled, while 3 and 7 stay null.
     */
    private static GameImage[] frames = null;

    /**
     * Added to every frame index, so it picks which block of frames this instance uses; update
     * also branches on whether it is 0.
     */
    private int frameBase;

    // Current target unit index (-1 = none).
    private int targetIndex;

    // Countdown timer in ticks (-1 = off).
    private int timer;

    boolean active;

    // Sprite visual component.
    Camera view;

    public SpriteController(int side)
    {
        this.frameBase = side;

        if (frames == null)
        {
            frames = new GameImage[8];

            // The whole of resource 37 is read; the loads below use byte offsets 0, 15 and 30 into
            // it.
            byte[] palettes = new byte[Resources.sizeOf(37)];
            Resources.readBytes(37, palettes, 0);

            frames[0] = Resources.loadPngPalette(42, palettes, 0);
            frames[1] = Resources.loadPngPalette(42, palettes, 15);
            frames[2] = Resources.loadPngPalette(42, palettes, 30);
            frames[4] = Resources.loadPngPalette(42, palettes, 0);
            frames[5] = Resources.loadPngPalette(42, palettes, 15);
            frames[6] = Resources.loadPngPalette(42, palettes, 30);
        }

        view = new Camera(frames[0]);
        view.underlay = true;
    }

    final void start()
    {
        active = true;
        timer = -1;
        targetIndex = -1;
        applyFrame(0);
        view.visible = false;
    }

    private final void applyFrame(int index)
    {
        view.image = frames[frameBase + index];

        int width = view.image.image.getWidth();
        int height = view.image.image.getHeight();
        view.bounds.setBounds(0, 0, width, height);
        // An origin at the image centre makes Camera.draw centre the image on position.
        view.origin.x = width / 2;
        view.origin.y = height / 2;
    }

    final void update()
    {
        int target;

        // frameBase 0 follows the active unit, or the receiver in flight mode 2 while possession
        // is 0; any other value follows the ball carrier while possession is 1.
        if (frameBase == 0)
        {
            target = -1;

            if (active)
            {
                if (BattleEngine.hasTargetOrActive())
                {
                    target = BattleEngine.activeIndex();
                }
                else if (GameState.possession == 0 && CameraDirector.flightMode == 2)
                {
                    target = CameraDirector.receiverIndex;
                }
            }
        }
        else
        {
            target = -1;

            if (active && GameState.possession == 1 && BattleEngine.hasBallCarrier)
            {
                target = BattleEngine.ballCarrierIndex;
            }
        }

        // In phase 5 the previous target is kept.
        if (BattleEngine.phaseCode == 5)
        {
            target = targetIndex;
        }

        // Visibility changes only when a target appears or goes, so it holds its value otherwise.
        if (targetIndex == -1 && target != -1)
        {
            view.visible = true;
        }
        else if (targetIndex != -1 && target == -1)
        {
            view.visible = false;
        }

        if (targetIndex != target)
        {
            timer = 0;
        }

        targetIndex = target;

        if (targetIndex != -1)
        {
            Actor unit = BattleEngine.units[targetIndex];
            timer = -1;

            if (timer == 0 && unit.index == BattleEngine.ballCarrierIndex)
            {
                timer = 10;
            }

            int frame = 3;

            if (timer > 0)
            {
                if (frameBase == 0)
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
                frame = unit.threatLevel();
            }

            applyFrame(frame);
            view.worldPos.x = unit.pos.x;
            // y is set to 0 rather than copied from the unit.
            view.worldPos.y = 0;
            view.worldPos.z = unit.pos.z;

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
