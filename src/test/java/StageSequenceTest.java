/*
 * Plays stage 1's boss fight, then all five stages in a row, by stepping the held loop, with
 * Game.drive steering and killBoss firing player bullets at the boss. Each stage is checked
 * against its own map, read from the resource "/map" + n, and for a new music Player. Odd stages
 * also have a boss to kill after step 5 before the stage can reach step 10. After stage 5 the win
 * image is drawn, and the title comes back at its loading step with the stage released.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bosses and the run of five stages, each with its own map and music, up to the win. */
public class StageSequenceTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
        // With music on, each stage creates a Player, and the tests compare these Player objects
        // to tell one stage's music from the next.
        GameCanvas.musicOn = true;
    }

    /** Player bullets on the boss until it starts its death slide. */
    static void killBoss(StageScreen stage) {
        Boss boss = stage.boss;
        while (boss.state != 10) {
            // One type 2 bullet a frame, 10 pixels right of and below the boss's position, in
            // four-bit fixed point; the loop ends when the boss reaches state 10.
            stage.spawnBullet(2, boss.position[0] + 10 << 4, boss.position[1] + 10 << 4, 0, 0);
            Game.step();
        }
    }

    @Test
    public void stageOneBossRisesAttacksTakesDamageAndSlidesAwayThenTheNextStage() throws Exception {
        StageScreen stage = Game.play();
        // Step 5 is where the stage's boss appears.
        Game.drive(stage, 5);
        Player stageMusic = canvas.player;
        Boss boss = stage.boss;
        assertEquals(1, boss.type);
        Game.holdAction(Canvas.UP, 60);
        assertEquals("risen", 250, boss.position[1]);
        // Waits until a type 5 bullet is among the stage's bullets.
        Game.stepUntil(() -> StageTest.has(stage.bullets, 5), 40);

        stage.spawnBullet(2, boss.position[0] + 10 << 4, boss.position[1] + 10 << 4, 0, 0);
        Game.step();
        assertEquals(27, boss.health);
        killBoss(stage);
        int x = boss.position[0];
        Game.step();
        // During the slide the boss moves 2 pixels left each frame.
        assertEquals("slides away", x - 2, boss.position[0]);

        Game.stepUntil(() -> stage.stepIndex == 10, 100);
        assertNotSame("the music loaded at the boss's end", stageMusic, canvas.player);
        // An enemy and a pickup added during the closing curtain; the check after the stage change
        // shows they were cleared.
        stage.spawnEnemy(0, 60, 200);
        stage.spawnPickup(3, 20, 300);
        Game.steps(5);
        assertEquals("closing curtain", 0, Game.color(20, 160));
        Game.stepUntil(() -> stage.stage == 2, 60);
        assertEquals(0, stage.stepIndex);
        Game.step();
        assertTrue("no enemy or pickup left from stage 1", stage.enemies.isEmpty() && stage.pickups.isEmpty());
    }

    static void assertOwnMap(StageScreen stage, int n) throws Exception {
        DataInputStream in = new DataInputStream(StageSequenceTest.class.getResourceAsStream("/map" + n));
        // The map resource is a height byte and a width byte, then width columns of height bytes
        // each, stored from the last x down to 0.
        int height = in.readByte(), width = in.readByte();
        for (int x = width - 1; x >= 0; x--) {
            byte[] column = new byte[height];
            in.readFully(column);
            assertArrayEquals("map" + n + " column " + x, column, stage.map.tiles[x]);
        }
    }

    @Test
    public void fiveStagesInTurnThenTheWinImageAndTheTitle() throws Exception {
        StageScreen stage = Game.newGame();
        for (int n = 1; n <= 5; n++) {
            assertEquals(n, stage.stage);
            Player music = canvas.player;
            // subStep 1 is reached once the stage's map is loaded.
            Game.stepUntil(() -> stage.subStep == 1, 5);
            assertOwnMap(stage, n);
            Game.stepUntil(() -> stage.stepIndex == 2, 100);
            assertNotSame("stage " + n + " music", music, canvas.player);
            // Stages 1, 3 and 5 have a boss, which is killed before driving on to step 10.
            if (n % 2 == 1) {
                Game.drive(stage, 5);
                killBoss(stage);
            }
            Game.drive(stage, 10);
            // Stages 1 to 4 go back to step 0 for the next stage; after stage 5 the win image
            // follows instead.
            if (n < 5) {
                Game.stepUntil(() -> stage.stepIndex == 0, 100);
            }
        }
        Game.step();
        assertEquals("the win image", 0x1E78C8, Game.color(120, 160));
        Game.stepUntil(() -> canvas.currentScreen instanceof TitleScreen, 40);
        assertEquals("the title at its loading step", 10, ((TitleScreen) canvas.currentScreen).step);
        // The stage's lists are released once the title takes over.
        assertTrue(stage.bullets == null);
    }
}
