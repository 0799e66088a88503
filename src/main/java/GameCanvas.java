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

class GameCanvas extends Canvas implements Runnable {
    public static MIDlet midlet;
    private static boolean ready;
    private static Thread thread;
    /**
     * Looping over this array gives 0,1,2,1,0,1,… a back-and-forth sequence.
     */
    private static int[] cycleOrder = { 0, 1, 2, 1 };
    private static byte[] keyMap;
    public static int keys;
    private static byte[] keyBuffer;
    public static GameEngine gameState;
    public static int startCount;
    private static String[] soundNames = { "whistle1", "whistle2", "crowd", "greatsave", "foul", "injury" };
    private static String[] musicNames = { "music" };
    public static SoundManager sound;
    public static boolean busy = false;
    public static int progress;
    private static int frameTimer2;
    private static int flags2;
    private static int delayTimer;
    public static int mode;
    public static int nextMode;
    public static int lastState;
    private static int moveSpeed;
    private static int frameLimit;
    public static byte[] resultBytes;
    public static byte randomIndex;
    public static int[] textIds = { 109, 110, 111, 113, 112, 114, 115, 117, 116, 118, 119 };
    public static byte lastByte;
    private static Image[] splashImages;
    private static int loadedCount;
    private static boolean attackQueued;
    private static Image blinkImage;
    private static byte blinkFrame;
    private static byte[] frameBytes;
    public static Image cursorImage;
    public static byte blinkCounter;
    public static Image goalImage;
    public static Image bonusImage;
    private static Image penaltiesImage;
    private static byte[] buffer;
    private static byte[] cacheData;
    private static byte[] penaltiesData;
    private static boolean cursorMode;
    private static int choice = -1;
    private static int moveCount;
    public static int gameMode;
    private static int[] counts;
    private static byte[] actionTable;
    private static byte[] dirTable = { 30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5 };
    private static int[] hudColumns = { 325, 348, 82, 103 };
    private static boolean needRebuild;
    private static int prevRow;
    private static int currentScreen;
    private static int[] boardSize = { 10, 10 };
    private static byte[] digitsCache = new byte[10];
    private static short[] codeTable = { 312, 292, 311, 289, 1293, 42, 1292, 39 };
    private static int[] cameraState;
    private static byte direction;
    private static int lastX;
    private static int lastY;
    private static int facing;
    private static int[][] moveTable;
    public static int[][] teamStats;
    public static int[][][] unitTable;
    private static byte[][] mapLayerA;
    private static byte[][] altTiles;
    private static byte[][] buffers;
    private static int[][] cellIndex;
    private static int[] ordering;
    private static byte[] flags;
    private static int[] bucket;
    private static byte[] headerBytes;
    private static int side;
    private static boolean hasTarget;
    private static byte[] maskBytes;
    private static byte[] tailBytes;
    private static byte[] levelMap;
    public static byte difficulty;
    public static boolean paused;
    private static int[] scratchInts;
    private static int elapsed;
    private static int replayEnd;
    private static int replayStart;
    private static byte pendingByte;
    public static byte[] digits;
    private static int targetSlot;
    private static int currentFrame;
    private static int enemyUnit;
    private static int frontUnit;
    private static boolean attackPending;
    private static boolean canAttack;
    private static int frameIndex;
    public static boolean blinking;
    private static int hoverY;
    private static int bits;
    private static int hoverCell;
    private static int activeMask;
    private static int cooldown;
    private static int lastIndex2;
    private static int pathLen;
    private static int maxDistance;
    private static int stepCount;
    private static int drawCount;
    private static int reloadTimer;
    private static int lastDir;
    private static int cursorUnit;
    private static int pendingCmd;
    private static int bossIndex;
    private static int cellSide;
    private static boolean animating;
    private static boolean hasBomb;
    private static boolean hasShield;
    private static int bonus;
    private static byte[] weightBytes = { 50, 50, 30, 10, 10, 10, 30, 50 };
    private static long seed = -739132197L;
    private static int hintStage;
    private static int tickCount;
    private static int curUnit;
    private static int focusIndex;
    private static int clock;
    private static int elapsedMs;
    public static int tickMillis;
    private static int focus;
    private static int scoreValue;
    private static int gameKind;
    private static int playerIndex;
    private static int frameDelay;
    public static boolean restartPending;
    public static boolean paused2;
    public static int health;
    public static int cooldown2;
    private static boolean attacking;
    private static boolean firedA;
    private static boolean loaded;
    private static boolean grounded;
    private static boolean disabled;
    private static int bannerTimer;
    private static int bestIdx;
    private static int kickCount;
    private static int hopTimer;
    private static boolean initialized;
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
    private static int[] sinTable;
    private static byte[] atanTable;
    /**
     * Indexed by the four direction bits of keyMap. Single and diagonal directions get 0–7
     * clockwise starting at up+right (6→0, right 2→1, 10→2, down 8→3, and so on). No direction,
     * and contradictory pairs such as 3, also give 0.
     */
    private static byte[] dirMap = { 0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0 };
    public static boolean loadFailed = false;
    public static boolean looping = true;
    public static boolean loadPending;
    public static boolean menuFlag = false;
    public static boolean languageFound = true;
    public static int savedLevel;
    public static boolean soundOn = true;
    public static int sceneCount = 0;
    public static int listIndex = 0;
    public static boolean cacheLoaded = false;
    private static int[][] weightTable = { { 0, 1, 1 }, { 0, 1, 1 } };
    private static int viewMode;
    public static int cameraMode;
    public static int cameraLimitIndex;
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
    private static int smoothing = 5;
    private static float prevDistance = 0.0F;
    private static float[][] vertexTable = new float[27][3];
    private static int[][] particles2 = new int[1600][3];
    private static int[] bucketCounts = new int[33];
    private static int[][] effects = new int[32][3];
    private static float fovTangent = 0.0F;
    private static float focal = 0.0F;
    private static float aimScale = 0.0F;
    private static int[] cornerBuf = new int[3];
    private static int[] enemyPos = new int[3];
    private static int[] targetPos = new int[3];
    private static int[] aimPos = new int[4];
    private static Image[][] edgeImages = new Image[3][8];
    private static int[] dirBuf = new int[3];
    private static float[] viewVec = new float[3];
    /**
     * The same direction bit patterns listed clockwise from plain up (4).
     */
    private static int[] dirOrder = { 4, 6, 2, 10, 8, 9, 1, 5 };
    private static int cameraOffset;
    private static boolean hidePointers = false;
    private static boolean flipped;
    public static boolean lowDetail = false;
    public static int animFrame = 0;
    public static int ticksPerLevel = 250;
    public static int[] stepTable = { 4, 4, 2, 2, 2, 2, 2, 8, -123 };
    public static int stepIndex = 0;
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
    public static byte[] formData;
    private static int[] rowOffsets;
    private static int[] colOffsets;

    public GameCanvas(MIDlet app) {
        int idx;
        System.gc();
        System.gc();
        ((Canvas) this).setFullScreenMode(true);
        String demo = app.getAppProperty("DEMO");
        // Case-insensitive, so "ON" also matches. A missing property leaves loadPending false.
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
        teamStats = new int[3][32];
        unitTable = new int[2][11][37];
        initialized = true;
        gameState = new GameEngine(this);
        // Map key codes to direction and action bits
        for (idx = 0; idx < 256; idx++) {
            keyMap[idx] = 0;
        }
        // 48–57 are the codes of keys '0'–'9', 35 is '#' and 42 is '*'. The bits are 4 for key 2,
        // 8 for key 8, 1 for key 4 and 2 for key 6. Keys 1, 3, 7 and 9 combine two of them, for
        // example key 1 is 4|1 = 5. Key 0 maps to nothing.
        keyMap[50] = 4;
        keyMap[56] = 8;
        keyMap[52] = 1;
        keyMap[54] = 2;
        keyMap[53] = 16;
        keyMap[49] = 5;
        keyMap[51] = 6;
        keyMap[55] = 9;
        keyMap[57] = 10;
        fillState = 0;
        keyMap[35] = 16;
        keyMap[42] = 32;
        // Indices 249–255 are the low bytes of the negative codes -7..-1. They reuse the same
        // direction and fire bits, plus 64 and 32.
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
            while (idx < 3) {
                // Slots 0–1 get logo0 and logo1, and at idx 2 slots 2–3 get bg_a and bg_b, which
                // ends the loop. Slot 4 always stays null. A failed load leaves the remaining
                // slots null and construction continues.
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
        // Runs nextRandom exactly (time & 255) times, 0 to 255 calls. The separate
        // java.util.Random field is not affected.
        idx = (int)System.currentTimeMillis() & 255;
        while (true) {
            int n = idx;
            idx = n - 1;
            if (n <= 0) break;
            GameCanvas.nextRandom();
        }
        GameCanvas.setMode(0);
        ready = true;
        forceRefresh = false;
    }

    public synchronized void startThread() {
        // Does nothing while a thread reference exists, so repeated calls never start a second
        // thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Only clears the reference and does not interrupt the running thread. A later startThread
     * then creates a new one.
     */
    public synchronized void stopThread() {
        thread = null;
    }

    // Linear congruential generator
    public static int nextRandom() {
        // The seed is never masked, so it wraps modulo 2^64. The result is bits 16–47 of the
        // state. Because the seed starts fixed, the sequence only varies through the warm-up calls
        // in the constructor.
        seed = 1103515245L * seed + 12345L;
        return (int)(seed >> 16);
    }

    public static byte[] loadBytes(String path, int size) {
        byte[] bytes;
        try {
            InputStream inputStream = ((Object)midlet).getClass().getResourceAsStream(path);
            bytes = new byte[size];
            int offset = 0;
            int remaining = size;
            int read;
            // Stops early at end of stream. The array still has size bytes, and the unread tail
            // stays zero. A missing resource makes getResourceAsStream return null, so the method
            // returns null.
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
            InputStream inputStream = ((Object)midlet).getClass().getResourceAsStream(path);
            // size counts bytes, so an odd final byte is dropped: size 7 yields 3 shorts.
            shorts = new short[size >> 1];
            for (int i = 0; i < size >> 1; i++) {
                int offset = 0;
                int byteIdx = 2;
                // Repeats until both bytes have arrived, since read may return fewer. It uses the
                // shared static keyBuffer, which the constructor must have allocated first.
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
                // Bytes 0x34, 0x12 give 0x1234. Values of 0x8000 and above come out negative.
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
        // The source starts with two little-endian ints: fo, the offset in target, and lo, the
        // length of each chunk. The chunks follow after those 8 bytes.
        int fo = (source[0] & 0xFF) | ((source[1] & 0xFF) << 8) | ((source[2] & 0xFF) << 16) | ((source[3] & 0xFF) << 24);
        int lo = (source[4] & 0xFF) | ((source[5] & 0xFF) << 8) | ((source[6] & 0xFF) << 16) | ((source[7] & 0xFF) << 24);
        // Chunk count2 begins at 8 + lo * count2, so with lo = 100, chunk 2 is read from byte 208.
        // Target is patched in place, and the patch stays for later calls.
        System.arraycopy(source, 8 + lo * count2, target, fo, lo);
        // Only the first index bytes of target are decoded, so fo + lo must not exceed index for
        // the patch to take effect.
        return Image.createImage(target, 0, index);
    }

    /**
     * Fills 64 consecutive atanTable entries from offset, the size of one flag block in
     * atanLookup. Bits are read most significant first from bits1[16] onward, so bytes 16–23 are
     * consumed. Each set bit raises the value by step after the current entry is stored. For
     * example, start 0, step 1 and bits 1,0,1,0 give 0,1,1,2. Stored values are cast to byte and
     * read back with & 0xFF.
     */
    private static void decodeBitRows(byte[] bits1, int start, int offset, int step) {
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
        int idx;
        int i;
        sinTable = new int[256];
        byte[] bits = GameCanvas.loadBytes("/sin.bin", 128);
        int pos = 0;
        for (int quadrant = 0; quadrant < 2; ++quadrant) {
            int dir = 2;
            i = 0;
            int offset = 0;
            // Pass 0 fills entries 0–127 and pass 1 writes the same 128 values negated into
            // 128–255, so a full turn is 256 entries. Within a pass, entries 0–63 take the file's
            // 64 little-endian values in order. Entry 64 is fixed at 65536 (1 << 16) and not read
            // from the file. The offset then walks back, so entry 64+k equals entry 64−k for k =
            // 1..63.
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
        int num = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
        int den = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        if (den == 0) {
            return false;
        }
        // t is the position along the first line in 1/256 steps: 0 is (x1,y1) and 256 is (x2,y2).
        // It is not clamped, so crossings on the lines' extensions also return true. Example:
        // (0,0)-(10,0) against (5,-5)-(5,5) gives num 50, den 100, t 128, and the result is (5,0).
        // The shift needs |num| below 2^23. Parallel or collinear lines return false and leave
        // resultA and resultB unchanged.
        int t = (num << 8) / den;
        GameCanvas.resultA = x1 + (t * (x2 - x1) >> 8);
        GameCanvas.resultB = y1 + (t * (y2 - y1) >> 8);
        return true;
    }

    // Octant-based arctangent lookup
    private static int atanLookup(int i, int j) {
        int flags2;
        flags2 = 0;
        int x = i;
        int y = j;
        if (x < 0) {
            flags2 |= 0x100;
            x = -x;
        }
        if (y < 0) {
            flags2 |= 0x80;
            y = -y;
        }
        // Equal magnitudes skip the ratio and read 512 + (flags >> 6), which is 512, 514, 516 or
        // 518. So atanTable must hold at least 519 entries.
        if (x == y) {
            flags2 = GameCanvas.atanTable[512 + (flags2 >> 6)] & 0xFF;
        } else {
            if (y < x) {
                flags2 |= 0x40;
                int n = x;
                x = y;
                y = n;
            }
            if (y == 0) {
                flags2 = GameCanvas.atanTable[flags2] & 0xFF;
            } else {
                // After the swap x < y, so (x << 6) / y stays in 0..63. Adding the flags 0x100,
                // 0x80 and 0x40 gives an index in 0..511. For example (3,4) reads entry 48, and
                // (-4,3) sets 0x100, swaps to 3/4 and reads 48 + 0x140 = 368. The result is
                // unsigned, 0..255.
                flags2 = GameCanvas.atanTable[(x << 6) / y + flags2] & 0xFF;
            }
        }
        return flags2;
    }

    /**
     * Newton iteration. It stops at the first estimate that does not drop below the previous one
     * and returns that estimate, which can be one above the integer root. For example, 10 runs 5,
     * 3, 3 and gives 3, but 15 runs 8, 4, 3, 4 and gives 4. Zero and negative input give 1, not 0.
     */
    private static int isqrt(int n) {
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
        int leftTeam;
        int rightScore;
        int rightTeam;
        // Mode 9 and cursorMode always put team 0 on the left. Otherwise the player's team goes
        // left, and playerIndex ^ 1 picks the other of teams 0 and 1.
        if (GameCanvas.cursorMode || GameCanvas.mode == 9) {
            leftTeam = 0;
            rightTeam = 1;
        } else {
            leftTeam = GameCanvas.playerIndex;
            rightTeam = GameCanvas.playerIndex ^ 1;
        }
        int leftScore = GameCanvas.teamStats[leftTeam][8];
        rightScore = GameCanvas.teamStats[rightTeam][8];
        // The digits buffer is laid out as follows. 0–2 hold the left team code, 4–5 the left
        // score, 6 the dash, 7–8 the right score and 10–12 the right team code. Unused cells stay
        // as spaces (32).
        for (int i = 0; i < 13; i++) {
            digits[i] = 32;
        }
        for (int i = 0; i < 3; i++) {
            digits[i] = GameEngine.keyTable[leftTeam][i + 1];
            digits[i + 10] = GameEngine.keyTable[rightTeam][i + 1];
        }
        // 48 is '0'. Only two digits fit, so scores must stay in 0–99. A single-digit left score
        // leaves cell 4 as a space.
        GameCanvas.digits[5] = (byte)(leftScore % 10 + 48);
        if (leftScore >= 10) {
            GameCanvas.digits[4] = (byte)(leftScore / 10 + 48);
        }
        GameCanvas.digits[6] = 45;
        int position = 7;
        // In normal mode a one-digit right score sits right after the dash. The two-line layout
        // always puts the units digit at 8 so it lines up under the left score.
        if (rightScore >= 10) {
            GameCanvas.digits[7] = (byte)(rightScore / 10 + 48);
            position = 8;
        } else if (GameCanvas.cursorMode || GameCanvas.mode == 9) {
            position = 8;
        }
        GameCanvas.digits[position] = (byte)(rightScore % 10 + 48);
        GameCanvas.digits[position + 13] = 0;
        if (GameCanvas.cursorMode || GameCanvas.mode == 9) {
            GameEngine.drawText(graphics, digits, 0, 3, 5, y - 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 10, 3, 5, y + GameEngine.fontData[377] + 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 4, 2, 30, y - 3, Graphics.LEFT | Graphics.TOP);
            GameEngine.drawText(graphics, digits, 7, 2, 30, y + GameEngine.fontData[377] + 3, Graphics.LEFT | Graphics.TOP);
            int off = 15;
            // Penalty shoot-out markers: -1 miss, 1 scored, 0 pending
            for (int i2 = 9; i2 >= 0; i2--) {
                // Entry k of digitsCache is drawn at i2 = 9 − k. Entries 2j and 2j+1 share a
                // column, with even entries on the upper row and odd ones 15 pixels lower. Entries
                // 0–1 take the leftmost column and 8–9 the rightmost. The column pitch is
                // penaltiesData[0] plus one pixel.
                byte n = digitsCache[9 - i2];
                if (n == -1) {
                    n = 0;
                } else if (n == 1) {
                    n = 2;
                } else if (n == 0) {
                    n = 1;
                }
                GameCanvas.drawFrame(graphics, GameCanvas.penaltiesImage, GameCanvas.penaltiesData, n, (x + 90 - 2) - ((i2 >> 1) + 1) * (GameCanvas.penaltiesData[0] + 1), (y + 2 + 2) + (((i2 & 1) ^ 1) * off), true);
            }
        } else {
            GameEngine.drawText(graphics, digits, 0, 13, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private static void setupPlayerPose(int[] dst, int team, int teamOffset) {
        dst[0] = team;
        dst[6] = teamOffset;
        dst[4] = 0;
        dst[3] = 0;
        GameCanvas.buildSideFrames(dst, mapLayerA, altTiles);
        // digits is a shared scratch buffer that drawScoreBoard also overwrites. Each of the 11
        // units copies its value into slot 15 straight away.
        GameCanvas.fillForm(dst[1], digits);
        for (int i = 0; i < 11; i++) {
            if (unitTable[team][i][32] == 3) {
                performAction(unitTable[team][i], teamStats[team], 0, 0, 45);
            } else {
                resetState(unitTable[team][i], dst, i);
            }
            GameCanvas.unitTable[team][i][15] = GameCanvas.digits[i];
        }
    }

    /**
     * Refreshes only slot 15 of each unit. dst[0] and dst[6] must already be set, for example by
     * setupPlayerPose.
     */
    private static void updatePlayerPose(int[] dst, int team) {
        GameCanvas.buildSideFrames(dst, mapLayerA, altTiles);
        GameCanvas.fillForm(dst[1], digits);
        for (int i = 0; i < 11; i++) {
            GameCanvas.unitTable[team][i][15] = GameCanvas.digits[i];
        }
    }

    static {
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
        // Colours are 0xRRGGBB written in decimal, for example 15856373 is 0xF1F2F5. Both this
        // array and paletteGroups hold 65 entries.
        paletteRgb = new int[] { 0, 15856373, 1315607, 15790285, 15790208, 15920957, 15789888, 15851318, 15385923, 13412399, 15839278, 15782537, 15968593, 14581563, 14904367, 12930071, 14503488, 12859689, 9836332, 15612977, 14428714, 12393527, 11868983, 14299464, 11545667, 9835048, 10229582, 15133421, 16700892, 16626108, 16017543, 12148888, 7619979, 6702216, 14207941, 12889234, 12884368, 11044210, 11095639, 10502218, 9910593, 10414789, 6339716, 104873, 3837832, 34454, 9540412, 3846184, 4620345, 3372885, 14410746, 10529456, 10529456, 11325950, 4873310, 8552585, 1315607, 11325950, 11325950, 1668548, 3955897, 5588138, 3359914, 2245785, 2244761 };
        paletteGroups = new int[] { 0, 4, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 4, 8, 8, 8, 0, 0, 0, 1, 1, 2, 2, 2, 8, 1, 1, 1, 4, 4, 4, 9, 4, 4, 3, 9, 9, 2, 2, 2, 2, 2, 2 };
        colorWeights = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        indices = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        rowOffsets = new int[] { 0, 0, 0, 0 };
        colOffsets = new int[] { 0, 0, 0, 0, 0 };
    }
}
