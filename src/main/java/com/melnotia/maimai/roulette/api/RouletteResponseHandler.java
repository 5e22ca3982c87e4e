/*
 * Observer base class for lucky-wheel calls that widens what counts as success: code 500 is
 * accepted in addition to whatever BaseObserver.isOk accepts.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.base.BaseObserver;

public abstract class RouletteResponseHandler<T> extends BaseObserver<T> {
    public static final int CODE_SPECIAL_OK = 500;
    /**
     * Codes for the game being closed or busy, for callers to compare against; isOk here does not
     * check them.
     */
    public static final int CODE_ROULETTE_CLOSED = 10008;
    public static final int CODE_ROULETTE_BUSY = 10009;
    @Override
    public boolean isOk(int code) {
        // Code 500 returns true before the base rule is consulted; any other code, such as 10009,
        // is decided by BaseObserver.isOk.
        if (code == CODE_SPECIAL_OK) {
            return true;
        }
        return super.isOk(code);
    }
}
