import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Job 1: intro, loading bar, the sound question, main menu.
public class StartTest {
    @Test
    public void introLoadingAndYesToSoundReachTheMainMenu() {
        Emulator.launch(null);
        assertEquals("intro, loading, sound question", "[101, 100, 90]", Emulator.startStates.toString());
        assertNotNull(Emulator.canvas.scene.model);
        assertEquals(0, GameState.musicToggle.index);

        // The left soft key answers yes: music and sound both turn from 0 to 1, and state 0 is the
        // main menu.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForState(0);
        assertEquals(1, GameState.musicToggle.index);
        assertEquals(1, GameState.soundToggle.index);
        assertSame(Emulator.menus.mainMenu, GameState.currentMenu);
    }

    // Another screen (a call, say) that covers the game while it loads holds the loading until
    // fire is pressed.
    @Test
    public void loadingCoveredByAnotherScreenWaitsForFire() {
        Emulator.boot(null);
        final GameCanvas canvas = Emulator.canvas;
        SpeedwayM.display.setCurrent(new Form(""));
        Emulator.waitFor("the other screen", new Emulator.Condition() {
            public boolean holds() {
                return !canvas.isShown();
            }
        });
        // the intro's last frames bring the loading screen while the other screen is up
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Painting by hand drives the hidden canvas's frames until the state leaves 101, the
        // intro.
        while (GameCanvas.gameState == 101) {
            canvas.paint(g);
        }
        Emulator.pause(300);
        SpeedwayM.display.setCurrent(canvas);
        Emulator.pause(500);
        // Even half a second after the canvas is back, loading (100) stays until fire.
        assertEquals("loading held", 100, GameCanvas.gameState);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForState(90);
        canvas.gameLoop.stopLoop();
    }
}
