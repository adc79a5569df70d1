package com.branovo.engine;

/**
 * The listener interface for receiving move event.
 * The class that is interested in processing a move
 * event implements this interface, and is then passed to
 * the search of the Board.
 * 
 * @see Board
 */
public interface MoveListener {
	
	/**
	 * Notify the listener that a move has been choosen by the computer.
	 * @param x the cell horizontal position.
	 * @param y the cell vertical position
	 * @return true to continue the computer search
	 */
	boolean play(int x, int y);
}
