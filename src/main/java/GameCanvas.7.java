import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable
{

	public static int keys;
	public static GameEngine gameState;
	public static SoundManager sound;
	private static int frameTimer2;
	private static int flags2;
	public static int mode;
	private static int moveSpeed;
	private static int frameIndex2;
	private static int hitCount;
	private static Image blinkImage;
	private static byte blinkFrame;
	public static Image cursorImage;
	public static Image bonusImage;
	private static boolean cursorMode;
	private static int choice = -1;
	private static int moveCount;
	public static int gameMode;
	private static byte[] dirTable = new byte[] { 30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5 };
	private static int elapsed2;
	private static int serveCounter;
	private static int[] lastIndex = new int[] { 10, 10 };
	private static byte[] randBuf = new byte[10];
	private static int[] cameraState;
	private static int lastX;
	private static int lastY;
	private static int facing;
	private static int[][] bodies;
	public static int[][] unitStats;
	public static int[][][] units;
	private static int side;
	private static byte[] levelMap;
	private static int[] scratch;
	private static int elapsed;
	private static byte hitCount2;
	public static byte[] digits;
	private static int currentFrame;
	private static int enemyUnit;
	private static int frontUnit;
	private static boolean attackPending;
	public static boolean blinking;
	private static int hoverY;
	private static int bits;
	private static int hoverCell;
	private static int activeMask;
	private static int drawCount;
	private static int cursorUnit;
	private static int pendingCmd;
	private static int bossIndex;
	private static int cellSide;
	private static boolean animating;
	private static int hintStage;
	private static int lastTarget;
	private static int focusIndex;
	private static int clock;
	private static int focus;
	private static int flip;
	private static int gameKind;
	private static int frameDelay;
	public static boolean paused2;
	private static boolean loaded;
	private static boolean disabled;
	private static int bannerTimer;
	private static int bestIdx;
	private static int hopTimer;
	private static boolean chasing;
	private static int stepIndex;
	private static int stepCounter;
	private static Image hudTop;
	private static Image buttonImage;
	private static Image hudImage;
	private static byte[] hudData;
	private static int[] sinTable;
	public static boolean cacheLoaded = false;
	private static float cameraAngle;
	private static float[] targetPos2 = new float[3];
	private static float[] cameraRotation = new float[3];
	private static float prevYaw = 0;
	private static int[][] particles2 = new int[1600][3];
	private static int[][] effects = new int[32][3];
	private static int[] cursorPos = new int[3];
	private static int[] enemyPos = new int[3];
	private static int[] targetPos = new int[3];
	private static int[] aimPos = new int[4];
	private static int cameraOffset;
	private static boolean active = false;
	private static int hudY = 210;
	private static int offsetX2 = 0;
	private static int offsetY = 0;
	public static int aimX;
	
	/**
	 * Updates the first unit of the side stored in cameraState[13]: moves it toward the ball
	 * and makes it react when the ball's path crosses it.
	 */
	public static void updateActiveUnit()
	{
		int team = cameraState[13];
		// XOR with 1 picks the other side, since sides are 0 and 1.
		if (units[team ^ 0x00000001][0][10] != 3)
			performAction(units[team ^ 0x00000001][0], unitStats[team], 0, 0, 3);
		int[] u = units[team][0];
		if (u[10] == 43)
		{
			if (u[14] != 0)
			{
				applyCommand(unitStats[0], 10, true);
				applyCommand(unitStats[1], 10, true);
				flags2 = 8192;
			}
			else
				performAction(u, unitStats[team], 0, 0, 3);
		}
		else if (u[22] != 0)
			return;
		else if (u[16] == 0)
		{
			seekTarget(u, team, u[0] >> 16, u[1] >> 16);
			int distSq = 1000;
			if ((flags2 & 0x000c0000) == 0)
			{
				int other = team ^ 0x00000001;
				if (bodies[other][14] == 1)
				{
					// Shifting to pixels before squaring keeps the product within int.
					int dx = (u[0] - bodies[other][0]) >> 16;
					int dy = (u[1] - bodies[other][1]) >> 16;
					distSq = dx * dx + dy * dy;
					// 16 is 4 squared, so this means within 4 px.
					if (distSq < 16)
					{
						u[20] = 0;
						bodies[other][14] = 0;
						performAction(bodies[other], unitStats[other], 0, 0, 3);
						chasing = decideMove(u, team);
						return;
					}
				}
			}
			// If the ball's vertical speed has the same sign as u[24], the unit does not react.
			if (cameraState[4] * u[24] > 0)
				;
			else if (chasing || distSq < 256)
			{
				// project the ball 30 steps ahead and test whether that path crosses the unit
				int aheadX = cameraState[0] + (cameraState[3] * 30) >> 16;
				int aheadY = cameraState[1] + (cameraState[4] * 30) >> 16;
				if (intersectLines(cameraState[0] >> 16, cameraState[1] >> 16, aheadX, aheadY, u[0] >> 16,
						u[1] >> 16, (u[0] >> 16) + 10, u[1] >> 16))
				{
					if (cursorMode && choice == -1)
						choice = nextRandom() & 0x00000007;
					if (!cursorMode)
						choice = -1;
					int target;
					switch (choice)
					{
						case 0:
						case 1:
						case 2:
							target = 56;
							break;
						case -1:
							target = aimX;
							break;
						case 3:
						case 4:
						case 5:
							target = 40;
							break;
						default:
							target = u[0] >> 16;
							break;
					}
					aimX = target;
					int offsetFromCenter = aimX - 48;
					int offsetFromUnit = aimX - (u[0] >> 16);
					// This gives the frames until the ball reaches the unit's row; zero vertical
					// speed would divide by zero, so 6 frames is assumed.
					int steps = cameraState[1] - u[1];
					if (cameraState[4] != 0)
						steps /= cameraState[4];
					else
						steps = 6;
					if (steps < 0)
						steps = -steps;
					// Reacts only when the aim is within 15 px either side of 48.
					if (offsetFromCenter < 15 && offsetFromCenter > -15)
					{
						if (offsetFromUnit <= -2 && offsetFromUnit > -15 && steps < 5)
						{
							performAction(u, unitStats[team], aimX << 16, u[1], 39);
							u[5] = 40;
							u[2] = 0;
							hopTimer = 10;
						}
						else if (offsetFromUnit > 2 && offsetFromUnit < 15 && steps < 5)
						{
							performAction(u, unitStats[team], aimX << 16, u[1], 40);
							u[5] = 40;
							u[2] = 0;
							hopTimer = 10;
						}
						else
						{
							if (cursorMode)
							{
								if (aimX > 52)
									aimX = 50;
								else if (aimX < 44)
									aimX = 46;
							}
							// The >> 8 keeps the square within int; gap * gap > 65536 means more
							// than 256/256 of a pixel, so more than 1 px from aimX.
							int gap = (u[0] - (aimX << 16)) >> 8;
							if (gap * gap > 65536)
								performAction(u, unitStats[team], aimX << 16, u[1], 4);
							else if ((cameraState[2] > 393216 && cameraState[5] < 10000) ||
									 (cursorMode && cameraState[5] > 70000))
							{
								u[5] = 40;
								u[2] = 0;
								performAction(u, unitStats[team], u[0], u[1], 46);
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Moves the unit toward a point derived from the ball's position two steps ahead.
	 */
	public static void seekTarget(int[] unit, int team, int x, int y)
	{
		int aheadX;
		// Shifting the velocity left by 1 aims two steps ahead.
		int targetX = aheadX = cameraState[0] + (cameraState[3] << 1);
		int aheadY;
		int targetY = aheadY = cameraState[1] + (cameraState[4] << 1);
		int dx = targetX - unit[0];
		int dy = targetY - unit[1];
		int dxScaled = dx >> 8;
		int dyScaled = dy >> 8;
		if (chasing || (unit[10] != 3 && (((dxScaled * dxScaled + dyScaled * dyScaled) >> 16) >= 120 || unit[10] != 4))
				|| (flags2 & 0x00100800) != 0)
			return;
		if (aheadY < 0)
			aheadY = -aheadY;
		if (unitStats[team][6] == 0)
			aheadY = 0xa00000 - aheadY;
		// 1966080 is 30 << 16 and 24576 is 0.375 in 16.16, so a ball 48 px across gives a goal of
		// 30 + 18 = 48 px.
		int goalX = 1966080 + 24576 * (aheadX >> 16);
		int goalY = 12320 * (aheadY >> 16);
		// 0xa00000 is 160 << 16; a side whose unitStats[6] is 0 mirrors the goal across the field.
		if (unitStats[team][6] == 0)
			goalY = 0xa00000 - goalY;
		int gx = (goalX - unit[0]) >> 8;
		int gy = (goalY - unit[1]) >> 8;
		if (((dxScaled * dxScaled + dyScaled * dyScaled) >> 16) < 0 && (gx > 50 || gx < -50))
			performAction(unit, unitStats[team], cameraState[0], goalY, 4);
		else if ((gx * gx + gy * gy) >> 8 > 150 || (gx * gx + gy * gy) >> 8 < -150)
			performAction(unit, unitStats[team], goalX, goalY, 4);
		return;
	}

	public static void paintGame(Graphics g)
	{
		drawCount = 0;
		// Codes below 4096 are transition states, most counting frameTimer2 down before moving on.
		if (flags2 < 4096)
		{
			int[] lastUnit = units[side][10];
			if (flags2 == 32)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
					updateMode(pendingCmd);
			}
			else if (flags2 == 2)
			{
				if (keys != 0 || GameEngine.mode2 == 0)
				{
					refreshUnits(unitStats[0]);
					refreshUnits(unitStats[1]);
					int unitX = units[side][10][0];
					int unitY = units[side][10][1];
					targetPos2[0] = 0;
					cameraRotation[0] = targetPos2[0];
					targetPos2[1] = 0;
					cameraRotation[1] = targetPos2[1];
					cameraAngle = 90;
					prevYaw = 90;
					active = false;
				}
				if (unitStats[0][5] == 11 && unitStats[1][5] == 11)
				{
					frameTimer2 = 10;
					flags2 = 4;
				}
			}
			else if (flags2 == 4)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
				{
					paused2 = false;
					applyCommand(unitStats[0], 2, false);
					applyCommand(unitStats[1], 2, false);
					flags2 = 4096;
					hintStage = 0;
					sound.playSound(0, false);
				}
			}
			else if (flags2 == 64)
			{
				int[] focusedUnit = units[side ^ 1][focusIndex];
				frameTimer2--;
				if (frameTimer2 < 0)
				{
					hitCount2 = 1;
					flags2 = 128;
				}
			}
			else if (flags2 == 128)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
				{
					cameraState[0] = 3145728;
					cameraState[1] = 5242880;
					cameraState[2] = 0;
					cameraState[3] = 0;
					cameraState[4] = 0;
					cameraState[5] = 0;
					if (focus > 1 && unitStats[0][8] != unitStats[1][8])
					{
						sound.playSound(1, false);
						keys = 0;
						frameTimer2 = 72;
						applyCommand(unitStats[0], 5, false);
						applyCommand(unitStats[1], 5, false);
						flags2 = 16;
					}
					else
					{
						applyCommand(unitStats[0], 1, false);
						applyCommand(unitStats[1], 1, false);
						flags2 = 2;
					}
				}
			}
			else if (flags2 == 16)
			{
				frameTimer2--;
				// Keys can cut the wait short, but only after 18 of the 72 frames have run.
				if ((frameTimer2 < 0) || (frameTimer2 < 54 && keys != 0))
				{
					if (focus == 1 && flip == 1 && unitStats[0][8] == unitStats[1][8])
					{
						gameMode = 1;
						frameTimer2 = 0;
						moveCount = 0;
						gameMode = 1;
						for (int l = 0; l < 10; l++)
							randBuf[l] = -1;
						cursorMode = true;
						choice = -1;
						lastIndex[1] = 10;
						lastIndex[0] = 10;
						flags2 = 2048;
					}
					else
					{
						if (flip == 1 && (gameKind != 5 || gameKind == 5 && unitStats[0][8] != unitStats[1][8]))
							setMode(7);
						else
							setMode(6);
						return;
					}
				}
			}
			else if ((flags2 & 0x300) != 0)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
				{
					if (flags2 == 512)
						units[cellSide][bossIndex][32] = 4;
					if (GameEngine.difficulty == 0)
						sound.playSound(0, false);
					applyCommand(unitStats[0], frameIndex2, false);
					applyCommand(unitStats[1], frameIndex2, false);
					flags2 = moveSpeed;
				}
			}
			else if (flags2 == 1024)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
					flags2 = 262144;
			}
			else if (flags2 == 2048)
			{
				frameTimer2--;
				if (frameTimer2 < 0)
				{
					// Sides alternate with the parity of moveCount.
					side = (moveCount & 0x00000001);
					// After ten moves a side-0 turn ends the match if the scores still differ.
					if (side == 0 && moveCount >= 10 && unitStats[0][8] != unitStats[1][8])
					{
						keys = 0;
						frameTimer2 = 72;
						flags2 = 16;
						setMode(7);
						return;
					}
					// the match is decided once the lead exceeds the remaining turns
					if (moveCount < 10 && ((unitStats[side ^ 0x00000001][8] - unitStats[side][8] >
											((10 - moveCount + 1) >> 1)) ||
										   (unitStats[side][8] - unitStats[side ^ 0x00000001][8] >
											((10 - (moveCount + 1) + 1) >> 1))))
					{
						keys = 0;
						frameTimer2 = 72;
						flags2 = 16;
						setMode(7);
						return;
					}
					if (moveCount > 1)
					{
						// step back to the previous unit still in play, wrapping to 10
						int index = lastIndex[side];
						do
						{
							if (--index < 0)
								index = 10;
						}
						while (units[side][index][32] == 4);
						lastIndex[side] = index;
					}
					cameraState[14] = 0;
					moveCount++;
					if (moveCount > 10 && (moveCount & 0x1) == 1)
					{
						// Drops the oldest pair of entries and marks the last two empty with -1.
						System.arraycopy(randBuf, 2, randBuf, 0, 8);
						randBuf[9] = randBuf[8] = -1;
					}
					hintStage = 1;
					unitStats[1][6] = side;
					unitStats[0][6] = side ^ 1;
					cameraState[0] = 3145728;
					cameraState[1] = 9371648;
					elapsed2 = 0;
					serveCounter = cameraState[2] = cameraState[5] = cameraState[4] = cameraState[3] = 0;
					applyCommand(unitStats[0], 14, false);
					applyCommand(unitStats[1], 14, false);
					units[side][0][1] = 110;
					flags2 = 524288;
				}
			}
		}
		if (flags2 == 4096)
		{
			// This runs every frame in state 4096, so the count goes up per frame for the current
			// side.
			gameState.scores[12 + side]++;
			animating = true;
		}
		else if ((flags2 & 0x100800) != 0)
			animating = true;
		else
			animating = false;
		// scratch is a ring of 8000 ints in 4-int records, so it must hold at least 8000; this
		// record of -32768 marks the start of a frame, and because 8000 is a multiple of 4 a
		// record never straddles the wrap.
		int k = 8000;
		scratch[elapsed + 0] = -32768;
		scratch[elapsed + 1] = 0;
		scratch[elapsed + 2] = 0;
		scratch[elapsed + 3] = 0;
		elapsed = (elapsed + 4) % k;
		int holderFound = 0;
		int mask = activeMask;
		hoverY = hoverCell = bits = -1;
		aimPos[2] = cursorPos[2] = enemyPos[2] = targetPos[2] = 0;
		// Each unit consumes one bit of mask in this order, so bit 0 is team 0 unit 10, bit 1 is
		// team 1 unit 10, and so on.
		for (int index = 10; index >= 0; index--)
		{
			for (int team = 0; team < 2; team++)
			{
				int[] unit = units[team][index];
				if (unit[32] < 4)
				{
					int action = unit[10];
					if (action == 37 || action == 38 || action == 44 || action == 45 || (mask & 1) != 0)
						unit[8] = unit[8] + 2 & 0xf;
					if ((mask & 1) != 0)
						if (unit[6]-- <= 0)
							performAction(unit, unitStats[team], 0, 0, unit[11]);
					// hitCount caps how far units with status 2 can stretch the timer: 59 frames
					// in all.
					if (unit[32] == 2 && ++hitCount < 60)
					{
						frameTimer2++;
						activeMask |= unit[7];
					}
					if (team == 0 && unit[14] != 0 && (frontUnit != -1 || currentFrame != -1) &&
						flags2 == 4096)
					{
						int dx = (unit[0] >> 16) - 48;
						int row = unit[1] >> 16;
						int aiming = 0;
						int targetIndex = 0;
						if (unit[18] == 1)
							row = 160 - row;
						if (row < 60 && (dx < -30 || dx > 30) && frontUnit != -1)
						{
							aiming = 1;
							targetIndex = frontUnit;
							aimPos[3] = 0;
						}
						else if (attackPending)
						{
							aiming = 1;
							targetIndex = currentFrame;
							aimPos[3] = 1;
						}
						if (aiming != 0)
						{
							// - binds before >>, so the difference is taken in 16.16 and then
							// turned into pixels.
							int angle = atanLookup(units[0][targetIndex][0] - cameraState[0] >> 16,
												   units[0][targetIndex][1] - cameraState[1] >> 16);
							stepCounter--;
							if (stepCounter <= 0)
							{
								// stepIndex cycles 0..3, one step every 2 frames, so the aim
								// marker moves out 0, 2, 4 and 6 table steps from the ball.
								stepIndex = stepIndex + 1 & 3;
								stepCounter = 2;
							}
							int px = (sinTable[angle & 0xff] * (stepIndex << 1)) + cameraState[0];
							// Adding 64 to a 256-step angle is a quarter turn, so this reads the
							// cosine.
							int py = (sinTable[angle + 64 & 0xff] * (stepIndex << 1)) + cameraState[1];
							aimPos[0] = px;
							aimPos[1] = py;
							aimPos[2] = 1;
						}
					}
					if (team == 0 && (index == enemyUnit && enemyUnit >= 0 ||
									  index == currentFrame && currentFrame >= 0 || cursorUnit == index))
						if (index == enemyUnit)
						{
							enemyPos[0] = unit[0];
							enemyPos[1] = unit[1];
							enemyPos[2] = 1;
						}
						else if (index == currentFrame)
						{
							targetPos[0] = unit[0];
							targetPos[1] = unit[1];
							targetPos[2] = 1;
						}
						else if (index == cursorUnit)
						{
							cursorPos[0] = unit[0];
							cursorPos[1] = unit[1];
							cursorPos[2] = 1;
						}
					if (unit[14] != 0)
						holderFound = 1;
				}
				// The shift runs even for units skipped by unit[32] >= 4, keeping later bits
				// matched to their units.
				mask >>= 1;
			}
		}
		if (cameraState[11] == 1 && holderFound == 0)
		{
			cameraState[11] = 0;
		}
		for (int team = 0; team < 2; team++)
		{
			for (int index = 0; index < 11; index++)
			{
				// Ids 0..21 are the 22 units as team * 11 + index; 22 below is the ball record.
				scratch[elapsed + 0] = team * 11 + index;
				scratch[elapsed + 1] = units[team][index][0];
				scratch[elapsed + 2] = units[team][index][1];
				// Packs [25] << 16 | [17] << 8 | [8]; [17] and [8] must each fit in 8 bits or they
				// spill into the next field.
				scratch[elapsed + 3] = units[team][index][25] << 16;
				scratch[elapsed + 3] |= units[team][index][17] << 8;
				scratch[elapsed + 3] |= units[team][index][8];
				elapsed = (elapsed + 4) % k;
			}
		}
		scratch[elapsed + 0] = 22;
		scratch[elapsed + 1] = cameraState[0];
		scratch[elapsed + 2] = cameraState[1];
		scratch[elapsed + 3] = cameraState[2];
		elapsed = (elapsed + 4) % k;
		int scale = 8;
		// >> 15 gives the ball's move since the last frame in half-pixels.
		int moveX = (lastX - cameraState[0]) >> 15;
		int moveY = (lastY - cameraState[1]) >> 15;
		facing = atanLookup(moveX, moveY);
		// Rounds to the nearest of 8 directions: an angle of 20 becomes 36 & 0xe0 = 32, and 32 >>
		// 5 = 1.
		facing = facing + 16 & 0xe0;
		facing = (facing >> 5);
		// Adding 8 and taking 8 off above 7 keeps facing in 0..7 after the camera offset.
		facing += 8 - cameraOffset;
		if (facing > 7)
			facing += -8;
		if (facing > 3)
			if (moveX != 0)
				cameraState[16] = cameraState[16] + (moveX << 1) & 0xf;
			else
				cameraState[16] = (cameraState[16] + (moveY << 1) & 0xf) + 16;
		else if (moveX != 0)
			cameraState[16] = cameraState[16] - (moveX << 1) & 0xf;
		else
			cameraState[16] = (cameraState[16] - (moveY << 1) & 0xf) + 16;
		int frame = (cameraState[16] >> 2 & 0x3) + facing * 4;
		// Frames are 8 px cells, 16 to a 128 px row; frame 20 gives 160 >> 7 = 1, so 8, and 160 &
		// 0x7f = 32.
		int row = ((frame * scale) >> 7) * scale;
		int column = (frame * scale) & 0x7f;
		offsetX2 = row;
		offsetY = column;
		// The screen is 176 by 220 px.
		g.setClip(0, 0, 176, 220);
		renderScene(g);
		g.setClip(0, 0, 176, 220);
		if (!cursorMode && mode != 9 && flags2 == 16)
			drawButton(g, flip, focus, clock);
		disabled = false;
		if ((flags2 & 0x1fc3c0) != 0 && !cursorMode)
		{
			bannerTimer++;
			// The result banner shows only on frames 10 to 35 of the state.
			if (bannerTimer > 9 && bannerTimer < 36)
			{
				disabled = true;
				drawResultEntry(g, flags2, lastTarget);
			}
		}
		else
		{
			bannerTimer = 0;
			if (flags2 == 16 && flip == 1 && gameState.scores[0] > gameState.scores[1])
			{
				g.setClip(0, 0, 176, 220);
				g.drawImage(bonusImage, 88, 110, 33);
			}
		}
		if (side == 0 || (side == 1 && gameMode == 2 && (flags2 & 0x180000) != 0))
			if ((flags2 & 0x000c1000) != 0)
				drawStatusBar(g, 174, 210);
		GameEngine.drawing = false;
		if (mode == 9 || cursorMode)
			drawMenuPanel(g, 2, 0);
		else
			drawStatusBar2(g, 11, 7);
		GameEngine.drawing = true;
	}

	private static void drawTopRow(Graphics g)
	{
		int j = 0;
		for (int i = 0; i < 3; i++)
		{
			drawFrame(g, hudImage, hudData, 4, j, 0, true);
			// Each hudData frame takes 4 entries; the first is its width, so frame 4 advances by
			// hudData[16].
			j += hudData[16];
		}
		drawFrame(g, hudImage, hudData, 5, j, 0, true);
		j += hudData[20];
		for (int k = 0; k < 14; k++)
		{
			drawFrame(g, hudImage, hudData, 6, j, 0, true);
			j += hudData[24];
		}
		return;
	}

	private static void drawBottomRow(Graphics g)
	{
		int j = 0;
		for (int i = 0; i < 24; i++)
		{
			drawFrame(g, hudImage, hudData, 1, j, 0, true);
			j += hudData[4];
		}
		return;
	}

	/**
	 * Draws the top bar with time and score, the bottom bar, and the name of the current unit.
	 */
	private static void drawStatusBar2(Graphics g, int x, int y)
	{
		int width = 0;
		drawFrame(g, hudImage, hudData, 3, x + width, y, true);
		width += hudData[16];
		g.setClip(0, 0, 176, 220);
		g.drawImage(hudTop, x + width, y, 20);
		// hudTop covers 18 cells of the frame 4 width.
		width += hudData[16] * 18;
		drawFrame(g, hudImage, hudData, 7, x + width, y, true);
		width += hudData[16];
		if (mode != 9 && !cursorMode)
		{
			int time;
			if (focus == 0)
				time = clock + flip * 45;
			else
				time = clock + flip * 15;
			// Adding 48 turns each digit into its ASCII character, so time must stay within 0..99.
			digits[0] = (byte) (time / 10 + 48);
			digits[1] = (byte) (time % 10 + 48);
			GameEngine.drawText(g, digits, 0, 2, x + hudData[16],
								y + 1 - (GameEngine.fontData[7 + 370] >> 1), 20);
			int cellWidth = hudData[16];
			int scoreX = x + cellWidth + cellWidth * 4;
			drawScoreBoard(g, scoreX, y + 1 - (GameEngine.fontData[7 + 370] >> 1));
			frameDelay--;
			g.setClip(0, 0, 176, 220);
			x = 0;
			int offset = 2;
			blinkFrame = (byte) ((blinkFrame + 1) & 0xf);
			if (blinking && blinkFrame >= 8)
				g.drawImage(blinkImage, x + offset, 220 - (hudData[1] + 6), 0x20 | 4);
			drawFrame(g, hudImage, hudData, 0, x + offset, 220 - (hudData[1] + 2), true);
			offset += hudData[0];
			g.setClip(0, 0, 176, 220);
			g.drawImage(buttonImage, x + offset, 220 - (hudData[1] + 2), 20);
			// buttonImage covers 24 cells of the frame 1 width.
			offset += hudData[4] * 24;
			drawFrame(g, hudImage, hudData, 2, x + offset, 220 - (hudData[1] + 2), true);
			width = offset + hudData[8];
		}
		if (!disabled && flags2 != 16)
		{
			int textX = 2 + x + (width >> 1);
			int textY = 220 - (hudData[1] + 2);
			// The unit named is the last one in play on the side not moving this turn.
			if (cursorMode)
				GameEngine.drawMessage(g, units[1 - (moveCount & 1)][lastIndex[1 - (moveCount & 1)]][33], textX, textY, 17);
			else
				GameEngine.drawMessage(g, bodies[0][33], textX, textY, 17);
		}
		return;
	}

}
