package com.branovo.engine;

/**
 * The Player class provides some function to handle the current player.
 * <p>
 * A player is represented as an integer. Players have two values: Player.Zero (0)
 * and Player.Two (2). Players are used for grid cells representation,
 * where a player value represents the owner of the cell. Player.None
 * represents an invalid player. Another function is to compute
 * other color.
 * </p>
 * 
 */
public final class Player {
	
	/**
	 * Gets the opposite player color. Zero returns Two, and Two returns Zero.
	 * None returns None.
	 * @param c the player color to get the opposite color
	 * @return<div>
	 * <ul>
	 * <li>Two, if c is Zero</li>
	 * <li>Zero, if c is Two</li>
	 * <li>None, if c is None</li>
	 * </ul></div>
	 */
	public static int opponent(int c) {
		// None is checked first because the arithmetic below would map -1 to 3, which is not a
		// player.
		if (c == Player.None) {
			return Player.None;
		}
		// The three steps compute 2 - c, for example 0 becomes 2 and 2 becomes 0; they rely on
		// Zero and Two being exactly 0 and 2.
		c--; // 1 if Two, -1 if Zero
		c = -c; // -1 if Two, 1 if Zero
		c++; // 0 if Two, 2 if Zero
		return c;
	}

    // Players
	
	/**
	 * Not a player, or no player, it's an invalid player.
	 */
	public static final int None = -1;
	
	/**
	 * Black player
	 */
	public static final int Zero = 0;
	
	/**
	 * White player
	 */
	public static final int Two = 2;
}
