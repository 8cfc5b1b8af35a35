/*
 * Runs the whole game on one full-screen canvas. The inner GameLoop thread reads the static
 * gameState code on every pass and runs that screen's logic, and paint draws the same state.
 * keyPressed turns key codes into action codes 300 to 306 in lastAction, which handleInput,
 * updateMenu and the race pass consume and then reset to 0 or -1. saveState writes settings and
 * one recorded run per track to record 1 of store "Shadows", and loadStep step 7 reads them back.
 * Online screens build request strings for HttpRequestThread; its reply comes back through
 * setPendingResponse, is polled in state 8, and is parsed by parseInfo, parseResults or
 * parseRecords.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {

    /**
     * Loading step counter. GameLoop increments it in state 100 and passes it to loadStep. paint
     * also uses it for the progress bar width licznik2 * 90 / 22, so step 11 fills 45 of the 90
     * pixels and step 22 fills the whole bar.
     */
    private int licznik2 = 0;
    private int licznik1 = 0;
    /**
     * Counts paints for the blinking texts. Every fifth paint it wraps to 0 and flips migaj, so a
     * blinking line stays on for 5 paints and off for 5.
     */
    private int licznikOdliczania = 0;
    private boolean migaj = true;
    /**
     * Set by the loop when the canvas is hidden during loading (state 100). While it is set, no
     * further loadStep runs and paint shows the resume prompt instead of the loading text.
     */
    private boolean czyPrzerwac = false;
    /**
     * Loop condition of GameLoop.run. stopLoop clears it, and so does exit (305) on the loading
     * screen. Once it is false, the loop finishes its current pass and then calls destroyApp and
     * notifyDestroyed.
     */
    private boolean dzialaj = true;
    /**
     * Each online request replaces this request object and the thread that runs it. clearThreads
     * drops both references.
     */
    private HttpRequestThread netRequest;
    private Thread worker;
    /**
     * Set once the first key after the screen is shown has started music, so later keys do not
     * start it again. hideNotify clears it and showNotify sets it.
     */
    public boolean musicStarted = false;
    /**
     * Step counter advanced by updateRace from 0 to 3 as elapsedSeconds passes 10, 20 and 30. It
     * moves one step per pass at most, and resetState sets it back to 0.
     */
    public byte musicPhase = 0;
    public GameScene scene;
    /**
     * drawTrack divides every map coordinate by this value. For example, the start point 292,168
     * is drawn at 97,56 before translation.
     */
    private static int scaleDivisor = 3;
    /**
     * parseResults fills these parallel arrays with one entry per ranking row, recordCount entries
     * in all. recordFlags marks rows already picked as opponents. recordData holds decoded
     * opponent runs by slotIndex; loadStep step 2 creates it with 9 slots.
     */
    public String[] recordNames;
    public long[] recordTimes;
    public int[] recordIds;
    public boolean[] recordFlags;
    public byte[][] recordData;
    public short recordCount = 0;
    /**
     * Read cursor shared by readToken and the three parsers. Each parser sets it to the end of its
     * reply prefix before the first readToken call.
     */
    public int parsePos = 0;
    /**
     * Third field of an "INF|" reply, stored by parseInfo and drawn as a number in state 15.
     */
    public int totalTime = 10000;
    /**
     * Nine names indexed by Launcher.level. They are appended to the upload and ranking request
     * paths.
     */
    public static final String[] trackNames = {"SZTOKHOLM", "PRAGA", "WROCLAW", "CARDIFF", "KOPENHAGA", "GOETEBORG",
            "KRSKO", "BYDGOSZCZ", "HAMAR"};
    /**
     * One serialized best run per track, in this order: short tick, byte name length, that many
     * chars, int move count and the moves, int bit count and the bytes. A one-byte array counts as
     * "no record" for loadRecords and the upload.
     */
    public byte[][] recordBytes = new byte[9][];
    /**
     * loadRecords decodes recordBytes into these. The time is the stored tick minus 4; a track
     * without a record gets 1000 and the default name.
     */
    public String[] driverNames = new String[9];
    public short[] driverTimes = new short[9];
    /**
     * Track shown in state 16. Left and right step it through 0..8 with wrap-around and call
     * Launcher.setLevel each time.
     */
    public int selectedTrack = 0;
    public byte trackMenuRow = 0;
    /**
     * In state 12 it enables the restart key (303) and decides whether confirm sets slotCount to 0
     * or 23 before the ranking request.
     */
    public boolean allowRestart = false;
    /**
     * Track and ranking option of the last opponent set that was built. Both are set back to -1
     * when an opponent download fails to parse.
     */
    public int loadedTrack = -1;
    public int loadedRanking = -1;
    /**
     * Handoff from the request thread. setPendingResponse stores the reply and sets the flag, and
     * state 8 polls the flag and clears it before parsing.
     */
    public String pendingResponse;
    public boolean responseReady = false;
    /**
     * Index of the first ranking row on the current page of state 9. It moves in steps of 4 and
     * stays at 0 or 4, so at most 8 rows can be reached.
     */
    public int pageOffset = 0;
    /**
     * Step of the online machine in state 8: 13 uploads the record, 14 requests a ranking and 15
     * fetches one opponent. These move to 16, 17 and 18, which wait for the matching reply.
     */
    public int subState = 0;
    /**
     * Text lines that fit on the screen, plus one. States 13 and 14 show rowsPerPage - 2 lines per
     * page.
     */
    public int rowsPerPage = SpeedwayM.HSCREEN / BitmapFont.heights[0] + 1;
    public int pageSelected = 0;
    public byte cursorRow = 0;
    /**
     * Number of opponents to download. When all have arrived, racerCount becomes slotCount + 1.
     */
    public byte slotCount = 0;
    /**
     * Record ids of the opponents to fetch, indexed by slotIndex, which state 8 advances from 0 to
     * slotCount - 1.
     */
    public int[] ghostIds = new int[24];
    public byte slotIndex = 0;
    public boolean keyUp = true;
    public static Random random = new Random();
    /**
     * Shared blank marker for the name editor. editName compares slots with this exact instance
     * using == and !=, not by character value.
     */
    private Character _cc = new Character('_');
    /**
     * Nine editable name slots built from playerName in loadStep step 8. editName writes them and
     * rebuilds playerName from slots 0..nameCursor.
     */
    private Character[] nameChars;
    public static String playerName = BitmapFont.strings[90][0];
    private int nameCursor = 4;
    /**
     * Letters per phone digit key, parallel to keyID. Key codes 50 to 57 are the digit keys 2 to
     * 9, so key 2 cycles A, B, C, and key 0 (48) gives '_', which becomes a space in playerName.
     */
    private String[] keys = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "_"};
    private int[] keyID = {50, 51, 52, 53, 54, 55, 56, 57, 48};
    /**
     * Key code of the last key that produced a letter. Pressing it again before the one-second
     * timeout cycles that key's letters. -100 means no key and -7 follows a delete.
     */
    private int lastChar = 48;
    /**
     * Raw key code that keyPressed stores in state 7 for editName. -100 means nothing is pending.
     */
    private int pendingKey = -100;
    private int keyRow = 0;
    private int keyCol = 0;
    private char[] nameBuffer;
    /**
     * Time of the last letter key. If more than 1000 ms pass without another key, editName commits
     * the letter and moves the cursor on.
     */
    public long lastKeyTime;
    public boolean keyDown = false;
    /**
     * Current centre of the drawn map, in map units. Each drawTrack call moves it one eighth of
     * the way toward the current level's start point; for example, going from 292 toward 107 gives
     * (107 - 292) >> 3 = -24, so the next value is 268.
     */
    private static short[] carPosition = {292, 168};
    /**
     * One start point per level in map units, before division by scaleDivisor. drawTrack centres
     * on it, marks it with a 2x2 orange square and can label it with the track name.
     */
    public static final short[][] trackStart = {{292, 168}, {263, 287}, {293, 273}, {107, 253}, {249, 209},
            {252, 202}, {272, 341}, {296, 242}, {241, 147}};
    /**
     * Drawn in black as an open polyline, so no segment joins the last point back to the first.
     * The inner and wall point lists below are closed by an extra segment.
     */
    public static final short[][] trackOutline = {{550, 328}, {455, 339}, {426, 317}, {413, 332}, {412, 346},
            {389, 402}, {354, 417}, {372, 433}, {373, 446}, {364, 450}, {363, 460}, {348, 460}, {341, 448}, {340, 441},
            {318, 418}, {316, 395}, {258, 350}, {255, 346}, {243, 351}, {259, 380}, {307, 418}, {306, 422}, {291, 420},
            {293, 430}, {280, 449}, {277, 449}, {265, 465}, {244, 445}, {276, 446}, {278, 424}, {235, 391}, {209, 362},
            {180, 374}, {160, 366}, {150, 385}, {122, 395}, {78, 441}, {39, 441}, {22, 418}, {2, 416}, {5, 392},
            {29, 336}, {101, 356}, {117, 324}, {92, 292}, {94, 282}, {134, 283}, {189, 243}, {215, 239}, {223, 222},
            {219, 194}, {237, 188}, {229, 223}, {256, 227}, {264, 237}, {297, 224}, {298, 228}, {309, 228}, {319, 212},
            {321, 187}, {338, 189}, {331, 165}, {364, 151}, {366, 143}, {326, 152}, {315, 145}, {311, 119}, {325, 98},
            {325, 77}, {312, 83}, {311, 95}, {288, 122}, {285, 145}, {293, 166}, {277, 205}, {266, 216}, {254, 215},
            {244, 170}, {222, 179}, {203, 170}, {205, 127}, {235, 106}, {281, 33}, {318, 7}, {348, 11}, {347, 21},
            {401, 29}, {415, 40}, {406, 53}, {367, 52}, {393, 81}, {407, 75}, {430, 42}, {417, 12}, {550, 0}};
    public static final short[][] trackInner = {{130, 155}, {147, 173}, {133, 192}, {143, 199}, {160, 248},
            {152, 264}, {106, 266}, {93, 261}, {95, 258}, {106, 254}, {98, 251}, {102, 242}, {129, 217}, {116, 205},
            {113, 164}};
    public static final short[][] trackWallsB = {{236, 208}, {240, 197}, {249, 207}, {250, 214}, {235, 218}};
    public static final short[][] trackWallsC = {{90, 191}, {108, 202}, {93, 233}, {73, 235}, {60, 224}, {72, 216},
            {72, 205}};
    /**
     * Highlight polygons. drawTrack picks one per Launcher.level, draws it closed and in white
     * over the black map.
     */
    public static final short[][] shapeF = {{270, 274}, {301, 288}, {288, 303}, {258, 305}, {245, 283}};
    public static final short[][] shapeG = {{223, 222}, {219, 194}, {237, 188}, {229, 223}};
    public static final short[][] shapeH = {{203, 170}, {205, 127}, {235, 106}, {281, 33}, {318, 7}, {348, 11},
            {347, 21}, {334, 19}, {323, 35}, {300, 33}, {254, 110}, {244, 170}, {222, 179}};
    public static final short[][] shapeI = {{270, 274}, {264, 237}, {297, 224}, {298, 228}, {309, 228}, {334, 228},
            {342, 243}, {340, 257}, {350, 280}, {338, 296}, {301, 288}};
    public static final short[][] shapeJ = {{255, 346}, {256, 334}, {281, 329}, {274, 339}, {273, 348}, {258, 350}};
    public static final short[][] shapeK = {{244, 170}, {254, 110}, {300, 33}, {325, 77}, {312, 83}, {311, 95},
            {288, 122}, {286, 145}, {293, 166}, {277, 205}, {266, 216}, {254, 215}};
    public boolean paused = false;
    public byte frameDelay = 20;
    /**
     * Static screen code read by GameLoop.run, paint, handleInput and the static drawTrack. It
     * starts at 101; paint changes it to 100, and loadStep step 22 sets it to 90. From there the
     * handlers switch among the other codes.
     */
    public static byte gameState = 101;
    public byte savedState = 0;
    /**
     * Number of racers in the current race, from 1 to 4. Slot 0 of racers is always the one
     * resetState creates for the player.
     */
    public short racerCount = 1;
    public int extraState;
    public int extraValue;
    /**
     * Set when a race has been set up. After the loop saves a finished run, clearReady clears it,
     * and a race pass that finds it false returns to the menu in state 0.
     */
    public boolean ready = false;
    public boolean raceStarted = false;
    /**
     * Current action code from mapKeyCode. Values of 0 or below mean no action, and the handlers
     * reset it to 0 or -1 once they have used it.
     */
    public int lastAction = -1;
    public GameLoop gameLoop;
    public boolean racing = false;
    /**
     * Set by updateRace to 10 * elapsedMillis / 60000, so 6000 accumulated ms give 1. The
     * countdown digit and the false-start window (30 or less) are measured in these units.
     */
    public long elapsedSeconds = 0L;
    private boolean finished = false;
    public boolean tournament = false;
    public int focusRacer = 0;
    public byte playerIndex = 0;
    public boolean intro = true;
    private boolean raceRunning = false;
    public static boolean allReady = false;
    /**
     * resetState sets this to 4. A racer counts as finished once its passCount exceeds this value.
     */
    public short targetTime;
    public byte finishedRacers = 0;
    private Image introImage;
    private Image introAnim;
    /**
     * Sprite slots filled from the archive "zwykle6.all" by loadImages. The race pass uses the
     * width of slot 1 to space racers that have already finished.
     */
    private Image[] spriteImages = new Image[36];
    private Image usImage;
    public Image barImage;
    public static Image flagsImage;
    public static Image pImage;
    public Image textImage;
    public Image logoImage;
    public static Image[] messageImages = new Image[1];
    public static Image belaImage;
    public static Image digitsImage;
    public static final byte[][] sectorCodesA;
    public static final byte[][] sectorCodesB;
    /**
     * Up to four racers. resetState always rebuilds slot 0, and the setup methods fill slots 1 to
     * 3.
     */
    public Launcher[] racers = new Launcher[4];
    public static SpeedwayM midlet;
    public GameState menuManager;
    /**
     * Start x of each glyph in the wide digit strip digitsImage; glyph n spans digitOffsets[n] to
     * digitOffsets[n + 1]. For example, glyph 1 is 13 pixels wide starting at x 6. Five entries
     * allow glyphs 0 to 3.
     */
    public int[] digitOffsets = {0, 6, 19, 32, 44};
    /**
     * Intro animation state. introFrame counts up to 17 * introStep - 1 = 33 and the shown frame
     * is introFrame / introStep (0..16). After that, introSlide grows until it reaches half the
     * width of introImage.
     */
    public byte introFrame = 0;
    public int introWidth = 27;
    public int introX = 0;
    public byte introStep = 2;
    public int introSlide = 0;
    /**
     * HUD positions in pixels. barOffset moves the whole race overlay vertically.
     */
    public int timerY = 26;
    public int counterY = 5;
    public int flagX = 18;
    public int flagY = 12;
    public int usY = 12;
    /**
     * Zero-based place shown in the race HUD, clamped to 0..3 in drawRace. At the end of a race, 0
     * selects music track 4 and any other value selects track 5.
     */
    public int placeIndex = racerCount;
    public int countdownY = 102;
    public int usXLeft = 199;
    public int nameX = 106;
    public int placeX = 66;
    public int barX = 146;
    public int barOffset = 0;
    /**
     * Race clock. startMillis is taken when the race starts; frameMillis is the time since then,
     * and updateRace adds it to elapsedMillis.
     */
    public long elapsedMillis = 0L;
    public long frameMillis = 0L;
    public long startMillis = 0L;
    /**
     * The only media player. playMusic stops and closes it before creating the next one, so at
     * most one track plays at a time.
     */
    public static Player player;

    static {
        byte[][] altCodesA = {{6, 1}, {6, 1}, {5, 1}, {5, 0}, {5, 1}, {4, 1}, {2, 2}, {2, 1}, {0, 3}, {1, 4}, {1, 3},
                {1, 2}, {0, 2}, {0, 1}, {1, 0}, {2, 0}, {3, 1}, {3, 0}, {4, 1}, {3, 1}, {3, 1}, {1, 3}, {1, 4}, {1, 4},
                {1, 5}, {1, 6}, {1, 6}, {1, 6}, {0, 6}, {1, 6}, {3, 5}, {4, 5}, {4, 4}, {4, 2}, {5, 1}, {6, 0}};
        byte[][] altCodesB = {{5, 1}, {4, 1}, {3, 1}, {2, 0}, {1, 1}, {1, 1}, {0, 2}, {1, 2}, {0, 3}, {1, 4}, {1, 3},
                {1, 2}, {0, 2}, {0, 1}, {1, 0}, {2, 1}, {3, 3}, {3, 3}, {4, 5}, {3, 6}, {3, 7}, {1, 7}, {1, 8}, {1, 7},
                {1, 7}, {3, 7}, {4, 6}, {5, 5}, {6, 5}, {7, 3}, {7, 2}, {8, 2}, {7, 1}, {6, 1}, {6, 0}, {6, 0}};
        sectorCodesA = new byte[][]{{1, 8}, {1, 8}, {2, 8}, {2, 9}, {2, 9}, {4, 9}, {6, 9}, {7, 9}, {8, 9}, {8, 8},
                {8, 9}, {8, 9}, {9, 9}, {9, 10}, {9, 10}, {9, 10}, {9, 9}, {9, 9}, {8, 8}, {9, 8}, {9, 8}, {10, 6},
                {10, 5}, {10, 4}, {10, 3}, {9, 2}, {9, 1}, {8, 1}, {9, 1}, {8, 1}, {6, 2}, {5, 3}, {4, 4}, {3, 6},
                {2, 7}, {1, 8}};
        sectorCodesB = new byte[][]{{2, 8}, {3, 8}, {4, 8}, {5, 9}, {7, 9}, {7, 9}, {8, 9}, {7, 9}, {8, 9}, {8, 8},
                {8, 9}, {8, 9}, {9, 9}, {9, 10}, {9, 10}, {9, 9}, {9, 7}, {9, 6}, {8, 4}, {9, 3}, {9, 2}, {10, 2},
                {10, 1}, {10, 1}, {9, 1}, {7, 1}, {6, 1}, {4, 2}, {3, 2}, {2, 4}, {2, 5}, {1, 6}, {1, 7}, {1, 7},
                {1, 8}, {1, 8}};
        player = null;
    }

    // One step of the start-up loading, driven by the progress counter of the loading screen.
    public final void loadStep(int step) {
        // Step 1 builds the menu items before step 21 creates the menus from them.
        if (step == 1) {
            menuManager.initItems();
        }
        if (step == 2) {
            // Every track gets a one-byte placeholder record and the default driver name.
            // saveState and loadRecords can then read every slot even when step 7 finds no saved
            // data.
            recordData = new byte[9][];
            for (int i = 0; i < 9; i++) {
                recordBytes[i] = new byte[1];
                recordBytes[i][0] = 0;
                driverNames[i] = BitmapFont.strings[90][0];
            }
            return;
        }
        if (step == 3) {
            random.setSeed(System.currentTimeMillis());
            return;
        }
        if (step == 4) {
            // All images load in a single try block, so the first failing resource also skips
            // every image after it in the list.
            try {
                System.out.println("czytanie grafiki start");
                flagsImage = Image.createImage("/flags6.png");
                usImage = Image.createImage("/us6.png");
                textImage = Image.createImage("/txt6.png");
                logoImage = Image.createImage("/logo6.png");
                messageImages[0] = Image.createImage("/message.png");
                belaImage = Image.createImage("/bela_niebieska.png");
                digitsImage = Image.createImage("/cyfry_duze.png");
                pImage = Image.createImage("/p.png");
                barImage = Image.createImage("/bar6.png");
                System.out.println("gfx ok");
            } catch (Exception e) {
            }
            return;
        }
        if (step == 5) {
            try {
                loadImages(midlet, "/", "zwykle6.all", spriteImages);
            } catch (Exception e) {
            }
            return;
        }
        if (step == 6) {
            return;
        }
        if (step == 7) {
            try {
                // Reads record 1 of the store in the layout saveState writes: name length byte and
                // chars, seven ints (music, sound, vibrate, graphics, track, ranking, riders),
                // then per track an int length and the bytes. Values outside their range fall back
                // to fixed defaults.
                byte[] bs = SpeedwayM.readFromRMS("Shadows", 1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bs);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                try {
                    byte nameLength;
                    // A length of zero or less keeps the default name. A positive length reads
                    // exactly that many chars.
                    if ((nameLength = datainputstream.readByte()) > 0) {
                        char[] cs = new char[nameLength];
                        for (int i = 0; i < nameLength; i++) {
                            cs[i] = datainputstream.readChar();
                        }
                        playerName = new String(cs);
                    }
                    int musicValue;
                    if ((musicValue = datainputstream.readInt()) >= 0 && musicValue < 2) {
                        GameState.musicToggle.index = musicValue;
                    } else {
                        GameState.musicToggle.index = 1;
                    }
                    GameState.musicToggle.index = 0;
                    int soundValue;
                    if ((soundValue = datainputstream.readInt()) >= 0 && soundValue < 2) {
                        GameState.soundToggle.index = soundValue;
                    } else {
                        GameState.soundToggle.index = 1;
                    }
                    GameState.soundToggle.index = 0;
                    int vibrationValue;
                    if ((vibrationValue = datainputstream.readInt()) >= 0 && vibrationValue < 2) {
                        GameState.vibrateToggle.index = vibrationValue;
                    } else {
                        GameState.vibrateToggle.index = 1;
                    }
                    int graphicsValue;
                    if ((graphicsValue = datainputstream.readInt()) >= 0 && graphicsValue < 3) {
                        GameState.graphicsOption.index = graphicsValue;
                    } else {
                        GameState.graphicsOption.index = 1;
                    }
                    int trackValue;
                    // A saved track outside 0..8 falls back to track 8. Both the menu selector and
                    // Launcher.level are set.
                    if ((trackValue = datainputstream.readInt()) >= 0 && trackValue < 9) {
                        GameState.trackSelector.index = trackValue;
                        Launcher.setLevel(trackValue);
                    } else {
                        GameState.trackSelector.index = 8;
                        Launcher.setLevel(8);
                    }
                    int rankingValue = datainputstream.readInt();
                    GameState.rankingOption.index = rankingValue;
                    int difficultyValue;
                    if ((difficultyValue = datainputstream.readInt()) >= 0 && difficultyValue < 5) {
                        GameState.ridersOption.index = difficultyValue;
                    } else {
                        GameState.ridersOption.index = 3;
                    }
                    int recordLength;
                    // Reading stops at the first length above 500, and later tracks keep their
                    // step 2 placeholder. A negative length or an early end of the data throws
                    // into the inner catch, which keeps everything read so far.
                    for (int i = 0; i < 9 && (recordLength = datainputstream.readInt()) <= 500; i++) {
                        recordBytes[i] = new byte[recordLength];
                        for (int j = 0; j < recordLength; j++) {
                            recordBytes[i][j] = datainputstream.readByte();
                        }
                    }
                    datainputstream.close();
                    System.gc();
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            return;
        }
        if (step == 8) {
            // Copies playerName into the nine slots and pads the rest with '_'. The cursor starts
            // on the last character; for example, "ABC" gives slots A,B,C,_,… and nameCursor 2.
            nameChars = new Character[9];
            for (int i = 0; i < 9; i++) {
                if (i < playerName.length()) {
                    nameChars[i] = new Character(playerName.charAt(i));
                } else {
                    nameChars[i] = new Character('_');
                }
            }
            nameCursor = playerName.length() - 1;
            nameBuffer = new char[nameChars.length];
            // The player's racer exists before the scene and menus are built. resetState replaces
            // it before every race.
            racers[0] = new Launcher((byte) (racerCount == 1 ? 1 : 0), true, this, false, (byte) 23);
            playerIndex = 0;
            KeyCodes.allocateArrays();
            return;
        }
        if (step == 9) {
            scene = new GameScene(176, 208);
            return;
        }
        // The scene loads in 11 parts, 0 to 10, one per step, to keep the bar moving.
        if (step >= 10 && step <= 20) {
            scene.runInitStep(step - 10);
            return;
        }
        if (step == 21) {
            menuManager.createMenus();
            menuManager.openMenu(false);
            return;
        }
        if (step == 22) {
            startMusicIfEnabled(false);
            GameState.musicToggle.index = 0;
            // State 90 waits for a key: 305 goes to the menu, and 306 turns sound and music on
            // first; handleInput does both. paint draws the prompt.
            gameState = 90;
        }
    }

    /**
     * Stores the midlet in a static field, which playMusic and loadImages read, and links this
     * canvas into the menu manager. The loop thread starts at once, beginning in state 101. A
     * failed intro image load is ignored here; drawIntro uses both images.
     */
    public GameCanvas(SpeedwayM mid, GameState menu) {
        setFullScreenMode(true);
        menuManager = menu;
        menuManager.gameCanvas = this;
        midlet = mid;
        try {
            introImage = Image.createImage("/bp.png");
            introAnim = Image.createImage("/bp_anim.png");
        } catch (Exception e) {
        }
        gameLoop = new GameLoop();
        gameLoop.start();
    }

    /**
     * Single worker thread for the game: each pass runs the handler for the current gameState,
     * repaints and sleeps. run is synchronized on this thread object, not on the canvas, so it
     * does not exclude keyPressed or the canvas's synchronized parsers.
     */
    public final class GameLoop extends Thread {

        public final void stopLoop() {
            dzialaj = false;
        }

        public final synchronized void run() {
            try {
                while (dzialaj) {
                    // While the canvas is hidden, loading halts and a started race is paused; the
                    // loop then polls every 10 ms without repainting.
                    if (!isShown()) {
                        if (gameState == 100) {
                            czyPrzerwac = true;
                        }
                        if (raceStarted) {
                            paused = true;
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedexception) {
                        }
                        continue;
                    }
                    // Intro: paint itself advances the animation and switches to state 100, so
                    // this branch only repaints and counts.
                    if (gameState == 101) {
                        repaint();
                        serviceRepaints();
                        licznik1++;
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedexception) {
                        }
                        continue;
                    }
                    // Loading runs without a sleep. Each pass paints once and then runs the next
                    // loadStep, so the bar moves one step per frame.
                    if (gameState == 100) {
                        repaint();
                        serviceRepaints();
                        // Loading advances only while czyPrzerwac is clear. keyPressed clears it
                        // again on action 304 or 306.
                        if (!czyPrzerwac) {
                            licznik2++;
                            loadStep(licznik2);
                        }
                        continue;
                    }
                    if (gameState == 19) {
                        menuManager.handleInput();
                        Launcher.ended = true;
                        keyUp = true;
                        repaintAndWait();
                        continue;
                    }
                    if (gameState == 1) {
                        // While paused, only input and drawing run, every 10 ms. The race logic
                        // below is skipped.
                        if (paused) {
                            handleInput();
                            repaint();
                            serviceRepaints();
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException interruptedexception) {
                            }
                            continue;
                        }
                        // updateRace runs only while intro is true, covering the countdown and
                        // false-start check. It clears intro once the countdown is over.
                        if (intro) {
                            updateRace();
                        }
                        handleInput();
                        // A held key keeps its action for every frame, so racers keep seeing it.
                        // Once the key is released (keyUp) and Launcher.ended is set, the action
                        // is cleared to 0.
                        if (keyUp && Launcher.ended) {
                            lastAction = 0;
                        }
                        long l1 = System.currentTimeMillis();
                        if (!paused) {
                            if (racing) {
                                // Before each racer's update, focusRacer moves on to the next
                                // racer that is neither active nor idle, and the world is scrolled
                                // to that racer. The search runs only while some racers are still
                                // unfinished.
                                for (int l = 0; l < racerCount; l++) {
                                    while (finishedRacers < racerCount
                                            && (racers[focusRacer].active || racers[focusRacer].idle)) {
                                        focusRacer = (focusRacer + 1) % racerCount;
                                    }
                                    racers[focusRacer].scrollWorld();
                                    // A racer is updated while it is racing, or while it is idle
                                    // but still left of its parking spot midX + w*4 - w*(place +
                                    // 1), where w is the width of sprite 1. For example, with w 10
                                    // and place 1 it keeps moving until midX + 20. The player is
                                    // skipped once marked active.
                                    if ((!racers[l].idle || racers[l].posX <= Launcher.midX
                                            + spriteImages[1].getWidth() * 4
                                            - spriteImages[1].getWidth() * (racers[l].place + 1))
                                            && (l != playerIndex || !racers[playerIndex].active)) {
                                        // A racer with its own finished flag is parked in last
                                        // place with passCount 10 and counted as finished.
                                        if (racers[l].finished && !racers[l].idle) {
                                            racers[l].idle = true;
                                            racers[l].tick = 4;
                                            racers[l].place = racerCount;
                                            racers[l].passCount = 10;
                                            finishedRacers++;
                                        } else if (!racers[playerIndex].hasFired && racers[playerIndex].frame > 100
                                                && !racers[playerIndex].idle) {
                                            // A player who has not started after 100 frames is
                                            // treated like a false start: last place, active, idle
                                            // and counted as finished.
                                            racers[playerIndex].place = racerCount;
                                            racers[playerIndex].idle = true;
                                            racers[playerIndex].angleSpread = 0L;
                                            racers[playerIndex].angleIndex = 0;
                                            racers[playerIndex].active = true;
                                            racers[playerIndex].tick = 4;
                                            finishedRacers++;
                                        } else {
                                            // Normal update order: key input, movement,
                                            // projectile, collisions, replay and index. The
                                            // player's movement is skipped while crashed or stuck.
                                            racers[l].handleKey(lastAction);
                                            if (l == playerIndex) {
                                                if (!racers[playerIndex].crashed && !racers[playerIndex].stuck) {
                                                    racers[l].advance();
                                                }
                                            } else {
                                                racers[l].advance();
                                            }
                                            racers[l].moveProjectile();
                                            racers[l].checkCollisions();
                                            racers[l].replayMoves();
                                            racers[l].updateIndex();
                                            // Passing more than targetTime times finishes the
                                            // racer. Its place is the order of finishing and tick
                                            // keeps the frame count at that moment.
                                            if (racers[l].passCount > targetTime && !racers[l].idle) {
                                                finishedRacers++;
                                                racers[l].idle = true;
                                                racers[l].tick = racers[l].frame;
                                                racers[l].place = (short) finishedRacers;
                                                racers[l].angleSpread = 0L;
                                                racers[l].angleIndex = 0;
                                            }
                                        }
                                    }
                                }
                                Thread.yield();
                            } else {
                                // Before racing starts, only the player's key handling runs.
                                racers[playerIndex].handleKey(lastAction);
                            }
                        }
                        // When every racer has finished, the race ends only once every idle racer
                        // has reached its parking spot or has its finished flag set. A player
                        // marked active ends the race at once.
                        if (finishedRacers >= racerCount && !finished) {
                            GameState.itemResume.visible = false;
                            boolean allArrived = true;
                            for (int k4 = 0; k4 < racerCount; k4++) {
                                if ((!racers[k4].idle || racers[k4].posX <= Launcher.midX
                                        + spriteImages[1].getWidth() * 4
                                        - spriteImages[1].getWidth() * (racers[k4].place + 1))
                                        && !racers[k4].finished) {
                                    allArrived = false;
                                }
                            }
                            if (racers[playerIndex].active) {
                                allArrived = true;
                            }
                            if (allArrived) {
                                // Result music plays only for a player who was neither marked
                                // active nor flagged finished.
                                if (!racers[playerIndex].active && !racers[playerIndex].finished) {
                                    if (placeIndex == 0) {
                                        playTrack(4);
                                        System.out.println("rekord msx");
                                    } else {
                                        playTrack(5);
                                        System.out.println("loose msx");
                                    }
                                }
                                finished = true;
                                racing = false;
                                Launcher.ended = true;
                                lastAction = -1;
                            }
                        }
                        // Runs once per finished race, after the player confirms with a key. In
                        // tournament it also waits for allReady. The record is overwritten only
                        // when the player was not disqualified, beat Launcher.timeLimit, and the
                        // racer's own finished flag is false.
                        if (finished && (allReady || !tournament) && lastAction > 0) {
                            // The bytes written here use the recordBytes layout that loadRecords
                            // and the upload in state 8 read: the tick first, then name, moves and
                            // input bits.
                            int[] moves = racers[playerIndex].getMoves();
                            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                            try {
                                if (!racers[playerIndex].active) {
                                    GameState.ridersOption.count = 4;
                                    GameState.itemUpload.visible = true;
                                }
                                if (!racers[playerIndex].active && racers[playerIndex].tick < Launcher.timeLimit
                                        && !racers[playerIndex].finished) {
                                    // The input bit buffer is cut to the race's frame count before
                                    // its length and bytes are written.
                                    racers[playerIndex].input.resize(racers[playerIndex].frame);
                                    dataoutputstream.writeShort(racers[playerIndex].tick);
                                    dataoutputstream.writeByte(playerName.length());
                                    for (int j6 = 0; j6 < playerName.length(); j6++) {
                                        dataoutputstream.writeChar(playerName.charAt(j6));
                                    }
                                    dataoutputstream.writeInt(moves.length);
                                    for (int k6 = 0; k6 < moves.length; k6++) {
                                        dataoutputstream.writeInt(moves[k6]);
                                    }
                                    dataoutputstream.writeInt(racers[playerIndex].input.bits.length);
                                    for (int l6 = 0; l6 < racers[playerIndex].input.bits.length; l6++) {
                                        dataoutputstream.writeByte(racers[playerIndex].input.bits[l6]);
                                    }
                                    byte[] abyte2 = bytearrayoutputstream.toByteArray();
                                    recordBytes[Launcher.level] = abyte2;
                                    dataoutputstream.close();
                                }
                                // Settings and all records are saved after every finished race,
                                // whether or not this run replaced the track record.
                                saveState();
                            } catch (IOException ioexception) {
                            }
                            // Clearing ready makes this pass return to the menu below. In a
                            // tournament, recordRound sets ready back to true and switches to
                            // state 2 or 3, so the menu jump is skipped.
                            clearReady();
                            lastAction = -1;
                            if (tournament) {
                                recordRound();
                            }
                        }
                        repaint();
                        serviceRepaints();
                        long l2 = System.currentTimeMillis() - l1;
                        try {
                            // Frame pacing: the sleep is 100 ms minus the work time, but never
                            // under 30 ms. For example, 20 ms of work gives an 80 ms sleep, and 85
                            // ms gives 30 ms.
                            Thread.sleep(100L - l2 > 30L ? 100L - l2 : 30L);
                            Thread.yield();
                        } catch (InterruptedException interruptedexception) {
                        }
                        // The full frame time, including the sleep, is passed to the scene for
                        // time-based animation.
                        long l3 = System.currentTimeMillis() - l1;
                        scene.elapsedTime = l3;
                        // With no race set up, control goes back to the menu.
                        if (!ready) {
                            gameState = 0;
                            menuManager.openMenu(true);
                            System.out.println("str3");
                            serviceRepaints();
                        }
                        continue;
                    }
                    if (gameState == 8) {
                        handleInput();
                        if (subState == 13) {
                            // The upload sends every byte of the current track's record as decimal
                            // values, each followed by '|', and the time as 900 minus the stored
                            // tick. With only the one-byte placeholder, readShort throws before
                            // the loop, so the data is empty and the tick is 0, which becomes 900
                            // and is sent as 0.
                            String s2 = "";
                            long l7 = 0L;
                            try {
                                byte[] abyte1 = recordBytes[Launcher.level];
                                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte1);
                                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                                l7 = datainputstream.readShort();
                                int k5 = abyte1.length;
                                for (int i6 = 0; i6 < k5; i6++) {
                                    s2 = new StringBuffer().append(s2).append("").append(abyte1[i6]).append("|")
                                            .toString();
                                }
                            } catch (Exception exception1) {
                            }
                            String s = trackNames[Launcher.level];
                            // loadRecords refreshes driverNames, so the name sent is the one
                            // stored in the record, trimmed.
                            loadRecords();
                            String s1 = driverNames[Launcher.level];
                            if (l7 < 10L) {
                                l7 = 900L;
                            }
                            netRequest = new HttpRequestThread(midlet, true, new StringBuffer().append("PMAXDATA/")
                                    .append(SpeedwayM.nr_abonenta).append("/").append(s1.trim()).append("/")
                                    .append(SpeedwayM.gamma_przedrostek).append("Speedway3D").append(s).append("/")
                                    .append(900L - l7).append("/").append(s2).toString());
                            worker = new Thread(netRequest);
                            worker.start();
                            subState = 16;
                        } else if (subState == 14) {
                            // Ranking request: the option index 0, 1 or 2 appends nothing, "WEEK"
                            // or "LAST" to the command, and the track name comes from
                            // Launcher.level.
                            String s3 = trackNames[Launcher.level];
                            String s5 = "";
                            if (GameState.rankingOption.index == 1) {
                                s5 = "WEEK";
                            }
                            if (GameState.rankingOption.index == 2) {
                                s5 = "LAST";
                            }
                            netRequest = new HttpRequestThread(midlet, true, new StringBuffer().append("GMRDATA")
                                    .append(s5).append("/R/0/").append(SpeedwayM.gamma_przedrostek)
                                    .append("Speedway3D").append(s3).append("/").append(9).append("/0/R").toString());
                            worker = new Thread(netRequest);
                            worker.start();
                            subState = 17;
                        } else if (subState == 15) {
                            // Fetches one opponent run by the id in ghostIds[slotIndex], then
                            // waits in subState 18.
                            netRequest = new HttpRequestThread(midlet, true,
                                    new StringBuffer().append("GDATA|").append(ghostIds[slotIndex]).toString());
                            worker = new Thread(netRequest);
                            worker.start();
                            subState = 18;
                        } else if (subState == 16) {
                            // The upload reply: an "INF|" reply shows totalTime in state 15, and
                            // anything else goes to state 17.
                            if (responseReady) {
                                subState = 0;
                                responseReady = false;
                                if (parseInfo(pendingResponse)) {
                                    gameState = 15;
                                } else {
                                    gameState = 17;
                                }
                            }
                        } else if (subState == 18) {
                            // Each opponent reply is decoded into recordData[slotIndex]. The loop
                            // fetches again until slotCount runs are in; for example, with
                            // slotCount 3, slots 0, 1 and 2 are filled and a 4-racer race starts.
                            if (responseReady) {
                                responseReady = false;
                                if (!parseRecords(pendingResponse)) {
                                    loadedTrack = -1;
                                    loadedRanking = -1;
                                    gameState = 17;
                                } else if (slotIndex < slotCount - 1) {
                                    subState = 15;
                                    slotIndex++;
                                } else {
                                    // racerCount must be set before setupGhostRace, because resetState
                                    // inside it builds the scene's board for that many racers.
                                    racerCount = (short) (slotCount + 1);
                                    setupGhostRace(slotCount + 1);
                                    gameState = 1;
                                    loadedTrack = GameState.trackSelector.index;
                                    loadedRanking = GameState.rankingOption.index;
                                }
                            }
                        } else if (subState == 17 && responseReady) {
                            // A ranking reply shows the list in state 9 from its first row, or
                            // state 18 when it has no entries. A reply that fails to parse goes to
                            // state 17.
                            responseReady = false;
                            subState = 0;
                            if (parseResults(pendingResponse)) {
                                cursorRow = 0;
                                pageOffset = 0;
                                if (recordCount == 0) {
                                    gameState = 18;
                                } else {
                                    gameState = 9;
                                }
                            } else {
                                gameState = 17;
                            }
                        }
                        repaintAndWait();
                        continue;
                    }
                    if (gameState == 0) {
                        handleInput();
                        Launcher.ended = true;
                        keyUp = true;
                        menuManager.handleInput();
                        repaintAndWait();
                        continue;
                    }
                    // Round page of a tournament. Confirm and exit are handled in handleInput, and
                    // updateMenu handles nothing for this state.
                    if (gameState == 2) {
                        handleInput();
                        updateMenu();
                        repaintAndWait();
                        continue;
                    }
                    // States 3, 5 and 6 step through the tournament screens in updateMenu, state 7
                    // runs the name editor, and every other state only takes input and repaints.
                    if (gameState != 3 && gameState != 5 && gameState != 6) {
                        if (gameState == 7) {
                            handleInput();
                            editName();
                            repaintAndWait();
                            continue;
                        }
                        handleInput();
                        repaintAndWait();
                        continue;
                    }
                    handleInput();
                    updateMenu();
                    repaintAndWait();
                }
                // Reached only when dzialaj turns false. An exception inside the loop goes
                // straight to the catch below and skips both calls.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            } catch (Exception exception2) {
            }
        }

        private void repaintAndWait() {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException interruptedexception) {
            }
        }
    }

    /**
     * Shows frame introFrame / introStep of the horizontal strip introAnim in an introWidth-wide
     * window centred on x 120, by shifting the strip left. For example, frame 5 of width 27 shifts
     * it 135 pixels. After the last frame, introImage is revealed to the right in a window 2 *
     * introSlide wide while the window moves left.
     */
    public final void drawIntro(Graphics graphics) {
        int i = introWidth;
        introX = 120 - introWidth / 2 - introSlide;
        graphics.setClip(introX, 0, introWidth, SpeedwayM.HSCREEN);
        graphics.drawImage(introAnim, introX - (introFrame / introStep) * introWidth, 160 - introAnim.getHeight() / 2, 0);
        if (introFrame > 17 * introStep - 2) {
            graphics.setClip(introX + i, 0, 2 * introSlide, SpeedwayM.HSCREEN);
            graphics.drawImage(introImage, introX + i, 160 - introAnim.getHeight() / 2, 0);
        }
        graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
    }

    public final void paint(Graphics g) {
        // Screens other than the race, intro and loading put the scene in state 0 first.
        if (gameState != 1 && gameState != 101 && gameState != 100) {
            scene.setGameState(0, paused);
        }
        if (gameState == 90) {
            g.setColor(0);
            g.fillRect(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
            BitmapFont.drawFrames(107, 0, 120 - BitmapFont.framesWidth(107, 0) / 2, 160, g, -1);
            BitmapFont.drawFrames(55, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(54, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(54, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
        }
        if (gameState == 101) {
            g.setColor(0);
            g.fillRect(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
            // The intro advances one frame per paint, then slides, and finally hands over to
            // loading by setting state 100.
            if (introFrame < 17 * introStep - 1) {
                introFrame++;
            } else if (introSlide < introImage.getWidth() / 2) {
                introSlide++;
            } else {
                gameState = 100;
            }
            drawIntro(g);
            return;
        }
        if (gameState == 100) {
            g.setColor(0);
            g.fillRect(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
            drawIntro(g);
            g.setColor(0xffffff);
            g.fillRect(73, 294, 92, 7);
            g.setColor(0);
            g.fillRect(74, 295, 90, 5);
            g.setColor(0xffa800);
            g.fillRect(74, 295, licznik2 * 90 / 22, 5);
            // The loading text is centred on x 120. When loading has stopped because the canvas
            // was hidden, frames 26 and 5 replace it.
            int i = 120 - (BitmapFont.framesWidth(56, 0) >> 1);
            int j = (180 - (BitmapFont.frames[56].length >> 1) * BitmapFont.heights[0]) + 0 * BitmapFont.heights[0];
            if (!czyPrzerwac) {
                BitmapFont.drawFrames(56, 0, i, j, g, -1);
            } else {
                BitmapFont.drawFrames(26, 0, i, j, g, -1);
                BitmapFont.drawFrames(5, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(5, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            }
            BitmapFont.drawFrames(4, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            return;
        }
        if (gameState == 19) {
            drawRace(g);
            menuManager.draw(g);
            return;
        }
        if (gameState == 1) {
            drawRace(g);
            return;
        }
        if (gameState == 0) {
            menuManager.draw(g);
            return;
        }
        if (gameState == 17) {
            if (menuManager != null) {
                GameState.drawBackground(g);
            }
            // Multi-line message centred on y 160: it starts half the line count above that point
            // and adds one font height per line.
            for (int k = 0; k < BitmapFont.frames[95].length; k++) {
                int k1 = 120 - (BitmapFont.framesWidth(95, k) >> 1);
                int l2 = (160 - (BitmapFont.frames[95].length >> 1) * BitmapFont.heights[0]) + k * BitmapFont.heights[0];
                BitmapFont.drawFrames(95, k, k1, l2, g, -1);
            }
            drawHint(g);
            return;
        }
        if (gameState == 18) {
            if (menuManager != null) {
                GameState.drawBackground(g);
            }
            for (int l = 0; l < BitmapFont.frames[103].length; l++) {
                int l1 = 120 - (BitmapFont.framesWidth(103, l) >> 1);
                int i3 = (160 - (BitmapFont.frames[103].length >> 1) * BitmapFont.heights[0]) + l * BitmapFont.heights[0];
                BitmapFont.drawFrames(103, l, l1, i3, g, -1);
            }
            drawHint(g);
            return;
        }
        if (gameState == 2) {
            KeyCodes.drawRoundPage(g);
            drawBottomMenu(g);
            drawHint(g);
            return;
        }
        if (gameState == 3) {
            KeyCodes.drawRankings(g);
            drawBottomMenu(g);
            drawHint(g);
            return;
        }
        if (gameState == 5) {
            KeyCodes.drawScores(g);
            drawBottomMenu(g);
            drawHint(g);
            return;
        }
        if (gameState == 6) {
            KeyCodes.drawFooter(g);
            drawBottomMenu(g);
            drawHint(g);
            return;
        }
        if (gameState == 7) {
            menuManager.draw(g);
            return;
        }
        if (gameState == 12) {
            if (menuManager != null) {
                GameState.drawBackground(g);
            }
            int k1 = BitmapFont.heights[0];
            BitmapFont.drawFrames(91, 0, 120 - BitmapFont.framesWidth(91, 0) / 2, 160 - 3 * k1, g, -1);
            BitmapFont.drawFrames(91, 1, 120 - BitmapFont.framesWidth(91, 1) / 2, 160 - 2 * k1, g, -1);
            BitmapFont.drawFrames(91, 2, 120 - BitmapFont.framesWidth(91, 2) / 2, 160 - 0 * k1, g, -1);
            BitmapFont.drawFrames(91, 3, 120 - BitmapFont.framesWidth(91, 3) / 2, 160 + 1 * k1, g, -1);
            BitmapFont.drawFrames(91, 4, 120 - BitmapFont.framesWidth(91, 4) / 2, 160 + 2 * k1, g, -1);
            drawLeftKey(g);
            drawRightSoftKey(g);
            return;
        }
        if (gameState == 9) {
            GameState.drawBackground(g);
            int l1 = BitmapFont.heights[0];
            BitmapFont.drawFrames(28, 0, 10, l1, g, -1);
            for (int i4 = 0; i4 < 4; i4++) {
                if (i4 == cursorRow) {
                    g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                    g.setColor(0);
                    g.fillRect(0, ((i4 + 1) * 3 + 1) * l1 - 2, SpeedwayM.WSCREEN, 2 * l1 + 4);
                }
                // Rows already picked as opponents get a white 10-pixel marker at the left edge.
                if (recordFlags[i4 + pageOffset]) {
                    g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                    g.setColor(0xffffff);
                    g.fillRect(0, ((i4 + 1) * 3 + 1) * l1, 10, 2 * l1);
                }
                if (i4 + pageOffset <= 8 && recordNames[i4 + pageOffset] != null) {
                    if (GameState.rankingOption.index != 2) {
                        BitmapFont.drawFrames(27, 0, 10, ((i4 + 1) * 3 + 1) * l1, g, -1);
                    }
                    BitmapFont.drawText(new StringBuffer().append(" ").append(i4 + 1 + pageOffset).append(":").toString(), 10 + BitmapFont.framesWidth(27, 0), ((i4 + 1) * 3 + 1) * l1, 0, 0, g);
                    BitmapFont.drawText(recordNames[i4 + pageOffset], 10 + BitmapFont.framesWidth(27, 0) + BitmapFont.textWidth(" 24:", 0, 0), ((i4 + 1) * 3 + 1) * l1, 0, 0, g);
                    // Shows the time as (t - 4) / 10 "." (t - 4) % 10 " S". For example, a stored
                    // time of 127 is shown as 12.3 S.
                    BitmapFont.drawText(new StringBuffer().append("").append((recordTimes[i4 + pageOffset] - 4L) / 10L).append(".").append((recordTimes[i4 + pageOffset] - 4L) % 10L).append(" S").toString(), 10 + BitmapFont.framesWidth(27, 0) + BitmapFont.textWidth(" 24:", 0, 0), ((i4 + 1) * 3 + 2) * l1, 0, 0, g);
                }
            }
            drawHint(g);
            drawRightKey(g);
            return;
        }
        if (gameState == 8) {
            GameState.drawBackground(g);
            BitmapFont.drawFrames(73, 0, 120 - BitmapFont.framesWidth(73, 0) / 2, 160, g, -1);
            drawHint(g);
            return;
        }
        if (gameState == 15) {
            if (menuManager != null) {
                GameState.drawBackground(g);
            }
            BitmapFont.drawFrames(76, 0, 120 - BitmapFont.framesWidth(76, 0) / 2, 160 - 1 * BitmapFont.heights[0], g, -1);
            // The number from the last "INF|" reply, centred under the first message line.
            BitmapFont.drawText(new StringBuffer().append("").append(totalTime).toString(), 120 - BitmapFont.textWidth(new StringBuffer().append("").append(totalTime).toString(), 0, 0) / 2, 160 - 0 * BitmapFont.heights[0], 0, 0, g);
            BitmapFont.drawFrames(76, 1, 120 - BitmapFont.framesWidth(76, 1) / 2 - BitmapFont.framesWidth(76, 2) / 2, 160 + 1 * BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(76, 2, (120 - BitmapFont.framesWidth(76, 1) / 2 - BitmapFont.framesWidth(76, 2) / 2) + BitmapFont.framesWidth(76, 1), 160 + 1 * BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(76, 3, 120 - BitmapFont.framesWidth(76, 3) / 2, 160 + 2 * BitmapFont.heights[0], g, -1);
            drawHint(g);
            return;
        }
        // State 10 is drawn only in a tournament; outside one this branch draws nothing.
        if (gameState == 10) {
            if (tournament) {
                KeyCodes.drawBracketPage(g);
                drawBottomMenu(g);
                drawHint(g);
                return;
            }
        } else {
            if (gameState == 13 || gameState == 14) {
                int i2;
                if (gameState == 13) {
                    i2 = 74;
                } else {
                    i2 = 75;
                }
                if (menuManager != null) {
                    GameState.drawBackground(g);
                }
                for (int i3 = 0; i3 < rowsPerPage - 2; i3++) {
                    if (i3 + pageSelected * (rowsPerPage - 2) < BitmapFont.frames[i2].length) {
                        int i4 = 120 - BitmapFont.framesWidth(i2, i3 + pageSelected * (rowsPerPage - 2)) / 2;
                        BitmapFont.drawFrames(i2, i3 + pageSelected * (rowsPerPage - 2), i4, BitmapFont.heights[0] * (i3 + 1), g, -1);
                    }
                }
                if (gameState == 14) {
                    BitmapFont.drawText(SpeedwayM.gameVersion, 120 - BitmapFont.textWidth(SpeedwayM.gameVersion, 0, 0) / 2, BitmapFont.heights[0] * 4, 0, 0, g);
                }
                drawLeftKey(g);
                return;
            }
            if (gameState == 16) {
                if (menuManager != null) {
                    GameState.drawBackground(g);
                }
                g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                int j2 = BitmapFont.heights[0];
                BitmapFont.drawFrames(87, 0, 120 - BitmapFont.framesWidth(87, 0) / 2, 3 * j2, g, -1);
                String s;
                // Best stored run for selectedTrack: driver name, then the time driverTimes / 10
                // "." driverTimes % 10 " S", already reduced by 4 in loadRecords, then the track's
                // name string 57 + selectedTrack.
                BitmapFont.drawText(s = driverNames[selectedTrack], 120 - BitmapFont.textWidth(s, 0, 0) / 2, 160 - 2 * j2, 0, 0, g);
                String s2;
                BitmapFont.drawText(s2 = new StringBuffer().append("").append(driverTimes[selectedTrack] / 10).append(".").append(driverTimes[selectedTrack] % 10).append(" S").toString(), 120 - BitmapFont.textWidth(s2, 0, 0) / 2, 160 - j2, 0, 0, g);
                String s3 = BitmapFont.strings[57 + selectedTrack][0];
                g.translate(120 - BitmapFont.textWidth(s3, 0, 0) / 2, SpeedwayM.HSCREEN - 3 * j2 - 20);
                BitmapFont.drawText(s3, 0, 0, 0, 0, g);
                g.setClip(-50, -50, 290, 370);
                BitmapFont.textWidth(s3, 0, 0);
                g.translate(-5, -2 + trackMenuRow * j2);
                g.translate(5, 2 - trackMenuRow * j2);
                g.translate(-(120 - BitmapFont.textWidth(s3, 0, 0) / 2), -(SpeedwayM.HSCREEN - 3 * j2));
                drawRightKey(g);
                drawLeftKey(g);
            }
        }
    }

    public final void drawRace(Graphics g) {
        // Maps the race situation to a scene state. The first match wins: countdown 1, or 6 with
        // all racers hidden once running; crashed 8; stuck 9; racing but not started 7; started
        // with passCount up to 4 gives 2; active 5; finished or passCount above 4 gives 3.
        if (gameState == 1) {
            if (intro) {
                if (!raceRunning) {
                    scene.setGameState(1, paused);
                } else {
                    scene.setGameState(6, paused);
                    for (int i = 0; i < racerCount; i++) {
                        racers[i].visible = false;
                    }
                }
            } else if (racers[playerIndex].crashed) {
                scene.setGameState(8, paused);
            } else if (racers[playerIndex].stuck) {
                scene.setGameState(9, paused);
            } else if (racing && !racers[playerIndex].hasFired) {
                scene.setGameState(7, paused);
            } else if (racing && racers[playerIndex].hasFired && racers[playerIndex].passCount <= 4) {
                scene.setGameState(2, paused);
            } else if (racers[playerIndex].active) {
                scene.setGameState(5, paused);
            } else if (finished || racers[playerIndex].passCount > 4) {
                scene.setGameState(3, paused);
            }
            // Car positions are passed with a fixed offset of 10,13. Visibility is sent to the
            // scene before rendering and copied back afterwards, because the scene may change it.
            for (int j = 0; j < racerCount; j++) {
                scene.placeCar(j, racers[j].angle, 10 + racers[j].posX, 13 + racers[j].posY, paused, racers[j].hasFired, racers[j].targetAngle, racers[j].pull);
                scene.model.cars[j].visible = racers[j].visible;
                if (j == playerIndex) {
                    scene.model.player.visible = racers[j].visible;
                }
            }
        }
        scene.render(g);
        for (int k = 0; k < racerCount; k++) {
            racers[k].visible = scene.model.cars[k].visible;
            if (k == playerIndex) {
                racers[k].visible = scene.model.player.visible;
            }
        }

        g.setColor(255, 255, 255);
        g.setClip(0, 0, 176, 208);
        g.setColor(16776960);
        if (intro && raceRunning) {
            int l;
            int l1;
            // Countdown glyph: l = elapsedSeconds / 10 and glyph 2 - l while l is below 3, else
            // glyph 0. For example, elapsedSeconds 15 gives glyph 1. Nothing is drawn while
            // elapsedSeconds is 3 or less.
            if ((l = (int) (elapsedSeconds / 10L)) < 3) {
                l1 = 2 - l;
            } else {
                l1 = 0;
            }
            int i4 = digitOffsets[l1 + 1] - digitOffsets[l1];
            int i6 = digitOffsets[l1];
            int k7 = (SpeedwayM.WSCREEN - i4) / 2;
            if (elapsedSeconds > 3L) {
                g.setClip(k7, countdownY + barOffset, i4, digitsImage.getHeight());
                g.drawImage(digitsImage, k7 - i6, countdownY + barOffset, 0);
            }
        }
        if (racing && !racers[playerIndex].hasFired) {
            BitmapFont.drawText("START", (SpeedwayM.WSCREEN - BitmapFont.textWidth("START", 0, 0)) / 2, countdownY + barOffset, 0, 0, g);
        }
        byte byte0 = racers[playerIndex].mode;
        // usImage holds three frames stacked vertically. The clip always shows the top frame's
        // area, and drawing the image frameH or 2 * frameH higher overlays frame 2 while boosting
        // and frame 3 while dodging or slowed. Anchor 20 is TOP | LEFT.
        int frameH = usImage.getHeight() / 3;
        int frameH2 = flagsImage.getHeight() >> 2;
        int frameW = usImage.getWidth();
        int frameW2 = flagsImage.getWidth();
        g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
        g.drawImage(barImage, 0, barOffset, 0);
        // The icon row is drawn 3 pixels lower, and the translation is undone once the flag is
        // drawn.
        g.translate(0, 3);
        g.setClip(usXLeft, usY + barOffset, frameW, frameH);
        g.drawImage(usImage, usXLeft, usY + barOffset, 20);
        if (racers[playerIndex].boosting) {
            g.drawImage(usImage, usXLeft, usY - frameH + barOffset, 20);
        }
        if (racers[playerIndex].dodging || racers[playerIndex].slowed) {
            g.drawImage(usImage, usXLeft, usY - frameH * 2 + barOffset, 20);
        }
        g.setClip(flagX, flagY + barOffset, frameW2, frameH2);
        // flagsImage has four rows, and the racer's mode selects the one shown.
        g.drawImage(flagsImage, flagX, flagY - byte0 * frameH2 + barOffset, 0);
        g.translate(0, -3);

        // Each paint counts the cooldown down by one, and the icons blink at y 149 on odd values.
        if (racers[playerIndex].cooldown > 0) {
            racers[playerIndex].cooldown--;
            if ((racers[playerIndex].cooldown & 1) != 0) {
                g.setClip(0, barOffset + 149, SpeedwayM.WSCREEN, frameH);
                g.drawImage(usImage, 120 - (usImage.getWidth() >> 1), barOffset + 149, 20);
                if (racers[playerIndex].boosting) {
                    g.drawImage(usImage, 120 - (usImage.getWidth() >> 1), 149 - frameH + barOffset, 20);
                }
                if (racers[playerIndex].dodging || racers[playerIndex].slowed) {
                    g.drawImage(usImage, 120 - (usImage.getWidth() >> 1), 149 - frameH * 2 + barOffset, 20);
                }
            }
        }

        // The lap glyph is passCount - 1 clamped to 0..3, followed by "/4". For example, passCount
        // 0 gives glyph 0 and 6 gives glyph 3.
        int i5 = racers[playerIndex].passCount - 1;
        if (i5 > 3) {
            i5 = 3;
        }
        if (i5 < 0) {
            i5 = 0;
        }
        int lapWidth = digitOffsets[i5 + 1] - digitOffsets[i5];
        int lapOffset = digitOffsets[i5];
        g.setClip(barX, counterY + barOffset, lapWidth, digitsImage.getHeight());
        g.drawImage(digitsImage, barX - lapOffset, counterY + barOffset, 0);
        BitmapFont.drawText("/4", barX + lapWidth, counterY + 2 + barOffset, 0, 0, g);
        // The place is recomputed only when the player's passed flag is set: start from
        // racerCount, subtract one per other racer with fewer passes, then one more for a
        // zero-based index. For example, 4 racers with the player ahead of two gives 1.
        if (racers[playerIndex].passed) {
            placeIndex = racerCount;
            for (int j10 = 0; j10 < racerCount; j10++) {
                if (j10 != playerIndex && racers[j10].passCount < racers[playerIndex].passCount) {
                    placeIndex--;
                }
            }
            placeIndex--;
            racers[playerIndex].passed = false;
        }
        if (placeIndex > 3) {
            placeIndex = 3;
        }
        if (placeIndex < 0) {
            placeIndex = 0;
        }
        int placeWidth = digitOffsets[placeIndex + 1] - digitOffsets[placeIndex];
        int placeOffset = digitOffsets[placeIndex];
        g.setClip(placeX, counterY + barOffset, placeWidth, digitsImage.getHeight());
        g.drawImage(digitsImage, placeX - placeOffset, counterY + barOffset, 0);
        BitmapFont.drawText(new StringBuffer().append("/").append(Integer.toString(racerCount)).toString(), placeX + placeWidth, counterY + 2 + barOffset, 0, 0, g);
        if (finished && !paused) {
            drawResults(g);
        } else {
            g.translate(0, 4);
            if (!racers[playerIndex].idle) {
                // The running clock shows (frame - 4) / 10 ":" (frame - 4) % 10. Once the player
                // is idle, the finish tick is shown instead at the last computed x.
                String s1 = "" + (racers[playerIndex].frame - 4) / 10 + ":" + (racers[playerIndex].frame - 4) % 10;
                nameX = (SpeedwayM.WSCREEN - BitmapFont.textWidth(s1, 0, 0)) / 2;
                BitmapFont.drawText(s1, nameX, timerY + barOffset, 0, 0, g);
            } else {
                BitmapFont.drawText("" + (racers[playerIndex].tick - 4) / 10 + ":" + (racers[playerIndex].tick - 4) % 10, nameX, timerY, 0, 0, g);
            }
            g.translate(0, -4);
        }
        // Before the start, the second prompt line blinks on a 5-paint rhythm.
        if (!raceStarted && !paused) {
            BitmapFont.drawFrames(80, 0, 120 - BitmapFont.framesWidth(80, 0) / 2, 149 - 0 * BitmapFont.heights[0] + barOffset, g, -1);
            licznikOdliczania++;
            if (licznikOdliczania >= 5) {
                licznikOdliczania = 0;
                migaj = !migaj;
            }
            if (migaj) {
                BitmapFont.drawFrames(80, 1, 120 - BitmapFont.framesWidth(80, 1) / 2, 149 + BitmapFont.heights[0] + barOffset, g, -1);
            }
        }
        if (paused) {
            licznikOdliczania++;
            if (licznikOdliczania >= 5) {
                licznikOdliczania = 0;
                migaj = !migaj;
            }
            if (gameState == 1 && migaj) {
                BitmapFont.drawFrames(26, 0, 120 - BitmapFont.framesWidth(26, 0) / 2, 149 + barOffset, g, -1);
            }
        }
        if (gameState == 1) {
            drawHint(g);
        }
    }

    public final void drawLeftKey(Graphics g) {
        BitmapFont.drawFrames(9, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
    }

    public final void drawRightKey(Graphics g) {
        BitmapFont.drawFrames(97, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(97, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
    }

    private void drawRightSoftKey(Graphics g) {
        BitmapFont.drawFrames(54, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(54, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
    }

    private void drawBottomMenu(Graphics g) {
        BitmapFont.drawFrames(98, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(98, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
    }

    private void drawHint(Graphics g) {
        BitmapFont.drawFrames(96, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
    }

    /**
     * Called every pass while intro is true. It checks for a false start, advances musicPhase and
     * ends the countdown. Each call first adds the previous frameMillis to elapsedMillis, then
     * measures frameMillis as the time since startMillis.
     */
    private void updateRace() {
        if (raceRunning) {
            elapsedMillis += frameMillis;
            elapsedSeconds = (int) (10L * elapsedMillis / 60000L);
            System.out.println(new StringBuffer().append("czas=").append(elapsedSeconds).toString());
        }
        frameMillis = System.currentTimeMillis() - startMillis;
        // The player's slot is the first racer with isPlayer set. In a tournament it is overridden
        // by the slot whose round item is 23, and outside one allReady is forced true.
        for (int j = 0; j < racerCount; j++) {
            if (racers[j].isPlayer) {
                playerIndex = (byte) j;
                break;
            }
        }
        racers[playerIndex].scrollWorld();
        if (tournament) {
            for (int i = 0; i < 4; i++) {
                if (KeyCodes.getItem(KeyCodes.currentRound, i) == 23) {
                    playerIndex = (byte) i;
                }
            }
        } else {
            allReady = true;
        }
        focusRacer = playerIndex;
        // The first call after the start key resets the clock, so elapsedSeconds counts from the
        // moment the race starts.
        if (!raceRunning && raceStarted) {
            raceRunning = true;
            elapsedSeconds = 0L;
            elapsedMillis = 0L;
            frameMillis = 0L;
            startMillis = System.currentTimeMillis();
        }
        if (raceStarted) {
            // The phases advance one at a time, and phases 2 and 3 only while the canvas is shown
            // and not paused.
            if (elapsedSeconds > 10L && musicPhase == 0) {
                musicPhase = 1;
            } else if (elapsedSeconds > 20L && musicPhase == 1) {
                if (isShown() && !paused) {
                    musicPhase = 2;
                }
            } else if (elapsedSeconds > 30L && musicPhase == 2 && isShown() && !paused) {
                musicPhase = 3;
            }
            // Starting before the countdown ends, while elapsedSeconds is 30 or less, disqualifies
            // the player. Solo races end immediately. A tournament assigns random places and marks
            // all 4 racers as finished.
            if (allReady && elapsedSeconds <= 30L) {
                if (tournament) {
                    if (racers[playerIndex].hasFired) {
                        assignPositions(playerIndex, KeyCodes.currentRound);
                        finishedRacers = 4;
                        racers[playerIndex].active = true;
                    }
                } else if (racers[playerIndex].hasFired) {
                    racers[playerIndex].active = true;
                    racers[playerIndex].place = racerCount;
                    racing = false;
                    intro = false;
                    finishedRacers = (byte) racerCount;
                }
            } else {
                // Once elapsedSeconds passes 30, or when allReady is false, the countdown ends and
                // racing begins.
                intro = false;
                racing = true;
            }
        }
        scene.setPlayer(playerIndex);
    }

    /**
     * Every results paint resets lastAction to 0, so only a key pressed after this frame can
     * satisfy the lastAction > 0 check that saves the run.
     */
    private void drawResults(Graphics g) {
        keyUp = true;
        Launcher.ended = true;
        lastAction = 0;
        // A player marked active sees messages 68 and 69, and one with the finished flag sees 68
        // only. Everyone else sees place and time.
        if (racers[playerIndex].active) {
            g.setClip(0, 20, SpeedwayM.WSCREEN, 80);
            BitmapFont.drawFrames(68, 0, 120 - BitmapFont.framesWidth(68, 0) / 2, 149, g, -1);
            BitmapFont.drawFrames(69, 0, 120 - BitmapFont.framesWidth(69, 0) / 2, 149 + BitmapFont.heights[0], g, -1);
            return;
        }
        if (racers[playerIndex].finished) {
            g.setClip(0, 20, SpeedwayM.WSCREEN, 80);
            BitmapFont.drawFrames(68, 0, 120 - BitmapFont.framesWidth(68, 0) / 2, 149, g, -1);
            return;
        }
        g.setClip(0, 20, SpeedwayM.WSCREEN, 80);
        // The time text is (tick - 4) / 10 "." (tick - 4) % 10 " S"; for example, tick 304 gives
        // 30.0 S.
        String s1 = new StringBuffer().append(BitmapFont.strings[70][0]).append(" ").append((racers[playerIndex].tick - 4) / 10).append(".").append((racers[playerIndex].tick - 4) % 10).append(" S").toString();
        int k = racerCount;
        // The place starts at racerCount and drops by one for each other racer with a larger tick.
        // For example, ticks 300 for the player and 280, 320, 350 for the others give 4 - 2 = 2,
        // shown as "2/4".
        for (int j = 0; j < racerCount; j++) {
            if (j != playerIndex && racers[j].tick > racers[playerIndex].tick) {
                k--;
            }
        }
        String s2 = new StringBuffer().append(BitmapFont.strings[108][0]).append(":  ").append(Integer.toString(k)).append("/").append(Integer.toString(racerCount)).toString();
        // Under Launcher.timeLimit, the two lines of frames 71 are added below the time.
        if (racers[playerIndex].tick < Launcher.timeLimit) {
            int j4 = (149 - (BitmapFont.heights[0] << 1)) + barOffset / 2;
            BitmapFont.drawFrames(68, 0, 120 - BitmapFont.framesWidth(68, 0) / 2, j4, g, -1);
            BitmapFont.drawText(s2, 120 - BitmapFont.textWidth(s2, 0, 0) / 2, j4 + BitmapFont.heights[0], 0, 0, g);
            BitmapFont.drawText(s1, 120 - BitmapFont.textWidth(s1, 0, 0) / 2, j4 + 2 * BitmapFont.heights[0], 0, 0, g);
            BitmapFont.drawFrames(71, 0, 120 - BitmapFont.framesWidth(71, 0) / 2, j4 + 4 * BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(71, 1, 120 - BitmapFont.framesWidth(71, 1) / 2, j4 + 5 * BitmapFont.heights[0], g, -1);
            return;
        }
        int k4 = (149 - (BitmapFont.heights[0] << 1)) + barOffset / 2;
        BitmapFont.drawFrames(68, 0, 120 - BitmapFont.framesWidth(68, 0) / 2, k4, g, -1);
        BitmapFont.drawText(s2, 120 - BitmapFont.textWidth(s2, 0, 0) / 2, k4 + BitmapFont.heights[0], 0, 0, g);
        BitmapFont.drawText(s1, 120 - BitmapFont.textWidth(s1, 0, 0) / 2, k4 + 2 * BitmapFont.heights[0], 0, 0, g);
    }

    /**
     * Raw key codes are mapped first: digits 2, 8, 4, 6 and 5 (codes 50, 56, 52, 54, 53) and the
     * matching negative codes. The standard game actions UP, LEFT, RIGHT, DOWN and FIRE then
     * override them. So 302 is up, 303 down, 300 left, 301 right and 306 fire either way. Other
     * keys keep getGameAction's own value.
     */
    public final int mapKeyCode(int i) {
        int j = getGameAction(i);
        switch (i) {
            case -1:
            case 50:
                j = 302;
                break;
            case -2:
            case 56:
                j = 303;
                break;
            case -3:
            case 52:
                j = 300;
                break;
            case -4:
            case 54:
                j = 301;
                break;
            case -6:
            case -5:
            case 53:
                j = 306;
                break;
            case -7:
                j = 305;
                break;
        }
        switch (getGameAction(i)) {
            case 1:
                j = 302;
                break;
            case 2:
                j = 300;
                break;
            case 5:
                j = 301;
                break;
            case 6:
                j = 303;
                break;
            case 8:
                j = 306;
                break;
        }
        return j;
    }

    public final synchronized void keyPressed(int i) {
        // Keys '*' (42), '#' (35) and '1' (49) are ignored completely.
        if (i == 42 || i == 35 || i == 49) {
            return;
        }
        // Key '3' also steps the scene by one frame, then maps like any other key.
        if (i == 51) {
            scene.advanceFrame();
        }
        lastAction = mapKeyCode(i);
        keyDown = true;
        // Only the name editor uses the raw code. Any other state clears the multi-tap memory, so
        // a later return to editing starts a new letter.
        if (gameState == 7) {
            pendingKey = i;
        } else {
            pendingKey = -100;
            lastChar = 0;
        }
        keyUp = false;
        Launcher.ended = false;
        // On the loading screen only exit (305) or resume (304 or 306) count. Every other press
        // is dropped.
        if (gameState == 100) {
            if (lastAction == 305) {
                dzialaj = false;
            } else if (lastAction == 304 || lastAction == 306) {
                czyPrzerwac = false;
            }
            keyDown = false;
            lastAction = -1;
            return;
        }
        // During the intro, a key sets licznik1 to 40 and its action is discarded.
        if (gameState == 101) {
            keyDown = false;
            lastAction = -1;
            licznik1 = 40;
        }
    }

    /**
     * The first key press after the screen is shown starts music, the race track in state 1 or the
     * menu track elsewhere. musicStarted stops a restart on every key.
     */
    public final void handleInput() {
        if (lastAction > 0 && !musicStarted) {
            if (gameState != 1) {
                startMusicIfEnabled(false);
            } else {
                playTrack(0);
            }
            musicStarted = true;
        }
        // Answers the prompt set up by loadStep step 22. Any other key is dropped.
        if (gameState == 90) {
            switch (lastAction) {
                case 305:
                    gameState = 0;
                    break;
                case 306:
                    GameState.soundToggle.index = 1;
                    GameState.musicToggle.index = 1;
                    startMusicIfEnabled(true);
                    gameState = 0;
                    break;
                default:
                    break;
            }
            lastAction = -1;
        }
        if (gameState == 0) {
            return;
        }
        if (gameState == 19) {
            return;
        }
        if (gameState == 1) {
            switch (lastAction) {
                case 304:
                case 306:
                    // After a solo race has finished, confirm goes to the main menu. Before the
                    // start, the same key starts the race, once.
                    if (finished && !tournament) {
                        savedState = gameState;
                        gameState = 0;
                        GameState.currentMenu = menuManager.mainMenu;
                        menuManager.openMenu(true);
                        startMusicIfEnabled(true);
                        System.out.println("str2");
                        serviceRepaints();
                        gameState = 0;
                    }
                    if (paused || raceStarted) {
                        break;
                    }
                    raceStarted = true;
                    lastAction = -1;
                    break;
                case 305:
                    // After a solo race has finished, exit goes to the main menu. During a race it
                    // pauses into state 19; the resume item is offered and preselected only while
                    // racers are still running, otherwise entry 1 is preselected.
                    if (finished && !tournament) {
                        savedState = gameState;
                        gameState = 0;
                        GameState.currentMenu = menuManager.mainMenu;
                        menuManager.openMenu(true);
                        startMusicIfEnabled(true);
                        System.out.println("str1");
                        serviceRepaints();
                        gameState = 0;
                        lastAction = -1;
                        if (paused) {
                            lastAction = -1;
                            break;
                        }
                        if (!raceStarted) {
                            raceStarted = true;
                            lastAction = -1;
                        }
                        break;
                    }
                    if (!finished) {
                        paused = true;
                        savedState = gameState;
                        gameState = 19;
                        GameState.currentMenu = GameState.pauseMenu;
                        if (finishedRacers < racerCount) {
                            GameState.itemResume.visible = true;
                            GameState.currentMenu.selected = 0;
                        } else {
                            GameState.currentMenu.selected = 1;
                        }
                        menuManager.openMenu(true);
                        serviceRepaints();
                        lastAction = -1;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Any confirm or exit on these online message screens returns to the online menu.
        if (gameState == 17 || gameState == 18) {
            switch (lastAction) {
                case 304:
                case 305:
                case 306:
                    gameState = 0;
                    GameState.itemResume.visible = false;
                    GameState.currentMenu = GameState.onlineMenu;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    lastAction = -1;
                    break;
                default:
                    break;
            }
            return;
        }
        // While a request is pending, only exit leaves, back to the online menu.
        if (gameState == 8) {
            switch (lastAction) {
                case 305:
                    gameState = 0;
                    GameState.itemResume.visible = false;
                    GameState.currentMenu = GameState.onlineMenu;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    lastAction = -1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 2) {
            switch (lastAction) {
                case 304:
                case 306:
                    gameState = 10;
                    // Rounds below 25 check whether the player drives in this round. If not, the
                    // round is simulated at once through startRound and the round screen stays.
                    if (KeyCodes.currentRound < 25) {
                        allReady = false;
                        for (int i = 0; i < 4; i++) {
                            if (KeyCodes.getItem(KeyCodes.currentRound, i) == 23) {
                                allReady = true;
                            }
                        }
                        if (!allReady) {
                            startRound();
                            gameState = 2;
                        }
                    }
                    break;
                // Exit keeps the tournament, leaving it resumable from the main menu.
                case 305:
                    savedState = gameState;
                    gameState = 0;
                    GameState.itemResume.visible = true;
                    GameState.currentMenu = menuManager.mainMenu;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    break;
                default:
                    break;
            }
            // Input is cleared after every pass on the round page, whatever key was pressed.
            keyUp = true;
            Launcher.ended = true;
            lastAction = 0;
            return;
        }
        if (gameState == 3) {
            return;
        }
        if (gameState == 7) {
            lastAction = 0;
            return;
        }
        if (gameState == 9) {
            switch (lastAction) {
                // Up from row 0 goes to row 3 of the previous page when pageOffset is at least 4;
                // otherwise it stays on row 0.
                case 302:
                    if (--cursorRow < 0) {
                        if (pageOffset >= 4) {
                            pageOffset -= 4;
                            cursorRow = 3;
                            break;
                        }
                        cursorRow = 0;
                    }
                    break;
                // Down past row 3 moves to row 0 of the next page only while pageOffset is below 4
                // and more than four entries remain. For example, with recordCount 6, pageOffset 0
                // moves to 4. A move onto a row without a name is undone.
                case 303:
                    if (++cursorRow > 3) {
                        if (pageOffset < 4 && pageOffset < recordCount - 4) {
                            pageOffset += 4;
                            cursorRow = 0;
                        } else {
                            cursorRow--;
                        }
                    }
                    if (recordNames[pageOffset + cursorRow] == null) {
                        cursorRow--;
                    }
                    break;
                case 304:
                case 306:
                    // Picks the highlighted entry as the only opponent and marks its row. State 8
                    // then downloads it (subState 15) and starts a two-racer race.
                    slotCount = 1;
                    recordFlags[pageOffset + cursorRow] = true;
                    ghostIds[0] = recordIds[pageOffset + cursorRow];
                    gameState = 8;
                    subState = 15;
                    break;
                case 305:
                    savedState = gameState;
                    gameState = 0;
                    GameState.itemResume.visible = true;
                    GameState.currentMenu = GameState.onlineMenu;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    break;
                default:
                    break;
            }
            lastAction = 0;
            return;
        }
        if (gameState == 10) {
            // Confirm starts the next round only in a tournament. Exit goes to the main menu with
            // resume available.
            switch (lastAction) {
                case 304:
                case 306:
                    if (tournament) {
                        startRound();
                    }
                    break;
                case 305:
                    if (KeyCodes.showingFinal) {
                        startRound();
                    }
                    savedState = gameState;
                    gameState = 0;
                    GameState.itemResume.visible = true;
                    GameState.currentMenu = menuManager.mainMenu;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    break;
                default:
                    break;
            }
            lastAction = -1;
            return;
        }
        if (gameState == 12) {
            switch (lastAction) {
                case 303:
                    // Restart rebuilds an opponent race from the runs already held in recordData,
                    // with slotCount + 1 racers, and stops the menu music.
                    if (allowRestart) {
                        racerCount = (short) (slotCount + 1);
                        setupGhostRace(slotCount + 1);
                        stopMusic();
                        System.out.println("zatrzymanie 1");
                        gameState = 1;
                    }
                    break;
                case 304:
                case 306:
                    // Confirm requests a new ranking. slotCount is set to 0 or 23 depending on
                    // allowRestart.
                    if (allowRestart) {
                        slotCount = 0;
                    } else {
                        slotCount = 23;
                    }
                    gameState = 8;
                    subState = 14;
                    break;
                case 305:
                    gameState = 0;
                    menuManager.openMenu(true);
                    serviceRepaints();
                    break;
                default:
                    break;
            }
            lastAction = -1;
            return;
        }
        if (gameState == 13) {
            switch (lastAction) {
                case 304:
                case 306:
                    // Confirm shows the next page and closes once pageSelected exceeds lines /
                    // (rowsPerPage - 2), using integer division. For example, 25 lines at 10 per
                    // page give pages 0, 1 and 2, and the fourth confirm closes.
                    pageSelected++;
                    if (pageSelected <= BitmapFont.frames[74].length / (rowsPerPage - 2)) {
                        lastAction = -1;
                        break;
                    }
                    // fall through

                case 305:
                    pageSelected = 0;
                    gameState = 0;
                    menuManager.openMenu(false);
                    serviceRepaints();
                    lastAction = -1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 14) {
            switch (lastAction) {
                case 306:
                case -6:
                    pageSelected++;
                    // This screen also takes raw code -6 and closes once pageSelected reaches
                    // lines / (rowsPerPage - 2). For example, 30 lines at 10 per page show pages 0
                    // to 2.
                    if (pageSelected < BitmapFont.frames[75].length / (rowsPerPage - 2)) {
                        lastAction = -1;
                        break;
                    }
                    // fall through

                case 305:
                    pageSelected = 0;
                    gameState = 0;
                    menuManager.openMenu(false);
                    serviceRepaints();
                    lastAction = -1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 15) {
            switch (lastAction) {
                case 304:
                case 305:
                case 306:
                    pageSelected = 0;
                    gameState = 0;
                    menuManager.openMenu(false);
                    serviceRepaints();
                    lastAction = -1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 16) {
            switch (lastAction) {
                case 300:
                    // Left and right cycle the track through 0..8 with wrap-around and set it as
                    // the current level at once.
                    if (trackMenuRow == 0) {
                        if (--selectedTrack < 0) {
                            selectedTrack = 8;
                        }
                        Launcher.setLevel(selectedTrack);
                    }
                    break;
                case 304:
                case 306:
                    // On row 1, confirm leaves. On row 0 it falls through and acts like right.
                    if (trackMenuRow == 1) {
                        selectedTrack = 0;
                        gameState = 0;
                        menuManager.openMenu(false);
                        serviceRepaints();
                        break;
                    }
                    // fall through

                case 301:
                    if (trackMenuRow == 0) {
                        if (++selectedTrack >= 9) {
                            selectedTrack = 0;
                        }
                        Launcher.setLevel(selectedTrack);
                    }
                    break;
                case 302:
                case 303:
                    // Up and down both set the row to 0.
                    trackMenuRow = 0;
                    break;
                case 305:
                    selectedTrack = 0;
                    gameState = 0;
                    menuManager.openMenu(false);
                    serviceRepaints();
                    break;
                default:
                    break;
            }
            lastAction = -1;
        }
    }

    /**
     * Steps through the tournament screens: 3 goes to 5 once its scrolling has ended; 5 goes to 6,
     * or ends the tournament and returns to the menu when KeyCodes.nextLevel reports true; 6 goes
     * to 10. Exit goes to the main menu with resume available.
     */
    public final void updateMenu() {
        if (lastAction > 0 && !musicStarted) {
            startMusicIfEnabled(false);
            musicStarted = true;
        }
        if (lastAction == 306 || lastAction == 304) {
            if (gameState == 3) {
                if (!KeyCodes.advanceScroll()) {
                    gameState = 5;
                }
            } else if (gameState == 5) {
                if (!KeyCodes.scrollStep()) {
                    if (KeyCodes.nextLevel()) {
                        gameState = 0;
                        menuManager.openMenu(true);
                        serviceRepaints();
                        tournament = false;
                        ready = false;
                    } else {
                        gameState = 6;
                    }
                }
            } else if (gameState == 6) {
                gameState = 10;
            }
            lastAction = 0;
        } else if (lastAction == 305) {
            savedState = gameState;
            GameState.itemResume.visible = true;
            // The selection of the menu being left is reset before switching to the main menu.
            GameState.currentMenu.selected = 0;
            GameState.currentMenu = menuManager.mainMenu;
            menuManager.openMenu(true);
            serviceRepaints();
            gameState = 0;
            lastAction = -1;
        }
        Launcher.ended = true;
        keyUp = true;
    }

    public final synchronized void keyReleased(int i) {
        keyUp = true;
    }

    /**
     * Slots 1 to i - 1 are built from the downloaded runs recordData[0..i - 2], and the remaining
     * slots up to 3 use the other constructor. For example, i = 2 gives one downloaded opponent in
     * slot 1 and slots 2 and 3 of the other kind. racerCount must already equal i, because
     * resetState uses it.
     */
    public final void setupGhostRace(int i) {
        scene.remapPending = true;
        clearThreads();
        resetState();
        for (int j = 1; j < 4; j++) {
            if (j < i) {
                racers[j] = new Launcher((byte) j, false, this, false, (byte) -1, recordData[j - 1]);
            } else {
                racers[j] = new Launcher((byte) j, false, this, true, (byte) -1);
            }
        }
        ready = true;
    }

    /**
     * Drops all four racers before rebuilding, so no racer from the previous race survives. Riders
     * option 4 selects the other constructor flag for the opponents.
     */
    public final void resetRace() {
        clearThreads();
        for (int i = 0; i < 4; i++) {
            racers[i] = null;
        }
        System.gc();
        resetState();
        for (int j = 1; j < racerCount; j++) {
            if (GameState.ridersOption.index == 4) {
                racers[j] = new Launcher((byte) j, false, this, false, (byte) -1);
            } else {
                racers[j] = new Launcher((byte) j, false, this, true, (byte) -1);
            }
        }
        ready = true;
    }

    public final void clearReady() {
        ready = false;
    }

    /**
     * Starts a new tournament at the first screen, state 6. The player's racer is rebuilt through
     * resetState.
     */
    public final void startTournament() {
        clearThreads();
        KeyCodes.showNames = false;
        KeyCodes.startLevel(-1);
        tournament = true;
        resetState();
        gameState = 6;
    }

    /**
     * Copies each racer's place into the current round's tags. Moves to state 3 when
     * KeyCodes.advanceRound reports true and to the round page (state 2) otherwise. Leaves
     * allReady false for the next round's check.
     */
    public final void recordRound() {
        keyUp = true;
        Launcher.ended = true;
        lastAction = 0;
        allReady = false;
        short round = KeyCodes.currentRound;
        for (int i = 0; i < 4; i++) {
            KeyCodes.setTag(round, i, (byte) racers[i].place);
        }
        if (KeyCodes.advanceRound()) {
            gameState = 3;
        } else {
            gameState = 2;
        }
        ready = true;
    }

    /**
     * Outside the final, builds a four-racer round: the slot whose item is 23 becomes the player
     * and the others are built from their item values. With no player slot, the round is decided
     * at once by assignPositions and recorded. In the final it only sets state 3.
     */
    public final void startRound() {
        if (!KeyCodes.showingFinal) {
            if (GameState.musicToggle.index == 1) {
                System.out.println("gramy czy nie gramy??");
                playMusic(0);
            }
            gameState = 1;
            racerCount = 4;
            resetState();
            short round = KeyCodes.currentRound;
            for (int i = 0; i < 4; i++) {
                byte driver = KeyCodes.getItem(round, i);
                if (driver != 23) {
                    racers[i] = new Launcher((byte) i, false, this, true, driver);
                } else {
                    racers[i] = new Launcher((byte) i, true, this, false, driver);
                    allReady = true;
                }
            }
            if (!allReady) {
                assignPositions(-1, round);
                recordRound();
            }
            ready = true;
            return;
        }
        gameState = 3;
    }

    /**
     * Each slot scores the absolute random value modulo 1000, minus 40 times its item. Slot 23 is
     * forced to -4500, so the player always comes last. Places are handed out from the highest
     * score down, each used score set to -5000. For example, items 1, 5, 23, 2 with random 500,
     * 300, 800, 700 give 460, 100, -4500, 620, so slot 3 is first and slot 2 last.
     */
    public final void assignPositions(int i, short round) {
        int[] places = new int[4];
        long[] scores = new long[4];
        for (int j = 0; j < 4; j++) {
            byte driver = KeyCodes.getItem(round, j);
            int k;
            if ((k = random.nextInt()) < 0) {
                k = -k;
            }
            scores[j] = k % 1000;
            scores[j] -= driver * 40;
            if (driver == 23) {
                scores[j] = -4500L;
            }
        }
        int l = 0;
        for (int i1 = 0; i1 < 4; i1++) {
            for (int j1 = 0; j1 < 4; j1++) {
                if (scores[j1] > scores[l]) {
                    l = j1;
                }
            }
            places[l] = i1;
            scores[l] = -5000L;
        }
        for (int k1 = 0; k1 < 4; k1++) {
            racers[k1].idle = true;
            racers[k1].place = (short) (places[k1] + 1);
        }
    }

    /**
     * Creates a fresh player racer and rebuilds the scene. racerCount must be set before this call.
     */
    public final void resetState() {
        // Clears all race flags and counters, so the race begins in the countdown (intro true,
        // raceStarted false).
        frameDelay = 20;
        musicPhase = 0;
        targetTime = 4;
        raceRunning = false;
        intro = true;
        raceStarted = false;
        finishedRacers = 0;
        finished = false;
        racers[0] = null;
        racers[0] = new Launcher((byte) (racerCount == 1 ? 1 : 0), true, this, false, (byte) 23);
        playerIndex = 0;
        paused = false;
        racing = false;
        scene.initBoard(racerCount, playerIndex, Launcher.power);
    }

    public final void editName() {
        // After one second without a key, a letter under the cursor is committed and the cursor
        // moves on. This timed advance stops at slot 7.
        if (System.currentTimeMillis() - lastKeyTime > 1000L && lastChar != -100 && nameChars[nameCursor] != _cc
                && nameCursor < nameChars.length - 2) {
            lastChar = -100;
            nameCursor++;
        }
        if (keyDown) {
            // Raw codes -6, -1 and -2 end editing. An all-blank name is replaced by the default
            // and the slots are rebuilt from it. The rest of this call still runs.
            if (pendingKey == -6 || pendingKey == -1 || pendingKey == -2) {
                pendingKey = -100;
                if (playerName.trim().length() == 0) {
                    playerName = BitmapFont.strings[90][0];
                    nameChars = new Character[9];
                    for (int i = 0; i < 9; i++) {
                        if (i < playerName.length()) {
                            nameChars[i] = new Character(playerName.charAt(i));
                        } else {
                            nameChars[i] = new Character('_');
                        }
                    }
                    nameCursor = playerName.length() - 1;
                    nameBuffer = new char[nameChars.length];
                }
                gameState = 0;
                menuManager.openMenu(true);
                serviceRepaints();
            }
            // Codes -7 and -3 delete. On a letter, the cursor steps forward and back again, so
            // that letter is blanked. On a blank, the cursor moves back one and that slot is
            // blanked.
            if (pendingKey != -7 && pendingKey != -3) {
                if (pendingKey != -100) {
                    lastKeyTime = System.currentTimeMillis();
                    // Repeating the same key before the timeout cycles its letters: key 2 pressed
                    // three times gives A, B, C and then wraps to A. Key 0's group holds only '_'
                    // and does not cycle.
                    if (lastChar == pendingKey && keys[keyRow].charAt(keyCol) != '_') {
                        keyCol++;
                        if (keyCol == keys[keyRow].length()) {
                            keyCol = 0;
                        }
                        if (keys[keyRow].charAt(keyCol) == '_') {
                            nameChars[nameCursor] = _cc;
                        } else {
                            nameChars[nameCursor] = new Character(keys[keyRow].charAt(keyCol));
                        }
                    } else {
                        // A different key first moves to the next slot if the current one holds a
                        // letter, up to slot 8.
                        if (nameChars[nameCursor].charValue() != ' ' && nameChars[nameCursor].charValue() != '_'
                                && nameCursor < nameChars.length - 1) {
                            nameCursor++;
                        }
                        // An unmapped key runs past keyID, sets keyRow to -100 and clears lastChar,
                        // so the next digit starts a new letter. The following charAt then throws
                        // and is swallowed, so the name is unchanged.
                        try {
                            keyRow = 0;
                            while (keyID[keyRow] != pendingKey) {
                                keyRow++;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            keyRow = -100;
                            lastChar = -100;
                        }
                        keyCol = 0;
                        try {
                            // '_' stores the shared blank marker and moves on, which types a
                            // space.
                            if (keys[keyRow].charAt(keyCol) == '_') {
                                nameChars[nameCursor] = _cc;
                                if (nameCursor < nameChars.length - 1) {
                                    nameCursor++;
                                }
                            } else {
                                nameChars[nameCursor] = new Character(keys[keyRow].charAt(keyCol));
                            }
                            lastChar = pendingKey;
                        } catch (Exception e) {
                        }
                    }
                    pendingKey = -100;
                }
            } else {
                pendingKey = -100;
                lastChar = -7;
                if (nameChars[nameCursor] != _cc) {
                    nameCursor++;
                }
                if (nameCursor > 0) {
                    nameCursor--;
                }
                nameChars[nameCursor] = _cc;
            }
            keyDown = false;
        }
        // playerName is rebuilt on every call from slots 0..nameCursor, with '_' turned into
        // spaces. For example, A, B, _ with cursor 2 gives "AB ".
        nameBuffer = null;
        nameBuffer = new char[nameCursor + 1];
        for (int j = 0; j < nameCursor + 1; j++) {
            nameBuffer[j] = nameChars[j].charValue();
        }
        playerName = null;
        playerName = new String(nameBuffer);
        playerName = playerName.replace('_', ' ');
        pendingKey = -100;
    }

    /**
     * Releases the sprites, stops the music and saves settings and records.
     */
    public final void stopAll() {
        spriteImages = null;
        stopMusic();
        System.out.println("zatrzymanie 3");
        saveState();
        System.gc();
    }

    /**
     * Reads an archive of entries, each an int length followed by that many image bytes, and fills
     * consecutive slots of aimage. A length of zero or less leaves its slot null but still uses a
     * slot. The normal end is an EOF on the next length, which closes the stream. The return value
     * is the number of entries read. Any other exception ends reading without closing.
     */
    public static final int loadImages(SpeedwayM mid, String s, String s1, Image[] aimage) {
        InputStream inputstream = mid.getClass().getResourceAsStream(new StringBuffer().append(s).append(s1).toString());
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = 0;
        try {
            while (true) {
                int j;
                if ((j = datainputstream.readInt()) > 0) {
                    byte[] abyte0 = new byte[j];
                    for (int l = 0; l < j; l++) {
                        abyte0[l] = datainputstream.readByte();
                    }
                    aimage[i] = Image.createImage(abyte0, 0, abyte0.length);
                }
                i++;
            }
        } catch (EOFException eofexception) {
            try {
                datainputstream.close();
            } catch (Exception exception) {
            }
        } catch (Exception exception5) {
        }
        return i;
    }

    /**
     * Called from the request thread. The game loop picks the reply up by polling responseReady in
     * state 8.
     */
    public final synchronized void setPendingResponse(String s) {
        pendingResponse = new String(s);
        responseReady = true;
    }

    public final synchronized boolean parseInfo(String s) {
        if (!s.startsWith("INF|")) {
            return false;
        }
        // Starts just past the "INF|" prefix. The appended '|' guarantees the third field is
        // terminated.
        parsePos = 4;
        String s1 = new StringBuffer().append(s).append('|').toString();
        // The first two fields are skipped and the third becomes totalTime; for example,
        // "INF|a|b|1234" gives 1234. Fewer fields or a non-numeric third field throw out of this
        // method.
        readToken(s1, '|');
        readToken(s1, '|');
        String s2 = readToken(s1, '|');
        totalTime = Integer.parseInt(s2.trim());
        return true;
    }

    /**
     * Parses a ranking reply into the parallel arrays recordNames, recordTimes and recordIds.
     * After the header, each entry is "name#time#place$". Parsing stops when the text runs out,
     * and that returns true. Any other exception returns false, including too many entries for the
     * arrays or a malformed number.
     */
    public final synchronized boolean parseResults(String s) {
        if (!s.startsWith("GMRDATA-OK")) {
            return false;
        }
        // Skips the 10-character prefix and one separator, and the first '$' token skips the rest
        // of the header. recordCount is reset, so each reply replaces the previous list.
        parsePos = 11;
        try {
            String s1 = s.trim();
            readToken(s1, '$');
            recordCount = 0;
            while (true) {
                recordNames[recordCount] = readToken(s1, '#');
                String s3 = readToken(s1, '#').trim();
                // Only the first three characters of the time field count, stored as 900 minus
                // their value, the reverse of the upload's 900 - tick. For example, "550" gives
                // 350.
                recordTimes[recordCount] = 900 - Short.parseShort(s3.substring(0, 3));
                String s4 = readToken(s1, '$').trim();
                recordIds[recordCount] = Integer.parseInt(s4);
                recordCount++;
            }
        } catch (StringIndexOutOfBoundsException stringindexoutofboundsexception) {
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Appends characters from parsePos up to the delimiter and leaves parsePos just past it. For
     * example, "ab|cd|" from 0 gives "ab" and parsePos 3. A missing delimiter throws
     * StringIndexOutOfBoundsException, which the parsers use as their end-of-text signal.
     */
    public final synchronized String readToken(String s, char c) {
        String s1 = "";
        while (s.charAt(parsePos) != c) {
            s1 = new StringBuffer().append(s1).append(s.charAt(parsePos++)).toString();
        }
        parsePos++;
        return s1;
    }

    /**
     * Decodes an "INF|" reply of '|'-separated byte values into recordData[slotIndex], which
     * setupGhostRace later uses to build the opponent in slot slotIndex+1. It returns false only when
     * the prefix is missing. A non-numeric token throws NumberFormatException, which this method
     * does not catch.
     */
    public final synchronized boolean parseRecords(String s) {
        if (!s.startsWith("INF|")) {
            return false;
        }
        // Sized for the densest reply, where each value takes one digit plus '|'. For example,
        // "INF|1|2|" has length 8, giving room for 2 values.
        byte[] abyte0 = new byte[(s.length() - 4) / 2];
        parsePos = 4;
        int j = 0;
        try {
            while (true) {
                // Values are narrowed to byte, so 200 becomes -56. A final value without a
                // trailing '|' runs off the end and is dropped; for example, "INF|1|2" keeps only
                // 1.
                abyte0[j] = (byte) Integer.parseInt(readToken(s, '|').trim());
                j++;
            }
        } catch (StringIndexOutOfBoundsException stringindexoutofboundsexception) {
            byte[] abyte1 = new byte[j];
            for (int k = 0; k < j; k++) {
                abyte1[k] = abyte0[k];
            }
            recordData[slotIndex] = abyte1;
            return true;
        }
    }

    /**
     * Writes the layout that loadStep step 7 reads into record 1 of "Shadows": name, the seven
     * option ints, then each track's record length and bytes. Any exception, including a null
     * entry in recordBytes, skips the write entirely.
     */
    public final void saveState() {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        new DataOutputStream(bytearrayoutputstream);
        try {
            ByteArrayOutputStream bytearrayoutputstream2 = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream2 = new DataOutputStream(bytearrayoutputstream2);
            System.gc();
            dataoutputstream2.writeByte(playerName.length());
            for (int i = 0; i < playerName.length(); i++) {
                dataoutputstream2.writeChar(playerName.charAt(i));
            }
            dataoutputstream2.writeInt(GameState.musicToggle.index);
            dataoutputstream2.writeInt(GameState.soundToggle.index);
            dataoutputstream2.writeInt(GameState.vibrateToggle.index);
            dataoutputstream2.writeInt(GameState.graphicsOption.index);
            dataoutputstream2.writeInt(GameState.trackSelector.index);
            dataoutputstream2.writeInt(GameState.rankingOption.index);
            dataoutputstream2.writeInt(GameState.ridersOption.index);
            for (int j = 0; j < 9; j++) {
                dataoutputstream2.writeInt(recordBytes[j].length);
                dataoutputstream2.write(recordBytes[j]);
            }
            byte[] abyte0 = bytearrayoutputstream2.toByteArray();
            SpeedwayM.writeToRMS(abyte0, "Shadows", 1);
            dataoutputstream2.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Plays the menu track 6 when music is on, unless some track is already playing. A true flag
     * restarts it anyway.
     */
    public final void startMusicIfEnabled(boolean flag) {
        if (GameState.musicToggle.index == 1 && (!isMusicPlaying(6) || flag)) {
            playMusic(6);
            System.out.println("tutaj tez muza startuje");
        }
    }

    public final void stopMusic() {
        System.out.println("stop music");
        playMusic(-1);
        System.out.println("-muza 1");
    }

    /**
     * Tracks 7 and 8 are never played through this method, and nothing plays with the music option
     * off.
     */
    public final void playTrack(int i) {
        System.out.println(new StringBuffer().append("gram numerek ").append(i).toString());
        if (GameState.musicToggle.index == 1 && i != 7 && i != 8) {
            playMusic(i);
        }
    }

    public final void vibrate(int ms) {
        if (GameState.vibrateToggle.index == 1) {
            try {
                SpeedwayM.display.vibrate(ms);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Only drops the references. A request thread that has already started keeps running.
     */
    public final void clearThreads() {
        netRequest = null;
        worker = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Draws the map in every state other than 0 and 7, and in those two only while the race or
     * online menu is open. The translation puts carPosition at x 120 and one font line above y
     * 160; for example, 292,168 shifts by 23 horizontally. Every shift is undone in reverse order
     * at the end, so the caller's origin is restored.
     */
    public static final void drawTrack(Graphics g) {
        if (gameState != 0 && gameState != 7 || GameState.currentMenu == GameState.raceMenu
                || GameState.currentMenu == GameState.onlineMenu) {
            carPosition[0] += (trackStart[Launcher.level][0] - carPosition[0]) >> 3;
            carPosition[1] += (trackStart[Launcher.level][1] - carPosition[1]) >> 3;
            g.setColor(0);
            if (KeyCodes.showingFinal && KeyCodes.championDrawn) {
                g.translate(0, -BitmapFont.heights[0] * 3);
            }
            if (gameState == 16) {
                g.translate(0, BitmapFont.heights[0] * 3);
            }
            g.translate(-carPosition[0] / scaleDivisor + 120, -carPosition[1] / scaleDivisor + 160 - BitmapFont.heights[0]);
            for (int i = 0; i < trackOutline.length - 1; i++) {
                g.drawLine(trackOutline[i][0] / scaleDivisor, trackOutline[i][1] / scaleDivisor, trackOutline[i + 1][0] / scaleDivisor, trackOutline[i + 1][1] / scaleDivisor);
            }
            for (int j = 0; j < trackInner.length - 1; j++) {
                g.drawLine(trackInner[j][0] / scaleDivisor, trackInner[j][1] / scaleDivisor, trackInner[j + 1][0] / scaleDivisor, trackInner[j + 1][1] / scaleDivisor);
            }
            g.drawLine(trackInner[trackInner.length - 1][0] / scaleDivisor, trackInner[trackInner.length - 1][1] / scaleDivisor, trackInner[0][0] / scaleDivisor, trackInner[0][1] / scaleDivisor);
            for (int k = 0; k < trackWallsB.length - 1; k++) {
                g.drawLine(trackWallsB[k][0] / scaleDivisor, trackWallsB[k][1] / scaleDivisor, trackWallsB[k + 1][0] / scaleDivisor, trackWallsB[k + 1][1] / scaleDivisor);
            }
            g.drawLine(trackWallsB[trackWallsB.length - 1][0] / scaleDivisor, trackWallsB[trackWallsB.length - 1][1] / scaleDivisor, trackWallsB[0][0] / scaleDivisor, trackWallsB[0][1] / scaleDivisor);
            for (int l = 0; l < trackWallsC.length - 1; l++) {
                g.drawLine(trackWallsC[l][0] / scaleDivisor, trackWallsC[l][1] / scaleDivisor, trackWallsC[l + 1][0] / scaleDivisor, trackWallsC[l + 1][1] / scaleDivisor);
            }
            g.drawLine(trackWallsC[trackWallsC.length - 1][0] / scaleDivisor, trackWallsC[trackWallsC.length - 1][1] / scaleDivisor, trackWallsC[0][0] / scaleDivisor, trackWallsC[0][1] / scaleDivisor);
            short[][] outline = null;
            // Levels 0 and 5 share one highlight, as do 2 and 7, and level 3 reuses the inner
            // line.
            switch (Launcher.level) {
                case 0:
                case 5:
                    outline = shapeK;
                    break;
                case 1:
                    outline = shapeF;
                    break;
                case 2:
                case 7:
                    outline = shapeI;
                    break;
                case 3:
                    outline = trackInner;
                    break;
                case 4:
                    outline = shapeG;
                    break;
                case 6:
                    outline = shapeJ;
                    break;
                case 8:
                    outline = shapeH;
                    break;
                default:
                    break;
            }
            g.setColor(0xffffff);
            // A level outside 0..8 leaves outline null, and this line would then throw.
            for (int i1 = 0; i1 < outline.length - 1; i1++) {
                g.drawLine(outline[i1][0] / scaleDivisor, outline[i1][1] / scaleDivisor, outline[i1 + 1][0] / scaleDivisor, outline[i1 + 1][1] / scaleDivisor);
            }
            g.drawLine(outline[outline.length - 1][0] / scaleDivisor, outline[outline.length - 1][1] / scaleDivisor, outline[0][0] / scaleDivisor, outline[0][1] / scaleDivisor);
            // On level 4, the second wall outline is drawn again in white over its black copy.
            if (Launcher.level == 4) {
                for (int j1 = 0; j1 < trackWallsB.length - 1; j1++) {
                    g.drawLine(trackWallsB[j1][0] / scaleDivisor, trackWallsB[j1][1] / scaleDivisor, trackWallsB[j1 + 1][0] / scaleDivisor, trackWallsB[j1 + 1][1] / scaleDivisor);
                }
                g.drawLine(trackWallsB[trackWallsB.length - 1][0] / scaleDivisor, trackWallsB[trackWallsB.length - 1][1] / scaleDivisor, trackWallsB[0][0] / scaleDivisor, trackWallsB[0][1] / scaleDivisor);
            }
            g.setColor(0xffa800);
            g.fillRect(trackStart[Launcher.level][0] / scaleDivisor, trackStart[Launcher.level][1] / scaleDivisor, 2, 2);
            // The track name is shown under the start marker only in state 6, or in state 10 while
            // the final is shown.
            if (gameState != 0 && gameState != 7 && (gameState == 6 || gameState == 10 && KeyCodes.showingFinal)) {
                BitmapFont.drawText(BitmapFont.strings[57 + Launcher.level][0], trackStart[Launcher.level][0] / scaleDivisor - BitmapFont.textWidth(BitmapFont.strings[57 + Launcher.level][0], 0, 0) / 2, trackStart[Launcher.level][1] / scaleDivisor + 4, 0, 0, g);
            }
            g.translate(carPosition[0] / scaleDivisor - 120, carPosition[1] / scaleDivisor - 160 + BitmapFont.heights[0]);
            if (gameState == 16) {
                g.translate(0, -BitmapFont.heights[0] * 3);
            }
            if (KeyCodes.showingFinal && KeyCodes.championDrawn) {
                g.translate(0, BitmapFont.heights[0] * 3);
            }
        }
    }

    /**
     * Decodes each track's record into driverTimes (stored tick minus 4, so 304 becomes 300, shown
     * as 30.0 S) and driverNames. Records of one byte or less get time 1000 and the default name.
     * A read that fails midway keeps whatever was decoded before it.
     */
    public final void loadRecords() {
        for (int i = 0; i < 9; i++) {
            byte[] abyte0;
            if ((abyte0 = recordBytes[i]).length > 1) {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                try {
                    driverTimes[i] = (short) (datainputstream.readShort() - 4);
                    byte byte1 = datainputstream.readByte();
                    driverNames[i] = "";
                    for (int l = 0; l < byte1; l++) {
                        driverNames[i] = new StringBuffer().append(driverNames[i]).append(datainputstream.readChar()).toString();
                    }
                    datainputstream.close();
                } catch (Exception _ex) {
                }
                continue;
            }
            driverTimes[i] = 1000;
            driverNames[i] = BitmapFont.strings[90][0];
        }
    }

    /**
     * The argument is not used. It reports whether the shared player exists and is in state 400,
     * Player.STARTED.
     */
    public static final boolean isMusicPlaying(int i) {
        if (player != null && player.getState() == 400) {
            return true;
        }
        return false;
    }

    /**
     * Indexes below 0 or above 9 stop playback. Tracks 0 to 6 load "/n.mid" and 7 to 9 load
     * "/n.wav". Tracks 0 and 6 loop 255 times and 4 and 5 play once. Does nothing before the
     * constructor has stored the midlet, and every media or I/O error is swallowed, leaving no
     * player.
     */
    public static final void playMusic(int i) {
        if (midlet == null) {
            return;
        }
        System.out.println(new StringBuffer().append("odgrywam muzyczke ").append(i).toString());
        if (i < 0 || i > 9) {
            stopPlayer();
            return;
        }
        try {
            try {
                if (player != null) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }
                if (i < 7) {
                    InputStream inputstream = midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(i).append(".mid").toString());
                    player = Manager.createPlayer(inputstream, "audio/midi");
                } else {
                    InputStream inputstream1 = midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(i).append(".wav").toString());
                    player = Manager.createPlayer(inputstream1, "audio/amr");
                }
                if (i == 6 || i == 0) {
                    player.setLoopCount(255);
                } else if (i == 4 || i == 5) {
                    player.setLoopCount(1);
                }
                player.realize();
                player.prefetch();
                player.start();
            } catch (MediaException mediaexception) {
            }
        } catch (IOException ioexception) {
        } catch (Exception exception) {
        }
    }

    public static final void stopPlayer() {
        try {
            while (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (MediaException mediaexception) {
        }
    }

    /**
     * Pauses a started race and stops music, except during the intro and loading. musicStarted is
     * cleared, so the next key press may start music again.
     */
    public final void hideNotify() {
        if (raceStarted) {
            paused = true;
        }
        musicStarted = false;
        if (gameState != 100 && gameState != 101) {
            stopMusic();
        }
    }

    /**
     * musicStarted is set so that a key press does not start the music again, since it is restarted
     * here outside the race.
     */
    public final void showNotify() {
        musicStarted = true;
        if (gameState == 100 || gameState == 101) {
            return;
        }
        if (gameState != 1) {
            startMusicIfEnabled(false);
        }
    }
}
