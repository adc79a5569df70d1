package com.branovo.engine;

/**
 * Helper class holding an index for the Board.
 * 
 */
final class Cursor {
	/**
	 * The current index, -1 when not set.
	 */
	public int index = -1;

	/**
	 * An empty constructor leaves the index at -1, meaning no cell is selected yet.
	 */
	public Cursor() {
	}
}
