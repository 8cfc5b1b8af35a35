/*
 * Loads packed glyph sheets and their layout tables from one resource, then draws and measures
 * strings and predefined frame groups by clipping single glyph cells out of those sheets.
 * loadResources must run first, because it fills the static arrays that drawText, drawFrames,
 * textWidth and framesWidth index by image set. Each sheet holds glyphs in rows of fixed height.
 * Offsets give each glyph's running start position, so a glyph's width is the gap to the next
 * offset. A frame group is a list of glyph indices drawn with that group's image set and spacing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
	public static Image[] images;
	public static int[] heights;

	private static char[][] charMaps;
	/**
	 * Per image set, running glyph start positions; entry k+1 minus entry k is the width of glyph
	 * k.
	 */
	private static int offsets[][];
	private static int bases[];
	private static int spacings[];
	public static String strings[][];
	public static int frames[][][];

	public final static void loadResources(MIDlet midlet, String set,
			boolean loadActiveSet) {
		DataInputStream dis = null;
		try {

			dis = new DataInputStream(midlet.getClass().getResourceAsStream(
					"resources6.bin"));

			int setCount = dis.readInt();

			images = new Image[setCount];

			// Every sheet is read so the stream stays aligned, but it is stored only when
			// loadActiveSet is true.
			for (int i = 0; i < setCount; i++) {
				byte[] imageData = new byte[dis.readInt()];
				dis.readFully(imageData);

				Image image = Image.createImage(imageData, 0, imageData.length);

				if (loadActiveSet) {
					images[i] = image;
				}
			}

			if (set == null) {
				// ladowanie tylko bitmap, bez zmiany set
				return;
			}

			// ladowanie tablic i odlanie set
			heights = new int[setCount];
			charMaps = new char[setCount][];
			offsets = new int[setCount][];

			for (int i = 0; i < setCount; i++) {

				// wysokosc frame
				heights[i] = dis.readInt();

				int offsetsLength = dis.readInt();
				offsets[i] = new int[offsetsLength];

				// offset
				for (int j = 0; j < offsetsLength; j++) {
					offsets[i][j] = dis.readInt();
				}

				int charMapLength = dis.readInt();
				charMaps[i] = new char[charMapLength];

				// charMap
				for (int j = 0; j < charMapLength; j++) {
					// Each character is XORed with its position, the same scheme decodeChars
					// undoes for strings.
					charMaps[i][j] = (char) (dis.readChar() ^ j);
				}
			}

			int count = dis.readInt();
			for (int i = 0; i < count; i++) {

				String setName = dis.readUTF();

				int stringsCount = dis.readInt();
				// These arrays are reallocated for every named set, so only the last set read
				// survives: the one whose name matches, or the final one in the file.
				strings = new String[stringsCount][];
				bases = new int[stringsCount];
				spacings = new int[stringsCount];
				frames = new int[stringsCount][][];

				for (int j = 0; j < stringsCount; j++) {
					int stringsLength = dis.readInt();

					// A length of 0 or 1 marks a list of encoded strings; any larger value marks a
					// frame group whose image set is the value minus 2, e.g. 3 gives set 1.
					if (stringsLength == 0 || stringsLength == 1) {
						strings[j] = new String[dis.readInt()];

						for (int k = 0; k < strings[j].length; k++) {
							strings[j][k] = new String(decodeChars(dis
									.readUTF()));
						}
					} else {
						int base = stringsLength - 2;
						bases[j] = base;
						spacings[j] = dis.readInt();

						int framesCount = dis.readInt();
						frames[j] = new int[framesCount][];

						for (int k = 0; k < frames[j].length; k++) {
							int framesLength = dis.readInt();
							frames[j][k] = new int[framesLength];

							for (int l = 0; l < frames[j][k].length; l++) {
								frames[j][k][l] = dis.readInt();
							} // Next l
						}// Next k
					}
				} // Next j

				if (setName.equals(set)) {
					break;
				}
			} // Next i
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		System.gc();

		// The first two sets' heights are forced to 12 after loading, replacing the values read
		// from the file.
		heights[0] = 12;
		heights[1] = 12;

	}

	// kazdy znak jest zakodowany XOR ze swoim indeksem
	private static char[] decodeChars(String s) {
		char[] array = new char[s.length()];

		char i = 0;
		while (i < s.length()) {
			array[i] = (char) (s.charAt(i) ^ i);
			i++;
		}
		return array;
	}

	public final static void drawText(String text, int startX, int startY,
			int base, int spacing, Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		
		int width = images[base].getWidth();

		for (int index = 0; index < text.length(); index++) {
			
			int ind = 0;
			char c = text.charAt(index);

			// Linear search; a character absent from the map ends with ind equal to the map
			// length.
			while (ind < charMaps[base].length && charMaps[base][ind] != c) {
				ind++;
			}

			int startPoint = offsets[base][ind];
			int endPoint = offsets[base][ind + 1];

			int frameWidth = endPoint - startPoint;
			// Positions wrap across sheet rows: with sheet width 100 and startPoint 250, the glyph
			// is in row 2 at column 50.
			int imageX = startPoint / width;
			int imageY = startPoint - imageX * width;

			// The clip and image both shift left by index, so each glyph advances frameWidth +
			// spacing - 1 in total, which textWidth mirrors; anchor 20 is TOP | LEFT.
			g.setClip(startX-index, startY, frameWidth, heights[base]);
			g.drawImage(images[base], startX - imageY-index, startY - imageX * heights[base], 20);

			startX += frameWidth + spacing;
		}

		g.setClip(cx, cy, cw, ch);
	}

	public final static void drawFrames(int st, int st2, int startX, int startY,
			Graphics g, int c) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		try {

			
			int base;
			int[] cord = frames[st][st2];
			// With c = -1 the group's own image set is used, otherwise c picks the set while
			// spacing still comes from the group.
			if (c == -1)
				base = bases[st];
			else
				base = c;

			int width = images[base].getWidth();
			
			for (int index = 0; index < cord.length; index++) {

				int startPoint = offsets[base][cord[index]];
				int endPoint = offsets[base][cord[index] + 1];

				int frameWidth = endPoint - startPoint;

				int imageX = startPoint / width;
				int imageY = startPoint - imageX * width;

				g.setClip(startX-index, startY, frameWidth, heights[base]);
				g.drawImage(images[base], startX - imageY-index, startY - imageX
						* heights[base], 20);

				startX += frameWidth + spacings[st];
			}
			
		} catch (Exception e) {
		}
		g.setClip(cx, cy, cw, ch);
	}

	public final static int textWidth(String text, int base, int spacing) {
		int width = 0;

		for (int index = 0; index < text.length(); index++) {

			int ind = 0;
			char c = text.charAt(index);

			while (ind < charMaps[base].length && charMaps[base][ind] != c) {
				ind++;
			}

			// Each glyph adds width + spacing - 1; the final spacing is then removed, so widths 5
			// and 6 with spacing 2 give 6 + 7 - 2 = 11.
			width += offsets[base][ind + 1] - offsets[base][ind] + spacing
					- 1;

		}

		return width - spacing;
	}

	public final static int framesWidth(int st, int st2) {
		int width = 0;
		int base = bases[st];
		int[] cord = frames[st][st2];

		for (int index = 0; index < cord.length; index++) {
			width += offsets[base][cord[index] + 1] - offsets[base][cord[index]]
					+ spacings[st] - 1;
		}

		return width - spacings[st];
	}
}
