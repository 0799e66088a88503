import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine
{

	private static GameCanvas canvas;

	public static boolean paused;

	public static Image[] fontImages;

	public static Image backgroundImage;

	public static Image backgroundImage2;

	public static Image backgroundImage3;

	public static Image[] iconImages;

	private static int[] savedState;

	public static byte[] savedData;

	private static int[] lineLengths;

	public static Font[] fonts;

	private static int[] lineHeights;

	private static int currentScreen;

	private static int frameTicks;

	private static int scrollOffset;

	private static int menuState;

	private static int previousMode;

	private static int arrowFlags;

	private static int nextMenuState;

	private static boolean finished;

	private static boolean exitRequested;

	private static boolean cancelled;

	private static int rowCount;

	public static int screenDepth;

	private static int[] columnOffsets;

	private static String keyString = "xxx8txxxxxxxxxxxxxxxxx88x88x88x88x88x88x88";

	private static String layoutMaskB = "xxxxxxxxxxxx8";

	private static String helpText = "xxxxxxxxxxxxx88x";

	public static int drawX;

	public static int drawY;

	public static byte[] levelBytes;

	public static int langIndex;

	private static byte[] slotData;

	private static byte[] buffer;

	private static byte[] pairTable;

	private static byte bitShift;

	private static byte returnState;

	private static byte currentRow;

	private static byte flagG;

	private static byte secondFlag;

	private static int bitPosition;

	private static int secondPosition;

	private static byte[] board;

	private static byte[] permutation;

	private static byte[] permutationB;

	private static byte[] permutationC;

	private static byte flagByte;

	private static byte[] bitPermutation = {10, 4, 20, 7, 8, 19, 28, 25, 1, 14, 23, 18, 17, 12, 0, 21, 13, 11, 31, 6, 3, 5, 2, 15,
			9, 26, 16, 27, 24, 30, 29, 22};

	// character codes of the digits '9' down to '0'
	private static int[] digitCodesHigh = {57, 56, 55, 54, 53, 52, 51, 50, 49, 48};

	private static int fillState;

	private static int cursorZ;

	private static int levelSpeed;

	public static int pageIndex;

	private static int tempValue;

	public static int settingA;

	public static int difficulty2;

	public static int stepCount;

	public static int difficulty;

	public static boolean difficultyChanged;

	private static int cellCount;

	private static int boardHeight;

	public static int emptyMarker;

	public static int maxX;

	public static int mode;

	private static int lineIndex;

	private static int frameCounter;

	private static byte[] keyOrder;

	public static int[] scores;

	private static byte[] lockedSlots;

	public static byte[] flags;

	private static byte[][] levelPairs;

	private static byte[] auxData;

	private static byte[] cellData;

	private static byte[] selectionData;

	private static Image[] bgImages;

	private static byte[] userData;

	private static String[][] labelNames;

	private static int[] orderTable;

	private static int[] colorTable = {11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685, 10983045, 10983045,
			10983045, 8763030};

	private static String[] messages;

	public static byte[] dataBytes;

	public static int lineOffset = 0;

	private static int hoverIndex;

	private static boolean switchPending;

	/**
	 * param2 2 prepares the screen numbered param, and 3 handles its outcome, applying results
	 * unless cancelled.
	 */
	private static void executeState3Action(int param, int param2)
	{
		switch (param2)
		{
		case 2:
			switch (param)
			{
			case 6:
			{
				int index = 0;
				// The four settings are stored in this order in both arrays. Leaving screen 6
				// reads them back in the same order and restores from savedState on cancel.
				savedState[index] = lineLengths[index++] = settingA;
				savedState[index] = lineLengths[index++] = difficulty2;
				savedState[index] = lineLengths[index++] = levelSpeed;
				savedState[index] = lineLengths[index++] = difficulty;
				if (paused)
				{
					rowCount--;
				}
				break;
			}

			case 9:
				if (currentRow >= cellCount)
				{
					pageIndex = 5;
					drawY = 0;
				}
				break;

			// Case 13 always forces lineLengths[1] to 1, then shares case 12's reset. Case 12
			// alone sets it only on pages 2 and 4.
			case 13:
				lineLengths[1] = 1;
				// fall through
			case 12:
				lineLengths[0] = 0;
				for (int index = 0; index < 16; index++)
				{
					permutation[index] = (byte) index;
				}
				if (pageIndex == 2 || pageIndex == 4)
				{
					lineLengths[1] = 1;
				}
				break;

			case 14:
				try
				{
					userData = canvas.loadBytes("/user.bin", 8);
					cellData = canvas.loadBytes("/user.png", 198);
					selectionData = canvas.loadBytes("/userpal.bin", 52);
					bgImages = new Image[2];
					bgImages[0] = canvas.createSprite(cellData, selectionData, 198, 0);
					bgImages[1] = canvas.createSprite(cellData, selectionData, 198, 1);
					// Only the sprite sources are dropped here. userData and bgImages stay until
					// screen 14 is left.
					cellData = null;
					selectionData = null;
				} catch (Exception exception)
				{
					System.out.println("caught exception at line 18177   " + exception);
				}
				break;

			case 15:
			case 16:
				try
				{
					backgroundImage2 = Image.createImage("/bg_a.png");
				} catch (Exception exception)
				{
					System.out.println("caught exception at line 18077   " + exception);
				}
				// fall through
			case 17:
				try
				{
					iconImages[5] = Image.createImage("/wclogo.png");
				} catch (Exception exception)
				{
					System.out.println("caught exception at line 18091   " + exception);
				}
				break;

			case 18:
				if (pageIndex == 5)
				{
					int lineCount = 768 / (lineHeights[2] >> 1) - 1;
					frameTicks = 150;
					scrollOffset = frameTicks * 4;
				} else
				{
					initColumnOffsets(fonts[0], layoutMaskB);
					int height = boardHeight;
					// The offset is clamped to zero below.
					scrollOffset = columnOffsets[0] * 5 - 156;
					int position;
					// The empty marker's index in bitPermutation, divided by four, gives its
					// group. For example, 19 sits at index 5, so drawX is 1.
					for (position = 0; bitPermutation[position] != emptyMarker; position++)
					{
						;
					}

					drawX = position >> 2;
				}
				arrowFlags &= ~5;
				if (scrollOffset < 0)
				{
					scrollOffset = 0;
				}
				break;

			case 20:
			case 21:
				for (int index = 0; index < 15; index++)
				{
					lockedSlots[index] = 10;
				}
				canvas.fillForm(fillState, lockedSlots);
				lineIndex = -1;
				// The text width minus the 176-pixel screen width is the scroll range, clamped at
				// zero for short text.
				scrollOffset = measureWidth(keyString.getBytes(), 0, keyString.length()) - 176;
				if (scrollOffset < 0)
				{
					scrollOffset = 0;
				}
				initColumnOffsets(fonts[0], keyString);
				break;

			case 22:
				tempValue = fillState;
				lineLengths[0] = fillState;
				break;

			case 23:
				tempValue = cursorZ;
				lineLengths[0] = cursorZ;
				break;

			case 24:
			{
				int sum = scores[12] + scores[13];
				if (sum > 0)
				{
					// For example, 3 and 1 give 75 and 25. A zero sum leaves both unchanged rather
					// than dividing by zero.
					scores[10] = (scores[12] * 100) / sum;
					scores[11] = 100 - scores[10];
				}
				break;
			}

			case 26:
			{
				int index = 0;
				lineLengths[0] = canvas.cameraLimitIndex;
				break;
			}

			case 30:
				lookupValue(currentScreen, 2);
				initColumnOffsets(fonts[0], helpText);
				break;

			default:
				break;
			}
			break;

		case 3:
			switch (param)
			{
			case 3:
				board = permutationB;
				emptyMarker = bitPosition;
				try
				{
					langIndex = flagG;
					loadMenu(langIndex);
				} catch (Exception exception)
				{
					System.out.println("caught exception at line 18371   " + exception);
				}
				sortByRank();
				for (int index = 0; index < 16; index++)
				{
					flags[index] = 0;
				}
				break;

			case 5:
				if (cancelled)
				{
					break;
				}
				pageIndex = previousMode;
				if (pageIndex != 3 && pageIndex != 5)
				{
					canvas.gameActive = false;
				}
				if (!cancelled && pageIndex == 3 && (currentRow > 0 && currentRow < 3 || currentRow >= 3 && bitShift < 4))
				{
					cancelled = false;
					nextMenuState = 3;
					menuState = 5;
				}
				break;

			case 6:
			{
				int index = 0;
				if (!cancelled)
				{
					settingA = lineLengths[index++];
					difficulty2 = lineLengths[index++];
					levelSpeed = lineLengths[index++];
					if (difficulty != lineLengths[index])
					{
						difficulty = lineLengths[index];
						difficultyChanged = true;
						// changeCount drops once per actual difficulty change.
						GameCanvas.changeCount--;
					}
				} else
				{
					// restore the values saved when the screen was entered
					if (lineLengths[index] != savedState[index])
					{
						settingA = savedState[index];
						canvas.sound.setEnabled(settingA == 1);
						if (canvas.sound.hasMusic())
						{
							if (settingA == 1)
							{
								canvas.sound.stop2();
								canvas.sound.playMusic(0, true);
							} else
							{
								canvas.sound.stop2();
							}
						}
					}
					index++;
					difficulty2 = savedState[index++];
					levelSpeed = savedState[index++];
				}
				// difficulty2 0 maps to 0, 1 maps to 10 and any other value maps to 20.
				lineOffset = difficulty2 == 0 ? 0 : difficulty2 == 1 ? 10 : 20;
				saveGameData();
				break;
			}

			case 9:
				if (menuState == 3 && cancelled)
				{
					nextMenuState = 5;
					cancelled = true;
				}
				if (pageIndex == 5)
				{
					int repeat = 1;
					// After a new round the pair table is scanned again. Scanning stops once the
					// matched partner is below boardHeight or no pair holds emptyMarker.
					while (repeat != 0)
					{
						repeat = 0;
						for (int index = 0; index < 16; index += 2)
						{
							if (emptyMarker == pairTable[index])
							{
								maxX = emptyMarker;
								mode = pairTable[index + 1];
								if (mode >= boardHeight)
								{
									repeat = 1;
									startNextRound();
									saveGameData();
								}
								break;
							}
							if (emptyMarker == pairTable[index + 1])
							{
								mode = emptyMarker;
								maxX = pairTable[index];
								if (maxX >= boardHeight)
								{
									repeat = 1;
									startNextRound();
									saveGameData();
								}
								break;
							}
						}
					}
					break;
				}
				if (pageIndex == 3)
				{
					int index = 0;
					while (index < boardHeight)
					{
						// Entries are read as pairs, so index+1 must be within the row. The bonus
						// index for row 2, pair index 6 is (2<<4)+3 = 35.
						if (emptyMarker != levelPairs[currentRow][index] && emptyMarker != levelPairs[currentRow][index + 1])
						{
							index += 2;
							continue;
						}
						maxX = levelPairs[currentRow][index];
						mode = levelPairs[currentRow][index + 1];
						canvas.pairBonus = pairValues[(currentRow << 4) + (index >> 1)];
						break;
					}
				}
				break;

			case 12:
				if (menuState == 4 && cancelled)
				{
					nextMenuState = 5;
					cancelled = true;
					return;
				}
				if (!cancelled)
				{
					if (pageIndex == 3 || pageIndex == 5)
					{
						if (pageIndex == 3)
						{
							board = permutationB;
							for (int index = 0; index < 16; index++)
							{
								board[index] = (byte) index;
							}
							// emptyMarker and bitPosition start equal for the chosen level.
							emptyMarker = bitPosition = levelTables[difficulty][lineLengths[0]];
							if (!cancelled)
							{
								nextMenuState = 9;
								stepCount = 0;
								prepareBoard();
							}
							flagG = 0;
						} else
						{
							board = permutationC;
							for (int index = 0; index < 16; index++)
							{
								board[index] = (byte) index;
							}
							emptyMarker = secondPosition = levelTables[difficulty][lineLengths[0]];
							secondFlag = 0;
						}
					}
					langIndex = 0;
					loadMenu(langIndex);
					if (pageIndex != 3)
					{
						prepareBoard();
					}
					for (int index = 0; index < 16; index++)
					{
						flags[index] = 0;
					}
				}
				break;

			case 13:
				board = permutation;
				maxX = levelTables[difficulty][lineLengths[0]];
				mode = levelTables[difficulty][lineLengths[1]];
				langIndex = 0;
				loadMenu(langIndex);
				for (int index = 0; index < 16; index++)
				{
					flags[index] = 0;
				}
				break;

			case 14:
				userData = null;
				bgImages = null;
				// lineLengths[0] 0 picks maxX and anything else picks mode. Page 4 with choice 2
				// overrides this with maxX.
				emptyMarker = lineLengths[0] == 0 ? maxX : mode;
				if (pageIndex == 4 && !cancelled)
				{
					if (lineLengths[0] == 2)
					{
						canvas.playerCount = 2;
						emptyMarker = maxX;
					} else
					{
						canvas.playerCount = 1;
					}
					nextMenuState = 36;
				}
				break;

			case 15:
			case 16:
			case 17:
				// This releases the images loaded on entering screens 15 to 17 before collecting.
				backgroundImage2 = null;
				iconImages[5] = null;
				System.gc();
				currentRow = -1;
				bitShift = 5;
				saveGameData();
				if (param == 15 && slotData[32] != emptyMarker)
				{
					nextMenuState = 5;
				}
				break;

			case 18:
			case 19:
				// Leaving 18 for 19, or 19 for 18, skips the switch below.
				if (param == 18 && nextMenuState == 19 || param == 19 && nextMenuState == 18)
				{
					break;
				}
				frameTicks = 44;
				if (switchPending && pageIndex == 3)
				{
					pageIndex = 5;
					switchPending = false;
					byte[] pairs = new byte[16];
					for (int index = 0; index < 16; index++)
					{
						pairs[index] = -1;
					}
					// regroup the last 32 entries into pairs by their group in bitPermutation
					for (int index = 0; index < 32; index++)
					{
						// Each of the 32 values is looked up in bitPermutation, and its index
						// divided by four gives its group of four. The first two values met in a
						// group fill pairs[group*2] and pairs[group*2+1], and later ones are
						// dropped. For example, 7 sits at index 3, so it goes to group 0. Every
						// value must occur in bitPermutation, or the scan runs off the end and
						// throws.
						byte value = (byte) orderTable[boardHeight - index];
						int position = 0;
						while (bitPermutation[position++] != value)
						{
							;
						}
						byte group = (byte) (position - 1 >> 2);
						if (pairs[group * 2] == -1)
						{
							pairs[group * 2] = bitPermutation[position - 1];
						} else if (pairs[group * 2 + 1] == -1)
						{
							pairs[group * 2 + 1] = bitPermutation[position - 1];
						}
					}
					for (int index = 0; index < 16; index++)
					{
						orderTable[boardHeight - index] = pairs[index];
					}
					Object unused = null;
					board = permutationC;
					for (int index = 0; index < 16; index++)
					{
						board[index] = (byte) index;
					}
					loadMenu(langIndex);
					prepareBoard();
					for (int index = 0; index < 16; index++)
					{
						flags[index] = 0;
					}
					nextMenuState = returnState;
					menuState = 0;
					return;
				}
				break;

			case 22:
				// With bit 0x20 set, the value captured on entry in tempValue is kept instead of
				// the edited one.
				if ((canvas.inputFlags & 0x20) == 0)
				{
					fillState = lineLengths[0];
					break;
				}
				fillState = tempValue;
				break;

			case 23:
				if ((canvas.inputFlags & 0x20) == 0)
				{
					cursorZ = lineLengths[0];
					break;
				}
				cursorZ = tempValue;
				break;

			case 24:
				if (canvas.lastState == 6)
				{
					resetState(false);
					canvas.lastState = 3;
					canvas.setMode(4);
					break;
				}
				if (canvas.lastState == 7)
				{
					startNextRound();
					saveGameData();
				}
				break;

			case 26:
				canvas.cameraLimitIndex = lineLengths[0];
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	public static void keyReleased()
	{}

	/**
	 * param3 0 is an action, 1 steps a selector down and 4 steps it up.
	 */
	private static void keyPressed(int param, int param2, int param3, int param4)
	{
		if (param3 == 0)
		{
			if (param2 >= 77 && param2 <= 81)
			{
				// Keys 77 to 81 set difficulty 0 to 4.
				difficulty = param2 - 77;
				difficultyChanged = true;
			}
			if (param2 >= 66 && param2 <= 75)
			{
				hoverIndex = param4;
				menuState = 31;
				int offset = lookupValue(32, 2);
				// hoverIndex 0 writes the code for '9' and 9 writes '0', so param4 must be 0 to 9.
				savedData[offset + 18 + 0] = (byte) digitCodesHigh[hoverIndex];
			}
			if (param2 == 30 && pageIndex == 5 && bitShift == 4)
			{
				int slot = 0;
				// The last slot among 32 to 34 that holds emptyMarker wins. Slot 0 means none was
				// found, which leaves flagByte at -32.
				for (int index = 32; index < 35; index++)
				{
					if (slotData[index] == emptyMarker)
					{
						slot = index;
					}
				}

				if (slot != 0)
				{
					nextMenuState = 15;
				} else
				{
					nextMenuState = 0;
				}
				flagByte = (byte) (slot - 32);
			}
			if (param2 == 12 || param2 == 11)
			{
				board = permutation;
				langIndex = 0;
				loadMenu(langIndex);
				// Masking with 0xff keeps the value non-negative before the modulo. The loop then
				// redraws until mode differs from maxX, so it only ends when boardHeight is at
				// least 2.
				maxX = (canvas.nextRandom() & 0xff) % boardHeight;
				do
				{
					mode = (canvas.nextRandom() & 0xff) % boardHeight;
				} while (mode == maxX);
				emptyMarker = maxX;
			}
			if (param2 == 9)
			{
				currentRow = 0;
				bitShift = 0;
			}
			// Keys 35 to 49 map to cells 0 to 14.
			if (param2 >= 35 && param2 <= 49 && (param != 21 || frameCounter < 3))
			{
				int cell = param2 - 35;

				// Cells whose flag is 4 or 2 ignore presses.
				if (flags[board[cell]] != 4 && flags[board[cell]] != 2)
				{
					// The first press selects a cell and pressing it again deselects it. A second,
					// different cell swaps the two. Cells 0 to 10 swap freely, and a swap that
					// involves a cell above 10 needs the other cell to be below 11.
					if (lineIndex == cell)
					{
						lineIndex = -1;
					} else if (lineIndex == -1)
					{
						if (param != 21 || keyOrder[0] != cell && keyOrder[1] != cell && keyOrder[2] != cell)
						{
							lineIndex = cell;
						}
					} else if (cell < 11 || lineIndex < 11)
					{
						if (lineIndex < 11 && cell < 11)
						{
							byte swapped = board[cell];
							board[cell] = board[lineIndex];
							board[lineIndex] = swapped;
							lineIndex = -1;
						} else
						{
							int locked = -1;
							if (cell > 10)
							{
								locked = cell;
							}
							if (lineIndex > 10)
							{
								locked = lineIndex;
							}
							// Under param 21 each cell above 10 can be swapped in once. It is
							// recorded in keyOrder, whose three slots match the frameCounter < 3
							// guard.
							if (param != 21 || keyOrder[0] != locked && keyOrder[1] != locked && keyOrder[2] != locked)
							{
								if (param == 21 && locked >= 0)
								{
									keyOrder[frameCounter] = (byte) locked;
									frameCounter++;
								}
								byte swapped = board[cell];

								if (flags[board[lineIndex]] == 3)
								{
									canvas.blinking = false;
								}
								board[cell] = board[lineIndex];
								board[lineIndex] = swapped;
								lineIndex = -1;
							}
						}
					}
				}
			}
			if (param2 == 10)
			{
				cancelled = true;
			}
			else if (param2 == 82)
			{
				exitRequested = true;
			}
			else if (param2 == 4)
			{
				saveGameData();
				canvas.setMode(10);
			}
			else if (param2 == 3)
			{
				if (GameCanvas.soundOn)
				{
					GameCanvas.saveBestLevel();
				}
			}
			else if (param2 == 62)
			{
				resetState(false);
				canvas.lastState = 3;
				canvas.setMode(4);
				menuState = 0;
			}
			else if (param2 == 17)
			{
				cancelled = true;
				nextMenuState = menuState;
				if ((pageIndex == 5 || pageIndex == 3) && menuState != 25 && menuState != 0 && currentScreen == 24)
				{
					drawY = bitShift + 1;
					if (drawY > 4 || drawY < 0)
					{
						drawY = 0;
					}
					int position;
					for (position = 0; bitPermutation[position] != emptyMarker; position++)
					{
						;
					}

					drawX = position >> 2;
					nextMenuState = 18;
				}
			}
			else if (param2 == 64)
			{
				for (int index = 0; index < 16; index++)
				{
					flags[index] = 0;
				}

				canvas.lastState = 7;
				canvas.releaseAssets(true);
				canvas.sound.playMusic(0, true);
				nextMenuState = 0;
			}
		}
		// For actions 1 and 4, value edits take effect immediately.
		if (param3 == 1 || param3 == 4)
		{
			if (param2 == 50 || param2 == 52)
			{
				if (param2 == 50)
				{
					fillState = lineLengths[0];
				} else
				{
					cursorZ = lineLengths[0];
				}
			}
			if (param2 == 13)
			{
				canvas.sound.setEnabled(lineLengths[0] == 1);
				if (!canvas.sound.hasMusic())
				{
					if (lineLengths[0] == 1)
					{
						canvas.sound.playSound(0, false);
					} else
					{
						canvas.sound.stop2();
					}
				} else
					if (lineLengths[0] == 1)
					{
						canvas.sound.playMusic(0, true);
					} else
					{
						canvas.sound.stop2();
					}
			}
		}
		if (param3 == 1)
		{
			if (param2 == 21)
			{
				// This steps down with wraparound. On pages 2 and 4 it skips the value held by the
				// other selector, so both picks differ, and this needs at least two labels.
				do
				{
					if (--lineLengths[0] < 0)
					{
						lineLengths[0] = labelNames[0].length - 1;
					}
				} while (lineLengths[0] == lineLengths[1] && (pageIndex == 2 || pageIndex == 4));
			}
			if (param2 == 22)
			{
				do
				{
					if (--lineLengths[1] < 0)
					{
						lineLengths[1] = labelNames[0].length - 1;
					}
				} while (lineLengths[0] == lineLengths[1] && (pageIndex == 2 || pageIndex == 4));
			}
		}
		if (param3 == 4)
		{
			if (param2 == 21)
			{
				do
				{
					if (++lineLengths[0] >= labelNames[0].length)
					{
						lineLengths[0] = 0;
					}
				} while (lineLengths[0] == lineLengths[1] && (pageIndex == 2 || pageIndex == 4));
			}
			if (param2 == 22)
			{
				do
				{
					if (++lineLengths[1] >= labelNames[0].length)
					{
						lineLengths[1] = 0;
					}
				} while (lineLengths[0] == lineLengths[1] && (pageIndex == 2 || pageIndex == 4));
				return;
			}
		}
	}

	public static void drawBackground(Graphics graphics, int param)
	{
		// The clip covers the whole 176 by 220 screen.
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(7220);
		graphics.fillRect(0, 0, 176, 220);
		if (currentScreen != 18 && currentScreen != 20 && currentScreen != 21 && currentScreen != 24 && currentScreen != 15
				&& currentScreen != 16 && currentScreen != 17 && currentScreen != 36 && currentScreen != 19)
		{
			// Anchor 4|0x10 is LEFT|TOP, and 8|0x10 below is RIGHT|TOP.
			graphics.drawImage(backgroundImage3, 0, 0, 4 | 0x10);
			graphics.setColor(0);
			graphics.fillRoundRect(63, 32, 176, 24, 5, 5);
			graphics.setColor(4386);
			graphics.fillRoundRect(65, 34, 176, 20, 5, 5);
			graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
		}
		if (screenDepth > 5)
		{
			return;
		}
	}

	public static void drawMenuItem(Graphics graphics, int x, int y, int width, Image image, byte[] frames, int frame,
			boolean selected)
	{
		int height = 23;
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		// The 352-pixel width is cut off by the clip at the screen edge.
		graphics.fillRect(x - 18 + 2, y, 352, height - 4);
		graphics.setColor(4386);
		graphics.fillRect(x - 18 + 2, y + 2, 352, height - 8);
		if (selected)
		{
			graphics.drawImage(iconImages[4], x, y, 8 | 0x10);
		} else
		{
			graphics.drawImage(iconImages[3], x, y, 8 | 0x10);
		}
		// Frames take four bytes each, and the second byte is the height used to centre the sprite
		// vertically.
		if (image != null && frames != null && frame >= 0 && frame < frames.length / 4)
		{
			canvas.drawSprite(graphics, image, frames, frame, x - iconImages[3].getWidth() + 4,
					y + iconImages[3].getHeight() / 2 - frames[frame * 4 + 1] / 2, true);
		}
	}

	// replaces the first occurrence of marker in text with replacement
	private static String replaceFirst(String text, char marker, String replacement)
	{
		// marker must occur in text, because an index of -1 makes substring throw.
		int indexOf = text.indexOf(marker);
		String head = text.substring(0, indexOf);
		String tail = text.substring(indexOf + 1);
		return head + replacement + tail;
	}
}
