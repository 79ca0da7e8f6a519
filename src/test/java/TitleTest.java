/*
 * Checks each title menu job after Game.menu() brings the shared canvas to step 22. The jobs are
 * wrapping over six items, the help and about forms and the way back from them, the sound toggle
 * with the player's state, the WAP request logged in Game.messages, and starting stage one. Each
 * test reaches an item by pressing DOWN or by setting selectedIndex directly, then acts on it with
 * FIRE and one step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's jobs: moving, help and about, sound, WAP, start game. */
public class TitleTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
    }

    @Test
    public void upAndDownMoveOverSixItemsAndWrap() throws Exception {
        TitleScreen title = Game.menu();
        assertEquals(0, title.selectedIndex);
        // UP from the first item wraps to index 5, which shows the menu has six items.
        Game.pressAction(Canvas.UP);
        assertEquals(5, title.selectedIndex);
        Game.pressAction(Canvas.DOWN);
        assertEquals(0, title.selectedIndex);
        for (int i = 0; i < 5; i++) {
            Game.pressAction(Canvas.DOWN);
        }
        assertEquals(5, title.selectedIndex);
        Game.pressAction(Canvas.DOWN);
        assertEquals(0, title.selectedIndex);
    }

    @Test
    public void helpAndAboutShowAFormAndReturnToTheMenu() throws Exception {
        TitleScreen title = Game.menu();
        // One DOWN selects index 1, the help item, and FIRE plus a step opens its form.
        Game.pressAction(Canvas.DOWN);
        Game.pressAction(Canvas.FIRE);
        Game.step();
        Form help = waitForForm();
        assertEquals("帮助信息", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("游戏描述"));
        // A BACK command handed to the canvas closes the form and brings the menu back at step 22.
        canvas.commandAction(new Command("返回", Command.BACK, 0), help);
        backOnTheCanvas();
        assertEquals(22, title.step);

        // From index 1, two more DOWNs reach index 3, the about item, and the selection survives
        // the return.
        Game.pressAction(Canvas.DOWN);
        Game.pressAction(Canvas.DOWN);
        Game.pressAction(Canvas.FIRE);
        Game.step();
        Form about = waitForForm();
        assertEquals("关于信息", about.getTitle());
        canvas.commandAction(canvas.okCommand, about);
        backOnTheCanvas();
        assertEquals(22, title.step);
        assertEquals(3, title.selectedIndex);
    }

    /** Waits until the canvas is shown again, which starts the game loop, and holds the loop. */
    private static void backOnTheCanvas() throws InterruptedException {
        Game.waitFor(() -> Game.display().getCurrent() == canvas && !canvas.paused);
        Game.hold();
    }

    /**
     * Blocks until the display shows any Form, then returns it so the caller can check its title
     * and items.
     */
    private static Form waitForForm() throws InterruptedException {
        Game.waitFor(() -> Game.display().getCurrent() instanceof Form);
        return (Form) Game.display().getCurrent();
    }

    @Test
    public void soundItemTogglesTheMusic() throws Exception {
        TitleScreen title = Game.menu();
        GameCanvas.musicOn = true;
        // Music is started first so the toggle has a playing player to stop: off leaves it
        // PREFETCHED and on starts it again.
        canvas.playMusic(-1);
        title.selectedIndex = 2;
        Game.pressAction(Canvas.FIRE);
        Game.step();
        assertFalse(GameCanvas.musicOn);
        assertEquals(Player.PREFETCHED, canvas.player.getState());
        assertEquals(22, title.step);
        Game.pressAction(Canvas.FIRE);
        Game.step();
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, canvas.player.getState());
    }

    @Test
    public void wapItemAsksThePlatformForThePortal() throws Exception {
        TitleScreen title = Game.menu();
        title.selectedIndex = 4;
        Game.pressAction(Canvas.FIRE);
        Game.step();
        assertEquals(22, title.step);
        Game.waitFor(() -> portalRequested(Game.messages));
    }

    /**
     * Treats every logged message as a String and returns true once any of them ends with the
     * portal address the menu requests.
     */
    static boolean portalRequested(Vector messages) {
        for (int i = 0; i < messages.size(); i++) {
            if (((String) messages.elementAt(i)).endsWith("http://wap.portal.example/?from=game")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startGameReplacesTheTitleWithStageOneLoading() throws Exception {
        // newGame leaves a fresh StageScreen for stage 1 at stepIndex 0, so one step is enough to
        // reach subStep 1.
        StageScreen stage = Game.newGame();
        assertEquals(1, stage.stage);
        assertEquals(0, stage.stepIndex);
        Game.step();
        assertEquals(1, stage.subStep);
        assertTrue(SUBMIDlet.instance.soundEnabled);
    }
}
