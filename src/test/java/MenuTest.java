/*
 * Walks the menus of a freshly started FIFAWC by key presses through the host, with no cheat
 * unlock beforehand: language choice, help, options, the cheats and exit. The tests run in name
 * order on one host, each starting on the main menu the last left. e ends the MIDlet, so it has to
 * stay last. Saved settings are checked in record 1 of the game's record store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, run through FIFAWC as a user runs them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    static int engine(String field) throws Exception {
        return Host.get(GameEngine.class, field);
    }

    @Test
    public void a_firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        Host.waitFor(() -> engine("currentScreen") == 35);
        Host.selectRow(2);
        Host.press(-5);
        Host.waitFor(() -> engine("currentScreen") == 0);
        // Row 2 of the language page sets language 2, which the options test later changes.
        assertEquals(2, GameEngine.language);
        Host.waitFor(() -> GameEngine.archiveData != null);
    }

    @Test
    public void b_helpTopicsOpenAndBackReturns() throws Exception {
        Host.selectRow(2);
        Host.press(-5);
        Host.waitFor(() -> engine("currentScreen") == 31);
        Host.selectRow(3);
        Host.press(-5);
        Host.waitFor(() -> engine("currentScreen") == 32);
        assertEquals(3, engine("helpTopic"));
        // Right soft goes back one page at a time: from the topic to the list, then to the main
        // menu.
        Host.press(-7);
        Host.waitFor(() -> engine("currentScreen") == 31);
        Host.press(-7);
        Host.waitFor(() -> engine("currentScreen") == 0);
    }

    @Test
    public void c_optionsAreAppliedAndSaved() throws Exception {
        Host.selectRow(1);
        Host.press(-5);
        Host.waitFor(() -> engine("currentScreen") == 6);
        int sound = GameEngine.soundSetting;
        // RIGHT on the first row flips soundSetting between 0 and 1; LEFT on row 3 takes language
        // from 2, set by the first test, to 1.
        Host.press(-4);
        Host.selectRow(3);
        Host.press(-3);
        // FIRE leaves the options for the main menu and saves: byte 0 of the record holds the
        // sound setting and byte 1107 the language.
        Host.press(-5);
        Host.waitFor(() -> engine("currentScreen") == 0);
        assertEquals(1 - sound, GameEngine.soundSetting);
        assertEquals(1, GameEngine.language);
        RecordStore store = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1 - sound, record[0]);
        assertEquals(1, record[1107]);
    }

    @Test
    public void d_cheatsWorkOnlyAfterTheUnlockAndSwitchOnAndOff() throws Exception {
        int[] fastClock = { -1, -1, -3, -4, -2, -1 };
        Host.keys(fastClock);
        // Before the unlock, the same keys leave the fast-clock flag off.
        assertFalse(GameEngine.cheatFlags[0]);
        Host.keys(-3, -4, -1, -2, -3, -4, -2, -1);
        assertTrue(GameEngine.cheatsUnlocked);
        // the unlock ends with up, so fast clock's first up is already counted until another key
        Host.keys(-3);
        Host.keys(fastClock);
        assertEquals(10, GameCanvas.tickMillis);
        // A second entry switches the cheat off again and restores a tick other than 10.
        Host.keys(fastClock);
        assertFalse(GameEngine.cheatFlags[0]);
        assertNotEquals(10, GameCanvas.tickMillis);
        // low detail: up, up, right five times, down (after a key that is not up)
        Host.keys(-3, -1, -1, -4, -4, -4, -4, -4, -2);
        assertTrue(GameCanvas.lowDetail);
    }

    @Test
    public void e_exitSavesAndEndsTheMidlet() throws Exception {
        // The main menu, as d left it.
        Host.waitFor(() -> engine("currentScreen") == 0);
        // The host ends the JVM when the MIDlet ends; only the test's main thread may do that.
        Thread main = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {}
            public void checkExit(int status) {
                if (Thread.currentThread() != main) throw new SecurityException("exit");
            }
        });
        // MIDlet's private destroyed field is polled to learn that the MIDlet has ended.
        java.lang.reflect.Field ended = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        ended.setAccessible(true);
        // a setting changed since the last save, as the camera page leaves it
        GameCanvas.cameraLimitIndex = 2;
        // Row 5 of the main menu exits; the save on exit must carry cameraLimitIndex 2 at byte
        // 1109 and still hold language 1 at byte 1107.
        Host.selectRow(5);
        Host.press(-5);
        Host.waitFor(() -> ended.getBoolean(GameCanvas.midlet));
        RecordStore store = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, record[1109]);
        assertEquals(1, record[1107]);
    }
}
