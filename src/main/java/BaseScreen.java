import javax.microedition.lcdui.Graphics;

/**
 * A screen that the game canvas shows: the canvas updates it once a frame and then paints it.
 */
public abstract class BaseScreen {

	public GameCanvas host;

	public BaseScreen(GameCanvas host) {
		this.host = host;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	/**
	 * Told when the canvas is hidden or shown again; a screen that does not override it does
	 * nothing.
	 */
	public void setPaused(boolean paused) {
	}
}
