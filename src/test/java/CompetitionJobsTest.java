import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The penalty shoot-out game and the World Cup hub, through FIFAWC. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionJobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    @BeforeClass
    public static void start() throws Exception {
        Host.startWithCheats();
    }

    static void chooseMode(int mode) throws Exception {
        Host.waitFor(() -> Host.page() == 0);
        Host.selectRow(1);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 5);
        Host.selectRow(mode);
        Host.press(FIRE);
    }

    @Test
    public void a_shootOutEndsOnItsResultPage() throws Exception {
        chooseMode(4);
        Host.waitFor(() -> Host.page() == 13);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 14);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 36);
        assertEquals(1, GameCanvas.gameMode);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 9);
        for (int i = 0; i < 400 && Host.page() != 30; i++) {
            if (GameCanvas.mode == 9) Host.press(i % 3 == 0 ? UP : STAR);
            Thread.sleep(500);
        }
        assertEquals(30, Host.page());
        assertTrue(Host.get(GameCanvas.class, "moveCount") >= 6);
        Host.press(LEFT_SOFT);
    }

    @Test
    public void b_worldCupHubShowsTableAndFixturesAndSetsUpTheFirstMatch() throws Exception {
        chooseMode(3);
        Host.waitFor(() -> Host.page() == 12);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 9);
        assertEquals(0, Host.get(GameEngine.class, "currentRow"));
        Host.keys(DOWN, FIRE);
        Host.waitFor(() -> Host.page() == 18);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        Host.selectRow(2);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 19);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 20);
        // the player's team meets a team of its group
        assertTrue(GameEngine.maxX == GameEngine.emptyMarker || GameEngine.mode == GameEngine.emptyMarker);
        assertNotEquals(GameEngine.maxX, GameEngine.mode);
        RecordStore store = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);
        assertNotNull(store.getRecord(1));
        store.closeRecordStore();
    }
}
