package unnamed;

import java.io.DataInputStream;

public final class ImageCache
{
    private static GameImage[][] bitmaps = null;
    private static byte[][] rawData = null;
    private static int count = 0;
    final static int[] frameIndexMap = new int[]{4, 6, 3, 0, 8, 7, -1, -1, -1, 1, -1, -1, 5, -1, -1, -1, -1, 2};

    static void init()
    {
        count = frameIndexMap.length;
        bitmaps = new GameImage[2][count];
    }

    protected static final void loadFrames(int slot, int side)
    {
        byte timerBit = 0;
        int bitIndex = count - 1;

        while (bitIndex >= 0)
        {
            if (GameStateMachine.tryLoadStep())
            {
                try
                {
                    if ((timerBit >> bitIndex & 1) == 0)
                    {
                        if (frameIndexMap[bitIndex] == -1)
                        {
                            --bitIndex;
                            continue;
                        }

                        bitmaps[side][bitIndex] = Resources.loadPngPalette(frameIndexMap[bitIndex], rawData[side], 0);
                        Cache.checkpoint();
                    }

                    Cache.checkpoint();
                }
                catch (Exception e)
                {
                    GameStateMachine.loadFailed();
                }
            }

            --bitIndex;
        }
    }

    protected static final GameImage getBitmap(int frame, int side)
    {
        if (bitmaps[side][frame] == null)
        {
            bitmaps[side][frame] = Resources.loadPngPalette(frameIndexMap[frame], rawData[side], 0);
            Cache.checkpoint();
        }

        return bitmaps[side][frame] != null ? bitmaps[side][frame] : bitmaps[side][0];
    }

    protected static final void clearCache()
    {
        int sideIndex = 1;

        while (sideIndex >= 0)
        {
            int frameIdx = count - 1;

            while (frameIdx >= 0)
            {
                bitmaps[sideIndex][frameIdx] = null;
                --frameIdx;
            }

            --sideIndex;
        }

        Cache.checkpoint();
    }

    static final void loadData()
    {
        if (GameStateMachine.tryLoadStep())
        {
            try
            {
                rawData = null;
                Section originalA = GameState.sheetA;
                int step = 1;
                byte sideAX = originalA.primaryPalettes[step];
                byte sideAY = GameState.sheetA.secondaryPalettes[step];
                byte sideBX = GameState.sheetB.primaryPalettes[step];
                byte sideBY = GameState.sheetB.secondaryPalettes[step];
                byte[] specialSetIds = new byte[]{0, 1, 2, 5, 6, 9, 11};
                boolean specialSetIdA = false;
                boolean specialSetIdB = false;
                int si = 0;

                while (si < specialSetIds.length)
                {
                    if (specialSetIds[si] == sideAX)
                    {
                        specialSetIdA = true;
                    }

                    if (specialSetIds[si] == sideBX)
                    {
                        specialSetIdB = true;
                    }

                    ++si;
                }

                if (sideAX == sideBX || specialSetIdA && specialSetIdB)
                {
                    sideBX = GameState.sheetB.primaryPalettes[0];
                    sideBY = GameState.sheetB.secondaryPalettes[0];
                }

                DataInputStream stream = Resources.openStream(50);

                if (rawData == null)
                {
                    rawData = new byte[2][192];
                    stream.read(rawData[0], 0, 48);
                    stream.read(rawData[0], 96, 48);
                    System.arraycopy(rawData[0], 0, rawData[1], 0, rawData[0].length);
                }
                else
                {
                    stream.skipBytes(96);
                }
                stream.mark(Resources.sizeOf(50));
                stream.skipBytes(sideAX * 48);
                stream.read(rawData[0], 48, 48);
                stream.reset();
                stream.skipBytes(sideAY * 48);
                stream.read(rawData[0], 144, 48);
                stream.reset();
                stream.skipBytes(sideBX * 48);
                stream.read(rawData[1], 48, 48);
                stream.reset();
                stream.skipBytes(sideBY * 48);
                stream.read(rawData[1], 144, 48);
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
