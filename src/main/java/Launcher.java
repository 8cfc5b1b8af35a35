/*
 * Simulates one racer on a track made of an upper and a lower straight joined by arcs at each end,
 * using fixed-point motion, an integer sine table and one input bit per frame. Static setLevel
 * sets the track width and the wall, midline and scroll values derived from it, which every
 * instance shares; init reads level and midX, so setLevel should run before ships are built for a
 * track. handleKey sets the rising flag from a key press, a recorded bit or computeAim, and
 * advance consumes it to change heading, turn rate and energy. moveProjectile then moves the ship,
 * checkCollisions snaps it off walls through placeAt and deflect, and replayMoves starts and
 * expires timed effects. Bounces of player and computer ships log encoded moves that getMoves
 * exports and ghost ships read back from record bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Launcher {

    /**
     * Set true by deflect when the player ship rebounds off an outer wall; this class only ever
     * sets it to true.
     */
    public boolean launched = false;

    /**
     * X position computed by computeAim: the ship may coast only while it has not yet reached this
     * x in its direction of travel.
     */
    private short aimThresholdB = 0;
    /**
     * Wall row that computeAim's straight-line prediction is tested against: 172 on the lower
     * straight, 10 on the upper.
     */
    private short aimLimitBottom = 0;

    /**
     * Track widths in pixels; setLevel maps each level to one of these three.
     */
    public final static short[] speedTable = {300, 325, 350};

    /**
     * Track width for the current level; 200 holds only until setLevel runs, and every geometry
     * value below is derived from it.
     */
    public static short power = 200;

    /**
     * X where the right-hand arcs begin and are centred; all four of these equal power - 100 and
     * setLevel recomputes them (325 gives 225).
     */
    public static short nearLeft = (short)(power - 100);
    public static short nearRight = (short)(power - 100);
    public static short farLeft = (short)(power - 100);
    public static short farRight = (short)(power - 100);
    /**
     * Static, so shared by every ship: set when the player fires or rises; this class never clears
     * it.
     */
    public static boolean ended = false;

    /**
     * Finishing position; handleKey assigns it on the player's entry in world.racers outside a
     * tournament.
     */
    public short place = 0;
    public boolean active = false;

    // Track best record time
    public static short timeLimit = 1000;

    /**
     * Horizontal middle of the track; checkCollisions counts passes in the 25-pixel column
     * starting here, and ships start 25 pixels left of it.
     */
    public static short midX = (short)(power / 2);

    // The four lanes start at different vertical pixel rows
    public final static short[] heightLevels = {134, 145, 156, 167};

    // Pixel-to-world scale for the scrolling view; computed in setLevel from the current track speed.
    public static int scale = 16000 / power;

    public long xFixed;    // X position in fixed-point (divide by 1e6 for pixels)
    public long yFixed;    // Y position in fixed-point (divide by 1e7 for pixels)

    // Integer pixel position
    public short posX;
    public short posY;

    /**
     * Per-tick energy gain, passed to moveProjectile through fallRate; 0 while dodging or at zero
     * energy after a crash, -17 while dead.
     */
    public byte gravity = 35;
    /**
     * Energy cap applied in moveProjectile; a slow action lowers it to 575 for 50 frames.
     */
    public int maxEnergy = 1150;

    /**
     * Turn-rate bounds and the fixed part of each rise's energy cost.
     */
    private long maxPull;
    private long minPull;
    private long drag;

    /**
     * Track index set by setLevel; it selects the record bytes and driver name.
     */
    public static int level = 0;

    /**
     * Velocities scaled by sine table value times energy / 10; computeAim reuses them to project
     * the path.
     */
    private long velY;
    private long velX;

    public long energy;  // Current energy (distance projected per tick)
    /**
     * Copy of gravity taken at the end of advance and added to energy by moveProjectile.
     */
    private long fallRate;

    public long pull; // Turn rate applied while rising
    public short angle;  // Current angle in degrees (0-359)
    public long angleSpread;  // How many degrees left to close the gap
    /**
     * Also indexes heightLevels for the start row, and computeAim scripts the opening frames for
     * lanes 1 and 3.
     */
    public byte mode; // Chosen launch mode/lane (0-3)

    public short targetAngle; // Desired angle they're steering toward
    public boolean hasFired = false;  // Has this ship been launched yet?
    public short angleIndex;  // Index into the sprite rotation table (targetAngle / 10)
    public boolean dead = false;
    public boolean finished = false;  // Set once the ship is out of the race
    public boolean crashed = false;

    public boolean stuck = false;

    public short[][] trail;  // Ring buffer of [x, y] smoke positions behind the ship
    public byte[] trailAge;    // Age of each trail point: -1=fresh, 0-6=fading, 7=free
    private byte trailIndex = 0;

    /**
     * Used only after a crash: each tick at zero energy burns one, and below zero the ship is
     * finished, so 40 allows 41 such ticks.
     */
    public short fuel = 40;

    /**
     * Set to 20 when deflect triggers a dodge or a boost.
     */
    public short cooldown = 0;

    // ---- Flags ----

    public boolean rising = false;

    public boolean isPlayer;  // true if this ship is keyboard-controlled by the player
    public boolean isReplay;  // true if this ship is steered by the computer
    private byte difficulty; // Difficulty for computer-steered ships

    public byte passCount;  // Times the ship crossed the midline from the top half
    public boolean onPad = true;   // Set while the ship is in the top half at the midline
    public boolean passed = false;
    public boolean idle = false;
    public boolean visible = true;
    public boolean paused = false; // Mirrors rising

    // Input buffer, one bit per frame
    public BitArray input;

    /**
     * Per-ship tick counter incremented in advance; it indexes input bits and is the timestamp in
     * encoded moves.
     */
    public short frame = 0;

    public short tick = 0;

    // Ghost ships walk their pre-recorded input history.
    // Stored as int: low word = frame number, high word = action code (1=dodge, 2=slow, 3=power).
    public Vector moves;
    public short moveIndex = 0;

    /**
     * Frames at which timed effects began; replayMoves ends each one 50 frames later and resets it
     * to 0.
     */
    public short lastPowerFrame = 0;

    public short lastSlowFrame = 0;

    public short lastDodgeFrame = 0;
    public short lastBoostFrame = 0;

    /**
     * dodging and boosting are raised in deflect; replayMoves clears all three when the matching
     * 50-frame window ends.
     */
    public boolean dodging = false;
    public boolean boosting = false;
    public boolean slowed = false;

    public byte comboA = 0; // Counts shallow bounces
    public byte comboB = 0; // Counts steep bounces

    /**
     * Collision point: ship pixel position plus the sprite offset for the current rotation.
     */
    public long hitX;
    public long hitY;
    public long offsetX = 0;
    public long offsetY = 0;

    public long reflectAngle; // Wall angle used for the bounce
    public long normalAngle; // Angle of the hit point on the arc
    /**
     * A tenth of the hit point's offset from an arc centre, used to nudge the point back inside an
     * outer arc or out of an inner one.
     */
    public long deltaX = 0;
    public long deltaY = 0;

    public GameCanvas world; // Reference back to the owning GameCanvas

    // sin(0..90 degrees) scaled by 1,000,000
    private static int[] sinTable = new int[]{2, 17452, 34899, 52335, 69756, 87155, 104528, 121869, 139173, 156434, 173648, 190808, 207911, 224951, 241921, 258819, 275637, 292371, 309016, 325568, 342020, 358367, 374606, 390731, 406736, 422618, 438371, 453990, 469471, 484809, 499999, 515038, 529919, 544639, 559192, 573576, 587785, 601815, 615661, 629320, 642787, 656059, 669130, 681998, 694658, 707106, 719339, 731353, 743144, 754709, 766044, 777145, 788010, 798635, 809016, 819152, 829037, 838670, 848048, 857167, 866025, 874619, 882947, 891006, 898794, 906307, 913545, 920504, 927183, 933580, 939692, 945518, 951056, 956304, 961261, 965925, 970295, 974370, 978147, 981627, 984807, 987688, 990268, 992546, 994521, 996194, 997564, 998629, 999390, 999847, 1000000};

    /**
     * Folds any degree value into 0-359 and then into the first quadrant by symmetry; e.g. 120
     * returns sinTable[60] and 210 returns -sinTable[30] = -499999.
     */
    public final static int sinScaled(int degrees) {
        degrees %= 360;
        // Java's % keeps the dividend's sign, so -30 % 360 is -30 and needs the +360 to become
        // 330.
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees <= 90) {
            return sinTable[degrees];
        }
        if (degrees <= 180) {
            return sinTable[180 - degrees];
        }
        if (degrees <= 270) {
            return -sinTable[degrees - 180];
        }
        return -sinTable[360 - degrees];
    }

    /**
     * Returns whole degrees from -90 to 90 by finding the first table entry greater than the
     * magnitude, so it rounds up: 500000 returns 31 because sinTable[30] = 499999 is not greater.
     * The sign is restored at the end.
     */
    public final static int asinScaled(int value) {

        int idx = 0;
        int sign = 1;

        if (value < 0) {
            value = -value;
            sign = -1;
        }
        if (value == 0) {
            return 0;
        }
        // Since sinTable[90] is 1000000, any smaller value stops the search below at index 90 or
        // earlier.
        if (value >= 1000000) {
            return 90;
        }

        // Linear search up the table
        while (sinTable[idx] <= value) {
            idx++;
        }
        return idx * sign;

    }

    // Main constructor — record bytes for the ship are provided
    public Launcher(byte mode, boolean isPlayer, GameCanvas world, boolean isReplay, byte difficulty, byte[] pendingRecordBytes) {
        init(mode, isPlayer, world, isReplay, difficulty, false, pendingRecordBytes);
    }

    // Convenience constructor — uses the stored record for the current track
    public Launcher(byte mode, boolean isPlayer, GameCanvas world, boolean isReplay, byte difficulty) {
        // randomize true makes a ghost parse world.recordBytes[level] instead of caller bytes.
        init(mode, isPlayer, world, isReplay, difficulty, true, null);
    }

    /**
     * Resets trail and state, reads the stored record header into the static timeLimit and the
     * level's driver name, fills or loads input bits according to who steers, then places the ship
     * at midX - 25 on its lane's row with start physics.
     */
    private void init(byte mode, boolean isPlayer, GameCanvas world, boolean isReplay, byte difficulty, boolean randomize, byte[] recordBytes) {
        this.trail = new short[8][2];
        this.trailAge = new byte[8];
        // Ages start at 0-7 so every slot differs; each dead tick in moveProjectile adds one
        // modulo 8.
        for (int i = 0; i < 8; i++) {
            this.trailAge[i] = (byte) i;
        }
        this.fuel = 40;
        this.difficulty = difficulty;
        this.active = false;

        this.world = world;
        this.isReplay = isReplay;
        this.isPlayer = isPlayer;
        // Indices 0-3 hold the lane as one-hot bits and frame-indexed bits follow from 4.
        this.input = new BitArray(900);
        this.mode = mode;

        this.moves = new Vector(10, 5); // initial capacity 10, grow by 5
        this.moveIndex = (short) 0;

        // Load record bytes for the current track (or empty array if none)
        byte[] raw;

        // A stored record of one byte or less counts as none. Its layout is a short time, a byte
        // name length and that many chars; a read failure leaves timeLimit and the name as far as
        // they got.
        if ((raw = this.world.recordBytes[level]).length > 1)
        {
            // Header: [time:short][nameLen:byte][nameChars:char... ]
            DataInputStream header = new DataInputStream(new ByteArrayInputStream(raw));
            int nameLen;

            try {
                // timeLimit is static, so building any ship overwrites the shared record time.
                this.timeLimit = header.readShort();
                nameLen = header.readByte();
                StringBuffer nameBuf;

                this.world.driverNames[level] = "";

                // Builds the name one char at a time; a negative length byte reads none.
                for (int i = 0; i < nameLen; i++) {
                    nameBuf = new StringBuffer();
                    this.world.driverNames[level] = nameBuf.append(this.world.driverNames[level]).append(header.readChar()).toString();
                }

                header.close();
            } catch (Exception e) {
            }
        } else {
            // No record — use default name from BitmapFont
            this.timeLimit = 1000;
            this.world.driverNames[level] = BitmapFont.strings[90][0];
        }

        if (this.isPlayer) {
            // Player: fill input from one-hot mode selection
            for (int i = 0; i < 4; i++) {
                if (this.mode == i) {
                    this.input.set(i, true);
                } else {
                    this.input.set(i, false);
                }
            }
        } else {
            if (!isReplay) {
                // Ghost ship: parse saved move records
                DataInputStream moveReader;
                // randomize is true only from the convenience constructor. Either source starts
                // with the same header, so time and name are read again before the move list.
                if (!randomize) {
                    moveReader = new DataInputStream(new ByteArrayInputStream(recordBytes));
                } else {
                    moveReader = new DataInputStream(new ByteArrayInputStream(raw));
                }

                try {
                    moveReader.readShort(); // skip record time
                    int nameLen = moveReader.readByte(); // record name length
                    this.world.driverNames[level] = "";
                    for (int i = 0; i < nameLen; i++) {
                        StringBuffer nameBuf2 = new StringBuffer();
                        this.world.driverNames[level] = nameBuf2.append(this.world.driverNames[level]).append(moveReader.readChar()).toString();
                    }

                    // A move count and that many ints in the low-frame/high-action form
                    // replayMoves decodes, then an input byte count and the bytes themselves.
                    int moveCount = moveReader.readInt();
                    for (int i = 0; i < moveCount; i++) {
                        this.moves.addElement(new Integer(moveReader.readInt()));
                    }

                    int inputLen = moveReader.readInt();
                    // The ghost's input bits are replaced by the recorded bytes in a 1500-byte
                    // array.
                    this.input.bits = new byte[1500];
                    for (int i = 0; i < inputLen; i++) {
                        this.input.bits[i] = moveReader.readByte();
                    }
                } catch (IOException e) {
                }

                // Recovers the lane from bits 0-3; if several are set, the highest index wins.
                if (this.input.bits != null) {
                    for (int i = 0; i < 4; i++) {
                        if (this.input.get(i)) {
                            this.mode = (byte) i;
                        }
                    }
                }
            } else {
                // Computer-steered ship keeps the given mode
                this.mode = mode;
            }
        }

        // Starting position: midpoint of the track, vertically at the chosen lane
        this.posX = (short)(midX - 25);
        this.posY = heightLevels[this.mode];

        // Convert integer positions to fixed-point for sub-pixel physics
        this.xFixed = this.posX * 1000000;
        this.yFixed = this.posY * 10000000;

        // Initial physics state: minimum energy, level heading
        this.energy = 550L;
        this.angle = (short) 0;
        this.angleIndex = (short) 0;

        // Starting at 4 keeps frame-indexed input bits clear of indices 0-3, which hold the lane
        // that ghost loading reads back.
        this.frame = (short) 4;  // Start at frame 4
        this.gravity = (byte) 35;

        // Turn rate stays between 2 and 9 degrees per tick; drag is the fixed part of each rise's
        // energy cost.
        this.minPull = 2L;
        this.maxPull = 9L;
        this.drag = 12L;
    }

    // Sets up speed and track geometry for the chosen track.
    public final static void setLevel(int levelIndex) {
        level = levelIndex;

        // Levels 0, 1, 7 get 325; 2, 5, 6 get 350; 3, 4, 8 get 300; any other index keeps the
        // previous power.
        switch (level) {
            case 7:
            case 1:
            case 0:
                power = speedTable[1];

                break;
            case 6:
            case 5:
            case 2:
                power = speedTable[2];

                break;
            case 8:
            case 4:
            case 3:
                power = speedTable[0];

                break;
        }

        // Example for level 2: power 350 gives walls at 250, midX 175 and scale 16000 / 350 = 45
        // after integer division.
        nearLeft = (short)(power - 100);
        nearRight = (short)(power - 100);
        farLeft = (short)(power - 100);
        farRight = (short)(power - 100);

        midX = (short)(power / 2);
        scale = 16000 / power;
    }

    /**
     * Only key 306 presses for the player; any other key clears paused and records a 0 bit. Before
     * firing, a press either starts the player from the intro (tournament placings, or a place and
     * finish count) or, once racing, fires the ship; after firing it makes the ship rise. The bit
     * written at the current frame is what a ghost later replays.
     */
    public final void handleKey(int key) {
        if (this.isPlayer) {
            if (key == 306) {
                if (this.hasFired) {
                    this.paused = true;
                    this.rising = true;
                    ended = true;
                } else {
                    if (!this.world.racing || this.world.intro) {
                        if (this.world.tournament) {
                            this.world.assignPositions(this.world.playerIndex, KeyCodes.currentRound);
                            // A tournament marks all four racers as finished entering the start
                            // state.
                            this.world.finishedRacers = (byte) 4;
                            this.world.racers[this.world.playerIndex].active = true;
                        } else {
                            this.world.racers[this.world.playerIndex].active = true;
                            this.world.racers[this.world.playerIndex].place = this.world.racerCount;
                            this.world.racing = false;
                            this.world.intro = false;
                            this.world.finishedRacers = (byte) this.world.racerCount;
                        }
                    } else {
                        ended = true;
                        this.hasFired = true;
                        this.world.lastAction = -1;
                    }
                }

                // Record input bit for this frame
                this.input.set(this.frame, true);
            } else {
                this.paused = false;
                this.input.set(this.frame, false);
            }
        } else if (this.isReplay) {
            // Computer-steered ships decide their own input
            computeAim();
        } else {
            // A recorded 1 fires a ghost the first time and makes it rise afterwards, like the
            // player branch; a failed read is swallowed and counts as no press.
            try {
                if (this.input.get(this.frame)) {
                    if (!this.hasFired) {
                        this.hasFired = true;
                    } else {
                        this.paused = true;
                        this.rising = true;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unboxes the move log into an int array in recorded order; an empty log gives an empty array.
     */
    public final int[] getMoves() {
        int size = this.moves.size();
        int[] result = new int[size];

        for (int i = 0; i < size; ++i) {
            result[i] = ((Integer) this.moves.elementAt(i)).intValue();
        }

        return result;
    }


    // Pre-recorded replay: executes scheduled dodge/slow/power actions from
    // the moves vector at the exact frames they were originally made.

    public final void replayMoves() {
        // Only ghosts consume moves, read strictly in order, so at most one entry fires per call
        // and entries must be sorted by frame.
        if (!this.isPlayer && !this.isReplay) {
            int mv;
            try {
                // Reading past the end yields 0, whose action code 0 matches no case.
                mv = ((Integer) this.moves.elementAt(this.moveIndex)).intValue();
            } catch (Exception e) {
                mv = 0;
            }

            // Example: 65656 is 65536 | 120, so at frame 120 the ghost dodges with action 1.
            if (this.frame == (mv & 65535)) {
                ++this.moveIndex;

                switch ((short)(mv >> 16)) {
                    case 1:
                        if (!this.dead) {
                            this.gravity = 0;
                        }

                        this.lastDodgeFrame = this.frame;
                        break;
                    case 2:
                        this.maxEnergy = 575;
                        this.lastSlowFrame = this.frame;
                        break;
                    case 3:
                        this.maxPull = 4L;
                        this.lastPowerFrame = this.frame;
                }
            }
        }

        // Expiry runs for every ship. A value of 0 means idle, so from frame 50 these blocks rerun
        // each tick and keep gravity 35 (unless dead), maxPull 9 and maxEnergy 1150 in place.
        // Example: a boost at frame 120 ends at frame 170.
        if (this.frame >= this.lastBoostFrame + 50) {
            this.lastBoostFrame = 0;
        }

        if (this.frame >= this.lastPowerFrame + 50) {
            this.boosting = false;
            this.lastPowerFrame = 0;
            this.maxPull = 9L;
        }

        if (this.frame >= this.lastDodgeFrame + 50) {
            this.dodging = false;
            this.lastDodgeFrame = 0;
            if (!this.dead) {
                this.gravity = 35;
            }
        }

        if (this.frame >= this.lastSlowFrame + 50) {
            this.slowed = false;
            this.lastSlowFrame = 0;
            this.maxEnergy = 1150;
        }
    }

    /**
     * A pending rise is consumed, so rising must be set again before the next tick; it grows the
     * turn rate, turns the heading counter-clockwise on screen and costs gravity + drag energy.
     * Otherwise the turn rate decays and the sprite target eases back to the heading. Crash
     * handling and the gain for moveProjectile come last.
     */
    public final void advance() {
        ++this.frame;
        if (this.rising) {
            this.rising = false;
            // Example from pull 2: successive rises turn 3, 4 and so on up to maxPull 9 degrees
            // per tick.
            this.pull += 1L;
            if (this.pull > this.maxPull) {
                this.pull = this.maxPull;
            }

            this.angle = (short)(int)(((long) this.angle + this.pull) % 360L);
            // targetAngle leads the heading by 10, so angleSpread is 10 in both branches; e.g.
            // angle 355 gives target 5 and 360 + 5 - 355 = 10.
            this.targetAngle = (short)(int)((10L + (long)this.angle) % 360L);
            if (this.angle <= this.targetAngle) {
                this.angleSpread = (long)this.targetAngle - (long)this.angle;
            } else {
                this.angleSpread = (long)(360 + this.targetAngle) - (long)this.angle;
            }

            // With gravity 35 and drag 12 a rise costs 47, and moveProjectile adds 35 back, so
            // rising nets -12 per tick; the 550 floor applies only while alive.
            this.energy -= (long)(this.gravity + this.drag);
            if(!this.dead)
            {
               if (this.energy < 550L) {
               this.energy = 550L;
            }
            }
            
        } else {
            this.pull -= 1L;
            if (this.pull < this.minPull) {
                this.pull = this.minPull;
            }

            // The target steps back 5 degrees per tick toward angle and is clamped there. Across
            // the 0/360 seam it can dip below zero (angle 355, target 0 becomes -5) before
            // snapping to angle, which updateIndex accepts.
            if (this.angle <= this.targetAngle) {
                this.angleSpread = (long)this.targetAngle - (long)this.angle;
                if (this.angleSpread > 0L) {
                    this.targetAngle -=(short) 5L;
                    if (this.targetAngle < this.angle) {
                        this.targetAngle = this.angle;
                    }
                } else {
                    this.targetAngle = this.angle;
                }
            } else {
                this.angleSpread = (long)(360 + this.targetAngle) - (long)this.angle;
                if (this.angleSpread > 0L && this.angleSpread < (long)this.angle) {
                    this.targetAngle -=(short) 5L;
                    if (this.targetAngle > this.angle) {
                        this.targetAngle = this.angle;
                    }
                } else {
                    this.targetAngle = this.angle;
                }
            }
        }

        // While dead, gravity is -17 unless energy is at or below zero; then one fuel is burned,
        // gravity and energy are zeroed, and once fuel goes negative the ship is finished and all
        // trail points move to (-100, -100).
        if (this.dead) {
            this.gravity =(byte) -17;
            if (this.energy <= 0L) {
                --this.fuel;
                this.gravity =(byte) 0;
                this.energy = 0L;
            }

            if (this.fuel < 0) {
                this.finished = true;

                for (int i = 0; i < 8; ++i) {
                    this.trail[i][0] = -100;
                    this.trail[i][1] = -100;
                }
            }
        }
        // Taken after any crash change so moveProjectile applies this tick's gain.
        this.fallRate = (long) this.gravity;
    }

    /**
     * Only a fired ship moves. sin(angle + 90) supplies the cosine, and velY is negated so angle
     * 90 moves up. Example: angle 0 and energy 1000 give velX 100000000, so xFixed grows by
     * 10000000 and the ship moves 10 pixels right.
     */
    public final void moveProjectile() {
        if (this.hasFired) {
            this.energy +=(long)this.fallRate;
            if (this.energy > (long)this.maxEnergy) {
                this.energy = (long)this.maxEnergy;
            }
            this.velX = Launcher.sinScaled(this.angle + 90) * this.energy / 10L;
            this.velY = -Launcher.sinScaled(this.angle) * this.energy / 10L;
            this.xFixed +=this.velX / 10L;
            this.yFixed +=this.velY;
            this.posX =(short)(this.xFixed / 1000000L);
            this.posY =(short)(this.yFixed / 10000000L);
            

          // Energy is held at 0 while dead, so from the next tick the position stops changing and
          // the smoke trail is fed instead.
          if(this.dead)
          {
          this.energy = 0;
          if(this.energy > 0)
          {          
          this.trail[this.trailIndex][0] = this.posX;
          this.trail[this.trailIndex][1] = this.posY;
          this.trailAge[this.trailIndex] = -1;
          this.trailIndex =(byte)((this.trailIndex + 1) % 8);
          for (int i = 0; i < 8; ++i) {
                this.trailAge[i] =(byte)((this.trailAge[i] + 1) % 8);
          }
          }
          else
          {
          if(this.trailIndex < 8)
          {
            if(!this.finished)
            {
          // Drops a smoke point within 7 pixels of the ship (nextInt() % 8 lies in -7..7) into the
          // current slot, then advances the slot and ages every point, age 7 wrapping to 0.
          this.trail[this.trailIndex][0] =(short)(this.posX + GameCanvas.random.nextInt() % 8);
          this.trail[this.trailIndex][1] =(short)(this.posY + GameCanvas.random.nextInt() % 8);
            }
          }
          this.trailIndex =(byte)((this.trailIndex + 1) % 8);
          for (int i = 0; i < 8; ++i) {
                this.trailAge[i] =(byte)((this.trailAge[i] + 1) % 8);
          }
          
          }          
          }
            
        }
    }

    /**
     * Decides each tick whether a computer ship rises: a threshold x shifted by speed and depth in
     * the lane, a straight-line prediction of where the path meets it, scripted opening rises for
     * lanes 1 and 3, then a random flip as a mistake.
     */
    public final void computeAim() {
        if (this.world.racing) {
            this.hasFired = true;
        }

        // 75 at the 550 floor energy and -75 at the 1150 cap, so fast ships shift the threshold
        // the other way.
        short aggr = (short)(int)((850L - this.energy) / 4L);
        
        
        if(this.posY > 100)
        {
            // Example with power 325 (farRight 225), posY 167 and energy 550: 75 * 27 * 2 / 141 =
            // 28, so the threshold is 5 + 225 - 25 + 28 = 233.
            this.aimThresholdB = (short)(5+this.farRight - 25 + (short)(aggr * (this.posY - 140) * 2 / 141));
        }
        else
        {
            // Example with posY 30 and energy 550: 75 * 22 * 2 / 141 = 23, so the threshold is 95
            // - 23 = 72.
            this.aimThresholdB = (short)(95 - (short)(aggr * (60 - this.posY - 8) * 2 / 141));
        }
        
        

        if (this.posY > 100 && this.posX < this.aimThresholdB) {
            this.aimLimitBottom = 172;
            if (this.velX > 0L) {
                // Projected y where the path reaches the threshold x; rise only if it would pass
                // below row 172. Not moving right always rises.
                long velAim = ((long)this.aimThresholdB -(long) this.posX) *(long) this.velY /(long)this.velX;
                if (velAim +(long) this.posY > (long)this.aimLimitBottom) {
                    this.rising = true;
                    this.paused = true;
                } else {
                    this.rising = false;
                    this.paused = false;
                }
            } else {
                this.rising = true;
                this.paused = true;
            }
        } else if (this.posY < 100 && this.posX > this.aimThresholdB) {
            this.aimLimitBottom = 10;
            if (this.velX < 0L) {
                // Mirror for the upper straight: rise if the path would go above row 10, and
                // always when not moving left.
                long velAim = ((long)this.aimThresholdB -(long) this.posX) *(long) this.velY /(long)this.velX;
                if (velAim +(long) this.posY < (long)this.aimLimitBottom) {
                    this.rising = true;
                    this.paused = true;
                } else {
                    this.rising = false;
                    this.paused = false;
                }
            } else {
                this.rising = true;
                this.paused = true;
            }
        } else {
            // Past the threshold, or exactly on row 100, the ship always rises.
            this.rising = true;
            this.paused = true;
        }

        // Lane 1 coasts through frame 13 and rises through 29; lane 3 coasts through 14, rises
        // through 31 and coasts at 32-33, overriding the prediction.
        if (this.mode == 1) {
            if (this.frame <= 13) {
                this.rising = false;
                this.paused = false;
            } else if (this.frame > 13 && this.frame < 30) {
                this.rising = true;
                this.paused = true;
            }
        } else if (this.mode == 3) {
            if (this.frame <= 14) {
                this.rising = false;
                this.paused = false;
            } else if (this.frame > 14 && this.frame < 32) {
                this.rising = true;
                this.paused = true;
            } else if (this.frame >= 32 && this.frame < 34) {
                this.rising = false;
                this.paused = false;
            }
        }
        long rand = GameCanvas.random.nextLong();
        short randLimit = (short)900;

        // The decision flips when the random long is a multiple of randLimit: 25 for graphics
        // option 0, 300 for option 1, 900 otherwise.
        switch(GameState.graphicsOption.index)
        {
        case 0:
         randLimit = (short)25;
        break;
        case 1:
         randLimit = (short)(300);
        break;
        }
        
        if (this.world.tournament) {
            // In a tournament a higher difficulty makes random mistakes more frequent; difficulty
            // 25 or above makes the divisor zero or negative.
            randLimit =(short)(900 - this.difficulty * 35);
            // Example: difficulty 10 gives 900 - 350 = 550.
            if (rand % (long)randLimit == 0L) {
                this.rising = !this.rising;
                this.paused = !this.paused;
            }
        } else {
            if (rand % (long)randLimit == 0L) {
                this.rising = !this.rising;
                this.paused = !this.paused;
            }
        }
    }

    /**
     * Computes the view offsets world.extraState from posX and world.extraValue from posY. Tracks
     * no wider than the screen do not scroll; otherwise the horizontal offset is pulled back by
     * scale * (power - posX) / 100 with a bias set by half and pass count, the vertical one shifts
     * by 149% of the distance from row 100, and both are clamped.
     */
    public final void scrollWorld() {
        if (power <= SpeedwayM.WSCREEN) {

            this.world.extraValue = 0;
            this.world.extraState = 0;
            return;

        } else {
            this.world.extraState = this.posX - 120 + 12;

            // Net vertical base is posY - 171.
            this.world.extraValue = this.posY - 160 + 6;
            this.world.extraValue += 5;
            this.world.extraValue -= 22;
        }

        // Example with power 350 (scale 45) and posX 300: trailing 50 and 45 * 50 / 100 = 22, so
        // an upper-half ship gets 300 - 108 - 22 = 170 before clamping.
        long trailing = (long)(power - this.posX);

        if (this.posY > 100)
        {
            // On the lower half the bias is 160, or 130 once passCount equals targetTime with
            // onPad set, or exceeds it.
            if (this.passCount == this.world.targetTime && this.onPad || this.passCount > this.world.targetTime) {
                this.world.extraState = (int)((long)this.world.extraState -((long)Launcher.scale * trailing / 100L - 160L + 20L + 10L));
            } else {
                this.world.extraState = (int)((long)this.world.extraState -((long)Launcher.scale * trailing / 100L - 160L));
            }
        } else {
            this.world.extraState = (int)((long)this.world.extraState -((long)Launcher.scale * trailing / 100L));
        }
        

        int startFinishOrder = 0;
        // Horizontal offset is kept in 0 .. power - WSCREEN, the width the track exceeds the
        // screen by.
        int maxFinishOrder = power - SpeedwayM.WSCREEN - 0;

        if (this.world.extraState < 0) {
            this.world.extraState = startFinishOrder;
        } else if (this.world.extraState >= 0 && this.world.extraState > maxFinishOrder) {
            this.world.extraState = maxFinishOrder;
        }

        // Example: posY 167 gives -4 - 149 * 67 / 100 = -4 - 99 = -103; posY 30 gives -141 + 104 =
        // -37, which the clamp below turns into -98.
        long varfinishOrder = (long)(this.posY - 100);

        if (this.posY < 100) {

            this.world.extraValue = (int)((long)this.world.extraValue -(6 * 25 - 1) * varfinishOrder / 100L);
        } else {
            this.world.extraValue = (int)((long)this.world.extraValue -(6 * 25 - 1) * varfinishOrder / 100L);
        }

        // Keeps the vertical offset between minus the bar image height and -98.
        if (this.world.extraValue < -this.world.barImage.getHeight()) {
            this.world.extraValue = -this.world.barImage.getHeight();
        } else if (this.world.extraValue > -98) {
            this.world.extraValue = -98;
        }
    }

    /**
     * Tests the collision point against the left arcs centred at (100, 100), the right arcs
     * centred at (power - 100, 100) and each half's straight walls. A hit moves the point back
     * into the track, deflect sets the heading and placeAt snaps the ship there; later tests use
     * the corrected point, so several can fire in one tick. Last, passes through the midline
     * column are counted.
     */
    public final void checkCollisions() {
        this.offsetX = 0L;
        this.offsetY = 0L;

        if (!this.rising) {

            // The offset is 19 minus the table entry for angleIndex, with separate tables for
            // rising and coasting; angleIndex comes from updateIndex.
            this.offsetX = 25 - GameCanvas.sectorCodesA[this.angleIndex][0] - 6;
            this.offsetY = 25 - GameCanvas.sectorCodesA[this.angleIndex][1] - 6;

        } else {

            this.offsetX = 25 - GameCanvas.sectorCodesB[this.angleIndex][0] - 6;
            this.offsetY = 25 - GameCanvas.sectorCodesB[this.angleIndex][1] - 6;

        }

        this.hitX = (long) this.posX + this.offsetX;
        this.hitY = (long) this.posY + this.offsetY;
        this.deltaX = 0;
        this.deltaY = 0;

        // Outer arc on the left (radius 90 around 100,100)
        if (this.hitX < 100L && (this.hitX - 100L) * (this.hitX - 100L) + (this.hitY - 100L) * (this.hitY - 100L) > 8100L) {
            this.deltaX = (this.hitX - 100L) / 10L; // Deltas allow to correct the trajectory
            this.deltaY = (this.hitY - 100L) / 10L;
            this.hitX -= this.deltaX;
            this.hitY -= this.deltaY;
            this.normalAngle = (long)Launcher.asinScaled((int)(-(this.hitY - 100L) * 1000000L / 90L));
            if (this.hitY > 100L && this.normalAngle == 90L) {
                this.normalAngle = 270L;
            }
            this.reflectAngle = 270L - this.normalAngle;
            this.deflect(this.reflectAngle, (long)this.angle, true);
            this.placeAt(this.hitX, this.hitY, this.offsetX, this.offsetY);
        }

        // Inner arc on the left
        if (this.hitX < 100L && (this.hitX - 100L) * (this.hitX - 100L) + (this.hitY - 100L) * (this.hitY - 100L) < 1444L) {
            this.deltaX = (this.hitX - 100L) / 10L;
            this.deltaY = (this.hitY - 100L) / 10L;
            this.hitX += this.deltaX;
            this.hitY += this.deltaY;
            this.normalAngle = (long)Launcher.asinScaled((int)(-(this.hitY - 100L) * 1000000L / 40L));
            if (this.hitY > 100L && this.normalAngle == 90L) {
                this.normalAngle = 270L;
            }
            this.reflectAngle = 270L - this.normalAngle;
            this.deflect(this.reflectAngle, (long)this.angle, false);
            this.placeAt(this.hitX, this.hitY, this.offsetX, this.offsetY);
        }

        // Outer arc on the right
        if (this.hitX > (long)this.nearLeft && (this.hitX - (long)this.farLeft) * (this.hitX - (long)this.farLeft) + (this.hitY - 100L) * (this.hitY - 100L) > 8100L) {
            this.deltaX = (this.hitX - (long)this.farLeft) / 10L;
            this.deltaY = (this.hitY - 100L) / 10L;
            this.hitX -= this.deltaX;
            this.hitY -= this.deltaY;
            this.normalAngle = (long)Launcher.asinScaled((int)(-(this.hitY - 100L) * 1000000L / 90L));
            if (this.hitY > 100L && this.normalAngle == 90L) {
                this.normalAngle = 270L;
            }
            this.reflectAngle = this.normalAngle + 90L;
            this.deflect(this.reflectAngle, (long)this.angle, true);
            this.placeAt(this.hitX, this.hitY, this.offsetX, this.offsetY);
        }

        // Inner arc on the right
        if (this.hitX > (long)this.nearRight && (this.hitX - (long)this.farRight) * (this.hitX - (long)this.farRight) + (this.hitY - 100L) * (this.hitY - 100L) < 1600L) {
            this.deltaX = (this.hitX - (long)this.farRight) / 10L;
            this.deltaY = (this.hitY - 100L) / 10L;
            this.hitX += this.deltaX;
            this.hitY += this.deltaY;
            this.normalAngle = (long)Launcher.asinScaled((int)(-(this.hitY - 100L) * 1000000L / 40L));
            if (this.hitY > 100L && this.normalAngle == 90L) {
                this.normalAngle = 270L;
            }
            this.reflectAngle = this.normalAngle + 90L;
            this.deflect(this.reflectAngle, (long)this.angle, false);
            this.placeAt(this.hitX, this.hitY, this.offsetX, this.offsetY);
        }

        // Straight walls of the upper half
        if (this.hitY < 100L && this.hitX < (long)this.nearLeft)
        {
            if (this.hitY < 13L
                    && this.hitX > 100L && this.hitX < this.nearLeft
               ) {
                this.placeAt(this.hitX, 13L, this.offsetX, this.offsetY);

                this.deflect(180L, (long)this.angle, true);

            }
            if (this.hitY > 60L
                    && this.hitX > 100L && this.hitX <(long)this.farRight
               ) {
                this.placeAt(this.hitX, 60L, this.offsetX, this.offsetY);

                this.deflect(180L, (long)this.angle, false);

            }
        }
        // Straight walls of the lower half
        if (this.hitY > 100L && this.hitX < (long)this.nearLeft) {
            if (this.hitY > 187L
                    && this.hitX > 100L && this.hitX < this.nearLeft
               ) {
                this.placeAt(this.hitX, 187L, this.offsetX, this.offsetY);

                this.deflect(360L, (long)this.angle, true);

            }
            if (this.hitY < 140L
                    && this.hitX > 100L && this.hitX <(long)this.farRight
               ) {
                this.placeAt(this.hitX, 140L, this.offsetX, this.offsetY);

                this.deflect(360L, (long)this.angle, false);

            }
        }
        // Count crossings of the midline
        if (this.hitX >= (long)(this.midX) && this.hitX < (long)(this.midX + 25)) {
            if (this.hitY < 100L) {
                this.onPad = true;
            } else if (this.onPad) {
                ++this.passCount;
                this.onPad = false;
                this.passed = true;
            }
        }
    }
    
    /**
     * Snaps the ship so its collision point lands on (dx, dy), rebuilds both fixed-point values so
     * moveProjectile continues from there, and resets energy to 550 (unless dead) and the turn
     * rate to minPull.
     */
    private void placeAt(long dx, long dy, long offsetX, long offsetY)
    {
        if(!this.dead)          
            this.energy = 550L;
        this.pull = this.minPull;
           
        this.posX =(short)(int)(dx-offsetX);
        this.posY =(short)(int)(dy-offsetY);

        this.xFixed = this.posX * 1000000;
        this.yFixed = this.posY * 10000000;   
    }

    /**
     * The gap between heading and wall, folded to 0-180, picks a 10-degree bounce under 45 or 20
     * otherwise, added for outer walls (goUp) and subtracted for inner ones. Outer hits fill the
     * combos; for player and computer ships a full combo leads by a 0-99 roll to a logged dodge or
     * boost, or to a crash.
     */
    private void deflect(long perpLineRad, long angle, boolean goUp) {
        if (perpLineRad == 360L) {
            perpLineRad = 0L;
        }

        // Example: wall 180, heading 170 gives 10, a glancing hit; wall 0, heading 300 gives 300,
        // folded to 60, a steep hit.
        long diffAngle = (long)Math.abs((perpLineRad -(long) angle) % 360L);

        if (diffAngle > 180L) {
            diffAngle = 360L - diffAngle;   // Lower is sharper           
        }
        int bounce;
        if (diffAngle < 45L) {
            this.world.playTrack(7);
            bounce = 10;
            if (goUp) {
                this.comboA += 2;
            }
            if (this.isPlayer) {
                this.world.vibrate(100);
            }
        } else {
            this.world.playTrack(7);
            bounce = 20;
            if (goUp) {
                comboB = (byte) (comboB + 4);
            }
            if (this.isPlayer) {
                this.world.vibrate(150);
            }
        }

        if (goUp) {
            this.angle =(short)(int)(((long) perpLineRad +(long) bounce) % 360L);
            if (this.isPlayer) {
                launched = true;

            }
        } else {
            // With wall 0 this is negative: 0 - 10 gives -10, not 350, since Java's % keeps the
            // sign; sinScaled and updateIndex both accept it.
            this.angle =(short)(int)(((long) perpLineRad -(long) bounce) % 360L);
        }

        this.targetAngle = this.angle;
        if (this.isPlayer || this.isReplay) {
            long rngC;
            byte rng;
            if ((rngC = GameCanvas.random.nextLong()) < 0L) {
                rngC = -rngC;
            }
            rng = (byte)(rngC % 100L);

            // comboA reaches 8 after four glancing outer hits: a roll of 75 or more crashes the
            // ship, otherwise it dodges with gravity 0 provided lastDodgeFrame is below the
            // current frame.
            if (this.comboA >= 8) {
                this.comboA = 0;
                if (rng >= 75) {
                    this.gravity = 0;
                    this.world.playTrack(8);

                    this.dead = true;
                    this.finished = true;
                    this.crashed = true;
                } else if (this.lastDodgeFrame < this.frame) {
                    this.cooldown = 60 / 3;
                    this.dodging = true;
                    this.gravity = 0;
                    this.lastDodgeFrame = this.frame;

                    // Action code 1 in the high word, frame in the low word
                    int encodedMove = 65536 | this.frame;
                    this.moves.addElement(new Integer(encodedMove));
                    ++this.moveIndex;
                }
            } else if (this.comboB >= 8) {
                this.comboB = 0;
                if (rng < 75) {
                    if (this.lastPowerFrame < this.frame) {
                        this.cooldown = 60 / 3;
                        this.boosting = true;
                        this.maxPull = 4L;
                        this.lastPowerFrame = this.frame;

                        // Action code 3 in the high word, frame in the low word
                        int encodedMove = 196608 | this.frame;
                        this.moves.addElement(new Integer(encodedMove));
                        ++this.moveIndex;
                    }
                } else {
                    this.gravity = 0;
                    this.world.playTrack(8);

                    this.dead = true;
                    this.finished = true;
                    this.stuck = true;
                }
            }
        }
    }

    /**
     * Maps targetAngle to a rotation index 0-35 for the sprite and offset tables; adding 360 first
     * handles values down to -360, e.g. -5 gives 355 / 10 = 35 and 187 gives 18.
     */
    public final void updateIndex() {
        this.angleIndex =(short)((((targetAngle + 360) % 360) / 10));
    }
}
