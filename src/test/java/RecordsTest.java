/*
 * Rides a race, then opens the records screen on track 0 and pages with right and left, which wrap
 * between tracks 0 and 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 6: the records screen, each track's best time and driver.
public class RecordsTest {
    @Test
    public void recordsShowTheRiddenTrackAndPageThroughAllNine() {
        Emulator.start();
        int tick = Emulator.rideSingleRace().tick;
        Emulator.keyUntilState(Emulator.FIRE, 0);

        Emulator.choose(GameState.itemRecords);
        Emulator.waitForState(16);
        GameCanvas canvas = Emulator.canvas;
        assertEquals(0, canvas.selectedTrack);
        assertEquals(GameCanvas.playerName, canvas.driverNames[0]);
        // The screen shows the stored tick less 4: a run of 250 shows 246.
        assertEquals(tick - 4, canvas.driverTimes[0]);
        // A track with no run shows 1000.
        assertEquals("no record", 1000, canvas.driverTimes[1]);

        Emulator.key(Emulator.RIGHT);
        assertEquals(1, canvas.selectedTrack);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        // Two left presses from track 1 pass 0 and wrap to 8.
        assertEquals(8, canvas.selectedTrack);
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, canvas.selectedTrack);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(0);
    }
}
