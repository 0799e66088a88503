import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine
{

	private static GameCanvas		game;

	public static byte[] fontData;
	private static Image arrowsImage;
	private static byte[] arrowsData;
	private static byte[] byteBuffer;// text draw
	private static int[] lineHeights;
	private static int pageIndex;
	private static int hasPages;
	private static int blinkTimer;
	private static String placeholderText = "xxxx";
	private static boolean nextFlag;
	public static byte[][] glyphWidths;
	public static byte[] levelBytes;
	private static byte[] cellValues;
	private static byte[] flags2;
	private static byte[] keyStates;
	private static byte[] boardCells;
	private static byte	 bitShift;
	private static boolean altState;
	private static byte nibbleA;
	private static byte currentRow;
	private static byte flagG;
	private static byte[] bitPermutation = { (byte) 10, (byte) 4, (byte) 20,
			(byte) 7, (byte) 8, (byte) 19, (byte) 28, (byte) 25, (byte) 1,
			(byte) 14, (byte) 23, (byte) 18, (byte) 17, (byte) 12, (byte) 0,
			(byte) 21, (byte) 13, (byte) 11, (byte) 31, (byte) 6, (byte) 3,
			(byte) 5, (byte) 2, (byte) 15, (byte) 9, (byte) 26, (byte) 16,
			(byte) 27, (byte) 24, (byte) 30, (byte) 29, (byte) 22 };
	public static int mode2;
	private static int mode;
	public static int currentTeam;
	private static int cellCount;
	private static int boardHeight;
	private static byte[] rankCounts;
	public static int emptyMarker;
	public static int[] scores;
	private static byte[] scratchBuffer;
	private static byte[][] groupFixtures;
	private static short[][] matchStats;
	private static byte[] extraData;
	private static String[][] labelNames;
	private static String[][] descriptions;
	private static int[] offsetTable;
	private static int[] colorTable = { 11235500, 7905457, 7905457, 7905457,
			12300685, 12300685, 12300685, 10983045, 10983045, 10983045,
			8763030 };
	private static Image[] images;
	public static byte[] buffer;
	public static boolean drawing = true;
	private static int currentLine;
	private static int pageCount;
	private static boolean finished;


	public static void drawMessage(Graphics graphics, int i, int j, int k,
			int l)
	{
		int i3 = 0;
		// i3 stops one past the 0 terminator, so the length passed includes it. For the row {72,
		// 105, 0}, i3 is 3.
		for (; glyphWidths[i][i3++] != 0;)
			;
		drawing = false;
		drawText(graphics, glyphWidths[i], 0, i3, j, k, l);
		drawing = true;

	}

	private static void drawDirections(Graphics g, int direction)
	{

		int tx = 88 ;
		int ty = 220 ;
		if ((direction & 1) != 0)
		{
			// Half of arrowsData[12], rounded up, then with bit 0 cleared. A value of 9 gives 5,
			// which becomes 4. Bits 1 and 2 sit left and right of (88, 220). Bits 4 and 8 are
			// centred and stacked above it.
			int i = tx - (arrowsData[0] + ((arrowsData[12] + 1 >> 1) & 0xfffffe) + 2);
			int j = ty - (arrowsData[13] + (arrowsData[1] >> 1));
			game.drawFrame(g, arrowsImage, arrowsData, 0, i, j, true);
		}
		if ((direction & 2) != 0)
		{
			int i = tx + ((arrowsData[12] + 1 >> 1) & 0xfffffe) + 1;
			int j = ty - (arrowsData[13] + (arrowsData[1] >> 1));
			game.drawFrame(g, arrowsImage, arrowsData, 1, i, j, true);
		}
		if ((direction & 4) != 0)
		{
			int i = tx - (arrowsData[12] + 1 >> 1);
			int j = ty - (arrowsData[13] << 1);
			game.drawFrame(g, arrowsImage, arrowsData, 2, i, j, true);
		}
		if ((direction & 8) != 0)
		{
			int i = tx - (arrowsData[12] + 1 >> 1);
			int j = ty - arrowsData[13];
			game.drawFrame(g, arrowsImage, arrowsData, 3, i, j, true);
		}
	}

	
	private static int reserved(int first, int second)
	{
		return 0;
	}

	public static void drawWrappedText(Graphics g, String text, int x, int y,
			int width, int boxHeight, boolean drawBox, int align,
			int verticalCenter)
	{
		int _currentLine = currentLine;
		byte[] arrayOfByte = toBytes(text);
		int i2 = arrayOfByte.length;
		int j3 = 0;
		int k3;
		int l3 = 0;
		int lastLine = 0;
		int i4 = _currentLine == 0 ? 1 : 0;
		int seg = 0;
		int w;
		int lineY;
		if (verticalCenter == 0)
		{
			lineY = y;
		}
		else
		{
			// measure the text first so that it can be centered vertically
			lineY = verticalCenter - lineHeights[0];
			while (j3 < i2)
			{
				int j5 = 0;
				k3 = 0;
				do
				{
					// Space, newline and hyphen are break points, as is the last byte. byteBuffer
					// must be at least one line long.
					if ((arrayOfByte[j3] == 32) || (arrayOfByte[j3] == 10)
							|| (arrayOfByte[j3] == 45) || (j3 == i2 - 1))
					{
						j5 = k3;
					}
					byteBuffer[k3] = arrayOfByte[j3];
					j3++;
					k3++;
					w = measureWidth(byteBuffer, 0, k3);
					if ((w < width) && (j3 == i2 - 1))
					{
						seg = 1;
					}
				} while ((w < width) && (j3 < i2));

				// Each measured line moves the start up by half a line height, so the block
				// centres on verticalCenter. The wrap state is then reset for the drawing pass.
				lineY -= lineHeights[0]/2;
				if ((seg == 0) && (j5 > 0) && ((k3 - j5) > 0))
				{
					j3 -= k3 - j5;
					if (arrayOfByte[j3] == 32)
					{
						j3++;
					}
				}
			}
			j3 = 0;
			l3 = 0;
			lastLine = 0;
			i4 = _currentLine == 0 ? 1 : 0;
			seg = 0;
			y = lineY;
		}
		while (j3 < i2)
		{
			int k5 = 0;
			k3 = 0;
			do
			{
				if ((arrayOfByte[j3] == 32) || (arrayOfByte[j3] == 10)
						|| (arrayOfByte[j3] == 45) || (j3 == i2 - 1))
				{
					k5 = k3;
				}
				byteBuffer[k3] = arrayOfByte[j3];
				j3++;
				k3++;
				w = measureWidth(byteBuffer, 0, k3);
				if ((w < width) && (j3 == i2 - 1))
				{
					seg = 1;
				}
			} while ((w < width) && (j3 < i2));

			// Lines before currentLine are measured but not drawn. i4 turns on when the line count
			// reaches currentLine.
			if (i4 != 0)
			{
				// MIDP anchors: 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
				if (align == 20)
				{
					drawText(g, byteBuffer, 0, k5 + 1, x, lineY, 20);
				}
				else
				{
					if (align == 24)
					{
						drawText(g, byteBuffer, 0, k5 + 1, x + width, lineY, 24);
					}
					else
					{
						drawText(g, byteBuffer, 0, k5 + 1, x + width / 2, lineY,
								17);
					}
				}
			}
			// On overflow, the read position is rewound to the last break, and a space there is
			// skipped so that it does not start the next line.
			if ((seg == 0) && (k5 > 0) && ((k3 - k5) > 0))
			{
				j3 -= k3 - k5;
				if (arrayOfByte[j3] == 32)
				{
					j3++;
				}
			}
			if (i4 != 0)
			{
				lineY += lineHeights[0];
				// Drawing stops once the next line would cross the box bottom. lastLine remembers
				// where.
				if (lineY + lineHeights[0] >= y + boxHeight)
				{
					i4 = 0;
					lastLine = l3 + 1;
				}
			}
			if (++l3 == _currentLine)
			{
				i4 = 1;
			}
		}
		if (lastLine == 0)
		{
			lastLine = l3;
		}
		// For example, 10 lines with currentLine 0 and lastLine 4 give 11 - 4 = 7. A value of 1 or
		// less means everything fits and paging is off.
		pageCount = l3 + 1 - (lastLine - currentLine);
		if (pageCount <= 1)
		{
			hasPages = pageCount = 0;
		}
		else
		{
			hasPages = 1;
		}
		if (drawBox)
		{
			// The box is filled over the text drawn above, so the text is drawn again inside it,
			// inset by 2 px with no centring.
			g.setClip(0, 0, 176, 220);
			g.setColor(0);
			g.fillRoundRect(x - 2, y - 3, width + 4, lineY - y + 6 + lineHeights[0] / 2,
					5, 5);
			g.setColor(4386);
			g.fillRoundRect(x, y + 2 - 3, width,
					lineY - y - 4 + 6 + lineHeights[0] / 2, 5, 5);
			GameEngine.drawWrappedText(g, text, x + 2, y + 2, width,
					boxHeight, false, align, 0);
		}
	}

	private static void loadTextBlock(byte[] data, int index)
	{
		switch (index)
		{
		// Case -1 allocates the arrays that cases 0, 1 and 2 fill, so it must run first.
		case -1:
			labelNames = new String[3][];
			descriptions = new String[3][];
			break;
		case 2:
			labelNames[2] = new String[1];
			labelNames[2][0] = new String("Go");
			break;
		case 0:
		case 1:
			if (data != null)
			{

				byte[] first = new byte[0x10];
				byte count = (byte) (data[17]);
				labelNames[index] = new String[count];
				descriptions[index] = new String[count];
				int p = 0;
				while (p < 0x10)
				{
					if (data[p + 0x1] == 0)
					{
						break;
					}
					p++;
				}
				for (int i = 0; i < count; i++)
				{
					// Records are 0x168 = 360 bytes apart, starting at 0x2a. Record 2 starts at 42
					// + 720 = 762. Its label is 16 bytes at the record start; its description is 3
					// bytes at +0x1b.
					int offset = 0x2a + i * 0x168;
					labelNames[index][i] = decodeString(data, offset + 0x0, 0x10);
					descriptions[index][i] = decodeString(data, offset + 0x1b, 3);

				}
				byte stemp4[] = null;
				System.gc();
				try
				{
					images[index] = null;
					System.gc();
					// Image block offset: 0x18 + 6*data[19] + (30 + 22*data[18]) * data[17]. For
					// example, data[19]=2, data[18]=1 and data[17]=4 give 24 + 12 + 52*4 = 244. A
					// 4-byte length precedes the image bytes.
					int offset = 0x18 + 6 * data[19] + (30 + 0x16 * data[18]) * data[17];

					int i3 = offset;
					// Big-endian 32-bit length. Each byte is masked with 0xff so that negative
					// bytes do not sign-extend into the higher bits.
					int j3 = ((int) (data[i3]) & 0xff) << 24 | ((int) (data[i3 + 1])
							& 0xff) << 16 | ((int) (data[i3 + 2]) & 0xff) << 8
							| ((int) (data[i3 + 3]) & 0xff);
					images[index] = Image.createImage(data, offset + 4, j3);
				}
				catch (Exception exception)
				{
					// A bad or truncated image leaves this slot null. The labels decoded above are
					// kept.
					images[index] = null;
				}
			}
			else
			{
				labelNames[index] = null;
			}
			break;
		}
	}

	private static void initCompetition()
	{
		int found = 0;
		switch (mode2)
		{
		case 3:
			for (byte i = 0; i < 96; i++)
			{
				cellValues[i] = -1;
			}
			for (byte i = 0; i < boardHeight; i++)
			{
				for (byte j = 0; j < 6; j++)
				{
					matchStats[i][j] = 0;
				}
			}
			currentRow = 0;
			break;
		case 5:
			int size = boardHeight < 16 ? 16 : boardHeight;
			for (byte i = 0; i < size; i++)
			{
				scratchBuffer[i] = -1;
			}
			for (byte i = 0; i < 16; i += 2)
			{
				if (i < 8)
				{
					flags2[i] = (byte) offsetTable[boardHeight - (i << 1)];
					keyStates[i] = -1;
					flags2[i + 1] = (byte) offsetTable[boardHeight - ((i << 1) + 3)];
					keyStates[i + 1] = -1;
				}
				else
				{
					flags2[i] = (byte) offsetTable[boardHeight - (((i - 8) << 1) + 2)];
					keyStates[i] = -1;
					flags2[i + 1] = (byte) offsetTable[boardHeight - (((i - 8) << 1) + 1)];
					keyStates[i + 1] = -1;
				}
				// If emptyMarker is in the first 16 entries, the bracket starts at round 0.
				// Otherwise bitShift starts at 4.
				if (flags2[i] == emptyMarker || flags2[i + 1] == emptyMarker)
				{
					found = 1;
				}
			}
			if (found == 0)
			{
				nibbleA = 17;
				bitShift = 4;
				currentRow = 0;
			}
			else
			{
				nibbleA = 9;
				bitShift = 0;
			}
			// Entries 16..35 are reserved for later rounds and start empty.
			for (byte i = 16; i < 36; i++)
			{
				flags2[i] = -1;
				keyStates[i] = -1;
			}
			break;
		}
		prepareBoard();
		finishSetup();
	}

	private static int isSlotFree()
	{

		int i = 0;
		for (int i1 = 0; i1 < bitShift; i1++)
		{
			i += 16 >> i1;
		}
		// Slots scanned per round. At bitShift 3 this is 4+2+2 = 6 slots from 28. Past 3 it is 3
		// slots from start+2, e.g. 32..34 at bitShift 4. Returns 0 while emptyMarker is still in
		// those slots.
		int i2 = (byte) ((16 >> bitShift) + 2);
		if (bitShift == 3)
		{
			i2 += 2;
		}
		else if (bitShift > 3)
		{
			i2 = 3;
			i += 2;
		}
		for (int l = 0; l < i2; l++)
		{
			if (flags2[i + l] == emptyMarker)
			{
				return 0;
			}
		}
		return 1;
	}

	private static int checkWin()
	{
		switch (mode2)
		{
		case 3:
			int i = 1;
			sortByRank();
			// No bound: emptyMarker must appear in the ranking, or the scan runs off the table. i
			// ends at the first such 1-based position.
			for (; bitPermutation[offsetTable[i]] != emptyMarker; i++)
			{
			}
			// For example, with boardHeight 8 and the marker at position 3, rankCounts must exceed
			// 5.
			if ((int) rankCounts[currentTeam] > boardHeight - i)
			{
				return 1;
			}
			break;
		case 5:
			if (bitShift == 5)
			{
				return (1 > 2 ? scores[0] > scores[1] ? 1 : 2
						: scores[0] > scores[1] ? 1 : 2) == 1 ? 1 : -1;
			}
			break;
		}

		return -1;
	}

	private static void sortByRank()
	{
		short[][] i5 = matchStats;
		int[] j5 = offsetTable;
		int[] k5 = new int[boardHeight + 1];
		for (int l5 = 0; l5 < boardHeight; l5++)
		{
			// offsetTable and k5 are used from index 1; index 0 is left out of the loop. That is
			// why boardHeight + 1 is passed to sortByKey.
			j5[l5 + 1] = (int) (l5 & 0xff);
			k5[l5 + 1] = 0;
			for (int i6 = 0; i6 < 3; i6++)
			{
				// cellValues holds -1 for an unplayed match, so the +1 makes it count as 0. Rows
				// are 32 apart, one per round.
				k5[l5 + 1] += (int) (cellValues[l5 + i6 * 32] + 1);
			}

		}
		GameCanvas.sortByKey(boardHeight + 1, k5, j5);
		for (int j6 = 0; j6 < boardHeight; j6++)
		{
			k5[j6 + 1] = (int) (i5[j5[j6 + 1]][4] & 0xff);
		}

		// Second pass keys on points (column 4). If sortByKey keeps the order of equal keys, the
		// goal total from the first pass only decides ties on points.
		GameCanvas.sortByKey(boardHeight + 1, k5, j5);
		byte stemp11[] = null;
		System.gc();
	}

	private static void prepareBoard()
	{
		switch (mode2)
		{
		case 3:
			byte[] pair = new byte[2];
			for (byte k = 0; k < 3; k++)
			{
				for (byte l = 0; l < boardHeight; l++)
				{
					scratchBuffer[l] = -1;
				}
				// Within each block of four slots, the three rounds pair every slot with every
				// other exactly once. For slots 0..3: round 0 is 0-1, 2-3; round 1 is 0-2, 3-1;
				// round 2 is 3-0, 1-2.
				for (byte i1 = 0; i1 < boardHeight >> 1; i1++)
				{
					switch (k)
					{
					case 0:
						byte sb = i1;
						pair[0] = (byte) (sb << 1);
						pair[1] = (byte) ((sb << 1) + 1);
						break;
					case 1:
						sb = i1;
						if ((sb & 1) == 0)
						{
							pair[0] = (byte) (sb << 1);
							pair[1] = (byte) ((sb << 1) + 2);
						}
						else
						{
							pair[0] = (byte) (sb << 1 | 1);
							pair[1] = (byte) ((sb << 1) - 1);
						}
						break;
					case 2:
						sb = i1;
						if ((sb & 1) == 0)
						{
							pair[0] = (byte) ((sb << 1) + 3);
							pair[1] = (byte) (sb << 1);
						}
						else
						{
							pair[0] = (byte) ((sb << 1) - 1);
							pair[1] = (byte) (sb << 1);
						}
					}
					groupFixtures[k][i1 << 1] = bitPermutation[pair[0]];
					groupFixtures[k][(i1 << 1) + 1] = bitPermutation[pair[1]];
				}
			}

			sortByRank();
			break;
		case 5:
			byte b = 0;
			byte i;
			for (i = 0; i < bitShift; i++)
			{
				b += 16 >> i;
			}
			if (bitShift == 3)
			{
				i = (byte) ((16 >> bitShift) + 2);
			}
			else if (bitShift <= 3)
			{
				i = (byte) (16 >> bitShift);
			}
			altState = false;
			for (byte i2 = 0; i2 < i; i2++)
			{
				boardCells[i2] = flags2[b + i2];
				if ( (int) boardCells[i2] == emptyMarker)
				{
					if ( (int) bitShift == 3 && i2 > 1)
					{
						altState = true;
					}
					if ( (int) bitShift <= 3 )
					{
						GameCanvas.matchSetting = substitutionTable[48 + (b >> 1) + ( (i2 >> 1))];
					}
				}
			}
		}
		byte ba1[] = null;
	}



	/**
	 * shotType 0 is a draw (1 point each), 1 is a left win and 2 is a right win (3 points to the
	 * winner). Columns: 0 played, 1 won, 2 drawn, 3 lost, 4 points.
	 */
	public static void recordResult(byte shotType, byte leftIndex,
			byte rightIndex)
	{
		switch (shotType)
		{
		case 0:
			matchStats[leftIndex][2]++;
			matchStats[leftIndex][4]++;

			matchStats[rightIndex][2]++;
			matchStats[rightIndex][4]++;
			break;
		case 1:
			matchStats[leftIndex][1]++;
			matchStats[leftIndex][4] += 3;

			matchStats[rightIndex][3]++;
			matchStats[rightIndex][4] += 0;
			break;
		case 2:
			matchStats[leftIndex][3]++;
			matchStats[leftIndex][4] += 0;

			matchStats[rightIndex][1]++;
			matchStats[rightIndex][4] += 3;
			break;
		}
		matchStats[leftIndex][0]++;
		matchStats[rightIndex][0]++;
	}

	public static int playTurn()
	{
		switch (mode2)
		{
		case 3:
			for (int i = 0; i < boardHeight / 2; i++)
			{
				byte b = groupFixtures[currentRow][i << 1];
				byte b2 = groupFixtures[currentRow][(i << 1) + 1];
				byte b3;
				recordResult(b3 = judgeMove(b, b2), b, b2);
				if (b == emptyMarker || b2 == emptyMarker)
				{
					cellValues[b + 32 * currentRow] = (byte) (GameCanvas.resultBytes[0]);
					cellValues[b2 + 32 * currentRow] = (byte) (GameCanvas.resultBytes[1]);
				}
				else if (b3 == 0)
				{

					// A draw gives both sides the same score, 1..5.
					cellValues[b + 32 * currentRow] = (byte) ((GameCanvas.nextRandom() & 0xff) % 5 + 1);
					cellValues[b2 + 32 * currentRow] = cellValues[b + 32 * currentRow];
				}
				else if (b3 == 1)
				{
					cellValues[b + 32 * currentRow] = (byte) ((GameCanvas.nextRandom() & 0xff) % 5 + 1);
					// The loser's score is winner - (rand % winner), which lies in 1..winner. An
					// equal value is decremented, so the loser always ends below the winner. For
					// example, winner 3 with rand%3 = 0 gives 3, which becomes 2.
					cellValues[b2 + 32
							* currentRow] = (byte) (cellValues[b + 32 * currentRow] - (GameCanvas.nextRandom() & 0xff)
							% cellValues[b + 32 * currentRow]);
					if (cellValues[b2 + 32 * currentRow] == cellValues[b + 32 * currentRow])
					{
						cellValues[b2 + 32 * currentRow]--;
					}
				}
				else
				{
					cellValues[b2 + 32 * currentRow] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					cellValues[b + 32
							* currentRow] = (byte) (cellValues[b2 + 32 * currentRow] - (GameCanvas.nextRandom() & 0xff)
							% cellValues[b2 + 32 * currentRow]);
					if (cellValues[b + 32 * currentRow] == cellValues[b2 + 32 * currentRow])
					{
						cellValues[b + 32 * currentRow]--;
					}
				}
			}

			sortByRank();
			currentRow++;
			// After cellCount rounds, the league ends and 1 is returned.
			if (currentRow >= cellCount)
			{
				if (checkWin() > 0)
				{
					nibbleA = 15;
				}
				else
				{
					nibbleA = 17;
				}
				blinkTimer = 18;
				finished = true;
				return 1;
			}
			break;

		case 5:
			// Round r of the bracket starts at the sum of 16>>k for k < r: offsets 0, 16, 24, 28.
			// usedLen is where the next round begins.
			int usedLen = 0;
			int offset = 0;
			for (int i = 0; i < bitShift + 1; i++)
			{
				usedLen += 16 >> i;
				if (i < bitShift)
				{
					offset += 16 >> i;
				}
			}
			int n1 = 16 >> bitShift;
			if (bitShift == 3)
			{
				n1 += 2;
			}
			for (int pos = 0; pos < n1; pos += 2)
			{
				byte b = judgeMove((byte) (boardCells[pos]),
						(byte) (boardCells[pos + 1]));
				if ( (int) boardCells[pos] == emptyMarker || (int) boardCells[pos + 1] == emptyMarker)
				{
					keyStates[offset + pos] = (byte) (GameCanvas.resultBytes[0]);
					keyStates[offset + pos + 1] = (byte) (GameCanvas.resultBytes[1]);
				}
				else if ( (int) b == 0 || (int) b == 1)
				{
					keyStates[offset + pos] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					keyStates[offset + pos + 1] = (byte) (keyStates[offset
							+ pos] - (GameCanvas.nextRandom() & 0xff)
							% keyStates[offset + pos]);
					if ( (int) keyStates[offset + pos + 1] == (int) keyStates[offset + pos])
					{
						keyStates[offset + pos + 1]--;
					}
				}
				else
				{
					keyStates[offset + pos + 1] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					keyStates[offset + pos] = (byte) (keyStates[offset + pos + 1] - (GameCanvas.nextRandom() & 0xff)
							% keyStates[offset + pos + 1]);
					if ((int) keyStates[offset + pos] == (int) keyStates[offset + pos + 1])
					{
						keyStates[offset + pos]--;
					}
				}
				// Rounds 0 and 1 write only winners, at half the slot index. Round 2 writes
				// winners at usedLen+pos/2 and losers two slots later. Round 3 writes winner and
				// loser side by side from usedLen+pos+2. flags2 must hold at least 36 entries.
				if (bitShift < 2)
				{
					flags2[usedLen + (pos >> 1)] = ((int) b == 0 || (int) b == 1) ? boardCells[pos]
							: boardCells[pos + 1];
				}
				else if (bitShift == 2)
				{
					flags2[usedLen + (pos >> 1)] = ((int) b == 0 || (int) b == 1) ? boardCells[pos]
							: boardCells[pos + 1];
					flags2[usedLen + (pos >> 1) + 2] = ((int) b == 0 || (int) b == 1) ? boardCells[pos + 1]
							: boardCells[pos];

				}
				else
				{
					flags2[usedLen + pos + 2] = ((int) b == 0 || (int) b == 1) ? boardCells[pos]
							: boardCells[pos + 1];
					flags2[usedLen + pos + 3] = ((int) b == 0 || (int) b == 1) ? boardCells[pos + 1]
							: boardCells[pos];

				}
			}
			bitShift++;
			if (checkWin() > 0)
			{
				currentRow = 0;
				bitShift = 0;
				blinkTimer = 15;
				pageIndex = 0;
				return 1;
			}
			// The emptyMarker team is no longer among the slots of the current round. nibbleA
			// records the round index just played.
			if (isSlotFree() > 0)
			{

				nibbleA = (byte) (bitShift - 1);
				bitShift = 0;
				blinkTimer = 17;
				pageIndex = 0;
				return 1;
			}
			prepareBoard();
			break;
		}

		return 0;
	}

	private static byte judgeMove(byte shotLeft, byte shotRight)
	{
		byte b = -1;
		switch (mode2)
		{
		case 3:
			if (shotLeft == emptyMarker || shotRight == emptyMarker)
			{
				// The emptyMarker side's result is taken from GameCanvas.resultBytes rather than
				// drawn at random.
				if (GameCanvas.resultBytes[0] == GameCanvas.resultBytes[1])
				{
					return (byte) 0;
				}
				b = (GameCanvas.resultBytes[0] > GameCanvas.resultBytes[1] ? (byte) (1)
						: (byte) (2));
			}
			else
			{
				b = (byte) ((GameCanvas.nextRandom() & 0xff) % 3);
			}
			break;
		case 5:
			// An index of boardHeight or more is a bye, and the other side advances without a
			// match.
			if (shotLeft >= boardHeight)
			{
				return (byte) 2;
			}
			if (shotRight >= boardHeight)
			{
				return (byte) 1;
			}
			if (shotLeft == emptyMarker || shotRight == emptyMarker)
			{
				b = ((int) (GameCanvas.resultBytes[0]) > (int) (GameCanvas.resultBytes[1])) ? (byte) (1)
						: (byte) (2);
			}
			else
			{

				b = (evaluateSide((int) shotLeft, (int) shotRight) == (int) shotLeft) ? (byte) (1)
						: (byte) (2);
			}
			break;
		}


		return b;
	}

	// runs a simulated match; the returned winner is the higher team index
	private static int evaluateSide(int i, int k)
	{
		int[] rank = new int[2];
		int[][] bImage;

		rank[0] = 0;
		rank[1] = 0;
		bImage = new int[2][5];

		// Level records start after a header of 0x18 + 6*levelBytes[19] bytes and are 360 bytes
		// each. Their five attribute bytes sit at +22..+26.
		int a1 = 0x18 + 6 * levelBytes[19];
		int a2 = a1 + 360 * i + 22;
		int a3 = a1 + 360 * i + 22;
		for (int i2 = 0; i2 < 5; i2++)
		{
			bImage[0][i2] = (int) levelBytes[a2 + i2];
			bImage[1][i2] = (int) levelBytes[a3 + i2];
		}
		// The simulation runs 7..14 steps.
		int offset = 7 + (GameCanvas.nextRandom() & 7);
		for (int j3 = 0; j3 < 2; j3++)
		{
			int i4 = j3;
			int j4 = 2;
			for (int k4 = 0; k4 < offset; k4++)
			{
				if (bImage[i4][j4] + ((GameCanvas.nextRandom() >> 7) & 7) + 2 >= bImage[i4 ^ 1][4 - j4]
						+ (GameCanvas.nextRandom() & 7))
				{
					if (++j4 == 5)
					{
						if ((GameCanvas.nextRandom() >> 9 & 0xff) > 64)
						{
							rank[j3]++;
							j4 = 2;
						}
						else
						{
							j4 = 1;
						}
						i4 ^= 1;
					}
				}
				else
				{
					i4 ^= 1;
					j4 = 4 - j4;
					if (j4 <= 0)
					{
						j4 = 1;
					}
				}
			}

		}
		if (rank[0] == rank[1])
		{
			if (rank[0] + ((GameCanvas.nextRandom() >> 7) & 7) > rank[1]
					+ (GameCanvas.nextRandom() & 7))
			{
				rank[0]++;
			}
			else
			{
				rank[1]++;
			}
		}
		bImage = null;

		System.gc();
		return i > k ? i : k;
	}

}
