/*
 * Plays a friendly match through the host, from team choice to full time, checking the running
 * match through GameCanvas's private state, then starts a quick match and training from the Play
 * page. The tests share one host and run in name order, which puts b2_ before b_ since '2' sorts
 * before '_'. Each begins in the state the last left, mostly inside the running match or on its
 * pause menu. Input comes either from Host.press, which waits for the page, or from hold, which
 * presses directly on the event thread. Reflection reaches private fields and calls chaseUnit,
 * pickTarget and updateCamera.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A friendly match through FIFAWC: set-up, play, shots, cards, pause and resume, the receiver picked with a direction held, the camera, half time and full time; quick match and training. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    @BeforeClass
    public static void start() throws Exception {
        Host.startWithCheats();
    }

    static int canvas(String field) throws Exception {
        return Host.get(GameCanvas.class, field);
    }

    static void playUntil(Host.Check done) throws Exception {
        // Up to 240 steps of 250 ms, a minute: while a match plays, every third step presses UP
        // and the others FIRE; the check runs again after the loop, so a timeout fails.
        for (int i = 0; i < 240 && !done.ok(); i++) {
            if (GameCanvas.mode == 5) Host.press(i % 3 == 0 ? UP : FIRE);
            Thread.sleep(250);
        }
        assertTrue(done.ok());
    }

    @Test
    public void a_friendlySetUpEndsInTheKickOff() throws Exception {
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 5);
        Host.selectRow(2);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 13);
        // DOWN and RIGHT change page 13's choice before FIRE, and the two teams are then expected
        // to differ.
        Host.keys(DOWN, RIGHT, FIRE);
        Host.waitFor(() -> Host.page() == 14);
        assertNotEquals(GameEngine.teamA, GameEngine.teamB);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 20);
        // every row of the squad list can be reached with the highlight on screen
        for (int row = 1; row < 15; row++) {
            Host.press(DOWN);
            // Rendering after each DOWN catches a highlight scrolled outside the band from y 66 to
            // 201.
            assertTrue("row " + row, Host.count(Host.render(), 0, 66, 176, 136, 0x553300) > 0);
        }
        Host.selectRow(0);
        // FIRE on row 0, DOWN, then FIRE on row 1 swaps the first two squad entries, so squadOrder
        // starts 1, 0.
        Host.keys(FIRE, DOWN, FIRE);
        byte[] board = (byte[]) Host.field(GameEngine.class, "squadOrder");
        assertEquals(1, board[0]);
        assertEquals(0, board[1]);
        Host.press(RIGHT_SOFT);
        Host.waitFor(() -> Host.page() == 22);
        // RIGHT on the formation page leaves formation at 1 before left soft moves on to tactics.
        Host.keys(RIGHT, LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 23);
        assertEquals(1, Host.get(GameEngine.class, "formation"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 36);
        // Left soft on the stadium page kicks off, and FIRE in the match starts play, with the
        // state rising to 0x1000 or above.
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 5);
        Host.press(FIRE);
        Host.waitFor(() -> canvas("matchState") >= 0x1000);
    }

    @Test
    public void b_thePlayGoesOnAndTheClockRuns() throws Exception {
        playsOn();
    }

    /** The ball moves and the clock reaches two minutes. */
    static void playsOn() throws Exception {
        // The live ball array is read, so the check sees the position change; moved latches true
        // once the ball has left its start, and then the clock must reach 2.
        int[] ball = (int[]) Host.field(GameCanvas.class, "ball");
        int x = ball[0], y = ball[1];
        boolean[] moved = { false };
        playUntil(() -> (moved[0] |= ball[0] != x || ball[1] != y) && canvas("clock") >= 2);
    }

    static void hold(int code, int millis) throws Exception {
        // Unlike Host.press, this does not wait for the page to finish drawing, and the key stays
        // down for millis.
        Host.onDisplay(() -> Host.canvas.keyPressed(code));
        Thread.sleep(millis);
        Host.onDisplay(() -> Host.canvas.keyReleased(code));
    }

    @Test
    public void b2_afterAPassTheNextPlayerOnTheBallShootsWithStar() throws Exception {
        // scores[2] is the count this test expects to rise with a shot.
        int shots = GameEngine.scores[2];
        boolean passed = false;
        for (int i = 0; i < 1200 && GameEngine.scores[2] == shots; i++) {
            // Re-read each step since the man on the ball changes; the player acts only in open
            // play, with side 0 in possession and the holder's slot 10 at 8.
            int[] holder = ((int[][]) Host.field(GameCanvas.class, "activePlayers"))[0];
            if (GameCanvas.mode == 5 && canvas("matchState") == 0x1000 && canvas("side") == 0 && holder[10] == 8) {
                // y is the holder's row in whole pixels, the 16.16 fixed-point value shifted down;
                // the distance checked is 160 - y when sideData[0][6] is 1 and y otherwise, so y
                // 100 gives 60 or 100.
                int y = holder[1] >> 16;
                // a shot counts when the goal it aims at is at most 100 pixels away
                if (passed && (GameCanvas.sideData[0][6] == 1 ? 160 - y : y) < 90) {
                    // Shooting under 90 leaves a margin below the 100-pixel limit; STAR is held
                    // 300 ms.
                    hold(STAR, 300);
                } else {
                    // The first chance gets a FIRE tap, counted as the pass; every later chance
                    // that is not close enough taps FIRE again.
                    hold(FIRE, 100);
                    passed = true;
                }
            } else if (GameCanvas.mode == 5 && canvas("matchState") != 0x1000 && i % 10 == 0) {
                // Outside open play a tap every tenth step, every half second, restarts a set
                // piece.
                hold(FIRE, 100);
            }
            Thread.sleep(50);
        }
        assertTrue(passed);
        assertTrue(GameEngine.scores[2] > shots);
    }

    @Test
    public void c2_foulsBookThePlayerAndTheSecondBookingSendsHimOff() throws Exception {
        int[][][] units = (int[][][]) Host.field(GameCanvas.class, "units");
        // chaseUnit is called directly, with side 0, side 1's player 5 and side 0's man on the
        // ball.
        java.lang.reflect.Method foul = GameCanvas.class.getDeclaredMethod("chaseUnit", int.class, int[].class, int[].class);
        foul.setAccessible(true);
        int[] shown = new int[3];
        // Up to 20 fouls, until slot 32 of side 1's player 5 reaches 2; each foul waits for open
        // play first, so the state change that follows belongs to it.
        for (int i = 0; i < 20 && units[1][5][32] < 2; i++) {
            playUntil(() -> canvas("matchState") == 0x1000);
            int cards = units[1][5][32];
            // side 1's player 5 fouls side 0's man on the ball, as a slide tackle that misses does
            javax.microedition.lcdui.Display.getDisplay(GameCanvas.midlet).callSerially(() -> {
                try {
                    foul.invoke(null, 0, units[1][5], ((int[][]) Host.field(GameCanvas.class, "activePlayers"))[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Host.waitFor(() -> canvas("matchState") != 0x1000);
            // shown is indexed by the new count, so the first booking stores its state at 1 and
            // the second at 2.
            if (units[1][5][32] > cards) shown[units[1][5][32]] = canvas("matchState");
        }
        assertEquals(0x100, shown[1]);
        assertEquals(0x200, shown[2]);
        // After the second booking, the same slot is expected to reach 4 as play goes on.
        playUntil(() -> units[1][5][32] == 4);
    }

    @Test
    public void c4_pauseMenuResumesWhereTheMatchWas() throws Exception {
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // The clock is taken on the pause menu to check, after the resume, that pausing held it.
        int clock = canvas("clock");
        // options without the language row, and OK goes back to the pause menu
        Host.selectRow(5);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 6);
        // Opened from the pause menu, the options page has three rows, and left soft returns to
        // page 25, not the main menu.
        assertEquals(3, Host.get(GameEngine.class, "rowCount"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // three substitutions, and no fourth
        Host.selectRow(1);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 21);
        // Each pass picks bench row 11 + sub, then starter row sub: the first three swaps make
        // squadOrder start 11, 12, 13, and the fourth, row 14 with row 3, is refused, so entry 3
        // keeps 3.
        for (int sub = 0; sub < 4; sub++) {
            Host.selectRow(11 + sub);
            Host.press(FIRE);
            Host.selectRow(sub);
            Host.press(FIRE);
        }
        byte[] board = (byte[]) Host.field(GameEngine.class, "squadOrder");
        assertArrayEquals(new byte[] { 11, 12, 13, 3 }, java.util.Arrays.copyOf(board, 4));
        Host.press(RIGHT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> GameCanvas.mode == 5);
        int resumed = canvas("clock");
        // The clock may have moved on by one on resuming.
        assertTrue(resumed == clock || resumed == clock + 1);
        // the fast-clock cheat, unlocked on the main menu
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // Up, up, left, right, down, up on the pause menu sets tickMillis to 10.
        Host.keys(UP, UP, LEFT, RIGHT, DOWN, UP);
        assertEquals(10, GameCanvas.tickMillis);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> GameCanvas.mode == 5);
    }

    @Test
    public void c5_fireWithADirectionHeldPicksTheReceiverAtASetPiece() throws Exception {
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        Object[] picked = { null };
        // pickTarget is called with side 0's player 10 and two zeros; a result above 0 is taken as
        // a player picked.
        Host.onDisplay(() -> {
            // the tick that ends a set piece's wait picks the nearest player, here with right and fire held
            Host.set(GameCanvas.class, "flashTicks", 17);
            GameCanvas.keys = 16 | 2;
            picked[0] = Host.call(GameCanvas.class, "pickTarget", new Class<?>[] { int[].class, int.class, int.class }, GameCanvas.units[0][10], 0, 0);
        });
        assertTrue((Integer) picked[0] > 0);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> GameCanvas.mode == 5);
    }

    /** In open play, the gap from the camera's target to the ball before and after a camera update; else null. */
    static float[] cameraGap(int[] ball) throws Exception {
        // Runs on the event thread, so the target, the ball and the update are read together, with
        // no tick between them.
        float[][] seen = { null };
        Host.onDisplay(() -> {
            if (canvas("matchState") != 0x1000) return;
            float[] target = (float[]) Host.field(GameCanvas.class, "targetPos2");
            // The ball's 16.16 fixed-point position is mapped into the target's space: x 48 << 16
            // gives 0 and 49 << 16 gives 13.54; y 80 << 16 gives 0 and 81 << 16 gives 12.
            float x = (ball[0] / 65536f - 48) * 13.541667f, y = (ball[1] / 65536f - 80) * 12;
            // The gap is the sum of the absolute differences on x and y, taken before and after
            // the one updateCamera call; target is the live array, so it shows the update.
            float before = Math.abs(target[0] - x) + Math.abs(target[1] - y);
            Host.call(GameCanvas.class, "updateCamera", new Class<?>[0]);
            seen[0] = new float[] { before, Math.abs(target[0] - x) + Math.abs(target[1] - y), target[0] };
        });
        return seen[0];
    }

    @Test
    public void c3_theCameraFollowsTheBallAndTakesTheZoomOfTheCameraPage() throws Exception {
        int[] ball = (int[]) Host.field(GameCanvas.class, "ball");
        float[] first = null, seen = null;
        // Sampling every 100 ms for up to 40 s, the loop ends once the target's x has moved 50 or
        // more from the first open-play sample.
        for (int i = 0; i < 400 && (first == null || Math.abs(seen[2] - first[2]) < 50); i++) {
            Thread.sleep(100);
            float[] now = cameraGap(ball);
            if (now == null) {
                // set pieces wait for the user's 5
                if (i % 10 == 0) hold(FIRE, 100);
                continue;
            }
            seen = now;
            // each update eases the target toward the ball
            if (seen[0] > 1) assertTrue(seen[1] < seen[0]);
            if (first == null) first = seen;
        }
        assertTrue(Math.abs(seen[2] - first[2]) >= 50);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // Row 4 of the pause menu opens the camera page, 26; RIGHT there changes cameraLimitIndex,
        // and left soft returns to the pause menu.
        Host.selectRow(4);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 26);
        int zoom = GameCanvas.cameraLimitIndex;
        Host.press(RIGHT);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        assertNotEquals(zoom, GameCanvas.cameraLimitIndex);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> GameCanvas.mode == 5);
        // in open play the camera stands at the distance of the chosen zoom
        float preset = new float[] { 450, 600, 900 }[GameCanvas.cameraLimitIndex];
        float[] distance = { 0 };
        for (int i = 0; i < 400 && Math.abs(distance[0] - preset) > 1; i++) {
            Thread.sleep(100);
            Host.onDisplay(() -> {
                if (canvas("matchState") == 0x1000) distance[0] = ((Number) Host.field(GameCanvas.class, "distance")).floatValue();
            });
            // Set pieces are restarted with a FIRE tap every tenth step, once a second.
            if (canvas("matchState") != 0x1000 && i % 10 == 0) hold(FIRE, 100);
        }
        assertEquals(preset, distance[0], 1);
    }

    @Test
    public void d_halfTimeStatisticsSecondHalfAndFullTime() throws Exception {
        // The statistics page with half at 1 marks half time; left soft restarts play, and the
        // clock is then expected to be below 45.
        playUntil(() -> Host.page() == 24);
        assertEquals(1, canvas("half"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 5);
        assertTrue(canvas("clock") < 45);
        // Full time is the statistics page on mode 2 with lastState 7; left soft returns to the
        // main menu.
        playUntil(() -> Host.page() == 24 && GameCanvas.mode == 2);
        assertEquals(7, GameCanvas.lastState);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 0);
    }

    /** From the main menu to the Play page's row, its kick-off and two minutes of play, then quits. */
    static void playFromThePlayPage(int row) throws Exception {
        Host.choosePlayRow(row);
        // Row 0 passes through the squad, formation and tactics pages; other rows go straight to
        // the stadium page.
        if (row == 0) {
            Host.kickOffFromTheSquad();
        } else {
            Host.kickOff();
        }
        // gameType is expected to equal the Play page row chosen.
        assertEquals(row, GameEngine.gameType);
        Host.press(FIRE);
        Host.waitFor(() -> canvas("matchState") >= 0x1000);
        playsOn();
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // Row 6 of the pause menu quits to the main menu, where the next test starts.
        Host.selectRow(6);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 0);
    }

    @Test
    public void e_quickMatchKicksOffAndPlays() throws Exception {
        playFromThePlayPage(1);
    }

    @Test
    public void f_trainingKicksOffAndPlays() throws Exception {
        playFromThePlayPage(0);
    }
}
