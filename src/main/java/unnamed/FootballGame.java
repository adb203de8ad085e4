/*
 * Runs a football match one frame at a time as a phase machine keyed on BattleEngine.phaseCode.
 * Phase 1 only requests phase 2. Phase 2 handles play choice and timeouts, phase 3 lines up both
 * plays before the snap, phase 4 runs the live play (blocker/defender pairing and teammates moving
 * to formation slots), phase 5 turns the play's end into next-play settings, points and messages,
 * and phase 6 ends a quarter or the match. Each phase does its entry work when
 * BattleEngine.phaseTicks is 0 and asks for the next phase through nextPhaseCode. State is shared
 * through static fields here and in BattleEngine, GameState, GameHud and CameraDirector, and
 * resetGame must finish its load steps before updates and rendering begin.
 */
package unnamed;

/** Main orchestrator of the game; controls the overall game flow. */
public final class FootballGame
{
	// Frame timing
	private static long lastFrameTime = 0L;
	/**
	 * Timestamp passed to the latest updateFrame call; it becomes lastFrameTime once the elapsed
	 * time has been taken.
	 */
	private static long currentTime = 0L;
	private static boolean resultShown = false; // Cleared when a play ends
	/**
	 * Counts updateFrame calls; resetGame sets it back to zero.
	 */
	private static int frameCount;

	/**
	 * Running sum of the per-frame elapsed time since resetGame.
	 */
	private static int tickTotal;

	/**
	 * Number of elapsed frames since the last reset.
	 */
	static int elapsedFrames;

	/**
	 * Set once the final score has been acknowledged; checked at the end of
	 * the update loop to call {@link Loader#clearMatchFlags()}.
	 */
	static boolean exitRequested;

	/**
	 * Set when a timeout has been called for the current play.
	 */
	static boolean timeoutCalled;

	/**
	 * Requests a call to {@link #rollRandomSpot()} on the next update.
	 */
	private static boolean randomSpotPending;
	/**
	 * In phase 3 this is recomputed on each pressed frame from keys 0x1010, or forced true by the
	 * 40-frame CPU delay; the snap itself waits until randomSpotPending is clear.
	 */
	private static boolean snapRequested; // Whether the snap has been triggered
	/**
	 * Read once at the snap in phase 4; resetGame zeroes it so no markers show before the first
	 * line-up.
	 */
	private static int planResult; // Result of lineUpPlay; bit 0 enables the HUD
	/**
	 * Meaning depends on the phase. In phase 3 it holds the elapsedFrames deadline for the CPU
	 * snap. In phase 5 it starts at -1, so the result stays up until an OK press sets it to 10
	 * (phaseTicks >= 10 then closes it). In phase 6 it is 0 until a press sets it to 1.
	 */
	private static int phaseTimer; // Frame counter for phase timing

	/**
	 * Resource sheet containing the home team's selected play formation.
	 * Bound to {@code BattleEngine.formations[0]}.
	 */
	static SpriteSheet selectedPlay;

	/**
	 * Resource sheet containing the opponent's selected play formation.
	 * Bound to {@code BattleEngine.formations[1]}.
	 */
	static SpriteSheet opposingPlay;

	/**
	 * Set when the match has been decided.  The final score is then shown
	 * and the next confirmation ends the game.
	 */
	static boolean matchDecided;

	/**
	 * {@code true} after the final score message has been shown.
	 */
	static boolean resultDisplayed;

	/**
	 * Squared distance from each of the 22 units to targetPoint, refilled on every live-play frame
	 * before blockers and defenders are chosen.
	 */
	private static int[] targetDistSq = new int[22];
	/**
	 * Up to four defenders nearest the target, at most as many as blockers were found.
	 */
	private static int[] defenderIndices = new int[4];
	/**
	 * Up to four free offensive units nearest the target, chosen as blockers this frame.
	 */
	private static int[] blockerIndices = new int[4];
	/**
	 * Row is a blocker and column a defender. Column 4 is never written, so it stays 0 and a
	 * blocker with no defender costs nothing in the swap test.
	 */
	private static int[][] matchCosts = new int[4][5];
	/**
	 * Per blocker, the index into defenderIndices it is paired with, or 4 for no defender.
	 */
	private static int[] assignmentOrder = new int[4];
	/**
	 * x and field z (stored as y) of the unit or ball the blocking is built around.
	 */
	private static Point targetPoint = new Point();
	/**
	 * Appended in place of any message directive that has no value to show.
	 */
	private static ByteBuffer blankText = new ByteBuffer("???");

	/**
	 * Formation offsets around the focused player for each of the 5
	 * formation types. Each row contains 10 {x, y} pairs, one per
	 * teammate slot. Values are multiplied by 192 and by the side sign.
	 *
	 * <p>The 5 formations are:</p>
	 * <ul>
	 *   <li>[0] focus player at x &gt;= 3776</li>
	 *   <li>[1] focus player at x &lt;= -3776</li>
	 *   <li>[2] play mode 1 without camera mode 0x20</li>
	 *   <li>[3] current formation has flag 2</li>
	 *   <li>[4] otherwise</li>
	 * </ul>
	 */
	private static int[][][] formationOffsets = {
		{
			{0, 6}, {-2, 6}, {-5, 5}, {-7, 4}, {-9, 2}, {-9, 0}, {-4, 2}, {-3, 3}, {0, 3}, {-3, 3},
		},
		{
			{0, 6}, {2, 6}, {5, 5}, {7, 4}, {9, 2}, {9, 0}, {4, 2}, {-3, 3}, {0, 3}, {-3, 3},
		},
		{
			{-6, 5}, {-4, 3}, {-2, 5}, {0, 3}, {2, 5}, {4, 3}, {6, 5}, {-3, 3}, {0, 3}, {-3, 3},
		},
		{
			{0, 4}, {-1, 3}, {1, 3}, {-4, 2}, {4, 2}, {-7, 1}, {7, 1}, {-3, 3}, {0, 3}, {-3, 3},
		},
		{
			{-1, 1}, {1, 1}, {0, 2}, {-4, 0}, {4, 0}, {-3, -2}, {3, -2}, {-3, 3}, {0, 3}, {-3, 3},
		},
	};

	/**
	 * For each formation and slot, up to 4 other slots whose player may be
	 * moved into the slot when it is empty. A value of 255 ends the list.
	 */
	private static int[][][] formationSlots = {
		{
			{6, 255, 255, 255}, {6, 2, 255, 255}, {3, 6, 255, 255}, {4, 255, 255, 255}, {5, 255, 255, 255}, {255, 255, 255, 255}, {5, 4, 3, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255},
		},
		{
			{6, 255, 255, 255}, {6, 2, 255, 255}, {3, 6, 255, 255}, {4, 255, 255, 255}, {5, 255, 255, 255}, {255, 255, 255, 255}, {5, 4, 3, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255},
		},
		{
			{255, 255, 255, 255}, {0, 255, 255, 255}, {0, 1, 255, 255}, {1, 5, 2, 4}, {6, 5, 255, 255}, {5, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255},
		},
		{
			{255, 255, 255, 255}, {3, 0, 255, 255}, {4, 0, 255, 255}, {5, 255, 255, 255}, {6, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255},
		},
		{
			{2, 3, 255, 255}, {2, 4, 255, 255}, {255, 255, 255, 255}, {5, 255, 255, 255}, {6, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255},
		},
	};

	/** Actor assigned to each formation slot, or null. */
	private static Actor[] assignedPlayers = new Actor[10];

	/** Indices of players that could not take a formation slot yet. Terminated by -1. */
	private static int[] reservedIndices = new int[10];

	/** Active formation type index into {@link #formationOffsets} (0-4), 255 without a focus player, -1 after a play. */
	private static int currentFormation;

	/** Player index the current formation is centered on, or -1 after a play. */
	private static int formationFocus;

	/**
	 * Per-slot target position (x, y) produced by the current formation.
	 * Index is formation slot, inner index 0 = x, 1 = y.
	 */
	private static int[][] slotTargets = new int[10][2];

	/**
	 * Per-slot distance scores between each assigned player and each formation target.
	 * Used to sort the players into formation slots.
	 */
	private static int[][] matchScores = new int[10][10];

	/** Reusable scratch point for computing distance scores inside the update loop. */
	private static Point scratchPoint = new Point();

	/**
	 * Advances the game by one frame, running the logic of the current phase.
	 *
	 * @param now the current time
	 */
	final static void updateFrame(long now)
	{
		// With lastFrameTime at 0 after resetGame, the first frame measures 0 elapsed instead of
		// the whole clock value.
		currentTime = now;
		if ( lastFrameTime == 0L )
			lastFrameTime = now;
		long elapsed = now - lastFrameTime;
		lastFrameTime = currentTime;
		// Frame time narrowed to int; it drives tickTimers and the decision and delay countdowns.
		int tick = (int) elapsed;
		tickTotal += tick;
		frameCount++;
		elapsedFrames++;

		// Each case runs its entry block when phaseTicks is 0 and then the per-frame work;
		// tickPhase after the switch advances phaseTicks and applies nextPhaseCode.
		switch ( BattleEngine.phaseCode )
		{
		// Phase 1 has no work of its own and only requests phase 2.
		case 1:
			BattleEngine.nextPhaseCode = 2;
			break;

		// Phase 2: play selection, where the user may also call a timeout.
		case 2:
			// Input is ignored on the entry frame (phaseTicks 0) so a key still held from the last
			// phase is not taken as a menu choice.
			if ( Game.anyPressed && BattleEngine.phaseTicks > 0 )
			{
				// Calling a timeout
				if ( (Game.heldMask & 0x40000) != 0 && !timeoutCalled && GameState.timeouts != 0
						&& GameState.playKind != 1 )
				{
					// A timeout needs key 0x40000 held, none already called this play, at least
					// one left, and a playKind other than 1; otherwise the key goes to the play
					// menu.
					GameState.timeouts--;
					timeoutCalled = true;
					BattleEngine.resetRunoff();
					BattleEngine.stopClock();
					randomSpotPending = false;
					Resources.loadTextInto(161, Game.textBuffer);
					GameHud.showMessage(60);
					GameHud.updateInfoText();
				}
				else
					CombatMenu.keyPressed(Game.pressedKey);
			}
			// Entry into phase 2. sideIndex is the possessing team, except for playKind 1 where it
			// is the other team.
			if ( BattleEngine.phaseTicks == 0 )
			{
				if ( GameState.playKind != 1 )
					BattleEngine.sideIndex = GameState.possession;
				else
					BattleEngine.sideIndex = GameState.possession ^ 1;

				// The previous play's carrier and controlled unit are cleared, and the ball is
				// placed at the ball spot on the line of scrimmage at height 0.
				BattleEngine.clearPlayEnd();
				BattleEngine.setBallCarrier(-1);
				BattleEngine.setActiveUnit(-1);
				CameraDirector.ballPos.x = GameState.ballSpotX;
				CameraDirector.ballPos.y = 0;
				CameraDirector.ballPos.z = GameState.lineOfScrimmage;
				CameraDirector.setFlightMode(512);
				// For playKind 1 with sideIndex 1 the menu is skipped. Both plays are set at once
				// and the phase goes straight to 3, and the break also skips this frame's timers
				// and clock check.
				if ( GameState.playKind == 1 && BattleEngine.sideIndex == 1 )
				{
					opposingPlay = CombatMenu.pickCpuPlay(0);
					selectedPlay = CombatMenu.getKickReturnPlay();
					BattleEngine.nextPhaseCode = 3;
					BattleEngine.formations[0] = selectedPlay;
					BattleEngine.formations[1] = opposingPlay;
					GameState.save();
					break;
				}
				else
				{
					// Every other entry hides the receiver markers and rings and resets unit
					// orders and the menu. The runoff starts only for playKind other than 1 and
					// only when no timeout was called.
					GameHud.setReceiverMarkersShown(false);
					GameHud.setRingsActive(false);
					BattleEngine.resetUnitOrders();
					CombatMenu.reset();
					if ( GameState.playKind != 1 )
					{
						if ( !timeoutCalled )
							BattleEngine.startRunoff();
					}
				}

			}
			// The low-time warning is handled once: the flag is cleared, the runoff and clock stop
			// and message 163 shows for 60.
			BattleEngine.tickTimers(tick);
			if ( BattleEngine.lowTimeWarning )
			{
				BattleEngine.lowTimeWarning = false;
				BattleEngine.resetRunoff();
				BattleEngine.stopClock();
				Resources.loadTextInto(163, Game.textBuffer);
				GameHud.showMessage(60);
			}
			// A clock at 0 ends the period unless playKind is 2. Both rings are parked at x -19200
			// before phase 6.
			if ( GameState.clock == 0 && GameState.playKind != 2 )
			{
				GameHud.setRingsActive(true);
				Point p = GameHud.carrierRing.view.origin;
				GameHud.activeRing.view.origin.x = -19200;
				p.x = -19200;
				BattleEngine.nextPhaseCode = 6;
				break;
			}
			// update returns true once the user has chosen. The CPU play is picked against the
			// chosen formationId, and timeoutCalled is cleared for the next play.
			if ( CombatMenu.update() )
			{
				selectedPlay = CombatMenu.getSelectedPlay();
				BattleEngine.formations[0] = selectedPlay;
				opposingPlay = CombatMenu.pickCpuPlay(selectedPlay.formationId);
				BattleEngine.formations[1] = opposingPlay;
				GameHud.setRingsActive(true);
				timeoutCalled = false;
				BattleEngine.nextPhaseCode = 3;
			}
			GameHud.updateCamera();
			GameHud.updateFrame();
			break;

		case 3:
			// Any press in phase 3 dismisses a showing message, even on the entry frame.
			if ( Game.anyPressed )
				GameHud.hideMessage();
			if ( Game.anyPressed && BattleEngine.phaseTicks > 0 )
			{
				// Here a timeout is also allowed on playKind 1 when sideIndex is 0, but not once
				// the snap was requested. It sends the game back to phase 2 and clears key slot
				// 120.
				if ( (Game.heldMask & 0x40000) != 0 && !timeoutCalled && GameState.timeouts != 0 && ( GameState.playKind != 1 || BattleEngine.sideIndex == 0 )
						&& !snapRequested )
				{
					GameState.timeouts--;
					timeoutCalled = true;
					BattleEngine.nextPhaseCode = 2;
					BattleEngine.resetRunoff();
					BattleEngine.stopClock();
					randomSpotPending = false;
					Resources.loadTextInto(161, Game.textBuffer);
					GameHud.showMessage(60);
					GameHud.updateInfoText();
					Game.clearKeySlot(120);
				}
				// Only keys 0x1010 request the snap. Since this runs on every pressed frame,
				// another key press on a later frame clears the request.
				snapRequested = (Game.heldMask & 0x1010) != 0;
				// Movement keys reach the active unit only while it is down. The first such input
				// takes it from AI control (ai.mode 1).
				if ( (Game.heldMask & 0x1ef0f) != 0 && BattleEngine.hasActiveUnit() && BattleEngine.activeUnit().isDown() )
				{
					if ( BattleEngine.awaitingUserControl )
					{
						BattleEngine.awaitingUserControl = false;
						BattleEngine.activeUnit().aiControlled = false;
						BattleEngine.activeUnit().ai.mode = 1;
					}
					BattleEngine.activeUnit().applyInput(Game.directionKey);
				}
			}
			// Entry into phase 3. The CPU snap deadline is 40 frames away, and lineUpPlay always
			// gets the possessing team's play first, so when possession is 1 the opponent's play
			// leads.
			if ( BattleEngine.phaseTicks == 0 )
			{
				GameHud.hideMessage();
				GameHud.resetMenuTicks();
				Game.clearInput();
				snapRequested = false;
				phaseTimer = elapsedFrames + 40;
				BattleEngine.timerRunning = false;
				if ( GameState.playKind != 1 )
					BattleEngine.sideIndex = GameState.possession;
				else
					BattleEngine.sideIndex = GameState.possession ^ 1;
				BattleEngine.resetPlayEvents();
				BattleEngine.snapPlayKind = GameState.playKind;
				if ( GameState.possession == 1 )
					planResult = BattleEngine.lineUpPlay(opposingPlay, selectedPlay);
				else
					planResult = BattleEngine.lineUpPlay(selectedPlay, opposingPlay);
				CameraDirector.reset();
				// For playKind 1 the camera is put in flight mode 32 at once, and the random spot
				// is requested only when sideIndex is 0. Kick flags 2 or 4 on the selected play
				// request it too.
				if ( GameState.playKind == 1 )
				{
					CameraDirector.setFlightMode(32);
					CameraDirector.update();
					if ( BattleEngine.sideIndex == 0 )
						randomSpotPending = true;
				}
				if ( ( selectedPlay.kickFlags & 2 ) != 0 )
					randomSpotPending = true;
				if ( ( selectedPlay.kickFlags & 4 ) != 0 )
					randomSpotPending = true;
				// The user controls unit 3 when possession is 1 and unit 0 otherwise. For playKind
				// 1 the active unit stays at the -1 set on phase 2 entry.
				if ( GameState.possession == 1 && GameState.playKind != 1 )
					BattleEngine.setActiveUnit(3);
				else if ( GameState.playKind != 1 )
					BattleEngine.setActiveUnit(0);
				GameHud.updateCamera();
				GameHud.snapCamera();
			}
			// Phase 3 ends at clock 0 (phase 6, unless playKind 2) or on the low-time warning
			// (back to phase 2). Units move only when neither applies.
			BattleEngine.tickTimers(tick);
			if ( GameState.clock == 0 && GameState.playKind != 2 )
			{
				BattleEngine.nextPhaseCode = 6;
			}
			else if ( BattleEngine.lowTimeWarning )
			{
				BattleEngine.lowTimeWarning = false;
				BattleEngine.resetRunoff();
				BattleEngine.stopClock();
				Resources.loadTextInto(163, Game.textBuffer);
				GameHud.showMessage(60);
				BattleEngine.nextPhaseCode = 2;
			}
			else
			{
				BattleEngine.updateUnits();
				GameHud.updateCamera();
				Overlay.update();
				GameHud.updateFrame();
				// The random spot is rolled at most once per request and cleared right after.
				if ( randomSpotPending )
				{
					rollRandomSpot();
					randomSpotPending = false;
				}
				// CPU snap: elapsedFrames passes the deadline 41 frames after entry. This applies
				// to possession 0 on playKind 1 and to possession 1 on any other kind.
				if ( GameState.playKind == 1 )
				{
					if ( GameState.possession == 0 && elapsedFrames > phaseTimer )
						snapRequested = true;
				}
				else if ( GameState.possession == 1 && elapsedFrames > phaseTimer )
					snapRequested = true;
				// The snap also waits for a pending random spot. Key slot 119 is set to 2 as the
				// phase moves to 4.
				if ( snapRequested && (!randomSpotPending) )
				{
					BattleEngine.nextPhaseCode = 4;
					Game.setKeySlot(119, 2);
				}
			}
			break;

		case 4:
			// Key 0xd ends pass aiming early.
			if ( BattleEngine.passAiming && Game.keyPending && Game.selectedKey == 0xd )
			{
				BattleEngine.stopPassAiming();
			}
			// When handleKey returns false only the camera, HUD and overlay update and input is
			// dropped. Blocking, timers, unit movement and play-end checks all skip this frame.
			if ( !GameHud.handleKey(Game.heldMask) )
			{
				GameHud.updateCamera();
				GameHud.updateFrame();
				Overlay.update();
				Game.clearInput();
				break;
			}
			else
			{
				if ( Game.anyPressed && BattleEngine.phaseTicks > 0 )
				{
					// Keys in 0x61090 are actions and exactly one is passed on, in priority order
					// 0x1010, 0x20000, 0x80, 0x40000. Every bit of 0x61090 falls in one of these
					// masks, so one is always chosen.
					int inputMask = 0;
					if ( (Game.heldMask & 0x61090) != 0 )
					{
						// The user takes over the active unit only while the camera flight mode
						// has none of bits 0x1c0.
						if ( BattleEngine.awaitingUserControl && BattleEngine.hasActiveUnit() && ( CameraDirector.flightMode & 0x1c0 ) == 0 )
						{
							BattleEngine.awaitingUserControl = false;
							BattleEngine.activeUnit().aiControlled = false;
							BattleEngine.activeUnit().ai.mode = 1;
						}
						if ( ( Game.heldMask & 0x1010 ) != 0 )
							inputMask = 0x1010;
						else if ( ( Game.heldMask & 0x20000 ) != 0 )
							inputMask = 0x20000;
						else if ( ( Game.heldMask & 0x80 ) != 0 )
							inputMask = 0x80;
						else if ( ( Game.heldMask & 0x40000 ) != 0 )
							inputMask = 0x40000;
					}
					else if ( ( Game.heldMask & 0x1ef0f ) != 0 )
					{
						// Move input — latch controlled
						if ( BattleEngine.awaitingUserControl && BattleEngine.hasActiveUnit() && ( CameraDirector.flightMode & 0x1c0 ) == 0 )
						{
							BattleEngine.awaitingUserControl = false;
							BattleEngine.activeUnit().aiControlled = false;
							BattleEngine.activeUnit().ai.mode = 1;
						}
						inputMask = Game.directionKey;
					}
					// Direction keys pass the directional value itself rather than a mask.
					if ( inputMask != 0 && BattleEngine.hasActiveUnit() )
						BattleEngine.activeUnit().applyInput(inputMask);
				}
				// Key releases go to the active unit after the entry frame.
				if ( ( Game.anyReleased ) && ( BattleEngine.phaseTicks > 0 ) && ( Game.releasedKey != 0 ) && BattleEngine.hasActiveUnit() )
				{
					BattleEngine.activeUnit().handleReleaseKey(Game.releasedKey);
				}
				// Snap moment, on phase 4 entry. Unit 11 or 0 takes the snap depending on
				// possession.
				if ( BattleEngine.phaseTicks == 0 )
				{
					Game.clearInput();
					int qbIndex = ( GameState.possession == 1 ) ? 11 : 0;
					boolean deepSnap = false;
					// A QB more than 512 beyond the line gets a camera snap animation; otherwise
					// the QB holds the ball at once. Neither happens on playKind 1.
					if ( BattleEngine.units[qbIndex].pos.z - GameState.lineOfScrimmage > 512 )
						deepSnap = true;
					if ( GameState.playKind != 1 )
					{
						if ( deepSnap )
							CameraDirector.startSnap(qbIndex);
						else
						{
							CameraDirector.setFlightMode(0);
							BattleEngine.setBallCarrier(qbIndex);
						}
					}
					// Receiver markers appear only if bit 0 of lineUpPlay's result is set. The
					// game timer runs from the snap only on playKind 3 when the play is live.
					if ( ( planResult & 1 ) != 0 )
						GameHud.setReceiverMarkersShown(true);
					if ( GameState.playKind == 3 && BattleEngine.isPlayLive() )
						BattleEngine.timerRunning = true;
					timeoutCalled = false;
					BattleEngine.resetRunoff();
				}
				// While freezeTicks is above 0 it counts down one per frame and the game timers do
				// not advance (see the tickTimers call further down).
				if ( BattleEngine.freezeTicks > 0 )
					BattleEngine.freezeTicks--;
				CameraDirector.update();
				// Clear the per-player targets of the previous frame
				for ( int slot = 0; slot < 11; slot++ )
					BattleEngine.blockTargets[slot] = -1;
				// Blocking target: the ball carrier, else the receiver in flight modes 2, 4, 8, 64
				// and 128, else the ball itself.
				int targetIdx;
				boolean hasTarget;
				if ( !GameStateMachine.isUnitIndex(targetIdx = BattleEngine.ballCarrierIndex) )
				{
					switch ( CameraDirector.flightMode )
					{
					case 2:
					case 4:
					case 8:
					case 64:
					case 128:
						targetIdx = CameraDirector.receiverIndex;
						hasTarget = GameStateMachine.isUnitIndex(targetIdx);
						break;
					default:
						hasTarget = false;
						break;
					}
				}
				else
				{
					hasTarget = true;
				}
				if ( hasTarget )
				{
					targetPoint.x = BattleEngine.units[targetIdx].pos.x;
					targetPoint.y = BattleEngine.units[targetIdx].pos.z;
				}
				else
				{
					targetPoint.x = CameraDirector.ballPos.x;
					targetPoint.y = CameraDirector.ballPos.z;
				}
				// All 22 distances are needed because both blockers and defenders are filtered by
				// them.
				for ( int unit = 0; unit < 22; unit++ )
					targetDistSq[unit] = BattleEngine.units[unit].distSqToPoint(targetPoint);
				// Units 0-10 are team 0 and 11-21 team 1, so base 11*team turns a slot into a unit
				// index. 3686400 is a radius of 1920 squared.
				int blockerCount = 0;
				int defenderCount = 0;
				int farthestBlocker = -1;
				int offenseBase = GameState.possession * 11;
				int defenseBase = ( GameState.possession ^ 1 ) * 11;
				boolean activeUnitBlocked = false;
				// Special case when possession is 1 and the active unit is within 1920 of the
				// target and less than 576 behind the line: the nearest free offensive unit is
				// given the active unit as its block target before the general pass.
				if ( BattleEngine.planDirty && GameState.possession == 1 && BattleEngine.hasActiveUnit() && targetDistSq[BattleEngine.activeIndex] < 3686400
						&& GameState.lineOfScrimmage - BattleEngine.activeUnit().pos.z < 576 )
				{
					int bestUnit = -1;
					int bestDist = 0;
					for ( int other = 0; other < 11; other++ )
					{
						int candidate = other + offenseBase;
						Actor actor;
						if ( ( actor = BattleEngine.units[candidate] ).state == 1 && actor.moveState == 0 && actor.isFreeFor(BattleEngine.activeIndex) )
						{
							int dist = BattleEngine.units[candidate].distSqToUnit(BattleEngine.activeIndex);
							if ( bestUnit == -1 || dist < bestDist )
							{
								bestUnit = candidate;
								bestDist = dist;
							}
						}
					}
					if ( GameStateMachine.isUnitIndex(bestUnit) )
					{
						Actor actor;
						if ( ( actor = BattleEngine.units[bestUnit] ).moveState != 0 && actor.moveState != 3 && actor.partnerIndex != BattleEngine.activeIndex )
							actor.disengage();
						// blockTargets is indexed by slot within the team, so the unit index is
						// reduced modulo 11.
						BattleEngine.blockTargets[bestUnit % 11] = BattleEngine.activeIndex;
						activeUnitBlocked = true;
					}
				}
				// Keeps the four nearest free offensive units within the radius that have no
				// target yet. farthestBlocker tracks the farthest kept one so a nearer candidate
				// can replace it.
				for ( int slot = 0; slot < 11; slot++ )
				{
					int candidate = slot + offenseBase;
					Actor actor;
					if ( ( actor = BattleEngine.units[candidate] ).state == 1 && actor.moveState == 0 && actor.isFreeFor(-1) && targetDistSq[candidate] <= 3686400
							&& BattleEngine.blockTargets[slot] == -1 )
					{
						// A candidate whose AI already waits on a target keeps that target and
						// does not take a blocker place.
						if ( blockerCount != 4 || targetDistSq[candidate] <= targetDistSq[blockerIndices[farthestBlocker]] )
						{
							int waitingTarget;
							if ( ( waitingTarget = actor.ai.getWaitingTarget() ) != -1 )
								BattleEngine.blockTargets[slot] = waitingTarget;
							else if ( blockerCount == 4 )
							{
								// Example: kept distances 10, 40, 20, 30 (farthest at index 1). A
								// candidate at 25 replaces index 1, giving 10, 25, 20, 30, and the
								// rescan moves farthest to index 3.
								blockerIndices[farthestBlocker] = candidate;
								farthestBlocker = 0;
								for ( int other = 1; other < blockerCount; other++ )
									if ( targetDistSq[blockerIndices[other]] > targetDistSq[blockerIndices[farthestBlocker]] )
										farthestBlocker = other;
							}
							else
							{
								// While fewer than four are kept, a candidate farther than the
								// current farthest becomes the new farthest.
								if ( farthestBlocker == -1 || targetDistSq[candidate] > targetDistSq[blockerIndices[farthestBlocker]] )
									farthestBlocker = blockerCount;
								blockerIndices[blockerCount++] = candidate;
							}
						}
					}
				}
				// Defenders are gathered only when there is a blocker, and at most as many as
				// there are blockers, using the same keep-the-nearest scheme.
				if ( blockerCount != 0 )
				{
					int farthestDefender = -1;
					for ( int slot = 0; slot < 11; slot++ )
					{
						int opp = slot + defenseBase;
						Actor actor = BattleEngine.units[opp];
						// Engaged defenders, moveState 3, those outside the radius and those in
						// coverage are skipped.
						if ( actor.engaged || actor.moveState == 3 || targetDistSq[actor.index] > 3686400 || actor.isInCoverage(false) )
							continue;
						// Once the active unit has its own blocker, only AI-controlled defenders
						// are paired.
						if ( activeUnitBlocked && !actor.aiControlled )
							continue;
						if ( defenderCount != blockerCount || targetDistSq[opp] <= targetDistSq[defenderIndices[farthestDefender]] )
						{
							if ( defenderCount == blockerCount )
							{
								defenderIndices[farthestDefender] = opp;
								farthestDefender = 0;
								for ( int inner = 1; inner < defenderCount; inner++ )
									if ( targetDistSq[defenderIndices[inner]] > targetDistSq[defenderIndices[farthestDefender]] )
										farthestDefender = inner;
							}
							else
							{
								if ( farthestDefender == -1 || targetDistSq[opp] > targetDistSq[defenderIndices[farthestDefender]] )
									farthestDefender = defenderCount;
								defenderIndices[defenderCount++] = opp;
							}
						}
					}
					// Costs are squared distances from blocker to defender. Pairs of blockers swap
					// partners while that lowers their summed cost, and each swap strictly lowers
					// the total, so the loop ends.
					if ( defenderCount != 0 )
					{
						for ( int row = 0; row < blockerCount; row++ )
							for ( int col = 0; col < defenderCount; col++ )
								matchCosts[row][col] = BattleEngine.units[blockerIndices[row]].distSqToUnit(defenderIndices[col]);
						// Blockers beyond the defender count start paired with column 4 (no
						// defender).
						for ( int row = 0; row < 4; row++ )
							assignmentOrder[row] = ( row < defenderCount ) ? row : 4;
						// Example: b0 costs 100 to d0 and 10 to d1, b1 costs 10 to d0 and 100 to
						// d1. The start order totals 200, a swap totals 20, so b0 takes d1 and b1
						// takes d0.
						boolean converged;
						do
						{
							converged = true;
							for ( int row = 0; row < blockerCount; row++ )
								for ( int next = row + 1; next < blockerCount; next++ )
									if ( matchCosts[row][assignmentOrder[next]] + matchCosts[next][assignmentOrder[row]] < matchCosts[row][assignmentOrder[row]] + matchCosts[next][assignmentOrder[next]] )
									{
										int swap = assignmentOrder[row];
										assignmentOrder[row] = assignmentOrder[next];
										assignmentOrder[next] = swap;
										converged = false;
									}
						}
						while ( !converged );
						// Blockers left with 4 get no target from this pass.
						for ( int row = 0; row < blockerCount; row++ )
							if ( assignmentOrder[row] != 4 )
								BattleEngine.blockTargets[blockerIndices[row] % 11] = defenderIndices[assignmentOrder[row]];
					}
				}
				// The game timers advance only when not frozen.
				if ( BattleEngine.freezeTicks == 0 )
					BattleEngine.tickTimers(tick);

				// Units move after all block targets for this frame are set.
				BattleEngine.updateUnits();

				// Formation assignment
				int focusIdx;

				// The formation focus follows the same carrier/receiver rule as the blocking
				// target, but with no ball fallback. Without a unit, currentFormation is 255 and
				// no slots are assigned.
				if ( !GameStateMachine.isUnitIndex(focusIdx = BattleEngine.ballCarrierIndex) )
				{
					switch ( CameraDirector.flightMode )
					{
					case 2:
					case 4:
					case 8:
					case 64:
					case 128:
						focusIdx = CameraDirector.receiverIndex;
						break;
					default:
						break;
					}
				}
				// The previous formation is kept to decide whether slot assignments can be reused.
				int prevFormation = currentFormation;
				if ( GameStateMachine.isUnitIndex(focusIdx) )
				{
					int x;
					// Formation choice: focus x at or below -3776 gives 1, at or above 3776 gives
					// 0, then 2 for snapPlayKind 1 without flight bit 0x20, 3 when the possession
					// play has kick flag 2, else 4.
					if ( ( x = BattleEngine.units[focusIdx].pos.x ) <= -3776 )
						currentFormation = 1;
					else if ( x >= 3776 )
						currentFormation = 0;
					else if ( BattleEngine.snapPlayKind == 1 && ( CameraDirector.flightMode & 0x20 ) == 0 )
						currentFormation = 2;
					else if ( ( BattleEngine.possessionPlay.kickFlags & 2 ) != 0 )
						currentFormation = 3;
					else
						currentFormation = 4;
				}
				else
					currentFormation = 255;
				if ( currentFormation != 255 )
				{
					// Each slot target is the focus position minus sideSign * offset * 192.
					// Example: formation 4, slot 2 offset {0, 2}, focus (100, 5000), sideSign 1
					// gives (100, 4616); sideSign -1 gives (100, 5384).
					int[][] offsets = formationOffsets[currentFormation];
					int centerX = BattleEngine.units[focusIdx].pos.x;
					int centerY = BattleEngine.units[focusIdx].pos.z;
					for ( int i = 0; i != 10; i++ )
					{
						slotTargets[i][0] = centerX - BattleEngine.sideSign() * offsets[i][0] * 192;
						slotTargets[i][1] = centerY - BattleEngine.sideSign() * offsets[i][1] * 192;
					}
					// Same formation and same team as last frame: assignments are kept and only
					// reserved players that became idle-ready are placed in the first empty slot.
					// Phase 5 sets both fields to -1, so the first frame of a play fails the first
					// test before units[formationFocus] is read.
					if ( prevFormation == currentFormation && BattleEngine.units[focusIdx].team == BattleEngine.units[formationFocus].team )
					{
						int i = 0;
						while ( i != reservedIndices.length && reservedIndices[i] != -1 )
						{
							Actor actor;
							if ( ( actor = BattleEngine.units[reservedIndices[i]] ).ai.isIdleReady() )
							{
								for ( int row = 0; row != 10; row++ )
									if ( assignedPlayers[row] == null )
									{
										assignedPlayers[row] = actor;
										break;
									}
								int last;
								// Finds the last live entry so the removed one can be swapped out,
								// keeping reservedIndices packed before its -1 terminator.
								for ( last = i; last + 1 != reservedIndices.length && reservedIndices[last + 1] != -1; last++ )
									;
								// Example: [4, 7, 9, -1] with 4 ready becomes [9, 7, -1, -1]. The
								// loop does not advance i, so 9 is checked next.
								reservedIndices[i] = -1;
								int swapTmp = reservedIndices[i];
								reservedIndices[i] = reservedIndices[last];
								reservedIndices[last] = swapTmp;
								continue;
							}
							i++;
						}
					}
					else
					{
						// New formation or team: the ten teammates other than the focus fill rows
						// 0-9 in unit order. Idle-ready ones get their squared distance to every
						// slot target, and the rest are reserved with an empty row.
						formationFocus = focusIdx;
						int slot;
						int end = ( slot = (BattleEngine.units[focusIdx].team) * 11 ) + 11;
						int assigned = -1;
						int reservedCount = 0;
						for ( ; slot != end; slot++ )
						{
							Actor actor;
							if ( (actor = BattleEngine.units[slot]).index != focusIdx )
							{
								// assigned starts at -1, so the first teammate lands in row 0.
								assigned++;
								if ( actor.ai.isIdleReady() )
								{
									assignedPlayers[assigned] = actor;
									for ( int col = 0; col != 10; col++ )
									{
										scratchPoint.x = slotTargets[col][0];
										scratchPoint.y = slotTargets[col][1];
										matchScores[assigned][col] = actor.distSqToPoint(scratchPoint);
									}
								}
								else
								{
									// Reserved rows get a fixed score, and the null row keeps them
									// out of the sort.
									reservedIndices[reservedCount++] = actor.index;
									assignedPlayers[assigned] = null;
									for ( int col = 0; col != 10; col++ )
										matchScores[assigned][col] = 1611526157;
								}
							}
						}
						// Unused reserved entries are set to -1, which ends the reserved list.
						for ( ; reservedCount != reservedIndices.length; reservedCount++ )
							reservedIndices[reservedCount] = -1;
						// A later player that is closer to row r's slot than r's current player
						// swaps rows with it, and the score rows swap too so scores stay with
						// their players. Example: row 0 at 900 from slot 0, row 3 at 400 from slot
						// 0, so they swap.
						boolean sorted;
						do
						{
							sorted = true;
							for ( int row = 0; row != 10; row++ )
								if ( assignedPlayers[row] != null )
									for ( int next = row + 1; next < 10; next++ )
										if ( assignedPlayers[next] != null && matchScores[row][row] > matchScores[next][row] )
										{
											Actor actor = assignedPlayers[row];
											assignedPlayers[row] = assignedPlayers[next];
											assignedPlayers[next] = actor;
											int[] swap = matchScores[row];
											matchScores[row] = matchScores[next];
											matchScores[next] = swap;
											sorted = false;
										}
						}
						while ( !sorted );
					}
					// Fill empty slots from their fallback slots
					boolean fixed;
					// An empty slot takes the player from the first slot in its fallback list that
					// has one, leaving that slot empty for its own fallbacks. Example: formation 0
					// with slot 0 empty takes slot 6's player, and slot 6 then looks at 5, 4, 3.
					do
					{
						fixed = true;
						for ( int row = 0; row != 10; row++ )
							if ( assignedPlayers[row] == null )
								for ( int col = 0; col != 4 && formationSlots[currentFormation][row][col] != 255; col++ )
								{
									if ( assignedPlayers[formationSlots[currentFormation][row][col]] != null )
									{
										Actor actor = assignedPlayers[row];
										assignedPlayers[row] = assignedPlayers[formationSlots[currentFormation][row][col]];
										assignedPlayers[formationSlots[currentFormation][row][col]] = actor;
										fixed = false;
										break;
									}
								}
					}
					while ( !fixed );
					// Each placed player is sent to its slot's target, with the slot number.
					for ( int row = 0; row != 10; row++ )
						if ( assignedPlayers[row] != null )
							assignedPlayers[row].ai.setDestination(slotTargets[row][0], slotTargets[row][1], row);
				}

				GameHud.updateCamera();
				GameHud.updateFrame();
				Overlay.update();
				// A random spot requested during the live play is rolled here once.
				if ( randomSpotPending )
				{
					rollRandomSpot();
					randomSpotPending = false;
				}
				// When the play is no longer live, pass aiming is stopped and phase 5 is
				// requested.
				if ( !BattleEngine.isPlayLive() )
				{
					if ( BattleEngine.passAiming )
						BattleEngine.stopPassAiming();
					BattleEngine.nextPhaseCode = 5;
				}
				// Unless slow motion is locked, flight mode 2 runs it at 50, modes 128 and 256 at
				// 75, and other modes stop it. Defender selection then forces 25 regardless.
				if ( !BattleEngine.slowMotionLocked )
					switch ( CameraDirector.flightMode )
					{
					case 2:
						BattleEngine.startSlowMotion(50);
						break;
					case 128:
					case 256:
						BattleEngine.startSlowMotion(75);
						break;
					default:
						BattleEngine.stopSlowMotion();
						break;
					}
				if ( BattleEngine.defenderSelectActive )
					BattleEngine.startSlowMotion(25);
				// The pass-aiming window counts down by frame time and ends when it reaches 0.
				if ( BattleEngine.passAiming )
				{
					if ( BattleEngine.decisionTicks > 0 )
						BattleEngine.decisionTicks -= tick;
					else
						BattleEngine.stopPassAiming();
				}

				// Defender selection lasts while decision time remains, the play is live and a
				// unit is active. An expired optional delay zeroes the time and closes the menu,
				// and the next frame's check then ends the selection.
				if ( BattleEngine.defenderSelectActive )
				{
					if ( BattleEngine.decisionTicks > 0 && BattleEngine.isPlayLive() && BattleEngine.activeIndex != -1 )
					{
						if ( BattleEngine.delayActive && ( BattleEngine.delayTicks -= tick ) < 0 )
						{
							BattleEngine.decisionTicks = 0;
							BattleEngine.setDefenderSelect(false);
							GameHud.closeMenu();
						}
						BattleEngine.decisionTicks -= tick;
					}
					else
						BattleEngine.setDefenderSelect(false);
				}
				break;
			}
		case 5:
			// An OK press (0x1010) after 10 ticks sets phaseTimer to 10, so the check below closes
			// the result on that same frame.
			if ( Game.anyPressed && ( Game.pressedKey & 0x1010 ) > 0 && BattleEngine.phaseTicks > 0 && BattleEngine.phaseTicks > 10 )
				phaseTimer = 10;

			// Entry into phase 5: formation state is cleared, sound 34 plays except for end kind
			// 4, and the next-play fields are prepared before being filled per end kind.
			if ( BattleEngine.phaseTicks == 0 )
			{
				resultShown = false;
				currentFormation = -1;
				formationFocus = -1;
				if ( BattleEngine.playEndKind != 4 )
					Effects.play(34);
				GameHud.hideLandingMark();
				GameHud.setReceiverMarkersShown(false);
				phaseTimer = -1;
				BattleEngine.prepareNextPlay();
				BattleEngine.resetRunoff();
				BattleEngine.startRunoff();
				GameHud.updateInfoText();
				GameHud.hideMessage();
				// Each case sets only the next* fields, points and messages; applyNextPlay commits
				// them after the switch.
				switch ( BattleEngine.playEndKind )
				{
				// End kind 2 on a playKind 1 snap: a recovery gives messages 152 and 156 with the
				// spot at the end, negated if the next offense is sideIndex. Otherwise the ball
				// goes to the other side.
				case 2:
					if ( BattleEngine.snapPlayKind == 1 )
					{
						if ( GameStateMachine.isUnitIndex(BattleEngine.fumbleRecovererIndex) )
						{
							printMessage(152);
							printMessage(156);
							BattleEngine.setNextScrimmage(BattleEngine.playEndZ);
							if ( BattleEngine.nextOffenseTeam == BattleEngine.sideIndex )
								BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
						}
						else
						{
							// The spot is negated when the end z is above -1920, kept for an
							// onside kick, and set to 1920 otherwise.
							printMessage(180);
							BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
							if ( BattleEngine.playEndZ > -1920 )
								BattleEngine.setNextScrimmage(-BattleEngine.playEndZ);
							else if ( BattleEngine.isOnsideKick() )
								BattleEngine.setNextScrimmage(BattleEngine.playEndZ);
							else
								BattleEngine.setNextScrimmage(1920);
							BattleEngine.setNextFirstDown();
							// Appends the yard number as 50 - |z/192|; z -1920 prints 40.
							Game.textBuffer.append(50 - Math.abs(BattleEngine.nextScrimmageZ / 192));
							Game.textBuffer.append(".|");
						}
						BattleEngine.nextPlayKind = 3;
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						break;
					}
					else if ( GameStateMachine.isUnitIndex(BattleEngine.fumblerIndex) )
					{
						printMessage(156);
						BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
						BattleEngine.nextDown = 0;
						BattleEngine.setNextScrimmage(-BattleEngine.playEndZ);
						BattleEngine.setNextFirstDown();
					}
					// fall through
				case 1:
					// End kind 1, also reached from kind 2 when no earlier break applies. After a
					// playKind 2 snap, play restarts with playKind 1 from 3840 with the other
					// team.
					BattleEngine.stopClock();
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(143);
						BattleEngine.nextPlayKind = 1;
						BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
						BattleEngine.nextBallX = 0;
						BattleEngine.setNextScrimmage(3840);
						BattleEngine.setNextFirstDown();
						BattleEngine.hideFirstDownLine();
						break;
					}
					// Message 182 is skipped only when kind 2 already printed the fumble message
					// 156.
					printPlaySummary();
					if ( BattleEngine.playEndKind != 2 || !GameStateMachine.isUnitIndex(BattleEngine.fumblerIndex) )
						printMessage(182);
					// The next spot is the end of the play. After a playKind 1 snap it is negated
					// when possession differs from sideIndex, and a new set of downs starts.
					BattleEngine.nextPlayKind = 3;
					BattleEngine.nextBallX = BattleEngine.playEndX;
					BattleEngine.setNextScrimmage(BattleEngine.playEndZ);
					if ( BattleEngine.snapPlayKind == 1 )
					{
						if ( GameState.possession != BattleEngine.sideIndex )
							BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						break;
					}
					else if ( BattleEngine.turnoverCount == 0 && BattleEngine.nextScrimmageZ <= BattleEngine.nextFirstDownZ )
					{
						// With no turnover, a spot at or below the first-down z starts a new set
						// of downs.
						printMessage(155);
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						break;
					}
					else if ( BattleEngine.turnoverCount == 0 && !BattleEngine.advanceNextDown() )
						break;

					// Reached on a turnover, or when advanceNextDown returns true. With no
					// turnover the offense flips with message 154, and the spot is negated
					// whenever the next offense differs from sideIndex (e.g. 1920 becomes -1920).
					if ( BattleEngine.turnoverCount == 0 )
					{
						printMessage(154);
						BattleEngine.nextOffenseTeam ^= 1;
					}
					BattleEngine.nextDown = 0;
					if ( BattleEngine.nextOffenseTeam != BattleEngine.sideIndex )
						BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
					BattleEngine.setNextFirstDown();
					break;
				// End kind 3 follows the same spot and down rules as kind 1, with these
				// differences: without a ball carrier the ball changes sides (spot 5760 at end z
				// <= -9600, else the negated end), message 160 or 157 depends on wasSacked, and a
				// change of downs also stops the clock.
				case 3:
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(143);
						BattleEngine.nextPlayKind = 1;
						BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
						BattleEngine.nextDown = 0;
						BattleEngine.nextBallX = 0;
						BattleEngine.setNextScrimmage(3840);
						BattleEngine.nextFirstDownZ = 0;
						BattleEngine.hideFirstDownLine();
						break;
					}
					if ( !BattleEngine.hasBallCarrier )
					{
						printMessage(181);
						BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
						BattleEngine.nextBallX = 0;
						if ( BattleEngine.playEndZ <= -9600 )
							BattleEngine.setNextScrimmage(5760);
						else
							BattleEngine.setNextScrimmage(-BattleEngine.playEndZ);
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						BattleEngine.stopClock();
						break;
					}
					printPlaySummary();
					BattleEngine.nextPlayKind = 3;
					if ( BattleEngine.wasSacked )
						printMessage(160);
					else
						printMessage(157);
					if ( BattleEngine.snapPlayKind == 1 )
						BattleEngine.stopClock();
					BattleEngine.nextBallX = BattleEngine.playEndX;
					BattleEngine.setNextScrimmage(BattleEngine.playEndZ);
					if ( BattleEngine.snapPlayKind == 1 )
					{
						if ( BattleEngine.nextOffenseTeam != BattleEngine.sideIndex )
							BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						break;
					}
					else if ( BattleEngine.turnoverCount == 0 && BattleEngine.nextScrimmageZ <= BattleEngine.nextFirstDownZ )
					{
						printMessage(155);
						BattleEngine.nextDown = 0;
						BattleEngine.setNextFirstDown();
						break;
					}
					else if ( BattleEngine.turnoverCount != 0 || BattleEngine.advanceNextDown() )
					{
						if ( BattleEngine.turnoverCount == 0 )
						{
							printMessage(154);
							BattleEngine.nextOffenseTeam ^= 1;
						}
						BattleEngine.nextDown = 0;
						if ( BattleEngine.nextOffenseTeam != BattleEngine.sideIndex )
							BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
						BattleEngine.setNextFirstDown();
						BattleEngine.stopClock();
					}
					break;
				// End kind 4 after a playKind 2 snap adds 2 points and gives the ball to the other
				// team with playKind 1. Otherwise it adds 6 points and sets down 4, which #d
				// prints as Touchdown, at z -0x2400 with playKind 2.
				case 4:
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(142);
						BattleEngine.pendingPoints[BattleEngine.nextOffenseTeam] += 2;
						BattleEngine.nextOffenseTeam ^= 1;
						BattleEngine.nextPlayKind = 1;
						BattleEngine.nextDown = 0;
						BattleEngine.setNextScrimmage(3840);
						BattleEngine.nextFirstDownZ = 0;
					}
					else
					{
						if ( BattleEngine.catcherIndex != -1 )
							printMessage(186);
						else
							printMessage(185);
						BattleEngine.pendingPoints[BattleEngine.nextOffenseTeam] += 6;
						BattleEngine.nextPlayKind = 2;
						BattleEngine.nextDown = 4;
						BattleEngine.setNextScrimmage(-0x2400);
						BattleEngine.setNextFirstDown();
					}
					BattleEngine.nextBallX = 0;
					BattleEngine.hideFirstDownLine();
					BattleEngine.stopClock();
					break;
				// nextSideIndex takes the offense before it flips, and the 2 points go to the team
				// that was not on offense.
				case 5:
					printMessage(187);
					Effects.play(33);
					BattleEngine.nextPlayKind = 1;
					BattleEngine.nextSideIndex = BattleEngine.nextOffenseTeam;
					BattleEngine.pendingPoints[BattleEngine.nextOffenseTeam ^ 1] += 2;
					BattleEngine.nextOffenseTeam ^= 1;
					BattleEngine.nextDown = 0;
					BattleEngine.nextBallX = 0;
					BattleEngine.setNextScrimmage(5760);
					BattleEngine.nextFirstDownZ = 0;
					BattleEngine.stopClock();
					BattleEngine.hideFirstDownLine();
					break;
				// End kind 6: after a playKind 2 snap the ball is kicked from 3840 by the other
				// team. Otherwise the down advances, and if advanceNextDown returns true the ball
				// changes sides with the spot negated.
				case 6:
					printMessage(151);
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(143);
						BattleEngine.nextPlayKind = 1;
						BattleEngine.nextOffenseTeam ^= 1;
						BattleEngine.nextDown = 0;
						BattleEngine.nextBallX = 0;
						BattleEngine.setNextScrimmage(3840);
						BattleEngine.nextFirstDownZ = 0;
						BattleEngine.hideFirstDownLine();
					}
					else
					{
						BattleEngine.nextPlayKind = 3;
						if ( BattleEngine.deflectorIndex != -1 )
							printMessage(153);
						if ( BattleEngine.advanceNextDown() )
						{
							printMessage(154);
							BattleEngine.nextOffenseTeam ^= 1;
							BattleEngine.nextDown = 0;
							BattleEngine.setNextScrimmage(-BattleEngine.nextScrimmageZ);
							BattleEngine.setNextFirstDown();
						}
					}
					BattleEngine.stopClock();
					break;
				// End kind 7 adds 1 point after a playKind 2 snap and 3 otherwise, then the other
				// team kicks from 3840.
				case 7:
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(141);
						BattleEngine.pendingPoints[BattleEngine.nextOffenseTeam]++;
					}
					else
					{
						printMessage(176);
						BattleEngine.pendingPoints[BattleEngine.nextOffenseTeam] += 3;
					}
					BattleEngine.stopClock();
					BattleEngine.nextPlayKind = 1;
					BattleEngine.nextOffenseTeam ^= 1;
					BattleEngine.nextDown = 0;
					BattleEngine.nextBallX = 0;
					BattleEngine.setNextScrimmage(3840);
					BattleEngine.nextFirstDownZ = 0;
					BattleEngine.hideFirstDownLine();
					break;

				case 8:
					if ( BattleEngine.snapPlayKind == 2 )
					{
						printMessage(178);
						BattleEngine.nextPlayKind = 1;
						BattleEngine.setNextScrimmage(3840);
						BattleEngine.nextFirstDownZ = 0;
						BattleEngine.hideFirstDownLine();
					}
					else
					{
						printMessage(177);
						// The spot moves by 0x540 (1344) and is negated for the flipped offense; z
						// -1920 becomes 576.
						BattleEngine.setNextScrimmage(-( 0x540 + BattleEngine.nextScrimmageZ ));
						BattleEngine.setNextFirstDown();
					}
					BattleEngine.stopClock();
					BattleEngine.nextOffenseTeam ^= 1;
					BattleEngine.nextDown = 0;
					BattleEngine.nextBallX = 0;
					break;

				// End kind 9 puts the next play at 5760 with a fresh set of downs. After a
				// playKind 1 snap the offense becomes the team other than sideIndex.
				case 9:
					printMessage(179);
					if ( BattleEngine.snapPlayKind == 1 )
						BattleEngine.nextOffenseTeam = BattleEngine.sideIndex ^ 1;
					BattleEngine.nextDown = 0;
					BattleEngine.setNextScrimmage(5760);
					BattleEngine.setNextFirstDown();
					BattleEngine.nextPlayKind = 3;
					BattleEngine.stopClock();
					break;
				default:
					break;
				}
				// The prompt follows the play messages, and the next-play settings are committed
				// and saved in the same entry frame.
				Game.textBuffer.append("Press OK to continue");
				GameHud.showMessage(-1);
				if ( !timeoutCalled )
					BattleEngine.startRunoff();
				BattleEngine.applyNextPlay();
				GameState.saveStatus();
				GameState.save();
			}
			// These run on every phase 5 frame, so units and camera keep moving while the result
			// shows.
			BattleEngine.tickTimers(tick);
			CameraDirector.update();
			BattleEngine.updateUnits();
			GameHud.updateCamera();
			Overlay.update();
			GameHud.updateFrame();

			// phaseTimer is positive only after the OK press. The gain is recorded except after a
			// playKind 1 snap.
			if ( phaseTimer > 0 && BattleEngine.phaseTicks >= phaseTimer )
			{
				GameHud.hideMessage();
				if ( BattleEngine.snapPlayKind != 1 )
					CombatMenu.recordOutcome(BattleEngine.scrimmageGain);

				GameHud.updateInfoText();
				// The && groups bind first: a fourth-or-later quarter with unequal scores, or a
				// clock at 0 outside playKind 2, ends the period.
				if ( GameState.quarter > 3 && GameState.scores[0] != GameState.scores[1] || GameState.clock == 0 && GameState.playKind != 2 )
				{
					BattleEngine.nextPhaseCode = 6;
				}
				else
					BattleEngine.nextPhaseCode = 2;
				GameHud.hideMessage();
			}
			break;

		case 6:
			// A press without a pending key hides the message and sets phaseTimer 1, which lets
			// the code below advance.
			if ( Game.anyPressed && BattleEngine.phaseTicks > 0 && !Game.keyPending )
			{
				GameHud.hideMessage();
				phaseTimer = 1;
			}
			// Entry into phase 6: message 175 when quarter is 3 or more with unequal scores, else
			// 174. After quarter 2, sound 27 plays if team 0 leads and 25 if team 1 leads; quarter
			// 1 plays 28.
			if ( BattleEngine.phaseTicks == 0 )
			{
				Game.textBuffer.setLength( 0 );
				if ( GameState.quarter >= 3 && GameState.scores[0] != GameState.scores[1] )
					printMessage(175);
				else
					printMessage(174);
				GameHud.showMessage(-1);
				phaseTimer = 0;
				BattleEngine.resetTimer();
				if ( GameState.quarter > 2 )
				{
					if ( GameState.scores[0] > GameState.scores[1] )
						Effects.play(27);
					else if ( GameState.scores[0] < GameState.scores[1] )
						Effects.play(25);
				}
				else if ( GameState.quarter == 1 )
					Effects.play(28);
			}
			GameHud.updateFrame();
			// Advancing needs more than 20 ticks, a press, and no exit already requested.
			if ( BattleEngine.phaseTicks > 20 && (phaseTimer != 0) && ( !exitRequested ) )
			{
				// Quarters 0 and 2 simply advance.
				switch ( GameState.quarter )
				{
				case 0:
				case 2:
					GameState.quarter++;
					GameState.save();
					break;

				// Leaving quarter 1 resets timeouts to 3 and sets a playKind 1 from 3840, with the
				// side opposite GameState.firstReceiver.
				case 1:
					GameState.quarter++;
					BattleEngine.setSide(GameState.firstReceiver ^ 1);
					BattleEngine.sideIndex = GameState.possession ^ 1;
					GameState.timeouts = 3;
					GameState.playKind = 1;
					GameState.down = 0;
					BattleEngine.setBallSpotX(0);
					BattleEngine.setLineOfScrimmage(3840);
					BattleEngine.hideFirstDownLine();
					GameState.save();
					break;
				// From quarter 3 on, unequal scores decide the match. A tie adds another quarter
				// with a random side and 2 timeouts.
				default:
					if ( GameState.scores[0] != GameState.scores[1] )
					{
						matchDecided = true;
					}
					else
						{
						GameState.quarter++;
						BattleEngine.setSide(BattleEngine.randomBool() ? 0 : 1);
						GameState.timeouts = 2;
						GameState.playKind = 1;
						GameState.down = 0;
						BattleEngine.setBallSpotX(0);
						BattleEngine.setLineOfScrimmage(3840);
						BattleEngine.hideFirstDownLine();
						GameState.save();
					}
					break;
				}
				// Timers and runoff reset only when the match continues.
				if ( !matchDecided )
				{
					BattleEngine.resetTimer();
					BattleEngine.resetRunoff();
				}
				GameHud.updateInfoText();
				// The first press after the decision shows the result and sets phaseTimer 0, so
				// another press is needed. That second press sets exitRequested.
				if ( matchDecided )
				{
					if ( !resultDisplayed )
					{
						// Team A wins unless B has more points, and the winner's score is printed
						// first; scores 14 for A and 21 for B print B's name with 21 - 14.
						int winnerTeam = GameState.teamIndexA;
						int winnerSide = 0;
						if ( GameState.scores[1] > GameState.scores[0] )
							{
							winnerTeam = GameState.teamIndexB;
							winnerSide = 1;
						}
						Game.textBuffer.setLength( 0 );
						Game.textBuffer.append(Loader.teams[winnerTeam].name);
						Game.textBuffer.append(" Win.| ");
						Game.textBuffer.append(GameState.scores[winnerSide]);
						Game.textBuffer.append(" - ");
						Game.textBuffer.append(GameState.scores[winnerSide^1]);
						GameHud.showMessage( -1);
						phaseTimer = 0;
						resultDisplayed = true;
					}
					else
						{
						exitRequested = true;
					}
				}
				else
					BattleEngine.nextPhaseCode = 2;
				GameState.save();
			}
			break;
		default:
			break;
		}
		// Runs for every phase, including unknown codes.
		BattleEngine.tickPhase();
		// Once set, exitRequested clears the match flags on every later update.
		if ( exitRequested )
			Loader.clearMatchFlags();
	}

	/**
	 * Draws the match screen.
	 *
	 * @param graphics target graphics
	 */
	final static void render(GraphicsWrapper graphics)
	{
		// Field layers draw in map-rect coordinates with the camera offset by 160 and 360, and the
		// translation is undone before the menu and HUD.
		graphics.translate(GameHud.mapRect.x, GameHud.mapRect.y);
		GameHud.drawField(graphics, 160 + GameHud.getCameraX(), 360 + GameHud.getCameraY());
		Overlay.render(graphics);
		// The clip is set after the overlay, so only the markers are limited to the map size.
		graphics.setClip(0, 0, GameHud.mapRect.width, GameHud.mapRect.height);
		GameHud.drawReceiverMarkers(graphics);
		GameHud.drawOffscreenMarker(graphics);
		graphics.translate(-GameHud.mapRect.x, -GameHud.mapRect.y);
		// The play menu shows in phase 2 after the entry frame, except on playKind 1 when
		// possession is 0.
		if ( BattleEngine.phaseTicks > 0 && ( GameState.playKind != 1 || GameState.playKind == 1 && GameState.possession == 1 ) && BattleEngine.phaseCode == 2 )
			CombatMenu.paint(graphics, false);
		if ( BattleEngine.passAiming )
			GameHud.drawPassTimer(graphics);
		GameHud.drawSelector(graphics);

		if ( GameHud.messageShown )
		{
			// Messages are clipped to the map rect in screen coordinates, since the translation
			// was already undone.
			graphics.setClip(GameHud.mapRect.x, GameHud.mapRect.y, GameHud.mapRect.width, GameHud.mapRect.height);
			Game.paintList(graphics, 0xffffff, 0x11, true);
		}
	}

	/**
	 * Returns the current frame counter.
	 * Incremented each {@link #updateFrame(long)} step and
	 * reset to zero during {@link #resetGame()}.
	 *
	 * @return number of frames elapsed since the last reset
	 */
	static int getFrameCount()
	{
		// This is the counter phase 3 uses for the CPU snap deadline, not frameCount.
		return elapsedFrames;
	}

	/**
	 * Resets the image pointer of every player sprite frame to {@code null},
	 * then calls {@link Cache#purge()}.
	 *
	 * @see #resetGame()
	 * @see Cache#purge()
	 */
	static void clearPlayerSprites()
	{
		// Units, animations or renderers that are null are skipped. Cache.checkpoint runs whether
		// or not units exist.
		if ( BattleEngine.units != null )
		{
			for ( int i = 0; i < 22; i++ )
			{
				if ( BattleEngine.units[i] != null && BattleEngine.units[i].anim != null && BattleEngine.units[i].anim.renderer != null )
					BattleEngine.units[i].anim.renderer.image = null;
			}
		}
		Cache.checkpoint();
	}

	/**
	 * Resets the match state and reloads the match resources step by step.
	 *
	 * <p>Each loading step runs only when {@link GameStateMachine#tryLoadStep()}
	 * allows it and calls {@link GameStateMachine#loadFailed()} on failure.</p>
	 *
	 * @return always {@code true}
	 * @see GameStateMachine#loadFailed()
	 */
	static boolean resetGame()
	{
		// Each gated block runs only when tryLoadStep allows it, and an exception is routed to
		// loadFailed so later steps still reach their own gates. The ungated calls between blocks
		// run on every call.
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				// Zeroing lastFrameTime makes the first update after loading measure no elapsed
				// time.
				phaseTimer = 0;
				lastFrameTime = 0L;
				planResult = 0;
				elapsedFrames = 0;
				tickTotal = 0;
				frameCount = 0;
				snapRequested = false;
				randomSpotPending = false;
				timeoutCalled = false;
				exitRequested = false;
				matchDecided = false;
				opposingPlay = null;
				selectedPlay = null;
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				// The back buffer is cleared to the map size and the overlay drawn once into it.
				GameStateMachine.backBuffer.fillRect(0, 0, GameHud.mapRect.width, GameHud.mapRect.height);
				Overlay.render(GameStateMachine.backBuffer);
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		ImageCache.loadData();
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				ImageCache.clearCache();
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		ImageCache.loadFrames(0, 0);
		ImageCache.loadFrames(0, 1);
		GameHud.loadFieldGraphics();
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				BattleEngine.startMatch();
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				// Each of the 22 units is reset with its own index.
				for ( int i = 0; i < 22; i++ )
					BattleEngine.units[i].reset((short) i);
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				CameraDirector.initialize();
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		GameHud.loadResources();
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				GameHud.resetCamera();
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				CombatMenu.init(23);
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		if ( GameStateMachine.tryLoadStep() )
		{
			try
			{
				// The frame counters are zeroed again as the last step.
				frameCount = 0;
				tickTotal = 0;
				elapsedFrames = 0;
				Cache.checkpoint();
			}
			catch ( Exception ex )
			{
				GameStateMachine.loadFailed();
			}
		}
		// The result does not reflect whether any step failed; failures go through loadFailed.
		return true;
	}

	/**
	 * Appends the message describing how the play ended, chosen from the
	 * recorded play events and the yardage gained.
	 *
	 * @see #printMessage(int)
	 */
	private static final void printPlaySummary()
	{
		int diff = ( GameState.lineOfScrimmage - GameState.firstDownLine ) / 192 - ( BattleEngine.playEndZ - GameState.firstDownLine ) / 192;
		// On a turnover, a recovered fumble prints 152 (and 159 with a kicker). Otherwise a catch
		// prints 158, and a fumble outside end kind 2 prints 162.
		if ( BattleEngine.turnoverCount != 0 )
		{
			if ( BattleEngine.fumbleRecovererIndex != -1 )
			{
				printMessage(152);
				if ( BattleEngine.kickerIndex != -1 )
					printMessage(159);
			}
			else
			{
				if ( BattleEngine.catcherIndex != -1 )
				{
					printMessage(158);
					return;
				}
				if ( BattleEngine.fumblerIndex != -1 && BattleEngine.playEndKind != 2 )
				{
					printMessage(162);
					return;
				}
				if ( BattleEngine.punterIndex != -1 )
					return;
			}
		}
		else if ( BattleEngine.passReceiverIndex != -1 )
		{
			// Passes print a gain message only when caught: 145 for a gain, 147 for a loss, 146
			// for none.
			if ( BattleEngine.catcherIndex != -1 )
			{
				if ( diff > 0 )
					printMessage(145);
				else if ( diff < 0 )
					printMessage(147);
				else
					printMessage(146);
			}
		}
		else if ( BattleEngine.punterIndex != -1 )
		{
			// The punter's team is compared with the ball carrier's: same team gives 188,
			// otherwise 162.
			if ( BattleEngine.units[BattleEngine.punterIndex].team == BattleEngine.ballCarrier().team )
			{
				printMessage(188);
			}
			else
			{
				printMessage(162);
			}
		}
		else if ( diff > 0 )
			printMessage(148);
		else if ( diff < 0 )
			printMessage(150);
		else
			printMessage(149);
	}

	/**
	 * Appends a text resource to {@code Game.textBuffer}, expanding its
	 * {@code #}-directives (down number, yardage and similar values).
	 * Directives without a known value are replaced by {@link #blankText}.
	 *
	 * @param messageId id of the text resource, passed to {@link Resources#loadText(int)}
	 * @see #printPlaySummary()
	 */
	private static void printMessage(int messageId)
	{
		// Text is copied character by character into Game.textBuffer, and each '#' starts a
		// directive whose letter chooses the value. After the value, characters are skipped up to
		// and past the next '#' or a 0 character, so "#g# yds" becomes the gain then " yds".
		ByteBuffer message = Resources.loadText(messageId);
		ByteBuffer out = Game.textBuffer;
		int pos = 0;
		int length = message.length();
		while ( pos < length )
		{
			if ( message.charAt(pos) == '#' )
			{
				pos++;
				switch ( message.charAt(pos) )
				{
				default:
					out.append(blankText);
					break;
				case 'I':
				case 'n':
				case 'p':
					break;
				case 'i':
					out.append(blankText);
					break;
				case 'g':
					int diff = ( GameState.lineOfScrimmage - GameState.firstDownLine ) / 192 - ( BattleEngine.playEndZ - GameState.firstDownLine ) / 192;
					// After a playKind 1 snap or a fumble, the gain is recomputed from yard lines
					// clamped to 0..100.
					if ( BattleEngine.snapPlayKind == 1 || BattleEngine.fumblerIndex != -1 )
					{
						int endYard;
						// Example: end z -3840 gives yard 30, start z 1920 gives 60, so diff is
						// -30.
						if ( ( endYard = 50 + BattleEngine.playEndZ / 192 ) < 0 )
							endYard = 0;
						if ( endYard > 100 )
							endYard = 100;
						int startYard;
						if ( ( startYard = 50 + ( BattleEngine.snapPlayKind == 1 ? BattleEngine.kickFieldedSpotZ : BattleEngine.nextScrimmageZ ) / 192 ) < 0 )
							startYard = 0;
						if ( startYard > 100 )
							startYard = 100;
						diff = endYard - startYard;
					}
					// The sign is kept only when the directive letter is followed by 'n';
					// otherwise the absolute value prints, so the example above prints 30.
					if ( message.charAt(pos + 1) != 'n' )
						diff = Math.abs(diff);
					out.append(diff);
					break;
				case 'c':
					out.append(blankText);
					break;
				case 's':
					// Yard number of the end spot, 50 - |z/192|; z 3840 prints 30.
					out.append(50 - Math.abs(BattleEngine.playEndZ / 192));
					break;
				case 't':
					out.append(blankText);
					break;
				case 'k':
					out.append(blankText);
					break;
				case 'b':
					out.append(blankText);
					break;
				// nextDown 0-2 print 1st to 3rd down, 4 prints Touchdown, and any other value
				// prints 4th down.
				case 'd':
					// down and such
					if ( BattleEngine.nextDown == 4 )
						out.append("Touchdown");
					else if ( BattleEngine.nextDown == 0 )
						out.append("1st down");
					else if ( BattleEngine.nextDown == 1 )
						out.append("2nd down");
					else if ( BattleEngine.nextDown == 2 )
						out.append("3rd down");
					else
						out.append("4th down");
					break;
				case 'r':
					pos++;
					switch ( message.charAt(pos) )
					{
					default:
						out.append(blankText);
						break;
					case 'e':
						out.append(blankText);
						break;
					case 's':
						// Same yard-number formula applied to the fumble recovery spot.
						out.append(50 - Math.abs(BattleEngine.fumbleRecoverySpotZ / 192));
						break;
					}
					break;
				case 'f':
					pos++;
					switch ( message.charAt(pos) )
					{
					default:
						out.append(blankText);
						break;
					case 's':
						out.append(50 - Math.abs(BattleEngine.kickFieldedSpotZ / 192));
						break;
					case 'g':
						// 67 + lineOfScrimmage/192; a line at 1920 prints 77.
						out.append(67 + GameState.lineOfScrimmage / 192);
						break;
					case 'u':
						out.append(blankText);
						break;
					}
					break;
				}
				// Skip to the end of the directive
				while ( message.charAt(pos) != 0 && message.charAt(pos++) != '#' )
					;
			}
			else
			{
				// Ordinary characters grow the buffer by one and set the new last character.
				int start = out.length();
				out.setLength(start + 1);
				out.setCharAt(start, message.charAt(pos++));
			}
		}
		// A trailing space text separates consecutive messages.
		out.append(Resources.spaceText);
	}

	private static void rollRandomSpot()
	{
		// Calls randomRange for -0x1020..0x1020 and for
		// lineOfScrimmage-0x3480..lineOfScrimmage-0xf00, only when playKind is not 1 and the
		// selected play has kick flag 2. updateFrame clears the request after each call.
		if ( GameState.playKind != 1 && ( selectedPlay.kickFlags & 2 ) != 0 )
		{
			BattleEngine.randomRange(-0x1020, 0x1020);
			BattleEngine.randomRange(GameState.lineOfScrimmage - 0x3480, GameState.lineOfScrimmage - 0xf00);
		}
	}

	/**
	 * Releases the player currently assigned to formation slot {@code index}
	 * back into the reserved pool.
	 *
	 * <p>Finds the first empty (-1) entry in {@link #reservedIndices} and writes
	 * the actor's index there, then clears {@link #assignedPlayers}[index]
	 * to {@code null}.</p>
	 *
	 * @param index formation slot whose assigned player should be released
	 * @see #updateFrame(long)
	 */
	final static void releaseAssignedPlayer(int index)
	{
		// The released player's index goes into the first -1 entry, where the idle-ready scan in
		// updateFrame later places it back into an empty slot. With no free entry the index is not
		// recorded.
		for ( int i = 0; i != reservedIndices.length; i++ )
		{
			if ( reservedIndices[i] == -1 )
			{
				reservedIndices[i] = assignedPlayers[index].index;
				break;
			}
		}
		// The slot is cleared even when no reserved entry was free.
		assignedPlayers[index] = null;
	}
}
