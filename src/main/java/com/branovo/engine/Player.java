package com.branovo.engine;

/**
 * The Player class provides some function to handle the current player.
 * <p>
 * A player is represented as an integer. Players have two values: Player.Black (0)
 * and Player.White (2). Players are used for grid cells representation,
 * where a player value represents the owner of the cell. Player.None
 * represents an invalid player. Another function is to compute
 * other color.
 * </p>
 * 
 */
public final class Player {
	
	/**
	 * Gets the opposite player color. Black returns White, and White returns Black.
	 * None returns None.
	 * @param c the player color to get the opposite color
	 * @return<div>
	 * <ul>
	 * <li>White, if c is Black</li>
	 * <li>Black, if c is White</li>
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
		// Black and White being exactly 0 and 2.
		c--; // 1 if White, -1 if Black
		c = -c; // -1 if White, 1 if Black
		c++; // 0 if White, 2 if Black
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
	public static final int Black = 0;
	
	/**
	 * White player
	 */
	public static final int White = 2;
}
