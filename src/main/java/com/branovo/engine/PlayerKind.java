package com.branovo.engine;

/**
 * The Reversi game can be played against the computer,
 * or another human (on the same computer)
 */
public enum PlayerKind {
	/**
	 * Each game side is assigned one of these two kinds.
	 */
	Human,
	Computer;
}
