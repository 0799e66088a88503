/*
 * Plays WAV sound effects and MIDI music through MMAPI players held in static state, with one
 * player sounding at a time. The constructor must run first because it stores the MIDlet used for
 * resource lookup. load then fills one players array with effect slots first and music slots after
 * them. playSound and playMusic turn an index into a slot and hand it to startPlayer, which either
 * starts it at once or queues it while another player is running. Effect players drain that queue
 * from their end-of-media listener, and stopAll and release halt playback.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

class SoundManager {
    private static MIDlet midlet;
    private static boolean enabled;
    private static int sfxCount;
    private static int musicCount;
    private static int currentTrack;
    private static boolean ready;
    private static Player[] players;
    private static String[] resourceNames;
    
    private static int[] queue;
    private static int queueSize;



    public SoundManager(MIDlet midlet) {
        SoundManager.midlet = midlet;
        currentTrack = -1;
        sfxCount = 0;
        musicCount = 0;
        enabled = true;
        ready = false;
    }
    
    public static void setEnabled(boolean enabled) {
        SoundManager.enabled = enabled;
    }

    /**
     * As an example of the slot layout, 3 effects and 2 music files give slots 0 to 2 for effects
     * and 3 to 4 for music, so playMusic(1) uses slot 4. ready becomes true even if loading threw.
     */
    public static void load(String[] sfxFiles, int sfxCount, String[] musicFiles, int musicCount) {
        try {
            players = new Player[sfxCount + musicCount];
            resourceNames = new String[sfxCount + musicCount];
            queue = new int[4];
            queueSize = 0; 

            int i;
          
            // Load SFXs
            for (i = 0; i < sfxCount; i++) {
                try {
                    {
                    	resourceNames[i] = "/"+sfxFiles[i]+".wav";                   
                   		players[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourceNames[i]), "audio/x-wav");
                    }
                } catch (Exception e) {
                    // A failed effect leaves only its own slot null, and startPlayer then ignores
                    // that slot.
                    players[i] = null;
                }
            }

            // Load Music
            try {
                for (i = 0; i < musicCount; i++) {
                	resourceNames[sfxCount + i] = "/"+musicFiles[i]+".mid";
                    players[sfxCount + i] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourceNames[sfxCount + i]), "audio/midi");
                }
            } catch (Exception e) {
                // Any music failure disables all music by zeroing the count that playMusic and
                // hasMusic check, though music players created before the failure stay in the
                // array.
                musicCount = 0;
            }

            SoundManager.sfxCount = sfxCount;
            SoundManager.musicCount = musicCount;          
        } catch (Exception e) {
            ;
        }
        ready = true;
    }

    public static boolean hasMusic() {
        if (SoundManager.musicCount > 0)
            return true;
        else
            return false;
    }

    public static void playSound(int sfxIndex, boolean loop) {
        if (sfxIndex >= 0 && sfxIndex < sfxCount) {
        	startPlayer(sfxIndex, loop);
        }
    }

    public static void playMusic(int musicIndex, boolean loop) {
        if (musicIndex >= 0 && musicIndex < musicCount) {
        	startPlayer(musicIndex + sfxCount, loop);
        }
    }

    public static void stopAll() {
        try {
            // Stops and deallocates the current player without closing it, and empties the queue
            // of pending requests.
            if (currentTrack >= 0 && players[currentTrack] != null) {
                players[currentTrack].stop();
                players[currentTrack].deallocate();
            }
            currentTrack = -1;
            queueSize = 0;
        } catch (Exception e) {
            ;
        }
    }

    public static void release() {
        try {
            // startPlayer closes the player that it stops, and stop would throw on a closed one.
            for (int i = 0; i < sfxCount + musicCount; i++) {
                if (players[i] != null && players[i].getState() != Player.CLOSED) {
                    players[i].stop();
                    players[i].close();
                }
            }
        } catch (Exception e) {
            ;
        }
        ready = false;
    }

    /**
     * This is the only path that starts playback. It does nothing when sound is disabled or when
     * the slot's player is null, and any exception drops the request.
     */
    private static void startPlayer(int slot, boolean loop) {
        if (enabled == false)
            return;

        if (players[slot] != null) {
            try {
	            // While the current player is running, the request is queued instead. At most 3
	            // entries fit, a request for the slot already playing is not queued, and anything
	            // beyond that is discarded.
	            if (currentTrack >= 0 && players[currentTrack].getState() == Player.STARTED) {
	            	if(queueSize < 3)
	            	{
	            		//Queue not full
		                if(slot < sfxCount)
		                {
		                	//Queue sound
		                	if(slot != currentTrack)
		                	{
			                	queue[queueSize] = slot;
			                	queueSize++;
		                	}	                		
		                }
		                else
		                {
		                	//Queue music
		                	if(slot != currentTrack)
		                	{
			                	queue[queueSize] = slot;
			                	queueSize++;
		                	}                		
		                }
	            	}
	            	//ignore and drop if queue is full
	            }
	            else
	            {           
		            // Otherwise the previous player is closed and the requested one is rebuilt
		            // from its resource name, because a closed MMAPI player cannot be started
		            // again.
		            if (currentTrack >= 0)
		            {	
		            	// Stop old sound.
		                players[currentTrack].stop();
		                players[currentTrack].deallocate();
		                players[currentTrack].close();
		            }
		            if (slot < sfxCount) 
		            {
		            	// Play Sound.
		            	players[slot].close();
		                players[slot] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourceNames[slot]), "audio/x-wav");
		                // Only effect players get this listener, so the queue advances only when
		                // an effect finishes, not when music ends.
		                players[slot].addPlayerListener(new PlayerListener(){
							public void playerUpdate(Player player, String event, Object eventData) {
								try
								{
									if(event.equals(PlayerListener.END_OF_MEDIA))
									{
										//Handle Queue
							            if (SoundManager.getQueueSize() > 0) 
							            {
							                // The head entry is played without looping, then the
							                // rest shift left one place and the count drops. For
							                // example, queue [4,1] with size 2 plays slot 4 and
							                // leaves [1] with size 1.
							                SoundManager.playQueued(SoundManager.getQueue()[0], false);
							                if(SoundManager.getQueueSize() > 1)
							                {
												for(int i = 1; i < SoundManager.getQueueSize(); i++)
												{
												      SoundManager.getQueue()[i-1] = SoundManager.getQueue()[i];
												}
							                }
							                SoundManager.dequeue();
							            }									
									}
								}catch(Exception e)
								{
									;
								}
							}		                	
		                });
	                	players[slot].realize();
		            } 
		            else 
		            {
		            	// Play Music.
		            	players[slot].close();
		                players[slot] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourceNames[slot]), "audio/midi");
		            }
		
		            players[slot].prefetch();
		            if (loop) {
		            	// A loop count of -1 repeats until the player is stopped, while 1 plays
		            	// the clip once.
		            	players[slot].setLoopCount(-1);
		            } else {
		            	players[slot].setLoopCount(1);
		            }
		            players[slot].start();
		            // Later requests compare against currentTrack to decide between queuing and
		            // replacing.
		            currentTrack = slot;
	            }
            } catch (Exception e) {
                ;
            }
        }
    }
    
    // Sound queue accessors
    static int getQueueSize() {
    	return queueSize;
    }
    
    static int[] getQueue() {
    	return queue;
    }
    
    static void playQueued(int slot, boolean loop) {
   		startPlayer(slot, loop);
    }
    
    /**
     * The post-decrement returns the size before removal, so a size of 2 yields 2 and leaves 1.
     */
    static int dequeue() {
    	return queueSize--;
    }
}
