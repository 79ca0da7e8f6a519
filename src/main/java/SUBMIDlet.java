/*
 * Starts the game at 15 frames per second on a title screen and starts the frame thread before
 * startApp shows the canvas. The static instance lets other code read soundEnabled.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SUBMIDlet extends MIDlet {
	public static SUBMIDlet instance;
	
    public boolean soundEnabled;
    public GameCanvas gameCanvas;

    public SUBMIDlet() {
        instance = this;
        gameCanvas = new GameCanvas(this, 15);
        TitleScreen titleScreen = new TitleScreen(gameCanvas);
        titleScreen.step=-3;
        gameCanvas.setScreen(titleScreen);
        gameCanvas.startThread();
    }
    
    public void startApp() {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
    

    public void pauseApp() {
    	// Flags the stage pause menu and stops the music; neither restarts when startApp is called
    	// again.
    	StageScreen.inPauseMenu=true;
    	gameCanvas.stopMusic();
    }
    
    public void destroyApp(boolean unconditional) {
    }
}
