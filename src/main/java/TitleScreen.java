/*
 * Runs the startup sequence and main menu as one integer state machine: update makes at most one
 * change to step per call, and paint draws whatever that step shows, also advancing step itself
 * during the intro animation. From the constructor it clears the splash logo, then loads the
 * background, sprites and title music one per frame behind a progress bar. It can blink the
 * background for a second, then shows a six-item menu. Menu choices show help or about text,
 * toggle music, request a web page, open an exit prompt, or release menu images and hand the host
 * to a StageScreen. State shared with other code includes the static musicStarted and flashPending
 * flags, GameCanvas.musicOn and StageScreen.inPauseMenu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends BaseScreen {
	
	/**
	 * Starting at ST_LOGO_2_RELEASE means the first update only clears splashLogo and jumps
	 * straight to ST_LOADING_INIT.
	 */
	public TitleScreen(GameCanvas host) {
		super(host);
		counter = 0;
		step = ST_LOGO_2_RELEASE;
		animator = new IntroAnimation();
	}

	/**
	 * Set true by key action 1024 at step -3; because it is static, the value carries over to
	 * later instances.
	 */
	public static boolean musicStarted;
	

	/**
	 * Most cases return right after changing step, so each call makes at most one move and the
	 * next paint shows the new step.
	 */
	public final void update(){
		switch(step){
		case ST_INTROANIMATION_INIT:
			switch (host.keyAction) {
       
			// Key action 1024 turns music on and records that in musicStarted, which the loading
			// step checks before calling playMusic.
			case 1024:
				host.loadMusic("/stage3.mid");
				musicStarted=true;
				GameCanvas.musicOn=true;
				step++;
				return;
			// Key action 1025 loads two tracks, then stops playback and sets musicOn false;
			// musicStarted is left as it was.
			case 1025:
				host.loadMusic("/stage3.mid");
				host.loadMusic("/stage1.mid");
				host.stopMusic();
				GameCanvas.musicOn=false;
				step++;
				break;
			default:
				break;
			}
			return;
		case ST_LOGO_INIT:
			try {
				logoImage=Image.createImage("/monternet.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			step++;
			return;
		case ST_LOGO_UPDATE:
			// Holds the logo for 21 calls: counter counts 0 up to 20, and the call that finds 20
			// advances and resets it.
			if(counter<20){
				counter++;
				return;
			}
			step++;
			counter = 0;
			return;
		case ST_LOGO_RELEASE:
			logoImage = null;
			step++;
			return;
		case ST_LOGO_2_INIT:
			step++;
			counter = 0;
			return;
		case ST_LOGO_2_UPDATE:			
			try {
				splashLogo=Image.createImage("/mgologo.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			time=System.currentTimeMillis();
			step++;
			return;
		case ST_LOGO_2_WAIT:
			// The wait is measured in wall time from the timestamp taken when mgologo.png loaded,
			// so it does not depend on frame rate.
			if(System.currentTimeMillis()-time>=2000){
				step++;
				counter = 0;
				return;
			}
			break;
		case ST_LOGO_2_RELEASE:
			splashLogo = null;
			step=ST_LOADING_INIT;
			return;
		case ST_LOADING_INIT:
			// playMusic(-1) is called on every loading frame while musicStarted is set, not just
			// once.
			if(musicStarted)
			host.playMusic(-1);
			// one resource is loaded per frame
			switch(counter){
		   		case 0:
		   			try
		   			{
		   				background=Image.createImage("/bg.png");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
		   			break;
		   		case 1:
		   			// The title and flash sprites are constructed here but not kept in any field.
		   			new Sprite("/title.png", 100, 156);
		   			break;
		   		case 2:
		   			new Sprite("/flash.png", 39, 43);
		   			break;
		   		case 3:
		   			menuSprite=new Sprite("/menu.png", 18, 72);
		   			break;
		   		case 4:
		   			selector=new Sprite("/sel.png", 19, 14);
		   			break;
		   		case 5:
		   			host.loadMusic("/title.mid");
		   			break;
		   			
		   		// Counter value 6 matches no case and gives one idle frame. At 7 the flash timer
		   		// starts and step jumps to ST_FLASH_UPDATE, so steps 11 to 17 are passed over and
		   		// counter ends at 8.
		   		case 7:
		   			time=System.currentTimeMillis();
		   			step=ST_FLASH_UPDATE;
		   			break;
		   		default:
		   			break;
		      }		   	
			// Incrementing after the switch makes each frame run the next case.
			counter++;
			return;
		case ST_LOADING_UPDATE:
			step++;
			return;
		case ST_JAVALOGO_INIT:
			step++;
			return;
		case ST_JAVALOGO_UPDATE:
			step++;
			return;
		case ST_TITLE_INIT:
			step++;
			return;
		case ST_TITLE_UPDATE:
			counter++;	
			if(counter>5){			
				step++;
				counter = 0;
				return;
			}
			break;
		case ST_TITLE_RELEASE:
			step++;
			return;
		case ST_FLASH_INIT:
			step++;
			return;
		case ST_FLASH_UPDATE:
			// blinkFrame alternates 0, 1, 0, … each frame for 1000 ms, measured from the time set
			// at loading counter 7.
			if(flashPending){					
				blinkFrame++;
				if(blinkFrame>= 2)
					blinkFrame= 0;					
				long elapsed = System.currentTimeMillis() - time;
				if(elapsed >=1000){						
					time = 0;
					blinkFrame= 0;		
					flashPending = false;
					step = ST_MENU_UPDATE;
					return;
				}		
				break;
			}
			// flashPending is static, so once one flash has finished, later instances go straight
			// to the menu.
			time = 0;
			blinkFrame = 0;	
			step = ST_MENU_UPDATE;
			return;
		case ST_MENU_UPDATE:
			
			switch (host.keyAction) {		    			
			// keyAction is compared with Canvas game-action constants here, while other steps
			// compare it with 1024 and 1025.
			case Canvas.UP:
				selectedIndex--;
				break;
			case Canvas.DOWN:
				selectedIndex++;
				break;
			case Canvas.FIRE:
				// Index 0 also turns soundEnabled on; ST_MENU_POPUP then advances again for index
				// 0, which releases the menu.
				if(selectedIndex ==0){
					SUBMIDlet.instance.soundEnabled=true;
					leaveMenu();
					break;
				}
				leaveMenu();
				break;
			default:
				break;
			}
			
			// Wraps the selection within 0 to 5: moving up from 0 gives 5, and moving down from 5
			// gives 0.
			if(selectedIndex<0)
				selectedIndex= 5;
			if(selectedIndex >5){
				selectedIndex= 0;
				return;
			}
			break;
		case ST_MENU_POPUP:	
			switch (selectedIndex) {
			case 0:	//游戏模式
				leaveMenu();
				return;
			case 1:	//帮助信息
				host.showMessage("帮助信息", "游戏描述\n蔚蓝色的海底世界并不平静。野心勃勃的邪恶博士控制了一支强大的机械海洋军团，正威胁着世界的和平。来吧，驾驶你的潜艇，去击败你的敌人，去征服整片海洋。\n\n游戏使用规则\n在游戏中，小至一部普通的敌方潜艇，大到鲸鱼一般大小的巨型重舰，各种敌艇都会堵住主角的去路，对玩家发起挑战。玩家需灵巧的控制潜艇，尽量躲避敌人发射的子弹，选择最佳时机将敌艇击毁。同时还要注意各种升级道具。使用这些道具，玩家能拥有更强大的火力。\n\n操作方式\n游戏采用横版操作，导航键控制方向\n数字6键：向上移动\n数字4键：向下移动\n数字2键：向左移动\n数字8键：向右移动\n");
				setStep(ST_MENU_UPDATE);
				return;
			case 2: //声音开关
				 // Flipping musicOn here also decides which menu frame paint shows for the sound
				 // item.
				 if (GameCanvas.musicOn) {
		                GameCanvas.musicOn = false;
		            } else {
		                GameCanvas.musicOn = true;
		            }
		            // Playback follows the new value: on restarts the music with playMusic(-1),
		            // off stops it.
		            if (GameCanvas.musicOn) {
		                host.playMusic(-1);
		            } else {
		                host.stopMusic();
		            }
				setStep(ST_MENU_UPDATE);
				return;	
			case 3: //开发商信息
				host.showMessage("关于信息", "开发商:\n星河软件工作室\n代理商\n海川数码代理中心\n客服电话：\n000-00000000\nsupport@developer.example\nwww.developer.example\nwap.developer.example");
				setStep(ST_MENU_UPDATE);
				return;
			case 4:	 //打开WAP
			try 
			{
				SUBMIDlet.instance.platformRequest("http://wap.portal.example/?from=game");
			} 
			catch (Exception e) 
			{
			}
				setStep(ST_MENU_UPDATE);
				return;
			case 5: //确认退出
				// Step 35 is the exit prompt: key action 1024 moves on to ST_CONFIRM_EXIT, and
				// 1025 returns to the menu.
				setStep(35);
				break;
			default:
				break;
			}	
			return;
		
		case ST_MENU_RELEASE:
			
			 // After these are cleared, ST_MENU_UPDATE cannot be painted again until
			 // ST_LOADING_INIT has reloaded them.
			 background=null;
			 menuSprite=null;
			 selector=null;
			
			// Moves to ST_GAME_INIT so that the next update creates the StageScreen.
			leaveMenu();
			
			StageScreen.inPauseMenu = false;
			host.resetKeys();
			return;
			
		case ST_GAME_INIT:
			host.setScreen(new StageScreen(host));
			break;	
			
		case ST_CONFIRM_EXIT:
			switch (host.keyAction) {
			// Both keys clear input and call stopGame; 1024 first requests the portal page.
			case 1024:
				try 
				{
					SUBMIDlet.instance.platformRequest("http://wap.portal.example/?from=game");
				} 
				catch (Exception e) 
				{
				}
				host.resetKeys();
				host.stopGame();
				return;
			case 1025:
				host.resetKeys();
				host.stopGame();
				break;
			default:
				break;
			}
			return;
		
		case 34:
			switch (host.keyAction) {
			// Key action 1024 goes back to ST_LOADING_INIT and clears keys; any other key leaves
			// the prompt showing.
			case 1024:
				step = ST_LOADING_INIT;
				host.resetKeys();
				return;
			default:
				return;
			}

		case 35: 
			switch(host.keyAction){
			case 1024:
				setStep(ST_CONFIRM_EXIT);
				return;
			case 1025:
				setStep(ST_MENU_UPDATE);
				break;
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	/**
	 * Both steps -2 and -1 are advanced here rather than in update, so the intro animation runs at
	 * paint rate.
	 */
	public final void paint(Graphics g) {
			System.out.println("step==="+step);
		switch(step)
		{
		case ST_INTROANIMATION_INIT:
			// All five prompt images are reloaded on every paint of this step and drawn over a
			// black 240x320 fill.
			try {
				g.setClip(0,0,240,320);
				g.setColor(0);
				g.fillRect(0,0,240,320);
				musicIcon=Image.createImage("/Music.png");
				secondIcon=Image.createImage("/2.png");
				thirdIcon=Image.createImage("/3.png");
				optionIcon=Image.createImage("/menu5.png");
	            backIcon=Image.createImage("/menu6.png");
	            g.drawImage(musicIcon, 185, 50, Graphics.TOP|Graphics.HCENTER);
	            g.drawImage(secondIcon, 60, 90, Graphics.TOP|Graphics.HCENTER);
	            g.drawImage(thirdIcon, 95, 125, Graphics.TOP|Graphics.HCENTER);
	            g.drawImage(optionIcon, 20, 40, Graphics.TOP|Graphics.LEFT);
	            g.drawImage(backIcon, 20, 270, Graphics.TOP|Graphics.LEFT);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case -2:
			// Resets the shared animation state once, then moves to -1 for rendering.
			IntroAnimation.reset();
			step++;
			break;
		case -1:
			IntroAnimation.render(g);
			animator.run();
			// The animation is left once IntroAnimation.endFrame equals 34, jumping to
			// ST_LOADING_INIT.
			if(IntroAnimation.endFrame == 34)
			{
				step = ST_LOADING_INIT;
			}
			break;
		case ST_LOGO_INIT:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			break;
		case ST_LOGO_UPDATE:
			// Shift binds looser than subtraction, so this is (240 - width) >> 1; for example, a
			// 100-pixel-wide logo lands at x = 70.
			g.drawImage(logoImage, 240-logoImage.getWidth() >> 1, 320-logoImage.getHeight() >> 1, 0);
			break;
		case ST_LOGO_RELEASE:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			break;
		case ST_LOGO_2_UPDATE:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			break;	
		case ST_LOGO_2_WAIT:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(splashLogo, 240-splashLogo.getWidth() >> 1, 320-splashLogo.getHeight() >> 1, 0);
			break;
		case ST_LOADING_INIT:
			// loading progress bar
			g.setColor(0);
	   		g.fillRect(0, 0, 240, 320);
	   		g.setColor(0x1E8269);
	   		g.drawRect(112, 114, 16, 92);
	   		g.setColor(0x35D538 );
	   		// The bar grows 13 px per loaded resource inside the outline 92 px high; at counter 7
	   		// it is 91 px high.
	   		g.fillRect(112, 114, 16, counter*13);
			break;	
		case ST_LOADING_UPDATE:
			//Falling through
		case ST_JAVALOGO_INIT:
			//Falling through
		case ST_JAVALOGO_UPDATE:
			//Falling through
		case ST_TITLE_INIT:
			//Falling through
	    case ST_TITLE_UPDATE:
			//Falling through
	    case ST_TITLE_RELEASE:
			//Falling through
	    case ST_FLASH_INIT:
			g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
			break;
		case ST_FLASH_UPDATE:
			if(flashPending){
				// blinkFrame 0 shows the background and 1 shows black, so the screen alternates
				// every frame while the flash lasts.
				if(blinkFrame< 1){
					g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
				} else {
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);
				}
			}  else {
				g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
			}
			break;
		case ST_MENU_UPDATE:
			
			g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			// Selector frames 0 and 1 are drawn at y 102 and y 200 regardless of the selection.
			selector.drawFrame(g, 0, 9, 102);//选择按钮的背景
			selector.drawFrame(g, 1, 9, 200);//选择按钮的背景
			
			// Frame choice: indices 0 and 1 use their own number, 2 uses frame 3 with music on and
			// frame 2 with it off, 3 uses frame 4, 5 uses frame 5, and 4 draws menu1.png. Each is
			// centred vertically, for example y = (320 - 72) >> 1 = 124 for a 72-pixel frame.
			switch(selectedIndex){
		        case 0:
		        		//游戏模式
		        case 1:
		        		 menuSprite.drawFrame(g, selectedIndex, 10, (320-menuSprite.frameHeight)>>1);
		        		 
		        break;
		        case 2:
		        	//声音开关
		        	 if (GameCanvas.musicOn) {
		        		 menuSprite.drawFrame(g, selectedIndex + 1, 10, (320-menuSprite.frameHeight)>>1);
		        	 }else{
		        		 menuSprite.drawFrame(g, selectedIndex, 10, (320-menuSprite.frameHeight)>>1);
		        	 }
		        break;
		        case 3:
		        	//关于信息
	        		menuSprite.drawFrame(g, selectedIndex + 1, 10, (320-menuSprite.frameHeight)>>1);				  
		        break;
		        case 4:
		        	 try {
		 				// menu1.png is loaded again on every paint while index 4 is selected.
		 				menuImage=Image.createImage("/menu1.png");
		 				 g.drawImage(menuImage, 10, ((320-menuSprite.frameHeight)>>1), Graphics.TOP|Graphics.LEFT);
		 			} catch (Exception ex) {
		 				ex.printStackTrace();
		 			}
		        break;
		        case 5:
		        	//退出?
		        	menuSprite.drawFrame(g, selectedIndex, 10, (320-menuSprite.frameHeight)>>1);
		        break;		        
		        default:	
		        break;
			}
			System.out.println("cursel===="+selectedIndex);
			
			break;
		
		case ST_CONFIRM_EXIT:	
			
			g.setClip(0,0,240,320);
			g.setColor(0);
			g.fillRect(0,0,240,320);
			
			try {
				// Its three images are reloaded on every paint. The buttons sit at y 40 and y 270,
				// the same positions as the icons of step -3.
				menuImage=Image.createImage("/menu1.png");
			      buttonA=Image.createImage("/pause0.png");
			      buttonB=Image.createImage("/pause1.png");
			   
			    //菜单背景
			    g.drawImage(menuImage, 240-80, 140, Graphics.TOP|Graphics.HCENTER);
			    
			    //按钮选项	
			    g.drawImage(buttonA, 20, 40, Graphics.TOP|Graphics.LEFT);
			    g.drawImage(buttonB, 20, 320-50, Graphics.TOP|Graphics.LEFT);	
			    
			} catch (Exception ex) {
				ex.printStackTrace();
			}		   
			break;
		case 34:	
			
			g.setClip(0,0,240,320);
			g.setColor(0);
			g.fillRect(0,0,240,320);
			
			try {
				menuImage=Image.createImage("/menu4.png");
			      buttonA=Image.createImage("/menu5.png");
			      buttonB=Image.createImage("/menu6.png");
			   
			    //菜单背景
			    g.drawImage(menuImage, 240-80, 120, Graphics.TOP|Graphics.HCENTER);
			    
			    //按钮选项	
			    g.drawImage(buttonA, 20, 40, Graphics.TOP|Graphics.LEFT);
			    g.drawImage(buttonB, 20, 320-50, Graphics.TOP|Graphics.LEFT);	
			    
			} catch (Exception ex) {
				ex.printStackTrace();
			}		   
			break;
		// Steps 34 and 35 draw the same screen; only update tells them apart.
		case 35: //确认退出界面	
			
			g.setClip(0,0,240,320);
			g.setColor(0);
			g.fillRect(0,0,240,320);
			
			try {
				menuImage=Image.createImage("/menu4.png");
			      buttonA=Image.createImage("/menu5.png");
			      buttonB=Image.createImage("/menu6.png");
			   
			    //菜单背景
			    g.drawImage(menuImage, 240-80, 120, Graphics.TOP|Graphics.HCENTER);
			    
			    //按钮选项	
			    g.drawImage(buttonA, 20, 40, Graphics.TOP|Graphics.LEFT);
			    g.drawImage(buttonB, 20, 320-50, Graphics.TOP|Graphics.LEFT);	
			    
			} catch (Exception ex) {
				ex.printStackTrace();
			}		   
			break;
		default:
			break;
		}
		//Clear tail
		g.setColor(0x0);
		g.fillRect(0,320,240,0);
	}
	/**
	 * Step values shared by update and paint. The numbers between them are unused, and 34 and 35
	 * appear only as bare literals.
	 */
	private final static int ST_INTROANIMATION_INIT = -3;
	private final static int ST_LOGO_INIT = 0;
	private final static int ST_LOGO_UPDATE = 1;
	private final static int ST_LOGO_RELEASE = 2;
	private final static int ST_LOGO_2_INIT = 3;
	private final static int ST_LOGO_2_UPDATE = 4;
	private final static int ST_LOGO_2_WAIT = 5;
	private final static int ST_LOGO_2_RELEASE = 6;
	private final static int ST_LOADING_INIT = 10;
	private final static int ST_LOADING_UPDATE = 11;
	private final static int ST_JAVALOGO_INIT = 12;
	private final static int ST_JAVALOGO_UPDATE = 13;
	private final static int ST_TITLE_INIT = 14;
	private final static int ST_TITLE_UPDATE = 15;
	private final static int ST_TITLE_RELEASE = 16;
	private final static int ST_FLASH_INIT = 17;
	private final static int ST_FLASH_UPDATE = 18;
	private final static int ST_MENU_UPDATE = 22;
	private final static int ST_MENU_POPUP = 23;
	private final static int ST_MENU_RELEASE = 24;
	private final static int ST_GAME_INIT = 25;
	private final static int ST_CONFIRM_EXIT = 33;
	
	/**
	 * Written by update, by paint during steps -2 and -1, by setStep and by leaveMenu.
	 */
	public int step;
	/**
	 * Shared frame count for the logo hold, the loading sequence and ST_TITLE_UPDATE; those paths
	 * reset it to 0 before or after use.
	 */
	public int counter;
	
	/**
	 * Kept in 0 to 5 by the wrap in ST_MENU_UPDATE; ST_MENU_POPUP acts on it.
	 */
	public int selectedIndex = 0; //记录选择项
	
	public Image logoImage;
	public Image splashLogo;
	
	/**
	 * Millisecond timestamp used for the 2000 ms logo wait and the 1000 ms flash.
	 */
	public long time;
	public Image background;
	public Sprite menuSprite;
	public Sprite selector;
	
	public Image menuImage;
	public Image buttonA;
	public Image buttonB;
	public Image musicIcon;
	public Image secondIcon;
	public Image thirdIcon;
	public Image optionIcon;
	public Image backIcon;
	
	public static boolean flashPending = true;
	/**
	 * Only 0 or 1 while flashing, and reset to 0 when the flash ends.
	 */
	public int blinkFrame = 0;
	
	/**
	 * Its run() is called once per paint during step -1.
	 */
	public IntroAnimation animator;
	
	/**
	 * There is no range check here; a value that matches no case falls to the default branches and
	 * does nothing.
	 */
	public final void setStep(int step) {
		this.step = step;
	}
	
	// The menu steps follow one another: 22, 23, 24, 25.
	public final void leaveMenu() {
		// Called from step 22 it moves to the popup step, from 23 to the release step, and from 24
		// to game start.
		step++;
	}
}
