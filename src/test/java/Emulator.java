import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Starts SpeedwayM in MicroEmulator's Headless host, in this JVM and from the system class loader,
 * so that a test reads the game's own state, and sends it keys as the phone does.
 */
public final class Emulator {
    public static GameCanvas canvas;
    public static GameState menus;
    // The game states seen while starting, in order.
    public static Vector startStates = new Vector();

    /**
     * Direction and soft-key codes are negative; digit keys are sent as their characters, such as
     * '5'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds();
    }

    // Starts the MIDlet, whose intro then runs; given a home, the record stores are files under
    // it, kept from one start to the next.
    public static void boot(String home) {
        // Set before the emulator starts, so the file store lands under this home.
        if (home != null) {
            System.setProperty("user.home", home);
        }
        // "file" keeps the stores from one boot to the next; "memory" starts each boot empty.
        Headless.main(new String[] {"--rms", home != null ? "file" : "memory", "--appclassloader", "system",
                "SpeedwayM", "--propertiesjad", "target/speedway.jad"});
        canvas = GameCanvas.midlet.speedwayCanvas;
        menus = GameCanvas.midlet.menuCanvas;
    }

    // Starts the MIDlet and waits for the sound question.
    public static void launch(String home) {
        boot(home);
        startStates.removeAllElements();
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.gameState != 90 && System.currentTimeMillis() < end) {
            Integer state = new Integer(GameCanvas.gameState);
            if (startStates.isEmpty() || !startStates.lastElement().equals(state)) {
                startStates.addElement(state);
            }
            pause(1);
        }
        if (GameCanvas.gameState != 90) {
            throw new AssertionError("no sound question after " + startStates);
        }
        // The loop stops before it can record 90, so it is added here.
        startStates.addElement(new Integer(90));
    }

    // Starts the MIDlet and answers the sound question with no, which opens the main menu.
    public static void start() {
        launch(null);
        key(SOFT_RIGHT);
        waitForState(0);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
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
        // Waits at most a second for lastAction to drop to 0 or below. Running out does not fail;
        // the caller's own checks catch a lost key.
        long end = System.currentTimeMillis() + 1000;
        do {
            pause(50);
        } while (canvas.lastAction > 0 && System.currentTimeMillis() < end);
        pause(50);
    }

    // Presses the key again until the condition holds: the result screens drop a press that
    // comes while they paint, as on the phone.
    public static void keyUntil(int code, String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ")");
            }
            key(code);
        }
    }

    public static void keyUntilState(int code, final int state) {
        keyUntil(code, "state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state;
            }
        });
    }

    // Moves the current menu's selection onto the item with up and down, then chooses it.
    public static void choose(GameElement item) {
        select(item);
        key(FIRE);
    }

    public static void select(GameElement item) {
        final Menu menu = GameState.currentMenu;
        int target = menu.items.indexOf(item);
        if (target < 0) {
            throw new AssertionError("the current menu has no such item");
        }
        while (menu.selected != target) {
            key(menu.selected < target ? DOWN : UP);
        }
        waitFor("the menu to stop sliding", new Condition() {
            public boolean holds() {
                return !menu.visible;
            }
        });
    }

    // From the main menu to the race set-up menu.
    public static void openRaceMenu() {
        choose(GameState.itemPlay);
        choose(GameState.itemSingleRace);
    }

    // From the main menu: a single race with the race menu's settings, ridden to the finish.
    public static Launcher rideSingleRace() {
        openRaceMenu();
        choose(GameState.itemStart);
        waitForState(1);
        key(FIRE);
        ride();
        return canvas.racers[canvas.playerIndex];
    }

    // Rides the player's heat to its end: fire starts after the countdown, then fire is held
    // whenever the rider must turn left to follow the oval.
    public static void ride() {
        waitFor("the start", new Condition() {
            public boolean holds() {
                return canvas.racing;
            }
        });
        // The first fire after the start sets the rider off; only later presses turn it.
        key(FIRE);
        final Launcher rider = canvas.racers[canvas.playerIndex];
        long end = System.currentTimeMillis() + 120000;
        while (!rider.idle && System.currentTimeMillis() < end) {
            if (mustTurn(rider)) {
                canvas.keyPressed(FIRE);
            } else {
                canvas.keyReleased(FIRE);
            }
            pause(20);
        }
        canvas.keyReleased(FIRE);
        waitFor("the results", new Condition() {
            public boolean holds() {
                return !canvas.racing && Launcher.ended;
            }
        });
    }

    // Steers for the middle of the oval, a few frames ahead: 60 px from the arcs' centres, and
    // y 40 and 160 on the straights.
    static boolean mustTurn(Launcher rider) {
        // The rider moves energy / 100 px a frame, so this looks four frames ahead: energy 550
        // gives 22 px.
        double ahead = rider.energy / 100.0 * 4;
        double x = rider.posX + 12 + Math.cos(Math.toRadians(rider.angle)) * ahead;
        // Screen y grows downward, so a positive angle heads up the screen; angle 0 heads right.
        double y = rider.posY + 12 - Math.sin(Math.toRadians(rider.angle)) * ahead;
        double heading;
        // Between x 100 and farLeft the rider is on a straight: the bottom heads 0 and the top
        // 180, each bent toward its line. At y 170, clamp(10) turns 15 degrees up toward 160.
        if (x > 100 && x < Launcher.farLeft) {
            heading = y > 100 ? clamp(y - 160) : 180 + clamp(40 - y);
        } else {
            double centreX = x <= 100 ? 100 : Launcher.farLeft;
            double radius = Math.sqrt((x - centreX) * (x - centreX) + (y - 100) * (y - 100));
            // On an arc the forward tangent is the radial angle plus 90; at radius 70 it adds 15
            // degrees to turn in toward 60.
            heading = Math.toDegrees(Math.atan2(100 - y, x - centreX)) + 90 + clamp(radius - 60);
        }
        // Java's % keeps the sign, so the sum is taken mod 360 again: heading -10 against angle 5
        // gives 345, no turn.
        double error = ((heading - rider.angle) % 360 + 360) % 360;
        // Fire raises the angle, so it is held only while the heading is 3 to 180 degrees ahead.
        return error > 3 && error < 180;
    }

    static double clamp(double offset) {
        // Scales the offset by 1.5 and caps it at 40 degrees either way: an offset of 30 gives 40.
        return Math.max(-40, Math.min(40, 1.5 * offset));
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so an interrupted wait ends the test instead of cutting the pause
            // short.
            throw new RuntimeException(e);
        }
    }
}
