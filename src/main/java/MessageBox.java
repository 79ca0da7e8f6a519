import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text wrapped to its width and drawn line by line from its top.
 */
public final class MessageBox {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lineHeight = font.getHeight();

	/** The anchor each line is drawn with at the box's left edge; 0 is TOP | LEFT. */
	public int anchor;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private boolean visible;
	private Vector lines = new Vector();

	public MessageBox(String text, int left, int top, int right, int bottom, boolean hidden,
			int screenWidth, int screenHeight) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		visible = !hidden;
		setText(text);
	}

	/**
	 * Breaks the text into lines at '\n' and between any two characters where the box is full, as
	 * Chinese text has no spaces to break at.
	 */
	public final void setText(String text) {
		lines.removeAllElements();
		if (text == null) {
			return;
		}
		int start = 0;
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				width = 0;
				continue;
			}
			int charWidth = font.charWidth(c);
			if (width + charWidth > right - left && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				width = 0;
			}
			width += charWidth;
		}
		lines.addElement(text.substring(start));
	}

	/**
	 * Draws as many lines as fit in the box, in the current font and colour.
	 */
	public final void render(Graphics g) {
		if (!visible) {
			return;
		}
		for (int i = 0; i < lines.size() && top + (i + 1) * lineHeight <= bottom; i++) {
			g.drawString((String) lines.elementAt(i), left, top + i * lineHeight, anchor);
		}
	}

	public final void show() {
		visible = true;
	}

	public final void hide() {
		visible = false;
	}
}
