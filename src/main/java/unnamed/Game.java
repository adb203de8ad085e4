/*
 * Runs the frame loop, latches key input and provides drawing helpers for a canvas game, handing
 * per-frame logic and painting to GameStateMachine. pressKey and releaseKey build bitmasks between
 * frames. Each running update copies them into heldMask, pressedKey and related fields for the
 * state machine, then carries keys still held into the next frame. A small state value set by
 * enter, suspend and setState controls both update and paint, and setState also resets the clock
 * and all input. A scrolling text box lives in shared static fields: openList lays out and wraps
 * textBuffer, handleScroll moves scrollPos in sixteenths of a line, and paintList draws the
 * visible lines, border and scroll bar.
 */
package unnamed;

public final class Game {
    /**
     * Mode 0 waits one update and then switches to 1. Mode 1 latches input and runs
     * GameStateMachine.update. suspend sets mode 2, which makes update do nothing, and paint draws
     * only in mode 1.
     */
    private static int state;
    private static int frameCounter;
    static long prevTime;
    static long curTime;
    private static long elapsedTime;
    /**
     * Bits of keys pressed and not yet released. Each running update clears it and then rebuilds
     * it from heldMask.
     */
    private static int pressedMask;
    /**
     * Releases that arrived after a press in the same frame. They are applied one update later, so
     * the state machine still sees that key held for one frame.
     */
    private static int releasedMask;
    private static int lastPressed;
    private static int lastReleased;
    private static int lastDirectionKey;
    private static boolean pressedThisFrame;
    private static boolean releasedThisFrame;
    /**
     * True once a press has been registered since the last running update; releaseKey uses it to
     * choose between an immediate and a deferred release.
     */
    private static boolean inputChanged;
    static int selectedKey;
    static boolean keyPending;
    /**
     * Copy of pressedMask that GameStateMachine.update and handleScroll read during one running
     * update; it is zeroed once the update ends.
     */
    static int heldMask;
    private static int pendingReleaseMask;
    static int pressedKey;
    static int directionKey;
    static int releasedKey;
    static boolean anyPressed;
    static boolean anyReleased;
    static Rect listFrame;
    static Rect listInner;
    static FontHolder titleFont;
    static FontHolder smallFont;
    static FontHolder boldFont;
    /**
     * Set when enter resumes from mode 2, so the first paint after resuming draws nothing.
     */
    private static boolean skipNextPaint;
    private static int lineCount;
    /**
     * Scroll offset in sixteenths of a line: the bits above the low four pick the first line, and
     * the low four bits give a fraction of a line.
     */
    private static int scrollPos;
    private static int scrollLimit;
    private static Rect listRect = new Rect();
    private static Rect scrollBarRect = new Rect();
    private static Rect textRect = new Rect();
    static ByteBuffer textBuffer = new ByteBuffer(3072);
    /**
     * Filled by GraphicsPlatform.wrapText, with element 0 holding the line count, so line starts
     * begin at index 1.
     */
    private static short[] lineStarts = new short[256];
    private static FontHolder currentFont;
    private static boolean scrollable;
    private static boolean fillBackground;
    private static FontHolder[] fontArray;
    private static Thread thread;

    static {
        new Rect();
        new Rect();
        new ByteBuffer(64);
        fontArray = new FontHolder[2];
        // The watchdog thread is only created here and start() launches it; Java lets a Thread
        // start once, so a second start() call throws IllegalThreadStateException.
        thread = new Thread(new TimerWatchdog());
    }

    static final void start() {
        thread.start();
    }

    /**
     * Initializes the game data and resources through a multi-step loading state machine.
     */
    static final void init() {
        // Each block runs only when GameStateMachine.tryLoadStep returns true, and an exception
        // inside a block calls loadFailed instead of propagating.
        Resources.init();
        if (GameStateMachine.tryLoadStep()) {
            try {
                titleFont = new FontHolder(8);
                boldFont = new FontHolder(16);
                Cache.checkpoint();
            } catch (Exception e) {
                GameStateMachine.loadFailed();
            }
        }
        if (GameStateMachine.tryLoadStep()) {
            try {
                // smallFont is created by enter; if it is still null here, font.lineHeight()
                // throws and this step reports loadFailed.
                fontArray[0] = smallFont;
                fontArray[1] = smallFont;
                Layout.slotIds = new int[2];
                Layout.slotRects = new Rect[2];
                Layout.barRects = new Rect[2];
                for (int i = 0; i < 2; i++) {
                    Layout.slotIds[i] = -1;
                    Layout.slotRects[i] = new Rect();
                    Layout.barRects[i] = new Rect();
                }
                FontHolder font = fontArray[0];
                Layout.layoutFont = font;
                // The bar height is the line height plus twice 1% of the canvas height: a
                // 320-pixel canvas with 14-pixel lines gives 14 + 3*2 = 20.
                Layout.barHeight = font.lineHeight() + (1 * Cache.canvas.getHeight() / 100 << 1);
                // The left slot sits 2% in from the left, is 40% wide and is flush with the
                // bottom: on a 240x320 canvas it is (4, 300, 96, 20).
                Layout.slotRects[0].setBounds(2 * Cache.canvas.getWidth() / 100, (100 * Cache.canvas.getHeight() / 100) - Layout.barHeight, 40 * Cache.canvas.getWidth() / 100, Layout.barHeight);
                // The right slot mirrors the left one, with x = width - 40% - 2%, which is 240 -
                // 96 - 4 = 140 on a 240-pixel canvas.
                Layout.slotRects[1].setBounds(((100 * Cache.canvas.getWidth() / 100) - (40 * Cache.canvas.getWidth() / 100)) - (2 * Cache.canvas.getWidth() / 100), (100 * Cache.canvas.getHeight() / 100) - Layout.barHeight, 40 * Cache.canvas.getWidth() / 100, Layout.barHeight);
                // barRects use the same horizontal placement but are 20% of the canvas height, so
                // on 320 pixels they span y 256 to 320.
                Layout.barRects[0].setBounds(2 * Cache.canvas.getWidth() / 100, (100 * Cache.canvas.getHeight() / 100) - (20 * Cache.canvas.getHeight() / 100), 40 * Cache.canvas.getWidth() / 100, 20 * Cache.canvas.getHeight() / 100);
                Layout.barRects[1].setBounds(((100 * Cache.canvas.getWidth() / 100) - (40 * Cache.canvas.getWidth() / 100)) - (2 * Cache.canvas.getWidth() / 100), (100 * Cache.canvas.getHeight() / 100) - (20 * Cache.canvas.getHeight() / 100), 40 * Cache.canvas.getWidth() / 100, 20 * Cache.canvas.getHeight() / 100);
                Cache.checkpoint();
            } catch (Exception e2) {
                GameStateMachine.loadFailed();
            }
        }
    }

    /**
     * Cleans up all game resources and loaded data.
     */
    static final void release() {
        GameStateMachine.release();
        titleFont = null;
        smallFont = null;
        boldFont = null;
        Cache.checkpoint();
    }

    public static final void update(long now) {
        prevTime = curTime;
        curTime = now;
        // prevTime is zero only on the first update after setState, so that frame reports zero
        // elapsed time instead of the whole timestamp.
        if (prevTime == 0) {
            prevTime = curTime;
            elapsedTime = 0L;
        } else {
            elapsedTime = curTime - prevTime;
        }
        switch (state) {
            case 0:
                // setState resets frameCounter, so the first update only counts and the second
                // switches to 1. The increment that follows then leaves the counter at 1.
                if (frameCounter > 0) {
                    setState(1);
                }
                frameCounter++;
                return;
            case 1:
                // Copy the latched input into the fields the state machine reads, then clear the
                // accumulators, so events arriving during this update count for the next frame.
                heldMask = pressedMask;
                pressedMask = 0;
                pressedKey = lastPressed;
                directionKey = lastDirectionKey;
                anyPressed = pressedThisFrame;
                pendingReleaseMask = releasedMask;
                releasedMask = 0;
                releasedKey = lastReleased;
                anyReleased = releasedThisFrame;
                inputChanged = false;
                releasedThisFrame = false;
                pressedThisFrame = false;
                GameStateMachine.update(elapsedTime);
                // Held keys carry into the next frame unless a deferred release hit them: heldMask
                // 0b0110 with pendingReleaseMask 0b0010 keeps only 0b0100 pressed.
                pressedMask |= heldMask & (pendingReleaseMask ^ (-1));
                pendingReleaseMask = 0;
                heldMask = 0;
                keyPending = false;
                return;
            case 2:
            default:
                return;
            case 3:
                new Transition();
                return;
        }
    }

    /**
     * Renders the current game frame onto the provided graphics context.
     */
    static final void paint(GraphicsWrapper g) {
        if (state == 1) {
            if (skipNextPaint) {
                skipNextPaint = false;
                return;
            }
            switch (state) {
                case 1:
                    try {
                        // An exception from the state machine's paint is dropped, so the soft-key
                        // bar below is still drawn.
                        GameStateMachine.paint(g);
                    } catch (Exception e) {
                    }
                    GameStateMachine.repaintPending = false;
                    // The bar is skipped while the state machine is in states 30, 2 or 3, and
                    // whenever Layout is inactive.
                    if (GameStateMachine.state != 30 && GameStateMachine.state != 2 && GameStateMachine.state != 3 && Layout.isActive()) {
                        g.setColor(0);
                        int barY = (100 * Cache.canvas.getHeight() / 100) - Layout.barHeight;
                        int barWidth = 100 * Cache.canvas.getWidth() / 100;
                        int barHeight = Layout.barHeight;
                        // Clip to the bar strip to clear it, then restore the full-canvas clip
                        // before drawing the labels.
                        g.setClip(0, barY, barWidth, barHeight);
                        g.fillRect(0, barY, barWidth, barHeight);
                        g.setClip(0, 0, 100 * Cache.canvas.getWidth() / 100, 100 * Cache.canvas.getHeight() / 100);
                        // A slot id of -1 means the slot is empty and gets no label. Flags 3
                        // center the label both horizontally and vertically in its slot rectangle.
                        if (Layout.slotIds[0] != -1) {
                            drawLabelByCode(g, Layout.layoutFont, 16777215, Layout.slotIds[0], Layout.slotRects[0], 3);
                        }
                        if (Layout.slotIds[1] != -1) {
                            drawLabelByCode(g, Layout.layoutFont, 16777215, Layout.slotIds[1], Layout.slotRects[1], 3);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Suspends the game, pausing all game logic.
     */
    static final void suspend() {
        // setState runs before the pause call and also clears all latched input.
        setState(2);
        GameStateMachine.pause();
    }

    /**
     * Enters the game, initializing game state and layout.
     */
    static final void enter() {
        Cache.checkpoint();
        // Coming from mode 2, only the mode is restored and the next paint is skipped. Otherwise
        // the screen objects are rebuilt and mode 0 starts.
        skipNextPaint = true;
        if (state == 2) {
            setState(1);
            GameStateMachine.resume();
            return;
        }
        skipNextPaint = false;
        smallFont = new FontHolder(0);
        listFrame = new Rect();
        // The height equals the canvas height minus one line of smallFont and 2% padding, the same
        // value init computes as Layout.barHeight from this font.
        listFrame.setBounds(0, 0, 100 * Cache.canvas.getWidth() / 100, (100 * Cache.canvas.getHeight() / 100) - smallFont.lineHeight() - (1 * Cache.canvas.getHeight() / 100 << 1));
        listInner = new Rect();
        listInner.copyFrom(listFrame);
        GameHud.initRects();
        GameStateMachine.init();
        setState(0);
    }

    /**
     * Exits the game and cleans up state.
     */
    static final void exit() {
        GameStateMachine.stop();
        clearAllKeySlots();
    }

    // Resets all timers and input state; transitions to the given state.
    private static void setState(int newState) {
        state = newState;
        frameCounter = 0;
        prevTime = 0L;
        curTime = 0L;
        elapsedTime = 0L;
        clearInput();
    }

    // Registers a key press, validating the bitmask constraints.
    static final void pressKey(int mask) {
        // Input is ignored while the state machine is paused or finished.
        if (GameStateMachine.paused || GameStateMachine.finished) {
            return;
        }
        // Keys 32 and 64 also store a soft-key slot's text id in selectedKey (slot 0 for 32, slot
        // 1 for 64) before the normal press handling.
        if ((mask == 32 || mask == 64) && Layout.isActive()) {
            keyPending = true;
            selectedKey = Layout.slotIds[mask == 32 ? 0 : 1];
        }
        // A zero mask, or a key already in pressedMask, is ignored, so a repeated press of a held
        // key counts once.
        if (mask == 0 || (pressedMask & mask) != 0) {
            return;
        }
        pressedThisFrame = true;
        inputChanged = true;
        pressedMask |= mask;
        lastPressed = mask;
        // 126735 is the union of every bit keyToDirection lists, so only those keys update
        // lastDirectionKey.
        if ((mask & 126735) != 0) {
            lastDirectionKey = mask;
        }
    }

    // Registers a key release, deferring bitmask removal if input is mid-frame.
    static final void releaseKey(int mask) {
        if (GameStateMachine.paused || GameStateMachine.finished) {
            return;
        }
        // A key already waiting for a deferred release is ignored.
        if (mask == 0 || (releasedMask & mask) != 0) {
            return;
        }
        releasedThisFrame = true;
        // With no press since the last update, the bit is cleared at once. After a press in this
        // frame, the release is deferred so the state machine still sees that press.
        if (!inputChanged) {
            pressedMask &= mask ^ (-1);
            pendingReleaseMask |= mask;
        } else {
            releasedMask |= mask;
        }
        lastReleased = mask;
    }

    // Resets all input-related fields to their default values.
    static final void clearInput() {
        selectedKey = 0;
        lastDirectionKey = 0;
        lastPressed = 0;
        lastReleased = 0;
        releasedMask = 0;
        pressedMask = 0;
        pressedThisFrame = false;
        inputChanged = false;
        releasedThisFrame = false;
        keyPending = false;
        releasedKey = 0;
        directionKey = 0;
        pressedKey = 0;
        pendingReleaseMask = 0;
        heldMask = 0;
        anyReleased = false;
        anyPressed = false;
    }

    // Maps a raw input mask bit to a logical key index.
    static final int keyToDirection(int mask) {
        // Two raw bits can share an index (512 and 1 both give 0). Any mask not listed, including
        // 0 and combined masks, also returns 0.
        if (mask == 512 || mask == 1) return 0;
        if (mask == 1024) return 1;
        if (mask == 256) return 7;
        if (mask == 32768 || mask == 2) return 4;
        if (mask == 65536) return 3;
        if (mask == 16384) return 5;
        if (mask == 8192 || mask == 8) return 2;
        if (mask == 2048 || mask == 4) return 6;
        return 0;
    }

    static final void setKeySlot(int textId, int slot) {
        if (Layout.isActive()) {
            // Slot code 4 selects the left slot; every other value selects the right one.
            int idx = slot == 4 ? 0 : 1;
            Layout.slotIds[idx] = textId;
        }
    }

    static final void clearKeySlot(int textId) {
        if (Layout.isActive()) {
            // Only the first match is cleared, checking the left slot first, so an id stored in
            // both slots stays in the right one.
            if (Layout.slotIds[0] == textId) {
                Layout.slotIds[0] = -1;
            } else if (Layout.slotIds[1] == textId) {
                Layout.slotIds[1] = -1;
            }
        }
    }

    static final void clearAllKeySlots() {
        if (Layout.isActive()) {
            Layout.slotIds[0] = -1;
            Layout.slotIds[1] = -1;
        }
    }

    static final void fillClip(GraphicsWrapper g, int color) {
        g.setColor(color);
        g.fillRect(g.graphics.getClipX(), g.graphics.getClipY(), g.graphics.getClipWidth(), g.graphics.getClipHeight());
    }

    static final void drawLabel(GraphicsWrapper g, FontHolder font, int color, ByteBuffer text, Rect bounds, int flags) {
        drawLabelAligned(g, font, color, text, 0, text.length(), bounds, flags);
    }

    static final void drawLabelByCode(GraphicsWrapper g, FontHolder font, int color, int textIdx, Rect bounds, int flags) {
        drawLabel(g, font, color, Resources.loadTextShared(textIdx), bounds, flags);
    }

    static final void drawLabelAligned(GraphicsWrapper g, FontHolder font, int color, ByteBuffer text, int offset, int len, Rect bounds, int flags) {
        g.setColor(color);
        // Horizontal flags are checked in the order 128, 256, 8, 1, and the first one set wins.
        // With none set, the text starts at bounds.x with anchor 20.
        int anchor = 20;
        int drawX = bounds.x;
        if ((flags & 128) != 0) {
            drawX = bounds.x + (bounds.width / 6);
        } else if ((flags & 256) != 0) {
            drawX = bounds.x + (bounds.width / 3);
        } else if ((flags & 8) != 0) {
            // Right alignment passes bounds.endX with anchor 24 rather than moving x left by the
            // text width.
            drawX = bounds.endX;
            anchor = 24;
        } else if ((flags & 1) != 0) {
            drawX = bounds.x + (bounds.width / 2);
            anchor = 17;
        }
        int drawY = bounds.y;
        if ((flags & 2) != 0) {
            // Vertical centering: a 20-pixel-high rectangle with a 14-pixel line gives drawY = y +
            // 3.
            drawY = bounds.y + ((bounds.height - font.lineHeight()) / 2);
        }
        font.drawText(text, 0, len, drawX, drawY, anchor);
    }

    static final void drawLabelAlt(GraphicsWrapper g, FontHolder font, int color, ByteBuffer text, Rect bounds, int flags) {
        drawLabelAligned(g, font, color, text, 0, text.length(), bounds, flags);
    }

    static final void drawTextAt(GraphicsWrapper g, FontHolder font, int color, ByteBuffer text, int x, int y, int flags) {
        int len = text.length();
        g.setColor(color);
        // y is taken as the vertical middle of the line, so the text is drawn half a line height
        // above it and centered on x with anchor 17.
        font.drawText(text, 0, len, x, y - (font.lineHeight() / 2), 17);
    }

    static final void drawFrame(GraphicsWrapper g, Rect bounds, int color, boolean filled) {
        g.setColor(color);
        if (filled) {
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
    }

    static final void drawArrow(GraphicsWrapper g, int color, int x, int y, int size, int dir) {
        int sign = 1;
        // Directions 5 and 6 flip the sign. Directions 2 and 5 draw vertical strokes, so the arrow
        // points left or right; all others draw horizontal strokes.
        if (dir == 6 || dir == 5) {
            sign = -1;
        }
        g.setColor(color);
        // Draws size/2+1 strokes that shrink to a point at (x, y). For size 6 and dir 1 the
        // half-widths are 3, 2, 1, 0 from y+3 up to y, giving a triangle pointing up; dir 6 puts
        // the base above y.
        for (int i = size / 2; i >= 0; i--) {
            if (dir == 2 || dir == 5) {
                g.drawLine(x + (sign * i), y - i, x + (sign * i), y + i);
            } else {
                g.drawLine(x - i, y + (sign * i), x + i, y + (sign * i));
            }
        }
    }

    static final void paintList(GraphicsWrapper g, int fgColor, int bgColor, boolean hasBg) {
        int lineHeight = currentFont.lineHeight();
        int firstLine = scrollPos >> 4;
        int lineY = textRect.y - ((scrollPos & 15) * lineHeight >> 4);
        // With a frame, the border is drawn, plus up and down arrows at the right edge when
        // scrolling is possible. Without a frame, only the text area is filled, and layout flag 64
        // turns that fill off.
        if (hasBg) {
            if (fillBackground) {
                drawFrame(g, listRect, 0, true);
            }
            drawFrame(g, listRect, 2571383, false);
            if (scrollable) {
                drawArrow(g, 3964604, listRect.endX - 4, listRect.y + 1, 6, 1);
                drawArrow(g, 3964604, listRect.endX - 4, listRect.endY - 1, 6, 6);
            }
        } else if (fillBackground) {
            drawFrame(g, textRect, 0, true);
        }
        // Lines are clipped to the text area, so partly scrolled first and last lines are cut at
        // its edges.
        g.setClip(textRect.x, textRect.y, textRect.width, textRect.height);
        g.setColor(fgColor);
        currentFont.lineHeight();
        if (lineY < listRect.endY - lineHeight && firstLine < lineCount) {
            int startLine = firstLine + ((listRect.y - lineY) / lineHeight);
            int visibleCount = Math.min(lineCount - firstLine, (listRect.endY - lineY) / lineHeight);
            int centerX = textRect.x + (textRect.width >> 1);
            // Index 0 of lineStarts holds the count, so line n is passed as n+1. Lines are
            // centered on the middle of the text area.
            GraphicsPlatform.drawLines(textBuffer, lineStarts, startLine + 1, visibleCount, centerX, lineY, 17);
        }
        if (scrollable) {
            g.setClip(scrollBarRect.x, scrollBarRect.y, scrollBarRect.width, scrollBarRect.height);
            // The thumb height is the track height times visible height over total text height, in
            // 16.16 fixed point, and at least 7 pixels. For example, a track of 80, a text area of
            // 96 and 20 lines of 12 give 80*96/240 = 32.
            int thumbH = (scrollBarRect.height * textRect.height << 16) / (currentFont.lineHeight() * lineCount) >> 16;
            if (thumbH < 7) {
                thumbH = 7;
            }
            // The thumb offset is the free track length times scrollPos/scrollLimit, in 12-bit
            // fixed point: (81-32)*96/192 gives 24 at scrollPos 96 of a 192 limit.
            int thumbY = ((scrollBarRect.height + 1 - thumbH) * scrollPos << 12) / scrollLimit >> 12;
            Resources.tempRect.setBounds(scrollBarRect.x, scrollBarRect.y + thumbY, 7, thumbH);
            drawFrame(g, scrollBarRect, 2571383, true);
            drawFrame(g, Resources.tempRect, 3964604, true);
        }
    }

    /**
     * Handles scrolling input for the list, returning true if a scroll key is held.
     */
    static final boolean handleScroll(int delta) {
        // Only keys in the direction set count: 32768 and 2 scroll forward, 512 and 1 scroll back.
        // Either returns true even when the list is not scrollable.
        if ((heldMask & 126735) != 0) {
            if ((heldMask & 32770) != 0) {
                if (scrollable) {
                    scrollPos += delta;
                    // Forward scrolling stops at scrollLimit - 1 and backward scrolling at 0.
                    // delta is in sixteenths of a line, so 16 moves one whole line.
                    if (scrollPos >= scrollLimit) {
                        scrollPos = scrollLimit - 1;
                    }
                }
                return true;
            } else if ((heldMask & 513) != 0) {
                if (scrollable) {
                    scrollPos -= delta;
                    if (scrollPos < 0) {
                        scrollPos = 0;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a list rectangle and initializes its content.
     */
    public static final void openList(FontHolder font, Rect rect, int flags) {
        // A first pass without a scroll bar checks whether one is needed. If the wrapped text is
        // taller than the text area, layout is redone with the bar, which narrows the area by 7
        // pixels and can change the wrapping.
        layoutList(font, rect, flags, false);
        if (lineCount * font.lineHeight() > textRect.height) {
            layoutList(font, rect, flags, true);
        }
    }

    /**
     * Opens a list with the given text index, font, rect, and flags.
     */
    static final void openListWithFont(int textIdx, FontHolder font, Rect rect, int flags) {
        // Replaces the contents of the shared textBuffer that paintList draws from.
        Resources.loadTextInto(textIdx, textBuffer);
        openList(font, rect, flags);
    }

    // Internal layout helper for list rectangle and content rectangle.
    private static final void layoutList(FontHolder font, Rect rect, int flags, boolean hasScrollBar) {
        currentFont = font;
        listRect.copyFrom(rect);
        if (hasScrollBar) {
            // The bar is 7 pixels wide at the right edge and leaves 7 pixels above and below it
            // for the arrows that paintList draws.
            scrollBarRect.setBounds(rect.endX - 7, rect.y + 7, 7, (rect.height + 1) - 14);
            // The text area is inset 2 pixels on each side, and with a bar it also gives up the
            // bar's 7 pixels: width - 2 - 7 - 2.
            textRect.setBounds(rect.x + 2, rect.y + 2, (rect.width - 11) - 0, (rect.height - 4) - 0);
        } else {
            textRect.setBounds(rect.x + 2, rect.y + 2, (rect.width - 4) - 0, (rect.height - 4) - 0);
        }
        scrollable = hasScrollBar;
        if (textBuffer.length() > 0) {
            font.lineHeight();
            GraphicsPlatform.wrapText(textBuffer, lineStarts, textRect.width, (short) 124);
            lineCount = lineStarts[0];
        } else {
            lineCount = 0;
        }
        scrollPos = 0;
        // scrollLimit is the total text minus the visible height, both in sixteenths of a line.
        // For example, 20 lines, height 96 and 12-pixel lines give 320 - 128 = 192; it is zero or
        // below when all the text fits.
        scrollLimit = (lineCount << 4) - ((textRect.height << 4) / currentFont.lineHeight());
        scrollLimit = (lineCount << 4) - ((textRect.height << 4) / currentFont.lineHeight());
        // Flag 1 shrinks the box to fit shorter text. Then flag 32 moves it down to keep its old
        // bottom edge, or flag 2 centers it in the old height, with 32 taking precedence.
        if ((flags & 1) != 0) {
            if (lineCount * font.lineHeight() < textRect.height) {
                int oldHeight = listRect.height;
                // Example: an old height of 100 with 3 lines of 12 gives a text area of 36 and a
                // box of 40, shifted 60 with flag 32 or 30 with flag 2.
                textRect.height = lineCount * font.lineHeight();
                listRect.height = textRect.height + 4;
                if ((flags & 34) != 0) {
                    int shift = 0;
                    if ((flags & 32) != 0) {
                        shift = oldHeight - listRect.height;
                    } else if ((flags & 2) != 0) {
                        shift = (oldHeight - listRect.height) >> 1;
                    }
                    if (shift != 0) {
                        textRect.y += shift;
                        listRect.y += shift;
                    }
                }
            }
        }
        // Flag 64 turns off the color-0 background fill in paintList.
        fillBackground = (flags & 64) == 0;
    }
}
