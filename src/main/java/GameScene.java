/*
 * Drives the 3D view of a race on an M3G scene. It keeps a transform for each car and a speed-zone
 * state machine, maps each game state to a camera move and to animation clips, and draws each
 * frame. Setup must run in order: the constructor stores the screen size, runInitStep steps 0, 3
 * and 6 create the Graphics3D handle, camera, world model and board transform, then initBoard
 * builds the cars, background and track, and setPlayer picks the player car. Each frame, placeCar
 * writes positions into carTransforms and the world objects, and render copies those into
 * matrices, eases the camera for the current gameState and renders the world.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class GameScene {

    /**
     * World objects that render, animation and state changes all write into; it is null until
     * runInitStep(0), so every other public method needs that step first.
     */
    public GameWorld model;
    /**
     * Per-car heading in degrees, already shifted by 180 in placeCar; render adds another 180 when
     * it sets each car's Y rotation.
     */
    public float[] headings = new float[4];
    /**
     * When true, render draws two centered lines of bitmap text over the scene; the crash states
     * set it once the player clip reaches frame 522.
     */
    public boolean overlayVisible = false;
    /**
     * Animation clock that render passes to the board, marker and car animations; nothing in this
     * class advances it, so the caller must set it.
     */
    public long elapsedTime = 0;
    /**
     * ARGB marker tint for each player slot; render indexes it with playerIndex, so the player
     * index must stay below 4.
     */
    public int[] colors = new int[] {0xffff0000, 0xff0000ff, 0xffffffff, 0xff000000};
    /**
     * When false, render skips all car animation and leaves the cars, shadows and flames hidden,
     * showing only the player object.
     */
    public boolean animating = true;
    /**
     * One-shot flag read on entering state 1: when set, car 1 is painted black instead of getting
     * its color palette, and the flag is cleared.
     */
    public boolean remapPending = false;
    public float xOffset = 0;
    public Random random;
    private int carCount;
    private int playerIndex;
    private float targetHeading = 0.0F;
    /**
     * Row-major 4x4 copies of carTransforms, refreshed by syncMatrix; indices 3, 7 and 11 hold the
     * car position and index 10 a rotation term, which the camera code reads.
     */
    private float[][] matrices;
    private Transform[] carTransforms;
    private float[] carAngles;
    /**
     * 0 marks the car whose heading drives targetHeading in placeCar, 1 marks the rest; initCars
     * puts every car at 1, and setPlayerIndex sets its car to 0.
     */
    private int[] carModes;
    /**
     * Current row of zoneTable for each car; it starts at 0 after resetCar.
     */
    private int[] zoneIndex;
    /**
     * Per-car counter that moves within the bounds of its zoneTable row; updateCarZone adds 80 or
     * takes away 160 per call and jumps rows when the bounds are crossed.
     */
    private int[] zoneSpeeds;
    /**
     * Each row is {lower bound, upper bound, row to jump to when above, row to jump to when
     * below}; a jump restarts the counter at the new row's lower bound. Rows 0, 2 and 4 jump to
     * themselves when the counter rises above the upper bound, so the counter wraps within them.
     */
    private int[][] zoneTable = {{0, 399, 0, 1}, {400, 1999, 2, 2}, {2000, 2399, 2, 2}, {2440, 3199, 4, 2}, {3200, 3599, 4, 3}};
    /**
     * Static, so the background choice is shared by every instance of the class.
     */
    private static int sceneVariant = 0;
    /**
     * Counts 0 to 3 and wraps; see advanceFrame.
     */
    private int frame = 0;
    /**
     * Starts true, so updateCarZone does nothing until placeCar or setGameState passes false.
     */
    private boolean isFinished = true;
    /**
     * Selects the camera path, the animation clips and the zone updates; setGameState is the only
     * place here that changes it.
     */
    public int gameState = 0;

    private Graphics3D graphics3D;
    private Camera camera;
    private Transform boardTransform;
    private Transform[] trackTransforms;
    private int boardWidth;
    private int segmentCount;
    private float[] lightPosition = new float[3];
    private float[] cameraPosition = new float[3];
    private float[] cameraAngles = new float[3];
    private Transform cameraTransform = new Transform();
    private float[] cameraMatrix = new float[16];
    private float currentHeading = 0.0F;
    /**
     * Degrees per call that camera mode 1 turns currentHeading toward the player's heading.
     */
    private float turnSpeed = 0.0F;
    /**
     * Frame budget that easeCamera uses as its step count; updateCamera lowers it each frame in
     * most states, and once it reaches 0 easing stops.
     */
    private int timer;
    /**
     * 8 builds the camera from cameraPosition and cameraAngles, 7 rides on the player's transform,
     * 1 chases the player with a smoothed heading; any other value leaves the transform as it is.
     */
    public int cameraMode;
    private float fieldOfView;
    private float nearPlane;
    private float farPlane;
    private float depthRange;
    /**
     * Static, so the last GameScene built sets the size that setupProjection and render use for
     * every instance.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private StringBuffer logBuffer = new StringBuffer("");
    private int logLength = 0;
    /**
     * World point half the depth range plus the near plane ahead of the camera; updateCameraTarget
     * refreshes it each time the camera transform changes.
     */
    private float[] cameraTarget = new float[3];

    static {
        new Random(System.currentTimeMillis());
    }

    /**
     * Replaces every per-car array with a fresh one sized to carCount, so earlier state is
     * dropped. Each car then gets an identity pose, zone 0 and mode 1.
     */
    private void initCars(int carCount, int playerIndex) {
        this.carCount = carCount;
        this.playerIndex = playerIndex;
        matrices = (float[][]) null;
        carTransforms = null;
        carAngles = null;
        carModes = null;
        zoneIndex = null;
        zoneSpeeds = null;
        matrices = new float[this.carCount][16];
        carTransforms = new Transform[this.carCount];
        carAngles = new float[this.carCount];
        carModes = new int[this.carCount];
        zoneIndex = new int[this.carCount];
        zoneSpeeds = new int[this.carCount];

        for (int i = 0; i < this.carCount; i++) {
            resetCar(i);
            setCarMode(i, 1);
        }
    }

    /**
     * Also moves the world model's active car when it differs, so model.activeCar and playerIndex
     * agree afterward.
     */
    private void setPlayerIndex(int index) {
        playerIndex = index;
        if (model.activeCar != playerIndex) {
            model.setActiveCar(playerIndex);
        }

        setCarMode(index, 0);
    }

    // Stores the screen size used for the projection and the overlay layout.
    public GameScene(int width, int height) {
        random = new Random();
        // These are static fields, so building a second scene changes the projection aspect and
        // the overlay layout for the first one as well.
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Writes an identity matrix into the row-major array, with index 10 set to -1 so the Z axis is
     * flipped, and builds a new Transform from it. The zone counter starts at 0.
     */
    private void resetCar(int idx) {
        matrices[idx][2] = 0.0F;
        matrices[idx][6] = 0.0F;
        matrices[idx][10] = -1.0F;
        matrices[idx][1] = 0.0F;
        matrices[idx][5] = 1.0F;
        matrices[idx][9] = 0.0F;
        matrices[idx][0] = 1.0F;
        matrices[idx][4] = 0.0F;
        matrices[idx][8] = 0.0F;
        matrices[idx][3] = 0.0F;
        matrices[idx][7] = 0.0F;
        matrices[idx][11] = 0.0F;
        matrices[idx][12] = 0.0F;
        matrices[idx][13] = 0.0F;
        matrices[idx][14] = 0.0F;
        matrices[idx][15] = 1.0F;
        carTransforms[idx] = new Transform();
        carTransforms[idx].set(matrices[idx]);
        carAngles[idx] = 0.0F;
        zoneIndex[idx] = 0;
        zoneSpeeds[idx] = zoneTable[0][zoneIndex[idx]];
    }

    private void setCarMode(int idx, int mode) {
        carModes[idx] = mode;
    }

    /**
     * Runs one step of the speed-zone machine for a car. It does nothing unless flag is true, the
     * state is neither 3 nor 5, and the race is not finished. input1 is true when the car's angle
     * changed since the last call; input2 is the caller's press flag. Without input, zones 0 to 2
     * add 80 per call, zone 3 takes away 160, and zone 4 drops to the top of zone 3.
     */
    private void updateCarZone(int idx, boolean flag, boolean input1, boolean input2) {
        if (!flag) {
            return;
        }

        if (gameState != 3 && gameState != 5 && !isFinished) {
            int zoneId;
            switch (zoneId = zoneIndex[idx]) {
                default:
                    break;
                // With no press, zone 0 climbs 0, 80, ..., 400; at 400 the counter passes 399, so
                // row 0 sends it back to row 0 at 0 and the cycle repeats.
                case 0:
                    if (input2) {
                        zoneIndex[idx] = 1;
                        zoneId = zoneIndex[idx];
                        zoneSpeeds[idx] = zoneTable[zoneId][0];
                    } else {
                        zoneSpeeds[idx] += 80;
                    }
                    break;
                case 1:
                    // A change of heading here jumps straight to zone 3 at its lower bound of
                    // 2440.
                    if (input1) {
                        zoneIndex[idx] = 3;
                        zoneId = zoneIndex[idx];
                        zoneSpeeds[idx] = zoneTable[zoneId][0];
                    } else {
                        zoneSpeeds[idx] += 80;
                    }
                    break;
                case 2:
                    if (input1) {
                        zoneIndex[idx] = 3;
                        zoneId = zoneIndex[idx];
                        zoneSpeeds[idx] = zoneTable[zoneId][0];
                    } else {
                        zoneSpeeds[idx] += 80;
                    }
                    break;
                case 3:
                    // Turning keeps zone 3 climbing; holding a steady heading loses 160 per call,
                    // and once the counter falls below 2440 it lands in zone 2 at 2000.
                    if (input1) {
                        zoneSpeeds[idx] += 80;
                    } else {
                        zoneSpeeds[idx] -= 160;
                    }
                    break;
                case 4:
                    if (input1) {
                        zoneSpeeds[idx] += 80;
                    } else {
                        // Without turning, zone 4 drops to zone 3 at that row's upper bound, 3199,
                        // rather than at its lower bound.
                        zoneIndex[idx] = 3;
                        zoneId = zoneIndex[idx];
                        zoneSpeeds[idx] = zoneTable[zoneId][1];
                    }
            }

            if (zoneSpeeds[idx] > zoneTable[zoneId][1]) {
                int next = zoneTable[zoneId][2];
                zoneSpeeds[idx] = zoneTable[next][0];
                zoneIndex[idx] = next;
            } else if (zoneSpeeds[idx] < zoneTable[zoneId][0]) {
                int next = zoneTable[zoneId][3];
                zoneSpeeds[idx] = zoneTable[next][0];
                zoneIndex[idx] = next;
            }

        }
    }

    // Copies the cached M3G transform for the car to the render matrix.
    private void syncMatrix(int index) {
        carTransforms[index].get(matrices[index]);
    }

    // Places a car on the track and updates both its transform and the world object's position.
    public final void placeCar(int index, float angle, float x, float z, boolean finished, boolean zonePress, float heading, float speed) {
        isFinished = finished;
        // Only the car in mode 0 updates targetHeading, which camera state 2 uses as its target
        // angle.
        if (carModes[index] == 0) {
            targetHeading = heading + 180.0F;
        }

        boolean changed = false;
        // The check compares against the stored angle, which already includes +180. The zone
        // update treats it as input1.
        if (carAngles[index] != angle + 180.0F) {
            changed = true;
        }

        carAngles[index] = angle + 180.0F;
        // isFinished was just set from the argument, so passing it negated as the flag means zones
        // advance only while the race is running.
        updateCarZone(index, !isFinished, changed, zonePress);
        carTransforms[index].setIdentity();
        carTransforms[index].postTranslate((x - boardWidth / 2) * 0.2F, 0.0F, (z - 100.0F) * 0.2F);
        // The rotation comes after the translation, so the car turns in place about its own Y axis
        // at the new position.
        carTransforms[index].postRotate(angle + 180.0F, 0.0F, 1.0F, 0.0F);
        headings[index] = angle + 180.0F;
        model.cars[index].speed = speed;
        model.cars[index].position.set((x - boardWidth / 2) * 0.2F, 0.0F, (z - 100.0F) * 0.2F);
        if (index == playerIndex) {
            model.player.position.set((x - boardWidth / 2) * 0.2F, 0.0F, (z - 100.0F) * 0.2F);
            model.player.speed = speed;
        }

    }

    // Advances the frame counter, wrapping after four frames.
    public final void advanceFrame() {
        // Used mod 4, so the counter only ever holds 0 to 3.
        frame = (frame + 1) % 4;
    }

    // Switches the top-level game state and configures camera/overlay behavior for that state.
    public final void setGameState(int state, boolean finished) {
        // Stored and logged before the equality check, so a repeated state still updates the
        // finished flag.
        isFinished = finished;
        log(new StringBuffer().append("_gameState: ").append(state).toString());
        // Re-entering the current state returns here, which keeps timers and animation frames from
        // being reset mid-phase.
        if (gameState == state) {
            return;
        }

        gameState = state;
        switch (gameState) {
            case 1:
                overlayVisible = false;
                animating = true;
                model.markers[0].setVisible(true);
                timer = 40;
                int[][] colorSets;
                if (model != null) {
                    for (int i = 0; i < 4; i++) {
                        model.cars[i].frame = 0;
                        model.cars[i].frameTime = 0;
                        int texIndex;
                        // randomInRange(0, 4) yields 0 to 3; the clamp holds the value to the four
                        // animation variants that updateCarAnimation maps to clips.
                        if ((texIndex = randomInRange(0, 4)) > 3) {
                            texIndex = 3;
                        }

                        model.cars[i].animVariant = (byte) texIndex;
                    }

                    model.player.frame = 0;
                    model.player.frameTime = 0;
                    int texIndex;
                    if ((texIndex = randomInRange(0, 4)) > 3) {
                        texIndex = 3;
                    }

                    model.player.animVariant = (byte) texIndex;
                }

                colorSets = new int[][] {
                        {0xff871f26, 0xff0000ff, 0xffffffff, 0xff256be0, 0xff256be0, 0xfff06600, 0xff871f26, 0xffffffff}
                };
                int[] counts = new int[] {1, 1, 1, 1, 1, 1, 1, 1};
                int[] types = new int[] {1, 3, 2, 1, 1, 5, 6, 0};
                // A pending remap paints every material of car 1 black and breaks out before the
                // palette below, so that car gets either black or the palette, never both.
                if (remapPending) {
                    for (int i = 0; i < model.cars[1].materialCount; i++) {
                        model.cars[1].setMaterialColor(0xff000000, i);
                    }

                    remapPending = false;
                    System.out.println(new StringBuffer().append("remap ").append("cien").toString());
                    break;
                }

                model.cars[1].setMaterialColor(0xffffffff, 1);
                model.cars[1].setMaterialColor(0xffffffff, 0);
                // Applies the first seven palette entries, each with the count and part type at
                // the same index, then paints part type 4 black with a count of 0.
                for (int i = 0; i < 7; i++) {
                    model.cars[1].setPartColor(colorSets[0][i], counts[i], types[i]);
                }

                model.cars[1].setPartColor(0xff000000, 0, 4);
                break;
            case 0:
                overlayVisible = false;
                model.markers[0].setVisible(false);
                animating = false;
                break;
            case 2:
                overlayVisible = false;
                animating = true;
                model.markers[0].setVisible(false);
                break;
            case 3:
                animating = true;
                overlayVisible = false;
                model.markers[0].setVisible(false);
                timer = 20;
                break;
            case 4:
                overlayVisible = false;
                animating = false;
                model.markers[0].setVisible(false);
                timer = 40;
                break;
            case 5:
                animating = true;
                overlayVisible = false;
                model.markers[0].setVisible(true);
                timer = 40;
                break;
            case 6:
                overlayVisible = false;
                animating = true;
                model.markers[0].setVisible(true);
                System.out.println("przygotowanie do startu");
                // Cars and player restart their clips at frame 40 for the start sequence.
                model.player.frame = 40;
                model.player.frameTime = 0;
                for (int carIdx = 0; carIdx < 4; carIdx++) {
                    model.cars[carIdx].frame = 40;
                    model.cars[carIdx].frameTime = 0;
                }

                // A positive timer is cut to 10 so the camera eases in over a short run; otherwise
                // the timer stays at 0 and easeCamera does nothing in this state.
                if (timer > 0) {
                    timer = 10;
                    break;
                }

                timer = 0;
                break;
            case 7:
                model.markers[0].setVisible(true);
                animating = true;
                overlayVisible = false;
                break;
            case 8:
            case 9:
                overlayVisible = false;
                animating = true;
                model.markers[0].setVisible(false);
                // Frame 480 starts the player's crash clip; updateCarAnimation shows the overlay
                // once that clip passes frame 522.
                model.player.frame = 480;
                model.player.frameTime = 0;
                System.out.println("crash");
                timer = 20;
        }

    }

    // Performs the step-by-step initialization of 3D resources and scene content.
    public final void runInitStep(int step) {
        switch (step) {
            case 0:
                log("Init3D... STARTED");
                graphics3D = Graphics3D.getInstance();
                resetCamera();
                model = new GameWorld();
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                initLight();
                return;
            case 4:
                return;
            case 5:
                System.out.println(new StringBuffer().append("progres ").append(5).toString());
                return;
            case 6:
                System.out.println(new StringBuffer().append("progres ").append(6).toString());
                initScene(0);
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                System.out.println(new StringBuffer().append("progres ").append(10).toString());
                log("Init3D... COMPLETE");
                break;
            default:
                break;
        }
    }

    // Builds the 3D board and initializes all car/camera state for a new round configuration.
    public final void initBoard(int carCount, int playerIndex, int boardLength) {
        log(new StringBuffer().append("INIT_BOARD ").append(carCount).append(" ").append(playerIndex).append(" ").append(boardLength).toString());
        setupBoard(carCount, playerIndex, boardLength);
    }

    public final void setPlayer(int index) {
        setPlayerIndex(index);
    }

    /**
     * The order matters: the car arrays must exist before anything reads carTransforms, the
     * background needs the model, and the camera transform needs the camera created during init.
     * The starting pose sits at (-10, 1.5, -10) with 130 degrees about the Y axis.
     */
    private void setupBoard(int carCount, int playerIndex, int boardLength) {
        initCars(carCount, playerIndex);
        chooseSceneVariant();
        setBoardWidth(boardLength);
        setCameraPose(-10.0F, 1.5F, -10.0F, 0.0F, 130.0F, 0.0F);
        updateCameraTransform();
        System.gc();
    }

    // Advances shared board animations for the elapsed time and the game state.
    public final void animateBoard(long frameTime) {
        // Reads elapsedTime rather than its argument. States 1 and 6 play gate frames 99 to 990
        // and return. States 2 and 7 play 0 to 99 with the flag set and then fall through to the
        // same hold at frame 99 that every other state uses.
        switch (gameState) {
            case 1:
            case 6:
                model.gates[1].animate(99, 990, (int) elapsedTime, false, false);
                return;
            case 2:
            case 7:
                model.gates[1].animate(0, 99, (int) elapsedTime, true, false);
                break;
            default:
                break;
        }

        model.gates[1].animate(99, 99, (int) elapsedTime, false, false);
    }

    // Updates an individual car's animation state based on the active game phase.
    public final void updateCarAnimation(int idx, long frameTime) {
        // Chooses a clip number for model.animateCar or model.animatePlayer from gameState and
        // whether idx is the player. Some branches pass a multiplied time, which speeds the clip
        // up: five times for the player's pending action and twice for the early part of the run.
        switch (gameState) {
            case 1:
            case 5:
                if (idx != playerIndex) {
                    switch (model.cars[idx].animVariant) {
                        case 1:
                            model.animateCar(7, idx, frameTime);
                            return;
                        case 2:
                            model.animateCar(8, idx, frameTime);
                            return;
                        case 3:
                            model.animateCar(9, idx, frameTime);
                            return;
                        default:
                            model.animateCar(0, idx, frameTime);
                            return;
                    }
                }

                // The player branch also picks its clip from model.cars[idx].animVariant, not from
                // model.player.animVariant.
                switch (model.cars[idx].animVariant) {
                    case 1:
                        model.animatePlayer(7, idx, frameTime);
                        break;
                    case 2:
                        model.animatePlayer(8, idx, frameTime);
                        break;
                    case 3:
                        model.animatePlayer(9, idx, frameTime);
                        break;
                    default:
                        model.animatePlayer(0, idx, frameTime);
                }
                break;
            case 2:
                if (idx == playerIndex) {
                    if (model != null) {
                        // A pending action plays clip 4 at five times speed from frame 409 until
                        // frame 477, then jumps to frame 171, switches to clip 3 and clears the
                        // flag, so it runs once per request.
                        if (model.player.actionPending) {
                            if (model.player.frame < 477) {
                                if (model.player.frame < 409) {
                                    model.player.frame = 409;
                                    model.player.frameTime = 0;
                                    model.player.frameReset = true;
                                }

                                model.animatePlayer(4, idx, frameTime * 5L);
                                return;
                            }

                            model.player.frame = 171;
                            model.player.frameTime = 0;
                            model.player.frameReset = true;
                            model.animatePlayer(3, idx, frameTime);
                            model.player.actionPending = false;
                            return;
                        }

                        // Below frame 159 the run clip 1 plays at double speed; from 159 on, clip
                        // 3 takes over.
                        if (model.player.frame >= 159) {
                            model.animatePlayer(3, idx, frameTime);
                            return;
                        }

                        model.animatePlayer(1, idx, frameTime * 2L);
                    }

                    return;
                }

                // Pending actions are cleared for other cars without being played.
                model.cars[idx].actionPending = false;
                if (model.cars[idx].frame >= 159) {
                    model.animateCar(3, idx, frameTime);
                    return;
                }

                model.animateCar(1, idx, frameTime * 2L);
                return;
            case 3:
                if (idx == playerIndex) {
                    model.animatePlayer(2, idx, frameTime);
                    return;
                }

                model.animateCar(2, idx, frameTime);
                return;
            case 6:
                if (idx != playerIndex) {
                    model.animateCar(5, idx, frameTime);
                    return;
                }

                model.animatePlayer(5, idx, frameTime);
                return;
            case 7:
                if (idx != playerIndex) {
                    if (model.cars[idx].frame >= 159) {
                        model.animateCar(3, idx, frameTime);
                        return;
                    }

                    model.animateCar(1, idx, frameTime * 2L);
                    return;
                }

                model.animatePlayer(5, idx, frameTime);
                return;
            case 8:
            case 9:
                if (idx == playerIndex) {
                    model.animatePlayer(6, idx, frameTime);
                    // The overlay is only switched on here and never off, so it stays up until
                    // setGameState hides it.
                    if (model.player.frame >= 522) {
                        overlayVisible = true;
                    }
                    return;
                }

                model.animateCar(3, idx, frameTime);
                return;
        }

    }

    // Renders the current scene and the optional overlay text.
    public final void render(Graphics canvas) {
        System.currentTimeMillis();
        long renderStart = 0L;
        long renderEnd = 0L;
        int angleMax = 0;

        try {
            // Refreshes matrices from carTransforms before the camera code reads car positions
            // from them.
            for (int carIdx = 0; carIdx < carCount; carIdx++) {
                syncMatrix(carIdx);
            }

            updateCamera();
            updateCameraTransform();
            // Maps the Y-axis camera angle to a horizontal scroll offset for the environment. For
            // a 240x320 screen at 90 degrees, 90*128*320 = 3686400, divided by 240*60 = 14400,
            // gives 256.
            int angleIndex = (int) ((cameraAngles[1] + 360.0F) % 360.0F * 128.0F * screenHeight) / (screenWidth * 60);
            model.environment.scroll(angleIndex, 0);
            // The two board ends sit at plus and minus (boardWidth/2 - 100)*0.2 shifted by
            // xOffset; with boardWidth 300 that is x = 10 and x = -10.
            model.boardEnds[0].position.set((boardWidth / 2 - 100) * 0.2F + xOffset, 0.0F, 0.0F);
            model.boardEnds[0].rotation.set(0.0F, 180.0F, 0.0F);
            model.boardEnds[0].setActive(false);
            model.boardEnds[1].position.set((-boardWidth / 2 + 100) * 0.2F + xOffset, 0.0F, 0.0F);
            model.boardEnds[1].rotation.set(0.0F, 0.0F, 0.0F);
            model.boardEnds[1].setActive(false);
            model.gates[0].position.set(0.0F, 0.0F, 13.1F);
            model.gates[0].rotation.set(0.0F, 0.0F, 0.0F);
            model.gates[0].setActive(false);
            model.gates[1].position.set(0.0F, 0.0F, 13.1F);
            model.gates[1].rotation.set(0.0F, 0.0F, 0.0F);
            if (animating) {
                animateBoard(elapsedTime);
                model.gates[1].setActive(true);
            } else {
                model.gates[1].setActive(false);
            }

            model.environment.eyePosition.set(cameraPosition[0], cameraPosition[1], cameraPosition[2]);
            model.environment.eyeRotation.set(cameraAngles[0], cameraAngles[1], cameraAngles[2]);

            // All four cars, shadows and flames are hidden first; the loop below shows again only
            // those with an index below carCount, and only while animating.
            for (int obj = 0; obj < 4; obj++) {
                model.cars[obj].setVisible(false);
                model.shadows[obj].setVisible(false);
                model.flames[obj].setVisible(false);
            }

            model.player.setVisible(true);
            int pickedIndex;
            if (animating) {
                for (int carIdx = 0; carIdx < carCount; carIdx++) {
                    if (carIdx != playerIndex) {
                        updateCarAnimation(carIdx, elapsedTime);
                        model.cars[carIdx].rotation.set(0.0F, 180.0F + headings[carIdx], 0.0F);
                        model.cars[carIdx].setVisible(true);
                        model.shadows[carIdx].rotation.set(model.cars[carIdx].rotation.x, model.cars[carIdx].rotation.y, model.cars[carIdx].rotation.z);
                        model.shadows[carIdx].position.set(model.cars[carIdx].position.x, model.cars[carIdx].position.y, model.cars[carIdx].position.z);
                        // Both arms end in the same call, and this branch runs only for non-player
                        // cars, so their shadows show in every state.
                        if (gameState != 8 && gameState != 9) {
                            model.shadows[carIdx].setVisible(true);
                        } else if (carIdx != playerIndex) {
                            model.shadows[carIdx].setVisible(true);
                        }

                        // Between frames 171 and 225, shadow and flame fade grow by 33 per frame.
                        // For example, frame 181 gives 10*33 = 330, and frame 225 gives 54,
                        // clamped to 53, so 1749.
                        if (model.cars[carIdx].frame >= 171 && model.cars[carIdx].frame <= 225) {
                            float smokeScale;
                            if ((smokeScale = model.cars[carIdx].frame - 171) > 53F) {
                                smokeScale = 53F;
                            }

                            model.shadows[carIdx].setFade((int) (smokeScale * 33F));
                            model.flames[carIdx].setFade((int) (smokeScale * 33F));
                            model.flames[carIdx].setVisible(true);
                        } else {
                            model.shadows[carIdx].setFade(0);
                            model.flames[carIdx].setFade(0);
                        }

                        model.shadows[carIdx].setEnabled(true);
                        model.flames[carIdx].rotation.set(model.cars[carIdx].rotation.x, model.cars[carIdx].rotation.y, model.cars[carIdx].rotation.z);
                        model.flames[carIdx].position.set(model.cars[carIdx].position.x, model.cars[carIdx].position.y, model.cars[carIdx].position.z);
                        // Texture layers 0, 2 and 3 get a random one of flame textures 3 to 5, and
                        // layer 1 one of 0 to 2, which gives flicker from frame to frame.
                        if ((pickedIndex = randomInRange(3, 6)) > 5) {
                            pickedIndex = 5;
                        }

                        model.flames[carIdx].setTexture(0, 0, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setTexture(0, 2, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setTexture(0, 3, 0, model.flameTextures[pickedIndex]);
                        if ((pickedIndex = randomInRange(0, 3)) > 2) {
                            pickedIndex = 2;
                        }

                        model.flames[carIdx].setTexture(0, 1, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setEnabled(true);
                    } else {
                        // The player slot animates and rotates model.player, but its shadow and
                        // flames still use the shared per-index arrays.
                        updateCarAnimation(playerIndex, elapsedTime);
                        model.player.rotation.set(0.0F, 180.0F + headings[playerIndex], 0.0F);
                        model.player.setVisible(true);
                        model.shadows[carIdx].rotation.set(model.player.rotation.x, model.player.rotation.y, model.player.rotation.z);
                        model.shadows[carIdx].position.set(model.player.position.x, model.player.position.y, model.player.position.z);
                        // Unlike the other cars, the player's shadow is not turned on during the
                        // crash states 8 and 9.
                        if (gameState != 8 && gameState != 9) {
                            model.shadows[playerIndex].setVisible(true);
                        }

                        if (model.player.frame >= 171 && model.player.frame <= 225) {
                            float smokeScale;
                            if ((smokeScale = model.player.frame - 171) > 53F) {
                                smokeScale = 53F;
                            }

                            model.shadows[carIdx].setFade((int) (smokeScale * 33F));
                            model.flames[carIdx].setFade((int) (smokeScale * 33F));
                            model.flames[carIdx].setVisible(true);
                        } else {
                            model.shadows[carIdx].setFade(0);
                            model.flames[carIdx].setFade(0);
                        }

                        model.shadows[carIdx].setEnabled(true);
                        model.flames[carIdx].rotation.set(model.player.rotation.x, model.player.rotation.y, model.player.rotation.z);
                        model.flames[carIdx].position.set(model.player.position.x, model.player.position.y, model.player.position.z);
                        if ((pickedIndex = randomInRange(3, 6)) > 5) {
                            pickedIndex = 5;
                        }

                        model.flames[carIdx].setTexture(0, 0, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setTexture(0, 2, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setTexture(0, 3, 0, model.flameTextures[pickedIndex]);
                        if ((pickedIndex = randomInRange(0, 3)) > 2) {
                            pickedIndex = 2;
                        }

                        model.flames[carIdx].setTexture(0, 1, 0, model.flameTextures[pickedIndex]);
                        model.flames[carIdx].setEnabled(true);
                    }
                }
            }

            // The marker follows the player every frame and is tinted with that player's slot
            // color.
            model.markers[0].position.set(model.player.position.x, model.player.position.y, model.player.position.z);
            model.markers[0].rotation.set(0.0F, 0.0F, 0.0F);
            model.markers[0].animate(0, 990, (int) elapsedTime, false, true);
            model.markers[0].setActive(true);
            model.markers[0].setPartColor(colors[playerIndex], 0, 0);
            model.render(canvas);
            if (overlayVisible) {
                // The two text lines are centered on x = 120, a fixed value that does not depend
                // on screenWidth, starting at y = 160, with the second line one font height lower.
                BitmapFont.drawFrames(106, 0, 120 - BitmapFont.framesWidth(106, 0) / 2, 160, canvas, 0xffffffff);
                BitmapFont.drawFrames(92, 0, 120 - BitmapFont.framesWidth(92, 0) / 2, 160 + BitmapFont.heights[0], canvas, 0xffffffff);
            }

            System.currentTimeMillis();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERROR ::::   ").append(e.toString()).toString());
        }
    }

    private void initLight() {
        lightPosition[0] = 1000.0F;
        lightPosition[1] = 400.0F;
        lightPosition[2] = -200.0F;
        new Transform();
    }

    public final int randomInRange(int min, int max) {
        // Returns a value from min to max - 1, since the remainder's magnitude is below max - min.
        // For (3, 6) that is 3, 4 or 5. Equal min and max divide by zero and throw
        // ArithmeticException.
        return min + Math.abs((random.nextInt() % (max - min)));
    }

    private void chooseSceneVariant() {
        // randomInRange(0, 2) gives only 0 or 1, so the switch below picks the first or second
        // background, with brightness 0.6 or 0.42.
        sceneVariant = randomInRange(0, 2);
        if (sceneVariant > 1) {
            sceneVariant = 1;
        }

        switch (sceneVariant) {
            case 0:
                model.environment.setBackground(model.backgrounds[0]);
                model.environment.setBrightness(0.6F);
                return;
            case 1:
                model.environment.setBackground(model.backgrounds[1]);
                model.environment.setBrightness(0.42F);
                return;
            case 2:
                model.environment.setBackground(model.backgrounds[2]);
                model.environment.setBrightness(0.2F);
                return;
        }

    }

    private void initScene(int step) {
        new Appearance();
        Object shape = null;
        switch (step) {
            case 0:
                boardWidth = 200;
                segmentCount = 0;
                log("Init3D... STARTED");
                break;
            default:
                break;
        }

        // Runs for every step value, so boardTransform exists after any call; setBoardWidth relies
        // on it.
        boardTransform = new Transform();
    }

    private void setBoardWidth(int boardLength) {
        boardWidth = boardLength;
        // One segment per 25 units beyond 200. A board length of 400 gives 8, and buildTrack then
        // places 8 - 4 = 4 segments.
        segmentCount = (boardWidth - 200) / 25;
        boardTransform.setIdentity();
        boardTransform.postTranslate(-1.0F, 0.0F, 13.0F);
        boardTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
        buildTrack();
    }

    private void buildTrack() {
        Transform segmentTransform = new Transform();
        Transform decoTransform = new Transform();
        Transform borderTransform = new Transform();
        segmentTransform.setIdentity();
        decoTransform.setIdentity();
        borderTransform.setIdentity();
        trackTransforms = null;
        // segmentCount must be at least 4, so boardLength must be at least 300. At exactly 4 the
        // array stays null, and below 4 the negative size throws NegativeArraySizeException.
        if (segmentCount != 4) {
            trackTransforms = new Transform[segmentCount - 4];
        }

        for (int i = 0; i < segmentCount - 4; i++) {
            segmentTransform.setIdentity();
            // Segments step 25 board units (5 world units) from the right end leftward. With
            // boardWidth 400 they sit at x = 20, 15, 10 and 5.
            segmentTransform.postTranslate((boardWidth / 2 - 100 - 25 * i) * 0.2F, 0.0F, 0.0F);
            segmentTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
            trackTransforms[i] = new Transform(segmentTransform);
        }

        decoTransform.setIdentity();
        borderTransform.setIdentity();
        borderTransform.postTranslate((-boardWidth / 2 + 100) * 0.2F + 5.0F + 20.0F, 0.0F, 0.0F);
        borderTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
        new Transform(borderTransform);
        decoTransform.setIdentity();
        borderTransform.setIdentity();
        borderTransform.postTranslate((boardWidth / 2 - 100) * 0.2F, 0.0F, 0.0F);
        borderTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
        new Transform(borderTransform);
    }

    // Resets camera parameters to a known default orientation and rebuilds the projection.
    public final void resetCamera() {
        // Mode 8 builds the camera from cameraPosition and cameraAngles, so this default puts it
        // at height 1.5 with no rotation.
        cameraMode = 8;
        cameraPosition[0] = 0.0F;
        cameraPosition[1] = 1.5F;
        cameraPosition[2] = 0.0F;
        cameraAngles[0] = 0.0F;
        cameraAngles[1] = 0.0F;
        cameraAngles[2] = 0.0F;
        cameraTransform.set(cameraMatrix);
        // setupProjection creates the camera and a fresh cameraTransform, so it must run before
        // updateCameraTransform hands either to Graphics3D.
        setupProjection();
    }

    /**
     * In camera mode 8, the second angle turns the camera about Y and the first about X; the third
     * is stored but not applied.
     */
    public final void setCameraPose(float x, float y, float z, float yaw, float pitch, float roll) {
        cameraPosition[0] = x;
        cameraPosition[1] = y;
        cameraPosition[2] = z;
        cameraAngles[0] = yaw;
        cameraAngles[1] = pitch;
        cameraAngles[2] = roll;
    }

    // Interpolates the camera toward a target pose over the given number of frames.
    public final void easeCamera(float endX, float endY, float endZ, float endYaw, float endPitch, float endRoll, int frames) {
        float deltaYawA;
        float deltaYawB;
        float deltaYaw;
        if (frames <= 0) {
            return;
        }

        if (cameraPosition[0] != endX) {
            if (Math.abs(cameraPosition[0] - endX) < 0.5F) {
                cameraPosition[0] = endX;
            } else if (cameraPosition[0] > endX) {
                deltaYaw = (cameraPosition[0] - endX) / frames;
                cameraPosition[0] -= deltaYaw;
            } else {
                deltaYaw = (-cameraPosition[0] + endX) / frames;
                cameraPosition[0] += deltaYaw;
            }
        }

        if (cameraPosition[1] != endY) {
            if (Math.abs(cameraPosition[1] - endY) < 0.5F) {
                cameraPosition[1] = endY;
            } else if (cameraPosition[1] > endY) {
                deltaYaw = (cameraPosition[1] - endY) / frames;
                cameraPosition[1] -= deltaYaw;
            } else {
                deltaYaw = (-cameraPosition[1] + endY) / frames;
                cameraPosition[1] += deltaYaw;
            }
        }

        if (cameraPosition[2] != endZ) {
            if (Math.abs(cameraPosition[2] - endZ) < 0.5F) {
                cameraPosition[2] = endZ;
            } else if (cameraPosition[2] > endZ) {
                deltaYaw = (cameraPosition[2] - endZ) / frames;
                cameraPosition[2] -= deltaYaw;
            } else {
                deltaYaw = (-cameraPosition[2] + endZ) / frames;
                cameraPosition[2] += deltaYaw;
            }
        }

        if (cameraAngles[0] != endYaw) {
            // Adding 1080 before the remainder keeps differences above -1080 positive, so both
            // wrapped distances fall in 0 to 360. The angle snaps when either distance is under 2
            // degrees.
            if ((cameraAngles[0] - endYaw + 1080.0F) % 360F < 2.0F || (-cameraAngles[0] + endYaw + 1080.0F) % 360F < 2.0F) {
                cameraAngles[0] = endYaw;
            } else {
                boolean rotateForward = true;
                // Turns the shorter way round. From 350 toward 10, the backward distance is 1420 %
                // 360 = 340 and the forward one is 740 % 360 = 20, so the angle rises by 20/frames
                // and wraps back into 0 to 360.
                deltaYawA = (cameraAngles[0] - endYaw + 1080F) % 360F;
                deltaYawB = (-cameraAngles[0] + endYaw + 1080F) % 360F;
                if (deltaYawA < deltaYawB) {
                    rotateForward = false;
                }

                if (rotateForward) {
                    deltaYaw = (-cameraAngles[0] + endYaw + 1080F) % 360F / frames;
                    cameraAngles[0] += deltaYaw;
                } else {
                    deltaYaw = (cameraAngles[0] - endYaw + 1080F) % 360F / frames;
                    cameraAngles[0] -= deltaYaw;
                }

                cameraAngles[0] = (cameraAngles[0] + 1080F) % 360F;
            }
        }

        if (cameraAngles[1] != endPitch) {
            if ((cameraAngles[1] - endPitch + 1080.0F) % 360F < 2.0F || (-cameraAngles[1] + endPitch + 1080.0F) % 360F < 2.0F) {
                cameraAngles[1] = endPitch;
            } else {
                boolean rotateForward = true;
                deltaYawA = (cameraAngles[1] - endPitch + 1080F) % 360F;
                deltaYawB = (-cameraAngles[1] + endPitch + 1080F) % 360F;
                if (deltaYawA < deltaYawB) {
                    rotateForward = false;
                }

                if (rotateForward) {
                    deltaYaw = (-cameraAngles[1] + endPitch + 1080F) % 360F / frames;
                    cameraAngles[1] += deltaYaw;
                } else {
                    deltaYaw = (cameraAngles[1] - endPitch + 1080F) % 360F / frames;
                    cameraAngles[1] -= deltaYaw;
                }

                cameraAngles[1] = (cameraAngles[1] + 1080F) % 360F;
            }
        }

        if (cameraAngles[2] != endRoll) {
            if ((cameraAngles[2] - endRoll + 1080.0F) % 360F < 2.0F || (-cameraAngles[2] + endRoll + 1080.0F) % 360F < 2.0F) {
                cameraAngles[2] = endRoll;
                return;
            }

            boolean rotateForward = true;
            deltaYawA = (cameraAngles[2] - endRoll + 1080F) % 360F;
            deltaYawB = (-cameraAngles[2] + endRoll + 1080F) % 360F;
            if (deltaYawA < deltaYawB) {
                rotateForward = false;
            }

            if (rotateForward) {
                deltaYaw = (-cameraAngles[2] + endRoll + 1080F) % 360F / frames;
                cameraAngles[2] += deltaYaw;
            } else {
                deltaYaw = (cameraAngles[2] - endRoll + 1080F) % 360F / frames;
                cameraAngles[2] -= deltaYaw;
            }

            cameraAngles[2] = (cameraAngles[2] + 1080F) % 360F;
        }
    }

    // Chooses a camera behavior based on game state, optionally animating toward a desired pose.
    public final void updateCamera() {
        // Runs before updateCameraTransform in render, so it uses the matrices that syncMatrix has
        // just refreshed and needs playerIndex set by setPlayer.
        switch (gameState) {
            case 0:
                return;
            case 2:
                // A fixed budget of 6 frames means each call covers a sixth of the remaining
                // distance, so the camera keeps closing in on the player without a set arrival
                // frame.
                easeCamera(matrices[playerIndex][3], 1.5F, matrices[playerIndex][11], 0.0F, targetHeading - 80.0F + 180.0F, 0.0F, 6);
                return;
            case 3:
                easeCamera(-1.0F, 1.5F, 4.0F, 0.0F, 220.0F, 0.0F, timer);
                timer--;
                return;
            case 4:
                setCameraPose(0.0F, 1.5F, 0.0F, 0.0F, 0.0F, 0.0F);
                return;
            case 1:
            case 6:
            case 7:
                // Keeps the camera 4 units toward negative Z from the player, with an X offset
                // scaled by matrix index 10, and turns it 50 degrees past the car's stored angle.
                easeCamera(matrices[playerIndex][3] + 4.0F * matrices[playerIndex][10], 1.5F, matrices[playerIndex][11] - 4.0F, 0.0F, carAngles[playerIndex] - 130.0F + 180.0F, 0.0F, timer);
                timer--;
                return;
            case 8:
            case 9:
                // The crash states only run down the timer, so the camera holds its last pose.
                timer--;
                return;
            case 5:
                easeCamera(matrices[playerIndex][3] - 3.0F, 1.5F, matrices[playerIndex][11] + 3.0F, 0.0F, -45F, 0.0F, timer);
                timer--;
                return;
        }

    }

    // Updates the saved camera transform matrix to match the currently selected camera mode.
    public final void updateCameraTransform() {
        switch (cameraMode) {
            case 1:
                // Turns currentHeading toward the player's heading by at most turnSpeed per call,
                // taking the shorter way. When both ways are equal, at 180 degrees apart, it does
                // not turn.
                targetHeading = carAngles[playerIndex];
                float delta = (targetHeading - currentHeading + 360.0F) % 360.0F;
                float inverseDelta = (currentHeading - targetHeading + 360.0F) % 360.0F;
                if (delta < inverseDelta) {
                    if (delta < turnSpeed) {
                        currentHeading = targetHeading;
                    } else {
                        currentHeading += turnSpeed;
                    }
                } else if (delta != inverseDelta) {
                    if (inverseDelta < turnSpeed) {
                        currentHeading = targetHeading;
                    } else {
                        currentHeading -= turnSpeed;
                    }
                }

                currentHeading = (currentHeading + 360.0F) % 360.0F;
                cameraTransform.setIdentity();
                // Builds a chase view: move to the car, face along the smoothed heading, rise 3
                // units, tilt down 5 degrees, and back off 7 units along local Z.
                cameraTransform.postTranslate(matrices[playerIndex][3], matrices[playerIndex][7], matrices[playerIndex][11]);
                cameraTransform.postRotate(-90F + currentHeading, 0.0F, 1.0F, 0.0F);
                cameraTransform.postTranslate(0.0F, 3F, 0.0F);
                cameraTransform.postRotate(-5F, 1.0F, 0.0F, 0.0F);
                cameraTransform.postTranslate(0.0F, 0.0F, 7F);
                break;
            case 7:
                // Rides on the car's own transform, sitting 4 units back instead of 7.
                cameraTransform.set(carTransforms[playerIndex]);
                cameraTransform.postTranslate(0.0F, 3F, 0.0F);
                cameraTransform.postRotate(-5F, 1.0F, 0.0F, 0.0F);
                cameraTransform.postTranslate(0.0F, 0.0F, 4F);
                break;
            case 8:
                cameraTransform.setIdentity();
                cameraTransform.postTranslate(cameraPosition[0], cameraPosition[1], cameraPosition[2]);
                // Y rotation comes before X, so the second angle sets the heading and the first
                // tilts within that heading.
                cameraTransform.postRotate(cameraAngles[1], 0.0F, 1.0F, 0.0F);
                cameraTransform.postRotate(cameraAngles[0], 1.0F, 0.0F, 0.0F);
                break;
            default:
                break;
        }

        // Every mode, including unknown ones, refreshes cameraMatrix and the look-at target and
        // hands the transform to Graphics3D, which therefore must already exist.
        cameraTransform.get(cameraMatrix);
        updateCameraTarget();
        graphics3D.setCamera(camera, cameraTransform);
    }

    // Replaces the debug message buffer with the given text.
    public final void log(String message) {
        // Empties the buffer before appending, so it holds only the latest message.
        logLength = logBuffer.length();
        logBuffer.delete(0, logLength);
        logBuffer.append(message);
    }

    // Configures the perspective projection and derived frustum parameters for the active viewport.
    public final void setupProjection() {
        // Sets the camera's Z axis in cameraMatrix to (0, 0, -1) so the first target computed
        // below lies along +Z from the matrix position.
        cameraMatrix[2] = -0.0F;
        cameraMatrix[6] = -0.0F;
        cameraMatrix[10] = -1.0F;
        fieldOfView = 60F;
        float fovRadians = fieldOfView * 3.1415927F / 180F / 2F;
        nearPlane = 1.0F;
        farPlane = 1000.0F;
        depthRange = farPlane - nearPlane;
        float halfHeight;
        // With a 60-degree field of view, halfHeight is 1000 * tan(15 degrees), about 268, and
        // halfWidth scales it by the screen aspect.
        float halfWidth = (halfHeight = farPlane * (float) Math.tan(fovRadians * 0.5F)) * screenWidth / screenHeight;
        float filVec[];
        Math.sqrt((filVec = new float[] {-halfWidth, -halfHeight, 0.5F * depthRange - nearPlane})[0] * filVec[0] + filVec[1] * filVec[1] + filVec[2] * filVec[2]);
        cameraTarget[0] = cameraMatrix[3] - cameraMatrix[2] * (depthRange * 0.5f + nearPlane);
        cameraTarget[1] = cameraMatrix[7] - cameraMatrix[6] * (depthRange * 0.5f + nearPlane);
        cameraTarget[2] = cameraMatrix[11] - cameraMatrix[10] * (depthRange * 0.5f + nearPlane);
        float tanY = 0.0F;
        Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
        float tanX = 0.0F;
        Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight + farPlane * farPlane);
        float tanZ = 0.0F;
        float tzRatio = 0.0F;
        float ntRatio = 0.0F;
        camera = new Camera();
        // Aspect is width divided by height, so the constructor must have set a nonzero
        // screenHeight before this runs.
        camera.setPerspective(fieldOfView, (float) screenWidth / screenHeight, nearPlane, farPlane);
        // A new Transform is the identity, so the camera sits at the origin until
        // updateCameraTransform runs.
        cameraTransform = new Transform();
    }

    // Recomputes the world-space look-at target from the current camera direction and plane settings.
    public final void updateCameraTarget() {
        // Column 2 of the row-major matrix is the camera's local Z axis in world space, and M3G
        // cameras look down -Z, so subtracting it gives a point ahead. With depthRange 999 and
        // near plane 1, the point is 500.5 units away; an unrotated camera at (0, 1.5, 0) targets
        // (0, 1.5, -500.5).
        cameraTarget[0] = cameraMatrix[3] - cameraMatrix[2] * (depthRange * 0.5f + nearPlane);
        cameraTarget[1] = cameraMatrix[7] - cameraMatrix[6] * (depthRange * 0.5f + nearPlane);
        cameraTarget[2] = cameraMatrix[11] - cameraMatrix[10] * (depthRange * 0.5f + nearPlane);
    }
}
