/*
 * Drives FIFAWC's competition modes through the running host by key presses, and checks the
 * engine's private state by reflection. One host, started with the cheats unlocked, serves every
 * test. The tests run in name order, and each starts on the page the one before left: a ends on
 * the shoot-out result, b and c leave the World Cup hub, and d and e go back to the main menu
 * first. The helpers read the hub's match box from groupFixtures or roundPairs and win a match by
 * the pause-menu cheat. They simulate a restart by clearing the rounds held in memory and
 * reloading the saved record.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The penalty shoot-out game, the World Cup with its knockout and Continue, and the Cup, through FIFAWC. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionTest {
    /**
     * Key codes handed to the canvas's keyPressed; STAR is 42, the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    @BeforeClass
    public static void start() throws Exception {
        Host.startWithCheats();
    }

    /**
     * Reads a static GameEngine field of any numeric type as an int, through Host.get's
     * reflection.
     */
    static int engine(String field) throws Exception {
        return Host.get(GameEngine.class, field);
    }

    /**
     * Returns the engine's live array, so later reads see its updates and writes made here reach
     * the engine, as newStart's fill does.
     */
    static byte[] engineBytes(String field) throws Exception {
        return (byte[]) Host.field(GameEngine.class, field);
    }

    /**
     * Waits for the main menu first, since choosePlayRow starts there.
     */
    static void chooseMode(int mode) throws Exception {
        Host.waitFor(() -> Host.page() == 0);
        Host.choosePlayRow(mode);
    }

    /** From the hub's last row to the main menu. */
    static void toMainMenu() throws Exception {
        Host.selectRow(3);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 0);
    }

    /** The hub's box shows the match that the user's team plays next: these two teams. */
    static void assertHubShows(int home, int away) throws Exception {
        // teamA is read directly and teamB by reflection; the third check makes sure the pair
        // shown is the user's own match and not just any two teams.
        assertEquals(home, GameEngine.teamA);
        assertEquals(away, engine("teamB"));
        assertTrue(home == GameEngine.userTeam || away == GameEngine.userTeam);
    }

    /** The hub's box shows the user's match of this group round's fixtures. */
    static void assertHubAtGroupRound(int round) throws Exception {
        // A round's fixtures are stored as consecutive home and away bytes, so pairs start at even
        // indices.
        byte[] fixtures = ((byte[][]) Host.field(GameEngine.class, "groupFixtures"))[round];
        // The scan steps two bytes at a time and has no bound of its own: the user's team must be
        // in the round, or the index runs past the array.
        int i = 0;
        while (fixtures[i] != GameEngine.userTeam && fixtures[i + 1] != GameEngine.userTeam) i += 2;
        assertHubShows(fixtures[i], fixtures[i + 1]);
    }

    /** The hub stands at this knockout round and its box shows the user's pair of the bracket, which is returned. */
    static int[] assertHubAtKnockoutRound(int round) throws Exception {
        // Both the World Cup, once its groups are over, and the Cup are expected to run their
        // knockout with gameType 5.
        assertEquals(5, GameEngine.gameType);
        assertEquals(round, engine("knockoutRound"));
        // The first 16 bytes of roundPairs hold eight pairs, home then away; the loop returns the
        // first pair that holds the user's team, and the returned copy lets a caller compare the
        // bracket across a restart.
        byte[] pairs = engineBytes("roundPairs");
        for (int i = 0; i < 16; i += 2) {
            if (pairs[i] == GameEngine.userTeam || pairs[i + 1] == GameEngine.userTeam) {
                assertHubShows(pairs[i], pairs[i + 1]);
                return new int[] { pairs[i], pairs[i + 1] };
            }
        }
        throw new AssertionError("the user's team is not in the round");
    }

    /** From the hub: the next match, won through the pause-menu cheat, up to its statistics page. */
    static void playAndWin() throws Exception {
        // Row 0 of the hub starts the next match, through the squad, formation, tactics and
        // stadium pages.
        Host.selectRow(0);
        Host.press(FIRE);
        Host.kickOffFromTheSquad();
        // Left soft in the match opens the pause menu, page 25, where the win cheat's keys are
        // taken.
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 25);
        // your side wins by a goal
        Host.keys(DOWN, LEFT, LEFT, LEFT, LEFT, RIGHT, UP);
        // Row 0 of the pause menu resumes the match.
        Host.selectRow(0);
        Host.press(FIRE);
        // Polls every 100 ms for up to 60 s until the statistics page shows with lastState 7;
        // whenever it shows with lastState 6, left soft is pressed so play goes on.
        for (int i = 0; i < 600 && !(Host.page() == 24 && GameCanvas.mode == 2 && GameCanvas.lastState == 7); i++) {
            if (Host.page() == 24 && GameCanvas.mode == 2 && GameCanvas.lastState == 6) Host.press(LEFT_SOFT);
            Thread.sleep(100);
        }
        assertEquals(7, GameCanvas.lastState);
        assertEquals(GameEngine.scores[1] + 1, GameEngine.scores[0]);
    }

    /** What a new start holds of the competition: no round in memory, then the record its loader reads. */
    static void newStart() throws Exception {
        // Runs on the event thread, so the fields do not change while the canvas paints or takes a
        // key.
        Host.onDisplay(() -> {
            for (String round : new String[] { "knockoutRound", "groupRound" }) {
                // The rounds are private byte fields, hence setByte; with them, gameType and
                // roundPairs zeroed, only the saved record can restore the competition.
                java.lang.reflect.Field field = GameEngine.class.getDeclaredField(round);
                field.setAccessible(true);
                field.setByte(null, (byte) 0);
            }
            GameEngine.gameType = 0;
            java.util.Arrays.fill(engineBytes("roundPairs"), (byte) 0);
            // loadGameData takes no arguments; afterwards the tests expect the same group round or
            // knockout pair as before the reset.
            Host.call(GameEngine.class, "loadGameData", new Class<?>[0]);
        });
    }

    /** From the main menu, Play, World Cup and Continue to the hub. */
    static void continueWorldCup() throws Exception {
        // Page 3 offers the continue on row 0, which leads to the hub, page 9.
        chooseMode(3);
        Host.waitFor(() -> Host.page() == 3);
        Host.selectRow(0);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 9);
    }

    @Test
    public void a_shootOutEndsOnItsResultPage() throws Exception {
        // Row 4 of the Play page is the shoot-out; pages 13 and 14 are passed with FIRE to reach
        // the stadium page, 36.
        chooseMode(4);
        Host.waitFor(() -> Host.page() == 13);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 14);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 36);
        // The shoot-out is set up for one human player.
        assertEquals(1, GameCanvas.humanPlayers);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> GameCanvas.mode == 9);
        java.util.Set<Integer> rows = new java.util.HashSet<>();
        // Up to 400 half-second steps, 200 s in all: in mode 9 every third step presses UP and the
        // others STAR, and the loop ends on the result page, 30.
        for (int i = 0; i < 400 && Host.page() != 30; i++) {
            if (GameCanvas.mode == 9) Host.press(i % 3 == 0 ? UP : STAR);
            // Sampling every 500 ms catches only the turns whose setup state is showing at that
            // moment, so the set holds the rows of some turns, and it must hold 110 alone.
            Host.onDisplay(() -> {
                // as each turn is set up, the kicking side's player 0 steps out to row 110
                if (Host.get(GameCanvas.class, "matchState") == 0x80000)
                    rows.add(GameCanvas.units[Host.get(GameCanvas.class, "side")][0][1] >> 16);
            });
            Thread.sleep(500);
        }
        assertEquals(30, Host.page());
        assertEquals(java.util.Collections.singleton(110), rows);
        assertTrue(Host.get(GameCanvas.class, "kicksTaken") >= 6);
        // the result's box stands below the page title, left of which the background shows
        assertEquals(0, Host.count(Host.render(), 30, 45, 1, 1, 4386));
        // Left soft leaves the result page; the next test begins by waiting for the main menu.
        Host.press(LEFT_SOFT);
    }

    @Test
    public void b_worldCupRoundContinuesAfterANewStartAndTheGroupsLeadToTheKnockout() throws Exception {
        // Row 3 of the Play page is the World Cup; page 12 is passed with FIRE to reach the hub,
        // page 9.
        chooseMode(3);
        Host.waitFor(() -> Host.page() == 12);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 9);
        assertEquals(0, engine("groupRound"));
        // the box shows the first match as the hub opens, not the shoot-out's teams
        assertHubAtGroupRound(0);
        // Hub rows 1 and 2 open pages 18 and 19, and left soft brings each back to the hub.
        Host.selectRow(1);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 18);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        Host.selectRow(2);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 19);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        // the first round, saved, and continued after a new start
        playAndWin();
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 18);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        // newStart clears the round from memory, so a groupRound of 1 after Continue can only come
        // from the saved record.
        newStart();
        toMainMenu();
        continueWorldCup();
        assertEquals(1, engine("groupRound"));
        assertHubAtGroupRound(1);
        // back on the main menu, the advance cheat plays the group rounds before the last one
        toMainMenu();
        Host.keys(LEFT, DOWN, DOWN, DOWN, DOWN, UP, RIGHT);
        assertEquals(2, engine("groupRound"));
        continueWorldCup();
        assertHubAtGroupRound(2);
        playAndWin();
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 18);
        Host.press(LEFT_SOFT);
        // the group stage is over: the hub opens on the round of 16
        Host.waitFor(() -> Host.page() == 9);
        assertHubAtKnockoutRound(0);
        // Opened without creating, so a missing store fails the test; record 1 is the one the
        // settings tests also read.
        RecordStore store = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(3, record[887]);
    }

    @Test
    public void c_knockoutRoundOpensItsBracketAtTheTopAndContinuesAfterANewStart() throws Exception {
        // the round of 16 bracket scrolled to its end
        Host.selectRow(1);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 18);
        Host.keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, engine("bracketPage"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        // Winning the round of 16 should leave the bracket page showing round 1 from its first
        // page, not at page 5 where it was scrolled.
        playAndWin();
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 18);
        assertEquals(1, engine("shownRound"));
        assertEquals(0, engine("bracketPage"));
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        // The pair returned here is compared with the one restored after the restart.
        int[] pair = assertHubAtKnockoutRound(1);
        newStart();
        toMainMenu();
        continueWorldCup();
        assertArrayEquals(pair, assertHubAtKnockoutRound(1));
    }

    @Test
    public void d_cupBracketOneMatchAndTheNextRoundDrawn() throws Exception {
        // The previous test left the hub, so this one goes to the main menu before choosing the
        // Cup, row 5.
        toMainMenu();
        chooseMode(5);
        Host.waitFor(() -> Host.page() == 12);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 9);
        assertHubAtKnockoutRound(0);
        playAndWin();
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 18);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 9);
        // the winner stands in the quarter-finals, where the code drew the other winners too
        byte[] bracket = engineBytes("bracket");
        for (int i = 16; i < 24; i++) assertNotEquals(-1, bracket[i]);
        assertHubAtKnockoutRound(1);
    }

    @Test
    public void e_cupTeamOutsideTheDrawIsKnockedOut() throws Exception {
        toMainMenu();
        chooseMode(5);
        Host.waitFor(() -> Host.page() == 12);
        // the draw is the 16 best of the ranking
        Host.onDisplay(() -> Host.call(GameEngine.class, "sortByRank", new Class<?>[0]));
        int[] ranking = (int[]) Host.field(GameEngine.class, "ranking");
        java.util.List<Integer> draw = new java.util.ArrayList<>();
        // The draw takes ranking's entries from teamCount down to teamCount - 15; with a teamCount
        // of, say, 40, that is indices 40 down to 25.
        for (int i = 0; i < 16; i++) draw.add(ranking[engine("teamCount") - i]);
        // RIGHT steps page 12's choice until the team read at index lineLengths[0] of the
        // language's teamOrders row is outside the draw; the loop has no bound of its own.
        byte[] teams = ((byte[][]) Host.field(GameEngine.class, "teamOrders"))[GameEngine.language];
        while (draw.contains((int) teams[((int[]) Host.field(GameEngine.class, "lineLengths"))[0]])) Host.press(RIGHT);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() != 12);
        // Choosing a team outside the draw leads to page 17 and not to the hub.
        assertEquals(17, Host.page());
        assertFalse(draw.contains(GameEngine.userTeam));
    }
}
