/*
 * Runs a 24-entrant knockout over 25 four-slot heats inside a points championship that spans
 * several levels, and draws the screens that show it. startLevel clears the points, and resetRound
 * with prepareRound builds the seat order from the standings. fillRound then fills each heat
 * either from seats or from earlier heats' placings listed in roundLinks. Each slot's place tag
 * must be set with setTag before advanceRound reads it; advanceRound records eliminated and final
 * places in roundWinners and fills the next heat. After the last heat, showingFinal switches the
 * bracket screen to the result view, and advanceScroll pages through the rankings and then calls
 * awardPoints. All state is static and shared with the draw methods, and allocateArrays must run
 * first.
 */
import javax.microedition.lcdui.Graphics;

public final class KeyCodes {
    /**
     * Left x of the label column. Only drawBracketPage and drawRoundPage write it, and drawScores
     * reads it, so the scores screen uses whatever value the last of those two draws left.
     */
    public static short columnX;
    /**
     * Each entry names a heat and a place whose finisher fills one slot. Heats 4 to 7 use row heat
     * - 4, and heats 10 to 24 use row heat - 6. Heat 4 reads row 0: the third places of heats 0
     * and 2 and the fourth places of heats 1 and 3. The 19 rows match exactly these 19 heats.
     */
    public static final byte[][][] roundLinks = {
        {{0, 3}, {2, 3}, {1, 4}, {3, 4}}, {{1, 3}, {3, 3}, {0, 4}, {2, 4}}, {{0, 1}, {2, 1}, {1, 2}, {3, 2}}, {{1, 1}, {3, 1}, {0, 2}, {2, 2}},
        {{6, 3}, {7, 4}, {4, 1}, {5, 2}}, {{7, 3}, {6, 4}, {5, 1}, {4, 2}}, {{8, 1}, {9, 4}, {6, 1}, {11, 2}}, {{9, 2}, {8, 3}, {7, 1}, {10, 2}},
        {{8, 2}, {9, 3}, {6, 2}, {11, 1}}, {{9, 1}, {8, 4}, {7, 2}, {10, 1}}, {{12, 3}, {14, 3}, {13, 4}, {15, 4}}, {{13, 3}, {15, 3}, {12, 4}, {14, 4}},
        {{12, 1}, {14, 1}, {13, 2}, {15, 2}}, {{13, 1}, {15, 1}, {12, 2}, {14, 2}}, {{18, 3}, {19, 4}, {16, 1}, {17, 2}},
        {{19, 3}, {18, 4}, {17, 1}, {16, 2}}, {{18, 1}, {19, 2}, {20, 1}, {21, 2}}, {{21, 1}, {20, 2}, {19, 1}, {18, 2}},
        {{23, 2}, {22, 2}, {23, 1}, {22, 1}}
    };
    /**
     * 25 heats by 4 slots; each byte packs an entrant id and a place tag, as getItem, getTag,
     * setItem and setTag describe.
     */
    public static byte[][] slotData;
    /**
     * Index of the first row shown by drawRankings and drawScores; it is a byte and moves in steps
     * of rowsPerPage.
     */
    private static byte scrollPos = 0;
    /**
     * Final event order, with index 0 as first place; across heats 4 to 24, advanceRound writes
     * each of the 24 positions exactly once.
     */
    public static byte[] roundWinners;
    /**
     * Font frame id per entrant; allocateArrays sets entrant 0 to 29 and entrant 23 to 52.
     */
    public static byte[] iconIds;
    public static String[] names;
    /**
     * Rows of {points, entrant id}. sortScores swaps whole rows, so the row index is the standing,
     * not the entrant; findScoreIndex maps an id back to its row.
     */
    public static short[][] playerScores;
    /**
     * Switches drawBracketPage to the result view; advanceRound sets it after heat 24 and
     * resetRound clears it.
     */
    public static boolean showingFinal = false;
    /**
     * Set by the result view of drawBracketPage when entrant 23 holds first place, and cleared
     * when it does not.
     */
    public static boolean championDrawn = false;
    public static boolean showNames = false;
    /**
     * Entrant id per seed; fillRound reads seeds 8 to 23 for heats 0 to 3 and seeds 0 to 7 for
     * heats 8 and 9.
     */
    public static short[] seatOrder;
    public static short currentRound = 0;
    public static short level = 0;
    /**
     * Rows per screen page for the ranking and score lists; resetRound recomputes it from the
     * screen height.
     */
    private static byte rowsPerPage = 1;
    /**
     * Top y of the tiled banner strip; each draw method sets it (0 or 6) just before tiling.
     */
    public static int bannerY = 20;

    /**
     * Creates every array the other methods index; nothing else in this class creates them, so
     * this must run before startLevel.
     */
    public static final void allocateArrays() {
        seatOrder = new short[24];
        playerScores = new short[24][2];
        iconIds = new byte[24];

        for (int i = 0; i < 24; ++i)
            iconIds[i] = (byte)(i + 1 + 28);

        names = new String[24];
        roundWinners = new byte[24];
        slotData = new byte[25][4];
    }

    /**
     * -1 restarts at level 0; any other value becomes the level. Points are zeroed and each row's
     * id is set to its index, so the standings start in entrant order.
     */
    public static final void startLevel(int i) {
        if (i == -1)
            level = 0;
        else
            level = (short) i;

        for (int i1 = 0; i1 < 24; ++i1) {
            playerScores[i1][0] = 0;
            playerScores[i1][1] = (short) i1;
        }

        resetRound();
    }

    public static final void resetRound() {
        // Rows of three text lines left after three header lines; for example, a 320-pixel screen
        // with 10-pixel text gives (32 - 3) / 3 = 9 rows.
        rowsPerPage = (byte) (((SpeedwayM.HSCREEN / BitmapFont.heights[0]) - 3) / 3);
        scrollPos = 0;
        currentRound = 0;
        // currentRound must already be 0 here, because fillRound fills the heat it names.
        prepareRound();
        showingFinal = false;
    }

    /**
     * Builds the seeding and fills heat 0. From level 1 on, seed k is the entrant in standing k
     * after the last sortScores, so the eight leaders skip straight to heats 8 and 9.
     */
    public static final void prepareRound() {
        Launcher.setLevel(level);
        for (int i1 = 0; i1 < 24; ++i1)
            if (level != 0)
                seatOrder[i1] = playerScores[i1][1];
            else
                seatOrder[i1] = (short) i1;

        fillRound();
    }

    /**
     * Before the final, shows the four entrants of currentRound; once showingFinal is set, shows
     * the map name and where entrant 23 finished.
     */
    public static final void drawBracketPage(Graphics graphics) {
        int i3;

        if (!showingFinal) {
            GameState.drawBackground(graphics);
            int i = BitmapFont.heights[0];
            int i1 = 0;
            int i2 = 0;
            int i4;

            // Chooses the frame row of sprite 83: 0 for heats 0 to 11, 1 for 12 to 21, 2 for 22
            // and 23, and 3 otherwise.
            if (currentRound < 12)
                i4 = 0;
            else if (currentRound < 22)
                i4 = 1;
            else if (currentRound < 24)
                i4 = 2;
            else
                i4 = 3;

            bannerY = 0;
            // Tiles the banner image across the width, with one extra tile so the last partial
            // span is covered; for example, 240 / 64 + 1 = 4 tiles.
            for (i3 = 0; i3 < SpeedwayM.WSCREEN / GameCanvas.belaImage.getWidth() + 1; i3++)
                graphics.drawImage(GameCanvas.belaImage, i3 * GameCanvas.belaImage.getWidth(), bannerY, 0);

            BitmapFont.drawFrames(83, i4,
                    120 - BitmapFont.framesWidth(83, i4) / 2, i, graphics,
                    0xffffffff);

            i2 = 3;
            int i5 = 0;

            // Group counter shown as "n/3". Heats 0 to 11 give (round >> 2) + 1, so heat 5 gives
            // 2; heats 12 to 21 restart from 12, so heat 21 gives 3; later heats show 1/1.
            if (currentRound < 12)
                i5 = (currentRound >> 2) + 1;
            else if (currentRound < 22)
                i5 = (currentRound - 12 >> 2) + 1;
            else {
                i5 = 1;
                i2 = 1;
            }

            // Centres the label frame plus a two-character number around x = 60; the heat number
            // below is centred the same way around x = 180.
            int i6 = 60 - BitmapFont.textWidth(" 4", 0, 0) / 2
                    - BitmapFont.framesWidth(84, 0) / 2;
            BitmapFont.drawFrames(84, 0, i6, i * 2, graphics, 0xffffffff);
            BitmapFont.drawText(" " + i5 + "/" + i2, i6 + BitmapFont.framesWidth(84, 0), i * 2, 0, 0, graphics);

            int i7 = 180
                    - (BitmapFont.framesWidth(23, 0) / 2
                            + BitmapFont.textWidth(" " + (currentRound + 1), 0, 0) / 2);
            BitmapFont.drawFrames(23, 0, i7, i * 2, graphics, 0xffffffff);
            BitmapFont.drawText(" " + (currentRound + 1), i7 + BitmapFont.framesWidth(23, 0), i * 2, 0, 0, graphics);

            // Stored so the rows below, and later drawScores, align with this label.
            KeyCodes.columnX = (short) i6;

            i3 = BitmapFont.textWidth(" " + (currentRound + 1), 0, 0);

            graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
            for (i5 = 0; i5 < 4; i5++) {
                // entrant 23 is the player, highlighted with a bar
                if (getItem(currentRound, i5) == 23) {
                    graphics.setColor(0xffffa800);

                    graphics.setClip(0, 0, SpeedwayM.WSCREEN, 325);
                    // Bar spans two text lines plus 2 pixels above and below, clipped to a fixed
                    // height of 325.
                    graphics.fillRect(0, ((i5 + 1) * 3 + 1) * i - 2, SpeedwayM.WSCREEN, 2 * BitmapFont.heights[0] + 4);
                }

                // The flags image holds four equal vertical strips, one per slot.
                i1 = GameCanvas.flagsImage.getHeight() >> 2;

                graphics.setClip(-12 + KeyCodes.columnX + BitmapFont.framesWidth(24, 0)
                        + BitmapFont.textWidth("   :4", 0, 0), ((i5 + 1) * 3 + 1) * i + 1,
                        GameCanvas.flagsImage.getWidth(), i1);

                // The image is shifted up by slot times strip height so that only strip s shows
                // through the clip; with a 64-pixel image, slot 2 is drawn 32 pixels higher.
                graphics.drawImage(GameCanvas.flagsImage, -12 + KeyCodes.columnX + BitmapFont.framesWidth(24, 0)
                        + BitmapFont.textWidth("   :4", 0, 0), ((i5 + 1) * 3 + 1) * i - i5 * i1 + 1, 0);

                BitmapFont.drawFrames(24, 0, KeyCodes.columnX, ((i5 + 1) * 3 + 1) * i, graphics, 0xffffffff);
                BitmapFont.drawText(" " + (i5 + 1) + ":", KeyCodes.columnX + BitmapFont.framesWidth(24, 0),
                        ((i5 + 1) * 3 + 1) * i, 0, 0, graphics);

                // With names on, the text from names is shown; otherwise entrant 23 shows
                // GameCanvas.playerName and the others show their icon frame.
                if (KeyCodes.showNames)
                    BitmapFont.drawText(names[getItem(currentRound, i5)], 120,
                            ((i5 + 1) * 3 + 1) * i, 0, 0, graphics);
                else {
                    if (getItem(currentRound, i5) == 23)
                        BitmapFont.drawText(GameCanvas.playerName, 120,
                                ((i5 + 1) * 3 + 1) * i, 0, 0, graphics);
                    else
                        BitmapFont.drawFrames(iconIds[getItem(currentRound, i5)], 0, 120,
                                ((i5 + 1) * 3 + 1) * i, graphics, 0xffffffff);

                    // Icons with more than one frame draw frame 1 on the next text line.
                    if (BitmapFont.frames[iconIds[getItem(currentRound, i5)]].length > 1) {
                        BitmapFont.drawFrames(iconIds[getItem(currentRound, i5)], 1,
                                120, ((i5 + 1) * 3 + 2) * i,
                                graphics, 0xffffffff);
                    }
                }
            }
        } else {
            GameState.drawBackground(graphics);
            // Map label comes from strings row 57 + level.
            String mapName = " " + BitmapFont.strings[57 + level][1];
            int y = 0;

            BitmapFont.drawFrames(85, y, 120
                    - BitmapFont.framesWidth(85, y) / 2
                    - BitmapFont.textWidth(mapName, 0, 0) / 2, 30, graphics, 0xffffffff);
            BitmapFont.drawText(mapName, 120 - BitmapFont.framesWidth(85, y) / 2
                    - BitmapFont.textWidth(mapName, 0, 0) / 2 + BitmapFont.framesWidth(85, y),
                    30, 0, 0, graphics);

            y = 1;
            BitmapFont.drawFrames(85, y, 120
                    - BitmapFont.framesWidth(85, y) / 2, 40, graphics, 0xffffffff);

            i3 = 0;
            // Position (1-based) of entrant 23 in the final order, or 0 if it is absent.
            for (int i5 = 0; i5 < 24; i5++) {
                if (roundWinners[i5] == 23)
                    i3 = i5 + 1;
            }

            int i2 = 0;
            // First place shows the centred pImage, with the position and captions stacked below
            // its lower edge.
            if (i3 == 1) {
                KeyCodes.championDrawn = true;
                int i4 = 160 + GameCanvas.pImage.getHeight() / 2 + i2 * BitmapFont.heights[0];

                y = 0;
                BitmapFont.drawFrames(76, y, 120
                        - BitmapFont.framesWidth(76, y) / 2, i4, graphics, 0xffffffff);
                BitmapFont.drawText(i3 + "", 120
                        - BitmapFont.textWidth(i3 + "", 0, 0) / 2, i4 + 10, 0, 0, graphics);
                y = 1;
                BitmapFont.drawFrames(76, y, 120
                        - BitmapFont.framesWidth(76, y) / 2, i4 + 20, graphics, 0xffffffff);
                y = 3;
                BitmapFont.drawFrames(76, y, 120
                        - BitmapFont.framesWidth(76, y) / 2, i4 + 30, graphics, 0xffffffff);

                graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                graphics.drawImage(GameCanvas.pImage, 120,
                        160, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                KeyCodes.championDrawn = false;
                // Any other result puts the captions five text lines above the bottom of the
                // screen.
                i2 = SpeedwayM.HSCREEN - 5 * BitmapFont.heights[0];
                y = 0;
                BitmapFont.drawFrames(76, y, 120
                        - BitmapFont.framesWidth(76, y) / 2, i2, graphics, 0xffffffff);
                BitmapFont.drawText(i3 + "", 120
                        - BitmapFont.textWidth(i3 + "", 0, 0) / 2, i2 + BitmapFont.heights[0], 0, 0,
                        graphics);
                y = 1;
                BitmapFont.drawFrames(76, y, 120
                        - BitmapFont.framesWidth(76, y) / 2, i2 + 2 * BitmapFont.heights[0], graphics,
                        0xffffffff);
            }
        }
    }

    /**
     * Shows the finishing order of the heat just run (currentRound - 1), so it is meant for after
     * advanceRound has moved currentRound on.
     */
    public static final void drawRoundPage(Graphics graphics) {
        GameState.drawBackground(graphics);
        int i = BitmapFont.heights[0];
        byte byte0 = 0;
        byte byte1 = 0;
        int i1;

        // Same stage and group rules as drawBracketPage, applied to the previous heat.
        if (currentRound - 1 < 12)
            i1 = 0;
        else if (currentRound - 1 < 22)
            i1 = 1;
        else if (currentRound - 1 < 24)
            i1 = 2;
        else
            i1 = 3;

        int i2 = 3;
        int i3 = 0;

        if (currentRound - 1 < 12)
            i3 = (currentRound - 1 >> 2) + 1;
        else if (currentRound - 1 < 22)
            i3 = (currentRound - 1 - 12 >> 2) + 1;
        else {
            i3 = 1;
            i2 = 1;
        }

        KeyCodes.bannerY = 6;
        for (int i7 = 0; i7 < SpeedwayM.WSCREEN / GameCanvas.belaImage.getWidth() + 1; i7++)
            graphics.drawImage(GameCanvas.belaImage, i7 * GameCanvas.belaImage.getWidth(), bannerY, 0);

        byte0 = 0;
        BitmapFont.drawFrames(28, byte0, 120
                - BitmapFont.framesWidth(28, byte0) / 2, i - 2, graphics, 0xffffffff);
        BitmapFont.drawFrames(83, i1, 120
                - BitmapFont.framesWidth(83, i1) / 2, 2 * i - 1, graphics, 0xffffffff);

        byte0 = 0;
        int i5 = 60 - BitmapFont.textWidth(" 4", 0, 0) / 2
                - BitmapFont.framesWidth(84, byte0) / 2;

        BitmapFont.drawFrames(84, byte0, i5, i * 3, graphics, 0xffffffff);
        BitmapFont.drawText(" " + i3 + "/" + i2, i5 + BitmapFont.framesWidth(84, byte0), i * 3, 0,
                0, graphics);

        int i7 = 180 - (BitmapFont.framesWidth(23, 0) / 2
                + BitmapFont.textWidth(" " + currentRound, 0, 0) / 2);
        BitmapFont.drawFrames(23, 0, i7, i * 3, graphics, 0xffffffff);
        BitmapFont.drawText(" " + currentRound, i7 + BitmapFont.framesWidth(23, 0), i * 3, 0, 0, graphics);

        KeyCodes.columnX = (short) i5;
        i5 = BitmapFont.textWidth(" " + currentRound, 0, 0);

        int i4 = GameCanvas.flagsImage.getHeight() >> 2;

        // Row p lists the entrant that findWinner reports for place p + 1, on y = ((p + 1) * 3 +
        // 3) * (height - 1); with 10-pixel text, place 1 is at 54 and place 2 at 81.
        for (int i6 = 0; i6 < 4; i6++) {
            // entrant 23 is the player, highlighted with a bar
            if (findWinner(currentRound - 1, i6 + 1, true) == 23) {
                graphics.setColor(0xffffa800);

                graphics.setClip(0, 0, SpeedwayM.WSCREEN, 325);
                graphics.fillRect(0, ((i6 + 1) * 3 + 2 + 1) * (i - 1) - 2, SpeedwayM.WSCREEN,
                        2 * BitmapFont.heights[0] + 4);
            }

            // Finds the slot that this finisher started from, so the flag strip keeps that slot's
            // colour rather than the place number.
            for (int i8 = 0; i8 < 4; i8++) {
                if (getItem(currentRound - 1, i8) == findWinner(currentRound - 1, i6 + 1, true)) {
                    graphics.setClip(KeyCodes.columnX + BitmapFont.textWidth("     4:", 0, 0), ((i6 + 1) * 3 + 2 + 1) * (i - 1) + 1,
                            GameCanvas.flagsImage.getWidth(), i4);
                    graphics.drawImage(GameCanvas.flagsImage, KeyCodes.columnX
                            + BitmapFont.textWidth("     4:", 0, 0), ((i6 + 1) * 3 + 2 + 1) * (i - 1) - i8 * i4 + 1, 0);
                }
            }

            BitmapFont.drawText(i6 + 1 + ":", KeyCodes.columnX + 2, ((i6 + 1) * 3 + 2 + 1) * (i - 1),
                    0, 0, graphics);
            if (KeyCodes.showNames)
                BitmapFont.drawText(names[findWinner(currentRound - 1, i6 + 1, true)],
                        120, ((i6 + 1) * 3 + 2 + 1) * (i - 1), 0, 0, graphics);
            else {
                if (findWinner(currentRound - 1, i6 + 1, true) == 23)
                    BitmapFont.drawText(GameCanvas.playerName, 120,
                            ((i6 + 1) * 3 + 2 + 1) * (i - 1), 0, 0, graphics);
                else
                    BitmapFont.drawFrames(iconIds[findWinner(currentRound - 1, i6 + 1, true)], 0,
                            120, ((i6 + 1) * 3 + 2 + 1) * (i - 1), graphics, 0xffffffff);

                if (BitmapFont.frames[iconIds[findWinner(currentRound - 1, i6 + 1, true)]].length > 1) {
                    BitmapFont.drawFrames(iconIds[findWinner(currentRound - 1, i6 + 1, true)], 1,
                            120, ((i6 + 1) * 3 + 2 + 2) * (i - 1) + 2, graphics,
                            0xffffffff);
                }
            }
        }
    }

    /**
     * Lists roundWinners, rowsPerPage rows at a time starting at scrollPos, under the map name.
     */
    public static final void drawRankings(Graphics graphics) {
        GameState.drawBackground(graphics);
        int i = BitmapFont.heights[0];
        byte byte2 = 0;
        String mapName = " " + BitmapFont.strings[57 + level][1];

        graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);

        bannerY = 0;
        for (int i1 = 0; i1 < SpeedwayM.WSCREEN / GameCanvas.belaImage.getWidth() + 1; i1++)
            graphics.drawImage(GameCanvas.belaImage, i1 * GameCanvas.belaImage.getWidth(), bannerY, 0);

        byte2 = 0;
        BitmapFont.drawFrames(85, byte2, 120
                - BitmapFont.framesWidth(85, byte2) / 2
                - BitmapFont.textWidth(mapName, 0, 0) / 2, i, graphics, 0xffffffff);
        BitmapFont.drawText(mapName, 120
                - BitmapFont.framesWidth(85, byte2) / 2
                - BitmapFont.textWidth(mapName, 0, 0) / 2
                + BitmapFont.framesWidth(85, byte2), i, 0, 0, graphics);

        byte2 = 0;
        BitmapFont.drawFrames(28, byte2, SpeedwayM.WSCREEN / 2 - BitmapFont.framesWidth(28, byte2)
                / 2, 2 * i, graphics, 0xffffffff);

        graphics.setClip(0, 0, SpeedwayM.WSCREEN, 325);

        for (int i6 = 0; i6 < rowsPerPage; i6++) {
            // Rows past the 24th entry are skipped, so the last page can be short.
            if (i6 + scrollPos > 23)
                continue;

            if (roundWinners[i6 + scrollPos] == 23) {
                graphics.setColor(0xffffa800);

                graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                graphics.fillRect(0, ((i6 + 1) * 3 + 1) * i - 2, SpeedwayM.WSCREEN, 2 * BitmapFont.heights[0] + 4);
            }

            BitmapFont.drawFrames(27, 0, 2, ((i6 + 1) * 3 + 1) * i, graphics, 0xffffffff);
            BitmapFont.drawText(" " + (i6 + 1 + scrollPos) + ":", 2 + BitmapFont.framesWidth(27, 0), ((i6 + 1) * 3 + 1) * i, 0, 0, graphics);
            if (KeyCodes.showNames) {
                // The name column starts at the screen width minus 5, minus the width of a fixed
                // sample string, giving every row the same left edge.
                BitmapFont.drawText(names[roundWinners[i6 + scrollPos]], SpeedwayM.WSCREEN - 5
                        - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0), ((i6 + 1) * 3 + 1) * i, 0,
                        0, graphics);
            } else {
                if (roundWinners[i6 + scrollPos] == 23)
                    BitmapFont.drawText(GameCanvas.playerName, SpeedwayM.WSCREEN
                            - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0), ((i6 + 1) * 3 + 1)
                            * i, 0, 0, graphics);
                else
                    BitmapFont.drawFrames(iconIds[roundWinners[i6 + scrollPos]], 0, SpeedwayM.WSCREEN
                            - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0), ((i6 + 1) * 3 + 1) * i,
                            graphics, 0xffffffff);
                if (BitmapFont.frames[iconIds[roundWinners[i6 + scrollPos]]].length > 1) {
                    BitmapFont.drawFrames(iconIds[roundWinners[i6 + scrollPos]], 1, SpeedwayM.WSCREEN
                            - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0), ((i6 + 1) * 3 + 2) * i,
                            graphics, 0xffffffff);
                }
            }
        }
    }

    /**
     * Lists the championship standings from playerScores, two lines per row: the entrant on the
     * first and the points on the second.
     */
    public static final void drawScores(Graphics graphics) {
        GameState.drawBackground(graphics);
        int i = BitmapFont.heights[0];
        byte byte2 = 0;
        int i2 = 0;

        graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);

        bannerY = 0;
        for (int i1 = 0; i1 < SpeedwayM.WSCREEN / GameCanvas.belaImage.getWidth() + 1; i1++)
            graphics.drawImage(GameCanvas.belaImage, i1 * GameCanvas.belaImage.getWidth(), bannerY, 0);

        byte2 = 0;
        i2 = 120 - BitmapFont.framesWidth(53, byte2) / 2;
        BitmapFont.drawFrames(53, byte2, i2, i, graphics, 0xffffffff);

        byte2 = 1;
        i2 = 120 - BitmapFont.framesWidth(53, byte2) / 2;
        BitmapFont.drawFrames(53, byte2, i2, 2 * i, graphics, 0xffffffff);
        byte2 = 0;

        for (int i5 = 0; i5 < rowsPerPage; i5++) {
            // The bounds test comes first because the highlight runs before the skip of rows
            // beyond 23.
            if (i5 + scrollPos < playerScores.length && playerScores[i5 + scrollPos][1] == 23) {
                graphics.setColor(0xffffa800);

                graphics.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);
                graphics.fillRect(0, ((i5 + 1) * 3 + 1) * i - 2, SpeedwayM.WSCREEN, 2 * BitmapFont.heights[0] + 4);
            }

            if (i5 + scrollPos > 23)
                continue;

            BitmapFont.drawFrames(27, byte2, 2, ((i5 + 1) * 3 + 1) * i, graphics, 0xffffffff);
            BitmapFont.drawText(" " + (i5 + 1 + scrollPos) + ":", 2 + BitmapFont.framesWidth(27, byte2), ((i5 + 1) * 3 + 1) * i,
                    0, 0, graphics);
            if (playerScores[i5 + scrollPos][1] == 23)
                BitmapFont.drawText(GameCanvas.playerName, SpeedwayM.WSCREEN - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0),
                        ((i5 + 1) * 3 + 1) * i, 0, 0, graphics);
            else
                BitmapFont.drawFrames(iconIds[playerScores[i5 + scrollPos][1]], 0, SpeedwayM.WSCREEN - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0),
                        ((i5 + 1) * 3 + 1) * i, graphics, 0xffffffff);

            // Uses columnX as last set by a bracket or round page draw.
            BitmapFont.drawFrames(67, byte2, KeyCodes.columnX, ((i5 + 1) * 3 + 2)
                    * i, graphics, 0xffffffff);
            BitmapFont.drawText(playerScores[i5 + scrollPos][0] + "", SpeedwayM.WSCREEN
                    - 5 - BitmapFont.textWidth("KAZIMIRA B. ", 0, 0), ((i5 + 1) * 3 + 2) * i, 0,
                    0, graphics);
        }
    }

    /**
     * Draws the map name and Launcher.power followed by " M"; any exception thrown while drawing
     * is caught and dropped, so the frame just ends where it failed.
     */
    public static final void drawFooter(Graphics graphics) {
        try {
            int i = BitmapFont.heights[0];
            GameState.drawBackground(graphics);
            byte byte2 = 0;
            String mapName = " " + BitmapFont.strings[57 + level][1];

            BitmapFont.drawFrames(85, byte2, 120
                    - BitmapFont.framesWidth(85, byte2) / 2
                    - BitmapFont.textWidth(mapName, 0, 0) / 2, i * 2, graphics, 0x00000000);
            BitmapFont.drawText(mapName, 120
                    - BitmapFont.framesWidth(85, byte2) / 2
                    - BitmapFont.textWidth(mapName, 0, 0) / 2
                    + BitmapFont.framesWidth(85, byte2), i * 2, 0, 0, graphics);

            String s = " " + Launcher.power + " M";
            int x = 120 - BitmapFont.framesWidth(66, byte2)
                    / 2 - BitmapFont.textWidth(s, 0, 0) / 2;
            byte2 = 0;
            BitmapFont.drawFrames(66, byte2, x,
                    SpeedwayM.HSCREEN - 3 * i, graphics, 0x00000000);
            BitmapFont.drawText(s, +x + BitmapFont.framesWidth(66, byte2),
                    SpeedwayM.HSCREEN - 3 * i, 0, 0, graphics);
        } catch (Exception ex) {
        }
    }

    /**
     * Moves to the next page; once scrollPos reaches 23 it wraps to 0, awards points and returns
     * false. With 9 rows per page the pages start at 0, 9 and 18, and the next step to 27 ends the
     * list.
     */
    public static final boolean advanceScroll() {
        scrollPos += rowsPerPage;
        if (scrollPos >= 23) {
            scrollPos = 0;
            awardPoints();

            return false;
        }
        return true;
    }

    /**
     * Same paging without wrapping or awarding; after it returns false, scrollPos stays past the
     * end until resetRound or advanceScroll resets it.
     */
    public static final boolean scrollStep() {
        scrollPos += rowsPerPage;
        if (scrollPos >= 23)
            return false;
        return true;
    }

    /**
     * Adds points by final position: 25, 20, 18 and 16 for the top four, then pairs of places earn
     * 13, 11, 8, 7, 6, 5, 4, 3, 2 and 1. The table is then re-sorted by points.
     */
    public static final void awardPoints() {
        for (int i = 0; i < 24; i++) {
            switch (i) {
                case 0:
                    // roundWinners holds entrant ids, and the rows have been reordered by earlier
                    // sorts, so findScoreIndex locates the row by id.
                    playerScores[findScoreIndex(roundWinners[i])][0] += 25;
                    break;
                case 1:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 20;
                    break;
                case 2:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 18;
                    break;
                case 3:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 16;
                    break;
                case 4:
                case 5:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 13;
                    break;
                case 6:
                case 7:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 11;
                    break;
                case 8:
                case 9:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 8;
                    break;
                case 10:
                case 11:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 7;
                    break;
                case 12:
                case 13:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 6;
                    break;
                case 14:
                case 15:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 5;
                    break;
                case 16:
                case 17:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 4;
                    break;
                case 18:
                case 19:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 3;
                    break;
                case 20:
                case 21:
                    playerScores[findScoreIndex(roundWinners[i])][0] += 2;
                    break;
                case 22:
                case 23:
                    playerScores[findScoreIndex(roundWinners[i])][0]++;
                    break;
                default:
                    break;
            }
        }
        sortScores(playerScores);
    }

    /**
     * Returns true once the level count reaches 9, without resetting; otherwise it starts the new
     * level's heats and returns false.
     */
    public static final boolean nextLevel() {
        level++;
        if (level == 9)
            return true;
        resetRound();
        return false;
    }

    /**
     * Reads the finishing tags of the current heat, stores its eliminated or final places, then
     * moves on to the next heat. Both outcomes return false; callers detect the end through
     * showingFinal.
     */
    public static final boolean advanceRound() {
        switch (currentRound) {
            // Heat 4 places 4 and 3 become final positions 24 and 22 (indices 23 and 21); each
            // later case fills the next pair downward.
            case 4:
                roundWinners[23] = findWinner(currentRound, 4, true);
                roundWinners[21] = findWinner(currentRound, 3, true);
                break;
            case 5:
                roundWinners[22] = findWinner(currentRound, 4, true);
                roundWinners[20] = findWinner(currentRound, 3, true);
                break;
            case 10:
                roundWinners[19] = findWinner(currentRound, 4, true);
                roundWinners[17] = findWinner(currentRound, 3, true);
                break;
            case 11:
                roundWinners[18] = findWinner(currentRound, 4, true);
                roundWinners[16] = findWinner(currentRound, 3, true);
                break;
            case 16:
                roundWinners[15] = findWinner(currentRound, 4, true);
                roundWinners[13] = findWinner(currentRound, 3, true);
                break;
            case 17:
                roundWinners[14] = findWinner(currentRound, 4, true);
                roundWinners[12] = findWinner(currentRound, 3, true);
                break;
            case 20:
                roundWinners[11] = findWinner(currentRound, 4, true);
                roundWinners[9] = findWinner(currentRound, 3, true);
                break;
            case 21:
                roundWinners[10] = findWinner(currentRound, 4, true);
                roundWinners[8] = findWinner(currentRound, 3, true);
                break;
            case 22:
                roundWinners[7] = findWinner(currentRound, 4, true);
                roundWinners[5] = findWinner(currentRound, 3, true);
                break;
            case 23:
                roundWinners[6] = findWinner(currentRound, 4, true);
                roundWinners[4] = findWinner(currentRound, 3, true);
                break;
            // The last heat, 24, decides the top four positions directly.
            case 24:
                roundWinners[3] = findWinner(currentRound, 4, true);
                roundWinners[2] = findWinner(currentRound, 3, true);
                roundWinners[1] = findWinner(currentRound, 2, true);
                roundWinners[0] = findWinner(currentRound, 1, true);
                break;
        }

        // After heat 24 the count reaches 25, there is no slotData row left to fill, and the
        // result view takes over.
        currentRound++;
        if (currentRound < 25) {
            fillRound();
            return false;
        } else {
            showingFinal = true;
            return false;
        }
    }

    /**
     * Fills the four slots of currentRound; heats that use roundLinks need the tags of the heats
     * they name to be set already.
     */
    public static final void fillRound() {
        if (currentRound < 4) {
            // Heat r takes seeds 8 + r, 15 - r, 16 + r and 23 - r, so heat 0 gets seeds 8, 15, 16
            // and 23, and heats 0 to 3 use seeds 8 to 23 once each.
            setItem(currentRound, 0, (byte) seatOrder[8 + currentRound]);
            setItem(currentRound, 1, (byte) seatOrder[15 - currentRound]);
            setItem(currentRound, 2, (byte) seatOrder[16 + currentRound]);
            setItem(currentRound, 3, (byte) seatOrder[23 - currentRound]);
        } else if (currentRound < 8) {
            // Heats 4 to 7 draw from placings in heats 0 to 3 through roundLinks rows 0 to 3.
            for (int i = 0; i < 4; i++) {
                setItem(currentRound, i,
                        findWinner(
                        roundLinks[currentRound - 4][i][0],
                        roundLinks[currentRound - 4][i][1],
                        true));
            }
        } else if (currentRound == 8) {
            // Seeds 0 to 7 enter here: heat 8 takes 0, 3, 4 and 7, and heat 9 takes 1, 2, 5 and 6.
            setItem(8, 0, (byte) seatOrder[0]);
            setItem(8, 1, (byte) seatOrder[3]);
            setItem(8, 2, (byte) seatOrder[4]);
            setItem(8, 3, (byte) seatOrder[7]);
        } else if (currentRound == 9) {
            setItem(9, 1, (byte) seatOrder[2]);
            setItem(9, 0, (byte) seatOrder[1]);
            setItem(9, 2, (byte) seatOrder[5]);
            setItem(9, 3, (byte) seatOrder[6]);
        } else {
            // Heats 10 to 24 map to roundLinks rows 4 to 18; heat 24 takes places 1 and 2 of heats
            // 22 and 23.
            for (int i = 0; i < 4; i++) {
                setItem(currentRound, i,
                        findWinner(
                        roundLinks[currentRound - 6][i][0],
                        roundLinks[currentRound - 6][i][1],
                        true));
            }
        }
    }

    // Each slot byte: low five bits hold the entrant, high three bits the tag.
    public static final byte getItem(int round, int slot) {
        // Keeps the low five bits; ids 0 to 23 fit.
        byte i = (byte) (slotData[round][slot] & 0x1F);
        return i;
    }

    /**
     * Returns the entrant in the slot whose tag equals the requested place. If two slots match,
     * the later one wins; if none matches, it returns 0, which is also a valid entrant id.
     */
    public static final byte findWinner(int round, int slot, boolean flag) {
        byte i = 0;
        for (int j = 0; j < 4; j++) {
            if (getTag(round, j) == slot)
                i = getItem(round, j);
        }
        return i;
    }

    /**
     * Returns the row whose id column equals the argument, or -1 if there is none.
     */
    public static final int findScoreIndex(int score) {
        for (int i = 0; i < 24; i++) {
            if (playerScores[i][1] == score)
                return i;
        }
        return -1;
    }

    /**
     * -32 is 0xE0, so the tag bits become 7, which is not a place from 1 to 4; for example, item
     * 23 gives 0xF7. A freshly filled slot therefore has no place until setTag runs.
     */
    public static final void setItem(int round, int slot, byte item) {
        slotData[round][slot] = -32;
        slotData[round][slot] |= (byte) (item & 0x1F);
    }

    public static final byte getTag(int round, int slot) {
        // The byte is sign-extended, but the 0xE0 mask keeps only bits 5 to 7; for example, 0xF7
        // gives 7.
        byte i = (byte) ((slotData[round][slot] & 0xE0) >> 5);
        return i;
    }

    /**
     * Clears the old tag and keeps the entrant. Tag 4 shifts to 0x80, which the byte cast makes
     * negative, but the OR still sets only bit 7, so getTag reads 4.
     */
    public static final void setTag(int round, int slot, byte tag) {
        slotData[round][slot] &= 0x1F;
        slotData[round][slot] |= (byte) (tag << 5);
    }

    /**
     * Bubble sort by points, highest first, swapping whole rows so each id travels with its
     * points. Each pass shrinks the range by one, and the sort stops after a pass with no swap.
     * The strict less-than comparison leaves tied rows in their previous order.
     */
    public static final void sortScores(short ai[][]) {
        int j = ai.length;
        boolean flag = true;
        do {
            if (!flag)
                break;
            flag = false;
            j--;
            for (int k = 0; k < j; k++)
                if (ai[k][0] < ai[k + 1][0]) {
                    short ai1[] = ai[k];
                    ai[k] = ai[k + 1];
                    ai[k + 1] = ai1;
                    flag = true;
                }

        } while (true);
    }
}
