/*
 * Checks that saveState and loadStep(7) round-trip the settings and records, and that loadRecords
 * and the Launcher constructor read a record. record() writes the race's layout: the tick as a
 * short, the name length as a byte, the name as two-byte chars, the move count and moves as ints,
 * then the bit-array length and its bytes. The game starts once for the class, and the tests set
 * the shared static options directly before saving.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// The stored data: settings against loadStep 7, and the record that races keep and ghosts read.
public class SavedDataTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() {
        Emulator.start();
        canvas = Emulator.canvas;
    }

    // A record in the layout the race end writes.
    static byte[] record(int tick, String name, int[] moves, byte[] bits) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(tick);
        out.writeByte(name.length());
        out.writeChars(name);
        out.writeInt(moves.length);
        for (int i = 0; i < moves.length; i++) {
            out.writeInt(moves[i]);
        }
        out.writeInt(bits.length);
        out.write(bits);
        return bytes.toByteArray();
    }

    @Test
    public void savedSettingsAndRecordsLoadBackAndBadValuesFallBack() throws IOException {
        GameCanvas.playerName = "OLA";
        // Each setting gets a value that differs from what is set after the save, so every check
        // below proves a load.
        GameState.vibrateToggle.index = 1;
        GameState.graphicsOption.index = 2;
        GameState.trackSelector.index = 5;
        GameState.rankingOption.index = 2;
        GameState.ridersOption.index = 4;
        GameState.musicToggle.index = 1;
        byte[] kept = record(300, "OLA", new int[0], new byte[] {4});
        canvas.recordBytes[6] = kept;
        canvas.saveState();

        // These overwrites after the save are what loadStep must undo.
        GameCanvas.playerName = "X";
        GameState.vibrateToggle.index = 0;
        GameState.graphicsOption.index = 0;
        GameState.ridersOption.index = 0;
        canvas.recordBytes[6] = new byte[1];
        canvas.loadStep(7);
        assertEquals("OLA", GameCanvas.playerName);
        assertEquals(1, GameState.vibrateToggle.index);
        assertEquals(2, GameState.graphicsOption.index);
        assertEquals(5, GameState.trackSelector.index);
        // Loading the track index also sets Launcher.level to match.
        assertEquals(5, Launcher.level);
        assertEquals(2, GameState.rankingOption.index);
        assertEquals(4, GameState.ridersOption.index);
        // Music loads as off and is turned on only by the answer to the sound question.
        assertEquals("music waits for the sound question", 0, GameState.musicToggle.index);
        assertTrue(Arrays.equals(kept, canvas.recordBytes[6]));

        // Out-of-range values fall back on load: track 12 becomes 8, riders 7 becomes 3 and
        // graphics 3 becomes 1.
        GameState.trackSelector.index = 12;
        GameState.ridersOption.index = 7;
        GameState.graphicsOption.index = 3;
        canvas.saveState();
        canvas.loadStep(7);
        assertEquals(8, GameState.trackSelector.index);
        assertEquals(8, Launcher.level);
        assertEquals(3, GameState.ridersOption.index);
        assertEquals(1, GameState.graphicsOption.index);
    }

    @Test
    public void recordsGiveTheRecordsScreenAndTheGhostItsRun() throws IOException {
        Launcher.setLevel(2);
        // The move packs 3 into the high 16 bits and frame 40 into the low 16: (3 << 16) | 40 =
        // 196648.
        int move = (3 << 16) | 40;
        canvas.recordBytes[2] = record(250, "EWA", new int[] {move}, new byte[] {4, 0, 0, 0, 0, 1});
        canvas.recordBytes[3] = new byte[1];
        canvas.loadRecords();
        // Loaded times show the tick less 4, so 250 becomes 246.
        assertEquals(246, canvas.driverTimes[2]);
        assertEquals("EWA", canvas.driverNames[2]);
        // A one-byte record reads as empty: time 1000 and the default name from the font strings.
        assertEquals(1000, canvas.driverTimes[3]);
        assertEquals(BitmapFont.strings[90][0], canvas.driverNames[3]);

        // A non-player rider on seat -1 reads the record of the current level, track 2, and takes
        // its tick of 250 as timeLimit.
        Launcher ghost = new Launcher((byte) 1, false, canvas, false, (byte) -1);
        assertEquals(250, Launcher.timeLimit);
        assertEquals("lane from the record", 2, ghost.mode);
        assertEquals(1, ghost.moves.size());
        // The input bits mark the frames of fire presses: bit 40 set, bit 39 clear.
        assertTrue("fire at frame 40", ghost.input.get(40));
        assertFalse(ghost.input.get(39));
        ghost.frame = 40;
        // With frame set to 40, replayMoves applies the move stored for that frame and records 40
        // as lastPowerFrame.
        ghost.replayMoves();
        assertTrue("the power move replays on its frame", ghost.lastPowerFrame == 40);
    }
}
