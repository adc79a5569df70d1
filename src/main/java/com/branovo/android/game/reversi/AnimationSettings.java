package com.branovo.android.game.reversi;

import java.io.Serializable;

/**
 * Class used to store the animation settings.
 * 
 */
public final class AnimationSettings implements Serializable {

	// Set the default field value
	public boolean animations = true;
}
