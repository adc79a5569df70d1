package com.branovo.engine;

/**
 * The listener interface for receiving game update events.
 * The class that is interested in game events
 * implements this interface.
 * 
 */
public interface GameListener {
	
	/**
	 * Notify the listener that the game changed. The game can
	 * be over, or just a human or computer move was played.
	 */
	void onUpdate();
}
