/*
 * Container lifecycle states in order; each carries a number from 0 (READY) to 6 (DESTROYED) that
 * rises with that order, read by getState.
 */
package com.mibenia.sharp.container;

/**
 * 容器状态
 *
 */
public enum Lifecycle {
    READY(0), INITING(1), INITED(2), STARTING(3), STARTED(4), DESTROYING(5), DESTROYED(6);

    private final int state;

    Lifecycle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
