/*
 * Rides a single race so the track keeps a run, then races that run as the ghost and checks that
 * the second rider finishes on the recorded tick.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 3: racing the stored run of the track.
public class GhostTest {
    @Test
    public void theGhostReplaysTheStoredRun() {
        Emulator.start();
        final int recorded = Emulator.rideSingleRace().tick;
        Emulator.keyUntilState(Emulator.FIRE, 0);

        Emulator.openRaceMenu();
        Emulator.select(GameState.ridersOption);
        // One left press reaches index 4, the ghost, which is offered only once a record exists.
        Emulator.key(Emulator.LEFT);
        assertEquals("the ghost", 4, GameState.ridersOption.index);
        Emulator.choose(GameState.itemStart);
        Emulator.waitForState(1);
        assertEquals(2, Emulator.canvas.racerCount);
        final Launcher ghost = Emulator.canvas.racers[1];
        // The ghost is neither the player nor a computer rider.
        assertFalse(ghost.isPlayer || ghost.isReplay);

        Emulator.key(Emulator.FIRE);
        Emulator.ride();
        Emulator.waitFor("the ghost's finish", new Emulator.Condition() {
            public boolean holds() {
                return ghost.idle;
            }
        });
        // Equal ticks show that the replay follows the stored run frame for frame.
        assertEquals(recorded, ghost.tick);
    }
}
