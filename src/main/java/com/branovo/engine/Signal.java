package com.branovo.engine;

/**
 * An helper class holding a result and a done flag.
 * 
 */
final class Signal {
	/**
	 * The result passed
	 */
	Object obj;

	/**
	 * The signal, true when done
	 */
	boolean done = false;

	/**
	 * Marks the signal as done.
	 */
	void markDone() {
		// Once set, the flag is never cleared here, so a Signal reports a single completion.
		done = true;
	}
}
