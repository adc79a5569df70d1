package com.branovo.engine.exception;

/**
 * The SearchInterrupted class is thrown when the
 * IA search is stopped.
 * 
 */
public final class SearchInterrupted extends Exception {
	// No need to implements any method
}
