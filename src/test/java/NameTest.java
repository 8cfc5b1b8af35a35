/*
 * Tests multi-tap name entry, opened from the play menu's name item in state 7. Repeated presses
 * of a digit cycle its letters, and a pause or a different key moves on to the next letter. 0
 * gives a space, the right soft key deletes and the left soft key confirms. Each expected name is
 * the default, read before entry, with the typed letters appended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 8: name entry with multi-tap letters.
public class NameTest {
    // Starts the game and opens name entry from the game menu; gives the default name.
    private static String startNameEntry() {
        Emulator.start();
        String defaultName = GameCanvas.playerName;
        Emulator.choose(GameState.itemPlay);
        Emulator.choose(GameState.itemName);
        Emulator.waitForState(7);
        return defaultName;
    }

    @Test
    public void multiTapLettersDeleteAndConfirm() {
        String defaultName = startNameEntry();

        Emulator.key('5');
        // Two presses of 5 give its second letter, K.
        Emulator.key('5');
        assertEquals(defaultName + "K", GameCanvas.playerName);
        Emulator.key('0');
        Emulator.key('2');
        assertEquals(defaultName + "K A", GameCanvas.playerName);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(defaultName + "K ", GameCanvas.playerName);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForState(0);
        assertEquals(defaultName + "K ", GameCanvas.playerName);

        // an all-blank name falls back to the default
        Emulator.choose(GameState.itemName);
        Emulator.waitForState(7);
        // Six deletes leave a single space, and confirming that blank name brings back the
        // default.
        for (int i = 0; i < 6; i++) {
            Emulator.key(Emulator.SOFT_RIGHT);
        }
        assertEquals(" ", GameCanvas.playerName);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForState(0);
        assertEquals(defaultName, GameCanvas.playerName);
    }

    @Test
    public void aKeyCyclesItsLettersUntilAPauseOrAnotherKeyMovesOn() {
        String defaultName = startNameEntry();
        for (int i = 0; i < 5; i++) {
            // Five presses of the four-letter 7 key wrap around to P.
            Emulator.key('7');
        }
        assertEquals("PQRS wraps to P", defaultName + "P", GameCanvas.playerName);
        // Backdating lastKeyTime by two seconds stands for a pause, so the letter is committed and
        // a space opens for the next one without a real wait.
        Emulator.canvas.lastKeyTime = System.currentTimeMillis() - 2000;
        Emulator.pause(200);
        assertEquals(defaultName + "P ", GameCanvas.playerName);
        Emulator.key('7');
        // 9 after 7 commits P and starts W with no pause.
        Emulator.key('9');
        assertEquals(defaultName + "PPW", GameCanvas.playerName);
        Emulator.key('0');
        Emulator.key('8');
        assertEquals("0 is a space", defaultName + "PPW T", GameCanvas.playerName);
        Emulator.key('2');
        // Right types nothing but still ends the pending A, so the next 2 starts a new A.
        Emulator.key(Emulator.RIGHT);
        Emulator.key('2');
        assertEquals("a key that types nothing moves on", defaultName + "PPW TAA", GameCanvas.playerName);
    }
}
