/*
 * Loads and caches per-side images, each recoloured with one 192-byte palette per side. loadData
 * builds both palettes from resource 50 using each team's palette ids. init sizes the cache from
 * imageIds, loadFrames and getBitmap fill it with one resource per frame slot, and clearCache
 * empties it. init must run before any load, and loadData before any bitmap load, because the
 * loads read count and palettes.
 */
package unnamed;

import java.io.DataInputStream;

public final class ImageCache
{
    private static GameImage[][] bitmaps = null;
    private static byte[][] palettes = null;
    private static int count = 0;
    /**
     * Maps each frame slot to a resource id; -1 marks a slot with no image.
     */
    final static int[] imageIds = new int[]{4, 6, 3, 0, 8, 7, -1, -1, -1, 1, -1, -1, 5, -1, -1, -1, -1, 2};

    static void init()
    {
        count = imageIds.length;
        bitmaps = new GameImage[2][count];
    }

    protected static final void loadFrames(int slot, int side)
    {
        byte skipMask = 0;
        int frame = count - 1;

        // Walks the slots from last to first, one load step per slot; slots whose id is -1 are
        // skipped.
        while (frame >= 0)
        {
            if (GameStateMachine.tryLoadStep())
            {
                try
                {
                    if ((skipMask >> frame & 1) == 0)
                    {
                        if (imageIds[frame] == -1)
                        {
                            --frame;
                            continue;
                        }

                        bitmaps[side][frame] = Resources.loadPngPalette(imageIds[frame], palettes[side], 0);
                        Cache.checkpoint();
                    }

                    Cache.checkpoint();
                }
                catch (Exception e)
                {
                    GameStateMachine.loadFailed();
                }
            }

            --frame;
        }
    }

    protected static final GameImage getBitmap(int frame, int side)
    {
        if (bitmaps[side][frame] == null)
        {
            bitmaps[side][frame] = Resources.loadPngPalette(imageIds[frame], palettes[side], 0);
            Cache.checkpoint();
        }

        // Falls back to slot 0 of the same side when the load gave null.
        return bitmaps[side][frame] != null ? bitmaps[side][frame] : bitmaps[side][0];
    }

    protected static final void clearCache()
    {
        int side = 1;

        while (side >= 0)
        {
            int frame = count - 1;

            while (frame >= 0)
            {
                bitmaps[side][frame] = null;
                --frame;
            }

            --side;
        }

        Cache.checkpoint();
    }

    static final void loadData()
    {
        if (GameStateMachine.tryLoadStep())
        {
            try
            {
                palettes = null;
                // Index 1 of each team's palette arrays is tried first; team B may fall back to
                // index 0 below.
                int step = 1;
                byte primaryA = GameState.teamA.primaryPalettes[step];
                byte secondaryA = GameState.teamA.secondaryPalettes[step];
                byte primaryB = GameState.teamB.primaryPalettes[step];
                byte secondaryB = GameState.teamB.secondaryPalettes[step];
                byte[] specialSetIds = new byte[]{0, 1, 2, 5, 6, 9, 11};
                boolean specialA = false;
                boolean specialB = false;
                int i = 0;

                while (i < specialSetIds.length)
                {
                    if (specialSetIds[i] == primaryA)
                    {
                        specialA = true;
                    }

                    if (specialSetIds[i] == primaryB)
                    {
                        specialB = true;
                    }

                    ++i;
                }

                // Team B uses its index 0 palettes when both primaries match or both are in
                // specialSetIds; for example, primaryA 5 and primaryB 9 are both special, so B
                // switches.
                if (primaryA == primaryB || specialA && specialB)
                {
                    primaryB = GameState.teamB.primaryPalettes[0];
                    secondaryB = GameState.teamB.secondaryPalettes[0];
                }

                DataInputStream stream = Resources.openStream(50);

                if (palettes == null)
                {
                    // Palette layout: bytes 0 to 47 and 96 to 143 come from the first 96 bytes of
                    // the resource and are shared by both sides; bytes 48 to 95 hold the primary
                    // set and 144 to 191 the secondary set.
                    palettes = new byte[2][192];
                    stream.read(palettes[0], 0, 48);
                    stream.read(palettes[0], 96, 48);
                    // Copies the shared parts to side 1; its team slots are overwritten below.
                    System.arraycopy(palettes[0], 0, palettes[1], 0, palettes[0].length);
                }
                else
                {
                    stream.skipBytes(96);
                }
                // The mark sits just past the 96 shared bytes, so after each reset, set n starts
                // at resource offset 96 + n * 48; primaryA 3 reads bytes 240 to 287.
                stream.mark(Resources.sizeOf(50));
                stream.skipBytes(primaryA * 48);
                stream.read(palettes[0], 48, 48);
                stream.reset();
                stream.skipBytes(secondaryA * 48);
                stream.read(palettes[0], 144, 48);
                stream.reset();
                stream.skipBytes(primaryB * 48);
                stream.read(palettes[1], 48, 48);
                stream.reset();
                stream.skipBytes(secondaryB * 48);
                stream.read(palettes[1], 144, 48);
                stream.close();
                Cache.checkpoint();
            }
            catch (Exception e)
            {
                GameStateMachine.loadFailed();
            }
        }
    }
}
