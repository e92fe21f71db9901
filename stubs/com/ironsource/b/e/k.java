// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: a placement as the
// publisher sets it up, c() the name of its reward and d() the amount, capped (when cap > 0)
// after that many shows.
package com.ironsource.b.e;

public class k {
    private final String rewardName;
    private final int rewardAmount;
    private final int cap;
    private int shows = 0;

    public k(String rewardName, int rewardAmount, int cap) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.cap = cap;
    }

    public String c() {
        return rewardName;
    }

    public int d() {
        return rewardAmount;
    }

    public boolean capped() {
        return cap > 0 && shows >= cap;
    }

    public void shown() {
        shows++;
    }
}
