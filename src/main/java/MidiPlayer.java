/*
 * Keeps one MIDI Player in static state shared across the app. loadMidi reads a resource into
 * memory and builds a realized, prefetched player. play starts it with a loop count, and stop and
 * setReleased tear it down. The volume methods clamp a level and apply it. The player, listener,
 * volume and released flag are static, so the pause handler and game screens all see the same
 * instance; play does nothing until loadMidi has set a player.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	public static Player player;    
    private static int restartPending;    
    private static int volume = 99;
    private static PlayerListener listener = null;
    private byte[][] soundData = new byte[1000][];
    private int loadCount = 0;
    /**
     * Set while music is released on pause and read by the MIDlet's pauseApp.
     */
    public static boolean released = false; 
    private static VolumeControl volumeControl;
    
	public final void loadMidi(int idx, String URI) {
        // An earlier player that got past UNREALIZED is closed before a new one replaces it.
        if (player != null) {
            if (player.getState() != Player.UNREALIZED) {
                player.close();
            }            
        }
        boolean break_ = false;
        while (!break_) {
	        try {
	            break_ = true;
	            InputStream stream = this.getClass().getResourceAsStream(URI);
	            // The whole resource is read in one call, sized by available(); at zero length the
	            // buffer keeps whatever it held before.
	            int length = stream.available();
	            if (length > 0) {
	                soundData[0] = new byte[length];
	                stream.read(soundData[0]);
	            }
	            stream.close();
	            ByteArrayInputStream bs = new ByteArrayInputStream(soundData[0]);
	            player = Manager.createPlayer(new DataInputStream(bs), "audio/midi");
	            // A listener set earlier is attached again because each load creates a new Player.
	            if (listener != null) {
	                player.addPlayerListener(listener);
	            }
	        } catch (Exception e) {
	            System.out.println("e>" + e);
	            // On any load failure the player is cleared and the method returns before realize,
	            // so the volume control is not refreshed.
	            player = null;
	            return;
	        }
		}
            
    	// Realizing and prefetching here acquire the player's resources ahead of play; failures
    	// are only logged.
    	try {
    		player.realize();
    		player.prefetch();            
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// The stored volume is applied again to the new player's control.
    	volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
    	setVolume(volume);
    	
    }
    
	public static void setPlayerListener(PlayerListener _listener) {
		listener = _listener;
	}
	
	
	public static void play(int idx, int loops) {
		
        
	    // Retries until the player reports STARTED; an exception ends the attempt.
	    while (player != null && player.getState() != Player.STARTED) {
				try {
					if (restartPending != 0) {
						stop();
						
						try {
							player.prefetch();   
						} catch (Exception e) {}	    					    					    				     					
					}					
			        player.prefetch();
			    	// A loop count of 0 becomes -1, which MMAPI treats as looping without end.
			    	if (loops == 0) {
			    		loops = -1;
			    	}
			    	player.setLoopCount(loops);             
			    	player.start();
			    	// Reaching this point clears the restart request; the loop condition then sees
			    	// STARTED and exits.
			    	restartPending = 0;    	
			    	
				}catch (Exception e) {
					System.out.println("devuser " + e);
					e.printStackTrace();					
					return;
				}
	
		}
	}
	
	
    public static final void stop() {
        if (player != null) {
            // On success the reference is dropped, which ends the loop.
            while (player != null && player.getState() != Player.UNREALIZED) {
                try {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                } catch (Exception e) {}
            }		
        }
        
    }
    
    public static void setReleased(boolean _released) {
    	
    	
        // Releasing stops a running player and closes it, leaving player null until the next
        // loadMidi.
        if (_released) {
            released = true;
            try {
                if (player == null) {
                	return;
                }
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                player.close();
                player = null;                   
            } catch (Exception e) {}
        } else {
        	released = false;
            try {
            	// Leaving the released state asks the game screen to restart music; any error is
            	// swallowed.
            	GameScreen3.replayMusic();            	
            } catch (Exception e) {}        	
        }
    }
    
    public static final void setVolume(int _volume) {
    	// Caps at 99, so 120 becomes 99; the level is stored only when a volume control exists.
    	if (_volume > 99) {
    		_volume = 99;
    	}
        if (volumeControl != null) {
            volume = _volume;
            volumeControl.setLevel(_volume);     	
        }		

    }
    
    public static void setStoredVolume(int _volume) {
        // Clamps to 0..100, so -5 becomes 0, and only stores the value; it reaches the player on
        // the next loadMidi.
        if (_volume * 100/100 < 0) {
            _volume = 0;
        }
        if (_volume * 100/100 > 100) {
            _volume = 100;
        }    		    		    
        volume = _volume;   
    }    
    
}
