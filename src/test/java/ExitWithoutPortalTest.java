import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Exit: the right soft key on the last screen ends the game without asking for the portal. */
public class ExitWithoutPortalTest {

    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    @Test
    public void rightSoftKeyOnTheLastScreenEnds() throws Exception {
        ExitTest.lastScreen();
        Game.press(Game.RIGHT_SOFT);
        ExitTest.assertEnded();
        assertFalse(TitleTest.portalRequested(Game.messages));
    }
}
