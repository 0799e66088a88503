import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {

	public static int keys;
	public static GameEngine engine;
	public static SoundManager sound;
	public static boolean busy = false;
	private static int frameTimer2;
	private static int flags2;
	private static int delayTimer;
	public static int mode;
	public static int nextMode;
	public static int lastState;
	public static byte[] resultBytes;
	public static byte randomIndex;
	private static byte[] frameBytes;
	public static Image cursorImage;
	private static boolean cursorMode;
	private static int choice = -1;
	private static int moveCount;
	public static int gameMode;
	private static byte[] dirTable = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
	private static int elapsed2;
	private static int flashTicks;
	private static int[] pairCounts = {10, 10};
	private static byte[] randBuf = new byte[10];
	private static int[] cameraState;
	private static byte direction;
	public static int[][] unitStats;
	public static int[][][] units;
	private static byte[][] buffers;
	private static int[][] cellIndex;
	private static int[] ordering;
	private static byte[] flags;
	private static int[] bucket;
	private static byte[] angleCount;
	private static int side;
	public static byte ord;
	private static int[] tempValues;
	private static int stateCounter;
	private static byte hitCount2;
	private static boolean attackPending;
	private static int frameIndex;
	public static boolean blinking;
	private static int cooldown;
	private static int timeLimit;
	private static int lastIndex2;
	private static int pathLen;
	private static int maxDistance;
	private static int stepCount;
	private static int pendingCmd;
	private static boolean animating;
	private static boolean hasBomb;
	private static boolean hasShield;
	private static int bonus;
	private static int stopTicks;
	private static int curUnit;
	private static int focusIndex;
	private static int elapsed;
	private static int elapsedMs;
	public static int tickMillis;
	private static int focus;
	private static int flip;
	private static int gameKind;
	private static int playerIndex;
	private static int frameDelay;
	public static boolean restartPending;
	public static boolean paused2;
	public static int status;
	public static int passStatus;
	private static boolean attacking;
	private static boolean paused;
	private static boolean crossPending;
	private static int lastIndex;
	private static int tickCount;
	private static int[] sinTable;
	public static boolean looping = true;
	private static int[][] effects = new int[32][3];
	private static int hintFlag = 0;

	// Starts a shot from the given unit; a set piece aims with a fixed offset, otherwise towards the goal
	private static boolean steerActor(int[] unit, int team, int spread, boolean deadBall)
	{
		int power = status;
		status = 7;
		attacking = false;
		boolean setPiece = (flags2 & 0xc0000) != 0;
		boolean lofted;
		// Only team 1 is held back, lofting on 20 of the 64 possible low six bits.
		if ( !setPiece && !deadBall && ( team != 1 || ( nextRandom() & 0x3f ) < 20 ) )
			lofted = power > 35;
		else
			lofted = false;
		int angle;
		boolean wide;
		int distance;
		if ( setPiece )
		{
			int base = 0;
			if ( !cursorMode )
				base = 128 * ( 1 - unit[18] );
			if ( ( cameraState[1] >> 16 ) < 80 )
				angle = base - elapsed2 & 0xff;
			else
				angle = base + elapsed2 & 0xff;
			wide = false;
			distance = 0;
		}
		else
		{
			int offsetX = 48 - ( unit[0] >> 16 );
			int aimX;
			if ( offsetX > 0 )
				aimX = offsetX + spread;
			else
				aimX = offsetX - spread;

			int aimY;
			if ( unit[18] == 0 )
				aimY = -( unit[1] >> 16 );
			else
				aimY = 160 - ( unit[1] >> 16 );

			distance = isqrt( aimY * aimY + aimX * aimX );

			wide = aimY < -100 || aimY > 100;
			angle = atanLookup( aimX, aimY );
			// unit[25] is a heading in 32 steps. Shifting by 3 maps it onto the 256-step angle,
			// and the folding below leaves turn in 0..128.
			int turn = angle - ( unit[25] << 3 );

			if ( turn < 0 )
				turn = -turn;

			if ( turn > 128 )
				turn = 256 - turn;

			// In open play, a target more than a quarter turn away from the heading, or a wide
			// one, makes the shot keep the current heading.
			if ( ( !deadBall && turn > 64 ) || wide )
				angle = unit[25] << 3;
		}
		if ( wide )
			power = 0;
		else
			GameEngine.scores[2 + team]++;

		if ( setPiece )
			startMove( unit, angle, ( ( ( unit[34] >> 16 ) & 0xff ) * ( ( power << 16 ) / 70 ) >> 15 ) + 1, true );
		else if ( wide )
			startMove( unit, angle, ( ( unit[34] >> 16 ) & 0xff ) >> 1, true );
		else
			startMove( unit, angle, ( unit[34] >> 16 ) & 0xff, true );

		if ( cameraState[2] < 0x20000 )
			cameraState[5] = 0x11000;

		if ( deadBall )
		{
			cameraState[2] = 0x70000;
			cameraState[0] = unit[0];
			cameraState[1] = unit[1];
		}
		if ( setPiece )
		{
			if ( flashTicks != 0 )
				cameraState[5] = 0xa000 + flashTicks * 54016 / 30 + ( power << 8 );
			else
				cameraState[5] = power << 8;

			if ( ( nextRandom() & 0xff ) > 180 && power > 52 )
				cameraState[5] += 0x2000 + power << 3;
		}
		else if ( lofted || wide )
		{
			// For any nonzero distance the first term is 4096, so lift is (4096 + 768) * 12288 >>
			// 9 = 116736, or 175104 for a wide shot, before the extra sixteenth is added.
			int lift = ( ( distance << 14 ) / ( ( distance << 6 ) >> 4 ) + 768 ) * 12288 >> 9;

			if ( wide )
				lift = ( lift * 3 ) >> 1;
			cameraState[5] = lift + ( lift >> 4 );
		}
		cameraState[12] = 0;

		return true;
	}

	// Passes from one unit to another, leading the receiver towards the goal
	private static boolean moveTowardTarget(int[] passer, int team, int[] receiver)
	{
		int fromX = passer[0];
		int fromY = passer[1];
		int toX = receiver[0];
		int toY = receiver[1];
		// Lead is a quarter of the half-chord at the ball's y: 20 at y = 80, falling to 0 at y = 0
		// or 160.
		int lead = isqrt( 6400 - ( ( cameraState[1] >> 16 ) - 80 ) * ( ( cameraState[1] >> 16 ) - 80 ) ) >> 2;
		int goalY;

		if ( passer[18] == 0 )
			goalY = 0;
		else
			goalY = 160;
		int goalAngle = atanLookup( 48 - ( receiver[0] >> 16 ), goalY - ( receiver[1] >> 16 ) );
		int leadX = lead * sinTable[goalAngle];
		// Adding 64, a quarter of the 256-step circle, turns the sine lookup into a cosine.
		int leadY = lead * sinTable[goalAngle + 64 & 0xff];
		int angle = atanLookup( leadX + toX - fromX >> 16, leadY + toY - fromY >> 16 );
		int dirX = sinTable[angle & 0xff];
		int dirY = sinTable[angle + 64 & 0xff];
		// Projects the lead-adjusted offset onto the pass direction. The receiver is sent 2 units
		// beyond it.
		int reach = ( toX - fromX + leadX >> 16 ) * dirX + ( toY - fromY + leadY >> 16 ) * dirY;
		setUnitTarget( receiver, unitStats[team], dirX * ( ( reach >> 16 ) + 2 ) + fromX, dirY * ( ( reach >> 16 ) + 2 ) + fromY, 34 );

		int speed = receiver[6];

		if ( speed < 5 )
			speed = 5;
		receiver[21] = 50;
		// The & 0xff applies to the first sum, so that part wraps into 0..255.
		int strength = ( reach / ( speed << 16 ) * 8 + 15 & 0xff ) + ( ( reach >> 1 ) * ( reach >> 17 ) * 3 >> 1 >> 16 );

		int maxStrength = ( ( passer[34] >> 16 ) & 0xff ) * 7 >> 2;

		if ( strength > maxStrength )
			strength = maxStrength;

		// Applied after the cap, so the floor of 150 wins even when 7/4 of strength is lower. The
		// final power is at least 150 * 5 / 4 = 187.
		if ( strength < 150 )
			strength = 150;
		startMove( passer, angle, strength * 5 / 4, false );

		cameraState[12] = 1;

		return true;
	}

	// A negative power lets the distance to the target decide it
	private static void placeActor(int[] unit, int team, int power, int index)
	{
		boolean auto = power < 0;
		if ( !auto )
			power = power * 3 >> 1;
		int lastStatus = status;
		passStatus = 7;
		attackPending = false;
		paused = false;
		crossPending = false;
		if ( side == 1 )
			pathLen = -1;
		int[] target = units[team][index];
		int offset;

		if ( auto )
			offset = 0;
		else
			offset = target[18] * 2 << 16;
		int dx = target[0] - cameraState[0] >> 16;
		int dy = target[1] + offset - cameraState[1] >> 16;

		int angle = atanLookup( dx, dy );
		int distSq = dx * dx + dy * dy;
		int lift = 0;
		int extra = 0;
		// Manual passes within 20 units (400 squared) stay flat.
		if ( distSq > 400 || auto )
		{
			int dist = isqrt( distSq );
			if ( auto )
			{
				power = dist << 6 >> 4;

				if ( power < 4 )
					power = 4;
				if ( power > 100 )
					power = 100;
			}
			// Example: automatic, dist 30: power 120, clamped to 100. Flight is 4915 + 768 = 5683,
			// lift 136392. Power is doubled only after flight is set.
			int flight = ( dist << 14 ) / power;
			if ( auto )
			{
				flight += 768;
				power <<= 1;
			}
			lift = flight * 12288 >> 9;
		}
		startMove( unit, angle, power, false );
		cameraState[5] = lift;
		setUnitTarget( target, unitStats[team], 0, 0, 7 );
		if ( auto )
		{
			target[21] = 72;
			target[22] = 72;
		}
		cameraState[12] = 1;
	}

	public static void loadActorRecord(byte[] buffer, int index, byte[] order, int side, boolean refresh) {
		// Each team record is 360 bytes: a 30-byte header and fifteen 22-byte unit entries (30 +
		// 15 * 22 = 360). Only the first 11 are read.
		int offset = 42 + index * 0x168;
		unitStats[side][1] = buffer[offset + 16] & 0xff;
		unitStats[side][2] = buffer[offset + 17] & 0xff;
		frameBytes[side * 4 + 0] = (byte)(buffer[offset + 18] & 0xff);
		frameBytes[side * 4 + 1] = (byte)(buffer[offset + 19] & 0xff);
		frameBytes[side * 4 + 2] = (byte)(buffer[offset + 20] & 0xff);
		frameBytes[side * 4 + 3] = (byte)(buffer[offset + 21] & 0xff);
		int baseSpeed;
		if (side == 0)
		{
			// Difficulty 0, 1, 2 give -12, 0, 20. Difficulty 0 is later doubled to -24 for side 0.
			baseSpeed = (GameEngine.difficulty2 - 1) * 0xc;
			if (GameEngine.difficulty2 == 2)
				baseSpeed += 8;
			if (GameEngine.mode2 == 5)
				baseSpeed += GameEngine.scoreOffset;
			else
			if (GameEngine.mode2 == 3)
				baseSpeed += GameEngine.scoreOffset;
		} else
		{
			if (refresh)
			{
				// Moves team 1's value by the counter difference, clamped to 0..10.
				int diff = unitStats[1][8] - unitStats[0][8];
				unitStats[1][2] += diff;
				if (unitStats[1][2] < 0)
					unitStats[1][2] = 0;
				if (unitStats[1][2] > 10)
					unitStats[1][2] = 10;
			}
			baseSpeed = 0;
			if (GameEngine.mode2 == 5)
				baseSpeed = -GameEngine.scoreOffset;
			else
			if (GameEngine.mode2 == 3)
				baseSpeed = -GameEngine.scoreOffset;
		}
		if (side == 0 && GameEngine.difficulty2 == 0)
			baseSpeed <<= 1;
		if (ord == 1)
			baseSpeed += 4;
		offset += 30;
		for (int i = 0; i < 11; i++)
		{
			int[] unit = units[side][i];
			int unitType = order == null ? i : order[i];
			int recOffset = offset + unitType * 22;
			if (side == 0)
			{
				unit[32] = GameEngine.unitKinds[unitType];
				if (unit[32] == 3)
					blinking = true;
				else
				if (unit[10] == 0x2d)
				{
					unit[10] = 3;
					unit[17] = 86;
					blinking = false;
				}
			}
			unit[36] = unitType;
			System.arraycopy(buffer, recOffset, GameEngine.glyphWidths[(11 * side) + i], 0, 16);
			int defSpeed = i != 0 ? 0x80 : 100;
			unit[33] = (11 * side) + i;
			int rating = (buffer[recOffset + 18] >> 4) & 0xf;
			int strength = 0xaa - baseSpeed + (((buffer[recOffset + 18] & 0xf) << 7) / 10);
			int control = 0x40 + (((buffer[recOffset + 20] >> 4) & 0xf) << 7) / 10;
			// Example: an outfield unit, baseSpeed 0, low nibble 5 gives (128 + 16) >> 1 = 72.
			// Difficulty 1 then adds 60, making 132.
			int speed = (defSpeed - baseSpeed + (((buffer[recOffset + 19] & 0xf) << 5) / 10)) >> 1;
			if (side == 1 && GameEngine.menuFlags[1])
				speed = 1;
			if (side == 1 && i > 0 && GameEngine.mode2 == 0)
				speed = 0x19;
			switch (GameEngine.difficulty2)
			{
			case 0:
				speed += 25;
				speed += 5;
				break;

			case 1:
				speed += 55;
				speed += 5;
				break;

			case 2:
				speed += 65;
				speed += 5;
				break;

			default:
				break;
			}
			// Taken before speed is capped. For example, speed 132 gives 0x8000 / 132 = 248.
			unit[35] = 0x8000 / speed;
			if (strength > 254)
				strength = 254;
			if (rating > 254)
				rating = 254;
			if (control > 254)
				control = 254;
			if (speed > 254)
				speed = 254;
			// Packs four bytes. The shot code reads strength back as (unit[34] >> 16) & 0xff, so
			// each field must stay within 0..254.
			unit[34] = (rating << 24) | (strength << 16) | (control << 8) | speed;
		}
	}

	public static void resetBattle(int kind, int homeTeam, int awayTeam, int startSide) {
		gameKind = kind;
		flip = 0;
		focus = 0;
		playerIndex = startSide;
		cursorMode = false;
		int base = (GameEngine.levelBytes[19] * 6) + 24;
		int homeOffset = base + (homeTeam * (30 + (GameEngine.levelBytes[18] * 22)));
		base = (GameEngine.levelBytes[19] * 6) + 24;
		int awayOffset = base + (awayTeam * (30 + (GameEngine.levelBytes[18] * 22)));
		unitStats[0][8] = 0;
		unitStats[1][8] = 0;
	}

	// Copies one palette from the palette file into the image data before decoding it
	public static Image loadImage(byte[] data, byte[] palette, int length, int paletteIndex)
	{
		Image image = null;
		// Palette file: bytes 0-1 hold the little-endian destination offset in data, and bytes 4-5
		// the little-endian palette length. Palettes start at byte 8, one after another.
		System.arraycopy(palette, 8 + (palette[4] & 0xff | (palette[5] & 0xff) << 8) * paletteIndex, data,
				palette[0] & 0xff | (palette[1] & 0xff) << 8, (palette[4] & 0xff | (palette[5] & 0xff) << 8));
		image = Image.createImage(data,
				0, length);
		return image;
	}

	public static void placeCursor(int value)
	{
		unitStats[2][1] = value;
		unitStats[2][6] = 0;
		placePlayers(unitStats[2], 0, false, true);
	}

	private static void loadAssets()
	{
		try
		{
			initGraphics( nextMode != 3 && nextMode != 8 );

			GameEngine.archiveData = loadBytes( GameEngine.menuFileNames[GameEngine.difficulty], GameEngine.menuFileSizes[GameEngine.difficulty] );
			GameEngine.clearState();
			GameEngine.backgroundImage = Image.createImage( "/bg_b.png" );
			GameEngine.iconImages = new Image[7];
			GameEngine.iconImages[0] = Image.createImage( "/ml.png" );
			GameEngine.fontData = null;
			GameEngine.fontImages = null;
			// The old font references are dropped first so the collector can reclaim them before
			// the new buffers are allocated.
			System.gc();
			GameEngine.fontImages = new Image[ 4 ];
			GameEngine.buffer = loadBytes( "/menu_font.png", 0x5ba );
			GameEngine.fontPalette = loadBytes( "/menu_fontpal.bin", 0x54 );
			GameEngine.fontImages[1] = loadImage( GameEngine.buffer, GameEngine.fontPalette, 1466, 1);
			GameEngine.fontVariant = 1;
			System.gc();
			GameEngine.fontData = loadBytes( "/menu_font.bin", 0x364 );
		}

		catch ( Exception e )
		{
			// Failures are only printed. Loading stops at the failing step, and later assets stay
			// unset.
			System.out.println( "caught exception at line 4168   " + e );
		}
	}

	public static void setMode(int newMode)
	{
		keys = 0;
		mode = newMode;
		switch (newMode)
		{
		case 0:
			frameTimer2 = (int) System.currentTimeMillis();
			flags2 = 0;
			break;

		case 1:
			loadAssets();
			// fall through

		case 4:
			// Draws randomIndex in 1..10. Only mode2 == 3 accepts 0.
			while ((randomIndex = (byte) (Math.abs(nextRandom()) % 11)) == 0)
			{
				if (GameEngine.mode2 == 3)
					break;
			}
			delayTimer = 20;
			busy = false;
			break;

		case 2:
			looping = false;
			break;

		case 3:
		{
			if (gameKind == 4)
			{
				GameEngine.loadPage(27, 0);
				break;
			}
			GameEngine.loadPage(25, 0);
			break;
		}

		case 5:
		case 9:
			frameDelay = 68;
			if (restartPending)
			{
				hintFlag = 1;
				cooldown = 0;
				for (int i = 0; i < 19; i++)
					cameraState[i] = 0;

				// The ball starts at (48, 80), midway between the goals at y 0 and 160 on the aim
				// line x = 48.
				cameraState[0] = 0x300000;
				cameraState[1] = 0x500000;
				elapsed = 0;
				side = flip ^ playerIndex;
				int kickSide = side ^ 1;
				int command = 0;
				setupPlayerPose(unitStats[0], 0, kickSide);
				setupPlayerPose(unitStats[1], 1, kickSide ^ 1);
				applyCommand(unitStats[0], command, true);
				applyCommand(unitStats[1], command, true);
				hasBomb = true;
				hasShield = true;
				if (newMode == 9)
				{
					frameTimer2 = 0;
					moveCount = 0;
					for (int i = 0; i < 10; i++)
						randBuf[i] = -1;

					pairCounts[0] = pairCounts[1] = 10;
					cursorMode = true;
					choice = -1;
					flags2 = 2048;
				} else
				{
					gameMode = 1;
					flags2 = 2;
					animating = false;
				}
				maxDistance = 0x40000000;
				stepCount = 0;
				pathLen = -1;
				timeLimit = 1000;
				lastIndex2 = -1;
				lastIndex = -1;
				tickCount = 0;
				stateCounter = 0;
				hitCount2 = 0;
				frameIndex = 1;
				bonus = 0;
				for (int i = 0; i < 11; i++)
				{
					cellIndex[0][i] = -1;
					cellIndex[1][i] = -1;
					bucket[i] = -1;
					ordering[i] = -1;
				}

				for (int i = 0; i < 8; i++)
					flags[i] = 0;

				for (int i = 0; i < 32; i++)
					angleCount[i] = 0;

				for (int i = 0; i < 384; i++)
				{
					buffers[0][i] = 0;
					buffers[1][i] = 0;
				}

				restartPending = false;
				paused2 = true;
			} else
			{
				updatePlayerPose(unitStats[0], 0);
				updatePlayerPose(unitStats[1], 1);
			}
			// Backdates the start time so the clock resumes from the ticks already elapsed.
			elapsedMs = (int) System.currentTimeMillis() - elapsed * tickMillis;
			break;

		case 6:
			lastState = 6;
			nextMode = 8;
			if (flip == 1)
				focus++;
			flip ^= 1;
			restartPending = true;
			// Re-enters setMode, which loads assets and then falls through into case 4.
			setMode(1);
			break;

		case 7:
		{
			int winner;
			if (GameEngine.emptyMarker == GameEngine.maxX)
				winner = 0;
			else
				winner = 1;
			resultBytes[0] = (byte)(GameEngine.scores[winner]);
			resultBytes[1] = (byte)(GameEngine.scores[winner ^ 1]);
			nextMode = 2;
			lastState = 7;
			setMode(1);
			break;
		}

		case 8:
		{
			GameEngine.loadPage(24, 0);
			// Sets mode to 2 directly, bypassing the case-2 step that clears looping.
			mode = 2;
			break;
		}

		default:
			break;
		}
	}

	private static void advanceTurn(int result)
	{
		stopTicks = 0;
		finishMove();
		resetFlags();
		int offset = cameraState[0] - 0x300000;
		boolean scored = true;
		// Positions are 16.16 fixed point. 0xfff80000 is -8.0 as an int, so the ball only counts
		// while its x is strictly between 40 and 57 and its height is under 6.0.
		if (result == 1 || offset <= 0xfff80000 || offset >= 0x90000 || cameraState[2] >= 0x60000)
		{
			pendingCmd = result;
			System.arraycopy(cameraState, 0, cameraState, 6, 3);
			frameTimer2 = 30;
			flags2 = 32;
			applyCommand(unitStats[0], 4, false);
			applyCommand(unitStats[1], 4, false);
			scored = false;
			if (!cursorMode)
			{
				SoundManager.playSound(0, false);
			}
		} else
		{
			shiftLane(result);
		}
		if (cursorMode)
		{
			choice = -1;
			int slot;
			// Up to ten moves fill slots 0..9 in order. After that, slots 8 and 9 alternate: move
			// 11 uses 8 and move 12 uses 9. A slot is written only while it still holds -1.
			if (moveCount > 10)
				slot = 8 + ((moveCount - 1) & 1);
			else
				slot = moveCount - 1;
			if (randBuf[slot] == -1)
			{
				randBuf[slot] = (byte)(scored ? 1 : 0);
				SoundManager.playSound(0, false);
			}
		}
	}

	private static void shiftLane(int result) {
		int previousSide = side;
		if (direction == 0)
			previousSide ^= 1;
		int team;
		if (result == 2) {
			cameraState[1] -= 0x24000;
			team = 1;
		} else {
			cameraState[1] += 0x24000;
			team = 0;
		}
		team ^= unitStats[0][6];
		side = team;
		cameraState[5] = cameraState[4] = cameraState[3] = 0;
		SoundManager.playSound(2, false);
		GameEngine.scores[team ^ 1]++;
		if (previousSide != team)
		{
			GameEngine.scores[4 + (team ^ 1)]++;
			// Keeps scores[2 + t] at least as large as scores[4 + t].
			if (GameEngine.scores[4 + (team ^ 1)] > GameEngine.scores[2 + (team ^ 1)])
				GameEngine.scores[2 + (team ^ 1)]++;
		}
		// These counters feed the team-1 adjustment when records are loaded with refresh.
		// resetBattle clears them.
		unitStats[team ^ 1][8]++;
		focusIndex = curUnit;
		if (cursorMode)
		{
			choice = -1;
			frameTimer2 = 36;
			flags2 = 2048;
		} else
		{
			frameDelay = 68;
			int command;
			if (previousSide == team)
			{
				flags2 = 128;
				command = 4;
				frameTimer2 = 36;
			} else
			{
				flags2 = 64;
				command = 3;
				frameTimer2 = 54;
			}
			applyCommand(unitStats[team ^ 1], command, false);
			applyCommand(unitStats[team], 4, false);
		}
	}
}
