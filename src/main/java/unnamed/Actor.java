/*
 * Simulates one field unit per tick and resolves its contacts with the other 21 units in
 * BattleEngine.units. update() feeds input into applyInput or handleReleaseKey, either from held
 * keys for a user-driven unit or from the queued pendingCommand. It then runs the down and pairing
 * timers, steps the animation, scales velocity and clamps the move to field limits. trySlide then
 * tests the move, and a contact can start a block pair, call resolveTackle or just slide the unit.
 * The special moves share a 40-tick actionCooldown gate, and static scratch buffers are shared by
 * every instance, so read their results before the next call.
 */
package unnamed;

/**
 * A unit on the field: position, movement, animation, pairing and collision handling.
 */
public final class Actor {
    /**
     * Indexed by type.speedIndex in moveSpeed; update multiplies velocity by the entry and shifts
     * right 8, so an entry of 256 moves the unit by exactly its velocity each tick.
     */
    static int[] speedTable;   // movement speed per speed index
    /**
     * Looked up with the covering unit's type.secondaryIndex in the press-coverage roll in update,
     * where it is multiplied with a weightTable entry and shifted right 16.
     */
    static int[] damageTable;
    /**
     * Looked up with the receiving unit's type.secondaryIndex in the same press-coverage product
     * as damageTable.
     */
    static int[] weightTable;
    /**
     * Returned by ratingScale when useScaleAlt is false; callers multiply two such entries into a
     * base chance and shift right 16, so two entries of 256 leave the base unchanged.
     */
    static int[] scaleTable;
    /**
     * Returned by ratingScale when useScaleAlt is true, in the same fixed-point form as
     * scaleTable.
     */
    static int[] scaleTableAlt;
    /**
     * rangeRating returns an entry from here; opennessScore squares it and compares it with a
     * squared ground distance, so entries are plain position units.
     */
    static int[] rangeTable;   // attack range per range index

    /**
     * Value stored in mood by setCalm and tested by isCalm; resetForTurn sets mood to -1, which
     * matches neither mode.
     */
    private static int modeCalm = 1;
    private static int modeAlarm = 2;
    /**
     * Returned by predictIntercept and also overwritten by isOffscreen, so a caller must copy the
     * point before either method runs again.
     */
    private static final Point sharedPos = new Point();

    int chosenMove;
    /**
     * Phase tick at which boostIntercept fired; interceptBonus reports 100 while fewer than 50
     * ticks have passed since it.
     */
    private int interceptBoostTime;
    /**
     * Phase tick of boostCoverage; coverBonus and spotBonus stay non-zero for 50 ticks after it.
     */
    private int coverBoostTime;
    /**
     * Set by startStrip; while true, resolveTackle fumbles the carrier when a random byte is at
     * most stripChance. resetForTurn clears both fields.
     */
    private boolean stripping;
    private int stripChance;
    /**
     * Set by dive; update ends the play with code 3 once a diving unit has no velocity left.
     */
    private boolean diving;
    private int diveAnim;
    /**
     * Phase tick of startBurst; moveSpeed adds 10% for 23 ticks after it and removes 10% from tick
     * 23 up to tick 37.
     */
    private int burstTime;
    /**
     * Also read by moveSpeed as a 23-tick speed-up window; resetForTurn puts it far in the past so
     * the window is closed.
     */
    private int lastDodgeTime;
    private int mood;
    int burstDir;
    /**
     * Role state: takeBall sets 4 or 3, a completed pass sets 1, fumble sets 6; applyInput,
     * opennessScore, threatLevel and trySlide branch on 1 to 6.
     */
    int  state;
    /**
     * 0 free, 1 or 2 paired with partnerIndex, 3 knocked down; setMoveState keeps free and engaged
     * in step with it.
     */
    int  moveState;

    /**
     * Shared counter: while down (moveState 3) it times the recovery, and for the pair's lead unit
     * (actionFlag bit 1) it times the next pairing roll.
     */
    private int cooldown;

    /**
     * Bit 1 marks the one unit of a pair that runs the per-tick roll in update; setMoveState
     * clears it, so it must be set after the state change.
     */
    private int actionFlag;
    int  partnerIndex;  /* paired unit, -1 when none */
    /**
     * Cached openness returned by opennessScore; -1 means compute it, and update resets it to -1
     * once a ball carrier exists.
     */
    int  opennessAtThrow;
    int  index;         /* global slot index: 0-10 first team, 11-21 second team */
    /**
     * -2 means no slot; setReceiverSlot stores values below 4 and turns anything else into -2.
     */
    int receiverSlot;
    private int releaseDelay;           /* ticks until the key-release animation reset */
    /**
     * Block aim 1, 2 or 3 picks the facing and drive direction when a block pair starts; update
     * clears it when blockAimTicks counts down to zero.
     */
    int  blockAim;
    int  blockAimTicks;                  /* tick countdown before clearing blockAim */

    int targetDir;                      /* -1 or one of the 8 directions */
    short engagedTicks; /* ticks spent engaged in a row */
    int team;
    int actionCooldown;                 // post-action cooldown for special moves

    /**
     * Bit set read across the class: 2 allows starting a block, 4 and 2097152 zero the openness
     * score past the scrimmage line, and 512 drives active-unit selection in setFlag and
     * clearFlag.
     */
    int  flags;
    boolean free;

    boolean engaged;
    boolean aiControlled;
    boolean hasBall;
    /**
     * Queued key that update replays once through applyInput when pendingPress is true, or through
     * handleReleaseKey when false, then clears.
     */
    int pendingCommand;
    boolean pendingPress;
    Point2 pos = new Point2();           // position vector
    Point2 vel = new Point2();           // velocity vector
    SpriteAnimator anim;
    /**
     * Per-unit controller created once in reset and reused; supplies destination, mode and
     * coverage data that this class reads.
     */
    UnitController ai;

    Cell formationCell;
    Rule type;

    /**
     * Set by takeBall to the coverage rank of the first man-cover opponent, else the first
     * non-zero rank found.
     */
    int catchCoverage;
    int catchCoverageTotal;
    int frameCount;                     // per-tick counter, zeroed by BattleEngine before the AI tick
    /**
     * Set once when the carrier first moves below the scrimmage line, so the unit-mode refresh in
     * update runs once per turn; resetForTurn clears it.
     */
    private boolean crossedScrimmage;            // one-time reset flag
    /**
     * Result of the pairing roll in update; decides whether the defender is moved next to the
     * blocker or both are centred, and whether the blocker gets a drive direction.
     */
    private boolean hasLeverage;
    /**
     * One-slot out arrays that receive the squared distance from findNearestEnemy.
     */
    private static int[] tmpBuf1 = new int[1];
    private static int[] tmpBuf2 = new int[1];
    private static final Point scratchPointA = new Point();
    private static final Point scratchB = new Point();
    private static final Point scratchC = new Point();
    /**
     * Holds the two nearest coverer indices copied from scratchC for the loop in opennessScore; -1
     * marks an empty slot.
     */
    private static int[] tmpIdx = new int[2];
    private static int[] tmpIdx2 = new int[1];
    /**
     * probeA is the wanted position for this tick; probeB and probeC receive the slide points that
     * trySlide writes when it reports a collision.
     */
    private static final Point2 probeA = new Point2();
    private static final Point2 probeB = new Point2();
    private static final Point2 probeC = new Point2();
    /**
     * The partner's current ground position and the same position shifted by this tick's offset,
     * so the pair can be tested as one moving block.
     */
    private static final Point2 anchorA = new Point2();
    private static final Point2 anchorB = new Point2();
    /**
     * trySlide writes the index of the blocking unit into x; update uses it to pick the two units
     * that interact.
     */
    private static Point blockedBy = new Point();
    /**
     * Out slot for secondary trySlide calls whose slide points are not needed.
     */
    private static final Point2 probeD = new Point2();
    /**
     * bestB is the fallback position used whenever a collision does not lead to a tackle or a
     * pairing; bestA is filled alongside it.
     */
    private static final Point2 bestA = new Point2();
    private static final Point2 bestB = new Point2();
    private static Point contact = new Point();
    /**
     * Per-direction push added to an engaged passer (state 4) holding the ball, in the partner's
     * facing direction.
     */
    static int[] dxTable;
    static int[] dyTable;
    private static int[] offsetBuf = new int[3];
    /**
     * Per-direction offsets used to place two units around a contact point; a single offset is
     * used from a midpoint and a doubled one from the other unit.
     */
    static int[] dirDx;
    static int[] dirDy;

    /**
     * Filled by trySlide with the 21 indices other than the mover, in ascending order.
     */
    private static int[] candidateIds;
    private static final Point hitPoint;

    /**
     * Output of collectNearbyEnemies, sorted by sortDist; 11 slots are enough because only one
     * team is scanned.
     */
    static Actor[] sortedUnits;
    private static int[] sortDist;
    private static final Point tmpDelta;
    /**
     * Cleared by takeBall before each coverageOn call and read right after it to detect a
     * man-cover match.
     */
    static boolean foundManCover;

    static {
        // Static buffers sized for 21 other units and 11 units per team.
        candidateIds = new int[21];
        hitPoint = new Point();
        sortedUnits = new Actor[11];
        sortDist = new int[11];
        tmpDelta = new Point();
    }

    /**
     * True only while knocked down (moveState 3).
     */
    final boolean isDown() {
        if (moveState == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the unit back to the start of a game: clears pairing, input and timer fields, derives
     * team from the new index, reuses or creates the animator and controller, and places it on the
     * ground. x is 1792 per slot from the centre slot 5, so index 13 (slot 2) gets x = -5376, and
     * z is -2560 for the first team and 2560 for the second.
     */
    final boolean reset(short newIndex) {
        this.state = 0;
        this.moveState = 0;
        this.engaged = false;
        this.free = true;
        this.actionFlag = 0;
        this.partnerIndex = -1;
        this.opennessAtThrow = -1;
        this.index = -1;
        this.receiverSlot = -2;
        this.releaseDelay = 0;
        this.blockAim = 0;
        this.blockAimTicks = 0;
        this.targetDir = -1;
        this.engagedTicks = 0;
        this.pendingCommand = 0;
        this.pendingPress = false;
        this.index = newIndex;
        this.team = (this.index < 11) ? 0 : 1;
        this.aiControlled = true;
        this.hasBall = false;
        if (this.anim == null) {
            this.anim = new SpriteAnimator(this);
        }
        this.anim.reset();
        this.pos.x = 1792 * (this.index % 11 - 5);
        this.pos.y = 0;
        this.pos.z = 256 * ((this.index >= 11) ? 10 : -10);
        this.vel.x = 0;
        this.vel.y = 0;
        this.vel.z = 0;
        if (this.ai == null) {
            this.ai = new UnitController(this);
        }
        this.ai.reset();
        return true;
    }

    /**
     * Runs one tick for this unit; BattleEngine is expected to call it for each unit. The order
     * matters: input first, then pairing and down timers, then animation, then movement and
     * collisions, then phase-4 rules for the ball carrier.
     */
    final void update() {
        // Counts the special-move cooldown down so the 40-tick gate reopens.
        if (this.actionCooldown > 0) {
            this.actionCooldown--;
        }
        // A dive ends the play (code 3 at the ball spot) only once the unit has stopped on all
        // three axes.
        if (this.diving && this.vel.x == 0 && this.vel.y == 0 && this.vel.z == 0) {
            BattleEngine.setPlayEnd(3, CameraDirector.ballPos.x, CameraDirector.ballPos.z);
        }
        // A user-driven unit that may move reads held keys directly; otherwise the queued
        // pendingCommand is replayed.
        if (!this.aiControlled && BattleEngine.canMoveUnit(this.index)) {
            if (!this.anim.inputLocked) {
                // With any key in the mask held, applyInput runs only when the direction changes,
                // so a steady hold does not restart the run animation every tick.
                if ((Game.heldMask & 126735) != 0) {
                    if ((Game.heldMask & Game.directionKey) != 0 && this.anim.lastDirection != Game.keyToDirection(Game.directionKey)) {
                        this.applyInput(Game.directionKey);
                    }
                } else if (this.anim.lastDirection != -1 &&
                        (this.releaseDelay == 0 || !this.aiControlled && (CameraDirector.flightMode & 448) != 0)) {
                    // No key held but a direction still recorded counts as a release; it fires
                    // when no release delay is pending or a flight mode with bits 448 is active.
                    this.handleReleaseKey(BattleEngine.directionKeys[this.anim.lastDirection]);
                }
            }
        } else if (this.pendingCommand != 0) {
            if (this.pendingPress) {
                this.applyInput(this.pendingCommand);
            } else {
                this.handleReleaseKey(this.pendingCommand);
            }
            // The queued command is used for one tick only.
            this.pendingCommand = 0;
        }
        // blockAim stays active for blockAimTicks ticks after it is set, then reverts to 0.
        if (this.blockAim != 0 && --this.blockAimTicks == 0) {
            this.blockAim = 0;
        }
        // Breaking out of this block skips the pairing logic but still runs the release timer,
        // animation and movement below.
        stateSwitch:
        {
            // Paired states go on to the pairing checks (state 2 only while the play is live);
            // state 3 runs the get-up timer and then leaves the block.
            switch (this.moveState) {
                case 1:
                    break;
                case 2:
                    if (BattleEngine.isPlayLive()) {
                        break;
                    } else {
                        break stateSwitch;
                    }
                case 3:
                    // Zero means the unit just went down, so the recovery time is chosen: 8 ticks
                    // for a user unit without the ball, else 25, or 40 when possession play flag 1
                    // or 2 is set.
                    if (this.cooldown == 0) {
                        if (!this.aiControlled && !this.hasBall) {
                            this.cooldown = 8;
                            break stateSwitch;
                        }
                        if ((BattleEngine.possessionPlay.flags & 1) == 0 &&
                                (BattleEngine.possessionPlay.flags & 2) == 0) {
                            this.cooldown = 25;
                            break stateSwitch;
                        } else {
                            this.cooldown = 40;
                            break stateSwitch;
                        }
                    } else if (this.cooldown == 1) {
                        if (BattleEngine.isPlayLive()) {
                            this.anim.play(9);
                            this.setMoveState(0);
                        }
                        break stateSwitch;
                    } else {
                        this.cooldown--;
                        break stateSwitch;
                    }
                default:
                    break stateSwitch;
            }
            // A defending unit in a block decides here whether to break off; a user defender
            // breaks at once when pushing within one step of the partner's facing.
            if (this.team != GameState.possession && this.moveState == 1) {
                boolean blocked = false;
                if (!this.aiControlled) {
                    blocked = this.isAdjacentDir(this.anim.lastDirection);
                }
                boolean handled;
                blockCheck:
                {
                    if (!blocked) {
                        int toTargetDir = GameStateMachine.directionOf(CameraDirector.ballPos.x - this.pos.x, CameraDirector.ballPos.z - this.pos.z, false);
                        int dirDiff;
                        // dirDiff is the turn, 0 to 4 steps, between the unit's facing and the
                        // ball's direction; for example ball direction 6 and facing 1 give (6 + 8
                        // - 1) & 7 = 5, folded to 3.
                        if ((dirDiff = toTargetDir + 8 - this.anim.direction & 7) > 4) {
                            dirDiff = 8 - dirDiff;
                        }
                        // At a right angle, with the ball further toward this unit's own sideline,
                        // the defender slips the block: it runs toward the ball and the partner is
                        // knocked down.
                        if (dirDiff == 2) {
                            if (this.pos.x <= 0 && CameraDirector.ballPos.x < this.pos.x ||
                                    this.pos.x > 0 && CameraDirector.ballPos.x > this.pos.x) {
                                Actor partner = BattleEngine.units[this.partnerIndex];
                                this.disengage();
                                this.anim.direction = GameStateMachine.directionOf(CameraDirector.ballPos.x - this.pos.x, CameraDirector.ballPos.z - this.pos.z, false);
                                this.anim.play(BattleEngine.runAnims[this.anim.direction]);
                                partner.anim.play(BattleEngine.unitCountA[partner.anim.direction]);
                                partner.setMoveState(3);
                                this.setMoveState(0);
                                handled = true;
                                break blockCheck;
                            }
                        } else if (dirDiff > 2) {
                            blocked = true;
                        }
                    }
                    // The block also drops once the partner no longer counts as free for this
                    // unit.
                    if (!BattleEngine.units[this.partnerIndex].isFreeFor(this.index)) {
                        blocked = true;
                    }
                    if (blocked) {
                        this.disengage();
                    }
                    handled = blocked;
                }
                if (handled) {
                    break stateSwitch;
                }
            }
            // Only the lead unit of a pair rolls, each time its cooldown reaches zero.
            if ((this.actionFlag & 1) != 0) {
                // A stationary carrier that has been held for 15 or more ticks gets a roll
                // immediately.
                if (this.hasBall && this.state != 4 && this.vel.x == 0 && this.vel.z == 0 && this.engagedTicks >= 15) {
                    this.cooldown = 0;
                }
                Actor partner = BattleEngine.units[this.partnerIndex];
                if (this.cooldown == 0) {
                    if (this.moveState == 1) {
                        if (this.ai.isPassBlocking()) {
                            // Pass block: the chance out of 65536 that the lead unit goes down
                            // rises by 262 per engaged tick and by 150 against a user partner;
                            // engagedTicks 10 with an AI partner gives 2670, about 4%. The next 50
                            // values pick retreatPair.
                            int threshold = 50 + this.engagedTicks * 262 + (partner.aiControlled ? 0 : 150);
                            int roll;
                            if ((roll = BattleEngine.randomRange(0, 65535)) < threshold) {
                                swapWithLead(this, partner);
                            } else if (roll < threshold + 50) {
                                retreatPair(this, partner);
                            }
                        } else {
                            // Run block: a flat 3276 picks swapWithLead, and retreatPair covers
                            // the rest below a threshold that grows by 1966 per phase tick after
                            // 25; at phaseTicks 30 it is 16382, so about 20% of rolls retreat.
                            int threshold = 6552;
                            if (BattleEngine.phaseTicks >= 25) {
                                threshold = 6552 + 1966 * (BattleEngine.phaseTicks - 25);
                            }
                            int roll;
                            if ((roll = BattleEngine.randomRange(0, 65535)) < 3276) {
                                swapWithLead(this, partner);
                            } else if (roll < threshold) {
                                retreatPair(this, partner);
                            }
                        }
                    } else {
                        // A paired ball carrier (moveState 2) resolves contact through
                        // resolveTackle with chained false.
                        resolveTackle(this, partner, false);
                    }
                    // The next roll comes sooner, after 1 to 6 ticks, once the passer has left the
                    // pocket; before that it waits 4 to 8.
                    this.cooldown = BattleEngine.randomRange((BattleEngine.passerLeftPocket != 0) ? 1 : 4, (BattleEngine.passerLeftPocket != 0) ? 6 : 8);
                } else {
                    this.cooldown--;
                }
            }
        }
        // When the release delay expires, a locked animation postpones it by one tick instead of
        // cutting the animation off.
        if (releaseDelay != 0 && --this.releaseDelay == 0) {
            if (this.anim.inputLocked) {
                this.releaseDelay = 1;
            } else {
                this.anim.lastDirection = -1;
                int dir = this.anim.direction;
                // In play kind 1 with no kicker chosen, units whose position code is not 16 stand
                // facing direction 4.
                if (GameState.playKind == 1 && BattleEngine.kickerIndex == -1 && Loader.positionCodes[this.type.kind] != 16) {
                    dir = 4;
                }
                this.anim.play(BattleEngine.standAnims[dir]);
            }
        }
        // The animation advances before the position, so the movement below uses this tick's
        // animation lock and flags.
        this.anim.step();
        // Field limits on z; in phase 3 the offense may not go below the scrimmage line and the
        // defense must stay 384 short of it.
        int minY = -11584;
        int maxY = 11584;
        if (BattleEngine.phaseCode == 3) {
            if (this.team == GameState.possession) {
                minY = GameState.lineOfScrimmage;
            } else {
                maxY = GameState.lineOfScrimmage - 384;
            }
        }
        int velX = this.vel.x;
        int velY = this.vel.y;
        int velAngle = this.vel.z;
        // Velocity is scaled by speed and shifted right 8; vel.x 64 with speed 282 gives dx =
        // 18048 >> 8 = 70.
        int speed = this.moveSpeed();
        int dx = velX * speed >> 8;
        int dy = velY * speed >> 8;
        int dz = velAngle * speed >> 8;
        if (BattleEngine.slowMotion) {
            dx = dx * BattleEngine.slowMotionPercent / 100;
            dy = dy * BattleEngine.slowMotionPercent / 100;
            dz = dz * BattleEngine.slowMotionPercent / 100;
        }
        // A carrier held in a pair (moveState 2) keeps only a quarter of its ground movement.
        if (this.hasBall && !this.anim.inputLocked && this.moveState == 2) {
            dx >>= 2;
            dz >>= 2;
        }
        // An engaged passer is pushed along the partner's facing by the per-direction table.
        if (this.hasBall && this.engaged && !this.anim.inputLocked && this.state == 4) {
            int partnerDir = BattleEngine.units[this.partnerIndex].anim.direction;
            dx += dxTable[partnerDir];
            dz += dyTable[partnerDir];
        }
        // In flight mode 64 the defense moves 4/3 as fast: dx 30 becomes 120 / 3 = 40.
        if (CameraDirector.flightMode == 64 && this.team != GameState.possession) {
            dx = (dx << 2) / 3;
            dz = (dz << 2) / 3;
        }
        // A user-driven, unpaired unit when possession is not 0 moves 1.2 times as fast past the
        // scrimmage line with planDirty set, otherwise 1.4 times; dx 50 becomes 70 in the second
        // case.
        if (!this.aiControlled && GameState.possession != 0 && !this.engaged) {
            int scaledX;
            int scaledZ;
            if (BattleEngine.planDirty && this.pos.z >= GameState.lineOfScrimmage) {
                scaledX = dx * 12;
                scaledZ = dz * 12;
            } else {
                scaledX = dx * 14;
                scaledZ = dz * 14;
            }
            dx = scaledX / 10;
            dz = scaledZ / 10;
        } else if (this.team != GameState.possession && (!BattleEngine.planDirty ||
                BattleEngine.units[BattleEngine.sideIndex * 11].nearBallSpotX() ||
                BattleEngine.units[BattleEngine.sideIndex * 11].pos.z > GameState.lineOfScrimmage + 1344)) {
            // Defensive boost: 333/256, about 1.3, once the side's first unit is 1344 past the
            // scrimmage line, otherwise 307/256, about 1.2; dx 40 gives 40 * 307 >> 8 = 47.
            if (BattleEngine.units[BattleEngine.sideIndex * 11].pos.z > GameState.lineOfScrimmage + 1344) {
                int scaledX = dx * 333;
                int scaledZ = dz * 333;
                dx = scaledX >> 8;
                dz = scaledZ >> 8;
            } else {
                int scaledX = dx * 307;
                int scaledZ = dz * 307;
                dx = scaledX >> 8;
                dz = scaledZ >> 8;
            }
        } else if (this.team == GameState.possession && this.pos.z > GameState.lineOfScrimmage &&
                BattleEngine.phaseCode == 4 && Loader.positionCodes[this.type.kind] == 3) {
            // An offensive unit with position code 3 already past the scrimmage line gets the same
            // 307/256 boost during phase 4.
            int scaledX = dx * 307;
            int scaledZ = dz * 307;
            dx = scaledX >> 8;
            dz = scaledZ >> 8;
        }
        offsetBuf[0] = dx;
        offsetBuf[1] = dy;
        offsetBuf[2] = dz;
        int offX = offsetBuf[0];
        int offY = offsetBuf[1];
        int offZ = offsetBuf[2];
        // Work is skipped only when there is no offset and the unit is on the ground, so an
        // airborne unit keeps falling.
        if (offX != 0 || offY != 0 || offZ != 0 || this.pos.y != 0) {
            int newX = this.pos.x + offX;
            // Height drops by 6 each tick on top of vel.y, and vel.y loses 12 per tick in the air;
            // reaching height 0 zeroes vertical speed.
            int newY = this.pos.y + offY - 6;
            int newZ = this.pos.z + offZ;
            // Side clamp at ±5504: a unit already outside may move inward but not further out, so
            // x -5600 heading to -5650 stays at -5600, while -5550 is accepted.
            if (this.pos.x < -5504) {
                if (this.pos.x > newX) {
                    newX = this.pos.x;
                }
            } else if (-5504 > newX) {
                newX = -5504;
            }
            if (this.pos.x > 5504) {
                if (this.pos.x < newX) {
                    newX = this.pos.x;
                }
            } else if (5504 < newX) {
                newX = 5504;
            }
            if (newY <= 0) {
                newY = 0;
                this.vel.y = 0;
            }
            if (this.pos.y > 0) {
                this.vel.y -= 12;
            }
            // The z limits use the same rule: a unit past a limit can move back in but not further
            // out.
            if (this.pos.z < minY) {
                if (this.pos.z > newZ) {
                    newZ = this.pos.z;
                }
            } else if (minY > newZ) {
                newZ = minY;
            }
            if (this.pos.z > maxY) {
                if (this.pos.z < newZ) {
                    newZ = this.pos.z;
                }
            } else if (maxY < newZ) {
                newZ = maxY;
            }
            // Clears the slide outputs so stale points from another unit are not used.
            probeB.z = 0;
            probeB.y = 0;
            probeB.x = 0;
            probeC.z = 0;
            probeC.y = 0;
            probeC.x = 0;
            probeA.x = newX;
            probeA.y = newY;
            probeA.z = newZ;
            // AI units do not overshoot their destination: when the target lies between the old
            // and new coordinate (the product is zero or positive), the axis snaps to it. From x
            // 100 toward target 110 with step to 120, (120-110)*(110-100) = 100 >= 0 gives 110.
            if (this.aiControlled && (BattleEngine.phaseCode != 4 ||
                    Loader.positionCodes[this.type.kind] == 0 && this.nearBallSpotX() && this.hasBall)) {
                int targetX = this.ai.destX;
                int targetY = this.ai.destY;
                if ((probeA.x - targetX) * (targetX - this.pos.x) >= 0) {
                    probeA.x = targetX;
                }
                if ((probeA.z - targetY) * (targetY - this.pos.z) >= 0) {
                    probeA.z = targetY;
                }
                this.ai.clampPosition(probeA);
            }
            // A pair moves as one: trySlide returning false means no collision, so both units move
            // by the same ground offset only when neither the unit nor its partner is blocked;
            // otherwise neither moves.
            if (this.partnerIndex != -1) {
                Actor partner = BattleEngine.units[this.partnerIndex];
                anchorA.x = partner.pos.x;
                anchorA.y = 0;
                anchorA.z = partner.pos.z;
                anchorB.x = anchorA.x + offX;
                anchorB.y = 0;
                anchorB.z = anchorA.z + offZ;
                int blockedSelf = !trySlide(this, this.pos, probeA, probeB, probeC, blockedBy, true) ? 1 : 0;
                int blockedPartner = !trySlide(partner, anchorA, anchorB, probeB, probeC, blockedBy, true) ? 1 : 0;
                if (blockedSelf != 0 && blockedPartner != 0) {
                    this.pos.x = probeA.x;
                    this.pos.y = probeA.y;
                    this.pos.z = probeA.z;
                    partner.pos.x += offX;
                    partner.pos.z += offZ;
                }
            } else if (!trySlide(this, this.pos, probeA, probeB, probeC, blockedBy, false)) {
                this.pos.x = probeA.x;
                this.pos.y = probeA.y;
                this.pos.z = probeA.z;
            } else {
                // On a collision, trySlide has put the point just outside the blocker's box in
                // probeB and the point slid along the box edge in probeC; each is checked again,
                // and bestB becomes the furthest point that is free.
                if (trySlide(this, this.pos, probeB, probeD, probeD, contact, true)) {
                    bestA.x = this.pos.x;
                    bestA.y = this.pos.y;
                    bestA.z = this.pos.z;
                    bestB.x = this.pos.x;
                    bestB.y = this.pos.y;
                    bestB.z = this.pos.z;
                } else {
                    bestA.x = probeB.x;
                    bestA.y = probeB.y;
                    bestA.z = probeB.z;
                    if (!trySlide(this, probeB, probeC, probeD, probeD, contact, true)) {
                        bestB.x = probeC.x;
                        bestB.y = probeC.y;
                        bestB.z = probeC.z;
                    } else {
                        bestB.x = probeB.x;
                        bestB.y = probeB.y;
                        bestB.z = probeB.z;
                    }
                }
                // Orders the two touching units so firstUnit is on the team with possession and
                // secondUnit on the other team.
                int firstIdx = blockedBy.x;
                int secondIdx = this.index;
                if (this.team == GameState.possession) {
                    secondIdx = blockedBy.x;
                    firstIdx = this.index;
                }
                Actor blockedUnit = BattleEngine.units[blockedBy.x];
                Actor firstUnit = BattleEngine.units[firstIdx];
                Actor secondUnit = BattleEngine.units[secondIdx];
                // Contacts only have effect outside phases 3 and 5 and flight modes 256 and 16;
                // otherwise the unit just slides.
                if (BattleEngine.phaseCode != 3 && BattleEngine.phaseCode != 5 &&
                        CameraDirector.flightMode != 256 && CameraDirector.flightMode != 16) {
                    if (firstUnit.team != secondUnit.team) {
                        // Touching the ball carrier starts a chained tackle with the carrier
                        // passed first.
                        if (firstUnit.hasBall) {
                            resolveTackle(firstUnit, secondUnit, true);
                        } else if (!blockedUnit.engaged) {
                            if (firstUnit.state == 1) {
                                // The blocker just slides when it is AI-driven and the defender is
                                // not free for it, or when the defender faces three or more steps
                                // away from it.
                                if ((firstUnit.aiControlled && !firstUnit.isFreeFor(secondUnit.index) ||
                                        secondUnit.facingDiff(firstUnit) >= 3)) {
                                    this.pos.x = bestB.x;
                                    this.pos.y = bestB.y;
                                    this.pos.z = bestB.z;
                                } else if ((firstUnit.flags & 2) != 0 &&
                                        (BattleEngine.ballCarrierIndex == -1 ||
                                                BattleEngine.units[BattleEngine.ballCarrierIndex].pos.z >= GameState.lineOfScrimmage + 192) &&
                                        !firstUnit.isShielded()) {
                                    // Pair the two units up and decide who ends up on which side.
                                    firstUnit.setMoveState(1);
                                    secondUnit.setMoveState(1);
                                    firstUnit.actionFlag = 1;
                                    firstUnit.partnerIndex = secondUnit.index;
                                    secondUnit.partnerIndex = firstUnit.index;
                                    // Three roll bands decide leverage: A gives it to the
                                    // defender, B to neither, C to the blocker. Each base is
                                    // multiplied by two scale entries and shifted right 16, so
                                    // with entries of 256 a pass block against an AI defender is
                                    // 50/25/25. A user defender has no C band, and a run block
                                    // against an AI defender is C only.
                                    int chanceA;
                                    int chanceB;
                                    int chanceC;
                                    if (firstUnit.ai.isPassBlocking()) {
                                        if (!secondUnit.aiControlled) {
                                            chanceA = 50 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                            chanceB = 50 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                            chanceC = 0;
                                        } else {
                                            chanceA = 50 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                            chanceB = 25 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                            chanceC = 25 * firstUnit.ratingScale(4, false) * secondUnit.ratingScale(2, true) >> 16;
                                        }
                                    } else if (!secondUnit.aiControlled) {
                                        chanceA = 50 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                        chanceB = 50 * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                        chanceC = 0;
                                    } else {
                                        chanceA = 0;
                                        chanceB = 0;
                                        chanceC = 1;
                                    }
                                    int roll;
                                    // The roll is drawn from 0 to the band total minus 1; with
                                    // 50/25/25, values below 50 give the defender leverage, 50 to
                                    // 74 give it to neither, and the rest to the blocker.
                                    if ((roll = BattleEngine.randomRange(0, chanceA + chanceB + chanceC - 1)) < chanceA) {
                                        firstUnit.hasLeverage = false;
                                        secondUnit.hasLeverage = true;
                                    } else if (roll < chanceB + chanceA) {
                                        firstUnit.hasLeverage = false;
                                        secondUnit.hasLeverage = false;
                                    } else {
                                        firstUnit.hasLeverage = true;
                                        secondUnit.hasLeverage = false;
                                    }
                                    int facing = GameStateMachine.directionOf(secondUnit.pos.x - firstUnit.pos.x, secondUnit.pos.z - firstUnit.pos.z, false);
                                    firstUnit.targetDir = -1;
                                    secondUnit.targetDir = -1;
                                    int awayDir;
                                    int placement;
                                    // Against a user defender both units are centred on their
                                    // midpoint; otherwise the defender is moved beside the blocker
                                    // when the blocker has leverage, and both are centred when it
                                    // does not.
                                    if (!secondUnit.aiControlled) {
                                        awayDir = facing;
                                        placement = 1;
                                    } else {
                                        placement = firstUnit.hasLeverage ? 0 : 1;
                                        // With the own unit ready, blockAim 1, 2 and 3 fix the
                                        // preferred direction to 7, 0 and 2; otherwise it points
                                        // from the ball to the blocker.
                                        if (BattleEngine.isOwnUnitReady()) {
                                            switch (firstUnit.blockAim) {
                                                case 1 -> awayDir = 7;
                                                case 2 -> awayDir = 0;
                                                case 3 -> awayDir = 2;
                                                default -> awayDir = GameStateMachine
                                                        .directionOf(firstUnit.pos.x - CameraDirector.ballPos.x, firstUnit.pos.z - CameraDirector.ballPos.z, false);
                                            }
                                        } else {
                                            awayDir = GameStateMachine.directionOf(firstUnit.pos.x - CameraDirector.ballPos.x, firstUnit.pos.z - CameraDirector.ballPos.z, false);
                                        }
                                    }
                                    int turn;
                                    // Turns the facing one step toward awayDir: turn is the
                                    // clockwise distance, so more than 4 steps a step back, 1 to 3
                                    // a step forward, exactly 4 a random side and 0 no change.
                                    // Facing 6 and awayDir 1 give 9 - 6 = 3, so facing becomes 7.
                                    if ((turn = (awayDir < facing ? awayDir + 8 : awayDir) - facing) > 4) {
                                        facing = facing + 7 & 7;
                                    } else if (turn == 4) {
                                        if (BattleEngine.randomBool()) {
                                            facing = facing + 7 & 7;
                                        } else {
                                            facing = facing + 1 & 7;
                                        }
                                    } else if (turn > 0) {
                                        facing = facing + 1 & 7;
                                    }
                                    int firstDir = facing;
                                    int secondDir = facing + 4 & 7;
                                    // Placement 0 puts the defender two offsets from the blocker;
                                    // placement 1 puts each unit one offset from the midpoint,
                                    // facing each other.
                                    switch (placement) {
                                        case 0 -> {
                                            secondUnit.pos.x = firstUnit.pos.x - (Actor.dirDx[secondDir] << 1);
                                            secondUnit.pos.y = 0;
                                            secondUnit.pos.z = firstUnit.pos.z - (Actor.dirDy[secondDir] << 1);
                                        }
                                        case 1 -> {
                                            int midX = (firstUnit.pos.x + secondUnit.pos.x) / 2;
                                            int midZ = (firstUnit.pos.z + secondUnit.pos.z) / 2;
                                            firstUnit.pos.x = midX - Actor.dirDx[firstDir];
                                            firstUnit.pos.y = 0;
                                            firstUnit.pos.z = midZ - Actor.dirDy[firstDir];
                                            secondUnit.pos.x = midX - Actor.dirDx[secondDir];
                                            secondUnit.pos.y = 0;
                                            secondUnit.pos.z = midZ - Actor.dirDy[secondDir];
                                        }
                                        case 2 -> {
                                            firstUnit.pos.x = secondUnit.pos.x - (Actor.dirDx[firstDir] << 1);
                                            firstUnit.pos.y = 0;
                                            firstUnit.pos.z = secondUnit.pos.z - (Actor.dirDy[firstDir] << 1);
                                        }
                                    }
                                    firstUnit.anim.direction = firstDir;
                                    secondUnit.anim.direction = secondDir;
                                    firstUnit.anim.play(BattleEngine.blockEngageAnims[firstDir]);
                                    secondUnit.anim.play(BattleEngine.blockEngageAnims[secondDir]);
                                    // A blocker without leverage gets a drive direction in
                                    // targetDir: 4 in a pass block, otherwise derived from the
                                    // defender's facing and blockAim, or its own reversed facing
                                    // when the defender has leverage on a run block.
                                    if (!firstUnit.hasLeverage) {
                                        if (secondUnit.aiControlled && (!secondUnit.hasLeverage || firstUnit.ai.isPassBlocking())) {
                                            if (firstUnit.ai.isPassBlocking()) {
                                                firstUnit.targetDir = 4;
                                            } else {
                                                switch (firstUnit.blockAim) {
                                                    case 1 -> firstUnit.targetDir = secondUnit.anim.direction + 1 & 7;
                                                    case 2 -> {
                                                        int oppDir;
                                                        // Aim 2 maps the defender's facing 6 to (6 + 4 & 7)
                                                        // + 1 = 3 and facing 2 to (2 + 4 & 7) + 7 & 7 = 5;
                                                        // facings 0 and 4 are kept.
                                                        if ((oppDir = secondUnit.anim.direction) > 4) {
                                                            firstUnit.targetDir = (oppDir + 4 & 7) + 1 & 7;
                                                        } else if (oppDir >= 4 || oppDir == 0) {
                                                            firstUnit.targetDir = oppDir;
                                                        } else {
                                                            firstUnit.targetDir = (oppDir + 4 & 7) + 7 & 7;
                                                        }
                                                    }
                                                    case 3 -> firstUnit.targetDir = secondUnit.anim.direction + 7 & 7;
                                                    default -> firstUnit.targetDir = secondUnit.anim.direction;
                                                }
                                            }
                                        } else {
                                            firstUnit.targetDir = firstUnit.anim.direction + 4 & 7;
                                        }
                                    }
                                    // Cooldown 1 makes the first pairing roll come two ticks
                                    // later: one tick decrements it to 0 and the next one rolls.
                                    firstUnit.cooldown = 1;
                                    secondUnit.cooldown = 1;
                                } else {
                                    // Otherwise the contact is settled by a single roll from 0 to
                                    // 1200; with scale entries of 256 both bands are 250, so about
                                    // 21% knock the defender down, 21% knock the blocker down and
                                    // the rest knock both down. Possession play flag 1 raises the
                                    // blocker band base to 500, and position code 2 without it
                                    // raises the defender band.
                                    int baseChance = 250 + (((BattleEngine.possessionPlay.flags & 1) != 0) ? 250 : 0);
                                    int defendChance = (250 + (((BattleEngine.possessionPlay.flags & 1) == 0 && Loader.positionCodes[firstUnit.type.kind] == 2) ? 250 : 0)) *
                                            secondUnit.ratingScale(2, true) * firstUnit.ratingScale(4, false) >> 16;
                                    int attackChance = baseChance * secondUnit.ratingScale(2, false) * firstUnit.ratingScale(4, true) >> 16;
                                    int roll;
                                    if ((roll = BattleEngine.randomRange(0, 1200)) < defendChance) {
                                        secondUnit.anim.play(BattleEngine.unitCountA[secondUnit.anim.direction + 8]);
                                        firstUnit.anim.play(BattleEngine.unitBlockA[firstUnit.anim.direction + 16]);
                                        firstUnit.setMoveState(0);
                                        secondUnit.setMoveState(3);
                                    } else if (roll < defendChance + attackChance) {
                                        firstUnit.anim.play(BattleEngine.unitCountA[firstUnit.anim.direction + 8]);
                                        if (BattleEngine.randomRange(0, 3) != 0) {
                                            secondUnit.anim.play(BattleEngine.unitBlockA[secondUnit.anim.direction + 16]);
                                        }
                                        firstUnit.setMoveState(3);
                                        secondUnit.setMoveState(0);
                                    } else {
                                        firstUnit.anim.play(BattleEngine.unitBlockA[firstUnit.anim.direction]);
                                        secondUnit.anim.play(BattleEngine.unitCountA[(secondUnit.anim.direction + 4 & 7) + 8]);
                                        firstUnit.setMoveState(3);
                                        secondUnit.setMoveState(3);
                                    }
                                }
                            } else if (firstUnit.state == 2 && secondUnit.isShielded()) {
                                // A receiver running into a shielded defender while the ball is in
                                // the air (flight mode 2) only plays a recoil.
                                if (CameraDirector.flightMode == 2 && !firstUnit.anim.inputLocked) {
                                    firstUnit.anim.play(BattleEngine.unitCountA[secondUnit.anim.direction]);
                                }
                            } else if (firstUnit.state == 2 && secondUnit.isInCoverage(true) &&
                                    secondUnit.ai.pressCoverage) {
                                // Press coverage is used up on the first contact with a receiver,
                                // whether it succeeds or not.
                                secondUnit.ai.pressCoverage = false;
                                int chance = 76;
                                if (firstUnit.team == 0) {
                                    chance = 179;
                                }
                                // The press succeeds when 76, or 179 for team 0, times the two
                                // table entries shifted right 16 exceeds a random byte; the pair
                                // is then set face to face around the midpoint.
                                if (chance * weightTable[firstUnit.type.secondaryIndex] * damageTable[secondUnit.type.secondaryIndex] >> 16 > BattleEngine.randomByte()) {
                                    int angle;
                                    int firstDir = angle = GameStateMachine.directionOf(secondUnit.pos.x - firstUnit.pos.x, secondUnit.pos.z - firstUnit.pos.z, false);
                                    int secondDir = angle + 4 & 7;
                                    int midX = firstUnit.pos.x + secondUnit.pos.x >> 1;
                                    int midZ = firstUnit.pos.z + secondUnit.pos.z >> 1;
                                    firstUnit.pos.x = midX - Actor.dirDx[firstDir];
                                    firstUnit.pos.y = 0;
                                    firstUnit.pos.z = midZ - Actor.dirDy[firstDir];
                                    secondUnit.pos.x = midX - Actor.dirDx[secondDir];
                                    secondUnit.pos.y = 0;
                                    secondUnit.pos.z = midZ - Actor.dirDy[secondDir];
                                    firstUnit.anim.direction = firstDir;
                                    firstUnit.anim.lastDirection = -1;
                                    firstUnit.anim.play(BattleEngine.unitRowsA[firstUnit.anim.direction]);
                                    secondUnit.anim.direction = secondDir;
                                    secondUnit.anim.lastDirection = -1;
                                    secondUnit.anim.play(BattleEngine.unitRowsA[secondUnit.anim.direction]);
                                } else {
                                    firstUnit.anim.play(BattleEngine.randomBool() ? 116 : 108);
                                    secondUnit.anim.play(126);
                                }
                            } else {
                                // Every other contact between opponents just slides the mover to
                                // bestB.
                                this.pos.x = bestB.x;
                                this.pos.y = bestB.y;
                                this.pos.z = bestB.z;
                            }
                        } else {
                            this.pos.x = bestB.x;
                            this.pos.y = bestB.y;
                            this.pos.z = bestB.z;
                        }
                    } else {
                        this.pos.x = bestB.x;
                        this.pos.y = bestB.y;
                        this.pos.z = bestB.z;
                    }
                } else {
                    this.pos.x = bestB.x;
                    this.pos.y = bestB.y;
                    this.pos.z = bestB.z;
                }
            }
        }
        // engagedTicks counts consecutive engaged ticks and drops to 0 on the first free tick.
        if (this.engaged) {
            this.engagedTicks++;
        } else {
            this.engagedTicks = 0;
        }
        if (this.opennessAtThrow != -1 && BattleEngine.hasBallCarrier) {
            this.opennessAtThrow = -1;
        }
        // The ball-carrier rules below only run in phase 4.
        if (BattleEngine.phaseCode != 4) {
            return;
        }
        // An AI carrier near an end, heading into it, with a free opponent within 384 (147456 is
        // 384 squared) plays the dive frame, as long as it is not facing straight across the
        // field.
        if (this.hasBall && this.free && this.anim.direction != 2 && this.anim.direction != 6 &&
                this.findNearestEnemy(tmpBuf1, true, false) != -1 && tmpBuf1[0] < 147456 && this.aiControlled) {
            if (this.team == BattleEngine.sideIndex) {
                if ((this.anim.direction == 7 || this.anim.direction == 0 || this.anim.direction == 1) &&
                        this.pos.z <= -8960 && !this.anim.inputLocked) {
                    this.anim.play(BattleEngine.unitBlockA[24 + this.anim.direction]);
                }
            } else if ((this.anim.direction == 3 || this.anim.direction == 4 || this.anim.direction == 5) &&
                    this.pos.z >= 8960 && !this.anim.inputLocked) {
                this.anim.play(BattleEngine.unitBlockA[24 + this.anim.direction]);
            }
        }
        // The forward progress mark follows the carrier while it moves freely, and also moves when
        // the carrier passes the mark in the direction that side is compared; the animation's
        // progressOffset is added.
        if (this.hasBall && (!this.anim.isFrozen() && !this.engaged ||
                (this.team == BattleEngine.sideIndex ? this.pos.z < BattleEngine.forwardProgressZ : this.pos.z > BattleEngine.forwardProgressZ))) {
            BattleEngine.forwardProgressZ = this.pos.z + this.anim.progressOffset;
        }
        // A touchback stays possible only until the carrier comes within 9600 of midfield.
        if (this.hasBall && BattleEngine.touchbackPossible && Math.abs(this.pos.z) < 9600) {
            BattleEngine.touchbackPossible = false;
        }
        // Once per turn, the carrier crossing below the scrimmage line switches every unit to mode
        // 2 and hides the receiver markers.
        if (this.hasBall && this.pos.z < GameState.lineOfScrimmage &&
                BattleEngine.nonPossessionPlay().playSide != 2 && !this.crossedScrimmage) {
            this.crossedScrimmage = true;
            BattleEngine.refreshUnitModes();
            BattleEngine.setAllUnitMode(2);
            GameHud.setReceiverMarkersShown(false);
        }
        // The passer leaving the ball-spot band of 640 marks the pocket as left, and sets each
        // paired teammate's cooldown to 0 so its next block roll comes at once.
        if (this.state == 4 && BattleEngine.passerLeftPocket == 0 && !this.nearBallSpotX()) {
            BattleEngine.passerLeftPocket = 1;
            int unit;
            int end = (unit = this.team * 11) + 11;
            for (; unit < end; unit++) {
                Actor teammate;
                if ((teammate = BattleEngine.units[unit]).moveState == 1) {
                    teammate.cooldown = 0;
                }
            }
        }
        // A carrier outside the isInBounds limits ends the play at the progress mark: code 5 when
        // z times the side sign is at least 9600, 9 instead of 5 when a touchback is possible,
        // else 1. Nothing happens when the play already ended with kind 6.
        if (this.hasBall && (this.pos.x < -5120 || this.pos.x > 5120 || this.pos.z < -11520 || this.pos.z > 11520)) {
            int shot;
            if ((shot = this.pos.z * BattleEngine.sideSign() >= 9600 ? 5 : 1) == 5 && BattleEngine.touchbackPossible) {
                shot = 9;
            }
            if (BattleEngine.playEndKind != 6) {
                BattleEngine.setPlayEnd(shot, this.pos.x, BattleEngine.forwardProgressZ);
            }
        }
        // roundCounter puts the progress mark in the possession team's frame by negating it when
        // the current side does not have the ball.
        int roundCounter = BattleEngine.forwardProgressZ;
        if (BattleEngine.sideIndex != GameState.possession) {
            roundCounter = -roundCounter;
        }
        // An animation flag 2 on the carrier ends the play: code 5 at or past 9600 (9 if a
        // touchback is possible), otherwise 3.
        if (this.hasBall && (this.anim.flags & 2) != 0) {
            int shot;
            if ((shot = roundCounter >= 9600 ? 5 : 3) == 5 && BattleEngine.touchbackPossible) {
                shot = 9;
            }
            BattleEngine.setPlayEnd(shot, this.pos.x, BattleEngine.forwardProgressZ);
        }
        // At -9600 or beyond in that frame the play ends with code 4: the mark is clamped to
        // ±9600, sound 24 plays, and the current side's carrier plays animation 113.
        if (this.hasBall && roundCounter <= -9600) {
            Effects.play(24);
            if (BattleEngine.forwardProgressZ > 9600) {
                BattleEngine.forwardProgressZ = 9600;
            }
            if (BattleEngine.forwardProgressZ < -9600) {
                BattleEngine.forwardProgressZ = -9600;
            }
            BattleEngine.setPlayEnd(4, this.pos.x, BattleEngine.forwardProgressZ);
            if (this.team == BattleEngine.sideIndex && !this.anim.inputLocked) {
                this.anim.play(113);
            }
        }
        if (this.hasBall && BattleEngine.pendingTarget == this.index) {
            BattleEngine.pendingTarget = -1;
        }
        // A state-5 unit within 256 of the carrier becomes the kicker when the carrier's animation
        // raises flag 1024, which starts the field goal camera.
        if (this.state != 5 || !BattleEngine.hasBallCarrier) {
            return;
        }
        if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 65536 && (BattleEngine.ballCarrier().anim.flags & 1024) != 0) {
            BattleEngine.kickerIndex = this.index;
            CameraDirector.startFieldGoal();
        }
    }

    /**
     * Applies a key bitmask to this unit's movement, animation and state.
     *
     * @param input key bitmask
     */
    final void applyInput(int input) {
        // Drops a repeated queued confirm (16 or 4096) on the active unit so one press is not
        // handled twice.
        if (this.index == BattleEngine.activeIndex && input == this.pendingCommand &&
                (this.pendingCommand == 16 || this.pendingCommand == 4096)) {
            return;
        }
        // While team 1 has the ball, a unit that may not move only accepts its own queued command,
        // except during defender select.
        if (BattleEngine.ballCarrier().team != 0 && !BattleEngine.canMoveUnit(this.index) &&
                input != this.pendingCommand && !BattleEngine.defenderSelectActive) {
            return;
        }
        // A locked animation ignores input unless the unit is the active one in a block (moveState
        // 1), or defender select is on.
        if (!BattleEngine.defenderSelectActive && (BattleEngine.activeIndex != this.index || this.moveState != 1) &&
                this.anim.inputLocked) {
            return;
        }
        // Direction keys count as buttons while a pass is being aimed or while the active unit
        // picks a defender, so they reach the target and candidate choices below.
        int isKeyInput = 0;
        if ((input & 126735) != 0) {
            isKeyInput = 1;
        }
        if (BattleEngine.passAiming) {
            isKeyInput = 0;
        }
        if (BattleEngine.defenderSelectActive && this.index == BattleEngine.activeIndex) {
            isKeyInput = 0;
        }
        if (isKeyInput != 0) {
            if (GameState.possession == 0 && this.index == BattleEngine.activeIndex && this.pendingCommand == 0) {
                BattleEngine.setInputMode(2);
            }
            int cursorDir = Game.keyToDirection(input);
            // A press cancels any pending release delay, so a quick release and re-press keeps the
            // unit running without a stand frame.
            if (BattleEngine.phaseCode != 3 || this.canMove()) {
                this.releaseDelay = 0;
                int previousDir = this.anim.lastDirection;
                this.anim.lastDirection = cursorDir;
                this.anim.direction = this.ai.remapDirection(cursorDir);
                // A non-active unit at the rally point faces only 2 or 6: cursors 1 to 3 give 2,
                // cursors 5 to 7 give 6, and 0 or 4 keep 2 only when the previous direction was 2.
                if (this.ai.isAtRally() && BattleEngine.activeIndex != this.index) {
                    int slot;
                    if (cursorDir > 7 || cursorDir <= 4) {
                        if (cursorDir > 0 && cursorDir < 4) {
                            slot = 2;
                        } else {
                            switch (previousDir) {
                                case 2 -> slot = 2;
                                case 6 -> slot = 6;
                                default -> slot = 6;
                            }
                        }
                    } else {
                        slot = 6;
                    }
                    this.anim.lastDirection = slot;
                    this.anim.direction = slot;
                    this.anim.play(BattleEngine.unitIndexA[(slot == 2) ? 0 : 1]);
                    return;
                }
                // A paired unit restarts its run animation only when pushing within one step of
                // its partner's facing; other directions keep the block animation.
                if (this.moveState != 1 || this.isAdjacentDir(cursorDir)) {
                    this.anim.play(BattleEngine.runAnims[this.anim.direction]);
                }
            }
        } else {
            // A state-4 unit of possession 0 becomes a runner (state 3) when the selected play has
            // none of the type bits 2, 4, 32 or 64.
            if (this.state == 4 && GameState.possession == 0 && (FootballGame.selectedPlay.typeMask & 6) == 0 &&
                    (FootballGame.selectedPlay.typeMask & 32) == 0 && (FootballGame.selectedPlay.typeMask & 64) == 0) {
                this.state = 3;
            }
            switch (this.state) {
                case 1 -> {
                    if ((input & 4112) != 0) {
                        this.anim.play(BattleEngine.unitBlockA[24 + this.anim.direction]);
                    }
                }
                // A runner's button press opens the move menu on offense; an unpaired runner also
                // dives, but only near the end it is heading to and facing into it. Frame 136
                // means no dive was chosen.
                case 3 -> {
                    if (!this.anim.inputLocked) {
                        if ((input & 4112) != 0) {
                            if (GameState.possession == 0 && (Game.pressedKey == 16 ||
                                    Game.pressedKey == 4096)) {
                                this.openMovesMenu();
                            }
                            if (this.engaged) {
                                return;
                            }
                            int frame = 136;
                            int dir = this.anim.direction;
                            if ((this.team == BattleEngine.sideIndex && this.pos.z < -8960 &&
                                    (dir == 7 || dir == 0 || dir == 1)) ||
                                    this.team != BattleEngine.sideIndex && this.pos.z > 8960 &&
                                    (dir == 5 || dir == 4 || dir == 3)) {
                                frame = BattleEngine.unitBlockA[dir + 24];
                            }
                            if (frame != 136) {
                                // A dive records a direction when none is held, so the later
                                // release logic has one to compare against.
                                if (this.anim.lastDirection == -1) {
                                    this.anim.lastDirection = this.anim.direction;
                                }
                                this.anim.play(frame);
                            }
                        }
                    }
                }
                // The passer's buttons are handled only once the user has control, or when
                // possession is not 0.
                case 4 -> {
                    if (!this.anim.inputLocked) {
                        if (!BattleEngine.awaitingUserControl || GameState.possession != 0) {
                            int targetUnit = -1;
                            int humanOnOffense;
                            if ((humanOnOffense = GameState.possession == 0 ? 1 : 0) != 0) {
                                // Pressing the confirm key again while aiming cancels the pass,
                                // hides the markers and turns the passer into a runner.
                                if (BattleEngine.passAiming && (Game.pressedKey & 4112) != 0) {
                                    BattleEngine.stopPassAiming();
                                    GameHud.setReceiverMarkersShown(false);
                                    this.state = 3;
                                    BattleEngine.setInputMode(0);
                                    return;
                                }
                                // The first confirm press starts aiming and clears the input, so
                                // the same press does not also pick a receiver.
                                if (!BattleEngine.passAiming &&
                                        (Game.pressedKey == 16 || Game.pressedKey == 4096)) {
                                    BattleEngine.startPassAiming();
                                    Game.clearInput();
                                    return;
                                }
                                if (Game.pressedKey == 16 || Game.pressedKey == 4096) {
                                    this.openMovesMenu();
                                } else if (BattleEngine.passAiming) {
                                    // While aiming, each direction key group picks one of the four
                                    // receivers in passTargets.
                                    if ((input & 513) != 0) {
                                        targetUnit = BattleEngine.passTargets[0];
                                        GameHud.setReceiverMarkersShown(false);
                                    } else if ((input & 2052) != 0) {
                                        targetUnit = BattleEngine.passTargets[1];
                                        GameHud.setReceiverMarkersShown(false);
                                    } else if ((input & 8200) != 0) {
                                        targetUnit = BattleEngine.passTargets[2];
                                        GameHud.setReceiverMarkersShown(false);
                                    } else if ((input & 32770) != 0) {
                                        targetUnit = BattleEngine.passTargets[3];
                                        GameHud.setReceiverMarkersShown(false);
                                    }
                                }
                            }
                            // With possession not 0, four other buttons pick the receivers
                            // directly.
                            if ((input & 4096) != 0) {
                                if (humanOnOffense == 0) {
                                    targetUnit = BattleEngine.passTargets[0];
                                }
                            } else if ((input & 131072) != 0) {
                                if (humanOnOffense == 0) {
                                    targetUnit = BattleEngine.passTargets[1];
                                }
                            } else if ((input & 128) != 0) {
                                if (humanOnOffense == 0) {
                                    targetUnit = BattleEngine.passTargets[2];
                                }
                            } else if ((input & 262144) != 0 && humanOnOffense == 0) {
                                targetUnit = BattleEngine.passTargets[3];
                            }
                            if (targetUnit != -1) {
                                if (BattleEngine.passAiming) {
                                    BattleEngine.stopPassAiming();
                                }
                                // A pass only starts when the target is on the passer's team: the
                                // ball is released, both controllers get their pass commands, the
                                // camera follows the throw, the passer's state becomes 1, and any
                                // block pair is broken.
                                if (this.team == BattleEngine.units[targetUnit].team) {
                                    BattleEngine.setBallCarrier(-1);
                                    if (BattleEngine.activeIndex == this.index) {
                                        BattleEngine.setActiveUnit(-1);
                                    }
                                    this.ai.handleCommand(3, 0);
                                    BattleEngine.units[targetUnit].ai.handleCommand(4, 0);
                                    CameraDirector.startPass(this.index, targetUnit);
                                    GameHud.setReceiverMarkersShown(false);
                                    this.state = 1;
                                    if (this.engaged) {
                                        this.anim.play(BattleEngine.unitCountA[this.anim.direction]);
                                        BattleEngine.units[this.partnerIndex].setMoveState(0);
                                        this.setMoveState(0);
                                    }
                                }
                            }
                        }
                    }
                }
                case 6 -> {
                    // Defender select steps through candidateIndex, whose used entries start at 0
                    // and are followed by -1 entries within 11 slots. Keys 1 and 512 step forward
                    // and wrap to 0 at the first -1; keys 2 and 32768 step back and wrap to the
                    // last used slot. A first press while no candidate is set lands on slot 0.
                    if (BattleEngine.defenderSelectActive && this.pendingCommand == 0) {
                        int confirm = 0;
                        int previousSlot = BattleEngine.candidatePos;
                        if (BattleEngine.candidatePos == -1) {
                            BattleEngine.candidatePos = 0;
                        }
                        if (input == 1) {
                            Game.clearInput();
                            if (BattleEngine.candidatePos < 10) {
                                if (BattleEngine.candidateIndex[BattleEngine.candidatePos + 1] != -1) {
                                    BattleEngine.candidatePos++;
                                } else {
                                    BattleEngine.candidatePos = 0;
                                }
                            } else {
                                BattleEngine.candidatePos = 0;
                            }
                        } else if (input == 2) {
                            Game.clearInput();
                            if (BattleEngine.candidatePos > 0) {
                                BattleEngine.candidatePos--;
                            } else {
                                BattleEngine.candidatePos = 10;
                                while (BattleEngine.candidateIndex[BattleEngine.candidatePos] == -1) {
                                    BattleEngine.candidatePos--;
                                }
                            }
                        }
                        if (input == 512) {
                            Game.clearInput();
                            if (BattleEngine.candidatePos < 10) {
                                if (BattleEngine.candidateIndex[BattleEngine.candidatePos + 1] != -1) {
                                    BattleEngine.candidatePos++;
                                } else {
                                    BattleEngine.candidatePos = 0;
                                }
                            } else {
                                BattleEngine.candidatePos = 0;
                            }
                        } else if (input == 32768) {
                            Game.clearInput();
                            if (BattleEngine.candidatePos > 0) {
                                BattleEngine.candidatePos--;
                            } else {
                                BattleEngine.candidatePos = 10;
                                while (BattleEngine.candidateIndex[BattleEngine.candidatePos] == -1) {
                                    BattleEngine.candidatePos--;
                                }
                            }
                        }
                        // A change of candidate moves control and reopens the move menu for it; a
                        // 4112 press on an unchanged slot confirms it and starts the delay.
                        if (previousSlot != BattleEngine.candidatePos) {
                            BattleEngine.setActiveUnit(BattleEngine.candidateIndex[BattleEngine.candidatePos]);
                            BattleEngine.pendingTarget = -1;
                            GameHud.closeMenu();
                            BattleEngine.activeUnit().openMovesMenu();
                        } else if (input == 4112) {
                            confirm = 1;
                        }
                        if (confirm != 0) {
                            BattleEngine.setActiveUnit(BattleEngine.candidateIndex[BattleEngine.candidatePos]);
                            BattleEngine.startDelay();
                        }
                    }
                    // Pressing a button while further than 2880 from the ball, or from the
                    // receiver while the ball is in flight, switches control to the next unit
                    // unless a flight mode with bits 448 is active.
                    if (!this.anim.inputLocked) {
                        if ((input & 4112) != 0) {
                            int dist;
                            if (CameraDirector.flightMode == 2 && BattleEngine.passReceiverIndex != -1) {
                                dist = this.distSqToUnit(BattleEngine.passReceiverIndex);
                            } else {
                                dist = this.distSqToPlayer();
                            }
                            if (dist > 8294400 && (CameraDirector.flightMode & 448) == 0) {
                                BattleEngine.selectNextUnit();
                            }
                        } else if (input == 64 && BattleEngine.defenderSelectActive) {
                            BattleEngine.setDefenderSelect(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the per-direction attack frame from unitCols and starts the 40-tick cooldown; the call
     * is ignored while cooldown remains.
     */
    final void fireWeapon() {
        if (this.actionCooldown <= 0) {
            this.playAnim(BattleEngine.unitCols[this.anim.direction]);
            this.actionCooldown = 40;
        }
    }

    /**
     * Plays 110 or 109 only when the nearest opponent, free or not, is within 512 and directly to
     * the side (direction 2 or 6) and the current side has possession; the cooldown starts only
     * when a frame is played.
     */
    final void fireSpecial() {
        if (this.actionCooldown <= 0) {
            int[] dist= new int[2];
            int enemyDir = this.dirToUnit(this.findNearestEnemy(dist, false, false));
            if (dist[0] < 262144 && BattleEngine.sideIndex == GameState.possession &&
                    (enemyDir == 2 || enemyDir == 6)) {
                if (enemyDir == 2) {
                    this.playAnim(110);
                    this.actionCooldown = 40;
                } else {
                    this.playAnim(109);
                    this.actionCooldown = 40;
                }
            }
        }
    }

    final void fireAlt() {
        if (this.actionCooldown <= 0) {
            this.playAnim(BattleEngine.unitCols[this.anim.direction + 16]);
            this.actionCooldown = 40;
        }
    }

    /**
     * Records the dive so update can end the play once the unit stops moving.
     */
    final void dive() {
        if (this.actionCooldown <= 0) {
            this.diving = true;
            this.diveAnim = BattleEngine.unitBlockA[24 + this.anim.direction];
            this.playAnim(this.diveAnim);
            this.actionCooldown = 40;
        }
    }

    /**
     * Only acts while someone carries the ball: a carrier within 256 is tackled at once, otherwise
     * the dive frame plays; either way the cooldown starts.
     */
    final void diveTackle() {
        if (this.actionCooldown <= 0 && BattleEngine.hasBallCarrier()) {
            if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 65536) {
                resolveTackle(BattleEngine.ballCarrier(), this, true);
            } else {
                this.playAnim(BattleEngine.unitBlockA[24 + this.anim.direction]);
            }
            this.actionCooldown = 40;
        }
    }

    final void boostIntercept() {
        if (this.actionCooldown <= 0) {
            this.interceptBoostTime = BattleEngine.phaseTicks;
            this.actionCooldown = 40;
        }
    }

    final void boostCoverage() {
        if (this.actionCooldown <= 0) {
            this.coverBoostTime = BattleEngine.phaseTicks;
            this.actionCooldown = 40;
        }
    }

    final void playTaunt() {
        if (this.actionCooldown <= 0) {
            this.playAnim(113);
            this.actionCooldown = 40;
        }
    }

    /**
     * The strip flag and chance stay set even when diveTackle does nothing because there is no
     * carrier; the cooldown is then not started.
     */
    final void startStrip() {
        if (this.actionCooldown <= 0) {
            this.stripping = true;
            this.stripChance = 150;
            this.diveTackle();
        }
    }

    final void startBurst() {
        if (this.actionCooldown <= 0) {
            this.burstDir = this.anim.direction;
            this.burstTime = BattleEngine.phaseTicks;
            this.actionCooldown = 40;
        }
    }

    final void setCalm() {
        if (this.actionCooldown <= 0) {
            this.mood = modeCalm;
            this.actionCooldown = 40;
        }
    }

    final void setAlarm() {
        if (this.actionCooldown <= 0) {
            this.mood = modeAlarm;
            this.actionCooldown = 40;
        }
    }

    /**
     * Only consumes the cooldown, as holdShort and holdLong do.
     */
    final void startCooldown() {
        if (this.actionCooldown <= 0) {
            this.actionCooldown = 40;
        }
    }

    final void holdShort() {
        if (this.actionCooldown <= 0) {
            this.actionCooldown = 40;
        }
    }

    final void holdLong() {
        if (this.actionCooldown <= 0) {
            this.actionCooldown = 40;
        }
    }

    /**
     * 200 while the coverage boost from boostCoverage is within its 50-tick window.
     */
    final int coverBonus() {
        if (this.coverBoostActive()) {
            return 200;
        }
        return 0;
    }

    /**
     * 100 for 50 phase ticks after boostIntercept.
     */
    final int interceptBonus() {
        if (BattleEngine.phaseTicks - this.interceptBoostTime < 50) {
            return 100;
        }
        return 0;
    }

    /**
     * Shares the coverage boost window with coverBonus but is worth 150.
     */
    final int spotBonus() {
        if (this.coverBoostActive()) {
            return 150;
        }
        return 0;
    }

    private boolean coverBoostActive() {
        return BattleEngine.phaseTicks - this.coverBoostTime < 50;
    }

    /**
     * True for 23 ticks after startBurst; moveSpeed reads it.
     */
    final boolean burstActive() {
        return BattleEngine.phaseTicks - this.burstTime < 23;
    }

    final boolean isCalm() {
        return this.mood == modeCalm;
    }

    final boolean isAlarmed() {
        return this.mood == modeAlarm;
    }

    /**
     * Builds the command menu and opens the selection panel.
     */
    final void openMovesMenu() {
        // No menu opens while special-move cooldown remains. Actions are added per situation and
        // the menu is opened at the end, whatever the count.
        if (this.actionCooldown > 0) {
            return;
        }
        if (GameState.possession == 0) {
            // On offense, counts opposing units straight along the held direction and those within
            // 2880; more than one of either adds action 11.
            int facingCount = 0;
            int nearCount = 0;
            for (int i = 11; i < 22; i++) {
                int dir = this.angleTo(BattleEngine.units[i]);
                if (dir == this.anim.lastDirection) {
                    facingCount++;
                }
                if (this.distSqToUnit(i) < 8294400) {
                    nearCount++;
                }
            }
            GameHud.addMenuAction(6);
            if (BattleEngine.getTimeLeft() <= 60000) {
                GameHud.addMenuAction(12);
            }
            int[] dist = new int[2];
            this.findNearestEnemy(dist, true, false);
            // Action 1 needs a free opponent within 960; action 5 is offered within 576 of the
            // first-down line or 960 of 9600.
            if (dist[0] < 921600) {
                GameHud.addMenuAction(1);
                if (this.pos.z + 576 > GameState.firstDownLine || this.pos.z + 960 > 9600) {
                    GameHud.addMenuAction(5);
                }
                if (facingCount > 1 || nearCount > 1) {
                    GameHud.addMenuAction(11);
                }
            } else {
                if (this.pos.z + 576 > GameState.firstDownLine || this.pos.z + 960 > 9600) {
                    GameHud.addMenuAction(5);
                }
                if (facingCount > 1 || nearCount > 1) {
                    GameHud.addMenuAction(11);
                }
            }
        } else if (CameraDirector.flightMode != 2 && BattleEngine.hasBallCarrier()) {
            // On defense while the ball is carried on the ground, an unpaired unit in roster slots
            // 15 to 21 does not get action 6.
            if (!this.engaged) {
                boolean b = this.formationCell.rosterSlot >= 15 && this.formationCell.rosterSlot <= 21;
                if (!b) {
                    GameHud.addMenuAction(6);
                }
            }
            if (this.engaged) {
                if (this.type.specialIndex > 4) {
                    GameHud.addMenuAction(16);
                }
                if (this.type.secondaryIndex > 4) {
                    GameHud.addMenuAction(15);
                }
            }
            // Against a passer, a paired defender gets 14, plus 10 within 576 of the carrier; an
            // unpaired one within 960 gets 10, plus 9 when a secondary or special index exceeds 4.
            // Against a runner only the 10/9 checks apply.
            if (BattleEngine.ballCarrier().state == 4) {
                if (this.engaged) {
                    GameHud.addMenuAction(14);
                    if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 331776) {
                        GameHud.addMenuAction(10);
                    }
                } else if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 921600) {
                    GameHud.addMenuAction(10);
                    if (this.type.secondaryIndex > 4 || this.type.specialIndex > 4) {
                        GameHud.addMenuAction(9);
                    }
                }
            } else if (this.engaged) {
                if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 331776) {
                    GameHud.addMenuAction(10);
                }
            } else if (this.distSqToUnit(BattleEngine.ballCarrierIndex) < 921600) {
                GameHud.addMenuAction(10);
                if (this.type.secondaryIndex > 4 || this.type.specialIndex > 4) {
                    GameHud.addMenuAction(9);
                }
            }
            // An empty menu gets a fallback: 14 when paired, else 6.
            if (GameHud.menuCount == 0) {
                if (this.engaged) {
                    GameHud.addMenuAction(14);
                } else {
                    GameHud.addMenuAction(6);
                }
            }
        } else {
            // With the ball in the air, a unit within 576 of the receiver gets 7 and 8 (and 9 by
            // rating); within 960 of both the receiver and the ball, with the ball below 384, it
            // gets 8.
            GameHud.addMenuAction(6);
            if (CameraDirector.getThrowReceiver() != null) {
                int targetDist = this.distSqToUnit(CameraDirector.getThrowReceiver().index);
                if (CameraDirector.getThrowReceiver().index != -1 && targetDist < 331776) {
                    GameHud.addMenuAction(7);
                    GameHud.addMenuAction(8);
                    if (this.type.secondaryIndex > 4 || this.type.specialIndex > 4) {
                        GameHud.addMenuAction(9);
                    }
                } else if (CameraDirector.getThrowReceiver().index != -1 && targetDist < 921600 &&
                        this.distSqToPlayer() < 921600 && CameraDirector.ballPos.y < 384) {
                    GameHud.addMenuAction(8);
                }
            }
        }
        GameHud.openMenu();
    }

    /**
     * Acts only on a direction key that matches the unit's current direction and only while the
     * animation is not locked.
     */
    final void handleReleaseKey(int key) {
        if (this.anim.inputLocked) {
            return;
        }
        if ((key & 126735) != 0) {
            if (Game.keyToDirection(key) == this.anim.lastDirection) {
                // AI units, the passer and phase 3 stop at once, facing 0 on offense or 4 on
                // defense; AI units in phase 3 play animation 10 instead of the standing frame.
                if (this.aiControlled || this.state == 4 || BattleEngine.phaseCode == 3) {
                    int dir = (this.team == GameState.possession) ? 0 : 4;
                    this.anim.lastDirection = -1;
                    this.anim.direction = dir;
                    if (this.aiControlled && BattleEngine.phaseCode == 3) {
                        this.anim.play(10);
                        return;
                    }
                    this.anim.play(BattleEngine.standAnims[dir]);
                } else if (!this.aiControlled && (CameraDirector.flightMode & 448) != 0) {
                    this.releaseDelay = 1;
                } else {
                    this.releaseDelay = 10;
                }
            }
        }
    }

    /**
     * Sets the move state with its free/engaged flags and clears the partner.
     *
     * @param action move state
     */
    final void setMoveState(int action) {
        // Also clears actionFlag, cooldown and partnerIndex, so callers must set partner and lead
        // flag after calling this, as update and resolveTackle do.
        this.actionFlag = 0;
        this.cooldown = 0;
        this.moveState = action;
        if (action == 0) {
            this.free = true;
            this.engaged = false;
        } else if (action == 1 || action == 2) {
            this.free = false;
            this.engaged = true;
        } else {
            this.free = false;
            this.engaged = false;
        }
        this.partnerIndex = -1;
    }

    /**
     * Stores the hint, or -2 when it is 4 or more.
     *
     * @param hint the new hint
     */
    final void setReceiverSlot(int hint) {
        // Negative hints are stored as they are; only 4 and above become -2.
        if (hint < 4) {
            this.receiverSlot = hint;
        } else {
            this.receiverSlot = -2;
        }
    }

    /**
     * Clears the per-turn state and passes the argument on to the controller.
     *
     * @param arg reset argument
     */
    final void resetForTurn(int arg) {
        // Boost, burst and dodge stamps go to -10000 so their windows are closed at the start of a
        // turn; the controller then receives command 1 with the argument.
        this.actionCooldown = 0;
        this.crossedScrimmage = false;
        this.blockAim = 0;
        this.partnerIndex = -1;
        this.setMoveState(0);
        this.releaseDelay = 0;
        this.opennessAtThrow = -1;
        this.engagedTicks = 0;
        this.pendingCommand = 0;
        this.pendingPress = false;
        this.burstTime = -10000;
        this.interceptBoostTime = -10000;
        this.coverBoostTime = -10000;
        this.stripping = false;
        this.stripChance = 0;
        this.diving = false;
        this.diveAnim = -1;
        this.lastDodgeTime = -10000;
        this.mood = -1;
        this.burstDir = -1;
        this.ai.handleCommand(1, arg);
    }

    /**
     * Applies the held input and takes the unit off automatic control,
     * or marks the first run when nothing is held.
     */
    final void releaseControl() {
        // Hands control to the user only when a direction is held and the unit may move; otherwise
        // BattleEngine waits for user control, which applyInput's passer branch checks.
        if ((Game.heldMask & Game.directionKey) != 0 && BattleEngine.canMoveUnit(this.index)) {
            this.applyInput(Game.directionKey);
            this.aiControlled = false;
            this.ai.state = 1;
            BattleEngine.awaitingUserControl = false;
        } else {
            BattleEngine.awaitingUserControl = true;
        }
    }

    /**
     * Releases every held direction key and returns the unit to automatic control.
     */
    final void clearInputs() {
        int held = Game.heldMask & 126735;
        // Walks all 32 bits until the shift overflows to 0; handleReleaseKey ignores every bit
        // except the one matching the current direction.
        for (int bit = 1; bit != 0; bit <<= 1) {
            if ((held & bit) != 0) {
                handleReleaseKey(bit);
            }
        }
        this.aiControlled = true;
        this.ai.state = 0;
    }

    /**
     * Plays the animation for the current key direction, with special frames near the side lines.
     */
    final void faceTarget() {
        // Does nothing when no direction is held; otherwise plays the row frame for that
        // direction.
        int dir;
        if ((dir = this.anim.lastDirection) == -1) {
            return;
        }
        int frame = BattleEngine.unitRowsB[dir];
        int destX;
        // Destinations at 4544 or more from centre use frame 124 or 125 once within 448 of them
        // while facing outward (2 on the right, 6 on the left).
        if ((destX = this.ai.destX) >= 4544) {
            if (this.pos.x > destX - 448 && dir == 2) {
                frame = 124;
            }
        } else if (destX <= -4544 && this.pos.x < destX + 448 && dir == 6) {
            frame = 125;
        }
        this.anim.play(frame);
    }

    /**
     * Enters state 4 or 3; on the current side it also stores the best rank of the opposing units.
     */
    final void takeBall() {
        // The progress mark starts at the catch point. In flight mode 4 the unit becomes the
        // passer; in any other mode it becomes a runner.
        BattleEngine.forwardProgressZ = this.pos.z;
        if (CameraDirector.flightMode == 4) {
            this.state = 4;
            return;
        }
        this.state = 3;
        if (this.team == BattleEngine.sideIndex) {
            int unit;
            int best;
            int end = (unit = (BattleEngine.sideIndex ^ 1) * 11) + 11;
            best = 0;
            // Scans the other team's 11 units: a man-cover match ends the scan with its rank,
            // otherwise the first non-zero rank is kept.
            for (; unit != end; unit++) {
                Actor.foundManCover = false;
                int rank = BattleEngine.units[unit].ai.coverageOn(this);
                if (Actor.foundManCover) {
                    best = rank;
                    break;
                }
                if (best == 0 && rank != 0) {
                    best = rank;
                }
            }
            this.catchCoverage = best;
        }
    }

    /**
     * Switches this unit to state 6 and hands the camera to it.
     */
    private void fumble() {
        // Hands the loose ball to the camera, hides receiver markers, records the fumbler and
        // spot, shows message 30 from text 184, plays sound 33 and puts every unit in mode 6.
        CameraDirector.startLooseBall(this.index);
        BattleEngine.refreshUnitModes();
        GameHud.setReceiverMarkersShown(false);
        this.state = 6;
        BattleEngine.fumblerIndex = this.index;
        BattleEngine.fumbleSpotZ = this.pos.z;
        Resources.loadTextInto(184, Game.textBuffer);
        GameHud.showMessage(30);
        Effects.play(33);
        BattleEngine.setAllUnitMode(6);
    }

    /**
     * Places the unit on the ground at the given position.
     *
     * @param x   X position
     * @param y   position along the pos.z axis
     */
    final void setPosition(int x, int y) {
        // The second argument is the z coordinate; the controller gets command 9 after the move.
        this.pos.x = x;
        this.pos.y = 0;
        this.pos.z = y;
        this.ai.handleCommand(9, 0);
    }

    private void playAnim(int frame) {
        this.anim.play(frame);
    }

    /**
     * @return false for the last unit of the team while the formation and opponent rule it out
     */
    final boolean canMove() {
        // The team's last slot (10 or 21) may not move when possession play flag 2 is set and the
        // other side's formation is a punt return.
        if (this.index == this.team * 11 + 11 - 1 && (BattleEngine.possessionPlay.flags & 2) != 0 &&
                BattleEngine.isPuntReturn(BattleEngine.formations[BattleEngine.sideIndex ^ 1])) {
            return false;
        }
        return true;
    }

    /**
     * Checks if this unit is within map boundaries.
     *
     * @return true if pos.x and pos.z are within map bounds
     */
    final boolean isInBounds() {
        // These bounds are tighter than the ±5504 and ±11584 movement clamps in update, so a unit
        // can stand outside them.
        if (this.pos.x < -5120) {
            return false;
        }
        if (this.pos.x > 5120) {
            return false;
        }
        if (this.pos.z < -11520) {
            return false;
        }
        if (this.pos.z > 11520) {
            return false;
        }
        return true;
    }

    /**
     * @return squared ground distance to the ball
     */
    final int distSqToPlayer() {
        // Compares x and z with the ball position, ignoring height.
        int dx = this.pos.x - CameraDirector.ballPos.x;
        int dy = this.pos.z - CameraDirector.ballPos.z;
        return dx * dx + dy * dy;
    }

    /**
     * Indices of 22 and above return the largest value the clamped sum can take; each square is
     * capped at 32767 squared so the sum of the two fits in an int.
     */
    final int distSqToUnit(int unitIndex) {
        if (unitIndex >= 22) {
            return 2147352578;
        }
        Point2 other = BattleEngine.units[unitIndex].pos;
        int dx = this.pos.x - other.x;
        int dy = this.pos.z - other.z;
        int dxSq = dx * dx;
        int dySq = dy * dy;
        if (dxSq > 1073676289) {
            dxSq = 1073676289;
        }
        if (dySq > 1073676289) {
            dySq = 1073676289;
        }
        return dxSq + dySq;
    }

    /**
     * The point's y field holds the z coordinate.
     */
    final int distSqToPoint(Point point) {
        int dx = this.pos.x - point.x;
        int dy = this.pos.z - point.y;
        int dxSq = dx * dx;
        int dySq = dy * dy;
        if (dxSq > 1073676289) {
            dxSq = 1073676289;
        }
        if (dySq > 1073676289) {
            dySq = 1073676289;
        }
        return dxSq + dySq;
    }

    private int angleTo(Actor other) {
        return GameStateMachine.directionOf(other.pos.x - this.pos.x, other.pos.z - this.pos.z, false);
    }

    final int dirToUnit(int unitIndex) {
        return this.angleTo(BattleEngine.units[unitIndex]);
    }

    /**
     * Returns the turn from this unit's facing to the other unit, 0 to 4 steps; 0 means facing it.
     */
    final int facingDiff(Actor other) {
        int diff;
        if ((diff = this.angleTo(other) + 8 - this.anim.direction & 7) > 4) {
            diff = 8 - diff;
        }
        return diff;
    }

    /**
     * With waitingOnly, only free opponents and this unit's own partner are considered. With no
     * candidate it returns -1 and stores the sentinel distance.
     */
    final int findNearestEnemy(int[] dist, boolean waitingOnly, boolean unusedFlag) {
        int start;
        int end = (start = (this.team ^ 1) * 11) + 11;
        int bestDist = 2147352578;
        int bestIndex = -1;
        for (; start < end; start++) {
            Actor enemy = BattleEngine.units[start];
            int candidateDist;
            if ((!waitingOnly || enemy.free || this.partnerIndex == start) &&
                    (candidateDist = this.distSqToUnit(start)) < bestDist) {
                bestDist = candidateDist;
                bestIndex = start;
            }
        }
        dist[0] = bestDist;
        return bestIndex;
    }

    final void findNearestCovers(Point point) {
        this.findTwoNearest(point, 9);
    }

    /**
     * Moving units return the point on their heading that is equally far from both units: t = |d|²
     * / (2 v·d). With vel (4,0) and the other 1000 ahead, steps = 88,000,000 / 8000 = 11000 and x
     * advances 4 * 11000 / 88 = 500. An opponent behind gives a point 20 velocities ahead, and a
     * still unit gives its own position.
     */
    final Point predictIntercept(Actor other) {
        if (this.vel.x != 0 || this.vel.z != 0) {
            Actor.scratchPointA.x = other.pos.x - this.pos.x;
            Actor.scratchPointA.y = other.pos.z - this.pos.z;
            Actor.scratchB.x = this.vel.x;
            Actor.scratchB.y = this.vel.z;
            int dot;
            if ((dot = Actor.scratchB.dot(Actor.scratchPointA)) <= 0) {
                Actor.sharedPos.x = this.pos.x + 20 * this.vel.x;
                Actor.sharedPos.y = this.pos.z + 20 * this.vel.z;
                return Actor.sharedPos;
            }
            int steps = (int) (88L * this.distSqToUnit(other.index) / (dot << 1));
            Actor.sharedPos.x = this.pos.x + this.vel.x * steps / 88;
            Actor.sharedPos.y = this.pos.z + this.vel.z * steps / 88;
            return Actor.sharedPos;
        }
        Actor.sharedPos.x = this.pos.x;
        Actor.sharedPos.y = this.pos.z;
        return Actor.sharedPos;
    }

    /**
     * Free for a unit means state 1 with controller mode 3, and, when the sub-mode is 4, only for
     * the unit named in the controller's stateArg.
     */
    final boolean isFreeFor(int unitIndex) {
        boolean isAvailable = this.state == 1;
        if (!isAvailable) {
            return false;
        }
        isAvailable = this.ai.mode == 3;
        if (!isAvailable) {
            return false;
        }
        isAvailable = this.ai.subMode != 4 || (unitIndex == this.ai.stateArg && unitIndex != -1);
        if (!isAvailable) {
            return false;
        }
        return true;
    }

    /**
     * Uses a fixed 10-pixel margin on each side of the map rectangle; the projected point is left
     * in sharedPos.
     */
    final boolean isOffscreen(int margin) {
        GameHud.toScreenPos(this.pos, Actor.sharedPos);
        int screenX = Actor.sharedPos.x;
        int screenY = Actor.sharedPos.y;
        if (screenX - 10 >= 0 && screenX + 10 <= GameHud.mapRect.width && screenY - 10 >= 0 &&
                screenY + 10 <= GameHud.mapRect.height) {
            return false;
        }
        return true;
    }

    /**
     * Play kind 1 in flight mode 32 uses entry 3 for every unit. A burst or dodge within 23 ticks
     * adds 10% (300 becomes 330); ticks 23 to 37 after a burst remove 10% (300 becomes 270).
     */
    final int moveSpeed() {
        int speed;
        if (GameState.playKind == 1 && CameraDirector.flightMode == 32) {
            speed = Actor.speedTable[3];
        } else {
            speed = Actor.speedTable[this.type.speedIndex];
        }
        if (this.burstActive() || BattleEngine.phaseTicks - this.lastDodgeTime < 23) {
            speed += speed * 10 / 100;
        } else if (BattleEngine.phaseTicks - this.burstTime < 38) {
            speed -= speed * 10 / 100;
        }
        return speed;
    }

    /**
     * Picks a table index by rating kind and position code; units outside a kind's code range fall
     * back to index 0, or 1 for kind 2. Kind 3 reads the tertiary or range index only in
     * controller states 5 or 6.
     */
    final int ratingScale(int kind, boolean useScaleAlt) {
        int index = 0;
        int code = Loader.positionCodes[this.type.kind];
        switch (kind) {
            case 0:
                if (code >= 0 && code <= 4) {
                    index = this.type.primaryIndex;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (kind == 2) {
                    index = 1;
                }
                if (code >= 8 && code <= 15) {
                    if (kind == 1) {
                        index = this.type.primaryIndex;
                    } else if (kind == 2) {
                        index = this.type.secondaryIndex;
                    } else {
                        int aiState;
                        if ((aiState = this.ai.state) == 5) {
                            index = this.type.tertiaryIndex;
                        } else if (aiState == 6) {
                            index = this.type.rangeIndex;
                        }
                    }
                }
                break;
            case 4:
            case 5:
                if (code >= 0 && code <= 7) {
                    if (kind == 4) {
                        index = this.type.secondaryIndex;
                    } else {
                        index = this.type.defenseIndex;
                    }
                }
                break;
            case 6:
                index = this.type.tertiaryIndex;
                break;
            case 7:
                index = this.type.defenseIndex;
                break;
        }
        if (useScaleAlt) {
            return Actor.scaleTableAlt[index];
        }
        return Actor.scaleTable[index];
    }

    final int opennessScore() {
        // The cached value from the throw wins. Otherwise, flagged units past the scrimmage line
        // (by 384 for flag 4, by 960 for flag 2097152) score 0 while z is above -9600.
        if (this.opennessAtThrow != -1) {
            return this.opennessAtThrow;
        }
        if (this.pos.z > -9600) {
            if ((this.flags & 4) != 0) {
                if (this.pos.z > GameState.lineOfScrimmage - 384) {
                    return 0;
                }
            } else if ((this.flags & 2097152) != 0 &&
                    this.pos.z > GameState.lineOfScrimmage - 960) {
                return 0;
            }
        }
        // The base score is 256 times the rating scale times the throw quality, shifted right 16;
        // a knocked-down receiver keeps half.
        int score = 256 * this.ratingScale(5, false) * CameraDirector.getThrowQuality() >> 16;
        if (this.moveState == 3) {
            score /= 2;
        }
        this.findTwoNearest(Actor.scratchC, 9);
        Actor.tmpIdx[0] = Actor.scratchC.x;
        Actor.tmpIdx[1] = Actor.scratchC.y;
        // Each of the two nearest coverers shrinks the score: within 256 by 90/256 when its rating
        // entry is 256, within 512 by 125 or 140, within 768 by 180 or 200; further coverers are
        // ignored. A user defender adds 230/256 and press coverage adds 205/256.
        for (int slot = 0; slot < 2; slot++) {
            if (Actor.tmpIdx[slot] != -1) {
                int dist;
                int factor;
                if ((dist = this.distSqToUnit(Actor.tmpIdx[slot])) < 65536) {
                    factor = 90;
                } else if (dist < 262144) {
                    factor = (this.team == 0) ? 125 : 140;
                } else if (dist < 589824) {
                    factor = (this.team == 0) ? 180 : 200;
                } else {
                    continue;
                }
                score = score * factor * BattleEngine.units[Actor.tmpIdx[slot]].ratingScale(3, true) >> 16;
                Actor enemy;
                if (!(enemy = BattleEngine.units[Actor.tmpIdx[slot]]).aiControlled) {
                    score = score * 230 >> 8;
                }
                if (enemy.ai.pressCoverage) {
                    score = score * 205 >> 8;
                }
            }
        }
        // A receiver beyond the carrier's range scores 0.
        if (BattleEngine.ballCarrierIndex != -1) {
            int range = BattleEngine.units[BattleEngine.ballCarrierIndex].rangeRating();
            if (this.distSqToUnit(BattleEngine.ballCarrierIndex) > range * range) {
                score = 0;
            }
        }
        // The result is bucketed to 245, 184 or 5: 205 and above give 245, below 51 give 5,
        // anything between gives 184, and threatLevel relies on these three values.
        if (score >= 205) {
            score = 245;
        }
        if (score < 51) {
            score = 5;
        }
        if (score > 5 && score < 245) {
            score = 184;
        }
        return score;
    }

    final int deflectChance() {
        if (CameraDirector.getThrowReceiver() == null) {
            return 0;
        }
        int dist;
        int factor;
        // Bands by distance to the receiver: within 192 full weight 256, within 384 179, within
        // 576 77, otherwise 0; a user unit gets 282/256 more.
        if ((dist = this.distSqToUnit(CameraDirector.receiverIndex)) < 36864) {
            factor = 256;
        } else if (dist < 147456) {
            factor = 179;
        } else {
            if (dist >= 331776) {
                return 0;
            }
            factor = 77;
        }
        int score = this.ratingScale(3, true) * factor * CameraDirector.getDeflectScale() >> 16;
        if (!this.aiControlled) {
            score = score * 282 >> 8;
        }
        return score;
    }

    final int throwAccuracy() {
        this.findNearestEnemy(Actor.tmpIdx2, true, false);
        int factor;
        // The factor grows with the distance d to the nearest free opponent, 76 + (d - 192) * 180
        // / 576, clamped to 76..256; d 480 gives 166. With no opponent the sentinel distance
        // clamps it to 256.
        if ((factor = 76 + (GameStateMachine.squareRoot(Actor.tmpIdx2[0]) - 192) * 180 / 576) < 76) {
            factor = 76;
        }
        if (factor > 256) {
            factor = 256;
        }
        int score;
        // Scores of 205 and above become 256 and scores of 50 or less become 0.
        if ((score = this.ratingScale(0, false) * factor >> 8) >= 205) {
            score = 256;
        }
        if (score <= 50) {
            score = 0;
        }
        return score;
    }

    final boolean isInCoverage(boolean ignoreRange) {
        // Only while planDirty is set; with ignoreRange false, AI units past the scrimmage line
        // and user units past it minus 384 are excluded.
        if (!BattleEngine.planDirty) {
            return false;
        }
        if (!ignoreRange) {
            if (this.aiControlled) {
                if (this.pos.z > GameState.lineOfScrimmage) {
                    return false;
                }
            } else if (this.pos.z > GameState.lineOfScrimmage - 384) {
                return false;
            }
        }
        if (this.team == GameState.possession) {
            return false;
        }
        if (!this.aiControlled) {
            return true;
        }
        // AI defenders count as covering only in controller states 5 or 6; user defenders always
        // do once past the checks above.
        switch (this.ai.state) {
            case 5, 6:
                return true;
        }
        return false;
    }

    private static final void resolveTackle( final Actor carrier, final Actor tackler,  final boolean chained) {
        // The strip check runs first, so a fumble from it does not stop the outcome below from
        // also being applied.
        int outcome = BattleEngine.rollTackleOutcome(carrier, tackler);
        if (tackler.stripping && BattleEngine.randomByte() <= tackler.stripChance) {
            carrier.fumble();
        }
        if (carrier.anim.isFrozen()) {
            outcome = 0;
        }
        // A carrier held for 15 or more ticks turns outcome 1 into 0 on a non-zero draw from 0 to
        // 3, else into 2.
        if (carrier.engagedTicks >= 15 && outcome == 1) {
            outcome = (BattleEngine.randomRange(0, 3) != 0) ? 0 : 2;
        }
        boolean strikeFlag = false;
        boolean swapFlag = false;
        boolean shieldFlag = false;
        switch (outcome) {
            case 0:
                strikeFlag = true;
                break;
            case 1:
                swapFlag = true;
                break;
            case 2:
                shieldFlag = true;
                break;
        }
        // Outcome 2: a shielded tackler loses its shield flag, otherwise it plays a recoil or goes
        // down depending on the carrier's flags and facing. An unchained contact also frees the
        // carrier and puts the tackler down.
        if (shieldFlag) {
            if (tackler.isShielded()) {
                tackler.anim.flags &= 0xFFFFFF7F;
            } else if ((carrier.anim.flags & 0x70) != 0x0) {
                tackler.anim.play(BattleEngine.unitBlockA[tackler.anim.direction]);
                tackler.setMoveState(3);
            } else if (carrier.facingDiff(tackler) > 1) {
                tackler.anim.play(BattleEngine.unitCountA[tackler.anim.direction]);
            } else {
                tackler.anim.play(BattleEngine.unitCountA[tackler.anim.direction + 8]);
                tackler.setMoveState(3);
            }
            if (!chained) {
                carrier.setMoveState(0);
                tackler.setMoveState(3);
            }
            return;
        }
        if (strikeFlag) {
            // Outcome 0 against a frozen carrier only plays the tackler's hit frame, unless it is
            // shielded.
            if (carrier.anim.isFrozen()) {
                if (!tackler.isShielded()) {
                    tackler.anim.play(BattleEngine.unitBlockA[tackler.anim.direction]);
                }
                return;
            }
            Actor chosen = null;
            if (carrier.engaged && GameStateMachine.isUnitIndex(carrier.partnerIndex)) {
                chosen = BattleEngine.units[carrier.partnerIndex];
            } else {
                chosen = BattleEngine.units[tackler.index];
            }
            chosen.anim.play(BattleEngine.unitBlockA[chosen.anim.direction]);

            // Decide whether the carrier is sent off, from the tier gap between the two units.
            int decision;
            if (GameState.playKind == 2) {
                decision = 0;
            } else {
                // Each advantage lowers the carrier's tier, or raises the tackler's when the
                // carrier is already at 0, within 0..7. The chance per 1000 is 15 + 5 * gap, or 1
                // when the gap is -3 or less. A held carrier at 3 against tier 5 becomes 2, gap 3,
                // chance 30. An onside catch within 5 frames adds 150.
                int fumbles = 0;
                int tierA = carrier.type.tierIndex;
                int tierB = tackler.type.tierIndex;
                if (carrier.anim.isFrozen() || carrier.engaged) {
                    if (tierA > 0) {
                        --tierA;
                    } else if (tierB < 7) {
                        ++tierB;
                    }
                    if ((tackler.anim.flags & 0x80) != 0x0) {
                        if (tierA > 0) {
                            --tierA;
                        } else if (tierB < 7) {
                            ++tierB;
                        }
                    }
                }
                if ((carrier.anim.flags & 0x70) != 0x0) {
                    if (tierA > 0) {
                        --tierA;
                    } else if (tierB < 7) {
                        ++tierB;
                    }
                }
                int tierGap;
                int fumbleChance;
                if ((tierGap = tierB - tierA) <= -3) {
                    fumbleChance = 1;
                } else {
                    fumbleChance = 15 + tierGap * 5;
                }
                final int roll = BattleEngine.randomRange(0, 1000);
                if (BattleEngine.isOnsideKick() && CameraDirector.lastCatchFrame > FootballGame.elapsedFrames - 5) {
                    fumbleChance += 150;
                }
                if (roll < fumbleChance) {
                    fumbles = 1;
                }
                decision = fumbles;
            }
            if (decision != 0) {
                carrier.fumble();
            }
            // A carrier that was already paired is released from that pair first.
            if (carrier.engaged && GameStateMachine.isUnitIndex(carrier.partnerIndex)) {
                final Actor partner = BattleEngine.units[carrier.partnerIndex];
                partner.setMoveState(0);
                carrier.setMoveState(0);
            }
            // On a chained hit, half the time an unshielded tackler knocks the carrier down two
            // offsets away from it.
            if (chained && BattleEngine.randomBool() && !tackler.isShielded()) {
                int carrierDir = 0;
                int angle = 0;
                carrierDir = (angle = GameStateMachine.directionOf(tackler.pos.x - carrier.pos.x, tackler.pos.z - carrier.pos.z, false));
                final int tacklerDir = angle + 4 & 0x7;
                carrier.pos.x = tackler.pos.x - (Actor.dirDx[carrierDir] << 1);
                carrier.pos.y = 0;
                carrier.pos.z = tackler.pos.z - (Actor.dirDy[carrierDir] << 1);
                carrier.anim.direction = carrierDir;
                carrier.anim.lastDirection = -1;
                carrier.setMoveState(3);
                carrier.anim.play(BattleEngine.unitCountA[carrierDir + 8]);
                tackler.anim.direction = tacklerDir;
                tackler.anim.lastDirection = -1;
                tackler.anim.play(BattleEngine.unitBlockA[tacklerDir + 16]);
                Effects.play(30);
                return;
            }
            // Otherwise the two are paired (moveState 2 when the carrier holds the ball, else 1),
            // with the carrier leading the pair rolls, and are centred face to face on their
            // midpoint.
            if (carrier.hasBall) {
                carrier.setMoveState(2);
                tackler.setMoveState(2);
            } else {
                carrier.setMoveState(1);
                tackler.setMoveState(1);
            }
            carrier.partnerIndex = tackler.index;
            tackler.partnerIndex = carrier.index;
            carrier.actionFlag = 1;
            int carrierDir = 0;
            int angle = 0;
            carrierDir = (angle = GameStateMachine.directionOf(tackler.pos.x - carrier.pos.x, tackler.pos.z - carrier.pos.z, false));
            final int tacklerDir = angle + 4 & 0x7;
            final int midX = carrier.pos.x + tackler.pos.x >> 1;
            final int midZ = carrier.pos.z + tackler.pos.z >> 1;
            carrier.pos.x = midX - Actor.dirDx[carrierDir];
            carrier.pos.y = 0;
            carrier.pos.z = midZ - Actor.dirDy[carrierDir];
            tackler.pos.x = midX - Actor.dirDx[tacklerDir];
            tackler.pos.y = 0;
            tackler.pos.z = midZ - Actor.dirDy[tacklerDir];
            carrier.anim.direction = carrierDir;
            carrier.anim.lastDirection = -1;
            carrier.anim.play(BattleEngine.unitCountA[carrier.anim.direction]);
            if (!tackler.isShielded()) {
                tackler.anim.lastDirection = -1;
                tackler.anim.direction = tacklerDir;
                if (carrier.facingDiff(tackler) > 1) {
                    tackler.anim.play(BattleEngine.unitBlockA[tacklerDir]);
                } else {
                    tackler.anim.play(BattleEngine.unitBlockA[tacklerDir + 8]);
                }
            }
            Effects.play(30);
            return;
        }
        if (swapFlag) {
            // Outcome 1 pairs them with the tackler moved two offsets back on the side it came
            // from, facing the carrier.
            carrier.setMoveState(2);
            tackler.setMoveState(2);
            carrier.partnerIndex = tackler.index;
            tackler.partnerIndex = carrier.index;
            carrier.actionFlag = 1;
            int dir = 0;
            dir = (GameStateMachine.directionOf(tackler.pos.x - carrier.pos.x, tackler.pos.z - carrier.pos.z, false) + 4 & 0x7);
            final int baseX = carrier.pos.x;
            final int baseZ = carrier.pos.z;
            tackler.pos.x = baseX - (Actor.dirDx[dir] << 1);
            tackler.pos.y = 0;
            tackler.pos.z = baseZ - (Actor.dirDy[dir] << 1);
            tackler.anim.direction = dir;
            tackler.anim.play(BattleEngine.unitCountB[dir]);
        }
    }

    /**
     * Breaks the pairing with the partner and turns this unit towards the ball.
     */
    final void disengage() {
        // Reads partnerIndex before setMoveState clears it, then leaves both units free and
        // standing, with this unit's held direction pointed at the ball.
        Actor partner;
        (partner = BattleEngine.units[this.partnerIndex]).anim.play(BattleEngine.standAnims[partner.anim.direction]);
        partner.setMoveState(0);
        partner.anim.lastDirection = -1;
        this.anim.play(BattleEngine.standAnims[this.anim.direction]);
        this.setMoveState(0);
        this.anim.lastDirection = GameStateMachine.directionOf(CameraDirector.ballPos.x - this.pos.x, CameraDirector.ballPos.z - this.pos.z, false);
    }

    /**
     * Returns false when the move to the target is clear. Down units and units with animation flag
     * 8 collide with nothing. Each other unit is a box of half-width 255, checked in index order,
     * and the first qualifying one decides the result.
     */
    private static final boolean trySlide(final Actor mover, final Point2 from, final Point2 to, final Point2 outA, final Point2 outB, final Point blockedOut, final boolean probeOnly) {
        if (mover.moveState == 3) {
            return false;
        }
        if ((mover.anim.flags & 0x8) != 0x0) {
            return false;
        }

        int unit = 0;
        int count = 0;
        for (unit = 0; unit < 22; ++unit) {
            if (unit != mover.index) {
                Actor.candidateIds[count++] = unit;
            }
        }
        for (int slot = 0; slot < 21; ++slot) {
            final Actor other = BattleEngine.units[Actor.candidateIds[slot]];
            // Units that ignore each other: a down or partnered unit, two free teammates, a free
            // mover and a paired unit without the ball, receivers (state 2) and anyone not
            // pressing or shielded, two units both in coverage, two free state-6 units, and any
            // state-5 unit. A lock rule also applies, checked on the defender by possession.
            if (to.x + 255 >= other.pos.x && to.x - 255 <= other.pos.x && to.z + 255 >= other.pos.z && to.z - 255 <= other.pos.z && other.moveState != 3 && mover.partnerIndex != other.index && (other.anim.flags & 0x8) == 0x0 && ((mover.moveState != 0 || other.moveState != 0 || mover.team != other.team) && (mover.moveState != 0 || other.moveState != 2 || other.hasBall)) && ((mover.team == GameState.possession) ? (!other.anim.inputLocked || other.isShielded()) : (!mover.anim.inputLocked || mover.isShielded())) && ((mover.state == 2) ? (other.ai.pressCoverage || other.isShielded()) : ((other.state == 2) ? (mover.ai.pressCoverage || mover.isShielded()) : (!mover.isInCoverage(true) || !other.isInCoverage(true)))) && (mover.state != 6 || other.state != 6 || mover.moveState != 0 || other.moveState != 0) && mover.state != 5 && other.state != 5) {
                final int minX = other.pos.x - 255;
                final int maxX = other.pos.x + 255;
                final int minZ = other.pos.z - 255;
                final int maxZ = other.pos.z + 255;
                // Starting inside the box: moving away from its centre is allowed (the out points
                // are the target), moving closer keeps the start. In probe mode those cases return
                // false and true.
                if (from.x >= minX && from.x <= maxX && from.z >= minZ && from.z <= maxZ) {
                    final int fromDx = from.x - other.pos.x;
                    final int fromDz = from.z - other.pos.z;
                    final int toDx = to.x - other.pos.x;
                    final int toDz = to.z - other.pos.z;
                    if (toDx * toDx + toDz * toDz > fromDx * fromDx + fromDz * fromDz) {
                        if (probeOnly) {
                            return false;
                        }
                        outA.x = to.x;
                        outA.y = to.y;
                        outA.z = to.z;
                        outB.x = to.x;
                        outB.y = to.y;
                        outB.z = to.z;
                    } else {
                        if (probeOnly) {
                            return true;
                        }
                        outA.x = from.x;
                        outA.y = from.y;
                        outA.z = from.z;
                        outB.x = from.x;
                        outB.y = from.y;
                        outB.z = from.z;
                    }
                    blockedOut.x = other.index;
                    return true;
                }
                else {
                    if (probeOnly) {
                        return true;
                    }
                    // Find which edge of the other unit's box the move crosses.
                    if (BattleEngine.segmentsIntersect(from.x, from.z, to.x, to.z, minX, minZ, maxX, minZ, Actor.hitPoint)) {
                        outA.x = Actor.hitPoint.x;
                        outA.z = Actor.hitPoint.y;
                        --outA.z;
                        outB.x = to.x;
                        outB.z = outA.z;
                    }
                    else if (BattleEngine.segmentsIntersect(from.x, from.z, to.x, to.z, maxX, minZ, maxX, maxZ, Actor.hitPoint)) {
                        outA.x = Actor.hitPoint.x;
                        outA.z = Actor.hitPoint.y;
                        ++outA.x;
                        outB.x = outA.x;
                        outB.z = to.z;
                    }
                    else if (BattleEngine.segmentsIntersect(from.x, from.z, to.x, to.z, minX, maxZ, maxX, maxZ, Actor.hitPoint)) {
                        outA.x = Actor.hitPoint.x;
                        outA.z = Actor.hitPoint.y;
                        ++outA.z;
                        outB.x = to.x;
                        outB.z = outA.z;
                    }
                    else {
                        if (!BattleEngine.segmentsIntersect(from.x, from.z, to.x, to.z, minX, minZ, minX, maxZ, Actor.hitPoint)) {
                            return false;
                        }
                        outA.x = Actor.hitPoint.x;
                        outA.z = Actor.hitPoint.y;
                        --outA.x;
                        outB.x = outA.x;
                        outB.z = to.z;
                    }
                    outA.y = 0;
                    outB.y = 0;
                    blockedOut.x = other.index;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps free, standing opponents within maxDist (squared) whose direction term dotted with
     * point is at most 181, then returns how many were kept; the results stay in sortedUnits and
     * sortDist until the next call.
     */
    final int collectNearbyEnemies(Point point, Point origin, int maxDist) {
        int start;
		int end = (start = (team ^ 1) * 11) + 11;
        int count = 0;
        for (; start < end; start++) {
            int dist;
            Actor enemy;
            if ((dist = distSqToUnit(start)) < maxDist && 
				!(enemy = BattleEngine.units[start]).engaged && enemy.moveState != 3) {
                tmpDelta.x = (pos.x - origin.x) / dist;
                tmpDelta.y = (pos.z - origin.y) / dist;
                if (point.dot(tmpDelta) <= 181) {
                    sortedUnits[count] = enemy;
                    sortDist[count] = dist;
                    ++count;
                }
            }
        }
        // Sort the hits by distance, nearest first.
        for (int outer = 0; outer != count; outer++) {
            for (int inner = outer + 1; inner != count; inner++) {
                if (sortDist[inner] < sortDist[outer]) {
                    int swapDist = sortDist[inner];
                    sortDist[inner] = sortDist[outer];
                    sortDist[outer] = swapDist;
                    Actor swapUnit = sortedUnits[inner];
                    sortedUnits[inner] = sortedUnits[outer];
                    sortedUnits[outer] = swapUnit;
                }
            }
        }
        return count;
    }

    /**
     * Stores the indices of the two nearest non-engaged opposing units in coverage.
     *
     * @param point out param: x gets the nearest index, y the second, -1 when missing
     * @param unusedLimit unused
     */
    private void findTwoNearest(Point point, int unusedLimit) {
		// Engaged opponents and those not in coverage are skipped; a closer one pushes the
		// previous best into second place. Distances 500, 300, 400 in index order leave the 300
		// unit first and the 400 unit second.
		int start; 
			int end = (start = (team ^ 1) * 11) + 11;
			int d1 = 2147352578;
			int d2 = 2147352578;
			int u1 = -1;
			int u2 = -1;
			for (; start < end; start++) {
				int dist = distSqToUnit(start);
				Actor enemy;
				if (!(enemy = BattleEngine.units[start]).engaged && enemy.isInCoverage(true)) {
					if (dist < d1) {
						d2 = d1;
						d1 = dist;
						u2 = u1;
						u1 = start;
					} else if (dist < d2) {
						d2 = dist;
						u2 = start;
					}
				}
			}
			point.x = u1;
			point.y = u2;
    }

    final boolean isShielded() {
        // Bit 0x80 of the animation flags is the shield; resolveTackle clears it on a shielding
        // outcome.
        if ((this.anim.flags & 0x80) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0, 1 or 2, with 2 the highest. A held, frozen unit is 2; receivers map openness
     * 245/184/5 to 0/1/2; passers map accuracy by 205 and 51. Anyone else is rated by the nearest
     * opponent: none or beyond 768 is 0, beyond 384 is 1, closer is 2.
     */
    final int threatLevel() {
        if (!this.free && this.anim.isFrozen()){
            return 2;
        }
        if (this.state == 2 || this.opennessAtThrow != -1) {
            int score = 0;
            score = this.opennessScore();
            if (score >= 245) {
                return 0;
            }
            if (score >= 184) {
                return 1;
            }
            return 2;
        }

        if (this.state == 4) {
            int score = 0;
            score = this.throwAccuracy();
            if (score >= 205) {
                return 0;
            }
            if (score >= 51) {
                return 1;
            }
            return 2;
        }

        int nearest = 0;
        nearest = this.findNearestEnemy(Actor.tmpBuf2, false, false);
        if (nearest == -1) {
            return 0;
        }
        if (tmpBuf2[0] > 589824) {
            return 0;
        }
        if (tmpBuf2[0] > 147456) {
            return 1;
        }
        return 2;
    }

    final void setFlag(int flag) {
        this.flags |= flag;
        // Setting flag 512 on the active unit drops the active selection.
        if (flag == 512 && BattleEngine.activeIndex == this.index) {
            BattleEngine.setActiveUnit(-1);
        }
    }

    final void clearFlag(int flag) {
        this.flags &= ~flag;
        // Clearing flag 512 on the carrier gives it the active selection back when no unit is
        // active.
        if (flag == 512 && BattleEngine.activeIndex == -1 && BattleEngine.ballCarrierIndex == this.index) {
            BattleEngine.setActiveUnit(this.index);
        }
    }

    final boolean nearBallSpotX() {
        // True within 640 of the ball spot on x; update uses it for the passer's pocket and the
        // movement rules.
        if (Math.abs(this.pos.x - GameState.ballSpotX) <= 640) {
            return true;
        }
        return false;
    }

    /**
     * True when the direction is the partner's facing or one step either side of it; false when
     * there is no direction or no partner.
     */
    private boolean isAdjacentDir(int dir) {
        if (dir == -1 || this.partnerIndex == -1) {
            return false;
        }
        int partnerDir = BattleEngine.units[this.partnerIndex].anim.direction;
        if (dir == partnerDir || dir == (partnerDir + 1 & 0x7) || dir == (partnerDir + 7 & 0x7)) {
            return true;
        }
        return false;
    }

    final int rangeRating() {
        // Position codes 0 to 4 use their own range index; all other codes share entry 0.
        switch (Loader.positionCodes[this.type.kind]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return rangeTable[this.type.rangeIndex];
            default:
                return rangeTable[0];
        }
    }

    /**
     * The first unit goes down and the second runs free.
     */
    private static void swapWithLead(Actor attacker, Actor defender) {
        attacker.anim.play(BattleEngine.unitCountA[attacker.anim.direction]);
        defender.anim.play(BattleEngine.runAnims[defender.anim.direction]);
        attacker.setMoveState(3);
        defender.setMoveState(0);
    }

    /**
     * The first unit stands and then goes down (moveState 3); the second plays its recoil and is
     * freed.
     */
    private static void retreatPair(Actor attacker, Actor defender) {
        attacker.anim.play(BattleEngine.standAnims[attacker.anim.direction]);
        defender.anim.play(BattleEngine.unitCountA[defender.anim.direction]);
        attacker.setMoveState(3);
        defender.setMoveState(0);
    }
}
