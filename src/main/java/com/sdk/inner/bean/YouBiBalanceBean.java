package com.sdk.inner.bean;

/**
 * The player's platform-coin ("youbi") balance: coins and points.
 */
public class YouBiBalanceBean {
    private int coin;
    private int point;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
