import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: unit movement, target selection, steering and sprite helpers used during a match.
class GameCanvas extends Canvas implements Runnable {

    // === STATE FIELDS ===
    public static int keys;
    public static GameEngine gameState;
    public static SoundManager sound;
    private static int frameTimer2;
    private static int flags2;
    private static int moveSpeed;
    private static int frameIndex2;
    private static int hitCount;
    private static boolean cursorMode;
    private static int choice = -1;
    private static int target;
    private static int elapsed2;
    private static byte direction;
    private static int side;
    private static boolean hasTarget;
    private static int activeMask;
    private static int cooldown;
    private static int lastIndex2;
    private static int gameMode;
    private static int reloadTimer;
    private static int lastDir;
    private static int cursorUnit;
    private static int bossIndex;
    private static int cellSide;
    private static int lastTarget;
    private static int curUnit;
    private static boolean disabled;
    private static int bestIdx;
    private static int flashTicks;
    public static boolean cacheLoaded = false;
    private static int bias;
    private static int selectMode;
    private static int candidates;

    // === TABLE FIELDS ===
    private static int[] cameraState;
    private static int[][] bodies;
    public static int[][] unitStats;
    public static int[][][] units;
    private static int[] scratch;
    private static int[] sinTable;
    private static int[][] effects = new int[32][3];
    /**
     * Key masks listed so that dirMap turns them into directions 7, 0, 1 ... 6 in turn, so moving
     * bias places along this array rotates a pressed direction by bias eighths.
     */
    private static int[] dirOrder = { 4, 6, 2, 10, 8, 9, 1, 5 };
    private static int[] candidateDist = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private static int[] indices = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    // === BYTE DATA ===
    private static byte[] dirTable = { 30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5 };
    private static byte[] randBuf = new byte[10];
    private static byte[] dirMap = { 0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0 };

    /**
     * Places the camera state at a preset position for the given mode and switches the acting side.
     * Mode 1 only swaps sides; other modes move to a fixed spot on the side chosen by the mode and
     * unit 0's orientation. In cursor mode the state is only flagged for a restart.
     */
    private static void updateMode(int mode) {
        cameraState[5] = cameraState[4] = cameraState[3] = 0;
        // Outside cursor mode, restores indices 0..2 from the copy kept in 6..8.
        if (!cursorMode) System.arraycopy(cameraState, 6, cameraState, 0, 3);
        final int prevSide = side;
        if (mode == 1) {
            if (cursorMode) { choice = -1; frameTimer2 = 18; flags2 = 2048; return; }
            side = prevSide ^ 1;
            applyCommand(unitStats[0], 7, false);
            applyCommand(unitStats[1], 7, false);
            flags2 = 16384;
            // Caps index 2 at 3.0 (196608) when the saved value exceeds it.
            if (cameraState[8] > 196608) cameraState[2] = 196608;
            return;
        }
        final int enemyMode = mode == 2 ? 1 : 0;
        final int newSide = enemyMode ^ unitStats[0][6];
        side = newSide;

        int posX;
        int posY;
        int zoomX;
        int zoomY;
        if (newSide == prevSide) {
            sound.playSound(0, false);
            side = newSide ^ 1;
            // Left edge 0 or right edge 95, depending on which half of the 96-pixel field the
            // camera is in.
            posX = ((cameraState[0] >> 16) - 48 < 0) ? 0 : 95;
            posY = 159;
            zoomX = 12;
            zoomY = 28;
        } else {
            posX = 48; posY = 153;
            zoomX = 12; zoomY = 16;
        }

        // Mirrors for the other end: y 153 becomes 7, and zoom 28 becomes 4.
        if (mode == 2) { posY = 160 - posY; zoomY = 32 - zoomY; }
        if (cursorMode) { choice = -1; frameTimer2 = 18; flags2 = 2048; return; }
        cameraState[0] = posX << 16; cameraState[1] = posY << 16; cameraState[2] = 0;
        cameraState[9] = zoomX; cameraState[10] = zoomY;
        // Counts into scores[6] or scores[7], for the side that did not act twice in a row.
        if (newSide == prevSide) { gameState.scores[6 + (newSide ^ 1)]++; applyCommand(unitStats[0], 9, false); applyCommand(unitStats[1], 9, false); flags2 = 65536; }
        else { applyCommand(unitStats[0], 8, false); applyCommand(unitStats[1], 8, false); flags2 = 32768; }
    }

    /**
     * Places four of the team's marker sprites on a line between the directions to two fixed points
     * (x 41 and 55 on the team's goal line), when the camera position is close enough to both.
     */
    private static void drawPath(int team) {
        int nearX; int farX;
        if (cameraState[0] < 3145728) { nearX = 41; farX = 55; }
        else { nearX = 55; farX = 41; }
        int distY;
        if (unitStats[team][6] == 0) distY = 160 - (cameraState[1] >> 16);
        else distY = cameraState[1] >> 16;

        int nearDx = nearX - (cameraState[0] >> 16);
        int farDx = farX - (cameraState[0] >> 16);
        int nearSq = nearDx * nearDx + distY * distY;
        int farSq = farDx * farDx + distY * distY;
        // 4096 is 64 squared, so both points must be within 64 pixels, and more than 10 pixels
        // from the goal line.
        if (distY <= 10 || nearSq >= 4096 || farSq >= 4096) return;

        final int nearLen = isqrt(nearSq);
        final int farLen = isqrt(farSq);

        if (nearLen <= 0 || farLen <= 0) return;
        if (unitStats[team][6] == 1) distY = -distY;

        // Unit vectors of length about 10. Example: dx -7, distY 30 gives a length of 30, so the
        // vector is (-2, 10).
        final int nearUnitX = nearDx * 10 / nearLen; final int nearUnitY = distY * 10 / nearLen;
        final int farUnitX = farDx * 10 / farLen; final int farUnitY = distY * 10 / farLen;
        int spanX = farUnitX - nearUnitX; int spanY = farUnitY - nearUnitY;
        final int spanLen = isqrt(spanX * spanX + spanY * spanY);
        if (spanLen <= 0) return;

        // A step of 3 pixels along the span in 16.16 fixed point, so the four markers sit 3 pixels
        // apart.
        final int stepX = (spanX * 3 << 16) / spanLen;
        final int stepY = (spanY * 3 << 16) / spanLen;
        int markerX = (nearUnitX << 16) + cameraState[0];
        int markerY = (nearUnitY << 16) + cameraState[1];

        for (int i = 0; i < 4; i++) {
            performAction(units[team][i + 7], unitStats[team], markerX, markerY, 32);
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
            // Keeps y at least 30 pixels (1966080) in the top half and at most 130 pixels
            // (8519680) in the bottom half.
            if (cameraState[1] >> 16 < 80) { if (ty < 1966080) ty = 1966080; }
            else { if (ty > 8519680) ty = 8519680; }
        } else {
            if (cameraState[0] >> 16 > 48) step = -step;
            if (cameraState[1] >> 16 > 80) step = -step;
        }

        // The subtraction binds before >> 16, so these are pixel offsets. 576 is 24 squared.
        if ((tx - cameraState[0] >> 16) * (tx - cameraState[0] >> 16) + (ty - cameraState[1] >> 16) * (ty - cameraState[1] >> 16) < 576) {
            int angle = atanLookup(tx - cameraState[0] >> 16, ty - cameraState[1] >> 16);
            // Each pass turns a quarter turn (64 of 256) until the point on the 24-pixel circle
            // lies inside x 4..96, y 8..160 pixels.
            do {
                tx = sinTable[angle] * 24 + cameraState[0];
                ty = sinTable[angle + 64 & 255] * 24 + cameraState[1];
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
    private static void startMove(int mode, int[] unit, int[] other) {
        resetFlags();
        // Counts into scores[8] or scores[9], for the opposite side.
        gameState.scores[8 + (mode ^ 1)]++;
        // Must run before side is reassigned, since it releases bodies[side].
        finishMove();
        side = mode;

        int offsetX = (cameraState[0] >> 16) - 48; int posY = cameraState[1] >> 16;
        if (unitStats[mode][6] == 1) posY = 160 - posY;
        sound.playSound(0, false);
        cameraState[2] = cameraState[3] = cameraState[4] = cameraState[5] = 0;

        int flags; int command;
        if (posY <= 28 && offsetX >= -32 && offsetX <= 32) {
            frameTimer2 = 18;
            cameraState[0] = 3080192;
            // 18 or 142 pixels in 16.16 fixed point, depending on the side's orientation. The x
            // value is 47 pixels.
            cameraState[1] = unitStats[mode][6] == 0 ? 1179648 : 9306112;
            cameraState[6] = cameraState[0];
            cameraState[7] = cameraState[1];
            target = elapsed2 = 0; cameraState[2] = 0;
            flags = 1024; command = 12;
        } else { flags = 131072; command = 11; }

        final int roll = nextRandom() & 255;
        final int unitIndex = unit[12];
        // Starts the special sequence about 200 times in 256. The counter in unit[32] skips 3 and
        // goes to 4, the value other code treats as out.
        if (roll < 200 && (unitIndex < 9 || unit[32] == 0)) {
            frameTimer2 = 36; hitCount = 0;
            cameraState[6] = cameraState[0]; cameraState[7] = cameraState[1];
            lastTarget = unit[33]; unit[32]++;
            if (unit[32] == 3) unit[32] = 4;
            // Keeps the flags and command that apply once the sequence ends.
            moveSpeed = flags; frameIndex2 = command;
            if (unit[32] == 4 || unit[32] == 2) { bossIndex = unit[12]; cellSide = mode ^ 1; flags = 512; command = 13; }
            else { flags = 256; command = 4; }
        }
        flags2 = flags;
        // Maps pixel x (0..96) to 0..24, e.g. x 48 gives 48*192/96 = 96, then 96 >> 3 = 12, the
        // same value as the fixed presets.
        cameraState[9] = (cameraState[0] >> 16) * 192 / 96 >> 3;
        // Maps pixel y (0..160) to 0..32, e.g. y 80 gives (80 << 8) / 160 = 128, then 128 >> 3 =
        // 16.
        cameraState[10] = (cameraState[1] >> 16 << 8) / 160 >> 3;
        applyCommand(unitStats[0], command, false);
        applyCommand(unitStats[1], command, false);
    }

    /**
     * Turns the camera velocity relative to the direction towards the given unit, keeping its
     * speed, and adds a fixed vertical bump.
     */
    public static void updateVelocity(int[] unit) {
        final int velX = cameraState[3] >> 8; final int velY = cameraState[4] >> 8;
        final int velAngle = atanLookup(velX, velY);
        final int velSin = sinTable[velAngle & 255];
        final int velCos = sinTable[velAngle + 64 & 255];

        // Both velocity parts are shifted down twice, so the speed is whole pixels and slow motion
        // rounds to 0.
        final int speed = isqrt((velX >> 8) * (velX >> 8) + (velY >> 8) * (velY >> 8));
        final int dx = unit[0] - cameraState[0] >> 8; final int dy = unit[1] - cameraState[1] >> 8;
        final int toAngle = atanLookup(dx, dy);
        final int toSin = sinTable[toAngle];
        final int toCos = sinTable[toAngle + 64 & 255];

        final int dotX = (toSin >> 4) * (velSin >> 4) >> 8;
        final int dotY = (toCos >> 4) * (velCos >> 4) >> 8;
        final int newX = (dotX + dotY >> 7) * (toSin >> 8) - velSin;
        final int newY = dy * (toCos >> 8) - velCos;

        cameraState[3] = newX * speed; cameraState[4] = newY * speed;
        // Adds 1.0 in 16.16 fixed point.
        cameraState[5] += 65536;
    }

    /**
     * Decides whether the unit takes hold of the camera object. Returns true when the caller should
     * stop here (the unit is out, the object bounced off or was deflected), false once the unit
     * holds it.
     */
    private static boolean decideMove(int[] unit, int mode) {
        if (unit[32] == 4) return true;
        if (unit[12] == 0) {
            // A bounce sets cameraState[14], so unit 0's next contact only clears it and still
            // refuses the hold.
            if (cameraState[14] == 1) { cameraState[14] = 0; return true; }
            int velX = cameraState[3] >> 8; int velY = cameraState[4] >> 8;
            // About 17 chances in 256 (values 0..16) that the object bounces off.
            if ((nextRandom() >> 8 & 255) <= 16) { cameraState[14] = 1; return true; }

            final int roll = (nextRandom() & 255);
            if (roll < 210 && velX * velX + velY * velY > 200000) {
                side = mode; direction = 0;
                int reaction = nextRandom() & 3; cameraState[14] = 1;
                switch (reaction) {
                case 0: case 1: updateVelocity(unit); break;
                case 2: cameraState[3] = -cameraState[3]; cameraState[4] = -cameraState[4]; break;
                case 3: cameraState[14] = 0; break;
                }
                cameraState[5] += 4096;
                if (cameraState[14] == 1) return true;
            }
        } else {
            cameraState[14] = 0;
            if (unit[22] > 0 && unit[10] != 7) return true;
        }
        if (mode == 1) { int gapY = units[0][0][1] - unit[1] >> 8; if (gapY * gapY >> 16 < 20) unit[2] = 128; }
        // Only a non-zero unit with unit[2] set steers away when index 2 exceeds 1.5 (98304).
        final int steer = unit[12] != 0 && unit[2] != 0 && cameraState[2] > 98304 ? 1 : 0;
        cameraState[14] = 0;
        lastTarget = unit[33];
        direction = (byte) (curUnit = unit[12]);
        lastIndex2 = -1;
        cameraState[11] = 1; cameraState[12] = cameraState[3] = cameraState[4] = cameraState[5] = 0;
        // This unit becomes the holder that finishMove later releases.
        side = mode; unit[14] = 1; bodies[mode] = unit;
        resetFlags();
        if (mode == 0 && steer == 0) hasTarget = false;
        if (steer != 0) { steerActor(unit, mode, 5, true); unit[11] = 3; return true; }
        cameraState[2] = 0;
        if (unit[12] == 0) {
            // 0x100800 includes 2048, the restart flag set by updateMode. The object is then
            // placed 3 pixels (196608) above the unit.
            if ((flags2 & 0x100800) != 0) {
                cameraState[0] = unit[0]; cameraState[1] = unit[1] - 196608;
                if (unit[10] >= 39 && unit[10] <= 42 && gameState.difficulty == 0) sound.playSound(3, false);
            }
            else {
                int zoomY = 16;
                if (unitStats[mode][6] == 1) zoomY = 32 - zoomY;
                cameraState[9] = 12; cameraState[10] = zoomY;
                final boolean normalState = unit[10] < 39 || unit[10] > 42;
                applyCommand(unitStats[0], 10, normalState);
                applyCommand(unitStats[1], 10, normalState);
                flags2 = 8192;
                if (!normalState && gameState.difficulty == 0) sound.playSound(3, false);
            }
        } else if (unit[16] != 1) performAction(unit, unitStats[mode], 0, 0, 8);
        return false;
    }

    /**
     * Ends the current hold, if any: clears the velocity and releases the holding unit.
     */
    private static void finishMove() {
        if (cameraState[11] == 1) {
            final int holder = side;
            hasTarget = true;
            cameraState[3] = cameraState[4] = cameraState[5] = 0; cameraState[11] = 0;
            // bodies is indexed by side, so side must still name the holder here. startMove calls
            // this before it overwrites side.
            bodies[holder][14] = 0; lastIndex2 = bodies[holder][7]; cooldown = 5;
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
        g.setClip(x, y, frameTable[base + 0] & 255, frameTable[base + 1] & 255);
        // 20 is TOP | LEFT. The clip limits drawing to the frame rectangle. Bytes are read
        // unsigned, so 0..255.
        g.drawImage(cels, x - (frameTable[base + 2] & 255), y - (frameTable[base + 3] & 255), 20);
    }

    /**
     * Collects the team-0 units within 40 pixels of a point above the camera position, sorted by
     * distance; slot 0 is reserved and at most four slots are kept.
     */
    private static void findTargets() {
        selectMode = 1;
        gameMode = 27;
        int count = 1;
        candidateDist[0] = 500;
        final int originX = cameraState[0] >> 16;
        final int originY = (cameraState[1] >> 16) - 15 * units[0][0][24];
        for (int i = 1; i < 11; i++) {
            final int[] unit = units[0][i];
            if (unit[32] == 4 || unit[22] != 0) continue;
            final int dist = ((unit[0] >> 16) - originX) * ((unit[0] >> 16) - originX) + ((unit[1] >> 16) - originY) * ((unit[1] >> 16) - originY);
            // 1600 is 40 squared.
            if (dist < 1600) { indices[count] = i; candidateDist[count] = dist; count++; }
        }
        candidates = count;
        if (count == 1) return;
        sortByKey(count, candidateDist, indices);
        // Slot 0 counts, so at most three units stay selectable, though more sorted entries remain
        // in the arrays.
        if (candidates > 4) candidates = 4;
    }

    /**
     * Insertion sort of entries 1..count-1 by key, moving the paired values along.
     */
    public static void sortByKey(int count, int[] sortKeys, int[] values) {
        for (int i = 2; i < count; i++) {
            int key = sortKeys[i]; int value = values[i]; int j = i - 1;
            // Stops at j > 0 so reserved slot 0 is never moved. Sorting starts at 2 because a
            // single entry is already in order.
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
            // The index wraps modulo 8, so bias must stay in 0..7. A key mask not in dirOrder
            // leaves dirPos at 8 and maps to dirOrder[bias].
            if (bias + dirPos > 7) mode = dirOrder[bias + dirPos - 8];
            else mode = dirOrder[bias + dirPos];
        }
        // The first 17 calls after flashTicks restarts give no pick. The 18th picks the nearest
        // unit. Later calls only move the pick by direction.
        if (++flashTicks < 18) { bestIdx = -1; return; }
        if (flashTicks == 18) {
            int originX = units[team][curIdx][0];
            // For the AI, about 3 times in 4 (roll above 64 of 255) distance is measured from
            // field centre x 48 instead of the current unit.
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
            int divX = 1; int divY = 1; int useY = 0;
            // A negative divisor flips the axis so that "ahead > 0" means in the pressed
            // direction. Dividing the forward axis by 4 makes sideways offset count 16 times more
            // in dist. A unit less than 4 pixels ahead truncates to 0 and is skipped. Other masks,
            // such as diagonals, keep both divisors at 1 and only test relX > 0.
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
    private static int handleKeys(int[] unit, int team, int pressureLimit) {
        if ((keys & 15) != 0) {
            int dirPos = 8;
            for (int i = 0; i < dirPos; i++) if (dirOrder[i] == (keys & 15)) { dirPos = i; break; }
            if (bias + dirPos > 7) keys = dirOrder[bias + dirPos - 8];
            else keys = dirOrder[bias + dirPos];
        }
        int picked = -1;

        if (disabled) return -1;
        if (team == 0) {
            cursorUnit = unit[12];
            chooseDirection(0, cursorUnit, keys);
            if ((keys & 16) != 0) picked = bestIdx;
            keys = 0;
        } else {
            chooseDirection(1, unit[12], 0);
            if (unitStats[0][5] + unitStats[1][5] >= pressureLimit) picked = bestIdx;
        }
        return picked;
    }

    /**
     * Switches the team's active unit to idx and applies the command to it, unless its current
     * state is one of the excluded ones.
     */
    private static void updateUnit(int team, int idx, int command) {
        if (idx == -1) return;
        // The unit losing control gets action 3 first, unless unit[22] is set.
        if (bodies[team][12] != idx) { if (bodies[team][22] == 0) performAction(bodies[team], unitStats[team], 0, 0, 3); bodies[team] = units[team][idx]; }
        final int state = bodies[team][10]; final boolean excluded = state == 10 || state == 11 || state == 18 || state == 19 || state == 30 || state == 7 || state == 38 || state == 44;
        if (!excluded) performAction(bodies[team], unitStats[team], 0, 0, command);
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

        // A direction just limited by a two-step turn stays blocked while reloadTimer is positive.
        if ((keys & 15) == 0 || (reloadTimer > 0 && lastDir == (keys & 15))) {
            keys = savedKeys; return;
        }

        int newDir = dirMap[keys & 15];
        final int curDir = unit[25] >> 2; int turn = newDir - curDir;

        if ((activeMask & unit[7]) != 0) {
            // Bridges the wrap between 7 and 0, so a two-step turn across it is also seen as size
            // 2. The result is wrapped with & 7.
            if (newDir == 1 && curDir == 7) turn = 2;
            if (newDir == 7 && curDir == 1) turn = -2;
            if (newDir == 0 && curDir == 6) turn = 2;
            if (newDir == 6 && curDir == 0) turn = -2;
            int turnSize = turn; if (turnSize < 0) turnSize = -turnSize;
            if (turnSize == 2) { newDir = curDir + (turn > 0 ? 1 : -1) & 7; reloadTimer = 3; lastDir = keys & 15; }
        }

        unit[6] = 10000;
        // A unit already moving in this direction keeps its velocity. Only unit[6] is reset.
        if ((activeMask & unit[7]) == 0 || newDir != curDir) {
            unit[17] = 46; activeMask |= unit[7]; final int angle = newDir << 5;
            unit[25] = angle >> 3;
            unit[3] = sinTable[angle] * (unit[34] & 255) >> 7;
            unit[4] = sinTable[angle + 64 & 255] * (unit[34] & 255) >> 7;
            if (auto) { final int push = (activeMask & unit[7]) == 0 ? 5 : 5; cameraState[17] = sinTable[angle] * push; cameraState[18] = sinTable[angle + 64 & 255] * push; }
        }
        keys = savedKeys;
    }

}
