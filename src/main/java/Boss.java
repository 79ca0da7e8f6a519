/*
 * Runs one of three boss enemies, chosen by type 1 to 3, as a per-tick state machine that moves
 * it, fires bullet patterns through the owning StageScreen and costs the player a life on contact.
 * update advances state, timer and phase once per tick. paint reads state, hurt and phase to
 * choose sprite frames. damage lowers health and switches to the dying state 10 once health drops
 * below zero. Each type climbs from y 370 to 250, then loops through its attack states, moving
 * back to where the loop began before returning to state 1.
 */
import javax.microedition.lcdui.Graphics;

public final class Boss
{

	/**
	 * Set by damage and cleared at the start of the next update, so paint shows hurt frames only
	 * between those two calls.
	 */
	public boolean hurt;
	/**
	 * Top-left corner in pixels, x then y; used both as the drawing origin and as the origin of
	 * the contact rectangle.
	 */
	public int[] position;
	public int health;
	/**
	 * Animation selector read by paint; for types 1 and 2 the values 0 to 4 each pick a different
	 * mix of body, weapon and tail frames.
	 */
	public int phase;
	public int type;
	/**
	 * Step of the attack cycle: 0 is the entry climb, 1 onward the attack loop, 10 the dying
	 * slide; 11 has no case, so the boss stays there.
	 */
	public int state;
	/**
	 * Ticks spent in the current step; most transitions reset it to 0.
	 */
	public int timer;
	public StageScreen game;
	public Sprite body;
	public Sprite weapon;
	public Sprite tail;
	
	/**
	 * Only types 1, 2 and 3 load sprites, and update reads body's frame size on every call, so
	 * body must be loaded before update runs.
	 */
	public Boss(StageScreen game, int t)
	{
		this.game = game;
		position = new int[2];
		this.type = t;
		switch (t) 
		{        
		    case 1: 
		        body = new Sprite("/boss11.png",76,90);
		        weapon = new Sprite("/boss12.png",12,18);
		        tail = new Sprite("/boss13.png",16,10);
		        position[0] = 50;
		        position[1] = 370;
		        health = 30;     
		        break;
		    case 2:
		        body = new Sprite("/boss21.png",29, 55);
		        weapon = new Sprite("/boss22.png",13,29);
		        tail = new Sprite("/boss23.png",13, 18);
		        position[0] = 20;
		        position[1] = 370;
		        health = 40;
		        break;
		    // Type 3 loads only a body sprite, and its paint paths draw nothing else.
		    case 3:
		        body = new Sprite("/boss3.png",51, 82);
		        position[0] = 60;
		        position[1] = 370;
		        health = 50;
		        break;
		} 
	}

	public final void update()
	{
		if(hurt) hurt = false;
		switch (type) 
		{        
		    case 1: 
		    	switch(state){
	        	case 0:
	        		// Rises 3 pixels a tick from 370, reaching exactly 250 after 40 ticks.
	        		if(position[1] > 250) position[1] -= 3;
	        		else{
	        			// Entering with phase 2 makes the first pass show tail frames for phases
	        			// 2, 3 and 4 before the first volley.
	        			state++;
	        			phase = 2;
	        		}
	        		break;
	        	case 1:
	        		timer++;
	        		// Phase steps on every fourth tick. From phase 2 it reaches 4 at timer 7 and
	        		// leaves at timer 11. After a full loop it starts from phase 0 and leaves at
	        		// timer 19.
	        		if(timer%4 == 3) {
	        			if(phase == 4){
	        				state++;
	        				timer = 0;
	        			}
	        			else phase++;
	        		}
	        		break;
	        	case 2:
	        		timer++;
	        		if(timer%10 == 9){
	        			// Positions go to spawnBullet shifted left by 4, that is times 16, while
	        			// velocities pass unchanged. Volleys at timers 9, 19 and 29 give three
	        			// three-bullet bursts before the exit at 31.
	        			game.spawnBullet(5, (position[0]+10)<<4, (position[1]+48)<<4, 0, -64);
	        			game.spawnBullet(5, (position[0]+16)<<4, (position[1]+48)<<4, 0, -64);
	        			game.spawnBullet(5, (position[0]+22)<<4, (position[1]+48)<<4, 0, -64);
	        			game.spawnEffect(3, position[0]+10, position[1]+48);
	        		}
	        		if(timer > 30){
	        			state++;
	        			timer = 0;
	        			phase = 0;
	        		}
	        		break;
	        	case 3:
	        		timer++;
	        		// Ticks 1 to 9 each move 3 pixels, 27 in all; state 5 moves back the same 27,
	        		// so the loop keeps its x.
	        		if(timer < 10) position[0] += 3;
	        		else{
	        			timer = 0;
	        			state++;
	        		}
	        		break;
	        	case 4:
	        		timer++;
	        		// Phase 1, two ticks before each volley, switches the weapon frame, and firing
	        		// sets it back to 0, so state 5 and the next loop start with phase 0.
	        		if(timer%10 == 7) phase = 1;
	        		if(timer%10 == 9){
	        			game.spawnBullet(4, (position[0]+59)<<4, (position[1]+25)<<4, 0, -64);
	        			game.spawnBullet(4, (position[0]+49)<<4, (position[1]+12)<<4, 0, -64);
	        			game.spawnBullet(4, (position[0]+37)<<4, (position[1]+1)<<4, 0, -64);
	        			phase = 0;
	        		}
	        		if(timer > 30){
	        			state++;
	        			timer = 0;
	        		}
	        		break;
	        	case 5:
	        		timer++;
	        		if(timer < 10) position[0] -= 3;
	        		else{
	        			timer = 0;
	        			// Loops back to the phase-stepping state, not to the entry climb.
	        			state = 1;
	        		}
	        		break;
	        	case 10:
	        		timer++;
	        		// Dying slide: 2 pixels left a tick until x is at most -16, then state 11.
	        		if(position[0] > -16) position[0] -= 2;
	        		else{
	        			timer = 0;
	        			state++;
	        		}
	        		// One effect per tick, cycling through three offsets on the body by timer%3.
	        		// The tick that moves to state 11 resets timer first and so uses the first
	        		// offset.
	        		if(timer%3 == 0) game.spawnEffect(1,position[0]+34,position[1]+3);
	        		else if(timer%3 == 1) game.spawnEffect(1,position[0]+53,position[1]+19);
	        		else game.spawnEffect(1,position[0]+24,position[1]+37);
	        		break;
		    	}
		        break;
		    case 2:
		    	switch(state){
		    	case 0:
		    		timer++;
		    		// Timer 1 gives phase 0, 2 and 3 give 1, 4 gives 0, then the pattern repeats,
		    		// so each body frame lasts two ticks. Climbing 2 pixels a tick takes 60 ticks
		    		// from 370 to 250.
		    		if(timer%4 == 0 || timer%4 == 1) phase = 0;
		    		else phase = 1;
	        		if(position[1] > 250) position[1] -= 2;
	        		else{
	        			state++;
	        			timer = 0;
	        		}
	        		break;
	        	case 1:
	        		timer++;
	        		// The timer is incremented before the switch. Ticks 2 and 4 set phases 2 and
	        		// 3, tick 6 fires the fan, tick 14 sets phase 2, and tick 16 moves on.
	        		switch (timer){
	        		case 0:
	        			phase = 0;
	        			break;
	        		case 2:
	        			phase = 2;
	        			break;
	        		case 4:
	        			phase = 3;
	        			break;
	        		case 6:
	    				// Twelve bullets from one point. Their velocity pairs sweep x from -82 to
	    				// 73, every y part is negative, and each is roughly 73 to 82 long.
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -82, -3);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -79, -17);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -72, -36);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -59, -53);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -43, -65);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -24, -73);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, -3, -76);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, 18, -73);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, 37, -65);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, 53, -53);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, 64, -36);
	    				game.spawnBullet(4, (position[0]+6)<<4, (position[1]-4)<<4, 73, -17);
	    				break;
	        		case 14:
	        			phase = 2;
	        			break;
	        		case 16:
	        			phase = 0;
	        			state++;
	        			timer = 0;
	        			break;
	        		}
	        		break;
	        	case 2:
	        		timer++;
	        		if(timer%4 == 0 || timer%4 == 1) phase = 0;
		    		else phase = 1;
	        		if(timer < 10) position[0] += 3;
	        		else{
	        			timer = 0;
	        			state++;
	        		}
	        		break;
	        	case 3:
	        		timer++;
	        		// Phase 4 from tick 7 shows the weapon frame before the shot at 9, and phase 0
	        		// at each multiple of 10 resets it. Phase is therefore 0 when state 4 begins.
	        		if(timer%10 == 0) phase = 0;
	        		if(timer%10 == 7) phase = 4;
	        		if(timer%10 == 9){
	        			// Aims from the point (31,8) on the body at the centre of the player's 20
	        			// by 30 box, the same size the contact test uses.
	        			int dx = game.player.position[0]+10 - position[0] - 31;
						int dy = game.player.position[1]+15 - position[1] - 8;
						// The length is clamped to at least 1 so the divisions below never divide
						// by zero.
						int l = Math.max(1, StageScreen.isqrt(dx*dx+dy*dy));
	        			// Each part is scaled by 128 (shift 7) over the length, giving a speed
	        			// near 128, and the y part is forced negative whatever dy is. With dx 30,
	        			// dy -40 and l 50: (3840/50, -|-5120/50|) = (76, -102).
	        			game.spawnBullet(9, (position[0]+31)<<4, (position[1]+8)<<4, ((dx)<<7)/l, -Math.abs(((dy)<<7)/l));
	        			game.spawnEffect(3, position[0]+31, position[1]+8);
	        		}
	        		if(timer > 30){
	        			state++;
	        			timer = 0;
	        		}
	        		break;
	        	case 4:
	        		timer++;
	        		if(timer < 10) position[0] -= 3;
	        		else{
	        			timer = 0;
	        			state = 1;
	        		}
	        		break;
	        	case 10:
	        		timer++;
	        		if(position[0] > -16) position[0] -= 2;
	        		else{
	        			timer = 0;
	        			state++;
	        		}
	        		if(timer%3 == 0) game.spawnEffect(1,position[0]+34,position[1]+3);
	        		else if(timer%3 == 1) game.spawnEffect(1,position[0]+53,position[1]+19);
	        		else game.spawnEffect(1,position[0]+24,position[1]+37);
	        		break;
		    	}
		        break;
		    case 3:
		        switch(state){
		        	case 0:
		        		timer++;
		        		if(position[1] > 250) position[1] -= 3;
		        		else{
		        			state++;
		        			timer = 0;
		        		}
		        		break;
		        	case 1:
		        		timer++;
		        		if(timer%10 == 9){
		        			// Same aimed shot as type 2, from the point (17,21), at timers 9, 19
		        			// and 29, with the exit at 31.
		        			int dx = game.player.position[0]+10 - position[0] - 17;
							int dy = game.player.position[1]+15 - position[1] - 21;
							int l = Math.max(1, StageScreen.isqrt(dx*dx+dy*dy));
		        			game.spawnBullet(9, (position[0]+17)<<4, (position[1]+21)<<4, ((dx)<<7)/l, -Math.abs(((dy)<<7)/l));
		        			game.spawnEffect(3, position[0]+17, position[1]+21);
		        		}
		        		if(timer > 30){
		        			state++;
		        			timer = 0;
		        		}
		        		break;
		        	case 2:
		        		timer++;
		        		switch (timer){
		        		// The same twelve-bullet fan as type 2, fired at tick 8 from (30,15) with
		        		// an effect; tick 16 moves on.
		        		case 8:
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -82, -3);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -79, -17);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -72, -36);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -59, -53);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -43, -65);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -24, -73);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, -3, -76);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, 18, -73);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, 37, -65);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, 53, -53);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, 64, -36);
		    				game.spawnBullet(4, (position[0]+30)<<4, (position[1]+15)<<4, 73, -17);
		    				game.spawnEffect(3, position[0]+30, position[1]+15);
		    				break;
		        		case 16:
		        			state++;
		        			timer = 0;
		        			break;
		        		}
		        		break;
		        	case 3:
		        		timer++;
		        		// Ticks 1 to 29 each lower y by 3, 87 in all; state 5 adds the same 87
		        		// back before looping to state 1.
		        		if(timer < 30) position[1] -= 3;
		        		else{
		        			timer = 0;
		        			state++;
		        		}
		        		break;
		        	case 4:
		        		timer++;
		        		switch (timer){
		        		case 8:
		        			// Twenty-four bullets from (17,76). Unlike the fans, their velocity
		        			// pairs go round the full circle, with both signs of y.
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -3, 82);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -24, 79);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -43, 71);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -59, 59);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -72, 42);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -79, 23);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -82, -3);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -79, -17);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -72, -36);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -59, -53);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -43, -65);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -24, -73);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, -3, -76);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 18, -73);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 37, -65);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 53, -53);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 64, -36);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 73, -17);
		    				game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 76, 3);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 73, 23);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 66, 42);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 53, 59);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 37, 71);
		        			game.spawnBullet(4, (position[0]+17)<<4, (position[1]+76)<<4, 18, 79);
		        			game.spawnEffect(3, position[0]+17, position[1]+76);
		    				break;
		        		case 16:
		        			state++;
		        			timer = 0;
		        			break;
		        		}
		        		break;
		        	case 5:
		        		timer++;
		        		if(timer < 30) position[1] += 3;
		        		else{
		        			timer = 0;
		        			state = 1;
		        		}
		        		break;
		        	case 10:
		        		timer++;
		        		if(position[0] > -16) position[0] -= 2;
		        		else{
		        			timer = 0;
		        			state++;
		        		}
		        		if(timer%3 == 0) game.spawnEffect(1,position[0]+34,position[1]+3);
		        		else if(timer%3 == 1) game.spawnEffect(1,position[0]+53,position[1]+19);
		        		else game.spawnEffect(1,position[0]+24,position[1]+37);
		        		break;
		        	}//end switch
		        break;
		} 
		// Calls loseLife on every update that overlaps, using the body frame size and the player's
		// 20 by 30 box. The health > 0 test turns this off once health is no longer positive,
		// which covers the whole dying slide.
		if(StageScreen.rectsOverlap(position[0], position[1], body.frameWidth, body.frameHeight, 
				game.player.position[0], game.player.position[1], 20, 30) && health > 0) game.player.loseLife();
	 }

	public final void paint(Graphics g)
	{
		// While dying, the body frame alternates each tick by timer parity, with no weapon or
		// tail. Type 2 flashes frame 2 where types 1 and 3 use frame 1. The early return makes
		// dying take precedence over hurt.
		if(state == 10){
			switch (this.type) {
			case 1:
				if(timer%2 == 0) body.drawFrame(g, 1, position[0], position[1]);
				else body.drawFrame(g, 0, position[0], position[1]);			
				break;
			case 2:
				if(timer%2 == 0) body.drawFrame(g, 2, position[0], position[1]);
				else body.drawFrame(g, 0, position[0], position[1]);			
				break;
			case 3:
				if(timer%2 == 0) body.drawFrame(g, 1, position[0], position[1]);
				else body.drawFrame(g, 0, position[0], position[1]);	
				break;
			}
			return;
		}
		// Type 1 hurt frames mirror the normal ones: body 2, weapon 3 (or 2 in phase 1), and tail
		// 5, 4, 3 in place of 2, 1, 0.
		if(hurt){
			switch (this.type){
			case 1:
				switch(phase){
				case 0:
					body.drawFrame(g, 2, position[0], position[1]);
					weapon.drawFrame(g, 3, position[0]+38, position[1]+1);
					weapon.drawFrame(g, 3, position[0]+50, position[1]+12);
					weapon.drawFrame(g, 3, position[0]+60, position[1]+25);
					break;
				case 1:
					body.drawFrame(g, 2, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+38, position[1]+1);
					weapon.drawFrame(g, 2, position[0]+50, position[1]+12);
					weapon.drawFrame(g, 2, position[0]+60, position[1]+25);
					break;
				case 2:
					body.drawFrame(g, 2, position[0], position[1]);
					tail.drawFrame(g, 5, position[0]+10, position[1]+55);
					weapon.drawFrame(g, 3, position[0]+38, position[1]+1);
					weapon.drawFrame(g, 3, position[0]+50, position[1]+12);
					weapon.drawFrame(g, 3, position[0]+60, position[1]+25);
					break;
				case 3:
					body.drawFrame(g, 2, position[0], position[1]);
					tail.drawFrame(g, 4, position[0]+10, position[1]+53);
					weapon.drawFrame(g, 3, position[0]+38, position[1]+1);
					weapon.drawFrame(g, 3, position[0]+50, position[1]+12);
					weapon.drawFrame(g, 3, position[0]+60, position[1]+25);
					break;
				case 4:
					body.drawFrame(g, 2, position[0], position[1]);
					tail.drawFrame(g, 3, position[0]+10, position[1]+48);
					weapon.drawFrame(g, 3, position[0]+38, position[1]+1);
					weapon.drawFrame(g, 3, position[0]+50, position[1]+12);
					weapon.drawFrame(g, 3, position[0]+60, position[1]+25);
					break;
				}
				break;
			// Type 2 draws one fixed hurt pose whatever the phase.
			case 2:
				switch(phase){
				case 0:
					body.drawFrame(g, 3, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+26, position[1]+8);
					tail.drawFrame(g, 3, position[0]+4, position[1]-6);
					break;
				case 1:
					body.drawFrame(g, 3, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+26, position[1]+8);
					tail.drawFrame(g, 3, position[0]+4, position[1]-6);
					break;
				case 2:
					body.drawFrame(g, 3, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+26, position[1]+8);
					tail.drawFrame(g, 3, position[0]+4, position[1]-6);
					break;
				case 3:
					body.drawFrame(g, 3, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+26, position[1]+8);
					tail.drawFrame(g, 3, position[0]+4, position[1]-6);
					break;
				case 4:
					body.drawFrame(g, 3, position[0], position[1]);
					weapon.drawFrame(g, 2, position[0]+26, position[1]+8);
					tail.drawFrame(g, 3, position[0]+4, position[1]-6);
					break;
				}
				break;
			case 3:
				body.drawFrame(g, 2, position[0], position[1]);
				break;
			}
		}
		else
		switch (this.type) {        
		    // Phases 0 and 1 draw no tail. The three weapon copies sit at fixed offsets that match
		    // the type 1 state 4 spawn points.
		    case 1:
		    	switch(phase){
		    	case 0:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 1, position[0]+38, position[1]+1);
		    		weapon.drawFrame(g, 1, position[0]+50, position[1]+12);
		    		weapon.drawFrame(g, 1, position[0]+60, position[1]+25);
		    		break;
		    	case 1:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 0, position[0]+38, position[1]+1);
		    		weapon.drawFrame(g, 0, position[0]+50, position[1]+12);
		    		weapon.drawFrame(g, 0, position[0]+60, position[1]+25);
		    		break;
		    	case 2:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		tail.drawFrame(g, 2, position[0]+10, position[1]+55);
		    		weapon.drawFrame(g, 1, position[0]+38, position[1]+1);
		    		weapon.drawFrame(g, 1, position[0]+50, position[1]+12);
		    		weapon.drawFrame(g, 1, position[0]+60, position[1]+25);
		    		break;
		    	case 3:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		tail.drawFrame(g, 1, position[0]+10, position[1]+53);
		    		weapon.drawFrame(g, 1, position[0]+38, position[1]+1);
		    		weapon.drawFrame(g, 1, position[0]+50, position[1]+12);
		    		weapon.drawFrame(g, 1, position[0]+60, position[1]+25);
		    		break;
		    	case 4:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		tail.drawFrame(g, 0, position[0]+10, position[1]+48);
		    		weapon.drawFrame(g, 1, position[0]+38, position[1]+1);
		    		weapon.drawFrame(g, 1, position[0]+50, position[1]+12);
		    		weapon.drawFrame(g, 1, position[0]+60, position[1]+25);
		    		break;
		    	}
		        break;
		    // Phase 1 swaps the body frame, phases 2 and 3 the tail frame, and phase 4 the weapon
		    // frame. For types 1 and 2, a phase outside 0 to 4 draws nothing.
		    case 2:
		    	switch(phase){
		    	case 0:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 0, position[0]+26, position[1]+8);
		    		tail.drawFrame(g, 0, position[0]+4, position[1]-6);
		    		break;
		    	case 1:
		    		body.drawFrame(g, 1, position[0], position[1]);
		    		weapon.drawFrame(g, 0, position[0]+26, position[1]+8);
		    		tail.drawFrame(g, 0, position[0]+4, position[1]-6);
		    		break;
		    	case 2:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 0, position[0]+26, position[1]+8);
		    		tail.drawFrame(g, 1, position[0]+4, position[1]-6);
		    		break;
		    	case 3:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 0, position[0]+26, position[1]+8);
		    		tail.drawFrame(g, 2, position[0]+4, position[1]-6);
		    		break;
		    	case 4:
		    		body.drawFrame(g, 0, position[0], position[1]);
		    		weapon.drawFrame(g, 1, position[0]+26, position[1]+8);
		    		tail.drawFrame(g, 0, position[0]+4, position[1]-6);
		    		break;
		    	}
		        break;
		    case 3:
	    		body.drawFrame(g, 0, position[0], position[1]);
		        break;
		} 
	 }

	/**
	 * Ignored while dying. Health must drop below zero, not just reach it, so a type 1 boss at 30
	 * takes 31 points. Every accepted hit sets hurt, including the killing one.
	 */
	public final void damage(int d)
	{
		if(state == 10) return;
		health -= d;
		if(health < 0){
			state = 10;
			timer = 0;
		}
		hurt = true;
	 }

	/**
	 * Drops the sprite references; paint and update both read body, so neither may run after this.
	 */
	public final void unload()
	{
	 	body = null;
	 	weapon = null;
	 	tail = null;
	 }
}
