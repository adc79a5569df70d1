// Stand-in for the ad service's AdSize: the banner size that AdView takes on screen.
package com.google.ads;

/**
 * The size of an ad, in density-independent pixels.
 */
public final class AdSize {
	/**
	 * The banner size.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
