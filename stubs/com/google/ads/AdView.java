// Stand-in for the ad service's AdView: a plain solid box of the banner's size that loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Takes a banner-sized strip and shows a plain box in it.
 */
public final class AdView extends View {
	private final AdSize size;

	/**
	 * publisherId is ignored here, while the service's AdView uses it to request ads.
	 */
	public AdView(final Activity activity, final AdSize size, final String publisherId) {
		super(activity);
		this.size = size;
		setBackgroundColor(0xff607d8b);
	}

	/**
	 * Nothing is fetched: the box stays as it is.
	 */
	public void loadAd(final AdRequest request) {
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (this.size.width * density), widthMeasureSpec),
				resolveSize((int) (this.size.height * density), heightMeasureSpec));
	}
}
