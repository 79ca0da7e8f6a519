/*
 * Checks stage 1 piece by piece by stepping the held game loop: the opening sequence, steering and
 * walls, scrolling, the ship's volleys, enemy spawning and aim, damage, lives, pickups and the
 * HUD. Most tests start with Game.play, then put entries straight into the stage's Vectors through
 * its spawn methods; each entry is an int array whose first element is its type. Positions are in
 * pixels, except bullet coordinates, which carry four fractional bits and so are given as value <<
 * 4. Checks read these arrays, static PlayerShip fields, and pixels of the last painted frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stage 1 in play: its start, steering, scrolling, firing, enemies, pickups and the HUD. */
public class StageTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
        // With music on, the stage's Player can be told apart from the title's.
        GameCanvas.musicOn = true;
    }

    @Test
    public void stageStartsWithLoadingTitleCardCurtainsThenPlay() throws Exception {
        StageScreen stage = Game.newGame();
        Player titleMusic = canvas.player;
        Game.steps(10);
        // Ten frames into the new stage, the loading bar is drawn and the bottom of the screen is
        // still black.
        assertEquals("loading bar", 0x35D538, Game.color(120, 116));
        assertEquals(0, Game.color(120, 300));
        Game.stepUntil(() -> stage.stepIndex == 1, 30);
        assertNotSame("the stage's music", titleMusic, canvas.player);
        assertEquals(Player.STARTED, canvas.player.getState());
        Game.step();
        assertEquals("title card", 0xFFFFFF, Game.color(115, 135));
        // At waitTicks 12 the curtains are closed at the sides, with the map showing between them.
        Game.stepUntil(() -> stage.waitTicks == 12, 20);
        assertEquals("closed curtain", 0, Game.color(50, 100));
        assertEquals("map between the curtains", 0x0A325A, Game.color(120, 100));
        Game.stepUntil(() -> stage.stepIndex == 2, 20);
        // The ship starts at (120, 5) with three lives.
        assertEquals(120, stage.player.position[0]);
        assertEquals(5, stage.player.position[1]);
        assertEquals(3, PlayerShip.lives);
    }

    @Test
    public void arrowKeysMoveTheShipIntoOpenWaterAndWallsStopIt() throws Exception {
        StageScreen stage = Game.play();
        Game.steps(10);
        int[] ship = stage.player.position;
        // Ten frames after play starts, the view has followed the ship, which now stands at 110 on
        // screen.
        assertEquals("the view has caught up with the ship", 110, ship[0]);
        Game.holdAction(Canvas.DOWN, 1);
        // One frame of DOWN moves the ship 4 pixels, from 5 to 9, and one frame of UP brings it
        // back.
        assertEquals(9, ship[1]);
        Game.holdAction(Canvas.UP, 1);
        assertEquals(5, ship[1]);
        Game.holdAction(Canvas.RIGHT, 40);
        // The ship's right edge in map x: the view's offset plus its screen x plus its frame
        // width. It must stop within 8 pixels left of 416, and three more frames of RIGHT must not
        // move it.
        int right = stage.map.viewPos[0] + ship[0] + stage.player.bodySprite.frameWidth;
        assertTrue("stopped by the right wall at x 416: " + right, right <= 416 && right > 408);
        Game.holdAction(Canvas.RIGHT, 3);
        assertEquals(right, stage.map.viewPos[0] + ship[0] + stage.player.bodySprite.frameWidth);
    }

    @Test
    public void theMapScrollsAfterTheShipAndMovesEverythingWithIt() throws Exception {
        StageScreen stage = Game.play();
        // Forty-five frames of DOWN take the ship far enough that the view starts to scroll.
        Game.holdAction(Canvas.DOWN, 45);
        int view = stage.map.viewPos[1];
        assertTrue("scrolled down after the ship", view > 0);
        stage.spawnEnemy(0, 60, 250);
        // A bullet at y 100 is given as 100 << 4.
        stage.spawnBullet(3, 60 << 4, 100 << 4, 0, 0);
        stage.spawnEffect(1, 60, 200);
        stage.spawnPickup(3, 10, 250);
        int[] enemy = (int[]) stage.enemies.lastElement();
        int[] bullet = (int[]) stage.bullets.lastElement();
        int[] effect = (int[]) stage.effects.lastElement();
        int[] pickup = (int[]) stage.pickups.lastElement();
        Game.holdAction(Canvas.DOWN, 1);
        // One more frame scrolls the view by 2, and every entry's y falls by 2: the enemy goes 250
        // to 248, the effect 200 to 198 and the pickup 250 to 248. The bullet falls by 2 << 4,
        // from 100 << 4 to 98 << 4.
        assertEquals(view + 2, stage.map.viewPos[1]);
        assertEquals(248, enemy[2]);
        assertEquals(98 << 4, bullet[2]);
        assertEquals(198, effect[2]);
        assertEquals(248, pickup[2]);
    }

    /**
     * True if any entry's first element equals type; false on an empty Vector.
     */
    static boolean has(Vector entries, int type) {
        for (int i = 0; i < entries.size(); i++) {
            if (((int[]) entries.elementAt(i))[0] == type) {
                return true;
            }
        }
        return false;
    }

    /** The bullet types of the next volley. */
    private static String volley(StageScreen stage) throws InterruptedException {
        // Emptying the list first means the first non-empty frame holds only the next volley; 22
        // frames, the firing interval, is the most it can take.
        stage.bullets.removeAllElements();
        Game.stepUntil(() -> stage.bullets.size() > 0, 22);
        StringBuffer types = new StringBuffer();
        for (int i = 0; i < stage.bullets.size(); i++) {
            types.append(((int[]) stage.bullets.elementAt(i))[0]);
        }
        return types.toString();
    }

    @Test
    public void theShipFiresEvery22TicksByItsShotLevels() throws Exception {
        StageScreen stage = Game.play();
        // At shot level 0 the volley is types 0, 6 and 8. It comes exactly 22 frames after the
        // last one: after 21 frames there are none, and the 22nd frame brings all three.
        assertEquals("068", volley(stage));
        stage.bullets.removeAllElements();
        Game.steps(21);
        assertEquals(0, stage.bullets.size());
        Game.step();
        assertEquals(3, stage.bullets.size());
        PlayerShip.primaryShot = PlayerShip.secondaryShot = PlayerShip.tertiaryShot = 1;
        // At level 1 the volley is 1, 6, 6, 8, and at level 2 it is 2, 6, 6, 6, 8, 8.
        assertEquals("1668", volley(stage));
        PlayerShip.primaryShot = PlayerShip.secondaryShot = PlayerShip.tertiaryShot = 2;
        assertEquals("266688", volley(stage));
    }

    @Test
    public void enemiesSpawnFromTheirMarkersAndFire() throws Exception {
        StageScreen stage = Game.play();
        // Map cell [20][24] holds 19, the marker for enemy type 0. Once scrolling reaches it, it
        // becomes 1 and a type 0 enemy is spawned.
        assertEquals("type 0's marker", 19, stage.map.tiles[20][24]);
        stage.enemies.removeAllElements();
        Game.holdAction(Canvas.DOWN, 200);
        assertEquals(1, stage.map.tiles[20][24]);
        int[] first = (int[]) stage.enemies.firstElement();
        assertEquals(0, first[0]);
        // type 3 rises by itself, one pixel a tick, and fires at its fifth tick
        stage.enemies.removeAllElements();
        stage.bullets.removeAllElements();
        stage.spawnEnemy(3, 60, 200);
        int[] riser = (int[]) stage.enemies.firstElement();
        int view = stage.map.viewPos[1];
        Game.steps(5);
        // Spawned at y 200 and risen 1 pixel a frame for five frames gives 195, less whatever the
        // view scrolled in that time.
        assertEquals("five pixels up, and the scroll", 195 - (stage.map.viewPos[1] - view), riser[2]);
        assertEquals(5, ((int[]) stage.bullets.lastElement())[0]);
    }

    /** The shot that the boss fires on its next update, from the given state and timer. */
    private static int[] bossShot(StageScreen stage, Boss boss, int state, int timer) {
        // Sets state and timer, then calls update directly instead of going through the game loop,
        // and returns the last bullet added.
        stage.bullets.removeAllElements();
        boss.state = state;
        boss.timer = timer;
        boss.update();
        return (int[]) stage.bullets.lastElement();
    }

    @Test
    public void aimedShotsLeaveTheirMuzzleForTheShipsCentreEvenWhenItCoversTheMuzzle() throws Exception {
        StageScreen stage = Game.play();
        int[] ship = stage.player.position;
        Boss boss = new Boss(stage, 3);
        boss.position[1] = 250;
        // type 3's muzzle is at (77, 271); the ship's centre, position + (10, 15), is 30 right and 40 up
        ship[0] = 97;
        ship[1] = 216;
        // With the ship's centre 30 right and 40 up from the muzzle, the shot's x starts at 77 <<
        // 4 and its speed is (76, -102), close to the 3 to -4 ratio of that offset.
        int[] shot = bossShot(stage, boss, 1, 8);
        assertEquals(77 << 4, shot[1]);
        assertEquals(76, shot[3]);
        assertEquals(-102, shot[4]);
        // The ship's centre becomes (67 + 10, 256 + 15) = (77, 271), exactly the muzzle, and the
        // shot's x speed is then 0.
        ship[0] = 67;
        ship[1] = 256;
        assertEquals(0, bossShot(stage, boss, 1, 8)[3]);
        Boss two = new Boss(stage, 2);
        two.position[1] = 250;
        // The ship's centre becomes (41 + 10, 243 + 15) = (51, 258), type 2's muzzle.
        ship[0] = 41;
        ship[1] = 243;
        assertEquals("type 2 on its muzzle (51, 258)", 0, bossShot(stage, two, 3, 8)[3]);
        // enemy type 5 rises a pixel and fires from 5 below it, type 7 from 24 below it
        for (int type = 5; type <= 7; type += 2) {
            stage.enemies.removeAllElements();
            stage.bullets.removeAllElements();
            stage.spawnEnemy(type, 60, 200);
            ((int[]) stage.enemies.firstElement())[3] = 4;
            ship[0] = 50;
            // Both enemies stand at x 60 and the ship's centre x is 50 + 10 = 60. Type 5 rises to
            // 199 and fires from 204 = 189 + 15; type 7 fires from 224 = 209 + 15. Either way the
            // shot has x speed 0.
            ship[1] = type == 5 ? 189 : 209;
            stage.updateEnemies();
            assertEquals("type " + type, 0, ((int[]) stage.bullets.firstElement())[3]);
        }
    }

    @Test
    public void playerBulletsTakeHitPointsByTypeAndDestroyedEnemiesExplodeScoreAndDrop() throws Exception {
        StageScreen stage = Game.play();
        stage.enemies.removeAllElements();
        stage.spawnEnemy(7, 60, 200);
        int[] mother = (int[]) stage.enemies.firstElement();
        for (int type = 0; type < 3; type++) {
            stage.bullets.removeAllElements();
            // The bullet at (70, 220) lands inside the type 7 enemy at (60, 200), and each hit
            // removes the bullet.
            stage.spawnBullet(type, 70 << 4, 220 << 4, 0, 0);
            Game.step();
            assertTrue(stage.bullets.isEmpty());
        }
        // Element 4 holds the hit points: 10, less 1, 2 and 3 for bullet types 0, 1 and 2.
        assertEquals("10 - 1 - 2 - 3", 4, mother[4]);
        assertEquals("hit flag", 1, mother[6]);

        stage.enemies.removeAllElements();
        stage.spawnEnemy(1, 60, 200);
        stage.effects.removeAllElements();
        stage.pickups.removeAllElements();
        int score = stage.player.score;
        stage.spawnBullet(2, 70 << 4, 210 << 4, 0, 0);
        // The type 1 enemy is gone within two frames: the score rises by 1000, an explosion effect
        // of type 1 appears, and a star pickup of type 3 drops.
        Game.steps(2);
        assertTrue(stage.enemies.isEmpty());
        assertEquals(score + 1000, stage.player.score);
        assertTrue("explosion", has(stage.effects, 1));
        assertTrue("star", has(stage.pickups, 3));
    }

    @Test
    public void hitsCostALifeExceptDuringTheBlink() throws Exception {
        StageScreen stage = Game.play();
        // Thirty frames first, so that the blink at the start of play is over before the hit.
        Game.steps(30);
        int[] ship = stage.player.position;
        stage.spawnEnemy(0, ship[0], ship[1]);
        ((int[]) stage.enemies.lastElement())[4] = 0;
        Game.step();
        assertEquals("a destroyed enemy touching the ship", 2, PlayerShip.lives);
        assertEquals(1, stage.player.state);
        stage.spawnBullet(3, ship[0] + 3 << 4, ship[1] + 14 << 4, 0, 0);
        Game.step();
        assertEquals("no hit counts in the blink", 2, PlayerShip.lives);
        // Thirty frames take the ship out of the blink, so the next bullet counts.
        Game.steps(30);
        stage.spawnBullet(3, ship[0] + 3 << 4, ship[1] + 14 << 4, 0, 0);
        Game.step();
        assertEquals("an enemy bullet", 1, PlayerShip.lives);
    }

    @Test
    public void pickupsRaiseShotLevelsScoreAndLivesUpToTheirCaps() throws Exception {
        StageScreen stage = Game.play();
        int[] ship = stage.player.position;
        int[] levels = new int[3];
        for (int round = 0; round < 3; round++) {
            for (int type = 0; type < 3; type++) {
                // Pickup types 0, 1 and 2 are placed on the ship each round. The three shot
                // levels, read as secondary, primary and tertiary, each rise by one per round and
                // stay at 2 from the second round on.
                stage.spawnPickup(type, ship[0], ship[1]);
                Game.step();
            }
            levels = new int[] {PlayerShip.secondaryShot, PlayerShip.primaryShot, PlayerShip.tertiaryShot};
            for (int level : levels) {
                assertEquals(Math.min(round + 1, 2), level);
            }
        }
        int score = stage.player.score;
        // Pickup 3 adds 1000 points; pickup 4 adds a life but never takes lives above 3. Every
        // pickup collected is removed from the list.
        stage.spawnPickup(3, ship[0], ship[1]);
        Game.step();
        assertEquals(score + 1000, stage.player.score);
        PlayerShip.lives = 2;
        stage.spawnPickup(4, ship[0], ship[1]);
        Game.step();
        assertEquals(3, PlayerShip.lives);
        stage.spawnPickup(4, ship[0], ship[1]);
        Game.step();
        assertEquals(3, PlayerShip.lives);
        assertTrue(stage.pickups.isEmpty());
    }

    @Test
    public void hudDrawsScoreDigitsLivesAndLevelIcons() throws Exception {
        StageScreen stage = Game.play();
        Game.step();
        // Fixed sample points: a score digit at the bottom right, the lives frame at the top
        // right, and the level icons down the right edge.
        assertEquals("score digit", 0xFFFFFF, Game.color(233, 312));
        assertEquals("lives frame", 0x3CC83C, Game.color(225, 5));
        assertEquals("no icon at level 0", 0x505050, Game.color(235, 45));
        PlayerShip.secondaryShot = 1;
        PlayerShip.tertiaryShot = 2;
        Game.step();
        // After secondaryShot is set to 1 and tertiaryShot to 2, the icons at y 45 and 95 are lit
        // and the one at 65 stays unlit.
        assertEquals(0xFFC800, Game.color(235, 45));
        assertEquals(0x505050, Game.color(235, 65));
        assertEquals(0xFFC800, Game.color(235, 95));
        assertFalse(stage.inSelectMenu);
    }
}
