/*
 * Runs the play-by-play simulation for a football match between two teams of 11 units each. Units
 * 0–10 belong to team 0 and 11–21 to team 1, and static fields hold the shared match state: phase
 * code, clocks, ball carrier, active unit and pass and coverage slots. startMatch or resetState
 * prepares a match, lineUpPlay places both teams from two formation sheets, updateUnits ticks
 * every unit's AI and then moves it each frame, and tickTimers drains the play runoff and the game
 * clock. When a play ends, setPlayEnd records the spot and prepareNextPlay copies down, line and
 * possession into next* fields. advanceNextDown, setNextFirstDown and setNextScrimmage can change
 * those fields before applyNextPlay commits them. Playbooks and route tables load from resource
 * streams in stages, each gated by GameStateMachine.tryLoadStep.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class BattleEngine
{
	static int[] runAnims;
	static int[] standAnims;
	static int[] blockEngageAnims;
	static int[] unitBlockA;
	static int[] unitCountA;
	static int[] unitCountB;
	static int[] unitRowsA;
	static int[] unitRowsB;
	static int[] unitCols;
	static int[] unitColsB;
	static int[] unitIndexA;
	static boolean hasBallCarrier;
	/**
	 * Current phase; startMatch sets it to 1 (fresh match) or 2 (resumed). Phase 3 changes how
	 * selectNextUnit picks a unit, and phase 4 adds the engaged bonus in rollTackleOutcome.
	 */
	static int phaseCode;
	/**
	 * A pending phase, with 0 meaning none; tickPhase moves it into phaseCode on the next tick.
	 */
	static int nextPhaseCode;
	/**
	 * While nonzero, updateUnits returns at once and no unit thinks or moves.
	 */
	static int freezeTicks;
	static int phaseTicks;
	/**
	 * Index -1 means no target; a valid unit index here takes priority over activeIndex in
	 * targetUnit and activeIndex().
	 */
	static int pendingTarget;
	/**
	 * Index -1 means no carrier; setBallCarrier keeps it in step with hasBallCarrier and the
	 * carrier's hasBall flag.
	 */
	static int ballCarrierIndex;
	static int activeIndex;
	static int forwardProgressZ;
	/**
	 * Team whose first unit (units[sideIndex * 11]) is read by firstUnit and isOwnUnitReady; a
	 * fresh match sets it to the team that does not receive first.
	 */
	static int sideIndex;
	/**
	 * Set by lineUpPlay when the possession sheet is not a kick; refreshUnitModes does its work
	 * only while this is set, then clears it.
	 */
	static boolean planDirty;
	static boolean touchbackPossible;
	/**
	 * Milliseconds left in the play runoff; resetRunoff sets 15000, and tickTimers lets the game
	 * clock run only while this is nonzero.
	 */
	private static int runoffTicks;
	/**
	 * Runoff value recorded by startRunoff before it adds the clock's sub-second remainder, so
	 * minTimer can report the unpadded figure.
	 */
	private static int runoffAtStart;
	static boolean timerRunning;
	static boolean runoffRunning;
	static boolean lowTimeWarning;
	static boolean awaitingUserControl = true;
	static boolean firstDownLineShown;
	static int passTargetCount;
	private static Random random = new Random();
	static SpriteSheet[] formations = new SpriteSheet[2];
	/**
	 * Key bit masks for the eight directions, filled by resetState.
	 */
	static int[] directionKeys = new int[8];
	static int[] blockTargets = new int[11];
	static int[] coverageDefenders = new int[4];
	static int[] passTargets = new int[4];
	static int[] coverageTargets = new int[4];
	/**
	 * Twenty-one x positions across the offensive line, built by lineUpPlay from the sorted line
	 * players with the centre at index 10.
	 */
	static int[] lineXs = new int[21];
	static FontHolder hudFont = null;
	static SpriteSheet[] offensePlaybook;
	static SpriteSheet[] defensePlaybook;
	static int[][] sharedRoutes;
	static int[][] offenseRoutes;
	static int[][] defenseRoutes;
	/**
	 * Maps a 4x6 menu grid to play indices; the loaders fill it row-major, so play i sits at row i
	 * / 6, column i % 6.
	 */
	static int[][] offensePlayGrid = new int[4][6];
	static int[][] defensePlayGrid = new int[4][6];
	static int gridSizeA;
	private static int gridSizeBase;
	static int gridSizeB;
	static int[] offensePlayWeights;
	static int[] defensePlayIds;
	static int[][] kickReturnPlayGrid = new int[1][4];
	static int[][] kickoffPlayGrid = new int[1][2];
	static SpriteSheet possessionPlay;
	/**
	 * Refilled by each updateUnits call with every unit's distSqToPlayer.
	 */
	static int[] ballDistSq = new int[22];
	/**
	 * Pairs of linked unit indices, written both ways for defenders in AI state 5 or 6, and -1
	 * otherwise.
	 */
	static short[] unitLinks = new short[22];
	/**
	 * Created lazily by startMatch and kept afterwards; index / 11 gives a unit's team.
	 */
	static Actor[] units;
	/**
	 * Holds the possession team's line players (roster slots 8–15) while lineUpPlay sorts them by
	 * x.
	 */
	private static Actor[] sortBuffer = new Actor[10];
	/**
	 * Per-team value on a 0–255 scale; resetState sets both to 179, and lineUpPlay raises the
	 * defending team's value by 20, capped at 255.
	 */
	static int[] fakeBiteChance = new int[2];
	static boolean matchUnderway;
	/**
	 * During lineUpPlay, a count of units right of the ball minus those left of it, then reduced
	 * to -1 or 1. It mirrors defender x and decides whether lineXs is reversed.
	 */
	static int lineBalance;
	static boolean slowMotion = false;
	static boolean slowMotionLocked = false;
	/**
	 * Game speed in percent: 100 normally, 25 during pass aiming and defender selection.
	 */
	static int slowMotionPercent = 100;
	/**
	 * Length of the current decision window in milliseconds, set by startPassAiming,
	 * setDefenderSelect and startDelay.
	 */
	static int decisionTicks = 0;
	static boolean passAiming = false;
	static boolean defenderSelectActive;
	static boolean delayActive;
	static int delayTicks;
	/**
	 * Team-0 unit indices ordered by ascending unitScore, built by setDefenderSelect, with -1 in
	 * unused places.
	 */
	static int[] candidateIndex = new int[11];
	static int candidatePos;
	private static int inputMode;
	/**
	 * Fixed-point multipliers where 256 is 1.0, rising to about 1.4 at index 4, picked by how long
	 * a tackled target has been engaged.
	 */
	private static int[] engagedTackleScale = {256, 282, 307, 332, 358};

	/**
	 * Play order shared by the two loaders: 24 identity entries, followed by the sheet indices
	 * that loadPlaybook writes for the extra kick plays.
	 */
	private static int[] orderTable;
	private static ByteBuffer nameBuffer = new ByteBuffer(20);
	private static DataInputStream routeStream = null;

	/**
	 * True while playEndKind is 0, which clearPlayEnd sets and setPlayEnd replaces with the end
	 * kind.
	 */
	static boolean isPlayLive()
	{
		if (playEndKind == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the smaller of the live runoff and the value recorded at its start. Example: runoff
	 * padded from 15000 to 15300 reports 15000 until it drains below that.
	 */
	static int minTimer()
	{
		if (runoffTicks > runoffAtStart)
		{
			return runoffAtStart;
		}
		return runoffTicks;
	}

	/**
	 * Returns +1 when the team in sideIndex holds the ball and -1 otherwise.
	 */
	static int sideSign()
	{
		if (GameState.possession != sideIndex)
		{
			return -1;
		}
		return 1;
	}

	private static Point pointScratch = new Point();

	static final void setInputMode(int mode)
	{
		inputMode = mode;
	}

	/**
	 * Mode 0 (set by lineUpPlay and makeBallCarrier) allows no unit to move, mode 1 (set by
	 * startPassAiming) allows only units in state 4, and mode 2 allows every unit.
	 */
	static final boolean canMoveUnit(int unitIndex)
	{
		switch (inputMode)
		{
		case 0:
			return false;
		case 1:
			if (units[unitIndex].state == 4)
			{
				return true;
			}
			else
			{
				return false;
			}

		case 2:
			return true;

		default:
			return false;
		}
	}

	static final boolean hasBallCarrier()
	{
		if (ballCarrierIndex != -1)
		{
			return true;
		}
		return false;
	}

	static final int getTimeLeft()
	{
		return GameState.clock;
	}

	/**
	 * A zero award is skipped; other values are added to the side's running score.
	 */
	private static void addScore(int side, short points)
	{
		if (points == 0)
		{
			return;
		}
		GameState.scores[side] += points;
	}

	/**
	 * When game flag 65536 is set, clock, scores, downs and spots are kept and only the per-play
	 * tables below are reset. Otherwise the clock restarts at 180000 ms with a 15000 ms runoff and
	 * 3 timeouts.
	 */
	static void resetState()
	{
		if (!GameState.hasFlag(65536))
		{
			freezeTicks = 0;
			phaseTicks = 0;
			GameState.playKind = 0;
			ballCarrierIndex = -1;
			GameState.possession = -1;
			GameState.lineOfScrimmage = 0;
			GameState.firstDownLine = 0;
			GameState.ballSpotX = 0;
			forwardProgressZ = 0;
			sideIndex = -1;
			GameState.down = 0;
			planDirty = false;
			phaseCode = 0;
			nextPhaseCode = 0;
			GameState.clock = 180000;
			runoffTicks = 15000;
			runoffAtStart = 15000;
			GameState.quarter = 0;
			GameState.timeouts = 3;
			timerRunning = false;
			runoffRunning = false;
			lowTimeWarning = false;
			firstDownLineShown = true;
			for (int i = 0; i < 2; i++)
			{
				GameState.scores[i] = 0;
			}
		}
		fakeBiteChance[0] = 179;
		fakeBiteChance[1] = 179;
		directionKeys[0] = 512;
		directionKeys[1] = 1024;
		directionKeys[2] = 8192;
		directionKeys[3] = 65536;
		directionKeys[4] = 32768;
		directionKeys[5] = 16384;
		directionKeys[6] = 2048;
		directionKeys[7] = 256;
		passTargets[0] = -1;
		passTargets[1] = -1;
		passTargets[2] = -1;
		passTargets[3] = -1;
		coverageDefenders[0] = -1;
		coverageDefenders[1] = -1;
		coverageDefenders[2] = -1;
		coverageDefenders[3] = -1;
	}

	static boolean startMatch()
	{
		GameHud.receiverMarkersShown = false;
		FootballGame.resultDisplayed = false;
		pendingTarget = -1;
		if (GameState.hasFlag(65536))
		{
			resetRunoff();
			phaseCode = 2;
			phaseTicks = 0;
			// The full match length is matchMinutes * 60000, or 180000 when matchMinutes is 0; a
			// match still in quarter 0 with a full clock counts as not underway.
			if (GameState.quarter == 0 && GameState.clock == ((GameState.matchMinutes != 0) ? (GameState.matchMinutes * 60 * 1000) : 180000))
			{
				matchUnderway = false;
			}
			else
			{
				matchUnderway = true;
			}
		}
		else
		{
			matchUnderway = false;
			GameState.scores[0] = 0;
			GameState.scores[1] = 0;
			resetTimer();
			resetRunoff();
			if (GameState.firstReceiver == -1)
			{
				// With firstReceiver still -1, setSide(0) records team 0 as first receiver, so the
				// next line sets sideIndex to 1.
				setSide(0);
			}
			else
			{
				setSide(GameState.firstReceiver);
			}
			sideIndex = GameState.firstReceiver ^ 1;
			phaseCode = 1;
			GameState.down = 0;
			GameState.quarter = 0;
			GameState.playKind = 1;
			setLineOfScrimmage(3840);
			firstDownLineShown = false;
			setStatusFlags();
		}
		hudFont = Game.titleFont;
		// Units are created once and reused; later calls only reset play state around them.
		if (units == null)
		{
			units = new Actor[22];
			for (int i = 0; i < 22; i++)
			{
				units[i] = new Actor();
			}
		}
		ballCarrierIndex = -1;
		hasBallCarrier = false;
		freezeTicks = 0;
		nextPhaseCode = 0;
		phaseTicks = 0;
		Game.clearInput();
		setBallSpotX(0);
		return true;
	}

	/**
	 * A negative draw is negated to fold it onto the positive range.
	 */
	static final int nextPositiveRandom()
	{
		int i;
		if ((i = random.nextInt()) < 0)
		{
			i = -i;
		}
		return i;
	}

	static final short randomByte()
	{
		return (short) randomRange(0, 255);
	}

	static final boolean randomBool()
	{
		if ((random.nextInt() & 1) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Both ends are inclusive, and min > max returns min. Example: randomRange(0, 255) is 0 + r %
	 * 256.
	 */
	static final int randomRange(int min, int max)
	{
		if (min > max)
		{
			return min;
		}
		return min + nextPositiveRandom() % (max + 1 - min);
	}

	static int passReceiverIndex;
	static int deflectorIndex;
	static int catcherIndex;
	static int fumblerIndex;
	static int kickerIndex;
	static int punterIndex;
	static int fumbleRecovererIndex;
	static int passerLeftPocket;
	static int turnoverCount;
	static int fumbleSpotZ;
	static int fumbleRecoverySpotZ;
	static int kickFieldedSpotZ;
	static int snapPlayKind;

	// --- How the play ended, and the next play ---
	static int playEndKind;
	static int playEndX;
	static int playEndZ;
	static boolean wasSacked;
	static int scrimmageGain;
	static int nextPlayKind;
	static int nextScrimmageZ;
	static int nextFirstDownZ;
	static int nextBallX;
	static int nextSideIndex;
	static int nextOffenseTeam;
	static int nextDown;
	static short[] pendingPoints = new short[2];

	/**
	 * Called with elapsed milliseconds. The runoff drains only while running, and the game clock
	 * drains only while timerRunning is set and runoff remains, so an empty runoff freezes the
	 * clock.
	 */
	static void tickTimers(int elapsed)
	{
		if (runoffRunning)
		{
			if (runoffTicks > elapsed)
			{
				runoffTicks -= elapsed;
			}
			else if (runoffTicks != 0)
			{
				runoffTicks = 0;
			}
		}
		if (timerRunning && runoffTicks != 0)
		{
			int previous = GameState.clock;
			if (GameState.clock > elapsed)
			{
				GameState.clock -= elapsed;
			}
			else if (GameState.clock != 0)
			{
				GameState.clock = 0;
			}
			// Sets the warning once, when the clock crosses 120000 in quarter 1 or 3. Example:
			// 120500 minus 1000 gives 119500 and sets it.
			if ((GameState.quarter == 1 || GameState.quarter == 3) && previous > 120000 && GameState.clock <= 120000)
			{
				lowTimeWarning = true;
			}
		}
	}

	/**
	 * All AI ticks run before any unit update, so every decision in a frame sees positions from
	 * before that frame's moves.
	 */
	static void updateUnits()
	{
		if (freezeTicks != 0)
		{
			return;
		}
		for (int i = 0; i < 22; i++)
		{
			ballDistSq[i] = units[i].distSqToPlayer();
			unitLinks[i] = -1;
		}
		int i;
		// Only the non-possession team is scanned; a defender in AI state 5 or 6 whose stateArg
		// names a unit is linked to it in both directions.
		int end = (i = (GameState.possession ^ 1) * 11) + 11;
		for (; i < end; i++)
		{
			switch (units[i].ai.state)
			{
			case 5:
			case 6:
			{
				int linked;
				if ((linked = units[i].ai.stateArg) != -1)
				{
					unitLinks[i] = (short) linked;
					unitLinks[linked] = (short) i;
				}
				break;
			}
			default:
				break;
			}
		}
		for (int j = 21; j >= 0; j--)
		{
			Actor unit;
			(unit = units[j]).frameCount = 0;
			unit.ai.tick();
		}
		for (int j = 21; j >= 0; j--)
		{
			units[j].update();
		}
	}

	/**
	 * Places the possession team from first and the other team from second, then sets animations,
	 * states and pass and coverage slots. Returns 2 when a non-kick offense fills no coverage slot
	 * 0, and 1 otherwise.
	 */
	static int lineUpPlay(SpriteSheet first, SpriteSheet second)
	{
		inputMode = 0;
		possessionPlay = first;
		// Bit 1 of kickFlags marks a kick play; it switches every unit to the kick animations and
		// states below.
		int firstSide = (first.kickFlags & 1) != 0 ? 1 : 0;
		int retval = 1;
		int scrimmageZ = GameState.lineOfScrimmage;
		int ballX = GameState.ballSpotX;
		int activeBase = GameState.possession * 11;
		int otherBase = (GameState.possession ^ 1) * 11;
		for (int k = 3; k >= 0; k--)
		{
			passTargets[k] = -1;
			coverageDefenders[k] = -1;
			coverageTargets[k] = -1;
		}
		passTargetCount = 0;
		planDirty = firstSide == 0;
		int lineCount = 0;
		lineBalance = 0;
		for (int n = 0; n < 11; n++)
		{
			Actor actor;
			(actor = units[activeBase + n]).formationCell = first.players[n];
			actor.type = Loader.rosterRatings[actor.team][actor.formationCell.rosterSlot];
			actor.flags = actor.formationCell.unitFlags;
			int flags = actor.flags;
			if (actor.formationCell.rosterSlot >= 8 && actor.formationCell.rosterSlot <= 15)
			{
				sortBuffer[lineCount++] = actor;
			}
			int slotA = -2;
			// Flags 32768, 65536, 131072 and 262144 select pass slot 0–3; when several are set,
			// the last test wins.
			if ((flags & 32768) != 0)
			{
				slotA = 0;
			}
			if ((flags & 65536) != 0)
			{
				slotA = 1;
			}
			if ((flags & 131072) != 0)
			{
				slotA = 2;
			}
			if ((flags & 262144) != 0)
			{
				slotA = 3;
			}
			if (slotA != -2)
			{
				BattleEngine.passTargets[slotA] = actor.index;
				passTargetCount++;
			}
			// Flags 8, 16, 32 and 64 select coverage slot 0–3 the same way; setReceiverSlot is
			// called even with -2 for no slot.
			int slotB = -2;
			if ((flags & 8) != 0)
			{
				slotB = 0;
			}
			if ((flags & 16) != 0)
			{
				slotB = 1;
			}
			if ((flags & 32) != 0)
			{
				slotB = 2;
			}
			if ((flags & 64) != 0)
			{
				slotB = 3;
			}
			if (slotB != -2)
			{
				BattleEngine.coverageTargets[slotB] = actor.index;
			}
			actor.setReceiverSlot(slotB);
			// Formation cells are in steps of 64 units. Example: a cell at x = 3 stands 192 right
			// of the ball; offense z grows with cell y, while defense z shrinks.
			actor.pos.x = ballX + 64 * first.players[n].x;
			actor.pos.y = 0;
			actor.pos.z = scrimmageZ + 64 * first.players[n].y;
			// Units whose position code is 5 do not count toward lineBalance.
			if (Loader.positionCodes[actor.type.kind] != 5)
			{
				if (actor.pos.x >= ballX)
				{
					lineBalance++;
				}
				else
				{
					lineBalance--;
				}
			}
			actor.resetForTurn(actor.formationCell.routeIndex);
			int cmd = 13;
			if (firstSide != 0)
			{
				cmd = 10;
			}
			else if ((flags & 512) != 0)
			{
				cmd = 9;
			}
			else if ((flags & 4096) != 0)
			{
				cmd = 111;
			}
			else if ((flags & 8192) != 0)
			{
				cmd = 112;
			}
			else if ((flags & 128) != 0)
			{
				cmd = 14;
			}
			else if ((flags & 1) != 0)
			{
				cmd = 11;
			}
			if ((flags & 128) != 0 && (flags & 8192) != 0)
			{
				cmd = 135;
			}
			actor.anim.play(cmd);
			// State 6 for every kick play; otherwise flag bits 12416 give state 4, 16384 gives 5,
			// the coverage bits 120 give 2, and any other unit gets 1.
			int st = 1;
			if ((first.kickFlags & 1) != 0)
			{
				st = 6;
			}
			else if ((flags & 12416) != 0)
			{
				st = 4;
			}
			else if ((flags & 16384) != 0)
			{
				st = 5;
			}
			else if ((flags & 120) != 0)
			{
				st = 2;
			}
			actor.state = st;
		}
		if ((first.kickFlags & 1) == 0)
		{
			// An exchange sort by x on at most 10 line players.
			for (int a = 0; a != lineCount; a++)
			{
				for (int b = a + 1; b != lineCount; b++)
				{
					if (sortBuffer[b].pos.x < sortBuffer[a].pos.x)
					{
						Actor tmp = sortBuffer[b];
						sortBuffer[b] = sortBuffer[a];
						sortBuffer[a] = tmp;
					}
				}
			}
			int mid;
			// Stops at the first line player in roster slot 10, which becomes the centre at
			// lineXs[10]; the sheet is expected to include one.
			for (mid = 0; mid != lineCount && sortBuffer[mid].formationCell.rosterSlot != 10; mid++)
			{
			}
			BattleEngine.lineXs[10] = sortBuffer[mid].pos.x;
			int left = 9;
			// For each player left of the centre, a midpoint and then the player's x are written.
			// Example: centre 0 and neighbour -400 give lineXs[9] = -200 and lineXs[8] = -400.
			for (int a = mid - 1; a >= 0; a--)
			{
				int ax = sortBuffer[a].pos.x;
				int prev = BattleEngine.lineXs[left + 1];
				BattleEngine.lineXs[left--] = prev - (prev - ax) / 2;
				BattleEngine.lineXs[left--] = ax;
			}
			// Slots beyond the last player continue outward 510 apart.
			for (int a = left; a >= 0; a--)
			{
				BattleEngine.lineXs[a] = BattleEngine.lineXs[a + 1] - 510;
			}
			int right = 11;
			for (int a = mid + 1; a != lineCount; a++)
			{
				int ax = sortBuffer[a].pos.x;
				int prev = BattleEngine.lineXs[right - 1];
				BattleEngine.lineXs[right++] = prev + (ax - prev) / 2;
				BattleEngine.lineXs[right++] = ax;
			}
			for (int a = right; a != BattleEngine.lineXs.length; a++)
			{
				BattleEngine.lineXs[a] = BattleEngine.lineXs[a - 1] + 510;
			}
		}
		if ((first.kickFlags & 1) == 0 && coverageTargets[0] == -1)
		{
			retval = 2;
			// The defending team's fakeBiteChance grows by 20 per such play and stops at 255.
			if (fakeBiteChance[GameState.possession ^ 1] >= 235)
			{
				fakeBiteChance[GameState.possession ^ 1] = 255;
			}
			else
			{
				fakeBiteChance[GameState.possession ^ 1] += 20;
			}
		}
		if (lineBalance < 0)
		{
			lineBalance = -1;
		}
		else
		{
			lineBalance = 1;
		}
		// When more units stood left of the ball, the table is reversed so index order follows the
		// formation's strong side.
		if (lineBalance != 1)
		{
			int hi = BattleEngine.lineXs.length - 1;
			for (int lo = 0; lo != hi; lo++, hi--)
			{
				int tmp = BattleEngine.lineXs[hi];
				BattleEngine.lineXs[hi] = BattleEngine.lineXs[lo];
				BattleEngine.lineXs[lo] = tmp;
			}
		}
		for (int n = 0; n < 11; n++)
		{
			Actor actor;
			(actor = units[otherBase + n]).formationCell = second.players[n];
			actor.type = Loader.rosterRatings[actor.team][actor.formationCell.rosterSlot];
			actor.flags = actor.formationCell.unitFlags;
			int flags = actor.flags;
			int slot = -2;
			// A defender takes a coverage slot only if the offense filled the matching pass slot.
			if ((flags & 8) != 0 && passTargets[0] != -1)
			{
				slot = 0;
			}
			if ((flags & 16) != 0 && passTargets[1] != -1)
			{
				slot = 1;
			}
			if ((flags & 32) != 0 && passTargets[2] != -1)
			{
				slot = 2;
			}
			if ((flags & 64) != 0 && passTargets[3] != -1)
			{
				slot = 3;
			}
			if (slot != -2)
			{
				BattleEngine.coverageDefenders[slot] = otherBase + n;
			}
			// Defender x is mirrored by lineBalance, so defenses follow the offense's strong side.
			int px = ballX + 64 * second.players[n].x * lineBalance;
			if (slot != -2)
			{
				// A covering defender lines up on its receiver's x, but is pushed out to at least
				// 892 from the ball's x.
				px = units[coverageTargets[slot]].pos.x;
				int edge = CameraDirector.ballPos.x;
				if (px > edge - 892 && px < edge + 892)
				{
					if (px < edge)
					{
						px = edge - 892;
					}
					else
					{
						px = edge + 892;
					}
				}
			}
			// On a punt against a punt-return sheet, the last defender waits 5760 behind the line
			// at the ball's x, no deeper than -11520.
			if ((first.kickFlags & 2) != 0 && n == 10 && isPuntReturn(second))
			{
				actor.pos.x = ballX;
				actor.pos.y = 0;
				int py;
				if ((py = scrimmageZ - 5760) < -11520)
				{
					py = -11520;
				}
				actor.pos.z = py;
			}
			else
			{
				actor.pos.x = px;
				actor.pos.y = 0;
				int py;
				if ((py = scrimmageZ - 64 * second.players[n].y) < -11520)
				{
					py = -11520;
				}
				actor.pos.z = py;
			}
			actor.resetForTurn(second.players[n].routeIndex);
			actor.setReceiverSlot(slot);
			if ((flags & 1024) != 0)
			{
				actor.ai.pressCoverage = true;
			}
			if ((flags & 2048) != 0)
			{
				actor.ai.ignoresFakes = true;
			}
			int cmd = 12;
			if (firstSide != 0)
			{
				cmd = 11;
			}
			else if ((flags & 1) != 0)
			{
				cmd = 10;
			}
			actor.anim.play(cmd);
			actor.state = 6;
		}
		return retval;
	}

	/**
	 * Clears the previous carrier's flag first, so at most one unit holds the ball. The camera
	 * then shares the carrier's position object, or falls back to the free ball point.
	 */
	static void setBallCarrier(int selected)
	{
		if (ballCarrierIndex != -1)
		{
			units[ballCarrierIndex].hasBall = false;
		}
		ballCarrierIndex = selected;
		if (selected != -1)
		{
			Actor actor;
			(actor = units[ballCarrierIndex]).hasBall = true;
			hasBallCarrier = true;
			CameraDirector.ballPos = actor.pos;
			return;
		}
		hasBallCarrier = false;
		CameraDirector.ballPos = CameraDirector.ballPoint;
	}

	/**
	 * Gives possession to the unit's team (index / 11) and sends it AI command 7. A team-0 carrier
	 * also becomes the controlled unit, with input mode reset to 0.
	 */
	static void makeBallCarrier(int unitIndex)
	{
		setBallCarrier(unitIndex);
		setSide(unitIndex / 11);
		units[unitIndex].ai.handleCommand(7, 0);
		if (unitIndex < 11 && unitIndex != -1)
		{
			if (unitIndex == activeIndex)
			{
				return;
			}
			setActiveUnit(unitIndex);
			inputMode = 0;
			return;
		}
	}

	/**
	 * The previous unit releases control before the switch. A unit with flag 512 cannot be
	 * controlled, so activeIndex becomes -1.
	 */
	static void setActiveUnit(int unitIndex)
	{
		if (activeIndex == unitIndex)
		{
			return;
		}
		if (hasActiveUnit())
		{
			activeUnit().releaseControl();
		}
		if (GameStateMachine.isUnitIndex(unitIndex) && (units[unitIndex].flags & 512) != 0)
		{
			activeIndex = -1;
			return;
		}
		activeIndex = unitIndex;
		if (hasActiveUnit())
		{
			activeUnit().clearInputs();
		}
	}

	/**
	 * The first side ever given the ball is recorded as first receiver.
	 */
	static void setSide(int side)
	{
		if (GameState.firstReceiver == -1)
		{
			GameState.firstReceiver = side;
		}
		GameState.possession = side;
	}

	/**
	 * Clamps the ball's x spot to ±640.
	 */
	static void setBallSpotX(int rowOffset)
	{
		GameState.ballSpotX = rowOffset;
		if (rowOffset < -640)
		{
			GameState.ballSpotX = -640;
		}
		if (GameState.ballSpotX > 640)
		{
			GameState.ballSpotX = 640;
		}
	}

	/**
	 * Clamps the line to ±9408.
	 */
	static void setLineOfScrimmage(int colOffset)
	{
		GameState.lineOfScrimmage = colOffset;
		if (colOffset < -9408)
		{
			GameState.lineOfScrimmage = -9408;
		}
		if (colOffset > 9408)
		{
			GameState.lineOfScrimmage = 9408;
		}
	}

	/**
	 * Clamps the line to ±9600 and turns on its display.
	 */
	static void setFirstDownLine(int scale)
	{
		GameState.firstDownLine = scale;
		if (scale < -9600)
		{
			GameState.firstDownLine = -9600;
		}
		if (scale > 9600)
		{
			GameState.firstDownLine = 9600;
		}
		firstDownLineShown = true;
	}

	static void hideFirstDownLine()
	{
		firstDownLineShown = false;
	}

	/**
	 * Sends the same command with argument 0 to all 22 units, possession team first.
	 */
	static final void setAllUnitMode(int mode)
	{
		int start;
		int end = (start = GameState.possession * 11) + 11;
		for (; start < end; start++)
		{
			units[start].ai.handleCommand(mode, 0);
		}
		int otherStart;
		int otherEnd = (otherStart = (GameState.possession ^ 1) * 11) + 11;
		for (; otherStart < otherEnd; otherStart++)
		{
			units[otherStart].ai.handleCommand(mode, 0);
		}
	}

	/**
	 * Runs once after lineUpPlay marks a non-kick play. Offense units without flag 524288 return
	 * to state 1, or 3 when holding the ball, and all defenders go to state 6.
	 */
	static final void refreshUnitModes()
	{
		if (!planDirty)
		{
			return;
		}
		setAllUnitMode(2);
		planDirty = false;
		int activeBase = GameState.possession * 11;
		int otherBase = (GameState.possession ^ 1) * 11;
		for (int k = 10; k >= 0; k--)
		{
			Actor actor;
			if (((actor = units[activeBase + k]).flags & 524288) == 0)
			{
				actor.state = 1;
				if (actor.hasBall)
				{
					actor.state = 3;
				}
			}
			units[otherBase + k].state = 6;
		}
	}

	static void resetTimer()
	{
		GameState.clock = (GameState.matchMinutes != 0) ? (GameState.matchMinutes * 60 * 1000) : 180000;
		timerRunning = false;
	}

	static void resetRunoff()
	{
		runoffTicks = 15000;
		runoffRunning = false;
	}

	/**
	 * Does nothing during a timeout or while already running. The clock's sub-second part is added
	 * to the runoff. Example: clock 45300 turns runoff 15000 into 15300, while runoffAtStart keeps
	 * 15000.
	 */
	static void startRunoff()
	{
		if (FootballGame.timeoutCalled)
		{
			return;
		}
		if (runoffRunning)
		{
			return;
		}
		runoffAtStart = runoffTicks;
		runoffTicks += GameState.clock % 1000;
		runoffRunning = true;
	}

	/**
	 * Rounds the clock up to a whole second. Example: 45300 becomes 46299 / 1000 = 46, so 46000;
	 * an exact 45000 stays 45000.
	 */
	static void stopClock()
	{
		timerRunning = false;
		GameState.clock = (GameState.clock += 999) / 1000;
		GameState.clock = GameState.clock * 1000;
	}

	/**
	 * Possession units get state 3 when holding the ball and 1 otherwise, and all others get state
	 * 6.
	 */
	static void updateUnitStates()
	{
		for (int i = 0; i < 22; i++)
		{
			if (units[i].team == GameState.possession)
			{
				if (units[i].hasBall)
				{
					units[i].state = 3;
				}
				else
				{
					units[i].state = 1;
				}
			}
			else
			{
				units[i].state = 6;
			}
		}
	}

	/**
	 * Checks each entry for null, so it can run before startMatch has created the units.
	 */
	static void resetUnitStates(int unused)
	{
		for (int i = 0; i < 22; i++)
		{
			if (units[i] != null)
			{
				units[i].state = 6;
			}
		}
	}

	static void setStatusFlags()
	{
		GameState.setFlag(1, true);
		GameState.setFlag(1024, false);
	}

	/**
	 * Sets move state 0 and plays animation 8 on all 22 units.
	 */
	static void resetUnitOrders()
	{
		for (int i = 0; i < 22; i++)
		{
			Actor actor;
			(actor = units[i]).setMoveState(0);
			actor.anim.play(8);
		}
	}

	/**
	 * In phase 3, cycles forward from activeIndex through units 0–10, wrapping, until a unit that
	 * can move is found (activeIndex -1 starts at 0). Other phases pick the nearest free team-0
	 * unit to the targeted receiver in flight mode 2, or else to the ball.
	 */
	static void selectNextUnit()
	{
		int found = -1;
		if (phaseCode == 3)
		{
			found = activeIndex;
			do
			{
				found = (found + 1) % 11;
			}
			while (!units[found].canMove());
		}
		else
		{
			int targetIndex;
			int targetX;
			int targetY;
			if (CameraDirector.flightMode == 2 && (targetIndex = CameraDirector.receiverIndex) != -1)
			{
				targetX = units[targetIndex].pos.x;
				targetY = units[targetIndex].pos.z;
			}
			else
			{
				targetX = CameraDirector.ballPos.x;
				targetY = CameraDirector.ballPos.z;
			}
			int bestScore = 0;
			for (short s = 0; s < 11; s++)
			{
				int dist;
				// The first free unit is always accepted, then any unit at equal or smaller
				// distance replaces it, so ties go to the higher index.
				if (units[s].free && s != activeIndex && ((dist = GameStateMachine.distanceSquared(targetX, targetY, units[s].pos.x, units[s].pos.z)) <= bestScore || found == -1))
				{
					bestScore = dist;
					found = s;
				}
			}
		}
		if (found == -1)
		{
			return;
		}
		// A chosen unit in state 1 is moved to state 6 before it takes control.
		if (units[found].state == 1)
		{
			units[found].state = 6;
		}
		setActiveUnit(found);
	}

	/**
	 * phaseTicks counts ticks in the current phase and restarts at 0 when a pending phase is
	 * applied.
	 */
	static void tickPhase()
	{
		phaseTicks++;
		if (nextPhaseCode != 0)
		{
			phaseCode = nextPhaseCode;
			nextPhaseCode = 0;
			phaseTicks = 0;
		}
	}

	static final boolean hasActiveUnit()
	{
		if (activeIndex < 22 && activeIndex >= 0)
		{
			return true;
		}
		return false;
	}

	static final boolean hasTargetOrActive()
	{
		if (GameStateMachine.isUnitIndex(pendingTarget))
		{
			return true;
		}
		return hasActiveUnit();
	}

	/**
	 * Falls back to units[0] when no unit is active, so callers always get an actor.
	 */
	static final Actor activeUnit()
	{
		if (hasActiveUnit())
		{
			return units[activeIndex];
		}
		return units[0];
	}

	static final Actor targetUnit()
	{
		if (GameStateMachine.isUnitIndex(pendingTarget))
		{
			return units[pendingTarget];
		}
		return activeUnit();
	}

	/**
	 * Also falls back to units[0] when nobody carries the ball.
	 */
	static final Actor ballCarrier()
	{
		if (hasBallCarrier)
		{
			return units[ballCarrierIndex];
		}
		return units[0];
	}

	static final Actor throwReceiver()
	{
		return CameraDirector.getThrowReceiver();
	}

	static final int activeIndex()
	{
		if (GameStateMachine.isUnitIndex(pendingTarget))
		{
			return pendingTarget;
		}
		return activeIndex;
	}

	/**
	 * XOR clears the sign bit exactly when both signs agree; zero counts as positive.
	 */
	private static boolean sameSign(int a, int b)
	{
		if ((a ^ b) >= 0)
		{
			return true;
		}
		return false;
	}

	// Tests segment A (ax1,ay1)-(ax2,ay2) against segment B (bx1,by1)-(bx2,by2); on a hit the rounded crossing point goes into hit.
	static final boolean segmentsIntersect(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2, Point hit)
	{
		// dxB is taken as bx1 - bx2, reversed from dxA, and the same holds for dyB.
		int dxA = ax2 - ax1;
		int dxB = bx1 - bx2;
		int loX;
		// loX becomes segment A's smaller x and ax2 its larger one, giving a bounding-box
		// rejection before any multiplication.
		if (dxA < 0)
		{
			loX = ax2;
			ax2 = ax1;
		}
		else
		{
			loX = ax1;
		}
		if (dxB > 0)
		{
			if (ax2 < bx2 || bx1 < loX)
			{
				return false;
			}
		}
		else if (ax2 < bx1 || bx2 < loX)
		{
			return false;
		}
		int dyA = ay2 - ay1;
		int dyB = by1 - by2;
		int loY;
		if (dyA < 0)
		{
			loY = ay2;
			ay2 = ay1;
		}
		else
		{
			loY = ay1;
		}
		if (dyB > 0)
		{
			if (ay2 < by2 || by1 < loY)
			{
				return false;
			}
		}
		else if (ay2 < by1 || by2 < loY)
		{
			return false;
		}
		int rx = ax1 - bx1;
		int ry = ay1 - by1;
		// cross1 / denom is the crossing's fraction along A, and cross2 / denom its fraction along
		// B. The sign branches check both lie in 0..1 without dividing.
		int cross1 = dyB * rx - dxB * ry;
		int denom;
		if ((denom = dyA * dxB - dxA * dyB) > 0)
		{
			if (cross1 < 0 || cross1 > denom)
			{
				return false;
			}
		}
		else if (cross1 > 0 || cross1 < denom)
		{
			return false;
		}
		int cross2 = dxA * ry - dyA * rx;
		if (denom > 0)
		{
			if (cross2 < 0 || cross2 > denom)
			{
				return false;
			}
		}
		else if (cross2 > 0 || cross2 < denom)
		{
			return false;
		}
		// Parallel segments (denom 0) report no hit.
		if (denom == 0)
		{
			return false;
		}
		int numX;
		// Adds half the denominator, with the quotient's sign, then divides. Example: A
		// (0,0)-(10,10) and B (0,10)-(10,0) give cross1 -100 and denom -200, so hit.x = (-1000 -
		// 100) / -200 = 5, and likewise y, so the hit is (5,5).
		int roundX = sameSign(numX = cross1 * dxA, denom) ? denom / 2 : -denom / 2;
		hit.x = ax1 + (numX + roundX) / denom;
		int numY;
		int roundY = sameSign(numY = cross1 * dyA, denom) ? denom / 2 : -denom / 2;
		hit.y = ay1 + (numY + roundY) / denom;
		return true;
	}

	/**
	 * Returns 0, 1 or 2 for an attacker's tackle on target. Early checks return 0 for a non-AI
	 * target, an attacker engaged with someone else, or a stationary attacker. Certain animation
	 * flags return 2 or a 50/50 split between 1 and 2 outright.
	 */
	static final int rollTackleOutcome(Actor attacker, Actor target)
	{
		if (!target.aiControlled)
		{
			return 0;
		}
		if (attacker.engaged && attacker.partnerIndex != target.index)
		{
			return 0;
		}
		if (attacker.vel.x == 0 && attacker.vel.z == 0)
		{
			return 0;
		}
		if ((attacker.anim.flags & 768) != 0)
		{
			int facing = target.facingDiff(units[attacker.index]);
			if (facing <= 1)
			{
				return 2;
			}
		}
		if (target.isShielded() && (attacker.anim.flags & 16) != 0)
		{
			return 2;
		}
		if ((attacker.anim.flags & 32) != 0)
		{
			short roll = randomByte();
			if (roll < 128)
			{
				return 2;
			}
			return 1;
		}
		// Base escape chance on the 0–255 scale, built from the target's rating and the attacker's
		// weight entry; flag 64 trims it by a tenth and scales it by weight / 256, and flag 16
		// doubles it.
		int chance = 64 * target.ratingScale(1, false) * Actor.weightTable[attacker.type.secondaryIndex] >> 16;
		if ((attacker.anim.flags & 32) != 0)
		{
			chance = chance * 9 / 10 * Actor.weightTable[attacker.type.primaryIndex] >> 8;
		}
		if ((attacker.anim.flags & 64) != 0)
		{
			chance = chance * 9 / 10 * Actor.weightTable[attacker.type.primaryIndex] >> 8;
		}
		if ((attacker.anim.flags & 16) != 0)
		{
			chance <<= 1;
		}
		if (phaseCode == 4)
		{
			// Example: 20 engaged ticks give 1540 >> 9 = 3, so the chance is scaled by 332/256,
			// about 1.3.
			int bonus = 0;
			if (target.engaged)
			{
				bonus = target.engagedTicks * 77 >> 9;
			}
			if (bonus > 4)
			{
				bonus = 4;
			}
			chance = chance * engagedTackleScale[bonus] >> 8;
		}
		// A chance of 256 or more always returns 0, since randomByte never exceeds 255.
		if (randomByte() < chance)
		{
			return 0;
		}
		// If the target does not escape, a second roll on the damage table can return 2. A
		// shielded target is a coin flip between 2 and 0, and any other target gets 1.
		int hitChance = 8 * Actor.damageTable[attacker.type.secondaryIndex] * target.ratingScale(1, true) >> 16;
		if (randomByte() < hitChance)
		{
			return 2;
		}
		if (target.isShielded())
		{
			if (randomBool())
			{
				return 2;
			}
			return 0;
		}
		return 1;
	}

	public static final void loadOffensePlaybook()
	{
		// The first stage builds an identity order for 24 plays, the 4x6 grid and a weight array
		// of (play index, 0) pairs. Example: play 13 sits at row 2, column 1.
		if (GameStateMachine.tryLoadStep())
		{
			try
			{
				orderTable = new int[26];
				gridSizeBase = 24;
				gridSizeA = 24;
				for (int i = 0; i < 24; i++)
				{
					orderTable[i] = i;
					offensePlayGrid[i / 6][i % 6] = i;
				}
				offensePlayWeights = new int[gridSizeBase << 1];
				for (int i = 0; i < offensePlayWeights.length; i += 2)
				{
					offensePlayWeights[i] = i >> 1;
				}
				Cache.checkpoint();
			}
			catch (Exception e)
			{
				GameStateMachine.loadFailed();
			}
		}
		// Two extra sheets follow the 24 regular plays, and kickoffPlayGrid points at their order
		// entries 24 and 25.
		loadPlaybook(16, orderTable, 24, 2);
		kickoffPlayGrid[0][0] = 24;
		kickoffPlayGrid[0][1] = 25;
	}

	public static final void loadDefensePlaybook()
	{
		if (GameStateMachine.tryLoadStep())
		{
			try
			{
				orderTable = new int[28];
				gridSizeB = 24;
				defensePlayIds = new int[24];
				for (int i = 0; i < 24; i++)
				{
					orderTable[i] = i;
					defensePlayGrid[i / 6][i % 6] = i;
					defensePlayIds[i] = i;
				}
				Cache.checkpoint();
			}
			catch (Exception e)
			{
				GameStateMachine.loadFailed();
			}
		}
		// The defense adds four extra sheets, reached through kickReturnPlayGrid entries 24–27.
		loadPlaybook(17, orderTable, 24, 4);
		kickReturnPlayGrid[0][0] = 24;
		kickReturnPlayGrid[0][1] = 25;
		kickReturnPlayGrid[0][2] = 26;
		kickReturnPlayGrid[0][3] = 27;
	}

	// Reads the formation sheets from resource id, then the route table (resource 14 or 15).
	private static final void loadPlaybook(int id, int[] table, int tableSize, int extra)
	{
		// 1 for resource 16 (offense) and 0 otherwise; it picks the target arrays and the route
		// resource.
		int isA = id != 16 ? 0 : 1;
		try
		{
			if (GameStateMachine.tryLoadStep())
			{
				try
				{
					byte count = (routeStream = Resources.openStream(id)).readByte();
					for (int i = 0; i < extra; i++)
					{
						// The last extra sheets of the file are named by the entries after the
						// first 24. Example: count 26 with extra 2 writes 24 and 25.
						table[i + 24] = count - (extra - i);
					}
					int total = extra + 24;
					routeStream.skipBytes(2);
					SpriteSheet[] sheets;
					if (isA != 0)
					{
						sheets = offensePlaybook = new SpriteSheet[total];
					}
					else
					{
						sheets = defensePlaybook = new SpriteSheet[total];
					}
					nameBuffer.setLength(0);
					Cell[] cells = new Cell[11];
					int sheetIdx = 0;
					for (int sheetNo = 0; sheetNo < count; sheetNo++)
					{
						byte nameLength = routeStream.readByte();
						Resources.readText(routeStream, nameBuffer, nameLength);
						int packed;
						// High nibble is the play side and low nibble the kick flags that
						// lineUpPlay tests.
						int playSide = (packed = routeStream.readUnsignedByte()) >> 4;
						int kickFlags = packed & 15;
						for (int cellNo = 0; cellNo < 11; cellNo++)
						{
							byte cellX = routeStream.readByte();
							byte cellY = routeStream.readByte();
							byte rosterSlot = routeStream.readByte();
							byte routeIndex = routeStream.readByte();
							int lead;
							int unitFlags;
							// A lead byte whose top nibble is 1100 holds the flags in its low six
							// bits; any other lead is the high byte of a four-byte big-endian flag
							// word.
							if (((lead = routeStream.readUnsignedByte()) & 240) == 192)
							{
								unitFlags = lead & 63;
							}
							else
							{
								unitFlags = lead << 24 | routeStream.readUnsignedByte() << 16 | routeStream.readUnsignedByte() << 8 | routeStream.readUnsignedByte();
							}
							cells[cellNo] = new Cell(cellX, cellY, rosterSlot, routeIndex, unitFlags);
						}
						byte formationId = routeStream.readByte();
						int targetYards = routeStream.readUnsignedByte();
						int typeMask = routeStream.readUnsignedByte();
						sheets[sheetIdx] = new SpriteSheet(nameBuffer, playSide, kickFlags, cells, formationId, targetYards, typeMask, sheetNo);
						sheetIdx++;
					}
					routeStream.close();
					Cache.checkpoint();
				}
				catch (Exception e)
				{
					GameStateMachine.loadFailed();
				}
			}
			if (GameStateMachine.tryLoadStep())
			{
				try
				{
					int entry;
					if (isA != 0)
					{
						entry = 14;
					}
					else
					{
						entry = 15;
					}
					int size = Resources.sizeOf(entry);
					// The route resource opens with the byte offset of its offset table and a
					// route count.
					int tableOffset = (routeStream = Resources.openStream(entry)).readUnsignedShort();
					int routeCount = routeStream.readUnsignedShort();
					int[][] routeTable;
					if (isA != 0)
					{
						routeTable = offenseRoutes = new int[routeCount][];
					}
					else
					{
						routeTable = defenseRoutes = new int[routeCount][];
					}
					if (sharedRoutes == null)
					{
						sharedRoutes = new int[5][];
					}
					int offset = 0;
					routeStream.reset();
					routeStream.skipBytes(tableOffset);
					// Marks the start of the offset table so each reset below returns there.
					routeStream.mark(size);
					for (int r = 0; r < routeCount; r++)
					{
						if (r == routeCount - 1)
						{
							System.out.println("last route to be read ");
						}
						routeStream.reset();
						routeStream.skipBytes(offset);
						// Entries are word offsets from the resource start. A route's length runs
						// to the next entry, and the last route runs to the end of the resource.
						// Example: starts 10 and 14 give 4 shorts at byte 20.
						int startWord = routeStream.readUnsignedShort();
						int len;
						if (r == routeCount - 1)
						{
							len = (size - (startWord << 1)) / 2;
						}
						else
						{
							len = routeStream.readUnsignedShort() - startWord;
						}
						int bytePos = startWord << 1;
						// Routes 0–4 go to sharedRoutes and are read only from the offense
						// resource, while routeTable keeps null there. Because every route
						// re-seeks from the mark, skipping them leaves later reads correct.
						if (r < 5)
						{
							if (isA != 0)
							{
								sharedRoutes[r] = new int[len];
							}
						}
						else
						{
							routeTable[r] = new int[len];
						}
						routeStream.reset();
						routeStream.skipBytes(bytePos - tableOffset);
						for (int c = 0; c < len; c++)
						{
							if (r < 5)
							{
								if (isA != 0)
								{
									sharedRoutes[r][c] = routeStream.readShort();
								}
							}
							else
							{
								// A failed read leaves that entry 0 and loading goes on.
								short value = 0;
								try
								{
									value = routeStream.readShort();
								}
								catch (Exception e)
								{
									System.out.println("****************************** CRASH IN readShort");
								}
								routeTable[r][c] = value;
							}
						}
						offset += 2;
					}
					routeStream.close();
					Cache.checkpoint();
					return;
				}
				catch (Exception e)
				{
					GameStateMachine.loadFailed();
					return;
				}
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * True on play kind 1, the kind startMatch uses for the opening play, when the non-possession
	 * sheet's name starts with 'O'.
	 */
	static final boolean isOnsideKick()
	{
		if (GameState.playKind == 1 && nonPossessionPlay().name.charAt(0) == 'O')
		{
			return true;
		}
		return false;
	}

	/**
	 * Smallest squared distance from (x, y) to any unit of the team opposing side; 268435455 is
	 * only the starting value.
	 */
	static final int minDistanceTo(int side, int x, int y)
	{
		pointScratch.x = x;
		pointScratch.y = y;
		int start;
		int end = (start = (side ^ 1) * 11) + 11;
		int best = 268435455;
		for (; start < end; start++)
		{
			int d = units[start].distSqToPoint(pointScratch);
			if (best > d)
			{
				best = d;
			}
		}
		return best;
	}

	/**
	 * Takes the first free pass slot and, separately, the first free coverage slot, so the two
	 * slot numbers can differ. With all four taken, no slot is assigned, but the unit still enters
	 * receiver state 2.
	 */
	static final void addPassTarget(Actor actor)
	{
		for (int i = 0; i != 4; i++)
		{
			if (passTargets[i] == -1)
			{
				BattleEngine.passTargets[i] = actor.index;
				passTargetCount++;
				GameHud.receiverMarkers[i].setActive(true);
				break;
			}
		}
		for (int i = 0; i != 4; i++)
		{
			if (coverageTargets[i] == -1)
			{
				BattleEngine.coverageTargets[i] = actor.index;
				actor.setReceiverSlot(i);
				break;
			}
		}
		actor.state = 2;
	}

	/**
	 * 40 plus the range index of the side's roster slot 31.
	 */
	static final int kickRangeYards(int side)
	{
		return 40 + Loader.rosterRatings[side][31].rangeIndex;
	}

	/**
	 * -1 means no unit filled that role during the play.
	 */
	static final void resetPlayEvents()
	{
		passReceiverIndex = -1;
		deflectorIndex = -1;
		catcherIndex = -1;
		fumblerIndex = -1;
		kickerIndex = -1;
		punterIndex = -1;
		fumbleRecovererIndex = -1;
		turnoverCount = 0;
		passerLeftPocket = 0;
		fumbleSpotZ = 0;
		fumbleRecoverySpotZ = 0;
		kickFieldedSpotZ = 0;
		snapPlayKind = 0;
	}

	static void clearPlayEnd()
	{
		playEndKind = 0;
		roundEndSpotToYard();
	}

	static void setPlayEnd(int kind, int x, int z)
	{
		playEndKind = kind;
		playEndX = x;
		playEndZ = z;
		roundEndSpotToYard();
	}

	/**
	 * Inside ±9408 the end spot rounds to the nearest multiple of 192, with halves going away from
	 * zero; beyond that it truncates. Example: 500 becomes 596 / 192 * 192 = 576, and 9500 becomes
	 * 9408.
	 */
	private static void roundEndSpotToYard()
	{
		int x;
		if ((x = playEndZ) > 0 && x < 9408)
		{
			x += 96;
		}
		if (x < 0 && x > -9408)
		{
			x -= 96;
		}
		playEndZ = x / 192 * 192;
	}

	static final void prepareNextPlay()
	{
		// A sack means the carrier was in state 4 and stopped at a z greater than the line, with
		// end kinds 1, 5 and 6 excluded.
		BattleEngine.wasSacked = (hasBallCarrier && ballCarrier().state == 4 && playEndZ > GameState.lineOfScrimmage && playEndKind != 6 && playEndKind != 5 && playEndKind != 1);
		// Gain is measured only for a snap of kind 3 with no turnover and no kick, as the line
		// minus the clamped end spot; it is positive when the play ended at a smaller z.
		if (turnoverCount == 0 && kickerIndex == -1 && snapPlayKind == 3 && playEndKind != 6)
		{
			int x;
			if ((x = playEndZ) < -9600)
			{
				x = -9600;
			}
			else if (x > 9600)
			{
				x = 9600;
			}
			BattleEngine.scrimmageGain = GameState.lineOfScrimmage - x;
		}
		else
		{
			BattleEngine.scrimmageGain = 0;
		}
		// The current down, spots and possession are copied as the default next play, for the
		// advance and set methods to adjust before applyNextPlay.
		BattleEngine.nextPlayKind = snapPlayKind;
		BattleEngine.nextScrimmageZ = GameState.lineOfScrimmage;
		BattleEngine.nextFirstDownZ = GameState.firstDownLine;
		BattleEngine.nextBallX = GameState.ballSpotX;
		BattleEngine.nextSideIndex = sideIndex;
		BattleEngine.nextOffenseTeam = GameState.possession;
		BattleEngine.nextDown = GameState.down;
		BattleEngine.pendingPoints[0] = 0;
		BattleEngine.pendingPoints[1] = 0;
	}

	/**
	 * Commits the pending points and next-play fields through the clamping setters;
	 * setFirstDownLine also shows the line again.
	 */
	static final void applyNextPlay()
	{
		addScore(0, BattleEngine.pendingPoints[0]);
		addScore(1, BattleEngine.pendingPoints[1]);
		GameState.down = nextDown;
		setSide(nextOffenseTeam);
		sideIndex = nextSideIndex;
		setBallSpotX(nextBallX);
		setFirstDownLine(nextFirstDownZ);
		setLineOfScrimmage(nextScrimmageZ);
		GameState.playKind = nextPlayKind;
		// The catcher's coverage credit is added only when the catch was by the intended receiver
		// and the gain reached the play sheet's flags value.
		if (scrimmageGain >= possessionPlay.flags && passReceiverIndex != -1 && catcherIndex == passReceiverIndex && playEndKind != 6)
		{
			units[catcherIndex].catchCoverageTotal += units[catcherIndex].catchCoverage;
		}
		if (!matchUnderway)
		{
			matchUnderway = true;
		}
	}

	/**
	 * Downs run 0–3. At 3 it returns true and leaves nextDown unchanged; otherwise it increments,
	 * e.g. 1 becomes 2 and returns false.
	 */
	static final boolean advanceNextDown()
	{
		if (nextDown == 3)
		{
			return true;
		}
		nextDown++;
		return false;
	}

	/**
	 * Places the next marker 1920 below the next line, no lower than -9600.
	 */
	static final void setNextFirstDown()
	{
		if ((nextFirstDownZ = nextScrimmageZ - 1920) < -9600)
		{
			nextFirstDownZ = -9600;
		}
	}

	/**
	 * A spot at or past -9600 is moved halfway from the current next line toward -9600, plus 64.
	 * Example: nextScrimmageZ -9000 with x -9700 gives -9236.
	 */
	static final void setNextScrimmage(int x)
	{
		if (x <= -9600)
		{
			x = (-9600 + nextScrimmageZ) / 2 + 64;
		}
		nextScrimmageZ = x;
	}

	/**
	 * When team 1 has the ball this returns selectedPlay, otherwise opposingPlay.
	 */
	static final SpriteSheet nonPossessionPlay()
	{
		if (GameState.possession != 1)
		{
			return FootballGame.opposingPlay;
		}
		return FootballGame.selectedPlay;
	}

	/**
	 * Checks the first unit of sideIndex's team; unless flight mode is 4, it must hold the ball,
	 * and then it must be calm.
	 */
	static final boolean isOwnUnitReady()
	{
		Actor actor;
		if (!(actor = units[sideIndex * 11]).hasBall && CameraDirector.flightMode != 4)
		{
			return false;
		}
		return actor.isCalm();
	}

	static final Actor firstUnit()
	{
		return units[BattleEngine.sideIndex * 11];
	}

	/**
	 * Matches names starting with "PU" whose sixth character is not 'B'; names are expected to
	 * have at least six characters.
	 */
	static final boolean isPuntReturn(SpriteSheet sheet)
	{
		if (sheet.name.charAt(0) == 'P' && sheet.name.charAt(1) == 'U' && sheet.name.charAt(5) != 'B')
		{
			return true;
		}
		return false;
	}

	static final void startSlowMotion(int limit)
	{
		slowMotion = true;
		slowMotionPercent = limit;
	}

	static final void stopSlowMotion()
	{
		slowMotion = false;
		slowMotionPercent = 100;
	}

	/**
	 * Opens a locked 25% slow-motion window whose length grows with the passer's tier. Example:
	 * tier 5 gives 4000 - 2 * 500 = 3000 ms, and tier 7 gives 4000.
	 */
	static final void startPassAiming()
	{
		inputMode = 1;
		Game.setKeySlot(13, 4);
		passAiming = true;
		startSlowMotion(25);
		slowMotionLocked = true;
		byte accuracy = firstUnit().type.tierIndex;
		int timeout = 4000 - (7 - accuracy) * 500;
		System.out.println(new StringBuffer().append("Pass ACC = ").append(accuracy).append(" TIMEOUT = ").append(timeout).toString());
		decisionTicks = timeout;
	}

	static final void stopPassAiming()
	{
		Game.clearKeySlot(13);
		passAiming = false;
		decisionTicks = 0;
		slowMotion = false;
		slowMotionLocked = false;
	}

	/**
	 * On activation, team-0 units scoring below the ineligible value 14745600 are insertion-sorted
	 * into candidateIndex by ascending score. If none qualify, the single best unit is used, so an
	 * active call always ends with one candidate controlled and its moves menu open.
	 */
	static final void setDefenderSelect(boolean active)
	{
		int count = 0;
		defenderSelectActive = active;
		delayActive = false;
		BattleEngine.slowMotionLocked = active;
		slowMotion = active;
		candidatePos = -1;
		if (active)
		{
			startSlowMotion(25);
			decisionTicks = 1000;
			int[] scores = new int[11];
			for (int i = 0; i < 11; i++)
			{
				candidateIndex[i] = -1;
				scores[i] = 268435455;
			}
			int bestScore = Integer.MAX_VALUE;
			int bestIndex = 0;
			for (int i = 0; i < 11; i++)
			{
				int score;
				if ((score = unitScore(units[i])) < bestScore)
				{
					bestScore = score;
					bestIndex = i;
				}
				if (score < 14745600)
				{
					for (int j = 0; j < 11; j++)
					{
						if (score < scores[j])
						{
							// Shifts later entries down one place to open position j, dropping the
							// last.
							for (int k = 10; k > j; k--)
							{
								BattleEngine.candidateIndex[k] = BattleEngine.candidateIndex[k - 1];
								scores[k] = scores[k - 1];
							}
							BattleEngine.candidateIndex[j] = i;
							scores[j] = score;
							count++;
							break;
						}
					}
				}
			}
			if (count == 0)
			{
				BattleEngine.candidateIndex[0] = bestIndex;
				scores[0] = bestScore;
				count = 1;
			}
			if (count > 0)
			{
				candidatePos = 0;
				setActiveUnit(candidateIndex[candidatePos]);
				GameHud.closeMenu();
				activeUnit().openMovesMenu();
			}
		}
		// With active true, count is at least 1 by here, so this block runs only on deactivation.
		if (!active || count == 0)
		{
			if (count == 0)
			{
				defenderSelectActive = false;
				BattleEngine.slowMotionLocked = false;
				slowMotion = false;
			}
			decisionTicks = 0;
			GameHud.closeMenu();
		}
	}

	/**
	 * Opens a 1500 ms delay and a decision window of the same length.
	 */
	static final void startDelay()
	{
		delayActive = true;
		delayTicks = 1500;
		decisionTicks = 1500;
	}

	/**
	 * Lower is better. With a carrier it is the squared distance to the carrier, quadrupled for a
	 * unit at greater z. In flight mode 2 it is the squared distance to the receiver, doubled for
	 * a unit at greater z. Otherwise it is distSqToPlayer, and ineligible units get 14745600.
	 */
	static final int unitScore(Actor actor)
	{
		if (CameraDirector.flightMode != 128 && !actor.isDown() && actor.actionCooldown <= 0)
		{
			int score;
			if (hasBallCarrier())
			{
				score = actor.distSqToUnit(ballCarrier().index);
				if (actor.pos.z > ballCarrier().pos.z)
				{
					score <<= 2;
				}
			}
			else if (CameraDirector.flightMode == 2)
			{
				score = actor.distSqToUnit(CameraDirector.getThrowReceiver().index);
				if (actor.pos.z > CameraDirector.getThrowReceiver().pos.z)
				{
					score <<= 1;
				}
			}
			else
			{
				score = actor.distSqToPlayer();
			}
			return score;
		}
		return 14745600;
	}
}
