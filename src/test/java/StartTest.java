import static org.junit.Assert.*;

import org.junit.Test;

// Job 1: intro, loading bar, the sound question, main menu.
public class StartTest {
    @Test
    public void introLoadingAndYesToSoundReachTheMainMenu() {
        Emulator.launch(null);
        assertEquals("intro, loading, sound question", "[101, 100, 90]", Emulator.startStates.toString());
        assertNotNull(Emulator.canvas.hud.model);
        assertEquals(0, GameState.vibrateToggle.index);

        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForState(0);
        assertEquals(1, GameState.vibrateToggle.index);
        assertEquals(1, GameState.soundToggle.index);
        assertSame(Emulator.menus.mainMenu, GameState.currentMenu);
    }
}
