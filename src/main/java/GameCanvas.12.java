import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Keeps the match state in static fields, so every instance shares one camera, team set and draw
 * order.
 */
class GameCanvas extends Canvas implements Runnable {
   public static GameController controller;
   private static int playState;
   public static int matchMode;
   private static byte[] motionData = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
   private static int[] ballPos;
   public static int[][] teamInfo;
   /**
    * Indexed as [team 0..1][member 0..10][field]. Fields 0 and 1 are x and y in 16.16 fixed point.
    */
   public static int[][][] players;
   private static int activeTeam;
   private static int[] indexBuffer;
   private static int tick;
   private static int controlledPlayer;
   private static int[] valueBuffer;
   private static int cameraMode;
   public static int cameraAngle;
   public static int cameraZoom;
   private static float cameraYaw;
   private static float cameraPitch;
   private static float cameraDistance;
   private static float[] cameraTarget = new float[3];
   private static float[] prevTarget = new float[3];
   private static float prevYaw = 0.0F;
   private static float[] auxVector = new float[3];
   private static boolean cameraReset = false;
   /**
    * Divisor for camera easing. Higher values glide more slowly. Every update without a fixed
    * camera resets it to 5.
    */
   private static int smoothing = 5;
   private static float prevDistance = 0.0F;
   /**
    * 1600 rows are 50 depth buckets of 32 slots each.
    */
   private static int[][] depthEntries = new int[1600][3];
   private static int[] bucketCounts = new int[33];
   private static int[][] drawOrder = new int[32][3];
   private static float projectionScale = 0.0F;
   private static int[] focusPoint = new int[3];
   private static int viewDirection;
   private static boolean spriteFlipped;
   public static boolean closeUp = false;
   public static int formationIndex = 0;
   public static int formationTimer = 250;
   private static boolean fixedCamera = false;
   private static int cameraPreset = 0;
   private static float presetYaw = 0.0F;
   private static float lastYaw = 0.0F;
   private static float targetYaw = 0.0F;
   private static float presetX = 0.0F;
   private static float presetY = 0.0F;
   private static float presetDistance = 0.0F;
   private static boolean facingUp = false;
   private static float rotateStep = 1.5F;
   private static boolean followShot = false;
   private static int[][] trailOffsets;
   private static int particleCount = 40;
   private static int trailLength = 5;
   private static int[] trailStep = new int[2];
   private static int[][] particles;
   public static Random random = new Random();
   private static boolean showOverlay = false;
   private static AffineTrans viewTransform;
   private static int[] spriteRect;
   private static short[][] frameTables = new short[2][];
   private static int frameTableIndex = 0;
   private static int spriteOffsetX;
   private static int spriteOffsetY;
   private static int frameHeight;
   private static int frameWidth;

   // Picks the sprite frame of a player for the current view direction.
   private static void selectPlayerFrame(int index) {
      int frame = 0;
      int widen = 0;
      int[] player = players[index / 11][index % 11];
      int facing = player[25] >> 2;
      boolean flip = false;
      // Turns world facing into a facing relative to the view, wrapped into 0..7. For example,
      // facing 3 with viewDirection 7 gives 5, which mirrors to 3 with flip set.
      int dir = facing + (8 - (viewDirection - 1));
      if (dir > 7) {
         dir -= 8;
      }
      // Directions 5..7 reuse the frames of 3..1 drawn mirrored.
      if (dir > 4) {
         dir = 8 - dir;
         flip = true;
      }
      if (player[17] == 46) {
         // There are 8 frames per direction, stepped by player[8] / 2. For example, dir 2 with
         // player[8] of 5 gives frame 64, which becomes frame 13 of table 1.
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
               moveToward(player, teamInfo[index & 1], 0, 0, 3);
            }
         } else if (player[17] == 31) {
            frame = dir * 2 + 31 + (player[8] > 10 ? 0 : 1);
         } else if (player[17] != 5 && player[17] != 13) {
            System.out.println(new StringBuffer().append("pu = ").append(frame).toString());
         } else {
            int base = 5;
            int type = player[17];
            // A yaw other than 0 or 180 gives base 9 for type 5 and base 13 otherwise. A yaw of 0
            // or 180 gives base 17, with type 5 mirrored.
            if ((int) cameraYaw != 0 && (int) cameraYaw != 180) {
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
      spriteFlipped = flip;
      // Frames 51 and up are read from the second table, indexed from zero.
      if (frame >= 51) {
         frameTableIndex = 1;
         frame -= 51;
      } else {
         frameTableIndex = 0;
      }
      // Each frame takes 6 shorts: width, height, source x, source y and two anchor offsets.
      float width = frameTables[frameTableIndex][frame * 6 + 0];
      float height = frameTables[frameTableIndex][frame * 6 + 1];
      frameWidth = (int) width;
      frameHeight = (int) height;
      float scaledWidth = width * 10.0F / 8.0F;
      float scaledHeight = height * 10.0F / 8.0F;
      // Scales by 1.25 and rounds up when the fraction exceeds 0.49. For example, width 14 gives
      // 17.5, which becomes 18, while width 13 gives 16.25, which stays 16.
      if (scaledWidth > (int) scaledWidth + 0.49F) {
         scaledWidth += 1.0F;
      }
      if (scaledHeight > (int) scaledHeight + 0.49F) {
         scaledHeight += 1.0F;
      }
      if (widen == 1) {
         scaledWidth += 2.0F;
      }
      spriteRect = null;
      if (flip) {
         // Mirroring swaps the start and end source columns, so the right edge x + w - 1 comes
         // first, and it reflects the x anchor about the frame width.
         spriteRect = new int[]{(int) scaledWidth, (int) scaledHeight, 0, frameTables[frameTableIndex][frame * 6 + 2] + frameTables[frameTableIndex][frame * 6 + 0] - 1, frameTables[frameTableIndex][frame * 6 + 3],
               frameTables[frameTableIndex][frame * 6 + 2], frameTables[frameTableIndex][frame * 6 + 3] + frameTables[frameTableIndex][frame * 6 + 1], 0};
         spriteOffsetX = frameTables[frameTableIndex][frame * 6 + 0] - frameTables[frameTableIndex][frame * 6 + 4] - frameTables[frameTableIndex][frame * 6 + 0] / 2;
         spriteOffsetY = frameTables[frameTableIndex][frame * 6 + 5] - frameTables[frameTableIndex][frame * 6 + 1] / 2;
      } else {
         spriteRect = new int[]{(int) scaledWidth, (int) scaledHeight, 0, frameTables[frameTableIndex][frame * 6 + 2], frameTables[frameTableIndex][frame * 6 + 3],
               frameTables[frameTableIndex][frame * 6 + 2] + frameTables[frameTableIndex][frame * 6 + 0] - 1, frameTables[frameTableIndex][frame * 6 + 3] + frameTables[frameTableIndex][frame * 6 + 1], 0};
         spriteOffsetX = frameTables[frameTableIndex][frame * 6 + 4] - frameTables[frameTableIndex][frame * 6 + 0] / 2;
         spriteOffsetY = frameTables[frameTableIndex][frame * 6 + 5] - frameTables[frameTableIndex][frame * 6 + 1] / 2;
      }
   }

   // Projects a world point to screen coordinates.
   private static void project(float x, float y, float z, float[] out) {
      float[] view = new float[4];
      Vector3D point = new Vector3D((int) x, (int) y, (int) z);
      new Vector3D();
      Vector3D transformed = viewTransform.transform(point);
      view[0] = transformed.getX();
      view[1] = transformed.getY();
      view[2] = transformed.getZ();
      view[3] = 0.0F;
      // The screen centre is (88, 110). x and y are divided by view depth, so nearer points spread
      // further from the centre.
      out[0] = view[0] * projectionScale / view[2] + 88.0F;
      out[1] = view[1] * projectionScale / view[2] + 110.0F;
   }

   /**
    * The order matters. Angle and zoom are set first, then the controlled-player override, then
    * the presets, and only then the easing, which uses the previous frame's values.
    */
   private static void updateCamera(float x, float y, float z) {
      switch (cameraAngle) {
         case 0:
            cameraMode = 2;
            cameraYaw = 90.0F;
            cameraPitch = 55.0F;
            cameraTarget[0] = x;
            cameraTarget[1] = y;
            cameraTarget[2] = 0.0F;
            break;
         case 1:
            cameraMode = 2;
            cameraYaw = 0.0F;
            cameraPitch = 55.0F;
            cameraTarget[0] = x;
            cameraTarget[1] = y;
            cameraTarget[2] = 0.0F;
            break;
         case 2:
            cameraMode = 2;
            cameraYaw = 45.0F;
            cameraPitch = 55.0F;
            cameraTarget[0] = x;
            cameraTarget[1] = y;
            cameraTarget[2] = 0.0F;
            break;
         default:
            break;
      }
      switch (cameraZoom) {
         case 0:
            cameraDistance = 450.0F;
            break;
         case 1:
            cameraDistance = 600.0F;
            break;
         case 2:
            cameraDistance = 900.0F;
            break;
         default:
            break;
      }
      // Only the bits 8192..131072 of playState take this branch, and only while the controlled
      // home player is strictly inside 96 by 160 field units (6291456 and 10485760 in 16.16).
      if ((playState == 8192 || playState == 16384 || playState == 32768 || playState == 65536 || playState == 131072) && activeTeam == 0 && controlledPlayer >= 0
            && players[0][controlledPlayer][0] < 6291456 && players[0][controlledPlayer][0] > 0 && players[0][controlledPlayer][1] < 10485760 && players[0][controlledPlayer][1] > 0) {
         // Converts 16.16 fixed point to camera space by centring on field point (48, 80). For
         // example, x = 3145728 is 48.0, which maps to 0; the x range of 0..96 maps to -650..650
         // and the y range of 0..160 maps to -960..960.
         cameraTarget[0] = (players[0][controlledPlayer][0] / 65536.0F - 48.0F) * 13.541667F;
         cameraTarget[1] = (players[0][controlledPlayer][1] / 65536.0F - 80.0F) * 12.0F;
         cameraTarget[2] = 0.0F;
         focusPoint[2] = 1;
         focusPoint[0] = players[0][controlledPlayer][0];
         focusPoint[1] = players[0][controlledPlayer][1];
      }
      if (playState != 2 && playState != 32768 && playState != 8192) {
         // 0xc0000 tests bits 262144 and 524288 of playState.
         if (GameController.mode != 4 && (playState & 0xc0000) == 0) {
            if (playState == 16) {
               fixedCamera = true;
               cameraPreset = 5;
               showOverlay = false;
            } else {
               fixedCamera = false;
               followShot = false;
               showOverlay = false;
            }
         } else {
            int pending = 0;
            int follow;
            if (GameController.mode != 4) {
               if (activeTeam == 0) {
                  follow = 1;
               } else {
                  follow = 0;
               }
            } else {
               follow = 1;
            }
            if (follow == 1) {
               cameraPreset = 4;
               if ((playState & 0xc0000) != 0 && activeTeam == 0 || matchMode == 2) {
                  showOverlay = true;
               } else {
                  showOverlay = false;
               }
               fixedCamera = true;
            } else {
               fixedCamera = false;
               followShot = false;
               showOverlay = false;
            }
         }
      } else {
         switch (playState) {
            case 2:
               // Preset 1 is kept here so its one-shot setup still runs below.
               if (cameraPreset != 1) {
                  cameraPreset = 0;
               }
               break;
            case 8192:
            case 32768:
               if (followShot) {
                  cameraPreset = 2;
                  break;
               }
               cameraPreset = 3;
               break;
            default:
               break;
         }
         fixedCamera = true;
         showOverlay = false;
      }
      if (fixedCamera) {
         // 1: preset position is in field units and must be converted
         int scaled = 1;
         switch (cameraPreset) {
            case 0:
               presetX = 48.0F;
               presetY = 80.0F;
               targetYaw = cameraYaw;
               lastYaw = cameraYaw;
               presetYaw = 90.0F;
               break;
            // Runs once: it falls back to preset 0, and starts distance at 1800 with smoothing 20,
            // so the view zooms in slowly toward 600 or 700.
            case 1:
               prevTarget[0] = 0.0F;
               prevTarget[1] = 920.0F;
               cameraPreset = 0;
               presetYaw = 90.0F;
               prevYaw = 1.0F;
               targetYaw = 90.0F;
               lastYaw = 90.0F;
               facingUp = true;
               rotateStep = 1.5F;
               smoothing = 20;
               if (closeUp) {
                  presetDistance = 600.0F;
               } else {
                  presetDistance = 700.0F;
               }
               prevDistance = 1800.0F;
               break;
            case 2:
               presetX = cameraTarget[0];
               presetY = cameraTarget[1];
               // 5242880 is 80.0 in 16.16, half of the 160 field length, so the yaw depends on
               // which half the ball is in.
               if (ballPos[1] < 5242880) {
                  presetYaw = 135.0F;
               } else {
                  presetYaw = 45.0F;
               }
               presetDistance = 600.0F;
               scaled = 0;
               break;
            case 3:
               scaled = 0;
               presetX = prevTarget[0];
               presetY = prevTarget[1];
               followShot = true;
               presetYaw = cameraYaw;
               if (ballPos[1] < 5242880) {
                  targetYaw = 135.0F;
                  lastYaw = 135.0F;
                  facingUp = false;
                  break;
               }
               targetYaw = 45.0F;
               lastYaw = 45.0F;
               facingUp = true;
               break;
            case 4:
               presetX = 0.0F;
               if (ballPos[1] <= 5242880) {
                  if (GameController.mode != 4) {
                     presetY = -920.0F;
                     presetYaw = 179.0F;
                  } else {
                     presetY = 920.0F;
                     presetYaw = 1.0F;
                  }
               } else {
                  presetY = 920.0F;
                  presetYaw = 1.0F;
               }
               presetDistance = 470.0F;
               scaled = 0;
               break;
            case 5:
               presetX = 0.0F;
               presetY = 920.0F;
               presetYaw = 0.0F;
               facingUp = false;
               presetDistance = 600.0F;
               scaled = 0;
               break;
            default:
               break;
         }
         if (scaled == 1) {
            // Multiplying and then dividing by 65536 leaves presetX as it is. Preset 0 gives (48,
            // 80), which maps to (0, 0).
            cameraTarget[0] = (presetX * 65536.0F / 65536.0F - 48.0F) * 13.541667F;
            cameraTarget[1] = (presetY * 65536.0F / 65536.0F - 80.0F) * 12.0F;
            cameraTarget[2] = 0.0F;
         } else {
            cameraTarget[0] = presetX;
            cameraTarget[1] = presetY;
            cameraTarget[2] = 0.0F;
         }
         cameraDistance = presetDistance;
         // The yaw is truncated to whole degrees before easing.
         cameraYaw = (int) presetYaw;
      } else {
         smoothing = 5;
         presetYaw = cameraYaw;
      }
      // Snapping the previous values to the new target makes the easing below start with no gap,
      // so the camera jumps instead of gliding.
      if (cameraReset) {
         prevTarget[0] = cameraTarget[0];
         prevTarget[1] = cameraTarget[1];
         prevTarget[2] = cameraTarget[2];
         prevDistance = cameraDistance;
         cameraReset = false;
      }
      // Ease toward the new target and distance
      if (cameraTarget[0] != prevTarget[0]) {
         // Each update closes 1/smoothing of the remaining gap. For example, with smoothing 5,
         // prev 0 and target 100, the result is 20, then 36, then 48.8.
         cameraTarget[0] = prevTarget[0] + (cameraTarget[0] - prevTarget[0]) / smoothing;
      }
      if (cameraTarget[1] != prevTarget[1]) {
         cameraTarget[1] = prevTarget[1] + (cameraTarget[1] - prevTarget[1]) / smoothing;
      }
      if (prevDistance != cameraDistance) {
         cameraDistance = prevDistance + (cameraDistance - prevDistance) / smoothing;
      }
      // Rotate by at most rotateStep degrees per update
      if (prevYaw != cameraYaw) {
         // The rotation goes the shorter way round. For example, with prevYaw 10 and target 350
         // the diff is 340, which is 180 or more, so yaw steps down to 8.5 instead of up.
         float diff = cameraYaw - prevYaw;
         int clockwise = 0;
         int steps = 0;
         if (diff < 0.0F) {
            diff = -diff;
            if (diff > 180.0F) {
               clockwise = 1;
            }
         } else if (diff < 180.0F) {
            clockwise = 1;
         }
         // Within one step, the target yaw is kept as it is, so the rotation lands exactly on it.
         if (diff <= rotateStep) {
            int reached = 1;
         } else {
            if (clockwise == 1) {
               cameraYaw = prevYaw + rotateStep;
            } else {
               cameraYaw = prevYaw - rotateStep;
            }
            if (cameraYaw > 359.0F) {
               cameraYaw -= 360.0F;
            }
         }
      }
      prevTarget[0] = cameraTarget[0];
      prevTarget[1] = cameraTarget[1];
      prevTarget[2] = cameraTarget[2];
      prevDistance = cameraDistance;
      prevYaw = cameraYaw;
      // Sorts yaw into 45 degree sectors centred on multiples of 45, numbered downward as yaw
      // grows. For example, yaw 100 gives 7 and yaw 340 gives 1, the same as yaw 0.
      if (cameraYaw <= 22.0F) {
         viewDirection = 1;
      } else if (cameraYaw <= 67.0F) {
         viewDirection = 0;
      } else if (cameraYaw <= 112.0F) {
         viewDirection = 7;
      } else if (cameraYaw <= 157.0F) {
         viewDirection = 6;
      } else if (cameraYaw <= 202.0F) {
         viewDirection = 5;
      } else if (cameraYaw <= 247.0F) {
         viewDirection = 4;
      } else if (cameraYaw <= 292.0F) {
         viewDirection = 3;
      } else if (cameraYaw <= 337.0F) {
         viewDirection = 2;
      } else {
         viewDirection = 1;
      }
   }

   private static void rebuildDrawOrder() {
      // Fresh arrays zero every bucket count before the 22 players are added again.
      depthEntries = (int[][]) null;
      depthEntries = new int[1600][3];
      bucketCounts = null;
      bucketCounts = new int[51];
      drawOrder = (int[][]) null;
      drawOrder = new int[32][3];
      for (int team = 0; team < 2; team++) {
         for (int member = 0; member < 11; member++) {
            // The id is team * 11 + member, so it runs 0..21. The depth key is the player's x
            // coordinate, players[..][0].
            addSortEntry(players[team][member][0], team * 11 + member, 1);
         }
      }
      sortDepthEntries();
   }

   // Puts an entry into its depth bucket of 32 slots.
   private static void addSortEntry(int depth, int id, int kind) {
      // Integer division runs first, so depth maps in steps of 24576; for example 3145728 / 24576
      // = 128, then 128 * 50 * 32 >> 8 = 800, which is bucket 25.
      int slot = depth / 24576 * 50 * 32 >> 8;
      int bucket = slot - slot % 32;
      if (bucket >= 1600) {
         bucket = 1568;
      } else if (bucket < 0) {
         bucket = 0;
      }
      depthEntries[bucket + bucketCounts[bucket / 32]][0] = depth;
      depthEntries[bucket + bucketCounts[bucket / 32]][1] = id;
      depthEntries[bucket + bucketCounts[bucket / 32]][2] = kind;
      bucketCounts[bucket / 32]++;
   }

   private static void sortDepthEntries() {
      int first = 0;
      int comparisons = 0;
      int second = 0;
      int third = 0;
      int fourth = 0;
      int out = 0;
      // Buckets are visited in ascending order, so drawOrder ends up ascending by depth overall.
      // Only columns 1 (id) and 2 (kind) are filled.
      for (int bucket = 0; bucket < 50; bucket++) {
         if (bucketCounts[bucket] != 0) {
            int sorted = 0;
            while (sorted == 0) {
               sorted = 1;
               // This exchange sort repeats passes within one bucket until a pass makes no swap,
               // which leaves depth ascending.
               for (int a = bucket * 32; a < bucket * 32 + bucketCounts[bucket] - 1; a++) {
                  for (int b = a + 1; b < bucket * 32 + bucketCounts[bucket]; b++) {
                     if (depthEntries[a][0] > depthEntries[b][0]) {
                        sorted = 0;
                        int depth = depthEntries[a][0];
                        int id = depthEntries[a][1];
                        int kind = depthEntries[a][2];
                        depthEntries[a][0] = depthEntries[b][0];
                        depthEntries[a][1] = depthEntries[b][1];
                        depthEntries[a][2] = depthEntries[b][2];
                        depthEntries[b][0] = depth;
                        depthEntries[b][1] = id;
                        depthEntries[b][2] = kind;
                     }
                     comparisons++;
                  }
               }
            }
            for (int a = bucket * 32; a < bucket * 32 + bucketCounts[bucket]; a++) {
               drawOrder[out][1] = depthEntries[a][1];
               drawOrder[out][2] = depthEntries[a][2];
               out++;
            }
         }
      }
   }

   private static void initParticles() {
      trailStep[0] = -1;
      trailStep[1] = 4;
      particles = new int[particleCount][3];
      trailOffsets = new int[trailLength][2];
      for (int i = 0; i < particleCount; i++) {
         // Positions fall in 0..263 and 0..219.
         particles[i][0] = randomInRange(0, 264, 264);
         particles[i][1] = randomInRange(0, 220, 220);
      }
      for (int i = 0; i < trailLength; i++) {
         // Offset i is i times (-1, 4). For example, i = 4 gives (-4, 16).
         trailOffsets[i][0] = trailStep[0] * i;
         trailOffsets[i][1] = trailStep[1] * i;
      }
   }

   // Draws random values modulo mod until one lies within [min, max].
   public static int randomInRange(int min, int max, int mod) {
      int value = -1;
      int found = 0;
      // Never returns if no value in (-mod, mod) lies within [min, max]. A mod of 0 throws
      // ArithmeticException.
      while (found == 0) {
         // nextInt() % mod can be negative, and negative values are drawn again. For example, mod
         // 264 yields -263..263, so 264 itself never comes back and about half the draws are
         // rejected.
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
      int[][] home = players[0];
      formationTimer--;
      // The first change comes after 250 calls, and each later change comes every 66 calls. The 7
      // formations wrap after index 6.
      if (formationTimer <= 0) {
         formationTimer = 66;
         formationIndex++;
         if (formationIndex > 6) {
            formationIndex = 0;
         }
      }
      // Player 0 is never moved. Players 1..10 read their x and y at (i - 1) * 2 in the row, in
      // 16.16 units.
      for (int i = 1; i < 11; i++) {
         moveToward(home[i], teamInfo[0], homeFormations[formationIndex][(i - 1) * 2 + 0], homeFormations[formationIndex][(i - 1) * 2 + 1], 4);
         // When the player is within 49152 (0.75 field units) of the spot on both axes, a second
         // move with 20 follows.
         if (home[i][0] <= homeFormations[formationIndex][(i - 1) * 2 + 0] + 49152 && home[i][0] >= homeFormations[formationIndex][(i - 1) * 2 + 0] - 49152
               && home[i][1] <= homeFormations[formationIndex][(i - 1) * 2 + 1] + 49152 && home[i][1] >= homeFormations[formationIndex][(i - 1) * 2 + 1] - 49152) {
            moveToward(home[i], teamInfo[0], homeFormations[formationIndex][(i - 1) * 2 + 0], homeFormations[formationIndex][(i - 1) * 2 + 1], 20);
         }
      }
      int[][] spare = (int[][]) null;
      int[][] away = players[1];
      for (int i = 1; i < 11; i++) {
         moveToward(away[i], teamInfo[1], awayFormations[formationIndex][(i - 1) * 2 + 0], awayFormations[formationIndex][(i - 1) * 2 + 1], 4);
         if (away[i][0] <= awayFormations[formationIndex][(i - 1) * 2 + 0] + 49152 && away[i][0] >= awayFormations[formationIndex][(i - 1) * 2 + 0] - 49152
               && away[i][1] <= awayFormations[formationIndex][(i - 1) * 2 + 1] + 49152
               && away[i][1] >= awayFormations[formationIndex][(i - 1) * 2 + 1] - 49152) {
            moveToward(away[i], teamInfo[1], awayFormations[formationIndex][(i - 1) * 2 + 0], awayFormations[formationIndex][(i - 1) * 2 + 1], 20);
         }
      }
   }
}
