/*
 * Opens the item menu during play, and from it the SMS pay screen, where every send fails and
 * nothing is paid. The menu is stepped frame by frame, but the pay screen is left to the running
 * game loop: offer clears the canvas's paused flag, the tests then use pressLive and waitFor, and
 * the @After method holds the loop again. payText reads the pay screen's shown lines through
 * reflection, because the dialog and its lines are private fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The item menu in play and its pay screen, where every SMS fails unpaid. */
public class ItemMenuTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
    }

    @After
    public void hold() throws Exception {
        // Stops the loop that offer set running, between two frames, so that the next test can
        // step it by hand.
        Game.hold();
    }

    /** A game in play with its item menu open. */
    static StageScreen itemMenu() throws InterruptedException {
        StageScreen stage = Game.play();
        // The left soft key only raises a static request flag; the menu opens on the next update,
        // which is why an extra step follows.
        Game.press(Game.LEFT_SOFT);
        assertTrue(StageScreen.itemMenuRequested);
        Game.step();
        assertTrue(stage.inSelectMenu);
        return stage;
    }

    /** The text the pay screen's box shows, its lines joined. */
    static String payText() {
        try {
            Field dialog = SmsPayScreen.class.getDeclaredField("dialog");
            Field lines = MessageBox.class.getDeclaredField("lines");
            dialog.setAccessible(true);
            lines.setAccessible(true);
            // screenBuffer is the canvas's pay screen; its dialog is the MessageBox whose wrapped
            // lines are read here.
            Vector shown = (Vector) lines.get(dialog.get(Game.canvas.screenBuffer));
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < shown.size(); i++) {
                // The lines are joined with no separator, so a prefix check still matches text
                // that setText wrapped across lines.
                text.append(shown.elementAt(i));
            }
            return text.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the pay screen for the menu's item and lets the game loop run it. */
    static void offer() throws Exception {
        Game.press(Game.LEFT_SOFT);
        // The left soft key in the menu does not buy anything; it turns on the canvas's splash,
        // which is the pay screen.
        assertTrue(Game.canvas.showSplash);
        Game.canvas.paused = false;
        Game.waitFor(() -> Game.canvas.screenBuffer.ready && !Game.canvas.screenBuffer.pendingUpdate);
    }

    @Test
    public void itemMenuOpensIsDrawnMovesItsCursorAndCloses() throws Exception {
        StageScreen stage = itemMenu();
        // The distance between two menu rows, font height plus 4, used to sample the second row.
        int row = StageScreen.font.getHeight() + 4;
        Game.pressAction(Canvas.UP);
        // UP on the top row leaves the cursor where it is, so the cursor's colour is still found
        // on the first row.
        assertEquals("the cursor stops at the top", 16775369, Game.color(66, 126));
        Game.pressAction(Canvas.DOWN);
        Game.pressAction(Canvas.DOWN);
        // After two DOWNs the first row shows only the box colour and the cursor is one row lower,
        // so the second DOWN did not move it past the second row.
        assertEquals("the box", 13096959, Game.color(66, 126));
        assertEquals("the cursor stops at the bottom", 16775369, Game.color(66, 126 + row));
        Game.press(Game.RIGHT_SOFT);
        assertFalse(stage.inSelectMenu);
        int y = stage.player.position[1];
        Game.holdAction(Canvas.DOWN, 1);
        assertEquals("play goes on", y + 4, stage.player.position[1]);
    }

    @Test
    public void offerShowsTheItemsTextAndTheRightSoftKeyDeclines() throws Exception {
        StageScreen stage = itemMenu();
        offer();
        // The first item opens offer 1; PaidTest shows its sends counted in sentCounts[1] and the
        // second item's in sentCounts[2].
        assertEquals(1, canvas.screenBuffer.pointIndex);
        assertTrue(payText().startsWith("漫漫征途总是充满了危险和变数"));
        Game.pressLive(Game.RIGHT_SOFT);
        Game.waitFor(() -> !canvas.showSplash);
        assertFalse(stage.inSelectMenu);
        assertFalse(GameCanvas.exiting);
    }

    @Test
    public void sendFailsUnpaidCountsNothingAndTheOfferComesBack() throws Exception {
        StageScreen stage = itemMenu();
        Game.pressAction(Canvas.DOWN);
        offer();
        assertTrue(payText().startsWith("火力不够强大"));
        Game.pressLive(Game.LEFT_SOFT);
        // sendState becomes -1 when the send fails, and the screen then shows the failure text.
        Game.waitFor(() -> canvas.screenBuffer.sendState == -1 && canvas.screenBuffer.ready);
        Game.waitFor(() -> payText().startsWith("连接失败！此次操作未扣费！"));
        assertEquals(0, canvas.screenBuffer.sentCounts[2]);
        // A new SmsPayScreen reads back the stored counts, so a zero here shows that nothing was
        // stored either.
        assertEquals(0, new SmsPayScreen(240, 320).sentCounts[2]);
        Game.pressLive(Game.RIGHT_SOFT);
        // While the failure text is shown, the right soft key is ignored and the splash stays up.
        assertTrue("no way out but 确定", canvas.showSplash);
        Game.pressLive(Game.LEFT_SOFT);
        Game.waitFor(() -> payText().startsWith("火力不够强大"));
        // The item was not applied: stage and primaryShot are both still 0.
        assertEquals(0, canvas.screenBuffer.stage);
        assertEquals(0, PlayerShip.primaryShot);
        Game.pressLive(Game.RIGHT_SOFT);
        Game.waitFor(() -> !canvas.showSplash);
    }
}
