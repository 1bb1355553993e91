package com.game.sdk.domain;

/** An order's state: 1 paid, 0 not yet. */
public class PayStatus {
    /**
     * Only 1 means the order was paid.
     */
    private int state;

    public int getState() { return state; }
}
