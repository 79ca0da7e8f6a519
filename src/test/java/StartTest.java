/*
 * Boots the game once for the class, then drives the title screen with key presses and stepped
 * frames, following its step field. The steps run -3 while the game waits for the sound answer, -1
 * during the intro, 10 while loading, 18 during the flash and 22 at the menu. The left soft key
 * turns music on and the right one turns it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start job: the sound question, the intro, loading, the flash and the menu. */
public class StartTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
    }

    @Test
    public void startsOnTheSoundQuestionThenIntroLoadingFlashAndMenu() throws Exception {
        TitleScreen title = (TitleScreen) canvas.currentScreen;
        assertEquals(-3, title.step);
        Game.steps(3);
        assertEquals("no key, no answer", -3, title.step);

        Game.press(Game.LEFT_SOFT);
        assertTrue(TitleScreen.musicStarted);
        assertTrue(GameCanvas.musicOn);
        assertEquals("the intro runs", -1, title.step);
        // After 33 more frames the intro is still running, and the next step ends it.
        Game.steps(33);
        assertEquals(-1, title.step);
        Game.step();
        assertEquals("after the intro's last frame, loading", 10, title.step);
        Game.stepUntil(() -> title.step != 10, 20);
        assertEquals("loading stamps the flash's clock", 18, title.step);
        assertEquals(Player.STARTED, canvas.player.getState());
        long flashStart = System.currentTimeMillis();
        // The flash is timed by the clock, not by frames, so it lasts at least 900 ms.
        Game.stepUntil(() -> title.step != 18, 500);
        assertTrue(System.currentTimeMillis() - flashStart >= 900);
        assertEquals(22, title.step);
    }

    @Test
    public void rightSoftKeyAnswersNoMusic() throws Exception {
        TitleScreen title = new TitleScreen(canvas);
        title.step = -3;
        canvas.setScreen(title);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(GameCanvas.musicOn);
        assertEquals("the intro runs", -1, title.step);
        // musicOn is static and shared, so it is set back for later tests.
        GameCanvas.musicOn = true;
    }
}
