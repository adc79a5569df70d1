package com.branovo.engine.exception;

/**
 * The InvalidMove class is a Exception thrown when a
 * move cannot be played.
 * 
 */
public final class InvalidMove extends Exception {
	// No need to implements any method
}
