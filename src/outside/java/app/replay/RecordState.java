package app.replay;

import Y6.a_2;

import Y6.b_2;

public enum RecordState {
    IDLE,
    INITIALIZING,
    RECORDING,
    PAUSED,
    STOPPED,
    RELEASED;

    /**
     * Built once at class load; adding or reordering constants changes values().
     */
    private static final a_2 lookup = b_2.a(values());
}
