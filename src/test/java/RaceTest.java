/*
 * Races one computer rider to the end and checks four laps, a place of 1 or 2 and a time under the
 * limit. It then checks that the run became track 0's record: the bytes begin with the tick as a
 * short and the name length as a byte. The record is saved to the Shadows store, and the riders
 * option gains a fourth entry, the ghost.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

// Job 2: a single race against a computer rider, its result, and the record it keeps.
public class RaceTest {
    @Test
    public void raceAgainstAComputerRiderKeepsTheRunAsTheTrackRecord() throws Exception {
        Emulator.start();
        Emulator.openRaceMenu();
        Emulator.select(GameState.ridersOption);
        Emulator.key(Emulator.RIGHT);
        assertEquals("two riders", 1, GameState.ridersOption.index);
        Emulator.choose(GameState.itemStart);
        Emulator.waitForState(1);
        assertEquals(2, Emulator.canvas.racerCount);
        assertTrue("a computer rider", Emulator.canvas.racers[1].isReplay);
        Emulator.key(Emulator.FIRE);
        Emulator.ride();

        Launcher rider = Emulator.canvas.racers[0];
        // The start-line pass is counted too, so four laps leave passCount above 4.
        assertTrue("4 laps ridden", rider.passCount > 4);
        assertFalse(rider.active);
        assertTrue(rider.place == 1 || rider.place == 2);
        // timeLimit bounds a rider's tick, so a finish under it is a real run.
        assertTrue(rider.tick < Launcher.timeLimit);

        Emulator.keyUntilState(Emulator.FIRE, 0);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(Emulator.canvas.recordBytes[0]));
        assertEquals(rider.tick, record.readShort());
        assertEquals(GameCanvas.playerName.length(), record.readByte());
        assertNotNull("saved", SpeedwayM.readFromRMS("Shadows", 1));
        assertEquals("the ghost is offered", 4, GameState.ridersOption.count);
    }
}
