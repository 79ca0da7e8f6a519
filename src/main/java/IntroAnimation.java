import javax.microedition.lcdui.Graphics;

/**
 * The intro shown between the sound question and loading. It has no art: each of its frames, 0
 * to 34, is a ring drawn from the frame number.
 */
public final class IntroAnimation {

	/** The frame reached; the title screen moves on to loading when it is 34. */
	public static int endFrame;

	public static void reset() {
		endFrame = 0;
	}

	public static void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x35D538);
		int radius = endFrame * 3;
		g.drawArc(120 - radius, 160 - radius, radius * 2, radius * 2, 0, 360);
	}

	public void run() {
		if (endFrame < 34) {
			endFrame++;
		}
	}
}
