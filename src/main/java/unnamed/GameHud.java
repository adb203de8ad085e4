/*
 * Draws and updates the in-game overlay over the scrolling pitch: the field itself, the score
 * panel, the pass timer, the action selector menu, the landing mark and the markers for off-screen
 * players and receivers. World positions are scaled down by 32 (x*512/16384) into pixels and then
 * shifted by a camera. updateCamera moves that camera through a five-state loop that follows
 * BattleEngine's phase. All state is static and shared between methods. initRects must run before
 * loadFieldGraphics and loadResources, because both read mapRect or panelRect. After loading,
 * updateFrame, updateCamera and the draw methods run each frame and read the menu, message and
 * marker fields that handleKey, openMenu and the show/hide methods set.
 */
package unnamed;

public final class GameHud {
    /**
     * Copied from Game.listFrame in initRects; panelRect and mapRect are built from its bounds.
     */
    static Rect viewRect;
    private static Rect panelRect;
    static Rect mapRect;
    /**
     * Half of mapRect's width. toScreenPos subtracts (cameraX - originX), so the camera value
     * names the pixel under the view centre, not its left edge.
     */
    private static int originX;
    private static int originY;
    /**
     * Number of 60-pixel field rows drawn per frame. It covers the clip height plus one extra row
     * so that a row cut off by the vertical scroll is still filled.
     */
    private static int rowCount;
    /**
     * Index of the 9-pixel-high cell of yardNumberImage that is shown for the second label of a
     * yard line.
     */
    private static int tensDigit;
    private static int yardLineIndex;
    private static int rowIndex;
    private static int labelX;
    private static int labelY;
    private static int rowY;
    private static GameImage yardNumberImage;
    private static GameImage tickImage;
    private static Rect tmpRect;
    private static Rect clipRect;
    /**
     * Scroll remainder of the field: x wraps every 328 pixels and y every 60, the width and height
     * of one repeated row.
     */
    private static Point scrollPos;
    private static Point tmpPos;
    private static Point arrowBelowOffset;
    private static Point arrowAboveOffset;
    /**
     * World point whose z is set to the first-down line before it is projected into firstDownPos.
     */
    private static Point2 firstDownSpot;
    private static Point firstDownPos;
    /**
     * maxX..minX and maxY..minY bound targetX/targetY; resetCamera sets each pair to be symmetric
     * about zero.
     */
    private static int maxX;
    private static int minX;
    private static int maxY;
    private static int minY;
    /**
     * Camera state, 0 to 4. updateCamera follows each play through them in order and goes from 4
     * back to 0. The value 4 also hides the first-down line in drawField.
     */
    private static int cameraState;
    private static int cameraX;
    private static int cameraY;
    /**
     * Position the camera steps towards. It is already clamped by clampCameraX/clampCameraY;
     * cameraX/cameraY move towards it by at most 10 pixels per axis per update.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Counts loop passes in updateCamera where the state did not change and resets to 0 on a
     * change. State 0 snaps the camera only while it is 0.
     */
    private static int stateTicks;
    private static Point focusPos;
    /**
     * Text ids appended after a number for quarters and downs; indexed 0 to 3 by GameState.quarter
     * or GameState.down.
     */
    private static int[] ordinalTextIds;
    private static Rect infoRect;
    /**
     * Whole seconds last written to the clock text, so updateFrame rebuilds infoLines[3] only when
     * the value changes.
     */
    private static int lastSecond;
    /**
     * Panel texts by index: 0 and 1 scores, 2 quarter, 3 clock, 4 down and distance, 5 ball spot,
     * 6 timeouts.
     */
    private static ByteBuffer[] infoLines;
    private static FontHolder infoFont;
    private static Cursor offscreenMarker;
    private static boolean offscreenMarkerShown;
    static Cursor[] receiverMarkers;
    static boolean receiverMarkersShown;
    static SpriteController activeRing;
    static SpriteController carrierRing;
    /**
     * Frames left before the message opened by showMessage is hidden. While it is non-zero,
     * canOpenMenu returns false.
     */
    private static int delayTicks;
    static boolean messageShown;
    /**
     * Landing-mark colours chosen by showLandingMark for threat 0, threat 1 and any other threat
     * value.
     */
    private static int colorNormal;
    private static int colorWarn;
    private static int colorAlert;
    private static boolean landingMarkShown;
    private static Point2 landingSpot;
    private static Point landingMarkPos;
    private static int landingMarkColor;
    private static Point iconPos;
    /**
     * Values of BattleEngine.phaseTicks when the menu was last closed and opened. They gate
     * reopening in canOpenMenu and confirming in handleKey.
     */
    private static int menuClosedTick;
    private static int menuOpenedTick;
    /**
     * Output array for Actor.findNearestEnemy; only element 0 is compared here.
     */
    private static int[] nearestEnemyDist;
    /**
     * Menu phase: 0 sliding in, 1 fully shown, 2 sliding out, 3 closed. updateFrame moves the
     * slide amount in menuSlots[0] for modes 0 to 2.
     */
    private static int menuMode;
    private static int menuIndex;
    /**
     * Action code of the entry that was selected when the open menu was last drawn. In the closed
     * mode it picks which effect drawSelector checks on the ball carrier.
     */
    private static int lastMenuItem;
    static int menuCount;
    private static GameImage[] arrowIcons;
    private static ByteBuffer[] menuLabels;
    /**
     * Element 0 holds the slide amount (-1 up to 127). Elements 1 to 6 hold action codes, -1 where
     * empty, filled in order by addMenuAction.
     */
    private static int[] menuSlots;
    /**
     * Set by canOpenMenu when an enemy is within its distance check. It makes drawSelector draw
     * the larger prompt that alternates colours.
     */
    private static boolean cursorFlash;
    private static ByteBuffer menuBuffer;
    /**
     * Makes the first two loadResources steps allocate their objects once. It is cleared only
     * after the second step succeeds.
     */
    private static boolean firstLoad;
    private static Rect labelRect;
    private static ByteBuffer timeBuffer;

    static {
        // Four ids, one per quarter or down index 0 to 3. Callers must keep the index below 4, and
        // updateInfoText does so by its >= 4 checks.
        GameHud.ordinalTextIds=new int[]{228, 229, 230, 231};
        GameHud.colorNormal=255245;
        GameHud.colorWarn=14214403;
        GameHud.colorAlert=15274020;
        GameHud.nearestEnemyDist=new int[2];
        GameHud.arrowIcons=new GameImage[4];
        GameHud.menuLabels=new ByteBuffer[17];
        GameHud.menuSlots=new int[7];
        // Holds a copy of the label that drawLabel is showing; it is emptied whenever no label is
        // drawn.
        GameHud.menuBuffer=new ByteBuffer(32);
        GameHud.firstLoad=true;
        GameHud.timeBuffer=new ByteBuffer(16);
    }

    /**
     * Must run before loadFieldGraphics and loadResources, which size clipRect and infoRect from
     * the rectangles made here.
     */
    static final void initRects() {
        GameHud.viewRect=new Rect();
        GameHud.viewRect.copyFrom(Game.listFrame);
        // viewRect is copied back into Game.listInner, so both list rectangles share the same
        // bounds.
        Game.listInner.copyFrom(GameHud.viewRect);
        (GameHud.panelRect=new Rect()).setBounds(GameHud.viewRect.x, GameHud.viewRect.y, GameHud.viewRect.width, 17);
        (GameHud.mapRect=new Rect()).setBounds(GameHud.viewRect.x, GameHud.viewRect.y, GameHud.viewRect.width, GameHud.viewRect.height);
        // The origin is the centre of mapRect. With width 240 and height 300 it is (120, 150), and
        // camera (0, 0) then puts world pixel (0, 0) at the middle of the view.
        GameHud.originX=GameHud.mapRect.width / 2;
        GameHud.originY=GameHud.mapRect.height / 2;
    }

    /**
     * Converts a world point to view pixels. Ground depth z goes down the screen and height y goes
     * up. Example: x=3200, z=6400, y=0 gives (100, 200) before the camera shift; with cameraX=50
     * and originX=120 the x becomes 100 - (50 - 120) = 170.
     */
    static final void toScreenPos(Point2 source, Point point) {
        point.x=source.x * 512 / 16384;
        point.y=source.z * 512 / 16384;
        // Height raises the point on screen, so it is subtracted from the projected depth.
        point.y-=source.y * 512 / 16384;
        point.x-=GameHud.cameraX - GameHud.originX;
        point.y-=GameHud.cameraY - GameHud.originY;
    }

    /**
     * Two load steps. Each runs only when GameStateMachine.tryLoadStep() allows it, and any
     * exception is reported through GameStateMachine.loadFailed().
     */
    static final void loadFieldGraphics() {
        if(GameStateMachine.tryLoadStep()) {
            try {
                // Scratch objects are allocated once; clipRect doubles as the marker that this
                // already happened.
                if(GameHud.clipRect == null) {
                    GameHud.tmpRect=new Rect();
                    GameHud.scrollPos=new Point();
                    GameHud.tmpPos=new Point();
                    (GameHud.arrowBelowOffset=new Point()).move(3, 12, true);
                    (GameHud.arrowAboveOffset=new Point()).move(3, -8, true);
                    (GameHud.clipRect=new Rect()).setBounds(0, 0, GameHud.mapRect.width, GameHud.mapRect.height);
                    // One extra row covers scrolling. With a clip height of 180, (180 + 119) / 60
                    // = 4 rows are drawn, although three would fit when aligned.
                    GameHud.rowCount=(GameHud.clipRect.height + 120 - 1) / 60;
                    GameHud.firstDownSpot=new Point2();
                    GameHud.firstDownPos=new Point();
                }
                Cache.checkpoint();
            }
            catch(Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                // Both sprites are loaded together and only when yardNumberImage is still null, so
                // reloading keeps the first images.
                if(GameHud.yardNumberImage == null) {
                    GameHud.yardNumberImage=Resources.loadSprite(43);
                    GameHud.tickImage=Resources.loadSprite(44);
                }
                Cache.checkpoint();
            }
            catch(Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
    }

    /**
     * Draws the pitch for a scroll position given in field pixels. It paints the area beyond the
     * top end line when fieldY <= 0, then rows 60 pixels high, then the yard labels, the
     * first-down line and the landing mark. It relies on the scratch objects from
     * loadFieldGraphics, and it changes tmpPos and tmpRect, which other draw methods also use.
     */
    static final void drawField(final GraphicsWrapper graphics, final int fieldX, final int fieldY) {
        // Each row repeats every 328 pixels horizontally (320 of field plus two 4-pixel sidelines)
        // and 60 pixels vertically, so only the remainder is needed to place the repeated tiles.
        GameHud.scrollPos.x=fieldX % 328;
        GameHud.scrollPos.y=fieldY % 60;
        GameHud.labelX=0;
        if(GameHud.tmpPos.x > 0) {
            GameHud.labelX=GameHud.tmpPos.x;
        }
        if(GameHud.labelX > GameHud.clipRect.width) {
            GameHud.labelX=GameHud.clipRect.width;
        }
        // When the view reaches above field y 0, the space above it is filled, a 4-pixel line is
        // drawn at the end line, and a post, a crossbar and two uprights are drawn centred on x
        // 160 - fieldX.
        if(fieldY <= 0) {
            final int postCenterX=160 - fieldX;
            // The end line sits -fieldY pixels below the top of the view. Example: fieldY=-40 puts
            // it at y 40, and the strip fills y 36 to 39.
            final int endLineY=-fieldY;
            graphics.setClip(0, 0, GameHud.clipRect.width, endLineY);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameHud.clipRect.width, endLineY);
            graphics.setColor(13684944);
            graphics.fillRect(0, endLineY - 4, GameHud.clipRect.width, 4);
            final int postX=postCenterX - 2;
            final int postY=endLineY - 23;
            final int crossbarX=postCenterX - 22;
            final int crossbarY=endLineY - 29;
            final int leftUprightX=postCenterX - 31;
            final int rightUprightX=postCenterX + 24;
            final int uprightY=endLineY - 68;
            graphics.setColor(16776960);
            graphics.fillRect(postX, postY, 5, 23);
            graphics.fillRect(crossbarX, crossbarY + 3, 46, 3);
            graphics.fillRect(leftUprightX + 5, uprightY, 4, 45);
            graphics.fillRect(rightUprightX, uprightY, 4, 45);
        }
        GameHud.rowIndex=0;
        // Each pass draws one 60-pixel row. rowY is that row's position in field coordinates and
        // decides whether it is pitch or out-of-bounds ground.
        while(GameHud.rowIndex < GameHud.rowCount) {
            final int sidelineX=-4 - GameHud.scrollPos.x;
            GameHud.tmpPos.x=sidelineX;
            final int rowTop=GameHud.rowIndex * 60 - GameHud.scrollPos.y;
            GameHud.tmpPos.y=rowTop;
            GameHud.rowY=fieldY + GameHud.tmpPos.y;
            GameHud.labelY=0;
            if(GameHud.tmpPos.y > 0) {
                GameHud.labelY=GameHud.tmpPos.y;
            }
            if(GameHud.labelY > GameHud.clipRect.height) {
                GameHud.labelY=GameHud.clipRect.height;
            }
            graphics.setClip(GameHud.clipRect.x, GameHud.clipRect.y, GameHud.clipRect.width, GameHud.clipRect.height);
            // Field y from 60 to 659 is the playing area: ten rows, each split into two 30-pixel
            // bands, with sidelines and four tick images at x offsets 3, 119, 204 and 321 on both
            // band tops.
            if(GameHud.rowY >= 60 && GameHud.rowY < 660) {
                graphics.setColor(5409842);
                graphics.fillRect(sidelineX + 4, rowTop, 320, 30);
                graphics.setColor(1331712);
                graphics.fillRect(sidelineX + 4, rowTop + 30, 320, 30);
                graphics.setColor(13684944);
                graphics.fillRect(sidelineX, rowTop, 4, 60);
                graphics.fillRect(sidelineX + 4 + 320, rowTop, 4, 60);
                graphics.drawImage(GameHud.tickImage, sidelineX + 3 - 1, rowTop - 1, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 3 - 1, rowTop - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 119 - 1, rowTop - 1, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 119 - 1, rowTop - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 204 - 1, rowTop - 1, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 204 - 1, rowTop - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 321 - 1, rowTop - 1, 20);
                graphics.drawImage(GameHud.tickImage, sidelineX + 321 - 1, rowTop - 1 + 30, 20);
            }
            else {
                // Rows outside the playing area get one plain fill. A line marks their top when
                // they lie past the far end, and sideline fill is added when the view has scrolled
                // past either side.
                graphics.setColor(3436800);
                graphics.fillRect(0, rowTop, GameHud.clipRect.width, 60);
                graphics.setColor(13684944);
                if(GameHud.rowY >= 660) {
                    graphics.drawLine(0, rowTop, GameHud.clipRect.width, rowTop);
                }
                if(fieldX < 0) {
                    // With a negative fieldX the view starts left of the field, and the first
                    // -fieldX pixels are sideline colour.
                    graphics.fillRect(0, rowTop, -fieldX, 60);
                }
                else if(fieldX > 320 - GameHud.clipRect.width) {
                    graphics.fillRect(320 - fieldX, rowTop, 4, 60);
                }
            }
            // Yard labels are drawn on only one side of the field. The left column is used while
            // fieldX <= 69. Otherwise the right column at field x 251 is used if the view reaches
            // it, and if it does not the block is left.
            yardNumbers: {
                if(fieldX <= 69) {
                    GameHud.labelX=56 - fieldX;
                }
                else {
                    if(fieldX + GameHud.clipRect.width <= 251) {
                        break yardNumbers;
                    }
                    GameHud.labelX=251 - fieldX;
                }
                // Yard-line index of this row counted from the top of the field. Only indexes 2 to
                // 10 carry labels.
                GameHud.yardLineIndex=(fieldY + GameHud.rowIndex * 60) / 60;
                if(GameHud.yardLineIndex > 1 && GameHud.yardLineIndex < 11) {
                    // The first label sits 2 pixels below the row top and shows the image's top
                    // 9-pixel cell; the second sits 12 pixels higher.
                    GameHud.labelY=GameHud.rowIndex * 60 - GameHud.scrollPos.y - 1 + 3;
                    GameHud.tmpPos.x=GameHud.labelX;
                    GameHud.tmpPos.y=GameHud.labelY;
                    GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 13, 9);
                    // Each piece is clipped to its own 13x9 or 7x7 box, so drawing the whole strip
                    // image shows just one cell of it.
                    if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                        graphics.setClip(GameHud.tmpRect.x, GameHud.tmpRect.y, GameHud.tmpRect.width, GameHud.tmpRect.height);
                        graphics.drawImage(GameHud.yardNumberImage, GameHud.tmpPos.x, GameHud.tmpPos.y, 20);
                    }
                    // Rows past index 6 get a small marker placed from arrowBelowOffset, taken
                    // from the strip 54 pixels down (cell 6) and 7 pixels left.
                    if(GameHud.yardLineIndex > 6) {
                        GameHud.tmpPos.copyFrom(GameHud.arrowBelowOffset, false);
                        GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 7, 7);
                        if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                            graphics.setClip(GameHud.tmpRect.x, GameHud.tmpRect.y, GameHud.tmpRect.width, GameHud.tmpRect.height);
                            graphics.drawImage(GameHud.yardNumberImage, GameHud.tmpPos.x - 7, GameHud.tmpPos.y - 54, 20);
                        }
                    }
                    GameHud.labelY-=12;
                    GameHud.tmpPos.x=GameHud.labelX;
                    GameHud.tmpPos.y=GameHud.labelY;
                    GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 13, 9);
                    if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                        // The cell index rises towards the middle and falls after it: index 2
                        // gives 1, 6 gives 5, 7 gives 4 and 10 gives 1. The image is drawn
                        // tensDigit*9 pixels higher so that this cell lands in the clip box.
                        if(GameHud.yardLineIndex < 7) {
                            GameHud.tensDigit=GameHud.yardLineIndex - 1;
                        }
                        else {
                            GameHud.tensDigit=11 - GameHud.yardLineIndex;
                        }
                        graphics.setClip(GameHud.tmpRect.x, GameHud.tmpRect.y, GameHud.tmpRect.width, GameHud.tmpRect.height);
                        graphics.drawImage(GameHud.yardNumberImage, GameHud.tmpPos.x, GameHud.tmpPos.y - GameHud.tensDigit * 9, 20);
                    }
                    // Rows before index 6 get the marker from arrowAboveOffset instead; index 6
                    // gets neither.
                    if(GameHud.yardLineIndex < 6) {
                        GameHud.tmpPos.copyFrom(GameHud.arrowAboveOffset, false);
                        GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 7, 7);
                        if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                            graphics.setClip(GameHud.tmpRect.x, GameHud.tmpRect.y, GameHud.tmpRect.width, GameHud.tmpRect.height);
                            graphics.drawImage(GameHud.yardNumberImage, GameHud.tmpPos.x, GameHud.tmpPos.y - 54, 20);
                        }
                    }
                }
            }
            ++GameHud.rowIndex;
        }
        // The first-down line is drawn only when the flag is set, the camera is not in state 4 and
        // the scrimmage value is larger than the first-down value. Only its z is set before
        // projecting, so the horizontal strip is 2 pixels high across the whole view.
        if(BattleEngine.firstDownLineShown && GameHud.cameraState != 4 && GameState.lineOfScrimmage > GameState.firstDownLine) {
            GameHud.firstDownSpot.z=GameState.firstDownLine;
            toScreenPos(GameHud.firstDownSpot, GameHud.firstDownPos);
            GameHud.tmpPos.x=0;
            GameHud.tmpPos.y=GameHud.firstDownPos.y;
            graphics.setColor(16744448);
            GameHud.tmpRect.setBounds(0, GameHud.tmpPos.y, GameHud.clipRect.width, 2);
            if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                graphics.setClip(GameHud.tmpRect.x, GameHud.tmpRect.y, GameHud.tmpRect.width, GameHud.tmpRect.height);
                graphics.fillRect(0, GameHud.tmpPos.y, GameHud.clipRect.width, 2);
            }
        }
        // The landing mark is an X of two lines, 15 pixels wide and 8 high, whose top-left corner
        // is the projected landing spot.
        if(GameHud.landingMarkShown) {
            graphics.setClip(GameHud.clipRect.x, GameHud.clipRect.y, GameHud.clipRect.width, GameHud.clipRect.height);
            toScreenPos(GameHud.landingSpot, GameHud.landingMarkPos);
            graphics.setColor(GameHud.landingMarkColor);
            graphics.drawLine(GameHud.landingMarkPos.x, GameHud.landingMarkPos.y, GameHud.landingMarkPos.x + 15, GameHud.landingMarkPos.y + 8);
            graphics.drawLine(GameHud.landingMarkPos.x + 15, GameHud.landingMarkPos.y, GameHud.landingMarkPos.x, GameHud.landingMarkPos.y + 8);
        }
    }

    /**
     * Sets the camera limits from the map size and parks the camera at (0, 0) in state 4. With
     * mapRect width 240, maxX = 4 + 40 = 44 and minX = -44; with height 300, maxY = 210 and minY =
     * -210.
     */
    static final void resetCamera() {
        GameHud.minX=-(GameHud.maxX=4 + (320 - GameHud.mapRect.width) / 2);
        GameHud.minY=-(GameHud.maxY=(720 - GameHud.mapRect.height) / 2);
        GameHud.cameraState=4;
        GameHud.cameraX=0;
        GameHud.cameraY=0;
        GameHud.targetX=GameHud.cameraX;
        GameHud.targetY=GameHud.cameraY;
        GameHud.stateTicks=0;
        // focusPos is allocated once and is reused by every camera state as scratch.
        if(GameHud.focusPos == null) {
            GameHud.focusPos=new Point();
        }
    }

    /**
     * Stores value in targetX limited to minX..maxX. Example: with limits of -44..44, 60 becomes
     * 44.
     */
    private static final void clampCameraX(final int value) {
        GameHud.targetX=value;
        if(value < GameHud.minX) {
            GameHud.targetX=GameHud.minX;
        }
        if(GameHud.targetX > GameHud.maxX) {
            GameHud.targetX=GameHud.maxX;
        }
    }

    /**
     * Like clampCameraX, but the top limit is extended past minY: by 50 pixels when
     * CameraDirector.flightMode is 256 and by 30 otherwise. This lets the camera rise further
     * above the field.
     */
    private static final void clampCameraY(final int value) {
        GameHud.targetY=value;
        int topLimit=GameHud.minY;
        if(CameraDirector.flightMode == 256) {
            topLimit-=50;
        }
        else {
            topLimit-=30;
        }
        if(GameHud.targetY < topLimit) {
            GameHud.targetY=topLimit;
        }
        if(GameHud.targetY > GameHud.maxY) {
            GameHud.targetY=GameHud.maxY;
        }
    }

    /**
     * Works out a camera target from the current play, then moves the camera one step towards it.
     * The while loop lets several state changes happen in one call: each state either finishes
     * with done=1 or moves to the next state and runs again. Typical order is 4 to 0 when
     * phaseCode leaves 2, then 0 to 1 once phaseTicks counts in phase 4, then 1 to 2 when there is
     * a carrier or the play is dead, then 2 to 3 and 3 to 4 as phase 4 and phase 5 end.
     */
    static final void updateCamera() {
        int done=0;
        while(done == 0) {
            final int previousState=GameHud.cameraState;
            switch(GameHud.cameraState) {
                case 0: {
                    // In phase 4, state 0 passes to state 1 only after phaseTicks has started. At
                    // tick 0 it holds the camera as it is.
                    if(BattleEngine.phaseCode == 4) {
                        if(BattleEngine.phaseTicks != 0) {
                            GameHud.cameraState=1;
                            done=0;
                        }
                        else {
                            done=1;
                        }
                    }
                    else {
                        if(CameraDirector.flightMode == 32) {
                            GameHud.focusPos.x=CameraDirector.ballPos.x;
                            GameHud.focusPos.y=CameraDirector.ballPos.z;
                        }
                        else {
                            int unitIndex;
                            // The focus follows a team's first unit (index 0 or 11). When playKind
                            // is 1 it uses the team without possession; otherwise it uses the team
                            // with possession.
                            if(GameState.playKind == 1) {
                                unitIndex=(GameState.possession ^ 1) * 11;
                            }
                            else {
                                unitIndex=GameState.possession * 11;
                            }
                            final Actor teamLead=BattleEngine.units[unitIndex];
                            GameHud.focusPos.x=teamLead.pos.x;
                            GameHud.focusPos.y=teamLead.pos.z;
                            // For one side the focus is moved up by a third of the view height, so
                            // more of the field ahead is visible.
                            if(BattleEngine.sideSign() > 0) {
                                GameHud.focusPos.y-=GameStateMachine.viewHeight / 3;
                            }
                            if(BattleEngine.hasTargetOrActive()) {
                                final Point2 targetPos=BattleEngine.targetUnit().pos;
                                clampToView(targetPos.x, targetPos.z, GameHud.focusPos);
                            }
                            if(BattleEngine.hasTargetOrActive()) {
                                final Point2 targetPos=BattleEngine.targetUnit().pos;
                                clampToView(targetPos.x, targetPos.z, GameHud.focusPos);
                            }
                        }
                        // The focus is in world units; dividing by 32 gives pixels before
                        // clamping. Example: focus x 1600 gives 50.
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        // stateTicks is 0 only on the first pass through state 0 after entering
                        // it, so the camera jumps straight to the target then instead of sliding.
                        if(GameHud.stateTicks == 0) {
                            snapCamera();
                        }
                        done=1;
                    }
                    break;
                }
                case 1: {
                    // State 1 stays active while nobody carries the ball and the play is live,
                    // which covers a ball in flight.
                    if(!BattleEngine.hasBallCarrier && BattleEngine.isPlayLive()) {
                        Actor focusUnit=BattleEngine.throwReceiver();
                        int keepY=0;
                        int keepX=0;
                        int keepInView=0;
                        if(CameraDirector.flightMode == 32) {
                            GameHud.focusPos.x=CameraDirector.ballPos.x;
                            GameHud.focusPos.y=CameraDirector.ballPos.z;
                        }
                        else {
                            // Without a throw receiver the camera falls back to
                            // CameraDirector.receiverIndex, if it is set, and keeps the landing
                            // point in view, but only when sideIndex is 0.
                            if(focusUnit == null) {
                                if(CameraDirector.receiverIndex != -1) {
                                    focusUnit=BattleEngine.units[CameraDirector.receiverIndex];
                                }
                                keepX=CameraDirector.landingX;
                                keepY=CameraDirector.landingZ;
                                keepInView=(BattleEngine.sideIndex == 0) ? 1 : 0;
                            }
                            if(focusUnit != null) {
                                GameHud.focusPos.x=focusUnit.pos.x;
                                GameHud.focusPos.y=focusUnit.pos.z + GameStateMachine.viewHeight / 6;
                                // If the landing point is not already being kept in view, the
                                // target unit is kept in view instead when one exists.
                                if(keepInView == 0 && BattleEngine.hasTargetOrActive()) {
                                    final Point2 targetPos=BattleEngine.targetUnit().pos;
                                    keepX=targetPos.x;
                                    keepY=targetPos.z;
                                    keepInView=1;
                                }
                            }
                            else {
                                GameHud.focusPos.x=CameraDirector.ballPos.x;
                                GameHud.focusPos.y=CameraDirector.ballPos.z;
                            }
                            // keepInView is non-zero only when a point was chosen above, so
                            // clampToView never runs on keepX/keepY still at 0.
                            if(keepInView != 0) {
                                clampToView(keepX, keepY, GameHud.focusPos);
                            }
                        }
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else {
                        GameHud.cameraState=2;
                        done=0;
                    }
                    break;
                }
                case 2: {
                    if(BattleEngine.phaseCode == 4) {
                        // In state 2 the focus follows the ball by default. Defender selection, or
                        // a pass at the receiver when possession is 1 and flightMode is 2,
                        // replaces it with a unit's position.
                        int followBall=1;
                        if(BattleEngine.defenderSelectActive) {
                            followBall=0;
                        }
                        if(GameState.possession == 1 && CameraDirector.flightMode == 2 && CameraDirector.receiverIndex != -1) {
                            followBall=0;
                            GameHud.focusPos.x=BattleEngine.units[CameraDirector.receiverIndex].pos.x;
                            GameHud.focusPos.y=BattleEngine.units[CameraDirector.receiverIndex].pos.z;
                        }
                        if(BattleEngine.defenderSelectActive) {
                            final Point2 targetPos=BattleEngine.targetUnit().pos;
                            GameHud.focusPos.x=targetPos.x;
                            GameHud.focusPos.y=targetPos.z;
                        }
                        else if(followBall != 0) {
                            GameHud.focusPos.x=CameraDirector.ballPos.x;
                            // The ball is placed low in the view when the possessing team differs
                            // from sideIndex, and high when they match.
                            if(GameState.possession != BattleEngine.sideIndex) {
                                GameHud.focusPos.y=CameraDirector.ballPos.z + GameStateMachine.viewHeight / 6;
                            }
                            else {
                                GameHud.focusPos.y=CameraDirector.ballPos.z - GameStateMachine.viewHeight / 3;
                            }
                        }
                        // In flightMode 128, for a non-zero side, the focus moves to the target
                        // unit but still keeps the landing point in view.
                        if(CameraDirector.flightMode == 128 && BattleEngine.sideIndex != 0 && !BattleEngine.defenderSelectActive) {
                            final Point2 targetPos=BattleEngine.targetUnit().pos;
                            GameHud.focusPos.x=targetPos.x;
                            GameHud.focusPos.y=targetPos.z + GameStateMachine.viewHeight / 6;
                            clampToView(CameraDirector.landingX, CameraDirector.landingZ, GameHud.focusPos);
                        }
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else if(BattleEngine.phaseTicks == 0) {
                        done=1;
                    }
                    else {
                        GameHud.cameraState=3;
                        done=0;
                    }
                    break;
                }
                case 3: {
                    // State 3 covers phase 5. It follows the ball, then keeps the active unit's
                    // target and the ball in view, in that order, so the ball's clamp is applied
                    // last and takes priority.
                    if(BattleEngine.phaseCode == 5) {
                        GameHud.focusPos.x=CameraDirector.ballPos.x;
                        GameHud.focusPos.y=CameraDirector.ballPos.z - GameStateMachine.viewHeight / 3;
                        if(BattleEngine.hasActiveUnit()) {
                            final Point2 targetPos=BattleEngine.targetUnit().pos;
                            clampToView(targetPos.x, targetPos.z, GameHud.focusPos);
                        }
                        clampToView(CameraDirector.ballPos.x, CameraDirector.ballPos.z, GameHud.focusPos);
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else if(BattleEngine.phaseTicks == 0) {
                        done=1;
                    }
                    else {
                        GameHud.cameraState=4;
                        done=0;
                    }
                    break;
                }
                case 4: {
                    // State 4 waits while phaseCode is 2 and moves to state 0 as soon as it
                    // changes.
                    if(BattleEngine.phaseCode != 2) {
                        GameHud.cameraState=0;
                        done=0;
                    }
                    else {
                        done=1;
                    }
                    break;
                }
                default:
                    break;
            }
            // The counter grows for each loop pass in the same state, so it counts updates only
            // for states that end the loop without changing.
            if(GameHud.cameraState == previousState) {
                ++GameHud.stateTicks;
            }
            else {
                GameHud.stateTicks=0;
            }
        }
        // move the camera towards its target by at most 10 pixels per axis
        int stepX=GameHud.targetX - GameHud.cameraX;
        int stepY=GameHud.targetY - GameHud.cameraY;
        // The larger axis sets the scale, so the direction is kept when the move is cut to 10
        // pixels. Example: a step of (30, -15) gives maxStep 30 and becomes (10, -5).
        int maxStep=stepX;
        if(maxStep < 0) {
            maxStep=-maxStep;
        }
        int absY=stepY;
        if(absY < 0) {
            absY=-absY;
        }
        if(maxStep <= absY) {
            maxStep=absY;
        }
        if(maxStep > 10) {
            stepX=stepX * 10 / maxStep;
            stepY=stepY * 10 / maxStep;
        }
        if(stepX != 0 || stepY != 0) {
            GameHud.cameraX+=stepX;
            GameHud.cameraY+=stepY;
        }
    }

    /**
     * Moves the camera straight to its target, with no stepping.
     */
    static final void snapCamera() {
        GameHud.cameraX=GameHud.targetX;
        GameHud.cameraY=GameHud.targetY;
    }

    /**
     * Screen-to-world pixel offset: the camera value minus the centre, which is the world pixel at
     * the view's left edge. Example: cameraX 10 and originX 120 give -110.
     */
    static final int getCameraX() {
        return GameHud.cameraX - GameHud.originX;
    }

    static final int getCameraY() {
        return GameHud.cameraY - GameHud.originY;
    }

    /**
     * Moves point, which is a focus in world units, only as far as needed for (x, y) to stay
     * inside the view with margins. The margins are 640 units on both sides, 640 at the top and
     * 1280 at the bottom. Example: a view width of 7680 and x = 1000 keep point.x between -2200
     * and 4200.
     */
    private static final void clampToView(final int x, final int y, final Point point) {
        final int maxFocusX=x + GameStateMachine.viewWidth / 2 - 640;
        final int minFocusX=x - GameStateMachine.viewWidth / 2 + 640;
        final int maxFocusY=y + GameStateMachine.viewHeight / 2 - 1280;
        final int minFocusY=y - GameStateMachine.viewHeight / 2 + 640;
        if(point.x < minFocusX) {
            point.x=minFocusX;
        }
        else if(point.x > maxFocusX) {
            point.x=maxFocusX;
        }
        if(point.y < minFocusY) {
            // Once the lower bound has been applied, the upper bound is not checked.
            point.y=minFocusY;
            return;
        }
        if(point.y > maxFocusY) {
            point.y=maxFocusY;
        }
    }

    /**
     * Draws a bar that grows with BattleEngine.decisionTicks, plus a caption in a softkey slot.
     * The full-bar time depends on the first unit's tier: tier 7 gives 4000 ticks, and each lower
     * tier removes 500, so tier 3 gives 2000.
     */
    static final void drawPassTimer(final GraphicsWrapper graphics) {
        final int limitTicks=4000 - (7 - BattleEngine.firstUnit().type.tierIndex) * 500;
        // fraction is progress on a 0 to 256 scale. Example: tier 5 gives a limit of 3000, and
        // 1500 ticks gives 128, so the bar spans half of layoutRight.
        int fraction=(BattleEngine.decisionTicks << 8) / limitTicks;
        if(fraction < 0) {
            fraction=0;
        }
        final int barWidth=fraction * GameStateMachine.layoutRight >> 8;
        int red;
        int green;
        // Below 192 the red channel stays full and green rises. Example: fraction 128 gives green
        // 256 - 85 = 171. From 192 on, green is full and red falls as fraction nears 256.
        if(fraction < 192) {
            red=255;
            green=256 - (192 - fraction << 8) / 192;
        }
        else {
            red=(256 - fraction << 8) / 64;
            green=255;
        }
        graphics.setColor(red << 16 | green << 8);
        final int footerHeight=Layout.barHeight;
        graphics.setClip(0, GameStateMachine.layoutHeight - footerHeight, GameStateMachine.layoutWidth, 15);
        graphics.fillRect(31, GameStateMachine.layoutBottom - footerHeight, barWidth, 7);
        final ByteBuffer cancelText=Resources.loadTextShared(13);
        // The caption goes to slot 1 unless slot 1 holds id 119, in which case it goes to slot 0.
        if(Layout.slotIds[1] != 119) {
            Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, cancelText, Layout.slotRects[1], 3);
            return;
        }
        Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, cancelText, Layout.slotRects[0], 3);
    }

    /**
     * Draws the two-row score panel. Team A's abbreviation, score, quarter and down are on the
     * upper row; team B's abbreviation, score, clock, spot and timeouts are on the lower row.
     * Positions are fractions of infoRect's width. Example: width 200 puts the upper row at
     * offsets 20, 40, 80 and 160, and the lower row at 20, 40, 80, 130 and 180.
     */
    static final void drawInfoPanel(final GraphicsWrapper graphics) {
        graphics.setClip(GameHud.panelRect.x, GameHud.panelRect.y, GameHud.panelRect.width, GameHud.panelRect.height);
        Game.drawFrame(graphics, GameHud.panelRect, 0, true);
        // The two rows sit at one quarter and three quarters of the panel height.
        final int topRowY=GameHud.infoRect.y + GameHud.infoRect.height / 4;
        final int teamAX=GameHud.infoRect.x + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameState.teamA.abbreviation, teamAX, topRowY, 3);
        final int scoreAX=teamAX + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[0], scoreAX, topRowY, 3);
        final int quarterX=scoreAX + GameHud.infoRect.width / 5;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[2], quarterX, topRowY, 3);
        final int downX=quarterX + (GameHud.infoRect.width / 10 << 2);
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[4], downX, topRowY, 3);
        final int teamBX=GameHud.infoRect.x + GameHud.infoRect.width / 10;
        final int bottomRowY=topRowY + GameHud.infoRect.height / 2;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameState.teamB.abbreviation, teamBX, bottomRowY, 3);
        final int scoreBX=teamBX + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[1], scoreBX, bottomRowY, 3);
        final int clockX=scoreBX + GameHud.infoRect.width / 5;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[3], clockX, bottomRowY, 3);
        final int spotX=clockX + GameHud.infoRect.width / 4;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[5], spotX, bottomRowY, 3);
        final int timeoutsX=spotX + GameHud.infoRect.width / 4;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[6], timeoutsX, bottomRowY, 3);
    }

    /**
     * Rebuilds every panel text except the clock in infoLines[3], which updateFrame keeps. It
     * needs infoLines from loadResources to exist.
     */
    static final void updateInfoText() {
        GameHud.infoLines[0].setLength(0);
        GameHud.infoLines[0].append(GameState.scores[0]);
        GameHud.infoLines[1].setLength(0);
        GameHud.infoLines[1].append(GameState.scores[1]);
        GameHud.infoLines[2].setLength(0);
        // Quarters 0 to 3 show the number plus an ordinal text; 4 and above show "OT", which also
        // keeps ordinalTextIds from being indexed out of range.
        if(GameState.quarter >= 4) {
            GameHud.infoLines[2].append("OT");
        }
        else {
            GameHud.infoLines[2].append(GameState.quarter + 1);
            Resources.appendText(GameHud.ordinalTextIds[GameState.quarter], GameHud.infoLines[2]);
        }
        // Down and spot texts are emptied on a fourth or later down, and when playKind is 1.
        if(GameState.down >= 4 || GameState.playKind == 1) {
            GameHud.infoLines[4].setLength(0);
            GameHud.infoLines[5].setLength(0);
        }
        else {
            // 192 world units count as one yard, and the result is held between 1 and 99. Example:
            // a gap of 1920 gives 10, and a gap of 100 still shows 1.
            int yardsToGo=Math.abs(GameState.firstDownLine - GameState.lineOfScrimmage) / 192;
            if(yardsToGo > 99) {
                yardsToGo=99;
            }
            if(yardsToGo < 1) {
                yardsToGo=1;
            }
            GameHud.infoLines[4].setLength(0);
            GameHud.infoLines[4].append(GameState.down + 1);
            Resources.appendText(GameHud.ordinalTextIds[GameState.down], GameHud.infoLines[4]);
            GameHud.infoLines[4].append(" AND ");
            GameHud.infoLines[4].append(yardsToGo);
            int fromMidfield = GameState.lineOfScrimmage / 192;
            final int spotSide = (fromMidfield <= 0) ? (GameState.possession ^ 1) : GameState.possession;
            if(fromMidfield < 0) {
                fromMidfield=-fromMidfield;
            }
            final int spotYardLine=50 - fromMidfield;
            GameHud.infoLines[5].setLength(0);
            if(spotYardLine == 50) {
                GameHud.infoLines[5].append("THE 50");
            }
            else {
                GameHud.infoLines[5].append((spotSide == 1) ? GameState.teamB.abbreviation : GameState.teamA.abbreviation);
                GameHud.infoLines[5].append(Resources.spaceText);
                GameHud.infoLines[5].append(spotYardLine);
            }
        }
        GameHud.infoLines[6].setLength(0);
        GameHud.infoLines[6].append("TO: ");
        GameHud.infoLines[6].append(GameState.timeouts);
    }

    /**
     * Handles one frame of key bits for the selector. It returns true only while the menu is
     * closed (mode 3), after possibly starting defender selection; otherwise it returns false
     * after navigation and any confirm. Bits 0x1010 confirm, 0x804 move left and 0x2008 move
     * right.
     */
    static final boolean handleKey(final int keys) {
        // A pending key 119 closes the menu, stops pass aiming, sets game flag 1 and requests
        // state 6 before anything else is handled.
        if(Game.keyPending && Game.selectedKey == 119) {
            cancelMenu();
            if(BattleEngine.passAiming) {
                BattleEngine.stopPassAiming();
            }
            GameState.setFlag(1, true);
            GameStateMachine.requestState(6);
        }
        if(GameHud.menuMode == 3) {
            if((keys & 0x1010) != 0x0 && GameState.possession == 1 && canOpenMenu()) {
                BattleEngine.setDefenderSelect(true);
            }
            return true;
        }
        // Left and right act only once the slide amount has reached 127, so entries cannot change
        // while the menu slides in. Both wrap: with 3 entries, left from 0 goes to 2 and right
        // from 2 goes to 0.
        if(GameHud.menuSlots[0] >= 127) {
            if((keys & 0x804) != 0x0) {
                GameHud.menuSlots[0]=0;
                if(GameHud.menuIndex > 0) {
                    --GameHud.menuIndex;
                }
                else {
                    GameHud.menuIndex=GameHud.menuCount - 1;
                }
            }
            if((keys & 0x2008) != 0x0) {
                GameHud.menuSlots[0]=0;
                if(GameHud.menuIndex < GameHud.menuCount - 1) {
                    ++GameHud.menuIndex;
                }
                else {
                    GameHud.menuIndex=0;
                }
            }
        }
        // Keys are also sent to the active unit when it belongs to the team without possession.
        if(keys != 0 && BattleEngine.hasActiveUnit() && GameState.possession != BattleEngine.activeUnit().team) {
            BattleEngine.activeUnit().applyInput(keys);
        }
        if(Game.keyPending && Game.selectedKey == 13) {
            cancelMenu();
        }
        // A confirm counts only more than 10 ticks after openMenu. Until then resetMenuTicks keeps
        // menuOpenedTick at 100000, so this test fails.
        if((keys & 0x1010) != 0x0 && BattleEngine.phaseTicks - GameHud.menuOpenedTick > 10) {
            if(GameState.possession != 0) {
                // When possession is not 0, the candidate at BattleEngine.candidatePos becomes the
                // active unit before the action runs.
                BattleEngine.setActiveUnit(BattleEngine.candidateIndex[BattleEngine.candidatePos]);
            }
            BattleEngine.slowMotion=false;
            BattleEngine.slowMotionLocked=false;
            // The selected slot's action code picks the unit's move. Codes 3, 13 and any others
            // run nothing, but are still stored in chosenMove below.
            switch(GameHud.menuSlots[1 + GameHud.menuIndex]) {
                case 0: {
                    BattleEngine.activeUnit().fireAlt();
                    break;
                }
                case 1: {
                    BattleEngine.activeUnit().fireWeapon();
                    break;
                }
                case 2: {
                    BattleEngine.activeUnit().fireSpecial();
                    break;
                }
                case 4: {
                    BattleEngine.activeUnit().playTaunt();
                    break;
                }
                case 5: {
                    BattleEngine.activeUnit().dive();
                    break;
                }
                case 6: {
                    BattleEngine.activeUnit().startBurst();
                    break;
                }
                case 7: {
                    BattleEngine.activeUnit().boostIntercept();
                    break;
                }
                case 8: {
                    BattleEngine.activeUnit().boostCoverage();
                    break;
                }
                case 9: {
                    BattleEngine.activeUnit().startStrip();
                    break;
                }
                case 10: {
                    BattleEngine.activeUnit().diveTackle();
                    break;
                }
                case 11: {
                    BattleEngine.activeUnit().setCalm();
                    break;
                }
                case 12: {
                    BattleEngine.activeUnit().setAlarm();
                    break;
                }
                case 14: {
                    BattleEngine.activeUnit().startCooldown();
                    break;
                }
                case 15: {
                    BattleEngine.activeUnit().holdShort();
                    break;
                }
                case 16: {
                    BattleEngine.activeUnit().holdLong();
                    break;
                }
                default:
                    break;
            }
            BattleEngine.activeUnit().chosenMove=GameHud.menuSlots[1 + GameHud.menuIndex];
            // Closing clears every slot and stamps menuClosedTick, which starts canOpenMenu's
            // 10-tick wait.
            closeMenu();
        }
        return false;
    }

    /**
     * Adds an action code to the first free of the six slots while the menu is closed and could
     * open. It returns false for code 4, when no slot is free, or when the gate fails.
     */
    static final boolean addMenuAction(final int action) {
        if(action == 4) {
            return false;
        }
        if(GameHud.menuMode != 3 || !canOpenMenu()) {
            return false;
        }
        for(int i=0; i < 6; ++i) {
            if(GameHud.menuSlots[1 + i] == -1) {
                GameHud.menuSlots[1 + i]=action;
                // The selection starts at the middle entry, newCount / 2. Adding three actions
                // gives indexes 0, 1, 1 in turn.
                GameHud.menuIndex=++GameHud.menuCount >> 1;
                return true;
            }
        }
        return false;
    }

    /**
     * menuClosedTick is set far in the past, so canOpenMenu's gap test passes, and menuOpenedTick
     * far in the future, so no confirm is accepted before openMenu.
     */
    static final void resetMenuTicks() {
        GameHud.menuClosedTick=-100000;
        GameHud.menuOpenedTick=100000;
    }

    /**
     * Empties all seven slots, which also sets the slide amount to -1, puts the menu back in mode
     * 3 and releases key slot 13.
     */
    static final void closeMenu() {
        for(int i=0; i < 7; ++i) {
            GameHud.menuSlots[i]=-1;
        }
        GameHud.menuMode=3;
        GameHud.menuCount=0;
        GameHud.menuIndex=0;
        GameHud.menuClosedTick=BattleEngine.phaseTicks;
        Game.clearKeySlot(13);
    }

    /**
     * Starts the slide-in (mode 0) and slows play while the menu is open. decisionTicks is set to
     * 100 here, and updateFrame then holds it at 10 until the menu closes.
     */
    static final void openMenu() {
        if(!canOpenMenu()) {
            return;
        }
        GameHud.menuMode=0;
        GameHud.menuOpenedTick=BattleEngine.phaseTicks;
        BattleEngine.slowMotion=true;
        BattleEngine.slowMotionLocked=true;
        BattleEngine.decisionTicks=100;
        BattleEngine.startSlowMotion(25);
        BattleEngine.setInputMode(0);
        Game.setKeySlot(13, 4);
    }

    /**
     * Starts the slide-out (mode 2). updateFrame calls closeMenu once the slide amount drops below
     * 0, so the slots stay filled until then.
     */
    private static void cancelMenu() {
        GameHud.menuMode=2;
        BattleEngine.slowMotion=false;
        BattleEngine.slowMotionLocked=false;
        Game.clearKeySlot(13);
    }

    /**
     * Draws the selector for the current menu mode. Closed: a label is drawn if the ball carrier's
     * last chosen move is still in effect, and a prompt icon when canOpenMenu allows opening. Open
     * or sliding in: the selected entry's label, side arrows when there are several entries, and a
     * blinking marker above the active unit. Sliding out: no label.
     */
    static final void drawSelector(final GraphicsWrapper graphics) {
        graphics.setClip(0, 0, 100 * Cache.canvas.getWidth() / 100, 100 * Cache.canvas.getHeight() / 100);
        boolean hasLabel=false;
        Resources.textBuffer.setLength(0);
        if(GameHud.menuMode == 3) {
            final int lastItem=GameHud.lastMenuItem;
            boolean showLastMove;
            // The last move counts as still active only during phase 4, while the carrier's
            // actionCooldown is positive and the effect tied to that move code shows in the
            // carrier's animation flags or bonuses.
            if(lastItem != -1 && BattleEngine.phaseCode == 4 && BattleEngine.hasBallCarrier() && BattleEngine.units[BattleEngine.ballCarrierIndex].actionCooldown > 0) {
                boolean moveActive = false;
                final Actor selected=BattleEngine.units[BattleEngine.ballCarrierIndex];
                switch(lastItem) {
                    case 0: {
                        moveActive = ((selected.anim.flags & 0x10) != 0x0);
                        break;
                    }
                    case 1: {
                        moveActive = ((selected.anim.flags & 0x20) != 0x0);
                        break;
                    }
                    case 2: {
                        moveActive = ((selected.anim.flags & 0x300) != 0x0);
                        break;
                    }
                    case 5: {
                        moveActive = ((selected.anim.flags & 0x80) != 0x0);
                        break;
                    }
                    case 6: {
                        moveActive = selected.burstActive();
                        break;
                    }
                    case 7: {
                        moveActive = (selected.interceptBonus() > 0);
                        break;
                    }
                    case 8: {
                        moveActive = (selected.coverBonus() > 0);
                        break;
                    }
                    default:
                        break;
                }
                showLastMove=moveActive;
            }
            else {
                showLastMove=false;
            }
            if(showLastMove && GameState.possession == 0 && BattleEngine.hasBallCarrier() && BattleEngine.ballCarrier().actionCooldown > 0) {
                Resources.textBuffer.append(GameHud.menuLabels[BattleEngine.ballCarrier().chosenMove]);
                hasLabel=true;
            }
        }
        else if(GameHud.menuMode != 2) {
            // With no entries, the fixed text 77 is shown instead of an entry label.
            if(GameHud.menuCount == 0) {
                Resources.appendText(77, Resources.textBuffer);
            }
            else {
                Resources.textBuffer.append(GameHud.menuLabels[GameHud.menuSlots[1 + GameHud.menuIndex]]);
            }
            hasLabel=true;
        }
        // canOpenMenu is called before cursorFlash is read, because it is what sets or clears
        // cursorFlash for this frame.
        if(canOpenMenu() && GameHud.menuMode == 3) {
            if(hasLabel) {
                drawLabel(graphics, Resources.textBuffer);
            }
            else {
                GameHud.menuBuffer.setLength(0);
            }
            int flashPhase = 0;
            if(GameHud.cursorFlash) {
                // With the flash on, the colour alternates every 2 ticks using bit 1 of
                // phaseTicks.
                flashPhase=BattleEngine.phaseTicks >> 1 & 1;
            }
            if(flashPhase == 0) {
                graphics.setColor(65280);
            }
            else {
                graphics.setColor(16776960);
            }
            // The 11-pixel box is centred horizontally just above the footer bar. Example: canvas
            // width 240 gives x (240 - 11) >> 1 = 114.
            int iconX=100 * Cache.canvas.getWidth() / 100 - 11 >> 1;
            int iconY=100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - 11;
            if(GameHud.cursorFlash) {
                // The flashing prompt is larger: a 16-pixel box moved 3 pixels up and left, with a
                // wider stepped shape inside.
                iconX-=3;
                iconY-=3;
                graphics.drawRect(iconX, iconY, 16, 16);
                graphics.drawLine(iconX + 7, iconY + 4, iconX + 9, iconY + 4);
                graphics.drawLine(iconX + 6, iconY + 5, iconX + 10, iconY + 5);
                graphics.drawLine(iconX + 5, iconY + 6, iconX + 11, iconY + 6);
                graphics.drawLine(iconX + 4, iconY + 7, iconX + 12, iconY + 7);
                graphics.drawLine(iconX + 3, iconY + 8, iconX + 13, iconY + 8);
                graphics.drawLine(iconX + 2, iconY + 9, iconX + 14, iconY + 9);
                graphics.drawLine(iconX + 1, iconY + 10, iconX + 15, iconY + 10);
                graphics.drawLine(iconX + 1, iconY + 11, iconX + 15, iconY + 11);
                graphics.drawLine(iconX + 1, iconY + 12, iconX + 15, iconY + 12);
                graphics.drawLine(iconX + 1, iconY + 13, iconX + 15, iconY + 13);
                return;
            }
            graphics.drawRect(iconX, iconY, 10, 10);
            graphics.drawLine(iconX + 5, iconY + 2, iconX + 5, iconY + 2);
            graphics.drawLine(iconX + 4, iconY + 3, iconX + 6, iconY + 3);
            graphics.drawLine(iconX + 3, iconY + 4, iconX + 7, iconY + 4);
            graphics.drawLine(iconX + 2, iconY + 5, iconX + 8, iconY + 5);
            graphics.drawLine(iconX + 1, iconY + 6, iconX + 9, iconY + 6);
            graphics.drawLine(iconX + 1, iconY + 7, iconX + 9, iconY + 7);
            return;
        }
        if(GameHud.menuMode == 3) {
            if(hasLabel) {
                drawLabel(graphics, Resources.textBuffer);
                return;
            }
            GameHud.menuBuffer.setLength(0);
            return;
        }
        // Remembered each frame that the menu is open, so after closing, the closed-mode branch
        // knows which move to check on the carrier.
        GameHud.lastMenuItem=GameHud.menuSlots[1 + GameHud.menuIndex];
        if(hasLabel) {
            drawLabel(graphics, Resources.textBuffer);
        }
        else {
            GameHud.menuBuffer.setLength(0);
        }
        if(GameHud.menuCount > 1) {
            final int arrowY=100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - 17;
            graphics.drawImage(GameHud.arrowIcons[0], 5, arrowY + 3 + 5, 0);
            graphics.drawImage(GameHud.arrowIcons[1], 100 * Cache.canvas.getWidth() / 100 - 6 - 5, arrowY + 3 + 5, 0);
        }
        // The marker over the active unit blinks: it is drawn while bit 2 of phaseTicks is 0, so 4
        // ticks on and 4 ticks off.
        if(BattleEngine.hasActiveUnit() && GameHud.menuMode != 3 && (BattleEngine.phaseTicks & 0x4) == 0x0) {
            toScreenPos(BattleEngine.activeUnit().pos, GameHud.iconPos);
            graphics.setColor(16776960);
            int lineLeft=GameHud.iconPos.x - 2 - 3;
            int lineRight=lineLeft + 8;
            int lineY=GameHud.iconPos.y - 1 - 6;
            // Four lines, 8, 6, 4 and 2 pixels wide, one row apart, make a downward-pointing
            // triangle above the unit.
            for(int k=0; k < 4; ++k) {
                graphics.drawLine(lineLeft, lineY, lineRight, lineY);
                ++lineLeft;
                --lineRight;
                ++lineY;
            }
        }
    }

    /**
     * Draws text on a framed strip directly above the footer bar, one line plus 1% of the canvas
     * height tall. While the menu is not closed, it also draws text into a softkey slot.
     */
    private static void drawLabel(final GraphicsWrapper graphics, final ByteBuffer text) {
        GameHud.menuBuffer.setLength(0);
        // menuBuffer keeps the label, because text is next passed to Resources.loadTextInto before
        // the softkey slot is drawn from it.
        GameHud.menuBuffer.append(text);
        graphics.setColor(0);
        final int stripHeight=BattleEngine.hudFont.lineHeight() + 1 * Cache.canvas.getHeight() / 100;
        GameHud.labelRect.setBounds(0, 100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - stripHeight, 100 * Cache.canvas.getWidth() / 100, stripHeight);
        Game.drawFrame(graphics, GameHud.labelRect, 0, true);
        Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, GameHud.menuBuffer, GameHud.labelRect, 3);
        Resources.loadTextInto(13, text);
        Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, GameHud.menuBuffer, GameHud.labelRect, 1);
        if(GameHud.menuMode != 3) {
            // The same slot choice as in drawPassTimer: slot 1 unless it holds id 119, else slot
            // 0, each with its own anchor value.
            if(Layout.slotIds[1] != 119) {
                Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, text, Layout.slotRects[1], 10);
                return;
            }
            Game.drawLabelAlt(graphics, BattleEngine.hudFont, 16777215, text, Layout.slotRects[0], 6);
        }
    }

    /**
     * Decides whether the action menu may open now, and sets cursorFlash as a side effect. It
     * requires the same tick as the last close or at least 10 ticks since it, phase 4, a
     * flightMode other than 4, 32, 64, 128 or 256, and no message countdown.
     */
    private static boolean canOpenMenu() {
        if(BattleEngine.phaseTicks == GameHud.menuClosedTick || BattleEngine.phaseTicks - GameHud.menuClosedTick >= 10) {
            GameHud.cursorFlash=false;
            if(BattleEngine.phaseCode != 4) {
                return false;
            }
            switch(CameraDirector.flightMode) {
                case 4:
                case 32:
                case 64:
                case 128:
                case 256: {
                    return false;
                }
                default:
                    break;
            }
            if(GameHud.delayTicks != 0) {
                return false;
            }
            // With possession 0, the menu can open only for a ball carrier whose state is not 4
            // and whose actionCooldown has run out; without a carrier it is refused.
            if(GameState.possession == 0) {
                if(BattleEngine.hasBallCarrier()) {
                    final Actor carrier;
                    if((carrier=BattleEngine.ballCarrier()).state == 4) {
                        return false;
                    }
                    if(carrier.actionCooldown <= 0) {
                        carrier.findNearestEnemy(GameHud.nearestEnemyDist, true, false);
                        if(GameHud.nearestEnemyDist[0] < 331776) {
                            GameHud.cursorFlash=true;
                        }
                        return true;
                    }
                }
                return false;
            }
            // With any other possession the result is true whatever the loop finds. The loop only
            // decides cursorFlash, from the first of units 0 to 10 whose score is below the limit;
            // later units are not checked.
            for(int i=0; i < 11; ++i) {
                if(BattleEngine.unitScore(BattleEngine.units[i]) < 14745600) {
                    if(CameraDirector.flightMode == 2) {
                        final Actor catcher=BattleEngine.throwReceiver();
                        catcher.findNearestEnemy(GameHud.nearestEnemyDist, true, false);
                        // In flightMode 2 both conditions must hold: an enemy near the receiver
                        // and the receiver near the player.
                        if(GameHud.nearestEnemyDist[0] < 331776 && catcher.distSqToPlayer() < 331776) {
                            GameHud.cursorFlash=true;
                        }
                    }
                    else if(BattleEngine.hasBallCarrier) {
                        BattleEngine.ballCarrier().findNearestEnemy(GameHud.nearestEnemyDist, true, false);
                        if(GameHud.nearestEnemyDist[0] < 331776) {
                            GameHud.cursorFlash=true;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Seven load steps, each run only when GameStateMachine.tryLoadStep() allows it, with
     * exceptions reported through loadFailed. The third step calls setReceiverMarkersShown, so it
     * depends on the markers created in the second step.
     */
    static final void loadResources() {
        if(GameStateMachine.tryLoadStep()) {
            try {
                // The ring controllers and landing-mark objects are created only on the first
                // load; later loads keep them.
                if(GameHud.firstLoad) {
                    GameHud.landingMarkShown=false;
                    GameHud.landingSpot=new Point2();
                    GameHud.landingMarkPos=new Point();
                    GameHud.landingMarkColor=GameHud.colorNormal;
                    GameHud.activeRing=new SpriteController(0);
                    GameHud.carrierRing=new SpriteController(4);
                }
                Cache.checkpoint();
            }
            catch(Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.firstLoad) {
                    GameHud.receiverMarkers=new Cursor[4];
                    for(int i=0; i < 4; ++i) {
                        GameHud.receiverMarkers[i]=new Cursor(i);
                    }
                    GameHud.offscreenMarker=new Cursor(5);
                    GameHud.iconPos=new Point();
                    // firstLoad is cleared only here. If the second step fails, both one-time
                    // steps run again on the next attempt.
                    GameHud.firstLoad=false;
                }
                Cache.checkpoint();
            }
            catch(Exception ex2) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                GameHud.activeRing.start();
                GameHud.carrierRing.start();
                GameHud.landingMarkShown=false;
                GameHud.receiverMarkersShown=false;
                GameHud.offscreenMarkerShown=false;
                // infoRect is inset by 2% of the canvas width on each side of panelRect. Example:
                // canvas width 240 gives an inset of 4 and a width of panelRect's width minus 8.
                if(GameHud.infoRect == null) {
                    (GameHud.infoRect=new Rect()).setBounds(GameHud.panelRect.x + 2 * Cache.canvas.getWidth() / 100, GameHud.panelRect.y, GameHud.panelRect.width - (2 * Cache.canvas.getWidth() / 100 << 1), GameHud.panelRect.height);
                    GameHud.infoLines=new ByteBuffer[7];
                    for(int j=0; j < 7; ++j) {
                        GameHud.infoLines[j]=new ByteBuffer(32);
                    }
                    GameHud.infoFont=GameStateMachine.bodyFont;
                }
                // Resetting lastSecond and emptying the clock text makes the next updateFrame
                // rebuild the clock.
                GameHud.lastSecond=0;
                GameHud.infoLines[3].setLength(0);
                updateInfoText();
                hideMessage();
                setReceiverMarkersShown(false);
                Cache.checkpoint();
            }
            catch(Exception ex3) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.labelRect == null) {
                    GameHud.labelRect=new Rect();
                }
                GameHud.menuMode=3;
                GameHud.menuIndex=0;
                GameHud.menuCount=0;
                GameHud.lastMenuItem=-1;
                // All seven slots, the slide amount included, start empty, the same as after
                // closeMenu.
                for(int k=0; k < 7; ++k) {
                    GameHud.menuSlots[k]=-1;
                }
                Cache.checkpoint();
            }
            catch(Exception ex4) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                // Labels are stored by action code 0 to 16, the same codes that handleKey
                // dispatches on and drawSelector uses to index this array. The text ids do not
                // follow the codes in order.
                GameHud.menuLabels[0]=null;
                GameHud.menuLabels[0]=Resources.loadText(232);
                GameHud.menuLabels[1]=Resources.loadText(233);
                GameHud.menuLabels[2]=Resources.loadText(234);
                GameHud.menuLabels[3]=Resources.loadText(235);
                GameHud.menuLabels[4]=Resources.loadText(236);
                GameHud.menuLabels[5]=Resources.loadText(237);
                GameHud.menuLabels[6]=Resources.loadText(248);
                GameHud.menuLabels[7]=Resources.loadText(238);
                GameHud.menuLabels[8]=Resources.loadText(239);
                GameHud.menuLabels[9]=Resources.loadText(240);
                GameHud.menuLabels[10]=Resources.loadText(241);
                GameHud.menuLabels[11]=Resources.loadText(246);
                GameHud.menuLabels[12]=Resources.loadText(245);
                GameHud.menuLabels[13]=Resources.loadText(242);
                GameHud.menuLabels[14]=Resources.loadText(243);
                GameHud.menuLabels[15]=Resources.loadText(244);
                GameHud.menuLabels[16]=Resources.loadText(247);
                Cache.checkpoint();
            }
            catch(Exception ex5) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                final GameImage sprite=Resources.loadSprite(45);
                // Four pieces are cropped from one sprite: two 6x11 side arrows at x 0 and 17, and
                // two 11x6 pieces at x 7 on rows 0 and 5. drawSelector draws the first two on both
                // sides of the label.
                GameHud.arrowIcons[0]=Resources.cropImage(sprite, 0, 0, 6, 11);
                GameHud.arrowIcons[1]=Resources.cropImage(sprite, 17, 0, 6, 11);
                GameHud.arrowIcons[2]=Resources.cropImage(sprite, 7, 0, 11, 6);
                GameHud.arrowIcons[3]=Resources.cropImage(sprite, 7, 5, 11, 6);
                Cache.checkpoint();
            }
            catch(Exception ex6) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                resetMenuTicks();
                GameHud.menuBuffer.setLength(0);
                Cache.checkpoint();
            }
            catch(Exception ex7) {
                GameStateMachine.loadFailed();
            }
        }
    }

    /**
     * Per-frame update. It counts down the message, rebuilds the clock text when the second
     * changes, updates the rings and markers, and advances the menu slide by 33 per frame.
     */
    static final void updateFrame() {
        if(GameHud.delayTicks > 0 && --GameHud.delayTicks == 0) {
            hideMessage();
        }
        // The clock is rounded up to whole seconds. Example: 61001 gives 62, written as "01:02"; 0
        // gives "00:00".
        final int seconds=(GameState.clock + 1000 - 1) / 1000;
        if(GameHud.lastSecond != seconds || GameHud.infoLines[3].length() == 0) {
            GameHud.lastSecond=seconds;
            GameHud.infoLines[3].setLength(0);
            final int secs=seconds % 60;
            final int minutes=seconds / 60;
            GameHud.timeBuffer.setLength(0);
            if(minutes < 10) {
                GameHud.timeBuffer.append(0);
            }
            GameHud.timeBuffer.append(minutes);
            GameHud.timeBuffer.append(":");
            if(secs < 10) {
                GameHud.timeBuffer.append(0);
            }
            GameHud.timeBuffer.append(secs);
            GameHud.infoLines[3].append(GameHud.timeBuffer);
        }
        GameHud.activeRing.update();
        GameHud.carrierRing.update();
        final Actor player=BattleEngine.activeUnit();
        if(GameHud.offscreenMarkerShown) {
            // The marker shows while the active unit is off screen by the isOffscreen(10) test and
            // hides once it is back. flightMode 32 forces it off after that.
            if(!player.isOffscreen(10)) {
                GameHud.offscreenMarker.setActive(false);
                GameHud.offscreenMarkerShown=false;
            }
        }
        else if(player.isOffscreen(10)) {
            GameHud.offscreenMarker.setActive(true);
            GameHud.offscreenMarkerShown=true;
        }
        if(CameraDirector.flightMode == 32) {
            GameHud.offscreenMarker.setActive(false);
            GameHud.offscreenMarkerShown=false;
        }
        if(GameHud.offscreenMarkerShown) {
            toScreenPos(player.pos, GameHud.iconPos);
            int markerX=GameHud.iconPos.x;
            int markerY=GameHud.iconPos.y;
            // The marker sits 7 pixels below the projected point, held between 9 and
            // GameStateMachine.maxX/maxY. Its angle points from that clamped spot back to the real
            // point. Example: a point at (-40, 50) puts the marker at (9, 57), pointing along
            // (-49, -7).
            markerY+=7;
            if(markerX < 9) {
                markerX=9;
            }
            if(markerX > GameStateMachine.maxX) {
                markerX=GameStateMachine.maxX;
            }
            if(markerY < 9) {
                markerY=9;
            }
            if(markerY > GameStateMachine.maxY) {
                markerY=GameStateMachine.maxY;
            }
            final int angle=GameStateMachine.directionOf(GameHud.iconPos.x - markerX, GameHud.iconPos.y - markerY, false);
            GameHud.offscreenMarker.setState(angle, player.threatLevel(), markerX, markerY);
        }
        if(GameHud.receiverMarkersShown) {
            for(int i=0; i < 4; ++i) {
                // A pass-target entry of -1 hides that receiver's marker; the other entries are
                // placed the same way as the off-screen marker.
                if(BattleEngine.passTargets[i] == -1) {
                    GameHud.receiverMarkers[i].setActive(false);
                }
                else {
                    final Actor receiver=BattleEngine.units[BattleEngine.passTargets[i]];
                    toScreenPos(receiver.pos, GameHud.iconPos);
                    int markerX=GameHud.iconPos.x;
                    int markerY=GameHud.iconPos.y;
                    markerY+=7;
                    if(markerX < 9) {
                        markerX=9;
                    }
                    if(markerX > GameStateMachine.maxX) {
                        markerX=GameStateMachine.maxX;
                    }
                    if(markerY < 9) {
                        markerY=9;
                    }
                    if(markerY > GameStateMachine.maxY) {
                        markerY=GameStateMachine.maxY;
                    }
                    final int angle=GameStateMachine.directionOf(GameHud.iconPos.x - markerX, GameHud.iconPos.y - markerY, false);
                    GameHud.receiverMarkers[i].setState(angle, receiver.threatLevel(), markerX, markerY);
                }
            }
        }
        if(GameHud.menuMode != 3) {
            // Holding decisionTicks at 10 while the menu is not closed keeps the pass timer bar
            // short until the menu closes.
            BattleEngine.decisionTicks=10;
            if(GameHud.menuMode == 0) {
                // The slide starts at -1 after closeMenu, so opening takes four frames: 32, 65,
                // 98, 131, which is clamped to 127 and switches to mode 1.
                GameHud.menuSlots[0]+=33;
                if(GameHud.menuSlots[0] > 127) {
                    GameHud.menuSlots[0]=127;
                    GameHud.menuMode=1;
                }
            }
            else if(GameHud.menuMode == 2) {
                // Closing also takes four frames: 127, 94, 61, 28, -5. The fourth frame calls
                // closeMenu.
                GameHud.menuSlots[0]-=33;
                if(GameHud.menuSlots[0] < 0) {
                    closeMenu();
                }
            }
            else {
                if(GameHud.menuSlots[0] < 127) {
                    GameHud.menuSlots[0]+=33;
                }
                if(GameHud.menuSlots[0] >= 127) {
                    GameHud.menuSlots[0]=127;
                }
            }
        }
    }

    /**
     * Switches all four receiver markers together and records the setting, so updateFrame
     * positions them only while they are on.
     */
    static final void setReceiverMarkersShown(final boolean enabled) {
        for(int i=0; i < 4; ++i) {
            GameHud.receiverMarkers[i].setActive(enabled);
        }
        GameHud.receiverMarkersShown=enabled;
    }

    static final void drawReceiverMarkers(final GraphicsWrapper graphics) {
        for(int i=0; i < 4; ++i) {
            GameHud.receiverMarkers[i].paint(graphics);
        }
    }

    static final void drawOffscreenMarker(final GraphicsWrapper graphics) {
        GameHud.offscreenMarker.paint(graphics);
    }

    static final void setRingsActive(final boolean active) {
        GameHud.activeRing.active=active;
        GameHud.carrierRing.active=active;
    }

    /**
     * Picks the mark colour from threat (0 normal, 1 warn, any other value alert) and places the
     * mark on the ground at world (x, 0, y). drawField projects it every frame until
     * hideLandingMark.
     */
    static final void showLandingMark(final int x, final int y, final int threat) {
        if(threat == 0) {
            GameHud.landingMarkColor=GameHud.colorNormal;
        }
        else if(threat == 1) {
            GameHud.landingMarkColor=GameHud.colorWarn;
        }
        else {
            GameHud.landingMarkColor=GameHud.colorAlert;
        }
        // The spot is cleared before x and z are set, so the height is always 0 and the mark sits
        // on the ground.
        GameHud.landingSpot.z=0;
        GameHud.landingSpot.y=0;
        GameHud.landingSpot.x=0;
        GameHud.landingSpot.x+=x;
        GameHud.landingSpot.z+=y;
        GameHud.landingMarkShown=true;
    }

    static final void hideLandingMark() {
        GameHud.landingMarkShown=false;
    }

    /**
     * Also empties Game.textBuffer, the text of the message shown.
     */
    static final void hideMessage() {
        GameHud.messageShown=false;
        GameHud.delayTicks=0;
        Game.textBuffer.setLength(0);
    }

    /**
     * Opens the message list inside mapRect, inset 5 pixels on the sides and 20 at top and bottom.
     * The message closes after the given frames, counted down in updateFrame. With ticks 0 it
     * stays until hideMessage, because the countdown only runs while delayTicks is positive.
     */
    static final void showMessage(final int ticks) {
        GameHud.messageShown=true;
        GameHud.delayTicks=ticks;
        final Rect rect=new Rect();
        rect.setBounds(GameHud.mapRect.x + 5, GameHud.mapRect.y + 20, GameHud.mapRect.width - 10, GameHud.mapRect.height - 40);
        Game.openList(BattleEngine.hudFont, rect, 1);
    }

}
