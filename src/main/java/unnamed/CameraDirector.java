/*
 * Flies a single ball point through passes, snaps, pitches, loose balls, deflections, kickoffs,
 * field goals and punts, and gives it to a unit when a flight ends. All state is static and
 * shared. initialize() must run first, because it creates the point, the velocity and the two
 * sprites. Each start method sets ballPos, velocity, cooldown, landing data, receiverIndex and a
 * flightMode value. update() runs once per frame: it does the mode's work, usually through
 * applyVelocity() (gravity, leaving the field, bounces), then picks the sprite frame. A flight
 * ends in giveBallTo(), which sets mode 0, or in a BattleEngine.setPlayEnd call.
 */
package unnamed;

/**
 * Moves the flight point shown by the ball and shadow sprites through passes, shots, deflections
 * and bounces, and hands control back to the units when a flight ends.
 *
 * <p>This class is a procedural state machine:
 * <ul>
 *   <li>{@link #setFlightMode(int)} selects the current flight mode (0 while idle).</li>
 *   <li>{@link #update()} advances the flight each frame and decides when to keep moving,
 *       switch modes, or return control to gameplay.</li>
 * </ul>
 *
 * <p>The decisions are based on simple distance thresholds and randomized parameters,
 * not on an explicit AI.
 */
public final class CameraDirector {

    /** Current flight mode; 0 while idle. */
    static int flightMode;

    /** Index of the unit the flight is aimed at, or -1. */
    static int receiverIndex;

    // Planned landing point.
    static int landingX;
    static int landingZ;

    // Frame count taken when the last flight ended.
    static int lastCatchFrame;

    // Throw quality of the current flight: 256 is normal, smaller values are used while a unit is tracked.
    private static int throwQuality;

    /** Set once the tracked unit has come into range during the current flight. */
    private static boolean locked;

    // Small countdown timers used by tracking.
    private static int turnDelay;
    private static int defenderDelay;

    // Point object that backs the position.
    static Point2 ballPoint;

    // Current position (world units).
    static Point2 ballPos;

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
    /**
     * The ball sprite's worldPos is the same Point2 as ballPoint, so moving ballPos moves the
     * sprite. update() copies the ball's x and z into the shadow each frame and sets its height to
     * 0.
     */
    private static Camera ballSprite;

    // Sprite sheets. Loaded lazily on first init.
    private static GameImage[] frames;

    /**
     * Shared objects are built only on the first call, while frames is still null. Every call then
     * resets the flight to mode 512 at the origin, with zero velocity and hidden sprites. The
     * method always returns true.
     */
    static final boolean initialize() {
        if(frames == null) {
            ballPoint = new Point2();
            velocity = new Point2();

            frames = new GameImage[3];

            // Three sheets are built from resource 38 with different offsets into the data of resource 36.
            byte b[];
            // All of resource 36 is read into b. Each of the three sheets takes its palette data
            // from b at a different offset, 48 bytes apart.
            b = new byte[Resources.sizeOf(36)];
            Resources.readBytes(36, b, 0);
            frames[0] = Resources.loadPngPalette(38, b, 0);
            frames[1] = Resources.loadPngPalette(38, b, 48);
            frames[2] = Resources.loadPngPalette(38, b, 96);

            // Frame layout is 8x8; origin points at frame center.
            ballSprite = new Camera(frames[0]);
            ballSprite.worldPos = ballPoint;
            // Each frame is an 8-pixel-wide cell in the strip. update() moves this rectangle to x
            // = animRow * 8 (0 to 24 for rows 0 to 3). The shadow's cell at x 32 lies just past
            // those four frames.
            ballSprite.bounds.setBounds(0, 0, 8, 8);
            ballSprite.origin.move(4, 4, true);

            shadowSprite = new Camera(frames[0]);
            shadowSprite.bounds.setBounds(32, 0, 8, 8);
            shadowSprite.origin.move(4, 4, true);
            shadowSprite.underlay = true;
        }

        // Reset to a clean state.
        flightMode = 512;
        receiverIndex = -1;
        throwQuality = 256;
        locked = false;

        landingZ = landingX = 0;
        lastCatchFrame = 0;
        stepsLeft = 0;
        defenderDelay = turnDelay = 0;
        cooldown = 0;

        ballPos = ballPoint;
        ballPos.x = ballPos.y = ballPos.z = 0;
        velocity.x = velocity.y = velocity.z = 0;
        ballSprite.visible = shadowSprite.visible = false;
        return true;
    }

    /**
     * Nothing runs while a unit carries the ball or freezeTicks is non-zero. Any mode not listed,
     * including 0, returns before the sprite update, so an idle ball keeps its last frame.
     */
    static final void update() {
        // Nothing moves while a selection is open or a turn step is running.
        if (!BattleEngine.hasBallCarrier && BattleEngine.freezeTicks == 0) {
            // Per-mode tick.
            switch (flightMode) {
                // Modes 1, 64 and 128 share the pickup rule. Once cooldown has reached 0 and play
                // is live, the nearest unit with moveState 0 picks the ball up. It must be within
                // 192 units horizontally (36864 = 192²), at most 576 below the ball, and in
                // bounds.
                case 1:
                case 64:
                case 128: {
                    applyVelocity();

                    if (cooldown != 0 || !BattleEngine.isPlayLive()) {
                        break;
                    }

                    // Look for the closest idle unit that can reach the ball at its current height.
                    int index = -1;
                    int foundDist = 0;
                    for (int i = 0; i < 22; i++) {
                        Actor u;
                        int hdist;
                        if ((u = BattleEngine.units[i]).moveState == 0
                                && (hdist = GameStateMachine.distanceSquared(ballPos.x, ballPos.z, u.pos.x, u.pos.z)) <= 36864
                                && (hdist < foundDist || index == -1) && ballPos.y <= u.pos.y + 576 && u.isInBounds()) {
                            index = i;
                            foundDist = hdist;
                        }
                    }

                    if (index == -1) {
                        break;
                    }

                    Actor u = BattleEngine.units[index];
                    // During a punt, a touch by a unit of sideIndex ends the play with result 3 at
                    // the ball's spot, and the ball stays in mode 512. When playKind is 2, a touch
                    // by the other team does the same.
                    if (BattleEngine.punterIndex != -1 && u.team == BattleEngine.sideIndex) {
                        setFlightMode(512);
                        BattleEngine.setPlayEnd(3, ballPos.x, ballPos.z);
                        break;
                    }
                    if (GameState.playKind == 2 && u.team != BattleEngine.sideIndex) {
                        setFlightMode(512);
                        BattleEngine.setPlayEnd(3, ballPos.x, ballPos.z);
                        break;
                    }

                    // While a fumble is active, the recoverer and its z spot are stored.
                    // touchbackPossible is set only when the recoverer is not on the possession
                    // team.
                    if (BattleEngine.fumblerIndex != -1) {
                        BattleEngine.fumbleRecovererIndex = index;
                        BattleEngine.fumbleRecoverySpotZ = u.pos.z;
                        if (u.team != GameState.possession) {
                            BattleEngine.touchbackPossible = true;
                        }
                    }

                    // For snapPlayKind 1 or any punt, the fielding z is stored and
                    // touchbackPossible is set, whichever team touches the ball.
                    if (BattleEngine.snapPlayKind == 1 || BattleEngine.punterIndex != -1) {
                        BattleEngine.kickFieldedSpotZ = u.pos.z;
                        BattleEngine.touchbackPossible = true;
                    }

                    giveBallTo(u);
                    break;
                }

                // Pass tracking. receiverIndex must be a valid unit, as startPass sets it. Nothing
                // is checked until cooldown, which startPass sets to half the flight, has run out.
                case 2: {
                    applyVelocity();
                    if (cooldown != 0 || !BattleEngine.isPlayLive()) {
                        break;
                    }

                    Actor unit = BattleEngine.units[receiverIndex];
                    int ballDistSq = GameStateMachine.distanceSquared(ballPos.x, ballPos.z, unit.pos.x, unit.pos.z);
                    // The returned index is used directly to read units, so findNearestEnemy must
                    // give a real unit index. scratch is just its work buffer.
                    int nearestIdx = unit.findNearestEnemy(scratch, true, false);
                    Actor enemy = BattleEngine.units[nearestIdx];
                    int enemyDistSq = GameStateMachine.distanceSquared(ballPos.x, ballPos.z, enemy.pos.x, enemy.pos.z);

                    boolean press = false;

                    // Once the ball comes into range, turn the receiver and arm a short delay for the nearest enemy.
                    if (ballDistSq <= 921600 && ballDistSq >= 147456 && !locked) {
                        locked = true;
                        turnDelay = 1;
                        defenderDelay = BattleEngine.randomRange(1, 4);
                    }
                    if (turnDelay != 0 && --turnDelay == 0) {
                        unit.faceTarget();
                    }

                    // defenderDelay counts down only on ticks when the enemy is within 960 units
                    // of the ball. So press is true on exactly one tick, when the count reaches 0.
                    if (enemyDistSq <= 921600 && defenderDelay != 0 && --defenderDelay == 0) {
                        press = true;
                    }

                    // Input 4112 is sent to that enemy unless it is the active unit.
                    if (press && enemy.index != BattleEngine.activeIndex) {
                        enemy.applyInput(4112);
                    }

                    // The 16384 bound (128²) decides here, since it lies inside the 921600 bound.
                    // The catch is resolved once the ball is within 128 units of the receiver.
                    if (ballDistSq <= 921600 && ballDistSq <= 16384) {
                        GameHud.hideLandingMark();

                        if (unit.team == 0) {
                            BattleEngine.setActiveUnit(receiverIndex);
                            unit.state = 6;
                        }

                        // Decide what happens when the ball reaches this unit.
                        int action = 0; // 0 none, 1 received, 2 loose ball, 3 intercepted, 4 deflected

                        int defender = -1;
                        // findNearestCovers writes up to two unit indices into the shared
                        // tempPoint, with -1 meaning none. They are copied at once, before other
                        // code can reuse tempPoint.
                        unit.findNearestCovers(Resources.tempPoint);
                        int firstIdx = Resources.tempPoint.x;
                        int secondIdx = Resources.tempPoint.y;

                        // The catch succeeds if roll plus the covers' bonuses does not exceed the
                        // receiver's rangeRating. Example: roll 100 with bonuses 20 and 10 gives
                        // 130. Against a rangeRating of 140 the ball is received; against 120 it
                        // is not.
                        short roll = BattleEngine.randomByte();
                        int bonus = 0;
                        if (firstIdx != -1) {
                            bonus = 0 + BattleEngine.units[firstIdx].coverBonus();
                        }
                        if (secondIdx != -1) {
                            bonus += BattleEngine.units[secondIdx].coverBonus();
                        }

                        if (roll + bonus <= unit.rangeRating()) {
                            action = 1;
                            defender = firstIdx;
                        } else {
                            // On a miss, the first cover gets a deflection draw against its
                            // deflectChance if it is not shielded. The second cover is tried only
                            // if the first did not deflect.
                            if (firstIdx != -1 && BattleEngine.randomByte() < BattleEngine.units[firstIdx].deflectChance() && !BattleEngine.units[firstIdx].isShielded()) {
                                action = 4;
                                defender = firstIdx;
                            }
                            if (action == 0 && secondIdx != -1 && BattleEngine.randomByte() < BattleEngine.units[secondIdx].deflectChance() && !BattleEngine.units[secondIdx].isShielded()) {
                                action = 4;
                                defender = secondIdx;
                            }
                            // Since && binds tighter than ||, a deflecting cover turns it into an
                            // interception if it has a positive interceptBonus. Without one, it
                            // needs a draw below 51 on any down other than 3. defender is only set
                            // here after a deflection, so a clean miss stays 0.
                            if (defender != -1 && (action == 4 && GameState.down != 3 && BattleEngine.randomByte() < 51 || BattleEngine.units[defender].interceptBonus() > 0)) {
                                action = 3;
                            }
                        }

                        // A miss with no deflection becomes a loose ball (2). In playKind 2 an
                        // interception is reduced to a deflection.
                        if (action == 0) {
                            action = 2;
                        }
                        if (GameState.playKind == 2 && action == 3) {
                            action = 4;
                        }

                        switch (action) {
                            case 1:
                                giveBallTo(unit);
                                break;
                            // The dropped ball flies in mode 16 with a random velocity, moving
                            // toward negative z. cooldown 10000 stops any pickup after it becomes
                            // mode 1 on its first bounce.
                            case 2:
                                setFlightMode(16);
                                receiverIndex = -1;

                                velocity.x = BattleEngine.randomRange(-150, 150);
                                velocity.y = BattleEngine.randomRange(-75, 64);
                                velocity.z = BattleEngine.randomRange(-150, -75);

                                cooldown = 10000;
                                break;
                            // An interceptor out of bounds only deflects the ball. Otherwise it
                            // takes the ball and the side switches. freezeTicks 40 stops update()
                            // from running while it is non-zero.
                            case 3: {
                                Actor interceptor = BattleEngine.units[defender];
                                if (!interceptor.isInBounds()) {
                                    deflectOff(interceptor);
                                    break;
                                }
                                setFlightMode(0);
                                receiverIndex = -1;

                                BattleEngine.refreshUnitModes();
                                BattleEngine.makeBallCarrier(interceptor.index);
                                interceptor.takeBall();
                                BattleEngine.setSide(interceptor.team);
                                BattleEngine.updateUnitStates();
                                BattleEngine.touchbackPossible = true;
                                BattleEngine.setAllUnitMode(5);

                                Resources.loadTextInto(183, Game.textBuffer);
                                GameHud.showMessage(30);
                                Effects.play(33);
                                BattleEngine.catcherIndex = interceptor.index;
                                BattleEngine.turnoverCount++;
                                BattleEngine.freezeTicks = 40;
                                break;
                            }
                            case 4:
                                deflectOff(BattleEngine.units[defender]);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Snap flight: there is no cooldown or live-play check. The ball goes to the
                // receiver once it is within 192 units (36864 = 192²), and no other unit can pick
                // it up.
                case 4: {
                    applyVelocity();
                    Actor unit = BattleEngine.units[receiverIndex];
                    int distSq = GameStateMachine.distanceSquared(ballPos.x, ballPos.z, unit.pos.x, unit.pos.z);
                    if (distSq <= 36864) {
                        giveBallTo(unit);
                    }
                    break;
                }
                // Pitch flight: this skips applyVelocity, so cooldown is not decremented and the
                // ground is not checked. Each tick the ball closes the remaining horizontal gap
                // divided by the steps left. Example: 300 units with 3 steps left moves 100 and
                // then re-aims, so the ball ends on the moving target. startPitch keeps stepsLeft
                // at least 1.
                case 8: {
                    // Keep chasing the moving target unit.
                    Actor unit = getThrowReceiver();
                    if (unit == null) {
                        break;
                    }

                    int nx = unit.pos.x - ballPos.x;
                    int nz = unit.pos.z - ballPos.z;

                    // The height step matches applyVelocity's integration without slow motion:
                    // move by the current speed minus half of the gravity of 12, then apply that
                    // gravity.
                    ballPos.y += velocity.y - 6;
                    velocity.y -= 12;
                    ballPos.x += nx / stepsLeft;
                    ballPos.z += nz / stepsLeft;

                    if (--stepsLeft == 0) {
                        giveBallTo(BattleEngine.units[receiverIndex]);
                    }
                    break;
                }
                case 16: {
                    applyVelocity();
                    break;
                }
                // Kickoff wait: the ball does not move. The first unit of the team without
                // possession, at index (possession ^ 1) * 11, kicks once it is within 192 units.
                // The kick is onside or deep, and the flight continues as mode 64.
                case 32: {
                    // Wait until the ball reaches the first unit of the other side, then kick it off.
                    Actor unit = BattleEngine.units[(GameState.possession ^ 1) * 11];
                    int distSq = GameStateMachine.distanceSquared(ballPos.x, ballPos.z, unit.pos.x, unit.pos.z);
                    if (distSq <= 36864) {
                        BattleEngine.kickerIndex = unit.index;

                        boolean onside = BattleEngine.isOnsideKick();
                        BattleEngine.refreshUnitModes();
                        BattleEngine.setBallCarrier(-1);
                        unit.state = 6;
                        unit.pos.x = ballPos.x;
                        unit.pos.y = 0;
                        unit.pos.z = ballPos.z;

                        int x;
                        int z;
                        int pace;
                        if (onside) {
                            // randOffset is a non-positive multiple of 192. Example: a draw of 2
                            // gives -384, so x = 1920 + (-2 << 6) = 1792 and z = 1536. x is then
                            // clamped to 0..4800 and z to at least -2880.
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
                            if ((z = randOffset + 1920) < -2880) {
                                z = -2880;
                            }
                            pace = 128;
                            receiverIndex = -1;

                            // Re-apply each unit's own position, except for the active unit.
                            for (int loop = GameState.possession * 11; loop != GameState.possession * 11 + 11; loop++) {
                                if (BattleEngine.activeIndex != loop) {
                                    int px = BattleEngine.units[loop].pos.x;
                                    int pz = BattleEngine.units[loop].pos.z;
                                    BattleEngine.units[loop].setPosition(px, pz);
                                }
                            }
                        } else {
                            // For a deep kick, z is 43 to 50 multiples of 192 on the negative
                            // side. Example: 45 gives -8640; with the line of scrimmage at 5760 it
                            // becomes -6720. z is then held at -2880 or below.
                            z = -(BattleEngine.randomRange(43, 50) * 192);
                            if (GameState.lineOfScrimmage == 5760) {
                                z += 1920;
                            }
                            if (z > -2880) {
                                z = -2880;
                            }
                            int sideBias = 0;
                            // Flag bit 0x100000 sets the side offset to -4160, otherwise 0x80000
                            // sets it to +4160. A random spread of up to (12 - routeIndex) * 96
                            // units goes either way. Example: routeIndex 2 allows up to 960.
                            if ((unit.flags & 0x100000) != 0) {
                                sideBias = -4160;
                            } else if ((unit.flags & 0x80000) != 0) {
                                sideBias = 4160;
                            }
                            x = sideBias + BattleEngine.randomRange(0, (12 - unit.formationCell.routeIndex) * 192 / 2) * (BattleEngine.randomBool() ? -1 : 1);
                            pace = 192;
                            receiverIndex = (BattleEngine.sideIndex ^ 1) * 11;
                            if (BattleEngine.sideIndex == 1) {
                                BattleEngine.setActiveUnit(receiverIndex);
                            } else {
                                BattleEngine.setActiveUnit(0);
                            }
                            BattleEngine.activeUnit().state = 6;
                        }

                        // steps = z distance / pace, and vertical speed = 6 * steps. With the
                        // half-gravity step in applyVelocity, the height after n ticks is 6n(steps
                        // - n) above the start. Example: distance 3840 at pace 192 gives 20 steps
                        // and speed 120, so a ball starting at height 0 is back at 0 after 20
                        // ticks.
                        int d = Math.abs(z - ballPos.z);
                        int steps = d / pace;
                        velocity.x = (x - ballPos.x) / steps;
                        velocity.y = (-steps * -12) / 2;
                        velocity.z = (z - ballPos.z) / steps;
                        // Pickup is blocked for the whole flight. An onside kick can be picked up
                        // 5 ticks before landing. The floor of 1 keeps at least one tick of
                        // protection.
                        if ((cooldown = steps - (onside ? 5 : 0)) < 1) {
                            cooldown = 1;
                        }
                        landingX = x;
                        landingZ = z;

                        GameHud.showLandingMark(x, z, 0);
                        setFlightMode(64);
                        markKickLanding();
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
            int iz = velocity.z * velocity.z;
            if (flightMode == 2) {
                if (throwQuality <= 50) {
                    img = 2;
                } else if (throwQuality <= 204) {
                    img = 1;
                }
            }
            if (flightMode == 32) {
                img = 0;
                animRow = 1;
            } else if (flightMode != 16 && flightMode != 512 && (flightMode != 2 || throwQuality > 50)) {
                // Mainly z travel (z² ≥ 16x²) gives row 1. Example: vx 10 and vz 50 give 2500 ≥
                // 1600, so row 1. Otherwise forward z travel with 3z² > x² gives row 0 or 2 by the
                // sign of x. A vertical speed under 48 gives row 3. Anything else picks a row from
                // the signs of x and y.
                if (iz >= (ix << 4)) {
                    animRow = 1;
                } else if (velocity.z > 0 && iz * 3 > ix) {
                    animRow = velocity.x > 0 ? 0 : 2;
                } else if (iy < 48 * 48) {
                    animRow = 3;
                } else if (velocity.x > 0) {
                    animRow = velocity.y > 0 ? 2 : 0;
                } else {
                    animRow = velocity.y > 0 ? 0 : 2;
                }
            } else if (velocity.x != 0 || velocity.y != 0 || velocity.z != 0) {
                // Loose or free flight shows a random frame.
                animRow = BattleEngine.randomRange(0, 3);
            }

            ballSprite.image = frames[img];
            ballSprite.bounds.move(animRow << 3, 0, true); // update the strip frame
            shadowSprite.worldPos.x = ballPos.x;
            shadowSprite.worldPos.y = 0;
            shadowSprite.worldPos.z = ballPos.z;
        }
    }

    /**
     * Starts a pass from one unit towards where another unit is predicted to be.
     *
     * <p>The landing point is predicted from the receiver's motion and capped to the passer's reach.
     */
    static final void startPass(int passerIdx, int receiverIdx) {
        // An index at or above 22 makes the call do nothing.
        if (passerIdx >= 22 || receiverIdx >= 22) {
            return;
        }

        Actor passer = BattleEngine.units[passerIdx];
        Actor receiver = BattleEngine.units[receiverIdx];
        ballPos.x = passer.pos.x;
        ballPos.y = passer.pos.y + 320;
        ballPos.z = passer.pos.z;

        BattleEngine.passReceiverIndex = receiverIdx;
        // throwQuality drives the sheet choice in update(), getThrowQuality() and
        // getDeflectScale(). The receiver's rangeRating at throw time is stored on it.
        throwQuality = passer.throwAccuracy();
        receiver.opennessAtThrow = receiver.rangeRating();

        // Using the receiver's velocity, predict where the ball should land.
        int dist = GameStateMachine.squareRoot(GameStateMachine.distanceSquared(passer.pos.x, passer.pos.z, receiver.pos.x, receiver.pos.z));
        // The lead is found in two passes. First, estimate the flight ticks at 256 units per tick.
        // Then move the receiver that many ticks along its step (vel * speed / 256) and measure
        // the distance again. Example: 2560 units gives 10 ticks; a step of (20,-30) shifts the
        // aim by (200,-300) before the new distance is taken.
        int steps = dist / 256;
        int speed = receiver.moveSpeed();

        int stepX = receiver.vel.x * speed >> 8;
        int stepZ = receiver.vel.z * speed >> 8;

        dist = GameStateMachine.squareRoot(GameStateMachine.distanceSquared(passer.pos.x, passer.pos.z, receiver.pos.x + steps * stepX, receiver.pos.z + steps * stepZ));
        // Keeping steps at 1 or more for short passes stops the velocity divisions below from
        // dividing by zero.
        if (dist < 256) {
            steps = 1;
        } else {
            steps = dist / 256;
        }

        // Estimate the receiver's future position with its current motion
        int aimX = receiver.pos.x + steps * stepX;
        int aimZ = receiver.pos.z + steps * stepZ;

        // An aim past the sideline at ±5120 puts the lead on the other side of the receiver. An
        // aim beyond -11520 in z is placed relative to -11520 instead.
        if (aimX > 5120) {
            aimX = receiver.pos.x - steps * stepX;
        } else if (aimX < -5120) {
            aimX = receiver.pos.x - steps * stepX;
        }

        if (aimZ < -11520) {
            aimZ = -11520 - (steps * stepZ);
        }

        // A target beyond the passer's rangeRating is scaled back along the line from the passer.
        // Example: distance 3000 with range 2400 keeps 0.8 of the offset. The steps are then
        // counted again from the capped point.
        if (dist > passer.rangeRating()) {
            // Cap the predicted position to the passer's reach
            aimX = passer.pos.x + (aimX - passer.pos.x) * passer.rangeRating() / dist;
            aimZ = passer.pos.z + (aimZ - passer.pos.z) * passer.rangeRating() / dist;

            steps = GameStateMachine.squareRoot(GameStateMachine.distanceSquared(passer.pos.x, passer.pos.z, aimX, aimZ)) / 256;
        }
        landingX = aimX;
        landingZ = aimZ;

        velocity.x = (aimX - ballPos.x) / steps;
        velocity.y = 320 / steps - -12 * (steps / 2);
        velocity.z = (aimZ - ballPos.z) / steps;
        // The pass cannot be resolved during its first half, because the mode 2 branch waits for
        // cooldown. The lock and the two delays are cleared for the new pass.
        cooldown = steps >> 1;
        locked = false;
        turnDelay = 0;
        defenderDelay = 0;
        GameHud.showLandingMark(aimX, aimZ, receiver.threatLevel());
        // The mode is set before receiverIndex. Both must be in place before the next update() or
        // getThrowReceiver() call.
        setFlightMode(2);
        receiverIndex = receiverIdx;
    }

    static final void startSnap(int idx) {
        Actor catcher = BattleEngine.units[idx];

        setFlightMode(4);
        receiverIndex = idx;

        // steps is in 8.8 fixed point: the z gap times 256, divided by the z speed of 156.
        // Example: a gap of 780 gives 1280, which is 5.0 ticks. The y formula uses the same scale
        // and shifts back by 8.
        int steps = (catcher.pos.z - ballPos.z << 8) / 156;
        ballPos.y = 0;
        velocity.x = 0;
        velocity.y = 16777216 / steps - (steps * -12 >> 1) >> 8;
        velocity.z = 156;
    }

    /**
     * Starts a flight from one unit that follows another, moving unit until it is reached.
     */
    static final void startPitch(int throwerIdx, int runnerIdx) {
        // Does nothing unless play is live. It frees the ball, and it clears the active unit only
        // when possession is 0.
        if(!BattleEngine.isPlayLive()) {
            return;
        }

        BattleEngine.setBallCarrier(-1);
        if (GameState.possession == 0) {
            BattleEngine.setActiveUnit(-1);
        }
        setFlightMode(8);
        receiverIndex = runnerIdx;

        Actor thrower = BattleEngine.units[throwerIdx];
        Actor runner = BattleEngine.units[runnerIdx];

        // thrower is the starting unit, runner the unit being followed
        ballPos.x = thrower.pos.x;
        ballPos.y = thrower.pos.y + 256;
        ballPos.z = thrower.pos.z;

        int dist = GameStateMachine.distanceSquared(thrower.pos.x, thrower.pos.z, runner.pos.x, runner.pos.z);
        dist = GameStateMachine.squareRoot(dist);
        // The lead uses 196 units per tick and works like startPass: estimate ticks, advance the
        // runner by vel per tick, measure again. interceptSteps is at least 1, so mode 8's
        // division by stepsLeft has a non-zero divisor.
        int steps = dist / 196;

        dist = GameStateMachine.distanceSquared(thrower.pos.x, thrower.pos.z, runner.pos.x + steps * runner.vel.x, runner.pos.z + steps * runner.vel.z);
        dist = GameStateMachine.squareRoot(dist);
        int interceptSteps = Math.max(1, dist / 196); // intercept scale

        int aimX = runner.pos.x + interceptSteps * runner.vel.x;
        int aimZ = runner.pos.z + interceptSteps * runner.vel.z;

        velocity.x = (aimX - ballPos.x) / interceptSteps;
        // The vertical speed is 6 per half-tick pair. Example: 8 steps give 48, so the ball rises
        // and falls back to its 256 launch height at about step 8.
        velocity.y = (0) / interceptSteps - ((interceptSteps / 2) * -12);
        velocity.z = (aimZ - ballPos.z) / interceptSteps;
        stepsLeft = interceptSteps;
    }

    /**
     * Starts a short flight from a single unit in a random direction.
     */
    static final void startLooseBall(int carrierIdx) {
        Actor carrier = BattleEngine.units[carrierIdx];

        BattleEngine.setBallCarrier(-1);

        ballPos.x = carrier.pos.x;
        ballPos.y = carrier.pos.y + 320;
        ballPos.z = carrier.pos.z;

        setFlightMode(1);
        BattleEngine.resetUnitStates(6);

        // Pickups are blocked for 10 ticks. freezeTicks 40 also stops update() from running while
        // it is non-zero.
        cooldown = 10;
        BattleEngine.freezeTicks = 40;

        // One of 8 directions is taken from the low 3 bits of a random byte. The table step is
        // scaled by speed / 256. Example: speed 128 halves the table values. dirStepY feeds z.
        int dir = BattleEngine.randomByte() & 7; // direction index
        int speed = BattleEngine.randomRange(55, 105);

        velocity.x = GameStateMachine.dirStepX[dir] * speed >> 8;
        velocity.y = 0;
        velocity.z = GameStateMachine.dirStepY[dir] * speed >> 8;
    }

    /**
     * Starts a kick from the selected unit, either deep or off to one side.
     *
     * <p>Uses a random roll and random ranges so the kick is not always the same.
     */
    static final void startFieldGoal() {
        boolean deep = true;
        int endx = 0;
        int endz = 67 + GameState.lineOfScrimmage / 192;
        int roll = BattleEngine.randomRange(0, 255);
        if(endz > 50) {
            if(roll < 192) {
                deep = false;
            }
        } else if(endz > 45) {
            if(roll < 128) {
                deep = false;
            }
        } else if(endz > 40 && roll < 65) {
            deep = false;
        }

        // The real target z is within two 192-unit steps of the side's kick range, measured from
        // the line of scrimmage minus 1920.
        endz = BattleEngine.randomRange(-(BattleEngine.kickRangeYards(BattleEngine.sideIndex) + 2) * 192, -(BattleEngine.kickRangeYards(BattleEngine.sideIndex) - 2) * 192) + GameState.lineOfScrimmage - 1920;

        if (deep) {
            endz -= 960;
        } else {
            endx = 1920 * (BattleEngine.randomBool() ? 1 : -1); // toss to side
        }

        // The kicker must be read before setBallCarrier(-1) clears the carrier.
        Actor kicker = BattleEngine.ballCarrier();
        BattleEngine.refreshUnitModes();
        BattleEngine.setBallCarrier(-1);
        setFlightMode(256);
        kicker.state = 6;

        ballPos.x = kicker.pos.x;
        ballPos.y = 0;
        ballPos.z = kicker.pos.z;

        // Calculate travel pace as well.
        int pace = BattleEngine.randomRange(192, 256);
        int d = Math.abs(endz - ballPos.z);
        // As with kickoffs, a vertical speed of 6 * steps brings the ball back to height 0 after
        // steps ticks. Pickup is blocked for the whole flight.
        int steps = d / pace;
        velocity.x = (endx - ballPos.x) / steps;
        velocity.y = (-steps * -12) / 2;
        velocity.z = (endz - ballPos.z) / steps;
        cooldown = steps;
    }

    /**
     * Starts a long kick from the given unit with a randomized path.
     */
    static final void startPunt(Actor punter) {
        BattleEngine.kickerIndex = BattleEngine.punterIndex = punter.index;

        // The target is 35 to 45 multiples of 192 behind the ball, toward negative z. Flag bits
        // choose a side of ±4160, and a routeIndex-based spread is then added.
        int endz = ballPos.z - BattleEngine.randomRange(35, 45) * 192;
        int endx = 0;
        if ((punter.flags & 0x100000) != 0) {
            endx = -4160;
        } else if ((punter.flags & 0x80000) != 0) {
            endx = 4160;
        }

        BattleEngine.refreshUnitModes();
        BattleEngine.setBallCarrier(-1);
        setFlightMode(128);
        punter.state = 6;

        ballPos.x = punter.pos.x;
        ballPos.y = 0;
        ballPos.z = punter.pos.z;

        // Calculate travel pace as well.
        endx += BattleEngine.randomRange(0, ((12 - punter.formationCell.routeIndex) * 192) / 2) * (BattleEngine.randomBool() ? -1 : 1);
        int pace = BattleEngine.randomRange(128, 192);
        int d = Math.abs(endz - ballPos.z);
        // The landing works the same way: a vertical speed of 6 * steps returns the ball to the
        // ground after steps ticks, and cooldown blocks pickup until then.
        int steps = d / pace;
        velocity.x = (endx - ballPos.x) / steps;
        velocity.y = -steps * -12 >> 1;
        velocity.z = (endz - ballPos.z) / steps;
        cooldown = steps;

        BattleEngine.setAllUnitMode(6);

        landingX = endx;
        landingZ = endz;
        receiverIndex = -1;
        int index = BattleEngine.sideIndex ^ 1;
        // On a punt return the receiver is the last unit of the side opposite sideIndex, index *
        // 11 + 10. It becomes the active unit only when sideIndex is 1. markKickLanding then moves
        // it near the landing point.
        if (BattleEngine.isPuntReturn(BattleEngine.nonPossessionPlay())) {
            receiverIndex = (index * 11) + 11 - 1;
            if (BattleEngine.sideIndex == 1) {
                BattleEngine.setActiveUnit(receiverIndex);
                BattleEngine.activeUnit().state = 6;
            }
        }

        markKickLanding();
    }

    /**
     * Sets mode 512 and then hides both sprites, which setFlightMode had just made visible.
     */
    static final void reset() {
        setFlightMode(512);
        shadowSprite.visible = ballSprite.visible = false;
        receiverIndex = -1;
    }

    static final void setFlightMode(int v) {
        flightMode = v;
        // The sprites are visible for every non-zero mode, so idle mode 0 is the only state that
        // hides them.
        shadowSprite.visible = ballSprite.visible = v != 0;
    }

    /**
     * Returns a unit only in modes 2, 4 and 8, the modes that follow a set receiver, and null
     * otherwise.
     */
    static final Actor getThrowReceiver() {
        switch (flightMode) {
            case 2:
            case 4:
            case 8: {
                return BattleEngine.units[receiverIndex];
            }
        }
        return null;
    }

    /**
     * Only a pass reports its stored quality. Every other mode reports the normal 256.
     */
    static final int getThrowQuality() {
        if (flightMode == 2) {
            return throwQuality;
        }
        return 256;
    }

    /**
     * Maps pass quality to a scale: 256 or more gives 256, 205 to 255 gives 281, 128 to 204 gives
     * 307, and lower gives 333. Example: quality 180 gives 307. Outside passes the result is 256.
     */
    static final int getDeflectScale() {
        if (getThrowQuality() >= 256) {
            return 256;
        } else if (getThrowQuality() > 204) {
            return 281;
        } else if (getThrowQuality() > 127) {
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
        // cooldown counts down only in modes that call this method, so it stays frozen during
        // pitches (8) and the kickoff wait (32).
        if (cooldown != 0) {
            cooldown--;
        }
        // A ball at rest on the ground with zero velocity is left alone. This is how bounces
        // finally stop.
        if (!(velocity.x != 0 || velocity.y != 0 || velocity.z != 0 || ballPos.y != 0)) {
            return;
        }

        // Keep the previous position.
        Point2 previous = Resources.tempVector;
        int dx;
        int dy;
        int dz;
        int gravity;

        previous.x = ballPos.x;
        previous.y = ballPos.y;
        previous.z = ballPos.z;

        dx = velocity.x;
        // Moving by the speed minus half the gravity gives the exact constant-gravity displacement
        // for one tick.
        dy = velocity.y - 6;
        dz = velocity.z;
        gravity = -12;

        // Scale the step while the countdown is active
        if (BattleEngine.slowMotion) {
            dx = dx * BattleEngine.slowMotionPercent / 100;
            dy = dy * BattleEngine.slowMotionPercent / 100;
            dz = dz * BattleEngine.slowMotionPercent / 100;
            gravity = (-12 * BattleEngine.slowMotionPercent) / 100;
        }

        ballPos.x += dx;
        ballPos.y += dy;
        ballPos.z += dz;
        velocity.y += gravity;

        // A low kick can be blocked by a shielded unit of the other side close to the ball.
        if (BattleEngine.isPlayLive() && (flightMode == 256 || flightMode == 128) && ballPos.y < 640) {
            int blocker = (GameState.possession ^ 1) * 11;
            int end = blocker + 11;
            for (; blocker < end; blocker++) {
                if (BattleEngine.units[blocker].isShielded() && BattleEngine.units[blocker].distSqToPlayer() < 409600) {
                    if (GameState.possession == 1) {
                        BattleEngine.setActiveUnit(blocker);
                    }

                    setFlightMode(1);
                    velocity.x = BattleEngine.randomRange(-175, 175);
                    velocity.y = 100;
                    velocity.z = BattleEngine.randomRange(-175, 175);

                    BattleEngine.resetUnitStates(6);
                    BattleEngine.setAllUnitMode(6);

                    cooldown = 50;
                    break;
                }
            }
        }

        // The ball has left the field.
        if (BattleEngine.isPlayLive() && flightMode != 512 && (ballPos.x > 5120 || ballPos.x < -5120 || ballPos.z > 11520 || ballPos.z < -11520)) {

            int next = 6;

            switch (flightMode) {
                case 1: {
                    // A loose ball leaving through a side (|z| ≤ 9600) gives 2. Past an end, the
                    // result is 5 or 9 by whether the possession-versus-side match agrees with the
                    // end (z above 0 or not), and by snapPlayKind.
                    if (ballPos.z <= 9600 && ballPos.z >= -9600) {
                        next = 2;
                        if ((BattleEngine.formations[BattleEngine.sideIndex].kickFlags & 2) != 0) {
                            BattleEngine.turnoverCount++;
                        }
                    } else {
                        boolean f = ((GameState.possession == BattleEngine.sideIndex ? 0 : 1) == (ballPos.z > 0 ? 0 : 1));
                        if (f) {
                            next = (BattleEngine.snapPlayKind != 1) ? 5 : 9;
                        } else {
                            next = 9;
                            if ((BattleEngine.formations[BattleEngine.sideIndex].kickFlags & 2) != 0) {
                                BattleEngine.turnoverCount++;
                            }
                        }
                    }
                    break;
                }
                case 64:
                    GameHud.hideLandingMark();
                    if (ballPos.z < -9600) {
                        next = 9;
                    } else {
                        next = 2;
                    }
                    break;
                case 128:
                    GameHud.hideLandingMark();
                    // A punt leaving the field switches the side and counts a turnover before
                    // choosing 9 (past -9600) or 2.
                    BattleEngine.setSide(GameState.possession ^ 1);
                    BattleEngine.updateUnitStates();
                    BattleEngine.turnoverCount++;
                    if (ballPos.z < -9600) {
                        next = 9;
                    } else {
                        next = 2;
                    }
                    break;
                case 256:
                    // Checked against the previous position.
                    if (previous.y >= 640 && previous.x >= -592 && previous.x <= 592) {
                        next = 7;
                    } else {
                        next = 8;
                    }
                    break;
                default:
                    break;
            }

            if (flightMode != 2) {
                BattleEngine.setPlayEnd(next, ballPos.x, ballPos.z);
            }
        }

        // Check if we've fallen below the ground...
        if(ballPos.y < 0) {
            ballPos.y = 0;

            // Kicks bounce differently from other flights.
            boolean kicked = (flightMode == 128 || flightMode == 64 || flightMode == 256);
            if (flightMode == 256 && BattleEngine.isPlayLive()) {
                BattleEngine.setPlayEnd(8, ballPos.x, ballPos.z);
            }

            // The cases fall through on purpose. A landing pass hides its mark, then it and a
            // landing deflection (16) end the play with 6. Those two, and snaps and kicks, all
            // become loose balls (mode 1). Modes 1, 256 and 512 simply bounce. Any other mode is
            // clamped and returns.
            switch (flightMode) {
                case 1:
                case 256:
                case 512:
                    break;
                case 2:
                    GameHud.hideLandingMark();
                case 16:
                    BattleEngine.setPlayEnd(6, ballPos.x, ballPos.z);
                case 4:
                case 64:
                case 128:
                    setFlightMode(1);
                    break;
                default:
                    return; // Bouncing doesn't occur in other modes
            }

            // Reverse the Y back for bounce and slow it down...
            int percent = BattleEngine.randomRange(45, 125);
            velocity.x = velocity.x * percent / 100;
            percent = BattleEngine.randomRange(-45, -20);

            velocity.y = velocity.y * percent / 100;
            percent = BattleEngine.randomRange(45, 125);
            velocity.z = velocity.z * percent / 100;

            if (kicked) {
                // A kicked ball bounce can send z back at a fifth, cut it to a fifth, or cut it to
                // a third, or leave it as is. x is then cut to a third, reversed at a fifth, or
                // left.
                switch (BattleEngine.randomRange(0, 7)) {
                    case 0: {
                        velocity.z = -velocity.z;
                        velocity.z /= 5;
                        break;
                    }
                    case 1: {
                        velocity.z /= 5;
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        velocity.z /= 3;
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
                    velocity.z = -velocity.z;
                    velocity.z /= 3;
                }
            }

            // Make the bouncing stop faster when the traveling is low
            if(Math.abs(velocity.x) < 5) { velocity.x = 0; }
            if(Math.abs(velocity.y) < 5) { velocity.y = 0; }
            if(Math.abs(velocity.z) < 5) { velocity.z = 0; }

            GameHud.hideLandingMark();
        }
    }

    private static void giveBallTo(Actor holder) {
        // The ending mode is saved because setFlightMode(0) below overwrites it, and the later
        // checks depend on it.
        int endedMode = flightMode;
        // A loose ball or punt that ends with the team without possession counts as a turnover.
        // This does not apply to an onside kick or when snapPlayKind is 1.
        if (BattleEngine.snapPlayKind != 1 && (endedMode == 1 || endedMode == 128)
                && holder.team != GameState.possession && !BattleEngine.isOnsideKick()) {
            BattleEngine.turnoverCount++;
        }

        // Give the ball to the unit.
        BattleEngine.makeBallCarrier(holder.index);
        holder.takeBall();
        // After a snap (mode 4) the unit modes are left as they are.
        if (endedMode != 4) {
            BattleEngine.refreshUnitModes();
        }

        setFlightMode(0);
        receiverIndex = -1;

        if (endedMode == 1 || endedMode == 64 || endedMode == 128) {
            BattleEngine.updateUnitStates();
            BattleEngine.setAllUnitMode(8);
            GameHud.hideLandingMark();
        }

        // If the kicking team recovers an onside kick past z 1920 with no turnovers, the play ends
        // with 2 at the mirrored z. The early return skips the catch effects and lastCatchFrame.
        if (BattleEngine.isOnsideKick() && holder.team == BattleEngine.units[BattleEngine.kickerIndex].team && ballPos.z > 1920 && BattleEngine.turnoverCount == 0) {
            BattleEngine.setPlayEnd(2, ballPos.x, -ballPos.z);
            return;
        }

        if (endedMode == 2) {
            Effects.play(31);
        }

        // A pass or pitch caught by a unit out of bounds ends the play with 6 at that unit's spot.
        // The catch itself has already been given.
        if ((endedMode == 2 || endedMode == 8) && !holder.isInBounds()) {
            BattleEngine.setPlayEnd(6, holder.pos.x, holder.pos.z);
        }

        if (endedMode == 2) {
            BattleEngine.catcherIndex = holder.index;
        }

        lastCatchFrame = FootballGame.getFrameCount();

        if (BattleEngine.snapPlayKind == 1) {
            BattleEngine.timerRunning = true;
        }
    }

    // Deflect the ball off the given unit in a random direction
    private static void deflectOff(Actor deflector) {
        // This works like the loose drop in update(), but z travel is positive. The deflector is
        // recorded, and cooldown 10000 keeps the ball from being picked up after it bounces.
        setFlightMode(16);
        receiverIndex = -1;

        velocity.x = BattleEngine.randomRange(-150, 150);
        velocity.y = BattleEngine.randomRange(-75, 64);
        velocity.z = BattleEngine.randomRange(75, 150);
        BattleEngine.deflectorIndex = deflector.index;
        cooldown = 10000;
    }

    // Move the target unit near the landing point, then show the banner and play the sound
    private static void markKickLanding() {
        // With a receiver set, it is moved near the landing point by a random offset whose range
        // depends on the sign of landingX. A point past a sideline or end is pulled back inside to
        // ±4800 or ±11200. The mark and effect 31 follow in every case.
        if (receiverIndex != -1) {
            Actor unit = BattleEngine.units[receiverIndex];
            int x = landingX;
            int z = landingZ;
            int px;
            int pz;
            if (x < 0) {
                px = x + BattleEngine.randomRange(864, 864);
                pz = z + BattleEngine.randomRange(864, 864);
            } else {
                px = x + BattleEngine.randomRange(-864, 864);
                pz = z + BattleEngine.randomRange(-864, 864);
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

        GameHud.showLandingMark(landingX, landingZ, 0);
        Effects.play(31);
    }
}
