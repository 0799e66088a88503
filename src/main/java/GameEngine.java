/*
 * Runs the menus and competitions of a football game on a 176 by 220 screen. It loads a
 * language-specific menu archive plus font and image resources in steps, draws each page from the
 * archive's page, frame and item records, and turns keypad bits into row moves, option changes and
 * actions. A league of groups and a knockout stage are kept in shared static arrays:
 * initCompetition and prepareBoard build fixtures or pairs, playRound with decideMatch records
 * results, and saveGameData writes one fixed 1524-byte record that loadGameData reads back.
 * loadStage fills the resources, and process is then called once per frame: it draws through
 * drawPage and paintScreen, handles input through handleInput and runAction, and changes pages
 * through loadPage and handlePageEvent.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Draws the fixtures, league table and knockout bracket screens, sets up the column offsets,
// and loads and saves the game record.
class GameEngine {

	/**
	 * The canvas passed to the constructor. All instance work goes through this one reference,
	 * including loading bytes and images, building sprites, sound and mode changes, so it must be
	 * set before any static method here uses it.
	 */
	private static GameCanvas game;

	/**
	 * Set to true by parseLanguage whenever it is given a non-null code, whether or not the code
	 * is recognised.
	 */
	public static boolean dirty;

	/**
	 * These four arrays run in parallel and are indexed by language, 0 to 4, in the order
	 * parseLanguage returns. menuFileSizes gives the exact byte count passed to loadBytes for the
	 * file at the same index, so a new language needs an entry in each array.
	 */
	public static String[] menuFileNames = new String[] { "menu_en.bin", "menu_fr.bin", "menu_de.bin", "menu_it.bin", "menu_es.bin" };
	public static String[] localeSuffixes = new String[] { "_en", "_fr", "_de", "_it", "_es" };
	public static String[] localeCodes = new String[] { "EN", "FR", "DE", "IT", "ES" };
	public static int[] menuFileSizes = new int[] { 12408, 13400, 13000, 12952, 13792 };
	/**
	 * Index into fontImages of the glyph strip that drawText draws from. It is reset before nearly
	 * every draw: selected rows and the user's team get 1, other text 0 or 2.
	 */
	public static int fontVariant;
	public static Image[] fontImages;
	/**
	 * Bitmap font table loaded in stage 1. The first 256 bytes map a character code to a glyph
	 * index, with 255 meaning none. From offset 256, drawText reads a 6-byte record per glyph as
	 * cell width, cell height, source x, source y, a horizontal offset and a top offset.
	 * fontData[377] serves throughout as the text height unit.
	 */
	public static byte[] fontData;
	/**
	 * Bar-end sprite source and palette. They are held only inside stage 0 of loadStage and
	 * dropped once iconImages 3 and 4 are built.
	 */
	public static byte[] barEndData, barEndPalette;
	public static Image backgroundImage3, backgroundImage2, backgroundImage;
	private static Image arrowsImage;
	public static Image[] iconImages;
	public static Image stadiumImage;
	/**
	 * Settings copied when screen 6 is entered, so that leaving it with goingBack set can restore
	 * them. Only the first four of the six entries are written.
	 */
	private static int[] savedOptions;
	/**
	 * Frame table handed to drawFrame together with iconImages[2] when drawPage draws the row
	 * markers.
	 */
	public static byte[] frameData;
	private static byte[] arrowsData;
	/**
	 * Menu archive for the current language. Every lookup reads from it, and several places write
	 * into it in place: loadPage stores back pages and selected rows in page records, runAction
	 * writes the help digit, and paintScreen writes a soft key and demo text. Reloading the file
	 * therefore resets all of these.
	 */
	public static byte[] archiveData;
	/**
	 * Shared per-page scratch of 150 ints with several meanings. wrapText stores wrapped line
	 * lengths here, selector rows keep their chosen option at their row index, and screens 6, 12
	 * to 14, 22, 23 and 26 keep edited values at fixed indexes. loadPage clears it, so values only
	 * last while one page is shown.
	 */
	private static int[] lineLengths;
	/**
	 * digitBuffer receives the character codes written by formatNumber, ended by a 0. digitBuffer2
	 * holds the raw digit values during formatting, and on the formation preview it holds the
	 * per-slot palette indexes filled by fillForm.
	 */
	private static byte[] digitBuffer, digitBuffer2;
	private static byte[] iconFrames;
	private static byte[] userPalette;
	/**
	 * Shared 300-character scratch for decodeString and measureBytes, so no decoded string may be
	 * longer than 300 characters.
	 */
	public static char[] charBuffer;
	/**
	 * Holds the line being built by wrapText and drawWrappedText, which is measured from here with
	 * measureWidth. A single line therefore cannot exceed 300 bytes.
	 */
	private static byte[] byteBuffer;// text draw
	public static byte[] buffer;
	/**
	 * Two bytes per character code from 0xC0 upward, found at (code - 0xC0) * 2. measureWidth and
	 * drawText use the even byte as the letter to draw in its place. drawText adds the odd byte to
	 * the index of the fifth glyph from the end of fontData to pick the mark drawn above that
	 * letter.
	 */
	private static byte[] accentMap = new byte[] {
		65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, 0, 69, 1, 69, 0,
		69, 2, 69, 4, 73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 78, 3, 79, 1, 79, 0,
		79, 2, 79, 3, 79, 4, 0, 0, 79, 0, 85, 1, 85, 0, 85, 2, 85, 4, 0, 0, 0,
		0, 0, 0, 97, 1, 97, 0, 97, 2, 97, 3, 97, 4, 0, 0, 0, 0, 0, 0, 101, 1,
		101, 0, 101, 2, 101, 4, 105, 1, 105, 0, 105, 2, 105, 4, 0, 0, 110, 3,
		111, 1, 111, 0, 111, 2, 111, 3, 111, 4, 0, 0, 111, 0, 117, 1, 117, 0,
		117, 2, 117, 4
	};
	public static boolean enabled = true;
	/**
	 * Marks the current page change as a cancel. runAction sets it for actions 10 and 17. While it
	 * is set, loadPage keeps the stored back page, and the event 3 handlers in handlePageEvent
	 * restore or skip their changes. loadPage clears it once the new page is prepared.
	 */
	private static boolean goingBack;
	private static byte[] directionDeltas = new byte[] { 7, 0, 1, 6, -1, 2, 5, 4, 3 };
	public static Font[] fonts;
	/**
	 * Width in pixels of the widest row label, measured by computeLayout over the rows of the
	 * current page.
	 */
	private static int maxLineWidth;
	private static int[] turnOrder = new int[] { 1, 6, 4, 3, 2, 7, 0, 5 };
	/**
	 * Vertical offset of each row label from the top of the rows frame, filled by computeLayout.
	 * One extra entry at rowCount holds the total height. handleInput compares entries to keep the
	 * selected row on screen on tall pages.
	 */
	private static short[] lineOffsets;
	private static int[] lineHeights;
	/**
	 * Start x in pixels of each table column, filled by initColumnOffsets from one of the column
	 * masks. Its ten entries limit a mask to ten columns.
	 */
	private static int[] columnOffsets;
	private static byte[] menuIconsPng;
	private static int blinkTimer;
	/**
	 * In these column masks, each run of characters other than x starts a column. The text before
	 * the run sets that column's offset through measureWidth, so editing a mask moves its columns.
	 */
	private static String squadColumnMask = "xxx8txxxxxxxxxxxxxxxxx88x88x88x88x88x88x88";
	/**
	 * Page index last passed to loadPage. Drawing and input code branch on specific screen
	 * numbers, so renumbering pages in the archive needs matching changes here.
	 */
	private static int currentScreen;
	private static String leagueColumnMask = "xxxxxxxxxxxx8";
	/**
	 * Horizontal scroll, in pixels, of the scrolling frame. handleInput keeps it between 0 and
	 * scrollMax and moves it by scrollStep per press. loadPage resets all three, and event 2 of
	 * handlePageEvent sets scrollStep and scrollMax for screens 18, 20 and 21.
	 */
	private static int scrollX;
	private static String resultColumnMask = "xxxxxxxxxxxxx88x";
	private static String layoutMaskD = "xxxx";
	private static int scrollStep;
	/**
	 * Line count reported by drawWrappedText; it is set to 0 when the text fits.
	 */
	private static int pageCount;
	private static int scrollMax;
	/**
	 * Page that the current page returns to, copied from byte 4 of its page record by loadPage.
	 * Action 17 navigates to it, and handlePageEvent overrides it in some competition flows.
	 */
	private static int backPage;
	/**
	 * Index of the first row drawn in the rows frame. Rows are drawn from it with wraparound, and
	 * on most screens it stays one row before selectedRow.
	 */
	private static int activeSlot;
	/**
	 * Changed by showMatchResult by 2 for each result won or lost by more than 3 goals. It is not
	 * clamped here.
	 */
	public static int handicap = 0;
	public static int bonusOffset = 0;
	/**
	 * Highlighted row, 0 to rowCount - 1. loadPage writes it into byte 5 of the record of the page
	 * being left, then resets it.
	 */
	private static int selectedRow;
	private static int rowCount;
	/**
	 * Number of items of the scrolling frame that drawPage skips. Each press changes it by
	 * lineStep, and it is clamped to the computed maximum except on screen 18.
	 */
	private static int itemOffset;
	/**
	 * Byte offset into archiveData of the current page's 4-byte row records, set by loadPage.
	 */
	private static int rowsOffset;

	/**
	 * Help topic chosen by actions 66 to 75, from 0 to 9. It picks both the digit written into
	 * page 32 and the text from helpTextIds.
	 */
	private static int helpTopic;
	/**
	 * Index, within the frame set, of the frame that holds the selectable rows; rowsFrameOffset is
	 * the start of its 18-byte entry.
	 */
	private static int rowsFrame;
	private static int rowsFrameOffset;
	/**
	 * The formation or tactic as it was when screen 22 or 23 was entered. It is restored when the
	 * screen is left with the right soft key.
	 */
	private static int valueOnEntry;
	/**
	 * Set by playRound after the last league round. Leaving screen 18 or 19 while it is set turns
	 * the league into the knockout stage.
	 */
	private static boolean groupsFinished;
	/**
	 * Number and start offset of the 4-byte item records that follow the 18-byte page header.
	 */
	private static int itemCount;
	private static int itemsOffset;
	/**
	 * First wrapped line shown in the text frame. On single-row pages, each up or down press moves
	 * it by one page of lines.
	 */
	private static int lineStart;
	/**
	 * When true, moving past the last row jumps to the first and moving before the first jumps to
	 * the last; when false, the selection stops at either end.
	 */
	private static boolean wrapSelection;
	/**
	 * When true, the selected row is drawn with the selected button, and the rows frame text is
	 * shifted right. Bit 0x02 of the frame set header clears it for a page.
	 */
	private static boolean highlightRows;
	private static String layoutMaskC = "x0xxx0xxxxxxxxxxxxxxx0xxxx0xxx0xxx0xxx0xx";
	private static String columnMaskB = "x0xxxxxxxxxxxxxxx0xxxxx";
	/**
	 * Group shown in the league table and fixtures, 0 to 7, cycled with up and down on screen 18
	 * in league mode.
	 */
	public static int shownGroup;
	/**
	 * Knockout round shown by drawKnockoutBracket, 0 to 4, where 4 is the page of final places.
	 */
	public static int shownRound;
	/**
	 * Line count produced by wrapText.
	 */
	private static int wrappedLines;
	/**
	 * First line that drawWrappedText draws; lines before it are only measured.
	 */
	private static int currentLine;
	private static byte gridCol;
	/**
	 * First fixture round shown by drawFixtures. moreFixtures records that rows were cut off at
	 * the bottom, and only then may down presses raise fixturesScroll.
	 */
	private static byte fixturesScroll;
	private static boolean moreFixtures;
	/**
	 * playerNames holds 22 names ended by a 0, 17 bytes each. messageTexts and promptTexts are
	 * filled by readEntry with the length in byte 0. matchTeamCodes holds the two 3-letter codes
	 * of the match, each after a length byte of 3.
	 */
	public static byte[][] playerNames;
	public static byte[][] messageTexts;
	public static byte[][] matchTeamCodes;
	public static byte[][] promptTexts;
	/**
	 * Team data resource loaded by loadMenu. Team records are 360 bytes long and start at offset
	 * 42. Each holds the name in its first 16 bytes, the code at byte 27 and 22-byte squad records
	 * from byte 30.
	 */
	public static byte[] levelBytes;
	/**
	 * Selects the text set in teamNames and teamCodes. Only set 0 loads resource data, since
	 * loadResourceBytes returns data only for index 0.
	 */
	public static int dataSet;
	/**
	 * Goals of each team in each league round, stored at team + 32 * round for rounds 0 to 2, with
	 * -1 for an unplayed match. sortByRank totals them and drawFixtures shows them.
	 */
	private static byte[] groupScores;
	/**
	 * Knockout slots. Round 0 pairs sit in 0 to 15, round 1 in 16 to 23, round 2 in 24 to 27, the
	 * final pair in 28 and 29 and the third-place pair in 30 and 31. After the final, 32 holds the
	 * winner, 33 the runner-up and 34 the third-place winner. bracketScores holds goals of played
	 * matches, with -1 when unplayed.
	 */
	private static byte[] bracket;
	private static byte[] bracketScores;
	/**
	 * Slots of the current knockout round, copied from bracket by prepareBoard. Entries 2k and 2k
	 * + 1 meet in match k, and a team index of teamCount or more is a bye.
	 */
	private static byte[] roundPairs;
	/**
	 * Knockout progress: 0 to 3 name the round to play next, from the 16-team round to the final.
	 * It becomes 4 once the final is played and 5 after the end screens are left.
	 */
	private static byte knockoutRound;
	/**
	 * True when the user's round 3 match is the third-place match rather than the final.
	 */
	private static boolean thirdPlaceMatch;
	/**
	 * Page shown once a competition starts or ends. initCompetition sets 9 or 17, and playRound
	 * sets 15 or 17 at the end of the league, or the index of the round just played when the user
	 * is knocked out.
	 */
	private static byte resultPage;
	/**
	 * Next league round to play, from 0 to groupRounds. Leaving the end screens sets it to -1.
	 */
	private static byte groupRound;
	private static byte worldCupDataSet;
	private static byte cupDataSet;
	/**
	 * worldCupTeam and cupTeam are the user's teams in league and knockout mode. They are stored
	 * in the saved record together with their data sets.
	 */
	private static int worldCupTeam;
	private static int cupTeam;
	/**
	 * Points at friendlySquad, worldCupSquad or cupSquad. Entry i is the player record shown in
	 * squad slot i. Slots 0 to 10 are the eleven that swap freely, and 11 to 15 are the bench.
	 */
	private static byte[] squadOrder;
	private static byte[] friendlySquad;
	private static byte[] worldCupSquad;
	private static byte[] cupSquad;
	/**
	 * Offset of the user's team among final slots 32 to 34, set by action 30 in runAction.
	 */
	private static byte finalPlace;
	/**
	 * Set by action 82. process starts the match on its next call, and startMatch clears the flag.
	 */
	private static boolean matchPending;
	/**
	 * Team indexes in draw order, where each run of four entries is one group, so group g is
	 * entries 4g to 4g + 3. Each of the 32 indexes appears once, which the unbounded searches over
	 * this array depend on.
	 */
	private static byte[] groupDraw = new byte[] {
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
	/**
	 * One row per language, each listing 32 team indexes. Team selectors store a list position in
	 * lineLengths, and the row for the current language turns that position into a team index.
	 */
	private static byte[][] teamOrders = new byte[][] {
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

	/**
	 * Stadium per match. League round r, match m uses entry r * 16 + m, and knockout matches use
	 * entries from 48 on. The values stay within 0 to 11, the range of stadium panels drawn by
	 * paintScreen kind 83.
	 */
	private static byte[] matchStadiums = new byte[] {
		9, 3, 2, 1, 4, 8, 10, 7, 5, 3, 0, 6, 11, 2, 8, 9, 1, 4, 10, 0, 3, 11,
		5, 2, 6, 7, 9, 10, 8, 1, 11, 4, 0, 5, 7, 6, 2, 9, 3, 8, 4, 10, 1, 11,
		7, 5, 6, 0, 9, 8, 11, 10, 6, 7, 1, 5, 0, 4, 3, 2, 1, 9, 0, 11
	};

	// character codes of the digits '9' down to '0'
	private static int[] digitCodesHigh = new int[] { 57, 56, 55, 54, 53, 52, 51, 50, 49, 48 };

	/**
	 * Indexed by helpTopic on screen 32, so helpTopic must be 0 to 9.
	 */
	private static int[] helpTextIds = new int[] { 47, 46, 45, 44, 43, 42, 41, 40, 39, 38 };
	/**
	 * First squad cell picked for a swap on screens 20 and 21, or -1 when none is picked.
	 */
	private static int swapSlot;
	/**
	 * Bench players brought on in the current match, from 0 to 3; reset by startMatch.
	 */
	private static int substitutions;
	private static int formation;
	private static int tactic;
	/**
	 * Chosen match length, which feeds the tick time formula in startMatch and handleInput.
	 */
	private static int matchLength;
	/**
	 * Game mode, taken from the row selected on screen 5. Mode 3 is the league of groups and mode
	 * 5 the knockout; the league turns into mode 5 after its last round.
	 */
	public static int gameType;

	public static int soundSetting;
	public static int difficulty;
	/**
	 * Index into rankCounts for the league win rule. It is read from and written to the saved
	 * record.
	 */
	public static int currentTeam;

	/**
	 * Language index from 0 to 4, or -1 before any is chosen or loaded.
	 */
	public static int language;

	public static boolean loadPending;
	private static int itemsRemaining;
	private static int groupRounds;
	private static int menuHeight;
	private static int menuColumns;
	/**
	 * Number of teams, read from byte 17 of the team resource and overwritten by the saved record
	 * when one loads.
	 */
	private static int teamCount;
	private static int maxRows;
	/**
	 * For each rule record, how many top league places count as a win, decoded by loadMenu;
	 * rowSources holds the matching row codes.
	 */
	private static byte[] rankCounts;
	private static byte[] rowSources;
	public static int selectionIndex;
	public static int resultCode;
	public static int menuSelection;
	private static byte[] substitutedSlots;

	/**
	 * Match figures. Entries 0 and 1 are the two sides' goals, and pairs from 0 to 11 are shown by
	 * paintScreen kinds 56 to 61. Entries 10 and 11 are recomputed as percentages from 12 and 13
	 * when screen 24 opens.
	 */
	public static int[] scores;
	/**
	 * Palette index of each squad slot for its position colour. It is filled by fillForm on
	 * screens 20 and 21, with 10 for slots left unset.
	 */
	private static byte[] slotPositions;
	/**
	 * Status of each player record, from 0 to 4, shown as a mark on squad rows. Statuses 2 and 4
	 * block a swap, and swapping a player out with status 3 clears the canvas injury flag.
	 */
	public static byte[] squadStatus;
	private static byte[] scratchBuffer;
	/**
	 * Fixtures of the three league rounds, 32 bytes each plus two spare. Entries 2m and 2m + 1 are
	 * the team indexes of match m, so group g's two matches take entries 4g to 4g + 3.
	 */
	private static byte[][] groupFixtures;

	/**
	 * For each team, played, won, drawn, lost and points in columns 0 to 4, as written by
	 * recordResult.
	 */
	private static short[][] matchStats;

	private static Image[] buttonImages;
	private static byte[] sidePng;
	private static byte[] sidePalette;
	private static Image[] sideImages;
	private static byte[] textBytes;
	/**
	 * Team names and 3-letter codes by data set and team index, built by loadTeamTexts. Names are
	 * 16 characters wide and padded with zeros.
	 */
	private static String[][] teamNames;
	private static String[][] teamCodes;
	/**
	 * Team indexes in ranking order at indexes 1 to teamCount. The tables and the knockout seeding
	 * read ranking[teamCount] as the top place and count down from there.
	 */
	private static int[] ranking;

	/**
	 * Eleven colours for position slots, indexed by the values fillForm writes, which must
	 * therefore be 0 to 10.
	 */
	private static int[] palette = new int[] {
		6719539, 10048768, 10048768, 10048768, 7807522, 7807522, 7807522,
		2254455, 2254455, 2254455, 5583735
	};

	private static int[] colorTable = new int[] {
		11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685,
		10983045, 10983045, 10983045, 8763030
	};

	/**
	 * The six key sequences that handleInput matches in the menus, each ending with a negative
	 * entry: 0 fast clock, 1 slow opponents, 2 your side wins by a goal, 3 the opponents win by
	 * a goal, 4 plays the competition's rounds ahead, 5 (on page 0) unlocks the others.
	 */
	private static int[][] cheatCodes = new int[][] {
		new int[] { 4, 4, 1, 2, 8, 4, -1 },
		new int[] { 4, 4, 4, 4, 8, 4, -1 },
		new int[] { 1, 1, 1, 1, 2, 4, -1 },
		new int[] { 2, 2, 2, 2, 1, 8, -1 },
		new int[] { 8, 8, 8, 8, 4, 2, -1 },
		new int[] { 1, 2, 4, 8, 1, 2, 8, 4, -1 }
	};

	/**
	 * How far each of the six sequences has been matched. It goes back to 0 on a wrong key or
	 * after a sequence fires.
	 */
	private static int[] cheatProgress = new int[6];

	/**
	 * Each flag is toggled when its sequence completes, and startMatch clears them all.
	 */
	public static boolean[] cheatFlags = new boolean[] { false, false, false, false, false, false };
	public static boolean cheatsUnlocked = false;

	/**
	 * Frames still to repaint. drawPage paints only while this is positive and counts it down.
	 * Input sets it to 1 or 2 to repaint, and loadPage sets 10. While it is above 5, paintScreen
	 * skips every kind but 1 and activateItem swallows a press.
	 */
	public static int animationFrames;
	private static String[] hintLabels;
	private static String[] titleLabels;
	private static Image[] flagImages;
	public static byte[] fontPalette;


	/**
	 * Allocates every fixed-size buffer and sets default settings. It then reads the Sound-Default
	 * property and calls loadGameData, whose stored values replace those defaults, before
	 * switching sound on or off through game.sound.
	 */
	public GameEngine(GameCanvas gc) {

		String status;

		System.gc();


		game = gc;

		System.gc();

		// Three league rounds of 32 fixture bytes each, plus two spare bytes.
		groupFixtures = new byte[3][3 * 10 + 2];

		matchStats = new short[32][6];

		ranking = new int[33];

		scores = new int[14];

		squadStatus = new byte[16];
		substitutedSlots = new byte[3];

		// 22 names of 17 bytes each: room for 16 name bytes and the 0 at which drawMessage stops.
		playerNames = new byte[22][8 * 2 + 1];
		messageTexts = new byte[10][12 * 2 + 1];
		matchTeamCodes = new byte[2][4];
		promptTexts = new byte[4][12 * 2 + 1];
		columnOffsets = new int[10];
		savedOptions = new int[6];
		bracket = new byte[36];
		bracketScores = new byte[36];
		groupScores = new byte[12 * 8];
		roundPairs = new byte[16];
		friendlySquad = new byte[16];
		worldCupSquad = new byte[16];
		cupSquad = new byte[16];

		rankCounts = new byte[3];
		rowSources = new byte[3];
		flagImages = new Image[3];
		// 32 rows by default; loadMenu lowers this to teamCount in league mode.
		maxRows = 32;

		charBuffer = new char[300];
		byteBuffer = new byte[300];
		System.gc();

		// Frame records pick fonts by index 0 to 2, and stage 6 gives each font a matching entry
		// in lineHeights.
		fonts = new Font[3];
		lineHeights = new int[3];

		fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

		System.gc();

		soundSetting = 1;
		// Only On or ON and Off or OFF change the default. A missing property or any other value
		// leaves sound on.
		status = GameCanvas.midlet.getAppProperty("Sound-Default");
		if (status != null) {
			if (status.equals("On") || status.equals("ON"))
				soundSetting = 1;
			else if (status.equals("Off") || status.equals("OFF"))
				soundSetting = 0;
		}

		difficulty = 0;
		matchLength = 1;
		dataSet = 0;
		groupsFinished = false;
		// -1 means no language yet. loadGameData may set it from the record, and stage 2 falls
		// back to file 0 while it is negative.
		language = -1;
		loadPending = false;


		// Each squad starts in record order, with slot i showing player i.
		for (int i = 0; i < 16; i++) {
			friendlySquad[i] = (byte) i;
			worldCupSquad[i] = (byte) i;
			cupSquad[i] = (byte) i;
		}

		// Only the first 32 knockout scores are cleared here; initCompetition clears the rest when
		// a knockout starts.
		for (int i = 0; i < 32; i++) {
			bracketScores[i] = -1;
		}

		// Every league score starts as unplayed.
		for (int i = 0; i < 8 * 12; i++) {
			groupScores[i] = -1;
		}

		game.cameraLimitIndex = 1;
		System.gc();

		// Runs after the defaults so that stored values override them; when no record exists, the
		// defaults stay.
		loadGameData();
		System.gc();

		// soundSetting may have come from the record, so sound is switched only now.
		game.sound.setEnabled(soundSetting == 1);
		System.gc();
	}

	/**
	 * Keeps only the low 8 bits of each character, one byte per character, which is the
	 * single-byte text the font tables index.
	 */
	private static byte[] toBytes(String string) {
		byte[] bytes = new byte[string.length()];
		for (int i = 0; i < string.length(); ++i)
			bytes[i] = (byte) ((string.charAt(i)) & 0xff);
		return bytes;
	}

	/**
	 * Copies each byte into the shared charBuffer, so length must be at most 300. The new String
	 * is built from that buffer.
	 */
	private static String decodeString(byte[] buffer, int start, int length) {
		for (int i = 0; i < length; i++) {
			charBuffer[i] = (char) buffer[start + i];
		}
		return new String(charBuffer, 0, length);
	}

	/**
	 * Maps a two-letter code, in lower or upper case, to language index 0 to 4. A null code
	 * returns the current language with no side effects. Any other code sets dirty and loadPending
	 * first, and an unrecognised code then also returns the current language.
	 */
	public static int parseLanguage(String code) {
		if (code == null)
			return language;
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
		return language;
	}

	// Copies the translated header and the 32 translated entries of one language into the resource data
	private static void loadTranslation(byte[] out, int setIndex) {

		// The translation file starts with one 16-byte header per language, five in all, followed
		// by a 95-byte block per team that holds 19 bytes for each language: 16 name bytes and 3
		// code bytes. For setIndex 1 and team 0 the entry starts at 80 + 19 = 99, and its bytes
		// land at out offsets 42 and 69, the name and code of team record 0.
		if (out == null)
			return;

		try {

			byte[] ld = game.loadBytes("/international_translations", 3120);

			int languageCount = 5;
			// The header goes to out[1] to out[16], right after byte 0.
			System.arraycopy(ld, 16 * setIndex, out, 1, 16);

			int offset = 42;
			int translationOffset = 16 * languageCount + 19 * setIndex;
			for (int i = 0; i < 32; i++) {
				System.arraycopy(ld, translationOffset, out, offset, 16);

				System.arraycopy(ld, translationOffset + 16, out, offset + 27, 3);
				// Team records in out are 360 bytes apart, the same stride loadTeamTexts uses.
				offset += 360;
				translationOffset += 19 * languageCount;
			}

		} catch (Exception e) {
			// Failures are only logged, so out may be left partly translated.
			System.out.println("caught exception at line 14955   " + e);
		}

	}

	/**
	 * Runs right after a menu archive loads: its text is fresh, so the demo page's text may be
	 * rewritten again.
	 */
	public static void clearState() {
		GameCanvas.smsSent = false;
	}

	/**
	 * Rebuilds team texts and level data for a data set. Resource 0 is read once for names and
	 * codes, translated if needed, and read again as levelBytes. Its header gives teamCount at
	 * byte 17, the rule count at 19, and groupRounds, menuColumns and menuHeight at 26, 27 and 28.
	 * Rule records of 6 bytes from offset 24 are decoded into rowSources and rankCounts. A null
	 * resource leaves levelBytes null and returns early.
	 */
	public static void loadMenu(int dataSet) {

		int offset, index, offsetObjects;

		// The old data is dropped before loading, so that both copies are not held at once.
		levelBytes = null;
		scratchBuffer = null;

		System.gc();

		// Event -1 reallocates both text tables, and event 2 fills set 2 with its one label before
		// set 0 is rebuilt.
		loadTeamTexts(null, -1);
		loadTeamTexts(null, 2);

		try {
			byte[] temp;


			temp = null;
			temp = loadResourceBytes(0);
			if (language > 0)
				loadTranslation(temp, language);
			loadTeamTexts(temp, 0);

			temp = null;

			levelBytes = loadResourceBytes(dataSet);
			// Language 0 keeps the resource's own text, and the translation applies only to data
			// set 0.
			if (language > 0 && dataSet == 0)
				loadTranslation(levelBytes, language);

			if (levelBytes == null)
				return;

			index = 24;

			offsetObjects = 16;

			teamCount = levelBytes[offsetObjects+1]&0xFF;
			// In league mode the row limit follows the team count.
			if (gameType == 3)
				maxRows = teamCount;

			groupRounds = levelBytes[index+2]&0xFF;
			menuHeight = levelBytes[index+4]&0xFF;
			menuColumns = levelBytes[index+3]&0xFF;
			System.gc();

			offset = 24;
			try {
				// Rule records are 6 bytes apart, and rowSources and rankCounts hold three
				// entries. An exception here is logged, and loading goes on with the fields read
				// so far.
				for (int i = 0; i < levelBytes[offsetObjects+3]; i++) {

					rowSources[i] = (byte) (levelBytes[offset + 1]&0xFF);
					// Codes 100–127 count rows up from the bottom. For example, with teamCount
					// 20, code 103 gives row 17. The array holds bytes, so stored values above 127
					// read back negative and skip this branch.
					if (rowSources[i] >= 100)
						rowSources[i] = (byte) (teamCount - (rowSources[i] - 100));
					rankCounts[i] = (byte) (levelBytes[offset + 5]&0xFF);
					// Codes 100 to 102 are relative: 100 becomes teamCount - menuHeight, 101
					// becomes menuColumns and 102 becomes 1. For teamCount 32 and menuHeight 16,
					// code 100 gives 16. Codes from 103 up only lose 100.
					if (rankCounts[i] >= 100) {
						rankCounts[i] -= 100;
						switch (rankCounts[i]) {
							case 0:
								rankCounts[i] = (byte) (teamCount - menuHeight);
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

			// The knockout setup clears max(16, teamCount) entries, so the buffer is never smaller
			// than 16.
			if (teamCount < 16)
				scratchBuffer = new byte[16];
			else
				scratchBuffer = new byte[teamCount];




		} catch (Exception e) {
			System.out.println("caught exception at line 15065   " + e);
		}

	}

	/**
	 * Performs one loading step, chosen by stage. Every step except 8 ends by collecting garbage,
	 * incrementing game.progress and returning false, even after a caught error. Stage 8 loads the
	 * first page and returns true. Stage 3 needs buffer and fontPalette from stage 1, stage 5
	 * needs the iconImages array from stage 0, and stage 6 needs fontData from stage 1.
	 */
	public static boolean loadStage(int stage) {

		try {

			switch (stage) {
				case 0:
					// Old images are released and collected before the new ones load, so both sets
					// are never held at once.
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

					stadiumImage = null;
					System.gc();

					stadiumImage = Image.createImage("/stads.png");
					backgroundImage = Image.createImage("/bg_b.png");

					iconImages = new Image[7];
					iconImages[0] = Image.createImage("/ml.png");

					iconImages[2] = Image.createImage("/menu_arrows.png");

					frameData = game.loadBytes("/menu_arrows.bin", 8);

					barEndData = game.loadBytes("/bar_end.png", 169);
					barEndPalette = game.loadBytes("/bar_endpal.bin", 40);

					// drawMenuItem draws slot 3 for unselected rows and slot 4 for the selected
					// one.
					iconImages[3] = game.loadImage(barEndData, barEndPalette, 169, 0);
					iconImages[4] = game.createSprite(barEndData, barEndPalette, 169, 1);

					barEndData = null;
					barEndPalette = null;

					iconFrames = game.loadBytes("/menu_icons.bin", 80);

					menuIconsPng = game.loadBytes("/menu_icons.png", 1099);
					userPalette = game.loadBytes("/userpal.bin", 52);

					buttonImages = new Image[2];
					// Index 0 is drawn for unselected rows and index 1 for the selected row.
					buttonImages[0] = game.createSprite(menuIconsPng, userPalette, 1099, 0);
					buttonImages[1] = game.createSprite(menuIconsPng, userPalette, 1099, 1);

					menuIconsPng = null;
					userPalette = null;

					break;
				case 1:

					fontData = null;
					fontImages = null;
					System.gc();

					// Variant 1 is built now. Stage 3 builds variants 0 to 2 from the same buffer
					// and palette, which stay loaded until then.
					fontImages = new Image[4];
					buffer = game.loadBytes("/menu_font.png", 1466);
					fontPalette = game.loadBytes("/menu_fontpal.bin", 84);

					fontImages[1] = game.loadImage(buffer, fontPalette, 1466, 1);

					System.gc();

					// 256 mapping bytes followed by 6-byte glyph records, so 868 bytes hold 102
					// glyphs.
					fontData = game.loadBytes("/menu_font.bin", 868);

					break;

				case 2:

					archiveData = null;

					System.gc();

					if (squadStatus != null) {
						// Each of the 11 units of team 0 writes its field 32 into squadStatus at the
						// position held in its field 36. That position must be below 16.
						for (int i = 0; i < 11; i++) {
							squadStatus[game.units[0][i][36]] = (byte) game.units[0][i][32];
						}
					}

					loadMenu(dataSet);

					System.gc();


					System.gc();

					// language starts at -1 in the constructor; a negative value falls back to
					// the first file.
					int tmp = language;
					if (tmp < 0)
						tmp = 0;

					// The menu archive of the chosen language is loaded after the team data.
					archiveData = game.loadBytes(menuFileNames[tmp], menuFileSizes[tmp]);

					System.gc();

					clearState();

					break;

				case 3:

					// Builds font variants 0 to 2, then drops the shared source bytes and palette.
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


					// 16 bytes: one 4-byte record for each of the four arrow frames that
					// drawDirections draws.
					arrowsData = game.loadBytes("/arrows.bin", 8 << 1);
					break;


				case 5:
					iconImages[1] = Image.createImage("/sp.png");
					iconImages[6] = Image.createImage("/small_injury.png");

					// At most 150 lines or rows per page; loadPage clears lineLengths on every
					// page.
					lineOffsets = new short[150];
					lineLengths = new int[150];
					digitBuffer = new byte[16 << 1];

					digitBuffer2 = new byte[8 << 1];
					slotPositions = new byte[15];
					break;
				case 6:

					// Line heights per font come from the font height byte: font 0 gets 1.5 times
					// it, fonts 1 and 2 three times. A height byte of 8 gives 12, 24 and 24.
					lineHeights[0] = (fontData[377]) * 3 >> 1;
					lineHeights[1] = (fontData[377]) * 3;
					lineHeights[2] = (fontData[377]) * 3;

					break;

				case 8:
					// Menu music starts unless the next mode is 3.
					if (game.nextMode != 3)
						game.sound.playMusic(0, true);
					game.progress = 0;
					game.barFull = true;

					// A failed load shows page 35. A pending resume shows page 1 or 2, depending
					// on savedLevel. Otherwise the main page 0 opens.
					if (game.loadFailed) {
						loadPage(35, 0);
						game.loadFailed = false;
						game.languageFound = false;
						return true;
					}
					if (game.loadPending) {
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
	 * Drops every large menu resource so the collector can reclaim it. Until loadStage runs again
	 * these fields are null, so no menu page can be drawn in between.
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

		stadiumImage = null;

		lineOffsets = null;
		lineLengths = null;
		digitBuffer = null;
		digitBuffer2 = null;

		slotPositions = null;
		titleLabels = null;
		teamNames = null;
		teamCodes = null;
		hintLabels = null;
		teamCodes = null;



		System.gc();
	}


	// Copies a length-prefixed entry of the menu archive into out, storing its length in out[0]
	private static void readEntry(int entry, int index, byte[] out) {
		// out must hold len + 1 bytes, and out[0] keeps only the low 8 bits of the length. The
		// entry is child index of list entry in the type 1 table.
		int offset = lookupNested(entry, index);
		int len = (archiveData[offset+0]&0xFF) | ((archiveData[offset+1]&0xFF) << 8);
		System.arraycopy(archiveData, offset + 2, out, 1, len);
		out[0] = (byte) len;
	}

	// Little-endian 32-bit value from the menu archive
	private static int readInt(int offset) {
		return (archiveData[offset]&0xFF) | ((archiveData[offset + 1]&0xFF) << 8) | ((archiveData[offset + 2]&0xFF) << 16) | ((archiveData[offset + 3]&0xFF) << 24);
	}

	// The archive starts with a count followed by (type, offset) pairs
	private static int findEntry(int type) {
		// Callers use type 0 for text entries, 1 for lists of text entries, 2 for page records and
		// 4 for frame sets. When the type is absent, the result is -1.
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

	/**
	 * Each type table holds a count followed by one 4-byte offset per index, so index 3 reads base
	 * + 16. An index at or past the count gives -1.
	 */
	public static int lookupValue(int index, int type) {
		int base = findEntry(type);
		if (index < readInt(base + 0)) {
			return readInt(base + (index << 2) + 4);
		}
		return -1;
	}

	/**
	 * Two-level lookup: entry index of the type 1 table is itself a counted offset table, and
	 * childIndex picks one offset from it. An index past its count gives -1.
	 */
	public static int lookupNested(int index, int childIndex) {
		int base = lookupValue(index, 1);
		if (childIndex < readInt(base + 0))
			return readInt(base + (childIndex << 2) + 4);
		return -1;
	}

	/**
	 * Returns the child count of list entry index. handleInput uses it as the number of options a
	 * selector cycles through.
	 */
	private static int readFirstValue(int index) {
		int base = lookupValue(index, 1);
		return readInt(base + 0);
	}

	// Returns the frame offset in the low 16 bits and the matching item index in the high bits
	private static int findFrameIndex(int frameIndex) {
		// Walks the item counts of the four frames at page bytes 6 to 9 and checks each 4-byte
		// item record for type 1. The last such item wins, and -1 means the page has none. For
		// item 2 in frame 1, the result is the frame set start + 8 + 18, with 2 in the high bits.
		int frameOffset = -1;
		int c = 0;
		for (int i = 0; i < 4; ++i) {
			int nl = (archiveData[frameIndex + 6 + i]&0xFF);
			for (int j = 0; j < nl; ++j) {
				int val = (archiveData[itemsOffset + (c << 2) + 1]&0xFF);
				if (val == 1) {
					frameOffset = lookupValue(archiveData[frameIndex + 2]&0xFF, 4) + 8 + i * 18 | (c << 16);
				}
				++c;
			}
		}
		return frameOffset;
	}
        private static int hasPages;
        private static int arrowFlags;
        public static int teamB;
        public static boolean glyphSpacing = true;
        /**
         * Switches to page screen and prepares it. The order matters. The old page's row is saved
         * and the back page recorded, then the new page's header is decoded and lineLengths
         * cleared. Next, handlePageEvent event 2 sets page state and computeLayout measures. Only
         * after that are the start row and arrows adjusted.
         */
        public static void loadPage(int screen, int fromPage) {
            // The selected row is written back into the record of the screen given as fromPage,
            // before selectedRow is reset below.
            int prevBase = lookupValue(fromPage, 2);
            archiveData[prevBase + 5] = (byte) selectedRow;
            int newBase = lookupValue(screen, 2);
            // While goingBack is set, the stored back page is kept rather than overwritten with fromPage.
            if (!goingBack) {
                archiveData[newBase + 4] = (byte) fromPage;
            }
            backPage = archiveData[newBase + 4];
            currentScreen = screen;
            selectedRow = 0;
            lineStart = 0;
            activeSlot = 0;
            itemOffset = 0;
            scrollX = 0;
            scrollMax = 0;
            // Sideways presses move 44 px unless event 2 sets another step.
            scrollStep = 44;
            int base = lookupValue(screen, 2);
            // Page record layout: byte 0 item count, 1 row count, 2 frame set, 3 rows frame, 4
            // back page, 5 saved row, 6 to 9 items per frame, 10 and 14 the soft key items, and
            // item records from byte 18.
            itemCount = archiveData[base + 0] & 0xFF;
            itemsOffset = base + 18;
            rowCount = archiveData[base + 1] & 0xFF;
            // rowsOffset holds a byte offset here: the start of the 4-byte row records, right
            // after the item records.
            rowsOffset = base + 18 + itemCount * 4;
            rowsFrame = archiveData[base + 3] & 0xFF;
            // The frame set has an 8-byte header and then 18-byte frame entries. The header byte
            // at headerEnd - 4 holds bits 0x01 and 0x02, which clear wrapSelection and
            // highlightRows.
            int headerEnd = lookupValue(archiveData[base + 2] & 0xFF, 4) + 8;
            wrapSelection = true;
            highlightRows = true;
            if ((archiveData[headerEnd - 4] & 0x01) != 0) {
                wrapSelection = false;
            }
            if ((archiveData[headerEnd - 4] & 0x02) != 0) {
                highlightRows = false;
            }
            rowsFrameOffset = headerEnd + rowsFrame * 18;
            animationFrames = 10;
            // Cleared so that selector values and line lengths from the previous page never carry
            // over; event 2 then seeds whatever values its screen needs.
            for (int k = 0; k < 150; k++) {
                lineLengths[k] = 0;
            }
            // Event 2 runs before computeLayout, so its changes are measured, such as the shorter
            // row count on screen 6.
            handlePageEvent(screen, 2);
            computeLayout();
            goingBack = false;
            // Most pages start activeSlot at the last row, one row before selectedRow 0, which is
            // the relation handleInput restores after each move. The listed pages draw from row 0
            // instead.
            if (rowCount > 1 && currentScreen != 20 && currentScreen != 21 && currentScreen != 12
                    && currentScreen != 13 && currentScreen != 14 && currentScreen != 3) {
                activeSlot = rowCount - 1;
            }
            // Only the listed pages keep arrow flags set by event 2 or by earlier drawing.
            if (currentScreen != 32 && currentScreen != 20 && currentScreen != 21 && currentScreen != 18
                    && currentScreen != 2) {
                arrowFlags = 0;
            }
            if (currentScreen == 36 && !GameCanvas.paused) {
                // The weather becomes 1 only when the remainder exceeds 75 (76 to 99), otherwise 0.
                // Setting paused stops this from running again on the next entry until paused is
                // cleared.
                if (Math.abs(GameCanvas.nextRandom()) % 100 > 75) {
                    GameCanvas.weather = 1;
                } else {
                    GameCanvas.weather = 0;
                }
                if (gameType != 5 && gameType != 3) {
                    // League and knockout matches keep the stadium set by their fixture.
                    GameCanvas.stadium = (byte) (Math.abs(GameCanvas.nextRandom()) % 12);
                }
                GameCanvas.paused = true;
            }
        }

        /**
         * Measures the current page. The text frame's string is wrapped into lineLengths; when it
         * has more lines than the frame holds, hasPages and the up and down arrow bits 4 and 8 are
         * set. A frame 60 px tall with line height 12 holds 60 / 13 - 1 = 3 lines. Each row label
         * is then measured for maxLineWidth and given its vertical offset.
         */
        private static void computeLayout() {
            hasPages = 0;
            arrowFlags = 0;
            wrappedLines = 0;
            currentLine = 0;
            int entry = findFrameIndex(lookupValue(currentScreen, 2));
            if (entry >= 0) {
                int itemIndex = entry >> 16;
                int entryOffset = entry & 0xffff;
                wrapText(fonts[archiveData[entryOffset + 13]], lookupValue(archiveData[itemsOffset + (itemIndex << 2) + 0] & 0xFF, 0), archiveData[entryOffset + 16] & 0xFF);
                int maxLines = (archiveData[entryOffset + 17] & 0xFF) / (lineHeights[archiveData[entryOffset + 13]] + 1) - 1;
                if (wrappedLines > maxLines) {
                    hasPages = 1;
                    arrowFlags |= 0xc;
                }
            }
            int offset = 0;
            int maxWidth = 0;
            byte fontIndex = archiveData[rowsFrameOffset + 13];
            for (int line = 0; line < rowCount; line++) {
                int w = measureEntry(fonts[fontIndex], lookupValue(archiveData[rowsOffset + (line << 2) + 0] & 0xFF, 0));
                if (w > maxWidth) {
                    maxWidth = w;
                }
                lineOffsets[line] = (short) offset;
                // Rows of type 4 show their option on a second line, so they take an extra line
                // height.
                if ((archiveData[rowsOffset + (line << 2) + 1] & 0xFF) == 4) {
                    offset += lineHeights[fontIndex];
                }
                offset += lineHeights[fontIndex] + 1;
            }
            // When the rows are taller than the rows frame, the page arrows turn on as well.
            if (offset > (archiveData[rowsFrameOffset + 17] & 0xFF) + 1) {
                hasPages = 1;
                arrowFlags |= 0xc;
            }
            maxLineWidth = maxWidth;
            // The extra entry holds the total height below the last row.
            lineOffsets[rowCount] = (short) offset;
        }
        /**
         * Sums byte 0 of the glyph record for each of length bytes from offset; a character with
         * no glyph is measured as glyph 0. Three glyphs 5 px wide give 15, or 18 with
         * glyphSpacing.
         */
        public static int measureWidth(byte[] bytes, int offset, int length) {
            int width = 0;
            for (int k = 0; k < length; k++) {
                int code = bytes[k + offset] & 0xff;
                // Accented codes are measured as their base letter, taken from the even entry of
                // the accentMap pair.
                if (code >= 0xC0 && code <= 252 && code != 0xC7 && code != 0xE7 && code != 0xE6 && code != 0xC6 && code != 0xA1 && code != 0xBF && code != 0xDF) {
                    code = accentMap[(code - 0xC0 << 1)];
                }
                int idx = fontData[code] & 0xff;
                if (idx == 255) {
                    idx = 0;
                }
                width += fontData[idx * 6 + 0 + 256];
                // When glyphSpacing is set, each glyph adds 1 pixel of spacing. drawText adds the same,
                // so measured and drawn widths agree.
                if (glyphSpacing) {
                    width++;
                }
            }
            return width;
        }
        /**
         * Draws length bytes at x, y with the bitmap font. Each glyph is drawn by clipping to its
         * cell and drawing the whole strip image shifted by the glyph's source position, so only
         * that cell shows. TOP|LEFT, BOTTOM|RIGHT, BOTTOM|LEFT and TOP|HCENTER are handled; any
         * other anchor, TOP|RIGHT included, right-aligns and moves the text down half a height.
         * The clip is left on the last cell drawn.
         */
        public static void drawText(Graphics graphics, byte[] byteTable, int offset, int length, int x, int y, int align) {
            int textLength = 0;
            if (align != (Graphics.TOP | Graphics.LEFT)) {
                textLength = measureWidth(byteTable, offset, length);
                if (align == (Graphics.BOTTOM | Graphics.RIGHT)) {
                    x -= textLength;
                    y -= fontData[377];
                } else if (align == (Graphics.BOTTOM | Graphics.LEFT)) {
                    y -= fontData[377];
                } else if (align == (Graphics.TOP | Graphics.HCENTER)) {
                    x -= textLength >> 1;
                } else {
                    x -= textLength;
                    y += fontData[377] >> 1;
                }
            } else {
                y += fontData[377] >> 1;
            }
            int dataLength = fontData.length;
            int code;
            for (int k = 0; k < length; k++) {
                code = byteTable[k + offset] & 0xff;
                if (code >= 0xC0 && code <= 252 && code != 0xC7 && code != 0xE7 && code != 0xE6 && code != 0xC6 && code != 0xA1 && code != 0xBF && code != 0xDF) {
                    // accented letter: draw its mark, then go on with the base letter
                    int infoOff = (((dataLength - 256) / 6 - 5) + accentMap[(code - 0xC0 << 1) + 1]) * 6 + 256;
                    // The mark is placed above the letter using the top offset of its glyph
                    // record. Codes below 222 are raised a further 2 px and moved 1 px more to the
                    // right.
                    int top = 9 + y - fontData[infoOff + 5] + 1;
                    int left = fontData[infoOff + 4];
                    left++;
                    int dy;
                    if (code < 222) {
                        dy = -2;
                        left++;
                    } else {
                        dy = 0;
                    }
                    int dx = left;
                    graphics.setClip(x + dx, top + dy, fontData[infoOff + 0], fontData[infoOff + 1]);
                    graphics.drawImage(fontImages[fontVariant], dx + x - (fontData[infoOff + 2] & 0xff), top + dy - (fontData[infoOff + 3] & 0xff), Graphics.LEFT | Graphics.TOP);
                    code = accentMap[(code - 0xC0 << 1)];
                }
                int glyph = fontData[code] & 0xff;
                if (glyph != 0xff) {
                    int glyphOff = glyph * 6 + 256;
                    int top = 10 + y - (fontData[glyphOff + 5] & 0xff);
                    graphics.setClip(x, top, fontData[glyphOff + 0] & 0xff, fontData[glyphOff + 1] & 0xff);
                    graphics.drawImage(fontImages[fontVariant], x - (fontData[glyphOff + 2] & 0xff), top - (fontData[glyphOff + 3] & 0xff), Graphics.LEFT | Graphics.TOP);
                    x += fontData[glyphOff + 0] & 0xff;
                    if (glyphSpacing) {
                        x++;
                    }
                } else {
                    // Codes without a glyph advance by the width of glyph 0 and draw nothing.
                    x += fontData[256] & 0xff;
                }
            }
        }
        /**
         * Draws length bytes from offset of bytes when length is positive, after copying them into
         * byteBuffer up to the first 0 byte.
         */
        private static void drawBytes(Graphics graphics, byte[] bytes, int offset, int length, int x, int y, int align) {
            int len = length;
            int start = offset;
            for (int k = 0; k < length; k++) {
                if (bytes[offset] == 0) {
                    length = k;
                    break;
                }
                byteBuffer[k] = (byte) (bytes[offset] & 0xff);
                offset++;
            }
            if (len > 0) {
                drawText(graphics, bytes, start, len, x, y, align);
            }
        }
        /**
         * Draws text entry index of the archive's type 0 table.
         */
        public static void drawEntry(Graphics graphics, int index, int x, int y, int align) {
            drawEntryAt(graphics, lookupValue(index, 0), x, y, align);
        }
        /**
         * offset points at a 2-byte little-endian length followed by the text bytes.
         */
        public static void drawEntryAt(Graphics graphics, int offset, int x, int y, int align) {
            int size = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            drawBytes(graphics, archiveData, offset + 2, size, x, y, align);
        }
        /**
         * Measures length bytes from offset with the bitmap font tables, copying the bytes up to
         * the first 0 into charBuffer on the way.
         */
        public static int measureBytes(Font font, byte[] bytes, int offset, int length) {
            int len = length;
            int start = offset;
            for (int k = 0; k < length; k++) {
                if (bytes[offset] == 0) {
                    length = k;
                    break;
                }
                charBuffer[k] = (char) (bytes[offset] & 0xff);
                offset++;
            }
            return measureWidth(bytes, start, len);
        }
        /**
         * Width of the archive text at offset, past its 2-byte length.
         */
        private static int measureEntry(Font font, int offset) {
            int size = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            return measureBytes(font, archiveData, offset + 2, size);
        }
        /**
         * Draws a small wedge of 1-pixel-wide bars. Each bar is 2 px shorter than the last, 1 px
         * lower, and step px to the side. Length 7 gives bars of 7, 5, 3 and 1 px, pointing left
         * with step -1 and right with step 1; these are drawn beside a selected option.
         */
        public static void drawStripes(Graphics graphics, int x, int y, int length, int step) {
            int dy = length;
            while (dy > 0) {
                graphics.drawRect(x, y, 1, dy);
                x += step;
                y++;
                dy -= 2;
            }
        }
        /**
         * Splits an archive string into lines no wider than width - 2. Each length is stored in
         * lineLengths, and the line count goes to wrappedLines.
         */
        private static void wrapText(Font font, int offset, int width) {
            // The 2 px margin is removed before any measuring.
            width -= 2;
            int total = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            offset += 2;
            int lineBegin = 0;
            int breakAt = -1;
            int lineCount = 0;
            int force = 0;
            // Breaks are considered at spaces, newlines and the last character. byteBuffer holds
            // the current line, and the width is measured before the current character is added,
            // so a space tests the text in front of it.
            for (int k = 0; k < total; k++) {
                char ch = (char) (archiveData[offset + k] & 0xff);
                if (k == total - 1 || ch == ' ' || ch == '\n') {
                    int w = measureWidth(byteBuffer, 0, k - lineBegin);
                    if (k == total - 1) {
                        if (w >= width) {
                            force = 1;
                        }
                    } else if (w < width) {
                        // The last space that still fits becomes the break point.
                        breakAt = k;
                    } else {
                        force = 1;
                    }
                }
                if (ch == '\n') {
                    force = 1;
                }
                byteBuffer[k - lineBegin] = (byte) ch;
                if (force != 0) {
                    // When no space fits, the line is cut mid-word: k steps back until the
                    // characters up to it fit, and that character ends the line.
                    if (breakAt == -1) {
                        int w;
                        while ((w = measureWidth(byteBuffer, 0, k - lineBegin + 1)) >= width) {
                            k--;
                        }
                        breakAt = k;
                        ch = (char) (archiveData[offset + breakAt] & 0xff);
                    }
                    // Stored lengths include the break character, so adding them up walks the
                    // string.
                    lineLengths[lineCount] = breakAt - lineBegin + 1;
                    // bit 16 marks a line ended by a newline
                    if (ch == '\n') {
                        lineLengths[lineCount] |= 0x10000;
                    }
                    lineBegin = breakAt + 1;
                    // Scanning restarts just after the break, rebuilding the next line in
                    // byteBuffer.
                    k = breakAt;
                    lineCount++;
                    breakAt = -1;
                    force = 0;
                }
            }
            // Any characters left over form the last line.
            if (total - lineBegin > 0) {
                lineLengths[lineCount] = total - lineBegin;
                lineCount++;
            }
            wrappedLines = lineCount;
        }
        /**
         * Paints the whole page while animationFrames is positive and counts it down by one per
         * call. Each 18-byte frame entry gives a box flag in its first int, the normal colour at
         * byte 4 and the selected colour at byte 8, an anchor at 12, a font at 13 and a clip
         * rectangle at 14 to 17. Items are drawn frame by frame through paintScreen, which may
         * draw an item itself. The rows frame then adds the selectable rows, followed by arrows
         * and soft key labels.
         */
        private static void drawPage(Graphics g) {
            int result = 0;
            if (animationFrames > 0) {
                animationFrames--;
                int base = lookupValue(currentScreen, 2);
                g.setClip(0, 0, 176, 220);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                drawBackground(g, currentScreen);
                // The frame set starts with a count, and its entries begin 8 bytes in.
                int entry = lookupValue(archiveData[base + 2] & 0xFF, 4);
                int count = readInt(entry);
                entry += 8;
                // The index of the frame that scrolls sideways by scrollX and skips its
                // first itemOffset items.
                byte ff = archiveData[entry - 2];
                // p walks all item records in order. Each frame uses as many records as byte 6 +
                // ei of the page record gives.
                int p = itemsOffset;
                int ei = 0;
                while (ei < count) {
                    int kind = archiveData[entry + 12] & 0xFF;
                    int fontIdx = archiveData[entry + 13] & 0xFF;
                    int cx = archiveData[entry + 14] & 0xFF;
                    int cy = archiveData[entry + 15] & 0xFF;
                    int cw = archiveData[entry + 16] & 0xFF;
                    int ch = archiveData[entry + 17] & 0xFF;
                    g.setClip(cx, cy, cw, ch);
                    // A negative first int means the frame gets no box.
                    if (readInt(entry + 0) >= 0) {
                        g.setColor(0);
                        g.fillRoundRect(cx, cy, cw, ch, 5, 5);
                        g.setColor(4386);
                        g.fillRoundRect(cx + 2, cy + 2, cw - 4, ch - 4, 5, 5);
                    }
                    // These screens box their frames whatever the flag says.
                    if (currentScreen == 8 || currentScreen == 4 || currentScreen == 7 || currentScreen == 28 || currentScreen == 29) {
                        g.setColor(0);
                        g.fillRoundRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 5, 5);
                        g.setColor(4386);
                        g.fillRoundRect(g.getClipX() + 2, g.getClipY() + 2, g.getClipWidth() - 4, g.getClipHeight() - 4, 5, 5);
                    }
                    fontVariant = 0;
                    g.setColor(readInt(entry + 4));
                    g.setFont(fonts[fontIdx]);
                    int tx = cx;
                    // Text anchor: centred in the middle, right-aligned at the right edge, or
                    // otherwise 1 px in from the left.
                    if (kind == (Graphics.TOP | Graphics.HCENTER)) {
                        tx += cw >> 1;
                    } else if (kind == (Graphics.TOP | Graphics.RIGHT)) {
                        tx += cw;
                    } else {
                        tx++;
                    }
                    int ty = cy + 1;
                    int rowsHere = archiveData[base + 6 + ei] & 0xFF;
                    if (ei == ff) {
                        tx -= scrollX;
                    }
                    int n = 0;
                    while (n < rowsHere) {
                        // Any item that reaches within 6 px of the frame bottom marks the page as
                        // having more pages.
                        if (ty + 6 >= cy + ch) {
                            hasPages = 1;
                        }
                        if ((currentScreen != 24 || ty + 6 < cy + ch) && (ei != ff || n >= itemOffset)) {
                            int type = archiveData[p + 1] & 0xFF;
                            int imgIdx = archiveData[p + 2] & 0xFF;
                            int off = lookupValue(archiveData[p + 0] & 0xFF, 0);
                            // paintScreen returns 1 when it drew the item itself, and the default
                            // drawing below is then skipped.
                            result = paintScreen(g, currentScreen, archiveData[p + 3] & 0xFF, off, tx, ty, false);
                            if (type == 1) {
                                // Type 1 items are the wrapped text. Lines from lineStart are
                                // drawn until the frame is full, and the up bit 4 or down bit 8 is
                                // cleared when the first or last line is showing.
                                if (result == 0) {
                                    // Skips the text of the lines above lineStart by adding up
                                    // their stored lengths.
                                    for (int j = 0; j < lineStart; j++) {
                                        off += lineLengths[j] & 0xFFFF;
                                    }
                                    // Lines that fit: the frame height divided by the line pitch,
                                    // less one.
                                    int rowsFit = ch / (lineHeights[fontIdx] + 1) - 1;
                                    int li = lineStart;
                                    while (li < wrappedLines) {
                                        arrowFlags |= 0xc;
                                        if (rowsFit == 0) {
                                            if (lineStart == 0) {
                                                arrowFlags &= -5;
                                            }
                                            break;
                                        }
                                        if (li == wrappedLines - 1) {
                                            arrowFlags &= -9;
                                        }
                                        int lenRaw = lineLengths[li];
                                        if ((lenRaw & 0x10000) != 0) {
                                            // A line ended by a newline is drawn without the
                                            // newline, but the full stored length is still
                                            // skipped.
                                            lenRaw = (lenRaw & 0xFFFF) - 1;
                                        }
                                        drawBytes(g, archiveData, off + 2, lenRaw, tx + 2, ty + 1, kind);
                                        off += lineLengths[li] & 0xFFFF;
                                        ty += lineHeights[fontIdx] + 1;
                                        li++;
                                        rowsFit--;
                                    }
                                }
                            } else if (type == 2) { // icon
                                if (result == 0) {
                                    g.drawImage(iconImages[imgIdx], tx, ty, kind);
                                }
                            } else {
                                if (result == 0) {
                                    g.setColor(readInt(entry + 4));
                                    drawEntryAt(g, off, tx, ty, kind);
                                }
                                ty += lineHeights[fontIdx] + 1;
                            }
                            g.setClip(cx, cy, cw, ch);
                        }
                        n++;
                        p += 4;
                    }
                    // The rows frame draws rowCount rows from activeSlot. Here y holds the
                    // horizontal position of the row buttons: it starts at 88 and moves left by
                    // lineHeight - 4 per row, while ty moves down. The screen checks below shift
                    // both.
                    if (ei == rowsFrame) {
                        if (highlightRows) {
                            tx += 14;
                        }
                        int y = 88;
                        if (currentScreen == 3 || currentScreen == 12 || currentScreen == 13 || currentScreen == 14) {
                            ty += lineHeights[0] - 4 << 1;
                            y -= lineHeights[0] - 4;
                        }
                        if (currentScreen == 13 || currentScreen == 12 || currentScreen == 14 || currentScreen == 0 || currentScreen == 5 || currentScreen == 9 || currentScreen == 10 || currentScreen == 25 || currentScreen == 31) {
                            ty += 10;
                            y -= 15;
                        }
                        if (currentScreen == 26) {
                            ty += lineHeights[0] * 3 / 2;
                            y -= lineHeights[0] * 3 / 2;
                        }
                        if (currentScreen == 23 || currentScreen == 22) {
                            y -= 44;
                        }
                        if (currentScreen == 26) {
                            int yNext = ty + (lineHeights[0] - 4 << 1);
                            y -= 15;
                            ty = yNext + (lineHeights[0] - 4 << 1);
                            y -= 15;
                        }
                        if (currentScreen == 6) {
                            ty += lineHeights[0];
                            y -= lineHeights[0] << 1;
                        }
                        int slot = activeSlot;
                        while (slot < activeSlot + rowCount) {
                            int rowOff = rowsOffset + (slot << 2);
                            // Slot indexes outside 0 to rowCount - 1 are moved back into range
                            // before the row record is read.
                            if (slot < 0) {
                                rowOff += 4 * (rowCount + 1);
                            }
                            if (slot >= rowCount) {
                                rowOff -= 4 * rowCount;
                            }
                            int rowKind = archiveData[rowOff + 1] & 0xFF;
                            int item = archiveData[rowOff + 0] & 0xFF;
                            int extra = archiveData[rowOff + 2] & 0xFF;
                            if (activeSlot == 0 && slot == rowCount && rowKind != 1 && currentScreen != 18) {
                                hasPages = 0;
                                arrowFlags = 0;
                            }
                            int drawW;
                            // Option rows of type 4 are two lines tall and are left out when they
                            // would overflow the frame.
                            if (rowKind == 4) {
                                drawW = lineHeights[fontIdx] * 2;
                                if (ty + drawW >= cy + ch) {
                                    break;
                                }
                            } else {
                                drawW = lineHeights[fontIdx] - 4;
                            }
                            // slot % rowCount maps a wrapped slot back to its row.
                            if (slot % rowCount == selectedRow) {
                                fontVariant = 1;
                            } else {
                                fontVariant = 0;
                            }
                            // The marker is drawn beside the first row drawn, except on screens 20
                            // and 21.
                            if (slot == activeSlot && rowCount > 1 && currentScreen != 20 && currentScreen != 21) {
                                g.setClip(0, 0, 176, 220);
                                GameCanvas.drawFrame(g, iconImages[2], frameData, 1, y + (lineHeights[fontIdx] - 4 << 1), ty - frameData[5] - (lineHeights[fontIdx] >> 2), true);
                            }
                            // Screens 20 and 21 draw their squad rows at tx and skip the wrapped
                            // slots.
                            if (currentScreen != 20 && currentScreen != 21) {
                                result = paintScreen(g, currentScreen, archiveData[rowOff + 3] & 0xFF, item, y, ty, slot % rowCount == selectedRow);
                            } else if (slot < rowCount) {
                                result = paintScreen(g, currentScreen, archiveData[rowOff + 3] & 0xFF, item, tx, ty, slot % rowCount == selectedRow);
                            }
                            // imgIndex picks the icon frame on the row button. 100 lies past the
                            // 20 frames in iconFrames, so drawMenuItem then draws no icon.
                            int imgIndex = 100;
                            int shade;
                            switch (currentScreen) {
                                case 0:
                                    imgIndex = 0 + slot % rowCount;
                                    break;
                                case 5:
                                    imgIndex = 4 + slot % rowCount;
                                    break;
                                case 9:
                                case 10:
                                    if (slot % rowCount > 0) {
                                        imgIndex = 8 + slot % rowCount;
                                    } else {
                                        imgIndex = 0 + slot % rowCount;
                                    }
                                    break;
                                case 31:
                                    imgIndex = 2;
                                    break;
                                case 6:
                                    switch (archiveData[rowOff + 3] & 0xFF) {
                                        case 13:
                                            imgIndex = 14;
                                            break;
                                        case 14:
                                            imgIndex = 17;
                                            break;
                                        case 15:
                                            imgIndex = 13;
                                            break;
                                        case 16:
                                            imgIndex = 16;
                                            break;
                                    }
                                    break;
                                case 26:
                                    switch (item) {
                                        case 135:
                                            imgIndex = 1;
                                            break;
                                    }
                                    break;
                                case 25:
                                case 27:
                                    switch (item) {
                                        case 25:
                                            imgIndex = 3;
                                            break;
                                        case 40:
                                            imgIndex = 11;
                                            break;
                                        case 41:
                                            imgIndex = 10;
                                            break;
                                        case 58:
                                            imgIndex = 3;
                                            break;
                                        case 67:
                                            imgIndex = 9;
                                            break;
                                        case 77:
                                            imgIndex = 0;
                                            break;
                                        case 82:
                                            imgIndex = 12;
                                            break;
                                        case 85:
                                            imgIndex = 2;
                                            break;
                                        case 134:
                                            imgIndex = 18;
                                            break;
                                    }
                                    break;
                            }
                            // The selected row uses the selected button image and the colour at
                            // byte 8 of the frame entry; other rows use byte 4.
                            if (slot % rowCount == selectedRow && highlightRows && result == 0) {
                                g.setColor(9184276);
                                drawMenuItem(g, y, ty, drawW, buttonImages[1], iconFrames, imgIndex, true);
                                shade = 8;
                            } else {
                                if (currentScreen != 20 && currentScreen != 21 && result == 0) {
                                    drawMenuItem(g, y, ty, drawW, buttonImages[0], iconFrames, imgIndex, false);
                                    shade = 4;
                                } else {
                                    shade = 4;
                                }
                            }
                            // Rows of type 9 and 10 have no label of their own.
                            if (result == 0 && rowKind != 9 && rowKind != 10) {
                                g.setColor(readInt(entry + shade));
                                drawEntry(g, item, y, ty + 1, kind);
                            }
                            // Option rows show the child of list extra chosen by the row's
                            // lineLengths entry. It is centred at 88 in centred frames and placed
                            // beside the button otherwise, with wedges on both sides when
                            // selected.
                            if (result == 0 && (rowKind == 4 || rowKind == 9)) {
                                if (rowKind == 4) {
                                    ty += lineHeights[fontIdx];
                                }
                                g.setColor(readInt(entry + shade));
                                int nested = lookupNested(extra, lineLengths[slot % rowCount]);
                                int nestedWidth = measureEntry(fonts[fontIdx], nested);
                                int labelX;
                                if (kind == (Graphics.TOP | Graphics.HCENTER)) {
                                    labelX = 88;
                                } else {
                                    labelX = y + 4;
                                }
                                nestedWidth += 2;
                                labelX -= 2;
                                drawEntryAt(g, nested, labelX + 4, ty, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 176, 220);
                                g.setGrayScale(255);
                                if (slot % rowCount == selectedRow) {
                                    drawStripes(g, labelX - 3, ty + (fontData[377] * 3 >> 2), 7, -1);
                                }
                                if (slot % rowCount == selectedRow) {
                                    drawStripes(g, labelX + nestedWidth + 2, ty + (fontData[377] * 3 >> 2), 7, 1);
                                }
                            }
                            g.setClip(cx, cy, cw, ch);
                            if (currentScreen != 20 && currentScreen != 21) {
                                // Consecutive rows overlap by 4 px, or by 2 px on the squad
                                // screens.
                                ty += lineHeights[fontIdx] + 1 - 4;
                            } else {
                                ty += lineHeights[fontIdx] + 1 - 2;
                            }
                            // Stops once the next row would come within 6 px of the frame bottom,
                            // keeping y in step first.
                            if (ty + 6 >= cy + ch) {
                                slot++;
                                y -= lineHeights[fontIdx] - 4;
                                break;
                            }
                            slot++;
                            y -= lineHeights[fontIdx] - 4;
                        }
                        // Closes the row list with the end marker frame.
                        if (rowCount > 1 && currentScreen != 20 && currentScreen != 21) {
                            GameCanvas.drawFrame(g, iconImages[2], frameData, 0, y + (lineHeights[fontIdx] - 4 << 1), ty, true);
                        }
                    }
                    ei++;
                    entry += 18;
                }
                g.setClip(0, 0, 176, 220);
                // Screen 18 always gets arrows. In knockout mode the up and down bits follow
                // bracketPage.
                if (hasPages != 0 || currentScreen == 18) {
                    if (currentScreen == 18 && gameType == 5) {
                        if (bracketPage <= 0) {
                            arrowFlags &= -5;
                        } else {
                            arrowFlags |= 4;
                        }
                        // The right limit depends on shownRound. For example, shownRound 0 gives 8 - 3 = 5,
                        // and shownRound 1 gives 4 - 3 = 1.
                        if (bracketPage >= (16 >> shownRound >> 1) - 3) {
                            arrowFlags &= -9;
                        } else {
                            arrowFlags |= 8;
                        }
                    }
                    drawDirections(g, arrowFlags);
                    g.setClip(0, 0, 176, 220);
                }
                g.setColor(255, 255, 255);
                g.setFont(fonts[0]);
                fontVariant = 2;
                for (int side = 0; side < 2; side++) {
                    // Bytes 10 and 14 of the screen record hold the left and right soft-key
                    // labels. A value of 255 means no label, and 127 is hidden while gameType is 5.
                    int value = archiveData[base + 10 + (side << 2)] & 0xFF;
                    int margin = 4;
                    if ((value != 127 || gameType != 5) && value >= 0 && value < 255) {
                        if (side == 0) {
                            drawEntry(g, value, 1, 220 - margin, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            drawEntry(g, value, 176 - 1, 220 - margin, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    }
                }
            }
        }
    public static Image menuImage;
    private static int nextPage;
    private static boolean stateFlag;
    private static byte bracketPage;
    private static byte stateByte;
    private static int stateValue;
    public static boolean languageChanged;
    private static int listLength;
    public static int userTeam;
    public static int teamA;
    public static byte[] extraData;

    /**
     * Menu items are 4-byte records: byte 1 is the type (negative means inert), byte 2 the target
     * page, byte 3 the action. An animationFrames value above 5 swallows the activation and drops
     * back to 1.
     */
    private static void activateItem(int page, int offset) {
        if (animationFrames > 5) {
            animationFrames = 1;
            return;
        }
        byte type = archiveData[offset + 1];
        if (type >= 0) {
            if (type == 8) {
                // use the currently selected item instead
                offset = rowsOffset + (selectedRow << 2);
                type = archiveData[offset + 1];
            }
            int action = archiveData[offset + 3] & 0xff;
            // Type 3 items navigate. The action runs with the selected row, then event 3 lets the
            // page being left apply or cancel its changes, which may change nextPage, and loadPage
            // moves there. In knockout mode an item leading to page 19 does nothing.
            if (type == 3) {
                if (archiveData[offset + 2] == 19 && gameType == 5) {
                    return;
                }
                nextPage = archiveData[offset + 2];
                runAction(page, action, 0, selectedRow);
                handlePageEvent(page, 3);
                loadPage(nextPage, page);
            } else {
                // Other types only run their action and repaint once.
                runAction(page, action, 0, 0);
                animationFrames = 1;
            }
        }
    }

    /**
     * Applies one frame's key bits to the current page. As used here, bits 1 and 2 are left and
     * right, 4 and 8 are up and down, 0x50 is the left soft key and 0x20 the right one. The steps
     * run in order: key sequences on pages 0 and 25, soft keys, fixture and bracket scrolling,
     * horizontal scroll, text or list scroll, option cycling, then row movement.
     */
    private static void handleInput(int keys) {
        if ((currentScreen == 25 || currentScreen == 0) && keys != 0) {
            // secret key sequence that switches on low detail mode
            if (GameCanvas.lowDetailCode[GameCanvas.lowDetailProgress] == keys) {
                GameCanvas.lowDetailProgress++;
                // lowDetailCode is terminated by -123. Reaching it switches on low detail and
                // restarts matching.
                if (GameCanvas.lowDetailCode[GameCanvas.lowDetailProgress] == -123) {
                    GameCanvas.lowDetail = true;
                    GameCanvas.lowDetailProgress = 0;
                }
            } else {
                GameCanvas.lowDetailProgress = 0;
            }
            // Each sequence advances on a matching key and restarts on any other. Reaching the
            // negative end fires sequence 5 only on page 0, and the others only once sequence 5
            // has set cheatsUnlocked. Otherwise the next key fails to match, and the sequence
            // restarts.
            for (int cheat = 0; cheat < 6; cheat++) {
                if (keys == cheatCodes[cheat][cheatProgress[cheat]]) {
                    cheatProgress[cheat]++;
                    if (cheatCodes[cheat][cheatProgress[cheat]] < 0 && (cheat == 5 && currentScreen == 0 || cheatsUnlocked)) {
                        if (cheat == 5) {
                            cheatsUnlocked = true;
                            break;
                        }
                        SoundManager.stopAll();
                        SoundManager.playSound(1, false);
                        cheatProgress[cheat] = 0;
                        cheatFlags[cheat] = !cheatFlags[cheat];
                        // Flag 0 sets a 10 ms tick, and turning it off restores the normal tick
                        // for the match length.
                        if (cheatFlags[0]) {
                            GameCanvas.tickMillis = 10;
                        } else {
                            GameCanvas.tickMillis = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
                        }
                        // Flags 2 to 4 act only while flag 1 is off, and each one clears itself
                        // once applied.
                        if (!cheatFlags[1]) {
                            if (cheatFlags[2]) {
                                cheatFlags[2] = false;
                                // Side 0 is put one goal ahead, the canvas score fields are
                                // updated to match, and the tick drops to 10 ms.
                                scores[0] = scores[1] + 1;
                                GameCanvas.sideData[0][8] = scores[0];
                                GameCanvas.sideData[1][8] = scores[1];
                                GameCanvas.tickMillis = 10;
                            } else if (cheatFlags[3]) {
                                cheatFlags[3] = false;
                                scores[1] = scores[0] + 1;
                                GameCanvas.sideData[0][8] = scores[0];
                                GameCanvas.sideData[1][8] = scores[1];
                                GameCanvas.tickMillis = 10;
                            } else if (cheatFlags[4]) {
                                cheatFlags[4] = false;
                                // In the league, every round before the last is played through. In
                                // the knockout, rounds are played with the user winning each until
                                // knockoutRound reaches 2.
                                if (gameType == 3) {
                                    groupRound = (byte) (groupRounds - 1);
                                    advanceTournament();
                                } else if (gameType == 5) {
                                    // Runs until knockoutRound is at least 2. Only playRound can
                                    // change knockoutRound here, so the loop ends only once
                                    // playRound has advanced it.
                                    while (knockoutRound < 2) {
                                        int total = 0;
                                        int found = 0;
                                        for (int round = 0; round < knockoutRound + 1; round++) {
                                            total += 16 >> round;
                                        }
                                        int size = 16 >> knockoutRound;
                                        for (int slot = 0; slot < size; slot += 2) {
                                            // When userTeam is on the right of any pair, the
                                            // result bytes give the right side the goal, and
                                            // otherwise the left, so the user wins either way.
                                            if (roundPairs[slot + 1] == userTeam) {
                                                found = 1;
                                            }
                                        }
                                        if (found == 1) {
                                            GameCanvas.resultBytes[0] = 0;
                                            GameCanvas.resultBytes[1] = 1;
                                        } else {
                                            GameCanvas.resultBytes[0] = 1;
                                            GameCanvas.resultBytes[1] = 0;
                                        }
                                        playRound();
                                        if (found == 1) {
                                            int previousSize = 16 >> knockoutRound - 1;
                                            for (int slot = 0; slot < previousSize; slot += 2) {
                                                if (roundPairs[slot] == userTeam) {}
                                            }
                                        }
                                    }
                                }
                                GameCanvas.tickMillis = 10;
                            }
                        }
                    }
                } else {
                    cheatProgress[cheat] = 0;
                }
            }
        }
        handlePageEvent(currentScreen, 5);
        int pageOffset = lookupValue(currentScreen, 2);
        // Soft keys activate the item records at bytes 10 and 14 of the page record.
        if ((keys & 0x50) != 0) {
            activateItem(currentScreen, pageOffset + 10);
        }
        if ((keys & 0x20) != 0) {
            activateItem(currentScreen, pageOffset + 14);
        }
        // Screen 19 scrolls its fixture rounds, and down moves only while rows are cut off.
        if (currentScreen == 19) {
            if ((keys & 8) != 0) {
                if (moreFixtures) {
                    fixturesScroll++;
                }
                animationFrames = 1;
            }
            if ((keys & 4) != 0) {
                if (fixturesScroll > 0) {
                    fixturesScroll--;
                }
                animationFrames = 1;
            }
            if (fixturesScroll > 0) {
                arrowFlags |= 4;
            } else {
                arrowFlags &= ~4;
            }
        }
        if (currentScreen == 18 && gameType == 5) {
            if ((keys & 8) != 0) {
                // One bracket column shows three of its 16>>shownRound>>1 matches. Round 0 scrolls
                // 0..5, round 1 scrolls 0..1, and later rounds do not scroll.
                if (bracketPage < (16 >> shownRound >> 1) - 3) {
                    bracketPage++;
                }
                itemOffset = 0;
                animationFrames = 1;
            }
            if ((keys & 4) != 0) {
                if (bracketPage > 0) {
                    bracketPage--;
                }
                itemOffset = 0;
                animationFrames = 1;
            }
            if ((keys & 2) != 0) {
                shownRound++;
                if (shownRound > 4) {
                    shownRound = 0;
                }
                bracketPage = 0;
                animationFrames = 1;
            }
            if ((keys & 1) != 0) {
                shownRound--;
                if (shownRound < 0) {
                    shownRound = 4;
                }
                bracketPage = 0;
                animationFrames = 1;
            }
        }
        // Horizontal scrolling applies only when scrollMax is positive. Bits 1 and 2 show the left
        // and right arrows while there is room to scroll that way.
        if (scrollMax > 0) {
            arrowFlags &= ~3;
            if ((keys & 1) != 0) {
                if (currentScreen == 18 && gameType == 5) {
                    itemOffset = 0;
                } else {
                    scrollX -= scrollStep;
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    animationFrames = 1;
                }
            }
            if ((keys & 2) != 0) {
                if (currentScreen == 18 && gameType == 5) {
                    itemOffset = 0;
                } else {
                    scrollX += scrollStep;
                    if (scrollX > scrollMax) {
                        scrollX = scrollMax;
                    }
                    animationFrames = 1;
                }
            }
            if (currentScreen == 18 && gameType == 5) {
                arrowFlags |= 1;
                arrowFlags |= 2;
            } else {
                if (scrollX > 0) {
                    arrowFlags |= 1;
                }
                if (scrollX < scrollMax) {
                    arrowFlags |= 2;
                }
            }
        }
        // Single-row pages scroll either the wrapped text, a page of lines at a time, or the
        // scrolling frame, lineStep items at a time.
        if (rowCount <= 1) {
            int list = findFrameIndex(pageOffset);
            if (list >= 0) {
                int listOffset = list & 0xffff;
                // Lines per page: the frame height divided by the line pitch, less one.
                int step = (archiveData[listOffset + 17] & 0xff) / (lineHeights[archiveData[listOffset + 13]] + 1) - 1;
                if (reserved(currentScreen, keys) == 0) {
                    if ((keys & 4) != 0 && lineStart > 0) {
                        lineStart -= step;
                        animationFrames = 1;
                    }
                    if ((keys & 8) != 0 && lineStart < wrappedLines - step) {
                        lineStart += step;
                        animationFrames = 1;
                    }
                }
            } else {
                int maxScroll = 0;
                int entryOffset = lookupValue(archiveData[pageOffset + 2] & 0xff, 4);
                int entries = readInt(entryOffset);
                entryOffset += 8;
                // The header bytes just before the entries give the items per step and the index
                // of the frame that scrolls.
                byte lineStep = archiveData[entryOffset - 3];
                byte scrollEntry = archiveData[entryOffset - 2];
                int entry = 0;
                while (entry < entries) {
                    int font = archiveData[entryOffset + 13] & 0xff;
                    int height = archiveData[entryOffset + 17] & 0xff;
                    int lines = archiveData[pageOffset + 6 + entry] & 0xff;
                    int totalHeight = lines * (lineHeights[font] + 1);
                    if (entry == scrollEntry) {
                        // The limit is the number of items that do not fit. On screen 18 it is
                        // listLength - 3 in league mode and 20 in knockout mode.
                        maxScroll = lines - height / (lineHeights[font] + 1);
                        if (maxScroll < 0) {
                            maxScroll = 0;
                        }
                        arrowFlags |= 0xc;
                        if (currentScreen == 18 && gameType == 3) {
                            maxScroll = listLength - 3;
                        }
                        if (currentScreen == 18 && gameType == 5) {
                            maxScroll = 20;
                        }
                    }
                    entry++;
                    entryOffset += 18;
                }
                if ((keys & 4) != 0) {
                    if (currentScreen == 18) {
                        if (gameType == 3) {
                            // On screen 18 in league mode, up and down cycle the group; adding 7
                            // mod 8 steps back one.
                            shownGroup = (shownGroup + 7) % 8;
                        }
                        itemOffset = 0;
                        animationFrames = 1;
                    } else {
                        itemOffset -= lineStep;
                        animationFrames = 1;
                    }
                }
                if ((keys & 8) != 0) {
                    if (currentScreen == 18) {
                        if (gameType == 3) {
                            shownGroup = (shownGroup + 1) % 8;
                        }
                        itemOffset = 0;
                        animationFrames = 1;
                    } else {
                        itemOffset += lineStep;
                        animationFrames = 1;
                    }
                }
                // Outside screen 18, itemOffset is kept between 0 and maxScroll, and the arrow bit
                // for each end is cleared when it is reached.
                if (currentScreen != 18 && itemOffset >= maxScroll) {
                    itemOffset = maxScroll;
                    arrowFlags &= ~8;
                }
                if (currentScreen == 18 && gameType == 5 && bracketPage >= (16 >> shownRound >> 1) - 3) {
                    arrowFlags &= ~8;
                }
                if (currentScreen != 18 && itemOffset <= 0) {
                    itemOffset = 0;
                    arrowFlags &= ~4;
                }
                if (currentScreen == 18 && gameType == 3) {
                    arrowFlags |= 8;
                    arrowFlags |= 4;
                }
            }
        }
        // Byte offset of the selected row's record.
        int itemOffset = rowsOffset + (selectedRow << 2);
        // Types 4 and 9 cycle through their options with wraparound. The third runAction
        // argument is 1 for a left press and 4 for a right press.
        if ((archiveData[itemOffset + 1] & 0xff) == 4 || (archiveData[itemOffset + 1] & 0xff) == 9) {
            // cycle through the options of the selected item
            int options = readFirstValue(archiveData[itemOffset + 2] & 0xff);
            int action = archiveData[itemOffset + 3] & 0xff;
            if ((keys & 1) != 0) {
                lineLengths[selectedRow]--;
                if (lineLengths[selectedRow] < 0) {
                    lineLengths[selectedRow] = options - 1;
                }
                runAction(currentScreen, action, 1, lineLengths[selectedRow]);
                animationFrames = 2;
            }
            if ((keys & 2) != 0) {
                lineLengths[selectedRow]++;
                if (lineLengths[selectedRow] >= options) {
                    lineLengths[selectedRow] = 0;
                }
                runAction(currentScreen, action, 4, lineLengths[selectedRow]);
                animationFrames = 2;
            }
        }
        // Rows of type 3 also pass left and right presses to their action, with the row's stored
        // value.
        int linkOffset = rowsOffset + (selectedRow << 2);
        if ((archiveData[linkOffset + 1] & 0xff) == 3) {
            int action = archiveData[linkOffset + 3] & 0xff;
            if ((keys & 1) != 0) {
                runAction(currentScreen, action, 1, lineLengths[selectedRow]);
                animationFrames = 1;
            }
            if ((keys & 2) != 0) {
                runAction(currentScreen, action, 4, lineLengths[selectedRow]);
                animationFrames = 1;
            }
        }
        if (currentScreen == 14) {
            // lineLengths[0] wraps over 0..2 in mode 4 and 0..1 otherwise. The early return keeps
            // list selection below from also reacting on this page.
            if ((keys & 4) != 0 && --lineLengths[0] < 0) {
                if (gameType == 4) {
                    lineLengths[0] = 2;
                } else {
                    lineLengths[0] = 1;
                }
            }
            if ((keys & 8) != 0) {
                int maxValue;
                if (gameType == 4) {
                    maxValue = 2;
                } else {
                    maxValue = 1;
                }
                if (++lineLengths[0] > maxValue) {
                    lineLengths[0] = 0;
                }
            }
            animationFrames = 1;
            return;
        }
        // Up and down move both selectedRow and activeSlot, wrapping or stopping as wrapSelection
        // says.
        if (rowCount > 1) {
            int belowFirst;
            int aboveLast;
            if (wrapSelection) {
                belowFirst = rowCount - 1;
                aboveLast = 0;
            } else {
                belowFirst = 0;
                aboveLast = rowCount - 1;
            }
            if ((keys & 0xc) != 0) {
                if ((keys & 4) != 0) {
                    selectedRow--;
                    if (selectedRow < 0) {
                        selectedRow = belowFirst;
                    }
                    activeSlot--;
                    if (activeSlot < 0) {
                        activeSlot = belowFirst;
                    }
                } else {
                    selectedRow++;
                    if (selectedRow > rowCount - 1) {
                        selectedRow = aboveLast;
                    }
                    activeSlot++;
                    if (activeSlot > rowCount - 1) {
                        activeSlot = aboveLast;
                    }
                }
                // Most pages then derive selectedRow as activeSlot + 1, normalised below, so 4
                // rows with activeSlot 3 give row 0. The listed pages keep selectedRow and move
                // activeSlot forward until the selected row lies within 220 px less four line
                // heights of it.
                if (currentScreen != 12 && currentScreen != 13 && currentScreen != 3 && currentScreen != 20 && currentScreen != 21 && currentScreen != 14) {
                    selectedRow = activeSlot + 1;
                } else {
                    // scroll until the selected item fits on screen
                    activeSlot = 0;
                    while (lineOffsets[selectedRow] - lineOffsets[activeSlot] > 220 - (lineHeights[0] << 2)) {
                        activeSlot++;
                    }
                }
                if (selectedRow > rowCount - 1) {
                    selectedRow -= rowCount;
                }
                if (selectedRow < 0) {
                    selectedRow += rowCount;
                }
                animationFrames = 1;
            }
        }
    }

    /**
     * Runs one menu frame: draw, then input, then pending work. A language change reloads the menu
     * archive, and for data set 0 the team data too, before reopening a start page. A pending
     * match starts only after the frame has been drawn and its input handled.
     */
    public static void process(Graphics graphics, int keys) {
        drawPage(graphics);
        handleInput(keys);
        // Music is requested every frame while sound is on, except on page 25.
        if (soundSetting != 0 && currentScreen != 25) {
            SoundManager.playMusic(0, true);
        }
        if (languageChanged) {
            // The old menu data is dropped and collected before loading the new file, so both are
            // never held at once. A failure before languageChanged is cleared leaves it set, so the
            // reload runs again on the next call.
            archiveData = null;
            try {
                System.gc();
                archiveData = GameCanvas.loadBytes(menuFileNames[language], menuFileSizes[language]);
                System.gc();
                clearState();
                if (dataSet == 0) {
                    levelBytes = null;
                    System.gc();
                    loadMenu(dataSet);
                }
                languageChanged = false;
                if (!GameCanvas.menuFlag && GameCanvas.loadPending) {
                    GameCanvas.menuFlag = true;
                    if (GameCanvas.savedLevel < 5) {
                        loadPage(1, 0);
                    } else {
                        loadPage(2, 0);
                    }
                } else {
                    loadPage(0, 0);
                }
            } catch (Exception exception) {
                System.out.println("caught exception at line 17761   " + exception);
            }
        }
        if (matchPending) {
            GameCanvas.menuVisible = false;
            startMatch(true);
            GameCanvas.keys = 0;
            GameCanvas.keyHeld = false;
        }
    }

    // writes the decimal digits of value into digitBuffer and returns the end position
    private static int formatNumber(int value, int pos, int digits, boolean trailingSpace, boolean started) {
        // Writes value into digitBuffer from pos as at most digits digits. Leading zeros are
        // skipped unless started is true, and the last digit is always written, followed by an
        // optional space and a 0 end marker. It returns the end marker's position, which is the
        // text length when pos is 0. For example, 7 with 2 digits writes "7" and returns 1, and -5
        // with 3 digits writes "-5" and returns 2.
        if (value < 0) {
            digitBuffer[pos++] = 45;
            value = -value;
        }
        for (int i = 0; i < digits; i++) {
            digitBuffer2[digits - 1 - i] = (byte) (value % 10);
            value /= 10;
        }
        for (int i = 0; i < digits; i++) {
            if (started || digitBuffer2[i] > 0 || i == digits - 1) {
                digitBuffer[pos++] = (byte) (digitBuffer2[i] + 48);
                started = true;
            }
        }
        if (trailingSpace) {
            digitBuffer[pos++] = 32;
        }
        digitBuffer[pos] = 0;
        return pos;
    }

    /**
     * Opens the result page for the mode, with back page 9 for league and knockout results, then
     * updates the handicap from the final score.
     */
    public static void showMatchResult() {
        goingBack = false;
        switch (gameType) {
            case 0:
            case 1:
            case 2:
                loadPage(24, 0);
                break;
            case 3:
            case 5:
                loadPage(24, 9);
                break;
            case 4:
                loadPage(30, 0);
                break;
            default:
                break;
        }
        // Adds 2 when side 0 won by more than 3 goals and takes off 2 when it lost by more than 3;
        // closer results leave it unchanged.
        int difference = scores[0] - scores[1];
        if (difference > 3) {
            handicap += 2;
        } else if (difference < -3) {
            handicap -= 2;
        }
    }

    /**
     * Big-endian reader for the saved record, the counterpart of writeInt; unlike the archive
     * reader, it takes the high byte first.
     */
    private static int readInt(byte[] data, int offset) {
        return (data[offset + 0] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] << 0 & 0xff;
    }

    /**
     * Writes the top byte first, so readInt(data, offset) returns the same value.
     */
    private static void writeInt(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) (value >> 24 & 0xff);
        data[offset + 1] = (byte) (value >> 16 & 0xff);
        data[offset + 2] = (byte) (value >> 8 & 0xff);
        data[offset + 3] = (byte) (value >> 0 & 0xff);
    }

    /**
     * Sets up the user's match. side is 0 when the user is teamA and 1 otherwise, and player and
     * opponent are the user's team and the other. With reset, flags, scores, substitutions and
     * statuses are cleared, the tick is derived from matchLength, the match is reset, codes and
     * texts are copied and the canvas mode changes. Both team records are then loaded through
     * squadOrder in either case.
     */
    private static void startMatch(boolean reset) {
        int side;
        int player;
        int opponent;
        if (teamA != userTeam) {
            side = 1;
            player = teamB;
            opponent = teamA;
        } else {
            side = 0;
            player = teamA;
            opponent = teamB;
        }
        if (reset) {
            for (int i = 0; i < 6; i++) {
                cheatFlags[i] = false;
            }
            for (int i = 0; i < 14; i++) {
                scores[i] = 0;
            }
            for (int i = 0; i < 3; i++) {
                substitutedSlots[i] = -1;
            }
            for (int i = 0; i < 16; i++) {
                squadStatus[i] = 0;
            }
            GameCanvas.gameOver = false;
            substitutions = 0;
            GameCanvas.restartPending = true;
            // Tick time in milliseconds from matchLength. With matchLength 0: 180 * 256 / 90 =
            // 512, times 1000 gives 512000, and shifting right by 8 gives 2000 ms.
            GameCanvas.tickMillis = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
            GameCanvas.resetMatch(gameType, player, opponent, side);
            System.arraycopy(toBytes(teamCodes[dataSet][player]), 0, matchTeamCodes[0], 1, 3);
            System.arraycopy(toBytes(teamCodes[dataSet][opponent]), 0, matchTeamCodes[1], 1, 3);
            // Byte 0 of each code is its length, 3.
            matchTeamCodes[0][0] = matchTeamCodes[1][0] = 3;
            for (int i = 0; i < 4; i++) {
                // Four prompt texts come from list 10 and ten messages from list 9 of the archive.
                readEntry(10, i, promptTexts[i]);
            }
            for (int i = 0; i < 10; i++) {
                readEntry(9, i, messageTexts[i]);
            }
            if (gameType == 4) {
                GameCanvas.period = 2;
                GameCanvas.nextMode = 9;
                GameCanvas.setMode(4);
            } else {
                GameCanvas.nextMode = 5;
                GameCanvas.setMode(4);
            }
        }
        GameCanvas.loadTeamRecord(levelBytes, player, squadOrder, 0, true);
        GameCanvas.loadTeamRecord(levelBytes, opponent, squadOrder, 1, true);
        // The slow-opponents flag sets the low byte of field 34 of all eleven opponent units to 1,
        // then clears itself.
        if (cheatFlags[1]) {
            cheatFlags[1] = false;
            for (int i = 0; i < 11; i++) {
                GameCanvas.units[1][i][34] &= ~0xff;
                GameCanvas.units[1][i][34] |= 1;
            }
        }
        matchPending = false;
    }

	public static boolean paused;

	public static int screenDepth;

	public static int stepCount;

	private static byte[] auxData;

	private static byte[] sideFrames;

	private static String[] messages;

	public static byte[] dataBytes;

	public static int difficultyOffset = 0;

	/**
	 * event 2 prepares the screen numbered page, and 3 handles its outcome, applying results
	 * unless goingBack.
	 */
	private static void handlePageEvent(int page, int event)
	{
		// Event 2 comes from loadPage for the page being entered, and event 3 from activateItem
		// for the page being left, before loadPage runs. Event 3 may change nextPage, backPage and
		// goingBack. Other events have no case.
		switch (event)
		{
		case 2:
			switch (page)
			{
			case 6:
			{
				int index = 0;
				// The four settings are stored in this order in both arrays. Leaving screen 6
				// reads them back in the same order and restores from savedOptions on cancel.
				savedOptions[index] = lineLengths[index++] = soundSetting;
				savedOptions[index] = lineLengths[index++] = difficulty;
				savedOptions[index] = lineLengths[index++] = matchLength;
				savedOptions[index] = lineLengths[index++] = language;
				// While paused, the last row of screen 6 is left out.
				if (paused)
				{
					rowCount--;
				}
				break;
			}

			case 9:
				// Once every league round is played, entering the hub switches to knockout mode
				// and builds the first round.
				if (groupRound >= groupRounds)
				{
					gameType = 5;
					shownRound = 0;
					prepareBoard();
				}
				// The box shows the next match, which leaving the hub sets up.
				handlePageEvent(page, 3);
				break;

			// Case 13 always forces lineLengths[1] to 1, then shares case 12's reset. Case 12
			// alone sets it only in game modes 2 and 4.
			case 13:
				lineLengths[1] = 1;
				// fall through
			case 12:
				lineLengths[0] = 0;
				for (int index = 0; index < 16; index++)
				{
					friendlySquad[index] = (byte) index;
				}
				if (gameType == 2 || gameType == 4)
				{
					lineLengths[1] = 1;
				}
				break;

			case 14:
				try
				{
					sideFrames = game.loadBytes("/user.bin", 8);
					sidePng = game.loadBytes("/user.png", 198);
					sidePalette = game.loadBytes("/userpal.bin", 52);
					sideImages = new Image[2];
					sideImages[0] = game.createSprite(sidePng, sidePalette, 198, 0);
					sideImages[1] = game.createSprite(sidePng, sidePalette, 198, 1);
					// Only the sprite sources are dropped here. sideFrames and sideImages stay until
					// screen 14 is left.
					sidePng = null;
					sidePalette = null;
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
				if (gameType == 5)
				{
					int lineCount = 768 / (lineHeights[2] >> 1) - 1;
					// In knockout mode scrollMax only needs to be positive. On screen 18,
					// handleInput then shows both side arrows and resets itemOffset instead of
					// scrolling sideways.
					scrollStep = 150;
					scrollMax = scrollStep * 4;
				} else
				{
					initColumnOffsets(fonts[0], leagueColumnMask);
					// League scroll range: five times the first column offset, less 156 px of
					// view, then clamped at 0 below.
					scrollMax = columnOffsets[0] * 5 - 156;
					int position;
					// The user team's index in groupDraw, divided by four, gives its
					// group. For example, 19 sits at index 5, so shownGroup is 1.
					for (position = 0; groupDraw[position] != userTeam; position++)
					{
						;
					}

					shownGroup = position >> 2;
				}
				arrowFlags &= ~5;
				if (scrollMax < 0)
				{
					scrollMax = 0;
				}
				break;

			case 20:
			case 21:
				for (int index = 0; index < 15; index++)
				{
					slotPositions[index] = 10;
				}
				// fillForm writes each slot's position colour for the current formation.
				game.fillForm(formation, slotPositions);
				swapSlot = -1;
				// The squad table scrolls by however much the mask's width exceeds 176 px.
				scrollMax = measureWidth(squadColumnMask.getBytes(), 0, squadColumnMask.length()) - 176;
				if (scrollMax < 0)
				{
					scrollMax = 0;
				}
				initColumnOffsets(fonts[0], squadColumnMask);
				break;

			case 22:
				valueOnEntry = formation;
				lineLengths[0] = formation;
				break;

			case 23:
				valueOnEntry = tactic;
				lineLengths[0] = tactic;
				break;

			case 24:
			{
				// Percentages from the two counts, so 30 and 20 give 60 and 40. When both are 0
				// the old values stay.
				int sum = scores[12] + scores[13];
				if (sum > 0)
				{
					scores[10] = (scores[12] * 100) / sum;
					scores[11] = 100 - scores[10];
				}
				break;
			}

			case 26:
			{
				lineLengths[0] = game.cameraLimitIndex;
				break;
			}

			case 30:
				lookupValue(currentScreen, 2);
				initColumnOffsets(fonts[0], resultColumnMask);
				break;

			default:
				break;
			}
			break;

		case 3:
			// Opened from the pause menu, options, formation and tactics lead back to it.
			if (paused && (page == 6 || page == 22 || page == 23))
			{
				nextPage = backPage;
			}
			switch (page)
			{
			case 3:
				// Resuming the league restores its squad, team and data set, ranks the teams and
				// clears player statuses.
				squadOrder = worldCupSquad;
				userTeam = worldCupTeam;
				try
				{
					dataSet = worldCupDataSet;
					loadMenu(dataSet);
				} catch (Exception exception)
				{
					System.out.println("caught exception at line 18371   " + exception);
				}
				sortByRank();
				for (int index = 0; index < 16; index++)
				{
					squadStatus[index] = 0;
				}
				break;

			case 5:
				if (goingBack)
				{
					break;
				}
				// The selected row becomes the game mode, so screen 5's rows must be in mode
				// order.
				gameType = selectedRow;
				if (gameType != 3 && gameType != 5)
				{
					// Modes other than league and knockout clear the canvas's active flag.
					game.gameActive = false;
				}
				// A league in progress, meaning round 1 or 2 played, or later rounds with
				// knockoutRound below 4, goes to page 3 instead, with page 5 as its back page.
				if (!goingBack && gameType == 3 && (groupRound > 0 && groupRound < 3 || groupRound >= 3 && knockoutRound < 4))
				{
					goingBack = false;
					nextPage = 3;
					backPage = 5;
				}
				break;

			case 6:
			{
				int index = 0;
				if (!goingBack)
				{
					// Confirming applies the four edited values in the order they were stored.
					soundSetting = lineLengths[index++];
					difficulty = lineLengths[index++];
					matchLength = lineLengths[index++];
					if (language != lineLengths[index])
					{
						language = lineLengths[index];
						languageChanged = true;
						// changeCount drops once per actual language change.
						GameCanvas.changeCount--;
					}
				} else
				{
					// restore the values saved when the screen was entered
					if (lineLengths[index] != savedOptions[index])
					{
						// On cancel, sound is restored and applied live only when it was changed.
						soundSetting = savedOptions[index];
						game.sound.setEnabled(soundSetting == 1);
						if (game.sound.hasMusic())
						{
							if (soundSetting == 1)
							{
								game.sound.stopAll();
								game.sound.playMusic(0, true);
							} else
							{
								game.sound.stopAll();
							}
						}
					}
					index++;
					difficulty = savedOptions[index++];
					matchLength = savedOptions[index++];
				}
				// difficulty 0 maps to 0, 1 maps to 10 and any other value maps to 20.
				difficultyOffset = difficulty == 0 ? 0 : difficulty == 1 ? 10 : 20;
				// The settings are saved whether confirmed or cancelled.
				saveGameData();
				break;
			}

			case 9:
				if (backPage == 3 && goingBack)
				{
					nextPage = 5;
					goingBack = true;
				}
				if (gameType == 5)
				{
					int repeat = 1;
					// After a new round the pair table is scanned again. Scanning stops once the
					// matched partner is below teamCount or no pair holds userTeam.
					while (repeat != 0)
					{
						repeat = 0;
						for (int index = 0; index < 16; index += 2)
						{
							if (userTeam == roundPairs[index])
							{
								teamA = userTeam;
								teamB = roundPairs[index + 1];
								if (teamB >= teamCount)
								{
									repeat = 1;
									playRound();
									saveGameData();
								}
								break;
							}
							if (userTeam == roundPairs[index + 1])
							{
								teamB = userTeam;
								teamA = roundPairs[index];
								if (teamA >= teamCount)
								{
									repeat = 1;
									playRound();
									saveGameData();
								}
								break;
							}
						}
					}
					break;
				}
				if (gameType == 3)
				{
					int index = 0;
					// Finds the pair holding userTeam in the current round and takes its stadium
					// from matchStadiums; for example, round 1, match 3 uses entry 19.
					while (index < teamCount)
					{
						if (userTeam != groupFixtures[groupRound][index] && userTeam != groupFixtures[groupRound][index + 1])
						{
							index += 2;
							continue;
						}
						teamA = groupFixtures[groupRound][index];
						teamB = groupFixtures[groupRound][index + 1];
						game.stadium = matchStadiums[(groupRound << 4) + (index >> 1)];
						break;
					}
				}
				break;

			case 12:
				if (backPage == 4 && goingBack)
				{
					nextPage = 5;
					goingBack = true;
					return;
				}
				// On confirm, league and knockout start from a fresh squad order with the team
				// chosen by lineLengths[0]. The league starts at once and goes to page 9, while
				// other modes rank the teams, set up and go to resultPage.
				if (!goingBack)
				{
					if (gameType == 3 || gameType == 5)
					{
						if (gameType == 3)
						{
							squadOrder = worldCupSquad;
							for (int index = 0; index < 16; index++)
							{
								squadOrder[index] = (byte) index;
							}
							// userTeam and worldCupTeam start equal for the chosen level.
							userTeam = worldCupTeam = teamOrders[language][lineLengths[0]];
							if (!goingBack)
							{
								nextPage = 9;
								stepCount = 0;
								initCompetition();
							}
							worldCupDataSet = 0;
						} else
						{
							squadOrder = cupSquad;
							for (int index = 0; index < 16; index++)
							{
								squadOrder[index] = (byte) index;
							}
							userTeam = cupTeam = teamOrders[language][lineLengths[0]];
							cupDataSet = 0;
						}
					}
					dataSet = 0;
					loadMenu(dataSet);
					if (gameType != 3)
					{
						// The cup draws its bracket from the ranking, which a first start without a
						// saved record has not made yet.
						sortByRank();
						initCompetition();
						nextPage = resultPage;
					}
					for (int index = 0; index < 16; index++)
					{
						squadStatus[index] = 0;
					}
				}
				break;

			case 13:
				// Friendly: both teams come from the two selectors, mapped through teamOrders for
				// the language.
				squadOrder = friendlySquad;
				teamA = teamOrders[language][lineLengths[0]];
				teamB = teamOrders[language][lineLengths[1]];
				dataSet = 0;
				loadMenu(dataSet);
				for (int index = 0; index < 16; index++)
				{
					squadStatus[index] = 0;
				}
				break;

			case 14:
				// The side sprites loaded by event 2 are dropped when the screen is left.
				sideFrames = null;
				sideImages = null;
				// lineLengths[0] 0 picks teamA and anything else picks teamB. Game mode 4 with choice 2
				// overrides this with teamA.
				userTeam = lineLengths[0] == 0 ? teamA : teamB;
				if (gameType == 4 && !goingBack)
				{
					if (lineLengths[0] == 2)
					{
						game.humanPlayers = 2;
						userTeam = teamA;
					} else
					{
						game.humanPlayers = 1;
					}
					nextPage = 36;
				}
				break;

			case 15:
			case 16:
			case 17:
				// Leaving an end screen releases its images, marks the competition finished with
				// groupRound -1 and knockoutRound 5, and saves. Page 15 without the cup won goes
				// back to page 5.
				backgroundImage2 = null;
				iconImages[5] = null;
				System.gc();
				groupRound = -1;
				knockoutRound = 5;
				saveGameData();
				if (page == 15 && bracket[32] != userTeam)
				{
					nextPage = 5;
				}
				break;

			case 18:
			case 19:
				if (page == 18 && nextPage == 19 || page == 19 && nextPage == 18)
				{
					break;
				}
				scrollStep = 44;
				if (groupsFinished && gameType == 3)
				{
					gameType = 5;
					groupsFinished = false;
					// Builds the knockout draw from the finished league table.
					byte[] pairs = new byte[16];
					for (int index = 0; index < 16; index++)
					{
						pairs[index] = -1;
					}
					// regroup the last 32 entries into pairs by their group in groupDraw
					for (int index = 0; index < 32; index++)
					{
						// Each of the 32 values is looked up in groupDraw, and its index
						// divided by four gives its group of four. The first two values met in a
						// group fill pairs[group*2] and pairs[group*2+1], and later ones are
						// dropped. For example, 7 sits at index 3, so it goes to group 0. Every
						// value must occur in groupDraw, or the scan runs off the end and
						// throws.
						byte value = (byte) ranking[teamCount - index];
						int position = 0;
						while (groupDraw[position++] != value)
						{
							;
						}
						byte group = (byte) (position - 1 >> 2);
						if (pairs[group * 2] == -1)
						{
							pairs[group * 2] = groupDraw[position - 1];
						} else if (pairs[group * 2 + 1] == -1)
						{
							pairs[group * 2 + 1] = groupDraw[position - 1];
						}
					}
					// The 16 chosen teams replace the top 16 ranking places, which initCompetition
					// then seeds.
					for (int index = 0; index < 16; index++)
					{
						ranking[teamCount - index] = pairs[index];
					}
					squadOrder = cupSquad;
					for (int index = 0; index < 16; index++)
					{
						squadOrder[index] = (byte) index;
					}
					loadMenu(dataSet);
					initCompetition();
					for (int index = 0; index < 16; index++)
					{
						squadStatus[index] = 0;
					}
					nextPage = resultPage;
					backPage = 0;
					return;
				}
				break;

			case 22:
				// With bit 0x20 set, the value captured on entry in valueOnEntry is kept instead of
				// the edited one.
				if ((game.keys & 0x20) == 0)
				{
					formation = lineLengths[0];
					break;
				}
				formation = valueOnEntry;
				break;

			case 23:
				if ((game.keys & 0x20) == 0)
				{
					tactic = lineLengths[0];
					break;
				}
				tactic = valueOnEntry;
				break;

			case 24:
				// lastState 6 returns to the match in progress. lastState 7 means the match has
				// ended, so the rest of the round is played and saved.
				if (game.lastState == 6)
				{
					startMatch(false);
					game.lastState = 3;
					game.setMode(4);
					break;
				}
				if (game.lastState == 7)
				{
					playRound();
					saveGameData();
				}
				break;

			case 26:
				game.cameraLimitIndex = lineLengths[0];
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
	 * kind 0 is an action, 1 steps a selector down and 4 steps it up.
	 */
	private static void runAction(int page, int action, int kind, int value)
	{
		// A kind 0 press may set the language or help topic, pick random friendly teams, reset
		// competition progress, swap squad cells, or go back, start, resume or quit a match. Kinds
		// 1 and 4 also apply formation, tactic and sound as soon as the selector moves, and step
		// the team selectors.
		if (kind == 0)
		{
			if (action >= 77 && action <= 81)
			{
				// Keys 77 to 81 set language 0 to 4.
				language = action - 77;
				languageChanged = true;
			}
			if (action >= 66 && action <= 75)
			{
				helpTopic = value;
				backPage = 31;
				// Screen 32's first item text gets the topic's digit, and backPage 31 makes it
				// return to the topic list.
				int offset = lookupValue(32, 2);
				// helpTopic 0 writes the code for '9' and 9 writes '0', so value must be 0 to 9.
				archiveData[offset + 18 + 0] = (byte) digitCodesHigh[helpTopic];
			}
			if (action == 30 && gameType == 5 && knockoutRound == 4)
			{
				int slot = 0;
				// The last slot among 32 to 34 that holds userTeam wins. Slot 0 means none was
				// found, which leaves finalPlace at -32.
				for (int index = 32; index < 35; index++)
				{
					if (bracket[index] == userTeam)
					{
						slot = index;
					}
				}

				if (slot != 0)
				{
					nextPage = 15;
				} else
				{
					nextPage = 0;
				}
				finalPlace = (byte) (slot - 32);
			}
			if (action == 12 || action == 11)
			{
				squadOrder = friendlySquad;
				dataSet = 0;
				loadMenu(dataSet);
				// Masking with 0xff keeps the value non-negative before the modulo. The loop then
				// redraws until teamB differs from teamA, so it only ends when teamCount is at
				// least 2.
				teamA = (game.nextRandom() & 0xff) % teamCount;
				do
				{
					teamB = (game.nextRandom() & 0xff) % teamCount;
				} while (teamB == teamA);
				userTeam = teamA;
			}
			// Action 9 resets both competition counters.
			if (action == 9)
			{
				groupRound = 0;
				knockoutRound = 0;
			}
			if (action >= 35 && action <= 49 && (page != 21 || substitutions < 3))
			{
				// Cells 0 to 14 come from actions 35 to 49. On screen 21 no swap happens once
				// three substitutions are made.
				int cell = action - 35;

				// Players with status 2 or 4 cannot be picked.
				if (squadStatus[squadOrder[cell]] != 4 && squadStatus[squadOrder[cell]] != 2)
				{
					// Picking the same cell again cancels the pick. With no pick stored, the cell
					// is stored unless it was already substituted on screen 21. A second pick
					// swaps when at least one of the two cells is among the first eleven.
					if (swapSlot == cell)
					{
						swapSlot = -1;
					} else if (swapSlot == -1)
					{
						if (page != 21 || substitutedSlots[0] != cell && substitutedSlots[1] != cell && substitutedSlots[2] != cell)
						{
							swapSlot = cell;
						}
					} else if (cell < 11 || swapSlot < 11)
					{
						// Two cells from the first eleven simply trade places.
						if (swapSlot < 11 && cell < 11)
						{
							byte swapped = squadOrder[cell];
							squadOrder[cell] = squadOrder[swapSlot];
							squadOrder[swapSlot] = swapped;
							swapSlot = -1;
						} else
						{
							// locked is the bench cell involved. On screen 21 it is recorded and
							// counted as a substitution.
							int locked = -1;
							if (cell > 10)
							{
								locked = cell;
							}
							if (swapSlot > 10)
							{
								locked = swapSlot;
							}
							// Under page 21 each cell above 10 can be swapped in once. It is
							// recorded in substitutedSlots, whose three slots match the substitutions < 3
							// guard.
							if (page != 21 || substitutedSlots[0] != locked && substitutedSlots[1] != locked && substitutedSlots[2] != locked)
							{
								if (page == 21 && locked >= 0)
								{
									substitutedSlots[substitutions] = (byte) locked;
									substitutions++;
								}
								byte swapped = squadOrder[cell];

								// Taking off a player with status 3 clears the canvas injury flag.
								if (squadStatus[squadOrder[swapSlot]] == 3)
								{
									game.playerInjured = false;
								}
								squadOrder[cell] = squadOrder[swapSlot];
								squadOrder[swapSlot] = swapped;
								swapSlot = -1;
							}
						}
					}
				}
			}
			// Only one of the remaining actions runs per call.
			if (action == 10)
			{
				goingBack = true;
			}
			else if (action == 82)
			{
				matchPending = true;
			}
			else if (action == 4)
			{
				saveGameData();
				game.setMode(10);
			}
			else if (action == 3)
			{
				// Action 3 stores the best level only when the canvas soundOn flag is set.
				if (GameCanvas.soundOn)
				{
					GameCanvas.saveBestLevel();
				}
			}
			else if (action == 62)
			{
				// Action 62 resumes the match from the pause menu without resetting it.
				paused = false;
				startMatch(false);
				game.lastState = 3;
				game.setMode(4);
				backPage = 0;
			}
			else if (action == 17)
			{
				goingBack = true;
				nextPage = backPage;
				if ((gameType == 5 || gameType == 3) && backPage != 25 && backPage != 0 && currentScreen == 24)
				{
					shownRound = knockoutRound + 1;
					if (shownRound > 4 || shownRound < 0)
					{
						shownRound = 0;
					}
					bracketPage = 0;
					int position;
					for (position = 0; groupDraw[position] != userTeam; position++)
					{
						;
					}

					shownGroup = position >> 2;
					nextPage = 18;
				}
			}
			else if (action == 64)
			{
				// Action 64 abandons the match. It clears statuses, releases match assets,
				// restarts menu music and sets page 0 next.
				for (int index = 0; index < 16; index++)
				{
					squadStatus[index] = 0;
				}

				paused = false;
				game.lastState = 7;
				game.releaseAssets(true);
				game.sound.playMusic(0, true);
				nextPage = 0;
			}
		}
		if (kind == 1 || kind == 4)
		{
			// Formation and tactic take effect as soon as the selector moves.
			if (action == 50 || action == 52)
			{
				if (action == 50)
				{
					formation = lineLengths[0];
				} else
				{
					tactic = lineLengths[0];
				}
			}
			// Action 13 switches sound live, playing a sound effect instead of music when there is
			// no music.
			if (action == 13)
			{
				game.sound.setEnabled(lineLengths[0] == 1);
				if (!game.sound.hasMusic())
				{
					if (lineLengths[0] == 1)
					{
						game.sound.playSound(0, false);
					} else
					{
						game.sound.stopAll();
					}
				} else
					if (lineLengths[0] == 1)
					{
						game.sound.playMusic(0, true);
					} else
					{
						game.sound.stopAll();
					}
			}
		}
		if (kind == 1)
		{
			if (action == 21)
			{
				// This steps down with wraparound. In game modes 2 and 4 it skips the value held by the
				// other selector, so both picks differ, and this needs at least two labels.
				do
				{
					if (--lineLengths[0] < 0)
					{
						lineLengths[0] = teamNames[0].length - 1;
					}
				} while (lineLengths[0] == lineLengths[1] && (gameType == 2 || gameType == 4));
			}
			if (action == 22)
			{
				do
				{
					if (--lineLengths[1] < 0)
					{
						lineLengths[1] = teamNames[0].length - 1;
					}
				} while (lineLengths[0] == lineLengths[1] && (gameType == 2 || gameType == 4));
			}
		}
		if (kind == 4)
		{
			if (action == 21)
			{
				do
				{
					if (++lineLengths[0] >= teamNames[0].length)
					{
						lineLengths[0] = 0;
					}
				} while (lineLengths[0] == lineLengths[1] && (gameType == 2 || gameType == 4));
			}
			if (action == 22)
			{
				do
				{
					if (++lineLengths[1] >= teamNames[0].length)
					{
						lineLengths[1] = 0;
					}
				} while (lineLengths[0] == lineLengths[1] && (gameType == 2 || gameType == 4));
				return;
			}
		}
	}

	/**
	 * Fills the screen. Except on the listed table and full-screen pages, it also draws the
	 * background picture, the title bar and the corner logo.
	 */
	public static void drawBackground(Graphics graphics, int screen)
	{
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(7220);
		graphics.fillRect(0, 0, 176, 220);
		if (currentScreen != 18 && currentScreen != 20 && currentScreen != 21 && currentScreen != 24 && currentScreen != 15
				&& currentScreen != 16 && currentScreen != 17 && currentScreen != 36 && currentScreen != 19)
		{
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0);
			graphics.fillRoundRect(63, 32, 176, 24, 5, 5);
			graphics.setColor(4386);
			graphics.fillRoundRect(65, 34, 176, 20, 5, 5);
			graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
		}
		if (screenDepth > 5)
		{
			return;
		}
	}

	/**
	 * Draws one row button: a bar 352 px wide starting at x - 16, with the bar end anchored by its
	 * right edge at x. It draws icon frame frame from image too, centred on the bar end's height
	 * using byte 1 of the frame record. Frames are 4 bytes each, so frame must be below
	 * frames.length / 4, and any other value draws no icon.
	 */
	public static void drawMenuItem(Graphics graphics, int x, int y, int width, Image image, byte[] frames, int frame,
			boolean selected)
	{
		int height = 23;
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(x - 18 + 2, y, 352, height - 4);
		graphics.setColor(4386);
		graphics.fillRect(x - 18 + 2, y + 2, 352, height - 8);
		if (selected)
		{
			graphics.drawImage(iconImages[4], x, y, Graphics.TOP | Graphics.RIGHT);
		} else
		{
			graphics.drawImage(iconImages[3], x, y, Graphics.TOP | Graphics.RIGHT);
		}
		if (image != null && frames != null && frame >= 0 && frame < frames.length / 4)
		{
			game.drawFrame(graphics, image, frames, frame, x - iconImages[3].getWidth() + 4,
					y + iconImages[3].getHeight() / 2 - frames[frame * 4 + 1] / 2, true);
		}
	}

	// replaces the first occurrence of marker in text with replacement
	private static String replaceFirst(String text, char marker, String replacement)
	{
		// marker must be present in text: a missing marker gives indexOf -1, and substring then
		// throws.
		int indexOf = text.indexOf(marker);
		String head = text.substring(0, indexOf);
		String tail = text.substring(indexOf + 1);
		return head + replacement + tail;
	}
  private static String sampleText = "xxxx";

  /**
   * Draws item kinds that need custom drawing. It returns 1 when it has drawn the item, so
   * drawPage skips its default text, or 0 to let the default drawing run. While animationFrames is
   * above 5, every kind but 1 returns 1 at once. Kinds 35 to 49, 56 to 61 and 65 are handled after
   * the switch.
   */
  private static int paintScreen(Graphics graphics, int screen, int kind, int offset, int x, int y, boolean selected) {
    int result = 0;
    if (animationFrames > 5 && kind != 1) {
      return 1;
    }
    switch (kind) {
      case 1:
        fontVariant = 1;
        // Kind 1 is the page title; on help screen 32 its text is the chosen topic's entry.
        if (currentScreen == 32) {
          offset = lookupValue(helpTextIds[helpTopic], 0);
        }
        if (currentScreen == 24) {
          graphics.setClip(0, 0, 176, 220);
          graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
          graphics.setColor(0);
          graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
          fontVariant = 1;
          drawEntryAt(graphics, offset, 5, 8, Graphics.TOP | Graphics.LEFT);
        } else if (currentScreen != 9 && currentScreen != 10 && currentScreen != 36) {
          drawEntryAt(graphics, offset, 176, 34, Graphics.TOP | Graphics.RIGHT);
        }
        result = 1;
        break;
      case 2: {
        int len = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
        // The first '9' in the text becomes the digit 5 - savedLevel. With savedLevel 4 that digit
        // would be 1, and entry 139 is shown instead.
        byte digit = (byte) (5 - GameCanvas.savedLevel);
        if (digit != 1) {
          for (int k = 0; k < len; k++) {
            if (archiveData[offset + 2 + k] == 57) {
              archiveData[offset + 2 + k] = (byte) (digit + 48);
              break;
            }
          }
        } else {
          offset = lookupValue(139, 0);
        }
        int textLen = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
        drawWrappedText(graphics, new String(archiveData, offset + 2, textLen), 22, 110, 132, 150, true, Graphics.TOP | Graphics.HCENTER, 0);
        return 1;
      }
      case 5: {
        if (!GameCanvas.smsSent) {
          int len;
          String message;
          // The item's own text is used only when the DEMO_SMS_PREMIUM property is yes in any
          // letter case; otherwise entry 105 is used.
          if (GameCanvas.midlet.getAppProperty("DEMO_SMS_PREMIUM") != null && GameCanvas.midlet.getAppProperty("DEMO_SMS_PREMIUM").toLowerCase().compareTo("yes") == 0) {
            len = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            message = new String(archiveData, offset + 2, len);
          } else {
            len = archiveData[lookupValue(105, 0)] & 0xff | (archiveData[lookupValue(105, 0) + 1] & 0xff) << 8;
            message = new String(archiveData, lookupValue(105, 0) + 2, len);
          }
          // Fill the message placeholders from the application properties
          if (message.indexOf('!') > 0) {
            String withCode = replaceFirst(message, '!', GameCanvas.midlet.getAppProperty("DEMO_SMS_CODE"));
            String withNumber = replaceFirst(withCode, '#', GameCanvas.midlet.getAppProperty("DEMO_SMS_NO"));
            if (withNumber.indexOf('%') > 0) {
              String withCost = replaceFirst(withNumber, '%', GameCanvas.midlet.getAppProperty("DEMO_SMS_COST"));
              String withCount = replaceFirst(withCost, '^', GameCanvas.midlet.getAppProperty("DEMO_SMS_COUNT"));
              withNumber = replaceFirst(withCount, '&', GameCanvas.midlet.getAppProperty("DEMO_SMS_EACH"));
            }
            int length = withNumber.length();
            // The filled text is written over the archive entry with its new length, so it stays
            // until the archive reloads, and smsSent stops the work being repeated.
            System.arraycopy(withNumber.getBytes(), 0, archiveData, offset + 2, length);
            archiveData[offset + 1] = (byte) (length >> 8);
            archiveData[offset] = (byte) (length & 0xff);
          }
          GameCanvas.smsSent = true;
          computeLayout();
        }
        graphics.setColor(4386);
        fontVariant = 0;
        graphics.setColor(0);
        graphics.fillRoundRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 4, 4);
        graphics.setColor(4386);
        graphics.fillRoundRect(graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight() - 4, 4, 4);
        result = 0;
        break;
      }
      case 8:
        fontVariant = 0;
        drawEntryAt(graphics, lookupNested(13, 0), x, y, Graphics.TOP | Graphics.HCENTER);
        result = 1;
        break;
      case 18:
        drawMenuItem(graphics, x, y, (lineHeights[0] << 1) - 3, buttonImages[0], iconFrames, 12, selected);
        graphics.setClip(0, 0, 176, 220);
        if (selected) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawEntryAt(graphics, lookupNested(12, gameType == 5 ? 0 : 1), x, y, Graphics.TOP | Graphics.LEFT);
        result = 1;
        break;
      case 19: {
        fontVariant = 1;
        int entry = 0;
        switch (gameType) {
          case 0:
          case 1:
          case 2:
          case 4:
          case 5:
            entry = lookupNested(11, gameType);
            break;
          case 3:
            entry = lookupNested(1, 5);
            break;
          default:
            break;
        }
        if (currentScreen != 25) {
          drawEntryAt(graphics, entry, 174, 34, Graphics.TOP | Graphics.RIGHT);
        }
        result = 1;
        break;
      }
      case 20: {
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        graphics.setColor(0);
        graphics.fillRoundRect(clipX, graphics.getClipY(), clipWidth, graphics.getClipHeight(), 5, 5);
        graphics.setColor(4386);
        graphics.fillRoundRect(clipX + 2, graphics.getClipY() + 2, clipWidth - 4, graphics.getClipHeight() - 4, 5, 5);
        fontVariant = 2;
        byte icon;
        if (gameType == 5) {
          // knockoutRound values other than 3 index table 1 directly; 3 maps to 7 or 6 by thirdPlaceMatch, and
          // modes other than 5 use 5.
          if (knockoutRound != 3) {
            icon = knockoutRound;
          } else if (thirdPlaceMatch) {
            icon = 7;
          } else {
            icon = 6;
          }
        } else {
          icon = 5;
        }
        // Round label on the first line, then teamA's name, entry 68 and teamB's name on the lines
        // below it.
        drawEntryAt(graphics, lookupNested(1, icon), 88, y + 5, Graphics.TOP | Graphics.HCENTER);
        for (int row = 0; row < 3; row++) {
          int n = 0;
          fontVariant = 1;
          if (row == 0) {
            byte[] text = toBytes(teamNames[dataSet][teamA]);
            // n stops one past the first 0 byte, or at 16.
            while (n < 16 && text[n++] != 0) { }
            drawText(graphics, text, 0, n, 88, y + 5 + (row + 2) * lineHeights[0], Graphics.TOP | Graphics.HCENTER);
          } else if (row == 2) {
            byte[] text = toBytes(teamNames[dataSet][teamB]);
            while (n < 16 && text[n++] != 0) { }
            drawText(graphics, text, 0, n, 88, y + 5 + (row + 2) * lineHeights[0], Graphics.TOP | Graphics.HCENTER);
          } else {
            fontVariant = 0;
            drawEntry(graphics, 68, 88, y + 5 + (row + 2) * lineHeights[0], Graphics.TOP | Graphics.HCENTER);
          }
        }
        result = 1;
        break;
      }
      case 21:
      case 22: {
        int n = 0;
        byte[] text = null;
        fontVariant = 0;
        drawMenuItem(graphics, x, y, (lineHeights[0] << 1) - 3, null, null, 0, selected);
        if (kind == 21) {
          // Selectors store list positions, so teamOrders turns them into team indexes.
          text = toBytes(teamNames[0][teamOrders[language][lineLengths[0]]]);
        } else {
          text = toBytes(teamNames[0][teamOrders[language][lineLengths[1]]]);
        }
        while (n < 16 && n < text.length && text[n++] != 0) { }
        if (selected) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawText(graphics, text, 0, n, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        int textWidth = measureWidth(text, 0, n);
        int baseX = x;
        if (selected) {
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(16777215);
          drawStripes(graphics, baseX - 3, y + (fontData[377] * 3 >> 2), 7, -1);
          drawStripes(graphics, baseX + textWidth, y + (fontData[377] * 3 >> 2), 7, 1);
        }
        // flagImages[0] is a strip of 15 px frames. Clipping to 15 px at y + 2 and shifting up by
        // rowShift * 15 shows one frame; rowShift 3 draws the strip 45 px higher.
        if (flagImages[0] != null) {
          if (gameType != 5 && gameType != 3) {
            if (gameType == 4 || gameType == 2) {
              if (kind == 21) {
                byte rowShift = teamOrders[language][lineLengths[0]];
                graphics.setClip(0, y + 2, 176, 15);
                graphics.drawImage(flagImages[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, Graphics.TOP | Graphics.LEFT);
              }
              if (kind == 22) {
                byte rowShift = teamOrders[language][lineLengths[1]];
                graphics.setClip(0, y + 2, 176, 15);
                graphics.drawImage(flagImages[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, Graphics.TOP | Graphics.LEFT);
              }
            }
          } else {
            byte rowShift = teamOrders[language][lineLengths[0]];
            graphics.setClip(0, y + 2, 176, 15);
            graphics.drawImage(flagImages[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, Graphics.TOP | Graphics.LEFT);
          }
        }
        result = 1;
        break;
      }
      case 23:
      case 24: {
        byte[] text;
        if (kind == 23) {
          text = toBytes(teamNames[dataSet][teamA]);
        } else {
          text = toBytes(teamNames[dataSet][teamB]);
        }
        fontVariant = 0;
        graphics.setClip(0, 0, 176, 220);
        int imageIndex;
        // With two players, both sides show image 1. Otherwise the side chosen by lineLengths[0]
        // gets image 1 and the other side image 0.
        if (gameType == 4 && lineLengths[0] == 2) {
          if (kind == 23) {
            imageIndex = 1;
          } else {
            imageIndex = 1;
          }
        } else if (kind == 23) {
          imageIndex = 1 - lineLengths[0];
        } else {
          imageIndex = lineLengths[0];
        }
        // The chosen team's bar is drawn selected, or both bars with two players.
        if (lineLengths[0] != 2 && (kind != 23 || lineLengths[0] != 0) && (kind != 24 || lineLengths[0] != 1)) {
          drawMenuItem(graphics, x, y, (lineHeights[0] << 1) - 3, sideImages[imageIndex], sideFrames, imageIndex, false);
          fontVariant = 0;
        } else {
          drawMenuItem(graphics, x, y, (lineHeights[0] << 1) - 3, sideImages[imageIndex], sideFrames, imageIndex, true);
          fontVariant = 1;
        }
        int n = 0;
        while (n < text.length && n < 16 && text[n++] != 0) { }
        drawText(graphics, text, 0, n, x, y + 2 - (fontData[377] * 3 >> 3), Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 220);
        result = 1;
        break;
      }
      case 26:
        graphics.setClip(0, 0, 176, 220);
        // A won final shows the full-screen picture. Otherwise the logo and title are shown, then
        // the runner-up or other placing text from list 17, the team name and entry 122.
        if (bracket[32] == userTeam) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 176, 220);
          graphics.drawImage(backgroundImage2, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        } else {
          graphics.setClip(0, 0, 176, 220);
          graphics.drawImage(iconImages[5], 88, 33, Graphics.TOP | Graphics.HCENTER);
          graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
          graphics.setColor(0);
          graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
          fontVariant = 1;
          drawEntry(graphics, 121, 5, 9, Graphics.TOP | Graphics.LEFT);
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(22, 94, 132, 20, 5, 5);
          if (bracket[33] == userTeam) {
            drawEntryAt(graphics, lookupNested(17, 1), 88, 94 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
          } else {
            drawEntryAt(graphics, lookupNested(17, 2), 88, 94 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
          }
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
          byte[] text = toBytes(teamNames[dataSet][userTeam]);
          fontVariant = 2;
          int last;
          // Trailing zero bytes are trimmed from the name before drawing, so the name must contain
          // a non-zero byte.
          for (last = text.length - 1; text[last] == 0; last--) {
          }
          drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
          fontVariant = 0;
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(29, 220 - lineHeights[0] - 20, 117, 20, 5, 5);
          drawEntry(graphics, 122, 88, 220 - lineHeights[0] - 20 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        }
        result = 1;
        break;
      case 27: {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(7220);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 60, 5, 9, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 220);
        // Everything below the title is drawn 22 px lower, and the translation is undone at the
        // end.
        graphics.translate(0, 22);
        graphics.drawImage(iconImages[5], 88, 33, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 94, 117, 20, 5, 5);
        drawEntryAt(graphics, lookupNested(17, 0), 88, 94 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
        byte[] text = toBytes(teamNames[dataSet][userTeam]);
        fontVariant = 2;
        int last;
        for (last = text.length - 1; text[last] == 0; last--) {
        }
        drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        graphics.translate(0, -22);
        result = 1;
        break;
      }
      case 29: {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(iconImages[5], 88, 33, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 121, 5, 9, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 94, 117, 20, 5, 5);
        drawEntry(graphics, 61, 88, 94 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
        byte[] text = toBytes(teamNames[dataSet][userTeam]);
        fontVariant = 2;
        int last;
        for (last = text.length - 1; text[last] == 0; last--) {
        }
        drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        fontVariant = 0;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 220 - lineHeights[0] - 20, 117, 20, 5, 5);
        drawEntry(graphics, 122, 88, 220 - lineHeights[0] - 20 + lineHeights[0] / 2 - 0, Graphics.TOP | Graphics.HCENTER);
        result = 1;
        break;
      }
      case 32:
        fontVariant = 2;
        switch (gameType) {
          case 3:
            // Only league and knockout modes have a table to draw.
            drawLeagueTable(graphics, x, y);
            break;
          case 5:
            drawKnockoutBracket(graphics, x, y);
            break;
          default:
            break;
        }
        result = 1;
        break;
      case 33:
        drawFixtures(graphics);
        break;
      case 34: {
        int clipHeight = graphics.getClipHeight();
        fontVariant = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, clipHeight);
        graphics.setColor(4386);
        graphics.fillRect(0, 0, 176, clipHeight - 1);
        // Headers scroll left by scrollX, and drawing stops once a column would start past
        // 176 px. The first column is then repainted unscrolled on top, so it stays pinned.
        int px = -scrollX;
        for (int idx = 0; idx < 9; idx++) {
          int h;
          if (idx > 1) {
            h = 24;
          } else {
            h = 20;
          }
          drawEntryAt(graphics, lookupNested(8, idx), px + 1, y, h);
          px = -scrollX + columnOffsets[idx];
          if (px > 176) {
            break;
          }
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        // The pinned first column's background hides the scrolled headers underneath it.
        graphics.fillRect(0, 0, columnOffsets[0] - 1, clipHeight);
        graphics.setColor(4386);
        graphics.fillRect(0, 0, columnOffsets[0] - 3, clipHeight - 1);
        drawEntryAt(graphics, lookupNested(8, 0), 1, y, Graphics.TOP | Graphics.LEFT);
        result = 1;
        break;
      }
      case 50:
      case 52: {
        fontVariant = 0;
        int statIndex, imageIdx = 0;
        if (kind == 50) {
          statIndex = 2;
          imageIdx = 10;
        } else {
          statIndex = 3;
          imageIdx = 11;
        }
        // The selector is shifted right by one line height. Its text comes from list 2 or 3, with
        // wedges on both sides, and numWidth adds the width of "x" to the text width.
        x += lineHeights[0];
        graphics.setClip(0, 0, 176, 220);
        drawMenuItem(graphics, x, y, (lineHeights[0] << 1) - 3, buttonImages[1], iconFrames, imageIdx, true);
        fontVariant = 1;
        drawEntryAt(graphics, lookupNested(statIndex, lineLengths[0]), x, y, Graphics.TOP | Graphics.LEFT);
        int numWidth = measureEntry(fonts[2], lookupNested(statIndex, lineLengths[0])) + fonts[0].stringWidth("x");
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(16777215);
        drawStripes(graphics, x - 5, y + (fontData[377] * 3 >> 2), 7, -1);
        drawStripes(graphics, x + numWidth + 1, y + (fontData[377] * 3 >> 2), 7, 1);
        result = 1;
        break;
      }
      case 51:
      case 53: {
        GameCanvas.previewFormation(formation);
        GameCanvas.fillForm(formation, digitBuffer2);
        // Kind 53 takes the formation from lineLengths[0], kind 51 from tactic.
        int variant = kind == 53 ? lineLengths[0] : tactic;
        int baseX = 132;
        baseX -= 29;
        int width = iconImages[1].getWidth();
        graphics.drawImage(iconImages[1], baseX, y, Graphics.TOP | Graphics.HCENTER);
        x = baseX - width / 2;
        // Plot the eleven player markers of the chosen formation
        for (int k = 0; k < 11; k++) {
          // sideData holds 16.16 fixed-point coordinates, so >> 16 keeps the integer part
          // (0x00300000 gives 48). y is flipped against 160.
          int yPos = 160 - (GameCanvas.sideData[2][9 + k * 2 + 1] >> 16);
          int xVal = GameCanvas.sideData[2][9 + k * 2 + 0] >> 16;
          if (k != 0) {
            // Only the ten markers after the first move with variant. Values 0 to 2 shift them 12
            // px up, not at all, or 12 px down, and 3 moves those with colour index 9 or more
            // down. 4 spreads x about 48 by 19/16 and 5 narrows it by 3/4, so 80 becomes 86 or 72.
            if (variant < 3) {
              yPos += (variant - 1) * 12;
            } else if (variant == 3) {
              if (digitBuffer2[k] >= 9) {
                yPos += 12;
              }
            } else if (variant == 4) {
              xVal = ((xVal - 48) * 19 >> 4) + 48;
            } else if (variant == 5) {
              xVal = ((xVal - 48) * 3 >> 2) + 48;
            }
          }
          // Pitch units are scaled to the image, y by 280/256 and x by 170/256, so an x of 48
          // lands 31 px in.
          int rowY = yPos * 280 >> 8;
          int colX = xVal * 170 >> 8;
          graphics.setColor(0);
          graphics.fillRect(x + colX + 1 + 3, y + rowY + 1, 6, 6);
          graphics.setColor(palette[digitBuffer2[k]]);
          graphics.fillRect(x + colX + 3, y + rowY, 6, 6);
        }
        result = 1;
        break;
      }
      case 54: {
        fontVariant = 2;
        // halfW is half the width of sampleText in the large font, the gap left on each side of x.
        int halfW = fonts[2].stringWidth(sampleText) >> 1;
        int altIndex;
        // When userTeam equals teamA the right-hand text comes from teamB, otherwise from teamA;
        // userTeam's own text goes left of centre.
        if (userTeam == teamA) {
          altIndex = teamB;
        } else {
          altIndex = teamA;
        }
        byte[] text = toBytes(teamCodes[dataSet][userTeam]);
        // The code boxes sit 4.5 font heights down, less half a line.
        int baseY = (fontData[377] * 3 >> 1) * 3 - (lineHeights[0] >> 1);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, baseY, 88, lineHeights[0], 5, 5);
        graphics.fillRoundRect(98, baseY, 88, lineHeights[0], 5, 5);
        y = baseY - (lineHeights[0] >> 2);
        fontVariant = 0;
        drawText(graphics, text, 0, text.length, x - halfW, y, Graphics.TOP | Graphics.RIGHT);
        text = null;
        byte[] text2 = toBytes(teamCodes[dataSet][altIndex]);
        drawText(graphics, text2, 0, text2.length, x + halfW, y, Graphics.TOP | Graphics.LEFT);
        break;
      }
      case 55:
        fontVariant = 1;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(4386);
        graphics.fillRect(0, y, 176, lineHeights[0] + 1);
        break;
      case 76: {
        graphics.setColor(4386);
        fontVariant = 0;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRoundRect(clipX, clipY, clipWidth + 4, clipHeight + 4, 5, 5);
        graphics.setColor(4386);
        graphics.fillRoundRect(clipX + 2, clipY + 2, clipWidth, clipHeight, 5, 5);
        break;
      }
      case 83: {
        int clipWidth = graphics.getClipWidth();
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 98, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 106, 44, 8 + lineHeights[0] / 3, Graphics.TOP | Graphics.HCENTER);
        int top = y;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(9346217);
        graphics.fillRoundRect(35, top + lineHeights[0] - 2, 106, 81, 5, 5);
        graphics.setClip(37, top + lineHeights[0], 102, 77);
        Image panel = stadiumImage;
        int imgY = top + lineHeights[0];
        // stadiumImage stacks 77 px tall panels; the 102 by 77 clip shows the one chosen by
        // stadium.
        graphics.drawImage(panel, 88, imgY - GameCanvas.stadium * 77, Graphics.TOP | Graphics.HCENTER);
        int textY = top + (77 + lineHeights[0] * 2);
        fontVariant = 2;
        byte[] buf = new byte[100];
        readEntry(19, GameCanvas.stadium, buf);
        drawWrappedText(graphics, new String(buf, 1, buf[0]), x - clipWidth / 2, textY - lineHeights[0] / 2, clipWidth, lineHeights[0] * 5 / 2, false, Graphics.TOP | Graphics.HCENTER, 0);
        textY += lineHeights[0] * 2;
        int value1 = lookupNested(22, GameCanvas.stadium);
        fontVariant = 1;
        drawEntryAt(graphics, value1, 88, textY, Graphics.TOP | Graphics.HCENTER);
        textY += lineHeights[0] * 2;
        int value2 = lookupNested(20, GameCanvas.weather);
        fontVariant = 0;
        textY -= 5;
        drawEntryAt(graphics, value2, 88, textY - lineHeights[0] / 2, Graphics.TOP | Graphics.HCENTER);
        result = 1;
        break;
      }
      default:
        break;
    }
    // Table rows
    if (kind >= 35 && kind <= 49) {
      // highlight stays 1 unless the row is picked for a swap, blocked or already substituted. It
      // decides which soft key the page shows.
      int highlight = 1;
      int row = kind - 35;
      graphics.setClip(0, 0, 176, 220);
      // Rows too close to the bottom edge are not drawn.
      if (y + lineHeights[0] > 220 - lineHeights[0]) {
        return 1;
      }
      graphics.setColor(0);
      graphics.fillRect(x + columnOffsets[0] - 2, y - 1, 880, lineHeights[0] + 1);
      if (selected) {
        graphics.setColor(5583616);
      } else {
        graphics.setColor(1122867);
      }
      graphics.fillRect(x + columnOffsets[0] - 2, y, 880, lineHeights[0] - 2);
      y++;
      if (row == swapSlot) {
        fontVariant = 1;
        highlight = 0;
      } else {
        fontVariant = 2;
      }
      // Each row record sits in levelBytes at 42, plus 360 per userTeam block, plus 22 per
      // squadOrder entry, plus 30. For userTeam 1 and squadOrder[row] 2 that is 42 + 360 + 44 + 30 = 476.
      // The name takes 16 bytes there, and byte 17 and bytes 18 to 20 follow it.
      int rowBase = 42 + userTeam * 360 + squadOrder[row] * 22 + 30;
      measureBytes(fonts[0], levelBytes, rowBase, 16);
      drawBytes(graphics, levelBytes, rowBase, 16, x + columnOffsets[0], y - (lineHeights[0] >> 1), Graphics.TOP | Graphics.LEFT);
      if (x + columnOffsets[1] + 1 >= 176) {
      }
      // A text from list 7, chosen by the low 4 bits of byte 17, comes next. Three bytes then give
      // two 4-bit figures each, drawn in two columns while the columns still fit on screen.
      drawEntryAt(graphics, lookupNested(7, levelBytes[rowBase + 17] & 0xf), x + columnOffsets[1] + 1, y - (lineHeights[0] >> 1), Graphics.TOP | Graphics.RIGHT);
      for (int col = 0; col < 3 && x + columnOffsets[col * 2 + 1] <= 176; col++) {
        int hiDigits = formatNumber(levelBytes[rowBase + 18 + col] >> 4 & 0xf, 0, 2, false, false);
        drawBytes(graphics, digitBuffer, 0, hiDigits, x + columnOffsets[col * 2 + 2], y - (lineHeights[0] >> 1), Graphics.TOP | Graphics.RIGHT);
        int loDigits = formatNumber(levelBytes[rowBase + 18 + col] & 0xf, 0, 2, false, false);
        drawBytes(graphics, digitBuffer, 0, loDigits, x + columnOffsets[col * 2 + 3], y - (lineHeights[0] >> 1), Graphics.TOP | Graphics.RIGHT);
      }
      byte cell = squadStatus[squadOrder[row]];
      // Status 1 and the blocking statuses 2 and 4 fill a square in front of the name column, and
      // status 3 draws the injury icon there.
      if (cell != 0) {
        if (cell == 1) {
          graphics.setColor(16776960);
        } else if (cell == 4 || cell == 2) {
          graphics.setColor(16711680);
          highlight = 0;
        } else if (cell == 3) {
          graphics.setColor(16777215);
        }
        int w = (lineHeights[0] - 2) * 3 >> 2;
        int h = lineHeights[0] - 1;
        if (cell == 2 || cell == 4 || cell == 1) {
          graphics.setClip(x + columnOffsets[1] - w - columnOffsets[0], y - 1, w, h);
          graphics.fillRect(x + columnOffsets[1] - w - columnOffsets[0], y - 1, w, h);
        } else if (cell == 3) {
          graphics.setClip(0, 0, 176, 220);
          graphics.drawImage(iconImages[6], x + columnOffsets[1] - w + (w * 3 >> 3) - columnOffsets[0] - 4, y - 1, Graphics.TOP | Graphics.LEFT);
        }
      }
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, y - 2, columnOffsets[0] - 1, lineHeights[0] + 1);
      // palette has 11 entries, so slotPositions values must be 0 to 10.
      graphics.setColor(palette[slotPositions[row]]);
      if (selected) {
        graphics.setColor(5583616);
      }
      graphics.fillRect(0, y - 1, columnOffsets[0] - 3, lineHeights[0] - 2);
      drawEntryAt(graphics, lookupNested(7, slotPositions[row]), 1, y - (lineHeights[0] >> 1) + 1, Graphics.TOP | Graphics.LEFT);
      if (selected) {
        if (currentScreen == 21) {
          if (substitutedSlots[0] == row || substitutedSlots[1] == row || substitutedSlots[2] == row) {
            highlight = 0;
          }
          // This reduces to swapSlot and row both being at least 11.
          if ((swapSlot <= 0 || swapSlot >= 11 || row >= 11) && swapSlot >= 11 && row >= 11) {
            highlight = 0;
          }
        }
        // Soft key byte 10 of the page record shows item 76 when highlight is 1 and item 30
        // otherwise. It is rewritten in the archive only when it changes, and animationFrames
        // rises so that the page repaints.
        int slotBase = lookupValue(currentScreen, 2);
        if (archiveData[slotBase + 10 + 0] != (byte) (highlight != 0 ? 76 : 30)) {
          archiveData[slotBase + 10 + 0] = (byte) (highlight != 0 ? 76 : 30);
          animationFrames++;
        }
      }
      return 1;
    }
    // Figure pairs: kind 56 shows scores 0 and 1, kind 57 scores 2 and 3, and so on up to kind 61,
    // which shows scores 10 and 11, each followed by '%'.
    if (kind >= 56 && kind <= 61) {
      graphics.setColor(0);
      graphics.fillRect(0, y - 1, 176, lineHeights[1] / 2 + 2);
      fontVariant = 1;
      graphics.setColor(2241348);
      graphics.fillRect(0, y, 87, lineHeights[1] / 2);
      graphics.setColor(1122867);
      graphics.fillRect(89, y, 87, lineHeights[1] / 2);
      graphics.setGrayScale(255);
      int halfW = fonts[2].stringWidth(sampleText) >> 1;
      int pairIdx = kind - 56 << 1;
      int firstLen = formatNumber(scores[pairIdx + 0], 0, 3, false, false);
      if (kind == 61) {
        digitBuffer[firstLen] = 37;
        firstLen++;
      }
      fontVariant = 2;
      int textY = y - (lineHeights[0] >> 2);
      drawBytes(graphics, digitBuffer, 0, firstLen, x - halfW, textY, Graphics.TOP | Graphics.RIGHT);
      int secondLen = formatNumber(scores[pairIdx + 1], 0, 3, false, false);
      if (kind == 61) {
        digitBuffer[secondLen] = 37;
        secondLen++;
      }
      drawBytes(graphics, digitBuffer, 0, secondLen, x + halfW, textY, Graphics.TOP | Graphics.LEFT);
      return 1;
    }
    // Shows the two teams' names and goals, with the user's team highlighted.
    if (kind == 65) {
      int clipX = graphics.getClipX();
      int clipWidth = graphics.getClipWidth();
      graphics.setColor(0);
      graphics.fillRoundRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 5, 5);
      graphics.setColor(4386);
      graphics.fillRoundRect(graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight() - 4, 5, 5);
      for (int side = 0; side < 2; side++) {
        int menuIdx;
        // When userTeam equals teamB, teamB's label goes on the first line and teamA's on the
        // second; otherwise teamA comes first.
        if (userTeam == teamB) {
          if (side == 1) {
            menuIdx = teamA;
          } else {
            menuIdx = teamB;
          }
        } else if (side == 0) {
          menuIdx = teamA;
        } else {
          menuIdx = teamB;
        }
        byte[] text = toBytes(teamNames[dataSet][menuIdx]);
        int k = 0;
        while (text[k++] != 0 && k < 16 && k < text.length) { }
        String label = decodeString(text, 0, k);
        // Goals are taken from scores by line, scores[0] on the first, not by team.
        String value = new StringBuffer().append(" ").append(scores[side]).toString();
        if (menuIdx == userTeam) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawText(graphics, toBytes(label), 0, label.length(), clipX + 10, y + 1 + side * lineHeights[0], Graphics.TOP | Graphics.LEFT);
        fontVariant = 2;
        drawText(graphics, toBytes(value), 0, value.length(), clipX + clipWidth - 10, y + 1 + side * lineHeights[0], Graphics.TOP | Graphics.RIGHT);
        text = null;
      }
      result = 1;
    }
    return result;
  }
	private static String placeholderText = "xxxx";
	private static boolean nextFlag;


	public static void drawMessage(Graphics graphics, int index, int x, int y,
			int anchor)
	{
		int length = 0;
		// length stops one past the 0 terminator, so the length passed includes it. For the row {72,
		// 105, 0}, length is 3.
		for (; playerNames[index][length++] != 0;)
			;
		// Glyph spacing is turned off only for this call and turned back on, so other text keeps
		// its spacing.
		glyphSpacing = false;
		drawText(graphics, playerNames[index], 0, length, x, y, anchor);
		glyphSpacing = true;

	}

	/**
	 * Draws arrows around the bottom centre at 88, 220: bit 1 left, 2 right, 4 up and 8 down,
	 * using frames 0 to 3 of arrowsData. Bytes 0 and 1 of frame 0 and bytes 12 and 13 of frame 3
	 * set the spacing.
	 */
	private static void drawDirections(Graphics g, int direction)
	{

		int tx = 88 ;
		int ty = 220 ;
		if ((direction & 1) != 0)
		{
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

	/** A message boxed over the loading screen while it is set. */
	public static String activePopup;

	/**
	 * A boxed, centred message 132 px wide at x 22 and y 110 + y.
	 */
	public static void drawPopup(Graphics graphics, int y)
	{
		drawWrappedText(graphics, activePopup, 22, 110 + y, 132, 100, true, Graphics.TOP | Graphics.HCENTER, 0);
	}

	/**
	 * Wraps text to width, breaking after spaces, newlines and hyphens, and draws the lines from
	 * currentLine onward until boxHeight is filled. A nonzero verticalCenter first measures every
	 * line and starts half a line higher for each one. With drawBox, the first pass sets lineY,
	 * the box is filled to that height, and a second call draws the text over it. pageCount and
	 * hasPages report whether text was cut off.
	 */
	public static void drawWrappedText(Graphics g, String text, int x, int y,
			int width, int boxHeight, boolean drawBox, int align,
			int verticalCenter)
	{
		int firstLine = currentLine;
		byte[] bytes = toBytes(text);
		int length = bytes.length;
		int pos = 0;
		int lineLength;
		int lineNumber = 0;
		int lastLine = 0;
		int visible = firstLine == 0 ? 1 : 0;
		int endFits = 0;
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
			while (pos < length)
			{
				int measuredBreak = 0;
				lineLength = 0;
				do
				{
					if ((bytes[pos] == 32) || (bytes[pos] == 10)
							|| (bytes[pos] == 45) || (pos == length - 1))
					{
						measuredBreak = lineLength;
					}
					byteBuffer[lineLength] = bytes[pos];
					pos++;
					lineLength++;
					w = measureWidth(byteBuffer, 0, lineLength);
					if ((w < width) && (pos == length - 1))
					{
						endFits = 1;
					}
				} while ((w < width) && (pos < length));

				// Each measured line raises the start by half a line, which centres the block on
				// verticalCenter.
				lineY -= lineHeights[0]/2;
				if ((endFits == 0) && (measuredBreak > 0) && ((lineLength - measuredBreak) > 0))
				{
					// The line is cut back to the last break unless the end of the text fits, and
					// a space at the break is skipped.
					pos -= lineLength - measuredBreak;
					if (bytes[pos] == 32)
					{
						pos++;
					}
				}
			}
			pos = 0;
			lineNumber = 0;
			lastLine = 0;
			visible = firstLine == 0 ? 1 : 0;
			endFits = 0;
			y = lineY;
		}
		while (pos < length)
		{
			int breakAt = 0;
			lineLength = 0;
			do
			{
				if ((bytes[pos] == 32) || (bytes[pos] == 10)
						|| (bytes[pos] == 45) || (pos == length - 1))
				{
					breakAt = lineLength;
				}
				byteBuffer[lineLength] = bytes[pos];
				pos++;
				lineLength++;
				w = measureWidth(byteBuffer, 0, lineLength);
				if ((w < width) && (pos == length - 1))
				{
					endFits = 1;
				}
			} while ((w < width) && (pos < length));

			// Lines before currentLine are measured but not drawn. visible turns on when the line count
			// reaches currentLine.
			if (visible != 0)
			{
				if (align == (Graphics.TOP | Graphics.LEFT))
				{
					// breakAt + 1 keeps the break character in the drawn line.
					drawText(g, byteBuffer, 0, breakAt + 1, x, lineY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					if (align == (Graphics.TOP | Graphics.RIGHT))
					{
						drawText(g, byteBuffer, 0, breakAt + 1, x + width, lineY, Graphics.TOP | Graphics.RIGHT);
					}
					else
					{
						drawText(g, byteBuffer, 0, breakAt + 1, x + width / 2, lineY,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			if ((endFits == 0) && (breakAt > 0) && ((lineLength - breakAt) > 0))
			{
				pos -= lineLength - breakAt;
				if (bytes[pos] == 32)
				{
					pos++;
				}
			}
			if (visible != 0)
			{
				lineY += lineHeights[0];
				// Once the next line would pass the box bottom, drawing stops and lastLine records
				// where it stopped.
				if (lineY + lineHeights[0] >= y + boxHeight)
				{
					visible = 0;
					lastLine = lineNumber + 1;
				}
			}
			if (++lineNumber == firstLine)
			{
				visible = 1;
			}
		}
		if (lastLine == 0)
		{
			lastLine = lineNumber;
		}
		pageCount = lineNumber + 1 - (lastLine - currentLine);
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

	/**
	 * dataSet -1 allocates three empty tables, and 2 fills set 2 with one label. Sets 0 and 1
	 * build names, codes and the flag image from data, or clear the names when data is null.
	 */
	private static void loadTeamTexts(byte[] data, int dataSet)
	{
		switch (dataSet)
		{
		case -1:
			teamNames = new String[3][];
			teamCodes = new String[3][];
			break;
		case 2:
			teamNames[2] = new String[1];
			teamNames[2][0] = "Go";
			break;
		case 0:
		case 1:
			if (data != null)
			{

				byte[] first = new byte[0x10];
				byte count = data[17];
				teamNames[dataSet] = new String[count];
				teamCodes[dataSet] = new String[count];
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
					// Team records are 360 bytes long and start at offset 42. Names take 16 bytes,
					// and codes take 3 bytes at byte 27.
					int offset = 0x2a + i * 0x168;
					teamNames[dataSet][i] = decodeString(data, offset + 0x0, 0x10);
					teamCodes[dataSet][i] = decodeString(data, offset + 0x1b, 3);

				}
				System.gc();
				try
				{
					flagImages[dataSet] = null;
					System.gc();
					// The flag image follows the header, the 6-byte rule records and every team
					// record of 30 bytes plus 22 per squad entry. With 3 rules, 15 entries and 32
					// teams this gives 24 + 18 + 360 * 32 = 11562. A 4-byte big-endian length
					// comes before the image bytes.
					int offset = 0x18 + 6 * data[19] + (30 + 0x16 * data[18]) * data[17];

					int start = offset;
					int length = (data[start] & 0xff) << 24 | (data[start + 1]
							& 0xff) << 16 | (data[start + 2] & 0xff) << 8
							| (data[start + 3] & 0xff);
					flagImages[dataSet] = Image.createImage(data, offset + 4, length);
				}
				catch (Exception exception)
				{
					// A missing or unreadable image leaves the flag null, which paintScreen checks
					// before drawing flags.
					flagImages[dataSet] = null;
				}
			}
			else
			{
				teamNames[dataSet] = null;
			}
			break;
		}
	}

	/**
	 * Resets state for the current mode, builds fixtures or pairs, and saves. The league clears
	 * all scores and team figures. The knockout seeds the first 16 slots from the top 16 ranking
	 * places and empties the later ones.
	 */
	private static void initCompetition()
	{
		int found = 0;
		switch (gameType)
		{
		case 3:
			for (byte i = 0; i < 96; i++)
			{
				groupScores[i] = -1;
			}
			for (byte i = 0; i < teamCount; i++)
			{
				for (byte j = 0; j < 6; j++)
				{
					matchStats[i][j] = 0;
				}
			}
			groupRound = 0;
			break;
		case 5:
			// The scratch buffer is at least 16 bytes long, as loadMenu allocates it.
			int size = teamCount < 16 ? 16 : teamCount;
			for (byte i = 0; i < size; i++)
			{
				scratchBuffer[i] = -1;
			}
			// Counting places down from ranking[teamCount], the first half pairs offsets 0 and 3,
			// 4 and 7, 8 and 11, and 12 and 15. The second half pairs 2 and 1, 6 and 5, 10 and 9,
			// and 14 and 13. After the regroup in handlePageEvent, offsets 2g and 2g + 1 hold
			// group g's two teams, so each group's first meets a neighbouring group's second.
			for (byte i = 0; i < 16; i += 2)
			{
				if (i < 8)
				{
					bracket[i] = (byte) ranking[teamCount - (i << 1)];
					bracketScores[i] = -1;
					bracket[i + 1] = (byte) ranking[teamCount - ((i << 1) + 3)];
					bracketScores[i + 1] = -1;
				}
				else
				{
					bracket[i] = (byte) ranking[teamCount - (((i - 8) << 1) + 2)];
					bracketScores[i] = -1;
					bracket[i + 1] = (byte) ranking[teamCount - (((i - 8) << 1) + 1)];
					bracketScores[i + 1] = -1;
				}
				// If userTeam is in the first 16 entries, the bracket starts at round 0.
				// Otherwise knockoutRound starts at 4.
				if (bracket[i] == userTeam || bracket[i + 1] == userTeam)
				{
					found = 1;
				}
			}
			// When the user's team is not in the bracket, play goes straight to the end state with
			// knockoutRound 4 and page 17.
			if (found == 0)
			{
				resultPage = 17;
				knockoutRound = 4;
				groupRound = 0;
			}
			else
			{
				resultPage = 9;
				knockoutRound = 0;
			}
			// Later-round slots start empty.
			for (byte i = 16; i < 36; i++)
			{
				bracket[i] = -1;
				bracketScores[i] = -1;
			}
			break;
		}
		// prepareBoard builds the league fixtures or the round's pairs, and finishSetup then saves
		// the new state.
		prepareBoard();
		finishSetup();
	}

	private static void finishSetup()
	{
		saveGameData();
	}

	/**
	 * Plays the league rounds before groupRound that are still unplayed, the player's matches as
	 * won by a goal, so that the next result played is the last round's.
	 */
	private static void advanceTournament()
	{
		// Rounds whose first fixture already has a score are skipped. For each unplayed round the
		// user's side gets 1 and the other 0. playRound plays the round and increments groupRound,
		// ending the loop at the original value.
		byte last = groupRound;
		groupRound = 0;
		while (groupRound < last)
		{
			if (groupScores[groupFixtures[groupRound][0] + 32 * groupRound] != -1)
			{
				groupRound++;
				continue;
			}
			for (int i = 0; i < teamCount; i += 2)
			{
				if (groupFixtures[groupRound][i] == userTeam || groupFixtures[groupRound][i + 1] == userTeam)
				{
					GameCanvas.resultBytes[0] = (byte) (groupFixtures[groupRound][i] == userTeam ? 1 : 0);
					GameCanvas.resultBytes[1] = (byte) (1 - GameCanvas.resultBytes[0]);
				}
			}
			playRound();
		}
	}

	private static int userEliminated()
	{

		// start becomes the first slot of knockoutRound, the sum of the earlier round sizes.
		int start = 0;
		for (int round = 0; round < knockoutRound; round++)
		{
			start += 16 >> round;
		}
		// Slots scanned per round. At knockoutRound 3 this is 4+2+2 = 6 slots from 28. Past 3 it is 3
		// slots from start+2, e.g. 32..34 at knockoutRound 4. Returns 0 while userTeam is still in
		// those slots.
		int count = (byte) ((16 >> knockoutRound) + 2);
		if (knockoutRound == 3)
		{
			count += 2;
		}
		else if (knockoutRound > 3)
		{
			count = 3;
			start += 2;
		}
		for (int k = 0; k < count; k++)
		{
			if (bracket[start + k] == userTeam)
			{
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Returns 1 when the competition is won and -1 otherwise. In the league the user's place is
	 * checked against the rule in rankCounts; in the knockout only knockoutRound 5 decides, by the
	 * two scores.
	 */
	private static int checkWin()
	{
		switch (gameType)
		{
		case 3:
			int position = 1;
			sortByRank();
			// No bound: userTeam must appear in the ranking, or the scan runs off the table.
			// position ends at the user's 1-based place.
			for (; ranking[position] != userTeam; position++)
			{
			}
			// For example, with teamCount 8 and the user's team at position 3, rankCounts must exceed
			// 5.
			if (rankCounts[currentTeam] > teamCount - position)
			{
				return 1;
			}
			break;
		case 5:
			if (knockoutRound == 5)
			{
				return scores[0] > scores[1] ? 1 : -1;
			}
			break;
		}

		return -1;
	}

	/**
	 * Fills ranking[1] to ranking[teamCount] with team indexes. They are sorted first by goals
	 * over the three rounds, then sorted again by points, with the points keys rebuilt in the
	 * order of the first sort.
	 */
	private static void sortByRank()
	{
		short[][] stats = matchStats;
		int[] order = ranking;
		int[] keys = new int[teamCount + 1];
		for (int team = 0; team < teamCount; team++)
		{
			// ranking and keys are used from index 1; index 0 is left out of the loop. That is
			// why teamCount + 1 is passed to sortByKey.
			order[team + 1] = team & 0xff;
			keys[team + 1] = 0;
			for (int round = 0; round < 3; round++)
			{
				// groupScores holds -1 for an unplayed match, so the +1 makes it count as 0. Rows
				// are 32 apart, one per round.
				keys[team + 1] += groupScores[team + round * 32] + 1;
			}

		}
		GameCanvas.sortByKey(teamCount + 1, keys, order);
		for (int rank = 0; rank < teamCount; rank++)
		{
			keys[rank + 1] = stats[order[rank + 1]][4] & 0xff;
		}

		GameCanvas.sortByKey(teamCount + 1, keys, order);
		System.gc();
	}

	private static void prepareBoard()
	{
		switch (gameType)
		{
		case 3:
			byte[] pair = new byte[2];
			for (byte k = 0; k < 3; k++)
			{
				for (byte l = 0; l < teamCount; l++)
				{
					scratchBuffer[l] = -1;
				}
				for (byte match = 0; match < teamCount >> 1; match++)
				{
					// Within each group's four draw positions, round 0 pairs 0 with 1 and 2 with
					// 3, round 1 pairs 0 with 2 and 3 with 1, and round 2 pairs 3 with 0 and 1
					// with 2. Each team therefore meets the other three once; match 2 of round 1
					// uses positions 4 and 6.
					switch (k)
					{
					case 0:
						byte sb = match;
						pair[0] = (byte) (sb << 1);
						pair[1] = (byte) ((sb << 1) + 1);
						break;
					case 1:
						sb = match;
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
						sb = match;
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
					groupFixtures[k][match << 1] = groupDraw[pair[0]];
					groupFixtures[k][(match << 1) + 1] = groupDraw[pair[1]];
				}
			}

			sortByRank();
			break;
		case 5:
			// firstSlot is the sum of the earlier round sizes. Round 3 copies four slots, the
			// final pair and the third-place pair.
			byte firstSlot = 0;
			byte count;
			for (count = 0; count < knockoutRound; count++)
			{
				firstSlot += 16 >> count;
			}
			if (knockoutRound == 3)
			{
				count = (byte) ((16 >> knockoutRound) + 2);
			}
			else if (knockoutRound <= 3)
			{
				count = (byte) (16 >> knockoutRound);
			}
			thirdPlaceMatch = false;
			for (byte slot = 0; slot < count; slot++)
			{
				roundPairs[slot] = bracket[firstSlot + slot];
				if (roundPairs[slot] == userTeam)
				{
					if (knockoutRound == 3 && slot > 1)
					{
						thirdPlaceMatch = true;
					}
					if (knockoutRound <= 3 )
					{
						// The user's match takes its stadium from entry 48 + firstSlot / 2 + slot
						// / 2, so in round 1 the first match uses entry 56.
						GameCanvas.stadium = matchStadiums[48 + (firstSlot >> 1) + ( (slot >> 1))];
					}
				}
			}
		}
	}



	/**
	 * outcome 0 is a draw (1 point each), 1 is a left win and 2 is a right win (3 points to the
	 * winner). Columns: 0 played, 1 won, 2 drawn, 3 lost, 4 points.
	 */
	public static void recordResult(byte outcome, byte left,
			byte right)
	{
		switch (outcome)
		{
		case 0:
			matchStats[left][2]++;
			matchStats[left][4]++;

			matchStats[right][2]++;
			matchStats[right][4]++;
			break;
		case 1:
			matchStats[left][1]++;
			matchStats[left][4] += 3;

			matchStats[right][3]++;
			matchStats[right][4] += 0;
			break;
		case 2:
			matchStats[left][3]++;
			matchStats[left][4] += 0;

			matchStats[right][1]++;
			matchStats[right][4] += 3;
			break;
		}
		// Both sides' played counts rise whatever the outcome.
		matchStats[left][0]++;
		matchStats[right][0]++;
	}

	/**
	 * Plays every match of the current league round or knockout round, records the results and
	 * advances. It returns 1 when the competition ends, because the league is over, the knockout
	 * is won or the user is out, and 0 otherwise.
	 */
	public static int playRound()
	{
		switch (gameType)
		{
		case 3:
			for (int i = 0; i < teamCount / 2; i++)
			{
				byte left = groupFixtures[groupRound][i << 1];
				byte right = groupFixtures[groupRound][(i << 1) + 1];
				byte outcome;
				// Matches without the user get random goals. A draw gives both sides the same 1 to
				// 5. A win gives the winner 1 to 5 and the loser fewer: a winner on 3 with a
				// random remainder of 0 first gives the loser 3, which is then lowered to 2.
				recordResult(outcome = decideMatch(left, right), left, right);
				if (left == userTeam || right == userTeam)
				{
					groupScores[left + 32 * groupRound] = GameCanvas.resultBytes[0];
					groupScores[right + 32 * groupRound] = GameCanvas.resultBytes[1];
				}
				else if (outcome == 0)
				{

					groupScores[left + 32 * groupRound] = (byte) ((GameCanvas.nextRandom() & 0xff) % 5 + 1);
					groupScores[right + 32 * groupRound] = groupScores[left + 32 * groupRound];
				}
				else if (outcome == 1)
				{
					groupScores[left + 32 * groupRound] = (byte) ((GameCanvas.nextRandom() & 0xff) % 5 + 1);
					groupScores[right + 32
							* groupRound] = (byte) (groupScores[left + 32 * groupRound] - (GameCanvas.nextRandom() & 0xff)
							% groupScores[left + 32 * groupRound]);
					if (groupScores[right + 32 * groupRound] == groupScores[left + 32 * groupRound])
					{
						groupScores[right + 32 * groupRound]--;
					}
				}
				else
				{
					groupScores[right + 32 * groupRound] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					groupScores[left + 32
							* groupRound] = (byte) (groupScores[right + 32 * groupRound] - (GameCanvas.nextRandom() & 0xff)
							% groupScores[right + 32 * groupRound]);
					if (groupScores[left + 32 * groupRound] == groupScores[right + 32 * groupRound])
					{
						groupScores[left + 32 * groupRound]--;
					}
				}
			}

			sortByRank();
			groupRound++;
			// After groupRounds rounds, the league ends and 1 is returned.
			if (groupRound >= groupRounds)
			{
				if (checkWin() > 0)
				{
					resultPage = 15;
				}
				else
				{
					resultPage = 17;
				}
				nextPage = 18;
				groupsFinished = true;
				return 1;
			}
			break;

		case 5:
			// usedLen becomes the first slot of the next round and offset the first slot of this
			// one, so round 1 gives 24 and 16.
			int usedLen = 0;
			int offset = 0;
			for (int i = 0; i < knockoutRound + 1; i++)
			{
				usedLen += 16 >> i;
				if (i < knockoutRound)
				{
					offset += 16 >> i;
				}
			}
			int slots = 16 >> knockoutRound;
			if (knockoutRound == 3)
			{
				slots += 2;
			}
			// Round 3 plays four slots: the final pair and the third-place pair.
			for (int pos = 0; pos < slots; pos += 2)
			{
				byte outcome = decideMatch(roundPairs[pos],
						roundPairs[pos + 1]);
				if (roundPairs[pos] == userTeam || roundPairs[pos + 1] == userTeam)
				{
					bracketScores[offset + pos] = GameCanvas.resultBytes[0];
					bracketScores[offset + pos + 1] = GameCanvas.resultBytes[1];
				}
				else if (outcome == 0 || outcome == 1)
				{
					bracketScores[offset + pos] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					bracketScores[offset + pos + 1] = (byte) (bracketScores[offset
							+ pos] - (GameCanvas.nextRandom() & 0xff)
							% bracketScores[offset + pos]);
					if ( bracketScores[offset + pos + 1] == bracketScores[offset + pos])
					{
						bracketScores[offset + pos + 1]--;
					}
				}
				else
				{
					bracketScores[offset + pos + 1] = (byte) ((GameCanvas.nextRandom() & 0xff)
							% 5 + 1);
					bracketScores[offset + pos] = (byte) (bracketScores[offset + pos + 1] - (GameCanvas.nextRandom() & 0xff)
							% bracketScores[offset + pos + 1]);
					if (bracketScores[offset + pos] == bracketScores[offset + pos + 1])
					{
						bracketScores[offset + pos]--;
					}
				}
				// Rounds 0 and 1 write only winners, at half the slot index. Round 2 writes
				// winners at usedLen+pos/2 and losers two slots later. Round 3 writes winner and
				// loser side by side from usedLen+pos+2. bracket must hold at least 36 entries.
				if (knockoutRound < 2)
				{
					bracket[usedLen + (pos >> 1)] = (outcome == 0 || outcome == 1) ? roundPairs[pos]
							: roundPairs[pos + 1];
				}
				else if (knockoutRound == 2)
				{
					bracket[usedLen + (pos >> 1)] = (outcome == 0 || outcome == 1) ? roundPairs[pos]
							: roundPairs[pos + 1];
					bracket[usedLen + (pos >> 1) + 2] = (outcome == 0 || outcome == 1) ? roundPairs[pos + 1]
							: roundPairs[pos];

				}
				else
				{
					bracket[usedLen + pos + 2] = (outcome == 0 || outcome == 1) ? roundPairs[pos]
							: roundPairs[pos + 1];
					bracket[usedLen + pos + 3] = (outcome == 0 || outcome == 1) ? roundPairs[pos + 1]
							: roundPairs[pos];

				}
			}
			knockoutRound++;
			if (checkWin() > 0)
			{
				groupRound = 0;
				knockoutRound = 0;
				nextPage = 15;
				backPage = 0;
				return 1;
			}
			// The user's team is no longer among the slots of the current round. resultPage
			// records the round index just played.
			if (userEliminated() > 0)
			{

				resultPage = (byte) (knockoutRound - 1);
				knockoutRound = 0;
				nextPage = 17;
				backPage = 0;
				return 1;
			}
			prepareBoard();
			break;
		}

		return 0;
	}

	/**
	 * Returns 0 for a draw, 1 for a left win and 2 for a right win. In the knockout, equal result
	 * bytes in the user's match count as a right win, and the other matches are settled by
	 * simulateMatch.
	 */
	private static byte decideMatch(byte left, byte right)
	{
		byte outcome = -1;
		switch (gameType)
		{
		case 3:
			if (left == userTeam || right == userTeam)
			{
				// The user's result is taken from GameCanvas.resultBytes rather than
				// drawn at random.
				if (GameCanvas.resultBytes[0] == GameCanvas.resultBytes[1])
				{
					return 0;
				}
				outcome = (GameCanvas.resultBytes[0] > GameCanvas.resultBytes[1] ? (byte) (1)
						: (byte) (2));
			}
			else
			{
				outcome = (byte) ((GameCanvas.nextRandom() & 0xff) % 3);
			}
			break;
		case 5:
			// An index of teamCount or more is a bye, and the other side advances without a
			// match.
			if (left >= teamCount)
			{
				return 2;
			}
			if (right >= teamCount)
			{
				return 1;
			}
			if (left == userTeam || right == userTeam)
			{
				outcome = (GameCanvas.resultBytes[0] > GameCanvas.resultBytes[1]) ? (byte) (1)
						: (byte) (2);
			}
			else
			{

				outcome = (simulateMatch(left, right) == left) ? (byte) (1)
						: (byte) (2);
			}
			break;
		}


		return outcome;
	}

	// runs a simulated match; the returned winner is the team that scored more
	private static int simulateMatch(int left, int right)
	{
		// Plays two halves with the same number of duels, 7 to 14. Each half starts in the middle
		// zone with side half attacking.
		int[] goals = new int[2];
		int[][] ratings;

		goals[0] = 0;
		goals[1] = 0;
		ratings = new int[2][5];

		// Five ratings are read at byte 22 of each 360-byte team record, which follows the header
		// and the rule records. With 3 rules, team 2 reads from 42 + 720 + 22 = 784.
		int recordsStart = 0x18 + 6 * levelBytes[19];
		int leftRatings = recordsStart + 360 * left + 22;
		int rightRatings = recordsStart + 360 * right + 22;
		for (int n = 0; n < 5; n++)
		{
			ratings[0][n] = levelBytes[leftRatings + n];
			ratings[1][n] = levelBytes[rightRatings + n];
		}
		int steps = 7 + (GameCanvas.nextRandom() & 7);
		for (int half = 0; half < 2; half++)
		{
			int attacker = half;
			int zone = 2;
			for (int step = 0; step < steps; step++)
			{
				// The attacker moves one zone on when its rating for the zone plus 2 to 9 is at
				// least the defender's rating for the mirrored zone 4 - zone plus 0 to 7.
				if (ratings[attacker][zone] + ((GameCanvas.nextRandom() >> 7) & 7) + 2 >= ratings[attacker ^ 1][4 - zone]
						+ (GameCanvas.nextRandom() & 7))
				{
					// Zone 5 is a shot that scores when a random byte exceeds 64; either way the
					// ball changes sides.
					if (++zone == 5)
					{
						if ((GameCanvas.nextRandom() >> 9 & 0xff) > 64)
						{
							goals[attacker]++;
							zone = 2;
						}
						else
						{
							zone = 1;
						}
						attacker ^= 1;
					}
				}
				else
				{
					// A lost duel hands the ball over in the mirrored zone, never below zone 1.
					attacker ^= 1;
					zone = 4 - zone;
					if (zone <= 0)
					{
						zone = 1;
					}
				}
			}

		}
		// A level score is settled by adding one goal to one side, so a winner always results.
		if (goals[0] == goals[1])
		{
			if (goals[0] + ((GameCanvas.nextRandom() >> 7) & 7) > goals[1]
					+ (GameCanvas.nextRandom() & 7))
			{
				goals[0]++;
			}
			else
			{
				goals[1]++;
			}
		}
		ratings = null;

		System.gc();
		return goals[0] > goals[1] ? left : right;
	}
   public static Image mainImage;
   private static byte soundSfx;
   private static byte artStyle;
   private static int vibration;
   private static byte[] lookupBytes;
   public static byte[] dataBuffer;
   private static String ENG_STR_GROUPNAME_MASK = "x0xxx0xxxxxxxxxxxxxxx0xxxx0xxx0xxx0xxx0xx";
   private static String ENG_STR_STADIUMFLAG_MASK = "x0xxxxxxxxxxxxxxx0xxxxx";

   /**
    * Draws shownGroup's fixtures: the title and group name, then, for each round from
    * fixturesScroll, a round label and the group's four teams with their goals or "---". The list
    * stops when the screen is full, and moreFixtures and the arrow bits record that it was cut
    * off.
    */
   private static void drawFixtures( final Graphics g ) {
      int matchPos ;

      int y ;

      fontVariant = 0;

      y = 8;
      fontVariant = 1;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, y, 149, 20, 5, 5 );
      fontVariant = 1;
      drawEntry( g, 127, 5, y, Graphics.TOP | Graphics.LEFT );
      y += lineHeights[0] * 2;
      g.setClip( 0, 0, 176, 220 );
      final int widthA = measureEntry( fonts[0], lookupNested( 18, shownGroup ) ) + fonts[0].stringWidth( "xx" );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, y, widthA + 4 + 10, 16, 5, 5 );
      drawEntryAt( g, lookupNested( 18, shownGroup ), 5, y, Graphics.TOP | Graphics.LEFT );
      y += 22 + ( lineHeights[0] / 2 );
      // Each group owns four consecutive entries in a groupFixtures row, so group shownGroup starts at
      // shownGroup * 4.
      matchPos = shownGroup * 4;
      // fixturesScroll is the first row shown. When it is above 0, the up-arrow bit is set after the
      // loop.
      for ( int rowIndex = fixturesScroll; rowIndex < 3; rowIndex++ )
      {
         g.setClip( 0, 0, 176, 220 );
         g.setColor( 0x000000 );
         g.fillRect( 0, y, 176, lineHeights[0] + 2 );
         g.setColor( 0x001122 );
         g.fillRect( 0, y + 1, 176, lineHeights[0] );
         fontVariant = 0;
         drawEntryAt( g, lookupNested( 23, rowIndex ), 5, y - ( lineHeights[0] >> 2 ), Graphics.TOP | Graphics.LEFT );
         g.setClip( 0, 0, 176, 220 );
         y += lineHeights[0] + 8;
         // Running short of room for four more rows sets moreFixtures, and room for fewer than two
         // ends the list.
         if ( ( y + ( ( lineHeights[0] + 2 ) * 4 ) ) > ( 220 - lineHeights[0] ) )
         {
            moreFixtures = true;
         }
         if ( ( y + ( ( lineHeights[0] + 2 ) * 2 ) ) > ( 220 - lineHeights[0] ) )
         {
            moreFixtures = true;
            break;
         }
         for ( int matchIndex = 0; matchIndex < 4; matchIndex++ )
         {
            g.setColor( 0x000000 );
            g.fillRect( 0, y, 176, lineHeights[0] + 2 );
            g.setColor( 0x112233 );
            g.fillRect( 0, y + 1, 176, lineHeights[0] );
            if ( groupFixtures[rowIndex][matchPos + matchIndex] == userTeam )
            {
               fontVariant = 1;
            }
            else
            {
               fontVariant = 2;
            }
            byte[] teamName = toBytes( teamCodes[dataSet][groupFixtures[rowIndex][matchPos + matchIndex]] );
            drawText( g, teamName, 0, teamName.length, 22, y - ( lineHeights[0] / 4 ), Graphics.TOP | Graphics.LEFT );

            byte[] scoreText ;
            if ( groupScores[groupFixtures[rowIndex][matchPos + matchIndex] + ( rowIndex * 32 )] != -1 )
            {
               scoreText = toBytes( "" + groupScores[groupFixtures[rowIndex][matchPos + matchIndex] + ( rowIndex * 32 )] );
            }
            else
            {
               scoreText = toBytes( "---" );
            }
            // The score is right-aligned, so it ends at x = 154.
            drawText( g, scoreText, 0, scoreText.length, 154, y - ( lineHeights[0] / 4 ), Graphics.TOP | Graphics.RIGHT );
            g.setClip( 0, 0, 176, 220 );
            // The two teams of a match are 1 px apart, and successive matches 8 px apart.
            if( ( matchIndex & 0x1 ) != 0 )
               y += lineHeights[0] + 8;
            else
               y += lineHeights[0] + 1;

            if( ( y + ( lineHeights[0] + 1 ) ) > ( 220 - lineHeights[0] ) )
            {
               moreFixtures = true;
               break;
            }
         }

         if ( ( y + ( lineHeights[0] + 8 ) ) > ( 220 - lineHeights[0] ) )
         {
            moreFixtures = true;
            break;
         }
         moreFixtures = false;
      }
      // bit 8: more rows below, bit 4: more rows above
      if ( moreFixtures )
      {
         arrowFlags |= 8;
      }
      else
      {
         arrowFlags &= ~8;
      }
      if ( fixturesScroll > 0 )
      {
         arrowFlags |= 4;
      }
      else
      {
         arrowFlags &= ~4;
      }
      drawDirections( g, arrowFlags );
   }

   /**
    * Lists shownGroup's teams in ranking order, numbered from 1, with place, name, then played,
    * won, drawn, lost and points from matchStats. The header, title and group label are drawn over
    * the top afterwards. itemOffset moves the list up one row pitch per item.
    */
   private static void drawLeagueTable( final Graphics g, final int x, final int y )
   {
      int textShift ;

      int columnX ;

      int columnShift ;

      byte[] cellText ;

      columnShift = 0;

      // Scales x by 120/256, so 128 gives 60 and 0 leaves the columns at their mask offsets.
      columnX = ( 120 * x ) >> 8;
      final int titleY = 80;
      int listY;

      // The row pitch is half the large line height plus 1.
      listY = titleY - ( itemOffset * ( ( lineHeights[2] >> 1 ) + 1 ) );

      if ( itemOffset == 0 )
      {
         listY = titleY;
      }
      int column ;
      initColumnOffsets( fonts[0], ENG_STR_GROUPNAME_MASK );
      int matchIndex = 0;
      int inGroup ;
      // ranking is walked from its end at index teamCount - rowIndex. A team is listed only
      // if it equals one of the four groupDraw entries starting at shownGroup * 4.
      for ( int rowIndex = 0; rowIndex < teamCount; rowIndex++ ){
         // only teams of the current group are listed
         inGroup = 0;
         for ( int member = 0; member < 4; member++ ){
            if ( ranking[teamCount + 1 - ( rowIndex + 1 )] == groupDraw[( shownGroup * 4 ) + member] ) inGroup = 1;
         }
         if ( inGroup != 0 ){
            g.setClip( 0, 14, 176, 214 );
            int rowY = listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex );
            // Only rows inside the screen are drawn, and matchIndex counts them.
            if ( rowY >= 0 && rowY + ( ( lineHeights[2] >> 1 ) + 1 ) <= 220 )
            {
               g.setColor( 0x000000 );
               g.fillRect( 0, listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ), 176,
               ( lineHeights[2] >> 1 ) + 2 );
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               g.fillRect( 0, listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ) + 1, 176, lineHeights[2] >> 1 );
               if ( ranking[teamCount + 1 - ( rowIndex + 1 )] == userTeam )
               {
                  fontVariant = 1;
               }
               else
               {
                  fontVariant = 2;
               }
               // Columns are drawn until one would start past 176 px.
               for ( textShift = 1, column = 0; ( column < 7 )
               && ( ( columnX + columnShift + columnOffsets[column] ) <= 176 ); column++ )
               {
                  if ( column == 0 )
                  {
                     cellText = toBytes( ""
                        + ( matchIndex + 1 ) );
                  }
                  else if ( column == 1 )
                  {
                     cellText = toBytes( teamNames[dataSet][ranking[teamCount + 1 - ( rowIndex + 1 )]] );
                  }
                  else
                  {
                     cellText = toBytes( "" + matchStats[ranking[teamCount + 1 - ( rowIndex + 1 )]][column - 2] );
                  }
                  drawText( g, cellText, 0, cellText.length,
                  ( columnX + columnShift + columnOffsets[column] ), listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ) - 3
                  + ( textShift ), Graphics.TOP | Graphics.LEFT );
               }
               matchIndex++;
            }
         }
      }
      fontVariant = 0;

      int headerY = listY + ( lineHeights[0] >> 1 );

      g.setClip( 0, 0, 176, 220 );
      g.setColor( 0x000000 );
      g.fillRect( 0, headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ), 176, ( 16 + 2 ) );
      g.setColor( 0x001122 );
      g.fillRect( 0, headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ) + ( 2 ), 176, ( 16 - 2 ) );
      for ( column = 0; column < 7; column++ )
      {
         drawEntryAt( g, lookupNested( 15, column ),
         ( columnX + columnShift + columnOffsets[column] ), headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ) + ( 1 ), Graphics.TOP | Graphics.LEFT );
      }
      fontVariant = 1;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 8, 149, 20, 5, 5 );
      fontVariant = 1;
      drawEntryAt( g, lookupNested( 12, 1 ), 5, 8, Graphics.TOP | Graphics.LEFT );
      g.setClip( 0, 0, 176, 220 );
      final int iconWidth = measureEntry( fonts[0], lookupNested( 18, shownGroup ) ) + fonts[0].stringWidth(
      "xx" );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 48, iconWidth + 4 + 10, 16, 5, 5 );
      drawEntryAt( g, lookupNested( 18, shownGroup ), 5, 48, Graphics.TOP | Graphics.LEFT );
   }

   /**
    * Lists one round's slots with team name and goals per row, starting at firstSlot plus two
    * slots per bracketPage. Rounds 0 to 2 leave 7 px between pairs and round 3 leaves 21 px for
    * its labels. Round 4 shows the three places from slot 32 with their labels from list 17.
    */
   private static void drawKnockoutBracket( final Graphics g, final int x, final int y )
   {
      int pairGaps ;

      int column ;

      int columnShift ;

      int columnX ;

      int listTop ;

      int firstSlot ;

      int rows ;

      int rowY ;

      int lineShift ;

      int titleWidth ;

      byte[] cellText ;

      pairGaps = 0;
      columnShift = 0;
      columnX = ( 120 * x ) >> 8;
      listTop = 72;
      firstSlot = 0;

      // index of the first match of the current round
      for ( int round = 0; round < shownRound; round++ )
      {
         firstSlot += 16 >> round;
      }
      // Each round shows 16 >> shownRound rows, except 4 for shownRound 3 and 3 for the final. The final's
      // entries 32 to 34 are the last of the 35 in bracket and bracketScores.
      rows = 16 >> shownRound;
      if ( shownRound == 3 ) {
         // Starting pairGaps at 1 gives the first pair of shownRound 3 the same gap above it as the
         // second pair.
         pairGaps++;
         rows = 4;
      }
      if ( shownRound == 4 )
      {
         firstSlot += 2;
         rows = 3;
      }
      initColumnOffsets( fonts[0], ENG_STR_STADIUMFLAG_MASK );
      for ( int matchIndex = 0; matchIndex < rows; matchIndex++ )
      {
         g.setClip( 0, 14, 176, 214 );
         // pairGaps adds 7 pixels per completed pair, or 21 in shownRound 3, which leaves room for the
         // labels drawn above matches 0 and 2.
         rowY = listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * pairGaps );
         if ( rowY >= 0 && rowY + ( ( lineHeights[2] >> 1 ) + 1 ) <= 220 - lineHeights[0] )
         {
            g.setColor( 0x000000 );
            if ( shownRound < 3 ) {
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
               || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
               {
                  g.fillRect( 0, listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * pairGaps ) - 1,
                  176, ( lineHeights[2] >> 1 ) + 1 + 2 );
               }
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
               || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
               {
                  g.fillRect( 0, listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * pairGaps ),
                  176, ( lineHeights[2] >> 1 ) + 1 );
               }
            }
            else if ( shownRound != 4 ) {
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
               || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
               {
                  g.fillRect( 0, listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ) - 1,
                  176, ( lineHeights[2] >> 1 ) + 1 + 2 );
               }
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
               || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
               {
                  g.fillRect( 0, listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ),
                  176, ( lineHeights[2] >> 1 ) + 1 );
               }

               if ( ( matchIndex & 0x1 ) == 0 ) {
                  g.setColor( 0x000000 );
                  g.fillRoundRect( 0 - 10, listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps )
                     - ( ( lineHeights[2] >> 1 ) + 1 ), 98,
                  ( lineHeights[2] >> 1 ) + 1, 5, 5 );
               }
            }
            else {
               // The places page draws each place two line pitches apart, moved down by a quarter
               // line.
               g.translate( 0, lineHeights[0] >> 2 );
               g.setColor( 0x000000 );
               g.fillRoundRect( 0 - 10, 73 +
               ( ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) ) - ( lineHeights[0] + 4 + 1 ), 274,
               ( lineHeights[2] >> 1 ) + 1 + 2, 5, 5 );
               g.fillRect( 0, 73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ), 176,
               ( lineHeights[2] >> 1 ) + 1 + 2 );

               if ( matchIndex == 0 ){
                  g.setColor( 0x223344 );
               }
               else
               {
                  g.setColor( 0x112233 );
               }
               g.fillRect( 0, 73 +
               ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) + 1, 176,
               ( lineHeights[2] >> 1 ) + 1 );
               g.translate( 0, -( lineHeights[0] >> 2 ) );
            }
            if ( bracket[firstSlot + matchIndex + ( bracketPage << 1 )] == userTeam )
            {
               fontVariant = 1;
            }
            else
            {
               fontVariant = 2;
            }
            lineShift = 0;
            for ( column = 0; ( column < 2 )
            && ( ( columnX + columnShift + columnOffsets[column] ) <= 176 );
                  column++ )
            {
               if ( column == 0 )
               {
                  if ( bracket[firstSlot + matchIndex + ( bracketPage << 1 )] != -1 )
                  {
                     cellText = toBytes( teamNames[dataSet][bracket[firstSlot
                        + matchIndex + ( bracketPage << 1 )]] );
                  }
                  else
                  {
                     cellText = toBytes( " --- " );
                  }
               }
               else if ( bracketScores[firstSlot + matchIndex + ( bracketPage << 1 )] != -1 )
               {
                  cellText = toBytes( "" + bracketScores[firstSlot + matchIndex + ( bracketPage << 1 )] );
               }
               else if ( shownRound != 4 )
               {
                  cellText = toBytes( " --- " );
               }
               else
               {
                  cellText = toBytes( " " );
               }
               if ( shownRound < 3 ) {
                  if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
                  || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
                  {
                     if ( column == 0 ) {
                        drawText( g, cellText, 0, cellText.length,
                        ( columnX + columnShift + columnOffsets[column] ),
                        listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * pairGaps ) - 3 + lineShift, Graphics.TOP | Graphics.LEFT );
                     }
                     else {
                        // The score is right-aligned at x = 171.
                        drawText( g, cellText, 0, cellText.length,
                        171,
                        listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * pairGaps ) - 3 + lineShift,
                        Graphics.TOP | Graphics.RIGHT );
                     }
                  }
               }
               else if ( shownRound != 4 ) {
                  if ( matchIndex + ( bracketPage << 1 ) < 16 >> shownRound
                  || shownRound == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> shownRound ) + 2 )
                  {
                     if ( column == 0 ) {
                        drawText( g, cellText, 0, cellText.length,
                        ( columnX + columnShift + columnOffsets[column] ),
                        listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ) - 3 + lineShift, Graphics.TOP | Graphics.LEFT );
                     }
                     else {
                        drawText( g, cellText, 0, cellText.length,
                        171,
                        listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ) - 3 + lineShift,
                        Graphics.TOP | Graphics.RIGHT );
                     }
                  }
               }
               else {
                  drawText( g, cellText, 0, cellText.length,
                  5,
                  73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ), Graphics.TOP | Graphics.LEFT );
               }
            }
            if ( shownRound == 3 ) {
               fontVariant = 2;
               if ( matchIndex == 0 ) drawEntryAt( g, lookupNested( 1, 6 ),
               5,
               listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ) - 3 + lineShift - ( ( lineHeights[2] >> 1 ) + 1 ), Graphics.TOP | Graphics.LEFT );
               else if ( matchIndex == 2 ) drawEntryAt( g, lookupNested( 1, 7 ),
               5,
               listTop + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * pairGaps ) - 3 + lineShift - ( ( lineHeights[2] >> 1 ) + 1 ), Graphics.TOP | Graphics.LEFT );
            }
            else if ( shownRound == 4 ){
               fontVariant = 0;
               drawEntryAt( g, lookupNested( 17, matchIndex ),
               5,
               73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) - ( lineHeights[0] + 4 + 1 ), Graphics.TOP | Graphics.LEFT );
            }
            // pairGaps grows after every second row, or after every row on the places page.
            if ( ( ( matchIndex & 0x1 ) != 0 ) || ( shownRound == 4 ) )
            {
               pairGaps++;
            }
         }
      }

      fontVariant = 0;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 8, 149, 20, 5, 5 );
      fontVariant = 1;
      // Rounds 0 to 3 get the heading, the round name and the column header; the places page shows
      // only its title.
      if ( shownRound != 4 ) {
         drawEntry( g, 62, 5, 8, Graphics.TOP | Graphics.LEFT );
         g.setClip( 0, 0, 176, 220 );
         titleWidth = measureEntry( fonts[0], lookupNested( 1, shownRound ) ) + fonts[0].stringWidth(
         "xx" );
         g.setColor( 0x000000 );
         g.fillRoundRect( 0 - 10, 33, titleWidth + 4
            + 10, 20, 5, 5 );
         drawEntryAt( g, lookupNested( 1, shownRound ), 5, 33, Graphics.TOP | Graphics.LEFT );
         fontVariant = 0;
         g.setClip( 0, 0, 176, 220 );
         g.setColor( 0x000000 );
         g.fillRect( 0, 53, 176, ( 14 + 2 ) );
         g.setColor( 0x001122 );
         g.fillRect( 0, 54, 176, 14 );
         drawEntryAt( g, lookupNested( 16, 0 ),
         ( columnX + columnShift + columnOffsets[0] ), 52, Graphics.TOP | Graphics.LEFT );
         drawEntryAt( g, lookupNested( 16, 1 ), 171,
         52, Graphics.TOP | Graphics.RIGHT );
      }
      else {
         drawEntryAt( g, lookupNested( 1, shownRound ), 5,
         8,
         Graphics.TOP | Graphics.LEFT );
      }
   }

   // Each run of non-'x' characters in the mask starts a column at the width of the text before it.
   private static void initColumnOffsets( final Font font, final String stringMask )
   {
      // For the mask "xx8x8", offsets 0 and 1 become the widths of "xx" and "xx8x", measured with
      // measureWidth and its glyph spacing.
      int column ;

      column = 0;
      boolean inColumn = false ;

      for ( int z = 0; z < stringMask.length(); z++ )
      {
         if ( stringMask.charAt( z ) != 'x' ) {
            if ( inColumn == false ) {
               columnOffsets[column++] = measureWidth( stringMask.getBytes(), 0, z );
               inColumn = true ;
            }
         } else {
            inColumn = false ;
         }
      }
   }

   /**
    * Reads the saved record field by field in the order saveGameData writes them. It returns 1
    * when the store opened and 0 otherwise. A missing store throws before any field is read, so
    * the defaults stay, while an error part way through keeps the fields read so far.
    */
   private static int loadGameData(){
      RecordStore rs = null;

      try {
         byte[] data = new byte[1524];
         rs = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);

         RecordEnumeration renum = rs.enumerateRecords(null,null,false);

         int recid = renum.nextRecordId();
         renum.destroy();

         // Only the first enumerated record is read. saveGameData overwrites it in place, so the
         // store holds one record.
         rs.getRecord(recid, data, 0);

         int pos=0;
         soundSetting = data[pos++]&0xff;
         difficulty = data[pos++]&0xff;
         // difficulty maps to difficultyOffset: 0 gives 0, 1 gives 10, and anything else gives 20.
         if((difficulty == 0))  difficultyOffset = 0;
         else if((difficulty == 1))  difficultyOffset = 10;
         else  difficultyOffset = 20;
         vibration = data[pos++]&0xff;
         soundSfx = (byte)(data[pos++]&0xff);
         artStyle = (byte)(data[pos++]&0xff);
         currentTeam        = data[pos++]&0xff;
         // The rankCounts entry for currentTeam, which must be 0 to 2.
         rankCounts[currentTeam] = (byte)(data[pos++]&0xff);
         worldCupTeam       = readInt(data, pos);pos+=4;
         groupRounds         = readInt(data, pos);pos+=4;
         teamCount      = readInt(data, pos);pos+=4;
         maxRows      = readInt(data, pos);pos+=4;

         for (int r=0;r<3;r++) {
            System.arraycopy(data, pos, groupFixtures[r], 0, 32);
            pos+=32;
         }
         for (int r=0;r<32;r++) {
            for (int c=0;c<6;c++) {
               // Figures are stored as ints and cut to 16 bits when read back.
               matchStats[r][c] = (short)(readInt(data, pos)&0xffff);
               pos+=4;
            }
         }

         groupRound     = (byte)(data[pos++]&0xff);
         cupDataSet    = (byte)(data[pos++]&0xff);
         cupTeam= readInt(data, pos);pos+=4;

         // bracket and bracketScores hold 24 + 11 = 35 bracket entries each, the count
         // drawKnockoutBracket indexes up to.
         System.arraycopy(data, pos, bracket, 0, 24+11);
         pos+=24+11;
         System.arraycopy(data, pos, bracketScores, 0, 24+11);
         pos+=24+11;
         System.arraycopy(data, pos, roundPairs, 0, 16);
         pos+=16;
         System.arraycopy(data, pos, groupScores, 0, 96);
         pos+=96;
         System.arraycopy(data, pos, worldCupSquad, 0, 16);
         pos+=16;
         System.arraycopy(data, pos, cupSquad, 0, 16);
         pos+=16;
         language = data[pos++]&0xff;
         // sortByRank does not move pos, so the two camera bytes still follow language in the
         // record.
         sortByRank();

         GameCanvas.cameraMode = data[pos++];
         GameCanvas.cameraLimitIndex = data[pos++];
         knockoutRound = data[pos++];

      } catch (Exception e) {
      }
      if(rs!=null) {
         try {
            rs.closeRecordStore();
         } catch (Exception e) {}
         return 1;
      }

      return 0;
   }

   /**
   saveGameData() will save complete game data to record store.
    */
   public static void saveGameData() {

      RecordStore rs = null;

      // The record is built fully in memory first, so a failure while building returns without
      // touching the store.
      System.gc();
      // Record layout: 7 single bytes, 4 ints, 3 x 32 fixture bytes, 32 x 6 stats stored as ints,
      // 2 bytes, 1 int, then 35 + 35 + 16 + 96 + 16 + 16 array bytes and 4 trailing bytes. That
      // fills 1111 of the 1524 bytes, and the rest stays zero.
      byte[] data = new byte[1524];

          try {
           int pos=0;
               data[pos++]=(byte)soundSetting;
               data[pos++]=(byte)difficulty;
               data[pos++]=(byte)vibration;
               data[pos++]=soundSfx;
               data[pos++]=artStyle;
               data[pos++]=(byte)currentTeam;
               data[pos++]=rankCounts[currentTeam];
               writeInt(data, pos, worldCupTeam);pos+=4;
               writeInt(data, pos, groupRounds);pos+=4;
               writeInt(data, pos, teamCount);pos+=4;
               writeInt(data, pos, maxRows);pos+=4;

              for (int r=0;r<3;r++) {
                 System.arraycopy(groupFixtures[r], 0, data, pos, 32);
                 pos+=32;
              }
              for (int r=0;r<32;r++) {
                 for (int c=0;c<6;c++) {
                    writeInt(data, pos, matchStats[r][c]);
                    pos+=4;
                 }
              }
              data[pos++]=groupRound;
              data[pos++]=cupDataSet;
              writeInt(data, pos, cupTeam);pos+=4;
              System.arraycopy(bracket, 0, data, pos, 24+11);
              pos+=24+11;
              System.arraycopy(bracketScores, 0, data, pos, 24+11);
              pos+=24+11;
              System.arraycopy(roundPairs, 0, data, pos, 16);
              pos+=16;
              System.arraycopy(groupScores, 0, data, pos, 96);
              pos+=96;
              System.arraycopy(worldCupSquad, 0, data, pos, 16);
              pos+=16;
              System.arraycopy(cupSquad, 0, data, pos, 16);
              pos+=16;
              data[pos++]=(byte)language;
              data[pos++]=(byte)GameCanvas.cameraMode;
              data[pos++]=(byte)GameCanvas.cameraLimitIndex;
              data[pos++]=knockoutRound;
          } catch (Exception e) { return; }

          try {
              // Opens the store, creating it when it does not exist yet.
              rs = RecordStore.openRecordStore("FIFAWC06StrEFIGS", true);
              // The record is overwritten in place, so a write that fails keeps the last save,
              // and the store keeps the single record that loadGameData reads.
              RecordEnumeration re = rs.enumerateRecords(null, null, false);
              if (rs.getNumRecords() > 0)
                  rs.setRecord(re.nextRecordId(), data, 0, 1524);
              else
                  rs.addRecord(data,0,1524);
              re.destroy();

          } catch (Exception e) { }
          if(rs!=null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) { }
          }
    }

    /**
     * Only index 0 has a resource, the 14148-byte team file; any other index returns null, which
     * loadMenu treats as no level data.
     */
    public static byte[] loadResourceBytes(int resourceIndex) {
        byte[] resource = null;
        System.gc();
        if (resourceIndex == 0) {
            resource = GameCanvas.loadBytes("/international", 14148);
        }
        return resource;
    }
}
