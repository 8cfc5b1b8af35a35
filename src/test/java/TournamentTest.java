/*
 * Plays a whole tournament through key presses, reacting to each game state until the game returns
 * to state 0 after the ninth meeting. The player's heats are lost by a false start, the tournament
 * is left once from state 2 and resumed from the game menu, and at the end of each meeting the
 * winners, points, standings and seat order are checked. The helpers sum the static KeyCodes
 * tables over 24 riders.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 5: the tournament of 9 meetings, with the player's heats lost at the start.
public class TournamentTest {
    @Test
    public void nineMeetingsOfHeatsClassificationsAndPoints() {
        Emulator.start();
        Emulator.choose(GameState.itemPlay);
        Emulator.choose(GameState.itemTournament);
        Emulator.waitForState(6);
        assertTrue(Emulator.canvas.tournament);

        boolean leftOnce = false;
        int heatsRidden = 0;
        int meetings = 0;
        while (GameCanvas.gameState != 0) {
            int state = GameCanvas.gameState;
            // State 1 is the player's heat, and counting these heats lets the end check that at
            // least one was ridden.
            if (state == 1) {
                heatsRidden++;
                falseStart();
            } else if (state == 2 && !leftOnce) {
                // leave mid-way, then resume from the game menu
                leftOnce = true;
                Emulator.key(Emulator.SOFT_RIGHT);
                Emulator.waitForState(0);
                Emulator.choose(GameState.itemPlay);
                Emulator.choose(GameState.itemResume);
                Emulator.waitForState(2);
            } else if (state == 3 && KeyCodes.currentRound == 25) {
                assertEquals("every place taken once", 276, sumOfWinners());
                // The points are summed before paging out of state 3, so the meeting's share is
                // the difference afterwards.
                int points = sumOfPoints();
                pageUntilLeaving(3);
                assertEquals(5, GameCanvas.gameState);
                assertEquals("the meeting's points", 199, sumOfPoints() - points);
                for (int i = 1; i < 24; i++) {
                    assertTrue("standings sorted", KeyCodes.playerScores[i - 1][0] >= KeyCodes.playerScores[i][0]);
                }
                meetings++;
                pageUntilLeaving(5);
                // After the ninth meeting no state 6 follows, so these checks hold only for the
                // first eight; level equals the number of meetings finished.
                if (meetings < 9) {
                    assertEquals(6, GameCanvas.gameState);
                    assertEquals(meetings, KeyCodes.level);
                    assertEquals("seats follow the standings", KeyCodes.playerScores[0][1], KeyCodes.seatOrder[0]);
                }
            } else {
                Emulator.key(Emulator.FIRE);
            }
        }
        assertEquals(9, meetings);
        assertTrue(heatsRidden > 0);
        assertFalse(Emulator.canvas.tournament);
    }

    // The player's heat: fire starts the countdown, fire again before the start loses the heat.
    private static void falseStart() {
        // The round is copied into a final local so that the anonymous Condition can read it; the
        // heat ends once state 2 is back and the round has gone up by one.
        final int round = KeyCodes.currentRound;
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        // The player's racer is still active right after the false start.
        assertTrue(Emulator.canvas.racers[Emulator.canvas.playerIndex].active);
        Emulator.keyUntil(Emulator.FIRE, "the heat's result", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 2 && KeyCodes.currentRound == round + 1;
            }
        });
    }

    /**
     * Keeps pressing fire until the game leaves the given state, whatever state follows it.
     */
    private static void pageUntilLeaving(int state) {
        while (GameCanvas.gameState == state) {
            Emulator.key(Emulator.FIRE);
        }
    }

    private static int sumOfWinners() {
        int sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += KeyCodes.roundWinners[i];
        }
        return sum;
    }

    private static int sumOfPoints() {
        int sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += KeyCodes.playerScores[i][0];
        }
        return sum;
    }
}
