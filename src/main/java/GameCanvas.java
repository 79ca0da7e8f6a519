/*
 * A game canvas that runs a fixed-rate frame loop on its own thread, pushing each frame's update
 * and repaint to the current screen or to a payment dialog drawn over it while showSplash is set.
 * Key presses are mapped to codes and stored in pendingAction, which the loop reads once per
 * frame. The same object owns the MIDI player and acts as the command listener for the LCDUI forms
 * it raises, switching the display back to itself when they close. Setting exiting ends the loop,
 * which then destroys the MIDlet.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable,CommandListener {
    
    /**
     * Incremented once per unpaused frame.
     */
    public int frameCount;
    /**
     * Milliseconds per frame, taken from the fps given to the constructor.
     */
    public int frameDelay;
    public boolean paused;
    /**
     * Mapped key waiting for the loop; it is cleared after the dialog handles it and on key
     * release, so one press acts once.
     */
    public int pendingAction;
    public int keyAction;
    public MIDlet midlet;
    public BaseScreen currentScreen;
    //左软键、右软键及右软键备用键码
    public int leftSoftKey = -6,
        rightSoftKey = -7,
        rightSoftKeyAlt = -7;
    /**
     * Static, so setting it stops the loop of any canvas thread.
     */
    public static boolean exiting;
    public static boolean musicOn = true;
    public Command okCommand,selectCommand,backCommand,sendCommand,cancelCommand;
	public Player player = null;
	
	/**
	 * Drawn and driven in place of the current screen while showSplash is set.
	 */
	public SmsPayScreen screenBuffer = new SmsPayScreen(240, 320);
	
	public boolean showSplash;


	public void playMusic(int loopNumber){
        try{
            // Nothing plays until a player is loaded (the title's loading asks before it loads one
            // after a game). A call while it is playing does nothing, so the track is not restarted.
            if(player == null) return;
            if(player.getState() == Player.STARTED) return;//若已开始播放则返回
            // realize and prefetch must come before start; the loop count is set between them and
            // start.
            player.realize();
            player.prefetch();
            player.setLoopCount(loopNumber);//-1：无限循环
            player.start();
        }
        catch(MediaException me){
            me.printStackTrace();
        }
	}
	
	public void stopMusic(){
	    try{
	    	if(player == null) return ;
	    	player.stop();
	    }
	    catch(MediaException me){
	        me.printStackTrace();
	    }
	}
	
	public void releasePlayer(){
		if(player != null){
			player.close();
			player = null;
		}
	}
	
	public void loadMusic(String f){
		// A previous player is closed first, so only one holds the audio device.
		if(player != null){
			player.close();
			player = null;
		}
		InputStream is = this.getClass().getResourceAsStream(f);
        try{
        	player = Manager.createPlayer(is, "audio/midi");//音源类型
        }
        catch(IOException ioe){
        	ioe.printStackTrace();
        }
        catch(MediaException me){
            me.printStackTrace();
        }
        // A player that was not created leaves the stream with nobody to close it.
        if(player == null && is != null){
        	try{ is.close(); } catch(IOException e){}
        }
	}
	
    public GameCanvas(MIDlet midlet, int fps) {
        // At 15 fps this is 1000/15 = 66 ms.
        frameDelay = 1000/fps;
        this.midlet = midlet;
        setFullScreenMode(true);
    }
    
    public void paint(Graphics g){
    	if(showSplash){//显示提示框
    		g.setFont(MessageBox.font);
    		// Drawn at a fixed 240 by 320, whatever the real canvas size.
    		screenBuffer.paint(g, 240, 320);
    	}
    	else if(currentScreen != null){
    		currentScreen.paint(g);
		}
    }
    
    public void commandAction(Command cmd, Displayable d) {
    	// The first test takes okCommand and every command of type BACK, so such commands are
    	// handled here before the later branches are tried.
    	if (cmd == okCommand || cmd.getCommandType() == Command.BACK) {
			Display.getDisplay(midlet).setCurrent(this);
			okCommand = null;
		} else if (cmd == selectCommand) {
			selectedIndex = itemList.getSelectedIndex();
			showItemDescription(selectedIndex);
		} else if (cmd == backCommand) {
			Display.getDisplay(midlet).setCurrent(this);
			backCommand = null;
			selectCommand = null;
		} else if (cmd == sendCommand) {
			// The message goes out on a new thread so the send does not block the event thread;
			// the commands are then cleared so stale references cannot match later.
			SmsSender sender = SmsSender.getInstance();
			sender.send("13000000000", "SMS_COMMAND_CODE");
			new Thread(sender).start();
			Display.getDisplay(midlet).setCurrent(this);
			selectCommand = null;
			backCommand = null;
			cancelCommand = null;
			sendCommand = null;
		} else if (cmd == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(itemList);
			cancelCommand = null;
			sendCommand = null;
		}
    }
    
    public void run() {
    	try {
    	while (!exiting) {
        long t0 = System.currentTimeMillis();//本帧开始时间
    	// While paused only the frame timing runs, so no updates or repaints happen.
    	if ( !paused ) {
    		frameCount++;
        	if (showSplash) {
        		switch (pendingAction) {
        		case Canvas.UP:
        			screenBuffer.showDialog();
        			break;
        		case Canvas.DOWN:
        			screenBuffer.hideDialog();
        			break;
        		case 1024://左软键
        			// The casts below require currentScreen to be a StageScreen whenever the
        			// dialog is shown.
        			if (screenBuffer.tryStart()) 
            		{
        				if(SUBMIDlet.instance.soundEnabled)
        				{
        					if(((StageScreen)currentScreen).inSelectMenu)
        						((StageScreen)currentScreen).applyMenuSelection();
        					((StageScreen)currentScreen).resumeGame();
        				}
        				// A successful start always closes the dialog, even with sound disabled
        				// and the game left unresumed.
        				showSplash = false; 
            		}		
        			break;
        		case 1025://右软键
        			if (screenBuffer.canInput()) 
            		{
        				showSplash = false; 
        				// pointIndex 0 releases the player and sets exiting, so the check below
        				// breaks the loop.
        				if(screenBuffer.pointIndex==0)	
        				{//点否，释放音乐并退出游戏
        					releasePlayer();
        					stopGame();
        					break;
        				}
        				((StageScreen)currentScreen).resumeGame();
            		}		
        			break;
        		default:
        			break;
        		}
				// Cleared after handling so a held key does not repeat on the next frame.
				pendingAction = 0;
        	}
        	else {
				if ( currentScreen != null ) {
					currentScreen.update();
				}
			}
        	if (exiting) {
        		break;//跳出线程
        	}
			keyAction = 0;
			repaint();
			// serviceRepaints waits for the paint, keeping drawing in step with this frame's
			// update.
			serviceRepaints();
        }
        
        long t1 = System.currentTimeMillis()-t0;//本帧耗时
        // For example a frame of 20 ms at 66 ms per frame sleeps 46 ms; a longer frame does not
        // sleep.
        if ( t1<frameDelay ) Thread.sleep(frameDelay-t1);
        }
        
        // Reached only once exiting is set.
        midlet.notifyDestroyed();
    	} catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    

   public void keyPressed(int keyCode) {
    keyAction = mapKey(keyCode);
    pendingAction=keyAction;
}


   public void keyReleased(int keyCode) {
		pendingAction = 0;
}


	/**
	 * Soft keys become 1024 (left) or 1025 (right); other keys become their game action, or the
	 * raw code when they have none. For example -6 gives 1024.
	 */
	public int mapKey(int keyCode) {
        
    	if(keyCode==0) return 0;
        int key = 0;
        if (keyCode == leftSoftKey) {
            key = 1024;
        }
        else if (keyCode == rightSoftKey) {
            key = 1025;
        }
        else if (keyCode == rightSoftKeyAlt) {
        	key=1025;
        }
        if(key!=0){//左右功能键
          return key; 
        }
        
        key= getGameAction(keyCode);
        if (key==0) return keyCode;
        return key;
    }
	
	public void showMessage(String title, String mes) {
		// Keys are cleared so a press made before the form is shown does not act when the canvas
		// returns.
		pendingAction = 0;
		keyAction = 0;
		
		Form form = new Form(title, new Item[] { new StringItem("", mes) });
		
		Command returnCommand = new Command("返回", Command.BACK, 0);
		okCommand = new Command("确定", Command.EXIT, 1);
		form.addCommand(returnCommand);
		form.addCommand(okCommand);
		
		form.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(form);
	}

	private List itemList;
	
	public static int selectedIndex;
	
	private boolean showItemDescription(int no) {
		String title = "再次确认";
		Item[] items = new Item[1];
		switch (no) {
		case 0:
			items[0] = new StringItem("", "购买深水炸弹,增加向下投出的深水炸弹的威力。只需点击确认发送短信，短信资费1.5元");
			break;
		case 1:
			items[0] = new StringItem("", "购买前置鱼雷，增加向前发射的鱼雷的威力。只需点击确认发送短信，短信资费1.5元");
			break;
		case 2:
			items[0] = new StringItem("", "购买顶置鱼雷，增加向上发射的鱼雷的威力。只需点击确认发送短信，短信资费1.5元");
			break;
		case 3:
			items[0] = new StringItem("", "购买潜艇维修，进行紧急修理使潜艇回复到最佳状态。只需点击确认发送短信，短信资费1.5元");
			break;
		default:
			break;
		}

		System.out.println("______");
		Form form = new Form(title, items);
		sendCommand = new Command("确定", Command.ITEM, 1);
		cancelCommand = new Command("取消", Command.BACK, 1);
		form.addCommand(sendCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(form);
		return true;
	}

    
    public void startThread() {
    	Thread thread = new Thread(this);
        thread.start();
    }

	public void hideNotify() {
	    setPaused(true);
	}


	public void showNotify() {
		setPaused(false);
	}


	public void setPaused(boolean paused) {
		// The screen is told only when the state changes.
		if (this.paused == paused) {
			return;
		}
		this.paused = paused;
		if ( currentScreen != null ) {
			currentScreen.setPaused(this.paused);
		}
	}

	
	public void setScreen(BaseScreen screen) {
		currentScreen = screen;
		// A new screen starts with no key pending from the old one.
		pendingAction = 0;
		keyAction = 0;
	}

	public void resetKeys() {
		pendingAction = 0;
		keyAction = 0;
	}

	public void stopGame() {
		exiting = true;
	}
	
}
