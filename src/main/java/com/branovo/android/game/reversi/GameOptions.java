package com.branovo.android.game.reversi;

import com.branovo.engine.Player;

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
	 * The human plays Black unless the saved settings say otherwise.
	 */
	public int color = Player.Black;
}
