import static org.junit.Assert.*;

import org.junit.Test;

// Job 4: the back key in a race opens the in-race menu: resume, options, help, main menu.
public class PauseTest {
    @Test
    public void backKeyPausesTheRaceAndItsMenuResumesOrLeaves() {
        Emulator.start();
        Emulator.openShopMenu();
        Emulator.choose(GameState.itemStart);
        Emulator.waitForState(1);

        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(19);
        assertTrue(Emulator.canvas.paused);
        assertSame(GameState.optionsMenu, GameState.currentMenu);
        assertTrue("resume is offered", GameState.itemSound.visible);
        assertEquals(0, GameState.optionsMenu.selected);

        Emulator.choose(GameState.itemPlay);
        assertSame(Emulator.menus.garageMenu, GameState.currentMenu);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(GameState.optionsMenu, GameState.currentMenu);
        Emulator.choose(GameState.itemHelp);
        assertSame(Emulator.menus.pauseMenu, GameState.currentMenu);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(GameState.optionsMenu, GameState.currentMenu);

        Emulator.choose(GameState.itemSound);
        Emulator.waitForState(1);
        assertFalse(Emulator.canvas.paused);

        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(19);
        Emulator.choose(GameState.itemMainMenu);
        Emulator.waitForState(0);
        assertSame(Emulator.menus.mainMenu, GameState.currentMenu);
        Emulator.choose(GameState.itemSettings);
        assertEquals("resume comes first in the game menu", 0, GameState.currentMenu.selected);
        Emulator.choose(GameState.itemSound);
        Emulator.waitForState(1);
    }
}
