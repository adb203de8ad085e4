package unnamed;

/**
 * Moves the flight point shown by the ball and shadow sprites through passes, shots, deflections
 * and bounces, and hands control back to the units when a flight ends.
 *
 * <p>This class is a procedural state machine:
 * <ul>
 *   <li>{@link #setMode(int)} selects the current flight mode (0 while idle).</li>
 *   <li>{@link #update()} advances the flight each frame and decides when to keep moving,
 *       switch modes, or return control to gameplay.</li>
 * </ul>
 *
 * <p>The decisions are based on simple distance thresholds and randomized parameters,
 * not on an explicit AI.
 */
public final class CameraDirector {

    /** Current flight mode; 0 while idle. */
    static int mode;

    /** Index of the unit the flight is aimed at, or -1. */
    static int targetIndex;

    // Planned landing point.
    static int targetX;
    static int targetY;

    // Frame count taken when the last flight ended.
    static int seed;

    // Zoom value of the current flight: 256 is normal, smaller values are used while a unit is tracked.
    private static int zoom;

    /** Set once the tracked unit has come into range during the current flight. */
    private static boolean locked;

    // Small countdown timers used by tracking.
    private static int countdown;
    private static int sweepDelay;

    // Point object that backs the position.
    static Point2 zero;

    // Current position (world units).
    static Point2 position;

    // Current velocity (world units per tick).
    private static Point2 velocity;

    // Remaining travel steps while following a moving unit.
    private static int stepsLeft;

    // Scratch buffer passed to findNearestEnemy.
    private static int[] scratch = new int[1];

    /** Frame timer; while it is non-zero no unit can pick up the ball. */
    private static int cooldown;

    // Sprites shown for the flight.
    private static Camera shadowSprite; // ball shadow sprite
    private static Camera sprite;

    // Sprite sheets. Loaded lazily on first init.
    private static GameImage[] frames;

    static final boolean initialize() {
        if(frames == null) {
            zero = new Point2();
            velocity = new Point2();

            frames = new GameImage[3];

            // Three sheets are built from resource 38 with different offsets into the data of resource 36.
            byte b[];
            b = new byte[Resources.sizeOf(36)];
            Resources.readBytes(36, b, 0);
            frames[0] = Resources.loadPngPalette(38, b, 0);
            frames[1] = Resources.loadPngPalette(38, b, 48);
            frames[2] = Resources.loadPngPalette(38, b, 96);

            // Frame layout is 8x8; origin points at frame center.
            sprite = new Camera(frames[0]);
            sprite.offset = zero;
            sprite.bounds.setBounds(0, 0, 8, 8);
            sprite.origin.move(4, 4, true);

            shadowSprite = new Camera(frames[0]);
            shadowSprite.bounds.setBounds(32, 0, 8, 8);
            shadowSprite.origin.move(4, 4, true);
            shadowSprite.dirty = true;
        }

        // Reset to a clean state.
        mode = 512;
        targetIndex = -1;
        zoom = 256;
        locked = false;

        targetY = targetX = 0;
        seed = 0;
        stepsLeft = 0;
        sweepDelay = countdown = 0;
        cooldown = 0;

        position = zero;
        position.x = position.y = position.angle = 0;
        velocity.x = velocity.y = velocity.angle = 0;
        sprite.visible = shadowSprite.visible = false;
        return true;
    }

    static final void update() {
        // Nothing moves while a selection is open or a turn step is running.
        if (!BattleEngine.hasSelection && BattleEngine.turnStep == 0) {
            // Per-mode tick.
            switch (mode) {
                case 1:
                case 64:
                case 128: {
                    applyVelocity();

                    if (cooldown != 0 || !BattleEngine.isIdle()) {
                        break;
                    }

                    // Look for the closest idle unit that can reach the ball at its current height.
                    int index = -1;
                    int foundDist = 0;
                    for (int i = 0; i < 22; i++) {
                        Actor u;
                        int hdist;
                        if ((u = BattleEngine.units[i]).moveState == 0
                                && (hdist = GameStateMachine.distanceSquared(position.x, position.angle, u.pos.x, u.pos.angle)) <= 36864
                                && (hdist < foundDist || index == -1) && position.y <= u.pos.y + 576 && u.isInBounds()) {
                            index = i;
                            foundDist = hdist;
                        }
                    }

                    if (index == -1) {
                        break;
                    }

                    Actor u = BattleEngine.units[index];
                    if (BattleEngine.blockerIndex != -1 && u.team == BattleEngine.sideIndex) {
                        setMode(512);
                        BattleEngine.setCamera(3, position.x, position.angle);
                        break;
                    }
                    if (GameState.timeLeft == 2 && u.team != BattleEngine.sideIndex) {
                        setMode(512);
                        BattleEngine.setCamera(3, position.x, position.angle);
                        break;
                    }

                    if (BattleEngine.kickerIndex != -1) {
                        BattleEngine.rusherIndex = index;
                        BattleEngine.sackCount = u.pos.angle;
                        if (u.team != GameState.mode) {
                            BattleEngine.resultFlag = true;
                        }
                    }

                    if (BattleEngine.playResult == 1 || BattleEngine.blockerIndex != -1) {
                        BattleEngine.fumbleCount = u.pos.angle;
                        BattleEngine.resultFlag = true;
                    }

                    endAction(u);
                    break;
                }

                case 2: {
                    applyVelocity();
                    if (cooldown != 0 || !BattleEngine.isIdle()) {
                        break;
                    }

                    Actor unit = BattleEngine.units[targetIndex];
                    int dxBall = GameStateMachine.distanceSquared(position.x, position.angle, unit.pos.x, unit.pos.angle);
                    int index = unit.findNearestEnemy(scratch, true, false);
                    Actor enemy = BattleEngine.units[index];
                    int enemyDistSq = GameStateMachine.distanceSquared(position.x, position.angle, enemy.pos.x, enemy.pos.angle);

                    boolean press = false;

                    // Once the ball comes into range, turn the receiver and arm a short delay for the nearest enemy.
                    if (dxBall <= 921600 && dxBall >= 147456 && !locked) {
                        locked = true;
                        countdown = 1;
                        sweepDelay = BattleEngine.randomRange(1, 4);
                    }
                    if (countdown != 0 && --countdown == 0) {
                        unit.faceTarget();
                    }

                    if (enemyDistSq <= 921600 && sweepDelay != 0 && --sweepDelay == 0) {
                        press = true;
                    }

                    if (press && enemy.index != BattleEngine.activeIndex) {
                        enemy.applyInput(4112);
                    }

                    if (dxBall <= 921600 && dxBall <= 16384) {
                        GameHud.hideBanner();

                        if (unit.team == 0) {
                            BattleEngine.setActiveUnit(targetIndex);
                            unit.state = 6;
                        }

                        // Decide what happens when the ball reaches this unit.
                        int action = 0; // 0 none, 1 received, 2 loose ball, 3 intercepted, 4 deflected

                        int pickTarget = -1;
                        unit.pickTarget(Resources.tempPoint);
                        int tx0 = Resources.tempPoint.x;
                        int tx1 = Resources.tempPoint.y;

                        short r = BattleEngine.randomByte();
                        int bonus = 0;
                        if (tx0 != -1) {
                            bonus = 0 + BattleEngine.units[tx0].attackBonus();
                        }
                        if (tx1 != -1) {
                            bonus += BattleEngine.units[tx1].attackBonus();
                        }

                        if (r + bonus <= unit.attackRange()) {
                            action = 1;
                            pickTarget = tx0;
                        } else {
                            if (tx0 != -1 && BattleEngine.randomByte() < BattleEngine.units[tx0].artilleryScore() && !BattleEngine.units[tx0].isShielded()) {
                                action = 4;
                                pickTarget = tx0;
                            }
                            if (action == 0 && tx1 != -1 && BattleEngine.randomByte() < BattleEngine.units[tx1].artilleryScore() && !BattleEngine.units[tx1].isShielded()) {
                                action = 4;
                                pickTarget = tx1;
                            }
                            if (pickTarget != -1 && (action == 4 && GameState.lives != 3 && BattleEngine.randomByte() < 51 || BattleEngine.units[pickTarget].defenseBonus() > 0)) {
                                action = 3;
                            }
                        }

                        if (action == 0) {
                            action = 2;
                        }
                        if (GameState.timeLeft == 2 && action == 3) {
                            action = 4;
                        }

                        switch (action) {
                            case 1:
                                endAction(unit);
                                break;
                            case 2:
                                setMode(16);
                                targetIndex = -1;

                                velocity.x = BattleEngine.randomRange(-150, 150);
                                velocity.y = BattleEngine.randomRange(-75, 64);
                                velocity.angle = BattleEngine.randomRange(-150, -75);

                                cooldown = 10000;
                                break;
                            case 3: {
                                Actor partner = BattleEngine.units[pickTarget];
                                if (!partner.isInBounds()) {
                                    startRecoil(partner);
                                    break;
                                }
                                setMode(0);
                                targetIndex = -1;

                                BattleEngine.refreshUnitModes();
                                BattleEngine.chooseUnit(partner.index);
                                partner.enterCombat();
                                BattleEngine.setSide(partner.team);
                                BattleEngine.updateUnitStates();
                                BattleEngine.resultFlag = true;
                                BattleEngine.setAllUnitMode(5);

                                Resources.loadTextInto(183, Game.textBuffer);
                                GameHud.showMessage(30);
                                Effects.play(33);
                                BattleEngine.lastHolder = partner.index;
                                BattleEngine.turnoverCount++;
                                BattleEngine.turnStep = 40;
                                break;
                            }
                            case 4:
                                startRecoil(BattleEngine.units[pickTarget]);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 4: {
                    applyVelocity();
                    Actor unit = BattleEngine.units[targetIndex];
                    int dx = GameStateMachine.distanceSquared(position.x, position.angle, unit.pos.x, unit.pos.angle);
                    if (dx <= 36864) {
                        endAction(unit);
                    }
                    break;
                }
                case 8: {
                    // Keep chasing the moving target unit.
                    Actor unit = getTargetEntity();
                    if (unit == null) {
                        break;
                    }

                    int nx = unit.pos.x - position.x;
                    int nz = unit.pos.angle - position.angle;

                    position.y += velocity.y - 6;
                    velocity.y -= 12;
                    position.x += nx / stepsLeft;
                    position.angle += nz / stepsLeft;

                    if (--stepsLeft == 0) {
                        endAction(BattleEngine.units[targetIndex]);
                    }
                    break;
                }
                case 16: {
                    applyVelocity();
                    break;
                }
                case 32: {
                    // Wait until the ball reaches the first unit of the other side, then kick it off.
                    Actor unit = BattleEngine.units[(GameState.mode ^ 1) * 11];
                    int dx = GameStateMachine.distanceSquared(position.x, position.angle, unit.pos.x, unit.pos.angle);
                    if (dx <= 36864) {
                        BattleEngine.tacklerIndex = unit.index;

                        boolean playerAttack = BattleEngine.isPlayerOneTurn();
                        BattleEngine.refreshUnitModes();
                        BattleEngine.setSelection(-1);
                        unit.state = 6;
                        unit.pos.x = position.x;
                        unit.pos.y = 0;
                        unit.pos.angle = position.angle;

                        int x;
                        int y;
                        int step;
                        if (playerAttack) {
                            int randOffset = 0 - BattleEngine.randomRange(0, 5) * 192;
                            if (BattleEngine.sideIndex == 0) {
                                BattleEngine.setActiveUnit(10);
                            } else {
                                BattleEngine.setActiveUnit(0);
                            }

                            if ((x = 1920 + (randOffset / 192 << 6)) < 0) {
                                x = 0;
                            } else if (x > 4800) {
                                x = 4800;
                            }
                            if ((y = randOffset + 1920) < -2880) {
                                y = -2880;
                            }
                            step = 128;
                            targetIndex = -1;

                            // Re-apply each unit's own position, except for the active unit.
                            for (int loop = GameState.mode * 11; loop != GameState.mode * 11 + 11; loop++) {
                                if (BattleEngine.activeIndex != loop) {
                                    int px = BattleEngine.units[loop].pos.x;
                                    int pz = BattleEngine.units[loop].pos.angle;
                                    BattleEngine.units[loop].setPosition(px, pz);
                                }
                            }
                        } else {
                            y = -(BattleEngine.randomRange(43, 50) * 192);
                            if (GameState.coins == 5760) {
                                y += 1920;
                            }
                            if (y > -2880) {
                                y = -2880;
                            }
                            int sideBias = 0;
                            if ((unit.flags & 0x100000) != 0) {
                                sideBias = -4160;
                            } else if ((unit.flags & 0x80000) != 0) {
                                sideBias = 4160;
                            }
                            x = sideBias + BattleEngine.randomRange(0, (12 - unit.stats.height) * 192 / 2) * (BattleEngine.randomBool() ? -1 : 1);
                            step = 192;
                            targetIndex = (BattleEngine.sideIndex ^ 1) * 11;
                            if (BattleEngine.sideIndex == 1) {
                                BattleEngine.setActiveUnit(targetIndex);
                            } else {
                                BattleEngine.setActiveUnit(0);
                            }
                            BattleEngine.activeUnit().state = 6;
                        }

                        int d = Math.abs(y - position.angle);
                        int steps = d / step;
                        velocity.x = (x - position.x) / steps;
                        velocity.y = (-steps * -12) / 2;
                        velocity.angle = (y - position.angle) / steps;
                        if ((cooldown = steps - (playerAttack ? 5 : 0)) < 1) {
                            cooldown = 1;
                        }
                        targetX = x;
                        targetY = y;

                        GameHud.startBanner(x, y, 0);
                        setMode(64);
                        shakeCamera();
                    }
                    break;
                }
                case 256:
                case 512: {
                    // Straight-line motion without a target.
                    applyVelocity();
                    break;
                }
                default: {
                    return;
                }
            }

            // Pick the sprite sheet and frame from the mode and the velocity.
            int animRow = 0;
            int img = 0;
            int ix = velocity.x * velocity.x;
            int iy = velocity.y * velocity.y;
            int iz = velocity.angle * velocity.angle;
            if (mode == 2) {
                if (zoom <= 50) {
                    img = 2;
                } else if (zoom <= 204) {
                    img = 1;
                }
            }
            if (mode == 32) {
                img = 0;
                animRow = 1;
            } else if (mode != 16 && mode != 512 && (mode != 2 || zoom > 50)) {
                if (iz >= (ix << 4)) {
                    animRow = 1;
                } else if (velocity.angle > 0 && iz * 3 > ix) {
                    animRow = velocity.x > 0 ? 0 : 2;
                } else if (iy < 48 * 48) {
                    animRow = 3;
                } else if (velocity.x > 0) {
                    animRow = velocity.y > 0 ? 2 : 0;
                } else {
                    animRow = velocity.y > 0 ? 0 : 2;
                }
            } else if (velocity.x != 0 || velocity.y != 0 || velocity.angle != 0) {
                // Loose or free flight shows a random frame.
                animRow = BattleEngine.randomRange(0, 3);
            }

            sprite.image = frames[img];
            sprite.bounds.move(animRow << 3, 0, true); // update the strip frame
            shadowSprite.offset.x = position.x;
            shadowSprite.offset.y = 0;
            shadowSprite.offset.angle = position.angle;
        }
    }

    /**
     * Starts a pass from one unit towards where another unit is predicted to be.
     *
     * <p>The landing point is predicted from the receiver's motion and capped to the passer's reach.
     */
    static final void focusOnEntity(int ballActorIdx, int attackActorIdx) {
        if (ballActorIdx >= 22 || attackActorIdx >= 22) {
            return;
        }

        Actor ball = BattleEngine.units[ballActorIdx];
        Actor attack = BattleEngine.units[attackActorIdx];
        position.x = ball.pos.x;
        position.y = ball.pos.y + 320;
        position.angle = ball.pos.angle;

        BattleEngine.ballCarrier = attackActorIdx;
        zoom = ball.coverScore();
        attack.lastCommand = attack.attackRange();

        // Using the receiver's velocity, predict where the ball should land.
        int ballSpeed = GameStateMachine.distanceSquared(ball.pos.x, ball.pos.angle, attack.pos.x, attack.pos.angle);
        int rayLen = GameStateMachine.lookupSine(ballSpeed);
        int steps = rayLen / 256;
        int vx = attack.moveSpeed();

        int tx = attack.vel.x * vx >> 8;
        int tz = attack.vel.angle * vx >> 8;

        rayLen = GameStateMachine.lookupSine(GameStateMachine.distanceSquared(ball.pos.x, ball.pos.angle, attack.pos.x + steps * tx, attack.pos.angle + steps * tz));
        if (rayLen < 256) {
            steps = 1;
        } else {
            steps = rayLen / 256;
        }

        // Estimate the receiver's future position with its current motion
        int tax = attack.pos.x + steps * tx;
        int taz = attack.pos.angle + steps * tz;

        if (tax > 5120) {
            tax = attack.pos.x - steps * tx;
        } else if (tax < -5120) {
            tax = attack.pos.x - steps * tx;
        }

        if (taz < -11520) {
            taz = -11520 - (steps * tz);
        }

        if (rayLen > ball.attackRange()) {
            // Cap the predicted position to the passer's reach
            tax = ball.pos.x + (tax - ball.pos.x) * ball.attackRange() / rayLen;
            taz = ball.pos.angle + (taz - ball.pos.angle) * ball.attackRange() / rayLen;

            steps = GameStateMachine.lookupSine(GameStateMachine.distanceSquared(ball.pos.x, ball.pos.angle, tax, taz)) / 256;
        }
        targetX = tax;
        targetY = taz;

        velocity.x = (tax - position.x) / steps;
        velocity.y = 320 / steps - -12 * (steps / 2);
        velocity.angle = (taz - position.angle) / steps;
        cooldown = steps >> 1;
        locked = false;
        countdown = 0;
        sweepDelay = 0;
        GameHud.startBanner(tax, taz, attack.threatLevel());
        setMode(2);
        targetIndex = attackActorIdx;
    }

    static final void startTrackingEntity(int idx) {
        Actor lft = BattleEngine.units[idx];

        setMode(4);
        targetIndex = idx;

        int steps = (lft.pos.angle - position.angle << 8) / 156;
        position.y = 0;
        velocity.x = 0;
        velocity.y = 16777216 / steps - (steps * -12 >> 1) >> 8;
        velocity.angle = 156;
    }

    /**
     * Starts a flight from one unit that follows another, moving unit until it is reached.
     */
    static final void startPursuit(int actorB, int actorA) {
        if(!BattleEngine.isIdle()) {
            return;
        }

        BattleEngine.setSelection(-1);
        if (GameState.mode == 0) {
            BattleEngine.setActiveUnit(-1);
        }
        setMode(8);
        targetIndex = actorA;

        Actor b = BattleEngine.units[actorB];
        Actor a = BattleEngine.units[actorA];

        // b is the starting unit, a the unit being followed
        position.x = b.pos.x;
        position.y = b.pos.y + 256;
        position.angle = b.pos.angle;

        int dx = GameStateMachine.distanceSquared(b.pos.x, b.pos.angle, a.pos.x, a.pos.angle);
        dx = GameStateMachine.lookupSine(dx);
        int sAB = dx / 196;

        dx = GameStateMachine.distanceSquared(b.pos.x, b.pos.angle, a.pos.x + sAB * a.vel.x, a.pos.angle + sAB * a.vel.angle);
        dx = GameStateMachine.lookupSine(dx);
        int sAB2 = Math.max(1, dx / 196); // intercept scale

        int ax3 = a.pos.x + sAB2 * a.vel.x;
        int az3 = a.pos.angle + sAB2 * a.vel.angle;

        velocity.x = (ax3 - position.x) / sAB2;
        velocity.y = (0) / sAB2 - ((sAB2 / 2) * -12);
        velocity.angle = (az3 - position.angle) / sAB2;
        stepsLeft = sAB2;
    }

    /**
     * Starts a short flight from a single unit in a random direction.
     */
    static final void startFollowing(int actorA) {
        Actor self = BattleEngine.units[actorA];

        BattleEngine.setSelection(-1);

        position.x = self.pos.x;
        position.y = self.pos.y + 320;
        position.angle = self.pos.angle;

        setMode(1);
        BattleEngine.resetUnitStates(6);

        cooldown = 10;
        BattleEngine.turnStep = 40;

        int dir = BattleEngine.randomByte() & 7; // direction index
        int speed = BattleEngine.randomRange(55, 105);

        velocity.x = GameStateMachine.colorTable[dir] * speed >> 8;
        velocity.y = 0;
        velocity.angle = GameStateMachine.indexTable[dir] * speed >> 8;
    }

    /**
     * Starts a kick from the selected unit, either deep or off to one side.
     *
     * <p>Uses a random roll and random ranges so the kick is not always the same.
     */
    static final void startOverview() {
        boolean deep = true;
        int endx = 0;
        int endz = 67 + GameState.coins / 192;
        int x = BattleEngine.randomRange(0, 255);
        if(endz > 50) {
            if(x < 192) {
                deep = false;
            }
        } else if(endz > 45) {
            if(x < 128) {
                deep = false;
            }
        } else if(endz > 40 && x < 65) {
            deep = false;
        }

        endz = BattleEngine.randomRange(-(BattleEngine.unitHeight(BattleEngine.sideIndex) + 2) * 192, -(BattleEngine.unitHeight(BattleEngine.sideIndex) - 2) * 192) + GameState.coins - 1920;

        if (deep) {
            endz -= 960;
        } else {
            endx = 1920 * (BattleEngine.randomBool() ? 1 : -1); // toss to side
        }

        Actor a = BattleEngine.selectedUnit();
        BattleEngine.refreshUnitModes();
        BattleEngine.setSelection(-1);
        setMode(256);
        a.state = 6;

        position.x = a.pos.x;
        position.y = 0;
        position.angle = a.pos.angle;

        // Calculate travel pace as well.
        int pace = BattleEngine.randomRange(192, 256);
        int d = Math.abs(endz - position.angle);
        int steps = d / pace;
        velocity.x = (endx - position.x) / steps;
        velocity.y = (-steps * -12) / 2;
        velocity.angle = (endz - position.angle) / steps;
        cooldown = steps;
    }

    /**
     * Starts a long kick from the given unit with a randomized path.
     */
    static final void startLeadView(Actor actor) {
        BattleEngine.tacklerIndex = BattleEngine.blockerIndex = actor.index;

        int endz = position.angle - BattleEngine.randomRange(35, 45) * 192;
        int endx = 0;
        if ((actor.flags & 0x100000) != 0) {
            endx = -4160;
        } else if ((actor.flags & 0x80000) != 0) {
            endx = 4160;
        }

        BattleEngine.refreshUnitModes();
        BattleEngine.setSelection(-1);
        setMode(128);
        actor.state = 6;

        position.x = actor.pos.x;
        position.y = 0;
        position.angle = actor.pos.angle;

        // Calculate travel pace as well.
        endx += BattleEngine.randomRange(0, ((12 - actor.stats.height) * 192) / 2) * (BattleEngine.randomBool() ? -1 : 1);
        int pace = BattleEngine.randomRange(128, 192);
        int d = Math.abs(endz - position.angle);
        int steps = d / pace;
        velocity.x = (endx - position.x) / steps;
        velocity.y = -steps * -12 >> 1;
        velocity.angle = (endz - position.angle) / steps;
        cooldown = steps;

        BattleEngine.setAllUnitMode(6);

        targetX = endx;
        targetY = endz;
        targetIndex = -1;
        int index = BattleEngine.sideIndex ^ 1;
        if (BattleEngine.isPlayerFormation(BattleEngine.currentFormation())) {
            targetIndex = (index * 11) + 11 - 1;
            if (BattleEngine.sideIndex == 1) {
                BattleEngine.setActiveUnit(targetIndex);
                BattleEngine.activeUnit().state = 6;
            }
        }

        shakeCamera();
    }

    static final void reset() {
        setMode(512);
        shadowSprite.visible = sprite.visible = false;
        targetIndex = -1;
    }

    static final void setMode(int v) {
        mode = v;
        shadowSprite.visible = sprite.visible = v != 0;
    }

    static final Actor getTargetEntity() {
        switch (mode) {
            case 2:
            case 4:
            case 8: {
                return BattleEngine.units[targetIndex];
            }
        }
        return null;
    }

    static final int getZoomValue() {
        if (mode == 2) {
            return zoom;
        }
        return 256;
    }

    static final int getScaleFactor() {
        if (getZoomValue() >= 256) {
            return 256;
        } else if (getZoomValue() > 204) {
            return 281;
        } else if (getZoomValue() > 127) {
            return 307;
        }
        return 333;
    }

    /**
     * Integrate motion and apply per-mode physics adjustments.
     *
     * <p>Handles gravity, leaving the field, and bounces on the ground.
     */
    private static void applyVelocity() {
        if (cooldown != 0) {
            cooldown--;
        }
        if (!(velocity.x != 0 || velocity.y != 0 || velocity.angle != 0 || position.y != 0)) {
            return;
        }

        // Keep the previous position.
        Point2 xyz = Resources.tempVector;
        int dx;
        int dy;
        int dz;
        int dw;

        xyz.x = position.x;
        xyz.y = position.y;
        xyz.angle = position.angle;

        dx = velocity.x;
        dy = velocity.y - 6;
        dz = velocity.angle;
        dw = -12;

        // Scale the step while the countdown is active
        if (BattleEngine.countdownActive) {
            dx = dx * BattleEngine.countdownLimit / 100;
            dy = dy * BattleEngine.countdownLimit / 100;
            dz = dz * BattleEngine.countdownLimit / 100;
            dw = (-12 * BattleEngine.countdownLimit) / 100;
        }

        position.x += dx;
        position.y += dy;
        position.angle += dz;
        velocity.y += dw;

        // A low kick can be blocked by a shielded unit of the other side close to the ball.
        if (BattleEngine.isIdle() && (mode == 256 || mode == 128) && position.y < 640) {
            int ty = (GameState.mode ^ 1) * 11;
            int end = ty + 11;
            for (; ty < end; ty++) {
                if (BattleEngine.units[ty].isShielded() && BattleEngine.units[ty].distSqToPlayer() < 409600) {
                    if (GameState.mode == 1) {
                        BattleEngine.setActiveUnit(ty);
                    }

                    setMode(1);
                    velocity.x = BattleEngine.randomRange(-175, 175);
                    velocity.y = 100;
                    velocity.angle = BattleEngine.randomRange(-175, 175);

                    BattleEngine.resetUnitStates(6);
                    BattleEngine.setAllUnitMode(6);

                    cooldown = 50;
                    break;
                }
            }
        }

        // The ball has left the field.
        if (BattleEngine.isIdle() && mode != 512 && (position.x > 5120 || position.x < -5120 || position.angle > 11520 || position.angle < -11520)) {

            int next = 6;

            switch (mode) {
                case 1: {
                    if (position.angle <= 9600 && position.angle >= -9600) {
                        next = 2;
                        if ((BattleEngine.formations[BattleEngine.sideIndex].originY & 2) != 0) {
                            BattleEngine.turnoverCount++;
                        }
                    } else {
                        boolean f = ((GameState.mode == BattleEngine.sideIndex ? 0 : 1) == (position.angle > 0 ? 0 : 1));
                        if (f) {
                            next = (BattleEngine.playResult != 1) ? 5 : 9;
                        } else {
                            next = 9;
                            if ((BattleEngine.formations[BattleEngine.sideIndex].originY & 2) != 0) {
                                BattleEngine.turnoverCount++;
                            }
                        }
                    }
                    break;
                }
                case 64:
                    GameHud.hideBanner();
                    if (position.angle < -9600) {
                        next = 9;
                    } else {
                        next = 2;
                    }
                    break;
                case 128:
                    GameHud.hideBanner();
                    BattleEngine.setSide(GameState.mode ^ 1);
                    BattleEngine.updateUnitStates();
                    BattleEngine.turnoverCount++;
                    if (position.angle < -9600) {
                        next = 9;
                    } else {
                        next = 2;
                    }
                    break;
                case 256:
                    // Checked against the previous position.
                    if (xyz.y >= 640 && xyz.x >= -592 && xyz.x <= 592) {
                        next = 7;
                    } else {
                        next = 8;
                    }
                    break;
                default:
                    break;
            }

            if (mode != 2) {
                BattleEngine.setCamera(next, position.x, position.angle);
            }
        }

        // Check if we've fallen below the ground...
        if(position.y < 0) {
            position.y = 0;

            // Kicks bounce differently from other flights.
            boolean kicked = (mode == 128 || mode == 64 || mode == 256);
            if (mode == 256 && BattleEngine.isIdle()) {
                BattleEngine.setCamera(8, position.x, position.angle);
            }

            switch (mode) {
                case 1:
                case 256:
                case 512:
                    break;
                case 2:
                    GameHud.hideBanner();
                case 16:
                    BattleEngine.setCamera(6, position.x, position.angle);
                case 4:
                case 64:
                case 128:
                    setMode(1);
                    break;
                default:
                    return; // Bouncing doesn't occur in other modes
            }

            // Reverse the Y back for bounce and slow it down...
            int u = BattleEngine.randomRange(45, 125);
            velocity.x = velocity.x * u / 100;
            u = BattleEngine.randomRange(-45, -20);

            velocity.y = velocity.y * u / 100;
            u = BattleEngine.randomRange(45, 125);
            velocity.angle = velocity.angle * u / 100;

            if (kicked) {
                switch (BattleEngine.randomRange(0, 7)) {
                    case 0: {
                        velocity.angle = -velocity.angle;
                        velocity.angle /= 5;
                        break;
                    }
                    case 1: {
                        velocity.angle /= 5;
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        velocity.angle /= 3;
                        break;
                    }
                    default:
                        break;
                }

                switch (BattleEngine.randomRange(0, 3)) {
                    case 1:
                    case 2: {
                        velocity.x /= 3;
                        break;
                    }
                    case 3: {
                        velocity.x = -velocity.x;
                        velocity.x /= 5;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Randomly sometimes flip the horizontal travel
                if (BattleEngine.randomBool()) {
                    velocity.x = -velocity.x;
                    velocity.x /= 3;
                }

                if (BattleEngine.randomBool()) {
                    velocity.angle = -velocity.angle;
                    velocity.angle /= 3;
                }
            }

            // Make the bouncing stop faster when the traveling is low
            if(Math.abs(velocity.x) < 5) { velocity.x = 0; }
            if(Math.abs(velocity.y) < 5) { velocity.y = 0; }
            if(Math.abs(velocity.angle) < 5) { velocity.angle = 0; }

            GameHud.hideBanner();
        }
    }

    private static void endAction(Actor entity) {
        int check = mode;
        if (BattleEngine.playResult != 1 && (check == 1 || check == 128)
                && entity.team != GameState.mode && !BattleEngine.isPlayerOneTurn()) {
            BattleEngine.turnoverCount++;
        }

        // Give the ball to the unit.
        BattleEngine.chooseUnit(entity.index);
        entity.enterCombat();
        if (check != 4) {
            BattleEngine.refreshUnitModes();
        }

        setMode(0);
        targetIndex = -1;

        if (check == 1 || check == 64 || check == 128) {
            BattleEngine.updateUnitStates();
            BattleEngine.setAllUnitMode(8);
            GameHud.hideBanner();
        }

        if (BattleEngine.isPlayerOneTurn() && entity.team == BattleEngine.units[BattleEngine.tacklerIndex].team && position.angle > 1920 && BattleEngine.turnoverCount == 0) {
            BattleEngine.setCamera(2, position.x, -position.angle);
            return;
        }

        if (check == 2) {
            Effects.play(31);
        }

        if ((check == 2 || check == 8) && !entity.isInBounds()) {
            BattleEngine.setCamera(6, entity.pos.x, entity.pos.angle);
        }

        if (check == 2) {
            BattleEngine.lastHolder = entity.index;
        }

        seed = FootballGame.getFrameCount();

        if (BattleEngine.playResult == 1) {
            BattleEngine.timerRunning = true;
        }
    }

    // Deflect the ball off the given unit in a random direction
    private static void startRecoil(Actor entity) {
        setMode(16);
        targetIndex = -1;

        velocity.x = BattleEngine.randomRange(-150, 150);
        velocity.y = BattleEngine.randomRange(-75, 64);
        velocity.angle = BattleEngine.randomRange(75, 150);
        BattleEngine.passTarget = entity.index;
        cooldown = 10000;
    }

    // Move the target unit near the landing point, then show the banner and play the sound
    private static void shakeCamera() {
        if (targetIndex != -1) {
            Actor unit = BattleEngine.units[targetIndex];
            int x = targetX;
            int y = targetY;
            int px;
            int pz;
            if (x < 0) {
                px = x + BattleEngine.randomRange(864, 864);
                pz = y + BattleEngine.randomRange(864, 864);
            } else {
                px = x + BattleEngine.randomRange(-864, 864);
                pz = y + BattleEngine.randomRange(-864, 864);
            }
            if (px < -5120) {
                px = -4800;
            }
            if (px > 5120) {
                px = 4800;
            }
            if (pz < -11520) {
                pz = -11200;
            }
            if (pz > 11520) {
                pz = 11200;
            }
            unit.setPosition(px, pz);
        }

        GameHud.startBanner(targetX, targetY, 0);
        Effects.play(31);
    }
}
