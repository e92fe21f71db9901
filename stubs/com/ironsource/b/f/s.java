// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: the offer wall
// listener.
package com.ironsource.b.f;

public interface s {
    void onOfferwallAvailable(boolean available);

    void onOfferwallOpened();

    void onOfferwallShowFailed(com.ironsource.b.d.b error);

    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFailed(com.ironsource.b.d.b error);

    void onOfferwallClosed();
}
