/**
 * Asks the platform to open a fixed web address. While the static exit flag stays set, it then
 * waits one second and ends the MIDlet; a failure clears the flag.
 */
public final class UrlLaunchThread extends Thread {
	public static boolean exitPending = false;	
	
	public UrlLaunchThread(boolean exit) {
		exitPending = true;
	}
	
	public final void run() {
		try {
            
            GameScreen2.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");		    
		    if (exitPending) {
			    Thread.sleep(1000);			    
		    	GameScreen2.midlet.notifyDestroyed();
		    }
			
		} catch (Exception ex) {			
			exitPending = false;
		}
	}
}
