package com.branovo.android.game.reversi;

import java.io.Serializable;

/**
 * Class used to store the player settings.
 * 
 */
public final class PlayerSettings implements Serializable {

	// Set the default field value
	public boolean twoPlayers = false;
}
