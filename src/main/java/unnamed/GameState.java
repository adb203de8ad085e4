/*
 * Keeps match and career state in static fields and moves it to and from two records. load runs as
 * up to three load steps through GameStateMachine.tryLoadStep. The first sets defaults; when a
 * save exists, the second reads status record 16, and the third reads match record 17 if flag
 * 65536 is set in the flags just read. save and saveStatus write those records big-endian through
 * one byte buffer and a shared cursor, and restore reads record 17 back in the order save writes
 * it.
 */
package unnamed;

final class GameState
{
    static Section teamA = null;
    static Section teamB = null;

    static short[] scores = new short[2];
    static short matchMinutes;
    static int clock;
    static int down;
    static int playKind;
    static short quarter;
    static int lineOfScrimmage;
    static int firstDownLine;
    static int ballSpotX;
    static int possession;
    static int firstReceiver;
    static short timeouts;
    static int matchLengthIndex;
    static int teamIndexA;
    static int teamIndexB;
    private static int setting;
    static int rank;
    static int flagBits;
    /**
     * Same array as Resources.workBuffer, so each read or write pass must finish before other code
     * reuses that buffer.
     */
    static final byte[] saveBuffer = Resources.workBuffer;
    /**
     * Cursor into saveBuffer for the read and write helpers; every pass resets it to 0 first.
     */
    static int bufferPos = 0;

    public GameState()
    {
    }

    static void load()
    {
        if (GameStateMachine.tryLoadStep())
        {
            try
            {
                teamA = Loader.teams[28];
                teamB = Loader.teams[7];
                flagBits = 0;
                timeouts = 0;
                quarter = 0;
                matchMinutes = 0;
                rank = 0;
                setting = 0;
                matchLengthIndex = 0;
                possession = 0;
                ballSpotX = 0;
                firstDownLine = 0;
                lineOfScrimmage = 0;
                playKind = 0;
                down = 0;
                clock = 0;
                // 7 << 2 sets bits 4, 8 and 16 (value 28) on top of the cleared flags.
                flagBits = flagBits | 7 << 2;
                Cache.checkpoint();
            }
            catch (Exception e)
            {
                GameStateMachine.loadFailed();
            }
        }

        // Each step that throws calls loadFailed and skips its checkpoint.
        if (!Resources.hasNoSave())
        {
            if (GameStateMachine.tryLoadStep())
            {
                try
                {
                    try
                    {
                        // Record 16 layout: six single bytes, then a four-byte flags word, ten
                        // bytes in all, matching saveStatus.
                        Resources.readRecord(16, saveBuffer, 0);
                        bufferPos = 0;
                        matchMinutes = (short) readByte();
                        matchLengthIndex = readByte();
                        teamIndexA = readByte();
                        teamIndexB = readByte();
                        setting = readByte();
                        rank = readByte();
                        flagBits = readInt();
                        setTeams(teamIndexA, teamIndexB);
                        // Bits 2048 and 4096 carry the two BattleEngine timer states stored by
                        // saveStatus.
                        BattleEngine.timerRunning = hasFlag(2048);
                        BattleEngine.runoffRunning = hasFlag(4096);
                    }
                    catch (Exception e)
                    {
                        // A record that fails to parse is deleted before the exception is rethrown
                        // to the outer handler.
                        Resources.deleteRecord(16);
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
                        // Relies on flagBits from the previous step, so record 17 is read only
                        // when the status record has this bit set.
                        if (hasFlag(65536))
                        {
                            restore();
                        }
                    }
                    catch (Exception e)
                    {
                        Resources.deleteRecord(17);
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

    /**
     * OR then XOR clears the bit when on is false; for example, flagBits 6 with setFlag(4, false)
     * becomes 6, then 2.
     */
    static final void setFlag(int flag, boolean on)
    {
        flagBits |= flag;

        if (!on)
        {
            flagBits ^= flag;
        }
    }

    static final void setTeams(int indexA, int indexB)
    {
        teamIndexA = indexA;
        teamA = Loader.teams[indexA];

        // A negative indexB leaves team B unchanged; ratings are reloaded either way.
        if (indexB >= 0)
        {
            teamIndexB = indexB;
            teamB = Loader.teams[indexB];
        }

        Loader.loadRosterRatings();
    }

    static final void writeByte(int value)
    {
        saveBuffer[bufferPos++] = (byte) value;
    }

    private static void writeShort(int value)
    {
        saveBuffer[bufferPos++] = (byte) (value >> 8);
        saveBuffer[bufferPos++] = (byte) value;
    }

    private static void writeInt(int value)
    {
        saveBuffer[bufferPos++] = (byte) (value >> 24);
        saveBuffer[bufferPos++] = (byte) (value >> 16);
        saveBuffer[bufferPos++] = (byte) (value >> 8);
        saveBuffer[bufferPos++] = (byte) value;
    }

    /**
     * Returns a signed byte, so stored values 128 to 255 come back negative.
     */
    static final byte readByte()
    {
        return saveBuffer[bufferPos++];
    }

    private static short readShort()
    {
        // The low byte is masked to stop sign extension; bytes 0x01 and 0xFF give 256 | 255 = 511.
        short high = (short) (saveBuffer[bufferPos++] << 8);
        return (short) (high | saveBuffer[bufferPos++] & 0xFF);
    }

    private static int readInt()
    {
        return (saveBuffer[bufferPos++] & 0xFF) << 24 | ((saveBuffer[bufferPos++] & 0xFF) << 16 | (saveBuffer[bufferPos++] & 0xFF) << 8) | saveBuffer[bufferPos++] & 0xFF;
    }

    static final void save()
    {
        bufferPos = 0;
        // Record 17 layout, 25 bytes: two shorts, two ints, a short, two bytes, three shorts and
        // three bytes. Byte fields keep only the low 8 bits.
        writeShort(scores[0]);
        writeShort(scores[1]);

        // Outside a match the timer is reset first, so the value written from minTimer is read
        // after that reset.
        if (!BattleEngine.matchUnderway)
        {
            BattleEngine.resetTimer();
        }

        writeInt(clock);
        writeInt(BattleEngine.minTimer());
        writeShort(down);
        writeByte(playKind);
        writeByte(quarter);
        writeShort(lineOfScrimmage);
        writeShort(firstDownLine);
        writeShort(ballSpotX);
        writeByte(possession);
        writeByte(firstReceiver);
        writeByte(timeouts);
        Resources.saveRecord(17, saveBuffer, bufferPos);
        CombatMenu.saveWeights();
    }

    static final void saveStatus()
    {
        bufferPos = 0;
        writeByte(matchMinutes);
        writeByte(matchLengthIndex);
        writeByte(teamIndexA);
        writeByte(teamIndexB);
        writeByte(setting);
        writeByte(rank);
        // 6144 is 2048 | 4096, so both timer bits are cleared and then set from the current
        // BattleEngine state; for example, flagBits 6145 with only timerRunning gives 2049.
        int bits = flagBits & ~6144 | (BattleEngine.timerRunning ? 2048 : 0);
        int packed = bits | (BattleEngine.runoffRunning ? 4096 : 0);
        writeInt(packed);
        Resources.saveRecord(16, saveBuffer, bufferPos);
    }

    static final void restore()
    {
        Resources.readRecord(17, saveBuffer, 0);
        bufferPos = 0;
        scores[0] = readShort();
        scores[1] = readShort();
        clock = readInt();
        // Skips the value written from BattleEngine.minTimer().
        readInt();
        down = readShort();
        playKind = readByte();
        quarter = (short) readByte();
        lineOfScrimmage = readShort();
        firstDownLine = readShort();
        ballSpotX = readShort();
        possession = readByte();
        firstReceiver = readByte();
        timeouts = (short) readByte();
        BattleEngine.setFirstDownLine(firstDownLine);
        BattleEngine.setBallSpotX(ballSpotX);
    }
}
