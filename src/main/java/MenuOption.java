/*
 * A menu entry whose value index cycles from 0 to count inclusive and is drawn right-aligned at
 * the right edge after its caption. The constructor widens right by 55 past the caption width.
 * draw picks the value's look by id: id 13 takes text from strings 57 + index, ids 21 and 99 take
 * frame groups offset by index, id 14 shows a number up to 3 and frame group 15 beyond that, a
 * count of 1 shows an on/off frame group, and anything else prints the number.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuOption extends GameElement {
	
    public int labelX;
    public int count;
    public int index = 1;

    public MenuOption(int id, int count) {
        super(id);
        this.count = count;

        index = 0;

        labelX = right + 10;
        right = labelX + 45;
    }

    public final void draw(Graphics g, boolean s) {
        super.draw(g, s);

        // Recomputed on each draw so the value is right-aligned to right; each branch below then
        // overwrites it with the exact width.
        labelX = right - 45;

        if(id == 13) {
            labelX = right - BitmapFont.textWidth(BitmapFont.strings[57 + index][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[57 + index][0], labelX + GameState.offsetX, 1 + GameState.offsetY, 0, 0, g);
        } else
        if(id == 21) {
            labelX = right - BitmapFont.framesWidth(77 + index, 0);
            BitmapFont.drawFrames(77 + index, 0, labelX + GameState.offsetX, 1 + GameState.offsetY, g, -1);
        } else
        if(id == 99) {
            labelX = right - BitmapFont.framesWidth(100 + index, 0);
            BitmapFont.drawFrames(100 + index, 0, labelX + GameState.offsetX, 1 + GameState.offsetY, g, -1);
        } else
        if(id == 14) {
            if(index < 4) {
                labelX = right - BitmapFont.textWidth("" + index, 0, 0);
                BitmapFont.drawText("" + index, labelX + GameState.offsetX, 1 + GameState.offsetY, 0, 0, g);
            } else {
                labelX = right - BitmapFont.framesWidth(15, 0);
                BitmapFont.drawFrames(15, 0, labelX + GameState.offsetX, 1 + GameState.offsetY, g, -1);
            }
        } else
        if(count == 1) {
            // A hidden two-state option always shows and keeps state 0, which draws frame group
            // 55; index 1 draws group 54.
            if(!visible) index = 0;

            if(index == 0) {
                labelX = right - BitmapFont.framesWidth(55, 0);
                BitmapFont.drawFrames(55, 0, labelX + GameState.offsetX, 0 + GameState.offsetY, g, -1);
            } else {
                labelX = right - BitmapFont.framesWidth(54, 0);
                BitmapFont.drawFrames(54, 0, labelX + GameState.offsetX, 0 + GameState.offsetY, g, -1);
            }
        } else {
            labelX = right - BitmapFont.textWidth("" + index, 0, 0);
            BitmapFont.drawText("" + index, labelX + GameState.offsetX, 0 + GameState.offsetY, 0, 0, g);
        }
    }
    
    public final void next() {
        index++;
        // Wraps past count, not count - 1: with count 3, next from 3 gives 0 and previous from 0
        // gives 3.
        if(index > count) index = 0;
    }

    public final void previous() {
        index--;
        if(index < 0) index = count;
    }
}
