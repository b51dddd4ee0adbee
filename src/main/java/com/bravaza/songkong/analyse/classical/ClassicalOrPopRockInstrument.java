package com.bravaza.songkong.analyse.classical;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A few instruments that are associated with Classical but are still used in popular/rock music.
 */
public enum ClassicalOrPopRockInstrument
{
    /**
     * The value is the exact lowercase lookup key.
     */
    PIANO("piano");

    private String instrument;

        /**
         * Lookup table
         */
        private static final
        Map<String, ClassicalOrPopRockInstrument> lookup  = new HashMap<String, ClassicalOrPopRockInstrument>();

        /**
         * Populate the lookup table on loading time
         */
        static
        {
            // Enum constants are always built before this block runs, so every value is in lookup.
            for(ClassicalOrPopRockInstrument s : EnumSet.allOf(ClassicalOrPopRockInstrument.class))
            {
                lookup.put(s.getInstrument(), s);
            }
        }


    /**
     * Construct
     *
     * @param regex
     */
    private ClassicalOrPopRockInstrument(String regex)
    {
        this.instrument = regex;
    }

    /**
     * @return the Instrument
     */
    public String getInstrument()
    {
        return instrument;
    }

    /**
     * Is this a classical Or Rock Pop instrument
     *
     * @param instrument
     * @return
     */
    public static boolean isMatch(String instrument)
    {
        // Exact, case-sensitive match: "piano" matches, while "Piano" and "grand piano" do not.
        ClassicalOrPopRockInstrument classicalInstrument = lookup.get(instrument);
        if(classicalInstrument !=null)
        {
            return true;
        }
        return false;
    }
}
