/*
 * Holds the static state of the play-selection menu and of the CPU's learned play choice. `init`
 * loads the call tables from streams 21 and 22 and builds or restores the weight tables; it needs
 * `arrowOffsets` filled first. For each play, `reset` clears the menu. The first `update` picks
 * the playbook, grid and labels for the current possession and kind of play. After that,
 * `keyPressed` moves the selection and re-lays out the rects that `paint` draws, and
 * `getSelectedPlay` returns the choice. `pickCpuPlay` matches the game situation to a rule and
 * makes weighted rolls; `recordOutcome` then rewards or penalises that pick through `lastRule`,
 * `playWeightIdx` and `lastCounterIdx`, and `saveWeights` writes the tables in the byte order
 * `init` reads back.
 */
package unnamed;

import java.io.DataInputStream;

/// Play-selection menu: a column of category rows with a carousel of plays in the
/// selected row, plus the weight tables the CPU uses (and adjusts) when it picks a play.
public final class CombatMenu
{
    // text ids for the category rows
    private static int[] attackSelectLabels = {132, 133, 134, 135};  // GameState.possession == 0
    private static int[] defenseSelectLabels = {136, 137, 138, 135}; // other modes
    private static int[] kickingSelectLabels = {139};                // GameState.playKind == 1

    static byte[][] arrowHeads = new byte[8][4];   // arrow-head line offsets {dx1, dy1, dx2, dy2} by direction
    static int[] arrowOffsets;                     // arrow offsets from the center box, as [x, y] pairs

    private static int menuX = 0;                 // left edge of the menu column
    private static int menuY = 0;                 // top of the stack of rows
    private static FontHolder idleFont = null;    // font used for idle rows
    private static FontHolder labelFont = null;   // font used for the selected row
    private static SpriteSheet[] rowPlays;        // plays the row items index into
    private static int[] rowLabels;               // text ids for the visible rows
    private static int[][] rowItems;              // per row, indices into rowPlays
    private static int rowIndex;                  // selected row
    private static int rowItem;                   // selected item within the row
    private static int rowItemMin;                // first valid item in the current row
    private static int rowItemMax;                // last valid item in the current row
    /**
     * Index layout: 0 is the vertical line on the left, 1 to 4 are the lines under rows 0 to 3, 5
     * is the centre play box, 6 and 7 are the boxes on its left and right, and 8 to 11 are the up,
     * down and two side arrows.
     */
    private static Rect[] menuRects = new Rect[12];                 // row lines, play boxes and arrows
    private static boolean[] menuRectsVisible = new boolean[12];    // per-rect visibility flags
    private static int menuState = 0;             // 0 not yet opened, 1 browsing, 2 sliding
    private static int stateTimer = 0;            // frames spent in the current state
    private static boolean closed = false;        // a play has been chosen
    private static boolean upKeyPending = false;      // "up" key pressed this update
    private static boolean downKeyPending = false;    // "down" key pressed this update
    private static boolean leftKeyPending = false;    // "left" key pressed this update
    private static boolean rightKeyPending = false;   // "right" key pressed this update
    private static GraphicsWrapper curG = null;   // graphics surface while painting
    private static int pendingDelta;              // scroll delta in flight
    private static int lastPossession = 0;              // GameState.possession seen at the last reset
    private static int[] labelY = new int[32];    // y of each row label
    private static int[] markerX = new int[11];   // marker positions of the drawn play
    private static int[] markerY = new int[11];
    private static byte[] situation = new byte[8];    // current situation, matched against the rule records
    private static byte[][] ruleRecords;          // rule records of the loaded phase, 8 bytes each
    private static byte[] ruleYards;              // per rule, the required value read from stream 21
    static int[] phaseRuleOffsets = new int[6];   // per phase, byte offset of its rule records
    static int[] phaseRuleCounts = new int[6];    // per phase, number of rule records
    private static int loadedPhaseMask;           // mask of the phase currently loaded
    private static int phaseFirstRule;            // id of the first rule of the loaded phase
    private static int lastRule;                  // rule id of the last CPU pick, -1 if none
    private static int[] defensePlays;            // BattleEngine.defensePlayIds
    private static int[][] playUsageWeights;      // weights per group and play
    private static int[] candidates;              // scratch (index, weight) pairs
    private static int[][] matchupWeights;        // matchup weights, [play][counter]
    private static int lastCounterIdx;            // counter index of the last pick
    /**
     * Stored as the unsigned byte read from stream 21, so 0 to 255; `pickCpuPlay` subtracts 1 to
     * get the index into `callTables`.
     */
    private static short[] ruleCallTable = new short[281]; // rule id -> call table index + 1
    private static int[] playWeights;             // (play, weight) pairs, BattleEngine.offensePlayWeights
    /**
     * Each table is 12 bytes: four triples of cap mask, minimum value and roll weight, at offsets
     * 0, 3, 6 and 9.
     */
    private static byte[][] callTables;           // call tables, up to 4 (cap, min, weight) triples each
    private static int lastCallTable;             // call table of the last pick
    private static int lastTripleOff;             // offset of the chosen triple in that table
    private static int playWeightIdx;             // index into playWeights of the last pick
    private static int[] savedPlayWeights;        // play weights read from the save
    static boolean needsReload = false;           // load the weights from save entry 18 on the next init
    private static SpriteSheet extraPointPlay;    // play returned for the special-case situations

    /**
     * Builds the rects with template sizes, reads the rule-to-call-table map and the call tables,
     * then fills `playWeights`, `matchupWeights` and `playUsageWeights`. It reads them from save
     * entry 18 when `needsReload` is set, else derives them from the playbooks. `pick` is not
     * read.
     */
    static final void init(int pick) {
        Rect template = new Rect();
        menuY = 23;
        // Centres the 98-pixel-wide play box on the map; for example, a map `endX` of 240 gives
        // (240 - 98) / 2 = 71.
        menuX = (GameHud.mapRect.endX - 98) / 2;
        // Row lines start as 8 by 2 rects at the origin; `layoutButtons` later moves them next to
        // the menu column.
        template.setBounds(0, 0, 8, 2);
        int i;
        for (i = 3; i >= 0; --i) {
            menuRects[i + 1] = new Rect();
            menuRects[i + 1].copyFrom(template);
            menuRectsVisible[i + 1] = true;
        }
        // The vertical line runs 89 pixels down from the menu's top-left corner and is 2 wide.
        template.setBounds(menuX, menuY, 2, 89);
        menuRects[0] = new Rect();
        menuRects[0].copyFrom(template);
        menuRectsVisible[0] = true;
        // The three play boxes are 98 by 68. `layoutButtons` places box 5 at `menuX` and boxes 6
        // and 7 at 106 pixels on either side.
        template.setBounds(0, 0, 98, 68);
        for (i = 2; i >= 0; --i) {
            menuRects[i + 5] = new Rect();
            menuRects[i + 5].copyFrom(template);
            menuRectsVisible[i + 5] = true;
        }
        for (i = 3; i >= 0; --i) {
            menuRects[i + 8] = new Rect();
            // Arrow i takes its offset from the pair at `arrowOffsets[2i]` and `[2i + 1]`;
            // `layoutButtons` later re-places it relative to the centre box.
            menuRects[i + 8].move(arrowOffsets[i << 1], arrowOffsets[(i << 1) + 1], true);
            menuRectsVisible[i + 8] = true;
        }
        idleFont = GameStateMachine.bodyFont;
        labelFont = GameStateMachine.bodyFont;
        playWeights = BattleEngine.offensePlayWeights;
        try {
            DataInputStream in;
            (in = Resources.openStream(21)).skipBytes(281);
            for (i = 0; i < 281; ++i) {
                ruleCallTable[i] = (short) in.readUnsignedByte();
            }
            in.close();
            in = Resources.openStream(22);
            // Stream 22 holds a count byte, then per table a triple count n followed by 3n bytes.
            // Triples that are not read keep weight 0, and `pickCpuPlay`'s roll loop stops at a
            // weight of 0.
            int count = in.readUnsignedByte();
            callTables = new byte[count][12];
            for (i = 0; i != count; ++i) {
                int n = in.readUnsignedByte();
                in.read(callTables[i], 0, n * 3);
                if (n < 4) {
                    for (int j = n * 3; j < 4; j += 3) {
                        callTables[i][j] = -1;
                        callTables[i][j + 1] = 0;
                        callTables[i][j + 2] = 0;
                    }
                }
            }
            in.close();
        } catch (Exception ex) {}
        defensePlays = BattleEngine.defensePlayIds;
        // There is one row per offense play, in the order of the four `offensePlayGrid` groups,
        // and one column per entry of `defensePlays`.
        matchupWeights = new int[BattleEngine.gridSizeA][BattleEngine.gridSizeB];
        boolean loaded;
        if (!needsReload) {
            loaded = false;
        } else {
            savedPlayWeights = new int[playWeights.length >> 1];
            // The bytes are read in the order `saveWeights` writes them: one weight per play pair,
            // then every matchup row, then the usage of each group. Each is masked to 0 to 255.
            Resources.readRecord(18, GameState.saveBuffer, 0);
            GameState.bufferPos = 0;
            for (i = 0; i < savedPlayWeights.length; ++i) {
                savedPlayWeights[i] = GameState.readByte() & 0xFF;
            }
            for (int s = 0; s < matchupWeights.length; ++s) {
                int[] row = matchupWeights[s];
                for (int u = 0; u < row.length; ++u) {
                    row[u] = GameState.readByte() & 0xFF;
                }
            }
            playUsageWeights = new int[4][];
            for (i = 0; i < playUsageWeights.length; ++i) {
                playUsageWeights[i] = new int[BattleEngine.offensePlayGrid[i].length];
                for (int idx = 0; idx < playUsageWeights[i].length; ++idx) {
                    playUsageWeights[i][idx] = GameState.readByte() & 0xFF;
                }
            }
            // Cleared so that a later `init` rebuilds from the playbooks unless a save is asked
            // for again.
            needsReload = false;
            loaded = true;
        }
        if (!loaded) {
            // `rowNo` counts offense plays across all four groups, so it gives the matchup row of
            // each play in grid order.
            int rowNo = 0;
            playUsageWeights = new int[4][];
            for (int gi = 0; gi != 4; ++gi) {
                int[] group = BattleEngine.offensePlayGrid[gi];
                playUsageWeights[gi] = new int[group.length];
                for (int j = 0; j != group.length; ++j) {
                    int[] row = matchupWeights[rowNo];
                    SpriteSheet playA;
                    if ((playA = BattleEngine.offensePlaybook[group[j]]).typeMask != -1) {
                        for (int k = 0; k != defensePlays.length; ++k) {
                            SpriteSheet playB;
                            // A cell gets weight 20 only when both plays have a `typeMask` other
                            // than -1 and share a bit. If the offense play has bit 2 or 4, the
                            // defense play must also have bit 4 when `targetYards` is at least 6,
                            // or bit 2 below that. For example, offense mask 2 with `targetYards`
                            // 3 needs a defense mask holding bit 2.
                            if ((playB = BattleEngine.defensePlaybook[defensePlays[k]]).typeMask != -1 && (playB.typeMask & playA.typeMask) != 0
                                    && ((playA.typeMask & 6) == 0 || playA.targetYards >= 6 && (playB.typeMask & 4) != 0 || playA.targetYards < 6 && (playB.typeMask & 2) != 0)) {
                                // All other cells stay 0, and the counter roll in `pickCpuPlay`
                                // skips zero weights, so those counters can never be chosen.
                                row[k] = 0x14;
                            }
                        }
                    }
                    // When several plays have a mask of exactly 8, the last one in grid order is
                    // kept.
                    if (playA.typeMask == 8) {
                        extraPointPlay = playA;
                    }
                    rowNo++;
                    // Every play starts with usage 1, so each candidate has a chance in the guess
                    // roll.
                    playUsageWeights[gi][j] = 1;
                }
            }
            int idx = 0;
            // The weight of pair n follows the mask of `offensePlaybook[n]`, with bits tested in
            // the order 1, 4, 2. A mask of 5 gets 100 because bit 1 is tested first; a mask of 6
            // gets 10 because bit 4 comes before bit 2; a mask with none of these bits gets 50.
            for (i = 0; i < playWeights.length; i += 2, ++idx) {
                if ((BattleEngine.offensePlaybook[idx].typeMask & 1) != 0) {
                    playWeights[i + 1] = 100;
                } else if ((BattleEngine.offensePlaybook[idx].typeMask & 4) != 0) {
                    playWeights[i + 1] = 10;
                } else if ((BattleEngine.offensePlaybook[idx].typeMask & 2) != 0) {
                    playWeights[i + 1] = 100;
                } else {
                    playWeights[i + 1] = 50;
                }
            }
        } else {
            // Only the weights are restored; the play id in each pair is kept.
            for (int j = 0, idx = 0; j < playWeights.length; j += 2, ++idx) {
                playWeights[j + 1] = savedPlayWeights[idx];
            }
            // The saved data does not hold this play, so a fixed playbook entry is used instead of
            // the mask-8 search.
            extraPointPlay = BattleEngine.offensePlaybook[18];
        }
        // Room for up to `gridSizeA` (play number, usage) pairs in the defense branch of
        // `pickCpuPlay`.
        candidates = new int[BattleEngine.gridSizeA << 1];
    }

    /**
     * Draws nothing while a message is up or before `update` has opened the menu. Layers go
     * background, row lines, vertical line, boxes, arrows, labels, play names, then the play
     * diagrams under a tighter clip, and the info panel last. `forceMove` is not read.
     */
    static final void paint(GraphicsWrapper g, boolean forceMove) {
        if (GameHud.messageShown) {
            return;
        }
        if (menuState == 0) {
            return;
        }
        // `curG` is set only for the length of this call; `drawScriptedIcons`,
        // `drawScriptedCrosses` and `setScriptColor` draw through it.
        curG = g;
        g.setClip(GameHud.mapRect.x, GameHud.mapRect.y, GameHud.mapRect.width, GameHud.mapRect.height);
        curG.setColor(0x3A7B04);
        curG.fillRect(GameHud.mapRect.x, GameHud.mapRect.y, GameHud.mapRect.width, GameHud.mapRect.height);
        curG.setColor(0xC8C8C8);
        int i;
        for (i = 3; i >= 0; --i) {
            if (menuRectsVisible[i + 1]) {
                curG.drawLine(menuRects[i + 1].x, menuRects[i + 1].y, menuRects[i + 1].endX, menuRects[i + 1].y);
            }
        }
        if (menuRectsVisible[0]) {
            curG.drawLine(menuRects[0].x, menuRects[0].y, menuRects[0].x, menuRects[0].endY);
        }
        for (i = 2; i >= 0; --i) {
            if (menuRectsVisible[i + 5]) {
                curG.setColor(0x131313);
                // The box is filled and then outlined through the underlying graphics object.
                curG.fillRoundRect(menuRects[i + 5].x, menuRects[i + 5].y, menuRects[i + 5].width, menuRects[i + 5].height, 10, 10);
                curG.setColor(0xC8C8C8);
                curG.graphics.drawRoundRect(menuRects[i + 5].x, menuRects[i + 5].y, menuRects[i + 5].width, menuRects[i + 5].height, 10, 10);
                // Two dividers, 12 pixels in from the top and bottom, mark off the header band
                // that holds the row label and the footer band that holds the play name.
                curG.drawLine(menuRects[i + 5].x, menuRects[i + 5].y + 12, menuRects[i + 5].endX, menuRects[i + 5].y + 12);
                curG.drawLine(menuRects[i + 5].x, menuRects[i + 5].endY - 12, menuRects[i + 5].endX, menuRects[i + 5].endY - 12);
            }
        }
        // `layoutButtons` clears these flags on the first row, the last row, or a row with one
        // item, so only usable directions show an arrow.
        if (menuRectsVisible[8]) {
            Game.drawArrow(curG, 0xFFFF00, menuRects[8].x, menuRects[8].y + 3, 5, 1);
        }
        if (menuRectsVisible[9]) {
            Game.drawArrow(curG, 0xFFFF00, menuRects[9].x, menuRects[9].y - 3, 5, 6);
        }
        if (menuRectsVisible[10]) {
            Game.drawArrow(curG, 0xFFFF00, menuRects[10].x + 3, menuRects[10].y, 5, 2);
        }
        if (menuRectsVisible[11]) {
            Game.drawArrow(curG, 0xFFFF00, menuRects[11].x - 3, menuRects[11].y, 5, 5);
        }
        int labelX = menuRects[5].x + 6;
        Rect labelBox = GameStateMachine.boxRect;
        for (i = rowLabels.length - 1; i >= 0; --i) {
            // Each row label sits 3 pixels above its row line; the selected row's label is then
            // moved into the centre box's header.
            labelY[i] = menuRects[i + 1].y - 3;
        }
        labelY[rowIndex] = menuRects[5].y + 1;
        for (i = rowLabels.length - 1; i >= 0; --i) {
            if (i == rowIndex) {
                labelBox.setBounds(labelX, labelY[i], 86, 12);
                Game.drawLabelByCode(curG, labelFont, 0xFFFF00, rowLabels[i], labelBox, 6);
            } else if (menuState == 1) {
                labelBox.setBounds(menuRects[5].x + 10, labelY[i], 86, 12);
                Game.drawLabelByCode(curG, idleFont, 0xFFFFFF, rowLabels[i], labelBox, 20);
            }
        }
        if (rowItems[rowIndex] != null) {
            SpriteSheet play = rowPlays[rowItems[rowIndex][rowItem]];
            labelBox.setBounds(labelX, menuRects[5].endY - 12, 86, 12);
            Game.drawLabel(curG, labelFont, 0xFFFF00, play.name, labelBox, 3);
        }
        // While sliding, the neighbouring item is drawn in box 6 (for left) or box 7 (otherwise),
        // using the same wrap rule as `keyPressed`. For example, with items 0 to 3 and item 0
        // selected, left shows item 3.
        if (menuState == 2) {
            int nextLabelX;
            int nextItem;
            if (leftKeyPending) {
                nextLabelX = menuRects[6].x + 6;
                if (rowItem == rowItemMin) {
                    nextItem = rowItemMax;
                } else {
                    nextItem = rowItem - 1;
                }
            } else {
                nextLabelX = menuRects[7].x + 6;
                if (rowItem == rowItemMax) {
                    nextItem = rowItemMin;
                } else {
                    nextItem = rowItem + 1;
                }
            }
            labelBox.setBounds(nextLabelX, labelY[rowIndex], 86, 12);
            Game.drawLabelByCode(curG, idleFont, 0xFFFF00, rowLabels[rowIndex], labelBox, 20);
            if (rowItems[rowIndex] != null) {
                SpriteSheet nextPlay = rowPlays[rowItems[rowIndex][nextItem]];
                labelBox.setBounds(nextLabelX, menuRects[5].endY - 12, 86, 12);
                Game.drawLabel(curG, idleFont, 0xFFFF00, nextPlay.name, labelBox, 3);
            }
        }
        int centerX = menuRects[5].x + menuRects[5].width / 2;
        int centerY = menuRects[5].y + menuRects[5].height / 2;
        // The clip covers the band between the two dividers, from 13 below the top, so labels in
        // the header and footer are not drawn over.
        curG.setClip(menuRects[5].x + 1, menuRects[5].y + 13, 97, 43);
        SpriteSheet play;
        // `playSide` 0 uses dot markers with scaled routes, 1 and 2 use crosses, and any other
        // value draws no diagram.
        if ((play = rowPlays[rowItems[rowIndex][rowItem]]).playSide == 0) {
            drawScriptedIcons(play, centerX, centerY);
        } else if (play.playSide == 1 || play.playSide == 2) {
            drawScriptedCrosses(play, centerX, centerY);
        }
        if (menuState == 2) {
            SpriteSheet nextPlay;
            if (leftKeyPending) {
                if (rowItem == rowItemMin) {
                    nextPlay = rowPlays[rowItems[rowIndex][rowItemMax]];
                } else {
                    nextPlay = rowPlays[rowItems[rowIndex][rowItem - 1]];
                }
                centerX = menuRects[6].x + menuRects[6].width / 2;
                centerY = menuRects[6].y + menuRects[6].height / 2;
                // The left box clips one pixel narrower and shorter than the other two boxes.
                curG.setClip(menuRects[6].x + 1, menuRects[6].y + 13, 96, 42);
            } else {
                if (rowItem == rowItemMax) {
                    nextPlay = rowPlays[rowItems[rowIndex][rowItemMin]];
                } else {
                    nextPlay = rowPlays[rowItems[rowIndex][rowItem + 1]];
                }
                centerX = menuRects[7].x + menuRects[7].width / 2;
                centerY = menuRects[7].y + menuRects[7].height / 2;
                curG.setClip(menuRects[7].x + 1, menuRects[7].y + 13, 97, 43);
            }
            if (nextPlay.playSide == 0) {
                drawScriptedIcons(nextPlay, centerX, centerY);
            } else if (nextPlay.playSide == 1 || nextPlay.playSide == 2) {
                drawScriptedCrosses(nextPlay, centerX, centerY);
            }
        }
        GameHud.drawInfoPanel(g);
        // Cleared so that no drawing helper can run outside `paint`.
        curG = null;
    }


    /**
     * Key handling while the menu is browsing. A key pressed while a message is shown only
     * dismisses the message. Each remaining press is handled once, because the direction flags are
     * cleared at the end of the call.
     */
    static final void keyPressed(int key) {
        if (GameHud.messageShown) {
            GameHud.hideMessage();
            return;
        }
        // Keys are ignored once a play is confirmed or before the first `update` has opened the
        // menu.
        if (closed || menuState != 1) {
            return;
        }
        // A key holding any of these bits confirms the current play; the next `update` then
        // returns true.
        if ((key & 0x1010) != 0) {
            closed = true;
            return;
        }
        switch (key) {
            case 1:
            case 512:
                // Each direction accepts two key codes. Up is refused on the first row and down on
                // the last, so `rowIndex` stays within the labels.
                if (rowIndex == 0) {
                    return;
                }
                upKeyPending = true;
                break;
            case 2:
            case 32768:
                if (rowIndex == rowLabels.length - 1) {
                    return;
                }
                downKeyPending = true;
                break;
            case 4:
            case 2048:
                leftKeyPending = true;
                break;
            case 8:
            case 8192:
                rightKeyPending = true;
                break;
        }
        if (upKeyPending || downKeyPending) {
            pendingDelta = 597;
            if (upKeyPending) {
                pendingDelta = -pendingDelta;
            }
            // After a row change, `clampSelection` recomputes the item range for the new row and
            // may reset `rowItem` to its first valid item.
            rowIndex += upKeyPending ? -1 : 1;
            clampSelection();
        } else if (leftKeyPending || rightKeyPending) {
            pendingDelta = 5427;
            if (rightKeyPending) {
                pendingDelta = -pendingDelta;
            }
            // A row with a single item has nothing to slide to, so the flags are dropped and the
            // layout is left unchanged.
            if (rowItemMin == rowItemMax) {
                leftKeyPending = rightKeyPending = false;
                return;
            }
            // Left and right wrap inside `rowItemMin` to `rowItemMax`. For example, with range 4
            // to 5, right from 5 goes to 4.
            if (leftKeyPending) {
                if (rowItem == rowItemMin) {
                    rowItem = rowItemMax;
                } else {
                    --rowItem;
                }
            } else if (rightKeyPending) {
                if (rowItem == rowItemMax) {
                    rowItem = rowItemMin;
                } else {
                    ++rowItem;
                }
            }
        }
        // Moves the boxes, lines and arrows to match the new `rowIndex` and range.
        layoutButtons();
        rightKeyPending = false;
        leftKeyPending = false;
        downKeyPending = false;
        upKeyPending = false;
    }


    /**
     * Returns true once a play is confirmed, and false while a message is shown or the menu is
     * still open. The first call after `reset` opens the menu.
     */
    static final boolean update() {
        if (GameHud.messageShown) {
            return false;
        }
        if (closed) {
            return true;
        }
        int oldState = menuState;
        switch (menuState) {
            case 0:
                // Possession 0 uses the attack playbook and grid. Otherwise `playKind` 1 uses the
                // single kicking row, with `rowIndex` forced to 0 because that row is the only
                // one; every other case uses the defense grid.
                if (GameState.possession == 0) {
                    rowPlays = BattleEngine.offensePlaybook;
                    rowItems = BattleEngine.offensePlayGrid;
                    rowLabels = attackSelectLabels;
                } else if (GameState.playKind == 1) {
                    rowPlays = BattleEngine.defensePlaybook;
                    rowItems = BattleEngine.kickReturnPlayGrid;
                    rowLabels = kickingSelectLabels;
                    rowIndex = 0;
                } else {
                    rowPlays = BattleEngine.defensePlaybook;
                    rowItems = BattleEngine.defensePlayGrid;
                    rowLabels = defenseSelectLabels;
                }
                // The range must be set before layout, because the side arrows depend on
                // `rowItemMin` and `rowItemMax`.
                clampSelection();
                layoutButtons();
                menuState = 1;
                break;
        }
        // `stateTimer` counts consecutive updates in the same state and restarts at 0 on any
        // change.
        if (menuState == oldState) {
            ++stateTimer;
        } else {
            stateTimer = 0;
        }
        return closed;
    }


    /**
     * Moves the three play boxes down 7 pixels per selected row and stacks the row lines. Rows
     * above the selection go from `menuY` in 7-pixel steps. Rows below go in 7-pixel steps from 7
     * past `y2`, which is 68 below the centre box's y. The selected row's line is parked at `menuY
     * - 7` and hidden.
     */
    private static final void layoutButtons() {
        // For example, with `menuY` 23 and row 2 selected, y is 23 + 14 = 37.
        int y = menuY + rowIndex * 7;
        menuRects[6].move(menuX - 106, y, true);
        menuRects[5].move(menuX, y, true);
        menuRects[7].move(menuX + 106, y, true);
        int y2 = menuRects[5].y + 68;
        switch (rowIndex) {
            case 0:
                menuRects[1].move(menuX, menuY - 7, true);
                menuRects[2].move(menuX, y2 + 7, true);
                menuRects[3].move(menuX, y2 + 14, true);
                menuRects[4].move(menuX, y2 + 21, true);
                break;
            case 1:
                menuRects[1].move(menuX, menuY, true);
                menuRects[2].move(menuX, menuY - 7, true);
                menuRects[3].move(menuX, y2 + 7, true);
                menuRects[4].move(menuX, y2 + 14, true);
                break;
            case 2:
                menuRects[1].move(menuX, menuY, true);
                menuRects[2].move(menuX, menuY + 7, true);
                menuRects[3].move(menuX, menuY - 7, true);
                menuRects[4].move(menuX, y2 + 7, true);
                break;
            case 3:
                menuRects[1].move(menuX, menuY, true);
                menuRects[2].move(menuX, menuY + 7, true);
                menuRects[3].move(menuX, menuY + 14, true);
                menuRects[4].move(menuX, menuY - 7, true);
                break;
        }
        int i = 3;
        for (; i >= 0; --i) {
            // Hides the selected row's line and any line past the number of labels. With the
            // single kicking label, only lines of rows that do not exist are hidden besides row 0
            // itself.
            if ((i == rowIndex) || (i > rowLabels.length - 1)) {
                menuRectsVisible[i + 1] = false;
            } else {
                menuRectsVisible[i + 1] = true;
            }
        }
        i = 3;
        for (; i >= 0; --i) {
            // Arrow 8 (up) is hidden on the first row, arrow 9 (down) on the last row, and arrows
            // 10 and 11 when the row has one item. Visible arrows sit at `arrowOffsets` from the
            // centre box.
            if (i == 0 && rowIndex == 0) {
                menuRectsVisible[(i + 8)] = false;
            } else if (i == 1 && rowIndex == rowLabels.length - 1) {
                menuRectsVisible[(i + 8)] = false;
            } else if (i > 1 && rowItemMin == rowItemMax) {
                menuRectsVisible[(i + 8)] = false;
            } else {
                menuRects[i + 8].move(menuRects[5].x + arrowOffsets[i << 1], menuRects[5].y + arrowOffsets[(i << 1) + 1], true);
                menuRectsVisible[(i + 8)] = true;
            }
        }
        // The vertical line only shows when there is more than one row to move between.
        if (rowLabels.length == 1) {
            menuRectsVisible[0] = false;
        } else {
            menuRectsVisible[0] = true;
        }
    }

    /**
     * Only valid after `update` has opened the menu, since `rowPlays` and `rowItems` are set
     * there.
     */
    static final SpriteSheet getSelectedPlay() {
        return rowPlays[rowItems[rowIndex][rowItem]];
    }


    /**
     * Readies the menu for the next play. The row and item are kept between plays unless
     * possession has changed since the last reset. The save call runs on every reset.
     */
    static final void reset() {
        closed = false;
        menuState = 0;
        GameState.save();
        if (lastPossession != GameState.possession) {
            lastPossession = GameState.possession;
            rowIndex = 0;
            rowItem = 0;
        }
        // `playKind` 2 or `down` 3 jumps straight to row 3, for which `clampSelection` sets a
        // special item range and preselection.
        if (GameState.playKind == 2 || GameState.down == 3) {
            rowIndex = 3;
        }
    }

    /// draws a play as marker dots with the route of each player, scaled by 7/8
    private static final void drawScriptedIcons(SpriteSheet play, int cx, int cy) {
        // Markers are kept inside a 96 by 42 area around the centre, with a margin of 3 on the low
        // side and 2 on the high side. For example, cx 100 gives `clipL` 55 and `clipR` 146.
        int clipL = cx - 48 + 3;
        int clipR = cx + 48 - 2;
        int clipT = cy - 21 + 3;
        int clipB = cy + 21 - 2;
        int i = 0;
        for (; i < 11; ++i) {
            // Positions are scaled by 7/8 with Java integer division, which truncates toward zero:
            // 16 becomes 14, and -5 becomes -35 / 8 = -4.
            int sx = play.players[i].x * 7 / 8;
            int sy = play.players[i].y * 7 / 8;
            int shiftX = 0;
            int shiftY = 0;
            int dx = sx + cx;
            int dy = sy + cy;
            if (dx < clipL) {
                shiftX = clipL - dx;
            }
            if (dx > clipR) {
                shiftX = clipR - dx;
            }
            if (dy < clipT) {
                shiftY = clipT - dy;
            }
            if (dy > clipB) {
                shiftY = clipB - dy;
            }
            // Players with bit 0x2000 are pushed up so they end at least 4 pixels above the bottom
            // limit, which leaves room for their route.
            if ((play.players[i].unitFlags & 0x2000) != 0 && dy + shiftY > clipB - 4) {
                shiftY += clipB - 4 - (dy + shiftY);
            }
            int prevColor = curG.graphics.getColor();
            curG.setColor(0);
            // A 7 by 7 black rounded square under a 5 by 5 white one gives each marker an outline;
            // the previous colour is restored afterwards.
            curG.fillRoundRect(dx + shiftX - 3, dy + shiftY - 3, 7, 7, 3, 3);
            curG.setColor(0xFFFFFF);
            curG.fillRoundRect(dx + shiftX - 2, dy + shiftY - 2, 5, 5, 3, 3);
            curG.setColor(prevColor);
            int[] script;
            if ((script = BattleEngine.offenseRoutes[play.players[i].routeIndex]) == null) {
                System.out.println("ERROR: NULL SCRIPT");
            }
            int pc = 0;
            // Scans the route script to its first stop code. Only code 4101 draws a route, and the
            // value after it picks the route style: 3, or 5 and 8. Any other stop code, or another
            // style value, leaves only the marker.
            for (; script[pc] != 4109 && script[pc] != 4100 && script[pc] != 4118 && script[pc] != 4101 && script[pc] != 4111; pc++) {
            }
            if (script[pc] == 4101) {
                switch (script[++pc]) {
                    case 3: {
                        boolean penUp = false;
                        boolean done = false;
                        // The style 3 pen starts one pixel above the marker, including the clip
                        // shift. Route points from 4097 are built from the unshifted `sx`/`sy`, so
                        // only the first segment starts at the shifted marker.
                        dx = sx + cx + shiftX;
                        dy = sy + cy + shiftY - 1;
                        while (!done) {
                            // Codes 4109 and 4104 end the route with a short vertical stub and a
                            // crossbar; 4103 and 4105 end it with small diagonal marks leaning
                            // left or right.
                            if (script[pc] == 4109 || script[pc] == 4104) {
                                curG.drawLine(dx, dy, dx, dy - 1);
                                curG.drawLine(dx - 1, dy - 2, dx + 1, dy - 2);
                                done = true;
                            } else if (script[pc] == 4103) {
                                curG.drawLine(dx, dy, dx - 2, dy - 2);
                                curG.drawLine(dx - 3, dy - 1, dx - 1, dy - 3);
                                done = true;
                            } else if (script[pc] == 4105) {
                                curG.drawLine(dx, dy, dx + 2, dy - 2);
                                curG.drawLine(dx + 1, dy - 3, dx + 3, dy - 1);
                                done = true;
                            } else if (script[pc] == 4112) {
                                dy += script[pc + 1] * 7 / 8;
                                dx += script[pc + 2] * 7 / 8;
                                pc += 3;
                            } else if (script[pc] == 4097 && !penUp) {
                                sy -= script[pc + 1] * 7 / 8;
                                sx += script[pc + 2] * 7 / 8;
                                pc += 3;
                                int nx = sx + cx;
                                int ny = sy + cy;
                                curG.drawLine(dx, dy, nx, ny);
                                dx = nx;
                                dy = ny;
                            } else if (script[pc] == 4110) {
                                int oy = dy;
                                int ox = dx;
                                dy -= script[pc + 1] * 7 / 8;
                                dx += script[pc + 2] * 7 / 8;
                                pc += 3;
                                curG.drawLine(ox, oy, dx, dy);
                            } else if (script[pc] == 4113) {
                                pc++;
                                penUp = true;
                            } else if (script[pc] == 4141) {
                                pc++;
                                // 4141 changes the colour for the rest of this route through
                                // `setScriptColor`; the colour is not restored for the next
                                // player.
                                setScriptColor(script[pc]);
                                pc++;
                            } else {
                                pc++;
                            }
                        }
                        break;
                    }
                    case 5:
                    case 8: {
                        boolean done = false;
                        // Styles 5 and 8 start the pen 2 right and 3 up from the marker and stop
                        // at 4100, 4118, 4109 or 4111.
                        dx = sx + cx + (shiftX + 2);
                        dy = sy + cy + (shiftY - 3);
                        while (!done) {
                            if (script[pc] == 4100 || script[pc] == 4118 || script[pc] == 4109 || script[pc] == 4111) {
                                done = true;
                            } else if (script[pc] == 4097) {
                                sy -= script[pc + 1] * 7 / 8;
                                sx += script[pc + 2] * 7 / 8;
                                pc += 3;
                                int nx = sx + cx;
                                int ny = sy + cy;
                                curG.drawLine(dx, dy, nx, ny);
                                dx = nx;
                                dy = ny;
                            } else if (script[pc] == 4110) {
                                int ox = dx;
                                int oy = dy;
                                dy -= script[pc + 1] * 7 / 8;
                                dx += script[pc + 2] * 7 / 8;
                                pc += 3;
                                curG.drawLine(ox, oy, dx, dy);
                            } else if (script[pc] == 4112) {
                                dy += script[pc + 1] * 7 / 8;
                                dx += script[pc + 2] * 7 / 8;
                                pc += 3;
                            } else if (script[pc] == 4117) {
                                // 4117 draws an arrowhead at the pen, using the two line offsets
                                // of direction (value & 7) from `arrowHeads`.
                                int idx = script[pc + 1] & 7;
                                curG.drawLine(dx, dy, dx + arrowHeads[idx][0], dy + arrowHeads[idx][1]);
                                curG.drawLine(dx, dy, dx + arrowHeads[idx][2], dy + arrowHeads[idx][3]);
                                pc += 2;
                            } else if (script[pc] == 4141) {
                                pc++;
                                setScriptColor(script[pc]);
                                pc++;
                            } else {
                                pc++;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /// draws a play as crosses with the route of each player
    private static final void drawScriptedCrosses(SpriteSheet play, int cx, int cy) {
        // Positions are not scaled here, and y is negated once so positive player y goes up. Three
        // passes run in turn: marker positions into `markerX`/`markerY`, then routes, then the
        // crosses, so the crosses sit on top of the route lines.
        int clipL = cx - 48 + 3;
        int clipR = cx + 48 - 2;
        int clipT = cy - 21 + 3;
        int clipB = cy + 21 - 2;
        int i = 0;
        for (; i < 11; ++i) {
            short sx = play.players[i].x;
            int sy = -play.players[i].y;
            int shiftX = 0;
            int shiftY = 0;
            int dx = sx + cx;
            int dy = sy + cy;
            if (dx < clipL) {
                shiftX = clipL - dx;
            }
            if (dx > clipR) {
                shiftX = clipR - dx;
            }
            if (dy < clipT) {
                shiftY = clipT - dy;
            }
            if (dy > clipB) {
                // For `playSide` 2, a marker below the limit is pulled to the centre line instead.
                // Its y is replaced by the fixed row just below anyway.
                if (play.playSide != 2) {
                    shiftY = clipB - dy;
                } else {
                    shiftY = cy - dy;
                }
            }
            markerX[i] = dx + shiftX;
            if (play.playSide == 2) {
                // Every `playSide` 2 marker goes on one row, 10 pixels above the bottom limit.
                markerY[i] = clipB - 10;
            } else {
                markerY[i] = dy + shiftY;
            }
        }
        i = 0;
        for (; i < 11; ++i) {
            int pc = 0;
            int penX = markerX[i];
            // Routes start 4 pixels below the marker; stop codes here are 4100, 4109 and 4118.
            int penY = markerY[i] + 4;
            int[] script = BattleEngine.defenseRoutes[play.players[i].routeIndex];
            boolean done = false;
            while (!done) {
                switch (script[pc]) {
                    case 4100:
                    case 4109:
                    case 4118:
                        done = true;
                        break;
                    case 4110: {
                        // For `playSide` 2, each relative segment restarts 4 pixels above the
                        // marker. Every segment of such a route therefore starts from the same
                        // height.
                        if (play.playSide == 2) {
                            penY = markerY[i] - 4;
                        }
                        int toX = penX + script[pc + 2];
                        int toY = penY - script[pc + 1];
                        pc += 3;
                        curG.drawLine(penX, penY, toX, toY);
                        penX = toX;
                        penY = toY;
                        break;
                    }
                    case 4114:
                    case 4115:
                    case 4116: {
                        // Codes 4114 to 4116 draw to a point fixed to the box centre, with y
                        // measured from cy + 7. If the pen is below the target, the line starts 4
                        // above the marker and aims 4 higher.
                        int toX = cx + script[pc + 2];
                        int toY = cy - 21 + 28 - script[pc + 1];
                        pc += 3;
                        if (penY > toY) {
                            penY = markerY[i] - 4;
                            toY -= 4;
                        }
                        curG.drawLine(penX, penY, toX, toY);
                        penX = toX;
                        penY = toY;
                        break;
                    }
                    case 4117: {
                        int idx = script[pc + 1] & 7;
                        curG.drawLine(penX, penY, penX + arrowHeads[idx][0], penY + arrowHeads[idx][1]);
                        curG.drawLine(penX, penY, penX + arrowHeads[idx][2], penY + arrowHeads[idx][3]);
                        pc += 2;
                        break;
                    }
                    default:
                        pc++;
                        break;
                }
            }
        }
        for (i = 0; i < 11; ++i) {
            // Crosses are 5 by 5 in white, and the previous colour is put back after each one.
            int prevColor = curG.graphics.getColor();
            curG.setColor(0xFFFFFF);
            curG.drawLine(markerX[i] - 2, markerY[i] - 2, markerX[i] + 2, markerY[i] + 2);
            curG.drawLine(markerX[i] - 2, markerY[i] + 2, markerX[i] + 2, markerY[i] - 2);
            curG.setColor(prevColor);
        }
    }

    /**
     * Maps script colour codes 249 to 255 to fixed colours; 252 and any other code give 0xFFFF00.
     */
    private static final void setScriptColor(int code) {
        int color = 0xFFFF00;
        switch (code) {
            case 255:
                color = 0xFF0000;
                break;
            case 254:
                color = 0x273C77;
                break;
            case 253:
                color = 0x00FF00;
                break;
            case 251:
                color = 0xCACACA;
                break;
            case 250:
                color = 0x00910D;
                break;
            case 249:
                color = 0x8C8405;
                break;
        }
        curG.setColor(color);
    }

    /**
     * Sets the valid item range of the selected row and pulls `rowItem` into it. By default the
     * range is the whole row. Row 3 is narrowed by `playKind`, and on `down` 3 its item is
     * preselected by possession and the sign of `lineOfScrimmage`.
     */
    private static final void clampSelection() {
        rowItemMin = 0;
        rowItemMax = rowItems[rowIndex].length - 1;
        if (rowIndex == 3) {
            if (GameState.playKind == 2) {
                if (GameState.possession != 0) {
                    // `playKind` 2 without possession allows only items 4 and 5 and starts on 4;
                    // with possession it allows only 0 and 1 and starts on 0.
                    rowItemMin = 4;
                    rowItemMax = 5;
                    rowItem = 4;
                } else {
                    rowItemMax = 1;
                    rowItem = 0;
                }
            } else {
                rowItemMax = 5;
                if (GameState.down == 3) {
                    if (GameState.possession == 0) {
                        if (GameState.lineOfScrimmage >= 0) {
                            rowItem = 2;
                        } else {
                            rowItem = 0;
                        }
                    } else if (GameState.lineOfScrimmage < 0) {
                        rowItem = 5;
                    } else {
                        rowItem = 0;
                    }
                }
            }
        }
        // On the kicking row at a `lineOfScrimmage` of exactly 5760, only the first three items
        // can be chosen.
        if (rowLabels == kickingSelectLabels && GameState.lineOfScrimmage == 5760) {
            rowItemMax = 2;
        }
        // A kept item outside the new range falls to the first valid item; for example, item 4 in
        // a row whose maximum is 2 becomes 0.
        if (rowItem > rowItemMax || rowItem < rowItemMin) {
            rowItem = rowItemMin;
        }
    }

    /**
     * Returns the kickoff grid's second play when `isAggressive` holds, else the first.
     */
    static final SpriteSheet getKickReturnPlay() {
        return BattleEngine.offensePlaybook[BattleEngine.kickoffPlayGrid[0][isAggressive() ? 1 : 0]];
    }

    /// true when the state is past 2 with the score under 120000 and slot 0 leads slot 1
    static final private boolean isAggressive() {
        // True only when `quarter` is above 2, `clock` is below 0x1d4c0, and `scores[0]` is
        // strictly higher than `scores[1]`; a tie gives false.
        if (GameState.quarter > 2 && GameState.clock < 0x1d4c0) {
            return GameState.scores[0] > GameState.scores[1];
        }
        return false;
    }

    /// picks the CPU's play by weighted random rolls over the weight tables
    static final SpriteSheet pickCpuPlay(int requestedPlay) {
        // Kicking plays bypass the weights. With possession 1 the kickoff column follows
        // `isOnsideKick`. Otherwise the kick-return grid supplies one of its first three plays at
        // random. Column 3 is used instead when `isAggressive` holds, except on the kicking menu
        // at a `lineOfScrimmage` of 5760.
        if (GameState.playKind == 1) {
            if (GameState.possession == 1) {
                return BattleEngine.offensePlaybook[BattleEngine.kickoffPlayGrid[0][BattleEngine.isOnsideKick() ? 1 : 0]];
            }
            if (rowLabels == kickingSelectLabels && GameState.lineOfScrimmage == 5760) {
                return BattleEngine.defensePlaybook[BattleEngine.kickReturnPlayGrid[0][BattleEngine.randomByte() % 3]];
            }
            return BattleEngine.defensePlaybook[BattleEngine.kickReturnPlayGrid[0][isAggressive() ? 3 : BattleEngine.randomByte() % 3]];
        }
        if (GameState.possession == 1) {
            int scoreDiff;
            // On `down` 4, a score difference outside the listed values returns the play whose id
            // is `extraPointPlay`'s `flags`. For example, a difference of 3 takes this path and 2
            // does not. `lastRule` -1 makes `recordOutcome` skip learning for this pick.
            if (GameState.down == 4 && (scoreDiff = GameState.scores[0] - GameState.scores[1]) != 2 && scoreDiff != 5 && scoreDiff != 10 && scoreDiff != 16 && scoreDiff != 17 && scoreDiff != 18
                    && scoreDiff != -1 && scoreDiff != -4 && scoreDiff != -5 && scoreDiff != -11 && scoreDiff != -12 && scoreDiff != -19) {
                lastRule = -1;
                return BattleEngine.offensePlaybook[extraPointPlay.flags];
            }
            lastRule = findSituationRule();
            lastCallTable = ruleCallTable[lastRule] - 1;
            byte[] callTable = callTables[lastCallTable];
            byte neededYards;
            // Rule 280 is the one `findSituationRule` returns on `down` 4. It asks for a minimum
            // of 1; other rules read their minimum from the loaded phase's `ruleYards`.
            if (lastRule == 280) {
                neededYards = 1;
            } else {
                neededYards = ruleYards[lastRule - phaseFirstRule];
            }
            lastTripleOff = -1;
            int excludeMask = 0;
            int randomSlot = -1;
            // Each pass first rolls a triple of the call table among those whose minimum reaches
            // `neededYards` and that are not excluded. It then rolls a play that fits that triple.
            // A pass that finds no fitting play excludes the triple and retries, and the loop ends
            // once a play is found or all four triples are excluded.
            while ((excludeMask & 15) != 15 && randomSlot == -1) {
                int sum = 0;
                int totalWeight = 0;
                for (int i = 0, off = 0; i != 4; i++, off += 3) {
                    // Triples under the minimum are excluded for good, so later passes only weigh
                    // the rest.
                    if (callTable[off + 1] >= neededYards && (excludeMask & 1 << i) == 0) {
                        totalWeight += callTable[off + 2];
                    } else {
                        excludeMask |= 1 << i;
                    }
                }
                // For example, with valid weights 30 and 70 and a roll of 50, the running sum
                // passes 30 and then reaches 100, so the second triple, at offset 3, is chosen.
                int tripleRoll = BattleEngine.randomRange(0, totalWeight);
                int i = 0;
                int off = 0;
                while (i != 4) {
                    if ((excludeMask & 1 << i) == 0) {
                        if (callTable[off + 2] == 0) {
                            break;
                        }
                        if (callTable[off + 1] >= neededYards) {
                            sum += callTable[off + 2];
                            if (tripleRoll <= sum) {
                                lastTripleOff = off;
                                break;
                            }
                        }
                    }
                    i++;
                    off += 3;
                }
                // If no triple was reached, the first triple is used.
                if (lastTripleOff == -1) {
                    lastTripleOff = 0;
                }
                byte[] row = callTables[lastCallTable];
                byte cap = row[lastTripleOff];
                byte minPlayYards = row[lastTripleOff + 1];
                int totalW = 0;
                // Pair 0 is preferred only on `down` 2 or 3, when the first playbook play holds
                // every bit of `cap` and the gap to the first-down line is at most 384.
                boolean preferFirstPlay = (BattleEngine.offensePlaybook[0].typeMask & cap) == cap && GameState.lineOfScrimmage - GameState.firstDownLine <= 384;
                if (preferFirstPlay && GameState.down != 2 && GameState.down != 3) {
                    preferFirstPlay = false;
                }
                if (preferFirstPlay) {
                    // The preferred weight is counted once here and again in the loop below if
                    // that play fits. Rolls past every fitting play fall back to pair 0, so the
                    // preference widens its share. For example, weight 50 against one other
                    // fitting play at 100 gives a total of 200, and only rolls from about 51 to
                    // 150 land on the other play.
                    totalW = playWeights[1];
                }
                for (int idx = 0; idx != playWeights.length; idx += 2) {
                    SpriteSheet item = BattleEngine.offensePlaybook[playWeights[idx]];
                    // A play fits when its mask holds every bit of `cap` and its `targetYards`
                    // reaches the triple's minimum.
                    if ((item.typeMask & cap) == cap && item.targetYards >= minPlayYards) {
                        totalW += playWeights[idx + 1];
                    }
                }
                pick:
                {
                    if (totalW == 0) {
                        randomSlot = -1;
                    } else {
                        int roll = BattleEngine.randomRange(0, totalW);
                        int runningW = 0;
                        // the first play only takes part when it may be preferred
                        for (int i2 = preferFirstPlay ? 0 : 2; i2 != playWeights.length; i2 += 2) {
                            SpriteSheet item = BattleEngine.offensePlaybook[playWeights[i2]];
                            if ((item.typeMask & cap) == cap && item.targetYards >= minPlayYards) {
                                runningW += playWeights[i2 + 1];
                                if (roll <= runningW) {
                                    playWeightIdx = i2;
                                    randomSlot = playWeights[i2];
                                    break pick;
                                }
                            }
                        }
                        // A roll above the running sum, which happens when pair 0's weight is in
                        // the total but skipped in the loop, also picks pair 0.
                        playWeightIdx = 0;
                        randomSlot = playWeights[0];
                    }
                }
                if (randomSlot == -1) {
                    // Here `i` is where the triple scan stopped: the chosen triple's index, or 4
                    // when none was reached.
                    excludeMask |= 1 << i;
                }
            }
            // If every triple was excluded, the first playbook play is used.
            if (randomSlot == -1) {
                randomSlot = 0;
            }
            return BattleEngine.offensePlaybook[randomSlot];
        }
        // On defense, the CPU first guesses which offense play the opponent picked. The candidates
        // are the plays whose `formationId` equals `requestedPlay`, weighted by
        // `playUsageWeights`, and each is recorded by its grid-order number, which is its
        // `matchupWeights` row. It then rolls a counter from that row's weights.
        int totalUsage = 0;
        int pairEnd = 0;
        int playNo = 0;
        for (int row = 0; row != 4; ++row) {
            int[] group = BattleEngine.offensePlayGrid[row];
            for (int playIdx = 0; playIdx != group.length; ++playIdx) {
                if (BattleEngine.offensePlaybook[group[playIdx]].formationId == requestedPlay) {
                    int usage = playUsageWeights[row][playIdx];
                    totalUsage += usage;
                    candidates[pairEnd] = playNo;
                    candidates[pairEnd + 1] = usage;
                    pairEnd += 2;
                }
                playNo++;
            }
        }
        int guessRoll = BattleEngine.randomRange(0, totalUsage);
        int weight = 0;
        int guessedPlay = -1;
        for (int k = 0; k != pairEnd; k += 2) {
            weight += candidates[k + 1];
            if (guessRoll <= weight) {
                guessedPlay = candidates[k];
                break;
            }
        }
        // With no candidate, or a roll past the sum, matchup row 0 is used.
        if (guessedPlay == -1) {
            guessedPlay = 0;
        }
        int[] counterWeights = matchupWeights[guessedPlay];
        int counterTotal = 0;
        // In short yardage, counter 0's weight is added to the total a second time; as with the
        // offense roll, rolls past the sum fall back to defense play 0.
        boolean shortYardage = GameState.lineOfScrimmage - GameState.firstDownLine <= 384;
        if (shortYardage) {
            counterTotal = counterWeights[0];
        }
        for (int b = 0; b != defensePlays.length; ++b) {
            counterTotal += counterWeights[b];
        }
        int counterRoll = BattleEngine.randomRange(0, counterTotal);
        int sum = 0;
        for (int b = 0; b != defensePlays.length; ++b) {
            // counter 0 only takes part when shortYardage is set
            if (counterWeights[b] != 0 && (shortYardage || b != 0)) {
                sum += counterWeights[b];
                if (counterRoll <= sum) {
                    lastCounterIdx = b;
                    return BattleEngine.defensePlaybook[defensePlays[b]];
                }
            }
        }
        lastCounterIdx = 0;
        return BattleEngine.defensePlaybook[0];
    }

    /// matches the current situation against the rule records of the current game phase
    /// (loading that phase's records on change) and returns the matching rule id;
    /// 280 when lives is 4, else the phase's first id if nothing matches
    private static final int findSituationRule() {
        // Bytes 1, 3, 5 and 7 hold the values compared against each rule; bytes 0, 2 and 6 are
        // filled with 4, and byte 4 is the substitute value for field position. Each is cast to a
        // byte, so values outside -128 to 127 wrap.
        situation[0] = 4;
        situation[1] = (byte) (GameState.scores[0] - GameState.scores[1]);
        situation[2] = 4;
        situation[3] = (byte) (GameState.down);
        // Uses the `rangeIndex` of roster entry 31 of the side in possession, offset by 40.
        situation[4] = (byte) (40 + Loader.rosterRatings[GameState.possession][31].rangeIndex);
        // This works out to 50 + `lineOfScrimmage` / 192; for example, 1920 gives 60.
        situation[5] = (byte) -(-50 - (GameState.lineOfScrimmage) / 192);
        situation[6] = 4;
        // Equals `lineOfScrimmage` / 192 minus `firstDownLine` / 192, each truncated first; for
        // example, 1920 and 3840 give 10 - 20 = -10.
        situation[7] = (byte) -((GameState.firstDownLine) / 192 - (GameState.lineOfScrimmage) / 192);
        int phase;
        // Phase 0 covers `quarter` 0 and the part of `quarter` 1 with `clock` above 0x1d4c0. Phase
        // 1 is the rest of `quarter` 1, and phase 2 is `quarter` 2. Later quarters split into
        // phases 3, 4 and 5 at `clock` 0x1d4c0 and 0x4e20.
        if (GameState.quarter == 0 || (GameState.quarter == 1 && GameState.clock > 0x1d4c0)) {
            phase = 0;
        } else if (GameState.quarter == 1) {
            phase = 1;
        } else if (GameState.quarter == 2) {
            phase = 2;
        } else if (GameState.clock > 0x1d4c0) {
            phase = 3;
        } else if (GameState.clock > 0x4e20) {
            phase = 4;
        } else {
            phase = 5;
        }
        // Each phase owns a separate 4-bit field, for example phase 2 gives 15 << 8. The test
        // therefore reloads only when the phase differs from the one loaded.
        int mask = 15 << (phase << 2);
        if ((mask & loadedPhaseMask) == 0) {
            loadedPhaseMask = mask;
            ruleRecords = null;
            ruleYards = null;
            Cache.checkpoint();
            try {
                DataInputStream in = Resources.openStream(20);
                in.skipBytes(phaseRuleOffsets[phase]);
                phaseFirstRule = 0;
                // The phase's first rule id is the sum of the earlier phases' counts. It is also
                // the offset of its minimums in stream 21, whose first block has one byte per
                // rule.
                for (int i = 0; i < phase; ++i) {
                    phaseFirstRule += phaseRuleCounts[i];
                }
                int n = phaseRuleCounts[phase];
                ruleRecords = new byte[n][8];
                for (int i = 0; i < n; ++i) {
                    in.read(ruleRecords[i], 0, 8);
                }
                in.close();
                in = Resources.openStream(21);
                in.skipBytes(phaseFirstRule);
                ruleYards = new byte[n];
                in.read(ruleYards, 0, n);
                in.close();
            } catch (Exception ex) {
            }
        }
        // `down` 4 skips matching and returns rule 280, after the phase's tables have been brought
        // up to date.
        if (situation[3] == 4) {
            return 280;
        }
        for (int x = 0; x < ruleRecords.length; ++x) {
            byte[] rule = ruleRecords[x];
            boolean matches = true;
            byte actual = 0;
            byte wanted = 0;
            byte op = 0;
            // Each record holds (operator, value) pairs: bytes 0 and 1 test score difference, 4
            // and 5 field position, and 6 and 7 distance; the down in byte 3 must match exactly.
            // Field position with value -1 compares against situation byte 4 instead.
            for (int field = 0; field < 4 && matches; ++field) {
                if (field == 1) {
                    if (situation[3] != rule[3]) {
                        matches = false;
                    }
                    continue;
                }
                if (field == 0) {
                    actual = situation[1];
                    wanted = rule[1];
                    op = rule[0];
                } else if (field == 2) {
                    actual = situation[5];
                    wanted = rule[5] == -1 ? situation[4] : rule[5];
                    op = rule[4];
                } else if (field == 3) {
                    actual = situation[7];
                    wanted = rule[7];
                    op = rule[6];
                }
                // Operator 1 needs actual above wanted, 2 below, 4 equal, 5 at least, and 6 at
                // most; any other operator accepts. For example, {1, 3} on score difference needs
                // a lead above 3.
                switch (op) {
                    case 1:
                        if (actual <= wanted) {
                            matches = false;
                        }
                        break;
                    case 2:
                        if (actual >= wanted) {
                            matches = false;
                        }
                        break;
                    case 4:
                        if (actual != wanted) {
                            matches = false;
                        }
                        break;
                    case 5:
                        if (actual < wanted) {
                            matches = false;
                        }
                        break;
                    case 6:
                        if (actual > wanted) {
                            matches = false;
                        }
                        break;
                }
            }
            // Records are tested in stream order and the first match wins; if none match, the
            // phase's first rule id is returned.
            if (matches) {
                return x + phaseFirstRule;
            }
        }
        return phaseFirstRule;
    }

    /// adjusts the weights of the last CPU pick by how far the play went
    static final void recordOutcome(int gain) {
        // The gain is divided by 192 with Java integer division, which truncates toward zero, so
        // -191 to 191 all give 0.
        int yards = gain / 192;
        // Side 1 adjusts the offense play weight chosen by the last `pickCpuPlay`; nothing changes
        // after an extra-point pick, where `lastRule` is -1.
        if (BattleEngine.sideIndex == 1) {
            if (lastRule == -1) {
                return;
            }
            boolean gained = false;
            if (lastRule != 280) {
                // A pick succeeds when it reaches the opposing play's `targetYards`, when
                // `playEndKind` is 4, or when the next scrimmage spot reaches the first-down line.
                // A miss that still reached the rule's minimum leaves the weight unchanged.
                gained = yards >= FootballGame.opposingPlay.targetYards;
                if (BattleEngine.playEndKind == 4 || BattleEngine.nextScrimmageZ <= GameState.firstDownLine) {
                    gained = true;
                }
                if (!gained && yards >= ruleYards[lastRule - phaseFirstRule]) {
                    return;
                }
            } else if (BattleEngine.playEndKind == 4) {
                gained = true;
            }
            if (gained) {
                // Success adds 8, capped at 255; failure takes 10, floored at 1. For example, 250
                // becomes 255 and 7 becomes 1, so a weight stays within 1 to 255 and the play can
                // still be picked.
                playWeights[playWeightIdx + 1] = Math.min(playWeights[playWeightIdx + 1] + 8, 255);
            } else if (playWeights[playWeightIdx + 1] - 10 <= 0) {
                playWeights[playWeightIdx + 1] = 1;
            } else {
                playWeights[playWeightIdx + 1] -= 10;
            }
        }
        // Side 0 learns from the opponent's offense: the used play's usage rises, and the last
        // counter's matchup weight moves against the result.
        if (BattleEngine.sideIndex == 0) {
            SpriteSheet play = FootballGame.selectedPlay;
            int playId = play.flags;
            int row;
            int col = 0;
            boolean found = false;
            // Finds the group and column of the selected play's id in `offensePlayGrid`; the first
            // occurrence wins.
            for (row = 0; row < 4; row++) {
                int[] group = BattleEngine.offensePlayGrid[row];
                for (col = 0; col < group.length; col++) {
                    if (playId == group[col]) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            // Usage grows by 2 per use, capped at 255, which makes that play a likelier guess next
            // time.
            playUsageWeights[row][col] += 2;
            if (playUsageWeights[row][col] > 255) {
                playUsageWeights[row][col] = 255;
            }
            boolean gained = play.targetYards <= yards;
            if (!gained && (BattleEngine.playEndKind == 4 || BattleEngine.nextScrimmageZ <= GameState.firstDownLine)) {
                gained = true;
            }
            int[] counterWeights = matchupWeights[playId];
            // Only counters with a non-zero weight change, so counters that `init` ruled out stay
            // at 0. A failed offense play raises the counter by 8 up to 255; a successful one
            // lowers it by 10, floored at 1.
            if (counterWeights[lastCounterIdx] != 0) {
                if (!gained) {
                    counterWeights[lastCounterIdx] = Math.min(counterWeights[lastCounterIdx] + 8, 255);
                    return;
                }
                if (counterWeights[lastCounterIdx] <= 10) {
                    counterWeights[lastCounterIdx] = 1;
                    return;
                }
                counterWeights[lastCounterIdx] -= 10;
            }
        }
    }


    /// writes the weight tables to save entry 18
    static final void saveWeights() {
        // Does nothing before `init` has set up the weights.
        if (playWeights == null) {
            return;
        }
        // The byte order is the one `init` reads when `needsReload` is set: one weight per play
        // pair, then the matchup rows, then the usage groups.
        GameState.bufferPos = 0;
        int i = 0;
        for (; i < playWeights.length; i += 2) {
            GameState.writeByte(playWeights[i + 1]);
        }
        for (i = 0; i < matchupWeights.length; i++) {
            int[] aRow = matchupWeights[i];
            for (int x = 0; x < aRow.length; x++) {
                GameState.writeByte(aRow[x]);
            }
        }
        for (i = 0; i < playUsageWeights.length; ++i) {
            int[] aRow = playUsageWeights[i];
            for (int x = 0; x < aRow.length; x++) {
                GameState.writeByte(aRow[x]);
            }
        }
        Resources.saveRecord(18, GameState.saveBuffer, GameState.bufferPos);
    }
}
