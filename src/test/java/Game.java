import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Boots the real MIDlet in MicroEmulator's headless emulator inside the test JVM (each test class
 * runs in a JVM of its own), holds its game loop and steps it one frame at a time as the loop does.
 */
final class Game {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;
    static Image screen;
    static Graphics graphics;
    /** What MicroEmulator reported, such as the addresses given to platformRequest. */
    static final Vector messages = new Vector();

    static GameCanvas boot() throws Exception {
        if (canvas == null) {
            Message.addListener((level, title, text, e) -> messages.addElement(text));
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "SUBMIDlet"});
            waitFor(() -> SUBMIDlet.instance != null && SUBMIDlet.instance.gameCanvas.isShown());
            canvas = SUBMIDlet.instance.gameCanvas;
            screen = Image.createImage(240, 320);
            graphics = screen.getGraphics();
        }
        hold();
        return canvas;
    }

    /** Stops the game loop between two frames, so that the test steps the game itself. */
    static void hold() throws InterruptedException {
        canvas.paused = true;
        int frame;
        do {
            frame = canvas.frameCount;
            Thread.sleep(3 * canvas.frameDelay);
        } while (frame != canvas.frameCount);
    }

    /** One frame of the game loop: update, forget the key, paint. */
    static void step() {
        canvas.currentScreen.update();
        canvas.keyAction = 0;
        canvas.paint(graphics);
    }

    static void steps(int count) {
        for (int i = 0; i < count; i++) {
            step();
        }
    }

    /** Steps until the condition holds; frames that wait on the clock get time to pass. */
    static void stepUntil(BooleanSupplier condition, int maxSteps) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == maxSteps) {
                throw new AssertionError("not reached in " + maxSteps + " frames");
            }
            step();
            Thread.sleep(2);
        }
    }

    /** A key pressed for one frame. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        step();
        canvas.keyReleased(keyCode);
    }

    /** A game key (Canvas.UP, FIRE...) pressed for one frame. */
    static void pressAction(int action) {
        press(canvas.getKeyCode(action));
    }

    /** A game key held down for a number of frames. */
    static void holdAction(int action, int frames) {
        int keyCode = canvas.getKeyCode(action);
        canvas.keyPressed(keyCode);
        steps(frames);
        canvas.keyReleased(keyCode);
    }

    /** A key pressed while the game loop runs, as a user presses it. */
    static void pressLive(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(3 * canvas.frameDelay);
        canvas.keyReleased(keyCode);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static Display display() {
        return Display.getDisplay(SUBMIDlet.instance);
    }

    /** A title screen at its loading step, as the program opens one after a stage, run to its menu. */
    static TitleScreen menu() throws InterruptedException {
        TitleScreen title = new TitleScreen(canvas);
        title.step = 10;
        canvas.setScreen(title);
        stepUntil(() -> title.step == 22, 1000);
        return title;
    }

    /** A new game from the menu, played up to stage 1's first step of play. */
    static StageScreen play() throws InterruptedException {
        StageScreen stage = newGame();
        stepUntil(() -> stage.stepIndex == 2, 200);
        return stage;
    }

    /** FIRE on the menu's first item: the stage screen that replaces the title, not yet updated. */
    static StageScreen newGame() throws InterruptedException {
        menu();
        pressAction(Canvas.FIRE);
        steps(3);
        return (StageScreen) canvas.currentScreen;
    }

    /**
     * Steers as a player does, down while the stage scrolls down and left while it scrolls left,
     * until the stage reaches the step. Lives are topped up: this drive is about the stage, not
     * about dodging.
     */
    static void drive(StageScreen stage, int step) throws InterruptedException {
        int held = 0;
        for (int i = 0; stage.stepIndex < step; i++) {
            if (i == 5000) {
                throw new AssertionError("step " + step + " not reached, at " + stage.stepIndex);
            }
            int key = canvas.getKeyCode(stage.stepIndex == 3 ? Canvas.LEFT : Canvas.DOWN);
            if (key != held) {
                canvas.keyReleased(held);
                canvas.keyPressed(key);
                held = key;
            }
            PlayerShip.lives = 3;
            step();
        }
        canvas.keyReleased(held);
    }

    /** The colour the last painted frame has at x, y, as 0xRRGGBB. */
    static int color(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
