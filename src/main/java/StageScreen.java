/*
 * Runs the play screen as a per-tick state machine keyed on stage (1 to 5) and stepIndex, with
 * subStep and waitTicks as the counters each step waits on. update gives the item, pause and
 * confirm overlays the whole tick when one is open. Otherwise a stage loads its assets, shows its
 * title, scrolls the map while spawning enemies from marker tiles, may fight a boss, then closes a
 * curtain and either moves on or returns to a TitleScreen. Bullets, enemies, effects and pickups
 * are int arrays in four Vectors whose slot layout the spawn, update and draw methods share. paint
 * mirrors the same step values, and scrollMap shifts every object whenever the view moves.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gameplay screen: loads stage assets, updates and draws bullets, enemies, effects and pickups, and handles the pause, confirm and item menus.
public final class StageScreen extends BaseScreen {

    /** When set, the item menu is opened on the next update. */
    public static boolean itemMenuRequested = false;

    /**
     * Cursor into menuItems. The UP and DOWN handling clamps it to 0 through menuItems.length - 1
     * without wrapping, so with two items it is only ever 0 or 1.
     */
    private byte menuIndex;
    /**
     * Filled by initMenu with two labels. applyMenuSelection acts on index 0 and index 1, and
     * paint draws one row per entry.
     */
    public String[] menuItems;
    /**
     * These three images are loaded and drawn by paint on every frame while inConfirmMenu is set.
     */
    public Image menuImage4;
    public Image menuImage5;
    public Image menuImage6;
    /**
     * Small system font for the item menu; paint derives the menu's row height as this font's
     * height plus 4.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * While set, update handles only the item menu keys and returns early, so the world does not
     * move, and paint draws only the menu box.
     */
    public boolean  inSelectMenu;
    /**
     * Loaded lazily by paint on the first frame of steps 2 to 4 and dropped again by releaseStage.
     */
    private Image  shopImage;
    /**
     * Runs from 1 to 5. Step 10 of stages 1 to 4 increments it, and it picks the map, the music
     * and the boss type used in each stage branch of update.
     */
    public int stage;
    /* The step within the stage, and the two counters that the steps wait on. */
    public int stepIndex;
    /**
     * In step 0 it counts loading ticks and also sets the loading bar height in paint; in steps 10
     * and 12 it counts the ticks before the stage moves on.
     */
    public int subStep;
    /**
     * Counts the title and curtain ticks of steps 1 and 10; paint reads it to size the curtain
     * strips.
     */
    public int waitTicks;

    /* Pause and confirmation overlays. */
    public static boolean inPauseMenu = false;
    /**
     * Entered from the pause menu with the cursor at 1. In update, key action 1024 returns to a
     * TitleScreen and 1025 returns to play.
     */
    public static boolean inConfirmMenu = false;
    /**
     * Only 0 or 1. FIRE on 0 resumes play and FIRE on 1 opens the confirm overlay; paint places
     * the highlight at x 110 - 18 * pauseCursor.
     */
    public int  pauseCursor;

    /* Gameplay entities. */
    public PlayerShip player;
    /**
     * Created in step 4 of stages 1, 3 and 5 and nulled again in step 9 or 11. Step 5 of update,
     * step 5 of paint and the boss test in updateBullets use it only while stepIndex is 5.
     */
    public Boss boss;
    /**
     * Used only to choose a random weapon pickup when an enemy of type 4 is destroyed.
     */
    public Random random;
    /**
     * Built in step 0 of each stage and released in step 9 or 11. scrollMap and the enemy spawning
     * read its view and tile data.
     */
    public TileMap map;

    /* Sprite assets referenced across gameplay. */
    public Sprite fontSprite;
    /**
     * Drawn for bullet types 0 to 4, using the bullet type itself as the frame index.
     */
    public Sprite bulletSprite1;
    public Image bulletImage2;
    public Image bulletImage3;
    /**
     * Drawn for bullet type 7, with the frame taken from bullet[6], which updateBullets flips
     * every two ticks.
     */
    public Sprite bulletSprite4;
    public Sprite bulletSprite5;
    /**
     * Drawn for effect type 0, the trail behind bullet types 0 to 2; its seven one-tick durations
     * are set during loading.
     */
    public Sprite gasSprite;
    /**
     * Drawn for effect type 1, the explosion that updateEnemies spawns when an enemy is destroyed.
     */
    public Sprite bombSprite;
    /**
     * Drawn for effect type 2, spawned 5 pixels below a bullet that hits an enemy or the boss.
     */
    public Sprite hitSprite;
    /**
     * Digit frames 0 to 9 used by drawHud for the six-digit score.
     */
    public Sprite numberSprite;
    /**
     * drawHud uses PlayerShip.lives directly as the frame index.
     */
    public Sprite hpSprite;
    /**
     * Frames 0, 1 and 2 are the level pips for the secondary, primary and tertiary shots in
     * drawHud.
     */
    public Sprite itemSprite;
    public Sprite bk1Sprite;
    public Image  bk2Image;
    /**
     * Drawn for effect type 3, the puff spawned at an enemy when it fires.
     */
    public Sprite fogSprite;
    /**
     * paint draws its frames 1 and 2 inside the pause box.
     */
    public Sprite pauseSprite;
    /**
     * Frames 0 to 4 are drawn for enemy types 2 to 6 (the type minus 2).
     */
    public Sprite enemySprite;
    public Sprite con1Sprite;
    /**
     * Drawn for enemy type 1 with frame enemy[5], the turret direction 0 to 4 chosen in
     * updateEnemies.
     */
    public Sprite con2Sprite;
    /**
     * Body of enemy type 7; doorSprite is drawn 24 pixels below its top-left corner.
     */
    public Image motherImage;
    /**
     * Loaded in step 9 of stage 5, drawn full screen in step 10 and nulled before returning to the
     * TitleScreen.
     */
    public Image  gameWinImage;
    public Sprite doorSprite;
    /**
     * robotSprite is drawn for enemy type 8 when enemy[7] is 0; robotAltSprite is built from the
     * same image with an extra argument of 1 and is drawn otherwise.
     */
    public Sprite robotSprite;
    public Sprite robotAltSprite;
    /**
     * This set of sprites mirrors the ones above and is drawn instead of them when enemy[6] is 1,
     * which marks an enemy as hit this tick.
     */
    public Sprite enemyWSprite;
    public Sprite con1WSprite;
    public Sprite con2WSprite;
    public Image motherWImage;
    public Sprite doorWSprite;
    public Sprite robotWSprite;
    public Sprite robotWAltSprite;
    /**
     * Drawn for bullet type 8. With durations of 8, updateBullets advances the frame once the
     * counter passes 8, so each of the three frames lasts 9 ticks before the cycle wraps.
     */
    public Sprite mineSprite;
    /**
     * Holds two frames per weapon pickup: a pickup of type t blinks between frames 2t and 2t + 1.
     */
    public Sprite powerSprite;
    /**
     * Drawn for pickup type 4, using three frames that each last two ticks.
     */
    public Sprite oilSprite;
    public Sprite starSprite;
    /**
     * Drawn for effect type 4. Its durations of 2 give three ticks per frame, and updateEffects
     * also moves that effect on each frame change.
     */
    public Sprite paoSprite;

    /** Collections for active world objects. */
    public Vector   bullets;
    /**
     * Each enemy is an int array: [0] type, [1] and [2] pixel position, [3] tick counter, [4] hit
     * points, [5] animation frame and [6] hit flag. Type 8 adds [7] for direction and [8] for
     * state.
     */
    public Vector   enemies;
    /**
     * Each effect is an int array: [0] type, [1] and [2] pixel position, [3] ticks in the current
     * frame, [4] frame and [5] a done flag that makes updateEffects remove it.
     */
    public Vector   effects;
    /**
     * Each pickup is an int array: [0] type, [1] and [2] pixel position, [3] age in ticks and [4]
     * frame.
     */
    public Vector   pickups;
    /**
     * Holds the array that spawnEnemy builds, between its switch and the addElement call, and is
     * cleared to null afterwards.
     */
    public int[] tempEntry;
    /**
     * Bit mask that scrollMap tests with 0xd (right), 0xe (left), 7 (down) and 0xb (up). With
     * downScrollFlags, 4, the tests give right, left and down but not up; with sideScrollFlags, 2,
     * they give left, down and up but not right.
     */
    public int scrollFlags;
    public static int sideScrollFlags   = 2;
    public static int downScrollFlags = 4;

    /* Dimensions shared by pickups, bullets, and enemies. */
    public final int[][] pickupSizes;

    /**
     * Width and height, in pixels, indexed by bullet[0] from 0 to 9. They are tested at the
     * bullet's position shifted right by 4.
     */
    public final int[][] bulletSizes;

    /**
     * Width and height indexed by enemy[0] from 0 to 8. They are used for bullet hits and for the
     * contact test on a destroyed enemy.
     */
    public final int[][] enemySizes;

    /**
     * Clears both key fields, so the switch in update that runs right after this call, on the same
     * tick, sees key action 0 and does nothing; the key that opened the menu is therefore not also
     * taken as a choice.
     */
    public final void initMenu() {
        host.keyAction    = 0;
        host.pendingAction     = 0;
        // Two entries, so the DOWN clamp stops at index 1; menuIndex is reset so the cursor always
        // starts on the first row.
        menuItems = new String[] { "满血维修", "强化武器"};
        menuIndex = 0;
    }

    /**
     * Index 0 puts lives back to 3. Index 1 sets all three shot levels to 2, which is the highest
     * level that updatePickups lets a pickup raise them to.
     */
    public final void applyMenuSelection() {
        if (menuIndex == 0) {
            PlayerShip.lives = 3;
        } else if (menuIndex == 1) {
            PlayerShip.tertiaryShot = 2;
            PlayerShip.primaryShot = 2;
            PlayerShip.secondaryShot = 2;
        }
    }

    /**
     * Closes both the item and pause overlays and, when music is enabled, restarts playback with
     * the same -1 argument the stage music uses.
     */
    public final void resumeGame() {
        inSelectMenu = false;
        inPauseMenu = false;
        if (GameCanvas.musicOn) {
            System.out.println("stage==" + stage);
            host.playMusic(-1);
        }
    }

    /**
     * Opens the pause overlay and stops the music. The pause menu's FIRE or 1025 handling in
     * update is what closes it again.
     */
    public final void setPaused(boolean paused) {
        inPauseMenu = true;
        host.stopMusic();
    }

    /**
     * Sets stage 1 at step 0, so the first update begins the one-asset-per-tick loading. The four
     * Vectors are created here because step 0 of stages 2 to 5 empties them rather than creating
     * them.
     */
    public StageScreen(GameCanvas canvas) {
        super(canvas);

        pauseCursor= 0;

        // Indexed by pickup type. Types 0 to 2 use 25 by 25, type 3 uses 12 by 12 and type 4 uses
        // 7 by 25, the same frame sizes that powerSprite, starSprite and oilSprite are built with.
        pickupSizes = new int[][] {
                { 25, 25 }, { 25, 25 }
                , { 25, 25 }, { 12, 12 }
                , { 7, 25 } };

        /* Collision bounds for bullets (width, height) keyed by bullet type. */
        bulletSizes = new int[][] {
                { 4, 10 }
                , { 5, 13 }, { 5, 15 }, { 4, 4 }
                , { 9, 9 }, { 5, 10 }, { 20, 8 }, { 8, 20 }
                , { 6, 6 }, { 7, 14 } };

        /* Collision bounds for normal enemies (width, height) keyed by enemy id. */
        enemySizes = new int[][] {
                { 16, 16 }, { 25, 30 }
                , { 16, 34 }, { 16, 29 }, { 17, 32 }, { 16, 24 }, { 16, 22 }
                , { 34, 70 }, { 30, 32 } };

        // Only drawn from when a type 4 enemy is destroyed, to pick which weapon pickup it drops.
        random = new Random();

        // With stepIndex and subStep at 0, the first tick runs stage 1's subStep 0 and builds the
        // map.
        stage = 1;
        stepIndex   = 0;
        subStep    = 0;

        enemies = new Vector();
        bullets = new Vector();
        effects = new Vector();
        pickups = new Vector();
    }

    /** Goes to the next step with both counters back at 0. */
    public final void advanceStep() {
        // Because the counters are reset, each step counts from zero; for example step 1 runs 20
        // waiting ticks before step 2 begins.
        startStage(stepIndex + 1);
    }

    /** Begins the current stage at the given step with both counters at 0. */
    public final void startStage(int step) {
        // Step 10 uses this with 0 after incrementing stage, so the next stage starts at its
        // loading step with clean counters.
        stepIndex = step;
        subStep = 0;
        waitTicks = 0;
    }

    /**
     * Releases the stage assets and world objects.
     */
    public final void releaseStage() {
        // Every call in this class is followed directly by creating a TitleScreen at step 10 and
        // handing it to setScreen. Nulling the references here lets the world arrays, sprites and
        // images be collected once the host drops this screen.
        if (bullets != null) {
            bullets.removeAllElements();
        }
        bullets = null;

        if (pickups != null) {
            pickups.removeAllElements();
        }
        pickups = null;

        if (enemies != null) {
            enemies.removeAllElements();
        }
        enemies = null;

        pauseSprite      = null;
        player           = null;
        bulletSprite1     = null;
        bulletImage2 = null;
        bulletImage3 = null;
        bulletSprite4     = null;
        bulletSprite5   = null;
        gasSprite          = null;
        fogSprite          = null;
        hitSprite      = null;
        enemySprite  = null;
        con1Sprite         = null;
        con2Sprite         = null;
        motherImage    = null;
        doorSprite         = null;
        robotSprite  = null;
        robotAltSprite   = null;
        enemyWSprite    = null;
        con1WSprite        = null;
        con2WSprite        = null;
        motherWImage   = null;
        doorWSprite        = null;
        robotWSprite = null;
        robotWAltSprite  = null;
        mineSprite         = null;
        powerSprite    = null;
        oilSprite       = null;
        starSprite        = null;
        paoSprite     = null;
        fontSprite         = null;
        numberSprite     = null;
        hpSprite     = null;
        itemSprite    = null;
        bk1Sprite      = null;
        bk2Image = null;

        bombSprite    = null;

        shopImage          = null;
    }

    /**
     * One tick of the game. An open overlay takes the whole tick and returns. Otherwise the stage
     * and stepIndex switch runs exactly one step, and a step may change stepIndex for the next
     * tick but does not run it now.
     */
    public final void update() {
        System.out.println("this. this.step      " + stepIndex);

        // Open the item menu when the flag is raised.
        if (itemMenuRequested) {
            // Cleared at once, so the menu opens only once per request.
            itemMenuRequested = false;
            initMenu();
            inSelectMenu  = true;
        }

        // The overlays are checked in the order select, pause, confirm, and each one returns, so
        // only one of them handles a key on any tick and the world is frozen while any of them is
        // open.
        if (inSelectMenu) {
            switch (host.keyAction) {
                case Canvas.UP :
                    // menuIndex is a byte. Going below 0 snaps back to 0 instead of wrapping to
                    // the last row.
                    if (--menuIndex < 0) {
                        menuIndex = 0;
                    }
                    break;
                case Canvas.DOWN :
                    // Clamps to the last index, which is 1 for the two items initMenu provides.
                    if (++menuIndex >= menuItems.length) {
                        menuIndex = (byte) (menuItems.length - 1);
                    }
                    break;

                // Key action 1024 hands off to the host's screenBuffer by filling its fields and
                // raising pendingUpdate and showSplash. inSelectMenu is left set, so the menu is
                // still up when control comes back.
                case 1024:
                    System.out.println("6546546546");
                    // The pay screen opens on this item's offer, SmsPayScreen's text menuIndex + 1.
                    host.screenBuffer.pointIndex = menuIndex + 1;
                    // Resets the screenBuffer to its stage 0 before pendingUpdate asks it to
                    // refresh.
                    host.screenBuffer.stage = 0;
                    host.screenBuffer.pendingUpdate = true;
                    host.showSplash = true;
                    break;

                // Key action 1025 closes the menu without applying anything and without touching
                // the music.
                case 1025:
                    inPauseMenu   = false;
                    inSelectMenu = false;
                    break;
            }
            // Cleared on every tick the menu is open, so a pending action does not carry over into
            // gameplay once the menu closes.
            host.pendingAction     = 0;
            return;
        } else if (inPauseMenu) {
            switch (host.keyAction) {
                // The pause menu has two rows; the cursor wraps around.
                case Canvas.LEFT :
                    // With only the values 0 and 1, LEFT and RIGHT both simply toggle the cursor.
                    // paint draws the highlight at x 110 for 0 and at x 92 for 1.
                    if (pauseCursor == 1) {
                        pauseCursor = 0;
                    } else {
                        pauseCursor++;
                    }
                    break;
                case Canvas.RIGHT :
                    if (pauseCursor == 0) {
                        pauseCursor = 1;
                    } else {
                        pauseCursor--;
                    }
                    break;
                // Leaves the pause menu and restarts the music that pausing stopped.
                case 1025 :
                    inPauseMenu   = false;
                    host.playMusic(-1);
                    break;
                // FIRE on cursor 0 resumes play. Unlike key action 1025, it restarts the music
                // only when TitleScreen.musicStarted is set.
                case Canvas.FIRE :
                    if (pauseCursor == 0) {
                        inPauseMenu   = false;
                        inSelectMenu = false;

                        if(TitleScreen.musicStarted)host.playMusic(-1);

                    } else if (pauseCursor == 1) {
                        System.out.println("lpc");
                        inPauseMenu   = false;
                        inConfirmMenu= true;
                    }
                    break;
            }
            return;
        } else if (inConfirmMenu) {
            switch (host.keyAction) {
                // Key action 1024 leaves the stage. releaseStage runs before the switch, and the
                // new TitleScreen starts at its step 10.
                case 1024 :

                    System.out.println("to  ok");

                    inPauseMenu   = false;
                    inConfirmMenu   = false;

                    releaseStage();
                    TitleScreen titleScreen = new TitleScreen(host);
                    titleScreen.step = 10;
                    host.setScreen(titleScreen);
                    break;

                // Key action 1025 returns to play with every overlay flag cleared. The music that
                // pausing stopped is not restarted here.
                case 1025 :

                    System.out.println("to  cancel");
                    inPauseMenu   = false;
                    inSelectMenu = false;
                    inConfirmMenu   = false;
                    break;

            }

            return;
        }

        // Every stage shares the same step numbers: 0 loads, 1 shows the title, 2 to 4 are
        // scrolling phases, 5 is the boss, 9 tears down after a win, 10 closes the curtain and
        // moves on, and 11 and 12 tear down and return to a TitleScreen.
        switch (stage) {
            case 1 :
                switch (stepIndex) {
                    case 0: // Preload map, sprites, and initial music for stage 1, one piece per tick.

                        // One case runs per tick and the increment after the switch moves to the
                        // next, which spreads the stage 1 loading over 28 ticks. Case 27 calls
                        // advanceStep, which zeroes subStep, but the increment after the switch
                        // still runs and leaves it at 1; step 1 reads only waitTicks.
                        switch (subStep) {
                            case 0 :
                                // The stage starts scrolling downward, with right, left and down
                                // allowed by downScrollFlags.
                                map = new TileMap("/map1", "/map1.png" ,"/bg1.png", this);
                                scrollFlags = downScrollFlags;
                                break;

                            case 1 :
                                // The two numbers are the frame width and height that the draw
                                // code reads back as frameWidth and frameHeight, here 9 by 15.
                                bulletSprite1     = new Sprite("/bullet1.png"    , 9 , 15 );
                                break;

                            case 2 :
                                // A failed image load is printed and leaves the field null;
                                // loading still moves on to the next subStep on the next tick.
                                try {
                                    bulletImage2 = Image.createImage("/bullet2.png");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 3 :
                                try {
                                    bulletImage3 = Image.createImage("/bullet3.png");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 4 :
                                bulletSprite4     = new Sprite ("/bullet4.png"    , 10 , 40 );
                                bulletSprite5   = new Sprite ("/bullet5.png"    , 8 , 21 );
                                break;

                            case 5 :
                                gasSprite          = new Sprite ("/gas.png"         , 22 , 16 );
                                // Durations are counted in ticks. updateEffects moves to the next
                                // frame once the counter passes the duration, so a duration of 1
                                // shows each frame for 2 ticks.
                                gasSprite.frameDurations   = (new int[] { 1, 1, 1, 1, 1, 1, 1 });
                                break;
                            case 6 :
                                fogSprite          = new Sprite ("/fog.png"         , 11 , 14 );
                                fogSprite.frameDurations   = (new int[] { 1, 1 });
                                break;
                            case 7 :
                                hitSprite      = new Sprite ("/hit.png"     , 16 , 16 );
                                hitSprite.frameDurations   = (new int[] { 1, 1, 1, 1, 1 });
                                break;
                            case 8 :
                                enemySprite  = new Sprite ("/enemy.png" , 17 , 35 );
                                break;
                            case 9 :
                                con1Sprite         = new Sprite ("/con1.png"        , 16 , 16 );
                                break;

                            case 10:
                                con2Sprite         = new Sprite ("/con2.png"        , 25 , 30 );
                                break;
                            case 11:
                                try {
                                    motherImage    = Image.createImage ("/mother.png"    );
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 12:
                                doorSprite         = new Sprite ("/door.png"        , 12 , 20 );
                                pauseSprite      = new Sprite ("/pause.png"         , 17 , 36 );
                                break;

                            case 13:
                                numberSprite     = new Sprite ("/num.png"       , 8 , 6 );
                                fontSprite         = new Sprite ("/font.png"        , 15 , 16 );
                                break;
                            case 14:
                                hpSprite     = new Sprite ("/hp.png"       , 19 , 29 );
                                itemSprite    = new Sprite ("/sitem.png"      , 10 , 10 );
                                bk1Sprite      = new Sprite ("/bk1.png"       , 16 , 13  );

                                try {
                                    bk2Image = Image.createImage ("/bk2.png"  );
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 15:
                                mineSprite         = new Sprite ("/mine.png"        , 7 , 7 );
                                mineSprite.frameDurations = (new int[] { 8, 8, 8 });
                                break;
                            case 16:
                                robotSprite  = new Sprite ("/robot.png" , 30, 32);
                                // The same image and frame size as robotSprite, plus an extra
                                // argument of 1. drawEnemies uses this one when enemy[7] is not 0.
                                robotAltSprite = new Sprite("/robot.png", 30, 32, 1);
                                break;
                            case 17:
                                enemyWSprite  = new Sprite ("/enemyW.png" , 17 , 35 );
                                break;
                            case 18:
                                con1WSprite         = new Sprite ("/con1W.png"        , 16 , 16 );
                                break;

                            case 19:
                                con2WSprite         = new Sprite ("/con2W.png"        , 25 , 30 );
                                break;
                            case 20:
                                try {
                                    motherWImage    = Image.createImage ("/motherW.png"    );
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 21:
                                doorWSprite         = new Sprite ("/doorW.png"        , 12 , 20 );
                                break;
                            case 22:
                                robotWSprite  = new Sprite ("/robotW.png" , 30, 32);
                                robotWAltSprite = new Sprite("/robotW.png", 30, 32, 1);
                                break;
                            case 23:
                                bombSprite   = new Sprite ("/bomb.png"   , 28 , 24 );
                                bombSprite.frameDurations   = (new int[] { 1,1, 1, 1, 1 });
                                break;
                            case 24:
                                powerSprite    = new Sprite ("/power.png"     , 25, 25 );
                                oilSprite       = new Sprite ("/oil.png"     , 7, 25 );
                                starSprite        = new Sprite ("/star.png"      , 12 , 12 );
                                break;
                            case 25:
                                paoSprite     = new Sprite ("/pao.png"   , 8 , 8 );
                                paoSprite.frameDurations   = (new int[] { 2, 2, 2, 2, 2 });
                                break;
                            case 26 :
                                // This loader runs only under stage 1, so the stage lookup below
                                // always gives music number 1 here.
                                if (GameCanvas.musicOn) {
                                    int musicNumber = 0;

                                    // Stages share their music in pairs: 1-2, 3-4, 5.
                                    switch (stage) {
                                        case 1 : case 2: musicNumber   = 1;
                                            break;
                                        case 3 : case 4: musicNumber   = 3;
                                            break;
                                        case 5: musicNumber   = 5;
                                            break;
                                    }

                                    // Stages 2 to 5 load their own music in their step 0, so only
                                    // stage 1 gets its music from this case.
                                    host.loadMusic("/stage" + musicNumber + ".mid");
                                    host.playMusic(-1);
                                }
                                break;

                            case 27:
                                advanceStep();
                                break;
                        }

                        ++subStep;
                        break;

                    // Shows the stage title for 20 ticks while paint opens the curtain. The
                    // PlayerShip is created only here in stage 1; later stages reuse it and only
                    // reposition it in their step 0.
                    case 1:
                        if (waitTicks < 20) {
                            ++waitTicks;
                            break;
                        }

                        advanceStep();
                        // Built after advanceStep, so the player exists from the first tick of
                        // step 2 onward. Step 0 of stages 2 to 5 writes to player.position and
                        // depends on this object.
                        player = new PlayerShip(this);

                        break;
                    case 2 :
                        // Update order matters. updateEnemies runs before updateBullets, so a hit
                        // flag set by a bullet survives until paint draws the flash sprite and is
                        // cleared on the next tick.
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        // Once the vertical tile origin reaches 512, the phase switches to
                        // sideways scrolling, where scrollMap no longer moves right and may move
                        // up.
                        if (map.tileOrigin [1] >= 512) {
                            scrollFlags = sideScrollFlags;
                            advanceStep();
                            break;
                        }

                        // Spawn enemies stored in the tile row entering the screen.
                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize[ 0 ] / ((1 << 4)) ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19,
                                            i * (1 << 4) + map.tileOrigin[0] - map.viewPos[0],
                                            320 + map.tileOrigin[ 1] - map.viewPos[ 1] );
                                    map.clearTile( i * (1 << 4), 321 );
                                }
                            }
                        }

                        break;

                    case 3 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        // The sideways phase ends when the horizontal tile origin equals 16, and
                        // scrolling returns to the downward mask.
                        if (map.tileOrigin [0] == ((1 << 4))) {
                            scrollFlags = downScrollFlags;
                            advanceStep();
                            break;
                        }
                        // The column at x -1 is scanned on tile-aligned horizontal views, once per
                        // 16-pixel row. Each enemy is placed with x scaled by 16, which is 16
                        // pixels left of the view origin plus the map offset.
                        if (map.viewPos[ 0 ]% ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize [ 1 ] / ((1 << 4)) ; i++) {
                                int x = -1;
                                int y = i * (1 << 4);
                                int val = map.tileAt( x, y);
                                if (val >= 19) {
                                    spawnEnemy(val - 19, x * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  y + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( x, y );
                                }
                            }
                        }
                        break;

                    // The last downward phase checks for the boss only on tile-aligned ticks,
                    // inside the spawning test. viewPos[1] must reach 83 * 16 = 1328.
                    case 4 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize [ 0 ] / ((1 << 4)) ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19, i * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  320 + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( i * (1 << 4), 321 );
                                }
                            }

                            if (map.viewPos[1] >= 83 * 16) {
                                // The second argument selects the boss, 1 here, 2 in stage 3 and 3
                                // in stage 5. The boss music replaces the stage music.
                                boss = new Boss(this, 1);
                                advanceStep();
                                if (GameCanvas.musicOn ) {
                                    host.releasePlayer();
                                    host.loadMusic("/boss.mid");
                                    host.playMusic(-1);
                                }
                            }
                        }

                        break;

                    case 5 :
                        // scrollMap is not called in this step, so the map stays still during the
                        // boss fight, while enemies and bullets still update.
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();

                        // A boss state of 11 jumps straight to step 9 without advanceStep.
                        // waitTicks and subStep are still 0 from the advance into step 5, and step
                        // 10 counts from those values.
                        if (boss.state == 11) {
                            stepIndex = 9;
                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/win.mid");
                                // The win tune is played with 1 instead of the -1 used for stage
                                // and boss music.
                                host.playMusic(1);
                            }
                        }

                        break;

                    // Frees the boss and the map, then returns at once so nothing else runs on
                    // this tick.
                    case 9:
                        boss.unload();
                        boss = null;

                        map. release ();
                        map = null;

                        stepIndex++;
                        return;

                    // The first 15 ticks close the curtain: paint draws two strips waitTicks * 8
                    // wide that meet at x 120 when waitTicks reaches 15. Then subStep counts 31
                    // more ticks before the next stage starts at step 0.
                    case 10 :
                        if (waitTicks < 15) {
                            waitTicks++;
                            break;
                        }

                        subStep ++;
                        if (subStep > 30) {
                            subStep = 0;
                            stage++;
                            startStage(0);
                            return;
                        }

                        break;
                    // Tears down like step 9 but checks boss for null, then moves on to step 12.
                    case 11 :
                        if (boss != null) {
                            boss.unload();
                            boss = null;
                        }
                        map. release ();
                        map = null;
                        stepIndex++;

                        break;
                    // After 31 ticks it releases everything and returns to a TitleScreen at step
                    // 10; paint shows fontSprite frames 0 to 3 meanwhile.
                    case 12 :
                        subStep ++;
                        if (subStep > 30) {
                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();
                        }

                        break;
                }

                break;

            case 2 :
                switch (stepIndex) {
                    case 0:
                        // Stage 2 reuses every sprite stage 1 loaded, so only the map is built, on
                        // the first tick. The remaining ticks up to subStep 30 just fill the
                        // loading bar; paint draws 30 * 3 = 90 pixels of its 92-pixel outline.
                        if (subStep == 0) {
                            map = new TileMap("/map2", "/map2.png", "/bg2.png", this);
                            scrollFlags = downScrollFlags;
                            // The player is put back at (120, 5) with full lives.
                            player.position[0] = 120;
                            player.position[1] = 5;
                            PlayerShip.lives = 3;

                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                // Stage 2 plays /stage1.mid, matching the pairing used in stage
                                // 1's loader.
                                host.loadMusic("/stage1.mid");
                                host.playMusic(-1);
                            }

                            // Bullets, effects, enemies and pickups from the previous stage are
                            // dropped, since their coordinates belong to the old map.
                            bullets.removeAllElements();
                            effects.removeAllElements();
                            enemies.removeAllElements();
                            pickups.removeAllElements();
                        } else if (subStep >= 30) {
                            advanceStep();
                        }
                        ++subStep ;

                        break;

                    // Only waits here; the PlayerShip created in stage 1 carries over.
                    case 1:
                        if (waitTicks < 20) {
                            waitTicks++;
                            break;
                        }
                        advanceStep();

                        break;

                    case 2 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        // Stage 2 has only this downward phase and no boss. It ends once the
                        // origin reaches 1328 and every enemy is gone, and goes straight to step
                        // 9.
                        if (map.tileOrigin[1] >= 83 * 16 && enemies.size () == 0) {
                            stepIndex = 9;
                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/win.mid");
                                host.playMusic(1);
                            }
                            break;
                        }

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            // Skips the two outer columns on each side. For a 240-pixel-wide view,
                            // 15 columns, i runs from 2 to 12.
                            for (int i = 2; i < map.screenSize[ 0 ] / ((1 << 4))  - 2; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);
                                if (val >= 19) {
                                    spawnEnemy(val - 19,
                                            i * (1 << 4) + map.tileOrigin[0] - map.viewPos[0],
                                            320 + map.tileOrigin[ 1] - map.viewPos[ 1] );
                                    map.clearTile( i * (1 << 4), 321 );
                                }
                            }
                        }

                        break;

                    case 9:
                        // With no boss in this stage, only the map is released.
                        map.release();
                        map = null;
                        stepIndex++;
                        return;

                    // Same curtain and wait as stage 1's step 10: 15 ticks of closing, then 31
                    // ticks before the stage advances.
                    case 10 :
                        if (waitTicks < 15) {
                            waitTicks++;
                            break;
                        }

                        subStep ++;
                        if (subStep > 30) {
                            subStep = 0;
                            stage++;
                            startStage(0);
                            return;
                        }

                        break;
                    case 11 :
                        map.release();
                        map = null;
                        stepIndex++;

                        break;
                    case 12 :
                        subStep ++;
                        if (subStep > 30) {
                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();
                        }

                        break;
                }

                break;

            case 3 :
                switch (stepIndex) {
                    case 0:
                        // Stage 3 uses its own map and background art. It follows the same three
                        // scrolling phases and boss as stage 1.
                        if (subStep == 0) {
                            map = new TileMap("/map3", "/map3.png", "/bg3.png", this);
                            scrollFlags = downScrollFlags;
                            player.position[0] = 120;
                            player.position[1] = 5;
                            PlayerShip.lives = 3;

                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/stage3.mid");
                                // Playback starts only if TitleScreen.musicStarted is set, unlike
                                // stages 1, 2 and 5.
                                if(TitleScreen.musicStarted)host.playMusic(-1);
                            }

                            bullets.removeAllElements();
                            effects.removeAllElements();
                            enemies.removeAllElements();
                            pickups.removeAllElements();
                        } else if (subStep >= 30) {
                            advanceStep();
                        }
                        ++subStep ;

                        break;

                    case 1:
                        if (waitTicks < 20) {
                            waitTicks++;
                            break;
                        }
                        advanceStep();

                        break;

                    case 2 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.tileOrigin [1] >= 512) {
                            scrollFlags = sideScrollFlags;
                            advanceStep();
                            break;
                        }

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize[ 0 ] / ((1 << 4)) ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19,
                                            i * (1 << 4) + map.tileOrigin[0] - map.viewPos[0],
                                            320 + map.tileOrigin[ 1] - map.viewPos[ 1] );
                                    map.clearTile( i * (1 << 4), 321 );
                                }
                            }
                        }

                        break;

                    case 3 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.tileOrigin [0] == ((1 << 4))) {
                            scrollFlags = downScrollFlags;
                            advanceStep();
                            break;
                        }
                        if (map.viewPos[ 0 ]% ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize [ 1 ] / ((1 << 4)) ; i++) {
                                int x = -1;
                                int y = i * (1 << 4);
                                int val = map.tileAt( x, y);
                                if (val >= 19) {
                                    spawnEnemy(val - 19, x * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  y + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( x, y );
                                }
                            }
                        }

                        break;

                    case 4 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            // Unlike stage 1's last phase, the two outer columns on each side are
                            // left out of enemy spawning.
                            for (int i = 2; i < map.screenSize [ 0 ] / ((1 << 4)) - 2 ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19, i * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  320 + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( i * (1 << 4), 321 );
                                }
                            }

                            if (map.viewPos[1] >= 83 * 16) {
                                // Boss type 2 for stage 3.
                                boss = new Boss(this, 2);
                                advanceStep();
                                if (GameCanvas.musicOn ) {
                                    host.releasePlayer();
                                    host.loadMusic("/boss.mid");
                                    host.playMusic(-1);
                                }
                            }
                        }

                        break;

                    case 5 :
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();

                        if (boss.state == 11) {
                            stepIndex = 9;
                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/win.mid");
                                host.playMusic(1);
                            }
                        }

                        break;

                    case 9:
                        boss.unload();
                        boss = null;

                        map. release ();
                        map = null;

                        stepIndex++;
                        return;

                    case 10 :
                        if (waitTicks < 15) {
                            waitTicks++;
                            break;
                        }

                        subStep ++;
                        if (subStep > 30) {
                            subStep = 0;
                            stage++;
                            startStage(0);
                            return;
                        }

                        break;
                    case 11 :
                        if (boss != null) {
                            boss.unload();
                            boss = null;
                        }
                        map. release ();
                        map = null;
                        stepIndex++;

                        break;
                    case 12 :
                        subStep ++;
                        if (subStep > 30) {
                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();
                        }

                        break;
                }

                break;
            case 4 :
                switch (stepIndex) {
                    case 0:
                        if (subStep == 0) {
                            // Stage 4 pairs a new map file with the tile and background images of
                            // stages 1 and 2, and it follows stage 2's single downward phase with
                            // no boss.
                            map = new TileMap("/map4", "/map1.png", "/bg2.png", this);
                            scrollFlags = downScrollFlags;
                            player.position[0] = 120;
                            player.position[1] = 5;
                            PlayerShip.lives = 3;

                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/stage3.mid");
                                if(TitleScreen.musicStarted)host.playMusic(-1);
                            }

                            bullets.removeAllElements();
                            effects.removeAllElements();
                            enemies.removeAllElements();
                            pickups.removeAllElements();
                        } else if (subStep >= 30) {
                            advanceStep();
                        }
                        ++subStep ;

                        break;

                    case 1:
                        if (waitTicks < 20) {
                            waitTicks++;
                            break;
                        }
                        advanceStep();

                        break;

                    case 2 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.tileOrigin[1] >= 83 * 16 && enemies.size () == 0) {
                            stepIndex = 9;
                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/win.mid");
                                host.playMusic(1);
                            }
                            break;
                        }

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 2; i < map.screenSize[ 0 ] / ((1 << 4))  - 2; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);
                                if (val >= 19) {
                                    spawnEnemy(val - 19,
                                            i * (1 << 4) + map.tileOrigin[0] - map.viewPos[0],
                                            320 + map.tileOrigin[ 1] - map.viewPos[ 1] );
                                    map.clearTile( i * (1 << 4), 321 );
                                }
                            }
                        }

                        break;

                    case 9:
                        map.release();
                        map = null;
                        stepIndex++;
                        return;

                    case 10 :
                        // Stage 4 waits 16 ticks, one more than the other stages. At 16, paint's
                        // strips are 128 pixels wide, so they overlap by 16.
                        if (waitTicks < 16) {
                            waitTicks++;
                            break;
                        }

                        subStep ++;
                        if (subStep > 30) {
                            subStep = 0;
                            stage++;
                            startStage(0);
                            return;
                        }

                        break;
                    case 11 :
                        map.release();
                        map = null;
                        stepIndex++;

                        break;
                    case 12 :
                        subStep ++;
                        if (subStep > 30) {
                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();
                        }

                        break;
                }

                break;
            case 5 :
                switch (stepIndex) {
                    case 0:
                        if (subStep == 0) {
                            // Stage 5 reuses the tile art of stage 2 and the background of stage 3
                            // with its own map.
                            map = new TileMap("/map5", "/map2.png","/bg3.png", this);
                            scrollFlags = downScrollFlags;
                            player.position[0] = 120;
                            player.position[1] = 5;
                            PlayerShip.lives = 3;

                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/stage5.mid");
                                host.playMusic(-1);
                            }

                            bullets.removeAllElements();
                            effects.removeAllElements();
                            enemies.removeAllElements();
                            pickups.removeAllElements();
                        } else if (subStep >= 30) {
                            advanceStep();
                        }
                        ++subStep ;

                        break;

                    case 1:
                        if (waitTicks < 20) {
                            waitTicks++;
                            break;
                        }
                        advanceStep();

                        break;

                    case 2 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.tileOrigin [1] >= 512) {
                            scrollFlags = sideScrollFlags;
                            advanceStep();
                            break;
                        }

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize[ 0 ] / ((1 << 4)) ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19,
                                            i * (1 << 4) + map.tileOrigin[0] - map.viewPos[0],
                                            320 + map.tileOrigin[ 1] - map.viewPos[ 1] );
                                    map.clearTile( i * (1 << 4), 321 );
                                }
                            }
                        }

                        break;

                    case 3 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.tileOrigin [0] == ((1 << 4))) {
                            scrollFlags = downScrollFlags;
                            advanceStep();
                            break;
                        }
                        if (map.viewPos[ 0 ]% ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize [ 1 ] / ((1 << 4)) ; i++) {
                                int x = -1;
                                int y = i * (1 << 4);
                                int val = map.tileAt( x, y);
                                if (val >= 19) {
                                    spawnEnemy(val - 19, x * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  y + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( x, y );
                                }
                            }
                        }

                        break;

                    case 4 :
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollMap();

                        if (map.viewPos[ 1 ] % ((1 << 4))  == 0) {
                            for (int i = 0; i < map.screenSize [ 0 ] / ((1 << 4)) ; i++) {
                                int val = map.tileAt( i * (1 << 4), 321);

                                if (val >= 19) {
                                    spawnEnemy(val - 19, i * (1 << 4) + map.tileOrigin [ 0 ] - map.viewPos [ 0 ],  320 + map.tileOrigin [ 1 ] - map.viewPos [ 1 ] );
                                    map. clearTile ( i * (1 << 4), 321 );
                                }
                            }

                            if (map.viewPos[1] >= 83 * 16) {
                                // Boss type 3 for the last stage.
                                boss = new Boss(this, 3);
                                advanceStep();
                                if (GameCanvas.musicOn ) {
                                    host.releasePlayer();
                                    host.loadMusic("/boss.mid");
                                    host.playMusic(-1);
                                }
                            }
                        }

                        break;

                    case 5 :
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();

                        if (boss.state == 11) {
                            stepIndex = 9;
                            if (GameCanvas.musicOn ) {
                                host.releasePlayer();
                                host.loadMusic("/win.mid");
                                host.playMusic(1);
                            }
                        }

                        break;

                    case 9:
                        boss.unload();
                        boss = null;

                        try {
                            // Loaded only here. Step 10 of paint shows it full screen for stage 5.
                            gameWinImage= Image.createImage ("/gamewin.png"    );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        map. release ();
                        map = null;

                        stepIndex++;
                        return;

                    case 10 :
                        // Stage 5 skips the curtain and shows the win image for 31 ticks, then
                        // frees everything and returns to a TitleScreen.
                        subStep ++;
                        if (subStep > 30) {
                            subStep = 0;
                            gameWinImage      = null;

                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();

                            return;
                        }

                        break;
                    case 11 :
                        if (boss != null) {
                            boss.unload();
                            boss = null;
                        }
                        map. release ();
                        map = null;
                        stepIndex++;

                        break;
                    case 12 :
                        subStep ++;
                        if (subStep > 30) {
                            releaseStage();
                            TitleScreen titleScreen = new TitleScreen(host);
                            titleScreen.step = 10;
                            host.setScreen(titleScreen);
                            host.releasePlayer();
                        }

                        break;
                }

                break;
        }
    }

    /**
     * Updates every bullet, applies movement, trail effects, and collision checks.
     * Bullet positions and speeds carry four fraction bits.
     */
    public final void updateBullets() {

        // Each bullet is an int array: [0] type, [1] and [2] position in 16ths of a pixel, [3] and
        // [4] speed in 16ths per tick, [5] tick counter and [6] frame. One pass moves the bullet,
        // then tests it against enemies, the player, the boss and the screen edges.
        for (int i = 0; i < bullets.size(); i++) {
            int bullet[] = (int[])bullets.elementAt(i);

            switch (bullet[0]) {
                case 0 :
                    // Types 0 to 2 gain 16 vertical speed, one pixel per tick, on every tick. For
                    // example, a speed of 32 moves 2 pixels, then 3, then 4. Every second tick a
                    // gas effect is left 10 pixels above the bullet.
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    bullet [4] += 16;
                    bullet [5] += 1;

                    if (bullet[5] % 2  == 0) {
                        spawnEffect(0, bullet [1 ] >> 4 , ( bullet [2 ] >> 4)  - 10);
                    }
                    break;

                case 1 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    bullet [4] += 16;
                    bullet [5] += 1;

                    if (bullet[5] % 2  == 0) {
                        spawnEffect(0, bullet [1 ] >> 4 , ( bullet [2 ] >> 4)  - 10);
                    }
                    break;

                case 2 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    bullet [4] += 16;
                    bullet [5] += 1;

                    if (bullet[5] % 2  == 0) {
                        spawnEffect(0, bullet [1 ] >> 4 , ( bullet [2 ] >> 4)  - 10);
                    }
                    break;

                case 3 :
                    // Types 3 to 6 keep a constant velocity.
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    break;
                case 4 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    break;
                case 5 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    break;

                case 6 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    break;

                case 7 :
                    // The frame follows the counter's remainder by 4: 1, 2, 3, 4, 5 give frames 0,
                    // 1, 1, 0, 0, so the frame changes every two ticks.
                    bullet[5] = bullet[5] + 1;

                    if (bullet[5] % 4 == 0 || bullet[5] % 4 == 1) {
                        bullet[6] = 0;
                    } else {
                        bullet[6] = 1;
                    }

                    // For the first 19 ticks the bullet moves left one pixel per tick (16
                    // sixteenths) and ignores its speed; from tick 20 on it moves by its stored
                    // velocity.
                    if (bullet[5] < 20)
                        bullet[1] = bullet[1] - (1 << 4);
                    else {
                        bullet[1] = bullet[1] + bullet[3];
                        bullet[2] = bullet[2] + bullet[4];
                    }
                    break;
                case 8 :
                    bullet [1] += bullet [3];
                    bullet [2] += bullet [4];
                    bullet[5] = bullet[5] + 1;
                    // Steps through the mine animation; frame index 3 wraps to 0, so the three
                    // frames loop for as long as the bullet lives.
                    if (bullet[5] > mineSprite.frameDurations[bullet[6]]) {
                        bullet[6] = bullet[6] + 1;
                        bullet[5] = 0;
                    }
                    if (bullet[6] >= mineSprite.frameDurations.length) {
                        bullet[6] = 0;
                    }
                    break;

                case 9 :
                    // Animates like type 7 but moves by its velocity from the first tick.
                    bullet[5] = bullet[5] + 1;

                    if (bullet[5] % 4 == 0 || bullet[5] % 4 == 1) {
                        bullet[6] = 0;
                    } else {
                        bullet[6] = 1;
                    }
                    bullet[1] = bullet[1] + bullet[3];
                    bullet[2] = bullet[2] + bullet[4];
                    break;
            }

            // Player bullets against enemies.
            for (int k = 0; k < enemies.size(); k++) {
                int[] enemy = (int[])enemies.elementAt(k);
                // Only types 0, 1, 2, 6 and 8 can damage enemies. The bullet's box is tested at
                // its position shifted down to pixels.
                if ((bullet[0] == 0 || bullet[0] == 1 || bullet[0] == 2
                        || bullet [0] == 6
                        || bullet [0] == 8)
                        && rectsOverlap(bullet [1 ] >> 4 , bullet [2 ] >> 4 ,
                            bulletSizes[bullet [0 ] ] [0 ] , bulletSizes[bullet [0 ] ] [1 ] ,
                            enemy [1 ], enemy [2 ],  enemySizes[enemy [0 ] ] [0 ] ,  enemySizes[enemy [0 ] ] [1 ])) {

                    // Types 0, 6 and 8 deal 1 damage, type 1 deals 2 and type 2 deals 3. The same
                    // table is used for the boss below.
                    switch (bullet[0]) {
                        case 0:
                        case 6:
                        case 8:
                            enemy[4] = enemy[4] - 1;
                            break;
                        case 1:
                            enemy[4] = enemy[4] - 2;
                            break;
                        case 2:
                            enemy[4] = enemy[4] - 3;
                            break;
                    }

                    spawnEffect(2, bullet [1 ] >> 4 , ( bullet [2 ] >> 4)  + 5);

                    // Hit flag: drawEnemies uses the flash sprite for this enemy, and
                    // updateEnemies clears the flag on the next tick.
                    enemy[6] = 1;

                    if (bullets.contains(bullet) ) {
                        // The return ends the whole pass, so bullets after this one in the Vector
                        // are neither moved nor tested on this tick.
                        bullets.removeElement(bullet);
                        return ;
                    }
                }
            }

            // Enemy bullets against the player.
            if ((bullet [0 ] == 3
                    || bullet [0 ] == 4
                    || bullet [0 ] == 5
                    || bullet [0 ] == 7
                    || bullet [0 ] == 9)
                    && rectsOverlap(bullet [1 ] >> 4 , bullet [2 ] >> 4 , bulletSizes[bullet [0 ] ] [0 ] , bulletSizes[bullet [0 ] ] [1 ] , player.position [0 ] + player.hitBox[0] [0 ] , player.position [1 ] + player.hitBox[0] [1 ], player.hitBox[1] [0 ] , player.hitBox[1] [1 ] ) ) {

                // The player's hitbox here is position plus hitBox[0], sized by
                // hitBox[1].
                player.loseLife();

                if (bullets.contains(bullet) ) {
                    bullets.removeElement(bullet) ;
                    // Stepping i back keeps the bullet that slid into slot i. The later tests
                    // still run on this removed array, but the off-screen test checks contains
                    // first, so it is not removed again.
                    i--;
                }
            }

            // Player bullets against the boss.
            if (stepIndex == 5
                    && (bullet[0] == 0 || bullet[0] == 1 || bullet[0] == 2
                        || bullet [0] == 6
                        || bullet [0] == 8)
                    && rectsOverlap(bullet [1 ] >> 4 , bullet [2 ] >> 4 ,
                            bulletSizes[bullet [0 ] ] [0 ] , bulletSizes[bullet [0 ] ] [1 ] ,
                            boss.position [0 ], boss.position [1 ],  boss.body.frameWidth,  boss.body.frameHeight)) {

                switch (bullet[0]) {
                    case 0:
                    case 6:
                    case 8:
                        boss.damage(1);
                        break;
                    case 1:
                        boss.damage(2);
                        break;
                    case 2:
                        boss.damage(3);
                        break;
                }

                spawnEffect(2, bullet [1 ] >> 4 , ( bullet [2 ] >> 4)  + 5);

                if (bullets.contains(bullet) ) {
                    bullets.removeElement(bullet);
                    return ;
                }
            }

            // The limits are the 240 by 320 screen in pixels. Like the player hit, removal steps i
            // back instead of ending the pass.
            if (bullet [1 ] >> 4 < 0
                    || bullet [1 ] >> 4 > 240
                    || bullet [2 ] >> 4 < 0
                    || bullet [2 ] >> 4 > 320) {
                if (bullets.contains(bullet) ) {
                    bullets.removeElement(bullet);
                    i--;
                }
            }
        }
    }

    /**
     * Advances pickup animations and removes collected/expired pickups.
     */
    public final void updatePickups() {

        // Each pass ages the pickup by one tick, sets its blink frame, then either drops it when
        // it has left the screen or gives its effect when it touches the player.
        for (int i = 0; i < pickups.size(); i++) {
            int[] pickup = (int[])pickups.elementAt(i);
            pickup[3] = pickup[3] + 1;
            switch (pickup[0]) {
                case 0:
                case 1:
                case 2:
                    // Frames go 0, 0, 1, 1 by the age's remainder by 4, so the pickup blinks every
                    // two ticks.
                    if (pickup[3] % 4 == 0 || pickup[3] % 4 == 1) {
                        pickup[4] = 0;
                    } else {
                        pickup[4] = 1;
                    }

                    // Weapon pickups cycle through the three weapon types.
                    if (pickup[3] % 32 == 31) {
                        if (pickup[0] == 2) {
                            pickup[0] = 0;
                        } else {
                            pickup[0] = pickup[0] + 1;
                        }
                    }

                    break;
                case 3:
                    if (pickup[3] % 4 == 0 || pickup[3] % 4 == 1) {
                        pickup[4] = 0;
                    } else {
                        pickup[4] = 1;
                    }
                    break;
                case 4:
                    // Type 4 cycles three frames of two ticks each, by the age's remainder by 6: 0
                    // and 1 give frame 0, 2 and 3 give frame 1, 4 and 5 give frame 2.
                    if (pickup[3] % 6 == 0 || pickup[3] % 6 == 1) {
                        pickup[4] = 0;
                    } else {
                        if (pickup[3] % 6 == 2 || pickup[3] % 6 == 3) {
                            pickup[4] = 1;
                        } else {
                            pickup[4] = 2;
                        }
                    }
                    break;
            }

            // A pickup that left the screen is dropped and ends this pass.
            if (pickup[1] + 30 < 0
                    || pickup[1] > 270
                    || pickup[2] + 30 < 0
                    || pickup[2] > 350) {
                // The limits reach 30 pixels past every edge of the 240 by 320 screen.
                if (pickups.contains(pickup) ) {
                    pickups.removeElement(pickup);
                }
                break;
            }
            // The player's box here is its position with the body sprite's frame size, not the
            // offset hitBox used for bullet hits.
            if (rectsOverlap(player.position [0 ], player.position [1 ] , player.bodySprite.frameWidth , player.bodySprite.frameHeight ,
                    pickup[1], pickup[2], pickupSizes[pickup[0]] [0 ], pickupSizes[pickup[0]] [1 ]) ) {

                pickups.removeElement(pickup) ;
                i--;

                // A weapon pickup raises its shot level by one up to 2; type 0 raises
                // secondaryShot and type 1 raises primaryShot. At the cap the pickup is still
                // taken but has no effect, and the same holds for type 4 once lives is 3.
                if (pickup[0] == 0 && PlayerShip.secondaryShot != 2) {
                    PlayerShip.secondaryShot   = PlayerShip.secondaryShot + 1;
                } else if (pickup[0] == 1 && PlayerShip.primaryShot != 2) {
                    PlayerShip.primaryShot   = PlayerShip.primaryShot + 1;
                } else if (pickup[0] == 2 && PlayerShip.tertiaryShot != 2) {
                    PlayerShip.tertiaryShot   = PlayerShip.tertiaryShot + 1;
                } else if (pickup[0] == 3) {  player.score = player.score + 1000;
                } else if (pickup[0] == 4 && PlayerShip.lives != 3) {  PlayerShip.lives = PlayerShip.lives + 1;
                }
            }
        }
    }

    /**
     * Runs decay animations for visual effects and removes expired entries.
     */
    public final void updateEffects() {
        // Worked example for gas, whose durations are all 1: the counter reaches 2 on the second
        // tick and the frame moves on, so each frame lasts 2 ticks. After 14 ticks the frame index
        // reaches 7, the array length, and the done flag is set.
        for (int i = 0; i < effects.size(); i++) {
            int[] eff = (int[])effects.elementAt(i);
            eff[3] = eff[3] + 1;

            switch (eff[0]) {
                case 0 :
                    if (eff[3] > gasSprite.frameDurations[eff[4]]) {
                        eff[4] = eff[4] + 1;
                        eff[3] = 0;
                    }
                    if (eff[4] >= gasSprite.frameDurations.length)
                        eff[5] = 1;
                    break;

                case 1 :
                    if (eff[3] > bombSprite.frameDurations[eff[4]]) {
                        eff[4] = eff[4] + 1;
                        eff[3] = 0;
                    }
                    if (eff[4] >= bombSprite.frameDurations.length)
                        eff[5] = 1;
                    break;
                case 2 :
                    if (eff[3] > hitSprite.frameDurations[eff[4]]) {
                        eff[4] = eff[4] + 1;
                        eff[3] = 0;
                    }
                    if (eff[4] >= hitSprite.frameDurations.length)
                        eff[5] = 1;
                    break;
                case 3:
                    if (eff[3] > fogSprite.frameDurations[eff[4]]) {
                        eff[4] = eff[4] + 1;
                        eff[3] = 0;
                    }
                    if (eff[4] >= fogSprite.frameDurations.length)
                        eff[5] = 1;
                    break;

                case 4:
                    if (eff[3] > paoSprite.frameDurations[eff[4]]) {
                        eff[4] = eff[4] + 1;
                        eff[3] = 0;

                        // Effect type 4 drifts 5 pixels right and alternately 2 pixels up or down
                        // on each frame change.
                        eff[1] = eff[1] + 5;

                        if (eff[4] % 2 == 0) {
                            eff[2] = eff[2] - 2;
                        } else {
                            eff[2] = eff[2] + 2;
                        }
                    }
                    if (eff[4] >= paoSprite.frameDurations.length)
                        eff[5] = 1;
                    break;
            }

            // Removal steps i back so the entry that slid into slot i is still updated.
            if (eff[5] == 1) {
                if (effects.contains(eff) ) {
                    effects.removeElement(eff) ;

                    i--;
                }
            }
        }
    }

    /**
     * Runs enemy behaviour, scores destroyed enemies and removes those that left the screen.
     */
    public final void updateEnemies() {

        // Each enemy runs its type's behaviour, then has its hit flag cleared. A destroyed enemy
        // explodes, scores, may drop a pickup and is removed, and the pass ends there; an enemy
        // far off screen is removed and the pass goes on.
        for (int i = 0; i < enemies.size(); i++) {
            int[] enemy = (int[])enemies.elementAt(i);

            switch (enemy[0]) {
                case 0 :
                    // The counter counts 1 to 31 and then resets to 0 with frame 1. At 5 the enemy
                    // switches to frame 0 and fires, so it fires once every 31 ticks.
                    enemy[3] += 1;

                    if (enemy[3] == 5) {
                        enemy[5] = 0;
                        // Shift binds looser than +, so this is (x + 7) << 4, which turns the
                        // pixel spot into bullet units. The vertical speed is -32, which moves 2
                        // pixels per tick.
                        spawnBullet(3,  enemy[1] + 7 << 4 , enemy[2] << 4  , 0, -(2 << 4) );
                    }

                    if (enemy[3] > 30) {
                        enemy[5] = 1;
                        enemy[3] = 0;
                    }
                    break;
                case 1 :
                    enemy[3] += 1;
                    // Turn the turret towards the player.
                    if (enemy[3] == 5) {

                        // The player's point (position + 10, position + 15) is compared with the
                        // turret's (x + 13, y + 15). For example, deltaX 30 and deltaY 25 give
                        // direction 3. If the player is more than 10 pixels to the left, the
                        // direction is left unchanged.
                        int deltaX = player.position[0] + 10 -  enemy[1] - 13;
                        int deltaY = player.position[1] + 15 -  enemy[2] - 15;
                        if (deltaX >= -10) {
                            if (deltaX < 10 && deltaX > -10 && deltaY < 0) {
                                enemy[5] = 0;
                            } else if (deltaX < 10 && deltaX > -10 && deltaY > 0) {
                                enemy[5] = 4;
                            } else if (deltaY < 10 && deltaY > -10 && deltaX > 0) {
                                enemy[5] = 2;
                            } else if (deltaY > 10) {
                                enemy[5] = 3;
                            } else if (deltaY < -10) {
                                enemy[5] = 1;
                            }
                        }
                    }

                    // Five tick after the turn, it fires in its direction. The diagonal speeds of
                    // 23 per axis give about 32.5 in total, close to the 32 of the straight shots.
                    if (enemy[3] == 10) {
                        switch (enemy[5]) {
                            case 0 :
                                spawnBullet(4, enemy[1] + 7 << 4, enemy[2] << 4, 0, -(2 << 4));
                                break;
                            case 1 :
                                spawnBullet(4, enemy[1] + 16 << 4, enemy[2] << 4, 23, -23 );
                                break;
                            case 2 :
                                spawnBullet(4, enemy[1] + 24 << 4, enemy[2] + 12 << 4, 32, 0 );
                                break;
                            case 3 :
                                spawnBullet(4, enemy[1] + 16 << 4, enemy[2] + 25 << 4, 23, 23 );
                                break;
                            case 4 :
                                spawnBullet(4, enemy[1] + 7 << 4,  enemy[2] + 29 << 4, 0, 32 );
                                break;
                        }
                    }

                    if (enemy[3] > 30) {
                        enemy[3] = 0;
                    }
                    break;

                case 2 :
                    // Sways right one pixel on ticks 1 to 14 and left on ticks 15 to 31, then
                    // resets. That is 14 pixels right and 17 left, a drift of 3 pixels left per
                    // 31-tick cycle.
                    enemy[3] += 1;

                    if (enemy[3] < 15) {
                        enemy[1] = enemy[1] + 1;
                    } else {
                        enemy[1] = enemy[1] - 1;
                    }

                    if (enemy[3] > 30) {
                        enemy[3] = 0;
                    }

                    if (enemy[3] == 5) {
                        // Fires type 5 bullets at speed -64, four pixels per tick, twice per
                        // cycle, with a fog puff at each shot.
                        spawnBullet(5, enemy[1] + 5 << 4, enemy[2] << 4 , 0, -(2 << 4) * 2);
                        spawnEffect(3, enemy[1], enemy[2] );
                    }

                    if (enemy[3] == 20) {
                        spawnBullet(5, enemy[1] + 5 << 4, enemy[2] << 4, 0, -(2 << 4) * 2 );
                        spawnEffect(3, enemy[1], enemy[2] );
                    }
                    break;

                case 3 :
                    // Rises one pixel every tick and fires once each 31-tick cycle.
                    enemy[2] = enemy[2] - 1;

                    enemy[3] += 1;
                    if (enemy[3] == 5) {
                        spawnBullet(5, enemy[1] + 5 << 4, enemy[2] << 4, 0, -(2 << 4) * 2 );
                        spawnEffect(3, enemy[1], enemy[2] );
                    }

                    if (enemy[3] > 30) {
                        enemy[3] = 0;
                    }
                    break;
                case 4:
                    // Rises and sways with the same 3-pixel leftward drift per cycle as type 2,
                    // but never fires.
                    enemy[2] = enemy[2] - 1;
                    enemy[3] += 1;

                    if (enemy[3] < 15) {
                        enemy[1] = enemy[1] + 1;
                    } else {
                        enemy[1] = enemy[1] - 1;
                    }

                    if (enemy[3] > 30) {
                        enemy[3] = 0;
                    }
                    break;
                case 5 :
                    enemy[2] = enemy[2] - 1;

                    enemy[3] += 1;
                    // Aimed shot towards the player.
                    if (enemy[3] == 5) {
                        // dist is held at 1 or more so the divisions cannot divide by zero, and
                        // each velocity part is scaled to 64 over dist. For example, distX 30 and
                        // distY -40 give dist 50, a speed of 38 across and -51 up. The vertical
                        // part is always made negative.
                        int distX = player.position[0] + 10 - enemy[1];
                        int distY = player.position[1] + 15 - enemy[2] - 5;
                        int dist = Math.max(1, isqrt(distX * distX + distY * distY));
                        spawnBullet(7, enemy[1]  << 4, enemy[2] + 5  << 4, distX * (1 << 6) / dist, -Math.abs(distY * (1 << 6) / dist));
                        spawnEffect(3, enemy[1], enemy[2] );
                    }

                    if (enemy[3] > 30) {
                        enemy[3] = 0;
                    }
                    break;
                case 6:
                    // Moves left 3 pixels on each of its first 4 ticks, then rises 3 pixels per
                    // tick. Its counter never resets.
                    enemy[3] += 1;
                    if (enemy[3] < 5) {
                        enemy[1] = enemy[1] - 3;
                    } else {
                        enemy[2] = enemy[2] - 3;
                    }
                    break;
                case 7 :
                    // A 61-tick cycle. Two aimed shots come from 24 pixels down at tick 5, the
                    // door opens at 30 and 33, three type 6 enemies come out at 36, 41 and 46, and
                    // the door closes at 50.
                    enemy[3] += 1;

                    switch (enemy[3]) {
                        case 5:
                        {
                            int distX = player.position[0] + 10 - enemy[1];
                            // Aimed like type 5 but from the door height, 24 pixels down, with the
                            // second shot starting 10 pixels further right.
                            int distY = player.position[1] + 15 - enemy[2] - 4*6;

                            int dist = Math.max(1, isqrt(distX * distX + distY * distY));
                            spawnBullet(7, enemy[1] << 4, enemy[2] + ( 4*6)  << 4, distX * (1 << 6) / dist, -Math.abs(distY * (1 << 6) / dist));
                            spawnBullet(7, enemy[1]  + ( 2*5  ) << 4, enemy[2] + ( 4*6 ) << 4, distX * (1 << 6) / dist, -Math.abs(distY * (1 << 6) / dist));
                            spawnEffect(3, enemy[1], enemy[2] );
                        }
                        break;
                        case 30:
                            enemy[5] = 1;
                            break;
                        case 33:
                            enemy[5] = 2;
                            break;
                        // The mother ship releases small enemies through its door.
                        case 36:
                            spawnEnemy(6, enemy[1]  +  0 ,  enemy[2] + 4*6  );
                            break;
                        case 41:
                            spawnEnemy(6, enemy[1]  +  0 ,  enemy[2] + 4*6  );
                            break;
                        case 46:
                            spawnEnemy(6, enemy[1]  +  0 ,  enemy[2] + 4*6  );
                            break;
                        case 50:
                            enemy[5] = 0;
                            break;
                    }

                    if (enemy[3] > 60) {
                        enemy[3] = 0;
                    }
                    break;
                case 8 :
                    // Robot: enemy[7] is the walking direction, enemy[8] the state
                    // (0 decide, 1 walk, 2 climb, 3 fire).
                    switch (enemy[8]) {
                        // State 0 waits 3 ticks, then faces up (direction 0) if the player is
                        // above and down otherwise. It fires if the player is within 30 pixels
                        // vertically and walks if not.
                        case 0:
                            enemy[3] += 1;
                            if (enemy[3] == 3) {
                                if (enemy[2] > player.position[1]) {
                                    enemy[7] = 0;
                                } else {
                                    enemy[7] = 1;
                                }
                                if (Math.abs(enemy[2] - player.position[1]) < 30) {
                                    enemy[8] = 3;
                                } else {
                                    enemy[8] = 1;
                                }
                                enemy[3] = 0;
                            }
                            break;
                        case 1:
                            // The counter runs 1 to 8, so case 0 is never reached. Ticks 1 to 7
                            // step 2 pixels each through frames 1, 2, 1, 0, 1, 2, 1, which is 14
                            // pixels in all. At 8 it picks firing, climbing when the tile ahead is
                            // 1, or deciding again.
                            enemy[3] += 1;

                            if (enemy[7] == 0) {
                                switch (enemy[3]) {
                                    case 0:
                                    case 4:
                                        enemy[5] = 0;
                                        enemy[2] = enemy[2] - 2;
                                        break;
                                    case 1:
                                    case 5:
                                        enemy[5] = 1;
                                        enemy[2] = enemy[2] - 2;
                                        break;
                                    case 2:
                                    case 6:
                                        enemy[5] = 2;
                                        enemy[2] = enemy[2] - 2;
                                        break;
                                    case 3:
                                    case 7:
                                        enemy[5] = 1;
                                        enemy[2] = enemy[2] - 2;
                                        break;
                                    case 8:
                                        if (Math.abs(enemy[2] - player.position[1]) < 30 && map.tileAt(enemy[1] - 8, enemy[2] + 8) != 1) {
                                            enemy[8] = 3;
                                        } else if (map.tileAt(enemy[1] - 8, enemy[2] - 8) == 1) {
                                            enemy[8] = 2;
                                        } else {
                                            enemy[8] = 0;
                                        }
                                        enemy[3] = 0;
                                        break;
                                }
                                break;
                            }

                            switch (enemy[3]) {
                                case 0:
                                case 4:
                                    enemy[5] = 0;
                                    enemy[2] = enemy[2] + 2;
                                    break;
                                case 1:
                                case 5:
                                    enemy[5] = 1;
                                    enemy[2] = enemy[2] + 2;
                                    break;
                                case 2:
                                case 6:
                                    enemy[5] = 2;
                                    enemy[2] = enemy[2] + 2;
                                    break;
                                case 3:
                                case 7:
                                    enemy[5] = 1;
                                    enemy[2] = enemy[2] + 2;
                                    break;
                                case 8:
                                    // Walking down, the climb test looks 24 pixels below the robot
                                    // instead of 8 above.
                                    if (Math.abs(enemy[2] - player.position[1]) < 30 && map.tileAt(enemy[1] - 8, enemy[2] + 8) != 1)
                                        enemy[8] = 3;
                                    else if (map.tileAt(enemy[1] - 8, enemy[2] + 16 + 8) == 1) {
                                        enemy[8] = 2;
                                    } else {
                                        enemy[8] = 0;
                                    }
                                    enemy[3] = 0;
                                    break;
                            }
                            break;

                        case 2:
                            // The counter starts at 0, reset on entering this state. Ticks 0 to 7
                            // move 2 pixels vertically with x changes of +3, +3, -3, -3 that
                            // cancel out. After that it keeps sliding left while the tile at (x -
                            // 2, y + 8) is 1, and goes back to state 0 with frame 1 once it is
                            // not.
                            if (enemy[7] == 0) {
                                switch (enemy[3]) {
                                    case 0:
                                        enemy[5] = 3;
                                        enemy[2] = enemy[2] - 2;
                                        enemy[1] = enemy[1] + 3;
                                        enemy[3] = enemy[3] + 1;
                                        break;
                                    case 1:
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        break;
                                    case 2:
                                        enemy[5] = 4;
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        enemy[1] = enemy[1] + 3;
                                        break;
                                    case 3:
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        break;
                                    case 4:
                                        enemy[5] = 3;
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        enemy[1] = enemy[1] - 3;
                                        break;
                                    case 5:
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        break;
                                    case 6:
                                        enemy[5] = 4;
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        enemy[1] = enemy[1] - 3;
                                        break;
                                    case 7:
                                        enemy[2] = enemy[2] - 2;
                                        enemy[3] = enemy[3] + 1;
                                        break;
                                    default:
                                        enemy[3] = enemy[3] + 1;
                                        if (map.tileAt(enemy[1] - 2, enemy[2] + 8) == 1) {
                                            enemy[1] = enemy[1] - 3;

                                            if (enemy[3] % 4 == 0 || enemy[3] % 4 == 1) {
                                                enemy[5] = 3;
                                            } else {
                                                enemy[5] = 4;
                                            }
                                        } else {
                                            enemy[8] = 0;
                                            enemy[3] = 0;
                                            enemy[5] = 1;
                                        }
                                        break;
                                }
                                break;
                            }

                            switch (enemy[3]) {
                                case 0:
                                    enemy[5] = 3;
                                    enemy[2] = enemy[2] + 2;
                                    enemy[1] = enemy[1] + 3;
                                    enemy[3] = enemy[3] + 1;
                                    break;
                                case 1:
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    break;
                                case 2:
                                    enemy[5] = 4;
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    enemy[1] = enemy[1] + 3;
                                    break;
                                case 3:
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    break;
                                case 4:
                                    enemy[5] = 3;
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    enemy[1] = enemy[1] - 3;
                                    break;
                                case 5:
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    break;
                                case 6:
                                    enemy[5] = 4;
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    enemy[1] = enemy[1] - 3;
                                    break;
                                case 7:
                                    enemy[2] = enemy[2] + 2;
                                    enemy[3] = enemy[3] + 1;
                                    break;
                                default:
                                    enemy[3] = enemy[3] + 1;
                                    // Going down, the slide moves 2 pixels per tick, where going
                                    // up moves 3.
                                    if (map.tileAt(enemy[1] - 2, enemy[2] + 8) == 1) {
                                        enemy[1] = enemy[1] - 2;

                                        if (enemy[3] % 4 == 0 || enemy[3] % 4 == 1) {
                                            enemy[5] = 3;
                                        } else {
                                            enemy[5] = 4;
                                        }
                                    } else {
                                        enemy[8] = 0;
                                        enemy[3] = 0;
                                        enemy[5] = 1;
                                    }
                                    break;
                            }
                            break;

                        case 3:
                            // Fires a fan of three type 4 bullets at tick 5. The speeds (28, -16),
                            // (32, 0) and (28, 16) are all about 32 in size. The robot goes back
                            // to deciding at tick 20.
                            enemy[3] += 1;

                            if (enemy[7] == 0) {
                                switch (enemy[3]) {
                                    case 5 :
                                        spawnEffect(3, enemy[1] + 17, enemy[2] + 17);
                                        spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 17 << 4, 4*7, -16);
                                        spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 17 << 4, 4*8, 0);
                                        spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 17 << 4, 4*7, 16);
                                        break;
                                    case 20:
                                        enemy[3] = 0;
                                        enemy[8] = 0;
                                        break;
                                }
                                break;
                            }
                            // Facing down, the shots start 2 pixels below the top instead of 17.
                            switch (enemy[3]) {
                                case 5 :
                                    spawnEffect(3, enemy[1] + 17, enemy[2] + 2);
                                    spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 2 << 4, 4*7, -16);
                                    spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 2 << 4, 4*8, 0);
                                    spawnBullet(4, enemy[1] + 13 << 4, enemy[2] + 2 << 4, 4*7, 16);
                                    break;
                                case 20:
                                    enemy[3] = 0;
                                    enemy[8] = 0;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }

            // Clearing the flag here, before updateBullets runs later in the tick, lets a hit
            // flash last for exactly one drawn frame.
            if (enemy[6] == 1) { enemy[6] = 0; }

            // Destroyed: explode, score, drop a pickup and hurt the player on contact.
            if (enemy[4] <= 0) {

                // The explosion is placed at the enemy's top-left corner.
                spawnEffect(1, enemy[1], enemy[2]);

                // The score is player.score, the value drawHud prints; 500 * 6 / 10 is 300
                // and 400 / 2 is 200.
                switch (enemy[0]) {
                    case 0:
                        player.score = player.score + 500;
                        break;
                    case 1:
                        spawnPickup(3, enemy[1], enemy[2]) ;
                        player.score = player.score + 1000;
                        break;
                    case 2:
                        spawnPickup(3, enemy[1], enemy[2]) ;
                        player.score = player.score + 500 * 6 / 10;
                        break;
                    case 3:
                        player.score = player.score + 400 / 2;
                        break;
                    case 4:
                        // The unsigned shift clears the sign bit, so the remainder is always 0, 1
                        // or 2, a weapon pickup type.
                        spawnPickup((random.nextInt() >>> 1) % 3, enemy[1], enemy[2]) ;
                        player.score = player.score + 500 * 6 / 10;
                        break;
                    case 5:
                        player.score = player.score + 2000 / 2;
                        break;
                    case 6:
                        player.score = player.score + 400 / 2;
                        break;
                    case 7 :
                        spawnPickup(4, enemy[1], enemy[2]) ;
                        player.score = player.score + 2000 / 2;
                        break;
                    case 8 :
                        spawnPickup(3, enemy[1], enemy[2]) ;
                        player.score = player.score + 2000;
                        break;
                }

                // Runs only for an enemy destroyed on this tick. The player is taken here as a 20
                // by 30 box at its position.
                if (rectsOverlap(enemy[1], enemy[2], enemySizes[enemy[0]] [0 ] , enemySizes[enemy[0]] [1 ] , player.position [0 ], player.position [1 ] , 20 , 30 ) ) {
                    player.loseLife();
                    enemy[4] = enemy[4] - 1;
                }

                if (enemies.contains(enemy)) {
                    // The return ends the pass, so the enemies after this one skip their behaviour
                    // on this tick.
                    enemies.removeElement(enemy);
                    return ;
                }
            }

            // Enemies may go 50 pixels past either side and 100 pixels past the top or bottom
            // before removal, and removal steps i back.
            if (enemy [1 ] + 50 < 0
                    || enemy [1 ] > 240 + 50
                    || enemy [2 ] + 100 < 0
                    || enemy [2 ] > 320 + 100) {
                if (enemies.contains(enemy)) {
                    enemies.removeElement(enemy);

                    i--;
                }
            }
        }
    }

    /**
     * Edges count as touching. For example, x1 = 0, w1 = 10 and x2 = 10 overlaps, because 0 + 10 <
     * 10 is false.
     */
    public static final boolean rectsOverlap( int x1 ,
                                              int y1 ,
                                              int w1 ,
                                              int h1 ,
                                              int x2 ,
                                              int y2 ,
                                              int w2 ,
                                              int h2 ) {
        if (x1 > x2 + w2) return  false ;
        if (x1 + w1 < x2) return  false ;
        if (y1 > y2 + h2) return  false ;
        if (y1 + h1 < y2) return  false ;
        return  true ;
    }

    /**
     * Renders the current frame to the provided {@link Graphics} instance.
     */
    public final void paint(Graphics gfx) {

        if (inSelectMenu) {
            gfx.setFont(font);
            // A box over the last frame, one row an item, the cursor's row highlighted.
            int rowHeight = font.getHeight() + 4;
            gfx.setColor(13096959);
            gfx.fillRoundRect(60, 120, 120, rowHeight * menuItems.length + 8, 6, 6);
            gfx.setColor(16775369);
            gfx.fillRoundRect(64, 124 + rowHeight * menuIndex, 112, rowHeight, 2, 2);
            gfx.setColor(0);
            for (int i = 0; i < menuItems.length; i++) {
                gfx.drawString(menuItems[i], 120, 126 + rowHeight * i, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }

        System.out.println("pause1====" + inConfirmMenu);
        if (inPauseMenu) {
            // The highlight is 12 pixels wide at x 110 or 92. Cursor 0 sits under frame 2, drawn
            // at x 104, and cursor 1 under frame 1, drawn at x 88.
            gfx.setColor(13096959);
            gfx.fillRoundRect(87, 108, 36, 40, 6, 6);

            gfx.setColor(16775369);
            gfx.fillRoundRect(110 - 18 * pauseCursor, 108, 12, 36, 2, 2);

            pauseSprite.drawFrame(gfx, 1, 88 ,  109 );
            pauseSprite.drawFrame(gfx, 2, 104 ,  109 );
            return;
        }

        if (inConfirmMenu) {
            // Clears the whole screen to black. The three images are loaded again on every frame
            // that this overlay is shown, and the method returns whether or not they load.
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            try {
                menuImage4 = Image.createImage("/menu4.png");
                menuImage5 = Image.createImage("/menu5.png");
                menuImage6 = Image.createImage("/menu6.png");
                gfx.drawImage(menuImage4, 160, 120, Graphics.TOP | Graphics.HCENTER);
                gfx.drawImage(menuImage5, 20, 40, Graphics.TOP | Graphics.LEFT);
                gfx.drawImage(menuImage6, 20, 270, Graphics.TOP | Graphics.LEFT);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }

        // The same step numbers that update runs.
        switch (stepIndex) {
            case 0:
                // Loading bar.
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 320);

                // The outline is 16 by 92 at (112, 114), and the fill grows 3 pixels per subStep.
                gfx.setColor(30, 130, 105);
                gfx.drawRect(112, 114, 16, 92);
                gfx.setColor(53, 213, 56);
                gfx.fillRect(112, 114, 16, subStep * 3);

                gfx.setColor(255, 255, 255);
                break;

            case 1:
                // Stage title, then the curtain opens over the map.
                if (waitTicks < 11) {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, 240, 320);

                    switch (stage) {
                        case 1:
                            // Minus binds tighter than the shift, so this is (240 - frameWidth) >>
                            // 1, which centres the frame across the 240-pixel screen.
                            fontSprite.drawFrame(gfx, 7, 240 - fontSprite.frameWidth >> 1, 154);
                            break;
                        case 2:
                            fontSprite.drawFrame(gfx, 8, 240 - fontSprite.frameWidth >> 1, 154);
                            break;
                        case 3:
                            fontSprite.drawFrame(gfx, 9, 240 - fontSprite.frameWidth >> 1, 154);
                            break;
                        case 4:
                            fontSprite.drawFrame(gfx, 10, 240 - fontSprite.frameWidth >> 1, 154);
                            break;
                        case 5:
                            fontSprite.drawFrame(gfx, 11, 240 - fontSprite.frameWidth >> 1, 154);
                            break;
                    }

                    fontSprite.drawFrame(gfx, 4, 240 - fontSprite.frameWidth >> 1, 130);
                    fontSprite.drawFrame(gfx, 6, 240 - fontSprite.frameWidth >> 1, 178);
                    break;
                }

                // Once waitTicks reaches 11 the map shows between two black strips that shrink by
                // 8 pixels a tick. At waitTicks 15 each strip is 120 - 40 = 80 pixels wide.
                map.paint(gfx);

                gfx.setColor(0);
                gfx.fillRect(0, 0, 120 - (waitTicks - 10) * 8, 320);
                gfx.fillRect(120 + (waitTicks - 10) * 8, 0, 120 - (waitTicks - 10) * 8, 320);
                break;

            case 2:
            case 3:
            case 4:
                // Later draws cover earlier ones: map, player, enemies, bullets, effects, pickups,
                // then the HUD on top.
                map.paint(gfx);
                player.render(gfx);
                drawEnemies(gfx);
                drawBullets(gfx);
                drawEffects(gfx);
                drawPickups(gfx);
                drawHud(gfx);
                if (shopImage == null) {
                    try {
                        shopImage = Image.createImage("/shop.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 5:
                // During the boss step, enemies and pickups are not drawn.
                map.paint(gfx);
                player.render(gfx);
                boss.paint(gfx);
                drawBullets(gfx);
                drawEffects(gfx);
                drawHud(gfx);
                break;

            case 10:
                // Stage 5 shows its win image for the whole step. Other stages draw the closing
                // curtain.
                if (stage == 5) {
                    if (gameWinImage != null) {
                        gfx.drawImage(gameWinImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                }

                gfx.setColor(0);
                // waitTicks stops at 15 (16 in stage 4) while subStep counts, so the curtain stays
                // closed and the message stays up until the stage changes.
                gfx.fillRect(0, 0, waitTicks * 8, 320);
                gfx.fillRect((30 - waitTicks) * 8, 0, waitTicks * 8, 320);
                if (waitTicks >= 11) {
                    fontSprite.drawFrame(gfx, 0, 240 - fontSprite.frameWidth >> 1, 130);
                    fontSprite.drawFrame(gfx, 1, 240 - fontSprite.frameWidth >> 1, 146);
                    fontSprite.drawFrame(gfx, 5, 240 - fontSprite.frameWidth >> 1, 162);
                    fontSprite.drawFrame(gfx, 6, 240 - fontSprite.frameWidth >> 1, 178);
                }
                break;

            case 12:
                fontSprite.drawFrame(gfx, 0, 240 - fontSprite.frameWidth >> 1, 130);
                fontSprite.drawFrame(gfx, 1, 240 - fontSprite.frameWidth >> 1, 146);
                fontSprite.drawFrame(gfx, 2, 240 - fontSprite.frameWidth >> 1, 162);
                fontSprite.drawFrame(gfx, 3, 240 - fontSprite.frameWidth >> 1, 178);
                break;

            case 13:
                System.out.println("22222222222222222");
                break;
        }
        gfx.setColor(0);
        gfx.fillRect(0, 240, 320, 0);
    }

    public final void drawBullets(Graphics gfx) {
        // Bullet positions are in 16ths of a pixel, so they are shifted right by 4 to pixels
        // before drawing.
        for (int i = 0; i < bullets.size(); i++) {
            int[] bullet = (int[])bullets.elementAt(i);
            switch (bullet[0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Types 0 to 4 use the bullet type itself as the frame number.
                    bulletSprite1.drawFrame(gfx, bullet[0], bullet[1] >> 4, bullet[2] >> 4);
                    break;
                case 5:
                    gfx.drawImage(bulletImage2, bullet[1] >> 4, bullet[2] >> 4, Graphics.TOP | Graphics.LEFT);
                    break;
                case 6:
                    gfx.drawImage(bulletImage3, bullet[1] >> 4, bullet[2] >> 4, Graphics.TOP | Graphics.LEFT);
                    break;
                case 7:
                    bulletSprite4.drawFrame(gfx, bullet[6], bullet[1] >> 4, bullet[2] >> 4);
                    break;
                case 8:
                    mineSprite.drawFrame(gfx, bullet[6], bullet[1] >> 4, bullet[2] >> 4);
                    break;
                case 9:
                    bulletSprite5.drawFrame(gfx, bullet[6], bullet[1] >> 4, bullet[2] >> 4);
                    break;
            }
        }
    }

    public final void drawEffects(Graphics gfx) {
        // Effects are drawn at their pixel position with the frame that updateEffects advanced.
        for (int i = 0; i < effects.size(); i++) {
            int[] eff = (int[])effects.elementAt(i);
            switch (eff[0]) {
                case 0:
                    gasSprite.drawFrame(gfx, eff[4], eff[1], eff[2]);
                    break;
                case 1:
                    bombSprite.drawFrame(gfx, eff[4], eff[1], eff[2]);
                    break;
                case 2:
                    hitSprite.drawFrame(gfx, eff[4], eff[1], eff[2]);
                    break;
                case 3:
                    fogSprite.drawFrame(gfx, eff[4], eff[1], eff[2]);
                    break;
                case 4:
                    paoSprite.drawFrame(gfx, eff[4], eff[1], eff[2]);
                    break;
            }
        }
    }

    public final void drawPickups(Graphics gfx) {
        for (int i = 0; i < pickups.size(); i++) {
            int[] pickup = (int[])pickups.elementAt(i);
            switch (pickup[0]) {
                case 0:
                    // Each weapon type owns two frames of powerSprite, offset by 2 * type, and
                    // pickup[4] blinks between them.
                    powerSprite.drawFrame(gfx, pickup[4], pickup[1], pickup[2]);
                    break;
                case 1:
                    powerSprite.drawFrame(gfx, pickup[4] + 2, pickup[1], pickup[2]);
                    break;
                case 2:
                    powerSprite.drawFrame(gfx, pickup[4] + 4, pickup[1], pickup[2]);
                    break;
                case 3:
                    starSprite.drawFrame(gfx, pickup[4], pickup[1], pickup[2]);
                    break;
                case 4:
                    oilSprite.drawFrame(gfx, pickup[4], pickup[1], pickup[2]);
                    break;
            }
        }
    }

    public final void drawEnemies(Graphics gfx) {
        for (int i = 0; i < enemies.size(); i++) {
            int[] enemy = (int[])enemies.elementAt(i);
            // Enemies that were just hit are drawn with the flash sprites.
            if (enemy[6] == 0) {
                switch (enemy[0]) {
                    case 0:
                        con1Sprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                    case 1:
                        con2Sprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Types 2 to 6 share one sprite sheet; the frame is the type minus 2.
                        enemySprite.drawFrame(gfx, enemy[0] - 2, enemy[1], enemy[2]);
                        break;
                    case 7:
                        gfx.drawImage(motherImage, enemy[1], enemy[2], Graphics.TOP | Graphics.LEFT);
                        // The door is drawn 24 pixels below the body's top, the same height type 7
                        // spawns its enemies from.
                        doorSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2] + 24);
                        break;
                    case 8:
                        // The robot's sprite depends on its walking direction, and its frame on
                        // the state animation.
                        if (enemy[7] == 0) {
                            robotSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                            break;
                        }
                        robotAltSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                }
            } else {
                switch (enemy[0]) {
                    case 0:
                        con1WSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                    case 1:
                        con2WSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        enemyWSprite.drawFrame(gfx, enemy[0] - 2, enemy[1], enemy[2]);
                        break;
                    case 7:
                        gfx.drawImage(motherWImage, enemy[1], enemy[2], Graphics.TOP | Graphics.LEFT);
                        doorWSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2] + 24);
                        break;
                    case 8:
                        if (enemy[7] == 0) {
                            robotWSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                            break;
                        }
                        robotWAltSprite.drawFrame(gfx, enemy[5], enemy[1], enemy[2]);
                        break;
                }
            }
        }
    }

    public final void drawHud(Graphics gfx) {
        // Six score digits down the right edge.
        numberSprite.drawFrame(gfx, player.score / 100000, 230, 270);
        numberSprite.drawFrame(gfx, player.score / 10000 % 10, 230, 278);
        numberSprite.drawFrame(gfx, player.score / 1000 % 10, 230, 286);
        numberSprite.drawFrame(gfx, player.score / 100 % 10, 230, 294);
        numberSprite.drawFrame(gfx, player.score / 10 % 10, 230, 302);
        numberSprite.drawFrame(gfx, player.score % 10, 230, 310);
        // The image hangs from its top right corner at x 240.
        gfx.drawImage(bk2Image, 240, 0, Graphics.TOP | Graphics.RIGHT);
        // The lives count is the hpSprite frame, drawn at the right edge.
        if (PlayerShip.lives >= 0) {
            hpSprite.drawFrame(gfx, PlayerShip.lives, 240 - hpSprite.frameWidth, 0);
        }
        // Four empty slots at y 39, 52, 65 and 78, then frame 1 at y 91.
        for (int i = 0; i < 4; i++) {
            bk1Sprite.drawFrame(gfx, 0, 240 - bk1Sprite.frameWidth, 39 + 13 * i);
        }
        bk1Sprite.drawFrame(gfx, 1, 240 - bk1Sprite.frameWidth, 91);
        // One pip per level. Secondary pips sit at y 40 and 50, primary at 60 and 70, and tertiary
        // at 80 and 90.
        if (PlayerShip.secondaryShot != 0) {
            for (int i = 1; i <= PlayerShip.secondaryShot; i++) {
                itemSprite.drawFrame(gfx, 0, 240 - itemSprite.frameWidth, 30 + i * 10);
            }
        }
        if (PlayerShip.primaryShot != 0) {
            for (int i = 1; i <= PlayerShip.primaryShot; i++) {
                itemSprite.drawFrame(gfx, 1, 240 - itemSprite.frameWidth, 50 + i * 10);
            }
        }
        if (PlayerShip.tertiaryShot != 0) {
            for (int i = 1; i <= PlayerShip.tertiaryShot; i++) {
                itemSprite.drawFrame(gfx, 2, 240 - itemSprite.frameWidth, 70 + i * 10);
            }
        }
    }

    /**
     * Position and speed must already be in 16ths of a pixel. The counter [5] and the frame [6]
     * start at 0.
     */
    public final void spawnBullet(int type, int x, int y, int speedX, int speedY) {
        int[] entry = new int[7];
        entry[0] = type;
        entry[1] = x;
        entry[2] = y;
        entry[3] = speedX;
        entry[4] = speedY;
        bullets.addElement(entry);
    }

    /**
     * Coordinates are whole pixels. The counter, frame and done flag start at 0.
     */
    public final void spawnEffect(int type, int x, int y) {
        int[] entry = new int[6];
        entry[0] = type;
        entry[1] = x;
        entry[2] = y;
        effects.addElement(entry);
    }

    /**
     * Coordinates are whole pixels; the age and frame start at 0.
     */
    public final void spawnPickup(int type, int x, int y) {
        int[] entry = new int[5];
        entry[0] = type;
        entry[1] = x;
        entry[2] = y;
        pickups.addElement(entry);
    }

    /**
     * Adds an enemy of the given type; slot 4 holds its hit points.
     */
    public final void spawnEnemy(int type, int x, int y) {
        // Hit points are 1 for types 0 and 3 to 6, 3 for type 1, 2 for type 2, 10 for type 7 and 6
        // for type 8. Only type 8 gets nine slots, for its direction and state.
        switch (type) {
            case 0:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 1;
                tempEntry = entry;
                break;
            }
            case 1:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 3;
                tempEntry = entry;
                break;
            }
            case 2:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 2;
                tempEntry = entry;
                break;
            }
            case 3:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 1;
                tempEntry = entry;
                break;
            }
            case 4:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 1;
                tempEntry = entry;
                break;
            }
            case 5:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 1;
                tempEntry = entry;
                break;
            }
            case 6:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 1;
                tempEntry = entry;
                break;
            }
            case 7:
            {
                int[] entry = new int[7];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 10;
                tempEntry = entry;
                break;
            }
            case 8:
            {
                int[] entry = new int[9];
                entry[0] = type;
                entry[1] = x;
                entry[2] = y;
                entry[4] = 6;
                tempEntry = entry;
                break;
            }
            default:
                break;
        }
        enemies.addElement(tempEntry);
        tempEntry = null;
    }

    /**
     * Scrolls the map towards the player by two pixels per axis where the map allows it,
     * and shifts all world objects by the same amount.
     */
    public final void scrollMap() {
        // Works on a copy of the view and hands it to setView only if it moved. Each axis moves at
        // most 2 pixels per call, and bullets are shifted 32 because they are stored in 16ths.
        int[] view = {map.viewPos[0], map.viewPos[1]};
        int moved = 0;
        // Scrolls right when the player's centre (position + 10) is past x 120, the allowed mask
        // includes right, and the map cell 8 columns right and 8 rows down of the new view corner
        // is inside the map and greater than 0. For example, viewPos[0] = 30 tests column 32 / 16
        // + 8 = 10.
        if ((scrollFlags & 0xd) != 0 && player.position[0] + 10 > 120 && (map.viewPos[0] + 2) / 16 + 8 < map.mapCells[0]
                && map.tiles[(map.viewPos[0] + 2) / 16 + 8][map.viewPos[1] / 16 + 8] > 0) {
            view[0] += 2;
            player.position[0] -= 2;
            for (int i = 0; i < enemies.size(); i++) {
                int[] entry = (int[])enemies.elementAt(i);
                entry[1] -= 2;
            }
            for (int i = 0; i < bullets.size(); i++) {
                int[] entry = (int[])bullets.elementAt(i);
                entry[1] -= 32;
            }
            for (int i = 0; i < effects.size(); i++) {
                int[] entry = (int[])effects.elementAt(i);
                entry[1] -= 2;
            }
            for (int i = 0; i < pickups.size(); i++) {
                int[] entry = (int[])pickups.elementAt(i);
                entry[1] -= 2;
            }
            moved = 1;
        } else if ((scrollFlags & 0xe) != 0 && player.position[0] + 10 < 120 && map.viewPos[0] - 2 >= 0 && (map.viewPos[0] - 2) / 16 >= 0
                && map.tiles[(map.viewPos[0] - 2) / 16][map.viewPos[1] / 16] > 0) {
            view[0] -= 2;
            player.position[0] += 2;
            for (int i = 0; i < enemies.size(); i++) {
                int[] entry = (int[])enemies.elementAt(i);
                entry[1] += 2;
            }
            for (int i = 0; i < bullets.size(); i++) {
                int[] entry = (int[])bullets.elementAt(i);
                entry[1] += 32;
            }
            for (int i = 0; i < effects.size(); i++) {
                int[] entry = (int[])effects.elementAt(i);
                entry[1] += 2;
            }
            for (int i = 0; i < pickups.size(); i++) {
                int[] entry = (int[])pickups.elementAt(i);
                entry[1] += 2;
            }
            moved = 1;
        }
        // The vertical tests are the same with the player's centre at position + 15 compared with
        // 160.
        if ((scrollFlags & 7) != 0 && player.position[1] + 15 > 160 && (map.viewPos[1] + 2) / 16 + 8 < map.mapCells[1]
                && map.tiles[map.viewPos[0] / 16 + 8][(map.viewPos[1] + 2) / 16 + 8] > 0) {
            view[1] += 2;
            player.position[1] -= 2;
            for (int i = 0; i < enemies.size(); i++) {
                int[] entry = (int[])enemies.elementAt(i);
                entry[2] -= 2;
            }
            for (int i = 0; i < bullets.size(); i++) {
                int[] entry = (int[])bullets.elementAt(i);
                entry[2] -= 32;
            }
            for (int i = 0; i < effects.size(); i++) {
                int[] entry = (int[])effects.elementAt(i);
                entry[2] -= 2;
            }
            for (int i = 0; i < pickups.size(); i++) {
                int[] entry = (int[])pickups.elementAt(i);
                entry[2] -= 2;
            }
            moved = 1;
        } else if ((scrollFlags & 0xb) != 0 && player.position[1] + 15 < 160 && map.viewPos[1] - 2 >= 0 && (map.viewPos[1] - 2) / 16 >= 0
                && map.tiles[map.viewPos[0] / 16][(map.viewPos[1] - 2) / 16] > 0) {
            view[1] -= 2;
            player.position[1] += 2;
            for (int i = 0; i < enemies.size(); i++) {
                int[] entry = (int[])enemies.elementAt(i);
                entry[2] += 2;
            }
            for (int i = 0; i < bullets.size(); i++) {
                int[] entry = (int[])bullets.elementAt(i);
                entry[2] += 32;
            }
            for (int i = 0; i < effects.size(); i++) {
                int[] entry = (int[])effects.elementAt(i);
                entry[2] += 2;
            }
            for (int i = 0; i < pickups.size(); i++) {
                int[] entry = (int[])pickups.elementAt(i);
                entry[2] += 2;
            }
            moved = 1;
        }
        if (moved != 0) {
            map.setView(view);
        }
    }

    /**
     * Integer square root by Newton iteration; returns 0 for values below 1.
     */
    public static final int isqrt(int value) {
        // Starts from the larger of value and 100, then repeats guess = (value / guess + guess) >>
        // 1 until the guess stops shrinking. For 2500 the guesses are 1250, 626, 314, 160, 87, 57,
        // 50 and 50 again, and the result is 50. For 9 it returns 3.
        if (value > 0) {
            int guess;
            if (value > 100) {
                guess = value;
            } else {
                guess = 100;
            }
            int previous;
            do {
                previous = guess;
            } while ((guess = value / guess + guess >> 1) < previous);
            return previous;
        }
        return 0;
    }
}
