import javax.microedition.lcdui.Canvas;

class GameCanvas extends Canvas implements Runnable {

	public static int keys;
	public static GameEngine gameState;
	private static byte[] actionTable;
	private static byte[] tripletTable = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
	public static byte difficulty;

	private static byte[] randBuf = new byte[10];

	// --- Camera / movement ---

	private static int cooldownFlag;
	public static int[][] unitStats;
	private static boolean attackQueued;
	private static int[] scratch;
	private static byte[][] mapLayerA;
	private static byte[][] altTiles;
	private static int[] sinTable;
	private static int clock;
	private static int bulletHead;
	private static int bulletSide;

	// Picks the unit of the team whose lane is next to the given one, falling back to the lane itself, then to slot 9
	private static int findLaneSlot(int unit, int lane) {
		int target;
		if (((cameraState[0] < (48<<16)) && unitStats[unit][6] == 1) ||
			((cameraState[0] > (48<<16)) && unitStats[unit][6] == 0)) {
			target = lane + 1;
		} else {
			target = lane - 1;
		}
		int laneFound = -1;
		int fallback = -1;
		// Among several matches, the highest slot wins. Only units in states below 3 count.
		for (int i = 0; i < 11; i++) {
			if (units[unit][i][32] < 3) {
				if (units[unit][i][15] == target) {
					laneFound = i;
				}
				if (units[unit][i][15] == lane) {
					fallback = i;
				}
			}
		}
		if (laneFound == -1) {
			laneFound = fallback;
		}
		// Slot 9 is returned even if it is not itself available.
		if (laneFound == -1) {
			laneFound = 9;
		}
		return laneFound;
	}

	private static void updateRow(int[][] rows, int[] unit, boolean direct) {
		int ownerIdx = unit[0];
		// Formation tables interleave four side/owner combinations with a stride of 4 per slot.
		// Side 1, owner 0, slot 2 reads index 2 + 8 = 10.
		int idx = (side << 1) + ownerIdx;
		byte[] xs = mapLayerA[cameraState[9]];
		byte[] ys = altTiles[cameraState[10]];
		int steerBias = (unit[4] == 12) ? 1 : 0;
		for (int i = 0; i < 11; i++) {
			scratch[0] = (xs[idx + (i << 2)] & 0xff) << 16;
			scratch[1] = (ys[idx + (i << 2)] & 0xff) << 16;
			// Slot 0 is never steered. Other slots are steered only for the non-active side or
			// when mode is 12.
			if (i != 0 && (side != ownerIdx || steerBias == 1)) {
				aimTowards(scratch, steerBias);
			}
			if (direct) {
				// Units busy with one of these actions keep them; the rest are placed on the row
				int id = rows[i][10]; //current action ID
				if ((id == 13 || id == 12 || id == 27 || id == 26 || id == 32 || id == 23 || id == 22
						|| id == 33 || id == 28) || (rows[i][32] == 3 || rows[i][32] == 2 || rows[i][32] == 4)) {
					if (id == 22 || id == 12 || id == 26 || id == 32 || id == 28) {
						// Busy units are moved to where their current move ends, u[6] steps of
						// velocity ahead. Then their follow-up action runs.
						setPosition(rows[i], rows[i][0] + (rows[i][6] * rows[i][3]), rows[i][1] + (rows[i][6] * rows[i][4]));
						performAction(rows[i], unit, 0, 0, rows[i][11]);
					}
				} else {
					setPosition(rows[i], scratch[0], scratch[1]);
					performAction(rows[i], unit, 0, 0, 3);
				}
			} else {
				performAction(rows[i], unit, scratch[0], scratch[1], 4);
			}
		}
	}

	// --- Commands ---

	public static int health;
	public static int reserveHealth;
	public static int[][][] units;
	private static int[][] bodies;
	private static int side;
	private static int[] cameraState;
	private static int focusIndex;

	private static void applyCommand(int[] unit, int mode, boolean isCommander) {
		unit[4] = mode;
		int ownerIdx = unit[0];
		int[][] group = units[ownerIdx];
		int totalCount = 0;
		for (int i = 0; i < 11; i++) {
			// Counts units in state 3 or above. Bit 2 of an action mask raises this count later.
			if (group[i][32] >= 3) {
				totalCount++;
			}
		}
		unit[5] = totalCount;
		switch (mode) {
			case 0:
				resetFlags();
				placeLineupA(unit);
				for (int i = 0; i < 11; i++) {
					if (group[i][32] < 3) {
						performAction(group[i], unit, 0, 0, 0);
						// Formation coordinates sit in pairs at unit[9 + 2i], which covers unit[9]
						// to unit[30] for 11 slots.
						int tx = unit[9 + (i * 2) + 0];
						int ty = unit[9 + (i * 2) + 1];
						setPosition(group[i], tx, ty);
					}
				}
				placeLineupB(unit);
				int commanderIdx = unit[0];
				for (int i  = 0; i < 11; i++) {
					if (group[i][32] < 3) {
						int tx = unit[9 + (i * 2) + 0];
						int ty = unit[9 + (i * 2) + 1];
						setTarget(group[i], tx, ty, i);
					}
				}
				placePlayers(unit, side, true, false);
				bodies[commanderIdx] = group[10];
				break;
			case 1:
				placePlayers(unit, side, true, false);
				for (int i = 0; i < 11; i++) {
					if (group[i][32] < 4) {
						performAction(group[i], unit, 0, 0, 1);
					}
				}
				bodies[ownerIdx] = group[10];
				break;
			case 2:
				resetFlags();
				for (int i = 0; i < 11; i++) {
					performAction(group[i], unit, 0, 0, 3);
				}
				if (side == ownerIdx) {
					performAction(group[9], unit, 0, 0, 7);
					performAction(group[10], unit, 0, 0, 2);
					group[10][27] = 9;
					group[10][26] = 9;
					group[9][27] = -1;
					group[9][26] = -1;
					if (side == 0) {
						enemyUnit = 9;
						currentFrame = 9;
					}
				}
				bodies[ownerIdx] = group[10];
				break;
			case 3:
				// Assign new free-move target to focused unit
				int targetIndex = focusIndex;
				// rand is 0 to 255. Above 128 the unit keeps its own spot. Otherwise subX is 0 to
				// 24, e.g. rand 64 gives 12, so x is 13 on the left half or 83 on the right.
				int rand = nextRandom() & 0xFF;
				int targetX;
				int targetY;
				if (rand > 128) {
					targetX = group[targetIndex][0] >> 16;
					targetY = group[targetIndex][1] >> 16;
				} else {
					int subX = rand * 48 >> 8;
					if (group[targetIndex][0] < 48<<16) {
						targetX = 1 + subX;
					} else {
						targetX = 95 - subX;
					}
					targetY = 1;
					if (unit[6] == 1)
						targetY = 160 - targetY;
				}
				targetX <<= 16;
				targetY <<= 16;
				performAction(group[targetIndex], unit, targetX, targetY, 4);
				// Takes the slot index off each unit's move count so the group does not arrive
				// together.
				group[targetIndex][6] -= targetIndex;
				// Only slots 5 to 10 follow. A focused slot in that range gets a second order.
				for (int i = 5; i < 11; i++) {
					if (group[i][32] < 4) {
						performAction(group[i], unit, targetX, targetY, 4);
						group[i][6] -= i;
					}
				}
				break;
			case 4:
				int startIdx = isCommander ? 0 : 1;
				for (int i = startIdx; i < 11; i++) {
					performAction(group[i], unit, 0, 0, 3);
				}
				break;
			case 5:
				placeLineupB(unit);
				for (int i = 0; i < 11; i++) {
					int tx = unit[9 + (i * 2) + 0];
					int ty = unit[9 + (i * 2) + 1];
					performAction(group[i], unit, tx, ty, 21);
					group[i][11] = 21;
				}
				placeLineupA(unit);
				break;
			case 7:
				updateRow(group, unit, false);
				attackQueued = true;
				if (side == ownerIdx) {
					int leaderIdx = findLaneSlot(ownerIdx, 5);
					int offsetX = ((cameraState[0] < 48) ? (1<<16) : (2<<16));
					cooldownFlag = 0;
					performAction(group[leaderIdx], unit, cameraState[0] + offsetX, cameraState[1], 12);
					bodies[ownerIdx] = group[leaderIdx];
				}
				break;
			case 8:
				int idx = (side << 1) + ownerIdx;
				placePlayers(unit, side, false, false);
				for (int i = 1; i < 11; i++) {
					performAction(group[i], unit, unit[9 + (i * 2) + 0], unit[9 + (i * 2) + 1], 4);
				}
				if (side == ownerIdx) {
					cooldownFlag = 0;
					// u[24] is ±1 from resetState, so this is a 4-unit shift in y.
					int yOffset = group[0][24] << 18;
					int y = cameraState[1] - yOffset;
					performAction(group[0], unit, cameraState[0], y, 14);
					bodies[ownerIdx] = group[0];
					bodies[1 - ownerIdx] = group[10];
					needRebuild = true;
				}
				break;
			case 9:
				updateRow(group, unit, false);
				attackQueued = true;
				if (side == ownerIdx) {
					int leaderIdx = findLaneSlot(ownerIdx, 5);
					cooldownFlag = 0;
					int shakeX;
					if (cameraState[0] < (48<<16)) {
						shakeX = cameraState[0] - (2<<16);
					} else {
						shakeX = cameraState[0] + (3<<16);
					}
					performAction(group[leaderIdx], unit, shakeX, cameraState[1], 22);
					bodies[ownerIdx] = group[leaderIdx];
				}
				break;
			case 10:
				idx = (side << 1) + ownerIdx;
				placePlayers(unit, side, false, false);
				for (int i = 1; i < 11; i++) {
					performAction(group[i], unit, unit[9 + (i * 2) + 0], unit[9 + (i * 2) + 1], 4);
				}
				if (side == ownerIdx && isCommander) {
					int goalY = 10;
					if (unit[6] == 0)
						goalY = 160 - goalY;
					cooldownFlag = 0;
					performAction(group[0], unit, (48<<16), goalY << 16, 24);
					bodies[ownerIdx] = group[0];
				}
				break;
			case 11:
				updateRow(group, unit, false);
				attackQueued = true;
				if (side != ownerIdx) {
					drawPath(ownerIdx);
					break;
				}
				int commanderIdxs = findLaneSlot(ownerIdx, 5);
				cooldownFlag = 0;
				performAction(group[commanderIdxs], unit, cameraState[0], cameraState[1] - (group[commanderIdxs][23]<<16), 26);
				bodies[ownerIdx] = group[commanderIdxs];
				break;
			case 12:
				updateRow(group, unit, false);
				if (side == ownerIdx) {
					int idx2 = findLaneSlot(ownerIdx, 9);
					int shiftY = -(2<<16);
					if (unit[6] == 0)
						shiftY = -shiftY;
					performAction(group[idx2], unit, cameraState[0], cameraState[1] + shiftY, 28);
					bodies[ownerIdx] = group[idx2];
				}
				break;
			case 13:
				for (int i = 10; i >= 0; i--) {
					performAction(group[i], unit, 0, 0, 3);
				}
				if (bulletSide == ownerIdx) {
					performAction(group[bulletHead], unit, -(20<<16), 80<<16, 4);
				}
				break;
			case 14:
				initUnits(group, unit);
				if (side == ownerIdx) {
					int idx3 = findLaneSlot(ownerIdx, 9);
					resetState(group[idx3], unit, idx3);
					group[idx3][0] = (48<<16);
					group[idx3][1] = (120<<16);
					performAction(group[idx3], unit, cameraState[0], cameraState[1] - 3, 28);
					bodies[ownerIdx] = group[idx3];
				}
				break;
			default:
				break;
		}
	}

	private static void refreshUnits(int[] unit) {
		placePlayers(unit, side, true, false);
		int ownerIdx = unit[0];
		for (int i = 0; i < 11; i++) {
			if (units[ownerIdx][i][32] < 4) {
				setPosition(units[ownerIdx][i], unit[9 + (i * 2) + 0], unit[9 + (i * 2) + 1]);
				performAction(units[ownerIdx][i], unit, 0, 0, 3);
			}
		}
		unit[5] = 11;
	}

	private static int[] counts;
	private static boolean needRebuild;

	private static int enemyUnit;
	private static int currentFrame;
	private static int frontUnit;
	private static boolean attackPending;
	private static boolean canAttack;
	private static boolean firedA;
	private static boolean loaded;
	private static boolean grounded;
	private static boolean attacking;
	private static int activeMask;

	private static void resetState(int[] unit, int[] body, int lane) {
		// Only fields 0 to 31 are cleared. State u[32] and speed u[34] and u[35] survive a reset.
		for (int i = 0; i < 32; i++) {
			unit[i] = 0;
		}
		unit[12] = lane;
		unit[18] = body[6];
		// One bit per slot and team. Lane 10 of team 0 is bit 0 and lane 0 of team 1 is bit 21,
		// e.g. lane 9 with body[0] 1 gives 1 << 3 = 8. activeMask sets and clears these bits.
		unit[7] = 1 << ((10 - lane) * 2 + body[0]);
		if (unit[18] == 1) {
			unit[24] = 1;
		} else {
			unit[24] = -1;
		}
	}

	private static void resetFlags() {
		firedA = false;
		loaded = false;
		attackPending = false;
		canAttack = false;
		enemyUnit = -1;
		currentFrame = -1;
		frontUnit = -1;
		health = 7;
		firedA = false;
		loaded = false;
		reserveHealth = 7;
		grounded = false;
		attacking = false;
	}

	private static void performAction(int[] u, int[] body, int tx, int ty, int action) {
		// Units in state 4 ignore every action. setTarget still accepts state 4 and only skips
		// states above it.
		if (u[32] == 4) {
			return;
		}
		int originalAction = u[10];
		// Team 0 never runs actions 18 or 19. They become action 10.
		if (body[0] == 0 && (action == 18 || action == 19)) {
			action = 10;
		}
		if (action == -1) {
			action = 3;
		}
		// A unit already on action 45 only gets parked at (-3, 70) and keeps action 45. Any later
		// request is ignored.
		if (u[10] == 45) {
			setPosition(u, -(3<<16), 70<<16);
			return;
		}
		// actionTable holds four bytes per action, so action 3 reads bytes 12 to 15. They are the
		// value for u[17] (read unsigned), u[16], the follow-up action kept in u[11], and the flag
		// mask tested below.
		int offset = action << 2;
		int i = u[12];
		u[10] = action;
		u[17] = actionTable[offset + 0] & 0xFF;
		u[16] = actionTable[offset + 1];
		u[11] = actionTable[offset + 2];
		u[22] = 0;
		u[8] = 0;
		int mask = actionTable[offset + 3];
		if (action == 14) {
			mask |= 0x20;
		}
		if ((mask & (1 << 0)) != 0) {
			setTarget(u, tx, ty, i);
		}
		if ((mask & (1 << 1)) != 0) {
			activeMask &= ~u[7];
		}
		if ((mask & (1 << 2)) != 0) {
			body[5]++;
		}
		if ((mask & (1 << 3)) != 0) {
			if (u[0] < 48<<16) {
				u[25] = 8;
			} else {
				u[25] = 24;
			}
		}
		if ((mask & (1 << 4)) != 0) {
			if (u[18] == 0) {
				u[25] = 16;
			} else {
				u[25] = 0;
			}
		}
		if ((mask & (1 << 5)) != 0) {
			// With difficulty2 at 0 this is 18 - 4 = 14. At 1 it is 18. Action 30 on difficulty 1
			// adds the 4 back.
			u[22] = 18 - ((1 - GameEngine.difficulty2) * 18 >> 2);
			if (action == 30 && difficulty == 1) {
				u[22] += ((1 - GameEngine.difficulty2) * 18 >> 2);
			}
		}
		if ((mask & (1 << 6)) != 0) {
			u[21] = clock;
		}
		if (action == 3) {
			int deltaX = cameraState[0] - u[0] >> 16;
			int deltaY = cameraState[1] - u[1] >> 16;
			int faceDir = 0;
			int distSq = deltaX * deltaX + deltaY * deltaY;
			// Within 3 units the angle is unreliable, so facing comes from u[18] instead.
			if (distSq < 9) {
				if (u[18] == 0) {
					faceDir = 4;
				}
			} else {
				int vecAngle = atanLookup(deltaX, deltaY);
				// Octants 3 to 6 face direction 4, which is stored as 16. All others face 0.
				int octant = (vecAngle + 16 & 224) >> 5;
				if (octant > 2 && octant <= 6) {
					faceDir = 4;
				}
			}
			u[25] = faceDir << 2;
			activeMask &= ~u[7];
		} else if (action == 1) {
			setTarget(u, body[9 + (i * 2) + 0], body[9 + (i * 2) + 1], body[0]);
		} else if (action == 21) {
			setTarget(u, body[9 + (i * 2) + 0], body[9 + (i * 2) + 1], body[0]);
		} else if (action == 16) {
			setTarget(u, cameraState[0], cameraState[1], body[0]);
		} else if (action == 7) {
			u[21] = 9;
		} else if (action == 8) {
			u[21] = 0;
			u[30] = 0;
			u[6] = 10000;
			u[27] = -1;
			u[26] = -1;
			u[28] = -1;
			u[14] = 1;
			health = 7;
			attacking = false;
			reserveHealth = 7;
			grounded = false;
			attackPending = false;
			canAttack = false;
			firedA = false;
			loaded = false;
			if (body[0] == 0) {
				if (originalAction == 3 || originalAction == 7
					|| originalAction == 10) {
					u[17] = 86;
					activeMask &= ~u[7];
					keys &= ~0x10;
				}
			} else {
				u[31] = 0;
				// u[24] is ±1, so this is the signed speed shifted into vertical velocity.
				u[4] = u[24] * (u[34] & 0xFF) << 9;
				activeMask |= u[7];
			}
			u[25] = (atanLookup(u[3], u[4]) + 16 & 224) >> 5 << 2;
			// u[25] << 3 turns the direction back into a table angle, e.g. 4 becomes 32. The +64
			// reads the cosine.
			cameraState[17] = sinTable[u[25] << 3] * 5;
			cameraState[18] = sinTable[(u[25] << 3) + 64 & 255] * 5;
		} else if (action == 10) {
			if (body[0] == 0) {
				u[6] = 10000;
				if ((activeMask & u[7]) == 0) {
					keys &= ~0x10;
					u[17] = 86;
					u[3] = 0;
					u[4] = 0;
					if (u[18] == 0) {
						u[25] = 16;
					} else {
						u[25] = 0;
					}
				}
			} else {
				int[] other = bodies[body[0] ^ 1];
				if ((activeMask & other[7]) != 0) {
					// Leads a moving target by 16 steps of its velocity.
					tx = other[0] + (other[3] << 4);
					ty = other[1] + (other[4] << 4);
				} else {
					tx = other[0];
					ty = other[1];
				}
				u[20] = other[25];
				setTarget(u, tx, ty, body[0]);
			}
		} else if (action == 39 || action == 40) {
			// Doubles the speed only while setTarget runs, so velocity and move count match double
			// speed. Speed 64 gives 128 and u[35] 256 during the call, then 512 after. A zero low
			// byte in u[34] would divide by zero.
			int saved = u[34];
			u[34] = ((u[34] & 0xFF) << 1);
			u[35] = (32768 / u[34]);
			setTarget(u, tx, ty, u[12]);
			u[34] = saved;
			u[35] = (32768 / (u[34] & 0xFF));
		} else if (action == 30) {
			activeMask |= u[7];
			int phase = u[25] << 3;
			// This is 0.75 times setTarget's scale (>> 8 instead of >> 7). Difficulty 1 raises it
			// to 1.125 times.
			u[3] = (sinTable[phase] * (u[34] & 0xFF) * 3 / 2) >> 8;
			u[4] = (sinTable[phase + 64 & 255] * (u[34] & 0xFF) * 3 / 2) >> 8;
			u[6] = 13;
			if (difficulty == 1) {
				u[3] = u[3] * 3 / 2;
				u[4] = u[4] * 3 / 2;
			}
		} else if (action == 13) {
			cameraState[11] = 1;
			cameraState[0] = u[0];
			cameraState[1] = u[1] + (cameraState[0] < 48 ? -81920 : 81920);
			cameraState[2] = 299008;
			u[17] = 96;
			if ((u[0] >> 16) < 48) {
				u[25] = 0;
			} else {
				u[25] = 16;
			}
			cameraState[0] = u[0];
			cameraState[1] = u[1];
			cameraState[2] = 282624;
			u[14] = 1;
		} else if (action == 18 || action == 19 || action == 35) {
			if (action != 18 && action != 35) {
				int[] other = bodies[body[0] ^ 1];
				if ((activeMask & other[7]) != 0) {
					tx = other[0] + (other[3] << 4);
					ty = other[1] + (other[4] << 4);
				} else {
					tx = other[0];
					ty = other[1];
				}
			} else {
				if (cameraState[11] == 0) {
					// Aims 4 steps of camera velocity ahead while cameraState[11] is 0.
					tx = cameraState[0] + (cameraState[3] << 2);
					ty = cameraState[1] + (cameraState[4] << 2);
				} else {
					tx = cameraState[0];
					ty = cameraState[1];
				}
			}
			setTarget(u, tx, ty, body[0]);
			u[6] = 100;
			u[20] = 40000;
			u[21] = 8;
		} else if (action == 4) {
			// For lane 0, y is kept inside the field. Below 0 it goes to raw 100, and at 160 or
			// more it goes to 159 << 16 = 10420224.
			if (u[12] == 0 && (ty < 0 || ty >= (10<<20))) {
				if (ty < 0) {
					setTarget(u, tx, 100, i);
				} else {
					setTarget(u, tx, 10420224, i);
				}
			}
		} else if (action == 34) {
			// The same trick at 1.5 times speed. Speed 64 becomes 96, so u[35] is 341 during the
			// call.
			int saved = u[34];
			u[34] = (u[34] & 0xff) * 3 >> 1;
			u[35] = (u[35] = 32768 / u[34]);
			setTarget(u, tx, ty, u[12]);
			u[34] = saved;
			u[35] = (u[35] = 32768 / (saved & 0xFF));
		}
		if (action == 45) {
			u[22] = -2147483648;
		}
	}

	private static void setPosition(int[] u, int x, int y) {
		u[0] = x;
		u[1] = y;
	}

	private static void setTarget(int[] u, int tx, int ty, int lane) {
		if (u[32] > 4) {
			return;
		}
		int deltaX = tx - u[0] >> 16;
		int deltaY = ty - u[1] >> 16;
		int i2 = isqrt(deltaX * deltaX + deltaY * deltaY);
		int vecAngle = atanLookup(deltaX, deltaY);
		u[6] = i2 * u[35] >> 8;
		u[3] = sinTable[vecAngle] * (u[34] & 0xFF) >> 7;
		u[4] = sinTable[vecAngle + 64 & 255] * (u[34] & 0xFF) >> 7;
		// Random offset of 0, 4, 8 or 12.
		u[8] = (nextRandom() & 3) << 2;
		// Rounds the 256-step angle to one of eight directions, stored as 0, 4, ... 28. Angle 40
		// gives 4, and angle 250 wraps to 0.
		u[25] = (vecAngle + 16 & 224) >> 3;
		activeMask |= u[7];
	}

	// --- Steer / targeting ---

	// Only retargets when the new heading is within a quarter turn of the current one
	private static void steerToward(int[] p1, int targetX, int targetY, int steerBias) {
		int deltaX = targetX - p1[0] >> 16;
		int deltaY = targetY - p1[1] >> 16;
		int dist = isqrt(deltaX * deltaX + deltaY * deltaY);
		int ang = atanLookup(deltaX, deltaY);
		int i3 = (ang + 16 & 224) >> 3;
		// The masked difference is always 0 to 31, so only differences of 0 to 8 get past this
		// check.
		int vecAngle = i3 - p1[25] & 31;
		if (vecAngle < -8 || vecAngle > 8) {
			return;
		}
		int max = dist * p1[35] >> 8;
		p1[6] = max;
		vecAngle = sinTable[ang] * (p1[34] & 0xFF) >> 7;
		p1[3] = vecAngle;
		vecAngle = sinTable[ang + 64 & 255] * (p1[34] & 0xFF) >> 7;
		p1[4] = vecAngle;
		p1[25] = (ang + 16 & 224) >> 3;
	}

	private static boolean hasTarget;
	private static int cooldown;
	private static int lastIndex2;

	private static void startMove(int[] p1, int angIndex, int d, boolean flag) {
		cameraState[3] = sinTable[angIndex] * d >> 7;
		cameraState[4] = sinTable[angIndex + 64 & 255] * d >> 7;
		cameraState[5] = 0;
		cooldown = 5;
		lastIndex2 = p1[7];
		p1[14] = 0;
		hasTarget = true;
		// Past 40, the unit's stored follow-up action is replayed instead of 38 or 44.
		if (p1[2] > 40) {
			performAction(p1, unitStats[side], 0, 0,
				p1[11]);
		} else if (flag) {
			performAction(p1, unitStats[side], 0, 0, 38);
		} else {
			performAction(p1, unitStats[side], 0, 0, 44);
		}
		cameraState[11] = 0;
		resetFlags();
	}

}
