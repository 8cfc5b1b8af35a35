/*
 * Opens options from the main menu and flips music and sound with right and left. It then resets
 * all nine track records and checks both the emptied records and the size of the saved store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 7: music and sound on and off, and resetting the records.
public class OptionsTest {
    @Test
    public void optionsToggleMusicAndSoundAndResetTheRecords() {
        Emulator.start();
        Emulator.choose(GameState.itemOptions);
        assertSame(Emulator.menus.optionsMenu, GameState.currentMenu);
        assertEquals(GameState.musicToggle, GameState.currentMenu.current());
        assertEquals("choosing the menu leaves music as it was", 0, GameState.musicToggle.index);

        Emulator.key(Emulator.RIGHT);
        assertEquals(1, GameState.musicToggle.index);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, GameState.musicToggle.index);
        Emulator.key(Emulator.DOWN);
        // The sound index is read first, so the check holds whichever answer the start gave.
        int sound = GameState.soundToggle.index;
        Emulator.key(Emulator.RIGHT);
        assertEquals(1 - sound, GameState.soundToggle.index);

        for (int i = 0; i < 9; i++) {
            // Three-byte records in every slot show that the reset really empties each one to a
            // single byte.
            Emulator.canvas.recordBytes[i] = new byte[] {1, 2, 0};
        }
        Emulator.choose(GameState.itemResetRecords);
        Emulator.choose(GameState.itemConfirmReset);
        assertSame(Emulator.menus.optionsMenu, GameState.currentMenu);
        for (int i = 0; i < 9; i++) {
            assertEquals(1, Emulator.canvas.recordBytes[i].length);
        }
        // With no record left, the riders option loses the ghost and offers three entries.
        assertEquals(3, GameState.ridersOption.count);
        // The size is one byte, two bytes per name character, seven four-byte values, and for each
        // of nine slots a four-byte length plus a one-byte empty record.
        assertEquals("saved with nine empty records", 1 + 2 * GameCanvas.playerName.length() + 7 * 4 + 9 * (4 + 1),
                SpeedwayM.readFromRMS("Shadows", 1).length);
    }
}
