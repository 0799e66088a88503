import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: language codes, the menu archive's pages, the saved record, the sound queue, the direction tables. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    static Object call(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = owner.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void languageCodesPickTheirArchiveAndOthersKeepTheChoice() {
        assertEquals(1, GameEngine.parseLanguage("fr"));
        assertEquals(2, GameEngine.parseLanguage("DE"));
        assertEquals(4, GameEngine.parseLanguage("es"));
        int kept = GameEngine.difficulty;
        assertEquals(kept, GameEngine.parseLanguage("pt"));
    }

    @Test
    public void everyPageALinkOpensIsInTheArchive() throws Exception {
        Host.waitFor(() -> GameEngine.archiveData != null);
        byte[] a = GameEngine.archiveData;
        java.util.ArrayDeque<Integer> open = new java.util.ArrayDeque<>(java.util.Arrays.asList(0, 35, 24, 25, 27, 30));
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        while (!open.isEmpty()) {
            int page = open.pop();
            if (!seen.add(page)) continue;
            int base = GameEngine.lookupValue(page, 2);
            assertTrue("page " + page, base > 0);
            assertTrue("frames of page " + page, GameEngine.lookupValue(a[base + 2] & 0xFF, 4) > 0);
            int records = 2 + (a[base] & 0xFF) + (a[base + 1] & 0xFF);
            for (int k = 0; k < records; k++) {
                int r = k < 2 ? base + 10 + 4 * k : base + 18 + 4 * (k - 2);
                if (a[r + 1] == 3) open.push(a[r + 2] & 0xFF);
                if (a[r + 1] == 4) assertTrue(GameEngine.lookupNested(a[r + 2] & 0xFF, 0) > 0);
            }
        }
        assertTrue(seen.containsAll(java.util.Arrays.asList(5, 9, 12, 13, 14, 18, 19, 20, 22, 23, 36)));
    }

    @Test
    public void theSavedRecordReadsBackWhatWasWritten() throws Exception {
        GameEngine.settingA = 0;
        GameEngine.difficulty2 = 2;
        GameEngine.saveGameData();
        GameEngine.settingA = 1;
        GameEngine.difficulty2 = 0;
        call(GameEngine.class, "loadGameData", new Class<?>[0]);
        assertEquals(0, GameEngine.settingA);
        assertEquals(2, GameEngine.difficulty2);
    }

    @Test
    public void soundRequestsWaitInAQueueOfThreeWhileATrackPlays() throws Exception {
        // no audio line here, so a player that reports itself playing stands in slot by slot
        javax.microedition.media.Player[] players = (javax.microedition.media.Player[]) Host.field(SoundManager.class, "players");
        javax.microedition.media.Player[] loaded = players.clone();
        java.util.Arrays.fill(players, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { javax.microedition.media.Player.class },
                (proxy, method, args) -> method.getName().equals("getState") ? javax.microedition.media.Player.STARTED : null));
        java.lang.reflect.Field current = SoundManager.class.getDeclaredField("currentTrack");
        current.setAccessible(true);
        current.setInt(null, 0);
        SoundManager.setEnabled(false);
        SoundManager.playSound(1, false);
        assertEquals(0, SoundManager.getQueueSize());
        SoundManager.setEnabled(true);
        for (int sfx : new int[] { 1, 0, 2, 3, 1 }) SoundManager.playSound(sfx, false);
        assertEquals(3, SoundManager.getQueueSize());
        assertArrayEquals(new int[] { 1, 2, 3 }, java.util.Arrays.copyOf(SoundManager.getQueue(), 3));
        SoundManager.stop2();
        assertEquals(0, SoundManager.getQueueSize());
        System.arraycopy(loaded, 0, players, 0, players.length);
    }

    @Test
    public void directionsAndSinesComeFromTheTables() throws Exception {
        assertEquals(false, call(GameCanvas.class, "loadStage", new Class<?>[] { boolean.class, int.class }, false, 5));
        int[] sin = (int[]) Host.field(GameCanvas.class, "sinTable");
        assertEquals(0, sin[0]);
        assertEquals(65536, sin[64]);
        assertEquals(-65536, sin[192]);
        Class<?>[] xy = { int.class, int.class };
        assertEquals(0, call(GameCanvas.class, "atanLookup", xy, 0, 5));
        assertEquals(64, call(GameCanvas.class, "atanLookup", xy, 5, 0));
        assertEquals(128, call(GameCanvas.class, "atanLookup", xy, 0, -5));
        assertEquals(192, call(GameCanvas.class, "atanLookup", xy, -5, 0));
        assertEquals(160, call(GameCanvas.class, "atanLookup", xy, -3, -3));
        assertEquals(16, call(GameCanvas.class, "atanLookup", xy, 1024, 2472));
    }
}
