/*
 * Runs a football match on a full-screen MIDP canvas. A thread repaints about every 50 ms, and
 * paint dispatches on mode to the splash, staged loading, menus or match play. During play each
 * paint calls tick, which moves the ball, runs unit actions, picks pass and chase targets and
 * steps the match state machine; paintGame then records a replay frame, renders pitch, units and
 * ball through Graphics3D and draws the HUD. Units are int arrays in units[team][slot] with
 * positions in 16.16 fixed point on a 96 by 160 pixel field, and ball, sideData, activePlayers,
 * side and matchState are static state that all these methods share. loadStage must have filled
 * sinTable, atanTable, actionTable and the formation tables before tick runs, and releaseAssets
 * frees them again.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Game canvas: unit movement, target selection, steering and sprite helpers used during a match.
// Physics step, key handling, target selection and sprite update routines.
/**
 * All renderer state is static, so every instance shares what initRenderer builds.
 * Keeps the match state in static fields, so every instance shares one camera, team set and draw
 * order.
 */
class GameCanvas extends Canvas implements Runnable {
    public static MIDlet midlet;
    private static boolean ready;
    private static Thread thread;
    private static int[] cycleOrder = { 0, 1, 2, 1 };
    /**
     * Indexed by the low 8 bits of a key code. Each entry is a bit set: 1, 2, 4 and 8 are
     * directions, 16 pass or fire, 32 shoot and 64 a pause request that paint turns into
     * pauseRequested.
     */
    private static byte[] keyMap;
    /**
     * Key bits from keyMap for the key held now. keyPressed replaces the value rather than adding
     * to it, keyReleased clears it, and tick, pickTarget and the menu engine clear the bits they
     * consume.
     */
    public static int keys;
    private static byte[] keyBuffer;
    public static GameEngine engine;
    public static int startCount;
    private static String[] soundNames = { "whistle1", "whistle2", "crowd", "greatsave", "foul", "injury" };
    private static String[] musicNames = { "music" };
    public static SoundManager sound;
    public static boolean pauseRequested = false;
    public static int progress;
    /**
     * Countdown in ticks for the current transition state. In mode 0 it holds instead the clock
     * time in milliseconds at which the current splash image appeared.
     */
    private static int stateTimer;
    /**
     * Match phase as one bit or small code. Values below 4096 are transitions stepped by
     * paintGame, 4096 is open play, and the higher bits mark restarts, set pieces and shoot-out
     * kicks, which tick tests with masks such as 0xc0000 and 0x100800.
     */
    private static int matchState;
    /**
     * Frames updateMatchLoading and updateMenuLoading wait before their first load step; setMode
     * sets 20 for the loading modes.
     */
    private static int delayTimer;
    public static int mode;
    public static int nextMode;
    public static int lastState;
    private static int moveSpeed;
    private static int frameLimit;
    public static byte[] resultBytes;
    public static byte tipIndex;
    public static int[] tipTextIds = { 109, 110, 111, 113, 112, 114, 115, 117, 116, 118, 119 };
    public static byte lastByte;
    private static Image[] splashImages;
    private static int loadedCount;
    private static boolean attackQueued;
    private static Image injuryImage;
    private static byte blinkFrame;
    /**
     * Four kit colour indices per side, copied from bytes 18..21 of each team record. loadStage
     * case 2 reads them as indices into paletteRgb and paletteGroups.
     */
    private static byte[] frameBytes;
    public static Image replayImage;
    public static byte replayBlink;
    public static Image goalImage;
    public static Image winnerImage;
    private static Image penaltiesImage;
    private static byte[] buffer;
    private static byte[] cacheData;
    private static byte[] penaltiesData;
    private static boolean shootOut;
    /**
     * Dive choice of the shoot-out keeper. It is -1 until updateActiveUnit draws a value 0..7 for
     * the current kick, and every kick or restart resets it to -1.
     */
    private static int keeperDive = -1;
    /**
     * Shoot-out kicks started so far. Its parity picks the kicking side, and after ten it also
     * selects results slot 8 or 9.
     */
    private static int kicksTaken;
    public static int humanPlayers;
    private static int[] counts;
    private static byte[] actionTable;
    private static byte[] dirTable = { 30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5 };
    private static int[] hudColumns = { 325, 348, 82, 103 };
    private static boolean needRebuild;
    private static int prevRow;
    private static int currentScreen;
    /**
     * Slot of the last shoot-out kicker per side. Both start at 10, and paintGame steps back from
     * there, wrapping to 10, past units with status 4.
     */
    private static int[] kickTakers = { 10, 10 };
    /**
     * Shoot-out results, reset to -1 before a shoot-out. advanceTurn writes 1 for a goal and 0
     * otherwise, and the kick timeout in tick writes 0.
     */
    private static byte[] kickResults = new byte[10];
    private static short[] codeTable = { 312, 292, 311, 289, 1293, 42, 1292, 39 };
    /**
     * Ball state. [0..2] are position and [3..5] velocity in 16.16, [6..8] the position saved when
     * play stops, and [9..10] the formation tile during restarts. [11] is 1 while a unit holds the
     * ball, [12] is 1 after a pass, [13] is the team whose keeper reacts, [14] is the parry flag,
     * [16] is the spin counter and [17..18] the offset in front of the holder.
     */
    private static int[] ball;
    /**
     * Slot of the last unit that took or struck the ball. shiftLane treats slot 0 specially when
     * it decides who had possession.
     */
    private static byte direction;
    private static int lastX;
    private static int lastY;
    private static int facing;
    private static int[][] moveTable;
    /**
     * Per-side record. [0] is the side index, [1] the formation, [2] the formation type and [4]
     * the current command. [5] counts units done with their placement action, [6] is the end
     * defended (0 or 1), [8] the goals scored, and [9..30] hold an (x, y) target per slot. Row 2
     * is a spare used by previewFormation.
     */
    public static int[][] sideData;
    /**
     * units[team][slot] is a 37-int record. [0..2] position, [3..4] velocity, [6] steps left on
     * the current move, [7] the unit's bit in activeMask, [10] action, [11] queued action, [12]
     * slot, [14] 1 while holding the ball, [17] animation base, [18] end, [22] delay, [24] y sign,
     * [25] heading in 32 steps, [32] status (3 injured, 4 out), [33] name index, [34] packed
     * ratings and [35] 32768 / speed.
     */
    public static int[][][] units;
    /**
     * lateralTable[tileX] and depthTable[tileY] hold one byte per formation column: a player's
     * spot x or y in pixels for the ball's current tile. buildFormationTables gives each player
     * four columns out of 44.
     */
    private static byte[][] lateralTable;
    private static byte[][] depthTable;
    /**
     * Count of each team's units per 8 by 8 pixel cell, 16 cells per row and 384 in all.
     * selectTargets keeps it in step with unitCells, and only team 1's receiver search reads it.
     */
    private static byte[][] cellCounts;
    /**
     * Cell each unit was last counted in, or -1 when it is counted nowhere, so selectTargets can
     * remove the old count before adding the new one.
     */
    private static int[][] unitCells;
    /**
     * ordering, flags and bucket record opponents near the ball. flags counts opponents within 12
     * pixels per one of 8 sectors, bucket and ordering remember the sector each opponent slot was
     * counted in, and -1 means none.
     */
    private static int[] ordering;
    private static byte[] flags;
    private static int[] bucket;
    private static byte[] headerBytes;
    /**
     * Team in possession or taking the current restart. activePlayers[side] is its controlled
     * unit, and many cases compare a unit's team with it.
     */
    private static int side;
    /**
     * False while team 0's active unit holds the ball or awaits it; kickBall and finishMove set
     * it, so team 0 may reselect only after the ball has left.
     */
    private static boolean hasTarget;
    private static byte[] maskBytes;
    private static byte[] tailBytes;
    private static byte[] levelMap;
    public static byte weather;
    public static boolean paused;
    private static int[] scratchInts;
    private static int replayPos;
    private static int replayEnd;
    private static int replayStart;
    private static byte pendingByte;
    public static byte[] digits;
    private static int targetSlot;
    /**
     * Pass receivers chosen while dribbling: nearReceiver from [27], farReceiver from [26] and
     * forwardReceiver from [28] of the holder. -1 means none, and paintGame places the aim and
     * receiver markers from them.
     */
    private static int nearReceiver;
    private static int farReceiver;
    private static int forwardReceiver;
    private static boolean attackPending;
    private static boolean canAttack;
    private static int frameIndex;
    public static boolean playerInjured;
    private static int hoverY;
    private static int bits;
    private static int hoverCell;
    /**
     * One bit per unit, at unit[7]. A set bit makes updateSprites add the unit's velocity and
     * paintGame count down its [6], so clearing the bit stops the unit.
     */
    private static int activeMask;
    /**
     * Ticks until lastKicker is cleared. kickBall and finishMove set 5, and tick counts it down
     * and then parks it at 1000.
     */
    private static int cooldown;
    /**
     * The unit[7] bit of the last unit to release the ball. updateSprites skips that unit for
     * pickup, and -1 means no unit is excluded.
     */
    private static int lastKicker;
    /**
     * Countdown that tick decrements every frame. A negative value lets the pass key rerun
     * findTargets, and passes set -1 to force that.
     */
    private static int pathLen;
    private static int maxDistance;
    private static int stepCount;
    private static int drawCount;
    /**
     * Ticks during which moveUnit ignores a repeat of lastDir. Tick cases 15 and 25 also use it to
     * space refresh presses 12 ticks apart.
     */
    private static int reloadTimer;
    private static int lastDir;
    /**
     * Slot of the team 0 unit under control this tick, or -1. tick resets it, the play cases set
     * it, and paintGame and updateCamera read it for the cursor and camera target.
     */
    private static int cursorUnit;
    /**
     * Result code advanceTurn keeps for updateMode, which runs once state 32 has waited 30 ticks.
     */
    private static int pendingCmd;
    /**
     * Slot and team of a unit leaving play. chaseUnit sets them, applyCommand case 13 walks the
     * unit off at x -20, and paintGame sets its status to 4 when state 512 ends.
     */
    private static int leavingPlayer;
    private static int leavingSide;
    /**
     * True in open play and in the kick states 0x100800. Only then can updateSprites hand the ball
     * to a unit that reaches it.
     */
    private static boolean animating;
    private static boolean canShoot;
    private static boolean canPass;
    /**
     * Sum of weights[sector] over opponents within 12 pixels of the ball, kept by selectTargets.
     * The AI holder in tick adds it to its danger score.
     */
    private static int pressure;
    private static byte[] weightBytes = { 50, 50, 30, 10, 10, 10, 30, 50 };
    /**
     * State of the 64-bit linear congruential generator behind nextRandom. The constructor
     * advances it by up to 255 steps taken from the clock.
     */
    private static long seed = -739132197L;
    private static int hintStage;
    private static int tickCount;
    /**
     * Slot of the last unit to take or strike the ball. shiftLane copies it into focusIndex for
     * applyCommand case 3.
     */
    private static int curUnit;
    /**
     * Slot that applyCommand case 3 sends running first; the other units follow it.
     */
    private static int focusIndex;
    /**
     * Match minute shown on the HUD. During open play it is (now - elapsedMs) / tickMillis,
     * clamped to 45 or 15.
     */
    private static int clock;
    /**
     * Clock time in milliseconds, truncated to int, at which clock 0 would have been reached. Only
     * differences with the current time are taken.
     */
    private static int elapsedMs;
    /**
     * Milliseconds per match minute, read by tick and setMode; it is public and is not set in this
     * class.
     */
    public static int tickMillis;
    /**
     * 0 in normal time and higher after setMode 6 ends a second half; periods other than 0 last 15
     * minutes per half instead of 45.
     */
    public static int period;
    private static int scoreValue;
    private static int gameType;
    private static int userSide;
    private static int frameDelay;
    public static boolean restartPending;
    public static boolean paused2;
    /**
     * shotPower and passPower are charge levels from 7 to 70 in steps of 7, where 7 means not
     * charged. drawPowerBar shows whichever is above 7, shot first.
     */
    public static int shotPower;
    public static int passPower;
    private static boolean shotReleased;
    private static boolean chargingShot;
    private static boolean passReleased;
    private static boolean chargingPass;
    /**
     * True on frames where a restart banner is visible. pickTarget returns -1 then, so no pass can
     * be picked behind a banner.
     */
    private static boolean bannerShown;
    private static int bannerTimer;
    /**
     * Receiver picked by chooseDirection for the current set piece, or -1. It must stay a valid
     * slot once flashTicks passes 18, since the direction step indexes units with it.
     */
    private static int bestIdx;
    private static int kickCount;
    private static int hopTimer;
    private static boolean initialized;
    /**
     * True while the ball is loose. tick starts it from ball[11], and decideMove may clear it
     * mid-tick when a unit takes the ball.
     */
    private static boolean chasing;
    private static int bonusCount;
    private static int stepCounter;
    private static Image hudTop;
    private static Image barImage;
    private static Image buttonImage;
    private static Image hudImage;
    private static Image fillImage;
    private static byte[] hudData;
    public static boolean forceRefresh;
    public static boolean optionEnabled = false;
    /**
     * 256-step sine in 16.16, so 65536 stands for 1. Index angle + 64 (masked to 255) gives the
     * cosine, which every caller uses as the y component.
     */
    private static int[] sinTable;
    /**
     * Angle lookup for atanLookup: eight rows of 64 bytes built by decodeBitRows, plus 8 bytes
     * from 512 for exact diagonals.
     */
    private static byte[] atanTable;
    /**
     * Maps a 4-bit direction key mask to a heading 0..7, where heading << 5 is a sinTable angle.
     * Heading 0 points to +y and 2 to +x.
     */
    private static byte[] dirMap = { 0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0 };
    public static boolean loadFailed = false;
    public static boolean firstLoad = true;
    public static boolean loadPending;
    public static boolean menuFlag = false;
    public static boolean menuVisible, keyHeld, gameOver, gameActive, smsSent;
    public static int changeCount, stadium;
    public static boolean languageFound = true;
    public static int savedLevel;
    public static boolean soundOn = true;
    public static int sceneCount = 0;
    public static int listIndex = 0;
    public static boolean cacheLoaded = false;
    private static int[][] weightTable = { { 0, 1, 1 }, { 0, 1, 1 } };
    private static int viewMode;
    public static int cameraMode;
    /**
     * Index 0..2 choosing the camera distance of 450, 600 or 900 and the x limit applied in
     * cameraMode 0.
     */
    public static int cameraLimitIndex;
    /**
     * View yaw in degrees. updateCamera turns it by at most maxTurnStep per frame and derives
     * cameraOffset from it.
     */
    private static float cameraAngle;
    private static float height;
    private static float lightScale;
    private static float[] cameraPosScratch = new float[3];
    private static float[] cameraRotation = new float[3];
    private static float prevYaw = 0.0F;
    private static float[] viewVecA = new float[3];
    private static float[] tmpVec = new float[3];
    private static float[] cameraPos = new float[3];
    private static float[] tmpVecB = new float[3];
    private static boolean replayActive = false;
    /**
     * Divisor for camera easing: each frame covers 1/smoothing of the remaining gap. It is 5 while
     * no preset is active and 20 after preset 1.
     */
    private static int smoothing = 5;
    private static float prevDistance = 0.0F;
    private static float[][] vertexTable = new float[27][3];
    private static int[][] particles2 = new int[1600][3];
    private static int[] bucketCounts = new int[33];
    /**
     * Draw list from rebuildDrawOrder. [1] is a unit id 0..21 and [2] a kind; kind 1 draws a
     * player and any other value the ball.
     */
    private static int[][] effects = new int[32][3];
    private static float fovTangent = 0.0F;
    private static float focal = 0.0F;
    private static float aimScale = 0.0F;
    private static int[] cornerBuf = new int[3];
    private static int[] enemyPos = new int[3];
    private static int[] targetPos = new int[3];
    /**
     * Pass aim arrow: [0..1] its position in 16.16, [2] 1 when it should be drawn this frame, [3]
     * which marker art renderScene uses.
     */
    private static int[] aimPos = new int[4];
    // marker images: [team colour][direction]
    private static Image[][] edgeImages = new Image[3][8];
    private static int[] dirBuf = new int[3];
    private static float[] viewVec = new float[3];
    /**
     * The same direction bit patterns listed clockwise from plain up (4).
     * Key masks listed so that dirMap turns them into directions 7, 0, 1 ... 6 in turn, so moving
     * bias places along this array rotates a pressed direction by bias eighths.
     */
    private static int[] dirOrder = { 4, 6, 2, 10, 8, 9, 1, 5 };
    /**
     * Camera yaw in eighths 0..7. paintGame and selectPlayerFrame add it to world headings to
     * choose the sprite that faces the viewer.
     */
    private static int cameraOffset;
    private static boolean hidePointers = false;
    private static boolean flipped;
    public static boolean lowDetail = false;
    public static int animFrame = 0;
    /**
     * Ticks left before updateFormation moves to the next demonstration layout. It starts at 250
     * and then resets to 66.
     */
    public static int ticksPerLevel = 250;
    public static int[] lowDetailCode = { 4, 4, 2, 2, 2, 2, 2, 8, -123 };
    public static int lowDetailProgress = 0;
    private static boolean active = false;
    private static int hintFlag = 0;
    private static float targetYaw = 0.0F;
    private static float yawGoal = 0.0F;
    private static float pitchGoal = 0.0F;
    private static float targetX = 0.0F;
    private static float targetY = 0.0F;
    private static float targetDist = 0.0F;
    private static boolean cameraLocked = false;
    private static float maxTurnStep = 1.5F;
    private static boolean followMode = false;
    private static int lastSide = -1;
    private static int[][] layoutTable;
    private static int particleCount = 40;
    private static int particleRate = 5;
    private static int[] stepDelta = new int[2];
    private static int hudY = 210;
    private static int[][] particles;
    private static int particleIndex = 0;
    private static int spawnTimer = 0;
    private static int sceneFlags = 0;
    public static Random random;
    private static boolean renderReady = false;
    private static int[] prevPos = new int[3];
    private static Graphics3D renderer;
    private static Vector3D lightPosition;
    private static Light light;
    private static FigureLayout layout;
    private static Effect3D effect;
    private static AffineTrans combinedTrans;
    private static byte[][] shadowData2;
    private static Texture[][] shadowTextures;
    private static int[] markerRects;
    private static int[] markerOffsets;
    private static int renderMode;
    private static int[] projectedPos;
    private static int[] shadowViewport;
    private static int[] lightDirection;
    private static int[] colorIndices;
    /**
     * Frame records of the two player sprite sheets, 6 shorts per frame: width, height, source x,
     * source y, anchor x and anchor y.
     */
    private static short[][] shadowData;
    private static int sheetIndex = 0;
    private static int offsetX;
    private static int offsetY2;
    private static int spriteH;
    private static int spriteSize;
    private static AffineTrans pitchTransform;
    private static AffineTrans goalTransform;
    private static AffineTrans linesTransform;
    private static AffineTrans dirtTransform;
    private static AffineTrans crowdTransformA;
    private static AffineTrans ballTransformA;
    private static Texture compositeTexture;
    private static Figure pitchFigure;
    private static Texture flatTexture;
    private static Figure ballFigure;
    private static FigureLayout ballLayout;
    private static AffineTrans ballTransform;
    private static int offsetX2;
    private static int offsetY;
    private static int goalFlags;
    private static int[] goalVertices;
    private static int[] goalVerticesBack;
    private static int[] netVertices;
    private static int[] goalAxes;
    private static int[] goalFillColors;
    private static int drawY;
    private static int[] legVerticesB;
    private static int[] legVerticesA;
    private static int[] emptyIndices;
    private static int[] crowdAxes;
    private static int[] crowdColors;
    private static int animFrame2;
    private static Figure crowdFigure;
    private static AffineTrans crowdTransform;
    private static Figure bottomFigure;
    private static Figure linesFigure;
    private static Vector3D tmpVec3;
    private static Vector3D tmpVec4;
    private static Vector3D descriptions;
    private static Vector3D zeroVector;
    private static float[] matrixBuffer;
    private static float[] matrixBuffer2;
    private static int[] paletteRgb;
    private static int[] paletteGroups;
    public static int resultA;
    public static int resultB;
    private static int colorCount;
    private static int candidates;
    private static int[] colorWeights;
    private static int[] indices;
    private static int fillState;
    public static boolean painting;
    /**
     * Formation file of 7 formations times 5 lines times 11 bytes. Each line is a count followed
     * by that many pairs of slot number 1..11 and role.
     */
    public static byte[] formData;
    private static int[] rowOffsets;
    private static int[] colOffsets;

    public GameCanvas(MIDlet app) {
        int idx;
        // The heap is collected before the large allocations below.
        System.gc();
        System.gc();
        this.setFullScreenMode(true);
        // A DEMO application property equal to "on", ignoring case, makes the constructor read the
        // saved level from the record store.
        String demo = app.getAppProperty("DEMO");
        loadPending = demo != null && demo.toLowerCase().equals("on");
        if (loadPending) {
            GameCanvas.loadBestLevel();
        }
        midlet = app;
        progress = 0;
        keyMap = new byte[256];
        keyBuffer = new byte[4];
        resultBytes = new byte[2];
        frameBytes = new byte[8];
        startCount = 0;
        loadedCount = 0;
        sound = new SoundManager(midlet);
        SoundManager.load(soundNames, 4, musicNames, 1);
        sideData = new int[3][32];
        // Two teams of 11 units with 37 ints each; the layout is described at the field.
        units = new int[2][11][37];
        initialized = true;
        engine = new GameEngine(this);
        // Map key codes to direction and action bits
        for (idx = 0; idx < 256; idx++) {
            keyMap[idx] = 0;
        }
        // The bits are 4 for key 2, 8 for key 8, 1 for key 4 and 2 for key 6. Keys 1, 3, 7 and 9
        // combine two of them, for example key 1 is 4|1 = 5. Key 0 maps to nothing.
        keyMap[KEY_NUM2] = 4;
        keyMap[KEY_NUM8] = 8;
        keyMap[KEY_NUM4] = 1;
        keyMap[KEY_NUM6] = 2;
        keyMap[KEY_NUM5] = 16;
        keyMap[KEY_NUM1] = 5;
        keyMap[KEY_NUM3] = 6;
        keyMap[KEY_NUM7] = 9;
        keyMap[KEY_NUM9] = 10;
        fillState = 0;
        keyMap[KEY_POUND] = 16;
        keyMap[KEY_STAR] = 32;
        // Negative key codes land here through keyCode & 0xFF, so -1 reaches 255, -2 254 and so on
        // down to -7 at 249. They map to the same direction, fire, shoot and pause bits as the
        // keypad.
        keyMap[253] = 1;
        keyMap[252] = 2;
        keyMap[255] = 4;
        keyMap[254] = 8;
        keyMap[251] = 16;
        keyMap[250] = 64;
        keyMap[249] = 32;
        try {
            splashImages = new Image[5];
            idx = 0;
            // Loads logo0 and logo1 into slots 0 and 1 (the file name expression advances idx),
            // then bg_a and bg_b into slots 2 and 3. Slot 4 stays null, and drawSplash shows slots
            // 0..2.
            while (idx < 3) {
                if (idx != 2) {
                    splashImages[idx] = Image.createImage(new StringBuffer().append("/logo").append(idx++).append(".png").toString());
                    continue;
                }
                System.gc();
                splashImages[idx] = Image.createImage("/bg_a.png");
                System.gc();
                splashImages[idx + 1] = Image.createImage("/bg_b.png");
                idx += 1;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("caught exception at line 1706   ").append(exception).toString());
        }
        stepCounter = 4;
        needRebuild = false;
        GameCanvas.loadForms();
        digits = new byte[30];
        System.gc();
        facing = 0;
        // Steps the generator by the low 8 bits of the clock, so each run starts at a different
        // point of the sequence.
        idx = (int)System.currentTimeMillis() & 255;
        while (idx-- > 0) {
            GameCanvas.nextRandom();
        }
        GameCanvas.setMode(0);
        // paint draws nothing until this is set, so a repaint that arrives during construction is
        // skipped.
        ready = true;
        forceRefresh = false;
    }

    public synchronized void startThread() {
        // Only one loop thread is created. run keeps looping while thread is non-null, so
        // stopThread ends it after the pass in progress.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void stopThread() {
        thread = null;
    }

    // Linear congruential generator
    public static int nextRandom() {
        // Returns bits 16..47 of the new state. The result may be negative, and callers mask off
        // the low bits they need.
        seed = 1103515245L * seed + 12345L;
        return (int)(seed >> 16);
    }

    public static byte[] loadBytes(String path, int size) {
        // Reads up to size bytes from a jar resource, looping because read may return fewer than
        // asked. A shorter file leaves the tail zero, and any exception, including a missing
        // resource, makes it return null.
        byte[] bytes;
        try {
            InputStream inputStream = midlet.getClass().getResourceAsStream(path);
            bytes = new byte[size];
            int offset = 0;
            int remaining = size;
            int read;
            for (; remaining > 0 && (read = inputStream.read(bytes, offset, remaining)) >= 0; remaining -= read) {
                offset += read;
            }
            inputStream.close();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("caught exception at line 1898   ").append(exception).toString());
            bytes = null;
        }
        return bytes;
    }

    // Reads little-endian 16-bit values
    public static short[] loadShorts(String path, int size) {
        short[] shorts;
        try {
            InputStream inputStream = midlet.getClass().getResourceAsStream(path);
            // size is in bytes, so size / 2 values are read, two bytes at a time through
            // keyBuffer.
            shorts = new short[size >> 1];
            for (int i = 0; i < size >> 1; i++) {
                int offset = 0;
                int byteIdx = 2;
                while (true) {
                    int read = inputStream.read(keyBuffer, offset, byteIdx);
                    if (read > 0) {
                        byteIdx -= read;
                        offset += read;
                    }
                    if (byteIdx <= 0 || read == -1) {
                        break;
                    }
                }
                shorts[i] = (short)((keyBuffer[0] & 0xFF) | ((keyBuffer[1] & 0xFF) << 8));
            }
            inputStream.close();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("caught exception at line 1966   ").append(exception).toString());
            shorts = null;
        }
        return shorts;
    }

    public static Image createSprite(byte[] target, byte[] source, int index, int count2) {
        // The first two little-endian ints in source are the offset in target to patch and the
        // length of one palette. Palette count2 starts after the 8-byte header and is copied over
        // target before the first index bytes of target are decoded as an image.
        int fo = (source[0] & 0xFF) | ((source[1] & 0xFF) << 8) | ((source[2] & 0xFF) << 16) | ((source[3] & 0xFF) << 24);
        int lo = (source[4] & 0xFF) | ((source[5] & 0xFF) << 8) | ((source[6] & 0xFF) << 16) | ((source[7] & 0xFF) << 24);
        System.arraycopy(source, 8 + lo * count2, target, fo, lo);
        return Image.createImage(target, 0, index);
    }

    private static void decodeBitRows(byte[] bits1, int start, int offset, int step) {
        // Fills 64 atanTable entries from offset. Each entry holds a running value that grows by
        // step at every set bit of the bitmap read from byte 16 of bits1, most significant bit
        // first. All eight rows read the same bitmap and differ only in start and step.
        int value2 = start;
        int byteIndex2 = 16;
        int bitIndex = 7;
        for (int i = 0; i < 64; i++) {
            GameCanvas.atanTable[i + offset] = (byte)value2;
            if ((bits1[byteIndex2] & 1 << bitIndex) != 0) {
                value2 += step;
            }
            if (--bitIndex < 0) {
                bitIndex = 7;
                byteIndex2++;
            }
        }
    }

    private static void loadSinTable() {
        // Builds a full 256-entry wave from 64 quarter-wave values. Entries 0..63 read the file
        // forward, 64 is the peak 65536, and 65..127 read it backward, so entry 65 equals entry
        // 63. The second half repeats the first negated, so entry 192 is -65536.
        int idx;
        int i;
        sinTable = new int[256];
        byte[] bits = GameCanvas.loadBytes("/sin.bin", 128);
        int pos = 0;
        for (int quadrant = 0; quadrant < 2; ++quadrant) {
            int dir = 2;
            i = 0;
            int offset = 0;
            while (i < 128) {
                if (i == 64) {
                    idx = 65536;
                    dir = -dir;
                } else {
                    idx = (bits[offset + 0] & 0xFF) | ((bits[offset + 1] & 0xFF) << 8);
                }
                if (quadrant == 1) {
                    idx = -idx;
                }
                GameCanvas.sinTable[pos++] = idx;
                ++i;
                offset += dir;
            }
        }
        bits = null;
        System.gc();
    }

    public static boolean intersectLines(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Intersects the line through (x1, y1) and (x2, y2) with the line through (x3, y3) and
        // (x4, y4). t is the position along the first line in 1/256 steps, so any two lines that
        // are not parallel give true, wherever they cross.
        int num = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
        int den = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        if (den == 0) {
            return false;
        }
        int t = (num << 8) / den;
        GameCanvas.resultA = x1 + (t * (x2 - x1) >> 8);
        GameCanvas.resultB = y1 + (t * (y2 - y1) >> 8);
        return true;
    }

    // Octant-based arctangent lookup
    private static int atanLookup(int dx, int dy) {
        // The vector is folded into the first octant. x < 0 sets 0x100, y < 0 sets 0x80 and |y| <
        // |x| sets 0x40, and those bits choose one of eight 64-entry rows. Within a row, (smaller
        // << 6) / larger picks the entry, and the result is an angle in 256 steps for sinTable.
        int octant;
        octant = 0;
        int x = dx;
        int y = dy;
        if (x < 0) {
            octant |= 0x100;
            x = -x;
        }
        if (y < 0) {
            octant |= 0x80;
            y = -y;
        }
        if (x == y) {
            octant = GameCanvas.atanTable[512 + (octant >> 6)] & 0xFF;
        } else {
            if (y < x) {
                octant |= 0x40;
                int n = x;
                x = y;
                y = n;
            }
            if (y == 0) {
                octant = GameCanvas.atanTable[octant] & 0xFF;
            } else {
                octant = GameCanvas.atanTable[(x << 6) / y + octant] & 0xFF;
            }
        }
        return octant;
    }

    private static int isqrt(int n) {
        // Newton's method, starting from n and stopping once the estimate no longer falls. It
        // gives the floor of the square root, e.g. 10 steps 5, 3, 3 and returns 3, and it returns
        // 1 for zero or negative n.
        int j;
        if (n <= 0) {
            return 1;
        }
        int cur = n;
        do {
            j = cur;
            cur = j + n / j >> 1;
        } while (cur < j && cur > 0);
        return cur;
    }

    private static void drawScoreBoard(Graphics graphics, int x, int y) {
        // Builds a 13-character line in digits. The left team's three-letter code is at 0..2, its
        // score at 4..5, '-' at 6, the right score at 7 or 8 and the right code at 10..12, with
        // spaces elsewhere. For 2 to 1 the middle reads "  2-1  ".
        int leftTeam;
        int rightScore;
        int rightTeam;
        // Mode 9 and shootOut always put team 0 on the left. Otherwise the player's team goes
        // left, and userSide ^ 1 picks the other of teams 0 and 1.
        if (GameCanvas.shootOut || GameCanvas.mode == 9) {
            leftTeam = 0;
            rightTeam = 1;
        } else {
            leftTeam = GameCanvas.userSide;
            rightTeam = GameCanvas.userSide ^ 1;
        }
        int leftScore = GameCanvas.sideData[leftTeam][8];
        rightScore = GameCanvas.sideData[rightTeam][8];
        for (int i = 0; i < 13; i++) {
            digits[i] = 32;
        }
        for (int i = 0; i < 3; i++) {
            digits[i] = GameEngine.matchTeamCodes[leftTeam][i + 1];
            digits[i + 10] = GameEngine.matchTeamCodes[rightTeam][i + 1];
        }
        GameCanvas.digits[5] = (byte)(leftScore % 10 + 48);
        if (leftScore >= 10) {
            GameCanvas.digits[4] = (byte)(leftScore / 10 + 48);
        }
        GameCanvas.digits[6] = 45;
        int position = 7;
        if (rightScore >= 10) {
            GameCanvas.digits[7] = (byte)(rightScore / 10 + 48);
            position = 8;
        } else if (GameCanvas.shootOut || GameCanvas.mode == 9) {
            position = 8;
        }
        GameCanvas.digits[position] = (byte)(rightScore % 10 + 48);
        GameCanvas.digits[position + 13] = 0;
        if (GameCanvas.shootOut || GameCanvas.mode == 9) {
            GameEngine.drawText(graphics, digits, 0, 3, 5, y - 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 10, 3, 5, y + GameEngine.fontData[377] + 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 4, 2, 30, y - 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 7, 2, 30, y + GameEngine.fontData[377] + 3, Graphics.LEFT | Graphics.TOP);
            int off = 15;
            // Penalty shoot-out markers: -1 miss, 1 scored, 0 pending
            for (int marker = 9; marker >= 0; marker--) {
                // Entry k of kickResults is drawn at marker = 9 − k. Entries 2j and 2j+1 share a
                // column, with even entries on the upper row and odd ones 15 pixels lower. Entries
                // 0–1 take the leftmost column and 8–9 the rightmost. The column pitch is
                // penaltiesData[0] plus one pixel.
                byte n = kickResults[9 - marker];
                // Maps the stored result to a frame of penaltiesImage: -1 draws frame 0, 1 draws
                // frame 2 and 0 draws frame 1.
                if (n == -1) {
                    n = 0;
                } else if (n == 1) {
                    n = 2;
                } else if (n == 0) {
                    n = 1;
                }
                GameCanvas.drawFrame(graphics, GameCanvas.penaltiesImage, GameCanvas.penaltiesData, n, (x + 90 - 2) - ((marker >> 1) + 1) * (GameCanvas.penaltiesData[0] + 1), (y + 2 + 2) + (((marker & 1) ^ 1) * off), true);
            }
        } else {
            GameEngine.drawText(graphics, digits, 0, 13, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private static void setupPlayerPose(int[] dst, int team, int teamOffset) {
        // Prepares one side for a kick-off. dst becomes that side's record with its team index and
        // end, the formation tables and slot roles are rebuilt, and each unit is reset to its
        // slot. A unit with status 3 gets action 45 instead. digits is borrowed to hold the 11
        // role bytes, which end up in unit[15].
        dst[0] = team;
        dst[6] = teamOffset;
        dst[4] = 0;
        dst[3] = 0;
        GameCanvas.buildSideFormation(dst, lateralTable, depthTable);
        GameCanvas.fillForm(dst[1], digits);
        for (int i = 0; i < 11; i++) {
            if (units[team][i][32] == 3) {
                performAction(units[team][i], sideData[team], 0, 0, 45);
            } else {
                resetState(units[team][i], dst, i);
            }
            GameCanvas.units[team][i][15] = GameCanvas.digits[i];
        }
    }

    private static void updatePlayerPose(int[] dst, int team) {
        // Rebuilds the formation tables and roles for a match in progress without resetting any
        // unit.
        GameCanvas.buildSideFormation(dst, lateralTable, depthTable);
        GameCanvas.fillForm(dst[1], digits);
        for (int i = 0; i < 11; i++) {
            GameCanvas.units[team][i][15] = GameCanvas.digits[i];
        }
    }

    static {
        // Runs when the class loads, before the constructor, so the renderer objects, transforms
        // and vectors exist before initRenderer fills them. A second static block later in the
        // class assigns several of the same fields again, and it runs after this one.
        random = new Random();
        renderer = new Graphics3D();
        shadowData2 = new byte[2][];
        shadowTextures = new Texture[2][2];
        markerRects = new int[4];
        markerOffsets = new int[4];
        shadowData = new short[2][];
        pitchTransform = new AffineTrans();
        goalTransform = new AffineTrans();
        linesTransform = new AffineTrans();
        dirtTransform = new AffineTrans();
        crowdTransformA = new AffineTrans();
        ballTransformA = new AffineTrans();
        offsetX2 = 0;
        offsetY = 0;
        animFrame2 = 0;
        tmpVec3 = new Vector3D();
        tmpVec4 = new Vector3D();
        descriptions = new Vector3D();
        zeroVector = new Vector3D();
        matrixBuffer = new float[16];
        matrixBuffer2 = new float[16];
        // Kit colours as 0xRRGGBB, indexed by the values in frameBytes.
        paletteRgb = new int[] { 0, 15856373, 1315607, 15790285, 15790208, 15920957, 15789888, 15851318, 15385923, 13412399, 15839278, 15782537, 15968593, 14581563, 14904367, 12930071, 14503488, 12859689, 9836332, 15612977, 14428714, 12393527, 11868983, 14299464, 11545667, 9835048, 10229582, 15133421, 16700892, 16626108, 16017543, 12148888, 7619979, 6702216, 14207941, 12889234, 12884368, 11044210, 11095639, 10502218, 9910593, 10414789, 6339716, 104873, 3837832, 34454, 9540412, 3846184, 4620345, 3372885, 14410746, 10529456, 10529456, 11325950, 4873310, 8552585, 1315607, 11325950, 11325950, 1668548, 3955897, 5588138, 3359914, 2245785, 2244761 };
        // Colour group for each paletteRgb entry at the same index. loadStage case 2 compares
        // groups so the two teams do not get kits from the same group.
        paletteGroups = new int[] { 0, 4, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 4, 8, 8, 8, 0, 0, 0, 1, 1, 2, 2, 2, 8, 1, 1, 1, 4, 4, 4, 9, 4, 4, 3, 9, 9, 2, 2, 2, 2, 2, 2 };
        colorWeights = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        indices = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        rowOffsets = new int[] { 0, 0, 0, 0 };
        colOffsets = new int[] { 0, 0, 0, 0, 0 };
    }
	private static byte[] tripletTable = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};

	// --- Camera / movement ---

	private static int flashTicks;

	// Picks the unit of the team whose lane is next to the given one, falling back to the lane itself, then to slot 9
	private static int findLaneSlot(int unit, int lane) {
		int target;
		// The lane shifts by +1 when the ball is on the half of x 48 that matches the team's end,
		// and by -1 otherwise. The first parameter is a team index.
		if (((ball[0] < (48<<16)) && sideData[unit][6] == 1) ||
			((ball[0] > (48<<16)) && sideData[unit][6] == 0)) {
			target = lane + 1;
		} else {
			target = lane - 1;
		}
		int laneFound = -1;
		int fallback = -1;
		// Only units with status below 3 are considered, and the last matching slot wins. With
		// lane 5 this looks for role 6 or 4, falls back to role 5, and finally to slot 9.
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
		if (laneFound == -1) {
			laneFound = 9;
		}
		return laneFound;
	}

	private static void updateRow(int[][] rows, int[] unit, boolean direct) {
		// Sends all 11 units of a team to the spots the formation tables hold for the ball's
		// current tile (ball[9], ball[10]). Slot i reads column i * 4 + side * 2 + team, the same
		// layout buildSideFormation writes, so possession selects the set of columns.
		int ownerIdx = unit[0];
		int idx = (side << 1) + ownerIdx;
		byte[] xs = lateralTable[ball[9]];
		byte[] ys = depthTable[ball[10]];
		int steerBias = (unit[4] == 12) ? 1 : 0;
		for (int i = 0; i < 11; i++) {
			counts[0] = (xs[idx + (i << 2)] & 0xff) << 16;
			counts[1] = (ys[idx + (i << 2)] & 0xff) << 16;
			// Slot 0 keeps its spot, and so does the side in possession unless the command is 12.
			// Every other spot is pushed by aimTowards to at least 24 pixels from the ball.
			if (i != 0 && (side != ownerIdx || steerBias == 1)) {
				aimTowards(counts, steerBias);
			}
			if (direct) {
				// Units busy with one of these actions keep them; the rest are placed on the row
				int id = rows[i][10]; //current action ID
				if ((id == 13 || id == 12 || id == 27 || id == 26 || id == 32 || id == 23 || id == 22
						|| id == 33 || id == 28) || (rows[i][32] == 3 || rows[i][32] == 2 || rows[i][32] == 4)) {
					// For these actions the unit is placed at the end of its current move,
					// position plus steps left times velocity, and then starts its queued action
					// [11].
					if (id == 22 || id == 12 || id == 26 || id == 32 || id == 28) {
						setPosition(rows[i], rows[i][0] + (rows[i][6] * rows[i][3]), rows[i][1] + (rows[i][6] * rows[i][4]));
						performAction(rows[i], unit, 0, 0, rows[i][11]);
					}
				} else {
					setPosition(rows[i], counts[0], counts[1]);
					performAction(rows[i], unit, 0, 0, 3);
				}
			} else {
				performAction(rows[i], unit, counts[0], counts[1], 4);
			}
		}
	}

	// --- Commands ---

	public static int reserveHealth;
	private static int[][] activePlayers;

	private static void applyCommand(int[] unit, int mode, boolean isCommander) {
		// Gives a whole team the actions for a command, which is stored in sideData[4]. [5] starts
		// at the number of units with status 3 or more, and performAction adds one per unit whose
		// action carries flag 4, so paintGame's wait for 11 counts the remaining units. side, ball
		// and the formation tables must be set first.
		unit[4] = mode;
		int ownerIdx = unit[0];
		int[][] group = units[ownerIdx];
		int totalCount = 0;
		for (int i = 0; i < 11; i++) {
			if (group[i][32] >= 3) {
				totalCount++;
			}
		}
		unit[5] = totalCount;
		switch (mode) {
			case 0:
				// Command 0: units are placed in the lineup A column at x -10 - 8 * slot, then
				// aimed at lineup B, and placePlayers stores the kick-off spots used next.
				resetFlags();
				placeLineupA(unit);
				for (int i = 0; i < 11; i++) {
					if (group[i][32] < 3) {
						performAction(group[i], unit, 0, 0, 0);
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
				activePlayers[commanderIdx] = group[10];
				break;
			case 1:
				// Command 1: units with status below 4 walk to the kick-off spots with action 1,
				// which reads the targets stored in sideData.
				placePlayers(unit, side, true, false);
				for (int i = 0; i < 11; i++) {
					if (group[i][32] < 4) {
						performAction(group[i], unit, 0, 0, 1);
					}
				}
				activePlayers[ownerIdx] = group[10];
				break;
			case 2:
				// Command 2: everyone idles. On the side in possession slot 10 takes action 2,
				// which tick turns into a pass to slot 9 through [27], and slot 9 waits with
				// action 7.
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
						farReceiver = 9;
						nearReceiver = 9;
					}
				}
				activePlayers[ownerIdx] = group[10];
				break;
			case 3:
				// Assign new free-move target to focused unit
				int targetIndex = focusIndex;
				// With probability 127 in 256 the focused unit runs to its own spot. Otherwise it
				// runs to a point on one corner of y 1 (or 159 for end 1), up to 47 pixels in from
				// the near side of x 48.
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
				// Subtracting the slot from [6] shortens each unit's move, so the runners stop at
				// staggered points short of the target.
				group[targetIndex][6] -= targetIndex;
				for (int i = 5; i < 11; i++) {
					if (group[i][32] < 4) {
						performAction(group[i], unit, targetX, targetY, 4);
						group[i][6] -= i;
					}
				}
				break;
			case 4:
				// Command 4 idles every unit; slot 0 is included only for the commanding side.
				int startIdx = isCommander ? 0 : 1;
				for (int i = startIdx; i < 11; i++) {
					performAction(group[i], unit, 0, 0, 3);
				}
				break;
			case 5:
				// Command 5 walks everyone to lineup B at (13, 83) with action 21, keeping 21 as
				// the queued action, and then stores lineup A in the side record.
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
				// Command 7 moves the team to the tile's formation spots. The lane-5 taker of the
				// side in possession goes to 1 or 2 pixels from the ball with action 12.
				updateRow(group, unit, false);
				attackQueued = true;
				if (side == ownerIdx) {
					int leaderIdx = findLaneSlot(ownerIdx, 5);
					int offsetX = ((ball[0] < (48<<16)) ? (1<<16) : (2<<16));
					flashTicks = 0;
					performAction(group[leaderIdx], unit, ball[0] + offsetX, ball[1], 12);
					activePlayers[ownerIdx] = group[leaderIdx];
				}
				break;
			case 8:
				// Command 8 sends outfield units to spread positions. On the side in possession
				// the keeper goes to the ball, 4 pixels back along [24], with action 14 and takes
				// control, and team 1's control goes to its slot 10.
				placePlayers(unit, side, false, false);
				for (int i = 1; i < 11; i++) {
					performAction(group[i], unit, unit[9 + (i * 2) + 0], unit[9 + (i * 2) + 1], 4);
				}
				if (side == ownerIdx) {
					flashTicks = 0;
					int yOffset = group[0][24] << 18;
					int y = ball[1] - yOffset;
					performAction(group[0], unit, ball[0], y, 14);
					activePlayers[ownerIdx] = group[0];
					activePlayers[1 - ownerIdx] = group[10];
					needRebuild = true;
				}
				break;
			case 9:
				// Command 9 works like 7, but the taker stands 2 pixels outside the ball (3 on the
				// right half) with action 22.
				updateRow(group, unit, false);
				attackQueued = true;
				if (side == ownerIdx) {
					int leaderIdx = findLaneSlot(ownerIdx, 5);
					flashTicks = 0;
					int shakeX;
					if (ball[0] < (48<<16)) {
						shakeX = ball[0] - (2<<16);
					} else {
						shakeX = ball[0] + (3<<16);
					}
					performAction(group[leaderIdx], unit, shakeX, ball[1], 22);
					activePlayers[ownerIdx] = group[leaderIdx];
				}
				break;
			case 10:
				// Command 10 spreads the outfield. The commanding side's keeper, if it is in
				// possession, carries the ball to x 48, 10 pixels in front of its own goal line,
				// with action 24.
				placePlayers(unit, side, false, false);
				for (int i = 1; i < 11; i++) {
					performAction(group[i], unit, unit[9 + (i * 2) + 0], unit[9 + (i * 2) + 1], 4);
				}
				if (side == ownerIdx && isCommander) {
					int goalY = 10;
					if (unit[6] == 0)
						goalY = 160 - goalY;
					flashTicks = 0;
					performAction(group[0], unit, (48<<16), goalY << 16, 24);
					activePlayers[ownerIdx] = group[0];
				}
				break;
			case 11:
				// Command 11 forms up on the tile. The defending side lines four units across with
				// drawPath, and the side in possession sends its lane-5 taker to the ball, offset
				// by its [23], with action 26.
				updateRow(group, unit, false);
				attackQueued = true;
				if (side != ownerIdx) {
					drawPath(ownerIdx);
					break;
				}
				int commanderIdxs = findLaneSlot(ownerIdx, 5);
				flashTicks = 0;
				performAction(group[commanderIdxs], unit, ball[0], ball[1] - (group[commanderIdxs][23]<<16), 26);
				activePlayers[ownerIdx] = group[commanderIdxs];
				break;
			case 12:
				// Command 12 forms up on the tile, and the lane-9 taker stands 2 pixels behind the
				// ball relative to the team's end, with action 28.
				updateRow(group, unit, false);
				if (side == ownerIdx) {
					int idx2 = findLaneSlot(ownerIdx, 9);
					int shiftY = -(2<<16);
					if (unit[6] == 0)
						shiftY = -shiftY;
					performAction(group[idx2], unit, ball[0], ball[1] + shiftY, 28);
					activePlayers[ownerIdx] = group[idx2];
				}
				break;
			case 13:
				// Command 13 idles everyone and walks the leaving unit to x -20, y 80.
				for (int i = 10; i >= 0; i--) {
					performAction(group[i], unit, 0, 0, 3);
				}
				if (leavingSide == ownerIdx) {
					performAction(group[leavingPlayer], unit, -(20<<16), 80<<16, 4);
				}
				break;
			case 14:
				// Command 14 sets shoot-out positions. For the kicking side the lane-9 taker is
				// reset and placed at (48, 120), then walks to the ball with action 28.
				initUnits(group, unit);
				if (side == ownerIdx) {
					int idx3 = findLaneSlot(ownerIdx, 9);
					resetState(group[idx3], unit, idx3);
					group[idx3][0] = (48<<16);
					group[idx3][1] = (120<<16);
					performAction(group[idx3], unit, ball[0], ball[1] - 3, 28);
					activePlayers[ownerIdx] = group[idx3];
				}
				break;
			default:
				break;
		}
	}

	private static void refreshUnits(int[] unit) {
		// Puts every unit still in play straight onto its kick-off spot with action 3 and sets [5]
		// to 11, so paintGame's wait in state 2 ends at once.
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

	private static void resetState(int[] unit, int[] body, int lane) {
		// Clears ints 0..31 of a unit. Status, name index and ratings in 32..36 are kept. It then
		// sets the slot, end, activeMask bit and y sign: [24] is +1 for end 1 and -1 for end 0,
		// and the bit for slot 0 of team 0 is 1 << 20.
		for (int i = 0; i < 32; i++) {
			unit[i] = 0;
		}
		unit[12] = lane;
		unit[18] = body[6];
		unit[7] = 1 << ((10 - lane) * 2 + body[0]);
		if (unit[18] == 1) {
			unit[24] = 1;
		} else {
			unit[24] = -1;
		}
	}

	private static void resetFlags() {
		// Clears pass and shot charging and the receiver picks. Power 7 is the level drawPowerBar
		// treats as empty.
		chargingShot = false;
		passReleased = false;
		attackPending = false;
		canAttack = false;
		farReceiver = -1;
		nearReceiver = -1;
		forwardReceiver = -1;
		shotPower = 7;
		chargingShot = false;
		passReleased = false;
		passPower = 7;
		chargingPass = false;
		shotReleased = false;
	}

	private static void performAction(int[] u, int[] body, int tx, int ty, int action) {
		// Switches a unit to an action using four bytes per action from actionTable: animation
		// base [17], [16], queued action [11] and flag bits. Flag 1 aims at (tx, ty), 2 clears the
		// unit's movement bit, 4 counts the unit in body[5], 8 and 16 set a fixed facing, 32 sets
		// a delay in [22] and 64 stamps the clock into [21]. Units with status 4 are ignored.
		if (u[32] == 4) {
			return;
		}
		int originalAction = u[10];
		// Actions 18 and 19 never start for team 0 and become 10 instead.
		if (body[0] == 0 && (action == 18 || action == 19)) {
			action = 10;
		}
		if (action == -1) {
			action = 3;
		}
		// A unit in action 45 is only moved to x -3, y 70, off the pitch, and keeps its action.
		if (u[10] == 45) {
			setPosition(u, -(3<<16), 70<<16);
			return;
		}
		// actionTable has 47 four-byte entries, so action must be 0..46.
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
			// Flag 8 faces the unit across the pitch toward x 48: heading 8 is angle 64, where
			// sinTable gives +x, and 24 gives -x.
			if (u[0] < 48<<16) {
				u[25] = 8;
			} else {
				u[25] = 24;
			}
		}
		if ((mask & (1 << 4)) != 0) {
			// Flag 16 faces the goal the unit attacks: 16 (toward y 0) for end 0 and 0 (toward y
			// 160) for end 1.
			if (u[18] == 0) {
				u[25] = 16;
			} else {
				u[25] = 0;
			}
		}
		if ((mask & (1 << 5)) != 0) {
			// With GameEngine.difficulty at 0 this is 18 - 4 = 14. At 1 it is 18. Action 30 on weather 1
			// adds the 4 back.
			u[22] = 18 - ((1 - GameEngine.difficulty) * 18 >> 2);
			if (action == 30 && weather == 1) {
				u[22] += ((1 - GameEngine.difficulty) * 18 >> 2);
			}
		}
		if ((mask & (1 << 6)) != 0) {
			u[21] = clock;
		}
		if (action == 3) {
			// Idle units face only straight up or down the pitch, whichever is nearer the
			// direction of the ball. Within 3 pixels of the ball, end-0 units face heading 16 and
			// the rest heading 0.
			int deltaX = ball[0] - u[0] >> 16;
			int deltaY = ball[1] - u[1] >> 16;
			int faceDir = 0;
			int distSq = deltaX * deltaX + deltaY * deltaY;
			if (distSq < 9) {
				if (u[18] == 0) {
					faceDir = 4;
				}
			} else {
				int vecAngle = atanLookup(deltaX, deltaY);
				int octant = (vecAngle + 16 & 224) >> 5;
				if (octant > 2 && octant <= 6) {
					faceDir = 4;
				}
			}
			u[25] = faceDir << 2;
			activeMask &= ~u[7];
		} else if (action == 1) {
			// Actions 1 and 21 walk the unit to the target stored for its slot in the side record.
			setTarget(u, body[9 + (i * 2) + 0], body[9 + (i * 2) + 1], body[0]);
		} else if (action == 21) {
			setTarget(u, body[9 + (i * 2) + 0], body[9 + (i * 2) + 1], body[0]);
		} else if (action == 16) {
			setTarget(u, ball[0], ball[1], body[0]);
		} else if (action == 7) {
			// Action 7 waits for a pass. tick decrements [21] and turns it into a chase (18) when
			// it runs out.
			u[21] = 9;
		} else if (action == 8) {
			// Action 8 takes the ball: charges and receiver picks are cleared. A team 0 unit
			// coming from idle, waiting or pressing stops with base 86, while team 1 starts
			// running up or down the pitch at speed << 9 per tick in the [24] direction.
			u[21] = 0;
			u[30] = 0;
			u[6] = 10000;
			u[27] = -1;
			u[26] = -1;
			u[28] = -1;
			u[14] = 1;
			shotPower = 7;
			shotReleased = false;
			passPower = 7;
			chargingPass = false;
			attackPending = false;
			canAttack = false;
			chargingShot = false;
			passReleased = false;
			if (body[0] == 0) {
				if (originalAction == 3 || originalAction == 7
					|| originalAction == 10) {
					u[17] = 86;
					activeMask &= ~u[7];
					keys &= ~0x10;
				}
			} else {
				u[31] = 0;
				u[4] = u[24] * (u[34] & 0xFF) << 9;
				activeMask |= u[7];
			}
			u[25] = (atanLookup(u[3], u[4]) + 16 & 224) >> 5 << 2;
			// ball[17..18] become 5 times the heading's sine and cosine. updateSprites halves
			// them, so the ball sits about 2.5 pixels in front of the holder.
			ball[17] = sinTable[u[25] << 3] * 5;
			ball[18] = sinTable[(u[25] << 3) + 64 & 255] * 5;
		} else if (action == 10) {
			// Action 10 presses. Team 0 only stops if not already moving; team 1 aims at the
			// opposing active unit, 16 steps ahead when that unit is moving.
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
				int[] other = activePlayers[body[0] ^ 1];
				if ((activeMask & other[7]) != 0) {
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
			// The low byte of [34] is the speed. It is doubled for the setTarget call, so the dive
			// is twice as fast, and [34] and [35] are then restored.
			int saved = u[34];
			u[34] = ((u[34] & 0xFF) << 1);
			u[35] = (32768 / u[34]);
			setTarget(u, tx, ty, u[12]);
			u[34] = saved;
			u[35] = (32768 / (u[34] & 0xFF));
		} else if (action == 30) {
			// Action 30 slides along the current heading at 1.5 times speed for 13 steps, 1.5
			// times faster again when weather is 1.
			activeMask |= u[7];
			int phase = u[25] << 3;
			u[3] = (sinTable[phase] * (u[34] & 0xFF) * 3 / 2) >> 8;
			u[4] = (sinTable[phase + 64 & 255] * (u[34] & 0xFF) * 3 / 2) >> 8;
			u[6] = 13;
			if (weather == 1) {
				u[3] = u[3] * 3 / 2;
				u[4] = u[4] * 3 / 2;
			}
		} else if (action == 13) {
			// Action 13 gives the unit the ball, which ends at the unit's position about 4.3
			// pixels up (282624 / 65536), and faces the unit 0 on the left half and 16 on the
			// right.
			ball[11] = 1;
			ball[0] = u[0];
			ball[1] = u[1] + (ball[0] < 48 ? -81920 : 81920);
			ball[2] = 299008;
			u[17] = 96;
			if ((u[0] >> 16) < 48) {
				u[25] = 0;
			} else {
				u[25] = 16;
			}
			ball[0] = u[0];
			ball[1] = u[1];
			ball[2] = 282624;
			u[14] = 1;
		} else if (action == 18 || action == 19 || action == 35) {
			// Action 19 chases the opposing active unit. Actions 18 and 35 chase the ball.
			if (action != 18 && action != 35) {
				int[] other = activePlayers[body[0] ^ 1];
				if ((activeMask & other[7]) != 0) {
					tx = other[0] + (other[3] << 4);
					ty = other[1] + (other[4] << 4);
				} else {
					tx = other[0];
					ty = other[1];
				}
			} else {
				if (ball[11] == 0) {
					// Aims 4 steps of ball velocity ahead while ball[11] is 0.
					tx = ball[0] + (ball[3] << 2);
					ty = ball[1] + (ball[4] << 2);
				} else {
					tx = ball[0];
					ty = ball[1];
				}
			}
			setTarget(u, tx, ty, body[0]);
			// [6] allows 100 steps and [21] is an 8-tick retarget countdown. [20] = 40000 acts as
			// the last distance, so the first tick retargets only when the countdown runs out.
			u[6] = 100;
			u[20] = 40000;
			u[21] = 8;
		} else if (action == 4) {
			// The keeper's target is kept on the pitch: y below 0 becomes 100 in 16.16 and y from
			// 160 on becomes 159 pixels.
			if (u[12] == 0 && (ty < 0 || ty >= (10<<20))) {
				if (ty < 0) {
					setTarget(u, tx, 100, i);
				} else {
					setTarget(u, tx, 10420224, i);
				}
			}
		} else if (action == 34) {
			// Action 34 runs onto a pass at 1.5 times speed, restoring [34] and [35] after
			// setTarget.
			int saved = u[34];
			u[34] = (u[34] & 0xff) * 3 >> 1;
			u[35] = (u[35] = 32768 / u[34]);
			setTarget(u, tx, ty, u[12]);
			u[34] = saved;
			u[35] = (u[35] = 32768 / (saved & 0xFF));
		}
		if (action == 45) {
			// [22] becomes the most negative int. updateSprites then keeps a large positive value
			// there every tick while the action is 45, so the delayed action does not fire.
			u[22] = -2147483648;
		}
	}

	private static void setPosition(int[] u, int x, int y) {
		u[0] = x;
		u[1] = y;
	}

	private static void setTarget(int[] u, int tx, int ty, int lane) {
		// Aims a unit at (tx, ty). Velocity is the speed (low byte of [34]) times the unit vector
		// >> 7, so speed 128 moves 1 pixel per tick. [6] = distance * [35] >> 8 counts the steps,
		// e.g. speed 128 over 20 pixels gives 20 steps.
		if (u[32] > 4) {
			return;
		}
		int deltaX = tx - u[0] >> 16;
		int deltaY = ty - u[1] >> 16;
		int dist = isqrt(deltaX * deltaX + deltaY * deltaY);
		int vecAngle = atanLookup(deltaX, deltaY);
		u[6] = dist * u[35] >> 8;
		u[3] = sinTable[vecAngle] * (u[34] & 0xFF) >> 7;
		u[4] = sinTable[vecAngle + 64 & 255] * (u[34] & 0xFF) >> 7;
		// [8] gets a random walk phase of 0, 4, 8 or 12, and [25] the heading rounded to the
		// nearest eighth.
		u[8] = (nextRandom() & 3) << 2;
		u[25] = (vecAngle + 16 & 224) >> 3;
		activeMask |= u[7];
	}

	// --- Steer / targeting ---

	// Only retargets when the new heading is within a quarter turn of the current one
	private static void steerToward(int[] unit, int targetX, int targetY, int steerBias) {
		// Uses the same velocity and step count as setTarget, but leaves activeMask and the walk
		// phase alone.
		int deltaX = targetX - unit[0] >> 16;
		int deltaY = targetY - unit[1] >> 16;
		int dist = isqrt(deltaX * deltaX + deltaY * deltaY);
		int ang = atanLookup(deltaX, deltaY);
		int heading = (ang + 16 & 224) >> 3;
		// The difference is wrapped into -16 to 15, so a quarter turn either way gets past this
		// check.
		int vecAngle = (heading - unit[25] + 16 & 31) - 16;
		if (vecAngle < -8 || vecAngle > 8) {
			return;
		}
		int max = dist * unit[35] >> 8;
		unit[6] = max;
		vecAngle = sinTable[ang] * (unit[34] & 0xFF) >> 7;
		unit[3] = vecAngle;
		vecAngle = sinTable[ang + 64 & 255] * (unit[34] & 0xFF) >> 7;
		unit[4] = vecAngle;
		unit[25] = (ang + 16 & 224) >> 3;
	}

	private static void kickBall(int[] kicker, int angle, int power, boolean shot) {
		// Speed is power / 128 pixels per tick, so power 256 gives 2 pixels per tick. The ball
		// loses its vertical speed and is marked loose, and lastKicker keeps the kicker from
		// touching it again until cooldown runs out.
		ball[3] = sinTable[angle] * power >> 7;
		ball[4] = sinTable[angle + 64 & 255] * power >> 7;
		ball[5] = 0;
		cooldown = 5;
		lastKicker = kicker[7];
		kicker[14] = 0;
		hasTarget = true;
		// The kicker takes its queued action when [2] is above 40, otherwise 38 after a shot or 44
		// after a pass.
		if (kicker[2] > 40) {
			performAction(kicker, sideData[side], 0, 0,
				kicker[11]);
		} else if (shot) {
			performAction(kicker, sideData[side], 0, 0, 38);
		} else {
			performAction(kicker, sideData[side], 0, 0, 44);
		}
		ball[11] = 0;
		resetFlags();
	}
	/**
	 * Set-piece aim offset from straight ahead, in 1/256 turns, kept in -20..20 by handleKeys.
	 */
	private static int elapsed2;
	/**
	 * Set-piece lift, 0..40 in steps of 5, set by handleKeys or at random for team 1.
	 */
	private static int bonusLevel;
	/**
	 * Count of opponents within 30 pixels of the ball in each of 32 sectors, kept by
	 * selectTargets; a sector counts as free when it and both neighbours are 0.
	 */
	private static byte[] angleCount;
	public static byte ord;
	private static int[] tempValues;
	private static int stateCounter;
	private static byte replayState;
	private static int timeLimit;
	private static int stopTicks;
	private static int half;
	public static int status;
	public static int passStatus;
	private static int lastTurnIndex;

	// Starts a shot from the given unit; a set piece aims with a fixed offset, otherwise towards the goal
	private static boolean shoot(int[] unit, int team, int spread, boolean deadBall)
	{
		// Shoots at the goal the unit attacks (x 48, y 0 for end 0 or 160 for end 1) and counts a
		// shot in GameEngine.scores[2 + team]. In the set-piece states 0xc0000 it aims from
		// straight ahead by elapsed2 and lifts by bonusLevel. In open play it aims at the goal
		// widened by spread and falls back to the unit's heading when the goal is more than a
		// quarter turn away.
		int power = shotPower;
		shotPower = 7;
		shotReleased = false;
		boolean setPiece = (matchState & 0xc0000) != 0;
		boolean lofted;
		// Team 0 lofts any shot charged above 35; team 1 does so only in 20 of 64 cases.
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
			if ( !shootOut )
				base = 128 * ( 1 - unit[18] );
			if ( ( ball[1] >> 16 ) < 80 )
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

			// A goal more than 100 pixels away in y counts as wide: the ball goes along the
			// heading at half strength and no shot is counted.
			wide = aimY < -100 || aimY > 100;
			angle = atanLookup( aimX, aimY );
			int turn = angle - ( unit[25] << 3 );

			if ( turn < 0 )
				turn = -turn;

			if ( turn > 128 )
				turn = 256 - turn;

			if ( ( !deadBall && turn > 64 ) || wide )
				angle = unit[25] << 3;
		}
		if ( wide )
			power = 0;
		else
			GameEngine.scores[2 + team]++;

		if ( setPiece )
			kickBall( unit, angle, ( ( ( unit[34] >> 16 ) & 0xff ) * ( ( power << 16 ) / 70 ) >> 15 ) + 1, true );
		else if ( wide )
			kickBall( unit, angle, ( ( unit[34] >> 16 ) & 0xff ) >> 1, true );
		else
			kickBall( unit, angle, ( unit[34] >> 16 ) & 0xff, true );

		// A ball lower than 2 pixels gets an upward speed of 0x11000, about 1.06 pixels per tick.
		if ( ball[2] < 0x20000 )
			ball[5] = 0x11000;

		if ( deadBall )
		{
			// A first-time strike starts 7 pixels up at the striker's position.
			ball[2] = 0x70000;
			ball[0] = unit[0];
			ball[1] = unit[1];
		}
		if ( setPiece )
		{
			if ( bonusLevel != 0 )
				ball[5] = 0xa000 + bonusLevel * 54016 / 30 + ( power << 8 );
			else
				ball[5] = power << 8;

			// The addition happens before the shift here, so power 60 adds (8192 + 60) * 8 =
			// 66016.
			if ( ( nextRandom() & 0xff ) > 180 && power > 52 )
				ball[5] += 0x2000 + power << 3;
		}
		else if ( lofted || wide )
		{
			// The distance cancels: (d << 14) / (d * 4) is 4096 for any d, so lift is (4096 + 768)
			// * 12288 >> 9 = 116736 and ball[5] becomes 124032. A wide shot gets 175104 + 10944 =
			// 186048.
			int lift = ( ( distance << 14 ) / ( ( distance << 6 ) >> 4 ) + 768 ) * 12288 >> 9;

			if ( wide )
				lift = ( lift * 3 ) >> 1;
			ball[5] = lift + ( lift >> 4 );
		}
		ball[12] = 0;

		return true;
	}

	// Passes from one unit to another, leading the receiver towards the goal
	private static boolean passAhead(int[] passer, int team, int[] receiver)
	{
		// Through pass. The receiver runs at 1.5 times speed (action 34) to a point led toward the
		// goal, and the ball is kicked there. The lead is sqrt(6400 - (y - 80)^2) / 4 for ball y,
		// so 20 pixels at midfield and 0 at either goal line.
		int fromX = passer[0];
		int fromY = passer[1];
		int toX = receiver[0];
		int toY = receiver[1];
		int lead = isqrt( 6400 - ( ( ball[1] >> 16 ) - 80 ) * ( ( ball[1] >> 16 ) - 80 ) ) >> 2;
		int goalY;

		if ( passer[18] == 0 )
			goalY = 0;
		else
			goalY = 160;
		int goalAngle = atanLookup( 48 - ( receiver[0] >> 16 ), goalY - ( receiver[1] >> 16 ) );
		int leadX = lead * sinTable[goalAngle];
		int leadY = lead * sinTable[goalAngle + 64 & 0xff];
		int angle = atanLookup( leadX + toX - fromX >> 16, leadY + toY - fromY >> 16 );
		int dirX = sinTable[angle & 0xff];
		int dirY = sinTable[angle + 64 & 0xff];
		// reach is the distance to the led point along the kick direction, in 16.16, and the
		// receiver aims 2 pixels beyond it.
		int reach = ( toX - fromX + leadX >> 16 ) * dirX + ( toY - fromY + leadY >> 16 ) * dirY;
		performAction( receiver, sideData[team], dirX * ( ( reach >> 16 ) + 2 ) + fromX, dirY * ( ( reach >> 16 ) + 2 ) + fromY, 34 );

		int speed = receiver[6];

		if ( speed < 5 )
			speed = 5;
		receiver[21] = 50;
		int strength = ( reach / ( speed << 16 ) * 8 + 15 & 0xff ) + ( ( reach >> 1 ) * ( reach >> 17 ) * 3 >> 1 >> 16 );

		int maxStrength = ( ( passer[34] >> 16 ) & 0xff ) * 7 >> 2;

		// The strength is capped at 7/4 of the passer's strength and then raised to at least 150,
		// so the ball leaves at no less than 150 * 5 / 4 = 187, about 1.46 pixels per tick.
		if ( strength > maxStrength )
			strength = maxStrength;

		if ( strength < 150 )
			strength = 150;
		kickBall( passer, angle, strength * 5 / 4, false );

		ball[12] = 1;

		return true;
	}

	// A negative power lets the distance to the target decide it
	private static void passTo(int[] unit, int team, int power, int index)
	{
		boolean auto = power < 0;
		// Manual power is scaled by 1.5, so the 128 used by tick case 2 becomes 192.
		if ( !auto )
			power = power * 3 >> 1;
		passPower = 7;
		attackPending = false;
		chargingPass = false;
		passReleased = false;
		// A pass by team 1 forces findTargets to rerun the next time the pass key is handled.
		if ( side == 1 )
			pathLen = -1;
		int[] target = units[team][index];
		int offset;

		if ( auto )
			offset = 0;
		else
			offset = target[18] * 2 << 16;
		int dx = target[0] - ball[0] >> 16;
		int dy = target[1] + offset - ball[1] >> 16;

		int angle = atanLookup( dx, dy );
		int distSq = dx * dx + dy * dy;
		int lift = 0;
		// Lift is added only beyond 20 pixels or for auto passes. A 40 pixel manual pass at 192
		// gives flight 3413 and lift 81912, about 1.25 pixels per tick. An auto pass uses power =
		// distance * 4 clamped to 4..100, flight 4096 + 768, and then doubles the power.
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
			int flight = ( dist << 14 ) / power;
			if ( auto )
			{
				flight += 768;
				power <<= 1;
			}
			lift = flight * 12288 >> 9;
		}
		kickBall( unit, angle, power, false );
		ball[5] = lift;
		// The receiver waits with action 7; an auto pass also sets [21] and [22] to 72, so it
		// waits and holds off longer.
		performAction( target, sideData[team], 0, 0, 7 );
		if ( auto )
		{
			target[21] = 72;
			target[22] = 72;
		}
		ball[12] = 1;
	}

	public static void loadTeamRecord(byte[] buffer, int index, byte[] order, int side, boolean refresh) {
		// Team records start at byte 42 and are 360 bytes apart. Bytes 16..17 are the formation
		// and formation type, 18..21 the kit colours, and from byte 30 follow 22-byte player
		// records: a 16-byte name, then rating nibbles in bytes 18..20. order maps slots to record
		// players, and null keeps them in order.
		int offset = 42 + index * 0x168;
		sideData[side][1] = buffer[offset + 16] & 0xff;
		sideData[side][2] = buffer[offset + 17] & 0xff;
		frameBytes[side * 4 + 0] = (byte)(buffer[offset + 18] & 0xff);
		frameBytes[side * 4 + 1] = (byte)(buffer[offset + 19] & 0xff);
		frameBytes[side * 4 + 2] = (byte)(buffer[offset + 20] & 0xff);
		frameBytes[side * 4 + 3] = (byte)(buffer[offset + 21] & 0xff);
		int baseSpeed;
		if (side == 0)
		{
			// baseSpeed is subtracted from strength and speed, so a larger value weakens team 0.
			// Difficulty 0 gives -12, doubled below to -24; difficulty 1 gives 0 and difficulty 2
			// gives 20.
			baseSpeed = (GameEngine.difficulty - 1) * 0xc;
			if (GameEngine.difficulty == 2)
				baseSpeed += 8;
			if (GameEngine.gameType == 5)
				baseSpeed += GameEngine.handicap;
			else
			if (GameEngine.gameType == 3)
				baseSpeed += GameEngine.handicap;
		} else
		{
			if (refresh)
			{
				// With refresh, team 1's formation type moves by its goal lead over team 0 and is
				// clamped to 0..10.
				int diff = sideData[1][8] - sideData[0][8];
				sideData[1][2] += diff;
				if (sideData[1][2] < 0)
					sideData[1][2] = 0;
				if (sideData[1][2] > 10)
					sideData[1][2] = 10;
			}
			baseSpeed = 0;
			if (GameEngine.gameType == 5)
				baseSpeed = -GameEngine.handicap;
			else
			if (GameEngine.gameType == 3)
				baseSpeed = -GameEngine.handicap;
		}
		if (side == 0 && GameEngine.difficulty == 0)
			baseSpeed <<= 1;
		if (ord == 1)
			baseSpeed += 4;
		offset += 30;
		for (int i = 0; i < 11; i++)
		{
			int[] unit = units[side][i];
			int unitType = order == null ? i : order[i];
			int recOffset = offset + unitType * 22;
			// Team 0 statuses come from the squad, so an injury carries over; a unit still parked
			// in action 45 without injury status returns to idle.
			if (side == 0)
			{
				unit[32] = GameEngine.squadStatus[unitType];
				if (unit[32] == 3)
					playerInjured = true;
				else
				if (unit[10] == 0x2d)
				{
					unit[10] = 3;
					unit[17] = 86;
					playerInjured = false;
				}
			}
			unit[36] = unitType;
			System.arraycopy(buffer, recOffset, GameEngine.playerNames[(11 * side) + i], 0, 16);
			// Keepers start from 100 and outfield units from 128 before ratings are added.
			int defSpeed = i != 0 ? 0x80 : 100;
			unit[33] = (11 * side) + i;
			int rating = (buffer[recOffset + 18] >> 4) & 0xf;
			// Strength is 170 - baseSpeed plus the nibble * 12.8, e.g. nibble 10 adds 128 and the
			// result is clamped to 254.
			int strength = 0xaa - baseSpeed + (((buffer[recOffset + 18] & 0xf) << 7) / 10);
			int control = 0x40 + (((buffer[recOffset + 20] >> 4) & 0xf) << 7) / 10;
			// Speed example: outfield, nibble 5, baseSpeed 0 gives (128 + 16) >> 1 = 72.
			// Difficulty 1 adds 60 for 132, and [35] becomes 32768 / 132 = 248.
			int speed = (defSpeed - baseSpeed + (((buffer[recOffset + 19] & 0xf) << 5) / 10)) >> 1;
			if (side == 1 && GameEngine.cheatFlags[1])
				speed = 1;
			if (side == 1 && i > 0 && GameEngine.gameType == 0)
				speed = 0x19;
			switch (GameEngine.difficulty)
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
			unit[35] = 0x8000 / speed;
			if (strength > 254)
				strength = 254;
			if (rating > 254)
				rating = 254;
			if (control > 254)
				control = 254;
			if (speed > 254)
				speed = 254;
			// Packed as rating << 24, strength << 16, control << 8 and speed; other code reads the
			// bytes back with shifts and & 0xFF.
			unit[34] = (rating << 24) | (strength << 16) | (control << 8) | speed;
		}
	}

	public static void resetMatch(int kind, int homeTeam, int awayTeam, int startSide) {
		// Starts a match record: game type, first half of normal time, the user's side and zero
		// goals in sideData[.][8] for both sides.
		gameType = kind;
		half = 0;
		period = 0;
		userSide = startSide;
		shootOut = false;
		int base = (GameEngine.levelBytes[19] * 6) + 24;
		int homeOffset = base + (homeTeam * (30 + (GameEngine.levelBytes[18] * 22)));
		base = (GameEngine.levelBytes[19] * 6) + 24;
		int awayOffset = base + (awayTeam * (30 + (GameEngine.levelBytes[18] * 22)));
		sideData[0][8] = 0;
		sideData[1][8] = 0;
	}

	// Copies one palette from the palette file into the image data before decoding it
	public static Image loadImage(byte[] data, byte[] palette, int length, int paletteIndex)
	{
		Image image = null;
		// Bytes 0..1 of the palette blob give the offset in data to overwrite and bytes 4..5 the
		// palette length; palette n starts at 8 + n * length.
		System.arraycopy(palette, 8 + (palette[4] & 0xff | (palette[5] & 0xff) << 8) * paletteIndex, data,
				palette[0] & 0xff | (palette[1] & 0xff) << 8, (palette[4] & 0xff | (palette[5] & 0xff) << 8));
		image = Image.createImage(data,
				0, length);
		return image;
	}

	public static void previewFormation(int value)
	{
		// Uses the spare third side record so a formation can be laid out without touching the
		// match sides; xFlipped true skips the random jitter.
		sideData[2][1] = value;
		sideData[2][6] = 0;
		placePlayers(sideData[2], 0, false, true);
	}

	private static void loadAssets()
	{
		// Loads what the menus need: the language's menu archive, background, icon and the menu
		// font in palette 1. An exception prints a message and skips the rest of the block.
		try
		{
			releaseAssets( nextMode != 3 && nextMode != 8 );

			GameEngine.archiveData = loadBytes( GameEngine.menuFileNames[GameEngine.language], GameEngine.menuFileSizes[GameEngine.language] );
			GameEngine.clearState();
			GameEngine.backgroundImage = Image.createImage( "/bg_b.png" );
			GameEngine.iconImages = new Image[7];
			GameEngine.iconImages[0] = Image.createImage( "/ml.png" );
			GameEngine.fontData = null;
			GameEngine.fontImages = null;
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
			System.out.println( "caught exception at line 4168   " + e );
		}
	}

	public static void setMode(int newMode)
	{
		// Each mode switch drops pending keys. paint dispatches on mode: 0 splash, 1 menu loading,
		// 2, 3 and 6 engine pages, 4 match loading, 5 and 9 play, and run ends the program on 10.
		keys = 0;
		mode = newMode;
		switch (newMode)
		{
		case 0:
			// Start time of the first splash image; drawSplash compares the clock against it.
			stateTimer = (int) System.currentTimeMillis();
			matchState = 0;
			break;

		case 1:
			loadAssets();
			// fall through

		case 4:
			// Draws tipIndex in 1..10. Only GameEngine.gameType == 3 accepts 0.
			while ((tipIndex = (byte) (Math.abs(nextRandom()) % 11)) == 0)
			{
				if (GameEngine.gameType == 3)
					break;
			}
			delayTimer = 20;
			pauseRequested = false;
			break;

		case 2:
			firstLoad = false;
			break;

		case 3:
		{
			GameEngine.paused = true;
			if (gameType == 4)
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
					ball[i] = 0;

				// Centre spot at (48, 80) in 16.16.
				ball[0] = 0x300000;
				ball[1] = 0x500000;
				clock = 0;
				// The kick-off side alternates with half. kickSide becomes sideData[0][6], the end
				// side 0 defends, so the two sides defend opposite ends.
				side = half ^ userSide;
				int kickSide = side ^ 1;
				int command = 0;
				setupPlayerPose(sideData[0], 0, kickSide);
				setupPlayerPose(sideData[1], 1, kickSide ^ 1);
				applyCommand(sideData[0], command, true);
				applyCommand(sideData[1], command, true);
				canShoot = true;
				canPass = true;
				if (newMode == 9)
				{
					stateTimer = 0;
					kicksTaken = 0;
					for (int i = 0; i < 10; i++)
						kickResults[i] = -1;

					kickTakers[0] = kickTakers[1] = 10;
					shootOut = true;
					keeperDive = -1;
					matchState = 2048;
				} else
				{
					humanPlayers = 1;
					matchState = 2;
					animating = false;
				}
				maxDistance = 0x40000000;
				stepCount = 0;
				pathLen = -1;
				timeLimit = 1000;
				lastKicker = -1;
				lastTurnIndex = -1;
				tickCount = 0;
				stateCounter = 0;
				replayState = 0;
				frameIndex = 1;
				pressure = 0;
				// -1 marks a unit as not counted in any grid cell or sector, which selectTargets
				// relies on before it subtracts old counts.
				for (int i = 0; i < 11; i++)
				{
					unitCells[0][i] = -1;
					unitCells[1][i] = -1;
					bucket[i] = -1;
					ordering[i] = -1;
				}

				for (int i = 0; i < 8; i++)
					flags[i] = 0;

				for (int i = 0; i < 32; i++)
					angleCount[i] = 0;

				for (int i = 0; i < 384; i++)
				{
					cellCounts[0][i] = 0;
					cellCounts[1][i] = 0;
				}

				restartPending = false;
				paused2 = true;
			} else
			{
				updatePlayerPose(sideData[0], 0);
				updatePlayerPose(sideData[1], 1);
			}
			// Sets elapsedMs so that (now - elapsedMs) / tickMillis equals the current clock,
			// which lets the clock continue where it stopped.
			elapsedMs = (int) System.currentTimeMillis() - clock * tickMillis;
			break;

		case 6:
			// End of a half. After a second half, period advances. The next play restarts with a
			// kick-off, through loading mode 1, which goes on to nextMode 8.
			lastState = 6;
			nextMode = 8;
			if (half == 1)
				period++;
			half ^= 1;
			restartPending = true;
			setMode(1);
			break;

		case 7:
		{
			// resultBytes puts the user team's goals first.
			int winner;
			if (GameEngine.userTeam == GameEngine.teamA)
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
			// Sets mode to 2 directly, bypassing the case-2 step that clears firstLoad.
			mode = 2;
			break;
		}

		default:
			break;
		}
	}

	private static void advanceTurn(int result)
	{
		hintStage = 0;
		finishMove();
		resetFlags();
		int offset = ball[0] - 0x300000;
		boolean scored = true;
		if (result == 1 || offset <= 0xfff80000 || offset >= 0x90000 || ball[2] >= 0x60000)
		{
			pendingCmd = result;
			System.arraycopy(ball, 0, ball, 6, 3);
			stateTimer = 30;
			matchState = 32;
			applyCommand(sideData[0], 4, false);
			applyCommand(sideData[1], 4, false);
			scored = false;
			if (!shootOut)
			{
				SoundManager.playSound(0, false);
			}
		} else
		{
			shiftLane(result);
		}
		// In a shoot-out every kick ends here. The result goes to slot kicksTaken - 1, or to 8 or
		// 9 by parity once past ten, and only if the timeout has not already filled it.
		if (shootOut)
		{
			keeperDive = -1;
			int slot;
			if (kicksTaken > 10)
				slot = 8 + ((kicksTaken - 1) & 1);
			else
				slot = kicksTaken - 1;
			if (kickResults[slot] == -1)
			{
				kickResults[slot] = (byte)(scored ? 1 : 0);
				SoundManager.playSound(0, false);
			}
		}
	}

	private static void shiftLane(int result) {
		// Records a goal. team ends as the conceding side: the end crossed picks 1 or 0, and
		// sideData[0][6] flips that when side 0 defends the other end. That side restarts, and
		// team ^ 1 is credited in GameEngine.scores and sideData[.][8].
		int previousSide = side;
		if (direction == 0)
			previousSide ^= 1;
		int team;
		if (result == 2) {
			// The ball moves 2.25 pixels back over the line it crossed.
			ball[1] -= 0x24000;
			team = 1;
		} else {
			ball[1] += 0x24000;
			team = 0;
		}
		team ^= sideData[0][6];
		side = team;
		ball[5] = ball[4] = ball[3] = 0;
		SoundManager.playSound(2, false);
		GameEngine.scores[team ^ 1]++;
		// When the side in possession did not concede, the scorer's scores[4 + ...] rises, and
		// scores[2 + ...] is raised with it so it never falls below.
		if (previousSide != team)
		{
			GameEngine.scores[4 + (team ^ 1)]++;
			if (GameEngine.scores[4 + (team ^ 1)] > GameEngine.scores[2 + (team ^ 1)])
				GameEngine.scores[2 + (team ^ 1)]++;
		}
		// These counters feed the team-1 adjustment when records are loaded with refresh.
		// resetMatch clears them.
		sideData[team ^ 1][8]++;
		focusIndex = curUnit;
		if (shootOut)
		{
			keeperDive = -1;
			stateTimer = 36;
			matchState = 2048;
		} else
		{
			frameDelay = 68;
			int command;
			// If the conceding side had possession, state 128 restarts after 36 ticks. Otherwise
			// state 64 waits 54 ticks, after which paintGame starts a replay before state 128.
			if (previousSide == team)
			{
				matchState = 128;
				command = 4;
				stateTimer = 36;
			} else
			{
				matchState = 64;
				command = 3;
				stateTimer = 54;
			}
			applyCommand(sideData[team ^ 1], command, false);
			applyCommand(sideData[team], 4, false);
		}
	}
    private static int frameIndex2;
    private static int hitCount;
    /**
     * Name index of the unit last involved; drawResultEntry shows it in banners.
     */
    private static int lastTarget;
    /**
     * Number of eighths by which the direction keys are rotated through dirOrder before use.
     */
    private static int bias;
    private static int selectMode;
    // findTargets' own field, apart from the match's humanPlayers.
    private static int targetMode;
    /**
     * Ring of 8000 ints holding 4-int replay records written by paintGame and read by startReplay
     * and playReplayFrame.
     */
    private static int[] replayBuffer;
    private static int[] candidateDist = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    /**
     * Places the camera state at a preset position for the given mode and switches the acting side.
     * Mode 1 only swaps sides; other modes move to a fixed spot on the side chosen by the mode and
     * unit 0's orientation. In cursor mode the state is only flagged for a restart.
     */
    private static void updateMode(int mode) {
        ball[5] = ball[4] = ball[3] = 0;
        // Outside a shoot-out the ball goes back to where it left play, saved in ball[6..8] by
        // advanceTurn.
        if (!shootOut) System.arraycopy(ball, 6, ball, 0, 3);
        final int prevSide = side;
        // Side-line exit: the other side takes command 7 from that spot and play moves to state
        // 16384. A ball saved higher than 3 pixels is lowered to 3.
        if (mode == 1) {
            if (shootOut) { keeperDive = -1; stateTimer = 18; matchState = 2048; return; }
            side = prevSide ^ 1;
            applyCommand(sideData[0], 7, false);
            applyCommand(sideData[1], 7, false);
            matchState = 16384;
            if (ball[8] > 196608) ball[2] = 196608;
            return;
        }
        // newSide is the team defending the end crossed.
        final int enemyMode = mode == 2 ? 1 : 0;
        final int newSide = enemyMode ^ sideData[0][6];
        side = newSide;

        int posX;
        int posY;
        int zoomX;
        int zoomY;
        // If the defending team last had the ball, the other side restarts at the nearer corner of
        // that end, (0 or 95, 159), with command 9 and state 65536. Otherwise the defending side
        // restarts from (48, 153) with command 8 and state 32768. Mode 2 mirrors both y and the
        // tile row.
        if (newSide == prevSide) {
            sound.playSound(0, false);
            side = newSide ^ 1;
            posX = ((ball[0] >> 16) - 48 < 0) ? 0 : 95;
            posY = 159;
            zoomX = 12;
            zoomY = 28;
        } else {
            posX = 48; posY = 153;
            zoomX = 12; zoomY = 16;
        }

        if (mode == 2) { posY = 160 - posY; zoomY = 32 - zoomY; }
        if (shootOut) { keeperDive = -1; stateTimer = 18; matchState = 2048; return; }
        ball[0] = posX << 16; ball[1] = posY << 16; ball[2] = 0;
        ball[9] = zoomX; ball[10] = zoomY;
        if (newSide == prevSide) { engine.scores[6 + (newSide ^ 1)]++; applyCommand(sideData[0], 9, false); applyCommand(sideData[1], 9, false); matchState = 65536; }
        else { applyCommand(sideData[0], 8, false); applyCommand(sideData[1], 8, false); matchState = 32768; }
    }

    /**
     * Places four of the team's marker sprites on a line between the directions to two fixed points
     * (x 41 and 55 on the team's goal line), when the camera position is close enough to both.
     */
    private static void drawPath(int team) {
        int nearX; int farX;
        if (ball[0] < 3145728) { nearX = 41; farX = 55; }
        else { nearX = 55; farX = 41; }
        int distY;
        if (sideData[team][6] == 0) distY = 160 - (ball[1] >> 16);
        else distY = ball[1] >> 16;

        int nearDx = nearX - (ball[0] >> 16);
        int farDx = farX - (ball[0] >> 16);
        int nearSq = nearDx * nearDx + distY * distY;
        int farSq = farDx * farDx + distY * distY;
        // Markers appear only when both posts are within 64 pixels and the ball is more than 10
        // pixels out from the goal line.
        if (distY <= 10 || nearSq >= 4096 || farSq >= 4096) return;

        final int nearLen = isqrt(nearSq);
        final int farLen = isqrt(farSq);

        if (nearLen <= 0 || farLen <= 0) return;
        if (sideData[team][6] == 1) distY = -distY;

        // Points 10 pixels from the ball toward each post.
        final int nearUnitX = nearDx * 10 / nearLen; final int nearUnitY = distY * 10 / nearLen;
        final int farUnitX = farDx * 10 / farLen; final int farUnitY = distY * 10 / farLen;
        int spanX = farUnitX - nearUnitX; int spanY = farUnitY - nearUnitY;
        final int spanLen = isqrt(spanX * spanX + spanY * spanY);
        if (spanLen <= 0) return;

        // Steps of 3 pixels along the line from the near-post point toward the far-post point.
        final int stepX = (spanX * 3 << 16) / spanLen;
        final int stepY = (spanY * 3 << 16) / spanLen;
        int markerX = (nearUnitX << 16) + ball[0];
        int markerY = (nearUnitY << 16) + ball[1];

        for (int i = 0; i < 4; i++) {
            // Slots 7 to 10 take the four spots with action 32.
            performAction(units[team][i + 7], sideData[team], markerX, markerY, 32);
            markerX += stepX;
            markerY += stepY;
        }
    }

    /**
     * Moves the point in dest out of a 24-pixel radius around the camera position, stepping around
     * the circle until the point lies inside the field bounds.
     */
    private static void aimTowards(int[] dest, int mode) {
        int tx = dest[0]; int ty = dest[1]; int step = 64;
        if (mode == 1) {
            // Mode 1 keeps targets at least 30 pixels from the end the ball is nearer: y at least
            // 30 when ball y is below 80, else at most 130.
            if (ball[1] >> 16 < 80) { if (ty < 1966080) ty = 1966080; }
            else { if (ty > 8519680) ty = 8519680; }
        } else {
            // Other modes turn a quarter turn at a time, in a direction set by the ball's
            // quadrant.
            if (ball[0] >> 16 > 48) step = -step;
            if (ball[1] >> 16 > 80) step = -step;
        }

        // 576 is 24 squared. Only targets inside that circle around the ball are moved.
        if ((tx - ball[0] >> 16) * (tx - ball[0] >> 16) + (ty - ball[1] >> 16) * (ty - ball[1] >> 16) < 576) {
            int angle = atanLookup(tx - ball[0] >> 16, ty - ball[1] >> 16);
            do {
                tx = sinTable[angle] * 24 + ball[0];
                ty = sinTable[angle + 64 & 255] * 24 + ball[1];
                // Accepts a point strictly inside x 4..96 and y 8..160; otherwise it tries the
                // next quarter turn.
                if (tx > 262144 && tx < 6291456 && ty > 524288 && ty < 10485760) break;
                angle += step; if (angle >= 256) angle -= 256; if (angle < 0) angle += 256;
            } while (true);
        }
        dest[0] = tx; dest[1] = ty;
    }

    /**
     * Starts a transition for the given side: counts the event, places the camera (at a fixed spot
     * when it is close to that side's goal) and applies the resulting command to both teams.
     * Randomly a special sequence is started instead, remembering the original speed and command.
     */
    private static void chaseUnit(int mode, int[] unit, int[] other) {
        resetFlags();
        // Counts the event for the side that was not given the restart, in GameEngine.scores[8 +
        // ...].
        engine.scores[8 + (mode ^ 1)]++;
        // Must run before side is reassigned, since it releases activePlayers[side].
        finishMove();
        side = mode;

        int offsetX = (ball[0] >> 16) - 48; int posY = ball[1] >> 16;
        if (sideData[mode][6] == 1) posY = 160 - posY;
        sound.playSound(0, false);
        ball[2] = ball[3] = ball[4] = ball[5] = 0;

        int flags; int command;
        // Within 28 pixels of the goal line and 32 of the centre, the ball goes to (47, 18), or y
        // 142 for end 1, with command 12 and state 1024. Elsewhere it stays where it is, with
        // command 11 and state 131072.
        if (posY <= 28 && offsetX >= -32 && offsetX <= 32) {
            stateTimer = 18;
            ball[0] = 3080192;
            ball[1] = sideData[mode][6] == 0 ? 1179648 : 9306112;
            ball[6] = ball[0];
            ball[7] = ball[1];
            bonusLevel = elapsed2 = 0; ball[2] = 0;
            flags = 1024; command = 12;
        } else { flags = 131072; command = 11; }

        final int roll = nextRandom() & 255;
        final int unitIndex = unit[12];
        // In 200 of 256 cases, and for slots 9 and 10 only while their status is 0, the unit's
        // status rises by one, with 3 becoming 4. Play then pauses 36 ticks in state 256 with
        // command 4, or in state 512 with command 13 when the status reaches 2 or 4. moveSpeed and
        // frameIndex2 keep the real restart state and command for paintGame.
        if (roll < 200 && (unitIndex < 9 || unit[32] == 0)) {
            stateTimer = 36; hitCount = 0;
            ball[6] = ball[0]; ball[7] = ball[1];
            lastTarget = unit[33]; unit[32]++;
            if (unit[32] == 3) unit[32] = 4;
            moveSpeed = flags; frameIndex2 = command;
            if (unit[32] == 4 || unit[32] == 2) { leavingPlayer = unit[12]; leavingSide = mode ^ 1; flags = 512; command = 13; }
            else { flags = 256; command = 4; }
        }
        matchState = flags;
        // Formation tile from the ball: x / 4 gives 0..23 and y / 5 gives 0..31, so (48, 80) maps
        // to (12, 16).
        ball[9] = (ball[0] >> 16) * 192 / 96 >> 3;
        ball[10] = (ball[1] >> 16 << 8) / 160 >> 3;
        applyCommand(sideData[0], command, false);
        applyCommand(sideData[1], command, false);
    }

    /**
     * Turns the camera velocity relative to the direction towards the given unit, keeping its
     * speed, and adds a fixed vertical bump.
     */
    public static void updateVelocity(int[] unit) {
        final int velX = ball[3] >> 8; final int velY = ball[4] >> 8;
        final int velAngle = atanLookup(velX, velY);
        final int velSin = sinTable[velAngle & 255];
        final int velCos = sinTable[velAngle + 64 & 255];

        // Speed in whole pixels per tick; isqrt returns 1 for 0, so a slower ball counts as one
        // pixel per tick.
        final int speed = isqrt((velX >> 8) * (velX >> 8) + (velY >> 8) * (velY >> 8));
        final int dx = unit[0] - ball[0] >> 8; final int dy = unit[1] - ball[1] >> 8;
        final int toAngle = atanLookup(dx, dy);
        final int toSin = sinTable[toAngle];
        final int toCos = sinTable[toAngle + 64 & 255];

        // The dot product is built from sinTable values shifted down so that the product fits in
        // an int. newX and newY are 2(v·d)d - v in 16.16, the ball's direction v reflected about
        // the direction d to the unit.
        final int dotX = (toSin >> 4) * (velSin >> 4) >> 8;
        final int dotY = (toCos >> 4) * (velCos >> 4) >> 8;
        final int newX = (dotX + dotY >> 7) * (toSin >> 8) - velSin;
        final int newY = (dotX + dotY >> 7) * (toCos >> 8) - velCos;

        ball[3] = newX * speed; ball[4] = newY * speed;
        // The deflection adds 1 pixel per tick of upward speed.
        ball[5] += 65536;
    }

    /**
     * Decides whether the unit takes hold of the camera object. Returns true when the caller should
     * stop here (the unit is out, the object bounced off or was deflected), false once the unit
     * holds it.
     */
    private static boolean decideMove(int[] unit, int mode) {
        if (unit[32] == 4) return true;
        if (unit[12] == 0) {
            // A bounce sets ball[14], so unit 0's next contact only clears it and still
            // refuses the hold.
            if (ball[14] == 1) { ball[14] = 0; return true; }
            int velX = ball[3] >> 8; int velY = ball[4] >> 8;
            // A 17 in 256 chance (rolls 0..16) that the keeper misses the ball entirely.
            if ((nextRandom() >> 8 & 255) <= 16) { ball[14] = 1; return true; }

            final int roll = (nextRandom() & 255);
            // A fast ball, above about 1.75 pixels per tick (squared speed 200000 in 1/256 pixel
            // units), is parried in 210 of 256 cases. Reactions 0 and 1 reflect it toward the
            // keeper and 2 reverses it, while 3 clears ball[14] and goes on to a normal hold.
            if (roll < 210 && velX * velX + velY * velY > 200000) {
                side = mode; direction = 0;
                int reaction = nextRandom() & 3; ball[14] = 1;
                switch (reaction) {
                case 0: case 1: updateVelocity(unit); break;
                case 2: ball[3] = -ball[3]; ball[4] = -ball[4]; break;
                case 3: ball[14] = 0; break;
                }
                ball[5] += 4096;
                if (ball[14] == 1) return true;
            }
        } else {
            ball[14] = 0;
            if (unit[22] > 0 && unit[10] != 7) return true;
        }
        // A team 1 unit level with team 0's keeper, within about 4.5 pixels in y, gets [2] = 128.
        if (mode == 1) { int gapY = units[0][0][1] - unit[1] >> 8; if (gapY * gapY >> 16 < 20) unit[2] = 128; }
        // [2] non-zero on an outfield unit with the ball higher than 1.5 pixels turns the touch
        // into an immediate shot. Tick case 7 also sets [2] when the pass key is pressed.
        final int steer = unit[12] != 0 && unit[2] != 0 && ball[2] > 98304 ? 1 : 0;
        ball[14] = 0;
        lastTarget = unit[33];
        direction = (byte) (curUnit = unit[12]);
        lastKicker = -1;
        // The ball is now held: it stops, and the unit becomes its team's active unit.
        ball[11] = 1; ball[12] = ball[3] = ball[4] = ball[5] = 0;
        side = mode; unit[14] = 1; activePlayers[mode] = unit;
        resetFlags();
        if (mode == 0 && steer == 0) hasTarget = false;
        if (steer != 0) { shoot(unit, mode, 5, true); unit[11] = 3; return true; }
        ball[2] = 0;
        if (unit[12] == 0) {
            // In the kick states 0x100800 the keeper keeps the ball 3 pixels in front of it.
            // Otherwise play goes to state 8192 with command 10 for both sides on tile (12, 16),
            // mirrored for end 1. Sound 3 plays only when language is 0.
            if ((matchState & 0x100800) != 0) {
                ball[0] = unit[0]; ball[1] = unit[1] - 196608;
                if (unit[10] >= 39 && unit[10] <= 42 && engine.language == 0) sound.playSound(3, false);
            }
            else {
                int zoomY = 16;
                if (sideData[mode][6] == 1) zoomY = 32 - zoomY;
                ball[9] = 12; ball[10] = zoomY;
                final boolean normalState = unit[10] < 39 || unit[10] > 42;
                applyCommand(sideData[0], 10, normalState);
                applyCommand(sideData[1], 10, normalState);
                matchState = 8192;
                if (!normalState && engine.language == 0) sound.playSound(3, false);
            }
        } else if (unit[16] != 1) performAction(unit, sideData[mode], 0, 0, 8);
        return false;
    }

    /**
     * Ends the current hold, if any: clears the velocity and releases the holding unit.
     */
    private static void finishMove() {
        if (ball[11] == 1) {
            final int holder = side;
            hasTarget = true;
            ball[3] = ball[4] = ball[5] = 0; ball[11] = 0;
            // activePlayers is indexed by side, so side must still name the holder here. chaseUnit calls
            // this before it overwrites side.
            activePlayers[holder][14] = 0; lastKicker = activePlayers[holder][7]; cooldown = 5;
        }
    }

    /**
     * Draws one frame of a sprite sheet at (x, y). Compact frame records are 4 bytes
     * (width, height, source x, source y); full records are 6 bytes and add an anchor offset.
     */
    public static void drawFrame(Graphics g, Image cels, byte[] frameTable, int frameIdx, int x, int y, boolean compact) {
        int sz = compact ? 4 : 6;
        int base = frameIdx * sz;
        if (!compact) { x -= frameTable[base + 4] & 255; y -= frameTable[base + 5] & 255; }
        // The clip limits drawing to the frame's rectangle, and the whole sheet is drawn shifted
        // so the frame's source corner lands at (x, y). Callers reset the clip before drawing
        // anything else.
        g.setClip(x, y, frameTable[base + 0] & 255, frameTable[base + 1] & 255);
        g.drawImage(cels, x - (frameTable[base + 2] & 255), y - (frameTable[base + 3] & 255), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Collects the team-0 units within 40 pixels of a point above the camera position, sorted by
     * distance; slot 0 is reserved and at most four slots are kept.
     */
    private static void findTargets() {
        selectMode = 1;
        targetMode = 27;
        int count = 1;
        candidateDist[0] = 500;
        final int originX = ball[0] >> 16;
        // originY is ball y minus 15 times team 0 keeper's [24] sign.
        final int originY = (ball[1] >> 16) - 15 * units[0][0][24];
        for (int i = 1; i < 11; i++) {
            final int[] unit = units[0][i];
            if (unit[32] == 4 || unit[22] != 0) continue;
            final int dist = ((unit[0] >> 16) - originX) * ((unit[0] >> 16) - originX) + ((unit[1] >> 16) - originY) * ((unit[1] >> 16) - originY);
            // 1600 is 40 squared. indices and candidateDist are filled from slot 1, with slot 0
            // held at distance 500.
            if (dist < 1600) { indices[count] = i; candidateDist[count] = dist; count++; }
        }
        candidates = count;
        if (count == 1) return;
        sortByKey(count, candidateDist, indices);
        if (candidates > 4) candidates = 4;
    }

    /**
     * Insertion sort of entries 1..count-1 by key, moving the paired values along.
     */
    public static void sortByKey(int count, int[] sortKeys, int[] values) {
        // Slot 0 is never moved, and with count 2 or less nothing changes.
        for (int i = 2; i < count; i++) {
            int key = sortKeys[i]; int value = values[i]; int j = i - 1;
            while (j > 0 && sortKeys[j] > key) { sortKeys[j + 1] = sortKeys[j]; values[j + 1] = values[j]; j--; }
            sortKeys[j + 1] = key; values[j + 1] = value;
        }
    }

    /**
     * Waits 18 ticks, then picks the unit nearest to the current one; afterwards a direction in
     * mode moves the pick to the nearest unit lying in that direction (team 0 only).
     */
    private static void chooseDirection(int team, int curIdx, int mode) {
        // Rotate the pressed direction by bias steps through dirOrder.
        if ((mode & 15) != 0) {
            int dirPos = 8;
            for (int i = 0; i < dirPos; i++) if (dirOrder[i] == (mode & 15)) { dirPos = i; break; }
            if (bias + dirPos > 7) mode = dirOrder[bias + dirPos - 8];
            else mode = dirOrder[bias + dirPos];
        }
        // applyCommand resets flashTicks for each set piece, so the first pick happens on the 18th
        // call and every later call only steers it.
        if (++flashTicks < 18) { bestIdx = -1; return; }
        if (flashTicks == 18) {
            int originX = units[team][curIdx][0];
            // Team 1 measures from x 48 instead of its own x in 191 of 256 cases.
            if (team == 1 && (nextRandom() & 255) > 64) originX = 3145728;
            final int originY = units[team][curIdx][1];
            int nearest = 0;
            int nearestDist = Integer.MAX_VALUE;

            for (int i = 1; i < 11; i++) {
                if (i == curIdx || units[team][i][32] >= 3) continue;
                final int dx = units[team][i][0] - originX >> 16;
                final int dy = units[team][i][1] - originY >> 16;
                final int dist = dx * dx + dy * dy;
                if (dist < nearestDist) { nearestDist = dist; nearest = i; }
            }
            bestIdx = nearest; return;
        }
        if ((mode & 15) != 0 && team != 1) {
            final int current = bestIdx;
            final int curX = units[team][current][0] >> 16;
            final int curY = units[team][current][1] >> 16;
            // The pressed bit selects an axis and a sign, so only units ahead in that direction
            // count: bit 1 looks for smaller x, 2 for larger x, 4 for larger y and 8 for smaller
            // y. Dividing by 4 also weighs that axis less in the distance.
            int divX = 1; int divY = 1; int useY = 0;
            if (mode == 1) divX = -4; if (mode == 2) divX = 4;
            if (mode == 4) { divY = 4; useY = 1; }
            if (mode == 8) { divY = -4; useY = 1; }
            int best = -1; int bestDist = Integer.MAX_VALUE;
            for (int i = 1; i < 11; i++) {
                if (i == curIdx || i == current || units[team][i][32] >= 3) continue;
                final int relX = ((units[team][i][0] >> 16) - curX) / divX;
                final int relY = ((units[team][i][1] >> 16) - curY) / divY;
                final int ahead = useY == 0 ? relX : relY;
                int dist = relX * relX + relY * relY;
                if (ahead > 0 && dist < bestDist) { best = i; bestDist = dist; }
            }
            if (best != -1) bestIdx = best;
        }
    }

    /**
     * Returns the unit picked by the player (team 0, on the fire key) or by the AI (team 1, once
     * the combined pressure reaches the limit), or -1.
     */
    private static int pickTarget(int[] unit, int team, int pressureLimit) {
        // keys itself is rotated by bias here, and chooseDirection rotates the value it receives
        // once more.
        if ((keys & 15) != 0) {
            int dirPos = 8;
            for (int i = 0; i < dirPos; i++) if (dirOrder[i] == (keys & 15)) { dirPos = i; break; }
            if (bias + dirPos > 7) keys = keys & ~15 | dirOrder[bias + dirPos - 8];
            else keys = keys & ~15 | dirOrder[bias + dirPos];
        }
        int picked = -1;

        if (bannerShown) return -1;
        if (team == 0) {
            cursorUnit = unit[12];
            chooseDirection(0, cursorUnit, keys);
            if ((keys & 16) != 0) picked = bestIdx;
            // Team 0 consumes the keys once it has read them.
            keys = 0;
        } else {
            chooseDirection(1, unit[12], 0);
            // Team 1 takes the pick once the two sides' [5] counts add up to pressureLimit.
            if (sideData[0][5] + sideData[1][5] >= pressureLimit) picked = bestIdx;
        }
        return picked;
    }

    /**
     * Switches the team's active unit to idx and applies the command to it, unless its current
     * state is one of the excluded ones.
     */
    private static void updateUnit(int team, int idx, int command) {
        if (idx == -1) return;
        // The previous active unit goes idle (action 3) unless it is waiting on a delay in [22].
        if (activePlayers[team][12] != idx) { if (activePlayers[team][22] == 0) performAction(activePlayers[team], sideData[team], 0, 0, 3); activePlayers[team] = units[team][idx]; }
        final int state = activePlayers[team][10]; final boolean excluded = state == 10 || state == 11 || state == 18 || state == 19 || state == 30 || state == 7 || state == 38 || state == 44;
        if (!excluded) performAction(activePlayers[team], sideData[team], 0, 0, command);
    }

    /**
     * Turns the unit towards the pressed direction and sets its velocity. A turn of two steps on
     * an already moving unit is limited to one step and blocks that direction for a few ticks.
     * With auto set, the camera's push vector is set as well.
     */
    private static void moveUnit(int[] unit, boolean auto) {
        final int savedKeys = keys;

        // The low four bits of the key state hold the direction keys.
        if ((keys & 15) != 0) {
            int dirPos = 8;
            for (int i = 0; i < dirPos; i++) if (dirOrder[i] == (keys & 15)) { dirPos = i; break; }
            if (bias + dirPos > 7) keys = dirOrder[bias + dirPos - 8]; else keys = dirOrder[bias + dirPos];
        }

        // With no direction pressed, or with the direction just limited still blocked by
        // reloadTimer, the unit is left as it is.
        if ((keys & 15) == 0 || (reloadTimer > 0 && lastDir == (keys & 15))) {
            keys = savedKeys; return;
        }

        int newDir = dirMap[keys & 15];
        final int curDir = unit[25] >> 2; int turn = newDir - curDir;

        if ((activeMask & unit[7]) != 0) {
            // These pairs straddle the wrap from 7 to 0, so they are counted as two steps.
            if (newDir == 1 && curDir == 7) turn = 2;
            if (newDir == 7 && curDir == 1) turn = -2;
            if (newDir == 0 && curDir == 6) turn = 2;
            if (newDir == 6 && curDir == 0) turn = -2;
            int turnSize = turn; if (turnSize < 0) turnSize = -turnSize;
            // Only a moving unit is limited: a two-step turn becomes one step, and the same key is
            // ignored for the next three ticks.
            if (turnSize == 2) { newDir = curDir + (turn > 0 ? 1 : -1) & 7; reloadTimer = 3; lastDir = keys & 15; }
        }

        unit[6] = 10000;
        // A stationary unit, or a change of heading, sets a new velocity; holding the same
        // direction keeps the current one.
        if ((activeMask & unit[7]) == 0 || newDir != curDir) {
            unit[17] = 46; activeMask |= unit[7]; final int angle = newDir << 5;
            unit[25] = angle >> 3;
            unit[3] = sinTable[angle] * (unit[34] & 255) >> 7;
            unit[4] = sinTable[angle + 64 & 255] * (unit[34] & 255) >> 7;
            // With auto, the ball's offset in front of the holder turns to the new heading as
            // well.
            if (auto) { final int push = (activeMask & unit[7]) == 0 ? 5 : 5; ball[17] = sinTable[angle] * push; ball[18] = sinTable[angle + 64 & 255] * push; }
        }
        keys = savedKeys;
    }
  private static int selected;
  /**
   * Pressure weight per sector 0..7, used by selectTargets when it adds an opponent within 12
   * pixels to pressure.
   */
  private static byte[] weights = {50, 50, 30, 10, 10, 10, 30, 50};

  private static void updatePhysics() {
    // Moves a loose ball one step. Gravity is 12288 per tick, about 0.19 pixels per tick squared.
    // The ground bounce is damped, friction is 60/64 per tick on the ground (58/64 in weather 1),
    // and the goal frame makes it rebound.
    if (ball[11] == 0) {
    prevPos[0] = ball[0];
    prevPos[1] = ball[1];
    prevPos[2] = ball[2];
    int product = ball[1] >> 16;
    int minIdx = ball[2];
    ball[5] -= 12288;
    ball[0] += ball[3];
    ball[1] += ball[4];
    ball[2] += ball[5];
    if (ball[2] <= 0) {
      ball[2] = 0;
      // On ground contact, vertical speed reverses at 10/16 or 8/16 depending on weather. For
      // example, -65536 becomes 40960 at weather 0.
      if (weather == 0)
        ball[5] = -( (ball[5] * 10) >> 4);
      else
        ball[5] = - ( (ball[5] * 8) >> 4);
    }
    if (ball[2] == 0) {
      if (weather == 0) {
        ball[3] = (ball[3] * 60) >> 6;
        ball[4] = (ball[4] * 60) >> 6;
      }
      else {
        ball[3] = (ball[3] * 58) >> 6;
        ball[4] = (ball[4] * 58) >> 6;
      }
    }
    // In whole pixels: lowIdx is x - 48, maxIdx is y, fw is the height, and gh is the previous x -
    // 48.
    int lowIdx = ball[0] - 3145728 >> 16;
    int maxIdx = ball[1] >> 16;
    int fw = ball[2] >> 16;
    int gh = (prevPos[0] >> 16) - (64 - 16);
    // The ball is in a goal: 0 to 5 pixels beyond a goal line, within 8 pixels of x 48 and no
    // higher than 6 pixels.
    if ( ( (maxIdx <= 0 && maxIdx >= -5) || (maxIdx >= 160 && maxIdx <= 165)) &&
        (lowIdx >= -8 && lowIdx <= 8) && fw <= 6) {
      // A ball that came from more than 8 pixels to either side reverses x; one that came from
      // above 6 pixels reverses its vertical speed; one that came from behind the goal reverses y.
      if (gh > 8)
        ball[3] = -ball[3];
      else if (gh < -8)
        ball[3] = -ball[3];
      else if ( (prevPos[2] >> 16) > 6) {
        ball[5] = -ball[5];
      }
      else if ( (prevPos[1] >> 16) > 165) {
        ball[4] = -ball[4];
      }
      else if ( (prevPos[1] >> 16) < -5) {
        ball[4] = -ball[4];
      }
      else if ( (((prevPos[1] >> 16) < 160 && (prevPos[1] >> 16) > 80) ||
                 ((prevPos[1] >> 16) > 0 && (prevPos[1] >> 16) < 80)) &&
               (gh >= -9 && gh <= -8 || gh <= 9 && gh >= 8)) {
        if (maxIdx < 0)
          ball[1] = 0;
        else
          ball[1] = 10420224;
        ball[3] = (ball[3] * 3) >> 2;
        ball[4] = -( (ball[4] * 3) >> 2);
      }
    }
  }
    // ball[13] is updated even while the ball is held and names the team whose keeper
    // updateActiveUnit moves: for y past 80 it is the side's team whose end... sideData[0][6]
    // gives it, else the other.
    if (ball[1] > 5242880)
      ball[13] = sideData[0][6];
    else
      ball[13] = (sideData[0][6] ^ 1);
  }

  private static void handleKeys() {
    // Bits 1 and 2 move elapsed2 by 3 per tick, in opposite directions for the halves below and
    // above y 80. Bits 4 and 8 move bonusLevel by 5.
    if (ball[1] / 65536f - 80 < 0) {
    if ( (keys & 1) == 1) {
      elapsed2 = elapsed2 + 3;
    }
    if ( (keys & 2) == 2) {
      elapsed2 -= 3;
    }
  }
  else {
    if ( (keys & 1) == 1) {
      elapsed2 -= 3;
    }
    if ( (keys & 2) == 2) {
      elapsed2 += 3;
    }
  }
  if (elapsed2 < -20) {
    elapsed2 = -20;
  }
  if (elapsed2 > 20) {
    elapsed2 = 20;
  }
  if ( (keys & 4) != 0) {
  bonusLevel += 5;}
  if ( (keys & 8) != 0) {
  bonusLevel -= 5;
}
if (bonusLevel < 0) {
  bonusLevel = 0;
}
if (bonusLevel > 40) {
  bonusLevel = 40;
}
}

private static void selectTargets(int fixedTarget, int besDirection, int bmin) {
  // Runs each tick over outfield slots 10..1 of both teams. It refreshes the occupancy grid,
  // scores pass receivers for a holder of the side in possession, and finds each side's nearest
  // free unit. It also records opponents near the ball and, in open play, sets the defending
  // side's chaser. fixedTarget is the holder's slot or -1, besDirection its heading angle and bmin
  // the holder's freedom threshold.
  int besADir, dbad, besDistAD, besDistAC;
  int zx, rgain, ri, ti, rx, ry, ttget, rmin;
  besADir = besDistAC = rmin = -1;
  dbad = besDistAD = zx = rgain = 40000;
  rx = ball[0];
  ry = ball[1];
  ri = ttget = 0;
  // Receiver picks are cleared and rebuilt only while a unit holds the ball.
  if (fixedTarget>=0) {
    activePlayers[side][27] = -1;
    activePlayers[side][26] = -1;
  }
  for (int j = 10; j >= 1; j--) {
    for (int m = 0; m < 2; m++) {
      int[] b = units[m][j];
      if (b[32] < 3) {
        // Units still in action 33 go idle once open play (state 4096) is running.
        if ( (b[10] == 33) && (matchState == 4096))
          performAction(b, sideData[m], 0, 0, 3);
        int ix = b[0];
        int iy = b[1];
        int uz, ur;
        // move the unit's entry in the occupancy grid to its current cell
        if ((uz = unitCells[m][j]) >= 0)
          cellCounts[m][uz]--;
        if (ix >= 0 && iy >= 0) {
          // Cell index is x / 8 + (y / 8) * 16, clamped to the last cell; off-pitch units with a
          // negative coordinate are not counted.
          uz = (ix >> 19) + ( (iy >> 19) << 4);
          if (uz >= 384)
            uz = 384 - 1;
          cellCounts[m][uz]++;
        }
        else
          uz = -1;
        unitCells[m][j] = uz;
        int dx = ix - rx >> 16;
        int dy = iy - ry >> 16;
        int rmin2 = dx * dx + dy * dy;
        if (m == side) {
          if (fixedTarget >= 0) {
            if (activePlayers[m][12] != j) {
              int fg;
              if (b[18] == 0)
                fg = b[1] >> 16;
              else
                fg = 160 - (b[1] >> 16);
              // Teammates within 35 pixels of the attacked goal line and 35 of the centre become
              // [28] when more than about 31 pixels from the ball (distance squared 1000), and
              // [27] otherwise.
              if (fg < 35) {
                int gp = (b[0] >> 16) - (64 - 16);
                if (gp < 0)
                  gp = -gp;
                if (gp < 35) {
                  if (rmin2 > 1000) {
                    activePlayers[m][28] = j;
                  }
                  else {
                    activePlayers[m][27] = j;
                  }
                }
              }
              int zstep = 10;
              if (dy * b[24] > 0)
                zstep += 100;
              int dir = atanLookup(dx, dy);
              // ur is the angle between the holder's heading and the direction to the teammate,
              // folded into 0..128. Only teammates within a quarter turn are scored, and a smaller
              // angle scores higher.
              ur = dir - besDirection;
              if (ur < 0)
                ur = -ur;
              if (ur > 128)
                ur = (128 << 1) - ur;
              if (ur <= 64) {
                uz = dir + 4 >> 3 & 32 - 1;
                zstep = 128 - ur;
                if (m == 0) {
                  // Team 0 adds 20 when the teammate's sector and both neighbours hold no
                  // opponent. The best within 40 pixels becomes [27] and the best farther one
                  // [26].
                  if (angleCount[uz] == 0 && angleCount[uz + 1 & 32 - 1] == 0 &&
                      angleCount[uz - 1 & 32 - 1] == 0)
                    zstep += 20;
                  if (rmin2 < 1600) {
                    if (zstep > ttget) {
                      ttget = zstep;
                      activePlayers[m][27] = j;
                      canAttack = ur <= 64;
                    }
                  }
                  else if (zstep > ri && b[0] > 0 && b[1] > 0) {
                    ri = zstep;
                    activePlayers[m][26] = j;
                  }
                }
                else {
                  // Team 1 counts opponents in the 2 by 2 block of cells around the teammate. (4 -
                  // count) * 64 must exceed bmin, and the sector must be free; 50 pixels splits
                  // [27] from [26].
                  int gp = (b[0] >> 16) - 4 >> 3;
                  int gm = (b[1] >> 16) - 4 >> 3;
                  if (gp >= 0 && gm >= 0) {
                    int cell = (gm << 4) + gp;
                    ti = m ^ 1;
                    int fc = (cellCounts[ti][cell] + cellCounts[ti][cell + 1] +
                                  cellCounts[ti][cell + 16] + cellCounts[ti][cell + 16 + 1]);
                    if (((4 - fc) << 6) > bmin) {
                      if (angleCount[uz] == 0 && angleCount[uz + 1 & 32 - 1] == 0 &&
                          angleCount[uz - 1 & 32 - 1] == 0) {
                        if (rmin2 < 50 * 50) {
                          if (zstep > ttget) {
                            ttget = zstep;
                            activePlayers[m][27] = j;
                          }
                        }
                        else if (zstep > ri) {
                          ri = zstep;
                          activePlayers[m][26] = j;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else if (j != 0) {
            // Without a holder the side in possession remembers its nearest unit with no delay as
            // rmin.
            if (b[22] == 0 && rmin2 < rgain) {
              rgain = rmin2;
              rmin = j;
            }
          }
        }
        else {
          // zx tracks the nearest opponent. Opponents with dy * [24] below 0 compete for besADir
          // and the rest for besDistAC, each by distance.
          if (rmin2 < zx)
            zx = rmin2;
          if (j != 0) {
            if (b[22] == 0) {
              if (dy * b[24] < 0) {
                if (rmin2 < dbad) {
                  dbad = rmin2;
                  besADir = j;
                }
              }
              else {
                if (rmin2 < besDistAD) {
                  besDistAD = rmin2;
                  besDistAC = j;
                }
              }
            }
          }
          // An opponent's previous sector and weight are removed before new ones are added, so
          // angleCount, flags and pressure count each opponent once. The value -1 means nothing is
          // recorded.
          if ( (uz = ordering[j]) >= 0) {
            ordering[j] = -1;
            pressure -= weights[uz];
            flags[uz]--;
          }
          if ( (uz = bucket[j]) >= 0) {
            bucket[j] = -1;
            angleCount[uz]--;
          }
          if (rmin2 < 900) {
            ur = atanLookup(dx, dy);
            uz = ur + 4 >> 3 & 32 - 1;
            angleCount[uz]++;
            bucket[j] = uz;
            if (rmin2 < 144) {
              uz = dx + (4 >> 1) >> 2 & 8 - 1;
              pressure += weights[uz];
              flags[uz]++;
              ordering[j] = uz;
            }
          }
        }
      }
    }
  }
  // Open play: picks the defender that chases. While the ball is held, a holder within 40 pixels
  // of its goal line is pressed (action 10) by the nearest unit in front. Otherwise one behind
  // takes it with action 19 when it is four times closer, and else the one in front presses. A
  // loose ball is chased with action 18 by the nearer of the two.
  if (matchState == 4096) {
    int usey;
    if (!chasing) {
      if (activePlayers[side][18] == 0)
        ri = activePlayers[side][1] >> 16;
      else
        ri = 160 - (activePlayers[side][1] >> 16);
      usey = -1;
      if (ri < 40) {
        usey = besADir;
        ri = 10;
      }
      if (usey == -1) {
        if (besDistAD < dbad >> 2) {
          ri = 19;
          usey = besDistAC;
        }
        else {
          ri = 10;
          usey = besADir;
        }
      }
    }
    else {
      ri=18;
      if (dbad < besDistAD) {
        usey=besADir;
      } else {
        usey=besDistAC;
      }
      // With a loose ball that is not from a pass, the side in possession also sends its nearest
      // free unit after it.
      if (ball[12] == 0 && hasTarget == false) {
        updateUnit(side, rmin, ri);
      }
    }
    // Only when side is 0 does team 1 get its chaser here.
    if (side == 0) {
      updateUnit(side ^ 1, usey, ri);
    }
  }
  // The active unit's [19] holds the squared distance to the nearest opponent (40000 when none is
  // found); tick reads it as the holder's energy.
  activePlayers[side][19] = zx;
}

private static void updateSprites() {
  // Update unit states
  int rx = ball[0];
  int y = ball[1];
  int tmx = activeMask;
  for (int j = 10; j >= 0; j--) {
    for (int m = 0; m < 2; m++) {
      int[] b = units[m][j];
      int fg = b[0] >> 16;
      int gm = b[1] >> 16;
      // skip units that are off screen
      if (b[32] < 4 && matchState != 2
          && (fg < -50 || fg > 128 + 18 || gm < -50 || gm > 160 + 50)) {
        // The skipped unit's bit is still shifted out, so later units read their own bits.
        tmx>>=1;
        continue;
      }
      if (b[10]==45) b[22]=1073741824;
      // [22] is a delay in ticks; when it reaches 0 the queued action [11] starts.
      if (b[22] > 0 && --b[22] <= 0) {
        performAction(b, sideData[m], 0, 0, b[11]);
      }
      if ((tmx & 1) != 0)
      {
        b[0] += b[3];
        b[1] += b[4];
      }
      if (! (b[5] == 0 && b[2] == 0)) {
        b[2] += b[5];
        if (b[2] < 0) {
          b[2] = 0;
          b[5] = 0;
        }
        // Vertical speed falls by 8 per tick for keepers and 4 for other slots, until the unit
        // lands.
        b[5] -= (b[12] != 0) ? 4 : 8;
      }
      if (b[10] == 8) {
        // During action 8 the ball follows the holder at half of the offset in ball[17..18].
        ball[0] = b[0] + (ball[17] >> 1);
        ball[1] = b[1] + (ball[18] >> 1);
        ball[2] = 0;
      }
      if (chasing) {
        fg = b[0] - rx;
        gm = b[1] - y;
        int gp = (b[10] == 30 || (b[10] >= 39 && b[10] <= 42)) ? 1280 : 1024;
        // With difficulty 0 this is 150; with difficulty 2 it is 250.
        int gh = (b[12] == 0) ?
                 250 - (100 - (50 * GameEngine.difficulty)) :
                 350;
        if (shootOut) {
          gh = 350;
          // A negative gh makes the y test impossible, so in a shoot-out only slot 0 can reach the
          // ball.
          if (! (b[12] == 0))
            gh = -500;
          else {
            if ( (b[10] == 4) || (b[10] == 3) || (b[10] == 46)) {
              gh = 100 << 1;
              gp = 16 << 5;
            }
          }
        }
        // After the shift, gp 1024 is a reach of 4 pixels in x (5 for slides and dives), and gh
        // 350 about 1.37 pixels in y.
        gp <<= 8;
        gh <<= 8;
        if ( (fg >= -gp && fg <= gp) && (gm >= -gh && gm < gh)) {
          int uz, inf;
          // height limit for the collision
          if (j == 0) {
            // The keeper reaches up to 6 pixels above its own height; other units reach 3 pixels
            // plus twice sinTable[b[2]].
            uz = b[2] + 393216 & ( (1 << 30) - 1);
            inf = 0;
          }
          else {
            uz = (sinTable[b[2]] << 1) + 196608;
            inf = 0;
          }
          if (animating && b[7] != lastKicker) {
            if ( (ball[2] <= uz)) {
              // Units on a delay can take the ball only when waiting for a pass (action 7), and
              // keepers always can.
              if ( (b[22] == 0) ||
                   ((b[10] == 7) || (b[12] == 0))) {
                if (b[12] == 0) {
                  if (ball[2] >= inf) {
                    if ( (! ( ((b[10] == 39) ||
                               (b[10] == 40) || (b[10] == 41) || (b[10] == 42)))))
                      performAction(b, sideData[m], 0, 0, 3);

                    if (side != m)
                      GameEngine.scores[4 + (m ^ 1)]++;
                    b[20] = 0;
                    if (j != 0 && (matchState & 0x100800) != 0) {
                      break;
                    }
                    chasing = decideMove(b, m);
                    if (!chasing && (matchState & 0x100800) != 0) {
                      ball[3] = ball[4] = ball[5] = 0;
                    }
                    // In the kick states a keeper who holds the ball ends the kick through
                    // advanceTurn(1), which records it as not scored, unless play is already
                    // waiting in state 32.
                    if ( (matchState & 0x100800) != 0 && !chasing &&
                        matchState != 32)
                      advanceTurn(1);
                  }
                }
                else
                  chasing = decideMove(b, m);
              }
            }
          }

        }
      }

      if (b[17] == 41) {
        // Animation base 41 runs until its frame counter reaches 6 and then starts the queued
        // action.
        if (b[8] >= 6)
          performAction(b, sideData[m & 1], 0, 0, b[11]);
      }
      else if (b[17] == 41 && b[8] > 6) {
        activeMask &= ~b[7];
        performAction(b, sideData[m & 1], 0, 0, b[11]);
      }
      tmx>>=1;
    }
  }
}
    private static byte[] VECTORS_TBL = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
    /**
     * maskX and colBias mark, per tile column and row, the headings that lead off the pitch.
     * Columns 0..1 block headings 5..7 and 22..23 block 1..3; rows 0..3 block 3..5 and 28..31
     * block 7, 0 and 1.
     */
    private static byte[] maskX;
    private static byte[] colBias;
    private static int frameTimer;
    private static boolean groundReady;
    /**
     * Index into indices that the pass key steps through in open play to move control to the next
     * candidate.
     */
    private static int musicTrack;

    /**
     * One simulation step. The order matters: the start position is saved, input is read, and
     * physics runs. The per-state logic runs only while matchState is at least 0x1000. Sprites and the
     * camera bounce always run last.
     */
    private static void tick() {
        lastX = ball[0];
        lastY = ball[1];
        // Any key clears lowDetail, so updateFormation runs only while no key has been pressed.
        if (keys != 0) {
            lowDetail = false;
        }
        if (lowDetail) {
            updateFormation();
        }
        if (reloadTimer > 0) {
            reloadTimer--;
        }
        // cursorUnit is -1 until a play case sets it this tick.
        cursorUnit = -1;
        // Starts as "ball loose"; decideMove may clear it mid-tick when a unit takes the ball.
        chasing = ball[11] == 0;
        updatePhysics();
        if (matchState != 0x1000 && matchState != 0x2000 || forceRefresh) {
            // Re-anchors the start time so that clock, later computed as (now - elapsedMs) /
            // tickMillis, keeps its value while matchState is neither 0x1000 nor 0x2000. With clock 10
            // and tickMillis 100 at 5000 ms, elapsedMs becomes 4000 and counting resumes from 10.
            // Truncating currentTimeMillis to int does no harm because only differences are used,
            // and they wrap consistently.
            elapsedMs = (int) System.currentTimeMillis() - clock * tickMillis;
            forceRefresh = false;
        }
        // Everything up to the sprite update needs open play or a higher state; transitions below
        // 0x1000 are stepped by paintGame instead.
        if (matchState >= 0x1000) {
            if ((matchState & 0x34000) != 0) {
                // With a key held and an attack queued, both sides are reset unconditionally.
                // Otherwise they are reset only when GameEngine.gameType is 0, and attackQueued stays
                // set until a reset happens.
                if (keys == 0 || !attackQueued) {
                    if (GameEngine.gameType == 0) {
                        updateRow(units[0], sideData[0], true);
                        updateRow(units[1], sideData[1], true);
                        attackQueued = false;
                    }
                } else {
                    updateRow(units[0], sideData[0], true);
                    updateRow(units[1], sideData[1], true);
                    attackQueued = false;
                }
            }

            // Set-piece aiming keys are read only in the set-piece states 0xc0000.
            if ((matchState & 0xc0000) != 0) {
                handleKeys();
            }

            // The counter runs down to -1 and restarts at 1000, so lastKicker is cleared once
            // every 1001 ticks.
            if (cooldown-- <= 0) {
                cooldown = 1000;
                lastKicker = -1;
            }
            int tileX;
            int tileY;

            // States 0x1a000 keep the tile set by the restart instead of following the ball.
            if ((matchState & 0x1a000) != 0) {
                tileX = ball[9];
                tileY = ball[10];
            } else {
                // Same mapping as in chaseUnit: x / 4 and y / 5, so (48, 80) gives tile (12, 16).
                tileX = (ball[0] >> 16) * 192 / 96 >> 3;
                tileY = (ball[1] >> 16 << 8) / 160 >> 3;
            }

            // clamp to the map and remember which edge was crossed
            int status = 0;
            if (tileX < 0) {
                tileX = 0;
                status = 1;
            }

            if (tileX > 23) {
                tileX = 23;
                status = 1;
            }

            if (tileY < 0) {
                tileY = 0;
                status = 2;
            }

            if (tileY > 31) {
                tileY = 31;
                status = 3;
            }

            // Edge crossings advance the turn only once hintStage is 1. hintStage becomes 1 only
            // after the camera has been seen inside the map while matchState is 0x1000.
            if (hintStage == 1) {
                if (status != 0) {
                    advanceTurn(status);
                }
            } else if (status == 0 && matchState == 0x1000) {
                hintStage = 1;
            }

            // Headings that lead off the pitch from this tile; the AI holder avoids them.
            int dirMask = maskX[tileX] | colBias[tileY];
            byte[] X = lateralTable[tileX];
            byte[] Y = depthTable[tileY];
            // Each unit remembers in [9] the cell it was last sent for, so a formation move is
            // issued only once per tile change.
            int cell = (tileY << 8) + tileX;

            // move one unit per side to its position for the current cell
            if ((matchState & 0x7a000) == 0 && !shootOut) {
                // The first side reads entry frameIndex * 4 + side * 2 and the second reads the
                // next one, so frameIndex 3 with side 1 reads entries 14 and 15. With frameIndex
                // up to 10, the rows of lateralTable and depthTable must hold at least 44 entries.
                int offset = (frameIndex << 2) + (side << 1);
                for (int i = 0; i < 2; i++) {
                    int[] cu = units[i][frameIndex];
                    if (cu[16] == 0 && cu[9] != cell) {
                        cu[9] = cell;
                        performAction(cu, sideData[i], (X[offset] & 0xff) << 16, (Y[offset] & 0xff) << 16, 4);
                    }
                    offset++;
                }
                frameIndex++;
                if (frameIndex > 10) {
                    frameIndex = 1;
                }
            }

            // These states run the keeper logic of updateActiveUnit.
            if ((matchState & 0x123800) != 0) {
                updateActiveUnit();
            }

            pathLen--;

            if ((side != 0 || hasTarget) && (matchState & 0xa000) == 0 && ((keys & 0x10) != 0 || needRebuild)) {
                if (pathLen < 0 || needRebuild) {
                    findTargets();
                }
                // In open play each press of the pass key moves team 0's control to the next
                // candidate from findTargets, which chases with action 18.
                if (matchState == 0x1000) {
                    updateUnit(0, indices[musicTrack], 18);
                    musicTrack++;
                    if (musicTrack > candidates) {
                        musicTrack = 1;
                    }
                    keys &= ~0x10;
                }

                if (activePlayers[0][10] != 7 && side != 0 && !hasTarget) {
                    keys &= ~0x10;
                }
                needRebuild = false;
            }
            // Defaults for selectTargets: no holder, heading 0 and threshold 1000, unless a holder
            // in action 8 replaces them.
            int frameLookup = 0;
            int selected = -1;
            int speed = 1000;
            // Each side's active body is read into cu before the switch. Where a case replaces
            // activePlayers[pi], later writes such as cu[11] = 3 still go to the previous body. Side 1
            // already sees a replaced activePlayers[0] in this same tick.
            for (int pi = 0; pi < 2; pi++) {
                int turn = -1;
                int[] cu = activePlayers[pi];
                switch (cu[10]) {
                    // Action 2 is the kick-off pass to the slot in [27], and control follows the
                    // ball.
                    case 2:
                        passTo(cu, pi, 128, cu[27]);
                        activePlayers[pi] = units[pi][cu[27]];
                        cu[11] = 3;
                        cu[21] = 8;
                        if (pi == 1) {
                            pathLen = -1;
                            needRebuild = true;
                        }
                        break;
                    case 7:
                    case 34:
                    case 35:
                        // A waiting receiver that now holds the ball dribbles (8). If someone else
                        // holds it, the receiver goes idle, and when its wait runs out it chases.
                        // A team 0 press of the pass key sets [2] = 128 so that decideMove turns
                        // the first touch into a shot.
                        if (cu[14] == 1) {
                            turn = 8;
                            cu[21] = 0;
                            break;
                        }
                        if (!chasing) {
                            turn = 3;
                            cu[21] = 0;
                            break;
                        }
                        if (--cu[21] < 0) {
                            ball[12] = 0;
                            turn = 18;
                            cu[21] = 0;
                            break;
                        }
                        if (pi == 0) {
                            hasTarget = false;
                            cursorUnit = cu[12];
                            if ((keys & 0x10) != 0) {
                                cu[2] = 128;
                                keys = 0;
                            }
                        }
                        break;
                    case 8:
                        ball[11] = 1;
                        if (pi == 0) {
                            // Holding 0x20 with canShoot charges shotPower by 7 per tick up to 70.
                            // Letting go with more than 7 banked sets shotReleased. The block below
                            // does the same for passPower with 0x10 and canPass.
                            if ((keys & 0x20) != 0 && canShoot) {
                                chargingShot = true;
                                shotPower += 7;
                                if (shotPower > 70) {
                                    shotPower = 70;
                                }
                            } else if (shotPower > 7) {
                                shotReleased = true;
                            }
                            if ((keys & 0x10) != 0 && canPass) {
                                chargingPass = true;
                                passPower += 7;
                                if (passPower > 70) {
                                    passPower = 70;
                                }
                            } else if (passPower > 7) {
                                passReleased = true;
                            }
                            if (!chargingShot && !chargingPass) {
                                forwardReceiver = -1;
                                farReceiver = -1;
                                nearReceiver = -1;
                                attackPending = false;
                            }
                            // A human holder reports its slot and a threshold of 0 to
                            // selectTargets, which then scores receivers for it.
                            cursorUnit = cu[12];
                            moveUnit(cu, true);
                            cu[30]++;
                            selected = cu[12];
                            speed = 0;
                            if (!chargingPass && !chargingShot) {
                                // Offsets are in pixels from x = 48. When sideData[pi][6] is 1
                                // the y axis is mirrored (y 150 becomes 10), so posY is always
                                // measured from the same end.
                                int offsetX = (cu[0] >> 16) - 48;
                                int posY = cu[1] >> 16;
                                if (sideData[pi][6] == 1) {
                                    posY = 160 - posY;
                                }
                                // Wide in the last 60 pixels with a [28] candidate, the pass goes
                                // forward to it. Otherwise near and far receivers come from [27]
                                // and [26].
                                if (posY < 60 && (offsetX < -30 || offsetX > 30) && cu[28] != -1) {
                                    farReceiver = forwardReceiver = cu[28];
                                    nearReceiver = -1;
                                } else {
                                    nearReceiver = cu[27];
                                    farReceiver = cu[26];
                                }
                                // attackPending, which allows a through pass, needs a central
                                // position in the last 60 pixels or a position 60..80 pixels out,
                                // a near receiver and canAttack from selectTargets.
                                if ((posY < 60 && (offsetX >= -30 && offsetX <= 30) || posY > 60 && posY < 80)
                                        && nearReceiver != -1 && canAttack) {
                                    attackPending = true;
                                }
                            }
                            if (passReleased && canPass) {
                                if (nearReceiver == -1 && farReceiver == -1 && forwardReceiver == -1) {
                                    // With no receiver, after more than 4 ticks of holding, the
                                    // pass key punts the ball along the heading at power 250,
                                    // about 1.95 pixels per tick.
                                    if (cu[30] > 4) {
                                        kickBall(cu, cu[25] << 3, 250, false);
                                        cu[11] = 18;
                                    }
                                } else {
                                    int range = 200;
                                    // Below 35, half the maximum of 70, nearReceiver is preferred
                                    // over farReceiver; from 35 up the order is reversed. A front
                                    // unit always wins and is placed with range -1.
                                    if (passPower < 35) {
                                        if (pi == 0 && attackPending && nearReceiver != -1) {
                                            int slot = nearReceiver;
                                            passAhead(cu, pi, units[pi][slot]);
                                            activePlayers[pi] = units[pi][slot];
                                        } else {
                                            int slot;
                                            if (forwardReceiver != -1) {
                                                range = -1;
                                                slot = forwardReceiver;
                                            } else if (nearReceiver != -1) {
                                                slot = nearReceiver;
                                            } else {
                                                slot = farReceiver;
                                            }
                                            passTo(cu, pi, range, slot);
                                            activePlayers[pi] = units[pi][slot];
                                        }
                                    } else {
                                        int slot;
                                        if (forwardReceiver != -1) {
                                            range = -1;
                                            slot = forwardReceiver;
                                        } else if (farReceiver != -1) {
                                            slot = farReceiver;
                                        } else {
                                            slot = nearReceiver;
                                        }
                                        passTo(cu, pi, range, slot);
                                        activePlayers[pi] = units[pi][slot];
                                    }
                                    cu[11] = 3;
                                }
                                keys &= ~0x10;
                            } else if (canShoot && shotReleased) {
                                shoot(cu, pi, 5, false);
                                needRebuild = true;
                                cu[11] = 18;
                                keys &= ~0x20;
                            }
                        } else {
                            if (cu[21] > 0) {
                                cu[21]--;
                            }
                            // danger adds opponent pressure and 100 near the pitch edge. When the
                            // nearest opponent is within 10 pixels it adds 100 - distance squared,
                            // and only in that case is it capped at 256.
                            int danger = pressure;
                            if (dirMask != 0) {
                                danger += 100;
                            }
                            int energy = cu[19];
                            if (energy < 100) {
                                danger += 100 - energy;
                                if (danger > 256) {
                                    danger = 256;
                                }
                            }
                            // The threshold shrinks with danger and the holder's rating: danger
                            // 100 with rating 5 gives 256 - 50 = 206.
                            speed = 256 - danger * (cu[34] >> 24 & 0xff) / 10;
                            int slotOffset;
                            if (pi == 0) {
                                slotOffset = (cu[12] << 2) + 0;
                            } else {
                                slotOffset = (cu[12] << 2) + 3;
                            }
                            int distY;
                            if (cu[18] == 0) {
                                distY = cu[1] >> 16;
                            } else {
                                distY = 160 - (cu[1] >> 16);
                            }
                            int offsetX;
                            // More than 30 pixels from the goal line, offsetX is measured from the
                            // unit's own formation column; nearer, from the centre.
                            if (distY > 30) {
                                offsetX = cu[0] - ((X[slotOffset] & 0xff) << 16) >> 16;
                            } else {
                                offsetX = (cu[0] >> 16) - 48;
                            }
                            // preferred heading (0..7) towards the goal
                            int preferred;
                            if (cu[18] == 0) {
                                if (offsetX > -13 && offsetX < 13) {
                                    preferred = 4;
                                } else if (offsetX < 0) {
                                    preferred = 3;
                                } else {
                                    preferred = 5;
                                }
                            } else if (offsetX > -13 && offsetX < 13) {
                                preferred = 0;
                            } else if (offsetX < 0) {
                                preferred = 1;
                            } else {
                                preferred = 7;
                            }
                            int centerDist = (cu[0] >> 16) - 48;
                            if (centerDist < 0) {
                                centerDist = -centerDist;
                            }
                            // [30] counts ticks of holding, and decisions start from the second
                            // one.
                            cu[30]++;
                            if (cu[30] > 1) {
                                selected = cu[12];
                                // The AI shoots within 24 pixels of the centre and 24 - [31]
                                // pixels of the goal line, passes to [27] after 20 ticks, or
                                // steers.
                                if (centerDist < 24 && distY < 24 - cu[31]) {
                                    if (shoot(cu, pi, 5, false)) {
                                        cu[11] = 3;
                                    }
                                } else if (cu[27] != -1 && cu[30] > 20) {
                                    passTo(cu, pi, 188, cu[27]);
                                    activePlayers[pi] = units[pi][cu[27]];
                                    cu[11] = 3;
                                    pathLen = -1;
                                } else if (energy < 144 && cu[21] == 0) {
                                    int heading = cu[25] >> 2;
                                    int fallback;
                                    if (cu[18] == 0) {
                                        fallback = 4;
                                    } else {
                                        fallback = 0;
                                    }
                                    // current heading is blocked: pick the nearest free one
                                    if (flags[heading] != 0 || (dirMask & 1 << heading) != 0) {
                                        int newDir;
                                        if (flags[preferred] == 0 && (dirMask & 1 << preferred) == 0) {
                                            newDir = preferred;
                                        } else if (flags[fallback] == 0 && (dirMask & 1 << fallback) == 0) {
                                            newDir = fallback;
                                        } else {
                                            int dir = heading + 1 & 7;
                                            if (flags[dir] == 0 && (dirMask & 1 << dir) == 0) {
                                                newDir = dir;
                                            } else {
                                                dir = heading - 1 & 7;
                                                if (flags[dir] == 0 && (dirMask & 1 << dir) == 0) {
                                                    newDir = dir;
                                                } else {
                                                    dir = heading + 2 & 7;
                                                    if (flags[dir] == 0 && (dirMask & 1 << dir) == 0) {
                                                        newDir = dir;
                                                    } else {
                                                        dir = heading - 2 & 7;
                                                        if (flags[dir] == 0 && (dirMask & 1 << dir) == 0) {
                                                            newDir = dir;
                                                        } else {
                                                            newDir = heading + 4 & 7;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A new heading blocks further turns for 8 ticks and moves
                                        // the ball in front of the holder.
                                        cu[21] = 8;
                                        cu[25] = newDir << 2;
                                        int angle = newDir << 5;
                                        cu[3] = sinTable[angle] * (cu[34] & 0xff) >> 7;
                                        cu[4] = sinTable[angle + 64 & 0xff] * (cu[34] & 0xff) >> 7;
                                        ball[17] = sinTable[angle] * 5;
                                        ball[18] = sinTable[angle + 64 & 0xff] * 5;
                                    }
                                } else if (cu[25] >> 2 != preferred && flags[preferred] == 0
                                        && (dirMask & 1 << preferred) == 0 && cu[21] == 0) {
                                    cu[21] = 8;
                                    cu[25] = preferred << 2;
                                    int angle = preferred << 5;
                                    cu[3] = sinTable[angle & 0xff] * (cu[34] & 0xff) >> 7;
                                    cu[4] = sinTable[angle + 64 & 0xff] * (cu[34] & 0xff) >> 7;
                                    ball[17] = sinTable[angle] * 5;
                                    ball[18] = sinTable[angle + 64 & 0xff] * 5;
                                }
                            }
                        }
                        // The holder's heading in sinTable steps, passed to selectTargets.
                        frameLookup = cu[25] << 3;
                        break;
                    case 10: {
                        int[] other = activePlayers[pi ^ 1];
                        int dx = cu[0] - other[0] >> 16;
                        int dy = cu[1] - other[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (pi == 0) {
                            cursorUnit = cu[12];
                            moveUnit(cu, false);
                            if (chasing) {
                                steerToward(cu, ball[0] + ball[3], ball[1] + ball[4], 0);
                            }
                            // A human presser is kept within x -10..106 and y -10..170.
                            if (cu[0] < -655360) {
                                cu[0] = -655360;
                            }
                            if (cu[0] > 6946816) {
                                cu[0] = 6946816;
                            }
                            if (cu[1] < -655360) {
                                cu[1] = -655360;
                            }
                            if (cu[1] > 11141120) {
                                cu[1] = 11141120;
                            }
                            if ((keys & 0x20) != 0) {
                                turn = 30;
                                keys &= ~0x20;
                                break;
                            }
                            // Within 3 pixels of a holder, a random roll below the presser's
                            // control byte steals the ball: the holder takes action 20 and the
                            // presser takes the ball.
                            if (delta < 9 && other[14] == 1 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff)) {
                                other[14] = 0;
                                activePlayers[pi ^ 1][14] = 0;
                                performAction(other, sideData[pi ^ 1], 0, 0, 20);
                                chasing = decideMove(cu, pi);
                            }
                            break;
                        }
                        // For the AI, dy is turned so that a positive value means the presser is
                        // ahead of the holder toward its own goal.
                        if (cu[24] > 0) {
                            dy = -dy;
                        }
                        if (other[14] == 0) {
                            turn = 18;
                            break;
                        }
                        if (dy < 0) {
                            turn = 19;
                            break;
                        }
                        // Beyond 12 pixels the presser retargets whenever the holder changes
                        // heading.
                        if (delta > 144 && cu[20] != other[25]) {
                            int aX;
                            int aY;
                            if ((activeMask & other[7]) != 0) {
                                aX = other[0] + (other[3] << 4);
                                aY = other[1] + (other[4] << 4);
                            } else {
                                aX = other[0];
                                aY = other[1];
                            }
                            cu[20] = other[25];
                            setTarget(cu, aX, aY, pi);
                            break;
                        }
                        // Between 5 and 7 pixels a slide (action 30) starts with one eighth of the
                        // control chance.
                        if (delta < 49 && delta > 25 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff) >> 3) {
                            turn = 30;
                            break;
                        }
                        if (delta < 9 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff)) {
                            other[14] = 0;
                            // This branch needs about 35 in 256 on the roll, the other body on
                            // side 0 with other[12] below 9, and both the difficulty and the game type
                            // non-zero. playerInjured stays set afterwards, so it cannot repeat while
                            // that is true.
                            if ((pi ^ 1) == 0 && other[12] < 9 && GameEngine.difficulty > 0
                                    && GameEngine.gameType != 0 && (nextRandom() & 0xff) > 220 && !playerInjured) {
                                performAction(other, sideData[pi ^ 1], 0, 0, 45);
                                other[32] = 3;
                                playerInjured = true;
                                chasing = decideMove(cu, pi);
                                needRebuild = true;
                                break;
                            }
                            // On difficulty 0, 191 in 256 of these contacts end with cu's own
                            // action (31 or 3 at even odds) instead of action 20 on other.
                            // other[14] has already been cleared at this point.
                            if ((nextRandom() & 0xff) <= 190 && GameEngine.difficulty == 0) {
                                int action;
                                if ((nextRandom() & 0xff) > 128) {
                                    action = 31;
                                } else {
                                    action = 3;
                                }
                                performAction(cu, sideData[pi], 0, 0, action);
                                cu[22] = 54;
                                break;
                            }
                            performAction(other, sideData[pi ^ 1], 0, 0, 20);
                            chasing = decideMove(cu, pi);
                            needRebuild = true;
                        }
                        break;
                    }
                    case 11: {
                        int[] other = activePlayers[pi ^ 1];
                        int dx = cu[0] - other[0] >> 16;
                        int dy = cu[1] - other[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (cu[24] > 0) {
                            dy = -dy;
                        }
                        // Action 11 keeps pressing while ahead of a holder, taking the ball within
                        // 3 pixels and switching to action 10 beyond 12 pixels when the holder
                        // turns; anything else returns it to idle.
                        if (dy >= 0 && other[14] != 0) {
                            if (delta < 9) {
                                other[14] = 0;
                                performAction(other, sideData[pi ^ 1], 0, 0, 20);
                                chasing = decideMove(cu, pi);
                                needRebuild = true;
                                break;
                            }
                            if (delta > 144 && cu[20] != other[25]) {
                                turn = 10;
                            }
                            break;
                        }
                        turn = 3;
                        break;
                    }
                    case 13: {
                        // The set-piece taker waits for pickTarget, then passes at 184 (276 after
                        // scaling) and play resumes in state 4096.
                        int slot = pickTarget(cu, pi, 0);
                        if (cu[0] >> 16 < 48) {
                            cu[25] = 8;
                        } else {
                            cu[25] = 24;
                        }
                        if (slot >= 0) {
                            cu[27] = slot;
                            cu[8] = 0;
                            passTo(cu, pi, 184, slot);
                            performAction(cu, sideData[pi], 0, 0, 37);
                            turn = -1;
                            pathLen = -1;
                            activePlayers[pi] = units[pi][cu[27]];
                            matchState = 0x1000;
                            bestIdx = -1;
                            if (pi == 1) {
                                needRebuild = true;
                            }
                        }
                        break;
                    }
                    case 15: {
                        // A pass-key press while team 1 waits here snaps both teams to their spots
                        // and restarts the pick timer at 8.
                        if (pi == 1 && (keys & 0x10) != 0 && reloadTimer <= 0) {
                            refreshUnits(sideData[0]);
                            refreshUnits(sideData[1]);
                            turn = 15;
                            reloadTimer = 12;
                            flashTicks = 8;
                        }
                        int slot = pickTarget(cu, pi, 12);
                        if (slot >= 0) {
                            targetSlot = slot;
                            bestIdx = -1;
                            turn = 16;
                        }
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    }
                    case 17:
                        // Delivers the pass chosen in case 15 at 192 (288 after scaling) and
                        // resumes open play.
                        cu[27] = targetSlot;
                        passTo(cu, pi, 192, targetSlot);
                        pathLen = -1;
                        activePlayers[pi] = units[pi][cu[27]];
                        cu[11] = 3;
                        matchState = 0x1000;
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    case 18: {
                        int dx = cu[0] - ball[0] >> 16;
                        int dy = cu[1] - ball[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (!chasing) {
                            if (cu[24] > 0) {
                                dy = -dy;
                            }
                            if (pi == side) {
                                turn = 3;
                                break;
                            }
                            if (dy > 0) {
                                turn = 10;
                                break;
                            }
                            turn = 19;
                            break;
                        }
                        // Beyond 3 pixels the chaser retargets every 8 ticks, or whenever the
                        // distance grows, aiming 4 steps ahead of the ball.
                        if (delta > 9) {
                            if (cu[21]-- <= 0 || delta > cu[20]) {
                                setTarget(cu, ball[0] + (ball[3] << 2),
                                        ball[1] + (ball[4] << 2), pi);
                                cu[21] = 8;
                            }
                            cu[20] = delta;
                        }
                        break;
                    }
                    case 19: {
                        int[] other = activePlayers[pi ^ 1];
                        int dx = cu[0] - other[0] >> 16;
                        int dy = cu[1] - other[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (chasing) {
                            turn = 18;
                            break;
                        }
                        if (cu[24] > 0) {
                            dy = -dy;
                        }
                        if (pi == side) {
                            turn = 3;
                        } else if (dy > 0) {
                            turn = 10;
                        } else {
                            if (cu[21]-- <= 0 || delta > cu[20]) {
                                setTarget(cu, other[0], other[1], pi);
                                cu[21] = 8;
                            }
                            if (delta < 9) {
                                // chance starts at 32 in 256 and rises by 32 per goal the unit's
                                // team trails by. A holder standing still is robbed outright; a
                                // moving one may draw a slide.
                                int levelGap = sideData[pi ^ 1][8] - sideData[pi][8];
                                if (levelGap < 0) {
                                    levelGap = 0;
                                }
                                int chance = (levelGap << 5) + 32;
                                if ((activeMask & other[7]) == 0) {
                                    other[14] = 0;
                                    performAction(other, sideData[pi ^ 1], 0, 0, 20);
                                    chasing = decideMove(cu, pi);
                                    needRebuild = true;
                                } else if ((nextRandom() & 0xff) < chance) {
                                    turn = 30;
                                }
                            }
                        }
                        cu[20] = delta;
                        break;
                    }
                    case 23: {
                        int slot = pickTarget(cu, pi, 20);
                        if (slot >= 0) {
                            int[] target = units[pi][slot];
                            int dx = cu[0] - target[0] >> 16;
                            int dy = cu[1] - target[1] >> 16;
                            // Within 15 pixels the taker passes directly at 192; farther away it
                            // passes with automatic power and marks the receiver in [28].
                            if (dx * dx + dy * dy < 225) {
                                cu[27] = slot;
                                passTo(cu, pi, 192, slot);
                                pathLen = -1;
                            } else {
                                cu[28] = slot;
                                passTo(cu, pi, -1, slot);
                            }
                            activePlayers[pi] = units[pi][slot];
                            cu[11] = 3;
                            matchState = 0x1000;
                            bestIdx = -1;
                        }
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    }
                    case 25: {
                        if (pi == 1 && (keys & 0x10) != 0 && reloadTimer <= 0) {
                            refreshUnits(sideData[0]);
                            refreshUnits(sideData[1]);
                            turn = 25;
                            reloadTimer = 12;
                            flashTicks = 8;
                        }
                        int slot = pickTarget(cu, pi, 12);
                        if (slot >= 0) {
                            targetSlot = slot;
                            bestIdx = -1;
                            turn = 17;
                        }
                    }
                    // falls through to place the camera in front of the unit
                    case 24: {
                        int angle = cu[25] << 3;
                        ball[0] = cu[0] + sinTable[angle] * 2;
                        ball[1] = cu[1] + sinTable[angle + 64 & 0xff] * 2;
                        ball[2] = 0;
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    }
                    case 27: {
                        int slot = pickTarget(cu, pi, 20);
                        if (slot >= 0) {
                            lastTarget = cu[33];
                            curUnit = cu[12];
                            direction = (byte) curUnit;
                            int distY;
                            if (cu[18] == 0) {
                                distY = cu[1] >> 16;
                            } else {
                                distY = 160 - (cu[1] >> 16);
                            }
                            // Team 1 shoots in 196 of 256 cases within 53 pixels of the goal line,
                            // with a spread of -7 or 9.
                            if (pi == 1 && (nextRandom() & 0xff) < 196 && distY < 53) {
                                shoot(cu, pi, (nextRandom() & 1) * 16 - 7, false);
                            } else {
                                cu[27] = slot;
                                passTo(cu, pi, 184, slot);
                                activePlayers[pi] = units[pi][cu[27]];
                            }
                            cu[11] = 3;
                            matchState = 0x1000;
                            bestIdx = -1;
                            pathLen = -1;
                            needRebuild = true;
                        }
                        break;
                    }
                    case 29:
                        if (!bannerShown) {
                            int found = 0;
                            // Side 1 outside humanPlayers 2 waits until sideData[0][5] +
                            // sideData[1][5] reaches 22. Side 0, and side 1 in humanPlayers 2, use
                            // the keys instead.
                            if (pi != 0 && (pi != 1 || humanPlayers != 2)) {
                                if (sideData[0][5] + sideData[1][5] >= 22) {
                                    found = 1;
                                }
                            } else {
                                if ((keys & 0x20) != 0) {
                                    shotPower += 7;
                                    if (shotPower > 70) {
                                        shotPower = 70;
                                    }
                                } else if (shotPower > 7) {
                                    shotReleased = true;
                                    cursorUnit = cu[12];
                                    found = 1;
                                }
                                // This timer is reset every tick this branch runs, including by
                                // side 0 earlier in the same tick. The shootOut countdown below
                                // can only expire while no body resets it.
                                stateTimer = 36;
                            }
                            if (shootOut && pi == 1 && stateTimer-- <= 0) {
                                found = 1;
                            }
                            if (found == 1) {
                                lastTarget = cu[33];
                                curUnit = cu[12];
                                direction = (byte) curUnit;
                                if (pi == 1 && humanPlayers == 1) {
                                    // elapsed2 falls in -16..16 and shotPower in 27..35. bonusLevel
                                    // is 25..45 when nextRandom is non-negative.
                                    elapsed2 = (nextRandom() & 0x3f) - 31 >> 1;
                                    bonusLevel = (5 + nextRandom() % 5) * 5;
                                    shotPower = 70 * ((nextRandom() & 0x1f) + 100) >> 8;
                                }
                                shoot(cu, pi, 1, false);
                                cu[11] = 3;
                                // From state 0x80000 the kick runs on in state 0x100000 for 72
                                // ticks, after which tick times it out.
                                if (matchState == 0x80000) {
                                    stateTimer = 72;
                                    matchState = 0x100000;
                                } else {
                                    matchState = 0x1000;
                                }
                            }
                        }
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    case 30: {
                        int dx = cu[0] - ball[0] >> 16;
                        int dy = cu[1] - ball[1] >> 16;
                        // A slide within about 2.4 pixels of the ball while the opponent holds it
                        // wins the ball in 153 of 256 cases; otherwise chaseUnit starts a restart
                        // against the sliding side.
                        if (dx * dx + dy * dy < 6 && activePlayers[pi ^ 1][14] == 1) {
                            if ((nextRandom() & 0xff) > 102) {
                                activePlayers[pi ^ 1][14] = 0;
                                performAction(activePlayers[pi ^ 1], sideData[pi ^ 1], 0, 0, 31);
                                chasing = decideMove(cu, pi);
                                if (pi == 1) {
                                    needRebuild = true;
                                }
                                break;
                            }
                            chaseUnit(side, cu, activePlayers[pi ^ 1]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // turn names the action that each case hands to the unit at the end of its tick.
                if (turn != -1) {
                    performAction(cu, sideData[pi], 0, 0, turn);
                }
            }

            int[] sbd = activePlayers[side];
            // ball[15] is +2 when the side body's cu[25] is 5..15 and -2 otherwise. It is 0
            // when that body's [14] is not 1.
            if (sbd[14] == 1) {
                if (sbd[25] > 4 && sbd[25] < 16) {
                    ball[15] = 2;
                } else {
                    ball[15] = -2;
                }
            } else {
                ball[15] = 0;
            }

            selectTargets(selected, frameLookup, speed);

            // Only open play and state 0x2000 advance the clock.
            if (matchState == 0x1000 || matchState == 0x2000) {
                // Whole ticks since elapsedMs, clamped below to TL, which is 45 or 15 depending on
                // period.
                clock = ((int) System.currentTimeMillis() - elapsedMs) / tickMillis;
                int TL;
                if (period == 0) {
                    TL = 45;
                } else {
                    TL = 15;
                }
                int moved;
                // moved is 0 when the ball y is past 120 for one side or below 40 for the other,
                // with half choosing which side, and always when direction is 0. In those cases
                // clock waits at TL without ending the turn.
                if (half == 0) {
                    if ((side == 0 && (ball[1] >> 16) - 120 > 0) || (
                            side == 1 && (ball[1] >> 16) - 40 < 0)) {
                        moved = 0;
                    } else {
                        moved = 1;
                    }
                } else {
                    if ((side == 1 && (ball[1] >> 16) - 120 > 0) || (
                            side == 0 && (ball[1] >> 16) - 40 < 0)) {
                        moved = 0;
                    } else {
                        moved = 1;
                    }
                }
                if (direction == 0) {
                    moved = 0;
                }
                if (clock > TL) {
                    clock = TL;
                }
                // time is up
                if (clock >= TL && moved != 0) {
                    SoundManager.playSound(1, false);
                    keys = 0;
                    resetFlags();
                    stateTimer = 72;
                    applyCommand(sideData[0], 5, false);
                    applyCommand(sideData[1], 5, false);
                    matchState = 0x10;
                }
            }
            if (matchState == 0x100000) {
                stateTimer--;

                if (stateTimer < 0) {
                    // kicksTaken 1..9 uses its own kickResults slot. From 10 on, or when that slot is
                    // not -1, slot 8 or 9 is chosen by the parity of kicksTaken - 1. Each slot
                    // sounds only once, because it is then set to 0.
                    if (kicksTaken >= 1) {
                        if (kicksTaken < 10 && kickResults[kicksTaken - 1] == -1) {
                            kickResults[kicksTaken - 1] = 0;
                            SoundManager.playSound(0, false);
                        } else if (kickResults[8 + (kicksTaken - 1 & 1)] == -1) {
                            kickResults[8 + (kicksTaken - 1 & 1)] = 0;
                            SoundManager.playSound(0, false);
                        }
                    }
                    stateTimer = 36;
                    matchState = 0x800;
                }
            }
        }

        // Runs every tick, also when matchState is below 0x1000.
        updateSprites();

        // bounce the camera off the screen edges
        if (ball[0] >> 16 < -12 && ball[3] < 0) {
            ball[3] = -ball[3];
        } else if (ball[0] >> 16 > 108 && ball[3] > 0) {
            ball[3] = -ball[3];
        }
        if (ball[1] >> 16 < -12 && ball[4] < 0) {
            ball[4] = -ball[4];
        } else if (ball[1] >> 16 > 172 && ball[4] > 0) {
            ball[4] = -ball[4];
        }
    }
	private static int serveCounter;
	private static int stepIndex;
	private static float[] targetPos2 = new float[3];
	private static int[] cursorPos = new int[3];
	public static int aimX;
	
	/**
	 * Updates the first unit of the side stored in ball[13]: moves it toward the ball
	 * and makes it react when the ball's path crosses it.
	 */
	public static void updateActiveUnit()
	{
		int team = ball[13];
		// The other team's keeper is forced to idle.
		if (units[team ^ 0x00000001][0][10] != 3)
			performAction(units[team ^ 0x00000001][0], sideData[team], 0, 0, 3);
		int[] u = units[team][0];
		// Action 43: a keeper holding the ball moves play to state 8192 with command 10; otherwise
		// it returns to idle.
		if (u[10] == 43)
		{
			if (u[14] != 0)
			{
				applyCommand(sideData[0], 10, true);
				applyCommand(sideData[1], 10, true);
				matchState = 8192;
			}
			else
				performAction(u, sideData[team], 0, 0, 3);
		}
		else if (u[22] != 0)
			return;
		else if (u[16] == 0)
		{
			seekTarget(u, team, u[0] >> 16, u[1] >> 16);
			int distSq = 1000;
			// Outside the set-piece states a keeper within 4 pixels of the opposing holder takes
			// the ball.
			if ((matchState & 0x000c0000) == 0)
			{
				int other = team ^ 0x00000001;
				if (activePlayers[other][14] == 1)
				{
					int dx = (u[0] - activePlayers[other][0]) >> 16;
					int dy = (u[1] - activePlayers[other][1]) >> 16;
					distSq = dx * dx + dy * dy;
					if (distSq < 16)
					{
						u[20] = 0;
						activePlayers[other][14] = 0;
						performAction(activePlayers[other], sideData[other], 0, 0, 3);
						chasing = decideMove(u, team);
						return;
					}
				}
			}
			// A ball moving away from this keeper's goal (same sign as [24]) is ignored.
			if (ball[4] * u[24] > 0)
				;
			else if (chasing || distSq < 256)
			{
				// project the ball 30 steps ahead and test whether that path crosses the unit
				int aheadX = ball[0] + (ball[3] * 30) >> 16;
				int aheadY = ball[1] + (ball[4] * 30) >> 16;
				if (intersectLines(ball[0] >> 16, ball[1] >> 16, aheadX, aheadY, u[0] >> 16,
						u[1] >> 16, (u[0] >> 16) + 10, u[1] >> 16))
				{
					// In a shoot-out the dive is drawn once per kick: 0..2 aim at x 56, 3..5 at x
					// 40 and 6..7 stay put.
					if (shootOut && keeperDive == -1)
						keeperDive = nextRandom() & 0x00000007;
					if (!shootOut)
						keeperDive = -1;
					int target;
					switch (keeperDive)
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
					// Ticks until the ball reaches the keeper's line, 6 when the ball has no y
					// speed.
					int steps = ball[1] - u[1];
					if (ball[4] != 0)
						steps /= ball[4];
					else
						steps = 6;
					if (steps < 0)
						steps = -steps;
					if (offsetFromCenter < 15 && offsetFromCenter > -15)
					{
						// A target 2 to 14 pixels to one side, reached in under 5 ticks, makes the
						// keeper dive with action 39 or 40.
						if (offsetFromUnit <= -2 && offsetFromUnit > -15 && steps < 5)
						{
							performAction(u, sideData[team], aimX << 16, u[1], 39);
							u[5] = 40;
							u[2] = 0;
							hopTimer = 10;
						}
						else if (offsetFromUnit > 2 && offsetFromUnit < 15 && steps < 5)
						{
							performAction(u, sideData[team], aimX << 16, u[1], 40);
							u[5] = 40;
							u[2] = 0;
							hopTimer = 10;
						}
						else
						{
							if (shootOut)
							{
								if (aimX > 52)
									aimX = 50;
								else if (aimX < 44)
									aimX = 46;
							}
							int gap = (u[0] - (aimX << 16)) >> 8;
							// More than 1 pixel off the spot, the keeper runs there. Otherwise a
							// high ball (above 6 pixels and rising slower than about 0.15 pixels
							// per tick), or a hard-rising shoot-out kick above 70000, makes it
							// jump with action 46.
							if (gap * gap > 65536)
								performAction(u, sideData[team], aimX << 16, u[1], 4);
							else if ((ball[2] > 393216 && ball[5] < 10000) ||
									 (shootOut && ball[5] > 70000))
							{
								u[5] = 40;
								u[2] = 0;
								performAction(u, sideData[team], u[0], u[1], 46);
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
		int targetX = aheadX = ball[0] + (ball[3] << 1);
		int aheadY;
		int targetY = aheadY = ball[1] + (ball[4] << 1);
		int dx = targetX - unit[0];
		int dy = targetY - unit[1];
		int dxScaled = dx >> 8;
		int dyScaled = dy >> 8;
		// Proceeds only while the ball is held, outside the kick states, and while the keeper is
		// idle or running within about 11 pixels of the ball's point two steps ahead.
		if (chasing || (unit[10] != 3 && (((dxScaled * dxScaled + dyScaled * dyScaled) >> 16) >= 120 || unit[10] != 4))
				|| (matchState & 0x00100800) != 0)
			return;
		if (aheadY < 0)
			aheadY = -aheadY;
		if (sideData[team][6] == 0)
			aheadY = 0xa00000 - aheadY;
		// The keeper's x stays between 30 and 66 pixels, 30 plus three eighths of the ball's x.
		int goalX = 1966080 + 24576 * (aheadX >> 16);
		// goalY is 0.188 times the ball's distance from the keeper's goal line: a ball at y 80
		// puts the keeper about 15 pixels out.
		int goalY = 12320 * (aheadY >> 16);
		// 0xa00000 is 160 << 16; a side whose sideData[6] is 0 mirrors the goal across the field.
		if (sideData[team][6] == 0)
			goalY = 0xa00000 - goalY;
		int gx = (goalX - unit[0]) >> 8;
		int gy = (goalY - unit[1]) >> 8;
		if (((dxScaled * dxScaled + dyScaled * dyScaled) >> 16) < 0 && (gx > 50 || gx < -50))
			performAction(unit, sideData[team], ball[0], goalY, 4);
		else if ((gx * gx + gy * gy) >> 8 > 150 || (gx * gx + gy * gy) >> 8 < -150)
			performAction(unit, sideData[team], goalX, goalY, 4);
		return;
	}

	public static void paintGame(Graphics g)
	{
		drawCount = 0;
		// Codes below 4096 are transition states, most counting stateTimer down before moving on.
		if (matchState < 4096)
		{
			int[] lastUnit = units[side][10];
			if (matchState == 32)
			{
				stateTimer--;
				if (stateTimer < 0)
					updateMode(pendingCmd);
			}
			else if (matchState == 2)
			{
				// Waits for the walk-on. A key press, or gameType 0, snaps everyone into place and
				// resets the camera yaw to 90.
				if (keys != 0 || GameEngine.gameType == 0)
				{
					refreshUnits(sideData[0]);
					refreshUnits(sideData[1]);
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
				// Both sides have counted all 11 units, so the kick-off follows after 10 frames.
				if (sideData[0][5] == 11 && sideData[1][5] == 11)
				{
					stateTimer = 10;
					matchState = 4;
				}
			}
			else if (matchState == 4)
			{
				stateTimer--;
				if (stateTimer < 0)
				{
					paused2 = false;
					applyCommand(sideData[0], 2, false);
					applyCommand(sideData[1], 2, false);
					matchState = 4096;
					hintStage = 0;
					sound.playSound(0, false);
				}
			}
			else if (matchState == 64)
			{
				int[] focusedUnit = units[side ^ 1][focusIndex];
				stateTimer--;
				if (stateTimer < 0)
				{
					replayState = 1;
					matchState = 128;
				}
			}
			else if (matchState == 128)
			{
				stateTimer--;
				if (stateTimer < 0)
				{
					ball[0] = 3145728;
					ball[1] = 5242880;
					ball[2] = 0;
					ball[3] = 0;
					ball[4] = 0;
					ball[5] = 0;
					// With period above 1 a goal that leaves the scores unequal ends play through
					// state 16; otherwise units walk back to kick-off spots (command 1) and state
					// 2 waits for them.
					if (period > 1 && sideData[0][8] != sideData[1][8])
					{
						sound.playSound(1, false);
						keys = 0;
						stateTimer = 72;
						applyCommand(sideData[0], 5, false);
						applyCommand(sideData[1], 5, false);
						matchState = 16;
					}
					else
					{
						applyCommand(sideData[0], 1, false);
						applyCommand(sideData[1], 1, false);
						matchState = 2;
					}
				}
			}
			else if (matchState == 16)
			{
				stateTimer--;
				// The banner lasts 72 frames, or can be skipped with a key once 18 have passed.
				if ((stateTimer < 0) || (stateTimer < 54 && keys != 0))
				{
					// A level score after the second half of period 1 starts a shoot-out.
					if (period == 1 && half == 1 && sideData[0][8] == sideData[1][8])
					{
						humanPlayers = 1;
						stateTimer = 0;
						kicksTaken = 0;
						humanPlayers = 1;
						for (int l = 0; l < 10; l++)
							kickResults[l] = -1;
						shootOut = true;
						keeperDive = -1;
						kickTakers[1] = 10;
						kickTakers[0] = 10;
						matchState = 2048;
					}
					else
					{
						// Mode 7 ends the match. Mode 6 plays the next half, which for gameType 5
						// also happens after the second half when the score is level.
						if (half == 1 && (gameType != 5 || gameType == 5 && sideData[0][8] != sideData[1][8]))
							setMode(7);
						else
							setMode(6);
						return;
					}
				}
			}
			else if ((matchState & 0x300) != 0)
			{
				// States 256 and 512 wait out stateTimer and then apply the restart command and
				// state that chaseUnit saved.
				stateTimer--;
				if (stateTimer < 0)
				{
					if (matchState == 512)
						units[leavingSide][leavingPlayer][32] = 4;
					if (GameEngine.language == 0)
						sound.playSound(0, false);
					applyCommand(sideData[0], frameIndex2, false);
					applyCommand(sideData[1], frameIndex2, false);
					matchState = moveSpeed;
				}
			}
			else if (matchState == 1024)
			{
				// After 18 frames in state 1024 the set piece in state 262144 begins.
				stateTimer--;
				if (stateTimer < 0)
					matchState = 262144;
			}
			else if (matchState == 2048)
			{
				stateTimer--;
				if (stateTimer < 0)
				{
					// Sides alternate with the parity of kicksTaken.
					side = (kicksTaken & 0x00000001);
					if (side == 0 && kicksTaken >= 10 && sideData[0][8] != sideData[1][8])
					{
						keys = 0;
						stateTimer = 72;
						matchState = 16;
						setMode(7);
						return;
					}
					// the match is decided once the lead exceeds the remaining turns
					if (kicksTaken < 10 && ((sideData[side ^ 0x00000001][8] - sideData[side][8] >
											((10 - kicksTaken + 1) >> 1)) ||
										   (sideData[side][8] - sideData[side ^ 0x00000001][8] >
											((10 - (kicksTaken + 1) + 1) >> 1))))
					{
						keys = 0;
						stateTimer = 72;
						matchState = 16;
						setMode(7);
						return;
					}
					// From the second kick on, each side's kicker steps back to the previous slot
					// still in play, wrapping from 0 to 10.
					if (kicksTaken > 1)
					{
						// step back to the previous unit still in play, wrapping to 10
						int index = kickTakers[side];
						do
						{
							if (--index < 0)
								index = 10;
						}
						while (units[side][index][32] == 4);
						kickTakers[side] = index;
					}
					ball[14] = 0;
					kicksTaken++;
					// After ten kicks, before each odd-numbered kick, the results shift left by
					// two, so slots 8 and 9 take the next pair.
					if (kicksTaken > 10 && (kicksTaken & 0x1) == 1)
					{
						System.arraycopy(kickResults, 2, kickResults, 0, 8);
						kickResults[9] = kickResults[8] = -1;
					}
					hintStage = 1;
					// The kicking side attacks the end at y 160: the ball sits at (48, 143) and
					// the defending keeper at y 110.
					sideData[1][6] = side;
					sideData[0][6] = side ^ 1;
					ball[0] = 3145728;
					ball[1] = 9371648;
					elapsed2 = 0;
					serveCounter = ball[2] = ball[5] = ball[4] = ball[3] = 0;
					applyCommand(sideData[0], 14, false);
					applyCommand(sideData[1], 14, false);
					units[side][0][1] = 110 << 16;
					matchState = 524288;
				}
			}
		}
		if (matchState == 4096)
		{
			// scores[12 + side] counts frames of possession in open play.
			engine.scores[12 + side]++;
			animating = true;
		}
		else if ((matchState & 0x100800) != 0)
			animating = true;
		else
			animating = false;
		// replayBuffer is a ring of 8000 ints in 4-int records, so it must hold at least 8000; this
		// record of -32768 marks the start of a frame, and because 8000 is a multiple of 4 a
		// record never straddles the wrap.
		int k = 8000;
		replayBuffer[replayPos + 0] = -32768;
		replayBuffer[replayPos + 1] = 0;
		replayBuffer[replayPos + 2] = 0;
		replayBuffer[replayPos + 3] = 0;
		replayPos = (replayPos + 4) % k;
		int holderFound = 0;
		int mask = activeMask;
		hoverY = hoverCell = bits = -1;
		aimPos[2] = cursorPos[2] = enemyPos[2] = targetPos[2] = 0;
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
					// Moving units count down their steps in [6] and take the queued action when
					// they run out.
					if ((mask & 1) != 0)
						if (unit[6]-- <= 0)
							performAction(unit, sideData[team], 0, 0, unit[11]);
					// A unit with status 2 keeps the transition waiting, for up to 60 frames in
					// all, and keeps moving.
					if (unit[32] == 2 && ++hitCount < 60)
					{
						stateTimer++;
						activeMask |= unit[7];
					}
					if (team == 0 && unit[14] != 0 && (forwardReceiver != -1 || nearReceiver != -1) &&
						matchState == 4096)
					{
						int dx = (unit[0] >> 16) - 48;
						int row = unit[1] >> 16;
						int aiming = 0;
						int targetIndex = 0;
						if (unit[18] == 1)
							row = 160 - row;
						if (row < 60 && (dx < -30 || dx > 30) && forwardReceiver != -1)
						{
							aiming = 1;
							targetIndex = forwardReceiver;
							aimPos[3] = 0;
						}
						else if (attackPending)
						{
							aiming = 1;
							targetIndex = nearReceiver;
							aimPos[3] = 1;
						}
						if (aiming != 0)
						{
							int angle = atanLookup(units[0][targetIndex][0] - ball[0] >> 16,
												   units[0][targetIndex][1] - ball[1] >> 16);
							// stepIndex cycles 0..3 every two frames, so the aim arrow moves out
							// 0, 2, 4 and 6 pixels from the ball.
							stepCounter--;
							if (stepCounter <= 0)
							{
								stepIndex = stepIndex + 1 & 3;
								stepCounter = 2;
							}
							int px = (sinTable[angle & 0xff] * (stepIndex << 1)) + ball[0];
							int py = (sinTable[angle + 64 & 0xff] * (stepIndex << 1)) + ball[1];
							aimPos[0] = px;
							aimPos[1] = py;
							aimPos[2] = 1;
						}
					}
					if (team == 0 && (index == farReceiver && farReceiver >= 0 ||
									  index == nearReceiver && nearReceiver >= 0 || cursorUnit == index))
						if (index == farReceiver)
						{
							enemyPos[0] = unit[0];
							enemyPos[1] = unit[1];
							enemyPos[2] = 1;
						}
						else if (index == nearReceiver)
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
				mask >>= 1;
			}
		}
		// A held flag with no unit holding the ball is dropped.
		if (ball[11] == 1 && holderFound == 0)
		{
			ball[11] = 0;
		}
		// One record per unit: id team * 11 + slot, x, y, and heading << 16 | animation base << 8
		// | frame; the ball follows with id 22 and its height.
		for (int team = 0; team < 2; team++)
		{
			for (int index = 0; index < 11; index++)
			{
				replayBuffer[replayPos + 0] = team * 11 + index;
				replayBuffer[replayPos + 1] = units[team][index][0];
				replayBuffer[replayPos + 2] = units[team][index][1];
				replayBuffer[replayPos + 3] = units[team][index][25] << 16;
				replayBuffer[replayPos + 3] |= units[team][index][17] << 8;
				replayBuffer[replayPos + 3] |= units[team][index][8];
				replayPos = (replayPos + 4) % k;
			}
		}
		replayBuffer[replayPos + 0] = 22;
		replayBuffer[replayPos + 1] = ball[0];
		replayBuffer[replayPos + 2] = ball[1];
		replayBuffer[replayPos + 3] = ball[2];
		replayPos = (replayPos + 4) % k;
		int scale = 8;
		// The ball's movement this frame in half pixels. Its direction relative to the camera
		// picks one of 8 views, and ball[16] counts the spin.
		int moveX = (lastX - ball[0]) >> 15;
		int moveY = (lastY - ball[1]) >> 15;
		facing = atanLookup(moveX, moveY);
		facing = facing + 16 & 0xe0;
		facing = (facing >> 5);
		facing += 8 - cameraOffset;
		if (facing > 7)
			facing += -8;
		if (facing > 3)
			if (moveX != 0)
				ball[16] = ball[16] + (moveX << 1) & 0xf;
			else
				ball[16] = (ball[16] + (moveY << 1) & 0xf) + 16;
		else if (moveX != 0)
			ball[16] = ball[16] - (moveX << 1) & 0xf;
		else
			ball[16] = (ball[16] - (moveY << 1) & 0xf) + 16;
		// frame is a spin step 0..3 plus view * 4, 0..31. Frames 0..15 give offsetX2 0 and 16..31
		// give 8, and offsetY steps by 8 within 0..120; renderScene adds these to the ball's
		// source rectangle.
		int frame = (ball[16] >> 2 & 0x3) + facing * 4;
		int row = ((frame * scale) >> 7) * scale;
		int column = (frame * scale) & 0x7f;
		offsetX2 = row;
		offsetY = column;
		g.setClip(0, 0, 176, 220);
		renderScene(g);
		g.setClip(0, 0, 176, 220);
		if (!shootOut && mode != 9 && matchState == 16)
			drawBreakPrompt(g, half, period, clock);
		bannerShown = false;
		// Restart states show a banner from frame 10 to 35 of the state.
		if ((matchState & 0x1fc3c0) != 0 && !shootOut)
		{
			bannerTimer++;
			if (bannerTimer > 9 && bannerTimer < 36)
			{
				bannerShown = true;
				drawResultEntry(g, matchState, lastTarget);
			}
		}
		else
		{
			bannerTimer = 0;
			if (matchState == 16 && half == 1 && engine.scores[0] > engine.scores[1])
			{
				g.setClip(0, 0, 176, 220);
				g.drawImage(winnerImage, 88, 110, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		// The power bar shows for team 0 and, with two human players, for team 1's kicks.
		if (side == 0 || (side == 1 && humanPlayers == 2 && (matchState & 0x180000) != 0))
			if ((matchState & 0x000c1000) != 0)
				drawPowerBar(g, 174, 210);
		GameEngine.glyphSpacing = false;
		if (mode == 9 || shootOut)
			drawShootOutPanel(g, 2, 0);
		else
			drawMatchBars(g, 11, 7);
		GameEngine.glyphSpacing = true;
	}

	private static void drawTopRow(Graphics g)
	{
		int j = 0;
		for (int i = 0; i < 3; i++)
		{
			drawFrame(g, hudImage, hudData, 4, j, 0, true);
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
	private static void drawMatchBars(Graphics g, int x, int y)
	{
		int width = 0;
		// Frame 3, the prebuilt hudTop strip and frame 7 form the top bar.
		drawFrame(g, hudImage, hudData, 3, x + width, y, true);
		width += hudData[16];
		g.setClip(0, 0, 176, 220);
		g.drawImage(hudTop, x + width, y, Graphics.TOP | Graphics.LEFT);
		width += hudData[16] * 18;
		drawFrame(g, hudImage, hudData, 7, x + width, y, true);
		width += hudData[16];
		if (mode != 9 && !shootOut)
		{
			int time;
			// Displayed minute: clock plus 45 (or 15) for the second half, e.g. clock 12 in the
			// second half of normal time shows 57.
			if (period == 0)
				time = clock + half * 45;
			else
				time = clock + half * 15;
			digits[0] = (byte) (time / 10 + 48);
			digits[1] = (byte) (time % 10 + 48);
			GameEngine.drawText(g, digits, 0, 2, x + hudData[16],
								y + 1 - (GameEngine.fontData[7 + 370] >> 1), Graphics.TOP | Graphics.LEFT);
			int cellWidth = hudData[16];
			int scoreX = x + cellWidth + cellWidth * 4;
			drawScoreBoard(g, scoreX, y + 1 - (GameEngine.fontData[7 + 370] >> 1));
			frameDelay--;
			g.setClip(0, 0, 176, 220);
			x = 0;
			int offset = 2;
			// blinkFrame cycles 0..15, so the injury icon shows for half of every 16 frames.
			blinkFrame = (byte) ((blinkFrame + 1) & 0xf);
			if (playerInjured && blinkFrame >= 8)
				g.drawImage(injuryImage, x + offset, 220 - (hudData[1] + 6), Graphics.BOTTOM | Graphics.LEFT);
			drawFrame(g, hudImage, hudData, 0, x + offset, 220 - (hudData[1] + 2), true);
			offset += hudData[0];
			g.setClip(0, 0, 176, 220);
			g.drawImage(buttonImage, x + offset, 220 - (hudData[1] + 2), Graphics.TOP | Graphics.LEFT);
			offset += hudData[4] * 24;
			drawFrame(g, hudImage, hudData, 2, x + offset, 220 - (hudData[1] + 2), true);
			width = offset + hudData[8];
		}
		if (!bannerShown && matchState != 16)
		{
			int textX = 2 + x + (width >> 1);
			int textY = 220 - (hudData[1] + 2);
			if (shootOut)
				GameEngine.drawMessage(g, units[1 - (kicksTaken & 1)][kickTakers[1 - (kicksTaken & 1)]][33], textX, textY, Graphics.TOP | Graphics.HCENTER);
			else
				GameEngine.drawMessage(g, activePlayers[0][33], textX, textY, Graphics.TOP | Graphics.HCENTER);
		}
		return;
	}
  public static boolean barFull = false;

  private static void drawShootOutPanel(Graphics graphics, int x, int y)
  {
    byte width = 90;
    int height = 30;
    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(16579836);
    graphics.fillRoundRect(x, y, width, height, 5, 5);
    graphics.setColor(1852420);
    graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
    
    drawScoreBoard(graphics, x, y + 5 - (GameEngine.fontData[377] >> 1));

    int left = 0 + 2;
    int baseY = 220 - (hudData[1] + 2);
    int offset = 0;
    graphics.setClip(0, 0, 176, 220);
    drawFrame(graphics, hudImage, hudData, 0, left + offset, baseY, true);
    offset += hudData[0];
    graphics.setClip(0, 0, 176, 220);
    graphics.drawImage(buttonImage, left + offset, baseY, Graphics.TOP | Graphics.LEFT);
    offset += 24 * hudData[4];
    drawFrame(graphics, hudImage, hudData, 2, left + offset, baseY, true);

    offset += hudData[8];

    // Centre the label over the whole strip drawn above
    GameEngine.drawMessage(graphics, units[(1 - (kicksTaken & 0x1))][kickTakers[(1 - (kicksTaken & 0x1))]][33], left + ((left + offset) >> 1), baseY, Graphics.TOP | Graphics.HCENTER);

  }

  public static void drawIconRow(Graphics graphics)
  {
    int x = 0;
    int y = 0;
    for (int i = 0; i < 11; i++)
    {
      drawFrame(graphics, hudImage, hudData, 9, x, y, true);
      x += hudData[36];
    }
  }

  public static void drawPowerBar(Graphics graphics, int x, int y)
  {
    int start = 0;
    int fillWidth = 0;
    graphics.setClip(141, 210, 32, 8);
    int offset = start - hudData[40];
    drawFrame(graphics, hudImage, hudData, 10, x + offset, y - (hudData[41] >> 1), true);
    offset -= hudData[36] * 11;
    graphics.setClip(0, 0, 176, 220);
    graphics.drawImage(barImage, x + offset, y - (hudData[37] >> 1), Graphics.TOP | Graphics.LEFT);
    offset -= hudData[32];
    drawFrame(graphics, hudImage, hudData, 8, x + offset, y - (hudData[33] >> 1), true);
    // Fill width in 16.16 fixed point, scaled against a maximum of 70
    if (shotPower > 7) {
      fillWidth = (fillImage.getWidth() - 5) * ((shotPower << 16) / 70) >> 16;
    }
    else if (passPower > 7) {
      fillWidth = (fillImage.getWidth() - 5) * ((passPower << 16) / 70) >> 16;
    }
    offset += 3;
    graphics.setClip(x + offset, 0, fillWidth, 220);
    graphics.drawImage(fillImage, x + offset, y, Graphics.VCENTER | Graphics.LEFT);

    offset += (fillImage.getWidth() - 5) * 32768 >> 16;

    offset += x;
    drawFrame(graphics, hudImage, hudData, 11, offset, y - (hudData[33] >> 1), true);
  }

  public static void drawBreakPrompt(Graphics graphics, int x, int y, int anchor)
  {
    // Chooses a promptTexts entry: 0 after the first half, 2 or 3 (by period) when a gameType 5
    // match is level, else 1. The first byte of an entry is its length.
    int prompt = 0;
    if (half == 0) {
      prompt = 0;
    }
    else if ((GameEngine.gameType == 5) && (sideData[0][8] == sideData[1][8])) {
      prompt = period == 0 ? 2 : 3;
    }
    else {
      prompt = 1;
    }

      GameEngine.drawText(graphics, GameEngine.promptTexts[prompt], 1, GameEngine.promptTexts[prompt][0] & 0xFF, 88, 110, Graphics.TOP | Graphics.HCENTER);

  }

  private static void startReplay()
  {
    // replayActive makes updateCamera jump to its target on the next frame instead of easing.
    replayActive = true;
    int[] buffer = replayBuffer;

    // Step back through the ring buffer to the latest frame marker
    int index = replayPos - 4;
    if (index < 0) {
      index += 8000;
    }


    // replayStart ends on the newest marker. If replayPos itself points at a marker, that is the one
    // found, since the walk starts 4 back and lands on replayPos only after a full wrap.
    while (buffer[(index + 0)] != -32768)
    {
      index -= 4;
      if (index < 0) {
        index += 8000;
      }
    }



    replayStart = index;

    // Then go back up to 120 more frame markers to find where playback begins
    index -= 4;
    if (index < 0) index += 8000;
    int frames = 0; int scanned = 0;

    while ((frames < 120) && (index != replayStart))
    {

      if (buffer[(index + 0)] == -32768) {
        replayEnd = index;
        frames++;
      }


      scanned += 4;
      index -= 4;
      if (index < 0) {
        index += 8000;
      }
    }

    replayPos = replayEnd;

    // replayState of 2 makes paint play frames without searching again; 1 asks for this search, 0
    // means normal play.
    replayState = 2;
    keys = 0;
  }

  private static void playReplayFrame(Graphics graphics)
  {
    hidePointers = true;
    int index = replayPos;
    int[] buffer = replayBuffer;
    if (buffer[(index + 0)] != -32768) {
      System.out.println("Action replay error");
    }
    int frameX = buffer[(index + 1)];
    int frameY = buffer[(index + 2)];
    index = (index + 4) % 8000;

    // Apply each record up to the next frame marker: ids below 22 are the players of both teams, 22 is the camera
    for (index = (replayPos + 4) % 8000; buffer[(index + 0)] != -32768; index = (index + 4) % 8000)
    {

      int id = buffer[(index + 0)];
      int posX = buffer[(index + 1)];
      int posY = buffer[(index + 2)];
      if (id < 22)
      {
        units[(id / 11)][(id % 11)][0] = posX;
        units[(id / 11)][(id % 11)][1] = posY;
        int packed = buffer[(index + 3)];
        units[(id / 11)][(id % 11)][25] = (packed >> 16);
        units[(id / 11)][(id % 11)][17] = (packed >> 8 & 0xFF);
        units[(id / 11)][(id % 11)][8] = (packed & 0xFF);
      }
      else if (id == 22) {
        ball[0] = posX;
        ball[1] = posY;
        ball[2] = buffer[(index + 3)];
      }

    }



    int scale = 8;

    int deltaX = lastX - ball[0] >> 15;
    int deltaY = lastY - ball[1] >> 15;
    facing = (atanLookup(deltaX, deltaY) + 16 & 0xE0) >> 5;

    facing += 8 - cameraOffset;
    if (facing > 7) facing -= 8;


    // The low 4 bits of ball[16] are a running counter; adding 16 sets a flag for steps
    // taken along y.
    if (facing > 3) {
      if (deltaX != 0)
        ball[16] = (ball[16] + (deltaX << 1) & 0xF);
      else {
        ball[16] = ((ball[16] + (deltaY << 1) & 0xF) + 16);
      }

    }
    else if (deltaX != 0)
      ball[16] = (ball[16] - (deltaX << 1) & 0xF);
    else {
      ball[16] = ((ball[16] - (deltaY << 1) & 0xF) + 16);
    }

    int step = ball[16] >> 2 & 0x3;

    int frameOffsetX = (step + facing * 4) * scale >> 7;
    frameOffsetX *= scale;
    step = (step + facing * 4) * scale & 0x7F;
    offsetX2 = frameOffsetX;
    offsetY = step;

    lastX = ball[0];
    lastY = ball[1];

    renderScene(graphics);

    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 16);
    graphics.fillRect(0, 220 - 16, 176, 16);

    graphics.setClip(0, 0, 176, 220);
    drawReplayLabel(graphics);
    // index now points at the next frame's marker.
    replayPos = index;
    if ((replayPos == replayStart) || ((keys & 0x30) != 0))
    {
      replayState = 0;
      replayPos = replayStart;
      keys = 0;
    }
  }

  public static void drawReplayLabel(Graphics graphics)
  {
    // The label shows on 8 of every 16 frames.
    if ((replayBlink++ & 0xF) > 7) {
      graphics.drawImage(replayImage, 2, 220 - 200, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void drawResultEntry(Graphics graphics, int type, int textIndex)
  {
    int kind = type;
    switch (type) {
    case 131072:
      kind = 3;
      break;
    case 262144:
      kind = 4;
      break;
    case 64:
      kind = 5;
      break;
    case 128:
      kind = 6;
      break;
    case 256:
      kind = 7;
      break;
    case 512:
      kind = 8;
      break;
    case 16384:
      kind = 0;
      break;
    case 32768:
      kind = 1;
      break;
    case 65536:
      kind = 2;
    }


    int lineHeight = GameEngine.fontData[377] + 2;
    int textY = 110 - lineHeight;

    if (kind > 6) {
      int boxHeight = 51;
      // The box is 38 by 51 pixels, centred, red except yellow for kind 7.
      int boxWidth = boxHeight * 3 >> 2;
      int color = 16711680;
      if (kind == 7) color = 16776960;
      graphics.setColor(color);
      graphics.setClip(0, 0, 176, 220);
      graphics.fillRoundRect(176 - boxWidth >> 1, textY - boxHeight - 2, boxWidth, boxHeight, 4, 4);
    }

    // Kinds from 5 on show the named player's name first, and kind 5 shows goalImage in place of
    // text.
    if (kind >= 5) {
      // Find the length of the zero-terminated name
      int length = 0;
      while (GameEngine.playerNames[textIndex][(length++)] != 0) {
      }
      GameEngine.drawText(graphics, GameEngine.playerNames[textIndex], 0, length - 1, 88, textY + lineHeight, Graphics.TOP | Graphics.HCENTER);
    }
    else
    {
      textY += lineHeight;
    }
    if (kind == 5) {
      graphics.setClip(0, 0, 176, 220);

      graphics.drawImage(goalImage, 88, 0 + 90, Graphics.VCENTER | Graphics.HCENTER);
    }
    else {
      GameEngine.drawText(graphics, GameEngine.messageTexts[kind], 1, GameEngine.messageTexts[kind][0] & 0xFF, 88, textY, Graphics.TOP | Graphics.HCENTER);
    }
  }

  private static void initUnits(int[][] team, int[] formation)
  {
    int teamSide = formation[0];
    for (int i = 0; i < 11; i++) {
      if (i != 0)
      {
        counts[0] = 1572864;
        counts[1] = (5 * 1048576);
        performAction(team[i], formation, counts[0], counts[1], 4);
      }
      else
      {
        if (teamSide == side) {
          counts[0] = 1048576;
        }
        else {
          counts[0] = 3145728;
        }
        counts[1] = 10354688;
        setPosition(team[i], counts[0], counts[1]);
        performAction(team[i], formation, counts[0], counts[1], 3);
        team[i][24] = -1;
        team[i][18] = 0;
      }
    }
  }

  public void hideNotify() {
    // forceRefresh makes the next tick re-anchor the match clock, so time spent hidden is not
    // counted; clearing painting releases the paint guard.
    forceRefresh = true;
    painting = false;
    // pauseRequested makes the run loop leave match play on the next pass.
    pauseRequested = true;
    SoundManager.stopAll();
  }

  public void showNotify() {
    // Restarts the loop thread if needed, and in mode 5 re-anchors the clock. pauseRequested sends
    // a running match to the pause page on the next loop pass.
    forceRefresh = true;
    painting = false;
    if (mode == 5) {
      elapsedMs = ((int)System.currentTimeMillis() - clock * tickMillis);
    }
    startThread();
    keys = 0;
    pauseRequested = true;
    if (engine != null) {
      GameEngine.animationFrames = 10;
    }
    if ((mode == 2) && (lastState != 3))
      SoundManager.playMusic(0, true);
  }

  public void keyRepeated(int keyCode)
  {
  }

  public void keyReleased(int keyCode) {
    // Any release clears all key bits, so only the most recent press counts.
    keys = 0;
  }

  public void keyPressed(int keyCode) {
    // Keys 1, 3, 7, 9, # and * only count during match play
    if (((keyCode != KEY_NUM1) && (keyCode != KEY_NUM3) && (keyCode != KEY_NUM7) && (keyCode != KEY_NUM9) && (keyCode != KEY_POUND) && (keyCode != KEY_STAR)) || (mode == 5) || (mode == 9))
      keys = (keyMap[(keyCode & 0xFF)] & 0xFF);
  }

  public void run()
  {
    try {
      while (thread != null)
        try {
          try {
            Thread.yield();
          }
          catch (Exception exception)
          {
            System.out.println("caught exception in run " + exception);
          }

          if (((mode == 5) || (mode == 9)) && ((pauseRequested) || (!isShown())))
          {
            pauseRequested = false;
            nextMode = 3;
            lastState = 5;
            setMode(1);
          }
          int frameStart = (int)System.currentTimeMillis();

          repaint();
          serviceRepaints();

          int sleepTime = 50 - ((int)System.currentTimeMillis() - frameStart);
          if (sleepTime < 0) sleepTime = 0;
          Thread.sleep(sleepTime);
          if (mode == 10) {
            stopThread();
            midlet.notifyDestroyed();
          }
        }
        catch (Exception exception)
        {
          System.out.println("run exception " + exception);
        }
    }
    catch (Throwable throwable) {
      System.out.println("caught exception at line 11148   ");
    }
  }




  public void paint(Graphics graphics)
  {
    boolean skip = false;

    // painting guards against a second paint starting while one is running.
    if (painting) {
      return;
    }
    painting = true;
    if ((!ready) || (skip)) {
      painting = false;
      return;
    }
    switch (mode) {
    case 0:
      drawSplash(graphics);
      break;
    case 1:
      updateMenuLoading(graphics);
      break;
    case 2:
    case 3:
    case 6:
      GameEngine.process(graphics, keys);
      keys = 0;
      break;
    case 4:
      updateMatchLoading(graphics);
      break;
    case 5:
    case 9:
      hidePointers = false;

      // The pause key only requests a pause this frame; run acts on it.
      if ((keys & 0x40) != 0) {
        pauseRequested = true;
      }
      else
      {
        if (replayState != 0)
        {
          // replayState 1 first searches the ring for the replay range, after which 2 plays one
          // frame per paint.
          if (replayState == 1)
          {
            startReplay();

          }
          playReplayFrame(graphics);
        }
        else
        {
          tick();

          paintGame(graphics);

        }
      }
    }

    painting = false;
  }

  private static void drawLoadingScreen(Graphics graphics) {
    // With a popup open it is drawn; otherwise nothing is drawn until delayTimer expires. Then a
    // tip (or entry 92 on the first load) and a 100-pixel progress bar of progress out of 8 steps
    // appear, e.g. step 4 fills 50 pixels. barFull forces the bar full.
    if (GameEngine.activePopup != null) {
      GameEngine.animationFrames = 30;
      GameEngine.drawPopup(graphics, 0);
    }
    else if (delayTimer > 0) {
      return;
    }
    try {
      if ((GameEngine.fontData != null) && (GameEngine.fontImages != null) && (GameEngine.fontImages[1] != null)) {
        GameEngine.fontVariant = 1;
        graphics.setClip(11, 110, 154, 110);
        if (!firstLoad)
        {
          // Text is stored as a 16-bit little-endian length followed by the encoded characters
          int offset = GameEngine.lookupValue(tipTextIds[tipIndex], 0);
          int length = GameEngine.archiveData[(offset + 0)] & 0xFF;
          length = (length | (GameEngine.archiveData[(offset + 1)] & 0xFF) << 8);
          Font font = GameEngine.fonts[0];
          GameEngine.measureBytes(font, GameEngine.archiveData, offset + 2, length);
          String text = new String(GameEngine.charBuffer, 0, length);
          GameEngine.drawWrappedText(graphics, text, graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight(), true, Graphics.TOP | Graphics.HCENTER, 146);
        }
        else
        {
          GameEngine.drawEntry(graphics, 92, 88, 110, Graphics.TOP | Graphics.HCENTER);
        }

        int softkeyOffset = GameEngine.lookupValue(92, 0);
        GameEngine.drawEntryAt(graphics, softkeyOffset, 174, 34, Graphics.TOP | Graphics.RIGHT);
      }
    }
    catch (Exception exception) {
      System.out.println("caught exception at line 11618   " + exception);
    }

    graphics.setClip(0, 0, 176, 220);
    int barY = 195;
    int fillWidth = 100 * (progress << 16) / 8 >> 16;

    int barX = 38;

    graphics.setColor(0);
    graphics.fillRoundRect(barX - 1, barY, 100 + 2, 22, 5, 5);
    graphics.setColor(1122867);
    graphics.fillRoundRect(barX - 1 + 2, barY + 2, 100 - 2, 18, 5, 5);
    graphics.setColor(12812040);
    if (barFull) fillWidth = 100;
    graphics.fillRoundRect(barX + 1, barY + 2, fillWidth - 2, 18, 5, 5);
  }

  private static void updateMatchLoading(Graphics graphics) {
    if (progress == 0) barFull = false;
    delayTimer -= 1;
    if (delayTimer < 0) {
      // After pause or half time the match loads with isFullMatch false, which skips the pitch
      // texture, kit sprites, penalty art and table reallocation when those tables still exist.
      if ((lastState == 3) || (lastState == 6)) {
        // Loading starts by freeing resources once, at progress 0. loadStage returns true when
        // the last step is done.
        if (progress == 0) GameEngine.releaseResources();

        if (loadStage(false, progress)) {
          // Entry from states 3 or 6 starts the match, in mode 9 when shootOut is set, otherwise
          // in mode 5.
          if (shootOut) nextMode = 9;
          else nextMode = 5;
          setMode(nextMode);
        }
      }
      else {
        if (progress == 0) GameEngine.releaseResources();

        if (loadStage(true, progress))
          setMode(nextMode);
      }
    }
    drawLoadingScreen(graphics); }

  private static void updateMenuLoading(Graphics graphics) {
    drawLoadingScreen(graphics);
    delayTimer -= 1;
    if (delayTimer < 0) {
      // Runs one GameEngine load step per frame once delayTimer expires; the match assets are
      // released on each call.
      releaseAssets((nextMode != 3) && (nextMode != 8));

      if (GameEngine.loadStage(progress)) {
        if (lastState == 7) {
          GameEngine.showMatchResult();
        }
        System.gc();
        setMode(nextMode);
      }
    }
  }

  private static void drawSplash(Graphics graphics) {
    // Shows splash images 0, 1 and 2 for two seconds each, indexed by matchState. Entering image 2
    // builds the 3D renderer once. After image 2 the images are dropped, the language is read from
    // the application property, and the menus load through mode 1 into mode 2.
    int y = 110;

    int elapsedTime = (int)System.currentTimeMillis() - stateTimer;
    try {
      graphics.setGrayScale(255);
      graphics.fillRect(0, 0, 176, 220);

      if (matchState == 2) {
        y -= 0;
      }
      if (matchState == 2) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);

        graphics.drawImage(splashImages[matchState], 0 + 88, 110, Graphics.VCENTER | Graphics.HCENTER);
      }
      else
      {
        graphics.drawImage(splashImages[matchState], 0 + 88, y, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
    catch (Exception exception) {
      System.out.println("caught exception at line 12013   " + exception);
      // A failure while drawing after the last splash resets loading to the menu image.
      if (matchState >= 3) {
        GameEngine.releaseResources();
        progress = 0;
        matchState = 2;
      }
    }

    // Each splash screen stays for two seconds
    if (elapsedTime > 2000) {
      stateTimer = ((int)System.currentTimeMillis());
      matchState += 1;

      if (matchState == 2) {
        if (!cacheLoaded) {
          System.gc();
          initRenderer(-1);
          cacheLoaded = true;
          System.gc();
        }
        stateTimer = ((int)System.currentTimeMillis());
      }
      if (matchState == 3) {
        for (int i = 0; i < 5; i++) {
          splashImages[i] = null;
        }
        splashImages = null;
        System.gc();
        pauseRequested = false;

        GameEngine.language = GameEngine.parseLanguage(midlet.getAppProperty("UNITYFORCELANGUAGE"));

        if (GameEngine.language < 0) {
          loadFailed = true;
          GameEngine.language = 0;
          languageFound = false;

        }

          nextMode = 2;
          setMode(1);

      }
    }
  }


    // Runs one step of the staged loading; returns true once the last step is done.
    private static boolean loadStage(boolean isFullMatch, int pipelineStage) {
        System.gc();
        try {
            switch (pipelineStage) {
                case 0:
                    if (engine.fontImages != null) {
                        // Step 0 frees the menu font so the game font can be loaded in step 8.
                        engine.fontImages[0] = null;
                        engine.fontImages[1] = null;
                        engine.fontImages[2] = null;
                        engine.fontImages[3] = null;
                        engine.fontImages = null;
                    }
                    engine.fontData = null;
                    System.gc();
                    break;
                case 1:
                    // Compares weather with lastSide, which starts at -1, and rebuilds the pitch
                    // texture for a full match when they differ.
                    if (lastSide != weather && isFullMatch)
                        reloadPitchTexture(weather);
                    break;
                case 2:
                    int frameA = 1;
                    int frameB = 7;
                    // frameA-1 and frameB-1 are read as well, so both indices must stay at least
                    // 1. When the two entries share a paletteGroups value, frameB moves to 5 and then
                    // frameA to 3.
                    if (paletteGroups[frameBytes[frameA]] == paletteGroups[frameBytes[frameB]])
                        frameB = 5;
                    if (paletteGroups[frameBytes[frameA]] == paletteGroups[frameBytes[frameB]])
                        frameB = 5;
                    if (paletteGroups[frameBytes[frameA]] == paletteGroups[frameBytes[frameB]])
                        frameA = 3;
                    if (isFullMatch)
                        buildSprites(paletteRgb[frameBytes[frameA]], paletteRgb[frameBytes[frameA - 1]],
                                paletteRgb[frameBytes[frameB]], paletteRgb[frameBytes[frameB - 1]]);
                    break;
                case 3:
                    // A negative language would index localeSuffixes out of range and throw,
                    // leaving the stage to run again.
                    if (engine.language < 0) engine.language = 0;
                    goalImage = Image.createImage("/goal" + engine.localeSuffixes[engine.language] + ".png");
                    if (engine.language < 0) engine.language = 0;
                    winnerImage = Image.createImage("/winner" + engine.localeSuffixes[engine.language] + ".png");
                    replayImage = Image.createImage("/replay.png");
                    break;
                case 4:
                    // 47 actions of 4 bytes each, the table performAction reads. The HUD strips
                    // are then prebuilt into images once so paint only blits them.
                    actionTable = loadBytes("/pstate.bin",47*4);

                    hudImage = Image.createImage("/hud.png");
                    hudData=loadBytes("/hud.bin",12*4);
                    fillImage = Image.createImage("/hud_bar.png");
                    hudTop=Image.createImage(hudData[24]*18,hudData[25]);
                    drawTopRow(hudTop.getGraphics());
                    barImage=Image.createImage(hudData[12*3]*11,hudData[36+1]);
                    drawIconRow(barImage.getGraphics());
                    buttonImage=Image.createImage(hudData[4]*24,hudData[5]);
                    drawBottomRow(buttonImage.getGraphics());
                    break;
                case 5:
                    loadSinTable();
                    atanTable = new byte[512+8];
                    byte[] atanData=loadBytes("/atan.bin",8*4);
                    // The 8 diagonal values at bytes 24..31 go to atanTable 512..519.
                    System.arraycopy(atanData,6*4,atanTable,512,8);
                    int ats=0;
                    int atds=0;
                    // Bytes 0..15 are eight (start, step) pairs, one per 64-entry row.
                    while(ats<8*2){
                        decodeBitRows(atanData,atanData[ats],atds,atanData[ats+1]);
                        ats+=2;
                        atds+=64;
                    }
                    atanData=null;
                    System.gc();
                    levelMap = new byte[9 * 8];
                    for (int cell = 0; cell < 9 * 7; cell++) {
                        levelMap[cell] = -1;
                    }

                    break;
                case 6:
                    if (isFullMatch){
                        penaltiesImage = Image.createImage("/penalties.png");
                        penaltiesData=loadBytes("/penalties.bin",3*4);
                    }
                    if (isFullMatch || maskX == null) {
                        lateralTable = new byte[24][44];
                        depthTable = new byte[32][44];
                        cellCounts = new byte[2][384];
                        unitCells = new int[2][11];
                        replayBuffer = new int[8000];
                        ball = new int[19];
                        maskX = new byte[24];
                        colBias = new byte[32];
                        counts = new int[2];
                        activePlayers = new int[2][];
                        ordering = new int[11];
                        flags = new byte[8];
                        bucket = new int[11];
                        angleCount = new byte[32];
                    }
                    // These fills run on every call. The arrays above are allocated for a full
                    // match, and for any match whose arrays releaseAssets(true) has freed.
                    for (int i = 0; i < 24; i++) {
                        if (i < 2) {
                            maskX[i] = (byte) 0xe0;
                        } else if (i > 21) {
                            maskX[i] = 0xe;
                        } else {
                            maskX[i] = 0;
                        }
                    }
                    for (int i = 0; i < 32; i++) {
                        if (i < 4) {
                            colBias[i] = 56;
                        } else if (i > 27) {
                            colBias[i] = (byte) 131;
                        } else {
                            colBias[i] = 0;
                        }
                    }
                    break;
                case 7:
                    // Step 7 clears charge state so the power bar starts empty.
                    shotPower = 5 + 2;
                    shotReleased = false;
                    passReleased = false;
                    chargingShot = false;
                    passPower = 5 + 2;
                    chargingPass = false;
                    injuryImage = Image.createImage("/injury.png");
                    break;
                case 8:
                    barFull = true;
                    sound.stopAll();
                    // progress returns to 0 for the next load, and returning true here skips the
                    // increment below.
                    progress = 0;
                    attackQueued = false;
                    engine.fontData = null;
                    engine.fontData = loadBytes("/font.bin", 211*4);
                    engine.fontImages = new Image[4];
                    engine.fontImages[0] = null;
                    engine.fontImages[1] = null;
                    engine.fontImages[2] = null;
                    engine.fontImages[0] = Image.createImage("/font.png");
                    engine.fontVariant = 0;
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("caught exception at line 12554   " + e);
            return false;
        }
        progress++;
        return false;
    }


    public static void releaseAssets(boolean freeAll) {
        // Drops match-only images and tables; with freeAll it also drops the ball, grids, replay
        // ring and other per-match arrays, which loadStage step 6 then reallocates.
        if (progress == 0)
            barFull = false;
        replayImage = null;
        goalImage = null;
        injuryImage = null;
        winnerImage = null;
        buffer = null;
        actionTable = null;
        sinTable = null;
        atanTable = null;
        levelMap = null;
        hudImage = null;
        fillImage = null;
        hudData = null;
        barImage = null;
        hudTop = null;
        buttonImage = null;
        if (freeAll) {
            cacheData = null;
            penaltiesImage = null;
            penaltiesData = null;
            lateralTable = null;
            depthTable = null;
            cellCounts = null;
            unitCells = null;
            replayBuffer = null;
            ball = null;
            colBias = null;
            maskX = null;
            counts = null;
            if (activePlayers != null)
                activePlayers[1] = activePlayers[0] = null;
            activePlayers = null;
            ordering = null;
            flags = null;
            bucket = null;
            angleCount = null;
        }
        System.gc();
    }

    public static void loadForms() {
        formData=loadBytes("/forms.bin",385);
    }

    public static void fillForm(int formIndex,byte[] output){
        // Writes each slot's role for one formation into output, indexed by slot. Five lines each
        // hold a count and then pairs of slot number 1..11 and role; slots not listed keep their
        // earlier values.
        int entryCount = formIndex*5;
        int ofs;
        output[0]=0;
        for(int i=0;i<5;i++) {
            ofs=(entryCount+i)*11;
            byte baseCount=formData[ofs+0];
            for(int j=0;j<baseCount;j++) {
                output[formData[ofs+1+j*2]-1]=formData[ofs+2+j*2];
            }
        }
    }

    // Fills the per-frame lateral and depth position tables of one formation.
    private static void buildFormationTables(byte[][] lateralTable, byte[][] depthTable, int side, int formationType, int xFlip, int widthClass, int depthOffset) {
        int[][] lateral = new int[3][11];
        int[][] depth = new int[4][11];
        int spacing;
        // xFlip 1 is the layout read while the team is in possession: players 8 apart and rows
        // further forward. xFlip 0 uses 6 apart.
        if (xFlip == 1) {
            spacing = 8;
            rowOffsets[0] = 6;
            rowOffsets[1] = 12;
            rowOffsets[2] = 20;
            rowOffsets[3] = 27;
        } else {
            spacing = 6;
            rowOffsets[0] = 8;
            rowOffsets[1] = 15;
            rowOffsets[2] = 23;
            rowOffsets[3] = 29;
        }

        // Formation types 4 and 5 widen or narrow the spacing by 2.
        if (formationType == 4) {
            spacing += 2;
        } else if (formationType == 5) {
            spacing -= 2;
        }

        byte widestLine = 0;

        for(int line = 0; line < 5; ++line) {
            int ofs = (side * 5 + line) * 11;
            if (formData[ofs + 0] > widestLine) {
                widestLine = formData[ofs + 0];
            }
        }

        int shift;
        // Rows 0 and 2 spread further apart (shift 4) when the widest line has fewer than 4
        // players.
        if (widestLine > 4) {
            shift = 2;
        } else if (widestLine < 4) {
            shift = 4;
        } else {
            shift = 3;
        }

        colOffsets[0] = 8;
        colOffsets[1] = 4;
        colOffsets[2] = 0;
        colOffsets[3] = -2;
        colOffsets[4] = -5;

        // colOffsets carry over from one row to the next, so each row only changes the entries it
        // needs.
        for(int row = 0; row < 4; ++row) {
            if (row == 0) {
                colOffsets[2] = -3;
                colOffsets[3] = -7;
                colOffsets[4] = -9;
            }

            if (row == 1) {
                colOffsets[2] = -2;
                colOffsets[3] = -5;
                colOffsets[4] = -9;
            }

            if (row == 2) {
                colOffsets[0] = 5;
                colOffsets[1] = 2;
                colOffsets[2] = 1;
                colOffsets[3] = 0;
            }

            if (row == 3) {
                colOffsets[0] = 2;
                colOffsets[1] = 1;
            }

            // The keeper's depth for key row r is (29 + r) * 5 pixels, so 145 at row 0 and 160 at
            // row 3, mirrored for widthClass 1.
            int keeperPos = (32 - (3 - row)) * 160 / 32;
            if (widthClass == 1) {
                keeperPos = 160 - keeperPos;
            }

            depth[row][0] = keeperPos;

            for(int line = 0; line < 5; ++line) {
                int ofs = (side * 5 + line) * 11;

                byte count = formData[ofs + 0];

                for(int j = 0; j < count; ++j) {
                    // pos is in 1/32 of the pitch length, clamped to 4..29, i.e. 20..145 pixels.
                    int pos = rowOffsets[row] + colOffsets[line];
                    if (xFlip == 1) {
                        byte role = formData[ofs + 2 + j * 2];
                        if (role >= 7 && formationType == 3) {
                            pos -= 4;
                        } else if (role != 1 && role != 3) {
                            if (role == 4 || role == 6) {
                                --pos;
                            }
                        } else {
                            pos -= 2;
                        }
                    }

                    // Formation type 0 moves lines back by 2 and type 1 leaves them.
                    if (formationType < 2) {
                        pos -= formationType - 1 << 1;
                    }

                    if (pos < 4) {
                        pos = 4;
                    }

                    if (pos > 29) {
                        pos = 29;
                    }

                    int scaled = pos * 160 / 32;
                    if (widthClass == 1) {
                        scaled = 160 - scaled;
                    }

                    depth[row][formData[ofs + 1 + j * 2] - 1] = scaled;
                }
            }
        }

        for(int row = 0; row < 3; ++row) {
            int center = 12 * 96 / 24;
            lateral[row][0] = center;

            for(int line = 0; line < 5; ++line) {
                int ofs = (side * 5 + line) * 11;

                byte count = formData[ofs + 0];

                for(int j = 0; j < count; ++j) {
                    int slot;
                    if (widthClass == 0) {
                        slot = count - 1 - j;
                    } else {
                        slot = j;
                    }

                    int pos;
                    if ((count & 1) == 0) {
                        // Spreads a line evenly around the centre column 12. Four players 6 apart
                        // get 3, 9, 15 and 21, which scale to 12, 36, 60 and 84 pixels.
                        pos = 12 + spacing / 2 - count / 2 * spacing + slot * spacing;
                    } else {
                        pos = 12 - (count - 1) / 2 * spacing + slot * spacing;
                    }

                    if (row == 0) {
                        pos -= shift;
                    }

                    if (row == 2) {
                        pos += shift;
                    }

                    if (pos < 1) {
                        pos = 1;
                    }

                    if (pos > 22) {
                        pos = 22;
                    }

                    int scaled = pos * 96 / 24;
                    lateral[row][formData[ofs + 1 + j * 2] - 1] = scaled;
                }
            }
        }

        int player = 0;

        // Each player owns every fourth column; rows are interpolated between the key positions.
        for(int column = depthOffset; player < 11; column += 4) {
            int rowA = 0;
            int rowB;
            int stepB;
            if (widthClass == 0) {
                rowB = 0;
                stepB = 1;
            } else {
                rowB = 31;
                stepB = -1;
            }

            // lateralTable gets 4 rows of key 0, 16 rows blending key 0 to 1 and 1 to 2 in
            // eighths, and 4 rows of key 2: 24 in all. depthTable gets 4 + 24 + 4 = 32 rows,
            // filled from row 31 downward when widthClass is 1.
            for(int n = 0; n < 4; ++n) {
                lateralTable[rowA][column] = (byte)lateral[0][player];
                depthTable[rowB][column] = (byte)depth[0][player];
                ++rowA;
                rowB += stepB;
            }

            int from = 0;
            int to = 0;

            int seg;
            int step;
            for(seg = 0; seg < 3; ++seg) {
                if (seg != 2) {
                    from = lateral[seg][player];
                    to = lateral[seg + 1][player];
                }

                for(step = 0; step < 8; ++step) {
                    if (seg != 2) {
                        lateralTable[rowA][column] = (byte)(from * (8 - step) + to * step >> 3);
                        ++rowA;
                    }

                    depthTable[rowB][column] = (byte)(depth[seg][player] * (8 - step) + depth[seg + 1][player] * step >> 3);
                    rowB += stepB;
                }
            }

            for(seg = 0; seg < 4; ++seg) {
                lateralTable[rowA][column] = (byte)lateral[2][player];
                depthTable[rowB][column] = (byte)depth[3][player];
                ++rowA;
                rowB += stepB;
            }

            ++player;
        }

    }

    private static void buildSideFormation(int[] side, byte[][] lateralTable, byte[][] depthTable) {
        // Writes each player's four columns. For team 0, offset 0 has xFlip 1 and offset 2 xFlip
        // 0; for team 1, offset 3 has xFlip 1 and offset 1 xFlip 0. Since readers use slot * 4 +
        // side * 2 + team, the xFlip 1 layout applies while the team is side.
        if (side[0] == 0) {
            buildFormationTables(lateralTable, depthTable, side[1], side[2], 1, side[6], 0);
            buildFormationTables(lateralTable, depthTable, side[1], side[2], 0, side[6], 2);
        } else {
            buildFormationTables(lateralTable, depthTable, side[1], side[2], 1, side[6], 3);
            buildFormationTables(lateralTable, depthTable, side[1], side[2], 0, side[6], 1);
        }

    }

    private static void placeLineupA(int[] side) {
        // Stores a column off the left edge at y 82: slot p at x -10 - 8p, mirrored in y for end
        // 1.
        for(int player = 0; player < 11; ++player) {
            int y = 82;
            int x = -10 - player * (8);
            if (side[6] == 1) {
                y = 160 - y;
            }

            side[9 + player * 2 + 0] = x << 16;
            side[9 + player * 2 + 1] = y << 16;
        }

    }

    private static void placeLineupB(int[] side) {
        // Stores every slot at (13, 83), mirrored in y for end 1.
        for(int player = 0; player < 11; ++player) {
            int y = 83;
            int x = 13;
            if (side[6] == 1) {
                y = 160 - y;
            }

            side[9 + player * 2 + 0] = x << 16;
            side[9 + player * 2 + 1] = y << 16;
        }

    }

    private static void loadBestLevel() {
        // Reads the first record's int as savedLevel, capped at 5. A missing store is created
        // empty, and any error leaves savedLevel unchanged.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("DEMO", true);
            if (rs != null) {
                if (rs.getNumRecords() > 0) {
                    RecordEnumeration re = rs.enumerateRecords(null, null, false);
                    ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
                    DataInputStream dis = new DataInputStream(bais);
                    savedLevel = dis.readInt();
                    if (savedLevel > 5){
                        savedLevel = 5;
                    }
                }                
            }
        } catch (Exception e) {
            System.out.println("caught exception at line 13101   " + e);
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println("caught exception at line 13115   " + e);
            }
        }
    }

    public static void saveBestLevel() {
        // Writes savedLevel + 1, up to 5, into the first record, adding one when the store is
        // empty.
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if ( savedLevel < 5 )
                dos.writeInt(++savedLevel);
            else 
                dos.writeInt(savedLevel);
            dos.close();
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore("DEMO", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (rs.getNumRecords() > 0)
                rs.setRecord(re.nextRecordId(), data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("caught exception at line 13163   " + e);
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println("caught exception at line 13177   " + e);
            }
        }
    }

    private static void placePlayers(int[] side, int teamIndex, boolean mirror, boolean xFlipped) {
        int spacing = 20;
        int keeperX = 48;
        int keeperY = 155;
        if (side[6] == 1) {
            keeperY = 160 - keeperY;
        }

        side[9 + 0 * 2 + 0] = keeperX << 16;
        side[9 + 0 * 2 + 1] = keeperY << 16;
        int formBase = side[1] * 5;

        for(int line = 0; line < 5; ++line) {
            int ofs = (formBase + line) * 11;
            byte count = formData[ofs + 0];

            for(int j = 0; j < count; ++j) {
                int slot;
                if (side[6] == 0) {
                    slot = count - 1 - j;
                } else {
                    slot = j;
                }

                int player = formData[ofs + j * 2 + 1] - 1;
                int x;
                int y;
                // With mirror, slots 9 and 10 take fixed spots instead of their line position.
                if (player != 9 && player != 10 || !mirror) {
                    if ((count & 1) == 0) {
                        x = 48 + spacing / 2 - count / 2 * spacing + slot * spacing;
                    } else {
                        x = 48 - (count - 1) / 2 * spacing + slot * spacing;
                    }

                    if (line == 4 && side[0] != teamIndex) {
                        if (x > 48) {
                            x = 80;
                        } else {
                            x = 16;
                        }
                    }

                    y = 135 - line * 12;
                    if (!xFlipped) {
                        x += (nextRandom() & 7) - 4;
                        y += (nextRandom() >> 5 & 7) - 4;
                        if (y > 134) {
                            y = 134;
                        }
                    }
                } else if (side[0] == teamIndex) {
                    // Kick-off spots for the two forwards of the team taking the kick-off.
                    if (player == 10) {
                        x = 49;
                        y = 81;
                    } else {
                        x = 43;
                        y = 81;
                    }
                } else if (player == 9) {
                    x = 26;
                    y = 84;
                } else {
                    x = 70;
                    y = 84;
                }

                if (side[6] == 1) {
                    y = 160 - y;
                }

                side[9 + player * 2 + 0] = x << 16;
                side[9 + player * 2 + 1] = y << 16;
            }
        }

    }
    private static int  		frame2;
    
	private static byte[] dirAfter =
	{	
		0x1E,0x00,0x05,
		0x1E,0x02,0x04,
		0x1F,0x01,0x04,
		0x1F,0x03,0x05
	};
	
    private static int[]   		cur;
    private static int    		velocity;
    private static boolean       colour;
    public static boolean     	prepared = false;
    private static float[] coords = new float[3];
    private static int viewPoint = 0;
    private static int ballFlags;
    private static Vector3D tP = new Vector3D();
    private static float[] matrix = new float[16];
    
    public static void initRenderer(int gm)
    {
    	try
	    {
    		fovTangent = 22.5f;
    		// Converts 22.5 degrees to radians before tan, so fovTangent becomes about 0.4142 and focal
    		// about 88 / 0.4142 = 212.5.
    		fovTangent = (float)Math.tan(fovTangent * 0.01745328f);
    		focal = 88.0f / fovTangent;
    		
    		layout = new FigureLayout();
    		combinedTrans = new AffineTrans();
    		effect = new Effect3D();
    		
    		loadPlayers();
	    			
	    	effect.setShadingType(0);
	    	effect.setTransparency(true);
	    	
    		combinedTrans.setIdentity();
    		layout.setAffineTrans(combinedTrans);
    		// 512 of the 4096 units per turn is 45 degrees, half of which is the 22.5 degrees used
    		// for focal above.
    		layout.setPerspective(1,0x1000,512);
    		// The projection centre is (88, 110); 88 is the same value divided by fovTangent to get
    		// focal.
    		layout.setCenter(0x58,0x6e);
    		
    		lightPosition = new Vector3D(0,0,0x1000);
    		light = new Light(lightPosition,0,0x1000);
    		
    		compositeTexture = new Texture("/composite.bmp",true);
    		
    		loadPitch();
    		loadCrowd();
    		loadMarkers();
    		loadGoal();
    		loadLines();
    		loadDirt();
    		loadBall();
    		
    		initParticles();
    		
    		pitchTransform = new AffineTrans();
    		goalTransform = new AffineTrans();
	 		linesTransform = new AffineTrans();
	 		dirtTransform = new AffineTrans();
	 		crowdTransformA = new AffineTrans();
	 		ballTransformA = new AffineTrans();
    	}
    	catch(Exception ex)
    	{
    		System.out.println("error in initG3D");
    	}
    }
    
    private static void loadPlayers()
    {    	
    	try
    	{
    		renderMode = 0x05001010;
    		projectedPos = new int[]{0,0,0};
    		shadowViewport = new int[]{8,8,0,64,0,0,64,0};
    		lightDirection = new int[]{0,0,0x1000};
    		colorIndices = new int[]{0xffffff};
    		
    		// Each file has 612 bytes, i.e. 306 shorts, or 51 frames of 6; this is why
    		// selectPlayerFrame moves to the second sheet at frame 51.
    		shadowData[0] = loadShorts("/shadows01.bin",612);
    		shadowData[1] = loadShorts("/shadows02.bin",612);
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadPlayers "+e);
    	}

    	System.gc();
    }
    
    private static void loadPitch()
    {
		byte[] bPitch = new byte[4580];

    	try
    	{		
    		flatTexture = new Texture("/pitch.bmp",true);
    	    byte[] pitchData = loadBytes("/pitch.mbac", 4580);
    		pitchFigure = new Figure(pitchData);
    		pitchFigure.setTexture(flatTexture);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadPitch = "+et);
    	}
    }
    
    private static void loadGoal()
    {
    	try
    	{
    		goalFlags = 0x04002010;
    			
    		goalVertices = new int[48];

    		goalVertices[0] = 120;
    		goalVertices[1] = 0;
    		goalVertices[2] = 90;
    		goalVertices[3] = 120;
    		goalVertices[4] = 0;
    		goalVertices[5] = 0;
    		goalVertices[6] = 120;
    		goalVertices[7] = 90;
    		goalVertices[8] = 0;
    		goalVertices[9] = 120;
    		goalVertices[10] = 90;
    		goalVertices[11] = 90;
    		goalVertices[12] = 120;
    		goalVertices[13] = 90;
    		goalVertices[14] = 90;
    		goalVertices[15] = 120;
    		goalVertices[16] = 90;
    		goalVertices[17] = 0;

    		goalVertices[18] = -120;
    		goalVertices[19] = 90;
    		goalVertices[20] = 0;
    		goalVertices[21] = -120;
    		goalVertices[22] = 90;
    		goalVertices[23] = 90;
    		goalVertices[24] = -120;
    		goalVertices[25] = 90;
    		goalVertices[26] = 90;
    		goalVertices[27] = -120;
    		goalVertices[28] = 90;
    		goalVertices[29] = 0;
    		goalVertices[30] = -120;
    		goalVertices[31] = 0;
    		goalVertices[32] = 0;
    		goalVertices[33] = -120;
    		goalVertices[34] = 0;
    		goalVertices[35] = 90;
    		goalVertices[36] = -120;
    		goalVertices[37] = 0;
    		goalVertices[38] = 90;
    		goalVertices[39] = 120;
    		goalVertices[40] = 0;
    		goalVertices[41] = 90;
    		goalVertices[42] = 120;
    		goalVertices[43] = 90;
    		goalVertices[44] = 90;
    		goalVertices[45] = -120;
    		goalVertices[46] = 90;
    		goalVertices[47] = 90;
    		
    		// second goal: same vertices mirrored on y
    		goalVerticesBack = new int[48];
    		// The copy reads goalVertices before the 960 shift below; reversing the two loops would put
    		// y at -y - 1920 instead of -y - 960.
    		for(int i = 0; i < 48; i++)
    		{
    			goalVerticesBack[i] = goalVertices[i];
    			if(i % 3 == 1)
    			{
    				goalVerticesBack[i] = -goalVerticesBack[i];
    			}
    		}
    		
    		// move both goals out to the ends of the pitch
    		for(int i = 0; i < 48; i++)
    		{
    			if(i % 3 == 1)
    			{
    				goalVerticesBack[i] -= 960;
    				goalVertices[i] += 960;
    			}
    		}
	 		
	 		// Passed to renderPrimitives as normals, one per quad.
	 		goalAxes = new int[12];
	 		
	 		goalAxes [0] = 0x1000;
	 		goalAxes [1] = 0;
	 		goalAxes [2] = 0;
	 		
	 		goalAxes [3] = 0;
	 		goalAxes [4] = 0x1000;
	 		goalAxes [5] = 0;
	 		
	 		goalAxes [6] = -0x1000;
	 		goalAxes [7] = 0;
	 		goalAxes [8] = 0;	 		
	 		
	 		goalAxes [9] = 0;
	 		goalAxes [10] = 0;
	 		goalAxes [11] = 0x1000;
		 	
			// Passed as the texture coordinates: four quads of four (u, v) points in
			// compositeTexture.
			netVertices = new int[32];
			
			netVertices[0] = 0;
	 		netVertices[1] = 175;
	 		netVertices[2] = 0;
	 		netVertices[3] = 220;
	 		netVertices[4] = 37;
	 		netVertices[5] = 220;
	 		netVertices[6] = 37;
	 		netVertices[7] = 175;
	 		
	 		netVertices[8] = 0;
	 		netVertices[9] = 175;
	 		netVertices[10] = 0;
	 		netVertices[11] = 220;
	 		netVertices[12] = 75;
	 		netVertices[13] = 220;
	 		netVertices[14] = 75;
	 		netVertices[15] = 175;
	 		
	 		netVertices[16] = 0;
	 		netVertices[17] = 175;
	 		netVertices[18] = 0;
	 		netVertices[19] = 220;
	 		netVertices[20] = 37;
	 		netVertices[21] = 220;
	 		netVertices[22] = 37;
	 		netVertices[23] = 175;
	 		
	 		netVertices[24] = 0;
	 		netVertices[25] = 175;
	 		netVertices[26] = 0;
	 		netVertices[27] = 220;
	 		netVertices[28] = 75;
	 		netVertices[29] = 220;
	 		netVertices[30] = 75;
	 		netVertices[31] = 175;
	 		
	 		goalFillColors = new int[4];
	 		goalFillColors[0] = 0xffaaaa;
	 		goalFillColors[1] = 0xffaaaa;
	 		goalFillColors[2] = 0xffaaaa;
	 		goalFillColors[3] = 0xffaaaa;
	 		
	 		ballFlags = 0x04000100;
	 		
	 		// 12 quads of 4 points for posts and crossbar, 6 units thick; the second post mirrors
	 		// x and the crossbar follows.
	 		legVerticesB = new int[144];
	 		
	 		legVerticesB[0] = 120;
	 		legVerticesB[1] = 0;
	 		legVerticesB[2] = 90;
	 		legVerticesB[3] = 120;
	 		legVerticesB[4] = 0;
	 		legVerticesB[5] = 0;
	 		legVerticesB[6] = 120;
	 		legVerticesB[7] = 6;
	 		legVerticesB[8] = 0;
	 		legVerticesB[9] = 120;
	 		legVerticesB[10] = 6;
	 		legVerticesB[11] = 90;
	 		legVerticesB[12] = 120;
	 		legVerticesB[13] = 6;
	 		legVerticesB[14] = 90;
	 		legVerticesB[15] = 120;
	 		legVerticesB[16] = 6;
	 		legVerticesB[17] = 0;
	 		legVerticesB[18] = 114;
	 		legVerticesB[19] = 6;
	 		legVerticesB[20] = 0;
	 		legVerticesB[21] = 114;
	 		legVerticesB[22] = 6;
	 		legVerticesB[23] = 90;
	 		
	 		for(int i = 24; i < 36; i++)
	 		{
	 			legVerticesB[i] = legVerticesB[i - 24];
	 			if(i % 3 == 0)
	 			{
	 				legVerticesB[i] -= 6;
	 			}
	 		}
	 		
	 		for(int i = 36; i < 48; i++)
	 		{
	 			legVerticesB[i] = legVerticesB[i - 24];
	 			if(i % 3 == 1)
	 			{
	 				legVerticesB[i] = 0;
	 			}
	 		}
	 		
	 		// other post: mirrored on x
	 		for(int i = 48; i < 96; i++)
	 		{
	 			legVerticesB[i] = legVerticesB[i - 48];
	 			if(i % 3 == 0)
	 			{
	 				legVerticesB[i] = -legVerticesB[i];
	 			}
	 		}
	 		
	 		legVerticesB[96] = -120;
	 		legVerticesB[97] = 0;
	 		legVerticesB[98] = 90;
	 		legVerticesB[99] = 120;
	 		legVerticesB[100] = 0;
	 		legVerticesB[101] = 90;
	 		legVerticesB[102] = 120;
	 		legVerticesB[103] = 6;
	 		legVerticesB[104] = 90;
	 		legVerticesB[105] = -120;
	 		legVerticesB[106] = 6;
	 		legVerticesB[107] = 90;
	 		legVerticesB[108] = -120;
	 		legVerticesB[109] = 6;
	 		legVerticesB[110] = 90;
	 		legVerticesB[111] = 120;
	 		legVerticesB[112] = 6;
	 		legVerticesB[113] = 90;
	 		legVerticesB[114] = 120;
	 		legVerticesB[115] = 6;
	 		legVerticesB[116] = 84;
	 		legVerticesB[117] = -120;
	 		legVerticesB[118] = 6;
	 		legVerticesB[119] = 84;
	 		
	 		for(int i = 120; i < 132; i++)
	 		{
	 			legVerticesB[i] = legVerticesB[i - 24];
	 			if(i % 3 == 2)
	 			{
	 				legVerticesB[i] = legVerticesB[i] - 6;
	 			}
	 		}
	 		
	 		for(int i = 132; i < 144; i++)
	 		{
	 			legVerticesB[i] = legVerticesB[i - 24];
	 			if(i % 3 == 1)
	 			{
	 				legVerticesB[i] = 0;
	 			}
	 		}
	 		
	 		// The far goal's frame mirrors y; the two sets then move to the two ends.
	 		legVerticesA = new int[144];
	 		for(int i = 0; i < 144; i++)
	 		{
	 			legVerticesA[i] = legVerticesB[i];
	 			if(i % 3 == 1)
	 			{
	 				legVerticesA[i] = -legVerticesA[i];
	 			}
	 		}
	 		
	 		for(int i = 0; i < 144; i++)
	 		{
	 			if(i % 3 == 1)
	 			{
	 				legVerticesA[i] -= 960;
	 				legVerticesB[i] += 960;
	 			}
	 		}
	 		
	 		emptyIndices = new int[0];
	 		
	 		crowdAxes = new int[36];
	 		
	 		crowdAxes[0] = 0x1000;
	 		crowdAxes[1] = 0;
	 		crowdAxes[2] = 0;
	 		crowdAxes[3] = 0;
	 		crowdAxes[4] = 0x1000;
	 		crowdAxes[5] = 0;
	 		crowdAxes[6] = -0x1000;
	 		crowdAxes[7] = 0;
	 		crowdAxes[8] = 0;
	 		crowdAxes[9] = 0;
	 		crowdAxes[10] = -0x1000;
	 		crowdAxes[11] = 0;
	 		crowdAxes[12] = 0x1000;
	 		crowdAxes[13] = 0;
	 		crowdAxes[14] = 0;
	 		crowdAxes[15] = 0;
	 		crowdAxes[16] = 0x1000;
	 		crowdAxes[17] = 0;
	 		crowdAxes[18] = -0x1000;
	 		crowdAxes[19] = 0;
	 		crowdAxes[20] = 0;
	 		crowdAxes[21] = 0;
	 		crowdAxes[22] = -0x1000;
	 		crowdAxes[23] = 0;
	 		
	 		crowdColors = new int[12];
	 		
	 		crowdColors[0] = 0xffffff;
	 		crowdColors[1] = 0xffffff;
	 		crowdColors[2] = 0xffffff;
	 		crowdColors[3] = 0xffffff;
	 		crowdColors[4] = 0xffffff;
	 		crowdColors[5] = 0xffffff;
	 		crowdColors[6] = 0xffffff;
	 		crowdColors[7] = 0xffffff;
	 		crowdColors[8] = 0xffffff;
	 		crowdColors[9] = 0xffffff;
	 		crowdColors[10] = 0xffffff;
	 		crowdColors[11] = 0xffffff;
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadGoal = "+e);
    	}
    }  

	private static void loadLines()
	{
		byte[] bLines = new byte[3246];
		
		try
    	{
    	    byte[] linesData = loadBytes("/lines.mbac", 3246);
    		linesFigure = new Figure(linesData);
    		linesFigure.setTexture(compositeTexture);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadlines "+et);
    	}
	}
	
	private static void loadDirt()
	{
		byte[] bDirt = new byte[1588];		
		
		try
    	{
    	    byte[] dirtData = loadBytes("/gravel.mbac", 1588);
    		bottomFigure = new Figure(dirtData);
    		bottomFigure.setTexture(compositeTexture);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in load dirt");
    	}
	}
	
    private static void loadBall()
    {
    	byte[] bBall = new byte[1020];
    	
    	try
    	{		
    		byte[] ballData = loadBytes("/ball.mbac", 1020);
    		ballFigure = new Figure(ballData);
    		ballFigure.setTexture(compositeTexture);
    		
    		ballTransform = new AffineTrans();
    		// The centre (0, 0) passed here is replaced by setCenter below; the perspective
    		// matches layout, so the ball and scene use the same projection.
    		ballLayout = new FigureLayout(ballTransform,512,512,0,0);
    		ballLayout.setPerspective(1,0x1000,512);
    		ballLayout.setCenter(0x58,0x6e);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadBall");
    	}
    }
 
    private static void loadCrowd()
    {
    	byte[] bCrowd = new byte[2974];
    	
    	try
    	{    
    		byte[] crowdData = loadBytes("/crowd.mbac", 2974);
    		crowdFigure = new Figure(crowdData);
    		crowdFigure.setTexture(compositeTexture);
    		
    		crowdTransform = new AffineTrans();
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadCrowd");
    	}
    }
        
    private static void loadMarkers()
    {
    	try
    	{
    		markerRects = null;
    		markerOffsets = null;
    		
    		markerRects = new int[]{32,32,0,0,0,16,16,0};
    		markerOffsets = new int[]{0,0,0};
    		
    		edgeImages[0][0] = Image.createImage("/markredup.png");  
    		edgeImages[0][1] = Image.createImage("/markredupright.png");
    		edgeImages[0][2] = Image.createImage("/markredright.png");
    		edgeImages[0][3] = Image.createImage("/markreddownright.png");
    		edgeImages[0][4] = Image.createImage("/markreddown.png");
    		edgeImages[0][5] = Image.createImage("/markreddownleft.png");
    		edgeImages[0][6] = Image.createImage("/markredleft.png");
    		edgeImages[0][7] = Image.createImage("/markredupleft.png");
    		
    		edgeImages[1][0] = Image.createImage("/markyelup.png");  
    		edgeImages[1][1] = Image.createImage("/markyelupright.png");
    		edgeImages[1][2] = Image.createImage("/markyelright.png");
    		edgeImages[1][3] = Image.createImage("/markyeldownright.png");
    		edgeImages[1][4] = Image.createImage("/markyeldown.png");
    		edgeImages[1][5] = Image.createImage("/markyeldownleft.png");
    		edgeImages[1][6] = Image.createImage("/markyelleft.png");
    		edgeImages[1][7] = Image.createImage("/markyelupleft.png");
    		
    		edgeImages[2][0] = Image.createImage("/markblueup.png");  
    		edgeImages[2][1] = Image.createImage("/markblueupright.png");
    		edgeImages[2][2] = Image.createImage("/markblueright.png");
    		edgeImages[2][3] = Image.createImage("/markbluedownright.png");
    		edgeImages[2][4] = Image.createImage("/markbluedown.png");
    		edgeImages[2][5] = Image.createImage("/markbluedownleft.png");
    		edgeImages[2][6] = Image.createImage("/markblueleft.png");
    		edgeImages[2][7] = Image.createImage("/markblueupleft.png");
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadMarkers");
    	}
    }
    
    private static void reloadPitchTexture(int spot)
	{
    	flatTexture = null;
    	System.gc();
    	
    	// pitch.bmp is read as raw bytes so that its palette can be replaced before the Texture is
    	// built.
    	byte[] pitchLive = loadBytes("/pitch.bmp", 66108);
    	byte[] pitchBar = loadBytes("/pitchwet.bin", 512);

	    try
	    {
		    switch(spot)
		    {
			    case 1:
			    	// replace the palette after the 54-byte bitmap header
			    	System.arraycopy(pitchBar, 0, pitchLive, 54, 512);
			    	break;
			    
			    default:
			    	break;
		    }
	   
		    flatTexture = new Texture(pitchLive, true);
	    	// Requires loadPitch to have set pitchFigure first.
	    	pitchFigure.setTexture(flatTexture);
	    
		    pitchLive = null;
		    pitchBar = null;
		    System.gc();
	    }
	    catch(Exception e){}
    }
	private static float distance;
	private static float[] viewAngles;
	private static boolean pressed;

	private static void renderScene(Graphics g) {
		// Draws one frame through Graphics3D. It clears the screen and updates the camera, then
		// draws gravel, pitch, crowd and lines, the pass aim, the ball's shadow, the four corner
		// sprites, and the goals (before the players when gameType is 4, after them otherwise).
		// Players and ball follow in depth order, then a ball past a goal line again, edge
		// pointers and the set-piece aim marker.
		float[] screenPos = new float[2];
		float[] screenPos2 = new float[4];
		float[] worldPos = new float[3];
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 220);
		renderer.bind(g);
		updateCamera();

		renderer.drawFigure(bottomFigure, 0, 0, layout, effect);
		renderer.drawFigure(pitchFigure, 0, 0, layout, effect);

		renderer.drawFigure(crowdFigure, 0, 0, layout, effect);
		renderer.drawFigure(linesFigure, 0, 0, layout, effect);
		if (aimPos[2] == 1) {

			// Pixel to model units: x = (px - 48) * 13.541667 and y = (py - 80) * 12, so the 96 by
			// 160 field spans -650..650 by -960..960.
			worldPos[0] = (aimPos[0] / 65536.0F - 48.0F) * 13.541667F;
			worldPos[1] = (aimPos[1] / 65536.0F - 80.0F) * 12.0F;
			worldPos[2] = 0.0F;
			markerOffsets[0] = (int) worldPos[0];
			markerOffsets[1] = (int) worldPos[1];
			markerOffsets[2] = (int) worldPos[2];
			markerRects = null;
			if (aimPos[3] == 1) {

				markerRects = new int[] { 24, 16, 0, 18, 240, 30, 248, 0 };
			} else {

				markerRects = new int[] { 24, 16, 0, 2, 240, 14, 248, 0 };
			}

			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							renderMode, 1, markerOffsets, lightDirection,
							markerRects, colorIndices);
		}

		worldPos[0] = (ball[0] / 65536.0F - 48.0F) * 13.541667F;
		worldPos[1] = (ball[1] / 65536.0F - 80.0F) * 12.0F;
		worldPos[2] = 0.0F;
		int size = 1;
		// Ground marker under the ball, shrunk as ball[2] (height) rises. Height 10 gives
		// size 2 and an 11 x 5 marker. Heights 1 to 9 give size 1, so the marker keeps full size.
		if (ball[2] >> 16 != 0) {

			size = (ball[2] >> 16) / 5;
			if (size < 1) {
				size = 1;
			}
		}
		markerOffsets[0] = (int) worldPos[0];
		markerOffsets[1] = (int) worldPos[1];
		markerOffsets[2] = (int) worldPos[2];
		markerRects = null;
		markerRects = new int[] { 23 / size, 11 / size, 0, 96, 0, 112, 8, 0 };
		renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
				renderMode, 1, markerOffsets, lightDirection, markerRects,
				colorIndices);
		renderer.flush();
		if ((ball[1] >> 16 >= 0) && (ball[1] >> 16 > 160)) {
		}

		// animFrame2 steps by 10 within 0..90, and / 25 picks one of four 16-pixel-wide frames.
		animFrame2 += 10;
		if (animFrame2 > 99)
			animFrame2 = 0;
		for (int j = 0; j < 4; j++) {
			switch (j) {
			case 0:
				// The four corners of the field in model units.
				worldPos[0] = -650.0F;
				worldPos[1] = -960.0F;
				break;
			case 1:
				worldPos[0] = -650.0F;
				worldPos[1] = 960.0F;
				break;
			case 2:
				worldPos[0] = 650.0F;
				worldPos[1] = -960.0F;
				break;
			case 3:
				worldPos[0] = 650.0F;
				worldPos[1] = 960.0F;
				break;
			}
			project(worldPos[0], worldPos[1], 0.0F, screenPos);
			if ((screenPos[0] - (5 * 2) < 176.0F)
					&& (screenPos[0] + (5 * 2) > 0.0F)
					&& (screenPos[1] + (10 * 2) > 0.0F)
					&& (screenPos[1] - (10 * 2) < 220.0F)) {

				markerOffsets[0] = (int) worldPos[0];
				markerOffsets[1] = (int) worldPos[1];
				markerOffsets[2] = 0;
				markerRects = null;

				markerRects = new int[] { 32, 76, 0,
						48 + animFrame2 / 25 * 16, 16,
						48 + animFrame2 / 25 * 16 + 16, 48, 0 };
				// A point 16 units away is projected to measure the on-screen scale at that depth.
				project(worldPos[0], worldPos[1] + 16.0F, 0.0F,
						screenPos2);
				float scale2 = (screenPos2[0] - screenPos[0]) / 8.0F;
				offsetX = -5;
				offsetY2 = 9 + 10;
				offsetX = (int) (offsetX * scale2);
				offsetY2 = (int) (offsetY2 * scale2);
				renderer
						.renderPrimitives(compositeTexture, -offsetX, -offsetY2,
								layout, effect, renderMode, 1, markerOffsets,
								lightDirection, markerRects, colorIndices);
			}
		}
		if (GameEngine.gameType == 4) {

			renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
					goalFlags, 4, goalVerticesBack, goalAxes, netVertices,
					goalFillColors);
			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							ballFlags, 12, legVerticesA, crowdAxes,
							emptyIndices, crowdColors);
			renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
					goalFlags, 4, goalVertices, goalAxes, netVertices,
					goalFillColors);
			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							ballFlags, 12, legVerticesB, crowdAxes,
							emptyIndices, crowdColors);
			renderer.flush();
		}

		rebuildDrawOrder();
		// rebuildDrawOrder fills entries 0..21 with players. Entry 22 stays zero, so its kind is
		// not 1 and the ball is drawn last.
		for (int j = 0; j < 23; j++) {
			if (effects[j][2] == 1) {
				float bx = 0.0F;
				float by = 0.0F;
				// Ids above 10 are team 1 slots id - 11.
				if (effects[j][1] > 10) {

					bx = (units[1][effects[j][1] - 11][0] / 65536.0F - 48.0F) * 13.541667F;
					by = (units[1][effects[j][1] - 11][1] / 65536.0F - 80.0F) * 12.0F;
				} else {

					bx = (units[0][effects[j][1]][0] / 65536.0F - 48.0F) * 13.541667F;
					by = (units[0][effects[j][1]][1] / 65536.0F - 80.0F) * 12.0F;
				}
				project(bx, by, 0.0F, screenPos);
				if ((screenPos[0] - (5 * 2) < 176.0F)
						&& (screenPos[0] + (5 * 2) > 0.0F)
						&& (screenPos[1] + (10 * 2) > 0.0F)
						&& (screenPos[1] - (10 * 2) < 220.0F)) {

					projectedPos[0] = (int) bx;
					projectedPos[1] = (int) by;
					projectedPos[2] = 0;
					// selectPlayerFrame sets sheetIndex, offsetX, offsetY2, spriteSize and
					// shadowViewport, all of which are read just below.
					selectPlayerFrame(effects[j][1]);
					project(bx, by + spriteSize * 10 / 2 / 8, 0.0F,
							screenPos2);
					float scale2 = (screenPos2[0] - screenPos[0])
							/ (spriteSize / 2);
					offsetX = (int) (offsetX * scale2);
					offsetY2 = (int) (offsetY2 * scale2);
					renderer.renderPrimitives(shadowTextures[effects[j][1] / 11][sheetIndex], -offsetX, -offsetY2, layout, effect, renderMode, 1,
							projectedPos, lightDirection, shadowViewport, colorIndices);
				}
			} else {

				worldPos[0] = (ball[0] / 65536.0F - 48.0F) * 13.541667F;
				worldPos[1] = (ball[1] / 65536.0F - 80.0F) * 12.0F;
				worldPos[2] = ball[2] / 65536.0F * 15.0F;
				markerOffsets[0] = (int) worldPos[0];
				markerOffsets[1] = (int) worldPos[1];
				markerOffsets[2] = (int) worldPos[2];
				markerRects = null;
				int x1 = 0;
				int y1 = 0;
				int x2 = 0;
				int y2 = 0;
				x1 = 96 + offsetX2;
				y1 = 48 + offsetY;
				x2 = 104 + offsetX2;
				y2 = 56 + offsetY;
				markerRects = (new int[] { 14, 14, 0, x1, y1, x2, y2, 0 });
				renderer
						.renderPrimitives(compositeTexture, 0, 0, layout,
								effect, renderMode, 1, markerOffsets,
								lightDirection, markerRects, colorIndices);
			}
		}
		if (GameEngine.gameType != 4) {

			renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
					goalFlags, 4, goalVerticesBack, goalAxes, netVertices,
					goalFillColors);
			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							ballFlags, 12, legVerticesA, crowdAxes,
							emptyIndices, crowdColors);
			renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
					goalFlags, 4, goalVertices, goalAxes, netVertices,
					goalFillColors);
			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							ballFlags, 12, legVerticesB, crowdAxes,
							emptyIndices, crowdColors);
		}

		// A ball beyond a goal line is drawn again after the goals so that it appears in front of
		// them.
		if ((ball[1] >> 16 < 0) || (ball[1] >> 16 > 160)) {

			renderer.flush();

			worldPos[0] = (ball[0] / 65536.0F - 48.0F) * 13.541667F;
			worldPos[1] = (ball[1] / 65536.0F - 80.0F) * 12.0F;
			worldPos[2] = ball[2] / 65536.0F * 15.0F;
			markerOffsets[0] = (int) worldPos[0];
			markerOffsets[1] = (int) worldPos[1];
			markerOffsets[2] = (int) worldPos[2];
			markerRects = null;
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			x1 = 96 + offsetX2;
			y1 = 48 + offsetY;
			x2 = 104 + offsetX2;
			y2 = 56 + offsetY;
			markerRects = (new int[] { 14, 14, 0, x1, y1, x2, y2, 0 });
			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							renderMode, 1, markerOffsets, lightDirection,
							markerRects, colorIndices);
		}

		// Three pointers: the cursor, the far receiver and the near receiver, using marker columns
		// 0, 16 and 32.
		if (!hidePointers) {
			int[] tempCamera = new int[3];
			for (int j = 0; j < 3; j++) {

				switch (j) {
				case 0:
					tempCamera[0] = cursorPos[0];
					tempCamera[1] = cursorPos[1];
					tempCamera[2] = cursorPos[2];
					break;
				case 1:
					tempCamera[0] = enemyPos[0];
					tempCamera[1] = enemyPos[1];
					tempCamera[2] = enemyPos[2];
					break;
				case 2:
					tempCamera[0] = targetPos[0];
					tempCamera[1] = targetPos[1];
					tempCamera[2] = targetPos[2];
					break;
				}

				if (tempCamera[2] == 1) {

					worldPos[0] = (tempCamera[0] / 65536.0F - 48.0F) * 13.541667F;
					worldPos[1] = (tempCamera[1] / 65536.0F - 80.0F) * 12.0F;
					worldPos[2] = 0.0F;
					project(worldPos[0], worldPos[1], worldPos[2],
							screenPos);
					// A 2 px inner margin. A point projected within it is drawn as an edge arrow.
					if ((screenPos[0] < 176.0F - 2.0F)
							&& (screenPos[0] > 0.0F + 2.0F)
							&& (screenPos[1] > 0.0F + 2.0F)
							&& (screenPos[1] < 220.0F - 2.0F)) {

						markerOffsets[0] = (int) worldPos[0];
						markerOffsets[1] = (int) worldPos[1];
						markerOffsets[2] = 0;
						markerRects = null;

						markerRects = new int[] { 32, 180, 0,
								16 * j, 0, 16 * j + 16, 90, 0 };
						renderer.renderPrimitives(compositeTexture, 0,
								0, layout, effect, renderMode, 1,
								markerOffsets, lightDirection,
								markerRects, colorIndices);
					} else {
						// Off-screen: clamp to the border and pick an edge arrow
						// (1 = top, 2 = right, 4 = bottom, 8 = left)
						int clipFlags2 = 0;
						if (screenPos[0] >= 176.0F - 2.0F) {

							screenPos[0] = 0.0F + 175.0F;
							clipFlags2 |= 0x2;
						} else if (screenPos[0] <= 0.0F + 2.0F) {

							screenPos[0] = 0.0F + 1.0F;
							clipFlags2 |= 0x8;
						}
						if (screenPos[1] >= 220.0F - 2.0F) {

							screenPos[1] = 0.0F + 219.0F;
							clipFlags2 |= 0x4;
						} else if (screenPos[1] <= 0.0F + 2.0F) {

							screenPos[1] = 0.0F + 1.0F;
							clipFlags2 |= 0x1;
						}

						// The flag sum picks the arrow: 1 top, 2 right, 4 bottom, 8 left, and 3,
						// 6, 9 and 12 the corners between them.
						switch (clipFlags2) {
						case 1:
							g.drawImage(edgeImages[j][0],
									(int) screenPos[0], 0,
									Graphics.TOP | Graphics.HCENTER);
							break;
						case 2:
							g.drawImage(edgeImages[j][2], 0 + 176,
									(int) screenPos[1], Graphics.VCENTER | Graphics.RIGHT);
							break;
						case 3:
							g.drawImage(edgeImages[j][1], 0 + 176, 0,
									Graphics.TOP | Graphics.RIGHT);
							break;
						case 4:
							g.drawImage(edgeImages[j][4],
									(int) screenPos[0], 0 + 220,
									Graphics.BOTTOM | Graphics.HCENTER);
							break;
						case 6:
							g.drawImage(edgeImages[j][3], 0 + 176, 0 + 220,
									Graphics.BOTTOM | Graphics.RIGHT);
							break;
						case 8:
							g.drawImage(edgeImages[j][6], 0, (int) screenPos[1],
									Graphics.VCENTER | Graphics.LEFT);
							break;
						case 9:
							g.drawImage(edgeImages[j][7], 0, 0, Graphics.TOP | Graphics.LEFT);
							break;
						case 12:
							g.drawImage(edgeImages[j][5], 0, 0 + 220,
									Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 5:
						case 7:
						case 10:
						case 11:
						default:
						}
					}
				}
			}
		}

		renderer.flush();
		if (pressed) {
			markerOffsets[0] = (int) (elapsed2 / 2.0F * 13.541667F);
			markerOffsets[1] = 960;
			markerOffsets[2] = (int) (bonusLevel / 6.0F * 15.0F);
			markerRects = null;
			markerRects = (new int[] { 32, 32, 0, 49, 49, 80, 80, 0 });
			offsetX = 0;
			offsetY2 = 0;
			renderer
					.renderPrimitives(compositeTexture, -offsetX, -offsetY2, layout, effect,
							renderMode, 1, markerOffsets, lightDirection,
							markerRects, colorIndices);
		}

		renderer.flush();
		renderer.release(g);
	}

	/**
	 * Rebuilds two views from ball: the main layout and ballLayout. ballLayout is offset by
	 * the player minus the camera target and has no 180 degree flip.
	 */
	private static void updateCamera() {
		int[] cameraX = new int[4];
		cameraX[0] = 290 + 170 + 40;
		cameraX[1] = 400;
		cameraX[2] = 270;
		float playerX = ((ball[0] / 65536.0F) - 48.0F)
				* 13.541667F;
		float playerY = ((ball[1] / 65536.0F) - 80.0F)
				* 12.0F;
		float playerZ = ball[2] / 65536.0F * 10.0F;
		updateCamera(playerX, playerY, 0.0F);
		int tx = (int) targetPos2[0];
		int ty = (int) targetPos2[1];
		int tz = (int) targetPos2[2];
		// In cameraMode 0 the target's x is capped at 500, 400 or 270 model units by
		// cameraLimitIndex.
		if ((cameraMode == 0) && (tx > cameraX[cameraLimitIndex])) {
			tx = cameraX[cameraLimitIndex];
		}
		// Degrees to the 4096-units-per-turn angles of AffineTrans.
		int rotY = ((int) height * 4096) / 360;
		int rotZ = ((int) cameraAngle * 4096) / 360;
		pitchTransform.set(4096, 0, 0, (-tx) / 1, 0, 4096, 0, ty / 1, 0, 0,
				4096, 0 / 1);
		goalTransform.set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, (int) distance
				/ 1 / 1);
		linesTransform.setIdentity();
		dirtTransform.setIdentity();
		crowdTransformA.setIdentity();
		linesTransform.rotationX(2048);
		dirtTransform.rotationX(-rotY & 0xFFF);
		crowdTransformA.rotationZ(rotZ & 0xFFF);
		ballTransformA.mul(dirtTransform, crowdTransformA);
		linesTransform.mul(pitchTransform, linesTransform);
		dirtTransform.mul(ballTransformA, linesTransform);
		ballTransformA.mul(goalTransform, dirtTransform);
		combinedTrans.set(ballTransformA);
		layout.setAffineTrans(combinedTrans);
		layout.setPerspective(1, 4096, 512);
		layout.setCenter(88, 110);

		float bx = (targetPos2[0] / 1);
		float by = (targetPos2[1] / 1);
		float bz = (targetPos2[2] / 1);
		int sx = -(int) bx + (int) playerX;
		int sy = (int) by - (int) playerY;
		int sz = (int) bz - (int) playerZ;
		pitchTransform.set(4096, 0, 0, sx / 1, 0, 4096, 0, sy / 1, 0, 0, 4096,
				sz / 1);
		goalTransform.set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, (int) distance
				/ 1 / 1);
		int viewRotX = (((int) viewAngles[0]) * 4096) / 360;
		int viewRotZ = (((int) viewAngles[1]) * 4096) / 360;
		linesTransform.setIdentity();
		dirtTransform.setIdentity();
		crowdTransformA.setIdentity();
		dirtTransform.rotationX(-rotY & 0xFFF);
		crowdTransformA.rotationZ(rotZ & 0xFFF);
		ballTransformA.mul(dirtTransform, crowdTransformA);
		linesTransform.mul(pitchTransform, linesTransform);
		dirtTransform.mul(ballTransformA, linesTransform);
		ballTransformA.mul(goalTransform, dirtTransform);
		ballTransform.set(ballTransformA);
		ballLayout.setAffineTrans(ballTransform);
	}

	// Writes darkened RGB shades of the two colours into the palettes of both shadow bitmaps
	private static void applyShadowTint(int palette1, int palette2,
			byte[][] sheets) {
		// Three shades per colour: each channel is reduced by (50 - 10(2 - i))(2 - i), which is
		// 60, 40 and 0, and clamped at 0. They go to palette entries 4..6 (byte 70) and 1..3 (byte
		// 58) after the 54-byte bitmap header, 4 bytes per entry in blue, green, red order.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int alpha = palette1 >> (2 - j) * 8 & 0xFF;

				alpha -= (50 - 10 * (2 - i)) * (2 - i);
				if (alpha < 0)
					alpha = 0;
				sheets[0][70 + i * 4 + (2 - j)] = (byte) (alpha & 0xFF);
				sheets[1][70 + i * 4 + (2 - j)] = (byte) (alpha & 0xFF);

				alpha = palette2 >> (2 - j) * 8 & 0xFF;

				alpha -= (50 - 10 * (2 - i)) * (2 - i);
				if (alpha < 0)
					alpha = 0;
				sheets[0][58 + i * 4 + (2 - j)] = (byte) (alpha & 0xFF);
				sheets[1][58 + i * 4 + (2 - j)] = (byte) (alpha & 0xFF);
			}
		}
	}

	private static void buildSprites(int palette1, int palette2, int palette3,
			int palette4) {
		try {
			System.gc();
			shadowData2 = null;
			System.gc();
			shadowData2 = new byte[2][];
			for (int i = 0; i < 2; i++) {
				int fileSize = 64 * 64 * 16 + 1080;
				shadowData2[i] = new byte[fileSize];
			}
			shadowData2[0] = loadBytes("/shadows01.bmp", shadowData2[0].length);
			shadowData2[1] = loadBytes("/shadows02.bmp", shadowData2[1].length);
			shadowTextures[0][0] = null;
			shadowTextures[0][1] = null;
			shadowTextures[1][0] = null;
			shadowTextures[1][1] = null;
			System.gc();
			shadowTextures = null;
			System.gc();
			shadowTextures = new Texture[2][2];
			applyShadowTint(palette2, palette1, shadowData2);
			shadowTextures[0][0] = new Texture(shadowData2[0], true);
			shadowTextures[0][1] = new Texture(shadowData2[1], true);
			applyShadowTint(palette4, palette3, shadowData2);
			shadowTextures[1][0] = new Texture(shadowData2[0], true);
			shadowTextures[1][1] = new Texture(shadowData2[1], true);
			shadowData2[0] = null;
			shadowData2[1] = null;
			System.gc();
			shadowData2 = null;
			System.gc();
		} catch (Exception ex) {
			System.out.println("error in buildSprites " + ex);
		}
	}

	static {
		dirTable = (new byte[] { 30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5 });

		targetPos2 = new float[3];
		cameraPos = new float[3];
		effects = new int[32][3];
		cursorPos = new int[3];
		enemyPos = new int[3];
		targetPos = new int[3];
		aimPos = new int[4];
		edgeImages = new Image[3][8];
		viewAngles = new float[3];
		hidePointers = false;
		pressed = false;
		renderer = new Graphics3D();

		shadowData2 = new byte[2][];
		shadowTextures = new Texture[2][2];
		markerRects = new int[4];
		markerOffsets = new int[4];
		sheetIndex = 0;
		pitchTransform = new AffineTrans();
		goalTransform = new AffineTrans();

		linesTransform = new AffineTrans();
		dirtTransform = new AffineTrans();
		crowdTransformA = new AffineTrans();
		ballTransformA = new AffineTrans();

		offsetX2 = 0;
		offsetY = 0;

		animFrame2 = 0;
	}
   private static int[] indexBuffer;
   private static int tick;
   private static int[] valueBuffer;

   // Picks the sprite frame of a player for the current view direction.
   private static void selectPlayerFrame(int index) {
      int frame = 0;
      int widen = 0;
      int[] player = units[index / 11][index % 11];
      int facing = player[25] >> 2;
      boolean flip = false;
      // Turns world facing into a facing relative to the view, wrapped into 0..7. For example,
      // facing 3 with cameraOffset 7 gives 5, which mirrors to 3 with flip set.
      int dir = facing + (8 - (cameraOffset - 1));
      if (dir > 7) {
         dir -= 8;
      }
      if (dir > 4) {
         dir = 8 - dir;
         flip = true;
      }
      if (player[17] == 46) {
         frame = dir * 8 + 46 + (player[8] >> 1);
      } else if (player[17] == 86) {
         frame = dir * 1 + 86;
         if (dir == 2 || dir == 6) {
            widen = 1;
         }
      } else if (player[17] == 91) {
         frame = dir * 1 + 91;
      } else if (player[17] == 0) {
         frame = dir * 1 + 0;
      } else if (player[17] != 41 && player[17] != 41) {
         if (player[17] == 96) {
            frame = dir + 96 + (player[8] > 2 ? 1 : 0);
            if (player[8] > 12) {
               performAction(player, sideData[index & 1], 0, 0, 3);
            }
         } else if (player[17] == 31) {
            frame = dir * 2 + 31 + (player[8] > 10 ? 0 : 1);
         } else if (player[17] != 5 && player[17] != 13) {
            System.out.println(new StringBuffer().append("pu = ").append(frame).toString());
         } else {
            int base = 5;
            int type = player[17];
            if ((int) cameraAngle != 0 && (int) cameraAngle != 180) {
               base += 4;
               if (type == 5) {
                  base += 0;
               } else {
                  base += 4;
               }
            } else if (type == 5) {
               base += 12;
               flip = true;
            } else {
               base += 12;
               flip = false;
            }
            if (player[10] != 41 && player[10] != 42) {
               if (player[5] > 4 && player[5] < 20) {
                  base++;
               } else if (player[5] < 10) {
                  base += 2;
               }
            } else {
               base += 3;
            }
            frame = base;
         }
      } else {
         frame = dir * 1 + 41;
      }
      flipped = flip;
      if (frame >= 51) {
         sheetIndex = 1;
         frame -= 51;
      } else {
         sheetIndex = 0;
      }
      float width = shadowData[sheetIndex][frame * 6 + 0];
      float height = shadowData[sheetIndex][frame * 6 + 1];
      spriteSize = (int) width;
      spriteH = (int) height;
      float scaledWidth = width * 10.0F / 8.0F;
      float scaledHeight = height * 10.0F / 8.0F;
      if (scaledWidth > (int) scaledWidth + 0.49F) {
         scaledWidth += 1.0F;
      }
      if (scaledHeight > (int) scaledHeight + 0.49F) {
         scaledHeight += 1.0F;
      }
      if (widen == 1) {
         scaledWidth += 2.0F;
      }
      shadowViewport = null;
      if (flip) {
         shadowViewport = new int[]{(int) scaledWidth, (int) scaledHeight, 0, shadowData[sheetIndex][frame * 6 + 2] + shadowData[sheetIndex][frame * 6 + 0] - 1, shadowData[sheetIndex][frame * 6 + 3],
               shadowData[sheetIndex][frame * 6 + 2], shadowData[sheetIndex][frame * 6 + 3] + shadowData[sheetIndex][frame * 6 + 1], 0};
         offsetX = shadowData[sheetIndex][frame * 6 + 0] - shadowData[sheetIndex][frame * 6 + 4] - shadowData[sheetIndex][frame * 6 + 0] / 2;
         offsetY2 = shadowData[sheetIndex][frame * 6 + 5] - shadowData[sheetIndex][frame * 6 + 1] / 2;
      } else {
         shadowViewport = new int[]{(int) scaledWidth, (int) scaledHeight, 0, shadowData[sheetIndex][frame * 6 + 2], shadowData[sheetIndex][frame * 6 + 3],
               shadowData[sheetIndex][frame * 6 + 2] + shadowData[sheetIndex][frame * 6 + 0] - 1, shadowData[sheetIndex][frame * 6 + 3] + shadowData[sheetIndex][frame * 6 + 1], 0};
         offsetX = shadowData[sheetIndex][frame * 6 + 4] - shadowData[sheetIndex][frame * 6 + 0] / 2;
         offsetY2 = shadowData[sheetIndex][frame * 6 + 5] - shadowData[sheetIndex][frame * 6 + 1] / 2;
      }
   }

   // Projects a world point to screen coordinates.
   private static void project(float x, float y, float z, float[] out) {
      float[] view = new float[4];
      Vector3D point = new Vector3D((int) x, (int) y, (int) z);
      new Vector3D();
      Vector3D transformed = combinedTrans.transform(point);
      view[0] = transformed.getX();
      view[1] = transformed.getY();
      view[2] = transformed.getZ();
      view[3] = 0.0F;
      out[0] = view[0] * focal / view[2] + 88.0F;
      out[1] = view[1] * focal / view[2] + 110.0F;
   }

   private static void updateCamera(float x, float y, float z) {
      switch (cameraMode) {
         case 0:
            viewMode = 2;
            cameraAngle = 90.0F;
            height = 55.0F;
            targetPos2[0] = x;
            targetPos2[1] = y;
            targetPos2[2] = 0.0F;
            break;
         case 1:
            viewMode = 2;
            cameraAngle = 0.0F;
            height = 55.0F;
            targetPos2[0] = x;
            targetPos2[1] = y;
            targetPos2[2] = 0.0F;
            break;
         case 2:
            viewMode = 2;
            cameraAngle = 45.0F;
            height = 55.0F;
            targetPos2[0] = x;
            targetPos2[1] = y;
            targetPos2[2] = 0.0F;
            break;
         default:
            break;
      }
      switch (cameraLimitIndex) {
         case 0:
            distance = 450.0F;
            break;
         case 1:
            distance = 600.0F;
            break;
         case 2:
            distance = 900.0F;
            break;
         default:
            break;
      }
      // Only the bits 8192..131072 of matchState take this branch, and only while the controlled
      // home player is strictly inside 96 by 160 field units (6291456 and 10485760 in 16.16).
      if ((matchState == 8192 || matchState == 16384 || matchState == 32768 || matchState == 65536 || matchState == 131072) && side == 0 && cursorUnit >= 0
            && units[0][cursorUnit][0] < 6291456 && units[0][cursorUnit][0] > 0 && units[0][cursorUnit][1] < 10485760 && units[0][cursorUnit][1] > 0) {
         targetPos2[0] = (units[0][cursorUnit][0] / 65536.0F - 48.0F) * 13.541667F;
         targetPos2[1] = (units[0][cursorUnit][1] / 65536.0F - 80.0F) * 12.0F;
         targetPos2[2] = 0.0F;
         cornerBuf[2] = 1;
         cornerBuf[0] = units[0][cursorUnit][0];
         cornerBuf[1] = units[0][cursorUnit][1];
      }
      if (matchState != 2 && matchState != 32768 && matchState != 8192) {
         // 0xc0000 tests bits 262144 and 524288 of matchState.
         if (GameEngine.gameType != 4 && (matchState & 0xc0000) == 0) {
            if (matchState == 16) {
               active = true;
               hintFlag = 5;
               renderReady = false;
            } else {
               active = false;
               followMode = false;
               renderReady = false;
            }
         } else {
            int follow;
            if (GameEngine.gameType != 4) {
               if (side == 0) {
                  follow = 1;
               } else {
                  follow = 0;
               }
            } else {
               follow = 1;
            }
            if (follow == 1) {
               hintFlag = 4;
               if ((matchState & 0xc0000) != 0 && side == 0 || humanPlayers == 2) {
                  renderReady = true;
               } else {
                  renderReady = false;
               }
               active = true;
            } else {
               active = false;
               followMode = false;
               renderReady = false;
            }
         }
      } else {
         switch (matchState) {
            case 2:
               if (hintFlag != 1) {
                  hintFlag = 0;
               }
               break;
            case 8192:
            case 32768:
               if (followMode) {
                  hintFlag = 2;
                  break;
               }
               hintFlag = 3;
               break;
            default:
               break;
         }
         active = true;
         renderReady = false;
      }
      if (active) {
         // 1: preset position is in field units and must be converted
         int scaled = 1;
         switch (hintFlag) {
            case 0:
               targetX = 48.0F;
               targetY = 80.0F;
               pitchGoal = cameraAngle;
               yawGoal = cameraAngle;
               targetYaw = 90.0F;
               break;
            case 1:
               cameraRotation[0] = 0.0F;
               cameraRotation[1] = 920.0F;
               hintFlag = 0;
               targetYaw = 90.0F;
               prevYaw = 1.0F;
               pitchGoal = 90.0F;
               yawGoal = 90.0F;
               cameraLocked = true;
               maxTurnStep = 1.5F;
               smoothing = 20;
               if (lowDetail) {
                  targetDist = 600.0F;
               } else {
                  targetDist = 700.0F;
               }
               prevDistance = 1800.0F;
               break;
            case 2:
               targetX = targetPos2[0];
               targetY = targetPos2[1];
               if (ball[1] < 5242880) {
                  targetYaw = 135.0F;
               } else {
                  targetYaw = 45.0F;
               }
               targetDist = 600.0F;
               scaled = 0;
               break;
            case 3:
               scaled = 0;
               targetX = cameraRotation[0];
               targetY = cameraRotation[1];
               followMode = true;
               targetYaw = cameraAngle;
               if (ball[1] < 5242880) {
                  pitchGoal = 135.0F;
                  yawGoal = 135.0F;
                  cameraLocked = false;
                  break;
               }
               pitchGoal = 45.0F;
               yawGoal = 45.0F;
               cameraLocked = true;
               break;
            case 4:
               targetX = 0.0F;
               if (ball[1] <= 5242880) {
                  if (GameEngine.gameType != 4) {
                     targetY = -920.0F;
                     targetYaw = 179.0F;
                  } else {
                     targetY = 920.0F;
                     targetYaw = 1.0F;
                  }
               } else {
                  targetY = 920.0F;
                  targetYaw = 1.0F;
               }
               targetDist = 470.0F;
               scaled = 0;
               break;
            case 5:
               targetX = 0.0F;
               targetY = 920.0F;
               targetYaw = 0.0F;
               cameraLocked = false;
               targetDist = 600.0F;
               scaled = 0;
               break;
            default:
               break;
         }
         if (scaled == 1) {
            // Multiplying and then dividing by 65536 leaves targetX as it is. Preset 0 gives (48,
            // 80), which maps to (0, 0).
            targetPos2[0] = (targetX * 65536.0F / 65536.0F - 48.0F) * 13.541667F;
            targetPos2[1] = (targetY * 65536.0F / 65536.0F - 80.0F) * 12.0F;
            targetPos2[2] = 0.0F;
         } else {
            targetPos2[0] = targetX;
            targetPos2[1] = targetY;
            targetPos2[2] = 0.0F;
         }
         distance = targetDist;
         cameraAngle = (int) targetYaw;
      } else {
         smoothing = 5;
         targetYaw = cameraAngle;
      }
      if (replayActive) {
         cameraRotation[0] = targetPos2[0];
         cameraRotation[1] = targetPos2[1];
         cameraRotation[2] = targetPos2[2];
         prevDistance = distance;
         replayActive = false;
      }
      // Ease toward the new target and distance
      if (targetPos2[0] != cameraRotation[0]) {
         targetPos2[0] = cameraRotation[0] + (targetPos2[0] - cameraRotation[0]) / smoothing;
      }
      if (targetPos2[1] != cameraRotation[1]) {
         targetPos2[1] = cameraRotation[1] + (targetPos2[1] - cameraRotation[1]) / smoothing;
      }
      if (prevDistance != distance) {
         distance = prevDistance + (distance - prevDistance) / smoothing;
      }
      // Rotate by at most maxTurnStep degrees per update
      if (prevYaw != cameraAngle) {
         float diff = cameraAngle - prevYaw;
         int clockwise = 0;
         if (diff < 0.0F) {
            diff = -diff;
            if (diff > 180.0F) {
               clockwise = 1;
            }
         } else if (diff < 180.0F) {
            clockwise = 1;
         }
         if (diff <= maxTurnStep) {
            int reached = 1;
         } else {
            if (clockwise == 1) {
               cameraAngle = prevYaw + maxTurnStep;
            } else {
               cameraAngle = prevYaw - maxTurnStep;
            }
            if (cameraAngle > 359.0F) {
               cameraAngle -= 360.0F;
            }
         }
      }
      cameraRotation[0] = targetPos2[0];
      cameraRotation[1] = targetPos2[1];
      cameraRotation[2] = targetPos2[2];
      prevDistance = distance;
      prevYaw = cameraAngle;
      if (cameraAngle <= 22.0F) {
         cameraOffset = 1;
      } else if (cameraAngle <= 67.0F) {
         cameraOffset = 0;
      } else if (cameraAngle <= 112.0F) {
         cameraOffset = 7;
      } else if (cameraAngle <= 157.0F) {
         cameraOffset = 6;
      } else if (cameraAngle <= 202.0F) {
         cameraOffset = 5;
      } else if (cameraAngle <= 247.0F) {
         cameraOffset = 4;
      } else if (cameraAngle <= 292.0F) {
         cameraOffset = 3;
      } else if (cameraAngle <= 337.0F) {
         cameraOffset = 2;
      } else {
         cameraOffset = 1;
      }
   }

   private static void rebuildDrawOrder() {
      // Fresh arrays zero every bucket count before the 22 units are added again.
      particles2 = null;
      particles2 = new int[1600][3];
      bucketCounts = null;
      bucketCounts = new int[51];
      effects = null;
      effects = new int[32][3];
      for (int team = 0; team < 2; team++) {
         for (int member = 0; member < 11; member++) {
            // The id is team * 11 + member, so it runs 0..21. The depth key is the player's x
            // coordinate, units[..][0].
            addSortEntry(units[team][member][0], team * 11 + member, 1);
         }
      }
      sortDepthEntries();
   }

   // Puts an entry into its depth bucket of 32 slots.
   private static void addSortEntry(int depth, int id, int kind) {
      int slot = depth / 24576 * 50 * 32 >> 8;
      int bucket = slot - slot % 32;
      if (bucket >= 1600) {
         bucket = 1568;
      } else if (bucket < 0) {
         bucket = 0;
      }
      particles2[bucket + bucketCounts[bucket / 32]][0] = depth;
      particles2[bucket + bucketCounts[bucket / 32]][1] = id;
      particles2[bucket + bucketCounts[bucket / 32]][2] = kind;
      bucketCounts[bucket / 32]++;
   }

   private static void sortDepthEntries() {
      int comparisons = 0;
      int out = 0;
      // Buckets are visited in ascending order, so effects ends up ascending by depth overall.
      // Only columns 1 (id) and 2 (kind) are filled.
      for (int bucket = 0; bucket < 50; bucket++) {
         if (bucketCounts[bucket] != 0) {
            int sorted = 0;
            while (sorted == 0) {
               sorted = 1;
               for (int a = bucket * 32; a < bucket * 32 + bucketCounts[bucket] - 1; a++) {
                  for (int b = a + 1; b < bucket * 32 + bucketCounts[bucket]; b++) {
                     if (particles2[a][0] > particles2[b][0]) {
                        sorted = 0;
                        int depth = particles2[a][0];
                        int id = particles2[a][1];
                        int kind = particles2[a][2];
                        particles2[a][0] = particles2[b][0];
                        particles2[a][1] = particles2[b][1];
                        particles2[a][2] = particles2[b][2];
                        particles2[b][0] = depth;
                        particles2[b][1] = id;
                        particles2[b][2] = kind;
                     }
                     comparisons++;
                  }
               }
            }
            for (int a = bucket * 32; a < bucket * 32 + bucketCounts[bucket]; a++) {
               effects[out][1] = particles2[a][1];
               effects[out][2] = particles2[a][2];
               out++;
            }
         }
      }
   }

   private static void initParticles() {
      stepDelta[0] = -1;
      stepDelta[1] = 4;
      particles = new int[particleCount][3];
      layoutTable = new int[particleRate][2];
      for (int i = 0; i < particleCount; i++) {
         particles[i][0] = randomInRange(0, 264, 264);
         particles[i][1] = randomInRange(0, 220, 220);
      }
      for (int i = 0; i < particleRate; i++) {
         layoutTable[i][0] = stepDelta[0] * i;
         layoutTable[i][1] = stepDelta[1] * i;
      }
   }

   // Draws random values modulo mod until one lies within [min, max].
   public static int randomInRange(int min, int max, int mod) {
      int value = -1;
      int found = 0;
      while (found == 0) {
         value = random.nextInt() % mod;
         if (value >= min && value <= max) {
            found = 1;
         }
      }
      return value;
   }

   // Cycles through the formations and moves both teams toward their spots.
   private static void updateFormation() {
      int[][] homeFormations = {{5439488, 5242880, 5439488, 5242880, 3145728, 4587520, 3473408, 4390912, 3473408, 4784128,
            3801088, 4194304, 3801088, 4980736, 4128768, 4194304, 4128768, 4980736, 3801088, 4587520},
            {5439488, 5242880, 5439488, 5242880, 3145728, 7864320, 3473408, 7667712, 3473408, 8060928, 3801088,
            7471104, 3801088, 8257536, 4128768, 7471104, 4128768, 8257536, 3801088, 7864320},
            {5439488, 5242880, 5439488, 5242880, 3145728, 4587520, 3473408, 4390912, 3473408, 4784128, 3801088,
            4194304, 3801088, 4980736, 4128768, 4194304, 4128768, 4980736, 3801088, 4587520},
            {5439488, 5242880, 5439488, 5242880, 3145728, 4456448, 3145728, 4718592, 3473408, 4980736, 3801088,
            4456448, 3801088, 4718592, 4128768, 4980736, 4456448, 4456448, 4456448, 4718592},
            {5439488, 5242880, 5439488, 5242880, 3145728, 4718592, 3145728, 4456448, 3473408, 4194304, 3801088,
            4456448, 3801088, 4718592, 4128768, 4980736, 4456448, 4718592, 4456448, 4456448},
            {3145728, 5177344, 3538944, 5046272, 3932160, 4915200, 4325376, 4784128, 3932160, 4653056, 4325376,
            4521984, 3932160, 4390912, 3538944, 4259840, 3145728, 4128768, 5439488, 5242880},
            {3145728, 4194304, 3473408, 4194304, 3801088, 4194304, 4128768, 4194304, 3473408, 4456448, 3801088,
            4718592, 3145728, 4980736, 3473408, 4980736, 3801088, 4980736, 4128768, 4980736}};
      int[][] awayFormations = {{3145728, 5505024, 3473408, 5505024, 3801088, 5505024, 4128768, 5505024, 3473408, 5767168,
            3801088, 6029312, 3145728, 6291456, 3473408, 6291456, 3801088, 6291456, 4128768, 6291456},
            {3145728, 2228224, 3473408, 2228224, 3801088, 2228224, 4128768, 2228224, 3473408, 2490368, 3801088,
            2752512, 3145728, 3014656, 3473408, 3014656, 3801088, 3014656, 4128768, 3014656},
            {3145728, 5505024, 3473408, 5505024, 3801088, 5505024, 4128768, 5505024, 3473408, 5767168, 3801088,
            6029312, 3145728, 6291456, 3473408, 6291456, 3801088, 6291456, 4128768, 6291456},
            {3145728, 5505024, 3473408, 5505024, 3801088, 5505024, 4128768, 5505024, 4456448, 5505024, 3145728,
            5767168, 4456448, 5767168, 3473408, 6029312, 4128768, 6029312, 3801088, 6291456},
            {3145728, 5308416, 3538944, 5439488, 3932160, 5570560, 4325376, 5701632, 3932160, 5832704, 4325376,
            5963776, 3932160, 6094848, 3538944, 6225920, 3145728, 6356992, 5439488, 5242880},
            {3801088, 6029312, 3801088, 6291456, 3145728, 5767168, 3145728, 6029312, 3473408, 5505024, 3801088,
            5505024, 4128768, 5505024, 4456448, 5767168, 4456448, 6029312, 4128768, 6029312},
            {5439488, 5242880, 5439488, 5242880, 3145728, 5898240, 3473408, 5701632, 3473408, 6094848, 3801088,
            5505024, 3801088, 6291456, 4128768, 5505024, 4128768, 6291456, 3801088, 5898240}};
      int[][] home = units[0];
      ticksPerLevel--;
      if (ticksPerLevel <= 0) {
         ticksPerLevel = 66;
         animFrame++;
         if (animFrame > 6) {
            animFrame = 0;
         }
      }
      for (int i = 1; i < 11; i++) {
         performAction(home[i], sideData[0], homeFormations[animFrame][(i - 1) * 2 + 0], homeFormations[animFrame][(i - 1) * 2 + 1], 4);
         if (home[i][0] <= homeFormations[animFrame][(i - 1) * 2 + 0] + 49152 && home[i][0] >= homeFormations[animFrame][(i - 1) * 2 + 0] - 49152
               && home[i][1] <= homeFormations[animFrame][(i - 1) * 2 + 1] + 49152 && home[i][1] >= homeFormations[animFrame][(i - 1) * 2 + 1] - 49152) {
            performAction(home[i], sideData[0], homeFormations[animFrame][(i - 1) * 2 + 0], homeFormations[animFrame][(i - 1) * 2 + 1], 20);
         }
      }
      int[][] away = units[1];
      for (int i = 1; i < 11; i++) {
         performAction(away[i], sideData[1], awayFormations[animFrame][(i - 1) * 2 + 0], awayFormations[animFrame][(i - 1) * 2 + 1], 4);
         if (away[i][0] <= awayFormations[animFrame][(i - 1) * 2 + 0] + 49152 && away[i][0] >= awayFormations[animFrame][(i - 1) * 2 + 0] - 49152
               && away[i][1] <= awayFormations[animFrame][(i - 1) * 2 + 1] + 49152
               && away[i][1] >= awayFormations[animFrame][(i - 1) * 2 + 1] - 49152) {
            performAction(away[i], sideData[1], awayFormations[animFrame][(i - 1) * 2 + 0], awayFormations[animFrame][(i - 1) * 2 + 1], 20);
         }
      }
   }
}
