package com.branovo.android.game.reversi;

import java.io.Serializable;

/**
 * Class used to store the game options.
 * 
 */
public final class GameOptions implements Serializable {

	// Set the default field value
	public int level = 0;
	public boolean sound = true;
	public boolean showOptions = true;
	/**
	 * 0 is Player.Zero, so the human plays Zero unless the saved settings say otherwise.
	 */
	public int color = 0;
}
