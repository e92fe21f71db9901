// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the ad units the SDK
// is started for.
package com.ironsource.adcore;

public enum j { INTERSTITIAL, REWARDED_VIDEO, BANNER }
