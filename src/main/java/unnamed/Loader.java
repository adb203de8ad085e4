/*
 * Loads team and roster-rating tables from numbered resource streams and prepares match options in
 * GameState. loadTables runs two steps, each gated by GameStateMachine.tryLoadStep. The first
 * reads team sections and their shared text block; the second creates 35 Rule slots per side and
 * applies default teams. loadRosterRatings fills those slots from a run-length encoded stream, so
 * it needs loadTables' second step to have run first. The remaining methods reset or reapply
 * flags, rank, match length and team indices before a match.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Resource loading and data initialization class
 */
final class Loader {
    /**
     * 35 entries, the same count as each rosterRatings row, rising from 0 to 19.
     */
    static final int[] positionCodes = new int[]{0, 0, 1, 2, 3, 3, 3, 3, 4, 4, 5, 6, 6, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 11, 12, 13, 13, 13, 13, 14, 15, 16, 17, 18, 19};
    static Section[] teams;

    private static byte[] pickMasks = new byte[]{1, 7, 16};

    static final byte[] lengths = new byte[]{3, 7};

    /**
     * One row of 35 rules per side. The Rule objects are only created in loadTables' second step,
     * so the slots are null before it.
     */
    protected static Rule[][] rosterRatings = new Rule[2][35];

    private static byte[] rowIndex = new byte[2];

    private static int teamCount;

    static {
        new ByteBuffer(64);
    }

    /**
     * Loads game data tables from local assets.
     */
    static final void loadTables() {
        DataInputStream dis = null;
        if (GameStateMachine.tryLoadStep()) {
            try {
                dis = Resources.openStream(47);

                // Header: one short read and discarded, the team count, then the byte length of
                // the text block that follows the sections.
                dis.readShort();
                teamCount = dis.readShort();
                int textLen = dis.readShort();

                teams = new Section[teamCount];
                for (int i = 0; i < teamCount; i++)
                    teams[i] = new Section(dis);
                Resources.readText(dis, Resources.textBuffer, textLen);

                for (int i = 0; i < teamCount; i++) {
                    Section s = teams[i];
                    // Each abbreviation is exactly 3 bytes at its offset, while each name uses the
                    // length stored in its section; both are copied out of the shared text buffer.
                    s.abbreviation = Resources.textBuffer.slice(s.abbreviationOffset, s.abbreviationOffset + 3).copy();
                    s.name = Resources.textBuffer.slice(s.nameOffset, s.nameOffset + s.nameLength).copy();
                }

                dis.close();
                Cache.checkpoint();
            }
            catch (Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
        if (GameStateMachine.tryLoadStep()) {
            try {
                for (int i = 0; i < 2; i++) {
                    rowIndex[i] = -1;
                    for (int j = 0; j < 35; j++)
                        rosterRatings[i][j] = new Rule();
                }
                GameState.setTeams(28, 7);
                Cache.checkpoint();
            }
            catch (Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
    }

    // Reads rule configuration from an asset stream.
    static final void loadRosterRatings() {
        // Any exception stops loading silently and keeps the slots already filled. This includes
        // spans adding up past 35 or slots that are still null before loadTables.
        try {
            DataInputStream dis = Resources.openStream(23);
            int rowCount = dis.readUnsignedByte();
            int rowSlot = 0;
            Rule rule = new Rule();

            for (int row = 0; row < rowCount; row++) {
                // Each row is a span followed by eight index bytes, and the same values fill span
                // consecutive slots on both sides: spans 3 and 2 fill slots 0-2 and 3-4.
                int span = dis.readUnsignedByte();
                rule.speedIndex = (byte)dis.readUnsignedByte();
                rule.primaryIndex = (byte)dis.readUnsignedByte();
                rule.secondaryIndex = (byte)dis.readUnsignedByte();
                rule.tertiaryIndex = (byte)dis.readUnsignedByte();
                rule.rangeIndex = (byte)dis.readUnsignedByte();
                rule.defenseIndex = (byte)dis.readUnsignedByte();
                rule.tierIndex = (byte)dis.readUnsignedByte();
                rule.specialIndex = (byte)dis.readUnsignedByte();
                for (int k = 0; k < span; k++) {
                    // The slot number itself is passed first. The byte casts turn stream values
                    // above 127 into negative numbers.
                    rosterRatings[0][rowSlot].configure((byte)rowSlot, rule.speedIndex, rule.primaryIndex, rule.secondaryIndex, rule.tertiaryIndex, rule.rangeIndex, rule.defenseIndex, rule.tierIndex, rule.specialIndex);
                    rosterRatings[1][rowSlot].configure((byte)rowSlot, rule.speedIndex, rule.primaryIndex, rule.secondaryIndex, rule.tertiaryIndex, rule.rangeIndex, rule.defenseIndex, rule.tierIndex, rule.specialIndex);
                    rowSlot++;
                }
            }
            dis.close();
        }
        catch (Exception ex) {
        }
    }

    static final void clearMatchFlags() {
        // 259 combines bits 256, 2 and 1, the same bits applyMatchSetup tests.
        GameState.setFlag(259, false);
    }

    /**
     * Resets the match setup, sets the quick-game flag 256, reapplies the team indices and clears the first receiver.
     */
    static final void startQuickGame() {
        resetMatchSetup();
        GameState.flagBits |= 256;
        GameState.setTeams(GameState.teamIndexA, GameState.teamIndexB);
        GameState.firstReceiver = 0;
    }

    /**
     * Resets the match setup, clearing flags and restoring attribute defaults.
     */
    static final void resetMatchSetup() {
        // 483 combines bits 256, 128, 64, 32, 2 and 1.
        GameState.setFlag(483, false);
        GameState.rank = pickMasks[0];
        // matchLengthIndex must be 0 or 1 to index lengths.
        GameState.matchMinutes = (short)lengths[GameState.matchLengthIndex];
    }

    /**
     * Applies the match setup, restoring attribute defaults and reapplying the team indices when no flag is set.
     */
    static final void applyMatchSetup() {
        GameState.rank = pickMasks[0];
        GameState.matchMinutes = (short)lengths[GameState.matchLengthIndex];
        // Teams are reapplied only when none of flags 256, 1 and 2 is set; flag 2 is cleared
        // either way.
        if (!GameState.hasFlag(256) && !GameState.hasFlag(1) && !GameState.hasFlag(2))
            GameState.setTeams(GameState.teamIndexA, GameState.teamIndexB);
        GameState.setFlag(2, false);
    }
}
