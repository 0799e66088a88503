/*
 * MIDlet entry point that builds one GameCanvas. On start it shows the canvas and starts its
 * thread; on pause it flags the game as paused and stops the thread; on destroy it frees the sound
 * players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FIFAWC extends MIDlet {

	public GameCanvas gameCanvas;

	public FIFAWC() {
		System.gc();
		gameCanvas = new GameCanvas(this);
	}

	public void startApp() {
		if (gameCanvas != null) {
			Display.getDisplay(this).setCurrent(gameCanvas);
			gameCanvas.startThread();
		}
	}

	public void pauseApp() {
		GameCanvas.paused = true;
	    if(gameCanvas != null)
	    {
	        // Modes 5 and 9 additionally raise pauseRequested.
	        if(GameCanvas.mode == 5 || GameCanvas.mode == 9)
	        {
	            GameCanvas.pauseRequested = true;
	            GameCanvas.paused = true;
	        }	        
	        if(GameCanvas.engine != null)
	        {
	            GameEngine.animationFrames = 10;
	        }
	    }
		gameCanvas.stopThread();
	}

	public void destroyApp(boolean flag) {
		if (gameCanvas != null && GameCanvas.sound != null)
			SoundManager.release();
	}
}
