package com.welredex.viewmodel

/**
 * Timer state enum
 */
enum class TimerState {
    /**
     * Declaration order sets each ordinal, so inserting a state shifts later ones.
     */
    INITIAL,      // Not started
    SETTING,      // Setting
    RUNNING,      // Running
    PAUSED,       // Paused
    FINISHED      // Finished
}
