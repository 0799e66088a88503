import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class GameEngine {

	private static GameCanvas game;

	public static boolean dirty;

	/**
	 * menuFileNames, localeSuffixes, localeCodes and menuFileSizes are parallel arrays. Their
	 * order matches the indices returned by parseLanguage.
	 */
	public static String[] menuFileNames = new String[] { "menu_en.bin", "menu_fr.bin", "menu_de.bin", "menu_it.bin", "menu_es.bin" };
	public static String[] localeSuffixes = new String[] { "_en", "_fr", "_de", "_it", "_es" };
	public static String[] localeCodes = new String[] { "EN", "FR", "DE", "IT", "ES" };
	public static int[] menuFileSizes = new int[] { 12408, 13400, 13000, 12952, 13792 };
	public static int fontVariant;
	public static Image[] fontImages;
	public static byte[] fontData;
	public static byte[] barEndData, barEndPalette;
	public static Image backgroundImage3, backgroundImage2, backgroundImage;
	private static Image arrowsImage;
	public static Image[] iconImages;
	public static Image panelImage;
	private static int[] savedState;
	public static byte[] frameData;
	private static byte[] arrowsData;
	public static byte[] archiveData;
	private static int[] lineLengths;
	private static byte[] digitBuffer, digitBuffer2;
	private static byte[] labelBytes;
	private static byte[] userPalette;
	public static char[] charBuffer;
	private static byte[] byteBuffer;
	public static byte[] buffer;
	private static byte[] keyMaps = new byte[] {
		65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, 0, 69, 1, 69, 0,
		69, 2, 69, 4, 73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 78, 3, 79, 1, 79, 0,
		79, 2, 79, 3, 79, 4, 0, 0, 79, 0, 85, 1, 85, 0, 85, 2, 85, 4, 0, 0, 0,
		0, 0, 0, 97, 1, 97, 0, 97, 2, 97, 3, 97, 4, 0, 0, 0, 0, 0, 0, 101, 1,
		101, 0, 101, 2, 101, 4, 105, 1, 105, 0, 105, 2, 105, 4, 0, 0, 110, 3,
		111, 1, 111, 0, 111, 2, 111, 3, 111, 4, 0, 0, 111, 0, 117, 1, 117, 0,
		117, 2, 117, 4
	};
	public static boolean enabled = true;
	private static boolean busy;
	private static byte[] directionDeltas = new byte[] { 7, 0, 1, 6, -1, 2, 5, 4, 3 };
	public static Font[] fonts;
	private static int maxLineWidth;
	private static int[] turnOrder = new int[] { 1, 6, 4, 3, 2, 7, 0, 5 };
	private static short[] lineOffsets;
	private static int[] lineHeights;
	private static int[] columnOffsets;
	private static byte[] menuIconsPng;
	private static int blinkTimer;
	private static String keyString = "xxx8txxxxxxxxxxxxxxxxx88x88x88x88x88x88x88";
	private static int currentScreen;
	private static String layoutMaskB = "xxxxxxxxxxxx8";
	private static int scrollOffset2;
	private static String helpText = "xxxxxxxxxxxxx88x";
	private static String layoutMaskD = "xxxx";
	private static int frameTicks;
	private static int pageCount;
	private static int scrollOffset;
	private static int pageIndex;
	private static int activeSlot;
	public static int scoreOffset = 0;
	public static int bonusOffset = 0;
	private static int selectedRow;
	private static int rowCount;
	private static int itemOffset;
	private static int lineHeight;

	private static int hoverIndex;
	private static int actionRow;
	private static int footerOffset;
	private static int tempValue;
	private static boolean finished;
	private static int itemCount;
	private static int itemsOffset;
	private static int lineStart;
	private static boolean canScrollUp;
	private static boolean canScrollDown;
	private static String layoutMaskC = "x0xxx0xxxxxxxxxxxxxxx0xxxx0xxx0xxx0xxx0xx";
	private static String columnMaskB = "x0xxxxxxxxxxxxxxx0xxxxx";
	public static int drawX;
	public static int drawY;
	private static int lastResult;
	private static int currentLine;
	private static byte gridCol;
	private static byte blinkCount;
	private static boolean dirty2;
	public static byte[][] boardCells;
	public static byte[][] cellTable;
	public static byte[][] keyTable;
	public static byte[][] keyFrames;
	public static byte[] levelBytes;
	public static int langIndex;
	private static byte[] cellValues;
	private static byte[] flags2;
	private static byte[] keyStates;
	private static byte[] indexBytes;
	private static byte bitShift;
	private static boolean altState;
	private static byte nibbleA;
	private static byte currentRow;
	private static byte flagG;
	private static byte flagN;
	private static int bitPosition;
	private static int bitLimit;
	private static byte[] board;
	private static byte[] permutation;
	private static byte[] permutationB;
	private static byte[] boardAlt;
	private static byte flagByte;
	private static boolean exitRequested;
	private static byte[] bitPermutation = new byte[] {
		10, 4, 20, 7, 8, 19, 28, 25, 1, 14, 23, 18, 17, 12, 0, 21,
		13, 11, 31, 6, 3, 5, 2, 15, 9, 26, 16, 27, 24, 30, 29, 22
	};

	private static byte[] pairIndexTable = new byte[] {
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10,
		10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18,
		18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25, 26,
		26, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31
	};
	private static int rowCount2;
	private static byte[][] permutationTables = new byte[][] {
		{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
		20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31
	},
		{
			10, 8, 0, 22, 1, 2, 3, 4, 14, 5, 7, 24, 31, 9, 11, 12, 13, 15, 17,
			19, 18, 20, 21, 16, 6, 23, 25, 26, 27, 28, 29, 30
		},
		{
			0, 1, 2, 3, 4, 10, 7, 14, 8, 9, 11, 12, 13, 15, 5, 17, 18, 19, 20,
			21, 16, 22, 25, 26, 23, 24, 27, 28, 6, 29, 30, 31
		},
		{
			0, 22, 1, 2, 3, 16, 14, 4, 5, 7, 9, 10, 11, 15, 8, 12, 13, 17, 18,
			19, 20, 21, 6, 23, 24, 31, 25, 26, 27, 28, 29, 30
		},
		{
			10, 0, 22, 1, 2, 3, 14, 4, 5, 7, 31, 24, 9, 11, 8, 12, 13, 15, 17,
			18, 19, 20, 21, 16, 6, 23, 25, 26, 27, 28, 29, 30
		},
	};

	private static byte[] substitutionTable = new byte[] {
		9, 3, 2, 1, 4, 8, 10, 7, 5, 3, 0, 6, 11, 2, 8, 9, 1, 4, 10, 0, 3, 11,
		5, 2, 6, 7, 9, 10, 8, 1, 11, 4, 0, 5, 7, 6, 2, 9, 3, 8, 4, 10, 1, 11,
		7, 5, 6, 0, 9, 8, 11, 10, 6, 7, 1, 5, 0, 4, 3, 2, 1, 9, 0, 11
	};

	private static int[] digitCodesHigh = new int[] { 57, 56, 55, 54, 53, 52, 51, 50, 49, 48 };

	private static int[] codeOffsets = new int[] { 47, 46, 45, 44, 43, 42, 41, 40, 39, 38 };
	private static int lineIndex;
	private static int frameCounter;
	private static int fillState;
	private static int cursorZ;
	private static int levelSpeed;
	public static int mode2;

	public static int settingA;
	public static int difficulty2;
	public static int currentTeam;

	public static int difficulty;

	public static boolean loadPending;
	private static int itemsRemaining;
	private static int cellCount;
	private static int menuHeight;
	private static int menuColumns;
	private static int boardHeight;
	private static int maxRows;
	private static byte[] rankCounts;
	private static byte[] rowSources;
	public static int selectionIndex;
	public static int resultCode;
	public static int menuSelection;
	private static byte[] keyOrder;

	public static int[] scores;
	private static byte[] lockedSlots;
	public static byte[] slotData;
	private static byte[] scratchBuffer;
	private static byte[][] groupFixtures;

	private static short[][] shorts32x6;

	private static Image[] buttonImages;
	private static byte[] cellData;
	private static byte[] selectionData;
	private static Image[] bgImages;
	private static byte[] textBytes;
	private static String[][] labelNames;
	private static String[][] descriptions;
	private static int[] offsetTable;

	private static int[] palette = new int[] {
		6719539, 10048768, 10048768, 10048768, 7807522, 7807522, 7807522,
		2254455, 2254455, 2254455, 5583735
	};

	private static int[] colorTable = new int[] {
		11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685,
		10983045, 10983045, 10983045, 8763030
	};

	private static int[][] layoutSpecs = new int[][] {
		new int[] { 4, 4, 1, 2, 8, 4, -1 },
		new int[] { 4, 4, 4, 4, 8, 4, -1 },
		new int[] { 1, 1, 1, 1, 2, 4, -1 },
		new int[] { 2, 2, 2, 2, 1, 8, -1 },
		new int[] { 8, 8, 8, 8, 4, 2, -1 },
		new int[] { 1, 2, 4, 8, 1, 2, 8, 4, -1 }
	};

	private static int[] matchCounters = new int[6];

	public static boolean[] menuFlags = new boolean[] { false, false, false, false, false, false };
	public static boolean allowed = false;

	public static int animationFrames;
	private static String[] hintLabels;
	private static String[] titleLabels;
	private static Image[] images;
	public static byte[] fontPalette;


	public GameEngine(GameCanvas gc) {

		String status;

		System.gc();


		game = gc;

		System.gc();

		groupFixtures = new byte[3][3 * 10 + 2];

		shorts32x6 = new short[32][6];

		offsetTable = new int[33];

		scores = new int[14];

		slotData = new byte[16];
		keyOrder = new byte[3];

		this.boardCells = new byte[22][8 * 2 + 1];
		cellTable = new byte[10][12 * 2 + 1];
		keyTable = new byte[2][4];
		keyFrames = new byte[4][12 * 2 + 1];
		columnOffsets = new int[10];
		savedState = new int[6];
		flags2 = new byte[36];
		keyStates = new byte[36];
		cellValues = new byte[12 * 8];
		indexBytes = new byte[16];
		permutation = new byte[16];
		permutationB = new byte[16];
		boardAlt = new byte[16];

		rankCounts = new byte[3];
		rowSources = new byte[3];
		images = new Image[3];
		maxRows = 32;

		charBuffer = new char[300];
		this.byteBuffer = new byte[300];
		System.gc();

		fonts = new Font[3];
		lineHeights = new int[3];

		fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

		System.gc();

		this.settingA = 1;
		status = GameCanvas.midlet.getAppProperty("Sound-Default");
		// Accepts only On/ON or Off/OFF; any other value keeps sound on.
		if (status != null) {
			if (status.equals("On") || status.equals("ON"))
				this.settingA = 1;
			else if (status.equals("Off") || status.equals("OFF"))
				this.settingA = 0;
		}

		this.difficulty2 = 0;
		this.levelSpeed = 1;
		this.langIndex = 0;;
		this.finished = false;
		this.difficulty = -1;
		this.loadPending = false;


		// All three tables start as the identity mapping 0..15.
		for (int i = 0; i < 16; i++) {
			permutation[i] = (byte) i;
			permutationB[i] = (byte) i;
			boardAlt[i] = (byte) i;
		}

		// Only the first 32 of the 36 key states start at -1; the last four stay 0.
		for (int i = 0; i < 32; i++) {
			keyStates[i] = -1;
		}

		for (int i = 0; i < 8 * 12; i++) {
			cellValues[i] = -1;
		}

		this.game.cameraLimitIndex = 1;
		System.gc();

		this.loadGameData();
		System.gc();

		this.game.sound.setEnabled(this.settingA == 1);
		System.gc();
	}

	private static byte[] toBytes(String string) {
		byte[] bytes = new byte[string.length()];
		for (int i = 0; i < string.length(); ++i)
			bytes[i] = (byte) ((string.charAt(i)) & 0xff);
		return bytes;
	}

	/**
	 * length must not exceed the 300-char buffer. Bytes are sign-extended, so only values 0–127
	 * come back as the same character.
	 */
	private static String decodeString(byte[] buffer, int start, int length) {
		for (int i = 0; i < length; i++) {
			charBuffer[i] = (char) buffer[start + i];
		}
		return new String(charBuffer, 0, length);
	}

	/**
	 * A null code returns the current value without touching the flags. An unrecognised code still
	 * sets dirty and loadPending.
	 */
	public static int parseLanguage(String code) {
		if (code == null)
			return difficulty;
		dirty = true;
		loadPending = true;
		if (code.equals("en") || code.equals("EN"))
			return 0;
		if (code.equals("fr") || code.equals("FR"))
			return 1;
		if (code.equals("de") || code.equals("DE"))
			return 2;
		if (code.equals("it") || code.equals("IT"))
			return 3;
		if (code.equals("es") || code.equals("ES"))
			return 4;
		return difficulty;
	}

	// Copies the translated header and the 32 translated entries of one language into the resource data
	private static void loadTranslation(byte[] out, int setIndex) {

		// With no target buffer the call does nothing and reads no file.
		if (out == null)
			return;

		try {

			byte[] ld = game.loadBytes("/international_translations", 3120);

			int languageCount = 5;
			// The file opens with one 16-byte header per language (5 × 16 = 80 bytes), and this
			// copies the chosen one into out[1..16].
			System.arraycopy(ld, 16 * setIndex, out, 1, 16);

			int offset = 42;
			// Entries follow the headers as 19-byte records interleaved by language. Entry i of
			// set s starts at 80 + 19*s + 95*i; for s = 2 and i = 1 that is 80 + 38 + 95 = 213.
			// The last record ends at byte 3120, the size passed to loadBytes.
			int translationOffset = 16 * languageCount + 19 * setIndex;
			for (int i = 0; i < 32; i++) {
				// Each output entry is 360 bytes long, starting at offset 42. The 16-byte name
				// goes at +0 and the trailing 3 bytes go at +27.
				System.arraycopy(ld, translationOffset, out, offset, 16);

				System.arraycopy(ld, translationOffset + 16, out, offset + 27, 3);
				offset += 360;
				translationOffset += 19 * languageCount;
			}

		} catch (Exception e) {
			System.out.println("caught exception at line 14955   " + e);
		}

	}

	public static void loadMenu(int language) {

		int offset, index, offsetObjects;

		levelBytes = null;
		scratchBuffer = null;

		System.gc();

		loadTextBlock(null, -1);
		loadTextBlock(null, 2);

		try {
			byte[] temp;


			temp = null;
			temp = loadResourceBytes(0);
			// Index 0 is the untranslated base set, so only other sets are patched.
			if (difficulty > 0)
				loadTranslation(temp, difficulty);
			loadTextBlock(temp, 0);

			temp = null;

			levelBytes = loadResourceBytes(language);
			if (difficulty > 0 && language == 0)
				loadTranslation(temp, difficulty);

			if (levelBytes == null)
				return;

			index = 24;

			offsetObjects = 16;

			boardHeight = levelBytes[offsetObjects+1]&0xFF;
			// Only mode 3 takes its row limit from the level data; otherwise it stays at the 32
			// set in the constructor.
			if (mode2 == 3)
				maxRows = boardHeight;

			cellCount = levelBytes[index+2]&0xFF;
			menuHeight = levelBytes[index+4]&0xFF;
			menuColumns = levelBytes[index+3]&0xFF;
			System.gc();

			offset = 24;
			try {
				// rowSources and rankCounts hold 3 entries. A larger count from the data ends the
				// loop through the catch below, keeping the entries already read.
				for (int i = 0; i < levelBytes[offsetObjects+3]; i++) {

					rowSources[i] = (byte) (levelBytes[offset + 1]&0xFF);
					// Codes 100–127 count rows up from the bottom. For example, with boardHeight
					// 20, code 103 gives row 17. The array holds bytes, so stored values above 127
					// read back negative and skip this branch.
					if (rowSources[i] >= 100)
						rowSources[i] = (byte) (boardHeight - (rowSources[i] - 100));
					rankCounts[i] = (byte) (levelBytes[offset + 5]&0xFF);
					// Codes 100, 101 and 102 map to the rows left below the menu, the column count
					// and 1. Any other code of 100 or more keeps its value minus 100.
					if (rankCounts[i] >= 100) {
						rankCounts[i] -= 100;
						switch (rankCounts[i]) {
							case 0:
								rankCounts[i] = (byte) (boardHeight - menuHeight);
								break;
							case 1:
								rankCounts[i] = (byte)menuColumns;
								break;
							case 2:
								rankCounts[i] = 1;
								break;
						}
					}
					offset += 6;
				}

			} catch (Exception e) {
				System.out.println("caught exception at line 15049   " + e);
			}

			// The scratch buffer is never shorter than 16 bytes.
			if (boardHeight < 16)
				scratchBuffer = new byte[16];
			else
				scratchBuffer = new byte[boardHeight];




		} catch (Exception e) {
			System.out.println("caught exception at line 15065   " + e);
		}

	}

	/**
	 * Called once per loading step. Every stage except 8 ends by advancing progress and returning
	 * false, even when it throws. Stage 8 picks the first page and returns true.
	 */
	public static boolean loadStage(int stage) {

		try {

			switch (stage) {
				case 0:
					backgroundImage3 = null;
					backgroundImage = null;

					if (iconImages != null) {
						iconImages[0] = null;
						iconImages[2] = null;
						iconImages[3] = null;
						iconImages[4] = null;
						frameData = null;
						iconImages = null;
					}

					panelImage = null;
					System.gc();

					panelImage = Image.createImage("/stads.png");
					backgroundImage = Image.createImage("/bg_b.png");

					iconImages = new Image[7];
					iconImages[0] = Image.createImage("/ml.png");

					iconImages[2] = Image.createImage("/menu_arrows.png");

					frameData = game.loadBytes("/menu_arrows.bin", 8);

					barEndData = game.loadBytes("/bar_end.png", 169);
					barEndPalette = game.loadBytes("/bar_endpal.bin", 40);

					iconImages[3] = game.loadImage(barEndData, barEndPalette, 169, 0);
					iconImages[4] = game.createSprite(barEndData, barEndPalette, 169, 1);

					// The raw bar data and palette are dropped once both images exist; later code
					// must not expect them.
					barEndData = null;
					barEndPalette = null;

					labelBytes = game.loadBytes("/menu_icons.bin", 80);

					menuIconsPng = game.loadBytes("/menu_icons.png", 1099);
					userPalette = game.loadBytes("/userpal.bin", 52);

					buttonImages = new Image[2];
					buttonImages[0] = game.createSprite(menuIconsPng, userPalette, 1099, 0);
					buttonImages[1] = game.createSprite(menuIconsPng, userPalette, 1099, 1);

					menuIconsPng = null;
					userPalette = null;

					break;
				case 1:

					fontData = null;
					fontImages = null;
					System.gc();

					fontImages = new Image[4];
					buffer = game.loadBytes("/menu_font.png", 1466);
					fontPalette = game.loadBytes("/menu_fontpal.bin", 84);

					fontImages[1] = game.loadImage(buffer, fontPalette, 1466, 1);

					System.gc();

					fontData = game.loadBytes("/menu_font.bin", 868);

					break;

				case 2:

					archiveData = null;

					System.gc();

					if (slotData != null) {
						// Each of the 11 units of team 0 writes its field 32 into slotData at the
						// position held in its field 36. That position must be below 16.
						for (int i = 0; i < 11; i++) {
							slotData[game.units[0][i][36]] = (byte) game.units[0][i][32];
						}
					}

					loadMenu(langIndex);

					System.gc();


					System.gc();

					// difficulty starts at -1 in the constructor; a negative value falls back to
					// the first file.
					int tmp = difficulty;
					if (tmp < 0)
						tmp = 0;

					archiveData = game.loadBytes(menuFileNames[tmp], menuFileSizes[tmp]);

					System.gc();

					clearState();

					break;

				case 3:

					// This reuses buffer and fontPalette from stage 1 and then releases them, so
					// stage 3 must run after stage 1.
					fontImages[0] = game.loadImage(buffer, fontPalette, 1466, 0);

					fontImages[0] = game.loadImage(buffer, fontPalette, 1466, 0);

					fontImages[1] = game.loadImage(buffer, fontPalette, 1466, 1);
					fontImages[2] = game.loadImage(buffer, fontPalette, 1466, 2);

					fontImages[1] = game.loadImage(buffer, fontPalette, 1466, 1);
					fontPalette = null;
					buffer = null;

					fontVariant = 0;
					break;

				case 4:
					arrowsImage = Image.createImage("/arrows.png");


					arrowsData = game.loadBytes("/arrows.bin", 8 << 1);
					break;


				case 5:
					// iconImages is created in stage 0, so that stage must run first.
					iconImages[1] = Image.createImage("/sp.png");
					iconImages[6] = Image.createImage("/small_injury.png");

					lineOffsets = new short[150];
					lineLengths = new int[150];
					digitBuffer = new byte[16 << 1];

					digitBuffer2 = new byte[8 << 1];
					lockedSlots = new byte[15];
					break;
				case 6:

					// fontData is loaded in stage 1. If it holds 8 here, the heights become 12, 24
					// and 24.
					lineHeights[0] = (fontData[377]) * 3 >> 1;
					lineHeights[1] = (fontData[377]) * 3;
					lineHeights[2] = (fontData[377]) * 3;

					break;

				case 8:
					if (game.nextMode != 3)
						game.sound.playMusic(0, true);
					game.progress = 0;
					game.barFull = true;

					// A failed load takes priority over a pending result and clears both flags. A
					// pending result picks page 1 when savedLevel is below 5 and page 2 otherwise.
					if (game.loadFailed) {
						loadPage(35, 0);
						game.loadFailed = false;
						game.languageFound = false;
						return true;
					}
					if (game.resultPending) {
						if (game.savedLevel < 5) {
							loadPage(1, 0);
						} else {
							loadPage(2, 0);
						}
						return true;

					} else {
						loadPage(0, 0);
						return true;
					}
				default:
					break;
			}

		} catch (Throwable e) {
			System.out.println("caught exception at line 15505   ");
		}
		System.gc();
		game.progress++;
		return false;
	}

	/**
	 * After this call the stages must run again before anything draws.
	 */
	public static void releaseResources() {


		archiveData = null;

		fontData = null;

		backgroundImage3 = null;
		backgroundImage = null;

		arrowsImage = null;
		arrowsData = null;

		if (iconImages != null) {
			iconImages[0] = null;
			iconImages[1] = null;
			iconImages[2] = null;
			iconImages[3] = null;
			iconImages[4] = null;
			frameData = null;
			iconImages[5] = null;
			iconImages[6] = null;
			iconImages = null;
		}

		panelImage = null;

		lineOffsets = null;
		lineLengths = null;
		digitBuffer = null;
		digitBuffer2 = null;

		lockedSlots = null;
		titleLabels = null;
		labelNames = null;
		descriptions = null;
		hintLabels = null;
		descriptions = null;



		System.gc();
	}


	// Copies a length-prefixed entry of the menu archive into out, storing its length in out[0]
	private static void readEntry(int entry, int index, byte[] out) {
		int offset = lookupNested(entry, index);
		// The length is two little-endian bytes; for example, 0x2C 0x01 gives 300. out must hold
		// len + 1 bytes. out[0] keeps only the low 8 bits of the length.
		int len = (archiveData[offset+0]&0xFF) | ((archiveData[offset+1]&0xFF) << 8);
		System.arraycopy(archiveData, offset + 2, out, 1, len);
		out[0] = (byte) len;
	}

	// Little-endian 32-bit value from the menu archive
	private static int readInt(int offset) {
		// The bytes 0x10 0x02 0x00 0x00 read as 528.
		return (archiveData[offset]&0xFF) | ((archiveData[offset + 1]&0xFF) << 8) | ((archiveData[offset + 2]&0xFF) << 16) | ((archiveData[offset + 3]&0xFF) << 24);
	}

	// The archive starts with a count followed by (type, offset) pairs
	private static int findEntry(int type) {
		// The header is a count at offset 0 followed by 8-byte (type, offset) pairs starting at
		// offset 4. Returns -1 when no pair has the requested type.
		int entryCount = readInt(0);
		int p = 4;
		for (int i = 0; i < entryCount; i++) {
			int entryType = readInt(p);
			if (entryType == type)
				return readInt(p + 4);
			p += (4 + 4);
		}
		return -1;
	}

	public static int lookupValue(int index, int type) {
		int base = findEntry(type);
		// A table is a count followed by 4-byte values, so index 3 is read at base + 16.
		if (index < readInt(base + 0)) {
			return readInt(base + (index << 2) + 4);
		}
		return -1;
	}

	public static int lookupNested(int index, int childIndex) {
		// This is a two-level lookup: the type-1 table gives the base of each index's sub-table.
		int base = lookupValue(index, 1);
		if (childIndex < readInt(base + 0))
			return readInt(base + (childIndex << 2) + 4);
		return -1;
	}

	private static int readFirstValue(int index) {
		int base = lookupValue(index, 1);
		return readInt(base + 0);
	}

	// Returns the frame offset in the low 16 bits and the matching item index in the high bits
	private static int findFrameIndex(int frameIndex) {
		int frameOffset = -1;
		int c = 0;
		for (int i = 0; i < 4; ++i) {
			// Four group counts sit at frameIndex+6..+9. c keeps counting across all groups and
			// indexes 4-byte item records from itemsOffset.
			int nl = (archiveData[frameIndex + 6 + i]&0xFF);
			for (int j = 0; j < nl; ++j) {
				int val = (archiveData[itemsOffset + (c << 2) + 1]&0xFF);
				if (val == 1) {
					// Addition binds tighter than |, so the offset is base + 8 + 18*i before the
					// index is or-ed in. For i = 2 and c = 5 this gives (base + 44) | (5 << 16).
					// Every matching item overwrites the previous one, so the last match wins.
					// Archive sizes stay below 65536, so the offset fits in the low 16 bits.
					frameOffset = lookupValue(archiveData[frameIndex + 2]&0xFF, 4) + 8 + i * 18 | (c << 16);
				}
				++c;
			}
		}
		return frameOffset;
	}
}
