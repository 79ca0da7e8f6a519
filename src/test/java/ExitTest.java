import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit: the confirmation, back to the menu, the last screen, and the left soft key's portal. */
public class ExitTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
    }

    /** From the menu through the confirmation (and once back) to the last screen. */
    static TitleScreen lastScreen() throws Exception {
        TitleScreen title = Game.menu();
        title.selectedIndex = 5;
        Game.pressAction(Canvas.FIRE);
        Game.step();
        assertEquals("the confirmation", 35, title.step);
        Game.press(Game.RIGHT_SOFT);
        assertEquals("back to the menu", 22, title.step);
        Game.pressAction(Canvas.FIRE);
        Game.step();
        Game.press(Game.LEFT_SOFT);
        assertEquals("the last screen", 33, title.step);
        Game.steps(3);
        assertFalse(GameCanvas.exiting);
        return title;
    }

    /** Waits until the game loop has ended the MIDlet and the emulator moved on. */
    static void assertEnded() throws InterruptedException {
        assertTrue(GameCanvas.exiting);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != SUBMIDlet.instance);
        assertNotSame(SUBMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void leftSoftKeyOnTheLastScreenAsksForThePortalAndEnds() throws Exception {
        lastScreen();
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TitleTest.portalRequested(Game.messages));
        assertEnded();
    }
}
