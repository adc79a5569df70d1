// Stand-in for the ad service's AdRequest: the app builds one and hands it to AdView.loadAd.
package com.google.ads;

/**
 * A request for an ad; the stand-in asks for nothing.
 */
public final class AdRequest {
}
