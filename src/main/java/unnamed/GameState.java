package unnamed;

final class GameState
{
    static Section sheetA = null;
    static Section sheetB = null;

    static short[] slots = new short[2];
    static short posX;
    static int score;
    static int lives;
    static int timeLeft;
    static short state;
    static int coins;
    static int stage;
    static int kills;
    static int mode;
    static int level;
    static short flags;
    static int bonus;
    static int sheetIndexA;
    static int sheetIndexB;
    private static int setting;
    static int rank;
    static int flagBits;
    static final byte[] saveBuffer = Resources.workBuffer;
    static int writePos = 0;

    public GameState()
    {
    }

    static void load()
    {
        if (GameStateMachine.tryLoadStep())
        {
            try
            {
                sheetA = Loader.sections[28];
                sheetB = Loader.sections[7];
                flagBits = 0;
                flags = 0;
                state = 0;
                posX = 0;
                rank = 0;
                setting = 0;
                bonus = 0;
                mode = 0;
                kills = 0;
                stage = 0;
                coins = 0;
                timeLeft = 0;
                lives = 0;
                score = 0;
                flagBits = flagBits | 7 << 2;
                Cache.checkpoint();
            }
            catch (Exception e)
            {
                GameStateMachine.loadFailed();
            }
        }

        if (!Resources.isEmpty())
        {
            if (GameStateMachine.tryLoadStep())
            {
                try
                {
                    try
                    {
                        Resources.readEntry(16, saveBuffer, 0);
                        writePos = 0;
                        posX = (short) readByte();
                        bonus = readByte();
                        sheetIndexA = readByte();
                        sheetIndexB = readByte();
                        setting = readByte();
                        rank = readByte();
                        flagBits = readInt();
                        setSheets(sheetIndexA, sheetIndexB);
                        BattleEngine.timerRunning = hasFlag(2048);
                        BattleEngine.bonusRunning = hasFlag(4096);
                    }
                    catch (Exception e)
                    {
                        Resources.deleteEntry(16);
                        throw e;
                    }

                    Cache.checkpoint();
                }
                catch (Exception e)
                {
                    GameStateMachine.loadFailed();
                }
            }

            if (GameStateMachine.tryLoadStep())
            {
                try
                {
                    try
                    {
                        if (hasFlag(65536))
                        {
                            restore();
                        }
                    }
                    catch (Exception e)
                    {
                        Resources.deleteEntry(17);
                        throw e;
                    }

                    Cache.checkpoint();
                }
                catch (Exception e)
                {
                    GameStateMachine.loadFailed();
                }
            }
        }
    }

    static final void resetFlags()
    {
        flagBits = 0;
    }

    static final boolean hasFlag(int flag)
    {
        return (flagBits & flag) != 0;
    }

    static final void setFlag(int flag, boolean on)
    {
        flagBits |= flag;

        if (!on)
        {
            flagBits ^= flag;
        }
    }

    static final void setSheets(int indexA, int indexB)
    {
        sheetIndexA = indexA;
        sheetA = Loader.sections[indexA];

        if (indexB >= 0)
        {
            sheetIndexB = indexB;
            sheetB = Loader.sections[indexB];
        }

        Loader.loadRules();
    }

    static final void writeByte(int value)
    {
        saveBuffer[writePos++] = (byte) value;
    }

    private static void writeShort(int value)
    {
        saveBuffer[writePos++] = (byte) (value >> 8);
        saveBuffer[writePos++] = (byte) value;
    }

    private static void writeInt(int value)
    {
        saveBuffer[writePos++] = (byte) (value >> 24);
        saveBuffer[writePos++] = (byte) (value >> 16);
        saveBuffer[writePos++] = (byte) (value >> 8);
        saveBuffer[writePos++] = (byte) value;
    }

    static final byte readByte()
    {
        return saveBuffer[writePos++];
    }

    private static short readShort()
    {
        short high = (short) (saveBuffer[writePos++] << 8);
        return (short) (high | saveBuffer[writePos++] & 0xFF);
    }

    private static int readInt()
    {
        return (saveBuffer[writePos++] & 0xFF) << 24 | ((saveBuffer[writePos++] & 0xFF) << 16 | (saveBuffer[writePos++] & 0xFF) << 8) | saveBuffer[writePos++] & 0xFF;
    }

    static final void save()
    {
        writePos = 0;
        writeShort(slots[0]);
        writeShort(slots[1]);

        if (!BattleEngine.hasPending)
        {
            BattleEngine.resetTimer();
        }

        writeInt(score);
        writeInt(BattleEngine.minTimer());
        writeShort(lives);
        writeByte(timeLeft);
        writeByte(state);
        writeShort(coins);
        writeShort(stage);
        writeShort(kills);
        writeByte(mode);
        writeByte(level);
        writeByte(flags);
        Resources.saveEntry(17, saveBuffer, writePos);
        CombatMenu.saveWeights();
    }

    static final void saveStatus()
    {
        writePos = 0;
        writeByte(posX);
        writeByte(bonus);
        writeByte(sheetIndexA);
        writeByte(sheetIndexB);
        writeByte(setting);
        writeByte(rank);
        int bits = flagBits & ~6144 | (BattleEngine.timerRunning ? 2048 : 0);
        int packed = bits | (BattleEngine.bonusRunning ? 4096 : 0);
        writeInt(packed);
        Resources.saveEntry(16, saveBuffer, writePos);
    }

    static final void restore()
    {
        Resources.readEntry(17, saveBuffer, 0);
        writePos = 0;
        slots[0] = readShort();
        slots[1] = readShort();
        score = readInt();
        // Skips the value written from BattleEngine.minTimer().
        readInt();
        lives = readShort();
        timeLeft = readByte();
        state = (short) readByte();
        coins = readShort();
        stage = readShort();
        kills = readShort();
        mode = readByte();
        level = readByte();
        flags = (short) readByte();
        BattleEngine.setScale(stage);
        BattleEngine.setRowOffset(kills);
    }
}
