/* Stand-in for the AdMob SDK's Ad (com.google.ads), which no registry serves: an ad that the listener is told about. */
package com.google.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares loadAd and isReady.
 */
public interface Ad {
}
