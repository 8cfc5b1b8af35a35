/*
 * A screen element drawn as frame group id at the shared GameState offset; its right edge starts
 * at that group's measured width, and hidden elements with ids 5 or 20 show alternate groups 88 or
 * 89.
 */
import javax.microedition.lcdui.Graphics;

public class GameElement {

	public int id = 0;
	public int right;
	public int lineHeight;
	public boolean visible = true;

	public GameElement(int id) {
		this.id = id;
		right = BitmapFont.framesWidth(this.id, 0);
		lineHeight = BitmapFont.heights[0] ;
	}

	public final int getRight() {
		return right + 1;
	}

	/**
	 * Stored value is r - 3 while getRight adds 1, so setRight(r) makes getRight return r - 2.
	 */
	public final void setRight(int r) {
		right = r - 3;
	}

	public void draw(Graphics g, boolean soft) {
		if (visible) {
			BitmapFont.drawFrames(id, 0, 1 + GameState.offsetX,
					1 + GameState.offsetY, g, -1);
		} else {
			switch (id) {
			case 5:
				BitmapFont.drawFrames(88, 0, 1
						+ GameState.offsetX, 1 + GameState.offsetY, g, -1);
				break;

			case 20:
				BitmapFont.drawFrames(89, 0, 1
						+ GameState.offsetX, 1 + GameState.offsetY, g, -1);
				break;
			default:
				break;
			}
		}
	}
}
