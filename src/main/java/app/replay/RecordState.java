/*
 * Declares six named states, IDLE through RELEASED.
 */
package app.replay;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecordState {
    IDLE,
    INITIALIZING,
    RECORDING,
    PAUSED,
    STOPPED,
    RELEASED;

    /**
     * Wraps the values() array as Kotlin EnumEntries, built once.
     */
    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
}
