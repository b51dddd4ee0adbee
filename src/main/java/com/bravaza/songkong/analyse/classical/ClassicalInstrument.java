/*
 * Enumerates instruments treated as classical and answers whether a given instrument string is one
 * of them, through a map from each constant's text to the constant, built when the enum loads.
 */
package com.bravaza.songkong.analyse.classical;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Instruments that are associated with classical music
 */
public enum ClassicalInstrument
{
    BASSOON("bassoon"),
    BRASS("brass"),
    CELLO("cello"),
    CLARINET("clarinet"),
    CORNETT("cornett"),
    EUPHONIUM("euphonium"),
    FLUTE("flute"),
    FRENCH_HORN("french horn"),
    HARP("harp"),
    HARPSICHORD("harpsichord"),
    HORN("horn"),
    LUTE("lute"),
    OBOE("oboe"),
    RECORDER("recorder"),
    STRING_QUARTET("string quartet"),
    TROMBONE("trombone"),
    TRUMPET("trumpet"),
    TUBA("tuba"),
    VIOLIN("violin"),
    VIOLA("viola"),
    VIOLINCELLO("violoncello");


    private String instrument;

        /**
         * Lookup table
         */
        private static final
        Map<String, ClassicalInstrument> lookup  = new HashMap<String, ClassicalInstrument>();

        /**
         * Populate the lookup table on loading time
         */
        static
        {
            // This block runs after every constant has been constructed, so getInstrument already
            // returns its text, and the map keys are the lowercase strings exactly as declared,
            // such as "french horn".
            for(ClassicalInstrument s : EnumSet.allOf(ClassicalInstrument.class))
            {
                lookup.put(s.getInstrument(), s);
            }
        }

    /**
     * Construct
     *
     * @param regex
     */
    private ClassicalInstrument(String regex)
    {
        this.instrument = regex;
    }

    /**
     *
     * @return the Instrument
     */
    public String getInstrument()
    {
        return instrument;
    }

    /**
     * Is this a classical instrument
     * @param   instrument
     * @return
     */
    public static boolean isMatch(String instrument)
    {
        // The lookup is exact and case-sensitive: "french horn" matches, but "French Horn" and
        // "horn solo" do not. A null argument finds no entry, so the method returns false.
        ClassicalInstrument classicalInstrument = lookup.get(instrument);
        if(classicalInstrument!=null)
        {
            return true;
        }
        return false;
    }
}
