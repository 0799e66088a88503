/*
 * Checks the game's rules by starting it once through Host and then reading and driving
 * GameEngine, SoundManager and GameCanvas directly. Tests that need loaded data first block in
 * Host.waitFor until the archive, font or level bytes exist. Private fields and methods are
 * reached by name through Host.field, Host.set and Host.call. Tests that overwrite shared statics,
 * such as the game type, the user's team, the sound players and the ball and unit arrays, save
 * them first and write them back afterwards. The text helper reads the length-prefixed strings the
 * checks compare.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on: language codes, the menu archive's pages, tables that fit, knockout labels, end and help pages, the saved record, the sound queue and release, simulated matches and the group stage's end, the ball's deflection, the receivers picked, the direction tables. */
public class RulesTest {
    /**
     * Runs once before any test, because every check below reads static state that only exists
     * once the game has been started.
     */
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    /** The archive string at an offset, as drawEntryAt reads it. */
    static String text(int offset) {
        byte[] a = GameEngine.archiveData;
        // The first two bytes hold the length, low byte first: bytes 0x05 0x01 give 5 + 256 = 261.
        // The text starts at offset + 2, and ISO-8859-1 turns each byte into exactly one char.
        return new String(a, offset + 2, a[offset] & 0xff | (a[offset + 1] & 0xff) << 8, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void languageCodesPickTheirArchiveAndOthersKeepTheChoice() {
        assertEquals(1, GameEngine.parseLanguage("fr"));
        // An upper-case code matches too. fr, de and es give archive indexes 1, 2 and 4.
        assertEquals(2, GameEngine.parseLanguage("DE"));
        assertEquals(4, GameEngine.parseLanguage("es"));
        // pt has no archive of its own, so parsing it must return whatever language is already
        // selected.
        int kept = GameEngine.language;
        assertEquals(kept, GameEngine.parseLanguage("pt"));
    }

    @Test
    public void everyPageALinkOpensIsInTheArchive() throws Exception {
        Host.waitFor(() -> GameEngine.archiveData != null);
        byte[] a = GameEngine.archiveData;
        // The walk starts from six root pages and follows link records. push and pop work on the
        // same end, so pages are visited depth first.
        java.util.ArrayDeque<Integer> open = new java.util.ArrayDeque<>(java.util.Arrays.asList(0, 35, 24, 25, 27, 30));
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        while (!open.isEmpty()) {
            int page = open.pop();
            // A page reached twice is checked only once, which also keeps a cycle of links from
            // looping forever.
            if (!seen.add(page)) continue;
            // A base offset of 0 or less counts as a page missing from the archive.
            int base = GameEngine.lookupValue(page, 2);
            assertTrue("page " + page, base > 0);
            // The byte at base + 2 names the page's frame set, which must have its own entry under
            // key 4.
            assertTrue("frames of page " + page, GameEngine.lookupValue(a[base + 2] & 0xFF, 4) > 0);
            // There are two fixed records plus the counts held in the page's first two bytes, so
            // counts of 3 and 1 give 6 records.
            int records = 2 + (a[base] & 0xFF) + (a[base + 1] & 0xFF);
            for (int k = 0; k < records; k++) {
                // The fixed records sit at base + 10 and base + 14, and the rest follow from base
                // + 18 at 4 bytes each, so record k = 3 is at base + 22.
                int r = k < 2 ? base + 10 + 4 * k : base + 18 + 4 * (k - 2);
                // Byte 1 of a record gives its kind. Kind 3 links to the page named in byte 2, and
                // kind 4 names a nested entry that must exist.
                if (a[r + 1] == 3) open.push(a[r + 2] & 0xFF);
                if (a[r + 1] == 4) assertTrue(GameEngine.lookupNested(a[r + 2] & 0xFF, 0) > 0);
            }
        }
        // These pages are not among the roots, so they count only if some link reaches them.
        assertTrue(seen.containsAll(java.util.Arrays.asList(5, 9, 12, 13, 14, 18, 19, 20, 22, 23, 36)));
    }

    @Test
    public void theTablesColumnsFitTheScreenInTheMenuFont() throws Exception {
        Host.waitFor(() -> GameEngine.fontData != null);
        // The array is fetched once and read after each initColumnOffsets call, so the check
        // relies on those calls filling this same array in place.
        int[] columns = (int[]) Host.field(GameEngine.class, "columnOffsets");
        Class<?>[] types = { javax.microedition.lcdui.Font.class, String.class };
        // the league table: position, team and five numbers, the last under "Pts"
        Host.call(GameEngine.class, "initColumnOffsets", types, null, Host.field(GameEngine.class, "ENG_STR_GROUPNAME_MASK"));
        // Column 6 is where the last column starts. Its header's width must still end within the
        // 176-pixel width the test allows.
        assertTrue(columns[6] + GameEngine.measureWidth("Pts".getBytes(), 0, 3) <= 176);
        // the squad list: its rows start at x 1, and the last number ends at the last offset
        Host.call(GameEngine.class, "initColumnOffsets", types, null, Host.field(GameEngine.class, "squadColumnMask"));
        assertTrue(1 + columns[7] <= 176);
    }

    @Test
    public void knockoutLabelsNameThePairsAsTheBoardPlaysThem() throws Exception {
        Host.waitFor(() -> GameEngine.archiveData != null);
        byte[] bracket = (byte[]) Host.field(GameEngine.class, "bracket");
        // knockoutRound holds a byte, so it is written through its own Field with setByte.
        java.lang.reflect.Field round = GameEngine.class.getDeclaredField("knockoutRound");
        round.setAccessible(true);
        // These are saved so they can be written back after the loop.
        int gameType = GameEngine.gameType, me = GameEngine.userTeam;
        GameEngine.gameType = 5;
        round.setByte(null, (byte) 3);
        GameEngine.userTeam = 7;
        // the semi-final winners stand at 28 and 29, the losers at 30 and 31
        for (int slot = 28; slot < 32; slot++) {
            // Each pass refills slots 28 to 31 with teams 1 to 4 and then puts the user's team 7
            // in one slot. The user therefore plays in exactly one pairing.
            System.arraycopy(new byte[] { 1, 2, 3, 4 }, 0, bracket, 28, 4);
            bracket[slot] = 7;
            Host.call(GameEngine.class, "prepareBoard", new Class<?>[0]);
            boolean third = (Boolean) Host.field(GameEngine.class, "thirdPlaceMatch");
            // The flag picks nested label 7 or 6. A user in slot 29 must see "Final", and a user
            // in slot 31 must see "Third place".
            assertEquals(slot >= 30 ? "Third place" : "Final", text(GameEngine.lookupNested(1, third ? 7 : 6)));
        }
        round.setByte(null, (byte) 0);
        GameEngine.gameType = gameType;
        GameEngine.userTeam = me;
    }

    @Test
    public void everyHelpTopicHasItsOwnSubject() throws Exception {
        Host.waitFor(() -> GameEngine.archiveData != null);
        byte[] a = GameEngine.archiveData;
        // Page 31 holds the help topics.
        int base = GameEngine.lookupValue(31, 2);
        java.util.Set<String> subjects = new java.util.HashSet<>();
        for (int row = 0; row < (a[base + 1] & 0xff); row++) {
            // The help rows come after the page's leading records from base + 18, so with 2
            // leading records row 0 sits at base + 26.
            int r = base + 18 + 4 * ((a[base] & 0xff) + row);
            // Set.add returns false for a subject already seen, which fails the test.
            assertTrue(subjects.add(text(GameEngine.lookupValue(a[r] & 0xff, 0))));
        }
    }

    @Test
    public void theSavedRecordReadsBackWhatWasWritten() throws Exception {
        GameEngine.soundSetting = 0;
        GameEngine.difficulty = 2;
        GameEngine.saveGameData();
        // The values are changed before loading, so the check passes only if loadGameData
        // overwrites them with the stored ones.
        GameEngine.soundSetting = 1;
        GameEngine.difficulty = 0;
        Host.call(GameEngine.class, "loadGameData", new Class<?>[0]);
        assertEquals(0, GameEngine.soundSetting);
        assertEquals(2, GameEngine.difficulty);
    }

    @Test
    public void soundRequestsWaitInAQueueOfThreeWhileATrackPlays() throws Exception {
        // no audio line here, so a player that reports itself playing stands in slot by slot
        javax.microedition.media.Player[] players = (javax.microedition.media.Player[]) Host.field(SoundManager.class, "players");
        // The loaded players are kept so they can be copied back into the same array at the end.
        javax.microedition.media.Player[] loaded = players.clone();
        // One proxy fills every slot. It answers getState with STARTED and returns null for every
        // other call.
        java.util.Arrays.fill(players, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { javax.microedition.media.Player.class },
                (proxy, method, args) -> method.getName().equals("getState") ? javax.microedition.media.Player.STARTED : null));
        java.lang.reflect.Field current = SoundManager.class.getDeclaredField("currentTrack");
        current.setAccessible(true);
        // This marks track 0 as the one playing.
        current.setInt(null, 0);
        // While sound is off, a request must leave the queue empty.
        SoundManager.setEnabled(false);
        SoundManager.playSound(1, false);
        assertEquals(0, SoundManager.getQueueSize());
        SoundManager.setEnabled(true);
        // Of the requests 1, 0, 2, 3 and 1, only 1, 2 and 3 may end up queued, in the order they
        // arrived.
        for (int sfx : new int[] { 1, 0, 2, 3, 1 }) SoundManager.playSound(sfx, false);
        assertEquals(3, SoundManager.getQueueSize());
        // Only the first three entries are compared, since getQueue's array may be longer than the
        // queue's size.
        assertArrayEquals(new int[] { 1, 2, 3 }, java.util.Arrays.copyOf(SoundManager.getQueue(), 3));
        SoundManager.stopAll();
        assertEquals(0, SoundManager.getQueueSize());
        // The proxies are replaced so the tests that follow see the real players again.
        System.arraycopy(loaded, 0, players, 0, players.length);
    }

    @Test
    public void releaseClosesEveryPlayerPastOneAlreadyClosed() throws Exception {
        javax.microedition.media.Player[] players = (javax.microedition.media.Player[]) Host.field(SoundManager.class, "players");
        javax.microedition.media.Player[] loaded = players.clone();
        java.util.List<Integer> closed = new java.util.ArrayList<>();
        for (int i = 0; i < players.length; i++) {
            int slot = i;
            // slot 0 holds a player that startPlayer closed when it played another sound
            players[i] = (javax.microedition.media.Player) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { javax.microedition.media.Player.class }, (proxy, method, args) -> {
                        // Slot 0 reports itself closed, and every other slot reports that it is
                        // playing.
                        if (method.getName().equals("getState")) return slot == 0 ? javax.microedition.media.Player.CLOSED : javax.microedition.media.Player.STARTED;
                        // Should release call stop on slot 0 it gets an exception, so the count
                        // below holds only if release still reaches the later slots.
                        if (slot == 0 && method.getName().equals("stop")) throw new IllegalStateException();
                        if (method.getName().equals("close")) closed.add(slot);
                        return null;
                    });
        }
        SoundManager.release();
        // The players are copied back before the assertion, so a failed check still leaves them
        // restored.
        System.arraycopy(loaded, 0, players, 0, players.length);
        // Every slot except the closed one must be closed once: with 6 effects and 2 music tracks
        // that is 7 close calls.
        assertEquals(Host.get(SoundManager.class, "sfxCount") + Host.get(SoundManager.class, "musicCount") - 1, closed.size());
    }

    @Test
    public void simulatedMatchesGoToTheStrongerTeamWhateverItsIndex() throws Exception {
        Host.waitFor(() -> GameEngine.levelBytes != null);
        // in /international team 7's attributes are 12 and 13, team 27's 4 and 5
        int strongerWon = 0;
        // Team 27 is passed first, so a rule that favoured the first or the lower-indexed team
        // could not pass this test.
        for (int i = 0; i < 100; i++)
            if ((Integer) Host.call(GameEngine.class, "simulateMatch", new Class<?>[] { int.class, int.class }, 27, 7) == 7) strongerWon++;
        // The margin lets up to 9 of the 100 matches go to the weaker team.
        assertTrue("team 7 won " + strongerWon, strongerWon > 90);
    }

    @Test
    public void theUsersTeamGoesThroughTheGroupsOnlyWhenItRanksHighEnough() throws Exception {
        Host.waitFor(() -> GameEngine.levelBytes != null);
        // Column 4 of each team's row is read as its points.
        short[][] stats = (short[][]) Host.field(GameEngine.class, "matchStats");
        // Every entry of groupScores is set to -1 before checkWin runs.
        java.util.Arrays.fill((byte[]) Host.field(GameEngine.class, "groupScores"), (byte) -1);
        int gameType = GameEngine.gameType, me = GameEngine.userTeam;
        GameEngine.gameType = 3;
        GameEngine.userTeam = 0;
        // the others have 3 points; the user's team has 9 (top of the table) or 0 (bottom)
        for (int points : new int[] { 9, 0 }) {
            // Every team gets 3 points, and then the user's row 0 is overwritten with the value
            // under test.
            for (short[] team : stats) team[4] = 3;
            stats[0][4] = (short) points;
            // checkWin must return 1 when the user's team is through and -1 when it is out.
            assertEquals(points == 9 ? 1 : -1, Host.call(GameEngine.class, "checkWin", new Class<?>[0]));
        }
        GameEngine.gameType = gameType;
        GameEngine.userTeam = me;
    }

    @Test
    public void aDeflectionTurnsTheBallTheSameWayWhateverTheUnitsDistance() throws Exception {
        Host.call(GameCanvas.class, "loadStage", new Class<?>[] { boolean.class, int.class }, false, 5);
        // Indexes 0 and 1 hold the ball's position and 3 and 4 its velocity, all in 16.16 fixed
        // point, so 48 << 16 means 48.0.
        int[] ball = new int[19];
        Object before = Host.field(GameCanvas.class, "ball");
        Host.set(GameCanvas.class, "ball", ball);
        int[][] velocity = new int[2][];
        for (int far = 0; far < 2; far++) {
            // The position and velocity are reset on each pass, so both passes start from the same
            // state.
            ball[0] = 48 << 16;
            ball[1] = 80 << 16;
            ball[3] = 3 << 16;
            ball[4] = 4 << 16;
            // + binds tighter than <<, so the unit's y is 85 or 125. That places it 5 or 45 pixels
            // below the ball at 80, on the same x.
            Host.call(GameCanvas.class, "updateVelocity", new Class<?>[] { int[].class }, (Object) new int[] { 48 << 16, 85 + 40 * far << 16 });
            velocity[far] = new int[] { ball[3], ball[4] };
        }
        // The real ball is put back before the assertion, so a failure still leaves it restored.
        Host.set(GameCanvas.class, "ball", before);
        assertArrayEquals(velocity[0], velocity[1]);
    }

    @Test
    public void theSideOnTheBallPicksANearAndAFarReceiverAhead() throws Exception {
        Host.call(GameCanvas.class, "loadStage", new Class<?>[] { boolean.class, int.class }, false, 5);
        int[][][] units = GameCanvas.units;
        int[][][] kept = new int[2][11][];
        for (int m = 0; m < 2; m++)
            for (int j = 0; j < 11; j++) {
                kept[m][j] = units[m][j];
                // Each unit is replaced by a blank 37-int array parked at (-100, -100), so only
                // the units placed below can be chosen.
                units[m][j] = new int[37];
                units[m][j][0] = units[m][j][1] = -100 << 16;
            }
        int[] ordering = new int[11], bucket = new int[11];
        java.util.Arrays.fill(ordering, -1);
        java.util.Arrays.fill(bucket, -1);
        Object[][] fields = { { "ball", new int[] { 48 << 16, 80 << 16 } }, { "cellCounts", new byte[2][384] },
                { "unitCells", new int[2][11] }, { "angleCount", new byte[32] }, { "ordering", ordering }, { "bucket", bucket },
                { "flags", new byte[8] }, { "activePlayers", new int[][] { units[0][1], units[1][1] } }, { "side", 1 }, { "matchState", 0 } };
        // The current values are saved and put back after selectTargets, before the assertions.
        Object[] before = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            before[i] = Host.field(GameCanvas.class, (String) fields[i][0]);
            Host.set(GameCanvas.class, (String) fields[i][0], fields[i][1]);
        }
        // side 1's holder 1 and, straight down the field from the ball, player 3 at 20 pixels and player 6 at 60
        units[1][1][12] = 1;
        // Both receivers share the ball's x of 48. At y 100 and 140 they stand 20 and 60 pixels
        // below the ball at 80.
        units[1][3][0] = units[1][6][0] = 48 << 16;
        units[1][3][1] = 100 << 16;
        units[1][6][1] = 140 << 16;
        Host.call(GameCanvas.class, "selectTargets", new Class<?>[] { int.class, int.class, int.class }, 0, 0, 0);
        // The holder's slot 27 must hold the nearer receiver and slot 26 the farther one.
        int near = units[1][1][27], far = units[1][1][26];
        // The units and fields are restored before asserting, so a failed check leaves the game as
        // it was loaded.
        for (int m = 0; m < 2; m++) System.arraycopy(kept[m], 0, units[m], 0, 11);
        for (int i = 0; i < fields.length; i++) Host.set(GameCanvas.class, (String) fields[i][0], before[i]);
        assertEquals(3, near);
        assertEquals(6, far);
    }

    @Test
    public void directionsAndSinesComeFromTheTables() throws Exception {
        // stage 5 of the match loading reads the sine and direction tables
        Host.call(GameCanvas.class, "loadStage", new Class<?>[] { boolean.class, int.class }, false, 5);
        // A full turn is 256 steps and 65536 stands for 1.0, so index 64 is a quarter turn, where
        // the sine is 1, and index 192 gives -1.
        int[] sin = (int[]) Host.field(GameCanvas.class, "sinTable");
        assertEquals(0, sin[0]);
        assertEquals(65536, sin[64]);
        assertEquals(-65536, sin[192]);
        Class<?>[] xy = { int.class, int.class };
        // Angles are measured from +y turning toward +x: (0, 5) gives 0, +x gives 64, -y gives 128
        // and -x gives 192.
        assertEquals(0, Host.call(GameCanvas.class, "atanLookup", xy, 0, 5));
        assertEquals(64, Host.call(GameCanvas.class, "atanLookup", xy, 5, 0));
        assertEquals(128, Host.call(GameCanvas.class, "atanLookup", xy, 0, -5));
        assertEquals(192, Host.call(GameCanvas.class, "atanLookup", xy, -5, 0));
        // (-3, -3) lies halfway between -y at 128 and -x at 192, giving 160.
        assertEquals(160, Host.call(GameCanvas.class, "atanLookup", xy, -3, -3));
        // 1024 / 2472 is about 0.414, the tangent of 22.5 degrees, which is 16 steps of 256.
        assertEquals(16, Host.call(GameCanvas.class, "atanLookup", xy, 1024, 2472));
    }
}
