import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames of frameWidth by frameHeight, numbered left to right and then top to
 * bottom.
 */
public final class Sprite {

	private Image image;
	public int frameWidth;
	public int frameHeight;
	/** The MIDP drawRegion transform every frame is drawn with; 1 is TRANS_MIRROR_ROT180. */
	private int transform;
	/** A frame sequence, for callers that play the frames in an order of their own. */
	public int[] frames;
	/** Ticks each frame is shown, for callers that time the frames. */
	public int[] frameDurations;

	public Sprite(String imageFile, int frameWidth, int frameHeight) {
		this(imageFile, frameWidth, frameHeight, 0);
	}

	public Sprite(String imageFile, int frameWidth, int frameHeight, int transform) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.transform = transform;
		try {
			image = Image.createImage(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one frame with its top left corner at x, y.
	 */
	public final void drawFrame(Graphics g, int frame, int x, int y) {
		int columns = image.getWidth() / frameWidth;
		g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight,
				frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
