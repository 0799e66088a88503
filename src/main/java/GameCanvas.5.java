import javax.microedition.lcdui.Canvas;

// Physics step, key handling, target selection and sprite update routines.
// Members used here but declared elsewhere in the class:
//   private static int atanLookup(int x, int y)
//   private static void performAction(int[] unit, int[] stats, int a, int b, int c)
//   private static boolean decideMove(int[] unit, int side)
//   private static void advanceTurn(int count)
//   private static void updateUnit(int side, int index, int slot)
class GameCanvas extends Canvas implements Runnable {
  private static int side;
  private static int elapsed2;
  public static int keys;
  public static GameEngine engine;
  private static int activeMask;
  private static int bonusLevel;
  private static boolean cursorMode;
  public static byte difficulty;
  private static boolean animating;
  private static int flags2;
  private static int lastIndex2;
  private static int selected;
  private static boolean chasing;
  private static boolean hasTarget;
  public static int[][] unitStats;
  public static int[][][] units;
  private static int[][] bodies;
  private static int[] indices = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
  private static int bits;
  private static byte[][] buffers;
  private static int[][] cellIndex;
  private static int[] scratch;
  private static byte[] track;
  private static int[] prevPos = new int[3];
  private static int bonus;
  private static int[] bucket;
  private static int[] ordering;
  private static byte[] flags;
  private static byte[] weights = {50, 50, 30, 10, 10, 10, 30, 50};
  private static byte[] dirTable = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
  private static int[] sinTable;
  private static boolean canAttack;
  private static int[] ginfo;

  private static void updatePhysics() {
    if (ginfo[11] == 0) {
    prevPos[0] = ginfo[0];
    prevPos[1] = ginfo[1];
    prevPos[2] = ginfo[2];
    int product = ginfo[1] >> 16;
    int minIdx = ginfo[2];
    // Gravity is 0.1875 units per step in 16.16 fixed point, where 65536 = 1.0.
    ginfo[5] -= 12288;
    ginfo[0] += ginfo[3];
    ginfo[1] += ginfo[4];
    ginfo[2] += ginfo[5];
    if (ginfo[2] <= 0) {
      ginfo[2] = 0;
      // On ground contact, vertical speed reverses at 10/16 or 8/16 depending on difficulty. For
      // example, -65536 becomes 40960 at difficulty 0.
      if (difficulty == 0)
        ginfo[5] = -( (ginfo[5] * 10) >> 4);
      else
        ginfo[5] = - ( (ginfo[5] * 8) >> 4);
    }
    if (ginfo[2] == 0) {
      if (difficulty == 0) {
        // Ground friction keeps 60/64 or 58/64 of horizontal speed each step.
        ginfo[3] = (ginfo[3] * 60) >> 6;
        ginfo[4] = (ginfo[4] * 60) >> 6;
      }
      else {
        ginfo[3] = (ginfo[3] * 58) >> 6;
        ginfo[4] = (ginfo[4] * 58) >> 6;
      }
    }
    // Precedence makes this (x - 48.0) >> 16, an offset from column 48. 3145728 is 48 << 16.
    int lowIdx = ginfo[0] - (int)3145728 >> 16;
    int maxIdx = ginfo[1] >> 16;
    int fw = ginfo[2] >> 16;
    int gh = (prevPos[0] >> 16) - (64 - 16);
    if ( ( (maxIdx <= 0 && maxIdx >= -5) || (maxIdx >= 160 && maxIdx <= 165)) &&
        (lowIdx >= -8 && lowIdx <= 8) && fw <= 6) {
      if (gh > 8)
        ginfo[3] = -ginfo[3];
      else if (gh < -8)
        ginfo[3] = -ginfo[3];
      else if ( (prevPos[2] >> 16) > 6) {
        ginfo[5] = -ginfo[5];
      }
      else if ( (prevPos[1] >> 16) > 165) {
        ginfo[4] = -ginfo[4];
      }
      else if ( (prevPos[1] >> 16) < -5) {
        ginfo[4] = -ginfo[4];
      }
      else if ( (((prevPos[1] >> 16) < 160 && (prevPos[1] >> 16) > 80) ||
                 ((prevPos[1] >> 16) > 0 && (prevPos[1] >> 16) < 80)) &&
               (gh >= -9 && gh <= -8 || gh <= 9 && gh >= 8)) {
        if (maxIdx < 0)
          ginfo[1] = 0;
        else
          ginfo[1] = 10420224;
        ginfo[3] = (ginfo[3] * 3) >> 2;
        ginfo[4] = -( (ginfo[4] * 3) >> 2);
      }
    }
  }
    // 5242880 is 80 << 16, the midline between the two halves.
    if (ginfo[1] > 5242880)
      ginfo[13] = unitStats[0][6];
    else
      ginfo[13] = (unitStats[0][6] ^ 1);
  }

  private static void handleKeys() {
    // Left and right act in reverse in the far half. elapsed2 moves in steps of 3 within [-20,
    // 20].
    if (ginfo[1] / 65536f - 80 < 0) {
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
  // bonusLevel moves in steps of 5 within [0, 40].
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
  int besADir, dbad, besDistAD, besDistAC;
  int zx, rgain, ri, ti, rx, ry, ttget, rmin;
  besADir = besDistAC = rmin = -1;
  dbad = besDistAD = zx = rgain = 40000;
  rx = ginfo[0];
  ry = ginfo[1];
  ri = ttget = 0;
  if (fixedTarget>=0) {
    bodies[side][27] = -1;
    bodies[side][26] = -1;
  }
  for (int j = 10; j >= 1; j--) {
    for (int m = 0; m < 2; m++) {
      int[] b = units[m][j];
      if (b[32] < 3) {
        if ( (b[10] == 33) && (flags2 == 4096))
          performAction(b, unitStats[m], 0, 0, 3);
        int ix = b[0];
        int iy = b[1];
        int uz, ur;
        // move the unit's entry in the occupancy grid to its current cell
        if ((uz = cellIndex[m][j]) >= 0)
          buffers[m][uz]--;
        if (ix >= 0 && iy >= 0) {
          // Grid cells are 8 units wide (1 << 19 in 16.16 fixed point) with 16 per row, so 384
          // cells make a 16 x 24 grid. Any index past the end is clamped into the last cell.
          uz = (ix >> 19) + ( (iy >> 19) << 4);
          if (uz >= 384)
            uz = 384 - 1;
          buffers[m][uz]++;
        }
        else
          uz = -1;
        cellIndex[m][j] = uz;
        // The subtraction happens before the shift, giving whole-unit offsets. rmin2 is their
        // squared distance, so 1600 means 40 units, 900 means 30 and 144 means 12.
        int dx = ix - rx >> 16;
        int dy = iy - ry >> 16;
        int rmin2 = dx * dx + dy * dy;
        if (m == side) {
          if (fixedTarget >= 0) {
            if (bodies[m][12] != j) {
              int fg;
              if (b[18] == 0)
                fg = b[1] >> 16;
              else
                fg = 160 - (b[1] >> 16);
              if (fg < 35) {
                int gp = (b[0] >> 16) - (64 - 16);
                if (gp < 0)
                  gp = -gp;
                if (gp < 35) {
                  if (rmin2 > 1000) {
                    bodies[m][28] = j;
                  }
                  else {
                    bodies[m][27] = j;
                  }
                }
              }
              int zstep = 10;
              if (dy * b[24] > 0)
                zstep += 100;
              int dir = atanLookup(dx, dy);
              ur = dir - besDirection;
              if (ur < 0)
                ur = -ur;
              // Folds the angle difference onto a half turn of 128, so ur <= 64 keeps only units
              // within a quarter turn of besDirection.
              if (ur > 128)
                ur = (128 << 1) - ur;
              if (ur <= 64) {
                // Rounds a 256-step angle to one of 32 sectors. For example, dir 13 gives (13 + 4)
                // >> 3 = 2. The & 31 wraps the neighbour sectors at 0 and 31.
                uz = dir + 4 >> 3 & 32 - 1;
                zstep = 128 - ur;
                if (m == 0) {
                  if (track[uz] == 0 && track[uz + 1 & 32 - 1] == 0 &&
                      track[uz - 1 & 32 - 1] == 0)
                    zstep += 20;
                  if (rmin2 < 1600) {
                    if (zstep > ttget) {
                      ttget = zstep;
                      bodies[m][27] = j;
                      canAttack = ur <= 64;
                    }
                  }
                  else if (zstep > ri && b[0] > 0 && b[1] > 0) {
                    ri = zstep;
                    bodies[m][26] = j;
                  }
                }
                else {
                  int gp = (b[0] >> 16) - 4 >> 3;
                  int gm = (b[1] >> 16) - 4 >> 3;
                  if (gp >= 0 && gm >= 0) {
                    int cell = (gm << 4) + gp;
                    ti = m ^ 1;
                    // Counts the opposing units in the 2 x 2 block of cells. Each free cell of the
                    // four adds 64 to the score tested against bmin.
                    int fc = (buffers[ti][cell] + buffers[ti][cell + 1] +
                                  buffers[ti][cell + 16] + buffers[ti][cell + 16 + 1]);
                    if (((4 - fc) << 6) > bmin) {
                      if (track[uz] == 0 && track[uz + 1 & 32 - 1] == 0 &&
                          track[uz - 1 & 32 - 1] == 0) {
                        if (uz < 50 * 50) {
                          if (zstep > ttget) {
                            ttget = zstep;
                            bodies[m][27] = j;
                          }
                        }
                        else if (zstep > ri) {
                          ri = zstep;
                          bodies[m][26] = j;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else if (j != 0) {
            if (b[22] == 0 && rmin2 < rgain) {
              rgain = rmin2;
              rmin = j;
            }
          }
        }
        else {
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
          // track, flags and bonus count each opponent once. The value -1 means nothing is
          // recorded.
          if ( (uz = ordering[j]) >= 0) {
            ordering[j] = -1;
            bonus -= weights[uz];
            flags[uz]--;
          }
          if ( (uz = bucket[j]) >= 0) {
            bucket[j] = -1;
            track[uz]--;
          }
          if (rmin2 < 900) {
            ur = atanLookup(dx, dy);
            uz = ur + 4 >> 3 & 32 - 1;
            track[uz]++;
            bucket[j] = uz;
            if (rmin2 < 144) {
              uz = dx + (4 >> 1) >> 2 & 8 - 1;
              bonus += weights[uz];
              flags[uz]++;
              ordering[j] = uz;
            }
          }
        }
      }
    }
  }
  if (flags2 == 4096) {
    int usey;
    if (!chasing) {
      if (bodies[side][18] == 0)
        ri = bodies[side][1] >> 16;
      else
        ri = 160 - (bodies[side][1] >> 16);
      usey = -1;
      if (ri < 40) {
        usey = besADir;
        ri = 10;
      }
      if (usey == -1) {
        // The other candidate is used only if it is nearer than a quarter of dbad in squared
        // distance.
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
      if (ginfo[12] == 0 && hasTarget == false) {
        updateUnit(side, rmin, ri);
      }
    }
    if (side == 0) {
      updateUnit(side ^ 1, usey, ri);
    }
  }
  // Squared distance to the nearest scanned opponent. It stays 40000 when none has b[32] < 3.
  bodies[side][19] = zx;
}

private static void updateSprites() {
  // Update unit states
  int rx = ginfo[0];
  int y = ginfo[1];
  int tmx = activeMask;
  for (int j = 10; j >= 0; j--) {
    for (int m = 0; m < 2; m++) {
      int[] b = units[m][j];
      int fg = b[0] >> 16;
      int gm = b[1] >> 16;
      // skip units that are off screen
      if (b[32] < 4 && flags2 != 2
          && (fg < -50 || fg > 128 + 18 || gm < -50 || gm > 160 + 50)) {
        // tmx gives up one bit per (j, m) visit, starting from j = 10, m = 0, even for skipped
        // units. This keeps bit positions matched to the visit order.
        tmx>>=1;
        continue;
      }
      // 1 << 30 steps make this countdown effectively never reach zero.
      if (b[10]==45) b[22]=1073741824;
      if (b[22] > 0 && --b[22] <= 0) {
        performAction(b, unitStats[m], 0, 0, b[11]);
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
        // A unit with nonzero b[12] falls at half the rate. Height never goes below 0, and landing
        // clears the vertical speed.
        b[5] -= (b[12] != 0) ? 4 : 8;
      }
      if (b[10] == 8) {
        ginfo[0] = b[0] + (ginfo[17] >> 1);
        ginfo[1] = b[1] + (ginfo[18] >> 1);
        ginfo[2] = 0;
      }
      if (chasing) {
        fg = b[0] - rx;
        gm = b[1] - y;
        int gp = (b[10] == 30 || (b[10] >= 39 && b[10] <= 42)) ? 1280 : 1024;
        // With difficulty2 0 this is 150; with difficulty2 2 it is 250.
        int gh = (b[12] == 0) ?
                 250 - (100 - (50 * GameEngine.difficulty2)) :
                 350;
        if (cursorMode) {
          gh = 350;
          if (! (b[12] == 0))
            gh = -500;
          else {
            if ( (b[10] == 4) || (b[10] == 3) || (b[10] == 46)) {
              gh = 100 << 1;
              gp = 16 << 5;
            }
          }
        }
        // The ranges are in 1/256 units. For example, 1024 << 8 = 262144, which is 4.0 in 16.16.
        gp <<= 8;
        gh <<= 8;
        if ( (fg >= -gp && fg <= gp) && (gm >= -gh && gm < gh)) {
          int uz, inf;
          // height limit for the collision
          if (j == 0) {
            // Unit 0 allows up to 6.0 above its own height. The others use twice sinTable[b[2]]
            // plus 3.0.
            uz = b[2] + 393216 & ( (1 << 30) - 1);
            inf = 0;
          }
          else {
            uz = (sinTable[b[2]] << 1) + 196608;
            inf = 0;
          }
          if (animating && b[7] != lastIndex2) {
            if ( (ginfo[2] <= uz)) {
              if ( (b[22] == 0) ||
                   ((b[10] == 7) || (b[12] == 0))) {
                if (b[12] == 0) {
                  if (ginfo[2] >= inf) {
                    if ( (! ( ((b[10] == 39) ||
                               (b[10] == 40) || (b[10] == 41) || (b[10] == 42)))))
                      performAction(b, unitStats[m], 0, 0, 3);

                    if (side != m)
                      GameEngine.scores[4 + (m ^ 1)]++;
                    b[20] = 0;
                    if (j != 0 && (flags2 & 0x100800) != 0) {
                      // Leaves the side loop for this j, skipping the rest of this visit.
                      break;
                    }
                    chasing = decideMove(b, m);
                    if (!chasing && (flags2 & 0x100800) != 0) {
                      ginfo[3] = ginfo[4] = ginfo[5] = 0;
                    }
                    if ( (flags2 & 0x100800) != 0 && !chasing &&
                        flags2 != 32)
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
        if (b[8] >= 6)
          performAction(b, unitStats[m & 1], 0, 0, b[11]);
      }
      else if (b[17] == 41 && b[8] > 6) {
        activeMask &= ~b[7];
        performAction(b, unitStats[m & 1], 0, 0, b[11]);
      }
      tmx>>=1;
    }
  }
}
}
