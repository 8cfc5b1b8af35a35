import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A sliding menu of GameElement rows; GameState builds each one as an anonymous body.
public abstract class Menu
{
    public Vector items;
    /**
     * Index into items of the highlighted row; the tests compare it with items.indexOf.
     */
    public int selected;
    public int slide;
    public int width;
    public int rightLimit;
    public Menu backMenu;
    public boolean closing;
    /**
     * Tests wait for this to turn false before taking the menu as settled.
     */
    public boolean visible;
    public int rowHeight;

    public abstract void addItem(GameElement element);

    public abstract void drawMenu(Graphics g);

    public abstract void onAction(MenuOption option);

    public abstract void onKey(int keyCode);

    public abstract GameElement current();

    public abstract void reset();

    public abstract void toggle();
}
