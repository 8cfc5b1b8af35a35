/*
 * Builds the game's menu screens and routes key codes through them. initItems creates the shared
 * static rows, and createMenus wraps them into ten anonymous Menu objects, links them through
 * backMenu and starts at mainMenu; createMenus must run after initItems because addItem reads each
 * row's right edge. The ten Menu bodies are identical: each handles slide-in and slide-out, the
 * highlight band and stepping of option rows. Each frame draw() paints the backdrop and either the
 * outgoing previousMenu or the incoming currentMenu, while handleInput() consumes
 * gameCanvas.lastAction to switch menus, change GameCanvas.gameState or start races. Rows such as
 * itemResume, musicToggle and trackSelector sit in several menus, so a change made through one
 * menu shows in all of them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameState
{
    // Static offset values used when rendering the UI.
    public static int offsetX = 0;
    public static int offsetY = 0;

    // Static menu element fields.
    public static GameElement itemPlay;
    public static GameElement itemOptions;
    public static GameElement itemHelp;
    public static GameElement itemAbout;
    public static GameElement itemExit;
    public static GameElement itemRecords;
    public static GameElement itemResume;
    public static GameElement itemSingleRace;
    public static GameElement itemTournament;
    public static GameElement itemOnline;
    /**
     * Option rows whose index is read when a race or download starts. trackSelector.index becomes
     * the level, ridersOption.index sets racerCount, and rankingOption.index is compared with
     * gameCanvas.loadedRanking.
     */
    public static MenuOption trackSelector;
    public static MenuOption rankingOption;
    public static MenuOption ridersOption;
    public static GameElement itemStart;
    public static GameElement itemBack;
    public static GameElement itemName;
    public static GameElement itemResetRecords;
    public static GameElement itemConfirmReset;
    public static GameElement itemDownload;
    public static GameElement itemUpload;
    public static GameElement itemMainMenu;
    /**
     * Setting rows. Of these, only musicToggle triggers an action in this class, through onAction.
     */
    public static MenuOption soundToggle;
    public static MenuOption musicToggle;
    public static MenuOption vibrateToggle;
    public static MenuOption graphicsOption;

    // Canvas, midlet and menus.
    public GameCanvas gameCanvas;
    public SpeedwayM midlet;
    public Menu mainMenu;
    public Menu optionsMenu;
    public Menu pauseOptionsMenu;
    public Menu pauseHelpMenu;
    /**
     * These three menus, and currentMenu below, are static, so they are shared across instances
     * and replaced whenever createMenus runs again.
     */
    public static Menu onlineMenu;
    public static Menu raceMenu;
    public static Menu pauseMenu;
    public Menu gameMenu;
    public Menu resetRecordsMenu;
    public Menu exitMenu;
    /**
     * The menu that receives key codes. It is painted by draw() once previousMenu has finished
     * sliding out. handleInput and openMenu change it, and createMenus ends by setting it to
     * mainMenu.
     */
    public static Menu currentMenu = null;
    /**
     * The menu still sliding out after a switch; draw() paints it instead of currentMenu while its
     * visible flag is true. It stays null until a handleInput path first sets it, and openMenu
     * relies on that.
     */
    public Menu previousMenu = null;
    public short[] slotValues;
    public short[] slotYOffsets;
    public short[] slotXOffsets;
    public boolean[] slotLocked;

    // State flags.
    public boolean titleVisible = false;
    /**
     * canSelect and toggleState together undo one music-toggle step. handleInput clears canSelect
     * and saves musicToggle.index in toggleState when it opens an options menu. The next
     * musicToggle onAction then writes the saved index back and sets canSelect again, instead of
     * starting or stopping music.
     */
    public boolean canSelect = true;
    public int toggleState = 0;

    /**
     * Height in pixels of the black band that drawBackground leaves above the background image.
     */
    public static int marginY = 25;
    /**
     * Extra downward shift for the menu block, chosen in draw() each frame: 20 normally and 70
     * while the pause menu is current.
     */
    private int menuOffsetY = 20;

    // Constructor.
    public GameState(SpeedwayM midlet)
    {
        // Only stores the midlet. initItems, then createMenus, must be called and gameCanvas
        // assigned before the object is drawn or given input.
        this.midlet = midlet;
    }

    // Initializes menu elements and settings.
    public final void initItems()
    {
        // Initialize dynamic arrays with 4-element length.
        slotValues = new short[4];
        slotXOffsets = new short[4];
        slotYOffsets = new short[4];
        slotLocked = new boolean[4];

        // Populate arrays with initial values.
        for (int i = 0; i < 4; i++)
        {
            // Each slot starts at 250. As i runs 0 to 3, the x offsets fall 15, 10, 5, 0 and the y
            // offsets fall 35, 30, 25, 20.
            slotValues[i] = 250;
            slotXOffsets[i] = (short)(15 - (i * 5));
            slotYOffsets[i] = (short)(20 + ((3 - i) * 5));
            slotLocked[i] = false;
        }

        // Initialize GameElement objects.
        itemPlay = new GameElement(0);
        itemOptions = new GameElement(1);
        itemHelp = new GameElement(2);
        itemAbout = new GameElement(3);
        itemExit = new GameElement(4);
        itemResetRecords = new GameElement(81);
        itemConfirmReset = new GameElement(82);
        itemRecords = new GameElement(86);
        // itemResume starts hidden. While hidden, gameMenu opens on row 1 (single race), and
        // handleInput ignores a select on it until something sets visible to true.
        itemResume = new GameElement(5);
        itemResume.visible = false;
        itemSingleRace = new GameElement(6);
        itemTournament = new GameElement(7);
        itemOnline = new GameElement(8);
        itemMainMenu = new GameElement(104);

        // Initialize MenuOption objects.
        trackSelector = new MenuOption(13, 8);
        // Two positions, starting at 0. handleInput compares this index with
        // gameCanvas.loadedRanking to decide whether a download can be skipped.
        rankingOption = new MenuOption(99, 2);
        rankingOption.index = 0;
        // Starts with four positions. onAction, openMenu and handleInput lower it to three
        // whenever the chosen level has a record shorter than two bytes.
        ridersOption = new MenuOption(14, 4);
        itemStart = new GameElement(16);
        itemBack = new GameElement(9);
        new MenuOption(21, 2);
        itemName = new GameElement(17);
        // itemDownload is built with the same number as itemStart but is a separate object, so
        // handleInput's identity checks still tell them apart.
        itemDownload = new GameElement(16);
        itemUpload = new GameElement(20);
        soundToggle = new MenuOption(12, 1);
        musicToggle = new MenuOption(10, 1);
        vibrateToggle = new MenuOption(11, 1);
        // Initial toggle positions: sound on index 1, music and vibrate on index 0.
        vibrateToggle.index = 0;
        musicToggle.index = 0;
        soundToggle.index = 1;

        // graphicsOption becomes the second row of raceMenu, between the track and riders rows.
        graphicsOption = new MenuOption(21, 2);
    }

    // Creates menu structures for the main menu, game menu, options, pause, etc.
    public final void createMenus()
    {
        // Create and configure the main menu.
        mainMenu = new Menu()
        {
            // Explicit handle on the enclosing GameState. Every method below reaches shared rows
            // and menus through it, including static ones such as currentMenu and pauseMenu.
            private final GameState owner;

            // Menu constructor.
            {
                // Field setup for each new menu: an empty row list, the first row selected,
                // rowHeight 14 for the highlight band, and rightLimit 241, which sets how far rows
                // travel while sliding.
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // At this point the list is still empty and owner.gameMenu is not this object. So
                // reset() only sets slide to 3, visible to true and closing to false. The real
                // slide value comes from the next reset() after createMenus has added the rows.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // Width grows to the widest row plus 5 and never shrinks. For example, rows ending
                // at 80 and then 120 give 85, then 125.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                // Every MenuOption already in the list gets the new width as its right edge, not
                // only the new row. That keeps the value columns lined up even when a later row
                // widens the menu.
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // Returns at once when toggle() was called mid-slide (closing, with visible
                // already false) or when a close has finished. The menu is then not painted at
                // all, and draw() moves on to currentMenu.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                // Each pass draws one row and ends by translating back to the menu origin. draw()
                // undoes only its own horizontal shift, so a row that left g shifted would move
                // everything drawn after it.
                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    // Rows are stacked by each item's own lineHeight, so row i starts lineHeight *
                    // i below the menu top.
                    int yOffset = item.lineHeight * i;

                    // While closing, slide runs from -n (n rows) up to 3. Even rows move right by
                    // step*(slide+n+i) and odd rows left by step*(slide+n-i), clamped at 0, where
                    // step is (rightLimit+width)/6. Example: 6 rows and width 100 give step 341/6
                    // = 56; at slide -2, row 0 is 224 px right and row 1 is 168 px left.
                    if (closing)
                    {
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // While opening, slide counts down from 3+n to 0, using slide-n-i for odd
                        // rows and slide-n+i for even rows, clamped at 0. With 6 rows and step 56,
                        // at slide 9 row 0 is 168 px right and row 1 is 112 px left. Row 0 comes
                        // to rest when slide drops to 6, but row 4 only at 2, so lower even rows
                        // arrive last.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    // The slide and row offsets are applied together here and removed together by
                    // the negative translate at the end of the row.
                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    // The clip the row is drawn with: a box starting 10 px left of and above the
                    // row, width+30 wide and lineHeight+20 tall, moved by the static offsets.
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        // No band is drawn while closing or in game state 7, the state that
                        // selecting itemName enters. The band is drawn one pixel higher, and both
                        // branches below translate back down.
                        g.translate(0, -1);

                        // The test is on owner.currentMenu, not on this menu, so the narrow
                        // pause-menu clip applies whenever the pause menu is current, whichever
                        // menu is being drawn.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            // The band is rowHeight-1 = 13 px tall. The white lines at 0 and
                            // rowHeight-2 = 12 outline its top and bottom edges.
                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // Centres the row inside width+10, the same span draw() uses to centre the
                    // whole menu. Example: width 125 and a row ending at 80 give (135-80)/2 = 27.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        // For the name row, the label and the player name after it are centred as
                        // one block by moving left by half the name's width.
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        // The name is drawn at the row's right edge plus 3. Outside state 7 only
                        // the second branch runs, so titleVisible ends every such frame as true.
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    // While the row is still away from its rest position, gameCanvas.textImage is
                    // drawn in its place. item.draw runs only once the row has arrived, and
                    // receives true for the highlighted row.
                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    // Removes the spacing, slide and row offsets in one call; the highlight's
                    // -1/+1 pair has already cancelled out.
                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    // A close ends when slide reaches 3. The next call clears visible, and the
                    // early return at the top then hides the menu from then on.
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                // Opening moves one step per call until slide is 0. The call after that clears
                // visible, which draw() and handleInput treat as the menu having settled.
                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // current() is the option that onKey has just stepped, so the level follows
                    // trackSelector's new index at once.
                    Launcher.setLevel(((MenuOption)current()).index);
                    // A record of fewer than two bytes is treated as no record for the level;
                    // handleInput's reset writes exactly one zero byte. In that case the riders
                    // row is cut to three positions and Upload is hidden.
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        // Steps the riders index forward and then back under the new count of
                        // three.
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        // With a record present, the fourth riders position is restored and Upload
                        // is shown again.
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    // When canSelect is true this is a real change: index 1 starts music through
                    // startMusicIfEnabled(false), and any other index stops it.
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        // The saved index overwrites the step just made, so the first musicToggle
                        // action after an options menu opens changes neither the index nor the
                        // music. handleInput opens those menus with row 0, musicToggle, selected
                        // and then passes the same select code to onKey, which lands here.
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // Code 303 moves to the next row. The pre-increment changes selected before the
                // clamp: with six rows and selected 5 it becomes 6 and is clamped back to 5.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    // Clearing lastAction marks the code as consumed, so handleInput does not act
                    // on it again.
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // Code 302 moves to the previous row; selected 0 becomes -1 and is clamped back to
                // 0.
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // Code 300 steps an option row backwards and then runs onAction. On a plain
                // GameElement row this code and the forward codes do nothing here, and lastAction
                // is left set.
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // 306 and 304 are also handleInput's select codes, and handleInput calls onKey
                // after its own item checks. Selecting an option row therefore steps it forward.
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                // Casts without a range check, so selected must stay within 0..items.size()-1
                // whenever this is called.
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // For mainMenu this test is false, so reset() only restarts the slide here.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // slide = 3 + n starts every row away from its rest position. The six-row main
                // menu gets 9, so visible clears on the tenth drawMenu call.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                // Closing from rest (slide 0) sets slide to -n and keeps visible true, so drawMenu
                // plays the slide-out. Toggling mid-animation negates slide and clears visible, so
                // the early return skips the menu entirely. Either way closing becomes true.
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the main menu.
        mainMenu.addItem(itemPlay);
        mainMenu.addItem(itemOptions);
        mainMenu.addItem(itemRecords);
        mainMenu.addItem(itemHelp);
        mainMenu.addItem(itemAbout);
        // Exit is the sixth and last row, index 5, which handleInput's back code selects on the
        // main menu.
        mainMenu.addItem(itemExit);

        pauseMenu = new Menu()
        {
            // Same handle as in mainMenu. Here owner.pauseMenu is this very object once
            // createMenus has stored it, so the highlight test below picks the narrow clip
            // whenever this menu is current.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // No rows yet, so slide is 3 here. The value 3 + 5 = 8 appears only when
                // handleInput calls pauseMenu.reset().
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // Resume, Options, Help, Main menu and Exit are plain GameElements, so the
                // alignment loop below finds no MenuOption to update for this menu.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // As with every menu, a close started mid-slide hides the pause menu at once
                // instead of playing its slide-out.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    // Five rows of lineHeight h span 5h pixels below the menu origin.
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Five rows: a close from rest starts at slide -5. Row 0 stays put while
                        // rows 2 and 4 start 2 and 4 steps right; odd rows begin moving left only
                        // once slide + 5 - i is positive, e.g. row 1 at slide -3.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Five rows with width 90 give step 331/6 = 55. At reset's slide 8, row 0
                        // is 165 px right, row 1 is 110 px left, row 2 is 275 px right, and row 3
                        // is already in place.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    // Horizontal slide and vertical row offset are applied together and taken off
                    // together at the end of the row.
                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            // Pause-menu branch: same colours and band, but the clip from x -24 to
                            // 106 trims the band to a 130 px column around the rows.
                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // The span width+10 used here matches the translatedX that draw() computes for
                    // this menu, so each row is centred on the screen.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    // Example with five rows at slide 6 while opening: rows 1 and 3 are already at
                    // rest and draw their items, while rows 0, 2 and 4 are still 55, 165 and 275
                    // px right and show gameCanvas.textImage.
                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    // Five rows close from slide -5 to 3, eight steps, and visible clears on the
                    // call after slide reaches 3.
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                // From reset's 8 it takes eight calls to reach 0. handleInput accepts a select on
                // the pause menu only after the following call clears visible.
                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // onKey calls onAction only for MenuOption rows, and the pause menu has none,
                    // so this body is not reached through it.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // With five rows, selected stays within 0..4.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // No pause row is a MenuOption, so these stepping codes leave both selected and
                // lastAction unchanged.
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                // Row 0 returns itemResume even while it is hidden; handleInput checks visible
                // after calling this.
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for the pause menu, so only slide, closing and visible are reset.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Five rows give slide 8 on every reset.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                // handleInput toggles the pause menu when leaving it for options, help or the main
                // menu. If the menu is at rest, slide becomes -5 and the close is animated.
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the pause menu.
        pauseMenu.addItem(itemResume);
        pauseMenu.addItem(itemOptions);
        pauseMenu.addItem(itemHelp);
        pauseMenu.addItem(itemMainMenu);
        pauseMenu.addItem(itemExit);
        // A null backMenu is never followed here, because handleInput's back code handles
        // pauseMenu separately by resuming play with gameState 1.
        pauseMenu.backMenu = null;
        pauseMenu.selected = 0;


        // Create and configure the exit menu.
        exitMenu = new Menu()
        {
            // exitMenu has a single row, itemResume. While it is current, draw() paints a fixed
            // screen and returns before calling this menu's drawMenu.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // Empty list at this point, so slide is 3. itemExit's reset later gives 3 + 1 = 4.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // With itemResume as the only row, width becomes its right edge plus 5.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // Back on the exit screen makes this menu previousMenu and toggles it. draw()
                // never advanced its slide, so toggle finds slide non-zero and clears visible, and
                // draw() goes straight to the menu it returns to.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    // The single row sits at yOffset 0.
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // One row closing from rest starts at slide -1, so row 0 begins at 0 and
                        // moves one more step right on each call until slide reaches 3.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // From reset's slide 4, row 0 starts step*(4-1), three steps right, and
                        // comes to rest after three calls.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // Only one row can be highlighted here, and only if this menu's drawMenu
                        // is called.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // For the row that set width (right edge r, width r+5), spacing is (r+15-r)/2
                    // = 7 after integer division.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    // A close from slide -1 reaches 3 after four calls.
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // exitMenu holds no MenuOption, so this body is not reached through its onKey.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // With one row, both moves clamp selected back to 0 but still clear lastAction.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for exitMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // One row gives slide 4.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                // From rest, slide becomes -1; otherwise the current slide is negated and the menu
                // is hidden at once.
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the exit menu.
        exitMenu.addItem(itemResume);

        // Create and configure the game menu.
        gameMenu = new Menu()
        {
            // Used below to test this == owner.gameMenu, which becomes true only after createMenus
            // stores this object in gameMenu.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // gameMenu does not yet refer to this object when this runs, so the game-menu
                // branch of reset() is skipped during construction.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // Rows are Resume, Single race, Tournament, optionally Online, then Name. reset()
                // and openMenu can widen width further to fit the player name, which addItem does
                // not account for.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // A game menu toggled mid-slide, as when a tournament starts, is hidden here
                // immediately.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Row parity sets the direction. With Online present, Name is row 4 and
                        // leaves to the right; without it, Name is row 3 and leaves to the left.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Opening with five rows from slide 8: Resume, Tournament and Name (rows
                        // 0, 2, 4) come in from the right 3, 5 and 7 steps out, Single race from 2
                        // steps left, and Online already in place.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        // In state 7, entered by selecting Name, this block is skipped, so no band
                        // is drawn while the name is being edited.
                        g.translate(0, -1);

                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // This is the menu where the itemName case below applies, because Name is one
                    // of its rows.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        // Example: width 150, label right edge 60, name 40 px wide gives
                        // (160-60)/2 = 50, minus 20, so the label starts at 30.
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        // In state 7 titleVisible flips every frame, so the first drawText runs
                        // every frame and the second only every other frame.
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    // The game menu's close ends three calls after slide passes 0.
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // gameMenu holds no MenuOption, so onKey never reaches this body for it.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // Moving up from Single race reaches the Resume row at 0 even when it is hidden;
                // handleInput then ignores a select there.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // True only for this menu: it opens on Resume when that row is visible, otherwise
                // on Single race.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    // The Name row must fit frame set 17's width plus 6 px and then the player
                    // name. width only grows, so a shorter new name keeps the old width. Example:
                    // label 50 and name 70 give at least 126.
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Four or five rows, depending on Online, give slide 7 or 8.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                // handleInput toggles gameMenu when leaving it for the race, online or exit menus,
                // after storing it in previousMenu so that its slide-out is drawn.
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the game menu.
        gameMenu.addItem(itemResume);
        gameMenu.addItem(itemSingleRace);
        gameMenu.addItem(itemTournament);
        // itemOnline is added only when SpeedwayM.ONLINE is a non-empty string. Otherwise the menu
        // has four rows and Name sits at index 3.
        if (SpeedwayM.ONLINE.compareTo("") != 0 )
        {
            gameMenu.addItem(itemOnline);
        }
        gameMenu.addItem(itemName);
        // Back from the game menu returns to the main menu through handleInput's generic back
        // path.
        gameMenu.backMenu = mainMenu;

        // Create and configure the race menu.
        raceMenu = new Menu()
        {
            // Race menu handle. Its trackSelector and ridersOption rows drive onAction below.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // Empty at this point, so slide is 3. Handle input resets it to 3 + 4 = 7 on
                // entry.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // trackSelector, graphicsOption and ridersOption are MenuOptions, so each addItem
                // passes the current width to all of them. itemStart, added last, can widen the
                // menu and realign all three.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Four rows closing from slide -4: rows 0 and 1 start still, row 2 starts
                        // 2 steps right, and row 3, Start, starts moving left once slide reaches
                        // 0.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Four rows opening from slide 7: the track row is 3 steps right, graphics
                        // 2 steps left, riders 5 steps right, and Start already in place, so the
                        // row selected on entry is visible first.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        // The race menu opens with Start, row 3, highlighted, so item.draw gets
                        // true for it first.
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // This is where trackSelector's onAction takes effect: stepping the track row
                    // sets Launcher's level at once, before Start is chosen.
                    Launcher.setLevel(((MenuOption)current()).index);
                    // recordBytes holds one array per level and is indexed by Launcher.level;
                    // handleInput's reset loop refills indexes 0 to 8.
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        // Without a record the riders row loses its fourth position, and the
                        // online menu's Upload row is hidden.
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    // musicToggle is not a race menu row, so this branch is not reached from here.
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // With four rows, selected stays within 0..3.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // On the track row, code 300 steps back one track, and onAction then updates the
                // level and the riders row.
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for raceMenu; handleInput sets its selected to 3 after reset.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Four rows give slide 7.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the race menu.
        raceMenu.addItem(trackSelector);
        raceMenu.addItem(graphicsOption);
        raceMenu.addItem(ridersOption);
        raceMenu.addItem(itemStart);
        // Back from the race menu returns to the game menu.
        raceMenu.backMenu = gameMenu;
        // Start is row 3. handleInput sets the same value again after each reset.
        raceMenu.selected = 3;

        // Create and configure the options menu.
        optionsMenu = new Menu()
        {
            // Options menu handle. Its musicToggle row is where the canSelect guard in onAction
            // matters.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // slide is 3 here; 3 + 3 = 6 once the rows are in and handleInput resets it.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // musicToggle and soundToggle are also added to pauseOptionsMenu later, whose
                // addItem sets their right edge again from that menu's width. The last menu built
                // therefore decides where their values are drawn.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Three rows closing from slide -3: music and sound start in place, and
                        // Reset records starts 2 steps right.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Three rows opening from slide 6: music starts 3 steps right, sound 2
                        // steps left, and Reset records 5 steps right.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // The options menu is never the pause menu, so its band spans the full
                        // 330-px strip.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // trackSelector is not an options row, so this branch is not reached from
                    // here.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    // Live here: after the one reverted step, index 1 starts the music and any
                    // other index stops it.
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        // Example: music is off (index 0) when the options menu opens. handleInput
                        // stores 0, the select code's step is overwritten back to 0 and canSelect
                        // turns true, so only the user's next step turns music on.
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // Three rows, so selected stays within 0..2. Landing on Reset records calls no
                // onAction because it is not a MenuOption.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for optionsMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Three rows give slide 6.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the options menu.
        optionsMenu.addItem(musicToggle);
        // Resetting the guard here means a freshly built set of menus starts with music steps
        // acting normally.
        canSelect = true;
        toggleState = 0;
        optionsMenu.addItem(soundToggle);
        optionsMenu.addItem(itemResetRecords);
        optionsMenu.backMenu = mainMenu;
        // handleInput sets selected to 0 each time it opens this menu, so this initial 2 (Reset
        // records) only holds until then.
        optionsMenu.selected = 2;

        // Create and configure the options menu of the pause menu.
        pauseOptionsMenu = new Menu()
        {
            // Options menu used while the game is in state 19; it holds the same two music and
            // sound rows as optionsMenu.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // slide is 3 here; 3 + 2 = 5 after handleInput resets it.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // Two option rows only. width comes from the wider of musicToggle and soundToggle
                // plus 5, and both rows get it as their right edge.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Two rows closing from slide -2: both start in place. One call later, at
                        // -1, row 0 is 1 step right and row 1 is still in place.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Two rows opening from slide 5: music starts 3 steps right and sound 2
                        // steps left.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // When this menu is current the pause-menu test is true, so the full-width
                        // band is used even while the race is paused.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // trackSelector is not a row here, so this branch is not reached.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    // Same live music branch as optionsMenu, reached from state 19 through the
                    // pause menu's Options row.
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // With two rows, selected stays within 0..1.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for pauseOptionsMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Two rows give slide 5.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the options menu of the pause menu.
        pauseOptionsMenu.addItem(musicToggle);
        canSelect = true;
        toggleState = 0;
        pauseOptionsMenu.addItem(soundToggle);
        // In state 19, handleInput's back branch goes to pauseMenu without reading this link.
        pauseOptionsMenu.backMenu = pauseMenu;
        // handleInput sets selected to 0 before this menu is shown.
        pauseOptionsMenu.selected = 2;

        // Create and configure the help page of the pause menu.
        pauseHelpMenu = new Menu()
        {
            // While this menu is current, draw() does not call its drawMenu. It paints a page of
            // help text and the left key hint instead.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // slide is 3 here; handleInput's help path resets it to 3 + 1 = 4.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // Single row, itemResume, so width is its right edge plus 5.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // When not current, this menu is drawn only if it is previousMenu and still
                // visible.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Row 0 is even, so in this one-row menu it slides on the right side in
                        // both directions.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // The help menu is not pauseMenu, so when drawn it uses the wide band.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // For the only row, the one that set width, spacing comes to 7.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // No MenuOption here, so onKey never reaches this branch.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // Codes 303 and 302 clear lastAction here even though the single row cannot move.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for pauseHelpMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // One row gives slide 4.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the help page of the pause menu.
        pauseHelpMenu.addItem(itemResume);
        // The generic back path would follow this link, but in state 19 handleInput goes to
        // pauseMenu directly.
        pauseHelpMenu.backMenu = pauseMenu;

        // Create and configure the reset records menu.
        resetRecordsMenu = new Menu()
        {
            // Confirmation menu with the single row itemConfirmReset.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // slide is 3 here; entering through Reset records gives 3 + 1 = 4.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // width becomes itemConfirmReset's right edge plus 5.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                // After a confirmed reset this menu becomes previousMenu and plays its slide-out
                // before the options menu appears.
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // One row closing from rest: row 0 moves right by one more step on each
                        // call until slide reaches 3.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // Never the pause menu, so the full band is used.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // The confirm row, which set width, gets spacing 7.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // trackSelector is not a row here.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // One row: both moves clamp to 0 and clear lastAction.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for resetRecordsMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // One row gives slide 4.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the reset records menu.
        resetRecordsMenu.addItem(itemConfirmReset);
        // Back from the confirmation returns to the options menu through the generic back path.
        resetRecordsMenu.backMenu = optionsMenu;
        // handleInput sets selected to 0 when entering, which is the only valid row.
        resetRecordsMenu.selected = 1;

        // Create and configure the online menu.
        onlineMenu = new Menu()
        {
            // Online menu handle. Its track row's onAction also shows or hides this menu's own
            // Upload row.
            private final GameState owner;

            // Menu constructor.
            {
                owner = GameState.this;
                items = new Vector();
                selected = 0;
                slide = 3;
                width = 0;
                rowHeight = 14;
                rightLimit = 225 + 15 + 1;
                // slide is 3 here; handleInput's Online path resets it to 3 + 4 = 7.
                reset();
            }

            // Adds a GameElement to the menu.
            public final void addItem(GameElement element)
            {
                // trackSelector is shared with raceMenu, so adding it here resets its right edge
                // to this menu's width and overrides the value raceMenu gave it.
                width = Math.max(element.getRight() + 5, width);
                items.addElement(element);
                for (int i = 0; i < items.size(); i++)
                {
                    if (items.elementAt(i) instanceof MenuOption)
                    {
                        ((MenuOption)items.elementAt(i)).setRight(width);
                    }
                }
            }

            // Renders the menu items.
            public final void drawMenu(Graphics g)
            {
                if (!visible && closing) return;
                int slideX = 0;
                int offsetX = 0;

                for (int i = 0; i < items.size(); i++)
                {
                    GameElement item = (GameElement)items.elementAt(i);
                    int yOffset = item.lineHeight * i;

                    if (closing)
                    {
                        // Four rows closing from slide -4: track and ranking start in place,
                        // Download starts 2 steps right, and Upload starts moving left once slide
                        // reaches 0.
                        if (i % 2 == 1) {
                            // Odd items slide off to the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide + items.size() - i);
                        } else {
                            // Even items slide off to the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide + items.size() + i);
                        }
                    }
                    else
                    {
                        // Four rows opening from slide 7: track starts 3 steps right, ranking 2
                        // left, Download 5 right, and Upload already in place.
                        if (i % 2 == 1) {
                            // Odd items slide in from the left
                            slideX = -((rightLimit + width) / 6) * Math.max(0, slide - items.size() - i);
                        } else {
                            // Even items slide in from the right
                            slideX = ((rightLimit + width) / 6) * Math.max(0, slide - items.size() + i);
                        }
                    }

                    g.translate(slideX, yOffset);

                    // Set clipping to draw only within the defined region
                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    g.setClip(-50, -10 + owner.offsetY, 226, item.lineHeight + 10);

                    g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);

                    // Draw selection highlight if needed.
                    if (selected == i && !closing && GameCanvas.gameState != 7)
                    {
                        g.translate(0, -1);

                        // The online menu is never pauseMenu, so it uses the wide band.
                        if (owner.currentMenu != owner.pauseMenu)
                        {
                            g.setColor(0xFFFFA800); // Full alpha, red = 0xFF, green = 0xA8, blue = 0x00

                            g.setClip(-90, 0, 330, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            // Draw white boundary lines around the highlight.
                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            // Reset clipping and translate.
                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                        else
                        {
                            g.setColor(0xFFFFA800);

                            g.setClip(-24, 0, 130, 320);

                            g.fillRect(-90, 0, 330, rowHeight - 1);

                            g.setColor(0xFFFFFFFF);
                            g.drawLine(-90, 0, 330, 0);
                            g.drawLine(-90, rowHeight - 2, 330, rowHeight - 2);

                            g.setClip(-10 + owner.offsetX, -10 + owner.offsetY, width + 10 + 20, item.lineHeight + 20);
                            g.translate(0, 1);
                        }
                    }

                    // Download and Upload, if narrower than the option rows, are pushed further
                    // right by this centring.
                    int spacing = (width + 10 - item.getRight()) / 2;

                    if (item == owner.itemName)
                    {
                        spacing -= BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) / 2;
                    }

                    g.translate(spacing, 0);

                    // Draw the player name next to the race item; in state 7 it alternates each frame.
                    if (item == owner.itemName)
                    {
                        if (owner.titleVisible && GameCanvas.gameState == 7)
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            BitmapFont.drawText("", item.getRight() + 3 + BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0) - 5 + owner.offsetX, 3 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = false;
                        }
                        else
                        {
                            BitmapFont.drawText((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), item.getRight() + 3 + owner.offsetX, 1 + owner.offsetY, 0, 0, g);
                            owner.titleVisible = true;
                        }
                    }

                    if (slideX != 0)
                    {
                        g.drawImage(owner.gameCanvas.textImage, 0 + owner.offsetX, 0 + owner.offsetY, 0);
                    }
                    else
                    {
                        item.draw(g, selected == i);
                    }

                    g.translate(-(spacing + slideX), -yOffset);
                }

                // Animate menu slide in/out depending on state.
                if (closing)
                {
                    if (slide < 3)
                    {
                        slide++;
                        return;
                    } else
                    {
                        visible = false;
                        return;
                    }
                }

                if (slide > 0)
                {
                    slide--;
                    return;
                } else
                {
                    visible = false;
                    return;
                }
            }

            // Handles actions based on menu selection.
            public final void onAction(MenuOption option)
            {
                // The track selector sets the track and updates the riders option.
                if (option == owner.trackSelector)
                {
                    // Live here: changing the track on the online menu sets the level and shows or
                    // hides this menu's Upload row at once.
                    Launcher.setLevel(((MenuOption)current()).index);
                    if (owner.gameCanvas.recordBytes[Launcher.level].length<2)
                    {
                        owner.ridersOption.count = 3;
                        owner.ridersOption.next();
                        owner.ridersOption.previous();
                        // Hiding Upload makes handleInput ignore a select on that row until a
                        // track with a record is chosen.
                        owner.itemUpload.visible = false;
                    }
                    else
                    {
                        owner.ridersOption.count = 4;
                        owner.itemUpload.visible = true;
                    }

                }

                // The music toggle starts or stops the music; the first change after opening restores the saved value.
                if (option == owner.musicToggle)
                {
                    if (owner.canSelect)
                    {
                        if (option.index == 1)
                        {
                            owner.gameCanvas.startMusicIfEnabled(false);
                        } else
                        {
                            owner.gameCanvas.stopMusic();
                        }
                    } else
                    {
                        option.index = owner.toggleState;
                        owner.canSelect = true;
                    }
                }
            }

            // Handles key navigation and interactions.
            public final void onKey(int keyCode)
            {
                // With four rows, selected stays within 0..3.
                if (keyCode == 303)
                {
                    selected = Math.min(items.size() - 1, ++selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if (keyCode == 302)
                {
                    selected = Math.max(0, --selected);
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                // Stepping rankingOption runs onAction, but no branch handles it. Its index is
                // read only when Download is selected.
                if (keyCode == 300 && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).previous();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                    return;
                }
                if ((keyCode == 301 || keyCode == 306 || keyCode == 304) && (current() instanceof MenuOption))
                {
                    ((MenuOption)current()).next();
                    onAction((MenuOption)current());
                    owner.gameCanvas.lastAction = 0;
                }
            }

            // Returns current menu item at selected index.
            public final GameElement current()
            {
                return (GameElement)items.elementAt(selected);
            }

            // Prepares the menu for sliding in.
            public final void reset()
            {
                // False for onlineMenu.
                if (this == owner.gameMenu)
                {
                    if (owner.itemResume.visible)
                    {
                        selected = 0;
                    } else
                    {
                        selected = 1;
                    }
                    int i = BitmapFont.framesWidth(17, 0) + 6;
                    i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
                    width = Math.max(width, i);
                }
                closing = false;
                visible = true;
                // Four rows give slide 7.
                slide = 3 + items.size();
            }

            // Toggles menu between open/close states.
            public final void toggle()
            {
                if (slide == 0)
                {
                    slide = -items.size();
                    visible = true;
                }
                else
                {
                    slide = -slide;
                    visible = false;
                }
                closing = true;
            }
        };

        // Add buttons to the online menu.
        onlineMenu.addItem(trackSelector);
        onlineMenu.addItem(rankingOption);
        onlineMenu.addItem(itemDownload);
        onlineMenu.addItem(itemUpload);
        // handleInput's Online path also sets this same link each time it opens the menu.
        onlineMenu.backMenu = gameMenu;
        // The main menu is the first current menu. Its slide is 3 from construction until openMenu
        // or handleInput resets it.
        currentMenu = mainMenu;
    }

    /**
     * Static, so it can be called without a GameState. It paints black, then the first message
     * image inside a band, then the track.
     */
    public static final void drawBackground(Graphics g)
    {
        // A full-screen clip comes first, so the black fill covers everything whatever clip the
        // caller left behind.
        g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);

        g.setColor(0);
        g.fillRect(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);

        // With marginY 25, the band starts 25 px down and is 45 px shorter than the screen (2*25 -
        // 5). The image drawn at the origin therefore shows only inside the band, leaving black
        // margins.
        g.setClip(0,marginY,SpeedwayM.WSCREEN, SpeedwayM.HSCREEN - marginY*2 + 5);
        g.drawImage(GameCanvas.messageImages[0], 0, 0, 0);

        // The clip is opened to the full screen again before drawTrack.
        g.setClip(0, 0, SpeedwayM.WSCREEN, SpeedwayM.HSCREEN);

        GameCanvas.drawTrack(g);
    }


    /**
     * Paints one frame of the menu screen. Offsets and menuOffsetY are set first because drawMenu
     * reads them. The vertical translation is saved before the menu pass and restored after it, so
     * the bottom labels land in screen coordinates.
     */
    public final void draw(Graphics g)
    {
        offsetX = 0;
        offsetY = 0;
        // The pause menu sits 70 px lower than the other menus' 20 px.
        if(currentMenu != pauseMenu)
            menuOffsetY = 20;
        else
            menuOffsetY = 70;
        // In state 19 neither the backdrop nor the logo is painted, so whatever g already shows
        // stays beneath the menu.
        if(GameCanvas.gameState != 19)
        {
            drawBackground(g);
            if(gameCanvas.logoImage != null)
            {
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x 120 is the logo's horizontal
                // centre. The same 120 centres the exit frame and the help lines below.
                g.drawImage(gameCanvas.logoImage, 120, 22, 17);            }
        }

        // Draw the exit menu screen.
        if (currentMenu == exitMenu) {
            // Draw the centered frame.
            BitmapFont.drawFrames(105, 0, 120 - BitmapFont.framesWidth(105, 0) / 2, SpeedwayM.HSCREEN / 2, g, -1);

            // Frames 55 and 54 sit on the bottom line, one font row (heights[0]) high, 2 px in
            // from the left and right edges.
            BitmapFont.drawFrames(55, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(54, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(54, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            // Returning here skips the key hints and the menu pass, so exitMenu's own drawMenu is
            // never called while it is current.
            return;

        } else if (currentMenu == pauseHelpMenu)
        {
            // Draw the current page of text lines.
            for (int idx = 0, y = 0; idx < gameCanvas.rowsPerPage - 2; idx++) {
                if (idx + gameCanvas.pageSelected * (gameCanvas.rowsPerPage - 2) >= BitmapFont.frames[74].length) break;
                y = 0;

                // y holds the horizontal start that centres each line on x 120. Lines are placed
                // from the third font row down (idx + 2).
                y = 120 - BitmapFont.framesWidth(74, idx + gameCanvas.pageSelected * (gameCanvas.rowsPerPage - 2)) / 2;

                    BitmapFont.drawFrames(74, idx + gameCanvas.pageSelected * (gameCanvas.rowsPerPage - 2), y, BitmapFont.heights[0] * (idx + 2), g, -1);
            }

            // Draw the left key hint for the pause menu.
            gameCanvas.drawLeftKey(g);
        }

        // Draw the right key hint when not in state 7 and no menu is animating.
        if (GameCanvas.gameState != 7 &&
                (previousMenu == null || !previousMenu.visible) &&
                (currentMenu == null || !currentMenu.visible)) {
            // The right key hint is drawn only once neither the outgoing nor the incoming menu is
            // sliding, which is also when handleInput accepts a select.
            gameCanvas.drawRightKey(g);
        }

        // Draw left key if the current menu is not mainMenu and not in state 7.
        if (currentMenu != mainMenu && GameCanvas.gameState != 7)
        {
            // Every menu except the main one shows the left key hint, outside state 7.
            gameCanvas.drawLeftKey(g);
        }

        // Saved so that one translate after the menu pass can undo whatever vertical shifts the
        // pass made.
        int translatedY = g.getTranslateY();
        // The help page has no menu pass, because its text has already been drawn.
        if (currentMenu != pauseHelpMenu) {
            // Handle animated menu transitions.
            if (previousMenu != null && previousMenu.visible)
            {
                // Adjust y-translation based on menu type.
                if (previousMenu == mainMenu || previousMenu == gameMenu || GameCanvas.gameState == 19) {
                    // Main and game menus, and every menu in state 19, start a third of the way
                    // down the screen; the others start halfway. Both positions subtract one font
                    // row.
                    g.translate(0, SpeedwayM.HSCREEN / 3 - BitmapFont.heights[0]);
                } else {
                    g.translate(0, SpeedwayM.HSCREEN / 2 - BitmapFont.heights[0]);
                }

                // Translate and draw the previous menu.
                int translatedX = (SpeedwayM.WSCREEN - (previousMenu.width + 10)) / 2;
                // translatedX centres the span width+10. For example, on a screen 240 px wide a
                // menu 125 wide starts at (240-135)/2 = 52.
                g.translate(translatedX, menuOffsetY);
                // Only one menu is painted per frame: the outgoing one until its slide-out clears
                // visible, then the incoming one. The incoming slide therefore only starts once
                // the old menu has gone.
                previousMenu.drawMenu(g);
                // Horizontal and menuOffsetY shifts are undone here; the vertical menu position is
                // undone after the pass.
                g.translate(-translatedX, -menuOffsetY);
            }
            else if (currentMenu != null) {
                // Adjust y-translation based on menu type.
                if (currentMenu == mainMenu || currentMenu == gameMenu || GameCanvas.gameState == 19) {
                    g.translate(0, SpeedwayM.HSCREEN / 3 - BitmapFont.heights[0]);
                } else {
                    g.translate(0, SpeedwayM.HSCREEN / 2 - BitmapFont.heights[0]);
                }

                // Translate and draw the current menu.
                int translatedX = (SpeedwayM.WSCREEN - (currentMenu.width + 10)) / 2;
                g.translate(translatedX, menuOffsetY);
                // currentMenu's drawMenu advances its slide by one step on each frame that reaches
                // here.
                currentMenu.drawMenu(g);
                g.translate(-translatedX, -menuOffsetY);
            }
            else
            {
                // If no menu exists, draw the footer frame.
                BitmapFont.drawFrames(56, 0, SpeedwayM.WSCREEN / 2, 240 - BitmapFont.heights[0] - 5, g, -1);
            }
        }

        // Reset y-translation for rendering other UI elements.
        g.translate(0, translatedY - g.getTranslateY());

        // Draw additional labels on the game menu in state 7.
        if (currentMenu == gameMenu && GameCanvas.gameState == 7) {
            // In state 7 on the game menu, frames 94 and 93 take the bottom corners, placed like
            // frames 55 and 54 on the exit screen.
            BitmapFont.drawFrames(94, 0, 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
            BitmapFont.drawFrames(93, 0, SpeedwayM.WSCREEN - BitmapFont.framesWidth(93, 0) - 2, SpeedwayM.HSCREEN - BitmapFont.heights[0], g, -1);
        }
    }




    /**
     * Handles at most one pending action per call. Code 305 goes back, 306 and 304 select and then
     * pass the code to the now-current menu's onKey, and every other code goes straight to onKey.
     */
    public final void handleInput()
    {

        int key = 0;

        // A value of 0 or below means nothing is pending. lastAction is cleared only by the
        // branches that set it to 0 here or in onKey.
        if ((key = gameCanvas.lastAction) <= 0)
        {
            return;
        }

        // Handle the back action.
        if (key == 305)
        {
            // Back on the main menu does not leave it; it moves the highlight to the last row,
            // Exit, at index 5.
            if (currentMenu == mainMenu) {
                currentMenu.selected = currentMenu.items.size() - 1;
            } else if (currentMenu == pauseMenu)
            {
                // Back on the pause menu resumes play with gameState 1 and paused false, without
                // toggling or resetting any menu.
                GameCanvas.gameState = 1;
                gameCanvas.paused = false;
            } else if (GameCanvas.gameState == 19) {
                // In state 19, back always lands on pauseMenu whatever backMenu says, and
                // previousMenu is not updated.
                currentMenu.toggle();    // Start closing the current menu.
                currentMenu = pauseMenu; // Switch to the pause menu.
                currentMenu.reset();     // Reset the new menu.
            } else {
                // reset() is then called on currentMenu.backMenu, so that link must be set for the
                // menu being left. createMenus sets it on all menus except mainMenu, pauseMenu and
                // exitMenu, and itemExit sets exitMenu's.
                previousMenu = currentMenu;
                previousMenu.toggle();               // Start closing the current menu.
                currentMenu = currentMenu.backMenu;  // Move to the back menu.
                currentMenu.reset();                 // Reset the new menu.
            }
            gameCanvas.lastAction = 0;
            return;
        }
        // Handle the select action.
        if (key == 306 || key == 304)
        {
            // On the exit menu, hand over to the game loop.
            if (currentMenu == exitMenu)
            {
                // A select on the exit screen only calls stopLoop; lastAction and the menus are
                // left as they are.
                gameCanvas.gameLoop.stopLoop();
                return;
            }
            // Prevent input while the menu is animating.
            if (currentMenu.visible) {
                // lastAction is not cleared here, so unless other code clears it, the same select
                // is seen again on a later call once the slide has finished.
                return;
            }
            // Retrieve the currently selected menu element.
            GameElement item = currentMenu.current();
            // Ignore if the selected item is not visible.
            if (!item.visible) return;
            // Handle specific actions based on the selected menu item.
            // itemOptions: Opens the options menu, or in a race that of the pause menu.
            if (item == itemOptions)
            {
                // The menu being left is toggled but not stored in previousMenu.
                currentMenu.toggle();
                if (GameCanvas.gameState == 19)
                {
                    currentMenu = pauseOptionsMenu;         // Switch to the pause options menu.
                    pauseOptionsMenu.selected = 0;          // Select the first pause options item.
                    // Row 0 of both options menus is musicToggle, and the currentMenu.onKey(key)
                    // at the end of this branch steps it with the same select code. Clearing
                    // canSelect and saving the index here makes onAction put the index back
                    // instead of switching music.
                    canSelect = false;
                    toggleState = musicToggle.index;
                } else {
                    currentMenu = optionsMenu;          // Switch to the options menu.
                    optionsMenu.selected = 0;           // Select the first options item.
                    canSelect = false;
                    toggleState = musicToggle.index;
                }
                currentMenu.reset();                  // Reset the chosen menu.
            // itemMainMenu: Returns to the main menu.
            } else if (item == itemMainMenu)
            {
                currentMenu.toggle();                 // Start closing the current menu.
                // Plays track 6, switches to mainMenu and sets gameState 0. The main menu is reset
                // without a previousMenu slide-out.
                gameCanvas.playTrack(6);
                currentMenu = mainMenu;               // Switch to the main menu.
                mainMenu.reset();                     // Reset the main menu.
                GameCanvas.gameState = 0;
            // itemUpload: Uploads the track record (online state 8, sub-state 13).
            } else if (item == itemUpload)
            {
                // No menu changes here; lastAction is still cleared after the onKey call below.
                GameCanvas.gameState = 8;                // Online state; the sub-state below sends the upload.
                gameCanvas.subState = 13;
            // itemResetRecords: Switch to the reset records menu.
            } else if (item == itemResetRecords)
            {
                // The options menu slides out and the confirmation menu opens on its only row.
                previousMenu = currentMenu;          // Store the current menu as previous.
                previousMenu.toggle();               // Start closing the current menu.
                currentMenu = resetRecordsMenu;         // Switch to the reset records menu.
                resetRecordsMenu.selected = 0;          // Select the first item.
                currentMenu.reset();
            // itemConfirmReset: Clears all record bytes and saves.
            } else if (item == itemConfirmReset) {
                // Indexes 0 to 8 each get a one-byte array holding 0. Every record check in this
                // class (length < 2) treats that as no record, so Upload is hidden and the riders
                // row is limited until new records are stored.
                for (int i = 0; i < 9; i++) {
                    gameCanvas.recordBytes[i] = new byte[1];
                    gameCanvas.recordBytes[i][0] = 0;
                }
                ridersOption.count = 3;               // No record, so no ghost: limit the riders option to 3.
                ridersOption.next();
                ridersOption.previous();

                // saveState is called right after clearing, before returning to the options menu
                // with row 0 selected.
                gameCanvas.saveState();
                previousMenu = currentMenu;        // Store the current menu.
                previousMenu.toggle();
                currentMenu = optionsMenu;           // Switch to the options menu.
                optionsMenu.selected = 0;
                currentMenu.reset();

            // itemPlay: Switch to the game menu.
            } else if (item == itemPlay)
            {
                // The main menu slides out and the game menu opens on Resume if visible, otherwise
                // on Single race.
                previousMenu = currentMenu;        // Store the current menu.
                previousMenu.toggle();
                currentMenu = gameMenu;            // Switch to the game menu.
                if (itemResume.visible)            // Set selection based on resume item visibility.
                {
                    currentMenu.selected = 0;
                } else {
                    currentMenu.selected = 1;
                }
                currentMenu.reset();
            // itemBack: Navigates back to the previous menu.
            } else if (item == itemBack)
            {
                previousMenu = currentMenu;        // Store current menu as previous.
                previousMenu.toggle();
                currentMenu = currentMenu.backMenu;  // Switch to the designated back menu.
                currentMenu.reset();
            // itemOnline: Handles transitions to the online menu.
            } else if (item == itemOnline)
            {
                previousMenu = currentMenu;        // Store current menu.
                previousMenu.toggle();
                currentMenu = onlineMenu;               // Switch to the online menu.
                // Row 2, Download, is selected; reset() does not change selected for this menu.
                currentMenu.selected = 2;
                currentMenu.reset();
                currentMenu.backMenu = gameMenu;
                // Upload visibility follows the current level's record, the same check onAction
                // makes when the track row changes.
                if (gameCanvas.recordBytes[Launcher.level].length<2){
                    itemUpload.visible = false;
                } else {
                    itemUpload.visible = true;
                }
            // itemAbout: Switches to game state 14.
            } else if (item == itemAbout)
            {
                // Only the game state changes; the menus stay as they are.
                GameCanvas.gameState = 14;
                // itemRecords: Loads records and switches to game state 16.
            } else if (item == itemRecords)
            {
                // loadRecords is called before gameState becomes 16.
                gameCanvas.loadRecords();
                GameCanvas.gameState = 16;
                // itemHelp: Opens the pause menu or switches to game state 13.
            } else if (item == itemHelp)
            {
                // In state 19 help opens as a menu page drawn by draw(); otherwise the game
                // switches to state 13.
                if (GameCanvas.gameState == 19)
                {
                    currentMenu.toggle();
                    currentMenu = pauseHelpMenu;
                    currentMenu.reset();
                } else {
                    GameCanvas.gameState = 13;
                }
                // itemSingleRace: Transition to the race menu.
            } else if (item == itemSingleRace)
            {
                // The game menu slides out before the race menu appears.
                previousMenu = currentMenu;
                previousMenu.toggle();
                currentMenu = raceMenu;
                currentMenu.reset();
                // The riders row and Upload visibility are brought in line with the current level
                // before the race menu is shown.
                if (gameCanvas.recordBytes[Launcher.level].length<2)
                {
                    ridersOption.count = 3;
                    ridersOption.next();
                    ridersOption.previous();
                    itemUpload.visible = false;
                }
                else
                {
                    ridersOption.count = 4;
                    itemUpload.visible = true;
                }
                // Set after reset(), which leaves raceMenu's selection alone, so the race menu
                // opens on Start, row 3.
                currentMenu.selected = 3;
                // itemExit: Opens the exit menu.
            } else if (item == itemExit)
            {
                previousMenu = currentMenu;
                previousMenu.toggle();
                currentMenu = exitMenu;
                // backMenu points at the menu just left, so back on the exit screen returns there
                // through the generic back path.
                currentMenu.backMenu = previousMenu;
                currentMenu.reset();
                // itemStart: Launches a race with selected options.
            } else if (item == itemStart)
            {
                // A start from the race menu is always a single race, so the tournament flag is
                // cleared first.
                gameCanvas.tournament = false;
                previousMenu = currentMenu;
                // Store the number of racers.
                if (ridersOption.index < 4)
                {
                    // Example: index 2 gives 3 racers. Index 4 or above gives 2 racers and sets
                    // scene.remapPending.
                    gameCanvas.racerCount = (short)(ridersOption.index + 1);
                } else
                {
                    gameCanvas.racerCount = 2;
                    gameCanvas.scene.remapPending = true;
                }
                // Store the selected level.
                Launcher.setLevel(trackSelector.index);
                // The level is taken from trackSelector at start time. That row is shared with the
                // online menu, so a track chosen there carries over.
                gameCanvas.playTrack(0);
                System.out.println("");
                // gameState 1 is set before resetRace is called.
                GameCanvas.gameState = 1;
                gameCanvas.resetRace();                 // Initiates the race mode.
                // itemTournament: Closes the menus and starts a tournament with four racers.
            } else if (item == itemTournament)
            {
                // currentMenu is set to mainMenu and then toggled, so mainMenu starts closing even
                // though gameMenu was on screen. serviceRepaints, the MIDP Canvas call that
                // finishes pending repaints, runs before startTournament.
                currentMenu = mainMenu;
                currentMenu.toggle();
                gameCanvas.racerCount = 4;
                gameCanvas.serviceRepaints();
                gameCanvas.startTournament();
                // itemDownload: Resets the record tables and downloads the ranking, or shows the one already loaded.
            } else if (item == itemDownload)
            {

                // Nine fresh slots each for names, times, ids and flags, one per level index 0 to
                // 8, replace any earlier ranking data.
                gameCanvas.recordNames = new String[9];
                gameCanvas.recordTimes = new long[9];
                gameCanvas.recordIds = new int[9];
                gameCanvas.recordFlags = new boolean[9];
                gameCanvas.tournament = false;
                previousMenu = currentMenu;
                previousMenu.toggle();
                Launcher.setLevel(trackSelector.index);
                // The download is skipped, with state 12, only when allowRestart is set and the
                // loaded track and ranking both match. For example, if track 3 with ranking 0 is
                // loaded and track 3 with ranking 1 is chosen, the code goes to state 8, sub-state
                // 14.
                if (gameCanvas.allowRestart && gameCanvas.loadedTrack == trackSelector.index && gameCanvas.loadedRanking == rankingOption.index)
                    GameCanvas.gameState = 12;
                else
                {
                    // allowRestart is set before the download starts, so a later matching
                    // selection can reuse this data.
                    gameCanvas.allowRestart = true;
                    GameCanvas.gameState = 8;
                    gameCanvas.subState = 14;
                }
                // itemName: Switches to game state 7.
            } else if (item == itemName)
            {
                // lastKeyTime is pushed 100000 ms (100 s) into the future before entering state 7.
                gameCanvas.lastKeyTime = System.currentTimeMillis() + 100000L;
                GameCanvas.gameState = 7;
                // itemResume: Restores the saved game state.
            } else if (item == itemResume)
            {
                // Plays track 0, restores the state saved in gameCanvas.savedState and clears
                // paused.
                gameCanvas.playTrack(0);
                GameCanvas.gameState = gameCanvas.savedState;
                gameCanvas.paused = false;
                // In a tournament the level is restored from KeyCodes.level rather than from
                // trackSelector.
                if (gameCanvas.tournament) {
                    Launcher.setLevel(KeyCodes.level);
                }
                // clearThreads is the last step before the menu's onKey call below.
                gameCanvas.clearThreads();
            }

            // Process other key events by the current menu.
            currentMenu.onKey(key);
            // Reset the last action to idle.
            gameCanvas.lastAction = 0;

        } else {
            // Handle other keys using the current menu's key handler.
            currentMenu.current();
            // All other codes, including the 302/303 moves and the 300/301 steps, go to the
            // current menu. lastAction is cleared there only when onKey handles the code.
            currentMenu.onKey(key);
        }
    }



    // Opens the race or main menu and updates the level options.
    public final void openMenu(boolean start)
    {
        // If no previous menu exists, show the race menu or the main menu.
        System.out.println("str4");
        // previousMenu is null until a handleInput path first sets it, so only early calls choose
        // raceMenu or mainMenu from start; later calls keep currentMenu.
        if (previousMenu == null)
        {
            if (start)
            {
                currentMenu = raceMenu;
            } else
            {
                currentMenu = mainMenu;
            }
        }
        // Same selection and width rule as gameMenu's reset(), which runs again at the end of this
        // method.
        if (currentMenu == gameMenu)
        {
            if (itemResume.visible)
            {
                currentMenu.selected = 0;
            } else
            {
                currentMenu.selected = 1;
            }
            // Example: frame set 17 is 50 px and the name is 70 px, so width becomes at least 126.
            int i = BitmapFont.framesWidth(17, 0) + 6;
            i += BitmapFont.textWidth((new StringBuffer()).append("").append(GameCanvas.playerName).toString(), 0, 0);
            currentMenu.width = Math.max(currentMenu.width, i);
        }
        // trackSelector is synced to the level already chosen, so the track row shows it on entry.
        trackSelector.index = Launcher.level;
        // If the level record length is less than 2, limit the riders option and hide the upload item.
        if (gameCanvas.recordBytes[Launcher.level].length < 2)
        {
            // No record for this level: the riders row drops to three positions and Upload is
            // hidden, as in onAction.
            ridersOption.count = 3;
            ridersOption.next();
            ridersOption.previous();
            itemUpload.visible = false;
        }
        else
        {
            ridersOption.count = 4;
            itemUpload.visible = true;
        }
        // Step the ranking option forward and back to refresh it.
        rankingOption.next();
        rankingOption.previous();
        // The chosen menu restarts its slide-in. visible stays true, so handleInput ignores select
        // codes until drawMenu has run slide down to 0 and been called once more.
        currentMenu.reset();
    }
}
