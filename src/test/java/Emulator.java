import org.microemu.app.Headless;

/**
 * Starts SpeedwayM in MicroEmulator's Headless host, in this JVM and from the system class loader,
 * so that a test reads the game's own state, and sends it keys as the phone does.
 */
public final class Emulator {
    public static GameCanvas canvas;
    public static GameState menus;

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // Starts the MIDlet and answers the sound question with no, which leaves the main menu open.
    public static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "SpeedwayM", "--propertiesjad", "target/speedway.jad"});
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 90;
            }
        });
        canvas = GameCanvas.midlet.speedwayCanvas;
        menus = GameCanvas.midlet.menuCanvas;
        key(SOFT_RIGHT);
        waitForState(0);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ")");
            }
            pause(10);
        }
    }

    public static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state;
            }
        });
    }

    // Presses and releases a key, then gives the game loop time to take it.
    public static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        pause(150);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
