/*
 * Models the player's submarine: its position, lives, weapon levels and a small state machine of
 * alive (0), hit animation (1) and exploding (2). The owning StageScreen's update calls drive it
 * once per frame. Input and firing run only while alive, a shared cadence counter times each
 * volley, and the animations advance a frame index that render then uses. loseLife changes state
 * only once timer has reached 30, so timer acts as a post-hit invulnerability window. Lives and
 * weapon levels are static, so they are shared and reset by each constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerShip {
   public StageScreen game;
   public Sprite bodySprite;
   /**
    * Static, so other code sees the same value. Starting from 3, the ship survives three losses
    * and explodes on the fourth, when lives drops to -1.
    */
   public static int lives;
   public int[] position;
   public int state;
   public int timer;
   /**
    * Weapon level for one slot, from 0 to 2, which sets how many bullets that slot fires per
    * volley. Any other value makes the slot fire nothing.
    */
   public static int primaryShot;
   public static int secondaryShot;
   public static int tertiaryShot;
   public int score;
   public int moveStep;
   public int frameIndex;
   public int[][] hitBox;
   public Sprite boomSprite;
   /**
    * Runs from 0 to 21 and wraps, so a volley fires once every 22 updates, at the moment tick
    * equals 10.
    */
   public int tick;

   public PlayerShip(StageScreen game) {
      this.game = game;
      this.position = new int[2];
      this.hitBox = new int[2][2];
      lives = 3;
      this.moveStep = 4;
      primaryShot = 0;
      secondaryShot = 0;
      tertiaryShot = 0;
      this.bodySprite = new Sprite("/sub.png", 20, 30);
      // Eighteen entries, played once per lost life while in state 1. They alternate frames 1 and
      // 2 and end on frame 0.
      this.bodySprite.frames = new int[]{0, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 0};
      this.boomSprite = new Sprite("/boom.png", 27, 30);
      this.boomSprite.frames = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 7};
      this.position[0] = 120;
      this.position[1] = 5;
      this.hitBox[0][0] = 3;
      this.hitBox[0][1] = 14;
      this.hitBox[1][0] = 8;
      this.hitBox[1][1] = 8;
   }

   public final void update() {
      // Saturates at 50, so it cannot overflow. Values below 30 mean the ship blinks and cannot
      // lose a life.
      if (this.timer < 50) {
         ++this.timer;
      }

      // Input and firing run only in state 0, and before tick advances, so firing sees the value
      // left by the previous update.
      if (this.state == 0) {
         this.handleInput();
      }

      if (this.tick > 20) {
         this.tick = 0;
      } else {
         ++this.tick;
      }

      if (this.state == 1) {
         // Plays the hit animation to its last entry, then returns to state 0 with frame 0.
         // loseLife already reset timer, so blinking continues afterwards.
         if (this.frameIndex < this.bodySprite.frames.length - 1) {
            ++this.frameIndex;
         } else {
            this.state = 0;
            this.frameIndex = 0;
         }
      }

      if (this.state == 2) {
         // After the last explosion frame, frameIndex stays there, and the stage step is set to 11
         // on this and every later update while state remains 2.
         if (this.frameIndex < this.boomSprite.frames.length - 1) {
            ++this.frameIndex;
         } else {
            this.game.stepIndex = 11;
            if (GameCanvas.musicOn) {
               this.game.host.releasePlayer();
               this.game.host.loadMusic("/loss.mid");
               this.game.host.playMusic(1);
            }
         }
      }

   }

   public final void handleInput() {
      int action = this.game.host.pendingAction;
      // Each direction moves only if every sampled tile moveStep pixels ahead on the leading edge
      // equals 1. Up and down sample two columns (x+5, x+15), and left and right sample three rows
      // (y+5, y+15, y+25).
      if (action == Canvas.UP && this.game.map.tileAt(this.position[0] + 5, this.position[1] - this.moveStep) == 1 && this.game.map.tileAt(this.position[0] + 15, this.position[1] - this.moveStep) == 1) {
         this.position[1] -= this.moveStep;
      }

      if (action == Canvas.DOWN && this.game.map.tileAt(this.position[0] + 5, this.position[1] + this.bodySprite.frameHeight + this.moveStep) == 1 && this.game.map.tileAt(this.position[0] + 15, this.position[1] + this.bodySprite.frameHeight + this.moveStep) == 1) {
         this.position[1] += this.moveStep;
      }

      if (action == Canvas.LEFT && this.game.map.tileAt(this.position[0] - this.moveStep, this.position[1] + 5) == 1 && this.game.map.tileAt(this.position[0] - this.moveStep, this.position[1] + 15) == 1 && this.game.map.tileAt(this.position[0] - this.moveStep, this.position[1] + 25) == 1) {
         this.position[0] -= this.moveStep;
      }

      if (action == Canvas.RIGHT && this.game.map.tileAt(this.position[0] + this.bodySprite.frameWidth + this.moveStep, this.position[1] + 5) == 1 && this.game.map.tileAt(this.position[0] + this.bodySprite.frameWidth + this.moveStep, this.position[1] + 15) == 1 && this.game.map.tileAt(this.position[0] + this.bodySprite.frameWidth + this.moveStep, this.position[1] + 25) == 1) {
         this.position[0] += this.moveStep;
      }

      int key = this.game.host.keyAction;
      // The pause key is ignored while an item-menu request is pending, and opening the pause menu
      // stops the music.
      if (!StageScreen.itemMenuRequested && key == 1025) {
         StageScreen.inPauseMenu = true;
         this.game.host.stopMusic();
      }

      // The left soft key opens the item menu.
      if (key == 1024) {
         StageScreen.itemMenuRequested = true;
      }

      // The shift binds looser than the addition, so coordinates are passed scaled by 16. At x =
      // 120 the primary shot starts at (120 + 5) << 4 = 2000.
      if (this.tick == 10) {
         switch(primaryShot) {
         case 0:
            this.game.spawnBullet(0, this.position[0] + 5 << 4, this.position[1] + 38 << 4, -8, 32);
            break;
         case 1:
            this.game.spawnBullet(1, this.position[0] + 5 << 4, this.position[1] + 38 << 4, -8, 32);
            break;
         case 2:
            this.game.spawnBullet(2, this.position[0] + 5 << 4, this.position[1] + 38 << 4, -8, 32);
         }

         // Level 1 fires two bullets with vertical components +16 and -16, and level 2 adds a
         // third, straight one.
         switch(secondaryShot) {
         case 0:
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, 0);
            break;
         case 1:
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, 16);
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, -16);
            break;
         case 2:
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, 0);
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, 16);
            this.game.spawnBullet(6, this.position[0] + 13 << 4, this.position[1] + 17 << 4, 64, -16);
         }

         switch(tertiaryShot) {
         case 0:
            this.game.spawnBullet(8, this.position[0] << 4, this.position[1] + 15 << 4, -16, 0);
            break;
         case 1:
            this.game.spawnBullet(8, this.position[0] << 4, this.position[1] + 15 << 4, -16, 0);
            break;
         case 2:
            this.game.spawnBullet(8, this.position[0] << 4, this.position[1] + 12 << 4, -16, 0);
            this.game.spawnBullet(8, this.position[0] << 4, this.position[1] + 20 << 4, -16, 0);
         }

         this.game.spawnEffect(3, this.position[0] + 11, this.position[1] + 14);
      }

      // Pushes the ship back one step when it passes the -5 margin, or when its far edge (x + 19)
      // exceeds 245. For x = 228, 247 > 245 moves it to 224. Each axis corrects at most one step
      // per update.
      if (this.position[0] < -5) {
         this.position[0] += this.moveStep;
      } else if (this.position[0] + 19 > 245) {
         this.position[0] -= this.moveStep;
      }

      if (this.position[1] < -5) {
         this.position[1] += this.moveStep;
      } else if (this.position[1] + 29 > 306) {
         this.position[1] -= this.moveStep;
      }

   }

   public final void render(Graphics graphics) {
      if (this.state == 2) {
         this.boomSprite.drawFrame(graphics, this.boomSprite.frames[this.frameIndex], this.position[0], this.position[1]);
      } else if (this.timer < 30 && this.timer / 3 % 2 == 0 || this.timer > 30) {
         this.bodySprite.drawFrame(graphics, this.bodySprite.frames[this.frameIndex], this.position[0], this.position[1]);
      }

   }

   public final void loseLife() {
      // Hits are ignored during invulnerability or while an animation is running. Going below zero
      // lives starts the explosion instead of the hit animation.
      if (this.timer >= 30 && this.state == 0) {
         --lives;
         if (lives < 0) {
            this.state = 2;
         } else {
            this.state = 1;
            this.timer = 0;
         }
      }
   }
}
