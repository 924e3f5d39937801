/*
 * Entry point: the constructor builds the shared player and game screens. pauseApp either flags
 * the game for pause and releases music or, when a URL launch is waiting to exit, ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class YuyuMahjong2Ph3 extends MIDlet {
    private static GameScreen3 gameEngine;    public static boolean running = false;
    
    public YuyuMahjong2Ph3() {
        Display.getDisplay(this);
        new MidiPlayer();
        gameEngine = new GameScreen3(this);
        new GameScreen(this, gameEngine);    	
        gameEngine.attachMidlet(this);
    }
    
    public final void startApp() {    }    
    public void pauseApp() {
    	if (!UrlLaunchThread.exitPending) {
	    	GameScreen3.pauseRequested = true;	    	
	        if (MidiPlayer.player != null && !MidiPlayer.released) {
	        	// A resume is requested only when music was actually playing and not yet released.
	        	GameScreen3.resumeRequested = true;
	        	MidiPlayer.setReleased(true);
	        }    		    		
    	} else {
    		this.notifyDestroyed();
    	}    	
    }    
    public void destroyApp(boolean unconditional) {    }
    
}
