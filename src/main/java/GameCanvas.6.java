import javax.microedition.lcdui.Canvas;

class GameCanvas extends Canvas implements Runnable {
    public static int keys;
    public static GameEngine engine;
    public static SoundManager sound;
    private static int frameTimer2;
    private static int flags2;
    private static boolean attackQueued;
    private static boolean cursorMode;
    private static int moveCount;
    public static int gameMode;
    private static byte[] VECTORS_TBL = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
    private static boolean needRebuild;
    private static int elapsed2;
    private static int bonusLevel;
    private static byte[] randBuf = new byte[10];
    private static int[] cameraState;
    private static byte direction;
    private static int lastX;
    private static int lastY;
    private static int[][] bodies;
    public static int[][] unitStats;
    public static int[][][] units;
    private static byte[][] mapLayerA;
    private static byte[][] altTiles;
    private static byte[] flags;
    private static int side;
    private static boolean hasTarget;
    private static byte[] maskX;
    private static byte[] colBias;
    private static int[] scratch;
    private static int targetSlot;
    private static int currentFrame;
    private static int enemyUnit;
    private static int frontUnit;
    private static boolean canAttack;
    private static boolean attackEnabled;
    private static int frameIndex;
    public static boolean blinking;
    private static int frameTimer;
    private static int activeMask;
    private static int cooldown;
    private static int lastIndex2;
    private static int pathLen;
    private static int reloadTimer;
    private static int cursorUnit;
    private static boolean hasBomb;
    private static boolean hasShield;
    private static int bonus;
    private static int hintStage;
    private static int gameState;
    private static int lastUnit;
    private static int clock;
    private static int elapsedMs;
    public static int tickMillis;
    private static int focus;
    private static int flip;
    public static int health;
    public static int cooldown2;
    private static boolean firedA;
    private static boolean attacking;
    private static boolean grounded;
    private static boolean groundReady;
    private static boolean disabled;
    private static int bestIdx;
    private static int flashTicks;
    private static boolean chasing;
    public static boolean forceRefresh;
    private static int[] sinTable;
    public static boolean cacheLoaded = false;
    private static int[][] particles2 = new int[1600][3];
    public static boolean lowDetail = false;
    private static int musicTrack;
    private static int candidates;
    private static int[] indices = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * One simulation step. The order matters: the start position is saved, input is read, and
     * physics runs. The per-state logic runs only while flags2 is at least 0x1000. Sprites and the
     * camera bounce always run last.
     */
    private static void tick() {
        // Saved before updatePhysics, so lastX and lastY hold the camera position from the start
        // of the tick.
        lastX = cameraState[0];
        lastY = cameraState[1];
        // Any key clears lowDetail, so simulateInput runs only while no key has been pressed.
        if (keys != 0) {
            lowDetail = false;
        }
        if (lowDetail) {
            simulateInput();
        }
        if (reloadTimer > 0) {
            reloadTimer--;
        }
        // -1 means no unit is marked; only the branches below that set it leave a value for this
        // tick.
        cursorUnit = -1;
        chasing = cameraState[11] == 0;
        updatePhysics();
        if (flags2 != 0x1000 && flags2 != 0x2000 || forceRefresh) {
            // Re-anchors the start time so that clock, later computed as (now - elapsedMs) /
            // tickMillis, keeps its value while flags2 is neither 0x1000 nor 0x2000. With clock 10
            // and tickMillis 100 at 5000 ms, elapsedMs becomes 4000 and counting resumes from 10.
            // Truncating currentTimeMillis to int does no harm because only differences are used,
            // and they wrap consistently.
            elapsedMs = (int) System.currentTimeMillis() - clock * tickMillis;
            forceRefresh = false;
        }
        if (flags2 >= 0x1000) {
            if ((flags2 & 0x34000) != 0) {
                // With a key held and an attack queued, both sides are reset unconditionally.
                // Otherwise they are reset only when GameEngine.mode2 is 0, and attackQueued stays
                // set until a reset happens.
                if (keys == 0 || !attackQueued) {
                    if (GameEngine.mode2 == 0) {
                        resetUnits(units[0], unitStats[0], true);
                        resetUnits(units[1], unitStats[1], true);
                        attackQueued = false;
                    }
                } else {
                    resetUnits(units[0], unitStats[0], true);
                    resetUnits(units[1], unitStats[1], true);
                    attackQueued = false;
                }
            }

            if ((flags2 & 0xc0000) != 0) {
                handleKeys();
            }

            // The counter runs down to -1 and restarts at 1000, so lastIndex2 is cleared once
            // every 1001 ticks.
            if (cooldown-- <= 0) {
                cooldown = 1000;
                lastIndex2 = -1;
            }
            int tileX;
            int tileY;

            if ((flags2 & 0x1a000) != 0) {
                tileX = cameraState[9];
                tileY = cameraState[10];
            } else {
                // Camera pixel x times 2/8, i.e. x / 4, so x = 48 gives tile 12. Pixel y is scaled
                // by 256/160 and then divided by 8: y = 80 gives 128 and tile 16, and y = 159
                // gives tile 31, so the clamps below match.
                tileX = (cameraState[0] >> 16) * 192 / 96 >> 3;
                tileY = (cameraState[1] >> 16 << 8) / 160 >> 3;
            }

            // clamp to the map and remember which edge was crossed
            int status = 0;
            // Later checks overwrite status, so a vertical crossing (2 below, 3 above) wins over a
            // horizontal one (1).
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
            // after the camera has been seen inside the map while flags2 is 0x1000.
            if (hintStage == 1) {
                if (status != 0) {
                    advanceTurn(status);
                }
            } else if (status == 0 && flags2 == 0x1000) {
                hintStage = 1;
            }

            // Bit n of dirMask marks heading n as blocked for the current column or row, and it is
            // tested below as 1 << heading.
            int dirMask = maskX[tileX] | colBias[tileY];
            byte[] X = mapLayerA[tileX];
            byte[] Y = altTiles[tileY];
            // Unique per cell because tileX never exceeds 23, well under 256.
            int cell = (tileY << 8) + tileX;

            // move one unit per side to its position for the current cell
            if ((flags2 & 0x7a000) == 0 && !cursorMode) {
                // The first side reads entry frameIndex * 4 + side * 2 and the second reads the
                // next one, so frameIndex 3 with side 1 reads entries 14 and 15. With frameIndex
                // up to 10, the rows of mapLayerA and altTiles must hold at least 44 entries.
                int offset = (frameIndex << 2) + (side << 1);
                for (int i = 0; i < 2; i++) {
                    int[] cu = units[i][frameIndex];
                    // cu[9] remembers the last cell, so the move is issued once per cell change
                    // rather than every tick. A non-zero cu[16] keeps the unit where it is.
                    if (cu[16] == 0 && cu[9] != cell) {
                        cu[9] = cell;
                        performAction(cu, unitStats[i], (X[offset] & 0xff) << 16, (Y[offset] & 0xff) << 16, 4);
                    }
                    offset++;
                }
                // Cycles through 1..10, so units[i][0] is never moved by this loop.
                frameIndex++;
                if (frameIndex > 10) {
                    frameIndex = 1;
                }
            }

            if ((flags2 & 0x123800) != 0) {
                updateActiveUnit();
            }

            // Counts down every tick. Setting it to -1 elsewhere makes the next 0x10 press rebuild
            // the targets.
            pathLen--;

            if ((side != 0 || hasTarget) && (flags2 & 0xa000) == 0 && ((keys & 0x10) != 0 || needRebuild)) {
                if (pathLen < 0 || needRebuild) {
                    findTargets();
                }
                if (flags2 == 0x1000) {
                    updateUnit(0, indices[musicTrack], 18);
                    musicTrack++;
                    // musicTrack cycles through 1..candidates and indexes the 12-entry indices
                    // table, so candidates must stay below 12.
                    if (musicTrack > candidates) {
                        musicTrack = 1;
                    }
                    keys &= ~0x10;
                }

                if (bodies[0][10] != 7 && side != 0 && !hasTarget) {
                    keys &= ~0x10;
                }
                needRebuild = false;
            }
            // These defaults go to selectTargets when no body is in state 8. Otherwise the last
            // state-8 body processed sets them.
            int frameLookup = 0;
            int selected = -1;
            int speed = 1000;
            // Each side's active body is read into cu before the switch. Where a case replaces
            // bodies[pi], later writes such as cu[11] = 3 still go to the previous body. Side 1
            // already sees a replaced bodies[0] in this same tick.
            for (int pi = 0; pi < 2; pi++) {
                // -1 means no action; any other value is passed to performAction after the switch.
                int turn = -1;
                int[] cu = bodies[pi];
                switch (cu[10]) {
                    case 2:
                        placeActor(cu, pi, 128, cu[27]);
                        bodies[pi] = units[pi][cu[27]];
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
                        // cu[21] counts down the ticks left in this state; at zero the body
                        // switches to state 18.
                        if (--cu[21] < 0) {
                            cameraState[12] = 0;
                            turn = 18;
                            cu[21] = 0;
                            break;
                        }
                        if (pi == 0) {
                            hasTarget = false;
                            cursorUnit = cu[12];
                            // Clears every key, not only 0x10, so side 1 sees no input later in
                            // this tick.
                            if ((keys & 0x10) != 0) {
                                cu[2] = 128;
                                keys = 0;
                            }
                        }
                        break;
                    case 8:
                        // Read back at the start of the next tick, so chasing is false from then
                        // on.
                        cameraState[11] = 1;
                        if (pi == 0) {
                            // Holding 0x20 with hasBomb charges health by 7 per tick up to 70.
                            // Letting go with more than 7 banked sets attacking. The block below
                            // does the same for cooldown2 with 0x10 and hasShield.
                            if ((keys & 0x20) != 0 && hasBomb) {
                                firedA = true;
                                health += 7;
                                if (health > 70) {
                                    health = 70;
                                }
                            } else if (health > 7) {
                                attacking = true;
                            }
                            if ((keys & 0x10) != 0 && hasShield) {
                                grounded = true;
                                cooldown2 += 7;
                                if (cooldown2 > 70) {
                                    cooldown2 = 70;
                                }
                            } else if (cooldown2 > 7) {
                                groundReady = true;
                            }
                            if (!firedA && !grounded) {
                                frontUnit = -1;
                                enemyUnit = -1;
                                currentFrame = -1;
                                canAttack = false;
                            }
                            cursorUnit = cu[12];
                            moveUnit(cu, true);
                            cu[30]++;
                            selected = cu[12];
                            speed = 0;
                            if (!grounded && !firedA) {
                                // Offsets are in pixels from x = 48. When unitStats[pi][6] is 1
                                // the y axis is mirrored (y 150 becomes 10), so posY is always
                                // measured from the same end.
                                int offsetX = (cu[0] >> 16) - 48;
                                int posY = cu[1] >> 16;
                                if (unitStats[pi][6] == 1) {
                                    posY = 160 - posY;
                                }
                                // Within 60 px of that end and more than 30 px off centre, a set
                                // cu[28] takes priority as the front unit.
                                if (posY < 60 && (offsetX < -30 || offsetX > 30) && cu[28] != -1) {
                                    enemyUnit = frontUnit = cu[28];
                                    currentFrame = -1;
                                } else {
                                    currentFrame = cu[27];
                                    enemyUnit = cu[26];
                                }
                                if ((posY < 60 && (offsetX >= -30 || offsetX <= 30) || posY > 60 && posY < 80)
                                        && currentFrame != -1 && attackEnabled) {
                                    canAttack = true;
                                }
                            }
                            if (groundReady && hasShield) {
                                if (currentFrame == -1 && enemyUnit == -1 && frontUnit == -1) {
                                    // cu[30] counts the ticks spent in this state; the move waits
                                    // until more than 4 have passed.
                                    if (cu[30] > 4) {
                                        startMove(cu, cu[25] << 3, 250, false);
                                        cu[11] = 18;
                                    }
                                } else {
                                    int range = 200;
                                    // Below 35, half the maximum of 70, currentFrame is preferred
                                    // over enemyUnit; from 35 up the order is reversed. A front
                                    // unit always wins and is placed with range -1.
                                    if (cooldown2 < 35) {
                                        if (pi == 0 && canAttack && currentFrame != -1) {
                                            int slot = currentFrame;
                                            moveToward(cu, pi, units[pi][slot]);
                                            bodies[pi] = units[pi][slot];
                                        } else {
                                            int slot;
                                            if (frontUnit != -1) {
                                                range = -1;
                                                slot = frontUnit;
                                            } else if (currentFrame != -1) {
                                                slot = currentFrame;
                                            } else {
                                                slot = enemyUnit;
                                            }
                                            placeActor(cu, pi, range, slot);
                                            bodies[pi] = units[pi][slot];
                                        }
                                    } else {
                                        int slot;
                                        if (frontUnit != -1) {
                                            range = -1;
                                            slot = frontUnit;
                                        } else if (enemyUnit != -1) {
                                            slot = enemyUnit;
                                        } else {
                                            slot = currentFrame;
                                        }
                                        placeActor(cu, pi, range, slot);
                                        bodies[pi] = units[pi][slot];
                                    }
                                    cu[11] = 3;
                                }
                                keys &= ~0x10;
                            } else if (hasBomb && attacking) {
                                steerActor(cu, pi, 5, false);
                                needRebuild = true;
                                cu[11] = 18;
                                keys &= ~0x20;
                            }
                        } else {
                            if (cu[21] > 0) {
                                cu[21]--;
                            }
                            int danger = bonus;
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
                            // Speed falls from 256 by danger times the top byte of cu[34], divided
                            // by 10. Danger 150 with a top byte of 5 gives 256 - 75 = 181. The 256
                            // cap on danger applies only when energy is below 100.
                            speed = 256 - danger * (cu[34] >> 24 & 0xff) / 10;
                            int slotOffset;
                            if (pi == 0) {
                                // Column entry per unit is cu[12] * 4, plus 3 for side 1, so
                                // cu[12] = 2 gives 8 or 11.
                                slotOffset = (cu[12] << 2) + 0;
                            } else {
                                slotOffset = (cu[12] << 2) + 3;
                            }
                            int distY;
                            // cu[18] selects which end distances are measured from: y itself, or
                            // 160 - y.
                            if (cu[18] == 0) {
                                distY = cu[1] >> 16;
                            } else {
                                distY = 160 - (cu[1] >> 16);
                            }
                            int offsetX;
                            if (distY > 30) {
                                // Beyond 30 px from its end, the unit aims at its column target
                                // taken from X. Closer in, it aims at the centre x = 48. Both
                                // values are pixel differences.
                                offsetX = cu[0] - ((X[slotOffset] & 0xff) << 16) >> 16;
                            } else {
                                offsetX = (cu[0] >> 16) - 48;
                            }
                            // preferred heading (0..7) towards the goal
                            int preferred;
                            // Side 0 prefers heading 4 and side 1 heading 0, bending one step
                            // either way when more than 12 px off target.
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
                            cu[30]++;
                            if (cu[30] > 1) {
                                selected = cu[12];
                                // Within 24 px of the centre and close to its own end, the unit is
                                // steered. The allowance for closeness shrinks by cu[31].
                                if (centerDist < 24 && distY < 24 - cu[31]) {
                                    if (steerActor(cu, pi, 5, false)) {
                                        cu[11] = 3;
                                    }
                                } else if (cu[27] != -1 && cu[30] > 20) {
                                    placeActor(cu, pi, 188, cu[27]);
                                    bodies[pi] = units[pi][cu[27]];
                                    cu[11] = 3;
                                    pathLen = -1;
                                } else if (energy < 144 && cu[21] == 0) {
                                    // cu[21] is set to 8 on every heading change, so the heading
                                    // changes at most once per 8 ticks.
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
                                            // After preferred and fallback, the search tries one
                                            // step either way, then two, and finally the reverse
                                            // heading. The reverse heading is taken even if it is
                                            // blocked. Headings wrap with & 7.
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
                                        cu[21] = 8;
                                        cu[25] = newDir << 2;
                                        // Headings 0..7 are 32 steps apart in the sine table,
                                        // which is indexed modulo 256, and the cosine is read a
                                        // quarter turn (64) later. cu[25] keeps the heading times
                                        // 4, so heading 3 gives cu[25] = 12 and angle 96. Velocity
                                        // is the sine times the low byte of cu[34], divided by
                                        // 128.
                                        int angle = newDir << 5;
                                        cu[3] = sinTable[angle] * (cu[34] & 0xff) >> 7;
                                        cu[4] = sinTable[angle + 64 & 0xff] * (cu[34] & 0xff) >> 7;
                                        // The camera takes the same heading at 5 times the sine
                                        // value.
                                        cameraState[17] = sinTable[angle] * 5;
                                        cameraState[18] = sinTable[angle + 64 & 0xff] * 5;
                                    }
                                } else if (cu[25] >> 2 != preferred && flags[preferred] == 0
                                        && (dirMask & 1 << preferred) == 0 && cu[21] == 0) {
                                    cu[21] = 8;
                                    cu[25] = preferred << 2;
                                    int angle = preferred << 5;
                                    cu[3] = sinTable[angle & 0xff] * (cu[34] & 0xff) >> 7;
                                    cu[4] = sinTable[angle + 64 & 0xff] * (cu[34] & 0xff) >> 7;
                                    cameraState[17] = sinTable[angle] * 5;
                                    cameraState[18] = sinTable[angle + 64 & 0xff] * 5;
                                }
                            }
                        }
                        // frameLookup is the table angle of the heading, cu[25] * 8.
                        frameLookup = cu[25] << 3;
                        break;
                    case 10: {
                        int[] other = bodies[pi ^ 1];
                        // These are pixel offsets and delta is their squared distance: under 9
                        // means within 3 px, under 49 within 7 px, and 144 is 12 px.
                        int dx = cu[0] - other[0] >> 16;
                        int dy = cu[1] - other[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (pi == 0) {
                            cursorUnit = cu[12];
                            moveUnit(cu, false);
                            if (chasing) {
                                steerToward(cu, cameraState[0] + cameraState[3], cameraState[1] + cameraState[4], 0);
                            }
                            // Clamps to x -10..106 and y -10..170 pixels: 655360 is 10 << 16,
                            // 6946816 is 106 << 16 and 11141120 is 170 << 16.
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
                            // Bits 8..15 of cu[34] give the success chance out of 256.
                            if (delta < 9 && other[14] == 1 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff)) {
                                other[14] = 0;
                                bodies[pi ^ 1][14] = 0;
                                performAction(other, unitStats[pi ^ 1], 0, 0, 20);
                                chasing = otherTurn(cu, pi);
                            }
                            break;
                        }
                        // Negating dy for cu[24] > 0 makes the dy tests below read the same for
                        // both values of cu[24].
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
                        // The body retargets only when the other body's heading has changed since
                        // the last aim. When other[7] shares a bit with activeMask, the aim leads
                        // by 16 velocity steps.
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
                        // The chance here is one eighth of the cu[34] byte, so a byte of 128 gives
                        // 16 in 256.
                        if (delta < 49 && delta > 25 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff) >> 3) {
                            turn = 30;
                            break;
                        }
                        if (delta < 9 && (nextRandom() & 0xff) < (cu[34] >> 8 & 0xff)) {
                            other[14] = 0;
                            // This branch needs about 35 in 256 on the roll, the other body on
                            // side 0 with other[12] below 9, and both difficulty2 and mode2
                            // non-zero. blinking stays set afterwards, so it cannot repeat while
                            // that is true.
                            if ((pi ^ 1) == 0 && other[12] < 9 && GameEngine.difficulty2 > 0
                                    && GameEngine.mode2 != 0 && (nextRandom() & 0xff) > 220 && !blinking) {
                                performAction(other, unitStats[pi ^ 1], 0, 0, 45);
                                other[32] = 3;
                                blinking = true;
                                chasing = otherTurn(cu, pi);
                                needRebuild = true;
                                break;
                            }
                            // On difficulty2 0, 191 in 256 of these contacts end with cu's own
                            // action (31 or 3 at even odds) instead of action 20 on other.
                            // other[14] has already been cleared at this point.
                            if ((nextRandom() & 0xff) <= 190 && GameEngine.difficulty2 == 0) {
                                int action;
                                if ((nextRandom() & 0xff) > 128) {
                                    action = 31;
                                } else {
                                    action = 3;
                                }
                                performAction(cu, unitStats[pi], 0, 0, action);
                                cu[22] = 54;
                                break;
                            }
                            performAction(other, unitStats[pi ^ 1], 0, 0, 20);
                            chasing = otherTurn(cu, pi);
                            needRebuild = true;
                        }
                        break;
                    }
                    case 11: {
                        int[] other = bodies[pi ^ 1];
                        int dx = cu[0] - other[0] >> 16;
                        int dy = cu[1] - other[1] >> 16;
                        int delta = dx * dx + dy * dy;
                        if (cu[24] > 0) {
                            dy = -dy;
                        }
                        if (dy >= 0 && other[14] != 0) {
                            if (delta < 9) {
                                other[14] = 0;
                                performAction(other, unitStats[pi ^ 1], 0, 0, 20);
                                chasing = otherTurn(cu, pi);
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
                        // cu[25] becomes 8 or 24 depending on whether the body is left or right of
                        // x = 48.
                        int slot = pickTarget(cu, pi, 0);
                        if (cu[0] >> 16 < 48) {
                            cu[25] = 8;
                        } else {
                            cu[25] = 24;
                        }
                        if (slot >= 0) {
                            cu[27] = slot;
                            cu[8] = 0;
                            placeActor(cu, pi, 184, slot);
                            performAction(cu, unitStats[pi], 0, 0, 37);
                            turn = -1;
                            pathLen = -1;
                            bodies[pi] = units[pi][cu[27]];
                            flags2 = 0x1000;
                            bestIdx = -1;
                            if (pi == 1) {
                                needRebuild = true;
                            }
                        }
                        break;
                    }
                    case 15: {
                        // Only side 1 reacts to 0x10 here, and reloadTimer blocks a repeat for 12
                        // ticks. turn 15 is replaced by 16 when a target is found in the same
                        // tick.
                        if (pi == 1 && (keys & 0x10) != 0 && reloadTimer <= 0) {
                            refreshUnits(unitStats[0]);
                            refreshUnits(unitStats[1]);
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
                        cu[27] = targetSlot;
                        placeActor(cu, pi, 192, targetSlot);
                        pathLen = -1;
                        bodies[pi] = units[pi][cu[27]];
                        cu[11] = 3;
                        flags2 = 0x1000;
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    case 18: {
                        int dx = cu[0] - cameraState[0] >> 16;
                        int dy = cu[1] - cameraState[1] >> 16;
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
                        if (delta > 9) {
                            // In this state cu[20] holds the last squared distance, while state 10
                            // keeps a copy of other[25] in it. The aim is refreshed every 8 ticks,
                            // or at once when the distance grows.
                            if (cu[21]-- <= 0 || delta > cu[20]) {
                                // Aims at where the camera is heading, using 4 times its velocity.
                                setTarget(cu, cameraState[0] + (cameraState[3] << 2),
                                        cameraState[1] + (cameraState[4] << 2), pi);
                                cu[21] = 8;
                            }
                            cu[20] = delta;
                        }
                        break;
                    }
                    case 19: {
                        int[] other = bodies[pi ^ 1];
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
                                // The chance out of 256 is 32 plus 32 for each level the other
                                // side leads by. Gap 0 gives 32, gap 3 gives 128, and a gap of 7
                                // or more always succeeds.
                                int levelGap = unitStats[pi ^ 1][8] - unitStats[pi][8];
                                if (levelGap < 0) {
                                    levelGap = 0;
                                }
                                int chance = (levelGap << 5) + 32;
                                // When other[7] shares no bit with activeMask, contact always
                                // succeeds. Otherwise the roll decides whether to switch to state
                                // 30.
                                if ((activeMask & other[7]) == 0) {
                                    other[14] = 0;
                                    performAction(other, unitStats[pi ^ 1], 0, 0, 20);
                                    chasing = otherTurn(cu, pi);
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
                            if (dx * dx + dy * dy < 225) {
                                cu[27] = slot;
                                placeActor(cu, pi, 192, slot);
                                pathLen = -1;
                            } else {
                                cu[28] = slot;
                                placeActor(cu, pi, -1, slot);
                            }
                            bodies[pi] = units[pi][slot];
                            cu[11] = 3;
                            flags2 = 0x1000;
                            bestIdx = -1;
                        }
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    }
                    case 25: {
                        // As in state 15, only side 1 reacts, and turn 25 is replaced by 17 when a
                        // target is found.
                        if (pi == 1 && (keys & 0x10) != 0 && reloadTimer <= 0) {
                            refreshUnits(unitStats[0]);
                            refreshUnits(unitStats[1]);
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
                        // The camera is placed 2 sine units ahead of the body along its heading.
                        int angle = cu[25] << 3;
                        cameraState[0] = cu[0] + sinTable[angle] * 2;
                        cameraState[1] = cu[1] + sinTable[angle + 64 & 0xff] * 2;
                        cameraState[2] = 0;
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    }
                    case 27: {
                        int slot = pickTarget(cu, pi, 20);
                        if (slot >= 0) {
                            gameState = cu[33];
                            lastUnit = cu[12];
                            direction = (byte) lastUnit;
                            int distY;
                            if (cu[18] == 0) {
                                distY = cu[1] >> 16;
                            } else {
                                distY = 160 - (cu[1] >> 16);
                            }
                            // Side 1 near its own end (distY under 53) usually, 196 in 256, steers
                            // by -7 or 9 instead of placing.
                            if (pi == 1 && (nextRandom() & 0xff) < 196 && distY < 53) {
                                steerActor(cu, pi, (nextRandom() & 1) * 16 - 7, false);
                            } else {
                                cu[27] = slot;
                                placeActor(cu, pi, 184, slot);
                                bodies[pi] = units[pi][cu[27]];
                            }
                            cu[11] = 3;
                            flags2 = 0x1000;
                            bestIdx = -1;
                            pathLen = -1;
                            needRebuild = true;
                        }
                        break;
                    }
                    case 29:
                        if (!disabled) {
                            int found = 0;
                            // Side 1 outside gameMode 2 waits until unitStats[0][5] +
                            // unitStats[1][5] reaches 22. Side 0, and side 1 in gameMode 2, use
                            // the keys instead.
                            if (pi != 0 && (pi != 1 || gameMode != 2)) {
                                if (unitStats[0][5] + unitStats[1][5] >= 22) {
                                    found = 1;
                                }
                            } else {
                                if ((keys & 0x20) != 0) {
                                    health += 7;
                                    if (health > 70) {
                                        health = 70;
                                    }
                                } else if (health > 7) {
                                    attacking = true;
                                    cursorUnit = cu[12];
                                    found = 1;
                                }
                                // This timer is reset every tick this branch runs, including by
                                // side 0 earlier in the same tick. The cursorMode countdown below
                                // can only expire while no body resets it.
                                frameTimer2 = 36;
                            }
                            if (cursorMode && pi == 1 && frameTimer2-- <= 0) {
                                found = 1;
                            }
                            if (found == 1) {
                                gameState = cu[33];
                                lastUnit = cu[12];
                                direction = (byte) lastUnit;
                                if (pi == 1 && gameMode == 1) {
                                    // elapsed2 falls in -16..16 and health in 27..35. bonusLevel
                                    // is 25..45 when nextRandom is non-negative.
                                    elapsed2 = (nextRandom() & 0x3f) - 31 >> 1;
                                    bonusLevel = (5 + nextRandom() % 5) * 5;
                                    health = 70 * ((nextRandom() & 0x1f) + 100) >> 8;
                                }
                                steerActor(cu, pi, 1, false);
                                cu[11] = 3;
                                // 0x80000 moves on to 0x100000 with a 72-tick countdown; every
                                // other state returns to 0x1000.
                                if (flags2 == 0x80000) {
                                    frameTimer2 = 72;
                                    flags2 = 0x100000;
                                } else {
                                    flags2 = 0x1000;
                                }
                            }
                        }
                        if (pi == 1) {
                            needRebuild = true;
                        }
                        break;
                    case 30: {
                        int dx = cu[0] - cameraState[0] >> 16;
                        int dy = cu[1] - cameraState[1] >> 16;
                        // Within about 2 px (squared distance under 6), and only when the other
                        // body has [14] = 1, this succeeds 153 in 256.
                        if (dx * dx + dy * dy < 6 && bodies[pi ^ 1][14] == 1) {
                            if ((nextRandom() & 0xff) > 102) {
                                bodies[pi ^ 1][14] = 0;
                                performAction(bodies[pi ^ 1], unitStats[pi ^ 1], 0, 0, 31);
                                chasing = otherTurn(cu, pi);
                                if (pi == 1) {
                                    needRebuild = true;
                                }
                                break;
                            }
                            chaseUnit(side, cu, bodies[pi ^ 1]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (turn != -1) {
                    performAction(cu, unitStats[pi], 0, 0, turn);
                }
            }

            int[] sbd = bodies[side];
            // cameraState[15] is +2 when the side body's cu[25] is 5..15 and -2 otherwise. It is 0
            // when that body's [14] is not 1.
            if (sbd[14] == 1) {
                if (sbd[25] > 4 && sbd[25] < 16) {
                    cameraState[15] = 2;
                } else {
                    cameraState[15] = -2;
                }
            } else {
                cameraState[15] = 0;
            }

            selectTargets(selected, frameLookup, speed);

            if (flags2 == 0x1000 || flags2 == 0x2000) {
                // Whole ticks since elapsedMs, clamped below to TL, which is 45 or 15 depending on
                // focus.
                clock = ((int) System.currentTimeMillis() - elapsedMs) / tickMillis;
                int TL;
                if (focus == 0) {
                    TL = 45;
                } else {
                    TL = 15;
                }
                int moved;
                // moved is 0 when the camera y is past 120 for one side or below 40 for the other,
                // with flip choosing which side, and always when direction is 0. In those cases
                // clock waits at TL without ending the turn.
                if (flip == 0) {
                    if ((side == 0 && (cameraState[1] >> 16) - 120 > 0) || (
                            side == 1 && (cameraState[1] >> 16) - 40 < 0)) {
                        moved = 0;
                    } else {
                        moved = 1;
                    }
                } else {
                    if ((side == 1 && (cameraState[1] >> 16) - 120 > 0) || (
                            side == 0 && (cameraState[1] >> 16) - 40 < 0)) {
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
                    frameTimer2 = 72;
                    setUnitState(unitStats[0], 5, false);
                    setUnitState(unitStats[1], 5, false);
                    // 0x10 is below 0x1000, so the main block is skipped from the next tick on.
                    flags2 = 0x10;
                }
            }
            if (flags2 == 0x100000) {
                frameTimer2--;

                if (frameTimer2 < 0) {
                    // moveCount 1..9 uses its own randBuf slot. From 10 on, or when that slot is
                    // not -1, slot 8 or 9 is chosen by the parity of moveCount - 1. Each slot
                    // sounds only once, because it is then set to 0.
                    if (moveCount >= 1) {
                        if (moveCount < 10 && randBuf[moveCount - 1] == -1) {
                            randBuf[moveCount - 1] = 0;
                            SoundManager.playSound(0, false);
                        } else if (randBuf[8 + (moveCount - 1 & 1)] == -1) {
                            randBuf[8 + (moveCount - 1 & 1)] = 0;
                            SoundManager.playSound(0, false);
                        }
                    }
                    frameTimer2 = 36;
                    // 0x800 is below 0x1000, so the main block stops running.
                    flags2 = 0x800;
                }
            }
        }

        // Runs every tick, also when flags2 is below 0x1000.
        updateSprites();

        // bounce the camera off the screen edges
        if (cameraState[0] >> 16 < -12 && cameraState[3] < 0) {
            cameraState[3] = -cameraState[3];
        } else if (cameraState[0] >> 16 > 108 && cameraState[3] > 0) {
            cameraState[3] = -cameraState[3];
        }
        if (cameraState[1] >> 16 < -12 && cameraState[4] < 0) {
            cameraState[4] = -cameraState[4];
        } else if (cameraState[1] >> 16 > 172 && cameraState[4] > 0) {
            cameraState[4] = -cameraState[4];
        }
    }
}
