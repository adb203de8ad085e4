/*
 * Drives the game's screens as a static state machine: update runs the logic of the current
 * integer state once per tick, and paint draws it. requestState queues a target state, and
 * changeState applies it at the end of update, running exit work for the old state and setup for
 * the new one. Start-up (state 0) and match start (state 5) spread their loading over many ticks
 * through tryLoadStep, which admits one step per pass, while paint shows progress. All menus share
 * one selection, scroll window and row layout. The class also keeps lookup tables read during
 * start-up, plus the direction and square-root helpers built on them.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.DataInputStream;

public final class GameStateMachine
{
    /**
     * Set true by pause; cleared by resume and stop.
     */
    static boolean paused;
    /**
     * Becomes true only in stop, which also clears paused.
     */
    static boolean finished;
    /**
     * Current screen id. changeState is the only method here that assigns it, so the switches in
     * update and paint always see the same value within a tick.
     */
    static int state;
    /**
     * Target queued by requestState. After each tick, update compares it with state and calls
     * changeState when they differ, so a request takes effect only after the current tick's logic
     * has finished.
     */
    private static int nextState;
    /**
     * Ticks spent in the current state. requestState and changeState both reset it, and update
     * counts it up at the end of a tick only while the state is unchanged, stopping at 100.
     * Screens use it for first-frame work (paint waits for 1) and for short delays (state 14 waits
     * for more than 5).
     */
    private static int stateTicks;
    /**
     * Running sum of the delta values passed to update, zeroed on each state request or change.
     */
    private static int elapsedTime;
    /**
     * Asks paint to redraw the current screen. Outside the loading display, paint draws nothing
     * while this is false, and several screens clear it after a single draw.
     */
    private static boolean needsRedraw;
    /**
     * True while a screen is still preparing. changeState sets it before each state's setup, and
     * that setup clears it for screens that are ready at once. While it is true, paint shows the
     * progress bar (state 0) or the banner animation instead of the screen.
     */
    private static boolean loading;
    /**
     * Strip along the bottom of GameHud.viewRect, one title-font line high, behind the loading
     * banner text.
     */
    private static Rect bannerRect;
    /**
     * 20-pixel-wide block that paint slides along bannerRect while a screen other than state 0 is
     * loading.
     */
    private static Rect bannerBlockRect;
    /**
     * When set, loading frames also get the extra fillClip backdrop; state 6 sets it while a
     * transition is running.
     */
    private static boolean showBackdrop;
    /**
     * State that screens 8 and 10 return to on their soft key; every setup that assigns it uses 6.
     */
    private static int returnState;
    /**
     * Passed to Game.paintList by the list screens (8, 10, 18) and cleared after that draw, so
     * only the first paint after setup gets a true argument.
     */
    private static boolean needsRepaint;
    /**
     * Whether the current screen has registered its soft-key slots. changeState, resetSelection
     * and returnToMainMenu clear it, so each screen's update registers its keys once on its first
     * active tick.
     */
    private static boolean softKeysSet;
    /**
     * GameCanvas.uptime() at the moment state 2 or 3 began; their updates move on once more than
     * 3000 has passed since then.
     */
    private static long stateStartTime;
    /**
     * Layout boxes built in start-up step 3. Slot 0 is the whole menu box, 1 the header row, 2 the
     * list area and 3 the first list row, which drawMenuItem and drawMenuEntry shift down by one
     * row height per visible row.
     */
    private static Rect[] menuRegions;
    /**
     * Font for the menu header row, taken from Game.boldFont during start-up.
     */
    private static FontHolder headerFont;
    /**
     * Font for menu rows and list screens, taken from Game.titleFont during start-up; its line
     * height also sets the height of menuRegions[3].
     */
    private static FontHolder textFont;
    /**
     * Selected row, counted from the first shown entry. readInput keeps it between 0 and itemCount
     * - 1.
     */
    private static int selectedIndex;
    /**
     * Index of the first row drawn. readInput and returnToMainMenu keep selectedIndex inside
     * scrollOffset to scrollOffset + visibleItems - 1.
     */
    private static int scrollOffset;
    /**
     * Number of selectable rows in the current list and the upper bound readInput uses; each
     * screen's setup sets it.
     */
    private static int itemCount;
    /**
     * Rows that fit in the list area, computed once during start-up as menuRegions[2].height /
     * menuRegions[3].height.
     */
    private static int visibleItems;
    /**
     * The selected row is drawn in the highlight color only while this is true.
     */
    private static boolean selectionActive;
    /**
     * Image for state 3. It is loaded on entry, and dropped when state 3 is left or on the first
     * played tick of a match.
     */
    private static GameImage titleImage;
    /**
     * Font built during start-up from resource 10.
     */
    static FontHolder bodyFont;
    /**
     * Scratch rectangle reused for menu row boxes and the confirm dialog frame; its bounds are
     * overwritten before each use.
     */
    static Rect boxRect;
    /**
     * Off-screen graphics the size of GameHud.mapRect, created in start-up step 3.
     */
    static GraphicsWrapper backBuffer;
    /**
     * The tables read from resource 49 during start-up; the array length must match the 34 in the
     * read loop. Other classes receive references to individual tables, not copies.
     */
    private static int[][] resourceTables = new int[34][];
    /**
     * mapRect.width shifted left by 14 and divided by 512, which is the width times 32; a width of
     * 176 gives 5632. This initializer and the ones below read GameHud.mapRect and Cache.canvas
     * when the class initializes, so both must be ready by then.
     */
    static int viewWidth = (GameHud.mapRect.width << 6 << 8) / 512;

    /**
     * Same scaling for the height: the map height times 32.
     */
    static int viewHeight = (GameHud.mapRect.height << 6 << 8) / 512;

    /**
     * The full canvas width, since 100 * w / 100 equals w.
     */
    static final int layoutWidth = 100 * Cache.canvas.getWidth() / 100;

    /**
     * 41 pixels left of the canvas width.
     */
    static final int layoutRight = GameStateMachine.layoutWidth - 41;

    /**
     * 15 pixels above the canvas height.
     */
    static final int layoutHeight = 100 * Cache.canvas.getHeight() / 100 - 15;

    /**
     * 4 below layoutHeight, which is the canvas height minus 11.
     */
    static final int layoutBottom = GameStateMachine.layoutHeight + 4;

    /**
     * 9 pixels left of mapRect.endX.
     */
    static int maxX = GameHud.mapRect.endX - 9;

    /**
     * 9 less than the map height.
     */
    static int maxY = GameHud.mapRect.height - 9;

    /**
     * Set by resume so that the next start-up loading paint clears the whole screen again; nothing
     * in this class resets it.
     */
    static boolean repaintPending = false;
    /**
     * Becomes true only in the last start-up step, after the splash image loads. update checks it
     * in that same pass to leave state 0.
     */
    private static boolean bootDone = false;
    /**
     * Holds resource 10 only while the font is being built, then is released.
     */
    private static byte[] fontBytes;
    /**
     * Resource stream kept in a static field so it survives between loading passes. Steps 4, 9 and
     * 10 read consecutive parts of resource 49 through it, and step 11 reuses it for resource 20.
     * Each user closes and nulls it when done.
     */
    private static DataInputStream dataStream;
    /**
     * Length prefix of the block currently being read, shared by all the read loops.
     */
    private static int readLength;
    /**
     * Main menu entry ids, rebuilt on each entry into state 6. A value of -1 marks an empty slot
     * that drawMenuList skips, and slot 0 is shown only when hasSavedGame is true.
     */
    private static int[] menuItemIds = null;
    /**
     * Whether the main menu shows its slot 0 entry. Without it, shown rows are offset by one
     * against menuItemIds.
     */
    private static boolean hasSavedGame;
    /**
     * Which list state 6 shows: 0 is the main list, 29 the submenu backed by menuItemsCurrent, and
     * 34 the options list.
     */
    private static int currentMenu;
    /**
     * Text id that the confirm dialog (state 18) opens with.
     */
    private static int confirmTextId;
    /**
     * What state 18 does when confirmed: 0 and 5 create a Transition, 1 resets match setup, 2
     * starts a quick game, and 3 calls resetFlags and returns to the main menu.
     */
    private static int confirmAction;
    /**
     * Options rows. openOptionsMenu replaces the initial one-entry array with two entries: the
     * flag toggle and 47.
     */
    private static int[] optionsItemIds;
    /**
     * Rows of submenu 29. It points at menuItemsDefault whenever state 6 is entered with that
     * menu.
     */
    private static int[] menuItemsCurrent;
    /**
     * Default rows of submenu 29.
     */
    private static int[] menuItemsDefault = new int[] { 50, 47 };
    /**
     * Image for state 2, loaded in the last start-up step. It is dropped when state 2 is left for
     * another state, or during match loading.
     */
    private static GameImage splashImage;
    /**
     * False while a transition runs in state 6, so that the first state-6 tick after the
     * transition ends calls releaseMatch once.
     */
    private static boolean matchReleased;
    /**
     * Rows of the match setup screen (state 13): team A, team B and match length.
     */
    private static int[] setupRowIds;

    /**
     * Table 17 of resource 49, set during start-up.
     */
    static int[] dirStepX;

    /**
     * Table 18 of resource 49, set during start-up.
     */
    static int[] dirStepY;

    /**
     * Table 1 of resource 49. directionOf indexes it with quadrant * 3 + band, so it needs 12
     * entries.
     */
    private static int[] directionTable;

    /**
     * Table 0 of resource 49. squareRoot indexes it up to 255, so it needs 256 entries.
     */
    private static int[] sqrtTable;

    /**
     * Number of tryLoadStep calls made in the current pass; beginLoadPass resets it to 0.
     */
    private static int loadCounter;

    /**
     * Steps that have completed, lowered again by loadFailed. The next step to run is the call
     * whose position equals this count.
     */
    private static int loadedSteps;

    /**
     * Upper limit for loadedSteps. beginLoadPass raises it by one per pass when the previous step
     * succeeded, so at most one new step runs per pass.
     */
    private static int allowedSteps;

    /**
     * Highest loadCounter seen at the start of a pass, which is the number of tryLoadStep calls in
     * a full pass. paint divides by it for the progress bar, and it is still 0 during the first
     * pass.
     */
    private static int maxLoadCounter;

    /**
     * Seeds list fields before first use. matchReleased starts true so that state 6 does not call
     * releaseMatch before any transition has been seen.
     */
    static 
    {
        optionsItemIds = new int[]{ 217 };
        matchReleased = true;
        setupRowIds = new int[]{ 81, 82, 216 };
    }

    /**
     * Must run before update or paint. boxRect is created here because the start-up steps and the
     * state setups write into it. changeState(0) resets the load counters and starts start-up
     * loading; since state already starts at 0, no exit work runs.
     */
    static final void init()
    {
        GameStateMachine.paused = false;
        GameStateMachine.finished = false;
        GameStateMachine.boxRect = new Rect();
        changeState(0);
    }

    /**
     * Runs one tick. The switch handles the current screen: break toMainMenu (used by some
     * screens, and reached by case 30) falls through to requestState(6), while break frame skips
     * that call. Afterwards the tick counter advances if the state did not change during the tick,
     * delta is added to elapsedTime, and any state queued by requestState is applied through
     * changeState.
     */
    static final void update(final long delta)
    {
        // Saved so that a changeState made during this tick stops the tick counter from advancing.
        final int previousState = GameStateMachine.state;
        frame: {
            toMainMenu: switch (GameStateMachine.state)
            {
                // Start-up loading; each update is one pass. beginLoadPass admits one more step,
                // and among the guarded blocks below only the one whose position equals
                // loadedSteps runs, while tryLoadStep skips the rest. A block that throws calls
                // loadFailed, so the same block runs again next pass. Game.init and the unguarded
                // Loader, GameState and BattleEngine calls run on every pass.
                case 0:
                    beginLoadPass();
                    Game.init();
                    // Step 1: the banner sits on the bottom edge of viewRect, one title line high,
                    // and the 20-wide block starts at x 0 on the same row.
                    if (tryLoadStep())
                    {
                        try
                        {
                            (GameStateMachine.bannerRect = new Rect()).setBounds(GameHud.viewRect.x, GameHud.viewRect.endY - Game.titleFont.lineHeight(), GameHud.viewRect.width, Game.titleFont.lineHeight());
                            (GameStateMachine.bannerBlockRect = new Rect()).setBounds(0, GameStateMachine.bannerRect.y, 20, GameStateMachine.bannerRect.height);
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 2: obtains the SoundManager instance before anything plays.
                    if (tryLoadStep())
                    {
                        try
                        {
                            SoundManager.getInstance();
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 3: builds the menu layout and the off-screen buffer, and resets the
                    // shared selection fields.
                    if (tryLoadStep())
                    {
                        try
                        {
                            // Menu box inset 3 pixels from the top of viewRect and 5 pixels
                            // shorter.
                            GameStateMachine.boxRect.setBounds(GameHud.viewRect.x, GameHud.viewRect.y + 3, GameHud.viewRect.width, GameHud.viewRect.height - 5);
                            GameStateMachine.headerFont = Game.boldFont;
                            GameStateMachine.textFont = Game.titleFont;
                            GameStateMachine.menuRegions = new Rect[6];
                            for (int i = 0; i < GameStateMachine.menuRegions.length; ++i)
                            {
                                GameStateMachine.menuRegions[i] = new Rect();
                            }
                            GameStateMachine.menuRegions[0].copyFrom(GameStateMachine.boxRect);
                            // Header row: the top of the box, one headerFont line high.
                            GameStateMachine.menuRegions[1].setBounds(GameStateMachine.menuRegions[0].x, GameStateMachine.menuRegions[0].y, GameStateMachine.menuRegions[0].width, GameStateMachine.headerFont.lineHeight());
                            // List area: starts 4% of the canvas height below the header and fills
                            // the rest of the box except Layout.barHeight. On a 320-high canvas
                            // the gap is 12 pixels.
                            GameStateMachine.menuRegions[2].setBounds(GameStateMachine.menuRegions[1].x, GameStateMachine.menuRegions[1].endY + 4 * Cache.canvas.getHeight() / 100, GameStateMachine.menuRegions[1].width, GameStateMachine.menuRegions[0].height - (GameStateMachine.menuRegions[1].height + 4 * Cache.canvas.getHeight() / 100 + Layout.barHeight));
                            // First row: indented by 2 * (2% of canvas width) from the list's left
                            // edge, and as tall as one text line plus 1% of the canvas height. A
                            // 240-wide canvas gives 2 * 4 = 8 pixels of indent.
                            GameStateMachine.menuRegions[3].setBounds(GameStateMachine.menuRegions[2].x + 2 * (2 * Cache.canvas.getWidth() / 100), GameStateMachine.menuRegions[2].y, GameStateMachine.menuRegions[2].width - 2 * (2 * Cache.canvas.getWidth() / 100), GameStateMachine.textFont.lineHeight() + 1 * Cache.canvas.getHeight() / 100);
                            // Integer division drops a partial row: a 200-high area with 18-high
                            // rows fits 11.
                            GameStateMachine.visibleItems = GameStateMachine.menuRegions[2].height / GameStateMachine.menuRegions[3].height;
                            GameStateMachine.selectedIndex = 0;
                            GameStateMachine.scrollOffset = 0;
                            GameStateMachine.itemCount = 0;
                            GameStateMachine.selectionActive = false;
                            (GameStateMachine.backBuffer = new GraphicsWrapper()).setGraphics(Resources.createImage(GameHud.mapRect.width, GameHud.mapRect.height).getGraphics());
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 4: reads the 34 tables of resource 49, each prefixed by a short count.
                    // The element type depends on the table index: 0 to 14 are unsigned bytes, 15
                    // and 16 signed bytes, 17 to 27 shorts and 28 to 33 ints, all widened to int.
                    // The stream stays open because later steps read on from where this one stops.
                    if (tryLoadStep())
                    {
                        try
                        {
                            GameStateMachine.dataStream = Resources.openStream(49);
                            for (int i = 0; i < 34; ++i)
                            {
                                GameStateMachine.readLength = GameStateMachine.dataStream.readShort();
                                GameStateMachine.resourceTables[i] = new int[GameStateMachine.readLength];
                                for (int j = 0; j < GameStateMachine.readLength; ++j)
                                {
                                    if (i <= 14)
                                    {
                                        GameStateMachine.resourceTables[i][j] = GameStateMachine.dataStream.readUnsignedByte();
                                    }
                                    else if (i <= 16)
                                    {
                                        GameStateMachine.resourceTables[i][j] = GameStateMachine.dataStream.readByte();
                                    }
                                    else if (i <= 27)
                                    {
                                        GameStateMachine.resourceTables[i][j] = GameStateMachine.dataStream.readShort();
                                    }
                                    else
                                    {
                                        GameStateMachine.resourceTables[i][j] = GameStateMachine.dataStream.readInt();
                                    }
                                }
                            }
                            // These references are shared with the helper methods below.
                            GameStateMachine.sqrtTable = GameStateMachine.resourceTables[0];
                            GameStateMachine.directionTable = GameStateMachine.resourceTables[1];
                            GameStateMachine.dirStepX = GameStateMachine.resourceTables[17];
                            GameStateMachine.dirStepY = GameStateMachine.resourceTables[18];
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 5: hands BattleEngine its tables from the unsigned-byte group.
                    if (tryLoadStep())
                    {
                        try
                        {
                            BattleEngine.runAnims = GameStateMachine.resourceTables[2];
                            BattleEngine.standAnims = GameStateMachine.resourceTables[3];
                            BattleEngine.blockEngageAnims = GameStateMachine.resourceTables[5];
                            BattleEngine.unitBlockA = GameStateMachine.resourceTables[6];
                            BattleEngine.unitCountA = GameStateMachine.resourceTables[7];
                            BattleEngine.unitCountB = GameStateMachine.resourceTables[8];
                            BattleEngine.unitRowsA = GameStateMachine.resourceTables[10];
                            BattleEngine.unitRowsB = GameStateMachine.resourceTables[11];
                            BattleEngine.unitCols = GameStateMachine.resourceTables[12];
                            BattleEngine.unitColsB = GameStateMachine.resourceTables[13];
                            BattleEngine.unitIndexA = GameStateMachine.resourceTables[14];
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 6: Cursor offsets from table 15, read as signed bytes.
                    if (tryLoadStep())
                    {
                        try
                        {
                            Cursor.stepOffsets = GameStateMachine.resourceTables[15];
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 7: CombatMenu arrow offsets from table 16, read as signed bytes.
                    if (tryLoadStep())
                    {
                        try
                        {
                            CombatMenu.arrowOffsets = GameStateMachine.resourceTables[16];
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 8: Actor tables. Tables 19 to 27 were read as shorts and 28 to 31 as
                    // ints.
                    if (tryLoadStep())
                    {
                        try
                        {
                            Actor.speedTable = GameStateMachine.resourceTables[19];
                            Actor.damageTable = GameStateMachine.resourceTables[20];
                            Actor.weightTable = GameStateMachine.resourceTables[21];
                            Actor.scaleTable = GameStateMachine.resourceTables[22];
                            Actor.scaleTableAlt = GameStateMachine.resourceTables[23];
                            Actor.rangeTable = GameStateMachine.resourceTables[27];
                            Actor.dxTable = GameStateMachine.resourceTables[28];
                            Actor.dyTable = GameStateMachine.resourceTables[29];
                            Actor.dirDx = GameStateMachine.resourceTables[30];
                            Actor.dirDy = GameStateMachine.resourceTables[31];
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 9: continues reading resource 49 after the 34 tables. Each sprite
                    // script is a short count followed by that many shorts. The loop fills every
                    // slot of SpriteAnimator.scripts except the last.
                    if (tryLoadStep())
                    {
                        try
                        {
                            SpriteAnimator.dirVelX = GameStateMachine.resourceTables[32];
                            SpriteAnimator.dirVelY = GameStateMachine.resourceTables[33];
                            for (int i = 0; i < SpriteAnimator.scripts.length - 1; ++i)
                            {
                                GameStateMachine.readLength = GameStateMachine.dataStream.readShort();
                                SpriteAnimator.scripts[i] = new short[GameStateMachine.readLength];
                                for (int j = 0; j < GameStateMachine.readLength; ++j)
                                {
                                    SpriteAnimator.scripts[i][j] = GameStateMachine.dataStream.readShort();
                                }
                            }
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 10: reads each arrow-head block, a short count followed by bytes, into
                    // arrays CombatMenu already holds, then closes resource 49. Each destination
                    // array must be at least as long as its count.
                    if (tryLoadStep())
                    {
                        try
                        {
                            for (int i = 0; i < CombatMenu.arrowHeads.length; ++i)
                            {
                                GameStateMachine.readLength = GameStateMachine.dataStream.readShort();
                                GameStateMachine.dataStream.read(CombatMenu.arrowHeads[i], 0, GameStateMachine.readLength);
                            }
                            GameStateMachine.dataStream.close();
                            GameStateMachine.dataStream = null;
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 11: indexes resource 20 without keeping its contents. Each of the six
                    // sections is a short length followed by data. phaseRuleOffsets gets the byte
                    // position just after the length, and phaseRuleCounts gets the length divided
                    // by 8. Lengths 16 then 24 give offsets 2 and 20 and counts 2 and 3.
                    if (tryLoadStep())
                    {
                        try
                        {
                            GameStateMachine.dataStream = Resources.openStream(20);
                            int offset = 0;
                            for (int j = 0; j < 6; ++j)
                            {
                                offset += 2;
                                CombatMenu.phaseRuleOffsets[j] = offset;
                                GameStateMachine.readLength = GameStateMachine.dataStream.readShort();
                                CombatMenu.phaseRuleCounts[j] = GameStateMachine.readLength / 8;
                                offset += GameStateMachine.readLength;
                                GameStateMachine.dataStream.skipBytes(GameStateMachine.readLength);
                            }
                            GameStateMachine.dataStream.close();
                            GameStateMachine.dataStream = null;
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 12: builds bodyFont from resource 10, then releases the byte array.
                    if (tryLoadStep())
                    {
                        try
                        {
                            Cache.checkpoint();
                            GameStateMachine.fontBytes = Resources.read(10);
                            GameStateMachine.bodyFont = new FontHolder(16777215, GameStateMachine.fontBytes);
                            GameStateMachine.fontBytes = null;
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // These calls are outside the step guards, so they run on every pass.
                    Loader.loadTables();
                    GameState.load();
                    BattleEngine.loadOffensePlaybook();
                    BattleEngine.loadDefensePlaybook();
                    // Step 13: sets up ImageCache.
                    if (tryLoadStep())
                    {
                        try
                        {
                            ImageCache.init();
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Step 14, the last: loading the splash image sets bootDone, so this same pass
                    // leaves state 0.
                    if (tryLoadStep())
                    {
                        try
                        {
                            GameStateMachine.splashImage = Resources.loadSprite(35);
                            GameStateMachine.bootDone = true;
                            Cache.checkpoint();
                        }
                        catch (Exception ex)
                        {
                            GameStateMachine.loadFailed();
                        }
                    }
                    // Switches at once with changeState rather than requestState, so state 1's
                    // setup has run before the next paint.
                    if (GameStateMachine.bootDone)
                    {
                        GameStateMachine.showBackdrop = false;
                        changeState(1);
                        break frame;
                    }
                    break frame;
                // Chooses bit 0x4 of GameState.flagBits with the two soft keys registered in
                // changeState: 62 sets it and 64 clears it. Any other key value leaves the screen
                // waiting, and either choice moves on to state 2.
                case 1:
                    if (Game.selectedKey == 62)
                    {
                        GameState.flagBits |= 0x4;
                    }
                    else
                    {
                        if (Game.selectedKey != 64)
                        {
                            break frame;
                        }
                        // Clears the bit only when it is set, because XOR on a clear bit would set
                        // it.
                        if ((GameState.flagBits & 0x4) != 0x0)
                        {
                            GameState.flagBits ^= 0x4;
                        }
                    }
                    requestState(2);
                    GameStateMachine.needsRedraw = false;
                    break frame;
                // Splash screen. The first tick only clears the loading flag; later ticks measure
                // from stateStartTime and move to state 3 once more than 3000 has passed.
                case 2:
                    if (GameStateMachine.loading)
                    {
                        GameStateMachine.loading = false;
                    }
                    else if ((int)(GameCanvas.uptime() - GameStateMachine.stateStartTime) > 3000)
                    {
                        Game.clearInput();
                        requestState(3);
                    }
                    GameStateMachine.needsRedraw = true;
                    break frame;
                // Title screen. After more than 3000 it switches straight to the menu with
                // changeState; until then, each tick draws and discards one value from
                // BattleEngine.nextPositiveRandom.
                case 3:
                {
                    if ((int)(GameCanvas.uptime() - GameStateMachine.stateStartTime) > 3000)
                    {
                        Game.clearInput();
                        changeState(6);
                        break frame;
                    }
                    BattleEngine.nextPositiveRandom();
                    break frame;
                }
                // Match. While loading, match setup runs as load steps in the same way as start-up
                // (changeState resets the counters on entry). Once loaded, each tick drives
                // FootballGame and watches for an exit.
                case 5:
                {
                    if (!GameStateMachine.loading)
                    {
                        // The title image is dropped once play begins.
                        GameStateMachine.titleImage = null;
                        if (!GameStateMachine.softKeysSet)
                        {
                            Game.setKeySlot(119, 2);
                            GameStateMachine.softKeysSet = true;
                        }
                        FootballGame.updateFrame(GameCanvas.uptime());
                        if (FootballGame.exitRequested)
                        {
                            requestState(6);
                            break frame;
                        }
                        // Soft key 119 leaves the match. Pass aiming is stopped, the HUD message
                        // is hidden and flag 1 is set; because of flag 1, releaseMatch (run when
                        // state 5 is left) keeps flag 65536.
                        if (Game.keyPending && Game.selectedKey == 119)
                        {
                            if (BattleEngine.passAiming)
                            {
                                BattleEngine.stopPassAiming();
                            }
                            GameHud.hideMessage();
                            if (BattleEngine.passAiming)
                            {
                                BattleEngine.stopPassAiming();
                                GameHud.hideMessage();
                            }
                            GameState.setFlag(1, true);
                            requestState(6);
                            break frame;
                        }
                        break frame;
                    }
                    else
                    {
                        // Match loading steps, one per pass: effect 26, dropping the splash,
                        // BattleEngine.resetState, an empty step, flag 65536, saveStatus, save,
                        // and finally clearing the loading flag. FootballGame.resetGame sits
                        // outside the guards and runs on every pass.
                        beginLoadPass();
                        if (tryLoadStep())
                        {
                            try
                            {
                                Effects.play(26);
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        if (tryLoadStep())
                        {
                            try
                            {
                                GameStateMachine.splashImage = null;
                                Cache.checkpoint();
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        if (tryLoadStep())
                        {
                            try
                            {
                                BattleEngine.resetState();
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        // A step containing only a checkpoint; it still takes one pass.
                        if (tryLoadStep())
                        {
                            try
                            {
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        FootballGame.resetGame();
                        if (tryLoadStep())
                        {
                            try
                            {
                                GameState.setFlag(65536, true);
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        if (tryLoadStep())
                        {
                            try
                            {
                                GameState.saveStatus();
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        if (tryLoadStep())
                        {
                            try
                            {
                                GameState.save();
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        // Last step: loading ends, so the next tick starts play.
                        if (tryLoadStep())
                        {
                            try
                            {
                                GameStateMachine.loading = false;
                                GameStateMachine.needsRedraw = true;
                                Cache.checkpoint();
                            }
                            catch (Exception ex)
                            {
                                GameStateMachine.loadFailed();
                            }
                        }
                        break frame;
                    }
                }
                // Menu screen. While Transition.current is set, the screen only shows the loading
                // banner over the backdrop and marks the match as not released. On the first tick
                // after that, releaseMatch runs once and the menu becomes active.
                case 6:
                    if (Transition.current != null)
                    {
                        GameStateMachine.loading = true;
                        GameStateMachine.needsRedraw = false;
                        GameStateMachine.showBackdrop = true;
                        GameStateMachine.matchReleased = false;
                        break frame;
                    }
                    if (!GameStateMachine.matchReleased)
                    {
                        releaseMatch();
                    }
                    GameStateMachine.loading = false;
                    GameStateMachine.needsRedraw = true;
                    GameStateMachine.showBackdrop = false;
                    // Soft keys: 33 on the main list and 47 in submenus go to slot 7, and 22 goes
                    // to slot 4.
                    if (!GameStateMachine.softKeysSet)
                    {
                        Game.setKeySlot((GameStateMachine.currentMenu == 0) ? 33 : 47, 7);
                        Game.setKeySlot(22, 4);
                        GameStateMachine.softKeysSet = true;
                    }
                    menu: {
                        // Input codes 0, 2 and 3 only trigger a repaint. Codes 1 and 4 go on to
                        // activate the selected row, except key 33, which opens confirm dialog 12
                        // with action 0.
                        switch (readInput())
                        {
                            case 0:
                            case 2:
                            case 3:
                                GameStateMachine.needsRedraw = true;
                                break menu;
                            case 1:
                                if (Game.selectedKey == 33)
                                {
                                    openConfirmDialog(12, 0);
                                    break menu;
                                }
                                // In the options list, key 47 moves the selection to the 47 row,
                                // so the activation below returns to the main list. In submenu 29
                                // the selection stays where it is.
                                if (Game.selectedKey == 47)
                                {
                                    int[] list = null;
                                    switch (GameStateMachine.currentMenu)
                                    {
                                        case 34:
                                            list = GameStateMachine.optionsItemIds;
                                            break;
                                    }
                                    if (list != null)
                                    {
                                        for (int i = 0; i < list.length; ++i)
                                        {
                                            if (list[i] == 47)
                                            {
                                                GameStateMachine.selectedIndex = i;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 4:
                                break;
                            default:
                                break menu;
                        }
                        switch (GameStateMachine.currentMenu)
                        {
                            // Submenu 29 rows map to states; row 40 asks for confirmation with
                            // action 3.
                            case 29:
                                switch (GameStateMachine.menuItemsCurrent[GameStateMachine.selectedIndex])
                                {
                                    case 39:
                                        requestState(11);
                                        break;
                                    case 40:
                                        openConfirmDialog(61, 3);
                                        break;
                                    case 47:
                                        returnToMainMenu();
                                        break;
                                    case 48:
                                        requestState(12);
                                        break;
                                    case 49:
                                        requestState(9);
                                        break;
                                    case 50:
                                        requestState(10);
                                        break;
                                }
                                break;
                            // Options: 35 and 36 are the two labels of a single toggle. Pressing
                            // either one flips bit 0x4, swaps the label in place, starts effect 34
                            // or stops the sound manager to match the new flag, and saves status.
                            case 34:
                                switch (GameStateMachine.optionsItemIds[GameStateMachine.selectedIndex])
                                {
                                    case 35:
                                    case 36:
                                    {
                                        GameState.flagBits ^= 0x4;
                                        for (int k = 0; k < GameStateMachine.optionsItemIds.length; ++k)
                                        {
                                            if (GameStateMachine.optionsItemIds[k] == 35)
                                            {
                                                GameStateMachine.optionsItemIds[k] = 36;
                                            }
                                            else if (GameStateMachine.optionsItemIds[k] == 36)
                                            {
                                                GameStateMachine.optionsItemIds[k] = 35;
                                            }
                                        }
                                        if ((GameState.hasFlag(4)))
                                        {
                                            Effects.play(34);
                                        }
                                        else
                                        {
                                            SoundManager.getInstance().stop();
                                        }
                                        GameState.saveStatus();
                                        break;
                                    }
                                    case 47:
                                        returnToMainMenu();
                                        break;
                                    // Flips bit 0x8 of the flags.
                                    case 218:
                                    {
                                        GameState.flagBits ^= 0x8;
                                        break;
                                    }
                                }
                                break;
                            // Main list: the row index is shifted by one when slot 0 is hidden, so
                            // with no save the first shown row is menuItemIds[1].
                            default:
                                switch (GameStateMachine.menuItemIds[GameStateMachine.selectedIndex + (GameStateMachine.hasSavedGame ? 0 : 1)])
                                {
                                    // Both restore the saved game and go to state 14, which leads
                                    // into match loading.
                                    case 25:
                                    case 27:
                                        GameState.restore();
                                        CombatMenu.needsReload = true;
                                        requestState(14);
                                        break;
                                    // Goes to state 15 when flag 32 is set, otherwise to state 17.
                                    case 26:
                                        if ((GameState.hasFlag(32)))
                                        {
                                            requestState(15);
                                            break;
                                        }
                                        requestState(17);
                                        break;
                                    // With a saved game, asks before going on (text 95 or 99
                                    // depending on flag 32768, action 1); otherwise goes straight
                                    // to setup.
                                    case 28:
                                        if (GameStateMachine.hasSavedGame)
                                        {
                                            openConfirmDialog((GameState.hasFlag(32768)) ? 95 : 99, 1);
                                            break;
                                        }
                                        requestState(13);
                                        break;
                                    case 30:
                                        requestState(10);
                                        break;
                                    // Same confirmation with action 2 when a save exists;
                                    // otherwise a quick game starts at once and the matchup screen
                                    // follows.
                                    case 31:
                                        if (GameStateMachine.hasSavedGame)
                                        {
                                            openConfirmDialog((GameState.hasFlag(32768)) ? 95 : 99, 2);
                                            break;
                                        }
                                        Loader.startQuickGame();
                                        requestState(15);
                                        break;
                                    case 34:
                                        openOptionsMenu();
                                        break;
                                    case 41:
                                        requestState(8);
                                        break;
                                    case 44:
                                        requestState(30);
                                        break;
                                }
                                break;
                        }
                    }
                    // Repaints after every active tick, whatever the input was.
                    GameStateMachine.needsRedraw = true;
                    break frame;
                // Text screens 8 and 10. The first tick only clears the loading flag. After that,
                // scroll input redraws when handleScroll reports a change, and soft key 15 returns
                // to returnState.
                case 8:
                case 10:
                    if (GameStateMachine.loading)
                    {
                        GameStateMachine.loading = false;
                        GameStateMachine.needsRedraw = true;
                        break frame;
                    }
                    if (!GameStateMachine.softKeysSet)
                    {
                        Game.setKeySlot(15, 4);
                        GameStateMachine.softKeysSet = true;
                    }
                    // The OR keeps a redraw already requested earlier in this tick.
                    GameStateMachine.needsRedraw |= Game.handleScroll(100);
                    if (readInput() == 1 && Game.selectedKey == 15)
                    {
                        requestState(GameStateMachine.returnState);
                        break frame;
                    }
                    break frame;
                // Match setup. Soft key 47 (slot 2) calls setTeams with team A and -1 and returns
                // to the main menu. Key 22 (slot 4) or fire applies the setup and moves on, and
                // left or right changes the value of the selected row.
                case 13:
                    if (!GameStateMachine.softKeysSet)
                    {
                        Game.setKeySlot(47, 2);
                        Game.setKeySlot(22, 4);
                        GameStateMachine.softKeysSet = true;
                    }
                    switch (readInput())
                    {
                        case 1:
                            if (Game.selectedKey != 22)
                            {
                                GameState.setTeams(GameState.teamIndexA, -1);
                                break toMainMenu;
                            }
                            break;
                        case 2:
                            GameStateMachine.needsRedraw = true;
                            break frame;
                        case 3:
                            // Masks 0x2008 step forward and 0x804 step back; they are the same
                            // groups readInput reports as code 3. The length row has only two
                            // values, so both directions flip bit 0.
                            if ((Game.directionKey & 0x2008) != 0x0)
                            {
                                switch (GameStateMachine.setupRowIds[GameStateMachine.selectedIndex])
                                {
                                    case 81:
                                        stepTeams(1, 0);
                                        break;
                                    case 82:
                                        stepTeams(0, 1);
                                        break;
                                    case 216:
                                    {
                                        GameState.matchLengthIndex ^= 0x1;
                                        break;
                                    }
                                }
                                GameStateMachine.needsRedraw = true;
                                break frame;
                            }
                            if ((Game.directionKey & 0x804) != 0x0)
                            {
                                switch (GameStateMachine.setupRowIds[GameStateMachine.selectedIndex])
                                {
                                    case 81:
                                        stepTeams(-1, 0);
                                        break;
                                    case 82:
                                        stepTeams(0, -1);
                                        break;
                                    case 216:
                                    {
                                        GameState.matchLengthIndex ^= 0x1;
                                        break;
                                    }
                                }
                                GameStateMachine.needsRedraw = true;
                                break frame;
                            }
                            break frame;
                        case 4:
                            break;
                        default:
                            break frame;
                    }
                    // Keeps only bits 0x4, 0x8, 0x10 and 0x2000 of the flags before the setup is
                    // applied.
                    GameState.flagBits &= 0x201C;
                    Loader.applyMatchSetup();
                    requestState(15);
                    break frame;
                // Short pause before match loading. It moves on once stateTicks exceeds 5, which
                // is the seventh tick after entry, since ticks start at 0 and rise at the end of
                // each tick.
                case 14:
                    if (GameStateMachine.stateTicks > 5)
                    {
                        requestState(5);
                    }
                    break frame;
                // Matchup screen. Key 65 (slot 4) or fire starts the match through state 14. Key
                // 47 (slot 2) returns to the main menu if flag 256 was set, clearing it; otherwise
                // it returns to setup.
                case 15:
                    if (!GameStateMachine.softKeysSet)
                    {
                        Game.setKeySlot(65, 4);
                        Game.setKeySlot(47, 2);
                        GameStateMachine.softKeysSet = true;
                    }
                    switch (readInput())
                    {
                        case 1:
                            if (Game.selectedKey != 65)
                            {
                                if (GameState.hasFlag(256))
                                {
                                    GameState.setFlag(256, false);
                                    break toMainMenu;
                                }
                                requestState(13);
                                break frame;
                            }
                            break;
                        case 2:
                        case 3:
                            GameStateMachine.needsRedraw = true;
                            break frame;
                        case 4:
                            break;
                        default:
                            break frame;
                    }
                    requestState(14);
                    GameStateMachine.needsRedraw = true;
                    break frame;
                // Confirm dialog. handleScroll's result replaces needsRedraw here rather than
                // adding to it, and the second tick forces a redraw. The first active tick only
                // registers keys 62 and 64, so input is read from the next tick on.
                case 18:
                    GameStateMachine.needsRedraw = Game.handleScroll(4);
                    if (GameStateMachine.stateTicks == 1)
                    {
                        GameStateMachine.needsRedraw = true;
                    }
                    if (!GameStateMachine.softKeysSet)
                    {
                        Game.setKeySlot(62, 4);
                        Game.setKeySlot(64, 3);
                        GameStateMachine.softKeysSet = true;
                        break frame;
                    }
                    switch (readInput())
                    {
                        // Key 64 cancels back to the menu, restoring submenu 29 when the cancelled
                        // action was 3. Key 62 or fire carries out confirmAction.
                        case 1:
                            if (Game.selectedKey != 62)
                            {
                                switch (GameStateMachine.confirmAction)
                                {
                                    case 3:
                                        GameStateMachine.currentMenu = 29;
                                        break;
                                }
                                requestState(6);
                                break frame;
                            }
                            break;
                        case 4:
                            break;
                        default:
                            break frame;
                    }
                    switch (GameStateMachine.confirmAction)
                    {
                        case 0:
                            new Transition();
                            break;
                        // Clears the 98304 flags and resets match setup before state 13.
                        case 1:
                        {
                            GameState.setFlag(98304, false);
                            Loader.resetMatchSetup();
                            requestState(13);
                            break;
                        }
                        // Same flag clear, then a quick game shown on state 15.
                        case 2:
                        {
                            GameState.setFlag(98304, false);
                            Loader.startQuickGame();
                            requestState(15);
                            break;
                        }
                        // Calls GameState.resetFlags and leaves through toMainMenu.
                        case 3:
                        {
                            GameState.resetFlags();
                            break toMainMenu;
                        }
                        case 5:
                            new Transition();
                            break;
                    }
                    break frame;
                // Falls out to the requestState(6) below.
                case 30:
                    break;
                default:
                    break frame;
            }
            // Shared exit to the menu, used by break toMainMenu and by case 30.
            requestState(6);
        }
        // Capping the count at 100 keeps it from growing on long-lived screens. A state changed
        // directly by changeState this tick keeps its 0, and a queued change is reset to 0 by
        // changeState just below.
        if (previousState == GameStateMachine.state && GameStateMachine.stateTicks < 100)
        {
            ++GameStateMachine.stateTicks;
        }
        GameStateMachine.elapsedTime += (int)delta;
        // Applies a state queued by requestState during this tick.
        if (GameStateMachine.state != GameStateMachine.nextState)
        {
            changeState(GameStateMachine.nextState);
        }
    }

    /**
     * Draws the current state. While loading, it draws only the loading display. Otherwise it
     * draws only when stateTicks is at least 1 and needsRedraw is set, and stateTicks is 0 right
     * after any state change.
     */
    static final void paint(final GraphicsWrapper gfx)
    {
        if (GameStateMachine.loading)
        {
            if (GameStateMachine.state == 0)
            {
                // Clears the screen on the first tick of start-up or after resume; at other times
                // the bar is redrawn over the previous frame.
                if (GameStateMachine.stateTicks < 1 || GameStateMachine.repaintPending)
                {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, 100 * Cache.canvas.getWidth() / 100, 100 * Cache.canvas.getHeight() / 100);
                }
                // The bar is 90% of the canvas width and 3% of its height, centred: on a 240-wide
                // canvas it is 216 wide starting at x 12.
                final int barWidth = 90 * Cache.canvas.getWidth() / 100;
                gfx.setColor(-1);
                gfx.drawRect(50 * Cache.canvas.getWidth() / 100 - 90 * Cache.canvas.getWidth() / 100 / 2, 50 * Cache.canvas.getHeight() / 100 - 3 * Cache.canvas.getHeight() / 100 / 2, barWidth, 3 * Cache.canvas.getHeight() / 100);
                // Fill width is barWidth * loadedSteps / maxLoadCounter, so 216 * 7 / 14 = 108
                // halfway through the 14 start-up steps. The guard skips the fill during the first
                // pass, while maxLoadCounter is still 0.
                if (GameStateMachine.maxLoadCounter > 0)
                {
                    gfx.fillRect(50 * Cache.canvas.getWidth() / 100 - 90 * Cache.canvas.getWidth() / 100 / 2, 50 * Cache.canvas.getHeight() / 100 - 3 * Cache.canvas.getHeight() / 100 / 2, barWidth * GameStateMachine.loadedSteps / GameStateMachine.maxLoadCounter, 3 * Cache.canvas.getHeight() / 100);
                }
                return;
            }
            // Other loading screens show the banner with text 223.
            Game.fillClip(gfx, 0);
            if (GameStateMachine.showBackdrop)
            {
                Game.fillClip(gfx, 1251400);
            }
            Game.drawFrame(gfx, GameStateMachine.bannerRect, 16777215, true);
            Game.drawFrame(gfx, GameStateMachine.bannerBlockRect, 16711680, true);
            Game.drawLabelByCode(gfx, Game.titleFont, 0, 223, GameStateMachine.bannerRect, 17);
            // Each paint shifts the block with move(10, 0, false); once its x reaches
            // mapRect.endX, move(0, bannerRect.y, true) sets it back.
            if (GameStateMachine.bannerBlockRect.x >= GameHud.mapRect.endX)
            {
                GameStateMachine.bannerBlockRect.move(0, GameStateMachine.bannerRect.y, true);
                return;
            }
            GameStateMachine.bannerBlockRect.move(10, 0, false);
            return;
        }
        else
        {
            if (GameStateMachine.stateTicks >= 1 && GameStateMachine.needsRedraw)
            {
                // Logs the state id on each redraw.
                System.out.println(new StringBuffer().append("mState  -  ").append(GameStateMachine.state).toString());
                switch (GameStateMachine.state)
                {
                    case 0:
                        GameStateMachine.needsRedraw = false;
                        return;
                    // List frame with text 11 in smallFont. needsRedraw stays set, so the frame is
                    // redrawn on every paint.
                    case 1:
                    {
                        Game.drawFrame(gfx, Game.listFrame, 0, true);
                        Game.openListWithFont(11, Game.smallFont, Game.listFrame, 3);
                        Game.paintList(gfx, 16777215, 17, true);
                        GameStateMachine.needsRedraw = true;
                        return;
                    }
                    // Splash drawn at the canvas centre on a filled background. paint clears
                    // needsRedraw, but state 2's update sets it again on every tick.
                    case 2:
                        Game.fillClip(gfx, 16777215);
                        gfx.drawImage(GameStateMachine.splashImage, 50 * Cache.canvas.getWidth() / 100, 50 * Cache.canvas.getHeight() / 100, 3);
                        GameStateMachine.needsRedraw = false;
                        return;
                    case 3:
                        gfx.drawImage(GameStateMachine.titleImage, 50 * Cache.canvas.getWidth() / 100, 50 * Cache.canvas.getHeight() / 100, 3);
                        GameStateMachine.needsRedraw = false;
                        return;
                    // Played match frames are drawn by FootballGame.
                    case 5:
                        if (!GameStateMachine.loading)
                        {
                            FootballGame.render(gfx);
                            return;
                        }
                        break;
                    // Every menu other than 34 draws menuItemIds, starting at slot 1 when there is
                    // no save; the options menu draws optionsItemIds. Entering state 6 always
                    // builds menuItemIds.
                    case 6:
                        if (GameStateMachine.menuItemIds != null && GameStateMachine.currentMenu != 34)
                        {
                            drawMenuList(gfx, GameStateMachine.menuItemIds, GameStateMachine.hasSavedGame ? 0 : 1, 9);
                        }
                        if (GameStateMachine.menuItemIds != null && GameStateMachine.currentMenu == 34)
                        {
                            drawMenuList(gfx, GameStateMachine.optionsItemIds, 0, 9);
                            return;
                        }
                        break;
                    // Text screens draw their list once per redraw request; the needsRepaint
                    // argument is true only for the first draw after setup.
                    case 8:
                    case 10:
                        GameStateMachine.needsRedraw = false;
                        Game.paintList(gfx, 16777215, 17, GameStateMachine.needsRepaint);
                        GameStateMachine.needsRepaint = false;
                        return;
                    // Setup screen: row labels are drawn first, then each value over its row using
                    // flags 8 instead of the labels' 4. The selected value is wrapped in < and >,
                    // and other values get two spaces on each side.
                    case 13:
                        drawMenuList(gfx, GameStateMachine.setupRowIds, 0, 9);
                        Resources.textBuffer.setLength(0);
                        if (GameStateMachine.selectedIndex == 0 && GameStateMachine.selectionActive)
                        {
                            Resources.textBuffer.append("<");
                            Resources.textBuffer.append(Loader.teams[GameState.teamIndexA].name);
                            Resources.textBuffer.append(">");
                        }
                        else
                        {
                            Resources.textBuffer.append("  ");
                            Resources.textBuffer.append(Loader.teams[GameState.teamIndexA].name);
                            Resources.textBuffer.append("  ");
                        }
                        drawMenuEntry(gfx, 0, Resources.textBuffer, 8);
                        Resources.textBuffer.setLength(0);
                        if (GameStateMachine.selectedIndex == 1 && GameStateMachine.selectionActive)
                        {
                            Resources.textBuffer.append("<");
                            Resources.textBuffer.append(Loader.teams[GameState.teamIndexB].name);
                            Resources.textBuffer.append(">");
                        }
                        else
                        {
                            Resources.textBuffer.append("  ");
                            Resources.textBuffer.append(Loader.teams[GameState.teamIndexB].name);
                            Resources.textBuffer.append("  ");
                        }
                        drawMenuEntry(gfx, 1, Resources.textBuffer, 8);
                        Resources.textBuffer.setLength(0);
                        if (GameStateMachine.selectedIndex == 2 && GameStateMachine.selectionActive)
                        {
                            Resources.textBuffer.append("<  ");
                            // The length value also gets two spaces inside its brackets.
                            Resources.textBuffer.append(Loader.lengths[GameState.matchLengthIndex]);
                            Resources.textBuffer.append("  >");
                        }
                        else
                        {
                            Resources.textBuffer.append("  ");
                            Resources.textBuffer.append(Loader.lengths[GameState.matchLengthIndex]);
                            Resources.textBuffer.append("  ");
                        }
                        // An exception from this last draw is swallowed.
                        try
                        {
                            drawMenuEntry(gfx, 2, Resources.textBuffer, 8);
                            return;
                        }
                        catch (Exception ex)
                        {
                            return;
                        }
                    case 14:
                        Game.fillClip(gfx, 1251400);
                        return;
                    // Matchup: the title, team A on row 0, text 94 on row 2 and team B on row 4,
                    // each drawn with its own flags.
                    case 15:
                        Game.fillClip(gfx, 1251400);
                        drawTitle(gfx, 9);
                        drawMenuEntry(gfx, 0, Loader.teams[GameState.teamIndexA].name, 4);
                        drawMenuItem(gfx, 2, 94, 1);
                        drawMenuEntry(gfx, 4, Loader.teams[GameState.teamIndexB].name, 8);
                        return;
                    // The dialog background is filled only at tick 2.
                    case 18:
                        GameStateMachine.needsRedraw = false;
                        if (GameStateMachine.stateTicks == 2)
                        {
                            Game.fillClip(gfx, 1251400);
                        }
                        Game.paintList(gfx, 16777215, 17, GameStateMachine.needsRepaint);
                        GameStateMachine.needsRepaint = false;
                        break;
                }
                return;
            }
            return;
        }
    }

    /**
     * Queues a state change that update applies at the end of the current tick. Key slots and
     * input are cleared right away, so the old screen sees no keys for the rest of the tick. If it
     * is called twice in one tick, only the last target is kept.
     */
    static final void requestState(final int newState)
    {
        Game.clearAllKeySlots();
        GameStateMachine.nextState = newState;
        Game.clearInput();
        GameStateMachine.elapsedTime = 0;
        GameStateMachine.stateTicks = 0;
    }

    /**
     * Switches state at once. First it runs exit work for the state being left, reading state
     * before overwriting it. It then resets shared per-screen fields: loading is set so that
     * screens whose setup does not clear it show the loading display, selection and scroll return
     * to 0, and key slots are cleared so each screen registers its own. Finally it runs entry
     * setup for the new state.
     */
    private static void changeState(final int newState)
    {
        GameStateMachine.nextState = newState;
        switch (GameStateMachine.state)
        {
            // The nextState check keeps the splash image when state 2 is re-entered, which happens
            // when resume calls changeState(state).
            case 2:
                if (GameStateMachine.nextState != 2)
                {
                    GameStateMachine.splashImage = null;
                    break;
                }
                break;
            case 3:
            {
                GameStateMachine.titleImage = null;
                Cache.checkpoint();
                break;
            }
            // Leaving the match always releases its sprites and saves status.
            case 5:
            {
                releaseMatch();
                GameState.saveStatus();
                break;
            }
        }
        GameStateMachine.state = newState;
        GameStateMachine.elapsedTime = 0;
        GameStateMachine.stateTicks = 0;
        GameStateMachine.needsRedraw = false;
        GameStateMachine.loading = true;
        Game.clearInput();
        Game.clearAllKeySlots();
        GameStateMachine.softKeysSet = false;
        GameStateMachine.selectedIndex = 0;
        GameStateMachine.scrollOffset = 0;
        GameStateMachine.itemCount = 0;
        switch (GameStateMachine.state)
        {
            case 0:
            {
                // Start-up counts its steps from zero.
                resetLoadCounters();
                GameStateMachine.loading = true;
                GameStateMachine.needsRedraw = true;
                break;
            }
            // Registers keys 62 and 64 here; most other screens register their keys on their first
            // update instead.
            case 1:
                GameStateMachine.loading = false;
                Game.setKeySlot(62, 4);
                Game.setKeySlot(64, 3);
                GameStateMachine.needsRedraw = true;
                break;
            // loading stays true, so the first update clears it before the splash timer starts
            // counting.
            case 2:
                GameStateMachine.selectionActive = false;
                GameStateMachine.itemCount = 1;
                GameStateMachine.stateStartTime = GameCanvas.uptime();
                break;
            case 3:
                GameStateMachine.selectionActive = false;
                GameStateMachine.itemCount = 1;
                GameStateMachine.titleImage = Resources.loadSprite(46);
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                Effects.play(29);
                GameStateMachine.stateStartTime = GameCanvas.uptime();
                break;
            case 5:
                GameStateMachine.loading = true;
                GameStateMachine.needsRedraw = false;
                resetLoadCounters();
                break;
            // Main menu slots: slot 0 is filled from the save flags below, followed by 28, 31, 30,
            // 34 and 41. With a save all six rows show; without one, itemCount is 5 and slot 0 is
            // hidden. Slot 0 becomes 27 when hasFlag(32768) and hasFlag(65536) are both true, 26
            // with only 32768, and 25 otherwise.
            case 6:
                GameStateMachine.menuItemIds = new int[6];
                for (int i = 0; i < 6; ++i)
                {
                    GameStateMachine.menuItemIds[i] = -1;
                }
                GameStateMachine.menuItemIds[0] = 0;
                GameStateMachine.menuItemIds[1] = 28;
                GameStateMachine.menuItemIds[2] = 31;
                GameStateMachine.menuItemIds[3] = 30;
                GameStateMachine.menuItemIds[4] = 34;
                GameStateMachine.menuItemIds[5] = 41;
                GameStateMachine.selectionActive = true;
                if ((GameState.hasFlag(98304)))
                {
                    GameStateMachine.itemCount = GameStateMachine.menuItemIds.length;
                    GameStateMachine.hasSavedGame = true;
                    if ((GameState.hasFlag(32768)))
                    {
                        if ((GameState.hasFlag(65536)))
                        {
                            GameStateMachine.menuItemIds[0] = 27;
                        }
                        else
                        {
                            GameStateMachine.menuItemIds[0] = 26;
                        }
                    }
                    else
                    {
                        GameStateMachine.menuItemIds[0] = 25;
                    }
                }
                else
                {
                    GameStateMachine.itemCount = GameStateMachine.menuItemIds.length - 1;
                    GameStateMachine.hasSavedGame = false;
                }
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                // Re-entering state 6 rebuilds the submenu it was left in, so coming back from a
                // sub-screen lands in that same menu.
                switch (GameStateMachine.currentMenu)
                {
                    case 29:
                        GameStateMachine.currentMenu = 29;
                        GameStateMachine.itemCount = (GameStateMachine.menuItemsCurrent = GameStateMachine.menuItemsDefault).length;
                        resetSelection();
                        break;
                    case 34:
                        openOptionsMenu();
                        break;
                }
                Cache.checkpoint();
                break;
            // Text 255 with the MIDlet-Version application property appended. Key slot 33 is
            // cleared, and state 6 is set as the return state.
            case 8:
            {
                GraphicsPlatform.beginSection(3);
                Resources.loadTextInto(255, Game.textBuffer);
                GraphicsPlatform.endSection(3);
                Game.textBuffer.append("| |Version ");
                Game.textBuffer.append(SDKMIDlet.getProperty("MIDlet-Version"));
                Game.openList(GameStateMachine.textFont, Game.listFrame, 0);
                Game.clearKeySlot(33);
                GameStateMachine.returnState = 6;
                GameStateMachine.needsRepaint = true;
                break;
            }
            case 10:
            {
                GraphicsPlatform.beginSection(2);
                Game.openListWithFont(254, GameStateMachine.textFont, Game.listFrame, 0);
                GameStateMachine.needsRepaint = true;
                GraphicsPlatform.endSection(2);
                GameStateMachine.returnState = 6;
                Game.clearKeySlot(33);
                break;
            }
            case 13:
                GameStateMachine.selectionActive = true;
                GameStateMachine.itemCount = GameStateMachine.setupRowIds.length;
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                break;
            case 14:
                GameStateMachine.selectionActive = false;
                GameStateMachine.itemCount = 1;
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                GameStateMachine.needsRepaint = true;
                break;
            // Entering the matchup screen also saves status.
            case 15:
                GameStateMachine.selectionActive = false;
                GameStateMachine.itemCount = 5;
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                GameState.saveStatus();
                break;
            // Dialog box inset 10 pixels inside Game.listFrame on each side.
            case 18:
                GameStateMachine.boxRect.setBounds(10, 10, Game.listFrame.width - 20, Game.listFrame.height - 20);
                Game.openListWithFont(GameStateMachine.confirmTextId, GameStateMachine.textFont, GameStateMachine.boxRect, 3);
                GameStateMachine.returnState = 6;
                GameStateMachine.needsRepaint = true;
                GameStateMachine.loading = false;
                GameStateMachine.needsRedraw = true;
                break;
        }
        // Resets Game's timing fields after every state change.
        Game.curTime = 0L;
        Game.prevTime = 0L;
    }

    /**
     * Stores the text and action that state 18 reads, then queues that state. The dialog's setup
     * runs only when update applies the request.
     */
    private static void openConfirmDialog(final int textId, final int action)
    {
        GameStateMachine.confirmTextId = textId;
        GameStateMachine.confirmAction = action;
        requestState(18);
    }

    /**
     * Also ends pass aiming and hides its HUD message when a match is running.
     */
    static final void pause()
    {
        GameStateMachine.paused = true;
        GameStateMachine.needsRedraw = false;
        if (GameStateMachine.state == 5 && BattleEngine.passAiming)
        {
            BattleEngine.stopPassAiming();
            GameHud.hideMessage();
        }
    }

    /**
     * Calls changeState on the current state so that ordinary screens rebuild, except the main
     * list of state 6, which keeps its selection. A match that is still loading is abandoned for
     * the menu with flag 1 set. A match in play gets soft key 119 queued, so the next update
     * leaves it as if the player had pressed that key. repaintPending makes the start-up display
     * clear the screen again.
     */
    static final void resume()
    {
        GameStateMachine.repaintPending = true;
        if (GameStateMachine.state != 0 && GameStateMachine.state != 5 && GameStateMachine.state != 30)
        {
            if (GameStateMachine.state != 6 || GameStateMachine.currentMenu != 0)
            {
                changeState(GameStateMachine.state);
            }
        }
        else
        {
            if (GameStateMachine.state == 5)
            {
                if (GameStateMachine.loading)
                {
                    GameState.setFlag(1, true);
                    changeState(6);
                }
                else
                {
                    Game.keyPending = true;
                    Game.selectedKey = 119;
                }
            }
            GameStateMachine.needsRedraw = true;
        }
        GameStateMachine.paused = false;
    }

    /**
     * Marks the machine finished without changing state.
     */
    static final void stop()
    {
        GameStateMachine.needsRedraw = false;
        GameStateMachine.paused = false;
        GameStateMachine.finished = true;
    }

    /**
     * Drops the layout objects built at init and during start-up. paint and the menu helpers
     * dereference them, so they must exist again before those run.
     */
    static final void release()
    {
        GameStateMachine.bannerRect = null;
        GameStateMachine.bannerBlockRect = null;
        GameStateMachine.boxRect = null;
        GameStateMachine.menuRegions = null;
        GameStateMachine.headerFont = null;
        GameStateMachine.textFont = null;
    }

    /**
     * Draws title text 9 in the header row, menuRegions[1].
     */
    private static void drawTitle(final GraphicsWrapper gfx, final int ignored)
    {
        Game.drawLabelByCode(gfx, GameStateMachine.headerFont, 16777215, 9, GameStateMachine.menuRegions[1], 3);
    }

    /**
     * Draws one row by text id when it falls inside the visible window. The box is menuRegions[3]
     * moved down by (index - scrollOffset) rows: with the first row at y 50 and 20 high, index 3
     * at scrollOffset 1 lands at y 90.
     */
    private static void drawMenuItem(final GraphicsWrapper gfx, final int index, final int textId, final int flags)
    {
        if (index < GameStateMachine.scrollOffset || index >= GameStateMachine.visibleItems + GameStateMachine.scrollOffset)
        {
            return;
        }
        GameStateMachine.boxRect.setBounds(GameStateMachine.menuRegions[3].x, GameStateMachine.menuRegions[3].y + GameStateMachine.menuRegions[3].height * (index - GameStateMachine.scrollOffset), GameStateMachine.menuRegions[3].width, GameStateMachine.menuRegions[3].height);
        int color = 16777215;
        // Entry 44 uses its own color, which the selection color still overrides.
        if (textId == 44)
        {
            color = 16711680;
        }
        if (GameStateMachine.selectedIndex == index && GameStateMachine.selectionActive)
        {
            color = 16776960;
        }
        Game.drawLabelByCode(gfx, GameStateMachine.textFont, color, textId, GameStateMachine.boxRect, flags | 0x2);
    }

    /**
     * Same row placement and highlight as drawMenuItem, but the text comes from a buffer; len is
     * read before the visibility test.
     */
    private static void drawMenuEntry(final GraphicsWrapper gfx, final int index, final ByteBuffer buffer, final int flags)
    {
        final int len = buffer.length();
        if (index < GameStateMachine.scrollOffset || index >= GameStateMachine.visibleItems + GameStateMachine.scrollOffset)
        {
            return;
        }
        GameStateMachine.boxRect.setBounds(GameStateMachine.menuRegions[3].x, GameStateMachine.menuRegions[3].y + GameStateMachine.menuRegions[3].height * (index - GameStateMachine.scrollOffset), GameStateMachine.menuRegions[3].width, GameStateMachine.menuRegions[3].height);
        int color = 16777215;
        if (GameStateMachine.selectedIndex == index && GameStateMachine.selectionActive)
        {
            color = 16776960;
        }
        Game.drawLabelAligned(gfx, GameStateMachine.textFont, color, buffer, 0, len, GameStateMachine.boxRect, flags | 0x2);
    }

    // 0 = nothing, 1 = soft key, 2 = selection moved, 3 = left/right, 4 = fire
    private static int readInput()
    {
        // A soft key takes priority over direction keys. Down (0x8002) and up (0x201) move
        // selectedIndex within 0 to itemCount - 1 and scroll the window by one row when the
        // selection leaves it; they return 2 even at either end. With 4 visible rows, scrollOffset
        // 0 and 6 items, down from index 3 gives index 4 and scrollOffset 1. Fire bits 0x1010
        // count only when none of the 0x1EF0F bits are pressed.
        int result = 0;
        if (Game.keyPending)
        {
            result = 1;
        }
        else if (Game.anyPressed)
        {
            if ((Game.pressedKey & 0x1EF0F) != 0x0)
            {
                if ((Game.directionKey & 0x8002) != 0x0)
                {
                    if (GameStateMachine.selectedIndex != GameStateMachine.itemCount - 1 && ++GameStateMachine.selectedIndex >= GameStateMachine.scrollOffset + GameStateMachine.visibleItems)
                    {
                        ++GameStateMachine.scrollOffset;
                    }
                    result = 2;
                }
                else if ((Game.directionKey & 0x201) != 0x0)
                {
                    if (GameStateMachine.selectedIndex != 0 && --GameStateMachine.selectedIndex < GameStateMachine.scrollOffset)
                    {
                        --GameStateMachine.scrollOffset;
                    }
                    result = 2;
                }
                else if ((Game.directionKey & 0x2008) != 0x0 || (Game.directionKey & 0x804) != 0x0)
                {
                    result = 3;
                }
            }
            else if ((Game.pressedKey & 0x1010) != 0x0)
            {
                result = 4;
            }
        }
        return result;
    }

    /**
     * Fills the background, draws the title, then each non-empty id from start onwards. Rows are
     * numbered from start, and a -1 slot keeps its row, leaving a gap.
     */
    private static void drawMenuList(final GraphicsWrapper gfx, final int[] items, final int start, final int ignored)
    {
        Game.fillClip(gfx, 1251400);
        drawTitle(gfx, 9);
        for (int k = start; k < items.length; ++k)
        {
            if (items[k] != -1)
            {
                drawMenuItem(gfx, k - start, items[k], 4);
            }
        }
    }

    /**
     * Switches state 6 to the options list: row 0 is 35 when hasFlag(4) is true and 36 otherwise,
     * and row 1 is 47, which returns to the main list.
     */
    private static void openOptionsMenu()
    {
        GameStateMachine.currentMenu = 34;
        (GameStateMachine.optionsItemIds = new int[2])[1] = 47;
        GameStateMachine.optionsItemIds[0] = (GameState.hasFlag(4)) ? 35 : 36;
        GameStateMachine.itemCount = GameStateMachine.optionsItemIds.length;
        resetSelection();
    }

    private static void resetSelection()
    {
        GameStateMachine.selectedIndex = 0;
        GameStateMachine.scrollOffset = 0;
        GameStateMachine.softKeysSet = false;
    }

    /**
     * Switches state 6 back to the main list and selects the row whose id equals the submenu being
     * left: 34 sits in slot 4, which is shown row 3 when there is no save. If no slot matches, as
     * with 29, selectedIndex keeps its value. The loop then scrolls just far enough to bring the
     * selection into view.
     */
    private static void returnToMainMenu()
    {
        GameStateMachine.softKeysSet = false;
        GameStateMachine.itemCount = (GameStateMachine.hasSavedGame) ? GameStateMachine.menuItemIds.length : (GameStateMachine.menuItemIds.length - 1);
        for (int i = 0; i < GameStateMachine.menuItemIds.length; ++i)
        {
            if (GameStateMachine.menuItemIds[i] == GameStateMachine.currentMenu)
            {
                GameStateMachine.selectedIndex = i - (GameStateMachine.hasSavedGame ? 0 : 1);
                break;
            }
        }
        GameStateMachine.scrollOffset = 0;
        while (GameStateMachine.selectedIndex >= GameStateMachine.scrollOffset + GameStateMachine.visibleItems)
        {
            ++GameStateMachine.scrollOffset;
        }
        // Reset last, because the search above reads currentMenu.
        GameStateMachine.currentMenu = 0;
    }

    /**
     * Frees the match sprites. Flag 65536 survives only when flag 1 is set, as it is after leaving
     * with soft key 119 or when resume abandons loading.
     */
    private static void releaseMatch()
    {
        FootballGame.clearPlayerSprites();
        Cache.checkpoint();
        if (!(GameState.hasFlag(1)))
        {
            GameState.setFlag(65536, false);
        }
        GameStateMachine.matchReleased = true;
    }

    // Steps both sheet indices with wrap-around until they differ.
    private static void stepTeams(final int stepA, final int stepB)
    {
        // With 4 teams, A at 3 and B at 0, stepTeams(1, 0) wraps A to 0, which equals B, so the
        // loop steps again and stops at A = 1. Only steps of -1, 0 and 1 are passed here.
        do
        {
            if ((GameState.teamIndexA += stepA) == Loader.teams.length)
            {
                GameState.teamIndexA = 0;
            }
            else if (GameState.teamIndexA < 0)
            {
                GameState.teamIndexA = Loader.teams.length - 1;
            }
            if ((GameState.teamIndexB += stepB) == Loader.teams.length)
            {
                GameState.teamIndexB = 0;
            }
            else if (GameState.teamIndexB < 0)
            {
                GameState.teamIndexB = Loader.teams.length - 1;
            }
        } while (GameState.teamIndexA == GameState.teamIndexB);
    }

    /**
     * True for 0 to 21 inclusive.
     */
    static final boolean isUnitIndex(final int candidate)
    {
        if (candidate < 22 && candidate >= 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Maps a vector to one of 12 directionTable entries. The quadrant comes from the signs: 0 for
     * dx >= 0 and dy <= 0, 1 for dx >= 0 and dy > 0, 2 for dx < 0 and dy > 0, 3 for dx < 0 and dy
     * <= 0. The band comes from the slope: 0 when |dx| > 2|dy|, 1 when |dx| > |dy|/2, else 2. For
     * (-10, 3) the band is 0 and the quadrant 3 - 1 = 2, giving entry 6; (0, 0) gives entry 2.
     */
    static final int directionOf(final int dx, final int dy, final boolean unused)
    {
        int absX = dx;
        if (dx < 0)
        {
            absX = -absX;
        }
        int absY = dy;
        if (dy < 0)
        {
            absY = -absY;
        }
        int quadrant = 0;
        if (dy > 0)
        {
            ++quadrant;
        }
        if (dx < 0)
        {
            quadrant = 3 - quadrant;
        }
        int octant;
        if (absX > absY << 1)
        {
            octant = 0;
        }
        else if (absX > absY / 2)
        {
            octant = 1;
        }
        else
        {
            octant = 2;
        }
        return GameStateMachine.directionTable[quadrant * 3 + octant];
    }

    /**
     * Squared distance between two points, reusing the parameters as temporaries. An axis
     * difference above 46340 overflows its square, and the sum overflows once it passes
     * Integer.MAX_VALUE, for example at 40000 on both axes.
     */
    static final int distanceSquared(int x1, int y1, int x2, int y2)
    {
        x2 -= x1;
        y2 -= y1;
        x1 = x2 * x2;
        y1 = y2 * y2;
        return x1 + y1;
    }

    /**
     * Approximate integer root through sqrtTable. Each branch shifts value right by an even 2k
     * bits so that the index is at most 255, then shifts the entry by k - 4 bits (left when
     * positive, right when negative); this yields the root when entry i holds 16 times the root of
     * i. For 5000 it uses entry 5000 >> 6 = 78, shifted right by 1. Negative input returns -1, and
     * precision falls as value grows because low bits are dropped.
     */
    static final int squareRoot(final int value)
    {
        if (value >= 65536)
        {
            if (value >= 16777216)
            {
                if (value >= 268435456)
                {
                    if (value >= 1073741824)
                    {
                        return GameStateMachine.sqrtTable[value >> 24] << 8;
                    }
                    return GameStateMachine.sqrtTable[value >> 22] << 7;
                }
                else
                {
                    if (value >= 67108864)
                    {
                        return GameStateMachine.sqrtTable[value >> 20] << 6;
                    }
                    return GameStateMachine.sqrtTable[value >> 18] << 5;
                }
            }
            else if (value >= 1048576)
            {
                if (value >= 4194304)
                {
                    return GameStateMachine.sqrtTable[value >> 16] << 4;
                }
                return GameStateMachine.sqrtTable[value >> 14] << 3;
            }
            else
            {
                if (value >= 262144)
                {
                    return GameStateMachine.sqrtTable[value >> 12] << 2;
                }
                return GameStateMachine.sqrtTable[value >> 10] << 1;
            }
        }
        else if (value >= 256)
        {
            if (value >= 4096)
            {
                if (value >= 16384)
                {
                    return GameStateMachine.sqrtTable[value >> 8];
                }
                return GameStateMachine.sqrtTable[value >> 6] >> 1;
            }
            else if (value >= 1024)
            {
                return GameStateMachine.sqrtTable[value >> 4] >> 2;
            }
            else
            {
                return GameStateMachine.sqrtTable[value >> 2] >> 3;
            }
        }
        else
        {
            if (value >= 0)
            {
                return GameStateMachine.sqrtTable[value] >> 4;
            }
            return -1;
        }
    }

    /**
     * Starts a fresh load sequence; the next beginLoadPass raises allowedSteps to 1, so step 1
     * runs.
     */
    private static void resetLoadCounters()
    {
        GameStateMachine.maxLoadCounter = 0;
        GameStateMachine.loadCounter = 0;
        GameStateMachine.allowedSteps = 0;
        GameStateMachine.loadedSteps = 0;
    }

    // Allows exactly one new loading step per pass; true if this call is that step.
    static final boolean tryLoadStep()
    {
        // In a pass with loadedSteps 1 and allowedSteps 2, call 0 sees counter 0 and skips, call 1
        // sees counter 1 and runs, and call 2 sees counter 2 but loadedSteps has reached
        // allowedSteps, so it skips. Every call advances loadCounter, so each block keeps the same
        // position in every pass.
        if (GameStateMachine.loadCounter == GameStateMachine.loadedSteps && GameStateMachine.loadedSteps < GameStateMachine.allowedSteps)
        {
            ++GameStateMachine.loadedSteps;
            ++GameStateMachine.loadCounter;
            return true;
        }
        ++GameStateMachine.loadCounter;
        return false;
    }

    /**
     * Undoes the step's increment so the same position runs again next pass. beginLoadPass then
     * sees loadedSteps below allowedSteps and leaves the limit unchanged.
     */
    static final void loadFailed()
    {
        --GameStateMachine.loadedSteps;
    }

    /**
     * Called at the top of each loading pass. It records the previous pass's call count for the
     * progress bar and restarts the position count. It admits one more step only if the last
     * admitted step succeeded; otherwise it logs an error and the failed step is retried.
     */
    private static void beginLoadPass()
    {
        if (GameStateMachine.loadCounter > GameStateMachine.maxLoadCounter)
        {
            GameStateMachine.maxLoadCounter = GameStateMachine.loadCounter;
        }
        GameStateMachine.loadCounter = 0;
        if (GameStateMachine.loadedSteps == GameStateMachine.allowedSteps)
        {
            ++GameStateMachine.allowedSteps;
            return;
        }
        System.err.println("Last loading update failed");
    }
}
