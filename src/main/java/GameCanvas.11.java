import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {

	public static GameEngine gameState;

	private static byte[] dirTable;
	private static int elapsed2;
	private static int bonusLevel;
	private static int[] cameraState;
	public static int[][][] units;
	private static int[] scratch;
	private static int currentFrame;
	private static boolean loaded;
	private static Image fillImage;
	public static int cameraMode;
	public static int cameraLimitIndex;
	private static float cameraAngle;
	private static float height;
	private static float distance;
	private static float[] targetPos2;
	private static float[] cameraPos;
	private static int[][] effects;
	private static int[] cursorPos;
	private static int[] enemyPos;
	private static int[] targetPos;
	private static int[] aimPos;
	private static Image[][] edgeImages;
	private static float[] viewAngles;
	private static boolean hidePointers;
	private static boolean pressed;
	private static Graphics3D renderer;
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
	private static int sheetIndex;
	private static int offsetX;
	private static int offsetY2;
	private static int spriteSize;
	private static AffineTrans pitchTransform;
	private static AffineTrans goalTransform;

	private static AffineTrans linesTransform;
	private static AffineTrans dirtTransform;
	private static AffineTrans crowdTransformA;
	private static AffineTrans ballTransformA;
	private static Texture compositeTexture;

	private static Figure pitchFigure;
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
	private static int ballFlags;
	private static int[] legVerticesB;
	private static int[] legVerticesA;
	private static int[] emptyIndices;
	private static int[] crowdAxes;
	private static int[] crowdColors;
	private static int animFrame2;
	private static Figure crowdFigure;
	private static Figure bottomFigure;
	private static Figure linesFigure;

	/**
	 * Draws one frame in a fixed order: the pitch figures first, then sprites, then goals and
	 * players in depth order, then the pointers. Later draws cover earlier ones.
	 */
	private static void renderScene(Graphics g) {
		float[] screenPos = new float[2];
		float[] screenPos2 = new float[4];
		float[] worldPos = new float[3];
		float ax = 0.0F;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 220);
		renderer.bind(g);
		updateCamera();

		renderer.drawFigure(bottomFigure, 0, 0, layout, effect);
		renderer.drawFigure(pitchFigure, 0, 0, layout, effect);

		renderer.drawFigure(crowdFigure, 0, 0, layout, effect);
		renderer.drawFigure(linesFigure, 0, 0, layout, effect);
		if (aimPos[2] == 1) {

			// Game positions are 16.16 fixed point on a 96 x 160 field, recentred on (48, 80) and
			// scaled to world units. For example x = 96 << 16 gives 48 * 13.541667 = 650 and y =
			// 160 << 16 gives 80 * 12 = 960, the corner values used below.
			worldPos[0] = (aimPos[0] / 65536.0F - 48.0F) * 13.541667F;
			worldPos[1] = (aimPos[1] / 65536.0F - 80.0F) * 12.0F;
			worldPos[2] = 0.0F;
			markerOffsets[0] = (int) worldPos[0];
			markerOffsets[1] = (int) worldPos[1];
			markerOffsets[2] = (int) worldPos[2];
			markerRects = (int[]) null;
			if (aimPos[3] == 1) {

				// The sprite array holds the width and height first, then the texture rectangle.
				// aimPos[3] picks the lower or the upper strip of the sheet.
				markerRects = new int[] { 24, 16, 0, 18, 240, 30, 248, 0 };
			} else {

				markerRects = new int[] { 24, 16, 0, 2, 240, 14, 248, 0 };
			}

			renderer
					.renderPrimitives(compositeTexture, 0, 0, layout, effect,
							renderMode, 1, markerOffsets, lightDirection,
							markerRects, colorIndices);
		}

		worldPos[0] = (cameraState[0] / 65536.0F - 48.0F) * 13.541667F;
		worldPos[1] = (cameraState[1] / 65536.0F - 80.0F) * 12.0F;
		worldPos[2] = 0.0F;
		int size = 1;
		// Ground marker under the ball, shrunk as cameraState[2] (height) rises. Height 10 gives
		// size 2 and an 11 x 5 marker. Heights 1 to 9 give size 1, so the marker keeps full size.
		if (cameraState[2] >> 16 != 0) {

			size = (cameraState[2] >> 16) / 5;
			if (size < 1) {
				size = 1;
			}
		}
		markerOffsets[0] = (int) worldPos[0];
		markerOffsets[1] = (int) worldPos[1];
		markerOffsets[2] = (int) worldPos[2];
		markerRects = (int[]) null;
		markerRects = new int[] { 23 / size, 11 / size, 0, 96, 0, 112, 8, 0 };
		renderer.renderPrimitives(compositeTexture, 0, 0, layout, effect,
				renderMode, 1, markerOffsets, lightDirection, markerRects,
				colorIndices);
		renderer.flush();
		if ((cameraState[1] >> 16 >= 0) && (cameraState[1] >> 16 > 160)) {
		}

		// Cycles 0, 10 ... 90. Dividing by 25 gives frames 0 to 3, each one 16 px column from u =
		// 48. For example 60 gives frame 2, so u runs 80 to 96.
		animFrame2 += 10;
		if (animFrame2 > 99)
			animFrame2 = 0;
		// The four corner flags at (+-650, +-960), that is, the corners of the field.
		for (int j = 0; j < 4; j++) {
			switch (j) {
			case 0:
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
			projectPoint(worldPos[0], worldPos[1], 0.0F, screenPos);
			// Visible if it comes within 10 px horizontally or 20 px vertically of the 176 x 220
			// screen, so partly visible sprites are still drawn.
			if ((screenPos[0] - (5 * 2) < 176.0F)
					&& (screenPos[0] + (5 * 2) > 0.0F)
					&& (screenPos[1] + (10 * 2) > 0.0F)
					&& (screenPos[1] - (10 * 2) < 220.0F)) {

				markerOffsets[0] = (int) worldPos[0];
				markerOffsets[1] = (int) worldPos[1];
				markerOffsets[2] = 0;
				markerRects = (int[]) null;

				markerRects = new int[] { 32, 76, 0,
						48 + animFrame2 / 25 * 16, 16,
						48 + animFrame2 / 25 * 16 + 16, 48, 0 };
				projectPoint(worldPos[0], worldPos[1] + 16.0F, 0.0F,
						screenPos2);
				// Projects a point 16 units further along y. The screen-x difference over 8 scales
				// the pixel offsets with distance from the camera.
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
		// In mode 4 the goals are flushed before the players, so players draw over them. Otherwise
		// they are drawn after the players.
		if (GameEngine.mode2 == 4) {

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

		resetBuckets();
		// Only the first 23 of the 32 slots are walked.
		for (int j = 0; j < 23; j++) {
			if (effects[j][2] == 1) {
				float bx = 0.0F;
				float by = 0.0F;
				// Ids 0 to 10 index units[0], and ids 11 and up index units[1] at id - 11. The id
				// / 11 below picks that team's textures, so ids must stay in 0 to 21.
				if (effects[j][1] > 10) {

					bx = (units[1][effects[j][1] - 11][0] / 65536.0F - 48.0F) * 13.541667F;
					by = (units[1][effects[j][1] - 11][1] / 65536.0F - 80.0F) * 12.0F;
				} else {

					bx = (units[0][effects[j][1]][0] / 65536.0F - 48.0F) * 13.541667F;
					by = (units[0][effects[j][1]][1] / 65536.0F - 80.0F) * 12.0F;
				}
				projectPoint(bx, by, 0.0F, screenPos);
				if ((screenPos[0] - (5 * 2) < 176.0F)
						&& (screenPos[0] + (5 * 2) > 0.0F)
						&& (screenPos[1] + (10 * 2) > 0.0F)
						&& (screenPos[1] - (10 * 2) < 220.0F)) {

					projectedPos[0] = (int) bx;
					projectedPos[1] = (int) by;
					projectedPos[2] = 0;
					// selectSprite sets sheetIndex, offsetX, offsetY2, spriteSize and
					// shadowViewport, all of which are read just below.
					selectSprite(effects[j][1]);
					projectPoint(bx, by + spriteSize * 10 / 2 / 8, 0.0F,
							screenPos2);
					float scale2 = (screenPos2[0] - screenPos[0])
							/ (spriteSize / 2);
					offsetX = (int) (offsetX * scale2);
					offsetY2 = (int) (offsetY2 * scale2);
					renderer.renderPrimitives(shadowTextures[effects[j][1] / 11][sheetIndex], -offsetX, -offsetY2, layout, effect, renderMode, 1,
							projectedPos, lightDirection, shadowViewport, colorIndices);
				}
			} else {

				// A slot not flagged 1 draws the ball here, lifted by its height (* 15), so it
				// sorts among the players.
				worldPos[0] = (cameraState[0] / 65536.0F - 48.0F) * 13.541667F;
				worldPos[1] = (cameraState[1] / 65536.0F - 80.0F) * 12.0F;
				worldPos[2] = cameraState[2] / 65536.0F * 15.0F;
				markerOffsets[0] = (int) worldPos[0];
				markerOffsets[1] = (int) worldPos[1];
				markerOffsets[2] = (int) worldPos[2];
				markerRects = null;
				int frame = 0;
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
		if (GameEngine.mode2 != 4) {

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

		// With the ball beyond either goal line (y < 0 or > 160) it is redrawn after a flush, so
		// it shows in front of the goal geometry.
		if ((cameraState[1] >> 16 < 0) || (cameraState[1] >> 16 > 160)) {

			renderer.flush();

			worldPos[0] = (cameraState[0] / 65536.0F - 48.0F) * 13.541667F;
			worldPos[1] = (cameraState[1] / 65536.0F - 80.0F) * 12.0F;
			worldPos[2] = cameraState[2] / 65536.0F * 15.0F;
			markerOffsets[0] = (int) worldPos[0];
			markerOffsets[1] = (int) worldPos[1];
			markerOffsets[2] = (int) worldPos[2];
			markerRects = null;
			int frame = 0;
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

		// The three pointers: cursor, enemy and target. Each is drawn only when its third field is
		// 1.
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
					projectPoint(worldPos[0], worldPos[1], worldPos[2],
							screenPos);
					// A 2 px inner margin. A point projected between 174 and 176, or between 218
					// and 220, sets no edge flag below and so draws nothing.
					if ((screenPos[0] < 176.0F - 2.0F)
							&& (screenPos[0] > 0.0F + 2.0F)
							&& (screenPos[1] > 0.0F + 2.0F)
							&& (screenPos[1] < 220.0F - 2.0F)) {

						markerOffsets[0] = (int) worldPos[0];
						markerOffsets[1] = (int) worldPos[1];
						markerOffsets[2] = 0;
						markerRects = (int[]) null;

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
						if (screenPos[0] > 0.0F + 176.0F) {

							screenPos[0] = 0.0F + 175.0F;
							clipFlags2 |= 0x2;
						} else if (screenPos[0] < 0.0F) {

							screenPos[0] = 0.0F + 1.0F;
							clipFlags2 |= 0x8;
						}
						if (screenPos[1] > 0.0F + 220.0F) {

							screenPos[1] = 0.0F + 219.0F;
							clipFlags2 |= 0x4;
						} else if (screenPos[1] < 0.0F) {

							screenPos[1] = 0.0F + 1.0F;
							clipFlags2 |= 0x1;
						}

						// The flags combine for the corners: 3 is top-right, 6 is bottom-right, 9
						// is top-left and 12 is bottom-left. The anchors are lcdui's TOP 16,
						// BOTTOM 32, LEFT 4, RIGHT 8, HCENTER 1 and VCENTER 2.
						switch (clipFlags2) {
						case 1:
							g.drawImage(edgeImages[j][0],
									(int) screenPos[0], 0,
									16 | 1);
							break;
						case 2:
							g.drawImage(edgeImages[j][2], 0 + 176,
									(int) screenPos[1], 0 | 8 | 2);
							break;
						case 3:
							g.drawImage(edgeImages[j][1], 0 + 176, 0,
									16 | 8);
							break;
						case 4:
							g.drawImage(edgeImages[j][4],
									(int) screenPos[0], 0 + 220,
									32 | 1);
							break;
						case 6:
							g.drawImage(edgeImages[j][3], 0 + 176, 0 + 220,
									32 | 8 | 0);
							break;
						case 8:
							g.drawImage(edgeImages[j][6], 0, (int) screenPos[1],
									2 | 4);
							break;
						case 9:
							g.drawImage(edgeImages[j][7], 0, 0, 16 | 4);
							break;
						case 12:
							g.drawImage(edgeImages[j][5], 0, 0 + 220,
									32 | 4);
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
			// Placed on the y = 960 goal line at x = elapsed2 / 2 and height bonusLevel / 6,
			// scaled to world units.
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
	 * Rebuilds two views from cameraState: the main layout and ballLayout. ballLayout is offset by
	 * the player minus the camera target and has no 180 degree flip.
	 */
	private static void updateCamera() {
		int[] cameraX = new int[4];
		cameraX[0] = 290 + 170 + 40;
		cameraX[1] = 400;
		cameraX[2] = 270;
		float playerX = ((cameraState[0] / 65536.0F) - 48.0F)
				* 13.541667F;
		float playerY = ((cameraState[1] / 65536.0F) - 80.0F)
				* 12.0F;
		float playerZ = cameraState[2] / 65536.0F * 10.0F;
		computeCameraTarget(playerX, playerY, 0.0F);
		int tx = (int) targetPos2[0];
		int ty = (int) targetPos2[1];
		int tz = (int) targetPos2[2];
		// Only in mode 0, the target x is capped by cameraX[cameraLimitIndex]: 500, 400 or 270 for
		// indexes 0 to 2. Index 3 would cap at 0.
		if ((cameraMode == 0) && (tx > cameraX[cameraLimitIndex])) {
			tx = cameraX[cameraLimitIndex];
		}
		// Degrees to the 4096-per-turn angle unit. For example 90 becomes 1024. The fraction is
		// cut before multiplying, and & 0xFFF wraps negatives into 0 to 4095.
		int rotY = ((int) height * 4096) / 360;
		int rotZ = ((int) cameraAngle * 4096) / 360;
		pitchTransform.set(4096, 0, 0, (-tx) / 1, 0, 4096, 0, ty / 1, 0, 0,
				4096, 0 / 1);
		goalTransform.set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, (int) distance
				/ 1 / 1);
		linesTransform.setIdentity();
		dirtTransform.setIdentity();
		crowdTransformA.setIdentity();
		// 2048 is a half turn about X.
		linesTransform.rotationX(2048);
		dirtTransform.rotationX(-rotY & 0xFFF);
		crowdTransformA.rotationZ(rotZ & 0xFFF);
		// Composed as translate-by-distance * rotX(-rotY) * rotZ(rotZ) * target translate * flip,
		// so the flip and translation apply to the model first.
		ballTransformA.mul(dirtTransform, crowdTransformA);
		linesTransform.mul(pitchTransform, linesTransform);
		dirtTransform.mul(ballTransformA, linesTransform);
		ballTransformA.mul(goalTransform, dirtTransform);
		combinedTrans.set(ballTransformA);
		layout.setAffineTrans(combinedTrans);
		// Near 1, far 4096 and a 512-unit (45 degree) view angle.
		layout.setPerspective(1, 4096, 512);
		// The centre of the 176 x 220 screen.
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
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int alpha = palette1 >> (2 - j) * 8 & 0xFF;

				// Offset 0 subtracts 60, offset 1 subtracts 40 and offset 2 subtracts 0, clamped
				// at 0. A channel of 128 at offset 0 becomes 68.
				alpha -= (50 - 10 * (2 - i)) * (2 - i);
				if (alpha < 0)
					alpha = 0;
				// BMP palette entries are 4 bytes stored blue, green, red, after a 54-byte header.
				// So 70 is entry 4 and 58 is entry 1, and (2 - j) puts red, shifted by 16, in byte
				// 2.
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

	/**
	 * Builds one pair of shadow textures per team from the two bitmaps. The same buffers are
	 * tinted in place between the two sets.
	 */
	private static void buildSprites(int palette1, int palette2, int palette3,
			int palette4) {
		try {
			// Each reference is dropped and collected before the next allocation, so the old
			// buffers and textures can be reclaimed first.
			System.gc();
			shadowData2 = (byte[][]) null;
			System.gc();
			shadowData2 = new byte[2][];
			for (int i = 0; i < 2; i++) {
				int fileSize = 64 * 64 * 16 + 1080;
				shadowData2[i] = new byte[fileSize];
			}
			shadowData2[0] = loadBytes("/shadows01.bmp", shadowData2[0].length);
			shadowData2[1] = loadBytes("/shadows02.bmp", shadowData2[1].length);
			shadowTextures[0][0] = (Texture) null;
			shadowTextures[0][1] = (Texture) null;
			shadowTextures[1][0] = (Texture) null;
			shadowTextures[1][1] = (Texture) null;
			System.gc();
			shadowTextures = (Texture[][]) null;
			System.gc();
			shadowTextures = new Texture[2][2];
			// palette2 fills entries 4 to 6 and palette1 fills entries 1 to 3. The tint must come
			// before each Texture is built from the buffers.
			applyShadowTint(palette2, palette1, shadowData2);
			shadowTextures[0][0] = new Texture(shadowData2[0], true);
			shadowTextures[0][1] = new Texture(shadowData2[1], true);
			applyShadowTint(palette4, palette3, shadowData2);
			shadowTextures[1][0] = new Texture(shadowData2[0], true);
			shadowTextures[1][1] = new Texture(shadowData2[1], true);
			shadowData2[0] = (byte[]) null;
			shadowData2[1] = (byte[]) null;
			System.gc();
			shadowData2 = (byte[][]) null;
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
		// Replaced by a fresh array before every draw that uses it.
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
}
