import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A friendly match through FIFAWC: set-up, play, pause and resume, half time and full time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchJobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Host.startWithCheats();
    }

    static int canvas(String field) throws Exception {
        return Host.get(GameCanvas.class, field);
    }

    static void playUntil(Host.Check done) throws Exception {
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
        Host.keys(DOWN, RIGHT, FIRE);
        Host.waitFor(() -> Host.page() == 14);
        assertNotEquals(GameEngine.maxX, GameEngine.mode);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 20);
        Host.keys(FIRE, DOWN, FIRE);
        byte[] board = (byte[]) Host.field(GameEngine.class, "board");
        assertEquals(1, board[0]);
        assertEquals(0, board[1]);
        Host.press(RIGHT_SOFT);
        Host.waitFor(() -> Host.page() == 22);
        Host.keys(RIGHT, LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 23);
        assertEquals(1, Host.get(GameEngine.class, "fillState"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 36);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 5);
        Host.press(FIRE);
        Host.waitFor(() -> canvas("flags2") >= 0x1000);
    }

    @Test
    public void b_thePlayGoesOnAndTheClockRuns() throws Exception {
        int[] ball = (int[]) Host.field(GameCanvas.class, "cameraState");
        int x = ball[0], y = ball[1];
        boolean[] moved = { false };
        playUntil(() -> (moved[0] |= ball[0] != x || ball[1] != y) && canvas("clock") >= 2);
    }

    @Test
    public void c2_foulsBookThePlayerAndTheSecondBookingSendsHimOff() throws Exception {
        int[][][] units = (int[][][]) Host.field(GameCanvas.class, "units");
        java.lang.reflect.Method foul = GameCanvas.class.getDeclaredMethod("chaseUnit", int.class, int[].class, int[].class);
        foul.setAccessible(true);
        int[] shown = new int[3];
        for (int i = 0; i < 20 && units[1][5][32] < 2; i++) {
            playUntil(() -> canvas("flags2") == 0x1000);
            int cards = units[1][5][32];
            // side 1's player 5 fouls side 0's man on the ball, as a slide tackle that misses does
            javax.microedition.lcdui.Display.getDisplay(GameCanvas.midlet).callSerially(() -> {
                try {
                    foul.invoke(null, 0, units[1][5], ((int[][]) Host.field(GameCanvas.class, "bodies"))[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Host.waitFor(() -> canvas("flags2") != 0x1000);
            if (units[1][5][32] > cards) shown[units[1][5][32]] = canvas("flags2");
        }
        assertEquals(0x100, shown[1]);
        assertEquals(0x200, shown[2]);
        playUntil(() -> units[1][5][32] == 4);
    }

    @Test
    public void c_pauseMenuResumesWhereTheMatchWas() throws Exception {
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        int clock = canvas("clock");
        // options without the language row, and OK goes back to the pause menu
        Host.selectRow(5);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 6);
        assertEquals(3, Host.get(GameEngine.class, "rowCount"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // three substitutions, and no fourth
        Host.selectRow(1);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 21);
        for (int sub = 0; sub < 4; sub++) {
            Host.selectRow(11 + sub);
            Host.press(FIRE);
            Host.selectRow(sub);
            Host.press(FIRE);
        }
        byte[] board = (byte[]) Host.field(GameEngine.class, "board");
        assertArrayEquals(new byte[] { 11, 12, 13, 3 }, java.util.Arrays.copyOf(board, 4));
        Host.press(RIGHT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // the fast-clock cheat, unlocked on the main menu
        Host.keys(UP, UP, LEFT, RIGHT, DOWN, UP);
        assertEquals(10, GameCanvas.tickMillis);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> GameCanvas.mode == 5);
        assertTrue(canvas("clock") >= clock);
    }

    @Test
    public void d_halfTimeStatisticsSecondHalfAndFullTime() throws Exception {
        playUntil(() -> Host.page() == 24);
        assertEquals(1, canvas("flip"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 5);
        assertTrue(canvas("clock") < 45);
        playUntil(() -> Host.page() == 24 && GameCanvas.mode == 2);
        assertEquals(7, GameCanvas.lastState);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 0);
    }
}
