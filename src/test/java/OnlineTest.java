/*
 * Runs upload and download against a ranking server started as a separate process on a free local
 * port, which the game reaches through the HTTP proxy properties. The uploaded run is the race
 * just ridden. The downloaded ranking must list it under the trimmed player name with the same
 * tick, and racing it puts the downloaded bytes beside the local record. Once the server is
 * stopped, a download must show the error screens and return to the online menu.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

// Jobs 9 and 10: upload a run, download the ranking, race a downloaded run; the error screen.
public class OnlineTest {
    @Test
    public void uploadDownloadRaceTheDownloadedRunAndShowTheErrorWithoutServer() throws Exception {
        // Binding port 0 and closing the socket yields a port that is free at that moment for the
        // server to take.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Process server = new ProcessBuilder("java", "stubs/server/RankingServer.java", "" + port).inheritIO().start();
        try {
            waitForServer(port);
            // With the proxy set to the server, every HTTP request from the game goes there,
            // whatever host it names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            Emulator.start();
            final GameCanvas canvas = Emulator.canvas;
            int tick = Emulator.rideSingleRace().tick;
            Emulator.keyUntilState(Emulator.FIRE, 0);

            Emulator.choose(GameState.itemPlay);
            Emulator.choose(GameState.itemOnline);
            assertSame(GameState.onlineMenu, GameState.currentMenu);
            assertTrue("upload is offered", GameState.itemUpload.visible);
            Emulator.choose(GameState.itemUpload);
            Emulator.waitForState(15);
            // After the upload, totalTime holds the run's place, 1 as the only run.
            assertEquals("the run's place", 1, canvas.totalTime);
            Emulator.key(Emulator.FIRE);
            Emulator.waitForState(0);

            Emulator.choose(GameState.itemDownload);
            Emulator.waitForState(9);
            assertEquals(1, canvas.recordCount);
            assertEquals(GameCanvas.playerName.trim(), canvas.recordNames[0]);
            assertEquals(tick, canvas.recordTimes[0]);
            Emulator.key(Emulator.FIRE);
            Emulator.waitForState(1);
            // Both arrays hold the same ride, so the downloaded data must equal the stored record
            // of track 0.
            assertTrue(Arrays.equals(canvas.recordBytes[0], canvas.recordData[0]));
            assertEquals(2, canvas.racerCount);
            assertFalse(canvas.racers[1].isPlayer || canvas.racers[1].isReplay);
        } finally {
            // destroy and then waitFor make sure the server is gone before the offline download.
            server.destroy();
            server.waitFor();
        }

        // From the race, the right soft key opens the pause menu in state 19, the way back to the
        // main menu.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForState(19);
        Emulator.choose(GameState.itemMainMenu);
        Emulator.waitForState(0);
        Emulator.choose(GameState.itemPlay);
        Emulator.choose(GameState.itemOnline);
        Emulator.choose(GameState.itemDownload);
        // With no server, the download goes to state 12 and then 17, and fire returns to the
        // online menu.
        Emulator.waitForState(12);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForState(17);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForState(0);
        assertSame(GameState.onlineMenu, GameState.currentMenu);
    }

    /**
     * Tries a plain connect every 100 ms for up to 30 s and returns on the first success.
     */
    private static void waitForServer(int port) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (Exception e) {
                Emulator.pause(100);
            }
        }
        fail("the ranking server stand-in did not start");
    }
}
