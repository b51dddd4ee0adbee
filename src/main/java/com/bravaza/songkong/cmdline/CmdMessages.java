/*
 * Holds the texts for command-line messages, most of them format patterns with %s or %d slots.
 */
package com.bravaza.songkong.cmdline;

public class CmdMessages {

    public static String REPORT_CREATION_MSG = "Report Creation";
    /**
     * Formatting 42 into this gives "Report Creation 42%", because the doubled %% prints one
     * literal percent sign.
     */
    public static String REPORT_CREATION_FULL_MSG = REPORT_CREATION_MSG + " %d%%";

    public static String USING_SUPPLIED_PROFILE = "Using Supplied Profile:%s:%s";
    public static String UNABLE_TO_FIND_PROFILE = "Unable to find profile:%s";
    public static String USING_CURRENT_PROFILE = "Using Current Profile:%s:%s";
    public static String NO_PROFILE = "No Profile set so using Profile:%s:%s";
    public static String SUMMARY = "Summary:";
}
