/*
 * Checks that leaving through the exit menu stores the settings and track records, and that a
 * later start in the same home reads them back. The first boot changes the track, graphics, riders
 * and name, and plants a record by hand. It then exits and waits for the game loop to end. The
 * name and level are reset to their fresh-start values before the second launch, so the checks
 * prove the values were loaded and not left over in static fields.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

// Jobs 13 and 12: exit saves and ends the MIDlet, and the next start restores settings and records.
public class ExitTest {
    @Test
    public void exitSavesSettingsAndRecordsThatTheNextStartRestores() {
        // A nanoTime suffix gives each run its own home, so no store from an earlier run is found.
        String home = "target/home-" + System.nanoTime();
        Emulator.launch(home);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(0);
        Emulator.openRaceMenu();
        Emulator.select(GameState.trackSelector);
        // Two right presses move the track to index 2, which the second launch must restore for
        // both the selector and Launcher.level.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.select(GameState.graphicsOption);
        Emulator.key(Emulator.RIGHT);
        Emulator.select(GameState.ridersOption);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.choose(GameState.itemName);
        // One tap of 5 adds a letter, so the saved name is not the default that the second launch
        // starts from.
        Emulator.key('5');
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForState(0);
        String name = GameCanvas.playerName;
        byte[] record = {1, 27, 1, 0, 65, 0, 0, 0, 0, 0, 0, 0, 1, 1};
        // The hand-made bytes in slot 3 must come back unchanged, which shows that the exit writes
        // the records array as it is.
        Emulator.canvas.recordBytes[3] = record;
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.choose(GameState.itemExit);
        assertSame(Emulator.menus.exitMenu, GameState.currentMenu);
        Emulator.key(Emulator.FIRE);
        // The loop thread ends only after the exit, so saving is done before the same home is
        // booted again.
        Emulator.waitFor("the game loop's end", new Emulator.Condition() {
            public boolean holds() {
                return !Emulator.canvas.gameLoop.isAlive();
            }
        });

        // as a fresh start has it
        GameCanvas.playerName = BitmapFont.strings[90][0];
        Launcher.setLevel(0);
        Emulator.launch(home);
        assertEquals(name, GameCanvas.playerName);
        assertEquals(2, GameState.trackSelector.index);
        assertEquals(2, Launcher.level);
        assertEquals(1, GameState.graphicsOption.index);
        assertEquals(1, GameState.ridersOption.index);
        assertTrue(Arrays.equals(record, Emulator.canvas.recordBytes[3]));
        // Slot 4 was never written, so it loads as the one-byte empty record.
        assertEquals(1, Emulator.canvas.recordBytes[4].length);
    }
}
