/*
 * Starts a race in state 1 and opens the pause menu, state 19, with the right soft key. It visits
 * the options and help sub-menus and returns from each with the same key. It then resumes, leaves
 * for the main menu, and takes the race up again from the play menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 4: the back key in a race opens the in-race menu: resume, options, help, main menu.
public class PauseTest {
    @Test
    public void backKeyPausesTheRaceAndItsMenuResumesOrLeaves() {
        Emulator.start();
        Emulator.openRaceMenu();
        Emulator.choose(GameState.itemStart);
        Emulator.waitForState(1);

        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(19);
        assertTrue(Emulator.canvas.paused);
        assertSame(GameState.pauseMenu, GameState.currentMenu);
        assertTrue("resume is offered", GameState.itemResume.visible);
        // Resume is the first entry and is selected when the menu opens.
        assertEquals(0, GameState.pauseMenu.selected);

        Emulator.choose(GameState.itemOptions);
        assertSame(Emulator.menus.pauseOptionsMenu, GameState.currentMenu);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(GameState.pauseMenu, GameState.currentMenu);
        Emulator.choose(GameState.itemHelp);
        assertSame(Emulator.menus.pauseHelpMenu, GameState.currentMenu);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(GameState.pauseMenu, GameState.currentMenu);

        Emulator.choose(GameState.itemResume);
        Emulator.waitForState(1);
        assertFalse(Emulator.canvas.paused);

        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(19);
        Emulator.choose(GameState.itemMainMenu);
        Emulator.waitForState(0);
        assertSame(Emulator.menus.mainMenu, GameState.currentMenu);
        Emulator.choose(GameState.itemPlay);
        // After leaving a race, the play menu opens on resume at index 0, so fire alone would
        // continue the race.
        assertEquals("resume comes first in the game menu", 0, GameState.currentMenu.selected);
        Emulator.choose(GameState.itemResume);
        Emulator.waitForState(1);
    }
}
