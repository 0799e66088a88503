import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs, run through FIFAWC in MicroEmulator's headless host with an empty record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(() -> org.microemu.app.Headless.main(
                new String[] { "--rms", "memory", "--appclassloader", "system", "FIFAWC" }));
        host.setDaemon(true);
        host.start();
        waitFor(() -> GameCanvas.mode == 2 && GameCanvas.midlet != null);
        canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
    }

    interface Check { boolean ok() throws Exception; }

    static void waitFor(Check c) throws Exception {
        for (int i = 0; i < 600 && !c.ok(); i++) Thread.sleep(50);
        assertTrue("timed out on page " + engine("currentScreen") + " row " + engine("selectedRow") + " mode " + GameCanvas.mode, c.ok());
    }

    static int engine(String field) throws Exception {
        java.lang.reflect.Field f = GameEngine.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((Number) f.get(null)).intValue();
    }

    static void press(int code) throws Exception {
        waitFor(() -> GameEngine.animationFrames == 0);
        canvas.keyPressed(code);
        waitFor(() -> GameCanvas.keys == 0);
        canvas.keyReleased(code);
    }

    static void selectRow(int row) throws Exception {
        for (int i = 0; i < 12 && engine("selectedRow") != row; i++) press(-2);
        assertEquals(row, engine("selectedRow"));
    }

    @Test
    public void a_firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        assertEquals(35, engine("currentScreen"));
        selectRow(2);
        press(-5);
        waitFor(() -> engine("currentScreen") == 0);
        assertEquals(2, GameEngine.difficulty);
        waitFor(() -> GameEngine.archiveData != null);
    }

    @Test
    public void b_helpTopicsOpenAndBackReturns() throws Exception {
        selectRow(2);
        press(-5);
        assertEquals(31, engine("currentScreen"));
        selectRow(3);
        press(-5);
        assertEquals(32, engine("currentScreen"));
        assertEquals(3, engine("hoverIndex"));
        press(-7);
        assertEquals(31, engine("currentScreen"));
        press(-7);
        assertEquals(0, engine("currentScreen"));
    }

    @Test
    public void c_optionsAreAppliedAndSaved() throws Exception {
        selectRow(1);
        press(-5);
        assertEquals(6, engine("currentScreen"));
        int sound = GameEngine.settingA;
        press(-4);
        selectRow(3);
        press(-3);
        press(-5);
        waitFor(() -> engine("currentScreen") == 0);
        assertEquals(1 - sound, GameEngine.settingA);
        assertEquals(1, GameEngine.difficulty);
        RecordStore store = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1 - sound, record[0]);
        assertEquals(1, record[1107]);
    }

    @Test
    public void d_cheatSequenceOnTheMainMenuUnlocksTheOthers() throws Exception {
        assertFalse(GameEngine.allowed);
        for (int code : new int[] { -1, -1, -2, -2, -3, -4, -3, -4 }) press(code);
        assertTrue(GameEngine.allowed);
    }

    @Test
    public void e_exitSavesAndEndsTheMidlet() throws Exception {
        waitFor(() -> engine("currentScreen") == 0);
        // The host ends the JVM when the MIDlet ends; only the test's main thread may do that.
        Thread main = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {}
            public void checkExit(int status) {
                if (Thread.currentThread() != main) throw new SecurityException("exit");
            }
        });
        selectRow(5);
        press(-5);
        assertEquals(10, GameCanvas.mode);
    }
}
