// Stand-in for the ad service's InterstitialAd, which is not served here: the app names it only as a
// field type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
