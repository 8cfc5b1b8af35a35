/*
 * Tests the tournament rules held in KeyCodes' static fields, without the emulator. Before each
 * test the font heights are set, the arrays are allocated and level 0 is started, so no test sees
 * another's meeting. runHeat gives slot n place n + 1 and then advances, so every outcome follows
 * from seating alone. Twenty-five such heats reach the final, after which roundWinners lists the
 * 24 entrants by finishing place.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The tournament's rules: heat filling, eliminations, points and sorting.
public class KeyCodesTest {
    @Before
    public void freshMeeting() {
        BitmapFont.heights = new int[] {12, 12};
        KeyCodes.allocateArrays();
        KeyCodes.startLevel(0);
    }

    // Each slot of the heat finishes in its own place: slot 0 first, slot 3 last.
    private static void runHeat() {
        // currentRound is the heat that is being filled, and each tag is a place from 1 to 4.
        short heat = KeyCodes.currentRound;
        for (int slot = 0; slot < 4; slot++) {
            KeyCodes.setTag(heat, slot, (byte) (slot + 1));
        }
        KeyCodes.advanceRound();
    }

    @Test
    public void heatsAreFilledFromSeatsThenFromEarlierPlaces() {
        assertEquals(8, KeyCodes.getItem(0, 0));
        assertEquals(15, KeyCodes.getItem(0, 1));
        assertEquals(16, KeyCodes.getItem(0, 2));
        assertEquals(23, KeyCodes.getItem(0, 3));
        // Before its heat is run, a slot's tag is 7, which the test reads as no place yet.
        assertEquals("unplaced", 7, KeyCodes.getTag(0, 3));
        for (int heat = 0; heat < 4; heat++) {
            runHeat();
        }
        // heat 4: third of heats 0 and 2, fourth of heats 1 and 3
        assertEquals(KeyCodes.getItem(0, 2), KeyCodes.getItem(4, 0));
        assertEquals(KeyCodes.getItem(2, 2), KeyCodes.getItem(4, 1));
        assertEquals(KeyCodes.getItem(1, 3), KeyCodes.getItem(4, 2));
        assertEquals(KeyCodes.getItem(3, 3), KeyCodes.getItem(4, 3));
        for (int heat = 4; heat < 8; heat++) {
            runHeat();
        }
        // After eight heats, heat 8 seats entrants 0 to 7, the top seeds.
        assertEquals("heat 8 takes the top seeds", 0, KeyCodes.getItem(8, 0));
        assertEquals(7, KeyCodes.getItem(8, 3));
    }

    @Test
    public void eliminationsGiveEveryEntrantOneFinalPlace() {
        for (int heat = 0; heat < 25; heat++) {
            assertFalse(KeyCodes.showingFinal);
            runHeat();
        }
        // The final shows only after the twenty-fifth heat, and each of the 24 entrants must hold
        // exactly one place.
        assertTrue(KeyCodes.showingFinal);
        boolean[] seen = new boolean[24];
        for (int place = 0; place < 24; place++) {
            assertFalse("entrant placed twice", seen[KeyCodes.roundWinners[place]]);
            seen[KeyCodes.roundWinners[place]] = true;
        }
        assertEquals("the final's winner", KeyCodes.getItem(24, 0), KeyCodes.roundWinners[0]);
        assertEquals("fourth of heat 4 is last", KeyCodes.getItem(4, 3), KeyCodes.roundWinners[23]);
    }

    @Test
    public void pointsGoToEachPlaceAndTheStandingsSortWithTheirEntrants() {
        for (int place = 0; place < 24; place++) {
            // Place p gets entrant 23 - p, so entrant 23 wins and entrant 0 is last.
            KeyCodes.roundWinners[place] = (byte) (23 - place);
        }
        KeyCodes.awardPoints();
        // From fifth place on, points come in pairs: entrants 19 and 18, fifth and sixth, both get
        // 13.
        int[] expected = {25, 20, 18, 16, 13, 13, 11, 11, 8, 8, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1};
        for (int row = 0; row < 24; row++) {
            assertEquals(expected[row], KeyCodes.playerScores[row][0]);
        }
        assertEquals("the winner leads", 23, KeyCodes.playerScores[0][1]);
        // Tied rows keep entrant order, so entrant 18 comes before 19 even though 19 finished
        // ahead.
        assertEquals("ties keep their order", 18, KeyCodes.playerScores[4][1]);
        assertEquals(19, KeyCodes.playerScores[5][1]);
        assertEquals(1, KeyCodes.playerScores[23][1]);

        // nextLevel gives false while the tournament goes on, and it seats the next meeting by
        // standings, so the leader, 23, takes seat 0.
        assertFalse(KeyCodes.nextLevel());
        assertEquals("the next meeting seats by standings", 23, KeyCodes.seatOrder[0]);
    }

    @Test
    public void classificationPagesAwardPointsOncePerPass() {
        for (int place = 0; place < 24; place++) {
            KeyCodes.roundWinners[place] = (byte) place;
        }
        // The first classification page is counted before the loop, and turning the pages awards
        // the points once: four pages in all, and 25 to the winner.
        int pages = 1;
        while (KeyCodes.advanceScroll()) {
            pages++;
        }
        assertEquals(4, pages);
        assertEquals(25, KeyCodes.playerScores[0][0]);
        while (KeyCodes.scrollStep()) {
        }
        assertEquals("standings paging adds nothing", 25, KeyCodes.playerScores[0][0]);
        // Levels count from 0, so level 8 is the ninth meeting and nextLevel reports the end.
        KeyCodes.level = 8;
        assertTrue("the ninth meeting ends the tournament", KeyCodes.nextLevel());
    }
}
