package unnamed;

import java.io.DataInputStream;

/// Play-selection menu: a column of category rows with a carousel of plays in the
/// selected row, plus the weight tables the CPU uses (and adjusts) when it picks a play.
public final class CombatMenu
{
    // text ids for the category rows
    private static int[] attackSelectLabels = {132, 133, 134, 135};  // GameState.mode == 0
    private static int[] defenseSelectLabels = {136, 137, 138, 135}; // other modes
    private static int[] kickingSelectLabels = {139};                // GameState.timeLeft == 1

    static byte[][] tileBuffers = new byte[8][4];  // arrow-head line offsets {dx1, dy1, dx2, dy2} by direction
    static int[] slotPositions;                    // arrow offsets from the center box, as [x, y] pairs

    private static int chamberX = 0;              // left edge of the menu column
    private static int chamberY = 0;              // top of the stack of rows
    private static FontHolder spriteFrame = null; // font used for idle rows
    private static FontHolder labelFont = null;   // font used for the selected row
    private static SpriteSheet[] rowSprite;       // plays the row items index into
    private static int[] rowLabels;               // text ids for the visible rows
    private static int[][] rowItems;              // per row, indices into rowSprite
    private static int rowIndex;                  // selected row
    private static int rowItem;                   // selected item within the row
    private static int rowItemMin;                // first valid item in the current row
    private static int rowItemMax;                // last valid item in the current row
    private static Rect[] chamberRects = new Rect[12];              // row lines, play boxes and arrows
    private static boolean[] chamberRectsVisible = new boolean[12]; // per-rect visibility flags
    private static int menuState = 0;             // 0 not yet opened, 1 browsing, 2 sliding
    private static int timerA = 0;                // frames spent in the current state
    private static boolean closed = false;        // a play has been chosen
    private static boolean justOpenedPending = false; // "up" key pressed this update
    private static boolean bottomKeyPending = false;  // "down" key pressed this update
    private static boolean leftKeyPending = false;    // "left" key pressed this update
    private static boolean rightKeyPending = false;   // "right" key pressed this update
    private static GraphicsWrapper curG = null;   // graphics surface while painting
    private static int pendingDelta;              // scroll delta in flight
    private static int lastMode = 0;              // GameState.mode seen at the last reset
    private static int[] labelY = new int[32];    // y of each row label
    private static int[] slotX = new int[11];     // marker positions of the drawn play
    private static int[] slotY = new int[11];
    private static byte[] scratchBuf = new byte[8];   // current situation, matched against the rule records
    private static byte[][] slotAnchors;          // rule records of the loaded phase, 8 bytes each
    private static byte[] slotAnchorCount;        // per rule, the required value read from stream 21
    static int[] tierOffsets = new int[6];        // per phase, byte offset of its rule records
    static int[] tierCounts = new int[6];         // per phase, number of rule records
    private static int anchorDataLoaded;          // mask of the phase currently loaded
    private static int anchorBaseOffset;          // id of the first rule of the loaded phase
    private static int pScoreIdx;                 // rule id of the last CPU pick, -1 if none
    private static int[] itemPool;                // BattleEngine.orderB
    private static int[][] gPlaySlots;            // weights per group and play
    private static int[] slotsB;                  // scratch (index, weight) pairs
    private static int[][] mSlotSubs;             // matchup weights, [play][counter]
    private static int reRollScoreIdx;            // counter index of the last pick
    private static short[] slotCountHdr = new short[281]; // rule id -> call table index + 1
    private static int[] playWeights;             // (play, weight) pairs, BattleEngine.orderA
    private static byte[][] slotScores;           // call tables, up to 4 (cap, min, weight) triples each
    private static int pTierIdx;                  // call table of the last pick
    private static int pRowIdx;                   // offset of the chosen triple in that table
    private static int playWeightIdx;             // index into playWeights of the last pick
    private static int[] rowScores;               // play weights read from the save
    static boolean needsReload = false;           // load the weights from save entry 18 on the next init
    private static SpriteSheet selectedEntry;     // play returned for the special-case situations

    static final void init(int pick) {
        Rect chamber = new Rect();
        chamberY = 23;
        chamberX = (GameHud.mapRect.bottom - 98) / 2;
        chamber.setBounds(0, 0, 8, 2);
        int i;
        for (i = 3; i >= 0; --i) {
            chamberRects[i + 1] = new Rect();
            chamberRects[i + 1].copyFrom(chamber);
            chamberRectsVisible[i + 1] = true;
        }
        chamber.setBounds(chamberX, chamberY, 2, 89);
        chamberRects[0] = new Rect();
        chamberRects[0].copyFrom(chamber);
        chamberRectsVisible[0] = true;
        chamber.setBounds(0, 0, 98, 68);
        for (i = 2; i >= 0; --i) {
            chamberRects[i + 5] = new Rect();
            chamberRects[i + 5].copyFrom(chamber);
            chamberRectsVisible[i + 5] = true;
        }
        for (i = 3; i >= 0; --i) {
            chamberRects[i + 8] = new Rect();
            chamberRects[i + 8].move(slotPositions[i << 1], slotPositions[(i << 1) + 1], true);
            chamberRectsVisible[i + 8] = true;
        }
        spriteFrame = GameStateMachine.bodyFont;
        labelFont = GameStateMachine.bodyFont;
        playWeights = BattleEngine.orderA;
        try {
            DataInputStream d;
            (d = Resources.openStream(21)).skipBytes(281);
            for (i = 0; i < 281; ++i) {
                slotCountHdr[i] = (short) d.readUnsignedByte();
            }
            d.close();
            d = Resources.openStream(22);
            int count = d.readUnsignedByte();
            slotScores = new byte[count][12];
            for (i = 0; i != count; ++i) {
                int n = d.readUnsignedByte();
                d.read(slotScores[i], 0, n * 3);
                if (n < 4) {
                    for (int j = n * 3; j < 4; j += 3) {
                        slotScores[i][j] = -1;
                        slotScores[i][j + 1] = 0;
                        slotScores[i][j + 2] = 0;
                    }
                }
            }
            d.close();
        } catch (Exception ex) {}
        itemPool = BattleEngine.orderB;
        mSlotSubs = new int[BattleEngine.gridSizeA][BattleEngine.gridSizeB];
        boolean loaded;
        if (!needsReload) {
            loaded = false;
        } else {
            rowScores = new int[playWeights.length >> 1];
            Resources.readEntry(18, GameState.saveBuffer, 0);
            GameState.writePos = 0;
            for (i = 0; i < rowScores.length; ++i) {
                rowScores[i] = GameState.readByte() & 0xFF;
            }
            for (int s = 0; s < mSlotSubs.length; ++s) {
                int[] row = mSlotSubs[s];
                for (int u = 0; u < row.length; ++u) {
                    row[u] = GameState.readByte() & 0xFF;
                }
            }
            gPlaySlots = new int[4][];
            for (i = 0; i < gPlaySlots.length; ++i) {
                gPlaySlots[i] = new int[BattleEngine.gridA[i].length];
                for (int idx = 0; idx < gPlaySlots[i].length; ++idx) {
                    gPlaySlots[i][idx] = GameState.readByte() & 0xFF;
                }
            }
            needsReload = false;
            loaded = true;
        }
        if (!loaded) {
            int rowNo = 0;
            gPlaySlots = new int[4][];
            for (int gi = 0; gi != 4; ++gi) {
                int[] gp = BattleEngine.gridA[gi];
                gPlaySlots[gi] = new int[gp.length];
                for (int j = 0; j != gp.length; ++j) {
                    int[] row = mSlotSubs[rowNo];
                    SpriteSheet playA;
                    if ((playA = BattleEngine.formationsA[gp[j]]).frameCount != -1) {
                        for (int k = 0; k != itemPool.length; ++k) {
                            SpriteSheet playB;
                            if ((playB = BattleEngine.formationsB[itemPool[k]]).frameCount != -1 && (playB.frameCount & playA.frameCount) != 0
                                    && ((playA.frameCount & 6) == 0 || playA.frameHeight >= 6 && (playB.frameCount & 4) != 0 || playA.frameHeight < 6 && (playB.frameCount & 2) != 0)) {
                                row[k] = 0x14;
                            }
                        }
                    }
                    if (playA.frameCount == 8) {
                        selectedEntry = playA;
                    }
                    rowNo++;
                    gPlaySlots[gi][j] = 1;
                }
            }
            int idx = 0;
            for (i = 0; i < playWeights.length; i += 2, ++idx) {
                if ((BattleEngine.formationsA[idx].frameCount & 1) != 0) {
                    playWeights[i + 1] = 100;
                } else if ((BattleEngine.formationsA[idx].frameCount & 4) != 0) {
                    playWeights[i + 1] = 10;
                } else if ((BattleEngine.formationsA[idx].frameCount & 2) != 0) {
                    playWeights[i + 1] = 100;
                } else {
                    playWeights[i + 1] = 50;
                }
            }
        } else {
            for (int j = 0, idx = 0; j < playWeights.length; j += 2, ++idx) {
                playWeights[j + 1] = rowScores[idx];
            }
            selectedEntry = BattleEngine.formationsA[18];
        }
        slotsB = new int[BattleEngine.gridSizeA << 1];
    }

    static final void paint(GraphicsWrapper g, boolean forceMove) {
        if (GameHud.overlayActive) {
            return;
        }
        if (menuState == 0) {
            return;
        }
        curG = g;
        g.setClip(GameHud.mapRect.top, GameHud.mapRect.left, GameHud.mapRect.width, GameHud.mapRect.height);
        curG.setColor(0x3A7B04);
        curG.fillRect(GameHud.mapRect.top, GameHud.mapRect.left, GameHud.mapRect.width, GameHud.mapRect.height);
        curG.setColor(0xC8C8C8);
        int i;
        for (i = 3; i >= 0; --i) {
            if (chamberRectsVisible[i + 1]) {
                curG.drawLine(chamberRects[i + 1].top, chamberRects[i + 1].left, chamberRects[i + 1].bottom, chamberRects[i + 1].left);
            }
        }
        if (chamberRectsVisible[0]) {
            curG.drawLine(chamberRects[0].top, chamberRects[0].left, chamberRects[0].top, chamberRects[0].right);
        }
        for (i = 2; i >= 0; --i) {
            if (chamberRectsVisible[i + 5]) {
                curG.setColor(0x131313);
                curG.fillRoundRect(chamberRects[i + 5].top, chamberRects[i + 5].left, chamberRects[i + 5].width, chamberRects[i + 5].height, 10, 10);
                curG.setColor(0xC8C8C8);
                curG.graphics.drawRoundRect(chamberRects[i + 5].top, chamberRects[i + 5].left, chamberRects[i + 5].width, chamberRects[i + 5].height, 10, 10);
                curG.drawLine(chamberRects[i + 5].top, chamberRects[i + 5].left + 12, chamberRects[i + 5].bottom, chamberRects[i + 5].left + 12);
                curG.drawLine(chamberRects[i + 5].top, chamberRects[i + 5].right - 12, chamberRects[i + 5].bottom, chamberRects[i + 5].right - 12);
            }
        }
        if (chamberRectsVisible[8]) {
            Game.drawArrow(curG, 0xFFFF00, chamberRects[8].top, chamberRects[8].left + 3, 5, 1);
        }
        if (chamberRectsVisible[9]) {
            Game.drawArrow(curG, 0xFFFF00, chamberRects[9].top, chamberRects[9].left - 3, 5, 6);
        }
        if (chamberRectsVisible[10]) {
            Game.drawArrow(curG, 0xFFFF00, chamberRects[10].top + 3, chamberRects[10].left, 5, 2);
        }
        if (chamberRectsVisible[11]) {
            Game.drawArrow(curG, 0xFFFF00, chamberRects[11].top - 3, chamberRects[11].left, 5, 5);
        }
        int textLx = chamberRects[5].top + 6;
        Rect block1 = GameStateMachine.boxRect;
        for (i = rowLabels.length - 1; i >= 0; --i) {
            labelY[i] = chamberRects[i + 1].left - 3;
        }
        labelY[rowIndex] = chamberRects[5].left + 1;
        for (i = rowLabels.length - 1; i >= 0; --i) {
            if (i == rowIndex) {
                block1.setBounds(textLx, labelY[i], 86, 12);
                Game.drawLabelByCode(curG, labelFont, 0xFFFF00, rowLabels[i], block1, 6);
            } else if (menuState == 1) {
                block1.setBounds(chamberRects[5].top + 10, labelY[i], 86, 12);
                Game.drawLabelByCode(curG, spriteFrame, 0xFFFFFF, rowLabels[i], block1, 20);
            }
        }
        if (rowItems[rowIndex] != null) {
            SpriteSheet gl = rowSprite[rowItems[rowIndex][rowItem]];
            block1.setBounds(textLx, chamberRects[5].right - 12, 86, 12);
            Game.drawLabel(curG, labelFont, 0xFFFF00, gl.image, block1, 3);
        }
        if (menuState == 2) {
            int textRx;
            int imgId;
            if (leftKeyPending) {
                textRx = chamberRects[6].top + 6;
                if (rowItem == rowItemMin) {
                    imgId = rowItemMax;
                } else {
                    imgId = rowItem - 1;
                }
            } else {
                textRx = chamberRects[7].top + 6;
                if (rowItem == rowItemMax) {
                    imgId = rowItemMin;
                } else {
                    imgId = rowItem + 1;
                }
            }
            block1.setBounds(textRx, labelY[rowIndex], 86, 12);
            Game.drawLabelByCode(curG, spriteFrame, 0xFFFF00, rowLabels[rowIndex], block1, 20);
            if (rowItems[rowIndex] != null) {
                SpriteSheet image = rowSprite[rowItems[rowIndex][imgId]];
                block1.setBounds(textRx, chamberRects[5].right - 12, 86, 12);
                Game.drawLabel(curG, spriteFrame, 0xFFFF00, image.image, block1, 3);
            }
        }
        int imgLx = chamberRects[5].top + chamberRects[5].width / 2;
        int imgLy = chamberRects[5].left + chamberRects[5].height / 2;
        curG.setClip(chamberRects[5].top + 1, chamberRects[5].left + 13, 97, 43);
        SpriteSheet playRec;
        if ((playRec = rowSprite[rowItems[rowIndex][rowItem]]).originX == 0) {
            drawScriptedIcons(playRec, imgLx, imgLy);
        } else if (playRec.originX == 1 || playRec.originX == 2) {
            drawScriptedCrosses(playRec, imgLx, imgLy);
        }
        if (menuState == 2) {
            SpriteSheet gl;
            if (leftKeyPending) {
                if (rowItem == rowItemMin) {
                    gl = rowSprite[rowItems[rowIndex][rowItemMax]];
                } else {
                    gl = rowSprite[rowItems[rowIndex][rowItem - 1]];
                }
                imgLx = chamberRects[6].top + chamberRects[6].width / 2;
                imgLy = chamberRects[6].left + chamberRects[6].height / 2;
                curG.setClip(chamberRects[6].top + 1, chamberRects[6].left + 13, 96, 42);
            } else {
                if (rowItem == rowItemMax) {
                    gl = rowSprite[rowItems[rowIndex][rowItemMin]];
                } else {
                    gl = rowSprite[rowItems[rowIndex][rowItem + 1]];
                }
                imgLx = chamberRects[7].top + chamberRects[7].width / 2;
                imgLy = chamberRects[7].left + chamberRects[7].height / 2;
                curG.setClip(chamberRects[7].top + 1, chamberRects[7].left + 13, 97, 43);
            }
            if (gl.originX == 0) {
                drawScriptedIcons(gl, imgLx, imgLy);
            } else if (gl.originX == 1 || gl.originX == 2) {
                drawScriptedCrosses(gl, imgLx, imgLy);
            }
        }
        GameHud.drawInfoPanel(g);
        curG = null;
    }


    static final void keyPressed(int key) {
        if (GameHud.overlayActive) {
            GameHud.resetState();
            return;
        }
        if (closed || menuState != 1) {
            return;
        }
        if ((key & 0x1010) != 0) {
            closed = true;
            return;
        }
        switch (key) {
            case 1:
            case 512:
                if (rowIndex == 0) {
                    return;
                }
                justOpenedPending = true;
                break;
            case 2:
            case 32768:
                if (rowIndex == rowLabels.length - 1) {
                    return;
                }
                bottomKeyPending = true;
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
        if (justOpenedPending || bottomKeyPending) {
            pendingDelta = 597;
            if (justOpenedPending) {
                pendingDelta = -pendingDelta;
            }
            rowIndex += justOpenedPending ? -1 : 1;
            clampSelection();
        } else if (leftKeyPending || rightKeyPending) {
            pendingDelta = 5427;
            if (rightKeyPending) {
                pendingDelta = -pendingDelta;
            }
            if (rowItemMin == rowItemMax) {
                leftKeyPending = rightKeyPending = false;
                return;
            }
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
        layoutButtons();
        rightKeyPending = false;
        leftKeyPending = false;
        bottomKeyPending = false;
        justOpenedPending = false;
    }


    static final boolean update() {
        if (GameHud.overlayActive) {
            return false;
        }
        if (closed) {
            return true;
        }
        int oldState = menuState;
        switch (menuState) {
            case 0:
                if (GameState.mode == 0) {
                    rowSprite = BattleEngine.formationsA;
                    rowItems = BattleEngine.gridA;
                    rowLabels = attackSelectLabels;
                } else if (GameState.timeLeft == 1) {
                    rowSprite = BattleEngine.formationsB;
                    rowItems = BattleEngine.slotGridB;
                    rowLabels = kickingSelectLabels;
                    rowIndex = 0;
                } else {
                    rowSprite = BattleEngine.formationsB;
                    rowItems = BattleEngine.gridB;
                    rowLabels = defenseSelectLabels;
                }
                clampSelection();
                layoutButtons();
                menuState = 1;
                break;
        }
        if (menuState == oldState) {
            ++timerA;
        } else {
            timerA = 0;
        }
        return closed;
    }


    private static final void layoutButtons() {
        int y = chamberY + rowIndex * 7;
        chamberRects[6].move(chamberX - 106, y, true);
        chamberRects[5].move(chamberX, y, true);
        chamberRects[7].move(chamberX + 106, y, true);
        int y2 = chamberRects[5].left + 68;
        switch (rowIndex) {
            case 0:
                chamberRects[1].move(chamberX, chamberY - 7, true);
                chamberRects[2].move(chamberX, y2 + 7, true);
                chamberRects[3].move(chamberX, y2 + 14, true);
                chamberRects[4].move(chamberX, y2 + 21, true);
                break;
            case 1:
                chamberRects[1].move(chamberX, chamberY, true);
                chamberRects[2].move(chamberX, chamberY - 7, true);
                chamberRects[3].move(chamberX, y2 + 7, true);
                chamberRects[4].move(chamberX, y2 + 14, true);
                break;
            case 2:
                chamberRects[1].move(chamberX, chamberY, true);
                chamberRects[2].move(chamberX, chamberY + 7, true);
                chamberRects[3].move(chamberX, chamberY - 7, true);
                chamberRects[4].move(chamberX, y2 + 7, true);
                break;
            case 3:
                chamberRects[1].move(chamberX, chamberY, true);
                chamberRects[2].move(chamberX, chamberY + 7, true);
                chamberRects[3].move(chamberX, chamberY + 14, true);
                chamberRects[4].move(chamberX, chamberY - 7, true);
                break;
        }
        int i = 3;
        for (; i >= 0; --i) {
            if ((i == rowIndex) || (i > rowLabels.length - 1)) {
                chamberRectsVisible[i + 1] = false;
            } else {
                chamberRectsVisible[i + 1] = true;
            }
        }
        i = 3;
        for (; i >= 0; --i) {
            if (i == 0 && rowIndex == 0) {
                chamberRectsVisible[(i + 8)] = false;
            } else if (i == 1 && rowIndex == rowLabels.length - 1) {
                chamberRectsVisible[(i + 8)] = false;
            } else if (i > 1 && rowItemMin == rowItemMax) {
                chamberRectsVisible[(i + 8)] = false;
            } else {
                chamberRects[i + 8].move(chamberRects[5].top + slotPositions[i << 1], chamberRects[5].left + slotPositions[(i << 1) + 1], true);
                chamberRectsVisible[(i + 8)] = true;
            }
        }
        if (rowLabels.length == 1) {
            chamberRectsVisible[0] = false;
        } else {
            chamberRectsVisible[0] = true;
        }
    }

    static final SpriteSheet getSelectedPlay() {
        return rowSprite[rowItems[rowIndex][rowItem]];
    }


    static final void reset() {
        closed = false;
        menuState = 0;
        GameState.save();
        if (lastMode != GameState.mode) {
            lastMode = GameState.mode;
            rowIndex = 0;
            rowItem = 0;
        }
        if (GameState.timeLeft == 2 || GameState.lives == 3) {
            rowIndex = 3;
        }
    }

    /// draws a play as marker dots with the route of each player, scaled by 7/8
    private static final void drawScriptedIcons(SpriteSheet play, int cx, int cy) {
        int clipL = cx - 48 + 3;
        int clipR = cx + 48 - 2;
        int clipT = cy - 21 + 3;
        int clipB = cy + 21 - 2;
        int i = 0;
        for (; i < 11; ++i) {
            int sx = play.frames[i].x * 7 / 8;
            int sy = play.frames[i].y * 7 / 8;
            int base = 0;
            int adj = 0;
            int dx = sx + cx;
            int dy = sy + cy;
            if (dx < clipL) {
                base = clipL - dx;
            }
            if (dx > clipR) {
                base = clipR - dx;
            }
            if (dy < clipT) {
                adj = clipT - dy;
            }
            if (dy > clipB) {
                adj = clipB - dy;
            }
            if ((play.frames[i].tag & 0x2000) != 0 && dy + adj > clipB - 4) {
                adj += clipB - 4 - (dy + adj);
            }
            int prevColor = curG.graphics.getColor();
            int newColor = 0xFFFFFF;
            curG.setColor(0);
            curG.fillRoundRect(dx + base - 3, dy + adj - 3, 7, 7, 3, 3);
            curG.setColor(newColor);
            curG.fillRoundRect(dx + base - 2, dy + adj - 2, 5, 5, 3, 3);
            curG.setColor(prevColor);
            int[] script;
            if ((script = BattleEngine.routesB[play.frames[i].height]) == null) {
                System.out.println("ERROR: NULL SCRIPT");
            }
            int r2 = 0;
            for (; script[r2] != 4109 && script[r2] != 4100 && script[r2] != 4118 && script[r2] != 4101 && script[r2] != 4111; r2++) {
            }
            if (script[r2] == 4101) {
                switch (script[++r2]) {
                    case 3: {
                        boolean penUp = false;
                        boolean done = false;
                        dx = sx + cx + base;
                        dy = sy + cy + adj - 1;
                        while (!done) {
                            if (script[r2] == 4109 || script[r2] == 4104) {
                                curG.drawLine(dx, dy, dx, dy - 1);
                                curG.drawLine(dx - 1, dy - 2, dx + 1, dy - 2);
                                done = true;
                            } else if (script[r2] == 4103) {
                                curG.drawLine(dx, dy, dx - 2, dy - 2);
                                curG.drawLine(dx - 3, dy - 1, dx - 1, dy - 3);
                                done = true;
                            } else if (script[r2] == 4105) {
                                curG.drawLine(dx, dy, dx + 2, dy - 2);
                                curG.drawLine(dx + 1, dy - 3, dx + 3, dy - 1);
                                done = true;
                            } else if (script[r2] == 4112) {
                                dy += script[r2 + 1] * 7 / 8;
                                dx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                            } else if (script[r2] == 4097 && !penUp) {
                                sy -= script[r2 + 1] * 7 / 8;
                                sx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                                int nx = sx + cx;
                                int ny = sy + cy;
                                curG.drawLine(dx, dy, nx, ny);
                                dx = nx;
                                dy = ny;
                            } else if (script[r2] == 4110) {
                                int oy = dy;
                                int ox = dx;
                                dy -= script[r2 + 1] * 7 / 8;
                                dx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                                curG.drawLine(ox, oy, dx, dy);
                            } else if (script[r2] == 4113) {
                                r2++;
                                penUp = true;
                            } else if (script[r2] == 4141) {
                                r2++;
                                setScriptColor(script[r2]);
                                r2++;
                            } else {
                                r2++;
                            }
                        }
                        break;
                    }
                    case 5:
                    case 8: {
                        boolean done = false;
                        dx = sx + cx + (base + 2);
                        dy = sy + cy + (adj - 3);
                        while (!done) {
                            if (script[r2] == 4100 || script[r2] == 4118 || script[r2] == 4109 || script[r2] == 4111) {
                                done = true;
                            } else if (script[r2] == 4097) {
                                sy -= script[r2 + 1] * 7 / 8;
                                sx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                                int nx = sx + cx;
                                int ny = sy + cy;
                                curG.drawLine(dx, dy, nx, ny);
                                dx = nx;
                                dy = ny;
                            } else if (script[r2] == 4110) {
                                int ox = dx;
                                int oy = dy;
                                dy -= script[r2 + 1] * 7 / 8;
                                dx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                                curG.drawLine(ox, oy, dx, dy);
                            } else if (script[r2] == 4112) {
                                dy += script[r2 + 1] * 7 / 8;
                                dx += script[r2 + 2] * 7 / 8;
                                r2 += 3;
                            } else if (script[r2] == 4117) {
                                int idx = script[r2 + 1] & 7;
                                curG.drawLine(dx, dy, dx + tileBuffers[idx][0], dy + tileBuffers[idx][1]);
                                curG.drawLine(dx, dy, dx + tileBuffers[idx][2], dy + tileBuffers[idx][3]);
                                r2 += 2;
                            } else if (script[r2] == 4141) {
                                r2++;
                                setScriptColor(script[r2]);
                                r2++;
                            } else {
                                r2++;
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
        int clipL = cx - 48 + 3;
        int clipR = cx + 48 - 2;
        int clipT = cy - 21 + 3;
        int clipB = cy + 21 - 2;
        int i = 0;
        for (; i < 11; ++i) {
            short sx = play.frames[i].x;
            int sy = -play.frames[i].y;
            int base = 0;
            int adj = 0;
            int dx = sx + cx;
            int dy = sy + cy;
            if (dx < clipL) {
                base = clipL - dx;
            }
            if (dx > clipR) {
                base = clipR - dx;
            }
            if (dy < clipT) {
                adj = clipT - dy;
            }
            if (dy > clipB) {
                if (play.originX != 2) {
                    adj = clipB - dy;
                } else {
                    adj = cy - dy;
                }
            }
            slotX[i] = dx + base;
            if (play.originX == 2) {
                slotY[i] = clipB - 10;
            } else {
                slotY[i] = dy + adj;
            }
        }
        i = 0;
        for (; i < 11; ++i) {
            int r2 = 0;
            int ox2 = slotX[i];
            int oy2 = slotY[i] + 4;
            int[] script = BattleEngine.routesC[play.frames[i].height];
            boolean done = false;
            while (!done) {
                switch (script[r2]) {
                    case 4100:
                    case 4109:
                    case 4118:
                        done = true;
                        break;
                    case 4110: {
                        if (play.originX == 2) {
                            oy2 = slotY[i] - 4;
                        }
                        int ox0b = ox2 + script[r2 + 2];
                        int oy0b = oy2 - script[r2 + 1];
                        r2 += 3;
                        curG.drawLine(ox2, oy2, ox0b, oy0b);
                        ox2 = ox0b;
                        oy2 = oy0b;
                        break;
                    }
                    case 4114:
                    case 4115:
                    case 4116: {
                        int ox0b = cx + script[r2 + 2];
                        int oy0b = cy - 21 + 28 - script[r2 + 1];
                        r2 += 3;
                        if (oy2 > oy0b) {
                            oy2 = slotY[i] - 4;
                            oy0b -= 4;
                        }
                        curG.drawLine(ox2, oy2, ox0b, oy0b);
                        ox2 = ox0b;
                        oy2 = oy0b;
                        break;
                    }
                    case 4117: {
                        int idx = script[r2 + 1] & 7;
                        curG.drawLine(ox2, oy2, ox2 + tileBuffers[idx][0], oy2 + tileBuffers[idx][1]);
                        curG.drawLine(ox2, oy2, ox2 + tileBuffers[idx][2], oy2 + tileBuffers[idx][3]);
                        r2 += 2;
                        break;
                    }
                    default:
                        r2++;
                        break;
                }
            }
        }
        for (i = 0; i < 11; ++i) {
            int prevColor = curG.graphics.getColor();
            curG.setColor(0xFFFFFF);
            curG.drawLine(slotX[i] - 2, slotY[i] - 2, slotX[i] + 2, slotY[i] + 2);
            curG.drawLine(slotX[i] - 2, slotY[i] + 2, slotX[i] + 2, slotY[i] - 2);
            curG.setColor(prevColor);
        }
    }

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

    private static final void clampSelection() {
        rowItemMin = 0;
        rowItemMax = rowItems[rowIndex].length - 1;
        if (rowIndex == 3) {
            if (GameState.timeLeft == 2) {
                if (GameState.mode != 0) {
                    rowItemMin = 4;
                    rowItemMax = 5;
                    rowItem = 4;
                } else {
                    rowItemMax = 1;
                    rowItem = 0;
                }
            } else {
                rowItemMax = 5;
                if (GameState.lives == 3) {
                    if (GameState.mode == 0) {
                        if (GameState.coins >= 0) {
                            rowItem = 2;
                        } else {
                            rowItem = 0;
                        }
                    } else if (GameState.coins < 0) {
                        rowItem = 5;
                    } else {
                        rowItem = 0;
                    }
                }
            }
        }
        if (rowLabels == kickingSelectLabels && GameState.coins == 5760) {
            rowItemMax = 2;
        }
        if (rowItem > rowItemMax || rowItem < rowItemMin) {
            rowItem = rowItemMin;
        }
    }

    static final SpriteSheet getKickPlay() {
        return BattleEngine.formationsA[BattleEngine.slotGridA[0][isAggressive() ? 1 : 0]];
    }

    /// true when the state is past 2 with the score under 120000 and slot 0 leads slot 1
    static final private boolean isAggressive() {
        if (GameState.state > 2 && GameState.score < 0x1d4c0) {
            return GameState.slots[0] > GameState.slots[1];
        }
        return false;
    }

    /// picks the CPU's play by weighted random rolls over the weight tables
    static final SpriteSheet pickEntryByType(int requestedPlay) {
        if (GameState.timeLeft == 1) {
            if (GameState.mode == 1) {
                return BattleEngine.formationsA[BattleEngine.slotGridA[0][BattleEngine.isPlayerOneTurn() ? 1 : 0]];
            }
            if (rowLabels == kickingSelectLabels && GameState.coins == 5760) {
                return BattleEngine.formationsB[BattleEngine.slotGridB[0][BattleEngine.randomByte() % 3]];
            }
            return BattleEngine.formationsB[BattleEngine.slotGridB[0][isAggressive() ? 3 : BattleEngine.randomByte() % 3]];
        }
        if (GameState.mode == 1) {
            int checks;
            if (GameState.lives == 4 && (checks = GameState.slots[0] - GameState.slots[1]) != 2 && checks != 5 && checks != 10 && checks != 16 && checks != 17 && checks != 18
                    && checks != -1 && checks != -4 && checks != -5 && checks != -11 && checks != -12 && checks != -19) {
                pScoreIdx = -1;
                return BattleEngine.formationsA[selectedEntry.flags];
            }
            pScoreIdx = computeTierIndex();
            pTierIdx = slotCountHdr[pScoreIdx] - 1;
            byte[] tierData = slotScores[pTierIdx];
            byte numRows;
            if (pScoreIdx == 280) {
                numRows = 1;
            } else {
                numRows = slotAnchorCount[pScoreIdx - anchorBaseOffset];
            }
            pRowIdx = -1;
            int excludeMask = 0;
            int randomSlot = -1;
            while ((excludeMask & 15) != 15 && randomSlot == -1) {
                int s = 0;
                int totalWeight = 0;
                for (int i = 0, off = 0; i != 4; i++, off += 3) {
                    if (tierData[off + 1] >= numRows && (excludeMask & 1 << i) == 0) {
                        totalWeight += tierData[off + 2];
                    } else {
                        excludeMask |= 1 << i;
                    }
                }
                int d2 = BattleEngine.randomRange(0, totalWeight);
                int i = 0;
                int off = 0;
                while (i != 4) {
                    if ((excludeMask & 1 << i) == 0) {
                        if (tierData[off + 2] == 0) {
                            break;
                        }
                        if (tierData[off + 1] >= numRows) {
                            s += tierData[off + 2];
                            if (d2 <= s) {
                                pRowIdx = off;
                                break;
                            }
                        }
                    }
                    i++;
                    off += 3;
                }
                if (pRowIdx == -1) {
                    pRowIdx = 0;
                }
                byte[] row = slotScores[pTierIdx];
                byte cap = row[pRowIdx];
                byte neededFrameH = row[pRowIdx + 1];
                int totalW = 0;
                boolean forcePreferSelected = (BattleEngine.formationsA[0].frameCount & cap) == cap && GameState.coins - GameState.stage <= 384;
                if (forcePreferSelected && GameState.lives != 2 && GameState.lives != 3) {
                    forcePreferSelected = false;
                }
                if (forcePreferSelected) {
                    totalW = playWeights[1];
                }
                for (int idx = 0; idx != playWeights.length; idx += 2) {
                    SpriteSheet item = BattleEngine.formationsA[playWeights[idx]];
                    if ((item.frameCount & cap) == cap && item.frameHeight >= neededFrameH) {
                        totalW += playWeights[idx + 1];
                    }
                }
                int randomSlot2;
                pick:
                {
                    if (totalW == 0) {
                        randomSlot2 = -1;
                    } else {
                        int roll = BattleEngine.randomRange(0, totalW);
                        int z_ = 0;
                        // the first play only takes part when it may be preferred
                        for (int i2 = forcePreferSelected ? 0 : 2; i2 != playWeights.length; i2 += 2) {
                            SpriteSheet item = BattleEngine.formationsA[playWeights[i2]];
                            if ((item.frameCount & cap) == cap && item.frameHeight >= neededFrameH) {
                                z_ += playWeights[i2 + 1];
                                if (roll <= z_) {
                                    playWeightIdx = i2;
                                    randomSlot2 = playWeights[i2];
                                    break pick;
                                }
                            }
                        }
                        playWeightIdx = 0;
                        randomSlot2 = playWeights[0];
                    }
                }
                randomSlot = randomSlot2;
                if (randomSlot == -1) {
                    excludeMask |= 1 << i;
                }
            }
            if (randomSlot == -1) {
                randomSlot = 0;
            }
            return BattleEngine.formationsA[randomSlot];
        }
        int attemptCount = 0;
        int id = 0;
        int a = 0;
        for (int row = 0; row != 4; ++row) {
            int[] group = BattleEngine.gridA[row];
            for (int playIdx = 0; playIdx != group.length; ++playIdx) {
                if (BattleEngine.formationsA[group[playIdx]].frameWidth == requestedPlay) {
                    int bitSum = gPlaySlots[row][playIdx];
                    attemptCount += bitSum;
                    slotsB[id] = a;
                    slotsB[id + 1] = bitSum;
                    id += 2;
                }
                a++;
            }
        }
        int x = BattleEngine.randomRange(0, attemptCount);
        int weight = 0;
        int picked = -1;
        for (int k = 0; k != id; k += 2) {
            weight += slotsB[k + 1];
            if (x <= weight) {
                picked = slotsB[k];
                break;
            }
        }
        if (picked == -1) {
            picked = 0;
        }
        int[] tableB = mSlotSubs[picked];
        int d2 = 0;
        boolean reUseSource = GameState.coins - GameState.stage <= 384;
        if (reUseSource) {
            d2 = tableB[0];
        }
        for (int b = 0; b != itemPool.length; ++b) {
            d2 += tableB[b];
        }
        int bestScore = BattleEngine.randomRange(0, d2);
        int s = 0;
        for (int b = 0; b != itemPool.length; ++b) {
            // counter 0 only takes part when reUseSource is set
            if (tableB[b] != 0 && (reUseSource || b != 0)) {
                s += tableB[b];
                if (bestScore <= s) {
                    reRollScoreIdx = b;
                    return BattleEngine.formationsB[itemPool[b]];
                }
            }
        }
        reRollScoreIdx = 0;
        return BattleEngine.formationsB[0];
    }

    /// matches the current situation against the rule records of the current game phase
    /// (loading that phase's records on change) and returns the matching rule id;
    /// 280 when lives is 4, else the phase's first id if nothing matches
    private static final int computeTierIndex() {
        scratchBuf[0] = 4;
        scratchBuf[1] = (byte) (GameState.slots[0] - GameState.slots[1]);
        scratchBuf[2] = 4;
        scratchBuf[3] = (byte) (GameState.lives);
        scratchBuf[4] = (byte) (40 + Loader.rulesTable[GameState.mode][31].rangeIndex);
        scratchBuf[5] = (byte) -(-50 - (GameState.coins) / 192);
        scratchBuf[6] = 4;
        scratchBuf[7] = (byte) -((GameState.stage) / 192 - (GameState.coins) / 192);
        int phase;
        if (GameState.state == 0 || (GameState.state == 1 && GameState.score > 0x1d4c0)) {
            phase = 0;
        } else if (GameState.state == 1) {
            phase = 1;
        } else if (GameState.state == 2) {
            phase = 2;
        } else if (GameState.score > 0x1d4c0) {
            phase = 3;
        } else if (GameState.score > 0x4e20) {
            phase = 4;
        } else {
            phase = 5;
        }
        int mask = 15 << (phase << 2);
        if ((mask & anchorDataLoaded) == 0) {
            anchorDataLoaded = mask;
            slotAnchors = null;
            slotAnchorCount = null;
            Cache.checkpoint();
            try {
                DataInputStream in = Resources.openStream(20);
                in.skipBytes(tierOffsets[phase]);
                anchorBaseOffset = 0;
                for (int i = 0; i < phase; ++i) {
                    anchorBaseOffset += tierCounts[i];
                }
                int n = tierCounts[phase];
                slotAnchors = new byte[n][8];
                for (int i = 0; i < n; ++i) {
                    in.read(slotAnchors[i], 0, 8);
                }
                in.close();
                in = Resources.openStream(21);
                in.skipBytes(anchorBaseOffset);
                slotAnchorCount = new byte[n];
                in.read(slotAnchorCount, 0, n);
                in.close();
            } catch (Exception ex) {
            }
        }
        if (scratchBuf[3] == 4) {
            return 280;
        }
        for (int x = 0; x < slotAnchors.length; ++x) {
            byte[] per_tier_record = slotAnchors[x];
            boolean doSkip = true;
            byte coeffA = 0;
            byte coeffB = 0;
            byte op = 0;
            for (int z = 0; z < 4 && doSkip; ++z) {
                if (z == 1) {
                    if (scratchBuf[3] != per_tier_record[3]) {
                        doSkip = false;
                    }
                    continue;
                }
                if (z == 0) {
                    coeffA = scratchBuf[1];
                    coeffB = per_tier_record[1];
                    op = per_tier_record[0];
                } else if (z == 2) {
                    coeffA = scratchBuf[5];
                    coeffB = per_tier_record[5] == -1 ? scratchBuf[4] : per_tier_record[5];
                    op = per_tier_record[4];
                } else if (z == 3) {
                    coeffA = scratchBuf[7];
                    coeffB = per_tier_record[7];
                    op = per_tier_record[6];
                }
                switch (op) {
                    case 1:
                        if (coeffA <= coeffB) {
                            doSkip = false;
                        }
                        break;
                    case 2:
                        if (coeffA >= coeffB) {
                            doSkip = false;
                        }
                        break;
                    case 4:
                        if (coeffA != coeffB) {
                            doSkip = false;
                        }
                        break;
                    case 5:
                        if (coeffA < coeffB) {
                            doSkip = false;
                        }
                        break;
                    case 6:
                        if (coeffA > coeffB) {
                            doSkip = false;
                        }
                        break;
                }
            }
            if (doSkip) {
                return x + anchorBaseOffset;
            }
        }
        return anchorBaseOffset;
    }

    /// adjusts the weights of the last CPU pick by how far the play went
    static final void recordOutcome(int playPosAdjusted) {
        int yardAdvanced = playPosAdjusted / 192;
        if (BattleEngine.sideIndex == 1) {
            if (pScoreIdx == -1) {
                return;
            }
            boolean grantRequest = false;
            if (pScoreIdx != 280) {
                grantRequest = yardAdvanced >= FootballGame.opposingPlay.frameHeight;
                if (BattleEngine.cameraMode == 4 || BattleEngine.savedCameraX <= GameState.stage) {
                    grantRequest = true;
                }
                if (!grantRequest && yardAdvanced >= slotAnchorCount[pScoreIdx - anchorBaseOffset]) {
                    return;
                }
            } else if (BattleEngine.cameraMode == 4) {
                grantRequest = true;
            }
            if (grantRequest) {
                playWeights[playWeightIdx + 1] = Math.min(playWeights[playWeightIdx + 1] + 8, 255);
            } else if (playWeights[playWeightIdx + 1] - 10 <= 0) {
                playWeights[playWeightIdx + 1] = 1;
            } else {
                playWeights[playWeightIdx + 1] -= 10;
            }
        }
        if (BattleEngine.sideIndex == 0) {
            SpriteSheet sel = FootballGame.selectedPlay;
            int selectedId = sel.flags;
            int row;
            int by = 0;
            boolean die = false;
            for (row = 0; row < 4; row++) {
                int[] tableA = BattleEngine.gridA[row];
                for (by = 0; by < tableA.length; by++) {
                    if (selectedId == tableA[by]) {
                        die = true;
                        break;
                    }
                }
                if (die) {
                    break;
                }
            }
            gPlaySlots[row][by] += 2;
            if (gPlaySlots[row][by] > 255) {
                gPlaySlots[row][by] = 255;
            }
            boolean grantRequest = sel.frameHeight <= yardAdvanced;
            if (!grantRequest && (BattleEngine.cameraMode == 4 || BattleEngine.savedCameraX <= GameState.stage)) {
                grantRequest = true;
            }
            int[] tableB = mSlotSubs[selectedId];
            if (tableB[reRollScoreIdx] != 0) {
                if (!grantRequest) {
                    tableB[reRollScoreIdx] = Math.min(tableB[reRollScoreIdx] + 8, 255);
                    return;
                }
                if (tableB[reRollScoreIdx] <= 10) {
                    tableB[reRollScoreIdx] = 1;
                    return;
                }
                tableB[reRollScoreIdx] -= 10;
            }
        }
    }


    /// writes the weight tables to save entry 18
    static final void saveWeights() {
        if (playWeights == null) {
            return;
        }
        GameState.writePos = 0;
        int i = 0;
        for (; i < playWeights.length; i += 2) {
            GameState.writeByte(playWeights[i + 1]);
        }
        for (i = 0; i < mSlotSubs.length; i++) {
            int[] aRow = mSlotSubs[i];
            for (int x = 0; x < aRow.length; x++) {
                GameState.writeByte(aRow[x]);
            }
        }
        for (i = 0; i < gPlaySlots.length; ++i) {
            int[] aRow = gPlaySlots[i];
            for (int x = 0; x < aRow.length; x++) {
                GameState.writeByte(aRow[x]);
            }
        }
        Resources.saveEntry(18, GameState.saveBuffer, GameState.writePos);
    }
}
