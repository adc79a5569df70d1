package com.branovo.engine;

/**
 * An helper class holding a lock and a done flag.
 * 
 */
final class Signal {
	/**
	 * The lock the done flag is read under
	 */
	Object lock;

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
