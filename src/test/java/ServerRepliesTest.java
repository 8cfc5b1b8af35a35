/*
 * Checks how GameCanvas turns the ranking server's text replies into its fields: the info reply's
 * third field, the ranking list's names, times and ids, and the ghost reply's bytes, with each
 * parser returning false on a plain "error" reply.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// The parsing of the ranking server's replies.
public class ServerRepliesTest {
    /**
     * One canvas from the emulator is shared by all the tests, so the ranking and ghost tests
     * first set the arrays and slot they parse into.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() {
        Emulator.start();
        canvas = Emulator.canvas;
    }

    @Test
    public void infoReplyGivesItsThirdField() {
        assertTrue(canvas.parseInfo("INF|0|0|7"));
        assertEquals(7, canvas.totalTime);
        assertFalse(canvas.parseInfo("error"));
    }

    @Test
    public void rankingReplyFillsNamesTimesAndIds() {
        canvas.recordNames = new String[9];
        canvas.recordTimes = new long[9];
        canvas.recordIds = new int[9];
        // The text before the first '$' is skipped, and each entry is name#time#id; the stored
        // time is 900 minus the field, so 850 gives 50 and -50 gives 950.
        assertTrue(canvas.parseResults("GMRDATA-OK|skipped$JAN#850#12$ANNA B#-50#13$"));
        assertEquals(2, canvas.recordCount);
        assertEquals("JAN", canvas.recordNames[0]);
        assertEquals(50, canvas.recordTimes[0]);
        assertEquals(12, canvas.recordIds[0]);
        assertEquals("ANNA B", canvas.recordNames[1]);
        assertEquals(950, canvas.recordTimes[1]);
        assertEquals(13, canvas.recordIds[1]);

        assertFalse(canvas.parseResults("error"));
        assertFalse("a bad number", canvas.parseResults("GMRDATA-OK|$JAN#8x0#12$"));
        // Ten entries against arrays of nine must make the parse fail.
        StringBuffer ten = new StringBuffer("GMRDATA-OK|$");
        for (int i = 0; i < 10; i++) {
            ten.append("R#800#").append(i).append('$');
        }
        assertFalse("more entries than the list holds", canvas.parseResults(ten.toString()));
    }

    @Test
    public void ghostReplyGivesTheRecordBytes() {
        // Slot 0 selects the row of recordData that the bytes go into; the '|' after 127 adds no
        // byte.
        canvas.slotIndex = 0;
        assertTrue(canvas.parseRecords("INF|1|-27|127|"));
        assertTrue(Arrays.equals(new byte[] {1, -27, 127}, canvas.recordData[0]));
        assertFalse(canvas.parseRecords("error"));
    }
}
