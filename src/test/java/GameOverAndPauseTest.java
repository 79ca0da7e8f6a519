/*
 * Drives a stage through a loss, and through its pause menu and quit confirmation, by stepping the
 * held game loop with Game and checking static flags, the canvas's music Player state and sampled
 * pixels. Boot answers the first screen and runs the title to its menu, so each test begins from
 * there and starts a new game with Game.play. The pause and confirm flags are static on
 * StageScreen and outlive a test's stage, so leavePlay clears both after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Game over, and the pause menu with its quit confirmation. */
public class GameOverAndPauseTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
        // The Player state checks in the tests below rely on music playing, so the left soft key
        // takes the music option here.
        Game.press(Game.LEFT_SOFT); // music on
        Game.stepUntil(() -> canvas.currentScreen instanceof TitleScreen && ((TitleScreen) canvas.currentScreen).step == 22, 1000);
    }

    @After
    public void leavePlay() throws Exception {
        // Without this, a test that fails inside a menu would leave the next test's new stage
        // still inside it.
        StageScreen.inPauseMenu = StageScreen.inConfirmMenu = false;
    }

    @Test
    public void theFourthCountedHitEndsTheGame() throws Exception {
        StageScreen stage = Game.play();
        int[] ship = stage.player.position;
        // Each round waits 30 frames so the blink after the last hit is over, then puts a type 3
        // enemy bullet at the ship plus (3, 14); x + 3 << 4 parses as (x + 3) << 4, the four-bit
        // fixed point bullets use. Lives then go 2, 1, 0 and -1.
        for (int lives = 2; lives >= -1; lives--) {
            Game.steps(30);
            stage.spawnBullet(3, ship[0] + 3 << 4, ship[1] + 14 << 4, 0, 0);
            Game.step();
            assertEquals(lives, PlayerShip.lives);
        }
        assertEquals("exploding", 2, stage.player.state);
        Player stageMusic = canvas.player;
        // Step 12 follows the explosion; by then the canvas holds a new Player for the loss music.
        Game.stepUntil(() -> stage.stepIndex == 12, 30);
        assertNotSame("the loss music", stageMusic, canvas.player);
        Game.step();
        assertEquals("game-over card", 0xFFFFFF, Game.color(115, 135));
        Game.stepUntil(() -> canvas.currentScreen instanceof TitleScreen, 40);
        TitleScreen title = (TitleScreen) canvas.currentScreen;
        // Step 10 is the title's loading step, the same step Game.menu starts from.
        assertEquals(10, title.step);
        assertNull("the loss music is released", canvas.player);
        Game.stepUntil(() -> title.step == 22, 1000);
        assertEquals("the title music plays again", Player.STARTED, canvas.player.getState());
    }

    @Test
    public void pauseMenuStopsTheMusicMovesItsCursorAndReturnsToPlay() throws Exception {
        StageScreen stage = Game.play();
        Game.press(Game.RIGHT_SOFT);
        assertTrue(StageScreen.inPauseMenu);
        // Pausing leaves the music prefetched, not started, and closing the menu starts it again.
        assertEquals(Player.PREFETCHED, canvas.player.getState());
        assertEquals("the pause box", 13096959, Game.color(90, 147));
        // A copy, because position is the live array the stage moves in place.
        int[] ship = stage.player.position.clone();
        Game.holdAction(Canvas.DOWN, 5);
        assertEquals("play holds", ship[1], stage.player.position[1]);
        // The cursor has two positions and wraps both ways: LEFT goes 0 to 1 to 0, and RIGHT does
        // the same.
        Game.pressAction(Canvas.LEFT);
        assertEquals(1, stage.pauseCursor);
        Game.pressAction(Canvas.LEFT);
        assertEquals(0, stage.pauseCursor);
        Game.pressAction(Canvas.RIGHT);
        assertEquals(1, stage.pauseCursor);
        Game.pressAction(Canvas.RIGHT);
        assertEquals(0, stage.pauseCursor);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(StageScreen.inPauseMenu);
        assertEquals(Player.STARTED, canvas.player.getState());

        // FIRE on row 0 resumes play as the right soft key does; one frame of DOWN then moves the
        // ship 4 pixels from where it stood before the pause.
        Game.press(Game.RIGHT_SOFT);
        Game.pressAction(Canvas.FIRE);
        assertFalse("FIRE on the first row", StageScreen.inPauseMenu);
        assertEquals(Player.STARTED, canvas.player.getState());
        Game.holdAction(Canvas.DOWN, 1);
        assertEquals(ship[1] + 4, stage.player.position[1]);
    }

    @Test
    public void quitConfirmationReturnsToPlayOrReleasesTheStageForTheTitle() throws Exception {
        StageScreen stage = Game.play();
        Game.press(Game.RIGHT_SOFT);
        // RIGHT puts the cursor on row 1, whose FIRE opens the confirmation.
        Game.pressAction(Canvas.RIGHT);
        Game.pressAction(Canvas.FIRE);
        assertTrue(StageScreen.inConfirmMenu);
        assertEquals("the confirmation's box", 0xC8C8C8, Game.color(160, 130));
        // The right soft key in the confirmation leaves both menus at once.
        Game.press(Game.RIGHT_SOFT);
        assertFalse(StageScreen.inConfirmMenu);
        assertFalse(StageScreen.inPauseMenu);

        // The reopened menu keeps row 1, so FIRE goes straight to the confirmation, and the left
        // soft key accepts it.
        Game.press(Game.RIGHT_SOFT);
        assertEquals("the cursor stays on its row", 1, stage.pauseCursor);
        Game.pressAction(Canvas.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertNull("released", stage.bullets);
        assertEquals(10, ((TitleScreen) canvas.currentScreen).step);
    }

    @Test
    public void theEmulatorsPauseAndAHiddenCanvasLandInThePauseMenu() throws Exception {
        Game.play();
        // Calls the MIDlet's pauseApp through MicroEmulator's bridge, as the emulator does when
        // the system pauses the app.
        MIDletBridge.getMIDletAccess(SUBMIDlet.instance).pauseApp();
        assertTrue(StageScreen.inPauseMenu);
        assertEquals(Player.PREFETCHED, canvas.player.getState());
        Game.press(Game.RIGHT_SOFT);
        assertFalse(StageScreen.inPauseMenu);

        // The loop is held with paused set, so it is cleared first to show that hideNotify sets it
        // again; Game.hold then waits until no frame is running before the next test.
        canvas.paused = false;
        canvas.hideNotify();
        assertTrue(canvas.paused);
        assertTrue(StageScreen.inPauseMenu);
        Game.hold();
    }
}
