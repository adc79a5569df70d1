package com.branovo.engine;

import java.io.Serializable;

/**
 * One slot of the Board history: the move and the stones it flipped in each direction.
 * 
 */
final class UndoEntry implements Serializable {
	/**
	 * The player who made the move, -1 when the slot holds no move.
	 */
	public int player;

	/**
	 * The cell where the stone was placed.
	 */
	public int cell;

	/**
	 * The number of stones flipped in each direction.
	 */
	public int south;
	/**
	 * Counted per ray out from cell, so each ray's flipped stones can be found again from cell and
	 * its count.
	 */
	public int southEast;
	public int east;
	public int northEast;
	public int north;
	public int northWest;
	public int west;
	public int southWest;

	/**
	 * The number of stones flipped in all directions.
	 */
	public int flipCount;
}
