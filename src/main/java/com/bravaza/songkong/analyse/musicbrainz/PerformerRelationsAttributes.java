/*
 * Holds relation attribute names for vocal and soloist roles as string constants, and answers
 * through a fixed lookup set whether an attribute marks a soloist.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import java.util.HashSet;
import java.util.Set;

public class PerformerRelationsAttributes
{

    /**
     * Choir vocals is the only constant here left out of the soloist set, so isSoloist returns
     * false for it.
     */
    public final static String RELATION_ATTRIBUTE_CHOIR_VOCALS = "choir vocals";

    public final static String RELATION_ATTRIBUTE_SOLOIST = "soloist";

    public final static String RELATION_ATTRIBUTE_LEAD_VOCALS = "lead vocals";

    //Split into lower voices
    public final static String RELATION_ATTRIBUTE_ALTO_VOCALS = "alto vocals";

    public final static String RELATION_ATTRIBUTE_BARITONE_VOCALS = "baritone vocals";
    public final static String RELATION_ATTRIBUTE_BASS_VOCALS = "bass vocals";

    //Split into higher voices
    public final static String RELATION_ATTRIBUTE_COUNTERTENOR_VOCALS = "countertenor vocals";

    /**
     * Spelled with a hyphen, so an attribute written without it fails the soloist test.
     */
    public final static String RELATION_ATTRIBUTE_MEZZOSOPRANO_VOCALS = "mezzo-soprano vocals";
    public final static String RELATION_ATTRIBUTE_SOPRANO_VOCALS = "soprano vocals";
    public final static String RELATION_ATTRIBUTE_TENOR_VOCALS = "tenor vocals";

    //Used only for women’s voices.
    public final static String RELATION_ATTRIBUTE_CONTRALTO_VOCALS = "contralto vocals";

    //Voice types formed by combining two fachs (official Fach or not).
    public final static String RELATION_ATTRIBUTE_BASS_BARITONE_VOCALS = "bass-baritone vocals";

    public final static String RELATION_ATTRIBUTE_TREBLE_VOCALS = "treble vocals";

    /**
     * Filled once by the static block below and afterwards only read, through isSoloist.
     */
    private static Set<String> soloists = new HashSet<String>();

    static
    {
        soloists.add(RELATION_ATTRIBUTE_SOLOIST);
        soloists.add(RELATION_ATTRIBUTE_LEAD_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_ALTO_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_BARITONE_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_BASS_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_COUNTERTENOR_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_MEZZOSOPRANO_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_SOPRANO_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_TENOR_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_CONTRALTO_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_BASS_BARITONE_VOCALS);
        soloists.add(RELATION_ATTRIBUTE_TREBLE_VOCALS);
    }


    /**
     * The match is exact and case-sensitive against the lowercase constants, so "Soprano Vocals"
     * or a value with surrounding spaces returns false, as does null.
     */
    public static boolean isSoloist(String attribute)
    {
        return soloists.contains(attribute);
    }
}
