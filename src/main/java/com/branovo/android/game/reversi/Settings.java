package com.branovo.android.game.reversi;

/**
 * Class used to store the different settings
 * need to set up the different UI item.
 * 
 */
public final class Settings {

	/**
	 * The different settings
	 */
	public GameOptions options;
	/**
	 * Each of the three parts is serialised separately, so a missing one can fall back to its
	 * default alone.
	 */
	public PlayerSettings playerSettings;
	public AnimationSettings animationSettings;
}
