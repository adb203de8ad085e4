/*
 * Steers one computer-controlled Actor each tick by turning a route script and the current game
 * situation into a destination and a simulated input. tick first runs the int-array script in scr
 * from pc until an opcode yields. It then either applies a burst override or repeats a switch on
 * mode until some branch registers destX/destY and the radius pair. Finally it turns the distance
 * and direction to that destination into unit.pendingCommand and pendingPress. handleCommand
 * installs scripts from the BattleEngine route tables and changes mode through setMode, and the
 * package-level queries read the same fields. The static scratch objects are shared by every
 * controller, while pass targets, unitLinks and coverage tables are shared through BattleEngine.
 */
package unnamed;

public final class UnitController
{
	/**
	 * Indexed by passSlot, which holds 0 to 3, to choose the command that tick sends when
	 * hasTarget is set.
	 */
	private static int[] passKeys;
	
	private Actor unit;
	/**
	 * Script being executed and the read position in it; tick indexes scr[pc] without a null
	 * check, so handleCommand must install a script after construction or reset before tick runs.
	 */
	private int[] scr;
	private int pc = 0;
	/**
	 * Selects the branch of tick's mode switch; inside this class it is changed through setMode,
	 * which also zeroes subMode, modeTicks and state.
	 */
	int mode;
	int subMode;
	/**
	 * Ticks since the last setMode, incremented at the end of tick; several modes do their
	 * one-time setup only when it is 0.
	 */
	private int modeTicks;
	/**
	 * In modes 10 and 11, findTarget and updateTargets, scrArg0..scrArg3 form a zone rectangle
	 * (left, right, top, bottom) written by opcode 0x100A. Elsewhere scrArg0 is reused: as a hold
	 * time in mode 7, as a fake-bite marker in mode 4 and as the handoff target in
	 * completeHandoff.
	 */
	private int scrArg0;
	/**
	 * Besides the zone's right edge, this marks a handoff as real (0) or faked (1) for
	 * completeHandoff, and marks mode 9 rally arrival (1) for isAtRally.
	 */
	private int scrArg1;
	private int scrArg2;
	private int scrArg3;
	/**
	 * Unit index to chase, or -1 for none; modes 10 and 11 fill it from findTarget.
	 */
	private int targetUnit;
	/**
	 * While nonzero, modes 2, 10 and 11 count it down and head to targetUnit instead of running
	 * their normal logic.
	 */
	private int waitTicks;
	int destX;
	int destY;
	/**
	 * radiusSq decides inRange; stopRadiusSq is the tighter distance at which tick re-sends the
	 * current direction unpressed.
	 */
	private int radiusSq;
	private int stopRadiusSq;
	/**
	 * Ticks since the last direction input; tick only sends a new direction once this exceeds
	 * repeatDelay.
	 */
	private int idleTicks;
	/**
	 * Depth cushion in scaled units (opcode 0x100B shifts its operand left by 6), clamped and
	 * signed by computeOffset.
	 */
	private int cushion;
	boolean ignoresFakes;
	boolean pressCoverage;
	/**
	 * Cleared at the start of each tick; when a branch sets it, the output stage sends
	 * passKeys[passSlot] ahead of any other input.
	 */
	private boolean hasTarget;
	private int passSlot;
	private boolean pressAction;
	/**
	 * state 14 is a script pause whose length is held in stateArg; in most other states stateArg
	 * holds a unit index.
	 */
	int state;
	int stateArg;
	/**
	 * Set by handleCommand command 2 in modes 4, 10 and 11; those modes then call handleCommand(8,
	 * 0) once their target's state is no longer 13.
	 */
	private boolean wantsAttack;
	/**
	 * Static scratch objects are shared by every controller, so their contents hold only within
	 * one call.
	 */
	private static Point tmpDest;
	private static Point tmpVec;
	private static Point tmpPos;
	private static int[] searchResult;
	private static Point searchPoint;
	private static Point nearestPair;
	private static int[] distances;
	private static int[] savedTargets;
	private static Point midPoint;
	private static Point bestTarget;
	
	static
	{
		passKeys = new int[] {0x1000, 0x20000, 0x80, 0x40000};
		tmpDest = new Point();
		tmpVec = new Point();
		tmpPos = new Point();
		searchResult = new int[1];
		searchPoint = new Point();
		nearestPair = new Point();
		distances = new int[4];
		savedTargets = new int[4];
		midPoint = new Point();
		bestTarget = new Point();
	}
	
	/**
	 * All fields keep their Java defaults until reset or handleCommand sets them.
	 */
	public UnitController(Actor unit)
	{
		this.unit = unit;
	}
	
	/**
	 * Zeroes every per-play field and drops the script; the destination becomes the current
	 * position, so a reset unit has nothing to walk to.
	 */
	final void reset()
	{
		mode = 0;
		subMode = 0;
		stateArg = 0;
		passSlot = 0;
		cushion = 0;
		idleTicks = 0;
		stopRadiusSq = 0;
		radiusSq = 0;
		waitTicks = 0;
		targetUnit = 0;
		scrArg3 = 0;
		scrArg2 = 0;
		scrArg1 = 0;
		scrArg0 = 0;
		modeTicks = 0;
		scr = null;
		pressAction = false;
		wantsAttack = false;
		hasTarget = false;
		pressCoverage = false;
		ignoresFakes = false;
		inRange = false;
		state = 0;
		destX = unit.pos.x;
		destY = unit.pos.z;
	}
	
	/**
	 * Recomputed at the start of tick for the script's waits and again after the destination is
	 * chosen, for the output stage and for the next tick.
	 */
	private boolean inRange;
	
	/**
	 * Runs once per frame in three stages: the script, then destination selection (burst override
	 * or mode switch), then input synthesis. Fields written in earlier stages feed the later ones.
	 */
	final void tick()
	{
		int passes = 0;
		hasTarget = false;
		pressAction = false;
		// Computed before the script runs so that opcodes 0x1003, 0x1004 and 0x1016 see whether
		// the previous destination was reached.
		inRange = GameStateMachine.distanceSquared(unit.pos.x,
			unit.pos.z, destX, destY) <= radiusSq;
		// Outside live play the unit randomly drops into mode 1, which parks it where it stands;
		// when flightMode is 256 this happens on the first tick.
		if (mode != 1 && !BattleEngine.isPlayLive() &&
			(BattleEngine.randomRange(0, 20) == 0 || 
			CameraDirector.flightMode == 256))
			setMode(1);
		// Pause set by opcode 0x100C: stateArg 200 gives 137, 74, 11 and then -52, so the unit
		// returns early for four ticks and runs normally on the fifth.
		if (state == 14)
		{
			if ((stateArg -= 63) <= 0)
				state = (stateArg = 0);
			return;
		}
		// run the unit script until an opcode yields
		for (boolean stop = false; !stop;)
		{
			// Opcodes are values from 0x1000 up, each followed by its operands; continue keeps
			// reading, while break falls through to stop = true after the switch. A yielding
			// opcode that leaves pc in place runs again next tick, which is how waits work.
			switch (scr[pc])
			{
				case 0x1000:
					// Waits at this opcode until BattleEngine.phaseCode reaches 4.
					if (BattleEngine.phaseCode == 4)
						++pc;
					else
						stop = true;
					continue;
				// Operands are a depth and a lateral offset scaled by 64: operands 2 and 3 give
				// destY = z - 128 and destX = x + 192. It then yields so movement starts this
				// tick.
				case 0x1001:
					pc++;
					destY = unit.pos.z - (scr[pc++] << 6);
					destX = unit.pos.x + (scr[pc++] << 6);
					radiusSq = 0x1A75;
					stopRadiusSq = 0x1039;
					stop = (inRange = false);
					continue;
				case 0x1002:
				{
					// Three operands follow the opcode; pc += 4 below skips all of them on every
					// path.
					int arg2 = scr[pc + 2];
					int arg1 = scr[pc + 1];
					int arg3 = scr[pc + 3];
					
					if (unit.state == 4)
					{
						// Operand pattern 0,1 or 0,2 looks on the sideIndex team for the first
						// unit whose type.kind equals 2 or 3 respectively, since maxLevel is
						// minLevel + 1.
						if (arg1 == 0 && (arg2 == 1 || arg2 == 2))
						{
							int minLevel = arg2 == 1 ? 2 : 3;
							int maxLevel = minLevel + 1;
							int i = BattleEngine.sideIndex * 11;
							int end = i + 11;
							for (; i != end && (BattleEngine.units[i].type.kind < minLevel ||
								BattleEngine.units[i].type.kind >= maxLevel); i++) {}
							if (i != end)
							{
								scrArg0 = i;
								// scrArg1 = 1 marks this as a fake for completeHandoff, and
								// scrArg0 stores the faked-to teammate.
								scrArg1 = 1;
								int dirTo = unit.dirToUnit(scrArg0);
								int facing = BattleEngine.units[scrArg0].anim.direction;
								int sideIdx;
								// Animation index 1 is used only when that teammate faces 5, 6 or
								// 7 and this unit's direction to it is not 1, 2 or 3.
								if (dirTo != 1 && dirTo != 2 && dirTo != 3 &&
									(facing == 7 || facing == 6 || facing == 5))
									sideIdx = 1;
								else
									sideIdx = 0;
								unit.anim.play(BattleEngine.unitColsB[sideIdx]);
							}
						}
					}
					else
					{
						int defenderIdx;
						// Only a defender index below 22 in the coverage table for this unit's
						// receiverSlot is tested.
						if ((defenderIdx = BattleEngine.coverageDefenders[unit.receiverSlot]) != -1 &&
							defenderIdx < 22)
						{
							Actor defender = BattleEngine.units[defenderIdx];
							// Operand 3 is scaled by the two rating factors and shifted down 16
							// bits, halved when possession is 0, then compared with one randomByte
							// roll.
							int biteChance = arg3 * unit.ratingScale(6, false) * defender.ratingScale(7, true) >> 16;
							if (GameState.possession == 0)
								biteChance /= 2;
							UnitController ai = defender.ai;
							int fakeX = unit.pos.x + (arg2 << 6);
							int fakeY = unit.pos.z + (-arg1 << 6);
							// A biting defender must be in coverage and in mode 4; setting its
							// scrArg0 to 1 makes mode 4 run it to the fake point until it arrives.
							if (ai.unit.isInCoverage(true) &&
								ai.mode == 4 &&
								BattleEngine.randomByte() <= biteChance)
							{
								ai.scrArg0 = 1;
								ai.destX = fakeX;
								ai.destY = fakeY;
								ai.inRange = false;
							}
						}
					}
					pc += 4;
					continue;
				}
				case 0x1003: if (inRange) pc++; else stop = true; continue;
				// pc never advances, so this repeats every tick: each time the destination is
				// reached a new random x is chosen and the script goes no further.
				case 0x1004: if (inRange) destX = BattleEngine.randomRange(-0x1300, 0x1300); stop = true; continue;
				// Changing mode mid-script also zeroes subMode, modeTicks and state through
				// setMode.
				case 0x1005: setMode(scr[++pc]); ++pc; continue;
				case 0x1006: subMode = scr[++pc]; ++pc; continue;
				// Opcodes 0x1007 to 0x1009 set blockAim to 1, 2 or 3 for the given number of
				// ticks.
				case 0x1007: unit.blockAim = 1; unit.blockAimTicks = scr[++pc]; ++pc; continue;
				case 0x1008: unit.blockAim = 2; unit.blockAimTicks = scr[++pc]; ++pc; continue;
				case 0x1009: unit.blockAim = 3; unit.blockAimTicks = scr[++pc]; ++pc; continue;
				// Operands give two lateral offsets from ballSpotX and two depths behind
				// lineOfScrimmage, all scaled by 64. When lineBalance is not 1 the pair is
				// mirrored and swapped so left stays left: offsets -2 and 5 around 0 give -128 and
				// 320, mirrored to -320 and 128. Each bound is then clamped on its outer side
				// only.
				case 0x100A: scrArg0 = GameState.ballSpotX + (scr[++pc] << 6); scrArg1 = GameState.ballSpotX + (scr[++pc] << 6); if (BattleEngine.lineBalance != 1) { int left = scrArg0; scrArg0 = 2 * GameState.ballSpotX - scrArg1; scrArg1 = 2 * GameState.ballSpotX - left; } scrArg2 = GameState.lineOfScrimmage - (scr[++pc] << 6); scrArg3 = GameState.lineOfScrimmage - (scr[++pc] << 6); if (scrArg0 < -0x1400) scrArg0 = -0x1400; if (scrArg1 > 0x1400) scrArg1 = 0x1400; if (scrArg2 > 0x2D00) scrArg2 = 0x2D00; if (scrArg3 < -0x2D00) scrArg3 = -0x2D00; ++pc; continue;
				case 0x100B: cushion = scr[++pc] << 6; ++pc; continue;
				// Uses break, so the loop stops here; the mode switch still runs this tick and the
				// pause starts on the next one.
				case 0x100C: state = 14; stateArg = scr[++pc]; ++pc; break;
				// Stops without advancing, so the script stays here for every later tick.
				case 0x100D: stop = true; continue;
				// Opcodes 0x100E to 0x1015, 0x1018, 0x1019 and 0x102D only skip their operands
				// here.
				case 0x100E: pc += 3; continue;
				case 0x100F: pc++; continue;
				case 0x1010: pc += 3; continue;
				case 0x1011: pc++; continue;
				case 0x1012: pc += 3; continue;
				case 0x1013: pc += 3; continue;
				case 0x1014: pc += 3; continue;
				case 0x1015: pc += 2; continue;
				// Like 0x1004 but re-rolls depth ahead of the line, capped at 0x2AC0, and never
				// advances pc.
				case 0x1016: if (inRange) destY = BattleEngine.randomRange(GameState.lineOfScrimmage + 0x3C0, Math.min(GameState.lineOfScrimmage + 0x2580, 0x2AC0)); stop = true; continue;
				// Requests a pass to slot 0 on this tick's output.
				case 0x1017: hasTarget = true; passSlot = 0; pc++; continue;
				case 0x1018: pc += 2; continue;
				case 0x1019: pc++; continue;
				case 0x101A:
				{
					// Yields, without advancing, until this unit carries the ball or its animation
					// is frozen.
					if (BattleEngine.ballCarrierIndex != unit.index && !unit.anim.isFrozen())
						break;
					pc++;
					// Operand is a slot within the sideIndex team; scrArg1 = 0 below marks a real
					// handoff for completeHandoff.
					scrArg0 = scr[pc++] + (11 * BattleEngine.sideIndex);
					int dirTo = unit.dirToUnit(scrArg0);
					int facing = BattleEngine.units[scrArg0].anim.direction;
					int sideIdx;
					if (dirTo != 1 && dirTo != 2 && dirTo != 3 &&
						(facing == 7 || facing == 6 || facing == 5))
						sideIdx = 1;
					else
						sideIdx = 0;
					unit.anim.play(BattleEngine.unitColsB[sideIdx]);
					scrArg1 = 0;
					continue;
				}
				// Waits until the animation timer goes negative.
				case 0x101B: if (unit.anim.timer < 0) pc++; else stop = true; continue;
				case 0x101C:
					// First operand picks the register (0 to 3 for scrArg0..scrArg3, 4 targetUnit,
					// 5 waitTicks); any other selector just skips the value.
					switch (scr[++pc])
					{
						case 0: scrArg0 = scr[++pc]; break;
						case 1: scrArg1 = scr[++pc]; break;
						case 2: scrArg2 = scr[++pc]; break;
						case 3: scrArg3 = scr[++pc]; break;
						case 4: targetUnit = scr[++pc]; break;
						case 5: waitTicks = scr[++pc]; break;
						default: pc++; break;
					}
					pc++;
					continue;
				// Proceeds only while mode equals the operand; otherwise it waits here.
				case 0x101D: if (mode == scr[pc + 1]) pc += 2; else stop = true; continue;
				case 0x101E:
				{
					pc++;
					// Operand plus 10 indexes BattleEngine.lineXs.
					int preferredLine = scr[pc++];
					preferredLine += 10;
					if (mode != 1)
					{
						int distOld = 0;
						int distNew = 0;
						int dist;
						// Neighbours two slots away are measured only when the value for the
						// chosen slot is below 145924, and the chosen slot then gets 16129 added
						// as a margin. Example: 100000 becomes 116129; with 120000 on the lower
						// side and 90000 on the upper, the slot moves down by 2. The move goes
						// toward the neighbour with the larger value, within the 1 and 19 bounds.
						if ((dist = BattleEngine.minDistanceTo(unit.team, BattleEngine.lineXs[preferredLine], GameState.lineOfScrimmage)) < 145924)
						{
							distOld = BattleEngine.minDistanceTo(unit.team, BattleEngine.lineXs[preferredLine - 2], GameState.lineOfScrimmage);
							distNew = BattleEngine.minDistanceTo(unit.team, BattleEngine.lineXs[preferredLine + 2], GameState.lineOfScrimmage);
							dist += 16129;
						}
						if (dist < distOld || dist < distNew)
						{
							if (distOld < distNew && preferredLine < 19)
								preferredLine += 2;
							else if (dist < distOld && preferredLine > 1)
								preferredLine -= 2;
						}
						destX = BattleEngine.lineXs[preferredLine];
						destY = GameState.lineOfScrimmage;
						subMode = 1;
						state = 12;
						inRange = false;
						stopRadiusSq = 0x1039;
						radiusSq = 0x1A75;
					}
					continue;
				}
				// Sets the rally point that mode 2 subMode 1 copies into tmpDest, 192 units beyond
				// the line at the given lineXs slot.
				case 0x101F:
				{
					pc++;
					int line = scr[pc++] + 10;
					scrArg2 = BattleEngine.lineXs[line];
					scrArg3 = GameState.lineOfScrimmage + 192;
					stopRadiusSq = 2076;
					radiusSq = 3386;
					state = 3;
					subMode = 1;
					continue;
				}
				case 0x1020: pc++; unit.setFlag(scr[pc++]); continue;
				case 0x1021: pc++; unit.clearFlag(scr[pc++]); continue;
				// Registers this unit with BattleEngine as a pass target.
				case 0x1023: BattleEngine.addPassTarget(unit); ++pc; continue;
				// Waits until this unit is the ball carrier.
				case 0x1024: if (BattleEngine.ballCarrierIndex == unit.index) pc++; else stop = true; continue;
				// Opcodes 0x1025 to 0x102C set fixed field destinations, some changing only one
				// coordinate, then advance and yield.
				case 0x1025: destY = -0x3200; pc++; stop = true; continue;
				case 0x1026: destY = -0x3200; destX = 0x2800; pc++; stop = true; continue;
				case 0x1027: destX = 0x1900; pc++; stop = true; continue;
				case 0x1028: destY = 0x3200; destX = 0x3200; pc++; stop = true; continue;
				case 0x1029: destY = 0x3200; pc++; stop = true; continue;
				case 0x102A: destY = 0x3200; destX = -0x3200; pc++; stop = true; continue;
				case 0x102B: destX = -0x1900; pc++; stop = true; continue;
				case 0x102C: destY = -0x3200; destX = -0x3200; pc++; stop = true; continue;
				case 0x102D: pc += 2; continue;
				default:
					// Any value outside the opcode range is skipped forward to the next opcode,
					// and the loop then stops for this tick.
					while (scr[pc] < 0x1000 || scr[pc] >= 0x102D)
						pc++;
					break;
			}
			stop = true;
		}
		// Becomes true once a branch has committed a destination for this tick.
		boolean registered = false;
		// an alerted enemy unit keeps stepping in the direction it was pushed
		if (unit.burstActive() && unit.team != GameState.possession)
		{
			registered = true;
			int dir = unit.burstDir;
			unit.anim.lastDirection = dir;
			unit.anim.direction = dir;
			// Aims one step of 64 along the burst direction with both radii 0, so the unit never
			// counts as arrived.
			destX = unit.pos.x + (64 * GameStateMachine.dirStepX[dir]);
			destY = unit.pos.z + (64 * GameStateMachine.dirStepY[dir]);
			radiusSq = 0;
			stopRadiusSq = 0;
		}
		// Branches that call setMode leave registered false, so the new mode is evaluated in the
		// same tick.
		while (!registered)
		{
			switch (mode)
			{
				case 7:
					switch (subMode)
					{
						case 0:
							// Sets the hold time and moves on to subMode 4 or 5 for the next tick.
							registered = chooseHoldTime();
						break;
						case 1:
						{
							int nearest = pickTarget(false);
							int rusherDistSq = -1;
							if (GameStateMachine.isUnitIndex(nearest))
								rusherDistSq = unit.distSqToUnit(nearest);
							registered = choosePassTarget(rusherDistSq);
						}
						break;
						case 2:
						case 3:
						case 4:
						case 5:
						{
							int nearest = pickTarget(false);
							Actor rusher = null;
							int rusherDistSq = -1;
							if (GameStateMachine.isUnitIndex(nearest))
							{
								rusherDistSq = unit.distSqToUnit(nearest);
								rusher = BattleEngine.units[nearest];
							}
							radiusSq = 0x1A75;
							stopRadiusSq = 0x1039;
							choosePassTarget(rusherDistSq);
							if (!hasTarget)
							{
								int driftDir = -1;
								switch (subMode)
								{
									case 2:
										if (rusherDistSq < 0x310000)
											driftDir = 2;
									break;
									case 3:
										if (rusherDistSq < 0x310000)
											driftDir = 6;
									break;
									// Stays in place unless a rusher is inside 0x190000, then
									// steps sideways away from the rusher's x.
									case 4: 
										destX = unit.pos.x;
										destY = unit.pos.z;
										if (rusherDistSq != -1 && rusherDistSq < 0x190000)
										{
											if (BattleEngine.units[nearest].pos.x >= unit.pos.x)
											{
												driftDir = 6;
												break;
											}
											driftDir = 2;
										}
									break;
									case 5:
										int nearestOpen;
										// A rusher inside 0x64000 triggers a throw to a slot from
										// findOpenSlot, gated by a random roll; -2 means no open
										// slot.
										if (rusherDistSq < 0x64000 &&
											(BattleEngine.randomRange(0, 2) < 2 &&
											(nearestOpen = findOpenSlot()) != -2))
										{
											hasTarget = true;
											passSlot = nearestOpen;
										}
									break;
								}
								if (driftDir != -1)
								{
									if (rusherDistSq != -1)
									{
										// Against a shielded rusher, an existing different heading
										// is kept. Otherwise, if the rusher's last direction is
										// not 0 or 4, the assignment inside the condition turns
										// driftDir two steps clockwise and keeps that turn, then
										// reverses it when it points toward the rusher's side in
										// z. Example: drift 2 becomes 4, which flips to 0 when the
										// unit's z is at or below the rusher's.
										if (rusher.isShielded())
										{
											if (unit.anim.lastDirection != driftDir &&
												unit.anim.lastDirection != -1)
												driftDir = unit.anim.lastDirection;
											else
											{
												int rusherDir;
												if ((rusherDir = rusher.anim.lastDirection) != 0 && rusherDir != 4 &&
													(((driftDir = (((driftDir + 1) & 7) + 1) & 7) == 7 || driftDir == 0 || driftDir == 1) &&
													unit.pos.z >= rusher.pos.z ||
													(driftDir == 5 || driftDir == 4 || driftDir == 3) &&
													unit.pos.z <= rusher.pos.z))
													driftDir = (driftDir + 4) & 7;
											}
										}
										else if (unit.anim.lastDirection != -1 && (unit.anim.lastDirection == 2 || unit.anim.lastDirection == 6) &&
											driftDir == ((unit.anim.lastDirection + 4) & 7))
										{
											// A drift straight opposite the current 2 or 6 heading
											// becomes a one-step diagonal: heading 2 with drift 6
											// yields 3, and heading 6 with drift 2 yields 5.
											int flipped;
											if ((flipped = (driftDir + 4) & 7) != 7 && flipped != 6 && flipped != 5)
												driftDir = (flipped + 1) & 7;
											else
												driftDir = (flipped + 7) & 7;
										}
										else if (unit.anim.lastDirection != 2 && unit.anim.lastDirection != 6 &&
											unit.anim.lastDirection != -1 && unit.anim.lastDirection != 4)
											driftDir = unit.anim.lastDirection;
									}
									destX = unit.pos.x + (64 * GameStateMachine.dirStepX[driftDir]);
									destY = unit.pos.z + (64 * GameStateMachine.dirStepY[driftDir]);
								}
							}
							registered = true;
						}
						break;
						default:
							registered = chooseHoldTime();
						break;
					}
				break;
				case 6:
					// The landing point is taken only on the first tick of mode 6, so later ticks
					// keep running to the same spot.
					if (modeTicks == 0)
					{
						destX = CameraDirector.landingX;
						destY = CameraDirector.landingZ;
						radiusSq = 0x1A75;
						stopRadiusSq = 0x1039;
					}
					registered = true;
				break;
				case 5:
					// State 13 is set on entry; mode 4 and mode 11 code checks a target's state
					// against 13.
					if (modeTicks == 0)
						state = 13;
					if (unit.anim.lastDirection != -1)
					{
						int x = unit.pos.x;
						int y = unit.pos.z;
						int dir = unit.anim.lastDirection;
						// Near a sideline, moving outward reverses to the far sideline, and moving
						// diagonally outward heads to a fixed point of deepest negative z. Outside
						// those bands, depth limits turn the unit around.
						if (x > 0x12C0)
						{
							if (dir == 2)
								destX = -0x1900;
							else if (dir == 1 || dir == 3)
							{
								destX = 0x1280;
								destY = -0x3200;
							}
						}
						else if (x < -0x12C0)
						{
							if (dir == 6)
								destX = 0x1900;
							else if (dir == 7 || dir == 5)
							{
								destX = -0x1280;
								destY = -0x3200;
							}
						}
						else if (y > GameState.lineOfScrimmage + 0x540 &&
							dir == 4 || y > GameState.lineOfScrimmage + 0xB40)
							destY = -0x3200;
						else if (y < -0x2CC0)
							destY = GameState.lineOfScrimmage + 0xB40;
					}
					registered = true;
				break;
				case 4:
				{
					if (modeTicks == 0)
					{
						scrArg0 = 0;
						// With no receiver slot, or with no target in either the unit's slot or
						// slot 0, the unit switches to mode 2 and is re-evaluated this pass.
						if (unit.receiverSlot == -2)
						{
							setMode(2);
							registered = false;
							break;
						}
						int receiver;
						if ((receiver = BattleEngine.coverageTargets[unit.receiverSlot]) == -1)
							receiver = BattleEngine.coverageTargets[0];
						if (receiver == -1)
						{
							setMode(2);
							registered = false;
							break;
						}
						state = 5;
						stateArg = receiver;
					}
					// After a fake bite from opcode 0x1002 the defender keeps the fake destination
					// until inRange, then resumes coverage.
					if (scrArg0 != 0)
					{
						if (!inRange)
						{
							scrArg0++;
							registered = true;
							break;
						}
						scrArg0 = 0;
					}
					// handleCommand(8, 0) reloads a shared script and enters mode 1; registered
					// stays true, so mode 1 runs next tick.
					if (BattleEngine.units[stateArg].ai.state != 13 &&
						wantsAttack)
					{
						handleCommand(8, 0);
						registered = true;
					}
					else
					{
						Point2 pos = BattleEngine.units[stateArg].pos;
						destX = pos.x;
						// Press coverage holds the receiver's own depth until the receiver gets
						// more than 0x3C0 below the line of scrimmage; after that press is dropped
						// for good and the cushion applies.
						if (!pressCoverage)
							destY = pos.z + computeOffset(stateArg);
						else
						{
							if (pos.z >= GameState.lineOfScrimmage - 0x3C0)
								destY = pos.z;
							else
							{
								pressCoverage = false;
								destY = pos.z + computeOffset(stateArg);
							}
						}
						radiusSq = 0x1A75;
						stopRadiusSq = 0x1039;
						registered = true;
					}
				}
				break;
				case 3:
					// Blocking logic runs only while phaseCode is 4; in other phases the previous
					// destination is kept.
					if (BattleEngine.phaseCode == 4)
					{
						subModes: switch (subMode)
						{
							case 0:
							case 6:
							case 7:
								advanceIdle();
							break;
							case 5:
							{
								// A valid escort in blockTargets sends the unit back to subMode 0;
								// otherwise it runs at the nearest enemy from findNearestEnemy.
								int escort = BattleEngine.blockTargets[unit.index % 11];
								if (GameStateMachine.isUnitIndex(escort))
								{
									subMode = 0;
									advanceIdle();
									break;
								}
								int nearestEnemy;
								if (GameStateMachine.isUnitIndex(nearestEnemy =
									unit.findNearestEnemy(searchResult, true, false)))
								{
									Point2 pos = BattleEngine.units[nearestEnemy].pos;
									destX = pos.x;
									destY = pos.z;
								}
							}
							break;
							case 3:
								if (!unit.hasBall)
								{
									// After 50 ticks without a block the unit falls back to
									// subMode 5.
									if (modeTicks >= 50)
										subMode = 5;
									tmpVec.x = 181;
									tmpVec.y = -181;
									Actor to;
									// The search widens over time: direction 1 at the largest
									// radius first, then direction 0 from tick 5, then direction 7
									// from tick 8, each at a smaller radius. These vectors match
									// subMode 4's table for those directions; subMode 1 below
									// mirrors the order.
									if ((to = searchUnit(tmpVec, 585225)) == null && modeTicks >= 5)
									{
										tmpVec.x = 0;
										tmpVec.y = -256;
										to = searchUnit(tmpVec, 260100);
									}
									if (to == null && modeTicks >= 8)
									{
										tmpVec.x = -181;
										tmpVec.y = -181;
										to = searchUnit(tmpVec, 145924);
									}
									if (to != null)
										followUnit(to, -1);
								}
							break;
							case 2:
								if (!unit.hasBall)
								{
									if (modeTicks >= 50)
										subMode = 5;
									tmpVec.x = 0;
									tmpVec.y = -256;
									Actor to;
									// Searches straight ahead first, then both diagonals at a
									// radius that grows once modeTicks reaches 8; with nothing
									// found it keeps its destination.
									if ((to = searchUnit(tmpVec, 585225)) == null)
									{
										tmpVec.x = -181;
										tmpVec.y = -181;
										if (modeTicks >= 8)
										{
											if ((to = searchUnit(tmpVec, 260100)) == null)
											{
												tmpVec.x = 181;
												to = searchUnit(tmpVec, 260100);
											}
										}
										else if ((to = searchUnit(tmpVec, 145924)) == null)
										{
											tmpVec.x = 181;
											to = searchUnit(tmpVec, 145924);
										}
										if (to == null)
											break;
									}
									followUnit(to, -1);
								}
							break;
							case 4:
							{
								if (modeTicks == 0)
								{
									// Entry sets state 11 with stateArg -1, meaning no unit is
									// locked yet.
									state = 11;
									stateArg = -1;
								}
								if (stateArg == -1)
								{
									// With zero velocity, or with no last direction (the labelled
									// break leaves the subMode switch), nothing is searched this
									// tick.
									if (unit.vel.x == 0 && unit.vel.z == 0)
										break;
									switch (unit.anim.lastDirection)
									{
										case -1:
											break subModes;
										case 0:
											tmpVec.x = 0;
											tmpVec.y = -256;
										break;
										case 1:
											tmpVec.x = 181;
											tmpVec.y = -181;
										break;
										case 2:
											tmpVec.x = 256;
											tmpVec.y = 0;
										break;
										case 3:
											tmpVec.x = 181;
											tmpVec.y = 181;
										break;
										case 4:
											tmpVec.x = 0;
											tmpVec.y = 256;
										break;
										case 5:
											tmpVec.x = -181;
											tmpVec.y = 181;
										break;
										case 6:
											tmpVec.x = -256;
											tmpVec.y = 0;
										break;
										case 7:
											tmpVec.x = -181;
											tmpVec.y = -181;
										break;
									}
									tmpPos.x = unit.pos.x;
									tmpPos.y = unit.pos.z;
									int nearby;
									if ((nearby = unit.collectNearbyEnemies(tmpVec,
										tmpPos, 0x90000)) != 0)
									{
										Actor[] sortedUnits = Actor.sortedUnits;
										int skipped = 0;
										// Only the run of entries at the front that carry the ball
										// or have moveState 3 is skipped; the first entry after
										// that run is followed.
										for (int i = 0; i < nearby; i++)
											if (skipped == i && (sortedUnits[i].hasBall || sortedUnits[i].moveState == 3))
												skipped++;
										if (skipped != nearby)
											followUnit(sortedUnits[skipped], -1);
									}
									break;
								}
								// Once followUnit has stored a unit in stateArg, later ticks keep
								// following that unit.
								followUnit(BattleEngine.units[stateArg], -1);
							} break;
							case 1:
								if (!unit.hasBall)
								{
									if (modeTicks >= 50)
										subMode = 5;
									tmpVec.x = -181;
									tmpVec.y = -181;
									Actor to;
									if ((to = searchUnit(tmpVec, 585225)) == null && modeTicks >= 5)
									{
										tmpVec.x = 0;
										tmpVec.y = -256;
										to = searchUnit(tmpVec, 260100);
									}
									if (to == null && modeTicks >= 8)
									{
										tmpVec.x = 181;
										tmpVec.y = -181;
										to = searchUnit(tmpVec, 145924);
									}
									if (to != null)
										followUnit(to, -1);
								}
							break;
							default:
								subMode = 5;
							break;
						}
					}
					registered = true;
				break;
				case 2:
				{
					radiusSq = 0x1A75;
					stopRadiusSq = 0x1039;
					if (waitTicks != 0)
					{
						waitTicks--;
						// Faked-out defenders chase targetUnit while waitTicks runs down; subMode
						// 1 keeps its existing destination instead.
						if (subMode != 1 && targetUnit != -1)
						{
							Point2 pos = BattleEngine.units[targetUnit].pos;
							destX = pos.x;
							destY = pos.z;
						}
					}
					else
					{
						if (BattleEngine.hasBallCarrier)
						{
							Actor carrier = BattleEngine.ballCarrier();
							// Positive when the unit is beyond the carrier in the sideSign
							// direction.
							int depthGap = (unit.pos.z -
								carrier.pos.z) * 
								BattleEngine.sideSign();
							int carrierDistSq = unit.distSqToUnit(BattleEngine.ballCarrierIndex);
							if (subMode == 1)
							{
								tmpDest.x = scrArg2;
								tmpDest.y = scrArg3;
								// The rally point from opcode 0x101F is used until the unit
								// reaches the line of scrimmage, then it switches to intercepting.
								if (unit.pos.z >= GameState.lineOfScrimmage)
									subMode = 0;
							}
							if (subMode != 1)
								tmpDest.copyFrom(carrier.predictIntercept(unit), true);
							int noShadow;
							// Shadowing (state 4) is allowed only after 20 phase ticks and outside
							// the rally.
							if (BattleEngine.phaseTicks >= 20 &&
								subMode != 1)
								noShadow = 0;
							else
								noShadow = 1;
							if (unit.hasBall)
								state = 2;
							else if (carrierDistSq > 0xE1000 && depthGap > 0)
								state = 2;
							else if (carrierDistSq < 0xE1000)
							{
								state = 3;
								if (subMode != 2 && subMode != 1)
									subMode = 0;
							}
							else
							{
								// Counts teammates that are chasing (state 3) or shadowing (state
								// 4), and notes whether a chaser is farther from the ball or a
								// shadower is closer than this unit's carrier distance.
								int state3Count = 0;
								int state4Count = 0;
								boolean state3Farther = false;
								boolean state4Closer = false;
								int end = (unit.team * 11) + 11;
								for (int i = unit.team * 11; i < end; ++i)
								{
									Actor actor = BattleEngine.units[i];
									switch (actor.ai.state)
									{
										case 3: if (!state3Farther && BattleEngine.ballDistSq[i] > carrierDistSq)
													state3Farther = true; state3Count++; break;
										case 4: if (!state4Closer && BattleEngine.ballDistSq[i] < carrierDistSq)
													state4Closer = true; state4Count++; break;
									}
								}
								// With neither kickFlags bit 0 nor bit 1 set, every such unit
								// chases.
								if ((BattleEngine.possessionPlay.kickFlags & 0x1) == 0 &&
									(BattleEngine.possessionPlay.kickFlags & 0x2) == 0)
								{
									state = 3;
									subMode = 0;
								}
								else
								{
									// The unit turns chaser when nobody chases or shadowers
									// outnumber chasers by more than one. It turns shadow when
									// chasers outnumber shadowers by more than one. Whatever
									// happens, it ends in state 3 or 4.
									if (state != 3 &&
										(state3Count == 0 ||
										state4Count > state3Count + 1))
									{
										if (!state4Closer ||
											state != 4)
										{
											state = 3;
											subMode = 0;
										}
									}
									else if (noShadow == 0 && state != 4 &&
										state3Count > state4Count + 1 &&
										(!state3Farther || state != 3))
									{
										state = 4;
										subMode = 0;
									}
									if (state != 3 && state != 4)
									{
										state = 3;
										subMode = 0;
									}
								}
							}
							switch (state)
							{
								case 2:
								case 3:
									if (subMode == 0)
									{
										// Evaluates to 1 only when the carrier is inside 0x100000
										// and either play is not live or the carrier's animation
										// has a 0xC00 flag bit set.
										int enemyInRange = (BattleEngine.isPlayLive() &&
											(BattleEngine.ballCarrierIndex == -1 ||
											(BattleEngine.ballCarrier().anim.flags & 0xC00) == 0)) ||
											carrierDistSq >= 0x100000 ? 0 : 1;
										// A lunge at the carrier: certain when enemyInRange and
										// close, otherwise a random chance that is higher at the
										// shorter distance.
										if ((enemyInRange != 0 &&
											carrierDistSq < 0x24000) ||
											(carrierDistSq < 0x9000 &&
											BattleEngine.randomByte() > 0xBF) ||
											(carrierDistSq < 0x24000 &&
											BattleEngine.randomByte() > 0xF9))
										{
											tmpDest.x = carrier.pos.x;
											tmpDest.y = carrier.pos.z;
											if (!BattleEngine.isPlayLive())
											{
												tmpDest.x = CameraDirector.ballPos.x + (BattleEngine.randomRange(-2, 2) << 6);
												tmpDest.y = CameraDirector.ballPos.z + (BattleEngine.randomRange(-2, 2) << 6);
											}
											subMode = 2;
										}
									}
									else if (subMode == 2)
									{
										pressAction = true;
										subMode = 0;
									}
									destX = tmpDest.x;
									destY = tmpDest.y;
								break;
								case 4:
									// A shadow matches the carrier's x and takes its depth only
									// when within 0x180 laterally.
									destX = carrier.pos.x;
									int dx = carrier.pos.x - unit.pos.x;
									if (dx < 0)
										dx = -dx;
									if (dx < 0x180)
										destY = carrier.pos.z;
									else
										destY = unit.pos.z;
								break;
							}
						}
						else if (CameraDirector.flightMode != 0x80 &&
							CameraDirector.flightMode != 0x40 || CameraDirector.ballPos.y == 0)
						{
							destX = CameraDirector.ballPos.x;
							destY = CameraDirector.ballPos.z;
						}
						else
						{
							destX = CameraDirector.landingX;
							destY = CameraDirector.landingZ;
						}
						radiusSq = 0x1A75;
						stopRadiusSq = 0x1039;
					}
					registered = true;
				}
				break;
				case 1:
					// Parks the unit with both radii 0.
					destX = unit.pos.x;
					destY = unit.pos.z;
					radiusSq = 0;
					stopRadiusSq = 0;
					registered = true;
				break;
				case 0:
					setMode(1);
					registered = true;
				break;
				case 8:
					switch (subMode)
					{
						case 0:
						{
							// enemy is 1 when the unit is not on the sideIndex team, which flips
							// which straight direction counts as upfield (4 rather than 0).
							int enemy = 0;
							if (unit.team != BattleEngine.sideIndex)
								enemy = 1;
							boolean alarmed = unit.isAlarmed();
							int absY;
							if ((absY = unit.pos.z) < 0)
								absY = -absY;
							// When a touchback is possible and |z| exceeds 9600, doubling z moves
							// the destination further from zero along the unit's current side.
							if (BattleEngine.touchbackPossible && absY > 9600)
							{
								destX = unit.pos.x;
								destY = unit.pos.z << 1;
								radiusSq = 0;
								stopRadiusSq = 0;
								registered = true;
								break;
							}
							// The nearest opponent not engaged and lying behind this unit in the
							// team's forward sense, or -1.
							int pursuer = pickTarget(true);
							int runDir;
							if (!unit.isCalm())
							{
								if (alarmed)
									runDir = unit.pos.x > 0 ? 2 : 6;
								else if (enemy != 0)
									runDir = 4;
								else
									runDir = 0;
							}
							else
								runDir = 0;
							int stepDir = runDir;
							if (pursuer != -1 && !alarmed)
							{
								int dirTo = unit.dirToUnit(pursuer);
								int pursuerDistSq = unit.distSqToUnit(pursuer);
								// A close pursuer triggers the action when a 0..1000 roll scaled
								// by the unit's weightTable entry and shifted down 8 bits is under
								// 500.
								if (pursuerDistSq < 0x24000 &&
									(BattleEngine.randomRange(0, 1000) * 
									Actor.weightTable[unit.type.secondaryIndex] >> 8) < 500)
									pressAction = true;
								if (enemy != 0)
								{
									if (dirTo == 6 ||
										dirTo == 5)
										stepDir = 3;
									else if (dirTo == 3 ||
										dirTo == 2)
										stepDir = 5;
								}
								else
								{
									if (dirTo == 6 ||
										dirTo == 7)
										stepDir = 1;
									else if (dirTo == 1 ||
										dirTo == 2)
										stepDir = 7;
								}
							}
							// Beyond 0x1280 to either side, a diagonal that points further outward
							// is replaced by the straight upfield direction.
							if (stepDir > 0 && stepDir < 4 && unit.pos.x > 0x1280)
								stepDir = (enemy != 0) ? 4 : 0;
							if (stepDir > 4 && unit.pos.x < -0x1280)
								stepDir = (enemy != 0) ? 4 : 0;
							destX = unit.pos.x + (64 * GameStateMachine.dirStepX[stepDir]);
							destY = unit.pos.z + (64 * GameStateMachine.dirStepY[stepDir]);
							radiusSq = 0;
							stopRadiusSq = 0;
							registered = true;
						}
						break;
						case 1:
							// Waits until the unit has arrived while in state 12, or is calm, then
							// re-runs subMode 0 in the same pass.
							if (inRange && state == 12 || unit.isCalm())
							{
								subMode = 0;
								registered = false;
							}
							else
								registered = true;
						break;
						default:
							registered = true;
						break;
					}
				break;
				case 9:
					// A defender mirrors the x of its covered receiver while that receiver moves,
					// keeping its own depth.
					if (unit.team != BattleEngine.sideIndex && unit.receiverSlot != -2 && BattleEngine.coverageTargets[unit.receiverSlot] != -1 &&
						BattleEngine.units[BattleEngine.coverageTargets[unit.receiverSlot]].anim.lastDirection != -1)
					{
						destX = BattleEngine.units[BattleEngine.coverageTargets[unit.receiverSlot]].pos.x;
						destY = unit.pos.z;
						radiusSq = 0;
						stopRadiusSq = 0;
					}
					registered = true;
				break;
				case 13:
				{
					// Follows the team's first unit, offset 192 to the negative x side.
					Point2 pos = BattleEngine.units[unit.team * 11].pos;
					destX = pos.x - 192;
					destY = pos.z;
					radiusSq = 0x1A75;
					stopRadiusSq = 0x1039;
					registered = true;
				}
				break;
				case 11:
				{
					int targetLeftX = scrArg0;
					int targetRightX = scrArg1;
					int targetTopY = scrArg2;
					int targetBottomY = scrArg3;
					// Zone coverage; see mode 10 for the same subMode flow without the cushion
					// sign flip.
					if (waitTicks != 0)
					{
						waitTicks--;
						Point2 pos = BattleEngine.units[targetUnit].pos;
						destX = pos.x;
						destY = pos.z;
					}
					else
					{
						boolean readyToContinue = false;
						state = 6;
						// subMode transitions that set readyToContinue false are evaluated in the
						// same tick, so 0 leads to 1, which can lead to 2.
						while (!readyToContinue)
						{
							readyToContinue = true;
							switch (subMode)
							{
								case 0:
									targetUnit = -1;
									subMode = 1;
									stateArg = -1;
									readyToContinue = false;
								break;
								case 1:
								{
									targetUnit = findTarget();
									// Moves on to marking when the receiver is unclaimed, claimed
									// by this unit, or has no coverage defender in its slot.
									if (targetUnit != -1 &&
										(BattleEngine.unitLinks[targetUnit] == unit.index ||
										BattleEngine.unitLinks[targetUnit] == -1 ||
										BattleEngine.coverageDefenders[BattleEngine.units[targetUnit].receiverSlot] == -1))
									{
										subMode = 2;
										readyToContinue = false;
										break;
									}
									nearestPair.x = -1;
									nearestPair.y = -1;
									// nearestPair.x ends as the pass target with the smallest z
									// below 0x2D00, and nearestPair.y is set by the same
									// comparison joined with the claim test.
									int minY = 0x2D00;
									for (int i = 0; i != 4; i++)
									{
										int curIdx;
										if ((curIdx = BattleEngine.passTargets[i]) != -1)
										{
											int curY = BattleEngine.units[curIdx].pos.z;
											short claimer = BattleEngine.unitLinks[curIdx];
											if (curY < minY &&
												(claimer != unit.index || claimer != -1 ||
												BattleEngine.coverageDefenders[BattleEngine.units[curIdx].receiverSlot] != -1))
												nearestPair.y = curIdx;
											if (curY < minY)
											{
												nearestPair.x = curIdx;
												minY = curY;
											}
										}
									}
									int claimed = nearestPair.y;
									int nearest = nearestPair.x;
									if (claimed == -1)
									{
										if (targetUnit != -1)
										{
											subMode = 2;
											readyToContinue = false;
											break;
										}
										if (nearest != -1)
										{
											destX = BattleEngine.units[nearest].pos.x;
											destY = BattleEngine.units[nearest].pos.z;
											// A spot past the zone's top and outside its width is
											// replaced by a pass target that updateTargets finds
											// past the top within the width.
											if (destY > targetTopY &&
												(destX < targetLeftX || destX > targetRightX) &&
												updateTargets())
											{
												Point2 pos = BattleEngine.units[bestTarget.x].pos;
												destX = pos.x;
												destY = pos.z;
											}
										}
										else
										{
											destX = (targetLeftX + targetRightX) / 2;
											destY = targetTopY;
										}
									}
									else
									{
										destX = BattleEngine.units[claimed].pos.x;
										destY = BattleEngine.units[claimed].pos.z;
										if (destY > targetTopY &&
											(destX < targetLeftX || destX > targetRightX) &&
											updateTargets())
										{
											Point2 pos = BattleEngine.units[bestTarget.x].pos;
											destX = pos.x;
											destY = pos.z;
										}
									}
									// The destination is clamped into the zone rectangle before
									// the radii are set.
									if (destX < targetLeftX)
										destX = targetLeftX;
									else if (destX > targetRightX)
										destX = targetRightX;
									if (destY < targetBottomY)
										destY = targetBottomY;
									else if (destY > targetTopY)
										destY = targetTopY;
									radiusSq = 0x1A75;
									stopRadiusSq = 0x1039;
									stateArg = -1;
								}
								break;
								case 2:
								{
									// Every eighth tick (unless flightMode is 2) the target is
									// checked again. If no teammate links to it, the case is left
									// and the previous destination is kept this tick.
									if (CameraDirector.flightMode != 2 && modeTicks % 8 == 0)
									{
										int i0 = unit.team * 11;
										int end = i0 + 11;
										for (; i0 != end && BattleEngine.unitLinks[i0] != targetUnit; i0++) {}
										if (i0 == end)
											break;
										targetUnit = findTarget();
										if (targetUnit == -1)
										{
											if (wantsAttack)
												handleCommand(8, 0);
											else
												subMode = 1;
											break;
										}
										if (BattleEngine.units[targetUnit].ai.state != 13 &&
											wantsAttack)
										{
											handleCommand(8, 0);
											break;
										}
									}
									Point2 pos = BattleEngine.units[targetUnit].pos;
									destX = pos.x;
									// computeOffset negates the cushion in mode 11.
									destY = pos.z + computeOffset(targetUnit);
									stateArg = targetUnit;
								}
								break;
							}
						}
					}
					registered = true;
				}
				break;
				case 10:
				{
					int targetLeftX = scrArg0;
					int targetRightX = scrArg1;
					int targetTopY = scrArg2;
					int targetBottomY = scrArg3;
					if (waitTicks != 0)
					{
						waitTicks--;
						Point2 pos = BattleEngine.units[targetUnit].pos;
						destX = pos.x;
						destY = pos.z;
					}
					else
					{
						state = 6;
						boolean readyToContinue = false;
						while (!readyToContinue)
						{
							readyToContinue = true;
							switch (subMode)
							{
								case 0:
									targetUnit = -1;
									subMode = 1;
									stateArg = -1;
									readyToContinue = false;
								break;
								case 1:
								{
									// Mode 10 gives priority to a receiver that updateTargets
									// finds past the zone's top.
									targetUnit = findTarget();
									boolean hasEnemy = updateTargets();
									int nextTarget = bestTarget.x;
									if (hasEnemy)
									{
										if (targetUnit != -1 &&
											(BattleEngine.unitLinks[targetUnit] == unit.index ||
											BattleEngine.unitLinks[targetUnit] == -1))
										{
											subMode = 2;
											readyToContinue = false;
											break;
										}
										Point2 pos = BattleEngine.units[nextTarget].pos;
										destX = pos.x;
										destY = pos.z;
									}
									else
									{
										if (targetUnit != -1)
										{
											subMode = 2;
											readyToContinue = false;
											break;
										}
										if (nextTarget != -1)
										{
											Point2 pos = BattleEngine.units[nextTarget].pos;
											destX = pos.x;
											destY = pos.z;
										}
										else
										{
											// With nothing to cover, the unit holds the zone's
											// centre.
											destX = (targetLeftX + targetRightX) / 2;
											destY = (targetBottomY + targetTopY) / 2;
										}
									}
									if (destX < targetLeftX)
										destX = targetLeftX;
									else if (destX > targetRightX)
										destX = targetRightX;
									if (destY > targetTopY)
										destY = targetTopY;
									else if (destY < targetBottomY)
										destY = targetBottomY;
									radiusSq = 0x1A75;
									stopRadiusSq = 0x1039;
									stateArg = -1;
								}
								break;
								case 2:
								{
									if (CameraDirector.flightMode != 2)
									{
										// A target outside the rectangle releases the mark, either
										// back to subMode 1 or into the attack script.
										boolean inside = false;
										if (GameStateMachine.isUnitIndex(targetUnit))
										{
											Point2 pos = BattleEngine.units[targetUnit].pos;
											int x = pos.x;
											int y = pos.z;
											if (x <= targetRightX && x >= targetLeftX &&
												y <= targetTopY && y >= targetBottomY)
												inside = true;
										}
										if (!inside)
										{
											if (wantsAttack)
												handleCommand(8, 0);
											else
												subMode = 1;
											break;
										}
										if (BattleEngine.units[targetUnit].ai.state != 13 &&
											wantsAttack)
										{
											handleCommand(8, 0);
											break;
										}
										// True only when modeTicks is 7 modulo 8 (for example 7
										// and then 15), giving a claim recheck every eighth tick.
										if ((modeTicks & 0x8) != ((modeTicks + 1) & 0x8) &&
											BattleEngine.unitLinks[targetUnit] != unit.index &&
											BattleEngine.unitLinks[targetUnit] != -1)
										{
											targetUnit = findTarget();
											if (updateTargets() &&
												BattleEngine.unitLinks[targetUnit] != -1 &&
												BattleEngine.unitLinks[targetUnit] != unit.index)
											{
												subMode = 1;
												break;
											}
										}
									}
									Point2 pos = BattleEngine.units[targetUnit].pos;
									destX = pos.x;
									destY = pos.z + computeOffset(targetUnit);
									stateArg = targetUnit;
								}
								break;
							}
						}
					}
					registered = true;
				}
				break;
				case 12:
					// On the team without possession, the first unit tracks the ball when
					// flightMode is 0x20. The other units hold their x and at most match the first
					// unit's depth, or chase the ball or its landing point.
					if (unit.team != GameState.possession)
					{
						if (unit.index % 11 == 0)
						{
							if (modeTicks >= 0 && CameraDirector.flightMode == 0x20)
							{
								destX = CameraDirector.ballPos.x;
								destY = CameraDirector.ballPos.z;
							}
							else
							{
								destX = unit.pos.x;
								destY = unit.pos.z;
							}
						}
						else if (CameraDirector.flightMode == 0x20)
						{
							Point2 formationFollow = BattleEngine.units[unit.team * 11].pos;
							destX = unit.pos.x;
							if (formationFollow.z < unit.pos.z)
								destY = formationFollow.z;
							else
								destY = unit.pos.z;
						}
						else if (CameraDirector.flightMode != 0x40)
						{
							destX = CameraDirector.ballPos.x;
							destY = CameraDirector.ballPos.z;
						}
						else
						{
							destX = CameraDirector.landingX;
							destY = CameraDirector.landingZ;
						}
						registered = true;
					}
					else if (unit.index % 11 != 0 &&
						CameraDirector.flightMode != 0x20)
					{
						setMode(3);
						registered = false;
					}
					else
					{
						// Except on an onside kick, units hold position; on an onside kick they
						// take a fixed depth past the line or run to the landing point.
						if (!BattleEngine.isOnsideKick())
						{
							destX = unit.pos.x;
							destY = unit.pos.z;
						}
						else if (CameraDirector.flightMode == 0x20)
						{
							destX = unit.pos.x;
							destY = GameState.lineOfScrimmage + 0x780;
							radiusSq = 0;
							stopRadiusSq = 0;
						}
						else
						{
							destX = CameraDirector.landingX;
							destY = CameraDirector.landingZ;
						}
						registered = true;
					}
				break;
				case 14:
				{
					int anchorIdx;
					// The anchor is the ball carrier, or the receiver in flight when there is no
					// carrier; an invalid anchor reverts to mode 2.
					if (!GameStateMachine.isUnitIndex(anchorIdx = (BattleEngine.hasBallCarrier) ?
						BattleEngine.ballCarrierIndex : CameraDirector.receiverIndex))
					{
						setMode(2);
						registered = false;
						break;
					}
					Point2 anchor = BattleEngine.units[anchorIdx].pos;
					int anchorX = anchor.x;
					int anchorDx = anchorX - GameState.ballSpotX;
					if (anchorDx < 0)
						anchorDx = -anchorDx;
					// The unit stays on the negative side of the line by the anchor's depth,
					// clamped to a minimum of 0xC0 when the anchor is near ballSpotX, 0x80
					// otherwise, and a maximum of 0x3C0. Example: an anchor 0x500 deep gives destY
					// = lineOfScrimmage - 0x3C0.
					boolean anchorInRange = anchorDx < 0x3C0;
					int anchorDy = anchor.z - GameState.lineOfScrimmage;
					if (anchorDy < 0xC0)
					{
						setMode(2);
						registered = false;
						break;
					}
					int ownDx = unit.pos.x - anchorX;
					if (ownDx < 0)
						ownDx = -ownDx;
					if (!anchorInRange &&
						anchorDy < 0x3C0 && ownDx < 0xC0)
					{
						setMode(2);
						registered = false;
						break;
					}
					destX = CameraDirector.ballPos.x;
					int gap = anchorDy;
					if (anchorInRange && gap < 0xC0)
						gap = 0xC0;
					if (!anchorInRange && gap < 0x80)
						gap = 0x80;
					if (gap > 0x3C0)
						gap = 0x3C0;
					destY = GameState.lineOfScrimmage - gap;
					registered = true;
				}
				break;
			}
			// After 100 passes, handleCommand(0xA, 0) takes its default branch. When its guard
			// admits the call, that installs shared route 0 and selects mode 1, which registers.
			if (++passes >= 100)
				handleCommand(0xA, 0);
		}
		// Output stage: the priority is a pass, then the action button, then starting to move,
		// then stopping or steering.
		int destDistSq = GameStateMachine.distanceSquared(unit.pos.x,
			unit.pos.z, destX, destY);
		int destDir = GameStateMachine.directionOf(destX - unit.pos.x,
			destY - unit.pos.z, false);
		inRange = destDistSq <= radiusSq;
		// Mode 3 in state 9, while following a unit, may re-steer every tick.
		int repeatDelay = 3;
		if (mode == 3 && state == 9)
			repeatDelay = 0;
		if (hasTarget)
		{
			unit.pendingCommand = passKeys[passSlot];
			unit.pendingPress = true;
		}
		else if (pressAction)
		{
			unit.pendingCommand = 4112;
			unit.pendingPress = true;
		}
		else if (unit.anim.lastDirection == -1 && destDistSq > radiusSq &&
			idleTicks > repeatDelay)
		{
			idleTicks = 0;
			unit.pendingCommand = BattleEngine.directionKeys[destDir];
			unit.pendingPress = true;
		}
		else if (unit.anim.lastDirection != -1)
		{
			// In mode 9 an offensive unit other than index 0 presses its direction once on
			// reaching the spot, and scrArg1 = 1 records the arrival for isAtRally.
			if (mode == 9 &&
				inRange && scrArg1 != 1 &&
				unit.team == GameState.possession && unit.index != 0)
			{
				scrArg1 = 1;
				idleTicks = 0;
				unit.pendingCommand = BattleEngine.directionKeys[destDir];
				unit.pendingPress = true;
			}
			else if (destDistSq <= stopRadiusSq && (mode != 9 || unit.team != GameState.possession))
			{
				idleTicks = 0;
				unit.pendingCommand = BattleEngine.directionKeys[unit.anim.lastDirection];
				unit.pendingPress = false;
			}
			else if (unit.anim.lastDirection != destDir && idleTicks > repeatDelay)
			{
				unit.pendingCommand = BattleEngine.directionKeys[destDir];
				unit.pendingPress = true;
				idleTicks = 0;
			}
		}
		// Runs after any reset above, so idleTicks is 1 on the following tick.
		idleTicks++;
		modeTicks++;
	}
	
	/**
	 * Rejected only in mode 8 subMode 1 when the unit has the ball, or is the receiver while
	 * flightMode is 0x8. Most commands install a script, reset pc and enter mode 1; commands 1, 4
	 * and 9 choose modes 9, 6 and 2 instead. The reschedule block is shared by commands 2, 5 and
	 * 8.
	 */
	final void handleCommand(int cmd, int order)
	{
		if (!unit.hasBall &&
			(CameraDirector.flightMode != 0x8 ||
			CameraDirector.receiverIndex != unit.index) ||
			mode != 8 || subMode != 1)
		{
			boolean delayed = false;
			reschedule:
			{
				switch (cmd)
				{
					case 0x1:
						// Orders below 5 use the shared table; higher orders use the offense or
						// defense table depending on possession.
						if (order < 5)
							scr = BattleEngine.sharedRoutes[order];
						else if (GameState.possession == unit.team)
							scr = BattleEngine.offenseRoutes[order];
						else
							scr = BattleEngine.defenseRoutes[order];
						pc = 0;
						destX = unit.pos.x;
						destY = unit.pos.z;
						// A fresh route resets coverage options to their defaults and enters mode
						// 9.
						cushion = 0x100;
						wantsAttack = false;
						pressCoverage = false;
						ignoresFakes = false;
						radiusSq = 0x1A75;
						stopRadiusSq = 0x1039;
						setMode(9);
						targetUnit = -1;
						waitTicks = 0;
						scrArg0 = 0;
						return;
					case 0x2:
						// Command 2 is ignored in mode 3. Mode 5 blocks it while flag 0x80000 is
						// set. Modes 10 and 11 answer it with wantsAttack only when their receiver
						// is in state 13, and otherwise delay it.
						if (mode == 3)
							return;
						if (CameraDirector.flightMode != 0x2)
						{
							if (mode == 5)
							{
								if ((unit.flags & 0x80000) != 0)
									return;
								state = 0;
								break reschedule;
							}
							if (mode != 0xA && mode != 0xB)
							{
								if (mode == 4)
								{
									wantsAttack = true;
									// A mode 4 defender records wantsAttack; if its receiver is
									// already in state 13 it waits for mode 4 to launch the
									// attack.
									if (BattleEngine.units[stateArg].ai.state == 13)
										return;
								}
								break reschedule;
							}
							int receiver;
							if ((receiver = findTarget()) != -1 &&
								BattleEngine.units[receiver].ai.state == 13)
							{
								wantsAttack = true;
								return;
							}
							delayed = true;
							break reschedule;
						}
						// When flightMode is 0x2, flag 0x80000 is cleared before the reschedule.
						if ((unit.flags & 0x80000) != 0)
							unit.clearFlag(0x80000);
						break reschedule;
					case 0x3:
						scr = BattleEngine.sharedRoutes[2];
					break;
					case 0x4:
						if (order < 5)
							scr = BattleEngine.sharedRoutes[order];
						else
							scr = BattleEngine.offenseRoutes[order];
						pc = 0;
						setMode(6);
						return;
					case 0x5:
					case 0x8:
						break reschedule;
					case 0x6:
						scr = BattleEngine.sharedRoutes[1];
					break;
					case 0x7:
						if (BattleEngine.touchbackPossible)
							return;
						scr = BattleEngine.sharedRoutes[3];
					break;
					case 0x9:
						destX = CameraDirector.landingX;
						destY = CameraDirector.landingZ;
						radiusSq = 0;
						stopRadiusSq = 0;
						setMode(2);
						return;
					default:
						if (order < 5)
							scr = BattleEngine.sharedRoutes[order];
						else if (GameState.possession == unit.team)
							scr = BattleEngine.offenseRoutes[order];
						else
							scr = BattleEngine.defenseRoutes[order];
					break;
				}
				pc = 0;
				setMode(1);
				return;
			}
			// Rescheduled units get shared route 1 on defence, 2 on offence without the ball, or 3
			// while carrying.
			if (unit.team != GameState.possession)
				scr = BattleEngine.sharedRoutes[1];
			else if (!unit.hasBall)
				scr = BattleEngine.sharedRoutes[2];
			else
				scr = BattleEngine.sharedRoutes[3];
			targetUnit = -1;
			waitTicks = 0;
			pc = 0;
			// A delay of 8 to 12 ticks, 3 fewer when attacking, is counted down in waitTicks.
			if (delayed || wantsAttack)
			{
				waitTicks = BattleEngine.randomRange(8, 12);
				if (wantsAttack)
					waitTicks -= 3;
			}
			setMode(1);
		}
	}
	
	/**
	 * Every mode change restarts the subMode state machine, modeTicks and state together.
	 */
	private final void setMode(int mode)
	{
		this.mode = mode;
		subMode = 0;
		modeTicks = 0;
		state = 0;
	}
	
	/**
	 * Returns a coverage target inside the zone rectangle, or -1. A teammate's link to a candidate
	 * is copied into unitLinks[candidate]. A candidate at or below the current best depth is
	 * skipped when a teammate links to it. A deeper candidate replaces the best only when a
	 * teammate links to that best.
	 */
	private final int findTarget()
	{
		int left = scrArg0;
		int right = scrArg1;
		int top = scrArg2;
		int bottom = scrArg3;
		
		int best = -1;
		int bestY = 0;
		for (int i = 0; i < 4; i++)
		{
			int candidate;
			if ((candidate = BattleEngine.coverageTargets[i]) != -1)
			{
				Point2 location = BattleEngine.units[candidate].pos;
				int x = location.x;
				int y = location.z;
				if (x <= right && x >= left && y <= top && y >= bottom)
				{
					int first = unit.team * 11;
					int end = first + 11;
					int t;
					if (best != -1)
					{
						if (bestY >= y)
						{
							for (t = first; t != end; t++)
								if (t != unit.index && BattleEngine.unitLinks[t] == candidate)
								{
									BattleEngine.unitLinks[candidate] = (short) t;
									break;
								}
							if (t != end)
								continue;
						}
						else
						{
							for (t = first; t != end; t++)
								if (t != unit.index && BattleEngine.unitLinks[t] == best)
								{
									BattleEngine.unitLinks[best] = (short) t;
									break;
								}
							if (t == end)
								continue;
						}
					}
					else
					{
						for (t = first; t != end; t++)
							if (t != unit.index && BattleEngine.unitLinks[t] == candidate)
							{
								BattleEngine.unitLinks[candidate] = (short) t;
								break;
							}
					}
					best = candidate;
					bestY = y;
				}
			}
		}
		return best;
	}
	
	/**
	 * subMode 7 counts waitTicks down and then hands the unit to mode 8 subMode 2. A carrier goes
	 * to state 8 with its partner. Otherwise the unit escorts its block target, or, with no valid
	 * focus, heads to the ball in state 7.
	 */
	private final void advanceIdle()
	{
		if (subMode == 7)
		{
			if (--waitTicks < 0)
				waitTicks = 0;
			if (waitTicks == 0)
			{
				setMode(8);
				subMode = 2;
				if (unit.hasBall)
					unit.disengage();
				unit.clearFlag(2);
				return;
			}
		}
		if (unit.hasBall)
		{
			state = 8;
			stateArg = unit.partnerIndex;
			return;
		}
		int escort = BattleEngine.blockTargets[unit.index % 11];
		radiusSq = 0x1A75;
		stopRadiusSq = 0x1039;
		int focus;
		if (!GameStateMachine.isUnitIndex(focus = BattleEngine.ballCarrierIndex))
		{
			// When nobody carries the ball, in these flight modes the receiver becomes the focus.
			switch (CameraDirector.flightMode)
			{
				case 0x2:
				case 0x4:
				case 0x8:
				case 0x40:
				case 0x80:
					focus = CameraDirector.receiverIndex;
				break;
			}
		}
		if (GameStateMachine.isUnitIndex(escort))
		{
			followUnit(BattleEngine.units[escort], focus);
			return;
		}
		if (GameStateMachine.isUnitIndex(focus))
		{
			if (state == 9)
				state = 0;
		}
		else if (!GameStateMachine.isUnitIndex(focus))
		{
			destX = CameraDirector.ballPos.x;
			destY = CameraDirector.ballPos.z;
			state = 7;
		}
	}
	
	/**
	 * Sets state 9 on target.index, first releasing an assignment held in state 10. With a valid
	 * focus, the unit aims at the midpoint when the target is at least 0x24000 away and not
	 * directly opposite the focus: target x 100 and focus x 300 give 200, since + binds tighter
	 * than >>.
	 */
	private final void followUnit(Actor target, int focusIndex)
	{
		if (state == 10)
			FootballGame.releaseAssignedPlayer(stateArg);
		state = 9;
		stateArg = target.index;
		if (GameStateMachine.isUnitIndex(focusIndex))
		{
			Actor focusUnit = BattleEngine.units[focusIndex];
			if (unit.dirToUnit(stateArg) != ((unit.dirToUnit(focusIndex) + 4) & 7) &&
				unit.distSqToUnit(stateArg) >= 0x24000)
			{
				destX = target.pos.x + focusUnit.pos.x >> 1;
				destY = target.pos.z + focusUnit.pos.z >> 1;
			}
			else
			{
				destX = target.pos.x;
				destY = target.pos.z;
			}
		}
		else
		{
			destX = target.pos.x;
			destY = target.pos.z;
		}
	}
	
	/**
	 * Returns the first entry of the sortedUnits list from collectNearbyEnemies that neither
	 * carries the ball nor has moveState 3, or null.
	 */
	private final Actor searchUnit(Point direction, int distSq)
	{
		searchPoint.x = unit.pos.x;
		searchPoint.y = unit.pos.z;
		int found;
		if ((found = unit.collectNearbyEnemies(direction, searchPoint, distSq)) == 0)
			return null;
		Actor[] sortedList = Actor.sortedUnits;
		int matchIdx = -1;
		Actor matched = null;
		for (int i = 0; i < found; i++)
		{
			if (!(matched = sortedList[i]).hasBall &&
				matched.moveState != 3)
			{
				matchIdx = i;
				break;
			}
		}
		if (matchIdx == -1)
			return null;
		return matched;
	}
	
	/**
	 * Maps the single top-flag bit set to a hold time in ticks (for example 0x20000000 gives 32);
	 * any other combination gives 0. It then sets subMode 4 when randomByte() is below 256,
	 * otherwise 5, and returns true.
	 */
	private final boolean chooseHoldTime()
	{
		switch (unit.flags & 0xF8000000)
		{
			case 0x80000000: scrArg0 = 96;
			break;
			case 0x8000000: scrArg0 = 8;
			break;
			case 0x10000000: scrArg0 = 16;
			break;
			case 0x20000000: scrArg0 = 32;
			break;
			case 0x40000000: scrArg0 = 64;
			break;
			default: scrArg0 = 0;
		}
		if (BattleEngine.randomByte() < 256)
			subMode = 4;
		else
			subMode = 5;
		return true;
	}
	
	/**
	 * Every path returns true; the result is the hasTarget/passSlot pair. Nothing is chosen before
	 * scrArg0 ticks have passed in the mode.
	 */
	private final boolean choosePassTarget(int rusherDistSq)
	{
		if (BattleEngine.passTargetCount == 0)
			return true;
		if (modeTicks < scrArg0)
			return true;
		
		int lowest = -2;
		int lowestY = 0;
		
		for (int i = 0; i < 4; i++)
		{
			if (BattleEngine.passTargets[i] != -1)
			{
				Actor receiver = BattleEngine.units[BattleEngine.passTargets[i]];
				// Threatened receivers are skipped, and each band flag requires a minimum depth
				// below the line: with band 0x800000 and the line at 0, a receiver at z -0x200 is
				// skipped because 0x200 < 0x300.
				if (receiver.threatLevel() != 0)
					continue;
				int band = receiver.flags & 0x7C00000;
				if (band == 0x400000 && receiver.pos.z > GameState.lineOfScrimmage)
					continue;
				else if (band == 0x800000 && (GameState.lineOfScrimmage -
					receiver.pos.z) < 0x300)
					continue;
				else if (band == 0x1000000 && 
					(GameState.lineOfScrimmage - receiver.pos.z) < 0x780)
					continue;
				else if (band == 0x2000000 && 
					(GameState.lineOfScrimmage - receiver.pos.z) < 0xB40)
					continue;
				else if (band == 0x4000000 && 
					(GameState.lineOfScrimmage - receiver.pos.z) < 0xF00)
					continue;
				// Among eligible receivers, the one with the smallest z wins.
				if (lowest == -2 || receiver.pos.z < lowestY)
				{
					lowest = i;
					lowestY = receiver.pos.z;
				}
			}
		}
		if (lowest != -2)
		{
			hasTarget = true;
			passSlot = lowest;
		}
		
		// Under pressure, a random roll may switch to an open slot, or to any slot once the rusher
		// is inside 0x40000.
		if (rusherDistSq < 0x100000)
			if (BattleEngine.randomRange(0, 4) == 0)
			{
				int openSlot;
				if ((openSlot = findOpenSlot()) != -2)
				{
					hasTarget = true;
					passSlot = openSlot;
				}
				if (!hasTarget && rusherDistSq < 0x40000)
				{
					hasTarget = true;
					passSlot = BattleEngine.randomRange(0, BattleEngine.passTargetCount - 1);
				}
			}
		// After 0xDC ticks a throw to a random slot is forced.
		if (!hasTarget && modeTicks > 0xDC)
		{
			hasTarget = true;
			passSlot = BattleEngine.randomRange(0, BattleEngine.passTargetCount - 1);
		}
		return true;
	}
	
	/**
	 * Scans the opposing team for the nearest unit not engaged, optionally only those behind this
	 * unit in its team's forward direction; returns -1 when none qualifies.
	 */
	private final int pickTarget(boolean mustBeBehind)
	{
		int forward = (unit.team == BattleEngine.sideIndex) ? 1 : -1;
		int nearest = -1;
		int dist;
		int lowestDist = 0;
		int i = (unit.team ^ 1) * 11;
		int lastIdx = i + 11 - 1;
		int ownDepth = unit.pos.z;
		for (; i <= lastIdx; i++)
			if (!BattleEngine.units[i].engaged)
			{
				if (!mustBeBehind ||
					((BattleEngine.units[i].pos.z * forward) < (ownDepth * forward)))
				{
					dist = unit.distSqToUnit(i);
					if (nearest == -1 || dist < lowestDist)
					{
						nearest = i;
						lowestDist = dist;
					}
				}
			}
		return nearest;
	}
	
	/**
	 * Chooses among slots whose receiver threatLevel is not 2. The k-th eligible slot replaces the
	 * choice when randomByte is below 256 / k (256, 128, 85, 64). Returns -2 when none is
	 * eligible.
	 */
	private final static int findOpenSlot()
	{
		int chosen = -2;
		int counter = 0;
		for (int i = 0; i < 4; i++)
			if (BattleEngine.passTargets[i] != -1)
				if (BattleEngine.units[BattleEngine.passTargets[i]].threatLevel() != 2)
			{
				int rand = BattleEngine.randomByte();
				if (rand < (256 / ++counter))
					chosen = i;
			}
		return chosen;
	}
	
	/**
	 * Returns -1 or 1 by this unit's depth relative to target when it is covering target
	 * man-to-man (mode 4) or in a zone (modes 10 and 11), otherwise 0; foundManCover records the
	 * man case.
	 */
	final int coverageOn(Actor target)
	{
		if (mode == 4 && target.index == BattleEngine.coverageTargets[unit.receiverSlot])
		{
			Actor.foundManCover = true;
			return (unit.pos.z > target.pos.z) ? -1 : 1;
		}
		Actor.foundManCover = false;
		if ((mode == 0xA || mode == 0xB) && target.index == targetUnit)
			return (unit.pos.z > target.pos.z) ? -1 : 1;
		else
			return 0;
	}
	
	/**
	 * Adjusts a proposed position for a moving unit that has a receiver slot. Crossing a sideline
	 * or the deep limit keeps the old coordinate and redirects the destination. Crossing up past
	 * 0x140 short of the line of scrimmage turns it back toward deep negative z.
	 */
	final void clampPosition(Point2 newPosition)
	{
		if (unit.receiverSlot != -2)
		{
			int dir;
			if ((dir = unit.anim.lastDirection) == -1)
				return;
			if (newPosition.x < -0x1400)
			{
				if (dir == 5 || dir == 7)
				{
					destX = -0x1280;
					destY = -0x3200;
				}
				else
				{
					destY = unit.pos.z;
					destX = 0x1900;
				}
				newPosition.x = unit.pos.x;
			}
			else if (newPosition.x > 0x1400)
			{
				if (dir == 3 || dir == 1)
				{
					destX = 0x1280;
					destY = -0x3200;
				}
				else
				{
					destY = unit.pos.z;
					destX = -0x1900;
				}
				newPosition.x = unit.pos.x;
			}
			else if (newPosition.z < -0x2D00)
			{
				destY = -0x2D00 + (BattleEngine.randomRange(3, 0xF) << 6);
				if (dir == 0)
					if (BattleEngine.randomBool())
						dir = 1;
					else
						dir = 7;
				if (dir == 1)
					destX = 0x1900;
				else
					destX = -0x1900;
				newPosition.z = unit.pos.z;
			}
			else if (unit.pos.z < (GameState.lineOfScrimmage - 0x140) &&
				newPosition.z > (GameState.lineOfScrimmage - 0x140))
			{
				destX = unit.pos.x;
				destY = -0x3200;
				newPosition.z = unit.pos.z;
			}
		}
	}
	
	final boolean isAtRally()
	{
		if (mode == 9 && scrArg1 == 1 &&
			unit.team == BattleEngine.sideIndex && inRange)
			return true;
		return false;
	}
	
	/**
	 * Turns the passer around. A real handoff (scrArg1 0) gives the ball directly within distSq
	 * 0x24000, otherwise starts a pitch. A fake rolls each defender not ignoring fakes: biters
	 * chase the faked runner for 6 to 15 ticks, and defenders in state 5 need a second roll at or
	 * above the chance.
	 */
	final void completeHandoff()
	{
		unit.anim.lastDirection = unit.anim.direction + 4 & 7;
		int target = scrArg0;
		if (scrArg1 == 0)
		{
			Actor runner = BattleEngine.units[target];
			int dist = unit.distSqToUnit(target);
			unit.state = 1;
			if (dist < 0x24000)
			{
				BattleEngine.makeBallCarrier(target);
				runner.takeBall();
				BattleEngine.setAllUnitMode(0x2);
				return;
			}
			CameraDirector.startPitch(unit.index, target);
			if ((unit.flags & 0x200) != 0)
				unit.clearFlag(0x200);
			return;
		}
		for (int t = (GameState.possession ^ 1) * 11, end = t + 11; t < end; t++)
		{
			UnitController defender = BattleEngine.units[t].ai;
			if (!defender.unit.hasBall && !defender.ignoresFakes)
			{
				int biteChance = BattleEngine.fakeBiteChance[GameState.possession ^ 1] * 
					BattleEngine.units[BattleEngine.sideIndex * 11].ratingScale(0x6, false) * 
					defender.unit.ratingScale(0x7, true) >> 16;
				if (BattleEngine.randomByte() <= biteChance &&
					(defender.state != 5 || BattleEngine.randomByte() >= biteChance))
				{
					defender.waitTicks = BattleEngine.randomRange(6, 15);
					defender.targetUnit = target;
					Point2 pos = BattleEngine.units[target].pos;
					defender.destX = pos.x;
					defender.destY = pos.z;
				}
			}
		}
		// Each fake weakens the next: the chance is halved and capped at 0x80, so 0x200 becomes
		// 0x100 and then 0x80.
		BattleEngine.fakeBiteChance[GameState.possession ^ 1] /= 2;
		if (BattleEngine.fakeBiteChance[GameState.possession ^ 1] > 0x80)
			BattleEngine.fakeBiteChance[GameState.possession ^ 1] = 0x80;
	}
	
	/**
	 * Clamps the cushion to -0x3C0..0x200 and negates it in mode 11: opcode 0x100B with 12 gives
	 * 0x300, returned as 0x200, or -0x200 in mode 11.
	 */
	private final int computeOffset(int targetIdx)
	{
		int destinationOffset = cushion;
		if (destinationOffset < -0x3C0)
			destinationOffset = -0x3C0;
		else
			if (destinationOffset > 0x200)
				destinationOffset = 0x200;
		return destinationOffset * ((mode == 11) ? -1 : 1);
	}
	
	/**
	 * Substitutes directions for special cases: direction 4 becomes 0 near the ball spot in unit
	 * state 4. In unit state 1 with subMode 6, direction 4 becomes 0 and 3 or 5 are reversed. In
	 * phaseCode 3, direction 0 becomes 4 for units off the sideIndex team.
	 */
	final int remapDirection(int direction)
	{
		if (direction == 4)
		{
			if (unit.state == 4 && Math.abs(unit.pos.x - GameState.ballSpotX) < 0x1E0 &&
				unit.pos.z - GameState.lineOfScrimmage < 0xB40)
				return 0;
			else if (unit.state == 1 && subMode == 6)
				return 0;
		}
		if (direction == 5 || direction == 3)
			if (unit.state == 1 && subMode == 6)
				return (direction + 4) & 7;
		if (BattleEngine.phaseCode == 3 && direction == 0 &&
			unit.team != BattleEngine.sideIndex)
			return 4;
		return direction;
	}
	
	/**
	 * Returns true with bestTarget.x set to the first pass target past the zone top and strictly
	 * within its width. Otherwise it sorts a copy of the targets by distance to the zone centre
	 * and stores the first one strictly inside the zone's depth, or -1, returning false. Empty
	 * slots carry -1 in both arrays, so they sort first and are skipped.
	 */
	private boolean updateTargets()
	{
		System.arraycopy(BattleEngine.passTargets, 0, savedTargets, 0, 4);
		int left = scrArg0;
		int right = scrArg1;
		int top = scrArg2;
		int bottom = scrArg3;
		
		midPoint.x = (left + right) / 2;
		midPoint.y = (bottom + top) / 2;
		
		for (int i = 0; i != 4; i++)
			if (BattleEngine.passTargets[i] != -1)
			{
				Point2 pos = BattleEngine.units[BattleEngine.passTargets[i]].pos;
				if (pos.x > left && pos.x < right)
				{
					if (pos.z > top)
					{
						bestTarget.x = BattleEngine.passTargets[i];
						return true;
					}
				}
			}
		
		for (int i = 0; i != 4; i++)
		{
			if (BattleEngine.passTargets[i] != -1)
				distances[i] = BattleEngine.units[BattleEngine.passTargets[i]].distSqToPoint(midPoint);
			else
				distances[i] = -1;
		}
		
		for (int i2 = 0; i2 != 4; i2++)
			for (int i3 = i2 + 1; i3 != 4; i3++)
				if (distances[i2] > distances[i3])
				{
					int swap;
					swap = distances[i2];
					distances[i2] = distances[i3];
					distances[i3] = swap;
					
					swap = savedTargets[i2];
					savedTargets[i2] = savedTargets[i3];
					savedTargets[i3] = swap;
				}
		
		for (int i2 = 0; i2 != 4; i2++)
		{
			if (savedTargets[i2] != -1)
			{
				int newY = BattleEngine.units[savedTargets[i2]].pos.z;
				if (newY > bottom && newY < top)
				{
					bestTarget.x = savedTargets[i2];
					return false;
				}
			}
		}
		
		bestTarget.x = -1;
		return false;
	}
	
	final boolean isPassBlocking()
	{
		if (mode == 3 && subMode == 6)
			return true;
		return false;
	}
	
	/**
	 * Ignored while carrying; state 10 and row are released through
	 * FootballGame.releaseAssignedPlayer when followUnit next runs.
	 */
	final void setDestination(int x, int y, int row)
	{
		if (unit.hasBall)
			return;
		destX = x;
		destY = y;
		state = 10;
		stateArg = row;
	}
	
	/**
	 * Mode 3 subMode 4 exposes the unit it is locked on, or -1 while searching.
	 */
	final int getWaitingTarget()
	{
		if (mode == 3 && subMode == 4)
			return stateArg;
		return -1;
	}
	
	final boolean isIdleReady()
	{
		if (!unit.hasBall && mode == 3
			&& subMode == 0
			&& state != 9)
			return true;
		return false;
	}
}
