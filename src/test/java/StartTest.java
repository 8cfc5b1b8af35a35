import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesMainMenu() {
        Emulator.start();
        assertSame(Emulator.menus.mainMenu, GameState.currentMenu);
    }
}
