package unnamed;

public final class GameHud {
    static Rect viewRect;
    private static Rect panelRect;
    static Rect mapRect;
    private static int originX;
    private static int originY;
    private static int pageCount;
    private static int markerLift;
    private static int minuteMark;
    private static int rowIndex;
    private static int labelX;
    private static int labelY;
    private static int rowY;
    private static GameImage markerImage;
    private static GameImage tickImage;
    private static Rect tmpRect;
    private static Rect clipRect;
    private static Point scrollPos;
    private static Point tmpPos;
    private static Point upOffset;
    private static Point downOffset;
    private static Point2 camSource;
    private static Point cameraPos;
    private static int maxX;
    private static int minX;
    private static int maxY;
    private static int minY;
    private static int state;
    private static int cameraX;
    private static int cameraY;
    private static int targetX;
    private static int targetY;
    private static int stateTicks;
    private static Point focusPos;
    private static int[] ordinalTextIds;
    private static Rect infoRect;
    private static int lastSecond;
    private static ByteBuffer[] infoLines;
    private static FontHolder infoFont;
    private static Cursor cursor;
    private static boolean timerRunning;
    static Cursor[] widgets;
    static boolean widgetsEnabled;
    static SpriteController leftPanel;
    static SpriteController rightPanel;
    private static int delayTicks;
    static boolean overlayActive;
    private static int colorNormal;
    private static int colorWarn;
    private static int colorAlert;
    private static boolean bannerShown;
    private static Point2 bannerSrc;
    private static Point bannerPos;
    private static int bannerColor;
    private static Point iconPos;
    private static int lastTickA;
    private static int lastTickB;
    private static int[] scratchDims;
    private static int menuMode;
    private static int menuIndex;
    private static int lastMenuItem;
    static int menuCount;
    private static GameImage[] menuIcons;
    private static ByteBuffer[] menuLabels;
    private static int[] menuSlots;
    private static boolean cursorFlash;
    private static ByteBuffer menuBuffer;
    private static boolean firstLoad;
    private static Rect drawRect;
    private static ByteBuffer timeBuffer;

    static {
        new ByteBuffer(128);
        new ByteBuffer(128);
        GameHud.ordinalTextIds=new int[]{228, 229, 230, 231};
        GameHud.colorNormal=255245;
        GameHud.colorWarn=14214403;
        GameHud.colorAlert=15274020;
        GameHud.scratchDims=new int[2];
        GameHud.menuIcons=new GameImage[4];
        GameHud.menuLabels=new ByteBuffer[17];
        GameHud.menuSlots=new int[7];
        GameHud.menuBuffer=new ByteBuffer(32);
        GameHud.firstLoad=true;
        GameHud.timeBuffer=new ByteBuffer(16);
    }

    static final void initRects() {
        GameHud.viewRect=new Rect();
        GameHud.viewRect.copyFrom(Game.listFrame);
        Game.listInner.copyFrom(GameHud.viewRect);
        (GameHud.panelRect=new Rect()).setBounds(GameHud.viewRect.top, GameHud.viewRect.left, GameHud.viewRect.width, 17);
        (GameHud.mapRect=new Rect()).setBounds(GameHud.viewRect.top, GameHud.viewRect.left, GameHud.viewRect.width, GameHud.viewRect.height);
        GameHud.originX=GameHud.mapRect.width / 2;
        GameHud.originY=GameHud.mapRect.height / 2;
    }

    static final void toScreenPos(Point2 source, Point point) {
        final Point pt=point;
        final Point2 src=source;
        pt.x=src.x * 512 / 16384;
        pt.y=src.angle * 512 / 16384;
        final Point point2=point;
        point2.y-=src.y * 512 / 16384;
        final Point point3=point;
        point3.x-=GameHud.cameraX - GameHud.originX;
        final Point point4=point;
        point4.y-=GameHud.cameraY - GameHud.originY;
    }

    static final void loadWidgets() {
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.clipRect == null) {
                    GameHud.tmpRect=new Rect();
                    GameHud.scrollPos=new Point();
                    GameHud.tmpPos=new Point();
                    (GameHud.upOffset=new Point()).move(3, 12, true);
                    (GameHud.downOffset=new Point()).move(3, -8, true);
                    (GameHud.clipRect=new Rect()).setBounds(0, 0, GameHud.mapRect.width, GameHud.mapRect.height);
                    GameHud.pageCount=(GameHud.clipRect.height + 120 - 1) / 60;
                    GameHud.camSource=new Point2();
                    GameHud.cameraPos=new Point();
                }
                Cache.checkpoint();
            }
            catch(Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.markerImage == null) {
                    GameHud.markerImage=Resources.loadSprite(43);
                    GameHud.tickImage=Resources.loadSprite(44);
                }
                Cache.checkpoint();
            }
            catch(Exception ex) {
                GameStateMachine.loadFailed();
            }
        }
    }

    static final void drawTimeline(final GraphicsWrapper graphics, final int width, final int height) {
        GameHud.scrollPos.x=width % 328;
        GameHud.scrollPos.y=height % 60;
        GameHud.labelX=0;
        if(GameHud.tmpPos.x > 0) {
            GameHud.labelX=GameHud.tmpPos.x;
        }
        if(GameHud.labelX > GameHud.clipRect.width) {
            GameHud.labelX=GameHud.clipRect.width;
        }
        if(height <= 0) {
            final int labelY=160 - width;
            final int rowIndex=-height;
            graphics.setClip(0, 0, GameHud.clipRect.width, rowIndex);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameHud.clipRect.width, rowIndex);
            graphics.setColor(13684944);
            graphics.fillRect(0, rowIndex - 4, GameHud.clipRect.width, 4);
            final int n=labelY - 2;
            final int rowY=rowIndex - 23;
            final int labelX2=labelY - 22;
            final int labelY2=rowIndex - 29;
            final int n2=labelY - 31;
            final int n3=labelY + 24;
            final int rowIndex2=rowIndex - 68;
            graphics.setColor(16776960);
            graphics.fillRect(n, rowY, 5, 23);
            graphics.fillRect(labelX2, labelY2 + 3, 46, 3);
            graphics.fillRect(n2 + 5, rowIndex2, 4, 45);
            graphics.fillRect(n3, rowIndex2, 4, 45);
        }
        GameHud.rowIndex=0;
        while(GameHud.rowIndex < GameHud.pageCount) {
            final Point tmpPos=GameHud.tmpPos;
            final int x=-4 - GameHud.scrollPos.x;
            tmpPos.x=x;
            final Point tmpPos2=GameHud.tmpPos;
            final int rowIndex3=GameHud.rowIndex;
            final int rowIndex4=rowIndex3 * 60 - GameHud.scrollPos.y;
            tmpPos2.y=rowIndex4;
            GameHud.rowY=height + GameHud.tmpPos.y;
            GameHud.labelY=0;
            if(GameHud.tmpPos.y > 0) {
                GameHud.labelY=GameHud.tmpPos.y;
            }
            if(GameHud.labelY > GameHud.clipRect.height) {
                GameHud.labelY=GameHud.clipRect.height;
            }
            graphics.setClip(GameHud.clipRect.top, GameHud.clipRect.left, GameHud.clipRect.width, GameHud.clipRect.height);
            if(GameHud.rowY >= 60 && GameHud.rowY < 660) {
                graphics.setColor(5409842);
                graphics.fillRect(x + 4, rowIndex4, 320, 30);
                graphics.setColor(1331712);
                graphics.fillRect(x + 4, rowIndex4 + 30, 320, 30);
                graphics.setColor(13684944);
                graphics.fillRect(x, rowIndex4, 4, 60);
                graphics.fillRect(x + 4 + 320, rowIndex4, 4, 60);
                graphics.drawImage(GameHud.tickImage, x + 3 - 1, rowIndex4 - 1, 20);
                graphics.drawImage(GameHud.tickImage, x + 3 - 1, rowIndex4 - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, x + 119 - 1, rowIndex4 - 1, 20);
                graphics.drawImage(GameHud.tickImage, x + 119 - 1, rowIndex4 - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, x + 204 - 1, rowIndex4 - 1, 20);
                graphics.drawImage(GameHud.tickImage, x + 204 - 1, rowIndex4 - 1 + 30, 20);
                graphics.drawImage(GameHud.tickImage, x + 321 - 1, rowIndex4 - 1, 20);
                graphics.drawImage(GameHud.tickImage, x + 321 - 1, rowIndex4 - 1 + 30, 20);
            }
            else {
                graphics.setColor(3436800);
                graphics.fillRect(0, rowIndex4, GameHud.clipRect.width, 60);
                graphics.setColor(13684944);
                if(GameHud.rowY >= 660) {
                    graphics.drawLine(0, rowIndex4, GameHud.clipRect.width, rowIndex4);
                }
                if(width < 0) {
                    graphics.fillRect(0, rowIndex4, -width, 60);
                }
                else if(width > 320 - GameHud.clipRect.width) {
                    graphics.fillRect(320 - width, rowIndex4, 4, 60);
                }
            }
            Label_1781: {
                if(width <= 69) {
                    GameHud.labelX=56 - width;
                }
                else {
                    if(width + GameHud.clipRect.width <= 251) {
                        break Label_1781;
                    }
                    GameHud.labelX=251 - width;
                }
                GameHud.minuteMark=(height + GameHud.rowIndex * 60) / 60;
                if(GameHud.minuteMark > 1 && GameHud.minuteMark < 11) {
                    GameHud.labelY=GameHud.rowIndex * 60 - GameHud.scrollPos.y - 1 + 3;
                    GameHud.tmpPos.x=GameHud.labelX;
                    GameHud.tmpPos.y=GameHud.labelY;
                    GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 13, 9);
                    if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                        graphics.setClip(GameHud.tmpRect.top, GameHud.tmpRect.left, GameHud.tmpRect.width, GameHud.tmpRect.height);
                        graphics.drawImage(GameHud.markerImage, GameHud.tmpPos.x, GameHud.tmpPos.y, 20);
                    }
                    if(GameHud.minuteMark > 6) {
                        GameHud.tmpPos.copyFrom(GameHud.upOffset, false);
                        GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 7, 7);
                        if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                            graphics.setClip(GameHud.tmpRect.top, GameHud.tmpRect.left, GameHud.tmpRect.width, GameHud.tmpRect.height);
                            graphics.drawImage(GameHud.markerImage, GameHud.tmpPos.x - 7, GameHud.tmpPos.y - 54, 20);
                        }
                    }
                    GameHud.labelY-=12;
                    GameHud.tmpPos.x=GameHud.labelX;
                    GameHud.tmpPos.y=GameHud.labelY;
                    GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 13, 9);
                    if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                        if(GameHud.minuteMark < 7) {
                            GameHud.markerLift=GameHud.minuteMark - 1;
                        }
                        else {
                            GameHud.markerLift=11 - GameHud.minuteMark;
                        }
                        graphics.setClip(GameHud.tmpRect.top, GameHud.tmpRect.left, GameHud.tmpRect.width, GameHud.tmpRect.height);
                        graphics.drawImage(GameHud.markerImage, GameHud.tmpPos.x, GameHud.tmpPos.y - GameHud.markerLift * 9, 20);
                    }
                    if(GameHud.minuteMark < 6) {
                        GameHud.tmpPos.copyFrom(GameHud.downOffset, false);
                        GameHud.tmpRect.setBounds(GameHud.tmpPos.x, GameHud.tmpPos.y, 7, 7);
                        if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                            graphics.setClip(GameHud.tmpRect.top, GameHud.tmpRect.left, GameHud.tmpRect.width, GameHud.tmpRect.height);
                            graphics.drawImage(GameHud.markerImage, GameHud.tmpPos.x, GameHud.tmpPos.y - 54, 20);
                        }
                    }
                }
            }
            ++GameHud.rowIndex;
        }
        if(BattleEngine.cameraDirty && GameHud.state != 4 && GameState.coins > GameState.stage) {
            GameHud.camSource.angle=GameState.stage;
            toScreenPos(GameHud.camSource, GameHud.cameraPos);
            GameHud.tmpPos.x=0;
            GameHud.tmpPos.y=GameHud.cameraPos.y;
            graphics.setColor(16744448);
            GameHud.tmpRect.setBounds(0, GameHud.tmpPos.y, GameHud.clipRect.width, 2);
            if(GameHud.tmpRect.intersect(GameHud.clipRect)) {
                graphics.setClip(GameHud.tmpRect.top, GameHud.tmpRect.left, GameHud.tmpRect.width, GameHud.tmpRect.height);
                graphics.fillRect(0, GameHud.tmpPos.y, GameHud.clipRect.width, 2);
            }
        }
        if(GameHud.bannerShown) {
            graphics.setClip(GameHud.clipRect.top, GameHud.clipRect.left, GameHud.clipRect.width, GameHud.clipRect.height);
            toScreenPos(GameHud.bannerSrc, GameHud.bannerPos);
            graphics.setColor(GameHud.bannerColor);
            graphics.drawLine(GameHud.bannerPos.x, GameHud.bannerPos.y, GameHud.bannerPos.x + 15, GameHud.bannerPos.y + 8);
            graphics.drawLine(GameHud.bannerPos.x + 15, GameHud.bannerPos.y, GameHud.bannerPos.x, GameHud.bannerPos.y + 8);
        }
    }

    static final void resetLayout() {
        GameHud.minX=-(GameHud.maxX=4 + (320 - GameHud.mapRect.width) / 2);
        GameHud.minY=-(GameHud.maxY=(720 - GameHud.mapRect.height) / 2);
        GameHud.state=4;
        GameHud.cameraX=0;
        GameHud.cameraY=0;
        GameHud.targetX=GameHud.cameraX;
        GameHud.targetY=GameHud.cameraY;
        GameHud.stateTicks=0;
        if(GameHud.focusPos == null) {
            GameHud.focusPos=new Point();
        }
    }

    private static final void clampCameraX(final int value) {
        GameHud.targetX=value;
        if(value < GameHud.minX) {
            GameHud.targetX=GameHud.minX;
        }
        if(GameHud.targetX > GameHud.maxX) {
            GameHud.targetX=GameHud.maxX;
        }
    }

    private static final void clampCameraY(final int value) {
        GameHud.targetY=value;
        int n=GameHud.minY;
        if(CameraDirector.mode == 256) {
            n-=50;
        }
        else {
            n-=30;
        }
        if(GameHud.targetY < n) {
            GameHud.targetY=n;
        }
        if(GameHud.targetY > GameHud.maxY) {
            GameHud.targetY=GameHud.maxY;
        }
    }

    static final void updateCamera() {
        int done=0;
        while(done == 0) {
            final int b=GameHud.state;
            switch(GameHud.state) {
                case 0: {
                    if(BattleEngine.phaseCode == 4) {
                        if(BattleEngine.turnCounter != 0) {
                            GameHud.state=1;
                            done=0;
                        }
                        else {
                            done=1;
                        }
                    }
                    else {
                        if(CameraDirector.mode == 32) {
                            GameHud.focusPos.x=CameraDirector.position.x;
                            GameHud.focusPos.y=CameraDirector.position.angle;
                        }
                        else {
                            int unitIndex;
                            if(GameState.timeLeft == 1) {
                                unitIndex=(GameState.mode ^ 1) * 11;
                            }
                            else {
                                unitIndex=GameState.mode * 11;
                            }
                            final Actor ad1=BattleEngine.units[unitIndex];
                            GameHud.focusPos.x=ad1.pos.x;
                            GameHud.focusPos.y=ad1.pos.angle;
                            if(BattleEngine.sideSign() > 0) {
                                final Point focusPos=GameHud.focusPos;
                                focusPos.y-=GameStateMachine.scaleY / 3;
                            }
                            if(BattleEngine.hasTargetOrActive()) {
                                final Point2 b2=BattleEngine.targetUnit().pos;
                                clampToView(b2.x, b2.angle, GameHud.focusPos);
                            }
                            if(BattleEngine.hasTargetOrActive()) {
                                final Point2 b3=BattleEngine.targetUnit().pos;
                                clampToView(b3.x, b3.angle, GameHud.focusPos);
                            }
                        }
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        if(GameHud.stateTicks == 0) {
                            snapCamera();
                        }
                        done=1;
                    }
                    break;
                }
                case 1: {
                    if(!BattleEngine.hasSelection && BattleEngine.isIdle()) {
                        Actor ad1=BattleEngine.cameraUnit();
                        int n=0;
                        int d=0;
                        int e=0;
                        if(CameraDirector.mode == 32) {
                            GameHud.focusPos.x=CameraDirector.position.x;
                            GameHud.focusPos.y=CameraDirector.position.angle;
                        }
                        else {
                            if(ad1 == null) {
                                if(CameraDirector.targetIndex != -1) {
                                    ad1=BattleEngine.units[CameraDirector.targetIndex];
                                }
                                d=CameraDirector.targetX;
                                n=CameraDirector.targetY;
                                e=(BattleEngine.sideIndex == 0) ? 1 : 0;
                            }
                            if(ad1 != null) {
                                GameHud.focusPos.x=ad1.pos.x;
                                GameHud.focusPos.y=ad1.pos.angle + GameStateMachine.scaleY / 6;
                                if(e == 0 && BattleEngine.hasTargetOrActive()) {
                                    final Point2 b4=BattleEngine.targetUnit().pos;
                                    d=b4.x;
                                    n=b4.angle;
                                    e=1;
                                }
                            }
                            else {
                                GameHud.focusPos.x=CameraDirector.position.x;
                                GameHud.focusPos.y=CameraDirector.position.angle;
                            }
                            if(e != 0) {
                                clampToView(d, n, GameHud.focusPos);
                            }
                        }
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else {
                        GameHud.state=2;
                        done=0;
                    }
                    break;
                }
                case 2: {
                    if(BattleEngine.phaseCode == 4) {
                        int c=1;
                        if(BattleEngine.planningActive) {
                            c=0;
                        }
                        if(GameState.mode == 1 && CameraDirector.mode == 2 && CameraDirector.targetIndex != -1) {
                            c=0;
                            GameHud.focusPos.x=BattleEngine.units[CameraDirector.targetIndex].pos.x;
                            GameHud.focusPos.y=BattleEngine.units[CameraDirector.targetIndex].pos.angle;
                        }
                        if(BattleEngine.planningActive) {
                            final Point2 b5=BattleEngine.targetUnit().pos;
                            GameHud.focusPos.x=b5.x;
                            GameHud.focusPos.y=b5.angle;
                        }
                        else if(c != 0) {
                            GameHud.focusPos.x=CameraDirector.position.x;
                            if(GameState.mode != BattleEngine.sideIndex) {
                                GameHud.focusPos.y=CameraDirector.position.angle + GameStateMachine.scaleY / 6;
                            }
                            else {
                                GameHud.focusPos.y=CameraDirector.position.angle - GameStateMachine.scaleY / 3;
                            }
                        }
                        if(CameraDirector.mode == 128 && BattleEngine.sideIndex != 0 && !BattleEngine.planningActive) {
                            final Point2 b6=BattleEngine.targetUnit().pos;
                            GameHud.focusPos.x=b6.x;
                            final Point focusPos2=GameHud.focusPos;
                            focusPos2.y=b6.angle + GameStateMachine.scaleY / 6;
                            clampToView(CameraDirector.targetX, CameraDirector.targetY, GameHud.focusPos);
                        }
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else if(BattleEngine.turnCounter == 0) {
                        done=1;
                    }
                    else {
                        GameHud.state=3;
                        done=0;
                    }
                    break;
                }
                case 3: {
                    if(BattleEngine.phaseCode == 5) {
                        GameHud.focusPos.x=CameraDirector.position.x;
                        GameHud.focusPos.y=CameraDirector.position.angle - GameStateMachine.scaleY / 3;
                        if(BattleEngine.hasActiveUnit()) {
                            final Point2 b7=BattleEngine.targetUnit().pos;
                            clampToView(b7.x, b7.angle, GameHud.focusPos);
                        }
                        clampToView(CameraDirector.position.x, CameraDirector.position.angle, GameHud.focusPos);
                        clampCameraX(GameHud.focusPos.x * 512 / 16384);
                        clampCameraY(GameHud.focusPos.y * 512 / 16384);
                        done=1;
                    }
                    else if(BattleEngine.turnCounter == 0) {
                        done=1;
                    }
                    else {
                        GameHud.state=4;
                        done=0;
                    }
                    break;
                }
                case 4: {
                    if(BattleEngine.phaseCode != 2) {
                        GameHud.state=0;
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
            if(GameHud.state == b) {
                ++GameHud.stateTicks;
            }
            else {
                GameHud.stateTicks=0;
            }
        }
        // move the camera towards its target by at most 10 pixels per axis
        int b9=GameHud.targetX - GameHud.cameraX;
        int b10=GameHud.targetY - GameHud.cameraY;
        int n2=b9;
        if(n2 < 0) {
            n2=-n2;
        }
        int b11=b10;
        if(b11 < 0) {
            b11=-b11;
        }
        if(n2 <= b11) {
            n2=b11;
        }
        if(n2 > 10) {
            b9=b9 * 10 / n2;
            b10=b10 * 10 / n2;
        }
        if(b9 != 0 || b10 != 0) {
            GameHud.cameraX+=b9;
            GameHud.cameraY+=b10;
        }
    }

    static final void snapCamera() {
        GameHud.cameraX=GameHud.targetX;
        GameHud.cameraY=GameHud.targetY;
    }

    static final int getCameraX() {
        return GameHud.cameraX - GameHud.originX;
    }

    static final int getCameraY() {
        return GameHud.cameraY - GameHud.originY;
    }

    private static final void clampToView(final int n, final int n2, final Point point) {
        final int n3=n + GameStateMachine.scaleX / 2 - 640;
        final int n4=n - GameStateMachine.scaleX / 2 + 640;
        final int n5=n2 + GameStateMachine.scaleY / 2 - 1280;
        final int n6=n2 - GameStateMachine.scaleY / 2 + 640;
        if(point.x < n4) {
            point.x=n4;
        }
        else if(point.x > n3) {
            point.x=n3;
        }
        if(point.y < n6) {
            point.y=n6;
            return;
        }
        if(point.y > n5) {
            point.y=n5;
        }
    }

    static final void drawSpeedometer(final GraphicsWrapper graphics) {
        final int n=4000 - (7 - BattleEngine.firstUnit().type.tierIndex) * 500;
        int n2=(BattleEngine.timeoutTicks << 8) / n;
        if(n2 < 0) {
            n2=0;
        }
        final int n3=n2 * GameStateMachine.layoutRight >> 8;
        int n4;
        int n5;
        if(n2 < 192) {
            n4=255;
            n5=256 - (192 - n2 << 8) / 192;
        }
        else {
            n4=(256 - n2 << 8) / 64;
            n5=255;
        }
        graphics.setColor(n4 << 16 | n5 << 8);
        final int j2=Layout.barHeight;
        graphics.setClip(0, GameStateMachine.layoutHeight - j2, GameStateMachine.layoutWidth, 15);
        graphics.fillRect(31, GameStateMachine.layoutBottom - j2, n3, 7);
        final ByteBuffer loadTextShared=Resources.loadTextShared(13);
        if(Layout.slotIds[1] != 119) {
            Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, loadTextShared, Layout.slotRects[1], 3);
            return;
        }
        Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, loadTextShared, Layout.slotRects[0], 3);
    }

    static final void drawInfoPanel(final GraphicsWrapper graphics) {
        graphics.setClip(GameHud.panelRect.top, GameHud.panelRect.left, GameHud.panelRect.width, GameHud.panelRect.height);
        Game.drawFrame(graphics, GameHud.panelRect, 0, true);
        final int n2=GameHud.infoRect.left + GameHud.infoRect.height / 4;
        final int n3=GameHud.infoRect.top + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameState.sheetA.headerView, n3, n2, 3);
        final int n4=n3 + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[0], n4, n2, 3);
        final int n5=n4 + GameHud.infoRect.width / 5;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[2], n5, n2, 3);
        final int n6=n5 + (GameHud.infoRect.width / 10 << 2);
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[4], n6, n2, 3);
        final int n8=GameHud.infoRect.top + GameHud.infoRect.width / 10;
        final int n9=n2 + GameHud.infoRect.height / 2;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameState.sheetB.headerView, n8, n9, 3);
        final int n10=n8 + GameHud.infoRect.width / 10;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[1], n10, n9, 3);
        final int n11=n10 + GameHud.infoRect.width / 5;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[3], n11, n9, 3);
        final int n12=n11 + GameHud.infoRect.width / 4;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[5], n12, n9, 3);
        final int n13=n12 + GameHud.infoRect.width / 4;
        Game.drawTextAt(graphics, GameHud.infoFont, 16777215, GameHud.infoLines[6], n13, n9, 3);
    }

    static final void updateInfoText() {
        GameHud.infoLines[0].setLength(0);
        GameHud.infoLines[0].append(GameState.slots[0]);
        GameHud.infoLines[1].setLength(0);
        GameHud.infoLines[1].append(GameState.slots[1]);
        GameHud.infoLines[2].setLength(0);
        if(GameState.state >= 4) {
            GameHud.infoLines[2].append("OT");
        }
        else {
            GameHud.infoLines[2].append(GameState.state + 1);
            Resources.loadInto(GameHud.ordinalTextIds[GameState.state], GameHud.infoLines[2]);
        }
        if(GameState.lives >= 4 || GameState.timeLeft == 1) {
            GameHud.infoLines[4].setLength(0);
            GameHud.infoLines[5].setLength(0);
        }
        else {
            int n=Math.abs(GameState.stage - GameState.coins) / 192;
            if(n > 99) {
                n=99;
            }
            if(n < 1) {
                n=1;
            }
            GameHud.infoLines[4].setLength(0);
            GameHud.infoLines[4].append(GameState.lives + 1);
            Resources.loadInto(GameHud.ordinalTextIds[GameState.lives], GameHud.infoLines[4]);
            GameHud.infoLines[4].append(" AND ");
            GameHud.infoLines[4].append(n);
            int n2 = GameState.coins / 192;
            final int n3 = (n2 <= 0) ? (GameState.mode ^ 1) : GameState.mode;
            if(n2 < 0) {
                n2=-n2;
            }
            final int n4=50 - n2;
            GameHud.infoLines[5].setLength(0);
            if(n4 == 50) {
                GameHud.infoLines[5].append("THE 50");
            }
            else {
                GameHud.infoLines[5].append((n3 == 1) ? GameState.sheetB.headerView : GameState.sheetA.headerView);
                GameHud.infoLines[5].append(Resources.spaceText);
                GameHud.infoLines[5].append(n4);
            }
        }
        GameHud.infoLines[6].setLength(0);
        GameHud.infoLines[6].append("TO: ");
        GameHud.infoLines[6].append(GameState.flags);
    }

    static final boolean handleKey(final int n) {
        if(Game.keyPending && Game.selectedKey == 119) {
            cancelSelection();
            if(BattleEngine.timeoutActive) {
                BattleEngine.stopRound();
            }
            GameState.setFlag(1, true);
            GameStateMachine.setState(6);
        }
        if(GameHud.menuMode == 3) {
            if((n & 0x1010) != 0x0 && GameState.mode == 1 && canSelect()) {
                BattleEngine.beginPlanning(true);
            }
            return true;
        }
        if(GameHud.menuSlots[0] >= 127) {
            if((n & 0x804) != 0x0) {
                GameHud.menuSlots[0]=0;
                if(GameHud.menuIndex > 0) {
                    --GameHud.menuIndex;
                }
                else {
                    GameHud.menuIndex=GameHud.menuCount - 1;
                }
            }
            if((n & 0x2008) != 0x0) {
                GameHud.menuSlots[0]=0;
                if(GameHud.menuIndex < GameHud.menuCount - 1) {
                    ++GameHud.menuIndex;
                }
                else {
                    GameHud.menuIndex=0;
                }
            }
        }
        if(n != 0 && BattleEngine.hasActiveUnit() && GameState.mode != BattleEngine.activeUnit().team) {
            BattleEngine.activeUnit().applyInput(n);
        }
        if(Game.keyPending && Game.selectedKey == 13) {
            cancelSelection();
        }
        if((n & 0x1010) != 0x0 && BattleEngine.turnCounter - GameHud.lastTickB > 10) {
            if(GameState.mode != 0) {
                BattleEngine.setActiveUnit(BattleEngine.candidateIndex[BattleEngine.candidatePos]);
            }
            BattleEngine.countdownActive=false;
            BattleEngine.countdownRunning=false;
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
                    BattleEngine.activeUnit().fireCharged();
                    break;
                }
                case 6: {
                    BattleEngine.activeUnit().markDead();
                    break;
                }
                case 7: {
                    BattleEngine.activeUnit().markSeen();
                    break;
                }
                case 8: {
                    BattleEngine.activeUnit().markFlee();
                    break;
                }
                case 9: {
                    BattleEngine.activeUnit().startFlee();
                    break;
                }
                case 10: {
                    BattleEngine.activeUnit().fireBurst();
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
            BattleEngine.activeUnit().targetSlot=GameHud.menuSlots[1 + GameHud.menuIndex];
            clearSelection();
        }
        return false;
    }

    static final boolean tryAddKey(final int n) {
        if(n == 4) {
            return false;
        }
        if(GameHud.menuMode != 3 || !canSelect()) {
            return false;
        }
        for(int i=0; i < 6; ++i) {
            if(GameHud.menuSlots[1 + i] == -1) {
                GameHud.menuSlots[1 + i]=n;
                GameHud.menuIndex=++GameHud.menuCount >> 1;
                return true;
            }
        }
        return false;
    }

    static final void resetRange() {
        GameHud.lastTickA=-100000;
        GameHud.lastTickB=100000;
    }

    static final void clearSelection() {
        for(int i=0; i < 7; ++i) {
            GameHud.menuSlots[i]=-1;
        }
        GameHud.menuMode=3;
        GameHud.menuCount=0;
        GameHud.menuIndex=0;
        GameHud.lastTickA=BattleEngine.turnCounter;
        Game.clearKeySlot(13);
    }

    static final void openSelection() {
        if(!canSelect()) {
            return;
        }
        GameHud.menuMode=0;
        GameHud.lastTickB=BattleEngine.turnCounter;
        BattleEngine.countdownActive=true;
        BattleEngine.countdownRunning=true;
        BattleEngine.timeoutTicks=100;
        BattleEngine.beginCountdown(25);
        BattleEngine.setInputMode(0);
        Game.setKeySlot(13, 4);
    }

    private static void cancelSelection() {
        GameHud.menuMode=2;
        BattleEngine.countdownActive=false;
        BattleEngine.countdownRunning=false;
        Game.clearKeySlot(13);
    }

    static final void drawSelector(final GraphicsWrapper graphics) {
        graphics.setClip(0, 0, 100 * Cache.canvas.getWidth() / 100, 100 * Cache.canvas.getHeight() / 100);
        boolean b=false;
        Resources.textBuffer.setLength(0);
        if(GameHud.menuMode == 3) {
            final int lastItem=GameHud.lastMenuItem;
            boolean b2;
            if(lastItem != -1 && BattleEngine.phaseCode == 4 && BattleEngine.hasSelection() && BattleEngine.units[BattleEngine.selectedIndex].actionCooldown > 0) {
                boolean b3 = false;
                final Actor ad=BattleEngine.units[BattleEngine.selectedIndex];
                switch(lastItem) {
                    case 0: {
                        b3 = ((ad.anim.flags & 0x10) != 0x0);
                        break;
                    }
                    case 1: {
                        b3 = ((ad.anim.flags & 0x20) != 0x0);
                        break;
                    }
                    case 2: {
                        b3 = ((ad.anim.flags & 0x300) != 0x0);
                        break;
                    }
                    case 5: {
                        b3 = ((ad.anim.flags & 0x80) != 0x0);
                        break;
                    }
                    case 6: {
                        b3 = ad.recentlyAlerted();
                        break;
                    }
                    case 7: {
                        b3 = (ad.defenseBonus() > 0);
                        break;
                    }
                    case 8: {
                        b3 = (ad.attackBonus() > 0);
                        break;
                    }
                    default:
                        break;
                }
                b2=b3;
            }
            else {
                b2=false;
            }
            if(b2 && GameState.mode == 0 && BattleEngine.hasSelection() && BattleEngine.selectedUnit().actionCooldown > 0) {
                Resources.textBuffer.append(GameHud.menuLabels[BattleEngine.selectedUnit().targetSlot]);
                b=true;
            }
        }
        else if(GameHud.menuMode != 2) {
            if(GameHud.menuCount == 0) {
                Resources.loadInto(77, Resources.textBuffer);
            }
            else {
                Resources.textBuffer.append(GameHud.menuLabels[GameHud.menuSlots[1 + GameHud.menuIndex]]);
            }
            b=true;
        }
        if(canSelect() && GameHud.menuMode == 3) {
            if(b) {
                drawLabel(graphics, Resources.textBuffer);
            }
            else {
                GameHud.menuBuffer.setLength(0);
            }
            int b4 = 0;
            if(GameHud.cursorFlash) {
                b4=BattleEngine.turnCounter >> 1 & 1;
            }
            if(b4 == 0) {
                graphics.setColor(65280);
            }
            else {
                graphics.setColor(16776960);
            }
            int n=100 * Cache.canvas.getWidth() / 100 - 11 >> 1;
            int n2=100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - 11;
            if(GameHud.cursorFlash) {
                n-=3;
                n2-=3;
                graphics.drawRect(n, n2, 16, 16);
                graphics.drawLine(n + 7, n2 + 4, n + 9, n2 + 4);
                graphics.drawLine(n + 6, n2 + 5, n + 10, n2 + 5);
                graphics.drawLine(n + 5, n2 + 6, n + 11, n2 + 6);
                graphics.drawLine(n + 4, n2 + 7, n + 12, n2 + 7);
                graphics.drawLine(n + 3, n2 + 8, n + 13, n2 + 8);
                graphics.drawLine(n + 2, n2 + 9, n + 14, n2 + 9);
                graphics.drawLine(n + 1, n2 + 10, n + 15, n2 + 10);
                graphics.drawLine(n + 1, n2 + 11, n + 15, n2 + 11);
                graphics.drawLine(n + 1, n2 + 12, n + 15, n2 + 12);
                graphics.drawLine(n + 1, n2 + 13, n + 15, n2 + 13);
                return;
            }
            graphics.drawRect(n, n2, 10, 10);
            graphics.drawLine(n + 5, n2 + 2, n + 5, n2 + 2);
            graphics.drawLine(n + 4, n2 + 3, n + 6, n2 + 3);
            graphics.drawLine(n + 3, n2 + 4, n + 7, n2 + 4);
            graphics.drawLine(n + 2, n2 + 5, n + 8, n2 + 5);
            graphics.drawLine(n + 1, n2 + 6, n + 9, n2 + 6);
            graphics.drawLine(n + 1, n2 + 7, n + 9, n2 + 7);
            return;
        }
        if(GameHud.menuMode == 3) {
            if(b) {
                drawLabel(graphics, Resources.textBuffer);
                return;
            }
            GameHud.menuBuffer.setLength(0);
            return;
        }
        GameHud.lastMenuItem=GameHud.menuSlots[1 + GameHud.menuIndex];
        if(b) {
            drawLabel(graphics, Resources.textBuffer);
        }
        else {
            GameHud.menuBuffer.setLength(0);
        }
        if(GameHud.menuCount > 1) {
            final int n11=100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - 17;
            graphics.drawImage(GameHud.menuIcons[0], 5, n11 + 3 + 5, 0);
            graphics.drawImage(GameHud.menuIcons[1], 100 * Cache.canvas.getWidth() / 100 - 6 - 5, n11 + 3 + 5, 0);
        }
        if(BattleEngine.hasActiveUnit() && GameHud.menuMode != 3 && (BattleEngine.turnCounter & 0x4) == 0x0) {
            final Actor ad3=BattleEngine.activeUnit();
            toScreenPos(ad3.pos, GameHud.iconPos);
            graphics.setColor(16776960);
            int n15=GameHud.iconPos.x - 2 - 3;
            int n16=n15 + 8;
            int n17=GameHud.iconPos.y - 1 - 6;
            for(int k=0; k < 4; ++k) {
                graphics.drawLine(n15, n17, n16, n17);
                ++n15;
                --n16;
                ++n17;
            }
        }
    }

    private static void drawLabel(final GraphicsWrapper graphics, final ByteBuffer byteBuffer) {
        GameHud.menuBuffer.setLength(0);
        GameHud.menuBuffer.append(byteBuffer);
        graphics.setColor(0);
        final int n=BattleEngine.currentScreen.measure() + 1 * Cache.canvas.getHeight() / 100;
        GameHud.drawRect.setBounds(0, 100 * Cache.canvas.getHeight() / 100 - Layout.barHeight - n, 100 * Cache.canvas.getWidth() / 100, n);
        Game.drawFrame(graphics, GameHud.drawRect, 0, true);
        Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, GameHud.menuBuffer, GameHud.drawRect, 3);
        Resources.loadTextInto(13, byteBuffer);
        Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, GameHud.menuBuffer, GameHud.drawRect, 1);
        if(GameHud.menuMode != 3) {
            if(Layout.slotIds[1] != 119) {
                Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, byteBuffer, Layout.slotRects[1], 10);
                return;
            }
            Game.drawLabelAlt(graphics, BattleEngine.currentScreen, 16777215, byteBuffer, Layout.slotRects[0], 6);
        }
    }

    private static boolean canSelect() {
        if(BattleEngine.turnCounter == GameHud.lastTickA || BattleEngine.turnCounter - GameHud.lastTickA >= 10) {
            GameHud.cursorFlash=false;
            if(BattleEngine.phaseCode != 4) {
                return false;
            }
            switch(CameraDirector.mode) {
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
            if(GameState.mode == 0) {
                if(BattleEngine.hasSelection()) {
                    final Actor ad;
                    if((ad=BattleEngine.selectedUnit()).state == 4) {
                        return false;
                    }
                    if(ad.actionCooldown <= 0) {
                        ad.findNearestEnemy(GameHud.scratchDims, true, false);
                        if(GameHud.scratchDims[0] < 331776) {
                            GameHud.cursorFlash=true;
                        }
                        return true;
                    }
                }
                return false;
            }
            for(int i=0; i < 11; ++i) {
                if(BattleEngine.unitScore(BattleEngine.units[i]) < 14745600) {
                    if(CameraDirector.mode == 2) {
                        final Actor b=BattleEngine.cameraUnit();
                        b.findNearestEnemy(GameHud.scratchDims, true, false);
                        if(GameHud.scratchDims[0] < 331776 && b.distSqToPlayer() < 331776) {
                            GameHud.cursorFlash=true;
                        }
                    }
                    else if(BattleEngine.hasSelection) {
                        BattleEngine.selectedUnit().findNearestEnemy(GameHud.scratchDims, true, false);
                        if(GameHud.scratchDims[0] < 331776) {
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

    static final void loadResources() {
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.firstLoad) {
                    GameHud.bannerShown=false;
                    GameHud.bannerSrc=new Point2();
                    GameHud.bannerPos=new Point();
                    GameHud.bannerColor=GameHud.colorNormal;
                    GameHud.leftPanel=new SpriteController(0);
                    GameHud.rightPanel=new SpriteController(4);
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
                    GameHud.widgets=new Cursor[4];
                    for(int i=0; i < 4; ++i) {
                        GameHud.widgets[i]=new Cursor(i);
                    }
                    GameHud.cursor=new Cursor(5);
                    GameHud.iconPos=new Point();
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
                GameHud.leftPanel.start();
                GameHud.rightPanel.start();
                GameHud.bannerShown=false;
                GameHud.widgetsEnabled=false;
                GameHud.timerRunning=false;
                if(GameHud.infoRect == null) {
                    (GameHud.infoRect=new Rect()).setBounds(GameHud.panelRect.top + 2 * Cache.canvas.getWidth() / 100, GameHud.panelRect.left, GameHud.panelRect.width - (2 * Cache.canvas.getWidth() / 100 << 1), GameHud.panelRect.height);
                    new Rect();
                    GameHud.infoLines=new ByteBuffer[7];
                    for(int j=0; j < 7; ++j) {
                        GameHud.infoLines[j]=new ByteBuffer(32);
                    }
                    GameHud.infoFont=GameStateMachine.bodyFont;
                }
                GameHud.lastSecond=0;
                GameHud.infoLines[3].setLength(0);
                updateInfoText();
                resetState();
                setEnabled(false);
                Cache.checkpoint();
            }
            catch(Exception ex3) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                if(GameHud.drawRect == null) {
                    GameHud.drawRect=new Rect();
                }
                GameHud.menuMode=3;
                GameHud.menuIndex=0;
                GameHud.menuCount=0;
                GameHud.lastMenuItem=-1;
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
                GameHud.menuIcons[0]=Resources.cropImage(sprite, 0, 0, 6, 11);
                GameHud.menuIcons[1]=Resources.cropImage(sprite, 17, 0, 6, 11);
                GameHud.menuIcons[2]=Resources.cropImage(sprite, 7, 0, 11, 6);
                GameHud.menuIcons[3]=Resources.cropImage(sprite, 7, 5, 11, 6);
                Cache.checkpoint();
            }
            catch(Exception ex6) {
                GameStateMachine.loadFailed();
            }
        }
        if(GameStateMachine.tryLoadStep()) {
            try {
                resetRange();
                GameHud.menuBuffer.setLength(0);
                Cache.checkpoint();
            }
            catch(Exception ex7) {
                GameStateMachine.loadFailed();
            }
        }
    }

    static final void updateFrame() {
        if(GameHud.delayTicks > 0 && --GameHud.delayTicks == 0) {
            resetState();
        }
        final int n=(GameState.score + 1000 - 1) / 1000;
        if(GameHud.lastSecond != n || GameHud.infoLines[3].length() == 0) {
            GameHud.lastSecond=n;
            GameHud.infoLines[3].setLength(0);
            final ByteBuffer byteBuffer=GameHud.infoLines[3];
            final int b=n;
            final int b2=n % 60;
            final int b3=b / 60;
            GameHud.timeBuffer.setLength(0);
            if(b3 < 10) {
                GameHud.timeBuffer.append(0);
            }
            GameHud.timeBuffer.append(b3);
            GameHud.timeBuffer.append(":");
            if(b2 < 10) {
                GameHud.timeBuffer.append(0);
            }
            GameHud.timeBuffer.append(b2);
            byteBuffer.append(GameHud.timeBuffer);
        }
        GameHud.leftPanel.update();
        GameHud.rightPanel.update();
        final Actor y=BattleEngine.activeUnit();
        if(GameHud.timerRunning) {
            if(!y.isOffscreen(10)) {
                GameHud.cursor.setActive(false);
                GameHud.timerRunning=false;
            }
        }
        else if(y.isOffscreen(10)) {
            GameHud.cursor.setActive(true);
            GameHud.timerRunning=true;
        }
        if(CameraDirector.mode == 32) {
            GameHud.cursor.setActive(false);
            GameHud.timerRunning=false;
        }
        if(GameHud.timerRunning) {
            toScreenPos(y.pos, GameHud.iconPos);
            int x=GameHud.iconPos.x;
            int b4=GameHud.iconPos.y;
            b4+=7;
            if(x < 9) {
                x=9;
            }
            if(x > GameStateMachine.maxX) {
                x=GameStateMachine.maxX;
            }
            if(b4 < 9) {
                b4=9;
            }
            if(b4 > GameStateMachine.maxY) {
                b4=GameStateMachine.maxY;
            }
            final int angle=GameStateMachine.lookupAngle(GameHud.iconPos.x - x, GameHud.iconPos.y - b4, false);
            GameHud.cursor.setState(angle, y.threatLevel(), x, b4);
        }
        if(GameHud.widgetsEnabled) {
            for(int i=0; i < 4; ++i) {
                if(BattleEngine.sideAssignB[i] == -1) {
                    GameHud.widgets[i].setActive(false);
                }
                else {
                    final Actor ad=BattleEngine.units[BattleEngine.sideAssignB[i]];
                    toScreenPos(ad.pos, GameHud.iconPos);
                    int x2=GameHud.iconPos.x;
                    int b5=GameHud.iconPos.y;
                    b5+=7;
                    if(x2 < 9) {
                        x2=9;
                    }
                    if(x2 > GameStateMachine.maxX) {
                        x2=GameStateMachine.maxX;
                    }
                    if(b5 < 9) {
                        b5=9;
                    }
                    if(b5 > GameStateMachine.maxY) {
                        b5=GameStateMachine.maxY;
                    }
                    final int angle2=GameStateMachine.lookupAngle(GameHud.iconPos.x - x2, GameHud.iconPos.y - b5, false);
                    GameHud.widgets[i].setState(angle2, ad.threatLevel(), x2, b5);
                }
            }
        }
        if(GameHud.menuMode != 3) {
            BattleEngine.timeoutTicks=10;
            if(GameHud.menuMode == 0) {
                GameHud.menuSlots[0]+=33;
                if(GameHud.menuSlots[0] > 127) {
                    GameHud.menuSlots[0]=127;
                    GameHud.menuMode=1;
                }
            }
            else if(GameHud.menuMode == 2) {
                GameHud.menuSlots[0]-=33;
                if(GameHud.menuSlots[0] < 0) {
                    clearSelection();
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

    static final void setEnabled(final boolean b) {
        for(int i=0; i < 4; ++i) {
            GameHud.widgets[i].setActive(b);
        }
        GameHud.widgetsEnabled=b;
    }

    static final void drawWidgets(final GraphicsWrapper graphics) {
        for(int i=0; i < 4; ++i) {
            GameHud.widgets[i].paint(graphics);
        }
    }

    static final void drawTimer(final GraphicsWrapper graphics) {
        GameHud.cursor.paint(graphics);
    }

    static final void setFlag(final boolean b) {
        GameHud.leftPanel.active=b;
        GameHud.rightPanel.active=b;
    }

    static final void startBanner(final int n, final int n2, final int n3) {
        if(n3 == 0) {
            GameHud.bannerColor=GameHud.colorNormal;
        }
        else if(n3 == 1) {
            GameHud.bannerColor=GameHud.colorWarn;
        }
        else {
            GameHud.bannerColor=GameHud.colorAlert;
        }
        final Point2 bannerSrc = GameHud.bannerSrc;
        bannerSrc.angle=0;
        bannerSrc.y=0;
        bannerSrc.x=0;
        bannerSrc.x+=n;
        bannerSrc.angle+=n2;
        GameHud.bannerShown=true;
    }

    static final void hideBanner() {
        GameHud.bannerShown=false;
    }

    static final void resetState() {
        GameHud.overlayActive=false;
        GameHud.delayTicks=0;
        Game.textBuffer.setLength(0);
    }

    static final void showMessage(final int ticks) {
        GameHud.overlayActive=true;
        GameHud.delayTicks=ticks;
        final Rect rect=new Rect();
        rect.setBounds(GameHud.mapRect.top + 5, GameHud.mapRect.left + 20, GameHud.mapRect.width - 10, GameHud.mapRect.height - 40);
        Game.openList(BattleEngine.currentScreen, rect, 1);
    }

}
