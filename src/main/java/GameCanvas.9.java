import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class GameCanvas extends Canvas implements Runnable {

    public static GameEngine gameState;

    public static SoundManager sound;

    public static int progress;

    private static boolean attackQueued;
    private static Image blinkImage;

    private static byte[] frameBytes;

    public static Image cursorImage;
    public static Image goalImage;
    public static Image bonusImage;
    private static Image penaltiesImage;

    private static byte[] buffer;
    private static byte[] cacheData;
    private static byte[] penaltiesData;
    private static int[] counts;
    private static byte[] actionTable;

    private static byte[] dirTable = {30,0,5,30,2,4,31,1,4,31,3,5};

    private static byte[] randBuf = new byte[10];

    private static int[] cameraState;

    private static int[][] bodies;

    private static byte[][] mapLayerA;
    private static byte[][] altTiles;

    private static byte[][] buffers;
    private static int[][] cellIndex;
    private static int[] ordering;

    private static byte[] flags;
    private static int[] bucket;
    private static byte[] angleCount;
    private static byte[] maskX;
    private static byte[] colBias;

    private static byte[] levelMap;


    public static byte difficulty;

    public static boolean paused;

    private static int[] scratch;

    private static int lastTarget;

    public static int health;

    public static int cooldown2;

    private static boolean firedA;

    private static boolean attacking;

    private static boolean loaded;

    private static boolean grounded;

    private static Image hudTop;
    private static Image barImage;
    private static Image buttonImage;
    private static Image hudImage;
    private static Image fillImage;
    private static byte[] hudData;

    public static boolean barFull=false;

    private static int[] sinTable;
    private static byte[] atanTable;

    public static int savedLevel;

    public static boolean cacheLoaded=false;

    private static  int[][] weightTable={{0, 1, 1}, {0, 1, 1}};

    private static  float cameraAngle;

    public static int animFrame=0;

    private static int lastSide=-1;

    public static byte[] formData;

    private static int[] rowOffsets = {0, 0, 0, 0};

    private static int[] colOffsets = {0, 0, 0, 0, 0};


    // Runs one step of the staged loading; returns true once the last step is done.
    private static boolean loadStage(boolean isFullMatch, int pipelineStage) {
        System.gc();
        try {
            switch (pipelineStage) {
                case 0:
                    if (gameState.fontImages != null) {
                        gameState.fontImages[0] = null;
                        gameState.fontImages[1] = null;
                        gameState.fontImages[2] = null;
                        gameState.fontImages[3] = null;
                        gameState.fontImages = null;
                    }
                    gameState.fontData = null;
                    System.gc();
                    break;
                case 1:
                    if (lastSide != difficulty && isFullMatch)
                        reloadPitchTexture(difficulty);
                    break;
                case 2:
                    int frameA = 1;
                    int frameB = 7;
                    // frameA-1 and frameB-1 are read as well, so both indices must stay at least
                    // 1. When the two entries share a slotTeams value, frameB moves to 5 and then
                    // frameA to 3.
                    if (slotTeams[frameBytes[frameA]] == slotTeams[frameBytes[frameB]])
                        frameB = 5;
                    if (slotTeams[frameBytes[frameA]] == slotTeams[frameBytes[frameB]])
                        frameB = 5;
                    if (slotTeams[frameBytes[frameA]] == slotTeams[frameBytes[frameB]])
                        frameA = 3;
                    if (isFullMatch)
                        buildSprites(slotPositions[frameBytes[frameA]], slotPositions[frameBytes[frameA - 1]],
                                slotPositions[frameBytes[frameB]], slotPositions[frameBytes[frameB - 1]]);
                    break;
                case 3:
                    // A negative difficulty would index localeSuffixes out of range and throw,
                    // leaving the stage to run again.
                    if (gameState.difficulty < 0) gameState.difficulty = 0;
                    goalImage = Image.createImage("/goal" + gameState.localeSuffixes[gameState.difficulty] + ".png");
                    if (gameState.difficulty < 0) gameState.difficulty = 0;
                    bonusImage = Image.createImage("/winner" + gameState.localeSuffixes[gameState.difficulty] + ".png");
                    cursorImage = Image.createImage("/replay.png");
                    break;
                case 4:
                    actionTable = loadBytes("/pstate.bin",47*4);

                    hudImage = Image.createImage("/hud.png");
                    hudData=loadBytes("/hud.bin",12*4);
                    fillImage = Image.createImage("/hud_bar.png");
                    // hudData must be loaded before these images are created. Each mutable image
                    // takes its size from a byte pair: for example, hudTop is the byte at 24 times
                    // 18 wide and the byte at 25 high.
                    hudTop=Image.createImage(hudData[24]*18,hudData[25]);
                    drawTopRow(hudTop.getGraphics());
                    barImage=Image.createImage(hudData[12*3]*11,hudData[36+1]);
                    drawIconRow(barImage.getGraphics());
                    buttonImage=Image.createImage(hudData[4]*24,hudData[5]);
                    drawBottomRow(buttonImage.getGraphics());
                    break;
                case 5:
                    loadSinTable();
                    // The table holds 512 bytes decoded from eight row pairs of 64 bytes each,
                    // followed by the 8 bytes copied from offset 24 of the file.
                    atanTable = new byte[512+8];
                    byte[] tmp=loadBytes("/atan.bin",8*4);
                    System.arraycopy(tmp,6*4,atanTable,512,8);
                    int ats=0;
                    int atds=0;
                    while(ats<8*2){
                        decodeBitRows(tmp,tmp[ats],atds,tmp[ats+1]);
                        ats+=2;
                        atds+=64;
                    }
                    tmp=null;
                    System.gc();
                    levelMap = new byte[9 * 8];
                    // Only the first 63 of the 72 entries are set to -1; the last 9 stay 0.
                    for (int b_idx = 0; b_idx < 9 * 7; b_idx++) {
                        levelMap[b_idx] = -1;
                    }

                    break;
                case 6:
                    if (isFullMatch){
                        penaltiesImage = Image.createImage("/penalties.png");
                        penaltiesData=loadBytes("/penalties.bin",3*4);
                    }
                    if (isFullMatch) {
                        mapLayerA = new byte[24][44];
                        altTiles = new byte[32][44];
                        buffers = new byte[2][384];
                        cellIndex = new int[2][11];
                        scratch = new int[8000];
                        cameraState = new int[19];
                        maskX = new byte[24];
                        colBias = new byte[32];
                        counts = new int[2];
                        bodies = new int[2][];
                        ordering = new int[11];
                        flags = new byte[8];
                        bucket = new int[11];
                        angleCount = new byte[32];
                    }
                    // These fills run on every call, but the arrays above are allocated only when
                    // isFullMatch is true, so otherwise maskX and colBias must already exist. A
                    // NullPointerException here is caught and the stage runs again.
                    for (int i = 0; i < 24; i++) {
                        if (i < 2) {
                            maskX[i] = (byte) 0xe0;
                        } else if (i > 21) {
                            maskX[i] = (byte) 0xe;
                        } else {
                            maskX[i] = (byte) 0;
                        }
                    }
                    for (int i = 0; i < 32; i++) {
                        if (i < 4) {
                            colBias[i] = (byte) 56;
                        } else if (i > 27) {
                            // 131 does not fit a signed byte and is stored as -125.
                            colBias[i] = (byte) 131;
                        } else {
                            colBias[i] = (byte) 0;
                        }
                    }
                    break;
                case 7:
                    // Both counters restart at 7.
                    health = 5 + 2;
                    attacking = false;
                    loaded = false;
                    firedA = false;
                    cooldown2 = 5 + 2;
                    grounded = false;
                    blinkImage = Image.createImage("/injury.png");
                    break;
                case 8:
                    barFull = true;
                    sound.stop2();
                    progress = 0;
                    attackQueued = false;
                    gameState.fontData = null;
                    gameState.fontData = loadBytes("/font.bin", 211*4);
                    // Only slot 0 of the four font images is given an image here; stage 0 clears
                    // all four on the next load.
                    gameState.fontImages = new Image[4];
                    gameState.fontImages[0] = null;
                    gameState.fontImages[1] = null;
                    gameState.fontImages[2] = null;
                    gameState.fontImages[0] = Image.createImage("/font.png");
                    gameState.fontVariant = 0;
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("caught exception at line 12554   " + e);
            return false;
        }
        // Only a stage that ends without an exception advances progress, so a failed stage runs
        // again on the next call. Stage 8 returns before this line and sets progress back to 0
        // itself.
        progress++;
        return false;
    }


    public static void releaseAssets(boolean freeAll) {
        // barFull is cleared only while progress is 0, which holds before stage 0 has run and
        // again after stage 8 has finished.
        if (progress == 0)
            barFull = false;
        cursorImage = null;
        goalImage = null;
        blinkImage = null;
        bonusImage = null;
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
        // The arrays that stage 6 allocates for a full match are freed only when freeAll is set.
        if (freeAll) {
            cacheData = null;
            penaltiesImage = null;
            penaltiesData = null;
            mapLayerA = (byte[][]) null;
            altTiles = (byte[][]) null;
            buffers = (byte[][]) null;
            cellIndex = (int[][]) null;
            scratch = null;
            cameraState = null;
            colBias = null;
            maskX = null;
            counts = null;
            if (bodies != null)
                bodies[1] = bodies[0] = null;
            bodies = (int[][]) null;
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

    /**
     * formData holds 5 lines of 11 bytes per formation: a count, then up to five pairs of a
     * 1-based player number and a value, so 385 bytes hold 7 formations. Each pair writes
     * output[player-1]. output[0] is preset to 0 and is overwritten only if a pair names player 1.
     */
    public static void fillForm(int formIndex,byte[] output){
        int entryCount = formIndex*5;
        int ofs;
        output[0]=0;
        for(int i=0;i<5;i++) {
            ofs=(entryCount+i)*11;
            byte baseCount=formData[ofs+0];
            for(int j=0;j<baseCount;j++) {
                output[formData[ofs+1+j*2]-1]=(byte)(formData[ofs+2+j*2]);
            }
        }
    }

    // Fills the per-frame lateral and depth position tables of one formation.
    private static void buildFrameTables(byte[][] spriteSheetA, byte[][] spriteSheetB, int side, int formationType, int xFlip, int widthClass, int depthOffset) {
        int[][] lateral = new int[3][11];
        int[][] depth = new int[4][11];
        int spacing;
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

        // Formation type 4 widens the lateral spacing by 2 and type 5 narrows it by 2.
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

        // Lines wider than four players shift rows 0 and 2 by 2, narrower lines by 4, and lines of
        // exactly four by 3.
        int shift;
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

        // Rows must run in ascending order because colOffsets carries over between rows. Row 2
        // keeps colOffsets[4] = -9 from row 1, and row 3 keeps entries 2 to 4 from row 2.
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

            // Keeper depth runs from 29*160/32 = 145 on row 0 to 160 on row 3. widthClass 1
            // mirrors this to 15 down to 0.
            int keeperPos = (32 - (3 - row)) * 160 / 32;
            if (widthClass == 1) {
                keeperPos = 160 - keeperPos;
            }

            depth[row][0] = keeperPos;

            for(int line = 0; line < 5; ++line) {
                int ofs = (side * 5 + line) * 11;

                byte count = (byte)formData[ofs + 0];

                for(int j = 0; j < count; ++j) {
                    int pos = rowOffsets[row] + colOffsets[line];
                    if (xFlip == 1) {
                        byte role = (byte)formData[ofs + 2 + j * 2];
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

                    if (formationType < 2) {
                        // Minus binds tighter than shift, so this is (formationType-1)*2. Type 0
                        // raises pos by 2 and type 1 leaves it unchanged.
                        pos -= formationType - 1 << 1;
                    }

                    // Clamping to 4..29 keeps the scaled depth within 20..145.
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

                    depth[row][(byte)formData[ofs + 1 + j * 2] - 1] = scaled;
                }
            }
        }

        for(int row = 0; row < 3; ++row) {
            // The keeper's lateral position is the center, 12*96/24 = 48.
            int center = 12 * 96 / 24;
            lateral[row][0] = center;

            for(int line = 0; line < 5; ++line) {
                int ofs = (side * 5 + line) * 11;

                byte count = (byte)formData[ofs + 0];

                for(int j = 0; j < count; ++j) {
                    int slot;
                    if (widthClass == 0) {
                        slot = count - 1 - j;
                    } else {
                        slot = j;
                    }

                    int pos;
                    // This centers the line on 12. With spacing 8, four players get 0, 8, 16 and
                    // 24, which are clamped below to 1 and 22 at the ends; three players get 4, 12
                    // and 20. Scaled by 96/24, the results fall in 4..88.
                    if ((count & 1) == 0) {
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
                    lateral[row][(byte)formData[ofs + 1 + j * 2] - 1] = scaled;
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

            for(int n = 0; n < 4; ++n) {
                spriteSheetA[rowA][column] = (byte)lateral[0][player];
                spriteSheetB[rowB][column] = (byte)depth[0][player];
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
                        spriteSheetA[rowA][column] = (byte)(from * (8 - step) + to * step >> 3);
                        ++rowA;
                    }

                    // This is a linear blend in eighths. For example, 16 to 48 at step 4 gives
                    // (16*4+48*4)>>3 = 32. Depth values above 127, such as 160, are stored as
                    // negative bytes.
                    spriteSheetB[rowB][column] = (byte)(depth[seg][player] * (8 - step) + depth[seg + 1][player] * step >> 3);
                    rowB += stepB;
                }
            }

            for(seg = 0; seg < 4; ++seg) {
                spriteSheetA[rowA][column] = (byte)lateral[2][player];
                spriteSheetB[rowB][column] = (byte)depth[3][player];
                ++rowA;
                rowB += stepB;
            }

            ++player;
        }

    }

    private static void buildSideFrames(int[] side, byte[][] spriteSheetA, byte[][] spriteSheetB) {
        if (side[0] == 0) {
            // Each side fills two of the four interleaved column offsets, one with xFlip 1 and one
            // with xFlip 0. Side 0 uses offsets 0 and 2; the other side uses 3 and 1.
            buildFrameTables(spriteSheetA, spriteSheetB, side[1], side[2], 1, side[6], 0);
            buildFrameTables(spriteSheetA, spriteSheetB, side[1], side[2], 0, side[6], 2);
        } else {
            buildFrameTables(spriteSheetA, spriteSheetB, side[1], side[2], 1, side[6], 3);
            buildFrameTables(spriteSheetA, spriteSheetB, side[1], side[2], 0, side[6], 1);
        }

    }

    private static void placeLineupA(int[] side) {
        for(int player = 0; player < 11; ++player) {
            int y = 82;
            int x = -10 - player * (8);
            if (side[6] == 1) {
                y = 160 - y;
            }

            // Coordinates are stored in 16.16 fixed point from side[9] on, two ints per player, so
            // side needs 31 entries. Player 10 stands at x -90.
            side[9 + player * 2 + 0] = x << 16;
            side[9 + player * 2 + 1] = y << 16;
        }

    }

    private static void placeLineupB(int[] side) {
        for(int player = 0; player < 11; ++player) {
            int y = 83;
            int x = 13;
            // side[6] == 1 mirrors depth about 80, so 83 becomes 77.
            if (side[6] == 1) {
                y = 160 - y;
            }

            side[9 + player * 2 + 0] = x << 16;
            side[9 + player * 2 + 1] = y << 16;
        }

    }

    private static void loadBestLevel() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("DEMO", true);
            if (rs != null) {
                if (rs.getNumRecords() > 0) {
                    RecordEnumeration re = rs.enumerateRecords(null, null, false);
                    ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
                    DataInputStream dis = new DataInputStream(bais);
                    savedLevel = dis.readInt();
                    // Values above 5 read from the store are capped at 5. On any failure,
                    // savedLevel keeps its previous value.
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
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // savedLevel itself is incremented, capped at 5, before the write, so the in-memory
            // value rises even if storing fails.
            if ( savedLevel < 5 )
                dos.writeInt(++savedLevel);
            else 
                dos.writeInt(savedLevel);
            dos.close();
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore("DEMO", true);
            // Overwriting the first record when one exists keeps the store at a single record,
            // which loadBestLevel reads.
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
        int placed = 0;
        int formBase = side[1] * 5;

        for(int line = 0; line < 5; ++line) {
            int ofs = (formBase + line) * 11;
            byte count = (byte)formData[ofs + 0];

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
                // Normal line placement applies unless mirror is set and the player index is 9 or
                // 10.
                if (player != 9 && player != 10 || !mirror) {
                    if ((count & 1) == 0) {
                        x = 48 + spacing / 2 - count / 2 * spacing + slot * spacing;
                    } else {
                        x = 48 - (count - 1) / 2 * spacing + slot * spacing;
                    }

                    // The front line of the side not taking the kick-off is pushed out to x 16 or
                    // 80.
                    if (line == 4 && side[0] != teamIndex) {
                        if (x > 48) {
                            x = 80;
                        } else {
                            x = 16;
                        }
                    }

                    y = 135 - line * 12;
                    if (!xFlipped) {
                        // This adds jitter of -4 to +3 on each axis, with y capped at 134.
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

}
