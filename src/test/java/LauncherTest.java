/*
 * Checks one rider's movement and collision rules inside the running game, which is started once
 * for the class at level 0. Each test builds a fresh player rider on seat 23. It calls advance,
 * moveProjectile, checkCollisions or handleKey directly and reads the fields they change.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// A rider's rules: steering, wall bounces, the false start and lap counting.
public class LauncherTest {
    @BeforeClass
    public static void startGame() {
        Emulator.start();
        Launcher.setLevel(0);
    }

    private static Launcher rider() {
        return new Launcher((byte) 0, true, Emulator.canvas, false, (byte) 23);
    }

    @Test
    public void holdingFireTurnsFasterUpToTheLimitAndReleasingSlowsTheTurn() {
        Launcher rider = rider();
        int[] angles = new int[12];
        for (int i = 0; i < 12; i++) {
            // Setting rising before each frame stands for holding fire: the turn grows from 1 to 2
            // degrees a frame, up to 9.
            rider.rising = true;
            rider.advance();
            angles[i] = rider.angle;
        }
        assertEquals(1, angles[0]);
        assertEquals(3, angles[1]);
        assertEquals("turn rate capped at 9", angles[10] + 9, angles[11]);
        // Turning costs speed until energy stops at 550.
        assertEquals("speed falls to its floor", 550, rider.energy);
        // After a frame without rising, pull falls from 9 to 8 and the angle holds.
        rider.advance();
        assertEquals(8, rider.pull);
        assertEquals(angles[11], rider.angle);

        Launcher straight = rider();
        straight.hasFired = true;
        // With no turn and energy 1000, one frame moves posX by 1000 / 100 = 10 px.
        straight.energy = 1000;
        short x = straight.posX;
        straight.advance();
        straight.moveProjectile();
        assertEquals("moves right at energy / 100 px", x + 10, straight.posX);
    }

    @Test
    public void wallsPushTheRiderBackAndTurnIt() {
        Launcher rider = rider();
        // At (150, 180) with pull 9 and energy 900 the rider meets the outer wall. The bounce sets
        // the angle to 10 and comboA to 2, cuts energy to 550 and pull to 2, and puts posY at 187
        // - offsetY.
        rider.posX = 150;
        rider.posY = 180;
        rider.energy = 900;
        rider.pull = 9;
        rider.checkCollisions();
        assertEquals("glancing hit on the outer wall", 10, rider.angle);
        assertEquals(2, rider.comboA);
        assertEquals(550, rider.energy);
        assertEquals(2, rider.pull);
        assertEquals(187 - rider.offsetY, rider.posY);

        Launcher inner = rider();
        inner.posX = 150;
        inner.posY = 110;
        inner.angle = 100;
        inner.checkCollisions();
        // At heading 100 against the inner wall at y 110 the rider turns to 340; the + 360 % 360
        // brings a negative angle into range.
        assertEquals("steep hit on the inner wall", 340, (inner.angle + 360) % 360);
        assertEquals(0, inner.comboB);
    }

    @Test
    public void fireBeforeTheStartDisqualifiesThePlayer() {
        GameCanvas canvas = Emulator.canvas;
        canvas.racerCount = 3;
        canvas.racing = false;
        canvas.tournament = false;
        canvas.racers[canvas.playerIndex] = rider();
        // Before racing starts, the press disqualifies the player: place equals racerCount, 3, and
        // finishedRacers reaches 3 without a start.
        canvas.racers[canvas.playerIndex].handleKey(306);
        assertTrue(canvas.racers[canvas.playerIndex].active);
        assertEquals(3, canvas.racers[canvas.playerIndex].place);
        assertEquals(3, canvas.finishedRacers);
        assertFalse(canvas.racers[canvas.playerIndex].hasFired);

        Launcher started = rider();
        canvas.racing = true;
        canvas.intro = false;
        // Once racing and past the intro, the first press starts the rider and clears active; the
        // second turns it and is logged in input at the current frame.
        started.handleKey(306);
        assertTrue(started.hasFired);
        assertFalse(started.active);
        started.handleKey(306);
        assertTrue("fire after the start turns", started.rising);
        assertTrue(started.input.get(started.frame));
    }

    @Test
    public void aLapCountsWhenTheBottomCrossesTheMidlineAfterTheTop() {
        Launcher rider = rider();
        // Just left of midX at y 140 the rider crosses the bottom midline, and that first pass
        // counts as 1.
        rider.posX = (short) (Launcher.midX - 10);
        rider.posY = 140;
        rider.checkCollisions();
        assertEquals("the start line counts the first pass", 1, rider.passCount);
        assertTrue(rider.passed);
        rider.checkCollisions();
        assertEquals("no second count without the top", 1, rider.passCount);
        // A pass over the top at y 30 is needed before the next bottom crossing counts 2.
        rider.posY = 30;
        rider.checkCollisions();
        rider.posY = 140;
        rider.checkCollisions();
        assertEquals(2, rider.passCount);
    }
}
