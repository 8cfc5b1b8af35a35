/*
 * Pages through help with fire and returns to the main menu, then opens the about screen, checks
 * the version and leaves with the right soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 11: the help pages and the about screen with the version.
public class HelpAboutTest {
    @Test
    public void helpPagesAndAboutWithTheVersion() {
        Emulator.start();
        Emulator.choose(GameState.itemHelp);
        Emulator.waitForState(13);
        Emulator.key(Emulator.FIRE);
        assertEquals("second page", 1, Emulator.canvas.pageSelected);
        Emulator.key(Emulator.FIRE);
        // Fire on the second page returns to state 0 and resets pageSelected to the first page.
        Emulator.waitForState(0);
        assertEquals(0, Emulator.canvas.pageSelected);

        Emulator.choose(GameState.itemAbout);
        Emulator.waitForState(14);
        assertEquals("1.0.0", SpeedwayM.gameVersion);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(0);
    }
}
