// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the banner sizes.
package com.ironsource.adcore;

public enum f_2 { BANNER, TABLET }
