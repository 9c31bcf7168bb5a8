package com.torvono.earlylearningacademy.generic;

/**
 * Constants used for Generic Fragment configuration, to be OR'd to the flags parameter.
 */
public final class FragmentFlags {
    private FragmentFlags(){/*non instantiable*/}

    //Special Fragment flags
    /**
     * Set the Fragment to be the Root Fragment in the Activity's BackStack, removing
     * all of the BackStack Entries below it.
     */
    public static final int ROOT                    = 0x01; // 000000001
    /**
     * Set the Fragment to add to the Activity's BackStack, but don't allow it to be returned to.
     */
    public static final int POP_BACK_STACK          = 0x02; // 000000010
    /**
     * Set the Fragment to ensure it is the only instance available in the Activity's BackStack,
     * removing any other instances found in the BackStack before adding it.
     */
    public static final int SINGLE_INSTANCE         = 0x04; // 000000100
}
