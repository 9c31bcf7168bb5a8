package com.torvono.earlylearningacademy.debug;

/**
 * Class that is used for debugging purposes only
 */
public class Debug {
    // Enable debugging
    public static final boolean ENABLED = false;
    // Enable/disable specific debugging features
    public static final boolean VERBOSE_ERRORS = false;
    /**
     * Creates logs that detail the life cycle of the sound system.
     */
    public static final boolean VERBOSE_SOUND_LOGS = false;
}
